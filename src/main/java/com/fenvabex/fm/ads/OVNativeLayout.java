/*
 * Builds a native ad view in code. It picks a layout by ad position and, for interstitial and
 * splash, by screen orientation, then overlays a close label and an ad tag. Fluent setters go
 * through one AQuery instance to fill title, description, button text, icon or large image, and
 * the click handler. Visibility works on two levels: show and hide toggle the outer frame, while
 * adRequestSuccess and adRequestFailed toggle the inner container. An optional two-stage timer
 * waits a delay, then reveals the close label and counts down, reporting to an
 * AdCountDownListener. setCountDownTimes must come before startCountDown, and destroy cancels both
 * timers.
 */
package com.fenvabex.fm.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fenvabex.fm.R;
import com.fenvabex.fm.ads.enums.PositionEnum;
import com.fenvabex.fm.utils.AdUtils;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.ScreenUtils;

public class OVNativeLayout {

    /**
     * Milliseconds per counted unit, so all timer counts are in seconds.
     */
    private static final long BASIC_UNIT = 1000;
    private Activity mContext;
    private PositionEnum mAdPosition;
    private FrameLayout mFrameContainer;
    private LayoutInflater mInflater;

    private TextView mClose;
    private TextView mClick;

    private TextView mTitle;
    private TextView mDesc;
    private ImageView mIcon;
    private ImageView mImage;
    private TextView mTag;

    private ViewGroup mNativeFrame;
    private ViewGroup mNativeContentFrame;

    /**
     * Outer view that callers add to their hierarchy. It starts GONE until show() is called.
     */
    public FrameLayout self;
    public FrameLayout.LayoutParams closeParam;
    public FrameLayout.LayoutParams tagParam;

    /**
     * Main countdown, started when the delay timer finishes.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Delay timer that runs before the close label appears. Both timers stay null until
     * setCountDownTimes is called.
     */
    private CountDownTimer mShowCountDownTimer;
    private AQuery mQuery;

    public OVNativeLayout(Activity context, PositionEnum position) {
        mContext = context;
        mAdPosition = position;
        mInflater = mContext.getLayoutInflater();
        inflate();
        Log.d("OVNativeLayout", "cons----");
    }


