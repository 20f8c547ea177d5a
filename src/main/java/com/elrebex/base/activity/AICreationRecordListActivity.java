/*
 * Hosts four AI creation record lists (photo-to-cartoon, painting, writing and avatar) in a
 * ViewPager2 that is switched only by tab clicks. Tabs whose feature is turned off in
 * AppConfigManager are hidden. currentPage routes the header actions to the matching fragment:
 * batch delete puts the list into select or edit mode, which hides the tabs and shows select-all,
 * and back leaves that mode before closing the screen. The fragments report selection counts,
 * which are shown in the title. They also report avatar record events, where a record opens the
 * avatar maker and a loaded processing list may show a one-time notice.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.R;
import com.elrebex.base.fragment.AIAvatarRecordListFragment;
import com.elrebex.base.fragment.AIPaintingRecordListFragment;
import com.elrebex.base.fragment.AIPhoto2CartoonRecordListFragment;
import com.elrebex.base.fragment.AIWritingRecordListFragment;
import com.elrebex.base.model.AIAvatarDetail;
import com.elrebex.base.ui.dialog.AIAvatarCompleteNoticeDialog;

import java.util.List;

import app.editor.AppConfigManager;
import app.editor.BroadcastEventDispatcher;

/**
 * AI创作记录列表
 */
public class AICreationRecordListActivity extends BaseFragmentActivity implements View.OnClickListener, AIPhoto2CartoonRecordListFragment.OnSelectionCountListener, AIPaintingRecordListFragment.OnSelectionCountListener, AIAvatarRecordListFragment.OnRecordListListener, AIWritingRecordListFragment.SelectionListener {
    private TextView titleText;
    private ImageView batchDeleteImage;
    private TextView selectAllText;
    private LinearLayout tabLayout;
    private TextView photo2CartoonTab;
    private TextView paintingTab;
    private TextView writingTab;
    private TextView avatarTab;

    private View divider1;
    private View divider2;
    private View divider3;

    private ViewPager2 contentPager;

    private AIPhoto2CartoonRecordListFragment photo2CartoonFragment;
    private AIPaintingRecordListFragment paintingFragment;
    private AIWritingRecordListFragment writingFragment;
    private AIAvatarRecordListFragment avatarFragment;

    /**
     * Position of the visible page, 0 to 3, in the order photo-to-cartoon, painting, writing,
     * avatar. Every dispatch branch below keys on it.
     */
    private int currentPage = 0;
    /**
     * Public so other code can suppress the avatar completion notice. It is read only in
     * onProcessingRecordsLoaded.
     */
    public boolean canShowAvatarNotice = true;
    /**
     * Set once the notice has been shown, so it appears at most once per activity instance.
     */
    private boolean avatarNoticeShown = false;

    /**
     * Only pages 0 to 2 have a selection mode, and page 2 calls it edit mode. The avatar page
     * always reports false, so back closes the screen there.
     */
    private boolean isCurrentFragmentSelecting() {
        if (1 == currentPage) {
            return paintingFragment.isSelectMode();
        } else if (currentPage == 0) {
            return photo2CartoonFragment.isSelectMode();
        } else if (2 == currentPage) {
            return writingFragment.isEditMode();
        }
        return false;
    }

