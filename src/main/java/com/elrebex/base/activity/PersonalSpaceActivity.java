/*
 * Hosts three fixed pages (works, drafts, collects) in a ViewPager2 whose swiping is off, so the
 * tab clicks routed through onClick are the only way to move between them. showWorks, showDrafts
 * and showCollects move the pager and tell the target fragment to reload. onPageSelected keeps
 * mCurrentPage, the tab highlight and the batch button in step. On page 0, batch mode is marked
 * only by the batch button being GONE, and both back paths check that. handleActivityResult passes
 * results from other screens to the three fragments by request code, and code 12 shows at most one
 * prompt or ad.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.R;
import com.elrebex.base.fragment.CollectListFragment;
import com.elrebex.base.fragment.DraftListFragment;
import com.elrebex.base.fragment.WorksListFragment;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.ui.dialog.VipPrivilegeTipDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.PreferenceUtils;
import com.google.gson.Gson;

import app.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import app.editor.AppConfigManager;
import app.editor.PendingToolStore;
import app.editor.VipPromotionManager;

import app.dialog.RateDialog;

import app.popup.NotifyPermissionPopup;

public class PersonalSpaceActivity extends BaseFragmentActivity implements View.OnClickListener, WorksListFragment.OnWorksListChangeListener {
    /**
     * EXTRA_WORKS_ID and EXTRA_H5_DESIGN_CODE are also read back from result intents in
     * handleActivityResult, so these keys are shared by the launch and the result paths.
     */
    private static final String EXTRA_PAGE_INDEX = "EXTRA_PAGE_INDEX";
    private static final String EXTRA_WORKS_ID = "EXTRA_WORKS_ID";
    private static final String EXTRA_H5_DESIGN_CODE = "EXTRA_H5_DESIGN_CODE";

    // 当前页面索引
    private int mCurrentPage = 0;

    /**
     * The visibility of this button doubles as the batch-mode flag: GONE while on page 0 means the
     * works list is in batch mode.
     */
    private ImageView mBatchOperateButton;
    private TextView mCancelButton;
    private TextView mWorksTab;
    private TextView mDraftsTab;
    private TextView mCollectsTab;
    private LinearLayout mTabLayout;

    private ViewPager2 mContentPager;
    /**
     * The order is fixed: index 0 is WorksListFragment, 1 is DraftListFragment and 2 is
     * CollectListFragment. Every cast by index in this class relies on it, and the pager adapter
     * hands out these same instances.
     */
    private List<Fragment> mFragments;

    /**
     * Opens the works page with works id 0 and an empty design code, which onCreate treats as
     * having no target.
     */
    public static void start(Context context) {
        startWithExtras(context, 0, 0, "");
    }

    public static void startAtPage(Context context, int pageIndex, long worksId) {
        startWithExtras(context, pageIndex, worksId, "");
    }

    /**
     * pageIndex picks the pager page (0 works, 1 drafts, 2 collects). A nonzero worksId or a
     * non-empty design code is handed to the works fragment's setTarget on page 0. On page 1 only
     * worksId is used, through setPendingWorksId, and on page 2 both are ignored.
     */
    public static void startWithExtras(Context context, int pageIndex, long worksId, String h5DesignCode) {
        Intent intent = new Intent(context, PersonalSpaceActivity.class);
        intent.putExtra(EXTRA_PAGE_INDEX, pageIndex);
        intent.putExtra(EXTRA_WORKS_ID, worksId);
        intent.putExtra(EXTRA_H5_DESIGN_CODE, h5DesignCode);
        context.startActivity(intent);
    }

    /**
     * Shows the batch button and the tab row only in normal mode, and hides the cancel button in
     * both modes. Only onSelectionChanged shows it again. The list mode of the works fragment is
     * switched only while page 0 is current; on other pages only these views change.
     */
    private void setBatchMode(boolean isBatchMode) {
        mBatchOperateButton.setVisibility(isBatchMode ? View.GONE : View.VISIBLE);
        mCancelButton.setVisibility(View.GONE);
        mTabLayout.setVisibility(isBatchMode ? View.GONE : View.VISIBLE);

        if (0 == mCurrentPage) {
            if (mFragments == null || mFragments.isEmpty()) {
                return;
            }

            // 获取作品列表fragment实例
            WorksListFragment worksListFragment = (WorksListFragment) mFragments.get(0);
            if (worksListFragment != null) {
                // 1为批量模式，0为普通模式
                worksListFragment.setListMode(isBatchMode ? 1 : 0);
            }
        }
    }

    /**
     * Used by the back image. On page 0 with the batch button hidden, it returns to normal mode
     * instead of closing the screen; in every other case it finishes the activity.
     */
    public void handleBack() {
        // 作品列表批量管理页面，处理返回
        if (0 == mCurrentPage && View.GONE == mBatchOperateButton.getVisibility()) {
            setBatchMode(false);
        } else {
            finish();
        }
    }

    /**
     * Ignored off page 0, since setBatchMode only changes the list mode of the works fragment.
     */
    public void enterBatchMode() {
        if (0 != mCurrentPage) {
            return;
        }

        setBatchMode(true);
    }

    /**
     * Clears the works list selection and hides the cancel button. The list mode and the batch
     * button are left as they are, so the list stays in batch mode until back is pressed.
     */
    public void exitBatchMode() {
        if (0 != mCurrentPage) {
            return;
        }

        if (mFragments == null || mFragments.isEmpty()) {
            return;
        }

        WorksListFragment worksListFragment = (WorksListFragment) mFragments.get(0);
        if (worksListFragment != null) {
            worksListFragment.resetSelection();
            mCancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Requires login: a logged-out user is sent to the login screen and the pager does not move.
     * The collects list is reset and reloaded only when switching from another page, so tapping
     * the current tab does nothing.
     */
    public void showCollects() {
        if (!UserCache.getInstance().isUserLogin()) {
            NavigationUtils.openLogin(this);
            return;
        }

        if (2 != mCurrentPage) {
            // 切换到收藏页面
            mContentPager.setCurrentItem(2);

            // 获取收藏列表fragment实例
            CollectListFragment collectListFragment = (CollectListFragment) mFragments.get(2);
            if (collectListFragment != null) {
                collectListFragment.resetPageAndLoad();
            }
        }
    }

    /**
     * Unlike the other two tabs, drafts need no login; local drafts are reloaded on each switch to
     * this page.
     */
    public void showDrafts() {
        if (1 != mCurrentPage) {
            // 切换到草稿箱页面
            mContentPager.setCurrentItem(1);
            // 获取草稿箱列表fragment实例
            DraftListFragment draftListFragment = (DraftListFragment) mFragments.get(1);
            if (draftListFragment != null) {
                draftListFragment.loadLocalDrafts();
            }
        }
    }

    /**
     * Login-gated like collects. Switching here reloads the local edits of the works list, and
     * tapping while already on page 0 does nothing.
     */
    public void showWorks() {
        if (!UserCache.getInstance().isUserLogin()) {
            NavigationUtils.openLogin(this);
            return;
        }

        if (0 != mCurrentPage) {
            // 切换到作品页面
            mContentPager.setCurrentItem(0);
            // 显示本地作品列表
            WorksListFragment worksListFragment = (WorksListFragment) mFragments.get(0);
            if (worksListFragment != null) {
                worksListFragment.loadLocalEdits();
            }
        }
    }

    /**
     * Same rule as handleBack, except that leaving goes through the default back handling instead
     * of finish.
     */
    @Override
    public void onBackPressed() {
        // 作品列表批量管理页面，处理返回
        if (0 == mCurrentPage && View.GONE == mBatchOperateButton.getVisibility()) {
            setBatchMode(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dispatches by view id. All six views registered in onCreate use this activity as their
     * listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.imgv_back == id) {
            handleBack();
        } else if (R.id.imgv_batch_operate == id) {
            enterBatchMode();
        } else if (R.id.txt_cancel == id) {
            exitBatchMode();
        } else if (R.id.txt_works == id) {
            showWorks();
        } else if (R.id.txt_drafts == id) {
            showDrafts();
        } else if (R.id.txt_collects == id) {
            showCollects();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_space);

        mBatchOperateButton = (ImageView) findViewById(R.id.imgv_batch_operate);
        mTabLayout = (LinearLayout) findViewById(R.id.llayout_tab);
        mCancelButton = (TextView) findViewById(R.id.txt_cancel);
        mWorksTab = (TextView) findViewById(R.id.txt_works);
        mDraftsTab = (TextView) findViewById(R.id.txt_drafts);
        mCollectsTab = (TextView) findViewById(R.id.txt_collects);
        mContentPager = (ViewPager2) findViewById(R.id.vp_space_content);

        // 返回键
        findViewById(R.id.imgv_back).setOnClickListener(this);

        // 批量操作按钮
        mBatchOperateButton.setOnClickListener(this);

        // 取消选择按钮
        mCancelButton.setOnClickListener(this);

        // 作品tab
        mWorksTab.setOnClickListener(this);

        // 草稿箱tab
        mDraftsTab.setOnClickListener(this);

        // 收藏tab
        mCollectsTab.setOnClickListener(this);

        // The fragments the pager restored are reused, and the others are built fresh. The works
        // fragment gets this activity as its listener, which is how onSelectionChanged drives the
        // cancel button.
        mFragments = new ArrayList<>();

        Fragment restoredWorks = getSupportFragmentManager().findFragmentByTag("f0");
        WorksListFragment worksListFragment = restoredWorks instanceof WorksListFragment ? (WorksListFragment) restoredWorks : new WorksListFragment();
        worksListFragment.setmOnWorkListChangeListener(this);
        mFragments.add(worksListFragment);

        Fragment restoredDrafts = getSupportFragmentManager().findFragmentByTag("f1");
        DraftListFragment draftListFragment = restoredDrafts instanceof DraftListFragment ? (DraftListFragment) restoredDrafts : new DraftListFragment();
        mFragments.add(draftListFragment);

        Fragment restoredCollects = getSupportFragmentManager().findFragmentByTag("f2");
        CollectListFragment collectListFragment = restoredCollects instanceof CollectListFragment ? (CollectListFragment) restoredCollects : new CollectListFragment();
        mFragments.add(collectListFragment);

        // 设置禁止滑动
        mContentPager.setUserInputEnabled(false);
        // 设置缓存数量
        mContentPager.setOffscreenPageLimit(3);
        // 设置页面适配器
        mContentPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // Returns the stored instance, so the fragments cast in this class are the ones on
                // screen. An index past the list gives null.
                return mFragments != null && position < mFragments.size() ? mFragments.get(position) : null;
            }

            @Override
            public int getItemCount() {
                return null == mFragments ? 0 : mFragments.size();
            }
        });
        mContentPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // This is the one place where mCurrentPage follows the pager, so every
                // setCurrentItem call, including those in handleActivityResult, updates the tab
                // highlight and the batch button.
                mCurrentPage = position;
                mWorksTab.setSelected(position == 0);
                mDraftsTab.setSelected(1 == position);
                mCollectsTab.setSelected(2 == position);
                // The batch button shows only on page 0. Because GONE on page 0 stands for batch
                // mode, returning to page 0 always presents it in the normal-mode state.
                mBatchOperateButton.setVisibility(0 != position ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        // Reset before the intent is read; with no intent the screen starts on the works page.
        mCurrentPage = 0;

        String designCode = null;
        long worksId = 0;
        if (getIntent() != null) {
            // 页面索引
            mCurrentPage = getIntent().getIntExtra(EXTRA_PAGE_INDEX, 0);
            worksId = getIntent().getLongExtra(EXTRA_WORKS_ID, 0);
            designCode = getIntent().getStringExtra(EXTRA_H5_DESIGN_CODE);
        }

        // 配置目标模块
        if (0 == mCurrentPage || 1 == mCurrentPage) {
            if (mFragments != null && !mFragments.isEmpty()) {
                if (mCurrentPage == 0) {
                    // 获取作品列表fragment实例
                    WorksListFragment currentWorksFragment = (WorksListFragment) mFragments.get(0);
                    if (currentWorksFragment != null) {
                        currentWorksFragment.setListMode(0);
                        // worksId 0 with an empty code skips setTarget. worksId 42 with an empty
                        // code still passes both values, leaving it to the fragment to use
                        // whichever is set.
                        if (worksId != 0 || !TextUtils.isEmpty(designCode)) {
                            currentWorksFragment.setTarget(worksId, designCode);
                        }
                    }
                } else if (1 == mCurrentPage) {
                    // 草稿箱
                    DraftListFragment currentDraftFragment = (DraftListFragment) mFragments.get(1);
                    // The drafts page uses only the works id; the design code is dropped here.
                    if (currentDraftFragment != null && worksId != 0) {
                        currentDraftFragment.setPendingWorksId(worksId);
                    }
                }
            }
        }

        // Page 2 reaches this point with no target setup.
        mContentPager.setCurrentItem(mCurrentPage);
        // Set directly as well, with the same rule onPageSelected applies.
        mBatchOperateButton.setVisibility(0 != mCurrentPage ? View.GONE : View.VISIBLE);

        //更新用户信息
        UserCache.getInstance().updateUserInfo();
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return -1;
    }

    /**
     * Called by the works fragment. The cancel button is shown when the argument is true and
     * hidden when it is false.
     */
    @Override
    public void onSelectionChanged(Boolean empty) {
        mCancelButton.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Passes a result to the fragments by request code. The fragment references are filled only
     * when the list holds exactly three entries; otherwise every fragment update is skipped, but
     * pager moves and the clearing of pending actions still run.
     */
    @Override
    public void onEventResult(int requestCode, Intent data) {
        super.onEventResult(requestCode, data);

        // 获取作品列表fragment实例
        WorksListFragment worksListFragment = null;
        // 获取草稿箱列表fragment实例
        DraftListFragment draftListFragment = null;
        // 获取收藏列表fragment实例
        CollectListFragment collectListFragment = null;

        // 获取fragments实例
        if (mFragments != null && 3 == mFragments.size()) {
            worksListFragment = (WorksListFragment) mFragments.get(0);
            draftListFragment = (DraftListFragment) mFragments.get(1);
            collectListFragment = (CollectListFragment) mFragments.get(2);
        }

        // Request codes not listed here do nothing beyond the superclass handling.
        switch (requestCode) {
            // Codes 0 and 2 refresh all lists for the current login state. A logged-in user gets
            // content in works, drafts and collects. A logged-out user gets login prompts in works
            // and collects, and the drafts are left as they are.
            case 0:
            case 2:
                if (UserCache.getInstance().isUserLogin()) {
                    if (null != worksListFragment) {
                        worksListFragment.showWorksPage();
                    }

                    if (null != draftListFragment) {
                        draftListFragment.refreshDrafts();
                    }

                    if (null != collectListFragment) {
                        collectListFragment.showContent();
                    }
                } else {
                    if (null != worksListFragment) {
                        worksListFragment.showLoginPrompt();
                    }

                    if (null != collectListFragment) {
                        collectListFragment.showLoginPrompt();
                    }
                }

                // 检查是否有暂挂的动作
                if (PendingToolStore.ACTION_FRAME == PendingToolStore.getInstance().getPendingAction()) {
                    String pendingToolType = PendingToolStore.getInstance().getPendingToolType();
                    if (!TextUtils.isEmpty(pendingToolType)) {
                        Gson gson = new Gson();
                        DesignWorksContent designWorksContent = gson.fromJson(pendingToolType, DesignWorksContent.class);
                        if (null != draftListFragment) {
                            draftListFragment.uploadDraft(designWorksContent);
                        }
                    }

                    // 清空暂挂的动作
                    PendingToolStore.getInstance().setPendingAction(PendingToolStore.DEFAULT_ACTION);
                    PendingToolStore.getInstance().setPendingArgs(null);
                }
                break;
            // Code 18 reloads the local edits of the works list, and only for a logged-in user.
            case 18:
                if (UserCache.getInstance().isUserLogin() && null != worksListFragment) {
                    worksListFragment.loadLocalEdits();
                }
                break;
            // Code 6666 refreshes the cloud space of the works list, and only for a logged-in
            // user.
            case 6666:
                // 刷新云空间
                if (UserCache.getInstance().isUserLogin() && null != worksListFragment) {
                    worksListFragment.refreshCloudSpace();
                }
                break;
            case 9:
                // 编辑作品名称后，更新UI
                String newName = data.getStringExtra("EXTRA_WORKS_NAME");
                long[] renamedIdArray = data.getLongArrayExtra("EXTRA_WORKS_ID_LIST");
                for (long worksId : renamedIdArray != null ? renamedIdArray : new long[0]) {

                // 获取作品编辑列表实例
                if (worksListFragment != null) {
                    worksListFragment.updateWorkName(worksId, newName);
                }

                // 获取草稿箱列表实例
                if (draftListFragment != null) {
                    draftListFragment.updateDraftName(worksId, newName);
                }

                //获取收藏列表实例
                if (collectListFragment != null) {
                    collectListFragment.updateItemName(worksId, newName);
                }
                }
                break;
            case 8:
                // Each id in the array is removed from all three lists in turn; a null array
                // leaves every list unchanged.
                long[] deletedIdArray = data.getLongArrayExtra("EXTRA_WORKS_ID_LIST");
                if (deletedIdArray != null) {
                    for (long deletedId : deletedIdArray) {
                        // 获取作品编辑列表实例
                        if (worksListFragment != null) {
                            worksListFragment.removeWork(deletedId);
                        }

                        // 获取草稿箱列表实例
                        if (draftListFragment != null) {
                            draftListFragment.removeDraftById(deletedId);
                        }

                        //获取收藏列表实例
                        if (collectListFragment != null) {
                            collectListFragment.removeItemById(deletedId);
                        }
                    }
                }
                break;
            case 15:
            case 16:
                long concreteId = data.getLongExtra("EXTRA_CONCRETE_ID", 0);
                // Codes 15 and 16 share this path. 15 passes true and 16 passes false to the works
                // list, together with EXTRA_CONCRETE_ID. The collects list is reloaded from its
                // first page in both cases.
                boolean isCollect = 15 == requestCode;

                // 作品
                if (worksListFragment != null) {
                    worksListFragment.setItemCollected(concreteId, isCollect);
                }

                // 收藏
                if (collectListFragment != null) {
                    collectListFragment.resetPageAndLoad();
                }
                break;
            // Code 4 only clears a pending frame action. Unlike codes 0 and 2, it uploads nothing.
            case 4:
                if (PendingToolStore.ACTION_FRAME == PendingToolStore.getInstance().getPendingAction()) {
                    // 清空暂挂的动作
                    PendingToolStore.getInstance().setPendingAction(PendingToolStore.DEFAULT_ACTION);
                    PendingToolStore.getInstance().setPendingArgs(null);
                }
                break;
            // The target is set and the local edits are reloaded only for a logged-in user. The
            // drafts reload and the switch to the works page happen either way.
            case 3: {
                String h5DesignCode = data.getStringExtra(EXTRA_H5_DESIGN_CODE);
                long worksIdEx = data.getLongExtra(EXTRA_WORKS_ID, 0);
                // 获取作品编辑列表实例
                if (UserCache.getInstance().isUserLogin() && worksListFragment != null) {
                    worksListFragment.setTarget(worksIdEx, h5DesignCode);
                    worksListFragment.loadLocalEdits();
                }

                // 获取草稿箱列表实例
                if (draftListFragment != null) {
                    draftListFragment.loadLocalDrafts();
                }

                // 切换到作品页面
                mContentPager.setCurrentItem(0);
                break;
            }
            // Code 101 refreshes only the one draft item whose id was returned.
            case 101:
                long draftWorksId = data.getLongExtra(EXTRA_WORKS_ID, 0);

                if (draftListFragment != null) {
                    draftListFragment.refreshDraftItem(draftWorksId);
                }
                break;
            case 102: {
                long uploadedWorksId = data.getLongExtra(EXTRA_WORKS_ID, 0);
                // A missing status reads as -1. Status 0 moves to the works page; any other value,
                // including -1, moves to drafts. Status 40101 also shows the VIP tip dialog, whose
                // click handler does nothing.
                int uploadStatusCode = data.getIntExtra("EXTRA_WORKS_UPLOADED_CODE", -1);

                // 作品
                if (UserCache.getInstance().isUserLogin() && null != worksListFragment) {
                    worksListFragment.updateWorkState(uploadedWorksId, uploadStatusCode);
                }

                // 草稿
                if (draftListFragment != null) {
                    draftListFragment.refreshDraftItem(uploadedWorksId);
                }

                // 跳转到我的作品
                if (0 == uploadStatusCode) {
                    // 切换到作品页面
                    mContentPager.setCurrentItem(0);
                } else {
                    // 切换到草稿
                    mContentPager.setCurrentItem(1);

                    if (40101 == uploadStatusCode) {
                        VipPrivilegeTipDialog.Companion.show(this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                }
                break;
            }
            // The pending id is set before loadLocalDrafts, so the reload already has it; the
            // pager then shows drafts.
            case 100: {
                long pendingWorksId = data.getLongExtra(EXTRA_WORKS_ID, 0);
                if (UserCache.getInstance().isUserLogin() && null != worksListFragment) {
                    worksListFragment.loadLocalEdits();
                }
                if (draftListFragment != null) {
                    draftListFragment.setPendingWorksId(pendingWorksId);
                    draftListFragment.loadLocalDrafts();
                }
                mContentPager.setCurrentItem(1);
                break;
            }
            case 12: {
                // The checks run in order and show at most one thing: a VIP promotion first;
                // otherwise, when notifications are off, the notification popup or an ad;
                // otherwise the rate dialog or an ad.
                if (VipPromotionManager.getInstance().shouldShowPromotion()) {
                    VipPromotionManager.getInstance().showPromotion(PersonalSpaceActivity.this);
                } else if (!NotificationManagerCompat.from(PersonalSpaceActivity.this).areNotificationsEnabled()) {
                    long lastShownTimeMillis = -1;
                    // The per-user key is preferred, with the global key as fallback. The new time
                    // is written only to the per-user key, so that key decides from then on.
                    if (PreferenceUtils.containsUserKey("PREF_SYSTEM_NOTIFY_DIALOG_LAST_SHOW_TIMESTAMP")) {
                        lastShownTimeMillis = PreferenceUtils.getUserLong("PREF_SYSTEM_NOTIFY_DIALOG_LAST_SHOW_TIMESTAMP", -1);
                    } else {
                        lastShownTimeMillis = PreferenceUtils.getLong("PREF_SYSTEM_NOTIFY_DIALOG_LAST_SHOW_TIMESTAMP", -1);
                    }
                    // 和上次弹窗之差被7天隔开时显示系统通知弹窗
                    if (-1 == lastShownTimeMillis || System.currentTimeMillis() - lastShownTimeMillis > 7 * 24 * 60 * 60 * 1000) {
                        new NotifyPermissionPopup(PersonalSpaceActivity.this).showAtCenter(PersonalSpaceActivity.this.getWindow().getDecorView());
                        PreferenceUtils.putUserLong("PREF_SYSTEM_NOTIFY_DIALOG_LAST_SHOW_TIMESTAMP", System.currentTimeMillis());
                    } else if (!BaseApplication.getInstance().isFeatureEnabled() && AppConfigManager.getInstance().isInterstitialAdEnabled() && !UserCache.getInstance().isVip()) {
                        BaseApplication.getInstance().showInterstitialAd(PersonalSpaceActivity.this);
                    }
                } else {
                    boolean showRateDialog = true;
                    // Same per-user-then-global lookup as for the timestamps; with neither key
                    // present, the rate dialog counts as wanted.
                    if (PreferenceUtils.containsUserKey("PREF_NEED_SHOW_RATE_DIALOG")) {
                        showRateDialog = PreferenceUtils.getUserBoolean("PREF_NEED_SHOW_RATE_DIALOG", true);
                    } else {
                        showRateDialog = PreferenceUtils.getBoolean("PREF_NEED_SHOW_RATE_DIALOG", true);
                    }
                    if (showRateDialog) {
                        long lastShownTimeMillis = -1;
                        if (PreferenceUtils.containsUserKey("PREF_RATE_DIALOG_LAST_SHOW_TIMESTAMP")) {
                            lastShownTimeMillis = PreferenceUtils.getUserLong("PREF_RATE_DIALOG_LAST_SHOW_TIMESTAMP", -1);
                        } else {
                            lastShownTimeMillis = PreferenceUtils.getLong("PREF_RATE_DIALOG_LAST_SHOW_TIMESTAMP", -1);
                        }
                        // 和上次弹窗之差被7天隔开时显示评分弹窗
                        if (-1 == lastShownTimeMillis || System.currentTimeMillis() - lastShownTimeMillis > 7 * 24 * 60 * 60 * 1000) {
                            new RateDialog(PersonalSpaceActivity.this).show();
                            PreferenceUtils.putUserLong("PREF_RATE_DIALOG_LAST_SHOW_TIMESTAMP", System.currentTimeMillis());
                        } else if (!BaseApplication.getInstance().isFeatureEnabled() && AppConfigManager.getInstance().isInterstitialAdEnabled() && !UserCache.getInstance().isVip()) {
                            BaseApplication.getInstance().showInterstitialAd(PersonalSpaceActivity.this);
                        }
                    } else if (!BaseApplication.getInstance().isFeatureEnabled() && AppConfigManager.getInstance().isInterstitialAdEnabled() && !UserCache.getInstance().isVip()) {
                        BaseApplication.getInstance().showInterstitialAd(PersonalSpaceActivity.this);
                    }
                }
                break;
            }
        }
    }
}
