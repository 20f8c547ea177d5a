/*
 * Builds a home feed in one RecyclerView: an optional banner row, then one function row, then one
 * row per template category. getItemViewType, getItemCount, onBindViewHolder and
 * appendTemplateCategories all use mHasBanner to shift positions by two or by one, so the flag has
 * to match the rows on screen before data arrives. Banner rows auto-advance a ViewPager2 with a
 * Handler loop. The function row shows either a horizontal list or a panel of fixed buttons,
 * chosen by mFunctionMode. Category rows show placeholders, then fetch templates from ApiManager
 * into a map keyed by tag id that every category holder shares. Clicks from each row type go to
 * one OnContentClickListener.
 */
package com.elrebex.base.adapter;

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

import com.elrebex.base.R;
import com.elrebex.base.model.BannerContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateCategory;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.FunctionContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.widget.BannerIndicatorView;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.editor.AppConfigManager;
import app.BaseApplication;
import app.network.ApiManager;
import app.network.ResponseSubscriber;

public class HomeContentEntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder. Only the fact
     * that they differ matters, and they are not final, so reassigning one would send rows to the
     * wrong holder type.
     */
    private static int templateViewType = 2;
    private static int functionViewType = 1;
    private static int bannerViewType = 0;
    static public int normalMode = 0; // 展示五个常用功能按钮
    static public int expandMode = 1; // 展示更多
    /**
     * Created on the first call to setTemplateCategories or appendTemplateCategories and reused
     * after that. Null means there are no category rows, and getItemCount then counts only the
     * banner and function rows.
     */
    private List<DesignTemplateCategory> mTemplateCategoryList;
    private List<BannerContent> mBannerList;
    private List<FunctionContent> mFunctionList;
    /**
     * May be null. Every place that forwards a click checks it first, so clicks before a listener
     * is set are dropped.
     */
    private OnContentClickListener mOnContentClickListener;

    /**
     * Given to each BannerViewHolder's BannerListAdapter when that holder is built. Holders that
     * already exist keep the values they got.
     */
    private int mBannerMarginLeft = 0;
    private int mBannerMarginTop = 0;
    private int mBannerMarginRight = 0;
    private int mBannerMarginBottom = 0;
    /**
     * Set by each BannerViewHolder constructor to the placeholder height it applies. Stays 0 until
     * the first banner row is created.
     */
    private int mBannerHeight = 0;

    /**
     * Read on every function-row bind. setFunctionMode does not notify, so a new mode shows only
     * when that row is next bound.
     */
    private int mFunctionMode = normalMode;
    /**
     * Filled by a post from the FunctionViewHolder constructor, after the row's first layout.
     * getFunctionHeight returns 0 before that.
     */
    private int mFunctionHeight = 0;

    /**
     * Maps templateTagId to the fetched templates. It is created on the first successful response
     * and emptied by clearTemplateCache and clearData. Because all category holders share it, a
     * category bound again skips the network request.
     */
    private Map<Long, List<DesignTemplateContent>> mTemplateContentListCache;
    private int mBannerCornerRadius;
    /**
     * Decides whether position 0 is the banner row. setHasBanner calls no notify method, so the
     * new layout applies from the next refresh.
     */
    private boolean mHasBanner;

    /**
     * One banner row: a ViewPager2 of banners, a page indicator, and a self-reposting Handler task
     * that advances a page every AUTO_SCROLLING_DELAY ms while the row is attached.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        private ViewPager2 mViewPagerBanner;
        private BannerIndicatorView mBannerIndicator;
        private BannerListAdapter mBannerListAdapter;
        /**
         * Updated by onPageSelected, so the auto-scroll task moves on from whatever page the user
         * last settled on, not from its own count.
         */
        private int mCurrentPosition = 0;
        private Handler mHandler;
        private Runnable mAutoScrollingTask;
        /**
         * Milliseconds between automatic steps. It is also the wait after a drag settles, after an
         * attach, and after a bind.
         */
        private long AUTO_SCROLLING_DELAY = 5000;

        /**
         * Reads mBannerCornerRadius and the banner margins at creation time, so setBannerCornerRadius and
         * setBannerMargins must be called before the first banner holder is created; later calls do
         * not reach existing holders.
         */
        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            mViewPagerBanner = itemView.findViewById(R.id.viewpagerBanner);
            mBannerIndicator = itemView.findViewById(R.id.bannerIndicator);
            mBannerListAdapter = new BannerListAdapter();
            mBannerListAdapter.setCornerRadius(mBannerCornerRadius);
            mBannerListAdapter.setMargins(mBannerMarginLeft, mBannerMarginTop, mBannerMarginRight, mBannerMarginBottom);
            mBannerListAdapter.setOnBannerClickListener(new BannerListAdapter.OnBannerClickListener() {
                @Override
                public void onBannerClick(BannerContent bannerContent) {
                    if(mOnContentClickListener != null) {
                        mOnContentClickListener.onBannerClick(bannerContent);
                    }
                }
            });
            mViewPagerBanner.setAdapter(mBannerListAdapter);
            // Reports manual and programmatic page changes. These both keep mCurrentPosition in
            // step and pause or restart the auto-scroll timer.
            mViewPagerBanner.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);

                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    mCurrentPosition = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // The handler and task are assigned further down this constructor, so this
                    // guard ignores any state change that arrives before they exist.
                    if(null == mHandler || null == mAutoScrollingTask) {
                        return;
                    }

                    if(ViewPager2.SCROLL_STATE_IDLE == state) {
                        // 停止滚动的时候重置自动滚动
                        mHandler.removeCallbacks(mAutoScrollingTask);
                        // Removing the task first means a settled swipe restarts a full delay
                        // instead of adding a second queued copy. For example, the next automatic
                        // step comes 5000 ms after the swipe ends.
                        mHandler.postDelayed(mAutoScrollingTask, AUTO_SCROLLING_DELAY);
                    } else if(ViewPager2.SCROLL_STATE_DRAGGING == state) {
                        // 拖动的时候停止自动滚动
                        mHandler.removeCallbacks(mAutoScrollingTask);
                    }
                }
            });

            // Bound after the pager has its adapter, so the indicator follows the pager's pages.
            mBannerIndicator.bindViewPager(mViewPagerBanner);

            // 设置广告的占位高度
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // The height is a fixed fraction of screen width. For example, a 1080 px wide screen
            // gives 1080 × 0.3867 = 417.6, truncated to 417 px.
            layoutParams.height = (int) (DisplayUtils.getScreenWidth(BaseApplication.getInstance()) * 0.3867f);
            itemView.setLayoutParams(layoutParams);
            // Stores the height on the adapter so getBannerHeight can report it to callers.
            mBannerHeight = layoutParams.height;

            // 初始化自动滚动task
            mCurrentPosition = 0;
            mHandler = new Handler();
            mAutoScrollingTask = new Runnable() {
                @Override
                public void run() {
                    // With three banners the task visits 0, 1, 2, 0 and so on. With an empty list
                    // getItemCount is 0, so the position resets to 0 on every run.
                    mCurrentPosition += 1;
                    if(mCurrentPosition >= mBannerListAdapter.getItemCount()) {
                        mCurrentPosition = 0;
                    }

                    // Steps forward scroll smoothly. The wrap back to page 0 passes false, so it
                    // jumps straight there instead of scrolling back across every page.
                    mViewPagerBanner.setCurrentItem(mCurrentPosition,  mCurrentPosition != 0);
                    // Reposts itself, so the loop runs until one of the removeCallbacks calls
                    // stops it.
                    mHandler.postDelayed(this, AUTO_SCROLLING_DELAY);
                }
            };
            // Detaching the row (recycled, or its screen gone) stops the loop; attaching
            // restarts it.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Removing before posting keeps exactly one pending copy, even if attach fires
                    // again without a detach in between.
                    mHandler.removeCallbacks(mAutoScrollingTask);
                    mHandler.postDelayed(mAutoScrollingTask, AUTO_SCROLLING_DELAY);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    mHandler.removeCallbacks(mAutoScrollingTask);
                }
            });
        }

        /**
         * A null list returns early, so the pager keeps its previous banners and the timer is not
         * restarted.
         */
        public void bindBanners(List<BannerContent> bannerContentList) {
            if(bannerContentList == null) {
                return;
            }

            if(mBannerListAdapter != null) {
                mBannerListAdapter.setBanners(bannerContentList);
            }

            // The indicator is sized to the list every time, even when it is hidden for one banner
            // or none.
            mBannerIndicator.setCellCount(bannerContentList.size());
            // 在轮播个数大于1的情况下才显示
            if(bannerContentList.size() > 1) {
                mBannerIndicator.setVisibility(View.VISIBLE);
            } else {
                mBannerIndicator.setVisibility(View.GONE);
            }

            // Restarts the countdown, so the first automatic step comes a full delay after new
            // banners are bound.
            mHandler.removeCallbacks(mAutoScrollingTask);
            mHandler.postDelayed(mAutoScrollingTask, AUTO_SCROLLING_DELAY);
        }
    }

    /**
     * The function row. It has a horizontal list for normal mode and a panel of fixed buttons for
     * expand mode. Which buttons show is decided once, in the constructor.
     */
    class FunctionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RecyclerView mRecyclerViewFunction;
        private FunctionListAdapter mFunctionListAdapter;
        /**
         * One timestamp for every button in this holder, so the one-second debounce in onClick
         * applies across different buttons, not per button.
         */
        private long lastClickTime;
        private LinearLayout mLlayoutExpandContent;
        private FrameLayout mFlayoutImageEdit;
        private FrameLayout mFlayoutRemoveWmk;
        private FrameLayout mFlayoutHd;
        private FrameLayout mFlayoutSplice;
        private FrameLayout mFlayoutAddText;
        private FrameLayout mFlayoutAddWmk;
        private FrameLayout mFlayoutAiCreator;
        private FrameLayout mFlayoutAiMatting0;
        private FrameLayout mFlayoutAiMatting;
        private FrameLayout mFlayoutIdPhoto;
        private TextView mTxtIdPhoto;
        private TextView mTxtDailySignIn;
        private TextView mTxtMomentMaterial;
        private TextView mTxtAddWmk;
        private TextView mTxtCrop;
        private TextView mTxtMark;
        private TextView mTxtAddText;
        private TextView mTxtMatrialCollect;
        private TextView mTxtSticker;
        private TextView mTxtAddFrame;
        private TextView mTxtFormatConvert;
        private TextView mTxtModifyDimension;

        public FunctionViewHolder(@NonNull View itemView) {
            super(itemView);
            mRecyclerViewFunction = itemView.findViewById(R.id.recyv_function_list);
            mLlayoutExpandContent = itemView.findViewById(R.id.llayout_function_expand_content);
            mFlayoutImageEdit = itemView.findViewById(R.id.flayout_image_edit);
            mFlayoutAiCreator = itemView.findViewById(R.id.flayout_ai_creator);
            mFlayoutAiMatting0 = itemView.findViewById(R.id.flayout_ai_matting0);
            mFlayoutAiMatting = itemView.findViewById(R.id.flayout_ai_matting);
            mFlayoutIdPhoto = itemView.findViewById(R.id.flayout_idphoto);
            mFlayoutRemoveWmk = itemView.findViewById(R.id.flayout_remove_wmk);
            mFlayoutHd = itemView.findViewById(R.id.flayout_hd);
            mFlayoutSplice = itemView.findViewById(R.id.flayout_splice);
            mFlayoutAddText = itemView.findViewById(R.id.flayout_addtext);
            mFlayoutAddWmk = itemView.findViewById(R.id.flayout_addwmk);
            mTxtIdPhoto = itemView.findViewById(R.id.txt_idphoto);
            mTxtDailySignIn = itemView.findViewById(R.id.txt_daily_signin);
            mTxtMomentMaterial = itemView.findViewById(R.id.txt_moment_material);
            mTxtMatrialCollect = itemView.findViewById(R.id.txt_material_collect);
            mTxtSticker = itemView.findViewById(R.id.txt_sticker);
            mTxtAddText = itemView.findViewById(R.id.txt_add_text);
            mTxtAddWmk = itemView.findViewById(R.id.txt_addwmk);
            mTxtCrop = itemView.findViewById(R.id.txt_crop);
            mTxtMark = itemView.findViewById(R.id.txt_mark);
            mTxtAddFrame = itemView.findViewById(R.id.txt_add_frame);
            mTxtFormatConvert = itemView.findViewById(R.id.txt_format_convert);
            mTxtModifyDimension = itemView.findViewById(R.id.txt_modify_dimension);

            mFlayoutImageEdit.setOnClickListener(this);
            mFlayoutAiCreator.setOnClickListener(this);
            mFlayoutAiMatting0.setOnClickListener(this);
            mFlayoutAiMatting.setOnClickListener(this);
            mFlayoutIdPhoto.setOnClickListener(this);
            mFlayoutRemoveWmk.setOnClickListener(this);
            mFlayoutHd.setOnClickListener(this);
            mFlayoutSplice.setOnClickListener(this);
            mFlayoutAddText.setOnClickListener(this);
            mFlayoutAddWmk.setOnClickListener(this);
            mTxtIdPhoto.setOnClickListener(this);
            mTxtDailySignIn.setOnClickListener(this);
            mTxtMomentMaterial.setOnClickListener(this);
            mTxtMatrialCollect.setOnClickListener(this);
            mTxtSticker.setOnClickListener(this);
            mTxtAddText.setOnClickListener(this);
            mTxtAddWmk.setOnClickListener(this);
            mTxtCrop.setOnClickListener(this);
            mTxtMark.setOnClickListener(this);
            mTxtAddFrame.setOnClickListener(this);
            mTxtFormatConvert.setOnClickListener(this);
            mTxtModifyDimension.setOnClickListener(this);

            // Read once per holder, so a holder built before the flag changes keeps its old
            // buttons. INVISIBLE keeps a slot's space in the layout, while GONE removes it.
            if (AppConfigManager.getInstance().isAiEnabled()) {
                mFlayoutAiCreator.setVisibility(View.VISIBLE);
                mFlayoutAiMatting0.setVisibility(View.GONE);
                mFlayoutAiMatting.setVisibility(View.VISIBLE);
                mFlayoutIdPhoto.setVisibility(View.INVISIBLE);
                mTxtIdPhoto.setVisibility(DeviceUtil.isTablet() ? View.GONE : View.VISIBLE);
            } else {
                mFlayoutAiCreator.setVisibility(View.INVISIBLE);
                mFlayoutAiMatting0.setVisibility(View.VISIBLE);
                mFlayoutAiMatting.setVisibility(View.INVISIBLE);

                // For example, with AI off on a phone, the id-photo frame and the add-text text
                // entry show. On a tablet, the add-text frame shows and both text entries are
                // gone.
                if (DeviceUtil.isTablet()) {
                    mFlayoutIdPhoto.setVisibility(View.INVISIBLE);
                    mTxtIdPhoto.setVisibility(View.GONE);

                    mFlayoutAddText.setVisibility(View.VISIBLE);
                    mTxtAddText.setVisibility(View.GONE);
                } else {
                    mFlayoutIdPhoto.setVisibility(View.VISIBLE);
                    mTxtIdPhoto.setVisibility(View.GONE);

                    mFlayoutAddText.setVisibility(View.INVISIBLE);
                    mTxtAddText.setVisibility(View.VISIBLE);
                }
            }

            // Either the HD frame shows and add-watermark moves to a text entry, or the
            // add-watermark frame shows and its text entry is gone.
            if (AppConfigManager.getInstance().isAiEnhancerEnabled()) {
                mFlayoutHd.setVisibility(View.VISIBLE);
                mFlayoutAddWmk.setVisibility(View.INVISIBLE);
                mTxtAddWmk.setVisibility(View.VISIBLE);
            } else {
                mFlayoutHd.setVisibility(View.INVISIBLE);
                mFlayoutAddWmk.setVisibility(View.VISIBLE);
                mTxtAddWmk.setVisibility(View.GONE);
            }

            // 这几个文案平板不显示
            mTxtMomentMaterial.setVisibility(DeviceUtil.isTablet() ? View.GONE : View.VISIBLE);
            mTxtDailySignIn.setVisibility(DeviceUtil.isTablet() ? View.GONE : View.VISIBLE);
            mTxtFormatConvert.setVisibility(DeviceUtil.isTablet() ? View.GONE : View.VISIBLE);

            // 素材采集文案不显示
            mTxtMatrialCollect.setVisibility(View.GONE);

            mRecyclerViewFunction.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            mFunctionListAdapter = new FunctionListAdapter();
            mFunctionListAdapter.setOnFunctionClickListener(new FunctionListAdapter.OnFunctionClickListener() {
                @Override
                public void onFunctionClick(FunctionContent functionContent) {
                    if(mOnContentClickListener != null) {
                        mOnContentClickListener.onFunctionClick(functionContent);
                    }
                }
            });
            // Each list item is one fifth of the screen width, minus 6 dp. On a 1080 px screen
            // that is 216 px minus 6 dp. The decoration below adds 2 dp on each side, so each slot
            // is still slightly under a fifth.
            int itemWidth = (DisplayUtils.getScreenWidth(BaseApplication.getInstance()) / 5) - DisplayUtils.dpToPx(6.0f);
            mFunctionListAdapter.setItemWidth(itemWidth);
            mRecyclerViewFunction.setAdapter(mFunctionListAdapter);

            mRecyclerViewFunction.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);

                    outRect.set(DisplayUtils.dpToPx(2.0f), 0, DisplayUtils.dpToPx(2.0f), 0);
                }
            });

            // 记录function部分的高度
            itemView.post(()->recordFunctionHeight(itemView));
        }

        /**
         * In normal mode a null list returns before any visibility change. Expand mode ignores the
         * list. Any other mode value leaves the row as it was.
         */
        public void bindFunctions(int functionMode, List<FunctionContent> functionList) {
            if(normalMode == functionMode) {
                if(functionList == null) {
                    return;
                }
                mRecyclerViewFunction.setVisibility(View.VISIBLE);
                mLlayoutExpandContent.setVisibility(View.GONE);
                if(mFunctionListAdapter != null) {
                    mFunctionListAdapter.setFunctions(functionList);
                }
            } else if(expandMode == functionMode) {
                mRecyclerViewFunction.setVisibility(View.GONE);
                mLlayoutExpandContent.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // A click less than 1000 ms after the previous one is dropped, and it still moves
            // lastClickTime forward. Taps every 600 ms therefore keep being dropped until there is
            // a full second of quiet.
            long currentTime = System.currentTimeMillis();
            float duration = currentTime - lastClickTime;
            lastClickTime = currentTime;
            if(duration < 1000) {
                return;
            }

            // Each button maps to a FunctionContent with a fixed id. Some pairs of views share an
            // id, such as the two matting frames or the id-photo frame and its text. Views not
            // listed here send nothing.
            FunctionContent functionContent = null;
            if(v == mFlayoutImageEdit) {
                functionContent = new FunctionContent(1, "", 0);
            } else if(v == mFlayoutAiCreator) {
                functionContent = new FunctionContent(22, "", 0);
            } else if(v == mFlayoutAiMatting || v == mFlayoutAiMatting0) {
                functionContent = new FunctionContent(2, "", 0);
            } else if(v == mFlayoutRemoveWmk) {
                functionContent = new FunctionContent(3, "", 0);
            } else if(v == mFlayoutHd) {
                functionContent = new FunctionContent(21, "", 0);
            } else if(v == mFlayoutSplice) {
                functionContent = new FunctionContent(9, "", 0);
            } else if(v == mTxtIdPhoto || v == mFlayoutIdPhoto) {
                functionContent = new FunctionContent(16, "", 0);
            } else if(v == mTxtDailySignIn) {
                functionContent = new FunctionContent(12, "", 0);
            }  else if(v == mTxtMomentMaterial) {
                functionContent = new FunctionContent(11, "", 0);
            }  else if(v == mTxtMatrialCollect) {
                functionContent = new FunctionContent(10, "", 0);
            }  else if(v == mTxtSticker) {
                functionContent = new FunctionContent(15, "", 0);
            } else if(v == mFlayoutAddWmk || v == mTxtAddWmk)  {
                functionContent = new FunctionContent(4, "", 0);
            } else if(v == mFlayoutAddText || v == mTxtAddText)  {
                functionContent = new FunctionContent(7, "", 0);
            } else if(v == mTxtMark) {
                functionContent = new FunctionContent(5, "", 0);
            } else if(v == mTxtAddFrame) {
                functionContent = new FunctionContent(6, "", 0);
            } else if(v == mTxtCrop) {
                functionContent = new FunctionContent(8, "", 0);
            } else if(v == mTxtFormatConvert) {
                functionContent = new FunctionContent(13, "", 0);
            } else if(v == mTxtModifyDimension) {
                functionContent = new FunctionContent(14, "", 0);
            }

            if(functionContent != null && mOnContentClickListener != null) {
                mOnContentClickListener.onFunctionClick(functionContent);
            }
        }

        /**
         * Runs from the post in the constructor, after layout. It overwrites the adapter-wide
         * value each time a function holder is created.
         */
        private void recordFunctionHeight(View view) {
            mFunctionHeight = view.getHeight();
        }
    }

    /**
     * One template category row: a title, a "view all" link, and a horizontal list of templates
     * filled from the shared cache or from a request.
     */
    class TemplateCategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView mTxtTitle;
        private TextView mTxtViewAll;
        private RecyclerView mRecyclerViewTemplateCategory;
        private DesignContentListAdapter mTemplateAdapter;
        /**
         * The fixed item width, 26.4% of the real screen width. For example, 1080 px gives 285 px.
         * It also scales the row height in bindCategory.
         */
        private int mItemWidth;
        private long lastClickTime;
        /**
         * The tag id of the category this holder last bound. A late response compares against it,
         * so a reused holder does not show another category's templates.
         */
        private long mBoundTagId;

        public TemplateCategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            mTxtTitle = itemView.findViewById(R.id.txt_title);
            mTxtViewAll = itemView.findViewById(R.id.txt_view_all);
            mRecyclerViewTemplateCategory = itemView.findViewById(R.id.recyv_template_list);
            mItemWidth = (int) (DisplayUtils.getScreenRealWidth(itemView.getContext()) * 0.264f);
            mRecyclerViewTemplateCategory.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            mTemplateAdapter = new DesignContentListAdapter();
            mTemplateAdapter.setListType(0);
            mTemplateAdapter.setItemSize(mItemWidth);
            mTemplateAdapter.setOnDesignContentListener(new DesignContentListAdapter.DesignContentListener() {
                @Override
                public void onItemClick(DesignContent item, int position) {
                    // 跳转到对应的模板
                    if(item instanceof DesignTemplateContent && mOnContentClickListener != null) {
                        mOnContentClickListener.onDesignTemplateClick((DesignTemplateContent) item);
                    }
                }

                @Override
                public void onItemAction(DesignContent item, int position, int actionType) {
                }
            });
            mRecyclerViewTemplateCategory.setAdapter(mTemplateAdapter);
            mRecyclerViewTemplateCategory.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Each item gets 4 dp on both sides. The first item gets 14 dp on its leading
                    // edge and the last item 14 dp on its trailing edge, with the sides swapped in
                    // RTL. A single item takes only the first-item branch.
                    outRect.set(DisplayUtils.dpToPx(4.0f), 0, DisplayUtils.dpToPx(4.0f), 0);

                    int itemPosition = parent.getChildAdapterPosition(view);
                    boolean rtl = (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
                    if(itemPosition == 0) {
                        if(rtl) {
                            outRect.right = DisplayUtils.dpToPx(14);
                        } else {
                            outRect.left = DisplayUtils.dpToPx(14);
                        }
                    } else if((parent.getAdapter().getItemCount() - 1) == itemPosition) {
                        if(rtl) {
                            outRect.left = DisplayUtils.dpToPx(14);
                        } else {
                            outRect.right = DisplayUtils.dpToPx(14);
                        }
                    }
                }
            });
        }

        /**
         * A null category returns early, leaving whatever the holder showed before.
         */
        public void bindCategory(DesignTemplateCategory designTemplateCategory) {
            if(designTemplateCategory == null) {
                return;
            }

            // 设置recyclerview高度
            ViewGroup.LayoutParams layoutParams = mRecyclerViewTemplateCategory.getLayoutParams();
            // The row height follows the category's aspect ratio at mItemWidth. For example, 285
            // px wide for a 600×800 category gives a scale of 0.475, so 800 × 0.475 = 380 px plus
            // 4 dp.
            float scale = (float)mItemWidth / designTemplateCategory.width;
            layoutParams.height = (int)(designTemplateCategory.height * scale) + DisplayUtils.dpToPx(4f);
            mRecyclerViewTemplateCategory.setLayoutParams(layoutParams);

            String title = designTemplateCategory.name;
            // Categories of templateType 2 get an " | H5" suffix on their title. Other types show
            // the bare name.
            if(2 == designTemplateCategory.templateType) {
                title += " | H5";
            }

            mTxtTitle.setText(title);
            mBoundTagId = designTemplateCategory.templateTagId;
            // 填充数据
            if(mTemplateContentListCache != null && mTemplateContentListCache.containsKey(designTemplateCategory.templateTagId)) {
                List<DesignTemplateContent> designTemplateContentList = mTemplateContentListCache.get(designTemplateCategory.templateTagId);
                if(mTemplateAdapter != null && designTemplateContentList != null) {
                    mTemplateAdapter.setItems(designTemplateContentList);
                }
            } else {
                // Five blank items with the category's size act as placeholders. They keep the row
                // at its final height until a response replaces them.
                List<DesignTemplateContent> list = new ArrayList<>();
                for(int i = 0;i < 5;i++) {
                    DesignTemplateContent designTemplateContent = new DesignTemplateContent();
                    designTemplateContent.width = designTemplateCategory.width;
                    designTemplateContent.height = designTemplateCategory.height;
                    list.add(designTemplateContent);
                }

                if(mTemplateAdapter != null) {
                    mTemplateAdapter.setItems(list);
                }

                // The response is written to the shared cache, and to this holder's adapter only
                // if the holder is still bound to this category.
                ResponseSubscriber<BaseListResponse<DesignTemplateContent>> responseSubscriber = new ResponseSubscriber<BaseListResponse<DesignTemplateContent>>() {
                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateContent> response) {
                        // A failed response, or a missing result or list, returns here, so the
                        // placeholders stay until a later bind requests again.
                        if(response == null || !response.isSucceed()) {
                            return;
                        }

                        if(response.getResultList() == null) {
                            return;
                        }

                        List<DesignTemplateContent> contentList = response.getResultList().getList();
                        if(contentList == null) {
                            return;
                        }

                        if(mTemplateContentListCache == null) {
                            mTemplateContentListCache = new HashMap<>();
                        }

                        // The result is cached even if the holder has moved to another category,
                        // so that category loads without a request when it is bound again.
                        mTemplateContentListCache.put(designTemplateCategory.templateTagId, contentList);
                        if(mTemplateAdapter != null && mBoundTagId == designTemplateCategory.templateTagId) {
                            mTemplateAdapter.setItems(contentList);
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
                };

                // 请求数据
                int type = designTemplateCategory.templateType;
                // Only types 1 and 2 send a request. Any other type keeps the five placeholders
                // and caches nothing.
                if(1 == type) {
                    ApiManager.getInstance().getTemplates(designTemplateCategory.templateTagId, designTemplateCategory.width, designTemplateCategory.height, 0, 20).subscribe(responseSubscriber);
                } else if(2 == type) {
                    // H5模板
                    ApiManager.getInstance().getDesignTemplatesBy(designTemplateCategory.templateTagId, designTemplateCategory.width, designTemplateCategory.height, 0, 20).subscribe(responseSubscriber);
                }
            }

            // The listener is replaced on every bind, so "view all" reports the category currently
            // bound. lastClickTime adds a one-second debounce.
            mTxtViewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    float duration = currentTime - lastClickTime;
                    lastClickTime = currentTime;
                    if(duration < 1000) {
                        return;
                    }

                    if(mOnContentClickListener != null) {
                        mOnContentClickListener.onTemplateCategoryClick(designTemplateCategory);
                    }
                }
            });
        }
    }

    public interface OnContentClickListener {
        void onBannerClick(BannerContent bannerContent);
        void onFunctionClick(FunctionContent dataContent);
        void onDesignTemplateClick(DesignTemplateContent designTemplate);
        void onTemplateCategoryClick(DesignTemplateCategory designTemplateCategory);
    }

    /**
     * With a banner, positions 0, 1 and 2+ are banner, function and template. Without one,
     * position 0 is the function row and every later position is a template.
     */
    @Override
    public int getItemViewType(int position) {
        if(mHasBanner) {
            if(position == 0) {
                return bannerViewType;
            } else if(1 == position) {
                return functionViewType;
            } else {
                return templateViewType;
            }
        } else {
            if(position == 0) {
                return functionViewType;
            } else {
                return templateViewType;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if(bannerViewType == viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_design_banner, parent, false);
            viewHolder = new BannerViewHolder(itemView);
        } else if(functionViewType == viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_design_function, parent, false);
            viewHolder = new FunctionViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_design_template_category, parent, false);
            viewHolder = new TemplateCategoryViewHolder(itemView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof BannerViewHolder) {
            // With no banners set, the banner holder is left unbound and its timer is not started
            // by a bind.
            if(mBannerList == null) {
                return;
            }
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            bannerViewHolder.bindBanners(mBannerList);
        } else if(holder instanceof  FunctionViewHolder) {
            FunctionViewHolder functionViewHolder = (FunctionViewHolder) holder;
            functionViewHolder.bindFunctions(mFunctionMode,mFunctionList);
        } else if(holder instanceof  TemplateCategoryViewHolder) {
            // 模板分类
            if(mTemplateCategoryList == null) {
                return;
            }

            // Subtracts the fixed rows in front of the categories. For example, with a banner,
            // position 4 maps to category 2. Without one, it maps to category 3.
            int dataPosition = 0;
            if(mHasBanner) {
                dataPosition = position - 2;
            } else {
                dataPosition = position - 1;
            }

            // Out-of-range positions leave the holder showing its previous category.
            if(dataPosition >= 0 && dataPosition < mTemplateCategoryList.size()) {
                TemplateCategoryViewHolder templateCategoryViewHolder = (TemplateCategoryViewHolder) holder;
                templateCategoryViewHolder.bindCategory(mTemplateCategoryList.get(dataPosition));
            }
        }
    }

    @Override
    public int getItemCount() {
        // For example, three categories with a banner give 5 rows. With no categories there are
        // still 2 rows, or 1 without a banner.
        int count = 0;
        if(mTemplateCategoryList == null) {
            count = 0;
        } else {
            count = mTemplateCategoryList.size();
        }

        if(mHasBanner) {
            // 广告 + 功能构成两个item
            count += 2;
        } else {
            // 功能单独作为一个item存在
            count += 1;
        }

        return count;
    }

    /**
     * Null is ignored, so a previous banner list stays in place.
     */
    public void setBanners(List<BannerContent> bannerContentList) {
        if(bannerContentList == null) {
            return;
        }

        mBannerList = bannerContentList;
        notifyDataSetChanged();
    }

    /**
     * Only stores the values. No notify is sent.
     */
    public void setBannerMargins(int left, int top, int right, int bottom) {
        mBannerMarginLeft = left;
        mBannerMarginTop = top;
        mBannerMarginRight = right;
        mBannerMarginBottom = bottom;
    }

    public void setOnContentClickListener(OnContentClickListener listener) {
        mOnContentClickListener = listener;
    }

    /**
     * In expand mode the list is dropped, not saved for later, so switching back to normal mode
     * needs another setFunctions call.
     */
    public void setFunctions(List<FunctionContent> functionList) {
        if(mFunctionMode != normalMode) {
            return;
        }

        if(functionList == null) {
            return;
        }

        mFunctionList = functionList;
        notifyDataSetChanged();
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * change the rows.
     */
    public void setTemplateCategories(List<DesignTemplateCategory> categoryList) {
        if(categoryList == null) {
            return;
        }

        if(mTemplateCategoryList == null) {
            mTemplateCategoryList = new ArrayList<>();
        }

        mTemplateCategoryList.clear();
        mTemplateCategoryList.addAll(categoryList);
        notifyDataSetChanged();
    }

    /**
     * Only appends. Already-bound rows are not refreshed.
     */
    public void appendTemplateCategories(List<DesignTemplateCategory> categoryList) {
        if(categoryList == null) {
            return;
        }

        if(mTemplateCategoryList == null) {
            mTemplateCategoryList = new ArrayList<>();
        }

        // 分类前面是广告和功能两项，或仅功能一项
        int startPosition = mTemplateCategoryList.size() + (mHasBanner ? 2 : 1);
        mTemplateCategoryList.addAll(categoryList);
        notifyItemRangeInserted(startPosition, categoryList.size());
    }

    /**
     * Same as setTemplateCategories.
     */
    public void setCategoryList(List<DesignTemplateCategory> categoryList) {
        setTemplateCategories(categoryList);
    }

    /**
     * Same as appendTemplateCategories.
     */
    public void addCategoryList(List<DesignTemplateCategory> categoryList) {
        appendTemplateCategories(categoryList);
    }

    /**
     * Removes the categories but keeps banners and functions. It also empties the template cache,
     * so rebound categories request again.
     */
    public void clearData() {
        if(mTemplateCategoryList != null) {
            mTemplateCategoryList.clear();
        }
        clearTemplateCache();
        notifyDataSetChanged();
    }

    public int getBannerHeight() {
        return mBannerHeight;
    }

    public int getFunctionHeight() {
        return mFunctionHeight;
    }

    public void setBannerCornerRadius(int cornerRadius) {
        mBannerCornerRadius = cornerRadius;
    }

    public void setHasBanner(boolean hasBanner) {
        mHasBanner = hasBanner;
    }

    /**
     * A no-op before any response has created the cache.
     */
    public void clearTemplateCache() {
        if(mTemplateContentListCache == null) {
            return;
        }

        mTemplateContentListCache.clear();
    }

    /**
     * Only stores the mode. It takes effect on the next bind of the function row.
     */
    public void setFunctionMode(int functionMode) {
        mFunctionMode = functionMode;
    }
}
