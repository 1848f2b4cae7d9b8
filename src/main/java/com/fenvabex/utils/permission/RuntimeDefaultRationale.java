/*
 * Default rationale dialog that lists the readable names of the permissions needing explanation,
 * one per line, and lets the user go on or cancel.
 */
package com.fenvabex.utils.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.fenvabex.game.R;

import java.util.List;

/**
 * 默认的解释对话框：说明需要哪些权限，用户可继续或取消
 **/
public class RuntimeDefaultRationale implements Rationale {

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        List<String> permissionNames = Permission.transformText(context, permissions);
        String message = context.getString(R.string.permission_message_rationale, TextUtils.join("\n", permissionNames));
        // The dialog cannot be dismissed with back or an outside touch, so the request waits for a
        // button: resume asks the system, and cancel reports without asking.
        new AlertDialog.Builder(context).setCancelable(false).setTitle(R.string.permission_title_rationale).setMessage(message).setPositiveButton(R.string.permission_button_resume, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                executor.execute();
            }
        }).setNegativeButton(R.string.permission_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                executor.cancel();
            }
        }).show();
    }
}
