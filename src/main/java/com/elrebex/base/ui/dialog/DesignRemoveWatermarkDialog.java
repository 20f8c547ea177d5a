/*
 * Shows a bottom-sheet prompt with a button that opens the VIP page and a cancel button; both
 * close the sheet. showRemoveWatermark creates the dialog and adds it through
 * showInFragmentManager. That method marks the instance as shown by reflection, then adds it with
 * commitAllowingStateLoss, so it can still be added after the host's state has been saved.
 */
package com.elrebex.base.ui.dialog;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.R;
import com.elrebex.base.util.NavigationUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class DesignRemoveWatermarkDialog extends DialogFragment implements View.OnClickListener {
    private View rootView;

    /**
     * A null manager returns without showing anything; the empty tag is passed straight to the
     * transaction.
     */
    public static void showRemoveWatermark(FragmentManager manager) {
        if (manager == null) {
            return;
        }

        DesignRemoveWatermarkDialog designRemoveWatermarkDialog = new DesignRemoveWatermarkDialog();
        designRemoveWatermarkDialog.showInFragmentManager(manager, "");
    }

    /**
     * Sets mDismissed to false and mShownByMe to true, the same fields DialogFragment.show sets,
     * so a later dismiss() treats this instance as one it showed. The add uses
     * commitAllowingStateLoss rather than commit, so it does not throw once state is saved.
     */
    public void showInFragmentManager(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            // The reflection writes the dismissed/shown fields on this instance.
            // Any exception is only logged, and the add below still runs.
            Class clazz = DialogFragment.class;
            //第一步：拿到Constructor
            Constructor constructor = clazz.getConstructor();
            //第二步：拿到实例，Constructor.newInstance()
            Object instance = constructor.newInstance();
            Class dialogClazz = DialogFragment.class;
            Field mDismissedField = dialogClazz.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(this, false);
            Field mShownByMeField = dialogClazz.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(this, true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both buttons close the sheet; only remove watermark opens the VIP page first.
        if (R.id.btn_remove_watermark == id) {
            NavigationUtils.openVipDefault(getContext(), "");
            dismiss();
        } else if (R.id.btn_cancel == id) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 设置窗口属性
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable());

        rootView = inflater.inflate(R.layout.view_design_remove_watermark, container, false);

        rootView.findViewById(R.id.btn_remove_watermark).setOnClickListener(this);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
