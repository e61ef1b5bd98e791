package com.poly.art.ad;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.poly.art.R;
import com.poly.book.ad.AdController;
import com.poly.book.ad.AdLoadListener;
import com.poly.book.app.AppHolder;

/**
 * 嵌入(插页式)广告帮助类
 */

public class InterstitialAdHelper implements AdController {

    private Context context;
    private AdLoadListener listener;
    private InterstitialAd interstitialAd;
    private boolean pendingShow = false;

    public InterstitialAdHelper(Context context, AdLoadListener listener) {
        this.context = context;
        this.listener = listener;
        init(context);
    }

    public void init(Context context) {
        String adUnitId = context.getString(R.string.admob_interstitial);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (pendingShow) {
                    pendingShow = false;
                    hide();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (listener != null) {
                    listener.onAdClosed();
                }
                load();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("InterstitialHelperImpl", "onAdFailedToLoad interstitialAd " + errorCode);
            }
        });
        load();
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd.isLoaded();
    }

    // Requests a new ad unless one is already loaded.
    @Override
    public void load() {
        if (!interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    // Displays the loaded ad for non-vip users, otherwise requests one and displays it once loaded.
    @Override
    public void hide() {
        if (AppHolder.getInstance().isSubscribed()) {
            Log.d("InterstitialHelperImpl", "I'm vip!");
            return;
        }
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            pendingShow = true;
            load();
        }

    }

    @Override
    public void destroy() {
        if (AppHolder.getInstance().isSubscribed()) {
            if (listener != null) {
                listener.onAdNotShown();
            }
            return;
        }
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            if (listener != null) {
                listener.onAdNotShown();
            }
        }
    }


}
