/*
 * Drives the home tab: a search box that swaps between stored history and live server suggestions,
 * a paged feed of banners and template categories with pull-to-refresh and load-more, a
 * limited-time VIP discount bar with a per-second countdown, and a one-off unlock prompt after
 * deep scrolling. initView binds every view and listener, and initData then calls onRefresh, which
 * loads banners and page 1 of categories, and then loadVipDiscount. Focusing the search box sets
 * searchMode to editing, which hides the feed; cancelSearch or a history pick returns it to idle.
 * pageIndex is shared by refresh and load-more and only advances after a non-empty page is shown.
 * The countdown Timer and its Handler are stopped when the bar is dismissed or the view is
 * destroyed.
 */
package com.elrebex.base.fragment;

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
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.BaseApplication;
import app.network.ApiManager;
import app.network.ResponseSubscriber;
import app.popup.UnlockPromptPopup;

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
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.InputMethodUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;


import app.history.SearchHistoryItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.editor.AppConfigManager;
import app.editor.DesignEditManager;
import app.editor.ToolMenuManager;
import app.editor.VipPromotionManager;

import org.litepal.LitePal;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * Acts as its own listener for clicks, refresh, load-more, text edits, the keyboard search action,
 * focus changes and feed item clicks, so each callback below reads and writes the same fields
 * without extra glue objects.
 */
