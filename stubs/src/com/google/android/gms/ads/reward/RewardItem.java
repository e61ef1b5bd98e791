// Stand-in for Google Mobile Ads' com.google.android.gms.ads.reward.RewardItem, which no registry
// here serves: the reward a watched video grants.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
