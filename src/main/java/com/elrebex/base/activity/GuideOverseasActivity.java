/*
 * Runs a fixed four-page guide with four indicator circles and a skip text shown only on the last
 * page. The pager adapter creates pages lazily and caches them in the four fragment fields. That
 * cache lets the page listener reach the third and fourth pages to start their beforeAfterSlider
 * animation. onCreate sets the content view before initViews, which setupViewPager depends on for
 * its view lookups. Tapping skip opens the main screen and finishes.
 */
package com.elrebex.base.activity;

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
import com.elrebex.base.util.NavigationUtils;

public class GuideOverseasActivity extends BaseFragmentActivity implements View.OnClickListener{
    private ViewPager mViewPager;
    private GuideFragment mFirstFragment;
    private GuideFragment mSecondFragment;
    private GuideFragment mThirdFragment;
    private GuideFragment mFourthFragment;
    private View mFirstCircle;
    private View mSecondCircle;
    private View mThirdCircle;
    private View mFourthCircle;
    private TextView mSkipText;
    private int mCurrentPosition = 0;

    private void setupViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // getItem reuses the cached fragment for each position, so the adapter and the listener
        // below refer to the same instance. Positions run 0 to 3 and map to page indexes 1 to 4.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            @NonNull
            public Fragment getItem(int position) {
                Fragment fragment = null;
                if (0 == position) {
                    if (mFirstFragment == null) {
                        mFirstFragment = new GuideFragment();
                        mFirstFragment.setPageIndex(1);
                    }
                    fragment = mFirstFragment;
                }
                else if (1 == position) {
                    if (mSecondFragment == null) {
                        mSecondFragment = new GuideFragment();
                        mSecondFragment.setPageIndex(2);
                    }
                    fragment = mSecondFragment;
                }
                else if (2 == position) {
                    if (mThirdFragment == null) {
                        mThirdFragment = new GuideFragment();
                        mThirdFragment.setPageIndex(3);
                    }
                    fragment = mThirdFragment;
                }
                else if (3 == position) {
                    if (mFourthFragment == null) {
                        mFourthFragment = new GuideFragment();
                        mFourthFragment.setPageIndex(4);
                    }
                    fragment = mFourthFragment;
                }

                // A position outside 0 to 3 leaves fragment null, and the instanceof check then
                // skips setViewPager.
                if(fragment instanceof GuideFragment) {
                    ((GuideFragment) fragment).setViewPager(mViewPager);
                }

                return fragment;
            }

            @Override
            public int getCount() {
                return 4;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one circle is selected, the one for the new position. For example,
                // position 2 selects only the third circle.
                mFirstCircle.setSelected(0 == position);
                mSecondCircle.setSelected(1 == position);
                mThirdCircle.setSelected(2 == position);
                mFourthCircle.setSelected(3 == position);
                if(2 == position) {
                    // The null checks cover pages the adapter has not built yet. The animation
                    // restarts each time page 3 or page 4 is selected again.
                    if(null != mThirdFragment) {
                        mThirdFragment.beforeAfterSlider.animateToProgress(5000);
                    }
                }
                else if(3 == position) {
                    if(null != mFourthFragment) {
                        mFourthFragment.beforeAfterSlider.animateToProgress(5000);
                    }
                }
                mSkipText.setVisibility(3 == position ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Selecting page 0 while it is already current does not report a page change. The first
        // page's indicator and skip state are therefore set by hand here.
        mViewPager.setCurrentItem(0);
        mFirstCircle.setSelected(true);
        mSecondCircle.setSelected(false);
        mThirdCircle.setSelected(false);
        mFourthCircle.setSelected(false);
        mSkipText.setVisibility(View.GONE);
    }

    /**
     * Must run after setContentView. It looks up the circles and the skip text first because
     * setupViewPager writes to them right away.
     */
    public void initViews()
    {
        mCurrentPosition = 0;
        mFirstCircle = findViewById(R.id.view_first_circle);
        mSecondCircle = findViewById(R.id.view_second_circle);
        mThirdCircle = findViewById(R.id.view_third_circle);
        mFourthCircle = findViewById(R.id.view_fourth_circle);
        mSkipText = findViewById(R.id.txt_skip);
        mSkipText.setOnClickListener(this);
        setupViewPager();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(R.id.txt_skip == id)
        {
            NavigationUtils.openMain(GuideOverseasActivity.this, 0);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needsClipboardCheck = false;
        setContentView(R.layout.activity_guide_overseas);
        //全屏显示，隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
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
