/*
 * Hosts one SvgView, created in the constructor as a square 90% of the display width, and lets the
 * user pan it with one finger and pinch it between scale 1 and 5 with two. Touch handling only
 * updates mode, drag deltas and scale and then calls requestLayout. layoutChild turns that state
 * into the child's bounds, stores the new translation and notifies the transform listener. The
 * mode decides whether the child is centred, scaled around its last pivot or offset by the stored
 * translation. animateToScale and animateToFit tween translation and scale with a PointScale
 * evaluator, and each frame also goes through layout.
 */
package com.poly.book.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.caverock.androidsvg.SVG;
import com.poly.book.bean.PointScale;
import com.poly.book.view.animation.PointScaleEvaluator;

public class ZoomSvgView extends FrameLayout {
    /**
     * Slack in pixels that lets the image go past the edges during a drag; recomputed from the
     * child size and current scale.
     */
    private float edgeMargin = 60f;

    public interface OnTransformChangedListener{
     void onTransformChanged(ZoomSvgView view);
    }
    /**
     * Called at the end of every layoutChild pass.
     */
    private OnTransformChangedListener transformListener;
    private final SvgView svgView;

    public void setOnTransformChangedListener(OnTransformChangedListener listener){
        this.transformListener = listener;
    }

    /**
     * -1 means no drag is under way; the first move event then records its point and yields a zero
     * delta.
     */
    private float lastX = -1;
    private float lastY = -1;
    /**
     * Starts centred, so the first layout puts the child in the middle at scale 1.
     */
    private int mode = ZOOM_AREA;
    /**
     * The pinch code keeps this between 1 and 5; the animations can set other values, such as 2.5.
     */
    private float scale = 1;
    private float scaleRatio;
    /**
     * Finger distance at the previous pinch step, used as the denominator of the scale ratio.
     */
    private double lastSpan;

    private static final int ZOOM_AREA = 1;//居中显示模式
    private static final int ZOOM_IN_AREA = 2;//放大模式区域
    private static final int ZOOM_OUT_AREA = 3;//缩小模式区域
    private static final int DRAG_AREA = 4;//拖拽模式区域

    private float dragX, dragY;//拖拽的x,y方向的移动量
    private float translateX, translateY;//记录拖拽时的偏移量

    private float focusX, focusY;//缩放模式下的焦点
    private float pivotX, pivotY;//子View的中心点
    private int viewWidth, viewHeight;//控件宽高
    private int childWidth, childHeight;//子View宽高


    /**
     * Hands the SVG and the chip-list callback straight to the child view.
     */
    public void loadSvg(SVG svg, ChipListCallback pathsListener){
        svgView.setSVG(svg);
        svgView.setPathsListener(pathsListener);
    }

