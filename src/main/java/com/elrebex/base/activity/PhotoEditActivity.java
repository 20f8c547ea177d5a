/*
 * Edits a cut-out image on a canvas and hands the result back to the caller. launchEditor puts the
 * mask, the previous content bitmap, transform, effect style, canvas size and background into the
 * shared BitmapCache. It passes only one boolean through the intent. After layout,
 * loadCanvasFromBitmap builds an editing task with this activity as its listener, and the photo
 * element is created only in the onElementsCleared callback. The bottom bar then switches between
 * default, erase, repair and crop modes and opens popups for background, stroke effect and
 * rotation/ratio. Whichever popup is showing decides the canvas margins and whether confirm, undo
 * and redo are enabled. confirmEdit writes the state back into BitmapCache, exports the canvas and
 * finishes with RESULT_OK.
 */
package com.elrebex.base.activity;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.edit.CanvasRenderer;
import com.elrebex.base.edit.CanvasTextElement;
import com.elrebex.base.edit.EditElement;
import com.elrebex.base.edit.EditElementListener;
import com.elrebex.base.edit.PhotoEditElement;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasEffectColor;
import com.elrebex.base.edit.model.CanvasEffectLayer;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.ui.GestureAlphaAreaView;
import com.elrebex.base.ui.popupWindow.SelectPhotoPopupWindow;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.StringUtils;
import com.elrebex.base.util.TempDataStore;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.editor.BitmapCache;

import app.PathConfig;

import app.popup.ColorPickerPopup;
import app.popup.PhotoEffectStylePopup;
import app.popup.RotateRatioPopup;
import app.popup.ThicknessPopup;


/**
 * 对抠出来的图片进行编辑（擦除、修复、背景、描边、裁剪）
 */
