/*
 * Starts the app from its launcher screen under the harness. It checks the hand-off to the main
 * screen, the page and menu counts there, and the bundled data unpacked into app storage.
 */
package com.poly.book;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppHarness {

    @Test
    public void launcherOpensMainScreenWithThreePagesAndUnpacksTheBundledData() {
        // setup takes the splash through create, start and resume. By then it must have started
        // MainActivity and be finishing.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The intent the splash started is reused, so the main screen gets the same extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The adapter may be set only after queued looper work, so the main looper is run until it
        // appears, for at most ten seconds.
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((BottomNavigationView) main.findViewById(R.id.btm)).getMenu().size());
        // The data is expected under files/poly/data, with an index.json and at least one entry in
        // svg.
        File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "poly/data");
        assertTrue(new File(data, "index.json").isFile());
        assertTrue(new File(data, "svg").list().length > 0);
    }
}
