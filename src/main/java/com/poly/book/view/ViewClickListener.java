/*
 * Callback that reports which view was clicked.
 */
package com.poly.book.view;

import android.view.View;

public interface ViewClickListener {

    void onViewClicked(View view);

}
