/*
 * Setters for banner settings: button visibility, whether refresh is allowed, refresh interval.
 */
package com.fenvabex.fm.ads.common;

public interface IBanner {

    void btVisible(boolean btVisible);

    void funRefreshAvailable(boolean refreshAvailable);

    void dataRefreshInterval(int interval);
}
