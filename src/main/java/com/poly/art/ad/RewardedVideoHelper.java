package com.poly.art.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.poly.art.R;
import com.poly.book.ad.AdCallback;
import com.poly.book.ad.AdController;
import com.poly.book.app.AppHolder;

/**
 * 奖励视频广告帮助类
 */

public class RewardedVideoHelper implements AdController {

    private RewardedVideoAd rewardedVideoAd;
    private Activity activity;
    private AdCallback listener;
    private boolean pendingShow = false;
    private boolean rewarded = false;
    private String adUnitId;

    public RewardedVideoHelper(Activity activity, AdCallback listener) {
        this.activity = activity;
        this.listener = listener;
        init(this.activity);
    }


    // Requests a new video unless one is already loaded.
    @Override
    public void load() {
        if (!rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.loadAd(adUnitId, new AdRequest.Builder().build());
        }
    }

    // Plays the loaded video for non-vip users, otherwise requests one and plays it once loaded.
    @Override
    public void hide() {
        if (AppHolder.getInstance().isSubscribed()) {
            Log.d("RewardedVideoHelperImpl", "I'm vip!");
            return;
        }
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        } else {
            pendingShow = true;
            load();
        }
    }

    @Override
    public void destroy() {

    }

    public void init(Context context) {
        adUnitId = context.getString(R.string.admob_reward_video);
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.d("RewardedVideoHelperImpl", "onRewardedVideoAdLoaded");
                if (pendingShow) {
                    pendingShow = false;
                    hide();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.d("RewardedVideoHelperImpl", "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.d("RewardedVideoHelperImpl", "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.d("RewardedVideoHelperImpl", "onRewardedVideoAdClosed");
                load();
                if (rewarded && listener != null) {
                    listener.onRewarded();
                    rewarded = false;
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                rewarded = true;
                Log.d("RewardedVideoHelperImpl", "onRewarded: " + rewardItem.toString());
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.d("RewardedVideoHelperImpl", "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                Log.e("RewardedVideoHelperImpl", "onRewardedVideoAdFailedToLoad " + errorCode);
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.d("RewardedVideoHelperImpl", "onRewardedVideoCompleted");
            }
        });
        load();
    }

    @Override
    public boolean isLoaded() {
        return rewardedVideoAd.isLoaded();
    }

}
