/*
 * Single-method listener that receives the path of the finished photo file.
 */
package com.fenvabex.libcamera;

/**
 * 把最终照片路径交还给游戏.
 */
public interface ICameraToGameCallBack {

    void onSuccess(String filePath);
}
