package com.fenvabex.libcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.*;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.fenvabex.EngineHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The engine's "void 30 PARAM" (AR camera) through a started AppActivity; Robolectric's camera shadows are the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraJobsTest.Shutter.class, CameraJobsTest.JpegSensor.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the album picture is shown through ImageDecoder
public class CameraJobsTest {

    private static final int AR_CAMERA = 30;

    private EngineHarness engine;
    private File pictures;
    private String pop;
    private String output;

    @Before
    public void setUp() throws IOException {
        Shutter.previewing = false;
        // the screen copy drawn in software: JpegSensor answers every ImageReader
        System.setProperty("robolectric.pixelCopyRenderMode", "software");
        engine = EngineHarness.start();
        pictures = engine.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pop = jpeg(new File(pictures, "pop.jpg"), 64, 48).getPath();
        output = new File(pictures, "screenshot2cpp.jpg").getAbsolutePath();
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.pixelCopyRenderMode");
    }

    @Test
    public void openCameraModeHandsTheSystemCamerasShotToTheGame() throws IOException {
        engine.call(AR_CAMERA, 7, pop + "|a|b|c|d|e|OPEN_CAMERA,1");
        assertTrue(engine.seen.toString().contains("action=android.media.action.IMAGE_CAPTURE"));
        File shot = jpeg(new File(pictures, "camera.jpg"), 1600, 1200);
        engine.result(Activity.RESULT_OK, null);
        assertEquals(shot.getAbsolutePath(), answer(7));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shot.getPath(), size);
        assertEquals(1600 / 3, size.outWidth); // sampled towards the 470 px screen

