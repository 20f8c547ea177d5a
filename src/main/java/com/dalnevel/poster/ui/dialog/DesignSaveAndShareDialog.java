/*
 * Shows a dialog at the bottom of the screen that hosts a DesignSaveAndShareView and passes it a
 * design plus two feature flags. Callers use showDialog, which fills the fields through the
 * setters before show. onCreateView then styles the window and binds the view, and onViewCreated
 * passes the stored values on to that view. The values live only in instance fields, so they must
 * be set before the view is created.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnevel.poster.R;
import com.dalnevel.poster.model.DesignContent;
import com.dalnevel.poster.ui.DesignSaveAndShareView;

public class DesignSaveAndShareDialog extends DialogFragment {
    private View rootView;
    @BindView(R.id.save_and_share_view) DesignSaveAndShareView mSaveAndShareView;

    private DesignContent designContent;

    /**
     * Both flags default to true, and the view gets true if the setters are never called,
     * including when the framework recreates this fragment through its no-argument constructor.
     */
    private boolean supportSave = true;
    private boolean supportShareTeam = true;

    public static void showDialog(FragmentManager fragmentManager,
                          DesignContent designContent, boolean supportSave,
                          boolean supportShareTeam) {
        // A null manager makes the call a silent no-op: no dialog is shown and nothing is
        // reported.
        if (fragmentManager == null) {
            return;
        }

        DesignSaveAndShareDialog fragment = new DesignSaveAndShareDialog();
        fragment.setDesignContent(designContent);
        fragment.setSupportSave(supportSave);
        fragment.setSupportShareTeam(supportShareTeam);
        // Kept across a rotation, so the content and flags set here still reach the new view.
        fragment.setRetainInstance(true);
        fragment.show(fragmentManager, "");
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
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The window gets full width, content height, no decor padding and a place at the bottom,
        // and a new ColorDrawable replaces the default background; its color is 0, so it is
        // transparent.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.BottomDialogAnimation;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable());

        rootView = inflater.inflate(R.layout.dialog_design_save_and_share, container, false);
        // Fills mSaveAndShareView from the inflated layout before onViewCreated reads it.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // If the view is unset, this returns before any setter runs.
        if (mSaveAndShareView == null) {
            return;
        }

        mSaveAndShareView.setParentActivity(getActivity());
        mSaveAndShareView.setSupportSave(supportSave);
        mSaveAndShareView.setSupportShareTeam(supportShareTeam);

        // The parent activity and flags are always applied, but a null design is skipped, so the
        // view keeps whatever content it already had.
        if (designContent == null) {
            return;
        }

        mSaveAndShareView.setDesignContent(designContent);
    }
}
