/*
 * Opens MainActivity, waits for its pager and the settings controls, and works from the root view.
 * The first test turns off the music and vibration switches and checks that a new screen still
 * shows them off. It also checks the music_switch preference and that vibration no longer happens.
 * The second taps each link button a second apart and checks the data of each started intent.
 */
package com.poly.book.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.poly.book.AppHarness;
import com.poly.book.MainActivity;
import com.poly.book.R;
import com.poly.book.util.ClickUtil;
import com.poly.book.util.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SettingsFragmentTest extends AppHarness {

    private View openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null && main.findViewById(R.id.music) != null);
        // The music switch is used to find the settings page; its root view reaches every settings
        // control.
        return main.findViewById(R.id.music).getRootView();
    }

    @Test
    public void switchesKeepTheirStateAcrossStarts() {
        // A single click turns each switch off, as both start checked.
        View settings = openSettings();
        ((SwitchCompat) settings.findViewById(R.id.music)).performClick();
        ((SwitchCompat) settings.findViewById(R.id.change)).performClick();

        View again = openSettings();
        assertFalse(((SwitchCompat) again.findViewById(R.id.music)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.change)).isChecked());
        // the keys the editor's music and the vibration read
        Application app = RuntimeEnvironment.getApplication();
        // Reading with a default of true proves the stored value itself is false.
        assertFalse((boolean) Prefs.get(app, "music_switch", true));
        // With the vibration switch off, vibrate leaves the vibrator idle.
        ClickUtil.vibrate(app, 50, -1);
        assertFalse(shadowOf((Vibrator) app.getSystemService(Application.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void buttonsOpenStoreShareMailAndLinks() {
        View settings = openSettings();
        Application app = RuntimeEnvironment.getApplication();
        int[] ids = {R.id.review_us, R.id.share, R.id.contact, R.id.terms_use, R.id.policy};
        // expected[i] belongs to ids[i]. Sharing goes through a chooser, so for index 1 the text
        // is read from the inner EXTRA_INTENT: the share_app string followed by the link.
        String[] expected = {"https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                app.getString(R.string.share_app) + "http://share.example/web/ipoly.html", "mailto:" + app.getString(R.string.support_email),
                app.getString(R.string.terms_of_use_link), app.getString(R.string.privacy_policy_link)};
        for (int i = 0; i < ids.length; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            settings.findViewById(ids[i]).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(expected[i], i != 1 ? started.getDataString()
                    : started.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // With no billing service, the VIP button gives the same service-error toast as the
        // subscription screen.
        settings.findViewById(R.id.vip).performClick();
        assertEquals(app.getString(R.string.totast_google_service_error), ShadowToast.getTextOfLatestToast());
    }
}
