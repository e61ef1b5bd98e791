package com.poly.book.ad;

import android.app.Activity;
import android.content.Context;

public final class AdManager {

    public static AdManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final AdManager INSTANCE = new AdManager();
    }

    private AdProvider provider;

    public void setProvider(AdProvider provider) {
        this.provider = provider;
    }

    public AdController loadBanner(Context context, AdLoadListener listener) {
        return provider.createBanner(context, listener);
    }

    public AdController showInterstitial(Activity context, AdCallback listener) {
        return provider.createInterstitial(context, listener);
    }

    public AdController loadAd(Context context) {
        return provider.createAd(context);
    }
}
