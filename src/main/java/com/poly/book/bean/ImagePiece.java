/*
 * Pairs a bitmap with an integer index; both start as 0 and null.
 */
package com.poly.book.bean;

import android.graphics.Bitmap;

public class ImagePiece {
    public int index = 0;
    public Bitmap bitmap = null;
}
