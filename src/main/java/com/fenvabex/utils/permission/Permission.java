/*
 * Turns permission names into readable labels for dialogs: known permissions map to string
 * resources, and unknown ones keep their raw permission name.
 */
package com.fenvabex.utils.permission;

import android.Manifest;
import android.content.Context;

import com.fenvabex.game.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限名称
 **/
public final class Permission {

    private Permission() {
    }

    /**
     * 把权限转成用户能看懂的名称（同一组的权限只出现一次）
     */
    public static List<String> transformText(Context context, List<String> permissions) {
        List<String> textList = new ArrayList<>();
        for (String permission : permissions) {
            int resId = textRes(permission);
            // A resource id of zero means the permission is not in the table, so the raw name is
            // shown instead.
            String text = resId == 0 ? permission : context.getString(resId);
            // Permissions of one group share a label, so READ and WRITE_EXTERNAL_STORAGE together
            // give one storage line; the order follows first appearance.
            if (!textList.contains(text)) {
                textList.add(text);
            }
        }
        return textList;
    }

    private static int textRes(String permission) {
        switch (permission) {
            case Manifest.permission.CAMERA:
                return R.string.permission_name_camera;
            case Manifest.permission.RECORD_AUDIO:
                return R.string.permission_name_microphone;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return R.string.permission_name_storage;
            case Manifest.permission.READ_PHONE_STATE:
                return R.string.permission_name_phone;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return R.string.permission_name_location;
            default:
                return 0;
        }
    }
}
