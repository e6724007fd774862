// Stand-in for the Mobile-Ads deferred initialisation task (wrapped and handed to the settings manager).
package b.c.b.a.g.a;

import android.content.Context;

public class ye2 {
    public ye2(ve2 manager, Context context) {
    }
}
