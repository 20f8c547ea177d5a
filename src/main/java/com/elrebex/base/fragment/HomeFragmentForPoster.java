/*
 * Drives the poster home screen: a search bar, a pull-to-refresh list of banners, function entries
 * and paged template categories, a VIP discount bar with a live countdown, and an unlock popup
 * shown once after enough scrolling. initView binds the views and registers this fragment as the
 * listener for clicks, text edits, editor actions, focus, refresh and load-more; initData then
 * runs the same onRefresh path that pull-to-refresh uses. currentState switches the screen between
 * the content list (0) and the search panel (1). In the search panel, focus shows local history
 * from LitePal and each non-empty edit fires a search whose late answers are discarded. pageIndex
 * is shared by onRefresh, onLoadMore and the category callback, and the timer and handler fields
 * are shared by the countdown, hideVipDiscount and onDestroyView.
 */
package com.elrebex.base.fragment;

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
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.AICreatorActivity;
import com.elrebex.base.activity.MainActivityForPoster;
import com.elrebex.base.activity.TemplateSearchActivity;
import com.elrebex.base.activity.WebViewActivity;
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
import com.elrebex.base.util.InputMethodUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.BaseApplication;

import app.network.ResponseSubscriber;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.history.SearchHistoryItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.litepal.LitePal;

import app.editor.DesignEditManager;
import app.editor.ToolMenuManager;
import app.editor.VipPromotionManager;
import app.editor.AppConfigManager;

import app.popup.UnlockPromptPopup;

import app.network.ApiManager;


/**
 * Acts as its own listener for every registered widget event, so onClick dispatches on view id and
 * one set of callbacks serves the search box, the refresh layout and the content adapter.
 */
