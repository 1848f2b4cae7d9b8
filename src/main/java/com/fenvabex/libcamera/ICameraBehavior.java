/*
 * Controls a custom camera: open, close, take a picture, switch between front and back, and set
 * the Bitmap capture callback.
 */
package com.fenvabex.libcamera;

import android.graphics.Bitmap;

/**
 * 自定义相机的行为: 打开, 关闭, 拍照, 切换前后摄像头.
 */
public interface ICameraBehavior {

    void openCamera();

    void closeCamera();

    void takePicture();

    void switchCamera();

    void setCaptureCallback(ICaptureCallback<Bitmap> callback);
}
