/*
 * Shows design templates as rounded preview tiles. Each tile's height follows its template's
 * aspect ratio at a shared width, and one template can be marked as selected. setTemplates
 * replaces the contents and clears the selection, while addTemplates appends and announces only
 * the new range. The selection is kept as a template id rather than a position, so
 * setSelectedTemplateId looks up the old and new positions and rebinds just those rows, and bind
 * compares each tile's templateId with it.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.UrlUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑模板列表Adapter
 */

public class EditCommonTemplateListAdapter extends RecyclerView.Adapter<EditCommonTemplateListAdapter.TemplateViewHolder> {
    /**
     * Stays null until the first non-null setTemplates or addTemplates, so every reader checks for
     * null and getItemCount reports 0 until then.
     */
    private List<DesignTemplateContent> templates = null;
    /**
     * Width in pixels applied to every tile; 0 leaves the inflated layout size untouched.
     */
    private int itemWidth = 0;
    /**
     * Id of the framed tile; after setTemplates it is 0, which frames nothing unless some template
     * has id 0.
     */
    private long selectedTemplateId;

    public void addTemplates(List<DesignTemplateContent> templates) {
        if (templates == null) {
            return;
        }

        if (this.templates == null) {
            this.templates = new ArrayList<>();
        }

        // The size is read before addAll so the inserted range starts at the old end: 10 existing
        // plus 5 new notifies positions 10 to 14.
        int originSize = this.templates.size();
        this.templates.addAll(templates);
        notifyItemRangeInserted(originSize, templates.size());
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
        if (templates == null) {
            return;
        }

        if (position < templates.size()) {
            DesignTemplateContent template = templates.get(position);
            if (template != null) {
                holder.bind(template);
            }
        }
    }

    @NonNull
    @Override
    public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_template, parent, false);
        return new TemplateViewHolder(itemView);
    }

    public void setItemWidth(int width) {
        this.itemWidth = width;
        // All rows are rebound because every tile's size depends on this width.
        notifyDataSetChanged();
    }

    public void setSelectedTemplateId(long selectedTemplateId) {
        if (selectedTemplateId == this.selectedTemplateId) {
            return;
        }
        // Both positions are looked up before the field changes; an id not in the list gives -1,
        // and that notify is skipped.
        int originPos = indexOfTemplate(this.selectedTemplateId);
        int targetPos = indexOfTemplate(selectedTemplateId);

        // Assigned before notifying so the rebound rows compare against the new id.
        this.selectedTemplateId = selectedTemplateId;
        if (originPos != -1) {
            notifyItemChanged(originPos);
        }
        if (targetPos != -1) {
            notifyItemChanged(targetPos);
        }
    }

    /**
     * A null list is ignored and the current contents stay; otherwise the elements are copied into
     * the adapter's own list.
     */
    public void setTemplates(List<DesignTemplateContent> templates) {
        if (templates == null) {
            return;
        }

        if (this.templates == null) {
            this.templates = new ArrayList<>();
        }

        this.templates.clear();
        this.templates.addAll(templates);
        selectedTemplateId = 0;
        notifyDataSetChanged();
    }

    /**
     * Linear scan returning the first position whose templateId matches, or -1 when none does or
     * the list is null.
     */
    public int indexOfTemplate(long templateId) {
        if (templates != null) {
            for (int i = 0; i < templates.size(); i++) {
                if (templates.get(i).templateId == templateId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the adapter's live list, or null before any data; changes made through it are not
     * announced to the RecyclerView.
     */
    public List<DesignTemplateContent> getTemplates() {
        return templates;
    }

    @Override
    public int getItemCount() {
        return templates == null ? 0 : templates.size();
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder {
        private ImageView previewImage;
        private ImageView vipFlag;
        private View selectBox;

        public TemplateViewHolder(@NonNull View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.imgv_preview);
            vipFlag = itemView.findViewById(R.id.imgv_vip_flag);
            selectBox = itemView.findViewById(R.id.view_select_box);
        }

        public void bind(DesignTemplateContent template) {
            if (template == null) {
                return;
            }

            if (itemWidth > 0) {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = itemWidth;
                // The height keeps the template's aspect ratio at the tile width: a 600x900
                // template at width 300 gets 900 * 0.5 = 450.
                layoutParams.height = (int) (template.getHeight() * ((float) itemWidth / (float) template.getWidth()));
                // Very wide templates are held to at least 130 px: 1000x200 at width 300 would be
                // 60, so it becomes 130.
                if (layoutParams.height < 130) {
                    layoutParams.height = 130;
                }
                itemView.setLayoutParams(layoutParams);
            }

            if (!TextUtils.isEmpty(template.previewImgUrl)) {
                String url;
                if (template.previewImgUrl.startsWith("http") || template.previewImgUrl.startsWith("https")) {
                    // Remote images are requested resized to the item width (the view's own width
                    // when none is set) at quality 90; local paths are loaded as they are.
                    url = UrlUtils.getResizedImageUrl(template.previewImgUrl, itemWidth > 0 ? itemWidth : itemView.getWidth(), template.getWidth(), template.getHeight(), 90);
                } else {
                    url = template.previewImgUrl;
                }
                // The preview is drawn with corners rounded by 6 dp, converted to pixels.
                Glide.with(itemView)
                        .load(url)
                        .transform(new RoundedCorners(DisplayUtils.dpToPx(6.0f)))
                        .into(previewImage);
            }

            vipFlag.setVisibility(template.isVipTemplate == 0 ? View.GONE : View.VISIBLE);

            // The selected preview is inset 5 dp on each side inside the select box; other tiles
            // reset the margins to 0 because a recycled holder may still carry the inset.
            ConstraintLayout.LayoutParams iconLayoutParams = (ConstraintLayout.LayoutParams) previewImage.getLayoutParams();
            if (selectedTemplateId == template.templateId) {
                selectBox.setVisibility(View.VISIBLE);
                int margin = DisplayUtils.dpToPx(5.0f);
                iconLayoutParams.setMargins(margin, margin, margin, margin);
            } else {
                selectBox.setVisibility(View.GONE);
                iconLayoutParams.setMargins(0, 0, 0, 0);
            }
            previewImage.setLayoutParams(iconLayoutParams);
        }
    }
}
