package app.camera.setting;

import android.view.View;

import com.valtarix.AngleCam.GlobalVariable;
import com.valtarix.AngleCam.MainActivity;

/** The switch-camera button moves on to the next camera, after the last one back to the first. */
public class SwitchCameraClickListener implements View.OnClickListener {

    public MainActivity activity;

    public SwitchCameraClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Refused while a countdown or capture runs, like the flash, exit and rotation.
        if (!activity.shutterButton.isClickable()) {
            return;
        }
        GlobalVariable settings = activity.appSettings;
        settings.cameraId = (settings.cameraId + 1) % settings.cameraCount;
        // switchCamera also shows or hides the flash button for the new camera's modes.
        activity.cameraPreview.switchCamera();
    }
}
