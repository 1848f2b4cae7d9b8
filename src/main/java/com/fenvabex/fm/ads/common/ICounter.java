/*
 * Counting hooks: one adds a showing, one records its time.
 */
package com.fenvabex.fm.ads.common;

/**
 * 展示计数
 */
public interface ICounter {

    void plus();

    void updateLastShowTime();
}
