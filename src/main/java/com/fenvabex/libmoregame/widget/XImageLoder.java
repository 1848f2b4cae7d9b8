package com.fenvabex.libmoregame.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads a banner item's image into its ImageView for XBanner.
 */
public interface XImageLoder {

    void displayImage(Context context, Object data, ImageView view);

    void cancel();
}
