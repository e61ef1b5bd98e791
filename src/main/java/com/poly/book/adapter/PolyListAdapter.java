/*
 * A RecyclerView adapter that lists items with SVG covers. When binding a row, it shows a new
 * badge for items flagged New that have no Record with the same UUID. It shows an unlock icon for
 * "ad" or "iap" items that have no placed indexes. It loads the cover through Glide from a PageRef
 * built from the SVG path and that record's indexes. A tap parses the SVG to count its paths and
 * reports position, item, placed indexes and count to the listener. Records come from the
 * constructor or from GreenDaoManager through reloadRecords; items come from setItems, which does
 * not notify the adapter.
 */
package com.poly.book.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.poly.book.R;
import com.poly.book.app.AppHolder;
import com.poly.book.bean.ItemInfo;
import com.poly.book.greendao.GreenDaoManager;
import com.poly.book.greendao.model.Record;
import com.poly.book.model.PaintedPath;
import com.poly.book.model.SvgHelper;
import com.poly.book.util.ClickUtil;
import com.poly.book.view.glide.PageRef;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class PolyListAdapter extends RecyclerView.Adapter<PolyListAdapter.ViewHolder> {

    public interface OnItemTapListener {
        void onItemTap(int position, ItemInfo item, ArrayList<Integer> placedIndexes, int pathCount);
    }

    /**
     * A value above zero makes each tile half the first value of ClickUtil.getScreenSize tall;
     * zero or less keeps the layout's own height.
     */
    private final int columns;
    private ArrayList<ItemInfo> items;
    private Context context;
    private List<Record> records;
    private final int itemLayoutId;
    private OnItemTapListener itemClickListener;
    private boolean showUnlockIcons = true;
    /**
     * One RequestOptions and one Paint are shared by all rows; the Paint is passed to path
     * rendering on each tap.
     */
    private RequestOptions requestOptions = new RequestOptions();
    private Paint paint = new Paint();

    public PolyListAdapter(List<Record> records, int columns, int itemLayoutId) {
        this.records = records;
        this.columns = columns;
        this.itemLayoutId = itemLayoutId;
    }

    public void setItems(ArrayList<ItemInfo> items) {
        this.items = items;
    }

    public void setItemClickListener(OnItemTapListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces the cached records with every record in the database; it does not notify the
     * adapter by itself.
     */
    public void reloadRecords() {
        this.records = GreenDaoManager.getInstance().getAllRecord();
    }

    public void refreshItem(int index) {
        reloadRecords();
        // The records are always reloaded, but only an index from 0 to getItemCount()-1 redraws a
        // row; for example, refreshItem(-1) only reloads.
        if (index > -1 && index < getItemCount()) {
            notifyItemChanged(index);
        }
    }

    public void setShowUnlockIcons(boolean showUnlockIcons) {
        this.showUnlockIcons = showUnlockIcons;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        this.context = parent.getContext();
        View view;

        // Both branches inflate the same layout; only the grid case resizes the inner layout view.
        if (columns > 0) {
            view = LayoutInflater.from(context)
                    .inflate(itemLayoutId, parent, false);

            View layout = view.findViewById(R.id.layout);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.height = ClickUtil.getScreenSize(context).first / 2;
            layout.setLayoutParams(params);

        } else {
            view = LayoutInflater.from(context)
                    .inflate(itemLayoutId, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        long begin = System.currentTimeMillis();
        Log.d("GridPolyAdapter", "onBindViewHolder");
        final ItemInfo item = items.get(position);
        final File svgFile;

        // The badge is hidden once any record's UUID matches the item's UUID, ignoring case; items
        // not flagged New never show it.
        if (item.New) {
            boolean isFound = false;

            for (Record record : records) {
                if (!item.Uuid.equalsIgnoreCase(record.getUuid())) {
                    continue;
                }

                isFound = true;
                break;
            }

            holder.newBadge.setVisibility(isFound ? View.GONE : View.VISIBLE);
        } else {
            holder.newBadge.setVisibility(View.GONE);
        }

        // These indexes decide the unlock icon below and are also passed to the tap callback.
        final ArrayList<Integer> placedIndexes = ClickUtil.findIndexesByUuid(records, item.Uuid);

        if (showUnlockIcons) {
            String priceType = item.Type;

            // Non-empty placed indexes hide the icon whatever the type. "ad" and "iap" (any case)
            // show the same drawable, and any other type hides it.
            if (placedIndexes != null && placedIndexes.size() > 0) {
                holder.typeIcon.setVisibility(View.GONE);
            } else if ("ad".equalsIgnoreCase(priceType)) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setImageResource(R.drawable.video_unlock_icon);
            } else if ("iap".equalsIgnoreCase(priceType)) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setImageResource(R.drawable.video_unlock_icon);
            } else {
                holder.typeIcon.setVisibility(View.GONE);
            }
        } else {
            holder.typeIcon.setVisibility(View.GONE);
        }

        svgFile = AppHolder.getInstance().getSvgFile(item.Uuid);

        // Takes the indexes of the first record whose UUID matches, ignoring case; with no match,
        // indexes stays null and goes to PageRef as null.
        ArrayList<Integer> indexes = null;
        for (Record record : records) {
            if (record.getUuid().equalsIgnoreCase(item.Uuid)) {
                indexes = record.getAllIndex();
                break;
            }
        }

        Glide.with(context)
                .load(new PageRef(svgFile.getAbsolutePath(), indexes))
                .apply(requestOptions)
                .into(holder.cover);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    int pathCount = 0;
                    ArrayList<PaintedPath> paintedPaths = null;
                    // The SVG is parsed again on each tap, on the main thread. try-with-resources
                    // closes the stream, and any exception skips the callback entirely.
                    try (FileInputStream inputStream = new FileInputStream(svgFile)) {
                        paintedPaths = SvgHelper.renderPaths(SvgHelper.parseSvg(inputStream), paint, 20, 20);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    if (paintedPaths != null) {
                        // If renderPaths returns null, the count passed on stays 0.
                        pathCount = paintedPaths.size();
                    }

                    // The position is read at tap time, as with the other adapters, so it reflects
                    // later moves.
                    itemClickListener.onItemTap(holder.getAdapterPosition(), item, placedIndexes, pathCount);
                }
            }
        });

        // Logs the time spent binding in milliseconds, measured from the start of this method.
        Log.d("GridPolyAdapter", String.format("OnBindView spent: %d ms", System.currentTimeMillis() - begin));
    }

    @Override
    public int getItemCount() {
        // A null list, before setItems is called, shows no rows.
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView cover, typeIcon;
        private GifImageView newBadge;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.image);
            newBadge = itemView.findViewById(R.id.image_new);
            typeIcon = itemView.findViewById(R.id.type);
        }
    }
}
