/*
 * Hosts a two-page AI painting screen: a ViewPager2 with swiping turned off shows the
 * advanced-creation fragment at position 0 and the template list at position 1, and pages change
 * only through the top tabs or fragment callbacks. A template chosen in the list, or one returned
 * for request 4002, is copied into the advanced fragment before the pager goes back to page 0. A
 * reference photo takes two result steps: request 4003 loads the picked file into photoBitmap,
 * then request 4004 applies the returned transform together with that same bitmap. currentPage
 * follows the pager so tab clicks can skip redundant page changes.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.R;
import com.elrebex.base.fragment.AIPaintingAdvancedFragment;
import com.elrebex.base.fragment.AIPaintingTemplateListFragment;
import com.elrebex.base.model.AIPaintingRatioDetail;
import com.elrebex.base.model.AIPaintingTemplateContent;
import com.elrebex.base.ui.dialog.VipInviteDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.NavigationUtils;

import java.util.ArrayList;

import app.editor.AiPaintingManager;
import app.editor.ToolMenuManager;

/**
 * AI创作主界面
 */
public class AIPaintingAdvancedActivity extends BaseFragmentActivity implements View.OnClickListener,
        AIPaintingAdvancedFragment.OnAIPaintingAdvancedListener,
        AIPaintingTemplateListFragment.OnTemplateListListener {
    private ConstraintLayout topBarLayout;
    private TextView advancedPaintingTab;
    private TextView inspirationTab;
    private ViewPager2 contentPager;

    private AIPaintingAdvancedFragment advancedFragment;
    private AIPaintingTemplateListFragment templateListFragment;
    private int currentPage = 0;
    /**
     * Set on each 4003 result and read on the later 4004 result; it becomes null when loading
     * fails, and the transform screen is then not launched.
     */
    private Bitmap photoBitmap = null;

    /**
     * pageIndex chooses the starting page (0 advanced, 1 templates) and prompt is preloaded into
     * the advanced fragment in onCreate.
     */
    public static void start(Context context, int pageIndex, String prompt) {
        Intent intent = new Intent(context, AIPaintingAdvancedActivity.class);
        intent.putExtra("EXTRA_PAGE_INDEX", pageIndex);
        intent.putExtra("EXTRA_AI_PAINTING_PROMPT", prompt);
        context.startActivity(intent);
    }

    @Override
    protected int getStatusBarColor() {
        return -1;
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    public void onTemplateSelected(AIPaintingTemplateContent aiPaintingTemplateContent) {
        // 设置提示词
        if (aiPaintingTemplateContent == null) {
            return;
        }
        advancedFragment.setPrompt(aiPaintingTemplateContent.prompt);
        // 设置风格
        if (!TextUtils.isEmpty(aiPaintingTemplateContent.style)) {
            try {
                int style = Integer.parseInt(aiPaintingTemplateContent.style);
                advancedFragment.selectStyle(style);
            } catch (NumberFormatException e) {
                // No usable style id, so the selected style is left as it is.
            }
        }
        // 设置比例
        advancedFragment.setReferenceImage(null, 1F, 0, 0, 1F, 0);
        advancedFragment.selectRatio(aiPaintingTemplateContent.rate);
        // 切换到高级创作界面
        contentPager.setCurrentItem(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three request codes: 4003 returns picked photo paths, 4004 returns transform values for
        // that photo, and 4002 signals that a template was chosen.
        if (4003 == requestCode) {
            if (RESULT_OK == resultCode) {
                ArrayList<String> photoPathList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
                if (photoPathList == null || photoPathList.isEmpty()) {
                    return;
                }
                // Only the first returned path is used, loaded through ToolMenuManager with a
                // limit of 1500.
                Bitmap bitmap = ToolMenuManager.getInstance().loadScaledBitmap(photoPathList.get(0), 1500);
                photoBitmap = bitmap;
                if (photoBitmap != null) {
                    // The starting area ratio is width over height, so a 1500x1000 bitmap gives
                    // 1.5; the transform screen opens with the origin ratio id and an identity
                    // transform, and answers with request 4004.
                    float defaultAreaRatio = (float) photoBitmap.getWidth() / photoBitmap.getHeight();
                    AIPaintingPhotoTransformActivity.launch(this,
                            4004, photoBitmap, AIPaintingRatioDetail.ORIGIN_RATIO_ID, defaultAreaRatio, 0, 0, 1f, 0);
                }
            }
        } else if (4004 == requestCode) {
            if (RESULT_OK == resultCode) {
                // Each default matches the identity transform, and the ratio id falls back to
                // ORIGIN_RATIO_ID when the extra is missing.
                float areaRatio = data.getFloatExtra("EXTRA_TRANSFORM_AREA_RATIO", 1f);
                float transX = data.getFloatExtra("EXTRA_TRANSFORM_TRANS_X", 0);
                float transY = data.getFloatExtra("EXTRA_TRANSFORM_TRANS_Y", 0);
                float scaleX = data.getFloatExtra("EXTRA_TRANSFORM_SCALE_X", 1f);
                float rotate = data.getFloatExtra("EXTRA_TRANSFORM_ROTATE", 0);
                int ratioId = data.getIntExtra("EXTRA_DATAS", AIPaintingRatioDetail.ORIGIN_RATIO_ID);
                if (advancedFragment != null) {
                    // Pairs the returned transform with the bitmap kept from the 4003 step, then
                    // selects the returned ratio.
                    advancedFragment.setReferenceImage(photoBitmap, areaRatio, transX, transY, scaleX, rotate);
                    advancedFragment.selectRatio(ratioId);
                }
            }
        } else if (4002 == requestCode) {
            if (RESULT_OK == resultCode) {
                // The chosen template is read from the AiPaintingManager singleton, not from the
                // result intent; null leaves the screen unchanged.
                AIPaintingTemplateContent aiPaintingTemplateContent = AiPaintingManager.getInstance().getTemplateContent();
                if (aiPaintingTemplateContent == null) {
                    return;
                }
                onTemplateSelected(aiPaintingTemplateContent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.imgv_back == viewId) {
            finish();
        } else if (R.id.imgv_records == viewId) {
            AICreationRecordListActivity.launch(this, 1);
        } else if (R.id.txt_advanced_painting == viewId) {
            // Tab clicks call setCurrentItem only when the target differs from the tracked page.
            if (currentPage != 0) {
                contentPager.setCurrentItem(0);
            }
        } else if (R.id.txt_inspiration == viewId) {
            if (currentPage != 1) {
                contentPager.setCurrentItem(1);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_painting_advanced);
        topBarLayout = findViewById(R.id.clayout_topbar);
        advancedPaintingTab = findViewById(R.id.txt_advanced_painting);
        inspirationTab = findViewById(R.id.txt_inspiration);
        contentPager = findViewById(R.id.vp_painting_content);
        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.imgv_records).setOnClickListener(this);
        advancedPaintingTab.setOnClickListener(this);
        inspirationTab.setOnClickListener(this);

        // Converts 2 dp to pixels for the top bar's shadow.
        topBarLayout.setElevation(DisplayUtils.dpToPx(2.0F));

        // Both fragments are built once and kept in fields; the adapter hands back these same
        // instances, so the listeners and prompt set here reach the pages that are shown.
        advancedFragment = new AIPaintingAdvancedFragment();
        advancedFragment.setOnAIPaintingAdvancedListener(this);
        if (getIntent() != null) {
            String prompt = getIntent().getStringExtra("EXTRA_AI_PAINTING_PROMPT");
            advancedFragment.setPrompt(prompt);
        }
        templateListFragment = new AIPaintingTemplateListFragment();
        templateListFragment.setOnAIPaintingTemplateListListener(this);
        // With swiping off, pages change only in code; an offscreen limit of 2 keeps both pages
        // alive, so the advanced fragment holds its state while the template list is shown.
        contentPager.setUserInputEnabled(false);
        contentPager.setOffscreenPageLimit(2);
        contentPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // Every position other than 0 maps to the template list; getItemCount limits
                // positions to 0 and 1.
                if (position == 0) {
                    return advancedFragment;
                }
                return templateListFragment;
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        contentPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // After onCreate, this callback is the only place that keeps currentPage in step
                // with the pager.
                currentPage = position;
                advancedPaintingTab.setSelected(position == 0);
                inspirationTab.setSelected(1 == position);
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
        currentPage = 0;
        if (getIntent() != null) {
            // Starting page comes from the launch extra and defaults to 0; tabs are selected
            // directly as well, so they are right before any pager callback arrives.
            currentPage = getIntent().getIntExtra("EXTRA_PAGE_INDEX", 0);
        }
        advancedPaintingTab.setSelected(currentPage == 0);
        inspirationTab.setSelected(1 == currentPage);
        contentPager.setCurrentItem(currentPage);

        // Opens the login screen on top when no user is logged in; this activity stays underneath.
        if(!UserCache.getInstance().isUserLogin()){
            NavigationUtils.openLogin(this);
        }
    }

    @Override
    public void onEventResult(int action, Intent event) {
        super.onEventResult(action, event);
        // Actions 4 and 6 close the screen and 20 shows the VIP invite dialog; any other action
        // gets only the base handling.
        switch (action) {
            case 4:
            case 6:
                finish();
                break;
            case 20:
                VipInviteDialog.showInviteDialog(getSupportFragmentManager());
                break;
        }
    }

    @Override
    public void onInspirationClick() {
        // Called by the advanced fragment to show the template list page.
        contentPager.setCurrentItem(1);
    }
}
