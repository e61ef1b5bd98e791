/*
 * Shows dialog_rate with the given theme. The close view only dismisses. The rate view dismisses
 * and then calls the listener set through setOnRateClickListener, if there is one.
 */
package com.poly.book.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.poly.book.R;

/**
 * Asks for a rating; the rate button dismisses and calls the listener.
 */
public class RateDialog extends Dialog {
    private OnRateClickListener listener;

    public interface OnRateClickListener {
        void onRateClick();
    }

    public RateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setOnRateClickListener(OnRateClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are wired in onCreate, so the layout must contain views with ids close and
        // rate, or findViewById returns null and the call throws.
        setContentView(R.layout.dialog_rate);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener can be set at any time before the tap. Without one, rate behaves
                // like close.
                if (listener != null) {
                    listener.onRateClick();
                }
            }
        });
    }
}
