/*
 * Shows a list of designs in a RecyclerView, drawing each item either as a square "new work" tile
 * (ID -1) or as a cover card whose height follows the design's aspect ratio. Data comes in through
 * setContents or appendContents. The single-item updaters (setCollect, setName, removeById,
 * updateWorksVideo, toggleCollectSelection) each find one position and notify only that position.
 * ContentViewHolder.bind reads the adapter-wide filterType, itemWidth, selectionMode and
 * collectedIds. Changing itemWidth or selectionMode rebinds every item, while a new filterType
 * only shows up at the next bind. Clicks are debounced per view and passed to
 * OnDesignContentListener, with action code 0 for favorite and 1 for download.
 */
package com.dalnevel.poster.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalnevel.poster.R;
import com.dalnevel.poster.config.AppConfig;
import com.dalnevel.poster.image.CornerTransform;
import com.dalnevel.poster.image.ImageOptions;
import com.dalnevel.poster.image.WatermarkTransform;
import com.dalnevel.poster.util.BitmapUtils;
import com.dalnevel.poster.util.ColorUtils;
import com.dalnevel.poster.util.UrlConfig;
import com.dalnevel.poster.model.DesignContent;
import com.dalnevel.poster.model.DesignWorksContent;
import com.dalnevel.poster.model.DesignWorksItem;
import com.dalnevel.poster.user.UserCache;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class DesignContentListAdapter extends RecyclerView.Adapter<DesignContentListAdapter.ContentViewHolder> {
    /**
     * The list is lower-bounded so that any DesignContent subtype can be added to it. Reads return
     * Object, so every access casts back to DesignContent. The list stays null until the first
     * setContents or appendContents.
     */
    private List<? super DesignContent> contents;
    private OnDesignContentListener listener;
    /**
     * Stays -1 until setFilterType is called. In bind, values 3 and 4 show the favorite button and
     * the title and hide the VIP badge. Value 3 alone can also switch on the big watermark.
     */
    private int filterType = -1;
    /**
     * Pixel width used for both the tile and the cover. While it is 0, every cover's computed
     * height becomes 0, and the 130 px floor in bind then applies.
     */
    private int itemWidth = 0;
    private boolean selectionMode = false;
    /**
     * Holds the selected items' getID() values, not their getConcreteID() values. It is created on
     * the first toggle and read by bind only when selectionMode is on.
     */
    private List<Long> collectedIds;

    /**
     * A null list is ignored. New items go at the end, so only the new range is announced: with 10
     * existing items and 5 new ones, positions 10 to 14 are reported as inserted.
     */
    public void appendContents(List<? extends DesignContent> newDatas) {
        if (newDatas == null) return;
        if (null == contents) {
            contents = new ArrayList<>();
        }
        int oldSize = contents.size();
        contents.addAll(newDatas);
        notifyItemRangeInserted(oldSize, newDatas.size());
    }

    @Override
    public int getItemCount() {
        return null == contents ? 0 : contents.size();
    }
    /**
     * Rebinds every item because any visible selectedIcon may need to lose its selected state.
     */
    public void clearCollectedIds() {
        if (collectedIds == null) {
            return;
        }
        collectedIds.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy. Changes a caller makes through it are not
     * announced to the RecyclerView.
     */
    public List<? super DesignContent> getContents() {
        return contents;
    }

    @Override
    public void onBindViewHolder(@NonNull ContentViewHolder holder, int position) {
        // Guards against a bind for a position that is gone after the list shrank.
        if (null == contents || position >= contents.size()) {
            return;
        }
        DesignContent content = (DesignContent) contents.get(position);
        if (null != content) {
            holder.bind(content);
        }
    }

    @NonNull
    @Override
    public ContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.layout_design_content_list_item, parent, false);
        return new ContentViewHolder(view);
    }

    /**
     * Only the first item with a matching concrete ID is removed. An unknown ID leaves the list as
     * it is.
     */
    public void removeById(long concreteId) {
        int pos = findPositionById(concreteId);
        if (pos != -1) {
            contents.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    /**
     * Linear search on getConcreteID(). Returns the first match, or -1 when contents is null or
     * nothing matches.
     */
    private int findPositionById(long concreteId) {
        if (contents != null) {
            for(int i=0, size=contents.size(); i<size; ++i) {
                DesignContent content = (DesignContent) contents.get(i);
                if (concreteId == content.getConcreteID()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A null argument keeps the current items, while an empty list clears them. The same list
     * instance is refilled rather than replaced, so a list already returned by getContents sees
     * the change.
     */
    public void setContents(List<? extends DesignContent> newDatas) {
        if (newDatas == null) return;
        if (null == contents) {
            contents = new ArrayList<>();
        }
        contents.clear();
        contents.addAll(newDatas);
        notifyDataSetChanged();
    }

    /**
     * With a long argument, remove(consId) autoboxes to Long and so calls remove(Object), not
     * remove(int index). Selecting an ID that is already selected, or deselecting one that isn't,
     * changes nothing and sends no notification.
     */
    public void toggleCollectSelection(long consId, boolean selection) {
        if (null == collectedIds) {
            collectedIds = new ArrayList<>();
        }

        boolean needUpdate = false;
        if (collectedIds.contains(consId) && !selection) {
            collectedIds.remove(consId);
            needUpdate = true;
        } else if (!collectedIds.contains(consId) && selection) {
            collectedIds.add(consId);
            needUpdate = true;
        }

        // Matches on getID(), the same key bind uses for selectedIcon. Only the first matching
        // item is rebound.
        if (needUpdate && contents != null) {
            for(int i=0, size=contents.size(); i<size; ++i) {
                DesignContent content = (DesignContent) contents.get(i);
                if (consId == content.getID()) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Sends no notification, so items already on screen keep their old layout until they are bound
     * again.
     */
    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public void setItemWidth(int width) {
        this.itemWidth = width;
        notifyDataSetChanged();
    }

    /**
     * Finds the item by concrete ID and notifies only when the flag really changes, so a repeated
     * call does not rebind.
     */
    public void setCollect(long id, boolean collect) {
        int pos = findPositionById(id);
        if (pos != -1) {
            DesignContent content = (DesignContent) contents.get(pos);
            if (content.isCollect() != collect) {
                content.setCollect(collect);
                notifyItemChanged(pos);
            }
        }
    }

    public void setOnDesignContentListener(OnDesignContentListener l) {
        listener = l;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so setting a null name on an item whose name is
     * already null sends no notification.
     */
    public void setName(long id, String name) {
        int pos = findPositionById(id);
        if (pos != -1) {
            DesignContent content = (DesignContent) contents.get(pos);
            if (!TextUtils.equals(content.getName(), name)) {
                content.setName(name);
                notifyItemChanged(pos);
            }
        }
    }

    /**
     * Finds the first DesignWorksContent whose first item carries this videoId. It copies the
     * cover URL to both the content and that item, stores the generation fields, and rebinds that
     * one position. Items with an empty item list are skipped.
     */
    public void updateWorksVideo(long videoId, String imgUrl, String videoUrl, JsonObject videoInfo, int generateStatus, long finishTimeStamp) {
        if (null != contents && !contents.isEmpty()) {
            int pos = -1;
            for (int i = 0; i < contents.size(); i++) {
                DesignContent content = (DesignContent) contents.get(i);
                if (content instanceof DesignWorksContent) {
                    DesignWorksContent worksContent = (DesignWorksContent) content;
                    if (null != content.getItemList() && !content.getItemList().isEmpty()) {
                        DesignWorksItem item = (DesignWorksItem) content.getItemList().get(0);
                        if (item.videoId == videoId) {
                            worksContent.cover = imgUrl;
                            item.imgUrl = imgUrl;
                            item.videoUrl = videoUrl;
                            item.videoInfo = videoInfo;
                            item.generateStatus = generateStatus;
                            item.finishTimeStamp = finishTimeStamp;
                            pos = i;
                            break;
                        }
                    }
                }
            }

            if (pos != -1) {
                notifyItemChanged(pos);
            }
        }
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout newWorkContainer;
        private ConstraintLayout contentContainer;
        private ImageView coverImage;
        private ConstraintLayout favoriteContainer;
        private ImageView downloadButton;
        private ImageView vipBadge;
        private ImageView worksIcon;
        private ConstraintLayout statusContainer;
        private TextView statusText;
        private TextView remainingTimeText;
        private TextView titleText;
        private ImageView selectedIcon;

        /**
         * Times of the last tap on each view. They start at 0, so the first tap always passes the
         * 1000 ms check. They live on the holder, so the debounce also covers rebinds of the same
         * holder.
         */
        private long lastClickTime;
        private long lastFavoriteClickTime;
        private long lastDownloadClickTime;

        public ContentViewHolder(View itemView) {
            super(itemView);
            newWorkContainer = itemView.findViewById(R.id.newWorkContainer);
            contentContainer = itemView.findViewById(R.id.contentContainer);
            coverImage = itemView.findViewById(R.id.coverImage);
            favoriteContainer = itemView.findViewById(R.id.favoriteContainer);
            downloadButton = itemView.findViewById(R.id.downloadButton);
            statusContainer = itemView.findViewById(R.id.cl_status);
            statusText = itemView.findViewById(R.id.tv_status);
            remainingTimeText = itemView.findViewById(R.id.tv_status_remaining_time);
            worksIcon = itemView.findViewById(R.id.worksIcon);
            vipBadge = itemView.findViewById(R.id.vipBadge);
            titleText = itemView.findViewById(R.id.titleText);
            selectedIcon = itemView.findViewById(R.id.selectedIcon);
        }

        /**
         * A recycled holder keeps the visibility set by its previous bind, so each branch sets
         * every view it might have changed.
         */
        public void bind(DesignContent content) {
            if (null == content) return;
            // ID -1 marks the "new work" tile, which is drawn as a square of itemWidth by
            // itemWidth.
            if (-1 == content.getID()) {
                newWorkContainer.setVisibility(View.VISIBLE);
                contentContainer.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                selectedIcon.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = newWorkContainer.getLayoutParams();
                params.width = itemWidth;
                params.height = params.width;
                newWorkContainer.setLayoutParams(params);
            } else {
                newWorkContainer.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams params = coverImage.getLayoutParams();
                params.width = itemWidth;
                // The cover height keeps the design's aspect ratio: with itemWidth 300 and a
                // 1080x1920 design, 1920 × (300/1080) gives 533. A wide 1920x200 banner would give
                // 31, which the floor raises to 130.
                params.height = (int) (content.getHeight() * ((float) itemWidth / content.getWidth()));
                if (params.height < 130) {
                    params.height = 130;
                }
                coverImage.setLayoutParams(params);
                if (3 == filterType || 4 == filterType) {
                    favoriteContainer.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setText(content.getName());
                } else {
                    favoriteContainer.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(content.getPreviewImageURL())) {
                    String url = content.getPreviewImageURL();
                    // Remote URLs are rewritten through UrlConfig.buildResizedUrl using
                    // itemView.getWidth(). That value is 0 if the view has not been laid out yet.
                    if (content.getPreviewImageURL().startsWith("http") || content.getPreviewImageURL().startsWith("https")) {
                        url = UrlConfig.buildResizedUrl(content.getPreviewImageURL(),
                                itemView.getWidth(), content.getWidth(), content.getHeight(), 90);
                    }

                    // Local images skip Glide's memory and disk caches, so each bind reads the
                    // image from its source again.
                    if (content.isLocal()) {
                        Glide.with(itemView).load(url)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .placeholder(ImageOptions.getPlaceholder())
                                .transform(new CornerTransform())
                                .into(coverImage);
                    } else {
                        WatermarkTransform transform = new WatermarkTransform(false, BitmapUtils.BitmapMarker.NONE_MARKER);
                        // The big watermark applies only when all of these hold: filter 3, a
                        // non-VIP user, VIP content, not bought, and VIP enabled in AppConfig.
                        // Otherwise the transform adds no marker.
                        if (3 == filterType && !UserCache.getInstance().isVip() && content.isVip() && !content.isBuy() && AppConfig.getInstance().isVipEnabled()){
                            transform = new WatermarkTransform(true, BitmapUtils.BitmapMarker.BIG_MARKER);
                        }

                        Glide.with(itemView).load(url)
                                .placeholder(ImageOptions.getPlaceholder())
                                .transform(transform, new CornerTransform())
                                .into(coverImage);
                    }
                }

                if (content.isLocal()) {
                    downloadButton.setVisibility(View.VISIBLE);
                    vipBadge.setVisibility(View.GONE);
                    worksIcon.setVisibility(View.GONE);
                    statusContainer.setVisibility(View.GONE);
                } else {
                    downloadButton.setVisibility(View.GONE);
                    if (3 == filterType || 4 == filterType) {
                        vipBadge.setVisibility(View.GONE);
                    } else {
                        if (AppConfig.getInstance().isVipEnabled()) {
                            // The badge shows only for content that is not VIP and not designType
                            // 2.
                            vipBadge.setVisibility(content.isVip() || 2 == content.getDesignType() ? View.GONE : View.VISIBLE);
                        } else {
                            vipBadge.setVisibility(View.GONE);
                        }
                    }

                    // designType 2 shows the works icon and takes its status from the first item.
                    // Status 1 is generating, 2 hides the status, 3 means failed and 4 means
                    // damaged. Any other value leaves statusContainer as this holder last showed
                    // it.
                    if (content.getDesignType() == 2) {
                        worksIcon.setVisibility(View.VISIBLE);

                        if (content instanceof DesignWorksContent) {
                            DesignWorksContent designWorksContent = (DesignWorksContent) content;

                            if (null != designWorksContent.getItemList() && !designWorksContent.getItemList().isEmpty()) {
                                DesignWorksItem item = (DesignWorksItem) designWorksContent.getItemList().get(0);
                                if (null != item) {
                                    if (1 == item.generateStatus) {
                                        statusContainer.setVisibility(View.VISIBLE);
                                        statusText.setText(R.string.video_is_generating);
                                        // Time left until the expected finish. For example, 90000
                                        // ms is formatted by ColorUtils.formatDuration and placed
                                        // into R.string.second. Once the time has passed, only
                                        // "generating" is shown.
                                        long remaining = item.finishTimeStamp - System.currentTimeMillis();
                                        if (remaining <= 0) {
                                            remainingTimeText.setVisibility(View.GONE);
                                        } else {
                                            remainingTimeText.setVisibility(View.VISIBLE);
                                            String time = ColorUtils.formatDuration(remaining);
                                            remainingTimeText.setText(String.format(itemView.getResources().getString(R.string.second), time));
                                        }
                                    } else if (2 == item.generateStatus) {
                                        statusContainer.setVisibility(View.GONE);
                                    } else if (3 == item.generateStatus) {
                                        statusContainer.setVisibility(View.VISIBLE);
                                        remainingTimeText.setVisibility(View.GONE);
                                        statusText.setText(R.string.generate_fail);
                                    } else if (4 == item.generateStatus) {
                                        statusContainer.setVisibility(View.VISIBLE);
                                        remainingTimeText.setVisibility(View.GONE);
                                        statusText.setText(R.string.design_is_damaged);
                                    }
                                }
                            }
                        }
                    } else {
                        worksIcon.setVisibility(View.GONE);
                        statusContainer.setVisibility(View.GONE);
                    }
                }

                if (selectionMode) {
                    selectedIcon.setVisibility(View.VISIBLE);
                    // An item shows as selected when its getID() is in collectedIds. A null list
                    // means nothing is selected.
                    if (collectedIds != null && collectedIds.contains(content.getID())) {
                        selectedIcon.setSelected(true);
                    } else {
                        selectedIcon.setSelected(false);
                    }
                } else {
                    selectedIcon.setVisibility(View.GONE);
                }
            }

            // The listeners are created again on each bind, so they hold the content bound most
            // recently.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignore clicks within one second of the previous one
                    long clickTime = System.currentTimeMillis();
                    long interval =  clickTime - lastClickTime;
                    // The timestamp is updated even when a tap is ignored, so steady tapping keeps
                    // the window open. Taps at T, T+800 and T+1600 ms after a passed tap at T are
                    // both ignored, because each one is within 1000 ms of the tap before it.
                    lastClickTime = clickTime;
                    if (interval < 1000) {
                        return;
                    }

                    if (listener != null) {
                        // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) if the item is
                        // being removed when the tap arrives.
                        listener.onItemClick(content, getAdapterPosition());
                    }
                }
            });

            favoriteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long clickTime = System.currentTimeMillis();
                    long interval =  clickTime - lastFavoriteClickTime;
                    lastFavoriteClickTime = clickTime;
                    if (interval < 1000) {
                        return;
                    }

                    if (listener != null) {
                        // Action code 0 is the favorite action. Its listener is set even when
                        // favoriteContainer is hidden.
                        listener.onItemActionClick(content, getAdapterPosition(), 0);
                    }
                }
            });

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long clickTime = System.currentTimeMillis();
                    long interval =  clickTime - lastDownloadClickTime;
                    lastDownloadClickTime = clickTime;
                    if (interval < 1000) {
                        return;
                    }

                    if (listener != null) {
                        // Action code 1 is the download action. The button is visible only for
                        // local content.
                        listener.onItemActionClick(content, getAdapterPosition(), 1);
                    }
                }
            });
        }
    }

    /**
     * Callbacks get the bound content and its adapter position. onItemActionClick also gets the
     * 0/1 action code.
     */
    public interface OnDesignContentListener {
        void onItemActionClick(DesignContent content, int position, int actionType);
        void onItemClick(DesignContent content, int position);
    }
}
