/*
 * Runs a template search screen: a search box, a panel that lists either saved history or server
 * suggestions, and an embedded TemplateListFragment that shows the results. The launch options
 * travel from the intent extras into the fragment's arguments. Editing the box swaps the panel's
 * content: empty text loads saved history, newest first, from LitePal, and any other text requests
 * suggestions into the same adapter. A search from the keyboard's search key or from a tapped row
 * saves the keyword, switches back to the results and asks the fragment to search both tabs.
 * switchPanel(0) shows the results and switchPanel(1) shows history; focusing the box or pressing
 * clear opens history.
 */
package com.elrebex.base.activity;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.AppConfigManager;
import app.network.ApiManager;
import app.network.ResponseSubscriber;

import com.elrebex.base.R;
import com.elrebex.base.adapter.BaseRecyclerAdapter;
import com.elrebex.base.adapter.SearchHistoryAdapter;
import com.elrebex.base.db.TemplateSearchHistoryModel;
import com.elrebex.base.fragment.TemplateListFragment;
import com.elrebex.base.model.DesignTemplateSearchInfo;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.InputMethodUtils;

import app.history.SearchHistoryItem;

import java.util.List;

import org.litepal.LitePal;

public class TemplateSearchActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, TextView.OnEditorActionListener
{
    private EditText searchEdit;
    private ImageView classifyView;
    private TextView cancelView;
    private ImageView clearTextView;
    private LinearLayout historyLayout;
    private TextView historyTitleView;
    private RecyclerView historyList;
    private FrameLayout templateListContainer;

    /**
     * Holds saved history or server suggestions depending on the text in the box; the click
     * handler reads every row as a SearchHistoryItem either way.
     */
    private SearchHistoryAdapter historyAdapter;
    private TemplateListFragment templateListFragment;

    // 最后一次搜索记录关键词
    private String lastKeyword;

    public static void start(Context context)
    {
        // Opens with no keyword, search mode 1, tab 0, page index -1 and the tab layout shown.
        TemplateSearchActivity.startWithOptions(context, "", 1, 0, -1, true);
    }

    /**
     * 模板搜索入口
     */
    public static void startWithOptions(Context context, String keyword, int mode, int tab, int pageIndex, boolean isShowTabLayout)
    {
        Intent intent = new Intent(context, TemplateSearchActivity.class);
        intent.putExtra("EXTRA_SEARCH_KEYWORD", keyword);
        intent.putExtra("EXTRA_SEARCH_MODE", mode);
        // The tab argument is stored under the display-mode key, and onCreate passes it to the
        // fragment as its display mode.
        intent.putExtra("EXTRA_DISPLAY_MODE", tab);
        intent.putExtra("EXTRA_PAGE_INDEX", pageIndex);
        intent.putExtra("EXTRA_SHOW_TAB_VIEW", isShowTabLayout);
        context.startActivity(intent);
    }

    public static void startWithKeyword(Context context, String keyword, int mode, int tab)
    {
        // Same as start but with a preset keyword; with tab 1, onCreate also puts the keyword into
        // the search box.
        TemplateSearchActivity.startWithOptions(context, keyword, mode, tab, -1, true);
    }

    private void loadSearchHistory()
    {
        // Sorted by searchTime descending, so the most recent search comes first; a null result
        // leaves the adapter's current rows unchanged.
        List<TemplateSearchHistoryModel> modelList = LitePal.order("searchTime desc").find(TemplateSearchHistoryModel.class);
        if (historyAdapter != null && modelList != null)
        {
            historyAdapter.setData(modelList);
        }
    }

    private void saveSearchHistory(String keyword)
    {
        TemplateSearchHistoryModel templateSearchHistoryModel = new TemplateSearchHistoryModel();
        templateSearchHistoryModel.setKeyWord(keyword);
        templateSearchHistoryModel.setSearchTime(System.currentTimeMillis());
        // LitePal's saveOrUpdate updates the row with the same keyword if one exists, so repeating
        // a search refreshes its time and moves it to the top instead of adding a duplicate.
        templateSearchHistoryModel.saveOrUpdate("keyWord=?", keyword);
    }

    @Override
    protected boolean useStatusBarColor()
    {
        return true;
    }

    @Override
    protected int getStatusBarColor()
    {
        return FormatUtils.toColorInt("#ffffff");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_template_search);

        searchEdit = (EditText) findViewById(R.id.et_search);
        classifyView = (ImageView) findViewById(R.id.imgv_classify);
        cancelView = (TextView) findViewById(R.id.txt_cancel);
        clearTextView = (ImageView) findViewById(R.id.imgv_clear_text);
        historyLayout = (LinearLayout) findViewById(R.id.llayout_search_history);
        historyTitleView = (TextView) findViewById(R.id.txt_search_history_title);
        historyList = (RecyclerView) findViewById(R.id.recyv_search_history_content);
        templateListContainer = findViewById(R.id.flayout_template_list_container);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        classifyView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        clearTextView.setOnClickListener(this);
        historyLayout.setOnClickListener(this);

