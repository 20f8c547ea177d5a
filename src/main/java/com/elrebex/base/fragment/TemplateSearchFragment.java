/*
 * Drives a template screen that switches between a template list and a search panel showing either
 * saved keyword history or live suggestions. A configuration check decides whether the search box
 * is always shown or is revealed from a search icon with a circular animation. switchSearchMode
 * decides whether the list or the history panel is visible. Each text change calls the search API,
 * and clearing the text reloads history from the LitePal table. Picking a history row or pressing
 * the keyboard's search action saves the keyword, resets the box and opens TemplateSearchActivity.
 * mAdapter serves both history rows and results, and mIsAnimator keeps the show and hide
 * animations from overlapping.
 */
package com.elrebex.base.fragment;

import android.animation.Animator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.TemplateSearchActivity;
import com.elrebex.base.adapter.BaseRecyclerAdapter;
import com.elrebex.base.adapter.SearchHistoryAdapter;
import com.elrebex.base.db.TemplateSearchHistoryModel;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.model.DesignTemplateSearchInfo;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.InputMethodUtils;

import app.CompleteCallback;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import app.editor.AppConfigManager;

import app.history.SearchHistoryItem;

import java.util.List;

import org.litepal.LitePal;

public class TemplateSearchFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, TextView.OnEditorActionListener
{
    private ImageView mImgvSearch;
    private EditText mEtSearch;
    private ConstraintLayout mClayoutSearchWrapper;
    private LinearLayout mLlayoutTab;
    private TextView mTxtPoster;
    private TextView mTxtH5;

    private ImageView mImgvClassify;
    private TextView mTxtCancel;
    private ImageView mImgvClearText;
    private LinearLayout mLlayoutSearchHistory;
    private TextView mTxtSearchHistoryTitle;
    private RecyclerView mRecyvSearchHistoryContent;
    private FrameLayout mFlayoutTemplateListContainer;

    /**
     * Holds either history rows from loadSearchHistory or suggestion results from searchTemplates;
     * whichever setData ran last is what the panel shows.
     */
    private SearchHistoryAdapter mAdapter;
    /**
     * Child list fragment added in initView; the classify button and the poster and H5 labels
     * forward their taps to it.
     */
    private TemplateListFragment mTemplateListFragment;

