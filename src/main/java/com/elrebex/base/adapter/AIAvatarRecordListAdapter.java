/*
 * Shows avatar generation records, each as a row in one of three states: in progress with an
 * estimated percentage, finished with a horizontal strip of result images, or failed with a
 * reason. Data arrives through setDetails, which replaces the rows, or appendDetails, which adds
 * rows at the end, and updateDetail swaps in a single record whose aiPortraitId matches. For
 * finished rows bind builds a nested AIAvatarPreviewListAdapter whose taps come back to
 * RecordViewHolder, which maps them to the record and forwards them, together with remake-button
 * taps, to OnRecordClickListener.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.AIAvatarDetail;
import com.elrebex.base.model.AIAvatarPreview;
import com.elrebex.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class AIAvatarRecordListAdapter extends RecyclerView.Adapter<AIAvatarRecordListAdapter.RecordViewHolder> {
    private List<AIAvatarDetail> details;
    private OnRecordClickListener listener;

    public void appendDetails(List<AIAvatarDetail> details) {
        if (details == null) {
            return;
        }
        if (this.details == null) {
            this.details = new ArrayList<>();
        }
        // The insert starts at the old size: with 10 rows and 5 new ones, positions 10 to 14 are
        // reported as inserted, so existing rows are not rebound.
        int pos =this.details.size();
        this.details.addAll(details);
        notifyItemRangeInserted(pos, details.size());
    }

    @Override
    public void onBindViewHolder(@NonNull AIAvatarRecordListAdapter.RecordViewHolder holder, int position) {
        if (details == null || position >= details.size()) {
            return;
        }
        AIAvatarDetail detail = details.get(position);
        if (detail == null) {
            return;
        }
        holder.bind(detail);
    }

    @NonNull
    @Override
    public AIAvatarRecordListAdapter.RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_avatar_record, parent, false);
        return new AIAvatarRecordListAdapter.RecordViewHolder(view);
    }

    public void setDetails(List<AIAvatarDetail> details) {
        // A null list is ignored and keeps the current rows rather than clearing them.
        if (details == null) {
            return;
        }
        if (this.details == null) {
            this.details = new ArrayList<>();
        }
        this.details.clear();
        this.details.addAll(details);
        notifyDataSetChanged();
    }

    public void updateDetail(AIAvatarDetail detail) {
        if (detail == null || details == null || details.isEmpty()) {
            return;
        }

        int position = -1;
        for (int i = 0; i < details.size(); i++) {
            // Records are matched by aiPortraitId; the incoming object replaces the stored one and
            // only that row is rebound.
            if (details.get(i).aiPortraitId == detail.aiPortraitId) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            details.set(position, detail);
            notifyItemChanged(position);
        }
    }

    /**
     * Returns the adapter's own list, so changes made through it bypass the notify calls.
     */
    public List<AIAvatarDetail> getDetails() {
        return details;
    }

    @Override
    public int getItemCount() {
        return details == null ? 0 : details.size();
    }

    public void setOnRecordClickListener(OnRecordClickListener listener) {
        this.listener = listener;
    }

    class RecordViewHolder extends RecyclerView.ViewHolder implements AIAvatarPreviewListAdapter.OnPreviewClickListener {
        private TextView titleText;
        private TextView numText;
        private LinearLayout succeedLayout;
        private LinearLayout processingLayout;
        private LinearLayout failedLayout;
        private ProgressBar progressBar;
        private TextView processingText;
        private RecyclerView photoList;
        private TextView remakeButton;
        private TextView failedDescText;

        public RecordViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txt_title);
            numText = itemView.findViewById(R.id.txt_num);
            succeedLayout = itemView.findViewById(R.id.llayout_succeed_content);
            processingLayout = itemView.findViewById(R.id.llayout_processing_content);
            failedLayout = itemView.findViewById(R.id.llayout_failed_content);
            progressBar = itemView.findViewById(R.id.prg_processing);
            processingText = itemView.findViewById(R.id.txt_processing);
            photoList = itemView.findViewById(R.id.recyv_photo_list);
            remakeButton = itemView.findViewById(R.id.txt_remake);
            failedDescText = itemView.findViewById(R.id.txt_failed_desc);
            // The image strip scrolls horizontally; its layout manager is set once per holder,
            // while its adapter is replaced on every bind.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext(),
                    RecyclerView.HORIZONTAL, false);
            photoList.setLayoutManager(linearLayoutManager);
        }

        public void bind(AIAvatarDetail detail) {
            if (detail == null) {
                return;
            }
            if (!TextUtils.isEmpty(detail.title)) {
                titleText.setText(detail.title);
            }
            numText.setText(String.format(itemView.getResources().getString(R.string.num_format), detail.nums));

            // 处理中状态
            if (AIAvatarDetail.GENERATE_STATUS_WAIT == detail.status
                    || AIAvatarDetail.GENERATE_STATUS_PROCESSING == detail.status) {
                processingLayout.setVisibility(View.VISIBLE);
                succeedLayout.setVisibility(View.GONE);
                failedLayout.setVisibility(View.GONE);
                // Progress is elapsed wall-clock time against dueSec: duration / 1000 gives whole
                // seconds, and the result is never below 1. Created 30 s ago with dueSec 120 gives
                // 0.25, shown as 25%. It is worked out only when the row binds, so the value moves
                // forward only when the row is rebound.
                long duration = System.currentTimeMillis() - detail.createdTime;
                float second = Math.max(duration / 1000, 1.0f);
                // With a dueSec of 0 the float division gives an infinite ratio, and the clamp
                // below turns that into 99% as well.
                float progress = 1.0f * second / detail.dueSec;
                if (progress >= 1) {
                    // 图片还没回调时，最高只能是99%
                    progress = 0.99f;
                }
                progressBar.setProgress((int) (progress * 100));
                processingText.setText(String.format("%d%%", (int) (progress * 100)));
            } else if (AIAvatarDetail.GENERATE_STATUS_SUCCEED == detail.status) {
                processingLayout.setVisibility(View.GONE);
                succeedLayout.setVisibility(View.VISIBLE);
                failedLayout.setVisibility(View.GONE);
                // A new preview adapter is made on every bind, with 70dp images and this holder as
                // its click listener; previews are set before setAdapter because setPreviews does
                // not notify. With no images the strip stays empty.
                AIAvatarPreviewListAdapter avatarPreviewListAdapter = new AIAvatarPreviewListAdapter();
                avatarPreviewListAdapter.setImageSize(DisplayUtils.dpToPx(70.0f));
                avatarPreviewListAdapter.setOnAIAvatarClickListener(this);
                if (detail.images != null && !detail.images.isEmpty()) {
                    List<AIAvatarPreview> previews = new ArrayList<>();
                    for (String url : detail.images) {
                        previews.add(new AIAvatarPreview(url, ""));
                    }
                    avatarPreviewListAdapter.setPreviews(previews);
                }
                photoList.setAdapter(avatarPreviewListAdapter);
            } else if (AIAvatarDetail.GENERATE_STATUS_FAILED == detail.status) {
                processingLayout.setVisibility(View.GONE);
                succeedLayout.setVisibility(View.GONE);
                failedLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(detail.failReason)) {
                    failedDescText.setText(detail.failReason);
                }
            }

            // The remake button is wired for every status, and it passes the record bound here.
            remakeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRemakeClick(detail);
                    }
                }
            });
        }

        @Override
        public void onPreviewClick(int position, AIAvatarPreview avatarPreview) {
            // The record is looked up by the holder's current position instead of one captured at
            // bind, and the tap is dropped if that position is out of range; the photo index from
            // the nested adapter is passed on unchanged.
            int index = getAdapterPosition();
            if (details == null || index < 0 || index >= details.size()) {
                return;
            }
            AIAvatarDetail detail = details.get(index);
            if (listener != null) {
                listener.onRecordPhotoClick(detail, position);
            }
        }
    }

    public interface OnRecordClickListener {
        void onRemakeClick(AIAvatarDetail detail);

        void onRecordPhotoClick(AIAvatarDetail detail, int photoPosition);
    }
}
