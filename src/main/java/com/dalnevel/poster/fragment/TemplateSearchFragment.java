/*
 * Drives a template search screen with three layouts: a category list above a template grid, the
 * grid alone for results, and a history or suggestion list shown while the search box is being
 * edited. Every content load goes through loadTemplateContents, which reads the shared
 * searchKeyword, searchMode and pageNum fields. Callers set those fields first, then call
 * onRefresh to restart at page one or onLoadMore to fetch the next page. Typing, focus changes,
 * history taps, category picks and the keyboard search key all update those fields and call
 * setViewMode, which records the mode being left so Cancel can go back to it. Search history is
 * kept in a LitePal table with one row per keyword and is read newest first.
 */
package com.dalnevel.poster.fragment;

import android.content.Intent;
import android.graphics.Rect;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.adapter.BaseRecyclerAdapter;
import com.dalnevel.poster.adapter.DesignContentListAdapter;
import com.dalnevel.poster.adapter.SearchHistoryAdapter;
import com.dalnevel.poster.adapter.TemplateCategoryGroupListAdapter;
import com.dalnevel.poster.api.ApiClient;
import com.dalnevel.poster.api.ResponseSubscriber;
import com.dalnevel.poster.config.AppConfig;
import com.dalnevel.poster.db.TemplateSearchHistoryModel;
import com.dalnevel.poster.db.history.SearchHistoryItem;
import com.dalnevel.poster.fragment.common.BaseFragment;
import com.dalnevel.poster.model.DesignContent;
import com.dalnevel.poster.model.DesignTemplateCategory;
import com.dalnevel.poster.model.DesignTemplateCategoryGroup;
import com.dalnevel.poster.model.DesignTemplateContent;
import com.dalnevel.poster.model.DesignTemplateSearchInfo;
import com.dalnevel.poster.response.BaseListResponse;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.ui.dialog.DesignContentPreviewDialog;
import com.dalnevel.poster.ui.widget.EmptyPageView;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.KeyboardUtils;
import com.dalnevel.poster.util.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

import org.litepal.LitePal;

