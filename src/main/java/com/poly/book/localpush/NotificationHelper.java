/*
 * Builds and posts the app's reminder notification, which opens MainActivity when tapped.
 * showNotification picks its path by API level. On Android 8.0 and later it first creates
 * channel_1 and builds with that channel id; below that it uses the builder without a channel.
 * Both paths post under id 1, so each new reminder replaces the one already shown.
 */
package com.poly.book.localpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.poly.book.MainActivity;
import com.poly.book.R;

public class NotificationHelper extends ContextWrapper {

    /**
     * Fetched on first use by getNotificationManager and reused after that.
     */
    private NotificationManager notificationManager;

    /**
     * Holds the last notification built by showNotification, and is null until the first call.
     */
    public Notification notification;

    private Context context;

    public NotificationHelper(Context context) {
        super(context);
        this.context = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannel() {
        // This id must match the one in buildChannelBuilder. Creating a channel whose id already
        // exists does not add a second channel, so this can run before every post.
        NotificationChannel channel_1 = new
                NotificationChannel("channel_1", "channel_name_1", NotificationManager
                .IMPORTANCE_HIGH);
        getNotificationManager().createNotificationChannel(channel_1);
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public PendingIntent createContentIntent() {
        Intent intent = new Intent(context, MainActivity.class);
        // Notification跳转MainActivity
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with this intent's.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        return contentIntent;
    }

    /**
     * API.26 及以上,BigTextStyle Notification（使用渠道）
     * No ContentView
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder buildChannelBuilder(String title, String content) {
        // setAutoCancel removes the notification once the user taps it.
        return new Notification.Builder(getApplicationContext(), "channel_1")
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(createContentIntent())
                .setStyle(new Notification.BigTextStyle())
                .setSmallIcon(R.mipmap.i_poly_icon)
                .setAutoCancel(true);
    }

    /**
     * API .26 以下,BigTextStyle Notification
     * No ContentView
     */
    public Notification.Builder buildLegacyBuilder(String title, String content) {
        return new Notification.Builder(this)
                .setTicker("123")
                .setContentIntent(createContentIntent())
                .setStyle(new Notification.BigTextStyle())
                .setSmallIcon(R.mipmap.i_poly_icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.i_poly_icon))
                .setContentText(content)
                .setContentTitle(title);
    }

    /**
     * 简化版调用notify 显示
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification(String title, String content) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
            notification = buildChannelBuilder(title, content).build();
            getNotificationManager().notify(1, notification);
        } else {
            notification = buildLegacyBuilder(title, content).build();
            getNotificationManager().notify(1, notification);
        }
    }
}
