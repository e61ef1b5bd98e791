/*
 * A process-wide singleton that passes each ad request to the AdProvider set on it and returns
 * that provider's AdController. The holder class creates the instance lazily, the first time
 * getInstance is called, through class initialization.
 */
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

    /**
     * Must be called before any load method, because they call the provider without a null check
     * and would throw NullPointerException.
     */
    public void setProvider(AdProvider provider) {
        this.provider = provider;
    }

    public AdController loadInterstitial(Context context, AdLoadListener listener) {
        return provider.createInterstitial(context, listener);
    }

    public AdController loadRewardedVideo(Activity activity, AdCallback listener) {
        return provider.createRewardedVideo(activity, listener);
    }

    public AdController loadBanner(Context context) {
        return provider.createBanner(context);
    }
}
