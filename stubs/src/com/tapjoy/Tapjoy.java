// Stand-in for Tapjoy's com.tapjoy.Tapjoy, which no registry here serves: a plain stand-in that
// sends nothing; connect keeps the SDK key and flags and reports success on the main looper.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public final class Tapjoy {
    private static volatile String sdkKey;
    private static volatile boolean connected;

    private Tapjoy() {
    }

    public static boolean connect(Context context, String key, Hashtable<String, ?> connectFlags,
                                  final TJConnectListener listener) {
        sdkKey = key;
        connected = true;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnectSuccess();
                }
            });
        }
        return true;
    }

    public static boolean isConnected() {
        return connected;
    }

    /** The SDK key of the last connect call, or null (for tests). */
    public static String getSdkKey() {
        return sdkKey;
    }
}
