/*
 * Builds the home tab from the cached DataIndex: initViews finds the views and calls initContent,
 * which fills the banner carousel, a two-column category grid and a horizontal editor's choice
 * list, or stops after the banner lookup when no index is loaded. Banner and grid taps open
 * CategoriesActivity or the subscription screen, and editor's choice taps go to an
 * ItemDialogController built on the first onResume. Each onResume also requests a rewarded video
 * whose reward opens the helper's pending item, and posts refreshAdapter to reapply subscription
 * state and reload records. Visibility hints start and stop the banner's auto-play.
 */
package com.poly.book.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.poly.book.CategoriesActivity;
import com.poly.book.R;
import com.poly.book.SubActivity;
import com.poly.book.ad.AdCallback;
import com.poly.book.ad.AdController;
import com.poly.book.ad.AdManager;
import com.poly.book.adapter.AlbumAdapter;
import com.poly.book.adapter.PolyListAdapter;
import com.poly.book.app.AppHolder;
import com.poly.book.bean.BannerInfo;
import com.poly.book.bean.BannerUuid;
import com.poly.book.bean.CategoriesInfo;
import com.poly.book.bean.DataIndex;
import com.poly.book.bean.ItemInfo;
import com.poly.book.bean.TargetInfo;
import com.poly.book.greendao.GreenDaoManager;
import com.poly.book.iap.IapHelper;
import com.poly.book.util.ClickUtil;
import com.poly.book.util.GlideImageLoader;
import com.poly.book.util.ItemDialogController;
import com.poly.book.util.ToastHelper;
import com.poly.book.view.GlideLoadImageListener;
import com.poly.book.view.ViewTargetCallback;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Home tab with a banner carousel, a two-column category grid and a horizontal editor's choice
 * list. A rewarded video is requested on every resume.
 */
