/*
 * Binds design entries to grid cards. An entry whose getID is -1 becomes a square "new create"
 * tile, and every other entry becomes a preview image sized from itemSize and the design's aspect
 * ratio, with overlays for cloud sync, a free tag, video generation state, H5 messages and
 * selection. Outside code edits single entries, matched by concrete ID or, in updateVideoInfo, by
 * video id, and each edit refreshes only the matching row. listType, itemSize, selectMode,
 * selectedIds and listener are adapter state read on every bind. setItemSize and setSelectMode
 * rebind all rows; setListType does not. Clicks are throttled per view and passed to the listener
 * with an action code.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.AppConfigManager;

import com.elrebex.base.R;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.DesignWorksItem;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.UrlUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import app.image.MarkerConfig;
import app.image.MarkerTransformation;
import app.image.GlideOptions;

public class DesignContentListAdapter extends RecyclerView.Adapter<DesignContentListAdapter.DesignContentViewHolder> {

    /**
     * Declared as a list of DesignContent supertypes so it can take entries of any subclass; every
     * read casts back to DesignContent. It stays null until setItems or appendItems receives a
     * non-null list.
     */
    private List<? super DesignContent> items;
    /**
     * Holds getID values, not concrete IDs; created lazily by the first setSelected call.
     */
    private List<Long> selectedIds;
    private DesignContentListener listener;
    /**
     * Stays -1 until setListType is called. In bind, types 3 and 4 show the more button and the
     * name and hide the free tag; type 3 alone also allows the big watermark and shows the H5
     * message icon.
     */
    private int listType = -1;
    /**
     * Card width in pixels, used for the new-create tile, the preview width and the resized image
     * URL; it is 0 until setItemSize is called.
     */
    private int itemSize = 0;
    private boolean selectMode = false;

    /**
     * Linear search on getConcreteID that returns the first matching index, or -1 when nothing
     * matches or the list is still null. removeById, setCollect, setEditState and setContentName
     * all locate rows through it.
     */
    private int indexOfId(long id) {
        int index = -1;
        if (items != null) {
            for (int i = 0; i < items.size(); ++i) {
                if (id == ((DesignContent) items.get(i)).getConcreteID()) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * A null list is ignored. Only the new range is announced: with 10 entries present and 5
     * appended, positions 10 to 14 are inserted.
     */
    public void appendItems(List<? extends DesignContent> items) {
        if (items == null) {
            return;
        }

        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        int startIndex = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(startIndex, items.size());
    }

    /**
     * The full rebind is needed because every visible card may be showing a check mark.
     */
    public void clearSelection() {
        if (selectedIds == null) {
            return;
        }

        selectedIds.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull DesignContentViewHolder holder, int position) {
        // Guards against positions beyond the list and against null entries, which would otherwise
        // fail in bind.
        if (items == null || position >= items.size()) {
            return;
        }

        DesignContent design = (DesignContent) items.get(position);
        if (design == null) {
            return;
        }

        holder.bind(design);
    }

    @NonNull
    @Override
    public DesignContentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_design_content, viewGroup, false);
        return new DesignContentViewHolder(itemView);
    }

    /**
     * Removes only the first entry with that concrete ID and notifies just that row; selectedIds
     * is left unchanged.
     */
    public void removeById(long id) {
        int index = indexOfId(id);
        if (index != -1) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * A null list is ignored and the current entries stay. Otherwise the entries are copied into
     * the adapter's own list and every row is rebound.
     */
    public void setItems(List<? extends DesignContent> items) {
        if (items == null) {
            return;
        }

        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Matches on getID, unlike the concrete-ID lookups elsewhere. A refresh happens only on a real
     * change: selecting an id that is already selected, or deselecting one that is absent, does
     * nothing.
     */
    public void setSelected(long id, boolean isSelected) {
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }

        boolean needUpdate = false;

        // 已存在的并且取消选中
        if (selectedIds.contains(id) && !isSelected) {
            // Long.valueOf makes this call remove(Object); a primitive long would not match that
            // method and the call would not remove by value.
            selectedIds.remove(Long.valueOf(id));
            needUpdate = true;
        } else if (!selectedIds.contains(id) && isSelected) {
            selectedIds.add(id);
            needUpdate = true;
        }

        // Only the first row whose getID matches is refreshed.
        if (needUpdate && items != null) {
            for (int i = 0; i < items.size(); ++i) {
                if (id == ((DesignContent) items.get(i)).getID()) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    public void setSelectMode(boolean select) {
        selectMode = select;
        notifyDataSetChanged();
    }

    public void setItemSize(int size) {
        itemSize = size;
        notifyDataSetChanged();
    }

    /**
     * Replaces the entry with the same concrete ID by the given object as a whole, not field by
     * field; when nothing matches, the list is left untouched and no refresh is sent.
     */
    public void updateItem(DesignContent node) {
        int index = -1;
        if (items != null) {
            for (int i = 0; i < items.size(); ++i) {
                DesignContent item = (DesignContent) items.get(i);
                // 根据concreteID判断改变哪一项
                if (node.getConcreteID() ==  item.getConcreteID()) {
                    // 修改
                    items.set(i, node);
                    index = i;
                    break;
                }
            }
        }

        if (-1 != index) {
            notifyItemChanged(index);
        }
    }

    /**
     * The row is refreshed only when the flag actually changes, which avoids redundant rebinds.
     */
    public void setCollect(long id, boolean isCollect) {
        int index = indexOfId(id);
        if (index == -1) {
            return;
        }

        DesignContent item = (DesignContent) items.get(index);
        if (item.isCollect() != isCollect) {
            item.setCollect(isCollect);
            notifyItemChanged(index);
        }
    }

    /**
     * As with setCollect, an unchanged state does not trigger a refresh.
     */
    public void setEditState(long id, int editState) {
        int index = indexOfId(id);
        if (index == -1) {
            return;
        }

        DesignContent item = (DesignContent) items.get(index);
        if (item.getEditState() != editState) {
            item.setEditState(editState);
            notifyItemChanged(index);
        }
    }

    public void setContentName(long id, String name) {
        int index = indexOfId(id);
        if (index == -1) {
            return;
        }

        DesignContent item = (DesignContent) items.get(index);
        // TextUtils.equals treats two nulls as equal and one null as different, so a null name can
        // be set or cleared without a null check.
        if (!TextUtils.equals(item.getName(), name)) {
            item.setName(name);
            notifyItemChanged(index);
        }
    }

    /**
     * Searches for the first DesignWorksContent whose first item carries videoId, skipping other
     * types and empty item lists. It writes the cover to both the content and that item, copies
     * the video fields onto the item, and then refreshes that single row.
     */
    public void updateVideoInfo(long videoId, String cover, String videoUrl, JsonObject videoInfo, int generateStatus, long finishTimeStamp) {
        if (items == null || items.isEmpty()) {
            return;
        }

        int index = -1;
        for (int i = 0; i < items.size(); ++i) {
            DesignContent item = (DesignContent) items.get(i);
            // The cover is written only to the DesignWorksContent whose first item has videoId.
            if (item instanceof DesignWorksContent) {
                DesignWorksContent designWorksContent = (DesignWorksContent) item;
                if (item.getItemList() == null || item.getItemList().isEmpty()) {
                    continue;
                }

                DesignWorksItem designWorksItem = (DesignWorksItem) item.getItemList().get(0);
                if (designWorksItem.videoId == videoId) {
                    index = i;
                    designWorksContent.cover = cover;
                    designWorksItem.imgUrl = cover;
                    designWorksItem.videoUrl = videoUrl;
                    designWorksItem.videoInfo = videoInfo;
                    designWorksItem.generateStatus = generateStatus;
                    designWorksItem.finishTimeStamp = finishTimeStamp;
                    break;
                }
            }
        }

        if (-1 != index) {
            notifyItemChanged(index);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public List<? super DesignContent> getItems() {
        return items;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setOnDesignContentListener(DesignContentListener listener) {
        this.listener = listener;
    }

    /**
     * actionType is 0 from the more button, 1 from the cloud icon and 2 from the H5 message icon.
     */
    public interface DesignContentListener {
        void onItemClick(DesignContent designContent, int position);

        void onItemAction(DesignContent designContent, int position, int actionType);
    }

    /**
     * Not static, so it reads the adapter's listType, itemSize, selectMode, selectedIds and
     * listener directly at bind and click time.
     */
    class DesignContentViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout newCreateLayout;
        private ConstraintLayout contentLayout;
        private ImageView previewImage;
        private ConstraintLayout moreLayout;
        private ImageView cloudImage;
        private ConstraintLayout generateStateLayout;
        private TextView generateDescText;
        private TextView finishTimeText;
        private ImageView videoMarker;
        private ImageView h5MessageIcon;
        private ImageView h5MessageRemind;
        private FrameLayout freeMarkerLayout;
        private TextView nameText;
        private ImageView selectImage;

        /**
         * Each clickable view keeps its own last-click time, so fast taps on different views of
         * the same card do not block each other.
         */
        private long lastItemClickTime;
        private long lastMoreClickTime;
        private long lastCloudClickTime;
        private long lastMessageClickTime;
        /**
         * Minimum gap in milliseconds between two accepted clicks on the same view.
         */
        private final int clickIntervalMs = 1000;

        public DesignContentViewHolder(@NonNull View itemView) {
            super(itemView);
            newCreateLayout = itemView.findViewById(R.id.clayout_new_create);
            contentLayout = itemView.findViewById(R.id.clayout_design_content);
            previewImage = itemView.findViewById(R.id.imgv_preview);
            moreLayout = itemView.findViewById(R.id.clayout_more);
            cloudImage = itemView.findViewById(R.id.imgv_cloud);
            generateStateLayout = itemView.findViewById(R.id.clayout_video_generate_state);
            generateDescText = itemView.findViewById(R.id.txt_video_generate_desc);
            finishTimeText = itemView.findViewById(R.id.txt_video_finish_time);
            videoMarker = itemView.findViewById(R.id.imgv_video_marker);
            h5MessageIcon = itemView.findViewById(R.id.imgv_h5_message);
            h5MessageRemind = itemView.findViewById(R.id.imgv_h5_message_remind);
            freeMarkerLayout = itemView.findViewById(R.id.flayout_free_marker);
            nameText = itemView.findViewById(R.id.txt_design_name);
            selectImage = itemView.findViewById(R.id.imgv_design_select);
        }

        /**
         * Every view is set explicitly for both branches because holders are recycled between
         * new-create tiles and real designs.
         */
        public void bind(DesignContent design) {
            if (design == null) {
                return;
            }

            if (-1 == design.getID()) {
                newCreateLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                nameText.setVisibility(View.GONE);
                selectImage.setVisibility(View.GONE);

                // The new-create tile is a square, itemSize wide and high.
                ViewGroup.LayoutParams layoutParams = newCreateLayout.getLayoutParams();
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;
                newCreateLayout.setLayoutParams(layoutParams);
            } else {
                newCreateLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                // 设置预览尺寸
                ViewGroup.LayoutParams layoutParams = previewImage.getLayoutParams();
                // Preview width is the card width minus 4 dp, and the height follows the design's
                // aspect ratio. Example: width 288 px and a 1000 x 2000 design give 576 px; a 1000
                // x 200 design gives 57 px, which is raised to the 130 px minimum.
                layoutParams.width = itemSize - DisplayUtils.dpToPx(4.0F);
                layoutParams.height = (int)((float)layoutParams.width / design.getWidth() * design.getHeight());
                if (layoutParams.height < 130) {
                    layoutParams.height = 130;
                }
                previewImage.setLayoutParams(layoutParams);

                // 显示更多按钮和标题
                if (3 == listType || 4 == listType) {
                    moreLayout.setVisibility(View.VISIBLE);
                    nameText.setVisibility(View.VISIBLE);
                    nameText.setText(design.getName());
                } else {
                    moreLayout.setVisibility(View.GONE);
                    nameText.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(design.getPreviewImageURL())) {
                    String url = design.getPreviewImageURL();
                    // Non-H5 designs whose URL starts with "http", which also covers "https", get
                    // a resized URL matched to itemSize; other URLs load as given.
                    if (DesignContent.DESIGN_TYPE_H5 != design.getDesignType() &&
                            (design.getPreviewImageURL().startsWith("http") || design.getPreviewImageURL().startsWith("https"))) {
                        url = UrlUtils.getResizedImageUrl(design.getPreviewImageURL(), itemSize, design.getWidth(), design.getHeight(), 90);
                    }

                    // 判断显示大水印或无水印
                    MarkerConfig markerConfig = new MarkerConfig(false, ImageUtil.WatermarkMode.NONE_MARKER);
                    if (3 == listType &&
                            !UserCache.getInstance().isVip() &&
                            design.isVip() &&
                            !design.isBuy() &&
                            AppConfigManager.getInstance().isVipEnabled()) {
                        markerConfig = new MarkerConfig(true, ImageUtil.WatermarkMode.BIG_MARKER);
                    }
                    // Local previews bypass Glide's memory and disk caches, so every bind reads
                    // the source again instead of reusing an earlier decoded image.
                    if (design.isLocal()) {
                        Glide.with(itemView)
                                .load(url)
                                .skipMemoryCache(true) // 不使用内存缓存
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .placeholder(GlideOptions.placeholderDrawable())
                                .transform(markerConfig, new MarkerTransformation())
                                .into(previewImage);
                    } else {
                        Glide.with(itemView)
                                .load(url)
                                .placeholder(GlideOptions.placeholderDrawable())
                                .transform(markerConfig, new MarkerTransformation())
                                .into(previewImage);
                    }
                } else {
                    // Clearing cancels any pending Glide load for this view, so a recycled holder
                    // cannot later receive the previous design's image.
                    Glide.with(itemView).clear(previewImage);
                    previewImage.setImageBitmap(null);
                }

                // A local design that is neither syncing nor synced shows only the cloud icon;
                // every other overlay is hidden.
                if (design.isLocal() && EditContent.STATE_SYNCHING != design.getEditState() && EditContent.STATE_SYNC_COMPLETED != design.getEditState()) {
                    cloudImage.setVisibility(View.VISIBLE);
                    freeMarkerLayout.setVisibility(View.GONE);
                    videoMarker.setVisibility(View.GONE);
                    h5MessageIcon.setVisibility(View.GONE);
                    h5MessageRemind.setVisibility(View.GONE);
                    generateStateLayout.setVisibility(View.GONE);
                } else {
                    cloudImage.setVisibility(View.GONE);

                    // 显示免费标签
                    if(3 == listType || 4 == listType){
                        freeMarkerLayout.setVisibility(View.GONE);
                    }else{
                        // Outside list types 3 and 4, and only when VIP is enabled, the free tag
                        // marks designs that are neither VIP nor video.
                        if(!AppConfigManager.getInstance().isVipEnabled()){
                            freeMarkerLayout.setVisibility(View.GONE);
                        }else{
                            freeMarkerLayout.setVisibility(design.isVip() || DesignContent.DESIGN_TYPE_VIDEO == design.getDesignType() ? View.GONE : View.VISIBLE);
                        }
                    }
                    if (DesignContent.DESIGN_TYPE_VIDEO == design.getDesignType()) {
                        videoMarker.setVisibility(View.VISIBLE);
                        h5MessageIcon.setVisibility(View.GONE);
                        h5MessageRemind.setVisibility(View.GONE);
                        // The generation overlay starts hidden and is shown below only for
                        // statuses 1, 3 and 4.
                        generateStateLayout.setVisibility(View.GONE);

                        if (design instanceof DesignWorksContent && design.getItemList() != null && !design.getItemList().isEmpty()) {
                            DesignWorksItem item = (DesignWorksItem) design.getItemList().get(0);
                            if (item != null) {
                                // Status 1 is in progress and shows the expected time left. 2
                                // hides the overlay; 3 and 4 show a failure text. For any other
                                // value the overlay stays hidden, as for other types.
                                if (1 == item.generateStatus) {
                                    generateStateLayout.setVisibility(View.VISIBLE);
                                    generateDescText.setText(R.string.making);

                                    // Example: with the finish time 90000 ms ahead, the formatted
                                    // remaining duration is shown; at or after the finish time,
                                    // the line is hidden while the "making" text stays.
                                    long leftTime = item.finishTimeStamp - System.currentTimeMillis();
                                    if (leftTime <= 0) {
                                        finishTimeText.setVisibility(View.GONE);
                                    } else {
                                        finishTimeText.setVisibility(View.VISIBLE);
                                        finishTimeText.setText(String.format(itemView.getResources().getString(R.string.predict_finish_time_format), FormatUtils.formatDuration(leftTime)));
                                    }
                                } else if (2 == item.generateStatus) {
                                    generateStateLayout.setVisibility(View.GONE);
                                } else if (3 == item.generateStatus) {
                                    generateStateLayout.setVisibility(View.VISIBLE);
                                    finishTimeText.setVisibility(View.GONE);
                                    generateDescText.setText(R.string.make_failed);
                                } else if (4 == item.generateStatus) {
                                    generateStateLayout.setVisibility(View.VISIBLE);
                                    finishTimeText.setVisibility(View.GONE);
                                    generateDescText.setText(R.string.content_violation);
                                }
                            }
                        }
                    } else if (DesignContent.DESIGN_TYPE_H5 == design.getDesignType()) {
                        videoMarker.setVisibility(View.GONE);
                        generateStateLayout.setVisibility(View.GONE);
                        h5MessageIcon.setVisibility(3 == listType ? View.VISIBLE : View.GONE);
                        h5MessageRemind.setVisibility(View.GONE);

                        // The new-message marker is driven by hasNewMessage on the first item; any
                        // value above 0 shows it.
                        if (design instanceof DesignWorksContent && design.getItemList() != null && !design.getItemList().isEmpty()) {
                            DesignWorksItem item = (DesignWorksItem) design.getItemList().get(0);
                            if (item != null && item.hasNewMessage > 0) {
                                h5MessageRemind.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        videoMarker.setVisibility(View.GONE);
                        h5MessageIcon.setVisibility(View.GONE);
                        h5MessageRemind.setVisibility(View.GONE);
                        generateStateLayout.setVisibility(View.GONE);
                    }
                }

                // 显示选中状态
                if (selectMode) {
                    selectImage.setVisibility(View.VISIBLE);
                    if (selectedIds != null && selectedIds.contains(design.getID())) {
                        selectImage.setSelected(true);
                    } else {
                        selectImage.setSelected(false);
                    }
                } else {
                    selectImage.setVisibility(View.GONE);
                }
            }

            // Listeners are set again on every bind so they capture the current design.
            // getAdapterPosition reports where the row is now, which may differ from the position
            // it was bound at.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    // The timestamp is updated even for dropped clicks. Taps at 0, 600 and 1500
                    // ms: the first passes because the stored time starts at 0, the second is 600
                    // ms later and dropped, and the third is 900 ms after the dropped one and is
                    // dropped as well.
                    float timeDiff = currentTime - lastItemClickTime;
                    lastItemClickTime = currentTime;
                    if (timeDiff < clickIntervalMs) {
                        return;
                    }

                    if (listener != null) {
                        listener.onItemClick(design, getAdapterPosition());
                    }
                }
            });

            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    float timeDiff = currentTime - lastMoreClickTime;
                    lastMoreClickTime = currentTime;
                    if (timeDiff < clickIntervalMs) {
                        return;
                    }

                    if (listener != null) {
                        listener.onItemAction(design, getAdapterPosition(), 0);
                    }
                }
            });

            cloudImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    float timeDiff = currentTime - lastCloudClickTime;
                    lastCloudClickTime = currentTime;
                    if (timeDiff < clickIntervalMs) {
                        return;
                    }

                    if (listener != null) {
                        listener.onItemAction(design, getAdapterPosition(), 1);
                    }
                }
            });

            h5MessageIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    float timeDiff = currentTime - lastMessageClickTime;
                    lastMessageClickTime = currentTime;
                    if (timeDiff < clickIntervalMs) {
                        return;
                    }

                    // Only the marker view is hidden; hasNewMessage on the model is unchanged, so
                    // a later rebind shows the marker again while that value stays above 0.
                    if (h5MessageRemind != null) {
                        h5MessageRemind.setVisibility(View.GONE);
                    }
                    if (listener != null) {
                        listener.onItemAction(design, getAdapterPosition(), 2);
                    }
                }
            });
        }
    }
}
