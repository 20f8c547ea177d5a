/*
 * Shows selectable style templates as square tiles. One special "none" entry shows only an icon,
 * and the other tiles can carry VIP and frame badges. The selected tile has a border. setStyles
 * replaces the list and addStyles appends to it. Selection is kept by style id, not by row, and
 * indexOfStyle maps an id back to its row so that only the old and new selected rows are redrawn.
 * A tap on a tile reports the style and then selects it. The frame badge shows only on the
 * selected style that has a frame, and it reports through onFrameClick.
 */
package com.dalnevel.poster.adapter;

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

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 设计模板：相关样式模板列表适配器
 */
public class EditStyleListAdapter extends RecyclerView.Adapter<EditStyleListAdapter.StyleHolder> {
    /**
     * Stays null until the first setStyles or addStyles. After that, the adapter keeps its own
     * list and copies incoming entries into it.
     */
    private List<EditStyleContent> styles = null;
    private int itemSize = 0;
    /**
     * The default is 0, and setStyles resets it to 0. It marks a tile only if some style actually
     * has id 0.
     */
    private long selectedStyleId;
    private OnStyleClickListener listener;

    /**
     * onStyleClick fires for taps on a tile, and onFrameClick fires for taps on the selected
     * tile's frame badge.
     */
    public interface OnStyleClickListener {
        void onStyleClick(EditStyleContent style);
        void onFrameClick();
    }


    /**
     * A null argument is ignored. Only the appended range is announced, and the selection is kept.
     * For example, with 10 styles, adding 5 announces rows 10 to 14.
     */
    public void addStyles(List<EditStyleContent> styles) {
        if (null == styles) {
            return;
        }
        if (null == this.styles) {
            this.styles = new ArrayList<>();
        }
        int start = this.styles.size();
        this.styles.addAll(styles);
        notifyItemRangeInserted(start, styles.size());
    }

    /**
     * Returns the adapter's own list. Changes made through it are not reported to the
     * RecyclerView.
     */
    public List<EditStyleContent> getStyles() {
        return styles;
    }

    @Override
    public void onBindViewHolder(@NonNull StyleHolder holder, int position) {
        if (null != styles && styles.size() > position) {
            EditStyleContent style = styles.get(position);
            if (null == style) {
                return;
            }
            holder.bindStyle(style);
        }
    }

    @Override
    public int getItemCount() {
        return null != styles ? styles.size() : 0;
    }

    @NonNull
    @Override
    public StyleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_edit_styles_item, parent, false);
        return new StyleHolder(root);
    }

    public void setItemSize(int size) {
        itemSize = size;
        notifyDataSetChanged();
    }

    /**
     * Re-selecting the current id does nothing. Otherwise only the two affected rows are redrawn,
     * so the border and the frame badge move; for example, going from the style at row 2 to the
     * one at row 5 redraws rows 2 and 5.
     */
    public void setSelectedStyleId(long styleId) {
        if (styleId == selectedStyleId) {
            return;
        }
        int previous = indexOfStyle(selectedStyleId);
        int current = indexOfStyle(styleId);
        selectedStyleId = styleId;

        notifyItemChanged(previous);
        notifyItemChanged(current);
    }

    /**
     * A null argument is ignored and leaves the current list as it is. Otherwise the entries are
     * copied in, the selection is cleared to 0, and every row is rebound.
     */
    public void setStyles(List<EditStyleContent> styles) {
        if (null == styles) {
            return;
        }
        if (null == this.styles) {
            this.styles = new ArrayList<>();
        }
        this.styles.clear();
        this.styles.addAll(styles);
        selectedStyleId = 0;
        notifyDataSetChanged();
    }

    /**
     * This is a linear scan. With duplicate ids the first match wins, and -1 means the id is not
     * in the list.
     */
    public int indexOfStyle(long styleId) {
        if (null != styles) {
            for (int i = 0; i < styles.size(); i++) {
                if (styles.get(i).styleId == styleId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Sets the flag on the first style with that id and redraws that row. The frame badge still
     * shows only when that style is also the selected one.
     */
    public void setStyleFrame(long styleId, boolean hasFrame) {
        int index = -1;
        if (null != styles) {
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

    public void setOnStyleClickListener(OnStyleClickListener listener) {
        this.listener = listener;
    }

    class StyleHolder extends RecyclerView.ViewHolder {
        private ImageView noneStyleIcon;
        private ImageView preview;
        private ImageView vipBadge;
        private ImageView frameBadge;
        private View selectedBorder;

        public StyleHolder(View itemView) {
            super(itemView);
            noneStyleIcon = itemView.findViewById(R.id.none_style);
            preview = itemView.findViewById(R.id.preview);
            vipBadge = itemView.findViewById(R.id.vip_badge);
            selectedBorder = itemView.findViewById(R.id.selected_border);
            frameBadge = itemView.findViewById(R.id.frame_badge);
        }

        public void bindStyle(EditStyleContent style) {
            if (null == style) {
                return;
            }
            // Only a positive size overrides the layout's own size. It is applied to both sides to
            // keep the tile square.
            if (itemSize > 0) {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.width = itemSize;
                params.height = itemSize;
                itemView.setLayoutParams(params);
            }
            // The "none" tile shows only its icon. The selected border below still applies to it.
            if (EditStyleContent.ID_NONE_STYLE == style.styleId) {
                noneStyleIcon.setVisibility(View.VISIBLE);
                preview.setVisibility(View.GONE);
                vipBadge.setVisibility(View.GONE);
                frameBadge.setVisibility(View.GONE);
            } else {
                noneStyleIcon.setVisibility(View.GONE);
                preview.setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions();
                // Previews skip the memory cache but may still be cached on disk under Glide's
                // automatic strategy.
                options.skipMemoryCache(true);
                options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                Glide.with(itemView).load(style.previewImgUrl).apply(options).into(preview);

                frameBadge.setVisibility(selectedStyleId == style.styleId && style.hasFrame
                        ? View.VISIBLE : View.GONE);
                // Any non-zero isVip value shows the badge.
                vipBadge.setVisibility(style.isVip == 0 ? View.GONE : View.VISIBLE);
            }
            selectedBorder.setVisibility(selectedStyleId == style.styleId ? View.VISIBLE : View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onStyleClick(style);
                    }
                    // The listener is called before the selection changes, so during onStyleClick
                    // the previously selected id is still current.
                    setSelectedStyleId(style.styleId);
                }
            });
            // The badge has its own click listener, so it takes taps on it. Tapping the badge
            // reports onFrameClick without re-running the tile's selection handler.
            frameBadge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onFrameClick();
                    }
                }
            });
        }
    }
}
