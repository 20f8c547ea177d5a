/*
 * Feeds a RecyclerView grid of word-template previews, sizing each item as a square so spanCount
 * columns fit across the screen. Items arrive through addItems or replaceItems, and each call
 * rebinds the whole list. Binding applies selection padding, loads the preview with a grey
 * placeholder and shows a flag for VIP entries. Holders share selectedView and selectedContent,
 * and select() clears the previous holder before marking its own. setSpanCount only changes the
 * size of holders created after the call.
 */
package com.dalnevel.poster.adapter;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalnevel.poster.DesignApplication;
import com.dalnevel.poster.R;
import com.dalnevel.poster.adapter.viewholder.BaseViewHolder;
import com.dalnevel.poster.util.ColorUtils;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.model.EditWordTemplateContent;

import java.util.ArrayList;
import java.util.List;

public final class WordTemplateListAdapter extends BaseRecyclerAdapter<WordTemplateListAdapter.WordTemplateViewHolder> {
    /**
     * Column count used in createItemHolder, five unless setSpanCount is called first.
     */
    private int spanCount = 5;
    private final int itemSpacing = DensityUtils.dp2px(9f);
    /**
     * Padding for both sides of the row, 16dp each.
     */
    private final int horizontalPadding = DensityUtils.dp2px(16f) * 2;
    private final int screenWidth = DensityUtils.getScreenWidth(DesignApplication.j());
    private final ArrayList<EditWordTemplateContent> data = new ArrayList<>();
    private final int selectedPadding = DensityUtils.dp2px(5.5f);

    /**
     * Last view marked selected, shared by all holders; bind sets it for flagged items and
     * select() sets it on tap.
     */
    private View selectedView;
    /**
     * Only select() assigns this, so after a rebind it can still hold content from an earlier
     * selection.
     */
    private EditWordTemplateContent selectedContent;

    public final void addItems(List<? extends EditWordTemplateContent> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Clearing first and then delegating means only one notifyDataSetChanged runs per replacement.
     */
    public final void replaceItems(List<? extends EditWordTemplateContent> data) {
        this.data.clear();
        addItems(data);
    }

    public final void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    public WordTemplateListAdapter.WordTemplateViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(2131427530, parent, false);
        // square items: the row width minus paddings and spacing, split over spanCount
        int width = (screenWidth - horizontalPadding - itemSpacing * spanCount) / spanCount;
        // For example, with screenWidth 1080, horizontalPadding 96 and itemSpacing 27, five
        // columns give (1080 - 96 - 135) / 5 = 169 px after integer division.
        ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(width, width);
        view.setLayoutParams(params);
        return new WordTemplateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WordTemplateListAdapter.WordTemplateViewHolder holder, int position) {
        EditWordTemplateContent content = data.get(position);
        holder.bind(content);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for positions outside 0 to size - 1.
        Object o = data.get(position);
        return o;
    }

    public final class WordTemplateViewHolder extends BaseViewHolder {

        public WordTemplateViewHolder(View iview) {
            super(iview);
        }

        private EditWordTemplateContent content;

        public final EditWordTemplateContent getContent() {
            return content;
        }

        public final void bind(EditWordTemplateContent data) {
            this.content = data;
            FrameLayout cardView = itemView.findViewById(R.id.cardView);
            cardView.setSelected(data.isSelected);
            // Unselected items get zero padding so a recycled view does not keep the inset of an
            // item it showed earlier.
            int padding = data.isSelected ? selectedPadding : 0;
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setSelected(data.isSelected);
            if (data.isSelected) {
                selectedView = itemView;
            }
            ((CardView) itemView.findViewById(R.id.cardView)).setBackgroundResource(2131165406);
            // The grey drawable shows while Glide loads the preview and stays if previewImgUrl
            // yields nothing.
            ColorDrawable defaultDrawable = new ColorDrawable(ColorUtils.parseColor("#404040"));
            Glide.with(itemView).load(data.previewImgUrl)
                    .apply(new RequestOptions().placeholder(defaultDrawable))
                    .into((ImageView) itemView.findViewById(R.id.ivPreview));
            ImageView imgvWordTemplateVipFlag = itemView.findViewById(R.id.imgv_word_template_vip_flag);
            // Zero hides the flag, and any other value shows it.
            imgvWordTemplateVipFlag.setVisibility(data.isVip == 0 ? View.GONE : View.VISIBLE);
        }

        /**
         * Clears the previous selection's view state, model flag and padding before marking this
         * holder, so at most one item appears selected. This holder's content flag is set to true
         * here.
         */
        public final void select() {
            if (selectedView != null) {
                selectedView.setSelected(false);
                if (selectedContent != null) {
                    selectedContent.isSelected = false;
                }
                if (selectedView != null) {
                    selectedView.setPadding(0, 0, 0, 0);
                }
            }
            View itemView = this.itemView;
            itemView.setSelected(true);
            this.itemView.setPadding(selectedPadding, selectedPadding,
                    selectedPadding, selectedPadding);
            selectedView = this.itemView;
            // Remembering the content lets the next select() reset this item's flag.
            selectedContent = content;
            if (content != null) {
                content.isSelected = true;
            }
        }
    }
}
