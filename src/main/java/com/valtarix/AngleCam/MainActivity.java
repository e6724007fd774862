/*
 * Runs the camera screen. onCreate prepares the window, the ad setup, the device's natural
 * orientation, an orientation listener, a keep-screen-on timer and the runtime permission flow.
 * Once every permission is granted, it loads stored preferences into the shared application
 * settings, starts location updates and schedules the session countdown. Each onResume opens the
 * camera and builds the whole view tree in code, and each onPause releases the camera, unregisters
 * the sensors and saves part of the settings. Sensor readings are remapped to currentRotation and
 * turned into azimuth, pitch and roll for the compass overlay, touches and keys drive focus, zoom
 * and capture, and the shutter button's clickable state serves as the capture-in-progress flag
 * that several of these paths check.
 */
package com.valtarix.AngleCam;

import a.a.n.c.o;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.camera.setting.CameraPreview;
import app.camera.setting.AdLoader;
import app.camera.setting.FloatingButton;
import app.camera.setting.FlashClickListener;
import app.camera.setting.ShutterClickListener;
import app.camera.setting.ThumbnailClickListener;
import app.camera.setting.MenuCancelListener;
import app.camera.setting.PermissionResultListener;
import app.camera.setting.DeniedPermissionListener;
import app.camera.setting.PermissionMessages;
import app.camera.setting.ApiConnectionFailedListener;
import app.camera.setting.ApiConnectionCallbacks;
import app.camera.setting.LocationSettingsResultCallback;
import app.camera.setting.BaseClickListener;
import app.camera.setting.ExitClickListener;
import app.camera.setting.SettingsMenu;
import app.camera.setting.SettingsClickListener;
import app.camera.setting.SwitchCameraClickListener;
import app.camera.setting.ModeDialogA;
import app.camera.setting.ModeDialogB;
import app.camera.setting.CompassView;
import b.c.b.a.a.m;
import b.c.b.a.d.m.e;
import b.c.b.a.d.m.k.t1;
import b.c.b.a.d.n.d;
import b.c.b.a.g.a.bf2;
import b.c.b.a.g.a.dc2;
import b.c.b.a.g.a.df2;
import b.c.b.a.g.a.dg2;
import b.c.b.a.g.a.jc2;
import b.c.b.a.g.a.m9;
import b.c.b.a.g.a.nc2;
import b.c.b.a.g.a.qd2;
import b.c.b.a.g.a.qg2;
import b.c.b.a.g.a.ql;
import b.c.b.a.g.a.r9;
import b.c.b.a.g.a.rf2;
import b.c.b.a.g.a.ve2;
import b.c.b.a.g.a.xe2;
import b.c.b.a.g.a.ye2;
import b.c.b.a.g.e.t;
import b.c.b.a.h.b_2;
import b.c.b.a.j.c;

import com.google.android.gms.location.LocationRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 主Activity類，負責應用程序的主界面和與用戶的交互。
 * 處理權限請求、初始化相機預覽、管理感測器數據、控制按鈕和設置等功能。
 */
public class MainActivity extends Activity implements SensorEventListener, LocationListener {

    // 方向感測器參數
    public float[] accelerometerValues = new float[3];
    /**
     * Last magnetometer sample after the same axis remap applied to accelerometerValues.
     * getRotationMatrix reads both arrays together, so they must always be remapped for the same
     * rotation or the computed azimuth is skewed.
     */
    public float[] magnetometerValues = new float[3];
    /**
     * Both flags are cleared on every resume and set by the first processed sample of each sensor.
     * Orientation angles are computed only when both are true, so a stale reading from before a
     * pause is never paired with a new one.
     */
    public boolean hasAccelerometer = false, hasMagnetometer = false;

    /**
     * 3x3 matrix filled by SensorManager.getRotationMatrix and then read by getOrientation. It is
     * reused for every event rather than allocated per event.
     */
    public float[] rotationMatrix = new float[9];
    /**
     * Receives azimuth, pitch and roll in radians from getOrientation, in that index order. The
     * angles are converted to degrees before they reach the compass view.
     */
    public float[] orientationAngles = new float[3];

    /**
     * X coordinate of the first finger at ACTION_DOWN. A move of more than 5 px resets it to the
     * new position. ACTION_UP uses it as the tap-to-focus point and as the place for the focus
     * marker.
     */
    public float touchDownX;

    /**
     * Focus point as fractions of the preview size, roughly 0..1 on each axis. It is written on a
     * tap after the touch has been mapped into the camera's frame for the camera facing and the
     * requested screen orientation.
     */
    public float focusRatioX, focusRatioY;
    public float touchDownY;
    /**
     * Obtained in onCreate. Listeners are registered on it in onResume and removed from it in
     * onPause, so samples only arrive while the activity is in the foreground.
     */
    public SensorManager sensorManager;
    /**
     * getDefaultSensor returns null on a device without the sensor. onSensorChanged tells the two
     * sensors apart by comparing the event's sensor against these fields.
     */
    public Sensor accelerometer;
    public Sensor magnetometer;

    /**
     * Decides when the preview is rebuilt for a new rotation. onResume enables it only when
     * orientationMode is 0, and onPause disables it again in that same mode.
     */
    public OrientationEventListener orientationListener;
    /**
     * Drives CountdownTask every 5 s after a first delay of 5 s. It is created on each path that
     * starts the app after permissions are granted and cancelled in onDestroy.
     */
    public Timer sessionTimer;

    // 攝影機相關
    public CameraPreview cameraPreview;
    /**
     * Top-right button built in onResume. It shows the saved thumbnail bitmap when that file
     * exists and the setting allows it, and it is handed to the preview before each capture.
     */
    public ImageButton thumbnailButton;

    /**
     * Rotation in degrees used for the preview and for the sensor axis remap: 0, 90, 270, or -1
     * when getTargetRotation finds no fixed mode. onResume resets it, and the orientation listener
     * moves it once a new reading has stayed stable.
     */
    public int currentRotation = -1;
    /**
     * Configuration.ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT for the device held at display
     * rotation 0. It is computed once in onCreate and selects between the two mapping tables in
     * the orientation listener and in getTargetRotation.
     */
    public int naturalOrientation;

    /**
     * Opened in onResume from appSettings.cameraId and passed to CameraPreview. A null value after
     * a failed open sends onResume down the no-camera path that finishes the activity.
     */
    public Camera camera = null;

    /**
     * Six floating buttons recreated on every resume. Only the base button and, unless disabled,
     * the shutter start visible. The shutter's clickable flag is read by several methods to tell
     * whether a capture is running.
     */
    public FloatingButton baseButton, exitButton;
    public FloatingButton flashButton, shutterButton;
    public FloatingButton settingsButton, switchCameraButton;

    // 自訂的ModeDialogA/B選單
    public Dialog modeDialogA, modeDialogB;
    /**
     * At most one of the A and B pairs is set, chosen by previewMode: 0 and 2 use A, and any other
     * value uses B. takePicture recreates the needed pair if it is null before capturing.
     */
    public ModeDialogA menuViewA;
    public ModeDialogB menuViewB;

    /**
     * Dialog hosting settingsMenu. Its cancel listener is attached in onResume after the menu is
     * built.
     */
    public Dialog menuDialog;
    public SettingsMenu settingsMenu;
    /**
     * Large centered label that shows the remaining seconds while a delayed capture counts down.
     * It is hidden when the countdown ends.
     */
    public TextView countdownLabel;
    /**
     * Shows the zoom ratio. adjustZoom makes it visible, and it is hidden 2 s after a key zoom or
     * after the fingers of a pinch are lifted.
     */
    public TextView zoomLabel;
    /**
     * Focus marker moved to the tapped point and hidden again after 2 s.
     */
    public ImageView focusTarget;
    /**
     * Overlay built on each resume. It receives the gravity vector, smoothed orientation angles
     * and location fixes, and its landscape flag is set whenever the window orientation is locked.
     */
    public CompassView previewView;
    /**
     * Created in onCreate and passed to both mode dialog views and to the settings menu. Its b
     * method is called with a newly built request from the listener set in onCreate and from
     * loadPreferences.
     */
    public b.c.b.a.a.j interstitialAd;

    // 權限與GPS設定
    public boolean permissionsGranted = false;

    // GPS與位置資訊
    public LocationManager locationManager;
    /**
     * Listener that is actually registered with the providers, separate from this activity's own
     * LocationListener methods. It is removed in onDestroy.
     */
    public LocationListener gpsListener;

    /**
     * Last known fix read when location updates start. onResume shows it on the overlay only while
     * the overlay has no live GPS fix and useLastKnownLocation is on.
     */
    public Location lastLocation = null;
    /**
     * Built at most once per activity in startLocationUpdates, and only when no location provider
     * is enabled and gpsDetect is set.
     */
    public e apiClient;

    /**
     * Seconds left before CountdownTask ends the process. Every read and write holds the lock on
     * this activity.
     */
    public int sessionSeconds = 60 * 60;

    public FrameLayout rootLayout;
    /**
     * Set while the orientation listener applies a new rotation, so that a later event cannot
     * begin a second rotation on top of it.
     */
    public boolean rotating = false;

    /**
     * The application object cast to the shared settings holder. Values loaded into it here are
     * read by the preview, the dialogs and the listeners.
     */
    public GlobalVariable appSettings;

    /**
     * elapsedRealtime of the last accepted flash tap or capture. It is shared as a debounce by
     * cycleFlashMode (300 ms), takePicture (flashDelay + 1000 ms) and confirmExit (1000 ms).
     */
    public long lastTapTime = 0;

    /**
     * Number of fingers down as tracked by onTouchEvent. Pinch zoom runs only while it is at least
     * 2.
     */
    public int pointerCount = 0;
    /**
     * Finger distance at the last applied zoom step. It is the baseline that the next pinch
     * movement is measured against.
     */
    public float lastPinchDistance;

    /**
     * True while the current gesture can still count as a tap. A second finger or a move of more
     * than 5 px clears it, and each ACTION_UP sets it back to true.
     */
    public boolean tapPending = true;
    public boolean buttonFanOpen = false;

    /**
     * Set at the end of onPause and cleared at the end of a resume that had permissions. A capture
     * countdown that finishes while it is true skips the capture and only restores the shutter
     * button.
     */
    public boolean paused;
    /**
     * Rotation proposed by the latest usable orientation reading, waiting to be confirmed before
     * the preview is rebuilt.
     */
    public int pendingRotation = -1;
    /**
     * Counts matching orientation readings since pendingRotation last changed.
     */
    public int rotationStableCount = 0;
    /**
     * With 3, a new rotation takes effect on the fifth reading in a row. The first reading sets
     * pendingRotation, the next three raise the count from 0 to 3, and the fifth applies the
     * rotation.
     */
    private static final int ROTATION_STABLE_THRESHOLD = 3;
    // 記錄最新加速度感測器事件的時間，以及實際處理事件的時間
    public long lastSensorEventTime = 0;
    /**
     * Time of the last accelerometer event that was actually processed. onSensorChanged compares
     * it with appSettings.sensorDelay.
     */
    public long lastSensorSampleTime = 0;

    /**
     * 類別：CountdownTask
     * 描述：每 5 秒遞減剩餘秒數，時間用完即結束程式。
     */
    public class CountdownTask extends TimerTask {
        @Override
        public void run() {
            // While sessionSeconds is 0 or more, each 5-second tick takes 5 off. The tick after it
            // goes negative ends the process. With 600 seconds left, 121 ticks reach −5 and the
            // next one exits, about 610 s later. The tick and the resets in onResume and onPause
            // take turns on the activity, so a reset is never overwritten by a stale count.
            synchronized (MainActivity.this) {
                if (sessionSeconds >= 0) {
                    sessionSeconds -= 5;
                } else {
                    System.exit(0);
                }
            }
        }
    }

    /**
     * 方法：cycleFlashMode
     * 描述：切換到下一個閃光模式。
     */
    public static void cycleFlashMode(MainActivity activity) {
        // Ignores a tap within 300 ms of the last accepted one, or while a capture is running
        // because the shutter is not clickable. The timestamp is updated even when flashModes is
        // null and nothing changes.
        if (SystemClock.elapsedRealtime() - activity.lastTapTime >= 300L && activity.shutterButton.isClickable()) {
            activity.lastTapTime = SystemClock.elapsedRealtime();
            GlobalVariable settings = activity.appSettings;
            String[] modes = settings.flashModes;
            if (modes != null) {
                int[] indexes = settings.flashModeIndex;
                int cameraId = settings.cameraId;
                // The per-camera index wraps to the start. With modes {off, auto, on}, index 2
                // goes back to 0 and any lower index moves up by one.
                if (indexes[cameraId] >= modes.length - 1) {
                    indexes[cameraId] = 0;
                } else {
                    indexes[cameraId]++;
                }
                // updateFlashIcon reads the new index, sets the icon and flashDelay, and then
                // refreshes the preview.
                activity.updateFlashIcon();
            }
        }
    }

