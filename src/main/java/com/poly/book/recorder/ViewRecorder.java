package com.poly.book.recorder;

import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.View;

/**
 * A MediaRecorder with a surface video source that draws the preview view into its surface, one
 * frame per frame-rate tick, on the main thread, from start until stop.
 */
public class ViewRecorder extends MediaRecorder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View previewView;
    private Surface surface;
    private long frameDelay = 1000 / 30;

    private final Runnable drawFrame = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewRecorder.this) {
                if (surface == null) {
                    return;
                }
                try {
                    Canvas canvas = surface.lockCanvas(null);
                    // The view is stretched to the video frame.
                    if (previewView.getWidth() > 0 && previewView.getHeight() > 0) {
                        canvas.scale((float) canvas.getWidth() / previewView.getWidth(),
                                (float) canvas.getHeight() / previewView.getHeight());
                    }
                    previewView.draw(canvas);
                    surface.unlockCanvasAndPost(canvas);
                } catch (RuntimeException e) {
                    // A surface that cannot be drawn on ends the frames; the recorder keeps its state.
                    Log.e("ViewRecorder", "draw frame failed", e);
                    surface = null;
                    return;
                }
            }
            mainHandler.postDelayed(this, frameDelay);
        }
    };

    public void setPreviewView(View view) {
        previewView = view;
    }

    @Override
    public void setVideoFrameRate(int rate) throws IllegalStateException {
        super.setVideoFrameRate(rate);
        frameDelay = 1000 / rate;
    }

    @Override
    public void start() throws IllegalStateException {
        super.start();
        synchronized (this) {
            surface = getSurface();
        }
        mainHandler.post(drawFrame);
    }

    @Override
    public void stop() throws IllegalStateException {
        synchronized (this) {
            surface = null;
        }
        mainHandler.removeCallbacks(drawFrame);
        super.stop();
    }
}
