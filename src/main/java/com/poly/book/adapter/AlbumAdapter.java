/*
 * A RecyclerView adapter that shows one tile per category. Each tile has a cover image, loaded by
 * Glide from the file AppHolder gives for the category UUID, and the category's count. Each tile's
 * height is half the first value of ClickUtil.getScreenSize. Taps on the image go to an optional
 * ViewTargetCallback with the item, its current adapter position and action code 1. The list
 * passed to the constructor is kept by reference, not copied.
 */
package com.poly.book.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.poly.book.R;
import com.poly.book.app.AppHolder;
import com.poly.book.bean.CategoriesInfo;
import com.poly.book.util.ClickUtil;
import com.poly.book.view.ViewTargetCallback;

import java.io.File;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    private List<CategoriesInfo> items;
    private Context context;
    private ViewTargetCallback<CategoriesInfo> itemClickListener;

    public AlbumAdapter(List<CategoriesInfo> items) {
        this.items = items;
    }

    public void setItemClickListener(ViewTargetCallback<CategoriesInfo> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The context comes from the parent when a view holder is created; onBindViewHolder uses
        // it for Glide, which works because holders are always created before they are bound.
        this.context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.album_item, parent, false);

        View layout = view.findViewById(R.id.layout);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // For example, if the first value is 1080, every tile is 540 px tall.
        params.height = ClickUtil.getScreenSize(context).first / 2;
        layout.setLayoutParams(params);

        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AlbumViewHolder holder, int position) {
        final CategoriesInfo item = items.get(position);
        String categoryUuid = item.CategoryUuid;

        File coverFile = AppHolder.getInstance().getCoverFile(categoryUuid);
        Glide.with(context).load(coverFile).into(holder.thumbnail);

        holder.countText.setText(String.valueOf(item.Counts));

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read at tap time so it reflects moves made after binding; it
                    // is NO_POSITION (-1) if the item was removed meanwhile.
                    itemClickListener.onViewAction(v, item, holder.getAdapterPosition(), 1);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private TextView countText;

        AlbumViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.image);
            countText = itemView.findViewById(R.id.count);
        }
    }

}
