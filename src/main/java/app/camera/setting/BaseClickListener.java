package app.camera.setting;

import android.view.View;

import com.valtarix.AngleCam.MainActivity;

/**
 * The base button opens and closes the fan of exit, settings, switch-camera and flash buttons.
 * onResume clears activity.buttonFanOpen right after building the base button, and the fan's
 * buttons start hidden.
 */
public class BaseClickListener implements View.OnClickListener {

    public MainActivity activity;

    public BaseClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.buttonFanOpen = !activity.buttonFanOpen;
        int visibility = activity.buttonFanOpen ? View.VISIBLE : View.INVISIBLE;
        activity.exitButton.setVisibility(visibility);
        activity.settingsButton.setVisibility(visibility);
        activity.switchCameraButton.setVisibility(visibility);
        if (activity.buttonFanOpen) {
            // Shows the flash button with the current mode's icon, only when there are two or
            // more modes to cycle.
            activity.refreshFlashButton();
        } else {
            activity.flashButton.setVisibility(View.INVISIBLE);
        }
    }
}
