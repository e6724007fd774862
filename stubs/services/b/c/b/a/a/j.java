// Stand-in for the Mobile-Ads InterstitialAd (obfuscated name kept by the app's code): ads never load.
package b.c.b.a.a;

import android.content.Context;

public class j {
    public j(Context context) {
    }

    /** setAdUnitId */
    public void d(String adUnitId) {
    }

    /** setAdListener */
    public void c(b_2 listener) {
    }

    /** loadAd: there is no ad source, so nothing is loaded. */
    public void b(d request) {
    }

    /** isLoaded: no ad is ever loaded. */
    public boolean a() {
        return false;
    }

    /** show: only a loaded ad could be shown, and none ever is. */
    public void f() {
    }
}