        Intent intent = getIntent();
        int searchMode = 1;
        String keyword = "";
        int displayMode = 0;
        // Defaults apply only when there is no intent; note that start passes -1 for the page
        // index while this default is 0.
        int pageIndex = 0;
        boolean isShowTabLayout = true;
        if (intent != null)
        {
            searchMode = intent.getIntExtra("EXTRA_SEARCH_MODE", 1);
            keyword = intent.getStringExtra("EXTRA_SEARCH_KEYWORD");
            displayMode = intent.getIntExtra("EXTRA_DISPLAY_MODE", 0);
            pageIndex = intent.getIntExtra("EXTRA_PAGE_INDEX", 0);
            isShowTabLayout = intent.getBooleanExtra("EXTRA_SHOW_TAB_VIEW", true);
        }

        templateListFragment = new TemplateListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_SEARCH_MODE", searchMode);
        bundle.putString("EXTRA_SEARCH_KEYWORD", keyword);
        bundle.putInt("EXTRA_DISPLAY_MODE", displayMode);
        bundle.putInt("EXTRA_PAGE_INDEX", pageIndex);
        bundle.putBoolean("EXTRA_SHOW_TAB_VIEW", isShowTabLayout);
        // The fragment gets the same launch options as arguments and is added to the results
        // container.
        templateListFragment.setArguments(bundle);
        addFragment(R.id.flayout_template_list_container, templateListFragment);

        // 设置搜索内容
        String searchKeyword = AppConfigManager.getInstance().getSearchKeyword();
        // The configured keyword becomes the hint, which onEditorAction also uses as the search
        // term when the box is empty.
        if (!TextUtils.isEmpty(searchKeyword))
        {
            searchEdit.setHint(searchKeyword);
        }

        // 监听搜索关键字变化
        searchEdit.addTextChangedListener(this);

        // 设置点击键盘的搜索键监听
        searchEdit.setOnEditorActionListener(this);

        // 设置搜索框聚焦时间监听
        searchEdit.setOnFocusChangeListener(this);

        // 如果是按关键字搜索设置关键字
        if (1 == displayMode && !TextUtils.isEmpty(keyword))
        {
            // The text watcher is already attached, so this setText triggers afterTextChanged and
            // requests suggestions for the preset keyword.
            searchEdit.setText(keyword);
            clearTextView.setVisibility(View.VISIBLE);
        }

        // 初始化搜索历史面板
        historyAdapter = new SearchHistoryAdapter(SearchHistoryAdapter.THEME_LIGHT);
        historyAdapter.setOnItemEventListener(new BaseRecyclerAdapter.OnItemEventListener()
        {
            @Override
            public void onItemEvent(RecyclerView.ViewHolder holder, String action, View eventView, Object data, int position)
            {
                // Only the "click" action starts a search; other item events are ignored.
                if (TextUtils.equals("click", action))
                {
                    // The position is read from the holder, not from the position parameter, to
                    // find the tapped row.
                    int adapterPosition = holder.getAdapterPosition();
                    SearchHistoryItem item = historyAdapter.getItemAt(adapterPosition);
                    if (item == null)
                    {
                        return;
                    }

                    String keyWord = item.getHistory();
                    if (TextUtils.isEmpty(keyWord))
                    {
                        return;
                    }

                    // 保存搜索记录
                    saveSearchHistory(keyWord);

                    // 隐藏软键盘
                    InputMethodUtils.hideSoftInput(TemplateSearchActivity.this);

                    // Setting the text also triggers afterTextChanged, which requests suggestions
                    // for this keyword.
                    searchEdit.setText(keyWord);
                    lastKeyword = null;
                    searchEdit.clearFocus();
                    // Clearing focus before switching panels matters because gaining focus would
                    // reopen the history panel.
                    switchPanel(0);
                    if (templateListFragment != null)
                    {
                        templateListFragment.setDisplayMode(1);
                        templateListFragment.searchBothTabs(keyWord, 2, null);
                        templateListFragment.setTabLayoutVisible(true);
                    }
                }
            }
        });

