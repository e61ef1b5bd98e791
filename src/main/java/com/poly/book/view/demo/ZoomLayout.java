/*
 * Hosts a single ImageView that the user can drag with one finger and pinch-zoom with two between
 * scale 1 and MAX_RATIO, by laying the child out at scaled bounds. Touch handling only updates
 * mode, deltaX/deltaY and totalRatio and then calls requestLayout. layoutChild turns that state
 * into the child's bounds, commits translateX/translateY and notifies the OnTouchChangedListener.
 * animateZoom and animateToRect drive the same fields from a ValueAnimator in PAN mode and tell
 * the RenderRequestListener when they finish. centerX/centerY link the modes: the initial and pan
 * layouts record the child centre, and pinch zoom and animateToRect scale around it.
 */
package com.poly.book.view.demo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.poly.book.bean.PointScale;
import com.poly.book.view.animation.PointScaleEvaluator;

public class ZoomLayout extends FrameLayout {
    /**
     * Upper limit for the pinch zoom ratio; the lower limit is 1.
     */
    private final static float MAX_RATIO = 5.0F;
    //UNKOWN STATE
    private final static int NONE_STATE = 0;
    //hold state
    private final static int INIT_STATE = 1;
    /**
     * Set by a two-finger move, depending on whether the pointers spread or close; layoutChild
     * treats both values the same way.
     */
    private final static int ZOOM_IN = 2;
    private final static int ZOOM_OUT = 3;
    /**
     * Set by a one-finger move and at the start of each animation; layoutChild then places the
     * child from translateX/translateY plus the pending delta.
     */
    private final static int PAN = 4;

    private OnTouchChangedListener touchListener;
    /**
     * Chooses the branch in layoutChild; it stays INIT_STATE until the first touch move or
     * animation, so until then each layout re-centres the child at scale 1.
     */
    private int mode = NONE_STATE;
    private ImageView holdView;
    /**
     * Measured, unscaled child size, refreshed on each layoutChild.
     */
    private int childWidth;
    private int childHeight;
    private int viewWidth;
    private int viewHeight;
    /**
     * Current scale of the child, where 1 means its measured size.
     */
    private float totalRatio;
    private float ratioStep;
    /**
     * Pointer distance when the second finger went down or at the last applied zoom step; the next
     * step's ratio is taken against it.
     */
    private double lastPointerDistance;
    //mid point
    private float focusX;
    private float focusY;
    /**
     * The initial 60 is replaced in initView and on every touch event by updateEdgeMargin.
     */
    private float edgeMargin = 60.0F;
    /**
     * -1 means no baseline: the next one-finger move takes its own position as the baseline, which
     * gives a zero delta.
     */
    private float lastX = -1.0F;
    private float lastY = -1.0F;
    /**
     * Pending drag offset that layoutChild adds to the translate; it is zeroed by resetTouch, by
     * the start of an animation, or by the edge clamp.
     */
    private float deltaX;
    private float deltaY;
    /**
     * Offset of the child's top-left from totalRatio times the layout's left/top; every branch of
     * layoutChild keeps childRect.left == totalRatio * left + translateX.
     */
    private float translateX;
    private float translateY;

    /**
     * Child centre in layout coordinates, used as the pivot for pinch zoom and animateToRect.
     */
    private float centerX;
    private float centerY;
    /**
     * When false, onTouchEvent returns false, so events are not consumed.
     */
    private boolean touchEnabled = true;

    private Context context;

    private RenderRequestListener renderListener;

    public void setOnRequestRenderListener(RenderRequestListener listener) {
        renderListener = listener;
    }

    public void setOnTouchChangedListener(OnTouchChangedListener listener) {
        touchListener = listener;
    }

    public ZoomLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ZoomLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Must run before layout: it adds the one child that layoutChild needs and sets INIT_STATE at
     * ratio 1. The child is a square 90% of the screen width, e.g. 972 on a 1080 px screen; with
     * no WindowManager the metrics stay zero and the size is 0.
     */
    public void initView(Context context) {
        this.context = context;
        mode = INIT_STATE;
        totalRatio = 1.0F;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        int defSize = (int) (metrics.widthPixels * 0.9F);
        holdView = new ImageView(context);
        addView(holdView, defSize, defSize);
        updateEdgeMargin(defSize);
    }

