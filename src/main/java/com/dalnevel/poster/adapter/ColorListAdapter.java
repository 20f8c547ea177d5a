/*
 * Shows a row of color swatches, one of which may be a palette entry, and reports the chosen color
 * to an OnColorSelectListener. The constructor turns the color strings into ints once and stores
 * the marker 100 for the "PALETTE" entry. onBindViewHolder styles each swatch from that array and
 * pads the selected one. Item height is measured from an item's width after layout and then
 * reused, so the swatches are square.
 */
package com.dalnevel.poster.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevel.poster.R;
import com.dalnevel.poster.util.ColorUtils;
import com.dalnevel.poster.util.DensityUtils;

public class ColorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private int[] colors;
    /**
     * Index of the "PALETTE" entry, or -1 when there is none; if the entry appears more than once,
     * the last one wins.
     */
    private int paletteIndex = -1;
    /**
     * -1 means no swatch is highlighted.
     */
    private int selectedPosition = -1;
    /**
     * Zero until matchWidthToHeight has measured an item; after that, new items get this height
     * right away.
     */
    private int itemHeight = 0;

    private OnColorSelectListener listener;

    public ColorListAdapter(Context context, String[] colors) {

        this.context = context;
        // Null or empty input leaves colors null, so the adapter shows no items.
        if (colors != null && colors.length > 0) {
            this.colors = new int[colors.length];
            for (int i = 0;i<colors.length;i++) {
                if (TextUtils.equals(colors[i], "PALETTE")) {
                    // marker value for the palette entry
                    this.colors[i] = 100;
                    paletteIndex = i;
                } else {
                    this.colors[i] = ColorUtils.parseColor(colors[i]);
                }
            }
        }

    }

    private int colorAt(int index) {

        // Indexes out of range, including -1, give Color.TRANSPARENT instead of throwing.
        if (index >= 0 && index < getItemCount()) {
            return colors[index];
        }
        return Color.TRANSPARENT;
    }



    public int getColor(int index) {
        return colorAt(index);
    }

    @Override
    public int getItemCount() {
        return colors == null ? 0 : colors.length;
    }



    public void setSelectedColor(int color) {

        // Falls back to the palette entry when no swatch matches, or to no selection if there is
        // no palette entry. The loop stops at the first match, so duplicate colors select the
        // earliest one.
        selectedPosition = paletteIndex;
        for (int i = 0; i < getItemCount(); i++) {
            int c = colorAt(i);
            if (c == color) {
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ColorHolder h = (ColorHolder) holder;
        if (colors == null || position >= getItemCount()) {
            return;
        }

        int color = colorAt(position);
        if (100 == color) {
            h.card.setCardBackgroundColor(ColorUtils.parseColor("#ffffff"));
            h.icon.setImageResource(R.drawable.icon_palette);
            h.selectionFrame.setBackground(null);
        } else if (color == ColorUtils.parseColor("#00000000")) {
            h.card.setCardBackgroundColor(ColorUtils.parseColor("#ffffff"));
            h.icon.setImageResource(R.drawable.border_layer_none);
            h.selectionFrame.setBackground(null);
        } else {
            h.card.setCardBackgroundColor(colorAt(position));
            h.icon.setImageDrawable(null);
            if (colorAt(position) == ColorUtils.parseColor("#000000")) {
                h.selectionFrame.setBackgroundResource(R.drawable.color_frame_black);
            } else {
                h.selectionFrame.setBackground(null);
            }
        }

        if(position == selectedPosition) {
            // The selected swatch gets 4dp of padding on each side plus the selected state, and
            // every other row resets both, which matters for recycled views.
            int dp4 = DensityUtils.dpToPx(4.0F);
            holder.itemView.setPadding(dp4, dp4, dp4, dp4);
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setPadding(0, 0, 0, 0);
            holder.itemView.setSelected(false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_color_list, parent, false);
        if(itemHeight != 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = itemHeight;
            view.setLayoutParams(params);
        } else {
            // Before any item has been measured, the height is set after layout through post, when
            // getWidth returns the laid-out width.
            view.post(()->{
                matchWidthToHeight(view);
            });
        }
        return new ColorHolder(view);
    }

    public class ColorHolder extends RecyclerView.ViewHolder {
        public View selectionFrame;
        public CardView card;
        public ImageView icon;

        public ColorHolder(View itemView) {
            super(itemView);

            selectionFrame = itemView.findViewById(R.id.iv_selection_frame);
            card = itemView.findViewById(R.id.cv_color);
            icon = itemView.findViewById(R.id.iv_icon);

            itemView.setOnClickListener((view)->{
                onItemClick(view);
            });
        }

        private void onItemClick(View itemView) {
            if (null == listener) {
                return;
            }
            int position = getLayoutPosition();
            // A holder that is not currently in the layout has no position, and its click is
            // ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // chooseFromPalette is true only for the palette marker slot.
            boolean chooseFromPalette = position == paletteIndex;
            listener.onColorSelected(colorAt(position), chooseFromPalette);
            notifyDataSetChanged();
            selectedPosition = position;
        }


    }


    private void matchWidthToHeight(View view) {
        int width = view.getWidth();

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Makes the cell square: an item 120px wide gets a height of 120, which is then cached in
        // itemHeight.
        params.height = width;
        view.setLayoutParams(params);
        itemHeight = width;
    }




    public void setOnColorSelectListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    public interface OnColorSelectListener {
        void onColorSelected(int color, boolean fromPalette);
    }
}
