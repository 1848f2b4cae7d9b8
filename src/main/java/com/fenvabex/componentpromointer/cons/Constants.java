/*
 * Groups the promotion data endpoint address and two integer status codes into nested holder
 * classes.
 */
package com.fenvabex.componentpromointer.cons;

public class Constants {

    public static class Url {

        private static final String URL_PROMO_INTER_DATA_RELEASE = "https://promo.example/cross_promote_manage/app/an/ad_manage_info";
        private static final String URL_PROMO_INTER_DATA_DEBUG = "http://192.168.0.23:28080/cross_promote_manage/app/an/ad_manage_info";

        /**
         * The public address resolves to the release endpoint, so requests go there unless this
         * assignment changes.
         */
        public static final String URL_PROMO_INTER_DATA = URL_PROMO_INTER_DATA_RELEASE;
    }

    public static class Status {
        public static final int CODE_VISIBLE = 1;
        public static final int CODE_GONE = 2;
    }
}
