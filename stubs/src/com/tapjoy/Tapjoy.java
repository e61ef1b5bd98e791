// Stand-in for Tapjoy's com.tapjoy.Tapjoy, which no registry here serves: a plain stand-in that
// sends nothing; connect reports success on the main looper.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public final class Tapjoy {
    private Tapjoy() {
    }

    public static boolean connect(Context context, String key, Hashtable<String, ?> connectFlags,
                                  final TJConnectListener listener) {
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
}
