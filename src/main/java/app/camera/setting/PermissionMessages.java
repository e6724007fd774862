package app.camera.setting;

import android.content.Context;

/** Holds the context the "permission denied" dialog reads its strings from. */
public class PermissionMessages {

    public Context context;

    public PermissionMessages(Context context) {
        this.context = context;
    }
}
