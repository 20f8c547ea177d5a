/*
 * Hosts an editor for one cut-out photo. start or startForResult store a fill bitmap and an
 * optional mask in BitmapHolder, and the photo is placed on a canvas of the bitmap's size once the
 * editor reports that it is ready. The bottom bar moves the single photo element between move,
 * erase, repair and crop modes. It also opens popups for the background, the stroke effect style
 * and rotate/ratio. While any popup shows, confirm, undo and redo are disabled and the canvas
 * margins are recomputed to clear it. Snapshot fields taken when a popup opens let closing it
 * restore state or record one undo step. Confirm exports the canvas and either saves it to the
 * album or returns it to the caller, depending on the usage extra.
 */
package com.dalnevel.poster.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalnevel.poster.AppConfig;
import com.dalnevel.poster.R;
import com.dalnevel.poster.ResultCallback;
import com.dalnevel.poster.edit.CanvasEditElementGroup;
import com.dalnevel.poster.edit.CanvasElement;
import com.dalnevel.poster.edit.CanvasEditListener;
import com.dalnevel.poster.edit.CanvasEditorFactory;
import com.dalnevel.poster.edit.model.CanvasBackground;
import com.dalnevel.poster.edit.model.CanvasColour;
import com.dalnevel.poster.edit.model.CanvasEffectColor;
import com.dalnevel.poster.edit.model.CanvasEffectLayer;
import com.dalnevel.poster.edit.model.CanvasEffectStyle;
import com.dalnevel.poster.edit.model.CanvasModel;
import com.dalnevel.poster.edit.model.CanvasPhotoContent;
import com.dalnevel.poster.edit.model.CanvasTransform;
import com.dalnevel.poster.edit.CanvasPhotoElement;
import com.dalnevel.poster.edit.CanvasEditor;
import com.dalnevel.poster.edit.CanvasEditTarget;
import com.dalnevel.poster.edit.view.CanvasEditLayout;
import com.dalnevel.poster.manager.EventDispatcher;
import com.dalnevel.poster.manager.BitmapHolder;
import com.dalnevel.poster.util.LoadingUtils;
import com.dalnevel.poster.util.screen.StatusBarHelper;
import com.dalnevel.poster.util.ToastHelper;
import com.dalnevel.poster.util.ColorPalette;
import com.dalnevel.poster.util.BitmapHelper;
import com.dalnevel.poster.util.PermissionHelper;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.FileHelper;
import com.dalnevel.poster.util.SharedCache;
import com.dalnevel.poster.ui.GestureAlphaAreaView;
import com.dalnevel.poster.ui.dialog.SavePromptDialog;
import com.dalnevel.poster.ui.popupWindow.EditPhotoEffectStyleWindow;
import com.dalnevel.poster.ui.popupWindow.EditRotateAndRatioWindow;
import com.dalnevel.poster.ui.popupWindow.EditThicknessWindow;
import com.dalnevel.poster.ui.popupWindow.BackgroundWindow;
import com.dalnevel.poster.ui.popupWindow.ColorPickerPopup;
import com.dalnevel.poster.user.UserCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 图片编辑页面
 */
