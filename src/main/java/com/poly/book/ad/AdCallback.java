/*
 * Receives the reward notice from rewarded video ads that an AdProvider creates.
 */
package com.poly.book.ad;

public interface AdCallback {

    void onRewarded();
}
