/*
 * Checks BitmapUtils and CameraUtils directly, without the engine. It covers sampling a decoded
 * picture down towards a target, turning an EXIF orientation into degrees and rotating, and
 * choosing a camera preview size. Pictures come from EngineHarness.jpegBytes, with files written
 * through CameraJobsTest.jpeg into a TemporaryFolder.
 */
package com.fenvabex.libcamera;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.util.Size;

import com.fenvabex.EngineHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void picturesAreSampledToTheTargetsLongSide() throws IOException {
        // Larger pictures shrink by whole factors: 400×200 to 200×100 and 200×400 to 50×100. A
        // 100×50 picture already inside 200×200 comes back unchanged, so decoding never upscales.
        assertSize(200, 100, BitmapUtils.formByteArray(EngineHarness.jpegBytes(400, 200), 200, 300));
        assertSize(50, 100, BitmapUtils.formByteArray(EngineHarness.jpegBytes(200, 400), 300, 100));
        assertSize(100, 50, BitmapUtils.formByteArray(EngineHarness.jpegBytes(100, 50), 200, 200));
        File file = CameraJobsTest.jpeg(folder.newFile("a.jpg"), 800, 400);
        // The file path gives the same result as the byte path: 800×400 into 200×200 becomes
        // 200×100.
        assertSize(200, 100, BitmapUtils.formFile(file, 200, 200));
    }

    @Test
    public void exifOrientationTurnsThePictureUpright() throws IOException {
        // A JPEG with no orientation tag yields 0 degrees.
        assertEquals(0, BitmapUtils.getRotateDegree(EngineHarness.jpegBytes(40, 20)));
        // The EXIF orientation values 6, 3 and 8 pair by index with 90, 180 and 270 degrees.
        String[] orientations = {"6", "3", "8"};
        int[] degrees = {90, 180, 270};
        for (int i = 0; i < orientations.length; i++) {
            File file = CameraJobsTest.jpeg(folder.newFile(), 40, 20);
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientations[i]);
            exif.saveAttributes();
            assertEquals(degrees[i], BitmapUtils.getRotateDegree(Files.readAllBytes(file.toPath())));
        }
        // Rotating a 40×20 bitmap by 90 degrees swaps its sides to 20×40.
        assertSize(20, 40, BitmapUtils.rotate(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), 90));
    }

    @Test
    public void previewSizeKeepsTheViewsRatioWithinTheLimits() {
        // The first three sizes are 16:9 and the last is 4:3. The 700×500 view used below has a
        // ratio of 1.4, nearer 4:3 than 16:9, and 640×480 is more than half its 350000 px area.
        Size[] sizes = {new Size(1920, 1080), new Size(1280, 720), new Size(640, 360), new Size(640, 480)};
        // the smallest of those with the view's ratio that cover the view
        assertEquals(new Size(1280, 720), CameraUtils.chooseOptimalSize(sizes, 1280, 720, 1920, 1080));
        // none covers it within the limits: the largest with that ratio
        assertEquals(new Size(640, 360), CameraUtils.chooseOptimalSize(sizes, 1280, 720, 1000, 600));
        // no size has the ratio: the closest ratio of at least half the view's area
        assertEquals(new Size(640, 480), CameraUtils.chooseOptimalSize(sizes, 700, 500, 1920, 1080));
        // nothing fits: the first size
        assertEquals(new Size(1920, 1080), CameraUtils.chooseOptimalSize(sizes, 1280, 720, 100, 100));
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        // Comparing "WxH" strings makes a failure show both dimensions at once.
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
