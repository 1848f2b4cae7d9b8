/*
 * Static helpers for the camera screens: device feature checks, short toasts, a check of the
 * permissions the app's manifest requests, and picking a camera output size. The two
 * chooseOptimalSize overloads run the same three-step search, one on android.util.Size (API 21+)
 * and one on the old Camera.Size, each ranking by area through its own comparator. Constants holds
 * Bundle keys shared with the host through the interaction listener.
 */
package com.fenvabex.libcamera;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.util.Size;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相机工具类.
 */

public final class CameraUtils {
    private static final String TAG = "camera_utils";

    /**
     * 当前设备是否支持Camera.
     */
    public static boolean supportCameraFeature(Context context) {
        // The feature flag is read from the system's list of features, so no camera is opened.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * 判断是否支持FrontCamera.
     */
    public static boolean supportFrontCameraFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 检查manifest文件中的权限列表.
     */
    public static boolean permissionDeclaredInManifest(Context context, String... permissions) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] declaredPermissions = packageInfo.requestedPermissions;
            // True only when the manifest requests every given permission. An app with no
            // requested permissions gets false whatever is asked for.
            return declaredPermissions != null && declaredPermissions.length != 0 && Arrays.asList(declaredPermissions).containsAll(Arrays.asList(permissions));
        } catch (PackageManager.NameNotFoundException e) {
            // Looks up the app's own package name, so this lookup is not expected to fail; if it
            // does, it stops with an error instead of returning false.
            throw new AssertionError("Package name cannot be found.");
        }
    }


    /**
     * 5.0以后支持.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static Size chooseOptimalSize(Size[] sizes, int previewWidth, int previewHeight, int maxWidth, int maxHeight) {
        // Expects at least one size, because the last fallback returns sizes[0].
        float previewRatio = (float) previewWidth / previewHeight;
        List<Size> bigEnough = new ArrayList<>();
        List<Size> notBigEnough = new ArrayList<>();
        for (Size size : sizes) {
            int width = size.getWidth();
            int height = size.getHeight();
            // Aspect match uses truncating integer math: for preview 1280x720, size 1920x1080
            // passes (1920*720/1280 = 1080) but 640x480 fails (360 ≠ 480).
            if (width <= maxWidth && height <= maxHeight && height == width * previewHeight / previewWidth) {
                if (size.getWidth() >= previewWidth && size.getHeight() >= previewHeight) {
                    bigEnough.add(size);
                } else {
                    notBigEnough.add(size);
                }
            }
        }
        Size finalSize = null;
        // The smallest size covering the preview is preferred; if none does, the largest matching
        // smaller size is used.
        if (!bigEnough.isEmpty()) {
            finalSize = Collections.min(bigEnough, new CompareSizesByArea21());
        } else if (!notBigEnough.isEmpty()) {
            finalSize = Collections.max(notBigEnough, new CompareSizesByArea21());
        } else {
            float closeRatio = Float.MAX_VALUE;
            // No exact-ratio size fits, so the closest ratio is taken among sizes with at least
            // half the preview area. Ties go to the later size because the test uses <=.
            long minPreviewSize = previewWidth * previewHeight / 2;
            for (Size size : sizes) {

                int width = size.getWidth();
                int height = size.getHeight();
                float curRatio = Math.abs((float) width / height - previewRatio);
                if (width <= maxWidth && height <= maxHeight && (long) width * height >= minPreviewSize && curRatio <= closeRatio) {
                    closeRatio = curRatio;
                    finalSize = size;
                }
            }
            if (finalSize == null) {
                // 如果支持的size里面没有发现合适的，就返回第一个.
                finalSize = sizes[0];
                Log.i(TAG, "chooseOptimalSize. don't find right size." + "return first support " + finalSize);
            } else {
                Log.i(TAG, "chooseOptimalSize. find close preview size " + finalSize);
            }
        }
        return finalSize;
    }

    /**
     * 已弃用，采用上面的Camera2使用的方案即可.
     */
    @Deprecated
    public static Camera.Size chooseOptimalSize(List<Camera.Size> sizes, int previewWidth, int previewHeight, int maxWidth, int maxHeight) {
        // Same search as the Size overload. Here the fallback loop uses a strict <, so among
        // equally close ratios the first size wins.
        float previewRatio = (float) previewWidth / previewHeight;
        List<Camera.Size> bigEnough = new ArrayList<>();
        List<Camera.Size> notBigEnough = new ArrayList<>();
        for (Camera.Size size : sizes) {
            int width = size.width;
            int height = size.height;
            if (width <= maxWidth && height <= maxHeight && height == width * previewHeight / previewWidth) {
                if (size.width >= previewWidth && size.height >= previewHeight) {
                    bigEnough.add(size);
                } else {
                    notBigEnough.add(size);
                }
            }
        }
        Camera.Size finalSize = null;
        if (!bigEnough.isEmpty()) {
            finalSize = Collections.min(bigEnough, new CompareSizesByArea());
        } else if (!notBigEnough.isEmpty()) {
            finalSize = Collections.max(notBigEnough, new CompareSizesByArea());
        } else {
            float closeRatio = Float.MAX_VALUE;
            long minPreviewSize = previewWidth * previewHeight / 2;
            for (Camera.Size size : sizes) {
                int width = size.width;
                int height = size.height;
                float curRatio = Math.abs((float) width / height - previewRatio);
                if (width <= maxWidth && height <= maxHeight && (long) width * height >= minPreviewSize && curRatio < closeRatio) {
                    closeRatio = curRatio;
                    finalSize = size;
                }
            }
            if (finalSize == null) {
                // 如果支持的size里面没有发现合适的，就返回第一个.
                finalSize = sizes.get(0);
                Log.i(TAG, "chooseOptimalSize. don't find right size." + "return first support " + finalSize);
            } else {
                Log.i(TAG, "chooseOptimalSize. find close preview size " + finalSize);
            }

        }
        return finalSize;
    }


    /**
     * 按面积比较尺寸.
     */
    @Deprecated
    static class CompareSizesByArea implements Comparator<Camera.Size> {
        /**
         * Areas are multiplied as long so large sizes cannot overflow int, and signum turns the
         * difference into -1, 0 or 1.
         */
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            return Long.signum((long) lhs.width * lhs.height - (long) rhs.width * rhs.height);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    static class CompareSizesByArea21 implements Comparator<Size> {
        /**
         * Same long-based area order for android.util.Size, used by the API 21 chooseOptimalSize.
         */
        public int compare(Size lhs, Size rhs) {
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    /**
     * public keys.
     */
    public static final class Constants {
        /**
         * Bundle keys for the picked picture's Uri and the popup image path passed with
         * ACTION_CODE_OPEN_CUSTOM_CAMERA.
         */
        public static final String KEY_PICTURE_URI = "picture_uri";
        public static final String KEY_POP_PICTURE_PATH = "pop_picture_path";

        /**
         * 游戏入参的key.
         */
        private static final String KEY_GAME_PARAM = "game_param";

    }
}
