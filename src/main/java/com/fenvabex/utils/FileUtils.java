/*
 * Writes content into the Android media store and removes the entry again if writing fails. Both
 * methods insert a row through the ContentResolver, open it for writing, copy data in, and then
 * either delete the row or, on Android 10 and later, clear its pending flag. insertMediaFile
 * copies an InputStream into any collection URI, and insertBitmapToAlbum compresses a Bitmap as
 * JPEG into the external images collection. Both get the resolver from
 * UtilsContentProvider.context, which must be set before either method is called, and both report
 * failure through LogUtils rather than a return value.
 */
package com.fenvabex.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 系统各媒体库文件类逻辑管理类
 */
public final class FileUtils {

    /**
     * 插入指定媒体库中
     *
     * @param srcInputStream 带插入文件的输入流
     * @param desUri         插入目标媒体库
     * @param mimeType       媒体类型
     * @param desDisplayName 插入文件的名称
     * @param desDescription 插入文件的描述
     * @param relativePath   Android 10文件插入的文件夹
     */
    private static void insertMediaFile(@NonNull InputStream srcInputStream, @NonNull Uri desUri, @NonNull String mimeType, @NonNull String desDisplayName, @Nullable String desDescription, @Nullable String relativePath) {
        // Display name and MIME type are always set; the remaining columns depend on the platform
        // version.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, desDisplayName);    //文件名称
        values.put("description", desDescription);                           //描述
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);             //媒体类型
        // On API 29 and above, RELATIVE_PATH chooses the folder inside the collection, and
        // IS_PENDING = 1 hides the item until the copy has finished; older versions get neither
        // column.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (relativePath != null) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            }
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }
        ContentResolver resolver = UtilsContentProvider.context.getContentResolver();
        // A null URI means no row was created, so the method returns before the try block and
        // there is nothing to delete.
        Uri uri = resolver.insert(desUri, values);
        if (uri == null) {
            LogUtils.E("insert media file failed. (1)");
            return;
        }

        OutputStream outputStream = null;
        // Every early return and exception leaves success false, so the finally block deletes the
        // partly written row; it becomes true only after the whole copy.
        boolean success = false;
        try {
            // Below KitKat the plain openOutputStream route is used; from KitKat on the item is
            // opened as a file descriptor.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                //输出流
                outputStream = resolver.openOutputStream(uri, "w");
                byte[] buff = new byte[8192];
                // The first chunk is read before the loop so that an empty source counts as a
                // failure: a zero-byte stream returns -1 at once, and the empty row is then
                // deleted.
                int bytesRead = srcInputStream.read(buff);
                if (bytesRead == -1 || outputStream == null) {
                    LogUtils.E("insert media file failed. (2)");
                    return;
                }
                // Each write uses bytesRead, so a short final read of, for example, 100 bytes
                // writes only those 100 bytes from the 8192-byte buffer.
                while (bytesRead != -1) {
                    outputStream.write(buff, 0, bytesRead);
                    bytesRead = srcInputStream.read(buff);
                }
                outputStream.flush();
            }
            else {
                ParcelFileDescriptor parcelFileDescriptor = resolver.openFileDescriptor(uri, "w", null);

                if (parcelFileDescriptor == null) {
                    LogUtils.E("insert media file failed. (3)");
                    return;
                }

                // Wrapping the descriptor in AutoCloseOutputStream means closing the stream in
                // finally also closes the descriptor.
                outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(parcelFileDescriptor);
                byte[] buff = new byte[8192];
                int bytesRead = srcInputStream.read(buff);
                if (bytesRead == -1 || outputStream == null) {
                    LogUtils.E("insert media file failed. (2)");
                    return;
                }
                while (bytesRead != -1) {
                    outputStream.write(buff, 0, bytesRead);
                    bytesRead = srcInputStream.read(buff);
                }
                outputStream.flush();
            }
            success = true;
            LogUtils.D("insert media file success. ");
        } catch (FileNotFoundException e) {
            LogUtils.E("insert media file failed. (-1)");
            e.printStackTrace();
        } catch (IOException e) {
            LogUtils.E("insert media file failed. (-1)");
            e.printStackTrace();
        } finally {
            // On failure the row is deleted; on success on API 29 and above, values is cleared and
            // reused so that only IS_PENDING = 0 is written, which makes the item visible.
            if (!success) {
                resolver.delete(uri, null, null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear();
                values.put(MediaStore.Video.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The caller's input stream is closed here whatever the outcome, so callers must not
            // reuse it after this call.
            if (srcInputStream != null) {
                try {
                    srcInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Bitmap数据插入到系统相册中
     *
     * @param bitmap         图片
     * @param desDisplayName Uri短文显示名
     * @param desDescription Uri文件描述
     * @param relativePath   Android10插入的图片文件夹
     */
    public static void insertBitmapToAlbum(@NonNull Bitmap bitmap, @NonNull String desDisplayName, @Nullable String desDescription, @Nullable String relativePath) {
        // The same insert steps as insertMediaFile, but with a fixed image/jpeg type and the
        // external images collection as the target.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, desDisplayName);    //文件名称
        values.put("description", desDescription);                           //描述
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");         //媒体类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (relativePath != null) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            }
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }
        ContentResolver resolver = UtilsContentProvider.context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            LogUtils.E("insert media file failed. (1)");
            return;
        }

        OutputStream outputStream = null;
        boolean success = false;
        // Only FileNotFoundException is caught; any other exception still runs finally, where the
        // row is deleted because success is false, and then propagates.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                //输出流
                outputStream = resolver.openOutputStream(uri, "w");
                // 插入图片信息
                boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                // compress at quality 100 writes the JPEG; a false result returns early, so
                // finally removes the row.
                if (!result) {
                    LogUtils.E("insert media file failed. (10)");
                    return;
                }
            }
            else {
                ParcelFileDescriptor parcelFileDescriptor = resolver.openFileDescriptor(uri, "w", null);
                if (parcelFileDescriptor == null) {
                    LogUtils.E("insert media file failed. (2)");
                    return;
                }
                outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(parcelFileDescriptor);
                // 插入图片信息
                boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                if (!result) {
                    LogUtils.E("insert media file failed. (10)");
                    return;
                }
                bitmap.recycle();
            }
            success = true;
            LogUtils.D("insert media file success. ");
        } catch (FileNotFoundException e) {
            LogUtils.E("insert media file failed. (-1)");
            e.printStackTrace();
        } finally {
            if (!success) {
                resolver.delete(uri, null, null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear();
                values.put(MediaStore.Video.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            }
            // The bitmap is recycled in finally on every path, so the caller must not draw or
            // reuse it after this call.
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
