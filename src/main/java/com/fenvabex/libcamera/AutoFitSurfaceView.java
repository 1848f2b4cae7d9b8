/*
 * SurfaceView that measures itself to the largest size of a given aspect ratio that fits the space
 * its parent offers. The static fitRatio does the arithmetic and is shared with
 * AutoFitTextureView.
 */
package com.fenvabex.libcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 按照相机预览宽高比测量自身的SurfaceView (5.0以下).
 */
public class AutoFitSurfaceView extends SurfaceView {

    /**
     * Ratio parts; 0 in either one means no ratio, so the view keeps the offered size.
     */
    private int mRatioWidth = 0;

    private int mRatioHeight = 0;

    public AutoFitSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int width, int height) {
        mRatioWidth = width;
        mRatioHeight = height;
        // Triggers a new measure pass so onMeasure applies the new ratio.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets a measured size first; it is then replaced by the fitted one.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int[] size = fitRatio(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec), mRatioWidth, mRatioHeight);
        setMeasuredDimension(size[0], size[1]);
    }

    /**
     * 在width*height之内放下ratioWidth:ratioHeight的最大尺寸, 比例为0时不变.
     */
    static int[] fitRatio(int width, int height, int ratioWidth, int ratioHeight) {
        // Either part 0 would divide by zero below, so the offered size is returned as is.
        if (ratioWidth == 0 || ratioHeight == 0) {
            return new int[]{width, height};
        }
        // Width is the limit when it is smaller than the width the full height would need.
        // Example: 1080x1920 with ratio 3:4 needs 1920*3/4 = 1440 > 1080, so the result is {1080,
        // 1080*4/3 = 1440}. Integer division truncates.
        if (width < height * ratioWidth / ratioHeight) {
            return new int[]{width, width * ratioHeight / ratioWidth};
        }
        // Otherwise height is the limit: 1920x1080 with ratio 4:3 gives {1080*4/3 = 1440, 1080}.
        return new int[]{height * ratioWidth / ratioHeight, height};
    }
}
