/*
 * Checks the category screen under Robolectric. open builds a throwaway host activity and lets
 * CategoriesActivity.start write the launch intent, then builds the screen from that captured
 * intent, so the extras arrive exactly as start sets them. lockIcons reads the lock view's
 * visibility for every grid row by adapter position. The first test compares those visibilities
 * before and after FakeBilling installs a subscription. resetLocale puts the US locale back after
 * each test, because the first test switches to German.
 */
package com.poly.book;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.poly.book.app.AppHolder;
import com.poly.book.app.AppHolderTest;
import com.poly.book.bean.CategoriesInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CategoriesActivityTest extends AppHarness {

    @After
    public void resetLocale() {
        AppHolderTest.useLocale(Locale.US);
    }

    private static CategoriesActivity open(CategoriesInfo category) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CategoriesActivity.start(host, category, 0);
        return Robolectric.buildActivity(CategoriesActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static List<Integer> lockIcons(CategoriesActivity screen) {
        RecyclerView grid = screen.findViewById(R.id.recycleView);
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition only returns holders for rows that have been laid
            // out; setup() lays out the grid, so every row here has one.
            icons.add(grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.type).getVisibility());
        }
        return icons;
    }

    @Test
    public void categoryShowsLocalizedTitleAndItsItemsLockedUnlessSubscribed() {
        AppHolderTest.useLocale(Locale.GERMANY);
        // Category 0 of the bundled data index is expected to be the shapes set, whose German
        // title is Formen.
        CategoriesInfo shapes = AppHolder.getInstance().getDataIndex().Categories.get(0);
        CategoriesActivity screen = open(shapes);
        assertEquals("Formen", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // Envelope is free, Pinwheel "ad", Kite "iap"
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.VISIBLE), lockIcons(screen));

        // The subscription is installed before a fresh screen is opened, so the new adapter reads
        // the subscribed state.
        FakeBilling.install(true);
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.GONE), lockIcons(open(shapes)));
    }

    @Test
    public void categoryWithoutItemsClosesTheScreen() {
        // A category parsed with an empty List must make the activity finish during setup.
        CategoriesInfo empty = new Gson().fromJson("{\"Name\":\"Empty\",\"List\":[]}", CategoriesInfo.class);
        assertTrue(open(empty).isFinishing());
    }
}
