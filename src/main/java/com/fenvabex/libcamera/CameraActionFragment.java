/*
 * Lets the user pick a photo from the system camera, the system album or a custom camera, shrinks
 * the picture to the screen size and reports the saved file path back. newInstance stores a
 * '|'-separated parameter string, onCreate parses it and checks storage permissions, and
 * executeIntent then picks the source in a fixed order: the camera switch, then the album switch,
 * then the album on devices without a camera, otherwise a choice dialog. Activity results are
 * scaled on the UI thread and written on a single background thread by BitmapSaver, which returns
 * to the UI thread to notify mCameraToGameCallBack. Every path ends in dismiss, which removes the
 * fragment once.
 */
package com.fenvabex.libcamera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 相机操作类.
 *
 * <p>操作逻辑主要有下面几个流程，按照优先级顺序执行:
 * <li> 首先根据带过来的开关入参，直接gotoSystemCamera/gotoSystemAlbum</li>
 * <li> 如果当前设备不支持camera，直接使用系统相册</li>
 * <li> 其他情况，展示对话框弹窗，用户选择</li>
 * </p>
 */

public class CameraActionFragment extends Fragment {

    /**
     * Action code passed to OnInteractionListener both when the custom camera should open and when
     * an album picture must be composited with the popup image.
     */
    public static final int ACTION_CODE_OPEN_CUSTOM_CAMERA = 1;

    private static final String TAG = "camera_action_fragment";

    /**
     * 拍摄照片入参的key.
     */
    private static final String KEY_GAME_PARAM = "game_param";
    /**
     * 系统相机拍摄行为 requestCode.
     */
    private static final int REQUEST_CODE_SYSTEM_CAMERA = 1;
    /**
     * 系统相册取图行为 requestCode.
     */
    private static final int REQUEST_CODE_SYSTEM_ALBUM = 2;

    /**
     * 系统相机拍摄保存图像名称.
     */
    private static final String PICTURE_NAME = "camera.jpg";
    /**
     * 交给C++侧最终的输出照片名称.
     */
    private static final String OUTPUT_NAME = "screenshot2cpp.jpg";

    /**
     * 下面的属性按照入参类型定义.
     */
    // 原始入参
    private String mGameParam;
    // 弹板路径
    private String mPopPath;
    // 系统相册选取的照片是否需要交给上层和弹板合成.
    private boolean needCompositePicture;
    // 重要参数控制是否直接拉起系统相机进行拍摄，优先级高于needOpenSystemAlbum.
    private boolean needOpenSystemCamera;
    // 重要参数控制是否直接拉起系统相册选择照片.
    private boolean needOpenSystemAlbum;
    // 交给实际的对话框
    private Dialog mDialog;

    /**
     * Receives the absolute path of the saved JPEG after a successful save; when it is null the
     * fragment still dismisses.
     */
    private ICameraToGameCallBack mCameraToGameCallBack;

    // 上层交互事件回调.
    private OnInteractionListener mActionListener;

    // 后台存贮任务执行者
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    // CameraActionFragment的返回栈，初始化为-1
    private int mBackStackId = -1;

    // 回退或者完成dialog使用的标记位
    private boolean mDismissed;


    /**
     * The framework recreates fragments through this no-argument constructor; parameters must
     * travel in the arguments bundle set by newInstance.
     */
    public CameraActionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only filled when the instance comes from newInstance, so other
        // construction paths reach this line with no bundle.
        mGameParam = getArguments().getString(KEY_GAME_PARAM);
        parseGameParam();


