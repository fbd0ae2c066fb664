/*
 * Stand-in for a phone's camera (Robolectric only; registered for every test and the start in
 * src/test/resources/robolectric.properties). Robolectric's own camera has no camera info and
 * hands takePicture an empty JPEG. This one is a single back-facing camera with its sensor at 90
 * degrees, typical phone preview and picture sizes (4:3 and 16:9), one metering area, exposure
 * compensation -3..3 and continuous-picture focus. takePicture hands the JPEG callback a real JPEG
 * of the set picture size, landscape as the sensor sees it (an upright scene turned a quarter
 * anticlockwise), drawn from the image file that the system property foodcamera.camera.picture
 * names, or a plain one-colour picture when the property is not set.
 */
package mobi.alriro.foodcamera.shadows;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {

    /** System property naming the image file the camera "sees" (an upright scene). */
    public static final String PICTURE_PROPERTY = "foodcamera.camera.picture";

    @RealObject
    private Camera camera;

    @Implementation
    protected static int getNumberOfCameras() {
        return 1;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
    }

    @Implementation
    protected static Camera open() {
        return open(0);
    }

    /** Opens the camera with the phone's parameters, as a device does on every open. */
    @Implementation
    protected static Camera open(int cameraId) {
        Camera camera = ShadowCamera.open(cameraId);
        Camera.Parameters params = camera.getParameters();
        params.set("preview-size-values", "1920x1080,1440x1080,1280x960,1280x720,960x720,640x480");
        params.setPreviewSize(1440, 1080);
        params.set("picture-size-values",
                "4000x3000,4000x2250,3264x2448,3264x1836,1920x1080,1440x1080,1280x960,1280x720");
        params.setPictureSize(4000, 3000);
        params.set("min-exposure-compensation", -3);
        params.set("max-exposure-compensation", 3);
        params.set("exposure-compensation-step", "1.0");
        params.setExposureCompensation(0);
        params.set("focus-mode-values", "auto,continuous-picture,continuous-video");
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        params.set("max-num-metering-areas", 1);
        return camera;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        takePicture(shutter, raw, null, jpeg);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        // A device without raw or postview buffers hands these callbacks null data.
        if (raw != null) {
            raw.onPictureTaken(null, camera);
        }
        if (postview != null) {
            postview.onPictureTaken(null, camera);
        }
        if (jpeg != null) {
            Camera.Size size = camera.getParameters().getPictureSize();
            jpeg.onPictureTaken(makeJpeg(size.width, size.height), camera);
        }
    }

    private static byte[] makeJpeg(int width, int height) {
        try {
            BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = picture.createGraphics();
            String path = System.getProperty(PICTURE_PROPERTY);
            if (path == null) {
                g.setColor(new Color(0xD9, 0x8C, 0x4A));
                g.fillRect(0, 0, width, height);
            } else {
                BufferedImage scene = ImageIO.read(new File(path));
                // Turn a quarter anticlockwise: the upright frame is height wide and width tall.
                g.translate(0, height);
                g.rotate(-Math.PI / 2);
                // Scale the scene to cover the upright frame, centred.
                double scale = Math.max((double) height / scene.getWidth(),
                        (double) width / scene.getHeight());
                g.translate((height - scene.getWidth() * scale) / 2,
                        (width - scene.getHeight() * scale) / 2);
                g.scale(scale, scale);
                g.drawImage(scene, 0, 0, null);
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(picture, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
