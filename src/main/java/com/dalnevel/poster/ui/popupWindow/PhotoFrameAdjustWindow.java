/*
 * Shows a bottom popup with two custom seek bars that adjust a frame's width and opacity live,
 * with a close action that restores the starting values. show records the current width and
 * opacity before appearing. Each seek-bar change updates the matching field and label and then
 * reports both values to the FrameAdjustListener. Close sends the recorded values again and
 * dismisses, while confirm only dismisses, so the last reported values stay in effect.
 * setFrameWidth and setFrameOpacity let the caller load values before showing.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.ui.CustomSeekBar;
import com.dalnevel.poster.util.DensityUtils;

public class PhotoFrameAdjustWindow extends PopupWindow implements
        CustomSeekBar.SeekBarChangeListener {

    @BindView(R.id.frame_width_seekbar_ctrl)
    CustomSeekBar mWidthSeekbarCtrl = null;
    @BindView(R.id.frame_width_value_txt_view)
    TextView mWidthValueTextView = null;
    @BindView(R.id.frame_opacity_seekbar_ctrl)
    CustomSeekBar mOpacitySeekbarCtrl = null;
    @BindView(R.id.frame_opacity_value_txt_view)
    TextView mOpacityValueTextView = null;

    private Activity activity = null;
    private FrameAdjustListener frameAdjustListener = null;

    /**
     * The saved pair is written only by show and read only by onCloseClick.
     */
    private int savedWidth = 0;
    private int width = 0;
    private int savedOpacity = 100;
    private int opacity = 100;

    public PhotoFrameAdjustWindow(Context context, Activity activity) {
        super(context);
        this.activity = activity;

        View view = View.inflate(context, R.layout.window_photo_frame_adjust, null);
        ButterKnife.bind(this, view);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DensityUtils.dpToPx(280F));
        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.window_background));
        setAnimationStyle(R.style.popwin_anim_style);

        mWidthSeekbarCtrl.setMiniProgress(0F);
        mWidthSeekbarCtrl.setOnSeekBarChangeListener(this);

        mOpacitySeekbarCtrl.setMiniProgress(0F);
        mOpacitySeekbarCtrl.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress) {
        // The bars are compared by reference to decide which field changes; the other field keeps
        // its value.
        if (mWidthSeekbarCtrl == seekBar) {
            width = progress;

            mWidthValueTextView.setText(String.valueOf(width));
        } else if (mOpacitySeekbarCtrl == seekBar) {
            opacity = progress;

            mOpacityValueTextView.setText(String.valueOf(opacity));
        }

        // Both values are sent on every change. For example, dragging width from 3 to 4 while
        // opacity is 80 sends onWidthChanged(4) and then onOpacityChanged(80).
        if (frameAdjustListener != null) {
            frameAdjustListener.onWidthChanged(width);
            frameAdjustListener.onOpacityChanged(opacity);
        }
    }

    /**
     * onStartTrackingTouch calls onAdjustStart and onStopTrackingTouch calls onAdjustEnd, so the
     * listener knows when a drag begins and ends.
     */
    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {
        // Only the two bars from this window start an adjustment.
        if (mWidthSeekbarCtrl == seekBar || mOpacitySeekbarCtrl == seekBar) {
            if (frameAdjustListener != null) {
                frameAdjustListener.onAdjustStart();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {
        if (mWidthSeekbarCtrl == seekBar || mOpacitySeekbarCtrl == seekBar) {
            if (frameAdjustListener != null) {
                frameAdjustListener.onAdjustEnd();
            }
        }
    }

    /**
     * Negative input becomes 0, and there is no upper bound here. The label is set directly so it
     * matches even when the seek bar does not call back.
     */
    public void setFrameOpacity(int opacity) {
        this.opacity = opacity;

        if (this.opacity < 0) {
            this.opacity = 0;
        }

        if (mOpacitySeekbarCtrl != null) {
            mOpacitySeekbarCtrl.setProgress(this.opacity);
        }

        if (mOpacityValueTextView != null) {
            mOpacityValueTextView.setText(String.valueOf(this.opacity));
        }
    }

    /**
     * Follows the same rules as setFrameOpacity: negatives clamp to 0, and the seek bar and label
     * are updated when they are bound.
     */
    public void setFrameWidth(int width) {
        this.width = width;

        if (this.width < 0) {
            this.width = 0;
        }

        if (mWidthSeekbarCtrl != null) {
            mWidthSeekbarCtrl.setProgress(this.width);
        }

        if (mWidthValueTextView != null) {
            mWidthValueTextView.setText(String.valueOf(this.width));
        }
    }

    public void show() {
        // Remember the current values so closing can restore them
        savedWidth = width;
        savedOpacity = opacity;

        // The saved values are whatever the fields hold at this moment, so load them with
        // setFrameWidth and setFrameOpacity before calling show. The popup is anchored at the
        // bottom of the activity's decor view.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Confirm keeps whatever the listener last received and only closes the popup.
     */
    @OnClick({R.id.action_btn_confirm})
    public void onConfirmClick(View v) {
        dismiss();
    }

    @OnClick({R.id.action_btn_close})
    public void onCloseClick(View v) {
        // The listener gets the values from the last show again, which undoes any drags since
        // then. Without a listener, close behaves like confirm.
        if (frameAdjustListener != null) {
            frameAdjustListener.onWidthChanged(savedWidth);
            frameAdjustListener.onOpacityChanged(savedOpacity);
        }

        dismiss();
    }

    public void setOnFrameChangedListener(FrameAdjustListener listener) {
        frameAdjustListener = listener;
    }

    /**
     * onAdjustStart and onAdjustEnd wrap a drag, and the two change methods fire once each for
     * every progress change in between.
     */
    public interface FrameAdjustListener {

        void onAdjustStart();

        void onAdjustEnd();

        void onWidthChanged(int width);

        void onOpacityChanged(int opacity);
    }
}
