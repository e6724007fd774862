package app.camera.setting;

import android.view.View;

import com.valtarix.AngleCam.MainActivity;

/** The flash button moves on to the next flash mode. */
public class FlashClickListener implements View.OnClickListener {

    public MainActivity activity;

    public FlashClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MainActivity.cycleFlashMode(activity);
    }
}