    /**
     * onCreate
     * 在Activity創建時調用，負責初始化變數和設置。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Work done here runs once per activity instance. The permission outcome decides whether
        // preferences, location and the session timer start now or only after
        // onRequestPermissionsResult.
        super.onCreate(savedInstanceState);

        // 無標題與全螢幕
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request and the fullscreen flag are both set before onResume calls
        // setContentView. requestWindowFeature has to come before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 全域設定初始化
        appSettings = (GlobalVariable) getApplicationContext();

        // 初始化廣告
        b.c.b.a.a.u.c initCallback = new b.c.b.a.a.u.c() {};
        // The body under this lock does its setup only while adsManager.a_5 is null, so a later
        // onCreate in the same process skips it. A RemoteException from any step is caught at the
        // end and logged, so onCreate continues either way.
        ve2 adsManager = ve2.b();
        synchronized (ve2.f) {
            if (adsManager.a_5 == null) {
                try {
                    if (m9.b == null) {
                        m9.b = new m9();
                    }
                    m9.b.b(this, null);
                    dc2 clientFactory = nc2.j.b_4;
                    adsManager.a_5 = (qd2) new jc2(clientFactory, this).b(this, false);
                    adsManager.a_5.h4(new df2(adsManager, initCallback, null));
                    adsManager.a_5.D4(new r9());
                    adsManager.a_5.P0();
                    qd2 settingManager = adsManager.a_5;
                    ye2 initRunnable = new ye2(adsManager, this);
                    settingManager.a7(null, new b.c.b.a.e.b_2<>(initRunnable));
                    // The request configuration is sent only when its a or b field differs from
                    // -1. A RemoteException here is logged separately and does not abort the rest
                    // of the setup.
                    if (adsManager.c.a != -1 || adsManager.c.b != -1) {
                        m requestConfiguration = adsManager.c;
                        try {
                            adsManager.a_5.R3(new rf2(requestConfiguration));
                        } catch (RemoteException ex) {
                            o.q3("Unable to set request configuration parcel.", ex);
                        }
                    }
                    qg2.a(this);
                    dg2<Boolean> initFlag = qg2.p2;
                    // Runs when the flag read through nc2.j.f is false and adsManager.a() does not
                    // end in "0". In that case it logs the message, stores a new bf2 on
                    // adsManager.d and posts an xe2 with the init callback to ql.b_4.
                    if (!nc2.j.f.a(initFlag).booleanValue() && !adsManager.a().endsWith("0")) {
                        o.P3("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                        adsManager.d = new bf2(adsManager);
                        ql.b_4.post(new xe2(adsManager, initCallback));
                    }
                } catch (RemoteException ex) {
                    o.x3("MobileAdsSettingManager initialization failed", ex);
                }
            }
        }

        // Created on every onCreate, independent of the lock-guarded setup above.
        interstitialAd = new b.c.b.a.a.j(this);
        interstitialAd.d("ca-app-pub-0000000000000000/0000000000");
        // Each call to this listener's a method passes a fresh request to interstitialAd.b, so
        // another request starts each time that callback fires.
        interstitialAd.c(new b.c.b.a.a.b_2() {
            @Override
            public void a() {
                interstitialAd.b(new b.c.b.a.a.d.a_2().a());
            }
        });

        // 方向與感測器初始化
        WindowManager mWinMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Works out the natural orientation by comparing the display rotation with the reported
        // orientation.
        Configuration configuration = getResources().getConfiguration();
        int displayRotation = mWinMgr.getDefaultDisplay().getRotation();
        int orientation = configuration.orientation;
        // At rotation 0 or 180 the reported orientation matches the natural one, and at 90 or 270
        // it is the opposite. For example, a device at ROTATION_90 that reports portrait is
        // naturally landscape, and one at ROTATION_0 that reports portrait is naturally portrait.
        if (((displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180) && orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) && orientation == Configuration.ORIENTATION_PORTRAIT)) {
            naturalOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            naturalOrientation = Configuration.ORIENTATION_PORTRAIT;
        }

        // The sensors are looked up once here but registered only in onResume.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Runs at SENSOR_DELAY_NORMAL while enabled. It turns raw device angles into a confirmed
        // rotation and then locks the window to it.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {

                // Skips readings until the views exist and while a capture or the settings menu is
                // active. The shutter check blocks rotation during a countdown, and
                // ORIENTATION_UNKNOWN is reported when the device lies flat.
                if (cameraPreview == null || settingsMenu == null || appSettings == null
                        || cameraPreview.busy || SettingsMenu.showing || !shutterButton.isClickable()
                        || orientation == ORIENTATION_UNKNOWN) {
                    return;
                }

                // 將感測到的角度換算為目標旋轉角度（0、90、270 度）
                int rotation;
                // Only three bands are accepted: above 340 or below 20 gives 0, 70..110 gives 270,
                // and 250..290 gives 90. A reading of 45 or 180 returns without change, so the
                // gaps act as hysteresis, and 180 is never produced here.
                if (orientation > 340 || orientation < 20) {
                    rotation = 0;
                } else if (orientation > 70 && orientation < 110) {
                    rotation = 270;
                } else if (orientation > 250 && orientation < 290) {
                    rotation = 90;
                } else {
                    return;
                }

                // Nothing to do when the reading matches the rotation already applied.
                // pendingRotation and the count are left as they are.
                if (currentRotation == rotation) {
                    return;
                }

                // 先確認同一個方向連續出現一段時間，再真正重建 CameraPreview。
                if (pendingRotation != rotation) {
                    // A different candidate restarts confirmation, so brief swings between bands
                    // never reach the threshold.
                    pendingRotation = rotation;
                    rotationStableCount = 0;
                    return;
                }

                // Each matching reading raises the count until it reaches the threshold. Only the
                // reading after that falls through to the rotation logic.
                if (rotationStableCount < ROTATION_STABLE_THRESHOLD) {
                    rotationStableCount++;
                    return;
                }
                // The rotating flag blocks re-entry while a rotation is being applied.
                if (!rotating && pendingRotation != currentRotation) {

                    if (appSettings.orientationMode == 0) {
                        // Direct flips between opposite rotations are ignored. Going from 270
                        // straight to 90, for example, leaves currentRotation at 270, while 0 to
                        // 90 is applied.
                        if (!((pendingRotation == 90 && currentRotation == 270)
                                || (pendingRotation == 270 && currentRotation == 90)
                                || (pendingRotation == 0 && currentRotation == 180)
                                || (pendingRotation == 180 && currentRotation == 0)
                        )) {
                            // rotating is set before any camera work and cleared only inside the
                            // camera branch below.
                            rotating = true;

                            // currentRotation is updated before the camera work, so
                            // onSensorChanged remaps axes for the new rotation from its next
                            // event.
                            currentRotation = pendingRotation;

                            if (camera != null && appSettings.orientationMode == 0 && pendingRotation != -1) {
                                // 設定相機預覽的角度
                                cameraPreview.displayRotation = pendingRotation;
                                // The preview is stopped before reconfigure and restarted
                                // afterwards. This is skipped when the preview's camera is null.
                                if (cameraPreview.camera != null) {
                                    cameraPreview.camera.stopPreview();
                                    cameraPreview.reconfigure();
                                    cameraPreview.camera.startPreview();
                                }

                                // 將視窗方向鎖定為當前旋轉方向
                                if (naturalOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    // 自然方向為橫向
                                    if (currentRotation == 0) {
                                        // Natural-landscape table: rotation 0 gives LANDSCAPE, 90
                                        // gives REVERSE_PORTRAIT, and 270 gives PORTRAIT. Across
                                        // both tables, previewView.landscape is set to true
                                        // exactly when a portrait orientation is requested.
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                        previewView.landscape = false;
                                    } else if (currentRotation == 90) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                                        previewView.landscape = true;
                                    } else if (currentRotation == 270) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        previewView.landscape = true;
                                    }
                                } else {
                                    // 自然方向為縱向
                                    if (currentRotation == 0) {
                                        // Natural-portrait table: rotation 0 gives PORTRAIT, 90
                                        // gives LANDSCAPE, and 270 gives REVERSE_LANDSCAPE.
                                        // onTouchEvent maps tap positions from these same four
                                        // requested values.
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        previewView.landscape = true;
                                    } else if (currentRotation == 90) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                        previewView.landscape = false;
                                    } else if (currentRotation == 270) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                        previewView.landscape = false;
                                    }
                                }
                                // Cleared once the window orientation is locked, so the next
                                // confirmed rotation can be applied.
                                rotating = false;
                            }

                        }
                    }
                }
            }
        };

        // 避免相機程式執行時黑屏，10 分鐘後取消
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Lasts 600 000 ms with ticks every 10 s. The ticks do nothing, and the timer is only a
        // local here, so nothing else cancels it. It counts from onCreate whatever happens to the
        // activity afterwards.
        CountDownTimer timer = new CountDownTimer(600_000, 10_000) {

            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // Once the flag is cleared, the normal screen timeout applies again.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        };
        // Started in every onCreate, before the permission outcome is known.
        timer.start();

        // 權限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // permissionList collects every missing permission, and msgList collects explanations
            // only for those that need a rationale.
            List<String> permissionList = new ArrayList<String>();
            List<String> msgList = new ArrayList<String>();
            // Storage permission is requested only below Android Q.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // addMissingPermission adds the permission whenever it is missing, but it returns
                // true, and so adds a message, only when the system says a rationale should be
                // shown.
                if (addMissingPermission(permissionList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    msgList.add(getString(R.string.Msg_Permission_Storage));
                }
            }
            if (addMissingPermission(permissionList, Manifest.permission.CAMERA)) {
                msgList.add(getString(R.string.Msg_Permission_Camera));
            }
            if (addMissingPermission(permissionList, Manifest.permission.ACCESS_FINE_LOCATION)) {
                msgList.add(getString(R.string.Msg_Permission_GPS));
            }
            if (addMissingPermission(permissionList, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                msgList.add(getString(R.string.Msg_Permission_AGPS));
            }
            // Three outcomes. If something is missing and has a rationale, an explanation dialog
            // is shown and its button listener receives the list. If something is missing without
            // a rationale, the request is sent at once. If nothing is missing, startup continues
            // directly.
            if (permissionList.size() > 0) {
                if (msgList.size() > 0) {
                    // Messages are joined with ", " after the declaration text. Two explanations A
                    // and B give the declaration text followed by "A, B".
                    String msg = getString(R.string.Msg_Permission_Declare) + msgList.get(0);
                    for (int i = 1; i < msgList.size(); i++) {
                        msg += ", " + msgList.get(i);
                    }
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setMessage(msg).setPositiveButton(R.string.Submit_Close, new PermissionResultListener(this, permissionList)).setCancelable(false).create().show();
                } else {
                    String[] permissions = new String[permissionList.size()];
                    permissionList.toArray(permissions);
                    // Request code 124 must match the case handled in onRequestPermissionsResult.
                    this.requestPermissions(permissions, 124);
                }
            } else {
                // Same startup order as the other granted paths. loadPreferences must run before
                // startLocationUpdates because the latter reads gpsDetect and useLastKnownLocation
                // from appSettings.
                permissionsGranted = true;
                loadPreferences();
                startLocationUpdates();
                sessionTimer = new Timer();
                sessionTimer.schedule(new CountdownTask(), 5000L, 5000L);
            }
        } else {
            // Below Android M permissions are granted at install, so startup runs directly.
            permissionsGranted = true;
            loadPreferences();
            startLocationUpdates();
            sessionTimer = new Timer();
            sessionTimer.schedule(new CountdownTask(), 5000L, 5000L);
        }
    }

    /**
     * 方法：addMissingPermission
     * 描述：權限未被允許時加入 permissionList，並返回是否需要顯示說明。
     */
    public final boolean addMissingPermission(List<String> permissionList, String permission) {

        // Returns false when the permission is already granted, and then leaves the list
        // unchanged.
        if (checkSelfPermission(permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            permissionList.add(permission);
            // shouldShowRequestPermissionRationale is false on a first request, so a permission
            // that has never been asked for is listed with no message and goes to the direct
            // request.
            return shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    /**
     * 方法：onRequestPermissionsResult
     * 描述：處理權限请求结果。
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], final int[] grantResults) {
        // Only request code 124 is handled here. Its result decides whether the app starts or
        // shows the denial dialog.
        switch (requestCode) {
            case 124: {
                Map<String, Integer> permissionResults = new HashMap<String, Integer>();

                // 未回覆的權限預設為 PERMISSION_GRANTED
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Every permission the app needs starts out as granted. A permission left out
                    // of the request because it was already granted then counts as granted.
                    permissionResults.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                }
                permissionResults.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                permissionResults.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                permissionResults.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // The real results overwrite those defaults for each permission that was actually
                // requested.
                for (int index = 0; index < permissions.length; index++) {
                    permissionResults.put(permissions[index], grantResults[index]);
                }

                // && binds tighter than ||, so the storage result is checked only below Q. Any
                // single denial leads to the dialog.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) && (permissionResults.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        || (permissionResults.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        || (permissionResults.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        || (permissionResults.get(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                ) {
                    // 有使用者不允許
                    permissionsGranted = false;
                    // permissionsGranted stays false, so onResume builds nothing. The dialog
                    // cannot be cancelled and leaves only its button, which is handled by
                    // DeniedPermissionListener.
                    PermissionMessages messages = new PermissionMessages(getApplicationContext());
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setCancelable(false);
                    alert.setTitle(messages.context.getString(R.string.Msg_Permission_Denied_Title));
                    alert.setMessage(messages.context.getString(R.string.Msg_Permission_Denied_Description));
                    alert.setPositiveButton(messages.context.getString(R.string.Submit_Close), new DeniedPermissionListener(messages));
                    alert.create().show();
                } else {
                    // 全部都允許
                    permissionsGranted = true;
                    // Starts the app in the same order as onCreate's granted paths.
                    loadPreferences();
                    startLocationUpdates();
                    sessionTimer = new Timer();
                    sessionTimer.schedule(new CountdownTask(), 5000L, 5000L);
                }
                return;
            }
            default:
                // Other request codes go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 方法：onResume
     * 描述：啟動感測器、重新連接相機硬體、建立畫面元件
     */
    @Override
    public void onResume() {
        // Resets the rotation and session budget, then, if permissions are granted, registers the
        // sensors, opens the camera and rebuilds the whole view tree.
        super.onResume();

        // 檢查方向
        currentRotation = getTargetRotation();

        // Held under the same lock as CountdownTask, so a tick cannot overwrite the reset.
        // Resuming grants a fresh hour, or a day when debugBug1 is set.
        synchronized (this) {
            sessionSeconds = appSettings.debugBug1 ? 60 * 60 * 24 : 60 * 60;
        }

        // Without permissions, only the rotation and budget reset above happen.
        if (permissionsGranted == true) {

            // Cleared so that angles wait for a fresh sample from each sensor after registration.
            hasAccelerometer = false;
            hasMagnetometer = false;

            // 登記感測器
            sensorManager.registerListener(this, accelerometer, appSettings.sensorDelay * 1000);
            sensorManager.registerListener(this, magnetometer, appSettings.sensorDelay * 1000);

            Calendar c = Calendar.getInstance();
            if (c.get(Calendar.YEAR) > 2020) {
                new AdLoader(getApplicationContext()).load(this);
            }

            // 登記方向事件偵測器
            if (orientationListener.canDetectOrientation()) {
                if (appSettings.orientationMode == 0) {
                    orientationListener.enable();
                } else {
                    orientationListener.disable();
                }
            }

            // 打開相機
            try {
                // Camera.open throws when the camera is missing or in use. That failure gives a
                // toast and a null camera, and the block below then finishes the activity with a
                // second toast.
                camera = Camera.open(appSettings.cameraId);
            } catch (Exception e) {
                Toast.makeText(this, this.getResources().getString(R.string.ErrorMsg_OpenCamera), Toast.LENGTH_LONG).show();
                camera = null;
            }

            // Every view below is new on each resume, because onPause discards the preview and
            // setContentView replaces the previous tree.
            if (camera != null) {


                // -1 for width and height is MATCH_PARENT in both directions.
                rootLayout = new FrameLayout(this);
                rootLayout.setLayoutParams(new WindowManager.LayoutParams(-1, -1));


                // 創建並設置攝像頭預覽
                cameraPreview = new CameraPreview(this, camera, this);
                rootLayout.addView(cameraPreview);

                // 創建疊加在預覽上的資訊視圖
                previewView = new CompassView(this);
                previewView.setZOrderOnTop(true);
                previewView.running = true;
                rootLayout.addView(previewView);
                // The last known fix fills the overlay only until a live GPS fix arrives. Even
                // with the setting on, lastLocation may be null and then nothing is shown.
                if (previewView.usingGps == false && appSettings.useLastKnownLocation) {
                    if (lastLocation != null) {
                        previewView.setLocation(lastLocation, true);
                        previewView.showingLastKnownLocation = true;
                    }
                }

                // Create preview thumbnail button
                thumbnailButton = new ImageButton(this);
                // The thumbnail is read from the app's private files directory. The button exists
                // even when no bitmap is loaded.
                String currentFilePath = getFilesDir() + File.separator + "thumbnail.png"; // 圖片路徑
                File f = new File(currentFilePath);
                if (f.exists() && appSettings.previewThumbnail) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                    thumbnailButton.setImageBitmap(myBitmap);
                }
                // Sizes are dp multiplied by displayScale: at density 3.0, the 50 dp thumbnail is
                // 150 px square.
                FrameLayout.LayoutParams thumbnailParams = new FrameLayout.LayoutParams((int) (50 * appSettings.displayScale), (int) (50 * appSettings.displayScale));
                thumbnailParams.gravity = Gravity.TOP | Gravity.RIGHT;
                // The left, top and right margins are raw pixels, while the bottom margin is
                // scaled.
                thumbnailParams.setMargins(10, 10, 10, (int) (10 * appSettings.displayScale));
                rootLayout.addView(thumbnailButton, thumbnailParams);
                if (appSettings.previewGallery == false) {
                    thumbnailButton.setVisibility(View.INVISIBLE);
                }

                // 設置縮放等級提示文字顯示位置
                zoomLabel = new TextView(this);
                zoomLabel.setTextColor(Color.WHITE);
                zoomLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                zoomLabel.setGravity(Gravity.RIGHT);
                FrameLayout.LayoutParams zoomLabelParams = new FrameLayout.LayoutParams((int) (70 * appSettings.displayScale), (int) (100 * appSettings.displayScale));
                zoomLabelParams.gravity = Gravity.TOP | Gravity.RIGHT;
                zoomLabelParams.setMargins(0, (int) (60 * appSettings.displayScale), (int) (10 * appSettings.displayScale), 0);
                rootLayout.addView(zoomLabel, zoomLabelParams);

                // 設置點選對焦目標圖示
                focusTarget = new ImageView(this);
                // 50 dp square, centered until a tap moves it. onTouchEvent offsets it by 24 dp,
                // which is about half its size, so it centers on the touch point.
                focusTarget.setImageResource(R.mipmap.target);
                FrameLayout.LayoutParams focusTargetParams = new FrameLayout.LayoutParams((int) (50 * appSettings.displayScale), (int) (50 * appSettings.displayScale));
                focusTargetParams.gravity = Gravity.CENTER;
                focusTarget.setVisibility(View.INVISIBLE);
                rootLayout.addView(focusTarget, focusTargetParams);

                // 設置延時攝影倒數秒數
                countdownLabel = new TextView(this);
                countdownLabel.setTextColor(0x80FFFFFF);
                countdownLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 120);
                countdownLabel.setGravity(Gravity.CENTER);
                FrameLayout.LayoutParams countdownParams = new FrameLayout.LayoutParams((int) (250 * appSettings.displayScale), (int) (250 * appSettings.displayScale));
                countdownParams.gravity = Gravity.CENTER;
                countdownParams.setMargins(0, 0, 0, (int) (70 * appSettings.displayScale));
                rootLayout.addView(countdownLabel, countdownParams);

                // 設置浮動按紐
                Drawable baseDrawable, flashDrawable, exitDrawable, settingsDrawable, switchCameraDrawable, shutterDrawable;
                // From Lollipop the theme-aware getDrawable overload is used with a null theme.
                // Older versions use the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    baseDrawable = getResources().getDrawable(R.mipmap.base1, null);
                    exitDrawable = getResources().getDrawable(R.mipmap.exit, null);
                    settingsDrawable = getResources().getDrawable(R.mipmap.setting, null);
                    switchCameraDrawable = getResources().getDrawable(R.mipmap.switch_camera, null);
                    flashDrawable = getResources().getDrawable(R.mipmap.flash_off, null);
                    shutterDrawable = getResources().getDrawable(R.mipmap.takepic, null);

                } else {
                    baseDrawable = getResources().getDrawable(R.mipmap.base1);
                    exitDrawable = getResources().getDrawable(R.mipmap.exit);
                    settingsDrawable = getResources().getDrawable(R.mipmap.setting);
                    switchCameraDrawable = getResources().getDrawable(R.mipmap.switch_camera);
                    flashDrawable = getResources().getDrawable(R.mipmap.flash_off);
                    shutterDrawable = getResources().getDrawable(R.mipmap.takepic);
                }

                // All five small buttons share the bottom-right gravity and are spread apart by
                // their margins: exit at 80 up, settings at 80 left and 80 up, switch at 160 up,
                // and flash at 80 left and 160 up.
                FloatingButton.SimpleBuilder baseBuilder = new FloatingButton.SimpleBuilder(this);
                baseBuilder.drawable = baseDrawable;
                baseBuilder.color = 0xFFFB9408;
                baseBuilder.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                baseBuilder.margins(0, 0, 0, 0);
                baseButton = baseBuilder.build(this.rootLayout);
                // The new buttons start collapsed, so the open flag is reset to match.
                buttonFanOpen = false;

                // Exit, settings, switch and flash start invisible and are not shown anywhere in
                // this file.
                FloatingButton.SimpleBuilder exitBuilder = new FloatingButton.SimpleBuilder(this);
                exitBuilder.drawable = exitDrawable;
                exitBuilder.color = 0xFFFFFFFF;
                exitBuilder.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                exitBuilder.margins(0, 0, 0, 80);
                exitButton = exitBuilder.build(this.rootLayout);
                exitButton.setVisibility(View.INVISIBLE);

                FloatingButton.SimpleBuilder settingsBuilder = new FloatingButton.SimpleBuilder(this);
                settingsBuilder.drawable = settingsDrawable;
                settingsBuilder.color = 0xFFFFFFFF;
                settingsBuilder.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                settingsBuilder.margins(0, 0, 80, 80);
                settingsButton = settingsBuilder.build(this.rootLayout);
                settingsButton.setVisibility(View.INVISIBLE);

                FloatingButton.SimpleBuilder switchCameraBuilder = new FloatingButton.SimpleBuilder(this);
                switchCameraBuilder.drawable = switchCameraDrawable;
                switchCameraBuilder.color = 0xFFFFFFFF;
                switchCameraBuilder.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                switchCameraBuilder.margins(0, 0, 0, 160);
                switchCameraButton = switchCameraBuilder.build(this.rootLayout);
                switchCameraButton.setVisibility(View.INVISIBLE);

                FloatingButton.SimpleBuilder flashBuilder = new FloatingButton.SimpleBuilder(this);
                flashBuilder.drawable = flashDrawable;
                flashBuilder.color = 0xFFFFFFFF;
                flashBuilder.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                flashBuilder.margins(0, 0, 80, 160);
                flashButton = flashBuilder.build(this.rootLayout);
                flashButton.setVisibility(View.INVISIBLE);

                // The shutter is built by hand with the layout builder. Its margins are converted
                // to pixels through toPixels with the builder's density, giving 120 up from the
                // bottom.
                FloatingButton.LayoutBuilder shutterBuilder = new FloatingButton.LayoutBuilder(this);
                shutterBuilder.drawable = shutterDrawable;
                shutterBuilder.color = 0xFFFFFFFF;
                shutterBuilder.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                shutterBuilder.layoutParams.setMargins(shutterBuilder.toPixels(0, shutterBuilder.density),
                        shutterBuilder.toPixels(0, shutterBuilder.density),
                        shutterBuilder.toPixels(0, shutterBuilder.density),
                        shutterBuilder.toPixels(120, shutterBuilder.density));
                FloatingButton shutter = new FloatingButton(shutterBuilder.context);
                shutter.setFloatingActionButtonColor(shutterBuilder.color);
                shutter.setFloatingActionButtonDrawable(shutterBuilder.drawable);
                FrameLayout.LayoutParams shutterParams = shutterBuilder.layoutParams;
                shutterParams.gravity = shutterBuilder.gravity;
                rootLayout.addView(shutter, shutterParams);
                shutterButton = shutter;
                // A hidden shutter still serves as the capture flag, and keys can still call
                // takePicture.
                if (appSettings.previewShutter == false) {
                    shutter.setVisibility(View.INVISIBLE);
                }

                // The tree is attached only once every child has been added.
                setContentView(rootLayout);

                // 建立各種按鈕對話方塊
                ModeDialogB newMenuViewB = null;
                // Builds only the mode dialog that matches previewMode and nulls the other pair.
                // takePicture repeats this check in case previewMode changes later.
                if (appSettings.previewMode != 0 && appSettings.previewMode != 2) {
                    modeDialogA = null;
                    menuViewA = null;
                    modeDialogB = new Dialog(this);
                    newMenuViewB = new ModeDialogB(modeDialogB, getApplicationContext(), previewView, cameraPreview, this, interstitialAd);
                } else {
                    modeDialogA = new Dialog(this);
                    menuViewA = new ModeDialogA(modeDialogA, getApplicationContext(), previewView, cameraPreview, this, interstitialAd);
                    modeDialogB = null;
                }
                // Assigned after the branch, so menuViewB is null whenever the A pair was built.
                menuViewB = newMenuViewB;

                // The settings menu receives both pairs, one of them null, together with the
                // preview, overlay and ad objects.
                menuDialog = new Dialog(this);
                settingsMenu = new SettingsMenu(menuDialog, getApplicationContext(), previewView, cameraPreview, this, modeDialogA, modeDialogB, menuViewA, menuViewB, interstitialAd);

                // Listeners are attached last, after every button and dialog they may use exists.
                baseButton.setOnClickListener(new BaseClickListener(this));
                exitButton.setOnClickListener(new ExitClickListener(this));
                settingsButton.setOnClickListener(new SettingsClickListener(this));
                switchCameraButton.setOnClickListener(new SwitchCameraClickListener(this));
                flashButton.setOnClickListener(new FlashClickListener(this));
                shutterButton.setOnClickListener(new ShutterClickListener(this));
                thumbnailButton.setOnClickListener(new ThumbnailClickListener(this));
                menuDialog.setOnCancelListener(new MenuCancelListener(this));

            } else {
                // finish() does not return from this method, so the provider check below still
                // runs.
                Toast.makeText(this, R.string.ErrorMsg_NoCamera, Toast.LENGTH_LONG).show();
                this.finish();
            }

            // 在 GLOBAL 儲存是否有開啟任何一種 GPS 方法
            boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Recomputed on every resume, so a provider switched on or off while the app was away
            // is noticed: 0 when either provider is enabled, -1 when neither is.
            appSettings.gpsMode = (isGpsEnabled || isNetworkEnabled) ? 0 : -1;
            // paused is cleared only on this granted path.
            paused = false;
        }
    }

