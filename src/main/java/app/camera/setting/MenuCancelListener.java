package app.camera.setting;

import android.content.DialogInterface;

import com.valtarix.AngleCam.MainActivity;

/** The settings menu was closed without choosing an entry. */
public class MenuCancelListener implements DialogInterface.OnCancelListener {

    public MenuCancelListener(MainActivity activity) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        SettingsMenu.showing = false;
    }
}
