/*
 * Shows the artworks that DataIndex.getMyArtItems picks from the stored records in a two-column
 * grid, rebuilt on every onResume, with an empty image shown instead when none match. Tapping a
 * fully placed piece opens a bottom dialog with a preview and redraw or share actions, and any
 * other piece goes straight to the editor. Redraw clears the record, stores the item in
 * selectedItem and goes through the lazily loaded interstitial, whose closed or not-shown callback
 * opens the editor for that item.
 */
package com.poly.book.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.poly.book.PolyEditorActivity;
import com.poly.book.R;
import com.poly.book.ShareActivity;
import com.poly.book.ad.AdController;
import com.poly.book.ad.AdLoadListener;
import com.poly.book.ad.AdManager;
import com.poly.book.adapter.PolyListAdapter;
import com.poly.book.app.AppHolder;
import com.poly.book.bean.DataIndex;
import com.poly.book.bean.ItemInfo;
import com.poly.book.greendao.GreenDaoManager;
import com.poly.book.greendao.model.Record;
import com.poly.book.util.ClickUtil;
import com.poly.book.view.BottomDialog;
import com.poly.book.view.GlideLoadImageListener;
import com.poly.book.view.glide.PageRef;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyArtsFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private PolyListAdapter adapter;
    private View emptyView;
    /**
     * Item for the editor to open once the interstitial closes or is not shown; it is set only by
     * the redraw action.
     */
    private ItemInfo selectedItem;

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_my_arts;
    }

    @Override
    protected void initViews() {
        emptyView = rootView.findViewById(R.id.empty_img);
        recyclerView = rootView.findViewById(R.id.recycleView);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PolyListAdapter(null, 2, R.layout.adapter_grid_poly);
        adapter.setShowUnlockIcons(false);
        // Taps arrive with the item's placed path indexes and its total path count, which decide
        // between the dialog and the editor.
        adapter.setItemClickListener(new PolyListAdapter.OnItemTapListener() {
            @Override
            public void onItemTap(int position, ItemInfo item, ArrayList<Integer> placedIndexes, int pathCount) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // When the number of placed indexes equals pathCount, a bottom dialog offers
                // redraw or share. Any other count opens the editor directly.
                if (placedIndexes != null && placedIndexes.size() == pathCount) {
                    FragmentActivity activity = getMainActivity();
                    View view = LayoutInflater.from(activity).inflate(R.layout.dialog_redraw, null);
                    final BottomDialog bottomDialog = new BottomDialog(activity);
                    bottomDialog.setContentView(view);
                    ImageView imageView = view.findViewById(R.id.image);
                    View redraw = view.findViewById(R.id.redraw);
                    redraw.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bottomDialog.dismiss();
                            // Overwrites the item's record with an empty placed list and the
                            // current time, so the editor starts the piece with nothing placed.
                            GreenDaoManager.getInstance().addOrUpdateRecord(item.Uuid, new ArrayList<>(), System.currentTimeMillis());
                            // Stored before getInterstitialAd because both ad callbacks read
                            // selectedItem to open the editor.
                            selectedItem = item;
                            getInterstitialAd().destroy();
                        }
                    });
                    View share = view.findViewById(R.id.share);
                    share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bottomDialog.dismiss();
                            Intent intent = new Intent(activity, ShareActivity.class);
                            // ShareActivity receives the item's uuid under the svgId key.
                            intent.putExtra("svgId", item.Uuid);
                            activity.startActivity(intent);
                        }
                    });
                    // The dialog is shown before the preview loads; Glide fills the image view
                    // once the page is rendered.
                    bottomDialog.show();
                    File svgFile = AppHolder.getInstance().getSvgFile(item.Uuid);
                    // The preview is rendered from the item's svg file together with its placed
                    // indexes.
                    Glide.with(activity).load(new PageRef(svgFile.getAbsolutePath(), placedIndexes)).into(imageView);
                } else {
                    // A null placedIndexes list also lands here, as does a partly placed piece
                    // such as 5 of 12 paths.
                    PolyEditorActivity.start(getActivity(), item);
                }
            }
        });
         recyclerView.addOnScrollListener(new GlideLoadImageListener(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Stays null until getInterstitialAd is first called, which here happens only from the redraw
     * action.
     */
    private AdController interstitialAd;
    @Override
    protected AdController getInterstitialAd(){
        // The interstitial is loaded only once per fragment instance. Later calls return the same
        // controller.
        if (interstitialAd == null){
            interstitialAd = AdManager.getInstance().loadInterstitial(mContext,new AdLoadListener(){
                @Override
                public void onAdClosed() {
                    // The editor opens whether the interstitial is shown or not, so a failed load never
                    // blocks redrawing.
                    PolyEditorActivity.start(getMainActivity(), selectedItem);
                }

                @Override
                public void onAdNotShown() {
                    PolyEditorActivity.start(getMainActivity(), selectedItem);
                }
            });
        }
        return interstitialAd;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume reflects records changed while the tab was away, such as after
        // a redraw.
        refreshList();

    }

    public void refreshList() {
        // Before initViews there is no adapter, so calls made then do nothing.
        if (adapter == null) {
            return;
        }
        // Records are reloaded into the adapter before the list is recomputed from the records
        // that have progress.
        adapter.reloadRecords();
        List<Record> records = GreenDaoManager.getInstance().getAllRecordWithProgress();
        DataIndex index = AppHolder.getInstance().getDataIndex();
        if (index != null ) {
            ArrayList<ItemInfo> myArtItems = index.getMyArtItems(records);
            // With no items the list is hidden and the empty image shown; the adapter's items are
            // left as they were.
            if (myArtItems.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                adapter.setItems(myArtItems);
                adapter.notifyDataSetChanged();
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

}
