package com.fenvabex.network.bean;

/**
 * The servers' answer: {@code act} 0 on success, {@code msg}, and the {@code data} of type T.
 * Filled by Jackson (the private fields are set through the getters' properties).
 *
 * @param <T> type of {@code data}
 */
public class BaseResponseBean<T> {

    private int act;
    private String msg;
    private T data;

    public int getAct() {
        return act;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
