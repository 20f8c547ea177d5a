/*
 * Shows a modal discount offer whose price figure is set by the caller and whose hours, minutes
 * and seconds count down to a deadline. initView inflates and binds the layout. startCountdown
 * starts a Timer whose background ticks are posted through a Handler, so that updateRemainingTime
 * changes the views on the handler's thread. The popup closes itself once the deadline has passed.
 * The timer field is shared by startCountdown, the tick handler and the dismiss listener, and each
 * of them cancels and clears it so that at most one timer runs.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.activity.VipActivity;
import com.dalnevel.poster.util.DensityUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @desc VIP折扣弹窗
 */
public class VipDiscountWindow extends BasePopupWindow
{
    @BindView(R.id.txt_discount_value)
    TextView mDiscountValueTxtView;
    @BindView(R.id.txt_hour)
    TextView mRemainingHourTxtView;
    @BindView(R.id.txt_minute)
    TextView mRemainingMinuteTxtView;
    @BindView(R.id.txt_second)
    TextView mRemainingSecondTxtView;

    /**
     * Created lazily in startCountdown and bound to the looper of the thread that first calls it,
     * which is where each tick's update runs.
     */
    private Handler handler = null;
    private Timer timer = null;

    public VipDiscountWindow(Context context)
    {
        super(context);
    }

    /**
     * Shows the rate times ten, truncated: 0.75f becomes 7.5 and then "7". The text view must
     * already have been bound by initView.
     */
    public void setDiscountValue(float discountValue)
    {
        mDiscountValueTxtView.setText(String.valueOf((int)(discountValue * 10)));
    }

    @Override
    protected void initView()
    {
        setBackgroundAlpha(0.4f);
        View contentView = View.inflate(context, R.layout.popup_window_vip_discount, null);
        ButterKnife.bind(this, contentView);
        setContentView(contentView);
        setWidth(DensityUtils.dpToPx(287.0f));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        // Any way of dismissing stops the ticks, so a closed popup does not keep posting updates.
        setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                if (timer != null)
                {
                    timer.cancel();
                    timer = null;
                }
            }
        });
    }

    @OnClick(R.id.img_discount_close)
    public void onCloseClick()
    {
        dismiss();
    }

    @OnClick({R.id.txt_pay_vip, R.id.txt_vip_price})
    public void onFunctionClick(View view)
    {
        VipActivity.start(context, "vippage_vip_discount_pop");
        dismiss();
    }

    /**
     * An earlier countdown is cancelled first, so a second call does not leave two timers writing
     * to the same views. The task runs at once and then every 1000 ms.
     */
    public void startCountdown(long endTimeMillis)
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        if (handler == null)
        {
            handler = new Handler();
        }
        timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Integer division truncates toward zero, so from 999 ms before to 999 ms after
                // the deadline this gives 0. The value turns negative only once at least a full
                // second has passed.
                long remainingTime = (endTimeMillis - System.currentTimeMillis()) / 1000;
                if (handler != null)
                {
                    handler.post(() -> updateRemainingTime(remainingTime));
                }
            }
        },0,1000);

    }

    private void updateRemainingTime(long remainingSecond)
    {
        // The timer is cancelled here before dismiss, so no further tick is posted.
        if (remainingSecond < 0)
        {
            if (timer != null)
            {
                timer.cancel();
                timer = null;
            }
            dismiss();
        }
        else
        {
            // Example: 3725 s gives 1 h, 62 % 60 = 2 min and 5 s, shown as 01:02:05. Hours are not
            // wrapped at 24, so 90000 s shows 25.
            int remainingHour = (int) (remainingSecond / 3600);
            int remainingMinute = (int) (remainingSecond / 60 % 60);
            int remainingSecond1 = (int) (remainingSecond % 60);
            // Skips the text update when any of the three views is null, as after unbind clears
            // them.
            if (null != mRemainingHourTxtView && null != mRemainingMinuteTxtView && null != mRemainingSecondTxtView)
            {
                mRemainingHourTxtView.setText(remainingHour < 10 ? "0" + remainingHour : String.valueOf(remainingHour));
                mRemainingMinuteTxtView.setText(remainingMinute < 10 ? "0" + remainingMinute : String.valueOf(remainingMinute));
                mRemainingSecondTxtView.setText(remainingSecond1 < 10 ? "0" + remainingSecond1 : String.valueOf(remainingSecond1));
            }

        }
    }

}
