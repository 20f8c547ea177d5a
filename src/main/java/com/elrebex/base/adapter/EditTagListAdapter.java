/*
 * Shows a list of style tags where exactly one tag id counts as selected, and draws that row with
 * its own background, text colour and text size. setTags fills the list and setSelectedTagId moves
 * the highlight. Each bound row's click first reports the tag to the OnTagClickListener and then
 * selects that tag. The adapter-level selectedTagId is shared by every view holder, and bind reads
 * it, so after a selection change the affected rows must be rebound.
 */
package com.elrebex.base.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.EditStyleTag;

import java.util.ArrayList;
import java.util.List;

public class EditTagListAdapter extends RecyclerView.Adapter<EditTagListAdapter.TagViewHolder> {
    /**
     * Stays null until the first setTags call; while null, getItemCount returns 0 and
     * onBindViewHolder binds nothing.
     */
    private List<EditStyleTag> tags = null;
    /**
     * Starts at 0, so no row is highlighted unless some tag has id 0.
     */
    private long selectedTagId = 0;
    private OnTagClickListener tagClickListener;

    public EditTagListAdapter() {
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        if (tags == null || position >= tags.size()) {
            return;
        }

        EditStyleTag tag = tags.get(position);
        if (tag != null) {
            holder.bind(tag);
        }
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_tag, parent, false);
        return new TagViewHolder(view);
    }

    /**
     * An unchanged id returns early, so re-clicking the selected tag triggers no redraw.
     */
    public void setSelectedTagId(long selectedTagId) {
        if (selectedTagId == this.selectedTagId) {
            return;
        }

        // Both indices are looked up before the field changes, because indexOfTag searches by id;
        // the old row is rebound to drop its highlight and the new row to gain it.
        int oldIndex = indexOfTag(this.selectedTagId);
        int newIndex = indexOfTag(selectedTagId);

        this.selectedTagId = selectedTagId;
        notifyItemChanged(oldIndex);
        notifyItemChanged(newIndex);
    }

    /**
     * Copies the given tags into the adapter's own list, so later changes to the caller's list do
     * not reach the adapter; null leaves the list empty.
     */
    public void setTags(List<EditStyleTag> tags) {
        if (this.tags == null) {
            this.tags = new ArrayList<>();
        }

        this.tags.clear();

        if (tags != null) {
            this.tags.addAll(tags);
        }

        notifyDataSetChanged();
    }

    /**
     * Linear search by styleTagId that returns the first match, or -1 when there is no list or no
     * tag matches.
     */
    public int indexOfTag(long tagId) {
        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                EditStyleTag tag = tags.get(i);
                if (tag.styleTagId == tagId) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    public void setOnTagClickListener(OnTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    public interface OnTagClickListener {
        void onTagClick(EditStyleTag tag);
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        private View tagBgView;
        private TextView tagNameView;

        public TagViewHolder(@NonNull View itemView) {
            super(itemView);
            tagBgView = itemView.findViewById(R.id.view_tag_bg);
            tagNameView = itemView.findViewById(R.id.txt_tag_name);
        }

        public void bind(EditStyleTag tag) {
            if (tag == null) {
                return;
            }

            // Colour, text colour and size all depend on whether this tag's id equals the
            // adapter's selectedTagId; for example, with selectedTagId 5 only the row whose tag id
            // is 5 gets white text at size 17.
            tagBgView.setBackgroundColor(Color.parseColor(selectedTagId == tag.styleTagId? "#1F1F1E": "#262626"));
            tagNameView.setTextColor(selectedTagId == tag.styleTagId? Color.WHITE: Color.parseColor("#999999"));
            tagNameView.setTextSize(selectedTagId == tag.styleTagId? 17: 13);
            tagNameView.setText(tag.name);

            // The listener is called before the selection moves, so at that moment the adapter
            // still holds the previously selected id.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagClickListener != null) {
                        tagClickListener.onTagClick(tag);
                    }
                    setSelectedTagId(tag.styleTagId);
                }
            });
        }
    }
}
