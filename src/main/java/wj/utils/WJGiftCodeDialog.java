/*
 * Shows an AlertDialog with a single-line field for a gift code. OK trims the text and keeps the
 * dialog open with an error on the field while nothing remains. Otherwise it closes the dialog and
 * passes the code to WJUtils.onGiftCodeSuccess. Cancel only closes the dialog.
 */
package wj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import wj.utils.base.R;

/**
 * Asks the player for a gift code and hands a typed code to {@link WJUtils#onGiftCodeSuccess(String)}.
 */
public class WJGiftCodeDialog {

    public static void show(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final EditText input = new EditText(activity);
        input.setSingleLine();
        input.setHint(R.string.wj_gift_code_hint);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.wj_gift_code_title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        // set after show so that an empty code keeps the dialog open
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming turns "  AB12 " into "AB12" and makes input of only spaces count as
                // empty.
                String code = input.getText().toString().trim();
                if (code.length() == 0) {
                    input.setError(activity.getString(R.string.wj_gift_code_empty));
                    return;
                }
                dialog.dismiss();
                WJUtils.onGiftCodeSuccess(code);
            }
        });
    }
}
