/*
 * Shows up to nine color entries, where the first row can be a filled create button instead of a
 * ring swatch. getItemViewType picks view type 1 for position 0 unless addButtonHidden is set.
 * onCreateViewHolder inflates the create layout for that type and the select layout otherwise, and
 * both holders draw the entry's color from its model. selectItem and updateColor change the models
 * in place and refresh only the rows affected.
 */
package com.dalnevel.poster.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevel.poster.R;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.model.EditColorInfoModel;

import java.util.ArrayList;
import java.util.List;

public class ColorSelectedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter-owned list; setItems replaces its contents with a copy of the given entries.
     */
    private List<EditColorInfoModel> items = new ArrayList<>();
    private boolean addButtonHidden = false;

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public EditColorInfoModel getModel(int index) {
        // Throws for an index outside the list, as ArrayList.get does.
        return items.get(index);
    }

    public void selectItem(EditColorInfoModel selectedItem) {
        // Only the first selected entry found is cleared, which assumes at most one entry is
        // selected at a time.
        for (EditColorInfoModel item : items) {
            if (item.isSelected()) {
                item.setSelected(false);
                notifyItemChanged(items.lastIndexOf(item));
                break;
            }
        }
        selectedItem.setSelected(true);
        notifyItemChanged(items.indexOf(selectedItem));
    }

    @Nullable
    public EditColorInfoModel updateColor(int index,
                                          int color) {
        // Indexes at or past the end return null. The entry's color is changed in place, so the
        // returned model is the same object the list holds.
        if (index >= items.size()) {
            return null;
        }
        EditColorInfoModel item = items.get(index);
        item.color = color;
        notifyItemChanged(index);
        return item;
    }

    public void setItems(List<EditColorInfoModel> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setAddButtonHidden(boolean hidden) {
        // The flag is only stored here; getItemViewType reads it, so rows already shown keep their
        // type until the adapter is notified.
        this.addButtonHidden = hidden;
    }

    @Override
    public int getItemCount() {
        // Caps the visible rows at nine: with 12 entries, positions 0 to 8 are shown and the last
        // three never are.
        if (items.size() > 9) {
            return 9;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && !addButtonHidden) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ColorFillHolder) {
            ColorFillHolder colorFillHolder = (ColorFillHolder) holder;
            // The create row also binds items.get(0), so its fill shows the first entry's color.
            colorFillHolder.bind(items.get(position));
        } else if (holder instanceof ColorRingHolder) {
            ColorRingHolder colorRingHolder = (ColorRingHolder) holder;
            colorRingHolder.bind(items.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_create, parent, false);
            return new ColorFillHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_select, parent, false);
        return new ColorRingHolder(view);
    }

    /**
     * 颜色环ViewHolder
     *
     */
    static class ColorRingHolder extends RecyclerView.ViewHolder {
        private View swatch;

        public ColorRingHolder(@NonNull View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.cv_color);
        }

        public void bind(EditColorInfoModel model) {
            if (model.isSelected()) {
                itemView.setBackgroundResource(R.drawable.edit_cutout_active_bg);
            } else {
                itemView.setBackground(null);
            }

            GradientDrawable shape = new GradientDrawable();
            shape.setColor(model.color);
            // Drawn as a circle with a 1px white outline.
            shape.setShape(GradientDrawable.OVAL);
            shape.setStroke(1, Color.WHITE);
            swatch.setBackground(shape);
        }
    }

    /**
     * 颜色填充ViewHolder
     *
     */
    static class ColorFillHolder extends RecyclerView.ViewHolder {
        private View swatch;

        public ColorFillHolder(@NonNull View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.cv_color);
        }

        public void bind(EditColorInfoModel model) {
            itemView.setBackgroundResource(R.drawable.edit_cutout_fill_bg);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(model.color);
            // Rounded rectangle with a 26dp corner radius, converted to pixels by DensityUtils.
            shape.setCornerRadius(DensityUtils.dpToPx(26.0F));
            shape.setShape(GradientDrawable.RECTANGLE);
            swatch.setBackground(shape);
        }
    }
}
