/*
 * The reminder notification, id 1, titled "Hello!" on channel_1, opens MainActivity when tapped.
 * It is posted both by AlarmReceiver and by the job service that the app schedules at start. The
 * second test finds the single pending job and checks its daily interval, then loads the service
 * class by name and runs its onStartJob.
 */
package com.poly.book.localpush;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;

import com.poly.book.AppHarness;
import com.poly.book.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppHarness {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    private void assertReminderOpensMainScreen() {
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Hello!", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("channel_1", notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void alarmPostsTheReminder() {
        // An empty intent is enough; the receiver posts the reminder without any extras.
        new AlarmReceiver().onReceive(context, new Intent());
        assertReminderOpensMainScreen();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theAppsStartSchedulesOneDailyJobWhoseServicePostsTheReminder() throws ClassNotFoundException {
        // The job is already pending when the test begins, having been scheduled during
        // application start.
        List<JobInfo> jobs = context.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(AlarmManager.INTERVAL_DAY, jobs.get(0).getIntervalMillis());
        Class<? extends JobService> service = (Class<? extends JobService>) Class.forName(jobs.get(0).getService().getClassName());
        // The service runs with null job parameters, and the main looper is idled so work it
        // posted there finishes before the check.
        Robolectric.setupService(service).onStartJob(null);
        ShadowLooper.idleMainLooper();
        assertReminderOpensMainScreen();
    }
}
