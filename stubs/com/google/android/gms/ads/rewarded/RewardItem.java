// Stand-in for the ad service's RewardItem (the ad SDK is not served here).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