        // Runtime storage checks are limited to API 23 through 28; below 23 permissions are
        // granted at install, and from 29 on they are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            boolean declared = CameraUtils.permissionDeclaredInManifest(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!declared) {
                CameraUtils.toast(getActivity().getApplicationContext(), getContext().getResources().getString(R.string.failed_permission_no_declared));
                dismiss();
                return;
            } else {
                int readGrant = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
                int writeGrant = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (readGrant == PackageManager.PERMISSION_DENIED || writeGrant == PackageManager.PERMISSION_DENIED) {
                    // Returns without choosing a source; onRequestPermissionsResult with the same
                    // code 100 resumes the flow through executeIntent.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    return;
                }
            }
        }
        executeIntent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // Stops the save thread so a pending BitmapSaver does not run after the fragment is gone;
        // shutdownNow also interrupts a save in progress.
        executor.shutdownNow();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied entry in grantResults ends the flow; executeIntent runs only when every
        // requested permission was granted.
        if (requestCode == 100) {
            for (int ret : grantResults) {
                if (ret == PackageManager.PERMISSION_DENIED) {
                    CameraUtils.toast(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.failed_storage_permission_denied));
                    // 主动退出
                    dismiss();
                    return;
                }
            }
            executeIntent();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: ");
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick still closes the fragment, so the caller never waits for a
        // result.
        if (resultCode != Activity.RESULT_OK) {
            Log.w(TAG, "onActivityResult failed." + resultCode);
            CameraUtils.toast(getActivity(), getString(R.string.failed_receive_data));
            dismiss();
        } else {
            if (requestCode == REQUEST_CODE_SYSTEM_CAMERA) {
                // 系统相机模式取图的结果保存在PICTURE_NAME文件中
                File desFile = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), PICTURE_NAME);
                scalePicture(desFile);
            } else if (requestCode == REQUEST_CODE_SYSTEM_ALBUM) {
                Uri selectedPic = data.getData();

                // Set only by the dialog's album button; then the picked Uri and popup path go to
                // the listener, and no file is scaled or saved here.
                if (needCompositePicture) {
                    // 系统相册模式下，需要完成和弹板之间的合成
                    if (mActionListener != null) {
                        Bundle needParams = new Bundle();
                        needParams.putParcelable(CameraUtils.Constants.KEY_PICTURE_URI, selectedPic);
                        needParams.putString(CameraUtils.Constants.KEY_POP_PICTURE_PATH, mPopPath);
                        mActionListener.interaction(ACTION_CODE_OPEN_CUSTOM_CAMERA, needParams);
                    }
                    dismiss();
                    return;
                } else {
                    // 系统相册模式下，不需要完成和弹板之间的合成
                    File desFile = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), OUTPUT_NAME);
                    // A direct album pick without compositing is scaled and saved as OUTPUT_NAME.
                    scalePicture(selectedPic, desFile);
                }
            }
        }
    }

    private void executeIntent() {
        // The camera switch is tested first, so a parameter with OPEN_CAMERA never reaches the
        // album or the dialog.
        if (needOpenSystemCamera) {
            Log.d(TAG, "open system camera. ");
            gotoSystemCamera();
        } else if (needOpenSystemAlbum) {
            Log.d(TAG, "open system album. ");
            gotoSystemAlbum();
        } else {
            // 设备不支持相机时直接走系统相册.
            if (!CameraUtils.supportCameraFeature(getActivity())) {
                Log.d(TAG, "not support camera feauture, open system album. ");
                gotoSystemAlbum();
            } else {
                createAndShowDialog();
            }
        }
    }


    /**
     * 设置交互监听事件.
     */
    public void setActionListener(OnInteractionListener actionListener) {
        this.mActionListener = actionListener;
    }

    /**
     * 执行创建并展示对话框工作.
     */
    public void createAndShowDialog() {
        // 弹窗选择自定义相机拍摄或者系统相册
        mDialog = new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.title_option)).setMessage(R.string.msg_selector_picture_source).setPositiveButton(R.string.msg_take_photo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unlike the album path, this Bundle holds only the popup path, no picture Uri,
                // which tells the listener to open its own camera.
                if (mActionListener != null) {
                    Bundle needParams = new Bundle();
                    needParams.putString(CameraUtils.Constants.KEY_POP_PICTURE_PATH, mPopPath);
                    mActionListener.interaction(ACTION_CODE_OPEN_CUSTOM_CAMERA, needParams);
                }
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.msg_selector_in_album, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Must be set before the album opens so onActivityResult forwards the picked Uri
                // instead of saving it.
                needCompositePicture = true;
                gotoSystemAlbum();
                dialog.dismiss();
            }
        }).show();

        // Applied after show() because the dialog's window and decor view exist only once it is
        // shown.
        hideNavigation(mDialog.getWindow().getDecorView());

    }


    /**
     * 显示camera fragment. 调用方式等效于原生FragmentManager.commit.
     */
    public void show(FragmentTransaction transaction, String tag) {
        transaction.add(this, tag);
        // commit() returns a back stack id only when addToBackStack was called; here it is not, so
        // the id is negative and dismissInternal falls back to removing the fragment.
        mBackStackId = transaction.commit();
    }

    /**
     * 显示camera fragment. 调用方式等效于原生FragmentManager.beginTransaction+commit.
     */
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        mBackStackId = transaction.commit();
    }


    /**
     * 关闭camera fragment，允许状态丢失.
     */
    public void dismissAllowStateLosss() {
        // The state-loss variant commits the removal even after the activity has saved its state.
        dismissInternal(true);
    }

    /**
     * 关闭camera fragment.
     */
    public void dismiss() {
        dismissInternal(false);
    }


    /**
     * 构造函数需要传递入参.
     */
    public static CameraActionFragment newInstance(String gameParam) {
        // The raw parameter string is stored unparsed; parseGameParam reads it in onCreate.
        CameraActionFragment cameraFragment = new CameraActionFragment();
        Bundle args = new Bundle();
        args.putString(KEY_GAME_PARAM, gameParam);
        cameraFragment.setArguments(args);
        return cameraFragment;
    }


    public void setCameraToGameCallback(ICameraToGameCallBack cameraToGameCallBack) {
        mCameraToGameCallBack = cameraToGameCallBack;
    }

    private void dismissInternal(boolean allowStateLoss) {
        // 如果当前已经执行过dismiss方法了，直接返回
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // The id is reset after popping so the pop cannot run twice for the same entry.
        if (mBackStackId >= 0) {
            getFragmentManager().popBackStack(mBackStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            mBackStackId = -1;
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            if (allowStateLoss) {
                ft.commitAllowingStateLoss();
            } else {
                ft.commit();
            }
        }
    }

    /**
     * 解析入参.
     */
    private void parseGameParam() {
        if (TextUtils.isEmpty(mGameParam)) {
            Log.w(TAG, "parseGameParam failed, null.");
            return;
        }
        // Fields are split on '|'. For example "pop.png|a|b|c|d|e|OPEN_ALBUM,1" sets mPopPath to
        // "pop.png" and needOpenSystemAlbum to true.
        String[] params = mGameParam.split("\\|");
        int paramLength = params.length;
        if (paramLength >= 1) {
            // 第一个参数是弹板路径.
            mPopPath = params[0];
        }
        // 检查开关.
        if (paramLength >= 7) {
            // The seventh field must contain at least one comma; "OPEN_CAMERA" alone is ignored
            // and leaves both switches false.
            String[] cameraType = params[6].split(",");
            if (cameraType.length >= 2) {
                switch (cameraType[0]) {
                    case "OPEN_CAMERA":
                        needOpenSystemCamera = true;
                        break;
                    case "OPEN_ALBUM":
                        needOpenSystemAlbum = true;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 显示系统相册选择框.
     */
    private void gotoSystemAlbum() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            // Any launch failure, such as no app handling ACTION_GET_CONTENT, closes the fragment
            // instead of leaving it waiting.
            startActivityForResult(intent, REQUEST_CODE_SYSTEM_ALBUM);
        } catch (Exception ex) {
            Log.e(TAG, "gotoSystemAlbum failed." + ex);
            dismiss();
        }
    }

    /**
     * 打开系统相机.
     */
    private void gotoSystemCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        File saveFile = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), PICTURE_NAME);
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".CameraFileProvider", saveFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            imageUri = Uri.fromFile(saveFile);
        }
        // The camera writes into this Uri, which is the same file onActivityResult reads for
        // REQUEST_CODE_SYSTEM_CAMERA.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        try {
            startActivityForResult(intent, REQUEST_CODE_SYSTEM_CAMERA);
        } catch (Exception ex) {
            Log.e(TAG, "gotoSystemAlbum failed." + ex);
            dismiss();
        }
    }


    /**
     * 缩放系统相册选取照片成指定的大小.
     */
    private void scalePicture(Uri inUri, File outFile) {
        Point screenSize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        int desWidth = screenSize.x;
        int desHeight = screenSize.y;
        // In rotation 0 or 180 the size is swapped, so the target is always the landscape size:
        // for example a 1080x2340 screen gives desWidth 2340 and desHeight 1080.
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            desWidth = screenSize.y;
            desHeight = screenSize.x;
        }
        // 系统相册返回为Uri，所以这里需要这个方法
        Bitmap outBitmap = BitmapUtils.formUri(getActivity(), inUri, desWidth, desHeight);
        //存贮照片
        executor.execute(new BitmapSaver(outBitmap, 90, outFile));
    }


    /**
     * 缩放系统camera拍摄的照片为指定的大小.
     */
    private void scalePicture(File inFile) {
        Point screenSize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        int desWidth = screenSize.x;
        int desHeight = screenSize.y;
        // Same landscape swap as the Uri overload: at rotation 0 or 180, x and y change places.
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            desWidth = screenSize.y;
            desHeight = screenSize.x;
        }

        // The result is saved at 90 quality back over the camera file.
        Bitmap outBitmap = BitmapUtils.formFile(inFile, desWidth, desHeight);

        //存贮照片
        executor.execute(new BitmapSaver(outBitmap, 90, inFile));

    }


    /**
     * 存贮bitmap，支持异步操作.
     */
    class BitmapSaver implements Runnable {

        private Bitmap bitmap;
        private int quality;
        private File desFile;

        /**
         * Holds one bitmap, its JPEG quality and the target file for a single background save.
         */
        BitmapSaver(Bitmap bitmap, int quality, File desFile) {
            this.bitmap = bitmap;
            this.quality = quality;
            this.desFile = desFile;
        }

        @Override
        public void run() {
            // Runs on the executor thread; the callback and dismiss are posted to the UI thread
            // because they touch the fragment and its dialog.
            boolean result = BitmapUtils.save(bitmap, quality, desFile);
            //保存成功后回到主线程回调结果，然后结束dialog.
            if (result) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCameraToGameCallBack != null) {
                            mCameraToGameCallBack.onSuccess(desFile.getAbsolutePath());
                        }
                        dismiss();
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        }
    }


    /**
     * Flags exist from API 19; on older versions the navigation bar stays visible.
     */
    private void hideNavigation(View decorView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * Implemented by the host to open its custom camera; it gets ACTION_CODE_OPEN_CUSTOM_CAMERA
     * and a Bundle keyed by CameraUtils.Constants.
     */
    public interface OnInteractionListener {

        /**
         * 交互事件回调.
         */
        void interaction(int actionCode, Bundle data);
    }


}
