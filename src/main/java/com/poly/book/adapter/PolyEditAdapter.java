/*
 * A RecyclerView adapter for editing a list of IndexedPath chips. Each row binds a PolyChipView to
 * the entry's path and index and labels it with the index counted from one. Single-pointer touches
 * on a chip go to the OnChipTouchListener with the row's current adapter position, while
 * multi-pointer touches are consumed. removeItem finds an entry by its index field, not by list
 * position, and tells the RecyclerView about the removal.
 */
package com.poly.book.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.poly.book.R;
import com.poly.book.model.IndexedPath;
import com.poly.book.view.PolyChipView;

import java.util.List;

public class PolyEditAdapter extends RecyclerView.Adapter<PolyEditAdapter.ChipViewHolder> {

    private Context context;
    private List<IndexedPath> items;
    private OnChipTouchListener touchListener;

    public void setOnChipTouchListener(OnChipTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public PolyEditAdapter(Context context, List<IndexedPath> items) {
        this.context = context;
        this.items = items;
    }

    public IndexedPath getItem(int position) {
        return items.get(position);
    }

    /**
     * Linear search for the first entry whose index field matches. For example, with indexes [3,
     * 5, 7], removeItem(5) removes list position 1 and notifies position 1. No match, an empty
     * list or a null list changes nothing.
     */
    public void removeItem(int index) {
        if (items != null && items.size() > 0) {
            int idx = -1;
            for (int i = 0; i < items.size(); i++) {
                IndexedPath indexedPath = items.get(i);
                if (indexedPath.index == index) {
                    idx = i;
                    break;
                }
            }

            if (idx != -1) {
                items.remove(idx);
                notifyItemRemoved(idx);
            }
        }
    }

    @NonNull
    @Override
    public ChipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_poly_edit, parent, false);

        return new ChipViewHolder(view);
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull final ChipViewHolder holder, int position) {
        IndexedPath item = items.get(position);

        holder.chipView.bindChip(item.path, item.index);
        // The label counts from one, so index 0 shows "1".
        holder.indexText.setText(String.valueOf(item.index + 1));
        holder.chipView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes multi-finger events, so the listener only ever sees
                // single-pointer touches.
                if (event.getPointerCount() > 1) {
                    return true;
                }

                // setOnChipTouchListener must be called before the first single-pointer touch,
                // because the listener is called without a null check. Its return value becomes
                // the touch result.
                return touchListener.onChipTouch(holder.getAdapterPosition(), v, event);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    class ChipViewHolder extends RecyclerView.ViewHolder {

        PolyChipView chipView;
        TextView indexText;

        ChipViewHolder(View itemView) {
            super(itemView);

            chipView = itemView.findViewById(R.id.image);
            indexText = itemView.findViewById(R.id.text);
        }
    }

    /**
     * Returning true from onChipTouch consumes the touch event on the chip.
     */
    public interface OnChipTouchListener {
        boolean onChipTouch(int position, View v, MotionEvent event);
    }
}
