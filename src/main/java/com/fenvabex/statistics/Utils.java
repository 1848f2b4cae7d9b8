/*
 * Reports whether the default locale's language matches the Chinese locale's language, ignoring
 * the country.
 */
package com.fenvabex.statistics;

import java.util.Locale;

// 工具类
public class Utils {

    // 是否是中文
    public static boolean isChinese() {
        String language = Locale.getDefault().getLanguage();
        return language.equals(Locale.CHINA.getLanguage());
    }
}
