package com.poly.book;

import android.app.Activity;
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
import com.poly.book.view.SvgView;
import com.poly.book.view.ZoomSvgView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens House in the editor as the item dialog does, and moves pieces with a finger. Tests that
 * drag run with NATIVE graphics, so the drawing has its pieces where they show.
 */
public abstract class EditorHarness extends AppHarness {
    protected static final String HOUSE = "547a2cf5-31e6-5ce2-90b4-c7bf59a2c71d";
    protected static final int ROOF = 0, DOOR = 2;
    protected final Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
    protected ActivityController<PolyEditorActivity> controller;
    protected PolyEditorActivity editor;

    /** Opens House (pieces 0 roof, 1 wall, 2 door, 3 ground, 4 sky) as the item dialog does. */
    protected void openHouse() {
        ItemInfo house = AppHolder.getInstance().getDataIndex().Categories.get(2).List.get(1);
        assertEquals(HOUSE, house.Uuid);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PolyEditorActivity.start(host, house);
        controller = Robolectric.buildActivity(PolyEditorActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        editor = controller.get();
        settle();
    }

    protected SvgView drawing() {
        return ((ZoomSvgView) editor.findViewById(R.id.zoom)).getSvgView();
    }

    protected RecyclerView.Adapter<?> tray() {
        return ((RecyclerView) editor.findViewById(R.id.recycleView)).getAdapter();
    }

    /** Draws frames until the drawing shows its pieces at its size, lets a second pass (the opening zoom) and draws again. */
    protected void settle() {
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
    protected Rect place(int piece) {
        int[] at = new int[2];
        drawing().getLocationInWindow(at);
        Rect r = drawing().getPaths().get(piece).getBounds();
        r.offset(at[0], at[1]);
        return r;
    }

    protected void touch(int action, float x, float y) {
        editor.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A finger takes the tray chip at trayPos and moves until the piece it drags is centred on x, y. */
    protected void drag(int trayPos, int x, int y) {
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

    protected void dragToHints(int trayPos) {
        int[] at = new int[2];
        editor.findViewById(R.id.tip_layout).getLocationInWindow(at);
        drag(trayPos, 40, at[1] - 10);
    }

    protected Record saved() {
        return GreenDaoManager.getInstance().getRecord(HOUSE);
    }

    /** With all but the door done, drags the door onto its place: the picture is complete. */
    protected void finishHouse() {
        GreenDaoManager.getInstance().addOrUpdateRecord(HOUSE, new ArrayList<>(Arrays.asList(0, 1, 3, 4)), 1000L);
        openHouse();
        Rect door = place(DOOR);
        drag(0, door.centerX(), door.centerY());
    }
}
