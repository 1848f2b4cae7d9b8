/*
 * Shows a single ad image in a dialog, configured by Builder with layout, theme, cancel rules and
 * one shared click listener before onCreate reads them. show() displays only after the host has
 * called onResume; otherwise it sets delayShow and onResume performs the display. onCreate sizes
 * the ad frame from the screen, and navigation is hidden immersively when the window is created
 * and again whenever it is shown. An image load error dismisses the dialog.
 */
package com.fenvabex.componentpromointer.imp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvabex.componentpromointer.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PromoInterDialog extends Dialog {
    private static final String TAG = PromoInterDialog.class.getSimpleName();
    private ImageView imageBg;
    private String mAdImageUrl;
    private boolean resumed;
    private boolean delayShow;
    private View.OnClickListener onAdClickListener;
    private int contentView;

    private PromoInterDialog(Context context, int themeResId) {
        super(context, themeResId);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contentView comes from Builder.build, and onCreate runs on the first real display, so it
        // must be set by then.
        setContentView(contentView);
        Log.d(TAG, "onCreate ");
        Window win = this.getWindow();
        assert win != null;
        final View decorView = win.getDecorView();
        // Re-applies the immersive flags every time the dialog becomes visible, not only when its
        // window is created.
        setOnShowListener(new OnShowListener() {
            @SuppressLint("NewApi")
            @Override
            public void onShow(DialogInterface dialogInterface) {
                hideNavigation(decorView);
            }
        });
        initView();
        resetSize(win);
        hideNavigation(decorView);
    }

    public void setAdImageUrl(String imageUrl) {
        mAdImageUrl = imageUrl;
    }

    public void onResume() {
        Log.d(TAG, "onResume ");
        resumed = true;
        if (delayShow) {
            Log.d(TAG, "onResume start delay show.");
            delayShow = false;
            // resumed is now true, so this call takes the display branch.
            show();
        }
    }

    public void onPause() {
        Log.d(TAG, "onPause ");
        resumed = false;
    }

    @Override
    public void show() {
        Log.d(TAG, "------" + Thread.currentThread().getName());
        if (!resumed) {
            Log.d(TAG, "need delay show.");
            delayShow = true;
        } else {
            Log.d(TAG, "show dialog.");
            super.show();
            // Loaded after super.show() so onCreate has run and imageBg is bound.
            intoImage();
        }
    }

    private void intoImage() {
        Picasso.get()
                .load(mAdImageUrl)
                .tag(this)
                .fit()
                .transform(new RoundBitmapTransform())
                .into(imageBg, new Callback.EmptyCallback() {
                    @Override
                    public void onError(Exception e) {
                        Log.e("promo_inter", "get image error:" + e);
                        super.onError(e);
                        // Dismissing fires PromoInter's dismiss listener, which resets its state
                        // and starts a new load.
                        PromoInterDialog.this.dismiss();
                    }
                });
    }

    private void initView() {
        imageBg = findViewById(R.id.im_bg);
        findViewById(R.id.ib_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromoInterDialog.this.dismiss();
            }
        });
        // The frame, the root layout and the download button all share the ad click handler; only
        // the close button just dismisses.
        findViewById(R.id.fm_ad).setOnClickListener(onAdClickListener);
        findViewById(R.id.lin_root).setOnClickListener(onAdClickListener);
        findViewById(R.id.ib_dowload).setOnClickListener(onAdClickListener);
    }

    @SuppressLint("NewApi")
    private void hideNavigation(View decorView) {
        // These system UI flags need API 19; sticky immersive lets the bars reappear briefly on a
        // swipe and hide again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    private void resetSize(Window win) {
        Display display = win.getWindowManager().getDefaultDisplay();
        Point screenPoint = new Point();
        display.getSize(screenPoint);
        Log.d(TAG, "resetSize." + screenPoint.x + "x" + screenPoint.y);
        int width = 0;
        int height = 0;
        // Portrait 1080x1920 gives height 1920*5/8 = 1200 and width 1200/1.8 = 666; landscape
        // 1920x1080 gives width 1200 and height 666. A square screen matches neither branch and
        // keeps both at 0.
        if (screenPoint.y > screenPoint.x) {
            height = screenPoint.y * 5 / 8;
            width = (int) (height / 1.8f);
        } else if (screenPoint.x > screenPoint.y) {
            width = screenPoint.x * 5 / 8;
            height = (int) (width / 1.8f);
        }

        // When sizing fails, the frame keeps whatever size the layout gives it.
        if (width == 0 || height == 0) {
            Log.w(TAG, "resetSize failed. ");
            return;
        }
        View fmRoot = findViewById(R.id.fm_ad);
        fmRoot.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    public static final class Builder {

        private Context context;
        private boolean cancelable;
        private boolean cancelOutside;
        private int themeId;
        /**
         * Defaults to the standard promo layout if withContentView is never called.
         */
        private int contentView = R.layout.layout_dialog_promo_inter;
        private View.OnClickListener onAdClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;

            return this;
        }

        public Builder withCancelable(boolean cancelable) {
            this.cancelable = cancelable;

            return this;
        }

        public Builder withStyle(int themeId) {
            this.themeId = themeId;

            return this;
        }

        public Builder withContentView(int view) {
            this.contentView = view;
            return this;
        }

        public Builder withOnAdClickListener(View.OnClickListener onAdClickListener) {
            this.onAdClickListener = onAdClickListener;
            return this;
        }

        /**
         * The dialog's constructor is private, so Builder is the only way to create one, and it
         * sets fields directly before onCreate can read them.
         */
        public PromoInterDialog build() {
            PromoInterDialog promoInterDialog = new PromoInterDialog(this.context, themeId);

            promoInterDialog.setCancelable(this.cancelable);
            promoInterDialog.setCanceledOnTouchOutside(this.cancelOutside);
            promoInterDialog.contentView = contentView;

            promoInterDialog.onAdClickListener = onAdClickListener;

            return promoInterDialog;
        }

        /**
         * The new dialog has not been resumed yet, so this only marks a delayed show until its
         * onResume is called.
         */
        public PromoInterDialog show() {
            PromoInterDialog promoInterDialog = build();
            promoInterDialog.show();

            return promoInterDialog;
        }

    }
}
