/*
 * Presents a VIP offer as a full-width DialogFragment anchored to the bottom, with pay,
 * more-plans, restore, legal links and a cancel control. The host must call setActivity before
 * showDialog, which adds the fragment through that activity's fragment manager. Pay, more and
 * cancel hide the cancel view and run their action 100 ms later; each action sets shouldRetain and
 * then dismisses. onDismiss reads shouldRetain: if the dialog closed without pay or more and the
 * user is not VIP, it sends a follow-up broadcast event, chosen by the promotion manager and a
 * feature flag.
 */
package com.elrebex.base.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.UrlUtils;

import app.BaseApplication;

import java.lang.reflect.Field;

import app.editor.BroadcastEventDispatcher;
import app.editor.VipPromotionManager;

public class VipOverseasDialog extends DialogFragment implements View.OnClickListener {
    private View rootView;
    private ImageView cancelView;

    private FragmentActivity activity;

    /**
     * True means the dialog closed without a purchase or navigation. onCreateView resets it and
     * only onPayClick and onMoreClick clear it, so any other dismissal counts as retained.
     */
    private boolean shouldRetain = true;

    public void onCancelClick() {
        shouldRetain = true;
        dismissAllowingStateLoss();
    }

    public void onMoreClick() {
        NavigationUtils.openVip(activity, 0, "");
        shouldRetain = false;
        dismissAllowingStateLoss();
    }

    public void onPayClick() {
        BaseApplication app = BaseApplication.getInstance();
        // The flag is cleared right after the purchase starts, so the dismissal below sends no
        // follow-up event.
        app.purchase(activity, VipComboContent.OVERSEAS_YEARLY_SUB_PRODUCT_ID);
        shouldRetain = false;
        dismissAllowingStateLoss();
    }

    /**
     * 强制显示对话窗
     */
    public void showDialog(@Nullable String tag) {
        try {
            DialogFragment dialogFragment = this;
            // Sets DialogFragment's private dismissed and shown flags by reflection, as show()
            // would, so the plain add below is treated as a normal show. If reflection fails, the
            // stack trace is printed and the transaction still runs.
            Field field = DialogFragment.class.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.set(dialogFragment, Boolean.FALSE);

            Field showByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            showByMe.setAccessible(true);
            showByMe.set(dialogFragment, Boolean.TRUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, where commit would throw.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.txt_pay == id) {
            // The cancel control is hidden at once. The action runs 100 ms later through a Handler
            // on the calling thread's looper.
            cancelView.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onPayClick();
                }
            }, 100);
        } else if (R.id.txt_more == id) {
            cancelView.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onMoreClick();
                }
            }, 100);
        } else if (R.id.txt_terms_of_use == id) {
            WebViewActivity.start(getContext(), getString(R.string.user_agreement), UrlUtils.getUserAgreementUrl());
        } else if (R.id.txt_privary_policy == id) {
            WebViewActivity.start(getContext(), getString(R.string.privacy_policy), UrlUtils.getPrivacyPolicyUrl());
        } else if (R.id.txt_restore == id) {
            LoadingDialogUtils.showLoading(getContext(), "Restoring", 1);
            // The loading indicator stays up until restorePurchases calls back into
            // onRestoreFinished, which dismisses it.
            BaseApplication.getInstance().restorePurchases(() -> onRestoreFinished());
        } else if (R.id.txt_cancel == id || R.id.maskView == id) {
            cancelView.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onCancelClick();
                }
            }, 100);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The window is stretched to full width and the screen height and anchored to the bottom.
        // Its decor padding is removed and its background becomes a ColorDrawable with no color.
        Window dialogWindow = getDialog().getWindow();
        View decorView = dialogWindow.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = DisplayUtils.getScreenHeight(getContext());
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogStyle;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(new ColorDrawable());

        rootView = inflater.inflate(R.layout.dialog_vip_overseas, container, false);

        TextView payDesc = rootView.findViewById(R.id.txt_product_desc);
        payDesc.setText(String.format(getString(R.string.vip_overseas_yearly_free_end_format), "$36.99"));

        rootView.findViewById(R.id.txt_pay).setOnClickListener(this);
        rootView.findViewById(R.id.txt_more).setOnClickListener(this);
        rootView.findViewById(R.id.txt_terms_of_use).setOnClickListener(this);
        rootView.findViewById(R.id.txt_privary_policy).setOnClickListener(this);
        rootView.findViewById(R.id.txt_restore).setOnClickListener(this);

        cancelView = rootView.findViewById(R.id.txt_cancel);
        cancelView.setOnClickListener(this);

        rootView.findViewById(R.id.maskView).setOnClickListener(this);

        // The cancel control becomes visible 300 ms after the view is built.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelView.setVisibility(View.VISIBLE);
            }
        }, 300);

        // Reset on every view creation, so a reused instance starts out retaining.
        shouldRetain = true;
        return rootView;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // Event 19 is sent when a discount should show; otherwise event 20 is sent only when the
        // feature flag is off. A VIP user, or a close by pay or more, sends neither.
        if (shouldRetain && !UserCache.getInstance().isVip()) {
            if (VipPromotionManager.getInstance().shouldShowDiscount()) {
                BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 19);
            } else if (!BaseApplication.getInstance().isFeatureEnabled()) {
                BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 20);
            }
        }
    }

    /**
     * Because this method is static, the restore lambda that calls it captures no reference to
     * this fragment.
     */
    private static void onRestoreFinished() {
        LoadingDialogUtils.dismiss();
    }
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

}
