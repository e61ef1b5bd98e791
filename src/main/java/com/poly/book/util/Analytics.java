/*
 * Reports app events to the Tracker library, which init configures with the key from the app's
 * string resources. Each track method sends one event built with a numeric event type. Content,
 * search and purchase events also carry the user id that getUserId reads from AppHolder; launch
 * and ad events carry none.
 */
package com.poly.book.util;

import android.content.Context;

import com.kochava.base.Tracker;
import com.poly.book.R;
import com.poly.book.app.AppHolder;

public class Analytics {

    public static void init(Context context) {
        Tracker.configure(new Tracker.Configuration(context)
                .setAppGuid(context.getString(R.string.kochava_sdk_key)));
    }

    public static void trackLaunch() {
        Tracker.sendEvent(new Tracker.Event(10));
    }

    public static void trackContent(String name, String contentId) {
        Tracker.sendEvent(new Tracker.Event(11)
                .setName(name)
                .setUserId(getUserId())
                .setContentId(contentId));
    }

    /**
     * The search text is sent as the event name.
     */
    public static void trackSearch(String searchString) {
        Tracker.sendEvent(new Tracker.Event(5)
                .setName(searchString)
                .setUserId(getUserId()));
    }

    public static void trackAd(String adType, String adTitle, String adPlacement) {
        Tracker.sendEvent(new Tracker.Event(12).setAdType(adType).setName(adTitle).setAdPlacement(adPlacement));
    }

    public static void trackPurchase(String name, String currency) {
        Tracker.sendEvent(new Tracker.Event(6)
                .setUserId(getUserId())
                .setName(name)
                .setCurrency(currency));
    }

    private static String getUserId() {
        return AppHolder.getInstance().getUserId();
    }
}
