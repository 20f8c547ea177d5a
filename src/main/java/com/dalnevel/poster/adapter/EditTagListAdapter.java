/*
 * Shows style tags as text labels. The selected tag is drawn with a darker background and larger
 * white text, and the others use smaller grey text. Selection is kept by tag id. setSelectedTagId
 * redraws only the old and new rows, which it finds through indexOfTag. A tap first reports the
 * tag to the listener and then selects it. setTags copies the given tags into the adapter's own
 * list.
 */
package com.dalnevel.poster.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevel.poster.R;
import com.dalnevel.poster.model.EditStyleTag;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 设计模板：相关样式预览底部列表标签
 */
public class EditTagListAdapter extends RecyclerView.Adapter<EditTagListAdapter.TagHolder> {
    private List<EditStyleTag> tags = null;
    /**
     * The default is 0. setTags does not reset it, so if the new list holds a tag with the same
     * id, that tag still shows as selected.
     */
    private long selectedTagId;
    private OnTagClickListener listener;


    @Override
    public void onBindViewHolder(@NonNull EditTagListAdapter.TagHolder holder, int position) {
        if (null != tags && tags.size() > position) {
            EditStyleTag tag = tags.get(position);
            if (null == tag) {
                return;
            }
            holder.bindTag(tag);
        }
    }

    @NonNull
    @Override
    public EditTagListAdapter.TagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_edit_style_tag_item, parent, false);
        return new EditTagListAdapter.TagHolder(root);
    }

    /**
     * Re-selecting the current id does nothing. Otherwise the two affected rows are redrawn so the
     * highlight moves.
     */
    public void setSelectedTagId(long tagId) {
        if (tagId == selectedTagId) {
            return;
        }
        int previous = indexOfTag(selectedTagId);
        int current = indexOfTag(tagId);
        selectedTagId = tagId;
        notifyItemChanged(previous);
        notifyItemChanged(current);
    }

    /**
     * Unlike a null being ignored, a null list here empties the adapter. Non-null tags are copied
     * in, so later changes to the caller's list do not reach the adapter.
     */
    public void setTags(List<EditStyleTag> tags) {
        if (null == this.tags) {
            this.tags = new ArrayList<>();
        }
        this.tags.clear();
        if (null != tags) {
            this.tags.addAll(tags);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return null != tags ? tags.size() : 0;
    }

    /**
     * This is a linear scan. With duplicate ids the first match wins, and -1 means the id is not
     * in the list.
     */
    public int indexOfTag(long tagId) {
        if (null != tags) {
            for (int i = 0; i < tags.size(); i++) {
                if (tags.get(i).styleTagId == tagId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    class TagHolder extends RecyclerView.ViewHolder {
        private View background;
        private TextView label;
        public TagHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.background);
            label = itemView.findViewById(R.id.label);
        }

        public void bindTag(EditStyleTag tag) {
            if (null == tag) {
                return;
            }
            // The selected and unselected looks differ in background color, text color and text
            // size, and all three are chosen by comparing against selectedTagId.
            background.setBackgroundColor(Color.parseColor(selectedTagId == tag.styleTagId
                    ? "#1F1F1E" : "#262626"));
            label.setTextColor(selectedTagId == tag.styleTagId ? Color.WHITE : Color.parseColor("#999999"));
            // setTextSize with a bare float uses sp units, so the selected label is 17sp and the
            // others are 13sp.
            label.setTextSize(selectedTagId == tag.styleTagId ? 17 : 13);
            label.setText(tag.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onTagClick(tag);
                    }
                    // The listener is called before the selection changes, so during onTagClick
                    // the old tag is still selected.
                    setSelectedTagId(tag.styleTagId);
                }
            });
        }
    }

    public interface OnTagClickListener {
        void onTagClick(EditStyleTag tag);
    }
}
