/*
 * Feeds a vertical home list whose rows are an optional banner carousel, a function-entry row, and
 * one horizontally scrolling template row per category. getItemCount, getItemViewType,
 * onBindViewHolder and appendCategories all share the same offset between adapter positions and
 * category indexes: 2 with a header, 1 without. Banner, function and category data arrive through
 * setters that trigger notifications. The banner holder reads the margins and corner radius only
 * when it is created, so set those before the first rows are made. Template lists fetched per
 * category go into a shared cache keyed by tag id, and later binds reuse them until
 * clearContentCache empties it.
 */
package com.dalnevel.poster.adapter;

import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalnevel.poster.DesignApplication;
import com.dalnevel.poster.R;
import com.dalnevel.poster.network.ApiClient;
import com.dalnevel.poster.network.ResponseSubscriber;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.model.BannerContent;
import com.dalnevel.poster.model.DesignContent;
import com.dalnevel.poster.model.DesignTemplateCategory;
import com.dalnevel.poster.model.DesignTemplateContent;
import com.dalnevel.poster.model.FunctionContent;
import com.dalnevel.poster.response.BaseListResponse;
import com.dalnevel.poster.ui.widget.BannerIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeContentEntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public states for setFunctionState; STATE_EMPTY makes FunctionHolder.bind hide the function
     * list and show the placeholder view instead.
     */
    public static int STATE_LOADED = 0;
    public static int STATE_EMPTY = 1;

    /**
     * Receives clicks forwarded from the nested banner, function and template lists and from the
     * category "more" button. Every call site checks the listener for null, so leaving it unset
     * just drops the clicks.
     */
    public interface OnContentClickListener {
        void onDesignContentClick(DesignTemplateContent content);

        void onBannerClick(BannerContent content);

        void onFunctionClick(FunctionContent content);

        void onCategoryMoreClick(DesignTemplateCategory category);
    }

    /**
     * View type codes. onCreateViewHolder treats any value other than banner or function as a
     * template row.
     */
    private static int TYPE_BANNER = 0;
    private static int TYPE_FUNCTION = 1;
    private static int TYPE_DESIGN = 2;

    /**
     * These margins and bannerRadius are passed to the BannerListAdapter only in the BannerHolder
     * constructor, so later changes do not reach a banner row that already exists.
     */
    private int marginLeft = 0;
    private int marginTop = 0;
    private int marginRight = 0;
    private int marginBottom = 0;
    private int bannerRadius;
    /**
     * When true, position 0 is the banner and position 1 the function row. When false there is no
     * banner row and the function row is position 0. setHasHeader does not notify, so changing it
     * after rows are shown needs a separate refresh.
     */
    private boolean hasHeader;

    private List<BannerContent> banners;
    private List<FunctionContent> functions;
    private List<DesignTemplateCategory> categories;
    private OnContentClickListener listener;
    /**
     * bannerHeight and functionHeight are written by the holders as side effects: the first in the
     * BannerHolder constructor, the second after the function row's first layout. Both read 0
     * until then.
     */
    private int bannerHeight = 0;
    /**
     * Passed to FunctionHolder.bind on every bind; setFunctions also refuses new lists unless this
     * is STATE_LOADED.
     */
    private int functionState = STATE_LOADED;
    private int functionHeight = 0;
    /**
     * Created by the first successful template response. It maps a category's templateTagId to its
     * fetched list and is shared by every template row.
     */
    private Map<Long, List<DesignTemplateContent>> contentCache;

    public int getBannerHeight() {
        return bannerHeight;
    }

    public int getFunctionHeight() {
        return functionHeight;
    }

    @Override
    public int getItemCount() {
        // Example: 3 categories with a header give 5 rows (banner, function, 3 categories);
        // without a header they give 4. The function row is counted even while functions is null.
        int count = categories == null ? 0 : categories.size();
        if (hasHeader) count += 2;
        else count += 1;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position past the header rows falls through to the template-row type.
        int type = TYPE_DESIGN;
        if (hasHeader) {
            if (position == 0) {
                type = TYPE_BANNER;
            } else if (1 == position) {
                type = TYPE_FUNCTION;
            }
        } else if (position == 0) {
            type = TYPE_FUNCTION;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerHolder) {
            // With no banners yet the holder is not bound, but its attach listener still schedules
            // the auto-scroll task.
            if (banners == null) return;
            ((BannerHolder) holder).bind(this.banners);
        } else if (holder instanceof FunctionHolder) {
            ((FunctionHolder) holder).bind(functionState, this.functions);
        } else if (holder instanceof DesignContentHolder) {
            if (categories == null) return;
            // Mirrors getItemCount: with a header, position 2 is category 0; without one, position
            // 1 is category 0. The bounds check skips positions that no longer match a category.
            int index = hasHeader ? position - 2 : position - 1;
            if (index >= 0 && index < categories.size()) {
                ((DesignContentHolder) holder).bind(categories.get(index));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (TYPE_BANNER == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_banner, parent, false);
            viewHolder = new BannerHolder(view);
        } else if (TYPE_FUNCTION == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_function, parent, false);
            viewHolder = new FunctionHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_design_content, parent, false);
            viewHolder = new DesignContentHolder(view);
        }
        return viewHolder;
    }

    /**
     * A null list is ignored, so banners can be replaced but never cleared. The list is kept by
     * reference, and the full refresh rebinds every row.
     */
    public void setBanners(List<BannerContent> banners) {
        if (banners == null) return;
        this.banners = banners;
        notifyDataSetChanged();
    }

    /**
     * Takes effect only for banner holders created after this call.
     */
    public void setMargins(int left, int top, int right, int bottom) {
        this.marginLeft = left;
        this.marginTop = top;
        this.marginRight = right;
        this.marginBottom = bottom;
    }

    public void setBannerRadius(int bannerRadius) {
        this.bannerRadius = bannerRadius;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public void setOnContentClickListener(OnContentClickListener listener) {
        this.listener = listener;
    }

    /**
     * After clearing, the next bind of each category row shows placeholders and requests its
     * templates again. Rows already on screen are not rebound.
     */
    public void clearContentCache() {
        if (contentCache == null) return;
        contentCache.clear();
    }

    /**
     * Shows banners in a ViewPager2 with an indicator and advances one page every autoScrollDelay
     * ms through a Handler loop. A drag cancels the pending step, and returning to idle starts a
     * fresh delay.
     */
    class BannerHolder extends RecyclerView.ViewHolder {
        private ViewPager2 bannerPager;
        private BannerIndicatorView indicator;
        private BannerListAdapter bannerAdapter;

        private Handler handler;
        private Runnable autoScrollTask;
        private long autoScrollDelay = 5000;
        /**
         * Updated both by onPageSelected and by the auto-scroll task, so after a manual swipe the
         * cycle continues from the page the user chose.
         */
        private int currentPage = 0;

        public BannerHolder(View v) {
            super(v);
            bannerPager = v.findViewById(R.id.bannerPager);
            indicator = v.findViewById(R.id.indicator);
            bannerAdapter = new BannerListAdapter();
            bannerAdapter.setCornerRadius(bannerRadius);
            bannerAdapter.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            bannerAdapter.setOnBannerClickListener(new BannerListAdapter.OnBannerClickListener() {
                @Override
                public void onBannerClick(BannerContent content) {
                    if (listener != null) listener.onBannerClick(content);
                }
            });
            bannerPager.setAdapter(bannerAdapter);
            bannerPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    currentPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // The callback is registered before handler and autoScrollTask are assigned
                    // further down, so page events fired in between are ignored instead of
                    // failing.
                    if (handler == null || autoScrollTask == null) return;
                    if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        // Removing before posting keeps at most one pending task, so repeated idle
                        // events cannot stack into faster scrolling.
                        handler.removeCallbacks(autoScrollTask);
                        handler.postDelayed(autoScrollTask, autoScrollDelay);
                    } else if (ViewPager2.SCROLL_STATE_DRAGGING == state) {
                        handler.removeCallbacks(autoScrollTask);
                    }
                }
            });
            indicator.bindViewPager(bannerPager);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // The height is 38.67% of the display width; for example, 1080 px gives (int) 417.6 =
            // 417 px.
            params.height = (int) (DensityUtils.getDisplayWidth(DesignApplication.getContext()) * 0.3867f);
            v.setLayoutParams(params);
            // Published for getBannerHeight.
            bannerHeight = params.height;
            currentPage = 0;
            handler = new Handler();
            autoScrollTask = new Runnable() {
                @Override
                public void run() {
                    currentPage++;
                    // Wraps to the first page after the last: with 3 banners the pages go 0, 1, 2,
                    // 0. With no banners, currentPage is reset to 0 on every tick.
                    if (currentPage >= bannerAdapter.getItemCount()) {
                        currentPage = 0;
                    }
                    // Forward steps scroll smoothly; the jump back to page 0 is instant.
                    bannerPager.setCurrentItem(currentPage, currentPage != 0);
                    // Reposts itself, so the loop runs until a dragging state, a new bind or
                    // detaching the row removes it.
                    handler.postDelayed(this, autoScrollDelay);
                }
            };
            // Attaching restarts the timer and detaching stops it, so an off-screen or recycled
            // banner row does not keep posting page changes.
            v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    handler.removeCallbacks(autoScrollTask);
                    handler.postDelayed(autoScrollTask, autoScrollDelay);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    handler.removeCallbacks(autoScrollTask);
                }
            });
        }

        /**
         * Swaps in the banner list and shows the indicator only for more than one banner. It
         * restarts the timer for a full delay, but currentPage is not reset.
         */
        public void bind(List<BannerContent> data) {
            if (data == null) return;
            if (bannerAdapter != null) {
                bannerAdapter.setBanners(data);
            }
            indicator.setCellCount(data.size());
            if (data.size() > 1) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.GONE);
            }
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, autoScrollDelay);
        }
    }

    /**
     * Function entries come from two sources: a horizontal list filled from the adapter's
     * functions, and thirteen fixed views from the layout whose clicks build a FunctionContent
     * with a constant id.
     */
    class FunctionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RecyclerView functionList;
        private FunctionListAdapter functionAdapter;
        private LinearLayout placeholderView;

        private FrameLayout firstEntry;
        private FrameLayout secondEntry;
        private FrameLayout thirdEntry;
        private FrameLayout tenthEntry;
        private FrameLayout eleventhEntry;
        private FrameLayout twelfthEntry;
        private TextView fourthEntry;
        private TextView seventhEntry;
        private TextView fifthEntry;
        private TextView ninthEntry;
        private TextView sixthEntry;
        private TextView eighthEntry;
        private TextView thirteenthEntry;

        public FunctionHolder(View v) {
            super(v);
            functionList = v.findViewById(R.id.functionList);
            placeholderView = v.findViewById(R.id.placeholderView);
            firstEntry = v.findViewById(R.id.firstEntry);
            secondEntry = v.findViewById(R.id.secondEntry);
            thirdEntry = v.findViewById(R.id.thirdEntry);
            tenthEntry = v.findViewById(R.id.tenthEntry);
            eleventhEntry = v.findViewById(R.id.eleventhEntry);
            twelfthEntry = v.findViewById(R.id.twelfthEntry);
            fourthEntry = v.findViewById(R.id.fourthEntry);
            seventhEntry = v.findViewById(R.id.seventhEntry);
            fifthEntry = v.findViewById(R.id.fifthEntry);
            ninthEntry = v.findViewById(R.id.ninthEntry);
            sixthEntry = v.findViewById(R.id.sixthEntry);
            eighthEntry = v.findViewById(R.id.eighthEntry);
            thirteenthEntry = v.findViewById(R.id.thirteenthEntry);
            functionList.setLayoutManager(new LinearLayoutManager(v.getContext(), LinearLayoutManager.HORIZONTAL, false));
            functionAdapter = new FunctionListAdapter();
            functionAdapter.setOnFunctionClickListener(new FunctionListAdapter.OnFunctionClickListener() {
                @Override
                public void onFunctionClick(FunctionContent content) {
                    if (listener != null) listener.onFunctionClick(content);
                }
            });
            // Each list item is a fifth of the display width minus dp2px(6); for example, 1080 px
            // gives 216 px minus that amount.
            functionAdapter.setItemWidth(DensityUtils.getDisplayWidth(DesignApplication.getContext()) / 5 - DensityUtils.dp2px(6.0f));
            functionList.setAdapter(functionAdapter);
            functionList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Gives every item the same 2 dp offset on the left and right and no vertical
                    // spacing.
                    outRect.set(DensityUtils.dp2px(2.0f), 0, DensityUtils.dp2px(2.0f), 0);
                }
            });
            firstEntry.setOnClickListener(this);
            secondEntry.setOnClickListener(this);
            thirdEntry.setOnClickListener(this);
            tenthEntry.setOnClickListener(this);
            eleventhEntry.setOnClickListener(this);
            twelfthEntry.setOnClickListener(this);
            fourthEntry.setOnClickListener(this);
            seventhEntry.setOnClickListener(this);
            fifthEntry.setOnClickListener(this);
            ninthEntry.setOnClickListener(this);
            sixthEntry.setOnClickListener(this);
            eighthEntry.setOnClickListener(this);
            thirteenthEntry.setOnClickListener(this);
            // Posted so the height is read after the first layout pass; in the constructor the
            // view still measures 0.
            v.post(() -> {
                recordHeight(v);
            });
        }

        private void recordHeight(View v) {
            functionHeight = v.getHeight();
        }

        /**
         * With STATE_LOADED and a null list nothing changes, so the row keeps its previous
         * visibility and contents. Values other than the two state constants are ignored.
         */
        public void bind(int state, List<FunctionContent> functions) {
            if (STATE_LOADED == state) {
                if (functions == null) return;
                functionList.setVisibility(View.VISIBLE);
                placeholderView.setVisibility(View.GONE);
                if (functionAdapter != null) {
                    functionAdapter.setContents(functions);
                }
            } else if (STATE_EMPTY == state) {
                functionList.setVisibility(View.GONE);
                placeholderView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * One timestamp is shared by all thirteen fixed entries, so the one-second window also
         * blocks a quick click on a different entry.
         */
        private long lastClickTime;

        @Override
        public void onClick(View v) {
            // ignore clicks within one second of the previous one
            long t = System.currentTimeMillis();
            // On the first click lastClickTime is 0, so d is the whole current timestamp and the
            // click passes.
            float d = t - lastClickTime;
            lastClickTime = t;
            if (d < 1000) return;
            // Each fixed view maps to one constant id from 1 to 13. A view that matches none
            // leaves function null, and nothing is reported.
            FunctionContent function = null;
            if (v == firstEntry) {
                function = new FunctionContent(1, "", 0);
            } else if (v == secondEntry) {
                function = new FunctionContent(2, "", 0);
            } else if (v == thirdEntry) {
                function = new FunctionContent(3, "", 0);
            } else if (v == tenthEntry) {
                function = new FunctionContent(10, "", 0);
            } else if (v == eleventhEntry) {
                function = new FunctionContent(11, "", 0);
            } else if (v == twelfthEntry) {
                function = new FunctionContent(12, "", 0);
            } else if (v == fourthEntry) {
                function = new FunctionContent(4, "", 0);
            } else if (v == seventhEntry) {
                function = new FunctionContent(7, "", 0);
            } else if (v == fifthEntry) {
                function = new FunctionContent(5, "", 0);
            } else if (v == ninthEntry) {
                function = new FunctionContent(9, "", 0);
            } else if (v == sixthEntry) {
                function = new FunctionContent(6, "", 0);
            } else if (v == eighthEntry) {
                function = new FunctionContent(8, "", 0);
            } else if (v == thirteenthEntry) {
                function = new FunctionContent(13, "", 0);
            }
            if (function != null) {
                if (listener != null) listener.onFunctionClick(function);
            }
        }
    }

    /**
     * Shows one category row: a title, a "more" button and a horizontal list of templates whose
     * height follows the category's aspect ratio. The list is filled from contentCache or from a
     * network request.
     */
    class DesignContentHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView moreView;
        private RecyclerView listView;
        private DesignContentListAdapter contentAdapter;
        private int cellWidth;

        public DesignContentHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.topic);
            moreView = v.findViewById(R.id.more);
            listView = v.findViewById(R.id.designList);
            // Cells are 26.4% of the screen width; for example, 1080 px gives (int) 285.1 = 285
            // px.
            cellWidth = (int) (DensityUtils.getScreenWidth(v.getContext()) * 0.264f);
            listView.setLayoutManager(new LinearLayoutManager(v.getContext(), LinearLayoutManager.HORIZONTAL, false));
            contentAdapter = new DesignContentListAdapter();
            contentAdapter.setFilterType(0);
            contentAdapter.setItemWidth(cellWidth);
            contentAdapter.setOnDesignContentListener(new DesignContentListAdapter.OnDesignContentListener() {
                @Override
                public void onItemClick(DesignContent content, int position) {
                    // Only DesignTemplateContent items are forwarded; other DesignContent types
                    // and action clicks are dropped.
                    if (content instanceof DesignTemplateContent) {
                        if (listener != null)
                            listener.onDesignContentClick((DesignTemplateContent) content);
                    }
                }

                @Override
                public void onItemActionClick(DesignContent content, int position, int actionType) {

                }
            });
            listView.setAdapter(contentAdapter);
            listView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.set(DensityUtils.dp2px(4.0f), 0, DensityUtils.dp2px(4.0f), 0);
                    // Inner items get 4 dp on each side, the first item 14 dp on the left and the
                    // last 14 dp on the right. A single item matches only the first branch, so its
                    // right offset stays 4 dp.
                    int position = parent.getChildAdapterPosition(view);
                    if (position == 0) {
                        outRect.left = DensityUtils.dp2px(14.0f);
                    } else if (parent.getAdapter().getItemCount() - 1 == position) {
                        outRect.right = DensityUtils.dp2px(14.0f);
                    }
                }
            });
        }

        private long lastClickTime;
        /**
         * Records which category this holder shows now, so a late response for a category the
         * recycled holder has since left is only cached, not displayed.
         */
        private Long boundTagId;

        public void bind(DesignTemplateCategory category) {
            if (category == null) return;
            boundTagId = category.templateTagId;
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Scales the category's aspect ratio to cellWidth and adds 4 dp; for example, a
            // 600×900 category with 285 px cells gives (int)(900 × 0.475) = 427 px plus 4 dp.
            params.height = (int) (category.height * ((float) cellWidth / (float) category.width)) + DensityUtils.dp2px(4.0f);
            listView.setLayoutParams(params);
            titleView.setText(category.name);
            // A cached entry is used even when it is an empty list; only a missing key triggers a
            // request.
            if (contentCache != null && contentCache.containsKey(category.templateTagId)) {
                List<DesignTemplateContent> contents = contentCache.get(category.templateTagId);
                if (contentAdapter != null && contents != null) {
                    contentAdapter.setContents(contents);
                }
            }else {
                // show five empty placeholder cells while the real list loads
                List<DesignTemplateContent> contents = new ArrayList<>();
                for (int i = 0; i < 5; i++) {
                    // Placeholders copy only width and height, so their cells already take the
                    // final size.
                    DesignTemplateContent content = new DesignTemplateContent();
                    content.width = category.width;
                    content.height = category.height;
                    contents.add(content);
                }
                if (contentAdapter != null) {
                    contentAdapter.setContents(contents);
                }
                // Requests the first 20 templates. The response is cached, and shown only if this
                // holder is still bound to the requested category.
                ApiClient.getInstance().getTemplateList(category.templateTagId, category.width, category.height, 0, 20)
                        .subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateContent>>() {
                            @Override
                            public void onResponse(BaseListResponse<DesignTemplateContent> response) {
                                // A failed, empty or listless response leaves the placeholders
                                // showing and caches nothing, so the next bind of this category
                                // requests again.
                                if (response != null && response.isSucceed()) {
                                    if (response.getResultList() != null) {
                                        List<DesignTemplateContent> temp = response.getResultList().getList();
                                        if (temp == null) return;
                                        if (contentCache == null)
                                            contentCache = new HashMap<>();
                                        // Cached even if the holder has moved on to another
                                        // category, so rebinding this category later skips the
                                        // request.
                                        contentCache.put(category.templateTagId, temp);
                                        if (contentAdapter != null && boundTagId != null
                                                && boundTagId.equals(category.templateTagId)) {
                                            contentAdapter.setContents(temp);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                super.onError(throwable);
                            }
                        });

            }
            // A new listener is set on each bind and captures the current category, so "more"
            // reports the category bound last. This debounce timestamp belongs to each holder.
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long t = System.currentTimeMillis();
                    float d = t - lastClickTime;
                    lastClickTime = t;
                    if (d < 1000) return;
                    if (listener != null) listener.onCategoryMoreClick(category);
                }
            });
        }
    }

    /**
     * Only stores the state; rows change on the next notification. Call it with STATE_LOADED
     * before setFunctions, or that list is dropped.
     */
    public void setFunctionState(int functionState) {
        this.functionState = functionState;
    }

    /**
     * A list passed while the state is not STATE_LOADED, or a null list, is discarded rather than
     * kept for later.
     */
    public void setFunctions(List<FunctionContent> functions) {
        if (this.functionState == STATE_LOADED && functions != null) {
            this.functions = functions;
            notifyDataSetChanged();
        }
    }

    /**
     * Copies the items into the adapter's own list, while setBanners and setFunctions keep the
     * caller's list. Null is ignored, and an empty list removes all category rows.
     */
    public void setCategories(List<DesignTemplateCategory> categories) {
        if (categories == null) return;
        if (this.categories == null) {
            this.categories = new ArrayList<>();
        }
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    public void appendCategories(List<DesignTemplateCategory> categories) {
        if (categories == null) return;
        if (this.categories == null) {
            this.categories = new ArrayList<>();
        }
        // The first inserted position lies just past the last existing row: with a header and 3
        // categories, new rows start at position 5.
        int start = this.categories.size() + (hasHeader ? 2 : 1);
        this.categories.addAll(categories);
        notifyItemRangeInserted(start, categories.size());
    }
}
