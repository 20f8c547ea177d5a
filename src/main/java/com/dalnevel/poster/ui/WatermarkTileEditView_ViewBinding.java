/*
 * Binds WatermarkTileEditView in the ButterKnife style. The constructor looks up each required
 * child in the source view, casts it and assigns it straight into the target's package-visible
 * fields, then wires the switch click to onTileSwitchClick. unbind reverses this by nulling every
 * field and detaching the click listener, and it may run only once per binding.
 */
package com.dalnevel.poster.ui;

import android.view.View;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class WatermarkTileEditView_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null afterwards marks the binding as cleared.
     */
    private WatermarkTileEditView target;

    /**
     * Kept so unbind can remove the click listener installed on it.
     */
    private View tileSwitchView;

    @UiThread
    public WatermarkTileEditView_ViewBinding(final WatermarkTileEditView target, View source) {
        this.target = target;

        View view;
        // A missing id or a view of the wrong type makes the lookup throw, with the description
        // string in its message, so the layout must contain every id below.
        target.mContainerScrollView = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainerScrollView'", ScrollView.class);
        // One lookup serves both the field and the click handler, hence the combined description.
        view = Utils.findRequiredView(source, R.id.tile_switch, "field 'mTileSwitchTxtView' and method 'onTileSwitchClick'");
        target.mTileSwitchTxtView = Utils.castView(view, R.id.tile_switch, "field 'mTileSwitchTxtView'", TextView.class);
        tileSwitchView = view;
        // ButterKnife's debouncing listener suppresses rapid repeat clicks before calling the
        // handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTileSwitchClick();
            }
        });
        target.mWatermarkScaleSeekBar = Utils.findRequiredViewAsType(source, R.id.watermark_scale, "field 'mWatermarkScaleSeekBar'", SeekBar.class);
        target.mWatermarkScaleTxtView = Utils.findRequiredViewAsType(source, R.id.watermark_scale_value, "field 'mWatermarkScaleTxtView'", TextView.class);
        target.mWatermarkSpacingSeekBar = Utils.findRequiredViewAsType(source, R.id.watermark_spacing, "field 'mWatermarkSpacingSeekBar'", SeekBar.class);
        target.mWatermarkSpacingTxtView = Utils.findRequiredViewAsType(source, R.id.watermark_spacing_value, "field 'mWatermarkSpacingTxtView'", TextView.class);
        target.mWatermarkCrisscrossSeekBar = Utils.findRequiredViewAsType(source, R.id.watermark_crisscross, "field 'mWatermarkCrisscrossSeekBar'", SeekBar.class);
        target.mWatermarkCrisscrossTxtView = Utils.findRequiredViewAsType(source, R.id.watermark_crisscross_value, "field 'mWatermarkCrisscrossTxtView'", TextView.class);
        target.mWatermarkRotateSeekBar = Utils.findRequiredViewAsType(source, R.id.watermark_rotate, "field 'mWatermarkRotateSeekBar'", SeekBar.class);
        target.mWatermarkRotateTxtView = Utils.findRequiredViewAsType(source, R.id.watermark_rotate_value, "field 'mWatermarkRotateTxtView'", TextView.class);
        // The mask is bound as a plain View because only its visibility is changed.
        target.mTileEditDisableView = Utils.findRequiredView(source, R.id.tile_edit_disable_mask, "field 'mTileEditDisableView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        WatermarkTileEditView target = this.target;
        // A second unbind throws, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContainerScrollView = null;
        target.mTileSwitchTxtView = null;
        target.mWatermarkScaleSeekBar = null;
        target.mWatermarkScaleTxtView = null;
        target.mWatermarkSpacingSeekBar = null;
        target.mWatermarkSpacingTxtView = null;
        target.mWatermarkCrisscrossSeekBar = null;
        target.mWatermarkCrisscrossTxtView = null;
        target.mWatermarkRotateSeekBar = null;
        target.mWatermarkRotateTxtView = null;
        target.mTileEditDisableView = null;

        // Detaching the listener drops the anonymous listener's reference to the target view.
        tileSwitchView.setOnClickListener(null);
        tileSwitchView = null;
    }
}
