/*
 * Shows an informational dialog about AI avatar requirements that can be closed only through its
 * own two buttons. show attaches the caller's dismiss listener before displaying, so the base
 * class's onDismiss notifies that listener when either button closes the dialog.
 */
package com.elrebex.base.ui.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;

/**
 * AI头像要求弹窗
 */
public class AIAvatarRequirementsDialog extends BaseDialogFragment implements View.OnClickListener
{
    public static void show(FragmentManager fragmentManager, OnDismissListener dismissListener)
    {
        if(fragmentManager == null)
        {
            return;
        }

        AIAvatarRequirementsDialog dialog = new AIAvatarRequirementsDialog();
        dialog.setOnDismissListener(dismissListener);
        dialog.showDialog(fragmentManager, "");
    }

    /**
     * 初始化视图
     */
    @Override
    public void setupViews(@NonNull View rootView, @Nullable Bundle savedInstanceState)
    {
        // Back presses and outside touches cannot close the dialog, so closing goes through the
        // buttons below and reaches the dismiss listener.
        setCancelable(false);
        rootView.findViewById(R.id.txt_got_it).setOnClickListener(this);
        rootView.findViewById(R.id.imgv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Both buttons act the same way, so the listener cannot tell acknowledging apart from
        // closing.
        if(R.id.txt_got_it == id || R.id.imgv_close == id)
        {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public int getDialogWidth()
    {
        return DisplayUtils.dpToPx(330.0f);
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.dialog_ai_avatar_requirements;
    }

    @Override
    public int getStyleRes()
    {
        return R.style.BottomDialogStyle;
    }
}
