/*
 * EditTitleBar extends TitleBar. It hides the title text and fills the content container with a
 * row of editor buttons inflated from include_edit_title. Callers choose which buttons show for
 * the current editor state through setModeState, setActionState, setElementsBoxSelectedState or
 * showUndoRedoOnly; each of these sets visibility directly. Whether undo and redo can be pressed
 * is kept apart from visibility and is changed through setUndoEnabled and setRedoEnabled. The
 * removeWmk button depends on both the removeWmkEnabled flag and the user's VIP status read from
 * UserCache.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elrebex.base.R;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DisplayUtils;

import app.editor.DesignEditManager;

/**
 * Title bar for the editor. The action buttons are shown or hidden to suit the current selection,
 * and a click is passed on to OnEditBtnClickListener as an int code.
 */
public class EditTitleBar extends TitleBar {
    /**
     * These buttons come from the inflated row. onClick maps each one to a fixed int code.
     */
    private EditBarView deleteBar;
    private EditBarView redoBar;
    private EditBarView revokeBar;
    private EditBarView copyBar;
    private EditBarView layerBar;
    private EditBarView boxSelectBar;
    private EditBarView resizeCanvasBar;
    private EditBarView cropBar;
    private EditBarView groupBar;
    private EditBarView removeWmkBar;
    private EditBarView pasteBar;

    private LinearLayout contentLayout;
    /**
     * The inflated button row. setEnabled walks its direct children.
     */
    private ViewGroup contentRoot;

    private OnEditBtnClickListener btnClickListener;
    /**
     * Gate for the removeWmk button. While it is false, setModeState never shows the button and
     * setEditRemoveWmkVisibility does nothing.
     */
    private boolean removeWmkEnabled = false;

    public EditTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(AttributeSet attrs) {
        super.initView(attrs);

        titleText.setVisibility(GONE);
        contentContainer.setVisibility(VISIBLE);

        // The row is inflated without attaching, so it can be added below with its own
        // MATCH_PARENT layout params.
        contentRoot = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.include_edit_title, this, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // rightText.getWidth() is read during setup, when it may still be 0 before layout. In
        // that case the margin is only the 16dp.
        layoutParams.rightMargin = rightText.getWidth() + DisplayUtils.dpToPx(16.0F);
        contentContainer.addView(contentRoot, layoutParams);

        contentLayout = contentRoot.findViewById(R.id.llContent);

        copyBar = contentRoot.findViewById(R.id.editCopy);
        revokeBar = contentRoot.findViewById(R.id.editRevoke);
        layerBar = contentRoot.findViewById(R.id.editLayer);
        deleteBar = contentRoot.findViewById(R.id.editDelete);
        redoBar = contentRoot.findViewById(R.id.editRedo);
        cropBar = contentRoot.findViewById(R.id.editCrop);
        pasteBar = contentRoot.findViewById(R.id.editPaste);
        boxSelectBar = contentRoot.findViewById(R.id.editBoxSelect);
        resizeCanvasBar = contentRoot.findViewById(R.id.editResizeCanvas);
        groupBar = contentRoot.findViewById(R.id.editGroup);
        removeWmkBar = contentRoot.findViewById(R.id.editRemoveWmk);

        deleteBar.setOnClickListener(this);
        redoBar.setOnClickListener(this);
        revokeBar.setOnClickListener(this);
        copyBar.setOnClickListener(this);
        layerBar.setOnClickListener(this);
        cropBar.setOnClickListener(this);
        boxSelectBar.setOnClickListener(this);
        resizeCanvasBar.setOnClickListener(this);
        groupBar.setOnClickListener(this);
        removeWmkBar.setOnClickListener(this);
        pasteBar.setOnClickListener(this);

        // Starts in element state 0, with nothing selected and no group or box selection. In that
        // state undo, redo, box select and resize canvas are shown.
        setModeState(0, false, false, true);

        // 默认情况下：撤销，后退不可更改
        revokeBar.setEnabled(false);
        redoBar.setEnabled(false);
    }

