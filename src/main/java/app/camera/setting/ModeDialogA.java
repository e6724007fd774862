package app.camera.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * The photo dialog used in preview modes 0 and 2. It has no screen of its own yet, so it is the
 * standard dialog of ModeDialogB under the name MainActivity and CameraPreview use for those modes.
 */
public class ModeDialogA extends ModeDialogB {

    public ModeDialogA(Dialog _dialog, Context _context, CompassView stateView, CameraPreview _camera, Activity _activity, b.c.b.a.a.j _adHelper) {
        super(_dialog, _context, stateView, _camera, _activity, _adHelper);
    }
}
