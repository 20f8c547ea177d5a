/*
 * Shows a row of effect styles as 55dp square items and tracks one selected row by adapter
 * position. Styles arrive through setStyles, which replaces the list, or appendStyles, which adds
 * to its end. Each bind draws either a plain icon or a preview image loaded with Glide. All
 * holders share the selected position. A tap or setSelectedPosition moves it and refreshes the old
 * and new rows so their marks redraw, and a tap on a new row also reports its style to the
 * registered listener.
 */
package com.dalnevel.poster.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalnevel.poster.R;
import com.dalnevel.poster.model.EditStyleContent;
import com.dalnevel.poster.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoEffectStyleListAdapter extends RecyclerView.Adapter<PhotoEffectStyleListAdapter.StyleViewHolder> {

    /**
     * Stays null until the first setStyles or appendStyles, so getItemCount reports 0 and
     * onBindViewHolder returns early until then.
     */
    private List<EditStyleContent> styles;

    /**
     * -1 means no row is selected; each holder compares this with its own adapter position during
     * bind.
     */
    private int selectedPosition = -1;

    private OnStyleSelectListener listener;

    class StyleViewHolder extends RecyclerView.ViewHolder {
        ImageView noneIcon = null;
        ImageView previewImage = null;
        View selectedMark = null;

        public StyleViewHolder(View itemView) {
            super(itemView);
            noneIcon = itemView.findViewById(R.id.none_icon);
            previewImage = itemView.findViewById(R.id.preview_image);
            selectedMark = itemView.findViewById(R.id.selected_mark);
        }

        public void bind(EditStyleContent style) {
            if(style == null) return;
            // A styleId of -1 is shown with the plain icon instead of a preview image
            if(-1 == style.styleId) {
                noneIcon.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.GONE);
            } else {
                noneIcon.setVisibility(View.GONE);
                previewImage.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(style.previewImgUrl)) {
                    RequestOptions o = new RequestOptions();
                    o.skipMemoryCache(true);
                    o.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                    Glide.with(itemView).load(style.previewImgUrl).apply(o).into(previewImage);
                }
            }
            // The mark is set both ways on each bind because holders are reused: a recycled view
            // that showed the mark at its old position hides it here unless its new position is
            // the selected one.
            selectedMark.setVisibility(selectedPosition != getAdapterPosition() ? View.GONE : View.VISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old position is kept so the row that lost the mark can be refreshed.
                    // Tapping the row that is already selected leaves the position unchanged, so
                    // nothing is refreshed and the listener is not called.
                    int oldPosition = selectedPosition;
                    selectedPosition = getAdapterPosition();
                    if(selectedPosition != oldPosition) {
                        if(oldPosition != -1) {
                            PhotoEffectStyleListAdapter.this.notifyItemChanged(oldPosition);
                        }
                        PhotoEffectStyleListAdapter.this.notifyItemChanged(selectedPosition);
                        if(listener != null) {
                            // The style passed is the one captured when this holder was last
                            // bound.
                            listener.onStyleSelected(style);
                        }
                    }
                }
            });
        }
    }

    public void appendStyles(List<EditStyleContent> styles) {
        if(this.styles == null) {
            this.styles = new ArrayList<>();
        }
        // Example: with 10 styles loaded and 5 appended, rows 10 to 14 are announced as inserted,
        // so existing rows keep their views. A null list changes nothing and announces nothing.
        int oldCount = this.styles.size();
        if(styles != null) {
            this.styles.addAll(styles);
            notifyItemRangeInserted(oldCount, styles.size());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull StyleViewHolder viewHolder, int i) {
        if(styles == null || i >= styles.size()) return;
        EditStyleContent item = styles.get(i);
        if(item == null) return;
        viewHolder.bind(item);
    }

    @NonNull
    @Override
    public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating against the parent without attaching gives the view layout params, which the
        // next lines overwrite with a 55dp square.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_photo_effect_style, viewGroup, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = DensityUtils.dp2px(55f);
        lp.height = DensityUtils.dp2px(55f);
        view.setLayoutParams(lp);
        StyleViewHolder holder = new StyleViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return styles == null ? 0 : styles.size();
    }

    /**
     * Positions from zero up within the list are refreshed, including row 0. A null style list
     * throws here when the value changes to anything other than -1.
     */
    public void setSelectedPosition(int selectedPosition) {
        int oldPosition = this.selectedPosition;
        if (oldPosition != selectedPosition) {
            this.selectedPosition = selectedPosition;
            if (oldPosition >= 0 && oldPosition < styles.size()) {
                notifyItemChanged(oldPosition);
            }
            if (this.selectedPosition >= 0 && this.selectedPosition < styles.size()) {
                notifyItemChanged(this.selectedPosition);
            }
        }
    }


    /**
     * The old items are cleared even when the new list is null, and the change is always
     * announced.
     */
    public void setStyles(List<EditStyleContent> styles) {
        if (this.styles == null) {
            this.styles = new ArrayList<>();
        }
        this.styles.clear();
        if (styles != null) {
            this.styles.addAll(styles);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces any earlier listener; with null, taps still move the selection but report nothing.
     */
    public void setOnPhotoEffectStyleListener(OnStyleSelectListener listener) {
        this.listener = listener;
    }

    public interface OnStyleSelectListener {
        void onStyleSelected(EditStyleContent style);
    }
}
