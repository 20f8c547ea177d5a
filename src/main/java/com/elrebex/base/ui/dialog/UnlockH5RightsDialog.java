/*
 * A near-full-screen bottom sheet for unlocking H5 rights. The static helpers set the host
 * activity, an optional unlock label and a listener, then add the sheet with reflective
 * showInTransaction. onCreateView sizes the window, wires taps, starts an asynchronous price
 * request and reveals the close button after 300 ms. onViewCreated then chooses which of the
 * unlock, pay and VIP areas to show from the user's H5 quota and VIP state. Every action that
 * closes the sheet goes through dismissDelayed.
 */
package com.elrebex.base.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.R;
import com.elrebex.base.activity.PaymentMethodActivity;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import java.lang.reflect.Field;

public class UnlockH5RightsDialog extends DialogFragment implements View.OnClickListener {

    private ImageView closeImage;
    private TextView descText;
    private ConstraintLayout unlockLayout;
    private ConstraintLayout payLayout;
    private ConstraintLayout vipLayout;
    private TextView payPriceText;
    private TextView payDescText;
    private TextView unlockText;
    private UnlockH5RightsListener listener;
    private FragmentActivity activity;
    private VipComboContent combo;
    private View contentView;
    private String desc;

    /**
     * Passes an empty description, so the unlock label keeps its layout text.
     */
    public static void showUnlockDialog(FragmentActivity activity, UnlockH5RightsListener listener){
        showUnlockDialogWithDesc(activity, "", listener);
    }

    /**
     * A null activity shows nothing. All setters run before the add, so the fields are set when
     * the lifecycle callbacks run.
     */
    public static void showUnlockDialogWithDesc(FragmentActivity activity, String desc, UnlockH5RightsListener listener){
        if (activity == null) {
            return;
        }

        UnlockH5RightsDialog unlockH5RightsDialog = new UnlockH5RightsDialog();
        unlockH5RightsDialog.setActivity(activity);
        unlockH5RightsDialog.setDesc(desc);
        unlockH5RightsDialog.setOnUnlockH5RightsListener(listener);
        unlockH5RightsDialog.showInTransaction(activity.getSupportFragmentManager(), "");
    }