public class TemplateSearchFragment extends BaseFragment implements OnRefreshListener,
        OnLoadMoreListener, TextWatcher, TextView.OnEditorActionListener,
        View.OnFocusChangeListener, TemplateCategoryGroupListAdapter.OnTemplateCategoryGroupListener,
        DesignContentListAdapter.OnDesignContentListener
{
    // View modes: 0 = category home, 1 = search result, 2 = editing with history/suggestions
    private int previousMode = 0;
    private int currentMode = 0;
    // Search mode sent to the server: 1 = preset keyword, 2 = keyword entered by the user
    private int searchMode = 1;
    /**
     * Keyword used by the next content load; the default literal assigned in initView sends loads
     * to the recommendation call instead of keyword search.
     */
    private String searchKeyword;
    /**
     * Next page to request, starting at 1; onRefresh resets it, and it only advances after a
     * non-empty page arrives.
     */
    private int pageNum = 1;
    private TemplateCategoryGroupListAdapter categoryGroupAdapter;
    /**
     * One adapter serves both saved history and server suggestions, so whichever list was loaded
     * last decides what a tapped row searches for.
     */
    private SearchHistoryAdapter searchHistoryAdapter;
    /**
     * Backs the two-column template grid; page 1 replaces its contents and later pages are
     * appended.
     */
    private DesignContentListAdapter contentAdapter;

    @BindView(R.id.img_view_back)
    ImageView mBackImgView;
    @BindView(R.id.edit_text_search)
    EditText mSearchEditText;
    @BindView(R.id.img_view_delete_text)
    ImageView mClearTextImgView;
    @BindView(R.id.lay_search_history)
    LinearLayout mSearchHistoryLayout;
    @BindView(R.id.txt_view_history_title)
    TextView mSearchHistoryTitleTxtView;
    @BindView(R.id.img_view_classify)
    ImageView mClassifyImgView;
    @BindView(R.id.txt_view_cancel)
    TextView mCancelTxtView;
    @BindView(R.id.recy_view_history_list)
    RecyclerView mSearchHistoryRecyView;
    @BindView(R.id.lay_template_entry)
    LinearLayout mTemplateEntryLayout;
    @BindView(R.id.recy_view_template_category_list)
    RecyclerView mTemplateCategoryRecyView;
    @BindView(R.id.recy_view_template_content_list)
    RecyclerView mTemplateContentRecyView;
    @BindView(R.id.refresh_layout_template)
    SmartRefreshLayout mTemplateRefreshLayout;
    @BindView(R.id.empty_page_custom_view)
    EmptyPageView mEmptyPageCustomView;

    /**
     * Binds the views, applies the launch arguments, wires listeners and adapters, then starts the
     * category load and the first content page. The arguments are read before that first onRefresh
     * because the load uses searchKeyword and searchMode.
     */
    @Override
    public void initView()
    {
        super.initView();
        ButterKnife.bind(this, rootView);


        // Defaults when no arguments are given: preset mode with the default keyword, so the first
        // load goes to the recommendation call.
        searchMode = 1;
        searchKeyword = "\u63a8\u8350";
        Bundle bundle = getArguments();
        if (null != bundle) {
            searchMode = bundle.getInt("EXTRA_SEARCH_MODE", 1);
            String keyword = bundle.getString("EXTRA_SEARCH_KEYWORD", "");
            // A blank keyword argument keeps the default keyword, so recommendations still load.
            if (!TextUtils.isEmpty(keyword)) {
                searchKeyword = keyword;
            }
            int mode = bundle.getInt("EXTRA_DISPLAY_MODE", 0);
            // Only display mode 1 fills the box. The TextWatcher is attached further down, so this
            // setText does not request suggestions. In other modes the keyword still drives the
            // load, but the box stays empty and the hint shows.
            if (1 == mode && !TextUtils.isEmpty(keyword)) {
                mSearchEditText.setText(keyword);
                mClearTextImgView.setVisibility(View.VISIBLE);
            }
            boolean showView = bundle.getBoolean("EXTRA_SHOW_VIEW", false);
            // The back button's visibility is only set when arguments exist; without them it keeps
            // its layout visibility.
            mBackImgView.setVisibility(showView ? View.VISIBLE : View.GONE);
            // setViewMode returns early when the mode equals currentMode, which starts at 0, so
            // passing 0 here changes nothing and previousMode stays 0.
            setViewMode(mode);
        }

        // A configured hint replaces the layout hint. It is also the keyword used when the search
        // key is pressed with an empty box.
        String hint = AppConfig.getInstance().getSearchHint();
        if (!TextUtils.isEmpty(hint)) {
            mSearchEditText.setHint(hint);
        }

        mSearchEditText.addTextChangedListener(this);
        mSearchEditText.setOnEditorActionListener(this);
        mSearchEditText.setOnFocusChangeListener(this);

        searchHistoryAdapter = new SearchHistoryAdapter(SearchHistoryAdapter.getDefaultTypeId());
        searchHistoryAdapter.setOnItemEventListener(new BaseRecyclerAdapter.OnItemEventListener()
        {
            @Override
            public void onItemEvent(RecyclerView.ViewHolder holder, String event, View view, Object param, int param2)
            {
                // Only the click event starts a search; other events from the adapter are ignored.
                if (TextUtils.equals("click", event)) {
                    int itemPos = holder.getAdapterPosition();
                    SearchHistoryItem item = searchHistoryAdapter.getItemAt(itemPos);

                    if (null != item) {
                        String history = item.getHistory();
                        if (!TextUtils.isEmpty(history)) {

                            // Saving first refreshes this keyword's timestamp, so it is listed
                            // first the next time history is read.
                            saveSearchHistory(history);

                            setViewMode(1);
                            KeyboardUtils.hideSoftInput(getActivity());
                            mSearchEditText.setText(history);
                            mSearchEditText.clearFocus();
                            searchKeyword = history;
                            // searchKeyword and searchMode must be set before onRefresh, which
                            // reads them; mode 2 marks the keyword as entered by the user.
                            searchMode = 2;

                            onRefresh(mTemplateRefreshLayout);
                        }
                    }
                }
            }
        });
        mSearchHistoryRecyView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mSearchHistoryRecyView.setAdapter(searchHistoryAdapter);

        mTemplateCategoryRecyView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        categoryGroupAdapter = new TemplateCategoryGroupListAdapter();
        categoryGroupAdapter.setOnTemplateCategoryGroupListener(this);
        mTemplateCategoryRecyView.setAdapter(categoryGroupAdapter);

        // Two columns; the layout-change listener below sizes each item to roughly half the list
        // width.
        mTemplateContentRecyView.setLayoutManager(new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL));
        contentAdapter = new DesignContentListAdapter();
        contentAdapter.setFilterType(1);
        contentAdapter.setOnDesignContentListener(this);
        mTemplateContentRecyView.setAdapter(contentAdapter);
        mTemplateContentRecyView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                // Each cell gets 3 dp on its left and right and 4 dp on its top and bottom, so
                // neighbouring cells end up 6 dp and 8 dp apart.
                outRect.set(DensityUtils.dp2px(3), DensityUtils.dp2px(4),  DensityUtils.dp2px(3),  DensityUtils.dp2px(4));
            }
        });

        mTemplateContentRecyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                int width = right - left;
                // Item width is recomputed only when the list width changes. For example, if
                // dp2px(14) gives 42 px and dp2px(6) gives 18 px, a 1080 px list gives 540 - 42 -
                // 18 = 480 px per item.
                if (width != oldRight - oldLeft) {
                    contentAdapter.setItemWidth((width / 2) - DensityUtils.dp2px(14) - DensityUtils.dp2px(6));
                    mTemplateContentRecyView.scrollBy(0, 0);
                }
            }
        });

        mTemplateRefreshLayout.E(this);
        mTemplateRefreshLayout.F(this);

        // Categories and the first content page load independently and fill separate adapters.
        loadTemplateCategories();
        onRefresh(mTemplateRefreshLayout);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_template_search;
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Fetches one page of 30 templates for the current keyword. Whether the grid is replaced or
     * extended depends on the page number the server reports back, not on the pageNum that was
     * sent.
     */
    private void loadTemplateContents() {
        ResponseSubscriber<BaseListResponse<DesignTemplateContent>> subscriber =
                new ResponseSubscriber<BaseListResponse<DesignTemplateContent>>() {
                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateContent> response) {
                        if (null != response && response.isSucceed()
                                && response.getResultList() != null) {
                            List<DesignTemplateContent> contentList = response.getResultList().getList();
                            if (null != contentList) {
                                BaseListResponse.PageInfoBean pageInfo = response.getResultList()
                                        .getPageInfo();
                                // An empty page leaves pageNum unchanged, so a further load-more
                                // asks for the same page again.
                                boolean hasMore = !contentList.isEmpty();
                                if (null != contentAdapter) {
                                    // A reported page of 1 replaces the list and scrolls back to
                                    // the top; any other page, or missing page info, is appended.
                                    if (null != pageInfo && 1 == pageInfo.getPageNum()) {
                                        contentAdapter.setContents(contentList);
                                        if (!contentList.isEmpty()) {
                                            final RecyclerView recyclerView = mTemplateContentRecyView;
                                            if (null != recyclerView) {
                                                recyclerView.scrollToPosition(0);
                                            }
                                        }
                                    } else {
                                        contentAdapter.appendContents(contentList);
                                    }
                                }
                                // The next page follows the server's page number when it is
                                // present: server page 3 sets pageNum to 4. Without page info,
                                // pageNum is simply incremented.
                                if (hasMore) {
                                    if (null != pageInfo) {
                                        pageNum = pageInfo.getPageNum() + 1;
                                    } else {
                                        pageNum ++;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        mTemplateRefreshLayout.p();
                        mTemplateRefreshLayout.k();
                        // Shows the grid and hides the empty page no matter what onResponse found.
                        mTemplateContentRecyView.setVisibility(View.VISIBLE);
                        mEmptyPageCustomView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mTemplateRefreshLayout.p();
                        mTemplateRefreshLayout.k();
                        // A request error swaps the grid for the empty page. setViewMode later
                        // checks this page's visibility to keep the grid hidden.
                        mTemplateContentRecyView.setVisibility(View.GONE);
                        mEmptyPageCustomView.setVisibility(View.VISIBLE);
                    }
                };
        // The default keyword goes to the recommendation call with a fixed id, and searchMode is
        // not sent on that path; any other keyword is searched with the current searchMode.
        if (TextUtils.equals(searchKeyword, "\u63a8\u8350")) {
            ApiClient.getInstance().getRecommendTemplates(
                    4000743960461376L,
                    pageNum, 30)
                    .subscribe(subscriber);
        } else {
            ApiClient.getInstance().searchTemplates(searchKeyword, searchMode, pageNum, 30)
                    .subscribe(subscriber);
        }
    }

    /**
     * Loads the category groups (arguments 0 and 30) and puts a local group named with the default
     * keyword first. Choosing that group without a category then sets the keyword that routes
     * loads to recommendations.
     */
    private void loadTemplateCategories() {
        ApiClient.getInstance().getTemplateCategoryGroups(0, 30)
                .subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateCategoryGroup>>() {
                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateCategoryGroup> response) {
                        if (null != response && response.isSucceed() && response.getResultList() != null) {
                            List<DesignTemplateCategoryGroup> groupList = response.getResultList().getList();
                            if (null != categoryGroupAdapter && null != groupList) {
                                DesignTemplateCategoryGroup group = new DesignTemplateCategoryGroup();
                                group.name = "\u63a8\u8350";
                                groupList.add(0, group);

                                categoryGroupAdapter.setGroups(groupList);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the category list keeps whatever it showed before.
                        super.onError(e);
                    }
                });
    }

    /**
     * Reads every saved keyword from the local database on the calling thread, newest search time
     * first, and shows the history title above them.
     */
    private void loadSearchHistory() {
        mSearchHistoryTitleTxtView.setVisibility(View.VISIBLE);
        List<TemplateSearchHistoryModel> historyModels = LitePal.order("searchTime desc")
                .find(TemplateSearchHistoryModel.class);
        // A null result leaves the adapter's previous rows in place, which may be suggestions.
        if (null != searchHistoryAdapter && null != historyModels) {
            searchHistoryAdapter.setHistory(historyModels);
        }
    }

    /**
     * Requests suggestions for the typed text and shows them in the shared list. The history title
     * is hidden because these rows are not saved searches.
     */
    private void loadSearchSuggestions(String keyword) {
        ApiClient.getInstance().getSearchSuggestions(keyword)
                .subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateSearchInfo>>() {
                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateSearchInfo> response) {
                        if (2 != currentMode) {
                            return;
                        }
                        if (null != response && response.isSucceed() && response.getResultList() != null) {
                            mSearchHistoryLayout.setVisibility(View.VISIBLE);
                            mSearchHistoryTitleTxtView.setVisibility(View.GONE);
                            List<DesignTemplateSearchInfo> groupList = response.getResultList().getList();
                            if (null != searchHistoryAdapter) {
                                searchHistoryAdapter.setHistory(groupList);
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
     * Every new search goes through here: page 1 makes loadTemplateContents replace the grid.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        pageNum = 1;
        loadTemplateContents();
    }

    /**
     * Requests pageNum, which was last advanced by a non-empty response.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadTemplateContents();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * Reads the box rather than s. An empty box shows saved history, and any text queries
     * suggestions on every change, including setText calls made by this class.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        String text = mSearchEditText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            mClearTextImgView.setVisibility(View.GONE);
            loadSearchHistory();
        } else {
            mClearTextImgView.setVisibility(View.VISIBLE);
            loadSearchSuggestions(text);
        }
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        super.onActivityResult(requestCode, data);
        // Request code 17 reloads the first page of the current search.
        if (requestCode == 17) {
            onRefresh(mTemplateRefreshLayout);
        }
    }

    @OnClick(R.id.img_view_back)
    public void onBackClick() {
        if (null != getActivity()) {
            getActivity().finish();
        }
    }

    @OnClick(R.id.img_view_delete_text)
    public void onClearTextClick() {
        // Goes through afterTextChanged, which hides this button and shows saved history.
        mSearchEditText.setText("");
    }

    @OnClick(R.id.lay_search_history)
    public void onSearchHistoryLayoutClick() {
        KeyboardUtils.hideSoftInput(getActivity());
    }

    /**
     * Switches between the category view and the results-only view. In mode 2 this icon is hidden,
     * so neither branch runs.
     */
    @OnClick(R.id.img_view_classify)
    public void onClassifyClick() {
        if (currentMode == 0) {
            setViewMode(1);
        } else if (1 == currentMode) {
            setViewMode(0);
        }
    }

    /**
     * Returns to the mode that was active before editing began. clearFocus does not start editing
     * again, because onFocusChange only reacts when focus is gained.
     */
    @OnClick(R.id.txt_view_cancel)
    public void onCancelClick() {
        setViewMode(previousMode);
        KeyboardUtils.hideSoftInput(getActivity());
        mSearchEditText.setText("");
        mSearchEditText.clearFocus();
    }

    /**
     * Handles only the keyboard search action, and an empty box falls back to the hint. It returns
     * false in every case, so the event is never marked as consumed.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            String keyword = mSearchEditText.getText().toString();
            if (TextUtils.isEmpty(keyword)) {
                keyword = mSearchEditText.getHint().toString();
            }
            if (!TextUtils.isEmpty(keyword)) {
                KeyboardUtils.hideSoftInputFrom(v);
                mSearchEditText.clearFocus();
                // The box is cleared before the mode switch. That setText runs loadSearchHistory,
                // which shows the history title, and setViewMode(1) then hides it again.
                mSearchEditText.setText("");
                setViewMode(1);
                searchKeyword = keyword;
                searchMode = 2;
                onRefresh(mTemplateRefreshLayout);

                // The keyword is stored after the load has been started, with its time refreshed
                // if it already exists.
                saveSearchHistory(keyword);
            }
            return false;
        }
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Only gaining focus enters editing mode; losing focus leaves the mode for Cancel, a
        // search or a history tap to change.
        if (view == mSearchEditText && b) {
            setViewMode(2);
            loadSearchHistory();
        }
    }

    /**
     * Updates by keyword instead of inserting: a row with the same keyWord gets the new time
     * rather than a duplicate, so each keyword appears once and sorts by its latest use.
     */
    private void saveSearchHistory(String keyword) {
        TemplateSearchHistoryModel historyModel = new TemplateSearchHistoryModel();
        historyModel.setKeyWord(keyword);
        historyModel.setSearchTime(System.currentTimeMillis());
        historyModel.saveOrUpdate("keyWord=?", keyword);
    }

    private void setViewMode(int mode) {
        // Repeating the current mode returns early so previousMode is not overwritten; otherwise
        // previousMode holds the mode being left, which Cancel restores.
        if (currentMode == mode) {
            return;
        }

        previousMode = currentMode;
        currentMode = mode;
        if (0 == mode || 1 == mode) {
            mTemplateEntryLayout.setVisibility(View.VISIBLE);
            mSearchHistoryLayout.setVisibility(View.GONE);
            mSearchHistoryTitleTxtView.setVisibility(View.GONE);
            mSearchHistoryRecyView.setVisibility(View.GONE);
            // After a failed load the empty page stays visible and the grid stays hidden in both
            // modes, and the category list keeps its earlier visibility.
            if (mEmptyPageCustomView.getVisibility() == View.VISIBLE) {
                mTemplateContentRecyView.setVisibility(View.GONE);
            } else {
                if (0 == mode) {
                    mTemplateCategoryRecyView.setVisibility(View.VISIBLE);
                    mTemplateContentRecyView.setVisibility(View.VISIBLE);
                } else {
                    mTemplateCategoryRecyView.setVisibility(View.GONE);
                    mTemplateContentRecyView.setVisibility(View.VISIBLE);
                }
            }

            mClassifyImgView.setVisibility(View.VISIBLE);
            mCancelTxtView.setVisibility(View.GONE);
        } else if (2 == mode) {
            mTemplateEntryLayout.setVisibility(View.GONE);
            mSearchHistoryLayout.setVisibility(View.VISIBLE);
            mSearchHistoryTitleTxtView.setVisibility(View.VISIBLE);
            mSearchHistoryRecyView.setVisibility(View.VISIBLE);

            mClassifyImgView.setVisibility(View.GONE);
            mCancelTxtView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only template items open a preview. The detail is fetched again by template id, and a result
     * of type 1 is shown as video.
     */
    @Override
    public void onItemClick(DesignContent content, int position)
    {
        if (null == content) {
            return;
        }

        if (content instanceof DesignTemplateContent) {
            ApiClient.getInstance().getTemplateDetail(content.getTemplateID())
                    .subscribe(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>()
                    {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            ToastUtils.showToast(R.string.load_template_detail_failure);
                        }

                        @Override
                        public void onResponse(BaseResponse<DesignTemplateContent> response) {
                            if (null == response) {
                                return;
                            }

                            if (response.isSucceed()) {
                                boolean isVideo = 1 == response.getResult().type;
                                DesignContentPreviewDialog.show(
                                        getChildFragmentManager(),
                                        response.getResult(),
                                        0,
                                        isVideo);
                            } else {
                                // On a failed result the server's own message is shown; a network
                                // error shows the fixed failure text instead.
                                ToastUtils.showToastText(response.getMsg());
                            }
                        }
                    });
        }
    }

    @Override
    public void onItemActionClick(DesignContent content, int position, int action) {}

    @Override
    public void onCategorySelected(DesignTemplateCategoryGroup group,
                                   DesignTemplateCategory category)
    {
        // Returns only when both arguments are null; a null category with a group falls back to
        // the group's name.
        if (null == group && null == category) {
            return;
        }
        String searchName;
        if (null != category) {
            searchName = category.searchName;
        } else {
            searchName = group.name;
        }
        // An unchanged keyword skips the reload, so selecting the current entry again does
        // nothing. A new keyword is searched as a preset keyword.
        if (!TextUtils.equals(searchKeyword, searchName)) {
            searchKeyword = searchName;
            searchMode = 1;
            onRefresh(mTemplateRefreshLayout);
        }
    }
}
