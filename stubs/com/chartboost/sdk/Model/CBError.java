// Stand-in for Chartboost (com.chartboost.sdk.Model.CBError), which is not served here.
package com.chartboost.sdk.Model;

public final class CBError {
    private CBError() {
    }

    public enum CBImpressionError {
        NO_HOST_ACTIVITY
    }

    public enum CBClickError {
        URI_INVALID
    }
}
