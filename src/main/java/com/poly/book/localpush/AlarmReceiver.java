/*
 * Posts the reminder notification when its broadcast arrives. It uses the Chinese text when
 * AppHolder reports updating and the English text otherwise, and NotificationHelper shows it under
 * notification id 1.
 */
package com.poly.book.localpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.poly.book.app.AppHolder;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AlarmReceiver", "开启任务");

        NotificationHelper notificationHelper = new NotificationHelper(context);

        if (AppHolder.getInstance().isUpdating()){
            notificationHelper.showNotification("嗨!", "每日轻松乐拼图!\ud83d\udc49\ud83d\udc49不要错过精彩图片哦!");

        }else {
            notificationHelper.showNotification("Hello!", "Let’s Enjoying with Polygon Coloring Game! \ud83c\udfc3\u200d\u2642\ufe0f\ud83d\udca8 DON’T MISS! >>");

        }

    }
}
