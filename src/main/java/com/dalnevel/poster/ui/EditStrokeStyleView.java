/*
 * Lets the user turn a stroke on or off, set its width with a seek bar and pick its color from a
 * popup, and reports each change through an optional StrokeEditListener. State is held in
 * strokeEnabled, strokeWidth (a 0 to 1 ratio) and strokeColor (a hex string). The setters update
 * both that state and the bound views. The user-input callbacks call the setters and then notify
 * the listener only when a value actually changed. setParentActivity must be called before the
 * color swatch can open the selector.
 */
package com.dalnevel.poster.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.edit.model.CanvasEffectColor;
import com.dalnevel.poster.l.DensityUtils;
import com.dalnevel.poster.l.ColorUtils;
import com.dalnevel.poster.model.EditColorInfoModel;
import com.dalnevel.poster.ui.popupWindow.ColorSelectorWindow;

import java.util.ArrayList;
import java.util.List;

public class EditStrokeStyleView extends FrameLayout implements SeekBar.OnSeekBarChangeListener,
        ColorSelectorWindow.OnColorSelectListener {
    @BindView(2131232224)
    View mStrokeDisableView = null;
    @BindView(2131232202)
    View mStrokeColorView = null;
    @BindView(2131231643)
    SeekBar mStrokeWidthSeekBar = null;
    @BindView(2131232078)
    TextView mStrokeWidthTxtView = null;
    @BindView(2131232077)
    TextView mStrokeSwitchTxtView = null;
    private ColorSelectorWindow colorSelectorWindow = null;
    private Activity parentActivity = null;
    /**
     * Null until the constructor sets white; onColorsSelected and showColorSelector parse it, so
     * it must always hold a string that Color.parseColor accepts.
     */
    private String strokeColor;
    private boolean strokeEnabled = false;
    private StrokeEditListener strokeEditListener = null;
    private float strokeWidth;

    public interface StrokeEditListener {
        void onStrokeColorChanged(String str);

        void onStrokeSwitched(boolean z, float f, String str);

        void onStrokeWidthChanged(float f);

        void onWidthTrackingStart();

        void onWidthTrackingStop();
    }

    public EditStrokeStyleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditStrokeStyleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_edit_stroke_style, this);
        // Binding must come before the next line, which uses a bound field; the three setters then
        // set up a disabled, half-width (progress 50), white stroke before any listener exists.
        ButterKnife.bind((View) this);
        this.mStrokeWidthSeekBar.setOnSeekBarChangeListener(this);
        setStrokeEnable(false);
        setStrokeWidth(0.5f);
        setStrokeColor("#FFFFFF");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (this.mStrokeWidthSeekBar == seekBar) {
            // Maps progress to a ratio, e.g. progress 37 gives 0.37.
            float f = ((float) progress) / 100.0f;
            // setStrokeWidth stores the ratio before it moves the bar, so a programmatic call such
            // as setStrokeWidth(0.5f) reaches this callback with an equal value and is not
            // reported; only values the user changes reach the listener.
            if (f != this.strokeWidth) {
                setStrokeWidth(f);
                if (this.strokeEditListener != null) {
                    this.strokeEditListener.onStrokeWidthChanged(f);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (this.mStrokeWidthSeekBar == seekBar && this.strokeEditListener != null) {
            this.strokeEditListener.onWidthTrackingStart();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (this.mStrokeWidthSeekBar == seekBar && this.strokeEditListener != null) {
            this.strokeEditListener.onWidthTrackingStop();
        }
    }

    @OnClick({2131232077})
    public void onStrokeSwitchClick() {
        // The next state comes from the switch view's selected flag, which setStrokeEnable keeps
        // in step with strokeEnabled.
        setStrokeEnable(!this.mStrokeSwitchTxtView.isSelected());
        if (this.strokeEditListener != null) {
            if (this.strokeEnabled) {
                this.strokeEditListener.onStrokeSwitched(true, this.strokeWidth, this.strokeColor);
            } else {
                // Disabling reports width 0 and a null color, while the stored width and color
                // stay for the next enable.
                this.strokeEditListener.onStrokeSwitched(false, 0.0f, null);
            }
        }
    }

    @OnClick({2131230920})
    public void onStrokeColorClick() {
        showColorSelector();
    }

    @Override
    public void onColorsSelected(List<EditColorInfoModel> colorInfoList) {
        if (colorInfoList != null && !colorInfoList.isEmpty()) {
            // Only the first entry is used; a null or empty list changes nothing.
            CanvasEffectColor colorInfo = colorInfoList.get(0);
            int selectedColor = colorInfo.color;
            // The comparison is made on color ints, so the way the stored hex string is spelled
            // does not matter; an equal color causes no update and no notification.
            if (Color.parseColor(this.strokeColor) != selectedColor) {
                setStrokeColor(ColorUtils.colorToHex(selectedColor, true));
                if (this.strokeEditListener != null) {
                    this.strokeEditListener.onStrokeColorChanged(this.strokeColor);
                }
            }
        }
    }

    public void setStrokeEnable(boolean enable) {
        this.strokeEnabled = enable;
        this.mStrokeSwitchTxtView.setSelected(enable);
        this.mStrokeDisableView.setVisibility(enable ? GONE : VISIBLE);
    }

    public void setStrokeWidth(float widthRatio) {
        this.strokeWidth = widthRatio;
        // Clamps to 0..1, e.g. 1.4 becomes 1.0, giving progress 100 and the text "100"; the
        // percentage is truncated, so 0.555 shows 55.
        if (widthRatio < 0.0f) {
            this.strokeWidth = 0.0f;
        }
        if (this.strokeWidth > 1.0f) {
            this.strokeWidth = 1.0f;
        }
        this.mStrokeWidthSeekBar.setProgress((int) (this.strokeWidth * 100.0f));
        this.mStrokeWidthTxtView.setText(String.valueOf((int) (this.strokeWidth * 100.0f)));
    }

    public void setStrokeColor(String hexColorString) {
        // Null or empty input leaves the previous color and swatch unchanged; any other string
        // that Color.parseColor rejects throws.
        if (!TextUtils.isEmpty(hexColorString)) {
            this.strokeColor = hexColorString;
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor(this.strokeColor));
            drawable.setCornerRadius((float) DensityUtils.dpToPx(16.0f));
            // Shape 0 is GradientDrawable.RECTANGLE, rounded by the 16 dp corner radius set above.
            drawable.setShape(0);
            this.mStrokeColorView.setBackground(drawable);
        }
    }

    public void setParentActivity(Activity context) {
        this.parentActivity = context;
    }

    public void setOnStrokeEditListener(StrokeEditListener editListener) {
        this.strokeEditListener = editListener;
    }

    private void showColorSelector() {
        // Without a parent activity the click does nothing; the popup window is created once and
        // then reused.
        if (this.parentActivity != null) {
            if (this.colorSelectorWindow == null) {
                this.colorSelectorWindow = new ColorSelectorWindow(getContext(), this.parentActivity);
            }
            this.colorSelectorWindow.setOnColorSelectListener(this);
            List<EditColorInfoModel> colors = new ArrayList<>();
            // The current color is passed as the only entry, with index 0 selected, so the popup
            // opens on it.
            colors.add(new EditColorInfoModel(Color.parseColor(this.strokeColor)));
            this.colorSelectorWindow.setColorData(colors, 0);
            if (this.parentActivity.getWindow() != null && this.parentActivity.getWindow().getDecorView() != null) {
                // Gravity 80 is Gravity.BOTTOM, which anchors the popup to the bottom of the
                // activity's decor view.
                this.colorSelectorWindow.showAtLocation(this.parentActivity.getWindow().getDecorView(), 80, 0, 0);
            }
        }
    }
}
