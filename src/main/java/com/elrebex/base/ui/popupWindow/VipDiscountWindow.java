/*
 * Shows a VIP discount offer with a live hour-minute-second countdown as a centered
 * DialogFragment. The host calls setActivity and showWindow to add it. Once onCreateView has bound
 * the views, it may call setDiscountValue, setBackgroundStyle and startCountdown. startCountdown
 * ticks once a second on a Timer thread and posts each update to a Handler, which writes the
 * remaining time or dismisses the window once the deadline has passed. onDismiss cancels the
 * timer, and the use and more buttons open the VIP page before dismissing.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.R;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.DisplayUtils;

import app.BaseApplication;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * VIP优惠信息弹窗
 */
public class VipDiscountWindow extends DialogFragment implements View.OnClickListener {
    private View rootView;
    private TextView valueView;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;
    private ImageView bgView;

    private FragmentActivity activity;

    /**
     * Created lazily on the thread that first calls startCountdown, so countdown updates run on
     * that thread's looper; it is kept across restarts.
     */
    private Handler handler = null;
    private Timer countdownTimer = null;

    /**
     * 开始倒计时
     *
     * @param time 倒计时结束时间（毫秒时间戳）
     */
    public void startCountdown(long time) {
        // A restart cancels any running timer, so only one task updates the views.
        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (null == handler) {
            handler = new Handler();
        }

        countdownTimer = new Timer();
        // The first run is immediate, then one every 1000 ms.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Integer division truncates toward zero, so up to 999 ms past the deadline still
                // reads 0; the window closes only once a full second has passed.
                long totalSecond = (time - System.currentTimeMillis()) / 1000;
                if (null != handler) {
                    handler.post(() -> updateCountdown(totalSecond));
                }
            }

            private void updateCountdown(final long totalSecond) {
                // Past the deadline the timer stops itself and closes the window, allowing state
                // loss.
                if (totalSecond < 0) {
                    if (null != countdownTimer) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    dismissAllowingStateLoss();
                } else {
                    // For 3725 s: hour is 1, minute is 3725 / 60 = 62 and 62 % 60 = 2, second is
                    // 5, shown as 01, 02, 05. Hours are not capped at 24, so 90000 s shows 25.
                    int hour = (int) (totalSecond / 3600);
                    int minute = (int) (totalSecond / 60 % 60);
                    int second = (int) (totalSecond % 60);

                    // Ticks that arrive before onCreateView has bound the views are skipped rather
                    // than failing.
                    if (null == hourView || null == minuteView || null == secondView) {
                        return;
                    }

                    hourView.setText(hour < 10 ? "0" + hour : String.valueOf(hour));
                    minuteView.setText(minute < 10 ? "0" + minute : String.valueOf(minute));
                    secondView.setText(second < 10 ? "0" + second : String.valueOf(second));
                }
            }
        }, 0, 1000);
    }

    public void setDiscountValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }

        // valueView must already be bound by onCreateView. Float.parseFloat throws
        // NumberFormatException on non-numeric text. The value is multiplied by ten and truncated,
        // so "0.85" shows 8 and "0.5" shows 5.
        float valueFloat = Float.parseFloat(value);
        valueFloat *= 10;
        valueView.setText(String.valueOf((int) valueFloat));
    }

    /**
     * bgView exists only after onCreateView, so this must be called once the view is created.
     */
    public void setBackgroundStyle(boolean isSpringFestivalStyle) {
        if (isSpringFestivalStyle) {
            bgView.setImageResource(R.drawable.bg_vip_discount2);
        } else {
            bgView.setImageResource(R.drawable.bg_vip_discount);
        }
    }

    /**
     * 强制显示对话窗
     */
    public void showWindow(@Nullable String tag) {
        try {
            DialogFragment dialogFragment = this;
            // Sets DialogFragment's private dismissed and shown flags by reflection, as show()
            // would; a failure is only printed and the add below still runs.
            Field field = DialogFragment.class.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.set(dialogFragment, Boolean.FALSE);

            Field showByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            showByMe.setAccessible(true);
            showByMe.set(dialogFragment, Boolean.TRUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // activity must be set through setActivity before this call, because it is dereferenced
        // here.
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_vip_discount_close == id) {
            dismissAllowingStateLoss();
        } else if (R.id.txt_vip_discount_use == id || R.id.txt_vip_discount_more == id) {
            // Both the use and the more buttons open the default VIP page with the same source tag
            // before dismissing.
            NavigationUtils.openVipDefault(activity, "vippage_vip_discount_pop");
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Window dialogWindow = getDialog().getWindow();
        View decorView = dialogWindow.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DisplayUtils.dpToPx(287);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        lp.windowAnimations = R.style.BottomDialogStyle;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(new ColorDrawable());

        rootView = inflater.inflate(R.layout.view_vip_discount, container, false);

        valueView = rootView.findViewById(R.id.txt_vip_discount_value);
        hourView = rootView.findViewById(R.id.txt_vip_discount_remaining_time_hour);
        minuteView = rootView.findViewById(R.id.txt_vip_discount_remaining_time_minute);
        secondView = rootView.findViewById(R.id.txt_vip_discount_remaining_time_second);
        bgView = rootView.findViewById(R.id.imgv_vip_discount_bg);

        rootView.findViewById(R.id.imgv_vip_discount_close).setOnClickListener(this);
        rootView.findViewById(R.id.txt_vip_discount_use).setOnClickListener(this);
        rootView.findViewById(R.id.txt_vip_discount_more).setOnClickListener(this);

        // The discount value is hidden whenever the application's feature flag is on.
        valueView.setVisibility(BaseApplication.getInstance().isFeatureEnabled() ? View.GONE : View.VISIBLE);
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancelling here stops ticks from updating a dismissed window; a later startCountdown
        // creates a fresh timer.
        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }
}
