/*
 * Dialog that offers two ways to get hints. The subscribe view and the watch-ads view each dismiss
 * the dialog and then call the matching PolyTipListener method when a listener is set, while close
 * only dismisses. The hint text is built from a format string with the count 1, and the subscribe
 * view is hidden while an update is in progress.
 */
package com.poly.book.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.poly.book.R;
import com.poly.book.app.AppHolder;

public class PolyTipDialog extends Dialog {
    private PolyTipListener listener;

    /**
     * The field is read at click time, so the listener can be set before or after the dialog is
     * shown.
     */
    public void setListener(PolyTipListener listener) {
        this.listener = listener;
    }

    public PolyTipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_poly_tip);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View subFree = findViewById(R.id.subFree);
        TextView hint = findViewById(R.id.hint_text);
        // The string resource must take one integer format argument, which is filled here with 1.
        String hintText = String.format(getContext().getString(R.string.get_5_free_hints), 1);
        hint.setText(hintText);
        subFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onFreeClicked();
                }
            }
        });
        findViewById(R.id.watch_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onWatchAdsClicked();
                }
            }
        });


        // Hiding happens after the click handler is attached, so the view keeps its listener while
        // it is gone.
        if (AppHolder.getInstance().isUpdating()) {
            subFree.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks for the two choices; each is called after the dialog has already been dismissed.
     */
    public interface PolyTipListener {
        void onFreeClicked();

        void onWatchAdsClicked();
    }
}