        engine.call(AR_CAMERA, 8, pop + "|a|b|c|d|e|OPEN_CAMERA,1");
        engine.result(Activity.RESULT_CANCELED, null);
        engine.waitMs(300);
        assertTrue(engine.seen.contains("toast: No picture was received."));
        assertEquals(7, engine.lastCallback(-1).tag);
    }

    @Test
    public void openAlbumModeSavesThePickedPictureForTheGame() throws IOException {
        engine.call(AR_CAMERA, 9, pop + "|a|b|c|d|e|OPEN_ALBUM,1");
        assertTrue(engine.seen.toString().contains("action=android.intent.action.GET_CONTENT data=null type=image/*"));
        engine.result(Activity.RESULT_OK, Uri.fromFile(jpeg(new File(pictures, "picked.jpg"), 800, 600)));
        assertEquals(output, answer(9));
    }

    @Test
    public void aModeNeedsTheSeventhFieldAsModeAndValue() {
        cameraDevice(true);
        engine.call(AR_CAMERA, 16, pop + "|OPEN_CAMERA,1");
        engine.call(AR_CAMERA, 17, pop + "|a|b|c|d|e|OPEN_CAMERA");
        assertFalse(engine.seen.toString().contains("IMAGE_CAPTURE"));
        assertEquals(2, engine.seen.stream().filter(line -> line.startsWith("dialog: title=\"Choose a picture\"")).count());
    }

    @Test
    public void albumPictureUnderThePopIsSavedAsOneImage() throws IOException {
        cameraDevice(true);
        engine.call(AR_CAMERA, 10, pop + "|a|b|c|d|e|f");
        engine.tap("Album");
        engine.result(Activity.RESULT_OK, Uri.fromFile(jpeg(new File(pictures, "picked.jpg"), 800, 600)));
        assertTrue(engine.seen.toString().contains("[Cancel, OK]"));
        engine.tap("OK");
        assertEquals(output, answer(10));

        engine.call(AR_CAMERA, 11, pictures + "/no-pop.png|a|b|c|d|e|f");
        engine.tap("Album");
        engine.result(Activity.RESULT_OK, Uri.fromFile(new File(pictures, "picked.jpg")));
        assertTrue(engine.seen.contains("toast: The frame picture is missing."));
        assertNull(cameraDialog());
    }

    @Test
    public void customCameraSwitchesCapturesAndSavesTheComposite() {
        cameraDevice(true);
        engine.call(AR_CAMERA, 12, pop + "|a|b|c|d|e|f");
        engine.tap("Take photo");
        View dialog = cameraDialog().getDialog().getWindow().getDecorView();
        TextureView preview = dialog.findViewById(R.id.view_camera);
        SurfaceTexture texture = new SurfaceTexture(0);
        preview.setSurfaceTexture(texture);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 240);
        waitFor(() -> Shutter.previewing);
        dialog.findViewById(R.id.imbt_switch).performClick();
        waitFor(() -> Shutter.previewing);
        dialog.findViewById(R.id.imbt_capture).performClick();
        waitFor(() -> engine.findText("OK") != null);
        assertEquals(Integer.valueOf(270), Shutter.jpegOrientation); // the front camera's sensor
        engine.tap("OK");
        assertEquals(output, answer(12));

        engine.call(AR_CAMERA, 13, pop + "|a|b|c|d|e|f");
        engine.tap("Take photo");
        cameraDialog().getDialog().getWindow().getDecorView().findViewById(R.id.imbt_close).performClick();
        engine.settle();
        assertNull(cameraDialog());
        assertEquals(12, engine.lastCallback(-1).tag);
    }

    @Test
    public void withoutCameraTheAlbumOpensAndDeniedCameraClosesTheFragment() {
        engine.call(AR_CAMERA, 14, pop + "|a|b|c|d|e|f");
        assertTrue(engine.seen.toString().contains("action=android.intent.action.GET_CONTENT"));
        assertFalse(engine.seen.toString().contains("dialog:"));

        cameraDevice(false);
        engine.call(AR_CAMERA, 15, pop + "|a|b|c|d|e|f");
        engine.tap("Take photo");
        cameraDialog().onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        engine.settle();
        assertTrue(engine.seen.contains("toast: Camera permission was denied."));
        assertNull(cameraDialog());
    }

    /** The path handed back to the game for this tag. */
    private String answer(int tag) {
        waitFor(() -> engine.lastCallback(-1) != null);
        assertEquals(tag, engine.lastCallback(-1).tag);
        return engine.lastCallback(-1).value;
    }

    private void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) engine.waitMs(100);
        assertTrue(condition.getAsBoolean());
    }

    private CameraViewDialogFragment cameraDialog() {
        return (CameraViewDialogFragment) engine.activity.getFragmentManager().findFragmentByTag("camera_dialog");
    }

    /** A phone with a back camera ("0", sensor at 90) and a front one ("1", at 270). */
    private static void cameraDevice(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", characteristics(CameraCharacteristics.LENS_FACING_BACK, 90));
        shadowOf(manager).addCamera("1", characteristics(CameraCharacteristics.LENS_FACING_FRONT, 270));
    }

    private static CameraCharacteristics characteristics(int facing, int sensorOrientation) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21 /* HAL_PIXEL_FORMAT_BLOB: JPEG */, new Size(640, 480)).addOutputSize(new Size(320, 240)).build());
        return characteristics;
    }

    static byte[] jpegBytes(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    static File jpeg(File file, int width, int height) throws IOException {
        Files.write(file.toPath(), jpegBytes(width, height));
        return file;
    }

    /** The sensor: the preview runs, and a still capture lands a frame on its target (the JPEG reader). */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class Shutter extends ShadowCameraCaptureSessionImpl {
        static Integer jpegOrientation;
        static volatile boolean previewing;

        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler)
                throws CameraAccessException {
            previewing = true;
            return super.setRepeatingRequest(request, callback, handler);
        }

        @Implementation
        protected void close() {
            previewing = false;
            super.close();
        }

        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            jpegOrientation = request.get(CaptureRequest.JPEG_ORIENTATION);
            for (Surface target : request.getTargets()) target.unlockCanvasAndPost(target.lockCanvas(null));
            return 1;
        }
    }

    /** The frame as the sensor's JPEG. */
    @Implements(ImageReader.class)
    public static class JpegSensor extends ShadowImageReader {
        @Implementation
        protected Image acquireNextImage() throws IOException {
            final ByteBuffer jpeg = ByteBuffer.wrap(jpegBytes(640, 480));
            final Image.Plane plane = new Image.Plane() {
                @Override public int getRowStride() { return 0; }
                @Override public int getPixelStride() { return 0; }
                @Override public ByteBuffer getBuffer() { return jpeg; }
            };
            return new Image() {
                @Override public int getFormat() { return ImageFormat.JPEG; }
                @Override public int getWidth() { return 640; }
                @Override public int getHeight() { return 480; }
                @Override public long getTimestamp() { return 0; }
                @Override public int getTransform() { return 0; }
                @Override public int getScalingMode() { return 0; }
                @Override public Plane[] getPlanes() { return new Plane[]{plane}; }
                @Override public void close() { }
            };
        }
    }
}
