/*
 * Draws a transparent overlay over a camera preview on its own thread: a grid, a crosshair, a
 * level line, tilt and heading readouts, and a panel with coordinates, elevation, accuracy and fix
 * time. Other code feeds it by writing the public fields rawOrientation, gravity, landscape and
 * compassEnabled and by calling setLocation, which also computes magnetic declination and a geoid
 * offset once. smoothAngle gives per-sensor smoothing of angle samples. Once the surface exists,
 * run repeatedly locks the canvas and calls drawFrame, which clears it, draws the fixed guides and
 * then calls drawOverlay for the sensor and location text. Each frame reads display options from
 * the shared application settings object, but the overlay text paints only change when initPaints
 * runs again.
 */
package app.camera.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.valtarix.AngleCam.GlobalVariable;
import com.valtarix.AngleCam.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;

public class CompassView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Text scale times 0.1*(backgroundWidth+1), set in initPaints; through rectScale it widens the
     * location panel rectangle when custom overlay text is selected.
     */
    public float lineScale;
    /**
     * Equals 0.1*(textSize+1), set in initPaints; it scales the custom overlay font and, through
     * textSizeFactor, the line spacing of the location panel.
     */
    public float textScale;
    /**
     * The drawing loop in run continues only while this is true; it starts false, so run returns
     * at once unless it is set before the thread starts.
     */
    public boolean running = false;
    public Context context;
    public SurfaceHolder surfaceHolder;
    public Handler handler;
    public GlobalVariable settings;
    public Paint grayPaint, textPaint, whitePaint, backgroundPaint, gridPaint, darkGrayPaint, redPaint, yellowPaint; // colors
    /**
     * Scratch string reused throughout drawOverlay; the compass-point label set in the azimuth
     * block is still held when the location panel prints the azimuth, so that block must run
     * first.
     */
    public String displayText = null;
    /**
     * Fraction of the width kept free at each side of the level line; its endpoints lie on a
     * circle of radius (0.5-0.125)*viewWidth.
     */
    public float offsetRatio = (float) 0.125;
    /**
     * Canvas size in pixels, refreshed by drawFrame at the start of every frame.
     */
    public int viewWidth, viewHeight;
    /**
     * Only the sign of gravity[0] is read; a negative value reflects the tilt value shown in
     * parentheses toward ±180°.
     */
    public float[] gravity = new float[3];
    /**
     * textSizeFactor and rectScale scale the location panel's line spacing and width; initPaints
     * sets them to textScale and lineScale, or to 1.
     */
    public float azimuthOffset, textSizeFactor, rectScale, currentAngle;
    /**
     * rawOrientation holds incoming angles in degrees, index 0 for azimuth and 1 and 2 for the two
     * tilt angles; orientation is the per-frame copy with declination added to index 0, and
     * rotationOffset holds the per-axis constant and user offsets, rebuilt every frame.
     */
    public float[] rawOrientation, orientation, rotationOffset;
    /**
     * compassEnabled switches between the sensor readouts and the sensor error path; landscape
     * picks the horizontal or vertical view angle and the tilt offset; errorToastShown limits the
     * sensor error toast to one per view.
     */
    public boolean compassEnabled = false, landscape, errorToastShown = false;
    /**
     * Counts frames drawn with the compass off; once it reaches 100 the error toast is posted, and
     * nothing in this class resets it.
     */
    public int sensorErrorCount = 0;
    /**
     * Ten smoothed samples per sensor index 0..2, newest at position 0, kept for smoothAngle; all
     * start at zero.
     */
    public float[][] history = new float[3][10];
    public float[] sampleCopy = new float[10];
    public float average = 0;
    public Paint primaryTextPaint, strokePaint, textBackgroundPaint, overlayTextPaint, overlayFillPaint;
    /**
     * Becomes true once setLocation reports a fix; it selects the panel width and the coordinate
     * block, and gates the one-time declination and geoid lookups.
     */
    public boolean usingGps = false;
    /**
     * currentLocation is the latest fix; lastLocation is compared with it by fix time to detect a
     * stalled feed.
     */
    public Location currentLocation, lastLocation;
    /**
     * Frames in which the fix time has not changed; above 100 a red asterisk is drawn, and
     * setLocation resets it to 0.
     */
    public long unchangedCount;
    // Display
    public String[] coordinateStrings = new String[3];
    /**
     * Formats fix times as hours, minutes and seconds for the panel's bottom line.
     */
    public SimpleDateFormat timeFormat;
    /**
     * Longitude at index 0, latitude at index 1, matching the argument order of the
     * CoordinateProjector calls; the order is swapped when passed to formatCoordinates and toUtm.
     */
    public double[] lonLat = new double[2];
    /**
     * When true, the coordinate lines get a "(!)" marker.
     */
    public boolean showingLastKnownLocation = false;
    // Declination & Geoid height
    public float declination = -9999, geoidHeight = -9999;

    /**
     * Registers for surface callbacks with a transparent pixel format so the preview below shows
     * through, and reads the shared settings from the application context, which must be a
     * GlobalVariable or the cast throws.
     */
    public CompassView(Context context) {
        super(context);
        setFocusable(true);
        this.context = context;
        surfaceHolder = getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.addCallback(this);
        handler = new Handler();
        rawOrientation = new float[3];
        orientation = new float[3];
        rotationOffset = new float[3];
        setWillNotDraw(false);
        this.settings = (GlobalVariable) context.getApplicationContext();
        timeFormat = new SimpleDateFormat("HH:mm:ss");
        new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // Regular Text Font
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(settings.baseTextSize * settings.displayScale);
        // White Text Font
        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.WHITE);
        // White Transparent Background
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setAlpha(128);
        // Gray Paint
        grayPaint = new Paint();
        grayPaint.setAntiAlias(true);
        grayPaint.setColor(Color.GRAY);
        // Grid Paint
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.GRAY);
        gridPaint.setAlpha(64);
        // Semi-transparent Gray Paint
        darkGrayPaint = new Paint();
        darkGrayPaint.setAntiAlias(true);
        darkGrayPaint.setColor(Color.GRAY);
        darkGrayPaint.setAlpha(192);
        // Alert Paint (Red)
        redPaint = new Paint();
        redPaint.setAntiAlias(true);
        redPaint.setColor(Color.RED);
        redPaint.setTextSize(settings.baseTextSize * settings.displayScale);
        redPaint.setStrokeWidth(settings.displayScale);
        // Mid Alert Paint (Yellow)
        yellowPaint = new Paint();
        yellowPaint.setAntiAlias(true);
        yellowPaint.setColor(Color.YELLOW);
        yellowPaint.setStrokeWidth(settings.displayScale);

        // Runs last because it copies textPaint and backgroundPaint and resizes redPaint, so all
        // three must already exist.
        initPaints();
    }

    /**
     * Returns the interpolated offset with the stored shorts divided by 100, or -9996 when the
     * coordinates are out of range; the raw resource is reopened and read from its start on every
     * call. Example: lat 45.1 gives row (90-45.1)/0.25 = 179.6, truncated to 179, whose top edge
     * oh is 45.25, so fy = (45.25-45.1)/0.25 = 0.6.
     */
    public float lookupElevationOffset(double lon, double lat) throws IOException {
        // Bilinear interpolation in a 0.25° grid of offsets stored as shorts (value / 100),
        // 1440 columns per row starting at 90° latitude.
        int  row, col, ncol;
        double oz, oh, ow, fx, fy, v1, v2, v3, v4;

        // Negative longitudes move into 0..360, e.g. -0.1 becomes 359.9, which then falls in the
        // wrap case below.
        if (lon < 0){
            lon=lon+360;
        }
        if (lon < 0. || lon >= 360. || lat < -90. || lat > 90.) return -9996f;
        row = (int)((90 - lat)/0.25);
        // Latitude -90 would give row 720; it is pinned to 719.
        if (lat <= -90) row=719;

        col = (int)(lon/0.25);
        ncol = col+1;
        // From 359.75 on, the right-hand neighbour is column 0, so the wrapped read order below is
        // used.
        if (lon >= 359.75){
            col = 1439;
            ncol = 0;
        }

        // oh and ow are the latitude and longitude of the cell's upper-left corner, the reference
        // for the fractions fx and fy.
        oh = (90-row*0.25);
        ow = col*0.25;
        DataInputStream dis = new DataInputStream(new BufferedInputStream(
                context.getResources().openRawResource(R.raw.elevoffs)));
        if (col < ncol) {
            // Each row is 1440 shorts, or 2880 bytes. After reading v1 and v2 (4 bytes), a skip of
            // 2876 lands on the same column one row down, giving v3 and v4 directly below them.
            dis.skip((row *1440 +col)*2);
            v1 = dis.readShort(); v1 = v1 / 100;
            v2 = dis.readShort(); v2 = v2 / 100;
            dis.skip(2876);
            v3 = dis.readShort(); v3 = v3 / 100;
            v4 = dis.readShort(); v4 = v4 / 100;
        }
        else{
            // The last column wraps around to column 0 of the same row.
            dis.skip(row *1440 *2);
            // Column 0 of the row is read first as v2. Skipping 2876 after its 2 bytes reaches
            // column 1439 at byte 2878 for v1. The next 2 bytes are column 0 of the next row for
            // v4, and one more skip reaches column 1439 of that row for v3.
            v2 = dis.readShort(); v2 = v2 /100;
            dis.skip(2876);
            v1 = dis.readShort(); v1 = v1 / 100;
            v4 = dis.readShort(); v4 = v4 / 100;
            dis.skip(2876);
            v3 = dis.readShort(); v3 = v3 / 100;
        }

        dis.close();

        fx = (lon - ow)/0.25;
        fy = (oh - lat)/0.25;
        // Bilinear blend: v1 top-left, v2 top-right, v3 bottom-left, v4 bottom-right, each
        // weighted by its distance from the point. With fx 0 and fy 0.6 the result is 0.4*v1 +
        // 0.6*v3.
        oz = (1 - fx)*(1 - fy)*v1 + (fx*(1 - fy)*v2 + (fx*fy*v4 + (1 - fx)*fy*v3));

        return (float)oz;
    }

    // From decimal degrees to the selected display format
    public void formatCoordinates(double latitude, double longitude, int formatIndex) {
        // Writes latitude to coordinateStrings[0] and longitude to [1]; format values outside 0..5
        // leave both strings as the previous call left them. Degree parts come from (int), which
        // truncates toward zero, so the sign is written separately; otherwise a value such as -0.5
        // would lose its minus.
        if (formatIndex == 0) { // Decimal Degree: "DD.DDDDDD"
            // Rounds to six decimals, e.g. 1.23456789 becomes 1.234568; the double's own string
            // form decides which digits are shown.
            coordinateStrings[0] = Math.round(1e6 * latitude) / 1e6 + "";
            coordinateStrings[1] = Math.round(1e6 * longitude) / 1e6 + "";
        } else if (formatIndex == 1) { // Decimal Minute: "D°MM.MMM′"
            // Example: -33.8675 gives "-", then 33°, then the fraction 0.8675*60 = 52.05 minutes
            // rounded to three decimals, so the result is "-33°52.05′".
            if (latitude >= 0) coordinateStrings[0] = "";
            else coordinateStrings[0] = "-";
            coordinateStrings[0] += Math.abs((int) latitude) + "°";
            coordinateStrings[0] += Math.round(Math.abs(latitude - (int) latitude) * 60 * 1e3) / 1e3f + "′";

            if (longitude >= 0) coordinateStrings[1] = "";
            else coordinateStrings[1] = "-";
            coordinateStrings[1] += Math.abs((int) longitude) + "°";
            coordinateStrings[1] += Math.round(Math.abs(longitude - (int) longitude) * 60 * 1e3) / 1e3f + "′";
        } else if (formatIndex == 2) { // Sexagesimal Degree: "D°MM′SS″"
            if (latitude >= 0) coordinateStrings[0] = "";
            else coordinateStrings[0] = "-";
            coordinateStrings[0] += Math.abs((int) latitude) + "°";
            // Minutes are truncated and the remainder becomes seconds: 48.8584 gives 48°, then
            // 0.8584*60 = 51.504 so 51′, then 0.504*60 = 30.24 rounded to 30″.
            coordinateStrings[0] += (int) (Math.abs(latitude - (int) latitude) * 60) + "′";
            coordinateStrings[0] += Math.round(60 * (Math.abs(latitude - (int) latitude) * 60 -
                    (int) (Math.abs(latitude - (int) latitude) * 60))) + "″";

            if (longitude >= 0) coordinateStrings[1] = "";
            else coordinateStrings[1] = "-";
            coordinateStrings[1] += Math.abs((int) longitude) + "°";
            coordinateStrings[1] += (int) (Math.abs(longitude - (int) longitude) * 60) + "′";
            coordinateStrings[1] += Math.round(60 * (Math.abs(longitude - (int) longitude) * 60 -
                    (int) (Math.abs(longitude - (int) longitude) * 60))) + "″";
        } else if (formatIndex == 3) { // Decimal Degree with N/S/E/W suffix
            // This format prints the full unrounded absolute value, with the hemisphere letter
            // taking the place of the sign.
            coordinateStrings[0] = Math.abs(latitude) + "°";
            if (latitude >= 0) coordinateStrings[0] = coordinateStrings[0] + "N";
            else coordinateStrings[0] = coordinateStrings[0] + "S";

            coordinateStrings[1] = Math.abs(longitude) + "°";
            if (longitude >= 0) coordinateStrings[1] = coordinateStrings[1] + "E";
            else coordinateStrings[1] = coordinateStrings[1] + "W";
        } else if (formatIndex == 4) { // Decimal Minute with NESW: "D°MM.MMM′N/S/E/W"
            coordinateStrings[0] = Math.abs((int) latitude) + "°";
            coordinateStrings[0] += Math.round(Math.abs(latitude - (int) latitude) * 60 * 1e3) / 1e3f + "′";
            if (latitude >= 0) coordinateStrings[0] = coordinateStrings[0] + "N";
            else coordinateStrings[0] = coordinateStrings[0] + "S";

            coordinateStrings[1] = Math.abs((int) longitude) + "°";
            coordinateStrings[1] += Math.round(Math.abs(longitude - (int) longitude) * 60 * 1e3) / 1e3f + "′";
            if (longitude >= 0) coordinateStrings[1] = coordinateStrings[1] + "E";
            else coordinateStrings[1] = coordinateStrings[1] + "W";
        } else if (formatIndex == 5) { // Sexagesimal Degree with NESW: "D°MM′SS″N/S/E/W"
            coordinateStrings[0] = Math.abs((int) latitude) + "°";
            coordinateStrings[0] += (int) (Math.abs(latitude - (int) latitude) * 60) + "′";
            coordinateStrings[0] += Math.round(60 * (Math.abs(latitude - (int) latitude) * 60 -
                    (int) (Math.abs(latitude - (int) latitude) * 60))) + "″";
            if (latitude >= 0) coordinateStrings[0] = coordinateStrings[0] + "N";
            else coordinateStrings[0] = coordinateStrings[0] + "S";

            coordinateStrings[1] = Math.abs((int) longitude) + "°";
            coordinateStrings[1] += (int) (Math.abs(longitude - (int) longitude) * 60) + "′";
            coordinateStrings[1] += Math.round(60 * (Math.abs(longitude - (int) longitude) * 60 -
                    (int) (Math.abs(longitude - (int) longitude) * 60))) + "″";
            if (longitude >= 0) coordinateStrings[1] = coordinateStrings[1] + "E";
            else coordinateStrings[1] = coordinateStrings[1] + "W";
        }
    }

    /**
     * Writes the zone (number plus latitude band letter), easting and northing in metres to
     * coordinateStrings[0..2]. Example: longitude 13.4 gives floor(13.4/6 + 31) = 33, and latitude
     * 52.5 falls in band U (48..56), so the zone is "33U" with central meridian 33*6-183 = 15°.
     */
    public void toUtm(double latitude, double longitude) {
        int zoneNumber = (int) Math.floor(longitude / 6.0 + 31.0);
        char zoneLetter;
        if (latitude < -72.0) zoneLetter = 'C';
        else if (latitude < -64.0) zoneLetter = 'D';
        else if (latitude < -56.0) zoneLetter = 'E';
        else if (latitude < -48.0) zoneLetter = 'F';
        else if (latitude < -40.0) zoneLetter = 'G';
        else if (latitude < -32.0) zoneLetter = 'H';
        else if (latitude < -24.0) zoneLetter = 'J';
        else if (latitude < -16.0) zoneLetter = 'K';
        else if (latitude < -8.0) zoneLetter = 'L';
        else if (latitude < 0.0) zoneLetter = 'M';
        else if (latitude < 8.0) zoneLetter = 'N';
        else if (latitude < 16.0) zoneLetter = 'P';
        else if (latitude < 24.0) zoneLetter = 'Q';
        else if (latitude < 32.0) zoneLetter = 'R';
        else if (latitude < 40.0) zoneLetter = 'S';
        else if (latitude < 48.0) zoneLetter = 'T';
        else if (latitude < 56.0) zoneLetter = 'U';
        else if (latitude < 64.0) zoneLetter = 'V';
        else if (latitude < 72.0) zoneLetter = 'W';
        else zoneLetter = 'X';
        double latitudeRad = latitude * Math.PI / 180;
        // Central meridian of the zone, 3° east of the zone's western edge.
        double longitudeOrigin = zoneNumber * 6 - 183;
        // Longitude offset from the central meridian in radians; for 13.4° in zone 33 it is the
        // radian value of -1.6°.
        double deltaLongitudeRad = longitude * Math.PI / 180 - longitudeOrigin * Math.PI / 180;
        double cosLatitudeSquared = Math.pow(Math.cos(latitudeRad), 2);
        double eccentricitySquared = Math.pow(0.0820944379, 2);
        // Half the log of (1+s)/(1-s) with s = sin(dλ)·cos(φ), which is the inverse hyperbolic
        // tangent of s; the easting term is built from it.
        double halfLogTerm = Math.log((Math.sin(deltaLongitudeRad) * Math.cos(latitudeRad) + 1)
                / (1 - Math.sin(deltaLongitudeRad) * Math.cos(latitudeRad))) * 0.5;

        // Easting
        double radius = halfLogTerm * 0.9996 * 6.39959362E06 / Math.pow(cosLatitudeSquared * eccentricitySquared + 1, 0.5);
        double zetaTerm = Math.pow(halfLogTerm, 2) * (eccentricitySquared / 2);
        // 0.9996 is the UTM central scale factor and 500000 the false easting; the value is
        // rounded to centimetres here and truncated to whole metres for display.
        double easting = Math.round(((cosLatitudeSquared * zetaTerm / 3 + 1) * radius + 500000.0) * 100) * 0.01;

        // Northing
        double northingOffset = (Math.atan(Math.tan(latitudeRad) / Math.cos(deltaLongitudeRad)) - latitudeRad) * 0.9996 * 6.399593625E06
                / Math.sqrt(cosLatitudeSquared * 0.006739496742 + 1);
        // The northing adds a meridian-arc series in latitude, built from the terms below, to this
        // correction for distance from the central meridian.
        double thetaTerm = Math.pow(halfLogTerm, 2) * 0.003369748371;
        northingOffset = (cosLatitudeSquared * thetaTerm + 1) * northingOffset;
        double sinDoubleLatitude = Math.sin(latitude * 2 * Math.PI / 180);
        double halfAngleSum = sinDoubleLatitude / 2 + latitudeRad;
        double cosSquaredSin = cosLatitudeSquared * sinDoubleLatitude;
        double meridianSeries = (cosSquaredSin + halfAngleSum * 3) * 4.258201531e-05 / 4
                + (latitudeRad - halfAngleSum * 0.005054622556);
        double fifthTerm = (cosSquaredSin + halfAngleSum * 3) * 5 / 4;
        double northing = (meridianSeries - (cosLatitudeSquared * cosSquaredSin + fifthTerm) * 1.674057895e-07 / 3)
                * 6.3970337875500005E06 + northingOffset;

        // Southern latitudes get the standard 10,000,000 m false northing so values stay positive.
        if (latitude < 0) {
            northing = northing + 10000000.0;
        }
        northing = Math.round(northing * 100) * 0.01;

        // The integer casts drop the centimetres that the rounding above kept.
        coordinateStrings[0] = zoneNumber + String.valueOf(zoneLetter);
        coordinateStrings[1] = "" + (int) easting;
        coordinateStrings[2] = "" + (int) northing;
    }

    /**
     * Draws the sensor readouts and the location panel over what drawFrame has drawn, rebuilding
     * rotationOffset from settings and orientation from rawOrientation at the start of each frame.
     */
    public final void drawOverlay(Canvas canvas) {
        // Constant Angle Correction
        rotationOffset[0] = 90f; rotationOffset[1] = 0f; rotationOffset[2] = 270f;
        rotationOffset[0] += settings.azimuthOffset;
        // Java's % keeps the sign of the dividend. Two whole turns added here keep the azimuth sum
        // positive, so each "% 360" of it, here and in ModeDialogB, lies in 0..360.
        rotationOffset[0] = rotationOffset[0] % 360 + 720;
        // Landscape and portrait keep separate user offsets for index 1.
        if (landscape) rotationOffset[1] += settings.offsetAngleLandscape;
        else rotationOffset[1] += settings.offsetAnglePortrait;
        rotationOffset[2] += settings.pitchOffset;
        // Declination correction towards true north
        orientation[0] = rawOrientation[0];
        // -9999 means setLocation has not yet computed a declination, so the heading stays
        // magnetic until then.
        if (declination != -9999) orientation[0] += declination;
        orientation[1] = rawOrientation[1]; orientation[2] = rawOrientation[2];

        if (compassEnabled) {
            // Display Alert Lines
            float viewAngle;
            // The view angle converts tilt degrees to pixels below.
            if (landscape) viewAngle = settings.visibleAngleHorizontal;
            else viewAngle = settings.visibleAngleVertical;
            // The line is drawn when the index 2 tilt is within half the view angle of centre, so
            // the line lands inside the frame, or when the index 1 angle is within ±45°.
            if (settings.previewHorizontal && ((-orientation[2] + rotationOffset[2]) % 360 <= viewAngle / 2 &&
                    (-orientation[2] + rotationOffset[2]) % 360 >= -viewAngle / 2 ||
                    (orientation[1] + rotationOffset[1] <= 45 && orientation[1] + rotationOffset[1] >= -45))) {
                // The endpoints sit on a circle of radius (0.5-offsetRatio)*viewWidth, e.g.
                // 0.375*1080 = 405 px, at the roll angle and its opposite. Pitch shifts the line
                // by viewHeight/viewAngle per degree, so half the view angle moves it half the
                // view height.
                int startX = (int) ((0.5f - offsetRatio) * viewWidth * Math.cos(Math.toRadians(orientation[1] + rotationOffset[1] + 180)) + viewWidth / 2);
                int startY = (int) (viewHeight / 2 + (0.5f - offsetRatio) * viewWidth * Math.sin(Math.toRadians(orientation[1] + rotationOffset[1] + 180))
                        + (-orientation[2] + rotationOffset[2]) % 360 * viewHeight / viewAngle);
                int stopX = (int) ((0.5f - offsetRatio) * viewWidth * Math.cos(Math.toRadians(orientation[1] + rotationOffset[1])) + viewWidth / 2);
                int stopY = (int) ((0.5f - offsetRatio) * viewWidth * Math.sin(Math.toRadians(orientation[1] + rotationOffset[1]))
                        + viewHeight / 2 + (-orientation[2] + rotationOffset[2]) % 360 * viewHeight / viewAngle);

                // (x+270)%180-90 folds the index 1 angle into -90..90 around level for x from -270
                // up: x = 1 gives 271%180-90 = 1, and x = 179 gives 449%180-90 = -1. Under 2° of
                // error the line is yellow, otherwise red.
                float error = Math.abs(-((orientation[1] + rotationOffset[1] + 270) % 180 - 90));
                Paint errorPaint;
                if (error < 2)
                    errorPaint = yellowPaint;
                else
                    errorPaint = redPaint;
                canvas.drawLine(startX, startY, stopX, stopY, errorPaint);
            }
            // Pitch & Roll Indicator
            textPaint.setTextAlign(Paint.Align.CENTER);
            if (settings.showLeftAngle || settings.showRightAngle) {
                // Adding 540 and then subtracting 180 maps the angle into -180..180 for sums above
                // -540: with orientation[2] 270 and offset 270, the sum 540 gives 180 - 180 = 0.
                displayText = Math.round((-orientation[2] + rotationOffset[2] + 540) % 360 - 180) + "°";
                if (settings.showLeftAngle) canvas.drawText(displayText, 18 * settings.displayScale, viewHeight / 2 - 2 * settings.displayScale, textPaint);
                if (settings.showRightAngle) canvas.drawText(displayText, viewWidth - 18 * settings.displayScale, viewHeight / 2 - 2 * settings.displayScale, textPaint);
                // The sign of gravity[0] decides how the folded index 1 angle is shown: unchanged
                // when non-negative, otherwise 180 minus it or -180 minus it, so 30° becomes 150°
                // and -30° becomes -150°. The right-hand label always shows the negated value.
                if (gravity[0] >= 0) {
                    if (settings.showLeftAngle) {
                        displayText = "(" + Math.round((orientation[1] + rotationOffset[1] + 270) % 180 - 90) + "°)";
                        canvas.drawText(displayText, 18 * settings.displayScale, viewHeight / 2 + 14 * settings.displayScale, textPaint);
                    }
                    if (settings.showRightAngle) {
                        displayText = "(" + Math.round(-((orientation[1] + rotationOffset[1] + 270) % 180 - 90)) + "°)";
                        canvas.drawText(displayText, viewWidth - 18 * settings.displayScale, viewHeight / 2 + 14 * settings.displayScale, textPaint);
                    }
                } else if ((orientation[1] + rotationOffset[1] + 270) % 180 - 90 > 0) {
                    if (settings.showLeftAngle) {
                        displayText = "(" + (180 - Math.round((orientation[1] + rotationOffset[1] + 270) % 180 - 90)) + "°)";
                        canvas.drawText(displayText, 18 * settings.displayScale, viewHeight / 2 + 14 * settings.displayScale, textPaint);
                    }
                    if (settings.showRightAngle) {
                        displayText = "(" + (Math.round((orientation[1] + rotationOffset[1] + 270) % 180 - 90) - 180) + "°)";
                        canvas.drawText(displayText, viewWidth - 18 * settings.displayScale, viewHeight / 2 + 14 * settings.displayScale, textPaint);
                    }
                } else {
                    if (settings.showLeftAngle) {
                        displayText = "(" + (-180 - Math.round((orientation[1] + rotationOffset[1] + 270) % 180 - 90)) + "°)";
                        canvas.drawText(displayText, 18 * settings.displayScale, viewHeight / 2 + 14 * settings.displayScale, textPaint);
                    }
                    if (settings.showRightAngle) {
                        displayText = "(" + (Math.round((orientation[1] + rotationOffset[1] + 270) % 180 - 90) + 180) + "°)";
                        canvas.drawText(displayText, viewWidth - 18 * settings.displayScale, viewHeight / 2 + 14 * settings.displayScale, textPaint);
                    }
                }
            }
            // Azimuth Display
            if ((orientation[0] + rotationOffset[0]) % 360 >= 337.5 || (orientation[0] + rotationOffset[0]) % 360 < 22.5) {
                // These are eight 45° sectors centred on the compass points.
                displayText = getResources().getString(R.string.Azimuth_N);
            } else if ((orientation[0] + rotationOffset[0]) % 360 >= 22.5 && (orientation[0] + rotationOffset[0]) % 360 < 67.5) {
                displayText = getResources().getString(R.string.Azimuth_NE);
            } else if ((orientation[0] + rotationOffset[0]) % 360 >= 67.5 && (orientation[0] + rotationOffset[0]) % 360 < 112.5) {
                displayText = getResources().getString(R.string.Azimuth_E);
            } else if ((orientation[0] + rotationOffset[0]) % 360 >= 112.5 && (orientation[0] + rotationOffset[0]) % 360 < 157.5) {
                displayText = getResources().getString(R.string.Azimuth_SE);
            } else if ((orientation[0] + rotationOffset[0]) % 360 >= 157.5 && (orientation[0] + rotationOffset[0]) % 360 < 202.5) {
                displayText = getResources().getString(R.string.Azimuth_S);
            } else if ((orientation[0] + rotationOffset[0]) % 360 >= 202.5 && (orientation[0] + rotationOffset[0]) % 360 < 247.5) {
                displayText = getResources().getString(R.string.Azimuth_SW);
            } else if ((orientation[0] + rotationOffset[0]) % 360 >= 247.5 && (orientation[0] + rotationOffset[0]) % 360 < 292.5) {
                displayText = getResources().getString(R.string.Azimuth_W);
            } else if ((orientation[0] + rotationOffset[0]) % 360 >= 292.5 && (orientation[0] + rotationOffset[0]) % 360 < 337.5) {
                displayText = getResources().getString(R.string.Azimuth_NW);
            }
            // The number is rounded to whole degrees; the label in parentheses is the sector name
            // chosen just above.
            if (settings.previewAzimuth) {
                canvas.drawText((Math.round((orientation[0] + rotationOffset[0]) % 360) + "° (" + displayText + ")"),
                        viewWidth / 2, 20 * settings.displayScale, textPaint);
            }
            textPaint.setTextAlign(Paint.Align.LEFT);
        }
        // Location Mode
        if (settings.previewGps) {
            // The panel background is narrower with a fix (135 units) than without (200), both
            // scaled by displayScale and rectScale; its top sits 112 units above the bottom edge.
            if (usingGps) {
                canvas.drawRect(8, viewHeight - 112 * settings.displayScale * textSizeFactor,
                        8 + 135 * settings.displayScale * rectScale, viewHeight - 8, overlayFillPaint);
            } else {
                canvas.drawRect(8, viewHeight - 112 * settings.displayScale * textSizeFactor,
                        8 + 200 * settings.displayScale * rectScale, viewHeight - 8, overlayFillPaint);
            }
            // Lines stack upward from the bottom in steps of 15 units times textSizeFactor: time
            // at the bottom, then tilt at 15, azimuth at 30, accuracy at 45, elevation at 60,
            // longitude or easting at 75, and latitude or zone at 90.
            if (compassEnabled) {
                // Azimuth Value Display
                canvas.drawText(getResources().getString(R.string.Azimuth_s) + ": " +
                                Math.round((orientation[0] + rotationOffset[0]) % 360) + "° (" + displayText + ")",
                        10, viewHeight - 10 - 30 * settings.displayScale * textSizeFactor, overlayTextPaint);
                // Pitch & Roll Value Display
                displayText = (Math.round(((-orientation[2] + rotationOffset[2] + 540) % 360 -
                        180) * 2) / 2f) + "°";
                // The value is rounded to half degrees by doubling, rounding and halving: 12.3
                // gives round(24.6)/2 = 12.5. The value in parentheses is added only when
                // round(sum % 180) is not 0, or when gravity[0] is negative.
                if (Math.round((orientation[1] + rotationOffset[1]) % 180) != 0 || gravity[0] < 0) {
                    if (gravity[0] >= 0) {
                        displayText += " (" + (Math.round(((orientation[1] + rotationOffset[1] + 270) % 180 - 90) * 2) / 2f) + "°)";
                    } else if ((orientation[1] + rotationOffset[1] + 270) % 180 - 90 > 0) {
                        displayText += " (" + (180 - (Math.round(((orientation[1] + rotationOffset[1] + 270) % 180 - 90) * 2) / 2f)) + "°)";
                    } else {
                        displayText += " (" + (-180 - (Math.round(((orientation[1] + rotationOffset[1] + 270) % 180 - 90) * 2) / 2f)) + "°)";
                    }
                }
                canvas.drawText(getResources().getString(R.string.Pitch_s) + ": " + displayText,
                        10, viewHeight - 10 - 15 * settings.displayScale * textSizeFactor, overlayTextPaint);

            } else {
                // With the compass off, the first 100 frames draw nothing here. The next frame
                // posts a long toast one second later and sets errorToastShown, and later frames
                // draw the two red error lines.
                if (sensorErrorCount < 100) {
                    sensorErrorCount++;
                } else if (!errorToastShown) {
                    // Magnetic Sensor Error Message
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, getResources().getString(R.string.Msg_MagneticSensor_Error3), Toast.LENGTH_LONG).show();
                        }
                    }, 1000);
                    errorToastShown = true;
                } else {
                    canvas.drawText(getResources().getString(R.string.Msg_MagneticSensor_Error1), 10,
                            viewHeight - 10 - 30 * settings.displayScale * textSizeFactor, redPaint);
                    canvas.drawText(getResources().getString(R.string.Msg_MagneticSensor_Error2), 10,
                            viewHeight - 10 - 15 * settings.displayScale * textSizeFactor, redPaint);
                }
            }
            if (usingGps) {
                // Location Data Display
                switch (settings.coordinateSystem) {
                    case 2:
                        lonLat = CoordinateProjector.toSecondaryDatum(currentLocation.getLongitude(), currentLocation.getLatitude());
                        break;
                    case 1:
                        lonLat = CoordinateProjector.toAlternateDatum(currentLocation.getLongitude(), currentLocation.getLatitude());
                        break;
                    case 0:
                        lonLat[0] = currentLocation.getLongitude();
                        lonLat[1] = currentLocation.getLatitude();
                        break;
                }

                // Format 6 is UTM and fills all three coordinateStrings; any other value goes to
                // formatCoordinates, which handles only 0..5.
                if (settings.coordinateFormat == 6) {
                    toUtm(lonLat[1], lonLat[0]);// Zone at position 0, easting at 1 and northing at 2
                    // The "(!)" suffix flags a last-known position and not a live one.
                    if (showingLastKnownLocation) canvas.drawText(getResources().getString(R.string.UTM_Zone_s) + ": " + coordinateStrings[0] + " (!)", 10,
                            viewHeight - 10 - 90 * settings.displayScale * textSizeFactor, overlayTextPaint);
                    else canvas.drawText(getResources().getString(R.string.UTM_Zone_s) + ": " + coordinateStrings[0], 10,
                            viewHeight - 10 - 90 * settings.displayScale * textSizeFactor, overlayTextPaint);
                    canvas.drawText(getResources().getString(R.string.UTM_LatLon_s) + " " + coordinateStrings[1] + "mE " + coordinateStrings[2] + "mN",
                            10, viewHeight - 10 - 75 * settings.displayScale * textSizeFactor, overlayTextPaint);
                } else {
                    formatCoordinates(lonLat[1], lonLat[0], settings.coordinateFormat);
                    if (showingLastKnownLocation) {
                        canvas.drawText(getResources().getString(R.string.Latitude_s) + ": " + coordinateStrings[0] + " (!)", 10,
                                viewHeight - 10 - 90 * settings.displayScale * textSizeFactor, overlayTextPaint);
                        canvas.drawText(getResources().getString(R.string.Longitude_s) + ": " + coordinateStrings[1] + " (!)", 10,
                                viewHeight - 10 - 75 * settings.displayScale * textSizeFactor, overlayTextPaint);
                    } else {
                        canvas.drawText(getResources().getString(R.string.Latitude_s) + ": " + coordinateStrings[0], 10,
                                viewHeight - 10 - 90 * settings.displayScale * textSizeFactor, overlayTextPaint);
                        canvas.drawText(getResources().getString(R.string.Longitude_s) + ": " + coordinateStrings[1], 10,
                                viewHeight - 10 - 75 * settings.displayScale * textSizeFactor, overlayTextPaint);
                    }
                }
                // An altitude of exactly 0 is treated as missing.
                if (currentLocation.hasAltitude() && currentLocation.getAltitude() != 0) {
                    if (settings.unitSystem == 0) {
                        // geoidHeight above -200 means the lookup succeeded, since each failure
                        // code is -9996 or lower. In that case the elevation is the GPS altitude
                        // minus the geoid offset; otherwise the raw altitude is shown under a
                        // different label.
                        if (geoidHeight > -200) {
                            canvas.drawText(getResources().getString(R.string.Elevation_s) + ": " +
                                            Math.round((currentLocation.getAltitude() - geoidHeight) * 100.0) / 100.0 + getResources().getString(R.string.Unit_meters2),
                                    10, viewHeight - 10 - 60 * settings.displayScale * textSizeFactor, overlayTextPaint);
                        } else {
                            canvas.drawText(getResources().getString(R.string.Altitude_s) + ": " +
                                            Math.round(currentLocation.getAltitude() * 100.0) / 100.0 + getResources().getString(R.string.Unit_meters2),
                                    10, viewHeight - 10 - 60 * settings.displayScale * textSizeFactor, overlayTextPaint);
                        }
                    } else {
                        // Feet are metres / 0.3048 with two decimals: 100 m gives
                        // round(10000/0.3048) = 32808, shown as 328.08.
                        if (geoidHeight > -200) {
                            canvas.drawText(getResources().getString(R.string.Elevation_s) + ": " +
                                            Math.round((currentLocation.getAltitude() - geoidHeight) * 100.0 / 0.3048) / 100.0 + getResources().getString(R.string.Unit_feet2),
                                    10, viewHeight - 10 - 60 * settings.displayScale * textSizeFactor, overlayTextPaint);
                        } else {
                            canvas.drawText(getResources().getString(R.string.Altitude_s) + ": " +
                                            Math.round(currentLocation.getAltitude() * 100.0 / 0.3048) / 100.0 + getResources().getString(R.string.Unit_feet2),
                                    10, viewHeight - 10 - 60 * settings.displayScale * textSizeFactor, overlayTextPaint);
                        }
                    }
                }
                // Accuracy uses the same two-decimal rounding and feet conversion as the elevation
                // line.
                if (currentLocation.hasAccuracy()) {
                    if (settings.unitSystem == 0) {
                        canvas.drawText(getResources().getString(R.string.Accuracy_s) + ": " +
                                        Math.round(currentLocation.getAccuracy() * 100f) / 100.0 + getResources().getString(R.string.Unit_meters2),
                                10, viewHeight - 10 - 45 * settings.displayScale * textSizeFactor, overlayTextPaint);
                    } else {
                        canvas.drawText(getResources().getString(R.string.Accuracy_s) + ": " +
                                        Math.round(currentLocation.getAccuracy() * 100f / 0.3048) / 100.0 + getResources().getString(R.string.Unit_feet2),
                                10, viewHeight - 10 - 45 * settings.displayScale * textSizeFactor, overlayTextPaint);
                    }
                }
                // A fix time of 0 is treated as absent, and the time line is skipped.
                if (currentLocation.getTime() != 0) {
                    canvas.drawText(getResources().getString(R.string.Time_s) + ": " +
                                    timeFormat.format(currentLocation.getTime()),
                            10, viewHeight - 10, overlayTextPaint);
                }

                // Identical fix times on consecutive frames mean no new fix arrived. After more
                // than 100 such frames a red asterisk marks the data as stale until setLocation
                // resets the counter. A different time makes currentLocation the new reference.
                if (currentLocation.getTime() == lastLocation.getTime()) {
                    if (unchangedCount > 100) {
                        canvas.drawText("*", 5, viewHeight - 10, redPaint);
                    } else {
                        unchangedCount++;
                    }
                } else {
                    lastLocation = currentLocation;
                }
            } else {
                // Without a fix, gpsMode -1 selects the second message and any other mode selects
                // the waiting message.
                if (settings.gpsMode != -1) {
                    canvas.drawText(getResources().getString(R.string.GPS_Waiting),
                            10, viewHeight - 10, redPaint);
                } else {
                    canvas.drawText(getResources().getString(R.string.GPS_Unopen2),
                            10, viewHeight - 10, redPaint);
                }
            }
        } else if (settings.gpsMode == -1) {
            canvas.drawText(getResources().getString(R.string.GPS_Unopen2),
                    10, viewHeight - 10, redPaint);
        }
    }

    /**
     * Reads the canvas size each frame so the layout follows surface size changes, and clears with
     * CLEAR so earlier frames don't show through. It then draws the fixed guides and calls
     * drawOverlay last so the text lies on top.
     */
    public void drawFrame(Canvas canvas) {
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Five horizontal lines split the height into sixths. Nine vertical lines at odd
        // eighteenths split the width into ninths, with half-width margins at the edges. Integer
        // division truncates each position to whole pixels.
        if (settings.previewGrid) {
            canvas.drawLine(0, viewHeight / 6, viewWidth, viewHeight / 6, gridPaint);
            canvas.drawLine(0, 2 * viewHeight / 6, viewWidth, 2 * viewHeight / 6, gridPaint);
            canvas.drawLine(0, 3 * viewHeight / 6, viewWidth, 3 * viewHeight / 6, gridPaint);
            canvas.drawLine(0, 4 * viewHeight / 6, viewWidth, 4 * viewHeight / 6, gridPaint);
            canvas.drawLine(0, 5 * viewHeight / 6, viewWidth, 5 * viewHeight / 6, gridPaint);
            canvas.drawLine(viewWidth / 18, 0, viewWidth / 18, viewHeight, gridPaint);
            canvas.drawLine(3 * viewWidth / 18, 0, 3 * viewWidth / 18, viewHeight, gridPaint);
            canvas.drawLine(5 * viewWidth / 18, 0, 5 * viewWidth / 18, viewHeight, gridPaint);
            canvas.drawLine(7 * viewWidth / 18, 0, 7 * viewWidth / 18, viewHeight, gridPaint);
            canvas.drawLine(9 * viewWidth / 18, 0, 9 * viewWidth / 18, viewHeight, gridPaint);
            canvas.drawLine(11 * viewWidth / 18, 0, 11 * viewWidth / 18, viewHeight, gridPaint);
            canvas.drawLine(13 * viewWidth / 18, 0, 13 * viewWidth / 18, viewHeight, gridPaint);
            canvas.drawLine(15 * viewWidth / 18, 0, 15 * viewWidth / 18, viewHeight, gridPaint);
            canvas.drawLine(17 * viewWidth / 18, 0, 17 * viewWidth / 18, viewHeight, gridPaint);
        }
        if (compassEnabled) {
            // These backgrounds and tick marks sit under the labels that drawOverlay draws at the
            // same positions.
            if (settings.showLeftAngle) {
                canvas.drawRect(0, viewHeight / 2 - 15 * settings.displayScale, 40 * settings.displayScale,
                        viewHeight / 2 + 18 * settings.displayScale, backgroundPaint);
                canvas.drawLine(0, viewHeight / 2, 8 * settings.displayScale, viewHeight / 2, textPaint);
            }
            if (settings.showRightAngle) {
                canvas.drawRect(viewWidth - 40 * settings.displayScale, viewHeight / 2 - 15 * settings.displayScale,
                        viewWidth, viewHeight / 2 + 18 * settings.displayScale, backgroundPaint);
                canvas.drawLine(viewWidth - 8 * settings.displayScale, viewHeight / 2, viewWidth, viewHeight / 2, textPaint);
            }
            if (settings.previewAzimuth) {
                canvas.drawRect(viewWidth / 2 - 35 * settings.displayScale, 0, viewWidth / 2 + 35 * settings.displayScale, 25 * settings.displayScale, backgroundPaint);
                canvas.drawLine(viewWidth / 2, 0, viewWidth / 2, 8 * settings.displayScale, textPaint);
                canvas.drawLine(viewWidth / 2, viewHeight - 8 * settings.displayScale, viewWidth / 2, viewHeight, textPaint);
            }
        }
        if (settings.previewCentralPoint) {
            float magnifierFactor;
            // crosshairSize 1..6 gives a factor of 0.25..1.5, 7..10 gives 2..5, and larger values
            // give 1; a size of 0 or less draws the thin line cross instead.
            if (settings.crosshairSize > 0) {
                if (settings.crosshairSize >= 1 && settings.crosshairSize <= 6) {
                    magnifierFactor = 0.25f * settings.crosshairSize;
                } else if (settings.crosshairSize >= 7 && settings.crosshairSize <= 10) {
                    magnifierFactor = 1.0f * (settings.crosshairSize - 5);
                } else {
                    magnifierFactor = 1f;
                }
                float size;

                if (viewWidth > viewHeight)
                    size = viewWidth;
                else
                    size = viewHeight;

                size *= magnifierFactor;

                // Arm length is 2.5% of the longer side times the factor, with a 24 px floor:
                // 1920x1080 at size 4 gives 1920*0.025 = 48, with hSize 38.
                int vSize = (int)(size * .025);
                int hSize = (int)(size * .02);

                if(vSize < 24){
                    vSize = 24;
                    hSize = 16;
                }

                // Yellow bars are vSize long and vSize/4 thick (48 and 12 in the example). The red
                // bars inside reach 0.48*vSize per side and are about hSize/4 thick (23 and 8),
                // which leaves a yellow border.
                canvas.drawRect(viewWidth / 2 - vSize / 2, viewHeight / 2 - vSize / 8,
                        viewWidth / 2 + vSize / 2, viewHeight / 2 + vSize / 8, yellowPaint);
                canvas.drawRect(viewWidth / 2 - vSize / 8, viewHeight / 2 - vSize / 2,
                        viewWidth / 2 + vSize / 8, viewHeight / 2 + vSize / 2, yellowPaint);
                canvas.drawRect(viewWidth / 2 - (int)(vSize * 0.48), viewHeight / 2 - hSize / 8,
                        viewWidth / 2 + (int)(vSize * 0.48), viewHeight / 2 + hSize / 8, redPaint);
                canvas.drawRect(viewWidth / 2 - hSize / 8, viewHeight / 2 - (int)(vSize * 0.48),
                        viewWidth / 2 + hSize / 8, viewHeight / 2 + (int)(vSize * 0.48), redPaint);
            } else {
                // On each axis, the thin cross draws a red line flanked by two yellow lines, each
                // one displayScale away.
                canvas.drawLine(viewWidth / 2 - 10 * settings.displayScale, viewHeight / 2 - settings.displayScale,
                        viewWidth / 2 + 10 * settings.displayScale, viewHeight / 2 - settings.displayScale, yellowPaint);
                canvas.drawLine(viewWidth / 2 - 10 * settings.displayScale, viewHeight / 2 + settings.displayScale,
                        viewWidth / 2 + 10 * settings.displayScale, viewHeight / 2 + settings.displayScale, yellowPaint);
                canvas.drawLine(viewWidth / 2 - 10 * settings.displayScale, viewHeight / 2,
                        viewWidth / 2 + 10 * settings.displayScale, viewHeight / 2, redPaint);
                canvas.drawLine(viewWidth / 2 - settings.displayScale, viewHeight / 2 - 10 * settings.displayScale,
                        viewWidth / 2 - settings.displayScale, viewHeight / 2 + 10 * settings.displayScale, yellowPaint);
                canvas.drawLine(viewWidth / 2 + settings.displayScale, viewHeight / 2 - 10 * settings.displayScale,
                        viewWidth / 2 + settings.displayScale, viewHeight / 2 + 10 * settings.displayScale, yellowPaint);
                canvas.drawLine(viewWidth / 2, viewHeight / 2 - 10 * settings.displayScale,
                        viewWidth / 2, viewHeight / 2 + 10 * settings.displayScale, redPaint);
            }
        }
        drawOverlay(canvas);
    }

    /**
     * Stores the new fix and resets the stale counter. The branch reads the previous usingGps
     * value: a call made while it is still false only records the location as lastLocation, which
     * gives drawOverlay a reference fix. Declination and geoid lookups therefore start on the call
     * after GPS use was first reported, and each runs once, guarded by its -9999 sentinel.
     */
    public void setLocation(Location location, boolean usingGps) {
        if (!this.usingGps) lastLocation = location;
        else {
            // GeomagneticField takes the fix time in milliseconds and returns the declination in
            // degrees, east positive, which drawOverlay adds to the heading.
            if (declination == -9999)
                declination = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(), (float) location.getAltitude(), location.getTime()).getDeclination();
            if (geoidHeight == -9999) {
                try {
                    geoidHeight = lookupElevationOffset(location.getLongitude(), location.getLatitude());
                    // Values outside ±200 become -9997, including lookupElevationOffset's -9996
                    // out-of-range code; -9998 marks a read failure. Any of these codes keeps
                    // drawOverlay on the raw altitude.
                    if (geoidHeight > 200 || geoidHeight < -200) geoidHeight = -9997;
                } catch (IOException e) {
                    geoidHeight = -9998;
                }
            }
        }
        currentLocation = location;
        this.usingGps = usingGps;
        unchangedCount = 0;
    }

    /**
     * Returns a smoothed angle in degrees for sensor index 0..2 from its ten-sample history; each
     * index keeps its own state, so callers must use one index per sensor. The history starts at
     * zero, so the first calls are pulled toward 0°. Near north the result can exceed 360: samples
     * around 355 and 5 average near 360.
     */
    public float smoothAngle(float azimuth, int index) {
        // Shift the sample history of this sensor by one.
        for (int i = history[index].length - 2; i >= 0; i--) history[index][i + 1] = history[index][i];

        // Compensate 0° edge skips.
        // Azimuth history of the current sensor.
        float[] historyArray = history[index];
        if (historyArray[1] < 20 && azimuth > 340) {
            // With blend factor k = 0.1*smoothingLevel + 0.05, the new sample is k*previous +
            // (1-k)*azimuth. Level 5 gives k 0.55, so previous 100 and azimuth 110 yield 104.5.
            // Across north, previous 10 and azimuth 350 use 370 as the previous value, giving 361
            // % 360 = 1.
            historyArray[0] = (float) ((settings.smoothingLevel * 0.1 + 0.05) * (historyArray[1] + 360 - azimuth) + azimuth) % 360;
        } else if (historyArray[1] > 340 && azimuth < 20) {
            // Mirror case: previous 350 and azimuth 10 lift the azimuth to 370, giving
            // 0.55*(350-370) + 370 = 359.
            historyArray[0] = (float) ((settings.smoothingLevel * 0.1 + 0.05) * (historyArray[1] - (azimuth + 360)) + (azimuth + 360)) % 360;
        } else {
            historyArray[0] = (float) ((settings.smoothingLevel * 0.1 + 0.05) * (historyArray[1] - azimuth) + azimuth);
        }

        // Create a copy of the current sensor samples array.
        sampleCopy = history[index].clone();
        // Are there values higher than 340?
        boolean higherSet = false;
        for (int i = 0; i < sampleCopy.length; i++) {
            if (sampleCopy[i] > 340) {
                higherSet = true;
                break;
            }
        }
        // If any sample is above 340, samples under 20 are raised by 360 so values on both sides
        // of north sort together: 355 and 5 become 355 and 365, not 5 and 355.
        if (higherSet)
            for (int i = 0; i < sampleCopy.length; i++) {
                if (sampleCopy[i] < 20) sampleCopy[i] += 360;
            }
        // Sort values in array.
        Arrays.sort(sampleCopy);

        // Drop the two lowest and the two highest samples and average the rest.
        average = 0;
        for (int i = 2; i < sampleCopy.length - 2; i++) average += sampleCopy[i];
        // Six middle samples remain, since the array holds 10.
        average /= (float) (sampleCopy.length - 4);

        return average;
    }

    /**
     * Builds the customizable overlay paints, using settings values as indexes into the color,
     * style and font tables, so each index must lie within its table. Transparency scales to alpha
     * by 25.5, so 10 gives an opaque 255 and 0 is invisible. Font index 0 is null, which
     * Typeface.create treats as the default family.
     */
    public void initPaints() {
        // Text font and background colors accordingly
        int[] colors = new int[]{
                Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE,
                Color.RED, 0xFFFF4400, 0xFFFF8800, 0xFFFFCC00, 0xFFFFFF00,
                0xFF88FF00, Color.GREEN, Color.CYAN, Color.BLUE, 0xFF8800FF,
                Color.MAGENTA, 0xFFFF0088};

        int[] style = new int[]{Typeface.NORMAL, Typeface.BOLD, Typeface.ITALIC, Typeface.BOLD_ITALIC};
        String[] font = new String[]{null, "monospace", "serif", "sans-serif", "sans-serif-light",
                "sans-serif-condensed", "sans-serif-black", "sans-serif-thin", "sans-serif-medium"};
        // textSize 9 gives textScale 1.0. lineScale further multiplies by
        // 0.1*(backgroundWidth+1).
        textScale = (float) (0.1 * (settings.textSize + 1));
        // Example: textSize 9 and backgroundWidth 4 give lineScale 1.0*0.5 = 0.5.
        lineScale = (float) ((settings.textSize + 1) * 0.1 * (settings.backgroundWidth + 1) * 0.1);
        // Overlay Text Paint Set
        primaryTextPaint = new Paint();
        primaryTextPaint.setAntiAlias(true);
        primaryTextPaint.setColor(colors[settings.textColor]);
        primaryTextPaint.setAlpha((int) (25.5 * settings.textTransparency));
        primaryTextPaint.setTextSize(settings.displayScale * settings.baseTextSize * textScale);
        primaryTextPaint.setTypeface(Typeface.create(font[settings.textFontFamily], style[settings.textStyle]));
        // Overlay Outline Paint Set
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The outline width grows with the text size and with textOutline, adding 3% of the text
        // size per step.
        strokePaint.setStrokeWidth((float) (settings.displayScale * settings.baseTextSize * textScale * 0.03 * settings.textOutline));
        strokePaint.setColor(colors[settings.textStrokeColor]);
        strokePaint.setAlpha((int) (25.5 * settings.textTransparency));
        strokePaint.setTextSize(settings.displayScale * settings.baseTextSize * textScale);
        strokePaint.setTypeface(Typeface.create(font[settings.textFontFamily], style[settings.textStyle]));
        // Overlay Background Paint Set
        textBackgroundPaint = new Paint();
        textBackgroundPaint.setColor(colors[settings.backgroundColor]);
        textBackgroundPaint.setAlpha((int) (25.5 * settings.backgroundTransparency));
        // textCameraPreview 1 uses the custom paints and scales; other values copy the plain black
        // text and translucent white background paints and use a scale of 1.
        if (settings.textCameraPreview == 1) { // Overlay Scale
            overlayTextPaint = new Paint(primaryTextPaint);
            overlayFillPaint = new Paint(textBackgroundPaint);
            textSizeFactor = textScale;
            rectScale = lineScale;
        } else {
            overlayTextPaint = new Paint(textPaint);
            overlayFillPaint = new Paint(backgroundPaint);
            textSizeFactor = 1;
            rectScale = 1;
        }
        // redPaint draws error text and the stale marker, so it follows the same scale as the
        // panel lines.
        if (settings.textCameraPreview == 1)
            redPaint.setTextSize(settings.baseTextSize * settings.displayScale * textSizeFactor);
        else
            redPaint.setTextSize(settings.baseTextSize * settings.displayScale);
    }

    /**
     * Drawing loop on the thread started in surfaceCreated; it redraws as fast as the surface
     * allows, with no pause between frames.
     */
    @Override
    public void run() {
        Canvas canvas;
        while (running) {
            if (surfaceHolder == null) break;
            canvas = null;
            try {
                // Locking is skipped while the surface is invalid, and the loop keeps spinning
                // until the surface is valid again or running turns false.
                if (surfaceHolder.getSurface().isValid()) {
                    canvas = surfaceHolder.lockCanvas();
                    // Holding the holder's lock while drawing lets other code that synchronizes on
                    // surfaceHolder wait for a frame to finish.
                    synchronized (surfaceHolder) {
                        if (canvas != null) drawFrame(canvas);
                    }
                }
            } finally {
                // Posting in finally returns the locked canvas even if drawing throws; the surface
                // needs it back before it can be locked again.
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each surface creation starts a new drawing thread, which draws only if running is
        // already true.
        Thread thread = new Thread(this);
        thread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
