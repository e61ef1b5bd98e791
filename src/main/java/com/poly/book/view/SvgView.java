/*
 * Draws an SVG as outlined paths, fills the paths whose indices are in the progress list, and
 * labels the rest with 1-based numbers. setData or setSVG supplies the document, and nothing is
 * rendered until onDraw. onDraw calls ensurePathsLoaded, which runs a background task to parse the
 * file if needed and render the paths at the current content size. That task then notifies the
 * listener and invalidates the view, so the next onDraw paints the paths. Label rectangles are
 * found once per document in a fixed 500x500 space and scaled into the content area when drawn.
 */
package com.poly.book.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.poly.book.model.PaintedPath;
import com.poly.book.model.SvgHelper;
import com.poly.book.util.Logger;
import com.poly.book.util.SquareFinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@SuppressLint("AppCompatCustomView")
public class SvgView extends View {
    /**
     * Passed to SvgHelper.renderPaths for both the content-size rendering and the 500x500 label
     * rendering.
     */
    private Paint parsePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<PaintedPath> paths = new ArrayList<>();
    private Paint pathPaint;
    private Paint highlightPaint;
    private Paint borderPaint;
    private Paint textPaint;
    private File svgFile = null;
    private SVG svgDocument = null;
    /**
     * Entry i is the label square for path i, in 500x500 coordinates.
     */
    private List<Rect> numberRects = new ArrayList<>();
    private int strokeColor;
    private int contentWidth;
    private int contentHeight;
    /**
     * Set on the first successful load and never cleared outside init, so the listener hears about
     * paths at most once.
     */
    private boolean pathsNotified = false;
    private ChipListCallback pathsListener;
    /**
     * Indices of the paths drawn filled; those paths get no number label.
     */
    private ArrayList<Integer> progress = new ArrayList<>();
    private Rect scratchRect = new Rect();
    /**
     * When true and progress is empty, path 0 is outlined with highlightPaint.
     */
    private boolean first = false;
    private boolean showNumbers = true;
    /**
     * Set on every size change and cleared only after a load that produced paths.
     */
    private boolean needsReload = false;

    public SvgView(Context context) {
        super(context);
        init();
    }

    public SvgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SvgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called by every constructor, so all three start with the same paints, empty lists and flags.
     */
    void init() {
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3f);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(32);
        textPaint.setStrokeWidth(2f);

        strokeColor = Color.parseColor("#2B2C2B");

        pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setAntiAlias(true);
        pathPaint.setStrokeWidth(2f);
        pathPaint.setColor(strokeColor);

        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStrokeWidth(2f);
        highlightPaint.setColor(Color.RED);

        paths.clear();
        progress.clear();
        numberRects.clear();

