package app.camera.setting;

import android.view.View;

import com.valtarix.AngleCam.MainActivity;

/** The exit button does what the Back key does. */
public class ExitClickListener implements View.OnClickListener {

    public MainActivity activity;

    public ExitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmExit();
    }
}
