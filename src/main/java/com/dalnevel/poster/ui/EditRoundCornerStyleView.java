/*
 * Panel for editing rounded corners. A switch turns rounding on or off, a seek bar sets a radius
 * between 0 and 1 that is shown as a number from 0 to 100, and four corner toggles choose which
 * corners are rounded. Each toggle's selected state mirrors a boolean field. User actions report
 * the radius and the four flags through RoundCornerEditListener, while the public setters only
 * update state and views and send no notification.
 */
package com.dalnevel.poster.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;

public class EditRoundCornerStyleView extends FrameLayout implements
        SeekBar.OnSeekBarChangeListener {

    /**
     * onCornerStyleChanged gets radius 0 when the switch is turned off; the two touch callbacks
     * bracket a drag on the seek bar.
     */
    public interface RoundCornerEditListener {
        void onCornerStyleChanged(float radius, boolean leftTop, boolean rightTop,
                                  boolean leftBottom, boolean rightBottom);
        void onRadiusTouchStart();
        void onRadiusTouchEnd();
    }

    @BindView(R.id.tv_switch)
    TextView mSwitchTxtView = null;
    @BindView(R.id.sb_radius)
    SeekBar mRadiusSeekBar = null;
    @BindView(R.id.tv_radius)
    TextView mRadiusTxtView = null;
    @BindView(R.id.ll_left_top)
    LinearLayout mLeftTopLayout = null;
    @BindView(R.id.ll_right_top)
    LinearLayout mRightTopLayout = null;
    @BindView(R.id.ll_left_bottom)
    LinearLayout mLeftBottomLayout = null;
    @BindView(R.id.ll_right_bottom)
    LinearLayout mRightBottomLayout = null;
    @BindView(R.id.view_disable)
    View mDisableView = null;
    /**
     * Kept in 0..1 by setRoundCornerRadius's clamping; the seek bar holds this value times 100,
     * truncated.
     */
    private float radius;
    private RoundCornerEditListener listener = null;

    private boolean roundCornerEnabled = false;
    private boolean leftTopEnabled = false;
    private boolean rightTopEnabled = false;
    private boolean leftBottomEnabled = false;
    private boolean rightBottomEnabled = false;

    public EditRoundCornerStyleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditRoundCornerStyleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_edit_round_corner_style, this);
        ButterKnife.bind(this);

        // The listener is attached before the initial setters run, so setRoundCornerRadius below
        // does trigger onProgressChanged; the edit listener is still null at that point, so
        // nothing is reported.
        mRadiusSeekBar.setOnSeekBarChangeListener(this);

        setRoundCornerEnable(false);
        setRoundCornerRadius(0.5F);
        setLeftTopEnable(true);
        setRightTopEnable(true);
        setLeftBottomEnable(true);
        setRightBottomEnable(true);
    }

    @OnClick({R.id.ll_left_top, R.id.ll_right_top, R.id.ll_left_bottom, R.id.ll_right_bottom})
    public void onFourCornersEnableClick(View view) {
        int id = view.getId();
        if (R.id.ll_left_top == id) {
            // Each toggle flips the layout's selected state, which the setters keep equal to the
            // matching flag.
            setLeftTopEnable(!mLeftTopLayout.isSelected());
        } else if (R.id.ll_right_top == id) {
            setRightTopEnable(!mRightTopLayout.isSelected());
        } else if (R.id.ll_left_bottom == id) {
            setLeftBottomEnable(!mLeftBottomLayout.isSelected());
        } else if (R.id.ll_right_bottom == id) {
            setRightBottomEnable(!mRightBottomLayout.isSelected());
        }

        // Reports the stored radius even when the switch is off.
        if (listener != null) {
            listener.onCornerStyleChanged(radius, leftTopEnabled, rightTopEnabled,
                    leftBottomEnabled, rightBottomEnabled);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mRadiusSeekBar == seekBar) {
            float radius = progress/100.0F;
            // Stops the echo from setRoundCornerRadius. That method stores the radius before
            // calling setProgress, so the callback sees equal values (for example radius 0.5 and
            // progress 50) and returns without notifying.
            if (progress == (int)(this.radius*100)) return;
            // A user drag to 37 stores 0.37 and updates the label before the listener receives the
            // value.
            setRoundCornerRadius(radius);
            if (listener != null) {
                listener.onCornerStyleChanged(this.radius, leftTopEnabled, rightTopEnabled,
                        leftBottomEnabled, rightBottomEnabled);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (mRadiusSeekBar == seekBar) {
            if (listener != null) {
                listener.onRadiusTouchStart();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mRadiusSeekBar == seekBar) {
            if (listener != null) {
                listener.onRadiusTouchEnd();
            }
        }
    }

    @OnClick(R.id.tv_switch)
    public void onSwitchClick() {
        // When rounding is switched off the listener receives radius 0, but the stored radius is
        // kept, so switching back on reports it again.
        setRoundCornerEnable(!mSwitchTxtView.isSelected());
        if (listener != null) {
            if (roundCornerEnabled) {
                listener.onCornerStyleChanged(this.radius, leftTopEnabled, rightTopEnabled,
                        leftBottomEnabled, rightBottomEnabled);
            } else {
                listener.onCornerStyleChanged(0F, leftTopEnabled, rightTopEnabled,
                        leftBottomEnabled, rightBottomEnabled);
            }
        }
    }

    public void setLeftBottomEnable(boolean leftBottomEnabled) {
        this.leftBottomEnabled = leftBottomEnabled;
        mLeftBottomLayout.setSelected(leftBottomEnabled);
    }

    public void setLeftTopEnable(boolean leftTopEnabled) {
        this.leftTopEnabled = leftTopEnabled;
        mLeftTopLayout.setSelected(leftTopEnabled);
    }

    public void setOnRoundCornerEditListener(RoundCornerEditListener listener) {
        this.listener = listener;
    }

    public void setRightBottomEnable(boolean rightBottomEnabled) {
        this.rightBottomEnabled = rightBottomEnabled;
        mRightBottomLayout.setSelected(rightBottomEnabled);
    }

    public void setRightTopEnable(boolean rightTopEnabled) {
        this.rightTopEnabled = rightTopEnabled;
        mRightTopLayout.setSelected(rightTopEnabled);
    }

    public void setRoundCornerEnable(boolean enabled) {
        this.roundCornerEnabled = enabled;
        mSwitchTxtView.setSelected(enabled);
        // The disable overlay is visible exactly when rounding is off.
        mDisableView.setVisibility(roundCornerEnabled ? GONE : VISIBLE);
    }

    public void setRoundCornerRadius(float radius) {
        this.radius = radius;
        // Clamps the value to 0..1. For example, 1.7 becomes 1, giving progress 100 and label
        // "100"; 0.456 gives progress 45 because the cast truncates.
        if (this.radius < 0) this.radius = 0;
        if (this.radius > 1) this.radius = 1;
        mRadiusSeekBar.setProgress((int)(this.radius*100));
        mRadiusTxtView.setText(String.valueOf((int)(this.radius*100)));
    }

    public void setParentActivity(Activity activity) {

    }
}
