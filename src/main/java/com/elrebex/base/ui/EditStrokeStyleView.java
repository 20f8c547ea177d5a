/*
 * A stroke editor panel with an on/off switch, a width slider and a color swatch that opens a
 * ColorSelectorPopup. Each user action updates the view's own fields (strokeEnabled, strokeWidth,
 * strokeColor) and then reports to a single OnStrokeEditListener. The public setters only change
 * the controls and fields, without calling the listener. Width changes always pass through
 * setStrokeWidth, which writes the slider progress back, so onProgressChanged must compare against
 * the stored width. The color picker opens only after setParentActivity has supplied an Activity.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.model.EditColorInfoModel;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import app.popup.ColorSelectorPopup;

public class EditStrokeStyleView extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        ColorSelectorPopup.OnColorSelectListener {
    private TextView strokeSwitchView = null;
    private SeekBar widthSeekBar = null;
    private TextView widthValueView = null;
    private View colorValueView = null;
    private View disableView = null;
    private Activity parentActivity = null;
    private OnStrokeEditListener strokeListener = null;
    private ColorSelectorPopup colorPopup = null;

    /**
     * Mirrors the switch's selected state. Only setStrokeEnable writes it, and it writes both
     * together.
     */
    private boolean strokeEnabled = false;
    /**
     * Kept in the range 0 to 1 by setStrokeWidth, which is the only place that writes it.
     */
    private float strokeWidth;
    /**
     * Must be a string that Color.parseColor accepts, since showColorPicker and onColorsChanged
     * parse it again. The constructor sets it, so it is never null once the view exists.
     */
    private String strokeColor;

    /**
     * toggleStrokeEnable calls onOuterStrokeChanged. The slider drives the start, width and hide
     * callbacks, and the popup drives onStrokeColorChanged.
     */
    public interface OnStrokeEditListener {
        void onOuterStrokeChanged(boolean isEnable, float width, String color);

        void onStrokeAdjustStart();

        void onStrokeWidthChanged(float width);

        void onStrokeColorChanged(String color);

        void onRoundCornerHide();
    }

    public EditStrokeStyleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditStrokeStyleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout is attached to this view, so the findViewById calls below find its children.
        LayoutInflater.from(context).inflate(R.layout.view_stroke_edit, this);

        strokeSwitchView = findViewById(R.id.txt_stroke_switch);
        widthSeekBar = findViewById(R.id.sb_stroke_width);
        widthValueView = findViewById(R.id.txt_stroke_width_value);
        colorValueView = findViewById(R.id.view_color_value);
        disableView = findViewById(R.id.view_stroke_disable);

        strokeSwitchView.setOnClickListener(this);
        findViewById(R.id.clayout_stroke_color).setOnClickListener(this);
        // The listener is registered before the defaults are applied, so setStrokeWidth(0.5f)
        // below triggers onProgressChanged. Progress 50 equals the stored 0.5 × 100, so nothing is
        // reported.
        widthSeekBar.setOnSeekBarChangeListener(this);

        // 默认关闭参数
        setStrokeEnable(false);
        // 默认0.5的宽度
        setStrokeWidth(0.5f);
        // 默认白色
        setStrokeColor("#FFFFFF");
    }

    /**
     * Returns silently when no Activity has been set. The popup is built once and reused; the
     * listener is set again on every open.
     */
    private void showColorPicker() {
        if (parentActivity == null) {
            return;
        }

        if (colorPopup == null) {
            colorPopup = new ColorSelectorPopup(getContext(), parentActivity);
        }
        colorPopup.setOnColorSelectListener(this);
        List<EditColorInfoModel> colors = new ArrayList<>();

        // The popup receives only the current color, as the single entry at selected index 0.
        colors.add(new EditColorInfoModel(Color.parseColor(strokeColor)));

        colorPopup.setColors(colors, 0);
        // The popup is anchored at the bottom of the Activity's decor view and is not shown when
        // the Activity has no window.
        if (parentActivity.getWindow() != null && parentActivity.getWindow().getDecorView() != null) {
            colorPopup.showAtLocation(parentActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public void setParentActivity(Activity activity) {
        parentActivity = activity;
    }

    public void setOnStrokeEditListener(OnStrokeEditListener listener) {
        strokeListener = listener;
    }

    /**
     * The new state is the opposite of the switch's selected state, which equals strokeEnabled.
     * Turning off reports width 0 and a null color, but the stored width and color are kept, so
     * turning on again reports them unchanged.
     */
    public void toggleStrokeEnable() {
        setStrokeEnable(!strokeSwitchView.isSelected());
        if (strokeListener != null) {
            if (strokeEnabled) {
                strokeListener.onOuterStrokeChanged(true, strokeWidth, strokeColor);
            } else {
                strokeListener.onOuterStrokeChanged(false, 0, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id. The color row is registered by id in the constructor
        // and has no field.
        int id = v.getId();
        if (id == R.id.txt_stroke_switch) {
            toggleStrokeEnable();
        } else if (id == R.id.clayout_stroke_color) {
            onColorClicked();
        }
    }

    public void onColorClicked() {
        showColorPicker();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (widthSeekBar == seekBar) {
            // Inverse of setStrokeWidth's mapping, so progress 50 gives 0.5. setStrokeWidth also
            // sets the progress, truncated to a whole hundredth, which fires this callback again.
            // Comparing against that progress stops it from repeating or from notifying the
            // listener twice, or at all for a width that is not an exact hundredth.
            float width = progress / 100f;
            if (progress != (int) (strokeWidth * 100)) {
                setStrokeWidth(width);
                if (strokeListener != null) {
                    strokeListener.onStrokeWidthChanged(width);
                }
            }
        }
    }

    /**
     * Fires when the user starts dragging the width slider, before any width change is reported.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (widthSeekBar == seekBar) {
            if (strokeListener != null) {
                strokeListener.onStrokeAdjustStart();
            }
        }
    }

    /**
     * When dragging ends, the listener's onRoundCornerHide is called rather than a width callback.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (widthSeekBar == seekBar) {
            if (strokeListener != null) {
                strokeListener.onRoundCornerHide();
            }
        }
    }

    /**
     * Clamps the width to 0..1 before storing it. For example, 1.3 becomes 1, giving progress 100
     * and label "100", and -0.2 becomes 0. The progress and the label use the same truncated
     * hundredths value.
     */
    public void setStrokeWidth(float width) {
        strokeWidth = width;
        if (strokeWidth < 0) {
            strokeWidth = 0f;
        }

        if (strokeWidth > 1) {
            strokeWidth = 1;
        }

        widthSeekBar.setProgress((int) (strokeWidth * 100));
        widthValueView.setText(String.valueOf((int) (strokeWidth * 100)));
    }

    public void setStrokeColor(String color) {
        // A null or empty string is ignored, and the previous color stays in place.
        if (TextUtils.isEmpty(color)) {
            return;
        }

        strokeColor = color;
        // A new rounded rectangle with a 16dp corner radius, filled with the color, replaces the
        // swatch background on each call.
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Color.parseColor(strokeColor));
        backgroundDrawable.setCornerRadius(DisplayUtils.dpToPx(16.0F));
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        colorValueView.setBackground(backgroundDrawable);
    }

    /**
     * The disable overlay is shown while the stroke is off. No listener callback is made here.
     */
    public void setStrokeEnable(boolean enable) {
        strokeEnabled = enable;
        strokeSwitchView.setSelected(strokeEnabled);
        disableView.setVisibility(enable ? GONE : VISIBLE);
    }

    @Override
    public void onColorsChanged(List<EditColorInfoModel> colors) {
        if (colors != null && !colors.isEmpty()) {
            EditColorInfoModel colorInfoModel = colors.get(0);
            int newColor = Color.parseColor(strokeColor);
            if (newColor == colorInfoModel.color) {
                return;
            }
            setStrokeColor(FormatUtils.toHexColor(colorInfoModel.color, true));
            if (strokeListener != null) {
                strokeListener.onStrokeColorChanged(strokeColor);
            }
        }
    }
}
