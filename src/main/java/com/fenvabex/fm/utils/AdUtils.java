/*
 * Static helpers for ad display: resource lookup by name, building a NinePatchDrawable from a
 * nine-patch bitmap resource, picking the view group of an activity to place content in, and
 * checking whether the current time or date falls within ranges given as text.
 */
package com.fenvabex.fm.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvabex.utils.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AdUtils {
	private final static String TAG_NORMAL_MAIN_VIEW = "view_frame";
	private final static String TAG_SPLASH_MAIN_VIEW = "splash_frame";
	private static final DateFormat PERIOD_FORMAT = new SimpleDateFormat("HH:mm", Locale.ROOT);
	private static final DateFormat DAY_FORMAT = new SimpleDateFormat("yyyy/MM/dd", Locale.ROOT);
	
	private AdUtils() {
		// not use, do nothing
	}
	
	public static int findResIDByName(Context context,String name,String type){
		// getIdentifier returns 0 when no resource matches the name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static NinePatchDrawable res2NinePatchDrawable(Context context, String resName, String resType) {
		int imgResId = context.getResources().getIdentifier(resName, resType, context.getPackageName());
		return res2NinePatchDrawable(context, imgResId);
	}
	
    /**
     * Returns null, after a warning, when the decoded bitmap carries no valid nine-patch chunk.
     */
    public static NinePatchDrawable res2NinePatchDrawable(Context context, int imgID) {
		NinePatchDrawable npd = null;
		
    	Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), imgID);
		byte[] chunk = bmp == null ? null : bmp.getNinePatchChunk();
		if(NinePatch.isNinePatchChunk(chunk)) {
			Rect outPadding = new Rect(); 
			readPaddingFromChunk(chunk, outPadding);
			npd = new NinePatchDrawable(context.getResources(), bmp, chunk, outPadding, null);
		} else {
			LogUtils.W("is not 9.png");
		}
		
		return npd;
	}
    
	private static void readPaddingFromChunk(byte[] chunk, Rect outRect){
		// The chunk is read in native byte order, and the four ints at byte offsets 12 to 24
		// become the padding handed to NinePatchDrawable.
		ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
		outRect.left   = buffer.getInt(12);
		outRect.right  = buffer.getInt(16);
		outRect.top    = buffer.getInt(20);
		outRect.bottom = buffer.getInt(24);
	}
	
	public static FrameLayout getActivityRootViewGroup(Activity activity) {
		ViewGroup root = (ViewGroup)activity.findViewById(android.R.id.content);
		// Expects the first child of the content view to be a FrameLayout; any other view type
		// fails this cast.
		return (FrameLayout) root.getChildAt(0);
	}
	
	public static ViewGroup getActivityViewFrame(Activity activity) {
		ViewGroup frameLayout = null;
		
		FrameLayout fragmentRoot = getActivityRootViewGroup(activity);
		if(fragmentRoot != null) {	
			// The frame tagged "view_frame" is preferred over "splash_frame", and the root itself
			// is the fallback, so the result is null only when the content view has no first
			// child.
			frameLayout = (ViewGroup) fragmentRoot.findViewWithTag(TAG_NORMAL_MAIN_VIEW);
			if (frameLayout == null) {
				frameLayout = (ViewGroup) fragmentRoot.findViewWithTag(TAG_SPLASH_MAIN_VIEW);
			}
			if (frameLayout == null) {
				frameLayout = fragmentRoot;
			}
		}

		return frameLayout;
	}

	/**
	 * 过滤时段
	 * @param period 格式：HH:mm-HH:mm，多个时段以 | 分隔
	 * @return 在时段内则显示广告，否则不显示
	 */
	public static boolean matchPeriod(String period) {
        if (period == null)return false;
		String[] allPeriods = period.split("\\|");
		for (String p : allPeriods) {
            try {
                String[] splits = p.split("\\-");
                // A segment without exactly one dash is skipped; one that fails to parse is logged
                // and the next segment is tried.
                if (splits.length != 2) continue;
                // Formatting and reparsing the current time drops the date, so now and both bounds
                // fall on the same day and compare by time of day alone.
                Date now = PERIOD_FORMAT.parse(PERIOD_FORMAT.format(new Date()));
                Date beginDate = PERIOD_FORMAT.parse(splits[0]);
                Date endDate = PERIOD_FORMAT.parse(splits[1]);
                boolean afterBegin = !now.before(beginDate);
                boolean beforeEnd = now.before(endDate);
                // When end precedes begin the range wraps past midnight: for "22:00-02:00", 23:30
                // matches through afterBegin and 01:00 through beforeEnd. Otherwise begin is
                // inclusive and end exclusive, so "09:00-12:00" rejects 12:00, and equal bounds
                // never match.
                if (endDate.before(beginDate) ? afterBegin || beforeEnd : afterBegin && beforeEnd) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
	}

	/**
	 * 过滤日期
	 * @param dayTime 格式：yyyy/MM/dd-yyyy/MM/dd
	 * @return 广告在dayTime范围内则显示广告，否则不显示
	 */
    public static boolean matchDay(String dayTime) {
        if (dayTime == null) return false;
        String[] dayScope = dayTime.split("\\-");
        // Text that the dash does not split into exactly two parts returns false, as does a day
        // that fails to parse.
        if (dayScope.length != 2) return false;
        try {
            // As in matchPeriod, reformatting today's date drops the time of day so it can equal a
            // bound exactly.
            Date date = DAY_FORMAT.parse(DAY_FORMAT.format(new Date()));
            Date beginDate = DAY_FORMAT.parse(dayScope[0]);
            Date endDate = DAY_FORMAT.parse(dayScope[1]);

            // Both ends are inclusive, so a range whose two days are the same matches on that day
            // only.
            boolean afterBegin = date.equals(beginDate) || date.after(beginDate);
            boolean beforeEnd = date.equals(endDate) || date.before(endDate);
            return afterBegin && beforeEnd;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
}
