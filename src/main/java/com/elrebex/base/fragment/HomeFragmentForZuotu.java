/*
 * Drives a home screen with three parts: a pull-to-refresh list of banners, function entries and
 * paged template categories, a search bar that opens into a history and suggestion panel, and a
 * VIP discount bar with a live countdown. Refresh and load-more call ApiManager. Banner results
 * are filtered by config flags, and category pages are applied only when they match the next
 * expected page index. Scrolling accumulates an offset that decides when the search bar is
 * revealed with a circular animation and when a single unlock popup appears. A Timer posts
 * countdown ticks through a Handler to the discount bar, and both are cleared in onDestroyView.
 */
package com.elrebex.base.fragment;

import android.animation.Animator;
import android.os.Handler;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.AICreatorActivity;
import com.elrebex.base.activity.TemplateSearchActivity;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.adapter.BaseRecyclerAdapter;
import com.elrebex.base.adapter.HomeContentEntryAdapter;
import com.elrebex.base.adapter.SearchHistoryAdapter;
import com.elrebex.base.db.TemplateSearchHistoryModel;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.model.BannerContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateCategory;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignTemplateSearchInfo;
import com.elrebex.base.model.FunctionContent;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.dialog.DesignSizeSelectionDialog;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.InputMethodUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.google.gson.JsonElement;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.BaseApplication;
import app.CompleteCallback;
import app.network.ApiManager;
import app.network.ResponseSubscriber;
import app.popup.UnlockPromptOverseasPopup;
import app.popup.UnlockPromptPopup;


import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.history.SearchHistoryItem;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.editor.AppConfigManager;
import app.editor.DesignEditManager;
import app.editor.ToolMenuManager;
import app.editor.VipPromotionManager;

import org.litepal.LitePal;

/**
 * Serves as its own listener for refresh, load-more, text, editor-action, click, focus and
 * content-click events, so every callback lands in this class and works on the shared fields
 * below.
 */
