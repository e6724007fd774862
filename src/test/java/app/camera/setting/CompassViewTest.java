/*
 * Exercises the live overlay view: format, UTM, geoid and smoothing helpers are called on a view
 * built straight from the Application settings, while the level-line test builds the whole main
 * screen with shadow sensors and reads back drawn pixels. Results come back through the view's
 * coordinateStrings array, whose slots hold latitude and longitude, or zone, easting and northing
 * after toUtm.
 */
package app.camera.setting;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;

import com.valtarix.AngleCam.GlobalVariable;
import com.valtarix.AngleCam.MainActivity;

import host.CameraShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

/** The live overlay: coordinate formats, UTM, datums, the geoid grid, azimuth smoothing and the level line. */
@RunWith(RobolectricTestRunner.class)
public class CompassViewTest {

    private final GlobalVariable settings = (GlobalVariable) RuntimeEnvironment.getApplication();
    /**
     * Built without an activity, so the helpers are reached directly; it shares the settings
     * object above, so fields set in a test change what it draws.
     */
    private final CompassView view = new CompassView(settings);

    @Test
    public void formatsLatitudeAndLongitudeInEachDisplayFormat() {
        // Format 0 is decimal degrees rounded to six places: 35.6812345678 gives 35.681235.
        view.formatCoordinates(35.6812345678, 139.7671234, 0);
        assertEquals("35.681235", view.coordinateStrings[0]);
        assertEquals("139.767123", view.coordinateStrings[1]);
        // Format 1 is signed degrees and decimal minutes; -0.25° is 0° 15.0′ and still keeps its
        // minus.
        view.formatCoordinates(-35.5, -0.25, 1);
        assertEquals("-35°30.0′", view.coordinateStrings[0]);
        assertEquals("-0°15.0′", view.coordinateStrings[1]);
        // Format 2 splits 0.5125° into 30.75′, so 30′ and 0.75 × 60 = 45″.
        view.formatCoordinates(35.5125, 139.5125, 2);
        assertEquals("35°30′45″", view.coordinateStrings[0]);
        // Formats 3 to 5 repeat 0 to 2 with a hemisphere letter in place of the sign.
        view.formatCoordinates(-33.5, 151.25, 3);
        assertEquals("33.5°S", view.coordinateStrings[0]);
        assertEquals("151.25°E", view.coordinateStrings[1]);
        view.formatCoordinates(35.5, -0.5, 4);
        assertEquals("35°30.0′N", view.coordinateStrings[0]);
        assertEquals("0°30.0′W", view.coordinateStrings[1]);
        view.formatCoordinates(-35.5125, 139.5125, 5);
        assertEquals("35°30′45″S", view.coordinateStrings[0]);
        assertEquals("139°30′45″E", view.coordinateStrings[1]);
    }

    @Test
    public void convertsToUtmInBothHemispheres() {
        // Zone = floor((139.767 + 180) / 6) + 1 = 54, and 35.68° N lies in latitude band S (32° to
        // 40°); easting and northing may be off by 2 m.
        view.toUtm(35.681236, 139.767125);
        assertEquals("54S", view.coordinateStrings[0]);
        assertEquals(388435, Integer.parseInt(view.coordinateStrings[1]), 2);
        assertEquals(3949293, Integer.parseInt(view.coordinateStrings[2]), 2);
        // South of the equator: floor(331.2153 / 6) + 1 = 56 and band H (−40° to −32°); the
        // northing includes the 10,000,000 m false northing, hence over six million.
        view.toUtm(-33.8568, 151.2153);
        assertEquals("56H", view.coordinateStrings[0]);
        assertEquals(334900, Integer.parseInt(view.coordinateStrings[1]), 2);
        assertEquals(6252288, Integer.parseInt(view.coordinateStrings[2]), 2);
    }

