package com.poly.book.ad;

public interface AdController {

    boolean isLoaded();

    void show();

    void hide();

    void destroy();
}
