/*
 * Panel for editing a round-corner effect, with an on/off switch, a radius slider and four corner
 * toggles. The radius is kept between 0 and 1 and shown on the slider and a label as radius times
 * 100. Each control writes its state into both a field and the view's selected state, and user
 * changes are reported through OnRoundCornerEditListener.onCornerChanged with the radius and the
 * four corner flags. The constructor starts with the effect off, radius 0.5 and all corners on,
 * and makes a disable view visible whenever the effect is off.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrebex.base.R;

/**
 * 编辑圆角特效视图
 */
public class EditRoundCornerStyleView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{

    private TextView switchText = null;
    private SeekBar radiusSeekBar = null;
    private TextView radiusValueText = null;

    private LinearLayout leftTopLayout = null;
    private LinearLayout rightTopLayout = null;
    private LinearLayout leftBottomLayout = null;
    private LinearLayout rightBottomLayout = null;
    private View disableView = null;

    private Activity parentActivity = null;
    private OnRoundCornerEditListener listener = null;

    /**
     * Only the switch click reads this: it reports radius 0 while off, whereas corner taps and
     * slider moves report the stored radius either way.
     */
    private boolean roundCornerEnabled = false;
    /**
     * Kept within 0 to 1 by setRoundCornerRadius.
     */
    private float radius;
    private boolean leftTopEnabled = false;
    private boolean rightTopEnabled = false;
    private boolean leftBottomEnabled = false;
    private boolean rightBottomEnabled = false;

