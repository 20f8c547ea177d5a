/*
 * Bottom toolbar of an editing screen that inflates its layout, routes every click through
 * onClick, and passes page-select, shrink and function choices to an optional
 * OnEditBottomBarListener. setMode picks the layout: mode 0 shows all function buttons plus the
 * introduce part and expand frame, mode 1 shows all buttons alone, and mode 2 shows three wider
 * buttons plus a shrink button. The expand button calls animateExpand, which posts one of four
 * show or hide routines to the function scroll and reads the expanded flag to pick the direction.
 * CollapseListener shares that flag, together with the package-visible functionScroll,
 * introducePart and mode, to finish an animated collapse.
 */
package com.elrebex.base.ui;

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

import com.elrebex.base.R;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.DisplayUtils;

/**
 * 编辑页面底部功能区
 */
public class EditBottomBar extends LinearLayout implements View.OnClickListener
{
    /**
     * Function type codes passed to OnEditBottomBarListener.onFunctionSelected and accepted by
     * setFunctionEnabled and setFunctionVisibility. Any other value is ignored by both setters.
     */
    private static final int FUNCTION_TEMPLATE = 0;
    /**
     * These codes are private, so code outside the class must pass the raw numbers 0 to 9; the
     * crop button reports FUNCTION_IMAGE (6).
     */
    private static final int FUNCTION_BACKGROUND = 1;
    private static final int FUNCTION_PHOTO = 2;
    private static final int FUNCTION_TEXT = 3;
    private static final int FUNCTION_STICKY = 4;
    private static final int FUNCTION_MARK = 5;
    private static final int FUNCTION_IMAGE = 6;
    private static final int FUNCTION_BGFRAME = 7;
    private static final int FUNCTION_WATERMARK = 8;
    private static final int FUNCTION_LABEL = 9;

    /**
     * Package-visible, like introducePart, so CollapseListener can change their visibility after a
     * collapse.
     */
    HorizontalScrollView functionScroll;
    LinearLayout introducePart;
    private TextView multiPageText;
    private ImageView removeWatermarkView; // 去除水印
    private FrameLayout expandFrame;
    private ImageView expandView;  // 展开收起按钮
    private ImageView shrinkView;  // 收起按钮，仅模式 2 可见
    private TextView cropText;
    private TextView templateText;
    private TextView backgroundText;
    private TextView textText;
    private TextView photoText;
    private TextView stickyText;
    private TextView bgFrameText;
    private TextView watermarkText;  // 水印
    private TextView markText; // 角标
    private TextView labelText; // 标签

    /**
     * Read by hideBarWithoutAnimation and CollapseListener: after hiding, the introduce part
     * reappears only when this is 0.
     */
    int mode = 0; // 取值 0、1、2；2 为大图模式
    /**
     * Tracks whether the function scroll is shown. The two animated branches read it, and only the
     * animation and the setters change it, so it can disagree with the real visibility if
     * setExpanded is called directly.
     */
    boolean expanded = false;
    /**
     * May stay null; every callback site checks it, so clicks are dropped until a listener is set.
     */
    private OnEditBottomBarListener listener;

    public EditBottomBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public EditBottomBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Passing this as root attaches the inflated children to the bar, so the findViewById
        // calls below search them and must follow the inflate.
        LayoutInflater.from(context).inflate(R.layout.view_edit_bottombar, this);
        functionScroll = findViewById(R.id.scrollv_function_part);
        introducePart = findViewById(R.id.llayout_introduce_part);
        multiPageText = findViewById(R.id.txt_multi_page);
        removeWatermarkView = findViewById(R.id.imgv_remove_watermark);
        expandFrame = findViewById(R.id.flayout_expand);
        expandView = findViewById(R.id.imgv_expand);
        shrinkView = findViewById(R.id.imgv_function_shrink);
      
