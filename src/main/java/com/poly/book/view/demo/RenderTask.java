/*
 * Renders a square bitmap from a shared SvgRenderer off the main thread and shows it in the
 * activity's zoom layout. The renderer's indicator flag is set true before the background work and
 * false once the result arrives. The activity is held weakly and checked before rendering and
 * again before display, so a finishing or collected activity skips the work.
 */
package com.poly.book.view.demo;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.poly.book.PolyEditorNewActivity;

import java.lang.ref.WeakReference;

public class RenderTask extends AsyncTask<Integer, Integer, Bitmap> {
    private WeakReference<PolyEditorNewActivity> activityRef;
    private final SvgRenderer renderer;

    public RenderTask(PolyEditorNewActivity activity, @NonNull SvgRenderer renderer) {
        this.renderer = renderer;
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        renderer.setIndicatorEnabled(true);
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        return renderInBackground(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showBitmap(bitmap);
    }

    protected Bitmap renderInBackground(Integer... params) {
        PolyEditorNewActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        // The first execute argument is used as both width and height, so at least one value must
        // be passed; execute(800) renders an 800×800 bitmap with labels.
        int size = params[0];
        return renderer.renderBitmap(size, size, true);
    }

    protected void showBitmap(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        renderer.setIndicatorEnabled(false);

        PolyEditorNewActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        ZoomLayout zoomLayout = activity.getZoomLayout();
        if (zoomLayout != null && bitmap != null) {
            zoomLayout.getHoldView().setImageBitmap(bitmap);
        }
    }
}
