/*
 * Checks when the app shows interstitial and rewarded ads. countInterstitials wraps the app's ad
 * provider so that each closed interstitial adds one to shown and is then passed on to the app's
 * own listener; every test reads that counter. pass advances the main looper's clock so that
 * delayed posts run. The tests cover MainActivity across two runs, a save on the share screen, ads
 * requested before they have loaded, and leaving or finishing a picture in the editor, where the
 * tracker's abandon events are also counted.
 */
package com.poly.book;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

import com.kochava.base.Tracker;
import com.poly.art.ad.AdHelperFactory;
import com.poly.book.ad.AdController;
import com.poly.book.ad.AdLoadListener;
import com.poly.book.ad.AdManager;
import com.poly.book.greendao.GreenDaoManager;
import com.poly.book.view.SvgView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class InterstitialTest extends EditorHarness {
    /**
     * Counts interstitials closed since the test started; each test gets a fresh instance, so it
     * starts at 0.
     */
    private int shown;

    /** The app's own ad provider, told when one of its interstitials has been shown and closed. */
    @Before
    public void countInterstitials() {
        AdManager.getInstance().setProvider(new AdHelperFactory() {
            @Override
            public AdController createInterstitial(Context context, final AdLoadListener listener) {
                // super still creates the real interstitial; only its listener is wrapped.
                return super.createInterstitial(context, new AdLoadListener() {
                    @Override
                    public void onAdClosed() {
                        shown++;
                        // The app's listener can be null, as when loadInterstitial is called with
                        // null below.
                        if (listener != null) listener.onAdClosed();
                    }

                    @Override
                    public void onAdNotShown() {
                        if (listener != null) listener.onAdNotShown();
                    }
                });
            }
        });
    }

    private static void pass(long seconds) {
        // idleFor moves Robolectric's clock forward and runs every task that falls due within that
        // time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void shownThreeSecondsAfterStartFromTheSecondRunAndAfterSaving() {
        ActivityController<MainActivity> firstRun = Robolectric.buildActivity(MainActivity.class).setup();
        pass(4);
        assertEquals(0, shown);
        // Destroying the first activity ends that run, so the next setup counts as the second run.
        firstRun.pause().stop().destroy();

        Robolectric.buildActivity(MainActivity.class).setup();
        // The count is still 0 two seconds after start and 1 after four, which places the delay
        // between those two bounds.
        pass(2);
        assertEquals(0, shown);
        pass(2);
        assertEquals(1, shown);

        // Save on the share screen: the interstitial follows once the replay is done.
        String tree = "6a3b41c5-facf-56a6-ae67-71bbc2949f0c";
        // One finished piece is stored for this picture so that the share screen has progress to
        // replay.
        GreenDaoManager.getInstance().addOrUpdateRecord(tree, new ArrayList<>(Arrays.asList(0)), 1L);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("svgId", tree)).setup().get();
        // Robolectric draws no frames: draw the picture as the screen would, so it has its pieces
        // before the replay asks for them.
        SvgView picture = share.findViewById(R.id.svgView);
        picture.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        waitFor(() -> !picture.getPaths().isEmpty());
        RecyclerView targets = share.findViewById(R.id.recycleView);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Target 0 is the save action; the second interstitial is then awaited while the looper
        // runs in 100 ms steps.
        targets.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown == 2;
        });
    }

    @Test
    public void adsAskedForBeforeTheyHaveLoadedShowOnceLoaded() {
        // Both ads are requested and hidden at once, before they have loaded; one second later one
        // interstitial must have closed and one reward been granted.
        AdManager.getInstance().loadInterstitial(RuntimeEnvironment.getApplication(), null).hide();
        // A one-element array lets the lambda add to the count, because a captured local must be
        // effectively final.
        int[] rewards = {0};
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.getInstance().loadRewardedVideo(host, () -> rewards[0]++).hide();
        pass(1);
        assertEquals(1, shown);
        assertEquals(1, rewards[0]);
    }

    private static long editAbandonEvents() {
        // Counts the sent tracker events whose placement value is artwork_edit_abandon.
        return Tracker.getSentEvents().stream()
                .filter(event -> "artwork_edit_abandon".equals(event.getValues().get("placement"))).count();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void leavingAPictureUnfinishedShowsOneOnTheMainScreenAndFinishingItShowsNone() {
        Tracker.clearSentEvents();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        pass(4);
        assertEquals(0, shown);
        main.pause();
        openHouse();
        // Backing out of the unfinished House is the abandon case: one interstitial and one
        // abandon event when the main screen resumes.
        editor.onBackPressed();
        controller.pause().stop().destroy();
        main.resume();
        pass(1);
        assertEquals(1, shown);
        assertEquals(1, editAbandonEvents());

        main.pause();
        // finishHouse completes the picture; the counts stay at 1 afterwards, so finishing shows
        // no ad and sends no abandon event.
        finishHouse();
        controller.pause().stop().destroy();
        main.resume();
        pass(1);
        assertEquals(1, shown);
        assertEquals(1, editAbandonEvents());
    }
}
