/*
 * Shows the user's personal space as three pages in a ViewPager2 that cannot be swiped: works,
 * drafts and collections. The page is chosen either by a tab click or by the page index in the
 * launching intent. The fragments list, built once in onCreate, is the shared state: onEvent casts
 * its entries by position to pass app events on to the pages. The click handlers read pageIndex,
 * which the page-change callback keeps in step with the pager. Batch mode, available only on the
 * works page, swaps the tab strip for a cloud-space panel filled by updateSpaceInfo and sets the
 * works fragment's edit mode to 1. The cancel handler reverses this.
 */
package com.dalnevel.poster.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.fragment.CollectListFragment;
import com.dalnevel.poster.fragment.DraftListFragment;
import com.dalnevel.poster.fragment.WorksListFragment;
import com.dalnevel.poster.util.FileUtils;
import com.dalnevel.poster.response.UserInfo;
import com.dalnevel.poster.user.UserCache;

import java.util.ArrayList;
import java.util.List;

public class PersonalSpaceActivity extends BaseFragmentActivity {

    /**
     * Mirrors the pager's current page. It starts from the launch intent in onCreate and is then
     * updated only by onPageSelected; the tab and batch handlers compare against it.
     */
    private int pageIndex = 0;
    /**
     * The order is fixed: 0 is WorksListFragment, 1 is DraftListFragment, 2 is
     * CollectListFragment. onEvent and the batch handlers cast by these positions, so reordering
     * the list breaks those casts.
     */
    private List<Fragment> fragments;

    /**
     * These view fields are filled by the generated binding when ButterKnife.bind runs in
     * onCreate, and are set back to null by its unbind.
     */
    @BindView(R.id.iv_batch_operate)
    ImageView mBatchOpImgView;
    @BindView(R.id.ll_cloud_space)
    LinearLayout mCloudSpaceLayout;
    @BindView(R.id.ll_tabs)
    LinearLayout mTabLayout;
    @BindView(R.id.tv_cancel)
    TextView mCancelTxtView;
    @BindView(R.id.tv_space_capacity)
    TextView mSpaceCapacityTxtView;
    @BindView(R.id.tv_space_used)
    TextView mSpaceUsedTxtView;
    @BindView(R.id.tv_space_upgrade)
    TextView mSpaceUpgradeTxtView;
    @BindView(R.id.tv_works)
    TextView mWorksTxtView;
    @BindView(R.id.tv_drafts)
    TextView mDraftsTxtView;
    @BindView(R.id.tv_collects)
    TextView mCollectsTxtView;
    @BindView(R.id.vp_content)
    ViewPager2 mContentVp;

    /**
     * Opens on page 0 with works id 0, so onCreate sets no pending works.
     */
    public static void launch(Context context) {

        launchWithWorks(context, 0, 0L);
    }

    /**
     * The page lands in EXTRA_PAGE_INDEX and selects the first pager page. worksId is applied only
     * when page is 0 and the id is nonzero.
     */
    public static void launchWithWorks(Context context, int page, long worksId) {

        Intent intent = new Intent(context, PersonalSpaceActivity.class);
        intent.putExtra("EXTRA_PAGE_INDEX", page);
        intent.putExtra("EXTRA_WORKS_ID", worksId);
        context.startActivity(intent);
    }

    @Override
    protected boolean isStatusBarTintEnabled() {

        return true;
    }

    @Override
    protected int getStatusBarColor() {

        return Color.WHITE;
    }

    /**
     * Null sizes count as 0. Example: total 1000 and used 650 give percent 0.65, shown as "65%" in
     * red because it is above 0.6. Used 600 gives exactly 0.6, which is not greater, so it stays
     * dark gray.
     */
    private void updateSpaceInfo() {

        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (userInfo != null) {
            long totalSize = 0L;
            long usedSize = 0L;
            if (userInfo.getTotalCloudSize() != null) {
                totalSize = userInfo.getTotalCloudSize().longValue();
            }
            mSpaceCapacityTxtView.setText(FileUtils.formatSize(totalSize));

            if (userInfo.getUsedCloudSize() != null) {
                usedSize = userInfo.getUsedCloudSize().longValue();
            }
            float percent = 0.0f;
            // A zero total keeps percent at 0, so "0%" is shown instead of the result of dividing
            // by zero.
            if (totalSize != 0) {
                percent = 1.0f * usedSize / totalSize;
            }
            // The cast truncates, so 0.659 shows as "65%", not "66%".
            String percentStr = (int) (percent * 100) + "%";
            mSpaceUsedTxtView.setText(percentStr);
            if (percent > 0.6f) {
                mSpaceUsedTxtView.setTextColor(0xFFFF0000);
            } else {
                mSpaceUsedTxtView.setTextColor(0xFF333333);
            }
        }
        // This runs even when no user info is cached, so the upgrade link depends only on VIP
        // status.
        mSpaceUpgradeTxtView.setVisibility(UserCache.getInstance().isVip() ? View.GONE : View.VISIBLE);
    }

