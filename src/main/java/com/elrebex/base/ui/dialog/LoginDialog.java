/*
 * Login chooser shown as a full-screen bottom dialog with two login buttons and a cancel control.
 * The caller sets the activity with setActivity and then calls showDialog, which adds the fragment
 * itself through that activity's FragmentManager. The shown flag blocks a second add until
 * dismissAllowingStateLoss or onDestroy. The last login type stored in preferences decides the
 * labels and which action each button runs. A tap runs its action after 100 ms, and any dismiss
 * that did not come from a login action reports cancellation through AccountUtil.
 */
package com.elrebex.base.ui.dialog;

import android.text.TextUtils;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.elrebex.base.model.LoginRecordModel;
import com.elrebex.base.util.AccountUtil;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.DisplayUtils;

import app.BaseApplication;

import java.lang.reflect.Field;

/**
 * 快捷登录dialog
 */

public class LoginDialog extends DialogFragment implements View.OnClickListener
{

    private View rootView;

    private TextView titleView;
    private ImageView firstIcon;
    private ImageView secondIcon;
    private TextView firstText;
    private TextView secondText;
    private ImageView cancelView;

    /**
     * Read from preferences in onCreateView; -1 when nothing is stored.
     */
    private int loginType;

    /**
     * Both login actions set this before dismissing, so onDismiss can tell a choice from a cancel.
     * showDialog resets it.
     */
    private boolean loginDone = false;
    /**
     * Set by the first tap so that later taps during the delay post no second action.
     */
    private boolean actionPending = false;
    /**
     * showDialog needs this; while it is null, nothing is shown.
     */
    private FragmentActivity activity;
    /**
     * True from the commit in showDialog until dismissAllowingStateLoss or onDestroy resets it.
     */
    private boolean shown = false;

    /**
     * Reports through onAdLoaded and then dismisses. loginDone is set before the dismiss, so the
     * onDismiss that follows does not report a cancel.
     */
    private void loginDefault()
    {
        BaseApplication.getInstance().onAdLoaded();
        loginDone = true;
        dismissAllowingStateLoss();
    }

