/*
 * Common base for the app's screens. onCreate inflates the content first, then applies the
 * status-bar setup when isImmersionEnabled allows it, then calls initViews, so subclasses find
 * their views in place. Each resume re-checks the subscription through AppHolder and reports the
 * session to the Umeng analytics agent, and finishing a screen hides the soft keyboard.
 */
package com.poly.book.app;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.gyf.barlibrary.ImmersionBar;
import com.poly.book.ad.AdController;
import com.poly.book.util.Analytics;
import com.poly.book.util.ToastHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * Subclasses return a layout id, or 0 to supply a view from createContentView().
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected AdController getInterstitialAd() {
        return null;
    }

    protected View createContentView() {
        return null;
    }

    /**
     * Left null here. A subclass that creates it in setupImmersionBar has it destroyed in
     * onDestroy.
     */
    protected ImmersionBar immersionBar;

    protected void setupImmersionBar() {
    }

    protected boolean isImmersionEnabled() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        int layoutId = getLayoutId();
        if (layoutId == 0) {
            setContentView(createContentView());
        } else {
            setContentView(layoutId);
        }

        if (isImmersionEnabled()) {
            setupImmersionBar();
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inputMethodManager = null;
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the subscription state is re-checked whenever a screen returns
        // to the foreground. This relies on AppHolder.init having run at application start.
        AppHolder.getInstance().getDataStore().checkSubscription();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        hideSoftInput();
    }

    private InputMethodManager inputMethodManager;

    public void hideSoftInput() {
        View focusedView = getCurrentFocus();
        // The manager is looked up lazily and dropped in onDestroy. With no focused view, nothing
        // is hidden.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (focusedView != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    public void showToast(String message) {
        ToastHelper.showToast(this, message);
    }

    public void reportRewardedVideo(String bookName){
        // The analytics label is category_book. For a book missing from the loaded index the
        // category is empty, giving a label such as _Cat for a book named Cat.
        String catName = AppHolder.getInstance().findCategoryName(bookName);
        Analytics.trackAd("ad_rewarded_video", "", catName + "_" + bookName);
    }
}
