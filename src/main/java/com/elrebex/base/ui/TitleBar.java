/*
 * Provides a title bar compound view with a back icon, a title, a right-hand text and a content
 * container, configured from layout attributes at construction. initView inflates the layout, sets
 * the elevation and looks up the child views. When attributes are given, it applies the title,
 * right text, colors and back icon from the styled attribute array. A click on the back icon goes
 * to a registered back listener, or, when none is set, finishes the hosting Activity if the view's
 * context is one. Public setters change the title and right text afterwards, and setTvRightText
 * and setTvRightColor also make the right text visible.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;

public class TitleBar extends ConstraintLayout implements View.OnClickListener{
    protected TextView leftText,rightText;//左文本和右文本
    protected ImageView backButton; //返回按钮
    protected TextView titleText; // 标题
    protected FrameLayout contentContainer;
    /**
     * Optional. When it is null, a back click falls back to finishing the Activity.
     */
    private OnBackClickListener backListener;
    public interface OnBackClickListener{
        public void onBackClick();
    }

    public TitleBar(Context context,AttributeSet attrs){
        super(context, attrs);
        initView(attrs);
    }

    private void showRightText() {
        rightText.setVisibility(VISIBLE);
    }


    /**
     * 初始化布局文件
     */
    protected void initView(AttributeSet attrs){
        setElevation(DisplayUtils.dpToPx(2.0F));
        LayoutInflater.from(getContext()).inflate(R.layout.widget_title_bar,this,true);
        titleText = findViewById(R.id.title);
        rightText = findViewById(R.id.tv_right);
        backButton = findViewById(R.id.iv_back);
        contentContainer = findViewById(R.id.container);
        LinearLayout titleLayout = findViewById(R.id.title_layout);
        // Only the back icon gets this view as its click listener; clicks on the right text are
        // wired separately through setOnRightTextViewOnClickListener.
        backButton.setOnClickListener(this);
        if(attrs != null){
            // Attributes are read by their position in the TitleBar styleable, and the array is
            // recycled at the end of this block.
            TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.TitleBar);
            //设置titleBar内容
            String titleText = a.getString(4);
            String titleRightText = a.getString(3);
            //设置字体颜色
            ColorStateList leftTextColor = a.getColorStateList(1);
            // The title color is applied only when the attribute is present in the layout.
            int titleColor = a.getColor(5,-1);
            //设置左图片
            int leftImage = a.getResourceId(0,-1);
            // The color list read at position 1 goes to the right text; when the attribute is
            // absent the list is null and the layout's color stays.
            if(leftTextColor != null){
                rightText.setTextColor(leftTextColor);
            }

            // -1 is the default when no icon attribute is set, so in that case the layout's own
            // back icon is kept.
            if(leftImage != -1){
                backButton.setImageResource(leftImage);
            }
            //设置字体颜色
            if(a.hasValue(5)){
                this.titleText.setTextColor(titleColor);
            }
            // 如果没有显示文字，隐藏右边文字
            if (TextUtils.isEmpty(titleRightText)) {
                this.rightText.setVisibility(GONE);
            } else {
                this.rightText.setVisibility(VISIBLE);
            }

            this.rightText.setText(titleRightText);
            //设置自定义标题
            this.titleText.setText(titleText);
            a.recycle();
        }
    }

    @Override
    public void onClick(View v){
        if(v == leftText || v == backButton){
            if(backListener != null){
                backListener.onBackClick();
            }else{
                // Finishing happens only when the view's context is itself an Activity; otherwise
                // a back click without a listener does nothing.
                Context mContext = getContext();
                if(mContext instanceof Activity){
                    Activity activity = (Activity)mContext;
                    activity.finish();
                }
            }
        }
    }


    /**
     * A disabled back icon delivers no clicks, so neither the listener nor the finish runs.
     */
    public void setLeftEnable(boolean enable){
        backButton.setEnabled(enable);
    }


    public void setOnBackBtnClickListener(OnBackClickListener listener) {
        backListener = listener;
    }

    public void setOnRightTextViewOnClickListener(OnClickListener l) {
        this.rightText.setOnClickListener(l);
    }

    public void setRightTextColor(@ColorInt int color) {
        this.rightText.setTextColor(color);
    }

    /**
     * 设置标题
     */
    public void setTitle(String title){
        titleText.setText(title);
    }

    public void setTitle(@StringRes int strId) {
        setTitle(getResources().getString(strId));
    }

    /**
     * 设置右边文字颜色
     */
    public void setTvRightColor(@ColorInt int color){
        // Changing the color here also forces the right text visible, unlike setRightTextColor,
        // which leaves visibility unchanged.
        rightText.setTextColor(color);
        showRightText();
    }

    public void setTvRightEnable(boolean enable){
        rightText.setEnabled(enable);
    }

    /**
     * Makes the right text visible even if the initial attributes hid it; an empty string still
     * leaves an empty view shown.
     */
    public void setTvRightText(String text){
        rightText.setText(text);
        showRightText();
    }


}
