package com.poly.book.util;

import android.content.Context;
import android.widget.Toast;

import com.poly.book.R;

public class ToastHelper {
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String msg, int duration) {
        Toast toast = Toast.makeText(context, msg, duration);
        // A text toast has no view of its own from API 30 on; the system draws it plainly.
        if (toast.getView() != null) {
            toast.getView().setBackgroundResource(R.drawable.toast3);
        }
        toast.show();
    }

    /**
     * Uses the context from setAppContext, which must be called first. Every overload replaces the
     * toast background with the app's drawable.
     */
    public static void showToast(String msg, int duration) {
        Toast toast = Toast.makeText(appContext, msg, duration);
        // A text toast has no view of its own from API 30 on; the system draws it plainly.
        if (toast.getView() != null) {
            toast.getView().setBackgroundResource(R.drawable.toast3);
        }
        toast.show();
    }
}
