/*
 * Hosts TemplateFragment pages under a title bar holding two tabs, and opens with a circular
 * reveal of the content plus a rotating close icon. If the intent carries a non-zero
 * templateTagId, a single fragment is set up with that tag id and the close button is hidden;
 * otherwise the first tab is shown. A tab click updates both tabs' selected state and puts one of
 * two reused fragment instances into fullscreenFrame, passing the page index as the "pager"
 * argument. View lookups go through findViewCached, which stores each view found by id in a map.
 */
package com.dalnevel.poster.activity;

import android.animation.Animator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalnevel.poster.R;
import com.dalnevel.poster.fragment.TemplateFragment;
import com.dalnevel.poster.ui.TitleBar;
import com.dalnevel.poster.util.ColorUtil;
import com.dalnevel.poster.util.DisplayUtils;

import java.util.HashMap;

/**
 * 模板收藏夹页面
 */
public final class TemplateCollectionActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Duration in milliseconds shared by the reveal and the close-icon rotation.
     */
    final private long revealDuration = 300;
    /**
     * Raises the reveal centre above the bottom edge; see startRevealAnimation.
     */
    private int revealOffset = DisplayUtils.dpToPx(21);
    private TemplateFragment allTemplateFragment;
    private TemplateFragment collectedTemplateFragment;
    private long templateTagId;
    /**
     * Raw map from boxed view id to View, created lazily by findViewCached.
     */
    private HashMap viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_collections);
        initViews();
        startRevealAnimation();
    }

    private void initViews() {
        final TitleBar titleBar = (TitleBar) findViewCached(R.id.titleBar);
        titleBar.setOnBackBtnClickListener(new TitleBar.OnBackBtnClickListener() {
            @Override
            public void onBackBtnClick() {
                TemplateCollectionActivity.this.finish();
            }
        });
        // Inflated with titleBar as parent but not attached, then added with constraints on all
        // four sides of the parent, which centre a 224x27dp box.
        final View titleCenterView = LayoutInflater.from(this).inflate(R.layout.layout_common_size_title_center, titleBar, false);
        final ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(DisplayUtils.dpToPx(224), DisplayUtils.dpToPx(27));
        lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        titleBar.addView(titleCenterView, lp);
        final TextView tvCommonSize = (TextView) findViewCached(R.id.tvCommonSize);
        final TextView tvCollectTemplate = (TextView) findViewCached(R.id.tvCollectTemplate);
        final ImageView ivClose = (ImageView) findViewCached(R.id.ivClose);
        tvCommonSize.setSelected(true);
        tvCommonSize.setOnClickListener(this);
        tvCollectTemplate.setOnClickListener(this);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        allTemplateFragment = new TemplateFragment();
        collectedTemplateFragment = new TemplateFragment();
        Intent intent = getIntent();
        if (null != intent) {
            // 0 is the default when the extra is missing, meaning no tag.
            templateTagId = intent.getLongExtra("templateTagId", 0);
            if (0 != templateTagId) {
                addFragment(TemplateFragment.CONSTANTS.getPagerTemplate());
                ivClose.setVisibility(View.GONE);
                // Returning here skips switchFragment(0), so only the tag-specific fragment is
                // added.
                return;
            }
        }
        switchFragment(0);
    }

    @Override
    protected int getStatusBarColor() {
        return ColorUtil.parseColor("#ffffff");
    }

    private void startRevealAnimation() {
        // Posted so the content view has been measured before its size is read.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // ViewAnimationUtils.createCircularReveal exists only from API 21; older
                    // devices get just the rotation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int width = contentView.getMeasuredWidth();
                        int height = contentView.getMeasuredHeight();
                        // Centre x is half the width and centre y is height minus 21dp minus 15dp;
                        // the radius grows from 0 to the full height. Example: height 2000px at
                        // density 3 gives y = 2000 - 63 - 45 = 1892.
                        Animator animator = ViewAnimationUtils.createCircularReveal(contentView, width/2, height - getRevealOffset() - DisplayUtils.dpToPx(15), 0, height);
                        animator.setDuration(revealDuration);
                        animator.start();
                    }
                    // Rotates the close icon from 135 to 0 degrees about its own centre;
                    // setFillAfter keeps the final angle.
                    RotateAnimation animation = new RotateAnimation(135, 0,
                            Animation.RELATIVE_TO_SELF, 0.5F,
                            Animation.RELATIVE_TO_SELF, 0.5F);
                    animation.setDuration(revealDuration);
                    animation.setFillAfter(true);
                    contentView.findViewById(R.id.ivClose).startAnimation(animation);
                } catch (Exception e) {
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Both tabs' selected state is set from the clicked view, so exactly one tab stays
        // selected.
        final TextView tvCommonSize = (TextView) findViewCached(R.id.tvCommonSize);
        final TextView tvCollectTemplate = (TextView) findViewCached(R.id.tvCollectTemplate);
        tvCommonSize.setSelected(v == tvCommonSize);
        tvCollectTemplate.setSelected(v == tvCollectTemplate);
        if (v == tvCommonSize) {
            switchFragment(0);
        }
        if (v == tvCollectTemplate) {
            switchFragment(1);
        }
    }

    /**
     * 切换子页面
     * @param pager 切换到第几页
     */
    private void switchFragment(int pager) {
        // The page index is placed in the arguments before the fragment replaces the frame's
        // contents; a value other than 0 or 1 commits an empty transaction.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("pager", pager);
        if (pager == 0) {
            allTemplateFragment.setArguments(bundle);
            transaction.replace(R.id.fullscreenFrame, allTemplateFragment);
        }
        if (pager == 1) {
            collectedTemplateFragment.setArguments(bundle);
            transaction.replace(R.id.fullscreenFrame, collectedTemplateFragment);
        }
        transaction.commit();
    }

    /**
     * Always uses allTemplateFragment and adds the tag id under the key defined in
     * TemplateFragment.CONSTANTS alongside the page index.
     */
    private void addFragment(int pager) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("pager", pager);
        bundle.putLong(TemplateFragment.CONSTANTS.getKeyTemplateTagId(), templateTagId);
        allTemplateFragment.setArguments(bundle);
        transaction.replace(R.id.fullscreenFrame, allTemplateFragment);
        transaction.commit();
    }

    public int getRevealOffset() {
        return revealOffset;
    }

    @Override
    protected boolean isTranslucentStatusBar() {
        return true;
    }

    /**
     * Finds a view by id and caches it for later lookups.
     */
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view != null) {
            return view;
        }
        view = findViewById(i);
        this.viewCache.put(i, view);
        return view;
    }
}
