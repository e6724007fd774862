// Stand-in for the Mobile-Ads main-thread handler holder.
package b.c.b.a.g.a;

import android.os.Handler;
import android.os.Looper;

public class ql {
    public static final Handler b_4 = new Handler(Looper.getMainLooper());

    private ql() {
    }
}
