// Stand-in for com.example.sharesdk.WeiboShareUtil, which no registry here serves: plain; hands the
// video to the Weibo app with an ACTION_SEND intent (the system chooser when Weibo is not there).
package com.example.sharesdk;

import android.content.Context;

public final class WeiboShareUtil {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private WeiboShareUtil() {
    }

    public static void shareVideo(Context context, String filePath) {
        SendIntents.send(context, filePath, WEIBO_PACKAGE);
    }
}
