// Part of the stand-in for Google Mobile Ads (no registry here serves it), no network: loadAd makes
// the video loaded (onRewardedVideoAdLoaded posted on the main looper); show() plays it through:
// opened, started, completed, onRewarded, then closed; afterwards it is no longer loaded.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

final class LocalRewardedVideoAd implements RewardedVideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loading;
    private boolean loaded;

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * The ad unit and request are ignored and loading never fails, unlike Google's rewarded video,
     * which fetches an ad and can report onRewardedVideoAdFailedToLoad.
     */
    @Override
    public void loadAd(String adUnitId, AdRequest request) {
        if (loading || loaded) {
            return;
        }
        loading = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener l = listener;
                if (l == null) {
                    return;
                }
                l.onRewardedVideoAdOpened();
                l.onRewardedVideoStarted();
                l.onRewardedVideoCompleted();
                // Always grants type "reward", amount 1; Google's version grants what the ad unit
                // sets.
                l.onRewarded(new RewardItem() {
                    @Override
                    public String getType() {
                        return "reward";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }

                    @Override
                    public String toString() {
                        return "RewardItem(reward, 1)";
                    }
                });
                l.onRewardedVideoAdClosed();
            }
        });
    }
}
