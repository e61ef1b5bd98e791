/*
 * Dialog that offers a subscription option. The close button only dismisses, while the subscribe
 * view dismisses and then passes the clicked view to the ViewClickListener when one is set.
 */
package com.poly.book.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.poly.book.R;
import com.poly.book.app.AppHolder;
import com.poly.book.view.ViewClickListener;

public class NoAdsDialog extends Dialog {
    private ViewClickListener listener;

    public NoAdsDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The listener is read at click time, so setting it after the dialog is shown still takes
     * effect.
     */
    public void setListener(ViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_no_ads);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View subFree = findViewById(R.id.subFree);
        // While the app holder reports an update in progress, the subscribe view is hidden, though
        // its click handler is still attached below.
        if (AppHolder.getInstance().isUpdating()) {
            subFree.setVisibility(View.GONE);
        }
        subFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onViewClicked(v);

                }
            }
        });
    }
}
