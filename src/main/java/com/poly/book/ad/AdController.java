/*
 * Common handle returned for interstitial, rewarded and banner ads from an AdProvider.
 */
package com.poly.book.ad;

public interface AdController {

    boolean isLoaded();

    void load();

    void hide();

    void destroy();
}
