/*
 * Tells phones from tablets and produces a device identifier string. getDeviceIdentifiers tries
 * hardware or settings IDs, picking among them by API level and by whether READ_PHONE_STATE is
 * granted. When those yield nothing it falls back to a UUID built from Build fields. The network
 * check hands off to NetworkUtils.
 */
package com.fenvabex.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresPermission;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;

public final class DeviceUtils {

    /**
     * These are the two values getDeviceType can return.
     */
    public static final int TYPE_PHONE = 0x01;
    public static final int TYPE_PAD = 0x02;

    /**
     * 检查网络是否连接
     * 已经启用{@link NetworkUtils#isInternetConnected()}方法替代，将在未来的版本中移除
     *
     * @return true：是， false：否
     */
    @RequiresPermission(ACCESS_NETWORK_STATE)
    @Deprecated
    public static boolean isNetworkConnected() {
        return NetworkUtils.isInternetConnected();
    }

    /**
     * @return 设备的类型
     */
    public static int getDeviceType() {
        // The size bits of screenLayout are compared against LARGE, so large and xlarge screens
        // count as TYPE_PAD, and small or normal ones as TYPE_PHONE.
        return (UtilsContentProvider.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ? TYPE_PAD : TYPE_PHONE;
    }

    /**
     * 已经启用{@link DeviceUtils#getDeviceIdentifiers()}方法替代，将在未来的版本中移除
     *
     * @return V2 返回UUID
     */
    @Deprecated
    public static String getDeviceIdV2() {
        return getDeviceIdentifiers();
    }

    public String getDeviceIdByGooglePlay() {
        return null;
    }

    /**
     * @return Android 10 以下优先使用 IMEI(SERIAL)；Android 6/7 无权限时返回 ANDROID_ID；其余情况使用 generateDeviceIdentifiers 生成的 UUID。
     * {@link android.Manifest.permission#READ_PHONE_STATE} <br>
     * 动态调用需要添加权限 <uses-permission android:name="android.permission.READ_PHONE_STATE" /><br>
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceIdentifiers() {
        String id = null;
        // On API 29 and later no hardware identifier is read, and control goes straight to the
        // generated UUID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) UtilsContentProvider.context.getSystemService(Context.TELEPHONY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 to 28 without the permission nothing is read here and the generated
                // UUID is used. With the permission, the IMEI is tried first and then the build
                // serial.
                if (
                        UtilsContentProvider.context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                ) {
                } else {
                    if (telephonyManager != null) {
                        id = telephonyManager.getImei();
                    }
                    if (TextUtils.isEmpty(id)) {
                        id = Build.getSerial();
                    }
                    if (!TextUtils.isEmpty(id)) {
                        return id;
                    }
                }
            } else {
                // 无 READ_PHONE_STATE 权限时使用 Secure.ANDROID_ID 作为唯一标识
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (UtilsContentProvider.context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED)) {
                    // On API 23 to 25 a denied permission makes ANDROID_ID the result. Below API
                    // 23 there is no runtime check, and the device ID path runs.
                    return Settings.Secure.getString(UtilsContentProvider.context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }

                if (telephonyManager != null) {
                    id = telephonyManager.getDeviceId();
                }
                if (TextUtils.isEmpty(id)) {
                    id = Build.SERIAL;
                }
                if (!TextUtils.isEmpty(id)) {
                    return id;
                }
            }
        }

        // 确保都会有值
        return generateDeviceIdentifiers();
    }

    private static String generateDeviceIdentifiers() {
        String devIDShort;
        int abisLength;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the number of supported ABIs is used, and before that the character
            // length of CPU_ABI; either one contributes a single digit through % 10.
            abisLength = Build.SUPPORTED_ABIS.length;
        } else {
            abisLength = Build.CPU_ABI.length();
        }
        // 15 位
        devIDShort = "35" + //we make this look like a valid IMEI
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                abisLength % 10 + Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                Build.USER.length() % 10;

        // Both halves come from string hash codes, ints sign-extended to long, so the UUID stays
        // the same for a given build and changes when the fingerprint changes; it is not random.
        String uuid = new UUID(devIDShort.hashCode(), Build.FINGERPRINT.hashCode()).toString();
        return uuid;
    }
}
