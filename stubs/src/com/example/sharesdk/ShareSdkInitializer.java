// Stand-in for com.example.sharesdk.ShareSdkInitializer, which no registry here serves: plain; the
// sharing helpers here need no set-up.
package com.example.sharesdk;

import android.content.Context;

public final class ShareSdkInitializer {
    private ShareSdkInitializer() {
    }

    public static void init(Context context) {
    }
}
