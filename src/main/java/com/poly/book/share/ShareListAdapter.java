/*
 * Binds ShareBean items into share_item cells of a RecyclerView. Each cell shows the bean's
 * drawable id as its icon and the bean's name as its text. A click passes the bean's action type
 * to the ShareListItemOnclick given at construction. The list is kept as passed, not copied, and
 * nothing here calls the notify methods, so a caller that changes the list must notify the adapter
 * itself.
 */
package com.poly.book.share;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.poly.book.R;
import com.poly.book.ShareActivity;

import java.util.List;

/**
 * The share grid: each cell shows a ShareBean's icon and name, and a tap on the cell reports its
 * action type.
 */
public class ShareListAdapter extends RecyclerView.Adapter<ShareListAdapter.ShareViewHolder> {
    private List<ShareBean> items;
    private Context context;
    private ShareListItemOnclick listener;

    public ShareListAdapter(List<ShareBean> items, Context context, ShareListItemOnclick listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShareViewHolder(LayoutInflater.from(context).inflate(R.layout.share_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ShareViewHolder holder, int position) {
        // The final local lets the click listener capture the bean bound at this position. A new
        // listener is set on every bind, so a recycled cell reports the bean it currently shows.
        final ShareBean item = items.get(position);
        holder.imageView.setImageResource(item.getId());
        holder.shareText.setText(item.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener must not be null here, or a tap throws.
                listener.onClick(item.getActionType());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ShareViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView shareText;

        ShareViewHolder(@NonNull View itemView) {
            super(itemView);
            // Views are looked up once per holder, so binding does no findViewById.
            imageView = itemView.findViewById(R.id.icon);
            shareText = itemView.findViewById(R.id.share_text_view);
        }
    }

    public interface ShareListItemOnclick {
        void onClick(ShareActivity.ShareType item);
    }
}
