/*
 * Exercises the piece editor on House through EditorHarness, with NATIVE graphics so that piece
 * bounds match what is drawn. Most tests reset the picture and drag tray chips with simulated
 * touches. They then read three things: the drawing's progress list, the tray's item count, and
 * the record that GreenDaoManager holds after the activity pauses. Other tests cover the hint area
 * with its tip count in AppHolder, the saved time and the hand-off to the share screen, zoom
 * layout, and an editor launched without a picture.
 */
package com.poly.book;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.poly.book.app.AppHolder;
import com.poly.book.greendao.GreenDaoManager;
import com.poly.book.util.Prefs;
import com.poly.book.view.ZoomSvgView;
import com.poly.book.view.dialog.PolyTipDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PolyEditorActivityTest extends EditorHarness {

    @Test
    public void dragsAPieceFromTheTrayOntoItsPlaceAndBackSavesTheProgress() {
        openHouse();
        // The first-time dialog shows on opening; closing it must clear the edit_first_time
        // preference.
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertFalse((boolean) Prefs.get(editor, "edit_first_time", true));
        // Reset returns all five pieces to the tray; settle redraws before the count is read.
        editor.findViewById(R.id.reset).performClick();
        settle();
        assertEquals(5, tray().getItemCount());

        Rect door = place(DOOR);
        // All five pieces are still in the tray in index order, so tray position DOOR holds the
        // door's chip.
        drag(DOOR, door.centerX(), door.centerY());
        assertEquals(Arrays.asList(DOOR), drawing().getProgress());
        assertEquals(4, tray().getItemCount());

        editor.findViewById(R.id.back).performClick();
        assertTrue(editor.isFinishing());
        // The record is read after destroy because progress is saved through the lifecycle that
        // follows back.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList(DOOR), saved().getAllIndex());
    }

    @Test
    public void aPieceDroppedBesideItsPlaceGoesBackToTheTrayAndNothingIsSaved() {
        openHouse();
        editor.findViewById(R.id.reset).performClick();
        settle();
        Rect door = place(DOOR);
        // The drop point is half the door's height plus 4 pixels above its top edge, outside its
        // place, so the piece goes back to the tray.
        drag(DOOR, door.centerX(), door.top - door.height() / 2 - 4);
        assertEquals(0, drawing().getProgress().size());
        assertEquals(5, tray().getItemCount());
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.topPanel)).getChildCount());

        // Pausing alone is enough to write the record, and its saved index list is empty.
        controller.pause();
        assertEquals(0, saved().getAllIndex().size());
    }

    @Test
    public void theHintAreaPlacesAPieceForOneOfFiveHintsAndAVideoRefillsThemToFive() {
        AppHolder hints = AppHolder.getInstance();
        assertEquals(5, hints.getTipCount());
        openHouse();
        editor.findViewById(R.id.reset).performClick();
        settle();
        // A drop in the hint area places the dragged piece at the cost of one tip, so 5 becomes 4.
        dragToHints(DOOR);
        assertEquals(Arrays.asList(DOOR), drawing().getProgress());
        assertEquals(4, hints.getTipCount());

        // useTip is called until it returns false, which drains the count to 0.
        while (hints.useTip()) { }
        assertEquals(0, hints.getTipCount());
        // With no tips left a hint drop places nothing: the door stays the only placed piece, 4
        // chips remain in the tray, and the tip offer dialog opens.
        dragToHints(ROOF);
        assertEquals(Arrays.asList(DOOR), drawing().getProgress());
        assertEquals(4, tray().getItemCount());
        PolyTipDialog offer = (PolyTipDialog) ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.watch_ads).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Watching the video sets the count to 5, and the following addTips(5) still leaves 5, so
        // the count stops at five.
        assertEquals(5, hints.getTipCount());
        hints.addTips(5);
        assertEquals(5, hints.getTipCount());
    }

    @Test
    public void theSavedTimeMovesOnlyWhenMorePiecesAreDoneAndTheLastPieceOpensTheShareScreen() {
        // Four of the five pieces are saved with update time 1000, leaving only the door in the
        // tray.
        GreenDaoManager.getInstance().addOrUpdateRecord(HOUSE, new ArrayList<>(Arrays.asList(0, 1, 3, 4)), 1000L);
        openHouse();
        assertEquals(1, tray().getItemCount());
        editor.onBackPressed();
        controller.pause().stop().destroy();
        // Leaving without placing a new piece keeps the stored time at 1000.
        assertEquals(1000L, (long) saved().getUpdateTime());

        finishHouse();
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(HOUSE, share.getStringExtra("svgId"));
        assertTrue(editor.isFinishing());
        controller.pause();
        assertEquals(5, saved().getAllIndex().size());
        // Placing the last piece saves all five indexes and a later time.
        assertTrue(saved().getUpdateTime() > 1000L);
    }

    @Test
    public void aZoomedDrawingKeepsItsShapeBelowOtherViews() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout column = new LinearLayout(host);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(new View(host), ViewGroup.LayoutParams.MATCH_PARENT, 100);
        ZoomSvgView zoom = new ZoomSvgView(host, null);
        column.addView(zoom, ViewGroup.LayoutParams.MATCH_PARENT, 600);
        host.setContentView(column);
        // The view is zoomed to twice its size inside a column whose top 100 pixels belong to
        // another view.
        zoom.animateToScale(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View drawing = zoom.getSvgView();
        // After a second of animation the drawing's laid-out size is twice its measured size in
        // both dimensions, so the aspect ratio is kept.
        assertEquals(2 * drawing.getMeasuredWidth(), drawing.getWidth());
        assertEquals(2 * drawing.getMeasuredHeight(), drawing.getHeight());
    }

    @Test
    public void openedWithoutAPictureItClosesAtOnce() {
        // Only create() runs, with no picture in the intent, and the activity must already be
        // finishing.
        ActivityController<PolyEditorActivity> noItem = Robolectric.buildActivity(PolyEditorActivity.class).create();
        assertTrue(noItem.get().isFinishing());
        noItem.destroy();
    }
}
