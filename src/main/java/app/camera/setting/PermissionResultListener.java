package app.camera.setting;

import android.content.DialogInterface;

import com.valtarix.AngleCam.MainActivity;

import java.util.List;

/** Closing the permission explanation asks for the permissions still missing. */
public class PermissionResultListener implements DialogInterface.OnClickListener {

    public MainActivity activity;
    public List<String> permissions;

    public PermissionResultListener(MainActivity activity, List<String> permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 124 is the request code onRequestPermissionsResult handles.
        activity.requestPermissions(permissions.toArray(new String[0]), 124);
    }
}
