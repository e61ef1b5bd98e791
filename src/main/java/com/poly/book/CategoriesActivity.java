/*
 * Shows a two-column grid of items, either the list of a category passed in the launch intent or,
 * when no category is passed, the app's list of new items, and closes itself when that list is
 * empty. initViews fills mList and builds the adapter, and each resume posts refreshList, which
 * sets unlock icons by subscription state, redraws the last tapped cell and requests a rewarded
 * video. A tap stores its index and hands the item to the dialog helper; when a video reward
 * arrives, applyPendingSelection opens the helper's pending item and adds its id to the app's
 * ignored ids.
 */
package com.poly.book;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.poly.book.ad.AdCallback;
import com.poly.book.ad.AdController;
import com.poly.book.ad.AdManager;
import com.poly.book.adapter.PolyListAdapter;
import com.poly.book.app.AppHolder;
import com.poly.book.app.BaseActivity;
import com.poly.book.bean.CategoriesInfo;
import com.poly.book.bean.ItemInfo;
import com.poly.book.greendao.GreenDaoManager;
import com.poly.book.util.Analytics;
import com.poly.book.util.ItemDialogController;
import com.poly.book.view.GlideLoadImageListener;

import java.util.ArrayList;

public class CategoriesActivity extends BaseActivity {
    /**
     * Intent extra keys shared by the start methods and initViews, so both sides must use the same
     * strings.
     */
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_POSITION = "position";
    private PolyListAdapter mAdapter;
    private RecyclerView recyclerView;
    private TextView titleView;
    private String title;
    private AdController mRewardedVideoAd;
    private ArrayList<ItemInfo> mList = new ArrayList<>();
    private ItemDialogController mItemDialogHelper;

    /**
     * Index of the last tapped cell, or -1 before any tap; refreshList redraws this single cell
     * only when it is above -1.
     */
    private int mSelectedIndex = -1;
    private int mStartPosition;

    /**
     * The category goes in as a Parcelable extra, read back with getParcelableExtra in initViews.
     */
    public static void start(Activity context, CategoriesInfo category, int position) {
        Intent intent = new Intent(context, CategoriesActivity.class);
        intent.putExtra(EXTRA_DATA, category);
        intent.putExtra(EXTRA_POSITION, position);
        context.startActivity(intent);
    }

    /**
     * Launching without extras makes initViews fall back to the new items and the see-all title.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, CategoriesActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_category;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHolder.getInstance().getDataStore().checkSubscription();
        // Posting defers refreshList to a later pass of the main looper, after onResume and the
        // rest of the resume have returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshList();
            }
        });
    }

    void refreshList() {
        // mAdapter is still null when initViews finished early on an empty list, so the adapter
        // work is skipped but the video request below still runs.
        if (mAdapter != null) {
            if (AppHolder.getInstance().getDataStore().isSubscribed()) {
                mAdapter.setShowUnlockIcons(false);
            } else {
                mAdapter.setShowUnlockIcons(true);
            }
            mAdapter.notifyDataSetChanged();
            // notifyDataSetChanged rebinds every cell; the tapped one is then refreshed on its
            // own, for example position 5 after coming back from that item.
            if (mSelectedIndex > -1) {
                mAdapter.refreshItem(mSelectedIndex);
            }
        }
        // A rewarded video is requested on every refresh, so on every resume. Its reward applies
        // whatever selection the dialog helper holds.
        mRewardedVideoAd = AdManager.getInstance().loadRewardedVideo(this, new AdCallback() {
            @Override
            public void onRewarded() {
                applyPendingSelection();
            }
        });
        // Created once, so the helper keeps the rewarded video from the first refresh.
        if (mItemDialogHelper == null)
            mItemDialogHelper = new ItemDialogController(this, mRewardedVideoAd);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Intent intent = getIntent();
        // Defaults to 0 when the activity was started without a position.
        mStartPosition = intent.getIntExtra(EXTRA_POSITION, 0);

        // Null when launched through start(Activity), which selects the new-items branch.
        CategoriesInfo info = intent.getParcelableExtra(EXTRA_DATA);
        if (info == null) {
            ArrayList<ItemInfo> items = AppHolder.getInstance().getNewItems();
            mList.clear();
            mList.addAll(items);
            title = getString(R.string.see_all);
        } else {
            Analytics.trackContent(info.Name, info.CategoryUuid);
            title = AppHolder.getInstance().localizeName(info.Localization, info.Name);
            ArrayList<ItemInfo> items = info.List;
            // A category with a null list leaves mList empty, so the check below closes the
            // activity.
            if (items != null) {
                mList.clear();
                mList.addAll(items);
            }
        }
        // Finishing and returning here means no views or adapter are set up for an empty list.
        if (mList == null || mList.size() <= 0) {
            finish();
            return;
        }

        recyclerView = findViewById(R.id.recycleView);
        titleView = findViewById(R.id.title);
        titleView.setText(title);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter receives every stored record from the GreenDao manager along with the grid
        // layout for its cells.
        mAdapter = new PolyListAdapter(GreenDaoManager.getInstance().getAllRecord(), 2, R.layout.adapter_grid_poly);
        mAdapter.setItems(mList);
        mAdapter.setItemClickListener(new PolyListAdapter.OnItemTapListener() {
            @Override
            public void onItemTap(int position, ItemInfo item, ArrayList<Integer> placedIndexes, int pathCount) {
                // Kept so the next refreshList redraws this cell.
                mSelectedIndex = position;
                mItemDialogHelper.onItemClicked(
                    CategoriesActivity.this,
                    item,
                    position,
                    placedIndexes,
                    pathCount
                );
            }
        });
        recyclerView.addOnScrollListener(new GlideLoadImageListener(this));
        recyclerView.setAdapter(mAdapter);
    }

    // Runs when the video rewards: opens the item that was waiting for it.
    private void applyPendingSelection() {
        // The helper is only created after the first rewarded video request.
        if (mItemDialogHelper == null)
            return;
        ItemInfo item = mItemDialogHelper.getPendingItem();
        if (item != null) {
            mItemDialogHelper.openItem(item);
            // Only a rewarded open adds the item's Uuid to the ignored ids; with no pending item
            // the reward is still reported, under an empty name.
            AppHolder.getInstance().addIgnoredId(item.Uuid);
            reportRewardedVideo(item.Name);
        } else {
            reportRewardedVideo("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
