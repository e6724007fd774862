package app.camera.setting;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;

import com.valtarix.AngleCam.GlobalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The live overlay: coordinate formats, UTM, datums, the geoid grid and azimuth smoothing. */
@RunWith(RobolectricTestRunner.class)
public class CompassViewTest {

    private final GlobalVariable settings = (GlobalVariable) RuntimeEnvironment.getApplication();
    private final CompassView view = new CompassView(settings);

    @Test
    public void formatsLatitudeAndLongitudeInEachDisplayFormat() {
        view.formatCoordinates(35.6812345678, 139.7671234, 0);
        assertEquals("35.681235", view.coordinateStrings[0]);
        assertEquals("139.767123", view.coordinateStrings[1]);
        view.formatCoordinates(-35.5, -0.25, 1);
        assertEquals("-35°30.0′", view.coordinateStrings[0]);
        assertEquals("-0°15.0′", view.coordinateStrings[1]);
        view.formatCoordinates(35.5125, 139.5125, 2);
        assertEquals("35°30′45″", view.coordinateStrings[0]);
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
        view.toUtm(35.681236, 139.767125);
        assertEquals("54S", view.coordinateStrings[0]);
        assertEquals(388435, Integer.parseInt(view.coordinateStrings[1]), 2);
        assertEquals(3949293, Integer.parseInt(view.coordinateStrings[2]), 2);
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
        assertEquals(39.910403, Double.parseDouble(view.coordinateStrings[0]), 2e-6);
        assertEquals(116.403244, Double.parseDouble(view.coordinateStrings[1]), 2e-6);

        settings.coordinateSystem = 2; // BD-09
        view.drawOverlay(canvas);
        assertEquals(39.916744, Double.parseDouble(view.coordinateStrings[0]), 2e-6);
        assertEquals(116.409616, Double.parseDouble(view.coordinateStrings[1]), 2e-6);

        settings.coordinateSystem = 0; // WGS-84 as measured
        view.drawOverlay(canvas);
        assertEquals("39.909", view.coordinateStrings[0]);
        assertEquals("116.397", view.coordinateStrings[1]);
    }

    @Test
    public void looksUpTheGeoidHeightFromTheEgm96Grid() throws Exception {
        // Values of /usr/share/proj/egm96_15.gtx: a grid node and a point between four nodes.
        assertEquals(17.162, view.lookupElevationOffset(0, 0), 0.01);
        assertEquals(-28.953, view.lookupElevationOffset(86.92, 27.98), 0.01);
        // Western longitudes wrap to 0..360: the same node from either side.
        assertEquals(view.lookupElevationOffset(359.9, 51.5), view.lookupElevationOffset(-0.1, 51.5), 1e-4);
        assertEquals(-9996, view.lookupElevationOffset(0, 91), 0);
    }

    @Test
    public void smoothsTheAzimuthAcrossNorth() {
        settings.smoothingLevel = 0;
        for (int i = 0; i < 10; i++) view.smoothAzimuth(355, 0);
        float average = 0;
        for (int i = 0; i < 5; i++) average = view.smoothAzimuth(5, 0);
        // Half the history near 355°, half near 5°: the mean lies at north, not at 180°.
        assertEquals(360, average, 1);
    }
}
