/*
 * Drives the engine's AR camera action through EngineHarness and checks which path, toast, dialog
 * or started intent results. setUp starts a fresh harness and writes a 64×48 JPEG into the
 * activity's external pictures folder as the frame picture. It also fixes the composite output
 * path the game should get back. Each test issues engine.call with a tag and a pipe-separated
 * string whose first field is the frame path and whose seventh field may pick a mode. Answers
 * arrive asynchronously, so answer and waitFor poll with engine.waitMs before asserting on
 * lastCallback(-1).
 */
package com.fenvabex.libcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.fenvabex.EngineHarness;
import com.fenvabex.EngineHarness.Shutter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import wj.utils.WJMoviePlayer;
import wj.utils.WJUtils;

/** The engine's "void 30 PARAM" (AR camera) through a started AppActivity; the harness's phone is the device. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

    /**
     * Engine action number passed with every call; the callback must echo the tag given alongside
     * it.
     */
    private static final int AR_CAMERA = 30;

    private EngineHarness engine;
    private File pictures;
    private String pop;
    private String output;

    @Before
    public void setUp() throws IOException {
        engine = EngineHarness.start();
        pictures = engine.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // A real JPEG must exist at this path, because the test that passes a path with no file
        // expects a "frame picture is missing" toast instead of a result.
        pop = jpeg(new File(pictures, "pop.jpg"), 64, 48).getPath();
        // Fixed path the album and custom-camera flows must answer with; the OPEN_CAMERA mode
        // answers with the shot's own path instead.
        output = new File(pictures, "screenshot2cpp.jpg").getAbsolutePath();
    }

    @Test
    public void openCameraModeHandsTheSystemCamerasShotToTheGame() throws IOException {
        // The OPEN_CAMERA,1 mode skips the chooser dialog and starts the system capture intent
        // directly.
        engine.call(AR_CAMERA, 7, pop + "|a|b|c|d|e|OPEN_CAMERA,1");
        assertTrue(engine.seen.toString().contains("action=android.media.action.IMAGE_CAPTURE"));
        // The shot is written only after the capture intent is seen. The result then carries no
        // data, yet the answer must be this file's path.
        File shot = jpeg(new File(pictures, "camera.jpg"), 1600, 1200);
        engine.result(Activity.RESULT_OK, null);
        assertEquals(shot.getAbsolutePath(), answer(7));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shot.getPath(), size);
        // 1600 / 3 is 533 in integer division, so the saved shot must have been re-encoded smaller
        // rather than left at 1600 px wide.
        assertEquals(1600 / 3, size.outWidth); // sampled towards the 470 px screen

        // A cancelled capture must not answer the game. The 300 ms wait gives a late callback time
        // to appear, and the last callback must still be tag 7.
        engine.call(AR_CAMERA, 8, pop + "|a|b|c|d|e|OPEN_CAMERA,1");
        engine.result(Activity.RESULT_CANCELED, null);
        engine.waitMs(300);
        assertTrue(engine.seen.contains("toast: No picture was received."));
        assertEquals(7, engine.lastCallback(-1).tag);
    }

    @Test
    public void openAlbumModeSavesThePickedPictureForTheGame() throws IOException {
        // The OPEN_ALBUM,1 mode goes straight to an image GET_CONTENT request.
        engine.call(AR_CAMERA, 9, pop + "|a|b|c|d|e|OPEN_ALBUM,1");
        assertTrue(engine.seen.toString().contains("action=android.intent.action.GET_CONTENT data=null type=image/*"));
        engine.result(Activity.RESULT_OK, Uri.fromFile(jpeg(new File(pictures, "picked.jpg"), 800, 600)));
        // Unlike the camera mode, the album mode answers with the fixed output path, not the
        // picked file's path.
        assertEquals(output, answer(9));
    }

    @Test
    public void aModeNeedsTheSeventhFieldAsModeAndValue() {
        // Both malformed forms, too few fields and a mode without its ",value", fall back to the
        // chooser dialog once per call and never start the capture intent.
        engine.call(AR_CAMERA, 16, pop + "|OPEN_CAMERA,1");
        engine.call(AR_CAMERA, 17, pop + "|a|b|c|d|e|OPEN_CAMERA");
        assertFalse(engine.seen.toString().contains("IMAGE_CAPTURE"));
        assertEquals(2, engine.seen.stream().filter(line -> line.startsWith("dialog: title=\"Choose a picture\"")).count());
    }

    @Test
    public void albumPictureUnderThePopIsSavedAsOneImage() throws IOException {
        // A seventh field that is no mode ("f") opens the "Choose a picture" dialog, and tapping
        // Album starts the picker.
        engine.call(AR_CAMERA, 10, pop + "|a|b|c|d|e|f");
        engine.tap("Album");
        engine.result(Activity.RESULT_OK, Uri.fromFile(jpeg(new File(pictures, "picked.jpg"), 800, 600)));
        // After the pick the camera permission is granted. The seen log must then hold this button
        // list, ending in the OK that confirms the composite.
        engine.grant("CAMERA");
        assertTrue(engine.seen.toString().contains("[Cancel, Take photo, Switch, Cancel, OK]"));
        engine.tap("OK");
        assertEquals(output, answer(10));

        // With no frame file, the album pick ends in a toast and leaves no camera dialog open.
        engine.call(AR_CAMERA, 11, pictures + "/no-pop.png|a|b|c|d|e|f");
        engine.tap("Album");
        engine.result(Activity.RESULT_OK, Uri.fromFile(new File(pictures, "picked.jpg")));
        assertTrue(engine.seen.contains("toast: The frame picture is missing."));
        assertNull(cameraDialog());
    }

    @Test
    public void customCameraSwitchesCapturesAndSavesTheComposite() {
        engine.call(AR_CAMERA, 12, pop + "|a|b|c|d|e|f");
        engine.tap("Take photo");
        engine.grant("CAMERA");
        // The preview starts asynchronously, so Shutter.previewing is polled after the grant and
        // again after the switch.
        waitFor(() -> Shutter.previewing);
        engine.tap("#imbt_switch");
        waitFor(() -> Shutter.previewing);
        engine.tap("#imbt_capture");
        waitFor(() -> engine.findText("OK") != null);
        // Shutter records the orientation asked for at capture; 270 proves the switch moved to the
        // other camera before the shot.
        assertEquals(Integer.valueOf(270), Shutter.jpegOrientation); // the front camera's sensor
        engine.tap("OK");
        assertEquals(output, answer(12));

        // Closing the custom camera before any shot sends no answer, so the last callback is still
        // tag 12 from the first half.
        engine.call(AR_CAMERA, 13, pop + "|a|b|c|d|e|f");
        engine.tap("Take photo");
        engine.tap("#imbt_close");
        assertNull(cameraDialog());
        assertEquals(12, engine.lastCallback(-1).tag);
    }

    @Test
    public void turnedWithTheCameraShown_theGameGoesOnInTheNewActivity() {
        engine.call(AR_CAMERA, 18, pop + "|a|b|c|d|e|f");
        engine.tap("Take photo");
        engine.grant("CAMERA");
        // After the recreate and settle, a video call (action 90) must add a shown WJMoviePlayer
        // as the new layout's top child, proving the engine keeps working in the new activity.
        engine.controller.recreate();  // the camera fragment comes back in the new activity
        engine.settle();
        engine.call(90, "/sdcard/intro.mp4||0,0,0,0|0,0,0,0");
        ViewGroup layout = WJUtils.getInstance().getAbsLayout();
        View video = layout.getChildAt(layout.getChildCount() - 1);
        assertTrue(video instanceof WJMoviePlayer && video.isShown());
    }

    @Test
    public void deniedCameraClosesTheFragmentAndWithoutCameraTheAlbumOpens() {
        engine.call(AR_CAMERA, 15, pop + "|a|b|c|d|e|f");
        engine.tap("Take photo");
        // A denial must close the camera fragment and show the toast checked next.
        engine.deny(false);
        assertTrue(engine.seen.contains("toast: Camera permission was denied."));
        assertNull(cameraDialog());

        // With FEATURE_CAMERA reported absent, a plain call skips the chooser dialog and opens the
        // album picker. Clearing seen first keeps the earlier dialog lines out of this check.
        shadowOf(engine.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        engine.seen.clear();
        engine.call(AR_CAMERA, 14, pop + "|a|b|c|d|e|f");
        assertTrue(engine.seen.toString().contains("action=android.intent.action.GET_CONTENT"));
        assertFalse(engine.seen.toString().contains("dialog:"));
    }

    /** The path handed back to the game for this tag. */
    private String answer(int tag) {
        // Waits for any callback, then requires it to carry this tag, so a stale answer for
        // another tag fails.
        waitFor(() -> engine.lastCallback(-1) != null);
        assertEquals(tag, engine.lastCallback(-1).tag);
        return engine.lastCallback(-1).value;
    }

    private void waitFor(BooleanSupplier condition) {
        // At most 100 waits of 100 ms, about 10 s. The final assert then fails on a condition that
        // never became true.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) engine.waitMs(100);
        assertTrue(condition.getAsBoolean());
    }

    private CameraViewDialogFragment cameraDialog() {
        // Looks the fragment up by its "camera_dialog" tag in the framework FragmentManager; null
        // means it is closed.
        return (CameraViewDialogFragment) engine.activity.getFragmentManager().findFragmentByTag("camera_dialog");
    }

    static File jpeg(File file, int width, int height) throws IOException {
        // Writes real JPEG bytes of the given size from the harness; CameraRulesTest reuses this
        // helper.
        Files.write(file.toPath(), EngineHarness.jpegBytes(width, height));
        return file;
    }
}
