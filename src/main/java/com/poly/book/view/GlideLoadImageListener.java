/*
 * Registers as a RecyclerView scroll listener and stores a context, but both overrides only
 * forward to the base class, so attaching it adds no behaviour beyond the base listener.
 */
package com.poly.book.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

public class GlideLoadImageListener extends RecyclerView.OnScrollListener {
    private final Context context;

    public GlideLoadImageListener(Context context) {
        this.context=context;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }
}