public class HomeFragmentForPoster extends BaseFragment implements OnLoadMoreListener, OnRefreshListener,
        TextWatcher, TextView.OnEditorActionListener, View.OnClickListener, View.OnFocusChangeListener, HomeContentEntryAdapter.OnContentClickListener {
    // 0：显示模板内容状态， 1：显示在线搜索历史状态或在线搜索结果状态
    private int currentState = 0;

    //当前页数
    private int pageIndex = 1;
    private EditText etSearch;
    private ImageView imgvClearText;
    /**
     * 搜索历史布局
     */
    private LinearLayout llaySearchHistory;
    /**
     * 搜索历史标题
     */
    private TextView txtSearchHistoryTitle;
    /**
     * 搜索历史／搜索结果列表
     */
    private RecyclerView recyvSearchHistory;
    /**
     * 搜索历史列表适配器
     */
    private SearchHistoryAdapter searchHistoryAdapter;
    private ImageView imgvVip;
    private TextView txtCancel;
    private LinearLayout llayVipDiscount;
    private TextView txtVipDiscountDesc;
    private TextView txtVipDiscountCountdown;
    private SmartRefreshLayout srlayoutContentRefresh;
    /**
     * 内容入口列表
     */
    private RecyclerView recyvContentEntry;
    /**
     * 内容入口列表适配器
     */
    private HomeContentEntryAdapter contentEntryAdapter;
    private ImageView imgvCreate;
    private EmptyPageView emptyPageView;
    /**
     * Created lazily by showVipDiscountCountdown on the thread that first calls it; every
     * countdown tick is posted through it so view updates leave the timer thread, and
     * onDestroyView clears its queue.
     */
    private Handler handler = null;
    /**
     * Holds the running countdown; showVipDiscountCountdown cancels any previous one before
     * scheduling again, and expiry, hideVipDiscount and onDestroyView cancel and null it.
     */
    private Timer timer = null;
    // 累计滚动距离（像素）
    private int scrollDistance = 0;
    // 是否已弹出过弹窗
    private boolean popupShown = false;

    /**
     * Fills the shared list with saved search history and shows the history title that a search
     * result hides again. It runs when the box gains focus and whenever the text becomes empty,
     * including the setText("") calls in cancelSearch, clearSearchText and onEditorAction.
     */
    private void showSearchHistory() {
        txtSearchHistoryTitle.setVisibility(View.VISIBLE);

        // Rows come ordered by searchTime descending, so a keyword whose time was refreshed by
        // saveSearchHistory moves to the top.
        List<TemplateSearchHistoryModel> historyModelList = LitePal.order("searchTime desc").find(TemplateSearchHistoryModel.class);

        // A null result leaves whatever list the adapter already shows, while an empty list
        // replaces it with nothing.
        if (searchHistoryAdapter != null && null != historyModelList) {
            searchHistoryAdapter.setData(historyModelList);
        }
    }

    /**
     * Requests one page of 20 categories at the current pageIndex and either replaces or extends
     * the adapter's list. The callback reads pageIndex again to choose between set and append, and
     * advances it only after a successful non-empty page, so onRefresh must reset it before
     * calling here.
     */
    private void loadTemplateCategories() {
        boolean hideStaffPick = BaseApplication.getInstance().isNewUser();
        ApiManager.getInstance().getTemplateCategoryTree(pageIndex, 20, hideStaffPick).subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateCategory>>() {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateCategory> response) {
                if (response != null && response.isSucceed() && response.getResultList() != null) {
                    List<DesignTemplateCategory> list = response.getResultList().getList();
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    // 未开启时过滤模板类型为 2 的分类
                    if (!AppConfigManager.getInstance().isH5Enabled()) {
                        // Removal goes through the iterator because deleting from the list inside
                        // a for-each loop would throw ConcurrentModificationException. If every
                        // entry was of type 2, the page is delivered empty and pageIndex still
                        // advances.
                        Iterator<DesignTemplateCategory> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            DesignTemplateCategory category = iterator.next();
                            if (2 == category.templateType) {
                                iterator.remove();
                            }
                        }
                    }
                    if (contentEntryAdapter != null) {
                        // Page 1 replaces the categories, so a refresh drops previously appended
                        // pages; later pages are appended. Example: refresh sets pageIndex to 1,
                        // that reply is set and pageIndex becomes 2, then load-more asks for page
                        // 2 and appends it.
                        if (1 == pageIndex) {
                            contentEntryAdapter.setTemplateCategories(list);
                        } else {
                            contentEntryAdapter.appendTemplateCategories(list);
                        }
                    }
                    // Reached only on a successful, non-empty page, so after an error or an empty
                    // reply the next load-more asks for the same page again.
                    pageIndex++;
                }
            }

            // Ends both the refresh and load-more indicators, since this one callback serves both
            // gestures, and puts the list back over the empty page after an earlier failure.
            @Override
            public void onCompleted() {
                super.onCompleted();
                srlayoutContentRefresh.finishRefresh();
                srlayoutContentRefresh.finishLoadMore();

                recyvContentEntry.setVisibility(View.VISIBLE);
                emptyPageView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable err) {
                super.onError(err);
                srlayoutContentRefresh.finishRefresh();
                srlayoutContentRefresh.finishLoadMore();

                // On a first-page failure the list is hidden and the error page shown. Its action
                // button calls P0 to reload from page 1.
                if (1 == pageIndex) {
                    recyvContentEntry.setVisibility(View.GONE);
                    emptyPageView.setVisibility(View.VISIBLE);
                    emptyPageView.setIsError(true);
                }
            }
        });
    }

    /**
     * Stores a keyword with the current time. saveOrUpdate with the condition keyWord=? updates a
     * matching row instead of adding a second one, so each keyword is kept once and searching it
     * again only refreshes its time.
     */
    private void saveSearchHistory(String keyword) {
        TemplateSearchHistoryModel searchHistoryModelSave = new TemplateSearchHistoryModel();
        searchHistoryModelSave.setKeyWord(keyword);
        searchHistoryModelSave.setSearchTime(System.currentTimeMillis());
        searchHistoryModelSave.saveOrUpdate("keyWord=?", keyword);
    }

    /**
     * Shows the discount bar, writes the discount text and starts a one-second countdown to
     * endTimestamp, a millisecond time compared with System.currentTimeMillis().
     */
    private void showVipDiscountCountdown(String discount, String price, long endTimestamp) {
        if (llayVipDiscount != null) {
            llayVipDiscount.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(discount)) {
            if (txtVipDiscountDesc != null) {
                if (!BaseApplication.getInstance().isFeatureEnabled()) {
                    // The discount string is parsed as a fraction and shown as a whole number of
                    // tenths: "0.5" becomes 0.5 × 10 = 5, which fills the integer slot of the
                    // format string.
                    float value = Float.parseFloat(discount);
                    int valueInt = (int) (value * 10.0f);
                    txtVipDiscountDesc.setText(String.format(getString(R.string.vip_time_limit_discount_format), valueInt));
                } else {
                    txtVipDiscountDesc.setText(R.string.vip_time_limit_discount_format);
                }
            }
        }

        // Only one countdown may run; the previous timer is stopped first so a second call does
        // not leave two timers writing the same label.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // new Handler() binds to the looper of the calling thread, and that is where
        // updateCountdown will run.
        if (handler == null) {
            handler = new Handler();
        }

        // Period 1000 ms with no initial delay, so the label is filled at once and then refreshed
        // every second.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Seconds left, truncated. With endTimestamp at -1, the default read in
                // loadVipDiscount when no end time is stored, the value is negative, so the first
                // tick hides the bar and stops the timer.
                long remainTime = (endTimestamp - System.currentTimeMillis()) / 1000;
                if (handler != null) {
                    handler.post(() -> updateCountdown(remainTime));
                }
            }

            // Runs on the handler's thread. Zero or fewer seconds ends the countdown: the timer is
            // cancelled from here and the bar hidden.
            private void updateCountdown(long remainTime) {
                if (remainTime <= 0) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }

                    if (llayVipDiscount != null) {
                        llayVipDiscount.setVisibility(View.GONE);
                    }
                } else {
                    // Splits the seconds into a zero-padded H：M：S string with full-width colons.
                    // Example: 3725 s gives 3725/3600 = 1 hour, 3725/60 % 60 = 2 minutes and 3725
                    // % 60 = 5 seconds, shown as 01：02：05. Hours are not wrapped, so 90000 s shows
                    // 25 hours.
                    long remainHour = remainTime / 3600;
                    long remainMinute = remainTime / 60 % 60;
                    long remainSecond = remainTime % 60;
                    if (txtVipDiscountCountdown != null) {
                        txtVipDiscountCountdown.setText(String.format("%s：%s：%s", remainHour < 10 ? "0" + remainHour : "" + remainHour,
                                remainMinute < 10 ? "0" + remainMinute : "" + remainMinute,
                                remainSecond < 10 ? "0" + remainSecond : "" + remainSecond));
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * Toggles between the content list (0) and the search panel (1), swapping the VIP icon and
     * create button for the cancel text in the title bar. Only these two values change any view.
     */
    private void switchState(int state) {
        // Repeated calls with the current state do nothing, so focus changes and history taps can
        // call this freely.
        if (currentState == state) {
            return;
        }
        currentState = state;
        if (state == 0) {
            // 切换到显示模板内容
            llaySearchHistory.setVisibility(View.GONE);
            srlayoutContentRefresh.setVisibility(View.VISIBLE);

            imgvVip.setVisibility(View.VISIBLE);
            txtCancel.setVisibility(View.GONE);
            imgvCreate.setVisibility(View.VISIBLE);
            if (emptyPageView.getVisibility() != View.VISIBLE) {
                srlayoutContentRefresh.setVisibility(View.VISIBLE);
            }
        } else if (1 == state) {
            // 切换到显示在线搜索历史或在线搜索结果
            llaySearchHistory.setVisibility(View.VISIBLE);
            // The search panel takes the place of the refresh layout and its list.
            srlayoutContentRefresh.setVisibility(View.GONE);

            imgvVip.setVisibility(View.GONE);
            txtCancel.setVisibility(View.VISIBLE);
            imgvCreate.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the function entries synchronously from ToolMenuManager for the current context; a
     * null list leaves the adapter's entries unchanged. onEvent calls this again for several event
     * codes so the entries are rebuilt.
     */
    private void loadContentEntries() {
        List<FunctionContent> functionList = ToolMenuManager.getInstance().getToolbarFunctions(getContext());
        if (contentEntryAdapter != null && functionList != null) {
            contentEntryAdapter.setFunctions(functionList);
        }
    }

    /**
     * Stops the countdown, hides the bar and switches the promotion off in VipPromotionManager.
     * That is the flag loadVipDiscount checks before it sends any request, including the request
     * made for event 21.
     */
    public void hideVipDiscount() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (llayVipDiscount != null) {
            llayVipDiscount.setVisibility(View.GONE);
        }

        // 隐藏特惠模块之后，不再显示vip的优惠
        VipPromotionManager.getInstance().setEnabled(false);
    }

    /**
     * Returns to the content list before clearing the text. The empty text still triggers
     * afterTextChanged, which reloads history into the now hidden panel. Clearing focus lets the
     * next tap regain focus and reopen the panel through onFocusChange.
     */
    public void cancelSearch() {
        switchState(0);
        InputMethodUtils.hideKeyboard(getActivity());

        etSearch.setText("");
        etSearch.clearFocus();
    }

    /**
     * requireActivity throws if the fragment is detached; the drawer opens only when the host is
     * MainActivityForPoster, otherwise nothing happens.
     */
    public void openMine() {
        FragmentActivity fragmentActivity = requireActivity();
        if (fragmentActivity instanceof MainActivityForPoster) {
            ((MainActivityForPoster) fragmentActivity).openDrawer();
        }
    }

    /**
     * Opens the VIP page with the countdown bar's source tag, then hides the bar and disables the
     * promotion through hideVipDiscount.
     */
    public void onVipDiscountClick() {
        NavigationUtils.openVipDefault(getActivity(), "vippage_home_discount_countdown_tip");
        // 隐藏特惠标题
        hideVipDiscount();
    }

    /**
     * Requests VIP combos and shows the countdown for the first one carrying a discount. Nothing
     * is requested when isFeatureEnabled is true or the promotion is disabled.
     */
    public void loadVipDiscount() {
        if (BaseApplication.getInstance().isFeatureEnabled()) {
            return;
        }

        if (!VipPromotionManager.getInstance().getEnabled()) {
            return;
        }

        // The current discount status is sent with the request and checked again for every item in
        // the reply.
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
                    List<VipComboContent> list = response.getResultList().getList();
                    if (list != null && !list.isEmpty()) {
                        // Only the first combo with a non-empty discount starts the countdown, but
                        // saveDiscountValue is called for every such combo, in list order, while
                        // the status is 1.
                        Boolean discountShown = false;

                        for (VipComboContent content : list) {
                            // 保存优惠信息
                            if (!TextUtils.isEmpty(content.discount)) {
                                if (VipPromotionManager.getInstance().getDiscountStatus() == 1) {
                                    VipPromotionManager.getInstance().saveDiscountValue(content.discount);
                                    if (!discountShown) {
                                        // The end time comes from preferences, or -1 when none is
                                        // stored, which makes the first countdown tick hide the
                                        // bar.
                                        long timestamp = PreferenceUtils.getLong2("PREF_VIP_DISCOUNT_END_TIMESTAMP", -1L);
                                        showVipDiscountCountdown(content.discount, content.price, timestamp);
                                        discountShown = true;
                                    }
                                }
                            }
                        }

                        // Hides a bar left over from an earlier load when no item qualifies. A
                        // null or empty list skips this block and leaves the bar as it was.
                        if (!discountShown) {
                            if (llayVipDiscount != null) {
                                llayVipDiscount.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    // A failed reply shows the server message as a toast unless it is empty;
                    // request errors go only to the base onError.
                    if (!TextUtils.isEmpty(response.getMsg())) {
                        ToastUtils.showToast(response.getMsg());
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable err) {
                super.onError(err);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_for_poster;
    }

    /**
     * 初始化view
     */
    @Override
    public void initView() {
        super.initView();

        etSearch = rootView.findViewById(R.id.et_search);
        imgvClearText = rootView.findViewById(R.id.imgv_clear_text);

        llaySearchHistory = rootView.findViewById(R.id.llayout_search_history);
        txtSearchHistoryTitle = rootView.findViewById(R.id.txt_search_history_title);
        recyvSearchHistory = rootView.findViewById(R.id.recyv_search_history_content);

        imgvVip = rootView.findViewById(R.id.imgv_vip);
        txtCancel = rootView.findViewById(R.id.txt_cancel);

        llayVipDiscount = rootView.findViewById(R.id.llayout_vip_discount);
        txtVipDiscountDesc = rootView.findViewById(R.id.txt_vip_discount_desc);
        txtVipDiscountCountdown = rootView.findViewById(R.id.txt_vip_discount_countdown);

        srlayoutContentRefresh = rootView.findViewById(R.id.srlayout_content_refresh);
        recyvContentEntry = rootView.findViewById(R.id.recyv_content_entry);
        imgvCreate = rootView.findViewById(R.id.imgv_create);
        emptyPageView = rootView.findViewById(R.id.customv_empty_page);
        // These two views are looked up only to attach the click listener; onClick tells them
        // apart by id.
        rootView.findViewById(R.id.imgv_mine).setOnClickListener(this);
        rootView.findViewById(R.id.imgv_vip_discount_close).setOnClickListener(this);

        imgvClearText.setOnClickListener(this);
        txtCancel.setOnClickListener(this);
        imgvVip.setOnClickListener(this);
        llayVipDiscount.setOnClickListener(this);
        imgvCreate.setOnClickListener(this);

        // 顶部搜索栏
        String searchKeyword = AppConfigManager.getInstance().getSearchKeyword();
        // A configured keyword replaces the layout hint, and onEditorAction searches for the hint
        // when the box is empty.
        if (!TextUtils.isEmpty(searchKeyword)) {
            etSearch.setHint(searchKeyword);
        }
        etSearch.addTextChangedListener(this);
        etSearch.setOnEditorActionListener(this);
        etSearch.setOnFocusChangeListener(this);

        // One adapter shows both saved history and live results. The click handler reads items
        // back as SearchHistoryItem, so it works the same for either list.
        searchHistoryAdapter = new SearchHistoryAdapter(SearchHistoryAdapter.THEME_LIGHT);
        searchHistoryAdapter.setOnItemEventListener((holder, eventName, view, item, position) -> {
            if (TextUtils.equals("click", eventName)) {
                // The item is looked up at the holder's current adapter position, and a null item
                // ends the handler.
                int dataPosition = holder.getAdapterPosition();
                SearchHistoryItem searchHistoryItem = searchHistoryAdapter.getItemAt(dataPosition);
                if (searchHistoryItem == null) {
                    return;
                }
                String keyword = searchHistoryItem.getHistory();
                // The keyword is saved first so it rises to the top of history; the panel then
                // closes and focus is cleared before the result screen opens.
                saveSearchHistory(keyword);
                switchState(0);
                etSearch.clearFocus();

                TemplateSearchActivity.startWithKeyword(getContext(), keyword, 2, 1);
            }
        });
        recyvSearchHistory.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyvSearchHistory.setAdapter(searchHistoryAdapter);

        srlayoutContentRefresh.setOnLoadMoreListener(this);
        srlayoutContentRefresh.setOnRefreshListener(this);
        // 首页内容列表：广告、功能入口、模板分类
        boolean examine = AppConfigManager.getInstance().isExamine();
        contentEntryAdapter = new HomeContentEntryAdapter();
        // When isExamine is true, the adapter is told it has no banner and the create button is
        // hidden below.
        contentEntryAdapter.setHasBanner(!examine);
        contentEntryAdapter.setOnContentClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyvContentEntry.setLayoutManager(linearLayoutManager);
        recyvContentEntry.setAdapter(contentEntryAdapter);
        // Adds up vertical scroll so the unlock popup can appear once the list has moved far
        // enough.
        recyvContentEntry.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy > 0：列表向上滚动（手指上滑）
                // dy < 0：列表向下滚动（手指下滑）
                scrollDistance += dy;
                // 屏幕高度-nav高度-51dp 头布局固定
                int targetDistance = (DisplayUtils.getScreenHeight(getContext()) - DisplayUtils.getNavBarHeight(getContext()) - DisplayUtils.dpToPx(51.0f)) * 2;
                // dy is signed, so scrolling back lowers the total. The threshold is twice the
                // visible content height: with a 2400 px screen, a 120 px navigation bar and 51 dp
                // = 153 px at density 3, it is (2400 − 120 − 153) × 2 = 4254 px. The total is
                // never reset, so refreshing does not restart the count.
                if (scrollDistance >= targetDistance) {
                    // 满足所有条件 → 弹出弹窗
                    if (AppConfigManager.getInstance().isVipUnlockPromptEnabled() && !popupShown && !UserCache.getInstance().isVip() && rootView != null) {
                        // Set before showing, so later scroll events in this fragment instance
                        // never show the popup again, however far the user scrolls.
                        popupShown = true;
                        // 创建弹窗
                        PopupWindow popupWindow = new UnlockPromptPopup(getContext());
                        int marginBottom = DisplayUtils.dpToPx(62.0f);
                        int navBarHeight = DisplayUtils.getNavBarHeight(getContext());
                        // The bottom offset lifts the popup above the navigation bar: at density 3
                        // with a 120 px bar it is 186 + 120 = 306 px; without a bar it stays at 62
                        // dp.
                        int finalMarginBottom = navBarHeight > 0 ? marginBottom + navBarHeight : marginBottom;
                        popupWindow.showAtLocation(
                                rootView,
                                Gravity.BOTTOM, // 底部打开
                                0,
                                finalMarginBottom // Y偏移：导航栏之上 62dp
                        );
                    }
                }
            }
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 状态0→空闲 1→拖动中 2→惯性滑动
            }
        });

        // The create button follows the same isExamine flag as the banner setting.
        imgvCreate.setVisibility(examine ? View.GONE : View.VISIBLE);

        // Retry reuses onRefresh, so banners reload too and pageIndex restarts at 1.
        emptyPageView.setOnActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefresh(srlayoutContentRefresh);
            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        super.initData();

        // onRefresh is called directly, not through the layout's refresh gesture, to load banners
        // and the first category page. Function entries and the VIP discount load next, without
        // waiting for those replies.
        onRefresh(srlayoutContentRefresh);
        loadContentEntries();

        // 加载vip优惠，在优惠数据返回后决定是否要显示
        loadVipDiscount();
    }

    /**
     * 搜索输入之前的回调
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * 搜索输入过程中的回调
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * 搜索输入之后的回调
     *
     * @param editable 搜索框中输入的内容
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // Reads the box rather than editable; both hold the same text at this point.
        String input = etSearch.getText().toString();
        if (TextUtils.isEmpty(input)) {
            imgvClearText.setVisibility(View.GONE);
            showSearchHistory();
        } else {
            imgvClearText.setVisibility(View.VISIBLE);
            // A search request is sent on every non-empty edit. A late reply is dropped once the
            // text has changed again or the search was left.
            searchTemplates(input);
        }
    }

    @Override
    public void onBannerClick(BannerContent bannerContent) {
        if (bannerContent == null) {
            return;
        }
        // Type 1 opens a web page, type 2 opens template search, and type 4 opens a local tool;
        // other types do nothing.
        if (1 == bannerContent.type) {
            String url = bannerContent.content.get("url").getAsString();
            if (!TextUtils.isEmpty(url)) {
                WebViewActivity.start(getContext(), bannerContent.name, url);
            }
        } else if (2 == bannerContent.type) {
            // 物料广告
            int materialType = bannerContent.content.get("materialType").getAsInt();
            // 模板类型，缺省为 1
            int templateType = 1;
            if (bannerContent.content.has("templateType")) {
                templateType = bannerContent.content.get("templateType").getAsInt();
            }

            String searchName = bannerContent.content.get("tagGroupId").getAsString();
            // Only material type 1 acts. The tab is 0 for templateType 1 and 1 otherwise, the same
            // mapping that onTemplateCategoryClick uses.
            if (1 == materialType) {
                int currentTab = 1;
                if (1 == templateType) {
                    currentTab = 0;
                }
                TemplateSearchActivity.startWithOptions(getContext(), searchName, 1, 1, currentTab, false);
            }
        } else if (4 == bannerContent.type) {
            // 本地工具
            int functionType = bannerContent.content.get("functionType").getAsInt();
            // Function types 20, 18 and 19 open AICreatorActivity with a height in pixels; any
            // other type is opened by ToolMenuManager.
            if (20 == functionType) {
                AICreatorActivity.launch(getActivity(), 0);
            } else if (18 == functionType) {
                // The width minus 32 dp is scaled by 1125/1029, then 21 dp is added. With a 1080
                // px screen at density 3: (1080 − 96) × 1125 / 1029 = 1075 after integer division,
                // plus 63 gives 1138 px. Multiplying before dividing keeps the int result from
                // being truncated early.
                int height = (DisplayUtils.getScreenWidth(getActivity()) - DisplayUtils.dpToPx(32.0f)) * 1125 / 1029 + DisplayUtils.dpToPx(21.0f);
                AICreatorActivity.launch(getActivity(), height);
            } else if (19 == functionType) {
                // Twice the scaled part plus 42 dp. The division truncates before doubling, so the
                // same screen gives 1075 × 2 + 126 = 2276 px.
                int height = (DisplayUtils.getScreenWidth(getActivity()) - DisplayUtils.dpToPx(32.0f)) * 1125 / 1029 * 2 + DisplayUtils.dpToPx(42.0f);
                AICreatorActivity.launch(getActivity(), height);
            } else {
                ToolMenuManager.getInstance().openTool(getActivity(), functionType);
            }
        }
    }


    @Override
    public void onFunctionClick(FunctionContent functionContent) {
        if (functionContent == null) {
            return;
        }

        // The function's type is the tool code passed to ToolMenuManager, as with banner type 4.
        ToolMenuManager.getInstance().openTool(getActivity(), functionContent.type);
    }

    @Override
    public void onTemplateCategoryClick(DesignTemplateCategory designTemplateCategory) {
        if (designTemplateCategory == null) {
            return;
        }

        // Category templateType 1 opens on tab 0; any other value opens on tab 1.
        int currentTab = 1 == designTemplateCategory.templateType ? 0 : 1;
        TemplateSearchActivity.startWithOptions(getContext(), designTemplateCategory.searchName, 1,
                1,
                currentTab, false);
    }

    @Override
    public void onDesignTemplateClick(DesignTemplateContent designTemplateContent) {
        if (designTemplateContent == null) {
            return;
        }

        // Shared by both detail requests below. On success it opens the preview and marks the
        // result as a template when its type is 1.
        ResponseSubscriber<BaseResponse<DesignTemplateContent>> callback = new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
            @Override
            public void onResponse(BaseResponse<DesignTemplateContent> response) {
                if (response == null) {
                    return;
                }
                if (response.isSucceed()) {
                    boolean isTemplatesFlag = 1 == response.getResult().type;
                    DesignEditManager.getInstance().showDesignPreviewDefault(getChildFragmentManager(), response.getResult(), 0, 0, true, isTemplatesFlag, null);
                } else {
                    ToastUtils.showToast(response.getMsg());
                }
            }

            @Override
            public void onError(Throwable err) {
                super.onError(err);
                ToastUtils.showToastById(R.string.unknown_error);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        };


        // Poster and video designs fetch the template detail and H5 designs fetch template
        // content; other design types send no request.
        if (DesignContent.DESIGN_TYPE_POSTER == designTemplateContent.getDesignType() || DesignContent.DESIGN_TYPE_VIDEO == designTemplateContent.getDesignType()) {
            ApiManager.getInstance().getTemplateDetail(designTemplateContent.templateId).subscribe(callback);
        } else if (DesignContent.DESIGN_TYPE_H5 == designTemplateContent.getDesignType()) {
            ApiManager.getInstance().getTemplateContent(designTemplateContent.templateId).subscribe(callback);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.imgv_mine == id) {
            openMine();
        } else if (R.id.imgv_clear_text == id) {
            clearSearchText();
        } else if (R.id.txt_cancel == id) {
            cancelSearch();
        } else if (R.id.imgv_vip == id) {
            onVipTitleClick();
        } else if (R.id.llayout_vip_discount == id) {
            onVipDiscountClick();
        } else if (R.id.imgv_vip_discount_close == id) {
            onVipDiscountClose();
        } else if (R.id.imgv_create == id) {
            showDesignSizeDialog();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // 点击键盘搜索键 跳转至搜索结果
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            // An empty box falls back to the hint, which initView may have set from the configured
            // keyword.
            String text = etSearch.getText().toString();
            if (TextUtils.isEmpty(text)) {
                text = etSearch.getHint().toString();
            }

            if (TextUtils.isEmpty(text)) {
                return false;
            }

            // Clearing the text triggers afterTextChanged, which reloads history before the result
            // activity starts.
            InputMethodUtils.hideKeyboardFromView(textView);
            etSearch.setText("");
            TemplateSearchActivity.startWithKeyword(getContext(), text, 2, 1);
            // Returning true marks the action as handled; any other action id returns false so
            // default handling goes on.
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // 搜索框是否有焦点变化
        if (view == etSearch) {
            // Only gaining focus acts. Losing focus leaves the panel open, and it is closed by
            // cancelSearch or a history tap.
            if (hasFocus) {
                switchState(1);
                showSearchHistory();
            }
        }
    }


    @Override
    protected void handleActivityResult(int requestCode, Intent data) {
        super.handleActivityResult(requestCode, data);
    }

    @Override
    public void onEvent(int event, Intent data) {
        super.onEvent(event, data);
        // Event 21 reloads the VIP discount, and events 22, 0, 2 and 6666 rebuild the function
        // entries; other codes only reach the base class.
        if (21 == event) {
            loadVipDiscount();
        } else if (22 == event || 0 == event
                || 2 == event || 6666 == event) {
            loadContentEntries();
        }
    }

    // 加载Banners
    private void loadBanners() {
        // Fetches banners and hands the adapter a filtered copy. Both this request and the
        // category request finish the refresh indicator, so whichever ends first closes it.
        ApiManager.getInstance().getBanners().subscribe(new ResponseSubscriber<BaseListResponse<BannerContent>>() {
            @Override
            public void onResponse(BaseListResponse<BannerContent> response) {
                if (response != null && response.isSucceed() && response.getResultList() != null) {
                    List<BannerContent> bannerContentList = response.getResultList().getList();
                    if (contentEntryAdapter != null && bannerContentList != null) {
                        List<BannerContent> filterBannerList = new ArrayList<>();
                        // Type 4 banners with function type 20, 18, 19 or 17 are kept only when
                        // their own AppConfigManager switch is on. Other function types and all
                        // other banner types pass unchanged, in the server's order.
                        for (BannerContent bannerContent : bannerContentList) {
                            if (4 == bannerContent.type) {
                                int functionType = bannerContent.content.get("functionType").getAsInt();
                                if (20 == functionType) {
                                    if (AppConfigManager.getInstance().isAiPhoto2CartoonEnabled()) {
                                        filterBannerList.add(bannerContent);
                                    }
                                } else if (18 == functionType) {
                                    if (AppConfigManager.getInstance().isAiPaintingEnabled()) {
                                        filterBannerList.add(bannerContent);
                                    }
                                } else if (19 == functionType) {
                                    if (AppConfigManager.getInstance().isAiWritingEnabled()) {
                                        filterBannerList.add(bannerContent);
                                    }
                                } else if (17 == functionType) {
                                    if (AppConfigManager.getInstance().isAiAvatarEnabled()) {
                                        filterBannerList.add(bannerContent);
                                    }
                                } else {
                                    filterBannerList.add(bannerContent);
                                }
                            } else {
                                filterBannerList.add(bannerContent);
                            }
                        }
                        // Set even when the filter removed everything, so an empty list replaces
                        // the previous banners.
                        contentEntryAdapter.setBanners(filterBannerList);
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                srlayoutContentRefresh.finishRefresh();
            }

            @Override
            public void onError(Throwable err) {
                super.onError(err);
                srlayoutContentRefresh.finishRefresh();
            }
        });
    }

    private void searchTemplates(String keyword) {
        ApiManager.getInstance().searchTemplates(keyword).subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateSearchInfo>>() {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateSearchInfo> response) {
                if (response == null) {
                    return;
                }

                if (response.isSucceed()) {
                    if (response.getResultList() == null) {
                        return;
                    }
                    // Example: when the reply for "ca" arrives after the box reads "cat", it is
                    // dropped, as it is after the panel was closed.
                    if (currentState != 1 || !TextUtils.equals(keyword, etSearch.getText().toString())) {
                        return;
                    }

                    // Results reuse the history list. Hiding the title marks the list as results,
                    // and showSearchHistory shows the title again.
                    llaySearchHistory.setVisibility(View.VISIBLE);
                    txtSearchHistoryTitle.setVisibility(View.GONE);
                    List<DesignTemplateSearchInfo> list = response.getResultList().getList();
                    if (searchHistoryAdapter != null) {
                        searchHistoryAdapter.setData(list);
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable err) {
                super.onError(err);
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Banners and categories are requested side by side, without waiting for each other.
        loadBanners();

        // 清空模板缓存
        if (contentEntryAdapter != null) {
            // The template cache is cleared and pageIndex reset before the request, because the
            // category callback replaces the list only when pageIndex is 1.
            contentEntryAdapter.clearTemplateCache();
        }
        // 先重置页数
        pageIndex = 1;
        // 加载第一页数据
        loadTemplateCategories();
    }

    /**
     * Continues from pageIndex as the last category reply left it.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // 加载更多
        loadTemplateCategories();
    }

    /**
     * Setting empty text runs afterTextChanged, which hides the clear icon and shows history
     * again.
     */
    public void clearSearchText() {
        etSearch.setText("");
    }

    /**
     * Opens the size picker in the child fragment manager, passing 0 as its second argument.
     */
    public void showDesignSizeDialog() {
        DesignSizeSelectionDialog.show(getChildFragmentManager(), 0);
    }

    public void onVipTitleClick() {
        NavigationUtils.openVipDefault(getContext(), "vippage_home_title_bar");
    }

    /**
     * Stops the countdown and drops posted ticks before the view goes away, so no queued
     * updateCountdown runs against views that are being torn down.
     */
    @Override
    public void onDestroyView() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    /**
     * Closing the bar has the same lasting effect as tapping it, except that the VIP page is not
     * opened.
     */
    public void onVipDiscountClose() {
        // 隐藏特惠标题
        hideVipDiscount();
    }
}
