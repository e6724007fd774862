/*
 * Holds every user setting and the open camera's capabilities as public fields of the one
 * Application object, which the activity, its dialogs and listeners share. Values come from the
 * "UserDefault" preferences when the main screen starts, and go back there when a dialog's OK is
 * pressed or the app exits; the class itself loads and saves nothing. The per-camera arrays are
 * indexed by cameraId, while the list fields describe only the camera now open.
 */
package com.valtarix.AngleCam;

import android.hardware.Camera;

import java.util.Locale;

/**
 * As the Application subclass it has one instance per process, so a field set on one screen is
 * seen by every other without being passed around.
 */
public class GlobalVariable extends android.app.Application {

    // Screen density and live-overlay font size
    public float displayScale;
    public int baseTextSize;

    // 文字設定 (TextSettingDialog)
    public int textColor;
    public int textTransparency;
    public int textStyle;
    public int textFontFamily;
    public int textSize;
    public int overlayPosition;
    public int textOutline;
    public int textStrokeColor;
    public int backgroundColor;
    public int backgroundTransparency;
    public int backgroundWidth;
    public int backgroundHeight;
    /**
     * Loading maps an old stored value of 2 to 0 and turns previewGps, previewAzimuth and both
     * angle sides off.
     */
    public int textCameraPreview;

    // Items stamped on the photo
    public boolean latitudeEnabled;
    public boolean longitudeEnabled;
    public boolean altitudeEnabled;
    public boolean accuracyEnabled;
    public boolean azimuthEnabled;
    public boolean pitchAngleEnabled;
    public boolean saveTimeEnabled;
    public boolean noteEnabled;
    public boolean showNoteLabel;
    public boolean comment2Enabled;

    // Recent notes, newest first (30 saved, one spare slot)
    public String[] comments = new String[31];

    // 日期時間格式
    public int azimuthFormat;
    public int pitchAngleFormat;
    public int dateFormatIndex;
    public int weekFormatIndex;
    public int dateTimeSeparator;
    public int timeFormat;
    public int timeTimezoneSeparator;
    public int timezoneFormatIndex;
    public boolean useGpsTime;

    // Files written per photo, day and month
    public boolean originalFileEnabled;
    public boolean txtPhotoEnabled;
    public boolean txtDayEnabled;
    public boolean txtMonthEnabled;
    public boolean csvPhotoEnabled;
    public boolean csvDayEnabled;
    public boolean csvMonthEnabled;
    public boolean csv2PhotoEnabled;
    public boolean csv2DayEnabled;
    public boolean csv2MonthEnabled;
    public boolean kmlPhotoEnabled;
    public boolean kmlDayEnabled;
    public boolean kmlMonthEnabled;
    public boolean kml2DayEnabled;
    public boolean kml2MonthEnabled;

    // Android 10+ MediaStore records of the day and month files
    public String dayTxtUri;
    public String dayTxtFileName;
    public String monthTxtUri;
    public String monthTxtFileName;
    public String csvDayUri;
    public String csvDayFilename;
    public String csvMonthUri;
    public String csvMonthFilename;
    public String csv2DayUri;
    public String csv2DayFilename;
    public String csv2MonthUri;
    public String csv2MonthFilename;
    public String dayKmlUri;
    public String dayKmlFileName;
    public String monthKmlUri;
    public String monthKmlFileName;
    public String dailyConnKmlUri;
    public String dailyConnKmlFilename;
    public String monthlyConnKmlUri;
    public String monthlyConnKmlFilename;

    // 儲存位置與檔名
    public String storageDirectory;
    public String storageDirectoryA10;
    public int subDirectoryFormat;
    public int subDirectoryFormatA10;
    public int storageVolumeIndex;
    public String[] storageVolumeNames = new String[4];
    public int fileNameMode;
    public String fileNamePrefix;
    public int serialDigits;
    /**
     * Saved under "Storage_Filename_Sequence_CurrentValue" whenever the app exits, by the back key
     * or by the exit button.
     */
    public int serialNumber;
    public boolean filenameSequenceReset;
    public int dailySerialNumber;
    public String folderName = "AngleCam";
    public Locale locale = Locale.getDefault();
    /**
     * Either a content Uri or a plain file path; "NoPhotoYet" means nothing was saved yet, and the
     * thumbnail button then does nothing. Stored as "LastPhotoPath" on exit.
     */
    public String lastImagePath;

