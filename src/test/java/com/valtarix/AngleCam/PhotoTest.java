/*
 * Robolectric tests that drive MainActivity from the shutter through the countdown and the photo
 * dialog, then check what OK, Cancel and preview mode 2 leave in a temporary media folder. setUp
 * registers a back camera, two shadow sensors, the MediaStoreProvider and the "UserDefault"
 * settings, and points the "media.dir" property at the folder; tearDown clears the camera and
 * properties again. Each test adjusts settings, then calls start(), which builds the activity,
 * feeds it two location fixes, 40 sensor samples and one drawn frame. shoot() and click() then
 * advance the main looper, and files(), read(), assertExports() and assertRecords() compare the
 * written JPEGs, EXIF and exports against expectations computed from the same constants.
 */
package com.valtarix.AngleCam;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SpinnerAdapter;

import androidx.exifinterface.media.ExifInterface;

import app.camera.setting.ModeDialogB;
import app.camera.setting.SettingsMenu;

import host.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

/** A shot from the shutter to the saved files: the photo dialog, OK and Cancel, exports, EXIF, notes and mode 2. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    /**
     * fix() feeds these exact values, GeocoderShadow compares against them with ==, and heading()
     * uses them for the declination; the dialog is expected to print both with six decimals.
     */
    private static final double LAT = 35.681236, LON = 139.767125;
    // Landscape (the default fixed rotation 90), camera 13° below the horizon, facing south-west.
    private static final float[] GRAVITY = {9.5f, 0.8f, 2.2f}, FIELD = {30f, -15f, 20f};
    /**
     * enable() turns all of these keys on; there are four _Photo keys, five _Day keys and five
     * _Month keys, matching the four per-shot suffixes in assertExports and the five DAILY
     * suffixes.
     */
    private static final String[] EXPORTS = {"OrigionalFile_CheckBox1", "TxtFile_Photo_CheckBox", "TxtFile_Day_CheckBox",
            "TxtFile_Month_CheckBox", "CSVFile_Photo_CheckBox", "CSVFile_Day_CheckBox", "CSVFile_Month_CheckBox",
            "CSVFile2_Photo_CheckBox", "CSVFile2_Day_CheckBox", "CSVFile2_Month_CheckBox", "KMLFile_Photo_CheckBox",
            "KMLFile_Day_CheckBox", "KMLFile_Month_CheckBox", "KMLFile2_Day_CheckBox", "KMLFile2_Month_CheckBox"};
    /**
     * Suffixes of the files named after the day (yyyyMMdd) and the month (yyyyMM), checked in
     * assertExports and in the restart test.
     */
    private static final String[] DAILY = {".txt", ".csv", "_val.csv", ".kml", "_conn.kml"};

    /**
     * A fresh folder per test, so files() sees only what the current test wrote.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The settings the tests write before start() and later read back, such as the record Uris in
     * dailyRecords().
     */
    private final SharedPreferences prefs = app.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Both sensors are registered in setUp; each event names its sensor so listeners can tell the
     * two streams apart.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private File media;
    /**
     * Replaceable before start() so a test can send another magnetic reading; angles() reads the
     * same array, so expectations follow what was sent.
     */
    private float[] field = FIELD;
    /**
     * Kept so the restart test can pause, stop and destroy the activity; each start() replaces
     * both fields.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** The app makes its own Geocoder: an address for the first fix only. */
    @Implements(Geocoder.class)
    public static class GeocoderShadow {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Exact double comparison works because fix() passes the constants unchanged; a fix at
            // LAT + 0.002 gets an empty list.
            if (latitude != LAT || longitude != LON) {
                return Collections.emptyList();
            }
            // The spinner test expects three renderings of these fields plus the address line, in
            // that order.
            Address address = new Address(Locale.JAPAN);
            address.setFeatureName("Hall");
            address.setLocality("Chiyoda");
            address.setPostalCode("100-0005");
            address.setAdminArea("Tokyo");
            address.setCountryName("Japan");
            address.setAddressLine(0, "1 Marunouchi, Chiyoda, Tokyo");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() throws Exception {
        // A static field, reset so each test begins with it false regardless of earlier tests.
        SettingsMenu.showing = false;
        shadowOf(app).grantPermissions(CAMERA, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // Every media source reports 100 ms of duration and no preparation delay, so players
        // created during a test can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // One back camera with id 0 and orientation 90; tearDown removes it so cameras do not pile
        // up across tests.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        media = tmp.newFolder("media");
        System.setProperty("media.dir", media.getPath());
        // Content resolver calls to the MediaStore authority reach MediaStoreProvider, and the
        // tests expect the saved files under the media folder.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // A 3000 ms countdown, which shoot() outlasts by idling 3200 ms; Comment0 and Comment1 are
        // the recent notes the spinner test expects, and "tree" also shows up as the note in EXIF
        // and CSV.
        prefs.edit().putInt("CountDownTimer", 3000).putBoolean("KeepCountDownStatus", true)
                .putString("Comment0", "tree").putString("Comment1", "bench").commit();
    }

    @After
    public void tearDown() {
        // camera.jpeg is set only by the OK test, but it is cleared after every test so no later
        // test reads a leftover path.
        ShadowCamera.clearCameraInfo();
        System.clearProperty("media.dir");
        System.clearProperty("camera.jpeg");
    }

    /**
     * Altitude 40 matches the 40 m given to GeomagneticField in heading(); accuracy 5 is expected
     * as "5.0" in the value CSV; the time comes from the shadow clock and sets the declination
     * date.
     */
    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAltitude(40);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /**
     * All keys go into one editor and are written with a single commit.
     */
    private void enable(String... keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.putBoolean(key, true);
        }
        editor.commit();
    }

    /** The screen with a shown fix and steady angles. */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        locate(fix(LAT, LON));
        // 40 steps of 100 ms give four seconds of identical readings, so the smoothed angles
        // settle on the values angles() computes directly.
        for (int i = 0; i < 40; i++) { // one accelerometer sample per 100 ms is used, then smoothed
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            // Clones are sent so that nothing a listener does to the event array can alter GRAVITY
            // or field.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(GRAVITY.clone()).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(magnetometer).setValues(field.clone()).build());
        }
        // The tests draw a frame after each new fix, before shooting.
        frame();
    }

    /** CompassView shows a location from the second fix on. */
    private void locate(Location fix) {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix);
        shadowOf(locations).simulateLocation(fix);
        // Runs the location callbacks posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One frame of the overlay's drawing thread, which Robolectric's surface never starts. */
    private void frame() {
        activity.previewView.drawFrame(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
    }

    /** The shutter, the countdown and the camera. */
    private ModeDialogB shoot() {
        // idleFor(3200) covers the 3000 ms countdown set in setUp with 200 ms to spare; the
        // following idle() runs whatever is posted after it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        activity.shutterButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        shadowOf(Looper.getMainLooper()).idle();
        // Returned whether or not the dialog is showing, so mode 2 and Cancel tests can check that
        // it stays closed.
        return activity.menuViewA;
    }

    private static void click(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Paths are relative to the media folder and sorted by natural String order, the same order as
     * the TreeSet in assertExports, so the lists compare directly.
     */
    private List<String> files() throws Exception {
        try (Stream<Path> walk = Files.walk(media.toPath())) {
            return walk.filter(Files::isRegularFile).map(p -> media.toPath().relativize(p).toString()).sorted()
                    .collect(Collectors.toList());
        }
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(media, path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The first DCIM file that is not an _Original copy; callers take its first 8 and 6 characters
     * as day and month, and get() throws if no photo was saved.
     */
    private String jpeg() throws Exception {
        return new File(files().stream().filter(f -> f.startsWith("DCIM/") && !f.endsWith("_Original.jpg")).findFirst().get()).getName();
    }

    /**
     * The limit -1 keeps trailing empty pieces, so a match at the end still counts: "a,b," split
     * on "," gives three pieces, hence 2; Pattern.quote stops "<?xml" from being read as a regex.
     */
    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /**
     * Drops the outer quotes and splits on ","; for example "\"a\",\"b\"" becomes ["a", "b"].
     */
    private static String[] cells(String line) {
        return line.substring(1, line.length() - 1).split("\",\"", -1);
    }

    /** Exactly these shots' files, each with one header and a record per shot. */
    private void assertExports(String day, String... jpegs) throws Exception {
        String month = day.substring(0, 6), dl = "Download/AngleCam/" + month + "/";
        TreeSet<String> expected = new TreeSet<>();
        for (String jpeg : jpegs) {
            String stem = jpeg.replace(".jpg", "");
            expected.addAll(Arrays.asList("DCIM/AngleCam/" + month + "/" + jpeg, "DCIM/AngleCam/" + month + "/" + stem + "_Original.jpg"));
            for (String suffix : new String[] {".txt", ".csv", "_val.csv", ".kml"}) {
                expected.add(dl + stem + suffix);
                // Each per-shot export must hold that shot alone, while the day and month files
                // below must hold every shot in order.
                assertRecords(dl + stem + suffix, jpeg);
            }
        }
        for (String name : new String[] {day, month}) {
            for (String suffix : DAILY) {
                expected.add(dl + name + suffix);
                assertRecords(dl + name + suffix, jpegs);
            }
        }
        assertEquals(new ArrayList<>(expected), files());
    }

    private void assertRecords(String path, String... jpegs) throws Exception {
        String text = read(path);
        if (path.endsWith(".txt")) {
            assertEquals(path, jpegs.length, count(text, "\u25A0 "));
        } else if (path.endsWith(".kml")) {
            assertEquals(path, 1, count(text, "<?xml"));
            assertTrue(path, text.endsWith("\t</Placemark>\n</Document>\n</kml>\n"));
            assertEquals(path, jpegs.length, count(text, "<Point><coordinates>"));
            assertFalse(path, text.contains("null"));
            // The regex drops everything up to the last slash and the .kml ending, so
            // ".../IMG_00001.kml" expects the name "IMG_00001_A".
            assertTrue(path, text.contains("\t<name>" + path.replaceAll(".*/|\\.kml$", "") + "_A</name>\n"));
        } else {
            String[] lines = text.split("\n");
            assertEquals(path, jpegs.length + 1, lines.length);
            assertEquals(path, 1, count(text, "\"File name\""));
            for (int i = 1; i < lines.length; i++) {
                assertEquals(path, jpegs[i - 1], cells(lines[i])[0]);
                // Each row must have as many cells as the header.
                assertEquals(lines[i], cells(lines[0]).length, cells(lines[i]).length);
            }
        }
        for (String jpeg : jpegs) {
            assertTrue(path, text.contains(jpeg));
        }
    }

    /**
     * Reads the five stored Uris of the day files; a key never written yields null.
     */
    private List<String> dailyRecords() {
        return Stream.of("TXT_Day", "CSV_Day", "CSV_Scalar_Day", "KML_Day", "KML_Conn_Day")
                .map(key -> prefs.getString("FileNameA10_" + key + "_Uri", null)).collect(Collectors.toList());
    }

    private float[] angles() {
        // Orientation in radians: o[0] azimuth, o[1] pitch, o[2] roll.
        float[] r = new float[9], o = new float[3];
        SensorManager.getRotationMatrix(r, null, GRAVITY, field);
        SensorManager.getOrientation(r, o);
        return o;
    }

    /** True north: the azimuth turned a quarter for landscape, plus the declination at the fix and the calibration. */
    private double heading(Location shown) {
        float declination = new GeomagneticField((float) LAT, (float) LON, 40f, shown.getTime()).getDeclination();
        // Adding 720 keeps the sum positive before %, since Java's % keeps a negative sign: about
        // -40 becomes 680, then 320, which the calibrated test expects with "NW".
        return (Math.toDegrees(angles()[0]) + declination + 90 + prefs.getFloat("AngleOffset_Azimuth", 0) + 720) % 360;
    }

    /** The camera's elevation (from the roll) and the device's pitch. */
    private String pitch() {
        float[] o = angles();
        // Locale.ROOT keeps the decimal point a dot; a roll of -90° gives an elevation of 0.0°.
        return String.format(Locale.ROOT, "%.1f° (%.1f°)", -(Math.toDegrees(o[2]) + 90), Math.toDegrees(o[1]));
    }

    @Test
    public void shutterWithCountdownShowsTheDialogWithPositionAnglesAndTime() {
        start();
        Location shown = activity.previewView.currentLocation;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        activity.shutterButton.performClick();
        // After 1500 ms of the 3000 ms countdown the label reads "2" and the dialog is not yet up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ModeDialogB dialog = activity.menuViewA;
        assertEquals("2", activity.countdownLabel.getText().toString());
        assertFalse(dialog.dialog.isShowing());
        // The minute is taken before and after the rest of the countdown, so the check holds even
        // if a minute boundary is crossed.
        SimpleDateFormat minutes = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        String before = minutes.format(new Date());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        String after = minutes.format(new Date());

        assertTrue(dialog.dialog.isShowing());
        // The preview stays locked while the dialog is open; OK and Cancel must unlock it.
        assertTrue(activity.cameraPreview.locked);
        assertEquals("35.681236", dialog.latitudeView.getText().toString());
        assertEquals("139.767125", dialog.longitudeView.getText().toString());
        assertEquals(Math.round(heading(shown)) + "° (SW)", dialog.azimuthView.getText().toString());
        assertEquals(pitch(), dialog.pitchView.getText().toString());
        String time = dialog.timeView.getText().toString();
        assertTrue(time, time.equals(before) || time.equals(after));
    }

    @Test
    public void headingLeftOfACalibratedNorthCountsOnFrom360() {
        prefs.edit().putFloat("AngleOffset_Azimuth", -130f).commit();
        field = new float[] {30f, 25f, 10f}; // the sensor's azimuth is about 8°: the sum is about -40°
        start();
        double heading = heading(activity.previewView.currentLocation);
        assertEquals(Math.round(heading) + "° (NW)", shoot().azimuthView.getText().toString());
    }

    @Test
    public void okSavesTheStampedPhotoWithExifTheOriginalAndEveryExport() throws Exception {
        // A solid 640 × 480 JPEG at quality 95 served through "camera.jpeg"; the _Original copy
        // must match it byte for byte.
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF5080B0);
        File camera = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(camera)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        System.setProperty("camera.jpeg", camera.getPath());
        enable(EXPORTS);
        start();
        double heading = heading(activity.previewView.currentLocation);
        ModeDialogB dialog = shoot();
        // Nothing may be written before OK is pressed.
        assertEquals(Collections.emptyList(), files());

        click(dialog.okButton);
        assertFalse(dialog.dialog.isShowing());
        assertFalse(activity.cameraPreview.locked);
        String jpeg = jpeg(), month = jpeg.substring(0, 6);
        assertExports(jpeg.substring(0, 8), jpeg);
        String folder = "DCIM/AngleCam/" + month + "/";
        assertArrayEquals(Files.readAllBytes(camera.toPath()), Files.readAllBytes(new File(media, folder + jpeg.replace(".jpg", "_Original.jpg")).toPath()));
        File stamped = new File(media, folder + jpeg);
        Bitmap photo = BitmapFactory.decodeFile(stamped.getPath());
        assertEquals(Arrays.asList(640, 480), Arrays.asList(photo.getWidth(), photo.getHeight()));
        // The stamp's light box at the lower left lies on the plain frame.
        assertTrue(Color.red(photo.getPixel(20, 400)) > Color.red(photo.getPixel(320, 240)) + 40);
        ExifInterface exif = new ExifInterface(stamped.getPath());
        String comment = "Note: tree\nAzimuth: " + Math.round(heading) + "° (SW)\nPitch: " + pitch();
        // EXIF text is ASCII; ExifInterface reads other bytes and line feeds as '?'.
        assertEquals(comment.replaceAll("[^ -~]", "?"), exif.getAttribute(ExifInterface.TAG_USER_COMMENT));
        // The direction must be within 0.01° of the expected heading, with reference "T", while
        // the destination bearing reference is "M".
        assertEquals(heading, exif.getAttributeDouble(ExifInterface.TAG_GPS_IMG_DIRECTION, -1), 0.01);
        assertEquals("T", exif.getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION_REF));
        assertEquals("M", exif.getAttribute(ExifInterface.TAG_GPS_DEST_BEARING_REF));
        // Second line of the per-shot value CSV; cells 0, 1, 2, 5, 6, 7 and the last are checked.
        String[] row = cells(read("Download/AngleCam/" + month + "/" + jpeg.replace(".jpg", "_val.csv")).split("\n")[1]);
        assertEquals(Arrays.asList(jpeg, "35.681236", "139.767125", "5.0", "" + Math.round(heading), "SW", "tree"),
                Arrays.asList(row[0], row[1], row[2], row[5], row[6], row[7], row[row.length - 1]));
    }

    @Test
    public void stampTakesTheColoursOfTheTextSettings() throws Exception {
        // With these indices the assertions below expect a blue box and red text.
        prefs.edit().putInt("Text_Color", 5).putInt("Background_Color", 13).putInt("Background_Transparency", 10).commit();
        start();
        click(shoot().okButton);
        String jpeg = jpeg();
        Bitmap photo = BitmapFactory.decodeFile(new File(media, "DCIM/AngleCam/" + jpeg.substring(0, 6) + "/" + jpeg).getPath());
        // The camera's 320 x 240 frame: the stamp box at the lower left, right of its first line.
        int box = photo.getPixel(100, 145), red = 0;
        assertTrue(Integer.toHexString(box), Color.blue(box) > 200 && Color.red(box) < 50 && Color.green(box) < 50);
        // Scans the lower-left quarter, 160 × 120 = 19200 pixels, and needs more than 100 reddish
        // ones.
        for (int x = 0; x < 160; x++) {
            for (int y = 120; y < 240; y++) {
                int pixel = photo.getPixel(x, y);
                // Small red text on blue comes out of the JPEG red-violet: red without green.
                red += Color.red(pixel) > 60 && Color.green(pixel) < Color.red(pixel) / 4 ? 1 : 0;
            }
        }
        assertTrue("text pixels: " + red, red > 100);
    }

    @Test
    public void secondShotAppendsToTheDailyFilesAndConnectsThePoints() throws Exception {
        enable(EXPORTS);
        // Format 1 names shots by serial number, so the second shot can be named without reading
        // the first.
        prefs.edit().putInt("Storage_Filename_Format", 1).commit(); // IMG_00001, IMG_00002
        start();
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        click(shoot().okButton);
        Location next = fix(LAT + 0.002, LON + 0.0025); // about 320 m to the north-east
        locate(next);
        frame();
        click(shoot().okButton);

        assertExports(day, "IMG_00001.jpg", "IMG_00002.jpg");
        String conn = read("Download/AngleCam/" + day.substring(0, 6) + "/" + day + "_conn.kml");
        assertEquals(1, count(conn, "<name>Connection 1</name>"));
        assertEquals(1, count(conn, "<LineString>"));
        // The first point's line is checked literally; the second point's third value is left
        // open.
        assertTrue(conn, conn.contains("\t\t\t\t" + LON + "," + LAT + ",3.56\n\t\t\t\t" + next.getLongitude() + "," + next.getLatitude() + ","));
        float[] metres = new float[1];
        Location.distanceBetween(LAT, LON, next.getLatitude(), next.getLongitude(), metres);
        // The distance printed in the KML must be within 1 m of Location.distanceBetween for the
        // two fixes.
        assertEquals(metres[0], Double.parseDouble(conn.replaceAll("(?s).*Distance \\(m\\): ([0-9.]+)<.*", "$1")), 1.0);
    }

    @Test
    public void serialNamesWithAQuoteAreCheckedAndSaved() throws Exception {
        // The prefix holds an apostrophe, and no exports are enabled, so only the two photos are
        // expected.
        prefs.edit().putInt("Storage_Filename_Format", 1).putString("Storage_Filename_Sequence_Prefix", "Ann's ").commit();
        start();
        click(shoot().okButton);
        ((GlobalVariable) app).serialNumber = 1; // the first name is taken: the next one is used
        click(shoot().okButton);
        String folder = "DCIM/AngleCam/" + new SimpleDateFormat("yyyyMM").format(new Date()) + "/";
        // Despite the counter going back to 1, the second photo becomes 00002 rather than
        // overwriting 00001.
        assertEquals(Arrays.asList(folder + "Ann's 00001.jpg", folder + "Ann's 00002.jpg"), files());
    }

    @Test
    @Config(shadows = GeocoderShadow.class)
    public void noteSpinnerListsTheGeocodedAddressAndTheRecentNotes() {
        start();
        ModeDialogB dialog = shoot();

        SpinnerAdapter items = dialog.spinner.getAdapter();
        List<Object> listed = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            listed.add(items.getItem(i));
        }
        assertEquals(Arrays.asList("[Address]", "Hall\nChiyoda 100-0005\nTokyo\nJapan", "100-0005 Japan\nTokyo\nChiyoda\nHall",
                "1 Marunouchi, Chiyoda, Tokyo", "[Recent notes]", "tree", "bench"), listed);
        // Position 4 is the "[Recent notes]" header, while the note field holds Comment0.
        assertEquals(4, dialog.spinner.getSelectedItemPosition());
        assertEquals("tree", dialog.noteField.getText().toString());
    }

    @Test
    public void previewMode2SavesWithoutTheDialog() throws Exception {
        // Only the original and the day text file are enabled, so no month text file is expected.
        enable("OrigionalFile_CheckBox1", "TxtFile_Day_CheckBox");
        prefs.edit().putInt("PreviewMode", 2).commit();
        start();
        ModeDialogB dialog = shoot();

        assertFalse(dialog.dialog.isShowing());
        // In mode 2 the preview is not left locked and the files are there without pressing OK.
        assertFalse(activity.cameraPreview.locked);
        String jpeg = jpeg(), month = jpeg.substring(0, 6), daily = "Download/AngleCam/" + month + "/" + jpeg.substring(0, 8) + ".txt";
        assertEquals(Arrays.asList("DCIM/AngleCam/" + month + "/" + jpeg,
                "DCIM/AngleCam/" + month + "/" + jpeg.replace(".jpg", "_Original.jpg"), daily), files());
        assertRecords(daily, jpeg);
    }

    @Test
    public void cancelWritesNothingAndClosesTheDialog() throws Exception {
        enable(EXPORTS);
        start();
        ModeDialogB dialog = shoot();
        assertTrue(activity.cameraPreview.locked);

        click(dialog.cancelButton);
        assertFalse(dialog.dialog.isShowing());
        assertFalse(activity.cameraPreview.locked);
        // Cancel leaves the media folder empty even with every export enabled.
        assertEquals(Collections.emptyList(), files());
    }

    /** Recording a shot rests on finding the day's records again; after a restart only the preferences know them. */
    @Test
    public void dailyRecordsAreFoundAgainAfterARestartAndStartAfreshWhenGone() throws Exception {
        enable(EXPORTS);
        prefs.edit().putInt("Storage_Filename_Format", 1).commit();
        start();
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date()), dl = "Download/AngleCam/" + day.substring(0, 6) + "/";
        click(shoot().okButton);
        // Captured after the first shot, so the check after the restart proves the stored Uris
        // were reused.
        List<String> records = dailyRecords();
        // Destroying the activity leaves only the preferences and the files to carry the records
        // into the new one.
        controller.pause().stop().destroy();
        start();
        click(shoot().okButton);
        assertExports(day, "IMG_00001.jpg", "IMG_00002.jpg");
        assertEquals(records, dailyRecords()); // the same records, not new ones of the same name
        for (String record : records) {
            // Deletes only the five day records; the month files are left in place.
            app.getContentResolver().delete(Uri.parse(record), null, null);
        }
        click(shoot().okButton);
        for (String suffix : DAILY) {
            // The day files start over with the third shot alone, while the month files keep all
            // three shots in order.
            assertRecords(dl + day + suffix, "IMG_00003.jpg");
            assertRecords(dl + day.substring(0, 6) + suffix, "IMG_00001.jpg", "IMG_00002.jpg", "IMG_00003.jpg");
        }
    }
}
