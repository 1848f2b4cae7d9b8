/*
 * Shows a full-screen dialog that either runs a live camera preview or shows a picture next to an
 * overlay image loaded from a file path, then copies the pixels of the output container into a
 * JPEG and reports the file path through a callback. The factory methods store a mode and paths in
 * the arguments. onActivityCreated reads them, checks the camera permission, starts a background
 * HandlerThread and calls changeDialogState, which builds either the camera controls (initCamera)
 * or the selector view (initLocalView). A capture switches the mode to the selector with the
 * captured bitmap. OK on the selector runs requestScreenshotAndSave, which writes the file on the
 * background thread and then dismisses.
 */
package com.fenvabex.libcamera;

import android.Manifest;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraViewDialogFragment extends DialogFragment {

    private static final String TAG = "camera_view_fragment";

    private static final int CODE_PERMISSION_CAMERA = 1;

    private static final int CODE_PERMISSION_EXTERNAL_STORAGE = 2;

    private static final int TYPE_CAMERA_NORMAL = 1;

    private static final int TYPE_CAMERA_LOCAL_PICTURE = 2;

    private static final int TYPE_CAMERA_CAPTURE = 3;

    private static final String OUTPUT_NAME = "screenshot2cpp.jpg";

    /**
     * Picks the layout that changeDialogState applies; after a capture it is changed to
     * TYPE_CAMERA_LOCAL_PICTURE so the same dialog moves on to the selector view.
     */
    private int mDialogType = TYPE_CAMERA_NORMAL;

    private View mCameraAction;

    private FrameLayout mOutputContainer;

    private View mSelectorAction;

    private View mCameraPreView;

    private ImageButton mCaptureButton;

    private ImageButton mSwitchButton;

    private ImageButton mCloseButton;

    private Button mOKButton;

    private Button mCancelButton;

    private ImageView mMatrixImage;

    private ImageView mLocalPictureImage;

    /**
     * Fixed output path in the app's external pictures directory; every save overwrites the same
     * file.
     */
    private File mScreenShotFile;

    /**
     * Set only in TYPE_CAMERA_NORMAL mode and passed to the camera behavior; it stays null in the
     * other modes.
     */
    private File mOutputFile;

    /**
     * Bitmap from the last capture; the selector shows it when no URI was given, and onDestroy
     * recycles it.
     */
    private Bitmap mPictureBitmap;

    private Uri mLocalPictureUri;

    private static final String KEY_DIALOG_TYPE = "dialog_type";

    private static final String KEY_PICTURE_FILE_NAME = "picture_name";

    private static final String KEY_PICTURE_FILE_PATH = "picture_path";

    /**
     * Path of the overlay image decoded into mMatrixImage; the selector view dismisses itself when
     * this is empty or the file is missing.
     */
    private String mPopPath;

    private HandlerThread mBackgroundThread;

    /**
     * Bound to mBackgroundThread's looper; PixelCopy results and file writes run on it so they
     * stay off the UI thread.
     */
    private Handler mBackgroundHandler;

    /**
     * Null until initCamera runs, so each lifecycle hook checks it before use.
     */
    private ICameraBehavior mCameraBehavior;

    private ICameraToGameCallBack mCameraToGameCallBack;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "onCreate: " );

        setStyle(STYLE_NO_TITLE, R.style.theme_dialog_camera);

        // Refuses to create the dialog at all on a device without a camera, rather than failing
        // later when the preview opens.
        if (!CameraUtils.supportCameraFeature(getActivity())) {
            throw new RuntimeException("current device is not support camera feature.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.layout_fragment_camera, container);
        mCameraAction = v.findViewById(R.id.include_camera_action);
        mOutputContainer = v.findViewById(R.id.fm_output_container);
        mSelectorAction = v.findViewById(R.id.include_selector_action);
        mCameraPreView = v.findViewById(R.id.view_camera);
        mCaptureButton = v.findViewById(R.id.imbt_capture);
        mSwitchButton = v.findViewById(R.id.imbt_switch);
        mCloseButton = v.findViewById(R.id.imbt_close);
        mOKButton = v.findViewById(R.id.bt_ok);
        mCancelButton = v.findViewById(R.id.bt_cancel);
        mMatrixImage = v.findViewById(R.id.im_matrix);
        mLocalPictureImage = v.findViewById(R.id.im_local_picture);

        // Without a front camera there is nothing to switch to, so the switch button is removed
        // from the layout.
        if (!CameraUtils.supportFrontCameraFeature(getActivity())) {
            mSwitchButton.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Window window = getDialog().getWindow();
        assert window != null;
        // A transparent background plus MATCH_PARENT on both axes makes the dialog cover the whole
        // screen with no frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        hideNavigation(window.getDecorView());

        // Read without a null check, so the fragment must be built through one of the newInstance
        // methods.
        final Bundle bundle = getArguments();
        mPopPath = bundle.getString(KEY_PICTURE_FILE_PATH_POP);
        mDialogType = bundle.getInt(KEY_DIALOG_TYPE);
        mLocalPictureUri = bundle.getParcelable(KEY_PICTURE_URI);
        mScreenShotFile = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), OUTPUT_NAME);
        // Only normal mode receives a directory and file name; capture and local-picture modes
        // leave mOutputFile null.
        if (mDialogType == TYPE_CAMERA_NORMAL) {
            mOutputFile = new File(bundle.getString(KEY_PICTURE_FILE_PATH), bundle.getString(KEY_PICTURE_FILE_NAME));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A permission missing from the manifest can never be granted at runtime, so the
            // dialog gives up with a toast instead of requesting it.
            final boolean isDeclared = CameraUtils.permissionDeclaredInManifest(getActivity(), Manifest.permission.CAMERA);
            if (!isDeclared) {
                CameraUtils.toast(getActivity().getApplicationContext(), getContext().getResources().getString(R.string.failed_permission_no_declared));
                dismiss();
                return;
            }

            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startBackgroundHandler();
                changeDialogState();
            } else {
                // Request code 100 is the value onRequestPermissionsResult matches; setup
                // continues there once the user answers.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
            }
        } else {
            startBackgroundHandler();
            changeDialogState();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the camera each time the dialog returns to the foreground; onPause closes it, so
        // the device is released while hidden.
        if (mCameraBehavior != null) {
            mCameraBehavior.openCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCameraBehavior != null) {
            mCameraBehavior.closeCamera();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // quitSafely lets messages that are already due, such as a pending save, finish, and join
        // waits for the thread to end before the camera and bitmap are released.
        stopBackgroundHandler();
        if (mCameraBehavior != null) {
            mCameraBehavior.closeCamera();
        }

        if (mPictureBitmap != null && !mPictureBitmap.isRecycled()) {
            mPictureBitmap.recycle();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 100:
                // An empty result array means the permission dialog was dismissed without an
                // answer.
                if (grantResults.length == 0) {  // the request was cancelled
                    dismiss();
                    return;
                }
                // A single denied entry is enough to close the dialog; only when all are granted
                // does setup run, the same way as the already-granted path.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        CameraUtils.toast(getActivity().getApplicationContext(),
                                getActivity().getResources().getString(R.string.camera_failed_permission_denied));
                        dismiss();
                        return;
                    }
                }
                startBackgroundHandler();
                changeDialogState();
                break;
            case CODE_PERMISSION_EXTERNAL_STORAGE:
                break;
        }
    }

    private static final String KEY_PICTURE_URI = "picture_uri";

    private static final String KEY_PICTURE_FILE_PATH_POP = "pop_picture_path";

    /**
     * Normal mode: the camera behavior receives the file built from filePath and fileName.
     */
    public static CameraViewDialogFragment newInstance(@NonNull String filePath, String fileName) {
        final CameraViewDialogFragment fragment = new CameraViewDialogFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt(KEY_DIALOG_TYPE, TYPE_CAMERA_NORMAL);
        bundle.putString(KEY_PICTURE_FILE_PATH, filePath);
        bundle.putString(KEY_PICTURE_FILE_NAME, fileName);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A null URI means the user must still take a picture (capture mode); a URI goes straight to
     * the selector view showing that image. popPicture is the overlay path in both cases.
     */
    public static CameraViewDialogFragment newInstance(@Nullable Uri pictureUri, String popPicture) {
        final CameraViewDialogFragment fragment = new CameraViewDialogFragment();
        final Bundle bundle = new Bundle();
        if (pictureUri == null) bundle.putInt(KEY_DIALOG_TYPE, TYPE_CAMERA_CAPTURE);
        else {
            bundle.putInt(KEY_DIALOG_TYPE, TYPE_CAMERA_LOCAL_PICTURE);
            bundle.putParcelable(KEY_PICTURE_URI, pictureUri);
        }
        bundle.putString(KEY_PICTURE_FILE_PATH_POP, popPicture);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Writes the mode into the caller's bundle, choosing it from whether that bundle holds a URI
     * under "picture_uri"; the overlay path must already be under "pop_picture_path".
     */
    public static CameraViewDialogFragment newInstance(Bundle bundle) {
        final CameraViewDialogFragment fragment = new CameraViewDialogFragment();
        final Uri pictureUri = bundle.getParcelable(KEY_PICTURE_URI);
        if (pictureUri == null) bundle.putInt(KEY_DIALOG_TYPE, TYPE_CAMERA_CAPTURE);
        else bundle.putInt(KEY_DIALOG_TYPE, TYPE_CAMERA_LOCAL_PICTURE);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCameraToGameCallback(ICameraToGameCallBack callback) {
        mCameraToGameCallBack = callback;
    }

    private void changeDialogState() {
        // Capture and normal modes produce the same layout and both start the camera;
        // local-picture mode hides the preview and camera buttons and shows the selector. Example:
        // in capture mode a shot sets the mode to local picture, and calling this again swaps in
        // the selector with the captured bitmap.
        switch (mDialogType) {
            case TYPE_CAMERA_CAPTURE:
                mCameraPreView.setVisibility(View.VISIBLE);
                mCameraAction.setVisibility(View.VISIBLE);
                mSelectorAction.setVisibility(View.GONE);
                initCamera();
                break;
            case TYPE_CAMERA_LOCAL_PICTURE:
                mCameraPreView.setVisibility(View.GONE);
                mCameraAction.setVisibility(View.GONE);
                mSelectorAction.setVisibility(View.VISIBLE);
                initLocalView();
                break;
            case TYPE_CAMERA_NORMAL:
                mCameraPreView.setVisibility(View.VISIBLE);
                mCameraAction.setVisibility(View.VISIBLE);
                mSelectorAction.setVisibility(View.GONE);
                initCamera();
                break;
        }
    }

    private void initLocalView() {
        Log.e(TAG, "initLocalView: "+isAdded());
        // The overlay image is required for the selector view, so an empty path and a missing file
        // both end with a toast and dismiss.
        if (TextUtils.isEmpty(mPopPath)) {
            CameraUtils.toast(getActivity(), getActivity().getString(R.string.failed_popfile_null));
            dismiss();
            return;
        }
        final File matrixFile = new File(mPopPath);
        if (!matrixFile.exists()) {
            CameraUtils.toast(getActivity(), getActivity().getString(R.string.failed_popfile_null));
            dismiss();
            return;
        }

        mMatrixImage.setImageBitmap(BitmapFactory.decodeFile(matrixFile.getPath()));
        // A URI passed at creation wins; otherwise the bitmap from the camera capture is shown.
        if (mLocalPictureUri != null) mLocalPictureImage.setImageURI(mLocalPictureUri);
        else mLocalPictureImage.setImageBitmap(mPictureBitmap);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK/Cancel bar is hidden first and the capture is posted to run later, after
                // this click handler has returned and the visibility change has been handled.
                mSelectorAction.setVisibility(View.GONE);
                mSelectorAction.post(new Runnable() {
                    @Override
                    public void run() {
                        requestScreenshotAndSave();
                    }
                });

            }
        });

    }

    private void requestScreenshotAndSave() {
        // On API 28 and up the window content is read with PixelCopy; the rectangle is the
        // container's position in the window. Example: a 1080x1800 container at (0, 120) gives
        // Rect(0, 120, 1080, 1920).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final Bitmap bitmap = Bitmap.createBitmap(mOutputContainer.getWidth(), mOutputContainer.getHeight(), Bitmap.Config.ARGB_8888,true);
            int[] locationOfViewInWindow = new int[2];
            mOutputContainer.getLocationInWindow(locationOfViewInWindow);
            PixelCopy.request(getDialog().getWindow(),
                    new Rect(locationOfViewInWindow[0], locationOfViewInWindow[1],
                            locationOfViewInWindow[0] + mOutputContainer.getWidth(), locationOfViewInWindow[1] + mOutputContainer.getHeight()),
                    bitmap,
                    new PixelCopy.OnPixelCopyFinishedListener() {
                        @Override
                        public void onPixelCopyFinished(int copyResult) {
                            // This listener runs on mBackgroundHandler's thread, so saveFile
                            // writes off the UI thread and dismiss is posted back to it.
                            if (copyResult == PixelCopy.SUCCESS) {
                                saveFile(bitmap);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismiss();
                                    }
                                });
                            } else {
                                Log.d(TAG, "onPixelCopyFinished: " + copyResult);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CameraUtils.toast(getContext(), getContext().getString(R.string.failed_save_picture));
                                        dismiss();
                                    }
                                });
                            }

                        }
                    }, mBackgroundHandler);
        } else {
           // Before API 28 the container's drawing cache is captured on the UI thread, the bitmap
           // is saved on the background thread, and the cache is torn down back on the UI thread
           // before dismissing.
           mOutputContainer.setDrawingCacheEnabled(true);
           final Bitmap bitmap = mOutputContainer.getDrawingCache();
           mBackgroundHandler.post(new Runnable() {
               @Override
               public void run() {
                   saveFile(bitmap);
                   getActivity().runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           mOutputContainer.destroyDrawingCache();
                           mOutputContainer.setDrawingCacheEnabled(false);
                           dismiss();
                       }
                   });
               }
           });

        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to mScreenShotFile, creating its directory and
     * file when missing, and each failure stops the save with a toast. On success the callback
     * receives the absolute path on the UI thread. The bitmap is recycled in every case that
     * reaches the write, so callers must not use it afterwards.
     */
    private void saveFile(Bitmap bitmap) {

        if (!mScreenShotFile.getParentFile().exists()) {
            final boolean isSuccess = mScreenShotFile.getParentFile().mkdirs();
            if (!isSuccess) {
                CameraUtils.toast(getActivity(), getActivity().getString(R.string.failed_create_file_Path));
                return;
            }
        }

        if (!mScreenShotFile.exists()) {
            Log.e(TAG, "saveFile: file is not exists.");
            boolean isSuccess = false;
            try {
                isSuccess = mScreenShotFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!isSuccess) {
                CameraUtils.toast(getActivity(), getActivity().getString(R.string.failed_create_file));
                return;
            }
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mScreenShotFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            Log.d(TAG, "saveFile success.");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted to the UI thread because this method runs on the background thread.
                    if (mCameraToGameCallBack != null) mCameraToGameCallBack.onSuccess(mScreenShotFile.getAbsolutePath());
                }
            });

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            CameraUtils.toast(getActivity(), getActivity().getString(R.string.failed_save_picture));
        } catch (IOException e) {
            e.printStackTrace();
            CameraUtils.toast(getActivity(), getActivity().getString(R.string.failed_save_picture));
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Runs whether or not the write succeeded.
            if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        }


    }

    private void initCamera() {
        // Camera2 is used from API 21, Camera1 below; each cast requires the view_camera layout to
        // hold the matching view class for that API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCameraBehavior = new Camera2BehaviorImp(getActivity(), (AutoFitTextureView) mCameraPreView, mOutputFile);
        } else {
            mCameraBehavior = new Camera1BehaviorImp(getActivity(), (AutoFitSurfaceView) mCameraPreView, mOutputFile);
        }

        mCameraBehavior.setCaptureCallback(new ICaptureCallback<Bitmap>() {
            @Override
            public void onCaptureCompleted(final Bitmap result) {
                Log.d(TAG, Thread.currentThread().getName());

                    // The capture result is handled on the UI thread: the camera is closed, the
                    // mode switches to the selector, and the captured bitmap is kept for
                    // initLocalView.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCameraBehavior.closeCamera();
                            mDialogType = TYPE_CAMERA_LOCAL_PICTURE;
                            mPictureBitmap = result;
                            changeDialogState();
                        }
                    });

            }
        });

        mCaptureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraBehavior != null) {
                    mCameraBehavior.takePicture();
                }
            }
        });

        mSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraBehavior != null) {
                    mCameraBehavior.switchCamera();
                }
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void startBackgroundHandler() {
        // Called once on each path that completes setup; the thread lives until onDestroy stops
        // it.
        mBackgroundThread = new HandlerThread("camera_saving");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundHandler() {
        try {
            if (mBackgroundThread != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mBackgroundThread.quitSafely();
                } else {
                    mBackgroundThread.quit();
                }
                mBackgroundThread.join();
                mBackgroundThread = null;
            }
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void hideNavigation(final View decorView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Keeps the navigation bar hidden and lays the content out behind the system bars;
            // sticky immersive mode lets a swipe show the bars briefly without leaving the mode.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
