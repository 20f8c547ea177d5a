/*
 * Shows a grid of color swatches built from hex strings, with one swatch picked by index. The
 * constructor turns each string into a color int, and it turns the entry "PALETTE" into the marker
 * value 100 and records where it is. Binding draws special tiles for the marker, for fully
 * transparent and for black. setSelectedColor finds the index to highlight and falls back to the
 * palette entry when the color is not found. Item height is measured once from the first laid-out
 * item's width, so every tile ends up square.
 */
package com.elrebex.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.FormatUtils;

public class ColorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private int[] colors;
    /**
     * Cached tile height in pixels; 0 means no item has been measured yet.
     */
    private int itemHeight = 0;
    /**
     * Index of the highlighted swatch, where -1 means none.
     */
    private int selectedIndex = -1;
    /**
     * Position of the "PALETTE" entry, or -1 when the list has none.
     */
    private int paletteIndex = -1;
    public class ColorHolder extends RecyclerView.ViewHolder {
        public View bgView;
        public CardView colorView;
        public ImageView imageView;
        public ColorHolder(View itemView) {
            super(itemView);
            bgView = itemView.findViewById(R.id.bgView);
            colorView = itemView.findViewById(R.id.viewColor);
            imageView = itemView.findViewById(R.id.imageView);
            itemView.setOnClickListener(this::onColorClick);
        }

        private void onColorClick(View view) {
        }
    }

    public int getColorAt(int position) {
        return getColor(position);
    }

    /**
     * Positions out of range return 0 instead of throwing, so loops and lookups can pass any index
     * safely.
     */
    private int getColor(int position) {
        if (position < 0 || position >= getItemCount()) {
            return 0;
        }
        return colors[position];
    }

    public ColorListAdapter(Context context, String[] colors) {
        this.context = context;
        // When the list is null or empty, colors stays null and getItemCount returns 0.
        if (colors != null && colors.length > 0) {
            this.colors = new int[colors.length];
            for (int i = 0; i < colors.length; i++) {
                // "PALETTE" marks the custom color picker entry
                if (TextUtils.equals(colors[i], "PALETTE")) {
                    this.colors[i] = 100;
                    paletteIndex = i;
                } else {
                    this.colors[i] = FormatUtils.toColorInt(colors[i]);
                }
            }
        }
    }

    /**
     * Runs after layout, once the width is known, and makes the tile as tall as it is wide. The
     * width is cached so that later holders are sized at creation.
     */
    private void adjustHeight(View itemView) {
        int width = itemView.getWidth();
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.height = width;
        itemView.setLayoutParams(params);
        itemHeight = width;
    }

    public void setSelectedColor(int color) {
        // Starts from the palette index, so a color not in the list selects the palette tile. For
        // example, with "#ff0000" and "PALETTE", asking for green selects index 1, and without a
        // palette entry nothing is selected.
        selectedIndex = paletteIndex;
        for (int i = 0; i < getItemCount(); i++) {
            // The first exact match on the int value wins.
            if (getColor(i) == color) {
                selectedIndex = i;
                break;
            }
        }

        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ColorHolder viewHolder = ((ColorHolder) holder);
        if (colors != null && position < getItemCount()) {
            // The marker tile shows the palette icon on white instead of a swatch color.
            if (100 == getColor(position)) {
                viewHolder.colorView.setCardBackgroundColor(FormatUtils.toColorInt("#ffffff"));
                viewHolder.imageView.setImageResource(R.drawable.ic_palette);
                viewHolder.bgView.setBackground(null);
            } else if (getColor(position) == FormatUtils.toColorInt("#00000000")) {
                viewHolder.colorView.setCardBackgroundColor(FormatUtils.toColorInt("#ffffff"));
                viewHolder.imageView.setImageResource(R.drawable.ic_transparent);
                viewHolder.bgView.setBackground(null);
            } else {
                viewHolder.colorView.setCardBackgroundColor(getColor(position));
                viewHolder.imageView.setImageDrawable(null);
                // Black swatches get an extra background shape so they remain distinct from the
                // selection styling.
                if (getColor(position) == FormatUtils.toColorInt("#000000")) {
                    viewHolder.bgView.setBackgroundResource(R.drawable.bg_black_color_item_shape);
                } else {
                    viewHolder.bgView.setBackground(null);
                }
            }

            if (position == selectedIndex) {
                // The 4dp padding shrinks the selected swatch inside its cell, which together with
                // setSelected makes the highlight.
                int padding = DisplayUtils.dpToPx(4.0f);
                holder.itemView.setPadding(padding, padding, padding, padding);
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setPadding(0,0,0,0);
                holder.itemView.setSelected(false);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_color_list, parent, false);

        // Once a height has been measured, new tiles take it directly; until then, each new tile
        // posts its own measurement.
        if (itemHeight != 0) {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.height = itemHeight;
            itemView.setLayoutParams(params);
        } else {
            itemView.post(() -> adjustHeight(itemView));
        }

        return new ColorHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return colors == null ? 0 : colors.length;
    }

    public void setOnColorSelectListener(OnColorSelectListener listener) {
    }

    public interface OnColorSelectListener {
    }
}
