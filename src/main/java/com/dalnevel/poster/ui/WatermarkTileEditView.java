/*
 * Provides a panel with a switch and four seek bars that edit watermark tiling: size scale,
 * spacing, crisscross and rotation. Each setter clamps or wraps its integer, then pushes it into
 * the matching seek bar and value label. onProgressChanged routes seek-bar moves back through
 * those setters and reports the result to an OnTileEditListener: scale, spacing and crisscross
 * divided by 100, rotation as raw degrees. The switch toggles a mask view that covers the controls
 * while tiling is off. ButterKnife must bind the views before any setter runs.
 */
package com.dalnevel.poster.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;

/**
 * 水印平铺参数设置控件
 */
public class WatermarkTileEditView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    @BindView(R.id.container)
    ScrollView mContainerScrollView = null;

    @BindView(R.id.tile_switch)
    TextView mTileSwitchTxtView = null;

    @BindView(R.id.watermark_scale)
    SeekBar mWatermarkScaleSeekBar = null;

    @BindView(R.id.watermark_scale_value)
    TextView mWatermarkScaleTxtView = null;

    @BindView(R.id.watermark_spacing)
    SeekBar mWatermarkSpacingSeekBar = null;

    @BindView(R.id.watermark_spacing_value)
    TextView mWatermarkSpacingTxtView = null;

    @BindView(R.id.watermark_crisscross)
    SeekBar mWatermarkCrisscrossSeekBar = null;

    @BindView(R.id.watermark_crisscross_value)
    TextView mWatermarkCrisscrossTxtView = null;

    @BindView(R.id.watermark_rotate)
    SeekBar mWatermarkRotateSeekBar = null;

    @BindView(R.id.watermark_rotate_value)
    TextView mWatermarkRotateTxtView = null;

    @BindView(R.id.tile_edit_disable_mask)
    View mTileEditDisableView = null;

    /**
     * Single receiver of changes; while null, values are still stored and displayed but not
     * reported.
     */
    private OnTileEditListener listener = null;

    private boolean tileEnabled = false;

    /**
     * Scale is a percentage kept in 20..300; the seek bar holds it offset by 20, so progress 0
     * means 20.
     */
    private int tileSizeScale = 20;
    private int tileSpacing = 0;
    private int tileCrisscross = 0;
    private int tileRotate = 0;

    /**
     * Callback for edits; scale, spacing and crisscross arrive as fractions (value / 100),
     * rotation in whole degrees.
     */
    public interface OnTileEditListener {
        void onTileSizeChanged(float scale);

        void onTileSpacingChanged(float spacing);

        void onTileCrisscrossChanged(float crisscross);

        void onTileRotateChanged(float rotate);

        void onTileEnableChanged(boolean enable);
    }

    public WatermarkTileEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkTileEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(2131427693, this);
        // Fills the annotated fields and wires the switch click through the generated binding;
        // every setter below dereferences those views, so this must come first.
        ButterKnife.bind(this);

        setTileEnable(false);

        // Starts at 100 percent, which is seek-bar progress 80, replacing the field's initial 20.
        setTileSizeScale(100);
        setTileSpacing(0);
        setTileCrisscross(0);
        setTileRotate(0);

        // Listeners are attached only after the initial values are set, so the setProgress calls
        // above reach neither onProgressChanged nor the edit listener.
        mWatermarkScaleSeekBar.setOnSeekBarChangeListener(this);
        mWatermarkSpacingSeekBar.setOnSeekBarChangeListener(this);
        mWatermarkCrisscrossSeekBar.setOnSeekBarChangeListener(this);
        mWatermarkRotateSeekBar.setOnSeekBarChangeListener(this);
    }

    public void setParentActivity(Activity activity) {
    }

    public void scrollToTop() {
        mContainerScrollView.scrollTo(0, 0);
    }

    public int getTileCrisscross() {
        return tileCrisscross;
    }

    public int getTileSizeScale() {
        return tileSizeScale;
    }

    public int getTileSpacing() {
        return tileSpacing;
    }

    /**
     * A setter's setProgress also lands here whenever the progress actually changes, so external
     * setter calls are reported to the listener too. The setter call inside re-applies the same
     * progress, and an unchanged progress raises no further callback, so there is no loop.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mWatermarkScaleSeekBar == seekBar) {
            // Undoes the offset: progress 80 becomes 100 and is reported as 1.0F.
            setTileSizeScale(progress + 20);
            if (listener != null) {
                listener.onTileSizeChanged(tileSizeScale / 100F);
            }
            return;
        }

        if (mWatermarkSpacingSeekBar == seekBar) {
            setTileSpacing(progress);
            if (listener != null) {
                // Spacing 50 is reported as 0.5F.
                listener.onTileSpacingChanged(tileSpacing / 100F);
            }
            return;
        }

        if (mWatermarkCrisscrossSeekBar == seekBar) {
            setTileCrisscross(progress);
            if (listener != null) {
                listener.onTileCrisscrossChanged(tileCrisscross / 100F);
            }
            return;
        }

        if (mWatermarkRotateSeekBar == seekBar) {
            setTileRotate(progress);
            if (listener != null) {
                // Rotation is passed on as the integer degree value, without scaling.
                listener.onTileRotateChanged(tileRotate);
            }
            return;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @OnClick(R.id.tile_switch)
    public void onTileSwitchClick() {
        // Toggles from the switch's selected state; setTileEnable keeps that state equal to
        // tileEnabled.
        setTileEnable(!mTileSwitchTxtView.isSelected());
        if (listener != null) {
            listener.onTileEnableChanged(tileEnabled);
        }
    }

    /**
     * Clamps to 0..100 before touching the views, so 150 is stored, shown and set as progress 100.
     */
    public void setTileCrisscross(int crisscross) {
        tileCrisscross = crisscross;
        if (tileCrisscross < 0) tileCrisscross = 0;
        if (tileCrisscross > 100) tileCrisscross = 100;
        mWatermarkCrisscrossSeekBar.setProgress(tileCrisscross);
        mWatermarkCrisscrossTxtView.setText(String.valueOf(tileCrisscross));
    }

    public void setTileEditListener(OnTileEditListener l) {
        listener = l;
    }

    /**
     * The switch's selected state mirrors the flag; the mask is hidden when enabled and shown over
     * the sliders when disabled.
     */
    public void setTileEnable(boolean enable) {
        tileEnabled = enable;
        mTileSwitchTxtView.setSelected(tileEnabled);
        mTileEditDisableView.setVisibility(enable ? GONE : VISIBLE);
    }

    public void setTileRotate(int rotate) {
        // Wraps with the remainder, so 370 is stored and shown as 10.
        tileRotate = rotate % 360;
        mWatermarkRotateSeekBar.setProgress(tileRotate);
        mWatermarkRotateTxtView.setText(String.valueOf(tileRotate));
    }

    /**
     * Clamps to 20..300 and stores the offset progress: 350 gives 300 and progress 280, while 10
     * gives 20 and progress 0.
     */
    public void setTileSizeScale(int scale) {
        tileSizeScale = scale;
        if (tileSizeScale < 20) tileSizeScale = 20;
        if (tileSizeScale > 300) tileSizeScale = 300;
        mWatermarkScaleSeekBar.setProgress(tileSizeScale - 20);
        mWatermarkScaleTxtView.setText(String.valueOf(tileSizeScale));
    }

    public void setTileSpacing(int spacing) {
        tileSpacing = spacing;
        if (tileSpacing < 0) tileSpacing = 0;
        if (tileSpacing > 100) tileSpacing = 100;
        mWatermarkSpacingSeekBar.setProgress(tileSpacing);
        mWatermarkSpacingTxtView.setText(String.valueOf(tileSpacing));
    }
}
