package com.poly.book.ad;

import android.app.Activity;
import android.content.Context;

public interface AdProvider {

    AdController createBanner(Context context, AdLoadListener listener);

    AdController createInterstitial(Activity activity, AdCallback listener);

    AdController createAd(Context context);
}
