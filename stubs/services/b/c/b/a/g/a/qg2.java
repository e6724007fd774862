// Stand-in for the Mobile-Ads feature-flag table.
package b.c.b.a.g.a;

import android.content.Context;

public class qg2 {
    /** "Initialisation available" flag, on by default. */
    public static final dg2<Boolean> p2 = new dg2<>(Boolean.TRUE);

    private qg2() {
    }

    /** Loads flag overrides for the context; this stand-in has none. */
    public static void a(Context context) {
    }
}
