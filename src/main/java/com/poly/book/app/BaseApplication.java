/*
 * Application base that starts the app's libraries when the process is created and schedules a
 * daily reminder. AppHolder.init runs here before any activity exists, which BaseActivity.onResume
 * depends on when it reads the data store. Concrete subclasses only report whether the build is a
 * debug build, which becomes AppHolder's updating flag.
 */
package com.poly.book.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.example.sharesdk.ShareSdkInitializer;
import com.google.firebase.FirebaseApp;
import com.poly.book.R;
import com.poly.book.localpush.AlarmReceiver;
import com.poly.book.localpush.JobSchedulerService;
import com.poly.book.util.Analytics;
import com.poly.book.util.AppInitializer;
import com.poly.book.util.ToastHelper;
import com.poly.book.greendao.GreenDaoManager;
import com.umeng.commonsdk.UMConfigure;

abstract public class BaseApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init(getApplicationContext());
        ToastHelper.setAppContext(getApplicationContext());
        Analytics.init(getApplicationContext());
        AppHolder.getInstance().init(getApplicationContext());
        GreenDaoManager.getInstance().init(getApplicationContext());
        ShareSdkInitializer.init(getApplicationContext());
        FirebaseApp.initializeApp(this);
        initUmeng();
        AppHolder.getInstance().setUpdating(isDebugBuild());
        scheduleReminder();
    }

    /** One daily reminder: scheduling again under the same job id or intent replaces the earlier one. */
    private void scheduleReminder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            // On Android 5.0 and later, a periodic job with id 1 runs JobSchedulerService about
            // once a day, at a time within each period that the system chooses.
            scheduler.schedule(new JobInfo.Builder(1, new ComponentName(this, JobSchedulerService.class))
                    .setPeriodic(AlarmManager.INTERVAL_DAY).build());
        } else {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            PendingIntent reminder = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
            // Before 5.0, the first alarm fires one day after start and then every day, waking the
            // device to deliver AlarmReceiver's broadcast.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, reminder);
        }
    }

    private void initUmeng() {
        // Umeng logging is switched off before init. The key comes from the umneg_key string
        // resource, and the device type is phone.
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(getApplicationContext(), getString(R.string.umneg_key), null,
                UMConfigure.DEVICE_TYPE_PHONE, null);

    }

    protected abstract boolean isDebugBuild();
}
