package app.camera.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valtarix.AngleCam.GlobalVariable;
import com.valtarix.AngleCam.MainActivity;
import com.valtarix.AngleCam.R;

/**
 * The settings menu: a dialog with two entries that open the camera settings dialog and the text
 * settings dialog. Each of them is shown with the current settings, and with its guard armed so
 * that a later pick of an unprovided entry is rolled back.
 */
public class SettingsMenu implements SettingsCallback {

    /**
     * True from the opening of the menu (SettingsClickListener) until the last dialog opened from
     * it closes. While it is set, MainActivity freezes rotation and leaves hardware keys alone.
     */
    public static boolean showing = false;

    public Dialog dialog;
    public Context context;
    public CompassView compass;
    public CameraPreview preview;
    public MainActivity activity;
    public GlobalVariable settings;

    /**
     * MainActivity also hands over the photo dialogs (one pair of them is null) and the
     * interstitial ad. The menu needs none of them: MainActivity rebuilds the photo dialogs itself
     * when the preview mode has changed.
     */
    public SettingsMenu(Dialog menuDialog, Context appContext, CompassView compass, CameraPreview preview,
                        MainActivity activity, Dialog modeDialogA, Dialog modeDialogB,
                        ModeDialogA menuViewA, ModeDialogB menuViewB, b.c.b.a.a.j interstitialAd) {
        dialog = menuDialog;
        context = appContext;
        this.compass = compass;
        this.preview = preview;
        this.activity = activity;
        settings = (GlobalVariable) appContext.getApplicationContext();

        // Strings come from the application context, whose resources follow the chosen language.
        LinearLayout entries = new LinearLayout(dialog.getContext());
        entries.setOrientation(LinearLayout.VERTICAL);
        Button cameraEntry = new Button(dialog.getContext());
        cameraEntry.setText(context.getResources().getString(R.string.Setting_Camera));
        cameraEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCameraSettings();
            }
        });
        entries.addView(cameraEntry);
        Button textEntry = new Button(dialog.getContext());
        textEntry.setText(context.getResources().getString(R.string.Setting_Text));
        textEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextSettings();
            }
        });
        entries.addView(textEntry);
        dialog.setContentView(entries);
    }

    /** Shows the camera settings with the current values, then arms the size guard. */
    private void showCameraSettings() {
        Dialog cameraDialog = new Dialog(activity);
        CameraSettingDialog camera = new CameraSettingDialog(cameraDialog, context, activity, preview);
        int cameraId = settings.cameraId;
        // The camera spinner must show the current camera: its listener switches cameras when the
        // position differs from cameraId.
        camera.cameraSpinner.setSelection(cameraId);
        camera.sizeSpinner.setSelection(settings.pictureSizeIndex[cameraId]);
        camera.previewSizeSpinner.setSelection(settings.previewSizeIndex[cameraId]);
        // Position i is 100 - 10 * i percent.
        camera.qualitySpinner.setSelection((100 - settings.photoQuality) / 10);
        camera.flashSpinner.setSelection(settings.flashModeIndex[cameraId]);
        camera.timerSpinner.setSelection(timerPosition(settings.countDownTimer));
        camera.keepCountDownCheck.setChecked(settings.keepCountDownStatus);
        camera.soundCheck.setChecked(settings.pictureSound);
        camera.lastSizeIndex = settings.pictureSizeIndex[cameraId];
        camera.sizeLock = -1;
        showSubDialog(cameraDialog);
    }

    /** Shows the text settings with the current values, then arms the roll-back guard. */
    private void showTextSettings() {
        Dialog textDialog = new Dialog(activity);
        TextSettingDialog text = new TextSettingDialog(textDialog, context, activity, this);
        // Every spinner position is the stored value itself.
        text.colorSpinner.setSelection(settings.textColor);
        text.transparencySpinner.setSelection(settings.textTransparency);
        text.styleSpinner.setSelection(settings.textStyle);
        text.fontFamilySpinner.setSelection(settings.textFontFamily);
        text.sizeSpinner.setSelection(settings.textSize);
        text.positionSpinner.setSelection(settings.overlayPosition);
        text.strokeWidthSpinner.setSelection(settings.textOutline);
        text.strokeColorSpinner.setSelection(settings.textStrokeColor);
        text.backgroundColorSpinner.setSelection(settings.backgroundColor);
        text.backgroundTransparencySpinner.setSelection(settings.backgroundTransparency);
        text.backgroundWidthSpinner.setSelection(settings.backgroundWidth);
        text.backgroundHeightSpinner.setSelection(settings.backgroundHeight);
        text.cameraPreviewSpinner.setSelection(settings.textCameraPreview);
        text.sizeIndex = settings.textSize;
        text.positionIndex = settings.overlayPosition;
        text.widthIndex = settings.backgroundWidth;
        text.restoreFlag = -1;
        showSubDialog(textDialog);
    }

    /** The overlay paints are built from the text settings, so they are rebuilt after a save. */
    @Override
    public void onSettingsSaved() {
        compass.initPaints();
    }

    /**
     * The timer spinner in reverse: CameraSettingDialog stores positions 0 to 7 as 0, 1, 2, 3, 5,
     * 10, 15 and 20 seconds in milliseconds.
     */
    private static int timerPosition(int milliseconds) {
        if (milliseconds <= 3000) {
            return milliseconds / 1000;
        } else if (milliseconds == 5000) {
            return 4;
        } else if (milliseconds == 10000) {
            return 5;
        } else if (milliseconds == 15000) {
            return 6;
        } else if (milliseconds == 20000) {
            return 7;
        }
        return 0;
    }

    /**
     * The menu is closed without cancelling it, so showing stays set until the settings dialog
     * itself is closed. Cancel ends in dismiss too, so the dismiss listener sees both.
     */
    private void showSubDialog(Dialog subDialog) {
        dialog.dismiss();
        subDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showing = false;
            }
        });
        subDialog.show();
    }
}
