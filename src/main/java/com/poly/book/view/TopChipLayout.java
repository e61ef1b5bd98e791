/*
 * Floating-chip overlay: a FrameLayout that holds PolyChipView chips, each identified by an int
 * position, and keeps them in a list alongside its child views. addChip creates a chip and
 * positions it above the touch point, and updateChip rebinds and repositions an existing one.
 * checkIntersect measures a chip in window coordinates, animates it when it overlaps the given
 * offset rect, and records whether it overlaps the tip area. refreshTip and updateTipPosition
 * reuse the location and offsetRect left by the most recent checkIntersect, so they depend on it
 * having run first. Chip animation callbacks are forwarded to the TipsActiveListener, and dismiss
 * or move-end also removes the chip.
 */
package com.poly.book.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.poly.book.R;
import com.poly.book.model.PaintedPath;

import java.util.ArrayList;

public class TopChipLayout extends FrameLayout implements PolyChipView.ChipAnimationListener {
    /**
     * Window coordinates of the last chip measured by checkIntersect, raised by the notch height
     * when one is known; refreshTip and updateTipPosition animate from these values, so they
     * belong to whichever chip was checked last.
     */
    private int[] location = new int[2];
    private boolean ready = false;
    private ArrayList<PolyChipView> chips = new ArrayList<>();
    /**
     * Result of the last tip-area test in checkIntersect, read back through getIntersectTip.
     */
    private boolean intersectTip;
    /**
     * Tip area bounds in window coordinates, stored by setTipLayoutRect, which must have stored a
     * rect before checkIntersect tests a chip it found.
     */
    private Rect tipLayoutRect;
    /**
     * Copy of rectBefore shifted by the last checkIntersect offsets; refreshTip reads it, so a
     * checkIntersect that found a chip must come first.
     */
    private Rect offsetRect;
    private Rect anchorRect;

    public TopChipLayout(@NonNull Context context) {
        super(context);
    }

    public TopChipLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TopChipLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TopChipLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public interface TipsActiveListener {
        void onTipStart(int tipPosition);

        void onTipEnd(int tipPosition);

        void onTipDismissed(int tipPosition);

        void onTipPressed(int tipPosition);

        void onTipRemoved(int tipPosition);
    }

    private TipsActiveListener tipsListener;

    public void setOnTipsActiveListener(TipsActiveListener tipsListener) {
        this.tipsListener = tipsListener;
    }

    @Override
    public void onSelectStart(PolyChipView chipView) {
        if (tipsListener!=null)tipsListener.onTipStart(chipView.getPosition());
    }

    @Override
    public void onSelectEnd(PolyChipView chipView) {
        if (tipsListener!=null)tipsListener.onTipEnd(chipView.getPosition());
    }

    /**
     * The position is read before removal so the listener still receives it after the chip has
     * left both the view tree and the chips list.
     */
    @Override
    public void onDismissed(PolyChipView chipView) {
        if (chipView != null) {
            int chipPosition = chipView.getPosition();
            removeView(chipView);
            chips.remove(chipView);
            if (tipsListener!=null)
                tipsListener.onTipDismissed(chipPosition);
        }
    }

    @Override
    public void onMoveStart(PolyChipView chipView) {
        if (tipsListener!=null)
            tipsListener.onTipPressed(chipView.getPosition());
    }

    /**
     * Same removal as onDismissed, but reported through onTipRemoved.
     */
    @Override
    public void onMoveEnd(PolyChipView chipView) {
        if (chipView != null) {
            int chipPosition = chipView.getPosition();
            removeView(chipView);
            chips.remove(chipView);
            if (tipsListener!=null)
                tipsListener.onTipRemoved(chipPosition);
        }
    }

    private int[] notchSize;

    /**
     * Kept for callers; addChip, updateChip and the lookups take their own position argument
     * instead.
     */
    private int chipPosition;

    public void setChipPosition(int chipPosition) {
        this.chipPosition = chipPosition;
    }

    public int getChipPosition() {
        return chipPosition;
    }

    /**
     * Created lazily as {-1, -1}; checkIntersect applies a notch shift only when both entries are
     * positive.
     */
    @NonNull
    private int[] getNotchSize() {
        if (notchSize == null) {
            notchSize = new int[]{-1, -1};
        }
        return notchSize;
    }

    /**
     * Linear scan that returns the first chip with this position, or null when none matches; with
     * duplicate positions the earliest added chip wins.
     */
    public PolyChipView findChipByPosition(int chipPosition) {
        PolyChipView polyChipView = null;
        for (int i = 0; i < chips.size(); i++) {
            PolyChipView chip = chips.get(i);
            if (chipPosition == chip.getPosition()) {
                polyChipView = chip;
                break;
            }
        }
        return polyChipView;
    }

