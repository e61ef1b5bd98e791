package com.poly.art;

import android.util.Log;

import com.poly.art.ad.AdHelperFactory;
import com.poly.book.ad.AdManager;
import com.poly.book.app.BaseApplication;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class InternationalApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        AdManager.getInstance().setProvider(new AdHelperFactory());
        initTapjoy();
    }

    private void initTapjoy(){
        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
        Tapjoy.connect(getApplicationContext(),
                getString(R.string.tapjoy_sdk_key),
                connectFlags,new TJConnectListener(){
                    @Override
                    public void onConnectSuccess() {
                        Log.d("InterApplication","Tapjoy onConnectSuccess");
                    }

                    @Override
                    public void onConnectFailure() {
                        Log.d("InterApplication","Tapjoy onConnectFailure");
                    }
                });
    }

    @Override
    protected boolean isDebugBuild() {
        return false;
    }


}