    /**
     * True from the start of a reveal or hide animation until it ends or is cancelled; both
     * animation methods return early while it is set.
     */
    private boolean mIsAnimator = false;

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_template_search;
    }

    @Override
    public void initView()
    {
        super.initView();
        mImgvSearch = rootView.findViewById(R.id.imgv_search);
        mEtSearch = rootView.findViewById(R.id.et_search);
        mClayoutSearchWrapper = rootView.findViewById(R.id.clayout_search_wrapper);
        mLlayoutTab = rootView.findViewById(R.id.llayout_tab);
        mTxtPoster = rootView.findViewById(R.id.txt_poster);
        mTxtH5 = rootView.findViewById(R.id.txt_h5);
        mImgvClassify = rootView.findViewById(R.id.imgv_classify);
        mTxtCancel = rootView.findViewById(R.id.txt_cancel);
        mImgvClearText = rootView.findViewById(R.id.imgv_clear_text);
        mLlayoutSearchHistory = rootView.findViewById(R.id.llayout_search_history);
        mTxtSearchHistoryTitle = rootView.findViewById(R.id.txt_search_history_title);
        mRecyvSearchHistoryContent = rootView.findViewById(R.id.recyv_search_history_content);
        mFlayoutTemplateListContainer = rootView.findViewById(R.id.flayout_template_list_container);

        mImgvSearch.setOnClickListener(this);
        mImgvClassify.setOnClickListener(this);
        mTxtCancel.setOnClickListener(this);
        mImgvClearText.setOnClickListener(this);
        mLlayoutSearchHistory.setOnClickListener(this);
        
        mTxtPoster.setOnClickListener(this);
        mTxtH5.setOnClickListener(this);

        //根据配置切换搜索框显示
        updateSearchVisibility();
        
        //添加Fragment
        mTemplateListFragment = new TemplateListFragment();
        Bundle args = new Bundle();
        args.putInt("EXTRA_SEARCH_MODE", 1);
        args.putString("EXTRA_SEARCH_KEYWORD", "");
        args.putInt("EXTRA_DISPLAY_MODE", 0);
        args.putInt("EXTRA_PAGE_INDEX", 0);
        args.putBoolean("EXTRA_SHOW_TAB_VIEW", false);
        mTemplateListFragment.setArguments(args);
        
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The class-name tag identifies the child in the child fragment manager, and
        // commitAllowingStateLoss lets the add proceed even after state has been saved.
        ft.add(R.id.flayout_template_list_container, mTemplateListFragment, mTemplateListFragment.getClassName());
        ft.commitAllowingStateLoss();
        
        //获取搜索提示配置
        String searchKeyword = AppConfigManager.getInstance().getSearchKeyword();
        // An empty configured keyword keeps the layout's own hint; whatever hint is set also
        // serves as the fallback keyword in onEditorAction.
        if(!TextUtils.isEmpty(searchKeyword))
        {
            mEtSearch.setHint(searchKeyword);
        }

        mEtSearch.addTextChangedListener(this);
        mEtSearch.setOnEditorActionListener(this);
        mEtSearch.setOnFocusChangeListener(this);
        mAdapter = new SearchHistoryAdapter(SearchHistoryAdapter.THEME_LIGHT);
        mAdapter.setOnItemEventListener(new BaseRecyclerAdapter.OnItemEventListener()
        {
            @Override
            public void onItemEvent(RecyclerView.ViewHolder holder, String eventType, View v, Object data, int position)
            {
                if(TextUtils.equals("click", eventType))
                {
                    // The holder's current adapter position is used rather than the passed
                    // position; a null item ends handling with nothing saved or opened.
                    int adapterPosition = holder.getAdapterPosition();
                    SearchHistoryItem item = mAdapter.getItemAt(adapterPosition);
                    if (item == null)
                    {
                        return;
                    }
                    String keyword = item.getHistory();
                    if(!TextUtils.isEmpty(keyword))
                    {
                        //保存搜索记录
                        saveSearchHistory(keyword);

                        //切换为搜索结果显示
                        InputMethodUtils.hideSoftInput(getActivity());
                        // Clearing the text fires afterTextChanged, which hides the clear icon and
                        // reloads history into the adapter before switchSearchMode(0) hides the
                        // panel.
                        mEtSearch.setText("");
                        mEtSearch.clearFocus();
                        //刷新搜索框显示状态
                        updateSearchVisibility();
                        switchSearchMode(0);

                        //打开搜索结果页面
                        TemplateSearchActivity.startWithKeyword(getActivity(), keyword, 2, 1);
                    }

                }
            }
        });
        mRecyvSearchHistoryContent.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyvSearchHistoryContent.setAdapter(mAdapter);
        
        //默认选中海报按钮
        mTxtPoster.setSelected(true);
    }


    @Override
    public void initData()
    {
        super.initData();
    }
    
    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if(R.id.imgv_search == id)
        {
            // The icon and tab row are hidden first, while history mode, history loading and the
            // keyboard wait for the reveal to end; if the reveal returns early, none of that runs.
            mImgvSearch.setVisibility(View.GONE);
            mLlayoutTab.setVisibility(View.GONE);
            showSearchWithAnimation(new CompleteCallback() {
                @Override
                public void onComplete() {
                    switchSearchMode(1);
                    loadSearchHistory();
                    InputMethodUtils.showSoftInput(mEtSearch);
                }
            });
        }
        else if(R.id.imgv_classify == id)
        {
            // Leaves the search panel and flips the list between display modes 0 and 1; any other
            // mode value is left as it is.
            switchSearchMode(0);
            // 切换展示模式
            if(mTemplateListFragment != null)
            {
                int displayMode = mTemplateListFragment.getDisplayMode();
                if(0 == displayMode)
                {
                    mTemplateListFragment.setDisplayMode(1);
                }
                else if(1 == displayMode)
                {
                    mTemplateListFragment.setDisplayMode(0);
                }
            }
        }
        else if(R.id.txt_cancel == id)
        {
            //根据配置决定是否以动画隐藏搜索框
            boolean isH5Show = AppConfigManager.getInstance().isH5Enabled() && !DeviceUtil.isRestricted();
            // When configuration keeps the box always shown, it stays visible and only the panel
            // is reset; otherwise the box collapses first, and the icon and tabs return when that
            // animation ends.
            if (!isH5Show)
            {
                switchSearchMode(0);
                InputMethodUtils.hideSoftInput(getActivity());
                mEtSearch.setText("");
                mEtSearch.clearFocus();
            }
            else
            {
                hideSearchWithAnimation(new CompleteCallback() {
                    @Override
                    public void onComplete() {
                        mImgvSearch.setVisibility(View.VISIBLE);
                        mLlayoutTab.setVisibility(View.VISIBLE);
                        switchSearchMode(0);
                        InputMethodUtils.hideSoftInput(getActivity());
                        mEtSearch.setText("");
                        mEtSearch.clearFocus();
                    }
                });
            }
        }
        else if(R.id.imgv_clear_text == id)
        {
            // Stays in history mode; the cleared text then reloads history through
            // afterTextChanged.
            switchSearchMode(1);
            mEtSearch.setText("");
        }
        else if(R.id.llayout_search_history == id)
        {
            // Tapping the history area only dismisses the keyboard.
            InputMethodUtils.hideSoftInput(getActivity());
        }
        else if(R.id.txt_poster == id)
        {
            // The two labels act as a pair, with exactly one selected after either tap; nothing
            // changes while the child fragment is null.
            if(mTemplateListFragment != null)
            {
                mTemplateListFragment.showPosterTab();
                mTxtPoster.setSelected(true);
                mTxtH5.setSelected(false);
            }
        }
        else if(R.id.txt_h5 == id)
        {
            if(mTemplateListFragment != null)
            {
                mTemplateListFragment.showH5Tab();
                mTxtPoster.setSelected(false);
                mTxtH5.setSelected(true);

            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        // Every edit, including the programmatic setText calls in this class, lands here. Empty
        // text restores history and hides the clear icon, while non-empty text starts a new
        // request, so each keystroke sends one request.
        String keyword = mEtSearch.getText().toString();
        if(TextUtils.isEmpty(keyword))
        {
            mImgvClearText.setVisibility(View.GONE);
            loadSearchHistory();
        }
        else
        {
            mImgvClearText.setVisibility(View.VISIBLE);
            searchTemplates(keyword);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
    {
        // 搜索(3)
        if(EditorInfo.IME_ACTION_SEARCH == actionId)
        {
            String keyword = mEtSearch.getText().toString();
            // With an empty box the hint is used, so submitting with nothing typed searches for
            // the configured hint keyword; if the hint is empty too, the action is dropped.
            if(TextUtils.isEmpty(keyword))
            {
                keyword = mEtSearch.getHint().toString();
            }

            if(TextUtils.isEmpty(keyword))
            {
                return false;
            }
            //切换为搜索结果显示
            InputMethodUtils.hideSoftInput(getActivity());
            // As in the history-row path, the box is reset before saving and opening results, and
            // this setText also reloads history through afterTextChanged.
            mEtSearch.setText("");
            mEtSearch.clearFocus();
            //刷新搜索框显示状态
            updateSearchVisibility();
            switchSearchMode(0);

            //保存搜索记录
            saveSearchHistory(keyword);

            //打开搜索结果页面
            TemplateSearchActivity.startWithKeyword(getActivity(), keyword, 2, 1);

            // false is returned even after the search is handled, so the action is reported as not
            // consumed.
            return false;
        }

        return false;
    }

    @Override
    public void onFocusChange(View view, boolean focus)
    {
        // Only gaining focus opens the history panel; paths that leave search call
        // switchSearchMode(0) themselves.
        if(view == mEtSearch && focus)
        {
            switchSearchMode(1);
            loadSearchHistory();
        }
    }

    private void searchTemplates(final String keyword)
    {
        // Requests from successive keystrokes may overlap; the keyword check in onResponse keeps
        // only a reply that matches the text currently in the box.
        ApiManager.getInstance().searchTemplates(keyword).subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateSearchInfo>>()
        {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateSearchInfo> response)
            {
                // A null, failed or list-less response is ignored, and the previous history or
                // suggestions stay shown. A response for a keyword no longer in the box is ignored.
                if(response == null || !response.isSucceed() || response.getResultList() == null
                        || !TextUtils.equals(keyword, mEtSearch.getText().toString()))
                {
                    return;
                }

                // Results reuse the history panel and adapter with the title hidden, so the list
                // turns from history rows into suggestions.
                mLlayoutSearchHistory.setVisibility(View.VISIBLE);
                mTxtSearchHistoryTitle.setVisibility(View.GONE);
                List<DesignTemplateSearchInfo> searchInfoList = response.getResultList().getList();
                if(mAdapter != null)
                {
                    mAdapter.setData(searchInfoList);
                }
            }

            @Override
            public void onCompleted()
            {
                super.onCompleted();
            }

            @Override
            public void onError(final Throwable e)
            {
                super.onError(e);
            }
        });
    }
    
    /**
     * Mode 0 shows the template list and the classify button, mode 1 shows the history panel and
     * the cancel button, and any other value changes nothing.
     */
    private void switchSearchMode(int mode)
    {
        if(0 == mode)
        {
            //显示分类按钮,隐藏取消按钮
            mImgvClassify.setVisibility(View.VISIBLE);
            mTxtCancel.setVisibility(View.GONE);
            // 显示列表，隐藏历史
            mFlayoutTemplateListContainer.setVisibility(View.VISIBLE);
            mLlayoutSearchHistory.setVisibility(View.GONE);
            mTxtSearchHistoryTitle.setVisibility(View.GONE);
            mRecyvSearchHistoryContent.setVisibility(View.GONE);
        }
        else if(1 == mode)
        {
            //隐藏分类按钮,显示取消按钮
            mImgvClassify.setVisibility(View.GONE);
            mTxtCancel.setVisibility(View.VISIBLE);
            // 隐藏列表，显示历史
            mFlayoutTemplateListContainer.setVisibility(View.GONE);
            mLlayoutSearchHistory.setVisibility(View.VISIBLE);
            mTxtSearchHistoryTitle.setVisibility(View.VISIBLE);
            mRecyvSearchHistoryContent.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The cancel branch of onClick repeats this enabled-and-not-restricted test, so the two must
     * stay the same; when the test is false the box is always shown and the icon and tabs stay
     * hidden.
     */
    private void updateSearchVisibility()
    {
        //根据配置切换搜索框与搜索按钮的显示
        boolean isH5Show = AppConfigManager.getInstance().isH5Enabled()&& !DeviceUtil.isRestricted();
        if (!isH5Show)
        {
            mClayoutSearchWrapper.setVisibility(View.VISIBLE);
            mImgvSearch.setVisibility(View.GONE);
            mLlayoutTab.setVisibility(View.GONE);
        }
        else
        {
            mClayoutSearchWrapper.setVisibility(View.GONE);
            mImgvSearch.setVisibility(View.VISIBLE);
            mLlayoutTab.setVisibility(View.VISIBLE);
        }
    }
    
    private void loadSearchHistory()
    {
        // Rows come newest first by searchTime; a null result leaves the adapter unchanged, while
        // an empty list clears it.
        List<TemplateSearchHistoryModel> historyList = LitePal.order("searchTime desc").find(TemplateSearchHistoryModel.class);
        if(mAdapter != null && historyList != null)
        {
            mAdapter.setData(historyList);
        }
    }
    
    private void saveSearchHistory(String keyword)
    {
        TemplateSearchHistoryModel searchHistoryModel = new TemplateSearchHistoryModel();
        searchHistoryModel.setKeyWord(keyword);
        searchHistoryModel.setSearchTime(System.currentTimeMillis());
        // saveOrUpdate with the keyWord condition rewrites an existing row for the same keyword. A
        // repeated search therefore refreshes its searchTime and moves to the top of history
        // instead of adding a duplicate.
        searchHistoryModel.saveOrUpdate("keyWord=?", keyword);
    }

    private void showSearchWithAnimation(final CompleteCallback callback)
    {
        // Returns without running the callback when the box is already visible or an animation is
        // in progress.
        if(mClayoutSearchWrapper.getVisibility() == View.VISIBLE)
        {
            return;
        }

        if(mIsAnimator == true)
        {
            return;
        }

        // The reveal grows from the box's left edge at mid height, with a radius going from 0 to
        // the box width.
        int centerX = 0;
        int width = mClayoutSearchWrapper.getMeasuredWidth();
        // Before the first layout pass the box has no measured size, so fallbacks apply; on a 1080
        // px screen the width becomes (int)(1080 × 0.792) = 855, and the height is 43 dp in
        // pixels, halved for centerY.
        if(width <= 0)
        {
            width = (int)(DisplayUtils.getScreenWidth(getContext()) * 0.792F);
        }
        int height = mClayoutSearchWrapper.getMeasuredHeight();
        if(height <= 0)
        {
            height = DisplayUtils.dpToPx(43.0F);
        }
        int centerY = height / 2;

        //设置背景追加动画
        mClayoutSearchWrapper.setVisibility(View.VISIBLE);
        Animator animator = ViewAnimationUtils.createCircularReveal(mClayoutSearchWrapper, centerX, centerY, 0, width);
        animator.setDuration(150);
        animator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                mIsAnimator = true;
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // The callback runs only on a normal end; a cancelled reveal clears the flag but
                // skips it.
                mIsAnimator = false;
                if(callback != null)
                {
                    callback.onComplete();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                mIsAnimator = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation){}
        });
        animator.start();
    }

    /**
     * 隐藏搜索背景效果
     */
    private void hideSearchWithAnimation(final CompleteCallback callback)
    {
        // Mirrors the reveal: nothing happens if the box is already gone or an animation runs, and
        // the callback then never fires.
        if(View.GONE == mClayoutSearchWrapper.getVisibility())
        {
            return;
        }

        if(mIsAnimator == true)
        {
            return;
        }

        int centerX = 0;
        int width = mClayoutSearchWrapper.getMeasuredWidth();
        if(width <= 0)
        {
            width = (int)(DisplayUtils.getScreenWidth(getContext()) * 0.792F);
        }
        int height = mClayoutSearchWrapper.getMeasuredHeight();
        if(height <= 0)
        {
            height = DisplayUtils.dpToPx(43.0F);
        }
        int centerY = height / 2;

        //设置背景追加动画
        Animator animator = ViewAnimationUtils.createCircularReveal(mClayoutSearchWrapper, centerX, centerY, width, 0);
        animator.setDuration(150);
        animator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                mIsAnimator = true;
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                mIsAnimator = false;
                // The box is gone before the callback runs, so the callback restores the icon and
                // tabs onto a settled layout.
                mClayoutSearchWrapper.setVisibility(View.GONE);
                if(callback != null)
                {
                    callback.onComplete();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                mIsAnimator = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation){}
        });
        animator.start();
    }
}
