/*
 * Shows the tile (repeat) panel: a switch and four seek bars for size, spacing, crisscross and
 * rotation, each with a numeric label. Each setter clamps its value, stores it, and moves the bar
 * and label, and the getters return these stored values. User changes go out through
 * TileEditListener, with size, spacing and crisscross as fractions of 100 and rotation in degrees.
 * While tiling is off, an overlay view covers the controls.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrebex.base.R;

public class WatermarkTileEditView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private ScrollView scrollContainer;
    private TextView switchText;
    private SeekBar scaleSeekBar;
    private TextView scaleValueText;
    private SeekBar spacingSeekBar;
    private TextView spacingValueText;
    private SeekBar crisscrossSeekBar;
    private TextView crisscrossValueText;
    private SeekBar rotateSeekBar;
    private TextView rotateValueText;
    private View disableOverlay;

    private Activity activity = null;
    private TileEditListener listener = null;
    /**
     * Mirrors the switch's selected state; onClick reports it after each toggle.
     */
    private boolean tileEnabled = false;
    /**
     * The constructor replaces this initial 20 with 100.
     */
    private int tileSizeScale = 20; // 20-300
    private int tileSpacing = 0; // 0-100
    private int tileCrisscross = 0; // 0-100
    private int tileRotate = 0;

    public WatermarkTileEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkTileEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_watermark_tile_edit, this);

        this.scrollContainer = findViewById(R.id.scroll_watermark_tile_container);
        this.switchText = findViewById(R.id.txt_watermark_tile_switch);

        this.scaleSeekBar = findViewById(R.id.sb_watermark_scale);
        this.scaleValueText = findViewById(R.id.txt_watermark_scale_value);

        this.spacingSeekBar = findViewById(R.id.sb_watermark_spacing);
        this.spacingValueText = findViewById(R.id.txt_watermark_spacing_value);

        this.crisscrossSeekBar = findViewById(R.id.sb_watermark_crisscross);
        this.crisscrossValueText = findViewById(R.id.txt_watermark_crisscross_value);

        this.rotateSeekBar = findViewById(R.id.sb_watermark_rotate);
        this.rotateValueText = findViewById(R.id.txt_watermark_rotate_value);
        this.disableOverlay = findViewById(R.id.view_tile_edit_disable);

        // Defaults are set before any seek bar listener is attached, so these setProgress calls do
        // not reach onProgressChanged.
        setTileEnable(false);
        setTileSizeScale(100);
        setTileSpacing(0);
        setTileCrisscross(0);
        setTileRotate(0);

        this.switchText.setOnClickListener(this);
        this.scaleSeekBar.setOnSeekBarChangeListener(this);
        this.spacingSeekBar.setOnSeekBarChangeListener(this);
        this.crisscrossSeekBar.setOnSeekBarChangeListener(this);
        this.rotateSeekBar.setOnSeekBarChangeListener(this);
    }

    public void scrollToTop() {
        this.scrollContainer.scrollTo(0, 0);
    }

    public void setTileEnable(boolean enable) {
        this.tileEnabled = enable;
        this.switchText.setSelected(enable);
        // The overlay is shown while tiling is off and removed while it is on.
        this.disableOverlay.setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    public void setTileSizeScale(int scale) {
        this.tileSizeScale = scale;
        // Values are clamped to 20..300, so 10 is stored as 20 and 400 as 300.
        if (this.tileSizeScale < 20) {
            this.tileSizeScale = 20;
        }
        if (this.tileSizeScale > 300) {
            this.tileSizeScale = 300;
        }
        // The bar starts at 0, so progress is the value minus 20; for example, 150 maps to
        // progress 130. A programmatic change also fires onProgressChanged, which sets the same
        // value again and notifies the listener.
        this.scaleSeekBar.setProgress(this.tileSizeScale - 20);
        this.scaleValueText.setText(String.valueOf(this.tileSizeScale));
    }

    public int getTileSizeScale() {
        return this.tileSizeScale;
    }

    public void setTileSpacing(int spacing) {
        this.tileSpacing = spacing;
        // Spacing and crisscross share the 0..100 range and map one to one onto their bar's
        // progress.
        if (this.tileSpacing < 0) {
            this.tileSpacing = 0;
        }
        if (this.tileSpacing > 100) {
            this.tileSpacing = 100;
        }
        this.spacingSeekBar.setProgress(this.tileSpacing);
        this.spacingValueText.setText(String.valueOf(this.tileSpacing));
    }

    public int getTileSpacing() {
        return this.tileSpacing;
    }

    public void setTileCrisscross(int crisscross) {
        this.tileCrisscross = crisscross;
        if (this.tileCrisscross < 0) {
            this.tileCrisscross = 0;
        }
        if (this.tileCrisscross > 100) {
            this.tileCrisscross = 100;
        }
        this.crisscrossSeekBar.setProgress(this.tileCrisscross);
        this.crisscrossValueText.setText(String.valueOf(this.tileCrisscross));
    }

    public int getTileCrisscross() {
        return this.tileCrisscross  ;
    }

    public void setTileRotate(int rotate) {
        this.tileRotate = rotate;
        // Rotation is only reduced modulo 360 and never clamped, so 370 becomes 10.
        this.tileRotate = this.tileRotate % 360;
        this.rotateSeekBar.setProgress(this.tileRotate);
        this.rotateValueText.setText(String.valueOf(this.tileRotate));
    }

    public void setParentActivity(Activity activity) {
        this.activity = activity;
    }

    public void setTileEditListener(TileEditListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.txt_watermark_tile_switch == id) {
            // The new state is the opposite of the switch's current selection, and the listener
            // receives the value stored after the toggle.
            setTileEnable(!this.switchText.isSelected());
            if (this.listener != null) {
                this.listener.onTileEnabledChanged(this.tileEnabled);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (this.scaleSeekBar == seekBar) {
            // The stored percent is converted back to a fraction, so progress 80 gives a size of
            // 100, reported as 1.0, and spacing progress 25 is reported as 0.25.
            setTileSizeScale(progress + 20);
            if (this.listener != null) {
                this.listener.onTileSizeChanged(tileSizeScale / 100f);
            }
        } else if (this.spacingSeekBar == seekBar) {
            setTileSpacing(progress);
            if (this.listener != null) {
                this.listener.onTileSpacingChanged(tileSpacing / 100f);
            }
        } else if (this.crisscrossSeekBar == seekBar) {
            setTileCrisscross(progress);
            if (this.listener != null) {
                this.listener.onTileCrisscrossChanged(tileCrisscross / 100f);
            }
        } else if (this.rotateSeekBar == seekBar) {
            setTileRotate(progress);
            if (this.listener != null) {
                // Rotation is passed on in whole degrees with no division.
                this.listener.onTileRotateChanged(tileRotate);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Implemented by WatermarkEditBar, which passes each value on to the watermark controller.
     */
    public interface TileEditListener {
        void onTileEnabledChanged(boolean enabled);

        void onTileSizeChanged(float scale);

        void onTileSpacingChanged(float spacing);

        void onTileCrisscrossChanged(float crisscross);

        void onTileRotateChanged(float rotate);
    }
}
