/*
 * Pairs a painted path with an integer index through two public, mutable fields.
 */
package com.poly.book.model;

public class IndexedPath {
    public int index;
    public PaintedPath path;

    public IndexedPath(int index, PaintedPath path) {
        this.index = index;
        this.path = path;
    }
}
