package app.camera.setting;

import com.valtarix.AngleCam.MainActivity;

/**
 * The connection-failed listener registered with the Google API client that runs the
 * location-settings check. The client stand-in never calls it, so there is nothing to do.
 */
public class ApiConnectionFailedListener {

    public ApiConnectionFailedListener(MainActivity activity) {
    }
}
