/*
 * FrameLayout subclass with no behavior of its own; its three constructors pass the context,
 * attributes and default style straight to the parent, so it can be created in code or inflated
 * from XML.
 */
package com.poly.book.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VideoAnimView extends FrameLayout {
    public VideoAnimView(@NonNull Context context) {
        super(context);
    }

    public VideoAnimView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoAnimView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
