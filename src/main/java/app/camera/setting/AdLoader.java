package app.camera.setting;

import android.content.Context;

import com.valtarix.AngleCam.MainActivity;

/**
 * Asks the activity's interstitial ad to load. It runs on every location fix, so it only checks
 * whether an ad is already loaded and otherwise sends one request.
 */
public class AdLoader {

    public AdLoader(Context context) {
    }

    public void load(MainActivity activity) {
        if (!activity.interstitialAd.a()) {
            activity.interstitialAd.b(new b.c.b.a.a.d.a_2().a());
        }
    }
}
