/*
 * Runs the poster editor screen. loadPage builds a CanvasEditor for one page of the EditContent
 * held by DesignActions and attaches it to mEditLayout. Canvas callbacks (selection, long press,
 * text scale) and title-bar, bottom-bar and popup events then open the matching tool panel,
 * fragment or popup. The selection lives in currentElement, currentGroup, editMode and
 * toolbarState; resetEditState puts them and every panel back to the idle layout. Saving writes a
 * clone of the model and a thumbnail on an io thread, then either uploads it or only reports back.
 * Exit and save outcomes travel as EventBus events that handleEvent answers.
 */
package com.dalnevel.poster.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalnevel.poster.AppConstants;
import com.dalnevel.poster.DesignApplication;
import com.dalnevel.poster.ResultCallback;
import com.dalnevel.poster.ResultCallback2;
import com.dalnevel.poster.adapter.EditContentItemListAdapter;
import com.dalnevel.poster.db.RecentlyUsedStickyModel;
import com.dalnevel.poster.edit.CanvasEditElementGroup;
import com.dalnevel.poster.edit.CanvasElement;
import com.dalnevel.poster.edit.CanvasEditListener;
import com.dalnevel.poster.edit.CanvasEditorFactory;
import com.dalnevel.poster.edit.CanvasEditor;
import com.dalnevel.poster.edit.CanvasTextElement;
import com.dalnevel.poster.edit.CanvasPhotoElement;
import com.dalnevel.poster.edit.CanvasSvgElement;
import com.dalnevel.poster.edit.command.CanvasCommand;
import com.dalnevel.poster.edit.command.CanvasCompositeCommand;
import com.dalnevel.poster.edit.command.CanvasPropertyCommand;
import com.dalnevel.poster.edit.model.CanvasBackground;
import com.dalnevel.poster.edit.model.CanvasEffectStyle;
import com.dalnevel.poster.edit.model.CanvasFrame;
import com.dalnevel.poster.edit.model.CanvasGroupContent;
import com.dalnevel.poster.edit.model.CanvasModel;
import com.dalnevel.poster.edit.model.CanvasRoundCorner;
import com.dalnevel.poster.edit.model.CanvasStroke;
import com.dalnevel.poster.edit.model.CanvasSvgContent;
import com.dalnevel.poster.edit.model.CanvasTransform;
import com.dalnevel.poster.edit.view.CanvasBgView;
import com.dalnevel.poster.edit.view.CanvasEditLayout;
import com.dalnevel.poster.fragment.EditFilterFragment;
import com.dalnevel.poster.fragment.EditSelectPhotoFragment;
import com.dalnevel.poster.fragment.EditTransparencyFragment;
import com.dalnevel.poster.fragment.PhotoStyleFragment;
import com.dalnevel.poster.manager.AppConfig;
import com.dalnevel.poster.manager.BitmapHolder;
import com.dalnevel.poster.manager.DesignActions;
import com.dalnevel.poster.manager.EditColorManager;
import com.dalnevel.poster.manager.ElementTracker;
import com.dalnevel.poster.manager.EventBus;
import com.dalnevel.poster.manager.GuideManager;
import com.dalnevel.poster.manager.TemplateUsageRecorder;
import com.dalnevel.poster.utils.LoadingUtils;
import com.dalnevel.poster.utils.AnalyticsUtil;
import com.dalnevel.poster.utils.ColorUtils;
import com.dalnevel.poster.utils.DensityUtils;
import com.dalnevel.poster.utils.ToastUtils;
import com.dalnevel.poster.utils.ViewUtils;
import com.dalnevel.poster.utils.StyleVipHelper;
import com.dalnevel.poster.utils.FileUtils;
import com.dalnevel.poster.utils.SharedCache;
import com.dalnevel.poster.utils.BitmapUtils;
import com.dalnevel.poster.utils.PathUtils;
import com.dalnevel.poster.utils.PermissionUtils;
import com.dalnevel.poster.utils.PrefUtils;
import com.dalnevel.poster.utils.UrlConfig;
import com.dalnevel.poster.utils.statusbar.StatusBarUtil;
import com.dalnevel.poster.listener.KeyboardListenerUtils;
import com.dalnevel.poster.model.DesignSaveResult;
import com.dalnevel.poster.model.DesignTemplateContent;
import com.dalnevel.poster.model.DesignTemplateDetectInfo;
import com.dalnevel.poster.model.EditContent;
import com.dalnevel.poster.model.EditContentItem;
import com.dalnevel.poster.model.EditElementCustomData;
import com.dalnevel.poster.response.UserBusinessInfo;
import com.dalnevel.poster.ui.EditBarView;
import com.dalnevel.poster.ui.EditBottomBar;
import com.dalnevel.poster.ui.EditTitleBar;
import com.dalnevel.poster.ui.MarkToolView;
import com.dalnevel.poster.ui.TextEditView;
import com.dalnevel.poster.ui.WatermarkEditBar;
import com.dalnevel.poster.ui.ElementBadgeView;
import com.dalnevel.poster.ui.dialog.BaseTipDialog;
import com.dalnevel.poster.ui.dialog.DesignSavePromptDialog;
import com.dalnevel.poster.ui.dialog.LoginPromptDialog;
import com.dalnevel.poster.ui.popupWindow.BackgroundWindow;
import com.dalnevel.poster.ui.popupWindow.BgFrameWindow;
import com.dalnevel.poster.ui.popupWindow.BusinessialImportWindow;
import com.dalnevel.poster.ui.popupWindow.ColorPickerPopup;
import com.dalnevel.poster.ui.popupWindow.CropImageWindow;
import com.dalnevel.poster.ui.popupWindow.EditCopyWindow;
import com.dalnevel.poster.ui.popupWindow.EditQuickInputWindow;
import com.dalnevel.poster.ui.popupWindow.ElementArrangeWindow;
import com.dalnevel.poster.ui.popupWindow.ElementMoreWindow;
import com.dalnevel.poster.ui.popupWindow.ElementPopupWindow;
import com.dalnevel.poster.ui.popupWindow.MemberTipWindow;
import com.dalnevel.poster.ui.popupWindow.PasteGuideWindow;
import com.dalnevel.poster.ui.popupWindow.PhotoSelectWindow;
import com.dalnevel.poster.ui.popupWindow.RecommendTemplateWindow;
import com.dalnevel.poster.ui.popupWindow.StickyPopupWindow;
import com.dalnevel.poster.ui.popupWindow.SvgStyleWindow;
import com.dalnevel.poster.ui.popupWindow.WatermarkTemplateWindow;
import com.dalnevel.poster.user.UserCache;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EditActivity extends BaseFragmentActivity implements EditContentItemListAdapter.OnEditItemListener,
        CanvasEditListener, KeyboardListenerUtils.OnKeyboardListener, EditTitleBar.OnEditBtnClickListener,
        EditBottomBar.EditBottomBarListener, EditQuickInputWindow.OnTextTemplateSelectedListener,
        BackgroundWindow.OnPhotoSelectListener, StickyPopupWindow.OnStickySelectedListener,
        SvgStyleWindow.OnSvgStyleListener, BgFrameWindow.OnBgFrameListener,
        WatermarkTemplateWindow.OnWatermarkTemplateListener
{
    /**
     * Editor for the page on screen. Each call to loadPage that reaches the factory replaces it,
     * and it stays null until that happens, so most handlers check it before use.
     */
    private CanvasEditor canvasController;
    /**
     * The element the user has selected, or null. When a member of a group is picked, this holds
     * the member and currentGroup holds the group.
     */
    private CanvasElement currentElement;
    /**
     * The group that owns the current selection, or null. Copy, duplicate and the more-menu act on
     * it instead of currentElement whenever it is set.
     */
    private CanvasEditElementGroup currentGroup;
    /**
     * When true, leaving an unmodified design discards it through DesignActions instead of saving
     * its state to the database. It comes from the launch intent and survives recreation through
     * the saved-state bundle.
     */
    private boolean deleteDatasWithBack;
    /**
     * Backs the multi-page strip. Its items are set from the edit content only when
     * onMultiPageClick opens the strip, so they reflect the thumbnails saved just before.
     */
    private EditContentItemListAdapter multiPageAdapter;
    /**
     * Set by the caller of start. restoreToolMode opens a tool for the values 2 to 5, and
     * saveDesign reports the value to analytics.
     */
    private int launchType = 0;
    /**
     * Index of the loaded page in the content's item list. It is -1 until loadPage accepts an
     * index, and the save and detect-info paths read it to find the page's files.
     */
    private int currentItemIndex = -1;
    /**
     * Clone of the canvas background, taken when the background selector opens. The selector's
     * close listener restores it, and the watermark branch of applyBackground records its change
     * against it.
     */
    private CanvasBackground savedBackground;
    /**
     * Set to 1 while a photo element is in an edit session (crop popup or photo replacement),
     * which makes selectElement ignore selection changes. It is 0 otherwise, and resetEditState,
     * onPopupDismissed and onSelectPhotoClosed put it back to 0.
     */
    private int editMode = 0;
    /**
     * The most recently created quick-input popup. selectElement checks whether it is showing
     * before posting the member tip for a group.
     */
    private EditQuickInputWindow quickInputWindow;
    /**
     * Fragment last placed in mFrameContainer by showFragment. hideFrameContainer removes it and
     * detachFragment detaches it; neither clears this reference.
     */
    private Fragment currentFragment;
    private EditTransparencyFragment transparencyFragment;
    private EditFilterFragment filterFragment;
    private EditSelectPhotoFragment selectPhotoFragment;
    /**
     * Bound to each new page editor in loadPage, told about every selection in selectElement, and
     * released in onDestroy.
     */
    private final ElementTracker elementTracker = new ElementTracker();
    /**
     * Limits the business-import popup to one showing per activity instance. onCreate resets it,
     * and showBusinessImport sets it only after the popup has actually been shown.
     */
    private boolean businessImportShown;
    /**
     * Shared with the text bar and the SVG style window. Each selection resets it and rebinds it
     * to the new element, and photo tool panels lock it while they are open.
     */
    private final StyleVipHelper.ToolbarState toolbarState = new StyleVipHelper.ToolbarState();
    /**
     * Base directory for design files and thumbnails. It falls back to
     * AppConstants.DEFAULT_ROOT_PATH when the intent extra or the saved value is empty.
     */
    private String rootPath;

    /**
     * ButterKnife fills these views in onCreate, so nothing may touch them before ButterKnife.bind
     * has run.
     */
    @BindView(2131231086)
    EditTitleBar mEditTitleBar;
    @BindView(2131230991)
    CanvasEditLayout mEditLayout;
    @BindView(2131230993)
    TextEditView mEditTextBar;
    @BindView(2131230994)
    WatermarkEditBar mEditWatermarkBar;
    @BindView(2131230992)
    MarkToolView mEditMarkBar;
    /**
     * Overlay that shows a synchronous capture of the canvas while saveSnapshotAndThumb waits for
     * the asynchronous capture; it is hidden again when that capture returns.
     */
    @BindView(2131231218)
    ImageView mEditSnapshotImgView;
    @BindView(2131230990)
    EditBottomBar mEditBottomBar;
    /**
     * Horizontal page picker. onMultiPageClick shows it in place of mEditLayout, and onItemClick
     * hides it again.
     */
    @BindView(2131231041)
    DiscreteScrollView mEditMultiPageView;
    @BindView(2131231088)
    View mEditBgBar;
    @BindView(2131231089)
    View mEditImageBar;
    /**
     * Host for tool fragments. showFragment replaces content in the container with this same id,
     * and selectToolBar recomputes its height every time a tool button changes.
     */
    @BindView(2131231157)
    FrameLayout mFrameContainer;
    /**
     * Photo tool buttons. selectToolBar clears the selected flag of all of them except mMattingEb
     * before marking the active one.
     */
    @BindView(2131231052)
    EditBarView mFilterEb;
    @BindView(2131231067)
    EditBarView mTransparencyEb;
    @BindView(2131231057)
    EditBarView mMattingEb;
    @BindView(2131231053)
    EditBarView mFrameEb;
    @BindView(2131231062)
    EditBarView mCropImageEb;
    @BindView(2131231059)
    EditBarView mReplaceEb;
    @BindView(2131231050)
    EditBarView mColorEb;

    /**
     * Builds the launch intent with the three extras that onCreate reads back and
     * onSaveInstanceState writes again, so launch type, root path and the delete-on-back flag
     * outlive recreation.
     */
    public static void start(Context context, int launchType, String rootPath,
            boolean isDeleteDatasWithBack)
    {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("EXTRA_LAUNCH_TYPE", launchType);
        intent.putExtra("EXTRA_ROOT_PATH", rootPath);
        intent.putExtra("EXTRA_DEL_DATAS_WITH_BACK", isDeleteDatasWithBack);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Non-VIP sessions mark the window secure, which makes Android block screenshots and
        // screen recording of it. handleEvent clears or re-adds the flag when it checks VIP state
        // again.
        if (!UserCache.getInstance().isVip()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(2131427360);
        ButterKnife.bind(this);
        // A restored bundle takes precedence over the launching intent. Both paths apply the same
        // defaults: launch type 0, the default root path for a null or empty path, and false for
        // delete-on-back.
        if (savedInstanceState != null) {
            launchType = savedInstanceState.getInt("EXTRA_LAUNCH_TYPE", 0);
            rootPath = savedInstanceState.getString("EXTRA_ROOT_PATH");
            if (TextUtils.isEmpty(rootPath)) {
                rootPath = AppConstants.DEFAULT_ROOT_PATH;
            }
            deleteDatasWithBack = savedInstanceState.getBoolean("EXTRA_DEL_DATAS_WITH_BACK", false);
        } else {
            Intent data = getIntent();
            if (data != null) {
                launchType = data.getIntExtra("EXTRA_LAUNCH_TYPE", 0);
                rootPath = data.getStringExtra("EXTRA_ROOT_PATH");
                if (TextUtils.isEmpty(rootPath)) {
                    rootPath = AppConstants.DEFAULT_ROOT_PATH;
                }
                deleteDatasWithBack = data.getBooleanExtra("EXTRA_DEL_DATAS_WITH_BACK", false);
            }
        }
        // Reset per instance, so a recreated editor may show the business-import popup once more.
        businessImportShown = false;
        multiPageAdapter = new EditContentItemListAdapter();
        multiPageAdapter.setOnEditItemListener(this);
        mEditMultiPageView.setAdapter(multiPageAdapter);
        // Pages shrink to 0.8 of their size away from the centre and reach full size at the
        // centre. Over-scroll is off, and three extra items are kept laid out off screen.
        mEditMultiPageView.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1f)
                .setMinScale(.8f)
                .build());
        mEditMultiPageView.setOverScrollEnabled(false);
        mEditMultiPageView.setOffscreenItems(3);

        // Registers this activity for keyboard show/hide callbacks through the OnKeyboardListener
        // interface it implements.
        KeyboardListenerUtils.register(this, this);
        mEditTitleBar.setOnBackBtnClickListener(this::handleBackClick);
        mEditTitleBar.setOnEditBtnClickListener(this);
        mEditTitleBar.setOnRightTextViewOnClickListener(this::onRightTextClick);
        mEditBottomBar.setOnEditBottomBarListener(this);
        // The multi-page button is hidden when there is no content, no item list, or at most one
        // page. Nothing in this class shows it again.
        EditContent content = DesignActions.getInstance().getEditContent();
        if (content == null || content.itemList == null || content.itemList.size() <= 1) {
            mEditBottomBar.setMulitPageVisibility(View.GONE);
        }
        mEditTextBar.setParentActivity(this);
        mEditTextBar.setOnEditViewHideListener(this::clearSelection);
        // The hook only uses the moment to offer the business-import popup to logged-in users. It
        // returns false in every case, so text editing itself is never blocked.
        mEditTextBar.setOnInterceptEditListener(new TextEditView.OnInterceptEditListener() {
            @Override
            public boolean shouldIntercept() {
                DesignTemplateDetectInfo info = parseDetectInfo();
                if (UserCache.getInstance().isUserLogin()) {
                    if (DesignActions.getInstance().shouldShowBusinessImport(currentElement, info)) {
                        showBusinessImport();
                    }
                }
                return false;
            }
        });
        mEditWatermarkBar.setParentActivity(this);
        mEditMarkBar.setOnAddMarkListener(new MarkToolView.OnAddMarkListener() {

        });
        // Opens the first page. loadPage returns early when the content or its list is absent or
        // empty, which leaves canvasController null.
        loadPage(0);
        // The launch-type tool opens only when a page loaded, and only after the layout pass,
        // because the popups it opens anchor to views that must already be measured.
        if (canvasController != null && mEditLayout != null) {
            mEditLayout.post(this::restoreToolMode);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases what the tracker holds for the editors bound in loadPage.
        elementTracker.release();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A loading dialog or a disabled title bar left over from flows that started another
        // screen is cleared when the user returns.
        LoadingUtils.dismiss();
        mEditTitleBar.setEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("EXTRA_LAUNCH_TYPE", launchType);
        outState.putString("EXTRA_ROOT_PATH", rootPath);
        outState.putBoolean("EXTRA_DEL_DATAS_WITH_BACK", deleteDatasWithBack);
    }

    /**
     * With a text element selected, binds it to the text bar together with the shared toolbar
     * state. Otherwise a selected group is deselected first, and the text style on the canvas view
     * is reset. In every branch the text bar ends in state 0.
     */
    @Override
    public void bindTextElement()
    {
        if (currentElement instanceof CanvasTextElement) {
            mEditTextBar.bindElement(canvasController, toolbarState, (CanvasTextElement) currentElement);
        } else if (currentGroup != null) {
            canvasController.deselectElement(currentGroup);
            StyleVipHelper.resetTextStyle(canvasController, canvasController.getView());
        } else {
            StyleVipHelper.resetTextStyle(canvasController, canvasController.getView());
        }
        mEditTextBar.setState(0);
    }

    /**
     * Dispatches title-bar buttons by id: 0 undo, 1 redo, 2 clear selection, 4 copy popup, 5
     * more-menu, 6 background crop, 7 arrange, 8 login or VIP page, 9 VIP feature. Any other id,
     * including 3, does nothing.
     */
    @Override
    public void onToolbarItemClick(View itemView, int itemId)
    {
        switch (itemId) {
            case 0:
                if (null != canvasController) {
                    canvasController.undo();
                }
                break;
            case 1:
                if (null != canvasController) {
                    canvasController.redo();
                }
                break;
            case 2:
                if (null != canvasController) {
                    if (currentGroup != null) {
                        canvasController.deselectElement(currentGroup);
                    } else {
                        canvasController.deselectElement(currentElement);
                    }
                }
                // Clearing goes through selectElement so that toolbarState is rebound to an empty
                // selection. selectElement returns early while editMode is 1, so resetEditState
                // follows to also end a photo edit session.
                selectElement(0, null, null);
                resetEditState();
                break;
            case 4:
                if (null != canvasController && itemView != null) {
                    EditCopyWindow editCopyWindow = new EditCopyWindow(this, this);
                    // The copy popup is shifted so it sits relative to the button's centre: half
                    // the button width minus 61 dp. Example: a 120 px button at density 2 gives 60
                    // − 122 = −62 px.
                    editCopyWindow.showAsDropDown(itemView,
                            (itemView.getWidth() / 2 - DensityUtils.dp(61.0F)),
                            0);

                    editCopyWindow.setOnEditCopyListener(new EditCopyWindow.OnEditCopyListener() {
                        @Override
                        public void onCopyClick() {
                            // Copying into another design is VIP-only; other users are sent to the
                            // VIP page. A selected group is copied in preference to a single
                            // element, and nothing happens when neither is set.
                            if (!UserCache.getInstance().isVip()) {
                                VipActivity.start(EditActivity.this, "vippage_copy_element_to_other");
                            } else {
                                CanvasElement element = null;
                                if (currentGroup != null) {
                                    element = currentGroup;
                                } else if (currentElement != null) {
                                    element = currentElement;
                                }
                                if (element != null) {
                                    LoadingUtils.show(EditActivity.this, "复制中", 1);

                                    DesignActions.getInstance().copyElement(element, new ResultCallback<Boolean>() {
                                        @Override
                                        public void onComplete(Boolean result) {
                                            LoadingUtils.dismiss();
                                            if (result) {
                                                // The paste guide appears once per install: after
                                                // the first successful copy, the preference is set
                                                // to false before any later copy can read it.
                                                boolean needShow = PrefUtils.getBoolean("PREF_SHOW_ELEMENT_PASTE_GUIDE", true);
                                                if (needShow && EditActivity.this.getWindow() != null
                                                        && EditActivity.this.getWindow().getDecorView() != null) {
                                                    PasteGuideWindow guideWindow = new PasteGuideWindow(EditActivity.this);
                                                    guideWindow.showAtLocation(EditActivity.this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                                                    PrefUtils.putBoolean("PREF_SHOW_ELEMENT_PASTE_GUIDE", false);
                                                }
                                            }
                                            // One of two string resources is shown depending on
                                            // whether DesignActions reported success.
                                            ToastUtils.show(result ? 2131755114 : 2131755113);
                                        }
                                    });
                                }
                            }
                            // The popup is dismissed in every branch, including the VIP redirect
                            // and the case with nothing selected.
                            editCopyWindow.dismiss();
                        }

                        @Override
                        public void onDuplicateClick() {
                            CanvasElement result = null;
                            if (currentGroup != null) {
                                result = canvasController.copyElement(currentGroup);
                            } else if (currentElement != null) {
                                result = canvasController.copyElement(currentElement);
                            }
                            if (result != null) {
                                int level = StyleVipHelper.getWatermarkState(result.getCustomData());
                                if (!UserCache.getInstance().isVip() && level != 0) {
                                    ElementBadgeView badge = new ElementBadgeView(EditActivity.this, 2131165417);
                                    result.setCustomTopView(badge);
                                }
                            }
                            editCopyWindow.dismiss();
                        }
                    });
                }
                break;
            case 5:
                // The more-menu targets the selected group when there is one, otherwise
                // currentElement, which may be null. It opens under a title-bar child view, moved
                // left by half a dimension resource minus 15 dp.
                ElementMoreWindow elementMoreWindow = new ElementMoreWindow(this, canvasController);
                CanvasElement element = null;
                if (currentGroup == null) {
                    element = currentElement;
                } else {
                    element = currentGroup;
                }
                elementMoreWindow.setTarget(element);
                int offtsetx = -(getResources().getDimensionPixelOffset(2131099798) / 2 - DensityUtils.dp(30.0F) / 2);
                elementMoreWindow.showAsDropDown(mEditTitleBar.findViewById(2131231077), offtsetx, 0);

                break;
            case 6:
                // The crop source depends on the open BackgroundWindow: mode 2 uses its URL and
                // mode 1 its local file. Any other mode crops the current canvas background
                // texture. When no BackgroundWindow instance exists, the crop window opens with no
                // image set.
                if (null != canvasController) {
                    CropImageWindow cropImageWindow = new CropImageWindow(this);
                    BackgroundWindow bgWindow = BackgroundWindow.getInstance();
                    if (bgWindow != null) {
                        int mode = bgWindow.getMode();
                        if (mode == 2) {
                            cropImageWindow.setImageUrl(bgWindow.getUrl(),
                                    canvasController.getCanvasWidth(),
                                    canvasController.getCanvasHeight());
                        } else if (mode == 1) {
                            cropImageWindow.setImageFile(bgWindow.getFilePath(),
                                    canvasController.getCanvasWidth(),
                                    canvasController.getCanvasHeight());
                        } else {
                            CanvasBackground bg = canvasController.getModel().data.background;
                            // Returns without showing the crop window when the canvas has no
                            // background or its texture URI is empty.
                            if (bg == null) {
                                return;
                            }
                            String uri = bg.texture.uri;
                            if (TextUtils.isEmpty(uri)) {
                                return;
                            }
                            // The texture is read from the page's design folder (root path, user,
                            // works id, design id, then the URI) when that file exists. Otherwise
                            // it is loaded from the URL built from the editor's base path.
                            EditContent content = DesignActions.getInstance().getEditContent();
                            EditContentItem item = content.itemList.get(currentItemIndex);
                            String cachePath =
                                    PathUtils.getDesignDir(rootPath, UserCache.getInstance().getUserId(),
                                            content.worksId, item.designId) + uri;
                            File file = new File(cachePath);
                            if (file.exists()) {
                                cropImageWindow.setImageFile(cachePath, canvasController.getCanvasWidth(), canvasController.getCanvasHeight());
                            } else {
                                cropImageWindow.setImageUrl(UrlConfig.buildUrl(canvasController.getBasePath(), uri),
                                        canvasController.getCanvasWidth(),
                                        canvasController.getCanvasHeight());
                            }
                        }
                    }
                    cropImageWindow.show(mEditLayout);
                    // Confirmed crops come back with URI, rotation, offsets and scale, and
                    // cropImage applies them to the background texture.
                    cropImageWindow.setOnCropImageCompleteListener((uri, rotate, x, y, scale) -> {
                        cropImage(uri, rotate, x, y, scale);
                    });
                }
                break;
            case 7:
                if (null != canvasController) {
                    ElementArrangeWindow arrangeWindow = new ElementArrangeWindow(this);
                    arrangeWindow.show(itemView,
                            canvasController,
                            currentGroup != null,
                            currentGroup,
                            mEditLayout);
                }
                break;
            case 8:
                // Guests are sent to login first; logged-in users go straight to the VIP page with
                // the title-bar source tag.
                if (!UserCache.getInstance().isUserLogin()) {
                    LoginActivity.start(this);
                } else {
                    VipActivity.start(this, "vippage_edit_title_bar");
                }
                break;
            case 9:
                if (null != canvasController) {
                    DesignActions.getInstance().applyVipFeature();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setUndoEnabled(boolean enable)
    {
        // Mirrors the editor's undo availability onto the title bar; loadPage turns it off for
        // each newly loaded page.
        mEditTitleBar.setUndoEnabled(enable);
    }

    @Override
    public void onNoOp()
    {

    }

    @Override
    public void resetTextBarMargin(int offset)
    {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mEditTextBar.getLayoutParams();
        params.bottomMargin = 0;
        mEditTextBar.setLayoutParams(params);
    }

    /**
     * Opens the tool that matches launchType once the first page is laid out: 2 shows the mark
     * bar, 3 the watermark template window, 4 the background frame popup, and 5 the quick input
     * with an empty keyword. Other values open nothing.
     */
    private void restoreToolMode()
    {
        if (2 == launchType) {
            mEditMarkBar.setVisibility(View.VISIBLE);
        } else if (3 == launchType) {
            showWatermarkTemplate();
        } else if (4 == launchType) {
            showBgFramePopup();
        } else if (5 == launchType) {
            showQuickInput("");
        }
    }

    /**
     * Picking a page loads it only when it differs from the current index. The strip then closes
     * and the controls that onMultiPageClick disabled are enabled again, just as in that method's
     * close branch.
     */
    @Override
    public void onItemClick(EditContentItem editContentItem, int position)
    {
        if (currentItemIndex != position) {
            loadPage(position);
        }
        mEditMultiPageView.setVisibility(View.GONE);
        mEditTitleBar.setEnabled(true);
        mEditBottomBar.setExpandViewEnable(true);
        mEditBottomBar.setMultiPageEnable(true);
        mEditLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A group with no selected member is passed on as type −1. selectElement then matches none of
     * its type cases and only updates the selection fields, the title-bar mode and the group
     * handling.
     */
    @Override
    public void onGroupElementSelected(CanvasEditElementGroup group, int customType, CanvasElement selectedElement)
    {
        selectElement(selectedElement == null ? -1 : customType,
                selectedElement,
                group);
    }

    /**
     * A tap on a whole group is rerouted to the group handler with no member, so it is handled as
     * type −1.
     */
    @Override
    public void onElementSelected(int customType, CanvasElement selectedElement)
    {
        if (selectedElement instanceof CanvasEditElementGroup) {
            onGroupElementSelected((CanvasEditElementGroup) selectedElement, 0, null);
        } else {
            selectElement(customType, selectedElement, null);
        }
    }

    /**
     * A long press acts only when an element was hit, and runs the same type-specific action as
     * onElementAction.
     */
    @Override
    public void onElementLongPress(CanvasEditElementGroup groupElement, int customType, CanvasElement selectedElement)
    {
        if (selectedElement != null) {
            onElementAction(customType, selectedElement);
        }
    }

    /**
     * Central selection handler. Type 1 opens the image bar, 2 the SVG style editor and 3 the text
     * editor bound to the element. Types 0 and 4 reset all panels but keep the element selected.
     * Group handling and the toolbar binding follow for every type.
     */
    private void selectElement(int customType, CanvasElement element, CanvasEditElementGroup group)
    {
        // while a photo is being edited, selection changes are ignored
        if (editMode == 1) {
            return;
        }
        // Reset before the fields change, so no lock or binding from the previous selection
        // carries over.
        toolbarState.reset();
        currentElement = element;
        currentGroup = group;
        elementTracker.track(element);
        if (customType != 0) {
            if (customType == 1) {
                showImageBar();
            } else if (customType == 2) {
                showSvgStyleEditor();
            } else if (customType == 3) {
                showTextEditor();
                // Type 3 casts the element to CanvasTextElement, so callers must pass a text
                // element with that type.
                mEditTextBar.bindElement(canvasController, toolbarState, (CanvasTextElement) element);
            } else if (customType == 4) {
                resetEditState();
                mEditTitleBar.setActionMode(4, false);
                // resetEditState sets currentElement to null, so it is assigned again here. The
                // title-bar mode set just before is replaced a few steps later by setActionMode
                // with the real type.
                currentElement = element;
            }
        } else {
            resetEditState();
            mEditTitleBar.setActionMode(4, false);
            currentElement = element;
        }
        boolean isGroup = group != null;
        mEditTitleBar.setActionMode(customType, isGroup);
        if (isGroup) {
            // If a group lets its members be picked one by one and no member is picked yet, a tip
            // is posted unless the quick-input popup is showing. If it does not, its colours are
            // bound to EditColorManager and the watermark bar opens in mode 0 with a fresh state.
            if (((CanvasGroupContent) group.getContentData()).memberSelectivity) {
                if (element == null) {
                    PopupWindow inputWindow = quickInputWindow;
                    if (inputWindow == null || !inputWindow.isShowing()) {
                        postShowMemberTip(currentGroup);
                    }
                }
            } else {
                EditColorManager.getInstance().bindGroup(group);
                if (mEditWatermarkBar != null) {
                    mEditWatermarkBar.resetState();
                }
                showWatermarkEditBar(0);
            }
        }
        // Bound last, after the panels for the new selection are set up, with the canvas view the
        // toolbar acts on.
        toolbarState.bind(canvasController, element, currentGroup, canvasController.getView());
    }

    /**
     * Posted to the title bar so the tip appears after the current layout pass. showMemberTip
     * checks again by then and skips if a member was selected meanwhile.
     */
    private void postShowMemberTip(CanvasElement element)
    {
        mEditTitleBar.post(() -> showMemberTip(element));
    }

    private void showMemberTip(CanvasElement element)
    {
        // A member chosen between posting and running means the tip is no longer relevant.
        if (currentElement != null) {
            return;
        }
        // Dismissing the tip through its button clears the whole edit state.
        MemberTipWindow.holder.show(mEditTitleBar, element)
                .setOnDismissBtnClickListener(new MemberTipWindow.OnDismissBtnClickListener() {
                    @Override
                    public void onDismissClick() {
                        resetEditState();
                    }
                });
    }

    /**
     * An index outside the list returns without touching currentItemIndex. A null item returns
     * after the index was already updated. Otherwise a new editor is built from the item's JSON
     * path and the content's ids and domain, registered with DesignActions, and bound to the
     * tracker and the mark bar. Save and undo start disabled.
     */
    private void loadPage(int itemIndex)
    {
        EditContent content = DesignActions.getInstance().getEditContent();
        if (content == null
                || content.itemList == null
                || itemIndex < 0
                || itemIndex >= content.itemList.size()) {
            return;
        }
        currentItemIndex = itemIndex;
        EditContentItem item = content.itemList.get(itemIndex);
        if (item == null) {
            return;
        }
        canvasController = CanvasEditorFactory.getInstance()
                .createEditor(item.jsonPath,
                        UserCache.getInstance().getUserId(),
                        content.worksId,
                        item.designId,
                        rootPath,
                        content.resDomain,
                        mEditLayout,
                        this);
        DesignActions.getInstance().setCurrentEditor(canvasController);
        mEditTitleBar.setSaveEnabled(false);
        mEditTitleBar.setUndoEnabled(false);
        elementTracker.bind(canvasController);
        mEditMarkBar.setEditPanel(canvasController);
        // Watermark type 1 switches the bottom bar to mode 1, shows the remove-watermark button,
        // hides functions 0 and 1 and shows function 6. Any other type does the opposite. Example:
        // a type of 0 gives mode 0, functions 0 and 1 visible, and 6 hidden.
        int wmType = 0;
        if (canvasController != null && canvasController.getModel() != null
                && canvasController.getModel().data != null) {
            wmType = StyleVipHelper.getWatermarkType(canvasController.getModel().data.customData);
        }
        mEditTitleBar.setEditRemoveWmkDisplay(1 == wmType);
        mEditBottomBar.setMode(1 == wmType ? 1 : 0);
        mEditBottomBar.setFunctionVisibility(0, 1 == wmType ? View.GONE : View.VISIBLE);
        mEditBottomBar.setFunctionVisibility(1, 1 == wmType ? View.GONE : View.VISIBLE);
        mEditBottomBar.setFunctionVisibility(6, 1 != wmType ? View.GONE : View.VISIBLE);

        if (DesignActions.getInstance().shouldExpand()) {
            mEditBottomBar.onExpandClick();
        }
        // Non-VIP only: a background whose custom data has a non-zero watermark state gets the
        // default watermark level, and element badges are added after layout.
        if (!UserCache.getInstance().isVip()) {
            if (canvasController != null
                    && canvasController.getModel() != null
                    && canvasController.getModel().data != null
                    && canvasController.getModel().data.background != null
                    && !TextUtils.isEmpty(canvasController.getModel().data.background.customData)) {
                int state = StyleVipHelper.getWatermarkState(canvasController.getModel().data.background.customData);
                if (state != 0) {
                    canvasController.setBgWatermarkLevel(StyleVipHelper.getDefaultWatermark());
                }
            }
            mEditLayout.post(this::refreshWatermarkOverlays);
        }
    }

    /**
     * Gives every element with a non-zero watermark state a badge view on top: type-10 groups in
     * repeat mode get one drawable, everything else another. Elements with state 0 keep whatever
     * top view they already had.
     */
    private void refreshWatermarkOverlays()
    {
        if (canvasController != null && canvasController.getElements() != null
                && !canvasController.getElements().isEmpty()) {
            for (CanvasElement element : canvasController.getElements()) {
                if (StyleVipHelper.getWatermarkState(element.getCustomData()) != 0) {
                    if (10 == element.getElementType()
                            && TextUtils.equals("repeat", ((CanvasGroupContent) element.getContentData()).mode)) {
                        element.setCustomTopView(new ElementBadgeView(this, 2131165416));
                        continue;
                    }
                    element.setCustomTopView(new ElementBadgeView(this, 2131165417));
                }
            }
        }
    }

    /**
     * The title-bar save button follows showStay, then the page is written quietly with no
     * completion callback.
     */
    @Override
    public void onSaveDraftRequested(boolean showStay)
    {
        mEditTitleBar.setSaveEnabled(showStay);
        saveDesignQuietly(null);
    }

    /**
     * Toggles the page strip. While a save runs, the multi-page, expand and title-bar controls are
     * disabled. Opening first saves the page and its thumbnail so the strip shows the latest
     * state. On success the canvas is hidden and the strip scrolls to the current page. On failure
     * the controls come back and the strip stays hidden.
     */
    @Override
    public void onMultiPageClick()
    {
        if (canvasController == null) {
            return;
        }
        mEditBottomBar.setMultiPageEnable(false);
        mEditBottomBar.setExpandViewEnable(false);
        mEditTitleBar.setEnabled(false);
        if (mEditMultiPageView.getVisibility() != View.VISIBLE) {
            LoadingUtils.show(this, "", 1);
            saveSnapshotAndThumb(new ResultCallback<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    LoadingUtils.dismiss();
                    if (result) {
                        mEditLayout.setVisibility(View.GONE);
                        EditContent content = DesignActions.getInstance().getEditContent();
                        multiPageAdapter.setItems(content.itemList);
                        mEditMultiPageView.setVisibility(View.VISIBLE);
                        mEditMultiPageView.scrollToPosition(currentItemIndex);
                    } else {
                        mEditBottomBar.setExpandViewEnable(true);
                        mEditTitleBar.setEnabled(true);
                    }
                    mEditBottomBar.setMultiPageEnable(true);
                }
            });
        } else {
            mEditMultiPageView.setVisibility(View.GONE);
            mEditTitleBar.setEnabled(true);
            mEditBottomBar.setExpandViewEnable(true);
            mEditBottomBar.setMultiPageEnable(true);
            mEditLayout.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(2131231329)
    public void onBgBarCloseClick()
    {
        hideBgBarAndFrame();
    }

    /**
     * The three background buttons open the selector with type 0 for colour, 2 for gallery and 1
     * for photo. onBackgroundSelected later treats types 1 and 2 as photo backgrounds.
     */
    @OnClick(2131231046)
    public void onBgColorClick()
    {
        showBackgroundSelector(0);
    }

    @OnClick(2131231048)
    public void onBgGalleryClick()
    {
        showBackgroundSelector(2);
    }

    @OnClick(2131231049)
    public void onBgPhotoClick()
    {
        showBackgroundSelector(1);
    }

    /**
     * Photo elements only (element type 1). Tracking starts after the button is laid out, the tool
     * fragment is removed, and the element popup opens. editMode 1 then holds the selection until
     * that popup's dismiss listener resets it.
     */
    @OnClick(2131231062)
    public void onImageCropClick()
    {
        if (currentElement != null
                && currentElement.getElementType() == 1) {
            mCropImageEb.post(this::cropElement);
            selectToolBar(mCropImageEb);
            hideFrameContainer();
            showRecolorPopup();
            editMode = 1;
        }
    }

    /**
     * A second tap on the already selected filter button does nothing. Otherwise the previous tool
     * fragment is removed and a new filter fragment bound to the photo is shown; showFragment
     * disables the title bar until the container is hidden.
     */
    @OnClick(2131231052)
    public void onImageFilterClick()
    {
        if (mFilterEb.isSelected()) {
            return;
        }
        selectToolBar(mFilterEb);
        hideFrameContainer();
        mFilterEb.setSelected(true);
        showFilterFragment();
        toolbarState.lock();
    }

    /**
     * Same pattern as the filter tool, but with a transparency fragment. The element is refreshed
     * and editMode cleared, so the canvas accepts selection changes while the panel is open.
     */
    @OnClick(2131231067)
    public void onTransparencyClick()
    {
        if (mTransparencyEb.isSelected()) {
            return;
        }
        selectToolBar(mTransparencyEb);
        hideFrameContainer();
        mTransparencyEb.setSelected(true);
        showTransparencyFragment();
        ((CanvasPhotoElement) currentElement).refresh();
        editMode = 0;
        toolbarState.lock();
    }

    /**
     * Sticky photos, marked as sticky in their custom data, open the sticky popup instead of the
     * photo picker. Other photos lock the toolbar state and open the picker 250 ms later on the
     * canvas view.
     */
    @OnClick(2131231059)
    public void onImageReplaceClick()
    {
        if (currentElement != null
                && currentElement.getElementType() == 1) {
            if (mReplaceEb.isSelected()) {
                return;
            }
            selectToolBar(mReplaceEb);
            hideFrameContainer();
            String data = currentElement.getCustomData();
            if (!TextUtils.isEmpty(data)) {
                EditElementCustomData customData = EditElementCustomData.create(data);
                if (customData.isSticky()) {
                    showStickyPopup(0L, canvasController.getView(), true);
                    return;
                }
            }
            mReplaceEb.setSelected(true);
            toolbarState.lock();
            canvasController.getView().postDelayed(this::openPhotoSelectFromReplace,
                    250L);
        }
    }

    /**
     * Matting needs a logged-in user; guests get a toast and the login screen. The photo's bitmap
     * is sent to BitmapHolder. On return, a mask with opaque black is built when a result exists,
     * and PhotoEditActivity starts with request 3003 even when matting failed. onActivityResult
     * then reads the edited bitmap from SharedCache.
     */
    @OnClick(2131231057)
    public void onImageMattingClick()
    {
        if (currentElement != null
                && currentElement.getElementType() == 1) {
            if (!UserCache.getInstance().isUserLogin()) {
                ToastUtils.show(2131755421);
                LoginActivity.start(this);
                return;
            }
            selectToolBar(mMattingEb);
            hideFrameContainer();
            toolbarState.reset();
            ((CanvasPhotoElement) currentElement).refresh();
            editMode = 0;
            LoadingUtils.showProgress(this, "图片正在处理，预计需时10秒",
                    1,
                    true,
                    false,
                    -1,
                    null);
            Bitmap bitmap = ((CanvasPhotoElement) currentElement).getBitmap();
            BitmapHolder.getInstance().matte(bitmap, new ResultCallback<Bitmap>() {
                @Override
                public void onComplete(Bitmap data) {
                    LoadingUtils.dismiss();
                    if (data == null) {
                        ToastUtils.showText(getString(2131755299));
                    }
                    Bitmap effectBg = null;
                    if (data != null) {
                        effectBg = BitmapUtils.applyMask(data, 0xFF000000);
                    }
                    PhotoEditActivity.startForResult(EditActivity.this,
                            3003,
                            bitmap,
                            effectBg,
                            1);
                }
            });
        }
    }

    /**
     * Opens a fresh PhotoStyleFragment bound to the editor and the selected photo. A second tap
     * while the frame button is selected does nothing.
     */
    @OnClick(2131231053)
    public void onImageFrameClick()
    {
        if (currentElement != null
                && currentElement.getElementType() == 1) {
            if (mFrameEb.isSelected()) {
                return;
            }
            selectToolBar(mFrameEb);
            hideFrameContainer();
            mFrameEb.setSelected(true);
            PhotoStyleFragment frameFragment = new PhotoStyleFragment();
            frameFragment.bindEditor(canvasController, (CanvasPhotoElement) currentElement);
            showFragment(frameFragment);
            toolbarState.lock();
            ((CanvasPhotoElement) currentElement).refresh();
            editMode = 0;
        }
    }

    @Override
    protected boolean isStatusBarTintEnabled()
    {
        return true;
    }

    /**
     * Applies the effect style to the canvas. The badge level is 1 only when a non-VIP user picked
     * a premium style, and 0 in every other case.
     */
    @Override
    public void onEffectSelected(CanvasEffectStyle style, int premium)
    {
        canvasController.applyEffectStyle(style, false);
        if (!UserCache.getInstance().isVip() && premium != 0) {
            StyleVipHelper.applyVipBadge(canvasController, 1);
        } else {
            StyleVipHelper.applyVipBadge(canvasController, 0);
        }
    }

    @Override
    public void onPageCountChanged(int itemCount)
    {

    }

    /**
     * Returns without calling the callback when there is no editor. A synchronous capture covers
     * the canvas until the asynchronous capture returns. On an io thread the page JSON is written,
     * the old thumbnails deleted and a new one saved, and the item updated. The result reaches the
     * callback on the main thread.
     */
    private void saveSnapshotAndThumb(ResultCallback<Boolean> callback)
    {
        if (canvasController == null) {
            return;
        }
        mEditSnapshotImgView.setImageBitmap(canvasController.captureBitmap(true));
        mEditSnapshotImgView.setVisibility(View.VISIBLE);
        canvasController.captureAsync(new CanvasEditorFactory.CanvasResultCallback<Bitmap>() {
            @Override
            public void onResult(Bitmap result) {
                mEditSnapshotImgView.setImageBitmap(null);
                mEditSnapshotImgView.setVisibility(View.GONE);
                // The model is cloned on the main thread before the switch to io, so the
                // background work writes a fixed copy while editing goes on.
                CanvasModel canvasModel = canvasController.getModel().clone();
                Observable.just(result).subscribeOn(Schedulers.io()).map(new Func1<Bitmap, Boolean>() {
                    @Override
                    public Boolean call(Bitmap bitmap) {
                        if (bitmap == null) {
                            return false;
                        }
                        EditContent content = DesignActions.getInstance().getEditContent();
                        if (content == null
                                || content.itemList == null
                                || currentItemIndex >= content.itemList.size()) {
                            return false;
                        }
                        EditContentItem item = content.itemList.get(currentItemIndex);
                        if (item == null) {
                            return false;
                        }
                        // A failed JSON write stops the work before any thumbnail file is touched.
                        if (!canvasModel.saveToJsonFile(item.jsonPath)) {
                            return false;
                        }
                        String folder = PathUtils.getDesignDir(rootPath,
                                UserCache.getInstance().getUserId(),
                                content.worksId,
                                item.designId);
                        PathUtils.ensureDir(folder);
                        // Both names are deleted first so a page whose background changed between
                        // opaque and transparent does not keep a stale file under the other name.
                        FileUtils.delete(folder + "thumb.jpg");
                        FileUtils.delete(folder + "thumb.png");

                        boolean hasAlpha = false;
                        // A transparent background view selects PNG, which keeps alpha; otherwise
                        // the thumbnail is a JPEG.
                        if (mEditLayout.getBackgroundView() != null) {
                            hasAlpha = mEditLayout.getBackgroundView().isTransparent();
                        }
                        String thumbPath = folder + (hasAlpha ? "thumb.png" : "thumb.jpg");
                        if (BitmapUtils.saveBitmap(bitmap,
                                thumbPath,
                                hasAlpha,
                                100)) {
                            // A JPEG over 10 × 1024 × 1024 = 10485760 bytes is written again at
                            // quality 95 instead of 100. PNGs are not checked.
                            long size = FileUtils.length(thumbPath);
                            // oversized JPEG thumbnails are saved again at lower quality
                            if (!hasAlpha && size > 10 * 1024 * 1024) {
                                BitmapUtils.saveBitmap(bitmap, thumbPath, hasAlpha, 95);
                            }
                            // thumbURI changes only when the first save succeeded. The item is
                            // still passed to updateItem and true returned when that save fails.
                            item.thumbURI = thumbPath;
                        }
                        DesignActions.getInstance().updateItem(content, currentItemIndex,
                                canvasController.getDesignKey());
                        return true;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (callback != null) {
                            callback.onComplete(aBoolean);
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
     * Starts tracking the current element in the shared toolbar state; posted from the crop button
     * so it runs after that button's layout.
     */
    private void cropElement()
    {
        toolbarState.track(currentElement);
    }

    /**
     * Closes the background popups, then applies the crop to the background texture in centerCrop
     * mode. x and y become the left and top offsets, and the double scale is used for both axes.
     * Example: scale 1.5 gives scaleX = scaleY = 1.5f.
     */
    private void cropImage(String url, float rotate, float x, float y, double scale)
    {
        BackgroundWindow.hideAll();
        CanvasTransform transform = new CanvasTransform();
        transform.left = x;
        transform.top = y;
        transform.scaleY = transform.scaleX = (float) scale;
        transform.rotate = rotate;
        canvasController.applyTextureTransform("centerCrop", url, "", transform, true);
    }

    /**
     * When either storage permission is denied, request code 10160 is issued and nothing opens in
     * this call. Otherwise the title bar is disabled and BackgroundWindow opens in mode 0 over the
     * edit layout; its dismiss listener turns the title bar back on.
     */
    private void openPhotoSelect()
    {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (PermissionUtils.hasDenied(permissions)) {
            ActivityCompat.requestPermissions(this, permissions,
                    10160);
            return;
        }
        mEditTitleBar.setEnabled(false);
        BackgroundWindow.open(mEditLayout, 0);
        BackgroundWindow.getInstance().setOnSelectPhotoListener(this);
        BackgroundWindow.getInstance().setOnDismissListener(this::onPhotoPopupDismissed);

    }

    private void openPhotoSelectFromReplace()
    {
        showSelectPhotoFragment();
    }

    /**
     * Requires storage permissions and a loaded editor, and does nothing if a mode 1 window is
     * already showing. The background function, the title-bar left button and the right text are
     * disabled, the edit state is reset, and the first background colour is preselected. A clone
     * of the background is kept for the close listener, and the canvas is shrunk to fit above the
     * panel.
     */
    private void showBackgroundSelector(int bgType)
    {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (PermissionUtils.hasDenied(permissions)) {
            ActivityCompat.requestPermissions(this, permissions,
                    10160);
            return;
        }
        if (null == canvasController || null == canvasController.getView()) {
            return;
        }
        if (BackgroundWindow.getInstance() != null
                && BackgroundWindow.getInstance().isShowing()
                && BackgroundWindow.getInstance().mode == 1) {
            return;
        }

        mEditBottomBar.setFunctionEnabled(1, false);
        resetEditState();
        mEditTitleBar.setActionState(EditTitleBar.ActionState.SHOW_BG_SELECTOR);
        mEditTitleBar.setLeftEnable(false);
        mEditTitleBar.setTvRightEnable(false);

        BackgroundWindow.open(canvasController.getView(), 1);
        BackgroundWindow bgWindow = BackgroundWindow.getInstance();
        bgWindow.setType(bgType);
        if (canvasController.getModel().data.background != null
                && canvasController.getModel().data.background.colour != null
                && canvasController.getModel().data.background.colour.colors != null
                && canvasController.getModel().data.background.colour.colors.size() > 0
                && !TextUtils.isEmpty(canvasController.getModel().data.background.colour.colors.get(0))) {
            int openBgColor = ColorUtils.parseColor(canvasController.getModel().data.background.colour.colors.get(0));
            bgWindow.setSelectedColor(openBgColor);
        }
        if (canvasController.getModel().data.background != null) {
            savedBackground = canvasController.getModel().data.background.clone();
        }
        canvasController.getView().getViewContainer().setFullFrameVisible(false);
        bgWindow.setOnSelectBackgroundListener((isSelectedColorMode, type, url, path, colour, textureUri) -> {
            onBackgroundSelected(isSelectedColorMode, type, url, path, colour, textureUri);
        });
        // available = screen height − a dimension resource − panel height − status bar height. If
        // it is smaller than the content height, both sides are scaled by available/height from
        // the model size and zoom. Example: model 1000×2000 at zoom 0.8, content 1600, available
        // 1200 gives scale 0.75, so 600×1200.
        float height = canvasController.getView().getContentHeight();
        float scale = canvasController.getZoomScale();
        int available = DensityUtils.getScreenHeight(this) - getResources().getDimensionPixelSize(2131099802) - bgWindow.getPanelHeight() - StatusBarUtil.getStatusBarHeight(this);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) canvasController.getView().getLayoutParams();
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.height = (int) height;
        layoutParams.verticalWeight = 0;
        if (available < height) {
            float cScale = available * 1.0f / height;
            layoutParams.height = (int) Math.ceil(canvasController.getModel().data.height * scale * cScale);
            layoutParams.width = (int) Math.ceil(canvasController.getModel().data.width * scale * cScale);
        }
        // A top margin is set only when there is spare room: half the difference. With available
        // 1800 and height 1600 the margin is 100; with available 1200 the difference is negative
        // and no margin is set.
        float top = available - height;
        if (top > 0) {
            layoutParams.topMargin = (int) top / 2;
        }
        canvasController.getView().setLayoutParams(layoutParams);
        canvasController.getView().setEnabled(false);
        // Dismissal goes through onBgPopupDismissed, which puts back the layout and the controls
        // disabled above.
        bgWindow.setOnDismissListener(this::onBgPopupDismissed);
        // Closing undoes the preview by reapplying the saved background with every saved part. If
        // the canvas had no background when the selector opened, a plain white repeat colour is
        // applied instead.
        bgWindow.setOnCloseListener(() -> {
            if (savedBackground == null) {
                canvasController.applyColorBackground("repeat", "", "#ffffff", false);
            } else {
                canvasController.applyBackground(savedBackground.texture.mode,
                        savedBackground.texture.uri,
                        savedBackground.colour != null
                                && savedBackground.colour.colors != null
                                && !savedBackground.colour.colors.isEmpty()
                                ? savedBackground.colour.colors.get(0) : null,
                        savedBackground.transform,
                        savedBackground.maskURI,
                        savedBackground.frame,
                        savedBackground.stroke,
                        savedBackground.shadow,
                        savedBackground.effectLayers,
                        false);
            }
        });
    }

    /**
     * Reports the save, disables the title bar and shows a loading dialog while the page and
     * thumbnail are written. On success the content is marked state 2, stored in the database and
     * uploaded. Code 0 leads to onSaveSuccess; any other code reports the failure, shows a toast
     * and goes to handleSaveFailure. A local failure only closes the dialog and re-enables the
     * title bar.
     */
    private void saveDesign()
    {
        AnalyticsUtil.reportSave(launchType);
        mEditTitleBar.setEnabled(false);
        LoadingUtils.show(this, getString(2131755471), 1);
        saveSnapshotAndThumb(new ResultCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                if (result) {
                    EditContent content = DesignActions.getInstance().getEditContent();
                    content.state = 2;
                    content.saveToDB();
                    DesignActions.getInstance().uploadDesign(content,
                            new ResultCallback2<Integer, String, DesignSaveResult>() {
                                @Override
                                public void onResult(Integer code, String message, DesignSaveResult saveResult) {
                                    LoadingUtils.dismiss();
                                    mEditTitleBar.setEnabled(true);
                                    if (code.intValue() == 0) {
                                        onSaveSuccess(saveResult);
                                    } else {
                                        AnalyticsUtil.reportSaveFailed(message);
                                        ToastUtils.show(2131755469);
                                        handleSaveFailure(code);
                                    }
                                }
                            });
                } else {
                    AnalyticsUtil.reportSaveFailed("update editItem resource failed.");
                    LoadingUtils.dismiss();
                    mEditTitleBar.setEnabled(true);
                }
            }
        });
    }

    /**
     * Lighter than saveSnapshotAndThumb: the bitmap is rendered synchronously, the JSON write
     * result is not checked, the thumbnail is saved at quality 90 with no size check, and neither
     * thumbURI nor updateItem is touched. It returns true once the thumbnail step is reached,
     * whatever that save returned.
     */
    private void saveDesignQuietly(ResultCallback<Boolean> completedCallback)
    {
        Bitmap bmp = canvasController.renderBitmap(false);
        CanvasModel canvasModel = canvasController.getModel().clone();
        Observable.just(bmp).subscribeOn(Schedulers.io()).map(new Func1<Bitmap, Boolean>() {
            @Override
            public Boolean call(Bitmap bitmap) {
                if (bitmap == null) {
                    return false;
                }
                EditContent content = DesignActions.getInstance().getEditContent();
                if (content == null
                        || content.itemList == null
                        || currentItemIndex >= content.itemList.size()) {
                    return false;
                }
                EditContentItem item = content.itemList.get(currentItemIndex);
                if (item == null) {
                    return false;
                }
                canvasModel.saveToJsonFile(item.jsonPath);
                String folder = PathUtils.getDesignDir(rootPath,
                        UserCache.getInstance().getUserId(),
                        content.worksId,
                        item.designId);
                PathUtils.ensureDir(folder);
                FileUtils.delete(folder + "thumb.jpg");
                FileUtils.delete(folder + "thumb.png");
                boolean hasAlpha = false;
                if (mEditLayout.getBackgroundView() != null) {
                    hasAlpha = mEditLayout.getBackgroundView().isTransparent();
                }
                String thumbPath = folder + (hasAlpha ? "thumb.png" : "thumb.jpg");
                BitmapUtils.saveBitmap(bitmap,
                        thumbPath,
                        hasAlpha,
                        90);
                return true;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (completedCallback != null) {
                    completedCallback.onComplete(aBoolean);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * After the permission check, a new picker fragment is shown for the current element. For a
     * photo element, an edit session starts: editMode 1, the element made non-interactive, the
     * title bar disabled, and a close listener that ends the session. The business-import popup
     * may also be offered to logged-in users.
     */
    private void showSelectPhotoFragment()
    {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (PermissionUtils.hasDenied(permissions)) {
            ActivityCompat.requestPermissions(this, permissions,
                    10160);
            return;
        }
        selectPhotoFragment = new EditSelectPhotoFragment();
        showFragment(selectPhotoFragment);
        selectPhotoFragment.setTargetElement(currentElement);
        if (currentElement instanceof CanvasPhotoElement) {
            editMode = 1;
            ((CanvasPhotoElement) currentElement).setInteractive(false);
            mEditTitleBar.setEnabled(false);
            selectPhotoFragment.setOnCloseListener(this::onSelectPhotoClosed);
            DesignTemplateDetectInfo info = parseDetectInfo();
            if (UserCache.getInstance().isUserLogin()) {
                if (DesignActions.getInstance().shouldShowBusinessImport(currentElement, info)) {
                    showBusinessImport();
                }
            }
        }
    }

    /**
     * Runs when the picker closes. The session is undone only if it was started (editMode 1);
     * editMode ends at 0 in every case.
     */
    private void onSelectPhotoClosed()
    {
        if (editMode == 1) {
            mEditTitleBar.setEnabled(true);
            toolbarState.reset();
            ((CanvasPhotoElement) currentElement).endEdit();
        }
        editMode = 0;
    }

    /**
     * Template usage is recorded only for a new save with a non-zero template id, and a guide at
     * step 2 is marked finished. VIP users, bought templates, or a config that turns the prompt
     * off lead to event 3 with the works id, which handleEvent answers by opening the personal
     * space and finishing. All other users get the save prompt dialog and stay in the editor.
     */
    private void onSaveSuccess(DesignSaveResult data)
    {
        EditContent content = DesignActions.getInstance().getEditContent();
        if (!data.isUpdate && data.templateId != 0L) {
            TemplateUsageRecorder.record(data.templateId);
        }

        if (GuideManager.getInstance().isGuiding()) {
            if (GuideManager.getInstance().getStep() == 2) {
                GuideManager.getInstance().setFinished(true);
            }
        }
        if (UserCache.getInstance().isVip() || content.isBuyTemplate || !AppConfig.getInstance().shouldShowSavePrompt()) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_WORKS_ID", content.worksId);
            EventBus.getInstance().post(intent, 3);
            return;
        }
        DesignSavePromptDialog.showDialog(getSupportFragmentManager(),
                content.templateId,
                content.name,
                content.isVipTemplate);
    }

    /**
     * A colour value of 100 outside colour mode asks for the custom colour picker instead of a
     * background. Any other selection is applied, with the colour-mode flag passed on as
     * applyBackground's isWatermarkBg. Types 1 and 2 put the title bar in the photo-background
     * state, all others in the colour state.
     */
    private void onBackgroundSelected(boolean isSelectedColorMode,
            int type,
            String url,
            String path,
            int colour,
            String textureUri)
    {
        if (100 == colour
                && !isSelectedColorMode) {
            showColorBackgroundPicker();
            return;
        }
        applyBackground(type, url, path, colour, textureUri, isSelectedColorMode);

        if (type == 1 || type == 2) {
            mEditTitleBar.setActionState(EditTitleBar.ActionState.SELECT_BG_PHOTO);
        } else {
            mEditTitleBar.setActionState(EditTitleBar.ActionState.SELECT_BG_COLOR);
        }
    }

    /**
     * Hides the background bar and turns off the canvas full frame, checking each link of the view
     * chain for null.
     */
    private void hideBgBarAndFrame()
    {
        ViewUtils.hideView(mEditBgBar);
        if (canvasController != null
                && canvasController.getView() != null
                && canvasController.getView().getViewContainer() != null) {
            canvasController.getView().getViewContainer().setFullFrameVisible(false);
        }
    }

    /**
     * Only fades the bar out; unlike hideBgBarAndFrame it leaves the full frame as it is.
     */
    private void hideBgBar()
    {
        ViewUtils.fadeOut(mEditBgBar);
    }

    /**
     * Returns the editor to idle. Tool fragments, the image, text, watermark and background bars,
     * the member tip, the SVG window and the sticky popup are all put away; the canvas selection
     * is cleared and the bottom bar shown. selectToolBar(null) re-enables the title bar. The
     * selection fields, toolbar state and editMode are cleared. BackgroundWindow and
     * ElementPopupWindow are not dismissed here.
     */
    private void resetEditState()
    {
        detachFragment();
        ViewUtils.showView(mEditBottomBar);
        ViewUtils.hideView(mEditTextBar);
        ViewUtils.hideView(mEditWatermarkBar);
        hideBgBarAndFrame();
        ViewUtils.hideView(mFrameContainer);
        if (selectPhotoFragment != null) {
            selectPhotoFragment.resetSelection();
        }
        MemberTipWindow.hide();
        if (canvasController != null && canvasController.getView() != null) {
            canvasController.getView().setSelectedEditView(null);
        }
        selectToolBar(null);
        StickyPopupWindow.dismissCurrent(true);
        SvgStyleWindow.hide();
        currentElement = null;
        currentGroup = null;
        mEditTitleBar.setActionMode(0, false);
        toolbarState.reset();
        editMode = 0;
    }

    /**
     * Clears the six tool buttons but keeps the passed button's own selected flag; passing null
     * re-enables the title bar. The container is then sized at 215 dp tall up to a 375 dp screen
     * width and scaled with wider screens. Example: density 3 with a 1440 px screen gives scale
     * 1440/1125 = 1.28 and height (int)(1.28 × 645) = 825 px.
     */
    public void selectToolBar(EditBarView view)
    {
        boolean selected = view != null ? view.isSelected() : false;
        mFilterEb.setSelected(false);
        mTransparencyEb.setSelected(false);
        mColorEb.setSelected(false);
        mCropImageEb.setSelected(false);
        mReplaceEb.setSelected(false);
        mFrameEb.setSelected(false);
        if (view != null) {
            view.setSelected(selected);
        } else {
            mEditTitleBar.setEnabled(true);
        }
        int EMBED_WIDTH = 375;
        int EMBED_HEIGHT = 215;
        int height = DensityUtils.dp(EMBED_HEIGHT);
        int screenWidth = DensityUtils.getScreenWidth(this);
        float scale = 1;
        if (screenWidth > DensityUtils.dp(EMBED_WIDTH)) {
            scale = screenWidth * 1.0f / DensityUtils.dp(EMBED_WIDTH);
        }
        height = (int) (scale * height);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFrameContainer.getLayoutParams();
        params.height = height;
        params.bottomMargin = 0;
        mFrameContainer.setLayoutParams(params);
    }

    /**
     * Replaces whatever is in the container, records the new fragment, and disables the title bar;
     * hideFrameContainer and selectToolBar(null) are the paths that enable it again.
     */
    private void showFragment(Fragment fragment)
    {
        mFrameContainer.setVisibility(View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(2131231157, fragment);
        ft.commit();
        currentFragment = fragment;
        mEditTitleBar.setEnabled(false);
    }

    /**
     * Does nothing if no fragment was ever shown. Otherwise it removes the recorded fragment,
     * hides the container and re-enables the title bar.
     */
    public void hideFrameContainer()
    {
        if (currentFragment == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(currentFragment);
        ft.commit();
        mFrameContainer.setVisibility(View.GONE);
        mEditTitleBar.setEnabled(true);

    }

    /**
     * Detaching keeps the fragment registered with the manager while its view is torn down. Any
     * exception from the transaction, such as committing after the state was saved, is printed so
     * the reset that called this can carry on.
     */
    private void detachFragment()
    {
        ViewUtils.hideView(mEditImageBar);
        if (currentFragment != null) {
            try {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.detach(currentFragment);
                ft.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back closes one layer per press, innermost first: the tool container, the background window,
     * the background bar, the element popup, then the selection or the text bar. Only when none of
     * these is open does it reach exit confirmation.
     */
    @Override
    public void onBackPressed()
    {
        if (mFrameContainer.getVisibility() == View.VISIBLE) {
            // Hides the container and clears the tool state without removing the fragment, which
            // stays recorded in currentFragment.
            mFrameContainer.setVisibility(View.GONE);
            toolbarState.reset();
            selectToolBar(null);
            return;
        }
        if (BackgroundWindow.getInstance() != null && BackgroundWindow.getInstance().isShowing()) {
            BackgroundWindow.getInstance().dismiss();
            return;
        }
        if (mEditBgBar.getVisibility() == View.VISIBLE) {
            hideBgBarAndFrame();
            return;
        }
        if (ElementPopupWindow.holder.getWindow() != null
                && ElementPopupWindow.holder.getWindow().isShowing()) {
            ElementPopupWindow.holder.getWindow().getContent().reset();
            ElementPopupWindow.holder.getWindow().dismiss();
            return;
        }

        if (currentGroup != null
                || currentElement != null
                || mEditTextBar.getVisibility() == View.VISIBLE) {
            resetEditState();
            return;
        }
        confirmExit();
    }

    /**
     * A modified design asks before leaving: the left button saves a draft, the right discards it.
     * An unmodified design is discarded when deleteDatasWithBack is set, and is otherwise stored
     * in the database with state 2, as after a save; either way the activity finishes.
     */
    private void confirmExit()
    {
        EditContent content = DesignActions.getInstance().getEditContent();
        if (null != canvasController
                && canvasController.isModified()) {
            BaseTipDialog tipDialog = new BaseTipDialog(this);
            tipDialog.setTexts("确定返回不保存吗?",
                    "暂存草稿",
                    "不保存");
            tipDialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {

                @Override
                public void onLeftButtonClick() {
                    // "Save draft" needs a logged-in user. A logged-in user's draft is saved, then
                    // event 100 is posted, which handleEvent answers by opening the personal space
                    // and finishing.
                    if (!UserCache.getInstance().isUserLogin()) {
                        ToastUtils.show(2131755421);
                        LoginActivity.start(EditActivity.this);
                    } else {
                        saveDesignQuietly(new ResultCallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean saved) {
                                EventBus.getInstance().post(new Intent(), 100);
                            }
                        });
                    }
                }

                @Override
                public void onRightButtonClick() {
                    // Discarding posts event 8 with the works id in a one-element array for
                    // logged-in users only, then finishes unless the activity is already
                    // finishing.
                    DesignActions.getInstance().discardDesign(content, new ResultCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean isSuccessful) {
                            if (UserCache.getInstance().isUserLogin()) {
                                long[] worksId = {content.worksId};
                                Intent intent = new Intent();
                                intent.putExtra("EXTRA_WORKS_ID_LIST", worksId);
                                EventBus.getInstance().post(intent, 8);
                            }
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    });
                }
            });
            tipDialog.show();
        } else {
            if (deleteDatasWithBack) {
                DesignActions.getInstance().discardDesign(content, new ResultCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean isSuccessful) {
                        finish();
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
    }

    /**
     * The title-bar back button skips onBackPressed's layer closing and goes straight to exit
     * confirmation.
     */
    private void handleBackClick()
    {
        confirmExit();
    }

    /**
     * Saving from the right text needs a logged-in user; guests are sent to login with a toast.
     */
    private void onRightTextClick(View view)
    {
        if (!UserCache.getInstance().isUserLogin()) {
            LoginActivity.start(this);
            ToastUtils.show(2131755421);
            return;
        }
        saveDesign();
    }

    /**
     * Used as the text bar's hide listener: clears the canvas selection view, then the whole edit
     * state.
     */
    private void clearSelection()
    {
        mEditLayout.setSelectedEditView(null);
        resetEditState();
    }

    /**
     * Shown at most once per instance and only while the preference allows it. An early return
     * leaves the flag unset, so a later call may try again. Turning the remind toggle on stores
     * false, which stops future showings.
     */
    private void showBusinessImport()
    {
        if (businessImportShown) {
            return;
        }
        if (!PrefUtils.getBoolean("PREF_NEED_SHOW_BUSINESS_IMPORT_WINDOW", true)) {
            return;
        }
        if (getWindow() == null
                || getWindow().getDecorView() == null) {
            return;
        }
        BusinessialImportWindow window = new BusinessialImportWindow(this);
        window.show(getWindow().getDecorView());
        window.setOnBusinessialImportListener(new BusinessialImportWindow.OnBusinessialImportListener() {
            @Override
            public void onRemindToggled(boolean remind)
            {
                PrefUtils.putBoolean("PREF_NEED_SHOW_BUSINESS_IMPORT_WINDOW", !remind);
            }

            @Override
            public void onImportConfirmed()
            {
                mEditLayout.setSelectedEditView(null);
                resetEditState();
                DesignTemplateDetectInfo info = parseDetectInfo();
                if (info == null) {
                    return;
                }
                // Twelve flags in a fixed order: brand, company, logo, qrcode, personName,
                // address, mobile, telephone, email, wechat, qq, website. Each is 1 when the
                // template detected that field. Example: only brand and mobile detected gives
                // [1,0,0,0,0,0,1,0,0,0,0,0]. The result comes back as request 6001.
                int[] tmpInitPath = new int[12];
                tmpInitPath[0] = info.brand != null ? 1 : 0;
                tmpInitPath[1] = info.company != null ? 1 : 0;
                tmpInitPath[2] = info.logo != null ? 1 : 0;
                tmpInitPath[3] = info.qrcode != null ? 1 : 0;
                tmpInitPath[4] = info.personName != null ? 1 : 0;
                tmpInitPath[5] = info.address != null ? 1 : 0;
                tmpInitPath[6] = info.mobile != null ? 1 : 0;
                tmpInitPath[7] = info.telephone != null ? 1 : 0;
                tmpInitPath[8] = info.email != null ? 1 : 0;
                tmpInitPath[9] = info.wechat != null ? 1 : 0;
                tmpInitPath[10] = info.qq != null ? 1 : 0;
                tmpInitPath[11] = info.website != null ? 1 : 0;

                BusinessialDataActivity.startForResult(EditActivity.this,
                        6001,
                        tmpInitPath);
            }
        });
        businessImportShown = true;
    }

    /**
     * Returns null when the content, the list or the item is absent, when the index is past the
     * end, or when the detect JSON path is empty or its file does not exist. Otherwise it parses
     * that file.
     */
    private DesignTemplateDetectInfo parseDetectInfo()
    {
        EditContent content = DesignActions.getInstance().getEditContent();
        if (content == null ||
                content.itemList == null
                || currentItemIndex >= content.itemList.size()) {
            return null;
        }
        EditContentItem item = content.itemList.get(currentItemIndex);
        if (item == null) {
            return null;
        }
        if (TextUtils.isEmpty(item.detectJsonPath) || !FileUtils.exists(item.detectJsonPath)) {
            return null;
        }
        DesignTemplateDetectInfo info = DesignTemplateDetectInfo.parseFromJsonFile(item.detectJsonPath);
        return info;
    }

    /**
     * Answers EventBus events. Event 0 starts a content refresh and does not wait for it; 1 does
     * nothing more. Both then re-check VIP state: VIP users lose the remove-watermark buttons,
     * element badges and the secure flag, and other users get the flag added. Events 3 and 100
     * open the personal space, post 66 and finish, returning before the VIP check. Other events
     * are ignored.
     */
    @Override
    public void handleEvent(int event, Intent intent)
    {
        switch (event) {
            case 0: {
                EditContent content = DesignActions.getInstance().getEditContent();
                DesignActions.getInstance().refreshContent(content, new ResultCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean data) {

                    }
                });
                break;
            }
            case 1:
                break;
            case 3:
                long worksId = intent.getLongExtra("EXTRA_WORKS_ID", 0L);
                PersonalSpaceActivity.launchWithWorks(this, 0, worksId);
                EventBus.getInstance().post(new Intent(), 66);
                if (!isFinishing()) {
                    finish();
                }
                return;
            case 100:
                PersonalSpaceActivity.launchWithWorks(this, 1, 0L);
                EventBus.getInstance().post(new Intent(), 66);
                if (!isFinishing()) {
                    finish();
                }
                return;
            default:
                return;
        }
        if (UserCache.getInstance().isVip()) {
            mEditBottomBar.setRemoveWatermarkVisibility(View.GONE);
            mEditTitleBar.setEditRemoveWmkVisibility(false);
            if (canvasController != null) {
                canvasController.setWatermarkLevel(StyleVipHelper.getDefaultWatermark());
                if (canvasController.getElements() != null && !canvasController.getElements().isEmpty()) {
                    for (CanvasElement element : canvasController.getElements()) {
                        element.setCustomTopView(null);
                    }
                }
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Code 40101 shows a login prompt whose button posts event 100. Any other code posts 100 at
     * once, and handleEvent answers by opening the personal space and finishing.
     */
    private void handleSaveFailure(int code)
    {
        if (40101 == code) {
            LoginPromptDialog.Helper.show(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getInstance().post(new Intent(), 100);
                }
            });
        } else {
            EventBus.getInstance().post(new Intent(), 100);
        }
    }

    /**
     * Closing the image bar returns to idle and re-enables the title bar.
     */
    @OnClick(2131231348)
    public void onImageBarCloseClick()
    {
        resetEditState();
        toolbarState.reset();
        mEditTitleBar.setEnabled(true);
    }

    /**
     * Dismiss listener of the quick-input popup. The title bar comes back only when the text bar
     * is GONE; a merely invisible text bar does not count.
     */
    private void onTextEditHidden()
    {
        if (mEditTextBar.getVisibility() == View.GONE) {
            mEditTitleBar.setEnabled(true);
        }
    }

    /**
     * Opens a photo picker over the canvas. The three picked values go to applyText together with
     * the background window's isCropped flag, and then both windows close.
     */
    @Override
    public void onPhotoBgSelect(BackgroundWindow bgWindow)
    {
        PhotoSelectWindow selectWindow = new PhotoSelectWindow(this);
        selectWindow.show(canvasController.getView());
        selectWindow.setOnSelectPhotoListener((bgUrl, key, url) -> {
            applyText(bgUrl, key, url, bgWindow.isCropped);
            bgWindow.dismiss();
            selectWindow.dismiss();
        });
    }

    /**
     * Only a scale change on the selected text element updates the text bar's size display.
     */
    @Override
    public void onScaleChanged(CanvasTextElement target, float textScale)
    {
        if (target == currentElement) {
            mEditTextBar.setTextSize(textScale);
        }
    }

    /**
     * Type 1 puts a word template into the selected text element or into a new text element,
     * storing the template id as a TextEffectInfo with custom type 2 and setting the text at scale
     * 1. Type 2 creates a separate text effect element. Any other type changes nothing. A target
     * gets badge level 1 only for a non-VIP user with a premium template.
     */
    @Override
    public void onTextTemplateSelected(long id,
            int type,
            String txt,
            String url,
            int premium)
    {
        CanvasElement target = null;
        if (type == 1) {
            if (currentGroup != null) {
                canvasController.setGroupSelected(currentGroup, true, false);
            }
            CanvasElement element = null;
            if (currentElement != null
                    && currentElement instanceof CanvasTextElement) {
                element = currentElement;
            } else {
                element = StyleVipHelper.createText(canvasController, canvasController.getView(),
                        getResources().getDimensionPixelSize(2131100008));
            }
            EditElementCustomData elementCustomData = EditElementCustomData.create(element.getCustomData());
            EditElementCustomData.TextEffectInfo textEffectInfo = new EditElementCustomData.TextEffectInfo();
            textEffectInfo.setWordTemplateId(id);
            elementCustomData.setData(textEffectInfo);
            elementCustomData.setCustomType(2);
            element.setCustomData(elementCustomData.toJson());
            canvasController.setTextContent(element, txt, 1f);

            target = element;
        } else if (type == 2) {
            if (currentGroup != null) {
                canvasController.setGroupSelected(currentGroup, true, false);
            } else if (currentElement != null && currentElement instanceof CanvasTextElement) {
                canvasController.setGroupSelected(currentElement, true, false);
            }
            target = StyleVipHelper.createTextEffect(canvasController, canvasController.getView(),
                    txt,
                    "normal",
                    1f, 0, 0, 0,
                    true,
                    getResources().getDimensionPixelSize(2131100008));

        }
        if (target != null) {
            if (!UserCache.getInstance().isVip() && premium != 0) {
                StyleVipHelper.applyVipBadgeToElement(target, 1);
            } else {
                StyleVipHelper.applyVipBadgeToElement(target, 0);
            }
        }
    }

    /**
     * Local photo: the selected element is treated as a photo; keys starting with "http" (which
     * includes https) load as a URL, any other key goes through applyPhotoText. Otherwise text is
     * added to the canvas with the given mode and size, provided an editor and its view exist.
     */
    @Override
    public void applyText(String key,
            int mode,
            int px,
            boolean isLocalPhoto)
    {
        if (isLocalPhoto) {
            if (currentElement != null) {
                CanvasPhotoElement canvasPhotoElement = (CanvasPhotoElement) currentElement;
                if (key.startsWith("http")) {
                    canvasPhotoElement.setBitmapUrl(key, true);
                } else {
                    StyleVipHelper.applyPhotoText(canvasPhotoElement, key);
                }
            }
        } else {
            if (null == canvasController
                    || canvasController.getView() == null) {
                return;
            }
            StyleVipHelper.applyText(canvasController, canvasController.getView(),
                    mode,
                    px,
                    key,
                    false);
        }
    }

    /**
     * Opens the sticky popup on its default view, anchored to the canvas, with replace set.
     */
    @Override
    public void onStickyRequested()
    {
        showStickyPopup(0L, canvasController.getView(), true);
    }

    /**
     * URLs ending in "svg" become SVG stickies; anything else is loaded as a bitmap through Glide
     * first. When inherits is set and the selected element is of the matching kind, that element
     * is replaced in place. Otherwise the selection is dropped when inherits is set, and a new
     * element is created at px, py. The badge level is 1 only for a non-VIP user choosing a VIP
     * sticky.
     */
    @Override
    public void onStickySelected(long id,
            String url,
            int px,
            int py,
            boolean inherits,
            int isVip)
    {
        StickyPopupWindow.dismissCurrent(false);
        Log.i("TEST", "isVip: " + isVip);
        if (url.endsWith("svg")) {
            CanvasSvgElement svgElement;
            if (inherits && currentElement instanceof CanvasSvgElement) {
                svgElement = (CanvasSvgElement) currentElement;
                svgElement.setSvgUrl(url);
                final CanvasSvgElement colorTarget = svgElement;
                colorTarget.getColorListAsync(new CanvasSvgElement.OnGetColorListListener() {
                    @Override
                    public void onListReady(List<Integer> list) {
                        // a single default grey is replaced by a darker grey
                        if (colorTarget.getColors().size() == 1
                                && ((Integer) colorTarget.getColors().get(0)).intValue() == ColorUtils.parseColor("#999999")) {
                            colorTarget.setColor(0, ColorUtils.parseColor("#333333"), false);
                        }
                    }
                });
                showSvgStyleEditor();
                EditElementCustomData data = EditElementCustomData.create(svgElement.getCustomData());
                // The replaced SVG keeps its custom data, with the new tag id written into its
                // StickyInfo when that data exists.
                if (data.getData() != null) {
                    ((EditElementCustomData.StickyInfo) data.getData()).setStickyTagId(id);
                    svgElement.setCustomData(data.toJson());
                }
            } else {
                if (inherits) {
                    canvasController.deselectElement(currentElement);
                }
                svgElement = StyleVipHelper.createSticky(canvasController, canvasController.getView(),
                        id,
                        url,
                        px, py);

            }
            if (!UserCache.getInstance().isVip() && isVip != 0) {
                StyleVipHelper.applyVipBadgeToElement(svgElement, 1);
            } else {
                StyleVipHelper.applyVipBadgeToElement(svgElement, 0);
            }
        } else {
            Glide.with(this).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    CanvasPhotoElement photoElement;
                    if (inherits && currentElement instanceof CanvasPhotoElement) {
                        ((CanvasPhotoElement) currentElement).setBitmapUrl(url, true);
                        showImageBar();
                        photoElement = (CanvasPhotoElement) currentElement;
                    } else {
                        if (inherits) {
                            canvasController.deselectElement(currentElement);
                        }
                        photoElement = StyleVipHelper.createPhoto(canvasController, canvasController.getView(),
                                resource,
                                true,
                                id);
                    }
                    if (!UserCache.getInstance().isVip() && isVip != 0) {
                        StyleVipHelper.applyVipBadgeToElement(photoElement, 1);
                    } else {
                        StyleVipHelper.applyVipBadgeToElement(photoElement, 0);
                    }
                }
            });
        }
    }

    /**
     * Type 1: a sticky photo reopens the sticky popup at its stored tag; any other photo opens the
     * image bar and the photo picker with the replace button marked. Type 3 reopens the text edit
     * dialog only while the text bar is visible and not in state 0. Type 2 opens the sticky popup
     * at the SVG's tag, 0 when none is stored. Type 10 opens the watermark bar in mode 1 for
     * groups whose members cannot be picked.
     */
    @Override
    public void onElementAction(int customType, CanvasElement selectedElement)
    {
        if (1 == customType) {
            String data = ((CanvasPhotoElement) selectedElement).getCustomData();
            if (!TextUtils.isEmpty(data)) {
                EditElementCustomData customData = EditElementCustomData.create(data);
                if (customData.isSticky()) {
                    long tagId = 0;
                    if (customData.getData() != null) {
                        tagId = ((EditElementCustomData.PhotoEffectInfo) customData.getData()).getStickyTagId();
                    }
                    showStickyPopup(tagId, canvasController.getView(), true);
                    return;
                }
            }
            showImageBar();
            showSelectPhotoFragment();
            toolbarState.lock();
            mReplaceEb.setSelected(true);
        } else if (3 == customType) {
            if (mEditTextBar.getState() != 0
                    && mEditTextBar.getVisibility() == View.VISIBLE) {
                showTextEditor();
                mEditTextBar.bindElement(canvasController, toolbarState, (CanvasTextElement) currentElement);
                mEditTextBar.showEditDialog();
            }
        } else if (2 == customType) {
            String data = selectedElement.getCustomData();
            long tagId = 0;
            if (!TextUtils.isEmpty(data)) {
                EditElementCustomData customData = EditElementCustomData.create(data);
                EditElementCustomData.StickyInfo stickyInfo = (EditElementCustomData.StickyInfo) customData.getData();
                if (stickyInfo != null) {
                    tagId = stickyInfo.getStickyTagId();
                }
            }
            showStickyPopup(tagId, canvasController.getView(), true);
        } else if (10 == customType) {
            CanvasEditElementGroup group = (CanvasEditElementGroup) selectedElement;
            if (group != null && !((CanvasGroupContent) group.getContentData()).memberSelectivity) {
                showWatermarkEditBar(1);
            }
        }
    }

    /**
     * Hides every other panel and window, clears the tool buttons (which re-enables the title
     * bar), and shows the photo tool bar.
     */
    private void showImageBar()
    {
        detachFragment();
        ViewUtils.hideView(mFrameContainer);
        selectToolBar(null);
        ViewUtils.showView(mEditImageBar);
        ViewUtils.hideView(mEditTextBar);
        ViewUtils.hideView(mEditWatermarkBar);
        hideBgBarAndFrame();
        SvgStyleWindow.hide();
        MemberTipWindow.hide();
    }

    /**
     * Binds the text bar with no element and shows it after the other panels are hidden. Callers
     * that have a text element bind it again right after this call.
     */
    private void showTextEditor()
    {
        detachFragment();
        mEditTextBar.bindElement(canvasController, toolbarState, null);
        ViewUtils.showView(mEditTextBar);
        ViewUtils.hideView(mFrameContainer);
        ViewUtils.hideView(mEditWatermarkBar);
        SvgStyleWindow.hide();
        MemberTipWindow.hide();
        hideBgBarAndFrame();
    }

    /**
     * A new popup is created on every call and shown after the canvas view's layout pass. Without
     * an editor the popup is still created and stored but never shown.
     */
    private void showQuickInput(String keyword)
    {
        quickInputWindow = new EditQuickInputWindow(this);
        quickInputWindow.setOnTextTemplateSelectedListener(this);
        if (canvasController != null) {
            canvasController.getView().post(() -> {
                showQuickInputInternal(keyword);
            });
        }
    }

    /**
     * The title bar stays disabled until the popup's dismiss listener calls onTextEditHidden. An
     * empty keyword leaves the search text as it is.
     */
    private void showQuickInputInternal(String keyword)
    {
        quickInputWindow.showAt(canvasController.getView());
        mEditTitleBar.setEnabled(false);
        if (!TextUtils.isEmpty(keyword)) {
            quickInputWindow.setSearchText(keyword);
        }
        quickInputWindow.setOnDismissListener(this::onTextEditHidden);
    }

    /**
     * A new filter fragment is created on every call, with the selected element, cast to a photo,
     * as its listener.
     */
    private void showFilterFragment()
    {
        filterFragment = new EditFilterFragment();
        filterFragment.setEditListener((CanvasPhotoElement) currentElement);
        showFragment(filterFragment);
    }

    private void showTransparencyFragment()
    {
        transparencyFragment = new EditTransparencyFragment();
        transparencyFragment.setElement(currentElement);
        showFragment(transparencyFragment);
    }

    /**
     * The window is created now but shown at the bottom of the canvas only after the canvas view's
     * layout pass.
     */
    private void showWatermarkTemplate()
    {
        WatermarkTemplateWindow window = new WatermarkTemplateWindow(this, this);
        window.setOnWatermarkTemplateListener(this);
        canvasController.getView().post(() -> showWatermarkWindow(window));
    }

    private void showWatermarkWindow(WatermarkTemplateWindow window)
    {
        window.showAtLocation(canvasController.getView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Photo elements only: any running edit on the photo is ended, the photo is made interactive,
     * the title bar is disabled, and the element popup opens. Its dismissal goes to
     * onPopupDismissed, which ends editMode.
     */
    private void showRecolorPopup()
    {
        if (currentElement instanceof CanvasPhotoElement) {
            ((CanvasPhotoElement) currentElement).endEdit();
            ((CanvasPhotoElement) currentElement).setInteractive(true);
            mEditTitleBar.setEnabled(false);
            ElementPopupWindow.holder.show(this,
                    canvasController.getView(),
                    (CanvasPhotoElement) currentElement)
                    .setOnDismissListener(this::onPopupDismissed);

        }
    }

    /**
     * Shows templates related to the content's template at the canvas size. A pick applies the
     * template to the content and reloads page 0, or shows a failure toast. The window closes
     * right after the apply starts, and its dismiss listener re-enables the title bar.
     */
    private void showRecommendTemplate()
    {
        if (canvasController != null && mEditLayout != null) {
            EditContent content = DesignActions.getInstance().getEditContent();
            if (content == null) {
                return;
            }
            RecommendTemplateWindow window = new RecommendTemplateWindow(this);
            window.show(mEditLayout, content.templateId, canvasController.getCanvasWidth(),
                    canvasController.getCanvasHeight());
            mEditTitleBar.setEnabled(false);
            window.setOnRecommendTemplateListener(new RecommendTemplateWindow.OnRecommendTemplateListener() {
                @Override
                public void onTemplateSelected(DesignTemplateContent templateContent) {
                    if (templateContent == null) {
                        return;
                    }
                    LoadingUtils.show(EditActivity.this, "", 1);
                    DesignActions.getInstance().applyTemplate(content, templateContent, new ResultCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean result) {
                            LoadingUtils.dismiss();
                            if (result) {
                                loadPage(0);
                            } else {
                                ToastUtils.show(2131755386);
                            }
                        }
                    });
                    window.dismiss();
                }
            });
            window.setOnDismissListener(this::onRecommendDismissed);
        }
    }

    private void onRecommendDismissed()
    {
        mEditTitleBar.setEnabled(true);
    }

    /**
     * The background is cloned before the popup can change it, so restoreCanvasAfterPopup can
     * record one change from that clone to the final background. The canvas must already have a
     * background.
     */
    private void showBgFramePopup()
    {
        CanvasBackground background = canvasController.getModel().data.background.clone();
        BgFrameWindow bgFrameWindow = new BgFrameWindow(this,
                this,
                canvasController.getModel().data.width);

        bgFrameWindow.setOnBGFrameListener(this);
        canvasController.getView().post(() -> adjustCanvasForPopup(bgFrameWindow, background));
    }

    /**
     * Hides every other panel first. Recently used stickies are read from LitePal, newest first by
     * time. The popup opens on a tag view (mode 1) when there are no recent stickies or a tag was
     * asked for, and on the recent view (mode 0) otherwise. Closing and dismissing both reset the
     * edit state.
     */
    private void showStickyPopup(long initTagId,
            View anchor,
            boolean replace)
    {
        MemberTipWindow.hide();
        SvgStyleWindow.hide();
        ViewUtils.hideView(mFrameContainer);
        hideBgBarAndFrame();
        detachFragment();
        ViewUtils.hideView(mEditTextBar);
        ViewUtils.hideView(mEditWatermarkBar);
        StickyPopupWindow stickyPopupWindow;
        List<RecentlyUsedStickyModel> list = LitePal.order("time desc").find(RecentlyUsedStickyModel.class);
        if (list == null || list.size() == 0 || initTagId != 0L) {
            stickyPopupWindow = StickyPopupWindow.showForTag(initTagId, anchor, mEditTitleBar, 1);
        } else {
            stickyPopupWindow = StickyPopupWindow.show(anchor, mEditTitleBar, 0);
        }
        stickyPopupWindow.setOnSelectedStickyListener(this);
        stickyPopupWindow.setVip(replace);
        stickyPopupWindow.setOnDismissListener(this::onStickyDismissed);
        stickyPopupWindow.setOnCloseClickListener(this::onStickyClose);
        stickyPopupWindow.setOnStickySelectListener(this);
    }

    private void onStickyDismissed()
    {
        resetEditState();
    }

    private void onStickyClose()
    {
        resetEditState();
    }

    /**
     * Requires the selected element to be an SVG. Its stroke and round corner are copied (or
     * defaults used when absent) before the style window opens, so dismissal can record the edit
     * as one undoable step. The colour list is requested now and again after 30 ms, and each
     * answer is pushed to the window.
     */
    private void showSvgStyleEditor()
    {
        MemberTipWindow.hide();
        ViewUtils.hideView(mFrameContainer);
        hideBgBarAndFrame();
        detachFragment();
        ViewUtils.hideView(mEditTextBar);
        ViewUtils.hideView(mEditWatermarkBar);
        final CanvasSvgElement svgElement = (CanvasSvgElement) currentElement;
        CanvasSvgContent content = (CanvasSvgContent) svgElement.getContentData();
        final CanvasStroke beforeStroke = content.imageStroke != null ? content.imageStroke.clone() : new CanvasStroke();
        final CanvasRoundCorner roundCorner = content.imageRoundCorner != null ? content.imageRoundCorner.clone() : new CanvasRoundCorner();
        final SvgStyleWindow window = SvgStyleWindow.create(this, canvasController, svgElement, toolbarState, mEditTitleBar);
        svgElement.getColorListAsync(new CanvasSvgElement.OnGetColorListListener() {
            @Override
            public void onListReady(List<Integer> list) {
                window.setColors(list);
            }
        });
        mEditTitleBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                svgElement.getColorListAsync(new CanvasSvgElement.OnGetColorListListener() {
                    @Override
                    public void onListReady(List<Integer> list) {
                        window.setColors(list);
                    }
                });
            }
        }, 30L);
        window.setOnCloseClickListener(this::onCornerCloseClick);
        window.setOnDismissListener(new Runnable() {
            @Override
            public void run() {
                recordStyleChange(content, beforeStroke, svgElement, roundCorner);
            }
        });
        window.setOnSelectedStickyListener(this);
        StickyPopupWindow.dismissCurrent(false);
    }

    /**
     * Compares the before and after stroke and corner and builds a property command for each one
     * that changed. The commands are wrapped in one composite so a single undo reverts both.
     * Example: only the stroke changed, so the list holds one command; if nothing changed, nothing
     * is executed.
     */
    private void recordStyleChange(CanvasSvgContent content,
            CanvasStroke sourceStroke,
            CanvasSvgElement element,
            CanvasRoundCorner roundCorner)
    {
        CanvasRoundCorner corner = content.imageRoundCorner != null ? content.imageRoundCorner.clone() : new CanvasRoundCorner();
        CanvasStroke stroke = content.imageStroke != null ? content.imageStroke.clone() : new CanvasStroke();
        List<CanvasCommand> list = new ArrayList<>();
        if (!sourceStroke.equals(stroke)) {
            CanvasCommand strokeCommand = new CanvasPropertyCommand(this, element,
                    12289, sourceStroke, stroke);
            list.add(strokeCommand);
        }
        if (!roundCorner.equals(corner)) {
            CanvasCommand roundCornerCommand = new CanvasPropertyCommand(this, element, 12290, roundCorner, corner);
            list.add(roundCornerCommand);
        }

        if (!list.isEmpty()) {
            CanvasCompositeCommand compositeCommand = new CanvasCompositeCommand(this, list);
            canvasController.executeCommand(compositeCommand);
        }
    }

    private void onCornerCloseClick(View v)
    {
        SvgStyleWindow.hide();
        resetEditState();
    }

    /**
     * A selected group whose members cannot be picked is deselected before the shape group is
     * created with repeat mode for colourful shapes, normal otherwise, and a 275 dp size argument.
     * If the shared colour is then exactly "#FFFFFF" or "#FFFFFFFF", it is replaced with
     * "#999999"; a lower-case "#ffffff" does not match.
     */
    @Override
    public void onShapeAdded(String url,
            boolean colorful,
            float fillX, float fillY,
            float scaleX, float scaleY,
            int w,
            int h,
            int premium)
    {
        if (currentGroup != null && !((CanvasGroupContent) currentGroup.getContentData()).memberSelectivity) {
            canvasController.deselectElement(currentGroup);
        }
        CanvasEditElementGroup group = StyleVipHelper.createShape(canvasController,
                canvasController.getView(),
                url,
                colorful ? "repeat" : "normal",
                fillX,
                fillY,
                scaleX,
                scaleY, w, h,
                DensityUtils.dp(275.0F));
        if (!UserCache.getInstance().isVip() && premium != 0) {
            StyleVipHelper.applyVipBadgeToElement(group, 1);
        } else {
            StyleVipHelper.applyVipBadgeToElement(group, 0);
        }
        String finalColor = EditColorManager.getInstance().getColor();
        if (TextUtils.equals(finalColor, "#FFFFFF")
                || TextUtils.equals(finalColor, "#FFFFFFFF")) {
            EditColorManager.getInstance().setColor("#999999");
        }
    }

    public CanvasEditLayout getEditLayout()
    {
        return mEditLayout;
    }

    public CanvasEditor getCanvasController()
    {
        return canvasController;
    }

    /**
     * Only fades out the background bar; the full frame is left as it is.
     */
    @Override
    public void onBackgroundApplied(CanvasBackground background)
    {
        hideBgBar();
    }

    /**
     * Reapplies the current frame with all values kept except opacity, taken as a percentage: 40
     * becomes 0.4.
     */
    @Override
    public void onFrameOpacityChanged(int opacity)
    {
        CanvasBackground background = canvasController.getModel().data.background;
        canvasController.applyFrame(background.frame.mode,
                background.frame.uri,
                background.frame.stretchArea,
                background.frame.displayArea,
                background.frame.scaleX,
                opacity / 100f,
                false);
    }

    /**
     * Maps the slider percentage onto a horizontal scale of 0 to 3 while keeping the other frame
     * values: 50 gives 1.5 and 100 gives 3.0.
     */
    @Override
    public void onFrameScaleChanged(int p)
    {
        CanvasBackground background = canvasController.getModel().data.background;
        canvasController.applyFrame(
                background.frame.mode,
                background.frame.uri,
                background.frame.stretchArea,
                background.frame.displayArea,
                p / 100f * 3f,
                background.frame.opacity,
                false);
    }

    /**
     * Shows the frame popup, disables the title bar and the canvas, and fits the canvas above the
     * panel as the background selector does. Here the centring margin is set only when no
     * shrinking is needed. Example: content 1600 with available 1800 gives a 100 px top margin.
     */
    private void adjustCanvasForPopup(BgFrameWindow window, CanvasBackground background)
    {
        window.showAtLocation(canvasController.getView(),
                Gravity.BOTTOM,
                0,
                0);
        mEditTitleBar.setEnabled(false);
        int available = DensityUtils.getScreenHeight(this)
                - getResources().getDimensionPixelSize(2131099802)
                - window.getPanelHeight()
                - StatusBarUtil.getStatusBarHeight(this);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) canvasController.getView().getLayoutParams();
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.height = (int) canvasController.getView().getContentHeight();
        layoutParams.verticalWeight = 0;
        if (available < canvasController.getView().getContentHeight()) {
            float scale = available * 1.0f / canvasController.getView().getContentHeight();
            layoutParams.height = (int) Math.ceil(canvasController.getModel().data.height * canvasController.getView().getZoomFactor() * scale);
            layoutParams.width = (int) Math.ceil(canvasController.getModel().data.width * canvasController.getView().getZoomFactor() * scale);
        } else {
            float top = available - canvasController.getView().getContentHeight();

            layoutParams.topMargin = (int) top / 2;
        }
        canvasController.getView().setLayoutParams(layoutParams);
        canvasController.getView().setEnabled(false);
        window.setOnDismissListener(() -> {
            restoreCanvasAfterPopup(window, background);
        });
    }

    /**
     * Puts the canvas back to filling its parent: height 0 with vertical weight 1 and a bottom
     * constraint lets the constraints size it. Then one background change is recorded from the
     * clone taken before the popup to a clone of the current background.
     */
    private void restoreCanvasAfterPopup(BgFrameWindow window, CanvasBackground background)
    {
        mEditTitleBar.setEnabled(true);
        window.hideContent();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) canvasController.getView().getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.height = 0;
        layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        layoutParams.verticalWeight = 1;
        canvasController.getView().setLayoutParams(layoutParams);
        canvasController.getView().setEnabled(true);
        canvasController.recordBackgroundChange(0, background, canvasController.getModel().data.background.clone());
    }

    /**
     * Dismiss listener of the element popup: ends the photo edit session that onImageCropClick
     * started.
     */
    private void onPopupDismissed()
    {
        mEditTitleBar.setEnabled(true);
        toolbarState.reset();
        editMode = 0;
    }

    /**
     * The current frame is kept across every background change. Types 0 and 3 set a colour with a
     * repeat texture: with isWatermarkBg the change is built on a clone of savedBackground and
     * recorded through the editor, otherwise it is applied directly. Types 1 (local file) and 2
     * (URL) load a bitmap through Glide and cut a centre-crop region at the canvas size.
     */
    private void applyBackground(int type,
            String url,
            String path,
            int colour,
            String textureUri,
            boolean isWatermarkBg)
    {
        CanvasFrame frame = null;
        if (canvasController.getModel().data.background != null) {
            frame = canvasController.getModel().data.background.frame;
        }
        final CanvasFrame bgFrame = frame;
        switch (type) {
            case 0:
            case 3:
                if (isWatermarkBg) {
                    // savedBackground is cloned so it stays intact as the "before" value of the
                    // recorded change; its first colour entry is overwritten, so that list must
                    // not be empty.
                    CanvasBackground target = savedBackground.clone();
                    target.colour.colors.set(0, ColorUtils.toColorString(colour, true));
                    target.texture.mode = "repeat";
                    target.texture.uri = textureUri;
                    canvasController.recordBackgroundChange(0, savedBackground, target);
                } else {
                    canvasController.applyBackground("repeat",
                            textureUri,
                            ColorUtils.toColorString(colour, true),
                            null,
                            "",
                            bgFrame,
                            null,
                            null,
                            null,
                            false);
                }

                break;
            case 1:
                Glide.with(this).asBitmap().load(new File(path)).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        // The crop of a local photo runs on the application worker thread, and the
                        // result is handed back to the canvas view's thread to be applied.
                        DesignApplication.getInstance().runOnWorkerThread(new Runnable() {
                            @Override
                            public void run() {
                                Rect rect = BitmapUtils.calculateCenterCropRect(bitmap,
                                        canvasController.getCanvasWidth(),
                                        canvasController.getCanvasHeight());
                                Bitmap result = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
                                canvasController.getView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Without the watermark flag, and when a background view
                                        // exists, the crop is only set as the view's texture with
                                        // an identity transform. Otherwise setBackgroundBitmap
                                        // applies it through the editor, and the title-bar right
                                        // text is disabled until the change callback fires or 5
                                        // seconds pass, whichever comes first.
                                        if (canvasController.getBgView() != null
                                                &&
                                                !isWatermarkBg) {
                                            canvasController.getBgView().setTexture("centerCrop", result,
                                                    canvasController.getCanvasWidth(),
                                                    canvasController.getCanvasHeight());
                                            canvasController.getBgView().setTextureTransform(0.0F, 0.0F, 1.0F, 1.0F, 0.0F);
                                        } else {
                                            mEditTitleBar.setTvRightEnable(false);
                                            mEditTitleBar.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    enableRight();
                                                }
                                            }, 5000L);
                                            canvasController.setBackgroundBitmap("centerCrop",
                                                    result,
                                                    "",
                                                    null,
                                                    bgFrame,
                                                    isWatermarkBg,
                                                    new CanvasEditor.OnBackgroundChangeListener() {
                                                        @Override
                                                        public void onBackgroundChanged(CanvasBackground newBg) {
                                                            enableRightAfter(newBg);
                                                        }
                                                    });
                                        }
                                    }
                                });
                            }

                            private void enableRight()
                            {
                                mEditTitleBar.setTvRightEnable(true);
                            }

                            private void enableRightAfter(CanvasBackground newBg)
                            {
                                mEditTitleBar.setTvRightEnable(true);
                            }
                        });
                    }
                });

                break;
            case 2:
                Glide.with(this).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        // Unlike the local-file case, the crop for a URL is cut directly in
                        // Glide's ready callback before being posted to the canvas view.
                        Rect rect = BitmapUtils.calculateCenterCropRect(bitmap,
                                canvasController.getCanvasWidth(),
                                canvasController.getCanvasHeight());
                        Bitmap result = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
                        canvasController.getView().post(new Runnable() {
                            @Override
                            public void run() {
                                if (canvasController.getBgView() != null
                                        && !isWatermarkBg) {
                                    canvasController.getBgView().setTexture("centerCrop", result,
                                            canvasController.getCanvasWidth(),
                                            canvasController.getCanvasHeight());
                                    canvasController.getBgView().setTextureTransform(0.0F, 0.0F, 1.0F, 1.0F, 0.0F);
                                } else {
                                    mEditTitleBar.setTvRightEnable(false);
                                    mEditTitleBar.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            enableRight();
                                        }
                                    }, 5000L);
                                    canvasController.setBackgroundBitmap("centerCrop",
                                            result,
                                            "",
                                            null,
                                            bgFrame,
                                            isWatermarkBg,
                                            new CanvasEditor.OnBackgroundChangeListener() {
                                                @Override
                                                public void onBackgroundChanged(CanvasBackground newBg) {
                                                    enableRightAfter(newBg);
                                                }
                                            });
                                }
                            }

                            private void enableRight() {
                                mEditTitleBar.setTvRightEnable(true);
                            }

                            private void enableRightAfter(CanvasBackground newBg) {
                                mEditTitleBar.setTvRightEnable(true);
                            }
                        });
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * The background is cloned before any preview. Cancel restores that clone's texture mode, URI
     * and first colour. A preview applies the colour directly (type 0). Confirm stores the colour
     * in the background window and applies it as type 3 with the flag set, which records a change
     * against savedBackground. The window's selected colour string is passed as the texture URI in
     * both cases.
     */
    private void showColorBackgroundPicker()
    {
        ColorPickerPopup colorPickerPopup = new ColorPickerPopup(this);
        colorPickerPopup.setElement(currentElement);
        colorPickerPopup.showAt(canvasController.getView());
        final String mask = BackgroundWindow.getInstance().getSelectedColor();
        final CanvasBackground originalBackground = canvasController.getModel().data.background.clone();
        colorPickerPopup.setOnColorConfirmListener(new ColorPickerPopup.OnColorConfirmListener() {
            @Override
            public void onColorCancel(String color) {
                canvasController.applyColorBackground(originalBackground.texture.mode,
                        originalBackground.texture.uri,
                        originalBackground.colour.colors.get(0),
                        false);
            }

            @Override
            public void onColorConfirm(String color) {
                BackgroundWindow.getInstance().setSelectedColor(ColorUtils.parseColor(color));
                applyBackground(3,
                        "",
                        "",
                        ColorUtils.parseColor(color),
                        mask,
                        true);
            }

            @Override
            public void onColorPreview(String color) {
                mEditTitleBar.setActionState(EditTitleBar.ActionState.SELECT_BG_COLOR);
                applyBackground(0,
                        "",
                        "",
                        ColorUtils.parseColor(color),
                        mask,
                        false);
            }
        });
    }

    /**
     * Undoes what showBackgroundSelector changed: the background function is enabled again, the
     * title-bar mode reset, the canvas layout put back to fill its parent, and the canvas, left
     * button, right text and title bar enabled.
     */
    private void onBgPopupDismissed()
    {
        mEditBottomBar.setFunctionEnabled(1, true);
        mEditTitleBar.setActionMode(0, false);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) canvasController.getView().getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.height = 0;
        layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        layoutParams.verticalWeight = 1;
        canvasController.getView().setLayoutParams(layoutParams);
        canvasController.getView().setEnabled(true);
        mEditTitleBar.setLeftEnable(true);
        mEditTitleBar.setTvRightEnable(true);
        mEditTitleBar.setEnabled(true);
    }

    private void onPhotoPopupDismissed()
    {
        mEditTitleBar.setEnabled(true);
    }

    /**
     * Mode 0 comes from selecting a watermark group, mode 1 from its long-press action. Listeners
     * are set before the other panels are hidden. Dragging resizes the canvas to stay above the
     * bar, dismissal clears the selection, and a reset that is not VISIBLE restores the canvas
     * layout.
     */
    private void showWatermarkEditBar(int mode)
    {
        ViewUtils.showView(mEditWatermarkBar);
        mEditWatermarkBar.setEditEntryType(mode);
        mEditWatermarkBar.setOnWatermarkEditListener(new WatermarkEditBar.OnWatermarkEditListener() {
            @Override
            public void onWatermarkDragged(boolean vertical, int v, int top, int h, int offset)
            {
                if (!vertical) {
                    return;
                }
                // Horizontal drags are ignored. The bar height is offset − top, and the canvas is
                // fitted only above 60 dp. Example at density 3: top 1200 and offset 1500 give 300
                // px, which is above 180 px, so the available height is the screen minus a
                // dimension, the status bar and 300. Shorter bars restore the full layout.
                int height = offset - top;
                if (height > DensityUtils.dp(60.0F)) {
                    int available = DensityUtils.getScreenHeight(EditActivity.this)
                            - getResources().getDimensionPixelSize(2131099802)
                            - StatusBarUtil.getStatusBarHeight(EditActivity.this) - height;
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) canvasController.getView().getLayoutParams();
                    layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                    layoutParams.height = (int) canvasController.getView().getContentHeight();
                    layoutParams.verticalWeight = 0;
                    if (available < canvasController.getView().getContentHeight()) {
                        float scale = available * 1.0f / canvasController.getView().getContentHeight();
                        layoutParams.height = (int) Math.ceil(canvasController.getModel().data.height * canvasController.getView().getZoomFactor() * scale);
                        layoutParams.width = (int) Math.ceil(canvasController.getModel().data.width * canvasController.getView().getZoomFactor() * scale);
                    } else {
                        float margin = available - canvasController.getView().getContentHeight();

                        layoutParams.topMargin = (int) margin / 2;
                    }
                    canvasController.getView().setLayoutParams(layoutParams);
                    canvasController.getView().setEnabled(false);
                } else {
                    onWatermarkBarReset(View.GONE);
                }
            }

            @Override
            public void onWatermarkDismissed()
            {
                currentElement = null;
                currentGroup = null;
                canvasController.getView().setSelectedEditView(null);
                resetEditState();
            }

            @Override
            public void onWatermarkBarReset(int visibility)
            {
                if (visibility != View.VISIBLE) {
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) canvasController.getView().getLayoutParams();
                    params.topMargin = 0;
                    params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                    params.height = 0;
                    params.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                    params.verticalWeight = 1;
                    canvasController.getView().setLayoutParams(params);
                    canvasController.getView().setEnabled(true);
                }
            }
        });
        hideBgBarAndFrame();
        detachFragment();
        ViewUtils.hideView(mFrameContainer);
        ViewUtils.hideView(mEditTextBar);
        SvgStyleWindow.hide();
        MemberTipWindow.hide();
    }

    /**
     * Bottom-bar functions: 0 recommended templates, 1 colour background, 2 photo background, 3
     * quick input, 4 stickies anchored to the title bar without replace, 5 mark bar, 6 background
     * transform, 7 background frame, 8 watermark templates.
     */
    @Override
    public void onFunctionSelected(int pos)
    {
        switch (pos) {
            case 0:
                showRecommendTemplate();
                break;
            case 1:
                showBackgroundSelector(0);
                break;
            case 2:
                openPhotoSelect();
                break;
            case 3:
                showQuickInput("");
                break;
            case 4:
                showStickyPopup(0L, mEditTitleBar, false);
                break;
            case 5:
                mEditMarkBar.setVisibility(View.VISIBLE);
                break;
            case 6: {
                // The transform screen opens only for a centerCrop background that has a bitmap;
                // anything else gets a toast. It receives the canvas aspect ratio and the current
                // texture transform, for example 1080/1920 = 0.5625, and returns under request
                // 3004.
                CanvasBgView bgView = canvasController.getBgView();
                if (bgView != null
                        && TextUtils.equals(bgView.getTextureMode(), "centerCrop")
                        && bgView.getTextureBitmap() != null) {
                    float ratio = (float) canvasController.getCanvasWidth() / canvasController.getCanvasHeight();
                    PhotoTransformActivity.startTransformForResult(this,
                            3004,
                            bgView.getTextureBitmap(),
                            ratio,
                            bgView.getTextureTransX(),
                            bgView.getTextureTransY(),
                            bgView.getTextureScaleX(),
                            bgView.getTextureRotate(),
                            true,
                            1);
                } else {
                    ToastUtils.show(2131755071);
                }
            }
            break;
            case 7:
                showBgFramePopup();
                break;
            case 8:
                showWatermarkTemplate();

                break;
            default:
                break;
        }
    }

    /**
     * 3003 puts the matted bitmap from SharedCache onto the selected photo. 3004 applies the
     * returned transform. 6001 pushes the user's business data into every text and photo element.
     */
    @Override
    protected void onActivityResult(int requestCode,
            int resultCode,
            @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (3003 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                Bitmap bitmap = SharedCache.getInstance().getBitmap("KEY_MATTING_BITMAP");
                if (bitmap != null) {
                    if (currentElement instanceof CanvasPhotoElement) {
                        ((CanvasPhotoElement) currentElement).setBitmap(bitmap, true);
                    }
                }
            }
        } else if (3004 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                float ratio = data.getFloatExtra("EXTRA_TRANSFORM_AREA_RATIO", 1.0F);
                float x = data.getFloatExtra("EXTRA_TRANSFORM_TRANS_X", 0.0F);
                float y = data.getFloatExtra("EXTRA_TRANSFORM_TRANS_Y", 0.0F);
                float scale = data.getFloatExtra("EXTRA_TRANSFORM_SCALE_X", 1.0F);
                float rotate = data.getFloatExtra("EXTRA_TRANSFORM_ROTATE", 0.0F);
                // If the returned ratio matches the canvas within 0.001, the transform is applied
                // directly. Otherwise the canvas is first resized to that ratio within its current
                // size. Example: 1000×1000 with ratio 0.75 gives 750×1000; with ratio 1.5 the
                // width is capped at 1000 and the height becomes (int) 666.67 = 666.
                if (Math.abs(ratio - (float) canvasController.getCanvasWidth() / canvasController.getCanvasHeight()) < 0.001F) {
                    canvasController.applyTransform(x, y, scale, scale, rotate, true);
                } else {
                    float w = canvasController.getCanvasHeight() * ratio;
                    float h = canvasController.getCanvasHeight();
                    if (w > canvasController.getCanvasWidth()) {
                        w = canvasController.getCanvasWidth();
                        h = canvasController.getCanvasWidth() / ratio;
                    }
                    canvasController.resizeCanvas(1, 100, (int) w, (int) h, true);
                    canvasController.applyTransform(x, y, scale, scale, rotate, false);
                }
            }
        } else if (6001 == requestCode && Activity.RESULT_OK == resultCode) {
            // Applying business data needs a logged-in user and readable detect info. Text
            // elements (type 3) and photo elements (type 1) are filled asynchronously with no
            // completion handling. The usage status is reported once per install, and only when
            // the user has business info.
            if (!UserCache.getInstance().isUserLogin()) {
                return;
            }
            DesignTemplateDetectInfo info = parseDetectInfo();
            if (info == null) {
                return;
            }
            for (CanvasElement element : canvasController.getElements()) {
                if (3 == element.getElementType()) {
                    DesignActions.getInstance().applyBusinessToText((CanvasTextElement) element, info, new ResultCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean result) {

                        }
                    });

                } else if (1 == element.getElementType()) {
                    DesignActions.getInstance().applyBusinessToPhoto((CanvasPhotoElement) element,
                            info,
                            canvasController.getCanvasScale(),
                            new ResultCallback<Boolean>() {
                                @Override
                                public void onComplete(Boolean result) {

                                }
                            });
                }

            }
            UserBusinessInfo userInfo = UserCache.getInstance().getBusinessInfo();
            if (userInfo != null && PrefUtils.getBoolean("PREF_NEED_REPORT_BUSINESS_APPLY_STATUS", true)) {
                reportBusinessApply(info, userInfo);
                PrefUtils.putBoolean("PREF_NEED_REPORT_BUSINESS_APPLY_STATUS", false);
            }
        }
    }

    /**
     * Counts the 13 detected template fields, including areaCode, which the import flags leave
     * out. A field counts as matched when the user's value is non-empty. Nothing is reported when
     * no field was detected. Example: 4 detected and 2 filled gives APPLY_PART; 0 filled gives
     * APPLY_NO; 4 filled gives APPLY_FULL.
     */
    private void reportBusinessApply(DesignTemplateDetectInfo info, UserBusinessInfo user)
    {
        int total = 0;
        int match = 0;
        if (info.brand != null) {
            total++;
            if (!TextUtils.isEmpty(user.brand)) {
                match++;
            }
        }
        if (info.company != null) {
            total++;
            if (!TextUtils.isEmpty(user.company)) {
                match++;
            }
        }
        if (info.personName != null) {
            total++;
            if (!TextUtils.isEmpty(user.personName)) {
                match++;
            }
        }
        if (info.address != null) {
            total++;
            if (!TextUtils.isEmpty(user.address)) {
                match++;
            }
        }
        if (info.mobile != null) {
            total++;
            if (!TextUtils.isEmpty(user.mobile)) {
                match++;
            }
        }
        if (info.areaCode != null) {
            total++;
            if (!TextUtils.isEmpty(user.areaCode)) {
                match++;
            }
        }
        if (info.telephone != null) {
            total++;
            if (!TextUtils.isEmpty(user.telephone)) {
                match++;
            }
        }
        if (info.website != null) {
            total++;
            if (!TextUtils.isEmpty(user.website)) {
                match++;
            }
        }
        if (info.email != null) {
            total++;
            if (!TextUtils.isEmpty(user.email)) {
                match++;
            }
        }
        if (info.wechat != null) {
            total++;
            if (!TextUtils.isEmpty(user.wechat)) {
                match++;
            }
        }
        if (info.qq != null) {
            total++;
            if (!TextUtils.isEmpty(user.qq)) {
                match++;
            }
        }
        if (info.logo != null) {
            total++;
            if (!TextUtils.isEmpty(user.logo)) {
                match++;
            }
        }
        if (info.qrcode != null) {
            total++;
            if (!TextUtils.isEmpty(user.qrcode)) {
                match++;
            }
        }

        if (total <= 0) {
            return;
        }
        String status = "APPLY_NO";
        if (match > 0) {
            if (match >= total) {
                status = "APPLY_FULL";
            } else {
                status = "APPLY_PART";
            }
        }
        AnalyticsUtil.reportBusinessApply(status);
    }
}
