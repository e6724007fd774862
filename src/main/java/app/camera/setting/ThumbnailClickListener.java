package app.camera.setting;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valtarix.AngleCam.MainActivity;

import java.io.File;

/** The thumbnail button opens the last photo in a viewer. */
public class ThumbnailClickListener implements View.OnClickListener {

    public MainActivity activity;

    public ThumbnailClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String path = activity.appSettings.lastImagePath;
        // "NoPhotoYet" is what loadPreferences reads when no photo was ever saved.
        if (path == null || path.equals("NoPhotoYet")) {
            return;
        }
        // From Android 10 on the photo is saved through MediaStore and its content Uri is kept;
        // below, the file path.
        Uri uri = path.startsWith("content://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/jpeg");
        // The viewer reads the photo through this app's access to it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
