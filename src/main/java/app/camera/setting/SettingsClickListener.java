package app.camera.setting;

import android.view.View;

import com.valtarix.AngleCam.MainActivity;

/** The settings button opens the settings menu. */
public class SettingsClickListener implements View.OnClickListener {

    public MainActivity activity;

    public SettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Cleared again when the menu is cancelled or the dialog opened from it closes.
        SettingsMenu.showing = true;
        activity.menuDialog.show();
    }
}
