/*
 * Picasso transformation that redraws a loaded bitmap with rounded corners, sized from the
 * bitmap's shorter side.
 */
package com.fenvabex.componentpromointer.imp;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * 圆角图片
 */
public class RoundBitmapTransform implements Transformation {

    /**
     * Corner radius as a fraction of the shorter side.
     */
    private static final float RADIUS_RATIO = 0.05f;

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Example: a 400x300 bitmap gives a radius of 300 * 0.05 = 15 px.
        float radius = Math.min(width, height) * RADIUS_RATIO;
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // Picasso expects a transformation that returns a new bitmap to recycle the source; the
        // shader has already drawn it into output.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // Picasso uses this key to cache transformed results, so it includes the ratio.
        return "round(" + RADIUS_RATIO + ")";
    }
}
