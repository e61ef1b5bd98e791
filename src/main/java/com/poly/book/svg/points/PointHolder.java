/*
 * Holds a single public, mutable array of points and nothing else.
 */
package com.poly.book.svg.points;

import android.graphics.PointF;

public class PointHolder {
    public PointF[] points;
}
