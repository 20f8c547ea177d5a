/*
 * Offers a VIP three-day trial in a centered 287dp DialogFragment whose only actions are close and
 * use. The host calls setActivity and then showWindow, which adds the fragment to that activity's
 * fragment manager without the usual show() call. The use button starts a purchase of the overseas
 * yearly subscription through the application object and then dismisses. The layout also shows the
 * price text for after the trial.
 */
package com.elrebex.base.ui.popupWindow;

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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.R;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.util.DisplayUtils;

import java.lang.reflect.Field;

import app.BaseApplication;

/**
 * VIP 3天试用弹窗
 */
public class Vip3DayTrialWindow extends DialogFragment implements View.OnClickListener {
    private View rootView;
    private TextView valueView;
    private TextView moreView;

    private FragmentActivity activity;

    /**
     * 强制显示对话窗
     */
    public void showWindow(@Nullable String tag) {
        try {
            DialogFragment dialogFragment = this;
            // Sets DialogFragment's private dismissed and shown flags by reflection, matching what
            // show() sets, so a later dismissal removes the fragment normally. A failure is only
            // printed, and the add still happens.
            Field field = DialogFragment.class.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.set(dialogFragment, Boolean.FALSE);

            Field showByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            showByMe.setAccessible(true);
            showByMe.set(dialogFragment, Boolean.TRUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // activity must be set first through setActivity, because it is dereferenced here.
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_vip_discount_close == id) {
            // This uses dismiss(), which commits normally instead of allowing state loss as the
            // other windows do.
            dismiss();
        } else if (R.id.txt_vip_discount_use == id) {
            // The instanceof check is false for a null activity, so without setActivity the button
            // does nothing.
            if (activity instanceof FragmentActivity) {
                BaseApplication app = BaseApplication.getInstance();
                app.purchase(activity, VipComboContent.OVERSEAS_YEARLY_SUB_PRODUCT_ID);
                dismiss();
            }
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
        // Fixed 287dp width, wrap-content height and centered, with the decor padding removed and
        // a colorless background drawable.
        lp.width = DisplayUtils.dpToPx(287);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        lp.windowAnimations = R.style.BottomDialogStyle;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(new ColorDrawable());

        rootView = inflater.inflate(R.layout.view_vip_3day_trial, container, false);

        valueView = rootView.findViewById(R.id.txt_vip_discount_value);
        moreView = rootView.findViewById(R.id.txt_vip_discount_more);

        // The format string receives the fixed price literal as its single argument.
        moreView.setText(String.format(getString(R.string.year_after_trial_ends), "$36.99"));

        rootView.findViewById(R.id.imgv_vip_discount_close).setOnClickListener(this);
        rootView.findViewById(R.id.txt_vip_discount_use).setOnClickListener(this);
        return rootView;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }
}
