/*
 * Shows a looping banner of app images with a dot indicator and optional timed auto-play. update
 * copies and filters the data, builds one page view per pager position plus the dots, then rebinds
 * the pager. n items give n+4 pages: real items sit at positions 2 to n+1, with copies of the last
 * two and first two items at either end. When the pager rests on a copy, the auto-play task or the
 * scroll-state callback jumps without animation to the matching real page, so scrolling seems
 * endless. Pager positions are mapped back to item indexes for the dots and click callbacks.
 */
package com.fenvabex.libmoregame.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.fenvabex.libmoregame.R;
import com.fenvabex.libmoregame.bean.AppInfoBean;
import com.fenvabex.libmoregame.filter.BannerDataFilter;
import com.fenvabex.libmoregame.filter.IDataFilter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class XBanner extends FrameLayout implements ViewPager.OnPageChangeListener {
    private static final String TAG = "XBanner";

    private XViewPager bannerPager;
    private LinearLayout indicator;
    private PagerAdapter bannerAdapter;
    private List<View> itemViews;
    private List<ImageView> indicatorImages;
    private int indicatorWidth = 20;
    private int indicatorHeight = 20;
    private int indicatorMargin = 8;
    private int indicatorBottomMargin = 5;
    private int showPageCount; //实际显示为n的页面
    private int realPageCount; //数据源n个，为了两头无限滑动需要n＋4个
    private int indicatorSelected = R.drawable.white_radius;
    private int indicatorUnselected = R.drawable.gray_radius;
    /**
     * Index of the dot last marked selected, so the next selection can clear it.
     */
    private int lastPosition;
    /**
     * Pager position last reported by onPageSelected; it stays -1 until a page is selected.
     */
    private int currentItemPosition = -1;
    private long delayTime = 5000;
    private boolean isAutoPlay = true;
    private boolean multiChildModel = false;
    private int mPageWidth;
    private int mPageHeight;
    private List<AppInfoBean> dataList;
    private WeakHandler handler = new WeakHandler();
    /**
     * True while no auto-play task is scheduled; it keeps start and stop from posting twice or
     * removing twice.
     */
    private boolean isStop = true;
    private ViewPagerScroller mViewPagerScroller;
    private OnBannerItemClickListener itemClickListener;
    private XImageLoder imageLoder;
    private IDataFilter<AppInfoBean> dataFilter;
    private Context mContext;

    public XBanner(@NonNull Context context) {
        this(context, null);
    }

    public XBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the pager and the indicator row in code and adds them in that order, so the indicator
     * draws over the bottom of the pager. The pager's height starts at 0, so callers size it
     * through setPageParam.
     */
    public XBanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        dataFilter = new BannerDataFilter();
        dataList = new ArrayList<>();
        itemViews = new ArrayList<>();
        indicatorImages = new ArrayList<>();

        FrameLayout.LayoutParams paramPager = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0);
        paramPager.gravity = Gravity.CENTER;

        bannerAdapter = new BannerPageAdapter();
        bannerPager = new XViewPager(mContext);
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setFocusable(true);
        bannerPager.setLayoutParams(paramPager);
        bannerPager.addOnPageChangeListener(this);

        FrameLayout.LayoutParams paramsIndic = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsIndic.setMargins(0, 0, 0, indicatorBottomMargin);
        paramsIndic.gravity = Gravity.BOTTOM | Gravity.CENTER;
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        indicator.setGravity(Gravity.CENTER);
        indicator.setLayoutParams(paramsIndic);

        addView(bannerPager);
        addView(indicator);

        initViewPagerScroll();
    }

    /**
     * 初始化ViewPager的切换动画
     */
    private void initViewPagerScroll() {
        try {
            // Replaces ViewPager's private mScroller field by reflection so page changes use
            // ViewPagerScroller's fixed duration. If the field cannot be found or set, the error
            // is printed and the pager keeps its own scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mViewPagerScroller = new ViewPagerScroller(bannerPager.getContext());
            mScroller.set(bannerPager, mViewPagerScroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void setItemClickListener(OnBannerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public FrameLayout.LayoutParams getPageParam() {
        return (FrameLayout.LayoutParams) bannerPager.getLayoutParams();
    }

    public void setPageParam(FrameLayout.LayoutParams pageParam) {
        bannerPager.setLayoutParams(pageParam);
    }

    public void setMultiPageModel(boolean isMultiChild) {
        this.multiChildModel = isMultiChild;
        // Multi-page mode turns clipping off on this view and on the pager, so neighbouring pages
        // can draw outside the pager's bounds.
        if (multiChildModel) {
            changeModel();
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        isAutoPlay = autoPlay;
    }

    public void setImageLoder(XImageLoder loder) {
        imageLoder = loder;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    private void changeModel() {
        setClipChildren(false);
        bannerPager.setClipChildren(false);
    }

    public void update() {
        update(dataList);
    }

    public void update(List<AppInfoBean> dataList) {
        // The list is copied only when a different list is passed, so update() with no argument
        // reuses the current data without clearing it first.
        if (this.dataList != dataList) {
            this.dataList.clear();
            this.dataList.addAll(dataList);
        }

        itemViews.clear();
        indicatorImages.clear();
        // The filter runs on the internal copy before its size is read, so the page and dot counts
        // follow the filtered list.
        dataFilter.filter(this.dataList);
        //实际显示的页面数量
        showPageCount = this.dataList.size();
        //实际创建的页面数量，是showPageCount加上头尾各两个
        realPageCount = showPageCount + 2 + 2;
        start();
    }

    private void start() {
        //模拟无线循环
        setImageList();
        createIndicator();
        setData();
    }

    private void setImageList() {
        //当为0时直接设置自身不可见
        if (showPageCount <= 0) {
            setVisibility(GONE);
            Log.e(TAG, "The image data set is empty.");
            return;
        }

        setVisibility(VISIBLE);
        // A single item gets exactly one page and no copies, because getItemData reads the last
        // two items and so needs at least two.
        if (dataList.size() == 1) {
            //只有一张图，只创建一个页面
            AppInfoBean data = dataList.get(0);
            View view = createItemView(data);
            itemViews.add(view);
        } else {
            for (int i = 0; i < realPageCount; i++) {
                Object data = getItemData(i);
                View view = createItemView(data);
                itemViews.add(view);
            }
        }
    }

    /**
     * Maps a pager position to its item. With 3 items, positions 0 to 6 show items 1, 2, 0, 1, 2,
     * 0, 1, so positions 0 and 1 mirror the last two items and positions 5 and 6 mirror the first
     * two.
     */
    private Object getItemData(int i) {
        Object data;
        //无线循环的情况下，低位数据展示高位数据，高位数据展示低位数据，达到无线循环的效果。
        if (i == 0) {
            data = dataList.get(showPageCount - 2);
        } else if (i == 1) {
            data = dataList.get(showPageCount - 1);
        } else if (i == showPageCount + 2) {
            data = dataList.get(0);
        } else if (i == showPageCount + 3) {
            data = dataList.get(1);
        } else {
            data = dataList.get(i - 2);
        }
        return data;
    }

    private View createItemView(Object data) {
        // Each page is a padded LinearLayout whose only child is a full-size ImageView; the
        // adapter later reads that child at index 0.
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setPadding(5, 0, 5, 0);
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        linearLayout.addView(imageView);
        //加载图片
        if (imageLoder != null) {
            imageLoder.displayImage(mContext, data, imageView);
        } else {
            Log.e(TAG, "Please set images loader.");
        }
        return linearLayout;
    }

    /**
     * 创建指示器
     */
    private void createIndicator() {
        // Old dots are removed first so repeated updates do not stack rows; one dot is made per
        // shown item, with the first one selected.
        indicator.removeAllViews();
        for (int i = 0; i < showPageCount; i++) {
            ImageView imageView = new ImageView(mContext);
            //设置imageView的缩放类型，或者使用textView
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
            params.leftMargin = indicatorMargin;
            params.rightMargin = indicatorMargin;
            if (i == 0) {
                imageView.setImageResource(indicatorSelected);
            } else {
                imageView.setImageResource(indicatorUnselected);
            }
            indicatorImages.add(imageView);
            indicator.addView(imageView, params);
        }
    }

    private void setData() {
        bannerPager.setOffscreenPageLimit(2);
        // Setting the adapter again makes the pager rebuild its pages from the newly filled
        // itemViews. Position 2 is the first real item, so the banner opens on item 0 with no
        // animation.
        bannerPager.setAdapter(bannerAdapter);
        // Swiping is allowed only when there is more than one item.
        if (showPageCount > 1) {
            bannerPager.setScrollable(true);
        } else {
            bannerPager.setScrollable(false);
        }
        bannerPager.setCurrentItem(2, false);
    }

    public void startAutoPlay() {
        if (isStop) {
            isStop = false;
            // Removing any pending task before posting keeps a single task queued, and the first
            // step comes only after delayTime.
            handler.removeCallbacks(task);
            handler.postDelayed(task, delayTime);
        }
    }

    public void stopAutoPlay() {
        if (!isStop) {
            isStop = true;
            handler.removeCallbacks(task);
        }
    }

    private final Runnable task = new Runnable() {
        @Override
        public void run() {

            if (showPageCount > 1 && isAutoPlay) {
                int page = bannerPager.getCurrentItem();
                // With 3 items the real pages are 2 to 4. From page 4, nextPage is 4 % 6 + 1 = 5,
                // the copy of item 0. On the next run, page 5 equals showPageCount + 2, so the
                // pager snaps to page 2 and the task runs again at once, animating on to page 3.
                int nextPage = page % (showPageCount + 3) + 1;
                if (page == showPageCount + 2) {
                    //位于尾部的副本页面，无动画跳回对应的真实页面
                    bannerPager.setCurrentItem(2, false);
                    handler.post(task);
                } else if (page == 1) {
                    //位于头部的副本页面，无动画跳到对应的真实页面
                    bannerPager.setCurrentItem(showPageCount + 1, false);
                    handler.post(task);
                } else if (page == 0) {
                    // Page 0 copies item n-2, whose real page is n, so the jump keeps the same
                    // image on screen.
                    bannerPager.setCurrentItem(showPageCount, false);
                    handler.post(task);
                } else if (page == showPageCount + 3) {
                    // Page n+3 copies item 1, whose real page is 3.
                    bannerPager.setCurrentItem(3, false);
                    handler.post(task);
                } else {
                    // Only an ordinary animated step waits delayTime; the snaps above re-post at
                    // once so they add no extra pause.
                    bannerPager.setCurrentItem(nextPage, true);
                    handler.postDelayed(task, delayTime);
                }
            }
        }
    };


    //修改指示器状态
    private void changeIndicatorStatus(int position) {
        //realPosition是指示器的方位，以0开始到n-1结束
        int realPosition = toRealPosition(position);

        // After an update with fewer items, lastPosition may point past the dots, so it is cleared
        // only while still in range.
        if (indicatorImages.size() > lastPosition) {
            indicatorImages.get(lastPosition).setImageResource(indicatorUnselected);
        }

        indicatorImages.get(realPosition).setImageResource(indicatorSelected);
        lastPosition = realPosition;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.i(TAG, ev.getAction() + "--" + isAutoPlay);
        // While auto-play is on, a touch down pauses the timer, and lifting or cancelling the
        // touch restarts it with a full delay. The event is passed on to normal dispatch in every
        // case.
        if (isAutoPlay) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
                startAutoPlay();
            } else if (action == MotionEvent.ACTION_DOWN) {
                stopAutoPlay();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stored for onPageScrollStateChanged, which checks it to detect the copy of item 0.
        currentItemPosition = position;
        changeIndicatorStatus(position);
    }


    /**
     * 我们在拖动到第一项或者最后一项之后再去拖动或者是由非最后一项拖动到最后一项，只要满足条件就修改setCurrentItem。
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        int currentItem = bannerPager.getCurrentItem();
        switch (state) {
            case ViewPager.SCROLL_STATE_SETTLING:
                break;
            case ViewPager.SCROLL_STATE_IDLE:
            case ViewPager.SCROLL_STATE_DRAGGING:
                // Page 1 copies the last item, so it is swapped for real page n+1; page n+2 copies
                // item 0 and is swapped for page 2. The swap is skipped while the pager is
                // settling, so a running animation is not cut short.
                if (currentItem == 1) {
                    bannerPager.setCurrentItem(showPageCount + 1, false);
                } else if (currentItemPosition == showPageCount + 2) {
                    bannerPager.setCurrentItem(2, false);
                }
                break;
        }

    }

    public void releaseBanner() {
        // A null token removes every pending callback and message on this handler, including the
        // auto-play task.
        handler.removeCallbacksAndMessages(null);
        if (imageLoder != null) {
            imageLoder.cancel();
        }
    }

    /**
     * 真实位置
     *
     * @param position view position
     * @return int
     */
    public int toRealPosition(int position) {
        // With 3 items, position 2 gives 0, and position 1 gives -1 % 3 = -1, which wraps to 2.
        // Position 5 gives 3 % 3 = 0. showPageCount must be non-zero, or the remainder throws
        // ArithmeticException.
        int realPosition = (position - 2) % showPageCount;
        if (realPosition < 0)
            realPosition += showPageCount;
        else if (realPosition >= showPageCount) {
            realPosition = 0;
        }
        return realPosition;

    }

    /**
     * ViewPager的Scroller，延长动画时间，且可控滑动翻页
     * Scroller extension
     */
    private static class ViewPagerScroller extends Scroller {
        private boolean mIsUseDefaultDuration = false;
        private int mDuration = 1000;

        public ViewPagerScroller(Context context) {
            super(context);
        }

        public ViewPagerScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public ViewPagerScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // This overload also goes through mDuration, so scrolls started without a duration use
            // the fixed length too.
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // mDuration, 1000 ms unless changed, replaces the duration ViewPager computes, unless
            // setUseDefaultDuration(true) has been called.
            super.startScroll(startX, startY, dx, dy, mIsUseDefaultDuration ? duration : mDuration);
        }

        public void setUseDefaultDuration(boolean useDefaultDuration) {
            mIsUseDefaultDuration = useDefaultDuration;
        }

        public boolean isUseDefaultDuration() {
            return mIsUseDefaultDuration;
        }

        public void setDuration(int duration) {
            mDuration = duration;
        }

        public int getScrollDuration() {
            return mDuration;
        }
    }

    private class BannerPageAdapter extends XPagerAdapter {
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Pages are the views prebuilt by the last update, so the count is either 1 or n+4.
            return itemViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the page view itself, so the key object and the view are the
            // same instance.
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ViewGroup view = (ViewGroup) itemViews.get(position);
            ImageView imageView = (ImageView) view.getChildAt(0);
            Object tag = imageView.getTag();
            //tag为-1时重新加载图片
            if (tag instanceof Integer) {
                if ((Integer) tag == -1) {
                    Object data = getItemData(position);
                    if (imageLoder != null) {
                        imageLoder.displayImage(mContext, data, imageView);

                    }
                }
            }
            // The same prebuilt view is attached again each time its position is instantiated;
            // destroyItem detaches it so the next add does not find it still attached.
            container.addView(view);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Clicks report the real item index, so a tap on a copy page reports the
                        // item it mirrors; for example, page 1 with 3 items reports item 2.
                        int realPosition = toRealPosition(position);
                        itemClickListener.onItemClick(dataList.get(realPosition), realPosition);
                    }
                }
            });

            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    public interface OnBannerItemClickListener {
        /**
         * Receives the clicked item and its index in the filtered list.
         */
        void onItemClick(Object data, int position);
    }
}
