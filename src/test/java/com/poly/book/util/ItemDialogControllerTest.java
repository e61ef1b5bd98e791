/*
 * Covers what tapping a picture does: it opens the editor directly or shows a dialog first. These
 * are unlock by rewarded video or subscription for locked items, share or redraw for finished
 * ones, and the no-ads dialog when no video is loaded. Tests use the home tab's four editor's
 * choices or CategoriesActivity's two new items. tap returns the next started intent, which is
 * null when a dialog appears instead, and click presses a button in the newest dialog. idleAndNext
 * runs pending main-looper work, since a start caused by a dialog button comes only afterwards.
 */
package com.poly.book.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.poly.book.AppHarness;
import com.poly.book.CategoriesActivity;
import com.poly.book.MainActivity;
import com.poly.book.PolyEditorActivity;
import com.poly.book.R;
import com.poly.book.ShareActivity;
import com.poly.book.SubActivity;
import com.poly.book.app.AppHolder;
import com.poly.book.bean.ItemInfo;
import com.poly.book.greendao.GreenDaoManager;
import com.poly.book.FakeBilling;
import com.poly.book.view.BottomDialog;
import com.poly.book.view.dialog.NoAdsDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Wide enough for the four editor's choices side by side.
@Config(qualifiers = "w800dp-h1280dp")
public class ItemDialogControllerTest extends AppHarness {
    // The home tab's editor's choices: Envelope (free), Pinwheel (ad), Sailboat (iap), Tree (ad).
    private static final String ENVELOPE = "06031b44-51f9-53ae-a709-fb93373e5d86";
    private static final String PINWHEEL = "3a034471-2fc2-5499-b4c7-abbaf6b92bc3";
    private static final String SAILBOAT = "542000c1-00bb-5d9d-8ab8-fd6cb074c9b8";
    private static final String TREE = "6a3b41c5-facf-56a6-ae67-71bbc2949f0c";

    /**
     * Set by openHome, or directly in the category test, before any tap or click.
     */
    private Activity screen;
    private RecyclerView items;

    private void openHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !main.getSupportFragmentManager().getFragments().isEmpty());
        screen = main;
        items = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycleView);
        // Four child views exist only because the wide screen qualifier fits all the choices at
        // once.
        waitFor(() -> items.getChildCount() == 4);
    }

    /** Taps the item at this position, as a user a second after the last tap. */
    private Intent tap(int position) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private Intent idleAndNext() {
        shadowOf(getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    private void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static void assertOpens(Class<?> activity, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    private static void assertEditor(String uuid, Intent intent) {
        assertOpens(PolyEditorActivity.class, intent);
        assertEquals(uuid, ((ItemInfo) intent.getParcelableExtra("file")).Uuid);
    }

    @Test
    public void lockedItemOpensInTheEditorAfterTheRewardedVideoAndIsRemembered() {
        openHome();
        // Pinwheel is ad-locked, so the first tap shows a dialog and starts nothing.
        assertNull(tap(1));
        click(R.id.watch_ads);
        assertEditor(PINWHEEL, idleAndNext());
        // After the video the editor opens, and isIdAvailable reports false for Pinwheel.
        assertFalse(AppHolder.getInstance().isIdAvailable(PINWHEEL));

        Dialog unlock = ShadowDialog.getLatestDialog();
        assertEditor(PINWHEEL, tap(1));
        // The second tap opens the editor directly, and the newest dialog is still the unlock
        // dialog, so no new dialog was shown.
        assertSame(unlock, ShadowDialog.getLatestDialog());
    }

    @Test
    public void finishedItemOffersShareAndRedrawWhichResetsProgressBeforeTheEditor() {
        // Envelope has four pieces.
        GreenDaoManager.getInstance().addOrUpdateRecord(ENVELOPE, new ArrayList<>(Arrays.asList(3, 1, 0, 2)), 1L);
        // With all four piece indices recorded, Envelope counts as finished, so a tap shows the
        // share and redraw dialog.
        openHome();
        assertNull(tap(0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomDialog);
        click(R.id.share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertOpens(ShareActivity.class, share);
        // Share opens ShareActivity with the picture's uuid in "svgId".
        assertEquals(ENVELOPE, share.getStringExtra("svgId"));

        assertNull(tap(0));
        click(R.id.redraw);
        // Redraw empties the record's index list before the editor is started.
        assertTrue(GreenDaoManager.getInstance().getRecord(ENVELOPE).getAllIndex().isEmpty());
        assertEditor(ENVELOPE, idleAndNext());
    }

    @Test
    public void startedAndFreeItemsOpenTheEditorAndLockedOnesOpenForASubscriber() {
        GreenDaoManager.getInstance().addOrUpdateRecord(TREE, new ArrayList<>(Arrays.asList(2)), 1L);
        openHome();
        // Tree is ad-locked, but its record has progress, so it opens directly. Free Envelope,
        // with no record, opens only after idling.
        assertEditor(TREE, tap(3));
        assertNull(tap(0));
        assertEditor(ENVELOPE, idleAndNext());

        // Installing a subscribed FakeBilling lets the iap-locked Sailboat open at once.
        FakeBilling.install(true);
        assertEditor(SAILBOAT, tap(2));
    }

    @Test
    public void withNoVideoLoadedTheCategoryScreenOffersTheSubscription() {
        // The new items: Envelope (free), Tree (ad).
        AppHolder.getInstance().getDataIndex();
        // Built with no intent, CategoriesActivity lists the new items; the getDataIndex call
        // above makes sure the index is loaded first.
        screen = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        items = screen.findViewById(R.id.recycleView);
        waitFor(() -> items.getChildCount() == 2);
        tap(1);
        // The unlock dialog's subscription button opens SubActivity.
        click(R.id.subFree);
        assertOpens(SubActivity.class, shadowOf(screen).getNextStartedActivity());

        tap(1);
        click(R.id.watch_ads);
        // The only video is playing now: none is loaded for the next tap.
        tap(1);
        click(R.id.watch_ads);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoAdsDialog);
        click(R.id.subFree);
        assertOpens(SubActivity.class, shadowOf(screen).getNextStartedActivity());
    }
}
