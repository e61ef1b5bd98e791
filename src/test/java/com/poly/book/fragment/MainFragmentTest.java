/*
 * Opens the home tab with FakeBilling installed unsubscribed and waits until both banner images
 * and the list images are drawn. It checks the category counts and the editor's choice count, then
 * taps a category, each banner and See all, checking which screen each one starts. The
 * throttle-aware tap helper is also used by MyArtsFragmentTest.
 */
package com.poly.book.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.poly.book.AppHarness;
import com.poly.book.CategoriesActivity;
import com.poly.book.FakeBilling;
import com.poly.book.MainActivity;
import com.poly.book.R;
import com.poly.book.SubActivity;
import com.poly.book.bean.CategoriesInfo;
import com.poly.book.util.ClickUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MainFragmentTest extends AppHarness {

    /** A tap well after the last one, which the app's click throttle lets through. */
    static void tap(View view) {
        // isFastClick is called first, so the click below comes 600 ms after it, whatever time an
        // earlier tap left behind.
        ClickUtil.isFastClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        view.performClick();
    }

    private static View imageAt(RecyclerView list, int position) {
        // Scrolling binds the row's view holder; the wait then covers the image, which is drawn
        // later than the bind.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null
                && ((ImageView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image)).getDrawable() != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String openedCategory(MainActivity main, View tapped) {
        tap(tapped);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoriesActivity.class.getName(), next.getComponent().getClassName());
        // The category opened is read from the Parcelable "data" extra of the started
        // CategoriesActivity intent.
        return ((CategoriesInfo) next.getParcelableExtra("data")).Name;
    }

    @Test
    public void homeTabShowsBannersCategoriesAndEditorsChoiceAndOpensWhatIsTapped() {
        FakeBilling.install(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.banner) != null);
        View home = (View) main.findViewById(R.id.banner).getParent();
        ViewGroup banner = home.findViewById(R.id.banner);
        assertEquals(2, banner.getChildCount());
        waitFor(() -> ((ImageView) banner.getChildAt(0)).getDrawable() != null
                && ((ImageView) banner.getChildAt(1)).getDrawable() != null);

        RecyclerView categories = home.findViewById(R.id.album_recycleView);
        // The first three categories show counts 3, 2 and 2.
        String[] counts = {"3", "2", "2"};
        for (int i = 0; i < counts.length; i++) {
            assertEquals(counts[i], ((TextView) imageAt(categories, i).findViewById(R.id.count)).getText().toString());
        }
        RecyclerView editorsChoice = home.findViewById(R.id.recycleView);
        assertEquals(4, editorsChoice.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            imageAt(editorsChoice, i); // drawn from its SVG through PageRef
        }

        assertEquals("Shapes", openedCategory(main, imageAt(categories, 0).findViewById(R.id.image)));
        assertEquals("Nature", openedCategory(main, banner.getChildAt(1)));
        // With no subscription, the first banner opens the subscription screen rather than a
        // category.
        tap(banner.getChildAt(0));
        assertEquals(SubActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.see_all).performClick();
        // The See all intent is run as a real CategoriesActivity, which lists two new items.
        CategoriesActivity newItems = Robolectric.buildActivity(CategoriesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(2, ((RecyclerView) newItems.findViewById(R.id.recycleView)).getAdapter().getItemCount());
    }
}
