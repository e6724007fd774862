package app.camera.setting;

import android.view.View;

import com.valtarix.AngleCam.MainActivity;

/** The shutter button takes a picture, after the countdown if one is set. */
public class ShutterClickListener implements View.OnClickListener {

    public MainActivity activity;

    public ShutterClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.takePicture();
    }
}
