/*
 * Shows a list of typefaces, each row drawing a thumbnail and one of three overlays picked by the
 * item's state field: a progress ring, a selected tick, or a download icon when the font is not
 * stored locally. Callers push changes through updateState and updateProgress, which write into
 * the TypefaceResponse and rebind only that row. The adapter remembers the last selected response
 * and the holder that drew it, set both when a selected row binds and when select runs, so a new
 * selection can dim the earlier row directly instead of rebinding everything. Tapping the progress
 * ring cancels a pending download and returns the row to idle.
 */
package com.dalnevel.poster.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalnevel.poster.R;
import com.dalnevel.poster.k.DesignContentManager;
import com.dalnevel.poster.response.TypefaceResponse;
import com.dalnevel.poster.ui.RingProgressBar;

import i.Call;

import java.util.ArrayList;
import java.util.List;

public class EditTextTypefaceAdapter extends RecyclerView.Adapter<EditTextTypefaceAdapter.EditTextTypefaceViewHolder> {

    /**
     * The adapter's own list: replaceItems and addItems copy entries into it rather than keeping
     * the caller's list.
     */
    private List<TypefaceResponse> items = new ArrayList<>();
    /**
     * Last response seen in state 1 and the holder that bound it; written by bind and select, read
     * by select to undo the earlier highlight.
     */
    private TypefaceResponse selectedResponse;
    private EditTextTypefaceViewHolder selectedHolder;

    public void replaceItems(List<TypefaceResponse> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addItems(List<TypefaceResponse> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The state is written into the response before notifying, so the rebind at that position
     * reads the new value.
     */
    public void updateState(TypefaceResponse response, int state) {
        int position = items.indexOf(response);
        response.state = state;
        notifyItemChanged(position);
    }

    /**
     * Progress arrives as a float and is truncated to int, e.g. 42.9 becomes 42; bind reads it
     * back into the ring.
     */
    public void updateProgress(TypefaceResponse response, float progress) {
        int position = items.indexOf(response);
        response.setProgress((int) progress);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only negative positions are screened, such as the -1 a holder reports when it has no
     * position, so onClick can stop early.
     */
    public @Nullable
    TypefaceResponse getItem(int position) {
        if (position < 0) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull EditTextTypefaceAdapter.EditTextTypefaceViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @NonNull
    @Override
    public EditTextTypefaceAdapter.EditTextTypefaceViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                                 int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_text_typeface, parent, false);
        return new EditTextTypefaceViewHolder(view);
    }

    /**
     * Holds one row's four views and the response last bound to it; only the progress ring gets a
     * click listener, and that listener is the holder itself.
     */
    public class EditTextTypefaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumbnailView;
        private ImageView selectedIcon;
        private ImageView downloadIcon;
        private RingProgressBar progressBar;
        private TypefaceResponse response;

        public EditTextTypefaceViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.iv_thumbnail);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
            progressBar = itemView.findViewById(R.id.progress_bar);
            downloadIcon = itemView.findViewById(R.id.iv_download);
            progressBar.setOnClickListener(this);
        }

        public void bind(TypefaceResponse response) {
            this.response = response;
            Glide.with(itemView).load(response.getImgUrl()).into(thumbnailView);
            // Every bind starts the thumbnail at half opacity and only the selected branch raises
            // it to full, so a reused holder does not keep an earlier row's highlight.
            thumbnailView.setAlpha(0.5f);
            // state: 2 = downloading, 1 = selected, otherwise idle
            if (response.state == 2) {
                selectedIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.GONE);
            } else if (response.state == 1) {
                selectedIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
                thumbnailView.setAlpha(1f);
                selectedResponse = response;
                selectedHolder = this;
            } else {
                // Idle rows check local storage by the font's TTF id, so a font fetched earlier
                // shows no download icon.
                if (DesignContentManager.isTypefaceDownloaded(response.getTTFid())) {
                    downloadIcon.setVisibility(View.GONE);
                } else {
                    downloadIcon.setVisibility(View.VISIBLE);
                    downloadIcon.setImageResource(R.drawable.ic_edit_element_typeface_download);
                }
                selectedIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
            // Progress is applied in every state, even while the ring is hidden, so the ring shows
            // the stored value once it becomes visible.
            progressBar.setProgress(response.getProgress());
        }

        /**
         * Resets the remembered selection to state 0, or, when none is remembered, resets every
         * item and forgets the holder; then marks this row 1 or 0. With a remembered holder only
         * its tick and alpha are reverted, otherwise the whole list rebinds. This holder becomes
         * the remembered one even when selected is false.
         */
        public void select(boolean selected) {
            if (selectedResponse != null) {
                selectedResponse.state = 0;
            } else {
                for (TypefaceResponse item : items) {
                    item.state = 0;
                    selectedHolder = null;
                }
            }
            response.state = selected ? 1 : 0;

            if (selectedHolder != null) {
                selectedHolder.selectedIcon.setVisibility(View.GONE);
                selectedHolder.thumbnailView.setAlpha(0.5f);
            } else {
                notifyDataSetChanged();
            }
            selectedResponse = response;
            selectedHolder = this;
            if (selected) {
                selectedIcon.setVisibility(View.VISIBLE);
                selectedHolder.thumbnailView.setAlpha(1f);
            } else {
                selectedIcon.setVisibility(View.GONE);
                selectedHolder.thumbnailView.setAlpha(0.5f);
            }
        }

        @Override
        public void onClick(View v) {
            // Looks the item up by current adapter position rather than the bound field. Only a
            // row with a pending call reacts: the call is cancelled, cleared, and the row set to
            // state 0.
            TypefaceResponse response = getItem(getAdapterPosition());
            if (response == null) {
                return;
            }
            Call downloadCall = response.downloadCall;
            if (downloadCall != null) {
                downloadCall.cancel();
                response.downloadCall = null;
                updateState(response, 0);
            }
        }
    }
}
