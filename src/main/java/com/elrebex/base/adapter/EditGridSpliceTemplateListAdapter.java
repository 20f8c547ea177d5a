/*
 * Shows grid splice frame templates as square tiles of a shared width, with a VIP flag and a
 * selection box. The four frame ids from EditSpliceTemplateWndView get bundled drawables, and any
 * other template loads its preview URL. Contents come from setTemplates, which clears the
 * selection, addTemplates, which appends, and replaceTemplate, which swaps one entry in place. The
 * selection is kept as a template id.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.ui.EditSpliceTemplateWndView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑宫格模板列表Adapter
 */

public class EditGridSpliceTemplateListAdapter extends RecyclerView.Adapter<EditGridSpliceTemplateListAdapter.TemplateViewHolder> {
    /**
     * Null until the first non-null setTemplates or addTemplates; getItemCount reports 0 until
     * then.
     */
    private List<DesignTemplateContent> templates = null;
    private int itemWidth = 0;
    /**
     * Id matched against templateId in bind; 0 after setTemplates.
     */
    private long selectedTemplateId;

    public void addTemplates(List<DesignTemplateContent> templates) {
        if (templates == null) {
            return;
        }

        if (this.templates == null) {
            this.templates = new ArrayList<>();
        }

        // The old size is read first so the insert is announced at the old end: 4 existing plus 3
        // new notifies positions 4 to 6.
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
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_splice_template, parent, false);
        return new TemplateViewHolder(itemView);
    }

    public void setItemWidth(int width) {
        this.itemWidth = width;
        // Rebinds every row, since each tile takes this width for both sides.
        notifyDataSetChanged();
    }

    public void setSelectedTemplateId(long selectedTemplateId) {
        if (selectedTemplateId == this.selectedTemplateId) {
            return;
        }

        // Both positions are looked up before the field changes, so the rows losing and gaining
        // the box are the ones rebound.
        int originPos = indexOfTemplate(this.selectedTemplateId);
        int targetPos = indexOfTemplate(selectedTemplateId);

        this.selectedTemplateId = selectedTemplateId;
        notifyItemChanged(originPos);
        notifyItemChanged(targetPos);
    }

    /**
     * Null is ignored and the current contents stay; otherwise the elements are copied into the
     * adapter's own list.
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
     * First position with a matching templateId, or -1.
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

    public void replaceTemplate(int index, DesignTemplateContent template) {
        // An empty list or an index outside 0..size-1 does nothing.
        if (templates == null || templates.isEmpty() || index < 0 || index >= templates.size()) {
            return;
        }

        // Replaces the entry in place and rebinds only that row; for a null template,
        // onBindViewHolder skips the bind and the row stays as it was.
        templates.set(index, template);
        notifyItemChanged(index);
    }

    /**
     * The live list, or null before any data; edits made through it are not announced.
     */
    public List<DesignTemplateContent> getTemplates() {
        return templates;
    }

    @Override
    public int getItemCount() {
        return templates == null ? 0 : templates.size();
    }


    public void setOnEditGridTemplateClickListener(OnTemplateClickListener listener) {
    }

    public interface OnTemplateClickListener {

    }

    class TemplateViewHolder extends RecyclerView.ViewHolder {
        private ImageView previewImage;
        private ImageView vipFlag;
        private View selectBox;

        public TemplateViewHolder(@NonNull View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.imgv_icon);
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
                // Tiles are square: width and height both take itemWidth.
                layoutParams.height = itemWidth;
                itemView.setLayoutParams(layoutParams);
            }

            // Cancels any earlier load into this recycled view first, so it cannot later overwrite
            // the bundled drawable set below or the new preview.
            Glide.with(itemView).clear(previewImage);
            if (template.templateId == EditSpliceTemplateWndView.FRAME_NONE) {
                previewImage.setImageResource(R.drawable.ic_grid_splice_none_frame);
            } else if (template.templateId == EditSpliceTemplateWndView.FRAME_DEFAULT) {
                previewImage.setImageResource(R.drawable.ic_grid_splice_small_frame);
            } else if (template.templateId == EditSpliceTemplateWndView.FRAME_NEW) {
                previewImage.setImageResource(R.drawable.ic_grid_splice_medium_frame);
            } else if (template.templateId == EditSpliceTemplateWndView.FRAME_CUSTOM) {
                previewImage.setImageResource(R.drawable.ic_grid_splice_large_frame);
            } else {
                // Other ids load their preview with the memory cache skipped and the disk cache
                // left on automatic.
                if (!TextUtils.isEmpty(template.previewImgUrl)) {
                    previewImage.setVisibility(View.VISIBLE);
                    RequestOptions options = new RequestOptions();
                    options.skipMemoryCache(true);
                    options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                    Glide.with(itemView)
                            .load(template.previewImgUrl)
                            .apply(options)
                            .into(previewImage);
                }
            }

            vipFlag.setVisibility(template.isVipTemplate == 0 ? View.GONE : View.VISIBLE);
            // Only the tile whose templateId equals the selected id shows the box.
            selectBox.setVisibility(selectedTemplateId == template.templateId ? View.VISIBLE : View.GONE);
        }
    }
}
