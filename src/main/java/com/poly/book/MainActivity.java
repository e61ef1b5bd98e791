/*
 * Hosts the app's three main pages in a ViewPager tied to a bottom navigation bar and runs
 * start-up work: ad setup, a delayed interstitial, data loading and delayed push registration.
 * loadData reads or fetches the data index off the main thread, then clears the pending-update
 * flag, rebuilds the pages and starts UpdateService when the index had to be fetched. Between
 * onResume and onPause the activity is AppHolder's data listener, so new data reloads the pages;
 * onResume also reloads on a pending update, acts on abandon flags and shows the rate prompt.
 * onDestroy stops the update service.
 */
package com.poly.book;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.iid.FirebaseInstanceId;
import com.poly.book.ad.AdController;
import com.poly.book.ad.AdManager;
import com.poly.book.app.AppHolder;
import com.poly.book.app.BaseActivity;
import com.poly.book.fragment.MainFragment;
import com.poly.book.fragment.MyArtsFragment;
import com.poly.book.fragment.SettingsFragment;
import com.poly.book.util.Analytics;
import com.poly.book.util.ClickUtil;
import com.poly.book.util.Prefs;
import com.poly.book.util.ServerApi;
import com.poly.book.view.dialog.RateDialog;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    private ViewPager viewPager;
    private BottomNavigationView bottomNav;
    private List<Fragment> fragments;
    /**
     * Page shown by setupPages; it stays 0 on the first build and is replaced by the saved tab on
     * later builds.
     */
    private int currentPage = 0;
    /**
     * Lets the first setupPages call open page 0 while later rebuilds restore the tab stored in
     * Prefs.
     */
    private boolean firstLaunch = true;
    /**
     * Keeps the bottom bar's checked item in step with swipes; pager index and menu index must
     * match for this.
     */
    private ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            bottomNav.getMenu().getItem(position).setChecked(true);
        }
    };
    /**
     * Registered only while resumed, so data arriving in the background does not rebuild pages
     * until the next resume check.
     */
    private AppHolder.OnDataAvailableListener dataListener = new AppHolder.OnDataAvailableListener() {
        @Override
        public void onDataAvailable() {
            loadData();
        }
    };
    /**
     * Created lazily by getInterstitialAd and reused for every later request.
     */
    private AdController interstitialAd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    protected void initViews() {
        initAds();

        bottomNav = findViewById(R.id.btm);
        viewPager = findViewById(R.id.viewPager);
        bottomNav.setItemIconTintList(null);
        // Assumes the bar's first child is its menu view; each item's large label then loses its
        // padding when it is a TextView.
        BottomNavigationMenuView menuView =
                (BottomNavigationMenuView) bottomNav.getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            BottomNavigationItemView child = (BottomNavigationItemView) menuView.getChildAt(i);
            View largeLabel = child.findViewById(R.id.largeLabel);
            if (largeLabel instanceof TextView) {
                largeLabel.setPadding(0, 0, 0, 0);
            }
        }
        // Creates the interstitial now, ahead of the delayed runnable in scheduleInterstitial that
        // uses it.
        getInterstitialAd();
        scheduleInterstitial();
        loadData();
        // Push registration runs 2000 ms later; any exception from getting or sending the token is
        // caught and printed so start-up continues.
        bottomNav.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerApi.registerPush(FirebaseInstanceId.getInstance().getToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 2000);
    }

    /**
     * doInBackground returns true when data was already loaded and only the index is read from it.
     * onPostExecute receives that value as dataLoaded, so the update service starts only when the
     * index had to be fetched.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadData() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean dataLoaded = false;
                if (AppHolder.getInstance().isDataLoaded()) {
                    AppHolder.getInstance().loadDataIndex();
                    dataLoaded = true;
                } else {
                    AppHolder.getInstance().getDataIndex();
                }
                return dataLoaded;
            }

            @Override
            protected void onPostExecute(Boolean dataLoaded) {
                super.onPostExecute(dataLoaded);
                // The task can finish after the activity does, so a finishing activity skips
                // building pages and starting the service.
                if (MainActivity.this.isFinishing())
                    return;
                AppHolder.getInstance().clearPendingUpdate();
                setupPages();

                if (!dataLoaded) {
                    startUpdateService();
                }
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHolder appHolder = AppHolder.getInstance();
        // Paired with the null listener set in onPause.
        appHolder.setOnDataAvailableListener(dataListener);

        // A pending update reloads the data, which rebuilds the pages and clears the flag in
        // onPostExecute.
        if (appHolder.hasPendingUpdate()) {
            loadData();
        }

        // Each abandoned flag shows the interstitial, and two of them also report it as shown for an
        // abandoned artwork. The flags are cleared below, so each acts on one resume only.
        if (appHolder.isSubscriptionAbandoned()) {
            getInterstitialAd().hide();
        }

        if (appHolder.isEditAbandoned()) {
            getInterstitialAd().hide();
            Analytics.trackAd("ad_interstitial","","artwork_edit_abandon");
        }

        if (appHolder.isShareAbandoned()) {
            getInterstitialAd().hide();
            Analytics.trackAd("ad_interstitial","","artwork_share_abandon");
        }

        AppHolder.getInstance().resetAbandonedFlags();

        // The rate dialog shows once per pending prompt, because the flag is cleared right after
        // showing.
        if (AppHolder.getInstance().isRatePromptPending()) {
            RateDialog rateDialog = new RateDialog(this, R.style.NoTitleDialogStyle);
            rateDialog.setOnRateClickListener(new RateDialog.OnRateClickListener() {
                @Override
                public void onRateClick() {
                    ClickUtil.openAppStore(MainActivity.this, getPackageName());
                }
            });
            rateDialog.show();
            AppHolder.getInstance().setRatePromptPending(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppHolder.getInstance().setOnDataAvailableListener(null);
    }

    /**
     * The listener passed is null; the same controller is returned on every call after the first.
     */
    @Override
    protected AdController getInterstitialAd() {
        if (interstitialAd == null) {
            interstitialAd = AdManager.getInstance().loadInterstitial(this, null);
        }
        return interstitialAd;
    }

    private void setupPages() {
        // Each call creates new fragments and a new adapter, so a data reload rebuilds all pages.
        fragments = new ArrayList<>();
        fragments.add(new MainFragment());
        fragments.add(new MyArtsFragment());
        fragments.add(new SettingsFragment());

        // A limit of 3 with three pages keeps every page alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(pageListener);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The item's menu order is used directly as the page index and saved under
                // "position", so menu orders must match the fragment list order 0, 1, 2.
                viewPager.setCurrentItem(item.getOrder());
                Prefs.put(MainActivity.this,"position",item.getOrder());
                return true;
            }
        });
        AppHolder.getInstance().getDataStore().checkSubscription();
        // For example, the first build opens page 0; if the user then picks the tab with order 2
        // and data reloads, Prefs returns 2 and the pager goes back to it.
        if (firstLaunch) {
            firstLaunch = false;
        } else {
            if (Prefs.get(MainActivity.this,"position",0) != null){
                currentPage = (int) Prefs.get(MainActivity.this,"position",0);
            }
        }
        viewPager.setCurrentItem(currentPage);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent; a "ringName" extra sends the
        // pager to the first page.
        setIntent(intent);
        String data = intent.getStringExtra("ringName");
        if (data != null) {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewPager != null) {
            // Removed here because setupPages adds it to the pager on each build.
            viewPager.removeOnPageChangeListener(pageListener);
        }
        // Stops the service that loadData may have started when it had to fetch the index.
        AppHolder.getInstance().stopUpdateService();
    }

    private void startUpdateService() {
        Intent serviceIntent = new Intent(this, UpdateService.class);
        startService(serviceIntent);
    }

    private void initAds() {
        // The AdMob app id comes from string resources and is set up before any ad controller is
        // created below.
        MobileAds.initialize(this, getString(R.string.admob_app_id));
    }

    /**
     * Runs 3000 ms after start-up. It is skipped when the activity is finishing, the user is
     * subscribed, or it is the first run, which ends here.
     */
    private void scheduleInterstitial() {
        bottomNav.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || AppHolder.getInstance().isSubscribed() || AppHolder.getInstance().isFirstTime()) {
                    AppHolder.getInstance().setNotFirstTime();
                    return;
                }
                getInterstitialAd().hide();
                Analytics.trackAd("ad_interstitial","","app_start");
            }
        }, 3000);
    }
}