        pathsNotified = false;
        showNumbers = true;
        needsReload = false;
    }

    /**
     * Scales the outline to 2px per 500px of the smaller side, clamped to 0.2..2. For example, a
     * 200x300 view gives 2*200/500 = 0.8, and a 1000px-wide square gives 4, which is clamped to 2.
     */
    private void updateStrokeWidth() {
        float size = Math.min(getWidth(), getHeight());
        float strokeWidth = 2f * size / 500f;
        if (strokeWidth > 2f) {
            strokeWidth = 2f;
        } else if (strokeWidth < 0.2f) {
            strokeWidth = 0.2f;
        }
        pathPaint.setStrokeWidth(strokeWidth);
        highlightPaint.setStrokeWidth(strokeWidth);
    }

    @NonNull
    public ArrayList<PaintedPath> getPaths() {
        // paths is null after setData or setSVG until the next load, so callers get an empty list
        // rather than null.
        if (paths == null || paths.size() == 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(paths);
    }

    public void hideNumbers() {
        showNumbers = false;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    /**
     * Returns null until a load has produced paths.
     */
    public Rect getFirstPathBounds() {
        if (paths != null && paths.size() > 0) {
            return paths.get(0).getBounds();
        }
        return null;
    }

    /**
     * Only copies the indices and does not redraw; the caller must invalidate to show the change.
     */
    public void setProgress(ArrayList<Integer> progress) {
        this.progress.clear();
        if (progress != null) {
            this.progress.addAll(progress);
        }
    }

    public ArrayList<Integer> getProgress() {
        return new ArrayList<>(progress);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Paths are rendered at content size, so a new size forces the next draw to render them
        // again.
        needsReload = true;

        Log.d("SvgView", "Svg view onSizeChanged");
    }

    public void setPathsListener(ChipListCallback listener) {
        pathsListener = listener;
    }

    /**
     * Returns true when paths can be drawn now. Otherwise it starts a background load and returns
     * false, so onDraw skips this frame and onPostExecute's invalidate brings the next draw.
     */
    @SuppressLint("StaticFieldLeak")
    private boolean ensurePathsLoaded() {
        if (!(needsReload || paths == null || paths.size() == 0)) {
            return true;
        }

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... unused) {
                Logger.log("SvgView", "Svg view doInBackground");

                if (!isAttachedToWindow()) {
                    Logger.log("SvgView", "Svg view destroyed");
                    return null;
                }

                // The document is missing only after setData. Parsing here also runs setSVG, so
                // the label rectangles are computed on this background thread.
                if (svgDocument == null) {
                    try {
                        svgDocument = SVG.getFromInputStream(new FileInputStream(svgFile));
                        svgDocument.setDocumentPreserveAspectRatio(PreserveAspectRatio.UNSCALED);

                        setSVG(svgDocument);
                    } catch (SVGParseException | FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // Padding is excluded so the paths are rendered to the drawable area, which
                // drawNumber later uses to place labels.
                contentWidth = SvgView.this.getWidth() - SvgView.this.getPaddingLeft() - SvgView.this.getPaddingRight();
                contentHeight = SvgView.this.getHeight() - SvgView.this.getPaddingTop() - SvgView.this.getPaddingBottom();

                paths = SvgHelper.renderPaths(svgDocument, parsePaint, contentWidth, contentHeight);

                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);

                // On failure or detach, needsReload is left unchanged and paths stays empty, so
                // the next draw tries to load again.
                if (!isAttachedToWindow() || paths == null || paths.size() <= 0) {
                    return;
                }

                if (!pathsNotified && pathsListener != null) {
                    pathsListener.onChipsUpdated(paths);
                    pathsNotified = true;
                }
                needsReload = false;

                invalidate();
            }
        }.execute();
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Log.d("SvgView", "Svg view onMeasure");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.d("SvgView", "Svg view onDraw");

        if (!ensurePathsLoaded()) {
            return;
        }

        updateStrokeWidth();

        // Drawing runs from the last index down to 0, so the highlighted path 0 is painted last
        // and lies on top.
        int indexToHighlight = 0;

        for (int i = paths.size() - 1; i >= 0; i--) {
            PaintedPath path = paths.get(i);
            Path pathItem = path.getPath();
            Paint pathItemPaint = path.getPaint();

            // The path's own paint is switched to fill and keeps that style afterwards.
            if (progress.contains(i)) {
                pathItemPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                pathItemPaint.setStrokeWidth(2f);
                canvas.drawPath(pathItem, pathItemPaint);
            } else {
                if (first && i == indexToHighlight && progress.isEmpty()) {
                    canvas.drawPath(pathItem, highlightPaint);
                } else {
                    canvas.drawPath(pathItem, pathPaint);
                }

                if (showNumbers) {
                    Rect rect = getNumberRect(i);
                    // Labels are 1-based: path index 4 shows "5".
                    drawNumber(canvas, rect, String.valueOf(i + 1));
                }
            }
        }
    }

    private void drawNumber(Canvas canvas, Rect rect, String number) {
        if (rect != null) {
            // Number rects are computed in a 500x500 space; scale and center them into the content area
            int m = Math.min(contentWidth, contentHeight);
            double scale = m / 500d;

            if (contentWidth > contentHeight) {
                int diff = (int) ((contentWidth - m) * 0.5f);
                scratchRect.left = (int) (scale * rect.left + diff);
                scratchRect.top = (int) (scale * rect.top);
                scratchRect.right = (int) (scale * rect.right + diff);
                scratchRect.bottom = (int) (scale * rect.bottom);
            } else {
                int diff = (int) ((contentHeight - m) * 0.5f);
                scratchRect.left = (int) (scale * rect.left);
                scratchRect.top = (int) (scale * rect.top + diff);
                scratchRect.right = (int) (scale * rect.right);
                scratchRect.bottom = (int) (scale * rect.bottom + diff);
            }

            // The text is half the smaller side of the scaled square, clamped to 2..50 so tiny or
            // huge regions stay legible.
            float textSize = Math.min(scratchRect.width(), scratchRect.height());
            textSize = 0.5f * textSize;
            if (textSize < 2f) {
                textSize = 2f;
            } else if (textSize > 50f) {
                textSize = 50f;
            }

            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float top = fontMetrics.top;
            float bottom = fontMetrics.bottom;
            // fontMetrics.top is negative and bottom positive, so subtracting their average moves
            // the baseline until the text's vertical middle sits at the square's center.
            int centerY = (int) (scratchRect.centerY() - top / 2 - bottom / 2);

            canvas.drawText(number, scratchRect.centerX(), centerY, textPaint);
        } else {
            Log.d("SvgView", String.format("The number rect is null for path %s", number));
        }
    }

    /**
     * This does not redraw. Clearing paths and the document makes the next draw parse the new
     * file; the old label rectangles stay until that parse calls setSVG.
     */
    public void setData(File file) {
        svgFile = file;
        resetSvg();
    }

    private void resetSvg() {
        paths = null;
        svgDocument = null;
    }

    public void setSVG(SVG svg) {
        // Clearing paths makes the next onDraw render the new document at the current size.
        paths = null;
        if (svg == null) {
            Log.e("SvgView", "Null value passed to setSVG()");
            return;
        }
        svgDocument = svg;

        // Labels are computed only if hideNumbers was not called first, so hide them before
        // supplying the document to skip this work.
        if (this.showNumbers) {
            computeNumberRects();
        }
    }

    private void computeNumberRects() {
        // A fixed 500x500 rendering keeps the label squares independent of view size; drawNumber
        // scales them afterwards.
        final List<PaintedPath> rendered = SvgHelper.renderPaths(svgDocument, parsePaint, 500, 500);
        numberRects.clear();

        if (rendered == null) {
            return;
        }

        class RectTask implements Callable<Rect> {
            private int index;

            RectTask(int index) {
                this.index = index;
            }

            @Override
            public Rect call() {
                return SquareFinder.findLargestSquare(rendered.get(index), 1);
            }
        }

        // One task per path runs on a pool sized to the processor count.
        ExecutorService pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        List<RectTask> taskList = new ArrayList<>();
        for (int i = 0; i < rendered.size(); i++) {
            RectTask task = new RectTask(i);
            taskList.add(task);
        }

        try {
            // invokeAll blocks until every task finishes and returns the futures in task order, so
            // numberRects index i matches path i. If an exception occurs, only the rects added
            // before it remain.
            List<Future<Rect>> rectFutures = pool.invokeAll(taskList);
            for (Future<Rect> item : rectFutures) {
                numberRects.add(item.get());
            }
        } catch (Exception e) {
            Log.e("SvgView", e.getLocalizedMessage());
        } finally {
            // Shuts the pool down on both success and failure, so each call's worker threads end.
            pool.shutdown();
        }
    }

    private Rect getNumberRect(int index) {
        // Indices past the computed list yield null, which drawNumber logs and skips.
        if (numberRects.size() > index) {
            return numberRects.get(index);
        }
        return null;
    }
}
