package com.poly.book.util;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.OkGo;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * Sets up the HTTP client the server calls go through; runs first at application start.
 */
public class AppInitializer {

    public static void init(Context context) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        OkGo.getInstance().init((Application) context.getApplicationContext()).setOkHttpClient(client);
    }
}
