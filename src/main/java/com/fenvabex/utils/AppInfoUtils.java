/*
 * Reads facts about the running app from PackageManager: its label, version name and code, icon
 * and signing certificates. Each lookup uses the package name of the static context in
 * UtilsContentProvider. NameNotFoundException is caught in each method and turned into a fallback
 * value (null, 0 or an empty string) instead of being thrown. The remaining methods hand their
 * work to ActivityUtils and MetaDataUtils, so the older entry points keep working.
 */
package com.fenvabex.utils;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

public final class AppInfoUtils {

    /**
     * 此API比较废，可以直接使用{@link android.content.Context#getPackageName()} 方法代替，不需要使用UtilsContentProvider类
     *
     * @return 当前应用的包名
     */
    public static String getAppPackageName() {
        return UtilsContentProvider.context.getPackageName();
    }

    /**
     * @return 当前应用的名称
     */
    public static String getAppName() {
        // The result stays null if the lookup throws, so callers must handle a missing name.
        String res = null;
        try {
            PackageManager packageManager = UtilsContentProvider.context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    UtilsContentProvider.context.getPackageName(), 0);
            // loadLabel resolves the label resource and falls back to the package name when the
            // app declares no label.
            res = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return res;
    }

    /**
     * @return 版本名称
     */
    public static String getVersionName() {
        String res = null;
        try {
            PackageManager packageManager = UtilsContentProvider.context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    UtilsContentProvider.context.getPackageName(), 0);
            // versionName can itself be null when the manifest declares none.
            res = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return res;
    }

    /**
     * @return 版本号
     */
    public static long getVersionCode() {
        // If the lookup fails the method returns 0, which a caller cannot tell apart from a
        // declared version code of 0.
        long res = 0;
        try {
            PackageManager packageManager = UtilsContentProvider.context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    UtilsContentProvider.context.getPackageName(), 0);
            // getLongVersionCode, available from API 28, puts versionCodeMajor in the high 32 bits
            // and versionCode in the low 32; older devices only have the int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                res = packageInfo.getLongVersionCode();
            } else {
                res = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return res;
    }

    /*
     * 此API比较废，可以直接使用getPackageName() 方法代替
     * @return 应用包名
     */
    public static String getPackageName() {
        PackageManager packageManager = UtilsContentProvider.context.getPackageManager();

        String res = null;
        try {
            // The name is read back from a PackageInfo fetched by that same name, so the result
            // equals the context's package name unless the lookup fails and null is returned.
            res = packageManager.getPackageInfo(UtilsContentProvider.context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return res;
    }

    /**
     * @return 获取应用的二进制图标 icon
     */
    public static Bitmap getAppIcon() {
        try {
            PackageManager packageManager = UtilsContentProvider.context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(UtilsContentProvider.context.getPackageName(), 0);
                Drawable d = packageManager.getApplicationIcon(applicationInfo);
                // 图标不一定是 BitmapDrawable（例如自适应图标），统一转换
                return ConvertUtils.drawable2Bitmap(d);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Returned when PackageManager is null or the lookup throws.
        return null;
    }

    /**
     * @return 获取 apk 签名信息
     */
    public static String getAPKSignatures() {
        try {
            Signature[] signatures;
            // From API 28, signing data comes from SigningInfo, requested with
            // GET_SIGNING_CERTIFICATES. getApkContentsSigners gives the certificates that signed
            // the current APK contents.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo packageInfo = UtilsContentProvider.context.getPackageManager().getPackageInfo(UtilsContentProvider.context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo signingInfo = packageInfo.signingInfo;

                signatures = signingInfo.getApkContentsSigners();
            } else {
                PackageInfo packageInfo = UtilsContentProvider.context.getPackageManager().getPackageInfo(UtilsContentProvider.context.getPackageName(), PackageManager.GET_SIGNATURES);
                // 低版本回溯
                signatures = packageInfo.signatures;
            }
            // toCharsString renders each signature as hex characters. They are appended with no
            // separator, so several signers form one continuous string.
            final StringBuilder builder = new StringBuilder();
            for (final Signature s : signatures) {
                builder.append(s.toCharsString());
            }
            return builder.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only after the exception, so an empty string means the package lookup failed.
        return "";
    }

    // ---------------------------------------Deprecated---------------------------------------

    /**
     * 已经启用{@link ActivityUtils#specifiedActivityAvailable(Intent)}方法替代，将在未来的版本中移除
     *
     * @param intent 来判断Activity是否存在
     * @return true 存在，false 不存在
     */
    @Deprecated
    public static boolean specifiedActivityExist(Intent intent) {
        return ActivityUtils.specifiedActivityAvailable(intent);
    }

    /**
     * 已经启用{@link ActivityUtils#specifiedActivityAvailable(Intent, int)}方法替代，将在未来的版本中移除
     * 当然，此方法也适用{@link ActivityUtils#specifiedActivityAvailable(Intent)}
     *
     * @param intent 来判断Activity是否存在
     * @param flags  查询时使用的标志位
     * @return true 存在，false 不存在
     */
    @Deprecated
    public static boolean specifiedActivityExist(Intent intent, int flags) {
        return ActivityUtils.specifiedActivityAvailable(intent, flags);
    }

    /**
     * 已经启用{@link MetaDataUtils#getStringValue(String)}方法代替，将在未来的版本中移除
     *
     * @return Fenvabex 商店渠道
     */
    @Deprecated
    public static String getFenvabexChannel() {
        // Reads a fixed manifest meta-data key through MetaDataUtils; the value depends on what
        // the build declares under that key.
        return MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
    }

    /**
     * 已经启用{@link MetaDataUtils#getStringValue(String)}方法代替，将在未来的版本中移除
     *
     * @return 友盟 商店渠道
     */
    @Deprecated
    public static String getUmengChannel() {
        return MetaDataUtils.getStringValue("UMENG_CHANNEL");
    }

    /**
     * 已经启用{@link MetaDataUtils#getValueCaseToString(String)}方法代替，将在未来的版本中移除
     *
     * @param key manifest对应属性名称
     */
    @Deprecated
    public static String getMetaDataString(String key) {
        // Converts the meta-data value to a string through MetaDataUtils.getValueCaseToString.
        return MetaDataUtils.getValueCaseToString(key);
    }

    /**
     * 已经启用{@link MetaDataUtils#getValue(String)}方法代替，将在未来的版本中移除
     *
     * @param key manifest对应属性名称
     */
    @Deprecated
    private static Object getMetaData(final String key) {
        return MetaDataUtils.getValue(key);
    }
}
