/*
 * Checks that the user record the app creates at start reaches the harness's server, carrying the
 * app's package name as its bundle_id.
 */
package com.poly.book.util;

import com.google.gson.JsonObject;
import com.poly.book.AppHarness;
import com.poly.book.app.AppHolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class ServerApiTest extends AppHarness {

    @Test
    public void serverReadsTheUserTheAppCreatedAtStart() {
        String userId = AppHolder.getInstance().getUserId();
        // The user can reach the server some time after start, so the test polls before reading
        // it.
        waitFor(() -> server.getUser(userId) != null);
        JsonObject user = server.getUser(userId);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), user.get("bundle_id").getAsString());
    }
}