    /**
     * on Pause
     * 繼承自 Activity
     * 在檢視頁面隱藏時執行
     */
    @Override
    public void onPause() {
        // Shortens the session budget, stops the overlay and sensors, releases the camera and
        // saves settings.
        super.onPause();

        // Same lock as CountdownTask. The budget drops to 600 s here, or a day when debugBug1 is
        // set.
        synchronized (this) {
            sessionSeconds = appSettings.debugBug1 ? 60 * 60 * 24 : 60 * 10;
        }

        if (permissionsGranted == true) {

            // previewView is null when the camera could not be opened on the first resume.
            if (previewView != null) {
                // Stopping the overlay here matches running = true when it was created in
                // onResume.
                previewView.running = false;
            }
            // 取消感測器接收
            sensorManager.unregisterListener(this);


            // Disabled only in mode 0, because onResume enabled it only in that mode.
            if (orientationListener.canDetectOrientation()) {
                if (appSettings.orientationMode == 0) {
                    orientationListener.disable();
                }
            }
            // Releasing in onPause frees the camera for other apps. onResume opens a new one and a
            // new preview.
            if (cameraPreview != null) {
                cameraPreview.camera.release();
                cameraPreview.camera = null;
                cameraPreview = null;
            }

            // Saves only a subset of settings; the rest are stored elsewhere.
            savePreferences();
        }

        // Set even without permissions, so a capture countdown that ends after this point does not
        // shoot.
        paused = true;
    }

    /**
     * on Destroy
     * 繼承自 Activity
     * The location updates and the countdown belong to this activity; a recreated one starts its
     * own in onCreate.
     */
    @Override
    public void onDestroy() {
        // Stops what onCreate and startLocationUpdates started for this instance.
        super.onDestroy();
        // Removes the provider listener registered in startLocationUpdates.
        if (gpsListener != null) {
            locationManager.removeUpdates(gpsListener);
        }
        // Stops the session countdown, which would otherwise keep ticking after this activity is
        // gone.
        if (sessionTimer != null) {
            sessionTimer.cancel();
        }
    }


