/*
 * Shows a design's preview pages in one row and, optionally, a grid of recommended templates in a
 * second row. setDesignContent stores the content and refreshes the list. Binding then hands that
 * content to the preview holder, while the recommend holder fetches templates for the content's
 * template ID. The preview holder fits the row height to the content and runs a timed auto-advance
 * loop on a Handler. That loop is cancelled on drag or detach and rescheduled on idle, attach or
 * new content. setShowRecommend and setPreviewType do not notify the list themselves, so their
 * effect appears with the next refresh, such as the one setDesignContent triggers.
 */
package com.elrebex.base.adapter;

import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.R;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.DisplayUtils;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import java.util.List;

// 设计预览列表与推荐列表的适配器
public class DesignPreviewAndRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes: getItemViewType maps position 0 to the preview row and every later position
     * to the recommend row.
     */
    private static int viewTypePreview = 0;
    private static int viewTypeRecommend = 1;

    /**
     * Shared by both rows; the recommend holder reads it from the enclosing adapter to get the
     * template ID.
     */
    private DesignContent designContent;
    // 是否显示推荐列表
    private boolean showRecommend;
    /**
     * Passed on to DesignPreviewListAdapter, where 0 enables the free badge and 1 enables
     * watermarking for non-VIP users.
     */
    private int previewType;

    /**
     * Each field keeps the last holder created for its view type, so a newly created holder
     * replaces the reference.
     */
    private PreviewListViewHolder previewHolder;
    private RecommendViewHolder recommendHolder;

    private RecommendContentListener recommendListener;

    /**
     * Null content is accepted, but onBindViewHolder then skips both rows, leaving them as they
     * were.
     */
    public void setDesignContent(DesignContent designContent) {
        this.designContent = designContent;

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // With no content there is nothing to size the preview against or to look up
        // recommendations for.
        if (designContent == null) {
            return;
        }

        // Dispatches on the holder's class rather than on position, so each row gets the work that
        // matches its layout.
        if (holder instanceof PreviewListViewHolder) {
            ((PreviewListViewHolder) holder).bindContent(previewType, designContent);
        } else if (holder instanceof RecommendViewHolder) {
            ((RecommendViewHolder) holder).loadRecommendTemplates();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // getItemViewType only produces the two handled codes, so the null fallback is not reached
        // through this adapter.
        RecyclerView.ViewHolder holder = null;
        View view;

        if (viewTypePreview == viewType) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_design_preview_pager, viewGroup, false);
            holder = new PreviewListViewHolder(view);
            previewHolder = (PreviewListViewHolder) holder;
        } else if (viewTypeRecommend == viewType) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_design_recommend_list, viewGroup, false);
            holder = new RecommendViewHolder(view);
            recommendHolder = (RecommendViewHolder) holder;
        }

        return holder;
    }

    // 设置是否显示推荐列表，显示推荐列表时将列表视为两项，第一项为预览列表，第二项为推荐列表
    public void setShowRecommend(boolean showRecommend) {
        this.showRecommend = showRecommend;
    }

    public void setPreviewType(int previewType) {
        this.previewType = previewType;
    }

    @Override
    public int getItemCount() {
        // For example, with showRecommend true there are two rows (positions 0 and 1); with it
        // false only the preview row exists.
        return showRecommend ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? viewTypePreview : viewTypeRecommend;
    }

    public void setRecommendContentListener(RecommendContentListener recommendListener) {
        this.recommendListener = recommendListener;
    }

    /**
     * Implemented by the host to react when a recommended template in the grid is tapped.
     */
    public interface RecommendContentListener {
        void onRecommendContentClick(DesignContent designContent, int position);
    }

    // 展示设计的预览图列表
    public class PreviewListViewHolder extends RecyclerView.ViewHolder {

        private ViewPager2 previewPager;
        private RecyclerView indicatorList;

        private DesignPreviewListAdapter previewAdapter;
        private IndicatorAdapter indicatorAdapter;

        /**
         * Cached from the row's first nonzero measurement; later applyContent calls resize the
         * row, and reusing the cached size keeps the fitting based on the original space.
         */
        private int previewWidth = 0;
        private int previewHeight = 0;

        // 自动轮播
        private int currentPage = 0;
        /**
         * The no-argument Handler uses the Looper of the thread that creates the holder, so the
         * auto-advance runnable runs there.
         */
        private Handler autoPlayHandler;
        private Runnable autoPlayRunnable;
        /**
         * Milliseconds between automatic page changes, and also the pause after a user swipe
         * before auto-advance resumes.
         */
        private long autoPlayDelay = 3000;

        public PreviewListViewHolder(@NonNull View itemView) {
            super(itemView);
            previewPager = itemView.findViewById(R.id.vp_preview_content);
            indicatorList = itemView.findViewById(R.id.recyv_preview_content_indicator);

            previewAdapter = new DesignPreviewListAdapter();
            previewPager.setAdapter(previewAdapter);

            previewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                    // 自动轮播处理滑动事件
                    if (previewAdapter.getItemCount() >= 2 && autoPlayHandler != null && autoPlayRunnable != null) {
                        if (state == ViewPager2.SCROLL_STATE_IDLE) {
                            autoPlayHandler.removeCallbacks(autoPlayRunnable);
                            autoPlayHandler.postDelayed(autoPlayRunnable, autoPlayDelay);
                        } else if (ViewPager2.SCROLL_STATE_DRAGGING == state) {
                            autoPlayHandler.removeCallbacks(autoPlayRunnable);
                        }
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeping currentPage in sync lets the loop continue from wherever the user
                    // swiped; for example, after a swipe to page 2 of 4, the next tick goes to
                    // page 3.
                    currentPage = position;
                    if (indicatorAdapter != null) {
                        indicatorAdapter.setSelectedPosition(position);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            });

            indicatorAdapter = new IndicatorAdapter();
            // Horizontal indicator strip; the decoration gives each indicator 3dp on both sides,
            // so neighbours sit 6dp apart.
            indicatorList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            indicatorList.setAdapter(indicatorAdapter);
            indicatorList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int dp3 = DisplayUtils.dpToPx(3.0f);
                    outRect.set(dp3, 0, dp3, 0);
                }
            });

            // 自动轮播
            currentPage = 0;
            autoPlayHandler = new Handler();
            autoPlayRunnable = new Runnable() {
                @Override
                public void run() {
                    // Wraps past the last page: with 3 pages, 2 becomes 3, which resets to 0. The
                    // jump back to 0 is not animated, while forward steps scroll smoothly.
                    currentPage++;
                    if (currentPage >= previewAdapter.getItemCount()) {
                        currentPage = 0;
                    }
                    previewPager.setCurrentItem(currentPage, currentPage == 0 ? false : true);
                    // Reposts itself, so the loop keeps running until a removeCallbacks call
                    // cancels it.
                    autoPlayHandler.postDelayed(this, autoPlayDelay);
                }
            };
            // Detaching the row (recycled, or its dialog gone) stops the loop; attaching
            // restarts it.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Removing first ensures at most one pending advance exists, even if the row
                    // is attached again while a run is still queued.
                    autoPlayHandler.removeCallbacks(autoPlayRunnable);
                    if (previewAdapter.getItemCount() >= 2) {
                        autoPlayHandler.postDelayed(autoPlayRunnable, autoPlayDelay);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    autoPlayHandler.removeCallbacks(autoPlayRunnable);
                }
            });
        }

        /**
         * Runs from a post so the row has been measured; a row with zero size reads its width and
         * height again on the next call.
         */
        private void applyContent(DesignContent designContent, int type) {
            if (previewWidth == 0 || previewHeight == 0) {
                previewWidth = itemView.getWidth();
                previewHeight = itemView.getHeight();
            }

            // Only when the recommend row is present is the preview row shrunk to its content;
            // otherwise it keeps its layout height.
            if (showRecommend) {
                // Fits the content into the cached row size by the smaller scale. For a 1080x1600
                // row and 1000x500 content, the scale is 1.08 and the content becomes 1080x540.
                // Since 540 fits under the default and the content is landscape, the row becomes
                // 540 plus 60dp. For 1000x1500 content, the scale is about 1.067, giving about
                // 1066x1600, which exceeds the default, so the row height stays at 1600 minus
                // 30dp.
                int itemHeight = previewHeight - DisplayUtils.dpToPx(30.0f);
                float ratioWidth = previewWidth;
                float ratioHeight = previewHeight;
                float ratioContentWidth = designContent.getWidth();
                float ratioContentHeight = designContent.getHeight();
                float scaleX = ratioWidth / ratioContentWidth;
                float scaleY = ratioHeight / ratioContentHeight;
                float scale = Math.min(scaleX, scaleY);
                int contentWidth = (int)(ratioContentWidth * scale);
                int contentHeight = (int)(ratioContentHeight * scale);

                if (contentHeight <= itemHeight ) {
                    if (contentHeight <= contentWidth) {
                        // 横向或方形内容上下各留出边距
                        itemHeight = contentHeight + DisplayUtils.dpToPx(30.0f) * 2;
                    } else {
                        itemHeight = contentHeight;
                    }
                }

                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.height = itemHeight;
                itemView.setLayoutParams(layoutParams);
            }

            // 自动轮播
            autoPlayHandler.removeCallbacks(autoPlayRunnable);
            // The cancellation just above stops rebinding from stacking loops; with zero or one
            // item the loop stays stopped, and with more it restarts a full delay later.
            if (designContent.getItemList() == null || designContent.getItemList().size() < 2) {
                // Hidden when there are fewer than 2 pages, shown otherwise.
                indicatorList.setVisibility(View.GONE);
            } else {
                indicatorList.setVisibility(View.VISIBLE);
                autoPlayHandler.postDelayed(autoPlayRunnable, autoPlayDelay);
            }

            if (previewAdapter != null) {
                previewAdapter.updateContent(type, designContent);
            }

            if (indicatorAdapter != null) {
                // One indicator per page, or none when the item list is null.
                indicatorAdapter.setItemCount(designContent.getItemList() != null ? designContent.getItemList().size() : 0);
            }
        }

        /**
         * Defers to applyContent through itemView.post, so the width and height it reads come
         * after layout; a null content is ignored.
         */
        public void bindContent(int type, DesignContent designContent) {
            if (designContent == null) {
                return;
            }

            itemView.post(() -> applyContent(designContent, type));
        }
    }

    // 展示推荐列表
    class RecommendViewHolder extends RecyclerView.ViewHolder implements DesignContentListAdapter.DesignContentListener {

        /**
         * Grid of recommended templates; its adapter reports taps back to this holder.
         */
        private RecyclerView recommendList;

        private DesignContentListAdapter recommendAdapter;

        public RecommendViewHolder(@NonNull View itemView) {
            super(itemView);

            recommendList = itemView.findViewById(R.id.recyv_recommend_list);
            recommendAdapter = new DesignContentListAdapter();
            recommendAdapter.setOnDesignContentListener(this);

            // Three vertical staggered columns, whose item size is set from the list width in the
            // layout listener below.
            recommendList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
            recommendList.setAdapter(recommendAdapter);
            recommendList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int lr = DisplayUtils.dpToPx(4.0f);
                    int tb = DisplayUtils.dpToPx(3.0f);
                    // Adds 4dp on the left and 3dp above and below each cell, with no right
                    // spacing.
                    outRect.set(lr, tb, 0, tb);
                }
            });

            // Item size is recalculated only when the width actually changes. For example, a
            // 1080px list at density 3 gives 360 minus 30, or 330px per item.
            recommendList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int listWidth = right - left;
                    int oldListWidth = oldRight - oldLeft;
                    if (listWidth != oldListWidth) {
                        recommendAdapter.setItemSize(listWidth / 3 - DisplayUtils.dpToPx(10.0f));
                    }
                }
            });
        }

        /**
         * Each bind starts a new request and nothing cancels an earlier one. Results replace the
         * grid's items, while a failed, unsuccessful or null-list response leaves the current
         * items in place.
         */
        public void loadRecommendTemplates() {
            if (designContent != null) {
                // The template list is requested with the arguments 1 and 24, keyed by the current
                // design's template ID.
                ApiManager.getInstance().getTemplateList(designContent.getTemplateID(), 1, 24)
                        .subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateContent>>() {
                            @Override
                            public void onResponse(BaseListResponse<DesignTemplateContent> response) {
                                if (response == null) {
                                    return;
                                }

                                if (response.isSucceed() && response.getResultList() != null) {
                                    List<DesignTemplateContent> resList = response.getResultList().getList();
                                    if (resList != null && recommendAdapter != null) {
                                        recommendAdapter.setItems(resList);
                                    }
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
        }

        /**
         * Forwards grid taps to the adapter's listener; with no listener set, the tap is ignored.
         */
        @Override
        public void onItemClick(DesignContent content, int position) {
            if (recommendListener != null) {
                recommendListener.onRecommendContentClick(content, position);
            }
        }

        /**
         * Item actions from the grid are accepted but have no effect here.
         */
        @Override
        public void onItemAction(DesignContent content, int position, int action) {

        }
    }
}
