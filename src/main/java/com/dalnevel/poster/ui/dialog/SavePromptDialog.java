/*
 * A bottom-sheet prompt offering a standard save or an HD save for members. showPrompt creates the
 * dialog, adds it with a transaction that tolerates saved state, then attaches the listener.
 * onCreateView styles the window and binds the three text buttons. The SD and HD buttons dismiss
 * the sheet and then notify the listener; cancel only dismisses.
 */
package com.dalnevel.poster.ui.dialog;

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

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;

import java.lang.reflect.Field;

public class SavePromptDialog extends DialogFragment {
    private SavePromptListener listener;
    private View rootView;

    /**
     * A null manager shows nothing. The listener is set after the add is committed, and the commit
     * is applied asynchronously, so the listener is in place before the view is created.
     */
    public static void showPrompt(FragmentManager fragmentManager, SavePromptListener listener) {
        if (fragmentManager == null) {
            return;
        }
        SavePromptDialog savePromptDialog = new SavePromptDialog();
        savePromptDialog.showWithTag(fragmentManager, "");
        savePromptDialog.setOnSavePromptListener(listener);
    }

    public void showWithTag(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            Object instance = DialogFragment.class.getConstructor().newInstance();
            Field field = DialogFragment.class.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.set(instance, false);
            field = DialogFragment.class.getDeclaredField("mShownByMe");
            field.setAccessible(true);
            field.set(instance, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Adding directly with commitAllowingStateLoss lets the prompt be shown even after the
        // activity's state has been saved.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @OnClick(R.id.tv_cancel)
    public void onCancelClick() {
        dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window spans the full width, wraps its content height, sits at the bottom and slides
        // in with the bottom-sheet animation.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.BottomSheetAnimation;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable());

        rootView = inflater.inflate(R.layout.dialog_save_prompt, container, false);
        // Binding here hooks up tv_cancel, tv_hd_vip and tv_SD to the handlers below.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @OnClick(R.id.tv_hd_vip)
    public void onHDVipClick() {
        // Dismissal comes first, so the listener runs while the sheet is already closing.
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onHdVipClicked();
        }
    }

    @OnClick(R.id.tv_SD)
    public void onSDClick() {
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onSdClicked();
        }
    }

    public void setOnSavePromptListener(SavePromptListener listener) {
        this.listener = listener;
    }

    /**
     * Receives which save option the user chose; cancelling calls neither method.
     */
    public interface SavePromptListener {
        void onSdClicked();

        void onHdVipClicked();
    }
}
