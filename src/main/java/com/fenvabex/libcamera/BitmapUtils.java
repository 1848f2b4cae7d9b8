/*
 * Static helpers that move camera images between Bitmap, JPEG bytes, files and content URIs, and
 * that mirror, rotate and scale them. The three decoders first run a bounds-only pass to read the
 * image size. They then pick an integer inSampleSize from the longer side against the target, and
 * decode again. getRotateDegree reads the EXIF orientation of JPEG bytes as a degree value that
 * rotate accepts. Both save overloads recycle the bitmap they are given, and scale recycles its
 * input when it resizes, so callers must not touch the input after those calls.
 */
package com.fenvabex.libcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * bitmap tool
 */
public final class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getSimpleName();

    /**
     * bitmap to byte array
     */
    public static byte[] toByteArray(Bitmap rawBitmap) {

        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Encodes as JPEG at maximum quality. JPEG has no alpha channel, so any transparency in
        // the bitmap is lost.
        rawBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }


    /**
     * Horizontal mirror
     */
    public static Bitmap mirror(Bitmap rawBitmap) {
        Matrix matrix = new Matrix();
        // A scale of -1 on x flips the image left to right. createBitmap fits the transformed
        // content into the new bitmap's bounds, so no translation is added. The source bitmap is
        // left as it was.
        matrix.postScale(-1, 1);
        return Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(), matrix, true);
    }

    /**
     * rotate image
     */
    public static Bitmap rotate(Bitmap rawBitmap, float degree) {
        Matrix matrix = new Matrix();
        // For 90 or 270 degrees a 640x480 input comes back as 480x640. Other angles give a larger
        // bitmap that holds the rotated bounding box.
        matrix.postRotate(degree);
        return Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(), matrix, true);
    }

    /**
     * save bitmap to file
     *
     * @param quality   (0-100)
     */
    public static boolean save(Bitmap rawBitmap, int quality, String filePath) {
        boolean isSuccess = false;
        File bitmapFile = new File(filePath);
        // A path naming an existing directory logs an error and returns false without writing.
        if (!bitmapFile.isDirectory()) {
            if (!bitmapFile.exists()) {
                final File directory = bitmapFile.getParentFile();
                // The parent directories and the empty file are created only when the parent is
                // missing. When the parent already exists, FileOutputStream in the File overload
                // creates the file.
                if (directory != null && !directory.exists()) {
                    boolean isMakeDirs = bitmapFile.getParentFile().mkdirs();
                    if (!isMakeDirs) {
                        Log.e(TAG, "save bitmap failed. mkdirs failed.");
                        return false;
                    }

                    try {
                        boolean isCreateFile = bitmapFile.createNewFile();
                        if (!isCreateFile) {
                            Log.e(TAG, "save bitmap failed. create file failed.");
                            return false;
                        }
                    } catch (IOException ex) {
                        // A failure here is only printed. The write below is still attempted, and
                        // its result decides the return value.
                        ex.printStackTrace();
                    }
                }
            }

            // The File overload recycles rawBitmap whether or not the write succeeds.
            isSuccess = save(rawBitmap, quality, bitmapFile);
        } else {
            Log.e(TAG, "save bitmap failed. path is not file.");
        }
        return isSuccess;
    }

    /**
     * save bitmap to file
     *
     * @param quality   (0-100)
     */
    public static boolean save(Bitmap rawBitmap, int quality, File desFile) {
        boolean isSuccess = false;
        // A null bitmap returns false before the destination file is opened or created.
        if (rawBitmap == null) {
            Log.e(TAG, "save bitmap failed. bitmap is null.");
            return isSuccess;
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(desFile);
            // The result is the compress return value. It is only kept if flush also succeeds,
            // because any IOException leaves isSuccess false.
            boolean compressed = rawBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            isSuccess = compressed;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            // Runs on success and on failure, so the caller's bitmap is always recycled once this
            // method returns.
            if (!rawBitmap.isRecycled()) {
                rawBitmap.recycle();
            }
        }

        return isSuccess;
    }

    /**
     * byte array to bitmap
     *
     * @param datas     byte array
     * @param desWidth  the target of width. (or the width less & near to target)
     * @param desHeight the target of height.(or the height less & near to target)
     */
    public static Bitmap formByteArray(byte[] datas, int desWidth, int desHeight) {
        BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decode allocates no pixels and only fills outWidth and
        // outHeight.
        bitmapOption.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(datas, 0, datas.length, bitmapOption);

        int resWidth = bitmapOption.outWidth;
        int resHeight = bitmapOption.outHeight;

        // Resetting the flag is required, or the second decode would again return no bitmap.
        bitmapOption.inJustDecodeBounds = false;
        // Only the longer side is compared with its own target. Example: 4000x3000 with target
        // 1000x1000 gives 4000/1000 = 4, which decodes to about 1000x750. Integer division
        // truncates, so 2500 wide gives 2 and a 1250-wide result, larger than the target.
        if (resWidth > resHeight) {
            if (resWidth > desWidth) {
                bitmapOption.inSampleSize = resWidth / desWidth;
            }
        } else {
            if (resHeight > desHeight) {
                bitmapOption.inSampleSize = resHeight / desHeight;
            }
        }

        return BitmapFactory.decodeByteArray(datas, 0, datas.length, bitmapOption);
    }

    /**
     * file to bitmap
     *
     * @param desWidth  the target of width. (or the width less & near to target)
     * @param desHeight the target of height.(or the height less & near to target)
     */
    public static Bitmap formFile(File imageFile, int desWidth, int desHeight) {
        BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
        bitmapOption.inJustDecodeBounds = true;
        // This is the same two-pass sampling as formByteArray, reading from the file path on both
        // passes.
        BitmapFactory.decodeFile(imageFile.getPath(), bitmapOption);

        int resWidth = bitmapOption.outWidth;
        int resHeight = bitmapOption.outHeight;

        bitmapOption.inJustDecodeBounds = false;
        if (resWidth > resHeight) {
            if (resWidth > desWidth) {
                bitmapOption.inSampleSize = resWidth / desWidth;
            }
        } else {
            if (resHeight > desHeight) {
                bitmapOption.inSampleSize = resHeight / desHeight;
            }
        }

        return BitmapFactory.decodeFile(imageFile.getPath(), bitmapOption);
    }

    /**
     * uri to bitmap
     *
     * @param desWidth     the target of width. (or the width less & near to target)
     * @param desHeight    the target of height.(or the height less & near to target)
     */
    public static Bitmap formUri(Context context, Uri imageUri, int desWidth, int desHeight) {

        Bitmap retBitmap = null;
        InputStream iStream = null;
        try {
            iStream = context.getContentResolver().openInputStream(imageUri);

            BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
            bitmapOption.inJustDecodeBounds = true;

            // The bounds pass reads from the stream, so this stream cannot be used again for the
            // real decode.
            BitmapFactory.decodeStream(iStream, null, bitmapOption);
            int imgWidth = bitmapOption.outWidth;
            int imgHeight = bitmapOption.outHeight;

            bitmapOption.inJustDecodeBounds = false;
            if (iStream != null) {
                iStream.close();
            }

            // the first stream is consumed by the bounds pass, so decode from a fresh one
            iStream = context.getContentResolver().openInputStream(imageUri);
            // Uses the same longer-side rule as formByteArray. Example: 3000x4000 with desHeight
            // 800 gives inSampleSize 5.
            if (imgWidth > imgHeight) {
                if (imgWidth > desWidth) {
                    bitmapOption.inSampleSize = imgWidth / desWidth;
                }
            } else {
                if (imgHeight > desHeight) {
                    bitmapOption.inSampleSize = imgHeight / desHeight;
                }
            }

            // FileNotFoundException or IOException anywhere above leaves retBitmap null, and null
            // is returned.
            retBitmap = BitmapFactory.decodeStream(iStream, null, bitmapOption);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Closes the second stream. The first stream was already closed before it was
            // reopened.
            if (iStream != null) {
                try {
                    iStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return retBitmap;
    }

    /**
     * scale bitmap
     *
     * @param rawBitmap source bitmap
     * @param desWidth  the target of width. (or the width less & near to target)
     * @param desHeight the target of height.(or the height less & near to target)
     */
    public static Bitmap scale(Bitmap rawBitmap, int desWidth, int desHeight) {
        // createScaledBitmap stretches to exactly desWidth x desHeight without keeping the aspect
        // ratio. For example, 1000x750 to 500x500 distorts the image. When the size already
        // matches, the same instance is returned and nothing is recycled.
        if (rawBitmap.getWidth() != desWidth || rawBitmap.getHeight() != desHeight) {
            final Bitmap retBitmap = Bitmap.createScaledBitmap(rawBitmap, desWidth, desHeight, true);
            if (!rawBitmap.isRecycled()) {
                rawBitmap.recycle();
            }
            return retBitmap;
        }
        return rawBitmap;
    }


    /**
     * get byte array rotate degree
     */
    public static int getRotateDegree(byte[] datas) {
        int degrees = 0;
        try {
            ByteArrayInputStream bStream = new ByteArrayInputStream(datas);
            // ExifInterface parses the EXIF block straight from the in-memory JPEG bytes.
            ExifInterface exifInterface = new ExifInterface(bStream);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            // Only the three plain rotation tags map to degrees. Undefined, normal, flipped and
            // transposed orientations all return 0, as does an IOException while parsing.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return degrees;
    }
}
