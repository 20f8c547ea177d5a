/*
 * Drives the design home screen: a paged list of template groups with banners, plus a search panel
 * that takes the list's place while the search field is in use. Template pages are fetched through
 * ApiRequest with this fragment as the callback, and onResponse and onFailure tell replies apart
 * by comparing the returned call with the call fields stored when each request was sent. pageNum
 * is shared by the page-loading overrides and the response handler, which overwrites it with the
 * page the server reports. Search text shows either locally stored history, read from LitePal
 * newest first, or keyword suggestions from the server, both through the same historyAdapter, and
 * clearSearch brings the list back.
 */
package com.dalnevel.poster.fragment

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.dalnevel.poster.R
import com.dalnevel.poster.activity.MainActivity2
import com.dalnevel.poster.activity.TemplateActivity
import com.dalnevel.poster.activity.WebViewActivity
import com.dalnevel.poster.adapter.BaseRecyclerAdapter
import com.dalnevel.poster.adapter.DesignPagerBannerAdapter
import com.dalnevel.poster.adapter.DesignTemplateListAdapter
import com.dalnevel.poster.adapter.SearchHistoryAdapter
import com.dalnevel.poster.c.ApiClient
import com.dalnevel.poster.c.ApiRequest
import com.dalnevel.poster.db.TemplateSearchHistoryModel
import com.dalnevel.poster.fragment.common.BaseFragment
import com.dalnevel.poster.h.KeyboardUtils
import com.dalnevel.poster.h.ToastUtil
import com.dalnevel.poster.listener.KeyboardListenerUtils
import com.dalnevel.poster.response.BannerListResponse
import com.dalnevel.poster.response.BaseResponse
import com.dalnevel.poster.response.ICommon.ITemplateModel
import com.dalnevel.poster.response.SearchKeyWordResponse
import com.dalnevel.poster.response.TemplateGroupModel
import com.dalnevel.poster.ui.dialog.CreateDesignDialogFragment
import com.dalnevel.poster.ui.dialog.DesignTemplateDetailFragmentDialog
import com.google.gson.JsonElement
import com.scwang.smartrefresh.layout.a.i_2
import com.scwang.smartrefresh.layout.g.b_2
import com.scwang.smartrefresh.layout.g.d_2
import kotlinx.android.synthetic.main.fragment_design.*
import org.litepal.LitePal

class DesignFragment : BaseFragment(), ApiRequest.RequestCallback, b_2, d_2, DesignTemplateListAdapter.TemplateItemClickListener, TextView.OnEditorActionListener, DesignPagerBannerAdapter.OnBannerClickListener, KeyboardListenerUtils.KeyboardListener, TextWatcher, View.OnClickListener {

    /**
     * Page size sent with each template request, and reused in onResponse to decide whether more
     * pages exist.
     */
    private val pageSize: Int = 20
    /**
     * 1-based page index. G increments it before requesting, b resets it to 1, and a successful
     * response replaces it with the server's pageInfo.pageNum.
     */
    private var pageNum: Int = 1

