// Stand-in for ImmersionBar (com.gyf.barlibrary), which no registry here serves: a plain holder that
// takes the calls and changes nothing on screen.
package com.gyf.barlibrary;

import android.app.Activity;

public class ImmersionBar {
    private Activity activity;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public void init() {
    }

    public void destroy() {
        activity = null;
    }
}
