package com.poly.art.ad;

import android.app.Activity;
import android.content.Context;

import com.poly.book.ad.AdCallback;
import com.poly.book.ad.AdController;
import com.poly.book.ad.AdLoadListener;
import com.poly.book.ad.AdProvider;

public class AdHelperFactory implements AdProvider {
    @Override
    public AdController createInterstitial(Context context, AdLoadListener listener) {
        return new InterstitialAdHelper(context, listener);
    }

    @Override
    public AdController createRewardedVideo(Activity activity, AdCallback listener) {
        return new RewardedVideoHelper(activity, listener);
    }

    @Override
    public AdController createBanner(Context context) {
        return new BannerAdHelper(context);
    }
}
