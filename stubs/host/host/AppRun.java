// The start of the app in its host, Robolectric: MainActivity is created, started and resumed
// with the permissions granted, a camera, the media store and Robolectric's geocoder, then a
// location fix and accelerometer and magnetometer readings arrive. The screen (the view tree,
// with the overlay CompassView draws) is written as a PNG under target/. It asserts nothing.
// Run it with: mvn -B test -Dtest=AppRun [-Dlatitude=… -Dlongitude=… -Daltitude=… -Dmedia.dir=…]
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;

import com.valtarix.AngleCam.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The device: a back camera, both motion sensors, the beep, and media stored under media.dir.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        System.setProperty("media.dir", System.getProperty("media.dir", new File("target/media").getAbsolutePath()));
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(System.getProperty("latitude", "35.681236")));
        fix.setLongitude(Double.parseDouble(System.getProperty("longitude", "139.767125")));
        fix.setAltitude(Double.parseDouble(System.getProperty("altitude", "40")));
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocationManager locations = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // The first fix switches GPS on, the second one is shown (CompassView.setLocation).
        shadowOf(locations).simulateLocation(fix);
        shadowOf(locations).simulateLocation(fix);
        // Held upright and facing east-north-east: gravity along y, the field ahead and down.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0f, 9.81f, 0.5f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[] {20f, -15f, -40f}).build());
        shadowOf(Looper.getMainLooper()).idle();

        int width = activity.rootLayout.getWidth();
        int height = activity.rootLayout.getHeight();
        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        activity.rootLayout.draw(new Canvas(screen));
        // The overlay is a surface of its own on top (drawFrame clears what it draws on).
        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        activity.previewView.drawFrame(new Canvas(overlay));
        new Canvas(screen).drawBitmap(overlay, 0, 0, null);
        File png = new File("target/anglecam-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        System.out.println("media.dir: " + System.getProperty("media.dir"));
    }
}
