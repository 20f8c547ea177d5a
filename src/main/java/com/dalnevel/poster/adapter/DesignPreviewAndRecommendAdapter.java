/*
 * Shows a design preview and, optionally, recommendations, as a RecyclerView with at most two
 * rows. Row 0 is a ViewPager2 of the design's pages with a dot indicator. Row 1 is a 3-column
 * staggered grid of templates fetched for the design's template ID. setContent starts a full
 * rebind, but setShowRecommend and setPreviewType only take effect at the next bind, so they are
 * called first. The recommendation row reuses DesignContentListAdapter and passes its item taps on
 * to OnRecommendContentListener.
 */
package com.dalnevel.poster.adapter;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import com.dalnevel.poster.R;
import com.dalnevel.poster.network.ApiClient;
import com.dalnevel.poster.network.ResponseSubscriber;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.model.DesignContent;
import com.dalnevel.poster.model.DesignTemplateContent;
import com.dalnevel.poster.response.BaseListResponse;

import java.util.List;

public class DesignPreviewAndRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private boolean showRecommend;
    /**
     * getItemViewType maps position 0 to this type and every other position to recommendViewType.
     */
    private static int previewViewType = 0;
    private static int recommendViewType = 1;
    private PreviewViewHolder previewHolder;
    private RecommendViewHolder recommendHolder;
    private DesignContent content;
    private OnRecommendContentListener listener;
    private int previewType;

    public void setContent(DesignContent content) {
        this.content = content;
        notifyDataSetChanged();
    }

    public void setShowRecommend(boolean showRecommend) {
        this.showRecommend = showRecommend;
    }

    public void setPreviewType(int previewType) {
        this.previewType = previewType;
    }

    @Override
    public int getItemCount() {
        // Has two rows when recommendations are on and only the preview row otherwise.
        return showRecommend ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0 == position ? previewViewType : recommendViewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Until setContent gives a non-null design, neither row is filled.
        if (null == content) return;
        if (holder instanceof PreviewViewHolder) {
            PreviewViewHolder viewHolder = (PreviewViewHolder) holder;
            viewHolder.bind(previewType, content);
        } else if(holder instanceof RecommendViewHolder) {
            RecommendViewHolder viewHolder = (RecommendViewHolder) holder;
            // Each bind of this row sends a new request, so every setContent fetches the
            // recommendations again.
            viewHolder.loadRecommendList();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (previewViewType == viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.layout_design_preview_and_recommend_preview_item, parent, false);
            previewHolder = new PreviewViewHolder(v);
            vh = previewHolder;
        } else if(recommendViewType == viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.layout_design_preview_and_recommend_recommend_item, parent, false);
            recommendHolder = new RecommendViewHolder(v);
            vh = recommendHolder;
        }

        return vh;
    }

    public void setRecommendContentListener(OnRecommendContentListener l) {
        listener = l;
    }

    class PreviewViewHolder extends RecyclerView.ViewHolder {
        private ViewPager2 pager;
        private RecyclerView indicatorList;
        private DesignPreviewListAdapter previewAdapter;
        private IndicatorAdapter indicatorAdapter;
        /**
         * The item's size is taken once from its first measured layout. Both values stay 0 until
         * the view has a width and a height.
         */
        private int cachedWidth = 0;
        private int cachedHeight = 0;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            pager = itemView.findViewById(R.id.designPreviewPager);
            indicatorList = itemView.findViewById(R.id.indicatorList);
            previewAdapter = new DesignPreviewListAdapter();
            pager.setAdapter(previewAdapter);
            pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    // A page change in the pager moves the dot indicator to the same index.
                    if (indicatorAdapter != null) {
                        indicatorAdapter.setSelectedIndex(position);
                    }
                }
            });
            indicatorAdapter = new IndicatorAdapter();
            indicatorList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            indicatorList.setAdapter(indicatorAdapter);
            indicatorList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Puts 3 dp on each side of a dot, which gives a 6 dp gap between neighbouring
                    // dots.
                    int space = DensityUtils.dp2px(3.0F);
                    outRect.set(space, 0, space, 0);
                }
            });
        }

        private void bindPreview(DesignContent content, int previewType) {
            // Uses the cached size once both values are known. Until then it reads the current
            // layout size again, so a bind made before layout tries once more.
            if (cachedWidth == 0 || cachedHeight == 0) {
                int contentWidth = itemView.getWidth();
                int contentHeight = itemView.getHeight();
                cachedWidth = contentWidth;
                cachedHeight = contentHeight;
            }

            // The height is fitted only when recommendations are on. Example at 3x density (30 dp
            // = 90 px) with a cached size of 1080x1600: a 1000x1000 design scales by min(1.08,
            // 1.6), giving 1080 high, which fits within 1510 and is not portrait, so it grows to
            // 1260. A 1000x2000 design scales by 0.8 to 1600 high, which is over 1510, so it is
            // capped at 1510.
            if (showRecommend) {
                int designHeight = content.getHeight();
                int designWidth = content.getWidth();
                int contentHeight = cachedHeight - DensityUtils.dp2px(30.0F);
                int contentWidth = cachedWidth;

                float scale = Math.min((float) contentWidth/designWidth, (float) cachedHeight/designHeight);
                int finalHeight = (int) (scale * designHeight);
                int finalWidth = (int) (scale * designWidth);

                if (finalHeight <= contentHeight) {
                    if (finalHeight <= finalWidth) {
                        finalHeight += 2* DensityUtils.dp2px(30.0F);
                    }
                } else {
                    finalHeight = contentHeight;
                }

                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.height = finalHeight;
                itemView.setLayoutParams(layoutParams);
            }

            // Hidden when there are fewer than 2 pages, shown otherwise.
            if (null == content.getItemList() || content.getItemList().size() < 2) {
                indicatorList.setVisibility(View.GONE);
            } else {
                indicatorList.setVisibility(View.VISIBLE);
            }

            if (previewAdapter != null) {
                previewAdapter.setPreviewContent(previewType, content);
            }

            if (indicatorAdapter != null) {
                indicatorAdapter.setCount(null != content.getItemList() ? content.getItemList().size() : 0);
            }
        }

        /**
         * Posting puts bindPreview after the pending layout pass, when itemView's width and height
         * have been measured.
         */
        public void bind(int previewType, DesignContent content) {
            if (null == content) return;
            itemView.post(() -> bindPreview(content, previewType));
        }
    }

    /**
     * Acts as the listener for its own inner list, so taps in the grid reach this adapter's
     * listener.
     */
    class RecommendViewHolder extends RecyclerView.ViewHolder implements DesignContentListAdapter.OnDesignContentListener {
        private RecyclerView recommendList;
        private DesignContentListAdapter recommendAdapter;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            recommendList = itemView.findViewById(R.id.recommendList);
            recommendAdapter = new DesignContentListAdapter();
            recommendAdapter.setOnDesignContentListener(this);
            // Three vertical columns. Items get their width from the layout listener below.
            recommendList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
            recommendList.setAdapter(recommendAdapter);
            recommendList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int left = DensityUtils.dp2px(4.0F);
                    int right = 0;
                    int top = DensityUtils.dp2px(3.0F);
                    int bottom = DensityUtils.dp2px(3.0F);
                    // Leaves 4 dp on the left of each item, 3 dp above and below, and nothing on
                    // the right.
                    outRect.set(left, top, right, bottom);
                }
            });
            recommendList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int width = right - left;
                    // The item width is recomputed only when the width changes, because
                    // setItemWidth rebinds the whole grid. A 1080 px list at 3x density gives
                    // 1080/3 − 30 = 330 px per item.
                    if (width != oldRight - oldLeft) {
                        int itemWidth = width/3 - DensityUtils.dp2px(10.0F);
                        recommendAdapter.setItemWidth(itemWidth);
                    }
                }
            });
        }

        public void loadRecommendList() {
            // Reads the outer content field at call time, so the request uses whichever design was
            // set most recently.
            if (null == content) return;
            ApiClient.getInstance()
                    .getRecommendTemplates(content.getTemplateID(), 1, 24)
                    .subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateContent>>() {
                        @Override
                        public void onResponse(BaseListResponse<DesignTemplateContent> response) {
                            if (null == response) return;
                            // The grid is replaced only on a successful response with a non-null
                            // list. A failure or a null list leaves the previous recommendations
                            // on screen.
                            if (response.isSucceed() && response.getResultList() != null) {
                                List<DesignTemplateContent> list = response.getResultList().getList();
                                if (list != null && recommendAdapter != null) {
                                    recommendAdapter.setContents(list);
                                }
                            }
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }

                        @Override
                        public void onError(Throwable t) {
                            super.onError(t);
                        }
                    });
        }

        @Override
        public void onItemClick(DesignContent content, int position) {
            // Passes the tapped template and its position in the recommendation grid, not a
            // position in this outer adapter.
            if (listener != null) {
                listener.onRecommendClick(content, position);
            }
        }

        /**
         * Favorite and download actions from the inner grid are not passed on.
         */
        @Override
        public void onItemActionClick(DesignContent content, int position, int actionType) {

        }
    }

    /**
     * Called when an item in the recommendation grid is tapped, after the inner adapter's
     * one-second debounce.
     */
    public interface OnRecommendContentListener {
        void onRecommendClick(DesignContent content, int position);
    }
}
