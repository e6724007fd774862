// Stand-in for the Mobile-Ads global registry: the client factory (b_4) and the feature flags (f).
package b.c.b.a.g.a;

public class nc2 {
    public static final nc2 j = new nc2();

    public final dc2 b_4 = new dc2();
    public final Flags f = new Flags();

    private nc2() {
    }

    /** Feature-flag values: no flag is overridden, so each has its default value. */
    public static final class Flags {
        public <T> T a(dg2<T> flag) {
            return flag.defaultValue;
        }
    }
}
