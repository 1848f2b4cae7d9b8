package com.fenvabex.jni;

/**
 * Receives the ad chances the engine reports through {@link AdUtils}.
 */
public interface JNIAdHandler {
    void showChartboost(ChartboostLevel level);
}
