package com.poly.book.recorder.media;

import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;

import com.poly.book.recorder.BitrateCalculator;

import java.io.File;

/**
 * Checks that this device records video the way the share screen does: a MediaRecorder with a
 * surface source, set up like RecordViewActivity's, takes two seconds of frames drawn into its
 * surface. Runs on the calling thread, which it blocks while recording; the video goes to a
 * temporary file.
 */
public class RecordTest {

    public void startTest() throws Exception {
        File file = File.createTempFile("record_test", ".mp4");
        int size = 720;
        MediaRecorder recorder = new MediaRecorder();
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoFrameRate(24);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(size, size);
        recorder.setVideoEncodingBitRate(BitrateCalculator.calculate(4, size, size));
        recorder.setOutputFile(file.getAbsolutePath());
        recorder.prepare();
        recorder.start();
        try {
            Surface surface = recorder.getSurface();
            // 48 frames at 24 fps, each a step further round the colour wheel.
            for (int frame = 0; frame < 48; frame++) {
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawColor(Color.HSVToColor(new float[]{frame * 7.5f, 1f, 1f}));
                surface.unlockCanvasAndPost(canvas);
                Thread.sleep(1000 / 24);
            }
            recorder.stop();
        } finally {
            recorder.release();
        }
        Log.d("RecordTest", "recorded " + file.getAbsolutePath());
    }
}