    //0:默认
    //1:单个元素：复制、图层、删除、重做、撤销
    public void setModeState(int elementState, boolean isGroup, boolean isBoxSelected, boolean isHideCrop) {
        // Box selection overrides both elementState and isGroup, leaving only undo and redo
        // visible.
        if (isBoxSelected) {
            showUndoRedoOnly();
        } else {
            // States 1, 2 and 3 share one button set. State 4 shows only delete, undo and redo.
            // Any other value skips the switch, leaving visibility as it was, though isGroup still
            // applies.
            switch (elementState) {
                case 0:
                    deleteBar.setVisibility(View.GONE);
                    redoBar.setVisibility(View.VISIBLE);
                    revokeBar.setVisibility(View.VISIBLE);

                    copyBar.setVisibility(View.GONE);
                    layerBar.setVisibility(View.GONE);
                    cropBar.setVisibility(View.GONE);
                    boxSelectBar.setVisibility(View.VISIBLE);
                    resizeCanvasBar.setVisibility(View.VISIBLE);
                    groupBar.setVisibility(View.GONE);
                    // In state 0 the removeWmk button is shown only for a non-VIP user, and only
                    // once setEditRemoveWmkDisplay(true) has been called.
                    if (!UserCache.getInstance().isVip() && removeWmkEnabled) {
                        removeWmkBar.setVisibility(View.VISIBLE);
                    }
                    // 如果有粘贴数据
                    if (DesignEditManager.getInstance().hasExportedElements()) {
                        pasteBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    deleteBar.setVisibility(View.VISIBLE);
                    redoBar.setVisibility(View.VISIBLE);
                    revokeBar.setVisibility(View.VISIBLE);

                    copyBar.setVisibility(View.VISIBLE);
                    layerBar.setVisibility(View.VISIBLE);
                    cropBar.setVisibility(View.GONE);
                    boxSelectBar.setVisibility(View.GONE);
                    resizeCanvasBar.setVisibility(View.GONE);
                    groupBar.setVisibility(View.GONE);
                    removeWmkBar.setVisibility(View.GONE);
                    pasteBar.setVisibility(View.GONE);
                    break;
                case 4:
                    deleteBar.setVisibility(View.VISIBLE);
                    redoBar.setVisibility(View.VISIBLE);
                    revokeBar.setVisibility(View.VISIBLE);

                    copyBar.setVisibility(View.GONE);
                    layerBar.setVisibility(View.GONE);
                    cropBar.setVisibility(View.GONE);
                    boxSelectBar.setVisibility(View.GONE);
                    resizeCanvasBar.setVisibility(View.GONE);
                    groupBar.setVisibility(View.GONE);
                    removeWmkBar.setVisibility(View.GONE);
                    pasteBar.setVisibility(View.GONE);
                    break;
            }

            // 如果是多选元素组
            if (isGroup) {
                // The group set replaces whatever the switch chose. For example, setModeState(4,
                // true, false, …) ends with copy, layer and group visible as well as delete, undo
                // and redo.
                deleteBar.setVisibility(View.VISIBLE);
                redoBar.setVisibility(View.VISIBLE);
                revokeBar.setVisibility(View.VISIBLE);

                copyBar.setVisibility(View.VISIBLE);
                layerBar.setVisibility(View.VISIBLE);
                cropBar.setVisibility(View.GONE);
                boxSelectBar.setVisibility(View.GONE);
                resizeCanvasBar.setVisibility(View.GONE);
                groupBar.setVisibility(View.VISIBLE);
                removeWmkBar.setVisibility(View.GONE);
                pasteBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides every button except undo and redo. Their enabled state is left as it was.
     */
    public void showUndoRedoOnly() {
        redoBar.setVisibility(View.VISIBLE);
        revokeBar.setVisibility(View.VISIBLE);

        deleteBar.setVisibility(View.GONE);
        copyBar.setVisibility(View.GONE);
        layerBar.setVisibility(View.GONE);
        cropBar.setVisibility(View.GONE);
        boxSelectBar.setVisibility(View.GONE);
        resizeCanvasBar.setVisibility(View.GONE);
        groupBar.setVisibility(View.GONE);
        removeWmkBar.setVisibility(View.GONE);
        pasteBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // With no listener set, button clicks stop here after the superclass handling.
        if (btnClickListener == null) {
            return;
        }
        if (deleteBar == v) {
            btnClickListener.onToolClick(v, 2);
        } else if (redoBar == v) {
            btnClickListener.onToolClick(v, 1);
        } else if (revokeBar == v) {
            btnClickListener.onToolClick(v, 0);
        } else if (copyBar == v) {
            btnClickListener.onToolClick(v, 4);
        } else if (layerBar == v) {
            btnClickListener.onToolClick(v, 5);
        } else if (cropBar == v) {
            btnClickListener.onToolClick(v, 6);
        } else if (boxSelectBar == v) {
            btnClickListener.onToolClick(v, 10);
        } else if (resizeCanvasBar == v) {
            btnClickListener.onToolClick(v, 11);
        } else if (groupBar == v) {
            btnClickListener.onToolClick(v, 12);
        } else if (removeWmkBar == v) {
            btnClickListener.onToolClick(v, 8);
        } else if (pasteBar == v) {
            btnClickListener.onToolClick(v, 9);
        }
    }

    /**
     * The background-related states handled by setActionState.
     */
    public enum ActionState {
        SELECT_BG_PHOTO(0),    //选中背景图片
        SHOW_BG_SELECTOR(1),  //显示背景切换栏
        SELECT_BG_COLOR(2);   //选中背景颜色

        private int value;

        ActionState(int value) {
            this.value = value;
        }
    }

    /**
     * Each case sets button visibility for a background state. SHOW_BG_SELECTOR also disables undo
     * and redo, and they stay disabled until setUndoEnabled or setRedoEnabled is called.
     */
    public void setActionState(ActionState actionState) {
        switch (actionState) {
            case SELECT_BG_PHOTO:
                deleteBar.setVisibility(View.GONE);
                redoBar.setVisibility(View.VISIBLE);
                revokeBar.setVisibility(View.VISIBLE);
                copyBar.setVisibility(View.GONE);
                layerBar.setVisibility(View.GONE);
                cropBar.setVisibility(View.VISIBLE);
                boxSelectBar.setVisibility(View.GONE);
                resizeCanvasBar.setVisibility(View.GONE);
                groupBar.setVisibility(View.GONE);
                removeWmkBar.setVisibility(View.GONE);
                pasteBar.setVisibility(View.GONE);
                break;
            case SHOW_BG_SELECTOR:
                deleteBar.setVisibility(View.GONE);
                redoBar.setVisibility(View.VISIBLE);
                revokeBar.setVisibility(View.VISIBLE);
                copyBar.setVisibility(View.GONE);
                layerBar.setVisibility(View.GONE);
                redoBar.setEnabled(false);
                revokeBar.setEnabled(false);
                boxSelectBar.setVisibility(View.GONE);
                resizeCanvasBar.setVisibility(View.GONE);
                groupBar.setVisibility(View.GONE);
                removeWmkBar.setVisibility(View.GONE);
                pasteBar.setVisibility(View.GONE);

                // Crop visibility is decided only when the view's context is an EditActivity whose
                // controller has a canvas model. Otherwise the crop button keeps its previous
                // visibility.
                Context context = getContext();
                if (context instanceof EditActivity) {
                    EditActivity editActivity = (EditActivity) context;
                    CanvasEditController editController = editActivity.getCanvasEditor();
                    if (editController != null && editController.getCanvasModel() != null) {
                        // 根据背景图的模式决定是否显示裁剪按钮
                        CanvasBackground canvasBackground = editController.getCanvasModel().data.background;
                        // Crop is shown when the background texture has a non-empty uri and its
                        // mode is not "repeat". For example, a texture with mode "repeat" hides
                        // it.
                        if (canvasBackground != null && !TextUtils.isEmpty(canvasBackground.texture.uri) && !"repeat".equals(canvasBackground.texture.mode)) {
                            cropBar.setVisibility(View.VISIBLE);
                        } else {
                            cropBar.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case SELECT_BG_COLOR:
                deleteBar.setVisibility(View.GONE);
                redoBar.setVisibility(View.VISIBLE);
                revokeBar.setVisibility(View.VISIBLE);
                copyBar.setVisibility(View.GONE);
                layerBar.setVisibility(View.GONE);
                cropBar.setVisibility(View.GONE);
                boxSelectBar.setVisibility(View.GONE);
                resizeCanvasBar.setVisibility(View.GONE);
                groupBar.setVisibility(View.GONE);
                removeWmkBar.setVisibility(View.GONE);
                pasteBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the flag first, so the visibility call below is not ignored. Passing false hides the
     * button. Passing true shows it unless the user is VIP.
     */
    public void setEditRemoveWmkDisplay(boolean enabled) {
        removeWmkEnabled = enabled;
        if (!enabled) {
            removeWmkBar.setVisibility(GONE);
        } else {
            setEditRemoveWmkVisibility(!UserCache.getInstance().isVip());
        }
    }

    /**
     * Does nothing while removeWmkEnabled is false, so the button cannot be shown before
     * setEditRemoveWmkDisplay(true).
     */
    public void setEditRemoveWmkVisibility(boolean visible) {
        if (removeWmkEnabled) {
            removeWmkBar.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * 设置单个元素框选状态
     *
     * @param isBoxSelected 是否框选状态
     */
    public void setElementsBoxSelectedState(boolean isBoxSelected) {
        if (isBoxSelected) {
            showUndoRedoOnly();
        } else {
            // When not box-selected, shows delete, undo, redo, copy, box select and resize canvas.
            // Unlike setModeState's single-element states, it keeps layer hidden and box select
            // visible.
            deleteBar.setVisibility(View.VISIBLE);
            redoBar.setVisibility(View.VISIBLE);
            revokeBar.setVisibility(View.VISIBLE);

            copyBar.setVisibility(View.VISIBLE);
            layerBar.setVisibility(View.GONE);
            cropBar.setVisibility(View.GONE);
            boxSelectBar.setVisibility(View.VISIBLE);
            resizeCanvasBar.setVisibility(View.VISIBLE);
            groupBar.setVisibility(View.GONE);
            removeWmkBar.setVisibility(View.GONE);
            pasteBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void setEnabled(boolean enabled) {
        // Besides this view, it enables or disables the back button, the right text and each
        // direct child of contentRoot. Only direct children are visited here.
        super.setEnabled(enabled);
        backButton.setEnabled(enabled);
        rightText.setEnabled(enabled);
        int childCount = contentRoot.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = contentRoot.getChildAt(i);
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }

    /**
     * Changes only whether redo can be pressed. Its visibility is set by the mode methods.
     */
    public void setRedoEnabled(boolean enabled) {
        redoBar.setEnabled(enabled);
    }

    /**
     * Changes only whether the revoke button can be pressed. Its visibility is set by the mode
     * methods.
     */
    public void setUndoEnabled(boolean enabled) {
        revokeBar.setEnabled(enabled);
    }

    public interface OnEditBtnClickListener {
        void onToolClick(View v, int type);
    }

    /**
     * Holds a single listener, so a new call replaces the previous one. Passing null stops the
     * codes from being delivered.
     */
    public void setOnEditBtnClickListener(final OnEditBtnClickListener listener) {
        btnClickListener = listener;
    }
}
