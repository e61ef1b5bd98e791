/*
 * With no drawing records, My Arts shows its empty image and hides the grid. After three records
 * are stored and the screen is paused and resumed, the grid lists only the two with progress, and
 * tapping its first cell opens Tree.
 */
package com.poly.book.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.poly.book.AppHarness;
import com.poly.book.MainActivity;
import com.poly.book.R;
import com.poly.book.bean.ItemInfo;
import com.poly.book.greendao.GreenDaoManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyArtsFragmentTest extends AppHarness {

    @Test
    public void myArtsShowsTheEmptyImageThenPicturesWithProgressNewestFirst() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> controller.get().findViewById(R.id.empty_img) != null);
        View empty = controller.get().findViewById(R.id.empty_img);
        RecyclerView grid = ((View) empty.getParent()).findViewById(R.id.recycleView);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, grid.getVisibility());

        GreenDaoManager records = GreenDaoManager.getInstance();
        // House is newest at 300 but has an empty progress list, so it is left out; Tree at 200
        // beats Kite at 100 for position 0.
        records.addOrUpdateRecord("c4a28ce6-12b0-597c-98a4-b412519778c5", new ArrayList<>(Arrays.asList(0)), 100L); // Kite
        records.addOrUpdateRecord("6a3b41c5-facf-56a6-ae67-71bbc2949f0c", new ArrayList<>(Arrays.asList(0, 1)), 200L); // Tree
        records.addOrUpdateRecord("547a2cf5-31e6-5ce2-90b4-c7bf59a2c71d", new ArrayList<>(), 300L); // House, no progress
        // The records were stored after the tab loaded, so pausing and resuming lets the tab read
        // them again.
        controller.pause().resume();
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.findViewHolderForAdapterPosition(0) != null);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(2, grid.getAdapter().getItemCount());

        MainFragmentTest.tap(grid.findViewHolderForAdapterPosition(0).itemView);
        // The picture opened travels as the ItemInfo "file" extra.
        ItemInfo opened = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra("file");
        assertEquals("Tree", opened.Name);
    }
}
