/*
 * Vertical button showing an icon above a one-line label, configured from XML attributes. initView
 * creates both children, reads the label text, colour and size and the icon resource and size from
 * styled attributes, and registers the bar as its own click listener. Listeners set from outside
 * are stored separately and called from onClick. Enabled and selected states are passed down to
 * both children so their state-dependent drawables and colours follow the bar.
 */
package com.dalnevel.poster.ui;

import android.content.Context;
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

import com.dalnevel.poster.R;
import com.dalnevel.poster.l.DensityUtils;
import com.dalnevel.poster.l.ColorUtils;

public class EditBarView extends LinearLayout implements View.OnClickListener {

    /**
     * Default icon box of 30dp converted to pixels, and a default label size of 11 that is applied
     * as sp.
     */
    private int iconWidth = DensityUtils.dp(30);
    private int iconHeight = DensityUtils.dp(30);
    private float textSize = 11.0f;

    private ImageView iconView;
    private TextView labelView;
    /**
     * Listener given through setOnClickListener; the framework's own listener slot always holds
     * this view.
     */
    private OnClickListener clickListener;

    public EditBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        iconView = new ImageView(getContext());
        labelView = new TextView(getContext());
        labelView.setMaxLines(1);

        LayoutParams l = new LayoutParams(iconWidth, iconHeight);
        addView(iconView, l);

        l = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(labelView, l);

        // Without attributes the label stays empty and the 30dp icon box has neither image nor
        // background.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EditBarView);

            // attribute indices within R.styleable.EditBarView
            String text = typedArray.getString(3);
            int textColor = typedArray.getColor(4, getResources().getColor(R.color.mainColor));
            // getDimension returns pixels, so a dimension attribute is applied as px; the 11
            // default is applied as sp.
            float textSize = typedArray.getDimension(5, this.textSize);
            // 0 means the icon attribute is not set, and the branch below chooses a white fill
            // instead.
            int iconRes = typedArray.getResourceId(1, 0);
            int iconWidth = typedArray.getDimensionPixelSize(2, this.iconWidth);
            int iconHeight = typedArray.getDimensionPixelSize(0, this.iconHeight);


            labelView.setText(text);
            labelView.setTextColor(textColor);
            labelView.setTextSize(typedArray.hasValue(5) ? TypedValue.COMPLEX_UNIT_PX : TypedValue.COMPLEX_UNIT_SP, textSize);
            labelView.setIncludeFontPadding(false);

            if (iconRes != 0) {
                iconView.setImageResource(iconRes);
            } else {
                iconView.setBackgroundColor(ColorUtils.parseColor("#ffffff"));
            }

            // Reuses the params given when the icon was added, replacing the default size with the
            // attribute values.
            l = (LayoutParams) iconView.getLayoutParams();
            l.width = iconWidth;
            l.height = iconHeight;

            iconView.setLayoutParams(l);
            // Recycled only after every attribute read above, since a recycled TypedArray may not
            // be read again.
            typedArray.recycle();
        }

        // Calls super directly because this class's override would store the bar as clickListener,
        // and onClick would then call itself without end.
        super.setOnClickListener(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        iconView.setEnabled(enabled);
        labelView.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        iconView.setSelected(selected);
        labelView.setSelected(selected);
    }

    public void setImageRes(@DrawableRes int resId) {
        iconView.setImageResource(resId);
    }


    /**
     * Keeps the listener for onClick to forward to, leaving the bar itself registered with the
     * framework.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        this.clickListener = l;
    }

    @Override
    public void onClick(View v) {
        // Forwards only clicks on the bar itself, not clicks passed in from other views.
        if (v == this) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    }

    public void setText(@StringRes int textRes) {
        String text = getResources().getString(textRes);
        labelView.setText(text);
    }

}
