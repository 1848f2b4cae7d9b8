/*
 * Runs a legacy android.hardware.Camera preview and capture on one background HandlerThread.
 * openCamera starts the thread and posts open, which picks the camera, sets orientation and sizes
 * and calls startPreview. The surface callback posts startPreview too, so the preview starts on
 * whichever of the two comes last. takePicture posts a capture, and the JPEG goes through
 * decodePicture to the capture callback. closeCamera posts the release and waits for the thread to
 * end, which lets switchCamera close and reopen in sequence. The static helpers
 * pictureOrientation, decodePicture and showFailed are also used by Camera2BehaviorImp.
 */
package com.fenvabex.libcamera;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

/**
 * 5.0以下使用的相机 (android.hardware.Camera), 相机在后台线程打开.
 */
@SuppressWarnings("deprecation")
public class Camera1BehaviorImp implements ICameraBehavior {

    private static final String TAG = "camera1_behavior";

    private final Activity mActivity;

    private final AutoFitSurfaceView mSurfaceView;

    private final File mOutputFile;

    /**
     * The requested facing; open overwrites it with the facing of the camera actually opened.
     */
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * Created, used and released only by tasks on the background thread.
     */
    private Camera mCamera;

    /**
     * Clockwise degrees from pictureOrientation, used for both the display orientation and the
     * JPEG rotation.
     */
    private int mPictureOrientation;

    /**
     * Written by the surface callback on the UI thread and read by startPreview on the background
     * thread, hence volatile.
     */
    private volatile boolean mSurfaceReady;

    /**
     * Non-null from openCamera until closeCamera ends; its presence marks the camera as started.
     */
    private HandlerThread mBackgroundThread;

    private Handler mBackgroundHandler;

    private ICaptureCallback<Bitmap> mCaptureCallback;

