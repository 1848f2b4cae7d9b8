package com.fenvabex.libcamera;

import android.support.v4.content.FileProvider;

/**
 * 解决Android7.0之后使用FileProvider取代Uri访问权限导致的异常.
 */

public class CameraFileProvider extends FileProvider {

}
