/*
 * Shows a list of 55 dp square style tiles built from EditStyleContent. A styleId of -1 draws the
 * "none" tile; any other id loads previewImgUrl through Glide. A single selectedPosition is shared
 * by the adapter and its view holders: a tap moves it, rebinds the old and new tiles so only the
 * selected one shows the select box, and reports the style to the listener. setSelectedPosition
 * moves the selection from outside without calling the listener. Items are replaced with setStyles
 * or added at the end with appendStyles.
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
import com.elrebex.base.model.EditStyleContent;
import com.elrebex.base.util.DisplayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class PhotoEffectStyleListAdapter extends RecyclerView.Adapter<PhotoEffectStyleListAdapter.StyleViewHolder> {

    private List<EditStyleContent> styles;
    /**
     * -1 means no tile is selected.
     */
    private int selectedPosition = -1;
    private OnPhotoEffectStyleListener listener;

    /**
     * 追加风格列表
     *
     * @param styles 风格列表
     */
    public void appendStyles(List<EditStyleContent> styles) {
        if (this.styles == null) {
            this.styles = new ArrayList<>();
        }

        // The insert position is taken before addAll; for example, 10 existing styles plus 5 new
        // ones give notifyItemRangeInserted(10, 5). A null argument changes nothing and sends no
        // notification.
        int insertPosition = this.styles.size();
        if (styles != null) {
            this.styles.addAll(styles);
            notifyItemRangeInserted(insertPosition, styles.size());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull StyleViewHolder holder, int position) {
        if (styles != null && position < styles.size()) {
            EditStyleContent styleContent = styles.get(position);
            if (styleContent != null) {
                holder.bind(styleContent);
            }
        }
    }

    @NonNull
    @Override
    public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_effect_style, parent, false);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Every tile is forced to 55 dp square, whatever size the layout declares.
        layoutParams.width = DisplayUtils.dpToPx(55);
        layoutParams.height = DisplayUtils.dpToPx(55);
        itemView.setLayoutParams(layoutParams);
        return new StyleViewHolder(itemView);
    }

    /**
     * 设置风格列表项选择
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            int lastSelectedPosition = selectedPosition;
            selectedPosition = position;

            // Expects styles to have been set by setStyles or appendStyles first, because
            // styles.size() is read here. Positions that are -1 or past the end are stored but not
            // refreshed.
            if (lastSelectedPosition >= 0 && lastSelectedPosition < styles.size()) {
                notifyItemChanged(lastSelectedPosition);
            }

            if (selectedPosition >= 0 && selectedPosition < styles.size()) {
                notifyItemChanged(selectedPosition);
            }
        }
    }

    /**
     * 设置风格列表
     *
     * @param styles 风格列表
     */
    public void setStyles(List<EditStyleContent> styles) {
        if (this.styles == null) {
            this.styles = new ArrayList<>();
        }

        // The old items are cleared even when the argument is null, and the list is refreshed
        // either way.
        this.styles.clear();
        if (styles != null) {
            this.styles.addAll(styles);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return styles == null ? 0 : styles.size();
    }

    class StyleViewHolder extends RecyclerView.ViewHolder {
        ImageView noneImage = null;
        ImageView iconImage = null;
        View selectBox = null;

        public StyleViewHolder(@NonNull View itemView) {
            super(itemView);
            noneImage = itemView.findViewById(R.id.imgv_photo_style_none);
            iconImage = itemView.findViewById(R.id.imgv_photo_style_icon);
            selectBox = itemView.findViewById(R.id.view_photo_style_select_box);
        }

        public void bind(EditStyleContent styleContent) {
            if (styleContent == null) {
                return;
            }

            if (-1 == styleContent.styleId) {
                noneImage.setVisibility(View.VISIBLE);
                iconImage.setVisibility(View.GONE);
            } else {
                noneImage.setVisibility(View.GONE);
                iconImage.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(styleContent.previewImgUrl)) {
                    RequestOptions requestOptions = new RequestOptions();
                    // Preview images skip the memory cache but still use Glide's automatic disk
                    // caching.
                    requestOptions.skipMemoryCache(true);
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                    Glide.with(itemView).load(styleContent.previewImgUrl).apply(requestOptions).into(iconImage);
                } else {
                    // Clearing the request and the drawable keeps a recycled tile from showing
                    // another style's preview.
                    Glide.with(itemView).clear(iconImage);
                    iconImage.setImageDrawable(null);
                }
            }

            // The select box follows the shared selectedPosition, compared with this holder's
            // current adapter position.
            selectBox.setVisibility(selectedPosition == getAdapterPosition() ? View.VISIBLE : View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called only when the selection actually moves; tapping the
                    // tile that is already selected does nothing.
                    int lastSelectedPosition = selectedPosition;
                    selectedPosition = getAdapterPosition();
                    if (selectedPosition != lastSelectedPosition) {
                        // When nothing was selected before (-1), there is no old tile to refresh.
                        if (lastSelectedPosition != -1) {
                            notifyItemChanged(lastSelectedPosition);
                        }

                        notifyItemChanged(selectedPosition);

                        if (listener != null) {
                            listener.onStyleSelected(styleContent);
                        }
                    }
                }
            });
        }
    }

    public interface OnPhotoEffectStyleListener{
        void onStyleSelected(EditStyleContent style);
    }

    public void setOnPhotoEffectStyleListener(OnPhotoEffectStyleListener listener) {
        this.listener = listener;
    }
}
