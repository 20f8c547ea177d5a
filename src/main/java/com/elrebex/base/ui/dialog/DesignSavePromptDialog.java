/*
 * Bottom sheet shown when a design is saved, offering the VIP page, a single-template purchase, a
 * save without upgrading, or cancel. show builds the dialog, copies the template id, name and pay
 * flag into fields, and adds it through showSafely. onViewCreated then reads those fields to hide
 * or keep the pay row and to choose the description text. From onCreateView until onDismiss it
 * listens on BroadcastEventDispatcher, where event 17 saves and dismisses the same way a tap on
 * the description text does. Saving only broadcasts the current works id under code 3 or 100.
 */
package com.elrebex.base.ui.dialog;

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

import com.elrebex.base.R;
import com.elrebex.base.activity.PaymentMethodActivity;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.NavigationUtils;

import app.BaseApplication;

import app.editor.AppConfigManager;
import app.editor.BroadcastEventDispatcher;
import app.editor.DesignEditManager;
import app.editor.VipPromotionManager;

import java.lang.reflect.Field;

/**
 * 保存高清弹窗
 */
public class DesignSavePromptDialog extends DialogFragment implements View.OnClickListener,
        BroadcastEventDispatcher.EventReceiver
{
    private View mContentLayout;
    private ConstraintLayout mPayLayout;
    private TextView mDescText;
    /**
     * Decides, together with AppConfigManager's single-payment switch and BaseApplication's
     * feature flag, whether the pay row stays visible. It is set only through setPayAllowed.
     */
    private boolean mPayAllowed;
    /**
     * Zero selects the simpler description text in onViewCreated. Any other value is passed to
     * PaymentMethodActivity as the id of the item bought.
     */
    private long mTemplateId;
    private String mTemplateName;
    private ImageView mVipIcon;

    /**
     * Broadcasts the works id of the open design as EXTRA_WORKS_ID, and sends nothing when no
     * content is open. Code 3 is used when the content has finished syncing or a user is logged
     * in, and code 100 otherwise. For example, an unsynced design with no login goes out as 100.
     */
    private void saveDesign()
    {
        EditContent editModel = DesignEditManager.getInstance().getCurrentContent();
        if(editModel == null)
        {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("EXTRA_WORKS_ID", editModel.worksId);
        if(EditContent.STATE_SYNC_COMPLETED == editModel.state || UserCache.getInstance().isUserLogin())
        {
            BroadcastEventDispatcher.getInstance().sendEvent(intent, 3);
        }
        else
        {
            BroadcastEventDispatcher.getInstance().sendEvent(intent, 100);
        }
    }

    /**
     * A null manager is ignored. The setters run before showSafely so the fields are filled by the
     * time onViewCreated reads them.
     */
    public static void show(FragmentManager fragmentManager, long templateId, String templateName, boolean payAllowed)
    {
        if(null == fragmentManager)
        {
            return;
        }
        DesignSavePromptDialog dialog = new DesignSavePromptDialog();
        dialog.setTemplateId(templateId);
        dialog.setTemplateName(templateName);
        dialog.setPayAllowed(payAllowed);
        dialog.showSafely(fragmentManager, "");
    }

    public void openPayment()
    {
        // The item name is the fixed label followed by the template name. String concatenation
        // turns a null name into the text "null".
        String articleName = "模板:" + mTemplateName;
        PaymentMethodActivity.start(getContext(), articleName, "10",
                mTemplateId, 2, 1, VipPromotionManager.getInstance().getDiscountStatus(), "",
                "direct_design_save_pop_buy_singer", "");
    }

    /**
     * Runs for a tap on the description text; onEvent repeats these same two steps for code 17.
     */
    public void saveAndDismiss()
    {
        saveDesign();
        dismissAllowingStateLoss();
    }

    /**
     * Adds the dialog with commitAllowingStateLoss so showing it after onSaveInstanceState does
     * not throw. The reflective block sets this dialog's shown and dismissed flags as show() would,
     * and any failure there is only logged.
     */
    public void showSafely(@NonNull FragmentManager manager, @Nullable String tag)
    {
        try
        {
            DialogFragment dialogFragment = this;
            Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(dialogFragment, false);

            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(dialogFragment, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v)
    {
        // Clicks on any view other than the four wired in onCreateView do nothing.
        int id = v.getId();
        if(R.id.clayout_hd_vip == id)
        {
            openVipPage();
        }
        else if(R.id.clayout_hd_pay == id)
        {
            openPayment();
        }
        else if(R.id.txt_sd_desc == id)
        {
            saveAndDismiss();
        }
        else if(R.id.txt_cancel == id)
        {
            closeDialog();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        Window window = getDialog().getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Full width, content height and pinned to the bottom, with the bottom-sheet enter and
        // exit animation style.
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(windowParams);

        // A default ColorDrawable has color 0, which is transparent, so only the inflated layout's
        // own background shows.
        window.setBackgroundDrawable(new ColorDrawable());

        // Taps outside the sheet do not close it; the cancel text closes it instead.
        getDialog().setCanceledOnTouchOutside(false);

        mContentLayout = inflater.inflate(R.layout.view_design_save_prompt, container, false);
        mVipIcon = mContentLayout.findViewById(R.id.imgv_hd_vip_icon);
        mPayLayout = mContentLayout.findViewById(R.id.clayout_hd_pay);
        mDescText = mContentLayout.findViewById(R.id.txt_sd_desc);

        mPayLayout.setOnClickListener(this);
        mDescText.setOnClickListener(this);

        View vipLayout = mContentLayout.findViewById(R.id.clayout_hd_vip);
        vipLayout.setOnClickListener(this);

        View cancelText = mContentLayout.findViewById(R.id.txt_cancel);
        cancelText.setOnClickListener(this);

        // Paired with the unregister in onDismiss.
        BroadcastEventDispatcher.getInstance().registerEventReceive(this);
        return mContentLayout;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        super.onDismiss(dialog);
        BroadcastEventDispatcher.getInstance().unregisterEventReceive(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // The pay row stays only when all three hold: the caller allowed payment, single payment
        // is enabled, and isFeatureEnabled is false. For example, payAllowed true with
        // isFeatureEnabled true still hides it.
        if(!mPayAllowed || !AppConfigManager.getInstance().isSinglePaymentEnabled() ||
                BaseApplication.getInstance().isFeatureEnabled())
        {
            mPayLayout.setVisibility(View.GONE);
        }

        if(0 == mTemplateId)
        {
            mDescText.setText(R.string.sd_desc_simple);
        }
        else
        {
            mDescText.setText(R.string.sd_desc);
        }
    }

    @Override
    public void onEvent(int code, Intent intent)
    {
        // Only code 17 is acted on; every other code is ignored.
        if(17 == code)
        {
            saveDesign();
            dismissAllowingStateLoss();
        }
    }

    public void closeDialog()
    {
        dismissAllowingStateLoss();
    }

    public void openVipPage()
    {
        NavigationUtils.openVipDefault(getContext(), "vippage_design_save_pop_hd");
    }

    public void setPayAllowed(boolean payAllowed)
    {
        mPayAllowed = payAllowed;
    }

    public void setTemplateId(long templateId)
    {
        mTemplateId = templateId;
    }

    public void setTemplateName(String templateName)
    {
        mTemplateName = templateName;
    }
}
