/*
 * Shows the same reminder notification as a scheduled job. onStartJob passes the JobParameters to
 * a Handler as message 1 and returns true, meaning the work is still pending. The handler shows
 * the notification, then calls jobFinished with reschedule set to true. onStopJob removes any
 * queued message 1 and returns false, so a stopped run is not rescheduled.
 */
package com.poly.book.localpush;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Message;

import com.poly.book.app.AppHolder;


@SuppressLint("NewApi")
public class JobSchedulerService extends JobService {

    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());

            if (AppHolder.getInstance().isUpdating()){
                notificationHelper.showNotification("嗨!", "每日轻松乐拼图!\ud83d\udc49\ud83d\udc49不要错过精彩图片哦!");

            }else {
                notificationHelper.showNotification("Hello!", "Let’s Enjoying with Polygon Coloring Game! \ud83c\udfc3\u200d\u2642\ufe0f\ud83d\udca8 DON’T MISS! >>");

            }
            jobFinished((JobParameters) message.obj, true);
            return true;
        }
    });

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        messageHandler.sendMessage(Message.obtain(messageHandler, 1, jobParameters));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        messageHandler.removeMessages(1);
        return false;
    }
}
