package com.poly.book.view;

import android.view.View;

public interface ViewTargetCallback<T> {

    /**
     * Reports an action on a view with its model, position and a flag.
     */
    void onViewAction(View view, T model, int position, int flag);
}
