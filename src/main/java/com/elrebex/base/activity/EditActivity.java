/*
 * Runs the template design editor: it takes the current EditContent from DesignEditManager, builds
 * a CanvasEditController for one page at a time in loadPage, and routes the canvas listener
 * callbacks to the panel that fits the touched element. The selection lives in selectedElement,
 * selectedGroup and selectedElements. Panel openers such as showImageBar and showWatermarkEditBar
 * hide the other bars, fragments and popups first, and resetToMainState is the common way back.
 * Saving takes the watermark off for the export, adds it back, then writes the model JSON and a
 * thumbnail on an io thread before broadcasting the outcome. Launch types 6 and 7 switch the
 * screen to splice and free photo modes, which export straight to an image instead of saving a
 * work.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.EditContentItemListAdapter;
import com.elrebex.base.db.RecentlyUsedStickyModel;
import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasRenderer;
import com.elrebex.base.edit.CanvasTextElement;
import com.elrebex.base.edit.EditElement;
import com.elrebex.base.edit.EditElementListener;
import com.elrebex.base.edit.PhotoEditElement;
import com.elrebex.base.edit.SvgEditElement;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.edit.model.CanvasFrame;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasRoundCorner;
import com.elrebex.base.edit.model.CanvasStroke;
import com.elrebex.base.edit.model.CanvasSvgContent;
import com.elrebex.base.edit.model.CanvasTexture;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.view.CanvasBgView;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.fragment.EditFilterFragment;
import com.elrebex.base.fragment.EditPhotoTransformFragment;
import com.elrebex.base.fragment.EditSelectPhotoFragment;
import com.elrebex.base.fragment.EditTransparencyFragment;
import com.elrebex.base.fragment.PhotoStyleFragment;
import com.elrebex.base.model.DesignDetectItem;
import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignTemplateDetectInfo;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.model.EditElementCustomData;
import com.elrebex.base.model.MattingResult;
import com.elrebex.base.response.UserBusinessInfo;
import com.elrebex.base.ui.EditBarView;
import com.elrebex.base.ui.EditBottomBar;
import com.elrebex.base.ui.EditSpliceTemplateWndView;
import com.elrebex.base.ui.EditTitleBar;
import com.elrebex.base.ui.MarkToolView;
import com.elrebex.base.ui.TextEditView;
import com.elrebex.base.ui.TransparencyPopupWindow;
import com.elrebex.base.ui.WatermarkEditBar;
import com.elrebex.base.ui.dialog.DesignSavePromptDialog;
import com.elrebex.base.ui.dialog.DesignSizeSelectionDialog;
import com.elrebex.base.ui.dialog.SavePromptDialog;
import com.elrebex.base.ui.dialog.TipDialog;
import com.elrebex.base.ui.popupWindow.BgFrameStylePopup;
import com.elrebex.base.ui.popupWindow.EditQuickInputWindow;
import com.elrebex.base.ui.popupWindow.EditStickyPopup;
import com.elrebex.base.ui.popupWindow.GalleryPopupWindow;
import com.elrebex.base.ui.popupWindow.PixabayGalleryPopupWindow;
import com.elrebex.base.ui.popupWindow.SelectPhotoPopupWindow;
import com.elrebex.base.ui.popupWindow.StickyPopupWindow;
import com.elrebex.base.ui.popupWindow.WatermarkTemplatePopup;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.FileDownloader;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.KeyboardHeightPopup;
import com.elrebex.base.util.KeyboardHeightListener;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.StatisticsUtils;
import com.elrebex.base.util.CacheKeyUtil;
import com.elrebex.base.util.StringUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.UrlUtils;
import com.elrebex.base.util.ViewVisibilityUtils;
import com.elrebex.base.util.WatermarkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

import app.animation.AnimationGroup;
import app.animation.ElementAnimation;
import app.animation.PropertyAnimation;
import app.animation.TransformAnimation;
import app.bitmap.BitmapUtils;
import app.PathConfig;
import app.ResultCallback;
import app.TriCallback;
import app.editor.AppConfigManager;
import app.editor.BroadcastEventDispatcher;
import app.editor.DesignEditManager;
import app.editor.ElementTextCache;
import app.editor.MattingManager;
import app.editor.PendingToolStore;
import app.editor.ToolMenuManager;
import app.editor.VipPromotionManager;
import app.editor.WatermarkController;
import app.popup.BusinessImportPopup;
import app.popup.ColorPickerPopup;
import app.popup.CropImagePopup;
import app.popup.EditCommonClosePopup;
import app.popup.EditCopyPopup;
import app.popup.EditGuidePopup;
import app.popup.EditLayerPopup;
import app.popup.EmptyPopup;
import app.popup.PasteGuidePopup;
import app.popup.PhotoSearchPopup;
import app.popup.RecommendTemplatePopup;
import com.elrebex.base.util.WatermarkView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 选择模板后进行编辑设计的界面
 */
