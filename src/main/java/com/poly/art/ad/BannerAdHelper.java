/*
 * Wraps one AdMob banner AdView behind AdController. The constructor sets the standard banner size
 * and the unit id from resources, attaches a listener and asks for an ad at once. The other
 * methods all act on that same view.
 */
package com.poly.art.ad;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.poly.book.R;
import com.poly.book.ad.AdController;
import com.poly.book.app.AppHolder;

/**
 * 横幅广告帮助类
 */

public class BannerAdHelper implements AdController {

    private AdView adView;

    public BannerAdHelper(Context context) {
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(context.getString(R.string.admob_banner));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // This runs for each loaded ad, so the subscription state at that moment decides
                // whether the banner shows, not the state when the ad was requested.
                adView.setVisibility(AppHolder.getInstance().isSubscribed() ? View.GONE : View.VISIBLE);
            }
        });
        load();
    }

    @Override
    public boolean isLoaded() {
        return adView.isLoaded();
    }

    // Requests a banner unless one is already loaded.
    @Override
    public void load() {
        if (!adView.isLoaded()) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void hide() {
        adView.setVisibility(View.GONE);
    }

    @Override
    public void destroy() {
        adView.destroy();
    }
}
