/*
 * Drives the main screen as a user would, under Robolectric: each test seeds preferences or
 * permissions, builds a fresh activity through start(), then uses clicks, key events, synthetic
 * touches and direct orientation readings. setUp registers three shadow cameras, a back camera
 * with three flash modes and zoom, a front camera with no flash and its own sizes, and a second
 * back camera with a single flash mode, so the switching and flash rules can be told apart. Checks
 * go to the shared settings object, the open camera's parameters, the "UserDefault" preferences
 * and the dialogs or intents the activity produced.
 */
package com.valtarix.AngleCam;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import app.camera.setting.FloatingButton;
import app.camera.setting.SettingsMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.Collections;
import java.util.TimerTask;

/** The main screen as the user drives it: permissions, buttons, menu, gestures, keys, rotation, exit, stored settings. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Both fields name the same object: the test Application is the app's own settings class, so
     * tests read and set its fields directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final GlobalVariable settings = (GlobalVariable) app;
    /**
     * The same preferences file the app loads on start and writes on OK or exit; seeds are written
     * before start() so loading sees them.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
    /**
     * Replaced by every start(), so a test that starts twice works on the second activity
     * afterwards.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** A camera that another app holds: opening it throws, as Camera.open does on a device. */
    @Implements(Camera.class)
    public static class BusyCamera extends host.CameraShadow {
        /**
         * Static, and set only by the test that installs this shadow; while false, opening behaves
         * normally.
         */
        static boolean held;

        @Implementation
        protected static Camera open(int cameraId) {
            if (!held) {
                // Delegates to Robolectric's own open so setUp's addCamera still works under this
                // shadow.
                return ShadowCamera.open(cameraId);
            }
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Before
    public void setUp() {
        // Static flag that freezes rotation while the menu is open; reset so a test that left the
        // menu open cannot affect the next one.
        SettingsMenu.showing = false;
        shadowOf(app).grantPermissions(CAMERA, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // Robolectric's MediaPlayer refuses a source that has no registered media info; this
        // answers every source with a 100 ms clip that is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Back camera: flash auto, on, off (Robolectric's defaults) and zoom 0..10 in 10 % steps.
        Camera.Parameters back = addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        // Zoom levels 0 to 10 with ratios 1.00 to 2.00, which the key and pinch tests clamp
        // against.
        back.set("zoom-supported", "true");
        back.set("max-zoom", "10");
        back.set("zoom-ratios", "100,110,120,130,140,150,160,170,180,190,200");
        back.set("zoom", "0");
        // Front camera without flash and with its own sizes.
        Camera.Parameters front = addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // Without this key getSupportedFlashModes returns null, which shows up as a null
        // flashModes list.
        front.remove("flash-mode-values");
        front.set("picture-size-values", "1600x1200,1280x720");
        front.set("preview-size-values", "1280x960,1280x720");
        // A second back camera with a single flash mode.
        shadowOf(addCamera(2, Camera.CameraInfo.CAMERA_FACING_BACK, 90)).setSupportedFlashModes("off");
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
    }

    /**
     * Edits to the returned object become that camera's capabilities; the camera is released at
     * once so the activity can open it later.
     */
    private static Camera.Parameters addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        // The first open stores the parameters every later open of this id returns.
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        camera.release();
        return parameters;
    }

    private MainActivity start() {
        // setup() runs create, start and resume and makes the window visible, so views have sizes
        // and listeners are registered.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return activity = controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(long millis) {
        // Moves the shadow clock instead of sleeping, so the 300 ms tap gap and the 1000 ms exit
        // gap are crossed in an instant.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    }

    private void press(int keyCode) {
        // Down then up, so a handler acting on either edge sees a whole press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** A touch event with one pointer per (x, y) pair. */
    private void touch(int action, float... xy) {
        // Coordinates come in x, y pairs, so four values give two pointers with ids 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The trailing arguments are metaState, buttonState, x and y precision, deviceId,
        // edgeFlags, source and flags; down time and event time are the same instant.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void turn(int degrees, int times) {
        for (int i = 0; i < times; i++) {
            // Feeds the listener directly with the same reading; the activity rotates only after
            // five steady readings.
            activity.orientationListener.onOrientationChanged(degrees);
        }
    }

    private static int icon(FloatingButton button) {
        // Reads the button's private drawable field and asks its shadow which resource it was
        // created from.
        return shadowOf((Drawable) ReflectionHelpers.getField(button, "drawable")).getCreatedFromResId();
    }

    private View menuEntry(int index) {
        // The menu dialog's content holds one container whose children are the entries in order;
        // entry 0 opens the camera dialog and entry 1 the text dialog.
        ViewGroup content = activity.menuDialog.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    @Test
    public void grantedPermissionsBuildTheScreen() {
        start();

        assertTrue(activity.permissionsGranted);
        assertSame(activity.camera, activity.cameraPreview.camera);
        assertSame(activity.rootLayout, activity.cameraPreview.getParent());
        assertSame(activity.rootLayout, activity.previewView.getParent());
        assertSame(activity.rootLayout, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // The fan buttons stay hidden until the base button is tapped, the flash button too,
        // though the back camera has flash.
        assertEquals(View.VISIBLE, activity.baseButton.getVisibility());
        assertEquals(View.INVISIBLE, activity.exitButton.getVisibility());
        assertEquals(View.INVISIBLE, activity.flashButton.getVisibility());
        assertNotNull(activity.settingsMenu);
        assertNotNull(activity.menuViewA);
        // Only the first menu view is built at start.
        assertNull(activity.menuViewB);
        // The camera runs with the chosen picture size.
        assertEquals(settings.pictureSizes[settings.pictureSizeIndex[0]], activity.camera.getParameters().getPictureSize());
    }

    @Test
    public void missingPermissionIsRequestedWithCode124AfterAnyRationale() {
        // Only these two are denied; coarse location stays granted, so the request must list just
        // the missing pair.
        shadowOf(app).denyPermissions(CAMERA, ACCESS_FINE_LOCATION);
        String[] missing = {CAMERA, ACCESS_FINE_LOCATION};

        // Nothing to explain: the request goes out at once.
        MainActivity direct = start();
        ShadowActivity.PermissionsRequest request = shadowOf(direct).getLastRequestedPermission();
        assertEquals(124, request.requestCode);
        assertArrayEquals(missing, request.requestedPermissions);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The camera needs a rationale: the dialog comes first and its button sends the request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        MainActivity explained = start();
        // Nothing is requested while the rationale is on screen.
        assertNull(shadowOf(explained).getLastRequestedPermission());
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rationale.isShowing());
        // Only the camera text follows the declaration, since fine location wants no rationale
        // here.
        assertEquals(explained.getString(R.string.Msg_Permission_Declare) + explained.getString(R.string.Msg_Permission_Camera),
                shadowOf(rationale).getMessage().toString());
        // The request goes out only from the positive button, still for both missing permissions
        // and with code 124.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        request = shadowOf(explained).getLastRequestedPermission();
        assertEquals(124, request.requestCode);
        assertArrayEquals(missing, request.requestedPermissions);
    }

    @Test
    public void deniedPermissionShowsTheDeniedDialogAndGrantedBuildsTheScreen() {
        shadowOf(app).denyPermissions(CAMERA);

        MainActivity denied = start();
        // Paused before the result and resumed after, as when the system permission dialog covers
        // the activity.
        controller.pause();
        denied.onRequestPermissionsResult(124, new String[] {CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        controller.resume();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(denied.getString(R.string.Msg_Permission_Denied_Title), shadowOf(dialog).getTitle().toString());
        // A denial leaves the screen unbuilt: no camera preview exists.
        assertFalse(denied.permissionsGranted);
        assertNull(denied.cameraPreview);

        MainActivity granted = start();
        controller.pause();
        // Granted in the shadow before the result arrives, so a permission check made while
        // handling it agrees.
        shadowOf(app).grantPermissions(CAMERA);
        granted.onRequestPermissionsResult(124, new String[] {CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        controller.resume();
        // Still the dialog from the denied run: granting shows no new alert dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(granted.permissionsGranted);
        assertNotNull(granted.cameraPreview);
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void cameraThatCannotOpenFinishesTheScreenWithoutACrash() {
        // Set before start() so the activity's first open throws.
        BusyCamera.held = true;
        start();
        // The activity ends itself instead of crashing and never creates the overlay view.
        assertTrue(activity.isFinishing());
        assertNull(activity.previewView);
        // Running the rest of the lifecycle shows pause, stop and destroy cope with the half-built
        // screen.
        controller.pause().stop().destroy();
    }

    @Test
    public void recreatingReleasesTheOldLocationUpdatesAndCountdown() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        MainActivity old = start();
        // One GPS update request belongs to the first activity.
        assertEquals(1, shadowOf(locations).getLegacyLocationRequests(LocationManager.GPS_PROVIDER).size());
        // recreate() destroys the old activity and builds a new one in the same controller.
        controller.recreate();

        // Only the new activity's listener is left.
        assertNotSame(old, controller.get());
        // Still one: the old activity dropped its request while being destroyed, so requests do
        // not pile up across recreations.
        assertEquals(1, shadowOf(locations).getLegacyLocationRequests(LocationManager.GPS_PROVIDER).size());
        // A cancelled Timer takes no more tasks: the old countdown can no longer end the process.
        assertThrows(IllegalStateException.class, () -> old.sessionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000));
    }

    @Test
    public void baseButtonShowsTheFanAndFlashOnlyForTwoOrMoreModes() {
        start();

        // One tap fans out exit, settings, switch and, as the back camera has three modes, flash.
        activity.baseButton.performClick();
        assertEquals(View.VISIBLE, activity.exitButton.getVisibility());
        assertEquals(View.VISIBLE, activity.settingsButton.getVisibility());
        assertEquals(View.VISIBLE, activity.switchCameraButton.getVisibility());
        assertEquals(View.VISIBLE, activity.flashButton.getVisibility());

        activity.switchCameraButton.performClick(); // no flash
        assertEquals(View.INVISIBLE, activity.flashButton.getVisibility());
        // The icon is reset to unknown as well, so a hidden button keeps no stale mode.
        assertEquals(R.mipmap.unknown, icon(activity.flashButton));
        activity.switchCameraButton.performClick(); // one flash mode
        assertEquals(View.INVISIBLE, activity.flashButton.getVisibility());
        // Camera 2 has only "off": a single mode is not enough to show the button.
        assertEquals(R.mipmap.unknown, icon(activity.flashButton));

        // A second tap folds the fan away again.
        activity.baseButton.performClick();
        assertEquals(View.INVISIBLE, activity.exitButton.getVisibility());
        assertEquals(View.INVISIBLE, activity.switchCameraButton.getVisibility());
    }

    @Test
    public void flashButtonCyclesModesAndIcons() {
        start();
        activity.baseButton.performClick();
        assertEquals(2, settings.flashModeIndex[0]); // "off" of auto, on, off
        assertEquals(R.mipmap.flash_off, icon(activity.flashButton));

        String[] modes = {"auto", "on", "off"};
        int[] icons = {R.mipmap.flash_auto, R.mipmap.flash_on, R.mipmap.flash_off};
        for (int i = 0; i < 3; i++) {
            // Each accepted tap comes 300 ms after the previous one; the cycle runs 2 → 0 → 1 → 2,
            // wrapping modulo the three modes.
            advance(300);
            activity.flashButton.performClick();
            assertEquals(i, settings.flashModeIndex[0]);
            // The chosen mode is applied to the open camera at once, not only stored.
            assertEquals(modes[i], activity.camera.getParameters().getFlashMode());
            assertEquals(icons[i], icon(activity.flashButton));
            // A second tap within 300 ms is ignored.
            activity.flashButton.performClick();
            assertEquals(i, settings.flashModeIndex[0]);
        }
        // Camera 1's slot is untouched by taps on camera 0 and reads -1.
        assertEquals(-1, settings.flashModeIndex[1]);
    }

    @Test
    public void switchButtonOpensTheNextCameraAndRereadsItsLists() {
        start();
        // Kept to check it was released before the next camera opened.
        Camera back = activity.camera;
        activity.baseButton.performClick();

        activity.switchCameraButton.performClick();
        assertEquals(1, settings.cameraId);
        assertTrue(shadowOf(back).isReleased());
        assertNotSame(back, activity.cameraPreview.camera);
        assertSame(activity.camera, activity.cameraPreview.camera);
        // The front camera's lists replace the back camera's: no flash list, and its own first
        // sizes, 1600 and 1280 wide.
        assertNull(settings.flashModes);
        assertEquals(1600, settings.pictureSizes[0].width);
        assertEquals(1280, settings.previewSizes[0].width);
        // The size applied comes from slot 1, the front camera's own index.
        assertEquals(settings.pictureSizes[settings.pictureSizeIndex[1]], activity.camera.getParameters().getPictureSize());

        // After the last camera comes the first again.
        activity.switchCameraButton.performClick();
        activity.switchCameraButton.performClick();
        assertEquals(0, settings.cameraId);
        // Back on camera 0, its three flash modes are read again.
        assertEquals(3, settings.flashModes.length);
    }

    @Test
    public void settingsMenuOpensBothDialogsAndCameraSettingsAreSaved() {
        // Seeded before start(): size position 1 for camera 0, text size 11 and colour 5, which
        // the dialogs must show.
        prefs.edit().putInt("Camera_SupportedSizes_Spinner1_cid0", 1).putInt("Text_Size2", 11).putInt("Text_Color", 5).commit();
        start();
        activity.baseButton.performClick();

        activity.settingsButton.performClick();
        assertTrue(SettingsMenu.showing);
        // Entry 0 opens the camera dialog; idle lets its showing and spinner setup run.
        menuEntry(0).performClick();
        idle();
        Dialog camera = ShadowDialog.getLatestDialog();
        assertTrue(camera.isShowing());
        Spinner size = camera.findViewById(R.id.Dlg_Camera_SupportedSizes_Spinner1);
        Spinner quality = camera.findViewById(R.id.Dlg_PhotoQuality_Spinner1);
        Spinner flash = camera.findViewById(R.id.Dlg_Camera_SupportedFlashModes_Spinner1);
        Spinner timer = camera.findViewById(R.id.Dlg_Camera_CountDownTimer_Spinner1);
        // The positions mirror the stored settings: size 1 as seeded, flash 2 for "off", timer 0.
        assertEquals(1, size.getSelectedItemPosition());
        assertEquals(1, quality.getSelectedItemPosition()); // 90 %
        assertEquals(2, flash.getSelectedItemPosition()); // off
        assertEquals(0, timer.getSelectedItemPosition());

        // New choices; the idle below delivers their selection events before OK.
        size.setSelection(2);
        quality.setSelection(2);
        flash.setSelection(0);
        timer.setSelection(3);
        ((CheckBox) camera.findViewById(R.id.Dlg_KeepCountDownStatus_CheckBox)).setChecked(true);
        idle();
        camera.findViewById(R.id.Dlg_ButtonOK).performClick();
        idle();
        // OK closes both the dialog and the menu, clearing the static flag.
        assertFalse(camera.isShowing());
        assertFalse(SettingsMenu.showing);
        assertEquals(2, settings.pictureSizeIndex[0]);
        // Quality position 2 stores 80 and timer position 3 stores 3000 ms, values rather than
        // positions, while size and flash keep positions.
        assertEquals(80, settings.photoQuality);
        assertEquals(0, settings.flashModeIndex[0]);
        assertEquals(3000, settings.countDownTimer);
        assertEquals(2, prefs.getInt("Camera_SupportedSizes_Spinner1_cid0", -1));
        assertEquals(80, prefs.getInt("Camera_PhotoQuality", -1));
        assertEquals(0, prefs.getInt("Camera_SupportedFlashModes_Spinner1_cid0", -1));
        assertEquals(3000, prefs.getInt("CountDownTimer", -1));
        // The new size and flash reach the open camera: index 2 of its size list is 800 wide and
        // position 0 is "auto".
        assertEquals(800, activity.camera.getParameters().getPictureSize().width);
        assertEquals("auto", activity.camera.getParameters().getFlashMode());

        activity.settingsButton.performClick();
        menuEntry(1).performClick();
        idle();
        Dialog text = ShadowDialog.getLatestDialog();
        assertTrue(text.isShowing());
        // The text dialog shows the seeded text size and colour positions.
        assertEquals(11, text.<Spinner>findViewById(R.id.Dlg_Text_Size_Spinner).getSelectedItemPosition());
        assertEquals(5, text.<Spinner>findViewById(R.id.Dlg_Text_Color_Spinner).getSelectedItemPosition());
    }

    @Test
    public void tapFocusesOnTheTouchedPoint() {
        start();
        int width = activity.cameraPreview.getWidth();
        int height = activity.cameraPreview.getHeight();
        // With no orientation setting seeded, the screen requests landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // A quarter across and half way down: ratios 0.25 and 0.5 of the back camera's frame.
        touch(MotionEvent.ACTION_DOWN, width / 4f, height / 2f);
        touch(MotionEvent.ACTION_UP, width / 4f, height / 2f);

        Camera.Parameters parameters = activity.camera.getParameters();
        // Focus takes a 200-wide square around that point, −600 to −400 and −100 to 100; metering
        // a 300-wide one, −650 to −350; both with weight 1000.
        assertEquals(Collections.singletonList(new Camera.Area(new Rect(-600, -100, -400, 100), 1000)), parameters.getFocusAreas());
        assertEquals(Collections.singletonList(new Camera.Area(new Rect(-650, -150, -350, 150), 1000)), parameters.getMeteringAreas());
        // The tap also starts autofocus and shows the focus marker, which hides again within two
        // seconds.
        assertTrue(shadowOf(activity.camera).hasRequestedAutoFocus());
        assertEquals(View.VISIBLE, activity.focusTarget.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, activity.focusTarget.getVisibility());
    }

    @Test
    public void pinchAndVolumeKeysZoomWithinTheLimits() {
        // Volume zoom is turned on in preferences before start(), as it is read when loading.
        prefs.edit().putBoolean("Other_VolumeKey2Zoom_bool", true).commit();
        start();

        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(1, activity.cameraPreview.zoomLevel);
        // Twelve more presses would reach 13; the level stops at max-zoom 10, and twelve down
        // presses stop at 0.
        for (int i = 0; i < 12; i++) {
            press(KeyEvent.KEYCODE_VOLUME_UP);
        }
        assertEquals(10, activity.cameraPreview.zoomLevel);
        for (int i = 0; i < 12; i++) {
            press(KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        assertEquals(0, activity.cameraPreview.zoomLevel);

        // Fingers 100 px apart, spread to 120 px: four 5 px steps; then far out and far in.
        touch(MotionEvent.ACTION_DOWN, 60, 150);
        // The second finger's pointer index 1 is encoded into the action bits.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 150, 160, 150);
        // Spread from 100 to 120 px: 20 / 5 = 4 levels, and the camera parameters follow.
        touch(MotionEvent.ACTION_MOVE, 60, 150, 180, 150);
        assertEquals(4, activity.cameraPreview.zoomLevel);
        assertEquals(4, activity.camera.getParameters().getZoom());
        // 140 px past the start is 28 steps, clamped to 10; 10 px apart is 90 px closer, 18 steps
        // down, clamped to 0.
        touch(MotionEvent.ACTION_MOVE, 60, 150, 300, 150);
        assertEquals(10, activity.cameraPreview.zoomLevel);
        touch(MotionEvent.ACTION_MOVE, 60, 150, 70, 150);
        assertEquals(0, activity.cameraPreview.zoomLevel);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 150, 70, 150);
        touch(MotionEvent.ACTION_UP, 60, 150);
        // The pinch was no tap: nothing focuses.
        assertEquals(View.INVISIBLE, activity.focusTarget.getVisibility());
        assertFalse(shadowOf(activity.camera).hasRequestedAutoFocus());

        // A held key: one step on the press and the repeat, then ten on the long press.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        activity.dispatchKeyEvent(down);
        // The repeat arrives 500 ms later flagged as a long press; the level ends at the maximum
        // 10 and no further.
        activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, down.getEventTime() + 500, 1, KeyEvent.FLAG_LONG_PRESS));
        activity.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
        assertEquals(10, activity.cameraPreview.zoomLevel);
    }

    @Test
    public void steadyNewOrientationRotatesThePreview() {
        // Orientation mode 0 lets the screen follow the device.
        prefs.edit().putInt("Orientation_No_Spinner", 0).commit();
        start();

        // Four readings of 90 are not enough; the fifth applies it.
        turn(90, 4);
        assertEquals(-1, activity.currentRotation);
        turn(90, 1);
        // A sensor reading of 90 becomes display rotation 270, which the preview takes as well.
        assertEquals(270, activity.currentRotation);
        assertEquals(270, activity.cameraPreview.displayRotation);
        // Back camera mounted at 90°: (90 − 270 + 360) % 360.
        assertEquals(180, shadowOf(activity.camera).getDisplayOrientation());
        // Rotation 270 requests reverse landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void unsteadyOppositeOrFrozenOrientationsDoNotRotate() {
        prefs.edit().putInt("Orientation_No_Spinner", 0).commit();
        start();

        // A reading in another window restarts the count.
        turn(90, 4);
        // A single 0 between the runs of 90 resets the count, so four plus four still do not
        // rotate.
        turn(0, 1);
        turn(90, 4);
        assertEquals(-1, activity.currentRotation);

        turn(90, 1);
        assertEquals(270, activity.currentRotation);
        // From 270 straight to 90 is refused: the device must pass through 0.
        turn(270, 5);
        assertEquals(270, activity.currentRotation);

        // Frozen while the settings menu is open.
        activity.baseButton.performClick();
        activity.settingsButton.performClick();
        turn(0, 5);
        assertEquals(270, activity.currentRotation);
        // Cancelling clears the flag once the posted dismissal runs, so the same five readings now
        // rotate to portrait.
        activity.menuDialog.cancel();
        idle();
        turn(0, 5);
        assertEquals(0, activity.currentRotation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void exitSavesThePreferencesAfterTheOneSecondGap() {
        start();
        activity.baseButton.performClick();
        // Values that only exit writes to preferences.
        settings.lastImagePath = "content://media/external/images/media/7";
        settings.serialNumber = 42;
        // Crosses the flash button's 300 ms gap so the tap is accepted.
        advance(300);
        activity.flashButton.performClick(); // a tap: exit waits 1000 ms after it
        // System.exit would end the test run: refuse it, allow everything else.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Within 1000 ms of that tap the back key does nothing, and no preference is written.
            press(KeyEvent.KEYCODE_BACK);
            assertFalse(prefs.contains("LastPhotoPath"));

            // Past the gap, back saves the settings and then calls System.exit, which the manager
            // turns into the expected exception.
            advance(1000);
            assertThrows(SecurityException.class, () -> press(KeyEvent.KEYCODE_BACK));
            assertEquals("content://media/external/images/media/7", prefs.getString("LastPhotoPath", null));
            assertEquals(42, prefs.getInt("Storage_Filename_Sequence_CurrentValue", -1));

            // The exit button takes the same path and writes the new serial number before exiting.
            settings.serialNumber = 43;
            assertThrows(SecurityException.class, () -> activity.exitButton.performClick());
            assertEquals(43, prefs.getInt("Storage_Filename_Sequence_CurrentValue", -1));
        } finally {
            // Restored in finally so later tests and the runner can exit normally.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void thumbnailOpensTheLastPhoto() {
        start();
        activity.thumbnailButton.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity()); // "NoPhotoYet"

        settings.lastImagePath = "content://media/external/images/media/7";
        activity.thumbnailButton.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A content path is parsed as it is and sent with the JPEG type.
        assertEquals(Uri.parse(settings.lastImagePath), view.getData());
        assertEquals("image/jpeg", view.getType());

        // A file path, as stored below Android 10.
        settings.lastImagePath = "/sdcard/DCIM/AngleCam/IMG_00001.jpg";
        activity.thumbnailButton.performClick();
        // A plain path is wrapped as a file Uri.
        assertEquals(Uri.fromFile(new File(settings.lastImagePath)), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void loadingMigratesTheOldPreferenceKeys() {
        // Old keys only; loading must move each value to its new key and settings field.
        prefs.edit()
                .putInt("Text_Size", 3)
                .putInt("Background_Width", 6)
                .putInt("Text_CameraPreview", 2)
                .putFloat("AngleOffset_OffsetAngle", 12.5f)
                .putInt("SaveTime_Format_Spinner1", 4)
                .putBoolean("CentralPoint_CheckBox1", true)
                .commit();
        start();

        // Old text size 3 loads as 11 into the new key "Text_Size2"; the old key is left holding
        // -9999, not removed.
        assertEquals(11, settings.textSize);
        assertEquals(11, prefs.getInt("Text_Size2", -1));
        assertEquals(-9999, prefs.getInt("Text_Size", 0));
        assertEquals(8, settings.backgroundWidth);
        assertEquals(8, prefs.getInt("Background_Width2", -1));
        assertEquals(-9999, prefs.getInt("Background_Width", 0));
        // An old preview value of 2 becomes 0 and turns the four preview items off, in settings
        // and preferences alike.
        assertEquals(0, settings.textCameraPreview);
        assertFalse(settings.previewGps || settings.previewAzimuth || settings.showLeftAngle || settings.showRightAngle);
        assertEquals(0, prefs.getInt("Text_CameraPreview", -1));
        for (String key : new String[] {"CP_GPS_CheckBox", "CP_Azimuth_CheckBox", "CP_PitchL_CheckBox", "CP_PitchR_CheckBox"}) {
            assertFalse(key, prefs.getBoolean(key, true));
        }
        // The single old offset of 12.5 goes to both the landscape and the portrait field.
        assertEquals(12.5f, settings.offsetAngleLandscape, 0);
        assertEquals(12.5f, settings.offsetAnglePortrait, 0);
        assertEquals(12.5f, prefs.getFloat("AngleOffset_OffsetAngle_Landscape", 0), 0);
        assertEquals(-9999, prefs.getFloat("AngleOffset_OffsetAngle", 0), 0);
        // One old format position, 4, is split into date format 2 and time format 2.
        assertEquals(2, settings.dateFormatIndex);
        assertEquals(2, settings.timeFormat);
        assertEquals(2, prefs.getInt("UserDefault_Date_Spinner", -1));
        // The old central point checkbox being on loads as crosshair size 4.
        assertEquals(4, settings.crosshairSize);
        assertEquals(4, prefs.getInt("CentralPoint_Spinner1", -1));
    }

    @Test
    public void locationOffWithGpsDetectOpensTheLocationSettings() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers off, so no location source is enabled.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        MainActivity undetected = start();
        // Without the detect preference the activity starts nothing.
        assertNull(shadowOf(undetected).getNextStartedActivity());

        prefs.edit().putBoolean("GPS_Detect_CheckBox", true).commit();
        MainActivity detected = start();
        // With it, the system location settings screen is opened.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(detected).getNextStartedActivity().getAction());
    }
}
