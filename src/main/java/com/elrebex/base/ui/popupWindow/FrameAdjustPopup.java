/*
 * Bottom panel with two sliders, one for frame width and one for frame opacity, shown over the
 * Activity's decor view. Every slider move stores the new value and reports both current values to
 * FrameAdjustListener, so the host sees changes live. show() snapshots the values passed earlier
 * through setFrameWidth() and setOpacity(). The close button sends that snapshot back to undo the
 * edits, while confirm just dismisses and keeps them.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.ui.CustomSeekBar;
import com.elrebex.base.util.DisplayUtils;

public class FrameAdjustPopup extends PopupWindow implements View.OnClickListener, CustomSeekBar.OnSeekBarChangeListener {
    private FrameAdjustListener frameListener = null;

    private Activity activity;
    private CustomSeekBar widthSeekBar;
    private TextView widthValueText;
    private CustomSeekBar opacitySeekBar;
    private TextView opacityValueText;
    /**
     * Values at the time show() was called, which the close button sends back.
     */
    private int savedWidth = 0;
    private int width = 0;
    private int savedOpacity = 100;
    private int opacity = 100;

    public FrameAdjustPopup(Context context, Activity activity) {
        super(context);
        this.activity = activity;
        View contentView = View.inflate(context, R.layout.view_photo_frame_adjust, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Default height only; BgFrameStylePopup replaces it with its peek height through
        // setHeight().
        setHeight(DisplayUtils.dpToPx(280));
        setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));

        setAnimationStyle(R.style.BottomDialogStyle);
        widthSeekBar = contentView.findViewById(R.id.ctrl_frame_width_seekbar);
        widthValueText = contentView.findViewById(R.id.txt_frame_width_value);
        opacitySeekBar = contentView.findViewById(R.id.ctrl_frame_opacity_seekbar);
        opacityValueText = contentView.findViewById(R.id.txt_frame_opacity_value);
        contentView.findViewById(R.id.imgv_confirm).setOnClickListener(this);
        contentView.findViewById(R.id.imgv_close).setOnClickListener(this);

        widthSeekBar.setMiniProgress(0);
        // Both sliders report to this popup through onProgressChanged and the tracking callbacks.
        widthSeekBar.setOnSeekBarChangeListener(this);
        opacitySeekBar.setMiniProgress(0);
        opacitySeekBar.setOnSeekBarChangeListener(this);
    }

    public void setFrameWidth(int width) {
        this.width = width;
        // Negative values are clamped to 0; larger values go to the slider unchanged.
        if (this.width < 0) {
            this.width = 0;
        }

        if (widthSeekBar != null) {
            widthSeekBar.setProgress(this.width);
        }
        if (widthValueText != null) {
            widthValueText.setText(String.valueOf(this.width));
        }
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        if (this.opacity < 0) {
            this.opacity = 0;
        }

        if (opacitySeekBar != null) {
            opacitySeekBar.setProgress(this.opacity);
        }
        if (opacityValueText != null) {
            opacityValueText.setText(String.valueOf(this.opacity));
        }
    }

    /**
     * Call this after setFrameWidth() and setOpacity(), so the snapshot holds the values being
     * edited.
     */
    public void show() {
        // 记录打开时的值，取消时恢复
        savedWidth = this.width;
        savedOpacity = this.opacity;
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_confirm == id){
            dismiss();
        } else if (R.id.imgv_close == id) {
            // Undo: the snapshot values replace whatever the sliders sent while the panel was
            // open.
            if (frameListener != null) {
                frameListener.onFrameWidthChanged(savedWidth);
                frameListener.onFrameOpacityChanged(savedOpacity);
            }
            dismiss();
        }
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {
        // Only the two sliders of this panel are forwarded.
        if (widthSeekBar == seekBar || opacitySeekBar == seekBar) {
            if (frameListener != null) {
                frameListener.onFrameAdjustStart();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {
        if (widthSeekBar == seekBar || opacitySeekBar == seekBar) {
            if (frameListener != null) {
                frameListener.onFrameAdjustEnd();
            }
        }
    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress) {
        if (widthSeekBar == seekBar) {
            width = progress;
            widthValueText.setText(String.valueOf(progress));
        } else if (opacitySeekBar == seekBar) {
            opacity = progress;
            opacityValueText.setText(String.valueOf(progress));
        }

        // Both values are reported on every move. For example, moving opacity to 40 while width is
        // 20 sends width 20 and opacity 40.
        if (frameListener != null) {
            frameListener.onFrameWidthChanged(width);
            frameListener.onFrameOpacityChanged(opacity);
        }
    }

    public void setOnFrameChangedListener(FrameAdjustListener listener) {
        frameListener = listener;
    }

    public interface FrameAdjustListener {
        void onFrameAdjustStart();

        void onFrameWidthChanged(int width);

        void onFrameOpacityChanged(int opacity);

        void onFrameAdjustEnd();
    }
}
