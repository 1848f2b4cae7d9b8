// Stand-in for Chartboost (com.chartboost.sdk.Libraries.CBLogging), which is not served here.
package com.chartboost.sdk.Libraries;

public final class CBLogging {
    private CBLogging() {
    }

    public enum Level {
        ALL
    }
}