public class EditActivity extends BaseFragmentActivity implements View.OnClickListener, EditContentItemListAdapter.OnEditItemListener, EditElementListener,
        EditTitleBar.OnEditBtnClickListener, EditBottomBar.OnEditBottomBarListener, EditQuickInputWindow.OnTextTemplateSelectedListener,
        SelectPhotoPopupWindow.PhotoSelectListener, StickyPopupWindow.OnStickySelectListener, GalleryPopupWindow.OnGallerySelectListener,
        PixabayGalleryPopupWindow.OnGallerySelectListener, EditStickyPopup.OnSelectedStickyListener,
        BgFrameStylePopup.BgFrameListener, WatermarkTemplatePopup.WatermarkTemplateListener, EditSpliceTemplateWndView.SpliceTemplateWndViewListener,
        KeyboardHeightListener {
    /**
     * Matting button in the image bar; onClick sends it to onMattingClick, which hands the photo's
     * bitmap to the matting screen.
     */
    private EditBarView matteBarView;

    /**
     * 软键盘高度监听
     */
    private KeyboardHeightPopup textInputCallback;

    /**
     * 软键盘高度基准值
     */
    private int pageOffset;

    /*
    根目录用于存放本次编辑的模板的资源文件
     */
    private String rootPath;

    /**
     * 返回时是否删除作品数据
     */
    private boolean deleteDataWithBack;
    /**
     * Set once the business import popup has been shown, so showBusinessImportWindow opens it at
     * most once per activity instance; onCreate sets it back to false.
     */
    private boolean businessImportShown;

    /*
    编辑模板数据
     */
    private EditContentItemListAdapter contentItemAdapter;

    /*
    画布编辑生成器
     */
    private CanvasEditController canvasEditor;

    /**
     * 当前选中元素
     */
    private EditElement selectedElement;
    /**
     * 当前选中组
     */
    private CanvasEditElementGroup selectedGroup;
    /**
     * Box-selection list from onElementsChanged. selectElement sets it to null, and onToolClick
     * checks group, then single element, then this list, taking the first that is set for delete
     * and copy.
     */
    private List<EditElement> selectedElements;
    /**
     * Photo elements whose names match detection items, found by matchDetectedElements. In modes 6
     * and 7 these are the splice photos, kept in canvas order, which onTemplateSelected pairs one
     * to one with a template's photo contents. It stays null until onElementsCleared fills it.
     */
    private List<PhotoEditElement> spliceElements;

    /**
     * 切换背景时候记录原背景
     */
    private CanvasBackground originalBackground;

    //快速输入面板
    private EditQuickInputWindow quickInputWindow;
    //完成面板
    private EditCommonClosePopup elementCommonWindow;
    // 图片替换面板
    private SelectPhotoPopupWindow selectPhotoWindow;
    //当前fragment
    private Fragment currentFragment;
    //透明度fragment
    private EditTransparencyFragment transparencyFragment;
    //滤镜效果
    private EditFilterFragment filterFragment;
    //图片替换fragment
    private EditSelectPhotoFragment selectPhotoFragment;
    //照片变化fragment
    private EditPhotoTransformFragment photoTransformFragment;

    private EditTitleBar titleBar;
    private EditBottomBar bottomBar;
    private TextView pageSelectButton;
    /**
     * Canvas host view. loadPage passes it to CanvasRenderer, and fitCanvasToHeight and
     * resetCanvasZoom scale its content when a bottom panel covers part of the screen.
     */
    private CanvasEditLayout editLayout;
    /**
     * Covers the canvas with a full capture while the watermark and smart marks are off for an
     * export, and is hidden again in the export callback.
     */
    private ImageView snapshotView;
    /**
     * Page picker that onOpenPageSelect shows in place of editLayout; the two are switched so that
     * only one of them is visible.
     */
    private DiscreteScrollView multiPageView;

    /**
     * Photo tool bar; detachFragment hides it too, so every panel change that detaches a fragment
     * also closes this bar.
     */
    private View imageBar;//图片
    private View bgBar;//背景

    /**
     * Text editing panel. Its visibility listener in onCreate creates and releases the keyboard
     * height popup, and onBackPressed treats it as an open selection.
     */
    private TextEditView textBar;
    private WatermarkEditBar watermarkBar;
    //拼接编辑
    private EditSpliceTemplateWndView spliceWndView;
    /**
     * Marking tool. loadPage gives it each new editor, and any element selection in
     * onElementInserted hides it.
     */
    private MarkToolView markToolView;

    //fragment容器
    private FrameLayout fragmentContainer;
    //透明度
    private TransparencyPopupWindow transparencyPopup;

    /**
     * 图片编辑
     */
    private EditBarView replaceBarView;
    /**
     * These bar buttons are cleared together by selectBarView; at most one is re-selected, and
     * that one marks which fragment is open.
     */
    private EditBarView frameBarView;
    private EditBarView filterBarView;
    private EditBarView transparencyBarView;
    private EditBarView colorBarView;
    private EditBarView shearBarView;

    /**
     * 启动类型 0默认
     */
    private int launchType = 0;
    /**
     * Index into the current content's itemList for the page being edited. It is -1 until loadPage
     * accepts a page, and the save, detect and crop paths all read the page item through it.
     */
    private int currentPageIndex = -1;

    /**
     * 标志位 0表示空, 1表示图片编辑中
     */
    private final int actionImageEdit = 0x00000001;
    private final int actionNone = 0;
    /**
     * Holds actionImageEdit while a photo is in image edit mode for replace or crop. selectElement
     * and onElementsChanged ignore selection changes in that state, and resetToMainState,
     * onFrameStyleClick, onMattingClick and onTransparencyClick set it back to actionNone.
     */
    private int pendingAction = actionNone;
    /**
     * Told about each selected element and each newly loaded page; onDestroy releases it.
     */
    private final ElementTextCache selectionTracker;
    /**
     * Bound to the current selection in selectElement and onElementsChanged. Panels set a bottom
     * margin on it, and reset() undoes that when a panel closes or the image edit ends.
     */
    private final WatermarkUtils.WatermarkLayoutAdjuster editHelper;

    /**
     * Both helpers are built here rather than in onCreate, so the final fields are set before any
     * callback can reach them.
     */
    public EditActivity() {
        selectionTracker = new ElementTextCache();
        editHelper = new WatermarkUtils.WatermarkLayoutAdjuster();
    }

    /**
     * 推荐新模板
     */
    private void showRecommendTemplateDialog() {
        // The popup anchors on editLayout and sizes its preview by the canvas width and height, so
        // both the layout and an editor must exist.
        if (canvasEditor == null || editLayout == null) {
            return;
        }

        EditContent content = DesignEditManager.getInstance().getCurrentContent();
        if (content == null) {
            return;
        }

        RecommendTemplatePopup recommendTemplatePopup = new RecommendTemplatePopup(this);
        recommendTemplatePopup.show(editLayout, content.templateId, canvasEditor.getCanvasWidth(), canvasEditor.getCanvasHeight());
        // The title bar stays disabled while the popup is open; the dismiss listener set below
        // enables it again on every way out, including the posted dismiss after a pick.
        titleBar.setEnabled(false);
        recommendTemplatePopup.setOnRecommendTemplateListener(new RecommendTemplatePopup.OnTemplateSelectedListener() {
            @Override
            public void onTemplateSelected(DesignTemplateContent templateContent) {
                if (templateContent == null) {
                    return;
                }

                TipDialog tipDialog = new TipDialog(EditActivity.this);
                tipDialog.setTextRes(R.string.template_switch_prompt, R.string.confirm, R.string.cancel);
                tipDialog.setOnButtonClickListener(new TipDialog.TipDialogListener() {
                    @Override
                    public void onSave() {
                        LoadingDialogUtils.showLoading(EditActivity.this, "", 1);
                        // updateEditContent rebuilds the current content from the chosen template.
                        // On success page 0 is reloaded, so the page that was open is replaced by
                        // the first page of the new layout; on failure the old canvas stays and a
                        // toast reports it.
                        DesignEditManager.getInstance().updateEditContent(content, templateContent, true, new ResultCallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean result) {
                                LoadingDialogUtils.dismiss();
                                if (result) {
                                    loadPage(0);
                                } else {
                                    ToastUtils.showToastById(R.string.open_failed);
                                }
                            }
                        });
                    }

                    @Override
                    public void onGiveUp() {
                    }
                });
                tipDialog.show();
                editLayout.post(() -> recommendTemplatePopup.dismiss()); // after the touch: dismissed within it, the list gets its release again as a second tap
            }
        });
        recommendTemplatePopup.setOnDismissListener(() -> enableTitleBar());
    }

    /**
     * 显示文字编辑栏
     */
    private void resetEditPanels() {
        // The text bar first gets a null element. Callers that hold a text element call show again
        // with it right after, as selectElement and onElementRemoved do, so this method mainly
        // clears every other bar, popup, fragment and splice window.
        detachFragment();
        textBar.show(canvasEditor, editHelper, null);
        ViewVisibilityUtils.show(textBar);
        ViewVisibilityUtils.hide(fragmentContainer);
        ViewVisibilityUtils.hide(watermarkBar);
        ViewVisibilityUtils.hide(transparencyPopup);
        EditStickyPopup.dismissIfShowing();
        dismissElementCommonWindow();
        hideSpliceWindow();
        dismissSelectPhotoWindow();
        hideBgBar();
    }

    /**
     * Runs when the photo picker window closes. In mode 6 the canvas selection is dropped and,
     * unless the splice grid content is showing, the zoom is undone; then the caller's follow-up
     * runs, such as clearEditAndShowImageBar after a pick for a smart-marked photo.
     */
    private void onElementWindowDismissed(Runnable runnable) {
        titleBar.setEnabled(true);
        //如果从照片选择窗口退出来，则设置编辑框不选中
        if (6 == launchType) {
            editLayout.setSelectedEditView(null);
            if (!spliceWndView.getGridContentVisibility()) {
                resetCanvasZoom();
            }
        }
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * The fragment is built fresh each time for the current element; with no selection nothing
     * opens.
     */
    private void showTransparencyFragment() {
        if (selectedElement == null) {
            return;
        }
        transparencyFragment = new EditTransparencyFragment();
        transparencyFragment.setElement(selectedElement);
        showFragment((Fragment) transparencyFragment);
    }

    /**
     * 弹出透明度窗口
     * @param element
     */
    private void showTransparencyPopup(EditElement element) {
        // Opens only when no single element is selected. selectElement reaches it for a
        // member-selectable group tapped with no member picked, where selectedElement is null and
        // the group itself is bound.
        if (selectedElement != null) {
            return;
        }

        transparencyPopup.bindElement(element);
        ViewVisibilityUtils.show(transparencyPopup);
        transparencyPopup.setOnDismissBtnClickListener(new TransparencyPopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the popup hides it and returns the whole screen to the main state,
                // clearing the group selection.
                ViewVisibilityUtils.hide(transparencyPopup);
                resetToMainState();
            }
        });
    }

    /**
     * 显示水印编辑栏
     */
    private void showWatermarkEditBar(int type) {
        // The entry type is 0 when a group is selected in selectElement and 1 or 2 from
        // onElementRemoved, depending on whether repeat is enabled in the watermark controller.
        ViewVisibilityUtils.show(watermarkBar);
        watermarkBar.setEditEntryType(type);
        watermarkBar.setOnWatermarkEditListener(new WatermarkEditBar.OnWatermarkEditListener() {
            @Override
            public void onLayoutChanged(boolean show, int left, int top, int right, int bottom) {
                if (!show) {
                    return;
                }
                // The bar reports its laid-out bounds. A height above 60dp counts as the full
                // panel, so the canvas is fitted into the space above it and canvas touches are
                // blocked. Example: at 3x density 60dp is 180 px, so a 600 px tall bar triggers
                // the fit.
                int heightChange = bottom - top;
                // 缩放容器高度
                if (heightChange > DisplayUtils.dp2px(60.0F)) {
                    fitCanvasToHeight(heightChange);
                    canvasEditor.getEditLayout().setEnabled(false);
                } else {
                    // A short bar is handled like a hidden one, so the canvas gets its touch back
                    // without a refit.
                    onVisibilityStateChanged(View.GONE);
                }
            }

            @Override
            public void onCloseClicked() {
                // Closing drops both selection fields and the layout selection before the main
                // state is restored, so no stale group stays bound.
                selectedElement = null;
                selectedGroup = null;
                canvasEditor.getEditLayout().setSelectedEditView(null);
                resetToMainState();
            }

            @Override
            public void onVisibilityStateChanged(int visibility) {
                // 恢复编辑框大小
                if (visibility != View.VISIBLE) {
                    // The zoom is undone only when the bar was tall enough to have caused the fit
                    // in onLayoutChanged; touch on the canvas is restored either way.
                    if (watermarkBar.getHeight() > DisplayUtils.dp2px(60.0F)) {
                        resetCanvasZoom();
                    }
                    canvasEditor.getEditLayout().setEnabled(true);
                }
            }
        });
        hideBgBar();
        detachFragment();
        ViewVisibilityUtils.hide(fragmentContainer);
        ViewVisibilityUtils.hide(textBar);
        ViewVisibilityUtils.hide(transparencyPopup);
        EditStickyPopup.dismissIfShowing();
        dismissElementCommonWindow();
        dismissSelectPhotoWindow();
    }

    /**
     * 取消图片编辑
     */
    private void cancelPendingPhotoSelect() {
        // Runs from the select-photo fragment's close listener. Only while an image edit is
        // pending does it re-enable the title bar, reset margins and let the photo discard its
        // unfinished edit; the cast relies on showSelectPhotoFragment having set the pending state
        // for a photo.
        if (pendingAction == actionImageEdit) {
            titleBar.setEnabled(true);
            editHelper.reset();
            ((PhotoEditElement) selectedElement).cancelImageEdit();
        }
        pendingAction = actionNone;
    }

    /**
     * A new window is built on every call. It is shown on the next layout pass via post, and only
     * when an editor exists.
     */
    private void showQuickInputWindow(String prefixText) {
        quickInputWindow = new EditQuickInputWindow(this);
        quickInputWindow.setOnTextTemplateSelectedListener(this);
        if (canvasEditor != null) {
            canvasEditor.getEditLayout().post(() -> showPhotoPromptDialogFor(prefixText));
        }
    }

    /**
     * 保存画布缩略图
     * @param callback
     */
    private void saveCanvasThumbnail(ResultCallback<Boolean> callback) {
        // Without an editor it returns at once and the callback is not called.
        if (canvasEditor == null) {
            return;
        }

        // 显示画布快照
        snapshotView.setImageBitmap(canvasEditor.captureFullCanvas(true));
        snapshotView.setVisibility(View.VISIBLE);

        // Smart marks and the watermark are taken off before exportBitmap so the export renders
        // without them; the render callback puts the marks back and re-adds the watermark under
        // the same rule loadPage uses.
        clearDetectedFlags(spliceElements);
        WatermarkUtils.removeWatermark(canvasEditor);

        canvasEditor.exportBitmap(new CanvasRenderer.RenderCallback<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                snapshotView.setImageBitmap(null);
                snapshotView.setVisibility(View.GONE);
                applyDetectedItems(spliceElements);
                //非会员添加水印
                EditContent content = DesignEditManager.getInstance().getCurrentContent();
                // Non-VIP users get the watermark on a VIP template they have not bought, or on a
                // free template unless the app config waives it. Example: a non-VIP user on a
                // bought VIP template gets none.
                if (!UserCache.getInstance().isVip()) {
                    boolean isVipTemplate = content.isVipTemplate;
                    if (isVipTemplate && !content.isBuyTemplate
                            || !isVipTemplate && !AppConfigManager.getInstance().isFreeTemplateNoWatermark()) {
                        WatermarkUtils.addWatermark(EditActivity.this, canvasEditor);
                    }
                }

                // Model 转化成 Json 文件,异步保存到本地
                CanvasModel model = canvasEditor.getCanvasModel().clone();
                // The model is cloned on the main thread before the work moves to the io
                // scheduler, so the JSON written matches the canvas at the moment of the save.
                Observable.just(bitmap)
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<Bitmap, Boolean>() {
                            @Override
                            public Boolean call(Bitmap data) {
                                if (data == null) {
                                    return false;
                                }
                                EditContent content = DesignEditManager.getInstance().getCurrentContent();
                                if (content == null || content.itemList == null || currentPageIndex >= content.itemList.size()) {
                                    return false;
                                }
                                // 获取当前页面对应的 content item
                                EditContentItem itemData = content.itemList.get(currentPageIndex);
                                if (itemData == null) {
                                    return false;
                                }
                                // 保存 Canvas Model 到 json 文件
                                if (!model.saveToJsonFile(itemData.jsonPath)) {
                                    return false;
                                }

                                // 生成快照图片文件
                                String editWorksDirectory = CacheKeyUtil.getDesignDirectory(rootPath, UserCache.getInstance().getUserId(), content.worksId, itemData.designId);
                                CacheKeyUtil.createDir(editWorksDirectory);

                                // Both earlier thumbnails are deleted first, so a page whose
                                // background changed between opaque and transparent keeps only one
                                // thumb file.
                                String thumbName = "thumb.jpg";
                                FileUtils.delete(editWorksDirectory + "thumb.jpg");
                                FileUtils.delete(editWorksDirectory + "thumb.png");
                                boolean isTransparent = false;
                                if (editLayout.getBackgroundView() != null) {
                                    isTransparent = editLayout.getBackgroundView().isTransparent();
                                }
                                // A transparent background is saved as PNG to keep its alpha; an
                                // opaque one becomes thumb.jpg.
                                String thumbUri = editWorksDirectory + (isTransparent ? "thumb.png" : thumbName);
                                // First written at quality 100. An opaque file over 10 MB (10 *
                                // 1024 * 1024 = 10,485,760 bytes) is written again over the same
                                // path at quality 95.
                                if (ImageUtil.saveBitmapToFile(data, thumbUri, isTransparent, 100)) {
                                    // 不透明的图如果大于10M采用95%质量重新保存
                                    long fileSize = FileUtils.getFileSize(thumbUri);
                                    if (!isTransparent && fileSize > 10 * 1024 * 1024) {
                                        ImageUtil.saveBitmapToFile(data, thumbUri, isTransparent, 95);
                                    }

                                    // thumbURI is updated only when the first write succeeds, so a
                                    // failed write leaves the item pointing at its previous
                                    // thumbnail path.
                                    itemData.thumbURI = thumbUri;
                                }

                                // 删除多余的图片文件
                                DesignEditManager.getInstance().deleteUnusedImages(content, currentPageIndex, canvasEditor.listImages());
                                return true;
                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean result) {
                                if (callback != null) {
                                    callback.onComplete(result);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                            }
                        });
            }
        });
    }

    /**
     * 拼接编辑时为照片元素设置网格边框
     */
    private void applyGroupTextOrIgnore(PhotoEditElement element, int gridFrame) {
        // Only splice mode 6 draws grid borders; grouped photos and elements without a view are
        // left as they are.
        if (launchType != 6) {
            return;
        }
        if (element == null || element.getEditView() == null || element.getParentGroup() != null) {
            return;
        }
        float transformWidthRatio;
        if (EditSpliceTemplateWndView.GRID_FRAME_THIN == gridFrame) {
            transformWidthRatio = 0.5f;
        } else if (EditSpliceTemplateWndView.GRID_FRAME_THICK == gridFrame) {
            transformWidthRatio = 1.5f;
        } else {
            transformWidthRatio = 1.0f;
        }
        // The stretch areas are in a 1000 by 1000 frame space with a 56 unit inset on every side.
        // A photo touching the canvas's left edge gets a display left of 56 * 2 = 112, and one
        // touching the right edge gets 944 - 56 = 888, so borders on the canvas edges are drawn
        // twice as wide.
        List<Float> gridBorders = Arrays.asList(56f, 56f, 944f, 944f);
        CanvasPhotoContent photoContent = (CanvasPhotoContent) element.getContentData();
        if (EditSpliceTemplateWndView.GRID_FRAME_NONE == gridFrame) {
            float ratio = 1.0f;
            element.setImageFrame("", "", null, null, ratio, ratio, ratio, false);
        } else {
            List<Float> newGridBorders = new ArrayList<>(gridBorders);
            // A side counts as touching the canvas edge when it lies within 5 units of it; for
            // example a right side at 997 on a 1000 wide canvas counts.
            RectF rect = photoContent.transform.getBoundRect();
            // 贴近画布边缘的边框加宽
            if (Math.abs(rect.left) < 5) {
                newGridBorders.set(0, gridBorders.get(0) * 2);
            }
            if (Math.abs(rect.top) < 5) {
                newGridBorders.set(1, gridBorders.get(1) * 2);
            }
            if (Math.abs(rect.right - canvasEditor.getCanvasWidth()) < 5) {
                newGridBorders.set(2, gridBorders.get(2) - gridBorders.get(0));
            }
            if (Math.abs(rect.bottom - canvasEditor.getCanvasHeight()) < 5) {
                newGridBorders.set(3, gridBorders.get(3) - gridBorders.get(1));
            }
            // 设置边框效果
            CanvasFrame frame = photoContent.imageFrame;
            // An enabled frame already on the photo keeps its mode and uri with the new areas.
            // Otherwise a blank 1000 by 1000 RGB_565 bitmap is stretched as the frame source,
            // matching the 1000 unit border space.
            if (frame != null && frame.isEnable()) {
                frame = photoContent.imageFrame;
                element.setImageFrame(frame.mode, frame.uri, gridBorders, newGridBorders,
                        transformWidthRatio, transformWidthRatio, 0.f, false);
            } else {
                Bitmap defaultBitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.RGB_565);
                if (defaultBitmap != null) {
                    element.setImageFrameBitmap("stretch", defaultBitmap, gridBorders, newGridBorders,
                            transformWidthRatio, transformWidthRatio, 0.f, false);
                }
            }
        }
    }

    /**
     * 设置编辑框的按钮
     * @param element
     */
    private void updateSpliceElementControls(PhotoEditElement element) {
        // Applies in modes 6 and 7 only. For an ungrouped photo, mode 6 locks the photo in place:
        // controls 106 to 109 and 51 and the translate, rotate and scale gestures are turned off,
        // while linkage and direct image transform are turned on. Mode 7 leaves them the other way
        // round.
        if (launchType != 6 && launchType != 7) {
            return;
        }
        if (element == null || element.getEditView() == null) {
            return;
        }
        if (element.getParentGroup() == null) {
            element.getEditView().setControlEnabled(106, 6 != launchType);
            element.getEditView().setControlEnabled(107, 6 != launchType);
            element.getEditView().setControlEnabled(108, 6 != launchType);
            element.getEditView().setControlEnabled(109, 6 != launchType);
            element.getEditView().setControlEnabled(51, 6 != launchType);

            // Controls 102 to 105 follow the left, top, right and bottom sides in that order. In
            // mode 6 each is disabled when its side lies within 5 units of the canvas edge, so a
            // photo whose left is at 2 loses control 102.
            RectF rect = element.getContentData().transform.getBoundRect();
            element.getEditView().setControlEnabled(102, 6 != launchType || !(Math.abs(rect.left) < 5));
            element.getEditView().setControlEnabled(103, 6 != launchType || !(Math.abs(rect.top) < 5));
            element.getEditView().setControlEnabled(104, 6 != launchType || !(Math.abs(rect.right - canvasEditor.getCanvasWidth()) < 5));
            element.getEditView().setControlEnabled(105, 6 != launchType || !(Math.abs(rect.bottom - canvasEditor.getCanvasHeight()) < 5));

            element.getEditView().setGestureTranslateEnable(6 != launchType);
            element.getEditView().setGestureRotateEnable(6 != launchType);
            element.getEditView().setGestureScaleEnable(6 != launchType);
            element.setLinkageEnable(6 == launchType);
            element.setDirectImageTransformEnable(6 == launchType);
        }

        // Long click is enabled only when there are two or more splice photos, on the photo and on
        // its parent group if it has one.
        boolean moreElements = spliceElements != null && spliceElements.size() > 1;
        element.setLongClickEnable(moreElements);
        if (element.getParentGroup() != null) {
            element.getParentGroup().setLongClickEnable(moreElements);
        }
    }

    /**
     * 关闭贴纸样式窗口
     * @param view
     */
    private void onGalleryClose(View view) {
        // Closes the SVG style popup and returns to the main state; its dismiss listener then
        // commits the style changes.
        EditStickyPopup.dismissIfShowing();
        resetToMainState();
    }

    /**
     * 保存修改效果
     */
    private void commitSvgStyleChanges(CanvasSvgContent content, CanvasStroke oldStroke, SvgEditElement element, CanvasRoundCorner oldCorner) {
        // Runs when the SVG style popup closes. The current stroke and corner are cloned, or
        // defaulted when absent just as showSvgStyleWindow built the old values, and compared with
        // those old values. Each one that changed becomes a PropertyAnimation, and all of them go
        // onto the undo stack as one AnimationGroup, so one undo reverts the whole session; with
        // no change nothing is pushed.
        CanvasRoundCorner currentCorner = content.imageRoundCorner;
        currentCorner = currentCorner != null ? currentCorner.clone() : new CanvasRoundCorner();
        CanvasStroke currentStroke = content.imageStroke;
        currentStroke = currentStroke != null ? currentStroke.clone() : new CanvasStroke();

        List<ElementAnimation> animationList = new ArrayList<>();
        if (!oldStroke.equals(currentStroke)) {
            animationList.add(new PropertyAnimation(EditActivity.this, element, 12289, oldStroke, currentStroke));
        }

        if (!oldCorner.equals(currentCorner)) {
            animationList.add(new PropertyAnimation(EditActivity.this, element, 12290, oldCorner, currentCorner));
        }

        if (!animationList.isEmpty()) {
            canvasEditor.pushCommand(new AnimationGroup(EditActivity.this, animationList));
        }
    }

    /**
     * 按底部面板高度缩放画布
     * @param offset
     */
    private void fitCanvasToHeight(int offset) {
        // The available height is the screen minus the title bar, the panel and the status bar.
        // The content is restored to full size, scaled down only (the factor is capped at 1.0) and
        // moved vertically, keeping its x. Example: 2400 screen, 168 title bar, 800 panel and 72
        // status bar leave 1360; a 1600 tall content gets scale 0.85 and y = (1360 - 1600) / 2 =
        // -120.
        if (editLayout == null) {
            return;
        }
        int screenHeight = DisplayUtils.getScreenHeight(this);
        int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.edit_title_bar_height);
        int height = screenHeight - titleBarHeight - offset - DisplayUtils.getStatusBarHeight(this);
        editLayout.resumeContentSize();
        float availableHeight = height;
        float scaleY = Math.min(1.0f, availableHeight / editLayout.getContentHeight());
        float translateX = editLayout.getContentPositionX();
        float translateY = (availableHeight - editLayout.getContentHeight()) / 2.0f;
        editLayout.setContentScale(scaleY);
        editLayout.setContentPosition(translateX, translateY);
    }

    /**
     * The title bar stays disabled while the text bar is still showing, since the text panel owns
     * the screen then.
     */
    private void onPanelDismissed() {
        if (textBar.getVisibility() == View.GONE)
            titleBar.setEnabled(true);
    }

    /**
     * A lighter save used after a lock change. It captures with captureCanvas instead of the
     * export pass, writes the JSON and a quality 90 thumbnail, and reports true whenever the page
     * lookup succeeds.
     */
    private void saveCanvasAsImage(ResultCallback<Boolean> callback) {
        Bitmap bitmap = canvasEditor.captureCanvas(false);

        // Model 转化成 Json 文件,异步保存到本地
        CanvasModel model = canvasEditor.getCanvasModel().clone();
        Observable.just(bitmap).subscribeOn(Schedulers.io()).map(new Func1<Bitmap, Boolean>() {
            @Override
            public Boolean call(Bitmap data) {
                if (data == null) {
                    return false;
                }
                EditContent content = DesignEditManager.getInstance().getCurrentContent();
                if (content == null || content.itemList == null || currentPageIndex >= content.itemList.size()) {
                    return false;
                }
                // 获取当前页面对应的 content item
                EditContentItem itemData = content.itemList.get(currentPageIndex);
                if (itemData == null) {
                    return false;
                }
                // 保存 Canvas Model 到 json 文件
                model.saveToJsonFile(itemData.jsonPath);

                // 生成快照图片文件
                String editWorksDirectory = CacheKeyUtil.getDesignDirectory(rootPath, UserCache.getInstance().getUserId(), content.worksId, itemData.designId);
                CacheKeyUtil.createDir(editWorksDirectory);
                String thumbName = "thumb.jpg";
                FileUtils.delete(editWorksDirectory + "thumb.jpg");
                FileUtils.delete(editWorksDirectory + "thumb.png");
                boolean isTransparent = false;
                if (editLayout.getBackgroundView() != null) {
                    isTransparent = editLayout.getBackgroundView().isTransparent();
                }
                ImageUtil.saveBitmapToFile(data, editWorksDirectory + (isTransparent ? "thumb.png" : thumbName), isTransparent, 90);
                return true;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                if (callback != null) {
                    callback.onComplete(result);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    /**
     * 显示快速输入面板
     * @param path
     */
    private void showPhotoPromptDialogFor(String path) {
        // Shows the window built in showQuickInputWindow. A non-empty argument is used as a search
        // tag; the empty string from the bottom bar opens it unfiltered.
        quickInputWindow.showAtBottom(canvasEditor.getEditLayout());
        titleBar.setEnabled(false);
        if (!TextUtils.isEmpty(path)) {
            quickInputWindow.searchTag(path);
        }
        quickInputWindow.setOnDismissListener(() -> onPanelDismissed());
    }

    private void showBusinessImportWindow() {
        // Four gates in order: overseas builds, an earlier showing in this activity, the user's
        // do-not-ask preference, and a missing window.
        if (DeviceUtil.isOverseas()) {
            return;
        }

        if (businessImportShown) {
            return;
        }

        if (!PreferenceUtils.getUserBoolean("PREF_NEED_SHOW_BUSINESS_IMPORT_WINDOW", true)) {
            return;
        }

        if (getWindow() == null || getWindow().getDecorView() == null) {
            return;
        }

        BusinessImportPopup businessImportPopup = new BusinessImportPopup(this);
        businessImportPopup.showAtBottom(getWindow().getDecorView());
        businessImportPopup.setOnBusinessialImportListener(new BusinessImportPopup.BusinessImportListener() {
            @Override
            public void onNotAskingChanged(boolean isNotAsking) {
                // The preference stores the inverse of the do-not-ask checkbox, so ticking it
                // stops later showings.
                PreferenceUtils.putUserBoolean("PREF_NEED_SHOW_BUSINESS_IMPORT_WINDOW", !isNotAsking);
            }

            @Override
            public void onImportClick() {
                editLayout.setSelectedEditView(null);
                resetToMainState();
                DesignTemplateDetectInfo detectInfo = loadDetectInfo();
                if (detectInfo == null) {
                    return;
                }
                // 标记模板中存在的检测项
                int[] detectFlags = new int[12];
                // Twelve flags in this fixed order, 1 for each field the page's detect info
                // contains. The business data screen's result comes back with request code 6001
                // and is applied in onActivityResult.
                detectFlags[0] = detectInfo.brand != null ? 1 : 0;
                detectFlags[1] = detectInfo.company != null ? 1 : 0;
                detectFlags[2] = detectInfo.logo != null ? 1 : 0;
                detectFlags[3] = detectInfo.qrcode != null ? 1 : 0;
                detectFlags[4] = detectInfo.personName != null ? 1 : 0;
                detectFlags[5] = detectInfo.address != null ? 1 : 0;
                detectFlags[6] = detectInfo.mobile != null ? 1 : 0;
                detectFlags[7] = detectInfo.telephone != null ? 1 : 0;
                detectFlags[8] = detectInfo.email != null ? 1 : 0;
                detectFlags[9] = detectInfo.wechat != null ? 1 : 0;
                detectFlags[10] = detectInfo.qq != null ? 1 : 0;
                detectFlags[11] = detectInfo.website != null ? 1 : 0;
                BusinessialDataActivity.startForResult(EditActivity.this, 6001, detectFlags);
            }
        });
        businessImportShown = true;
    }

    /**
     * The extras are read back in onCreate and saved again in onSaveInstanceState under the same
     * keys, so a recreated activity gets the same launch type, root path and delete flag.
     */
    public static void start(Context context, int launchType, String rootPath, boolean deleteDataWithBack) {
        Intent starter = new Intent(context, EditActivity.class);
        starter.putExtra("EXTRA_LAUNCH_TYPE", launchType);
        starter.putExtra("EXTRA_ROOT_PATH", rootPath);
        starter.putExtra("EXTRA_DEL_DATAS_WITH_BACK", deleteDataWithBack);
        context.startActivity(starter);
    }

    /**
     * Restores smart marks after an export and marks detected photos at startup.
     */
    private void applyDetectedItems(List<PhotoEditElement> itemList) {
        if (itemList == null || itemList.isEmpty()) {
            return;
        }

        List<DesignDetectItem> detectItems = loadDetectItems();
        if (detectItems == null || detectItems.isEmpty()) {
            return;
        }
        // 应用检测数据
        Map<String, PhotoEditElement> elementMap = new HashMap<>();
        // Names are indexed in a map so each detection item finds its element in one lookup; empty
        // names are skipped, and a later element with the same name replaces an earlier one.
        for (PhotoEditElement e : itemList) {
            if (!TextUtils.isEmpty(e.getName())) {
                elementMap.put(e.getName(), e);
            }
        }
        for (DesignDetectItem item : detectItems) {
            if (elementMap.containsKey(item.name)) {
                PhotoEditElement element = elementMap.get(item.name);
                if (element != null && element.getContentData() != null) {
                    //加AI标记
                    element.setSmartMarked(true);
                    WatermarkUtils.setCutImageFlag(element, item.isCutImage > 0 ? 1 : 0);
                }
            }
        }
    }

    private void dismissElementCommonWindow() {
        if (elementCommonWindow != null && elementCommonWindow.isShowing()) {
            elementCommonWindow.dismiss();
        }
    }

    private void dismissSelectPhotoWindow() {
        if (selectPhotoWindow != null && selectPhotoWindow.isShowing()) {
            selectPhotoWindow.dismiss();
        }
    }

    private void hideSpliceWindow() {
        if (spliceWndView != null) {
            spliceWndView.hideWndView();
        }
    }

    /**
     * Reads the current page's detect JSON; null when the content, the page item, the path or the
     * file is missing.
     */
    private DesignTemplateDetectInfo loadDetectInfo() {
        EditContent content = DesignEditManager.getInstance().getCurrentContent();
        if (content == null || content.itemList == null || currentPageIndex >= content.itemList.size()) {
            return null;
        }
        EditContentItem itemData = content.itemList.get(currentPageIndex);
        if (itemData == null || TextUtils.isEmpty(itemData.detectJsonPath) || !FileUtils.exists(itemData.detectJsonPath)) {
            return null;
        }
        return DesignTemplateDetectInfo.parseFromJsonFile(itemData.detectJsonPath);
    }

    /**
     * Splice detection items come from the page's spliceJsonPath file, parsed by Gson into a list;
     * a missing or empty file gives null.
     */
    private List<DesignDetectItem> loadDetectItems() {
        EditContent content = DesignEditManager.getInstance().getCurrentContent();
        if (content == null || content.itemList == null || currentPageIndex >= content.itemList.size()) {
            return null;
        }
        EditContentItem itemData = content.itemList.get(currentPageIndex);
        if (itemData == null || TextUtils.isEmpty(itemData.spliceJsonPath) || !FileUtils.exists(itemData.spliceJsonPath)) {
            return null;
        }
        List<DesignDetectItem> detectItems = null;
        String json = FileUtils.readFileToString(new File(itemData.spliceJsonPath));
        if (!TextUtils.isEmpty(json)) {
            detectItems = new Gson().fromJson(json, new TypeToken<ArrayList<DesignDetectItem>>() {
            }.getType());
        }
        return detectItems;
    }

    /**
     * Walks the top-level elements in editor order. A type 1 element is kept when its name equals
     * a detection item's name; in a type 10 group only the first matching type 1 member is kept
     * and the rest of that group is skipped. The result is in canvas order, not detection order.
     */
    private List<PhotoEditElement> matchDetectedElements(List<DesignDetectItem> detectItems) {
        if (detectItems == null || detectItems.isEmpty() || canvasEditor == null || canvasEditor.getElements() == null || canvasEditor.getElements().isEmpty()) {
            return null;
        }
        List<PhotoEditElement> result = new ArrayList<>();
        for (EditElement e : canvasEditor.getElements()) {
            if (1 == e.getElementType()) {
                for (DesignDetectItem item : detectItems) {
                    if (TextUtils.equals(e.getName(), item.name)) {
                        result.add((PhotoEditElement) e);
                        break;
                    }
                }
            } else if (10 == e.getElementType()) {
                List<CanvasEditElementGroup.GroupMember> members = ((CanvasEditElementGroup) e).getGroupMemberList();
                for (CanvasEditElementGroup.GroupMember member : members) {
                    boolean match = false;
                    if (1 == member.element.getElementType()) {
                        for (DesignDetectItem item : detectItems) {
                            if (TextUtils.equals(member.element.getName(), item.name)) {
                                match = true;
                                break;
                            }
                        }
                    }
                    if (match) {
                        result.add((PhotoEditElement) member.element);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 显示背景边框面板
     */
    private void addBackgroundPicker() {
        // 存储当前的背景样式
        CanvasBackground oldBackground = canvasEditor.getCanvasModel().data.background.clone();

        // The background is cloned before the popup opens. On dismiss that copy and a clone of the
        // new background are pushed as one property change, so the whole popup session is a single
        // undo step; the popup itself is shown on the next layout pass.
        BgFrameStylePopup oldPopup = new BgFrameStylePopup(this, this, canvasEditor.getCanvasModel().data.width);
        oldPopup.setOnBGFrameListener(this);
        canvasEditor.getEditLayout().post(() -> showBackgroundPopup(oldPopup, oldBackground));
    }

    /**
     * 按下返回键
     */
    private void handleBackPressed() {
        // Modes 6 and 7 always discard the work and finish. Otherwise an editor with undo history
        // asks whether to save; with no history, deleteDataWithBack discards silently, and the
        // last branch keeps the work by setting its state to 2 and writing it to the database.
        EditContent content = DesignEditManager.getInstance().getCurrentContent();
        if (6 == launchType || 7 == launchType) {
            DesignEditManager.getInstance().deleteEditContent(content, new ResultCallback<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    EditActivity.this.finish();
                }
            });
            return;
        }

        // Undo history stands for unsaved edits; a page opened and left untouched goes to the
        // later branches.
        if (canvasEditor != null && canvasEditor.hasUndo()) {
            // 如果作品已经编辑过，则提示保存
            TipDialog tipDialog = new TipDialog(this);
            tipDialog.setTextRes(R.string.back_save_prompt, R.string.save2, R.string.not_save);
            tipDialog.setOnButtonClickListener(new TipDialog.TipDialogListener() {
                @Override
                public void onSave() {
                    if (!UserCache.getInstance().isUserLogin()) {
                        // The save is remembered and resumed in onEventResult after a login.
                        PendingToolStore.getInstance().setPendingAction(PendingToolStore.ACTION_SAVE);
                        NavigationUtils.toLogin(EditActivity.this);
                    } else {
                        saveWork();
                    }
                }

                @Override
                public void onGiveUp() {
                    // Discarding also broadcasts event 8 with the deleted works id in a
                    // one-element array, and finishes only if the activity is not already
                    // finishing.
                    DesignEditManager.getInstance().deleteEditContent(content, new ResultCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean result) {
                            long[] worksIdList = new long[]{content.worksId};
                            Intent data = new Intent();
                            data.putExtra("EXTRA_WORKS_ID_LIST", worksIdList);
                            BroadcastEventDispatcher.getInstance().sendEvent(data, 8);
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    });
                }
            });
            tipDialog.show();
        } else if (deleteDataWithBack) {
            DesignEditManager.getInstance().deleteEditContent(content, new ResultCallback<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    EditActivity.this.finish();
                }
            });
        } else {
            if (content != null) {
                content.state = 2;
                content.saveToDB();
            }
            finish();
        }
    }

    /**
     * @param action
     * @param element
     * @param group
     */
    private void selectElement(int action, EditElement element, CanvasEditElementGroup group) {
        // 图片编辑中不需要做任何处理
        if (pendingAction == actionImageEdit) {
            return;
        }
        // 记录选中到元素及元素组
        selectedElement = element;
        selectedGroup = group;
        // A single selection replaces any box selection; the frozen case above keeps all three
        // fields unchanged during an image edit.
        selectedElements = null;
        selectionTracker.track(element);
        // editHelper is rebound before any panel opens, since several branches below set margins
        // on it.
        editHelper.bind(canvasEditor, element, selectedGroup, canvasEditor.getEditLayout());
        boolean isSpliceElement = spliceElements != null && spliceElements.contains(element);

        // Action 1 is the photo flow, 2 the SVG style popup and 3 the text bar with a
        // CanvasTextElement cast; 0 and 4 return to the main state but keep the element selected.
        // Any other code, such as the -1 sent for a group with no member, opens nothing here.
        if (action == 1) {
            if (isSpliceElement) {
                // Splice photos in mode 6 go straight to the picker in replace mode. A
                // smart-marked splice photo in the other modes also reserves a 305dp bottom margin
                // and switches to the image bar when the picker closes; other photos get the image
                // bar at once.
                if (6 == launchType) {
                    showSelectPhotoWindow(2, true, false, false, null);
                } else if (((PhotoEditElement) element).isSmartMarked()) {
                    editHelper.setBottomMargin(DisplayUtils.dp2px(305.0F));
                    showSelectPhotoWindow(2, true, false, false, () -> clearEditAndShowImageBar());
                } else {
                    showImageBar();
                }
            } else {
                showImageBar();
            }
        } else if (action == 2) {
            showSvgStyleWindow();
        } else if (action == 3) {
            resetEditPanels();
            textBar.show(canvasEditor, editHelper, (CanvasTextElement) element);
        } else if (action == 0 || action == 4) {
            // resetToMainState clears selectedElement, so it is assigned again afterwards to keep
            // the element as the target of title bar tools.
            resetToMainState();
            titleBar.setModeState(4, false, launchType == 6 || launchType == 7, launchType == 6 || launchType == 7);
            selectedElement = element;
        }

        boolean isGroup = group != null;
        titleBar.setModeState(action, isGroup, launchType == 6 || launchType == 7, launchType == 6 || launchType == 7);

        // 如果是组合展示选择对象
        if (isGroup) {
            // 如果是成员选择模式
            if (((CanvasGroupContent) group.getContentData()).memberSelectivity) {
                // For a member-selectable group, tapping the group with no member opens the
                // transparency popup for the whole group. A group that is not member-selectable is
                // bound to the watermark controller and its edit bar opens.
                if (element == null) {
                    showTransparencyPopup(selectedGroup);
                    dismissSelectPhotoWindow();
                }
            } else {
                WatermarkController.getInstance().bindGroup(group);
                // 更新编辑栏
                if (watermarkBar != null) {
                    watermarkBar.refreshEditViews();
                }
                showWatermarkEditBar(0);
            }
        }

        // Splice photos in mode 6 hide the transparency and crop buttons; any other selection
        // shows them again.
        if (isSpliceElement && launchType == 6) {
            transparencyBarView.setVisibility(View.GONE);
            shearBarView.setVisibility(View.GONE);
        } else {
            transparencyBarView.setVisibility(View.VISIBLE);
            shearBarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops the smart mark from each marked photo before an export; applyDetectedItems sets the
     * marks again afterwards.
     */
    private void clearDetectedFlags(List<PhotoEditElement> itemList) {
        if (itemList == null || itemList.isEmpty()) {
            return;
        }
        for (PhotoEditElement item : itemList) {
            if (item.isSmartMarked()) {
                item.setSmartMarked(false);
            }
        }
    }

    /**
     * The popup is built now and shown on the next layout pass; a chosen template arrives in
     * onApplyTemplate.
     */
    private void showWatermarkTemplates() {
        // 打开水印模板界面
        WatermarkTemplatePopup popup = new WatermarkTemplatePopup(this, this);
        popup.setOnWatermarkTemplateListener(this);
        canvasEditor.getEditLayout().post(() -> showWatermarkWindow(popup));
    }

    /**
     * totalNum counts the fields the page detected and applyNum those the user's business info
     * fills. Example: a page detecting brand, mobile and logo with brand and mobile filled gives 2
     * of 3 and APPLY_PART; 3 of 3 gives APPLY_FULL and 0 gives APPLY_NO.
     */
    private void reportBusinessApply(DesignTemplateDetectInfo detectInfo, UserBusinessInfo businessInfo) {
        int totalNum = 0;
        int applyNum = 0;
        if (detectInfo.brand != null) {
            totalNum += 1;
            applyNum += TextUtils.isEmpty(businessInfo.brand) ? 0 : 1;
        }

        if (detectInfo.company != null) {
            totalNum += 1;
            applyNum += TextUtils.isEmpty(businessInfo.company) ? 0 : 1;
        }

        if (detectInfo.personName != null) {
            totalNum += 1;
            applyNum += TextUtils.isEmpty(businessInfo.personName) ? 0 : 1;
        }

        if (detectInfo.address != null) {
            totalNum += 1;
            applyNum += TextUtils.isEmpty(businessInfo.address) ? 0 : 1;
        }

        if (detectInfo.mobile != null) {
            totalNum += 1;
            applyNum += TextUtils.isEmpty(businessInfo.mobile) ? 0 : 1;
        }

        if (detectInfo.areaCode != null) {
            totalNum += 1;
            applyNum += TextUtils.isEmpty(businessInfo.areaCode) ? 0 : 1;
        }

        if (detectInfo.telephone != null) {
            totalNum += 1;
            applyNum += TextUtils.isEmpty(businessInfo.telephone) ? 0 : 1;
        }

        if (detectInfo.website != null) {
            totalNum += 1;
            applyNum += TextUtils.isEmpty(businessInfo.website) ? 0 : 1;
        }

        if (detectInfo.email != null) {
            totalNum += 1;
            applyNum += TextUtils.isEmpty(businessInfo.email) ? 0 : 1;
        }

        if (detectInfo.wechat != null) {
            totalNum += 1;
            applyNum += TextUtils.isEmpty(businessInfo.wechat) ? 0 : 1;
        }

        if (detectInfo.qq != null) {
            totalNum += 1;
            applyNum += TextUtils.isEmpty(businessInfo.qq) ? 0 : 1;
        }

        if (detectInfo.logo != null) {
            totalNum += 1;
            applyNum += TextUtils.isEmpty(businessInfo.logo) ? 0 : 1;
        }

        if (detectInfo.qrcode != null) {
            totalNum += 1;
            applyNum += TextUtils.isEmpty(businessInfo.qrcode) ? 0 : 1;
        }

        // A page with no detected field reports nothing.
        if (totalNum <= 0) {
            return;
        }

        String eventId;
        if (applyNum > 0) {
            if (applyNum >= totalNum) {
                eventId = "APPLY_FULL";
            } else {
                eventId = "APPLY_PART";
            }
        } else {
            eventId = "APPLY_NO";
        }
        StatisticsUtils.onEvent(eventId);
    }

    /**
     * 隐藏背景栏
     */
    private void hideBgBar() {
        ViewVisibilityUtils.hide(bgBar);
        if (canvasEditor != null && canvasEditor.getEditLayout() != null && canvasEditor.getEditLayout().getViewContainer() != null) {
            canvasEditor.getEditLayout().getViewContainer().setFullFrameVisible(false);
        }
    }

    /**
     * 重置放大
     */
    private void resetCanvasZoom() {
        if (editLayout == null) {
            return;
        }
        editLayout.resumeContentSize();
    }

    /**
     * 隐藏图片栏并分离当前fragment
     */
    private void detachFragment() {
        // Detach keeps the fragment in the manager, unlike removeFragment; an exception from the
        // commit, such as one after state has been saved, is caught and printed.
        ViewVisibilityUtils.hide(imageBar);
        if (currentFragment != null) {
            try {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.detach(currentFragment);
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存当前作品
     */
    private void saveWork() {
        // Modes 6 and 7 export to the gallery instead of saving a work. Write permission is
        // requested first with code 10170, and onRequestPermissionsResult runs the export once it
        // is granted.
        if (launchType == 6 || launchType == 7) {
            hideSpliceWindow();
            // 拼接编辑和自由编辑都导出图片
            if (PermissionUtil.needWritePermission()) {
                PermissionUtil.requestWritePermission(this, 10170);
                return;
            }
            exportImage();
            // Event 67 is sent right after the export starts, before its asynchronous write
            // finishes.
            BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 67);
            return;
        }

        StatisticsUtils.onSave(launchType);
        // The title bar stays disabled until the save, and the upload when logged in, report back.
        titleBar.setEnabled(false);
        LoadingDialogUtils.showLoading(this, getString(R.string.saving), 1);
        // 保存画布快照
        saveCanvasThumbnail(new ResultCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                LoadingDialogUtils.dismiss();
                if (result) {
                    // 标记作品完成
                    EditContent content = DesignEditManager.getInstance().getCurrentContent();
                    content.updateState(2, true);
                    // 如果登录则上传服务器
                    if (UserCache.getInstance().isUserLogin()) {
                        // Upload runs only for a logged-in user; its result code is broadcast as
                        // event 102 with the works id, and only then is the title bar enabled
                        // again.
                        DesignEditManager.getInstance().uploadEditContent(content, new TriCallback<Integer, String, DesignSaveResult>() {
                            @Override
                            public void onResult(Integer code, String msg, DesignSaveResult saveResult) {
                                titleBar.setEnabled(true);
                                // 上传结果广播出去
                                Intent data = new Intent();
                                data.putExtra("EXTRA_WORKS_ID", content.worksId);
                                data.putExtra("EXTRA_WORKS_UPLOADED_CODE", code);
                                BroadcastEventDispatcher.getInstance().sendEvent(data, 102);
                            }
                        });
                    } else {
                        titleBar.setEnabled(true);
                    }

                    if (VipPromotionManager.getInstance().isGuidePending()) {
                        VipPromotionManager.getInstance().setGuideShown(true);
                    }

                    // Non-VIP users on a template they have not bought see the save prompt when
                    // config enables it. Otherwise the outcome is broadcast: event 100 for a
                    // logged-out user whose work state is not 4, event 3 otherwise;
                    // onEventResult's cases 100 and 3 read the same EXTRA_WORKS_ID.
                    if (!UserCache.getInstance().isVip() && !content.isBuyTemplate && AppConfigManager.getInstance().isSavePromptEnabled()) {
                        DesignSavePromptDialog.show(getSupportFragmentManager(), content.templateId, content.name, content.isVipTemplate);
                    } else {
                        Intent data = new Intent();
                        data.putExtra("EXTRA_WORKS_ID", content.worksId);
                        if (!UserCache.getInstance().isUserLogin() && 4 != content.state) {
                            BroadcastEventDispatcher.getInstance().sendEvent(data, 100);
                        } else {
                            BroadcastEventDispatcher.getInstance().sendEvent(data, 3);
                        }
                    }

                } else {
                    titleBar.setEnabled(true);
                    StatisticsUtils.onError("updateEditItemResource failed");
                }
            }
        });
    }

    /**
     * Exports the canvas to the gallery for modes 6 and 7, using the same watermark removal and
     * re-adding as saveCanvasThumbnail.
     */
    private void exportImage() {
        if (canvasEditor == null) {
            return;
        }
        EditContent content = DesignEditManager.getInstance().getCurrentContent();
        if (content == null) {
            return;
        }

        titleBar.setEnabled(false);

        // 显示画布快照
        snapshotView.setImageBitmap(canvasEditor.captureFullCanvas(true));
        snapshotView.setVisibility(View.VISIBLE);

        clearDetectedFlags(spliceElements);
        WatermarkUtils.removeWatermark(canvasEditor);

        canvasEditor.exportBitmap(new CanvasRenderer.RenderCallback<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                snapshotView.setImageBitmap(null);
                snapshotView.setVisibility(View.GONE);
                applyDetectedItems(spliceElements);
                //非会员添加水印
                if (!UserCache.getInstance().isVip()) {
                    boolean isVipTemplate = content.isVipTemplate;
                    if (isVipTemplate && !content.isBuyTemplate
                            || !isVipTemplate && !AppConfigManager.getInstance().isFreeTemplateNoWatermark()) {
                        WatermarkUtils.addWatermark(EditActivity.this, canvasEditor);
                    }
                }

                // Shared completion: success deletes the draft content, shows a toast and finishes
                // the activity; failure only shows a toast and closes the loading dialog.
                ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        titleBar.setEnabled(true);
                        if (result) {
                            // 保存成功后删除当前作品
                            DesignEditManager.getInstance().deleteEditContent(content, new ResultCallback<Boolean>() {
                                @Override
                                public void onComplete(Boolean deleted) {
                                    ToastUtils.showToastById(R.string.image_save_album_succeed);
                                    LoadingDialogUtils.dismiss();
                                    EditActivity.this.finish();
                                }
                            });
                        } else {
                            ToastUtils.showToastById(R.string.save_failed);
                            LoadingDialogUtils.dismiss();
                        }
                    }
                };
                // A marked image goes to non-VIP users outside mode 6 who have not bought the
                // template, except in mode 7 with a free template. Example: a non-VIP user in mode
                // 7 with a free template gets NONE_MARKER, and mode 6 or a VIP user always does.
                if (!UserCache.getInstance().isVip() && 6 != launchType
                        && (7 != launchType || content.isVipTemplate) && !content.isBuyTemplate) {
                    // With the prompt enabled, the write happens only after the SD option is
                    // picked; the VIP option opens the VIP page without writing, and onResume
                    // enables the title bar again on return.
                    if (AppConfigManager.getInstance().isSavePromptEnabled()) {
                        SavePromptDialog.show(getSupportFragmentManager(), new SavePromptDialog.SavePromptListener() {
                            @Override
                            public void onSdSelected() {
                                LoadingDialogUtils.showLoading(EditActivity.this, getString(R.string.saving), 1);
                                ImageUtil.writeBitmapToPathAsync(EditActivity.this, bitmap, true, 100, ImageUtil.WatermarkMode.BIG_MARKER, callback);
                            }

                            @Override
                            public void onVipSelected() {
                                NavigationUtils.toVipPage(EditActivity.this, "vippage_save_pop_hd");
                            }
                        });
                    } else {
                        LoadingDialogUtils.showLoading(EditActivity.this, getString(R.string.saving), 1);
                        ImageUtil.writeBitmapToPathAsync(EditActivity.this, bitmap, true, 100, ImageUtil.WatermarkMode.BIG_MARKER, callback);
                    }
                } else {
                    LoadingDialogUtils.showLoading(EditActivity.this, getString(R.string.saving), 1);
                    ImageUtil.writeBitmapToPathAsync(EditActivity.this, bitmap, true, 100, ImageUtil.WatermarkMode.NONE_MARKER, callback);
                }
            }
        });
    }

    /**
     * A search result is handled like a picker result, using the replace flag of the window that
     * opened the search, and then both windows close.
     */
    private void onTextTemplatePicked(SelectPhotoPopupWindow popupWindow, PhotoSearchPopup searchPopup, String imgurl, int isVip, int thumb) {
        onPhotoSelected(imgurl, isVip, thumb, popupWindow.applyOriginal);
        popupWindow.dismiss();
        searchPopup.dismiss();
    }

    /**
     * Type 0 previews a color, 3 commits one, 1 loads a local file and 2 loads a URL. The current
     * frame is read first and carried into every branch, so a new background keeps its border.
     */
    private void applyBackground(int type, String url, String localPath, int color, String textureUri, boolean isRepeat) {
        CanvasFrame frame = canvasEditor.getCanvasModel().data.background != null
                ? canvasEditor.getCanvasModel().data.background.frame : null;
        switch (type) {
            // 选择颜色
            case 0:
            case 3:
                // Cases 0 and 3 share one body. isRepeat chooses between a direct set for
                // previews, which records nothing, and a property change from originalBackground
                // to the new background.
                if (isRepeat) {
                    // Built from originalBackground, captured when the selector opened, so the
                    // property change starts from the background before any previews; only the
                    // first color slot and the texture are replaced.
                    CanvasBackground canvasBackground = originalBackground.clone();
                    canvasBackground.colour.colors.set(0, FormatUtils.toHexColor(color, true));
                    CanvasTexture texture = canvasBackground.texture;
                    texture.mode = "repeat";
                    texture.uri = textureUri;
                    canvasEditor.pushPropertyChange(0, originalBackground, canvasBackground);
                } else {
                    canvasEditor.setBackground("repeat", textureUri, FormatUtils.toHexColor(color, true), null, "", frame, null, null, null, false);
                }
                break;
            // 选择本地图片
            case 1:
                // Decoding and cropping run on the io scheduler; the result is applied on the main
                // thread.
                Observable.just(localPath).subscribeOn(Schedulers.io()).map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String path) {
                        // 计算图片采样率，读取小图
                        int samplingFactor = BitmapUtils.calculateInSampleSize(localPath);
                        Bitmap rst = BitmapUtils.decodeSampledFile(localPath, samplingFactor);
                        // The EXIF rotation is applied before the crop, so the crop rectangle is
                        // taken on the upright image.
                        int degree = ImageUtil.getExifRotation(localPath);
                        if (degree != 0) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(degree);
                            rst = Bitmap.createBitmap(rst, 0, 0, rst.getWidth(), rst.getHeight(), matrix, true);
                        }
                        Rect rect = ImageUtil.getCenterCropRect(rst, canvasEditor.getCanvasWidth(), canvasEditor.getCanvasHeight());
                        return Bitmap.createBitmap(rst, rect.left, rect.top, rect.width(), rect.height());
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bmp) {
                        // Without repeat and with a background view, the texture is only previewed
                        // on the view. The repeat path saves the bitmap through the editor
                        // asynchronously, so the done button is disabled until the save reports
                        // back or 5 seconds pass, whichever comes first.
                        if (canvasEditor.getBackgroundView() != null && !isRepeat) {
                            canvasEditor.getBackgroundView().setTexture("centerCrop", bmp, canvasEditor.getCanvasWidth(), canvasEditor.getCanvasHeight());
                            canvasEditor.getBackgroundView().setTextureTransform(0f, 0f, 1.0f, 1.0f, 0f);
                        } else {
                            // 这个是异步操作，所以要先禁用掉完成按钮
                            titleBar.setTvRightEnable(false);
                            titleBar.postDelayed(() -> restoreRightButton(), 5000L);
                            boolean isPng = TextUtils.equals(StringUtils.getFileExtension(localPath), "png");
                            canvasEditor.saveBackgroundBitmapAsync("centerCrop", bmp, isPng, "", null, frame, isRepeat, background -> onBackgroundApplied(background));
                        }
                    }

                    private void restoreRightButton() {
                        titleBar.setTvRightEnable(true);
                    }

                    private void onBackgroundApplied(CanvasBackground background) {
                        titleBar.setTvRightEnable(true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
                break;
            // 选择网络图片
            case 2:
                // Glide loads the bitmap; the crop happens in onResourceReady and applying is
                // posted to the edit layout, following the same preview or save split as the local
                // file case.
                Glide.with(this).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                    private void applyBitmapResult(boolean repeat, Bitmap cropBmp, String path, CanvasFrame bgFrame) {
                        if (canvasEditor.getBackgroundView() != null && !repeat) {
                            canvasEditor.getBackgroundView().setTexture("centerCrop", cropBmp, canvasEditor.getCanvasWidth(), canvasEditor.getCanvasHeight());
                            canvasEditor.getBackgroundView().setTextureTransform(0f, 0f, 1.0f, 1.0f, 0f);
                        } else {
                            // 这个是异步操作，所以要先禁用掉完成按钮
                            titleBar.setTvRightEnable(false);
                            titleBar.postDelayed(() -> restoreRightButton(), 5000L);
                            boolean isPng = TextUtils.equals(StringUtils.getFileExtension(path), "png");
                            canvasEditor.saveBackgroundBitmapAsync("centerCrop", cropBmp, isPng, "", null, bgFrame, repeat, background -> onBackgroundApplied(background));
                        }
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        Rect rect = ImageUtil.getCenterCropRect(bitmap, canvasEditor.getCanvasWidth(), canvasEditor.getCanvasHeight());
                        Bitmap cropBmp = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
                        canvasEditor.getEditLayout().post(() -> applyBitmapResult(isRepeat, cropBmp, url, frame));
                    }

                    private void restoreRightButton() {
                        titleBar.setTvRightEnable(true);
                    }

                    private void onBackgroundApplied(CanvasBackground background) {
                        titleBar.setTvRightEnable(true);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * On dismiss the change from the pre-popup background to the current one is pushed as one undo
     * step, even when nothing changed; touch and zoom on the canvas are restored first.
     */
    private void onBackgroundPopupDismissed(BgFrameStylePopup oldPopup, CanvasBackground oldBackground) {
        titleBar.setEnabled(true);
        oldPopup.release();
        resetCanvasZoom();
        canvasEditor.getEditLayout().setEnabled(true);
        canvasEditor.pushPropertyChange(0, oldBackground, canvasEditor.getCanvasModel().data.background.clone());
    }

    /**
     * 加载模板数据文件解析，并将解析模板具象成画布的描述
     * @param page 页码
     */
    private void loadPage(int page) {
        // An out-of-range page or missing content leaves the current page as it is.
        // currentPageIndex is set before the item null check, so a null item still moves the
        // index.
        EditContent content = DesignEditManager.getInstance().getCurrentContent();
        if (content == null || content.itemList == null || page < 0 || page >= content.itemList.size()) {
            return;
        }
        currentPageIndex = page;
        EditContentItem item = content.itemList.get(page);
        if (item == null) {
            return;
        }
        if (canvasEditor != null) {
            // The previous editor is released before the new one is created, and
            // DesignEditManager, the selection tracker and the mark tool are then pointed at the
            // new editor.
            canvasEditor.release();
        }
        canvasEditor = CanvasRenderer.getInstance().createTaskFromFile(item.jsonPath, UserCache.getInstance().getUserId(), content.worksId, item.designId, rootPath, content.resDomain, editLayout, this);
        DesignEditManager.getInstance().setEditor(canvasEditor);
        titleBar.setUndoEnabled(false);
        titleBar.setRedoEnabled(false);
        selectionTracker.setPage(canvasEditor);
        markToolView.setEditor(canvasEditor);
        // 设置标题水印按钮是否可用
        int mode = 0;
        if (canvasEditor != null && canvasEditor.getCanvasModel() != null && canvasEditor.getCanvasModel().data != null) {
            // A removable watermark mode of 1 shows the title bar's remove button and switches the
            // bottom bar to mode 1, hiding functions 0 and 1 and showing 6, the background
            // transform. Any other value keeps the normal bar; modes 6 and 7 always use bottom bar
            // mode 2.
            mode = WatermarkUtils.getRemovableMode(canvasEditor.getCanvasModel().data.customData);
        }
        titleBar.setEditRemoveWmkDisplay(1 == mode);
        if (6 != launchType && 7 != launchType) {
            bottomBar.setMode(1 == mode ? 1 : 0);
            bottomBar.setFunctionVisibility(0, 1 == mode ? View.GONE : View.VISIBLE);
            bottomBar.setFunctionVisibility(1, 1 == mode ? View.GONE : View.VISIBLE);
            bottomBar.setFunctionVisibility(6, 1 == mode ? View.VISIBLE : View.GONE);
        } else {
            bottomBar.setMode(2);
        }
        if (DesignEditManager.getInstance().isFromTemplate()) {
            bottomBar.setExpanded(false);
            bottomBar.animateExpand(false);
        }

        // Same watermark rule as the save paths. A background whose custom data carries a nonzero
        // VIP flag also gets the background watermark view, and element overlays are added on the
        // next layout pass.
        if (!UserCache.getInstance().isVip()) {
            boolean isVipTemplate = content.isVipTemplate;
            if (isVipTemplate && !content.isBuyTemplate
                    || !isVipTemplate && !AppConfigManager.getInstance().isFreeTemplateNoWatermark()) {
                WatermarkUtils.addWatermark(this, canvasEditor);
            }

            // 背景使用了会员素材时添加水印
            if (canvasEditor != null
                && canvasEditor.getCanvasModel() != null
                && canvasEditor.getCanvasModel().data != null
                && canvasEditor.getCanvasModel().data.background != null
                && !TextUtils.isEmpty(canvasEditor.getCanvasModel().data.background.customData)
                && WatermarkUtils.getVipFlag(canvasEditor.getCanvasModel().data.background.customData) != 0) {
                canvasEditor.addCustomView(WatermarkUtils.getBackgroundWatermarkView());
            }
            editLayout.post(() -> applyWatermarkTops());
        }
    }

    /**
     * Fits the canvas above the popup's peek height and blocks canvas touches until
     * onBackgroundPopupDismissed undoes both.
     */
    private void showBackgroundPopup(BgFrameStylePopup oldPopup, CanvasBackground oldBackground) {
        oldPopup.showAtLocation(canvasEditor.getEditLayout(), Gravity.BOTTOM, 0, 0);
        titleBar.setEnabled(false);
        fitCanvasToHeight(oldPopup.getPeekHeight());
        canvasEditor.getEditLayout().setEnabled(false);
        oldPopup.setOnDismissListener(() -> onBackgroundPopupDismissed(oldPopup, oldBackground));
    }

    /**
     * Preview applies the color with no undo step, confirm commits it through the undo path with
     * the texture chosen in the picker, and dismiss restores the texture and first color from the
     * clone taken here.
     */
    private void showBackgroundColorPicker() {
        ColorPickerPopup colorPopup = new ColorPickerPopup(this);
        colorPopup.setElement(selectedElement);
        colorPopup.showAtBottom(canvasEditor.getEditLayout());

        String defaultTexture = SelectPhotoPopupWindow.getInstance().getSelectedImgUrl();
        CanvasBackground oldBackground = canvasEditor.getCanvasModel().data.background.clone();
        colorPopup.setOnColorConfirmListener(new ColorPickerPopup.ColorConfirmListener() {
            @Override
            public void onColorDismissed(String color) {
                // 取消时恢复原背景
                CanvasTexture texture = oldBackground.texture;
                canvasEditor.setBackground(texture.mode, texture.uri, oldBackground.colour.colors.get(0), false);
            }

            @Override
            public void onColorConfirmed(String color) {
                SelectPhotoPopupWindow.getInstance().setColorIndex(FormatUtils.toColorInt(color));
                applyBackground(3, "", "", FormatUtils.toColorInt(color), defaultTexture, true);
            }

            @Override
            public void onColorPreview(String color) {
                titleBar.setActionState(EditTitleBar.ActionState.SELECT_BG_COLOR);
                applyBackground(0, "", "", FormatUtils.toColorInt(color), defaultTexture, false);
            }
        });
    }

    /**
     * Used as the follow-up after the picker closes for a smart-marked photo: margins are reset,
     * then the image bar opens.
     */
    private void clearEditAndShowImageBar() {
        editHelper.reset();
        showImageBar();
    }

    /**
     * 显示背景选择面板
     * @param index 0背景色, 1本地, 2图库
     */
    private void showBackgroundSelector(int index) {
        // Storage permission is requested with code 10100 when missing, and the call ends there.
        if (PermissionUtil.needStoragePermission()) {
            PermissionUtil.requestStoragePermission(this, 10100);
            return;
        }

        if (canvasEditor == null || canvasEditor.getEditLayout() == null) {
            return;
        }

        // If the shared picker is already open in background mode 1, nothing happens, so a second
        // tap does not stack another popup.
        if (SelectPhotoPopupWindow.getInstance() != null && SelectPhotoPopupWindow.getInstance().isShowing() && SelectPhotoPopupWindow.getInstance().mode == 1) {
            return;
        }
        // The background function stays disabled, and the title bar's left and right buttons too,
        // until onSelectBackgroundDismissed.
        bottomBar.setFunctionEnabled(1, false);
        resetToMainState();
        titleBar.setActionState(EditTitleBar.ActionState.SHOW_BG_SELECTOR);
        titleBar.setLeftEnable(false);
        titleBar.setTvRightEnable(false);
        // Mode 6 opens the picker in mode 3, every other launch type in mode 1.
        if (launchType == 6) {
            SelectPhotoPopupWindow.show(canvasEditor.getEditLayout(), 3);
        } else {
            SelectPhotoPopupWindow.show(canvasEditor.getEditLayout(), 1);
        }
        SelectPhotoPopupWindow bgPopup = SelectPhotoPopupWindow.getInstance();
        bgPopup.switchTab(index);
        if (canvasEditor.getCanvasModel().data.background != null &&
                canvasEditor.getCanvasModel().data.background.colour != null &&
                canvasEditor.getCanvasModel().data.background.colour.colors != null &&
                canvasEditor.getCanvasModel().data.background.colour.colors.size() > 0 &&
                !TextUtils.isEmpty(canvasEditor.getCanvasModel().data.background.colour.colors.get(0))) {
            bgPopup.setColorIndex(FormatUtils.toColorInt(canvasEditor.getCanvasModel().data.background.colour.colors.get(0)));
        }

        //切换背景取消时恢复到切换前
        if (canvasEditor.getCanvasModel().data.background != null) {
            // originalBackground is both the start of the undo step in applyBackground and the
            // state restoreOriginalBackground returns to when the close button is used.
            originalBackground = canvasEditor.getCanvasModel().data.background.clone();
        }
        canvasEditor.getEditLayout().getViewContainer().setFullFrameVisible(false);

        bgPopup.setOnSelectBackgroundListener((isRepeat, bgType, url, localPath, bgColor, textureURI) -> onBackgroundSelected(isRepeat, bgType, url, localPath, bgColor, textureURI));
        fitCanvasToHeight(bgPopup.getPeekHeight());
        canvasEditor.getEditLayout().setEnabled(false);
        bgPopup.setOnDismissListener(() -> onSelectBackgroundDismissed());
        bgPopup.setOnCloseListener(() -> restoreOriginalBackground());
    }

    /**
     * Common way back to the main state: all panels, bars, fragments and popups close, the
     * selection is cleared from the layout and from both fields, and selectBarView(null) also
     * enables the title bar. It does not cancel an unfinished image edit on the photo;
     * onBgColorClickInternal does that before calling here.
     */
    private void resetToMainState() {
        detachFragment();
        ViewVisibilityUtils.show(bottomBar);
        ViewVisibilityUtils.hide(textBar);
        ViewVisibilityUtils.hide(watermarkBar);
        hideBgBar();
        ViewVisibilityUtils.hide(fragmentContainer);
        if (selectPhotoFragment != null) {
            selectPhotoFragment.notifyClose();
        }
        ViewVisibilityUtils.hide(transparencyPopup);
        dismissElementCommonWindow();
        dismissSelectPhotoWindow();
        if (canvasEditor != null && canvasEditor.getEditLayout() != null) {
            canvasEditor.getEditLayout().setSelectedEditView(null);
        }
        selectBarView(null);
        StickyPopupWindow.setAutoDismiss(true);
        EditStickyPopup.dismissIfShowing();
        selectedElement = null;
        selectedGroup = null;
        titleBar.setModeState(0, false, launchType == 6, launchType == 6 || launchType == 7);
        // 状态重置
        editHelper.reset();
        pendingAction = actionNone;
    }

    /**
     * A logged-out user is sent to login with the save recorded as pending; onEventResult resumes
     * it after the login.
     */
    private void onSaveClick(View view) {
        if (!UserCache.getInstance().isUserLogin()) {
            PendingToolStore.getInstance().setPendingAction(PendingToolStore.ACTION_SAVE);
            NavigationUtils.toLogin(this);
        } else {
            saveWork();
        }
    }

    /**
     * 多选元素时的弹窗
     */
    private void showElementCommonWindow() {
        // Built once and reused; shown at the bottom only when not already showing and a window
        // exists.
        if (elementCommonWindow == null) {
            elementCommonWindow = new EditCommonClosePopup(this, this);
            elementCommonWindow.setOnEditCommonCloseListener(() -> onCloseEditPanelAction());
        }

        if (elementCommonWindow != null && !elementCommonWindow.isShowing() &&
            getWindow() != null && getWindow().getDecorView() != null) {
            elementCommonWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 文字编辑栏隐藏时取消选中
     */
    private void onTextBarHidden() {
        // Hiding the text bar drops the selection and returns to the main state.
        editLayout.setSelectedEditView(null);
        resetToMainState();
    }

    /**
     * The shared picker closes, and the cropped file becomes a centerCrop background with the
     * crop's offset, uniform scale and rotation.
     */
    private void onCropComplete(String storePath, float angle, float left, float top, double scale) {
        SelectPhotoPopupWindow.dismissInstance();
        CanvasTransform transform = new CanvasTransform();
        transform.left = left;
        transform.top = top;
        transform.scaleY = transform.scaleX = (float) scale;
        transform.rotate = angle;
        canvasEditor.setBackgroundWithTransform("centerCrop", storePath, "", transform, true);
    }

    /**
     * The cast expects a photo element; the image bar that leads here is opened for photos.
     */
    private void showFilterFragment() {
        filterFragment = new EditFilterFragment();
        filterFragment.setElement((PhotoEditElement) selectedElement);
        showFragment((Fragment) filterFragment);
    }

    /**
     * The splice panel opens in mode 6 with more than one splice photo, the free panel otherwise,
     * the same rule onShrink uses.
     */
    private void showSpliceWindowForCount() {
        showSpliceWindow(launchType == 6 && spliceElements.size() > 1 ? EditSpliceTemplateWndView.TYPE_SPLICE : EditSpliceTemplateWndView.TYPE_FREE);
    }

    /**
     * 图库
     * @param tagId
     * @param view
     * @param replace
     */
    private void showGalleryWindow(long tagId, View view, boolean replace) {
        // The recent tab opens when the default tag 0 is asked for and any recently used sticky
        // exists; otherwise the tag's own tab opens. The replace flag makes the gallery
        // single-select.
        EditStickyPopup.dismissIfShowing();
        dismissElementCommonWindow();
        ViewVisibilityUtils.hide(fragmentContainer);
        hideBgBar();
        detachFragment();
        ViewVisibilityUtils.hide(textBar);
        ViewVisibilityUtils.hide(watermarkBar);
        ViewVisibilityUtils.hide(transparencyPopup);
        List<RecentlyUsedStickyModel> resultList = LitePal.order("time desc").find(RecentlyUsedStickyModel.class);
        GalleryPopupWindow galleryWnd;
        if (resultList != null && resultList.size() != 0 && tagId == 0L) {
            galleryWnd = GalleryPopupWindow.showRecent(view, titleBar, 0);
        } else {
            galleryWnd = GalleryPopupWindow.showWithTag(tagId, view, titleBar, 1);
        }

        galleryWnd.setOnSelectedGalleryListener(this);
        galleryWnd.setSingleSelect(replace);
        galleryWnd.setOnDismissListener(() -> onGalleryDismissed());
        galleryWnd.setOnCloseClickListener(() -> onGalleryCloseAction());
        galleryWnd.setOnGallerySelectListener(this);
    }

    /**
     * 显示图片编辑栏
     */
    private void showImageBar() {
        // Shows the photo tool bar alone: every other bar and popup is hidden, and bar button
        // selection is cleared, which also enables the title bar.
        detachFragment();
        ViewVisibilityUtils.hide(fragmentContainer);
        selectBarView(null);
        ViewVisibilityUtils.show(imageBar);
        ViewVisibilityUtils.hide(textBar);
        ViewVisibilityUtils.hide(watermarkBar);
        ViewVisibilityUtils.hide(transparencyPopup);
        hideBgBar();
        EditStickyPopup.dismissIfShowing();
        dismissElementCommonWindow();
        hideSpliceWindow();
        dismissSelectPhotoWindow();
    }

    /**
     * An SVG whose only color is #999999 is recolored #333333; the list argument is not read, and
     * the colors are taken from the element again.
     */
    private static void applyDefaultSvgColor(SvgEditElement svgElement, List list) {
        if (svgElement.getColorList().size() == 1 && svgElement.getColorList().get(0) == FormatUtils.toColorInt("#999999")) {
            svgElement.setColor(0, FormatUtils.toColorInt("#333333"), false);
        }
    }

    /**
     * Replaces whatever is in the container and keeps it in currentFragment for later detach or
     * remove. commitAllowingStateLoss lets the change go through after state has been saved, at
     * the cost of not restoring it later.
     */
    private void showFragment(Fragment fragment) {
        fragmentContainer.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameContainer, fragment);
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
        titleBar.setEnabled(false);
    }

    /**
     * Storage permission is requested with code 10100 when missing, and the call ends there.
     */
    private void showSelectPhotoWindow(int mode, boolean replace, boolean limitSingle, boolean cropEnabled, Runnable runnable) {
        if (PermissionUtil.needStoragePermission()) {
            PermissionUtil.requestStoragePermission(this, 10100);
            return;
        }
        titleBar.setEnabled(false);
        // A showing window is reused with its flags and listeners updated; otherwise a new one is
        // built. In mode 6 the canvas is fitted above its peek height, and the dismiss listener
        // runs the given follow-up.
        if (selectPhotoWindow == null || !selectPhotoWindow.isShowing()) {
            selectPhotoWindow = new SelectPhotoPopupWindow(this);
        }
        selectPhotoWindow.applyOriginal = replace;
        selectPhotoWindow.limitSingle = limitSingle;
        selectPhotoWindow.setCropEnabled(cropEnabled);
        selectPhotoWindow.setOnSelectPhotoListener(this);
        selectPhotoWindow.setOnDismissListener(() -> onElementWindowDismissed(runnable));
        if (6 == launchType) {
            fitCanvasToHeight(selectPhotoWindow.getPeekHeight());
        }
        selectPhotoWindow.showAtView(editLayout, mode);
    }

    /**
     * The element is set only for photos, but the fragment is shown in every case.
     */
    private void showPhotoTransformFragment() {
        EditPhotoTransformFragment fragment = photoTransformFragment = new EditPhotoTransformFragment();
        if (selectedElement instanceof PhotoEditElement) {
            fragment.setEditElement((PhotoEditElement) selectedElement);
        }
        showFragment((Fragment) photoTransformFragment);
    }

    /**
     * 为会员素材添加水印标记
     */
    private void applyWatermarkTops() {
        // Each element with a nonzero VIP flag gets a watermark overlay: repeat-mode groups use
        // bg_watermark, all others bg_watermark2.
        if (canvasEditor == null || canvasEditor.getElements() == null || canvasEditor.getElements().isEmpty()) {
            return;
        }
        for (EditElement e : canvasEditor.getElements()) {
            if (WatermarkUtils.getVipFlag(e.getCustomData()) != 0) {
                if (10 == e.getElementType()
                        && TextUtils.equals("repeat", ((CanvasGroupContent) e.getContentData()).mode)) {
                    e.setCustomTopView(new WatermarkView(this, R.drawable.bg_watermark));
                    continue;
                }
                e.setCustomTopView(new WatermarkView(this, R.drawable.bg_watermark2));
            }
        }
    }

    /**
     * The same flow as showGalleryWindow with the Pixabay gallery, which onFunctionSelected uses
     * on overseas builds; the replace flag keeps the window open after a pick.
     */
    private void showSelectPhotoWindowVariant(long tagId, View view, boolean replace) {
        EditStickyPopup.dismissIfShowing();
        dismissElementCommonWindow();
        ViewVisibilityUtils.hide(fragmentContainer);
        hideBgBar();
        detachFragment();
        ViewVisibilityUtils.hide(textBar);
        ViewVisibilityUtils.hide(watermarkBar);
        ViewVisibilityUtils.hide(transparencyPopup);
        List<RecentlyUsedStickyModel> resultList = LitePal.order("time desc").find(RecentlyUsedStickyModel.class);
        PixabayGalleryPopupWindow galleryWnd;
        if (resultList != null && resultList.size() != 0 && tagId == 0L) {
            galleryWnd = PixabayGalleryPopupWindow.showRecent(view, titleBar, 0);
        } else {
            galleryWnd = PixabayGalleryPopupWindow.showWithTag(tagId, view, titleBar, 1);
        }
        galleryWnd.setOnSelectedGalleryListener(this);
        galleryWnd.setKeepOpen(replace);
        galleryWnd.setOnDismissListener(() -> onPixabayDismissed());
        galleryWnd.setOnCloseClickListener(() -> onPixabayClose());
        galleryWnd.setOnGallerySelectListener(this);
    }

    /**
     * A color of 100 without repeat opens the custom color picker instead of applying anything.
     */
    private void onBackgroundSelected(boolean isRepeat, int bgType, String url, String localPath, int bgColor, String textureURI) {
        if (100 == bgColor && !isRepeat) {
            showBackgroundColorPicker();
            return;
        }
        applyBackground(bgType, url, localPath, bgColor, textureURI, isRepeat);
        if (bgType != 1 && bgType != 2) {
            titleBar.setActionState(EditTitleBar.ActionState.SELECT_BG_COLOR);
        } else {
            titleBar.setActionState(EditTitleBar.ActionState.SELECT_BG_PHOTO);
        }
    }

    /**
     * Storage permission is requested with code 10100 when missing, and the fragment is not shown.
     */
    private void showSelectPhotoFragment() {
        if (PermissionUtil.needStoragePermission()) {
            PermissionUtil.requestStoragePermission(this, 10100);
            return;
        }
        showFragment((Fragment) (selectPhotoFragment = new EditSelectPhotoFragment()));
        selectPhotoFragment.setElement(selectedElement);
        if (selectedElement instanceof PhotoEditElement) {
            // For a photo, pendingAction freezes the selection until the fragment closes, and
            // image edit mode starts only when the matting flag is 0.
            pendingAction = actionImageEdit;
            int mattingFlag = WatermarkUtils.getMattingFlag(selectedElement.getCustomData());
            if (mattingFlag == 0) {
                ((PhotoEditElement) selectedElement).enterImageEditMode(false);
            }
            titleBar.setEnabled(false);
            selectPhotoFragment.setOnPhotoSelectedListener(new EditSelectPhotoFragment.OnPhotoSelectedListener() {
                @Override
                public void onPhotoSelected(String path) {
                    PhotoEditElement element = (PhotoEditElement) selectedElement;
                    // With matting flag 1 the picked file goes to the matting screen, whose result
                    // onEventResult handles as case 70; otherwise it replaces the photo and clears
                    // the smart mark. Either way the path is stored as the element's detect value.
                    if (1 == mattingFlag) {
                        Bitmap bitmap = ToolMenuManager.getInstance().loadBitmap(path);
                        if (bitmap != null) {
                            boolean isPng = TextUtils.equals(StringUtils.getFileExtension(path), "png");
                            PhotoMattingActivity.startWithBitmap(EditActivity.this, bitmap, isPng, 1, PhotoMattingActivity.ACTION_RETURN_TO_EXTERNAL_DATA);
                        }
                    } else {
                        WatermarkUtils.replacePhoto(element, path);
                        element.setSmartMarked(false);
                    }
                    DesignEditManager.getInstance().setDetectValue(element.getName(), path);
                }
            });
            selectPhotoFragment.setOnCloseListener(() -> cancelPendingPhotoSelect());
            // The business import offer appears when a logged-in user opens a photo that the
            // page's detect info covers.
            DesignTemplateDetectInfo info = loadDetectInfo();
            if (UserCache.getInstance().isUserLogin() && DesignEditManager.getInstance().hasBusinessDetect(selectedElement, info)) {
                showBusinessImportWindow();
            }
        }
    }

    /**
     * Undoes what showBackgroundSelector locked: the background function, the canvas zoom and
     * touch, and the title bar buttons.
     */
    private void onSelectBackgroundDismissed() {
        bottomBar.setFunctionEnabled(1, true);
        titleBar.setModeState(0, false, launchType == 6, launchType == 6 || launchType == 7);
        resetCanvasZoom();
        canvasEditor.getEditLayout().setEnabled(true);
        titleBar.setLeftEnable(true);
        titleBar.setTvRightEnable(true);
        titleBar.setEnabled(true);
    }

    /**
     * Only TYPE_TEMPLATE, TYPE_SPLICE and TYPE_FREE are accepted. The template type keeps the
     * canvas at full size; the other two fit it above the panel's normal height.
     */
    private void showSpliceWindow(int type) {
        if (canvasEditor == null || editLayout == null) {
            return;
        }
        if (spliceElements == null || spliceElements.isEmpty()) {
            return;
        }
        if (type != EditSpliceTemplateWndView.TYPE_TEMPLATE && type != EditSpliceTemplateWndView.TYPE_SPLICE
                && type != EditSpliceTemplateWndView.TYPE_FREE) {
            return;
        }
        spliceWndView.setVisibility(View.VISIBLE);
        spliceWndView.setSpliceType(type);
        spliceWndView.setSpliceImageCount(spliceElements.size());
        spliceWndView.setOnSpliceTemplateWndViewListener(this);
        if (type != EditSpliceTemplateWndView.TYPE_TEMPLATE) {
            fitCanvasToHeight(spliceWndView.getNormalHeight());
        }
    }

    /**
     * With no saved background this falls back to a white repeat background; otherwise every saved
     * field, frame, stroke and effects included, is applied again.
     */
    private void restoreOriginalBackground() {
        CanvasBackground background = originalBackground;
        if (background == null) {
            canvasEditor.setBackground("repeat", "", "#ffffff", false);
        } else {
            CanvasTexture texture = background.texture;
            canvasEditor.setBackground(texture.mode, texture.uri, background.colour.colors.get(0), background.transform,
                    background.maskURI, background.frame, background.stroke, background.shadow, background.effectLayers, false);
        }
    }

    /**
     * 贴纸
     * @param tagId
     * @param view
     * @param replace
     */
    private void showStickyWindow(long tagId, View view, boolean replace) {
        // Same flow as showGalleryWindow for stickers; the replace flag puts the sticker window in
        // edit mode, so a pick replaces the selected element.
        EditStickyPopup.dismissIfShowing();
        dismissElementCommonWindow();
        ViewVisibilityUtils.hide(fragmentContainer);
        hideBgBar();
        detachFragment();
        ViewVisibilityUtils.hide(textBar);
        ViewVisibilityUtils.hide(watermarkBar);
        ViewVisibilityUtils.hide(transparencyPopup);
        List<RecentlyUsedStickyModel> resultList = LitePal.order("time desc").find(RecentlyUsedStickyModel.class);
        StickyPopupWindow stickyWnd;
        if (resultList != null && resultList.size() != 0 && tagId == 0L) {
            stickyWnd = StickyPopupWindow.showRecent(view, titleBar, 0);
        } else {
            stickyWnd = StickyPopupWindow.showWithTag(tagId, view, titleBar, 1);
        }
        stickyWnd.setOnSelectedStickyListener(this);
        stickyWnd.setEditMode(replace);
        stickyWnd.setOnDismissListener(() -> onStickyDismissed());
        stickyWnd.setOnCloseClickListener(() -> onStickyClose());
        stickyWnd.setOnStickySelectListener(this);
    }

    /**
     * 显示SVG贴纸样式面板
     */
    private void showSvgStyleWindow() {
        // The other panels close before the selection is checked, so with no SVG selected the
        // screen is simply cleared.
        dismissElementCommonWindow();
        dismissSelectPhotoWindow();
        hideSpliceWindow();
        ViewVisibilityUtils.hide(fragmentContainer);
        hideBgBar();
        detachFragment();
        ViewVisibilityUtils.hide(textBar);
        ViewVisibilityUtils.hide(watermarkBar);
        ViewVisibilityUtils.hide(transparencyPopup);
        SvgEditElement svgElement = (SvgEditElement) selectedElement;
        if (svgElement == null) {
            return;
        }
        CanvasSvgContent contentData = (CanvasSvgContent) svgElement.getContentData();
        CanvasStroke imageStroke = contentData.imageStroke;
        // Old stroke and corner are cloned, or defaulted to new objects when absent, before the
        // popup opens, so commitSvgStyleChanges can compare against them on dismiss.
        CanvasStroke oldStroke = imageStroke != null ? imageStroke.clone() : new CanvasStroke();
        CanvasRoundCorner imageRoundCorner = contentData.imageRoundCorner;
        CanvasRoundCorner oldCorner = imageRoundCorner != null ? imageRoundCorner.clone() : new CanvasRoundCorner();
        EditStickyPopup stickyPopup = EditStickyPopup.showPopup(this, canvasEditor, svgElement, editHelper, titleBar);
        svgElement.getColorListAsync(list -> applyColorList(stickyPopup, list));
        // Colors are requested twice, once at once and again 30 ms later through loadSvgColors;
        // each result fills the popup's swatches.
        titleBar.postDelayed(() -> loadSvgColors(svgElement, stickyPopup), 30L);
        stickyPopup.setOnCloseClickListener(view -> onGalleryClose(view));
        stickyPopup.setOnDismissListener(() -> commitSvgStyleChanges(contentData, oldStroke, svgElement, oldCorner));
        stickyPopup.setOnSelectedStickyListener(this);
        // Auto dismiss of the sticker window is turned off while this popup is open;
        // resetToMainState turns it back on.
        StickyPopupWindow.setAutoDismiss(false);
    }

    /**
     * Branches on launchType to open the flow the screen was started for: 0 marks detected photos
     * and shows the text guide once, 2 shows the mark tool, 8 stickers, 3 watermark templates, 4
     * the background frame popup, 5 text input, and 6 or 7 the splice setup.
     */
    @Override
    public void onElementsCleared() {
        if (titleBar != null) {
            titleBar.setModeState(0, false, 6 == launchType, 6 == launchType || 7 == launchType);
        }
        if (launchType == 0) {
            List<DesignDetectItem> detectItems = loadDetectItems();
            if (detectItems != null && !detectItems.isEmpty()) {
                // When there are no detection items, spliceElements keeps its previous value.
                spliceElements = matchDetectedElements(detectItems);
            }
            applyDetectedItems(spliceElements);
            if (PreferenceUtils.getBoolean("PREF_SHOW_EDIT_COMMON_GUIDE", true)) {
                EditGuidePopup guidePopup = new EditGuidePopup(this);
                guidePopup.showStep(EditGuidePopup.STEP_TEXT_GUIDE);
                guidePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                PreferenceUtils.putBoolean("PREF_SHOW_EDIT_COMMON_GUIDE", false);
            }
        } else if (2 == launchType) {
            markToolView.setVisibility(View.VISIBLE);
        } else if (8 == launchType) {
            showStickyWindow(0L, titleBar, false);
        } else if (3 == launchType) {
            showWatermarkTemplates();
        } else if (4 == launchType) {
            addBackgroundPicker();
        } else if (5 == launchType) {
            showTextInput();
        } else if (6 == launchType || 7 == launchType) {
            // Splice photos come from the manager's detection items. Each gets its controls set
            // and a thin grid frame, and the splice panel opens on the next layout pass.
            List<PhotoEditElement> elements = matchDetectedElements(DesignEditManager.getInstance().getDetectItems());
            spliceElements = elements;
            if (elements != null && !elements.isEmpty()) {
                editLayout.post(() -> showSpliceWindowForCount());
                for (PhotoEditElement e : spliceElements) {
                    updateSpliceElementControls(e);
                    applyGroupTextOrIgnore(e, EditSpliceTemplateWndView.GRID_FRAME_THIN);
                }
                boolean showGuide = PreferenceUtils.getBoolean("PREF_SHOW_EDIT_SPLICE_GUIDE", true);
                // The long-click guide is shown once, and only when there is more than one splice
                // photo.
                if (spliceElements.size() > 1 && showGuide) {
                    EditGuidePopup guidePopup = new EditGuidePopup(this);
                    guidePopup.showStep(EditGuidePopup.STEP_LONG_CLICK_GUIDE);
                    guidePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    PreferenceUtils.putBoolean("PREF_SHOW_EDIT_SPLICE_GUIDE", false);
                }
            }
        }
    }

    /**
     * With replace, the selected photo is swapped: http URLs load remotely, a photo with matting
     * flag 1 goes through the matting screen, and other local paths replace it directly and drop
     * the smart mark; the value is stored as the detect value. Without replace a new photo is
     * added.
     */
    @Override
    public void onPhotoSelected(String imgurl, int isVip, int thumb, boolean replace) {
        if (replace) {
            // 单个的图片替换
            if (selectedElement != null) {
                PhotoEditElement element = (PhotoEditElement) selectedElement;
                if (imgurl.startsWith("http")) {
                    element.replaceImageUrl(imgurl, true);
                } else if (1 == WatermarkUtils.getMattingFlag(element.getCustomData())) {
                    // 抠图
                    Bitmap bitmap = ToolMenuManager.getInstance().loadBitmap(imgurl);
                    if (bitmap != null) {
                        PhotoMattingActivity.startWithBitmap(this, bitmap, TextUtils.equals(StringUtils.getFileExtension(imgurl), "png"), 1, PhotoMattingActivity.ACTION_RETURN_TO_EXTERNAL_DATA);
                    }
                } else {
                    WatermarkUtils.replacePhoto(element, imgurl);
                    element.setSmartMarked(false);
                }
                DesignEditManager.getInstance().setDetectValue(element.getName(), imgurl);
            }
        } else {
            if (canvasEditor != null && canvasEditor.getEditLayout() != null) {
                WatermarkUtils.addPhoto(canvasEditor, canvasEditor.getEditLayout(), isVip, thumb, imgurl, false);
            }
        }
    }

    /**
     * Undo availability follows the lock state, and a snapshot save runs with no callback.
     */
    @Override
    public void onLockChanged(boolean isLocked) {
        titleBar.setUndoEnabled(isLocked);
        // 保存当前画布快照
        saveCanvasAsImage(null);
    }

    /**
     * The splice panel opens in mode 6 with more than one splice photo, the free panel otherwise.
     */
    @Override
    public void onShrink() {
        int type;
        if (6 == launchType && spliceElements != null && spliceElements.size() > 1) {
            type = EditSpliceTemplateWndView.TYPE_SPLICE;
        } else {
            type = EditSpliceTemplateWndView.TYPE_FREE;
        }
        showSpliceWindow(type);
    }

    /**
     * A shown grid refits the canvas above the splice panel; a hidden one restores the full size.
     */
    @Override
    public void onGridVisibilityChanged(boolean show) {
        if (show) {
            if (spliceWndView != null) {
                fitCanvasToHeight(spliceWndView.getNormalHeight());
            }
        } else {
            resetCanvasZoom();
        }
    }

    /**
     * The clicked bar's own selected state is kept, all six are cleared, then it is restored;
     * callers set it to true right after. A null bar means panels are closing, so the title bar is
     * enabled.
     */
    public void selectBarView(EditBarView barView) {
        boolean isSelected = barView != null ? barView.isSelected() : false;
        filterBarView.setSelected(false);
        transparencyBarView.setSelected(false);
        colorBarView.setSelected(false);
        shearBarView.setSelected(false);
        replaceBarView.setSelected(false);
        frameBarView.setSelected(false);
        if (barView != null) {
            barView.setSelected(isSelected);
        } else {
            titleBar.setEnabled(true);
        }
        // 按屏幕宽度调整fragment容器高度
        int baseHeight = DisplayUtils.dp2px(215.0F);
        int screenWidth = DisplayUtils.getScreenWidth(this);
        // Above a 375dp wide screen the container grows in proportion. Example: at 2.625 density
        // 375dp is about 984 px and 215dp about 564 px, so a 1080 px screen gives about 1080 / 984
        // * 564 = 619 px.
        float height = screenWidth > DisplayUtils.dp2px(375.0F) ? screenWidth * 1.0F / DisplayUtils.dp2px(375.0F) * baseHeight : baseHeight;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fragmentContainer.getLayoutParams();
        layoutParams.height = (int) height;
        layoutParams.bottomMargin = 0;
        fragmentContainer.setLayoutParams(layoutParams);
    }

    /**
     * Title bar tool ids: 0 undo, 1 redo, 2 delete, 4 copy menu, 5 layer popup, 6 background crop,
     * 8 VIP page, 9 load elements from exported JSON, 10 box selection, 11 canvas size and 12
     * ungroup.
     */
    @Override
    public void onToolClick(View v, int id) {
        switch (id) {
            case 0:
                if (canvasEditor != null) {
                    canvasEditor.undo();
                }
                break;
            case 1:
                if (canvasEditor != null) {
                    canvasEditor.redo();
                }
                break;
            case 2:
                if (canvasEditor != null) {
                    // Delete takes the group first, then the single element, then the box
                    // selection, whichever is set first; the main state is restored in every case.
                    if (selectedGroup != null) {
                        canvasEditor.removeElementsWithUndo(selectedGroup);
                    } else if (selectedElement != null) {
                        canvasEditor.removeElementsWithUndo(selectedElement);
                    } else if (selectedElements != null && !selectedElements.isEmpty()) {
                        canvasEditor.removeElementsWithUndo(selectedElements);
                    }
                }
                resetToMainState();
                break;
            case 4:
                if (canvasEditor != null && v != null) {
                    EditCopyPopup popup = new EditCopyPopup(this, this);
                    popup.showAsDropDown(v, (int) (v.getWidth() / 2 - getResources().getDimension(R.dimen.edit_copy_wnd_xoffset)), 0);
                    popup.setOnEditCopyListener(new EditCopyPopup.OnEditCopyListener() {
                        @Override
                        public void onCopyToOtherPage() {
                            // Copying to another page is VIP only. The targets are exported as
                            // JSON, and the first successful copy shows the paste guide once.
                            if (!UserCache.getInstance().isVip()) {
                                NavigationUtils.toVipPage(EditActivity.this, "vippage_copy_element_to_other");
                            } else {
                                List<EditElement> elements = new ArrayList<>();
                                if (selectedGroup != null) {
                                    elements.add(selectedGroup);
                                } else if (selectedElement != null) {
                                    elements.add(selectedElement);
                                } else if (selectedElements != null && !selectedElements.isEmpty()) {
                                    elements.addAll(selectedElements);
                                }

                                if (!elements.isEmpty()) {
                                    LoadingDialogUtils.showLoading(EditActivity.this, "\u590d\u5236\u4e2d", 1);
                                    DesignEditManager.getInstance().exportElementsJson(elements, new ResultCallback<Boolean>() {
                                        @Override
                                        public void onComplete(Boolean ok) {
                                            LoadingDialogUtils.dismiss();
                                            // 首次复制成功时显示粘贴引导
                                            if (ok && PreferenceUtils.getUserBoolean("PREF_SHOW_ELEMENT_PASTE_GUIDE", true)
                                                    && getWindow() != null && getWindow().getDecorView() != null) {
                                                new PasteGuidePopup(EditActivity.this)
                                                        .showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                                                PreferenceUtils.putUserBoolean("PREF_SHOW_ELEMENT_PASTE_GUIDE", false);
                                            }
                                            ToastUtils.showToastById(ok ? R.string.copy_succeed : R.string.copy_failed);
                                        }
                                    });
                                }
                            }

                            popup.dismiss();
                        }

                        @Override
                        public void onCopyToCurrentPage() {
                            // On the same page a single target is copied with copyElement, and a
                            // box selection through pasteWithUndo, which returns the new elements.
                            // For non-VIP users, copies of VIP material get a watermark overlay.
                            List<EditElement> elements = new ArrayList<>();
                            if (selectedGroup != null) {
                                elements.add(canvasEditor.copyElement(selectedGroup));
                            } else if (selectedElement != null) {
                                elements.add(canvasEditor.copyElement(selectedElement));
                            } else if (selectedElements != null && !selectedElements.isEmpty()) {
                                elements = canvasEditor.pasteWithUndo(selectedElements);
                            }
                            // 非会员需要给拷贝的会员素材添加水印
                            if (elements != null && !elements.isEmpty()) {
                                for (EditElement e : elements) {
                                    if (e == null) {
                                        continue;
                                    }
                                    int vipFlag = WatermarkUtils.getVipFlag(e.getCustomData());
                                    if (!UserCache.getInstance().isVip() && vipFlag != 0) {
                                        e.setCustomTopView(new WatermarkView(EditActivity.this, R.drawable.bg_watermark2));
                                    }
                                }
                            }
                            popup.dismiss();
                        }
                    });
                }
                break;
            case 5: {
                // 显示图层编辑浮窗
                EditLayerPopup popup = new EditLayerPopup(this, canvasEditor);
                popup.setLayer(selectedGroup == null ? selectedElement : selectedGroup);
                // Centers the popup under the layer button: half the popup width minus half of a
                // 30dp button. Example: a 200dp popup at 3x density is shifted 300 - 45 = 255 px
                // to the left.
                int offsetX = getResources().getDimensionPixelOffset(R.dimen.edit_layer_popup_width) / 2 - DisplayUtils.dp2px(30.0F) / 2;
                popup.showAsDropDown(titleBar.findViewById(R.id.editLayer), -offsetX, 0);
                break;
            }
            case 6:
                if (canvasEditor != null) {
                    // 显示背景图裁剪窗口
                    CropImagePopup crop = new CropImagePopup(this);
                    SelectPhotoPopupWindow photoWnd = SelectPhotoPopupWindow.getInstance();
                    if (photoWnd != null) {
                        // The crop source is the picker's remote URL on tab 2, its local path on
                        // tab 1, and otherwise the current background texture, taken from the
                        // design directory when the file exists there and from the resource domain
                        // when not.
                        int tabType = photoWnd.getTabType();
                        if (tabType == 2) {
                            crop.loadFromUrl(photoWnd.getSelectedRemoteUrl(), canvasEditor.getCanvasWidth(), canvasEditor.getCanvasHeight());
                        } else if (tabType == 1) {
                            crop.loadFromPath(photoWnd.getSelectedLocalPath(), canvasEditor.getCanvasWidth(), canvasEditor.getCanvasHeight());
                        } else {
                            CanvasBackground background = canvasEditor.getCanvasModel().data.background;
                            if (background == null) {
                                return;
                            }
                            String textureUri = background.texture.uri;
                            if (TextUtils.isEmpty(textureUri)) {
                                return;
                            }
                            EditContent content = DesignEditManager.getInstance().getCurrentContent();
                            EditContentItem itemData = content.itemList.get(currentPageIndex);
                            // 优先使用本地图片
                            String filePath = CacheKeyUtil.getDesignDirectory(rootPath, UserCache.getInstance().getUserId(), content.worksId, itemData.designId) + textureUri;
                            if (new File(filePath).exists()) {
                                crop.loadFromPath(filePath, canvasEditor.getCanvasWidth(), canvasEditor.getCanvasHeight());
                            } else {
                                crop.loadFromUrl(UrlUtils.join(canvasEditor.getResDomain(), textureUri), canvasEditor.getCanvasWidth(), canvasEditor.getCanvasHeight());
                            }
                        }
                    }
                    crop.showAtBottom(editLayout);
                    crop.setOnCropImageCompleteListener((path, rotate, left, top, scale) -> onCropComplete(path, rotate, left, top, scale));
                }
                break;
            case 8:
                NavigationUtils.toVipPage(this, "vippage_edit_title_bar");
                break;
            case 9:
                if (canvasEditor != null) {
                    DesignEditManager.getInstance().loadElementsFromJson();
                }
                break;
            case 10:
                if (canvasEditor != null) {
                    canvasEditor.enterBoxSelectMode();
                }
                break;
            case 11:
                //画布大小
                DesignSizeSelectionDialog.show(getSupportFragmentManager(), 1);
                break;
            case 12:
                // 解组
                if (canvasEditor != null && selectedGroup != null) {
                    // The custom data is read before the group is dissolved; for non-VIP users the
                    // members of a VIP group each get the VIP flag.
                    String customData = selectedGroup.getCustomData();
                    List<EditElement> elements = canvasEditor.ungroupWithUndo(selectedGroup);
                    int vipFlag = WatermarkUtils.getVipFlag(customData);
                    if (!UserCache.getInstance().isVip() && vipFlag != 0 && elements != null) {
                        for (EditElement ele : elements) {
                            WatermarkUtils.setVipFlag(ele, 1);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Icons ending in svg become SVG stickers directly, and other icons are loaded as bitmaps by
     * Glide first. In replace mode an element of the same kind is updated in place; any other kind
     * is removed and a new sticker is added.
     */
    @Override
    public void onStickySelected(long styleId, String icon, int colorCount, int fillColor, boolean replace, int isVip) {
        StickyPopupWindow.setAutoDismiss(false);
        if (icon.endsWith("svg")) {
            SvgEditElement ele;
            if (replace) {
                if (selectedElement instanceof SvgEditElement) {
                    ele = (SvgEditElement) selectedElement;
                    ele.loadImageUri(icon);
                    SvgEditElement svgElement = ele;
                    // Once the new SVG loads, a lone grey fill is darkened, and the sticker's tag
                    // id is written into its custom data.
                    ele.getColorListAsync(list -> applyDefaultSvgColor(svgElement, list));
                    showSvgStyleWindow();
                    //保存贴纸数据
                    EditElementCustomData customData = EditElementCustomData.create(ele.getCustomData());
                    if (customData.getData() != null) {
                        ((EditElementCustomData.StickyInfo) customData.getData()).setStickyTagId(styleId);
                        ele.setCustomData(customData.toJson());
                    }
                } else {
                    canvasEditor.removeElementsWithUndo(selectedElement);
                    ele = WatermarkUtils.addSvgSticky(canvasEditor, canvasEditor.getEditLayout(),
                        styleId, icon, colorCount, fillColor);
                }
            } else {
                // 将贴纸添加到画布中
                ele = WatermarkUtils.addSvgSticky(canvasEditor, canvasEditor.getEditLayout(),
                    styleId, icon, colorCount, fillColor);
            }

            // 变更水印样式
            if (!UserCache.getInstance().isVip() && isVip != 0) {
                NavigationUtils.showVipPrompt(this, "", "");
                WatermarkUtils.setVipFlag(ele, 1);
            } else {
                WatermarkUtils.setVipFlag(ele, 0);
            }
        } else {
            // The bitmap path also sets the VIP flag: 1 with a VIP prompt for a non-VIP user
            // picking VIP material, 0 otherwise, the same as the SVG branch.
            Glide.with(this).asBitmap().load(icon).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    boolean isPng = TextUtils.equals(StringUtils.getFileExtension(icon), "png");
                    PhotoEditElement ele;
                    if (replace) {
                        if (selectedElement instanceof PhotoEditElement) {
                            ((PhotoEditElement) selectedElement).replaceImageUrl(icon, true);
                            showImageBar();
                            ele = (PhotoEditElement) selectedElement;
                        } else {
                            canvasEditor.removeElementsWithUndo(selectedElement);
                            ele = WatermarkUtils.addPhotoSticky(canvasEditor, canvasEditor.getEditLayout(), bitmap, isPng, true, styleId);
                        }
                    } else {
                        ele = WatermarkUtils.addPhotoSticky(canvasEditor, canvasEditor.getEditLayout(), bitmap, isPng, true, styleId);
                    }
                    // 变更水印样式
                    if (!UserCache.getInstance().isVip() && isVip != 0) {
                        NavigationUtils.showVipPrompt(EditActivity.this, "", "");
                        WatermarkUtils.setVipFlag(ele, 1);
                    } else {
                        WatermarkUtils.setVipFlag(ele, 0);
                    }
                }
            });
        }
    }

    /**
     * The effect applies to the whole canvas, and its VIP flag follows the same rule as stickers.
     */
    @Override
    public void onEffectStyleSelected(CanvasEffectStyle style, int isVip) {
        canvasEditor.applyEffectStyle(style, false);
        if (!UserCache.getInstance().isVip() && isVip != 0) {
            NavigationUtils.showVipPrompt(this, "", "");
            WatermarkUtils.setEffectVipFlag(canvasEditor, 1);
        } else {
            WatermarkUtils.setEffectVipFlag(canvasEditor, 0);
        }
    }

    private void onGalleryDismissed() {
        resetToMainState();
    }

    private void onGalleryCloseAction() {
        resetToMainState();
    }

    /**
     * Selected text opens the text bar on it; a selected group is removed and a new text added in
     * its place; otherwise a text is added and the typeface download list is shown. The text bar
     * state goes back to 0 in every case.
     */
    @Override
    public void openKeyboard() {
        if (selectedElement instanceof CanvasTextElement) {
            textBar.show(canvasEditor, editHelper, (CanvasTextElement) selectedElement);
        } else if (selectedGroup != null) {
            canvasEditor.removeElementsWithUndo(selectedGroup);
            WatermarkUtils.addText(canvasEditor, canvasEditor.getEditLayout());
        } else {
            WatermarkUtils.addText(canvasEditor, canvasEditor.getEditLayout());
            textBar.showTypefaceDownload();
        }
        textBar.setState(0);
    }

    /**
     * 元素选中
     * @param state
     * @param element
     */
    @Override
    public void onElementInserted(int state, EditElement element) {
        // Groups go through onGroupElementRemoved with no member, which calls selectElement(-1,
        // null, group); other elements go straight to selectElement with the given state. Any
        // selection hides the mark tool.
        if (element instanceof CanvasEditElementGroup) {
            onGroupElementRemoved((CanvasEditElementGroup) element, 0, null);
        } else {
            selectElement(state, element, null);
        }
        markToolView.setVisibility(View.GONE);
    }

    /**
     * 选中模板
     * @param curGridFrame 拼接类型
     * @param designItem
     */
    @Override
    public void onTemplateSelected(int curGridFrame, DesignTemplateContent designItem) {
        // The template is ignored without splice photos or a current content.
        if (designItem == null) {
            return;
        }

        if (spliceElements == null || spliceElements.isEmpty()) {
            return;
        }
        EditContent editContent = DesignEditManager.getInstance().getCurrentContent();
        if (editContent == null) {
            return;
        }

        // Mode 6 with the splice type downloads the template JSON and moves the existing photos
        // into its layout; every other case rebuilds the content from the template and reloads
        // page 0.
        if (6 == launchType && EditSpliceTemplateWndView.TYPE_SPLICE == curGridFrame) {
            if (designItem.itemList == null || designItem.itemList.isEmpty() || TextUtils.isEmpty(designItem.itemList.get(0).jsonUrl)) {
                return;
            }
            FileDownloader.requestString(designItem.itemList.get(0).jsonUrl, new FileDownloader.ResultCallback() {
                @Override
                public void onResult(boolean result, String content) {
                    if (!result) {
                        return;
                    }

                    CanvasModel model = CanvasModel.parseFromJsonString(content);
                    boolean success = false;
                    if (model != null && model.data != null && model.data.contents != null && !model.data.contents.isEmpty()) {
                        // 调整画布大小
                        if (editContent.width != designItem.width || editContent.height != designItem.height) {
                            // The canvas is resized when the content's size differs from the
                            // template's, and the content then takes the model's width and height.
                            canvasEditor.adjustCanvasSize(1, 100, model.data.width, model.data.height, false);
                            editContent.width = model.data.width;
                            editContent.height = model.data.height;
                        }
                        // 记录模板信息
                        editContent.templateId = designItem.templateId;
                        editContent.name = designItem.name;
                        List<CanvasContent> photoContentList = new ArrayList<>();
                        for (CanvasContent c : model.data.contents) {
                            if (TextUtils.equals(c.type, "photo")) {
                                photoContentList.add(c);
                            }
                        }

                        // 照片数量相等才执行
                        if (spliceElements.size() == photoContentList.size()) {
                            // Photos map one to one by index, only when the counts match;
                            // otherwise the open_failed toast is shown.
                            for (int i = 0; i < photoContentList.size(); i++) {
                                CanvasTransform modelContentTransform = photoContentList.get(i).transform;
                                PhotoEditElement element = spliceElements.get(i);
                                element.setPosition(modelContentTransform.left, modelContentTransform.top);
                                // The scale is the target's displayed size over the photo's base
                                // size. Example: a template width of 500 at scaleX 1 on a photo
                                // whose base width is 250 gives a scale of 2.
                                element.setScale(modelContentTransform.width * modelContentTransform.scaleX / element.getContentData().transform.width
                                        , modelContentTransform.height * modelContentTransform.scaleY / element.getContentData().transform.height);
                                element.setImageTransform(0f, 0f, 0f, 1.0f);

                                updateSpliceElementControls(element);
                                if (spliceWndView != null && spliceWndView.getVisibility() == View.VISIBLE) {
                                    applyGroupTextOrIgnore(element, spliceWndView.getCurrentGridFrame());
                                }
                            }
                            if (spliceWndView != null && spliceWndView.getVisibility() == View.VISIBLE) {
                                fitCanvasToHeight(spliceWndView.getNormalHeight());
                            }
                            success = true;
                        }
                    }
                    if (!success) {
                        ToastUtils.showToastById(R.string.open_failed);
                    }
                }
            });
        } else {
            // Detection values are collected in detection order. Without detection items nothing
            // happens and no toast is shown.
            List<DesignDetectItem> detectItems = DesignEditManager.getInstance().getDetectItems();
            List<String> detectValues = null;
            if (detectItems != null && !detectItems.isEmpty()) {
                detectValues = new ArrayList<>();
                for (DesignDetectItem e : detectItems) {
                    detectValues.add(e.value);
                }
            }
            if (detectItems != null && !detectItems.isEmpty()) {
                LoadingDialogUtils.showLoading(this, "", 1);
                DesignEditManager.getInstance().updateEditContentDetect(editContent, designItem, detectValues, new ResultCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        LoadingDialogUtils.dismiss();
                        if (result) {
                            if (EditSpliceTemplateWndView.TYPE_SPLICE == curGridFrame) {
                                launchType = 6;
                            } else if (EditSpliceTemplateWndView.TYPE_FREE == curGridFrame) {
                                launchType = 7;
                            }
                            loadPage(0);
                        } else {
                            ToastUtils.showToastById(R.string.open_failed);
                        }
                    }
                });
            }
        }
    }

    /**
     * 关闭图片编辑栏
     */
    public void onBgColorClickInternal() {
        // The image bar's close button: any unfinished image edit on the photo is cancelled before
        // the reset.
        if (selectedElement != null && 1 == selectedElement.getElementType()) {
            ((PhotoEditElement) selectedElement).cancelImageEdit();
        }

        resetToMainState();
        editHelper.reset();
        titleBar.setEnabled(true);
    }

    /**
     * 裁剪照片
     */
    public void onShearClick() {
        // Crop for photos: image edit is cancelled and entered again with true, the transform
        // fragment opens and selection is frozen.
        if (selectedElement == null || selectedElement.getElementType() != 1) {
            return;
        }

        if (shearBarView.isSelected()) {
            return;
        }

        selectBarView(shearBarView);
        removeFragment();
        shearBarView.setSelected(true);
        ((PhotoEditElement) selectedElement).cancelImageEdit();
        ((PhotoEditElement) selectedElement).enterImageEditMode(true);
        showPhotoTransformFragment();
        pendingAction = actionImageEdit;
        // The bottom margin follows the same width scaling as selectBarView with a 197dp base; on
        // a screen up to 375dp wide it stays 197dp.
        float height = DisplayUtils.dp2px(197.0F);
        int screenWidth = DisplayUtils.getScreenWidth(this);
        float offset = screenWidth > DisplayUtils.dp2px(375.0F) ? height * (screenWidth * 1.0F / DisplayUtils.dp2px(375.0F)) : height;
        editHelper.setBottomMargin((int) offset);
    }

    /*
    底部功能栏的点击事件，根据索引选择不同的功能
     */
    @Override
    public void onFunctionSelected(int index) {
        // Bottom bar indexes: 0 recommended templates, 1 background selector, 2 gallery (Pixabay
        // overseas), 3 text, 4 stickers, 5 mark tool, 6 background transform, 7 background frame,
        // 8 watermark templates and 9 quick input.
        switch (index) {
            case 0:
                showRecommendTemplateDialog();
                break;
            case 1:
                showBackgroundSelector(0);
                break;
            case 2:
                if (DeviceUtil.isOverseas()) {
                    showSelectPhotoWindowVariant(0L, titleBar, false);
                    break;
                }
                showGalleryWindow(0L, titleBar, false);
                break;
            case 3:
                showTextInput();
                break;
            case 4:
                showStickyWindow(0L, titleBar, false);
                break;
            case 5:
                markToolView.setVisibility(View.VISIBLE);
                break;
            case 6: {
                // 调整背景图片的位置与缩放
                CanvasBgView bgView = canvasEditor.getBackgroundView();
                // Only a centerCrop background with a bitmap can be adjusted. The transform screen
                // gets the canvas aspect ratio and the current texture transform, and its result
                // returns with code 3004.
                if (bgView != null && TextUtils.equals(bgView.getTextureMode(), "centerCrop") && bgView.getTextureBitmap() != null) {
                    float areaRatio = (float) canvasEditor.getCanvasWidth() / canvasEditor.getCanvasHeight();
                    PhotoTransformActivity.startForResult(this, 3004, bgView.getTextureBitmap(), areaRatio, bgView.getTextureTransX(),
                            bgView.getTextureTransY(), bgView.getTextureScaleX(), bgView.getTextureRotate(), true, 1);
                    break;
                }
                ToastUtils.showToastById(R.string.background_not_supppoted_prompt);
                break;
            }
            case 7:
                addBackgroundPicker();
                break;
            case 8:
                showWatermarkTemplates();
                break;
            case 9:
                showQuickInputWindow("");
                break;
            default:
                break;
        }
    }

    /**
     * 滤镜
     */
    public void onFrameBarClick() {
        // Opens the filter fragment, ignored when the filter button is already selected.
        if (filterBarView.isSelected()) {
            return;
        }

        selectBarView(filterBarView);
        removeFragment();
        filterBarView.setSelected(true);
        showFilterFragment();
        editHelper.updateLayoutForElementType();
    }

    /**
     * Opens the style fragment for the selected photo. Any image edit is finished first and
     * pendingAction cleared, so selection works again.
     */
    public void onFrameStyleClick() {
        if (selectedElement == null || selectedElement.getElementType() != 1) {
            return;
        }

        if (frameBarView.isSelected()) {
            return;
        }

        selectBarView(frameBarView);
        removeFragment();
        frameBarView.setSelected(true);
        PhotoStyleFragment styleFragment = new PhotoStyleFragment();
        styleFragment.setEditor(canvasEditor, (PhotoEditElement) selectedElement);
        showFragment((Fragment) styleFragment);
        editHelper.updateLayoutForElementType();
        ((PhotoEditElement) selectedElement).finishImageEdit();
        pendingAction = actionNone;
    }

    /**
     * 选中元素抠图处理
     */
    public void onMattingClick() {
        // Finishes any image edit and sends the photo's current bitmap to the matting screen,
        // flagged as PNG when the source URI ends in png; the result arrives in onEventResult case
        // 70.
        if (selectedElement == null || selectedElement.getElementType() != 1) {
            return;
        }

        selectBarView(matteBarView);
        removeFragment();
        editHelper.reset();
        ((PhotoEditElement) selectedElement).finishImageEdit();
        pendingAction = actionNone;
        Bitmap bitmap = ((PhotoEditElement) selectedElement).getImageBitmap();
        if (bitmap != null) {
            boolean isPng = TextUtils.equals(StringUtils.getFileExtension(((CanvasPhotoContent) selectedElement.getContentData()).imageURI), "png");
            // 启动抠图编辑页面
            PhotoMattingActivity.startWithBitmap(this, bitmap, isPng, 1, PhotoMattingActivity.ACTION_RETURN_TO_EXTERNAL_DATA);
        }
    }

    /**
     * The search window's pick goes to onTextTemplatePicked, which also closes both windows.
     */
    @Override
    public void onPhotoPickRequested(SelectPhotoPopupWindow popupWindow) {
        // 显示图片搜索框
        PhotoSearchPopup searchPhotoWindow = new PhotoSearchPopup(this);
        searchPhotoWindow.showAtBottom(canvasEditor.getEditLayout());
        searchPhotoWindow.setOnSelectPhotoListener((url, isVip, thumb) -> onTextTemplatePicked(popupWindow, searchPhotoWindow, url, isVip, thumb));
    }

    /*
    替换图片
     */
    public void onTextClick() {
        // Stickers reopen the sticker window in replace mode. Other photos open the replace flow
        // after 250 ms through showPhotoTransformFragmentDelayed, which calls
        // showSelectPhotoFragment.
        if (selectedElement == null || selectedElement.getElementType() != 1) {
            return;
        }

        if (replaceBarView.isSelected()) {
            return;
        }

        selectBarView(replaceBarView);
        removeFragment();
        String customData = selectedElement.getCustomData();
        // 如果是贴纸，需要打开贴纸界面
        if (!TextUtils.isEmpty(customData) && EditElementCustomData.create(customData).isSticky()) {
            showStickyWindow(0L, canvasEditor.getEditLayout(), true);
            return;
        }
        replaceBarView.setSelected(true);
        editHelper.updateLayoutForElementType();
        canvasEditor.getEditLayout().postDelayed(() -> showPhotoTransformFragmentDelayed(), 250L);
    }

    /**
     * The same replace or add split as onPhotoSelected, without the matting and detect value
     * steps.
     */
    @Override
    public void onGallerySelected(String imgurl, int isVip, int thumb, boolean replace) {
        GalleryPopupWindow.setAutoDismiss(false);
        if (replace) {
            // 单个的图片替换
            if (selectedElement != null) {
                PhotoEditElement element = (PhotoEditElement) selectedElement;
                if (imgurl.startsWith("http")) {
                    element.replaceImageUrl(imgurl, true);
                } else {
                    WatermarkUtils.replacePhoto(element, imgurl);
                }
            }
        } else {
            if (canvasEditor != null && canvasEditor.getEditLayout() != null) {
                WatermarkUtils.addPhoto(canvasEditor, canvasEditor.getEditLayout(), isVip, thumb, imgurl, false);
            }
        }
    }

    /**
     * 透明度调整
     */
    public void onTransparencyClick() {
        // Finishes any image edit before the transparency fragment takes over; the cast expects
        // the photo that the image bar belongs to.
        if (transparencyBarView.isSelected()) {
            return;
        }

        selectBarView(transparencyBarView);
        removeFragment();
        transparencyBarView.setSelected(true);
        showTransparencyFragment();
        ((PhotoEditElement) selectedElement).finishImageEdit();
        pendingAction = actionNone;
        editHelper.updateLayoutForElementType();
    }

    /**
     * 点击多页列表中的某一页
     */
    @Override
    public void onElementClick(EditContentItem model, int position) {
        // Picking the page already open only closes the picker; another page is loaded first.
        if (currentPageIndex != position) {
            loadPage(position);
        }

        multiPageView.setVisibility(View.GONE);
        titleBar.setEnabled(true);
        bottomBar.setExpandViewEnable(true);
        bottomBar.setMultiPageEnable(true);
        pageSelectButton.setEnabled(true);
        editLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A positive height is passed to the text bar less pageOffset, the value recorded while the
     * keyboard was closed. Example: pageOffset 0 and a height of 900 gives 900.
     */
    @Override
    public void onKeyboardHeightChanged(int x, int y) {
        if (x > 0) {
            int offset = x - pageOffset;
            textBar.onKeyboardHeightChanged(offset);
        } else {
            pageOffset = x;
            textBar.onKeyboardHidden();
        }
    }

    /**
     * @param type
     * @param element
     */
    @Override
    public void onElementRemoved(int type, EditElement element) {
        // Handles a touch on an already selected element by type. Type 1: splice photos in mode 6
        // and smart-marked photos are ignored, stickers reopen the sticker window, and other
        // photos open the image bar and replace fragment. Type 3 reopens the text keyboard, type 2
        // opens stickers with the stored tag id (0 when none), and type 10 opens the watermark
        // bar.
        long stickerId = 0L;
        if (1 == type) {
            // 拼接编辑的照片不进行编辑
            if (6 == launchType && spliceElements != null && spliceElements.contains(element)) {
                return;
            }
            PhotoEditElement photoElement = (PhotoEditElement) element;
            if (!photoElement.isSmartMarked()) {
                //如果是贴纸，应该显示贴纸界面
                String customData = photoElement.getCustomData();
                if (!TextUtils.isEmpty(customData)) {
                    EditElementCustomData data = EditElementCustomData.create(customData);
                    if (data.isSticky()) {
                        showStickyWindow(data.getData() != null
                                ? ((EditElementCustomData.PhotoEffectInfo) data.getData()).getStickyTagId() : stickerId,
                                canvasEditor.getEditLayout(), true);
                        return;
                    }
                }
                showImageBar();
                showSelectPhotoFragment();
                editHelper.updateLayoutForElementType();
                replaceBarView.setSelected(true);
            }
        } else if (3 == type) {
            if (textBar.getState() != 0 && textBar.getVisibility() == View.VISIBLE) {
                resetEditPanels();
                textBar.show(canvasEditor, editHelper, (CanvasTextElement) selectedElement);
                textBar.showSoftInput();
            }
        } else if (2 == type) {
            //选中贴纸应该显示贴纸面板
            String customData = element.getCustomData();
            if (!TextUtils.isEmpty(customData)) {
                EditElementCustomData.StickyInfo info = (EditElementCustomData.StickyInfo) EditElementCustomData.create(customData).getData();
                if (info != null) {
                    stickerId = info.getStickyTagId();
                }
            }
            showStickyWindow(stickerId, canvasEditor.getEditLayout(), true);
        } else if (10 == type) {
            CanvasEditElementGroup groupElement = (CanvasEditElementGroup) element;
            if (groupElement != null && !((CanvasGroupContent) groupElement.getContentData()).memberSelectivity) {
                showWatermarkEditBar(!WatermarkController.getInstance().isRepeatEnabled() ? 2 : 1);
            }
        }
    }

    /**
     * Opens the sticker window in replace mode at the default tag.
     */
    @Override
    public void onReplacePhotoRequested() {
        showStickyWindow(0L, canvasEditor.getEditLayout(), true);
    }

    /**
     * Picks a single local photo; the result returns with code 3010 and becomes an image group in
     * onActivityResult.
     */
    @Override
    public void onClearTemplate() {
        //打开本地图片选择(只能选择一张图片)
        PhotoPickerActivity.launchPicker(this, 3010, false, 1, "");
    }

    /**
     * The three background bar buttons open the same selector on tabs 2, 1 and 0.
     */
    public void onBgGalleryClick() {
        showBackgroundSelector(2);
    }

    public void onBgPhotoClick() {
        showBackgroundSelector(1);
    }

    public void onBgDismissClick() {
        hideBgBar();
    }

    public void onBgColorClick() {
        showBackgroundSelector(0);
    }

    private void showPhotoTransformFragmentDelayed() {
        showSelectPhotoFragment();
    }

    /**
     * Only the selected text element updates the text bar's size display.
     */
    @Override
    public void onTextSizeChanged(CanvasTextElement element, float size) {
        if (element == selectedElement) {
            textBar.setTextSize(size);
        }
    }

    /**
     * 快速输入模板选中
     */
    @Override
    public void onQuickInputConfirmed(long templateId, int templateType, String templateJson, String detectinfo, String description, int isVip, String thumb) {
        // Type 1 applies a text style to the selected text or a new one, type 2 replaces the
        // selection with a text group built from the template JSON, and other types add nothing.
        // For type 1 the template id goes into the custom data with custom type 2.
        EditElement element;
        if (templateType == 1) {
            if (selectedGroup != null) {
                canvasEditor.removeElementAndClear(selectedGroup, true, false);
            }
            // 如果有选中文字，优先替换选中文字
            if (selectedElement != null && selectedElement instanceof CanvasTextElement) {
                element = (CanvasTextElement) selectedElement;
            } else {
                element = WatermarkUtils.addQuickText(canvasEditor, canvasEditor.getEditLayout(), getResources().getDimensionPixelSize(R.dimen.quick_input_window_height));
            }
            // 标记使用文字模板
            EditElementCustomData customData = EditElementCustomData.create(element.getCustomData());
            EditElementCustomData.TextEffectInfo textInfo = new EditElementCustomData.TextEffectInfo();
            textInfo.setWordTemplateId(templateId);
            customData.setData(textInfo);
            customData.setCustomType(2);
            element.setCustomData(customData.toJson());
            canvasEditor.applyEffectStyleJsonToElement(element, templateJson, 1.0f);
        } else if (templateType == 2) {
            if (selectedGroup != null) {
                canvasEditor.removeElementAndClear(selectedGroup, true, false);
            } else if (selectedElement != null && selectedElement instanceof CanvasTextElement) {
                canvasEditor.removeElementAndClear(selectedElement, true, false);
            }
            // For logged-in users with detect info, business details are filled into the new
            // group's texts and images.
            CanvasEditElementGroup groupElement = WatermarkUtils.addTextGroup(canvasEditor, canvasEditor.getEditLayout(), templateJson, "", "normal", 1.0f, 0.0f, 0.0f, 0.0f,
                    true, getResources().getDimensionPixelSize(R.dimen.quick_input_window_height));
            element = groupElement;
            if (UserCache.getInstance().isUserLogin() && !TextUtils.isEmpty(detectinfo)) {
                // 应用名片检测数据
                DesignTemplateDetectInfo detectInfo = DesignTemplateDetectInfo.parseFromJsonString(detectinfo);
                DesignEditManager.getInstance().applyDetectToGroup(groupElement, detectInfo, canvasEditor.getRootDir(), () -> noOp());
            }
        } else {
            element = null;
        }
        // 变更水印样式
        if (element != null) {
            if (!UserCache.getInstance().isVip() && isVip != 0) {
                NavigationUtils.showVipPrompt(this, "", "");
                WatermarkUtils.setVipFlag(element, 1);
            } else {
                WatermarkUtils.setVipFlag(element, 0);
            }
        }
        // 如果是组合元素，延迟设置文字
        if (element instanceof CanvasEditElementGroup) {
            EditElement groupElement = element;
            // The group's text is set 100 ms later with the thumb string, through a Handler on the
            // calling thread.
            new Handler().postDelayed(() -> applyGroupText(groupElement, thumb), 100L);
        }
    }

    /**
     * Nonzero codes are events. A zero code with a pending save is a finished login: the editor's
     * owner is updated when the content's user id equals the logged-in id, and the save resumes.
     */
    @Override
    public void onEventResult(int loginType, Intent data) {
        if (loginType != 0) {
            switch (loginType) {
                case 70: {
                    // 抠图结果
                    Bitmap bitmap = null;
                    // The matting result is cropped to its crop area; a missing or empty area
                    // leaves the bitmap null and nothing changes.
                    MattingResult result = MattingManager.getInstance().getResult();
                    if (result != null && result.resultBitmap != null) {
                        Rect cropArea = result.cropArea;
                        if (cropArea != null && !cropArea.isEmpty()) {
                            bitmap = ImageUtil.cropBitmap(result.resultBitmap, result.cropArea);
                        }
                    }

                    if (bitmap != null && selectedElement != null && 1 == selectedElement.getElementType()) {
                        PhotoEditElement photoElement = (PhotoEditElement) selectedElement;
                        // Inside a group the bitmap replaces the image in place; an ungrouped
                        // photo is refitted to the new aspect ratio within its old box.
                        if (photoElement.getParentGroup() != null) {
                            photoElement.replaceImageBitmap(bitmap, true, true);
                        } else {
                            String oldImageUri = ((CanvasPhotoContent) photoElement.getContentData()).imageURI;
                            CanvasTransform oldTransform = photoElement.getContentData().transform.clone();
                            float left = oldTransform.left, top = oldTransform.top, width = oldTransform.width * oldTransform.scaleX, height = oldTransform.height * oldTransform.scaleY;
                            CanvasTransform oldImageTransform = ((CanvasPhotoContent) photoElement.getContentData()).imageTransform.clone();
                            // Example: an old box of 400 by 200 and a square result (ratio 1)
                            // gives 2 > 1, so the width becomes 1 * 200 = 200 and left moves by
                            // (400 - 200) / 2 = 100.
                            float newRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                            // 保持新图比例并居中于原区域
                            if (width / height > newRatio) {
                                float newWidth = newRatio * height;
                                left += (width - newWidth) / 2.0f;
                                width = newWidth;
                            } else {
                                float newHeight = width / newRatio;
                                top += (height - newHeight) / 2.0f;
                                height = newHeight;
                            }
                            photoElement.replaceImageBitmap(bitmap, true, false);
                            photoElement.setScale(width / oldTransform.width, height / oldTransform.height);
                            photoElement.setPosition(left, top);
                            photoElement.setImageTransform(0f, 0f, 0f, 1.0f);
                            // 压入撤销命令
                            List<ElementAnimation> animations = new ArrayList<>();
                            // The transform, image URI and image transform changes go onto the
                            // undo stack as one group, so one undo restores the old photo.
                            animations.add(new TransformAnimation(this, photoElement, oldTransform, photoElement.getContentData().transform.clone()));
                            animations.add(new PropertyAnimation(this, photoElement, 4096, oldImageUri, ((CanvasPhotoContent) photoElement.getContentData()).imageURI));
                            animations.add(new PropertyAnimation(this, photoElement, 4099, oldImageTransform, ((CanvasPhotoContent) photoElement.getContentData()).imageTransform.clone()));
                            if (canvasEditor != null) {
                                canvasEditor.pushCommand(new AnimationGroup(this, animations));
                            }
                        }
                        //更新了图片，去除检测标记
                        photoElement.setSmartMarked(false);
                    }
                    break;
                }
                case 100:
                    PersonalSpaceActivity.startAtPage(this, 1, data.getLongExtra("EXTRA_WORKS_ID", 0L));
                    BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 66);
                    BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 67);
                    if (!isFinishing()) {
                        finish();
                    }
                    break;
                case 6666:
                    // A VIP user gets all watermarks and overlays removed and, below Android 13,
                    // screenshots allowed; a non-VIP state shows the remove buttons and blocks
                    // screenshots.
                    if (UserCache.getInstance().isVip()) {
                        titleBar.setEditRemoveWmkVisibility(false);
                        bottomBar.setRemoveWatermarkVisibility(View.GONE);
                        if (canvasEditor != null) {
                            WatermarkUtils.removeWatermark(canvasEditor);
                            canvasEditor.removeCustomView(WatermarkUtils.getBackgroundWatermarkView());
                            if (canvasEditor.getElements() != null && !canvasEditor.getElements().isEmpty()) {
                                for (EditElement e : canvasEditor.getElements()) {
                                    e.setCustomTopView(null);
                                }
                            }
                        }
                        // 会员允许截屏
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                        }
                    } else {
                        titleBar.setEditRemoveWmkVisibility(true);
                        bottomBar.setRemoveWatermarkVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                        }
                    }
                    break;
                case 3:
                    PersonalSpaceActivity.startAtPage(this, 0, data.getLongExtra("EXTRA_WORKS_ID", 0L));
                    BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 66);
                    BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 67);
                    if (!isFinishing()) {
                        finish();
                    }
                    break;
                case 4:
                    // Resumes a save left pending before login and clears the pending action.
                    if (PendingToolStore.ACTION_SAVE == PendingToolStore.getInstance().getPendingAction()) {
                        saveWork();
                        PendingToolStore.getInstance().setPendingAction(PendingToolStore.ACTION_NONE);
                    }
                    break;
                default:
                    break;
            }
        } else if (PendingToolStore.ACTION_SAVE == PendingToolStore.getInstance().getPendingAction()) {
            // 登录成功后继续保存
            EditContent editContent = DesignEditManager.getInstance().getCurrentContent();
            // The page item is read without a range check; currentPageIndex comes from the last
            // loadPage.
            EditContentItem contentItem = editContent.itemList.get(currentPageIndex);
            if (canvasEditor != null && editContent.userId == UserCache.getInstance().getUserId() && contentItem != null) {
                canvasEditor.updateOwner(UserCache.getInstance().getUserId(), editContent.worksId, contentItem.designId);
            }
            saveWork();
            PendingToolStore.getInstance().setPendingAction(PendingToolStore.ACTION_NONE);
        }
    }

    /**
     * The width maps to a frame scale of width / 100 * 3, so 50 gives 1.5 and 100 gives 3.0.
     */
    @Override
    public void onFrameWidthChanged(int width) {
        CanvasBackground background = canvasEditor.getCanvasModel().data.background;
        CanvasFrame frame = background.frame;
        canvasEditor.setBackgroundFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea,
                width / 100.0f * 3.0f, frame.opacity, false);
    }

    /**
     * The opacity maps to opacity / 100, so 80 gives 0.8; the other frame fields are kept.
     */
    @Override
    public void onFrameOpacityChanged(int opacity) {
        CanvasBackground background = canvasEditor.getCanvasModel().data.background;
        CanvasFrame frame = background.frame;
        canvasEditor.setBackgroundFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea,
                frame.scaleX, opacity / 100.0f, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3004, background transform. A ratio within 0.001 of the canvas only updates the
        // transform, with undo; a new ratio first resizes the canvas to fit within the current
        // bounds.
        if (3004 == requestCode) {
            if (RESULT_OK == resultCode) {
                float areaRatio = data.getFloatExtra("EXTRA_TRANSFORM_AREA_RATIO", 1.0F);
                float transX = data.getFloatExtra("EXTRA_TRANSFORM_TRANS_X", 0.0F);
                float transY = data.getFloatExtra("EXTRA_TRANSFORM_TRANS_Y", 0.0F);
                float scale = data.getFloatExtra("EXTRA_TRANSFORM_SCALE_X", 1.0F);
                float rotate = data.getFloatExtra("EXTRA_TRANSFORM_ROTATE", 0.0F);
                if (Math.abs(areaRatio - (float) canvasEditor.getCanvasWidth() / canvasEditor.getCanvasHeight()) < 0.001F) {
                    canvasEditor.setBackgroundTransform(transX, transY, scale, scale, rotate, true);
                } else {
                    // 比例变化时调整画布大小
                    float width = canvasEditor.getCanvasHeight() * areaRatio;
                    // Example: on a 1000 by 800 canvas, ratio 1.0 gives 800 by 800; ratio 2.0
                    // gives a width of 1600, which exceeds 1000, so the canvas becomes 1000 by
                    // 500.
                    float height = canvasEditor.getCanvasHeight();
                    if (width > canvasEditor.getCanvasWidth()) {
                        width = canvasEditor.getCanvasWidth();
                        height = canvasEditor.getCanvasWidth() / areaRatio;
                    }
                    canvasEditor.adjustCanvasSize(1, 100, (int) width, (int) height, true);
                    canvasEditor.setBackgroundTransform(transX, transY, scale, scale, rotate, false);
                }
            }
        } else if (6001 == requestCode) {
            // Request 6001, business data: logged-in users get detect values applied to every text
            // and photo element, and the apply status is reported once per user.
            if (RESULT_OK == resultCode) {
                if (!UserCache.getInstance().isUserLogin()) {
                    return;
                }
                DesignTemplateDetectInfo info = loadDetectInfo();
                if (info == null) {
                    return;
                }
                for (EditElement e : canvasEditor.getElements()) {
                    if (3 == e.getElementType()) {
                        DesignEditManager.getInstance().applyDetectToText((CanvasTextElement) e, info, new ResultCallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean result) {
                            }
                        });
                        continue;
                    }
                    if (1 == e.getElementType()) {
                        DesignEditManager.getInstance().applyDetectToPhoto((PhotoEditElement) e, info, canvasEditor.getRootDir(), new ResultCallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean result) {
                            }
                        });
                    }
                }
                UserBusinessInfo businessInfo = UserCache.getInstance().getBusinessInfo();
                if (businessInfo != null && PreferenceUtils.getUserBoolean("PREF_NEED_REPORT_BUSINESS_APPLY_STATUS", true)) {
                    reportBusinessApply(info, businessInfo);
                    PreferenceUtils.putUserBoolean("PREF_NEED_REPORT_BUSINESS_APPLY_STATUS", false);
                }
            }
        } else if (3010 == requestCode && RESULT_OK == resultCode) {
            // Request 3010: the first picked path becomes an image group, replacing a selected
            // group that is not member-selectable.
            ArrayList<String> pathList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            String path = pathList != null && !pathList.isEmpty() ? pathList.get(0) : "";
            if (!TextUtils.isEmpty(path) && FileUtils.exists(path)) {
                if (selectedGroup != null && !((CanvasGroupContent) selectedGroup.getContentData()).memberSelectivity) {
                    canvasEditor.removeElementsWithUndo(selectedGroup);
                }
                WatermarkUtils.addImageGroup(canvasEditor, canvasEditor.getEditLayout(), path, "normal", 1.0F, 0.0F, 0.0F, 0.0F, DisplayUtils.dp2px(275.0F));
            } else {
                ToastUtils.showToastById(R.string.image_not_exist);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost layer first: the fragment container, the shared photo picker,
        // the background bar, then the EmptyPopup. With nothing selected and the text bar hidden
        // it runs the save-or-discard flow; otherwise it returns to the main state.
        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            fragmentContainer.setVisibility(View.GONE);
            editHelper.reset();
            selectBarView(null);
            return;
        }
        if (SelectPhotoPopupWindow.getInstance() != null && SelectPhotoPopupWindow.getInstance().isShowing()) {
            SelectPhotoPopupWindow.getInstance().dismiss();
            return;
        }
        if (bgBar.getVisibility() == View.VISIBLE) {
            hideBgBar();
            return;
        }
        EmptyPopup.Companion.dismiss();
        if (selectedGroup == null && selectedElement == null && textBar.getVisibility() != View.VISIBLE) {
            handleBackPressed();
            return;
        }
        resetToMainState();
    }

    @Override
    public void onClick(View view) {
        // Routes image bar, background bar and page button clicks by view id.
        int id = view.getId();
        if (R.id.ebBgColor == id) {
            onBgColorClick();
        } else if (R.id.ebBgGallery == id) {
            onBgGalleryClick();
        } else if (R.id.ebBgPhoto == id) {
            onBgPhotoClick();
        } else if (R.id.ivBgBarDismiss == id) {
            onBgDismissClick();
        } else if (R.id.ebReplace == id) {
            onTextClick();
        } else if (R.id.ebFrame == id) {
            onFrameStyleClick();
        } else if (R.id.ebShear == id) {
            onShearClick();
        } else if (R.id.ebMatting == id) {
            onMattingClick();
        } else if (R.id.ebFilter == id) {
            onFrameBarClick();
        } else if (R.id.ivImageBarDismiss == id) {
            onBgColorClickInternal();
        } else if (R.id.ebTransparency == id) {
            onTransparencyClick();
        } else if (R.id.btn_select_page == id) {
            onOpenPageSelect();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 非会员禁止截屏
        if (!UserCache.getInstance().isVip() && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Non-VIP users cannot take screenshots below Android 13; onEventResult case 6666
            // turns this off when VIP status arrives.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_edit);
        titleBar = (EditTitleBar) findViewById(R.id.editTitleBar);
        bottomBar = (EditBottomBar) findViewById(R.id.customv_edit_bottombar);
        pageSelectButton = (TextView) findViewById(R.id.btn_select_page);
        editLayout = (CanvasEditLayout) findViewById(R.id.customv_edit_layout);
        snapshotView = (ImageView) findViewById(R.id.imgv_edit_snapshot);
        multiPageView = (DiscreteScrollView) findViewById(R.id.dsv_edit_multi_page);
        imageBar = findViewById(R.id.edit_imagebar);
        bgBar = findViewById(R.id.edit_bgbar);
        textBar = (TextEditView) findViewById(R.id.customv_edit_textbar);
        watermarkBar = (WatermarkEditBar) findViewById(R.id.customv_edit_watermarkbar);
        spliceWndView = (EditSpliceTemplateWndView) findViewById(R.id.customv_edit_splice_template_wndview);
        markToolView = (MarkToolView) findViewById(R.id.customv_edit_markbar);
        transparencyPopup = (TransparencyPopupWindow) findViewById(R.id.edit_transparencybar);
        fragmentContainer = (FrameLayout) findViewById(R.id.frameContainer);
        replaceBarView = (EditBarView) findViewById(R.id.ebReplace);
        frameBarView = (EditBarView) findViewById(R.id.ebFrame);
        filterBarView = (EditBarView) findViewById(R.id.ebFilter);
        transparencyBarView = (EditBarView) findViewById(R.id.ebTransparency);
        colorBarView = (EditBarView) findViewById(R.id.ebColor);
        shearBarView = (EditBarView) findViewById(R.id.ebShear);
        matteBarView = (EditBarView) findViewById(R.id.ebMatting);
        findViewById(R.id.ebBgColor).setOnClickListener(this);
        findViewById(R.id.ebBgGallery).setOnClickListener(this);
        findViewById(R.id.ebBgPhoto).setOnClickListener(this);
        findViewById(R.id.ivBgBarDismiss).setOnClickListener(this);
        findViewById(R.id.ivImageBarDismiss).setOnClickListener(this);
        replaceBarView.setOnClickListener(this);
        frameBarView.setOnClickListener(this);
        shearBarView.setOnClickListener(this);
        matteBarView.setOnClickListener(this);
        filterBarView.setOnClickListener(this);
        transparencyBarView.setOnClickListener(this);
        pageSelectButton.setOnClickListener(this);
        // Saved state takes precedence over the intent, so a recreated activity keeps its launch
        // options; an empty root path falls back to the default.
        if (bundle != null) {
            launchType = bundle.getInt("EXTRA_LAUNCH_TYPE", 0);
            rootPath = bundle.getString("EXTRA_ROOT_PATH");
            if (TextUtils.isEmpty(rootPath)) {
                rootPath = PathConfig.DEFAULT_ROOT_PATH;
            }
            deleteDataWithBack = bundle.getBoolean("EXTRA_DEL_DATAS_WITH_BACK", false);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                launchType = intent.getIntExtra("EXTRA_LAUNCH_TYPE", 0);
                rootPath = intent.getStringExtra("EXTRA_ROOT_PATH");
                if (TextUtils.isEmpty(rootPath)) {
                    rootPath = PathConfig.DEFAULT_ROOT_PATH;
                }
                deleteDataWithBack = intent.getBooleanExtra("EXTRA_DEL_DATAS_WITH_BACK", false);
            }
        }
        businessImportShown = false;
        contentItemAdapter = new EditContentItemListAdapter();
        contentItemAdapter.setOnEditItemListener(this);
        multiPageView.setAdapter(contentItemAdapter);
        // Neighbouring pages shrink to 0.8 scale, and three offscreen items are kept laid out.
        multiPageView.setItemTransformer(new ScaleTransformer.Builder().setMaxScale(1.0F).setMinScale(0.8F).build());
        multiPageView.setOverScrollEnabled(false);
        multiPageView.setOffscreenItems(3);
        // Both page counters are 1-based copies of the scroll position.
        multiPageView.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder holder, int position) {
                if (bottomBar != null) {
                    bottomBar.setMulitPageNumber(position + 1);
                }
                pageSelectButton.setText(String.valueOf(position + 1));
            }
        });
        titleBar.setOnBackBtnClickListener(() -> onBackClick());
        titleBar.setOnEditBtnClickListener(this);
        titleBar.setOnRightTextViewOnClickListener(view -> onSaveClick(view));
        titleBar.setEditRemoveWmkVisibility(!UserCache.getInstance().isVip());
        bottomBar.setOnEditBottomBarListener(this);
        bottomBar.setRemoveWatermarkVisibility(UserCache.getInstance().isVip() ? View.GONE : View.VISIBLE);
        EditContent content = DesignEditManager.getInstance().getCurrentContent();
        // A single page, or no content, hides both multi-page controls.
        if (content == null || content.itemList == null || content.itemList.size() <= 1) {
            bottomBar.setMulitPageVisibility(View.GONE);
            pageSelectButton.setVisibility(View.GONE);
        }
        textBar.setParentActivity(this);
        textBar.setOnEditViewHideListener(() -> onTextBarHidden());
        textBar.setOnInterceptEditListener(new TextEditView.OnInterceptEditListener() {
            @Override
            public boolean onInterceptEdit() {
                DesignTemplateDetectInfo info = loadDetectInfo();
                if (UserCache.getInstance().isUserLogin() && DesignEditManager.getInstance().hasBusinessDetect(selectedElement, info)) {
                    showBusinessImportWindow();
                }
                return false;
            }
        });
        // The keyboard height popup lives only while the text bar is visible: it is created with
        // ADJUST_NOTHING on show and released 100 ms after hide, with ADJUST_PAN set again.
        textBar.setOnVisibilityListener(new TextEditView.OnVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                if (visibility == View.GONE) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (textInputCallback != null) {
                                textInputCallback.release();
                                textInputCallback.setListener(null);
                                textInputCallback = null;
                            }
                        }
                    }, 100L);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                } else if (visibility == View.VISIBLE) {
                    if (textInputCallback == null) {
                        textInputCallback = new KeyboardHeightPopup(EditActivity.this);
                        textInputCallback.start();
                        textInputCallback.setListener(EditActivity.this);
                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                }
            }
        });
        watermarkBar.setParentActivity(this);
        markToolView.setOnAddMarkListener(new MarkToolView.OnAddMarkListener() {
        });
        // Page 0 always loads first; the launch flow starts from the listener callbacks.
        loadPage(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The keyboard popup, the selection tracker and the manager's editor reference are
        // released here.
        if (textInputCallback != null) {
            textInputCallback.release();
            textInputCallback.setListener(null);
            textInputCallback = null;
        }
        selectionTracker.release();
        DesignEditManager.getInstance().releaseEditor();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 10170 is handled; a grant resumes the export that saveWork stopped for.
        boolean granted = PermissionUtil.isGranted(permissions, grantResults);
        if (10170 == requestCode && granted) {
            exportImage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from another screen closes any leftover loading dialog and enables the title
        // bar.
        LoadingDialogUtils.dismiss();
        titleBar.setEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("EXTRA_LAUNCH_TYPE", launchType);
        bundle.putString("EXTRA_ROOT_PATH", rootPath);
        bundle.putBoolean("EXTRA_DEL_DATAS_WITH_BACK", deleteDataWithBack);
    }

    /**
     * 点击多页按钮
     */
    @Override
    public void onOpenPageSelect() {
        if (canvasEditor == null) {
            return;
        }

        // 快照保存期间禁用相关控件
        bottomBar.setMultiPageEnable(false);
        // Controls stay disabled while the thumbnail is saved, so the page list can show the
        // current page's latest thumbnail.
        pageSelectButton.setEnabled(false);
        bottomBar.setExpandViewEnable(false);
        titleBar.setEnabled(false);

        // On a failed save the picker stays closed and the controls are enabled again.
        if (multiPageView.getVisibility() != View.VISIBLE) {
            LoadingDialogUtils.showLoading(this, "", 1);
            saveCanvasThumbnail(new ResultCallback<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    LoadingDialogUtils.dismiss();
                    if (result) {
                        editLayout.setVisibility(View.GONE);
                        EditContent content = DesignEditManager.getInstance().getCurrentContent();
                        contentItemAdapter.setItems(content.itemList);
                        multiPageView.setVisibility(View.VISIBLE);
                        multiPageView.scrollToPosition(currentPageIndex);
                    } else {
                        bottomBar.setExpandViewEnable(true);
                        titleBar.setEnabled(true);
                    }

                    bottomBar.setMultiPageEnable(true);
                    pageSelectButton.setEnabled(true);
                }
            });
        } else {
            // Closing the picker restores the editor and every control without reloading.
            multiPageView.setVisibility(View.GONE);
            titleBar.setEnabled(true);
            bottomBar.setExpandViewEnable(true);
            bottomBar.setMultiPageEnable(true);
            pageSelectButton.setEnabled(true);
            editLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onApplyTemplate(String jsonText, boolean isFlat, float sizeScale, float spacing, float distance, float rotate, int minNum, int maxNum, int isVip) {
        // A selected group that is not member-selectable is replaced; isFlat chooses the repeat
        // layout.
        if (selectedGroup != null && !((CanvasGroupContent) selectedGroup.getContentData()).memberSelectivity) {
            canvasEditor.removeElementsWithUndo(selectedGroup);
        }

        CanvasEditElementGroup groupElement = WatermarkUtils.addWatermarkGroup(canvasEditor, canvasEditor.getEditLayout(), jsonText,
                isFlat ? "repeat" : "normal", sizeScale, spacing, distance, rotate, minNum, maxNum, DisplayUtils.dp2px(275.0F));
        // 变更水印样式
        if (!UserCache.getInstance().isVip() && isVip != 0) {
            NavigationUtils.showVipPrompt(this, "", "");
            WatermarkUtils.setVipFlag(groupElement, 1);
        } else {
            WatermarkUtils.setVipFlag(groupElement, 0);
        }

        //白色水印替换为灰色
        String color = WatermarkController.getInstance().getColor();
        if (TextUtils.equals(color, "#FFFFFF") || TextUtils.equals(color, "#FFFFFFFF")) {
            WatermarkController.getInstance().setColor("#999999");
        }
    }

    private void onPixabayDismissed() {
        resetToMainState();
    }

    private void onPixabayClose() {
        resetToMainState();
    }

    private void onStickyDismissed() {
        resetToMainState();
    }

    private void onStickyClose() {
        resetToMainState();
    }

    /**
     * The two color helpers are identical; the second is used by the delayed fetch in
     * loadSvgColors.
     */
    private static void applyColorList(EditStickyPopup wnd, List list) {
        wnd.setStickyColors(list);
    }

    private static void applyColorListAgain(EditStickyPopup wnd, List list) {
        wnd.setStickyColors(list);
    }

    /**
     * Second color fetch, scheduled 30 ms after the popup opens by showSvgStyleWindow.
     */
    private static void loadSvgColors(SvgEditElement svgElement, EditStickyPopup wnd) {
        svgElement.getColorListAsync(list -> applyColorListAgain(wnd, list));
    }

    private void enableTitleBar() {
        titleBar.setEnabled(true);
    }

    private void showWatermarkWindow(WatermarkTemplatePopup popupWnd) {
        popupWnd.showAtLocation(canvasEditor.getEditLayout(), Gravity.BOTTOM, 0, 0);
    }

    private void hideBgBarView() {
        ViewVisibilityUtils.hideAnimated(bgBar);
    }

    private void onBackClick() {
        handleBackPressed();
    }

    private void showTextInput() {
        openKeyboard();
    }

    /**
     * Completion callback for applyDetectToGroup; nothing else waits on it.
     */
    private static void noOp() {
    }

    /**
     * The cast expects a group, which onQuickInputConfirmed guarantees before posting this.
     */
    private static void applyGroupText(EditElement groupElement, String text) {
        WatermarkUtils.setGroupText((CanvasEditElementGroup) groupElement, text);
    }

    private void onCloseEditPanelAction() {
        resetToMainState();
    }

    /**
     * Member touches go to the per-type handling in onElementRemoved, only when a member is given.
     */
    @Override
    public void onGroupElementAdded(CanvasEditElementGroup group, int type, EditElement element) {
        if (element != null) {
            onElementRemoved(type, element);
        }
    }

    /**
     * Redo availability follows the reported state.
     */
    @Override
    public void onVisibilityChanged(boolean show) {
        titleBar.setRedoEnabled(show);
    }

    /**
     * A group with no member maps to action -1, which selectElement treats as a group-only
     * selection.
     */
    @Override
    public void onGroupElementRemoved(CanvasEditElementGroup group, int action, EditElement element) {
        selectElement(element == null ? -1 : action, element, group);
    }

    /**
     * Same replace or add split as onGallerySelected, for Pixabay results.
     */
    @Override
    public void onPixabaySelected(@NonNull String imgurl, int isVip, int thumb, boolean replace) {
        PixabayGalleryPopupWindow.setAutoDismiss(false);
        if (replace) {
            if (selectedElement != null) {
                PhotoEditElement element = (PhotoEditElement) selectedElement;
                if (imgurl.startsWith("http")) {
                    element.replaceImageUrl(imgurl, true);
                } else {
                    WatermarkUtils.replacePhoto(element, imgurl);
                }
            }
        } else {
            if (canvasEditor != null && canvasEditor.getEditLayout() != null) {
                WatermarkUtils.addPhoto(canvasEditor, canvasEditor.getEditLayout(), isVip, thumb, imgurl, false);
            }
        }
    }

    /**
     * A box selection replaces the single selection. The title bar shows the box-selected state
     * only in modes 6 and 7 when the list contains a splice photo, and editHelper is rebound with
     * no element or group.
     */
    @Override
    public void onElementsChanged(List<EditElement> list) {
        if (pendingAction == actionImageEdit) {
            return;
        }
        editHelper.reset();
        selectedElements = list;
        selectedElement = null;
        selectedGroup = null;
        if (list != null && !list.isEmpty()) {
            // 多选中是否包含拼接照片
            boolean containsSplice = false;
            // One splice photo in the list is enough; the loop stops at the first match.
            if (spliceElements != null && !spliceElements.isEmpty()) {
                for (EditElement e : selectedElements) {
                    if (spliceElements.contains(e)) {
                        containsSplice = true;
                        break;
                    }
                }
            }
            titleBar.setElementsBoxSelectedState((6 == launchType || 7 == launchType) && containsSplice);
        }
        editHelper.bind(canvasEditor, selectedElement, selectedGroup, canvasEditor.getEditLayout());
        showElementCommonWindow();
    }

    /**
     * Redraws the grid borders of every splice photo in mode 6 with the new frame width.
     */
    @Override
    public void onGridFrameChanged(int frame) {
        if (launchType == 6 && spliceElements != null && !spliceElements.isEmpty()) {
            for (PhotoEditElement e : spliceElements) {
                applyGroupTextOrIgnore(e, frame);
            }
        }
    }

    /**
     * Removes rather than detaches; currentFragment still refers to the removed fragment
     * afterwards.
     */
    public void removeFragment() {
        if (currentFragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(currentFragment);
        transaction.commit();
        fragmentContainer.setVisibility(View.GONE);
        titleBar.setEnabled(true);
    }

    /**
     * Exposes the canvas host view and the current page's editor to other classes; the editor
     * changes on every loadPage.
     */
    public CanvasEditLayout getEditLayout() {
        return editLayout;
    }

    public CanvasEditController getCanvasEditor() {
        return canvasEditor;
    }

    /**
     * A background change hides the background bar with an animation.
     */
    @Override
    public void onBackgroundChanged(CanvasBackground background) {
        hideBgBarView();
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }
}
