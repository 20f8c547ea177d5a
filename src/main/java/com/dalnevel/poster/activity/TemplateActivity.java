/*
 * Runs the template browsing and search screen in three modes: recommendation (tag list plus the
 * contentRecycler grid), search history with server keyword suggestions, and keyword search
 * results (the collectionRecycler grid). Every network call is queued through ApiRequest.enqueue
 * with this activity as callback, and onResponse/onFailure recognise a reply by comparing it with
 * the call last stored in tagListCall, templateCall or searchKeyWordCall, so replies to superseded
 * calls are dropped. The fields pageNum, currentKeyword, fuzzySearch and mode are shared by every
 * load path: refresh resets the page, load-more advances it, and handleTemplateResponse stores the
 * server's page and sends the items to the adapter for the mode current when the reply arrives.
 * switchMode only changes visibility and records the mode to return to on Cancel. onCreate must
 * call initViews before handleIntent, because handleIntent already touches the views.
 */
package com.dalnevel.poster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dalnevel.poster.R;
import com.dalnevel.poster.adapter.BaseRecyclerAdapter;
import com.dalnevel.poster.adapter.DesignCommonAdapter;
import com.dalnevel.poster.adapter.SearchHistoryAdapter;
import com.dalnevel.poster.adapter.TemplateCategoryListAdapter;
import com.dalnevel.poster.adapter.TemplateTagListAdapter;
import com.dalnevel.poster.db.TemplateSearchHistoryModel;
import com.dalnevel.poster.db.model.HistoryItem;
import com.dalnevel.poster.listener.EndlessRecyclerOnScrollListener;
import com.dalnevel.poster.listener.KeyboardListenerUtils;
import com.dalnevel.poster.network.ApiClient;
import com.dalnevel.poster.network.ApiRequest;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.response.ICommon.ITemplateModel;
import com.dalnevel.poster.response.SearchKeyWordResponse;
import com.dalnevel.poster.response.TemplateGroupListResponse;
import com.dalnevel.poster.response.TemplateGroupModel;
import com.dalnevel.poster.response.TemplateModel;
import com.dalnevel.poster.ui.dialog.DesignTemplateDetailFragmentDialog;
import com.dalnevel.poster.ui.recyclerView.RecyclerViewItemDecoration;
import com.dalnevel.poster.ui.widget.EmptyPageView;
import com.dalnevel.poster.util.ColorUtil;
import com.dalnevel.poster.util.DisplayUtils;
import com.dalnevel.poster.util.KeyboardUtils;
import com.dalnevel.poster.util.NetworkUtils;
import com.dalnevel.poster.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import h.t;

import java.util.List;

import org.litepal.LitePal;

/**
 * Serves as the single listener for network replies, the IME search key, text changes,
 * pull-to-refresh, load-more, tag events and template item clicks, so the shared paging fields are
 * only changed from these callbacks.
 */
