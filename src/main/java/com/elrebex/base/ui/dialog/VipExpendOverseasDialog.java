/*
 * Shows a bottom window whose plan list and details come from a child VipOverseasFragment, and
 * buys the yearly subscription or restores purchases through BaseApplication. The child is placed
 * into the layout when the view is created. Every onResume asks it to load plans and then
 * initialise its data, so the dialog refreshes each time it returns. The child reports a close
 * request through onDismiss, which dismisses this dialog, and setActivity must be called before
 * showDialog or purchaseYearly because both use that activity.
 */
package com.elrebex.base.ui.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.fragment.VipOverseasFragment;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.UrlUtils;

import app.BaseApplication;

import java.lang.reflect.Field;

public class VipExpendOverseasDialog extends DialogFragment implements View.OnClickListener, VipOverseasFragment.OnVipDetailListener {
    private FragmentActivity activity;

    private View rootView;

    private VipOverseasFragment overseasFragment;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Unlike VipDialog, there is no isAdded check here, so calling this twice adds the fragment
     * twice. The reflection sets this dialog's flags, and its exceptions are swallowed.
     */
    public void showDialog(@Nullable String tag) {
        try {
            DialogFragment dialogFragment = this;
            Field mDismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(dialogFragment, false);
            Field mShownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(dialogFragment, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is smaller than the screen on both axes, unlike VipDialog's full-width sheet,
        // and is anchored at the bottom.
        params.width = DisplayUtils.getScreenRealWidth(getContext()) - DisplayUtils.dpToPx(50);
        params.height = DisplayUtils.getScreenRealHeight(getContext()) - DisplayUtils.getStatusBarHeight(getContext()) - DisplayUtils.dpToPx(100);
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable());

        rootView = inflater.inflate(R.layout.dialog_vip_expend_overseas, container, false);

		overseasFragment = new VipOverseasFragment();
        overseasFragment.setOnVipPersonalDetailListener(this);
		// Using replace with the tag "Sub" means a recreated view swaps in a new child instead of
		// stacking a second one; commit is asynchronous, so the child attaches after this method
		// returns.
		getChildFragmentManager().beginTransaction().replace(R.id.flayout_container, overseasFragment, "Sub").commit();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so the plan list is requested again each time;
        // loadCombos is always called before initData.
        if (overseasFragment != null) {
            overseasFragment.loadCombos();
            overseasFragment.initData();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_continue == id) {
            purchaseYearly();
        } else if (R.id.txt_terms_of_use == id) {
            WebViewActivity.start(getContext(), getString(R.string.user_agreement), UrlUtils.getUserAgreementUrl());
        } else if (R.id.txt_privary_policy == id) {
            WebViewActivity.start(getContext(), getString(R.string.privacy_policy), UrlUtils.getPrivacyPolicyUrl());
        } else if (R.id.txt_restore == id) {
            // The loading indicator stays up until restorePurchases calls back hideLoading.
            LoadingDialogUtils.showLoading(getContext(), "Restoring", 1);
            BaseApplication.getInstance().restorePurchases(VipExpendOverseasDialog::hideLoading);
        } else if (R.id.txt_cancel == id) {
            closeDialog();
        }
    }

    /**
     * Static, so the method reference passed to restorePurchases holds no reference to this
     * dialog.
     */
    private static void hideLoading() {
        LoadingDialogUtils.dismiss();
    }

    @Override
    public void onComboSelected(VipComboContent item) {
    }

    public void purchaseYearly() {
        // The purchase starts on the host activity, and the dialog is dismissed right away without
        // waiting for the result.
        BaseApplication.getInstance().startPurchase(activity, VipComboContent.OVERSEAS_YEARLY_SUB_PRODUCT_ID);
        dismissAllowingStateLoss();
    }

    public void closeDialog() {
        dismissAllowingStateLoss();
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Called by the child fragment through OnVipDetailListener to close this dialog.
     */
    @Override
    public void onDismiss() {
        dismissAllowingStateLoss();
    }
}
