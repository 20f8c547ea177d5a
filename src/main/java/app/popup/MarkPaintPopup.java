/*
 * Bottom toolbar for the marking brush, with a width slider, a color swatch, straight-line and
 * curve buttons, and blur and mosaic buttons. showAt attaches the canvas controller and shows only
 * the button group that matches the mark view's current type. Type buttons write a new type
 * straight to the mark view and restyle their pair. Color and width values come in through
 * setMarkColor and setMarkWidth, which repaint the swatch or slider and forward the value to the
 * mark view. Finished width drags and swatch taps are only reported to the MarkPaintListener; the
 * popup does not apply them itself.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.ui.CustomSeekBar;
import com.elrebex.base.ui.popupWindow.BasePopupWindow;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.DisplayUtils;

/**
 * 画笔编辑工具
 */

public class MarkPaintPopup extends BasePopupWindow implements View.OnClickListener, CustomSeekBar.OnSeekBarChangeListener {
    /**
     * Optional; every callback is skipped while it is null.
     */
    private MarkPaintListener listener;//画笔点击事件的监听

    private TextView valueText;
    private TextView colorText;
    private ImageView straightLineIcon;
    private ImageView curveIcon;
    private ImageView mosaicIcon;
    private ImageView blurIcon;
    private ImageView dismissIcon;
    private FrameLayout colorOutside;
    private View colorInner;

    private CustomSeekBar seekBar;

    private TextView straightLineText;
    private TextView curveText;
    private TextView mosaicText;
    private TextView blurText;

    /**
     * Null until showAt. Until then, taps on type buttons do nothing, and setMarkColor and
     * setMarkWidth update only the popup's own views.
     */
    private CanvasEditController target;


    public MarkPaintPopup(Context context) {
        super(context);
    }

    @Override
    protected void initContent() {
        // Not focusable, so the popup does not take key focus from the screen beneath it.
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable());
        setHeight(DisplayUtils.dpToPx(59));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        View root = LayoutInflater.from(context).inflate(R.layout.popup_mark_paint, null);

        setContentView(root);
        seekBar = root.findViewById(R.id.seekBar);
        colorInner = root.findViewById(R.id.colorInner);
        colorOutside = root.findViewById(R.id.colorOutSide);

        seekBar.setOnSeekBarChangeListener(this);

        valueText = root.findViewById(R.id.tvSeekBarValue);

        straightLineIcon = root.findViewById(R.id.ivStraightLine);
        straightLineText = root.findViewById(R.id.tvStraightLine);

        curveIcon = root.findViewById(R.id.ivCurve);
        curveText = root.findViewById(R.id.tvCurve);

        colorText = root.findViewById(R.id.tvColor);

        mosaicIcon = root.findViewById(R.id.ivMosaic);
        mosaicText = root.findViewById(R.id.tvMosaic);

        blurIcon = root.findViewById(R.id.ivBlur);
        blurText = root.findViewById(R.id.tvBlur);

        dismissIcon = root.findViewById(R.id.ivDismiss);

        // The starting width shown before any setMarkWidth call. This call does not reach the
        // mark view.
        seekBar.setProgress(12);

        colorOutside.setOnClickListener(this);
        curveIcon.setOnClickListener(this);
        curveText.setOnClickListener(this);
        straightLineIcon.setOnClickListener(this);
        straightLineText.setOnClickListener(this);
        mosaicIcon.setOnClickListener(this);
        mosaicText.setOnClickListener(this);
        blurIcon.setOnClickListener(this);
        blurText.setOnClickListener(this);