    private void inflate() {

        self = new FrameLayout(mContext);
        self.setVisibility(View.GONE);
        self.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mFrameContainer = new FrameLayout(mContext);

        self.addView(mFrameContainer);


        // Only these three positions have layouts. Any other position makes the constructor throw
        // IllegalArgumentException.
        switch (mAdPosition) {
            case INTERSTITIAL:
                if (ScreenUtils.getActivityScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
                    mInflater.inflate(R.layout.layout_native_inter_port, mFrameContainer, true);
                } else {
                    mInflater.inflate(R.layout.layout_native_inter, mFrameContainer, true);
                }
                break;
            case SPLASH:
                if (ScreenUtils.getActivityScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
                    mInflater.inflate(R.layout.layout_native_splash_port, mFrameContainer, true);
                } else {
                    mInflater.inflate(R.layout.layout_native_splash, mFrameContainer, true);
                }
                break;
            case BANNER:
                mInflater.inflate(R.layout.layout_native_banner, mFrameContainer, true);
                break;
            default:
                throw new IllegalArgumentException("this position (" + mAdPosition + ") isn't support.");
        }


        mNativeFrame = (ViewGroup) mFrameContainer.findViewById(R.id.frame_native_root);

        // Banner layouts use a different id for the content container.
        if (mAdPosition != PositionEnum.BANNER) {
            mNativeContentFrame = (ViewGroup) mFrameContainer.findViewById(R.id.con_native_content_container);
        } else {
            mNativeContentFrame = (ViewGroup) mFrameContainer.findViewById(R.id.ret_native_content_container);
        }
        // Stays hidden until icon() switches to the icon-and-text mode.
        mNativeContentFrame.setVisibility(View.GONE);


        mImage = (ImageView) mFrameContainer.findViewById(R.id.im_ad_image);
        mIcon = (ImageView) mFrameContainer.findViewById(R.id.im_native_icon);
        mTitle = (TextView) mFrameContainer.findViewById(R.id.tv_native_title);
        mDesc = (TextView) mFrameContainer.findViewById(R.id.tv_native_desc);
        mClick = (TextView) mFrameContainer.findViewById(R.id.tv_native_click);

        //间接添加的view
        mTag = new TextView(mContext);
        mClose = new TextView(mContext);

        mClose.setTextSize(14);
        mClose.setTextColor(Color.WHITE);
        mClose.setGravity(Gravity.CENTER);
        mClose.setVisibility(View.GONE);
        mClose.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        mTag.setTextSize(10);
        mTag.setClickable(false);
        mTag.setGravity(Gravity.CENTER);
        mTag.setVisibility(View.GONE);
        mTag.setTextColor(Color.parseColor("#CCffffff"));
        mTag.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // These are added after the inflated layout, so FrameLayout draws the close and tag views
        // on top of the ad content.
        mFrameContainer.addView(mClose);
        mFrameContainer.addView(mTag);

        // Tag is 30x15 dp, anchored to the bottom end with a 6 dp end margin.
        tagParam = new FrameLayout.LayoutParams(
                ConvertUtils.dip2px(30),
                ConvertUtils.dip2px(15));

        tagParam.gravity = Gravity.END | Gravity.BOTTOM;
        tagParam.setMargins(0, 0, ConvertUtils.dip2px(6), 0);

        mTag.setLayoutParams(tagParam);

        // Close label is an 18 dp square in the top end corner, 3 dp from the top and 6 dp from
        // the end.
        closeParam = new FrameLayout.LayoutParams(
                ConvertUtils.dip2px(18),
                ConvertUtils.dip2px(18));
        closeParam.gravity = Gravity.END | Gravity.TOP;
        closeParam.setMargins(0, ConvertUtils.dip2px(3), ConvertUtils.dip2px(6), 0);
        mClose.setLayoutParams(closeParam);

        int w = FrameLayout.LayoutParams.WRAP_CONTENT;
        int h = FrameLayout.LayoutParams.WRAP_CONTENT;

        // Splash fills the outer frame. Other positions wrap their content and are centered by the
        // gravity below.
        if (mAdPosition == PositionEnum.SPLASH) {
            w = FrameLayout.LayoutParams.MATCH_PARENT;
            h = FrameLayout.LayoutParams.MATCH_PARENT;
        }

        FrameLayout.LayoutParams frameContainerParams = new FrameLayout.LayoutParams(w,
                h);

        frameContainerParams.gravity = Gravity.CENTER;

        mFrameContainer.setLayoutParams(frameContainerParams);


        // Backgrounds are looked up by resource name at runtime rather than by compiled id.
        int nativeFrameBGRes = AdUtils.findResIDByName(mContext, "bg_full_screen_background", "drawable");
        int nativeContentBGRes = AdUtils.findResIDByName(mContext, "bg_full_screen_frame", "drawable");
        Drawable nativeFrameBGDrawable = AdUtils.res2NinePatchDrawable(mContext, "bg_banner_background", "drawable");

        // Banner puts a nine-patch background on the content container only. Other positions set
        // backgrounds on both the root frame and the content frame.
        if (mAdPosition != PositionEnum.BANNER) {

            mNativeFrame.setBackgroundResource(nativeFrameBGRes);

            mNativeContentFrame.setBackgroundResource(nativeContentBGRes);
        } else {

            mNativeContentFrame.setBackground(nativeFrameBGDrawable);
        }

        // Rooted at the native frame, but later calls pass views straight to id(), including views
        // outside this frame such as self and the two overlays.
        mQuery = new AQuery(mNativeFrame);

    }


    public AQuery close() {

        return mQuery.id(mClose);
    }

    /**
     * Replaces the close label's layout params, then returns the same AQuery handle that close()
     * gives.
     */
    public AQuery close(FrameLayout.LayoutParams params) {
        mQuery.id(mClose).getView().setLayoutParams(params);
        return mQuery.id(mClose);
    }

    public AQuery tag() {
        return mQuery.id(mTag);
    }


    public AQuery tag(FrameLayout.LayoutParams params) {
        mQuery.id(mTag).getView().setLayoutParams(params);

        return mQuery.id(mTag);
    }

