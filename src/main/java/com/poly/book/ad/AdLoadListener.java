package com.poly.book.ad;

public interface AdLoadListener {

    void onLoaded();

    void onFailed();
}
