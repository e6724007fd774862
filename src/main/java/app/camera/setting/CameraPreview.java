package app.camera.setting;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageButton;

import com.valtarix.AngleCam.GlobalVariable;
import com.valtarix.AngleCam.MainActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * The live camera preview. It fills the camera lists of GlobalVariable (picture sizes, preview
 * sizes, flash modes), keeps the per-camera choices valid, applies them to the camera, and hands
 * every picture taken to the photo dialog.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {

    // MainActivity releases the camera in onPause and sets this to null, so every callback checks it.
    public Camera camera;
    public GlobalVariable appSettings;

    // Set by MainActivity right before takePicture; only the picture callback clears it.
    public boolean busy = false;
    // A photo dialog is open; its OK and Cancel handlers clear it.
    public boolean locked = false;

    // Display rotation in degrees (0, 90, 180, 270), as MainActivity's orientation listener sets it.
    public int displayRotation;
    // Degrees the JPEG must turn to be upright. ModeDialogB turns the bitmap by it when rotationBug is on.
    public int rotation;

    // 縮放: zoomLevel indexes getZoomRatios(), from minZoom to maxZoom.
    public boolean pinchEnabled;
    public int zoomLevel, maxZoom, minZoom;
    // Last applied ratio (0 when zoom is unsupported) and its level, printed in the EXIF description.
    public float zoomRatio;
    public String zoomLabel;

    // Set by MainActivity before each shot.
    public CompassView compassView;
    public ModeDialogA menuViewA;
    public ModeDialogB menuViewB;
    public ImageButton thumbnailButton;

    // A non-null shutter callback makes the platform play the shutter sound.
    public Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };

    public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera cam) {
            busy = false;
            // The platform stops the preview after a picture and nothing else restarts it.
            if (camera != null) {
                camera.startPreview();
            }
            // Same rule as MainActivity: modes 0 and 2 use ModeDialogA. Both fields may be set
            // after a mode change, so the mode decides, not which one is null.
            ModeDialogB menu = (appSettings.previewMode == 0 || appSettings.previewMode == 2) ? menuViewA : menuViewB;
            menu.updateOverlay(data, thumbnailButton);
            // Mode 2 saves at once without the dialog, and nothing would clear the lock then.
            locked = menu.dialog.isShowing();
        }
    };

    private final MainActivity activity;

    public CameraPreview(Context context, Camera camera, MainActivity activity) {
        super(context);
        this.camera = camera;
        this.activity = activity;
        appSettings = (GlobalVariable) context.getApplicationContext();
        getHolder().addCallback(this);

        int current = activity.currentRotation;
        if (appSettings.orientationMode == 1 || appSettings.orientationMode == 2) {
            // Nothing else locks the screen in the fixed modes: request what the orientation
            // listener requests for this rotation (getTargetRotation gives 0, 90 or 270).
            int requested;
            if (activity.naturalOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                requested = current == 90 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        : current == 270 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                requested = current == 90 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : current == 270 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            activity.setRequestedOrientation(requested);
        }
        // −1 in mode 0 until the listener picks a rotation: take the display's own (ROTATION_* × 90°).
        displayRotation = current != -1 ? current : activity.getWindowManager().getDefaultDisplay().getRotation() * 90;

        readCamera();
        setSaveFontSize(appSettings.pictureSizes[appSettings.pictureSizeIndex[appSettings.cameraId]]);
        reconfigure();
    }

    // Reads the lists of the open camera into GlobalVariable, makes the stored choices of this
    // camera valid (loadPreferences leaves −1 for a camera never configured) and the zoom limits.
    private void readCamera() {
        Camera.Parameters p = camera.getParameters();
        List<Camera.Size> pictures = p.getSupportedPictureSizes();
        List<Camera.Size> previews = p.getSupportedPreviewSizes();
        List<String> flashes = p.getSupportedFlashModes();
        appSettings.pictureSizes = pictures.toArray(new Camera.Size[0]);
        appSettings.previewSizes = previews.toArray(new Camera.Size[0]);
        // null = no flash; MainActivity and CameraSettingDialog test for it.
        appSettings.flashModes = flashes == null ? null : flashes.toArray(new String[0]);

        int id = appSettings.cameraId;
        if (appSettings.pictureSizeIndex[id] < 0 || appSettings.pictureSizeIndex[id] >= appSettings.pictureSizes.length) {
            appSettings.pictureSizeIndex[id] = defaultPictureSize();
        }
        if (appSettings.previewSizeIndex[id] < 0 || appSettings.previewSizeIndex[id] >= appSettings.previewSizes.length) {
            appSettings.previewSizeIndex[id] = defaultPreviewSize(appSettings.pictureSizes[appSettings.pictureSizeIndex[id]]);
        }
        if (appSettings.flashModes == null) {
            // Nothing to index; 0 matches the settings dialog's single "no flash" entry.
            appSettings.flashModeIndex[id] = 0;
        } else if (appSettings.flashModeIndex[id] < 0 || appSettings.flashModeIndex[id] >= appSettings.flashModes.length) {
            appSettings.flashModeIndex[id] = Math.max(0, Arrays.asList(appSettings.flashModes).indexOf(Camera.Parameters.FLASH_MODE_OFF));
        }
        // loadPreferences leaves 0 when no view angle is stored: the level line needs the camera's.
        if (appSettings.visibleAngleHorizontal == 0) {
            appSettings.visibleAngleHorizontal = p.getHorizontalViewAngle();
        }
        if (appSettings.visibleAngleVertical == 0) {
            appSettings.visibleAngleVertical = p.getVerticalViewAngle();
        }

        pinchEnabled = p.isZoomSupported();
        minZoom = 0;
        maxZoom = pinchEnabled ? p.getMaxZoom() : 0;
        // A camera opens unzoomed.
        zoomLevel = 0;
        zoomRatio = pinchEnabled ? p.getZoomRatios().get(0) / 100f : 0f;
        zoomLabel = zoomLevel + "/" + maxZoom;
    }

    // The largest size the settings dialog recommends: not above pictureProposedLimit (memory)
    // nor 4064256 pixels (the dialog's "unprovided" bound). If none is that small, the smallest.
    private int defaultPictureSize() {
        Camera.Size[] sizes = appSettings.pictureSizes;
        long limit = Math.min(appSettings.pictureProposedLimit, 4064256);
        int best = -1, smallest = 0;
        for (int i = 0; i < sizes.length; i++) {
            long pixels = (long) sizes[i].width * sizes[i].height;
            if (pixels <= limit && (best < 0 || pixels > (long) sizes[best].width * sizes[best].height)) {
                best = i;
            }
            if (pixels < (long) sizes[smallest].width * sizes[smallest].height) {
                smallest = i;
            }
        }
        return best >= 0 ? best : smallest;
    }

    // The largest preview with the picture's aspect ratio, so the preview shows what is saved;
    // the first one if none matches.
    private int defaultPreviewSize(Camera.Size picture) {
        Camera.Size[] sizes = appSettings.previewSizes;
        float aspect = (float) picture.width / picture.height;
        int best = -1;
        for (int i = 0; i < sizes.length; i++) {
            if (Math.abs((float) sizes[i].width / sizes[i].height - aspect) < 0.01f
                    && (best < 0 || sizes[i].width * sizes[i].height > sizes[best].width * sizes[best].height)) {
                best = i;
            }
        }
        return best >= 0 ? best : 0;
    }

    /**
     * Re-applies everything from the settings while the preview is stopped; the caller restarts it.
     */
    public void reconfigure() {
        if (camera == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(appSettings.cameraId, info);
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // 預覽角度: the usual setDisplayOrientation formula; the front image is mirrored.
        camera.setDisplayOrientation(front
                ? (360 - (info.orientation + displayRotation) % 360) % 360
                : (info.orientation - displayRotation + 360) % 360);
        // The device is turned the other way from the display (listener: raw 90 gives rotation 270).
        int device = (360 - displayRotation) % 360;
        rotation = front ? (info.orientation - device + 360) % 360 : (info.orientation + device) % 360;

        int id = appSettings.cameraId;
        Camera.Parameters p = camera.getParameters();
        // With rotationBug ModeDialogB turns the bitmap itself, so the driver must not turn it too.
        p.setRotation(appSettings.rotationBug ? 0 : rotation);
        Camera.Size picture = appSettings.pictureSizes[appSettings.pictureSizeIndex[id]];
        p.setPictureSize(picture.width, picture.height);
        Camera.Size preview = appSettings.previewSizes[appSettings.previewSizeIndex[id]];
        p.setPreviewSize(preview.width, preview.height);
        if (appSettings.flashModes != null) {
            p.setFlashMode(appSettings.flashModes[appSettings.flashModeIndex[id]]);
        }
        p.setJpegQuality(appSettings.photoQuality);
        if (p.isZoomSupported()) {
            p.setZoom(zoomLevel);
        }
        camera.setParameters(p);
    }

    /**
     * Applies the zoom level and returns its ratio (2.5 for 250 %); negative when the camera is
     * gone or cannot zoom, which leaves MainActivity's label as it was.
     */
    public float applyZoom(int level) {
        if (camera == null) {
            return -1f;
        }
        Camera.Parameters p = camera.getParameters();
        if (!p.isZoomSupported()) {
            return -1f;
        }
        p.setZoom(level);
        camera.setParameters(p);
        zoomRatio = p.getZoomRatios().get(level) / 100f;
        zoomLabel = level + "/" + maxZoom;
        return zoomRatio;
    }

    /**
     * Focus or metering area around a point given as 0..1 ratios of the sensor frame, in the
     * driver's −1000..1000 coordinates. scale 1 is a 200 × 200 square; the square is moved, not
     * cut, to stay inside, since setParameters rejects areas outside the frame.
     */
    public Rect focusArea(float ratioX, float ratioY, float scale) {
        int half = (int) (100 * scale);
        int left = Math.max(-1000, Math.min(1000 - 2 * half, (int) (ratioX * 2000 - 1000) - half));
        int top = Math.max(-1000, Math.min(1000 - 2 * half, (int) (ratioY * 2000 - 1000) - half));
        return new Rect(left, top, left + 2 * half, top + 2 * half);
    }

    /**
     * Applies the flash mode chosen for this camera. MainActivity calls it from updateFlashIcon.
     */
    public void refresh() {
        if (camera == null || appSettings.flashModes == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        p.setFlashMode(appSettings.flashModes[appSettings.flashModeIndex[appSettings.cameraId]]);
        camera.setParameters(p);
    }

    public void applyPictureSize() {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        Camera.Size picture = appSettings.pictureSizes[appSettings.pictureSizeIndex[appSettings.cameraId]];
        p.setPictureSize(picture.width, picture.height);
        camera.setParameters(p);
    }

    public void applyPreviewSize() {
        if (camera == null) {
            return;
        }
        // Sizes and rotation can change only while the preview is stopped.
        camera.stopPreview();
        reconfigure();
        camera.startPreview();
    }

    public void applyFlashMode() {
        refresh();
        // CameraSettingDialog changes the mode outside MainActivity, so the flash icon follows here.
        updateFlashButton();
    }

    /**
     * Font size of the text stamped on saved photos: 1/30 of the picture's shorter side (40 px on
     * 1600 × 1200), so the stamp keeps its share of the photo at any size; the text settings scale
     * it further by textSizeFactor.
     */
    public void setSaveFontSize(Camera.Size size) {
        appSettings.fontSize = Math.max(1, Math.min(size.width, size.height) / 30);
    }

    /**
     * Opens appSettings.cameraId in place of the current camera and reads its lists, which
     * CameraSettingDialog uses right after this call.
     */
    public void switchCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
        }
        camera = Camera.open(appSettings.cameraId);
        activity.camera = camera;
        readCamera();
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            // No surface yet: surfaceCreated sets it.
        }
        refreshSizes();
        updateFlashButton();
    }

    /**
     * Applies the stored sizes and flash mode of the current camera and restarts the preview.
     */
    public void refreshSizes() {
        if (camera == null) {
            return;
        }
        applyPreviewSize();
        setSaveFontSize(appSettings.pictureSizes[appSettings.pictureSizeIndex[appSettings.cameraId]]);
    }

    // The flash button exists only after onResume built the buttons. While the button fan is open
    // it is shown for two or more modes and hidden otherwise; while closed it only takes the new
    // icon.
    private void updateFlashButton() {
        if (activity.flashButton == null) {
            return;
        }
        if (activity.buttonFanOpen) {
            activity.refreshFlashButton();
        } else if (appSettings.flashModes != null) {
            activity.updateFlashIcon();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            return;
        }
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        applyPreviewSize();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // May arrive after onPause has released the camera.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // MainActivity hides the focus target by itself after 2 s; nothing to do here.
    }
}
