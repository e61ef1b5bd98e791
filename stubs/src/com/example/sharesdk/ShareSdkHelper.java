// Stand-in for com.example.sharesdk.ShareSdkHelper, which no registry here serves: plain; hands the
// file to an app the user picks with an ACTION_SEND intent.
package com.example.sharesdk;

import android.app.Activity;

public final class ShareSdkHelper {
    private ShareSdkHelper() {
    }

    public static void share(Activity activity, String filePath) {
        SendIntents.send(activity, filePath, null);
    }
}