    /**
     * Passes app events on to the three pages after the base class handles them. Action codes not
     * listed below are ignored here.
     */
    @Override
    public void onEvent(int action, Intent data) {

        super.onEvent(action, data);

        WorksListFragment worksListFragment = null;
        DraftListFragment draftListFragment = null;
        CollectListFragment collectListFragment = null;
        // Each fragment stays null unless the list holds exactly three entries, which is why every
        // call below is guarded.
        if (fragments != null && 3 == fragments.size()) {
            worksListFragment = (WorksListFragment) fragments.get(0);
            draftListFragment = (DraftListFragment) fragments.get(1);
            collectListFragment = (CollectListFragment) fragments.get(2);
        }
        switch (action) {
            // Actions 0, 1 and 2 share one branch. It re-checks login and puts every page into
            // either its logged-in or its logged-out state.
            case 0:
            case 1:
            case 2:
                if (UserCache.getInstance().isUserLogin()) {
                    if (worksListFragment != null) {
                        worksListFragment.showWorksList();
                    }
                    if (draftListFragment != null) {
                        draftListFragment.reloadDrafts();
                    }
                    if (collectListFragment != null) {
                        collectListFragment.showLoggedInState();
                    }
                } else {
                    if (worksListFragment != null) {
                        worksListFragment.showLoginPrompt();
                    }
                    if (draftListFragment != null) {
                        draftListFragment.showLoggedOutState();
                    }
                    if (collectListFragment != null) {
                        collectListFragment.showLoggedOutState();
                    }
                }
                break;
            case 3:
                // Action 3 marks the id, defaulting to 0, as pending on the works page, refreshes
                // works, reloads drafts and jumps to page 0.
                long worksId = data.getLongExtra("EXTRA_WORKS_ID", 0L);
                if (worksListFragment != null) {
                    worksListFragment.setPendingWorksId(worksId);
                    worksListFragment.refreshWorks();
                }
                if (draftListFragment != null) {
                    draftListFragment.loadDrafts();
                }
                mContentVp.setCurrentItem(0);
                break;
            case 8:
                // Action 8 removes each id in the array from all three pages. A missing array does
                // nothing.
                long[] deletedWorksIds = data.getLongArrayExtra("EXTRA_WORKS_ID_LIST");
                if (deletedWorksIds != null) {
                    for (long id : deletedWorksIds) {
                        if (worksListFragment != null) {
                            worksListFragment.removeWork(id);
                        }
                        if (draftListFragment != null) {
                            draftListFragment.removeContent(id);
                        }
                        if (collectListFragment != null) {
                            collectListFragment.removeContent(id);
                        }
                    }
                }
                break;
            case 9:
                // Action 9 applies the single name from the intent to every id in the array, on
                // all three pages.
                long[] worksIdArr = data.getLongArrayExtra("EXTRA_WORKS_ID_LIST");
                String worksName = data.getStringExtra("EXTRA_WORKS_NAME");
                if (worksIdArr != null) {
                    for (long worksIdStr : worksIdArr) {
                        if (worksListFragment != null) {
                            worksListFragment.setWorkPreview(worksIdStr, worksName);
                        }
                        if (draftListFragment != null) {
                            draftListFragment.updateContent(worksIdStr, worksName);
                        }
                        if (collectListFragment != null) {
                            collectListFragment.updateContent(worksIdStr, worksName);
                        }
                    }
                }
                break;
            case 15:
            case 16:
                // Action 15 passes true and action 16 passes false for the same concrete id. The
                // collections page reloads in both cases.
                long concreteWorksId = data.getLongExtra("EXTRA_CONCRETE_ID", 0L);
                boolean isCollected = 15 == action;
                if (worksListFragment != null) {
                    worksListFragment.setWorkSelected(concreteWorksId, isCollected);
                }
                if (collectListFragment != null) {
                    collectListFragment.reloadCollects();
                }
                break;
            // Action 18 refreshes only the works page.
            case 18:
                if (worksListFragment != null) {
                    worksListFragment.refreshWorks();
                }
                break;
            // Action 100 refreshes works and drafts, then shows page 1.
            case 100:
                if (worksListFragment != null) {
                    worksListFragment.refreshWorks();
                }
                if (draftListFragment != null) {
                    draftListFragment.loadDrafts();
                }
                mContentVp.setCurrentItem(1);
                break;
        }
    }

