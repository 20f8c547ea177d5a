/*
 * Bottom sheet for picking a background frame style, with a horizontal tag list above a
 * four-column style grid for the selected tag. loadStyleTags() fetches the tags, selects the first
 * and pages its styles 20 at a time, loading more as the grid scrolls to its end. resetStyleList()
 * and styleRequestId keep answers for an older tag out of the new list. Picking a style downloads
 * and parses its JSON on a background thread, then on the main thread computes frame width and
 * opacity and reports to BgFrameListener. Slider changes from the adjust panel are relayed to the
 * same listener.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.BaseApplication;
import app.network.ApiManager;
import app.network.ResponseSubscriber;

import com.elrebex.base.R;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.EditStyleContent;
import com.elrebex.base.model.EditStyleTag;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.DisplayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BgFrameStylePopup extends BottomSheetPopup implements FrameAdjustPopup.FrameAdjustListener {
    private BgFrameListener bgFrameListener = null;
    private SwipePopupRecyclerView tagRecyclerView;
    private RecyclerView contentRecyclerView;
    /**
     * Null until the first successful tag response; positions in this list match the tag rows.
     */
    private List<EditStyleTag> tags = null;
    private EditStyleTag selectedTag = null;
    /**
     * After resetStyleList(), index 0 holds the "no effect" entry with styleId -1, and fetched
     * pages are appended after it.
     */
    private List<EditStyleContent> styles = null;
    /**
     * Compared by identity in loadSelectedStyleEffect() and by styleId everywhere else.
     */
    private EditStyleContent selectedStyle = null;
    private CanvasEffectStyle effectStyle = null;
    /**
     * Frame width and opacity in slider units, seeded into FrameAdjustPopup. Both are 0 for the
     * "no effect" entry.
     */
    private int frameScale = 0;
    private int frameOpacity = 0;
    /**
     * Next page to request, starting at 1; it only advances when a page brings items.
     */
    private int pageIndex = 1;
    /**
     * True while a page request for the current list is in flight, so scroll callbacks don't start
     * a second one.
     */
    private boolean loading = false;
    /**
     * Bumped whenever the style list is reset, so responses for an earlier list are ignored.
     */
    private int styleRequestId = 0;
    private FrameAdjustPopup adjustPopup = null;
    /**
     * Width of the editing canvas, used to scale the frame width from the style's reference size.
     */
    private float canvasWidth;
    private Activity activity;

    public BgFrameStylePopup(Context context, Activity activity, float canvasWidth) {
        super(context);
        this.activity = activity;
        this.canvasWidth = canvasWidth;
    }

    /**
     * Linear scan by id; returns -1 when tags is null or nothing matches.
     */
    private int indexOfTag(long tagId) {
        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                if (tags.get(i).styleTagId == tagId) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void loadNextStylePage() {
        if (selectedTag == null) {
            return;
        }

        // Guards against the repeated onScrolled calls near the bottom, which would otherwise fire
        // parallel requests for the same page.
        if (loading) {
            return;
        }

        loading = true;
        // Captured so that a response arriving after resetStyleList() can be recognized as stale.
        final int requestId = styleRequestId;

        ApiManager.getInstance().getEditStyles(selectedTag.styleTagId, pageIndex, 20).subscribe(new ResponseSubscriber<BaseListResponse<EditStyleContent>>() {
            @Override
            public void onResponse(BaseListResponse<EditStyleContent> response) {
                // Stale response: the list was reset for another tag, which already cleared
                // loading, so nothing here may touch state.
                if (requestId != styleRequestId) {
                    return;
                }
                if (response == null || !response.isSucceed() || response.getResultList() == null) {
                    loading = false;
                    return;
                }

                List<EditStyleContent> list = response.getResultList().getList();

                if (list != null && !list.isEmpty()) {
                    // Taken before addAll so the range notification covers just the new items. For
                    // example, with 21 items present and 20 fetched, positions 21 to 40 are
                    // inserted.
                    int startPos = styles.size();
                    styles.addAll(list);

                    // An empty page leaves pageIndex unchanged, so the next scroll to the bottom
                    // asks for the same page again.
                    pageIndex++;

                    if (contentRecyclerView != null && contentRecyclerView.getAdapter() != null) {
                        contentRecyclerView.getAdapter().notifyItemRangeInserted(startPos, list.size());
                    }
                }

                loading = false;
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Only the current list's request owns the loading flag.
                if (requestId == styleRequestId) {
                    loading = false;
                }
            }
        });
    }

    private void resetStyleList() {
        if (styles == null) {
            styles = new ArrayList<>();
        }

        styles.clear();
        // Invalidates any request still in flight for the previous tag.
        styleRequestId++;
        // Cleared so the new tag's first page isn't blocked by the old request, which will now be
        // ignored.
        loading = false;

        // 首项为“无效果”
        EditStyleContent noneStyle = new EditStyleContent();
        noneStyle.styleId = -1;
        styles.add(noneStyle);

        if (contentRecyclerView != null && contentRecyclerView.getAdapter() != null) {
            contentRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Linear scan by styleId; returns -1 when styles is null or the id is absent.
     */
    private int indexOfStyle(long styleId) {
        if (styles != null) {
            for (int i = 0; i < styles.size(); i++) {
                if (styles.get(i).styleId == styleId) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void loadSelectedStyleEffect() {
        if (selectedStyle == null) {
            return;
        }

        // The "no effect" entry needs no download. State is cleared and the listener gets a null
        // style with isVip 0.
        if (-1 == selectedStyle.styleId) {
            // 无效果
            effectStyle = null;
            frameScale = 0;
            frameOpacity = 0;

            if (bgFrameListener != null) {
                bgFrameListener.onEffectStyleSelected(null, 0);
            }
            return;
        }

        // Created on the calling main thread so the parsed result is applied back on it.
        Handler handler = new Handler();
        // Kept so the posted result can tell whether the user picked another style in the
        // meantime.
        final EditStyleContent requestedStyle = selectedStyle;
        Thread thread = new Thread() {
            @Override
            public void run() {
                // 下载并解析样式配置
                String content = "";
                try {
                    // Glide's downloadOnly(...).get() blocks until the JSON file is available
                    // locally, which is why this runs on its own thread.
                    File file = Glide.with(context).load(requestedStyle.jsonUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    content = FileUtils.readString(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A failed download ends the work silently: the previous effect stays in place and
                // the listener isn't called.
                if (TextUtils.isEmpty(content)) {
                    return;
                }

                CanvasEffectStyle style = null;
                try {
                    style = new Gson().fromJson(content, CanvasEffectStyle.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A JSON parse failure leaves this null, which clears effectStyle below without
                // notifying the listener.
                CanvasEffectStyle finalStyle = style;
                handler.post(() -> {
                    // Identity check: a result for a style that is no longer selected is dropped.
                    if (requestedStyle != selectedStyle) {
                        return;
                    }
                    effectStyle = finalStyle;
                    // The listener only hears about styles whose frame is present and enabled.
                    if (effectStyle != null && effectStyle.frame != null && effectStyle.frame.isEnable()) {
                        float scale = 1.0f;
                        if (finalStyle.imageAdjustSize != null && finalStyle.imageAdjustSize.size() >= 2) {
                            // Scales from the style's reference width to this canvas. For example,
                            // canvasWidth 540 with imageAdjustSize[0] 1080 gives 0.5.
                            scale = canvasWidth / finalStyle.imageAdjustSize.get(0);
                        }
                        // Slider value derived from the frame scale. For example, scaleX 1.5 at
                        // scale 0.5 gives 1.5*0.5*100/3 = 25, and opacity 0.5 gives 50.
                        frameScale = (int) (effectStyle.frame.scaleX * scale * 100 / 3f);
                        frameOpacity = (int) (effectStyle.frame.opacity * 100);

                        // Marks the entry so its grid cell shows the adjust-frame button; the
                        // notify below redraws that cell.
                        selectedStyle.hasFrame = true;

                        if (contentRecyclerView != null && contentRecyclerView.getAdapter() != null) {
                            contentRecyclerView.getAdapter().notifyItemChanged(indexOfStyle(selectedStyle.styleId));
                        }
                        if (bgFrameListener != null) {
                            bgFrameListener.onEffectStyleSelected(effectStyle, selectedStyle.isVip);
                        }
                    }
                });
            }
        };
        thread.start();
    }

    @Override
    public int getFullHeight() {
        // Space below the status bar and edit title bar and above the navigation bar.
        return DisplayUtils.getScreenRealHeight(BaseApplication.getInstance()) - DisplayUtils.getStatusBarHeight(BaseApplication.getInstance()) - BaseApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.edit_title_bar_height) - DisplayUtils.getNavBarHeight(BaseApplication.getInstance());
    }

    public void showFrameAdjustPopup() {
        if (adjustPopup == null) {
            adjustPopup = new FrameAdjustPopup(context, activity);
        }
        // Matches the sheet's peek height so the adjust panel covers the same area.
        adjustPopup.setHeight(getPeekHeight());
        adjustPopup.setOnFrameChangedListener(this);
        // Values are seeded before show(), which snapshots them as the ones the close button
        // restores.
        adjustPopup.setFrameWidth(frameScale);
        adjustPopup.setOpacity(frameOpacity);
        if (!adjustPopup.isShowing()) {
            adjustPopup.show();
        }
    }

    @Override
    protected List<RecyclerView> getRecyclerViews() {
        List<RecyclerView> recyclerViews = new ArrayList<>();
        recyclerViews.add(contentRecyclerView);
        return recyclerViews;
    }

    @Override
    protected void setupContent() {
        setBackgroundDrawable(new BitmapDrawable());

        // 加载标签列表
        tagRecyclerView = container.findViewById(R.id.recyv_bgframe_tag);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        tagRecyclerView.setLayoutManager(layoutManager);
        tagRecyclerView.setAdapter(new TagAdapter());
        tagRecyclerView.setOnTouchListener(this);

        // 加载相框列表
        contentRecyclerView = container.findViewById(R.id.recyv_bgframe_content);
        // Four columns; both isDragToExpandEnabled() and StyleAdapter's cell sizing assume this
        // count.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        contentRecyclerView.setLayoutManager(gridLayoutManager);
        contentRecyclerView.addItemDecoration(new RecyclerViewItemDecoration(0, 0, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8)));
        contentRecyclerView.setAdapter(new StyleAdapter());
        contentRecyclerView.addOnItemTouchListener(new StyleItemClickListener(contentRecyclerView));
        contentRecyclerView.setOnTouchListener(this);
        contentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 滑动到底部时加载下一页
                if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                    loadNextStylePage();
                }
            }
        });

        // 关闭
        ImageView closeView = container.findViewById(R.id.imgv_bgframe_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Starts the tag fetch only after both lists and their adapters exist, so the response can
        // notify them.
        loadStyleTags();
    }

    @Override
    protected boolean isDragEnabled() {
        return true;
    }

    @Override
    protected boolean isDragToExpandEnabled() {
        // Estimates the grid height at 82dp per cell and four cells per row, multiplying before
        // the integer division. For example, 40 items at density 1 give 82*40/4 = 820px, which is
        // compared with the full height minus 60dp. Dragging to expand is allowed before an
        // adapter is set.
        return contentRecyclerView.getAdapter() == null || DisplayUtils.dpToPx(82) * contentRecyclerView.getAdapter().getItemCount() / 4 >= getFullHeight() - DisplayUtils.dpToPx(60);
    }

    @Override
    public void onFrameAdjustStart() {

    }

    @Override
    public void onFrameOpacityChanged(int opacity) {
        // Stored so a later showFrameAdjustPopup() reopens with this opacity.
        frameOpacity = opacity;
        if (bgFrameListener != null) {
            bgFrameListener.onFrameOpacityChanged(opacity);
        }
    }

    @Override
    public void onFrameWidthChanged(int width) {
        if (bgFrameListener != null) {
            bgFrameListener.onFrameWidthChanged(width);
        }
    }

    @Override
    public void onFrameAdjustEnd() {

    }

    /**
     * Only the adjust panel is closed here; the sheet itself is left as it is.
     */
    public void release() {
        if (adjustPopup != null && adjustPopup.isShowing()) {
            adjustPopup.dismiss();
        }
    }

    @NonNull
    @Override
    protected View getScrollableView() {
        return contentRecyclerView;
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.view_bg_frame_style, container, false);
    }

    @Override
    public int getPeekHeight() {
        return DisplayUtils.dpToPx(275);
    }

    public void loadStyleTags() {
        ApiManager.getInstance().getEditStyleTags(1).subscribe(new ResponseSubscriber<BaseListResponse<EditStyleTag>>() {
            @Override
            public void onResponse(BaseListResponse<EditStyleTag> response) {
                // A failed or empty response leaves tags and styles untouched. A success replaces
                // the tags, resets the style list and selects the first tag.
                if (response == null || !response.isSucceed() || response.getResultList() == null) {
                    return;
                }

                tags = response.getResultList().getList();

                resetStyleList();

                // tags comes straight from the response and may be null.
                if (tags != null && !tags.isEmpty()) {
                    selectedTag = tags.get(0);
                    pageIndex = 1;
                    loadNextStylePage();

                }

                if (tagRecyclerView != null && tagRecyclerView.getAdapter() != null) {
                    tagRecyclerView.getAdapter().notifyDataSetChanged();
                }

            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    public void setOnBGFrameListener(BgFrameListener bgFrameListener) {
        this.bgFrameListener = bgFrameListener;
    }

    /**
     * isVip is passed through from EditStyleContent.isVip, and a null effectStyle means the "no
     * effect" entry was chosen.
     */
    public interface BgFrameListener {
        void onEffectStyleSelected(CanvasEffectStyle effectStyle, int isVip);

        void onFrameWidthChanged(int width);

        void onFrameOpacityChanged(int opacity);
    }

    /**
     * One row per tag; the selected tag's label is white and the others grey.
     */
    class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {

        @NonNull
        @Override
        public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = DisplayUtils.dpToPx(80);
            params.height = DisplayUtils.dpToPx(60);
            itemView.setLayoutParams(params);
            return new TagViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
            if (tags == null || position >= tags.size()) {
                return;
            }

            EditStyleTag tag = tags.get(position);
            if (tag == null) {
                return;
            }

            holder.tagNameView.setTextColor(selectedTag != null && tag.styleTagId == selectedTag.styleTagId ? Color.WHITE : Color.parseColor("#999999"));
            holder.tagNameView.setText(tag.name);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tag that is already selected does nothing, so its loaded pages
                    // are kept.
                    if (selectedTag != null && tag.styleTagId == selectedTag.styleTagId) {
                        return;
                    }

                    // Both indexes are found before selectedTag changes, so the old row and the
                    // new row both get redrawn.
                    int oldIndex = -1;
                    if (selectedTag != null) {
                        oldIndex = indexOfTag(selectedTag.styleTagId);
                    }
                    int index = indexOfTag(tag.styleTagId);

                    // The reset must come before loadNextStylePage(): it clears loading and bumps
                    // the request id, so the old tag's pending response is ignored.
                    resetStyleList();
                    // 对象设置为选择的风格分类
                    selectedTag = tag;
                    pageIndex = 1;
                    loadNextStylePage();

                    if (oldIndex != -1) {
                        notifyItemChanged(oldIndex);
                    }

                    notifyItemChanged(index);
                }
            });

        }

        @Override
        public int getItemCount() {
            return null == tags ? 0 : tags.size();
        }

        class TagViewHolder extends RecyclerView.ViewHolder {
            View bgView = null;
            TextView tagNameView = null;

            public TagViewHolder(View itemView) {
                super(itemView);
                bgView = itemView.findViewById(R.id.view_tag_bg);
                bgView.setBackgroundColor(Color.parseColor("#1F1F1E"));

                tagNameView = itemView.findViewById(R.id.txt_tag_name);
                tagNameView.setTextSize(15);
            }
        }
    }

    /**
     * Grid of styles, in which position 0 is the "no effect" entry.
     */
    class StyleAdapter extends RecyclerView.Adapter<StyleAdapter.StyleViewHolder> {

        @NonNull
        @Override
        public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_effect_style, parent, false);
            // Square cells sized from the screen width. For example, 1080px wide at density 3
            // gives (1080-24)/4 - 24 = 240px.
            int itemWidth = DisplayUtils.getScreenRealWidth(context) - DisplayUtils.dpToPx(8);
            int itemMargin = DisplayUtils.dpToPx(8);
            itemWidth = itemWidth / 4 - itemMargin;

            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = itemWidth;
            params.height = itemWidth;
            itemView.setLayoutParams(params);
            return new StyleViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull StyleViewHolder holder, int position) {
            if (styles == null || position >= styles.size()) {
                return;
            }

            EditStyleContent curStyle = styles.get(position);
            if (curStyle == null) {
                return;
            }

            // The "no effect" entry shows its own icon and never the adjust button.
            if (-1 == curStyle.styleId) {
                holder.noneView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                holder.adjustFrameView.setVisibility(View.GONE);
            } else {
                holder.noneView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions();
                // Previews skip Glide's memory cache but can still be served from the disk cache.
                options.skipMemoryCache(true);
                options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                Glide.with(contentRecyclerView).load(curStyle.previewImgUrl).apply(options).into(holder.iconView);
                holder.vipFlagView.setVisibility(curStyle.isVip != 0 ? View.VISIBLE : View.GONE);
                // The adjust button appears only on the selected style, and only after
                // loadSelectedStyleEffect() has found an enabled frame.
                holder.adjustFrameView.setVisibility((selectedStyle != null) && (selectedStyle.styleId == curStyle.styleId) && curStyle.hasFrame ? View.VISIBLE : View.GONE);
            }

            holder.selectBoxView.setVisibility((selectedStyle != null) && (selectedStyle.styleId == curStyle.styleId) ? View.VISIBLE : View.GONE);

            holder.adjustFrameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setExpandedIfChanged(false);
                    showFrameAdjustPopup();
                }
            });
        }

        @Override
        public int getItemCount() {
            return null == styles ? 0 : styles.size();
        }

        class StyleViewHolder extends RecyclerView.ViewHolder {
            ImageView noneView = null;
            ImageView iconView = null;
            ImageView vipFlagView = null;
            View selectBoxView = null;
            ImageView adjustFrameView = null;

            public StyleViewHolder(View itemView) {
                super(itemView);
                noneView = itemView.findViewById(R.id.imgv_photo_style_none);
                iconView = itemView.findViewById(R.id.imgv_photo_style_icon);
                vipFlagView = itemView.findViewById(R.id.imgv_photo_style_vip_flag);
                selectBoxView = itemView.findViewById(R.id.view_photo_style_select_box);
                adjustFrameView = itemView.findViewById(R.id.imgv_photo_style_adjust_frame);
            }
        }
    }


    /**
     * Handles grid taps: it changes the selection, redraws the old and new cells and loads the
     * chosen style's effect.
     */
    class StyleItemClickListener extends OnRecyclerViewItemClickListener {

        public StyleItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            // Returns -1 when the holder is no longer bound to a position, which the check below
            // rejects.
            int position = viewHolder.getAdapterPosition();
            if (styles == null || position < 0 || position >= styles.size()) {
                return;
            }

            EditStyleContent curStyle = styles.get(position);
            if (curStyle == null) {
                return;
            }

            // Tapping the style that is already selected does not reload its effect.
            if (selectedStyle != null && selectedStyle.styleId == curStyle.styleId) {
                return;
            }

            int oldIndex = -1;
            if (selectedStyle != null) {
                oldIndex = indexOfStyle(selectedStyle.styleId);
            }
            selectedStyle = curStyle;
            if (contentRecyclerView != null && contentRecyclerView.getAdapter() != null) {
                if (oldIndex != -1) {
                    contentRecyclerView.getAdapter().notifyItemChanged(oldIndex);
                }
                contentRecyclerView.getAdapter().notifyItemChanged(position);
            }

            setExpandedIfChanged(false);
            // For the "no effect" entry this clears the effect at once; otherwise the download
            // runs in the background.
            loadSelectedStyleEffect();
        }
    }

}
