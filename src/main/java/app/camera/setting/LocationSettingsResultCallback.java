package app.camera.setting;

import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationSettingsResult;
import com.valtarix.AngleCam.MainActivity;

/**
 * Receives the answer of the location-settings check, which runs when GPS and network location
 * are both off. When location has to be switched on, it opens the system's location settings.
 */
public class LocationSettingsResultCallback implements ResultCallback<LocationSettingsResult> {

    public MainActivity activity;

    public LocationSettingsResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(LocationSettingsResult result) {
        if (result.getStatusCode() == LocationSettingsResult.RESOLUTION_REQUIRED) {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }
}
