/*
 * Renders an SVG file into a bitmap of outlined pieces, one per path that SvgHelper builds at the
 * target size. Selected pieces are filled with their own paint, and each piece can carry a 1-based
 * index label centred in a square found inside it. Each call is self-contained and runs in a fixed
 * order: parse, build paths, optionally find label squares in parallel, size outline widths from
 * the bitmap, then draw from the last piece to the first. No state survives between calls.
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

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class SvgBitmapUtil {
    /**
     * Returns null on a parse failure, a non-positive size, an empty path list or, when
     * drawIndicator is set, an empty square list; selectedIndices may be null and holds indices
     * into the path list.
     */
    public static Bitmap renderSvgToBitmap(File svgFile, int w, int h, boolean selectFirstWhenEmpty,
                                           ArrayList<Integer> selectedIndices, boolean drawIndicator) {
        long stamp = System.currentTimeMillis();
        SVG svg = null;
        try {
            svg = SVG.getFromInputStream(new FileInputStream(svgFile));
            svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.UNSCALED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A failed parse is only logged above, which leaves svg null so this check returns null.
        if (svg == null || w <= 0 || h <= 0) {
            Log.d("SvgBitmapUtil", "params error!");
            return null;
        }

        ArrayList<PaintedPath> paths = SvgHelper.renderPaths(svg,
                new Paint(Paint.ANTI_ALIAS_FLAG), w, h);
        if (paths == null || paths.isEmpty()) {
            Log.d("SvgBitmapUtil", "paths is empty!");
            return null;
        }

        List<Rect> rectList = null;
        // Squares are needed only for labels; when labels are requested but none are found, the
        // whole render fails instead of drawing without labels.
        if (drawIndicator) {
            rectList = computeRects(paths);
            if (rectList == null || rectList.isEmpty()) {
                Log.d("SvgBitmapUtil", "rect list is empty!");
                return null;
            }
        }

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);
        fillPaint.setAntiAlias(true);
        fillPaint.setTextSize(32f);
        fillPaint.setStrokeWidth(2f);

        // #2B2C2B
        int color = Color.parseColor("#2B2C2B");
        Paint strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(2f);
        strokePaint.setColor(color);

        Paint selectPaint = new Paint();
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setAntiAlias(true);
        selectPaint.setStrokeWidth(2f);
        selectPaint.setColor(Color.RED);

        // Replaces the fixed 2f outline width with one scaled to the bitmap size.
        applyStrokeWidths(strokePaint, selectPaint, w, h);

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int size = paths.size();
        // paths 顺序相反
        for (int i = size - 1; i >= 0; i--) {
            PaintedPath item = paths.get(i);
            Path p = item.getPath();
            Paint ppt = item.getPaint();
            boolean selected = selectedIndices != null && selectedIndices.contains(i);
            // Piece 0 gets the red outline only while nothing is selected and the flag allows it.
            boolean isFirst = selectFirstWhenEmpty && i == 0
                    && (selectedIndices == null || selectedIndices.isEmpty());
            if (selected) {
                // Selected pieces are drawn filled with their own paint and get no label.
                ppt.setStyle(Paint.Style.FILL_AND_STROKE);
                ppt.setStrokeWidth(2f);
                canvas.drawPath(p, ppt);
            } else {
                if (isFirst) {
                    canvas.drawPath(p, selectPaint);
                } else {
                    canvas.drawPath(p, strokePaint);
                }

                if (drawIndicator) {
                    // The square list can be shorter than the paths when computation stopped
                    // early; a missing square yields null and that label is skipped.
                    Rect rect = rectList.size() > i ? rectList.get(i) : null;
                    String indexStr = String.valueOf(i + 1);
                    drawIndicatorText(canvas, fillPaint, w, h, rect, indexStr);
                }
            }
        }

        long diff = System.currentTimeMillis() - stamp;
        Log.d("SvgBitmapUtil", String.format("总共: %d 片，花了： %d ms", size, diff));

        return bitmap;
    }

    /**
     * The outline width is 2/500 of the shorter side, clamped to 0.5–2. For example, 300×400 gives
     * 1.2, 1000×1000 gives 4 clamped to 2, and 100×100 gives 0.4 raised to 0.5.
     */
    private static void applyStrokeWidths(Paint strokePaint, Paint selectPaint, int w, int h) {
        float base = Math.min(w, h) * 2f / 500f;
        // 上下限
        if (base > 2) {
            base = 2;
        } else if (base < 0.5f) {
            base = 0.5f;
        }
        strokePaint.setStrokeWidth(base);
        selectPaint.setStrokeWidth(base);
    }

    private static void drawIndicatorText(Canvas canvas, Paint fillPaint, int w, int h,
                                          Rect rect, String indexStr) {
        if (canvas == null || rect == null || TextUtils.isEmpty(indexStr)) {
            Log.d("SvgBitmapUtil", "drawIndicatorText params error");
            return;
        }

        // todo 不规则
        // 调整索引字符串大小
        // 获取矩形矩形短的那一边长度，乘以某个系数
        int base = Math.min(w, h);
        // When the bitmap is wider than tall, the square is scaled by h/w and shifted right by
        // half the extra width. Otherwise ratio is 1 and the square is only shifted down by
        // (h-w)/2. For 1000×500, a left edge of 100 becomes 0.5×100+250=300.
        double ratio = base * 1d / w;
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
        if (textSize < 2) {
            textSize = 2;
        } else if (textSize > 50) {
            textSize = 50;
        }
        fillPaint.setTextSize(textSize);
        fillPaint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics metrics = fillPaint.getFontMetrics();
        float fontTop = metrics.top;
        float fontBottom = metrics.bottom;
        // Font top is negative, so subtracting the mean of top and bottom centres the glyph box on
        // the square's centre.
        int baseline = (int) (mappedRect.centerY() - fontTop / 2 - fontBottom / 2);

        canvas.drawText(indexStr, mappedRect.centerX(), baseline, fillPaint);
    }

    private static List<Rect> computeRects(@NonNull List<PaintedPath> items) {
        List<Rect> rectList = new ArrayList<>();

        // Uses one thread per available processor. invokeAll blocks until every task finishes and
        // returns futures in submission order, so square i belongs to path i.
        ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        // Captures the items parameter and finds one square for the piece at its index.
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
            // On any failure the squares gathered so far are kept and returned, so the list may be
            // shorter than items.
            Log.e("SvgBitmapUtil", e.getLocalizedMessage());
        } finally {
            // Shutting down in finally releases the pool's threads whether or not the tasks
            // succeeded.
            executorService.shutdown();
        }

        return rectList;
    }


}
