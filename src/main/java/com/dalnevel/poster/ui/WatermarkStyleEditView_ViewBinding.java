/*
 * Connects WatermarkStyleEditView's annotated fields to the views of its style panel layout, and
 * routes taps on the typeface label to onTypefaceClick through a DebouncingOnClickListener. Each
 * lookup is required, so a layout missing any of these ids fails at bind time with a message
 * naming the field or method. unbind clears the five view fields and the click listener, and a
 * second call throws IllegalStateException.
 */
package com.dalnevel.poster.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class WatermarkStyleEditView_ViewBinding implements Unbinder {
    private WatermarkStyleEditView target;
    /**
     * Only the typeface label gets a click listener, so it is the only view kept for unbind.
     */
    private View typefaceView;

    @UiThread
    public WatermarkStyleEditView_ViewBinding(final WatermarkStyleEditView target, View source) {
        this.target = target;

        View view;
        target.mStyleColorRecyView = Utils.findRequiredViewAsType(source, R.id.watermark_style_color_recyView, "field 'mStyleColorRecyView'", RecyclerView.class);
        target.mWatermarkOpacitySeekBar = Utils.findRequiredViewAsType(source, R.id.watermark_opacity_seekBar, "field 'mWatermarkOpacitySeekBar'", SeekBar.class);
        target.mWatermarkOpacityTextView = Utils.findRequiredViewAsType(source, R.id.watermark_opacity_txt, "field 'mWatermarkOpacityTextView'", TextView.class);
        target.mWatermarkTypefacePreviewImgView = Utils.findRequiredViewAsType(source, R.id.watermark_typeface_bg_img, "field 'mWatermarkTypefacePreviewImgView'", ImageView.class);
        target.mWatermarkTypefaceDetailImgView = Utils.findRequiredViewAsType(source, R.id.watermark_typeface_pitch_img, "field 'mWatermarkTypefaceDetailImgView'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.watermark_typeface_txt, "method 'onTypefaceClick'");
        typefaceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // onTypefaceClick takes no view argument, so the clicked view is dropped.
                target.onTypefaceClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        WatermarkStyleEditView target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mStyleColorRecyView = null;
        target.mWatermarkOpacitySeekBar = null;
        target.mWatermarkOpacityTextView = null;
        target.mWatermarkTypefacePreviewImgView = null;
        target.mWatermarkTypefaceDetailImgView = null;

        // Detaches the click listener so the label no longer refers to the cleared target.
        typefaceView.setOnClickListener(null);
        typefaceView = null;
    }
}
