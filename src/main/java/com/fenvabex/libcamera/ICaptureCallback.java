/*
 * Generic one-method listener that is handed the capture result, typed by T.
 */
package com.fenvabex.libcamera;

/**
 * 拍照完成回调.
 */
public interface ICaptureCallback<T> {

    void onCaptureCompleted(T result);
}