    public ImageView getHoldView() {
        if (holdView == null) {
            initView(context);
        }
        return holdView;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public float getTotalRatio() {
        return totalRatio;
    }

    public void enableTouch() {
        touchEnabled = true;
    }

    public void disableTouch() {
        touchEnabled = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        logDebug("Zoom layout onMeasure");
        // measureChildren gives the child the measured size that layoutChild reads; the layout
        // itself takes the spec sizes through getDefaultSize.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        logDebug("Zoom layout onLayout");
        // viewWidth/viewHeight are used for centring and for the pan limits, and are refreshed
        // only when the bounds change.
        if (changed) {
            viewWidth = this.getWidth();
            viewHeight = this.getHeight();
        }
        layoutChild(left, top, right, bottom);
    }

    /**
     * Places the single child for the current mode; with any other child count it does nothing,
     * and the listener is not called.
     */
    void layoutChild(int left, int top, int right, int bottom) {

        int count = getChildCount();
        if (count == 1) {
            View child = getChildAt(0);
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();

            // This is the pan target; the INIT and zoom branches overwrite it.
            float newTranslateX = translateX + deltaX;
            float newTranslateY = translateY + deltaY;

            Rect childRect = new Rect();

            switch (mode) {
                // Example: for viewWidth 1080 and a 972 child at ratio 1, left is 54 and right is
                // 1026; with a layout left of 0, translateX becomes 54.
                case INIT_STATE:
                    computeCenteredRect(childRect, 1.0F);
                    newTranslateX = childRect.left - left * totalRatio;
                    newTranslateY = childRect.top - top * totalRatio;
                    centerX = childRect.centerX();
                    centerY = childRect.centerY();
                    break;
                case ZOOM_IN:
                case ZOOM_OUT:
                    // zoom around the current child center
                    float offsetWidth = childWidth * totalRatio / 2;
                    float offsetHeight = childHeight * totalRatio / 2;
                    // Example: a 972 child at ratio 2 around centerX 540 spans from -432 to 1512.
                    childRect.left = (int) (centerX - offsetWidth);
                    childRect.right = (int) (centerX + offsetWidth);
                    childRect.top = (int) (centerY - offsetHeight);
                    childRect.bottom = (int) (centerY + offsetHeight);
                    newTranslateX = childRect.left - left * totalRatio;
                    newTranslateY = childRect.top - top * totalRatio;
                    break;
                default:
                    // Scales the layout's left/top, adds the translate and sizes the child by
                    // totalRatio, then records the new centre as the zoom pivot.
                    childRect.left = (int) (totalRatio * left + newTranslateX);
                    childRect.top = (int) (totalRatio * top + newTranslateY);
                    childRect.right = (int) (totalRatio * left + childWidth * totalRatio + newTranslateX);
                    childRect.bottom = (int) (totalRatio * top + childHeight * totalRatio + newTranslateY);
                    centerX = childRect.centerX();
                    centerY = childRect.centerY();
                    break;
            }

            child.layout(childRect.left, childRect.top, childRect.right, childRect.bottom);

            // Committing the translate after layout makes the pending delta part of the stored
            // position.
            translateX = newTranslateX;
            translateY = newTranslateY;

            // Called after every single-child layout, whether it came from touch or from an
            // animation.
            if (touchListener != null) {
                touchListener.onLayoutChanged(this);
            }
        }
    }

    /**
     * Sets totalRatio as a side effect, so callers must capture the old ratio first. Example: a
     * 1080x1920 view and a 972x972 child at ratio 2 give left -432, top -12, right 1512 and bottom
     * 1932.
     */
    private void computeCenteredRect(Rect toFill, float ratio) {
        totalRatio = ratio;

        float toFillWidth = childWidth * totalRatio;
        float toFillHeight = childHeight * totalRatio;

        toFill.left = (int) ((this.viewWidth - toFillWidth) / 2);
        toFill.right = (int) ((this.viewWidth + toFillWidth) / 2);
        toFill.top = (int) ((this.viewHeight - toFillHeight) / 2);
        toFill.bottom = (int) ((this.viewHeight + toFillHeight) / 2);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!touchEnabled) {
            return false;
        }

        // getWidth already includes totalRatio, and updateEdgeMargin divides by it, so the margin
        // stays near 0.6 of the unscaled size; for example 1944 at ratio 2 gives 583.2.
        if (holdView != null) {
            updateEdgeMargin(Math.max(holdView.getWidth(), holdView.getHeight()));
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // The pinch baseline is taken only when the second finger lands.
                if (event.getPointerCount() == 2) {
                    lastPointerDistance = pointerDistance(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    float moveX = event.getX();
                    float moveY = event.getY();
                    if (lastX == -1.0F && lastY == -1.0F) {
                        lastX = moveX;
                        lastY = moveY;
                    }
                    mode = PAN;
                    deltaX = moveX - lastX;
                    deltaY = moveY - lastY;

                    float targetX = translateX + deltaX;
                    float targetY = translateY + deltaY;

                    logDebug("moveX: " + targetX + " moveY: " + targetY);
                    //limit how far the child can be moved out of the layout
                    float w = childWidth * totalRatio;
                    float h = childHeight * totalRatio;
                    // A drag is blocked only in the direction that would leave less than edgeMargin
                    // px of the child inside the view. Moving back is still allowed.
                    if (targetX - edgeMargin < -w) {
                        if (deltaX < 0) {
                            deltaX = 0.0F;
                        }
                    } else if (targetX + edgeMargin > viewWidth) {
                        if (deltaX > 0) {
                            deltaX = 0.0F;
                        }
                    }
                    if (targetY - edgeMargin < -h) {
                        if (deltaY < 0) {
                            deltaY = 0.0F;
                        }
                    } else if (targetY + edgeMargin > viewHeight) {
                        if (deltaY > 0) {
                            deltaY = 0.0F;
                        }
                    }
                    // The layout applies deltaX/deltaY through layoutChild's default branch.
                    requestLayout();

                    lastX = moveX;
                    lastY = moveY;

                } else if (event.getPointerCount() == 2) {
                    updateMidpoint(event);
                    double pointerDistance = pointerDistance(event);
                    // An unchanged distance counts as ZOOM_OUT.
                    if (pointerDistance > lastPointerDistance) {
                        mode = ZOOM_IN;
                    } else {
                        mode = ZOOM_OUT;
                    }

                    // A step is applied only while the ratio can still move in that direction;
                    // otherwise lastPointerDistance keeps its older value.
                    if (mode == ZOOM_IN && totalRatio < MAX_RATIO || mode == ZOOM_OUT && totalRatio > 1.0F) {
                        // Example: a distance going from 200 to 300 at ratio 1 gives a step of 1.5
                        // and ratio 1.5; the same step at ratio 4 gives 6, which is clamped to 5.
                        ratioStep = (float) (pointerDistance / lastPointerDistance);
                        totalRatio = totalRatio * ratioStep;
                        if (totalRatio > MAX_RATIO) {
                            totalRatio = MAX_RATIO;
                        } else if (totalRatio < 1.0F) {
                            totalRatio = 1.0F;
                        }
                        requestLayout();

                        lastPointerDistance = pointerDistance;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The count still includes the lifting finger, so 2 means one finger remains;
                // clearing the baseline lets that finger start with a zero delta.
                if (event.getPointerCount() == 2) {
                    resetTouch();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                resetTouch();
                break;
            default:
                break;
        }

        // Returning true for every action, ACTION_DOWN included, keeps the later events of the
        // gesture coming here.
        return true;
    }

    /**
     * Runs on up, on cancel, and when a pinch drops to one finger; the listener is told each time.
     */
    private void resetTouch() {
        lastX = -1.0F;
        lastY = -1.0F;
        deltaX = 0.0F;
        deltaY = 0.0F;
        if (touchListener != null) {
            touchListener.onTouchReset();
        }
    }

    private void updateEdgeMargin(int size) {
        // The margin shrinks as the zoom grows. For example, size 972 gives 583.2 at ratio 1 and 291.6 at
        // ratio 2.
        edgeMargin = size * 0.6F / totalRatio;
    }

    /**
     * Animates over 380 ms to the child centred at scale `targetRatio`. startPS must be captured before
     * computeCenteredRect overwrites totalRatio.
     */
    public void animateZoom(float targetRatio) {

        PointScale startPS = new PointScale(translateX, translateY, totalRatio);
        Rect childRect = new Rect();
        computeCenteredRect(childRect, targetRatio);

        // The target translate is the centred rect's top-left, which matches layoutChild's rule
        // when the layout's left/top are 0.
        float toX = childRect.left;
        float toY = childRect.top;

        PointScale targetPS = new PointScale(toX, toY, targetRatio);

        // Each frame writes the PointScale produced by PointScaleEvaluator into the translate and
        // ratio, then requests a layout.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new PointScaleEvaluator(), startPS, targetPS);
        valueAnimator.setDuration(380);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointScale currentScale = (PointScale) animation.getAnimatedValue();

                translateX = currentScale.x;
                translateY = currentScale.y;
                totalRatio = currentScale.scale;
                requestLayout();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Switching to PAN and clearing the deltas makes each layout place the child only
                // from the animated translate and ratio.
                deltaX = 0.0F;
                deltaY = 0.0F;
                mode = PAN;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (renderListener != null) {
                    renderListener.onRenderRequested(false);
                }
            }
        });
        valueAnimator.start();
    }

    //rect is given in content coordinates where lw is the content width
    public void animateToRect(Rect rect, int lw, int lh) {

        // A null rect starts no animation and changes no state.
        if (rect == null) return;

        // Captured before translateX/translateY are overwritten below; the animator's updates
        // replace them again, starting from this value.
        PointScale startPS = new PointScale(translateX, translateY, totalRatio);

        //map the rect to layout coordinates
        float vr = lw * 1.0F / childWidth;
        Rect fRect = new Rect();
        fRect.left = (int) (rect.left / vr);
        fRect.top = (int) (rect.top / vr);
        fRect.right = (int) (rect.right / vr);
        fRect.bottom = (int) (rect.bottom / vr);

        // A child box at 2.5x centred on the current child centre; its top-left is the starting
        // translate before correction.
        float cwd = childWidth * 2.5F;
        float chg = childHeight * 2.5F;
        RectF child = new RectF();
        child.left = centerX - cwd / 2;
        child.right = centerX + cwd / 2;
        child.top = centerY - chg / 2;
        child.bottom = centerY + chg / 2;

        float tx = child.left;
        float ty = child.top;

        translateX = tx;
        translateY = ty;

        int hw = (int) (childWidth * 2.5F);
        int hh = (int) (childHeight * 2.5F);

        scaleRect(fRect, 2.5F);
        int fw = fRect.width();
        int fh = fRect.height();

        RectF rectF = new RectF();
        // A rect of the scaled target's size, centred in the 2.5x box.
        rectF.left = (hw - fw) * 0.5F;
        rectF.right = (hw + fw) * 0.5F;
        rectF.top = (hh - fh) * 0.5F;
        rectF.bottom = (hh + fh) * 0.5F;

        // Example: fRect 200..400 scales to 500..1000, fw is 500, hw is 2430, rectF.left is 965
        // and offx is 465; the target translate is centerX - 1215 + 465, so with a layout left of
        // 0 the rect spans centerX - 250 to centerX + 250.
        float offx = rectF.left - fRect.left;
        float offy = rectF.top - fRect.top;

        tx += offx;
        ty += offy;

        // The zoom always ends at a fixed 2.5, whatever the rect's size.
        PointScale targetPS = new PointScale(tx, ty, 2.5F);

        ValueAnimator valueAnimator = ValueAnimator.ofObject(new PointScaleEvaluator(), startPS, targetPS);
        valueAnimator.setDuration(380);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointScale currentScale = (PointScale) animation.getAnimatedValue();
                translateX = currentScale.x;
                translateY = currentScale.y;
                totalRatio = currentScale.scale;
                requestLayout();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                deltaX = 0.0F;
                deltaY = 0.0F;
                mode = PAN;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (renderListener != null) {
                    renderListener.onRenderRequested(true);

                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Distance between pointers 0 and 1, e.g. (0,0) and (30,40) give 50; callers call it only when
     * exactly two pointers are down.
     */
    private double pointerDistance(MotionEvent motion) {
        float differenceX = Math.abs(motion.getX(0) - motion.getX(1));
        float differenceY = Math.abs(motion.getY(0) - motion.getY(1));
        return Math.sqrt((differenceX * differenceX + differenceY * differenceY));
    }

    private void updateMidpoint(MotionEvent event) {
        float firstX = event.getX(0);
        float firstY = event.getY(0);
        float secondX = event.getX(1);
        float secondY = event.getY(1);

        focusX = (firstX + secondX) / 2;
        focusY = (firstY + secondY) / 2;
    }

    private void logDebug(String message) {
        Log.d("ZoomSvg", message);
    }

    /**
     * Scales in place, rounding half up for non-negative edges: 3 at 2.5 gives 7.5 + 0.5, which is
     * 8. A ratio of 1 leaves the rect untouched.
     */
    public void scaleRect(Rect rect, float ratio) {
        if (rect == null) return;
        if (ratio != 1.0F) {
            rect.left = (int) (rect.left * ratio + 0.5F);
            rect.top = (int) (rect.top * ratio + 0.5F);
            rect.right = (int) (rect.right * ratio + 0.5F);
            rect.bottom = (int) (rect.bottom * ratio + 0.5F);
        }
    }

    /**
     * onLayoutChanged follows each single-child layout; onTouchReset comes from resetTouch.
     */
    public interface OnTouchChangedListener {
        void onLayoutChanged(ZoomLayout layout);

        void onTouchReset();
    }

}
