// Stand-in for the Play-services location-settings check (SettingsApi.checkLocationSettings): it
// asks the device's LocationManager whether GPS or network location is on.
package b.c.b.a.g.e;

import android.content.Context;
import android.location.LocationManager;

import b.c.b.a.d.m.e;
import b.c.b.a.h.b_2;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationSettingsResult;

public class t {
    private final e client;

    public t(e client, b_2 request) {
        this.client = client;
    }

    /** setResultCallback: runs the check and answers the callback at once. */
    public void a(ResultCallback<? super LocationSettingsResult> callback) {
        LocationManager manager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean on = manager != null
                && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        callback.onResult(new LocationSettingsResult(
                on ? LocationSettingsResult.SUCCESS : LocationSettingsResult.RESOLUTION_REQUIRED));
    }
}
