/*
 * Builds and controls a full-screen popup that lists promoted apps, with an auto-playing banner as
 * the list header and a grid adapter below it. update(DataBean) splits the data into banner items
 * and table items. Banner clicks are handled here, while grid clicks are opened by the adapter and
 * only recorded here. An app that is not installed has its click written to SPUtils, to the
 * EventPool and to the statistics service. Banner auto-play follows the list scroll state and the
 * popup lifecycle, and registered listeners hear about show and dismiss.
 */
package com.fenvabex.libmoregame.imp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenvabex.libmoregame.R;
import com.fenvabex.libmoregame.bean.AppInfoBean;
import com.fenvabex.libmoregame.bean.DataBean;
import com.fenvabex.libmoregame.stat.MoreGameEventStatisticsImp;
import com.fenvabex.libmoregame.utils.AndroidBarUtils;
import com.fenvabex.libmoregame.utils.MoreGameUtils;
import com.fenvabex.libmoregame.widget.XBanner;
import com.fenvabex.libmoregame.widget.XImageLoder;
import com.fenvabex.statistics.service.AdEventStatistics;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.SPUtils;
import com.fenvabex.utils.ScreenUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class MoreGamePop implements PopupWindow.OnDismissListener, MoreGameGridAdapter.OnItemClickListener, XBanner.OnBannerItemClickListener {

    private static final long DELAY_TIME = 5000L;
    private static final int RATIO = 3;
    private ListView moreGameListView;
    private LinearLayout headerContainer;
    private Activity mHostActivity;
    private PopupWindow popupWindow;
    private XBanner moregameBanner;
    private EventPool eventPool;
    /**
     * Set by onScroll and read when scrolling stops, to decide whether the banner header is still
     * on screen.
     */
    private int firstVisibleItem = 0;//0表示显示的是Banner，非零表示显示的是Grid;
    private int headerCount = 0;
    private MoreGameGridAdapter moreGameAdapter;
    private List<AppInfoBean> bannerList = new ArrayList<>();
    private List<AppInfoBean> tableList = new ArrayList<>();
    private List<IMoreGameListener> moreGameListeners = new ArrayList<>();

    /**
     * Chosen from the activity's requested orientation, so a sensor-driven or unspecified
     * orientation counts as portrait. It picks 2 grid columns or 1.
     */
    private boolean isLandscape;

    public MoreGamePop(Activity hostActivity) {
        mHostActivity = hostActivity;
        int ori = mHostActivity.getRequestedOrientation();
        isLandscape = ori == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || ori == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || ori == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || ori == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;

        LayoutInflater inflater = LayoutInflater.from(hostActivity);
        View contentView = inflater.inflate(R.layout.layout_moregame, null);
        contentView.findViewById(R.id.close_moregame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Package info is refreshed before any adapter or banner asks whether an app is installed.
        MoreGameUtils.refreshPackageInfo(hostActivity);

        // The banner and its container are built before configList, which adds the container as
        // the list header.
        moregameBanner = new XBanner(mHostActivity);
        configBanner();
        headerContainer = new LinearLayout(hostActivity);
        headerContainer.addView(moregameBanner);

        moreGameListView = contentView.findViewById(R.id.grid_moregame);
        configList();

        initPop(contentView);
    }

    private void initPop(View contentView) {
        popupWindow = new PopupWindow(mHostActivity);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(this); // 设置pop关闭监听
        popupWindow.setAnimationStyle(R.style.moregame_pop_anim_style);  // 设置动画
        // Clipping is turned off so the popup can draw under the system bars; the navigation bar
        // is hidden again in show().
        popupWindow.setClippingEnabled(false);
    }

    private void configList() {
        moreGameAdapter = new MoreGameGridAdapter(mHostActivity);
        // Gives the adapter the empty table list now, so getCount works before update(DataBean)
        // supplies real data.
        moreGameAdapter.update(tableList);
        moreGameAdapter.setNumColumns(isLandscape ? 2 : 1);
        moreGameAdapter.setOnItemClickListener(this);
        // The header is added before setAdapter, so list position 0 is the banner and grid rows
        // start at 1.
        moreGameListView.addHeaderView(headerContainer);
        moreGameListView.setAdapter(moreGameAdapter);
        moreGameListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Auto-play restarts only when scrolling stops with the banner at the top; any
                // touch scroll or fling stops it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 停止滚动时,判断滚动到哪个页面：
                    if (firstVisibleItem != 0) {
                        // 如果不是第一个页面（下表为0）；就停止滚动
                        moregameBanner.stopAutoPlay();
                    } else {
                        // 如果恢复了第一个页面，就开始滚动；
                        moregameBanner.startAutoPlay();
                    }
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    //开始滚动；
                    moregameBanner.stopAutoPlay();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                MoreGamePop.this.firstVisibleItem = firstVisibleItem;
            }
        });
    }

    private void configBanner() {
        moregameBanner.setAutoPlay(true);
        moregameBanner.setItemClickListener(this);
        moregameBanner.setImageLoder(new XImageLoder() {
            @Override
            public void displayImage(Context context, Object data, final ImageView view) {
                AppInfoBean infoBean = (AppInfoBean) data;
                String bannerImage;
                if (MoreGameUtils.isChinese()) {
                    bannerImage = infoBean.getCnBanPic();
                } else {
                    bannerImage = infoBean.getEnBanPic();
                }
                Picasso.get().cancelRequest(view);
                // The load is tagged with this loader, so cancel() can stop every banner load it
                // started.
                Picasso.get().load(bannerImage).tag(this).fit().transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        paint.setShader(shader);
                        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(output);
                        RectF rectF = new RectF(0, 0, source.getWidth(), source.getHeight());
                        //通过圆角的方法获取
                        canvas.drawRoundRect(rectF, 10, 10, paint);

                        // Picasso needs the source recycled when a transform returns a new bitmap.
                        if (source != output) {
                            source.recycle();
                        }
                        return output;
                    }

                    @Override
                    public String key() {
                        // Picasso uses this key to cache the transformed image apart from the
                        // plain one.
                        return "circle";
                    }
                }).into(view, new Callback.EmptyCallback() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        // The tag shows whether the image loaded: 1 on success, -1 on error.
                        view.setTag(1);
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        view.setTag(-1);
                    }
                });
            }

            @Override
            public void cancel() {
                Picasso.get().cancelTag(this);
            }
        });
        Point point = ScreenUtils.getScreenMetrics(mHostActivity);
        FrameLayout.LayoutParams layoutParams = moregameBanner.getPageParam();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // This check uses the screen orientation reported by ScreenUtils, which may differ from
        // isLandscape above.
        if (ScreenUtils.getActivityScreenOrientation(mHostActivity) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            layoutParams.height = ConvertUtils.dip2px(130);
            moregameBanner.setMultiPageModel(true);
            // Centres three banner-height widths, then widens each page by 20dp. With a 1920px
            // screen and 130dp = 390px, (1920 - 1170) / 2 = 375, and subtracting 60px (20dp at
            // density 3) gives a 315px margin on each side.
            int margin = (point.x - RATIO * layoutParams.height) / 2;
            margin -= ConvertUtils.dip2px(20);
            layoutParams.setMargins(margin, 0, margin, 0);
        } else {
            // In portrait each page is one third as tall as the screen is wide; a 1080px-wide
            // screen gives a 360px-tall page.
            layoutParams.height = point.x / RATIO;
            moregameBanner.setMultiPageModel(false);
            layoutParams.setMargins(0, 0, 0, 0);
        }
        moregameBanner.setPageParam(layoutParams);
    }

    /**
     * Must be set before a banner or grid item for an app that is not installed is clicked, since
     * those paths call eventPool.put directly.
     */
    public void setEventPool(EventPool eventPool) {
        this.eventPool = eventPool;
    }

    public void addMoreGameListener(IMoreGameListener moreGameListener) {
        moreGameListeners.add(moreGameListener);
    }

    /**
     * 设置BannerView轮播间隔时间；
     */
    public void setBannerLoopInterval(long intervalTime) {
        //添加判断；
        if (intervalTime > 1000) {
            // Intervals of 1000 ms or less are ignored, and the banner keeps its current delay.
            moregameBanner.setDelayTime(intervalTime);
        }
    }

    public void update(DataBean dataBean) {
        // The old lists are cleared before being replaced. The adapter still holds the old table
        // list until the update below hands it the new one.
        bannerList.clear();
        tableList.clear();
        bannerList = dataBean.getAppBannerData();
        tableList = dataBean.getAppTableData();
        moregameBanner.update(bannerList);
        moreGameAdapter.update(tableList);
    }

    /**
     * Refreshes the banner and re-runs the adapter update, which redraws visible rows and so
     * checks the install state of each shown app again.
     */
    public void updateAppStatus(String appId) {
        if (moregameBanner != null) {
            moregameBanner.update();
        }

        if (moreGameListView != null) {
            moreGameAdapter.update();
        }
    }

    public void onPause() {
        moregameBanner.stopAutoPlay();
    }

    public void onResume() {
        moregameBanner.startAutoPlay();
    }

    public void show() {
        // Anchored to the host's decor view, so the activity's window must already exist when this
        // is called.
        popupWindow.showAtLocation(mHostActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        AndroidBarUtils.hideNavigationBar(popupWindow.getContentView());
        //这里要开始启动轮播滚动；
        if (moreGameListView.getHeaderViewsCount() != 0) {
            moregameBanner.startAutoPlay();
        }
        for (IMoreGameListener l : moreGameListeners) {
            l.onShow();
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Dismissing fires onDismiss, which stops auto-play before the banner is released.
     */
    public void destroy() {
        popupWindow.dismiss();
        moregameBanner.releaseBanner();
    }

    @Override
    public void onItemClick(Object data, int position) {
        AppInfoBean infoBean = (AppInfoBean) data;
        //banner 点击事件；
        String appId = infoBean.getAppId();
        String linkType = infoBean.getLinkType();
        String launcher = infoBean.getAndroidLaunchUrl();
        String link = infoBean.getAndroidLink();
        // An installed app is only launched; the promo record, event pool entry and statistics
        // event are written only for apps that are not installed.
        if (MoreGameUtils.isAppInstalled(appId)) {
            MoreGameUtils.openAppLuncher(mHostActivity, launcher);
        } else {
            SPUtils.getInstance(MoreGame.PROMO_TAG).put(appId, MoreGame.PROMO_EVENT_VALUE);
            eventPool.put(appId, position, AdEventStatistics.PromoForm.BANNER);
            MoreGameUtils.openLink(mHostActivity, appId, linkType, link);
            MoreGameEventStatisticsImp.promoEventStatistics(MoreGameEventStatisticsImp.EVENT_CLICK, position, appId, AdEventStatistics.PromoForm.BANNER);
        }
    }

    @Override
    public void onItemClicked(int position, MoreGameGridAdapter.ViewHolder viewHolder, View view) {
        // The adapter has already opened the app or its link; this only records clicks for apps
        // that are not installed, and tags them as table clicks.
        if (!MoreGameUtils.isAppInstalled(viewHolder.appid)) {
            SPUtils.getInstance(MoreGame.PROMO_TAG).put(viewHolder.appid, MoreGame.PROMO_EVENT_VALUE);
            eventPool.put(viewHolder.appid, position, AdEventStatistics.PromoForm.TABLE);
            MoreGameEventStatisticsImp.promoEventStatistics(MoreGameEventStatisticsImp.EVENT_CLICK, position, viewHolder.appid, AdEventStatistics.PromoForm.TABLE);
        }

    }

    @Override
    public void onButtonClicked(int position, MoreGameGridAdapter.ViewHolder viewHolder, View view) {
        if (!MoreGameUtils.isAppInstalled(viewHolder.appid)) {
            SPUtils.getInstance(MoreGame.PROMO_TAG).put(viewHolder.appid, MoreGame.PROMO_EVENT_VALUE);
            eventPool.put(viewHolder.appid, position, AdEventStatistics.PromoForm.TABLE);
            MoreGameEventStatisticsImp.promoEventStatistics(MoreGameEventStatisticsImp.EVENT_CLICK, position, viewHolder.appid, AdEventStatistics.PromoForm.TABLE);
        }
    }

    @Override
    public void onDismiss() {
        //popwindow消失；
        Log.d("moregame pop", "onDismiss.");
        moregameBanner.stopAutoPlay();
        for (IMoreGameListener l : moreGameListeners) {
            l.onDismiss();
        }
    }


    public interface IMoreGameListener {
        void onDismiss();

        void onShow();
    }
}