        // 初始化搜索历史条
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        historyList.setLayoutManager(linearLayoutManager);
        historyList.setAdapter(historyAdapter);

    }

    /**
     * 0 shows the classify button and the results and hides the history views; 1 does the reverse
     * and shows the cancel button; any other value changes nothing.
     */
    private void switchPanel(int type)
    {
        switch (type)
        {
            case 0:
            {
                classifyView.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.GONE);
                templateListContainer.setVisibility(View.VISIBLE);
                historyLayout.setVisibility(View.GONE);
                historyTitleView.setVisibility(View.GONE);
                historyList.setVisibility(View.GONE);
            }
            break;

            case 1:
            {
                classifyView.setVisibility(View.GONE);
                cancelView.setVisibility(View.VISIBLE);
                templateListContainer.setVisibility(View.GONE);
                historyLayout.setVisibility(View.VISIBLE);
                historyTitleView.setVisibility(View.VISIBLE);
                historyList.setVisibility(View.VISIBLE);

            }
            break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        String keyword = searchEdit.getText().toString();
        // Empty text hides the clear button and reloads history; any other text starts one
        // suggestions request per change.
        if (TextUtils.isEmpty(keyword))
        {
            clearTextView.setVisibility(View.GONE);
            loadSearchHistory();
        } else
        {
            clearTextView.setVisibility(View.VISIBLE);
            loadSearchSuggestions(keyword);
        }

    }

    @Override
    public void onClick(View v)
    {
        int vId = v.getId();
        if (R.id.imgv_back == vId)
        {
            finish();
        } else if (R.id.imgv_classify == vId)
        {
            switchPanel(0);
            if (templateListFragment != null)
            {
                // The classify button toggles the fragment between display modes 0 and 1; any
                // other mode is left as it is.
                int currentDisplayMode = templateListFragment.getDisplayMode();
                if (0 == currentDisplayMode)
                {
                    templateListFragment.setDisplayMode(1);
                } else if (1 == currentDisplayMode)
                {
                    templateListFragment.setDisplayMode(0);
                }
            }
        } else if (R.id.txt_cancel == vId)
        {
            switchPanel(0);

            // 隐藏软件盘
            InputMethodUtils.hideSoftInput(TemplateSearchActivity.this);

            // Restores the text that the clear button saved; if nothing was saved, the box keeps
            // whatever it holds.
            if (!TextUtils.isEmpty(lastKeyword))
            {
                searchEdit.setText(lastKeyword);
            }

            searchEdit.clearFocus();
        } else if (R.id.imgv_clear_text == vId)
        {
            switchPanel(1);
            // The current text is remembered before the box is emptied so that cancel can restore
            // it; emptying the box then reloads history through afterTextChanged.
            lastKeyword = searchEdit.getText().toString();
            searchEdit.setText("");
        } else if (R.id.llayout_search_history == vId)
        {
            // 隐藏软键盘
            InputMethodUtils.hideSoftInput(TemplateSearchActivity.this);
        }
    }

    private void loadSearchSuggestions(final String keyword)
    {
        ApiManager.getInstance().searchTemplates(keyword).subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateSearchInfo>>()
        {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateSearchInfo> respSuggestItemList)
            {
                if (respSuggestItemList == null || !respSuggestItemList.isSucceed() || respSuggestItemList.getResultList() == null)
                {
                    return;
                }

                if (templateListContainer.getVisibility() == View.VISIBLE || !TextUtils.equals(keyword, searchEdit.getText()))
                {
                    return;
                }

                // The panel is shown without its title because the list now holds suggestions, not
                // saved history.
                historyLayout.setVisibility(View.VISIBLE);
                historyTitleView.setVisibility(View.GONE);
                List<DesignTemplateSearchInfo> dataList = respSuggestItemList.getResultList().getList();
                if (historyAdapter != null)
                {
                    historyAdapter.setData(dataList);
                }
            }

            @Override
            public void onError(Throwable t)
            {
                super.onError(t);
            }

            @Override
            public void onCompleted()
            {
                super.onCompleted();
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Only the keyboard's search action is handled; every other action falls through to return
        // false.
        if (EditorInfo.IME_ACTION_SEARCH == actionId)
        {
            String keyword = searchEdit.getText().toString();
            // 输入框没搜索内容，就搜索默认的placeholder
            if (TextUtils.isEmpty(keyword))
            {
                // An empty box searches the hint from the app config instead.
                keyword = searchEdit.getHint().toString();
            }

            // 没搜索词
            if (TextUtils.isEmpty(keyword))
            {
                // With neither text nor hint, nothing is searched and no history is saved.
                return false;
            }

            // 隐藏键盘
            InputMethodUtils.hideSoftInput(v);

            switchPanel(0);
            if (templateListFragment != null)
            {
                templateListFragment.setDisplayMode(1);
                templateListFragment.searchBothTabs(keyword, 2, null);
                templateListFragment.setTabLayoutVisible(true);
            }

            // 保存搜索记录
            saveSearchHistory(keyword);
            lastKeyword = null;
        }

        // Returning false leaves the action unconsumed, so the default editor handling still runs.
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (v == searchEdit)
        {
            // Gaining focus opens the history panel; losing focus leaves the current panel as it
            // is.
            if (hasFocus)
            {
                switchPanel(1);
                loadSearchHistory();
            }
        }
    }
}