public class MainFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private RecyclerView albumRecyclerView;
    /**
     * Adapter of the editor's choice list; it stays null when initContent returns early, which
     * refreshAdapter checks.
     */
    private PolyListAdapter adapter;
    /**
     * Created once, on the first onResume; it handles editor's choice taps and holds the item
     * waiting on a rewarded video.
     */
    private ItemDialogController helper;
    /**
     * Assigned before the index check, so it is set even when no content is loaded.
     */
    private Banner banner;

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_main;
    }

    @Override
    protected void initViews() {
        recyclerView = rootView.findViewById(R.id.recycleView);
        albumRecyclerView = rootView.findViewById(R.id.album_recycleView);
        seeAllView = rootView.findViewById(R.id.see_all);
        seeAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is ignored while the link is hidden, which updateSeeAllVisibility does
                // when there are no new items.
                if (seeAllView.getVisibility() == View.VISIBLE) {
                    CategoriesActivity.start(getActivity());
                }
            }
        });
        initContent();

    }

    private View seeAllView;
    private void initContent() {
        banner = rootView.findViewById(R.id.banner);
        DataIndex index = AppHolder.getInstance().getDataIndex();
        // Without a loaded index the grid and list get no adapter, and the see-all link keeps its
        // layout visibility.
        if (index == null) {
            return;
        }
        List images = new ArrayList();
        // One image file per banner, in the same order as index.Banner, so a carousel position
        // doubles as an index into that list in the click handler.
        for (BannerInfo info : index.Banner){
            String imageUuid = info.ImageUuid;
            BannerUuid localization = info.Localization;
            // An English image uuid in the localization replaces the default one; the result then
            // goes through localizeImageUuid with the same localization, whose return value is the
            // uuid finally looked up.
            if (localization != null && !TextUtils.isEmpty(localization.ImageUuid_en)) {
                imageUuid = localization.ImageUuid_en;
            }else{
                Log.d("MainFragment", "traslate is empty.");
            }
            imageUuid = AppHolder.getInstance().localizeImageUuid(localization, imageUuid);
            File bannerFile = AppHolder.getInstance().findBannerFile(imageUuid);
            images.add(bannerFile);
        }
        // Slides advance every 3000 ms, i.e. every 3 seconds.
        //设置图片加载器
        banner.setImages(images).setDelayTime(3000).setBannerStyle(1).setImageLoader(new GlideImageLoader()).start();
        //设置点击事件
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Rapid repeat taps are dropped, as in the other tap handlers here.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // Subscription banners never navigate by target: while the app is updating they
                // only show a toast, otherwise billing must be ready and the user not yet
                // subscribed before SubActivity opens with an empty flag extra.
                if ("subscription".equals(index.Banner.get(position).Type)) {
                    if (AppHolder.getInstance().isUpdating()) {
                        ToastHelper.showToast(getContext(), "即将开放");
                    } else {
                        IapHelper iapHelper = AppHolder.getInstance().getDataStore();
                        if (iapHelper.isBillingReady()) {
                            if (iapHelper.isSubscribed()) {
                                ToastHelper.showToast(getContext(), getString(R.string.you_are_already_a_vip));
                            } else {
                                Intent intent = new Intent(getActivity(), SubActivity.class);
                                intent.putExtra("flag", "");
                                startActivity(intent);
                            }
                        } else {
                            ToastHelper.showToast(getContext(), getString(R.string.totast_google_service_error));
                        }
                    }
                    return;
                }
                // Other banners navigate only when their target names a category uuid; a null
                // target or an empty uuid makes the tap do nothing.
                TargetInfo t = index.Banner.get(position).Target;
                if (t != null) {
                    if (!TextUtils.isEmpty(t.CategoryUuid)) {
                        List<CategoriesInfo> list = index.Categories;
                        for (int i = 0; i < list.size(); i++) {
                            // There is no break, so every category whose uuid matches opens an
                            // activity with its own index.
                            if (list.get(i).CategoryUuid.equals(t.CategoryUuid)) {
                                //点击
                                CategoriesActivity.start(getActivity(), list.get(i), i);
                            }
                        }

                    }
                }
            }
        });

        // In the category grid the adapter position is passed on as the category index, matching
        // the index the banner handler passes for the same list.
        AlbumAdapter albumAdapter = new AlbumAdapter(index.Categories);
        albumAdapter.setItemClickListener(new ViewTargetCallback<CategoriesInfo>() {
            @Override
            public void onViewAction(View view, CategoriesInfo data, int position, int type) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                CategoriesActivity.start(getActivity(), data, position);
            }
        });

        // Both lists pad every item by this size on all four sides, so neighbours sit twice this
        // apart: with 8 px, there is 8 px at the edges and 16 px between items.
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.album_line);

        albumRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = dimensionPixelSize;
                outRect.top = dimensionPixelSize;
                outRect.left = dimensionPixelSize;
                outRect.right = dimensionPixelSize;
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        albumRecyclerView.setLayoutManager(gridLayoutManager);
        albumRecyclerView.setAdapter(albumAdapter);

        //编辑精选

        List<ItemInfo> hotItems = index.EditorChoices;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = dimensionPixelSize;
                outRect.top = dimensionPixelSize;
                outRect.left = dimensionPixelSize;
                outRect.right = dimensionPixelSize;
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);

        //横向滑动
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with all stored records; refreshAdapter later calls reloadRecords to
        // update them.
        adapter = new PolyListAdapter(GreenDaoManager.getInstance().getAllRecord(), 0, R.layout.new_item);
        adapter.setItems((ArrayList<ItemInfo>) hotItems);
        // Subscribers get no unlock icons; only the subscribed case is set here, and
        // refreshAdapter sets both cases on each resume.
        boolean hasLocalData = AppHolder.getInstance().isSubscribed();
        if (hasLocalData) {
            adapter.setShowUnlockIcons(false);
        }
        adapter.setItemClickListener(new PolyListAdapter.OnItemTapListener() {
            @Override
            public void onItemTap(int position, ItemInfo item, ArrayList<Integer> placedIndexes, int pathCount) {
                // helper is created in onResume, which runs before the list can be tapped; the tap
                // is handed over with the item's placed indexes and path count.
                helper.onItemClicked(getMainActivity(), item, position, placedIndexes, pathCount);
            }
        });
        recyclerView.addOnScrollListener(new GlideLoadImageListener(getContext()));
        recyclerView.setAdapter(adapter);
        // Runs once per view creation; the link is not updated on resume.
        updateSeeAllVisibility();
    }

    private void updateSeeAllVisibility() {
        ArrayList<ItemInfo> newItems = AppHolder.getInstance().getNewItems();
        if (newItems.size() > 0) {
            seeAllView.setVisibility(View.VISIBLE);
        } else {
            seeAllView.setVisibility(View.GONE);
        }
    }

    /**
     * Only read when the helper is created.
     */
    private AdController rewardedVideoAd;

    @Override
    public void onResume() {
        super.onResume();
        // The rewarded video is re-requested on every resume. Its reward opens the item the helper
        // left pending. The helper keeps the controller from the first resume only.
        rewardedVideoAd = AdManager.getInstance().loadRewardedVideo(getMainActivity(),new AdCallback() {
            @Override
            public void onRewarded() {
               selectPendingItem();
            }
        });
        if (helper == null){
            helper = new ItemDialogController(getMainActivity(), rewardedVideoAd);
        }
        // Posting to the main looper delays the refresh until after onResume returns, so the
        // adapter update runs in a later message.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshAdapter();
            }
        });
    }

    /**
     * Runs after every resume, so changes made while the tab was away, such as a new subscription,
     * show on return: icons follow the current subscription state and records are reloaded before
     * a full redraw.
     */
    void refreshAdapter(){
        if (adapter != null){
            boolean hasLocalData = AppHolder.getInstance().isSubscribed();
            if (hasLocalData) {
                adapter.setShowUnlockIcons(false);
            } else {
                adapter.setShowUnlockIcons(true);
            }
            adapter.reloadRecords();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Hidden tabs stop the carousel and visible ones restart it; the null checks cover hints
        // that arrive before initContent has assigned the banner.
        if (!isVisibleToUser){
            if (banner != null) {
                banner.stopAutoPlay();
            }
            return;
        }
        if (banner != null) {
            banner.startAutoPlay();
        }
    }

    /**
     * Called when the rewarded video rewards. A pending item is opened, added to the ignored ids and
     * its name shown. With none pending, the name is cleared.
     */
    private void selectPendingItem() {
        // The reward is ignored if no helper exists yet.
        if (helper != null) {
            ItemInfo pending = helper.getPendingItem();
            if (pending != null) {
                helper.openItem(pending);
                AppHolder.getInstance().addIgnoredId(pending.Uuid);
                getMainActivity().reportRewardedVideo(pending.Name);
            }else{
                getMainActivity().reportRewardedVideo("");
            }
        }
    }


}
