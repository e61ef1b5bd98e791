package com.poly.book;

import android.os.Looper;

import com.poly.book.app.AppHolder;
import com.poly.book.util.ServerApi;
import com.poly.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric with the stub server from stubs/ on 127.0.0.1 as its server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new StubServer(() -> AppHolder.getInstance().getNetKey(), 0);
        server.start();
        ServerApi.baseUrl = server.getBaseUrl();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The holder outlives a test: like a new process, it has read no index of this test's data yet and holds no flags. */
    @Before
    public void forgetDataIndex() throws ReflectiveOperationException {
        Field index = AppHolder.class.getDeclaredField("dataIndex");
        index.setAccessible(true);
        index.set(AppHolder.getInstance(), null);
        AppHolder.getInstance().resetAbandonedFlags();
        AppHolder.getInstance().setRatePromptPending(false);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }
}
