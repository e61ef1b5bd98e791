/*
 * Holds one parsed SVG and renders it to bitmaps of outlined pieces. It keeps the latest path
 * list, bitmap size, selection and label squares between calls so single pieces can be redrawn
 * later. renderBitmap must run first, since it fills items and bitmapSize, which drawItemInto,
 * getItem, getFirstBounds and scaleRect read. Label squares are computed once, at the size of the
 * first successful render, and baseSize records that size so labels can be rescaled for later
 * sizes. While no piece is selected, piece 0 is outlined in red.
 */
package com.poly.book.view.demo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;
import com.poly.book.model.PaintedPath;
import com.poly.book.model.SvgHelper;
import com.poly.book.util.SquareFinder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SvgRenderer {
    /**
     * Stays null when parsing fails, and then every render returns null.
     */
    private SVG svg;
    /**
     * Paths from the latest renderBitmap call, replaced on each render; their indices are the
     * piece numbers used by the selection and the squares.
     */
    private ArrayList<PaintedPath> items;
    private ArrayList<Integer> selectedIndices = new ArrayList<>();
    /**
     * Label squares computed from the first render's paths and kept across later renders at other
     * sizes.
     */
    private List<Rect> rects;
    private boolean selectFirstWhenEmpty = true;
    private boolean indicatorEnabled = false;
    /**
     * Size at which rects were computed; drawIndicatorText divides the current shorter side by its
     * width to rescale squares.
     */
    private int[] baseSize;
    /**
     * Size of the latest render, set before paths are built even if that render then returns null.
     */
    private int[] bitmapSize;
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint selectedPaint;

    /**
     * Parse errors are only logged; the stream is read here but not closed, so the caller keeps
     * ownership of it.
     */
    public SvgRenderer(InputStream stream) {
        try {
            svg = SVG.getFromInputStream(stream);
            svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.UNSCALED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        initPaints();
    }

    public PaintedPath getItem(int index) {
        if (items != null && index >= 0 && index < items.size()) {
            return items.get(index);
        }

        return null;
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);
        fillPaint.setAntiAlias(true);
        fillPaint.setTextSize(32f);
        fillPaint.setStrokeWidth(2f);

        // #2B2C2B
        int color = Color.parseColor("#2B2C2B");
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(2f);
        strokePaint.setColor(color);

        selectedPaint = new Paint();
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setStrokeWidth(2f);
        selectedPaint.setColor(Color.RED);
    }

    public ArrayList<PaintedPath> getItems() {
        // Returns a new list holding the same PaintedPath objects, or null before any render.
        return items == null ? null : new ArrayList<>(items);
    }

    /**
     * Copies the given indices, so later changes to the caller's list have no effect; null clears
     * the selection. Duplicates are not filtered here, unlike in addSelectedIndex.
     */
    public void setSelectedIndices(ArrayList<Integer> indices) {
        this.selectedIndices.clear();
        if (indices != null) {
            this.selectedIndices.addAll(indices);
        }
    }

    public void setIndicatorEnabled(boolean enabled) {
        indicatorEnabled = enabled;
    }

    public boolean getIndicatorEnabled() {
        return indicatorEnabled;
    }

    public int[] getBitmapSize() {
        return bitmapSize;
    }

    public ArrayList<Integer> getSelectedIndices() {
        return new ArrayList<>(selectedIndices);
    }

    /**
     * Selecting an index twice only logs; the list keeps a single entry.
     */
    public void addSelectedIndex(int index) {
        if (selectedIndices.contains(index)) {
            Log.d("SvgRenderer", "the chip is already exist.");
        } else {
            selectedIndices.add(index);
        }
    }

    public Bitmap renderBitmap(int w, int h, boolean drawIndicator) {
        long stamp = System.currentTimeMillis();

        if (svg == null || w <= 0 || h <= 0) {
            Log.d("SvgRenderer", "params error!");
            return null;
        }

        bitmapSize = new int[]{w, h};
        Paint tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        items = SvgHelper.renderPaths(svg, tempPaint, w, h);
        if (items == null || items.isEmpty()) {
            return null;
        }

        // Squares are computed only while none exist, so they stay tied to the first successful
        // render's paths and baseSize. An empty result is retried on the next call.
        if (rects == null || rects.isEmpty()) {
            rects = computeRects(items);
            baseSize = new int[]{w, h};
        }
        if (rects == null || rects.isEmpty()) {
            Log.d("SvgRenderer", "rect list is empty!");
            return null;
        }

        // Scales outline widths to this render's size before any piece is drawn.
        applyStrokeWidths(w, h);

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int size = items.size();
        // paths 顺序相反
        for (int i = size - 1; i >= 0; i--) {
            drawItem(canvas, w, h, i, drawIndicator);
        }

        long diff = System.currentTimeMillis() - stamp;
        Log.d("SvgRenderer", String.format("总共: %d 片，花了： %d ms", size, diff));

        return bitmap;
    }

    /**
     * 在整体位图上重绘单个片
     */
    public void drawItemInto(Bitmap base, int index) {
        // Needs a prior renderBitmap so items and bitmapSize are set, and base should match that
        // size. It draws over existing pixels without clearing and always draws labels; for
        // example, after addSelectedIndex(3), drawItemInto(bmp, 3) paints piece 3 filled over what
        // was there.
        Canvas canvas = new Canvas(base);
        int[] size = getBitmapSize();
        drawItem(canvas, size[0], size[1], index, true);
    }

    private void drawItem(Canvas baseCanvas, int w, int h, int index, boolean drawIndicator) {
        // Selected pieces are filled with their own paint and get no label. Other pieces get the
        // red outline if they are piece 0 and nothing is selected, the dark outline otherwise, and
        // then the optional label.
        PaintedPath item = items.get(index);
        Path p = item.getPath();
        Paint ppt = item.getPaint();
        boolean selected = selectedIndices.contains(index);
        boolean isFirst = selectFirstWhenEmpty && index == 0  && selectedIndices.isEmpty();

        if (selected) {
            ppt.setStyle(Paint.Style.FILL_AND_STROKE);
            ppt.setStrokeWidth(2f);
            baseCanvas.drawPath(p, ppt);
        } else {
            if (isFirst) {
                baseCanvas.drawPath(p, selectedPaint);
            } else {
                baseCanvas.drawPath(p, strokePaint);
            }

            if (drawIndicator) {
                // rects can be shorter than items after a partial computation; a missing square
                // gives null and the label is skipped.
                Rect rect = rects.size() > index ? rects.get(index) : null;
                String indexStr = String.valueOf(index + 1);
                drawIndicatorText(baseCanvas, fillPaint, w, h, rect, indexStr);
            }
        }
    }

    private void drawIndicatorText(Canvas canvas, Paint fillPaint, int w, int h,
                                          Rect rect, String indexStr) {
        if (canvas == null || rect == null || TextUtils.isEmpty(indexStr)
                || baseSize == null) {
            Log.d("SvgRenderer", "drawIndicatorText params error");
            return;
        }

        // todo 不规则
        // 调整索引字符串大小
        // 获取矩形矩形短的那一边长度，乘以某个系数
        int base = Math.min(w, h);
        // Squares were found at baseSize, so they are scaled by the current shorter side over
        // baseSize's width and centred along the longer axis. For squares found at 1000×1000 and
        // drawn at 500×800, the ratio is 0.5 and the y shift is 150, so a top edge of 200 maps to
        // 250.
        double ratio = base * 1d / baseSize[0];
        Rect mappedRect = new Rect();
        if (w > h) {
            // x 变小
            mappedRect.left = (int) (ratio * rect.left + (int) ((w - base) * 0.5f));
            mappedRect.top = (int) (ratio * rect.top);

            mappedRect.right = (int) (ratio * rect.right + (int) ((w - base) * 0.5f));
            mappedRect.bottom = (int) (ratio * rect.bottom);
        } else {
            // y 变小
            mappedRect.left = (int) (ratio * rect.left);
            mappedRect.top = (int) (ratio * rect.top + (int) ((h - base) * 0.5f));

            mappedRect.right = (int) (ratio * rect.right);
            mappedRect.bottom = (int) (ratio * rect.bottom + (int) ((h - base) * 0.5f));
        }

        // The text size is half the mapped square's shorter side, clamped to 2–50; a 40×60 square
        // gives 20.
        float textSize = Math.min(mappedRect.width(), mappedRect.height()) * 0.5f;
        if (textSize < 2.0f) {
            textSize = 2.0f;
        } else if (textSize > 50) {
            textSize = 50;
        }
        fillPaint.setTextSize(textSize);
        fillPaint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics metrics = fillPaint.getFontMetrics();
        float fontTop = metrics.top;
        float fontBottom = metrics.bottom;
        // Font top is negative, so this centres the text vertically on mappedRect.
        int baseline = (int) (mappedRect.centerY() - fontTop / 2 - fontBottom / 2);

        canvas.drawText(indexStr, mappedRect.centerX(), baseline, fillPaint);
    }

    private void applyStrokeWidths(int w, int h) {
        // The width is 2/500 of the shorter side, clamped to 0.5–2: 300×400 gives 1.2, and
        // 1000×1000 gives 4, which is clamped to 2.
        float base = Math.min(w, h) * 2f / 500f;
        // 上下限
        if (base > 2) {
            base = 2;
        } else if (base < 0.5f) {
            base = 0.5f;
        }
        strokePaint.setStrokeWidth(base);
        selectedPaint.setStrokeWidth(base);
    }

    /**
     * Returns the bounds of piece 0 from the latest render, or null before a render has produced
     * paths.
     */
    public Rect getFirstBounds() {
        if (items != null && items.size() > 0) {
            return items.get(0).getBounds();
        }

        return null;
    }

    /**
     * Runs one task per piece on a pool sized to the processor count. invokeAll waits for all
     * tasks and keeps submission order, so square i belongs to piece i. An exception is logged and
     * the squares gathered so far are returned.
     */
    private List<Rect> computeRects(@NonNull List<PaintedPath> items) {
        List<Rect> rectList = new ArrayList<>();

        ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        List<Callable<Rect>> callables = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            RectCallable callable = new RectCallable(i);
            callables.add(callable);
        }

        try {
            List<Future<Rect>> results = executorService.invokeAll(callables);
            for (Future<Rect> result : results) {
                rectList.add(result.get());
            }
        } catch (Exception e) {
            Log.e("SvgRenderer", e.getLocalizedMessage());
        } finally {
            executorService.shutdown();
        }

        return rectList;
    }

    /**
     * Reads the renderer's items field rather than computeRects' parameter; renderBitmap passes
     * that same field, so both refer to one list.
     */
    class RectCallable implements Callable<Rect> {
        private int index;

        RectCallable(int index) {
            this.index = index;
        }

        public Rect compute() {
            return SquareFinder.findLargestSquare(items.get(index), 1);
        }

        @Override
        public Rect call() {
            return compute();
        }
    }

    public Rect scaleRect(Rect rect, int w, int h) {
        // Returns null before any render, since there is no size to scale from.
        if (w <= 0 || h <= 0 || rect == null || bitmapSize == null) {
            return null;
        }

        // Scales by width alone, relative to the latest render, and applies the factor to both
        // axes; h is only checked to be positive. With a bitmapSize width of 1000 and w of 250,
        // (100,200,300,400) becomes (25,50,75,100).
        float scale = w * 1f / bitmapSize[0];
        Rect scaled = new Rect();
        scaled.left = (int) (rect.left * scale);
        scaled.top = (int) (rect.top * scale);
        scaled.right = (int) (rect.right * scale);
        scaled.bottom = (int) (rect.bottom * scale);

        return scaled;
    }
}