    /**
     * Icon mode hides the large image and shows the container holding icon and text. image() does
     * the reverse, so whichever is called last decides what shows.
     */
    public OVNativeLayout icon(String url) {
        mQuery.id(mImage).gone();
        mQuery.id(mNativeContentFrame).visible();
        mQuery.id(mIcon).image(url);
        return this;
    }

    public OVNativeLayout image(String url) {
        mQuery.id(mNativeContentFrame).gone();
        mQuery.id(mImage).image(url).visible();

        return this;
    }


    public OVNativeLayout title(String s) {
        mQuery.id(mTitle).text(s);
        return this;
    }

    public OVNativeLayout des(String s) {

        mQuery.id(mDesc).text(s);
        return this;
    }

    public OVNativeLayout clickButton(String s) {

        mQuery.id(mClick).text(s);
        return this;
    }

    public OVNativeLayout clickButton(int resID) {

        mQuery.id(mClick).text(resID);
        return this;
    }

    /**
     * The listener is attached to the whole native frame, so a tap anywhere on the ad content
     * triggers it.
     */
    public OVNativeLayout click(View.OnClickListener clickListener) {

        mQuery.id(mNativeFrame).clicked(clickListener);
        return this;
    }

    /**
     * Draws the bitmap as the tag's background. The tag itself stays GONE until made visible
     * through tag().
     */
    public OVNativeLayout logo(Bitmap bitmap) {

        tag().getView().setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
        return this;
    }

    public void show() {
        mQuery.id(self).visible();
    }

    public void hide() {
        mQuery.id(self).gone();
    }

    /**
     * Only the inner container is toggled, so self still has to be shown with show().
     */
    public void adRequestSuccess() {
        mQuery.id(mFrameContainer).visible();
    }

    public void adRequestFailed() {
        mQuery.id(mFrameContainer).gone();
    }


    /**
     * Cancels both timers so no further ticks or finishes reach the listener or the close label,
     * then detaches all children of the outer frame.
     */
    public void destroy() {

        if (mShowCountDownTimer != null) {
            mShowCountDownTimer.cancel();
        }

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        if (self != null) {
            self.removeAllViews();

        }
    }


    /**
     * A zero delay makes the close label appear as soon as the countdown starts.
     */
    @Deprecated
    public void setCountDownTimes(int countDownCount) {
        setCountDownTimes(0, countDownCount);
    }


    public void setCountDownTimes(int delayShowCount, int countDownCount) {
        initTimer(delayShowCount, countDownCount);
    }

    private AdCountDownListener mAdCountDownListener;

    /**
     * Hides the close label and starts the delay timer. setCountDownTimes must have been called
     * first, since the timers are only created there.
     */
    public void startCountDown(AdCountDownListener countDownListener) {
        mAdCountDownListener = countDownListener;
        mClose.setVisibility(View.GONE);
        mShowCountDownTimer.start();

    }


    private void initTimer(final int delayShowCount, final int countDownCount) {
        // Only onFinish matters for this timer: it notifies the listener, reveals the close label
        // and starts the main countdown.
        mShowCountDownTimer = new CountDownTimer(delayShowCount * BASIC_UNIT, BASIC_UNIT) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (mAdCountDownListener != null) {
                    mAdCountDownListener.onCountDownStart();
                }
                mClose.setVisibility(View.VISIBLE);

                mCountDownTimer.start();
            }
        };

        mCountDownTimer = new CountDownTimer(countDownCount * BASIC_UNIT, BASIC_UNIT) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Integer division truncates, so 2999 ms left reports 2.
                int tick = (int) (millisUntilFinished / BASIC_UNIT);

                if (mAdCountDownListener != null) {
                    mAdCountDownListener.onTick(tick);
                }
            }

            @Override
            public void onFinish() {
                if (mAdCountDownListener != null) {
                    mAdCountDownListener.onFinish();
                }
            }
        };
    }


    /**
     * Callbacks arrive in this order: onCountDownStart when the delay ends, onTick with whole
     * seconds left, then onFinish when the countdown ends.
     */
    public interface AdCountDownListener {

        void onTick(int tick);

        void onFinish();

        void onCountDownStart();
    }

}
