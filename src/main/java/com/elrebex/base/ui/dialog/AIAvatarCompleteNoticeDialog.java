/*
 * Shows a fixed-width dialog that tells the user how many hours AI avatar generation takes and
 * asks them to turn on notifications. The static show method creates the dialog, stores the hour
 * count through setHour and adds the dialog through the base class, and setupViews later formats
 * that count into the text. The prompt text and the OK button both depend on whether notifications
 * are enabled: when they are off, OK opens the app's settings screen before the dialog closes.
 */
package com.elrebex.base.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.NavigationUtils;

/**
 * AI头像生成完成通知dialog。
 */
public class AIAvatarCompleteNoticeDialog extends BaseDialogFragment implements View.OnClickListener
{
    private TextView takeHourDescView;
    private TextView promptView;
    /**
     * Defaults to 1 when setHour is never called. It is read only once, in setupViews, so changing
     * it after the views exist does not update the text.
     */
    private int hour = 1;

    /**
     * Does nothing when fragmentManager is null. The hour is set before showDialog so that it is
     * in place by the time setupViews runs.
     */
    public static void show(FragmentManager fragmentManager, int hour)
    {
        if(fragmentManager == null)
        {
            return;
        }

        AIAvatarCompleteNoticeDialog dialog = new AIAvatarCompleteNoticeDialog();
        dialog.setHour(hour);
        dialog.showDialog(fragmentManager, "");
    }

    /**
     * 初始化视图
     */
    @Override
    public void setupViews(@NonNull View rootView, @Nullable Bundle savedInstanceState)
    {
        takeHourDescView = rootView.findViewById(R.id.txt_take_hour_desc);
        promptView = rootView.findViewById(R.id.txt_prompt);

        rootView.findViewById(R.id.imgv_close).setOnClickListener(this);
        rootView.findViewById(R.id.txt_ok).setOnClickListener(this);
        // The hour is passed as the only format argument to the localized format string.
        takeHourDescView.setText(String.format(getString(R.string.ai_avatar_take_hour_desc_format), hour));

        // Notification state is read each time the views are set up, so the prompt chosen matches
        // the setting at that moment.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getContext());
        if(notificationManagerCompat.areNotificationsEnabled())
        {
            promptView.setText(R.string.complete_notice_prompt2);
        }
        else
        {
            promptView.setText(R.string.complete_notice_prompt);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(R.id.imgv_close == id)
        {
            dismissAllowingStateLoss();
        }
        else if(R.id.txt_ok == id)
        {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getContext());
            // Checks the setting again rather than reusing the setupViews result, so a change made
            // while the dialog was open is respected. Either way the dialog is dismissed
            // afterwards.
            if(!notificationManagerCompat.areNotificationsEnabled())
            {
                NavigationUtils.openAppSettings(getContext());
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public int getDialogWidth()
    {
        // A fixed 297dp converted to pixels, which replaces the base class's full-width default.
        return DisplayUtils.dpToPx(297.0f);
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.dialog_ai_avatar_complete_notice;
    }

    @Override
    public int getStyleRes()
    {
        return R.style.BottomDialogStyle;
    }

    public void setHour(int hour)
    {
        this.hour = hour;
    }
}
