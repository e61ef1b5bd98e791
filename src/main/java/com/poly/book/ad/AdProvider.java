/*
 * Factory for the three ad kinds; AdManager hands each request's context and listener straight to
 * the instance set on it.
 */
package com.poly.book.ad;

import android.app.Activity;
import android.content.Context;

public interface AdProvider {

    AdController createInterstitial(Context context, AdLoadListener listener);

    AdController createRewardedVideo(Activity activity, AdCallback listener);

    AdController createBanner(Context context);
}
