/*
 * Opening CategoriesActivity with a category in its "data" extra sends a tracking event. Clearing
 * the sent events first and reading the last one afterwards isolates that event, which must have
 * type 11 and carry the user id and the category name.
 */
package com.poly.book.util;

import android.content.Intent;

import com.kochava.base.Tracker;
import com.poly.book.AppHarness;
import com.poly.book.CategoriesActivity;
import com.poly.book.app.AppHolder;
import com.poly.book.bean.CategoriesInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AnalyticsTest extends AppHarness {

    @Test
    public void openingACategorySendsAContentEventWithTheUserId() {
        Tracker.clearSentEvents();
        CategoriesInfo category = AppHolder.getInstance().getDataIndex().Categories.get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoriesActivity.class)
                .putExtra("data", category);
        Robolectric.buildActivity(CategoriesActivity.class, intent).setup();

        Tracker.Event event = Tracker.getSentEvents().get(Tracker.getSentEvents().size() - 1);
        assertEquals(11, event.getType());
        // The user_id value must equal AppHolder's user id exactly.
        assertEquals(AppHolder.getInstance().getUserId(), event.getValues().get("user_id"));
        assertEquals(category.Name, event.getValues().get("name"));
    }
}
