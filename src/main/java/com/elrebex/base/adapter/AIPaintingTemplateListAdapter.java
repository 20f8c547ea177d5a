/*
 * Shows painting templates in cells that share the width itemWidth. Each cell's height follows the
 * template's stored size, with a minimum. setTemplates replaces the list. appendTemplates adds
 * entries at the end with a range insert, so existing rows are not rebound. Each cell loads its
 * preview through Glide with a placeholder and shows the prompt. Taps on the whole cell and on the
 * use button go to two separate listener methods.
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
import com.elrebex.base.model.AIPaintingTemplateContent;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.image.GlideOptions;

public class AIPaintingTemplateListAdapter extends RecyclerView.Adapter<AIPaintingTemplateListAdapter.TemplateViewHolder> {
    /**
     * Cell width in pixels, set by setItemWidth. Until then it is 0, so every cell's height drops
     * to the minimum in bind.
     */
    private int itemWidth = 0;
    private List<AIPaintingTemplateContent> templates;

    private OnAIPaintingTemplateClickListener clickListener;

    /**
     * A null argument is ignored. The range insert starts at the old size: 20 existing entries
     * plus 10 new ones notifies positions 20 to 29.
     */
    public void appendTemplates(List<AIPaintingTemplateContent> templates) {
        if(templates == null) {
            return;
        }
        if(this.templates == null) {
            this.templates = new ArrayList<>();
        }
        int originSize = this.templates.size();
        this.templates.addAll(templates);
        notifyItemRangeInserted(originSize, templates.size());
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
        if(templates == null || position >= templates.size()) {
            return;
        }
        AIPaintingTemplateContent content = templates.get(position);
        if(content == null) {
            return;
        }
        holder.bind(content);
    }

    @NonNull
    @Override
    public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_painting_template, parent, false);
        return new TemplateViewHolder(itemView);
    }

    public void setItemWidth(int width) {
        this.itemWidth = width;
        notifyDataSetChanged();
    }

    /**
     * Null is ignored and keeps the current list, while an empty list clears it; either way the
     * change is a full redraw.
     */
    public void setTemplates (List<AIPaintingTemplateContent> templates) {
        if(templates == null) {
            return;
        }
        if(this.templates == null) {
            this.templates = new ArrayList<>();
        }
        this.templates.clear();
        this.templates.addAll(templates);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, which is null before the first set or append.
     */
    public List<AIPaintingTemplateContent> getTemplates() {
        return templates;
    }

    @Override
    public int getItemCount() {
        return templates == null ? 0 : templates.size();
    }

    public void setOnAIPaintingTemplateClickListener (OnAIPaintingTemplateClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView promptView;
        private TextView useView;

        public TemplateViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imgv_preview);
            promptView = itemView.findViewById(R.id.txt_prompt);
            useView = itemView.findViewById(R.id.txt_use);
        }

        public void bind(AIPaintingTemplateContent content) {
            if(content == null) {
                return;
            }
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = itemWidth;
            // Scales the height to the item width, e.g. 800x1200 at width 400 gives 600; a content
            // width of 0 falls back to the minimum height below.
            layoutParams.height = content.width == 0 ? 0
                    : (int) (content.height * ((float) itemWidth / content.width));
            // Minimum height of 130, applied after scaling: a 1200x300 image at width 400 scales
            // to 100 and is raised to 130.
            if(layoutParams.height < 130){
                layoutParams.height = 130;
            }
            itemView.setLayoutParams(layoutParams);

            // The placeholder shows while loading. With no url, the request is cleared and the
            // bitmap set to null, so a recycled row shows no image.
            if(!TextUtils.isEmpty(content.imgUrl)) {
                Glide.with(itemView)
                        .load(content.imgUrl)
                        .placeholder(GlideOptions.placeholderDrawable())
                        .into(imageView);
            }else {
                Glide.with(itemView).clear(imageView);
                imageView.setImageBitmap(null);
            }

            if(!TextUtils.isEmpty(content.prompt)) {
                promptView.setText(content.prompt);
            } else {
                promptView.setText("");
            }

            // Both listeners are replaced on each bind so they capture the content now shown in
            // this row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null) {
                        clickListener.onItemClick(content);
                    }
                }
            });

            useView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null) {
                        clickListener.onUseClick(content);
                    }
                }
            });
        }
    }

    public interface OnAIPaintingTemplateClickListener {
        void onItemClick(AIPaintingTemplateContent content);
        void onUseClick(AIPaintingTemplateContent content);
    }
}
