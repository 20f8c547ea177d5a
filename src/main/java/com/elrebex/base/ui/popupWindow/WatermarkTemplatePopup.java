/*
 * Shows a bottom-sheet popup for picking a watermark template, with a horizontal row of tags above
 * a four-column grid of templates. setupContent wires both lists and ends by calling loadTags,
 * which selects the first tag and starts paging. A tag tap clears the grid and pages again, and
 * reaching the grid's bottom fetches the next page of 20 through loadNextContentPage. The fields
 * selectedTag, contentList, page and loading are shared by these paths and keep requests from
 * overlapping or applying to the wrong tag. Tapping a grid item records selectedContent, then
 * either asks the listener to clear the template (album item, id -1) or downloads the template
 * JSON off the main thread, clamps its settings and hands them to the listener.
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

import com.elrebex.base.R;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.EditWatermarkContent;
import com.elrebex.base.model.EditWatermarkTag;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import app.BaseApplication;
import app.network.ApiManager;
import app.network.ResponseSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet whose content view is inflated by createContentView and filled in by setupContent;
 * selection state lives in the fields below and is read by both adapters when binding.
 */
public class WatermarkTemplatePopup extends BottomSheetPopup
{
    private Activity activity;
    private SwipePopupRecyclerView tagRecyclerView;
    private RecyclerView contentRecyclerView;

    /**
     * Replaced wholesale by each successful tag response; null until the first one arrives, which
     * the adapter and indexOfTag treat as an empty list.
     */
    private List<EditWatermarkTag> tagList;
    /**
     * The tag whose templates are shown; compared by identity in the paging callbacks to detect
     * replies that belong to an earlier tag.
     */
    private EditWatermarkTag selectedTag;

    /**
     * Grid data; under the first tag it starts with a synthetic item whose watermarkTemplateId is
     * -1, bound as the album entry.
     */
    private List<EditWatermarkContent> contentList;
    private EditWatermarkContent selectedContent;
    /**
     * Next page number to request; reset to 1 whenever the grid is cleared for a tag and advanced
     * only when a page brings at least one item.
     */
    private int page;
    /**
     * True while a page request is in flight, so repeated bottom-of-list scroll events do not
     * start parallel requests.
     */
    private boolean loading;

    private WatermarkTemplateListener listener;

    public WatermarkTemplatePopup(Context context, Activity activity)
    {
        super(context);
        this.activity = activity;
    }

