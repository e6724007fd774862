// Stand-in for Play-services GoogleApiAvailability: only the shared instance is used.
package b.c.b.a.d;

public class e {
    public static final e d = new e();

    private e() {
    }
}
