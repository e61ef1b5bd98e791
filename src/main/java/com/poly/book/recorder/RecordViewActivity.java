/*
 * Base activity that records a view to an MPEG-4 file using H.264 at 24 frames per second.
 * Subclasses supply the view, output folder, file name and video size through four hooks. Start
 * and stop requests are posted to one lazily created background thread, so a single thread handles
 * recorder setup and teardown. The shared `recording` flag lets the background thread, the error
 * listener and onPause keep the recorder state in step. The thread's looper is quit in onDestroy.
 */
package com.poly.book.recorder;

import android.annotation.SuppressLint;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;

import com.poly.book.app.BaseActivity;

import java.io.File;
import java.io.IOException;

/**
 * Record a view
 */
public abstract class RecordViewActivity extends BaseActivity {

    /**
     * Set only after prepare and start succeed. Cleared by stopRecord and by the error listener,
     * so repeated start or stop requests do nothing.
     */
    private boolean recording = false;
    private ViewRecorder recorder;
    /**
     * Created on the first start or stop request and kept until onDestroy. All posted tasks run in
     * order on its one thread.
     */
    private Handler handler;

    protected void startRecording() {
        initBackgroundThread();
        // Checking the flag inside the posted task means two quick calls queue up, and the second
        // one sees that the first has already started recording.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!recording) {
                    startRecord();
                }
            }
        });
    }

    protected void stopRecording() {
        initBackgroundThread();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (recording) {
                        stopRecord();
                    }
                }
            });
        }
    }

    private void initBackgroundThread() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("bg_view_recorder");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    @SuppressLint("InlinedApi")
    private void startRecord() {
        File dir = getOutputDir();
        // A failure to create the folder is only logged. Setup continues and any error then
        // appears when the recorder is prepared.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.d("RecordViewActivity", "create folder failed!");
        }

        String fileName = getFileName();
        View view = getPreviewView();
        int[] videoSize = getVideoSize();
        // Quality level 4 selects the doubled scale in BitrateCalculator.
        int bitRate = BitrateCalculator.calculate(4, videoSize[0], videoSize[1]);
        Log.d("RecordViewActivity", "bitrate: " + bitRate);

        recorder = new ViewRecorder();
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoFrameRate(24);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // Index 0 of the array from getVideoSize is taken as the width and index 1 as the height.
        recorder.setVideoSize(videoSize[0], videoSize[1]);
        recorder.setVideoEncodingBitRate(bitRate);
        recorder.setOutputFile(dir.getAbsolutePath() + "/" + fileName);
        recorder.setOnErrorListener(errorListener);
        recorder.setPreviewView(view);

        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            Log.e("RecordViewActivity", "startRecord failed", e);
            recorder.release();
            return;
        }
        Log.d("RecordViewActivity", "startRecord successfully!");
        recording = true;
    }

    private void stopRecord() {
        releaseRecorder();
        recording = false;
        Log.d("RecordViewActivity", "stopRecord successfully!");
    }

    /**
     * stop can throw, for example when stop follows start too quickly to capture any data. The
     * catch still releases the recorder, so its resources are freed on either path.
     */
    public void releaseRecorder() {
        try {
            recorder.stop();
            recorder.reset();
            recorder.release();
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
        }
    }

    private final MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mediaRecorder, int what, int extra) {
            Log.e("RecordViewActivity", "MediaRecorder error: type = " + what + ", code = " + extra);
            // Clearing the flag here keeps a later stopRecording or onPause from calling stop on a
            // recorder that has already been released.
            recorder.reset();
            recorder.release();
            recording = false;
        }
    };

    // Use onPause/onResume or onStart/onStop according to your requirements.

    @Override
    protected void onPause() {
        super.onPause();
        if (recording) {
            // This runs stopRecord directly on the UI thread rather than posting it to the
            // background handler.
            stopRecord();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Quitting the looper ends the background thread. Any tasks still queued on it are
            // dropped.
            handler.getLooper().quit();
        }
    }

    protected abstract View getPreviewView();
    protected abstract File getOutputDir();
    protected abstract String getFileName();
    /**
     * The returned array must hold at least two entries, width first and height second.
     */
    protected abstract int[] getVideoSize();
}
