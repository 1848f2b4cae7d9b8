/*
 * Shows a full-screen dialog with a title bar, a close button and a WebView that loads the given
 * URL with JavaScript and DOM storage enabled. Links with an http or https scheme load inside the
 * WebView, and any other link is handed to the system as a view intent. Any dismissal, by the
 * close button or otherwise, destroys the WebView and then passes the caller's actionTag to the
 * callback, if one was given.
 */
package wj.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import wj.utils.base.R;

/**
 * Full-screen dialog showing a web page under a title bar with a close button.
 */
public class WJAwardDialog {

    public interface Callback {
        void onClose(int actionTag);
    }

    public static void show(final Activity activity, String url, String title, final int actionTag, final Callback callback) {
        // Nothing is shown for a missing or finishing activity, since a dialog can't be attached
        // to a window that is going away, and the callback is not called either.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.wj_award_dialog);
        ((TextView) dialog.findViewById(R.id.wj_award_title)).setText(title);

        final WebView webView = (WebView) dialog.findViewById(R.id.wj_award_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if (link.startsWith("http://") || link.startsWith("https://")) {
                    // false lets the WebView load the link itself.
                    return false;
                }
                // store and app links leave the page
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (ActivityNotFoundException e) {
                    WJLog.LOGE("no app for " + link);
                }
                // true stops the WebView from loading the link, even when no app could open it, so
                // the page stays as it was.
                return true;
            }
        });

        dialog.findViewById(R.id.wj_award_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                webView.destroy();
                if (callback != null) {
                    callback.onClose(actionTag);
                }
            }
        });

        webView.loadUrl(url);
        dialog.show();
    }
}
