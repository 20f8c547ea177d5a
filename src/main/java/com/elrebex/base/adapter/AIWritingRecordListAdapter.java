/*
 * Shows a user's writing records as a list of rows, each with a title, a keyword line and a
 * trailing icon. Rows come from the copy that setRecords makes, and removeRecord changes that copy
 * in place. Select mode and a set of selected uuids are shared by every row: bind reads them to
 * choose between the enter arrow and a check icon. Taps always go to the registered listener,
 * whether or not select mode is on, so the caller decides whether a tap opens a record or toggles
 * its selection through setRecordSelected.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.AIWritingRecord;

import java.util.ArrayList;
import java.util.List;

public class AIWritingRecordListAdapter extends RecyclerView.Adapter<AIWritingRecordListAdapter.AIWritingRecordViewHolder> {
    /**
     * Adapter-owned list: created on the first non-null setRecords call and then cleared and
     * refilled, never replaced.
     */
    private List<AIWritingRecord> records;
    private OnAIWritingRecordClickListener clickListener;
    private boolean selectMode = false;

    /**
     * Uuids of selected records, created lazily by setRecordSelected; bind only checks membership,
     * so stale uuids of removed records do no harm.
     */
    private List<String> selectedUuids;

    public void clearSelection() {
        // Nothing has ever been selected, so there is nothing to clear or redraw.
        if (selectedUuids == null) {
            return;
        }

        selectedUuids.clear();
        // 刷新ui
        notifyDataSetChanged();
    }

    class AIWritingRecordViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView contentView;
        private ImageView enterIcon;
        private ImageView selectIcon;

        public AIWritingRecordViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.txt_title);
            contentView = itemView.findViewById(R.id.txt_content);
            enterIcon = itemView.findViewById(R.id.imgv_enter);
            selectIcon = itemView.findViewById(R.id.imgv_select);
        }

        /**
         * Null records are skipped, and onBindViewHolder already filters them out before calling
         * this method.
         */
        public void bind(AIWritingRecord record) {
            if (record == null) {
                return;
            }

            if (!TextUtils.isEmpty(record.name)) {
                titleView.setText(record.name);
            }

            if (!TextUtils.isEmpty(record.keyword)) {
                contentView.setText(record.keyword);
            }

            // In select mode the check icon replaces the enter arrow, and its selected state
            // follows the uuid set, so the drawable's state list can show checked or unchecked.
            if (selectMode) {
                selectIcon.setVisibility(View.VISIBLE);
                enterIcon.setVisibility(View.GONE);

                if (selectedUuids != null && selectedUuids.contains(record.uuid)) {
                    selectIcon.setSelected(true);
                } else {
                    selectIcon.setSelected(false);
                }
            } else {
                selectIcon.setVisibility(View.GONE);
                enterIcon.setVisibility(View.VISIBLE);
            }

            // The listener is re-read when the tap happens, so a listener set after binding still
            // receives taps.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onRecordClick(record);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public AIWritingRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ai_writing_record, parent, false);
        return new AIWritingRecordViewHolder(itemView);
    }

    /**
     * Finds the first record whose uuid equals recordUuid, removes it and animates only that row
     * away. If none matches, or the list was never set, it returns null and changes nothing.
     */
    public AIWritingRecord removeRecord(String recordUuid) {
        AIWritingRecord removeRecord = null;
        int position = -1;

        if (records != null) {
            for (int i = 0; i < records.size(); i++) {
                AIWritingRecord record = records.get(i);
                if (TextUtils.equals(recordUuid, record.uuid)) {
                    removeRecord = record;
                    position = i;
                    break;
                }
            }
        }

        if (position != -1) {
            records.remove(position);
            notifyItemRemoved(position);
        }

        return removeRecord;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull AIWritingRecordViewHolder holder, int position) {
        if (records == null || position >= records.size()) {
            return;
        }

        AIWritingRecord record = records.get(position);
        if (record != null) {
            holder.bind(record);
        }
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    public void setRecords(List<AIWritingRecord> records) {
        // A null list is ignored, so the rows currently shown are kept.
        if (records == null) {
            return;
        }

        if (this.records == null) {
            this.records = new ArrayList<>();
        }

        this.records.clear();
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    /**
     * Adds or removes the uuid so the set matches selected. Only a real change redraws anything,
     * and then only the first row whose record carries that uuid; calling this twice with true
     * leaves one entry and causes one refresh.
     */
    public void setRecordSelected(String uuid, boolean selected) {
        if (selectedUuids == null) {
            selectedUuids = new ArrayList<>();
        }

        boolean shouldRefresh = false;
        if (selectedUuids.contains(uuid) && !selected) {
            selectedUuids.remove(uuid);
            shouldRefresh = true;
        } else if (!selectedUuids.contains(uuid) && selected) {
            selectedUuids.add(uuid);
            shouldRefresh = true;
        }

        // 刷新ui
        if (shouldRefresh && records != null) {
            for (int i = 0; i < records.size(); i++) {
                AIWritingRecord wd = records.get(i);

                if (TextUtils.equals(uuid, wd.uuid)) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Returns the adapter's own list, so any change a caller makes to it must be followed by a
     * notify call.
     */
    public List<AIWritingRecord> getRecords() {
        return records;
    }

    public void setOnAIWritingRecordClickListener(OnAIWritingRecordClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnAIWritingRecordClickListener {
        public void onRecordClick(AIWritingRecord record);
    }
}
