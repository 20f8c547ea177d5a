/*
 * Drives a home screen that lists banners and paged design-template categories with
 * pull-to-refresh and load-more, and turns its title bar into a search field with saved history
 * and live suggestions. A refresh reloads banners and restarts category paging at page 1; each
 * successful, non-empty category page advances pageIndex, and late responses for other pages are
 * dropped. The scroll listener adds up the list's vertical scroll in scrollOffset, and that total
 * decides when the search bar is revealed and when a one-time unlock prompt pops up. searchMode
 * switches between the content list and a panel that shows saved searches from LitePal or server
 * suggestions. expandSearchBar and collapseSearchBar share one animating flag, so only one reveal
 * animation runs at a time.
 */
package com.dalnevel.poster.fragment;

import android.animation.Animator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.OnCompleteCallback;
import com.dalnevel.poster.R;
import com.dalnevel.poster.activity.LoginActivity;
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
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.screen.DisplayUtils;
import com.dalnevel.poster.util.KeyboardUtils;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.model.BannerContent;
import com.dalnevel.poster.model.DesignTemplateCategory;
import com.dalnevel.poster.model.DesignTemplateContent;
import com.dalnevel.poster.model.DesignTemplateSearchInfo;
import com.dalnevel.poster.model.FunctionContent;
import com.dalnevel.poster.response.BaseListResponse;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.ui.dialog.DesignContentPreviewDialog;
import com.dalnevel.poster.ui.dialog.DesignSizeSelectionDialog;
import com.dalnevel.poster.ui.popupWindow.UnlockPromptWindow;
import com.dalnevel.poster.ui.widget.EmptyPageView;
import com.dalnevel.poster.user.UserCache;
import com.google.gson.JsonElement;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.RefreshLayout;
import com.scwang.smartrefresh.layout.g.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.g.OnRefreshListener;

import java.util.List;

import org.litepal.LitePal;

/**
 * Home screen fragment that listens to its own refresh layout, search field and content adapter,
 * so all user events on this screen come back to methods of this class.
 */
