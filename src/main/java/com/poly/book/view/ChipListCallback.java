/*
 * Callback that receives the updated list of painted paths.
 */
package com.poly.book.view;

import com.poly.book.model.PaintedPath;

import java.util.List;

public interface ChipListCallback {

    void onChipsUpdated(List<PaintedPath> list);

}
