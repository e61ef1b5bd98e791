/*
 * Draws groups of points as straight line segments in a thin dark anti-aliased stroke. Coordinates
 * are scaled from a 500-unit space to the smaller of the view's width and height. setChips keeps
 * the caller's list and does not invalidate, so new chips appear on the next redraw.
 */
package com.poly.book.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.poly.book.svg.points.PointHolder;

import java.util.ArrayList;

public class PolyView extends View {
    private int color;
    private Paint paint;
    private ArrayList<PointHolder> chips;


    public PolyView(Context context) {
        super(context);
        initPaint();
    }

    public PolyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }


    public PolyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PolyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    private void initPaint() {
        color = Color.parseColor("#2B2C2B");
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2f);
        paint.setColor(color);
    }

    public void setChips(ArrayList<PointHolder> chips) {
        this.chips = chips;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 1000×800 view gives a stretch of 800 / 500 = 1.6, so a point at (500, 250) is
        // drawn at (800, 400).
        float stretch = Math.min(getWidth(), getHeight()) * 1.0f / 500;
        if (chips != null) {
            for (int i = 0; i < chips.size(); i++) {
                float[] points = scalePoints(chips.get(i).points, stretch);
                // drawLines treats each pair of consecutive points as its own segment: points 0
                // and 1 form one line, points 2 and 3 the next, and a leftover odd point draws
                // nothing.
                canvas.drawLines(points, paint);
            }
        }
    }

    private float[] scalePoints(PointF[] srcPoints, float stretch) {
        // Flattens the points into x,y pairs, so PointF i goes to indices 2i and 2i+1.
        float[] scaledPoints = new float[srcPoints.length * 2];
        for (int i = 0; i < srcPoints.length; i++) {
            scaledPoints[2 * i] = srcPoints[i].x * stretch;
            scaledPoints[2 * i + 1] = srcPoints[i].y * stretch;
        }
        return scaledPoints;
    }
}
