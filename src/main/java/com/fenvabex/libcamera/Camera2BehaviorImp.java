/*
 * Runs a camera2 preview into an AutoFitTextureView and captures JPEGs through an ImageReader,
 * with every camera callback on one background HandlerThread. openCamera starts the thread and
 * opens the device at once if the texture is available; otherwise the texture listener opens it
 * later. The private openCamera takes a one-permit semaphore, chooses the camera and sizes, sets
 * the view ratio and transform, and starts an asynchronous open. mStateCallback stores the device,
 * builds the preview session and releases the permit. takePicture sends a still request to the
 * ImageReader, and its listener decodes through Camera1BehaviorImp's helpers before calling the
 * capture callback. closeCamera takes the permit, so it waits for any open still in progress, then
 * closes the session, device and reader and ends the thread.
 */
package com.fenvabex.libcamera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 5.0及以上使用的相机 (android.hardware.camera2), 相机的回调都在后台线程.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class Camera2BehaviorImp implements ICameraBehavior {

    private static final String TAG = "camera2_behavior";

    /**
     * Cap on the preview size, applied on top of the screen size in openCamera.
     */
    private static final int MAX_PREVIEW_WIDTH = 1920;

    private static final int MAX_PREVIEW_HEIGHT = 1080;

    private final Activity mActivity;

    private final AutoFitTextureView mTextureView;

    private final File mOutputFile;

    private final CameraManager mCameraManager;

    /**
     * 打开相机完成之前不能关闭它.
     */
    private final Semaphore mCameraOpenCloseLock = new Semaphore(1);

    /**
     * The requested facing; the private openCamera overwrites it with the chosen camera's actual
     * facing.
     */
    private int mFacing = CameraCharacteristics.LENS_FACING_BACK;

    /**
     * Degrees from the chosen camera, 0 if the camera does not report it; used for JPEG
     * orientation and the swapped-sides check.
     */
    private int mSensorOrientation;

    /**
     * Null until the first open picks a size, so configureTransform does nothing before then.
     */
    private Size mPreviewSize;

    private HandlerThread mBackgroundThread;

    private Handler mBackgroundHandler;

    /**
     * Set and cleared on the background thread by mStateCallback, and read on the UI thread, hence
     * volatile.
     */
    private volatile CameraDevice mCameraDevice;

    private volatile CameraCaptureSession mCaptureSession;

    /**
     * Receives the still JPEGs; recreated at the largest JPEG size on each open and closed by
     * closeCamera.
     */
    private ImageReader mImageReader;

    private ICaptureCallback<Bitmap> mCaptureCallback;

    public Camera2BehaviorImp(Activity activity, AutoFitTextureView textureView, File outputFile) {
        mActivity = activity;
        mTextureView = textureView;
        mOutputFile = outputFile;
        mCameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Opens only when openCamera() has started the thread but no device exists yet,
                // that is, when the texture was not ready at that call.
                if (mBackgroundHandler != null && mCameraDevice == null) {
                    openCamera(width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // Re-applies the preview transform for the new view size.
                configureTransform(width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    @Override
    public void openCamera() {
        // A second call while started does nothing.
        if (mBackgroundThread != null) {
            return;
        }
        mBackgroundThread = new HandlerThread("camera2_background");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        // 预览的SurfaceTexture还没准备好时, 等onSurfaceTextureAvailable再打开.
        if (mTextureView.isAvailable()) {
            openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        }
    }

    @Override
    public void closeCamera() {
        try {
            // Waits for a pending open to finish, so the device delivered to onOpened is closed
            // here rather than arriving after close.
            mCameraOpenCloseLock.acquire();
            if (mCaptureSession != null) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "close camera interrupted. " + e);
        } finally {
            mCameraOpenCloseLock.release();
        }
        // The camera objects are closed first; quitSafely still runs messages already queued, and
        // join waits for the thread to end.
        if (mBackgroundThread == null) {
            return;
        }
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mBackgroundThread = null;
        mBackgroundHandler = null;
    }

    @Override
    public void takePicture() {
        // Reads each volatile once, so a concurrent close cannot null them between the check and
        // their use.
        final CameraDevice device = mCameraDevice;
        final CameraCaptureSession session = mCaptureSession;
        if (device == null || session == null) {
            return;
        }
        try {
            final CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            // The still request targets only the ImageReader; the repeating preview request keeps
            // feeding the texture.
            builder.addTarget(mImageReader.getSurface());
            final int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
            // Uses the legacy formula. Example: a back sensor at 90 with display rotation 0 gives
            // a JPEG orientation of 90.
            builder.set(CaptureRequest.JPEG_ORIENTATION, Camera1BehaviorImp.pictureOrientation(mSensorOrientation, rotation, isFront()));
            // No capture callback is needed; the image arrives through mOnImageAvailableListener.
            session.capture(builder.build(), null, mBackgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "take picture failed. " + e);
            Camera1BehaviorImp.showFailed(mActivity);
        }
    }

    @Override
    public void switchCamera() {
        // If no camera has the new facing, the private openCamera falls back to the first id and
        // resets mFacing.
        mFacing = isFront() ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT;
        closeCamera();
        openCamera();
    }

    @Override
    public void setCaptureCallback(ICaptureCallback<Bitmap> callback) {
        mCaptureCallback = callback;
    }

    private boolean isFront() {
        return mFacing == CameraCharacteristics.LENS_FACING_FRONT;
    }

    /**
     * 选好mFacing方向的摄像头 (没有时用第一个) 和预览尺寸, 在后台线程打开它.
     */
    private void openCamera(int width, int height) {
        try {
            // Waits up to 2500 ms for the permit; a timeout or interrupt becomes a
            // RuntimeException thrown to the caller.
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
        }
        try {
            final String[] cameraIds = mCameraManager.getCameraIdList();
            if (cameraIds.length == 0) {
                throw new CameraAccessException(CameraAccessException.CAMERA_ERROR, "no camera.");
            }
            // Defaults to the first camera when no id matches the requested facing.
            String cameraId = cameraIds[0];
            for (String id : cameraIds) {
                // LENS_FACING can be null, and such a camera never matches.
                final Integer facing = mCameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == mFacing) {
                    cameraId = id;
                    break;
                }
            }
            // Reads characteristics again for the chosen id, which may be the fallback.
            final CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(cameraId);
            final Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            // A missing facing is treated as back.
            mFacing = facing == null ? CameraCharacteristics.LENS_FACING_BACK : facing;
            final Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            mSensorOrientation = sensorOrientation == null ? 0 : sensorOrientation;
            final StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) {
                throw new CameraAccessException(CameraAccessException.CAMERA_ERROR, "no stream configuration.");
            }

            // Stills use the largest JPEG size by area. The reader allows 2 images acquired at
            // once, and the listener closes each one right away.
            final Size largest = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)), new CameraUtils.CompareSizesByArea21());
            mImageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 2);
            // The listener runs on the background thread, so decoding stays off the UI thread.
            mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);

            // 传感器方向与屏幕方向差90度时, 预览尺寸按传感器的宽高来选.
            final int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
            // Same rule as Camera1BehaviorImp. Example: a back sensor at 90 with display rotation
            // 0 gives 90, so the sides are swapped.
            final boolean swapped = Camera1BehaviorImp.pictureOrientation(mSensorOrientation, rotation, isFront()) % 180 != 0;
            final Point screen = new Point();
            mActivity.getWindowManager().getDefaultDisplay().getSize(screen);
            // Puts the view size into the sensor's frame. For example, a 1080x1440 portrait view
            // asks for a 1440x1080 preview.
            final int previewWidth = swapped ? height : width;
            final int previewHeight = swapped ? width : height;
            // Bounded by the screen in the sensor's frame and by the 1920x1080 cap. For example, a
            // 1080x1920 portrait screen that is swapped gives maxWidth min(1920, 1920) and
            // maxHeight min(1080, 1080).
            final int maxWidth = Math.min(swapped ? screen.y : screen.x, MAX_PREVIEW_WIDTH);
            final int maxHeight = Math.min(swapped ? screen.x : screen.y, MAX_PREVIEW_HEIGHT);
            // Preview sizes come from those supported for SurfaceTexture output.
            mPreviewSize = CameraUtils.chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), previewWidth, previewHeight, maxWidth, maxHeight);

            // In portrait the preview width and height are swapped, so the view's ratio matches
            // the rotated image.
            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mTextureView.setAspectRatio(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            } else {
                mTextureView.setAspectRatio(mPreviewSize.getHeight(), mPreviewSize.getWidth());
            }
            // The transform is set before the device opens, so the first frames are already mapped
            // correctly.
            configureTransform(width, height);
            // The open is asynchronous; the permit stays held until mStateCallback releases it.
            mCameraManager.openCamera(cameraId, mStateCallback, mBackgroundHandler);
        } catch (CameraAccessException | SecurityException e) {
            Log.e(TAG, "open camera failed. " + e);
            mCameraOpenCloseLock.release();
            Camera1BehaviorImp.showFailed(mActivity);
        }
    }

    /**
     * 横屏时把预览画面转到屏幕方向.
     */
    private void configureTransform(int viewWidth, int viewHeight) {
        // Does nothing until an open has chosen a preview size.
        if (mPreviewSize == null) {
            return;
        }
        final int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        final Matrix matrix = new Matrix();
        final RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // Preview width and height are swapped, because at 90 or 270 the buffer lies rotated
        // against the view.
        final RectF bufferRect = new RectF(0, 0, mPreviewSize.getHeight(), mPreviewSize.getWidth());
        final float centerX = viewRect.centerX();
        final float centerY = viewRect.centerY();
        // The view is mapped onto the centred buffer, scaled, then rotated. Example: ROTATION_90
        // (1) rotates by 90*(1-2) = -90, and ROTATION_270 (3) by +90.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // The larger factor makes the preview cover the view, cropping the overflow rather
            // than leaving bars.
            final float scale = Math.max((float) viewHeight / mPreviewSize.getHeight(), (float) viewWidth / mPreviewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (rotation == Surface.ROTATION_180) {
            matrix.postRotate(180, centerX, centerY);
        }
        // At rotation 0 the matrix is identity, which clears any earlier transform.
        mTextureView.setTransform(matrix);
    }

    private void createPreviewSession() {
        try {
            final SurfaceTexture texture = mTextureView.getSurfaceTexture();
            // Makes the texture buffer match the chosen preview size instead of the view size.
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            final Surface surface = new Surface(texture);
            final CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            // The session must include the ImageReader surface, because still captures can only
            // target surfaces configured into the session.
            mCameraDevice.createCaptureSession(Arrays.asList(surface, mImageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // closeCamera may have run while the session was being configured; the session
                    // is then not stored or started.
                    if (mCameraDevice == null) {
                        return;
                    }
                    mCaptureSession = session;
                    try {
                        // A repeating request keeps the preview running until the session is
                        // closed.
                        session.setRepeatingRequest(builder.build(), null, mBackgroundHandler);
                    } catch (CameraAccessException e) {
                        Log.e(TAG, "start preview failed. " + e);
                        Camera1BehaviorImp.showFailed(mActivity);
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    Camera1BehaviorImp.showFailed(mActivity);
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "create preview session failed. " + e);
            Camera1BehaviorImp.showFailed(mActivity);
        }
    }

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            mCameraDevice = camera;
            try {
                createPreviewSession();
            } finally {
                // Released even if createPreviewSession throws, so closeCamera cannot block
                // forever.
                mCameraOpenCloseLock.release();
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // The permit is released so a later close does not wait; the device is closed and
            // forgotten.
            mCameraOpenCloseLock.release();
            camera.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            // Same cleanup as a disconnect, plus a failure toast.
            mCameraOpenCloseLock.release();
            camera.close();
            mCameraDevice = null;
            Camera1BehaviorImp.showFailed(mActivity);
        }
    };

    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // The bytes are copied out and the image closed at once, freeing its reader slot
            // before the slower decode.
            final Image image = reader.acquireNextImage();
            final ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            final byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            image.close();
            // Same decode path as Camera1BehaviorImp: save, scale to the screen, apply EXIF
            // rotation, and mirror for the front camera.
            final Bitmap bitmap = Camera1BehaviorImp.decodePicture(mActivity, data, isFront(), mOutputFile);
            if (bitmap == null) {
                Camera1BehaviorImp.showFailed(mActivity);
            } else if (mCaptureCallback != null) {
                mCaptureCallback.onCaptureCompleted(bitmap);
            }
        }
    };
}
