/*
 * Checks the data update flow: the test server holds an update zip under a timestamp,
 * UpdateService runs, and the test inspects the requests sent and the unpacked data. It also
 * checks whether the home tab's editor's choices grow from four to five. newerZip builds that zip
 * from the bundled index plus one extra item. runUpdateService waits until the OkGo client has no
 * running or queued calls and the main looper is idle. Updates are cleared before each test, so
 * only those a test adds exist.
 */
package com.poly.book;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.poly.book.app.AppHolder;
import com.poly.book.fragment.MainFragment;
import com.poly.book.util.ClickUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateServiceTest extends AppHarness {
    /**
     * Uuid of the extra item in newerZip; its SVG file exists only after an update has been
     * unpacked.
     */
    private static final String STAR = "9b1c7a52-3f0e-5d7a-8c44-0e6f2b9d1a11";

    @Before
    public void noUpdates() {
        server.clearUpdates();
    }

    @Test
    public void newerZipIsDownloadedUnpackedAndListedOnTheHomeTab() throws Exception {
        server.addUpdate(1800000000L, "update.zip", newerZip());
        forgetDataIndex();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> editorChoices(main) != null);
        assertEquals(4, editorChoices(main).getAdapter().getItemCount());

        // MainActivity starts UpdateService itself; the test takes that recorded intent and runs
        // the service with it.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        // Five items means the added Star is listed. The index then carries the zip's timestamp,
        // and an empty update directory means no downloaded zip was left behind.
        waitFor(() -> editorChoices(main) != null && editorChoices(main).getAdapter().getItemCount() == 5);
        assertTrue(AppHolder.getInstance().getSvgFile(STAR).isFile());
        assertEquals(1800000000L, AppHolder.getInstance().getDataIndex().Timestamp);
        assertEquals(0, new File(AppHolder.getInstance().getUpdateDir()).list().length);
    }

    @Test
    public void anUpdateUnpackedWhileTheMainScreenIsPausedIsListedWhenItResumes() throws Exception {
        server.addUpdate(1800000000L, "update.zip", newerZip());
        forgetDataIndex();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor(() -> editorChoices(main) != null);
        // Pausing first makes the unpack happen while the screen is paused. After the update
        // directory empties, hasPendingUpdate must be true, and only after resume does the list
        // show five items.
        controller.pause();
        runUpdateService();
        waitFor(() -> new File(AppHolder.getInstance().getUpdateDir()).list().length == 0);
        assertTrue(AppHolder.getInstance().hasPendingUpdate());

        controller.resume();
        waitFor(() -> editorChoices(main) != null && editorChoices(main).getAdapter().getItemCount() == 5);
    }

    @Test
    public void noZipIsFetchedWhenNoneIsNewerThanTheIndex() throws Exception {
        // The only update has the same timestamp as the bundled index, 1700000000. The request
        // "from=1700000000" shows the service asked with the index's timestamp, and the absence of
        // any /zips/ request shows nothing was downloaded.
        server.addUpdate(1700000000L, "same.zip", newerZip());
        List<String> requests = runUpdateService();
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("GET /update?from=1700000000&")));
        assertFalse(requests.stream().anyMatch(r -> r.contains("/zips/")));
        assertDataAsBundled();
    }

    @Test
    public void failedDownloadLeavesTheDataAsItWas() throws Exception {
        server.addUpdate(1800000000L, "update.zip", newerZip());
        // The interceptor lets the zip request reach the server, so it is logged, then closes the
        // response and throws an IOException, as if the connection dropped mid-download.
        OkGo.getInstance().setOkHttpClient(OkGo.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            okhttp3.Response response = chain.proceed(chain.request());
            if (chain.request().url().encodedPath().startsWith("/zips/")) {
                response.close();
                throw new IOException("connection reset");
            }
            return response;
        }).build());
        assertTrue(runUpdateService().contains("GET /zips/update.zip"));
        assertDataAsBundled();
    }

    /** Runs the service until its calls are done; gives the requests the server got meanwhile. */
    private static List<String> runUpdateService() {
        // Counting the requests first lets the method return only those made during this run.
        int before = server.getRequests().size();
        Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        // Waiting for both the dispatcher and the main looper covers calls still in flight as well
        // as work they posted to the main thread.
        waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
        List<String> requests = server.getRequests();
        return requests.subList(before, requests.size());
    }

    private void assertDataAsBundled() {
        // Reloading from disk makes the check see what is stored in the files, not an index
        // already held in memory.
        AppHolder.getInstance().loadDataIndex();
        assertEquals(1700000000L, AppHolder.getInstance().getDataIndex().Timestamp);
        assertFalse(AppHolder.getInstance().getSvgFile(STAR).exists());
        String[] left = new File(AppHolder.getInstance().getUpdateDir()).list();
        // list() gives null when the update directory does not exist, which counts as empty here.
        assertTrue(left == null || left.length == 0);
    }

    private static RecyclerView editorChoices(MainActivity main) {
        // Returns null until a MainFragment has a view, so callers poll it through waitFor.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.recycleView);
            }
        }
        return null;
    }

    /** The bundled index with a later Timestamp and one more item, plus its picture, under data/. */
    private static byte[] newerZip() throws IOException {
        // The result is unused; the call makes AppHolder load its index before the bundled files
        // under poly/data are read directly.
        AppHolder.getInstance().getDataIndex();
        File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "poly/data");
        JsonObject index = JsonParser.parseString(ClickUtil.readFile(new File(data, "index.json"))).getAsJsonObject();
        JsonObject star = new JsonObject();
        star.addProperty("Name", "Star");
        star.addProperty("Uuid", STAR);
        star.addProperty("Type", "free");
        star.addProperty("New", true);
        // Star is added both to the editor's choices and to the first category's list. The
        // timestamp is raised to 1800000000 so it is newer than the bundled 1700000000.
        index.getAsJsonArray("EditorChoices").add(star);
        index.getAsJsonArray("Categories").get(0).getAsJsonObject().getAsJsonArray("List").add(star);
        index.addProperty("Timestamp", 1800000000L);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("data/index.json"));
            zip.write(index.toString().getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("data/svg/" + STAR + ".svg"));
            // The zip holds data/index.json and data/svg/<STAR>.svg, whose picture is a copy of
            // the Envelope SVG.
            zip.write(Files.readAllBytes(new File(data, "svg/06031b44-51f9-53ae-a709-fb93373e5d86.svg").toPath()));
        }
        return bytes.toByteArray();
    }
}