    /**
     * Registering this layout as the chip's animation listener is what routes its dismiss and
     * move-end events back here for removal.
     */
    public void addChip(PaintedPath paintedPath, Rect rectBefore, MotionEvent event, int chipPosition) {
        PolyChipView chipView = new PolyChipView(getContext());
        chipView.setAnimationListener(this);
        chipView.setScale(1.0f);
        chipView.bindChip(paintedPath, 0);
        chipView.setPosition(chipPosition);
        LayoutParams layoutParams = new LayoutParams(rectBefore.width(), rectBefore.height());
        positionParams(layoutParams, rectBefore, event);
        addView(chipView, layoutParams);
        chips.add(chipView);
    }

    /**
     * Does nothing when no chip has this position; otherwise the chip gets new content and fresh
     * layout params.
     */
    public void updateChip(PaintedPath paintedPath, Rect rectBefore, MotionEvent event, int chipPosition) {
        PolyChipView chipView = findChipByPosition(chipPosition);
        if (chipView != null) {
            chipView.bindChip(paintedPath, 0);
            LayoutParams layoutParams = new LayoutParams(rectBefore.width(), rectBefore.height());
            positionParams(layoutParams, rectBefore, event);
            chipView.setLayoutParams(layoutParams);
            requestLayout();
        }
    }

    /**
     * Centers the chip horizontally on the raw touch point and lifts it by 0.7 of the bottom-area
     * height plus its own height; for a touch at (500, 900), a 200x100 rect and a 150px dimension,
     * tipOffset is 105, left 400 and top 900 - 105 - 100 = 695.
     */
    private void positionParams(LayoutParams layoutParams, Rect rectBefore, MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        int halfWidth = rectBefore.width() / 2;
        float left = x - halfWidth;
        float offsetFactor = 0.7f;
        float tipOffset = getContext().getResources().getDimensionPixelSize(R.dimen.poly_edit_bottom_area_height) * offsetFactor;
        float top = y - tipOffset - rectBefore.height();
        layoutParams.topMargin = (int) top;
        layoutParams.leftMargin = (int) left;
    }

    public boolean checkIntersect(float chipViewLeft, float chipViewTop, Rect rectBefore, int chipPosition) {
        PolyChipView polyChipView = findChipByPosition(chipPosition);
        if (polyChipView != null) {
            polyChipView.getLocationInWindow(location);
            int chipWidth = polyChipView.getWidth();
            int chipHeight = polyChipView.getHeight();
            int[] notchSize = getNotchSize();
            if (notchSize[0] > 0 && notchSize[1] > 0) {
                int notchPadding = notchSize[1];
                location[1] -= notchPadding;
            }
            Rect chipRect = new Rect(location[0], location[1], location[0] + chipWidth, location[1] + chipHeight);
            anchorRect = new Rect(rectBefore);
            offsetRect = new Rect(rectBefore);
            // rectBefore is moved by the given left and top so it can be compared with the chip's
            // window rect.
            offsetRect.offset((int) chipViewLeft, (int) chipViewTop);
            // When Rect.intersect returns true it shrinks chipRect to the overlap, so the tip test
            // below then checks only that overlap region.
            boolean intersect = chipRect.intersect(offsetRect);
            if (intersect) {
                // On overlap the chip animates from its measured position to the top-left of the
                // offset rect.
                animateChip(polyChipView, new Point(location[0], location[1]), new Point(offsetRect.left, offsetRect.top));
            }
            intersectTip = chipRect.intersect(tipLayoutRect);
            return intersect;
        }
        return false;
    }

    public boolean getIntersectTip() {
        return intersectTip;
    }

    /**
     * Replays the move animation with the location and offsetRect left by the most recent
     * checkIntersect.
     */
    public void refreshTip(int chipPosition) {
        PolyChipView polyChipView = findChipByPosition(chipPosition);
        if (polyChipView != null)
            animateChip(polyChipView, new Point(location[0], location[1]), new Point(offsetRect.left, offsetRect.top));
    }

    /**
     * Slides from the location last measured in checkIntersect to xy, read as x then y.
     */
    public void updateTipPosition(int[] xy, int chipPosition) {
        PolyChipView polyChipView = findChipByPosition(chipPosition);
        if (polyChipView != null) {
            int fromX = location[0];
            int fromY = location[1];

            int toX = xy[0];
            int toY = xy[1];
            polyChipView.animateSlide(new Point(fromX, fromY), new Point(toX, toY));
        }
    }

    private void animateChip(PolyChipView polyChipView, Point fromXY, Point toXY) {
        if (polyChipView == null) return;

        polyChipView.animateMove(fromXY, toXY);
    }

    /**
     * A view with zero width or height is skipped, which leaves any previously stored rect in
     * place.
     */
    public void setTipLayoutRect(View view) {
        if (view == null) return;
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        if (viewWidth != 0 && viewHeight != 0) {
            int[] loc = new int[2];
            view.getLocationInWindow(loc);
            tipLayoutRect = new Rect(loc[0], loc[1], loc[0] + viewWidth, loc[1] + viewHeight);
        }
    }
}
