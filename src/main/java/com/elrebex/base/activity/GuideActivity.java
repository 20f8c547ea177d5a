/*
 * Runs a guide as a pager of pages built once in onCreate. It holds three GuideFragment pages, a
 * fourth when AI is enabled in AppConfigManager, and a VipFragment last when the guide VIP page is
 * enabled. The Next text moves forward one page, or on the last page opens the main screen and
 * finishes. Closing the VIP page or a result with request code 17 also opens the main screen and
 * finishes. onPageSelected keeps mCurrentPosition in step, and onClick reads it. The back key is
 * swallowed, so these are the only ways out.
 */
package com.elrebex.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elrebex.base.R;
import com.elrebex.base.fragment.GuideFragment;
import com.elrebex.base.fragment.VipFragment;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.ui.widget.NoScrollViewPager;
import com.elrebex.base.util.NavigationUtils;

import java.util.ArrayList;
import java.util.List;

import app.editor.AppConfigManager;

public class GuideActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, VipFragment.OnVipPersonalDetailListener{
    private NoScrollViewPager mViewPager;
    private TextView mNextText;

    private List<Fragment> mFragments;
    private int mCurrentPosition = 0;

    /**
     * Does not call super, so the back key neither closes the guide nor moves between pages.
     */
    @Override
    public void onBackPressed() {
    }

    private void setupViewPager() {
        // The offscreen limit equals the page count, so all pages on either side of the current
        // one are kept. With five pages, every page stays created.
        mViewPager.setOffscreenPageLimit(mFragments == null ? 0 : mFragments.size());
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            @NonNull
            public Fragment getItem(int position) {
                // Serves the prebuilt fragments from mFragments by index, and getCount bounds the
                // positions the pager asks for.
                if (mFragments != null && position < mFragments.size()) {
                    return mFragments.get(position);
                }
                return null;
            }

            @Override
            public int getCount() {
                return mFragments == null ? 0 : mFragments.size();
            }
        });
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onDismiss() {
        NavigationUtils.openMain(GuideActivity.this, 0);
        finish();
    }

    @Override
    public void onComboSelected(VipComboContent comboContent) {
        // 这里不需要处理
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.txt_next == id)
        {
            // Decides from mCurrentPosition, not from the pager. On any page but the last it moves
            // forward one page, and on the last it opens the main screen.
            if (mCurrentPosition < mFragments.size() - 1) {
                mViewPager.setCurrentItem(mCurrentPosition + 1);
            }
            else {
                NavigationUtils.openMain(GuideActivity.this, 0);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        needsClipboardCheck = false;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mViewPager = findViewById(R.id.viewPager);
        mNextText = findViewById(R.id.txt_next);
        mNextText.setOnClickListener(this);

        mFragments = new ArrayList<>();
        GuideFragment guideFragment = new GuideFragment();
        guideFragment.setPageIndex(1);
        mFragments.add(guideFragment);

        guideFragment = new GuideFragment();
        guideFragment.setPageIndex(2);
        mFragments.add(guideFragment);
        guideFragment = new GuideFragment();
        guideFragment.setPageIndex(3);
        mFragments.add(guideFragment);

        // The page count is 3, 4 or 5 depending on the two config switches, and the VipFragment,
        // when present, is always the last page.
        if(AppConfigManager.getInstance().isAiEnabled()) {
            guideFragment = new GuideFragment();
            guideFragment.setPageIndex(4);
            mFragments.add(guideFragment);
        }

        if(AppConfigManager.getInstance().isGuideVipEnabled()) {
            // 增加VIP页面
            VipFragment vipFragment = new VipFragment();
            vipFragment.setSource("vippage_guide");
            vipFragment.setOnVipPersonalDetailListener(this);
            vipFragment.setCompactLayout(true);
            mFragments.add(vipFragment);
        }

        setupViewPager();
        mCurrentPosition = 0;
        // 默认从0开始
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        mCurrentPosition = position;
        Fragment fragment = mFragments.get(position);
        if ((2 == mCurrentPosition || 3 == mCurrentPosition) && (fragment instanceof GuideFragment)) {
            GuideFragment guideFragment = (GuideFragment) fragment;
            if (guideFragment != null && guideFragment.beforeAfterSlider != null) {
                guideFragment.beforeAfterSlider.animateToProgress(5000);
            }
        }
        else if (fragment instanceof VipFragment) {
            VipFragment vipFragment = (VipFragment) fragment;
            if (vipFragment != null) {
                vipFragment.resumeAutoScroll();
            }
            // Nothing here makes the Next text visible again. From this page the guide is left
            // through onVipClosed or request code 17.
            mNextText.setVisibility(View.GONE);
        }
        // The last page, whatever it holds, gets the fixed start label, and every other page shows
        // the next string.
        if (mCurrentPosition >= mFragments.size() - 1) {
            mNextText.setText("开始体验");
        } else {
            mNextText.setText(R.string.next);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onEventResult(int requestCode, Intent data) {
        super.onEventResult(requestCode, data);
        if (17 == requestCode) {
            NavigationUtils.openMain(GuideActivity.this, 0);
            finish();
        }
    }

    @Override
    protected int getStatusBarColor() {
        return -1;
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }
}
