/*
 * Lets the user pick one of four AI painting reference modes from a bottom sheet and reports the
 * choice only on confirm. A caller may preset the mode with setReferenceMode and register a
 * listener with setListener before showing. The mode field is shared state: row clicks overwrite
 * it, and updateSelection copies it into the four rows' selected flags. Tapping a row only moves
 * the highlight. The listener receives the current mode when the confirm button is pressed, and
 * then the dialog dismisses.
 */
package com.elrebex.base.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.R;

/**
 * AI绘图参考模式选择dialog
 */
public class AIPaintingReferenceModeDialog extends BaseDialogFragment implements View.OnClickListener
{
    private ConstraintLayout redrawLayout;
    private ConstraintLayout posRecognitionLayout;
    private ConstraintLayout sketchColoringLayout;
    private ConstraintLayout lineDraftColoringLayout;
    //模式: 0重绘 1姿势识别 2草图上色 3线稿上色
    private int mode = 0;

    /**
     * May stay null, in which case confirming just dismisses without reporting a mode.
     */
    private OnModeSelectedListener listener;

    public interface OnModeSelectedListener
    {
        void onReferenceModeSelected(int mode);
    }

    /**
     * Marks exactly one row as selected for mode values 0 through 3. Any other value leaves every
     * row as it was; for example, mode 4 keeps whatever highlight was shown before. The layout
     * fields are assigned in setupViews, so they must be set before this runs.
     */
    private void updateSelection()
    {
        if(mode == 0)
        {
            redrawLayout.setSelected(true);
            posRecognitionLayout.setSelected(false);
            sketchColoringLayout.setSelected(false);
            lineDraftColoringLayout.setSelected(false);
        }
        else if(1 == mode)
        {
            redrawLayout.setSelected(false);
            posRecognitionLayout.setSelected(true);
            sketchColoringLayout.setSelected(false);
            lineDraftColoringLayout.setSelected(false);
        }
        else if(2 == mode)
        {
            redrawLayout.setSelected(false);
            posRecognitionLayout.setSelected(false);
            sketchColoringLayout.setSelected(true);
            lineDraftColoringLayout.setSelected(false);
        }
        else if(3 == mode)
        {
            redrawLayout.setSelected(false);
            posRecognitionLayout.setSelected(false);
            sketchColoringLayout.setSelected(false);
            lineDraftColoringLayout.setSelected(true);
        }
    }

    /**
     * 初始化视图
     */
    @Override
    public void setupViews(@NonNull View rootView, @Nullable Bundle savedInstanceState)
    {
        // The dialog is not cancelable, and the confirm branch is the only one that dismisses, so
        // closing always passes the mode to a registered listener.
        setCancelable(false);
        redrawLayout = rootView.findViewById(R.id.clayout_redraw);
        posRecognitionLayout = rootView.findViewById(R.id.clayout_pos_recognition);
        sketchColoringLayout = rootView.findViewById(R.id.clayout_sketch_coloring);
        lineDraftColoringLayout = rootView.findViewById(R.id.clayout_line_draft_coloring);
        rootView.findViewById(R.id.imgv_confirm).setOnClickListener(this);
        redrawLayout.setOnClickListener(this);
        posRecognitionLayout.setOnClickListener(this);
        sketchColoringLayout.setOnClickListener(this);
        lineDraftColoringLayout.setOnClickListener(this);

        // Applies the mode set through setReferenceMode before the views existed, so the preset choice
        // shows as selected.
        updateSelection();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Confirm passes the mode as it stands, which is still the preset value if the user never
        // tapped a row.
        if(R.id.imgv_confirm == id)
        {
            if(listener != null)
            {
                listener.onReferenceModeSelected(mode);
            }
            dismissAllowingStateLoss();
        }
        else if(R.id.clayout_redraw == id)
        {
            // Each row stores its number from the mapping in the field comment and refreshes the
            // highlights at once. Nothing is reported until confirm.
            mode = 0;
            updateSelection();
        }
        else if(R.id.clayout_pos_recognition == id)
        {
            mode = 1;
            updateSelection();
        }
        else if(R.id.clayout_sketch_coloring == id)
        {
            mode = 2;
            updateSelection();
        }
        else if(R.id.clayout_line_draft_coloring == id)
        {
            mode = 3;
            updateSelection();
        }
    }

    @Override
    public int getGravity()
    {
        return Gravity.BOTTOM;
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.dialog_ai_painting_reference_mode;
    }

    @Override
    public int getStyleRes()
    {
        return R.style.BottomDialogStyle;
    }

    /**
     * Call this before showing. The value reaches the views only through updateSelection, which
     * runs in setupViews or after a row click.
     */
    public void setReferenceMode(int mode)
    {
        this.mode = mode;
    }

    public void setListener(OnModeSelectedListener listener)
    {
        this.listener = listener;
    }
}
