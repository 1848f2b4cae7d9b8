// Stand-in for Google AdMob's mediation adapter (com.google.ads.mediation.admob.AdMobAdapter), which is not served here:
// its class names the network extras of an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