    /**
     * 方法：onSensorChanged
     * 描述：處理感測器狀態改變事件。
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        // Shared by both sensor branches. It points at the event's own array, which is copied
        // before any change.
        float[] rawValues;

        // Sensors are told apart by identity against the default sensors stored in onCreate.
        if (sensorEvent.sensor == accelerometer) {

            // Drops events that arrive sooner than sensorDelay ms after the last processed one.
            // With 100 ms, an event 50 ms later is skipped and one 100 ms later is used.
            long now = System.currentTimeMillis();
            lastSensorEventTime = now;
            // 距離上次處理的時間未達感測器間隔時略過
            if ((now - lastSensorSampleTime) < appSettings.sensorDelay) {
                return;
            }
            lastSensorSampleTime = now;

            rawValues = sensorEvent.values;
            // Copying into a field array keeps the remap from touching the event's values, which
            // the framework may reuse.
            System.arraycopy(rawValues, 0, accelerometerValues, 0, rawValues.length);

            // 依目前旋轉角度調整座標軸
            if (currentRotation == 0) {

                // x, y 軸交換，x 軸反向
                float tmp = accelerometerValues[0];
                // At rotation 0, (x, y) becomes (y, -x). A reading of (3, 7, 9.8) becomes (7, -3,
                // 9.8), and z is unchanged.
                accelerometerValues[0] = accelerometerValues[1];
                accelerometerValues[1] = -tmp;

            } else if (currentRotation == 90) {

                // 90 度時不需調整

            } else if (currentRotation == 270) {

                // x, y 同時變號
                accelerometerValues[0] = -accelerometerValues[0];
                // At rotation 270 both axes change sign, so (3, 7) becomes (-3, -7). At 90, -1 or
                // any other value the raw axes are kept.
                accelerometerValues[1] = -accelerometerValues[1];

            }

            // Marks a fresh accelerometer sample for the angle computation below.
            hasAccelerometer = true;

            // 更換 view 的新狀態
            previewView.gravity = accelerometerValues;

        } else if (sensorEvent.sensor == magnetometer) {

            rawValues = sensorEvent.values;
            // Remapped exactly like the accelerometer so both vectors share one frame.
            // Magnetometer events are not rate-limited.
            System.arraycopy(rawValues, 0, magnetometerValues, 0, rawValues.length);

            // 依目前旋轉角度調整座標軸
            if (currentRotation == 0) {

                // x, y 軸交換，x 軸反向
                float tmp = magnetometerValues[0];
                magnetometerValues[0] = magnetometerValues[1];
                magnetometerValues[1] = -tmp;

            } else if (currentRotation == 90) {

                // 90 度時不需調整

            } else if (currentRotation == 270) {

                // x, y 同時變號
                magnetometerValues[0] = -magnetometerValues[0];
                magnetometerValues[1] = -magnetometerValues[1];

            }

            // Marks a fresh magnetometer sample for the angle computation below.
            hasMagnetometer = true;

            // The overlay is told that compass data exists once the first magnetometer sample has
            // arrived.
            previewView.compassEnabled = true;
        }

        // Runs after every processed event of either sensor once both have arrived, using the
        // latest value of the other.
        if (hasAccelerometer && hasMagnetometer) {
            // Passing null skips the inclination matrix. The boolean result is not checked, so
            // rotationMatrix keeps whatever getRotationMatrix left in it.
            sensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues);
            sensorManager.getOrientation(rotationMatrix, orientationAngles);
            // 更新方位角、俯仰角與翻滾角
            CompassView compass = previewView;
            // Angles from getOrientation are radians in −π..π. Adding 360 and taking the remainder
            // moves azimuth and roll into 0..360, so −30° becomes 330°. Pitch keeps its signed
            // range. currentAngle is overwritten before each smoothAngle call and ends up holding
            // roll.
            float azimuth = compass.currentAngle = (float) (Math.toDegrees(orientationAngles[0]) + 360.0) % 360.0F;
            compass.rawOrientation[0] = compass.smoothAngle(azimuth, 0);
            float pitch = compass.currentAngle = (float) Math.toDegrees(orientationAngles[1]);
            compass.rawOrientation[1] = compass.smoothAngle(pitch, 1);
            float roll = compass.currentAngle = (float) (Math.toDegrees(orientationAngles[2]) + 360.0) % 360.0F;
            compass.rawOrientation[2] = compass.smoothAngle(roll, 2);
        }
    }

    /**
     * 方法：onAccuracyChanged
     * 描述：處理方向變化的準確性改變事件。
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * 方法：onTouchEvent
     * 描述：處理觸摸事件，例如點選對焦和縮放。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK removes the pointer-index bits, so POINTER_DOWN and POINTER_UP match for any
        // finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {
                // A new gesture always restarts the count at one finger.
                pointerCount = 1;
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger turns the gesture into a pinch, so ACTION_UP will not focus.
                pointerCount++;
                tapPending = false;
                // Starting distance between the first two pointers, which becomes the pinch
                // baseline.
                lastPinchDistance = pointerDistance(event);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                pointerCount--;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Pinch zoom needs at least two fingers and the preview's pinchEnabled flag. A
                // single finger moving only cancels the pending tap.
                if (pointerCount >= 2 && cameraPreview.pinchEnabled) {

                    float distance = pointerDistance(event);
                    // Movement within ±5 px of the baseline returns early without updating it, so
                    // small movements add up until they pass 5 px.
                    if (distance >= lastPinchDistance + 5f) { // 拉開
                        if (cameraPreview.zoomLevel < cameraPreview.maxZoom) {
                            // Step is the distance change divided by 5 and truncated. From 200 to
                            // 223 px the step is 4, and from 200 to 190 px it is -2. adjustZoom
                            // clamps the result to the zoom range.
                            adjustZoom((int) ((distance - lastPinchDistance) / 5f), false);
                        }
                    } else if (distance <= lastPinchDistance - 5f) { // 縮小
                        if (cameraPreview.zoomLevel > cameraPreview.minZoom) {
                            adjustZoom((int) ((distance - lastPinchDistance) / 5f), false);
                        }
                    } else {
                        return true;
                    }
                    // The baseline moves only after a step has been applied.
                    lastPinchDistance = distance;

                } else if (tapPending) {

                    float x = event.getX(), y = event.getY();
                    // Uses the sum of the x and y offsets. Moving 3 px on each axis gives 6, which
                    // is over 5 and cancels the tap.
                    if (Math.abs(x - touchDownX) + Math.abs(y - touchDownY) > 5) {
                        touchDownX = x;
                        touchDownY = y;
                        tapPending = false;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {

                if (tapPending == true) {

                    Camera previewCamera = this.cameraPreview.camera;
                    // Tap-to-focus needs a camera that lists FOCUS_MODE_AUTO. Without it the tap
                    // does nothing.
                    boolean supported = previewCamera != null && previewCamera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO);
                    if (!supported) {
                        return true;
                    }

                    // Each beep gets its own MediaPlayer, which is released when playback
                    // completes.
                    if (appSettings.pictureSound) {
                        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.beep);
                        mp.setOnCompletionListener(MediaPlayer::release);
                        mp.start();
                    }
                    // 24 dp is about half the 50 dp marker, so the marker is centered on the touch
                    // point.
                    focusTarget.setX(touchDownX - (24 * appSettings.displayScale));
                    focusTarget.setY(touchDownY - (24 * appSettings.displayScale));
                    focusTarget.setVisibility(View.VISIBLE);
                    // Posted to the main thread's handler and hides the marker after 2 s.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            focusTarget.setVisibility(View.INVISIBLE);
                        }
                    }, 2 * 1000);

                    // Uses the orientation that the orientation listener requested. Ratios are
                    // recomputed only for the four values handled below, and any other value
                    // leaves them as they were.
                    int cameraOrientation = getRequestedOrientation();
                    int w = this.cameraPreview.getWidth();
                    int h = this.cameraPreview.getHeight();


                    // Reads whether the current camera is front-facing, because the front camera's
                    // image is mirrored relative to the screen.
                    Camera.CameraInfo info =
                            new Camera.CameraInfo();
                    Camera.getCameraInfo(appSettings.cameraId, info);

                    // 將點選位置換算為相機座標的比例
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

                        if (cameraOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            // Front camera in portrait: w = 1080, h = 1920 and a tap at (270, 480)
                            // give ratioX = 0.75 and ratioY = 0.75. The back camera, handled
                            // below, gives ratioX = 0.25 and ratioY = 0.75.
                            focusRatioX = (h - touchDownY) / h;
                            focusRatioY = (w - touchDownX) / w;
                        } else if (cameraOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            focusRatioX = (w - touchDownX) / w;
                            focusRatioY = touchDownY / h;
                        } else if (cameraOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                            focusRatioX = touchDownY / h;
                            focusRatioY = touchDownX / w;
                        } else if (cameraOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                            focusRatioX = touchDownX / w;
                            focusRatioY = (h - touchDownY) / h;
                        }
                    } else {

                        if (cameraOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            // Back camera in portrait: swaps the axes and flips x. ratioX comes
                            // from the vertical touch position and ratioY from the horizontal one
                            // measured from the right edge.
                            focusRatioX = touchDownY / h;
                            focusRatioY = (w - touchDownX) / w;
                        } else if (cameraOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            focusRatioX = touchDownX / w;
                            focusRatioY = touchDownY / h;
                        } else if (cameraOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                            focusRatioX = (h - touchDownY) / h;
                            focusRatioY = touchDownX / w;
                        } else if (cameraOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                            focusRatioX = (w - touchDownX) / w;
                            focusRatioY = (h - touchDownY) / h;
                        }
                    }

                    // 設定對焦與測光區域並自動對焦
                    CameraPreview preview = this.cameraPreview;
                    // The ratios are copied into locals before being handed to focusArea.
                    float ratioX = focusRatioX;
                    float ratioY = focusRatioY;
                    Camera focusCamera = preview.camera;
                    if (focusCamera != null) {
                        // Stops any focus run in progress before the areas are changed.
                        focusCamera.cancelAutoFocus();
                        // Both rectangles share the same center. The metering rectangle uses
                        // factor 1.5 instead of 1.0.
                        Rect focusRect = preview.focusArea(ratioX, ratioY, 1.0F);
                        Rect meteringRect = preview.focusArea(ratioX, ratioY, 1.5F);
                        Camera.Parameters parameters = preview.camera.getParameters();
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        // Areas are set only when the camera reports support. 1000 is the largest
                        // weight Camera.Area accepts.
                        if (parameters.getMaxNumFocusAreas() > 0) {
                            ArrayList<Camera.Area> focusAreas = new ArrayList<>();
                            focusAreas.add(new Camera.Area(focusRect, 1000));
                            parameters.setFocusAreas(focusAreas);
                        }
                        if (parameters.getMaxNumMeteringAreas() > 0) {
                            ArrayList<Camera.Area> meteringAreas = new ArrayList<>();
                            meteringAreas.add(new Camera.Area(meteringRect, 1000));
                            parameters.setMeteringAreas(meteringAreas);
                        }
                        preview.camera.setParameters(parameters);
                        // The preview is the autofocus callback, so the result of this focus run
                        // is handled there.
                        preview.camera.autoFocus(preview);
                    }

                } else {
                    // Ends a pinch: the zoom label is hidden 2 s after the fingers are lifted.
                    if (zoomLabel.getVisibility() == View.VISIBLE) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                zoomLabel.setVisibility(View.GONE);
                            }
                        }, 2 * 1000);
                    }
                }

                // Resets the gesture state for the next ACTION_DOWN.
                pointerCount = 0;
                tapPending = true;
                break;
            }
        }
        return true;
    }

    /**
     * 方法：pointerDistance
     * 描述：計算兩個觸控點之間的距離。
     */
    public final float pointerDistance(MotionEvent event) {
        // Needs at least two pointers, which callers ensure through pointerCount. Pointers 0 and 1
        // are 3 px apart in x and 4 px apart in y, so the distance is 5.
        float x = event.getX(0) - event.getX(1), y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(y * y + x * x);
    }