public class PhotoEditActivity extends BaseFragmentActivity implements EditElementListener, View.OnClickListener, ThicknessPopup.OnEditThicknessListener, PhotoEffectStylePopup.EditEffectStyleListener, RotateRatioPopup.OnEditRotateAndRatioListener,
        SelectPhotoPopupWindow.BackgroundSelectListener {
    //创建编辑任务使用的默认参数
    private final int placeholderUserId = -100;
    /**
     * Same value as placeholderUserId; all three are used only as createTask arguments.
     */
    private final int placeholderTeamId = -100;
    private final int placeholderDesignId = -100;
    //编辑区域初始底部间距
    private final int baseBottomMargin = DisplayUtils.dpToPx(120);

    /**
     * Its content position and size feed the gesture area, the margin baseline and the crop
     * conversion.
     */
    private CanvasEditLayout editLayout;//编辑图层区域
    /**
     * Visible only in crop mode; its area rect is read when the rotate popup closes to size the
     * new canvas.
     */
    private GestureAlphaAreaView areaView;//编辑手势区域view
    private LinearLayout bottomBar;
    /**
     * Shown with a still capture of the canvas while exportBitmap runs, and cleared again in the
     * export callback.
     */
    private ImageView snapshotView;//快照

    //按钮
    private TextView confirmText;//确定
    private TextView previewText;//预览
    private TextView moveZoomText;//移动/缩放
    private TextView eraseText;//擦除
    private TextView repairText;//修复
    private TextView backgroundText;//背景
    private TextView strokeText;//描边
    private TextView cropText;//裁剪
    private TextView undoText;//撤销
    private TextView redoText;//重做

    /**
     * Stays null until loadCanvasFromBitmap runs after layout, and remains null if the cached mask
     * is missing or empty. That is why every action checks it first.
     */
    private CanvasEditController editor = null;//编辑核心
    /**
     * Created in onElementsCleared from the cached mask; null before that.
     */
    private PhotoEditElement editElement = null;//图片编辑元素
    /**
     * Working style built by applyEffectStyle. Colour and alpha changes modify it and reapply it,
     * so it must exist before alpha changes take effect.
     */
    private CanvasEffectStyle effectStyle = null;//图片效果


    //各个操作的popupwindow
    private ThicknessPopup thicknessPopup = null;
    /**
     * The effect and thickness popups are created once and reused, while the rotate popup is
     * rebuilt on every open. Their isShowing state drives the margins and the button enabling.
     */
    private PhotoEffectStylePopup effectPopup = null;
    private SelectPhotoPopupWindow backgroundPopup = null;
    private RotateRatioPopup rotatePopup = null;

    /**
     * Brush size on the popup's 1 to 100 scale, set to 50 in onCreate and converted by
     * toThicknessRatio before reaching the editor.
     */
    private int thickness = 0;
    /**
     * Effect JSON captured when the stroke popup opens; on dismiss it becomes the before state of
     * one recorded undo step.
     */
    private String savedEffectState;
    /**
     * Last alpha applied; onEffectAlphaChanged skips work when the same value arrives again.
     */
    private float effectAlpha = 1.f;
    /**
     * Slider degree from the rotate popup, reset to 0 each time crop mode opens.
     */
    private float rotateAngle = 0;
    /**
     * Accumulated quarter turns kept in 0, 90, 180 or 270, also reset when crop opens.
     */
    private float rotateOffset = 0;
    /**
     * Its rotate value is the base that slider and quarter-turn rotations are added to.
     */
    private CanvasTransform originalTransform;//裁剪前的图片变换

    /**
     * Background cloned when the background popup opens. It is restored by the close listener and
     * used as the before value for history entries.
     */
    private CanvasBackground backgroundSnapshot;

    /**
     * Baseline from calculateContentMargin, 0 until the element is first set up.
     * updateLayoutMargins compares the popup height against it.
     */
    private float contentTopMargin = 0;

    //更新中间编辑页面的边界
    private void updateLayoutMargins() {
        // Guards calls made before the layout is bound.
        if (editLayout == null)
            return;

        editLayout.resumeContentSize();

        // Only the first showing popup counts, checked in the order background, stroke (taller
        // when its colour sub-popup is open), then rotate. Otherwise the base 120dp applies.
        int barHeightPx = baseBottomMargin;
        //背景
        if (backgroundPopup != null && backgroundPopup.isShowing())
            barHeightPx = DisplayUtils.dpToPx(290f);
        // 描边
        else if (effectPopup != null && effectPopup.isShowing()) {
            PopupWindow colorPopup = effectPopup.getColorPopup();
            // 颜色
            if (colorPopup != null && colorPopup.isShowing())
                barHeightPx = DisplayUtils.dpToPx(275f);
            else
                barHeightPx = DisplayUtils.dpToPx(150f);
        }
        //旋转
        else if (rotatePopup != null && rotatePopup.isShowing())
            barHeightPx = DisplayUtils.dpToPx(186f);

        // Despite its name, this value ends up as the layout's bottom margin.
        float canvasTopMargin;

        // 底部栏高于画布底部基准线时，把差值加到底部间距上
        if (barHeightPx > contentTopMargin) {
            float diff = barHeightPx - contentTopMargin;
            // 画布居中后未对齐初始基准线时，差值加倍
            if (contentTopMargin != baseBottomMargin)
                diff *= 2;
            canvasTopMargin = (int) (diff + DisplayUtils.dpToPx(60f));
        } else
            canvasTopMargin = DisplayUtils.dpToPx(60f);

        int left = 0;
        int top = 0;
        int right = 0;
        // The rotate popup adds a 15dp inset on top, left and right, and the same amount to the
        // bottom margin.
        if (rotatePopup != null && rotatePopup.isShowing()) {
            top = DisplayUtils.dpToPx(15f);
            left += top;
            right += top;
            canvasTopMargin += top;
        }
        // The cast requires editLayout to sit inside a ConstraintLayout; any other parent throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) editLayout.getLayoutParams();
        lp.topMargin = top;
        lp.bottomMargin = (int) canvasTopMargin;
        lp.leftMargin = left;
        lp.rightMargin = right;
        editLayout.setLayoutParams(lp);
    }

    //更新按钮状态（确认按钮、撤销按钮、重做按钮）
    private void updateActionButtons() {
        // While any popup is open, confirm, undo and redo are all disabled. Once none is open
        // confirm is enabled again, and undo and redo follow the selection that onLockChanged and
        // onVisibilityChanged set from the editor.
        if ((backgroundPopup != null && backgroundPopup.isShowing()) ||
                (effectPopup != null && effectPopup.isShowing()) ||
                (effectPopup != null && effectPopup.getColorPopup() != null && effectPopup.getColorPopup().isShowing()) ||
                (rotatePopup != null && rotatePopup.isShowing())) {
            confirmText.setEnabled(false);
            undoText.setEnabled(false);
            redoText.setEnabled(false);
        } else {
            confirmText.setEnabled(true);
            undoText.setEnabled(undoText.isSelected());
            redoText.setEnabled(redoText.isSelected());
        }
    }

    /**
     * The dismiss listener set in showBackgroundPopup then clears the button selection and
     * refreshes the buttons and margins.
     */
    private void dismissBackgroundPopup() {
        if (backgroundPopup != null && backgroundPopup.isShowing())
            backgroundPopup.dismiss();

    }

    /**
     * The stroke popup's dismiss listener records the effect change as an undo step.
     */
    private void dismissEffectPopup() {
        if (effectPopup != null && effectPopup.isShowing()) {
            effectPopup.dismiss();
        }
    }

    /**
     * No dismiss listener is set for this popup; it is closed whenever a mode other than erase or
     * repair is entered.
     */
    private void dismissThicknessPopup() {
        if (thicknessPopup != null && thicknessPopup.isShowing()) {
            thicknessPopup.dismiss();
        }
    }

    //从缓存加载画布
    private void loadCanvasFromBitmap() {
        //从缓存中获取处理后的蒙版图
        Bitmap processedBitmap = BitmapCache.getInstance().getMaskBitmap();
        // Without a usable mask no task is created, editor stays null and every button handler
        // returns early.
        if (processedBitmap == null || processedBitmap.getWidth() <= 0 || processedBitmap.getHeight() <= 0) {
            return;
        }
        //创建canvasModel，这里主要是确定画布的大小
        CanvasModel canvasModel = new CanvasModel();
        canvasModel.data = new CanvasModel.CanvasData();

        // 画布大小使用原先大小 其次使用蒙版大小
        int[] cach = BitmapCache.getInstance().getCanvasColors();
        // The cached size is used only when it has exactly two positive values; for example {1080,
        // 1920} gives a 1080x1920 canvas, while {0, 1920} or null falls back to the mask's size.
        if (cach != null && 2 == cach.length && cach[0] > 0 && cach[1] > 0) {
            canvasModel.data.width = cach[0];
            canvasModel.data.height = cach[1];
        } else {
            canvasModel.data.width = processedBitmap.getWidth();
            canvasModel.data.height = processedBitmap.getHeight();
        }

        // 背景
        canvasModel.data.background = BitmapCache.getInstance().getCanvasBackground();
        // With no cached background, a solid fully transparent colour is used.
        if (canvasModel.data.background == null) {
            canvasModel.data.background = new CanvasBackground();
            canvasModel.data.background.colour = new CanvasColour();
            canvasModel.data.background.colour.type = "solid";
            canvasModel.data.background.colour.colors = Arrays.asList("#00000000");
        }

        // Working directory for the task, created if missing; onDestroy deletes
        // editor.getRootDir() recursively.
        String tempRootDir = PathConfig.rootDir + "image_edit/";
        File tempPathFile = new File(tempRootDir);
        if (!tempPathFile.exists()) {
            tempPathFile.mkdirs();
        }

        // Runs from editLayout.post in onCreate so the layout is measured first. Passing this as
        // the listener is what later brings onElementsCleared here.
        this.editor = CanvasRenderer.getInstance().createTask(canvasModel, placeholderUserId, placeholderTeamId, placeholderDesignId, tempRootDir, "https://cdn.example/", editLayout, this);
    }

    //更新手势区域，确保和编辑区域大小一致
    private void updateGestureArea() {
        // Posted from enterCropMode. It fits the gesture container to the current content bounds
        // and starts from the content's own aspect ratio.
        areaView.setVisibility(View.VISIBLE);
        areaView.setContainerRect(editLayout.getContentPositionX(), editLayout.getContentPositionY(),
                editLayout.getContentPositionX() + editLayout.getContentWidth(), editLayout.getContentPositionY() + editLayout.getContentHeight());
        areaView.setAreaRatio(editLayout.getContentWidth() / editLayout.getContentHeight());
        //设置手势区域模式为自由
        areaView.setAreaMode(1);
    }

    // 跳转
    public static void launchEditor(Activity context, int requestCode, Bitmap maskBitmap, boolean maskInverted, Bitmap editBitmap, CanvasTransform canvasTransform,
                                    CanvasEffectStyle effectStyle, int[] canvasSize, CanvasBackground background, boolean isOpenHistory) {
        // With a null context or mask nothing is cached and no activity starts.
        if (context == null || maskBitmap == null) {
            return;
        }
        // 画布蒙版
        BitmapCache.getInstance().setMaskBitmap(maskBitmap, maskInverted);

        //保存编辑状态数据
        BitmapCache.getInstance().setCanvasState(editBitmap, canvasTransform, effectStyle, canvasSize, background);

        Intent intent = new Intent(context, PhotoEditActivity.class);
        intent.putExtra("EXTRA_DATAS", isOpenHistory);
        // The caller receives RESULT_OK only from confirmEdit, with the bitmap placed in
        // BitmapCache; cancelling leaves the default canceled result.
        context.startActivityForResult(intent, requestCode);
    }

    //计算布局top间距
    private void calculateContentMargin() {
        // 由于初始化布局是居中显示了，所以这里需要计算多一个基准线
        // 基准线 = status + 标题栏 + 初始化底部大小
        int statusBar = DisplayUtils.getStatusBarHeight(this);
        // Example: screen 2400px, status bar 80px, title 150px and base 360px leave 1810px. A
        // 1200px tall content gives (1810 - 1200) / 2 + 360 = 665. Content 1810px or taller pins
        // the baseline at 360.
        int titleHeight = getResources().getDimensionPixelSize(R.dimen.edit_title_bar_height);
        float statusAndTitleHeight = statusBar + titleHeight;

        int screenHeight = DisplayUtils.getScreenHeight(this);

        //可画布高度 = 屏幕高度 - status - 标题栏 - 初始化底部大小
        float canvasHeight = screenHeight - statusAndTitleHeight - baseBottomMargin;

        //画布 0-(可画布 - 画布当前高度)/2 + 基准线
        float canvasTop;
        if (canvasHeight <= editLayout.getContentHeight())
            canvasTop = baseBottomMargin;
        else
            canvasTop = (canvasHeight - editLayout.getContentHeight()) / 2 + baseBottomMargin;

        contentTopMargin = canvasTop;
    }

    // 显示颜色选择器（选择背景颜色）
    private void showColorPicker() {
        // Acts only while the background popup is open. The colour shown at open falls back to
        // empty when the model has no colour list.
        if (backgroundPopup != null && backgroundPopup.isShowing()) {
            String colorStr = "";
            //获取当前背景颜色
            if (editor != null && editor.getCanvasModel() != null && editor.getCanvasModel().data != null
                    && editor.getCanvasModel().data.background != null && editor.getCanvasModel().data.background.colour != null
                    && editor.getCanvasModel().data.background.colour.colors != null && !editor.getCanvasModel().data.background.colour.colors.isEmpty()) {
                colorStr = editor.getCanvasModel().data.background.colour.colors.get(0);
            }
            ColorPickerPopup colorPopup = new ColorPickerPopup(this);
            // Captured at open: dismissing the picker reapplies this original colour, undoing any
            // previews. Confirming only updates the popup's selected index. None of these calls
            // record history.
            String finalColorStr = colorStr;
            colorPopup.setOnColorConfirmListener(new ColorPickerPopup.ColorConfirmListener() {
                @Override
                public void onColorDismissed(@Nullable String colorStr) {
                    backgroundPopup.setColorIndex(FormatUtils.toColorInt(finalColorStr));
                    String imgUrl = backgroundPopup.getSelectedImgUrl();
                    if (editor != null) {
                        editor.setBackground("repeat", imgUrl, finalColorStr, false);
                    }
                }

                @Override
                public void onColorPreview(String colorStr) {
                    String imgUrl = backgroundPopup.getSelectedImgUrl();
                    if (editor != null) {
                        editor.setBackground("repeat", imgUrl, colorStr, false);
                    }
                }

                @Override
                public void onColorConfirmed(String colorStr) {
                    backgroundPopup.setColorIndex(FormatUtils.toColorInt(colorStr));
                }
            });
            if (getWindow() != null && getWindow().getDecorView() != null) {
                colorPopup.showAtBottom(getWindow().getDecorView());
            }
        }
    }

    //显示背景选择窗口
    private void showBackgroundPopup() {
        // 检查存储权限
        if (PermissionUtil.hasStoragePermission()) {
            PermissionUtil.requestStoragePermission(this, 10100);
            return;
        }
        // 初始化背景选择弹窗（如果尚未创建）
        if (backgroundPopup == null) {
            // Created once; its listeners are registered again on every open and overwrite the
            // previous ones.
            backgroundPopup = new SelectPhotoPopupWindow(this);
        }
        // 设置当前画布背景颜色到弹窗中
        if (editor != null && editor.getBackgroundView() != null) {
            // Preselects the colour currently on the background view.
            backgroundPopup.setColorIndex(FormatUtils.toColorInt(editor.getBackgroundView().getColor()));
        }
        // 设置背景选择监听器
        backgroundPopup.setOnSelectBackgroundListener(this);
        // 设置关闭监听器
        backgroundPopup.setOnCloseListener(new SelectPhotoPopupWindow.CloseListener() {
            @Override
            public void onClose() {
                // Restores the snapshot taken in toggleBackground, using its texture mode and URI
                // and its first colour. Any part that is absent is passed as an empty string.
                if (editor != null && backgroundSnapshot != null) {
                    // 恢复打开弹窗前的背景
                    String mode = backgroundSnapshot.texture != null ? backgroundSnapshot.texture.mode : "";
                    String uri = backgroundSnapshot.texture != null ? backgroundSnapshot.texture.uri : "";
                    String color = (backgroundSnapshot.colour != null && backgroundSnapshot.colour.colors != null && !backgroundSnapshot.colour.colors.isEmpty())
                            ? backgroundSnapshot.colour.colors.get(0) : "";

                    editor.setBackground(mode, uri, color, false);
                }
            }
        });
        // 设置弹窗消失监听器
        backgroundPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissal, whether from the button or elsewhere, resets the button state and the
                // margins.
                if (backgroundText != null) {
                    backgroundText.setSelected(false);
                }
                // 更新操作按钮
                updateActionButtons();
                // 更新布局边距
                updateLayoutMargins();
            }
        });
        // 显示弹窗
        if (getWindow() != null && getWindow().getDecorView() != null) {
            backgroundPopup.showAt(getWindow().getDecorView(), 1);
        }
    }

    //显示描边图片弹窗
    private void showEffectPopup() {
        // Reused across opens; the listeners are set again each time.
        if (effectPopup == null)
            effectPopup = new PhotoEffectStylePopup(this, this);
        effectPopup.setOnEditEffectStyleListener(this);
        //添加弹窗消失回调
        effectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (strokeText != null)
                    strokeText.setSelected(false);
                if (editor != null) {
                    // Pairs the JSON captured in toggleStroke with the current one, so each open
                    // and close of the popup records one undoable change.
                    String state = editor.getEffectStyleJson(editElement);
                    editor.recordEffectStyleChange(editElement, savedEffectState, state);
                }
                updateActionButtons();
                updateLayoutMargins();
            }
        });
        if (getWindow() != null && getWindow().getDecorView() != null)
            effectPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    //显示旋转与比例弹窗
    private void showRotatePopup() {
        // A new popup each time, so ratio and angle state inside it starts fresh with every crop
        // session.
        rotatePopup = new RotateRatioPopup(this, this);
        rotatePopup.setOnEditRotateAndRatioListener(this);
        rotatePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (cropText != null)
                    cropText.setSelected(false);
                // The crop is applied before returning to default mode, because enterDefaultMode
                // hides the gesture area whose rect is read here.
                performCrop();
                enterDefaultMode();
                updateActionButtons();
                updateLayoutMargins();
            }

            //控制画布的大小
            private void performCrop() {
                if (editor == null || editLayout == null)
                    return;
                //获取缩放比例
                float scale = editor.getScale();
                //获取手势区域
                RectF rectF = areaView.getAreaRect();
                // An empty or null area leaves the canvas size unchanged.
                if (rectF == null || rectF.isEmpty())
                    return;
                // Converts screen pixels to canvas units. Example: a 600x400px area at scale 0.5
                // becomes a 1200x800 canvas. Content at x=100 with area left 250 gives cx = (100 -
                // 250) / 0.5 = -300.
                int cwidth = (int) (rectF.width() / scale);
                int cheight = (int) (rectF.height() / scale);
                float cx = (editLayout.getContentPositionX() - rectF.left) / scale;
                float cy = (editLayout.getContentPositionY() - rectF.top) / scale;

                //改变画布大小
                editor.changeCanvasSize(cwidth, cheight, 1.f, cx, cy, true);
                // Posted so the margin baseline is recomputed after the layout reflects the new
                // canvas size.
                editLayout.post(() -> recalculateContentMargin());
            }

            private void recalculateContentMargin() {
                calculateContentMargin();
            }
        });
        if (getWindow() != null && getWindow().getDecorView() != null)
            rotatePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    //显示笔刷大小调整弹窗
    private void showThicknessPopup() {
        // Reused; range and current thickness are restored on every open, anchored to bottomBar.
        if (thicknessPopup == null)
            thicknessPopup = new ThicknessPopup(this, this);
        thicknessPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#282828")));
        thicknessPopup.setMin(1);
        thicknessPopup.setMax(100);
        thicknessPopup.setOnEditThicknessListener(this);
        thicknessPopup.setProgress(thickness);
        if (bottomBar != null) {
            thicknessPopup.showAsDropDown(bottomBar, 0, 0, Gravity.TOP);
        }
    }

    //进入裁剪编辑模式
    private void enterCropMode() {
        // Unlike default mode, the gesture area is shown and gesture rotation is disabled, so
        // rotation comes only from the popup.
        if (editor == null || editLayout == null || editElement == null)
            return;
        eraseText.setSelected(false);
        repairText.setSelected(false);
        confirmText.setVisibility(View.VISIBLE);
        previewText.setVisibility(View.GONE);
        // Posted so the content bounds are measured before the gesture area copies them.
        editLayout.post(() -> updateGestureArea());
        if (editElement.getEditView() != null)
            editElement.getEditView().setGestureRotateEnable(false);
        editElement.setMode(2);
        editor.hideMarkDraw();
        dismissThicknessPopup();
    }

    //进入默认编辑模式
    private void enterDefaultMode() {
        // Common reset used after every popup and toggle-off. It hides the gesture area and mark
        // drawing, re-enables gesture rotation and closes the brush popup.
        if (editor == null || editLayout == null || editElement == null)
            return;
        moveZoomText.setSelected(true);
        eraseText.setSelected(false);
        repairText.setSelected(false);
        confirmText.setVisibility(View.VISIBLE);
        previewText.setVisibility(View.GONE);
        areaView.setVisibility(View.GONE);
        if (editElement.getEditView() != null)
            editElement.getEditView().setGestureRotateEnable(true);
        editElement.setMode(2);
        editor.hideMarkDraw();
        dismissThicknessPopup();
    }

    //进入擦除模式
    private void enterEraseMode() {
        // Differs from repair only in the mode value passed to enterMarkDrawMode and in keeping
        // confirm visible.
        if (editor == null || editElement == null)
            return;
        moveZoomText.setSelected(false);
        eraseText.setSelected(true);
        repairText.setSelected(false);
        confirmText.setVisibility(View.VISIBLE);
        previewText.setVisibility(View.GONE);
        areaView.setVisibility(View.GONE);
        if (editElement.getEditView() != null)
            editElement.getEditView().setGestureRotateEnable(true);
        // The brush width comes from the stored thickness, so the last slider value carries over
        // between erase and repair.
        editor.enterMarkDrawMode(7, toThicknessRatio(thickness), "#FFFFFF", editElement);
        showThicknessPopup();
    }

    //进入还原模式
    private void enterRepairMode() {
        if (editor == null || editElement == null)
            return;
        moveZoomText.setSelected(false);
        eraseText.setSelected(false);
        repairText.setSelected(true);
        // Confirm is hidden in repair mode; preview returns to default mode, which shows confirm
        // again.
        confirmText.setVisibility(View.GONE);
        previewText.setVisibility(View.VISIBLE);
        areaView.setVisibility(View.GONE);
        if (editElement.getEditView() != null)
            editElement.getEditView().setGestureRotateEnable(true);
        editor.enterMarkDrawMode(8, toThicknessRatio(thickness), "#FFFFFF", editElement);
        showThicknessPopup();
    }

    @Override
    public void onElementInserted(int index, EditElement element) {

    }

    @Override
    public void onElementRemoved(int index, EditElement element) {

    }

    @Override
    public void onElementsChanged(List<EditElement> elements) {

    }

    @Override
    public void onGroupElementAdded(CanvasEditElementGroup group, int index, EditElement element) {

    }

    @Override
    public void onGroupElementRemoved(CanvasEditElementGroup group, int index, EditElement element) {

    }

    @Override
    public void onElementsCleared() {
        //从蒙版中创建一个编辑元素
        Bitmap processedBitmap = BitmapCache.getInstance().getMaskBitmap();
        // Needs both the task and the cached mask; otherwise no element is created and confirm
        // stays disabled.
        if (editor == null || editLayout == null || processedBitmap == null || processedBitmap.getWidth() <= 0 || processedBitmap.getHeight() <= 0)
            return;

        Bitmap contentBitmap = BitmapCache.getInstance().getCanvasBitmap();
        // Builds the photo element from the mask together with the previously cached content
        // bitmap, if any.
        editElement = editor.addPhotoFromBitmap(processedBitmap, true, contentBitmap, false);

        if (editElement != null) {
            CanvasTransform canvasTransform = BitmapCache.getInstance().getCanvasTransform();
            //设置编辑元素的位置、缩放和旋转
            if (canvasTransform != null) {
                editElement.setPosition(canvasTransform.left, canvasTransform.top);
                // Scale is the displayed size over the mask size. Example: transform width 500
                // with scaleX 2 on a 1000px wide mask gives 1.0.
                editElement.setScale(canvasTransform.width * canvasTransform.scaleX / processedBitmap.getWidth(), canvasTransform.height * canvasTransform.scaleY / processedBitmap.getHeight());
                editElement.setRotation(canvasTransform.rotate);
            }
            //描边特效
            CanvasEffectStyle effectStyle = BitmapCache.getInstance().getCanvasEffect();
            if (effectStyle != null) {
                // A cached effect is restored at full alpha.
                editor.applyEffectStyleToElement(editElement, effectStyle, 1f);
            }

            editElement.setMode(2);
            if (editElement.getEditView() != null) {
                editElement.getEditView().setSelectedFrameVisible(false);//不显示选择边
                editElement.getEditView().setAllAuxiliaryEnable(false);//取消所有辅助工具
            }
        }
        editLayout.setIsShowAlignLine(false);
        confirmText.setEnabled(true);
        // The baseline is computed only after the element is placed, since it depends on the
        // content height.
        calculateContentMargin();
        //进入默认编辑模式
        enterDefaultMode();
    }

    @Override
    public void onBackgroundChanged(CanvasBackground background) {

    }

    @Override
    public void onLockChanged(boolean isLocked) {
        // Undo enabling and selection follow the isLocked flag from the editor.
        undoText.setEnabled(isLocked);
        undoText.setSelected(isLocked);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // Redo enabling and selection follow the isVisible flag.
        redoText.setEnabled(isVisible);
        redoText.setSelected(isVisible);
    }

    @Override
    public void onColorPanelVisibilityChanged(boolean isEditing) {
        updateLayoutMargins();
    }

    @Override
    public void onTextSizeChanged(CanvasTextElement element, float size) {
    }

    @Override
    public void onRotate90Clicked() {
        // Example: an offset of 270 plus 90 wraps to 0. The current slider angle is then reapplied
        // with the new offset.
        rotateOffset = (rotateOffset + 90) % 360;
        onDegreeChanged((int) rotateAngle);
    }

    @Override
    public void onEffectStyleChanged(CanvasEffectStyle effectStyle) {
        if (editor == null || editElement == null)
            return;
        // The cast requires the element's content data to be CanvasPhotoContent.
        CanvasPhotoContent contentData = (CanvasPhotoContent) editElement.getContentData();
        // A null style starts an empty one sized to the displayed photo, that is width times
        // scaleX by height times scaleY.
        if (effectStyle == null) {
            this.effectStyle = new CanvasEffectStyle();
            this.effectStyle.imageAdjustSize = Arrays.asList(contentData.transform.width * contentData.transform.scaleX, contentData.transform.height * contentData.transform.scaleY);
        } else {
            this.effectStyle = effectStyle.clone();
        }
        if (this.effectStyle.effects == null)
            this.effectStyle.effects = new ArrayList<>();
        // At least one layer is guaranteed so the loop below has something to fill.
        if ((this.effectStyle.effects.isEmpty()))
            this.effectStyle.effects.add(new CanvasEffectLayer());
        for (CanvasEffectLayer effect : this.effectStyle.effects) {
            // Layers without their own mask URI inherit the photo's mask.
            if (TextUtils.isEmpty(effect.maskURI))
                effect.maskURI = contentData.imageMaskURI;
        }
        // Applied with the current alpha, so a previously chosen transparency is kept.
        editor.applyEffectStyleToElement(editElement, this.effectStyle, effectAlpha);
    }

    @Override
    public void onEffectColorsChanged(List<CanvasEffectColor> colors) {
        if (editor == null || editElement == null || colors == null || colors.isEmpty())
            return;

        // 应用效果图层颜色
        for (CanvasEffectColor color : colors) {
            // Each colour is applied to the editor and mirrored into effectStyle, so a later alpha
            // change, which reapplies effectStyle, keeps the colours.
            editor.applyEffectColor(editElement, color.layerIndex, color.type, color.index, color.color);
            if (effectStyle != null) {
                effectStyle.modifyEffectStyleColor(color);
            }
        }
    }

    @Override
    public void onThicknessChanged(float alpha) {
        // Ignored until onEffectStyleChanged has created effectStyle.
        if (editor == null || editElement == null || effectStyle == null || effectAlpha == alpha)
            return;
        effectAlpha = alpha;
        editor.applyEffectStyleToElement(editElement, effectStyle, alpha);
    }

    @Override
    public void onRatioSelected(int index) {
        // Index 0 uses the content's own ratio, index 1 switches to mode 1 with no ratio change,
        // and indexes 2 to 8 set fixed ratios (5 gives 3/4 = 0.75). Any other index keeps the
        // previous ratio in mode 0.
        int mode;

        // 原始
        if (0 == index) {
            if (editLayout != null) {
                areaView.setAreaRatio(editLayout.getContentWidth() / editLayout.getContentHeight());
            }
            mode = 0;
        }

        // 自由
        else if (1 == index) {
            mode = 1;
        } else {
            // 方
            if (2 == index) {
                areaView.setAreaRatio(1f);
            }

            // 2:3
            else if (3 == index) {
                areaView.setAreaRatio(2f / 3);
            }

            // 3:2
            else if (4 == index) {
                areaView.setAreaRatio(3f / 2);
            }

            // 3:4
            else if (5 == index) {
                areaView.setAreaRatio(3f / 4);
            }

            // 4:3
            else if (6 == index) {
                areaView.setAreaRatio(4f / 3);
            }

            // 9:16
            else if (7 == index) {
                areaView.setAreaRatio(9f / 16);
            }

            // 16:9
            else if (8 == index) {
                areaView.setAreaRatio(16f / 9);
            }
            mode = 0;
        }
        areaView.setAreaMode(mode);
    }

    @Override
    public void onDegreeChanged(int degree) {
        rotateAngle = degree;
        if (editElement != null) {
            // Final angle is base plus slider plus quarter turns, modulo 360. Example: 30 + 350 +
            // 90 = 470 gives 110. Java's % keeps the sign, so a negative sum stays negative.
            float baseRotate = originalTransform != null ? originalTransform.rotate : 0f;
            editElement.setRotation((baseRotate + rotateAngle + rotateOffset) % 360);
        }
    }

    @Override
    public void onThicknessChanged(int thickness) {
        // Stored even when no mark view exists, so the next erase or repair mode uses it.
        this.thickness = thickness;
        if (editor == null || editor.getMarkDrawView() == null) {
            return;
        }
        editor.getMarkDrawView().setMarkWidth(toThicknessRatio(thickness));
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_edit);
        editLayout = findViewById(R.id.customv_canvas_edit_layout);
        areaView = findViewById(R.id.customv_gesture_alpha_area);
        bottomBar = findViewById(R.id.llayout_bottom_editbar);
        snapshotView = findViewById(R.id.imgv_edit_snapshot);

        //按钮
        confirmText = findViewById(R.id.txt_confirm);
        previewText = findViewById(R.id.txt_preview);
        moveZoomText = findViewById(R.id.txt_move_or_zoom);
        eraseText = findViewById(R.id.txt_erase);
        repairText = findViewById(R.id.txt_repair);
        backgroundText = findViewById(R.id.txt_background);
        strokeText = findViewById(R.id.txt_stroke);
        cropText = findViewById(R.id.txt_crop);
        undoText = findViewById(R.id.txt_undo);
        redoText = findViewById(R.id.txt_redo);

        findViewById(R.id.imgv_cancel).setOnClickListener(this);
        confirmText.setOnClickListener(this);
        previewText.setOnClickListener(this);
        moveZoomText.setOnClickListener(this);
        eraseText.setOnClickListener(this);
        repairText.setOnClickListener(this);
        backgroundText.setOnClickListener(this);
        strokeText.setOnClickListener(this);
        cropText.setOnClickListener(this);
        undoText.setOnClickListener(this);
        redoText.setOnClickListener(this);

        //手动抠图
        findViewById(R.id.txt_manual_matting).setOnClickListener(this);

        //获取参数
        Intent intent = getIntent();
        // Defaults to true without an intent; false hides the background and crop buttons.
        boolean isOpenHistory = true;
        if (intent != null)
            isOpenHistory = getIntent().getBooleanExtra("EXTRA_DATAS", true);

        //设置背景和裁剪的显示和隐藏
        backgroundText.setVisibility(isOpenHistory ? View.VISIBLE : View.GONE);
        cropText.setVisibility(isOpenHistory ? View.VISIBLE : View.GONE);
        //默认笔刷大小
        thickness = 50;
        //从缓存中加载画布图
        editLayout.post(() -> loadCanvasFromBitmap());
        // 初始时禁用确认
        confirmText.setEnabled(false);
        // 撤销
        undoText.setEnabled(false);
        // 重做
        redoText.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the task's working directory and releases the task; nothing happens if no task
        // was created.
        if (editor != null) {
            // 删除存储文件夹
            FileUtils.deleteRecursively(editor.getRootDir());
            editor.release();
        }
    }

    @Override
    public void onSelectBackground(boolean isHistory, int type, String photoUrl, String localPath, int color, String textureUri) {
        // 颜色选择
        if (100 == color && !isHistory) {
            showColorPicker();
            return;
        }

        // 内置背景或者颜色
        if (0 == type || 3 == type) {
            if (editor != null) {
                final CanvasBackground data = editor.setBackground("repeat", textureUri, FormatUtils.toHexColor(color, true), false);
                if (isHistory) {
                    editor.pushPropertyChange(0, backgroundSnapshot, data.clone());
                }
            }
        }

        // 网络图片，本地图片，贴纸
        else if (1 == type || 2 == type) {
            // 处理本地图片地址
            if (1 == type && !TextUtils.isEmpty(localPath) && FileUtils.exists(localPath)) {
                photoUrl = localPath;
            } else if (2 != type || TextUtils.isEmpty(photoUrl)) {
                photoUrl = null;
            }

            if (editor != null && !TextUtils.isEmpty(photoUrl)) {
                // 是否为png图片
                boolean placemat = TextUtils.equals(StringUtils.getFileExtension(photoUrl), "png");
                // 下载图片并设置背景
                Glide.with(this).asBitmap().load(photoUrl).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (resource != null) {
                            // Crops the loaded image to the canvas aspect ratio around its centre
                            // before it becomes the background.
                            Rect cropRect = ImageUtil.getCenterCropRect(resource, editor.getCanvasWidth(), editor.getCanvasHeight());
                            Bitmap bitmap = Bitmap.createBitmap(resource, cropRect.left, cropRect.top, cropRect.width(),
                                    cropRect.height());
                            // 不记录历史 直接设置背景
                            if (!isHistory) {
                                if (editor.getBackgroundView() != null) {
                                    editor.getBackgroundView().setTexture("centerCrop", bitmap, editor.getCanvasWidth(), editor.getCanvasHeight());
                                    editor.getBackgroundView().setTextureTransform(0, 0, 1f, 1f, 0.f);
                                } else {
                                    editor.saveBackgroundBitmapAsync("centerCrop", bitmap, placemat, "", null, null, false, null);
                                }
                            }

                            // 记录历史
                            else {
                                editor.saveBackgroundBitmapAsync("centerCrop", bitmap, placemat, "", null, null, false,
                                        new CanvasRenderer.RenderCallback<CanvasBackground>() {
                                            @Override
                                            public void accept(CanvasBackground data) {
                                                editor.pushPropertyChange(0, backgroundSnapshot, data.clone());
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
        }
    }

    //取消编辑
    public void cancelEdit() {
        // Finishes with no result set.
        finish();
    }

    //确认编辑
    public void confirmEdit() {
        if (editor == null) {
            return;
        }

        // Kept disabled until the export callback, so a second tap cannot start another export.
        confirmText.setEnabled(false);

        //保存编辑的内容
        BitmapCache.getInstance().setEffectState((editElement != null ? editElement.getMaskBitmap() : null),
                (editElement != null ? editElement.getContentData().transform : null),
                (editElement != null ? editor.getEffectStyle(editElement) : null),
                new int[]{editor.getCanvasWidth(), editor.getCanvasHeight()},
                editor.getCanvasModel().data.background);
        //隐藏标记绘制
        editor.hideMarkDraw();
        //设置快照
        snapshotView.setImageBitmap(editor.captureFullCanvas(true));
        snapshotView.setVisibility(View.VISIBLE);

        editor.exportBitmap(new CanvasRenderer.RenderCallback<Bitmap>() {
            @Override
            public void accept(Bitmap data) {
                snapshotView.setImageBitmap(null);
                snapshotView.setVisibility(View.GONE);
                confirmText.setEnabled(true);
                // The result bitmap is handed over through BitmapCache before RESULT_OK is set.
                BitmapCache.getInstance().setResultBitmap(data);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    // 移动/缩放
    public void toggleMoveOrZoom() {
        // Both move/zoom and preview just return to default mode.
        if (editor == null || editElement == null)
            return;
        enterDefaultMode();
    }

    // 预览
    public void previewEdit() {
        if (editor == null || editElement == null)
            return;
        enterDefaultMode();
    }

    // 擦除
    public void toggleErase() {
        if (editor == null || editElement == null)
            return;
        // Flips selection first, and the state after flipping picks the mode; deselecting returns
        // to default mode.
        boolean selected = eraseText.isSelected();
        eraseText.setSelected(!selected);
        if (eraseText.isSelected())
            enterEraseMode();
        else
            enterDefaultMode();
    }

    // 修复
    public void toggleRepair() {
        if (editor == null || editElement == null)
            return;
        // Same toggle pattern as erase, switching into repair mode.
        boolean selected = repairText.isSelected();
        repairText.setSelected(!selected);
        if (repairText.isSelected())
            enterRepairMode();
        else
            enterDefaultMode();
    }

    // 背景
    public void toggleBackground() {
        if (editor == null || backgroundText == null)
            return;
        boolean selected = backgroundText.isSelected();
        backgroundText.setSelected(!selected);
        if (backgroundText.isSelected()) {
            // The snapshot is taken before the popup opens, so the close listener and history
            // entries have the prior background.
            if (editor.getCanvasModel().data != null && editor.getCanvasModel().data.background != null) {
                backgroundSnapshot = editor.getCanvasModel().data.background.clone();
            }
            if (backgroundSnapshot == null) {
                backgroundSnapshot = new CanvasBackground();
                backgroundSnapshot.colour = new CanvasColour();
                backgroundSnapshot.colour.type = "solid";
                backgroundSnapshot.colour.colors = Arrays.asList("#00000000");
            }
            // The popup is shown before updateLayoutMargins, which reads its isShowing state to
            // pick the margin.
            showBackgroundPopup();
            enterDefaultMode();
            updateLayoutMargins();
        } else
            dismissBackgroundPopup();
        updateActionButtons();
    }

    // 描边
    public void toggleStroke() {
        if (editor == null || editElement == null || strokeText == null)
            return;
        boolean selected = strokeText.isSelected();
        strokeText.setSelected(!selected);
        if (strokeText.isSelected()) {
            // Captured before the popup opens, so the dismiss listener can record the before and
            // after pair.
            savedEffectState = editor.getEffectStyleJson(editElement);
            showEffectPopup();
            enterDefaultMode();
            updateLayoutMargins();
        } else
            dismissEffectPopup();
        updateActionButtons();
    }

    // 裁剪
    public void toggleCrop() {
        if (editor == null || editElement == null || cropText == null)
            return;
        boolean selected = cropText.isSelected();
        cropText.setSelected(!selected);
        if (cropText.isSelected()) {
            // The pre-crop transform and both angles are reset here, so rotations in this session
            // start from the element's current rotation.
            originalTransform = editElement.getContentData().transform.clone();
            rotateAngle = 0;
            rotateOffset = 0;
            // Shown before updateLayoutMargins, which needs rotatePopup to be showing to add the
            // crop insets.
            showRotatePopup();
            updateLayoutMargins();
            enterCropMode();
        } else if (rotatePopup != null && rotatePopup.isShowing())
            rotatePopup.dismiss();
        updateActionButtons();
    }

    //手动抠图
    public void toggleManualMatting() {
        if (editor == null || editElement == null)
            return;
        enterDefaultMode();

        Bitmap bmp = editElement.getContentBitmap();
        if (bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0) {
            // The content bitmap is passed through TempDataStore under a fixed key; the cut-out
            // comes back under request code 4001 to onActivityResult.
            TempDataStore.getInstance().putBitmap("KEY_MATTING_BITMAP", bmp);
            MattingActivity.start(this,4001);
        }
    }

    // 撤销
    public void undoEdit() {
        // The effect popup is reset before undo or redo changes the element's style.
        if (effectPopup != null)
            effectPopup.reset();
        if (editor != null)
            editor.undo();
    }

    // 重做
    public void redoEdit() {
        if (effectPopup != null)
            effectPopup.reset();
        if (editor != null)
            editor.redo();
    }

    @Override
    public void onClick(View view) {
        // Routes each bottom-bar and title button by view id.
        int viewId = view.getId();
        if (R.id.imgv_cancel == viewId) {
            cancelEdit();
        } else if (R.id.txt_confirm == viewId) {
            confirmEdit();
        } else if (R.id.txt_preview == viewId) {
            previewEdit();
        } else if (R.id.txt_move_or_zoom == viewId) {
            toggleMoveOrZoom();
        } else if (R.id.txt_erase == viewId) {
            toggleErase();
        } else if (R.id.txt_repair == viewId) {
            toggleRepair();
        } else if (R.id.txt_background == viewId) {
            toggleBackground();
        } else if (R.id.txt_stroke == viewId) {
            toggleStroke();
        } else if (R.id.txt_crop == viewId) {
            toggleCrop();
        } else if (R.id.txt_manual_matting == viewId) {
            toggleManualMatting();
        } else if (R.id.txt_undo == viewId) {
            undoEdit();
        } else if (R.id.txt_redo == viewId) {
            redoEdit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The hand-made cut-out, filled black, becomes the element's mask.
        if (4001 == requestCode && RESULT_OK == resultCode && editElement != null)
            editElement.setMaskBitmap(ImageUtil.tintBitmap(BitmapCache.getInstance().getResultBitmap(), Color.BLACK), true);
    }

    @Override
    public void onEvent(int code, Intent data) {
        super.onEvent(code, data);
        // Event code 68 closes this screen.
        if (code == 68)
            finish();
    }

    private int toThicknessRatio(int value) {
        // Maps the 1 to 100 brush value through FormatUtils.interpolatePx with bounds 0.01 and
        // 0.1. The same result is used when entering a mode and on live slider changes.
        return FormatUtils.interpolatePx(0.01f, 0.1f, value);
    }

}
