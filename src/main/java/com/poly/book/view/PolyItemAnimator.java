/*
 * Keeps the default item animations but shortens removal to 120 ms.
 */
package com.poly.book.view;

import android.support.v7.widget.DefaultItemAnimator;

public class PolyItemAnimator extends DefaultItemAnimator {
    @Override
    public long getRemoveDuration(){
        return 120;
    }
}
