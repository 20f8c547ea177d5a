/*
 * Builds the home screen: a search bar with local history and server suggestions, a refreshable
 * paged list of banners, function entries and template categories, and a countdown strip for a VIP
 * discount. initView binds the views, creates both adapters and attaches the listeners; initData
 * then calls U, which reloads banners and the first page of categories, and also loads the
 * function entries and the VIP combos. The search bar switches the screen between two modes
 * through setSearchMode, which decides whether the history list or the content list is visible.
 * The discount countdown is driven by a Timer whose ticks are posted through a Handler, and both
 * are torn down in onDestroyView and dismissDiscount.
 */
package com.dalnevel.poster.fragment;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.activity.LoginActivity;
import com.dalnevel.poster.activity.MainActivity2;
import com.dalnevel.poster.activity.TemplateSearchActivity;
import com.dalnevel.poster.activity.VipActivity;
import com.dalnevel.poster.activity.WebViewActivity;
import com.dalnevel.poster.adapter.BaseRecyclerAdapter;
import com.dalnevel.poster.adapter.HomeContentEntryAdapter;
import com.dalnevel.poster.adapter.SearchHistoryAdapter;
import com.dalnevel.poster.db.TemplateSearchHistoryModel;
import com.dalnevel.poster.db.history.SearchHistoryItem;
import com.dalnevel.poster.fragment.common.BaseFragment;
import com.dalnevel.poster.network.ApiClient;
import com.dalnevel.poster.network.ResponseSubscriber;
import com.dalnevel.poster.manager.AppConfig;
import com.dalnevel.poster.manager.ContentRouter;
import com.dalnevel.poster.util.display.DisplayUtils;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.util.KeyboardUtils;
import com.dalnevel.poster.model.BannerContent;
import com.dalnevel.poster.model.DesignTemplateCategory;
import com.dalnevel.poster.model.DesignTemplateContent;
import com.dalnevel.poster.model.DesignTemplateSearchInfo;
import com.dalnevel.poster.model.FunctionContent;
import com.dalnevel.poster.model.VipComboContent;
import com.dalnevel.poster.response.BaseListResponse;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.ui.dialog.DesignContentPreviewDialog;
import com.dalnevel.poster.ui.dialog.DesignSizeSelectionDialog;
import com.dalnevel.poster.ui.popupWindow.UnlockPromptWindow;
import com.dalnevel.poster.ui.widget.EmptyPageView;
import com.dalnevel.poster.user.UserCache;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.i_2;
import com.scwang.smartrefresh.layout.g.b_2;
import com.scwang.smartrefresh.layout.g.d_2;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.LitePal;

/**
 * 首页，作为首页展示
 */
