// Stand-in for the Mobile-Ads fallback initialisation status ("initialisation unavailable").
package b.c.b.a.g.a;

public class bf2 {
    public bf2(ve2 manager) {
    }
}
