/*
 * Hosts the poster and H5 template lists as two pages of a ViewPager2 with swiping turned off,
 * switched by two text tabs. initView reads the arguments (keyword, search mode, display mode,
 * start page, tab visibility). When H5 is disabled or the device is an emulator, it hides the tabs
 * and forces the poster page. It reuses child fragments the FragmentManager restored, then posts
 * applyArguments. applyArguments selects the page, applies the display mode and, 500 ms later,
 * searches both children, whose combined results can pick the tab. currentTab mirrors the pager's
 * selected page and lets tab clicks skip the page already shown.
 */
package com.elrebex.base.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.R;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.util.DeviceUtil;

import app.BiCallback;
import app.ResultCallback;

import app.editor.AppConfigManager;

import java.util.ArrayList;
import java.util.List;

public class TemplateListFragment extends BaseFragment implements View.OnClickListener {
    ViewPager2 viewPager;
    private LinearLayout tabLayout;
    private TextView posterTab;
    private TextView h5Tab;
    // 海报列表和h5列表Fragment
    private List<Fragment> fragments;
    private int currentTab = 0;  // 当前选择的tab
    private int previousDisplayMode = 0;  // 上一次展示方式
    /**
     * Starts at 0 and changes only in setDisplayMode; the local of the same name in initView does
     * not touch it.
     */
    private int displayMode = 0;  // 当前展示方式