    public EditRoundCornerStyleView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public EditRoundCornerStyleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.view_round_corner_edit, this);
        switchText = findViewById(R.id.txt_switch);
        radiusSeekBar = findViewById(R.id.sb_radius);
        radiusValueText = findViewById(R.id.txt_radius_value);
        leftTopLayout = findViewById(R.id.llayout_left_top);
        rightTopLayout = findViewById(R.id.llayout_right_top);
        leftBottomLayout = findViewById(R.id.llayout_left_bottom);
        rightBottomLayout = findViewById(R.id.llayout_right_bottom);
        disableView = findViewById(R.id.view_content_disable);

        switchText.setOnClickListener(this);
        leftTopLayout.setOnClickListener(this);
        rightTopLayout.setOnClickListener(this);
        leftBottomLayout.setOnClickListener(this);
        rightBottomLayout.setOnClickListener(this);
        radiusSeekBar.setOnSeekBarChangeListener(this);

        // No listener exists yet, so these defaults report nothing; setRoundCornerRadius(0.5f)
        // moves the slider to 50, and the resulting progress callback finds the progress already
        // matching.
        setRoundCornerEnable(false);
        setRoundCornerRadius(0.5f);
        setLeftTopEnable(true);
        setRightTopEnable(true);
        setLeftBottomEnable(true);
        setRightBottomEnable(true);
    }

    /**
     * Toggles by the layout's selected state, which the setters keep equal to the matching flag,
     * then reports all four flags even when the effect is switched off.
     */
    public void onCornerClick(View view)
    {
        int id = view.getId();
        if(R.id.llayout_left_top == id)
        {
            setLeftTopEnable(!leftTopLayout.isSelected());
        }
        else if(R.id.llayout_right_top == id)
        {
            setRightTopEnable(!rightTopLayout.isSelected());
        }
        else if(R.id.llayout_left_bottom == id)
        {
            setLeftBottomEnable(!leftBottomLayout.isSelected());
        }
        else if(R.id.llayout_right_bottom == id)
        {
            setRightBottomEnable(!rightBottomLayout.isSelected());
        }

        if(listener != null)
        {
            listener.onCornerChanged(radius, leftTopEnabled, rightTopEnabled, leftBottomEnabled, rightBottomEnabled);
        }
    }

    public void onSwitchClick()
    {
        // The radius is kept while the effect is off, so switching back on reports the earlier
        // value again.
        setRoundCornerEnable(!switchText.isSelected());
        if(listener != null)
        {
            if(roundCornerEnabled)
            {
                listener.onCornerChanged(radius, leftTopEnabled, rightTopEnabled, leftBottomEnabled, rightBottomEnabled);
            }
            else
            {
                listener.onCornerChanged(0, leftTopEnabled, rightTopEnabled, leftBottomEnabled, rightBottomEnabled);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Clicks from any other view are ignored.
        int id = v.getId();
        if(R.id.txt_switch == id)
        {
            onSwitchClick();
        }
        else if(R.id.llayout_left_top == id
                || R.id.llayout_right_top == id
                || R.id.llayout_left_bottom == id
                || R.id.llayout_right_bottom == id)
        {
            onCornerClick(v);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if(radiusSeekBar == seekBar)
        {
            // For example, progress 50 gives 0.5.
            float radius = progress / 100f;
            // setRoundCornerRadius calls setProgress again with the stored radius truncated to a
            // whole percent. Comparing against that progress stops the round trip from notifying
            // the listener twice, or at all for a radius that is not an exact hundredth.
            if(progress != (int) (this.radius * 100))
            {
                setRoundCornerRadius(radius);
                if(listener != null)
                {
                    listener.onCornerChanged(this.radius, leftTopEnabled, rightTopEnabled, leftBottomEnabled, rightBottomEnabled);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // Both tracking callbacks fire for any drag, whether or not the effect is on.
        if(radiusSeekBar == seekBar && listener != null)
        {
            listener.onSeekTrackingStarted();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // The end of a drag is reported as onRoundCornerShow.
        if(radiusSeekBar == seekBar && listener != null)
        {
            listener.onRoundCornerShow();
        }
    }

    public void setOnRoundCornerEditListener(OnRoundCornerEditListener listener)
    {
        this.listener = listener;
    }

    /**
     * These setters change only the field and the view's selected state and never call the
     * listener, so programmatic changes stay silent.
     */
    public void setLeftBottomEnable(boolean enable)
    {
        leftBottomEnabled = enable;
        leftBottomLayout.setSelected(enable);
    }

    public void setLeftTopEnable(boolean enable)
    {
        leftTopEnabled = enable;
        leftTopLayout.setSelected(enable);
    }

    public void setRightBottomEnable(boolean enable)
    {
        rightBottomEnabled = enable;
        rightBottomLayout.setSelected(enable);
    }

    public void setRightTopEnable(boolean enable)
    {
        rightTopEnabled = enable;
        rightTopLayout.setSelected(enable);
    }

    public void setParentActivity(Activity parentActivity)
    {
        this.parentActivity = parentActivity;
    }

    /**
     * Does not notify the listener; the disable view is visible exactly while the effect is off.
     */
    public void setRoundCornerEnable(boolean enable)
    {
        roundCornerEnabled = enable;
        switchText.setSelected(enable);
        disableView.setVisibility(enable ? GONE : VISIBLE);
    }

    /**
     * Clamps to 0..1 before updating the slider and label; for example, 1.4 becomes 1, giving
     * progress 100 and text "100", and -0.2 becomes 0.
     */
    public void setRoundCornerRadius(float radius)
    {
        this.radius = radius;

        if(this.radius < 0)
        {
            this.radius = 0;
        }

        if(this.radius > 1)
        {
            this.radius = 1;
        }

        // setProgress can call onProgressChanged, which compares against this.radius, so the
        // stored value has to be assigned before this line.
        radiusSeekBar.setProgress((int) (this.radius * 100));
        radiusValueText.setText(String.valueOf((int) (this.radius * 100)));
    }

    /**
     * value is the radius in 0 to 1, or 0 from a switch click that turned the effect off.
     */
    public interface OnRoundCornerEditListener
    {
        void onCornerChanged(float value, boolean leftTopEnable, boolean rightTopEnable, boolean leftBottomEnable, boolean rightBottomEnable);

        void onSeekTrackingStarted();

        void onRoundCornerShow();
    }

}
