// Stand-in for the Mobile-Ads mediation adapter creator.
package b.c.b.a.g.a;

public class r9 {
    public r9() {
    }
}