    public Camera1BehaviorImp(Activity activity, AutoFitSurfaceView surfaceView, File outputFile) {
        mActivity = activity;
        mSurfaceView = surfaceView;
        mOutputFile = outputFile;
        // Tracks whether the surface exists, so the preview starts only once both camera and
        // surface are ready.
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceReady = true;
                // Before openCamera there is no handler; open then starts the preview itself when
                // it finishes, because mSurfaceReady is already true.
                if (mBackgroundHandler != null) {
                    mBackgroundHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startPreview();
                        }
                    });
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only clears the flag; a later startPreview call returns early until the surface
                // is created again.
                mSurfaceReady = false;
            }
        });
    }

    @Override
    public void openCamera() {
        // A second call while started does nothing.
        if (mBackgroundThread != null) {
            return;
        }
        mBackgroundThread = new HandlerThread("camera1_background");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                open();
            }
        });
    }

    @Override
    public void closeCamera() {
        if (mBackgroundThread == null) {
            return;
        }
        // The release is posted to the thread that owns the camera, after any open or capture
        // already queued.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCamera != null) {
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                }
            }
        });
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBackgroundThread.quitSafely();
            } else {
                // quit() would drop the release posted above: quit after it
                mBackgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Looper.myLooper().quit();
                    }
                });
            }
            // Waiting for the thread to end ensures the camera is released before returning, so
            // switchCamera's reopen cannot find the old camera still held.
            mBackgroundThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Clearing both references lets a later openCamera start a fresh thread.
        mBackgroundThread = null;
        mBackgroundHandler = null;
    }

    @Override
    public void takePicture() {
        // Before openCamera or after closeCamera there is no thread, and the capture is dropped.
        if (mBackgroundHandler == null) {
            return;
        }
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // open may have failed; it was posted before this task, so it has already run.
                if (mCamera == null) {
                    return;
                }
                mCamera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        camera.startPreview();  // the capture stopped it: ready for the next picture
                        // After open, mFacing matches the opened camera, so mirroring follows the
                        // real lens.
                        final boolean front = mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                        // Decoding and the callback run on the thread that delivers
                        // onPictureTaken, not the UI thread.
                        final Bitmap bitmap = decodePicture(mActivity, data, front, mOutputFile);
                        if (bitmap == null) {
                            showFailed(mActivity);
                        } else if (mCaptureCallback != null) {
                            mCaptureCallback.onCaptureCompleted(bitmap);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void switchCamera() {
        // Flips the requested facing; if no camera has that facing, open falls back to id 0 and
        // resets mFacing.
        mFacing = mFacing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        closeCamera();
        openCamera();
    }

    @Override
    public void setCaptureCallback(ICaptureCallback<Bitmap> callback) {
        mCaptureCallback = callback;
    }

    /**
     * 在后台线程打开mFacing方向的摄像头 (没有时用第一个), 设置预览与照片尺寸和方向.
     */
    private void open() {
        // A device without cameras reports the failure instead of trying to open one.
        final int count = Camera.getNumberOfCameras();
        if (count == 0) {
            showFailed(mActivity);
            return;
        }
        final Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = 0;
        // Takes the first camera with the requested facing; if none matches, cameraId stays 0.
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == mFacing) {
                cameraId = i;
                break;
            }
        }
        // Reloads info for the chosen id, because after an unmatched loop info describes the last
        // camera checked.
        Camera.getCameraInfo(cameraId, info);
        mFacing = info.facing;
        // Camera.open throws a RuntimeException when the camera is in use or cannot be accessed.
        try {
            mCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera failed. " + e);
            showFailed(mActivity);
            return;
        }
        final boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        final int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        // Example: a back sensor at 90 with display rotation 0 gives 90, so both preview and JPEG
        // are turned 90 degrees clockwise.
        mPictureOrientation = pictureOrientation(info.orientation, rotation, front);
        // 前置摄像头的预览是镜像的, 显示方向要反过来.
        mCamera.setDisplayOrientation(front ? (360 - mPictureOrientation) % 360 : mPictureOrientation);

        final Point screen = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(screen);
        // At 90 or 270 the sensor's width runs along the screen's height, so the screen sides are
        // swapped. For example, a portrait 1080x1920 screen becomes a 1920x1080 target.
        final boolean swapped = mPictureOrientation % 180 != 0;
        final int width = swapped ? screen.y : screen.x;
        final int height = swapped ? screen.x : screen.y;

        final Camera.Parameters parameters = mCamera.getParameters();
        // The swapped screen size is passed as both the wanted size and the upper bound.
        final Camera.Size previewSize = CameraUtils.chooseOptimalSize(parameters.getSupportedPreviewSizes(), width, height, width, height);
        // Photos use the largest supported picture size by area.
        final Camera.Size pictureSize = Collections.max(parameters.getSupportedPictureSizes(), new CameraUtils.CompareSizesByArea());
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        // Asks the camera to rotate the JPEG or tag it with EXIF; decodePicture later applies any
        // EXIF rotation it finds.
        parameters.setRotation(mPictureOrientation);
        mCamera.setParameters(parameters);

        // setAspectRatio calls requestLayout, which must run on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // In portrait the preview width and height are swapped, so the view's ratio
                // matches the rotated image.
                if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mSurfaceView.setAspectRatio(previewSize.width, previewSize.height);
                } else {
                    mSurfaceView.setAspectRatio(previewSize.height, previewSize.width);
                }
            }
        });
        // Covers the case where the surface already existed before the camera opened.
        startPreview();
    }

    private void startPreview() {
        // Whichever is missing, the other path calls this again once it is ready.
        if (mCamera == null || !mSurfaceReady) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "start preview failed. " + e);
            showFailed(mActivity);
        }
    }

    /**
     * 照片需要顺时针转的角度, 使它在当前屏幕方向下是正的.
     *
     * @param sensorOrientation 摄像头传感器的安装角度
     * @param displayRotation   Surface.ROTATION_0..ROTATION_270
     */
    static int pictureOrientation(int sensorOrientation, int displayRotation, boolean front) {
        // Example: a back sensor at 90 with ROTATION_90 (value 1) gives (90 - 90 + 360) % 360 = 0.
        // A front sensor at 270 with ROTATION_90 gives (270 + 90) % 360 = 0. Adding 360 keeps the
        // back result non-negative: a back sensor at 0 with ROTATION_270 gives 90.
        final int degrees = displayRotation * 90;
        if (front) {
            return (sensorOrientation + degrees) % 360;
        }
        return (sensorOrientation - degrees + 360) % 360;
    }

    /**
     * 相机的JPEG解码到屏幕大小附近并按EXIF转正, 前置摄像头再镜像 (与预览一致).
     * outputFile不为空时同时保存原始JPEG.
     */
    static Bitmap decodePicture(Activity activity, byte[] data, boolean front, File outputFile) {
        // The raw JPEG is saved before decoding; a write failure is only logged, and decoding
        // still goes ahead.
        if (outputFile != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(outputFile);
                fos.write(data);
            } catch (IOException e) {
                Log.e(TAG, "save picture failed. " + e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        final Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        // The screen's long side is passed as both limits, so the decoded size does not depend on
        // screen orientation.
        final int longSide = Math.max(screen.x, screen.y);
        // A null result means the data could not be decoded, and the caller reports a failure.
        Bitmap bitmap = BitmapUtils.formByteArray(data, longSide, longSide);
        if (bitmap == null) {
            return null;
        }
        // Rotation comes from the JPEG data itself, covering cameras that tag rather than rotate
        // the pixels.
        final int degree = BitmapUtils.getRotateDegree(data);
        if (degree != 0) {
            final Bitmap rotated = BitmapUtils.rotate(bitmap, degree);
            // Recycles only when a new bitmap came back; recycling the same instance would destroy
            // the result.
            if (rotated != bitmap) bitmap.recycle();
            bitmap = rotated;
        }
        if (front) {
            final Bitmap mirrored = BitmapUtils.mirror(bitmap);
            // Same rule as for the rotation: free the old bitmap only when mirror returned a new
            // one.
            if (mirrored != bitmap) bitmap.recycle();
            bitmap = mirrored;
        }
        return bitmap;
    }

    /**
     * Callers are on background threads, so the toast is posted to the UI thread.
     */
    static void showFailed(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CameraUtils.toast(activity, activity.getString(R.string.failed_msg_open_camera));
            }
        });
    }
}