    /**
     * Height the sheet may grow to: the real screen height minus the status bar, the editor title
     * bar dimension and the navigation bar.
     */
    @Override
    public int getFullHeight()
    {
        return DisplayUtils.getScreenRealHeight(BaseApplication.getInstance()) - DisplayUtils.getStatusBarHeight(BaseApplication.getInstance())
                - BaseApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.edit_title_bar_height)
                - DisplayUtils.getNavBarHeight(BaseApplication.getInstance());
    }

    /**
     * Only the template grid is handed to the base class as a scrolling list; the tag row gets
     * this popup as its touch listener directly in setupContent.
     */
    @Override
    protected List<RecyclerView> getRecyclerViews()
    {
        List<RecyclerView> scrollRecyclerViews = new ArrayList<>();
        scrollRecyclerViews.add(contentRecyclerView);
        return scrollRecyclerViews;
    }

    @Override
    protected boolean isDragEnabled()
    {
        return true;
    }

    /**
     * Must run after the content view exists, since it looks up both lists and the close button in
     * container; it ends by requesting tags, so the grid is empty until that reply arrives.
     */
    @Override
    protected void setupContent()
    {
        // 设置背景
        setBackgroundDrawable(new BitmapDrawable());

        // 标签列表
        tagRecyclerView = container.findViewById(R.id.recyv_watermark_template_tag);
        tagRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        tagRecyclerView.setAdapter(new TagAdapter());
        tagRecyclerView.setOnTouchListener(this);

        // 内容列表
        contentRecyclerView = container.findViewById(R.id.recyv_watermark_template_content);
        // Four columns here match the divisor used for item width in ContentAdapter and for the
        // height estimate in isDragToExpandEnabled.
        contentRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        contentRecyclerView.addItemDecoration(new RecyclerViewItemDecoration(0, 0, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8)));
        contentRecyclerView.setAdapter(new ContentAdapter());
        contentRecyclerView.addOnItemTouchListener(new ContentClickListener(contentRecyclerView));
        contentRecyclerView.setOnTouchListener(this);
        contentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Visible extent plus scroll offset reaching the total range means the last row is
                // in view, so the next page is requested; the loading flag in loadNextContentPage
                // absorbs repeated calls while one is pending.
                if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange())
                {
                    loadNextContentPage();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // 关闭按钮
        ImageView closeBtn = container.findViewById(R.id.imgv_watermark_template_close);
        closeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });

        loadTags();
    }

    /**
     * Allows dragging to full height only when the grid would overflow it; with no adapter yet it
     * allows it.
     */
    @Override
    protected boolean isDragToExpandEnabled()
    {
        if (null == contentRecyclerView.getAdapter())
        {
            return true;
        }

        // Rough grid height, taking each row as 82dp and four items per row; multiplication comes
        // before integer division, so 10 items at 3 px per dp give 246 * 10 / 4 = 615 px.
        int contentHeight = DisplayUtils.dpToPx(82) * contentRecyclerView.getAdapter().getItemCount() / 4;
        // Height left for the grid once about 60dp is kept for the tag row and header, e.g. a full
        // height of 2000 px at 3 px per dp leaves 1820 px.
        int availableHeight = getFullHeight() - DisplayUtils.dpToPx(60);

        return contentHeight >= availableHeight;
    }

    @NonNull
    @Override
    protected View getScrollableView()
    {
        return contentRecyclerView;
    }

    @Override
    protected View createContentView()
    {
        return LayoutInflater.from(context).inflate(R.layout.view_watermark_template, container, false);
    }

    @Override
    public int getPeekHeight()
    {
        // Collapsed height is fixed at 275dp regardless of content.
        return DisplayUtils.dpToPx(275);
    }

    public void setOnWatermarkTemplateListener(WatermarkTemplateListener listener)
    {
        this.listener = listener;
    }

    /**
     * Fetches page number page of 20 templates for selectedTag and appends them; does nothing with
     * no tag selected or while a request is pending.
     */
    private void loadNextContentPage()
    {
        if (null == selectedTag)
        {
            return;
        }

        if (loading)
        {
            return;
        }

        loading = true;
        // The tag is captured so the callbacks can compare it with selectedTag when they run and
        // ignore replies for a tag the user has since left.
        final EditWatermarkTag requestTag = selectedTag;
        ApiManager.getInstance().getWatermarks(selectedTag.watermarkTemplateTagId, page, 20).subscribe(new ResponseSubscriber<BaseListResponse<EditWatermarkContent>>()
        {
            @Override
            public void onResponse(BaseListResponse<EditWatermarkContent> response)
            {
                // A response for a tag that is no longer selected is dropped.
                if (requestTag != selectedTag)
                {
                    // This early return leaves loading set, which is why the tag click handler
                    // resets loading before starting the new tag's first page.
                    return;
                }
                if (response != null && response.isSucceed() && null != response.getResultList())
                {
                    List<EditWatermarkContent> contents = response.getResultList().getList();
                    // An empty page changes neither the list nor page, so the next scroll to the
                    // bottom asks for the same page again.
                    if (null != contents && !contents.isEmpty())
                    {
                        // Items are appended after whatever is already listed, including the album
                        // item, so insertPos is the first new index, e.g. 21 when the album item
                        // and one page of 20 are present.
                        int insertPos = contentList.size();
                        contentList.addAll(contents);
                        page++;

                        if (null != contentRecyclerView && null != contentRecyclerView.getAdapter())
                        {
                            // The whole page of items is announced as inserted at insertPos.
                            contentRecyclerView.getAdapter().notifyItemRangeInserted(insertPos, contents.size());
                        }
                    }

                    // Loading is reset on a successful response; a failed response shows its
                    // message and resets it as well.
                    loading = false;
                }
                else
                {
                    // A failed reply still clears loading so that scrolling can retry; its message
                    // is shown only when a response object exists.
                    loading = false;
                    if (response != null)
                        ToastUtils.showToastWithAppContext(response.getMsg());
                }
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
                // Only a failure for the current tag clears loading, so a late error from an
                // earlier tag cannot unblock paging while the current tag's request is still
                // running.
                if (requestTag == selectedTag)
                {
                    loading = false;
                }
            }

            @Override
            public void onCompleted()
            {
                super.onCompleted();
            }
        });
    }

    /**
     * Empties the grid, creating the list on first use so that later add calls in loadTags and the
     * tag click handler always have a list.
     */
    private void clearContents()
    {
        if (null == contentList)
        {
            contentList = new ArrayList<>();
        }
        contentList.clear();

        // 刷新列表
        if (null != contentRecyclerView && null != contentRecyclerView.getAdapter())
        {
            contentRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Acts on the grid item just tapped: the album item (id -1) only notifies onClearTemplate; any
     * other template's JSON is downloaded and then applied.
     */
    private void downloadAndApplyTemplate()
    {
        if (null == selectedContent)
        {
            return;
        }

        if (-1 == selectedContent.watermarkTemplateId)
        {
            if (null != listener)
            {
                listener.onClearTemplate();
            }
        }
        else
        {
            // Created on the calling thread, the click handler's thread, so the posted apply step
            // runs back on that thread and can touch views and the listener.
            final Handler handler = new Handler();
            (new Thread()
            {
                // The template is taken when the tap is handled, so a later tap cannot change it
                // while this download runs.
                private final EditWatermarkContent selectedContent = WatermarkTemplatePopup.this.selectedContent;

                @Override
                public void run()
                {
                    String jsonContent = "";
                    try
                    {
                        // Glide downloadOnly with get blocks until the file is in its cache, which
                        // is why this runs on a separate thread; any failure is printed and leaves
                        // jsonContent empty.
                        File file = Glide.with(context).load(selectedContent.jsonUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                        jsonContent = FileUtils.readFileToString(file);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // Nothing is posted when the download or read failed or the file was empty, so
                    // the listener hears nothing in that case.
                    if (!TextUtils.isEmpty(jsonContent))
                    {
                        final String templateJson = jsonContent;
                        handler.post(() ->
                        {
                            // Applies only if the same template object is still selected; if the
                            // user tapped another template during the download, this result is
                            // dropped.
                            if (selectedContent == WatermarkTemplatePopup.this.selectedContent)
                            {
                                applyTemplateJson(templateJson);
                            }
                        });
                    }
                }

                // Turns the template's string settings into bounded numbers, collapses the sheet,
                // and passes everything to onApplyTemplate.
                private void applyTemplateJson(String jsonContent)
                {
                    setExpandedIfChanged(false);
                    // Size scale is clamped to 0.2 to 3 and defaults to 0.5 when absent, e.g. "5"
                    // becomes 3 and "0.1" becomes 0.2.
                    float sizeScale;
                    if (!TextUtils.isEmpty(selectedContent.sizeScale))
                    {
                        sizeScale = Float.parseFloat(selectedContent.sizeScale);
                        if (sizeScale < 0.2f)
                        {
                            sizeScale = 0.2f;
                        }

                        if (sizeScale > 3f)
                        {
                            sizeScale = 3f;
                        }
                    }
                    else
                    {
                        sizeScale = 0.5f;
                    }

                    // Spacing is clamped to 0 to 1 and defaults to 0.5 when absent.
                    float spacing;
                    if (!TextUtils.isEmpty(selectedContent.spacing))
                    {
                        spacing = Float.parseFloat(selectedContent.spacing);
                        if (spacing < 0)
                        {
                            spacing = 0;
                        }

                        if (spacing > 1f)
                        {
                            spacing = 1f;
                        }
                    }
                    else
                    {
                        spacing = 0.5f;
                    }

                    // Distance defaults to 0, negatives become 0, and values above 1 keep only
                    // their fractional part, e.g. 2.25 becomes 0.25 and 3 becomes 0; exactly 1 is
                    // kept.
                    float distance;
                    if (TextUtils.isEmpty(selectedContent.distance))
                    {
                        distance = 0;
                    }
                    else
                    {
                        distance = Float.parseFloat(selectedContent.distance);
                        if (distance < 0)
                        {
                            distance = 0;
                        }
                        if (distance > 1)
                        {
                            distance = (float) (distance - Math.floor(distance));
                        }
                    }

                    // The remainder keeps the sign of its input, so 450 becomes 90 while -30 stays
                    // -30.
                    float rotate = TextUtils.isEmpty(selectedContent.rotate) ? 0 : (Float.parseFloat(selectedContent.rotate) % 360);

                    // The minimum count defaults to 1 and is never below 1.
                    int minimumCount;
                    if (TextUtils.isEmpty(selectedContent.minimumContent))
                    {
                        minimumCount = 1;
                    }
                    else
                    {
                        minimumCount = Integer.parseInt(selectedContent.minimumContent);
                        if (minimumCount < 1)
                        {
                            minimumCount = 1;
                        }
                    }

                    // The maximum defaults to 6 and is raised to the minimum when smaller, e.g.
                    // minimum 8 with no maximum gives 8 and 8.
                    int maximumCount;
                    if (TextUtils.isEmpty(selectedContent.maximumContent))
                    {
                        maximumCount = 6;
                    }
                    else
                    {
                        maximumCount = Integer.parseInt(selectedContent.maximumContent);
                    }

                    if (maximumCount < minimumCount)
                    {
                        maximumCount = minimumCount;
                    }

                    if (null != listener)
                    {
                        // isFlat is passed as true only when the field equals 1; isVip is passed
                        // through unchanged.
                        listener.onApplyTemplate(jsonContent, 1 == selectedContent.isFlat, sizeScale, spacing, distance, rotate, minimumCount, maximumCount, selectedContent.isVip);
                    }
                }
            }).start();
        }
    }

    /**
     * Linear search by tag id that returns the first match, or -1 when the list is null or has no
     * match.
     */
    private int indexOfTag(long tagId)
    {
        if (null != tagList)
        {
            for (int i = 0; i < tagList.size(); i++)
            {
                if (tagList.get(i).watermarkTemplateTagId == tagId)
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Linear search by template id that returns the first match, or -1; id -1 finds the album item
     * when it is present.
     */
    private int indexOfContent(long watermarkTemplateId)
    {
        if (null != contentList)
        {
            for (int i = 0; i < contentList.size(); i++)
            {
                if (contentList.get(i).watermarkTemplateId == watermarkTemplateId)
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Fetches all tags; on success it replaces tagList, clears the grid, selects the first tag,
     * adds the album item, starts paging from page 1, and redraws the tag row. Failures leave the
     * current state as it was.
     */
    public void loadTags()
    {
        ApiManager.getInstance().getWatermarkTags().subscribe(new ResponseSubscriber<BaseListResponse<EditWatermarkTag>>()
        {
            @Override
            public void onResponse(BaseListResponse<EditWatermarkTag> response)
            {
                if (response != null && response.isSucceed() && null != response.getResultList())
                {
                    tagList = response.getResultList().getList();

                    // 清空模板列表，并设置默认标签为第一项
                    clearContents();
                    // With no tags, the grid stays empty and no template page is requested.
                    if (!tagList.isEmpty())
                    {
                        selectedTag = tagList.get(0);

                        EditWatermarkContent model = new EditWatermarkContent();
                        model.watermarkTemplateId = -1;
                        contentList.add(model);
                        page = 1;
                        loadNextContentPage();
                    }

                    // 刷新列表
                    if (null != tagRecyclerView && null != tagRecyclerView.getAdapter())
                    {
                        tagRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onCompleted()
            {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
            }
        });
    }

    /**
     * 标签列表的适配器
     */
    class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder>
    {
        /**
         * 标签的ViewHolder
         */
        class TagViewHolder extends RecyclerView.ViewHolder
        {
            /**
             * Tag cells share one background color; only the text color marks the selected tag
             * when binding.
             */
            View tagBackground = null;
            TextView tagName = null;

            public TagViewHolder(View itemView)
            {
                super(itemView);
                tagBackground = itemView.findViewById(R.id.view_tag_bg);
                tagBackground.setBackgroundColor(Color.parseColor("#1F1F1E"));
                tagName = itemView.findViewById(R.id.txt_tag_name);
                tagName.setTextSize(15f);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull TagViewHolder holder, int position)
        {
            if (null != tagList && position < tagList.size())
            {
                EditWatermarkTag tag = tagList.get(position);
                if (null == tag)
                {
                    return;
                }

                // Selection is compared by tag id rather than identity, so a tag list reloaded
                // with the same ids keeps its highlight.
                holder.tagName.setTextColor(null != selectedTag && tag.watermarkTemplateTagId == selectedTag.watermarkTemplateTagId ? Color.WHITE : Color.parseColor("#999999"));
                holder.tagName.setText(tag.name);
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Tapping the tag that is already selected is ignored, so its grid and
                        // paging state are kept.
                        if (null != selectedTag && tag.watermarkTemplateTagId == selectedTag.watermarkTemplateTagId)
                        {
                            return;
                        }

                        // Both indices are found before selectedTag changes so that only the old
                        // and new cells need rebinding to move the highlight.
                        int oldTagIndex = -1;
                        if (null != selectedTag)
                        {
                            oldTagIndex = indexOfTag(selectedTag.watermarkTemplateTagId);
                        }

                        int newTagIndex = indexOfTag(tag.watermarkTemplateTagId);
                        clearContents();
                        selectedTag = tag;

                        // 注意：“用相册图片”模板目前写死在第一个标签中
                        if (0 == newTagIndex)
                        {
                            EditWatermarkContent model = new EditWatermarkContent();
                            model.watermarkTemplateId = -1;
                            contentList.add(model);
                        }
                        // loading is forced false here because a request for the previous tag may
                        // still be pending; its reply will be dropped by the identity check and
                        // would otherwise never clear the flag.
                        page = 1;
                        loading = false;
                        loadNextContentPage();

                        if (oldTagIndex != -1)
                        {
                            notifyItemChanged(oldTagIndex);
                        }
                        notifyItemChanged(newTagIndex);
                    }
                });
            }
        }

        /**
         * Every tag cell is fixed at 80dp by 60dp, overriding the layout's own size.
         */
        @NonNull
        @Override
        public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false);

            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = DisplayUtils.dpToPx(80);
            params.height = DisplayUtils.dpToPx(60);
            itemView.setLayoutParams(params);

            return new TagViewHolder(itemView);
        }

        @Override
        public int getItemCount()
        {
            return null == WatermarkTemplatePopup.this.tagList ? 0 : WatermarkTemplatePopup.this.tagList.size();
        }
    }

    /**
     * 模板内容的适配器
     */
    class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ContentViewHolder>
    {
        /**
         * 模板项的ViewHolder
         */
        class ContentViewHolder extends RecyclerView.ViewHolder
        {
            ImageView albumIcon = null;
            ImageView templateIcon = null;
            ImageView vipFlag = null;
            View selectBox = null;

            public ContentViewHolder(View itemView)
            {
                super(itemView);
                albumIcon = itemView.findViewById(R.id.imgv_watermark_from_album);
                templateIcon = itemView.findViewById(R.id.imgv_watermark_template_icon);
                vipFlag = itemView.findViewById(R.id.imgv_watermark_vip_flag);
                selectBox = itemView.findViewById(R.id.view_watermark_template_select_box);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ContentViewHolder holder, int position)
        {
            if (null != contentList && position < contentList.size())
            {
                EditWatermarkContent watermarkModel = contentList.get(position);
                if (null == watermarkModel)
                {
                    return;
                }

                // The album item shows only the album icon, never the VIP badge or the selection
                // frame.
                if (-1 == watermarkModel.watermarkTemplateId)
                {
                    holder.albumIcon.setVisibility(View.VISIBLE);
                    holder.templateIcon.setVisibility(View.GONE);
                    holder.vipFlag.setVisibility(View.GONE);
                    holder.selectBox.setVisibility(View.GONE);
                }
                else
                {
                    holder.albumIcon.setVisibility(View.GONE);
                    holder.templateIcon.setVisibility(View.VISIBLE);

                    // Previews skip the memory cache but use automatic disk caching, so rebinding
                    // reloads each image from disk rather than memory.
                    RequestOptions options = new RequestOptions();
                    options.skipMemoryCache(true);
                    options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                    Glide.with(contentRecyclerView).load(watermarkModel.previewImgUrl).apply(options).into(holder.templateIcon);

                    holder.vipFlag.setVisibility(watermarkModel.isVip != 0 ? View.VISIBLE : View.GONE);
                    // Selection is matched by template id, so the frame follows the selected
                    // template across page appends that shift positions.
                    holder.selectBox.setVisibility(null != selectedContent && selectedContent.watermarkTemplateId == watermarkModel.watermarkTemplateId ? View.VISIBLE : View.GONE);
                }
            }
        }

        @NonNull
        @Override
        public ContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_watermark_template, parent, false);
            // Side length for four equal columns: e.g. a 1080 px screen at 3 px per dp gives (1080
            // - 24) / 4 - 24 = 240 px.
            int itemSideLength = ((DisplayUtils.getScreenRealWidth(context) - DisplayUtils.dpToPx(8)) / 4) - DisplayUtils.dpToPx(8);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = itemSideLength;
            params.height = itemSideLength;
            itemView.setLayoutParams(params);

            return new ContentViewHolder(itemView);
        }

        @Override
        public int getItemCount()
        {
            return null == WatermarkTemplatePopup.this.contentList ? 0 : WatermarkTemplatePopup.this.contentList.size();
        }
    }

    /**
     * 模板内容的点击监听类
     */
    class ContentClickListener extends OnRecyclerViewItemClickListener
    {
        public ContentClickListener(RecyclerView rv)
        {
            super(rv);
        }

        /**
         * Handles a tap on a grid cell: changes the selection, rebinds the old and new cells, and
         * applies the tapped item.
         */
        @Override
        public void onItemClick(RecyclerView.ViewHolder vh)
        {
            int position = vh.getAdapterPosition();
            if (null != contentList && position != RecyclerView.NO_POSITION && position < contentList.size())
            {
                EditWatermarkContent content = contentList.get(position);
                // A repeat tap on the already-selected template is ignored, while the album item
                // is always handled, so tapping it again repeats the clear call.
                if (null != content && !(null != selectedContent && selectedContent.watermarkTemplateId == content.watermarkTemplateId && content.watermarkTemplateId != -1))
                {
                    int statusChangedIndex = -1;
                    if (null != selectedContent)
                    {
                        // The old position is found by id before selectedContent changes; -1 means
                        // it is no longer in the grid, for example after a tag switch.
                        statusChangedIndex = indexOfContent(selectedContent.watermarkTemplateId);
                    }

                    selectedContent = content;
                    if (null != contentRecyclerView && null != contentRecyclerView.getAdapter())
                    {
                        if (statusChangedIndex != -1)
                        {
                            contentRecyclerView.getAdapter().notifyItemChanged(statusChangedIndex);
                        }
                        contentRecyclerView.getAdapter().notifyItemChanged(position);
                    }

                    downloadAndApplyTemplate();
                }
            }
        }
    }

    /**
     * Receives what the user picked: onClearTemplate for the album item, or the downloaded JSON
     * with clamped layout values for a template.
     */
    public interface WatermarkTemplateListener
    {
        void onClearTemplate();

        void onApplyTemplate(String jsonText, boolean isFlat, float sizeScale, float spacing, float distance, float rotate, int minNum, int maxNum, int isVip);
    }
}
