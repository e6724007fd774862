// Stands for the camera device of the phone (android.hardware.Camera) on the Robolectric host:
// a picture taken hands the JPEG callback a real JPEG, as the hardware does. Everything else
// (open, parameters, preview, autofocus) is Robolectric's ShadowCamera, except that turning the
// preview leaves the sensor's mounting angle as it is and the parameters carry view angles.
package host;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * takePicture delivers, like a camera, asynchronously on the main looper: the shutter callback
 * first, then the raw callback with null (no raw buffer was added), then the JPEG callback with
 * the bytes of the file named by the system property {@code camera.jpeg}, or else a JPEG of one
 * solid colour at the current picture size. The postview callback gets nothing. The preview stops
 * when the picture is taken, as it does on a device, and a camera released before the looper runs
 * the callbacks delivers none. Register it in robolectric.properties:
 * {@code shadows=host.CameraShadow}; tests run the callbacks with {@code shadowOf(getMainLooper()).idle()}.
 */
@Implements(Camera.class)
public class CameraShadow extends ShadowCamera {

    /** The colour of the generated frame. */
    public static final int FRAME_RGB = 0x5080B0;
    private static final int FALLBACK_WIDTH = 640;
    private static final int FALLBACK_HEIGHT = 480;
    /** Horizontal and vertical view angles in degrees, those of a 4:3 sensor behind a usual lens. */
    public static final float[] VIEW_ANGLES = {60f, 46.8f};

    @RealObject
    private Camera camera;
    private int displayOrientation;

    /** Turns only the preview: a sensor keeps its mounting angle (CameraInfo.orientation). */
    @Override
    @Implementation
    protected void setDisplayOrientation(int degrees) {
        displayOrientation = degrees;
    }

    @Override
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    /** A device's camera reports its view angles, Robolectric's parameters have none. */
    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("horizontal-view-angle") == null) {
            parameters.set("horizontal-view-angle", Float.toString(VIEW_ANGLES[0]));
            parameters.set("vertical-view-angle", Float.toString(VIEW_ANGLES[1]));
        }
        return parameters;
    }

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        takePicture(shutter, raw, null, jpeg);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        // The exposure happens now: the picture has the size set at this moment.
        final byte[] picture = jpeg == null ? null : jpegBytes();
        stopPreview();
        // A released camera delivers nothing more.
        Handler main = new Handler(Looper.getMainLooper());
        if (shutter != null) {
            main.post(() -> {
                if (!isReleased()) {
                    shutter.onShutter();
                }
            });
        }
        if (raw != null) {
            main.post(() -> {
                if (!isReleased()) {
                    raw.onPictureTaken(null, camera);
                }
            });
        }
        if (jpeg != null) {
            main.post(() -> {
                if (!isReleased()) {
                    jpeg.onPictureTaken(picture, camera);
                }
            });
        }
    }

    private byte[] jpegBytes() {
        String path = System.getProperty("camera.jpeg");
        if (path != null && !path.isEmpty()) {
            try {
                return Files.readAllBytes(Paths.get(path));
            } catch (IOException e) {
                throw new UncheckedIOException("camera.jpeg: cannot read " + path, e);
            }
        }
        int width = FALLBACK_WIDTH;
        int height = FALLBACK_HEIGHT;
        Camera.Size size = getParameters().getPictureSize();
        if (size != null && size.width > 0 && size.height > 0) {
            width = size.width;
            height = size.height;
        }
        return solidJpeg(width, height, FRAME_RGB);
    }

    /** A baseline JFIF JPEG of width × height pixels in one colour. */
    static byte[] solidJpeg(int width, int height, int rgb) {
        BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = frame.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (!ImageIO.write(frame, "jpg", out)) {
                throw new IllegalStateException("no JPEG writer in javax.imageio");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
