/*
 * A bottom sheet for choosing between an HD VIP save and a standard save, plus cancel; the choice
 * is reported to a SavePromptListener. show() adds the sheet through showInTransaction, which sets
 * DialogFragment's private shown flags by reflection and commits with state loss allowed, then
 * attaches the listener. The choice handlers dismiss first and then call the listener; cancel
 * reports nothing. A sheet recreated from saved state with no listener is dismissed in onCreate.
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

import java.lang.reflect.Field;

public class SavePromptDialog extends DialogFragment implements View.OnClickListener{
    private View contentView;
    private SavePromptListener listener;

    /**
     * A null manager shows nothing. The tag is empty, so this sheet cannot be looked up by tag.
     */
    public static void show(FragmentManager fragmentManager, SavePromptListener savePromptListener) {
        if(fragmentManager == null) {
            return;
        }

        SavePromptDialog savePromptDialog = new SavePromptDialog();
        // The transaction commit is scheduled rather than run immediately, so the listener set on
        // the next line is in place before the sheet's views exist and can be tapped.
        savePromptDialog.showInTransaction(fragmentManager, "");
        savePromptDialog.setOnSavePromptListener(savePromptListener);
    }

    /**
     * The sheet is dismissed before the callback runs; with no listener, the tap only closes the
     * sheet.
     */
    public void onVipClicked(){
        dismissAllowingStateLoss();
        if(listener != null) {
            listener.onVipSelected();
        }
    }

    public void onSdClicked(){
        dismissAllowingStateLoss();
        if(listener != null) {
            listener.onSdSelected();
        }
    }

    public void showInTransaction(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            // The reflected flags are set on this dialog as show() would; any reflection failure
            // is only printed and the add still happens.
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
        // commitAllowingStateLoss avoids the exception a plain commit throws once the host has
        // saved its state. The price is that the added sheet may not be restored.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet restored by the system has no listener to report to, so it is closed.
        if(savedInstanceState != null && listener == null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Maps the HD, standard and cancel views to their handlers; ids not listed here are ignored.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(R.id.txt_hd_vip_desc == viewId) {
            onVipClicked();
        } else if(R.id.txt_sd_desc == viewId) {
            onSdClicked();
        } else if(R.id.txt_cancel == viewId) {
            onCancelClicked();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window is made full width, sized to its content, pinned to the bottom and given the
        // bottom-sheet animation. A transparent background replaces the default dialog frame.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable());
        contentView = inflater.inflate(R.layout.dialog_save_prompt, container, false);
        contentView.findViewById(R.id.txt_hd_vip_desc).setOnClickListener(this);
        contentView.findViewById(R.id.txt_sd_desc).setOnClickListener(this);
        contentView.findViewById(R.id.txt_cancel).setOnClickListener(this);

        return contentView;
    }

    public void onCancelClicked(){
        dismissAllowingStateLoss();
    }

    public void setOnSavePromptListener(SavePromptListener savePromptListener) {
        this.listener = savePromptListener;
    }

    /**
     * The listener has one callback per save choice; cancelling calls neither.
     */
    public interface SavePromptListener {
        void onVipSelected();

        void onSdSelected();
    }
}
