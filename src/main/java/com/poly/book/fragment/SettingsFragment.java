/*
 * Settings tab: initViews wires share, contact, terms, privacy, review and two subscription entry
 * points to one click handler, binds the music and vibration switches to stored preferences, and
 * loads the subscription banner image. onResume refetches the IapHelper and posts updateVipButton,
 * which swaps the VIP button background by subscription state; becoming visible triggers the same
 * update. Both the VIP button and the banner image start a subscription through billing checks.
 * While the app is updating, both are hidden and sharing uses a different link.
 */
package com.poly.book.fragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.poly.book.MainActivity;
import com.poly.book.R;
import com.poly.book.SubActivity;
import com.poly.book.app.AppHolder;
import com.poly.book.bean.BannerInfo;
import com.poly.book.bean.DataIndex;
import com.poly.book.iap.IapHelper;
import com.poly.book.share.PolyShareUtil;
import com.poly.book.util.ClickUtil;
import com.poly.book.util.Prefs;
import com.poly.book.util.ToastHelper;

import java.io.File;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    SwitchCompat musicSwitch;
    SwitchCompat vibrationSwitch;
    MainActivity mainActivity;
    ImageView vipButton;
    private ImageView bannerImage;
    private View reviewView;
    /**
     * Refetched on every onResume; updateVipButton and startSubscription read it.
     */
    private IapHelper subscription;
    @Override
    protected int getLayoutResId() {
        return R.layout.frag_settings;
    }

    @Override
    protected void initViews() {
        mainActivity = getMainActivity();
        rootView.findViewById(R.id.share).setOnClickListener(this);
        rootView.findViewById(R.id.contact).setOnClickListener(this);
        rootView.findViewById(R.id.terms_use).setOnClickListener(this);
        rootView.findViewById(R.id.policy).setOnClickListener(this);

        vibrationSwitch = rootView.findViewById(R.id.change);
        musicSwitch = rootView.findViewById(R.id.music);
        vipButton = rootView.findViewById(R.id.vip);
        vipButton.setOnClickListener(this);
        bannerImage = rootView.findViewById(R.id.image);
        bannerImage.setOnClickListener(this);
        reviewView = rootView.findViewById(R.id.review_us);
        reviewView.setOnClickListener(this);

        // Both switches default to on when nothing is stored, and each change is written back at
        // once.
        boolean music = (boolean) Prefs.get(mContext, "music_switch", true);
        boolean vibration = (boolean) Prefs.get(mContext, "shock_switch", true);
        musicSwitch.setChecked(music);
        musicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.put(mContext, "music_switch", isChecked);

            }
        });
        // The vibration switch is stored under the key shock_switch.
        vibrationSwitch.setChecked(vibration);
        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.put(mContext, "shock_switch", isChecked);
            }
        });

        // While the app is updating, both subscription entry points are hidden.
        if (AppHolder.getInstance().isUpdating()){
            vipButton.setVisibility(View.GONE);
            bannerImage.setVisibility(View.GONE);
        }

        DataIndex index = AppHolder.getInstance().getDataIndex();
        if (index != null){
            // Only the first banner of type subscription is used; on a load error the bundled
            // sub_banner drawable is shown instead.
            for (BannerInfo info : index.Banner){
                if (info.Type.equals("subscription")){
                    String imageUuid = AppHolder.getInstance().getBannerImageUuid(info);
                    File bannerFile = AppHolder.getInstance().findBannerFile(imageUuid);
                    Glide.with(getContext()).load(bannerFile)
                            .apply(new RequestOptions().error(R.drawable.sub_banner))
                            .into(bannerImage);
                    break;
                }
            }
        }

        // The debug entry is always hidden.
        rootView.findViewById(R.id.debug).setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        subscription = AppHolder.getInstance().getDataStore();
        // Posting defers the button update until after onResume returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                updateVipButton();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            updateVipButton();
        }
    }

    private void updateVipButton() {
        // Guards calls that come before initViews has found the button, such as an early
        // visibility hint.
        if (vipButton == null){
            return;
        }

        // Subscribers see the sub_vip_btn background, everyone else sees normal_vip_btn.
        if (subscription.isSubscribed()){
            vipButton.setBackground(rootView.getResources().getDrawable(R.drawable.sub_vip_btn));
        }else{
            vipButton.setBackground(rootView.getResources().getDrawable(R.drawable.normal_vip_btn));
        }
    }




    @Override
    public void onClick(View v) {
        // Rapid repeat taps on any entry are dropped.
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            // The VIP button and the banner image lead to the same subscription flow.
            case R.id.vip:
                startSubscription();
                break;
            case R.id.review_us:
                ClickUtil.openAppStore(mainActivity, mainActivity.getPackageName());
                break;
            case R.id.image:
                startSubscription();
                break;
            case R.id.share: {
                //"Share App"
                String shareURL = AppHolder.getInstance().isUpdating() ? "http://share.example/web/ipoly_cn.html" : "http://share.example/web/ipoly.html";
                PolyShareUtil.shareText(mainActivity, getString(R.string.share_app)+shareURL);
            }
            break;
            case R.id.contact:
                // Contact, terms and privacy read their targets from string resources.
                ClickUtil.sendEmail(mainActivity, getString(R.string.support_email));
                break;
            case R.id.terms_use:
                ClickUtil.openLink(getString(R.string.terms_of_use_link), mContext);
                break;
            case R.id.policy:
                ClickUtil.openLink(getString(R.string.privacy_policy_link), mContext);
                break;
        }
    }

    private void startSubscription() {
        // Unlike the home banner, this path does not check isUpdating; both of its entry points
        // are already hidden while updating.
        IapHelper iapHelper = subscription;
        // If billing is not ready, the service error toast is shown; a subscriber gets the
        // already-VIP toast; otherwise SubActivity opens with an empty flag extra.
        if (iapHelper.isBillingReady()){
            if (iapHelper.isSubscribed()) {
                ToastHelper.showToast(mContext, getString(R.string.you_are_already_a_vip));
            } else {
                Intent intent = new Intent(getActivity(), SubActivity.class);
                intent.putExtra("flag", "");
                startActivity(intent);
            }
        }else{
            ToastHelper.showToast(getContext(), getString(R.string.totast_google_service_error));
        }
    }

}
