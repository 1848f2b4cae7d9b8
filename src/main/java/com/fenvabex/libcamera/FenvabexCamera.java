/*
 * Serves as a process-wide singleton entry point for the camera feature. init must run first to
 * store the activity's FragmentManager, which showCamera uses to show a CameraActionFragment built
 * from a JSON string. When that fragment reports ACTION_CODE_OPEN_CUSTOM_CAMERA, its bundle
 * becomes the arguments of a CameraViewDialogFragment. That dialog gets the same callback. destory
 * clears the manager.
 */
package com.fenvabex.libcamera;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

public final class FenvabexCamera {

    private FragmentManager mFragmentManager;

    private ICameraToGameCallBack mCameraToGameCallBack;

    private static final FenvabexCamera INSTANCE = new FenvabexCamera();

    public static FenvabexCamera getInstance() {
        return INSTANCE;
    }

    private FenvabexCamera() {
    }

    public void init(Activity activity) {
        mFragmentManager = activity.getFragmentManager();

    }

    public void destory() {
        mFragmentManager = null;
    }

    public void showCamera(String jsonData, ICameraToGameCallBack callBack) {
        // Kept in a field so gotoCameraDialog can pass the same callback to the dialog created
        // later.
        mCameraToGameCallBack = callBack;
        final CameraActionFragment fragment = CameraActionFragment.newInstance(jsonData);
        fragment.setActionListener(interactionListener);
        fragment.setCameraToGameCallback(mCameraToGameCallBack);
        fragment.show(mFragmentManager, "camera_action");
    }

    private CameraActionFragment.OnInteractionListener interactionListener = new CameraActionFragment.OnInteractionListener() {
        @Override
        public void interaction(int actionCode, Bundle bundle) {
           // Action codes other than ACTION_CODE_OPEN_CUSTOM_CAMERA are ignored.
           switch (actionCode) {
               case CameraActionFragment.ACTION_CODE_OPEN_CUSTOM_CAMERA:
                   gotoCameraDialog(bundle);
                   break;
           }
        }
    };

    private void gotoCameraDialog(Bundle bundle) {
        final CameraViewDialogFragment fragment =  CameraViewDialogFragment.newInstance(bundle);
        fragment.setCameraToGameCallback(mCameraToGameCallBack);
        fragment.show(mFragmentManager, "camera_dialog");
    }
}
