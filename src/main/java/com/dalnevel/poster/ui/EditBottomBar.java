/*
 * Bottom toolbar for the poster editor. It inflates its layout, binds the child views, and reports
 * taps on nine function labels to an EditBottomBarListener as integer indices 0–8, with a separate
 * callback for the multi-page icon. A round expand button switches between an intro strip and a
 * horizontally scrolling row of function labels, using a circular reveal and a 135-degree icon
 * rotation; the expanded flag tracks which state it is in. setMode chooses whether the intro strip
 * and the expand button appear at all. The remove-watermark icon leads to login or to the VIP
 * page, depending on the cached user state.
 */
package com.dalnevel.poster.ui;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.activity.LoginActivity;
import com.dalnevel.poster.activity.VipActivity;
import com.dalnevel.poster.user.UserCache;

public class EditBottomBar extends LinearLayout {

    /**
     * Receives the bar's user actions; onFunctionSelected gets the same 0–8 indices that
     * setFunctionEnabled and setFunctionVisibility accept.
     */
    public interface EditBottomBarListener {

        void onFunctionSelected(int function);
        void onMultiPageSelected();

    }

    @BindView(R.id.ll_func_part)
    HorizontalScrollView mFuncPartScrollView;
    @BindView(R.id.ll_intro_part)
    LinearLayout mIntroPartLayout;

    @BindView(R.id.iv_multi_page)
    ImageView mMultiPageImgView;
    @BindView(R.id.iv_view_no_watermark)
    ImageView mRemoveWatermarkImgView;
    @BindView(R.id.fl_expand)
    FrameLayout mExpandLayout;
    @BindView(R.id.iv_expand)
    ImageView mExpandImgView;

    @BindView(R.id.tv_crop)
    TextView mCropTxtView;
    @BindView(R.id.tv_template)
    TextView mTemplateTxtView;
    @BindView(R.id.tv_background)
    TextView mBackgroundTxtView;
    @BindView(R.id.tv_text)
    TextView mTextTxtView;
    @BindView(R.id.tv_photo)
    TextView mPhotoTxtView;
    @BindView(R.id.tv_sticky)
    TextView mStickyTxtView;
    @BindView(R.id.tv_bg_frame)
    TextView mBgFrameTxtView;
    @BindView(R.id.tv_watermark)
    TextView mWatermarkTxtView;
    @BindView(R.id.tv_mark)
    TextView mMarkTxtView;

    /**
     * Null until setOnEditBottomBarListener is called; every click handler checks it, so taps
     * before then are dropped.
     */
    private EditBottomBarListener listener;

    /**
     * Becomes true only after expandFuncPart has started its animations, and returns to false when
     * the collapse animation ends rather than when it starts, so onExpandClick keeps choosing
     * collapse while a collapse is running.
     */
    private boolean expanded = false;

