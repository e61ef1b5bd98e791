/*
 * Application subclass that stores itself in a static context, then initialises AppUtils,
 * GameState and the GreenDao manager in that order when created.
 */
package com.poly.book.app;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.poly.book.greendao.GreenDaoManager;
import com.poly.book.utils.AppUtils;

public class MyApplication extends MultiDexApplication {

	public static Context appContext = null;

	public MyApplication() {

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the init calls, so it is already set while they run.
		appContext = this;
		AppUtils.init(getApplicationContext());
		GameState.getInstance().init(getApplicationContext());
		GreenDaoManager.getInstance().init(getApplicationContext());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
