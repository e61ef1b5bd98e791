/*
 * Tells an interstitial's caller whether the ad was closed or never shown.
 */
package com.poly.book.ad;

public interface AdLoadListener {

    void onAdClosed();

    void onAdNotShown();
}
