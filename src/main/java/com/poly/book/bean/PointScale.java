package com.poly.book.bean;

import android.graphics.PointF;

/**
 * A point (x, y) with a scale, animated by PointScaleEvaluator.
 */
public class PointScale extends PointF {
    public float scale;

    public PointScale() {
    }

    public PointScale(float x, float y, float scale) {
        super(x, y);
        this.scale = scale;
    }
}