public class TemplateActivity extends BaseFragmentActivity implements ApiRequest.RequestCallback, TextView.OnEditorActionListener, View.OnClickListener,
        TextWatcher, KeyboardListenerUtils.KeyboardListener, OnRefreshListener, OnLoadMoreListener, BaseRecyclerAdapter.OnItemEventListener, TemplateTagListAdapter.OnClassSelectedListener,
        DesignCommonAdapter.OnTemplateItemClickListener {

    /**
     * Pages are 1-based; a load for this page replaces the grid's items instead of appending to
     * them.
     */
    private static final int FIRST_PAGE = 1;
    /**
     * Only the requested size; paging maths in handleTemplateResponse uses the page size the
     * server reports back.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * These three values are also the ones carried by the "mode" intent extra: launchWithSearch
     * sends 0 and launchRecommended sends 2.
     */
    private static final int MODE_TEMPLATE_SEARCH = 0;
    private static final int MODE_TEMPLATE_HISTORY = 1;
    private static final int MODE_TEMPLATE_RECOMMEND = 2;

    private final TemplateTagListAdapter tagAdapter = new TemplateTagListAdapter();
    /**
     * Holds recommendation and tag results shown in contentRecycler.
     */
    private final DesignCommonAdapter contentAdapter = new DesignCommonAdapter();
    /**
     * Holds keyword search results shown in collectionRecycler; loadTemplates empties it whenever
     * page 1 is requested.
     */
    private final DesignCommonAdapter collectionAdapter = new DesignCommonAdapter();
    /**
     * Shows both the stored search history and the keyword suggestions returned by searchKeyWord.
     */
    private final SearchHistoryAdapter historyAdapter = new SearchHistoryAdapter(SearchHistoryAdapter.createEmptyList());
    /**
     * Latest call of each kind; responses are matched against these by identity, so reassigning a
     * field makes an earlier call's reply go unhandled.
     */
    private h.d_2<BaseResponse<TemplateGroupListResponse>> tagListCall;
    private h.d_2<BaseResponse<TemplateModel>> templateCall;
    private h.d_2<BaseResponse<SearchKeyWordResponse>> searchKeyWordCall;
    private RecyclerView contentRecycler;
    private EditText searchEdit;
    /**
     * Page for the next request; after a successful reply it is overwritten with the page number
     * the server returned.
     */
    private int pageNum = FIRST_PAGE;
    private int pageSize = PAGE_SIZE;
    private TextView clearHistoryView;

    /**
     * 加载模式:
     * 0 - 模板搜索
     * 1 - 搜索历史
     * 2 - 模板推荐
     */
    private int mode = 2;
    /**
     * Last mode other than history; Cancel returns to it.
     */
    private int previousMode = mode;
    private ImageView searchBackView;
    private TextView cancelText;
    private ImageView clearInputView;
    private LinearLayout historyLayout;
    private LinearLayout resultLayout;
    private RecyclerView historyRecycler;
    private ImageView closeView;
    private SmartRefreshLayout contentRefresh;
    private RecyclerView collectionRecycler;
    private EmptyPageView emptyPageTemplates;
    /**
     * Shared with endlessScrollListener, so it must stay the layout manager of contentRecycler for
     * scroll tracking to work.
     */
    private StaggeredGridLayoutManager staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    private SmartRefreshLayout collectionRefresh;
    private EmptyPageView emptyPageCommon;
    /**
     * Group id sent with every recommendation page request.
     */
    private long recommendTagId = 4000743960461376L;
    /**
     * Matching flag forwarded to searchTemplates and reused by refresh and load-more; typed and
     * history searches set 2, tag selection and the back button set 1, and the intent default is
     * 1.
     */
    private int fuzzySearch = 1;
    /**
     * Index 0 is the "推荐" entry that onResponse inserts at the front of the tag list.
     */
    private int selectedTagIndex;
    /**
     * Keyword reused by refresh and load-more; the value "推荐" sends loadTemplates to the
     * recommendation endpoint instead of keyword search.
     */
    private String currentKeyword;
    private final EndlessRecyclerOnScrollListener endlessScrollListener = new EndlessRecyclerOnScrollListener(staggeredLayoutManager) {
        // Ignores currentPage because pageNum is the page counter; scrolling near the end goes
        // through the same onLoadMore as the refresh layout.
        @Override
        public void onLoadMore(int currentPage) {
            TemplateActivity.this.onLoadMore(contentRefresh);
        }
    };
    private RecyclerView tagRecycler;

    private void scrollContentToTop() {
        contentRecycler.scrollToPosition(0);
    }

    /**
     * Looks up every view and wires listeners; nothing else in the activity can run safely before
     * this.
     */
    private void initViews() {
        collectionRecycler = findViewById(R.id.rvCollects);
        collectionRefresh = findViewById(R.id.refreshCollections);
        emptyPageTemplates = findViewById(R.id.epvTemplates);
        emptyPageCommon = findViewById(R.id.epvCommon);
        clearHistoryView = findViewById(R.id.tvClearHistory);
        contentRefresh = findViewById(R.id.refreshTemplates);
        contentRefresh.H(this);
        contentRefresh.G(this);
        contentRefresh.D(true);
        closeView = findViewById(R.id.ivClose);
        closeView.setOnClickListener(this);
        resultLayout = findViewById(R.id.llResult);
        historyLayout = findViewById(R.id.llHistory);
        historyRecycler = findViewById(R.id.rvHistories);
        historyRecycler.setLayoutManager(new LinearLayoutManager(this));
        historyRecycler.setAdapter(historyAdapter);
        // A tapped history entry runs a fresh page-1 search with flag 2 and moves the keyword to
        // the top of the history.
        historyAdapter.setOnItemEventListener((holder, action, view, data, position) -> {
            switch (action) {
                case "click":
                    // Switching mode before setText matters: afterTextChanged only requests
                    // suggestions in history mode, so in search mode the setText below fires no
                    // extra suggestion request.
                    switchMode(MODE_TEMPLATE_SEARCH);
                    HistoryItem viewModel = (HistoryItem) data;
                    String keyWord = viewModel.getHistory();
                    searchEdit.setText(keyWord);
                    pageNum = FIRST_PAGE;
                    loadTemplates(keyWord, 2);
                    saveSearchHistory(keyWord);
                    currentKeyword = keyWord;
                    break;
                default:
                    break;
            }
        });

        clearInputView = findViewById(R.id.ivClear);
        clearInputView.setOnClickListener(this);
        cancelText = findViewById(R.id.tvCancel);
        cancelText.setOnClickListener(this);
        searchBackView = findViewById(R.id.ivBack);
        searchBackView.setOnClickListener(this);
        searchEdit = findViewById(R.id.etSearch);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.addTextChangedListener(this);

        tagRecycler = (RecyclerView) findViewById(R.id.rvClasses);
        tagRecycler.setLayoutManager(new LinearLayoutManager(TemplateActivity.this));
        tagRecycler.setAdapter(tagAdapter);
        // Position 0 is selected up front, matching the "推荐" entry added once tags arrive.
        tagAdapter.setSelectedPosition(0, false);
        tagAdapter.setOnItemEventListener(this);
        tagAdapter.setOnClassSelectedListener(this);

        contentRecycler = findViewById(R.id.rvTemplates);
        contentRecycler.setLayoutManager(staggeredLayoutManager);

        contentRecycler.setAdapter(contentAdapter);

        // Gives every grid cell an 8dp gap on all four sides.
        contentRecycler.addItemDecoration(new RecyclerViewItemDecoration(DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8),
                DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8)));
        // Only the content grid gets endless scrolling; the collection grid pages only through
        // onLoadMore callbacks from its refresh layout.
        contentRecycler.addOnScrollListener(endlessScrollListener);
        // A RecyclerView needs its own LayoutManager instance, so the collection grid cannot share
        // staggeredLayoutManager.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        collectionRecycler.setLayoutManager(layoutManager);
        collectionRecycler.setAdapter(collectionAdapter);
        collectionRecycler.addItemDecoration(new RecyclerViewItemDecoration(DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8),
                DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8)));
        // Each time the search field gains focus the screen enters history mode, and the activity
        // is registered again with KeyboardListenerUtils.
        searchEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                KeyboardListenerUtils.register(TemplateActivity.this, this);
                switchMode(MODE_TEMPLATE_HISTORY);
            }
        });
        collectionAdapter.setOnTemplateItemClickListener(this);
        contentAdapter.setOnTemplateItemClickListener(this);

        collectionRefresh.G(this);
        collectionRefresh.H(this);
    }

    private void scrollCollectionToTop() {
        collectionRecycler.scrollToPosition(0);
    }

    /**
     * Hides both grids and shows both empty pages whatever the mode; isError tells a failed
     * request apart from an empty result.
     */
    private void showEmptyState(boolean isError) {
        contentRecycler.setVisibility(View.GONE);
        collectionRecycler.setVisibility(View.GONE);
        emptyPageCommon.setIsError(isError);
        emptyPageTemplates.setIsError(isError);
        emptyPageCommon.setVisibility(View.VISIBLE);
        emptyPageTemplates.setVisibility(View.VISIBLE);
        emptyPageCommon.setOnActionButtonClickListener(this::onEmptyRetryRefresh);
        emptyPageTemplates.setOnActionButtonClickListener(this::onEmptyRetryReload);
        emptyPageCommon.setOnActionButtonClickListener(this::onEmptyRetryLoad);
        emptyPageTemplates.setOnActionButtonClickListener(this::onEmptyRetryFetch);

    }

    /**
     * If tags never loaded and the screen is in recommendation mode, it retries the tag list,
     * whose success then loads recommendations; otherwise it reloads page 1 of the current
     * keyword.
     */
    private void onEmptyRetryFetch(View view) {
        if (tagAdapter.getItemCount() == 0 && mode == MODE_TEMPLATE_RECOMMEND) {
            loadTagList();
        } else {
            onRefresh(contentRefresh);
        }
    }

    private void onEmptyRetryLoad(View view) {
        if (tagAdapter.getItemCount() == 0 && mode == MODE_TEMPLATE_RECOMMEND) {
            loadTagList();
        } else {
            onRefresh(contentRefresh);
        }
    }

    private void onEmptyRetryReload(View view) {
        onRefresh(contentRefresh);
    }

    private void onEmptyRetryRefresh(View view) {
        onRefresh(contentRefresh);
    }

    /**
     * Opens straight into search mode for searchName with the given flag.
     */
    public static void launchWithSearch(Context context, String searchName, int fuzzySearch) {
        Intent intent = new Intent(context, TemplateActivity.class);
        intent.putExtra("searchName", searchName);
        intent.putExtra("mode", 0);
        intent.putExtra("fuzzySearch", fuzzySearch);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        boolean isActivity = context instanceof Activity;
        if (!isActivity) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // With no network, the home screen is started underneath this one, so going back leads to
        // MainActivity2 instead of leaving the app.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Intent homeIntent = new Intent(context, MainActivity2.class);
            if (!isActivity) {
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivities(new Intent[]{homeIntent, intent});
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Opens in recommendation mode; handleIntent then loads the tag list, because the search
     * branch needs mode 0. No NEW_TASK flag is added, unlike launchWithSearch.
     */
    public static void launchRecommended(Context context) {
        Intent intent = new Intent(context, TemplateActivity.class);
        intent.putExtra("searchName", "推荐");
        intent.putExtra("mode", 2);
        intent.putExtra("fuzzySearch", 1);
        context.startActivity(intent);
    }

    /**
     * 显示搜索历史
     * 从SQLite中查询所有搜索记录，并按时间从新到旧进行排序
     */
    private void showSearchHistory() {
        List<TemplateSearchHistoryModel> histories = LitePal.order("searchTime desc").find(TemplateSearchHistoryModel.class);
        historyAdapter.setData(histories);
        // The clear-history control is shown only with stored history; suggestion results hide it
        // again.
        clearHistoryView.setVisibility(View.VISIBLE);
    }

    /**
     * Writes or refreshes the entry for this keyword with the current time.
     */
    private void saveSearchHistory(String keyWord) {
        final TemplateSearchHistoryModel viewModel = new TemplateSearchHistoryModel();
        viewModel.setKeyWord(keyWord);
        viewModel.setSearchTime(System.currentTimeMillis());
        // saveOrUpdate matches on keyWord, so repeating a search updates the existing row's time
        // instead of adding a duplicate, which moves it to the top of showSearchHistory.
        viewModel.saveOrUpdate("keyWord=?", keyWord);
    }

    /**
     * 切换模式，离开非搜索历史模式时记住上一个模式
     * 0 - 模板搜索
     * 1 - 搜索历史
     * 2 - 模板推荐
     *
     * @param newMode 新的模式
     */
    private void switchMode(int newMode) {
        // Example: mode 2, focus enters history (previousMode becomes 2), then a second switch to
        // history leaves previousMode at 2, so Cancel still returns to recommendation.
        if (MODE_TEMPLATE_HISTORY != mode) {
            previousMode = mode;
        }
        mode = newMode;
        switch (mode) {
            case MODE_TEMPLATE_HISTORY:
                resultLayout.setVisibility(View.GONE);
                historyLayout.setVisibility(View.VISIBLE);
                cancelText.setVisibility(View.VISIBLE);
                searchBackView.setVisibility(View.GONE);
                showSearchHistory();
                break;
            case MODE_TEMPLATE_SEARCH:
                resultLayout.setVisibility(View.VISIBLE);
                historyLayout.setVisibility(View.GONE);
                tagRecycler.setVisibility(View.GONE);
                cancelText.setVisibility(View.GONE);
                searchBackView.setVisibility(View.VISIBLE);
                KeyboardUtils.hideKeyboard(TemplateActivity.this);
                collectionRefresh.setVisibility(View.VISIBLE);
                contentRefresh.setVisibility(View.GONE);
                // Picks the grid or the empty page from what the adapter already holds; a pending
                // reply may still change this through handleTemplateResponse or showEmptyState.
                if (collectionAdapter.getItemCount() != 0) {
                    showContentViews();
                } else {
                    showEmptyState(false);
                }
                break;
            case MODE_TEMPLATE_RECOMMEND:
                resultLayout.setVisibility(View.VISIBLE);
                historyLayout.setVisibility(View.GONE);
                tagRecycler.setVisibility(View.VISIBLE);
                searchBackView.setVisibility(View.VISIBLE);
                cancelText.setVisibility(View.GONE);
                // Clearing the text triggers afterTextChanged, which reloads stored history but
                // sends no suggestion request because mode is no longer history.
                searchEdit.setText("");
                KeyboardUtils.hideKeyboard(TemplateActivity.this);
                collectionRefresh.setVisibility(View.GONE);
                contentRefresh.setVisibility(View.VISIBLE);
                if (contentAdapter.getItemCount() != 0) {
                    showContentViews();
                } else {
                    showEmptyState(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses whatever pageNum the caller set and clears no adapter itself; setting currentKeyword
     * makes later refresh and load-more calls return here through loadTemplates.
     */
    private void loadRecommendTemplates() {
        currentKeyword = "推荐";
        templateCall = ApiClient.getInstance().templateService().getRecommendTemplates(recommendTagId, pageNum, pageSize);
        ApiRequest.enqueue(templateCall, this);
    }

    @Override
    protected int getStatusBarColor() {
        return ColorUtil.parseColor("#ffffff");
    }

    @Override
    public void onClick(View v) {
        // Without a keyword, or when not in recommendation mode, this goes to recommendation and
        // fetches tags only if none are loaded. In recommendation mode with a keyword, that
        // keyword is requested again with flag 1 at the current pageNum and the screen switches to
        // search, so the reply fills collectionAdapter.
        if (v == searchBackView) {
            if (null == currentKeyword || mode != MODE_TEMPLATE_RECOMMEND) {
                if (0 == tagAdapter.getItemCount()) {
                    contentAdapter.clearItems();
                    loadTagList();
                }
                switchMode(MODE_TEMPLATE_RECOMMEND);
            } else {
                loadTemplates(currentKeyword, 1);
                switchMode(MODE_TEMPLATE_SEARCH);
            }
        }
        // Returns to the mode recorded before entering history.
        if (v == cancelText) {
            switchMode(previousMode);
        }
        if (v == clearInputView) {
            searchEdit.setText("");
        }
        if (v == closeView) {
            finish();
        }
    }

    private void searchKeyWord(String keyWord) {
        searchKeyWordCall = ApiClient.getInstance().posterService().searchKeyWord(keyWord);
        ApiRequest.enqueue(searchKeyWordCall, this);
    }

    /**
     * Always asks for page 1 with 20 groups; a non-empty reply goes on to load recommendation page
     * 1.
     */
    private void loadTagList() {
        tagListCall = ApiClient.getInstance().posterService().getTagGroups(1, 20);
        ApiRequest.enqueue(tagListCall, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_templates);
        initViews();
        handleIntent();
    }

    /**
     * 处理转场传递过来的Intent参数，并根据Intent参数调整初始模式
     */
    private void handleIntent() {
        // mode is copied straight from the extra; only the search branch calls switchMode, which
        // then records the same value as previousMode. Every other case, including a missing
        // intent, starts by loading tags.
        Intent intent = getIntent();
        if (null != intent) {
            fuzzySearch = intent.getIntExtra("fuzzySearch", 1);
            currentKeyword = intent.getStringExtra("searchName");
            mode = intent.getIntExtra("mode", 2);
            if (!TextUtils.isEmpty(currentKeyword) && mode == MODE_TEMPLATE_SEARCH) {
                saveSearchHistory(currentKeyword);
                loadTemplates(currentKeyword, fuzzySearch);
                switchMode(mode);
                // Setting the text after switchMode keeps mode at search, so afterTextChanged
                // requests no suggestions.
                searchEdit.setText(currentKeyword);
            } else {
                loadTagList();
            }
        } else {
            loadTagList();
        }
    }

    /**
     * The IME search key searches the typed text, falling back to the hint, and does nothing if
     * both are empty. The method always returns false, so the event is not consumed.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String keyWord = searchEdit.getText().toString();
            if (TextUtils.isEmpty(keyWord)) {
                keyWord = searchEdit.getHint().toString();
            }
            if (TextUtils.isEmpty(keyWord)) {
                return false;
            }
            pageNum = FIRST_PAGE;
            loadTemplates(keyWord, 2);
            KeyboardUtils.hideKeyboard(TemplateActivity.this);
            saveSearchHistory(keyWord);
            switchMode(MODE_TEMPLATE_SEARCH);
            currentKeyword = keyWord;
        }
        return false;
    }

    /**
     * Records the flag even when the keyword is empty, and then sends no request;
     * TextUtils.isEmpty also treats null as empty. Any page-1 request clears collectionAdapter,
     * including a recommendation load, which never sends the flag.
     */
    private void loadTemplates(String keyWord, int fuzzySearch) {
        this.fuzzySearch = fuzzySearch;
        if (TextUtils.isEmpty(keyWord)) {
            return;
        }
        if (pageNum == FIRST_PAGE) {
            collectionAdapter.clearItems();
        }
        if ("推荐".equals(keyWord)) {
            loadRecommendTemplates();
            return;
        }
        templateCall = ApiClient.getInstance().posterService().searchTemplates(keyWord, fuzzySearch, pageNum, pageSize);
        ApiRequest.enqueue(templateCall, this);
    }

    /**
     * Suggestion failures are not handled here; tag and template failures show the error empty
     * page.
     */
    @Override
    public void onFailure(@NonNull h.d_2 call, @NonNull Throwable t, Object extra) {
        if (call == tagListCall) {
            ToastUtil.showToast("获取模板标签失败");
            showEmptyState(true);
        }
        if (call == templateCall) {
            ToastUtil.showToast("获取模板失败");
            contentRefresh.q(false);
            contentRefresh.v(false);
            collectionRefresh.q(false);
            collectionRefresh.v(false);
            showEmptyState(true);
        }
    }

    @Override
    public void onResponse(@NonNull h.d_2 call, @NonNull t response, @NonNull Object responseBody, Object extra) {
        // A non-empty tag list gets a synthetic "推荐" group at index 0; it is expanded and selected
        // only when the adapter had no tags before. A null or empty list loads nothing and changes
        // no view.
        if (call == tagListCall) {
            TemplateGroupListResponse tagListResponse = (TemplateGroupListResponse) responseBody;
            List<TemplateGroupListResponse.ListBean> tags = tagListResponse.getList();
            if (null != tags && tags.size() > 0) {
                final TemplateGroupListResponse.ListBean recommendTag = new TemplateGroupListResponse.ListBean();
                recommendTag.setName("推荐");
                tags.add(0, recommendTag);
                if (tagAdapter.getItemCount() == 0) {
                    recommendTag.isExpand = true;
                    tagAdapter.setSelectedGroup(recommendTag);
                }
                tagAdapter.setTags(tags);

                pageNum = FIRST_PAGE;
                loadRecommendTemplates();
            }
        }
        // The adapters' display mode is set after the items are handed over.
        if (call == templateCall) {
            TemplateModel templateResponse = (TemplateModel) responseBody;
            handleTemplateResponse(templateResponse);
            contentAdapter.setMode(DesignCommonAdapter.getTemplateMode());
            collectionAdapter.setMode(DesignCommonAdapter.getTemplateMode());
        }
        // Suggestions reuse the history list; the clear control is hidden because these entries
        // are not stored history.
        if (call == searchKeyWordCall) {
            SearchKeyWordResponse searchKeyWordResponse = (SearchKeyWordResponse) responseBody;
            clearHistoryView.setVisibility(View.GONE);
            historyLayout.setVisibility(View.VISIBLE);
            historyAdapter.setData(searchKeyWordResponse.getList());
        }
    }

    /**
     * The target adapter is chosen by mode when the reply arrives, not when it was requested.
     * Example: page 2, size 30, total 75 gives 60 < 75, so more pages remain; page 3 gives 90 >=
     * 75 and paging stops.
     */
    private void handleTemplateResponse(TemplateModel templateResponse) {
        TemplateModel.PageInfoBean pageInfo = templateResponse.getPageInfo();
        if (null != pageInfo && pageInfo.getTotal() != 0) {
            showContentViews();
            List<TemplateModel.ListBean> templates = templateResponse.getList();
            pageNum = pageInfo.getPageNum();
            // This local hides the field, so the has-more check uses the size the server reports.
            int pageSize = pageInfo.getPageSize();
            int total = pageInfo.getTotal();
            if (mode == MODE_TEMPLATE_SEARCH) {
                if (pageNum == FIRST_PAGE) {
                    collectionAdapter.replaceItems(templates);
                    collectionRecycler.post(this::scrollCollectionToTop);
                } else {
                    collectionAdapter.appendItems(templates);
                }
                collectionRefresh.n();
                collectionRefresh.s();
                collectionRefresh.a(pageNum * pageSize < total);
            } else {
                if (pageNum == FIRST_PAGE) {
                    contentAdapter.replaceItems(templates);
                    // Posting the scroll lets the adapter change be processed before jumping to
                    // the top.
                    contentRecycler.post(this::scrollContentToTop);
                    endlessScrollListener.reset(0, true);
                } else {
                    contentAdapter.appendItems(templates);
                }
                contentRefresh.n();
                contentRefresh.s();
                contentRefresh.a(pageNum * pageSize < total);
                endlessScrollListener.setHasMore(pageNum * pageSize < total);
            }
        } else {
            // A null page info or a total of 0 clears only the current mode's adapter and shows
            // the non-error empty page.
            if (mode == MODE_TEMPLATE_SEARCH) {
                collectionAdapter.clearItems();
            } else {
                contentAdapter.clearItems();
            }
            collectionRefresh.n();
            collectionRefresh.s();
            contentRefresh.n();
            contentRefresh.s();
            showEmptyState(false);
        }
    }

    /**
     * Shows both grids; which one the user sees depends on the refresh containers' visibility set
     * in switchMode.
     */
    private void showContentViews() {
        emptyPageCommon.setVisibility(View.GONE);
        emptyPageTemplates.setVisibility(View.GONE);
        contentRecycler.setVisibility(View.VISIBLE);
        collectionRecycler.setVisibility(View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Emptying the field hides the clear button and reloads stored history in any mode. Non-empty
     * text in history mode sends a suggestion request on every change.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String input = searchEdit.getText().toString();
        if (TextUtils.isEmpty(input)) {
            clearInputView.setVisibility(View.GONE);
            showSearchHistory();
        } else {
            clearInputView.setVisibility(View.VISIBLE);
            if (mode == MODE_TEMPLATE_HISTORY) {
                searchKeyWord(input);
            }
        }
    }

    @Override
    protected boolean isTranslucentStatusBar() {
        return true;
    }

    @Override
    public void onKeyboardChange(int keyboardHeight) {

    }

    /**
     * Reloads page 1 of currentKeyword with the last flag used; with no keyword, loadTemplates
     * sends nothing.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        pageNum = FIRST_PAGE;
        loadTemplates(currentKeyword, fuzzySearch);
    }

    /**
     * pageNum is advanced before the request; a successful reply replaces it with the server's
     * page number.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        pageNum = pageNum + 1;
        loadTemplates(currentKeyword, fuzzySearch);
    }

    /**
     * Request code 17 reloads page 1 of the current keyword.
     */
    @Override
    public void onActivityResult(int requestCode, final Intent data) {
        super.onActivityResult(requestCode, data);
        if (17 == requestCode) {
            onRefresh(contentRefresh);
        }
    }

    /**
     * A tag click selects and toggles that row; only index 0, the "推荐" entry, reloads
     * recommendations here, while picking a class within a group arrives through onClassSelected.
     */
    @Override
    public void onTagItemEvent(RecyclerView.ViewHolder holder, String action, View view, Object data, int position) {
        switch (action) {
            case "click":
                selectedTagIndex = position;
                tagAdapter.setSelectedPosition(position, true);
                if (holder instanceof TemplateTagListAdapter.TemplateViewHolder) {
                    ((TemplateTagListAdapter.TemplateViewHolder) holder).toggleExpand();
                }
                if (selectedTagIndex == 0) {
                    pageNum = FIRST_PAGE;
                    loadRecommendTemplates();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The index is ignored; any search action opens history mode.
     */
    @Override
    public void onSearchActionClick(int index) {
        switchMode(MODE_TEMPLATE_HISTORY);
    }

    /**
     * The item is read from the adapter for the current mode, and the dialog opens only for a
     * TemplateModel.ListBean, using the templateModel argument rather than the looked-up item.
     */
    @Override
    public void onItemAction(int position, int action, ITemplateModel templateModel) {
        if (action == DesignCommonAdapter.getActionItemClick()) {
            Object item = mode == MODE_TEMPLATE_SEARCH ? collectionAdapter.getItem(position) : contentAdapter.getItem(position);
            if (item instanceof TemplateModel.ListBean) {
                DesignTemplateDetailFragmentDialog.Companion.launch(getSupportFragmentManager(), templateModel, false);
            }
        }
    }

    @Override
    public void onClassSelected(TemplateGroupModel.ListBean tag, RecyclerView.ViewHolder holder) {
        // The tag's search name becomes the keyword, fetched from page 1 with flag 1. Mode
        // switches to recommendation before the reply arrives, so the results go to
        // contentAdapter.
        currentKeyword = tag.getSearchName();
        pageNum = FIRST_PAGE;
        loadTemplates(currentKeyword, 1);
        contentRefresh.m();
        switchMode(MODE_TEMPLATE_RECOMMEND);
        // All selections are cleared before the tapped holder is marked, so only one class stays
        // highlighted.
        tagAdapter.clearSelections();
        if (holder instanceof TemplateCategoryListAdapter.TemplateCategoryListViewHolder) {
            ((TemplateCategoryListAdapter.TemplateCategoryListViewHolder) holder).onSelected();
        }
    }
}