        cropText = findViewById(R.id.txt_function_crop);
        templateText = findViewById(R.id.txt_function_template);
        backgroundText = findViewById(R.id.txt_function_background);
        textText = findViewById(R.id.txt_function_text);
        photoText = findViewById(R.id.txt_function_photo);
        stickyText = findViewById(R.id.txt_function_sticky);
        bgFrameText = findViewById(R.id.txt_function_bgframe);
        watermarkText = findViewById(R.id.txt_function_watermark);
        markText = findViewById(R.id.txt_function_mark);
        labelText = findViewById(R.id.txt_function_label);
      
        multiPageText.setOnClickListener(this);
        removeWatermarkView.setOnClickListener(this);
        expandView.setOnClickListener(this);
        shrinkView.setOnClickListener(this);
      
        cropText.setOnClickListener(this);
        templateText.setOnClickListener(this);
        backgroundText.setOnClickListener(this);
        textText.setOnClickListener(this);
        photoText.setOnClickListener(this);
        stickyText.setOnClickListener(this);
        bgFrameText.setOnClickListener(this);
        watermarkText.setOnClickListener(this);
        markText.setOnClickListener(this);
        labelText.setOnClickListener(this);
      
        // VIP status is read once here; later changes show only if a caller uses
        // setRemoveWatermarkVisibility.
        removeWatermarkView.setVisibility(UserCache.getInstance().isVip() ? GONE : VISIBLE);

