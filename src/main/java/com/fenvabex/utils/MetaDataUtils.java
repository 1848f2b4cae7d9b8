package com.fenvabex.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取 AndroidManifest.xml 中 application 的 meta-data.
 */
public final class MetaDataUtils {

    private MetaDataUtils() {
    }

    /**
     * @return the meta-data value as it was declared (String, Integer, Boolean, Float), or null.
     */
    public static Object getValue(String key) {
        try {
            ApplicationInfo info = UtilsContentProvider.context.getPackageManager()
                    .getApplicationInfo(UtilsContentProvider.context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.E("meta-data " + key + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * @return the value if it was declared as a string, else null.
     */
    public static String getStringValue(String key) {
        Object value = getValue(key);
        return value instanceof String ? (String) value : null;
    }

    /**
     * @return the value of any type as a string (a number too), or null.
     */
    public static String getValueCaseToString(String key) {
        Object value = getValue(key);
        return value == null ? null : String.valueOf(value);
    }
}