    /**
     * The shown flags are set as show() would; a reflection failure is only printed and the add
     * still happens. The commit allows state loss so it does not throw after the host has saved
     * its state.
     */
    public void showInTransaction(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            Object dialogFragment = this;
            Field mDismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(dialogFragment, false);
            Field mShownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(dialogFragment, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // A tap on the close button or the mask hides the close button at once, then closes the
        // sheet 100 ms later.
        if (R.id.imgv_close == viewId || R.id.llayout_mask == viewId){
            closeImage.setVisibility(View.GONE);
            dismissDelayed();
        }else if (R.id.clayout_unlock == viewId){
            if (listener != null) {
                listener.onUnlock();
            }
            dismissDelayed();
        }else if (R.id.clayout_pay == viewId){
            if (activity != null && combo != null){
                PaymentMethodActivity.start(activity, getString(R.string.unlock_h5_rights), combo.price,0L, 10, 1, 0, "", "direct_unlock_h5_rights", "");
                dismissDelayed();
            }
        }else if (R.id.clayout_vip == viewId){
            // Opens the VIP page with this dialog's source tag, but only if an activity was
            // supplied.
            if (activity != null){
                NavigationUtils.openVipDefault(activity, "vippage_unlock_h5_rights_dlg");
                dismissDelayed();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is the real screen height minus the status bar, so the sheet fills everything
        // below the status bar.
        layoutParams.height = DisplayUtils.getScreenRealHeight(getContext()) - DisplayUtils.getStatusBarHeight(getContext());
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable());
        contentView = inflater.inflate(R.layout.dialog_unlock_h5rights, container, false);

        closeImage = contentView.findViewById(R.id.imgv_close);
        descText = contentView.findViewById(R.id.txt_desc);
        unlockLayout = contentView.findViewById(R.id.clayout_unlock);
        payLayout = contentView.findViewById(R.id.clayout_pay);
        vipLayout = contentView.findViewById(R.id.clayout_vip);
        payPriceText = contentView.findViewById(R.id.txt_pay_price);
        payDescText = contentView.findViewById(R.id.txt_pay_desc);
        unlockText = contentView.findViewById(R.id.txt_unlock);

        closeImage.setOnClickListener(this);
        contentView.findViewById(R.id.llayout_mask).setOnClickListener(this);
        unlockLayout.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);

        // The price arrives asynchronously, so the pay area shows its layout text until onResponse
        // fills it in.
        loadPrice();

        //延迟显示关闭按钮
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeImage.setVisibility(View.VISIBLE);
            }
        }, 300);

        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The per-user quota is 3, or 10 for enterprise VIPs; it appears only in the VIP
        // description format.
        int h5QuotaPerUser = 3;
        if (UserCache.getInstance().isEnterpriseVip()){
            h5QuotaPerUser = 10;
        }

        int h5DesignQuota = UserCache.getInstance().getUserInfo().getH5DesignQuota();
        // A positive quota shows only the unlock area. For example, a non-VIP user with quota 2
        // sees the non-VIP text with 2. A quota of 0 or less shows the pay area, plus the VIP area
        // for non-VIP users only. For example, a VIP with quota 0 sees the VIP text with 3 (or 10)
        // and 0.
        if (h5DesignQuota > 0){
            if (UserCache.getInstance().isVip()){
                descText.setText(String.format(getString(R.string.h5_vip_quota_desc_format), h5QuotaPerUser, h5DesignQuota));
            }else{
                descText.setText(String.format(getString(R.string.h5_not_vip_quota_desc_format), h5DesignQuota));
            }
            unlockLayout.setVisibility(View.VISIBLE);
            payLayout.setVisibility(View.GONE);
            vipLayout.setVisibility(View.GONE);
        }else{
            if (UserCache.getInstance().isVip()){
                descText.setText(String.format(getString(R.string.h5_vip_quota_desc_format), h5QuotaPerUser, h5DesignQuota));
                vipLayout.setVisibility(View.GONE);
            }else{
                descText.setText(R.string.h5_quota_desc);
                vipLayout.setVisibility(View.VISIBLE);
            }
            unlockLayout.setVisibility(View.GONE);
            payLayout.setVisibility(View.VISIBLE);
        }

        // A custom description replaces only the unlock area's label, not the description text.
        if (!TextUtils.isEmpty(desc)) {
            unlockText.setText(desc);
        }
    }

    /**
     * Each call posts its own runnable, so repeated taps schedule repeated dismissals 100 ms after
     * each tap.
     */
    private void dismissDelayed() {
        //延迟关闭弹窗
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        }, 100);
    }

    public void loadPrice() {
        // A failed request shows a price-failure toast and leaves the pay area unchanged, so pay
        // taps stay inert.
        ApiManager.getInstance().getVipCombos(0L, 10, 1, "", 0).subscribe(new ResponseSubscriber<BaseResponse<VipComboContent>>() {
            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                ToastUtils.showToastById(R.string.get_price_failed);
            }

            @Override
            public void onResponse(BaseResponse<VipComboContent> response) {

                // A null response, or one arriving after the sheet has closed, is ignored without a
                // toast; the pay area keeps its default text.
                if (response == null || !isAdded()){
                    return;
                }

                if (response.isSucceed()){
                    // Storing the combo is what enables the pay tap in onClick.
                    combo = response.getResult();

                    if (UserCache.getInstance().isVip()) {
                        payLayout.setBackgroundResource(R.drawable.bg_rounded_corner_8dp);
                        // VIPs see the price alongside double the price. The price string must
                        // parse as an integer for the doubling; a non-integer string throws
                        // NumberFormatException.
                        String priceOriginText = String.format(getString(R.string.single_payment_format2), response.getResult().price, 2 * Integer.parseInt(response.getResult().price));
                        SpannableStringBuilder biggerSpan = new SpannableStringBuilder(priceOriginText);

                        // The first 10 characters keep full size. Characters from index 10 up to,
                        // but not including, the last are shrunk to 0.6 and struck through. For a
                        // 20-character text, indices 10 to 18 are styled and index 19 stays plain.
                        biggerSpan.setSpan(new RelativeSizeSpan(1f), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        biggerSpan.setSpan(new RelativeSizeSpan(0.6f), 10, priceOriginText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        biggerSpan.setSpan(new StrikethroughSpan(), 10, priceOriginText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        payPriceText.setText(biggerSpan);
                        payPriceText.setTextColor(Color.WHITE);
                    } else {
                        payLayout.setBackgroundResource(R.drawable.bg_rounded_corner_8dp_2);
                        String priceOriginText = String.format(getString(R.string.single_payment_format), response.getResult().price);
                        payPriceText.setText(priceOriginText);
                        payPriceText.setTextColor(getResources().getColor(R.color.vip_per_text_color2));
                    }

                    // The extra description line is shown only when descr1 is non-empty; otherwise
                    // it is hidden.
                    if (!TextUtils.isEmpty(response.getResult().descr1)){
                        payDescText.setVisibility(View.VISIBLE);
                        payDescText.setText(response.getResult().descr1);
                    }else{
                        payDescText.setVisibility(View.GONE);
                    }
                }else{
                    // An unsuccessful response shows the server's message, and combo stays unset.
                    ToastUtils.showToastWithAppContext(response.getMsg());
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });
    }

    /**
     * The activity is used for the payment and VIP navigation and is kept for the sheet's
     * lifetime.
     */
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setOnUnlockH5RightsListener(UnlockH5RightsListener listener){
        this.listener = listener;
    }

    public interface UnlockH5RightsListener {
        void onUnlock();
    }
}
