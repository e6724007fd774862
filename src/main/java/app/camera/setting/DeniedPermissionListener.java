package app.camera.setting;

import android.content.DialogInterface;

/**
 * Closing the "permission denied" dialog ends the app, which cannot work without the permissions.
 * It ends the process the way MainActivity.confirmExit does.
 */
public class DeniedPermissionListener implements DialogInterface.OnClickListener {

    public DeniedPermissionListener(PermissionMessages messages) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        System.exit(0);
    }
}
