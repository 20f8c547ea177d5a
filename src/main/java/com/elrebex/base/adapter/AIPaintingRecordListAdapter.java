/*
 * Shows saved painting records as image tiles. Each tile's height follows the record's stored
 * size, and its preview is decoded from a local file on every bind. Selection is kept apart from
 * the records as a list of uuids, so setRecords and removals do not touch it. setSelectable shows
 * or hides the check icon on every tile. setRecordSelected redraws only the matching row, and
 * clearSelection redraws all rows. A tap on a tile only forwards the record to the listener;
 * marking it selected is left to the caller through setRecordSelected.
 */
package com.elrebex.base.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.AIPaintingRecord;

import java.util.ArrayList;
import java.util.List;

public class AIPaintingRecordListAdapter extends RecyclerView.Adapter<AIPaintingRecordListAdapter.RecordViewHolder> {
    private int itemWidth = 0;
    private List<AIPaintingRecord> records;
    /**
     * When false, bind hides the check icon on every tile, whatever selectedUuids holds.
     */
    private boolean selectable = false;
    /**
     * Uuids of selected records. Created lazily by setRecordSelected, so it is null until the
     * first selection.
     */
    private List<String> selectedUuids;

    private OnAIPaintingRecordClickListener clickListener;

    public void clearSelection() {
        if(selectedUuids == null) {
            return;
        }
        selectedUuids.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecordViewHolder holder, int position) {
        if(records == null || position >= records.size()) {
            return;
        }
        AIPaintingRecord record = records.get(position);
        if(record == null) {
            return;
        }
        holder.bind(record);
    }

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_painting_record, parent, false);
        return new RecordViewHolder(itemView);
    }

    /**
     * Removes the first record whose uuid matches and returns it, or returns null when none
     * matches. TextUtils.equals treats two nulls as equal. The removed record's uuid stays in
     * selectedUuids.
     */
    public AIPaintingRecord removeRecord(String uuid) {
        AIPaintingRecord paintingRecord = null;
        int n = -1;
        if(records != null){
            for(int i = 0; i < records.size(); i ++){
                AIPaintingRecord record = records.get(i);
                if(TextUtils.equals(uuid, record.uuid)){
                    paintingRecord = record;
                    n = i;
                    break;
                }
            }
        }
        if(n != -1){
            records.remove(n);
            // notifyItemRemoved updates only the removed slot and the rows after it, instead of
            // rebinding the whole list.
            notifyItemRemoved(n);
        }
        return paintingRecord;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    public void setItemWidth(int width) {
        this.itemWidth = width;
        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored and leaves the current records, while an empty list clears them.
     * Selected uuids are kept across calls.
     */
    public void setRecords (List<AIPaintingRecord> records) {
        if(records == null) {
            return;
        }
        if(this.records == null) {
            this.records = new ArrayList<>();
        }
        this.records.clear();
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    /**
     * Adds or drops the uuid only when the state actually changes, then redraws just the first row
     * with that uuid. Repeating a call with the same state returns early with no redraw.
     */
    public void setRecordSelected(String uuid, boolean isSelected) {
        if(selectedUuids == null) {
            selectedUuids = new ArrayList<>();
        }

        boolean isDataChanged = false;
        if(selectedUuids.contains(uuid) && !isSelected) {
            selectedUuids.remove(uuid);
            isDataChanged = true;
        }else if(!selectedUuids.contains(uuid) && isSelected) {
            selectedUuids.add(uuid);
            isDataChanged = true;
        }
        if(!isDataChanged) {
            return;
        }

        if(records != null) {
            for(int i = 0 ; i < records.size() ; i++) {
                AIPaintingRecord record = records.get(i);
                if(TextUtils.equals(uuid, record.uuid)) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    public List<AIPaintingRecord> getRecords() {
        return records;
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    public void setOnAIPaintingRecordClickListener (OnAIPaintingRecordClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class RecordViewHolder extends RecyclerView.ViewHolder {
        private ImageView previewView;
        private ImageView selectView;

        public RecordViewHolder(@NonNull View itemView) {
            super(itemView);
            previewView = itemView.findViewById(R.id.imgv_preview);
            selectView = itemView.findViewById(R.id.imgv_select);
        }

        public void bind(AIPaintingRecord record) {
            if(record == null) {
                return;
            }
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = itemWidth;
            // Scales the stored size to the tile width: 1024x1536 at width 360 gives a height of
            // 540.
            layoutParams.height = (int) (record.height * ((float) itemWidth / record.width));
            itemView.setLayoutParams(layoutParams);

            // Decodes the whole file each time the row is bound. With an empty path, the recycled
            // view keeps the image it showed before.
            if(!TextUtils.isEmpty(record.imagePath)) {
                Bitmap bitmap = BitmapFactory.decodeFile(record.imagePath);
                previewView.setImageBitmap(bitmap);
            }

            // 处理选择状态
            if(selectable) {
                selectView.setVisibility(View.VISIBLE);
                if(selectedUuids != null && selectedUuids.contains(record.uuid)) {
                    selectView.setSelected(true);
                }else {
                    selectView.setSelected(false);
                }
            }else {
                selectView.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null) {
                        clickListener.onRecordClick(record);
                    }
                }
            });
        }
    }

    public interface OnAIPaintingRecordClickListener {
        void onRecordClick(AIPaintingRecord record);
    }
}
