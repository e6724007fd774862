// Stand-in for Play-services SignInOptions: only the default instance is used.
package b.c.b.a.j;

public final class a_2 {
    public static final a_2 i = new a_2();

    private a_2() {
    }
}