    private var templateAdapter: DesignTemplateListAdapter? = null
    /**
     * Holds saved search history or server keyword suggestions, whichever was set last. Item
     * clicks read the history text in either case.
     */
    private val historyAdapter: SearchHistoryAdapter = SearchHistoryAdapter(SearchHistoryAdapter.createHistory())
    /**
     * The stored calls let onResponse and onFailure match a reply to its request by comparison.
     */
    private var bannerCall: h.d_2<BaseResponse<BannerListResponse>>? = null
    private var templateGroupCall: h.d_2<BaseResponse<TemplateGroupModel>>? = null
    private var searchKeyWordCall: h.d_2<BaseResponse<SearchKeyWordResponse>>? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_design
    }

    override fun initView() {
        ivClassification.setOnClickListener(this)
        smartRefreshLayout.G(this)
        //上拉加载的监听是另外一个接口
        smartRefreshLayout.H(this)
        smartRefreshLayout.a(false)
        templateAdapter = DesignTemplateListAdapter()
        rvTemplateList.layoutManager = LinearLayoutManager(context)
        rvTemplateList.adapter = templateAdapter
        rvSearchHistory.layoutManager = LinearLayoutManager(context)
        rvSearchHistory.adapter = historyAdapter
        templateAdapter!!.setOnDesignTemplateItemClickListener(this)
        etSearch.setOnEditorActionListener(this)
        templateAdapter?.setOnBannerClickListener(this)
        (rvTemplateList.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        KeyboardListenerUtils.register(activity, this)
        etSearch.addTextChangedListener(this)
        ivClearText.setOnClickListener(this)
        ivCreate.setOnClickListener(this)
        ivMine.setOnClickListener(this)
        // The empty page's action button retries by going through refreshData.
        emptyPageView.setOnActionButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                refreshData()
            }
        })
        historyAdapter.setOnItemEventListener(object : BaseRecyclerAdapter.OnItemEventListener {
            override fun onItemEvent(viewHolder: RecyclerView.ViewHolder?, eventType: String?, view: View?, item: Any?, position: Int) {
                if (eventType == "click") {
                    // The clicked row's text is saved, or its time refreshed if already stored.
                    // The search is then closed and the template search screen opens with that
                    // text in mode 2, the same mode the keyboard search uses.
                    val history: String = historyAdapter.getItem(viewHolder!!.adapterPosition).history
                    saveSearchHistory(history)
                    clearSearch()
                    TemplateActivity.launchWithSearch(context, history, 2)
                }
            }
        })
    }

    /**
     * Called through KeyboardListenerUtils. The height is ignored, and the panel opens with the
     * stored history on every call.
     */
    override fun onSearchFocus(height: Int) {
        showSearchPanel()
        showSearchHistory()
    }

    override fun onResume() {
        super.onResume()
        // Clearing on resume means that returning from a search screen shows the template list,
        // not the old panel.
        clearSearch()
    }

    override fun refreshData() {
        resetPage()
        smartRefreshLayout.k()
    }

    private fun requestSearchKeyWord(keyWord: String) {
        searchKeyWordCall = ApiClient.getInstance().service.searchKeyWord(keyWord)
        ApiRequest.request(searchKeyWordCall, this)
    }

    private fun requestTemplates() {
        templateGroupCall = ApiClient.getInstance().service.getTemplateGroups(pageNum, pageSize)
        ApiRequest.request(templateGroupCall, this)
    }

    private fun showSearchHistory() {
        // Newest searches come first because rows are sorted by searchTime in descending order.
        val historyList: MutableList<TemplateSearchHistoryModel> = LitePal.order("searchTime desc").find(TemplateSearchHistoryModel::class.java)
        historyAdapter.setItems(historyList)
        tvSearchHistoryText.visibility = View.VISIBLE
    }

    private fun saveSearchHistory(keyWord: String) {
        val model = TemplateSearchHistoryModel()
        model.keyWord = keyWord
        model.searchTime = System.currentTimeMillis()
        // LitePal updates the row whose keyWord matches instead of inserting a new one. Repeating
        // a search therefore moves it to the top with a new searchTime rather than duplicating it.
        model.saveOrUpdate("keyWord=?", keyWord)
    }

    private fun showSearchPanel() {
        linearSearchHistory.visibility = View.VISIBLE
        // The search panel and the refresh layout are shown one at a time; clearSearch reverses
        // this swap.
        smartRefreshLayout.visibility = View.GONE
    }

    private fun resetPage() {
    }

    override fun onFragmentResult(requestCode: Int, data: Intent?) {
        // Result code 4 closes the search, and code 17 reloads the list from page 1 through b.
        if (requestCode == 4) {
            clearSearch()
        }
        if (requestCode == 17) {
            b(smartRefreshLayout)
        }
    }

    override fun onBackPressed(): Boolean {
        // Back is consumed only while the search panel is open, closing the panel instead of
        // leaving the screen.
        if (linearSearchHistory.visibility == View.VISIBLE) {
            clearSearch()
            return true;
        }
        return false
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        //搜索文本变化
    }

    /**
     * Reads the field itself rather than s. Empty text hides the clear icon and shows stored
     * history. Any other text shows the clear icon and sends a keyword request to the server, one
     * request per edit.
     */
    override fun afterTextChanged(s: Editable?) {
        val keyWords = etSearch.text.toString()
        if (TextUtils.isEmpty(keyWords)) {
            ivClearText.visibility = View.GONE
            showSearchHistory()
        } else {
            ivClearText.visibility = View.VISIBLE
            requestSearchKeyWord(keyWords)
        }
    }

    fun clearSearch() {
        // Setting empty text runs afterTextChanged, which reloads the history list before the
        // panel is hidden below.
        etSearch.setText("")
        ivClearText.visibility = View.GONE
        linearSearchHistory.visibility = View.GONE
        etSearch.clearFocus()
        // If the error or empty page is showing, the refresh layout stays hidden so that page
        // remains in view instead of an empty list.
        val epvIsVisible = emptyPageView.visibility == (View.VISIBLE)
        if (!epvIsVisible) {
            smartRefreshLayout.visibility = View.VISIBLE
        }
    }


    override fun G(refreshLayout: i_2) {
        // Advances to the next page before requesting it. onResponse then appends the result
        // because pageNum is no longer 1.
        pageNum++
        requestTemplates()
    }

    override fun b(refreshLayout: i_2) {
        // Restarts from the first page, so onResponse replaces the adapter's groups rather than
        // appending to them.
        pageNum = 1
        requestTemplates()
        resetPage()
    }

    override fun onBannerClick(position: Int, bean: BannerListResponse.ListBean?) {
        bean?.apply {
            // Type 1 opens the banner's url through WebViewActivity. Type 2 opens the template
            // search in mode 1 with the tagGroupId, but only when materialType is 1. Other types
            // do nothing.
            when (type) {
                1 -> {
                    val url: String = bean.content.get("url").asString
                    WebViewActivity.start(context, bean.name, url)
                }
                2 -> {
                    val templateGroupId: String = bean.content.get("tagGroupId").asString
                    val materialType: JsonElement = bean.content.get("materialType")
                    if (materialType.asInt == 1) {
                        TemplateActivity.launchWithSearch(requireContext(), templateGroupId, 1)
                    }
                }
            }
        }
    }

    override fun onTemplateClick(model: ITemplateModel?) {
        if (model == null) return
        DesignTemplateDetailFragmentDialog.show(childFragmentManager, model, false)
    }

    override fun onFailure(call: h.d_2<Any>, t: Throwable, originalCall: Any?) {
        if (call == bannerCall) {

        }
        // A failed template request calls n and s on the refresh layout, as a successful one does,
        // then replaces the list with the empty page in its error state.
        if (call == templateGroupCall) {
            smartRefreshLayout.n()
            smartRefreshLayout.s()
            rvTemplateList.visibility = View.GONE
            emptyPageView.setIsError(true)
            emptyPageView.visibility = View.VISIBLE
        }
    }

    override fun onResponse(call: h.d_2<Any>, response: h.t<Any>, body: Any, originalCall: Any?) {
        if (call == bannerCall) {
            body as BannerListResponse
            templateAdapter?.setBannerData(body)
        }
        if (call == templateGroupCall) {
            body as TemplateGroupModel
            val pageInfo: TemplateGroupModel.PageInfoBean? = body.pageInfo
            // A missing pageInfo or a zero total finishes the refresh and load-more indicators,
            // shows the empty page and returns.
            if (pageInfo == null || pageInfo.total == 0) {
                smartRefreshLayout.n()
                smartRefreshLayout.s()
                ToastUtil.toast("没有更多模板")
                rvTemplateList.visibility = View.GONE
                emptyPageView.visibility = View.VISIBLE
                return
            }
            // Worked example with total 45 and pageSize 20: after page 2 the check 45 > 40 passes
            // true to a, and after page 3 the check 45 > 60 passes false.
            pageNum = pageInfo.pageNum
            smartRefreshLayout.n()
            smartRefreshLayout.s()
            smartRefreshLayout.a(pageInfo.total > pageSize * pageNum)
            // Page 1 replaces the adapter's groups; later pages are appended to them.
            if (pageNum == 1) {
                templateAdapter?.setTemplateGroups(body.list)
            } else {
                templateAdapter?.addTemplateGroups(body.list)
            }
            emptyPageView.visibility = View.GONE
            rvTemplateList.visibility = View.VISIBLE
        }
        // Suggestions reuse the history list with its title hidden, and the panel is made visible
        // even if it was closed.
        if (call === searchKeyWordCall) {
            body as SearchKeyWordResponse
            tvSearchHistoryText.visibility = View.GONE
            linearSearchHistory.visibility = View.VISIBLE

            historyAdapter.setItems(body.list)
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // An empty field falls back to the hint text. If the hint is also empty, returning
            // false leaves the action to the editor's default handling.
            var keyWords = etSearch.text.toString()
            if (TextUtils.isEmpty(keyWords)) {
                keyWords = etSearch.hint.toString()
            }

            if (TextUtils.isEmpty(keyWords)) return false
            //隐藏软键盘
            KeyboardUtils.hideKeyboard(v)
            //执行搜索
            etSearch.setText("")
            // The field is cleared before launching, so it is empty when the user returns, and the
            // search opens in mode 2.
            TemplateActivity.launchWithSearch(context, keyWords, 2)
            return true
        }
        return false
    }

    override fun onKeyboardHeightChanged(height: Int) {
    }

    override fun onClick(v: View?) {
        if (v == ivClassification) {
            // Each view check runs on its own. The ivMine branch acts only when the host is
            // MainActivity2; otherwise that click does nothing.
            TemplateActivity.launchRecommended(requireContext())
        }
        if (v == ivMine) {
            val activity: FragmentActivity = requireActivity()
            if (activity is MainActivity2) {
                activity.openMine()
            }
        }
        if (v == ivCreate) {
            // The dialog is shown first, and the search is cleared afterwards only while this
            // fragment is visible.
            CreateDesignDialogFragment().show(childFragmentManager, "")
            if (isVisible) {
                clearSearch()
            }
        }
        if (v == ivClearText) {
            etSearch.setText("")
        }
    }

}
