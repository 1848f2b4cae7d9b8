/*
 * Calls the utility classes directly. FileUtils writes through a content provider registered under
 * the media store's authority, which keeps copies of what it is given. AppInfoUtils, ConvertUtils,
 * DeviceUtils, LBChannel, WJUtils.Math and WJUtils.toRoundCorner are checked on their branches and
 * edge cases. Tests that need the app's context, providers or activity start EngineHarness first;
 * the pure conversions and geometry need nothing.
 */
package com.fenvabex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.FileUtils;
import com.fenvabex.utils.LBChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.List;

import wj.utils.WJUtils;

/** The utilities' own public calls that the core jobs don't reach: their rules and branches. */
@RunWith(RobolectricTestRunner.class)
public class CoreUtilitiesTest {

    /** The device's media store: keeps what is inserted and hands out a file to write. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Copies of every insert and update, in order; copying keeps later changes by the caller
         * out of what the test checks.
         */
        final List<ContentValues> inserted = new ArrayList<>();
        final List<ContentValues> updated = new ArrayList<>();
        /**
         * The file the latest openFile made; each open replaces it.
         */
        File file;

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            inserted.add(new ContentValues(values));
            // The returned uri ends in the insert count, so the first insert gives a uri ending in
            // 1, which openFile turns into 1.jpg in the cache folder.
            return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
        }
        /**
         * Records the values and reports one row changed, whatever the selection.
         */
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) {
            updated.add(new ContentValues(values));
            return 1;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            file = new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".jpg");
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY);
        }
        /**
         * No rows are kept, so any query gets null.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    }

    @Test
    public void insertBitmapToAlbumWritesAPendingJpegThenPublishesIt() {
        // Expects one insert with the display name, jpeg type, relative path and IS_PENDING 1, an
        // update setting IS_PENDING to 0, and a non-empty written file.
        EngineHarness.start();
        // Registering under MediaStore.AUTHORITY makes the app's resolver calls for media uris
        // reach this provider.
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

        FileUtils.insertBitmapToAlbum(bitmap, "shot.jpg", "my shot", "Pictures/MyGame");

        ContentValues values = store.inserted.get(0);
        assertEquals("shot.jpg", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("image/jpeg", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Pictures/MyGame", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(Integer.valueOf(1), values.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertEquals(Integer.valueOf(0), store.updated.get(0).getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertTrue(store.file.length() > 0);
    }

    @Test
    public void insertMediaFileCopiesAStreamThatAvailableUndercounts() throws Exception {
        EngineHarness.start();
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // insertMediaFile is private, so it is reached by reflection.
        java.lang.reflect.Method insert = FileUtils.class.getDeclaredMethod("insertMediaFile",
                InputStream.class, Uri.class, String.class, String.class, String.class, String.class);
        insert.setAccessible(true);
        // SequenceInputStream's available() counts only its current part, 3 bytes here, while the
        // stream holds 3 + 5000 = 5003; a file of 5003 bytes shows the copy read to end of stream
        // rather than trusting available().
        InputStream source = new SequenceInputStream(new ByteArrayInputStream(new byte[3]), new ByteArrayInputStream(new byte[5000]));
        insert.invoke(null, source, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "audio/mpeg", "song.mp3", null, null);
        assertEquals(5003, store.file.length());
    }

    @Test
    public void appNameFromItsResourceOrALiteralLabel() {
        // The name comes from the label resource while labelRes is set; with labelRes 0 the
        // non-localized label "My Garden" is returned.
        EngineHarness engine = EngineHarness.start();
        assertEquals(engine.activity.getString(com.fenvabex.game.R.string.app_name), AppInfoUtils.getAppName());
        ApplicationInfo app = shadowOf(engine.activity.getPackageManager()).getInternalMutablePackageInfo("com.fenvabex.game").applicationInfo;
        app.labelRes = 0;
        app.nonLocalizedLabel = "My Garden";
        assertEquals("My Garden", AppInfoUtils.getAppName());
    }

    @Test
    public void permissionCodesAndDates() {
        // Codes are read in order from the comma list: 1 gives CAMERA, 3 READ_EXTERNAL_STORAGE,
        // and 9, with no permission of its own, a null entry; an empty string throws
        // IllegalArgumentException.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, null},
                ConvertUtils.str2Permission("1,3,9"));
        try {
            ConvertUtils.str2Permission("");
            fail();
        } catch (IllegalArgumentException expected) {
            // an empty param is refused
        }
        // A leap day survives the trip through date2Long and millis2Str, and text that does not
        // parse gives 0.
        long millis = ConvertUtils.date2Long("2024-02-29 13:45", "yyyy-MM-dd HH:mm");
        assertEquals("2024-02-29 13:45", ConvertUtils.millis2Str(millis, "yyyy-MM-dd HH:mm"));
        assertEquals(0, ConvertUtils.date2Long("not a date", "yyyy-MM-dd"));
    }

    @Test
    public void deviceTypeFollowsScreenSize() {
        // With default qualifiers the device counts as a phone; the xlarge screen qualifier makes
        // it a pad.
        EngineHarness.start();
        assertEquals(DeviceUtils.TYPE_PHONE, DeviceUtils.getDeviceType());
        RuntimeEnvironment.setQualifiers("xlarge");
        assertEquals(DeviceUtils.TYPE_PAD, DeviceUtils.getDeviceType());
    }

    @Test
    public void activityLookup() {
        // True for an action some activity in the manifest handles, false for one that none does.
        EngineHarness.start();
        assertTrue(AppInfoUtils.specifiedActivityExist(new Intent("com.fenvabex.game.game_activity")));
        assertFalse(AppInfoUtils.specifiedActivityExist(new Intent("com.fenvabex.game.transition_activity")));
    }

    @Test
    public void wrongChannelIsRefusedWithAnAlert() {
        // With FENVABEX_CHANNEL set to an unknown name, getAppChannel returns an empty string, and
        // once the main looper runs an alert shows the channel configuration error.
        EngineHarness engine = EngineHarness.start();
        shadowOf(engine.activity.getPackageManager()).getInternalMutablePackageInfo("com.fenvabex.game")
                .applicationInfo.metaData.putString("FENVABEX_CHANNEL", "NO_SUCH_STORE");
        assertEquals("", LBChannel.getAppChannel());
        engine.settle();
        assertNotNull(engine.findText("配置错误, 请在AndroidManifest.xml中正确设置FENVABEX_CHANNEL"));
    }

    @Test
    public void segmentsCrossParallelOrApart() {
        // The diagonals of the 4x4 square cross at (2,2); a line parallel to a-b gives null; the
        // segment from a to (1,1) stops short of (2,2), where the other diagonal lies, so those
        // segments do not intersect.
        PointF a = new PointF(0, 0), b = new PointF(4, 4), c = new PointF(0, 4), d = new PointF(4, 0);
        PointF cross = WJUtils.Math.linesIntersectPoint(a, b, c, d);
        assertEquals(2f, cross.x, 1e-6);
        assertEquals(2f, cross.y, 1e-6);
        assertTrue(WJUtils.Math.linesSegmentIntersect(a, b, c, d));
        assertNull(WJUtils.Math.linesIntersectPoint(a, b, new PointF(0, 1), new PointF(4, 5)));
        assertFalse(WJUtils.Math.linesSegmentIntersect(a, new PointF(1, 1), c, d));
    }

    @Test
    public void roundCornerKeepsTheSize() {
        // Null in gives null out; a 10x6 bitmap with radius 3 comes back still 10x6.
        assertNull(WJUtils.toRoundCorner(null, 4));
        Bitmap round = WJUtils.toRoundCorner(Bitmap.createBitmap(10, 6, Bitmap.Config.ARGB_8888), 3);
        assertEquals(10, round.getWidth());
        assertEquals(6, round.getHeight());
    }
}
