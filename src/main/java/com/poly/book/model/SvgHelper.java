/*
 * Turns an SVG stream into painted paths fitted to a target width and height. renderPaths passes
 * the parsed document to rescaleCanvas with a Canvas subclass that records each drawn path instead
 * of rasterizing it. That subclass bakes the canvas transform into every copy it records, so the
 * paths come out in target pixel coordinates.
 */
package com.poly.book.model;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;
import java.util.ArrayList;

public class SvgHelper {
    public static SVG parseSvg(InputStream inputStream) {
        SVG svg = null;
        try {
            // Any failure is only printed and null is returned. renderPaths then yields an empty
            // list because rescaleCanvas returns early.
            svg = SVG.getFromInputStream(inputStream);
            // UNSCALED stops the library from fitting the document itself, so rescaleCanvas alone
            // decides the size.
            svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.UNSCALED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return svg;
    }

    /**
     * Render the given SVG's paths into a list of paths.
     */
    public static ArrayList<PaintedPath> renderPaths(SVG svg, final Paint paint, final int width, final int height) {
        final ArrayList<PaintedPath> paths = new ArrayList<>();
        final float strokeWidth = paint.getStrokeWidth();
        rescaleCanvas(svg, width, height, strokeWidth, new Canvas() {
            private final Matrix matrix = new Matrix();

            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public void drawPath(Path path, Paint paint) {
                Path currentPath = new Path();
                // Reads the translate and scale that rescaleCanvas applied, plus any transform the
                // renderer added, then copies the path through them.
                getMatrix(matrix);
                path.transform(matrix, currentPath);
                // The renderer's paint is changed in place to an anti-aliased stroke. Only the
                // stroke width of the caller's paint is used.
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                paths.add(new PaintedPath(currentPath, paint));
            }
        });
        return paths;
    }

    private static void rescaleCanvas(SVG svg, int width, int height,
                                      float strokeWidth, Canvas canvas) {
        if (svg == null) {
            return;
        }
        // rescale, add strokeWidth to account for stroke on boundary
        RectF bounds = svg.getDocumentViewBox();
        // Worked example: a 100 by 50 view box, a 400 by 400 target and stroke 4 give scaleX
        // 400/104 ≈ 3.85 and scaleY 400/54 ≈ 7.41. So scale ≈ 3.85, tx ≈ 7.7 and ty ≈ 103.8.
        float scaleX = width / (bounds.width() + strokeWidth);
        float scaleY = height / (bounds.height() + strokeWidth);
        float scale = Math.min(scaleX, scaleY);
        Log.d("SvgHelper", "rescaleCanvas scale: " + scale);
        float tx = (width - bounds.width() * scale) / 2;
        float ty = (height - bounds.height() * scale) / 2;
        canvas.translate(tx, ty);
        canvas.scale(scale, scale);
        svg.renderToCanvas(canvas);
    }
}
