/*
 * Shows a list of ItemInfo entries, passed in at construction, in a RecyclerView using the
 * new_item layout, and draws each entry's SVG with its saved colouring progress. Database records
 * are read in the constructor and in loadRecords, and each bind looks them up by uuid to set the
 * new badge and the progress list. A type icon marks ad or iap items that have no unlock record,
 * unless showLock is off. A tap hands the item, its position and the current path count to the
 * click listener.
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

public class LateralAdapter extends RecyclerView.Adapter<LateralAdapter.LateralViewHolder> {
    private Context context;
    private List<ItemInfo> items;
    /**
     * Read in the constructor; binds use this copy until loadRecords is called, and a reload here
     * notifies nothing.
     */
    private List<Record> records;

    /**
     * The list is kept by reference, so later edits to it appear only after the owner notifies the
     * adapter.
     */
    public LateralAdapter(List<ItemInfo> items) {
        this.items = items;
        loadRecords();
    }
    public void loadRecords(){
        records =  GreenDaoManager.getInstance().getAllRecord();
    }
    private ItemClickListener<ItemInfo> itemClickListener;

    public void setItemClickListener(ItemClickListener<ItemInfo> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Defaults to true; when false, no type icon is ever shown.
     */
    private boolean showLock = true;

    public void setShowLock(boolean showLock) {
        this.showLock = showLock;
    }

    @NonNull
    @Override
    public LateralViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        context = viewGroup.getContext();
        // Item height comes from the new_item layout as inflated, unlike the grid adapter, which
        // overrides it.
        View itemView = LayoutInflater.from(context).inflate(R.layout.new_item, viewGroup, false);

        return new LateralViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final LateralViewHolder holder, final int position) {
        final ItemInfo item = items.get(position);
        // The badge shows only for items flagged New that have no record with a matching uuid,
        // compared ignoring case.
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
        if(showLock){
            String type = item.Type;
            // An unlock record takes priority over the type; ad and iap currently show the same
            // drawable.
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

        // A failure to open or parse the file is caught below, so one bad file only blanks its own
        // row.
        File file = GameState.getInstance().getSvgFile(item.Uuid);
        try {
            SVG svg = SVG.getFromInputStream(new FileInputStream(file));
            svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.UNSCALED);
            if (records != null) {

                // Stays null when no record matches, which clears progress left on a recycled
                // view.
                ArrayList<Integer> progress = null;
                for (Record record : records){
                    if(record.getUuid().equalsIgnoreCase(item.Uuid)){
                        progress = record.getAllIndex();
                        break;
                    }
                }

                holder.svgView.setProgress(progress);
            }
            holder.svgView.setTag(file.getAbsolutePath());
            // Reset runs after setProgress and before setSVG, so the new SVG is loaded into a
            // freshly reset view.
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

        holder.itemView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Nothing happens until setItemClickListener has been called; the path count is
                // read at tap time.
                if(itemClickListener!=null){
                    itemClickListener.onItemClick(view,item,position, holder.svgView.getPaths().size());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return items == null ? 0 : items.size();
    }

    /**
     * Holds the SVG view, the GIF badge and the type icon, each found by id in new_item.
     */
    class LateralViewHolder extends RecyclerView.ViewHolder{
        private GifImageView newBadge;
        private ImageView typeIcon;
        private SvgView svgView;

        LateralViewHolder(@NonNull View itemView) {
            super(itemView);
            svgView = (SvgView) itemView.findViewById(R.id.image);
            newBadge = (GifImageView) itemView.findViewById(R.id.image_new);
            typeIcon = (ImageView) itemView.findViewById(R.id.type);
        }
    }
}