    public SvgView getSvgView(){
        return svgView;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public ZoomSvgView(Context context, AttributeSet attrs) {
        super(context, attrs);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if(wm!=null)
            wm.getDefaultDisplay().getMetrics(dm);
        // The child is a square 90% of the display width; e.g. 1080 gives 972x972.
        int width = (int) (dm.widthPixels * 0.9f);
        svgView = new SvgView(context);
        svgView.setFirst(true);
        addView(svgView, width, width);
        // At scale 1 the margin becomes 0.6 of that width, e.g. 583.2 for 972.
        updateEdgeMargin(width);
        // After 200 ms, saved progress animates back to centred scale 1. Otherwise it zooms to 2.5
        // around the first path, once the paths have loaded. getProgress must return non-null.
        svgView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(svgView.getProgress().size()>0){
                    animateToScale(1);
                } else if (svgView.getFirstPathBounds() != null) {
                    animateToFit();
                }

            }
        }, 200);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured with this view's own specs, then this view takes the default size
        // for those specs.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int wSize = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int hSize = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(wSize, hSize);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The view size is cached only when bounds change; computeCenterBounds relies on it.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
        layoutChild(l, t, r, b);

    }

    void layoutChild(int l, int t, int r, int b) {
        // Layout assumes exactly one child, the SvgView.
        if (getChildCount() != 1) return;

        View child = getChildAt(0);

        //记录子View的默认宽高
        childWidth = child.getMeasuredWidth();
        childHeight = child.getMeasuredHeight();


        //临时参数，用于存放上下左右四个位置，最后把这四个参数传给child进行layout
        float newLeft, newTop;
        Rect childRect = new Rect();

        //存储当前移动量
        float moveX = translateX + dragX;
        float moveY = translateY + dragY;

        switch (mode) {
            case ZOOM_AREA:
                // Centred mode resets scale to 1 through computeCenterBounds, and the pivot
                // becomes the child's centre.
                computeCenterBounds(childRect,1);
                // With the parent at offset 0, the translation is simply the centred left and top.
                newLeft = childRect.left - scale * l;
                newTop = childRect.top - scale * t;
                pivotX = childRect.centerX();
                pivotY = childRect.centerY();
                break;
            case ZOOM_IN_AREA:
            case ZOOM_OUT_AREA:
                // Pinch modes keep the pivot fixed and grow or shrink the child around it; e.g. a
                // 972 child at scale 2 around pivot 540 spans -432 to 1512.
                float width = childWidth * scale / 2;
                float height = childHeight * scale / 2;
                childRect.left = (int) (pivotX - width);
                childRect.right = (int) (pivotX + width);
                childRect.top = (int) (pivotY - height);
                childRect.bottom = (int) (pivotY + height);

                newLeft = childRect.left - scale * l;
                newTop = childRect.top - scale * t;
                break;
            case DRAG_AREA:
            default:
                // Drag mode puts the child's top-left at the translation plus scale times the
                // parent offset, sized by scale, and moves the pivot to the new centre so a later
                // pinch scales around it.
                childRect.left = (int) (scale * l + moveX);
                childRect.top = (int) (scale * t + moveY);
                childRect.right = (int) (scale * l + childWidth * scale + moveX);
                childRect.bottom = (int) (scale * t + childHeight * scale + moveY);
                newLeft = moveX;
                newTop = moveY;

                pivotX = childRect.centerX();
                pivotY = childRect.centerY();
                break;
        }
        child.layout(childRect.left, childRect.top, childRect.right, childRect.bottom);
        // Storing the translation commits this move, so the next move event adds its own delta on
        // top.
        translateX = newLeft;
        translateY = newTop;

        if(transformListener!= null){
            transformListener.onTransformChanged(this);
        }
    }

    /**
     * Also writes the given scale into the field, and fills childRect with the child centred in
     * the cached view size at that scale.
     */
    private void computeCenterBounds(Rect childRect, float scale) {
        this.scale = scale;
        float width = scale * childWidth;
        float height = scale * childHeight;
        // E.g. a 1080x1500 view and a 972 child at scale 1 give left 54 and top 264.
        childRect.left = (int) ((viewWidth - width) / 2);
        childRect.right = (int) ((viewWidth + width) / 2);
        childRect.top = (int) ((viewHeight - height) / 2);
        childRect.bottom = (int) ((viewHeight + height) / 2);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if(svgView!=null){
            // The margin is recomputed on each touch from the child's larger side and current
            // scale, so a zoomed image gets less slack; e.g. 972 at scale 2 gives 291.6.
            updateEdgeMargin(Math.max(svgView.getWidth(),svgView.getHeight()));
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetTouch();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    float x = event.getX();
                    float y = event.getY();
                    if (lastX == -1 && lastY == -1) {
                        lastX = x;
                        lastY = y;
                    }

                    mode = DRAG_AREA;
                    dragX = x - lastX;
                    dragY = y - lastY;

                    float moveX = dragX + translateX;
                    float moveY = dragY + translateY;

                    logDebug("moveX: " + moveX + " moveY: " + moveY);
                    float imageW = childWidth * scale;
                    float imageH = childHeight * scale;
                    // Outward motion stops once the image's right edge comes within edgeMargin of
                    // the view's left, or its left edge within edgeMargin of the view's right;
                    // only the outward delta is zeroed, so dragging back still works, and the
                    // vertical checks below follow the same rule.
                    if (moveX - edgeMargin < -imageW) {//左拖
                        if (dragX < 0) {
                            dragX = 0;
                        }
                    } else if (moveX + edgeMargin > viewWidth) {//右拖
                        if (dragX > 0) {
                            dragX = 0;
                        }
                    }
                    if (moveY - edgeMargin < -imageH) {//上拖
                        if (dragY < 0) {
                            dragY = 0;
                        }

                    } else if (moveY + edgeMargin > viewHeight) {//下拖
                        if (dragY > 0) {
                            dragY = 0;
                        }
                    }
                    requestLayout();

                    // Updated after the layout request so the next move measures its delta from
                    // this event.
                    lastX = x;
                    lastY = y;

                } else if (event.getPointerCount() == 2) {
                    computeMidpoint(event);
                    double currentSpan = pointerDistance(event);
                    // Direction comes from comparing with the previous span: a growing span means
                    // zoom in.
                    if (currentSpan > lastSpan) {
                        mode = ZOOM_IN_AREA;
                    } else {
                        mode = ZOOM_OUT_AREA;
                    }
                    // At a limit, steps in the same direction are dropped without updating
                    // lastSpan, so the next ratio is measured from where the limit was hit.
                    if (mode == ZOOM_IN_AREA && scale >= 5) {
                        break;
                    } else if (mode == ZOOM_OUT_AREA && scale <= 1) {
                        break;
                    }
                    // Scale is multiplied by the span ratio, then clamped; e.g. scale 4 with spans
                    // going from 300 to 400 gives 5.33, which becomes 5.
                    scaleRatio = (float) (currentSpan / lastSpan);
                    scale = scale * scaleRatio;
                    if (scale > 5) {
                        scale = 5;
                    } else if (scale < 1) {
                        scale = 1;
                    }

                    requestLayout();
                    lastSpan = currentSpan;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    //记录初始双指之间的距离
                    lastSpan = pointerDistance(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, drag state is cleared so the remaining finger
                // starts a fresh drag instead of jumping.
                if (event.getPointerCount() == 2) {
                    resetTouch();
                }
                break;
        }

        // Every event is consumed, so this view keeps getting the whole gesture.
        return true;
    }

    /**
     * Clears the drag origin and deltas; translation and scale are kept.
     */
    private void resetTouch() {
        lastX = -1;
        lastY = -1;
        dragX = 0;
        dragY = 0;
    }

    private void updateEdgeMargin(int width) {
        edgeMargin = width * .6f / scale;
    }

    public void animateToScale(float targetScale) {
        // The start value is captured before computeCenterBounds, which writes targetScale into
        // scale at once; the first frame then replaces it with the tweened value.
        PointScale fromScale = new PointScale(translateX, translateY,scale);
        Rect rect = new Rect();
        computeCenterBounds(rect,targetScale);
        float newLeft = rect.left;
        float newTop = rect.top;
        PointScale toScale = new PointScale(newLeft,newTop,targetScale);

        ValueAnimator animator = ValueAnimator.ofObject(new PointScaleEvaluator(), fromScale, toScale);
        animator.setDuration(380);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                PointScale value = (PointScale) animator.getAnimatedValue();
                translateX = value.x;
                translateY = value.y;
                scale = value.scale;
                requestLayout();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                dragX = 0;
                dragY = 0;
                // Drag mode with zero deltas makes layout place the child exactly at the tweened
                // translation and scale.
                mode = DRAG_AREA;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });

        animator.start();
    }
    public void animateToFit() {
        // Zooms to 2.5 and shifts the child so the first path's scaled bounds end up centred where
        // a 2.5-times child around the current pivot would have its centre.
        PointScale fromScale = new PointScale(translateX, translateY,scale);

        float width = childWidth*2.5f / 2f;
        float height = childHeight*2.5f / 2f;
        RectF rect = new RectF();
        rect.left = pivotX - width;
        rect.right = pivotX + width;
        rect.top = pivotY - height;
        rect.bottom = pivotY + height;
        float newLeft = rect.left;
        float newTop = rect.top;

        // The translation fields are overwritten before the tween starts; fromScale already holds
        // the old values.
        translateX = newLeft;
        translateY = newTop;

        int newWidth = (int) (svgView.getWidth()*2.5f);
        int newHeight = (int) (svgView.getHeight()*2.5f);
        // The constructor only calls this after checking these bounds are non-null; scaleRect
        // changes the returned Rect by 2.5.
        Rect pathRect = svgView.getFirstPathBounds();
        scaleRect(pathRect,2.5f);
        int pw = pathRect.width();
        int ph = pathRect.height();
        RectF pathRectF = new RectF();
        // E.g. a 972 child grows to 2430; a path 100 wide becomes 250 and gets left 1090, so if
        // its scaled left was 500 the delta is 590.
        pathRectF.left = (newWidth - pw)*0.5f;
        pathRectF.right = (newWidth + pw)*0.5f;
        pathRectF.top = (newHeight - ph)*0.5f;
        pathRectF.bottom = (newHeight + ph)*0.5f;
        float xTranslationDelta = pathRectF.left - pathRect.left; // 算出需要的平移位置
        float yTranslationDelta = pathRectF.top - pathRect.top;
        newLeft = translateX + xTranslationDelta;
        newTop = translateY + yTranslationDelta;
        PointScale toScale = new PointScale(newLeft,newTop,2.5f);

        ValueAnimator animator = ValueAnimator.ofObject(new PointScaleEvaluator(), fromScale, toScale);
        animator.setDuration(380);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                PointScale value = (PointScale) animator.getAnimatedValue();
                translateX = value.x;
                translateY = value.y;
                scale = value.scale;
                requestLayout();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                dragX = 0;
                dragY = 0;
                mode = DRAG_AREA;
                svgView.setFirst(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        animator.start();
    }

    /**
     * 计算双指距离
     */
    private double pointerDistance(MotionEvent event) {
        // Only pointer indexes 0 and 1 are read, so any extra fingers are ignored.
        float x1 = event.getX(0);
        float x2 = event.getX(1);
        float y1 = event.getY(0);
        float y2 = event.getY(1);
        float dx = Math.abs(x1 - x2);
        float dy = Math.abs(y1 - y2);
        return Math.sqrt(dx * dx + dy * dy);
    }

    private void computeMidpoint(MotionEvent event) {
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        focusX = (x1 + x2) / 2;
        focusY = (y1 + y2) / 2;
    }
    private void logDebug(String message){
        Log.d("ZoomSvg", message);
    }

    /**
     * Rounds each edge to the nearest integer for non-negative values; a null rect or a scale of 1
     * leaves it unchanged, and e.g. left 200 at 2.5 becomes 500.
     */
    public void scaleRect(Rect rect, float scale) {
        if(rect!=null && scale!=1f){
            rect.left = (int)(rect.left * scale + 0.5f);
            rect.top = (int)(rect.top * scale + 0.5f);
            rect.right = (int)(rect.right* scale+ 0.5f);
            rect.bottom = (int)(rect.bottom * scale+ 0.5f);
        }
    }
}
