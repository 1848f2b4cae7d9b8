/*
 * TextureView that measures itself to the largest size of the set aspect ratio fitting the offered
 * space, using AutoFitSurfaceView.fitRatio, where a 0 part keeps the offered size.
 */
package com.fenvabex.libcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 按照相机预览宽高比测量自身的TextureView.
 */
public class AutoFitTextureView extends TextureView {

    private int mRatioWidth = 0;

    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context, AttributeSet attrs) {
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
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super has already measured; this replaces its result with the fitted size.
        final int[] size = AutoFitSurfaceView.fitRatio(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec), mRatioWidth, mRatioHeight);
        setMeasuredDimension(size[0], size[1]);
    }
}
