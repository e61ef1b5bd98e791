/*
 * Binds a list of AppInfo entries into a RecyclerView, showing each entry's label and icon through
 * the share_item layout. Tapping an icon passes that entry to the callback given to
 * setShareItemOnclick, so the callback must be set before the user can tap. The constructor keeps
 * the caller's list reference, so later changes to that list appear only after the adapter is
 * notified.
 */
package com.poly.book.share.custom.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.poly.book.R;
import com.poly.book.share.custom.bean.AppInfo;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {
    private List<AppInfo> appInfos;
    private Context context;

    public ShareAdapter(Context context, List<AppInfo> appInfos) {
        this.appInfos = appInfos;
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public ShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item is inflated with a null parent, so no parent is supplied when the item root's
        // layout attributes are inflated.
        return new ShareViewHolder(LayoutInflater.from(context).inflate(R.layout.share_item, null));
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull ShareViewHolder shareViewHolder, final int position) {
        shareViewHolder.shareText.setText(appInfos.get(position).getAppName());
        shareViewHolder.imageView.setImageDrawable(appInfos.get(position).getAppIcon());
        // Only the icon gets a click listener; the text label does not respond to taps. The
        // listener uses the position passed to this bind call.
        shareViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareItemOnclick.onItemClick(appInfos.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return appInfos.size();
    }

    class ShareViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView shareText;

        ShareViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.icon);
            shareText = itemView.findViewById(R.id.share_text_view);
        }
    }

    /**
     * Stays null until setShareItemOnclick is called; every icon tap goes through it.
     */
    private ShareItemOnclick shareItemOnclick;

    public interface ShareItemOnclick {
        public void onItemClick(AppInfo appInfo);
    }

    public void setShareItemOnclick(ShareItemOnclick shareItemOnclick) {
        this.shareItemOnclick = shareItemOnclick;
    }
}
