/*
 * Shows colour styles as square tiles of a shared width, each with a VIP flag and a selection box.
 * The selected style also shows an adjust-frame button when it has a frame. The style with id
 * ID_NONE_STYLE shows a fixed image in place of a loaded preview. The selection is held as a style
 * id: a tile tap tells the listener and then selects the style, and setSelectedStyleId rebinds the
 * old and new rows, which also moves the adjust-frame button.
 */
package com.elrebex.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.EditStyleContent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑配色列表Adapter
 */

public class EditStyleListAdapter extends RecyclerView.Adapter<EditStyleListAdapter.StyleViewHolder> {
    private List<EditStyleContent> styles = null;
    /**
     * Pixel width for every tile; 0 keeps the inflated size.
     */
    private int itemWidth = 0;
    /**
     * Id matched against styleId in bind; 0 after setStyles.
     */
    private long selectedStyleId;
    private OnStyleClickListener styleClickListener;

    public void addStyles(List<EditStyleContent> styles) {
        if (styles == null) {
            return;
        }

        if (this.styles == null) {
            this.styles = new ArrayList<>();
        }

        // The old size is read before addAll so the insert is announced at the old end: 8 existing
        // plus 2 new notifies positions 8 and 9.
        int originSize = this.styles.size();
        this.styles.addAll(styles);
        notifyItemRangeInserted(originSize, styles.size());
    }

    @Override
    public void onBindViewHolder(@NonNull StyleViewHolder holder, int position) {
        if (styles == null) {
            return;
        }

        if (position < styles.size()) {
            EditStyleContent style = styles.get(position);
            if (style != null) {
                holder.bind(style);
            }
        }
    }

    @NonNull
    @Override
    public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_style, parent, false);
        return new StyleViewHolder(itemView);
    }

    public void setItemWidth(int width) {
        this.itemWidth = width;
        notifyDataSetChanged();
    }

    public void setSelectedStyleId(long selectedStyleId) {
        if (selectedStyleId == this.selectedStyleId) {
            return;
        }
        // Positions are found before the field changes so that the rows losing and gaining the
        // selection are rebound.
        int originPos = indexOfStyle(this.selectedStyleId);
        int targetPos = indexOfStyle(selectedStyleId);

        this.selectedStyleId = selectedStyleId;
        notifyItemChanged(originPos);
        notifyItemChanged(targetPos);
    }

    /**
     * Null is ignored and the current list stays; otherwise the elements are copied into the
     * adapter's own list and the selection is cleared.
     */
    public void setStyles(List<EditStyleContent> styles) {
        if (styles == null) {
            return;
        }

        if (this.styles == null) {
            this.styles = new ArrayList<>();
        }

        this.styles.clear();
        this.styles.addAll(styles);
        selectedStyleId = 0;
        notifyDataSetChanged();
    }

    /**
     * First position with a matching styleId, or -1.
     */
    public int indexOfStyle(long styleId) {
        if (styles != null) {
            for (int i = 0; i < styles.size(); i++) {
                if (styles.get(i).styleId == styleId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Sets hasFrame on the first style with this id and rebinds its row; the flag only shows as
     * the adjust-frame button while that style is selected.
     */
    public void setStyleHasFrame(long styleId, boolean hasFrame) {
        int index = -1;
        if (styles != null) {
            for (int i = 0; i < styles.size(); i++) {
                if (styles.get(i).styleId == styleId) {
                    styles.get(i).hasFrame = hasFrame;
                    index = i;
                    break;
                }
            }
        }
        notifyItemChanged(index);
    }

    /**
     * The live list, or null before any data; edits made through it are not announced.
     */
    public List<EditStyleContent> getStyles() {
        return styles;
    }

    @Override
    public int getItemCount() {
        return styles == null ? 0 : styles.size();
    }

    public void setOnStyleClickListener(OnStyleClickListener listener) {
        this.styleClickListener = listener;
    }

    class StyleViewHolder extends RecyclerView.ViewHolder {
        private ImageView noneImage;
        private ImageView iconImage;
        private ImageView vipFlag;
        private View selectBox;
        private ImageView adjustFrameImage;

        public StyleViewHolder(@NonNull View itemView) {
            super(itemView);
            noneImage = itemView.findViewById(R.id.imgv_style_none);
            iconImage = itemView.findViewById(R.id.imgv_style_icon);
            vipFlag = itemView.findViewById(R.id.imgv_style_vip_flag);
            selectBox = itemView.findViewById(R.id.view_style_select_box);
            adjustFrameImage = itemView.findViewById(R.id.imgv_style_adjust_frame);
        }

        public void bind(EditStyleContent style) {
            if (style == null) {
                return;
            }

            if (itemWidth > 0) {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = itemWidth;
                // Tiles are square: both sides take itemWidth.
                layoutParams.height = itemWidth;
                itemView.setLayoutParams(layoutParams);
            }

            // The none style hides the loaded icon, the VIP flag and the adjust-frame button, but
            // still shows the selection box when it is selected.
            if (EditStyleContent.ID_NONE_STYLE == style.styleId) {
                noneImage.setVisibility(View.VISIBLE);
                iconImage.setVisibility(View.GONE);
                vipFlag.setVisibility(View.GONE);
                adjustFrameImage.setVisibility(View.GONE);
            } else {
                noneImage.setVisibility(View.GONE);
                iconImage.setVisibility(View.VISIBLE);
                // Previews skip the memory cache and leave the disk cache on automatic.
                RequestOptions options = new RequestOptions();
                options.skipMemoryCache(true);
                options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                Glide.with(itemView)
                        .load(style.previewImgUrl)
                        .apply(options)
                        .into(iconImage);
                // For example, selecting a style whose hasFrame is true rebinds it with the button
                // visible, while the previously selected tile is rebound with it hidden.
                adjustFrameImage.setVisibility(selectedStyleId == style.styleId && style.hasFrame ? View.VISIBLE : View.GONE);
                vipFlag.setVisibility(style.isVip == 0 ? View.GONE : View.VISIBLE);
            }
            selectBox.setVisibility(selectedStyleId == style.styleId ? View.VISIBLE : View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (styleClickListener != null) {
                        styleClickListener.onStyleClick(style);
                    }
                    // The listener runs before setSelectedStyleId, so the adapter still holds the
                    // previous selection during the callback.
                    setSelectedStyleId(style.styleId);
                }
            });

            // The adjust-frame button has its own click listener, so a tap on it calls
            // onNoneStyleClick and does not reach the tile's listener or change the selection.
            adjustFrameImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (styleClickListener != null) {
                        styleClickListener.onNoneStyleClick();
                    }
                }
            });
        }
    }

    /**
     * onStyleClick receives the tapped style before it is selected; onNoneStyleClick is called
     * from the adjust-frame button, not from the none style tile.
     */
    public interface OnStyleClickListener {
        void onStyleClick(EditStyleContent style);
        void onNoneStyleClick();
    }
}