public class HomeFragmentForZuotu extends BaseFragment implements OnRefreshListener, OnLoadMoreListener,
        TextWatcher, TextView.OnEditorActionListener, View.OnClickListener, View.OnFocusChangeListener,
        HomeContentEntryAdapter.OnContentClickListener {

    /**
     * Compact mode shows the content list and VIP icon. Expand mode shows the history panel and
     * cancel text instead.
     */
    private static final int SEARCH_MODE_COMPACT = 0;
    private static final int SEARCH_MODE_EXPAND = 1;

    private ImageView searchIcon;
    private TextView titleText;
    private ConstraintLayout searchWrapper;
    private EditText searchEdit;
    private ImageView clearTextIcon;
    private ImageView vipIcon;
    private LinearLayout searchHistoryLayout;
    private TextView searchHistoryTitle;
    private RecyclerView searchHistoryRecycler;
    private TextView cancelText;
    private LinearLayout vipDiscountLayout;
    private TextView vipDiscountDesc;
    private TextView vipDiscountCountdown;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView contentRecycler;
    private EmptyPageView emptyPageView;
    private SearchHistoryAdapter searchHistoryAdapter;
    private HomeContentEntryAdapter contentEntryAdapter;

    /**
     * Starts compact, so a first setSearchMode(SEARCH_MODE_COMPACT) call changes nothing.
     */
    private int searchMode = SEARCH_MODE_COMPACT;
    /**
     * The 1-based page of categories to request next. It is reset to 1 on refresh and advanced
     * only after a page has been applied.
     */
    private int pageIndex = 1;
    /**
     * Set only after a popup is actually shown and never reset, so the popup appears at most once
     * per instance of this fragment.
     */
    private boolean discountPopupShown = false;
    /**
     * Created lazily in startDiscountCountdown and bound to the looper of the thread that first
     * calls it. Timer ticks run on a background thread and post through it.
     */
    private Handler uiHandler = null;
    /**
     * At most one countdown runs at a time. It is cancelled and nulled before a new one starts,
     * when time runs out, on dismiss and in onDestroyView.
     */
    private Timer countdownTimer = null;
    private int scrollOffset = 0;
    /**
     * True from the start of a circular reveal until its end or cancel. While it is set, the show
     * and hide methods return at once, so reveals never overlap.
     */
    private boolean animating = false;

    /**
     * The scroll listener calls this on every event past its threshold. The guards make repeated
     * calls return immediately: the popup needs the config switch on, no earlier showing, a
     * non-VIP user and an inflated root view.
     */
    private void showVipPopup() {
        if (!AppConfigManager.getInstance().isVipUnlockPromptEnabled()) {
            return;
        }

        if (discountPopupShown) {
            return;
        }

        if (UserCache.getInstance().isVip()) {
            return;
        }

        if (rootView == null)
            return;

        // 弹窗显示在底部，避开导航栏
        if (DeviceUtil.isOverseas()) {
            // Both branches place the popup 62dp above the bottom, plus the navigation bar height
            // when that height is positive. For example, at 3x density with a 130 px bar the
            // offset is 186 + 130 = 316 px.
            UnlockPromptOverseasPopup unlockPromptPopup = new UnlockPromptOverseasPopup(getContext());
            int dpToPx = DisplayUtils.dpToPx(62);
            int height = DisplayUtils.getNavigationBarHeight(getContext());
            if(height > 0){
                dpToPx = dpToPx + height;
            }
            unlockPromptPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, dpToPx);
        } else {
            UnlockPromptPopup unlockPromptPopup = new UnlockPromptPopup(getContext());
            int dpToPx = DisplayUtils.dpToPx(62);
            int height = DisplayUtils.getNavigationBarHeight(getContext());
            if(height > 0){
                dpToPx = dpToPx + height;
            }
            unlockPromptPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, dpToPx);
        }
        // Because the flag is set only here, any early return above leaves the popup eligible on
        // later scrolls.
        discountPopupShown = true;
    }

    // 加载Template搜索历史
    private void loadSearchHistory() {
        // The title is made visible again because searchTemplates hides it when suggestions take
        // over the same list. Rows are read newest first by searchTime.
        searchHistoryTitle.setVisibility(View.VISIBLE);
        List<TemplateSearchHistoryModel> all = LitePal.order("searchTime desc").find(TemplateSearchHistoryModel.class);
        if (searchHistoryAdapter != null && all != null) {
            searchHistoryAdapter.setData(all);
        }
    }


    /**
     * Requests one page of 20 categories at pageIndex. requestPage is captured so the callback can
     * tell whether a refresh reset pageIndex in the meantime. Page 1 replaces the adapter's
     * categories and later pages append.
     */
    private void loadTemplateCategories() {
        boolean newUser = BaseApplication.getInstance().isNewUser();
        final int requestPage = pageIndex;
        ApiManager.getInstance().getTemplateCategoryTree(requestPage, 20, newUser).subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateCategory>>() {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateCategory> response) {
                // A failed, malformed or empty reply leaves both the adapter and pageIndex
                // unchanged, so the next load-more asks for the same page again.
                if (response == null || !response.isSucceed() || response.getResultList() == null) {
                    return;
                }

                List<DesignTemplateCategory> list = response.getResultList().getList();
                if (list == null || list.isEmpty()) {
                    return;
                }
                // A response for a page other than the next expected one is dropped.
                if (requestPage != pageIndex) {
                    return;
                }

                // With H5 disabled in config, categories whose templateType is 2 are dropped
                // through the iterator, which avoids the ConcurrentModificationException a remove
                // inside a for-each would throw. If every item is filtered out, the empty list is
                // still applied and pageIndex still advances.
                if (!AppConfigManager.getInstance().isH5Enabled()){
                    Iterator<DesignTemplateCategory> iterator = list.iterator();
                    while (iterator.hasNext()){
                        int templateType = iterator.next().templateType;
                        if (2 == templateType){
                            iterator.remove();
                        }
                    }
                }

                if (contentEntryAdapter != null) {
                    if (1 == requestPage) {
                        contentEntryAdapter.setTemplateCategories(list);
                    } else {
                        contentEntryAdapter.appendTemplateCategories(list);
                    }
                }

                // Advancing only here means the index always points one page past the last page
                // applied. For example, after pages 1 and 2 it is 3.
                pageIndex++;
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Both indicators are finished because either a refresh or a load-more may have
                // started this request. Showing the list undoes an error page left by an earlier
                // failure.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                // 更新列表
                contentRecycler.setVisibility(View.VISIBLE);
                emptyPageView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // 显示空页面
                if (1 == pageIndex) {
                    // The error page replaces the list only while nothing has been loaded yet
                    // (pageIndex still 1). A failed later page keeps the categories already shown.
                    contentRecycler.setVisibility(View.GONE);
                    emptyPageView.setVisibility(View.VISIBLE);
                    emptyPageView.setIsError(true);
                }
            }
        });
    }

    // 保存Template搜索关键字
    private void saveSearchHistory(String keyword) {
        // saveOrUpdate with the keyWord condition rewrites the existing row for the same keyword
        // rather than adding a duplicate. Searching a term again therefore only refreshes its time
        // and moves it to the top of the history.
        TemplateSearchHistoryModel templateSearchHistoryModel = new TemplateSearchHistoryModel();
        templateSearchHistoryModel.setKeyWord(keyword);
        templateSearchHistoryModel.setSearchTime(System.currentTimeMillis());
        templateSearchHistoryModel.saveOrUpdate("keyWord=?", keyword);
    }

    /**
     * Shows the discount bar, renders the discount text and starts a once-per-second countdown
     * toward endtimestamp, which is in epoch milliseconds.
     */
    private void startDiscountCountdown(String discount, String price, long endtimestamp) {
        if (vipDiscountLayout != null) {
            vipDiscountLayout.setVisibility(View.VISIBLE);
        }

        // 渲染折扣
        if (!TextUtils.isEmpty(discount) && vipDiscountDesc != null) {
            // The discount string is parsed as a float and scaled by ten, then truncated to fill
            // the format's integer. For example, "0.75" gives 7.5 and shows 7. A non-numeric
            // string makes Float.parseFloat throw NumberFormatException.
            if (!BaseApplication.getInstance().isFeatureEnabled()) {
                float v = Float.parseFloat(discount);
                int result = (int) (v * 10);
                vipDiscountDesc.setText(String.format(getString(R.string.vip_time_limit_discount_format), result));
            } else {
                vipDiscountDesc.setText(R.string.vip_time_limit_discount_format);
            }
        }

        // 启动倒计时
        if (countdownTimer != null) {
            // Clearing any earlier timer first keeps repeated calls from leaving two timers
            // writing to the same text view.
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (uiHandler == null) {
            uiHandler = new Handler();
        }

        // A delay of 0 with a period of 1000 runs the first tick immediately and then roughly once
        // per second on the Timer's own thread.
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            // Runs through uiHandler. At zero seconds or fewer it stops the timer and hides the
            // bar. Otherwise each field is zero-padded to two digits: 3725 s shows 01：02：05. Hours
            // do not wrap at 24, so 90000 s shows 25：00：00.
            private void updateCountdown(long remainingSeconds) {
                if (remainingSeconds <= 0) {
                    // 倒计时已结束，取消计时器
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    // 隐藏折扣布局
                    if (vipDiscountLayout != null) {
                        vipDiscountLayout.setVisibility(View.GONE);
                    }
                } else {
                    long hours = remainingSeconds / 3600;
                    long minutes = remainingSeconds / 60 % 60;
                    long seconds = remainingSeconds % 60;
                    if (vipDiscountCountdown != null) {
                        String timeStr = String.format("%s：%s：%s",
                                hours < 10 ? "0" + hours : "" + hours,
                                minutes < 10 ? "0" + minutes : "" + minutes,
                                seconds < 10 ? "0" + seconds : "" + seconds);
                        vipDiscountCountdown.setText(timeStr);
                    }
                }
            }

           @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                // Integer division truncates, so 999 ms left becomes 0 and hides the bar. A stored
                // end time of -1 also gives a negative value, and the bar hides on the first tick.
                long remainingSeconds = (endtimestamp - currentTime) / 1000;
                // The timer thread only posts here. Any view work waits for the handler, whose
                // queue onDestroyView empties.
                if (uiHandler != null) {
                    uiHandler.post(() -> updateCountdown(remainingSeconds));
                }
            }
        }, 0, 1000);
    }

    // 设置搜索模式
    private void setSearchMode(int searchMode) {
        // Returning when the mode is unchanged lets focus, cancel and history callbacks call this
        // freely without redoing visibility changes.
        if (this.searchMode == searchMode) {
            return;
        }

        this.searchMode = searchMode;

        // 紧缩模式
        if (this.searchMode == SEARCH_MODE_COMPACT) {
            searchHistoryLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.GONE);
            vipIcon.setVisibility(View.VISIBLE);

            // 为空页面不显示
            if (emptyPageView.getVisibility() != View.VISIBLE){
                refreshLayout.setVisibility(View.VISIBLE);
            }

        }
        // 展开模式
        else if (SEARCH_MODE_EXPAND == this.searchMode) {
            searchHistoryLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            cancelText.setVisibility(View.VISIBLE);
            vipIcon.setVisibility(View.GONE);
        }
    }

    // 关闭VIP折扣倒计时
    public void dismissVipDiscount() {
        // Besides stopping the countdown and hiding the bar, this turns the promotion off in
        // VipPromotionManager. Later loadVipDiscount calls then return before making any request.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        // 隐藏折扣布局
        if (vipDiscountLayout != null) {
            vipDiscountLayout.setVisibility(View.GONE);
        }

        // Discount不显示
        VipPromotionManager.getInstance().setEnabled(false);
    }

    // 隐藏Search与cancel
    public void hideSearchBarAnimated(CompleteCallback completeCallback) {
        // Shrinks the wrapper with a 150 ms circular reveal centred on its left edge at half its
        // height, from a radius equal to its width down to zero. The wrapper is set GONE only at
        // the end, and then the callback runs. When the wrapper is already gone or a reveal is
        // running, the method returns without calling back.
        if (View.GONE == searchWrapper.getVisibility()) {
            return;
        }

        if (animating) {
            return;
        }

        // Before the first layout pass the measured size is zero, so fallbacks apply: 79.2% of the
        // screen width and 43dp of height. For example, a 1080 px wide screen gives a radius of
        // 855 px.
        int width = searchWrapper.getMeasuredWidth();
        if (width <= 0) {
            width = (int) (DisplayUtils.getScreenWidth(getContext()) * 0.792f);
        }

        int height = searchWrapper.getMeasuredHeight();
        if (height <= 0) {
            height = DisplayUtils.dpToPx(43);
        }

        int startRadius = width;
        int endRadius = 0;

        Animator animator = ViewAnimationUtils.createCircularReveal(searchWrapper, 0, height / 2, startRadius, endRadius);
        animator.setDuration(150);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                searchWrapper.setVisibility(View.GONE);
                if (completeCallback != null) {
                    completeCallback.onComplete();
                }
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

    // 取消搜索事件
    public void onCancelSearch() {
        // The threshold is the height of the banner section plus the function section, the same
        // sum the scroll listener uses. Past it the search bar stays visible and only the mode,
        // keyboard and text are reset. Otherwise that reset waits until the hide animation
        // finishes and the icon and title come back.
        int totalHeight = contentEntryAdapter.getBannerHeight() + contentEntryAdapter.getFunctionHeight();
        if (scrollOffset >= totalHeight) {
            setSearchMode(SEARCH_MODE_COMPACT);
            InputMethodUtils.hideSoftInput(getActivity());
            searchEdit.setText("");
            searchEdit.clearFocus();

            return;
        }

        hideSearchBarAnimated(new CompleteCallback() {
            @Override
            public void onComplete() {
                searchIcon.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                setSearchMode(SEARCH_MODE_COMPACT);
                InputMethodUtils.hideSoftInput(getActivity());
                searchEdit.setText("");
                searchEdit.clearFocus();
            }
        });
    }

    // 打开搜索
    public void openSearch() {
        // The icon and title are hidden at once, while expand mode and the history load wait for
        // the reveal to end. If the bar is already visible no callback runs, but focusing the edit
        // text still reaches expand mode through onFocusChange.
        searchIcon.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        showSearchBarAnimated(new CompleteCallback() {
            @Override
            public void onComplete() {
                setSearchMode(SEARCH_MODE_EXPAND);
                loadSearchHistory();
            }
        });
    }

    /**
     * Resets paging before the request: the template cache is cleared and pageIndex set to 1. The
     * first-page reply then replaces the list, and a later-page reply still in flight fails the
     * page check and is dropped. The argument is not read.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadBanners();
        if (contentEntryAdapter != null) {
            contentEntryAdapter.clearTemplateCache();
        }
        pageIndex = 1;
        loadTemplateCategories();
    }

    // VIP折扣
    public void onVipDiscountClick() {
        // 跳转VIP
        NavigationUtils.openVipDefault(getActivity(), "vippage_home_discount_countdown_tip");

        // 隐藏折扣按钮
        dismissVipDiscount();
    }

    /**
     * templateType 1 maps to first tab 0, and any other value maps to 1. The search screen then
     * opens with the category's searchName.
     */
    @Override
    public void onTemplateCategoryClick(DesignTemplateCategory templateCategory) {
        if (templateCategory == null) {
            return;
        }
        // 搜索标签
        int templateType = 1 == templateCategory.templateType ? 0 : 1;
        TemplateSearchActivity.startWithOptions(getContext(), templateCategory.searchName,
                1, 1, templateType, false);
    }

    /**
     * Skipped when the feature flag is on or the promotion is disabled. Otherwise it fetches
     * combos with the stored discount status. While that status is 1, every combo with a discount
     * saves it, so the last one saved remains. Only the first such combo starts the countdown.
     * When no combo qualifies, the bar is hidden.
     */
    public void loadVipDiscount() {
        if (BaseApplication.getInstance().isFeatureEnabled()) {
            return;
        }

        if (!VipPromotionManager.getInstance().getEnabled()) {
            return;
        }

        ApiManager.getInstance().getVipComboList(0, VipPromotionManager.getInstance().getDiscountStatus()).subscribe(new ResponseSubscriber<BaseListResponse<VipComboContent>>() {
            @Override
            public void onResponse(BaseListResponse<VipComboContent> response) {
                if (response == null) {
                    return;
                }

                if (response.isSucceed()) {
                    if (response.getResultList() == null) {
                        return;
                    }
                    List<VipComboContent> vipComboContents = response.getResultList().getList();
                    if (vipComboContents == null || vipComboContents.isEmpty()) {
                        return;
                    }

                    // Keeps later discounted combos from restarting the countdown that the first
                    // one started.
                    Boolean haveDisCount = false;
                    for (VipComboContent combo : vipComboContents) {
                        // 有折扣
                        if (!TextUtils.isEmpty(combo.discount) && VipPromotionManager.getInstance().getDiscountStatus() == 1) {
                            VipPromotionManager.getInstance().saveDiscountValue(combo.discount);

                            if (!haveDisCount) {
                                // -1 is the default when no end time is stored, and the countdown
                                // then hides the bar on its first tick.
                                long l = PreferenceUtils.getLong2("PREF_VIP_DISCOUNT_END_TIMESTAMP", -1L);
                                startDiscountCountdown(combo.discount, combo.price, l);
                                haveDisCount = true;
                            }
                        }
                    }


                    if (!haveDisCount) {
                        if (vipDiscountLayout != null) {
                            vipDiscountLayout.setVisibility(View.GONE);
                        }
                    }

                } else if (!TextUtils.isEmpty(response.getMsg())) {
                    // A failed reply with a message shows it as a toast. An empty message shows
                    // nothing and leaves the bar as it was.
                    ToastUtils.showToastWithAppContext(response.getMsg());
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

    /**
     * Uses the same path as pull-to-refresh to load banners and the first category page, then
     * checks for a discount. The callbacks use the view fields, so initView must already have
     * bound them.
     */
    @Override
    public void initData() {
        super.initData();
        onRefresh(refreshLayout);

        loadVipDiscount();
    }

    /**
     * Binds every view from rootView, so rootView must already be inflated. Click, text, editor
     * and focus events all route back to this fragment, and both recycler views get their adapters
     * and layout managers here.
     */
    @Override
    public void initView() {
        super.initView();
        searchIcon = rootView.findViewById(R.id.imgv_search);
        titleText = rootView.findViewById(R.id.txt_title);
        searchWrapper = rootView.findViewById(R.id.clayout_search_wrapper);
        searchEdit = rootView.findViewById(R.id.et_search);
        clearTextIcon = rootView.findViewById(R.id.imgv_clear_text);
        vipIcon = rootView.findViewById(R.id.imgv_vip);
        searchHistoryLayout = rootView.findViewById(R.id.llayout_search_history);
        searchHistoryTitle = rootView.findViewById(R.id.txt_search_history_title);
        searchHistoryRecycler = rootView.findViewById(R.id.recyv_search_history_content);
        cancelText = rootView.findViewById(R.id.txt_cancel);
        vipDiscountLayout = rootView.findViewById(R.id.llayout_vip_discount);
        vipDiscountDesc = rootView.findViewById(R.id.txt_vip_discount_desc);
        vipDiscountCountdown = rootView.findViewById(R.id.txt_vip_discount_countdown);
        refreshLayout = rootView.findViewById(R.id.srlayout_content_refresh);
        contentRecycler = rootView.findViewById(R.id.recyv_content_entry);
        emptyPageView = rootView.findViewById(R.id.customv_empty_page);

        rootView.findViewById(R.id.imgv_create_design).setOnClickListener(this);
        rootView.findViewById(R.id.imgv_vip_discount_close).setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        clearTextIcon.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        vipIcon.setOnClickListener(this);
        vipDiscountLayout.setOnClickListener(this);
        searchHistoryLayout.setOnClickListener(this);

        // A configured keyword becomes the hint, and onEditorAction searches that hint when the
        // user submits empty text.
        String searchKeyword = AppConfigManager.getInstance().getSearchKeyword();
        if (!TextUtils.isEmpty(searchKeyword)) {
            searchEdit.setHint(searchKeyword);
        }
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setOnFocusChangeListener(this);

        // 初始化历史记录列表
        searchHistoryAdapter = new SearchHistoryAdapter(SearchHistoryAdapter.THEME_LIGHT);
        searchHistoryAdapter.setOnItemEventListener(new BaseRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(RecyclerView.ViewHolder holder, String event, View view, Object originData, int position) {
                // Only "click" events act. The item is looked up by the holder's adapter position
                // instead of the passed position, and a null item is ignored. The term is saved
                // again so it rises to the top of the history, then the panel collapses and search
                // opens with it.
                if (TextUtils.equals("click", event)) {
                    int aPosition = holder.getAdapterPosition();
                    SearchHistoryItem searchHistoryItem = searchHistoryAdapter.getItemAt(aPosition);
                    if (searchHistoryItem == null) {
                        return;
                    }

                    String history = searchHistoryItem.getHistory();
                    saveSearchHistory(history);
                    setSearchMode(SEARCH_MODE_COMPACT);
                    searchEdit.clearFocus();
                    TemplateSearchActivity.startWithKeyword(getContext(), history, 2, 1);
                }
            }
        });
        searchHistoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        searchHistoryRecycler.setAdapter(searchHistoryAdapter);

        // 刷新
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        // 初始化内容列表
        contentEntryAdapter = new HomeContentEntryAdapter();
        contentEntryAdapter.setHasBanner(!AppConfigManager.getInstance().isExamine());
        contentEntryAdapter.setBannerCornerRadius(DisplayUtils.dpToPx(16));
        contentEntryAdapter.setBannerMargins(DisplayUtils.dpToPx(16), 0, DisplayUtils.dpToPx(16), 0);
        contentEntryAdapter.setFunctionMode(HomeContentEntryAdapter.expandMode);
        contentEntryAdapter.setOnContentClickListener(this);

        // 初始化内容列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        contentRecycler.setLayoutManager(layoutManager);
        contentRecycler.setAdapter(contentEntryAdapter);
        contentRecycler.scrollToPosition(2);
        contentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // scrollOffset is built up from dy deltas rather than read from the layout, so it
                // stays right only while every scroll passes through this listener. onRefresh
                // does not reset it.
                scrollOffset += dy;
                // Past the banner and function sections, the bar replaces the icon and title.
                // Above them, the bar is hidden and they return when the hide ends. Both calls
                // return at once when the bar is already in that state or animating, so calling
                // them on every event does little work.
                int totalHeight = contentEntryAdapter.getBannerHeight() + contentEntryAdapter.getFunctionHeight();
                if (scrollOffset >= totalHeight) {
                    searchIcon.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                    showSearchBarAnimated(null);
                } else {
                    hideSearchBarAnimated(new CompleteCallback() {
                        @Override
                        public void onComplete() {
                            searchIcon.setVisibility(View.VISIBLE);
                            titleText.setVisibility(View.VISIBLE);
                        }
                    });
                }

                // 显示VIP弹窗
                int totalScrollHeightStandard = (DisplayUtils.getScreenHeight(getContext()) - DisplayUtils.getNavigationBarHeight(getContext()) - DisplayUtils.dpToPx(51)) * 2;
                // The threshold is twice the screen height less the navigation bar and 51dp. For
                // example, 2400 px with a 130 px bar at 3x density gives (2400 - 130 - 153) * 2 =
                // 4234 px.
                if (scrollOffset > totalScrollHeightStandard){
                    showVipPopup();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });

        // 空内容显示
        emptyPageView.setOnActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry button on the empty page runs the full refresh, so banners and page 1
                // are both requested again.
                onRefresh(refreshLayout);
            }
        });
    }

    /**
     * Mirrors hideSearchBarAnimated. The wrapper is made VISIBLE before the reveal so there is
     * something to draw, then the circle grows from radius 0 at its left edge to its full width.
     * The callback runs only at the end. An already visible wrapper or a running reveal returns
     * without calling back.
     */
    public void showSearchBarAnimated(CompleteCallback completeCallback) {
        if (View.VISIBLE == searchWrapper.getVisibility()) {
            return;
        }

        if (animating) {
            return;
        }

        int width = searchWrapper.getMeasuredWidth();
        if (width <= 0) {
            width = (int) (DisplayUtils.getScreenWidth(getContext()) * 0.792f);
        }

        int height = searchWrapper.getMeasuredHeight();
        if (height <= 0) {
            height = DisplayUtils.dpToPx(43);
        }

        searchWrapper.setVisibility(View.VISIBLE);
        int startRadius = 0;
        int endRadius = width;
        Animator animator = ViewAnimationUtils.createCircularReveal(searchWrapper, 0, height / 2, startRadius, endRadius);
        animator.setDuration(150);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (completeCallback != null) {
                    completeCallback.onComplete();
                }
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

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Empty text hides the clear icon and restores the history, and any other text sends one
     * suggestion request per change. The setText("") calls on cancel, clear and submit land here
     * too, so they reload the history.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String keyword = searchEdit.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            clearTextIcon.setVisibility(View.GONE);
            loadSearchHistory();
        } else {
            clearTextIcon.setVisibility(View.VISIBLE);
            searchTemplates(keyword);
        }
    }

    /**
     * Full details are fetched before the preview opens. Poster and video types use
     * getTemplateDetail, H5 uses getTemplateContent, and both feed the same subscriber. Any other
     * design type does nothing.
     */
    @Override
    public void onDesignTemplateClick(DesignTemplateContent designTemplateContent) {
        if (designTemplateContent == null) {
            return;
        }

        ResponseSubscriber<BaseResponse<DesignTemplateContent>> subscriber = new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                ToastUtils.showToastById(R.string.unknown_error);
            }

            @Override
            public void onResponse(BaseResponse<DesignTemplateContent> response) {
                if (response == null) {
                    return;
                }

                if (response.isSucceed()) {
                    // The preview is shown in a child fragment and gets a flag set when the
                    // fetched result's type is 1.
                    boolean isFromTemplateType = 1 == response.getResult().type;
                    DesignEditManager.getInstance().showDesignPreviewDefault(getChildFragmentManager(), response.getResult(), 0, 0, true, isFromTemplateType, null);
                } else {
                    ToastUtils.showToastWithAppContext(response.getMsg());
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        };

        // 模板
        if (DesignContent.DESIGN_TYPE_POSTER == designTemplateContent.getDesignType() || DesignContent.DESIGN_TYPE_VIDEO == designTemplateContent.getDesignType()) {
            ApiManager.getInstance().getTemplateDetail(designTemplateContent.templateId).subscribe(subscriber);
        } else if (DesignContent.DESIGN_TYPE_H5 == designTemplateContent.getDesignType()) {
            ApiManager.getInstance().getTemplateContent(designTemplateContent.templateId).subscribe(subscriber);
        }
    }

    /**
     * Dispatches on view id. A tap on the history panel's own area only hides the keyboard, which
     * leaves the mode unchanged.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.imgv_search == viewId) {
            openSearch();
        } else if (R.id.imgv_clear_text == viewId) {
            clearSearchText();
        } else if (R.id.txt_cancel == viewId) {
            onCancelSearch();
        } else if (R.id.imgv_vip == viewId) {
            onVipClick();
        } else if (R.id.llayout_vip_discount == viewId) {
            onVipDiscountClick();
        } else if (R.id.imgv_vip_discount_close == viewId) {
            onVipDiscountClose();
        } else if (R.id.llayout_search_history == viewId) {
            hideKeyboard();
        } else if (R.id.imgv_create_design == viewId) {
            showCreateDesignDialog();
        }
    }

    public void clearSearchText() {
        searchEdit.setText("");
    }

    public void showCreateDesignDialog() {
        DesignSizeSelectionDialog.show(getChildFragmentManager(), 0);
    }

    public void hideKeyboard() {
        InputMethodUtils.hideSoftInput(getActivity());
    }

    // VIP
    public void onVipClick() {
        NavigationUtils.openVipDefault(getContext(), "vippage_home_title_bar");
    }

    public void onVipDiscountClose() {
        dismissVipDiscount();
    }

    /**
     * Only the IME search action is handled. Empty text falls back to the hint. If both are empty
     * it returns false, so the action is not consumed. Clearing the text before navigating also
     * triggers afterTextChanged, which reloads the history.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            String keyword = searchEdit.getText().toString();
            if (TextUtils.isEmpty(keyword)) {
                keyword = searchEdit.getHint().toString();
            }

            if (TextUtils.isEmpty(keyword)) {
                return false;
            }

            InputMethodUtils.hideSoftInputFromView(v);
            searchEdit.setText("");
            TemplateSearchActivity.startWithKeyword(getContext(), keyword, 2, 1);
            return true;
        }
        return false;
    }

    /**
     * Gaining focus enters expand mode and loads the history. Losing focus does nothing, so
     * collapsing is left to cancel and history clicks.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == searchEdit) {
            if (hasFocus) {
                setSearchMode(SEARCH_MODE_EXPAND);
                loadSearchHistory();
            }
        }
    }

    /**
     * Reads its target from the banner's JSON content by type. Type 1 opens url in a web view
     * titled with the banner name. Type 2 opens a tag search only when materialType is 1, with
     * templateType defaulting to 1. Type 4 opens a function. Only templateType is checked with
     * has, so the other keys must be present.
     */
    @Override
    public void onBannerClick(BannerContent bannerContent) {
        if (bannerContent == null) {
            return;
        }

        int contentType = bannerContent.type;
        if (1 == contentType) {
            JsonElement urlJsonElement = bannerContent.content.get("url");
            String url = urlJsonElement.getAsString();
            if (TextUtils.isEmpty(url)) {
                return;
            }

            WebViewActivity.start(getContext(), bannerContent.name, url);
        } else if (2 == contentType) {
            JsonElement materialTypeElement = bannerContent.content.get("materialType");
            int materialType = materialTypeElement.getAsInt();

            // 模板类型
            int templateType = bannerContent.content.has("templateType") ? bannerContent.content.get("templateType").getAsInt() : 1;

            JsonElement keywordElement = bannerContent.content.get("tagGroupId");
            String tagGroupId = keywordElement.getAsString();
            if (1 == materialType) {
                // 搜索标签
                int templateFirstTabType = (1 == templateType) ? 0 : 1;
                TemplateSearchActivity.startWithOptions(getContext(), tagGroupId,
                        1, 1, templateFirstTabType, false);
            }
        } else if (4 == contentType) {
            JsonElement functionTypeElement = bannerContent.content.get("functionType");
            int functionType = functionTypeElement.getAsInt();

            // 打开功能
            if (20 == functionType) {
                AICreatorActivity.launch(getActivity(), 0);
            }
            else if (23 == functionType) {
                // One unit is the width less 32dp, scaled by 1125/1029, with the multiplication
                // done first so the integer result is not truncated early. Functions 23, 18 and 19
                // use one, two and three units plus 21dp per unit. For example, 1029 px of usable
                // width gives 1125 px per unit.
                int pageHeight = ((DisplayUtils.getScreenWidth(getActivity()) - DisplayUtils.dpToPx(32)) * 1125 / 1029) + DisplayUtils.dpToPx(21);
                AICreatorActivity.launch(getActivity(), pageHeight);
            }
            else if (18 == functionType) {
                int pageHeight = ((DisplayUtils.getScreenWidth(getActivity()) - DisplayUtils.dpToPx(32)) * 1125 / 1029) * 2 + DisplayUtils.dpToPx(42);
                AICreatorActivity.launch(getActivity(), pageHeight);
            }
            else if (19 == functionType) {
                int pageHeight = ((DisplayUtils.getScreenWidth(getActivity()) - DisplayUtils.dpToPx(32)) * 1125 / 1029) * 3 + DisplayUtils.dpToPx(63);
                AICreatorActivity.launch(getActivity(), pageHeight);
            } else {
                ToolMenuManager.getInstance().openTool(getActivity(), functionType);
            }
        }
    }

    /**
     * A null entry is ignored. Otherwise the function's type goes straight to ToolMenuManager.
     */
    @Override
    public void onFunctionClick(FunctionContent functionContent) {
        if (functionContent == null) {
            return;
        }

        ToolMenuManager.getInstance().openTool(getActivity(), functionContent.type);
    }

    /**
     * Banners of type 4 whose functionType is 20, 18, 19 or 17 are kept only when their matching
     * AppConfigManager flag is on, and every other banner passes. The filtered list replaces the
     * adapter's banners. This request also finishes the refresh indicator, so whichever of it and
     * the category request ends first stops it.
     */
    private void loadBanners() {
        ApiManager.getInstance().getBanners().subscribe(new ResponseSubscriber<BaseListResponse<BannerContent>>() {
            @Override
            public void onResponse(BaseListResponse<BannerContent> response) {
                if (response == null) {
                    return;
                }

                if (response.isSucceed() && response.getResultList() != null) {
                    List<BannerContent> bannerContents = response.getResultList().getList();
                    if (contentEntryAdapter != null && bannerContents != null) {
                        // 筛选出开启的Banners
                        List<BannerContent> enabledBannerList = new ArrayList<>();
                        for (BannerContent bannerContent : bannerContents) {
                            if (4 == bannerContent.type) {
                                JsonElement functionTypeElement = bannerContent.content.get("functionType");
                                int functionType = functionTypeElement.getAsInt();
                                if(20 == functionType){
                                    if (AppConfigManager.getInstance().isAiPhoto2CartoonEnabled()){
                                        enabledBannerList.add(bannerContent);
                                    }
                                }else if(18 == functionType){
                                    if (AppConfigManager.getInstance().isAiPaintingEnabled()){
                                        enabledBannerList.add(bannerContent);
                                    }
                                }else if(19 == functionType){
                                    if (AppConfigManager.getInstance().isAiWritingEnabled()){
                                        enabledBannerList.add(bannerContent);
                                    }
                                }else if(17 == functionType){
                                    if (AppConfigManager.getInstance().isAiAvatarEnabled()){
                                        enabledBannerList.add(bannerContent);
                                    }
                                }else {
                                    enabledBannerList.add(bannerContent);
                                }
                            }else {
                                enabledBannerList.add(bannerContent);
                            }
                        }

                        contentEntryAdapter.setBanners(enabledBannerList);
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Requests suggestions for keyword. A reply is shown only while the panel is still expanded
     * and the edit text still equals this keyword, so late replies for earlier keystrokes are
     * discarded. Suggestions reuse the history list with the history title hidden.
     */
    private void searchTemplates(String keyword) {
        ApiManager.getInstance().searchTemplates(keyword).subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateSearchInfo>>() {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateSearchInfo> response) {
                if (response == null || !response.isSucceed() || response.getResultList() == null) {
                    return;
                }
                // The keyword comparison uses the current text, so a reply for "ca" that arrives
                // after the user typed "cat" is ignored.
                if (SEARCH_MODE_EXPAND != searchMode || !TextUtils.equals(keyword, searchEdit.getText().toString())) {
                    return;
                }

                searchHistoryLayout.setVisibility(View.VISIBLE);
                searchHistoryTitle.setVisibility(View.GONE);
                List<DesignTemplateSearchInfo> list = response.getResultList().getList();
                if (searchHistoryAdapter != null) {
                    searchHistoryAdapter.setData(list);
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


    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_for_zuotu;
    }

    /**
     * Stops the countdown and drops queued ticks before the views go away. The handler itself is
     * kept and reused if startDiscountCountdown runs again.
     */
    @Override
    public void onDestroyView() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    /**
     * Requests the page at pageIndex. Because the index advances only after a page is applied, a
     * failed or empty load-more retries the same page next time.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadTemplateCategories();
    }
}
