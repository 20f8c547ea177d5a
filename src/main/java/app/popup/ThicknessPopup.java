/*
 * Shows a 60 dp bottom popup with a seek bar and a label for choosing a thickness between minValue
 * and maxValue. setProgress clamps a value into that range, maps it onto the seek bar's scale and
 * shows it. onProgressChanged maps a seek bar position back to a value, updates the label and
 * reports it to the listener. Android also calls onProgressChanged for programmatic changes, so
 * setProgress usually notifies the listener as well. The seek bar's own maximum stays at maxValue
 * while values start from minValue, and the two mapping formulas handle that offset.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;

public class ThicknessPopup extends PopupWindow implements SeekBar.OnSeekBarChangeListener{

    private Activity activity;

    private SeekBar seekBar;
    private TextView valueText;

    private int progress = 0;
    private int maxValue = 100;
    private int minValue = 0;

    private OnEditThicknessListener thicknessListener = null;

    public ThicknessPopup(Context context, Activity activity) {
        super(context);
        this.activity = activity;
        View view = View.inflate(context, R.layout.view_edit_thickness, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DisplayUtils.dpToPx(60.0f));

        setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));
        setAnimationStyle(R.style.BottomDialogStyle);

        seekBar = (SeekBar) view.findViewById(R.id.sb_thickness);
        valueText = (TextView) view.findViewById(R.id.txt_thickness_value);

        setMin(0);
        setMax(100);

        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Only stores the minimum. The seek bar range is not changed, so the mappings below account
     * for it.
     */
    public void setMin(int min) {
        this.minValue = min;
    }

    public void setMax(int max) {
        this.maxValue = max;
        if (null != seekBar) {
            this.seekBar.setMax(max);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;

        if (this.progress < this.minValue) {
            this.progress = this.minValue;
        }
        if (this.progress > this.maxValue) {
            this.progress = this.maxValue;
        }

        if (null != seekBar) {
            // Scales by 1/(1 - min/max). With min 20 and max 100 the factor is 0.8, so the value
            // 60 becomes (60-20)/0.8 = 50. With min 0 the value maps unchanged.
            int seekBarValue = Math.round((this.progress - this.minValue) / (1 - (float) this.minValue / this.maxValue));
            seekBar.setProgress(seekBarValue);
        }
        if (null != valueText) {
            valueText.setText(String.valueOf(this.progress));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The inverse of the mapping in setProgress. With min 20 and max 100, position 50 gives 20
        // + 50*0.8 = 60, and position 100 gives 100.
        this.progress = Math.round(this.minValue + progress * (1 - (float)this.minValue / this.maxValue));
        if (null != valueText) {
            valueText.setText(String.valueOf(this.progress));
        }

        if (null != thicknessListener) {
            thicknessListener.onThicknessChanged(this.progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setOnEditThicknessListener(OnEditThicknessListener listener) {
        this.thicknessListener = listener;
    }

    public interface OnEditThicknessListener {
        void onThicknessChanged(int thickness);
    }
}
