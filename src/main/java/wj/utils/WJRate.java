/*
 * Shows a rate-us dialog and, when the player picks rate now or never, stores the app's version
 * name in private preferences; later stores nothing. sharedRate hands out one shared instance and
 * overwrites its activity, texts, link and flag on every call, and checkRatingOnStartup and
 * promptForRating read the last values given. The dialog lives in a static field, so only one
 * prompt shows at a time and hidePromptDialog can close it without an instance.
 */
package wj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import wj.utils.base.R;

/**
 * The rate-us dialog. Once the player rated or declined, the start-up check stays quiet,
 * unless {@code newVersionRateAgain} is set and the app's version has changed since.
 */
public class WJRate {
    private static final String PREFS_NAME = "wj_rate";
    // version name of the app when the player rated or declined
    private static final String KEY_DONE_VERSION = "done_version";

    private static WJRate sharedInstance;
    private static AlertDialog promptDialog;

    private Activity activity;
    private String title;
    private String text;
    private String rateUrl;
    private boolean newVersionRateAgain;

    public static WJRate sharedRate(Activity activity, String title, String text, String rateUrl, boolean newVersionRateAgain) {
        if (sharedInstance == null) {
            sharedInstance = new WJRate();
        }
        sharedInstance.activity = activity;
        sharedInstance.title = title;
        sharedInstance.text = text;
        sharedInstance.rateUrl = rateUrl;
        sharedInstance.newVersionRateAgain = newVersionRateAgain;
        return sharedInstance;
    }

    public void checkRatingOnStartup() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Example: stored "1.2" and app now "1.3" shows the dialog again when newVersionRateAgain
        // is set; without the flag, the stored entry alone keeps it quiet.
        if (!prefs.contains(KEY_DONE_VERSION)
                || (newVersionRateAgain && !getVersion().equals(prefs.getString(KEY_DONE_VERSION, "")))) {
            promptForRating();
        }
    }

    public void promptForRating() {
        // Returning while a prompt is still showing keeps repeated calls from stacking dialogs.
        if (activity == null || activity.isFinishing() || (promptDialog != null && promptDialog.isShowing())) {
            return;
        }
        // A null or empty title falls back to the built-in string; text is shown as given.
        String dialogTitle = TextUtils.isEmpty(title) ? activity.getString(R.string.wj_rate_title) : title;
        promptDialog = new AlertDialog.Builder(activity).setTitle(dialogTitle).setMessage(text)
                .setPositiveButton(R.string.wj_rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is stored before the link opens, so it counts even when no
                        // app can open rateUrl.
                        setDone();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rateUrl)));
                        } catch (ActivityNotFoundException e) {
                            WJLog.LOGE("no app for " + rateUrl);
                        }
                    }
                })
                .setNeutralButton(R.string.wj_rate_later, null)
                .setNegativeButton(R.string.wj_rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setDone();
                    }
                })
                .create();
        promptDialog.show();
    }

    public static void hidePromptDialog() {
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
        promptDialog = null;
    }

    private void setDone() {
        activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_DONE_VERSION, getVersion()).apply();
    }

    private String getVersion() {
        try {
            String name = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            // A missing versionName becomes "", as does a failed lookup, so the equals check in
            // checkRatingOnStartup never meets null.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
