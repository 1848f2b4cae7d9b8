// Stand-in for Google AdMob (com.google.android.gms.ads.AdRequest), which is not served here.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Bundle networkExtras;
    private final boolean childDirected;

    private AdRequest(Builder builder) {
        networkExtras = builder.networkExtras;
        childDirected = builder.childDirected;
    }

    @Override
    public String toString() {
        return "AdRequest{childDirected=" + childDirected + ", extras=" + networkExtras + "}";
    }

    /**
     * Only extras and the child-directed tag exist here; AdMob's builder also offers test devices,
     * keywords and more.
     */
    public static final class Builder {
        private final Bundle networkExtras = new Bundle();
        private boolean childDirected;

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.putBundle(adapterClass.getName(), extras);
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean tag) {
            childDirected = tag;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
