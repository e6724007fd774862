package app.camera.setting;

import com.valtarix.AngleCam.MainActivity;

/**
 * The connection callbacks registered with the Google API client that runs the location-settings
 * check. The client stand-in never calls back, so there is nothing to do.
 */
public class ApiConnectionCallbacks {

    public ApiConnectionCallbacks(MainActivity activity) {
    }
}