    @Override
    public void initView() {
        super.initView();
        tabLayout = rootView.findViewById(R.id.llayout_tab);
        posterTab = rootView.findViewById(R.id.txt_poster);
        h5Tab = rootView.findViewById(R.id.txt_h5);
        viewPager = rootView.findViewById(R.id.vp_main_content);

        posterTab.setOnClickListener(this);
        h5Tab.setOnClickListener(this);

        // 获取传过来的数据
        Bundle args = getArguments();
        int displayMode = 0;
        // -1 means no page was requested, which later lets the search results choose the tab.
        int initialTab = -1;
        boolean showTab = true;
        String keyword = "";  // 搜索关键字
        int searchMode = 1;   // 搜索模式

        if (args != null) {
            keyword = args.getString("EXTRA_SEARCH_KEYWORD", "");
            searchMode = args.getInt("EXTRA_SEARCH_MODE", 1);
            displayMode = args.getInt("EXTRA_DISPLAY_MODE", 0);
            initialTab = args.getInt("EXTRA_PAGE_INDEX", -1);
            showTab = args.getBoolean("EXTRA_SHOW_TAB_VIEW", true);
        }

        // 如果H5功能被屏蔽，则隐藏Tab并停留在海报页
        if (!AppConfigManager.getInstance().isH5Enabled() || DeviceUtil.isEmulator()) {
            // Forcing page 0 also stops searchAndSwitchTab from switching, since it only acts when
            // the page is -1.
            showTab = false;
            initialTab = 0;
        }

        tabLayout.setVisibility(showTab ? View.VISIBLE : View.GONE);

        // 添加海报列表和H5列表Fragment，已由系统恢复的子Fragment优先复用
        fragments = new ArrayList<>();
        Fragment restoredPoster = null;
        Fragment restoredH5 = null;
        // FragmentStateAdapter re-adds saved pages itself without calling createFragment, so
        // reusing restored instances keeps fragments.get(i) pointing at the fragments actually on
        // screen.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof PosterTemplateListFragment) {
                restoredPoster = child;
            } else if (child instanceof H5TemplateListFragment) {
                restoredH5 = child;
            }
        }
        fragments.add(restoredPoster != null ? restoredPoster : new PosterTemplateListFragment());
        fragments.add(restoredH5 != null ? restoredH5 : new H5TemplateListFragment());

        // Pages change only through the tabs or the public methods, never by swiping.
        viewPager.setUserInputEnabled(false);
        // A limit of 2 keeps both pages alive, so both can receive searches even when not visible.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                if (fragments != null && position < fragments.size()) {
                    return fragments.get(position);
                }

                return null;
            }

            @Override
            public int getItemCount() {
                if (fragments == null) {
                    return 0;
                } else {
                    return fragments.size();
                }
            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // currentTab is updated only here, after the pager reports the change, not in
                // onClick.
                currentTab = position;
                posterTab.setSelected(position == 0);
                h5Tab.setSelected(1 == position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });

        String finalKeyword = keyword;
        int finalSearchMode = searchMode;
        int finalTab = initialTab;
        int finalDisplayMode = displayMode;
        // Posting defers applyArguments until the view's message queue runs, after the pager and
        // adapter set up above are in place.
        viewPager.post(() -> {
            applyArguments(finalTab, finalDisplayMode, finalKeyword, finalSearchMode);
        });
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_template_list;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.txt_poster == id) {
            // Tapping the tab that is already active does nothing.
            if (currentTab == 0) {
                return;
            }

            viewPager.setCurrentItem(0);
        } else if (R.id.txt_h5 == id) {
            if (currentTab == 1) {
                return;
            }

            viewPager.setCurrentItem(1);
        }
    }

    /**
     * 海报模板
     */
    public void showPosterTab() {
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * H5模板
     */
    public void showH5Tab() {
        if (viewPager != null) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * 获取展示方式
     *
     * @return 展示方式
     */
    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * 设置展示方式
     *
     * @param displayMode 展示方式，为0时显示分类列表
     */
    public void setDisplayMode(int displayMode) {
        // Since the field starts at 0, an initial mode of 0 returns here and the children keep
        // their own defaults.
        if (this.displayMode == displayMode) {
            return;
        }

        previousDisplayMode = this.displayMode;
        this.displayMode = displayMode;

        PosterTemplateListFragment posterFragment = null;
        H5TemplateListFragment h5Fragment = null;
        // Children are touched only once both exist.
        if (fragments != null && 2 == fragments.size()) {
            // fragment已经初始化
            posterFragment = (PosterTemplateListFragment) fragments.get(0);
            h5Fragment = (H5TemplateListFragment) fragments.get(1);
        }
        // 设置海报模板Fragment
        if (posterFragment != null) {
            // Mode 0 shows the poster category list and the H5 list; any other value hides them.
            posterFragment.setCategoryVisible(displayMode == 0);
        }
        // 设置H5模板Fragment
        if (h5Fragment != null) {
            h5Fragment.setListVisible(displayMode == 0);
        }
    }

    /**
     * 设置是否展示TabLayout
     *
     * @param visible 是否可见
     */
    public void setTabLayoutVisible(boolean visible) {
        if (tabLayout != null) {
            // Uses the same H5 and emulator test as initView, so the tabs cannot be shown when H5
            // is unavailable.
            if (AppConfigManager.getInstance().isH5Enabled() && !DeviceUtil.isEmulator()) {
                tabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            } else {
                // H5功能被屏蔽，则隐藏TabLayout
                tabLayout.setVisibility(View.GONE);
            }
        }
    }

    private void applyArguments(int pageIndex, int displayMode, String keyword, int searchMode) {
        // Only 0 or 1 move the pager; -1 leaves it on its first page.
        if (pageIndex == 0 || 1 == pageIndex) {
            viewPager.setCurrentItem(pageIndex);
        }

        // 设置展示模式
        setDisplayMode(displayMode);

        // 定位搜索的内容
        new Handler().postDelayed(() -> {
            searchAndSwitchTab(keyword, searchMode, pageIndex);
        }, 500);
    }

    /**
     * 搜索并根据返回结果切换Tab
     *
     * @param keyword      搜索关键词
     * @param searchMode   搜索模式
     * @param initialPage  初始页面
     */
    private void searchAndSwitchTab(String keyword, int searchMode, int initialPage) {
        searchBothTabs(keyword, searchMode, new BiCallback<Boolean, Boolean>() {
            @Override
            public void onResult(Boolean posterResult, Boolean h5Result) {
                // Only when no start page was given: H5 is chosen only if it has results and
                // posters have none; e.g. poster false and H5 true gives page 1, while both true
                // gives page 0.
                if (-1 == initialPage) {
                    if (h5Result && !posterResult) {
                        viewPager.setCurrentItem(1);
                    } else {
                        viewPager.setCurrentItem(0);
                    }
                }
            }
        });
    }

    /**
     * 分别搜索海报和H5，通过回调返回结果
     *
     * @param keyword    搜索关键字
     * @param searchMode 搜索模式
     * @param callback   搜索结果，海报模板、H5模板
     */
    public void searchBothTabs(String keyword, int searchMode, BiCallback<Boolean, Boolean> callback) {
        // An empty keyword runs no search and never calls the callback, so the current tab stays.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        if (fragments == null || 2 != fragments.size()) {
            return;
        }

        // Single-element arrays let both anonymous callbacks update shared state. The combined
        // callback fires only when the count reaches 2, after both children have reported.
        int[] resultCount = {0};
        boolean[] posterResult = {false};
        boolean[] h5Result = {false};
        // The casts rely on index 0 holding the poster list and index 1 the H5 list.
        PosterTemplateListFragment posterFragment = (PosterTemplateListFragment) fragments.get(0);
        H5TemplateListFragment h5TemplateListFragment = (H5TemplateListFragment) fragments.get(1);
        if (posterFragment != null) {
            posterFragment.searchTemplates(keyword, searchMode, new ResultCallback<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    posterResult[0] = result;
                    ++resultCount[0];
                    if (2 == resultCount[0]) {
                        if (callback != null) {
                            callback.onResult(posterResult[0], h5Result[0]);
                        }
                    }
                }
            });
        }
        if (h5TemplateListFragment != null) {
            h5TemplateListFragment.searchTemplates(keyword, searchMode, new ResultCallback<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    h5Result[0] = result;
                    ++resultCount[0];
                    if (2 == resultCount[0]) {
                        if (callback != null) {
                            callback.onResult(posterResult[0], h5Result[0]);
                        }
                    }
                }
            });
        }
    }
}
