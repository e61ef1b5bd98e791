/*
 * Plain holder for a file path and an optional list of page indexes.
 */
package com.poly.book.view.glide;

import java.util.ArrayList;

public class PageRef {
    public String path;
    public ArrayList<Integer> pageIndexes;

    public PageRef(String path, ArrayList<Integer> pageIndexes) {
        this.path = path;
        this.pageIndexes = pageIndexes;
    }
}
