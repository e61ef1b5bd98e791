package com.poly.book.app;

import android.support.multidex.MultiDexApplication;

import com.example.sharesdk.ShareSdkInitializer;
import com.google.firebase.FirebaseApp;
import com.poly.book.R;
import com.poly.book.util.Analytics;
import com.poly.book.util.AppInitializer;
import com.poly.book.util.ToastHelper;
import com.poly.book.greendao.GreenDaoManager;
import com.umeng.commonsdk.UMConfigure;

abstract public class BaseApplication extends MultiDexApplication {

    /**
     * AppHolder is initialised early so later components can use it. setUpdating runs last, so
     * debug builds start with updating set to true.
     */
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

    }

    private void initUmeng() {
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(getApplicationContext(), getString(R.string.umneg_key), null,
                UMConfigure.DEVICE_TYPE_PHONE, null);

    }

    protected abstract boolean isDebugBuild();
}
