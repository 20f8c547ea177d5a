/*
 * Keeps a list of color models for a RecyclerView and shows at most nine of them. Position 0 is
 * drawn as a framed rounded rectangle (the "single" style) unless that style is turned off; every
 * other position is a round swatch with a white outline. Callers replace the whole list with
 * setItems or clear, and change one color with setColorAt. select clears the first selected model
 * it finds and marks the given one, refreshing only those two rows. Selection lives on the models
 * themselves, so the adapter keeps no selected index of its own.
 */
package com.elrebex.base.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.EditColorInfoModel;
import com.elrebex.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorSelectedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owned by the adapter: setItems copies entries into this list instead of keeping the caller's
     * list, so later changes to the passed list do not reach the adapter.
     */
    private List<EditColorInfoModel> items = new ArrayList<>();
    /**
     * View type values returned by getItemViewType and matched again in onCreateViewHolder to pick
     * the layout and holder class.
     */
    public final int normalViewType = 0;
    public final int singleViewType = 1;
    /**
     * When true, position 0 also uses the round style. setFirstItemSingleDisabled does not refresh
     * anything, so rows that are already bound keep their type until they are rebound.
     */
    private boolean firstItemSingleDisabled = false;

    // ============================================================
    // 清空
    // ============================================================
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    // ============================================================
    // 选择事件 → 局部刷新
    // ============================================================
    public void select(EditColorInfoModel item) {
        // 找到之前选中的项并刷新
        for (EditColorInfoModel i : items) {
            // The loop stops after the first selected model, so if several were marked only that
            // one is cleared.
            if (i.isSelected()) {
                i.setSelected(false);
                // 刷新之前选中的项
                int oldPosition = items.lastIndexOf(i);
                notifyItemChanged(oldPosition);
                break;
            }
        }
        
        // 设置新选中的项并刷新
        item.setSelected(true);
        // The given model is marked even if it was already selected, in which case the loop above
        // cleared it first and both notifications hit the same row.
        int newPosition = items.indexOf(item);
        notifyItemChanged(newPosition);
    }

    // ============================================================
    // 设置单个颜色 → 局部刷新
    // ============================================================
    @Nullable
    public EditColorInfoModel setColorAt(int position, int color) {
        // Positions past the end return null instead of throwing; otherwise the updated model is
        // returned so the caller can use its new color.
        if (position >= items.size()) {
            return null;
        }
        
        EditColorInfoModel item = items.get(position);
        item.color = color;
        notifyItemChanged(position);
        return item;
    }

    // ============================================================
    // 设置全部颜色 → 全部刷新
    // ============================================================
    public void setItems(List<EditColorInfoModel> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Caps the rows shown at nine. With 12 models only positions 0 to 8 are bound, while the
        // remaining three stay in the list and getItem can still reach them.
        if  (items.size() > 9)  {
            return 9;
        }

        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof  SingleColorViewHolder) {
            ((SingleColorViewHolder) holder).bind(items.get(position));
        } else if (holder instanceof ColorViewHolder) {
            ((ColorViewHolder) holder).bind(items.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == singleViewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_color_selected_single, parent, false);
            return new SingleColorViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_color_selected, parent, false);
        return new ColorViewHolder(view);
    }

    public EditColorInfoModel getItem(int position) {
        return items.get(position);
    }

    // ============================================================
    // 设置第一个item是否禁用single样式
    // ============================================================
    public void setFirstItemSingleDisabled(boolean disabled) {
        this.firstItemSingleDisabled = disabled;
    }

    @Override
    public int getItemViewType(int position) {
        // With the flag false, position 0 gets singleViewType and positions 1 to 8 get
        // normalViewType; with it true, all nine are normal.
        if (position == 0 && !firstItemSingleDisabled) {
            return singleViewType;
        }

        return normalViewType;
    }

    static class SingleColorViewHolder extends  RecyclerView.ViewHolder {
        private View colorView;

        public SingleColorViewHolder(@NonNull View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.viewColor);
        }

        public void bind(EditColorInfoModel colorInfo) {
            // The single style always uses the same framed background, so isSelected has no visual
            // effect on this row.
            itemView.setBackgroundResource(R.drawable.bg_item_edit_color_selected_single_shape);
            GradientDrawable color = new GradientDrawable();
            color.setColor(colorInfo.color);
            // The 26 dp corner radius is converted to pixels, because GradientDrawable takes
            // pixels.
            color.setCornerRadius(DisplayUtils.dpToPx(26.0F));
            color.setShape(GradientDrawable.RECTANGLE);
            colorView.setBackground(color);
        }
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder {
        private View colorView;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.viewColor);
        }

        public void bind(EditColorInfoModel colorInfo) {
            // Unselected rows clear the background explicitly, because a recycled holder could
            // still carry the ring from an earlier selected bind.
            if (colorInfo.isSelected()) {
                itemView.setBackgroundResource(R.drawable.bg_ring_white);
            } else {
                itemView.setBackground(null);
            }

            GradientDrawable color = new GradientDrawable();
            color.setColor(colorInfo.color);
            color.setShape(GradientDrawable.OVAL);
            // The stroke width is in pixels, so the outline stays one pixel wide whatever the
            // screen density.
            color.setStroke(1, Color.WHITE);
            colorView.setBackground(color);
        }
    }
}
