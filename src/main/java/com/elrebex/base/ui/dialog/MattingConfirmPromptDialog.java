/*
 * A bottom sheet offering an HD VIP option, a free standard matting option and a cancel button.
 * Before showing the remaining free count, it resets a stored free-matting counter when a stored
 * timestamp falls on an earlier calendar day than today. The free option is greyed out, disabled
 * and unclickable when the counter equals 1. Each of the three click handlers only dismisses the
 * sheet, with state loss allowed.
 */
package com.elrebex.base.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elrebex.base.R;
import com.elrebex.base.util.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MattingConfirmPromptDialog extends DialogFragment implements View.OnClickListener{
    private View contentView;
    private TextView freeDescText;

    public void onVipClicked(){
        dismissAllowingStateLoss();
    }

    public void onFreeDescClicked(){
        dismissAllowingStateLoss();
    }

    /**
     * Routes taps by view id to the three handlers; taps from any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(R.id.clayout_hd_vip == viewId) {
            onVipClicked();
        } else if(R.id.txt_sd_free_matting_desc == viewId) {
            onFreeDescClicked();
        } else if(R.id.txt_cancel == viewId) {
            onCancelClicked();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog window is adjusted here: full width, sized to its content and anchored to the
        // bottom. The decor padding is cleared so the layout reaches the screen edges.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(layoutParams);
        // A ColorDrawable built with no colour is transparent, which replaces the default dialog
        // frame.
        window.setBackgroundDrawable(new ColorDrawable());
        contentView = inflater.inflate(R.layout.dialog_matting_confirm_prompt, container, false);
        freeDescText = contentView.findViewById(R.id.txt_sd_free_matting_desc);

        //若记录的日期早于今天，则重置免费抠图次数
        long firstFreeMattingTimestamp = PreferenceUtils.getLong2("PREF_FREE_MATTING_FIRST_SHOW_TIMESTAMP", -1L);
        // The stored timestamp is split into year, month and day in the default time zone. When
        // nothing was stored, the default -1 formats as the instant just before the epoch, which
        // is earlier than any current date, so the counter is reset.
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
        int year = Integer.valueOf(yearFormat.format(firstFreeMattingTimestamp));
        int month = Integer.valueOf(monthFormat.format(firstFreeMattingTimestamp));
        int day = Integer.valueOf(dayFormat.format(firstFreeMattingTimestamp));
        // The counter resets when the timestamp is in an earlier year, an earlier month of this
        // year, or an earlier day of this month. A timestamp from today or later leaves the
        // counter unchanged.
        if(year < Calendar.getInstance().get(Calendar.YEAR)) {
            PreferenceUtils.putInt("PREF_FREE_MATTING_TIMES", 0);
        } else if(year == (Calendar.getInstance().get(Calendar.YEAR))) {
            // Calendar.MONTH is zero-based, so 1 is added to compare it with the "MM" value, which
            // starts at 01.
            if(month < (Calendar.getInstance().get(Calendar.MONTH) + 1)) {
                PreferenceUtils.putInt("PREF_FREE_MATTING_TIMES", 0);
            } else if(month == (Calendar.getInstance().get(Calendar.MONTH) + 1)) {
                if(day < (Calendar.getInstance().get(Calendar.DAY_OF_MONTH))) {
                    PreferenceUtils.putInt("PREF_FREE_MATTING_TIMES", 0);
                }
            }
        }

        //显示剩余次数
        int freeMattingTimes = PreferenceUtils.getInt("PREF_FREE_MATTING_TIMES", 0);
        // The remaining count is 1 minus the counter: a counter of 0 shows 1 and a counter of 1
        // shows 0.
        freeDescText.setText(String.format(getString(R.string.sd_no_watermark_format), 1 - freeMattingTimes));
        // Only the exact value 1 disables the free option; every other value leaves it enabled in
        // the darker colour.
        if(freeMattingTimes == 1) {
            freeDescText.setEnabled(false);
            freeDescText.setClickable(false);
            freeDescText.setTextColor(Color.parseColor("#FF666666"));
        } else {
            freeDescText.setEnabled(true);
            freeDescText.setClickable(true);
            freeDescText.setTextColor(Color.parseColor("#FF333333"));
        }

        contentView.findViewById(R.id.clayout_hd_vip).setOnClickListener(this);
        freeDescText.setOnClickListener(this);
        contentView.findViewById(R.id.txt_cancel).setOnClickListener(this);

        return contentView;
    }

    public void onCancelClicked(){
        dismissAllowingStateLoss();
    }

    public void setOnSavePromptListener(MattingPromptListener mattingPromptListener) {

    }

    public interface MattingPromptListener {

    }
}
