/*
 * Immutable pair of a numeric error code and its message; toString renders it as "code:N,
 * msg:text".
 */
package com.fenvabex.fm.ads.api;

public class APIAdErrorCode {

    private final int code;
    private final String msg;

    public APIAdErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "code:" + code + ", msg:" + msg;
    }
}
