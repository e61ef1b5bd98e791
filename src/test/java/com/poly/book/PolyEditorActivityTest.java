package com.poly.book;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.poly.book.app.AppHolder;
import com.poly.book.bean.ItemInfo;
import com.poly.book.greendao.GreenDaoManager;
import com.poly.book.greendao.model.Record;
import com.poly.book.util.Prefs;
import com.poly.book.view.SvgView;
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
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PolyEditorActivityTest extends AppHarness {
    private static final String HOUSE = "547a2cf5-31e6-5ce2-90b4-c7bf59a2c71d";
    private static final int ROOF = 0, DOOR = 2;
    private final Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
    private ActivityController<PolyEditorActivity> controller;
    private PolyEditorActivity editor;

    /** Opens House (pieces 0 roof, 1 wall, 2 door, 3 ground, 4 sky) as the item dialog does. */
    private void openHouse() {
        ItemInfo house = AppHolder.getInstance().getDataIndex().Categories.get(2).List.get(1);
        assertEquals(HOUSE, house.Uuid);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PolyEditorActivity.start(host, house);
        controller = Robolectric.buildActivity(PolyEditorActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        editor = controller.get();
        settle();
    }

    private SvgView drawing() {
        return ((ZoomSvgView) editor.findViewById(R.id.zoom)).getSvgView();
    }

    private RecyclerView.Adapter<?> tray() {
        return ((RecyclerView) editor.findViewById(R.id.recycleView)).getAdapter();
    }

    /** Draws frames until the drawing shows its pieces at its size, lets a second pass (the opening zoom) and draws again. */
    private void settle() {
        BooleanSupplier shown = () -> {
            editor.getWindow().getDecorView().draw(new Canvas(screen));
            Rect all = new Rect();
            for (int i = 0; i < drawing().getPaths().size(); i++) all.union(drawing().getPaths().get(i).getBounds());
            return tray() != null && Math.abs(all.width() - drawing().getWidth()) <= 1;
        };
        waitFor(shown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(shown);
    }

    /** Where a piece's place is in the window. */
    private Rect place(int piece) {
        int[] at = new int[2];
        drawing().getLocationInWindow(at);
        Rect r = drawing().getPaths().get(piece).getBounds();
        r.offset(at[0], at[1]);
        return r;
    }

    private void touch(int action, float x, float y) {
        editor.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A finger takes the tray chip at trayPos and moves until the piece it drags is centred on x, y. */
    private void drag(int trayPos, int x, int y) {
        RecyclerView list = editor.findViewById(R.id.recycleView);
        View chip = list.findViewHolderForAdapterPosition(trayPos).itemView.findViewById(R.id.image);
        int[] at = new int[2];
        chip.getLocationInWindow(at);
        float fx = at[0] + chip.getWidth() / 2f, fy = at[1] + chip.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, fx, fy);
        touch(MotionEvent.ACTION_MOVE, fx, fy);
        View piece = ((ViewGroup) editor.findViewById(R.id.topPanel)).getChildAt(0);
        piece.getLocationInWindow(at);
        fx += x - at[0] - piece.getWidth() / 2f;
        fy += y - at[1] - piece.getHeight() / 2f;
        touch(MotionEvent.ACTION_MOVE, fx, fy);
        touch(MotionEvent.ACTION_UP, fx, fy);
        settle();
    }

    private void dragToHints(int trayPos) {
        int[] at = new int[2];
        editor.findViewById(R.id.tip_layout).getLocationInWindow(at);
        drag(trayPos, 40, at[1] - 10);
    }

    private Record saved() {
        return GreenDaoManager.getInstance().getRecord(HOUSE);
    }

    @Test
    public void dragsAPieceFromTheTrayOntoItsPlaceAndBackSavesTheProgress() {
        openHouse();
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertFalse((boolean) Prefs.get(editor, "edit_first_time", true));
        editor.findViewById(R.id.reset).performClick();
        settle();
        assertEquals(5, tray().getItemCount());

        Rect door = place(DOOR);
        drag(DOOR, door.centerX(), door.centerY());
        assertEquals(Arrays.asList(DOOR), drawing().getProgress());
        assertEquals(4, tray().getItemCount());

        editor.findViewById(R.id.back).performClick();
        assertTrue(editor.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList(DOOR), saved().getAllIndex());
    }

    @Test
    public void aPieceDroppedBesideItsPlaceGoesBackToTheTrayAndNothingIsSaved() {
        openHouse();
        editor.findViewById(R.id.reset).performClick();
        settle();
        Rect door = place(DOOR);
        drag(DOOR, door.centerX(), door.top - door.height() / 2 - 4);
        assertEquals(0, drawing().getProgress().size());
        assertEquals(5, tray().getItemCount());
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.topPanel)).getChildCount());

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
        dragToHints(DOOR);
        assertEquals(Arrays.asList(DOOR), drawing().getProgress());
        assertEquals(4, hints.getTipCount());

        while (hints.useTip()) { }
        assertEquals(0, hints.getTipCount());
        dragToHints(ROOF);
        assertEquals(Arrays.asList(DOOR), drawing().getProgress());
        assertEquals(4, tray().getItemCount());
        PolyTipDialog offer = (PolyTipDialog) ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.watch_ads).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, hints.getTipCount());
        hints.addTips(5);
        assertEquals(5, hints.getTipCount());
    }

    @Test
    public void theSavedTimeMovesOnlyWhenMorePiecesAreDoneAndTheLastPieceOpensTheShareScreen() {
        GreenDaoManager.getInstance().addOrUpdateRecord(HOUSE, new ArrayList<>(Arrays.asList(0, 1, 3, 4)), 1000L);
        openHouse();
        assertEquals(1, tray().getItemCount());
        editor.onBackPressed();
        controller.pause().stop().destroy();
        assertEquals(1000L, (long) saved().getUpdateTime());

        openHouse();
        Rect door = place(DOOR);
        drag(0, door.centerX(), door.centerY());
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(HOUSE, share.getStringExtra("svgId"));
        assertTrue(editor.isFinishing());
        controller.pause();
        assertEquals(5, saved().getAllIndex().size());
        assertTrue(saved().getUpdateTime() > 1000L);
    }
}