public class HomeFragment extends BaseFragment implements
        View.OnClickListener,
        OnRefreshListener,
        OnLoadMoreListener,
        TextWatcher,
        TextView.OnEditorActionListener,
        View.OnFocusChangeListener,
        HomeContentEntryAdapter.OnContentClickListener {

    /**
     * Idle shows the feed and the classify button; editing shows the history/suggestion list and
     * the cancel button. setSearchMode switches between the two.
     */
    private static final int SEARCH_MODE_IDLE = 0;
    private static final int SEARCH_MODE_EDITING = 1;

    // controls
    private EditText searchEditText;
    private ImageView clearTextButton;
    private LinearLayout searchHistoryLayout;
    private TextView searchHistoryTitle;
    private RecyclerView searchHistoryRecycler;
    private ImageView classifyButton;
    private TextView cancelButton;
    private LinearLayout vipDiscountLayout;
    private TextView vipDiscountDesc;
    private TextView vipDiscountCountdown;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView contentRecycler;
    private EmptyPageView emptyPageView;

    private SearchHistoryAdapter searchHistoryAdapter;
    private HomeContentEntryAdapter contentAdapter;

    /**
     * Time of the last tap handled by openTemplateSearch, in epoch milliseconds; it is updated on
     * every tap, including ignored ones.
     */
    private long lastClickTime;
    /**
     * Async suggestion responses check this field and drop their results unless it is still
     * SEARCH_MODE_EDITING.
     */
    private int searchMode = SEARCH_MODE_IDLE;
    private int pageIndex = 1; // 模板素材分类, 页数, 从1开始
    /**
     * Created lazily by the first countdown and reused afterwards; onDestroyView clears its queued
     * posts but keeps the instance.
     */
    private Handler handler = null;
    /**
     * At most one countdown runs at a time: a new countdown, dismissal, expiry and onDestroyView
     * each cancel it and set this field back to null.
     */
    private Timer countdownTimer = null;
    /**
     * Running sum of vertical scroll deltas in pixels since the view was set up; it can go down
     * again when the user scrolls back up.
     */
    private int scrollOffset = 0;
    /**
     * Set once the unlock prompt has been shown and never cleared here, so the prompt appears at
     * most once per fragment instance.
     */
    private boolean popupShown = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * 显示搜索历史
     */
    private void loadSearchHistory() {
        // The title row is shown here because loadSearchSuggestions hides it when the same list
        // holds suggestions; rows come back newest first, since saveSearchKeyword stamps
        // searchTime on each save.
        searchHistoryTitle.setVisibility(View.VISIBLE);
        // 从数据库中获取搜索历史
        List<TemplateSearchHistoryModel> models = LitePal.order("searchTime desc").find(TemplateSearchHistoryModel.class);
        // An empty table still replaces the adapter data, which clears any suggestions left over;
        // only a null result leaves the list unchanged.
        if (searchHistoryAdapter != null && models != null) {
            searchHistoryAdapter.setData(models);
        }
    }

    /**
     * Requests the page in pageIndex, 20 categories per page; on a refresh pageIndex is 1 and the
     * list is replaced, otherwise the new page is appended.
     */
    private void loadTemplateCategories() {
        BaseApplication baseApplication = BaseApplication.getInstance();
        // The new-user flag is passed as the containStickers argument of the category request.
        boolean containStickers = baseApplication.isNewUser();
        ApiManager.getInstance().getTemplateCategoryTree(pageIndex, 20, containStickers)
                .subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateCategory>>() {
                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateCategory> response) {
                        // A failed or malformed response returns without touching pageIndex, so
                        // the next load-more asks for the same page again.
                        if (response == null || !response.isSucceed() || response.getResultList() == null) {
                            return;
                        }

                        List<DesignTemplateCategory> designTemplateCategories = response.getResultList().getList();
                        if (designTemplateCategories == null || designTemplateCategories.isEmpty()) {
                            return;
                        }

                        // When H5 is disabled, categories whose templateType is 2 are removed in
                        // place with the iterator, which avoids a ConcurrentModificationException
                        // during the loop.
                        if (!AppConfigManager.getInstance().isH5Enabled()) {
                            // 过滤H5类型模板
                            Iterator<DesignTemplateCategory> iterator = designTemplateCategories.iterator();
                            while (iterator.hasNext()) {
                                DesignTemplateCategory category = iterator.next();
                                if (2 == category.templateType) {
                                    iterator.remove();
                                }
                            }
                        }

                        // The choice between replace and append uses pageIndex before it is
                        // incremented: page 1 replaces the list, pages 2 and up are appended.
                        if (contentAdapter != null) {
                            if (1 == pageIndex) {
                                contentAdapter.setCategoryList(designTemplateCategories);
                            } else {
                                contentAdapter.addCategoryList(designTemplateCategories);
                            }
                        }
                        // pageIndex only advances after a non-empty page; for example, after pages
                        // 1 and 2 load, it is 3, and an empty page 3 leaves it at 3.
                        pageIndex++;
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Both finish calls are made because this request serves both
                        // pull-to-refresh and load-more; the list is made visible again here after
                        // an earlier first-page error.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        contentRecycler.setVisibility(View.VISIBLE);
                        emptyPageView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();

                        // On a first-page error the list is hidden and the error page shown; its
                        // action button calls onRefresh, which starts again from page 1.
                        if (1 == pageIndex) {
                            contentRecycler.setVisibility(View.GONE);
                            emptyPageView.setVisibility(View.VISIBLE);
                            emptyPageView.setIsError(true);
                        }
                    }
                });
    }

    /**
     * 保存搜索历史
     */
    private void saveSearchKeyword(String query) {
        // The keyword is matched by the keyWord column: LitePal's saveOrUpdate updates rows that
        // already match and inserts only when none do, so searching a saved keyword again just
        // moves it to the top by refreshing searchTime.
        TemplateSearchHistoryModel searchHistoryModel = new TemplateSearchHistoryModel();
        searchHistoryModel.setKeyWord(query);
        searchHistoryModel.setSearchTime(System.currentTimeMillis());
        searchHistoryModel.saveOrUpdate("keyWord=?", query);
    }

    /**
     * 显示限时折扣
     */
    private void showVipDiscountCountdown(String discount, String price, long endTime) {
        // The bar is made visible first, even when discount is empty and the description keeps its
        // previous text.
        if (vipDiscountLayout != null) {
            vipDiscountLayout.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(discount) && vipDiscountDesc != null) {
            if (!BaseApplication.getInstance().isFeatureEnabled()) {
                // The discount string is read as a fraction and scaled by ten before formatting,
                // for example "0.8" gives 8 and "0.85" gives 8 after the int cast.
                int discountValue = (int) (Float.parseFloat(discount) * 10);
                String vipDiscountFormat = getString(R.string.vip_time_limit_discount_format);
                vipDiscountDesc.setText(String.format(vipDiscountFormat, discountValue));
            } else {
                vipDiscountDesc.setText(R.string.vip_time_limit_discount_format);
            }
        }

        // Any earlier countdown is cancelled before a new one starts, so two timers never write to
        // the same TextView.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // java.util.Timer runs its task on its own background thread, so each tick posts its UI
        // work through this Handler to the thread that created it.
        if (handler == null) {
            handler = new Handler();
        }
        // Fires immediately and then every 1000 ms; remainTime is worked out on the timer thread
        // and captured by the posted lambda, one value per tick.
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 剩余秒数
                long remainTime = (endTime - System.currentTimeMillis()) / 1000;
                // After onDestroyView cancels the timer a tick that already started may still
                // post, but the queued posts were removed and the views are null-checked.
                if (handler != null) {
                    handler.post(() -> {
                        // Expiry stops the timer and hides the bar; an endTime of -1, the
                        // preference default in loadVipDiscount, hides it on the first tick.
                        if (remainTime <= 0) {
                            if (countdownTimer != null) {
                                countdownTimer.cancel();
                                countdownTimer = null;
                            }
                            if (vipDiscountLayout != null) {
                                vipDiscountLayout.setVisibility(View.GONE);
                            }
                            return;
                        }

                        // Splits seconds into h:m:s with zero padding, for example 3725 s gives 1
                        // h, 62 % 60 = 2 min and 5 s, shown as "01：02：05"; hours above 99 print
                        // with three digits.
                        long hour = remainTime / 3600;
                        long minute = remainTime / 60 % 60;
                        long second = remainTime % 60;

                        if (vipDiscountCountdown != null) {
                            vipDiscountCountdown.setText(String.format("%s：%s：%s",
                                    (hour < 10 ? "0" : "") + hour,
                                    (minute < 10 ? "0" : "") + minute,
                                    (second < 10 ? "0" : "") + second));
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    private void setSearchMode(int mode) {
        // Calling with the current mode is a no-op, so repeated focus events do not toggle views
        // again.
        if (this.searchMode == mode) {
            return;
        }
        this.searchMode = mode;
        // Idle mode shows the feed and the classify button and hides the history panel and the
        // cancel button.
        if (SEARCH_MODE_IDLE == mode) {
            searchHistoryLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            classifyButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            if (emptyPageView.getVisibility() != View.VISIBLE) {
                refreshLayout.setVisibility(View.VISIBLE);
            }
        } else if (SEARCH_MODE_EDITING == mode) {
            // Editing mode hides the feed so the history or suggestion list fills its place.
            searchHistoryLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            classifyButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关闭限时折扣
     */
    public void dismissVipDiscount() {
        // Besides stopping the timer and hiding the bar, the promotion is switched off in
        // VipPromotionManager, which makes later loadVipDiscount calls return before any request
        // is sent.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (vipDiscountLayout != null) {
            vipDiscountLayout.setVisibility(View.GONE);
        }

        // 限时优惠关闭后，该标识置为无效
        VipPromotionManager.getInstance().setEnabled(false);
    }

    /**
     * 取消搜索
     */
    public void cancelSearch() {
        // Switches to idle before clearing the text; the setText("") that follows still fires
        // afterTextChanged, which reloads the stored history into the hidden list.
        setSearchMode(SEARCH_MODE_IDLE);
        // 取消焦点并关闭输入法
        InputMethodUtils.hideSoftInput(getActivity());
        // Clearing focus does not switch modes back, which is why setSearchMode is called
        // explicitly above.
        searchEditText.setText("");
        searchEditText.clearFocus();
    }

    /**
     * 打开模板搜索页面
     */
    public void openTemplateSearch() {
        // 防止误操作快速点击
        long clickTime = System.currentTimeMillis();
        // Taps less than 1000 ms after the previous tap are ignored, and every tap resets the
        // clock: taps at 0, 600 and 1500 ms open the page only once, because the third tap comes
        // 900 ms after the second.
        boolean isRepeatClick = (clickTime - lastClickTime) < 1000f;
        lastClickTime = clickTime;
        if (isRepeatClick) {
            return;
        }

        TemplateSearchActivity.start(getContext());
    }

    /**
     * 立即开通
     */
    public void onVipDiscountClick() {
        // The VIP page is opened with a fixed source tag, and the discount bar is then dismissed
        // for good through dismissVipDiscount.
        NavigationUtils.openVipDefault(getActivity(), "vippage_home_discount_countdown_tip");
        dismissVipDiscount();
    }

    /**
     * 加载限时折扣优惠
     */
    public void loadVipDiscount() {
        // Two guards: when isFeatureEnabled is true, or when the promotion has been switched off,
        // no request is sent and the bar stays in whatever state it is in.
        if (BaseApplication.getInstance().isFeatureEnabled()) {
            return;
        }
        if (!VipPromotionManager.getInstance().getEnabled()) {
            return;
        }

        // The discount status is sent with the request and checked again for each combo in the
        // response.
        ApiManager.getInstance().getVipComboList(0, VipPromotionManager.getInstance().getDiscountStatus())
                .subscribe(new ResponseSubscriber<BaseListResponse<VipComboContent>>() {
                    @Override
                    public void onResponse(BaseListResponse<VipComboContent> response) {
                        if (response == null) {
                            return;
                        }
                        if (response.isSucceed()) {
                            if (response.getResultList() == null) {
                                return;
                            }
                            List<VipComboContent> vipComboList = response.getResultList().getList();
                            if (vipComboList == null || vipComboList.isEmpty()) {
                                return;
                            }
                            // Makes sure only the first combo with a discount starts the
                            // countdown, even when several combos carry one.
                            Boolean isShowCountdown = false;
                            for (VipComboContent vipComboContent : vipComboList) {
                                if (TextUtils.isEmpty(vipComboContent.discount)) {
                                    continue;
                                }
                                // The discount is saved for each qualifying combo, so when more
                                // than one has a discount the last one in list order is the value
                                // left stored.
                                if (VipPromotionManager.getInstance().getDiscountStatus() == 1) {
                                    VipPromotionManager.getInstance().saveDiscountValue(vipComboContent.discount);
                                    if (!isShowCountdown) {
                                        isShowCountdown = true;
                                        // The end time comes from preferences with a default of
                                        // -1, which makes the countdown hide the bar on its first
                                        // tick.
                                        long endTime = PreferenceUtils.getLong2("PREF_VIP_DISCOUNT_END_TIMESTAMP", -1L);
                                        showVipDiscountCountdown(vipComboContent.discount, vipComboContent.price, endTime);
                                    }
                                }
                            }

                            // Hides the bar when no combo qualified, for example when every
                            // discount is empty or the status is not 1.
                            if (!isShowCountdown && vipDiscountLayout != null) {
                                vipDiscountLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // A server-side failure only shows its message as a toast and leaves
                            // the bar unchanged.
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                ToastUtils.showToastWithAppContext(response.getMsg());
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

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Banners and categories are two independent requests; both call finishRefresh when they
        // end, so the spinner stops when the first of them finishes.
        loadBanners();
        //刷新时清空所有数据
        if (contentAdapter != null) {
            contentAdapter.clearData();
        }
        // The adapter is cleared and pageIndex reset before the request, so the first response
        // replaces the list instead of appending to it.
        pageIndex = 1;
        loadTemplateCategories();
    }

    @Override
    public void onTemplateCategoryClick(DesignTemplateCategory category) {
        if (category == null) {
            return;
        }

        // Maps the category's templateType to the search page's option: 1 becomes 0 and every
        // other value becomes 1; onBannerClick uses the same mapping.
        int templateType = 1 == category.templateType ? 0 : 1;
        TemplateSearchActivity.startWithOptions(getContext(), category.searchName, 1, 1, templateType, false);
    }

    @Override
    public void initData() {
        // Calls onRefresh directly with refreshLayout, so it relies on initView having already
        // bound the views.
        super.initData();
        // 获取广告条
        onRefresh(refreshLayout);
        loadVipDiscount();
    }

    @Override
    public void initView() {
        super.initView();
        // Each view is looked up in rootView, so this must run after the layout from getLayoutId
        // has been inflated.
        searchEditText = rootView.findViewById(R.id.et_search);
        clearTextButton = rootView.findViewById(R.id.imgv_clear_text);
        searchHistoryLayout = rootView.findViewById(R.id.llayout_search_history);
        searchHistoryTitle = rootView.findViewById(R.id.txt_search_history_title);
        searchHistoryRecycler = rootView.findViewById(R.id.recyv_search_history_content);
        classifyButton = rootView.findViewById(R.id.imgv_classify);
        cancelButton = rootView.findViewById(R.id.txt_cancel);
        vipDiscountLayout = rootView.findViewById(R.id.llayout_vip_discount);
        vipDiscountDesc = rootView.findViewById(R.id.txt_vip_discount_desc);
        vipDiscountCountdown = rootView.findViewById(R.id.txt_vip_discount_countdown);
        refreshLayout = rootView.findViewById(R.id.srlayout_content_refresh);
        contentRecycler = rootView.findViewById(R.id.recyv_content_entry);
        emptyPageView = rootView.findViewById(R.id.customv_empty_page);

        // config events
        clearTextButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        classifyButton.setOnClickListener(this);
        vipDiscountLayout.setOnClickListener(this);
        searchHistoryLayout.setOnClickListener(this);
        rootView.findViewById(R.id.imgv_vip_discount_close).setOnClickListener(this);
        rootView.findViewById(R.id.imgv_create_design).setOnClickListener(this);

        // A configured keyword becomes the hint, and onEditorAction searches for the hint when the
        // box is empty.
        String searchKeyword = AppConfigManager.getInstance().getSearchKeyword();
        if (!TextUtils.isEmpty(searchKeyword)) {
            searchEditText.setHint(searchKeyword);
        }
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnEditorActionListener(this);
        searchEditText.setOnFocusChangeListener(this);

        // search history
        searchHistoryAdapter = new SearchHistoryAdapter(SearchHistoryAdapter.THEME_LIGHT);
        // The same adapter holds either history rows or suggestions, and a click on either kind
        // runs the same path: save the keyword, return to idle and open the search page.
        searchHistoryAdapter.setOnItemEventListener(new BaseRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(RecyclerView.ViewHolder holder, String eventId, View clickedView, Object data, int position) {
                if (TextUtils.equals("click", eventId)) {
                    // The holder's current adapter position is used instead of the position
                    // argument, so a click right after the list changed still reads the row now
                    // shown.
                    int adapterPosition = holder.getAdapterPosition();
                    SearchHistoryItem item = searchHistoryAdapter.getItemAt(adapterPosition);
                    if (item != null) {
                        String query = item.getHistory();
                        saveSearchKeyword(query);
                        // Mode is set to idle before focus is cleared; clearing focus alone would
                        // leave the feed hidden.
                        setSearchMode(SEARCH_MODE_IDLE);
                        searchEditText.clearFocus();
                        TemplateSearchActivity.startWithKeyword(getContext(), query, 2, 1);
                    }
                }
            }
        });
        searchHistoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        searchHistoryRecycler.setAdapter(searchHistoryAdapter);

        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        //content recycler
        contentAdapter = new HomeContentEntryAdapter();
        // The banner row is only enabled when isExamine is false.
        boolean hasBanner = !AppConfigManager.getInstance().isExamine();
        contentAdapter.setHasBanner(hasBanner);
        contentAdapter.setOnContentClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        contentRecycler.setLayoutManager(layoutManager);
        contentRecycler.setAdapter(contentAdapter);

        contentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll deltas are summed because RecyclerView gives no absolute offset for a
                // list with mixed item heights.
                scrollOffset += dy;
                int screenHeight = DisplayUtils.getScreenHeight(getContext());
                int navBarHeight = DisplayUtils.getNavigationBarHeight(getContext());
                // The visible feed height is the screen minus the navigation bar minus a fixed 51
                // dp; the prompt fires after two of these. For example, at 3x density with a 2340
                // px screen and a 130 px bar, 2340 - 130 - 153 = 2057, so the threshold is 4114
                // px.
                int visibleHeight = screenHeight - navBarHeight - DisplayUtils.dp2px(51);

                // 滑动超过两屏高度后弹出解锁提示
                boolean expected = scrollOffset >= visibleHeight * 2;
                // Requires the remote flag, a non-VIP user and that no prompt has been shown yet;
                // popupShown is set only when the popup is actually shown.
                if (expected && AppConfigManager.getInstance().isVipUnlockPromptEnabled() && !popupShown) {
                    if (!UserCache.getInstance().isVip() && rootView != null) {
                        popupShown = true;
                        PopupWindow popupWindow = new UnlockPromptPopup(getContext());
                        // The popup is shown 62 dp above the bottom, plus the navigation bar
                        // height when there is one, so it stays clear of the system buttons.
                        int offsetY = DisplayUtils.dp2px(62);
                        if (navBarHeight > 0) {
                            offsetY += navBarHeight;
                        }
                        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, offsetY);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The empty/error page's button reruns the full refresh, banners included.
        emptyPageView.setOnActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh(refreshLayout);
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads from the EditText rather than the Editable argument; both describe the same text
        // because this fragment is only attached to searchEditText.
        String query = searchEditText.getText().toString();
        if (TextUtils.isEmpty(query)) {
            clearTextButton.setVisibility(View.GONE);
            loadSearchHistory();
        } else {
            clearTextButton.setVisibility(View.VISIBLE);
            // Every non-empty change sends a new suggestion request; responses that arrive after
            // the user has left editing mode are dropped in loadSearchSuggestions.
            loadSearchSuggestions(query);
        }
    }

    @Override
    public void onDesignTemplateClick(DesignTemplateContent content) {
        if (content == null) {
            return;
        }
        // One subscriber is shared by both request kinds because both return a BaseResponse of
        // DesignTemplateContent that opens the same preview.
        ResponseSubscriber<BaseResponse<DesignTemplateContent>> subscriber =
                new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showToast(R.string.unknown_error);
                    }

                    @Override
                    public void onResponse(BaseResponse<DesignTemplateContent> response) {
                        if (response == null) {
                            return;
                        }
                        if (response.isSucceed()) {
                            // A result type of 1 marks the template as free for the preview; any
                            // other value opens it as non-free.
                            boolean isFree = 1 == response.getResult().type;
                            DesignEditManager.getInstance().showDesignPreviewDefault(getChildFragmentManager(),
                                    response.getResult(), 0, 0, true, isFree, null);
                        } else {
                            ToastUtils.showToastWithAppContext(response.getMsg());
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }
                };

        // Poster and video templates use the detail request, H5 templates use the content request,
        // and any other design type sends no request, so the click has no effect.
        if (DesignContent.DESIGN_TYPE_POSTER == content.getDesignType() ||
                DesignContent.DESIGN_TYPE_VIDEO == content.getDesignType()) {
            ApiManager.getInstance().getTemplateDetail(content.templateId).subscribe(subscriber);
        } else if (DesignContent.DESIGN_TYPE_H5 == content.getDesignType()) {
            ApiManager.getInstance().getTemplateContent(content.templateId).subscribe(subscriber);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the named actions; the search-history panel only hides the
        // keyboard, so tapping empty space there keeps the current mode.
        int id = v.getId();
        if (R.id.imgv_clear_text == id) {
            clearSearchText();
        } else if (R.id.txt_cancel == id) {
            cancelSearch();
        } else if (R.id.imgv_classify == id) {
            openTemplateSearch();
        } else if (R.id.llayout_vip_discount == id) {
            onVipDiscountClick();
        } else if (R.id.imgv_vip_discount_close == id) {
            onVipDiscountCloseClick();
        } else if (R.id.llayout_search_history == id) {
            hideKeyboard();
        } else if (R.id.imgv_create_design == id) {
            openDesignSizeDialog();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled; returning false for other actions leaves them to the
        // default handling.
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            String query;
            query = searchEditText.getText().toString();
            // With an empty box the hint keyword is searched instead; when the hint is empty as
            // well, false is returned and nothing happens.
            if (TextUtils.isEmpty(query)) {
                // 默认替补关键词
                query = searchEditText.getHint().toString();
            }
            // The keyboard is hidden and the box cleared before the search page opens; clearing
            // fires afterTextChanged, which reloads history into the list.
            if (!TextUtils.isEmpty(query)) {
                // 隐藏输入法
                InputMethodUtils.hideSoftInputFromView(v);
                // clear
                searchEditText.setText("");
                // 模板搜索
                TemplateSearchActivity.startWithKeyword(getContext(), query, 2, 1);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus matters; losing focus never switches modes, which cancelSearch or a
        // history pick do instead.
        if (v == searchEditText && hasFocus) {
            setSearchMode(SEARCH_MODE_EDITING);
            // 显示历史搜索记录
            loadSearchHistory();
        }
    }

    @Override
    public void onBannerClick(BannerContent banner) {
        if (banner == null) {
            return;
        }

        // Type 1 opens the banner's url with its name as the page title; a banner whose url is
        // empty does nothing.
        if (1 == banner.type) {
            String url = banner.content.get("url").getAsString();
            if (!TextUtils.isEmpty(url)) {
                //打开Web链接
                WebViewActivity.start(getContext(), banner.name, url);
            }
        } else if (2 == banner.type) {
            // Type 2 reads materialType and tagGroupId and defaults templateType to 1 when that
            // key is missing.
            int materialType = banner.content.get("materialType").getAsInt();
            int templateType = 1;
            if (banner.content.has("templateType")) {
                templateType = banner.content.get("templateType").getAsInt();
            }
            // tagGroupId is passed as the search name, and the search page opens only when
            // materialType is 1.
            String categoryId = banner.content.get("tagGroupId").getAsString();
            if (1 == materialType) {
                int templateTypeValue = 1 == templateType ? 0 : 1;
                TemplateSearchActivity.startWithOptions(getContext(), categoryId, 1, 1, templateTypeValue, false);
            }
        } else if (4 == banner.type) {
            // Type 4 branches on functionType: 20, 18 and 19 open the creator with different item
            // heights, and any other value goes to ToolMenuManager.
            int functionTypes = banner.content.get("functionType").getAsInt();
            if (20 == functionTypes) {
                AICreatorActivity.launch(getActivity(), 0);
            } else if (18 == functionTypes) {
                // Item height is the content width scaled by 1125/1029 plus 21 dp, for example a
                // width of 1029 px gives 1029 * 1125 / 1029 = 1125 px before the 21 dp is added.
                int screenWidth = DisplayUtils.getScreenWidth(getActivity()) - DisplayUtils.dp2px(32);
                int itemHeight = screenWidth * 1125 / 1029;
                itemHeight = itemHeight + DisplayUtils.dp2px(21);
                AICreatorActivity.launch(getActivity(), itemHeight);
            } else if (19 == functionTypes) {
                int screenWidth = DisplayUtils.getScreenWidth(getActivity()) - DisplayUtils.dp2px(32);
                // Type 19 uses two stacked items: with a width of 1029 px, 1125 * 2 = 2250 px plus
                // 42 dp; the multiplication comes before the division, so rounding only happens
                // once per item.
                int itemHeight = screenWidth * 1125 / 1029 * 2;
                itemHeight = itemHeight + DisplayUtils.dp2px(42);
                AICreatorActivity.launch(getActivity(), itemHeight);
            } else {
                // Banner function types and function entries both go through
                // ToolMenuManager.openTool with the raw type value.
                ToolMenuManager.getInstance().openTool(getActivity(), functionTypes);
            }
        }
    }

    @Override
    public void onFunctionClick(FunctionContent function) {
        if (function == null) {
            return;
        }
        ToolMenuManager.getInstance().openTool(getActivity(), function.type);
    }

    private void loadBanners() {
        ApiManager.getInstance().getBanners()
                .subscribe(new ResponseSubscriber<BaseListResponse<BannerContent>>() {
                    @Override
                    public void onResponse(BaseListResponse<BannerContent> response) {
                        // Any failure leaves the current banners in place, though onRefresh has
                        // already cleared the category list.
                        if (response == null || !response.isSucceed() || null == response.getResultList()) {
                            return;
                        }

                        List<BannerContent> bannerList = response.getResultList().getList();
                        if (null != contentAdapter && null != bannerList) {
                            List<BannerContent> newBannerList = new ArrayList<>();
                            for (BannerContent bannerContent : bannerList) {
                                // Type-4 banners with functionType 20, 18, 19 or 17 are kept only
                                // when the matching AppConfigManager flag is true; every other
                                // banner is kept as it is.
                                if (4 == bannerContent.type) {
                                    int functionType = bannerContent.content.get("functionType").getAsInt();
                                    if (20 == functionType) {
                                        if (AppConfigManager.getInstance().isAiPhoto2CartoonEnabled()) {
                                            newBannerList.add(bannerContent);
                                        }
                                    } else if (18 == functionType) {
                                        if (AppConfigManager.getInstance().isAiPaintingEnabled()) {
                                            newBannerList.add(bannerContent);
                                        }
                                    } else if (19 == functionType) {
                                        if (AppConfigManager.getInstance().isAiWritingEnabled()) {
                                            newBannerList.add(bannerContent);
                                        }
                                    } else if (17 == functionType) {
                                        if (AppConfigManager.getInstance().isAiAvatarEnabled()) {
                                            newBannerList.add(bannerContent);
                                        }
                                    } else {
                                        newBannerList.add(bannerContent);
                                    }
                                } else {
                                    newBannerList.add(bannerContent);
                                }
                            }
                            // The filtered list replaces the banners in full, so banners dropped
                            // by the server disappear on refresh.
                            contentAdapter.setBanners(newBannerList);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Only finishRefresh is called here because banners load only during
                        // refresh, never on load-more.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshLayout.finishRefresh();
                    }
                });
    }

    private void loadSearchSuggestions(String keyword) {
        ApiManager.getInstance().searchTemplates(keyword)
                .subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateSearchInfo>>() {
                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateSearchInfo> response) {
                        if (response == null || !response.isSucceed() || response.getResultList() == null) {
                            return;
                        }

                        // A response that arrives after cancelSearch or a history pick switched to
                        // idle is dropped, so suggestions never reappear over the feed.
                        if (searchMode != SEARCH_MODE_EDITING) {
                            return;
                        }

                        // Suggestions reuse the history panel but hide its title;
                        // loadSearchHistory shows the title again.
                        searchHistoryLayout.setVisibility(View.VISIBLE);
                        searchHistoryTitle.setVisibility(View.GONE);
                        List<DesignTemplateSearchInfo> dataList = response.getResultList().getList();
                        if (searchHistoryAdapter != null) {
                            searchHistoryAdapter.setData(dataList);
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

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Load-more requests whatever page pageIndex holds; a failed or empty page leaves it
        // unchanged, so the same page is asked for next time.
        loadTemplateCategories();
    }

    public void clearSearchText() {
        // Clearing fires afterTextChanged, which hides the clear button and shows the history
        // again.
        searchEditText.setText("");
    }

    public void openDesignSizeDialog() {
        // Opens the design-size dialog on the child fragment manager, so it is tied to this
        // fragment's lifecycle.
        DesignSizeSelectionDialog.show(getChildFragmentManager(), 0);
    }

    public void hideKeyboard() {
        InputMethodUtils.hideSoftInput(getActivity());
    }

    public void onVipDiscountCloseClick() {
        dismissVipDiscount();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is cancelled and nulled so no ticks run against the views of a destroyed
        // layout.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (handler != null) {
            // Passing null removes every queued callback and message, which drops countdown
            // updates already posted but not yet run.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
