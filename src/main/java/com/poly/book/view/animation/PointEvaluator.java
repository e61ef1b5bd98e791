/*
 * TypeEvaluator that interpolates linearly between two Points for property animations.
 */
package com.poly.book.view.animation;

import android.animation.TypeEvaluator;
import android.graphics.Point;

public class PointEvaluator implements TypeEvaluator {
    Point cachedPoint; // 缓存的Point对象
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolatePoint(fraction,(Point)startValue,(Point)endValue);
    }

    /**
     * Returns the same cached Point on every call, so a caller that keeps it will see it change;
     * at fraction 0.5 from (0,0) to (10,21) the result is (5,10), because the int cast truncates
     * 10.5.
     */
    public Point interpolatePoint(float fraction, Point startValue, Point endValue) {
        float x = startValue.x + (fraction * (endValue.x - startValue.x));
        float y = startValue.y + (fraction * (endValue.y - startValue.y));
        if (cachedPoint == null) {
            cachedPoint = new Point();
        }
        cachedPoint.set((int)x,(int)y);
        return cachedPoint;
    }
}