        dismissIcon.setOnClickListener(this);
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress) {
        // Only the label follows the drag; the new width is reported once, when the finger lifts.
        valueText.setText(progress + "");

    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {
        // The width goes to the listener but is not applied to the mark view here; in this class
        // only setMarkWidth pushes a width to the mark view.
        int progress = this.seekBar.getProgress();
        if (listener != null) {
            listener.onWidthChanged(progress);
        }

    }

    @Override
    public void onClick(View v) {
        // Mosaic and blur set types 5 and 6, and curve and straight line set types 1 and 0. Each
        // button restyles only its own pair, and only mosaic and blur notify the listener. With no
        // controller or no mark view, a tap on any of them is ignored.
        if (v == mosaicIcon || v == mosaicText) {
            if (target != null && target.getMarkDrawView() != null) {
                target.getMarkDrawView().setMarkType(5);
                updateBlurMosaicState();

                if (listener != null) {
                    listener.onMosaicSelected();
                }
            }
        } else if (v == blurIcon || v == blurText) {
            if (target != null && target.getMarkDrawView() != null) {
                target.getMarkDrawView().setMarkType(6);
                updateBlurMosaicState();

                if (listener != null) {
                    listener.onBlurSelected();
                }
            }
        } else if (v == curveIcon || v == curveText) {
            if (target != null && target.getMarkDrawView() != null) {
                target.getMarkDrawView().setMarkType(1);
                updateLineTypeState();
            }
        } else if (v == straightLineIcon || v == straightLineText) {
            if (target != null && target.getMarkDrawView() != null) {
                target.getMarkDrawView().setMarkType(0);
                updateLineTypeState();
            }
        } else if (v == colorOutside) {
            // The swatch only asks the listener for a color; the popup changes color only when
            // setMarkColor is called.
            if (listener != null) {
                listener.onColorClicked();
            }
        } else if (v == dismissIcon) {
            dismiss();
        }

    }

    public interface MarkPaintListener {

        void onColorClicked();

        void onBlurSelected();

        void onMosaicSelected();

        void onWidthChanged(int progress);
    }

    public void setMarkColor(int color) {

        // The outer frame gets a 1dp outline in the chosen color and the inner view a filled
        // shape, both with the same 6dp corners, so the swatch is a filled square inside a
        // matching border.
        GradientDrawable outline = new GradientDrawable();
        outline.setShape(GradientDrawable.RECTANGLE);
        outline.setStroke(DisplayUtils.dpToPx(1), color);
        float radius = DisplayUtils.dpToPx(6);
        outline.setCornerRadius(radius);
        colorOutside.setBackground(outline);

        GradientDrawable inner = new GradientDrawable();
        inner.setShape(GradientDrawable.RECTANGLE);
        inner.setColor(color);
        inner.setCornerRadius(radius);
        colorInner.setBackground(inner);

        if (target != null && target.getMarkDrawView() != null) {
            // The mark view receives the color as a hex string rather than an int.
            target.getMarkDrawView().setMarkColor(FormatUtils.toHexColor(color, false));
        }

    }

    public void setMarkWidth(int width) {
        seekBar.setProgress(width);
        valueText.setText(String.valueOf(width));

        if (target != null && target.getMarkDrawView() != null) {
            // The slider value is mapped into a different range per type. Blur (6) and mosaic (5)
            // use 0.02 to 0.16, and every other type uses 0.002 to 0.08, so blur and mosaic
            // strokes draw from a larger range.
            if (target.getMarkDrawView().getMarkType() == 6
                    || target.getMarkDrawView().getMarkType() == 5) {
                // 模糊或者马赛克画笔
                float markWidth = FormatUtils.interpolatePx(0.02f, 0.16f, width);
                target.getMarkDrawView().setMarkWidth(markWidth);
            } else {
                // 普通画笔
                float markWidth = FormatUtils.interpolatePx(0.002f, 0.08f, width);
                target.getMarkDrawView().setMarkWidth(markWidth);
            }

        }
    }

    public void showAt(View view, CanvasEditController target) {
        // The popup is shown before the controller is stored, and the refresh calls below read it.
        // showAt therefore needs a controller whose getMarkDrawView is non-null, because
        // updateVisibility reads it with no null check.
        super.showAsDropDown(view, 0,0,  Gravity.TOP);

        this.target = target;

        updateVisibility();
        updateLineTypeState();
        updateBlurMosaicState();
    }

    private void updateVisibility() {
        // Everything is hidden first so that only the group for the current type is turned back
        // on; the dismiss icon is never hidden.
        straightLineIcon.setVisibility(View.GONE);
        curveIcon.setVisibility(View.GONE);
        straightLineText.setVisibility(View.GONE);
        curveText.setVisibility(View.GONE);
        colorOutside.setVisibility(View.GONE);
        colorText.setVisibility(View.GONE);
        blurIcon.setVisibility(View.GONE);
        blurText.setVisibility(View.GONE);
        mosaicText.setVisibility(View.GONE);
        mosaicIcon.setVisibility(View.GONE);

        // The slider range is reset to 1..100 on every show.
        seekBar.setMaxProgress(100);
        seekBar.setMiniProgress(1);

        if (target.getMarkDrawView().getMarkType() == 1 ||
                target.getMarkDrawView().getMarkType() == 0) {

            straightLineIcon.setVisibility(View.VISIBLE);
            curveIcon.setVisibility(View.VISIBLE);
            straightLineText.setVisibility(View.VISIBLE);
            curveText.setVisibility(View.VISIBLE);
            colorOutside.setVisibility(View.VISIBLE);
            colorText.setVisibility(View.VISIBLE);
        } else if (target.getMarkDrawView().getMarkType() == 6 ||
                target.getMarkDrawView().getMarkType() == 5) {
            blurIcon.setVisibility(View.VISIBLE);
            blurText.setVisibility(View.VISIBLE);
            mosaicText.setVisibility(View.VISIBLE);
            mosaicIcon.setVisibility(View.VISIBLE);
        } else {
            // Any type other than 0, 1, 5 or 6 shows only the color swatch and its label.
            colorOutside.setVisibility(View.VISIBLE);
            colorText.setVisibility(View.VISIBLE);
        }

    }

    private void updateLineTypeState() {
        if (target != null && target.getMarkDrawView() != null) {
            // Type 1 highlights curve and greys straight line, and type 0 does the reverse; any
            // other type leaves both as they were.
            if (target.getMarkDrawView().getMarkType() == 1) {
                straightLineText.setTextColor(Color.parseColor("#FF999999"));
                straightLineIcon.setImageResource(R.drawable.ic_straight_line);

                curveText.setTextColor(Color.WHITE);
                curveIcon.setImageResource(R.drawable.ic_curve_selected);
            } else if (target.getMarkDrawView().getMarkType() == 0) {
                straightLineText.setTextColor(Color.WHITE);
                straightLineIcon.setImageResource(R.drawable.ic_straight_line_selected);

                curveText.setTextColor(Color.parseColor("#FF999999"));
                curveIcon.setImageResource(R.drawable.ic_curve);
            }
        }
    }

    private void updateBlurMosaicState() {
        if (target != null && target.getMarkDrawView() != null) {
            int markType = target.getMarkDrawView().getMarkType();
            // Type 5 highlights mosaic and greys blur, and type 6 does the reverse; any other type
            // leaves both as they were.
            if (markType == 5) {
                blurText.setTextColor(Color.parseColor("#FF999999"));
                blurIcon.setImageResource(R.drawable.ic_blur);

                mosaicText.setTextColor(Color.WHITE);
                mosaicIcon.setImageResource(R.drawable.ic_mosaic_selected);
            } else if (markType == 6) {
                mosaicText.setTextColor(Color.parseColor("#FF999999"));
                mosaicIcon.setImageResource(R.drawable.ic_mosaic);

                blurText.setTextColor(Color.WHITE);
                blurIcon.setImageResource(R.drawable.ic_blur_selected);
            }
        }
    }

    public void setOnSelectPaintListener(MarkPaintListener listener) {
        // Replaces any earlier listener; passing null stops callbacks.
        this.listener = listener;
    }
}