public class HomeFragment3 extends BaseFragment
        implements OnLoadMoreListener, OnRefreshListener, TextWatcher, TextView.OnEditorActionListener, View.OnFocusChangeListener, HomeContentEntryAdapter.OnContentClickListener {

    /**
     * Normal mode shows the content list and the VIP button; search mode hides them and shows the
     * history or suggestion panel with a cancel button.
     */
    private static final int SEARCH_MODE_NORMAL = 0;
    private static final int SEARCH_MODE_SEARCH = 1;

    @BindView(R.id.t_1)
    TextView mTitleTxtView;
    @BindView(R.id.ibt_1)
    ImageView mSearchImgView;
    @BindView(R.id.et_1)
    EditText mSearchEditText;
    @BindView(R.id.ibt_3)
    ImageView mClearTextImgView;
    @BindView(R.id.constraintlayout_1)
    ConstraintLayout mSearchWraperLayout;
    @BindView(R.id.tibt_1)
    TextView mCancelTxtView;
    @BindView(R.id.rv_1)
    RecyclerView mContentEntryRecyView;
    @BindView(R.id.smartrefreshlayout_1)
    SmartRefreshLayout mContentRefreshLayout;
    @BindView(R.id.epcv_1)
    EmptyPageView mEmptyPageCustomView;
    @BindView(R.id.linearlayout_2)
    LinearLayout mSearchHistoryLayout;
    @BindView(R.id.t_2)
    TextView mSearchHistoryTitleTxtView;
    @BindView(R.id.rv_2)
    RecyclerView mSearchHistoryRecyView;
    @BindView(R.id.ibt_4)
    ImageView mVipImgView;

    private HomeContentEntryAdapter contentEntryAdapter;
    private SearchHistoryAdapter searchHistoryAdapter;

    /**
     * Only changed through setSearchMode, which skips the view updates when the mode is already
     * set.
     */
    private int searchMode = SEARCH_MODE_NORMAL;
    /**
     * Next category page to request, starting at 1; onRefresh resets it and loadCategories
     * advances it only after a matching, non-empty page.
     */
    private int pageIndex = 1;
    /**
     * Set once the unlock prompt is shown and never cleared here, so the prompt appears at most
     * once per fragment instance.
     */
    private boolean unlockPromptShown = false;
    /**
     * Running sum of every dy passed to onScrolled, in pixels, so it tracks how far the list is
     * from its first scroll position.
     */
    private int scrollOffset = 0;
    /**
     * Shared by expandSearchBar and collapseSearchBar; while true, both return at once and their
     * callbacks are not run.
     */
    private boolean animating = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_3;
    }

    @Override
    public void initData() {
        super.initData();
        onRefresh(mContentRefreshLayout);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Binding must happen before any @BindView field is used below; every view field is null
        // until then.
        ButterKnife.bind(this, rootView);
        String search = AppConfig.getInstance().getSearchHint();
        // An empty configured hint leaves whatever hint the layout already set.
        if (!TextUtils.isEmpty(search)) {
            mSearchEditText.setHint(search);
        }
        mSearchEditText.addTextChangedListener(this);
        mSearchEditText.setOnEditorActionListener(this);
        mSearchEditText.setOnFocusChangeListener(this);
        searchHistoryAdapter = new SearchHistoryAdapter(SearchHistoryAdapter.getDefaultTypeId());
        searchHistoryAdapter.setOnItemEventListener(new BaseRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(RecyclerView.ViewHolder holder, String type, View view, Object extra, int position) {
                // Whether the list currently holds saved history or server suggestions, the tapped
                // entry's text becomes the search keyword.
                if (TextUtils.equals("click", type)) {
                    int index = holder.getAdapterPosition();
                    // The holder's current adapter position is used rather than the position
                    // argument; a null item is skipped.
                    SearchHistoryItem item = searchHistoryAdapter.getItemAt(index);
                    if (null != item) {
                        String keyword = item.getHistory();
                        // Saving first refreshes the keyword's timestamp, so it moves to the top
                        // of the history next time.
                        saveSearchHistory(keyword);
                        setSearchMode(SEARCH_MODE_NORMAL);
                        mSearchEditText.clearFocus();
                        TemplateSearchActivity.start(getContext(), keyword, 2, 1);
                    }
                }
            }
        });
        mSearchHistoryRecyView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mSearchHistoryRecyView.setAdapter(searchHistoryAdapter);

        mContentRefreshLayout.E(this);
        mContentRefreshLayout.F(this);

        contentEntryAdapter = new HomeContentEntryAdapter();
        // The header is shown unless the app config hides it.
        contentEntryAdapter.setHasHeader(!AppConfig.getInstance().isHeaderHidden());
        contentEntryAdapter.setBannerRadius(DensityUtils.dp2px(16.0F));
        contentEntryAdapter.setMargins(DensityUtils.dp2px(16.0F), 0, DensityUtils.dp2px(16.0F), 0);
        contentEntryAdapter.setFunctionState(HomeContentEntryAdapter.STATE_EMPTY);
        contentEntryAdapter.setOnContentClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mContentEntryRecyView.setLayoutManager(layoutManager);
        mContentEntryRecyView.setAdapter(contentEntryAdapter);
        mContentEntryRecyView.scrollToPosition(2);
        mContentEntryRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // Runs for every scroll step, so expandSearchBar and collapseSearchBar are called
            // repeatedly; their visibility and animating guards make repeat calls return without
            // doing anything.
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dy;
                // The threshold is read from the adapter each time, so it follows the banner and
                // function heights as they change after data loads.
                int bannerHeight = contentEntryAdapter.getBannerHeight();
                int functionHeight = contentEntryAdapter.getFunctionHeight();
                int scrollThreshold = bannerHeight + functionHeight;
                // Past the banner and function area the title bar turns into the search bar
                if (scrollOffset >= scrollThreshold) {
                    mSearchImgView.setVisibility(View.GONE);
                    mTitleTxtView.setVisibility(View.GONE);
                    expandSearchBar(null);
                } else {
                    // The title and search icon reappear only after the collapse animation ends;
                    // if collapse returns early because the bar is already gone or animating, this
                    // callback does not run.
                    collapseSearchBar(new OnCompleteCallback() {
                        @Override
                        public void onComplete() {
                            mSearchImgView.setVisibility(View.VISIBLE);
                            mTitleTxtView.setVisibility(View.VISIBLE);
                        }
                    });
                }
                // The unlock threshold is two usable screen heights. Example: a 2340 px screen
                // with a 126 px navigation bar and 51 dp at density 3 (153 px) gives 2061 px, so
                // the prompt is requested once scrollOffset passes 4122 px.
                int screenHeight = DisplayUtils.getScreenHeight(getContext()) - DisplayUtils.getNavigationBarHeight(getContext()) - DensityUtils.dp2px(51.0F);
                int loadMoreHeight = screenHeight * 2;
                if (scrollOffset > loadMoreHeight) {
                    showUnlockPrompt();
                }
            }
        });
        // The retry button on the empty or error page runs a full refresh.
        mEmptyPageCustomView.setOnActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh(mContentRefreshLayout);
            }
        });
    }

    /**
     * Shows saved searches newest first; the title is made visible again because
     * loadSearchSuggestions hides it.
     */
    private void showSearchHistory() {
        mSearchHistoryTitleTxtView.setVisibility(View.VISIBLE);
        List<TemplateSearchHistoryModel> history = LitePal.order("searchTime desc").find(TemplateSearchHistoryModel.class);
        if (null != searchHistoryAdapter && null != history) {
            searchHistoryAdapter.setHistory(history);
        }
    }

    private void loadCategories() {
        // The page number is captured now so the response can be checked against pageIndex when it
        // arrives. Example: page 2 is in flight when the user refreshes, pageIndex goes back to 1,
        // and the late page-2 reply is dropped because 2 differs from 1.
        final int requestPage = pageIndex;
        ApiClient.getInstance()
                .getDesignCategories(requestPage, 20)
                .subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateCategory>>() {
                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateCategory> response) {
                        if (null == response || !response.isSucceed() || null == response.getResultList()) {
                            return;
                        }
                        List<DesignTemplateCategory> categories = response.getResultList().getList();
                        // An empty page leaves pageIndex unchanged, so the next load-more asks for
                        // the same page again.
                        if (null == categories || categories.isEmpty()) {
                            return;
                        }
                        // A response for a page other than the next expected one is dropped.
                        if (requestPage != pageIndex) {
                            return;
                        }
                        if (null != contentEntryAdapter) {
                            // Page 1 replaces the category list; later pages are appended after
                            // it.
                            if (1 == requestPage) {
                                contentEntryAdapter.setCategories(categories);
                            } else {
                                contentEntryAdapter.appendCategories(categories);
                            }
                        }
                        // Advancing only after a page is applied means a second reply for the same
                        // page sees a different pageIndex and is dropped.
                        ++ pageIndex;
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        mContentRefreshLayout.p();
                        mContentRefreshLayout.k();
                        // On completion the list is shown and the empty page hidden, even when the
                        // reply was rejected or empty.
                        mContentEntryRecyView.setVisibility(View.VISIBLE);
                        mEmptyPageCustomView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        mContentRefreshLayout.p();
                        mContentRefreshLayout.k();
                        mContentEntryRecyView.setVisibility(View.GONE);
                        mEmptyPageCustomView.setVisibility(View.VISIBLE);
                        // A failed request hides the list and shows the empty page in its error
                        // state, whose button retries through onRefresh.
                        mEmptyPageCustomView.setIsError(true);
                    }
                });
    }

    private void loadBanners() {
        ApiClient.getInstance()
                .getBanners()
                .subscribe(new ResponseSubscriber<BaseListResponse<BannerContent>>() {
                    @Override
                    public void onResponse(BaseListResponse<BannerContent> response) {
                        if (null == response || !response.isSucceed() || null == response.getResultList()) {
                            return;
                        }
                        List<BannerContent> banners = response.getResultList().getList();
                        // A non-null list replaces the banners even when it is empty; a failed or
                        // null reply keeps the old ones.
                        if (null != contentEntryAdapter && null != banners) {
                            contentEntryAdapter.setBanners(banners);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        mContentRefreshLayout.p();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        mContentRefreshLayout.p();
                    }
                });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadCategories();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Banners and page 1 of categories are requested in parallel, and each one finishes the
        // refresh layout on its own.
        loadBanners();
        if (null != contentEntryAdapter) {
            // Cached content is cleared before paging restarts, and pageIndex must be reset before
            // loadCategories captures it.
            contentEntryAdapter.clearContentCache();
        }
        pageIndex = 1;
        loadCategories();
    }

    private void loadSearchSuggestions(String keyword) {
        // A request is sent for every text change with non-empty text, so replies may arrive out
        // of order.
        ApiClient.getInstance()
                .searchSuggestions(keyword)
                .subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateSearchInfo>>() {
                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateSearchInfo> response) {
                        if (null == response || !response.isSucceed() || null == response.getResultList()) {
                            return;
                        }
                        // A reply is used only if search mode is still active and the field still
                        // holds exactly the keyword it was requested for; otherwise a slower,
                        // outdated reply could overwrite newer suggestions.
                        if (SEARCH_MODE_SEARCH != searchMode || !TextUtils.equals(keyword, mSearchEditText.getText().toString())) {
                            return;
                        }
                        mSearchHistoryLayout.setVisibility(View.VISIBLE);
                        // Suggestions reuse the history list, with the history title hidden so the
                        // two kinds of list can be told apart.
                        mSearchHistoryTitleTxtView.setVisibility(View.GONE);
                        List<DesignTemplateSearchInfo> searchHistory = response.getResultList().getList();
                        if (null != searchHistoryAdapter) {
                            searchHistoryAdapter.setHistory(searchHistory);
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

    private void saveSearchHistory(String keyword) {
        TemplateSearchHistoryModel tsh = new TemplateSearchHistoryModel();
        tsh.setKeyWord(keyword);
        tsh.setSearchTime(System.currentTimeMillis());
        // LitePal's saveOrUpdate updates rows whose keyWord matches and saves a new row only when
        // none matches, so each keyword is stored once with its latest search time.
        tsh.saveOrUpdate("keyWord=?", keyword);
    }

    @Override
    public void onBannerClick(BannerContent content) {
        if (null == content) {
            return;
        }
        int type = content.type;
        // Type 1 banners open their url in a web view; type 2 banners open a template search by
        // tag group only when materialType is 1; any other type does nothing.
        if (1 == type) {
            JsonElement contentUrl = content.content.get("url");
            String url = contentUrl.getAsString();
            if (!TextUtils.isEmpty(url)) {
                WebViewActivity.start(getContext(), content.name, url);
            }
        } else if (2 == type) {
            int materialType = content.content.get("materialType").getAsInt();
            String tagGroupId = content.content.get("tagGroupId").getAsString();
            if (1 == materialType) {
                TemplateSearchActivity.start(getContext(), tagGroupId, 1, 1);
            }
        }
    }

    @Override
    public void onCategoryMoreClick(DesignTemplateCategory category) {
        if (null == category) {
            return;
        }
        TemplateSearchActivity.start(getContext(), category.searchName, 1, 1);
    }

    @Override
    public void onFunctionClick(FunctionContent function) {
        if (null == function) {
            return;
        }
        ContentRouter.getInstance().route(getActivity(), function.type);
    }

    @Override
    public void onDesignContentClick(DesignTemplateContent content) {
        if (null == content) {
            return;
        }
        ApiClient.getInstance()
                .getDesignTemplate(content.templateId)
                .subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        ToastUtils.showToast(R.string.network_error);
                    }

                    @Override
                    public void onResponse(BaseResponse<DesignTemplateContent> response) {
                        if (null == response) {
                            return;
                        }
                        if (response.isSucceed()) {
                            // A result type of 1 marks the template as a video for the preview
                            // dialog.
                            boolean isVideo = (1 == response.getResult().type);
                            DesignContentPreviewDialog.show(getChildFragmentManager(), response.getResult(), 0, isVideo);
                        } else {
                            // A server-side failure shows the server's message, while a network
                            // failure shows the generic network error string.
                            ToastUtils.showToast(response.getMsg());
                        }
                    }
                });
    }

    private void showUnlockPrompt() {
        // No prompt when the feature is disabled, when it has already been shown, or when the user
        // is a VIP.
        if (!AppConfig.getInstance().isUnlockPromptEnabled() || unlockPromptShown || UserCache.getInstance().isVip()) {
            return;
        }
        // The popup needs rootView as its anchor for showAtLocation.
        if (null == rootView) {
            return;
        }
        PopupWindow window = new UnlockPromptWindow(getContext());
        float offsetDp = 62.0F;
        int offsetPx = DensityUtils.dp2px(offsetDp);
        // With Gravity.BOTTOM the y offset lifts the popup up from the bottom edge. Example: 62 dp
        // at density 3 is 186 px; with a 100 px navigation bar the offset is 286 px, just above it.
        int navBarHeight = DisplayUtils.getNavigationBarHeight(getContext());
        // Without a navigation bar only the fixed 62 dp lift is used.
        if (navBarHeight > 0) {
            offsetPx += navBarHeight;
        }
        window.showAtLocation(rootView, Gravity.BOTTOM, 0, offsetPx);
        // The flag is set only after the popup is shown, so an early return leaves the prompt
        // available for a later scroll.
        unlockPromptShown = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = mSearchEditText.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            mClearTextImgView.setVisibility(View.GONE);
            showSearchHistory();
        } else {
            mClearTextImgView.setVisibility(View.VISIBLE);
            loadSearchSuggestions(keyword);
        }
    }

    @OnClick(R.id.ibt_3)
    public void onClearTextClick() {
        // Goes through afterTextChanged, which hides the clear button and shows history again.
        mSearchEditText.setText("");
    }

    @OnClick(R.id.tibt_1)
    public void onCancelClick() {
        // Below the threshold the search bar stands in for the title bar, so cancel only leaves
        // search mode and the bar stays expanded; above it, the bar collapses first.
        int scrollThreshold = contentEntryAdapter.getBannerHeight() + contentEntryAdapter.getFunctionHeight();
        if (scrollOffset >= scrollThreshold) {
            setSearchMode(SEARCH_MODE_NORMAL);
            KeyboardUtils.hideKeyboard(getActivity());
            mSearchEditText.setText("");
            mSearchEditText.clearFocus();
        } else {
            collapseSearchBar(new OnCompleteCallback() {
                @Override
                public void onComplete() {
                    mSearchImgView.setVisibility(View.VISIBLE);
                    mTitleTxtView.setVisibility(View.VISIBLE);
                    // Leaving search mode waits for the collapse to end; if collapse returns early
                    // because an animation is running, this tap has no effect.
                    setSearchMode(SEARCH_MODE_NORMAL);
                    KeyboardUtils.hideKeyboard(getActivity());
                    mSearchEditText.setText("");
                    mSearchEditText.clearFocus();
                }
            });
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // An empty field falls back to the hint text as the keyword; if both are empty, false is
        // returned so the default editor action still runs.
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            String keyword = mSearchEditText.getText().toString();
            if (TextUtils.isEmpty(keyword)) {
                keyword = mSearchEditText.getHint().toString();
            }
            if (TextUtils.isEmpty(keyword)) {
                return false;
            }
            KeyboardUtils.hideKeyboard(v);
            // The field is cleared before the search screen starts, which triggers
            // afterTextChanged and reloads the history list.
            mSearchEditText.setText("");
            TemplateSearchActivity.start(getContext(), keyword, 2, 1);
            // Returning true consumes the search action.
            return true;
        }
        return false;
    }

    @OnClick(R.id.ibt_1)
    public void onSearchClick() {
        // Title and icon are hidden first so the bar can reveal over the space they used.
        mSearchImgView.setVisibility(View.GONE);
        mTitleTxtView.setVisibility(View.GONE);
        // Search mode is entered only when the reveal animation ends; if the bar is already
        // visible or animating, the callback is skipped and this tap does not switch modes.
        expandSearchBar(new OnCompleteCallback() {
            @Override
            public void onComplete() {
                setSearchMode(SEARCH_MODE_SEARCH);
                showSearchHistory();
            }
        });
    }

    @OnClick(R.id.ibt_4)
    public void onVipClick() {
        // Users who are not logged in are sent to login instead of the VIP page.
        if (UserCache.getInstance().isUserLogin()) {
            VipActivity.start(getContext(), "vippage_home_title_bar");
        } else {
            LoginActivity.start(getContext());
        }
    }

    @OnClick(R.id.linearlayout_2)
    public void onSearchHistoryLayoutClick() {
        // Tapping the panel only hides the keyboard; it does not leave search mode.
        KeyboardUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus is handled; callers that clear focus set normal mode themselves.
        if (v == mSearchEditText && hasFocus) {
            setSearchMode(SEARCH_MODE_SEARCH);
            showSearchHistory();
        }
    }

    private void setSearchMode(int mode) {
        // Same-mode calls return early, which makes repeated calls from focus changes and taps
        // harmless.
        if (searchMode == mode) {
            return;
        }
        searchMode = mode;
        if (SEARCH_MODE_NORMAL == mode) {
            mSearchHistoryLayout.setVisibility(View.GONE);
            mContentRefreshLayout.setVisibility(View.VISIBLE);
            mCancelTxtView.setVisibility(View.GONE);
            mVipImgView.setVisibility(View.VISIBLE);
            // The content layout is kept visible unless the empty page is showing.
            if (View.VISIBLE != mEmptyPageCustomView.getVisibility()) {
                mContentRefreshLayout.setVisibility(View.VISIBLE);
            }
        } else if (SEARCH_MODE_SEARCH == mode) {
            mSearchHistoryLayout.setVisibility(View.VISIBLE);
            mContentRefreshLayout.setVisibility(View.GONE);
            mCancelTxtView.setVisibility(View.VISIBLE);
            mVipImgView.setVisibility(View.GONE);
        }
    }

    /**
     * Reveals the bar as a circle centred on its left edge at half height, growing from radius 0
     * to the bar's width over 150 ms; the callback runs only when the animation ends, not when it
     * is cancelled.
     */
    public void expandSearchBar(OnCompleteCallback callback) {
        if (View.VISIBLE == mSearchWraperLayout.getVisibility()) {
            return;
        }
        if (animating) {
            return;
        }
        int searchBarWidth = mSearchWraperLayout.getMeasuredWidth();
        // Before the first layout the bar has no measured size, so fixed fallbacks are used.
        // Example: a 1080 px wide screen gives 1080 * 0.792 = 855 px, and 43 dp at density 3 gives
        // 129 px, so the circle's centre sits at y = 64.
        if (searchBarWidth <= 0) {
            searchBarWidth = (int) (DensityUtils.getScreenWidth(getContext()) * 0.792F);
        }
        int searchBarHeight = mSearchWraperLayout.getMeasuredHeight();
        if (searchBarHeight <= 0) {
            searchBarHeight = DensityUtils.dp2px(43.0F);
        }
        // The bar is made visible before the reveal starts so the animation can draw; this also
        // makes any later expand call return at the first check.
        mSearchWraperLayout.setVisibility(View.VISIBLE);
        Animator animator = ViewAnimationUtils.createCircularReveal(mSearchWraperLayout, 0, searchBarHeight / 2, 0, searchBarWidth);
        animator.setDuration(150);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (null != callback) callback.onComplete();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public void collapseSearchBar(OnCompleteCallback callback) {
        if (View.GONE == mSearchWraperLayout.getVisibility()) {
            return;
        }
        if (animating) {
            return;
        }
        int searchBarWidth = mSearchWraperLayout.getMeasuredWidth();
        if (searchBarWidth <= 0) {
            searchBarWidth = (int) (DensityUtils.getScreenWidth(getContext()) * 0.792F);
        }
        int searchBarHeight = mSearchWraperLayout.getMeasuredHeight();
        if (searchBarHeight <= 0) {
            searchBarHeight = DensityUtils.dp2px(43.0F);
        }
        // Same geometry as the expand, but the radius shrinks from the bar's width to 0.
        Animator animator = ViewAnimationUtils.createCircularReveal(mSearchWraperLayout, 0, searchBarHeight / 2, searchBarWidth, 0);
        animator.setDuration(150);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // The bar is hidden only when the shrink ends; a cancelled collapse leaves it
                // visible and skips the callback.
                mSearchWraperLayout.setVisibility(View.GONE);
                if (null != callback) callback.onComplete();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    @OnClick(R.id.ibt_2)
    public void onCreateClick() {
        // Opens the design size dialog from the create button.
        DesignSizeSelectionDialog.show(getChildFragmentManager(), 0);
    }
}
