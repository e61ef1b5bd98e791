package com.poly.book.recorder.media;

import com.poly.book.AppHarness;
import com.poly.book.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;

public class TestActivityTest extends AppHarness {

    @Test
    public void buttonRunsTheRecordingTest() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.findViewById(R.id.bt1).performClick();
        // RecordTest records two seconds of frames on its own thread, then logs the file it wrote.
        waitFor(() -> !ShadowLog.getLogsForTag("RecordTest").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("RecordTest").get(0).msg.matches("recorded .*record_test.*\\.mp4"));
    }
}
