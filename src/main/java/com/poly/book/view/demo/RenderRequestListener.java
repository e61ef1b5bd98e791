package com.poly.book.view.demo;

/**
 * Implemented by whatever re-renders content once a ZoomLayout animation has settled.
 */
public interface RenderRequestListener {
    // called when a zoom animation ends; isCombine is true after animating to a rect
    void onRenderRequested(boolean isCombine);
}
