package com.poly.book.view;

import android.view.View;

public interface ViewTargetCallback<T> {

    /**
     * Reports an action on a view with its model, a flag and position.
     */
    void onViewAction(View view, T model, int flag, int position);
}