public class HomeFragment2 extends BaseFragment implements b_2, d_2, TextWatcher, TextView.OnEditorActionListener,
        View.OnFocusChangeListener, HomeContentEntryAdapter.OnContentClickListener {

    /**
     * Every bound view is null until ButterKnife.bind runs at the start of initView, so no method
     * here may touch these fields before initView.
     */
    @BindView(R.id.cancel_txt)
    TextView mCancelTxtView;
    @BindView(R.id.clear_text_img)
    ImageView mClearTextImgView;
    @BindView(R.id.content_entry_recycler_view)
    RecyclerView mContentEntryRecyView;
    @BindView(R.id.content_refresh_layout)
    SmartRefreshLayout mContentRefreshLayout;
    @BindView(R.id.create_img)
    ImageView mCreateImgView;
    @BindView(R.id.empty_page_custom_view)
    EmptyPageView mEmptyPageCustomView;
    @BindView(R.id.search_edit_text)
    EditText mSearchEditText;
    @BindView(R.id.search_history_layout)
    LinearLayout mSearchHistoryLayout;
    @BindView(R.id.search_history_recycler_view)
    RecyclerView mSearchHistoryRecyView;
    @BindView(R.id.search_history_title_txt)
    TextView mSearchHistoryTitleTxtView;
    @BindView(R.id.vip_discount_countdown_txt)
    TextView mVipDiscountCountdownTxtView;
    @BindView(R.id.vip_discount_desc_txt)
    TextView mVipDiscountDescTxtView;
    @BindView(R.id.vip_discount_layout)
    LinearLayout mVipDiscountLayout;
    @BindView(R.id.vip_img)
    ImageView mVipImgView;

    /**
     * 搜索历史及联想词列表适配器
     */
    private SearchHistoryAdapter searchHistoryAdapter;
    /**
     * Mode for normal browsing: the content list and header buttons show and the history list is
     * hidden.
     */
    private static final int SEARCH_MODE_NONE = 0;
    /**
     * 搜索模式
     */
    private int searchMode = 0;
    /**
     * Mode for typing in the search box: the history or suggestion list replaces the content list.
     * loadSearchSuggestions drops any response that arrives outside this mode.
     */
    private static final int SEARCH_MODE_TYPING = 1;
    /**
     * 当前模板列表页数
     */
    private int currentPage = 1;
    /**
     * Adapter for the content list, created in initView. Banners, function entries and categories
     * are pushed into it by separate loaders, each of which skips the update while it is null.
     */
    private HomeContentEntryAdapter contentEntryAdapter;
    /**
     * 处理限时折扣计时任务的Handler
     */
    private Handler handler = null;
    /**
     * 限时折扣定时器
     */
    private Timer discountTimer = null;
    /**
     * 全部内容列表已经滚动的像素距离
     */
    private int scrollOffset = 0;
    /**
     * 非vip用户是否已经展示解锁提示：
     * 解锁提示只在第一次滚动到合适位置时展示
     */
    private boolean unlockPromptShown = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_2;
    }

    /**
     * 获取首页功能入口
     */
    private void loadFunctionEntries() {
        // Function entries come from a local router rather than the network, so they can be
        // reloaded cheaply when returning from another screen.
        List<FunctionContent> result = ContentRouter.getInstance().getFunctionContents(getContext());
        if (null != contentEntryAdapter && null != result) {
            contentEntryAdapter.setFunctions(result);
        }
    }

    private void loadSearchHistory() {
        // Showing the title marks the list as history. loadSearchSuggestions hides it when the
        // same list shows suggestions.
        mSearchHistoryTitleTxtView.setVisibility(View.VISIBLE);
        // Ordering by searchTime descending puts the most recent keyword first. saveSearchKeyword
        // refreshes searchTime on reuse, so a repeated keyword moves back to the top.
        List<TemplateSearchHistoryModel> source = LitePal.order("searchTime desc").find(TemplateSearchHistoryModel.class);
        if (null != searchHistoryAdapter && null != source) {
            searchHistoryAdapter.setHistory(source);
        }
    }

    /**
     * 异步接口：获取首页banner
     */
    private void loadBanners() {
        // Only a successful response with a non-null list replaces the banners. A failed or empty
        // response leaves the current banners in place.
        ApiClient.getInstance().getHomeBanners().v(new ResponseSubscriber<BaseListResponse<BannerContent>>() {
            @Override
            public void onResponse(BaseListResponse<BannerContent> bannerListResponse) {
                if (null == bannerListResponse) {
                    return;
                }
                if (bannerListResponse.isSucceed()) {
                    if (null == bannerListResponse.getResultList()) {
                        return;
                    }

                    List<BannerContent> result = bannerListResponse.getResultList().getList();
                    if (null != contentEntryAdapter && null != result) {
                        contentEntryAdapter.setBanners(result);
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // This runs on both completion and error, so the refresh state is finished
                // whichever way the request ends.
                mContentRefreshLayout.p();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mContentRefreshLayout.p();
            }
        });
    }

    /**
     * 获取模板分类列表
     */
    private void loadTemplateCategories() {
        // Requests page currentPage with 20 categories per page. A result on page 1 replaces the
        // list and any later page is appended.
        ApiClient.getInstance().getTemplateCategories(currentPage, 20).v(new ResponseSubscriber<BaseListResponse<DesignTemplateCategory>>() {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateCategory> responseResponse) {
                if (null == responseResponse) {
                    return;
                }
                if (!responseResponse.isSucceed() || null == responseResponse.getResultList()) {
                    return;
                }

                List<DesignTemplateCategory> categories = responseResponse.getResultList().getList();
                // An empty or failed page returns before the counter below moves, so the next
                // load-more asks for the same page again.
                if (null == categories || categories.isEmpty()) {
                    return;
                }

                if (null != contentEntryAdapter) {
                    if (1 == currentPage) {
                        contentEntryAdapter.setCategories(categories);
                    } else {
                        contentEntryAdapter.appendCategories(categories);
                    }
                }
                // 递增分页
                ++currentPage;
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                mContentRefreshLayout.p();
                mContentRefreshLayout.k();
                // Completion shows the list and hides the empty page even when the response was
                // unsuccessful or empty. Only onError switches to the error page.
                mContentEntryRecyView.setVisibility(View.VISIBLE);
                mEmptyPageCustomView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mContentRefreshLayout.p();
                mContentRefreshLayout.k();
                mContentEntryRecyView.setVisibility(View.GONE);
                mEmptyPageCustomView.setVisibility(View.VISIBLE);
                // The empty page's action button calls U, which retries from page 1.
                mEmptyPageCustomView.setIsError(true);
            }
        });
    }

    /**
     * 异步接口：获取搜索联想词
     * @param keyword 搜索词
     */
    private void loadSearchSuggestions(String keyword) {
        // Suggestions are requested on each text change, so responses can come back out of order.
        ApiClient.getInstance().getSearchSuggestions(keyword).v(new ResponseSubscriber<BaseListResponse<DesignTemplateSearchInfo>>() {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateSearchInfo> listResponse) {
                if (null == listResponse) {
                    return;
                }
                if (listResponse.isSucceed()) {
                    if (null == listResponse.getResultList()) {
                        return;
                    }

                    // Stale-response guard: the result is dropped if the user has left typing mode
                    // or the box text no longer equals the keyword this request was made for. For
                    // example, a reply for "ca" that arrives after the text became "cat" is
                    // ignored.
                    if (SEARCH_MODE_TYPING != searchMode
                            || !TextUtils.equals(keyword, mSearchEditText.getText().toString())) {
                        return;
                    }

                    mSearchHistoryLayout.setVisibility(View.VISIBLE);
                    mSearchHistoryTitleTxtView.setVisibility(View.GONE);
                    List<DesignTemplateSearchInfo> resultList = listResponse.getResultList().getList();
                    if (null != searchHistoryAdapter) {
                        // The suggestion list replaces the history in the same adapter, and the
                        // title is hidden so it is not read as history.
                        searchHistoryAdapter.setHistory(resultList);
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

    /**
     * 保存本次搜索的关键词
     * @param keyword 搜索关键词
     */
    private void saveSearchKeyword(String keyword) {
        // LitePal's saveOrUpdate with the condition keyWord=? updates rows that already hold this
        // keyword and inserts a new row only when none match. This keeps one row per keyword with
        // the newest time.
        TemplateSearchHistoryModel model = new TemplateSearchHistoryModel();
        model.setKeyWord(keyword);
        model.setSearchTime(System.currentTimeMillis());
        model.saveOrUpdate("keyWord=?", keyword);
    }

    /**
     * 开始计时折扣剩余时长
     * @param discount 折扣
     * @param price    价格
     * @param endTime  折扣结束时间
     */
    private void startDiscountCountdown(String discount, String price, long endTime) {
        // Single-element arrays let the lambda posted below write the values, because a lambda can
        // only capture effectively final locals.
        final long[] hour = new long[1];
        final long[] min = new long[1];
        final long[] second = new long[1];

        if (null != mVipDiscountLayout) {
            mVipDiscountLayout.setVisibility(View.VISIBLE);
        }

        // 折扣描述
        if (!TextUtils.isEmpty(discount) && null != mVipDiscountDescTxtView) {
            // The discount fraction is shown multiplied by ten and truncated, e.g. "0.8" gives 8
            // and "0.85" gives 8. A non-numeric string would throw NumberFormatException here.
            mVipDiscountDescTxtView.setText(String.format(getString(R.string.vip_discount), (int) (Float.parseFloat(discount) * 10)));
        }

        // Any earlier countdown is cancelled first, so a second call never leaves two timers
        // updating the same text.
        if (null != discountTimer) {
            discountTimer.cancel();
            discountTimer = null;
        }

        if (null == handler) {
            // The handler is created once and reused, so removeCallbacksAndMessages in
            // onDestroyView clears every pending tick.
            handler = new Handler();
        }

        discountTimer = new Timer();
        // Ticks start immediately and then repeat every 1000 ms. The remaining whole seconds are
        // computed on the timer thread, and the view work is posted through the handler to the
        // thread that created it.
        discountTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long diff = (endTime - System.currentTimeMillis()) / 1000;
                if (null != handler) {
                    handler.post(() -> {
                        // Once the end time has passed, the timer stops itself and the strip is
                        // hidden.
                        if (diff <= 0) {
                            if (discountTimer != null) {
                                discountTimer.cancel();
                                discountTimer = null;
                            }
                            if (null != mVipDiscountLayout) {
                                mVipDiscountLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // Splits the remaining seconds into h:m:s. For diff = 3725, hour = 1,
                            // total minutes = 62, minutes = 62 - 60 = 2, seconds = 3725 - 3600 -
                            // 120 = 5, and the text is "01：02：05". Hours are not capped at 24, so
                            // 100 hours shows as "100".
                            long hour1 = diff / 3600;
                            long max = diff / 60;
                            hour[0] = hour1;
                            min[0] = max - hour[0] * 60;
                            second[0] = diff - hour[0] * 3600 - min[0] * 60;
                            if (null != mVipDiscountCountdownTxtView) {
                                mVipDiscountCountdownTxtView.setText(String.format("%s：%s：%s",
                                        hour[0] < 10 ? "0" + hour[0] : "" + hour[0],
                                        min[0] < 10 ? "0" + min[0] : "" + min[0],
                                        second[0] < 10 ? "0" + second[0] : "" + second[0]));
                            }
                        }

                    });
                }
            }
        }, 0, 1000);
    }

    /**
     * Setting the mode it already has does nothing, which avoids redoing visibility changes on
     * repeated focus events.
     */
    private void setSearchMode(int searchMode) {
        if (this.searchMode == searchMode) {
            return;
        }

        this.searchMode = searchMode;

        if (SEARCH_MODE_NONE == this.searchMode) {
            mSearchHistoryLayout.setVisibility(View.GONE);
            mContentRefreshLayout.setVisibility(View.VISIBLE);

            mVipImgView.setVisibility(View.VISIBLE);
            mCancelTxtView.setVisibility(View.GONE);
            mCreateImgView.setVisibility(View.VISIBLE);

            // The content layout is shown in this branch without any check on the empty page.
            if (mEmptyPageCustomView.getVisibility() != View.VISIBLE) {
                mContentRefreshLayout.setVisibility(View.VISIBLE);
            }
        } else if (SEARCH_MODE_TYPING == searchMode) {
            mSearchHistoryLayout.setVisibility(View.VISIBLE);
            // While typing, the search list takes the content area and the VIP and create buttons
            // give way to the cancel button.
            mContentRefreshLayout.setVisibility(View.GONE);

            mVipImgView.setVisibility(View.GONE);
            mCancelTxtView.setVisibility(View.VISIBLE);
            mCreateImgView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView() {
        super.initView();

        ButterKnife.bind(this, rootView);

        // A configured hint doubles as the default query: onEditorAction searches for it when the
        // box is empty.
        String keyword = AppConfig.getInstance().getSearchHint();
        if (!TextUtils.isEmpty(keyword)) {
            mSearchEditText.setHint(keyword);
        }

        mSearchEditText.addTextChangedListener(this);
        mSearchEditText.setOnEditorActionListener(this);
        mSearchEditText.setOnFocusChangeListener(this);

        // 初始化搜索联想词列表
        searchHistoryAdapter = new SearchHistoryAdapter(SearchHistoryAdapter.getDefaultTypeId());
        // Clicking a history or suggestion row records the keyword and leaves typing mode before
        // opening the search screen, so the home screen is back in normal mode on return.
        searchHistoryAdapter.setOnItemEventListener(new BaseRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(RecyclerView.ViewHolder viewHolder, String actionName, View view, Object data, int source) {
                if (TextUtils.equals("click", actionName)) {
                    int position = viewHolder.getAdapterPosition();
                    SearchHistoryItem item = searchHistoryAdapter.getItemAt(position);
                    if (null == item) {
                        return;
                    }

                    String history = item.getHistory();
                    // 保存本次查询记录
                    saveSearchKeyword(history);
                    // 退出编辑状态
                    setSearchMode(SEARCH_MODE_NONE);
                    // 不响应focus change
                    mSearchEditText.clearFocus();
                    // 根据关键词搜索
                    TemplateSearchActivity.start(getContext(), history, 2, 1);
                }
            }
        });
        mSearchHistoryRecyView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mSearchHistoryRecyView.setAdapter(searchHistoryAdapter);

        mContentRefreshLayout.E(this);
        mContentRefreshLayout.F(this);

        // 是否隐藏创建入口
        boolean hideCreate = AppConfig.getInstance().isCreateHidden();

        // 初始化内容入口recycler view
        contentEntryAdapter = new HomeContentEntryAdapter();
        // The header shows only when the create entry is not hidden by config. The same flag hides
        // the create button below.
        contentEntryAdapter.setHasHeader(!hideCreate);
        contentEntryAdapter.setOnContentClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mContentEntryRecyView.setLayoutManager(layoutManager);
        mContentEntryRecyView.setAdapter(contentEntryAdapter);
        mContentEntryRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is summed across all scroll events, so scrolling back up lowers the offset.
                // Once shown, the prompt is not shown again, because unlockPromptShown is never
                // reset here.
                scrollOffset += dy;
                // 滚动距离达到阈值时，弹出解锁提示
                int unlockPromptPosition = (DisplayUtils.getScreenHeight(getContext()) - DisplayUtils.getStatusBarHeight(getContext()) - DensityUtils.dp2px(51)) * 2;
                // The prompt appears only once per fragment instance, only if config enables it,
                // only for a non-VIP user, and only while rootView exists to anchor it.
                if (scrollOffset >= unlockPromptPosition
                        && AppConfig.getInstance().isUnlockPromptEnabled()
                        && !unlockPromptShown
                        && !UserCache.getInstance().isVip()
                        && null != rootView) {
                    unlockPromptShown = true;
                    UnlockPromptWindow unlockPromptWindow = new UnlockPromptWindow(getContext());
                    // 距离底部外边距
                    int bottomPadding = DensityUtils.dp2px(62);
                    // 底部额外高度
                    int extraBottomHeight = DisplayUtils.getScreenHeight(getContext()) - DensityUtils.getDisplayHeight(getContext())
                            - DisplayUtils.getStatusBarHeight(getContext());
                    // The window sits 62 dp above the bottom. When the screen height exceeds the
                    // display height plus the status bar, that extra height is added too. For
                    // example, 62 dp = 186 px plus 120 px extra gives 306 px.
                    int totalBottomPadding = 0 < extraBottomHeight ? bottomPadding + extraBottomHeight : bottomPadding;
                    unlockPromptWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, totalBottomPadding);
                }
            }
        });

        mCreateImgView.setVisibility(hideCreate ? View.GONE : View.VISIBLE);

        mEmptyPageCustomView.setOnActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the empty page reruns the full reload, the same as initData.
                U(mContentRefreshLayout);
            }
        });
    }

    @Override
    protected void handleResult(int actionCode, Intent data) {
        super.handleResult(actionCode, data);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty box shows local history and a non-empty box asks the server for suggestions.
        // Clearing the text, from the clear button or from cancel, therefore falls back to
        // history.
        String keyword = mSearchEditText.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            mClearTextImgView.setVisibility(View.GONE);
            loadSearchHistory();
        } else {
            mClearTextImgView.setVisibility(View.VISIBLE);
            loadSearchSuggestions(keyword);
        }
    }

    /**
     * 处理编辑搜索完成的操作
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action is handled. Returning false for other actions lets the system
        // treat them normally.
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            String content = mSearchEditText.getText().toString();
            if (TextUtils.isEmpty(content)) {
                // With no typed text, the hint itself is searched. If both are empty the action is
                // not consumed.
                content = mSearchEditText.getHint().toString();
            }
            if (TextUtils.isEmpty(content)) {
                return false;
            }
            KeyboardUtils.hideKeyboardFrom(v);
            // The box is emptied before the search screen opens, which makes afterTextChanged load
            // history for the next visit.
            mSearchEditText.setText("");
            TemplateSearchActivity.start(getContext(), content, 2, 1);
            return true;
        }

        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus switches modes. Leaving typing mode happens through cancel or a
        // history click, not through losing focus.
        if (v == mSearchEditText) {
            if (hasFocus) {
                setSearchMode(SEARCH_MODE_TYPING);
                loadSearchHistory();
            }
        }

    }

    /**
     * 刷新：重新加载banner及模板分类
     */
    @Override
    public void U(@NonNull i_2 refreshLayout) {
        // 加载banner列表
        loadBanners();

        // 清空内容缓存
        if (null != contentEntryAdapter) {
            // The adapter cache and the page counter are reset before loadTemplateCategories runs,
            // because that method uses currentPage to choose between replacing and appending.
            // Banners and categories load as two separate requests.
            contentEntryAdapter.clearContentCache();
        }

        // 重置分页
        currentPage = 1;
        loadTemplateCategories();
    }

    /**
     * 加载更多模板分类
     */
    @Override
    public void x(@NonNull i_2 refreshLayout) {
        // Continues from currentPage, which each non-empty page moves forward by one.
        loadTemplateCategories();
    }

    /**
     * 点击清除搜索框的文本内容
     */
    @OnClick(R.id.clear_text_img)
    public void onClearTextClick() {
        mSearchEditText.setText("");
    }

    /**
     * 点击取消搜索，退出搜索状态
     */
    @OnClick(R.id.cancel_txt)
    public void onCancelClick() {
        // Switching to normal mode before clearing the text means the history reload that setText
        // triggers only updates the hidden list, and any suggestion reply still in flight is
        // dropped by the mode check.
        setSearchMode(SEARCH_MODE_NONE);
        // 隐藏键盘
        KeyboardUtils.hideKeyboard(getActivity());
        // 清空搜索词
        mSearchEditText.setText("");
        mSearchEditText.clearFocus();
    }

    /**
     * 点击VIP按钮
     */
    @OnClick(R.id.vip_img)
    public void onVipClick() {
        if (UserCache.getInstance().isUserLogin()) {
            // The string is passed through to VipActivity as-is. A logged-out user is sent to
            // login instead.
            VipActivity.start(getContext(), "vippage_home_title_bar");
        } else {
            LoginActivity.start(getContext());
        }
    }

    /**
     * 显示创建尺寸选择
     */
    @OnClick(R.id.create_img)
    public void onCreateClick() {
        DesignSizeSelectionDialog.show(getChildFragmentManager(), 0);
    }

    @OnClick(R.id.header_left_img)
    public void onMineClick() {
        // The drawer opens only when the host is MainActivity2. In any other host the click does
        // nothing, and requireActivity throws if the fragment is detached.
        FragmentActivity act = requireActivity();
        if (act instanceof MainActivity2) {
            MainActivity2 activity = (MainActivity2) act;
            activity.openNavigationDrawer();
        }
    }

    @Override
    public void onReturnedFromActivity(int actionCode, Intent data) {
        super.onReturnedFromActivity(actionCode, data);
        // Action code 21 reloads the VIP discount. Codes 22, 0, 2 and 1 reload the function
        // entries, and any other code does nothing here.
        if (21 == actionCode) {
            loadVipCombo();
        } else if (22 == actionCode
                || 0 == actionCode
                || 2 == actionCode
                || 1 == actionCode) {
            // 刷新首页功能入口
            loadFunctionEntries();
        }
    }


    @Override
    public void initData() {
        super.initData();
        // 初始化请求
        U(mContentRefreshLayout);
        // 获取功能入口
        loadFunctionEntries();
        // 获取vip折扣
        loadVipCombo();
    }

    /**
     * 获取vip套餐折扣信息
     */
    public void loadVipCombo() {
        // On success, the countdown starts for the first combo that has a discount and an end time
        // still in the future. The break means at most one countdown starts per response. A failed
        // response shows its message, if any, as a toast.
        ApiClient.getInstance().getVipCombos(0).v(new ResponseSubscriber<BaseListResponse<VipComboContent>>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onResponse(BaseListResponse<VipComboContent> baseResponse) {
                if (null == baseResponse) {
                    return;
                }
                if (baseResponse.isSucceed()) {
                    if (null == baseResponse.getResultList()) {
                        return;
                    }
                    List<VipComboContent> comboContents = baseResponse.getResultList().getList();
                    if (null == comboContents || comboContents.isEmpty()) {
                        return;
                    }

                    for (VipComboContent content : comboContents) {
                        if (TextUtils.isEmpty(content.discount)) {
                            continue;
                        }
                        if (content.discountEndTime <= System.currentTimeMillis()) {
                            continue;
                        }
                        startDiscountCountdown(content.discount, content.price, content.discountEndTime);
                        break;
                    }
                } else {
                    if (!TextUtils.isEmpty(baseResponse.getMsg())) {
                        ToastUtils.showMsg(baseResponse.getMsg());
                    }
                }
            }
        });
    }

    @Override
    public void onBannerClick(BannerContent content) {
        if (null == content) {
            return;
        }

        // 跳转URL
        int bannerTypeUrl = 1;
        // 点击搜索
        int bannerTypeSearch = 2;
        int bannerType = content.type;

        if (bannerTypeUrl == bannerType) {
            // The content map is read by key with no check that the key exists. A URL banner opens
            // a web page titled with the banner name.
            String url = content.content.get("url").getAsString();
            if (!TextUtils.isEmpty(url)) {
                WebViewActivity.start(getContext(), content.name, url);
            }
        } else if (bannerTypeSearch == bannerType) {
            // 当点击banner是搜索类型时，直接进入搜索页面
            int materialType = content.content.get("materialType").getAsInt();
            String tagGroupId = content.content.get("tagGroupId").getAsString();

            if (1 == materialType) {
                // 搜索模板
                TemplateSearchActivity.start(getContext(), tagGroupId, 1, 1);
            }
        }
    }

    @Override
    public void onCategoryMoreClick(DesignTemplateCategory category) {
        if (null == category) {
            return;
        }

        // Opens the template search with the category's search name and the same mode arguments as
        // a search banner.
        TemplateSearchActivity.start(getContext(), category.searchName, 1, 1);
    }

    @Override
    public void onFunctionClick(FunctionContent content) {
        if (null == content) {
            return;
        }

        ContentRouter.getInstance().openFunction(getActivity(), content.type);
    }

    @Override
    public void onDesignContentClick(DesignTemplateContent content) {
        if (null == content) {
            return;
        }

        // The preview opens only after the full template detail has been fetched. A network error
        // shows a toast, and a failed response shows the server message.
        ApiClient.getInstance().getTemplateDetail(content.templateId).v(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtils.showRes(R.string.network_request_failed_tip);
            }

            @Override
            public void onResponse(BaseResponse<DesignTemplateContent> response) {
                if (null == response) {
                    return;
                }

                if (response.isSucceed()) {
                    // A result type of 1 is what the dialog receives as its boolean flag.
                    boolean isGrowDesignTemplate = 1 == response.getResult().type;
                    DesignContentPreviewDialog.show(getChildFragmentManager(), response.getResult(), 0, isGrowDesignTemplate);
                } else {
                    ToastUtils.showMsg(response.getMsg());
                }
            }
        });
    }

    @OnClick(R.id.vip_discount_layout)
    public void onVipDiscountClick() {
        // Opening the VIP page also stops the countdown and hides the strip. It comes back only
        // when startDiscountCountdown runs again, for example after returning with action code 21.
        VipActivity.start(getActivity(), "vippage_home_discount_countdown_tip");
        // 隐藏折扣提示
        dismissDiscount();
    }

    @OnClick(R.id.vip_discount_close_img)
    public void onVipDiscountCloseClick() {
        // 关闭按钮点击，隐藏折扣提示
        dismissDiscount();
    }


    @Override
    public void onDestroyView() {
        // Both the timer and any ticks already posted are stopped before the views are destroyed,
        // so no tick runs against views from a destroyed layout.
        if (null != discountTimer) {
            discountTimer.cancel();
            discountTimer = null;
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    /**
     * Stops the countdown and hides the strip. The handler is kept for reuse, and a tick already
     * posted can still run once.
     */
    public void dismissDiscount() {
        if (null != discountTimer) {
            discountTimer.cancel();
            discountTimer = null;
        }
        if (null != this.mVipDiscountLayout) {
            this.mVipDiscountLayout.setVisibility(View.GONE);
        }
    }
}