    /**
     * 方法：adjustZoom
     * 描述：調整相機的縮放。
     */
    public void adjustZoom(int step, boolean scheduleHide) {

        // Shows the label, then the zoom level is changed and the label text is updated.
        if (zoomLabel.getVisibility() != View.VISIBLE) {
            zoomLabel.setVisibility(View.VISIBLE);
        }

        // Clamps the new level to the preview's range. With max 30, level 28 plus 4 is 32 and is
        // stored as 30.
        cameraPreview.zoomLevel += step;
        if (cameraPreview.zoomLevel > cameraPreview.maxZoom) {
            cameraPreview.zoomLevel = cameraPreview.maxZoom;
        } else if (cameraPreview.zoomLevel < cameraPreview.minZoom) {
            cameraPreview.zoomLevel = cameraPreview.minZoom;
        }

        // The text turns red at 67% of max zoom and above. With max 30 the threshold is 20.1, so
        // level 21 is red and level 20 is white.
        zoomLabel.setTextColor((cameraPreview.zoomLevel < 0.67 * cameraPreview.maxZoom) ? Color.WHITE : Color.RED);
        // applyZoom returns the zoom ratio. A negative ratio leaves the previous text in place.
        float ratio = cameraPreview.applyZoom(cameraPreview.zoomLevel);
        if (ratio >= 0f) {
            // Rounds to one decimal: 2.345 becomes 23.45, then 23, then 2.3, giving "⊕2.3x". The
            // empty string makes the char join as text instead of adding numerically.
            zoomLabel.setText('\u2295' + "" + (Math.round(ratio * 10f) / 10f) + "x");
        }

        // Key zoom passes true and hides the label after 2 s. Pinch passes false and hides it on
        // ACTION_UP.
        if (scheduleHide && zoomLabel.getVisibility() == View.VISIBLE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    zoomLabel.setVisibility(View.GONE);
                }
            }, 2 * 1000);
        }
    }

    /**
     * 方法：refreshFlashButton
     * 描述：依可用的閃光模式更新閃光按鈕的圖示與顯示狀態。
     */
    public final void refreshFlashButton() {
        // The flash button is shown only when the camera offers more than one flash mode.
        String[] modes = appSettings.flashModes;
        int visibility = View.INVISIBLE;
        // With no list, or a list of a single mode, the button shows the unknown icon and stays
        // invisible.
        if (modes == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.unknown, null));
            } else {
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.unknown));
            }
        } else if (modes.length > 1) {
            updateFlashIcon();
            visibility = View.VISIBLE;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.unknown, null));
            } else {
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.unknown));
            }
        }
        // Visibility is applied once at the end, after the icon for the chosen case has been set.
        flashButton.setVisibility(visibility);
    }

    /**
     * 方法：onKeyDown
     * 描述：按下音量鍵等按鍵、對應動作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While the settings menu is showing, returning false leaves keys to the default handling.
        if (SettingsMenu.showing) {
            return false;
        }
        // Volume keys either zoom or shoot, depending on volumeKeyZoom.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            if (appSettings.volumeKeyZoom) {
                // Each short press moves one zoom step.
                // Tracking the key lets a held key reach onKeyLongPress.
                event.startTracking();
                // One step in per press. The label hides 2 s later.
                adjustZoom(1, true);
            } else {
                takePicture();
            }
            // Returning true consumes the key, so the system volume does not change.
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            if (appSettings.volumeKeyZoom) {
                event.startTracking();
                // One step out per press. Startup tracking makes a long press reach
                // onKeyLongPress.
                adjustZoom(-1, true);
            } else {
                takePicture();
            }
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {

            // Media next and previous, the headset hook and the camera key all trigger a capture.
            takePicture();
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {

            takePicture();
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) { // headphones

            takePicture();
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_CAMERA) {

            takePicture();
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back is always consumed, even when confirmExit declines, so it never finishes the
            // activity through the default handling.
            confirmExit();
            return true;

        }
        // Any other key goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 方法：onKeyLongPress
     * 描述：處理音量鍵長按事件。
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Reached only for keys on which onKeyDown called startTracking. A long press moves 10
        // steps in or out and then goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (appSettings.volumeKeyZoom) {
                adjustZoom(10, true);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (appSettings.volumeKeyZoom) {
                adjustZoom(-10, true);
            }
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * 方法：confirmExit
     * 描述：確認退出應用程式。
     */
    public boolean confirmExit() {
        // Declines within 1 s of the last accepted tap or capture, and while a capture is running.
        if (SystemClock.elapsedRealtime() - lastTapTime < 1000 || !shutterButton.isClickable()) {
            return false;
        }

        // System.exit ends the process straight away, so onPause and onDestroy do not run. The
        // savePreferences call here is the only save on this path.
        Toast t = Toast.makeText(getApplicationContext(), R.string.Close_APP, Toast.LENGTH_LONG);
        t.show();
        savePreferences();
        System.exit(0);
        return true;
    }

    /**
     * 方法：getTargetRotation
     * 描述：依固定方向設定獲取目標旋轉角度。
     */
    public int getTargetRotation() {
        // Fixed rotation for orientationMode 1 or 2. A naturally landscape device gets 0 or 270, a
        // naturally portrait one gets 90 or 0, and any other mode gives -1. A phone in mode 1
        // therefore gets 90.
        if (naturalOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (appSettings.orientationMode == 1) {
                return 0;
            } else if (appSettings.orientationMode == 2) {
                return 270;
            } else {
                return -1;
            }
        } else {
            if (appSettings.orientationMode == 1) {
                return 90;
            } else if (appSettings.orientationMode == 2) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * 方法：startLocationUpdates
     * 描述：設置定位服務。
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {

        // Gets the manager, builds a settings check when no provider is on, then registers
        // gpsListener with each enabled provider.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // The client below is built only when both providers are off and gpsDetect is set. The
        // apiClient check limits it to once per activity.
        if (isGpsEnabled == false && isNetworkEnabled == false && appSettings.gpsDetect == true) {
            if (apiClient == null) {
                // 建立 Google API 用戶端（加入定位 API）
                HashSet requiredScopes = new HashSet<>();
                HashSet allScopes = new HashSet<>();
                ArrayMap optionalApis = new ArrayMap<>();
                ArrayMap apis = new ArrayMap<>();
                b.c.b.a.d.e availability = b.c.b.a.d.e.d;
                b.c.b.a.d.m.a_2.a_3<b.c.b.a.j.b.a_2, b.c.b.a.j.a_2> signInClientBuilder = c.c;
                ArrayList connectionCallbacks = new ArrayList<>();
                ArrayList failedListeners = new ArrayList<>();
                Looper mainLooper = getMainLooper();
                String packageName = getPackageName();
                String className = MainActivity.class.getName();
                b.c.b.a.d.m.a_2 locationApi = b.c.b.a.h.a_2.c;
                o.q(locationApi, "Api must not be null");
                apis.put(locationApi, null);
                // Both scope sets receive the same empty list, so they compare equal in the check
                // below.
                List scopes = Collections.emptyList();
                allScopes.addAll(scopes);
                requiredScopes.addAll(scopes);
                ApiConnectionCallbacks callbacks = new ApiConnectionCallbacks(this);
                o.q(callbacks, "Listener must not be null");
                connectionCallbacks.add(callbacks);
                ApiConnectionFailedListener failedListener = new ApiConnectionFailedListener(this);
                o.q(failedListener, "Listener must not be null");
                failedListeners.add(failedListener);
                // apis always holds the single location API added above, so this condition is
                // true.
                o.h(!apis.isEmpty(), "must call addApi() to add at least one API");
                b.c.b.a.j.a_2 defaultSignInOptions = b.c.b.a.j.a_2.i;
                b.c.b.a.j.a_2 signInOptions = apis.containsKey(c.e) ? (b.c.b.a.j.a_2) apis.get(c.e) : defaultSignInOptions;
                d clientSettings = new d(null, requiredScopes, optionalApis, 0, null, packageName, className, signInOptions, false);
                Map optionalApiSettings = clientSettings.d;
                ArrayMap apiOptionalFlags = new ArrayMap<>();
                ArrayMap clients = new ArrayMap<>();
                ArrayList apiCallbacks = new ArrayList<>();
                // For each API, a client connection is created on the main looper with a wrapper
                // that serves as both connection and failure callback, and it is stored under the
                // API's key.
                Iterator iterator = apis.keySet().iterator();
                b.c.b.a.d.m.a_2 signInApi = null;
                while (iterator.hasNext()) {
                    b.c.b.a.d.m.a_2 api = (b.c.b.a.d.m.a_2) iterator.next();
                    Object options = apis.get(api);
                    boolean optional = optionalApiSettings.get(api) != null;
                    apiOptionalFlags.put(api, optional);
                    t1 callbacksWrapper = new t1(api, optional);
                    apiCallbacks.add(callbacksWrapper);
                    o.u(api.a_5 != null, "This API was constructed with a SimpleClientBuilder. Use getSimpleClientBuilder");
                    b.c.b.a.d.m.a_2.f connection = api.a_5.a(this, mainLooper, clientSettings, options, callbacksWrapper, callbacksWrapper);
                    clients.put(api.a(), connection);
                    // At most one connection may report j(). A second one throws
                    // IllegalStateException and names both APIs.
                    if (connection.j()) {
                        if (signInApi != null) {
                            throw new IllegalStateException(api.c + " cannot be used with " + signInApi.c);
                        }
                        signInApi = api;
                    }
                }
                // A connection needing sign-in also requires that no extra scopes were set. Here
                // both sets are empty.
                if (signInApi != null) {
                    if (!requiredScopes.equals(allScopes)) {
                        throw new IllegalStateException(String.format("Must not set scopes in GoogleApiClient.Builder when using %s. Set account in GoogleSignInOptions.Builder instead.",
                                signInApi.c));
                    }
                }
                int signInMode = b.c.b.a.d.m.k.f0.i(clients.values(), true);
                ReentrantLock lock = new ReentrantLock();
                e newClient = new b.c.b.a.d.m.k.f0(this, lock, mainLooper, clientSettings, availability, signInClientBuilder,
                        apiOptionalFlags, connectionCallbacks, failedListeners, clients, -1, signInMode, apiCallbacks);
                synchronized (e.a_5) {
                    e.a_5.add(newClient);
                }
                // Stored before newClient.d() is called, so later calls find apiClient already
                // set.
                apiClient = newClient;
                newClient.d();

                // 定位請求：間隔 30 秒、最快 5 秒
                LocationRequest locRequest = new LocationRequest();
                // Interval and fastest interval are set in milliseconds through the request's
                // fields.
                locRequest.b_4 = 100;
                LocationRequest.b(30000L);
                locRequest.c = 30000L;
                if (!locRequest.e) {
                    double interval = 30000L;
                    // While e is false, the fastest interval defaults to a sixth of the interval:
                    // 30 000 / 6.0 = 5000 ms. The explicit 5000 below sets the same value and
                    // marks it as explicit.
                    locRequest.d = (long) (interval / 6.0);
                }
                LocationRequest.b(5000L);
                locRequest.e = true;
                locRequest.d = 5000L;

                ArrayList<LocationRequest> requests = new ArrayList<>();
                requests.add(locRequest);

                // 檢查定位設定
                b_2 request = new b_2(requests, true, false, null);
                e client = apiClient;
                // The result of the settings check goes to LocationSettingsResultCallback with
                // this activity.
                client.e(new t(client, request)).a(new LocationSettingsResultCallback(this));
            }
        }

        // 取得可用的位置提供者
        gpsListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // A live fix replaces any last known location on the overlay and clears its flag.
                // Ads are then loaded when the fix time passes the constant.
                previewView.setLocation(location, true);
                previewView.showingLastKnownLocation = false;
                // 位置時間晚於 2021 年 1 月 1 日時執行
                if (location.getTime() > 1609459200000L) {
                    new AdLoader(getApplicationContext()).load(MainActivity.this);
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

        };

        // 登記事件接收器、在開啟 Network 定位的情況下
        if (isNetworkEnabled) {
            // Zero minimum time and distance deliver every update the provider produces.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, gpsListener);

            // 先儲存上一次已知的位置
            if (locationManager != null) {
                if (appSettings.useLastKnownLocation) {
                    // Read only when useLastKnownLocation is set. It may be null if the provider
                    // has no fix yet.
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        }

        // 在開啟 GPS 的情況下
        if (isGpsEnabled) {
            // GPS is registered after network, so when both are on the GPS last known value
            // replaces the network one.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);

            // 先儲存上一次已知的位置
            if (locationManager != null) {
                if (appSettings.useLastKnownLocation) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }
        }
    }

    /**
     * 方法：updateFlashIcon
     * 描述：更新閃光圖示
     */
    public final void updateFlashIcon() {

        // Precondition: flashModes is non-null and the current camera's index is within it,
        // because every branch indexes it directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Any mode other than off gets a specific icon and a delay.
            if (!appSettings.flashModes[appSettings.flashModeIndex[appSettings.cameraId]].equals(Camera.Parameters.FLASH_MODE_OFF)) {

                if (appSettings.flashModes[appSettings.flashModeIndex[appSettings.cameraId]].equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                    flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.flash_auto, null));
                    // flashDelay is added to the 1000 ms capture debounce in takePicture. Auto, on
                    // and torch give 2000 ms between shots.
                    appSettings.flashDelay = 1000;
                } else if (appSettings.flashModes[appSettings.flashModeIndex[appSettings.cameraId]].equals(Camera.Parameters.FLASH_MODE_ON)) {
                    flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.flash_on, null));
                    appSettings.flashDelay = 1000;
                } else if (appSettings.flashModes[appSettings.flashModeIndex[appSettings.cameraId]].equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.flash_torch, null));
                    appSettings.flashDelay = 1000;
                } else if (appSettings.flashModes[appSettings.flashModeIndex[appSettings.cameraId]].equals(Camera.Parameters.FLASH_MODE_RED_EYE)) {
                    flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.flash_redeye, null));
                    // Red-eye and unrecognised modes wait 2000 ms, so captures are 3000 ms apart.
                    appSettings.flashDelay = 2000;
                } else {
                    flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.unknown, null));
                    appSettings.flashDelay = 2000;
                }

            } else {
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.flash_off, null));
                // Off adds no delay, so captures may follow each other after 1000 ms.
                appSettings.flashDelay = 0;
            }
        } else {
            // Same table for versions before Lollipop, using getDrawable without a theme.
            if (!appSettings.flashModes[appSettings.flashModeIndex[appSettings.cameraId]].equals(Camera.Parameters.FLASH_MODE_OFF)) {

                if (appSettings.flashModes[appSettings.flashModeIndex[appSettings.cameraId]].equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                    flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.flash_auto));
                    appSettings.flashDelay = 1000;
                } else if (appSettings.flashModes[appSettings.flashModeIndex[appSettings.cameraId]].equals(Camera.Parameters.FLASH_MODE_ON)) {
                    flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.flash_on));
                    appSettings.flashDelay = 1000;
                } else if (appSettings.flashModes[appSettings.flashModeIndex[appSettings.cameraId]].equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.flash_torch));
                    appSettings.flashDelay = 1000;
                } else if (appSettings.flashModes[appSettings.flashModeIndex[appSettings.cameraId]].equals(Camera.Parameters.FLASH_MODE_RED_EYE)) {
                    flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.flash_redeye));
                    appSettings.flashDelay = 2000;
                } else {
                    flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.unknown));
                    appSettings.flashDelay = 2000;
                }

            } else {
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.flash_off));
                appSettings.flashDelay = 0;
            }

        }

        // Runs after every icon change. cameraPreview must be non-null here.
        cameraPreview.refresh();
    }

    /**
     * 方法：loadPreferences
     * 功能：加載應用程式的偏好設置。
     */
    public final void loadPreferences() {

        // 讀取設定、回覆最後的設定值
        SharedPreferences settings = getSharedPreferences("UserDefault", Context.MODE_PRIVATE);

        // 語系設定
        appSettings.userLanguage = settings.getInt("UserLanguage", 0);
        // Keeps the language as loaded. applyLocale runs only for a nonzero choice, and 0 keeps
        // the system locale.
        appSettings.savedUserLanguage = appSettings.userLanguage;
        if (appSettings.userLanguage != 0) {
            applyLocale();
        }

        // Picks the mode dialog in onResume and takePicture: 0 and 2 use the A pair, and any other
        // value uses the B pair.
        appSettings.previewMode = settings.getInt("PreviewMode", 0);
        appSettings.noteEnabled = settings.getBoolean("Comment_CheckBox1", true);
        appSettings.showNoteLabel = settings.getBoolean("Comment_Title_CheckBox1", true);
        appSettings.comment2Enabled = settings.getBoolean("Comment_CheckBox2", true);
        // Thirty note slots stored under the keys Comment0 to Comment29. savePreferences writes
        // the same keys back.
        appSettings.comments[0] = settings.getString("Comment0", null);
        appSettings.comments[1] = settings.getString("Comment1", null);
        appSettings.comments[2] = settings.getString("Comment2", null);
        appSettings.comments[3] = settings.getString("Comment3", null);
        appSettings.comments[4] = settings.getString("Comment4", null);
        appSettings.comments[5] = settings.getString("Comment5", null);
        appSettings.comments[6] = settings.getString("Comment6", null);
        appSettings.comments[7] = settings.getString("Comment7", null);
        appSettings.comments[8] = settings.getString("Comment8", null);
        appSettings.comments[9] = settings.getString("Comment9", null);
        appSettings.comments[10] = settings.getString("Comment10", null);
        appSettings.comments[11] = settings.getString("Comment11", null);
        appSettings.comments[12] = settings.getString("Comment12", null);
        appSettings.comments[13] = settings.getString("Comment13", null);
        appSettings.comments[14] = settings.getString("Comment14", null);
        appSettings.comments[15] = settings.getString("Comment15", null);
        appSettings.comments[16] = settings.getString("Comment16", null);
        appSettings.comments[17] = settings.getString("Comment17", null);
        appSettings.comments[18] = settings.getString("Comment18", null);
        appSettings.comments[19] = settings.getString("Comment19", null);
        appSettings.comments[20] = settings.getString("Comment20", null);
        appSettings.comments[21] = settings.getString("Comment21", null);
        appSettings.comments[22] = settings.getString("Comment22", null);
        appSettings.comments[23] = settings.getString("Comment23", null);
        appSettings.comments[24] = settings.getString("Comment24", null);
        appSettings.comments[25] = settings.getString("Comment25", null);
        appSettings.comments[26] = settings.getString("Comment26", null);
        appSettings.comments[27] = settings.getString("Comment27", null);
        appSettings.comments[28] = settings.getString("Comment28", null);
        appSettings.comments[29] = settings.getString("Comment29", null);

        appSettings.latitudeEnabled = settings.getBoolean("Latitude_CheckBox1", true);
        appSettings.longitudeEnabled = settings.getBoolean("Longitude_CheckBox1", true);
        appSettings.altitudeEnabled = settings.getBoolean("Altitude_CheckBox1", true);
        appSettings.accuracyEnabled = settings.getBoolean("Accuracy_CheckBox1", true);

        appSettings.azimuthEnabled = settings.getBoolean("Azimuth_CheckBox1", true);
        appSettings.azimuthFormat = settings.getInt("Azimuth_Format_Spinner1", 0);
        appSettings.pitchAngleEnabled = settings.getBoolean("PitchAngle_CheckBox1", true);
        appSettings.pitchAngleFormat = settings.getInt("PitchAngle_Format_Spinner1", 0);
        appSettings.saveTimeEnabled = settings.getBoolean("SaveTime_CheckBox1", true);

        // A stored value of -1 is the marker checked below for the one-time migration of the date
        // format.
        appSettings.dateFormatIndex = settings.getInt("UserDefault_Date_Spinner", -1);
        appSettings.weekFormatIndex = settings.getInt("UserDefault_Week_Spinner", 0);
        appSettings.dateTimeSeparator = settings.getInt("UserDefault_Split_DateTime_Spinner", 1);
        appSettings.timeFormat = settings.getInt("UserDefault_Time_Spinner", -1);
        appSettings.timeTimezoneSeparator = settings.getInt("UserDefault_Split_TimeTimezone_Spinner", 3);
        appSettings.timezoneFormatIndex = settings.getInt("UserDefault_Timezone_Spinner", 0);
        appSettings.useGpsTime = settings.getBoolean("SaveTime_UseGPSTime_CheckBox", false);
        // 版本更新、將 SaveTime_Format_Spinner1 設定轉入 UserDefault_Date_Spinner
        if (appSettings.dateFormatIndex == -1) {

            // A dateFormatIndex of −1 means the newer keys have never been written. The old combined
            // setting is therefore translated once and stored below, and later loads find a value
            // and skip this block.
            int option = settings.getInt("SaveTime_Format_Spinner1", -1);
            // Old option k from 0 to 5 maps to date 1 + k % 3, with time 1 for 0–2 and 2 for 3–5.
            // Options 6 and 7 give date 0, 8–13 give dates 4–6, and 14–19 give dates 1–6 with time
            // 0.
            switch (option) {
                case -1:
                    // Uses the country of the resource configuration and the language of the
                    // default locale. A match on either list decides the date order.
                    String language = this.getResources().getConfiguration().locale.getCountry();
                    String language_short = Locale.getDefault().getLanguage();
                    if (language.equals("US")
                            || language.equals("BZ")) {
                        // With no old setting, country US or BZ gives dateFormatIndex 2, the listed
                        // countries and languages give 1, and all others give 3. timeFormat
                        // becomes 2 in every one of these cases.
                        appSettings.dateFormatIndex = 2;
                    } else if (language.equals("CN")
                            || language.equals("TW")
                            || language.equals("HK")
                            || language.equals("JP")
                            || language.equals("KR")
                            || language.equals("KP")
                            || language.equals("HU")
                            || language.equals("IR")
                            || language.equals("LT")
                            || language.equals("MN")
                            || language_short.equals("zh")
                            || language_short.equals("ja")
                            || language_short.equals("ko")
                            || language_short.equals("hu")
                            || language_short.equals("lt")
                            || language_short.equals("mn")) {
                        appSettings.dateFormatIndex = 1;
                    } else {
                        appSettings.dateFormatIndex = 3;
                    }
                    appSettings.timeFormat = 2;
                    break;
                case 0:
                    appSettings.dateFormatIndex = 1;
                    appSettings.timeFormat = 1;
                    break;
                case 1:
                    appSettings.dateFormatIndex = 2;
                    appSettings.timeFormat = 1;
                    break;
                case 2:
                    appSettings.dateFormatIndex = 3;
                    appSettings.timeFormat = 1;
                    break;
                case 3:
                    appSettings.dateFormatIndex = 1;
                    appSettings.timeFormat = 2;
                    break;
                case 4:
                    appSettings.dateFormatIndex = 2;
                    appSettings.timeFormat = 2;
                    break;
                case 5:
                    appSettings.dateFormatIndex = 3;
                    appSettings.timeFormat = 2;
                    break;
                case 6:
                    appSettings.dateFormatIndex = 0;
                    appSettings.timeFormat = 1;
                    break;
                case 7:
                    appSettings.dateFormatIndex = 0;
                    appSettings.timeFormat = 2;
                    break;
                case 8:
                    appSettings.dateFormatIndex = 4;
                    appSettings.timeFormat = 1;
                    break;
                case 9:
                    appSettings.dateFormatIndex = 5;
                    appSettings.timeFormat = 1;
                    break;
                case 10:
                    appSettings.dateFormatIndex = 6;
                    appSettings.timeFormat = 1;
                    break;
                case 11:
                    appSettings.dateFormatIndex = 4;
                    appSettings.timeFormat = 2;
                    break;
                case 12:
                    appSettings.dateFormatIndex = 5;
                    appSettings.timeFormat = 2;
                    break;
                case 13:
                    appSettings.dateFormatIndex = 6;
                    appSettings.timeFormat = 2;
                    break;
                case 14:
                    appSettings.dateFormatIndex = 1;
                    appSettings.timeFormat = 0;
                    break;
                case 15:
                    appSettings.dateFormatIndex = 2;
                    appSettings.timeFormat = 0;
                    break;
                case 16:
                    appSettings.dateFormatIndex = 3;
                    appSettings.timeFormat = 0;
                    break;
                case 17:
                    appSettings.dateFormatIndex = 4;
                    appSettings.timeFormat = 0;
                    break;
                case 18:
                    appSettings.dateFormatIndex = 5;
                    appSettings.timeFormat = 0;
                    break;
                case 19:
                    appSettings.dateFormatIndex = 6;
                    appSettings.timeFormat = 0;
                    break;
                default:
                    appSettings.dateFormatIndex = 3;
                    appSettings.timeFormat = 2;
            }

            // Writes all seven new keys, including the values that were just read with their
            // defaults, so later loads no longer see -1.
            settings.edit()
                    .putInt("UserDefault_Date_Spinner", appSettings.dateFormatIndex)
                    .putInt("UserDefault_Week_Spinner", appSettings.weekFormatIndex)
                    .putInt("UserDefault_Split_DateTime_Spinner", appSettings.dateTimeSeparator)
                    .putInt("UserDefault_Time_Spinner", appSettings.timeFormat)
                    .putInt("UserDefault_Split_TimeTimezone_Spinner", appSettings.timeTimezoneSeparator)
                    .putInt("UserDefault_Timezone_Spinner", appSettings.timezoneFormatIndex)
                    .putBoolean("SaveTime_UseGPSTime_CheckBox", appSettings.useGpsTime)
                    .commit();

        }

        // The key keeps its existing spelling, which must match wherever else it is read or
        // written.
        appSettings.originalFileEnabled = settings.getBoolean("OrigionalFile_CheckBox1", false);

        appSettings.txtPhotoEnabled = settings.getBoolean("TxtFile_Photo_CheckBox", false);
        appSettings.txtDayEnabled = settings.getBoolean("TxtFile_Day_CheckBox", false);
        appSettings.txtMonthEnabled = settings.getBoolean("TxtFile_Month_CheckBox", false);
        appSettings.csvPhotoEnabled = settings.getBoolean("CSVFile_Photo_CheckBox", false);
        appSettings.csvDayEnabled = settings.getBoolean("CSVFile_Day_CheckBox", false);
        appSettings.csvMonthEnabled = settings.getBoolean("CSVFile_Month_CheckBox", false);
        appSettings.csv2PhotoEnabled = settings.getBoolean("CSVFile2_Photo_CheckBox", false);
        appSettings.csv2DayEnabled = settings.getBoolean("CSVFile2_Day_CheckBox", false);
        appSettings.csv2MonthEnabled = settings.getBoolean("CSVFile2_Month_CheckBox", false);
        appSettings.kmlPhotoEnabled = settings.getBoolean("KMLFile_Photo_CheckBox", false);
        appSettings.kmlDayEnabled = settings.getBoolean("KMLFile_Day_CheckBox", false);
        appSettings.kmlMonthEnabled = settings.getBoolean("KMLFile_Month_CheckBox", false);
        appSettings.kml2DayEnabled = settings.getBoolean("KMLFile2_Day_CheckBox", false);
        appSettings.kml2MonthEnabled = settings.getBoolean("KMLFile2_Month_CheckBox", false);
        // Defaults to a DCIM/AngleCam folder on primary external storage when no directory has
        // been stored.
        appSettings.storageDirectory = settings.getString("UserDefault_StorageDirectory", Environment.getExternalStorageDirectory() + "/DCIM/AngleCam");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q a separate directory value is kept, defaulting to DIRECTORY_DCIM.
            appSettings.storageDirectoryA10 = settings.getString("UserDefault_StorageDirectoryA10", Environment.DIRECTORY_DCIM);
        }

        appSettings.subDirectoryFormat = settings.getInt("Storage_SubDirectory_Format", 2);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // -1 means not yet derived. The Q value is the old format plus one, so the default 2
            // becomes 3, and it is stored once.
            appSettings.subDirectoryFormatA10 = settings.getInt("Storage_SubDirectoryA10_Format", -1);
            if (appSettings.subDirectoryFormatA10 == -1) {
                appSettings.subDirectoryFormatA10 = appSettings.subDirectoryFormat + 1;
                settings.edit().putInt("Storage_SubDirectoryA10_Format", appSettings.subDirectoryFormatA10).commit();
            }
            appSettings.dayTxtUri = settings.getString("FileNameA10_TXT_Day_Uri", null);
            appSettings.dayTxtFileName = settings.getString("FileNameA10_TXT_Day_Filename", null);
            appSettings.monthTxtUri = settings.getString("FileNameA10_TXT_Month_Uri", null);
            appSettings.monthTxtFileName = settings.getString("FileNameA10_TXT_Month_Filename", null);
            appSettings.csvDayUri = settings.getString("FileNameA10_CSV_Day_Uri", null);
            appSettings.csvDayFilename = settings.getString("FileNameA10_CSV_Day_Filename", null);
            appSettings.csvMonthUri = settings.getString("FileNameA10_CSV_Month_Uri", null);
            appSettings.csvMonthFilename = settings.getString("FileNameA10_CSV_Month_Filename", null);
            appSettings.csv2DayUri = settings.getString("FileNameA10_CSV_Scalar_Day_Uri", null);
            appSettings.csv2DayFilename = settings.getString("FileNameA10_CSV_Scalar_Day_Filename", null);
            appSettings.csv2MonthUri = settings.getString("FileNameA10_CSV_Scalar_Month_Uri", null);
            appSettings.csv2MonthFilename = settings.getString("FileNameA10_CSV_Scalar_Month_Filename", null);
            appSettings.dayKmlUri = settings.getString("FileNameA10_KML_Day_Uri", null);
            appSettings.dayKmlFileName = settings.getString("FileNameA10_KML_Day_Filename", null);
            appSettings.monthKmlUri = settings.getString("FileNameA10_KML_Month_Uri", null);
            appSettings.monthKmlFileName = settings.getString("FileNameA10_KML_Month_Filename", null);
            appSettings.dailyConnKmlUri = settings.getString("FileNameA10_KML_Conn_Day_Uri", null);
            appSettings.dailyConnKmlFilename = settings.getString("FileNameA10_KML_Conn_Day_Filename", null);
            appSettings.monthlyConnKmlUri = settings.getString("FileNameA10_KML_Conn_Month_Uri", null);
            appSettings.monthlyConnKmlFilename = settings.getString("FileNameA10_KML_Conn_Month_Filename", null);
        }

        // A nonzero index selects a volume other than the first. It is reset below when only one
        // volume exists.
        appSettings.storageVolumeIndex = settings.getInt("Storage_DeviceFlagA10_Format", 0);
        if (appSettings.storageVolumeIndex > 0) {
            int count = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Volumes are counted only on Q and above. Below Q, count stays 0 and the stored
                // index is kept.
                count = countStorageVolumes();
            }
            // With a single volume, any nonzero index is invalid, so it is reset to 0, saved, and
            // the user is told with a toast.
            if (count == 1) {
                Toast.makeText(this, R.string.ErrorMsg_Storage_SDCard, Toast.LENGTH_LONG).show();
                appSettings.storageVolumeIndex = 0;
                settings.edit().putInt("Storage_DeviceFlagA10_Format", appSettings.storageVolumeIndex).commit();
            }
        }

        appSettings.fileNameMode = settings.getInt("Storage_Filename_Format", 0);
        appSettings.fileNamePrefix = settings.getString("Storage_Filename_Sequence_Prefix", "IMG_");
        appSettings.serialDigits = settings.getInt("Storage_Filename_Sequence_Digit", 5);
        appSettings.serialNumber = settings.getInt("Storage_Filename_Sequence_CurrentValue", 1);
        appSettings.filenameSequenceReset = settings.getBoolean("Storage_Filename_Sequence_ResetValue", false);

        // 中央指示點設定
        appSettings.crosshairSize = settings.getInt("CentralPoint_Spinner1", -1);
        // 版本更新、將原來 boolean 的設定值複製到此功能
        if (appSettings.crosshairSize == -1) {
            // One-time migration from the old checkbox: checked becomes crosshair size 4 and
            // unchecked becomes 0, and the result is saved so the check is skipped afterwards.
            appSettings.centralPointEnabled = settings.getBoolean("CentralPoint_CheckBox1", false);
            if (appSettings.centralPointEnabled == true) {
                appSettings.crosshairSize = 4;
            } else {
                appSettings.crosshairSize = 0;
            }
            settings.edit().putInt("CentralPoint_Spinner1", appSettings.crosshairSize).commit();
        }

        appSettings.pictureSound = settings.getBoolean("PictureSound_CheckBox1", true);

        appSettings.cameraCount = Camera.getNumberOfCameras();
        // Defaults to the back camera's constant. The value indexes flashModeIndex and is passed
        // to Camera.open.
        appSettings.cameraId = settings.getInt("Camera_ID_Spinner1", Camera.CameraInfo.CAMERA_FACING_BACK);
        // Four slots, one per camera id from 0 to 3. -1 means no size has been chosen for that
        // camera.
        appSettings.pictureSizeIndex[0] = settings.getInt("Camera_SupportedSizes_Spinner1_cid0", -1);
        appSettings.pictureSizeIndex[1] = settings.getInt("Camera_SupportedSizes_Spinner1_cid1", -1);
        appSettings.pictureSizeIndex[2] = settings.getInt("Camera_SupportedSizes_Spinner1_cid2", -1);
        appSettings.pictureSizeIndex[3] = settings.getInt("Camera_SupportedSizes_Spinner1_cid3", -1);
        appSettings.previewSizeIndex[0] = settings.getInt("Camera_PreviewSizes_Spinner1_cid0", -1);
        appSettings.previewSizeIndex[1] = settings.getInt("Camera_PreviewSizes_Spinner1_cid1", -1);
        appSettings.previewSizeIndex[2] = settings.getInt("Camera_PreviewSizes_Spinner1_cid2", -1);
        appSettings.previewSizeIndex[3] = settings.getInt("Camera_PreviewSizes_Spinner1_cid3", -1);
        // JPEG quality in the range 0–100, defaulting to 90.
        appSettings.photoQuality = settings.getInt("Camera_PhotoQuality", 90);

        // One stored flash-mode index per camera id. -1 means none has been chosen.
        appSettings.flashModeIndex[0] = settings.getInt("Camera_SupportedFlashModes_Spinner1_cid0", -1);
        appSettings.flashModeIndex[1] = settings.getInt("Camera_SupportedFlashModes_Spinner1_cid1", -1);
        appSettings.flashModeIndex[2] = settings.getInt("Camera_SupportedFlashModes_Spinner1_cid2", -1);
        appSettings.flashModeIndex[3] = settings.getInt("Camera_SupportedFlashModes_Spinner1_cid3", -1);
        // 大於 1 的閃光模式索引重設為 0
        for (int index = 0; index < 4; index++) {
            // Only -1, 0 and 1 survive loading. A stored index of 2 or more comes back as 0, and
            // flashDelay is cleared with it.
            if (appSettings.flashModeIndex[index] > 1) {
                appSettings.flashModeIndex[index] = 0;
                appSettings.flashDelay = 0;
            }
        }

        appSettings.previewGps = settings.getBoolean("CP_GPS_CheckBox", true);
        appSettings.previewGallery = settings.getBoolean("CP_Gallery_CheckBox", true);
        appSettings.previewThumbnail = settings.getBoolean("CP_Thumbnail_CheckBox", true);
        appSettings.previewShutter = settings.getBoolean("CP_Shutter_CheckBox", true);
        appSettings.previewCentralPoint = settings.getBoolean("CP_CentralPoint_CheckBox", true);
        appSettings.previewGrid = settings.getBoolean("CP_Grid_CheckBox", true);
        appSettings.previewHorizontal = settings.getBoolean("CP_Horizontal_CheckBox", true);
        appSettings.previewAzimuth = settings.getBoolean("CP_Azimuth_CheckBox", true);
        appSettings.showLeftAngle = settings.getBoolean("CP_PitchL_CheckBox", true);
        appSettings.showRightAngle = settings.getBoolean("CP_PitchR_CheckBox", false);

        // Defaults to mode 1. The stored value is kept separately from the live one that the
        // rotation code reads.
        appSettings.savedOrientationMode = settings.getInt("Orientation_No_Spinner", 1);
        appSettings.orientationMode = appSettings.savedOrientationMode;
        appSettings.rotationBug = settings.getBoolean("Orientation_RotationBug_CheckBox", false);
        appSettings.uploadRotationBug = settings.getBoolean("UploadOrientationRotationBug_bool", true);

        appSettings.textColor = settings.getInt("Text_Color", 0);
        appSettings.textTransparency = settings.getInt("Text_Transparency", 10);
        appSettings.textStyle = settings.getInt("Text_Style", 0);
        appSettings.textFontFamily = settings.getInt("Text_FontFamily", 0);

        // 版本改變、字級以新的鍵值儲存
        int size = settings.getInt("Text_Size", -9999);
        // One-time move to a new key: an old value v becomes 14 - v, so the old default 5 becomes
        // 9, the new key's default. -9999 marks the old key as consumed.
        if (size != -9999) {
            appSettings.textSize = 14 - settings.getInt("Text_Size", 5);
            settings.edit()
                    .putInt("Text_Size", -9999)
                    .putInt("Text_Size2", appSettings.textSize)
                    .commit();
        } else {
            // After the migration, only Text_Size2 is read.
            appSettings.textSize = settings.getInt("Text_Size2", 9);
        }

        appSettings.overlayPosition = settings.getInt("Text_Position", 6);
        appSettings.textOutline = settings.getInt("Text_Stroke_Width", 0);
        appSettings.textStrokeColor = settings.getInt("Text_Stroke_Color", 4);
        appSettings.backgroundColor = settings.getInt("Background_Color", 4);
        appSettings.backgroundTransparency = settings.getInt("Background_Transparency", 5);
        size = settings.getInt("Background_Width", -9999);
        // Same migration for the background width: an old value 5 becomes 9, and the old key is
        // marked -9999.
        if (size != -9999) {
            appSettings.backgroundWidth = 14 - settings.getInt("Background_Width", 5);
            settings.edit()
                    .putInt("Background_Width", -9999)
                    .putInt("Background_Width2", appSettings.backgroundWidth)
                    .commit();
        } else {
            appSettings.backgroundWidth = settings.getInt("Background_Width2", 9);
        }
        appSettings.backgroundHeight = settings.getInt("Background_Height", 0);

        appSettings.textCameraPreview = settings.getInt("Text_CameraPreview", 0);
        // 舊設定值 2 轉換為個別的預覽顯示選項
        if (appSettings.textCameraPreview == 2) {
            appSettings.textCameraPreview = 0;
            appSettings.previewGps = false;
            appSettings.previewAzimuth = false;
            appSettings.showLeftAngle = false;
            appSettings.showRightAngle = false;
            settings.edit()
                    .putInt("Text_CameraPreview", 0)
                    .putBoolean("CP_GPS_CheckBox", false)
                    .putBoolean("CP_Azimuth_CheckBox", false)
                    .putBoolean("CP_PitchL_CheckBox", false)
                    .putBoolean("CP_PitchR_CheckBox", false)
                    .commit();
        }

        appSettings.showImage = settings.getBoolean("KML_ShowPhotoPath_CheckBox", false);
        appSettings.showImageLink = settings.getBoolean("KML_ShowHyperlink_CheckBox", false);
        appSettings.useAlternateImage = settings.getBoolean("KML_OriginalPath_CheckBox", false);
        appSettings.imageBaseUrl = settings.getString("KML_Prefix_EditText", "");
        // "NoPhotoYet" is the stored default when no photo path has been saved.
        appSettings.lastImagePath = settings.getString("LastPhotoPath", "NoPhotoYet");

        appSettings.baseTextSize = settings.getInt("Display_FontSize", 12);
        // A stored 0 means no value, so the device's density is used instead. All dp sizes in
        // onResume are multiplied by this.
        appSettings.displayScale = settings.getFloat("Screen_Density", 0f);
        if (appSettings.displayScale == 0f) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            appSettings.displayScale = metrics.density;
        }
        appSettings.screenSize = settings.getFloat("Screen_Size", 0f);
        if (appSettings.screenSize == 0f) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int widthPx = metrics.widthPixels;
            int heightPx = metrics.heightPixels;
            int dpi = metrics.densityDpi;
            // Diagonal in inches from pixels and dpi. For 1080 × 1920 at 420 dpi, the sides are
            // 2.571 and 4.571 inches, giving √(6.61 + 20.90) ≈ 5.25.
            double widthInchesSq = Math.pow(widthPx / (double) dpi, 2);
            double heightInchesSq = Math.pow(heightPx / (double) dpi, 2);
            appSettings.screenSize = (float) Math.sqrt(widthInchesSq + heightInchesSq);
        }

        appSettings.unitSystem = settings.getInt("Unit_Format_Spinner1", 0);
        appSettings.coordinateFormat = settings.getInt("GPS_Format_Spinner1", 0);
        appSettings.coordinateSystem = settings.getInt("GPS_System_Spinner1", 0);
        appSettings.gpsDetect = settings.getBoolean("GPS_Detect_CheckBox", false);
        appSettings.useLastKnownLocation = settings.getBoolean("GPS_LastKnown_CheckBox", true);

        appSettings.pictureProposedLimit = settings.getInt("Picture_Proposed_Limit", -1);
        if (appSettings.pictureProposedLimit == -1) {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Derived from the memory class and stored once. A memory class of 256 gives 241 ×
            // 174762.67 ≈ 42 117 803.
            appSettings.pictureProposedLimit = (int) ((activityManager.getMemoryClass() - 15) * 174762.67);
            settings.edit().putInt("Picture_Proposed_Limit", appSettings.pictureProposedLimit).commit();
        }

        // -1 means the install version has never been stored. That happens on the first load, and
        // again after each load where the package lookup failed.
        appSettings.installVersion = settings.getInt("InstallSDKVersion", -1);
        if (appSettings.installVersion == -1) {
            // 第一次進入
            PackageInfo pinfo = null;
            try {
                // If the lookup throws, the version stays -1 and this block runs again on the next
                // load.
                pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
                appSettings.installVersion = pinfo.versionCode;
                settings.edit().putInt("InstallSDKVersion", appSettings.installVersion).commit();
            } catch (PackageManager.NameNotFoundException ex) {

            }
            String brand = android.os.Build.BRAND;
            // On the first load, the listed brands and Android Q and later have rotationBug
            // switched on and saved.
            if (brand.equalsIgnoreCase("samsung")
                    || brand.equalsIgnoreCase("Sony")
                    || brand.equalsIgnoreCase("lge")
                    || brand.indexOf("P02") != -1
                    || brand.indexOf("ASUS_T00") != -1
                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                appSettings.rotationBug = true;
                settings.edit()
                        .putBoolean("Orientation_RotationBug_CheckBox", appSettings.rotationBug)
                        .commit();
            }
        }

        appSettings.visibleAngleHorizontal = settings.getFloat("VisibleAngle_Horizontal", 0f);
        appSettings.visibleAngleVertical = settings.getFloat("VisibleAngle_Vertical", 0f);
        appSettings.uploadVisibleAngle = settings.getBoolean("UploadVisibleAngle_bool", true);
        appSettings.azimuthOffset = settings.getFloat("AngleOffset_Azimuth", 0f); // 水平方向
        appSettings.pitchOffset = settings.getFloat("AngleOffset_Pitch", 0f); // 垂直方向
        // -9999 means the old single offset has already been migrated. Otherwise it is copied into
        // both the landscape and portrait keys once.
        float offsetAngle = settings.getFloat("AngleOffset_OffsetAngle", -9999);
        if (offsetAngle != -9999) {
            // 上一版的 OffsetAngle 改存入直向與橫向角度
            appSettings.offsetAngleLandscape = settings.getFloat("AngleOffset_OffsetAngle", 0f);
            appSettings.offsetAnglePortrait = appSettings.offsetAngleLandscape;
            settings.edit()
                    .putFloat("AngleOffset_OffsetAngle", -9999)
                    .putFloat("AngleOffset_OffsetAngle_Landscape", appSettings.offsetAngleLandscape)
                    .putFloat("AngleOffset_OffsetAngle_Portrait", appSettings.offsetAnglePortrait)
                    .commit();
        } else {
            appSettings.offsetAngleLandscape = settings.getFloat("AngleOffset_OffsetAngle_Landscape", 0f); // 橫向
            appSettings.offsetAnglePortrait = settings.getFloat("AngleOffset_OffsetAngle_Portrait", 0f); // 縱向
        }
        appSettings.smoothingLevel = settings.getInt("SensorSensitivity", 4);
        // Smoothing level maps to a delay in milliseconds: level 4 gives 100 ms and level 0 gives
        // 20 ms. Sensor registration and the accelerometer rate limit both use it.
        appSettings.sensorDelay = (appSettings.smoothingLevel + 1) * 20;
        appSettings.uploadAngleOffset = settings.getBoolean("UploadAngleOffset_bool", true);

        appSettings.keepCountDownStatus = settings.getBoolean("KeepCountDownStatus", false);
        // Unless the countdown is meant to be kept, every load starts with no capture delay.
        if (appSettings.keepCountDownStatus == false) {
            appSettings.countDownTimer = 0;
        } else {
            appSettings.countDownTimer = settings.getInt("CountDownTimer", 0);
        }

        appSettings.debugBug1 = settings.getBoolean("DebugMode_Bug1_bool", false);
        appSettings.debugBug2 = settings.getBoolean("DebugMode_Bug2_bool", false);
        appSettings.debugBug3 = settings.getBoolean("DebugMode_Bug3_bool", false);

        appSettings.volumeKeyZoom = settings.getBoolean("Other_VolumeKey2Zoom_bool", false);

        appSettings.adLastShowTimestamp = settings.getLong("Ad_LastShowTimestamp", 0L);
        appSettings.adPictureCount = settings.getInt("Ad_PicCount", 0);
        // Once the stored picture count reaches the limit, a request is made at load time.
        if (appSettings.adPictureCount >= appSettings.adPictureLimit) {
            // 載入插頁廣告
            interstitialAd.b(new b.c.b.a.a.d.a_2().a());
        }

    }


    /**
     * 方法：savePreferences
     * 描述：儲存應用程序的偏好設置。
     */
    public final void savePreferences() {

        // 儲存設定
        SharedPreferences settings = getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
        // Writes only notes, the overlay field toggles, the last photo path, the camera id, the
        // four flash indexes and the sequence number. commit writes synchronously.
        settings.edit()
                .putBoolean("Comment_CheckBox1", appSettings.noteEnabled)
                .putBoolean("Comment_Title_CheckBox1", appSettings.showNoteLabel)
                .putBoolean("Comment_CheckBox2", appSettings.comment2Enabled)

                .putString("Comment0", appSettings.comments[0])
                .putString("Comment1", appSettings.comments[1])
                .putString("Comment2", appSettings.comments[2])
                .putString("Comment3", appSettings.comments[3])
                .putString("Comment4", appSettings.comments[4])
                .putString("Comment5", appSettings.comments[5])
                .putString("Comment6", appSettings.comments[6])
                .putString("Comment7", appSettings.comments[7])
                .putString("Comment8", appSettings.comments[8])
                .putString("Comment9", appSettings.comments[9])
                .putString("Comment10", appSettings.comments[10])
                .putString("Comment11", appSettings.comments[11])
                .putString("Comment12", appSettings.comments[12])
                .putString("Comment13", appSettings.comments[13])
                .putString("Comment14", appSettings.comments[14])
                .putString("Comment15", appSettings.comments[15])
                .putString("Comment16", appSettings.comments[16])
                .putString("Comment17", appSettings.comments[17])
                .putString("Comment18", appSettings.comments[18])
                .putString("Comment19", appSettings.comments[19])
                .putString("Comment20", appSettings.comments[20])
                .putString("Comment21", appSettings.comments[21])
                .putString("Comment22", appSettings.comments[22])
                .putString("Comment23", appSettings.comments[23])
                .putString("Comment24", appSettings.comments[24])
                .putString("Comment25", appSettings.comments[25])
                .putString("Comment26", appSettings.comments[26])
                .putString("Comment27", appSettings.comments[27])
                .putString("Comment28", appSettings.comments[28])
                .putString("Comment29", appSettings.comments[29])

                .putBoolean("Latitude_CheckBox1", appSettings.latitudeEnabled)
                .putBoolean("Longitude_CheckBox1", appSettings.longitudeEnabled)
                .putBoolean("Altitude_CheckBox1", appSettings.altitudeEnabled)
                .putBoolean("Accuracy_CheckBox1", appSettings.accuracyEnabled)

                .putBoolean("Azimuth_CheckBox1", appSettings.azimuthEnabled)
                .putBoolean("PitchAngle_CheckBox1", appSettings.pitchAngleEnabled)
                .putBoolean("SaveTime_CheckBox1", appSettings.saveTimeEnabled)

                .putString("LastPhotoPath", appSettings.lastImagePath)

                .putInt("Camera_ID_Spinner1", appSettings.cameraId)
                .putInt("Camera_SupportedFlashModes_Spinner1_cid0", appSettings.flashModeIndex[0])
                .putInt("Camera_SupportedFlashModes_Spinner1_cid1", appSettings.flashModeIndex[1])
                .putInt("Camera_SupportedFlashModes_Spinner1_cid2", appSettings.flashModeIndex[2])
                .putInt("Camera_SupportedFlashModes_Spinner1_cid3", appSettings.flashModeIndex[3])
                .putInt("Storage_Filename_Sequence_CurrentValue", appSettings.serialNumber)
         .commit();
    }


    /**
     * 方法：countStorageVolumes
     * 描述：計算外部儲存裝置數量，並記錄前 4 個裝置名稱。
     */
    public int countStorageVolumes() {

        // Requires API 29 and is reached only from a Q-or-later check. The volume collection is
        // copied into a list so it can be indexed.
        Collection<String> volumes = MediaStore.getExternalVolumeNames(this);
        ArrayList<String> list = new ArrayList<>(volumes);

        int count = list.size();
        // With one volume the stored names are left untouched.
        if (list.size() == 1) {
            return count;
        }

        // Stores at most four names. With six volumes the count is 6, but only slots 0–3 are
        // filled.
        for (int i = 0; i < list.size() && i < 4; i++) {

            appSettings.storageVolumeNames[i] = list.get(i);
        }
        return count;
    }

    /**
     * 方法：applyLocale
     * 描述：設置應用程式的地區。
     */
    public void applyLocale() {

        Locale selectedLocale = null;
        // Index 0 keeps the default locale, 1–26 select fixed languages, and any other value falls
        // back to English.
        switch (appSettings.userLanguage) {
            case 0:
                selectedLocale = Locale.getDefault();
                break;
            case 1:
                selectedLocale = new Locale("in");
                break;
            case 2:
                selectedLocale = new Locale("de");
                break;
            case 3:
                selectedLocale = new Locale("en");
                break;
            case 4:
                selectedLocale = new Locale("es");
                break;
            case 5:
                selectedLocale = new Locale("fr");
                break;
            case 6:
                selectedLocale = new Locale("it");
                break;
            case 7:
                selectedLocale = new Locale("nl");
                break;
            case 8:
                selectedLocale = new Locale("pt");
                break;
            case 9:
                selectedLocale = new Locale("sv");
                break;
            case 10:
                selectedLocale = new Locale("vi");
                break;
            case 11:
                selectedLocale = new Locale("tr");
                break;
            case 12:
                selectedLocale = new Locale("el");
                break;
            case 13:
                selectedLocale = new Locale("ru");
                break;
            case 14:
                selectedLocale = new Locale("uk");
                break;
            case 15:
                selectedLocale = new Locale("ar");
                break;
            case 16:
                selectedLocale = new Locale("mr");
                break;
            case 17:
                selectedLocale = new Locale("hi");
                break;
            case 18:
                selectedLocale = new Locale("bn");
                break;
            case 19:
                selectedLocale = new Locale("th");
                break;
            case 20:
                selectedLocale = new Locale("ko");
                break;
            case 21:
                selectedLocale = new Locale("zh", "TW");
                break;
            case 22:
                selectedLocale = new Locale("zh", "HK");
                break;
            case 23:
                selectedLocale = new Locale("zh", "CN");
                break;
            case 24:
                selectedLocale = new Locale("ja");
                break;
            case 25:
                selectedLocale = new Locale("pl");
                break;
            case 26:
                selectedLocale = new Locale("my");
                break;
            default:
                selectedLocale = new Locale("en");
        }

        // The chosen locale is stored in the shared settings.
        appSettings.locale = selectedLocale;

        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        // Both the activity's and the application's resources are updated, so strings loaded
        // through either context use the new language.
        conf.setLocale(selectedLocale);
        res.updateConfiguration(conf, res.getDisplayMetrics());

        Resources applicationResources = getApplicationContext().getResources();
        Configuration applicationConf = applicationResources.getConfiguration();
        applicationConf.setLocale(selectedLocale);
        applicationResources.updateConfiguration(applicationConf, applicationResources.getDisplayMetrics());
    }

    /**
     * 方法：takePicture
     * 描述：處理快門事件。
     */
    public boolean takePicture() {
        // The debounce grows with the flash mode: with flashDelay 1000, a second press within 2000
        // ms returns false.
        if (SystemClock.elapsedRealtime() - this.lastTapTime < appSettings.flashDelay + 1000) {
            return false;
        }

        // The timestamp is taken before the busy check, so a press during a capture still restarts
        // the debounce window.
        lastTapTime = SystemClock.elapsedRealtime();

        if (shutterButton.isClickable()) {

            // Clearing clickable marks the capture as running. The orientation listener,
            // cycleFlashMode and confirmExit all check it, and onFinish restores it.
            shutterButton.setClickable(false);

            // 縮小隱藏快門按鈕
            FloatingButton button = shutterButton;
            // The animating flag keeps the shrink and grow animations paired even when a capture
            // is requested again.
            if (!button.animating) {
                ObjectAnimator fabScaleDownX = ObjectAnimator.ofFloat(button, "scaleX", 1f, 0f);
                ObjectAnimator fabScaleDownY = ObjectAnimator.ofFloat(button, "scaleY", 1f, 0f);

                AnimatorSet shrinkAnimatorSet = new AnimatorSet();
                shrinkAnimatorSet.playTogether(fabScaleDownX, fabScaleDownY);
                shrinkAnimatorSet.setInterpolator(FloatingButton.shrinkInterpolator);
                shrinkAnimatorSet.setDuration(100);
                shrinkAnimatorSet.start();
                button.animating = true;
            }

            // The label and beep appear only for delays of 1 s or more.
            if (appSettings.countDownTimer >= 1000) {
                // 顯示拍照倒數
                countdownLabel.setVisibility(View.VISIBLE);
                if (appSettings.pictureSound) {
                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.beep);
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                }
            }

            // Lasts countDownTimer + 100 ms with 1 s ticks. For 3000 ms the first tick fires at
            // start and the label shows 3, 2 and then 1. With 0 the capture simply happens after
            // 100 ms.
            CountDownTimer timer = new CountDownTimer(appSettings.countDownTimer + 100, 1000) {

                @Override
                public void onFinish() {

                    // 隱藏拍照倒數
                    countdownLabel.setVisibility(View.GONE);

                    // A countdown that ends after onPause skips the capture and only restores the
                    // button.
                    if (!paused) {
                        if (appSettings.previewMode != 0 && appSettings.previewMode != 2) {
                            // Rebuilds the B pair if a settings change left it null, and discards
                            // the A pair.
                            if (modeDialogB == null || menuViewB == null) {
                                modeDialogA = null;
                                menuViewA = null;
                                modeDialogB = new Dialog(MainActivity.this);
                                menuViewB = new ModeDialogB(modeDialogB, getApplicationContext(), previewView, cameraPreview, MainActivity.this, interstitialAd);
                            }
                            CameraPreview preview = cameraPreview;
                            // The overlay, the active dialog view and the thumbnail are handed to
                            // the preview before capture. busy blocks the orientation listener
                            // from then on.
                            preview.compassView = previewView;
                            preview.menuViewB = menuViewB;
                            preview.thumbnailButton = thumbnailButton;
                            preview.busy = true;
                            // Location data goes into the camera parameters only while the overlay
                            // has a live GPS fix. Altitude falls back to 0.0 when the fix has
                            // none.
                            if (previewView.usingGps) {
                                // 寫入 GPS 資訊到相片參數
                                Camera.Parameters parameters = preview.camera.getParameters();
                                parameters.setGpsLatitude(preview.compassView.currentLocation.getLatitude());
                                parameters.setGpsLongitude(preview.compassView.currentLocation.getLongitude());
                                parameters.setGpsProcessingMethod(preview.compassView.currentLocation.getProvider());
                                parameters.setGpsAltitude(preview.compassView.currentLocation.hasAltitude() ? preview.compassView.currentLocation.getAltitude() : 0.0);
                                if (preview.compassView.currentLocation.getTime() != 0L) {
                                    // Location time is in milliseconds, and the camera expects
                                    // seconds. 123 456 789 ms becomes 123 456.
                                    parameters.setGpsTimestamp(preview.compassView.currentLocation.getTime() / 1000L);
                                }
                                preview.camera.setParameters(parameters);
                            }
                            // The shutter callback is passed only when picture sound is on.
                            // Otherwise only the JPEG callback is given.
                            if (preview.appSettings.pictureSound) {
                                preview.camera.takePicture(preview.shutterCallback, null, preview.pictureCallback);
                            } else {
                                preview.camera.takePicture(null, null, preview.pictureCallback);
                            }
                        } else {
                            // Mirror of the B branch: rebuilds the A pair if it is missing and
                            // discards the B pair.
                            if (modeDialogA == null || menuViewA == null) {
                                modeDialogA = new Dialog(MainActivity.this);
                                menuViewA = new ModeDialogA(modeDialogA, getApplicationContext(), previewView, cameraPreview, MainActivity.this, interstitialAd);
                                modeDialogB = null;
                                menuViewB = null;
                            }
                            CameraPreview preview = cameraPreview;
                            preview.compassView = previewView;
                            preview.menuViewA = menuViewA;
                            preview.thumbnailButton = thumbnailButton;
                            preview.busy = true;
                            if (previewView.usingGps) {
                                // 寫入 GPS 資訊到相片參數
                                Camera.Parameters parameters = preview.camera.getParameters();
                                parameters.setGpsLatitude(preview.compassView.currentLocation.getLatitude());
                                parameters.setGpsLongitude(preview.compassView.currentLocation.getLongitude());
                                parameters.setGpsProcessingMethod(preview.compassView.currentLocation.getProvider());
                                parameters.setGpsAltitude(preview.compassView.currentLocation.hasAltitude() ? preview.compassView.currentLocation.getAltitude() : 0.0);
                                if (preview.compassView.currentLocation.getTime() != 0L) {
                                    parameters.setGpsTimestamp(preview.compassView.currentLocation.getTime() / 1000L);
                                }
                                preview.camera.setParameters(parameters);
                            }
                            if (preview.appSettings.pictureSound) {
                                preview.camera.takePicture(preview.shutterCallback, null, preview.pictureCallback);
                            } else {
                                preview.camera.takePicture(null, null, preview.pictureCallback);
                            }
                        }
                    }
                    // 恢復快門按鈕
                    FloatingButton button = shutterButton;
                    // Grows the button back only if it was shrunk, then clears the flag so the
                    // next capture can shrink it again.
                    if (button.animating) {
                        ObjectAnimator fabScaleUpX = ObjectAnimator.ofFloat(button, "scaleX", 0f, 1f);
                        ObjectAnimator fabScaleUpY = ObjectAnimator.ofFloat(button, "scaleY", 0f, 1f);

                        AnimatorSet growAnimatorSet = new AnimatorSet();
                        growAnimatorSet.playTogether(fabScaleUpX, fabScaleUpY);
                        growAnimatorSet.setInterpolator(FloatingButton.growInterpolator);
                        growAnimatorSet.setDuration(200);
                        growAnimatorSet.start();
                        button.animating = false;
                    }
                    // Always restored, whether or not a picture was taken.
                    shutterButton.setClickable(true);
                }

                // The label shows whole seconds left, truncated, so 2900 ms shows 2.
                @Override
                public void onTick(long millisUntilFinished) {
                    // millisUntilFinished 是以毫秒為單位
                    countdownLabel.setText("" + millisUntilFinished / 1000);
                }
            };
            timer.start();
        }
        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        // This activity's own location callback, which is separate from gpsListener, the listener
        // registered with the providers.
        previewView.setLocation(null, true);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
