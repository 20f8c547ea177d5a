/*
 * Shows a two-page screen, with works at index 0 and collects at index 1, in a ViewPager2 whose
 * swiping is disabled, so pages change only through the two tab texts or the starting intent. Both
 * fragments are created once in onCreate and reused by the adapter. A page-change callback keeps
 * currentPage and the tabs' selected state in step with the pager. onResume forwards an intent's
 * works id to the works fragment and may show a guide, while onRequestResult maps request codes to
 * refresh or update calls on either fragment. Tab clicks switch pages only for a logged-in user
 * and otherwise open LoginActivity.
 */
package com.dalnevel.poster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.fragment.CollectListFragment;
import com.dalnevel.poster.fragment.WorksListFragment;
import com.dalnevel.poster.guide.GuideManager;
import com.dalnevel.poster.user.UserCache;

public class WorksAndCollectActivity extends BaseFragmentActivity {
    @BindView(R.id.works_txt)
    TextView mWorksTxtView;
    @BindView(R.id.collects_txt)
    TextView mCollectsTxtView;
    @BindView(R.id.view_pager)
    ViewPager2 mContentVp;

    private WorksListFragment worksFragment;
    private CollectListFragment collectFragment;
    /**
     * Index of the page last reported by onPageSelected; it starts at 0 to match the pager's
     * initial item.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_and_collect);
        // The annotated views are null before this call, so all pager setup below must follow it.
        ButterKnife.bind(this);

        // Held in fields so the activity can call them directly; the adapter returns these same
        // instances rather than building new ones.
        // After recreation the pager restores its fragments under the tags "f0" and "f1" without
        // calling createFragment, so those restored instances are reused here when present.
        Fragment restoredWorks = getSupportFragmentManager().findFragmentByTag("f0");
        Fragment restoredCollect = getSupportFragmentManager().findFragmentByTag("f1");
        worksFragment = restoredWorks instanceof WorksListFragment
                ? (WorksListFragment) restoredWorks : new WorksListFragment();
        collectFragment = restoredCollect instanceof CollectListFragment
                ? (CollectListFragment) restoredCollect : new CollectListFragment();

        // With swiping off, the page changes only through setCurrentItem calls from the intent and
        // the tab handlers.
        mContentVp.setUserInputEnabled(false);
        // A limit of 2 covers both pages, so neither fragment is dropped while the other is shown.
        mContentVp.setOffscreenPageLimit(2);
        mContentVp.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Any position other than 0 yields the collect fragment; getItemCount limits
                // positions to 0 and 1.
                if (0 == position) {
                    return worksFragment;
                } else {
                    return collectFragment;
                }
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });

        mContentVp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Both tab flags are set on every selection, so for positions 0 and 1 exactly one
                // tab is marked selected.
                currentPage = position;
                mWorksTxtView.setSelected(0 == position);
                mCollectsTxtView.setSelected(1 == position);
            }
        });

        // A missing intent or extra means page 0; for example, EXTRA_PAGE_INDEX 1 opens the
        // collects page, and the resulting onPageSelected marks the collects tab.
        int pageIndex = getIntent() != null ? getIntent().getIntExtra("EXTRA_PAGE_INDEX", 0) : 0;
        mContentVp.setCurrentItem(pageIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The works id is read on every resume, not just the first, so the fragment is re-targeted
        // and refreshed each time while the intent carries a non-zero EXTRA_WORKS_ID; 0 means
        // there is no target.
        if (getIntent() != null) {
            long worksId = getIntent().getLongExtra("EXTRA_WORKS_ID", 0);
            if (0 != worksId) {
                if (null != worksFragment) {
                    worksFragment.setTargetWorksId(worksId);
                    worksFragment.refreshWorks();
                }
            }
        }

        // Show the guide once when it is active at this step
        if (GuideManager.getInstance().isGuideActive() && 2 == GuideManager.getInstance().getGuideStep()) {
            if (!GuideManager.getInstance().isGuideShown()) {
                GuideManager.getInstance().showGuide(this, getWindow().getDecorView());
            }
            // The guide is deactivated whether or not it was shown just now, so this block runs
            // only once until the guide is made active again.
            GuideManager.getInstance().setGuideActive(false);
        }
    }

    @Override
    public void onRequestResult(int requestCode, Intent data) {
        super.onRequestResult(requestCode, data);
        switch (requestCode) {
            case 16:
            case 15:
                // Codes 15 and 16 share this branch; the boolean passed is true only for 15, and
                // the collects are refreshed in both cases.
                long concreteId = data.getLongExtra("EXTRA_CONCRETE_ID", 0);
                if (null != worksFragment) {
                    worksFragment.updateConcreteWorks(concreteId, 15 == requestCode);
                }
                if (null != collectFragment) {
                    collectFragment.refreshCollects();
                }
                break;
            case 0:
            case 1:
            case 2:
                // For codes 0, 1 and 2 the current login state, not the code, decides whether both
                // fragments get the login call or the logout call.
                if (UserCache.getInstance().isUserLogin()) {
                    if (null != worksFragment) {
                        worksFragment.onUserLogin();
                    }
                    if (null != collectFragment) {
                        collectFragment.onUserLogin();
                    }
                } else {
                    if (null != worksFragment) {
                        worksFragment.onUserLogout();
                    }
                    if (null != collectFragment) {
                        collectFragment.onUserLogout();
                    }
                }
                break;
            case 18:
                if (null != worksFragment) {
                    worksFragment.refreshWorks();
                }
                break;
            case 8:
                // posterId is declared here and reused in case 9, because all cases share one
                // switch scope.
                long posterId = data.getLongExtra("EXTRA_WORKS_ID", 0);
                if (null != collectFragment) {
                    collectFragment.updateCollect(posterId);
                }
                break;
            case 9:
                posterId = data.getLongExtra("EXTRA_WORKS_ID", 0);
                String collectName = data.getStringExtra("EXTRA_WORKS_NAME");
                if (null != collectFragment) {
                    collectFragment.updateCollectName(posterId, collectName);
                }
                break;
        }
    }

    @OnClick({R.id.back_ibtn})
    public void onBackClick() {
        finish();
    }

    @OnClick({R.id.works_txt})
    public void onWorksClick() {
        // A logged-out user is sent to login instead of switching pages; setCurrentItem is skipped
        // when the requested page is already shown.
        if (!UserCache.getInstance().isUserLogin()) {
            LoginActivity.start(this);
        } else {
            if (0 != currentPage) {
                mContentVp.setCurrentItem(0);
            }
        }
    }

    @OnClick({R.id.collects_txt})
    public void onCollectsClick() {
        if (!UserCache.getInstance().isUserLogin()) {
            LoginActivity.start(this);
        } else {
            if (1 != currentPage) {
                mContentVp.setCurrentItem(1);
            }
        }
    }
}