    /**
     * The order matters here. The views must be bound before use, and the fragments list must
     * exist before the adapter reads it. The callback is registered before setCurrentItem so that
     * page changes update the tabs and pageIndex.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_space);
        ButterKnife.bind(this);

        fragments = new ArrayList<>();
        fragments.add(new WorksListFragment());
        fragments.add(new DraftListFragment());
        fragments.add(new CollectListFragment());
        if (savedInstanceState != null) {
            // After recreation the pager shows the fragments restored under its own tags, so the
            // list entries are swapped for those instances.
            for (int i = 0; i < fragments.size(); i++) {
                Fragment restored = getSupportFragmentManager().findFragmentByTag("f" + i);
                if (restored != null) {
                    fragments.set(i, restored);
                }
            }
        }
        //禁止页面左右滑动
        mContentVp.setUserInputEnabled(false);
        // With a limit of 3, all three pages can stay attached at once, so onEvent can update
        // pages that are not on screen.
        mContentVp.setOffscreenPageLimit(3);
        // The adapter serves the prebuilt instances, so the list entries are the same objects the
        // pager displays, and onEvent's casts reach the live pages.
        mContentVp.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {

                return fragments == null ? 0 : fragments.size();
            }

            @Override
            public Fragment createFragment(int position) {

                if (fragments != null && position < fragments.size()) {
                    return fragments.get(position);
                } else {
                    return null;
                }
            }
        });
        mContentVp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {

                super.onPageSelected(position);
                // This keeps pageIndex equal to the page actually shown, including pages changed
                // by onEvent.
                pageIndex = position;

                mWorksTxtView.setSelected(0 == position);
                mDraftsTxtView.setSelected(1 == position);
                mCollectsTxtView.setSelected(2 == position);

                // The batch icon exists only for the works page.
                mBatchOpImgView.setVisibility(0 == position ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                super.onPageScrollStateChanged(state);
            }
        });

        // If the extras are missing, the activity opens on page 0 with no pending works.
        pageIndex = 0;
        long worksId = 0;
        if (getIntent() != null) {
            pageIndex = getIntent().getIntExtra("EXTRA_PAGE_INDEX", pageIndex);
            worksId = getIntent().getLongExtra("EXTRA_WORKS_ID", worksId);
        }

        // Only the works page gets prepared: its edit mode is reset to 0 and, when an id was
        // passed, it is marked pending.
        if (0 == pageIndex) {
            if (fragments != null && !fragments.isEmpty()) {
                WorksListFragment fragment = (WorksListFragment) fragments.get(0);
                if (fragment != null) {
                    fragment.setEditMode(0);
                    if (worksId != 0) {
                        fragment.setPendingWorksId(worksId);
                    }
                }
            }
        }
        mContentVp.setCurrentItem(pageIndex);
        // This is set directly so the icon is right for the first page even before any selection
        // callback arrives.
        mBatchOpImgView.setVisibility(0 == pageIndex ? View.VISIBLE : View.GONE);

        // This asks for fresh user info. updateSpaceInfo reads only the cached copy when batch
        // mode opens.
        UserCache.getInstance().updateUserInfo();
    }

    @OnClick(R.id.iv_back)
    public void onBackClick() {

        finish();
    }

    @OnClick(R.id.tv_works)
    public void onWorksClick() {

        // Every tab requires login. A logged-out user is sent to login and the page does not
        // change.
        if (!UserCache.getInstance().isUserLogin()) {
            LoginActivity.start(this);
            return;
        }
        // Clicking the tab that is already shown does nothing.
        if (0 != pageIndex) {
            mContentVp.setCurrentItem(0);
        }
    }

    @OnClick(R.id.tv_drafts)
    public void onDraftsClick() {

        if (!UserCache.getInstance().isUserLogin()) {
            LoginActivity.start(this);
            return;
        }
        if (1 != pageIndex) {
            mContentVp.setCurrentItem(1);
        }
    }

    @OnClick(R.id.tv_collects)
    public void onCollectsClick() {

        if (!UserCache.getInstance().isUserLogin()) {
            LoginActivity.start(this);
            return;
        }
        if (2 != pageIndex) {
            mContentVp.setCurrentItem(2);
        }
    }

    @OnClick(R.id.iv_batch_operate)
    public void onBatchOperateClick() {

        // Batch mode can start only from the works page.
        if (0 != pageIndex) {
            return;
        }
        // This swaps the header: the cancel link and cloud-space panel replace the batch icon and
        // tabs.
        mBatchOpImgView.setVisibility(View.GONE);
        mCancelTxtView.setVisibility(View.VISIBLE);
        mCloudSpaceLayout.setVisibility(View.VISIBLE);
        mTabLayout.setVisibility(View.GONE);

        updateSpaceInfo();

        if (fragments != null && !fragments.isEmpty()) {
            WorksListFragment fragment = (WorksListFragment) fragments.get(0);
            if (fragment != null) {
                fragment.setEditMode(1);
            }
        }
    }

    /**
     * The header is restored on any page, but the works edit mode is reset only while page 0 is
     * shown.
     */
    @OnClick(R.id.tv_cancel)
    public void onCancelClick() {

        mBatchOpImgView.setVisibility(View.VISIBLE);
        mCancelTxtView.setVisibility(View.GONE);
        mCloudSpaceLayout.setVisibility(View.GONE);
        mTabLayout.setVisibility(View.VISIBLE);

        if (0 == pageIndex) {
            if (fragments != null && !fragments.isEmpty()) {
                WorksListFragment fragment = (WorksListFragment) fragments.get(0);
                if (fragment != null) {
                    fragment.setEditMode(0);
                }
            }
        }
    }

    @OnClick(R.id.tv_space_upgrade)
    public void onUpgradeClick() {

        // Opens the VIP screen, passing this source string.
        VipActivity.start(this, "vippage_design_cloud_limit_pop");
    }

    @Override
    protected void onResume() {

        super.onResume();
    }
}
