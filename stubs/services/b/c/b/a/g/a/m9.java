// Stand-in for the Mobile-Ads mediation-adapter initialiser (a shared instance set by the caller).
package b.c.b.a.g.a;

import android.content.Context;

public class m9 {
    public static m9 b;

    public m9() {
    }

    /** Initialises the adapters for the given app id; there are no adapters here. */
    public void b(Context context, String appId) {
    }
}