    /**
     * Same sequence as loginDefault, but reports through onAdError(8001).
     */
    private void loginWithRequestCode()
    {
        BaseApplication.getInstance().onAdError(8001);
        loginDone = true;
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss()
    {
        // Reset before dismissing so a later showDialog on this instance is not blocked.
        shown = false;
        super.dismissAllowingStateLoss();
    }

    /**
     * A non-null activity triggers the application's pause hook and then its resume hook, in that
     * order.
     */
    public void setActivity(FragmentActivity activity)
    {
        this.activity = activity;
        if (this.activity != null)
        {
            BaseApplication.getInstance().onActivityPauseHook(this.activity);
            BaseApplication.getInstance().onActivityResumeHook(this.activity);
        }
    }

    /**
     * Has no effect before onCreateView has found titleView, or when the message is empty.
     * onViewCreated also sets the title.
     */
    public void setMessage(String message)
    {
        if (titleView != null && !TextUtils.isEmpty(message))
        {
            titleView.setText(message);
        }
    }

    public void showDialog(@Nullable String tag)
    {
        if (shown)
        {
            return;
        }

        if (activity == null || activity.getSupportFragmentManager() == null)
        {
            return;
        }

        // Reset so a reused instance starts with no login chosen.
        loginDone = false;

        // 通过反射在当前实例上设置mDismissed和mShownByMe字段
        try
        {
            // The fragment is added by a manual transaction below rather than through show, so
            // these two DialogFragment fields are set by reflection. If a lookup fails, the stack
            // trace is printed and the fragment is still added.
            Object object = this;

            Field mDismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(object, false);

            Field mShownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(object, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        // The commit allows state loss, so showing after the activity has saved its state does not
        // throw.
        transaction.commitAllowingStateLoss();
        shown = true;
    }

    @Override
    public void onClick(View v)
    {
        final int id = v.getId();

        // Only the first tap counts. actionPending is reset only in onViewCreated, so later taps
        // on this view are ignored.
        if (actionPending)
        {
            return;
        }
        actionPending = true;

        // The cancel button is hidden right away so it cannot be tapped during the delay.
        cancelView.setVisibility(View.GONE);

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // When the last type was FACEBOOK, the first button runs loginDefault and the
                // second runs loginWithRequestCode; otherwise they are swapped. This matches the
                // label swap in onCreateView.
                if (R.id.btn_first == id)
                {
                    if (loginType == LoginRecordModel.LOGIN_TYPE_FACEBOOK)
                    {
                        loginDefault();
                    }
                    else
                    {
                        loginWithRequestCode();
                    }
                }
                else if (R.id.btn_second == id)
                {
                    if (loginType == LoginRecordModel.LOGIN_TYPE_FACEBOOK)
                    {
                        loginWithRequestCode();
                    }
                    else
                    {
                        loginDefault();
                    }
                }
                else if (R.id.imgv_cancel == id || R.id.maskView == id)
                {
                    closeDialog();
                }
            }
        }, 100L);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Full-screen window pinned to the bottom, with zero decor padding and an empty background
        // drawable.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());

        rootView = inflater.inflate(R.layout.dialog_login, container, false);

        titleView = rootView.findViewById(R.id.txt_title);
        cancelView = rootView.findViewById(R.id.imgv_cancel);
        firstIcon = rootView.findViewById(R.id.iv_btn_first);
        firstText = rootView.findViewById(R.id.tv_btn_first);
        secondIcon = rootView.findViewById(R.id.iv_btn_second);
        secondText = rootView.findViewById(R.id.tv_btn_second);

        rootView.findViewById(R.id.btn_first).setOnClickListener(this);
        rootView.findViewById(R.id.btn_second).setOnClickListener(this);
        rootView.findViewById(R.id.maskView).setOnClickListener(this);
        cancelView.setOnClickListener(this);

        loginType = PreferenceUtils.getInt("PREF_LAST_LOGIN_TYPE", -1);
        // The "last used" and "other options" labels are 18 dp tall for GOOGLE and FACEBOOK, and 0
        // (hidden) for any other stored type, including none.
        if (loginType == LoginRecordModel.LOGIN_TYPE_GOOGLE)
        {
            rootView.findViewById(R.id.tv_last_used).getLayoutParams().height = DisplayUtils.dpToPx(18F);
            rootView.findViewById(R.id.tv_other_options).getLayoutParams().height = DisplayUtils.dpToPx(18F);
        }
        else if (loginType == LoginRecordModel.LOGIN_TYPE_FACEBOOK)
        {
            rootView.findViewById(R.id.tv_last_used).getLayoutParams().height = DisplayUtils.dpToPx(18F);
            rootView.findViewById(R.id.tv_other_options).getLayoutParams().height = DisplayUtils.dpToPx(18F);
            //1.facebook 2.谷歌
            firstIcon.setImageResource(R.drawable.ic_login_facebook);
            firstText.setText(R.string.facebook_login);
            secondIcon.setImageResource(R.drawable.ic_login_google);
            secondText.setText(R.string.google_login);
        }
        else
        {
            rootView.findViewById(R.id.tv_last_used).getLayoutParams().height = 0;
            rootView.findViewById(R.id.tv_other_options).getLayoutParams().height = 0;
        }

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        shown = false;
        super.onDestroy();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Any dismiss that no login action preceded, including system ones, reports a cancel.
        if (!loginDone)
        {
            AccountUtil.notifyLoginCanceled();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (DeviceUtil.isEnglishVersion())
        {
            titleView.setText(String.format("Sign in to %s", getString(R.string.app_name)));
        }
        else
        {
            titleView.setText(R.string.login);
        }

        // Reset for each new view, so the first tap on it is accepted.
        actionPending = false;
        //延迟显示关闭按钮
        cancelView.setVisibility(View.GONE);
        // The cancel button appears 300 ms after the view is created.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                cancelView.setVisibility(View.VISIBLE);
            }
        }, 300L);
    }

    private void closeDialog()
    {
        dismissAllowingStateLoss();
    }
}
