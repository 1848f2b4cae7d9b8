/*
 * Holds fixed values for the more-game module: the endpoint that DataCenter requests game data
 * from, which is set to the release address rather than the debug one, and two integer status
 * codes.
 */
package com.fenvabex.libmoregame.cons;

public class Constants {

    public static class Url {
        //线上地址
        private static final String URL_MOREGAME_DATA_RELEASE = "https://moregame.example/moregame_manage/app/an/ad_manage_info";
        //测试地址
        private static final String URL_MOREGAME_DATA_DEBUG = "http://192.168.0.23:28080/moregame_manage/app/an/ad_manage_info";

        //当前使用地址
        public static final String URL_MOREGAME_DATA = URL_MOREGAME_DATA_RELEASE;

    }

    public static class Status {
        public static final int CODE_VISIBLE = 1;
        public static final int CODE_GONE = 2;
    }


}
