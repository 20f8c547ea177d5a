/*
 * Hosts DesignSaveAndShareView in a bottom sheet and hands it the current activity, the save and
 * team-share flags and the design content. The setters store these values on the fragment, and
 * they reach the view only in onViewCreated, so values set after the view exists do not reach it.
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

import com.elrebex.base.R;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.ui.DesignSaveAndShareView;

public class DesignSaveAndShareDialog extends DialogFragment {
    private View rootView;
    private DesignSaveAndShareView saveAndShareView;
    private DesignContent designContent;
    private boolean supportSave = true;
    private boolean supportShareTeam = true;

    /**
     * A null manager returns without showing anything. Content is stored even when null, and
     * onViewCreated then skips passing it.
     */
    public static void showSaveAndShareDialog(FragmentManager fragmentManager,
                                              DesignContent designContent,
                                              boolean supportSave,
                                              boolean supportShareTeam) {
        if (fragmentManager == null) {
            return;
        }

        DesignSaveAndShareDialog designSaveAndShareDialog = new DesignSaveAndShareDialog();
        designSaveAndShareDialog.setDesignContent(designContent);
        designSaveAndShareDialog.setSupportSave(supportSave);
        designSaveAndShareDialog.setSupportShareTeam(supportShareTeam);
        // Kept across a rotation, so the content and flags set here still reach the new view.
        designSaveAndShareDialog.setRetainInstance(true);
        designSaveAndShareDialog.show(fragmentManager, "");
    }

    public void setDesignContent(DesignContent designContent) {
        this.designContent = designContent;
    }

    public void setSupportSave(boolean supportSave) {
        this.supportSave = supportSave;
    }

    public void setSupportShareTeam(boolean supportShareTeam) {
        this.supportShareTeam = supportShareTeam;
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

        rootView = inflater.inflate(R.layout.dialog_design_save_and_share, container, false);
        saveAndShareView = rootView.findViewById(R.id.customv_save_and_design);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The activity and both flags are always passed; content is passed only when non-null, so
        // a null item leaves the view's content as it was.
        if (saveAndShareView != null) {
            saveAndShareView.setParentActivity(getActivity());
            saveAndShareView.setSupportSave(supportSave);
            saveAndShareView.setSupportShareTeam(supportShareTeam);

            if (designContent != null) {
                saveAndShareView.setDesignContent(designContent);
            }
        }
    }
}
