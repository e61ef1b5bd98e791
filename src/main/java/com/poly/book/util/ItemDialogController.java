/*
 * Decides what tapping a coloring item does, based on its saved progress, the subscription state
 * and the item's type. Finished items get a bottom sheet with a rendered preview, redraw and
 * share. Items in progress, and other items for subscribers, go straight to the editor. Gated ad
 * or iap items show an unlock dialog that leads to a rewarded video or the subscription screen. An
 * interstitial is loaded at construction.
 */
package com.poly.book.util;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.poly.book.PolyEditorActivity;
import com.poly.book.R;
import com.poly.book.ShareActivity;
import com.poly.book.SubActivity;
import com.poly.book.ad.AdController;
import com.poly.book.ad.AdLoadListener;
import com.poly.book.ad.AdManager;
import com.poly.book.app.AppHolder;
import com.poly.book.bean.ItemInfo;
import com.poly.book.greendao.GreenDaoManager;
import com.poly.book.view.BottomDialog;
import com.poly.book.view.ViewClickListener;
import com.poly.book.view.dialog.NoAdsDialog;
import com.poly.book.view.dialog.UnlockDialog;
import com.poly.book.view.dialog.UnlockDialog.UnlockListener;
import com.poly.book.view.glide.PageRef;

import java.io.File;
import java.util.ArrayList;

/**
 * Routes a clicked item to a redraw dialog, the editor or an unlock dialog. It also hears whether
 * its interstitial closed or was not shown, and opens the last clicked item on either outcome.
 */
public class ItemDialogController implements AdLoadListener {
    /**
     * Hosts openItem and openSubscription. Inside onItemClicked a parameter of the same name
     * shadows it, so the dialogs and the share intent use the caller's activity.
     */
    private Activity activity;
    private AdController rewardedVideoAd;
    /**
     * Set on every click that passes the fast-click guard, whichever branch then runs, so a later
     * ad callback opens the most recent tap.
     */
    private ItemInfo currentItem;
    /**
     * A copy holding only Uuid, New, Name and Type, made when the unlock dialog is shown; nothing
     * here clears it.
     */
    private ItemInfo pendingItem;
    private AdController interstitialAd;

    public ItemDialogController(@NonNull Activity activity, @NonNull AdController rewardedVideoAd) {
        this.activity = activity;
        this.rewardedVideoAd = rewardedVideoAd;
        // Registers this controller as the load listener, so onAdClosed and onAdNotShown act on
        // currentItem.
        interstitialAd = AdManager.getInstance().loadInterstitial(activity, this);
    }

    public void onItemClicked(final Activity activity, final ItemInfo item, final int position, final ArrayList<Integer> placedIndexes, final int pathCount) {
        // Rapid repeat taps are dropped before any state changes, so currentItem keeps the earlier
        // item.
        if (ClickUtil.isFastClick()) {
            return;
        }
        currentItem = item;
        String type = item.Type;
        // Placed indexes as many as the paths count as finished. A shorter non-empty list
        // reopens the editor directly.
        if (placedIndexes != null && placedIndexes.size() == pathCount) {
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_redraw, null);
            final BottomDialog bottomDialog = new BottomDialog(activity);
            bottomDialog.setContentView(view);

            ImageView imageView = view.findViewById(R.id.image);

            view.findViewById(R.id.redraw).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomDialog.dismiss();
                    // Redraw stores an empty index list with the current time, resetting saved
                    // progress for this id.
                    GreenDaoManager.getInstance().addOrUpdateRecord(item.Uuid, new ArrayList<Integer>(), System.currentTimeMillis());
                    interstitialAd.destroy();
                }
            });
            view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomDialog.dismiss();
                    Intent intent = new Intent(activity, ShareActivity.class);
                    intent.putExtra("svgId", item.Uuid);
                    activity.startActivity(intent);
                }
            });
            bottomDialog.show();

            // The preview load starts after the dialog is shown and fills the image view
            // asynchronously.
            File file = AppHolder.getInstance().getSvgFile(item.Uuid);
            // The preview is rendered from the stored SVG file combined with the placed indexes.
            PageRef colorShot = new PageRef(file.getAbsolutePath(), placedIndexes);

            Glide.with(activity)
                    .load(colorShot)
                    .into(imageView);
        } else if (placedIndexes != null && placedIndexes.size() > 0) {
            openItem(item);
        } else if (AppHolder.getInstance().getDataStore().isSubscribed()) {
            // Subscribers skip every lock check. This is tested only after progress, so a
            // subscriber with a finished item still gets the redraw sheet.
            openItem(item);
        } else if ("ad".equalsIgnoreCase(type) || "iap".equalsIgnoreCase(type)) {
            // When isIdAvailable returns true the unlock dialog is shown. When it returns false
            // the item opens at once and removeIgnoredId is called for its id.
            if (AppHolder.getInstance().isIdAvailable(item.Uuid)) {
                pendingItem = new ItemInfo();
                pendingItem.Uuid = item.Uuid;
                pendingItem.New = item.New;
                pendingItem.Name = item.Name;
                pendingItem.Type = item.Type;
                UnlockDialog dialog = new UnlockDialog(activity, R.style.NoTitleDialogStyle);
                // The back key and outside taps cannot dismiss it.
                dialog.setCancelable(false);
                dialog.setListener(new UnlockListener() {
                    @Override
                    public void onWatchAdsClicked() {
                        // This checks rewardedVideoAd, the AdController passed in, not interstitialAd.
                        // When it is not loaded, the user is offered a subscription instead.
                        if (rewardedVideoAd.isLoaded()) {
                            rewardedVideoAd.hide();
                        } else {
                            // Starting a load here lets a later tap on the same button find the
                            // video ready.
                            rewardedVideoAd.load();
                            NoAdsDialog noAdsDialog = new NoAdsDialog(activity, R.style.NoTitleDialogStyle);
                            noAdsDialog.setListener(new ViewClickListener() {
                                @Override
                                public void onViewClicked(View v) {
                                    openSubscription();
                                }
                            });
                            noAdsDialog.setCancelable(false);
                            noAdsDialog.show();
                        }
                    }

                    @Override
                    public void onFreeClicked() {
                        openSubscription();
                    }
                });
                dialog.show();
            } else {
                openItem(item);
                AppHolder.getInstance().removeIgnoredId(item.Uuid);
            }
        } else {
            interstitialAd.destroy();
        }
    }

    public void openItem(ItemInfo item) {
        PolyEditorActivity.start(activity, item);
    }

    private void openSubscription() {
        activity.startActivity(new Intent(activity, SubActivity.class));
    }

    /**
     * Returns the copy from the last unlock prompt, or null if none has been shown yet.
     */
    public ItemInfo getPendingItem() {
        return pendingItem;
    }

    @Override
    public void onAdClosed() {
        openItem(currentItem);
    }

    @Override
    public void onAdNotShown() {
        openItem(currentItem);
    }
}
