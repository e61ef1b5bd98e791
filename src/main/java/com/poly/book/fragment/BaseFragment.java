/*
 * Base for the app's fragments: onCreateView inflates the layout id a subclass returns from
 * getLayoutResId, and onViewCreated then stores the hosting activity as mContext before calling
 * initViews, so subclasses can use rootView and mContext inside initViews. getMainActivity casts
 * the host and throws a RuntimeException for any other activity.
 */
package com.poly.book.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.poly.book.MainActivity;
import com.poly.book.ad.AdController;

public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    protected View rootView;

    public BaseFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        initViews();
    }

    protected abstract int getLayoutResId();

    protected abstract void initViews();

    public MainActivity getMainActivity(){
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity){
            return (MainActivity)activity;
        }
        throw new RuntimeException("Parent activity should be main activity");
    }

    /**
     * Returns null unless overridden; MyArtsFragment overrides it to create its interstitial.
     */
    protected AdController getInterstitialAd() {
        return null;
    }
}
