// Stand-in for Google AdMob (com.google.android.gms.ads.reward.RewardItem), which is not served here.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
