/*
 * Builds a vertically centered button with an icon above a one-line label, creating both children
 * in code and styling them from XML attributes. The view registers itself as its own click
 * listener and forwards each click to the listener stored by the overridden setOnClickListener.
 * The enabled and selected states are copied to both children, so selector drawables and color
 * lists follow the bar's state.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.elrebex.base.R;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.DisplayUtils;

public class EditBarView extends LinearLayout implements View.OnClickListener{

    private ImageView imageView;
    private TextView textView;

    /**
     * Default icon size in pixels, used when the XML sets no image size or gives no attributes at
     * all.
     */
    private int imageWidth = DisplayUtils.dpToPx(30.0f);
    private int imageHeight = DisplayUtils.dpToPx(30.0f);
    /**
     * Fallback text size in sp, converted to pixels only when the XML gives no textSize.
     */
    private float textSize = 11;

    /**
     * 按钮点击事件
     */
    private OnClickListener clickListener;

    public EditBarView(Context context, @Nullable AttributeSet attrs){
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attrs){
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        imageView = new ImageView(getContext());
        textView = new TextView(getContext());
        textView.setMaxLines(1);

        LayoutParams imageLayoutParams = new LayoutParams(imageWidth, imageHeight);
        addView(imageView, imageLayoutParams);

        LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(textView, textLayoutParams);

        // With no attributes the label stays empty with the default TextView color and size, and
        // the icon area is blank at 30dp.
        if(attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EditBarView);
            String text = typedArray.getString(R.styleable.EditBarView_text);
            ColorStateList textColor = typedArray.getColorStateList(R.styleable.EditBarView_textColor);
            if (textColor == null) {
                textColor = getResources().getColorStateList(R.color.edit_bar_text_color_selector);
            }
            // getDimension returns pixels, so setTextSize below is given the size in pixels;
            // the fallback of 11 is converted from sp to pixels.
            float textSize = typedArray.getDimension(R.styleable.EditBarView_textSize,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.textSize, getResources().getDisplayMetrics()));
            // A resource id of 0 means no icon was given; the icon area is then filled white
            // instead.
            int imageId = typedArray.getResourceId(R.styleable.EditBarView_imageRes, 0);
            int imageWidth = typedArray.getDimensionPixelSize(R.styleable.EditBarView_imageWidth, this.imageWidth);
            int imageHeight = typedArray.getDimensionPixelSize(R.styleable.EditBarView_imageHeight, this.imageHeight);

            textView.setText(text);
            textView.setTextColor(textColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setIncludeFontPadding(false);

            if (imageId != 0) {
                imageView.setImageResource(imageId);
            } else {
                imageView.setBackgroundColor(FormatUtils.toColorInt("#ffffff"));
            }
            // These are the LinearLayout params passed to addView above, so the cast holds, and
            // resizing them applies the XML size.
            LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            imageView.setLayoutParams(layoutParams);
            typedArray.recycle();
        }

        // The superclass method is called because this class's override only stores the listener.
        // Calling the override would just store this view as clickListener, and onClick would then
        // call itself. The super call also makes the view clickable.
        super.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the bar itself are forwarded; the children have no listeners.
        if(v == this){
            if(clickListener != null){
                clickListener.onClick(v);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        imageView.setEnabled(enabled);
        textView.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        imageView.setSelected(selected);
        textView.setSelected(selected);
    }

    /**
     * The string is resolved from resources; the text color and size set from XML are kept.
     */
    public void setText(@StringRes int resId) {
        String text = getResources().getString(resId);
        textView.setText(text);
    }

    public void setImageRes(@DrawableRes int id){
        imageView.setImageResource(id);
    }

    /**
     * Only the listener to forward to is stored; the view stays registered with itself, so passing
     * null stops forwarding but leaves the view clickable.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        clickListener = listener;
    }
}
