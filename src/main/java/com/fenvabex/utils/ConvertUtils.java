/*
 * Converts between units and representations. It turns dp into pixels and back using the display
 * density from the static context in UtilsContentProvider, Drawables into Bitmaps and back,
 * millisecond timestamps and Dates into formatted strings and back, and comma-separated numeric
 * codes into Android permission names. The date helpers build a new SimpleDateFormat on each call,
 * so no formatter is shared between calls. Parse failures become null or 0, while str2Permission
 * throws on empty or non-numeric input.
 */
package com.fenvabex.utils;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ConvertUtils {

    public static int dip2px(float dpValue) {
        final float scale = UtilsContentProvider.context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up for positive values: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.0, which is 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(float pxValue) {
        final float scale = UtilsContentProvider.context.getResources().getDisplayMetrics().density;
        // The same rounding in reverse: 28 px at density 2.75 is about 10.18, plus 0.5 is 10.68,
        // truncated to 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) { // 防止某些资源无法直接强转抛出异常，添加判断查看资源类型是否是位图资源
        Bitmap bitmap;
        // A BitmapDrawable that already holds a bitmap returns that bitmap instead of drawing a
        // new one.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        // Drawables without an intrinsic size, such as plain colors, report -1. A 1×1 bitmap is
        // used then, because createBitmap rejects sizes of zero or less.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // Drawables that are not fully opaque get ARGB_8888 to keep alpha; opaque ones use
            // RGB_565, which takes half the memory per pixel.
            bitmap = Bitmap.createBitmap(1, 1, drawable.getOpacity() != PixelFormat.OPAQUE ?
                    Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ?
                            Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        }
        Canvas canvas = new Canvas(bitmap);
        // Setting the bounds to the canvas size makes the drawable fill the whole bitmap instead
        // of drawing at whatever bounds it had before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Drawable bitmap2Drawable(Bitmap bitmap) {
        // A null bitmap gives null, and a non-null one is wrapped with the context's resources so
        // its density is applied.
        return bitmap == null ? null : new BitmapDrawable(UtilsContentProvider.context.getResources(), bitmap);
    }

    /**
     * 毫秒时间戳转指定格式时间
     *
     * @param millis      毫秒时间戳
     * @param datePattern 日期格式
     */
    public static String millis2Str(long millis, String datePattern) {
        return date2Str(new Date(millis), datePattern);
    }

    /**
     * 返回日期字符串
     *
     * @param date        日期
     * @param datePattern 日期格式
     * @return 日期字符串
     */
    public static String date2Str(Date date, String datePattern) {
        // Locale.ROOT keeps digits and month names independent of the device language, so the
        // output does not change with user settings.
        return date2Str(date, datePattern, Locale.ROOT);
    }

    /**
     * 返回日期字符串
     *
     * @param date        日期
     * @param datePattern 日期格式
     * @param locale      本地化
     * @return 日期字符串
     */
    public static String date2Str(Date date, String datePattern, Locale locale) {
        DateFormat format = new SimpleDateFormat(datePattern, locale);
        return format.format(date);
    }

    /**
     * 字符串转时间戳
     *
     * @param dateTxt     时间字符串
     * @param datePattern 日期格式
     * @return 时间戳，解析失败返回 0
     */
    public static long date2Long(String dateTxt, String datePattern) {
        Date date = str2Date(dateTxt, datePattern);
        // A string that parses to the epoch also yields 0, so callers cannot tell it apart from a
        // failed parse.
        return date != null ? date.getTime() : 0;
    }

    /**
     * 字符串转日期
     *
     * @param dateTxt     时间字符串
     * @param datePattern 日期格式
     * @return 日期
     */
    public static Date str2Date(String dateTxt, String datePattern) {
        try {
            DateFormat format = new SimpleDateFormat(datePattern, Locale.ROOT);
            // parse reads from the start of the text and may ignore trailing characters; a
            // ParseException is printed and turned into null.
            return format.parse(dateTxt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 字符串转日期
     *
     * @param dateTxt     时间字符串
     * @param datePattern 日期格式
     * @param locale      本地化
     * @return 日期
     */
    public static Date str2Date(String dateTxt, String datePattern, Locale locale) {
        try {
            DateFormat format = new SimpleDateFormat(datePattern, locale);
            // Same as the two-argument version, except that the caller's locale decides how month
            // and day names are read.
            return format.parse(dateTxt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 权限字符串转换成权限，例如：
     * 1  CAMERA = android.permission.CAMERA
     * 2  AUDIO = android.permission.RECORD_AUDIO;
     * 3  STORAGE_R = android.permission.READ_EXTERNAL_STORAGE
     * 4  STORAGE_W = android.permission.WRITE_EXTERNAL_STORAGE
     * 5  PHONE_S = android.permission.READ_PHONE_STATE
     * 6  LOCATION_C = android.permission.ACCESS_COARSE_LOCATION
     * 7  LOCATION_F = android.permission.ACCESS_FINE_LOCATION
     * eg: "1" = {android.permission.CAMERA}; "1,3,5" = {android.permission.CAMERA, READ_EXTERNAL_STORAGE, READ_PHONE_STATE}
     * <p>
     * 想要在其它位置使用权限字符串，转一下就行
     * Intent.putExtra("permission", ConvertUtils.str2Permission("1,3,5"));
     *
     * @param str 字符串
     * @return 权限
     * @throws NumberFormatException 割出值错误
     */
    public static String[] str2Permission(String str) throws NumberFormatException, IllegalArgumentException {
        // TextUtils.isEmpty treats both null and "" as empty, so either one throws here.
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException("permission param is null.");
        }

        String[] permissions;
        // Entries are not trimmed: "1, 3" makes parseInt fail on " 3" and throw
        // NumberFormatException.
        String[] permissionTypes = str.split(",");
        permissions = new String[permissionTypes.length];

        for (int i = 0; i < permissionTypes.length; i++) {
            switch (Integer.parseInt(permissionTypes[i])) {
                case 1:
                    permissions[i] = Manifest.permission.CAMERA;
                    break;
                case 2:
                    permissions[i] = Manifest.permission.RECORD_AUDIO;
                    break;
                case 3:
                    permissions[i] = Manifest.permission.READ_EXTERNAL_STORAGE;
                    break;
                case 4:
                    permissions[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    break;
                case 5:
                    permissions[i] = Manifest.permission.READ_PHONE_STATE;
                    break;
                case 6:
                    permissions[i] = Manifest.permission.ACCESS_COARSE_LOCATION;
                    break;
                case 7:
                    permissions[i] = Manifest.permission.ACCESS_FINE_LOCATION;
                    break;
                default:
                    // Codes outside 1 to 7 leave a null at the same index, so the output length
                    // always equals the number of split entries and positions line up with the
                    // input.
                    permissions[i] = null;
            }
        }
        return permissions;
    }
}
