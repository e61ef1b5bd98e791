/*
 * Binds a list of ItemInfo entries into grid cards, and each card draws the item's SVG file
 * through an SvgView along with the saved colouring progress. Records come from the GreenDao
 * manager in the constructor and again on each refreshItem call. Every bind searches them by uuid
 * to decide whether the new badge shows and which index list the view gets. A type icon comes from
 * the unlock records and the item type unless showLock is false. A click passes the item, its
 * position and the view's current path count to the listener.
 */
package com.poly.book.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.poly.book.R;
import com.poly.book.app.GameState;
import com.poly.book.bean.ItemInfo;
import com.poly.book.utils.DeviceUtils;
import com.poly.book.greendao.GreenDaoManager;
import com.poly.book.greendao.model.Record;
import com.poly.book.view.ItemClickListener;
import com.poly.book.view.SvgView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class GridPolyAdapter extends RecyclerView.Adapter<GridPolyAdapter.ViewHolder>  {
    private Context context;
    /**
     * Snapshot of every record from the database; binds see this copy until loadRecords runs
     * again.
     */
    private List<Record> records;

    /**
     * Only swaps the list reference and does not notify the adapter, so the caller must trigger a
     * notify for rows to redraw.
     */
    public void setItems(ArrayList<ItemInfo> items) {
        this.items = items;
    }
    private ArrayList<ItemInfo> items;
    private ItemClickListener<ItemInfo> itemClickListener;

    public void setItemClickListener(ItemClickListener<ItemInfo> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void loadRecords(){
        records =  GreenDaoManager.getInstance().getAllRecord();
    }

    public GridPolyAdapter() {
        // Records are loaded up front so the first bind has a list to scan.
        loadRecords();
    }

    public void refreshItem(int position){
        // Records are reloaded before the notify so the rebound row gets fresh progress; an
        // out-of-range position such as -1 still reloads but requests no redraw.
        loadRecords();
        if (position > -1 && position < getItemCount()) {
            notifyItemChanged(position);
        }

    }

    /**
     * When false, the type icon is hidden for every item whatever its type or unlock state.
     */
    private boolean showLock = true;

    public void setShowLock(boolean showLock) {
        this.showLock = showLock;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_grid_poly, viewGroup, false);
        View root = itemView.findViewById(R.id.layout);
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        // Card height is half of the first value from DeviceUtils.getScreenSize, e.g. 540 for
        // 1080; the layout needs a view with id layout that already has layout params.
        layoutParams.height = DeviceUtils.getScreenSize(context).first/2;
        root.setLayoutParams(layoutParams);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final ItemInfo item = items.get(position);
        // A new item keeps its badge only while no record has the same uuid, compared ignoring
        // case; one record is enough to hide it.
        if(item.New){
            boolean isPlayed = false;
            for (Record record: records){
                if(item.Uuid.equalsIgnoreCase(record.getUuid())){
                    isPlayed = true;
                    break;
                }
            }

            if(isPlayed){
                holder.newBadge.setVisibility(View.GONE);
            }else{
                holder.newBadge.setVisibility(View.VISIBLE);
            }
        }else
            holder.newBadge.setVisibility(View.GONE);
        String type = item.Type;
        if(showLock) {
            // A non-empty unlock record wins over the type, so an unlocked ad or iap item shows no
            // icon; ad and iap share one drawable, and every other type gets none.
            if(DeviceUtils.getUnlockRecords(item.Uuid)!= null && DeviceUtils.getUnlockRecords(item.Uuid).size()>0){
                holder.typeIcon.setVisibility(View.GONE);
            } else if ("ad".equalsIgnoreCase(type)) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setImageResource(R.drawable.video_unlock_icon);
            } else if ("iap".equalsIgnoreCase(type)) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setImageResource(R.drawable.video_unlock_icon);
            } else {
                holder.typeIcon.setVisibility(View.GONE);
            }
        }else {
            holder.typeIcon.setVisibility(View.GONE);
        }
        // A missing file raises FileNotFoundException and a malformed one SVGParseException; both
        // are caught below and reset the view without giving it an SVG.
        File file = GameState.getInstance().getSvgFile(item.Uuid);
        try {
            SVG svg = SVG.getFromInputStream(new FileInputStream(file));
            // UNSCALED keeps the document at its own size instead of having the library fit it to
            // the viewport.
            svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.UNSCALED);
            if (records != null) {

                // The first matching record supplies the progress; with no match null is passed,
                // which replaces any progress a recycled view still held.
                ArrayList<Integer> progress = null;
                for (Record record : records){
                    if(record.getUuid().equalsIgnoreCase(item.Uuid)){
                        progress = record.getAllIndex();
                        break;
                    }
                }

                holder.svgView.setProgress(progress);
            }
            // The tag holds the file path; progress is set first, then the view is reset, given
            // the new SVG and redrawn, the same order LateralAdapter uses.
            holder.svgView.setTag(file.getAbsolutePath());
            holder.svgView.reset();
            holder.svgView.setSVG(svg);
            holder.svgView.invalidate();


        } catch (SVGParseException e) {
            e.printStackTrace();
            holder.svgView.reset();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            holder.svgView.reset();
        }

        // The click captures the bound item and position; the path count is read from the view
        // when tapped, not when bound.
        holder.itemView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                if(itemClickListener!=null){
                    itemClickListener.onItemClick(view,item,position, holder.svgView.getPaths().size());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }


    /**
     * Finds the three child views once per holder; the layout must contain image as an SvgView,
     * image_new as a GifImageView and type as an ImageView, or the casts fail.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private GifImageView newBadge;
        private ImageView typeIcon;
        private SvgView svgView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            svgView = (SvgView) itemView.findViewById(R.id.image);
            newBadge = (GifImageView) itemView.findViewById(R.id.image_new);
            typeIcon = (ImageView) itemView.findViewById(R.id.type);
        }
    }


}