        // setMode(0) makes the scroll visible but leaves expanded false, so the first expand tap
        // takes the hide-then-reveal branch rather than collapsing.
        setMode(0);
    }

    /**
     * isExpand chooses animated versus instant, not the direction; the direction comes from
     * expanded. For example, animateExpand(true) with expanded false reveals with animation, and
     * with expanded true collapses with animation, while animateExpand(false) toggles the same way
     * with no animation.
     */
    public void animateExpand(boolean isExpand)
    {
        if(isExpand)
        {
            if(!expanded)
            {
                // Both parts are hidden first so a reveal starts from an empty bar; the work
                // itself is posted to run on a later turn of the UI thread's queue instead of
                // inside this call.
                introducePart.setVisibility(GONE);
                functionScroll.setVisibility(GONE);

                functionScroll.post(()->{
                    expandBarAnimated();
                });
            }
            else
            {
                functionScroll.post(()->{
                    collapseBarAnimated();
                });
            }
        }
        else
        {
            if(!expanded)
            {
                introducePart.setVisibility(GONE);
                functionScroll.setVisibility(GONE);

                functionScroll.post(()->{
                    showBarWithoutAnimation();
                });
            }
            else
            {
                functionScroll.post(()->{
                    hideBarWithoutAnimation();
                });
            }
        }
    }

    /**
     * Reveals the scroll with a 500 ms circle centred on its right edge at half height, with the
     * radius growing from 0 to the width; with width 1080 and height 200, the centre is (1080,
     * 100). The expand icon turns to 135 degrees at the same time.
     */
    private void expandBarAnimated() // 有动画效果的显示
    {
        try
        {
            functionScroll.setVisibility(VISIBLE);
            int width = functionScroll.getMeasuredWidth();
            int height = functionScroll.getMeasuredHeight();
            /**定义了一个动画*/
            Animator animator = ViewAnimationUtils.createCircularReveal(functionScroll, width, height / 2, 0, width);
            animator.setDuration(500);
            animator.start();

            Animation rotateAnimation = new RotateAnimation(0f,135f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(500);
            // Fill-after keeps the icon at its final angle; a view animation otherwise snaps back
            // when it ends.
            rotateAnimation.setFillAfter(true);
            expandView.startAnimation(rotateAnimation);
            // Set at once rather than at animation end, so a second tap during the 500 ms reveal
            // already takes the collapse branch.
            expanded = true;
        }
        catch(Exception e)
        {
            // Any exception from building or starting the animations is printed and swallowed; if
            // it comes before the last line, expanded keeps its old value while the scroll may
            // already be visible.
            e.printStackTrace();
        }
    }

    /**
     * Mirror of expandBarAnimated: same centre, with the radius shrinking from the width to 0 and
     * the icon turning back from 135 to 0 degrees. The scroll stays visible and expanded stays
     * true until CollapseListener runs at the end, so a tap within those 500 ms starts another
     * collapse.
     */
    private void collapseBarAnimated() // 有动画效果的隐藏
    {
        try
        {
            int width = functionScroll.getMeasuredWidth();
            int height = functionScroll.getMeasuredHeight();
            /**定义了一个动画*/
            Animator animator = ViewAnimationUtils.createCircularReveal(functionScroll, width, height / 2, width, 0);
            animator.setDuration(500);
            // The listener's onAnimationEnd hides the scroll and clears expanded.
            animator.addListener(new CollapseListener(this));
            animator.start();

            Animation rotateAnimation = new RotateAnimation(135f,0f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(500);
            rotateAnimation.setFillAfter(true);
            expandView.startAnimation(rotateAnimation);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Instant counterpart of expandBarAnimated: a zero-duration rotation with fill-after sets the
     * icon straight to 135 degrees.
     */
    private void showBarWithoutAnimation() // 无动画效果的显示
    {
        try
        {
            functionScroll.setVisibility(VISIBLE);
            Animation rotateAnimation = new RotateAnimation(0f,135f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(0);
            rotateAnimation.setFillAfter(true);
            expandView.startAnimation(rotateAnimation);
            expanded = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Instant counterpart of the collapse; it updates visibility and expanded at once instead of
     * through CollapseListener.
     */
    private void hideBarWithoutAnimation() // 无动画效果的隐藏
    {
        try
        {
            functionScroll.setVisibility(GONE);
            introducePart.setVisibility(mode == 0 ? VISIBLE : GONE);
            expanded = false;

            Animation rotateAnimation = new RotateAnimation(135f,0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(0);
            rotateAnimation.setFillAfter(true);
            expandView.startAnimation(rotateAnimation);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Maps the clicked button's id to a function code by a chain of comparisons. Ids that match no
     * button give -1, which is never sent; for example, tapping the crop button sends
     * FUNCTION_IMAGE (6).
     */
    public void onFunctionClick(View view)
    {
        int id = view.getId();
        int functionType;
        if(R.id.txt_function_crop == id)
        {
            functionType = FUNCTION_IMAGE;
        }
        else if(R.id.txt_function_template == id)
        {
            functionType = FUNCTION_TEMPLATE;
        }
        else if(R.id.txt_function_background == id)
        {
            functionType = FUNCTION_BACKGROUND;
        }
        else if(R.id.txt_function_text == id)
        {
            functionType = FUNCTION_TEXT;
        }
        else if(R.id.txt_function_photo == id)
        {
            functionType = FUNCTION_PHOTO;
        }
        else if(R.id.txt_function_sticky == id)
        {
            functionType = FUNCTION_STICKY;
        }
        else if(R.id.txt_function_bgframe == id)
        {
            functionType = FUNCTION_BGFRAME;
        }
        else if(R.id.txt_function_watermark == id)
        {
            functionType = FUNCTION_WATERMARK;
        }
        else if(R.id.txt_function_mark == id)
        {
            functionType = FUNCTION_MARK;
        }
        else if(R.id.txt_function_label == id)
        {
            functionType = FUNCTION_LABEL;
        }
        else
        {
            functionType = -1;
        }

        if(functionType != -1 && listener != null)
        {
            listener.onFunctionSelected(functionType);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Four control ids are handled here; every other id goes to onFunctionClick, which drops
        // ids it does not know.
        int id = v.getId();
        if(R.id.txt_multi_page == id)
        {
            onMultiPageClick();
        }
        else if(R.id.imgv_remove_watermark == id) // 去除水印
        {
            onRemoveWatermarkClick();
        }
        else if(R.id.imgv_expand == id)
        {
            expand();
        }
        else if(R.id.imgv_function_shrink == id)
        {
            onShrinkClick();
        }
        else  // 功能区按钮被点击
        {
            onFunctionClick(v);
        }
    }

    /**
     * Always takes the animated path, so each call toggles the bar with animation.
     */
    public void expand()
    {
        animateExpand(true);
    }

    public void onRemoveWatermarkClick() // 去除水印
    {
        // Opens the VIP page, passing a fixed source tag string.
        NavigationUtils.openVipDefault(getContext(), "vippage_edit_bottom_bar");
    }

    public void onShrinkClick()
    {
        // Reached from the shrink button, which setMode makes visible only in mode 2.
        if(listener != null)
        {
            listener.onShrink();
        }
    }

    public void onMultiPageClick()
    {
        if(listener != null)
        {
            listener.onOpenPageSelect();
        }
    }

    /**
     * 设置展开按钮是否可用
     */
    public void setExpandViewEnable(boolean enable)
    {
        // Disabling the button blocks only the tap route to expand(); direct calls to expand or
        // animateExpand still run.
        expandView.setEnabled(enable);
    }

    /**
     * 设置视图类型对应的功能按钮是否可用
     */
    public void setFunctionEnabled(int functionType, boolean enable)
    {
        // Each code affects exactly one button; enabled state is independent of the visibility
        // that setMode and setFunctionVisibility set.
        switch(functionType)
        {
            case FUNCTION_TEMPLATE:
                templateText.setEnabled(enable);
                break;
            case FUNCTION_BACKGROUND:
                backgroundText.setEnabled(enable);
                break;
            case FUNCTION_PHOTO:
                photoText.setEnabled(enable);
                break;
            case FUNCTION_TEXT:
                textText.setEnabled(enable);
                break;
            case FUNCTION_STICKY:
                stickyText.setEnabled(enable);
                break;
            case FUNCTION_MARK:
                markText.setEnabled(enable);
                break;
            case FUNCTION_IMAGE:
                cropText.setEnabled(enable);
                break;
            case FUNCTION_BGFRAME:
                bgFrameText.setEnabled(enable);
                break;
            case FUNCTION_WATERMARK:
                watermarkText.setEnabled(enable);
                break;
            case FUNCTION_LABEL:
                labelText.setEnabled(enable);
                break;
        }
    }

    /**
     * Changes only the flag, not visibility or the icon; for example, setExpanded(true) while the
     * scroll is hidden makes the next expand() run the collapse animation.
     */
    public void setExpanded(boolean isExpand)
    {
        this.expanded = isExpand;
    }

    public void setMulitPageNumber(int pageNum)
    {
        multiPageText.setText(String.valueOf(pageNum));
    }

    public void setMulitPageVisibility(int visibility)
    {
        multiPageText.setVisibility(visibility);
    }

    public void setMultiPageEnable(boolean enabled)
    {
        multiPageText.setEnabled(enabled);
    }

    public void setOnEditBottomBarListener(OnEditBottomBarListener listener)
    {
        this.listener = listener;
    }

    public void setRemoveWatermarkVisibility(int visibility)
    {
        removeWatermarkView.setVisibility(visibility);
    }

    public void setMode(int mode)
    {
        // Values other than 0, 1 and 2 return before any state changes.
        if(mode != 0 && mode != 1 && mode != 2)
        {
            return;
        }

        this.mode = mode;

        // The scroll is forced visible in every mode, while expanded is left unchanged.
        functionScroll.setVisibility(VISIBLE);

        // Mode 2 shows only the shrink button, mode 0 shows only the introduce part and expand
        // frame, and mode 1 shows none of the three.
        shrinkView.setVisibility(2 == mode ? VISIBLE : GONE);
        introducePart.setVisibility(0 == mode ? VISIBLE : GONE);
        expandFrame.setVisibility(0 == mode ? VISIBLE : GONE);

        // These casts require the three buttons' layout params to be LinearLayout.LayoutParams,
        // which LayoutParams resolves to inside this class.
        LinearLayout.LayoutParams backgroundParams = (LayoutParams) backgroundText.getLayoutParams();
        LinearLayout.LayoutParams textParams = (LayoutParams) textText.getLayoutParams();
        LinearLayout.LayoutParams stickyParams = (LayoutParams) stickyText.getLayoutParams();

        // getDimension returns pixels as a float, truncated here to an int; modes 0 and 1 keep
        // this width.
        int width = (int) getContext().getResources().getDimension(R.dimen.edit_bottombar_function_width);

        if(2 == mode) // 大图

        {
            // Splits the screen width less 50 dp among the three visible buttons; if the screen
            // width is 1080 and dpToPx(50f) returns 150, each button gets (1080 - 150) / 3 = 310.
            width = (int) ((DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dpToPx(50f)) / 3f);
            cropText.setVisibility(GONE);
            templateText.setVisibility(GONE);
            backgroundText.setVisibility(VISIBLE);
            textText.setVisibility(VISIBLE);
            photoText.setVisibility(GONE);
            stickyText.setVisibility(VISIBLE);
            bgFrameText.setVisibility(GONE);
            watermarkText.setVisibility(GONE);
            markText.setVisibility(GONE);
            labelText.setVisibility(GONE);
        }
        else      // 全部
        {
            cropText.setVisibility(VISIBLE);
            templateText.setVisibility(VISIBLE);
            backgroundText.setVisibility(VISIBLE);
            textText.setVisibility(VISIBLE);
            photoText.setVisibility(VISIBLE);
            stickyText.setVisibility(VISIBLE);
            bgFrameText.setVisibility(VISIBLE);
            watermarkText.setVisibility(VISIBLE);
            markText.setVisibility(VISIBLE);
            labelText.setVisibility(VISIBLE);
        }

        // The width is reassigned in every mode, so leaving mode 2 restores the dimen width;
        // setLayoutParams requests a new layout.
        backgroundParams.width = width;
        backgroundText.setLayoutParams(backgroundParams);

        textParams.width = width;
        textText.setLayoutParams(textParams);

        stickyParams.width = width;
        stickyText.setLayoutParams(stickyParams);
    }

    /**
     * A later setMode call resets these visibilities to its own pattern.
     */
    public void setFunctionVisibility(int functionType, int visibility)
    {
        switch(functionType)
        {
            case FUNCTION_TEMPLATE:
                templateText.setVisibility(visibility);
                break;
            case FUNCTION_BACKGROUND:
                backgroundText.setVisibility(visibility);
                break;
            case FUNCTION_PHOTO:
                photoText.setVisibility(visibility);
                break;
            case FUNCTION_TEXT:
                textText.setVisibility(visibility);
                break;
            case FUNCTION_STICKY:
                stickyText.setVisibility(visibility);
                break;
            case FUNCTION_MARK:
                markText.setVisibility(visibility);
                break;
            case FUNCTION_IMAGE:
                cropText.setVisibility(visibility);
                break;
            case FUNCTION_BGFRAME:
                bgFrameText.setVisibility(visibility);
                break;
            case FUNCTION_WATERMARK:
                watermarkText.setVisibility(visibility);
                break;
            case FUNCTION_LABEL:
                labelText.setVisibility(visibility);
                break;
        }
    }

    /**
     * onShrink comes from the shrink button, onOpenPageSelect from the page-count text, and
     * onFunctionSelected from the function buttons with one of the codes above.
     */
    public interface OnEditBottomBarListener
    {
        void onShrink();

        void onOpenPageSelect();

        void onFunctionSelected(int functionType);
    }

}
