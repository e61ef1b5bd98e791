/*
 * Checks the rate prompt after a completed picture. MainActivity first shows no RateDialog; the
 * editor then finishes House while the main screen is paused. On resume the dialog shows and
 * AppHolder's pending flag is already cleared. The rate button dismisses the dialog and opens the
 * store page for the package, and a later resume shows no new dialog.
 */
package com.poly.book;

import android.app.Dialog;

import com.poly.book.app.AppHolder;
import com.poly.book.view.dialog.RateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RatePromptTest extends EditorHarness {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNextMainScreenAfterACompletedPictureShowsTheRateDialogOnceAndItsButtonOpensTheStorePage() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateDialog);
        main.pause();
        finishHouse();
        controller.pause().stop().destroy();

        main.resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog && dialog.isShowing());
        assertFalse(AppHolder.getInstance().isRatePromptPending());
        dialog.findViewById(R.id.rate).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("https://play.google.com/store/apps/details?id=" + main.get().getPackageName(),
                shadowOf(main.get()).getNextStartedActivity().getDataString());

        main.pause().resume();
        // The latest dialog is still the same instance, so the further resume created none.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
