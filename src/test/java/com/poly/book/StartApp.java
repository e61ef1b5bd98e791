/*
 * Runs the app as a launcher would under Robolectric and records what the main screen shows. It
 * resolves the launcher activity for the package and builds it, then keeps building each activity
 * the previous one started, passing its intent along, until one starts nothing. On that last
 * screen it waits for the ViewPager's adapter and for pending work. It then draws the decor view
 * into a PNG at the path given by the screen system property and prints every visible non-empty
 * text.
 */
package com.poly.book;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the manifest's launcher activity with the stub server
 * running, follows it to the main screen, writes a PNG of the screen and prints the texts shown.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only the first matching launcher activity is used.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        System.out.println("launcher: " + launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class)).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null) {
            System.out.println("started: " + next.getComponent().getClassName());
            // visible() attaches each window so that its views get a size for the drawing below.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible().get();
            next = shadowOf(activity).getNextStartedActivity();
        }
        ViewPager pager = activity.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null);
        waitFor(() -> true);
        // Thread.sleep passes real time, which lets work on other threads progress; Robolectric's
        // looper clock does not move with it, so waitFor is called again afterwards.
        Thread.sleep(2000);
        waitFor(() -> true);

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Falls back to target/screen.png when the screen property is not set.
        String file = System.getProperty("screen", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
        printTexts(decor);
    }

    private static void printTexts(View view) throws IOException {
        // Only texts that are shown and non-empty are printed, in depth-first order of the view
        // tree.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
