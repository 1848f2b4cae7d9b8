package com.fenvabex.libmoregame.widget;

import android.support.v4.view.PagerAdapter;

/**
 * Parent of XBanner's page adapter.
 */
public abstract class XPagerAdapter extends PagerAdapter {
}
