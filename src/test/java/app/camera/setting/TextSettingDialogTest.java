/*
 * Builds the text settings dialog on a plain activity and drives its spinners and OK button,
 * checking the shared settings, the "UserDefault" preferences, the save callback and the size
 * rollback guarded by restoreFlag.
 */
package app.camera.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;

import com.valtarix.AngleCam.GlobalVariable;
import com.valtarix.AngleCam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The text settings dialog: OK stores the choices, an unprovided size is rolled back. */
@RunWith(RobolectricTestRunner.class)
public class TextSettingDialogTest {

    private Activity activity;
    private TextSettingDialog settingsDialog;
    /**
     * Counts calls of the callback passed as the last constructor argument; OK must invoke it
     * once.
     */
    private int savedCalls;

    @Before
    public void showDialog() {
        activity = Robolectric.setupActivity(Activity.class);
        Dialog dialog = new Dialog(activity);
        settingsDialog = new TextSettingDialog(dialog, activity, activity, () -> savedCalls++);
        dialog.show();
        // Runs the posted spinner callbacks so the dialog's own starting selections settle before
        // a test changes them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void okSavesTheChosenValuesToSettingsAndPreferences() {
        settingsDialog.colorSpinner.setSelection(5);
        settingsDialog.sizeSpinner.setSelection(12);
        settingsDialog.strokeWidthSpinner.setSelection(3);
        settingsDialog.backgroundWidthSpinner.setSelection(7);
        // Delivers the queued selection events before OK is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        settingsDialog.okButton.performClick();

        GlobalVariable settings = (GlobalVariable) activity.getApplicationContext();
        SharedPreferences prefs = activity.getSharedPreferences("UserDefault", Activity.MODE_PRIVATE);
        assertEquals(5, settings.textColor);
        assertEquals(12, settings.textSize);
        assertEquals(3, settings.textOutline);
        assertEquals(7, settings.backgroundWidth);
        assertEquals(5, prefs.getInt("Text_Color", -1));
        // Size and background width live under keys ending in 2, the names that loading migrates
        // the old keys into.
        assertEquals(12, prefs.getInt("Text_Size2", -1));
        assertEquals(3, prefs.getInt("Text_Stroke_Width", -1));
        assertEquals(7, prefs.getInt("Background_Width2", -1));
        assertEquals(1, savedCalls);
        assertFalse(settingsDialog.dialog.isShowing());
    }

    @Test
    public void unprovidedSizeIsRolledBackOnlyWhileGuarded() {
        settingsDialog.sizeSpinner.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        // -1 arms the rollback: choosing position 20 snaps back to the previous 9 and shows the
        // unprovided toast.
        settingsDialog.restoreFlag = -1;
        settingsDialog.sizeSpinner.setSelection(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, settingsDialog.sizeSpinner.getSelectedItemPosition());
        assertEquals(activity.getString(R.string.Setting_unprovided_Comment), ShadowToast.getTextOfLatestToast());

        // 0 disarms it, so 20 stays and sizeIndex follows it.
        settingsDialog.restoreFlag = 0;
        settingsDialog.sizeSpinner.setSelection(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, settingsDialog.sizeSpinner.getSelectedItemPosition());
        assertEquals(20, settingsDialog.sizeIndex);
    }
}
