/*
 * Draws one PaintedPath chip, scaled to fit and centred in the view, and runs a chain of
 * animations on it. Nothing is drawn until bindChip is called, because onDraw returns early while
 * the chip or its paint is null. animateMove moves the view by changing its FrameLayout margins
 * and, when it ends, starts animatePopOut, which grows and fades the view and then reports
 * onDismissed. animateSlide moves the view the same way but reports only move start and end. The
 * parent must be a FrameLayout, because the move updates cast the layout params.
 */
package com.poly.book.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.poly.book.model.PaintedPath;
import com.poly.book.view.animation.PointEvaluator;

public class PolyChipView extends View {
    private PaintedPath chip;
    private Paint chipPaint;
    private Paint textPaint;

    /**
     * Fraction of the view's width and height the chip may fill. The default 0.9 leaves 5% padding
     * on each side along the limiting axis.
     */
    private float scale;
    private Rect scaledBounds;

    private int position;
    private int chipIndex;
    /**
     * True only between the start and the end of the pop-out animation.
     */
    private boolean animating = false;

    private ValueAnimator moveAnimator;
    private AnimatorSet popAnimator;

    private ChipAnimationListener animationListener;

    public interface ChipAnimationListener {
        void onSelectStart(PolyChipView chipView);

        void onSelectEnd(PolyChipView chipView);

        void onDismissed(PolyChipView chipView);

        void onMoveStart(PolyChipView chipView);

        void onMoveEnd(PolyChipView chipView);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public PolyChipView(Context context) {
        super(context);
        initDefaults();
    }

    public PolyChipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public PolyChipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PolyChipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDefaults();
    }

    private void initDefaults() {
        // prepare text paint
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(30f);

        scaledBounds = new Rect();
        scale = 0.9f;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setAnimationListener(ChipAnimationListener listener) {
        animationListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch event asks the ancestors not to intercept, so an enclosing scrolling
        // container cannot take over a gesture that starts on this chip.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    public void bindChip(PaintedPath chip, int index) {
        this.chip = chip;
        this.chipIndex = index;
        // Copies the chip's paint, so the fill style, the shadow and clearSelection's black stroke
        // change only this view's paint, not the PaintedPath's.
        this.chipPaint = new Paint(chip.getPaint());
        chipPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The shadow uses the chip's own colour, with radius 3 and an offset of 2 down and 2
        // right.
        chipPaint.setShadowLayer(3.0f, 2.0f, 2.0f, chipPaint.getColor());

        invalidate();
    }

    public void clearSelection() {
        // Turns the chip into a black outline; the pop-out calls this when it starts. chipPaint
        // exists only after bindChip.
        chipPaint.setStyle(Paint.Style.STROKE);
        chipPaint.setColor(Color.BLACK);
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chip == null || chipPaint == null) {
            // nothing to draw yet
            return;
        }

        int pW = getWidth();
        int pH = getHeight();
        Rect rc = chip.getBounds();
        Path path = chip.getPath();

        // Compute scaling to fill the parent, leaving some padding around.
        int originalWidth = rc.width();
        int originalHeight = rc.height();
        float xFactor = (scale * pW) / originalWidth;
        float yFactor = (scale * pH) / originalHeight;
        // Taking the smaller axis factor keeps the aspect ratio and fits the whole shape. Example:
        // a 200×100 view, 50×50 bounds and scale 0.9 give factors 3.6 and 1.8, so fitScale is 1.8
        // and the shape becomes 90×90.
        float fitScale = Math.min(xFactor, yFactor);

        Path outPath = new Path();
        Matrix matrix = new Matrix();
        matrix.setScale(fitScale, fitScale);
        path.transform(matrix, outPath);

        // The bounds are scaled by the same factor and rounded to the nearest pixel by adding 0.5
        // before truncating.
        scaledBounds.left = (int) (rc.left * fitScale + 0.5f);
        scaledBounds.top = (int) (rc.top * fitScale + 0.5f);
        scaledBounds.right = (int) (rc.right * fitScale + 0.5f);
        scaledBounds.bottom = (int) (rc.bottom * fitScale + 0.5f);

        // Centres the scaled shape; subtracting scaledBounds.left and top also removes the path's
        // own offset from the origin. Example: view width 200 with scaled left 18 and right 108
        // gives 55 − 18 = 37, so the shape spans 55 to 145.
        float left = (pW - scaledBounds.width()) * 0.5f - scaledBounds.left;
        float top = (pH - scaledBounds.height()) * 0.5f - scaledBounds.top;
        outPath.offset(left, top);

        canvas.drawPath(outPath, chipPaint);
    }

    /**
     * A 300 ms move; on each frame the animated point becomes the view's left and top margins.
     * animatorListener reports select start and end and starts the pop-out once the move ends.
     */
    public void animateMove(Point startPos, Point endPos) {
        moveAnimator = ValueAnimator.ofObject(new PointEvaluator(), startPos, endPos);
        moveAnimator.setDuration(300);

        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point p = (Point) animation.getAnimatedValue();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                params.leftMargin = p.x;
                params.topMargin = p.y;
                setLayoutParams(params);
            }
        });

        moveAnimator.addListener(animatorListener);
        moveAnimator.start();
    }

    public void animatePopOut() {
        // Scales both axes from 1 to 1.3 while alpha falls from 1 to 0, with both running together
        // over 500 ms.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.3f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(this, scaleX,
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.3f));
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);

        popAnimator = new AnimatorSet();
        popAnimator.setDuration(500);

        popAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animating = true;
                clearSelection();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;

                if (animationListener != null) {
                    // onDismissed fires only after the pop-out ends; this class does not remove
                    // the view from its parent.
                    animationListener.onDismissed(PolyChipView.this);
                }
            }
        });

        popAnimator.playTogether(objectAnimator, fadeOut);
        popAnimator.start();
    }

    /**
     * Moves the view like animateMove but over 200 ms. It reports onMoveStart and onMoveEnd,
     * stores no animator field, and does not start a pop-out afterward.
     */
    public void animateSlide(Point startPos, Point endPos) {
        ValueAnimator slideAnimator = ValueAnimator.ofObject(new PointEvaluator(), startPos, endPos);
        slideAnimator.setDuration(200);

        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point p = (Point) animation.getAnimatedValue();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                params.leftMargin = p.x;
                params.topMargin = p.y;
                setLayoutParams(params);
            }
        });

        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (animationListener != null) {
                    animationListener.onMoveStart(PolyChipView.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (animationListener != null) {
                    animationListener.onMoveEnd(PolyChipView.this);
                }
            }
        });

        slideAnimator.start();
    }

    /**
     * Used only by animateMove; its end handler calls animatePopOut, so every move made by
     * animateMove ends in a dismissal.
     */
    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationStart(final Animator animation) {
            super.onAnimationStart(animation);

            if (animationListener != null) {
                animationListener.onSelectStart(PolyChipView.this);
            }
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            super.onAnimationEnd(animation);

            if (animationListener != null) {
                animationListener.onSelectEnd(PolyChipView.this);
            }

            animatePopOut();
        }
    };
}
