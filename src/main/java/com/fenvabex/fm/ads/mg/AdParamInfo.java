/*
 * Plain configuration bean with three optional groups, each null until its setter runs. The API
 * group holds a workday flag and three blocking strings in the formats noted beside them, the SDK
 * group holds one on/off flag, and the channel group holds one priority string per slot. Nothing
 * here parses or checks the strings; they are stored exactly as given.
 */
package com.fenvabex.fm.ads.mg;

/**
 * 广告配置：API 广告的屏蔽规则、SDK 广告开关、渠道的广告源优先级
 */
public class AdParamInfo {

    private APIManageInfo apiManageInfo;
    private SdkManageInfo sdkManageInfo;
    private ChannelManageInfo channelManageInfo;

    public APIManageInfo getApiManageInfo() {
        return apiManageInfo;
    }

    public void setApiManageInfo(APIManageInfo apiManageInfo) {
        this.apiManageInfo = apiManageInfo;
    }

    public SdkManageInfo getSdkManageInfo() {
        return sdkManageInfo;
    }

    public void setSdkManageInfo(SdkManageInfo sdkManageInfo) {
        this.sdkManageInfo = sdkManageInfo;
    }

    public ChannelManageInfo getChannelManageInfo() {
        return channelManageInfo;
    }

    public void setChannelManageInfo(ChannelManageInfo channelManageInfo) {
        this.channelManageInfo = channelManageInfo;
    }

    /**
     * Time rules for blocking API ads, kept as raw strings.
     */
    public static class APIManageInfo {
        private boolean workday;
        private String shieldedWorkdays;  // 工作日屏蔽时段 HH:mm-HH:mm|...
        private String shieldedDate;      // 屏蔽日期 yyyy/MM/dd-yyyy/MM/dd
        private String shieldedPeriod;    // 屏蔽日期内的时段 HH:mm-HH:mm|...

        public boolean isWorkday() {
            return workday;
        }

        public void setWorkday(boolean workday) {
            this.workday = workday;
        }

        public String getShieldedWorkdays() {
            return shieldedWorkdays;
        }

        public void setShieldedWorkdays(String shieldedWorkdays) {
            this.shieldedWorkdays = shieldedWorkdays;
        }

        public String getShieldedDate() {
            return shieldedDate;
        }

        public void setShieldedDate(String shieldedDate) {
            this.shieldedDate = shieldedDate;
        }

        public String getShieldedPeriod() {
            return shieldedPeriod;
        }

        public void setShieldedPeriod(String shieldedPeriod) {
            this.shieldedPeriod = shieldedPeriod;
        }
    }

    /**
     * Single switch for SDK ads; false by default until setIfAdOpen is called.
     */
    public static class SdkManageInfo {
        private boolean ifAdOpen;

        public boolean isIfAdOpen() {
            return ifAdOpen;
        }

        public void setIfAdOpen(boolean ifAdOpen) {
            this.ifAdOpen = ifAdOpen;
        }
    }

    /**
     * Source priority strings for the banner, interstitial and get-free slots; the comment below
     * gives the | format for all three.
     */
    public static class ChannelManageInfo {
        // 广告源优先级，以 | 分隔，如 SDK|API|NATIVE
        private String banOriginPriority;
        /**
         * Same | format, for the interstitial slot.
         */
        private String interOriginPriority;
        /**
         * Same | format; because the field name starts with get, its getter is
         * getGetFreeOriginPriority.
         */
        private String getFreeOriginPriority;

        public String getBanOriginPriority() {
            return banOriginPriority;
        }

        public void setBanOriginPriority(String banOriginPriority) {
            this.banOriginPriority = banOriginPriority;
        }

        public String getInterOriginPriority() {
            return interOriginPriority;
        }

        public void setInterOriginPriority(String interOriginPriority) {
            this.interOriginPriority = interOriginPriority;
        }

        public String getGetFreeOriginPriority() {
            return getFreeOriginPriority;
        }

        public void setGetFreeOriginPriority(String getFreeOriginPriority) {
            this.getFreeOriginPriority = getFreeOriginPriority;
        }
    }
}