public class PhotoEditActivity extends BaseFragmentActivity implements CanvasEditListener,
        EditThicknessWindow.ThicknessChangeListener, EditPhotoEffectStyleWindow.StyleEditCallback,
        EditRotateAndRatioWindow.RotateDegreeChangeListener, BackgroundWindow.OnSelectBackgroundListener {
    /**
     * Returning true turns on the status bar tint for this screen in the base activity.
     */
    @Override
    protected boolean isStatusBarTintEnabled() {
        return true;
    }
    /**
     * Views bound by ButterKnife in onCreate. The tool buttons use their selected state as an
     * on/off flag, and handlers toggle and then read it.
     */
    @BindView(R.id.edit_txt_undo)
    TextView mUndoTxtView;
    @BindView(R.id.edit_txt_redo)
    TextView mRedoTxtView;
    @BindView(R.id.edit_txt_move_zoom)
    TextView mMoveOrZoomTxtView;
    @BindView(R.id.edit_txt_erase)
    TextView mEraseTxtView;
    @BindView(R.id.edit_txt_repair)
    TextView mRepairTxtView;
    @BindView(R.id.edit_txt_background)
    TextView mBackgroundTxtView;
    @BindView(R.id.edit_txt_preview)
    TextView mPreviewTxtView;
    @BindView(R.id.edit_txt_crop)
    TextView mCropTxtView;
    @BindView(R.id.edit_txt_stroke)
    TextView mStrokeTxtView;
    @BindView(R.id.edit_txt_confirm)
    TextView mConfirmTxtView;
    @BindView(R.id.edit_bottom_bar_layout)
    LinearLayout mBottomEditBarLayout;
    @BindView(R.id.edit_img_snapshot)
    ImageView mEditSnapshotImgView;
    @BindView(R.id.edit_layout)
    CanvasEditLayout mEditLayout;
    @BindView(R.id.edit_alpha_area_view)
    GestureAlphaAreaView mAlphaAreaCustomView;

    /**
     * Read from the EXTRA_USAGE extra. On confirm, 0 saves the export to the album and 1 hands it
     * back through SharedCache. Any other value does neither.
     */
    private int usage = 0;
    /**
     * Stays null unless initEditor finds a fill bitmap with non-zero size, so every handler checks
     * it before doing anything.
     */
    private CanvasEditor editor = null;
    /**
     * The only photo element on the canvas, added in onEditReady. It is null until then, or if the
     * editor returned none.
     */
    private CanvasPhotoElement element = null;
    /**
     * Working copy of the stroke effect style, set by onStyleChanged. The float thickness callback
     * reapplies it with a new strength.
     */
    private CanvasEffectStyle effectStyle = null;
    /**
     * Editor snapshot of the element's effect style, taken when the stroke window opens. It is
     * paired with a second snapshot at dismiss so the whole session becomes one undo step.
     */
    private String strokeStyleKey;
    private EditThicknessWindow thicknessWindow = null;
    private EditPhotoEffectStyleWindow effectStyleWindow = null;
    private BackgroundWindow backgroundWindow = null;
    private EditRotateAndRatioWindow rotateWindow = null;
    /**
     * 120dp in pixels. It is the default top base and the default bottom reserve in the canvas
     * margin calculations.
     */
    private final int popupMarginBase = DensityUtils.dp2px(120);
    /**
     * Brush width in pixels for erase and repair. It is set to 5dp in onCreate and then follows
     * the thickness window.
     */
    private int markWidth = 0;
    /**
     * Strength passed to applyEffectStyle. It starts at 1.0 and only the float thickness callback
     * changes it.
     */
    private float effectValue = 1.0f;
    /**
     * Clone of the element's transform, taken when crop opens. Its rotate value is the base that
     * the slider angle and the 90-degree turns are added to.
     */
    private CanvasTransform contentTransform;
    /**
     * Clone of the canvas background, taken when the background window opens. Closing the window
     * restores it, and recorded gradient changes use it as the old value.
     */
    private CanvasBackground background;
    /**
     * Latest slider angle from the rotate window. It is reset to 0 each time crop opens.
     */
    private float rotateBase = 0;
    /**
     * Sum of the 90-degree turns, kept in the range 0 to 270 by the modulo in onRotate90Clicked.
     */
    private float rotateOffset = 0;
    /**
     * Space above the canvas content, set by computeLayoutOffset. It equals popupMarginBase when
     * the content has no spare room.
     */
    private float layoutTopBase = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_edit_layout);

        ButterKnife.bind(this);

        // Usage falls back to 0 when there is no intent or no extra.
        this.usage = 0;
        if (this.getIntent() != null) {
            this.usage = this.getIntent().getIntExtra("EXTRA_USAGE", 0);
        }
        // Default brush width. The editor itself is created in a runnable posted to mEditLayout,
        // so it runs after onCreate returns and the layout is attached.
        markWidth = DensityUtils.dp2px(5);
        // 初始化编辑元素
        mEditLayout.post(() -> initEditor());

        // These start disabled. onEditReady enables confirm, and the editor's undo/redo callbacks
        // or updateActionButtons enable the other two later.
        mConfirmTxtView.setEnabled(false);
        mUndoTxtView.setEnabled(false);
        mRedoTxtView.setEnabled(false);
    }
    /**
     * 初始化编辑元素
     */
    private void initEditor() {
        // Reads the bitmap stored by start or startForResult. If it is missing or has a zero
        // dimension, no editor is created and every button handler returns early.
        Bitmap bitmap = BitmapHolder.getInstance().getFillBitmap();
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            // The canvas model takes the bitmap's pixel size and a background made of a single
            // transparent solid colour.
            CanvasModel model = new CanvasModel();
            model.data = new CanvasModel.CanvasData();
            model.data.width = bitmap.getWidth();
            model.data.height = bitmap.getHeight();
            model.data.background = new CanvasBackground();
            model.data.background.colour = new CanvasColour();
            model.data.background.colour.type = "solid";
            model.data.background.colour.colors = Arrays.asList("#00000000");
            String base = AppConfig.ROOT_DIR;
            String folder = base + "image_edit/";
            File dir = new File(folder);
            // Work folder for the editor. It is deleted on cancel, or after a successful save.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The activity is passed as the CanvasEditListener, so the editor's later onEditReady
            // call is what actually adds the photo.
            editor = CanvasEditorFactory.getInstance().createEditor(model, -100, -100, -100, folder,
                    "https://cdn.assets.example/", mEditLayout, this);
        }

    }

    /**
     * The element, background and scale notifications are not used here. Only readiness and the
     * undo/redo state drive this screen.
     */
    @Override
    public void onElementMoved(CanvasEditElementGroup group, int index, CanvasElement element) {

    }

    @Override
    public void onElementUpdated(int index, CanvasElement element) {

    }

    @Override
    public void onElementRemoved(int index, CanvasElement element) {
        // no-op
    }

    @Override
    public void onElementSelected(CanvasEditElementGroup group, int index, CanvasElement element) {

    }

    @Override
    public void onBackgroundChanged(CanvasBackground background) {

    }

    /**
     * Mirrors the editor's undo availability onto the button, both enabled and selected.
     * updateActionButtons disables it while a popup is open and restores it from the selection.
     */
    @Override
    public void onUndoStateChanged(boolean isEnable) {
        mUndoTxtView.setEnabled(isEnable);
        mUndoTxtView.setSelected(isEnable);
    }

    @Override
    public void onRedoStateChanged(boolean isEnable) {
        mRedoTxtView.setEnabled(isEnable);
        mRedoTxtView.setSelected(isEnable);
    }

    @Override
    public void onEditReady() {
        // Reads the same bitmap as initEditor. It returns if the editor was never created or the
        // bitmap is unusable.
        Bitmap bitmap = BitmapHolder.getInstance().getFillBitmap();
        if (editor == null || mEditLayout == null || bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return;
        }
        Bitmap bitmapMask = BitmapHolder.getInstance().getMaskBitmap();
        // The mask may be null. The element is still added, and the toast below reports the failed
        // mask.
        element = editor.addPhotoElement(bitmap, bitmapMask, false);
        if (element != null) {
            // Mode 2 is the same mode enterMoveMode sets. The selection frame and the auxiliary
            // helpers are switched off, so the single photo shows no editing chrome.
            element.setMode(2);
            if (element.getEditView() != null) {
                element.getEditView().setSelectedFrameVisible(false);
                element.getEditView().setAllAuxiliaryEnable(false);
            }
        }
        mEditLayout.setIsShowAlignLine(false);
        if (bitmapMask == null) {
            ToastHelper.show(R.string.tip_make_mask_failed);
        }
        mConfirmTxtView.setEnabled(true);
        // computeLayoutOffset runs once here, using the content height the layout now reports.
        // Every later updateEditLayoutMargins call depends on the layoutTopBase it sets.
        computeLayoutOffset();
        enterMoveMode();
    }

    @Override
    public void onScaleChanged(CanvasEditTarget element, float scale) {

    }

    @OnClick(R.id.edit_txt_move_zoom)
    public void onMoveOrZoomClick() {
        if (editor == null || element == null) {
            return;
        }
        enterMoveMode();
    }

    /**
     * Shared reset to move mode, used by the move and preview buttons, by toggling erase or repair
     * off, by opening the background or stroke windows and by closing crop. It selects only the
     * move button, shows confirm in place of preview, hides the crop area, re-enables gesture
     * rotation, resets the touch mode and closes the thickness window.
     */
    private void enterMoveMode() {
        if (editor == null || mEditLayout == null || element == null) {
            return;
        }
        mMoveOrZoomTxtView.setSelected(true);
        mEraseTxtView.setSelected(false);
        mRepairTxtView.setSelected(false);
        mConfirmTxtView.setVisibility(View.VISIBLE);
        mPreviewTxtView.setVisibility(View.GONE);
        mAlphaAreaCustomView.setVisibility(View.GONE);

        if (element.getEditView() != null) {
            element.getEditView().setGestureRotateEnable(true);
        }
        element.setMode(2);
        editor.resetTouchMode();
        dismissThicknessWindow();
    }

    /**
     * Applies each changed colour to its layer, type and index on the element. The same colour is
     * written into the working effectStyle, so a later strength change reapplies the same colours.
     */
    @Override
    public void onColorsChanged(List<CanvasEffectColor> effectColors) {
        if (editor == null || element == null || effectColors == null || effectColors.isEmpty()) {
            return;
        }
        for (CanvasEffectColor effectColor : effectColors) {
            editor.updateEffectColor(element, effectColor.layerIndex, effectColor.type, effectColor.index, effectColor.color);
            if (effectStyle != null) {
                effectStyle.modifyEffectStyleColor(effectColor);
            }
        }
    }

    /**
     * A colorIndex of 100 outside gradient mode opens the free colour picker instead of applying a
     * palette entry. Otherwise type 1 uses a local image, type 2 an online image, and types 0 and
     * 3 a repeat background built from colorProps and a palette colour.
     */
    @Override
    public void onBackgroundSelected(boolean isGradient, int type, String onlineUri,
                                     String localUri, int colorIndex, String colorProps) {
        // 打开取色器
        if (100 == colorIndex && !isGradient) {
            showColorPicker();
            return;
        }

        switch (type) {
            case 1:
            case 2:
                String uri = null;
                // 本地背景
                if (1 == type && !TextUtils.isEmpty(localUri) && FileHelper.exists(localUri)) {
                    uri = localUri;
                }
                // 在线背景
                else if (2 == type && !TextUtils.isEmpty(onlineUri)) {
                    uri = onlineUri;
                }

                if (editor != null && !TextUtils.isEmpty(uri)) {
                    // Glide loads the image and delivers it to this target. The bitmap is then cut
                    // to the rectangle getCenterCropRect gives for the canvas width and height,
                    // before it becomes the background.
                    Glide.with(this)
                            .asBitmap()
                            .load(uri)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                    if (null != bitmap) {
                                        Rect rect = BitmapHelper.getCenterCropRect(bitmap, editor.getCanvasWidth(),
                                                editor.getCanvasHeight());
                                        Bitmap finalBitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top,
                                                rect.width(), rect.height());
                                        if (!isGradient) {
                                            // Outside gradient mode, an existing background
                                            // element gets the new image in place and its image
                                            // transform reset to offset 0, scale 1 and rotation 0.
                                            // If there is no background element, a new background
                                            // image is set.
                                            if (editor.getBackgroundElement() != null) {
                                                editor.getBackgroundElement().setImage("centerCrop", finalBitmap, editor.getCanvasWidth(),
                                                        editor.getCanvasHeight());
                                                editor.getBackgroundElement().setImageTransform(0, 0, 1, 1, 0);

                                            } else {
                                                editor.setBackgroundImage("centerCrop", finalBitmap, "", null,
                                                        null, false, null);
                                            }
                                        } else {
                                            // In gradient mode the change is recorded against the
                                            // snapshot taken when the window opened. The new
                                            // background is cloned so later edits do not alter the
                                            // recorded value.
                                            editor.setBackgroundImage("centerCrop", finalBitmap, "", null, null, false, new CanvasEditorFactory.CanvasResultCallback<CanvasBackground>() {
                                                @Override
                                                public void onResult(CanvasBackground background) {
                                                    editor.recordBackgroundChange(0, PhotoEditActivity.this.background, background.clone());
                                                }
                                            });
                                        }
                                    }
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                }
                break;
            case 0:
            case 3:
                CanvasBackground background = null;
                if (editor != null) {
                    // ColorPalette.colorAt turns the palette index into a colour string. Only in
                    // gradient mode does this path record the change for undo.
                    background = editor.setBackground("repeat", colorProps, ColorPalette.colorAt(colorIndex,
                            true), false);
                    if (isGradient) {
                        editor.recordBackgroundChange(0, this.background, background.clone());
                    }
                }
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.edit_txt_erase)
    public void onEraseClick() {
        if (editor == null || element == null) {
            return;
        }
        // Clicking the erase button while it is already selected goes back to move mode.
        boolean selected = mEraseTxtView.isSelected();
        mEraseTxtView.setSelected(!selected);
        if (mEraseTxtView.isSelected()) {
            enterEraseMode();
        } else {
            enterMoveMode();
        }
    }

    private void enterEraseMode() {
        if (editor == null || element == null) {
            return;
        }
        mMoveOrZoomTxtView.setSelected(false);
        mEraseTxtView.setSelected(true);
        mRepairTxtView.setSelected(false);
        mConfirmTxtView.setVisibility(View.VISIBLE);
        mPreviewTxtView.setVisibility(View.GONE);
        mAlphaAreaCustomView.setVisibility(View.GONE);

        if (element.getEditView() != null) {
            element.getEditView().setGestureRotateEnable(true);
        }
        // 设置擦除模式
        editor.setDrawMode(7,
                markWidth,
                "#FFFFFF",
                element);
        // Erase is draw mode 7 with the current markWidth. Repair uses mode 8 with the same width
        // and colour. Both then open the thickness window so the width can be adjusted.
        showThicknessWindow();
    }

    @OnClick(R.id.edit_txt_repair)
    public void onRepairClick() {
        if (editor == null || element == null) {
            return;
        }
        boolean selected = mRepairTxtView.isSelected();
        mRepairTxtView.setSelected(!selected);
        if (mRepairTxtView.isSelected()) {
            enterRepairMode();
        } else {
            enterMoveMode();
        }
    }

    private void enterRepairMode() {
        if (editor == null || element == null) {
            return;
        }
        mMoveOrZoomTxtView.setSelected(false);
        mEraseTxtView.setSelected(false);
        mRepairTxtView.setSelected(true);
        // Repair swaps confirm for preview. Tapping preview returns to move mode, which brings
        // confirm back.
        mConfirmTxtView.setVisibility(View.GONE);
        mPreviewTxtView.setVisibility(View.VISIBLE);
        mAlphaAreaCustomView.setVisibility(View.GONE);

        if (element.getEditView() != null) {
            element.getEditView().setGestureRotateEnable(true);
        }
        // 设置修复模式
        editor.setDrawMode(8,
                markWidth,
                "#FFFFFF",
                element);
        showThicknessWindow();
    }

    private void showThicknessWindow() {
        if (thicknessWindow == null) {
            thicknessWindow = new EditThicknessWindow(this, this);
        }
        // One window is reused across erase and repair. Each time it is shown its range is reset
        // to 3dp–22dp in pixels, it starts at the current markWidth, and it is anchored to the
        // bottom bar.
        thicknessWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#282828")));
        thicknessWindow.setMinThickness(DensityUtils.dp2px(3));
        thicknessWindow.setMaxThickness(DensityUtils.dp2px(22));
        thicknessWindow.setOnEditThicknessListener(this);
        thicknessWindow.setThickness(markWidth);
        if (mBottomEditBarLayout != null) {
            thicknessWindow.showAsDropDown(mBottomEditBarLayout, 0, 0, Gravity.TOP);
        }
    }

    @OnClick(R.id.edit_txt_background)
    public void onBackgroundClick() {
        if (editor == null || mBackgroundTxtView == null) {
            return;
        }
        boolean selected = mBackgroundTxtView.isSelected();
        mBackgroundTxtView.setSelected(!selected);
        if (mBackgroundTxtView.isSelected()) {
            // This snapshot is what onClose restores and what gradient changes are recorded
            // against. The transparent solid default applies only when no snapshot has ever been
            // taken.
            if (editor.getCanvasModel().data != null && editor.getCanvasModel().data.background != null) {
                background = editor.getCanvasModel().data.background.clone();
            }
            if (background == null) {
                background = new CanvasBackground();
                background.colour = new CanvasColour();
                background.colour.type = "solid";
                background.colour.colors = Arrays.asList("#00000000");
            }
            showBackgroundWindow();
            // Move mode closes the thickness window. The margins are updated after the popup
            // shows, so its larger bottom reserve is used.
            enterMoveMode();
            updateEditLayoutMargins();
        } else {
            dismissBackgroundWindow();
        }
        updateActionButtons();
    }

    /**
     * Confirm, undo and redo are disabled while the background, stroke, stroke colour selector or
     * rotate window is showing. When none of them shows, confirm is enabled and undo and redo
     * follow their selection, which the editor's undo and redo state sets.
     */
    private void updateActionButtons() {
        if ((backgroundWindow != null && backgroundWindow.isShowing())
                || (effectStyleWindow != null && effectStyleWindow.isShowing())
                || (effectStyleWindow != null && effectStyleWindow.getColorSelectorWindow() != null && effectStyleWindow.getColorSelectorWindow().isShowing())
                || (rotateWindow != null && rotateWindow.isShowing())) {
            mConfirmTxtView.setEnabled(false);
            mUndoTxtView.setEnabled(false);
            mRedoTxtView.setEnabled(false);
            return;
        }
        mConfirmTxtView.setEnabled(true);
        mUndoTxtView.setEnabled(mUndoTxtView.isSelected());
        mRedoTxtView.setEnabled(mRedoTxtView.isSelected());
    }

    private void dismissBackgroundWindow() {
        if (backgroundWindow != null && backgroundWindow.isShowing()) {
            backgroundWindow.dismiss();
        }
    }

    private void dismissEffectStyleWindow() {
        if (effectStyleWindow != null && effectStyleWindow.isShowing()) {
            effectStyleWindow.dismiss();
        }
    }

    private void dismissThicknessWindow() {
        if (thicknessWindow != null && thicknessWindow.isShowing()) {
            thicknessWindow.dismiss();
        }
    }

    /**
     * Works only while the background window is showing. finalColorProps keeps the first colour of
     * the current background so that cancel can put it back.
     */
    private void showColorPicker() {
        if (backgroundWindow == null || !backgroundWindow.isShowing()) {
            return;
        }
        CanvasBackground canvasBackground = null;
        if (editor != null && editor.getCanvasModel() != null && editor.getCanvasModel().data != null
                && editor.getCanvasModel().data.background != null) {
            canvasBackground = editor.getCanvasModel().data.background;
        }

        String colorProps = "";
        if (canvasBackground != null && canvasBackground.colour != null
                && canvasBackground.colour.colors != null && !canvasBackground.colour.colors.isEmpty()) {
            colorProps = canvasBackground.colour.colors.get(0);
        }
        String finalColorProps = colorProps;
        ColorPickerPopup popup = new ColorPickerPopup(this);
        popup.setOnColorConfirmListener(new ColorPickerPopup.OnColorConfirmListener() {
            @Override
            public void onColorConfirm(String newColor) {
                // Confirm only syncs the palette selection in the background window, since
                // onColorChanged has already applied the colour.
                backgroundWindow.setSelectedColorIndex(ColorPalette.indexOf(newColor));
            }

            @Override
            public void onColorChanged(String newColor) {
                // Live preview: every change reapplies a repeat background using the window's
                // current texture uri and the new colour.
                String resourceUri = backgroundWindow.getTextureUri();
                if (editor != null) {
                    editor.setBackground("repeat", resourceUri, newColor, false);
                }
            }

            @Override
            public void onCancel(@Nullable String e) {
                // Cancel reselects the original palette entry and reapplies the original colour
                // with the current texture.
                backgroundWindow.setSelectedColorIndex(ColorPalette.indexOf(finalColorProps));
                String resourceUri = backgroundWindow.getTextureUri();
                if (editor != null) {
                    editor.setBackground("repeat", resourceUri, finalColorProps, false);
                }
            }
        });
        if (getWindow() != null && getWindow().getDecorView() != null) {
            popup.show(getWindow().getDecorView());
        }
    }

    private void showBackgroundWindow() {
        // 权限检测
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // Without both storage permissions, a request is made with code 10160 and the window is
        // not shown on this click.
        if (PermissionHelper.lacksPermissions(permissions)) {
            // 申请权限
            ActivityCompat.requestPermissions(this, permissions, 10160);
            return;
        }

        if (backgroundWindow == null) {
            backgroundWindow = new BackgroundWindow(this);
        }
        if (editor != null && editor.getBackgroundElement() != null) {
            // Preselects the palette entry that matches the current background element's colour.
            int colorIndex = ColorPalette.indexOf(editor.getBackgroundElement().getColor());
            backgroundWindow.setSelectedColorIndex(colorIndex);
        }
        backgroundWindow.setOnSelectBackgroundListener(this);
        backgroundWindow.setOnCloseListener(new BackgroundWindow.OnCloseListener() {
            @Override
            public void onClose() {
                // Closing reapplies the snapshot's texture mode, texture uri and first colour.
                // Missing parts are passed as empty strings.
                if (editor != null && background != null) {
                    String mode = background.texture != null ? background.texture.mode : "";
                    String uri = background.texture != null ? background.texture.uri : "";
                    String color = background.colour != null && background.colour.colors != null && !background.colour.colors.isEmpty() ? background.colour.colors.get(0) : "";

                    editor.setBackground(mode, uri, color, false);
                }
            }
        });
        backgroundWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing deselects the button, re-enables the action buttons and shrinks the
                // bottom reserve again.
                if (mBackgroundTxtView != null) {
                    mBackgroundTxtView.setSelected(false);
                }
                updateActionButtons();
                updateEditLayoutMargins();
            }
        });
        if (getWindow() != null && getWindow().getDecorView() != null) {
            backgroundWindow.show(getWindow().getDecorView(), 1);
        }
    }

    @OnClick(R.id.edit_txt_stroke)
    public void onStrokeClick() {
        if (editor == null || element == null) {
            return;
        }

        if (mStrokeTxtView != null) {
            boolean selected = mStrokeTxtView.isSelected();

            mStrokeTxtView.setSelected(!selected);
            if (mStrokeTxtView.isSelected()) {
                // The style snapshot is taken before the window opens, so every change made during
                // the session falls between the two snapshots.
                strokeStyleKey = editor.getEffectStyleSnapshot(element);
                showEffectStyleWindow();
                enterMoveMode();
                updateEditLayoutMargins();
            } else {
                dismissEffectStyleWindow();
            }
            updateActionButtons();
        }
    }

    private void showEffectStyleWindow() {
        if (effectStyleWindow == null) {
            effectStyleWindow = new EditPhotoEffectStyleWindow(this, this);
        }
        effectStyleWindow.setOnEditEffectStyleListener(this);
        // On dismiss, the styles before and after the session are recorded as one undo step.
        // element was checked in onStrokeClick before the window opened.
        effectStyleWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mStrokeTxtView != null) {
                    mStrokeTxtView.setSelected(false);
                }
                if (editor != null) {
                    String currentStyle = editor.getEffectStyleSnapshot(element);
                    editor.recordEffectStyleChange(element, strokeStyleKey, currentStyle);
                }
                updateActionButtons();
                updateEditLayoutMargins();
            }
        });
        if (getWindow() != null && getWindow().getDecorView() != null) {
            effectStyleWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Called when the stroke window's colour selector opens or closes. The bottom reserve switches
     * between 275dp and 150dp.
     */
    @Override
    public void setColorWindowVisible(boolean isShow) {
        updateEditLayoutMargins();
    }

    /**
     * A null style builds a new one sized to the displayed element, for example width 400 with
     * scaleX 1.5 gives 600. A non-null style is cloned so the window's object is never mutated. At
     * least one layer is ensured, layers with no mask take the content's imageMaskURI, and the
     * style is applied at the current effectValue.
     */
    @Override
    public void onStyleChanged(CanvasEffectStyle effectStyle) {
        if (editor == null || element == null) {
            return;
        }
        CanvasPhotoContent content = (CanvasPhotoContent) element.getContentData();
        if (effectStyle == null) {
            effectStyle = new CanvasEffectStyle();
            this.effectStyle = effectStyle;
            effectStyle.imageAdjustSize = Arrays.asList(content.transform.width * content.transform.scaleX,
                    content.transform.height * content.transform.scaleY);
        } else {
            this.effectStyle = effectStyle.clone();
        }
        if (this.effectStyle.effects == null) {
            this.effectStyle.effects = new ArrayList<>();
        }
        if (this.effectStyle.effects.isEmpty()) {
            this.effectStyle.effects.add(new CanvasEffectLayer());
        }
        for (CanvasEffectLayer effect : this.effectStyle.effects) {
            if (TextUtils.isEmpty(effect.maskURI)) {
                effect.maskURI = content.imageMaskURI;
            }
        }
        editor.applyEffectStyle(element, this.effectStyle, effectValue);
    }

    /**
     * Changes the effect strength, not the brush width. It is ignored until a style has been
     * applied, and an unchanged value skips the reapply.
     */
    @Override
    public void onThicknessChanged(float thickness) {
        if (editor == null || element == null || effectStyle == null) {
            return;
        }
        if (effectValue == thickness) {
            return;
        }
        effectValue = thickness;
        editor.applyEffectStyle(element, effectStyle, thickness);
    }

    @OnClick(R.id.edit_txt_crop)
    public void onCropClick() {
        if (editor == null || element == null) {
            return;
        }
        if (mCropTxtView != null) {
            boolean selected = mCropTxtView.isSelected();
            mCropTxtView.setSelected(!selected);
            if (mCropTxtView.isSelected()) {
                // Opening crop snapshots the transform and clears both rotation parts. The rotate
                // window is shown before the margins update, so the 186dp reserve and the 15dp
                // insets apply.
                contentTransform = element.getContentData().transform.clone();
                rotateBase = 0;
                rotateOffset = 0;
                showRotateWindow();
                updateEditLayoutMargins();
                enterCropMode();
            } else {
                if (rotateWindow != null && rotateWindow.isShowing()) {
                    rotateWindow.dismiss();
                }
            }
            updateActionButtons();
        }
    }

    /**
     * Unlike the other modes, the move button's selection is left untouched. Gesture rotation is
     * turned off, so rotation comes only from the rotate window.
     */
    private void enterCropMode() {
        if (editor == null || mEditLayout == null || element == null) {
            return;
        }
        mEraseTxtView.setSelected(false);
        mRepairTxtView.setSelected(false);
        mConfirmTxtView.setVisibility(View.VISIBLE);
        mPreviewTxtView.setVisibility(View.GONE);
        // The crop area is posted so it reads the content bounds on a later pass, after the margin
        // change requested in onCropClick.
        mEditLayout.post(this::showAlphaArea);

        if (element.getEditView() != null) {
            element.getEditView().setGestureRotateEnable(false);
        }
        element.setMode(2);
        editor.resetTouchMode();
        dismissThicknessWindow();
    }

    private void showAlphaArea() {
        mAlphaAreaCustomView.setVisibility(View.VISIBLE);
        // The crop area's bounds match the canvas content rectangle in layout coordinates. Its
        // starting ratio is the content's own width to height, set with area mode 1.
        mAlphaAreaCustomView.setViewBounds(mEditLayout.getContentPositionX(),
                mEditLayout.getContentPositionY(),
                mEditLayout.getContentPositionX() + mEditLayout.getContentWidth(),
                mEditLayout.getContentPositionY() + mEditLayout.getContentHeight());
        mAlphaAreaCustomView.setAreaRatio(mEditLayout.getContentWidth() / mEditLayout.getContentHeight());
        mAlphaAreaCustomView.setAreaMode(1);
    }

    @OnClick(R.id.edit_txt_preview)
    public void onPreviewClick() {
        if (editor == null || element == null) {
            return;
        }
        enterMoveMode();
    }

    @OnClick(R.id.edit_txt_manual_matting)
    public void onManualMattingClick() {
        if (editor == null || element == null) {
            return;
        }
        enterMoveMode();
        // The element's current mask is passed to MattingActivity through SharedCache under
        // KEY_MATTING_BITMAP. An empty or missing mask opens nothing.
        Bitmap bitmap = element.getMaskBitmap();
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return;
        }

        SharedCache.getInstance().put("KEY_MATTING_BITMAP", bitmap);
        MattingActivity.launch(this, 4001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the matting request 4001 is handled. Any other request or
        // a cancelled result is ignored.
        if (4001 != requestCode || RESULT_OK != resultCode) {
            return;
        }
        Bitmap bitmap = BitmapHolder.getInstance().getResultBitmap();
        if (bitmap != null) {
            // The returned bitmap is read from BitmapHolder, filled with black behind it, and set
            // on the element as its new mask.
            bitmap = BitmapHelper.fillBackground(bitmap, Color.BLACK);
            if (element != null) {
                element.setMaskBitmap(bitmap, true);
            }
        }
    }

    @OnClick(R.id.edit_txt_undo)
    public void onUndoClick() {
        // The stroke colour selector is closed before undoing or redoing, so it does not keep
        // showing colours that have just changed.
        if (effectStyleWindow != null) {
            effectStyleWindow.dismissColorSelector();
        }
        if (editor != null) {
            editor.undo();
        }
    }

    @OnClick(R.id.edit_txt_redo)
    public void onRedoClick() {
        if (effectStyleWindow != null) {
            effectStyleWindow.dismissColorSelector();
        }
        if (editor != null) {
            editor.redo();
        }
    }

    @Override
    public void onThicknessChanged(int thickness) {
        // The brush width is stored for the next setDrawMode call and pushed to the mark layer
        // right away, so the current stroke tool updates too.
        markWidth = thickness;
        if (editor != null && editor.getMarkLayer() != null) {
            editor.getMarkLayer().setMarkWidth(thickness);
        }
    }

    /**
     * Example: screen 2000, status bar 80, bottom bar 160 and popupMarginBase 360 leave 1400. With
     * content height 1000, the 400 spare pixels are split, giving topOffset 200 and layoutTopBase
     * 560. With content height 1400 or more, layoutTopBase is 360.
     */
    private void computeLayoutOffset() {
        float total = DensityUtils.getScreenHeight(this);
        float statusBarHeight = StatusBarHelper.getStatusBarHeight(this);
        float bottomHeight = getResources().getDimensionPixelSize(R.dimen.bottom_edit_bar_height_in_normal);
        total -= statusBarHeight + bottomHeight + popupMarginBase;
        if (total <= mEditLayout.getContentHeight()) {
            layoutTopBase = popupMarginBase;
            return;
        }
        float topOffset = (total - mEditLayout.getContentHeight()) / 2f;
        layoutTopBase = popupMarginBase + topOffset;
    }

    private void updateEditLayoutMargins() {
        if (mEditLayout == null) {
            return;
        }
        // The bottom reserve is 290dp for the background window, 275dp or 150dp for the stroke
        // window, 186dp for rotate, or popupMarginBase. Space already above the content is then
        // subtracted. Example at 3x density with layoutTopBase 560: the background window's 870
        // becomes (870−560)*2+180 = 800. With layoutTopBase at 360 it becomes 870−360+180 = 690. A
        // reserve at or below the base becomes 60dp.
        mEditLayout.onResumeSizeClick();
        int bottomMargin = popupMarginBase;
        if (backgroundWindow != null && backgroundWindow.isShowing()) {
            bottomMargin = DensityUtils.dp2px(290);
        } else if (effectStyleWindow != null && effectStyleWindow.isShowing()) {
            PopupWindow colorEditPopup = effectStyleWindow.getColorSelectorWindow();
            if (colorEditPopup != null && colorEditPopup.isShowing()) {
                bottomMargin = DensityUtils.dp2px(275);
            } else {
                bottomMargin = DensityUtils.dp2px(150);
            }
        } else if (rotateWindow != null && rotateWindow.isShowing()) {
            bottomMargin = DensityUtils.dp2px(186);
        }
        if (layoutTopBase == popupMarginBase) {
            bottomMargin = (bottomMargin <= layoutTopBase) ? DensityUtils.dp2px(60) : (int) (bottomMargin - layoutTopBase + DensityUtils.dp2px(60));
        } else {
            bottomMargin = (bottomMargin <= layoutTopBase) ? DensityUtils.dp2px(60) : (int) ((bottomMargin - layoutTopBase) * 2 + DensityUtils.dp2px(60));
        }
        int contentMarginH = 0;
        int topPadding = 0;
        // 裁剪窗口显示时，四边各缩进15dp
        if (rotateWindow != null && rotateWindow.isShowing()) {
            contentMarginH = (int) (contentMarginH + DensityUtils.dp2px(15f));
            topPadding = (int) (topPadding + DensityUtils.dp2px(15f));
            bottomMargin = (int) (bottomMargin + DensityUtils.dp2px(15f));
        }
        // Margins are written through ConstraintLayout params, so mEditLayout must sit directly
        // inside a ConstraintLayout.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mEditLayout.getLayoutParams();
        layoutParams.topMargin = topPadding;
        layoutParams.bottomMargin = bottomMargin;
        layoutParams.leftMargin = contentMarginH;
        layoutParams.rightMargin = contentMarginH;
        mEditLayout.setLayoutParams(layoutParams);
    }

    private void showRotateWindow() {
        // A new window is created on every open, so listeners set on an earlier instance do not
        // carry over.
        rotateWindow = new EditRotateAndRatioWindow(this, this);
        rotateWindow.setOnEditRotateAndRatioListener(this);
        rotateWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            private void refreshLayoutOffset() {
                computeLayoutOffset();
            }

            @Override
            public void onDismiss() {
                if (mCropTxtView != null) {
                    mCropTxtView.setSelected(false);
                }
                // On dismiss, the crop area is converted from view pixels to canvas units.
                // Example: area 600 wide at left 160, content x 100 and scale 2 give cropWidth 300
                // and offsetX (100−160)/2 = −30. An empty area leaves the canvas size unchanged.
                if (editor != null && mEditLayout != null) {
                    float scale = editor.getCanvasScale();
                    RectF areaRect = mAlphaAreaCustomView.getAreaRect();
                    if (areaRect != null && !areaRect.isEmpty()) {
                        int cropWidth = (int) (areaRect.width() / scale);
                        int cropHeight = (int) (areaRect.height() / scale);
                        float offsetX = (mEditLayout.getContentPositionX() - areaRect.left) / scale;
                        float offsetY = (mEditLayout.getContentPositionY() - areaRect.top) / scale;
                        editor.resizeCanvas(cropWidth, cropHeight, 1.0f, offsetX, offsetY, true);
                        // layoutTopBase is recomputed on a later pass, once the resized canvas
                        // reports its new content height.
                        mEditLayout.post(()-> refreshLayoutOffset());
                    }
                }
                enterMoveMode();
                updateActionButtons();
                updateEditLayoutMargins();
            }
        });
        if (getWindow() != null && getWindow().getDecorView() != null) {
            rotateWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Position 0 uses the content's own ratio and 1 keeps the current ratio. Positions 2–8 set 1,
     * 2/3, 3/2, 3/4, 4/3, 9/16 or 16/9. Position 1 passes mode 1 and every other position passes
     * mode 0.
     */
    @Override
    public void onRatioSelected(int positionToSelect) {
        int mode = 1;
        if (0 == positionToSelect) {
            if (mEditLayout != null) {
                mAlphaAreaCustomView.setAreaRatio(mEditLayout.getContentWidth() / mEditLayout.getContentHeight());
            }
            mode = 0;
        } else if (1 != positionToSelect) {
            if (2 == positionToSelect) {
                mAlphaAreaCustomView.setAreaRatio(1f);
            } else if (3 == positionToSelect) {
                mAlphaAreaCustomView.setAreaRatio(2 / 3f);
            } else if (4 == positionToSelect) {
                mAlphaAreaCustomView.setAreaRatio(3 / 2f);
            } else if (5 == positionToSelect) {
                mAlphaAreaCustomView.setAreaRatio(3 / 4f);
            } else if (6 == positionToSelect) {
                mAlphaAreaCustomView.setAreaRatio(4 / 3f);
            } else if (7 == positionToSelect) {
                mAlphaAreaCustomView.setAreaRatio(9 / 16f);
            } else if (8 == positionToSelect) {
                mAlphaAreaCustomView.setAreaRatio(16 / 9f);
            }
            mode = 0;
        }
        mAlphaAreaCustomView.setAreaMode(mode);
    }



    @Override
    public void onRotateChanged(int rotateDegree) {
        // The rotation is the transform's starting angle plus the slider angle plus the 90-degree
        // turns, modulo 360. Example: 30 + 45 + 90 = 165, and 300 + 45 + 90 = 435, which becomes
        // 75.
        rotateBase = rotateDegree;
        if (element != null) {
            float baseRotate = (null != contentTransform) ? contentTransform.rotate : 0;
            element.setRotation((baseRotate + rotateBase + rotateOffset) % 360);
        }
    }

    @Override
    public void onRotate90Clicked() {
        // Each click adds a quarter turn and wraps, so 270 + 90 gives 0. The stored slider angle
        // is then reapplied on top.
        rotateOffset += 90;
        rotateOffset %= 360;
        onRotateChanged((int) rotateBase);
    }

    @OnClick(R.id.edit_txt_confirm)
    public void onConfirmClick() {
        if (editor == null) {
            return;
        }
        // Confirm is disabled while exporting. A snapshot image covers the canvas until the export
        // callback hides it.
        mConfirmTxtView.setEnabled(false);
        editor.resetTouchMode();
        mEditSnapshotImgView.setImageBitmap(editor.createSnapshot(true));
        mEditSnapshotImgView.setVisibility(View.VISIBLE);
        editor.exportBitmap(new CanvasEditorFactory.CanvasResultCallback<Bitmap>() {

            @Override
            public void onResult(Bitmap bitmap) {
                mEditSnapshotImgView.setImageBitmap(null);
                mEditSnapshotImgView.setVisibility(View.GONE);
                mConfirmTxtView.setEnabled(true);
                // 保存
                if (usage == 0) {
                    // On success the work folder is deleted, loading closes and the screen
                    // finishes. On failure only a toast and closing the loading dialog happen, so
                    // the user can try again.
                    ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean success) {
                            mConfirmTxtView.setEnabled(true);
                            if (success) {
                                FileHelper.delete(editor.getWorkDir());
                                ToastHelper.show(R.string.save_success);
                                LoadingUtils.dismiss();
                                finish();
                            } else {
                                ToastHelper.show(R.string.save_failed);
                                LoadingUtils.dismiss();
                            }
                        }
                    };
                    // VIP users save without a watermark. Others get a prompt where saving adds
                    // the big watermark, and opening VIP only launches VipActivity without saving.
                    if (UserCache.getInstance().isVip()) {
                        LoadingUtils.show(PhotoEditActivity.this, getString(R.string.img_in_save_loading_message), 1);
                        mConfirmTxtView.setEnabled(false);
                        saveBitmap(bitmap, false, callback);
                    } else {
                        SavePromptDialog.showDialog(getSupportFragmentManager(), new SavePromptDialog.SavePromptListener() {
                            @Override
                            public void onSave() {
                                LoadingUtils.show(PhotoEditActivity.this, getString(R.string.img_in_save_loading_message), 1);
                                mConfirmTxtView.setEnabled(false);
                                saveBitmap(bitmap, true, callback);
                            }

                            @Override
                            public void onOpenVip() {
                                VipActivity.start(PhotoEditActivity.this, "vippage_save_pop_hd");
                            }
                        });
                    }
                } else if (1 == usage) {
                    // With usage 1 the export is left in SharedCache under KEY_MATTING_BITMAP. The
                    // caller receives RESULT_OK with no intent data.
                    SharedCache.getInstance().put("KEY_MATTING_BITMAP", bitmap);
                    PhotoEditActivity.this.setResult(RESULT_OK);
                    PhotoEditActivity.this.finish();
                }
            }
        });
        // Posted once exportBitmap returns, whether or not its callback has already run.
        EventDispatcher.getInstance().post(new Intent(), 66);
    }

    private void saveBitmap(Bitmap bitmap, boolean isWatermarked, ResultCallback<Boolean> callback) {
        if (bitmap == null) {
            if (callback != null) {
                callback.onComplete(false);
            }
            return;
        }
        // Watermarking and saving to the album at quality 100 run on the io scheduler. The result
        // is delivered on the main thread, and any error reaches the callback as false.
        Observable.just(bitmap)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Bitmap, Boolean>() {
                    @Override
                    public Boolean call(Bitmap bitmap) {
                        Bitmap finalBitmap = bitmap;
                        if (isWatermarked) {
                            finalBitmap = BitmapHelper.addWatermark(PhotoEditActivity.this,
                                    bitmap, BitmapHelper.BitmapMarker.BIG_MARKER);
                        }
                        boolean result = BitmapHelper.saveToAlbum(PhotoEditActivity.this,
                                finalBitmap, true, 100);
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        if (callback != null) {
                            callback.onComplete(result);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        if (callback != null) {
                            callback.onComplete(false);
                        }
                    }
                });
    }

    @OnClick(R.id.edit_txt_cancel)
    public void onCancelClick() {
        // Cancel deletes the editor's work folder before finishing. Nothing is saved, and no
        // result is set.
        if (editor != null) {
            FileHelper.delete(editor.getWorkDir());
        }
        finish();
    }

    /**
     * 图片编辑参数初始化
     *
     * @param context 上下文实例
     * @param fillBitmap 填充的图片
     * @param maskBitmap Mask图片
     * @param usage 使用场景 1:抠图标识
     */
    public static void start(Context context, Bitmap fillBitmap, Bitmap maskBitmap, int usage) {
        if (fillBitmap == null) {
            return;
        }
        // The bitmaps go through the BitmapHolder singleton instead of the intent. A null fill
        // bitmap launches nothing, while a null mask is allowed and reported by a toast once the
        // editor is ready.
        BitmapHolder.getInstance().setBitmaps(fillBitmap, maskBitmap);
        Intent intent = new Intent(context, PhotoEditActivity.class);
        intent.putExtra("EXTRA_USAGE", usage);
        context.startActivity(intent);
    }

    /**
     * 使用起始页并可以获取结果
     *
     * @param activity    实例
     * @param requestCode 请求码
     * @param fillBitmap  填充的图片
     * @param maskBitmap  Mask图片
     * @param usage       使用场景
     */
    public static void startForResult(Activity activity, int requestCode, Bitmap fillBitmap, Bitmap maskBitmap, int usage) {
        if (fillBitmap == null) {
            return;
        }
        // Same handoff as start. With usage 1, confirm finishes with RESULT_OK and leaves the
        // export in SharedCache for the caller.
        BitmapHolder.getInstance().setBitmaps(fillBitmap, maskBitmap);
        Intent intent = new Intent(activity, PhotoEditActivity.class);
        intent.putExtra("EXTRA_USAGE", usage);
        activity.startActivityForResult(intent, requestCode);
    }
}
