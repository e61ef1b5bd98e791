/*
 * Dialog with a translucent, no-title theme that shows a loading image; onCreate inflates the
 * layout and has Glide load the drawable into its image view, using the context kept from
 * construction.
 */
package com.poly.book.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.poly.book.R;

public class LoadingDialog extends Dialog {
    private Context context;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.Translucent_NoTitle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        ImageView imageView = findViewById(R.id.image);
        Glide.with(context).load(R.drawable.share).into(imageView);
    }
}
