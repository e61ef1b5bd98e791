// Stand-in for com.youth.banner.loader.ImageLoader, which no registry here serves: puts one image
// (whatever object the banner was given for the page) into the page's ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