    public EditBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before ButterKnife.bind, which looks up the ids among the children
        // just added to this layout; the @BindView fields are null until then.
        LayoutInflater.from(context).inflate(R.layout.layout_edit_bottom_bar, this);
        ButterKnife.bind(this);
        // The remove-watermark icon is shown only to non-VIP users, judged once at construction;
        // later changes need setRemoveWatermarkVisibility.
        mRemoveWatermarkImgView.setVisibility(UserCache.getInstance().isVip() ? GONE : VISIBLE);
        // Starts in mode 0, with the function row, the intro strip and the expand button all
        // visible while expanded is still false.
        setMode(0);
    }

    /**
     * Reveals the function row as a circle that grows from the middle of its right edge (x = w, y
     * = h/2) to radius w. For example, a 600x80 row reveals from (600, 40), with the radius going
     * from 0 to 600 px over 500 ms.
     */
    private void expandFuncPart() {
        try {
            mFuncPartScrollView.setVisibility(VISIBLE);
            // Uses the measured size, so it relies on the row having been measured in an earlier
            // layout pass; a measured width of 0 gives an end radius of 0.
            int w = mFuncPartScrollView.getMeasuredWidth();
            int h = mFuncPartScrollView.getMeasuredHeight();
            Animator animator = ViewAnimationUtils.createCircularReveal(mFuncPartScrollView,
                    w, h / 2,
                    0, w);
            animator.setDuration(500).start();
            RotateAnimation animation = new RotateAnimation(0, 135,
                    Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            animation.setDuration(500);
            // setFillAfter keeps the icon at 135 degrees after the rotation; collapseFuncPart
            // rotates it from 135 back to 0.
            animation.setFillAfter(true);
            mExpandImgView.startAnimation(animation);
            // Set only after both animations have started, so if anything above throws, the flag
            // stays false while the row is already VISIBLE.
            expanded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shrinks the reveal circle from radius w back to 0 around the same right-edge centre, then
     * hides the row.
     */
    private void collapseFuncPart() {
        try {
            int w = mFuncPartScrollView.getMeasuredWidth();
            int h = mFuncPartScrollView.getMeasuredHeight();
            Animator animator = ViewAnimationUtils.createCircularReveal(mFuncPartScrollView,
                    w, h / 2,
                    w, 0);
            animator.setDuration(500);
            // Visibility and the flag change in onAnimationEnd so the row stays drawn while it
            // shrinks; the intro strip comes back only once the row is GONE.
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mFuncPartScrollView.setVisibility(GONE);
                    mIntroPartLayout.setVisibility(VISIBLE);
                    expanded = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
            RotateAnimation animation = new RotateAnimation(135, 0,
                    Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            animation.setDuration(500);
            animation.setFillAfter(true);
            mExpandImgView.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // function indices: 0 template, 1 background, 2 photo, 3 text, 4 sticky,
    // 5 mark, 6 crop, 7 background frame, 8 watermark
    public void setFunctionEnabled(int function, boolean enabled) {
        TextView textView = null;
        switch (function) {
            case 0:
                textView = mTemplateTxtView;
                break;
            case 1:
                textView = mBackgroundTxtView;
                break;
            case 2:
                textView = mPhotoTxtView;
                break;
            case 3:
                textView = mTextTxtView;
                break;
            case 4:
                textView = mStickyTxtView;
                break;
            case 5:
                textView = mMarkTxtView;
                break;
            case 6:
                textView = mCropTxtView;
                break;
            case 7:
                textView = mBgFrameTxtView;
                break;
            case 8:
                textView = mWatermarkTxtView;
                break;
        }
        // Any index outside 0–8 leaves textView null, so the call does nothing.
        if (textView != null) {
            textView.setEnabled(enabled);
        }
    }

    /**
     * Uses the same index table and out-of-range no-op as setFunctionEnabled; visibility is a View
     * constant such as VISIBLE or GONE.
     */
    public void setFunctionVisibility(int function, int visibility) {
        TextView textView = null;
        switch (function) {
            case 0:
                textView = mTemplateTxtView;
                break;
            case 1:
                textView = mBackgroundTxtView;
                break;
            case 2:
                textView = mPhotoTxtView;
                break;
            case 3:
                textView = mTextTxtView;
                break;
            case 4:
                textView = mStickyTxtView;
                break;
            case 5:
                textView = mMarkTxtView;
                break;
            case 6:
                textView = mCropTxtView;
                break;
            case 7:
                textView = mBgFrameTxtView;
                break;
            case 8:
                textView = mWatermarkTxtView;
                break;
        }
        if (textView != null) {
            textView.setVisibility(visibility);
        }
    }

    @OnClick(R.id.iv_expand)
    public void onExpandClick() {
        if (!expanded) {
            mIntroPartLayout.setVisibility(GONE);
            mFuncPartScrollView.setVisibility(GONE);
            // Both strips are hidden first, and the reveal is posted to the row's message queue so
            // it runs after this click returns rather than inside it.
            mFuncPartScrollView.post(() -> expandFuncPart());
        } else {
            // The collapse is posted the same way; expanded stays true until its animation ends.
            mFuncPartScrollView.post(() -> collapseFuncPart());
        }
    }

    @OnClick({R.id.tv_crop, R.id.tv_template, R.id.tv_background, R.id.tv_text, R.id.tv_photo,
            R.id.tv_sticky, R.id.tv_bg_frame, R.id.tv_watermark, R.id.tv_mark})
    public void onFunctionClick(View v) {
        // -1 marks an unmatched id. The ids map to the same numbers as the table in
        // setFunctionEnabled, for example tv_crop gives 6.
        int function = -1;
        int id = v.getId();
        if (R.id.tv_crop == id) {
            function = 6;
        } else if (R.id.tv_template == id) {
            function = 0;
        } else if (R.id.tv_background == id) {
            function = 1;
        } else if (R.id.tv_text == id) {
            function = 3;
        } else if (R.id.tv_photo == id) {
            function = 2;
        } else if (R.id.tv_sticky == id) {
            function = 4;
        } else if (R.id.tv_bg_frame == id) {
            function = 7;
        } else if (R.id.tv_watermark == id) {
            function = 8;
        } else if (R.id.tv_mark == id) {
            function = 5;
        }

        if (function != -1 && listener != null) {
            listener.onFunctionSelected(function);
        }
    }

    @OnClick(R.id.iv_multi_page)
    public void onMultiPageClick() {
        if (listener != null) {
            listener.onMultiPageSelected();
        }
    }

    @OnClick(R.id.iv_view_no_watermark)
    public void onRemoveWatermarkClick() {
        // Logged-out users are sent to login; logged-in users open the VIP page, which receives a
        // fixed source tag string.
        if (!UserCache.getInstance().isUserLogin()) {
            LoginActivity.start(getContext());
        } else {
            VipActivity.start(getContext(), "vippage_edit_bottom_bar");
        }
    }

    public void setExpandViewEnable(boolean enable) {
        mExpandImgView.setEnabled(enable);
    }

    // mode 0 shows the intro part and expand button, mode 1 hides them
    public void setMode(int mode) {
        // Modes other than 0 and 1 are ignored. Both modes make the function row visible; mode 1
        // also hides the intro strip and the frame that holds the expand button.
        if (0 != mode && 1 != mode) {
            return;
        }
        mFuncPartScrollView.setVisibility(VISIBLE);
        mIntroPartLayout.setVisibility(1 == mode ? GONE : VISIBLE);
        mExpandLayout.setVisibility(1 == mode ? GONE : VISIBLE);
    }

    public void setMulitPageVisibility(int visibility) {
        mMultiPageImgView.setVisibility(visibility);
    }

    public void setMultiPageEnable(boolean enable) {
        mMultiPageImgView.setEnabled(enable);
    }

    public void setOnEditBottomBarListener(EditBottomBarListener listener) {
        this.listener = listener;
    }

    /**
     * Overrides the VIP-based choice made in the constructor.
     */
    public void setRemoveWatermarkVisibility(int visibility) {
        mRemoveWatermarkImgView.setVisibility(visibility);
    }
}
