// Stand-in for com.example.sharesdk.QQShareHelper, which no registry here serves: plain; hands the
// file to the QQ app with an ACTION_SEND intent (the system chooser when QQ is not there).
package com.example.sharesdk;

import android.app.Activity;

public final class QQShareHelper {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private QQShareHelper() {
    }

    public static void share(Activity activity, String filePath) {
        SendIntents.send(activity, filePath, QQ_PACKAGE);
    }
}
