/*
 * Shows a prompt at the bottom of the screen with a paid option (hd_pay_layout), a VIP button, a
 * text choice that closes it, and a cancel view, each wired through ButterKnife @OnClick. Callers
 * go through showDialog, which sets the works id, template name and pay flag before the dialog is
 * added. onViewCreated then uses those values to hide or change parts of the layout. While its
 * view exists, the dialog is registered on the app EventBus, so an event of type 17 closes it.
 * Every dismissal unregisters it and posts a type-3 event carrying the current edit content's
 * works id.
 */
package com.dalnevel.poster.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.activity.PaymentMethodActivity;
import com.dalnevel.poster.activity.VipActivity;
import com.dalnevel.poster.k.AppConfig;
import com.dalnevel.poster.k.DesignActions;
import com.dalnevel.poster.k.EventBus;
import com.dalnevel.poster.model.EditContent;

import java.lang.reflect.Field;

public class DesignSavePromptDialog extends DialogFragment implements EventBus.EventReceiver {
    @BindView(R.id.hd_vip_icon_img_view) ImageView mHDVipIconImgView;
    @BindView(R.id.hd_pay_layout) ConstraintLayout mHDPayLayout;
    @BindView(R.id.sd_desc_txt_view) TextView mSDDescTxtView;

    private View rootView;

    /**
     * onViewCreated treats zero specially: it hides the VIP icon and swaps in the sd_free_desc
     * text.
     */
    private long worksId;
    private String templateName;

    private boolean hdPaySupported;

    public static void showDialog(FragmentManager fragmentManager,
                                  long worksId, String templateName, boolean hdPaySupported) {
        if (fragmentManager == null) {
            return;
        }

        DesignSavePromptDialog fragment = new DesignSavePromptDialog();
        fragment.setWorksId(worksId);
        fragment.setTemplateName(templateName);
        fragment.setHdPaySupported(hdPaySupported);

        // Uses showSafely rather than show, so the add is committed with commitAllowingStateLoss.
        fragment.showSafely(fragmentManager, "");
    }

    public void setHdPaySupported(boolean hdPaySupported) {
        this.hdPaySupported = hdPaySupported;
    }

    public void setWorksId(long worksId) {
        this.worksId = worksId;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    // Adds the dialog with commitAllowingStateLoss instead of show()
    public void showSafely(@NonNull FragmentManager fragmentManager, @Nullable String tag) {
        try {
            Class clazz = DialogFragment.class;
            Object instance = this;
            Field mDismissedField = clazz.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(instance, false);
            Field mShownByMeField = clazz.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(instance, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // commitAllowingStateLoss lets the add go ahead after the host's state has been saved,
        // where a plain commit would throw; in that case the transaction can be lost if the host
        // is later restored from that state.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onEventReceived(int type, Intent data) {
        // Any other event type is ignored; dismissAllowingStateLoss does not throw if the host's
        // state has already been saved.
        if (17 == type) {
            dismissAllowingStateLoss();
        }
    }

    @OnClick(R.id.save_prompt_cancel_view)
    public void onCancelClick() {
        dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.BottomDialogAnimation;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable());

        rootView = inflater.inflate(R.layout.dialog_design_save_prompt, container, false);
        ButterKnife.bind(this, rootView);

        // Registration here pairs with the unregister in onDismiss, so the dialog receives events
        // only between view creation and dismissal.
        EventBus.getInstance().registerEventReceive(this);

        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs on every dismissal path, including cancel, the text choice and event 17.
        EventBus.getInstance().unregisterEventReceive(this);

        // The posted id comes from DesignActions' current edit content, not from this dialog's
        // worksId field; when there is no edit content, nothing is posted.
        EditContent editContent = DesignActions.getInstance().getEditContent();
        if (editContent != null) {
            Intent data = new Intent();
            data.putExtra("EXTRA_WORKS_ID", editContent.worksId);
            EventBus.getInstance().postEvent(data, 3);
        }
    }

    @OnClick(R.id.hd_pay_layout)
    public void onHDPayClick() {
        // The label is a fixed prefix followed by templateName; a null name is appended as the
        // text "null".
        String label = "模板:" + templateName;
        // This handler starts the payment screen but does not dismiss the dialog.
        PaymentMethodActivity.start(getContext(), label, "10", worksId, 2, "", "direct_design_save_pop_buy_singer");
    }

    @OnClick(R.id.hd_vip_btn)
    public void onHDVipClick() {
        VipActivity.start(getContext(), "vippage_design_save_pop_hd");
    }

    @OnClick(R.id.sd_desc_txt_view)
    public void onSDClick() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The pay layout stays visible only when both the caller's flag and AppConfig's pay switch
        // are on; for example, hdPaySupported true with payment disabled still hides it, and GONE
        // also removes the space it took.
        if (!hdPaySupported || !AppConfig.getInstance().isPayEnabled()) {
            mHDPayLayout.setVisibility(View.GONE);
        }

        // Only an id of exactly 0 changes the icon and text; otherwise the layout's own values are
        // kept.
        if (0 == worksId) {
            mHDVipIconImgView.setVisibility(View.GONE);
            mSDDescTxtView.setText(R.string.sd_free_desc);
        }
    }
}
