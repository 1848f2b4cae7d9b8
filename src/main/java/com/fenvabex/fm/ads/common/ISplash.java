/*
 * Its only operation sets the splash countdown period.
 */
package com.fenvabex.fm.ads.common;

public interface ISplash {

    void countdown(int period);
}