    /**
     * index becomes the first page shown, read back from the extra in onCreate.
     */
    public static void launch(Context context, int index) {
        Intent intent = new Intent(context, AICreationRecordListActivity.class);
        intent.putExtra("EXTRA_PAGE_INDEX", index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_creation_record_list);

        titleText = findViewById(R.id.txt_title);
        batchDeleteImage = findViewById(R.id.imgv_batch_delete);
        selectAllText = findViewById(R.id.txt_select_all);
        tabLayout = findViewById(R.id.llayout_tab);
        photo2CartoonTab = findViewById(R.id.txt_photo2cartoon);
        paintingTab = findViewById(R.id.txt_ai_painting);
        writingTab = findViewById(R.id.txt_ai_writing);
        avatarTab =  findViewById(R.id.txt_ai_avatar);

        divider1 = findViewById(R.id.view_divide1);
        divider2 = findViewById(R.id.view_divide2);
        divider3 = findViewById(R.id.view_divide3);

        contentPager = findViewById(R.id.vp_record_content);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        batchDeleteImage.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        photo2CartoonTab.setOnClickListener(this);
        paintingTab.setOnClickListener(this);
        writingTab.setOnClickListener(this);
        avatarTab.setOnClickListener(this);

        photo2CartoonTab.setVisibility(AppConfigManager.getInstance().isAiPhoto2CartoonEnabled() ? View.VISIBLE : View.GONE);
        paintingTab.setVisibility(AppConfigManager.getInstance().isAiPaintingEnabled() ? View.VISIBLE : View.GONE);
        writingTab.setVisibility(AppConfigManager.getInstance().isAiWritingEnabled() ? View.VISIBLE : View.GONE);
        avatarTab.setVisibility(AppConfigManager.getInstance().isAiAvatarEnabled() ? View.VISIBLE : View.GONE);
        // Each divider follows the visibility of the tab before it. The exception is divider3,
        // which shows only when both the writing and avatar tabs are visible.
        divider1.setVisibility(photo2CartoonTab.getVisibility());
        divider2.setVisibility(paintingTab.getVisibility());
        if (writingTab.getVisibility() == View.VISIBLE && avatarTab.getVisibility() == View.VISIBLE) {
            divider3.setVisibility(View.VISIBLE);
        } else {
            divider3.setVisibility(View.GONE);
        }

        // The fragments are created once, or taken from those the fragment manager restored,
        // and held in fields so the activity can call them directly. The adapter returns these
        // same instances instead of building new ones.
        photo2CartoonFragment = new AIPhoto2CartoonRecordListFragment();
        paintingFragment = new AIPaintingRecordListFragment();
        writingFragment = new AIWritingRecordListFragment();
        avatarFragment = new AIAvatarRecordListFragment();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AIPhoto2CartoonRecordListFragment) {
                photo2CartoonFragment = (AIPhoto2CartoonRecordListFragment) fragment;
            } else if (fragment instanceof AIPaintingRecordListFragment) {
                paintingFragment = (AIPaintingRecordListFragment) fragment;
            } else if (fragment instanceof AIWritingRecordListFragment) {
                writingFragment = (AIWritingRecordListFragment) fragment;
            } else if (fragment instanceof AIAvatarRecordListFragment) {
                avatarFragment = (AIAvatarRecordListFragment) fragment;
            }
        }
        photo2CartoonFragment.setOnAIPhoto2CartoonRecordListListener(this);
        paintingFragment.setOnAIPaintingRecordListListener(this);
        writingFragment.setOnAIWritingRecordListListener(this);
        avatarFragment.setOnAIAvatarRecordListListener(this);
        // Swiping is disabled, so pages change only through the tab clicks in onClick.
        contentPager.setUserInputEnabled(false);
        // With a limit of 3, all four pages stay created, so the held fragment fields remain
        // attached while another tab is shown.
        contentPager.setOffscreenPageLimit(3);
        contentPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                if (position == 0) {
                    return photo2CartoonFragment;
                } else if (1 == position) {
                    return paintingFragment;
                } else if (2 == position) {
                    return writingFragment;
                } else {
                    return avatarFragment;
                }
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        });

        contentPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // currentPage is updated here, not in onClick, so that every page change keeps it
                // in step with the pager.
                currentPage = position;
                photo2CartoonTab.setSelected(position == 0 ? true : false);
                paintingTab.setSelected(1 == position ? true : false);
                writingTab.setSelected(2 == position ? true : false);
                avatarTab.setSelected(3 == position ? true : false);
                // The avatar page has no batch selection, so its delete button is hidden.
                batchDeleteImage.setVisibility(3 == position ? View.GONE : View.VISIBLE);
            }
        });

        // A missing extra falls back to page 0. The jump below is made without animation.
        currentPage = 0;
        if (getIntent() != null) {
            currentPage = getIntent().getIntExtra("EXTRA_PAGE_INDEX", 0);
        }
        contentPager.setCurrentItem(currentPage, false);
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    public void onBackPressed() {
        // While selecting, back only restores the normal header (tabs, delete button and title)
        // and ends the fragment's mode; it does not leave the screen.
        if (isCurrentFragmentSelecting()) { // 拦截返回键
            tabLayout.setVisibility(View.VISIBLE);
            batchDeleteImage.setVisibility(View.VISIBLE);
            selectAllText.setVisibility(View.GONE);
            titleText.setText(R.string.creation_record);
            if (1 == currentPage) {
                paintingFragment.setSelectMode(false);
            } else if (currentPage == 0) {
                photo2CartoonFragment.setSelectMode(false);
            } else if (2 == currentPage) {
                writingFragment.setEditMode(false);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Does the same as onBackPressed for the on-screen back arrow, except that outside select mode
     * it calls finish() directly.
     */
    private void handleBackClick() {
        if (isCurrentFragmentSelecting()) { // 拦截返回键
            tabLayout.setVisibility(View.VISIBLE);
            batchDeleteImage.setVisibility(View.VISIBLE);
            selectAllText.setVisibility(View.GONE);
            titleText.setText(R.string.creation_record);
            if (1 == currentPage) {
                paintingFragment.setSelectMode(false);
            } else if (currentPage == 0) {
                photo2CartoonFragment.setSelectMode(false);
            } else if (2 == currentPage) {
                writingFragment.setEditMode(false);
            }
        } else {
            finish();
        }
    }

    /**
     * The title is not changed here. On page 3 the button is hidden by onPageSelected, and if this
     * ran there only the header would change, since no fragment mode is set.
     */
    private void enterSelectMode() {
        tabLayout.setVisibility(View.GONE);
        batchDeleteImage.setVisibility(View.GONE);
        selectAllText.setVisibility(View.VISIBLE);
        if (1 == currentPage) {
            paintingFragment.setSelectMode(true);
        } else if (currentPage == 0) {
            photo2CartoonFragment.setSelectMode(true);
        } else if (2 == currentPage) {
            writingFragment.setEditMode(true);
        }
    }

    /**
     * Forwards select-all to the visible list; the writing fragment names it selectAllRecords.
     * Nothing happens on the avatar page.
     */
    private void selectAllInCurrent() {
        if (1 == currentPage) {
            paintingFragment.selectAll();
        } else if (currentPage == 0) {
            photo2CartoonFragment.selectAll();
        } else if (2 == currentPage) {
            writingFragment.selectAllRecords();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.imgv_back == viewId) {
            handleBackClick();
        } else if (R.id.imgv_batch_delete == viewId) {
            enterSelectMode();
        } else if (R.id.txt_select_all == viewId) {
            selectAllInCurrent();
        } else if (R.id.txt_photo2cartoon == viewId) {
            // A click on the tab already shown is ignored. Other tabs move the pager with its
            // default smooth scroll, and onPageSelected then updates the state.
            if (currentPage != 0) {
                contentPager.setCurrentItem(0);
            }
        } else if (R.id.txt_ai_painting == viewId) {
            if (currentPage != 1) {
                contentPager.setCurrentItem(1);
            }
        } else if (R.id.txt_ai_writing == viewId) {
            if (currentPage != 2) {
                contentPager.setCurrentItem(2);
            }
        } else if (R.id.txt_ai_avatar == viewId) {
            if (currentPage != 3) {
                contentPager.setCurrentItem(3);
            }
        }
    }

    /**
     * These three callbacks belong to different fragment listener interfaces, but all show the
     * same selected-count title.
     */
    @Override
    public void onCartoonSelectionCountChanged(int count) {
        titleText.setText(String.format(getString(R.string.selected_count_format), count));
    }

    @Override
    public void onSelectionCountChanged(int count) {
        titleText.setText(String.format(getString(R.string.selected_count_format), count));
    }

    @Override
    public void onPaintingSelectionCountChanged(int count) {
        titleText.setText(String.format(getString(R.string.selected_count_format), count));
    }

    @Override
    public void onRecordStatusChanged(AIAvatarDetail aiAvatarDetail) {
        // Three broadcast events are sent before the avatar maker opens with the record's
        // aiPortraitId. This screen then closes.
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 71);
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 67);
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 72);
        AIAvatarMakeActivity.startWithId(this, aiAvatarDetail.aiPortraitId);
        finish();
    }
    
    @Override
    public void onProcessingRecordsLoaded(List<AIAvatarDetail> records) {
        // The notice shows only while the avatar page is visible, only if canShowAvatarNotice
        // allows it, and only once per instance.
        if (3 == currentPage) {
            if (canShowAvatarNotice && !avatarNoticeShown) {
                int leftHours = 1; // default 1 hour
                if (records != null && !records.isEmpty()) {
                    AIAvatarDetail first = records.get(0);
                    long dueSec = first.dueSec;
                    // Integer division plus one rounds the first record's dueSec up to whole
                    // hours. For example, 5400 s gives 1 + 1 = 2, 7200 s gives 3 and 0 s gives 1.
                    // A null or empty list keeps the default of 1.
                    leftHours = (int) (dueSec / 3600 + 1);
                }
                AIAvatarCompleteNoticeDialog.show(getSupportFragmentManager(), leftHours);
                avatarNoticeShown = true;
            }
        }
    }
}
