/*
 * A RecyclerView whose touch interception can be switched off through a flag, so its children get
 * whole gestures without the list starting to scroll.
 */
package com.poly.book.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PolyRecyclerView extends RecyclerView {
    private boolean shouldIntercept = false;

    public PolyRecyclerView(@NonNull Context context) {
        super(context);
    }

    public PolyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PolyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setShouldInterceptTouchEvent(boolean shouldInterceptTouchEvent) {
        shouldIntercept = shouldInterceptTouchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // When shouldIntercept is true, this returns false without asking the superclass, so the
        // list never takes over a gesture. When it is false, the normal interception logic
        // decides.
        return !shouldIntercept && super.onInterceptTouchEvent(e);
    }
}
