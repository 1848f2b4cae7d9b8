/*
 * Setters for interstitial timing: button countdown, button delay, promo exposure time, cooldown.
 */
package com.fenvabex.fm.ads.common;

public interface IInterstitial {

    void btCountdown(int period);

    void btExposureDelay(int delayed);

    void promoExposureTime(int delayed);

    void exposureCD(int cd);
}
