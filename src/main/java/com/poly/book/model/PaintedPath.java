/*
 * Wraps a Path with the Paint used to draw it, and caches the path's bounds the first time they
 * are asked for.
 */
package com.poly.book.model;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class PaintedPath {
    private final Path path;
    private final Paint paint;

    // the size of the path on its own
    private RectF bounds = null;

    public PaintedPath(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }

    public Paint getPaint() {
        return paint;
    }

    public Path getPath() {
        return path;
    }

    /**
     * The bounds are computed once and cached, so later edits to the path are missed. The int
     * casts truncate, so 10.7 becomes 10, and each call returns a fresh Rect.
     */
    public Rect getBounds() {
        if (bounds == null) {
            bounds = new RectF();
            path.computeBounds(bounds, false);
        }
        return new Rect(
                (int) bounds.left,
                (int) bounds.top,
                (int) bounds.right,
                (int) bounds.bottom
        );
    }
}