    @Test
    public void overlayShowsThePositionInTheChosenDatum() {
        Location fix = new Location("gps");
        fix.setLatitude(39.909);
        fix.setLongitude(116.397);
        view.setLocation(fix, true);
        settings.previewGps = true;
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));

        settings.coordinateSystem = 1; // GCJ-02
        view.drawOverlay(canvas);
        // A tolerance of 2e-6° is about 0.2 m on the ground; each redraw converts the same stored
        // fix afresh, so changing coordinateSystem between draws is enough.
        assertEquals(39.910403, Double.parseDouble(view.coordinateStrings[0]), 2e-6);
        assertEquals(116.403244, Double.parseDouble(view.coordinateStrings[1]), 2e-6);

        settings.coordinateSystem = 2; // BD-09
        view.drawOverlay(canvas);
        assertEquals(39.916744, Double.parseDouble(view.coordinateStrings[0]), 2e-6);
        assertEquals(116.409616, Double.parseDouble(view.coordinateStrings[1]), 2e-6);

        settings.coordinateSystem = 0; // WGS-84 as measured
        view.drawOverlay(canvas);
        // With no conversion the stored values come back as the input text, not padded to six
        // places.
        assertEquals("39.909", view.coordinateStrings[0]);
        assertEquals("116.397", view.coordinateStrings[1]);
    }

    @Test
    public void looksUpTheGeoidHeightFromTheEgm96Grid() throws Exception {
        // Values of /usr/share/proj/egm96_15.gtx: a grid node and a point between four nodes.
        assertEquals(17.162, view.lookupElevationOffset(0, 0), 0.01);
        // Longitude comes first and latitude second, as the wrap check below shows; 86.92 and
        // 27.98 lie off the quarter-degree nodes, so the value is interpolated.
        assertEquals(-28.953, view.lookupElevationOffset(86.92, 27.98), 0.01);
        // Western longitudes wrap to 0..360: the same node from either side.
        assertEquals(view.lookupElevationOffset(359.9, 51.5), view.lookupElevationOffset(-0.1, 51.5), 1e-4);
        // A latitude beyond 90 gives exactly -9996, so no tolerance is allowed.
        assertEquals(-9996, view.lookupElevationOffset(0, 91), 0);
    }

    /** Landscape (the default fixed rotation 90): the camera looks at the horizon, then tilts down. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void levelLineMovesWithTheTiltByTheCameraViewAngle() throws Exception {
        // Permissions granted and one camera registered, so setup builds the whole screen instead
        // of asking or finishing.
        shadowOf(settings).grantPermissions(CAMERA, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        SensorManager sensors = (SensorManager) settings.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // The sensors are added before the activity starts, so it finds both when it registers its
        // listeners.
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        CompassView overlay = Robolectric.buildActivity(MainActivity.class).setup().get().previewView;
        float[] rows = new float[2];
        for (int tilt = 0; tilt < 2; tilt++) {
            // Tilt 0 then 10°: gravity is split between x (cos) and z (sin), so level reads 9.81
            // on x alone, and 10° down gives about 9.66 and 1.70.
            double down = Math.toRadians(10 * tilt);
            Thread.sleep(settings.sensorDelay); // one accelerometer sample per sensorDelay ms is used
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {(float) (9.81 * Math.cos(down)), 0f, (float) (9.81 * Math.sin(down))}).build());
            for (int i = 0; i < 40; i++) { // each field sample smooths the angles further
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                        .setValues(new float[] {30f, -15f, 20f}).build());
            }
            Bitmap frame = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
            // Draws into an off-screen 480 × 320 bitmap so its pixels can be read back; native
            // graphics mode makes the drawing real.
            overlay.drawFrame(new Canvas(frame));
            // The mean row of the yellow line at a quarter of the width.
            float sum = 0, weight = 0;
            for (int y = 0; y < 320; y++) {
                int pixel = frame.getPixel(120, y);
                // Red and green must both exceed twice blue plus 50, so (255, 255, 0) passes while
                // white (255, 255, 255) fails, as 255 < 560.
                if (Color.green(pixel) > 2 * Color.blue(pixel) + 50 && Color.red(pixel) > 2 * Color.blue(pixel) + 50) {
                    // Weighting rows by alpha lets the faint anti-aliased edges count less than
                    // the solid centre of the line.
                    sum += y * Color.alpha(pixel);
                    weight += Color.alpha(pixel);
                }
            }
            // If no pixel matched, weight stays 0 and the row is NaN, which fails the assertions
            // below.
            rows[tilt] = sum / weight;
        }
        // Camera info is static shadow state, so it is cleared before the assertions, which could
        // fail and leave it behind.
        ShadowCamera.clearCameraInfo();
        // Level, the line lies on the middle row, 320 / 2 = 160.
        assertEquals(160, rows[0], 1);
        // Ten degrees down moves the horizon up by 10 * viewHeight / the vertical view angle.
        assertEquals(10 * 320 / CameraShadow.VIEW_ANGLES[1], rows[0] - rows[1], 1);
    }

    @Test
    public void smoothsTheAzimuthAcrossNorth() {
        settings.smoothingLevel = 0;
        for (int i = 0; i < 10; i++) view.smoothAngle(355, 0);
        float average = 0;
        // The expected value is near 360, so a result near 0 would fail the one-degree tolerance
        // even though it points the same way.
        for (int i = 0; i < 5; i++) average = view.smoothAngle(5, 0);
        // Half the history near 355°, half near 5°: the mean lies at north, not at 180°.
        assertEquals(360, average, 1);
    }
}
