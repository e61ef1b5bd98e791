/*
 * Dialog that offers unlocking by watching ads or by subscribing. Both buttons dismiss first and
 * then call the UnlockListener when one is set, while close only dismisses. The subscribe view is
 * hidden when the app holder reports an update in progress.
 */
package com.poly.book.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.poly.book.R;
import com.poly.book.app.AppHolder;

public class UnlockDialog extends Dialog {

    private UnlockListener listener;
    public UnlockDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The listener is read when a button is clicked, so setting it after the dialog is shown still
     * takes effect.
     */
    public void setListener(UnlockListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_unlock);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.watch_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener!= null){
                    listener.onWatchAdsClicked();
                }
            }
        });
        View subFree = findViewById(R.id.subFree);
        subFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener!= null){
                    listener.onFreeClicked();
                }
            }
        });
        // Hiding comes after the handler is attached, so the subscribe view keeps its listener
        // while it is gone.
        if (AppHolder.getInstance().isUpdating()){
            subFree.setVisibility(View.GONE);
        }
    }

    public interface UnlockListener{
        void onWatchAdsClicked();
        void onFreeClicked();
    }
}
