// Stand-in for the Mobile-Ads InterstitialAd (obfuscated name kept by the app's code): ads never load.
package b.c.b.a.a;

import android.content.Context;

public class j {
    private final Context context;
    private String adUnitId;
    private b_2 listener;
    private boolean loaded;

    public j(Context context) {
        this.context = context;
    }

    /** setAdUnitId */
    public void d(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** setAdListener */
    public void c(b_2 listener) {
        this.listener = listener;
    }

    /** loadAd: there is no ad source, so nothing is loaded. */
    public void b(d request) {
    }

    /** isLoaded */
    public boolean a() {
        return loaded;
    }

    /** show: only a loaded ad could be shown, and none ever is. */
    public void f() {
    }
}