    // Central point (crosshair)
    public int crosshairSize;
    public boolean centralPointEnabled;

    // 預覽畫面顯示項目
    public boolean previewCentralPoint;
    public boolean previewGps;
    public boolean previewGrid;
    public boolean previewHorizontal;
    public boolean previewAzimuth;
    public boolean showLeftAngle;
    public boolean showRightAngle;
    public boolean previewGallery;
    public boolean previewShutter;
    public boolean previewThumbnail;

    // Camera; the size and flash lists are filled by CameraPreview
    public int cameraCount;
    /**
     * Index into the per-camera arrays; the switch button advances it as (cameraId + 1) %
     * cameraCount, so with three cameras 2 becomes 0, and cameraCount must be at least 1. The
     * four-slot arrays below hold ids 0 to 3.
     */
    public int cameraId;
    public int previousCameraId;
    /**
     * Position of the chosen size in pictureSizes, one slot per camera id, stored under keys
     * ending in "_cid" plus the id, such as "Camera_SupportedSizes_Spinner1_cid0".
     */
    public int[] pictureSizeIndex = new int[4];
    public int[] previewSizeIndex = new int[4];
    /**
     * Position in flashModes per camera id; the back camera starts at 2, its "off", and the tests
     * see -1 for the front camera, which has no flash modes.
     */
    public int[] flashModeIndex = new int[4];
    /**
     * Describes only the open camera and is replaced on every switch; null when that camera
     * reports no flash modes.
     */
    public String[] flashModes;
    /**
     * Reread from the open camera on each switch, so an index is meaningful only together with the
     * camera it was chosen for.
     */
    public Camera.Size[] pictureSizes;
    public Camera.Size[] previewSizes;
    public int flashDelay;
    /**
     * A JPEG percentage: the camera dialog's third quality choice stores 80.
     */
    public int photoQuality;
    public boolean pictureSound;
    public int pictureProposedLimit;
    /**
     * Milliseconds: the fourth timer choice stores 3000.
     */
    public int countDownTimer;
    public boolean keepCountDownStatus;
    public int orientationMode;
    public int savedOrientationMode;
    public boolean rotationBug;
    public boolean uploadRotationBug;
    public int previewMode;
    public int userLanguage;
    public int savedUserLanguage;

    // KML placemarks
    public boolean showImage;
    public boolean showImageLink;
    public boolean useAlternateImage;
    public String imageBaseUrl;
    public String hostPrefix = "www";
    public String nameSuffix = "A";

    // GPS
    public int unitSystem;
    public int coordinateFormat;
    public int coordinateSystem;
    public int gpsMode;
    public boolean gpsDetect;
    public boolean useLastKnownLocation;

    // 角度校正與感測器
    public float azimuthOffset;
    public float pitchOffset;
    /**
     * Both get the same value when an old single offset is migrated: 12.5 under the old key loads
     * into each.
     */
    public float offsetAngleLandscape;
    public float offsetAnglePortrait;
    public float visibleAngleHorizontal;
    public float visibleAngleVertical;
    public boolean uploadVisibleAngle;
    public boolean uploadAngleOffset;
    public int smoothingLevel;
    public int sensorDelay;

    // Other
    public float screenSize;
    public int installVersion;
    public boolean debugBug1;
    public boolean debugBug2;
    public boolean debugBug3;
    /**
     * Read from "Other_VolumeKey2Zoom_bool"; when on, each volume key press steps the zoom one
     * level.
     */
    public boolean volumeKeyZoom;

    // 廣告: at most one interstitial every 10 pictures and 10 minutes
    public long adLastShowTimestamp;
    public int adPictureCount;
    public int adPictureLimit = 10;
    /**
     * 10 * 60 * 1000 = 600000 ms; the L suffix makes the product a long.
     */
    public long adShowInterval = 10 * 60 * 1000L;

    // External capture request
    public boolean externalCaptureMode;
    public boolean externalCaptureSaveData;

    // Photo stamp text
    public int fontSize;
    public int noteLines;
}
