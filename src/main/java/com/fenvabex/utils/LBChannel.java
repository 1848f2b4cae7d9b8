/*
 * Reads the app's distribution channel from manifest meta-data and accepts it only if it matches
 * one of the fixed Channel strings. getAppChannel fetches the value through WJUtils and checks it
 * with isLegalChannel. A missing, empty or unknown value shows an error dialog and yields an empty
 * string.
 */
package com.fenvabex.utils;

import wj.utils.WJUtils;

public class LBChannel {
    //渠道枚举类(增加渠道需要新增枚举)
    public enum Channel {
        /**
         * The string argument, not the constant name, is what gets matched, so GOOGLEPLAY accepts
         * only "GOOGLE_PLAY".
         */
        GOOGLEPLAY("GOOGLE_PLAY"),
        AMAZON("AMAZON"),
        M360("M360"),                   //360
        BAIDU("BAIDU"),
        TENCENT("TENCENT"),
        XIAOMI("XIAOMI"),
        ALI("ALI"),
        HIAPP("HIAPP"),
        HUAWEI("HUAWEI"),               //华为应用
        HUAWEI_GAME("HUAWEI_GAME"),     //华为游戏中心
        OPPO_APP("OPPO_APP"),           //Oppo应用中心
        OPPO("OPPO"),
        VIVO("VIVO"),
        MEIZU("MEIZU"),
        GIONEE("GIONEE"),
        LENOVO("LENOVO"),
        COOLPAD("COOLPAD"),
        SAMSUNG("SAMSUNG"),
        M4399("M4399"),
        SOGOU("SOGOU"),
        IQIYI("IQIYI"),
        YUNOS("YUNOS"),
        AIYOUXI("AIYOUXI"),
        ANZHI("ANZHI"),
        YINGYONGHUI("YINGYONGHUI"),
        DANGLE("DANGLE"),
        MIGU("MIGU"),
        WANDOUJIA("WANDOUJIA"),     //豌豆荚
        AUDIT("AUDIT"),
        OPPO_INDIA("OPPO_INDIA"),   //OPPO印度服
        YOUTOU("YOUTOU"),           //柚头
        TAPTAP("TAPTAP"),
        TOUTIAO("TOUTIAO"),         //头条
        KUAISHOU("KUAISHOU"),       //快手
        ;

        private final String name;
        Channel(String name) {
            this.name = name;
        }

        /**
         * Returns the configured string, which isLegalChannel compares against the manifest value.
         */
        public String toString() {
            return this.name;
        }
    }

    /**
     * The meta-data key that the manifest must define.
     */
    private static final String CHANNEL_KEY = "FENVABEX_CHANNEL";

    public static String getAppChannel() {
        String channel = WJUtils.getMetaData(CHANNEL_KEY);     //在AndroidManifest.xml中配置渠道英文名称
        // The null and empty checks run before the lookup; any failing case shows the dialog and
        // returns "" instead of throwing.
        if (channel == null || channel.length() == 0 || !isLegalChannel(channel)) {
            WJUtils.showMsgDialog("配置错误, 请在AndroidManifest.xml中正确设置" + CHANNEL_KEY);
            channel = "";
        }
        return channel;
    }

    //判断渠道合法性
    public static boolean isLegalChannel(String strChannel) {
        boolean ret = false;
        // A linear, case-sensitive scan over all constants: "xiaomi" is rejected, and a null
        // argument matches nothing and returns false.
        for (Channel channel : Channel.values()) {
            if (channel.toString().equals(strChannel)) {
                ret = true;
                break;
            }
        }
        return ret;
    }
}
