/*
 * Tests the share screen for a finished Envelope. setUp pauses the Choreographer and grants
 * storage permissions. open stores the completed record, starts the activity, writes VIDEO to the
 * file the screen shares, and draws the window once so the picture has paths. waitForReplay runs
 * the looper until fireworks have appeared and the replay button is visible, then expects one chip
 * view per piece. The tests tap grid targets and check where the video goes: into Pictures with a
 * media scan and a toast, or to other apps through a FileProvider URI that carries read
 * permission.
 */
package com.poly.book;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.github.jinatonic.confetti.ConfettiView;
import com.poly.book.app.AppHolder;
import com.poly.book.greendao.GreenDaoManager;
import com.poly.book.view.PolyChipView;
import com.poly.book.view.SvgView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NATIVE: the recorder's surface cannot be drawn on, so its frames stop and the test stands in for its file. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest extends AppHarness {
    /** "Envelope": four pieces. */
    private static final String ENVELOPE = "06031b44-51f9-53ae-a709-fb93373e5d86";
    /**
     * Eight fixed bytes written as the recording; every copy the screen makes is compared with
     * them byte for byte.
     */
    private static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p'};

    @Before
    public void setUp() {
        // With the Choreographer paused no frames run on their own, so open draws the window by
        // hand.
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs the main looper for the given time in steps, so chained delays run within it. */
    private static void idle(long millis) {
        // Steps are 20 ms, so a delay posted by a task can run in a later step: 1000 ms gives 50
        // steps, and any value from 1 to 20 gives a single step.
        for (long step = 0; step < millis; step += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Opens the share screen for the finished Envelope, as the finished item's Share does. */
    private ShareActivity open() throws IOException {
        AppHolder.getInstance().getDataIndex();
        // All four piece indexes, 0 to 3, stored in the order 2, 0, 3, 1.
        GreenDaoManager.getInstance().addOrUpdateRecord(ENVELOPE, new ArrayList<>(Arrays.asList(2, 0, 3, 1)), 1L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("svgId", ENVELOPE);
        // visible() attaches the window, so the decor view has a size to draw at.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().visible().get();
        // Robolectric's MediaRecorder writes nothing: stand in for it with the file ViewRecorder records.
        try (FileOutputStream out = new FileOutputStream(AppHolder.getInstance().getSavedDir() + "share_file.mp4")) {
            out.write(VIDEO);
        }
        // Robolectric draws no frames: draw the window once, as the display would.
        idle(20);
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        SvgView svgView = activity.findViewById(R.id.svgView);
        waitFor(() -> !svgView.getPaths().isEmpty());
        return activity;
    }

    /** Waits for the replay's end, checking that the fireworks went off on the way. */
    private static void waitForReplay(ShareActivity activity) {
        View replay = activity.findViewById(R.id.replay);
        ViewGroup anim = activity.findViewById(R.id.anim_layout);
        boolean[] fireworks = {false};
        waitFor(() -> {
            idle(100);
            // The result is kept once true, because the confetti view may have left the layout by
            // the time the replay button shows.
            fireworks[0] |= anim.getChildAt(anim.getChildCount() - 1) instanceof ConfettiView;
            return fireworks[0] && replay.getVisibility() == View.VISIBLE;
        });
        int chips = 0;
        for (int i = 0; i < anim.getChildCount(); i++) {
            // Counts one chip view per piece; the Envelope has four.
            chips += anim.getChildAt(i) instanceof PolyChipView ? 1 : 0;
        }
        assertEquals(4, chips);
    }

    private static void tap(ShareActivity activity, int position) {
        // A second of looper time before and after the tap lets pending posts run and the tapped
        // action finish.
        idle(1000);
        ((RecyclerView) activity.findViewById(R.id.recycleView)).getChildAt(position).performClick();
        idle(1000);
    }

    @Test
    public void saveAfterTheReplayPutsTheVideoIntoPictures() throws IOException {
        ShareActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.recycleView);
        // With no extra apps installed the grid has two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        waitForReplay(activity);
        tap(activity, 0);

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] saved = pictures.listFiles();
        assertEquals(1, saved.length);
        // Expected name: Share_, eight digits, underscore, six digits, underscore, four digits,
        // then .mp4.
        assertTrue(saved[0].getName(), saved[0].getName().matches("Share_\\d{8}_\\d{6}_\\d{4}\\.mp4"));
        assertArrayEquals(VIDEO, Files.readAllBytes(saved[0].toPath()));
        // The saved file must also be handed to the media scanner and its folder named in the
        // toast.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(pictures.getAbsolutePath()));
    }

    @Test
    public void gridHasSaveInstalledAppsAndMoreAndEachSendsTheVideo() throws IOException {
        // Installing these two packages gives four targets in four columns: save at 0, the two
        // apps, and More at 3.
        for (String app : new String[]{"com.facebook.katana", "com.instagram.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        ShareActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.recycleView);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(4, grid.getAdapter().getItemCount());

        // More chosen during the replay is sent once it ends: the chooser around the FileProvider URI.
        tap(activity, 3);
        waitForReplay(activity);
        idle(1000);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertSharesTheVideo(send);

        // Facebook: the same video, sent to its package.
        tap(activity, 1);
        send = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", send.getPackage());
        assertSharesTheVideo(send);

        // A replay afterwards sends nothing again.
        View replay = activity.findViewById(R.id.replay);
        // Replaying after both sends must start no activity once the replay is over.
        replay.performClick();
        waitFor(() -> {
            idle(100);
            return replay.getVisibility() == View.VISIBLE;
        });
        idle(1000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void assertSharesTheVideo(Intent send) throws IOException {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI must use the app's provider authority, and reading it through the content
        // resolver must return exactly the VIDEO bytes.
        assertEquals("com.poly.book.provider", uri.getAuthority());
        assertTrue(uri.getLastPathSegment().matches("Share_\\d{8}_\\d{6}_\\d{4}\\.mp4"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            byte[] data = new byte[VIDEO.length];
            // A single read must return all eight bytes.
            assertEquals(VIDEO.length, in.read(data));
            assertArrayEquals(VIDEO, data);
        }
    }
}
