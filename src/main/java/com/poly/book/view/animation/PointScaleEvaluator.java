/*
 * TypeEvaluator that interpolates the position and the scale of PointScale values together for
 * animations.
 */
package com.poly.book.view.animation;

import android.animation.TypeEvaluator;

import com.poly.book.bean.PointScale;

public class PointScaleEvaluator implements TypeEvaluator {
    private PointScale cachedPointScale;

    public PointScaleEvaluator() {
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolatePointScale(fraction, (PointScale) startValue, (PointScale) endValue);
    }

    /**
     * x, y and scale all use the same linear formula, so at fraction 0.25 a scale going from 1 to
     * 2 becomes 1.25; one cached instance is overwritten and returned on each call.
     */
    public PointScale interpolatePointScale(float fraction, PointScale startValue, PointScale endValue) {
        float x = startValue.x + (fraction * (endValue.x - startValue.x));
        float y = startValue.y + (fraction * (endValue.y - startValue.y));
        float scale = startValue.scale + (fraction * (endValue.scale - startValue.scale));
        if (cachedPointScale == null) {
            cachedPointScale = new PointScale();
        }
        cachedPointScale.set(x, y);
        cachedPointScale.scale = scale;
        return cachedPointScale;
    }
}
