/*
 * Shows a bottom-sheet preview of one DesignContent, either as a list of preview and
 * recommendation rows or, for design type 3, as a web page in a WebView. Callers set content,
 * mode, type, source, visibility flags and a dismiss listener through the setters before calling
 * showDialog, because onViewCreated reads those fields once to decide which views appear. Clicks
 * go through onClick to actions that collect or uncollect through the API and broadcast the
 * change, open more-operate or save-and-share child dialogs, or start editing by design type; most
 * of these dismiss the dialog on success. The fragment listens to BroadcastEventDispatcher while
 * its view exists, and event 17 opens type 3 content. Picking a recommendation replaces
 * designContent in place and does not rebuild the dialog.
 */
package com.elrebex.base.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.PhotoPickerActivity;
import com.elrebex.base.activity.VideoMultiPhotoEditActivity;
import com.elrebex.base.activity.VideoPhotoSelectionActivity;
import com.elrebex.base.adapter.DesignPreviewAndRecommendAdapter;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.DesignSaveAndShareView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.CompleteCallback;
import app.ResultCallback;

import app.editor.BroadcastEventDispatcher;
import app.editor.DesignEditManager;
import app.editor.DesignExporter;
import app.editor.PendingToolStore;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Field;

import com.scwang.smart.refresh.header.ClassicsHeader;

/**
 * 设计内容预览
 */
public class DesignContentPreviewDialog extends DialogFragment implements View.OnClickListener,
        OnRefreshListener, BroadcastEventDispatcher.EventReceiver, DesignPreviewAndRecommendAdapter.RecommendContentListener {
    /**
     * Views are bound once in onCreateView from view_design_content_preview and stay null before
     * that, so any method that touches them must run after the view exists.
     */
    private ImageView removeWatermarkView;
    private ImageView collectView;
    private ImageView shareView;
    private ImageView moreOperateView;
    private TextView startDesignView;
    private TextView titleView;

    /**
     * The pull-to-refresh wrapper around the list is used only as a pull-to-close gesture (see
     * onRefresh), and it is hidden for design type 3.
     */
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Used only for design type 3, where the first item's H5 URL loads here instead of the list.
     */
    private ConstraintLayout h5Container;
    private WebView webView;

    /**
     * editContainer shows when viewMode is 0, saveShareView when viewMode is 1, and editLayout
     * only when previewType is 1.
     */
    private FrameLayout editContainer;
    private LinearLayout editLayout;
    private DesignSaveAndShareView saveShareView;

    /**
     * Created in onViewCreated from designContent, previewType and recommendVisible;
     * onRecommendContentClick passes it each new content.
     */
    private DesignPreviewAndRecommendAdapter adapter;

    /**
     * The content being shown, replaced by setContent before showing and by
     * onRecommendContentClick afterwards. It may be null, and most actions then return early.
     */
    private DesignContent designContent;
    // 0-编辑模式, 1-分享模式
    private int viewMode = 0;

    // 0-模板, 1-我的
    private int previewType = 0;

    /**
     * Passed unchanged to openSplicedDesign for design type 1.
     */
    private int sourceType = 0;

    /**
     * Read only in onViewCreated, so changing either after the view exists has no visible effect.
     */
    private boolean collectVisible = true;
    private boolean recommendVisible = false;

    // 最后一次点击时间
    private long lastClickTime;
    // 两次点击间里间隔
    private final int clickInterval = 1000;

    private View rootView;

    /**
     * Set in showDialog and cleared in onDismiss, so a second showDialog before dismissal does not
     * add this fragment twice.
     */
    private boolean showing = false;

    /**
     * Called at the end of onDismiss, after showing is reset and any WebView is destroyed.
     */
    private OnPreviewDismissListener dismissListener;

    /**
     * Re-enables the button that started an open and closes this dialog; it serves as openDesign's
     * completion callback for works content.
     */
    private void enableAndDismiss(View view) {
        view.setEnabled(true);
        DesignContentPreviewDialog.this.dismissAllowingStateLoss();
    }

    /**
     * Shows a loading dialog and asks DesignEditManager to open the content as H5. It then hides
     * the loading and either closes this dialog on success or shows a toast on failure. The
     * callback runs after either result, which lets callers restore the clicked button.
     */
    private void openDesign(DesignContent designContent, CompleteCallback callback) {
        LoadingDialogUtils.showLoading(getContext(), "", 0);

        DesignEditManager.getInstance().openDesignAsH5(getActivity(), designContent, new ResultCallback<Boolean>() {
            @Override
            public void onComplete(Boolean res) {
                LoadingDialogUtils.dismiss();

                if (res) {
                    DesignContentPreviewDialog.this.dismissAllowingStateLoss();
                } else {
                    ToastUtils.showToastById(R.string.open_failed);
                }

                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Runs when a recommended row is picked. It swaps the previewed content without recreating the
     * dialog, refreshes the title, collect icon, save-and-share view and adapter, then scrolls
     * back to the top so the new preview is in view.
     */
    @Override
    public void onRecommendContentClick(DesignContent designContent, int position) {
        if (null == designContent) {
            return;
        }

        // 切换模板
        this.designContent = designContent;

        titleView.setText(designContent.getName());

        // 更新收藏状态
        collectView.setSelected(designContent.isCollect());

        saveShareView.setDesignContent(designContent);

        // 切换模板
        adapter.setDesignContent(designContent);

        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Only this dialog's own layout counts. The refresh is finished at once and the dialog is
        // dismissed, so pulling down closes the preview.
        if (refreshLayout == this.refreshLayout) {
            this.refreshLayout.finishRefresh();
            dismissAllowingStateLoss();
        }
    }


    /**
     * Needs a logged-in user; otherwise the login page opens and nothing else happens. The current
     * isCollect flag picks between the two requests, and on success the icon, the model flag and a
     * broadcast are updated together.
     */
    public void toggleCollect() {
        if (!UserCache.getInstance().isUserLogin()) {
            NavigationUtils.openLogin(getContext());
            return;
        }

        if (null == designContent) {
            return;
        }

        // Collect wrappers are unwrapped to their detail content so the instanceof checks below
        // see the real template or works type, while the id is still read from the designContent
        // field.
        DesignContent tmpDesignContent = this.designContent;

        if (tmpDesignContent instanceof DesignCollectContent) {
            tmpDesignContent = ((DesignCollectContent) tmpDesignContent).detailToDesignContent();
        }

        long id = -1;
        // Mapping: a template with design type 1 or 2 gives itemType 1, a type 3 template gives 3,
        // and works content gives 2. For example, a type 2 template is sent as itemType 1 with its
        // ID; any other case leaves -1 and shows the unknown-error toast.
        int itemType = 0;
        // 模板类型
        if (tmpDesignContent instanceof DesignTemplateContent) {
            id = this.designContent.getID();

            int designType = tmpDesignContent.getDesignType();
            if (1 == designType || 2 == designType) {
                itemType = 1;
            } else if (3 == designType) {
                itemType = 3;
            } else {
                itemType = -1;
                id = -1;
            }
        } else if (tmpDesignContent instanceof DesignWorksContent) {
            // 作品类型
            id = this.designContent.getID();
            itemType = 2;
        } else {
            itemType = -1;
        }

        if (-1 == itemType || -1 == id) {
            ToastUtils.showToastById(R.string.unknown_error);
            return;
        }

        if (!this.designContent.isCollect()) {
            // Copied into an effectively final local so the anonymous subscriber can put it in the
            // broadcast.
            long tmpId = id;
            // 收藏
            ApiManager.getInstance().getTaskSnapshot(itemType, id).subscribe(new ResponseSubscriber<BaseResponse>() {
                @Override
                public void onResponse(BaseResponse response) {
                    if (null == response) {
                        return;
                    }

                    if (response.isSucceed()) {
                        collectView.setSelected(true);

                        DesignContentPreviewDialog.this.designContent.setCollect(true);

                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_CONCRETE_ID", tmpId);
                        BroadcastEventDispatcher.getInstance().sendEvent(intent, 15);
                    } else {
                        ToastUtils.showToastWithAppContext(response.getMsg());
                    }
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            });
        } else {
            // 取消收藏
            long tmpId = id;
            // Mirrors the collect branch in reverse: on success it clears the icon and the model
            // flag and broadcasts event 16 with the same id extra.
            ApiManager.getInstance().queryTaskStatus(itemType, id).subscribe(new ResponseSubscriber<BaseResponse>() {
                @Override
                public void onResponse(BaseResponse response) {
                    if (null == response) {
                        return;
                    }

                    if (response.isSucceed()) {
                        collectView.setSelected(false);

                        DesignContentPreviewDialog.this.designContent.setCollect(false);

                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_CONCRETE_ID", tmpId);
                        BroadcastEventDispatcher.getInstance().sendEvent(intent, 16);
                    } else {
                        ToastUtils.showToastWithAppContext(response.getMsg());
                    }
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            });
        }
    }

    /**
     * Nothing opens when there is no content. Local drafts always get one fixed set of flags.
     * Remote content passes editEnable, saveAndShareEnable and copyEnable as true only when
     * previewType is 1, and false otherwise.
     */
    public void showMoreOperate() {
        if (null == this.designContent) {
            return;
        }

        // 是否启用设计编辑
        boolean editEnable = false;
        // 是否启用下载分享
        boolean saveAndShareEnable = false;
        // 是否启用设计拷贝
        boolean copyEnable = false;

        if (1 == previewType) {
            // 如果是预览类型为"1"的话使能这三项
            editEnable = true;
            saveAndShareEnable = true;
            copyEnable = true;
        }

        if (this.designContent.isLocal()) {
            // 本地草稿设计
            DesignMoreOperateDialog.showMoreOperateDialog(getChildFragmentManager(), this.designContent, false, false, false, true, false, true, true);
        } else {
            DesignMoreOperateDialog.showMoreOperateDialog(getChildFragmentManager(), this.designContent, true, false, false, editEnable, saveAndShareEnable, copyEnable, false);
        }
    }

    /**
     * Opens the save-and-share child dialog with both trailing flags true, from the
     * txt_saveshare_design button. showShareDialog opens the same dialog with both flags false,
     * from the share icon.
     */
    public void showSaveAndShare() {
        if (null == designContent) {
            return;
        }

        DesignSaveAndShareDialog.showSaveAndShareDialog(getChildFragmentManager(), designContent, true, true);
    }

    public void showShareDialog() {
        if (null == designContent) {
            return;
        }

        DesignSaveAndShareDialog.showSaveAndShareDialog(getChildFragmentManager(), designContent, false, false);
    }

    /**
     * Routes by design type. Type 1 opens a spliced design, or the camera picker for passport
     * templates. Type 2 opens a video photo screen chosen by which button was clicked. Type 3
     * needs login and opens H5 content, behind an unlock dialog for templates. Other types do
     * nothing.
     */
    public void startDesign(View view) {
        if (null == designContent) {
            return;
        }

        // 防止重复点击
        long currentTime = System.currentTimeMillis();
        // lastClickTime is updated even when a click is dropped. For example, clicks at 5000, 5600
        // and 6400 ms give gaps of 600 and 800, so the second and third are ignored. The first
        // click always passes because lastClickTime starts at 0.
        float interval = currentTime - lastClickTime;
        lastClickTime = currentTime;
        if (interval < clickInterval) {
            return;
        }

        if (1 == designContent.getDesignType()) {
            // Disabling the button blocks repeat opens while the asynchronous open is loading.
            view.setEnabled(false);
            // 证件照类型的模板直接进入相册选择界面
            if (designContent instanceof DesignTemplateContent && 0 != ((DesignTemplateContent) designContent).isPassport) {
                // The design is stored in DesignExporter before the picker launches, and the
                // dialog closes right away.
                DesignExporter.getInstance().setLastDesign(designContent);
                // 证件照类型
                PhotoPickerActivity.launchCameraPicker(getActivity(), 1, "TOOL_TYPE_IDPHOTO");
                dismissAllowingStateLoss();
                return;
            }

            LoadingDialogUtils.showLoading(getContext(), "", 0);
            // Local content passes false as the fourth argument and remote content passes true;
            // when the open completes, the button is re-enabled whatever the result.
            DesignEditManager.getInstance().openSplicedDesign(getActivity(), sourceType, designContent, !designContent.isLocal(), new ResultCallback<Boolean>() {
                @Override
                public void onComplete(Boolean res) {
                    LoadingDialogUtils.dismiss();
                    view.setEnabled(true);

                    if (res) {
                        dismissAllowingStateLoss();
                    } else {
                        ToastUtils.showToastById(R.string.open_failed);
                    }
                }
            });
        } else if (2 == designContent.getDesignType()) {
            // 批量模板
            view.setEnabled(false);
            // 是否有存储权限
            if (PermissionUtil.hasStoragePermission()) {
                PermissionUtil.requestStoragePermission(getActivity(), 10100);
            } else {
                // The clicked view's id picks the screen: start design opens photo selection, and
                // edit design opens multi-photo editing.
                int id = view.getId();
                if (R.id.txt_start_design == id) {
                    // 直接启动设计
                    VideoPhotoSelectionActivity.start(getContext(), designContent);
                } else if (R.id.txt_edit_design == id) {
                    // 打开我的设计进行编辑
                    VideoMultiPhotoEditActivity.start(getContext(), designContent);
                }
            }
            // The button is re-enabled and the dialog dismissed at once in either branch, because
            // both only launch something and do not wait for a result.
            view.setEnabled(true);
            dismissAllowingStateLoss();
        } else if (3 == designContent.getDesignType()) {
            if (!UserCache.getInstance().isUserLogin()) {
                // The pending action is stored before the login page opens, and this click ends
                // here.
                PendingToolStore.getInstance().setPendingAction(PendingToolStore.ACTION_PSPHOTO);
                NavigationUtils.openLogin(getContext());
                return;
            }

            DesignContent tmpDesignContent = designContent;
            if (designContent instanceof DesignCollectContent) {
                tmpDesignContent = ((DesignCollectContent) tmpDesignContent).detailToDesignContent();
            }

            // Templates must be unlocked first, works content opens directly, and content of any
            // other class opens nothing.
            if (tmpDesignContent instanceof DesignTemplateContent) {
                DesignContent unlockDesignContent = tmpDesignContent;
                // 模板需要先解锁
                UnlockH5RightsDialog.showUnlockDialog(getActivity(), new UnlockH5RightsDialog.UnlockH5RightsListener() {
                    // Same body as the outer enableAndDismiss. The lambda in onUnlock resolves to
                    // this one because it is the nearest enclosing method with that name.
                    private void enableAndDismiss(View view) {
                        view.setEnabled(true);
                        DesignContentPreviewDialog.this.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onUnlock() {
                        // Runs when the unlock dialog reports success. The preview is dismissed
                        // straight after openDesign starts, without waiting for its callback.
                        view.setEnabled(false);
                        openDesign(unlockDesignContent, () -> enableAndDismiss(view));
                        DesignContentPreviewDialog.this.dismissAllowingStateLoss();
                    }
                });
            } else if (tmpDesignContent instanceof DesignWorksContent) {
                // 作品默认可以直接编辑
                view.setEnabled(false);
                // When the open completes, whatever the result, the callback re-enables the button
                // and closes the dialog.
                openDesign(tmpDesignContent, () -> enableAndDismiss(view));
            }

            // 更新用户信息
            UserCache.getInstance().updateUserInfo();
        }
    }

    @Override
    public void onClick(View view) {
        // One listener serves every clickable view wired in onCreateView; the start and edit
        // buttons share startDesign, which reads the view id itself.
        int id = view.getId();
        if (R.id.imgv_takeback == id) {
            closeDialog();
        } else if (R.id.imgv_remove_watermark == id) {
            openRemoveWatermark();
        } else if (R.id.imgv_collect == id) {
            toggleCollect();
        } else if (R.id.imgv_share == id) {
            showShareDialog();
        } else if (R.id.txt_saveshare_design == id) {
            showSaveAndShare();
        } else if (R.id.imgv_more_operate == id) {
            showMoreOperate();
        } else if (R.id.txt_start_design == id || R.id.txt_edit_design == id) {
            startDesign(view);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window is made full width, 90% of the screen tall and pinned to the bottom; a 2000
        // px screen, for example, gives 1800 px. Zero decor padding and a plain ColorDrawable
        // background let the layout reach the window edges.
        Window window = getDialog().getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (DisplayUtils.getScreenHeight(getContext()) * 0.9f);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable());

        // Registered here and unregistered in onDestroyView, so onEvent arrives only while the
        // view exists.
        BroadcastEventDispatcher.getInstance().registerEventReceive(this);

        rootView = inflater.inflate(R.layout.view_design_content_preview, container, false);
        titleView = rootView.findViewById(R.id.txt_title);

        removeWatermarkView = rootView.findViewById(R.id.imgv_remove_watermark);
        collectView = rootView.findViewById(R.id.imgv_collect);
        shareView = rootView.findViewById(R.id.imgv_share);
        moreOperateView = rootView.findViewById(R.id.imgv_more_operate);

        refreshLayout = rootView.findViewById(R.id.srlayout_preview_and_recommend_refresh);
        recyclerView = rootView.findViewById(R.id.recyv_preview_and_recommend);

        h5Container = rootView.findViewById(R.id.clayout_h5_preview);
        webView = rootView.findViewById(R.id.webv_h5_preview);

        editContainer = rootView.findViewById(R.id.flayout_edit_container);
        startDesignView = rootView.findViewById(R.id.txt_start_design);
        editLayout = rootView.findViewById(R.id.llayout_edit_and_saveshare_design);
        saveShareView = rootView.findViewById(R.id.customv_save_and_share_design);

        removeWatermarkView.setOnClickListener(this);
        collectView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        moreOperateView.setOnClickListener(this);
        startDesignView.setOnClickListener(this);
        rootView.findViewById(R.id.imgv_takeback).setOnClickListener(this);
        rootView.findViewById(R.id.txt_saveshare_design).setOnClickListener(this);
        rootView.findViewById(R.id.txt_edit_design).setOnClickListener(this);

        // 启用网页支持
        WebSettings webSettings = webView.getSettings();
        //设置支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        //支持viewport
        webSettings.setUseWideViewPort(true);
        //设置WebView是否使用预览模式加载界面。
        webSettings.setLoadWithOverviewMode(true);
        //设置WebView是否支持使用屏幕控件或手势进行缩放
        webSettings.setBuiltInZoomControls(true);
        //设置WebView是否支持进行变焦
        webSettings.setSupportZoom(true);
        //设置默认文本编码
        webSettings.setDefaultTextEncodingName("UTF-8");
        //是否允许js开启新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //允许无需用户手势播放媒体
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // The settings above let the H5 preview run scripts, zoom, open windows from scripts and
        // play media without a user gesture.
        webView.setWebChromeClient(new WebChromeClient());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super so no events arrive while the views are being torn down.
        BroadcastEventDispatcher.getInstance().unregisterEventReceive(this);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Resetting showing lets showDialog add this fragment again later. The WebView is
        // destroyed only for type 3 content, the only case that loads a page into it.
        super.onDismiss(dialog);
        showing = false;
        // 销毁H5预览页面
        if (null != designContent && 3 == designContent.getDesignType()) {
            if (null != webView) {
                webView.destroy();
            }
        }

        if (null != dismissListener) {
            dismissListener.onDismissed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // For type 3 content, transient audio focus is requested and retried up to 10 times,
        // stopping at the first grant. A null listener means no focus-change callbacks are
        // received.
        if (null != designContent && 3 == designContent.getDesignType()) {
            if (null != webView) {
                // 取消webview所占的焦点
                AudioManager manager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                int tryCount = 0;
                while (true) {
                    if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED != manager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)) {
                        tryCount++;
                        if (tryCount >= 10) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For type 3 content, abandons the audio focus requested in onPause once the fragment is
        // back in front.
        if (null != designContent && 3 == designContent.getDesignType()) {
            if (null != webView) {
                // 释放音频焦点
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                if (null != audioManager) {
                    audioManager.abandonAudioFocus(null);
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The refresh header enables the pull-down that closes the dialog, and load-more is
        // switched off.
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setOnRefreshListener(this);

        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);

        adapter = new DesignPreviewAndRecommendAdapter();
        adapter.setPreviewType(previewType);
        adapter.setDesignContent(designContent);
        adapter.setShowRecommend(recommendVisible);
        adapter.setRecommendContentListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // previewType 1 shows the title and edit layout, plus the watermark entry for non-VIP
        // users outside overseas locales, and hides share and start. previewType 0 shows share,
        // start and more and hides the title and edit layout. Any other previewType also hides the
        // more button.
        editContainer.setVisibility(0 == viewMode ? View.VISIBLE : View.GONE);
        saveShareView.setVisibility(1 == viewMode ? View.VISIBLE : View.GONE);

        titleView.setVisibility(1 == previewType ? View.VISIBLE : View.GONE);
        shareView.setVisibility(1 == previewType ? View.GONE : View.VISIBLE);
        moreOperateView.setVisibility(1 == previewType || 0 == previewType ? View.VISIBLE : View.GONE);
        // 预览设计不显示 "开始设计" 按钮
        startDesignView.setVisibility(1 == previewType ? View.GONE : View.VISIBLE);
        // 预览设计
        editLayout.setVisibility(1 == previewType ? View.VISIBLE : View.GONE);

        // 当前是否为海外皮肤或者海外地区
        if (DeviceUtil.isOverseasLocale()) {
            // 国外版本隐藏掉"去水印"
            removeWatermarkView.setVisibility(View.GONE);
        } else {
            // 仅预览模式才有去水印的入口
            if (1 == previewType) {
                // 不是vip时可以去水印
                if (!UserCache.getInstance().isVip()) {
                    removeWatermarkView.setVisibility(View.VISIBLE);
                } else {
                    removeWatermarkView.setVisibility(View.GONE);
                }
            } else {
                removeWatermarkView.setVisibility(View.GONE);
            }
        }

        // 首次进入显示
        if (null != designContent) {
            // For design type 3 the list is replaced by the WebView. It loads the first item's H5
            // URL only when the item list is non-null and non-empty and the URL is non-empty;
            // otherwise the page stays blank.
            titleView.setText(designContent.getName());

            if (3 == designContent.getDesignType()) {
                refreshLayout.setVisibility(View.GONE);
                h5Container.setVisibility(View.VISIBLE);
                if (null != designContent.getItemList() && !designContent.getItemList().isEmpty() &&
                        !TextUtils.isEmpty(designContent.getItemList().get(0).getH5URL())) {
                    webView.loadUrl(designContent.getItemList().get(0).getH5URL());
                }
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
                h5Container.setVisibility(View.GONE);
            }
        }

        // The selected state follows isCollect, and null content leaves the icon unselected.
        collectView.setVisibility(collectVisible ? View.VISIBLE : View.GONE);
        if (collectVisible) {
            collectView.setSelected(null != designContent && designContent.isCollect());
        }

        // The save-and-share view gets the content here and again on each recommendation click.
        saveShareView.setParentActivity(getActivity());
        saveShareView.setDesignContent(designContent);
    }

    /**
     * Adds this fragment with commitAllowingStateLoss instead of show(), so it works even after
     * state is saved, and returns early while already showing. Reflection sets DialogFragment's
     * private mDismissed to false and mShownByMe to true, which show() would normally set. If the
     * fields cannot be found, the exception is printed and the add still goes ahead.
     */
    public void showDialog(@NonNull FragmentManager manager, @Nullable String tag) {
        if (showing) {
            return;
        }

        DialogFragment dialogFragment = null;
        try {
            dialogFragment = DialogFragment.class.getConstructor().newInstance();
            Field field = DialogFragment.class.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.set(this, false);
            field = DialogFragment.class.getDeclaredField("mShownByMe");
            field.setAccessible(true);
            field.set(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);

        ft.commitAllowingStateLoss();

        showing = true;
    }

    @Override
    public void onEvent(int eventId, Intent data) {
        // Event 17 opens the current type 3 content as H5, with the same loading,
        // dismiss-on-success and toast-on-failure flow as openDesign but no callback.
        if (17 == eventId) {
            if (null != designContent && 3 == designContent.getDesignType()) {
                LoadingDialogUtils.showLoading(getContext(), "", 0);
                DesignEditManager.getInstance().openDesignAsH5(getActivity(), designContent, new ResultCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean res) {
                        LoadingDialogUtils.dismiss();

                        if (res) {
                            DesignContentPreviewDialog.this.dismissAllowingStateLoss();
                        } else {
                            ToastUtils.showToastById(R.string.open_failed);
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens the VIP page with a fixed source key.
     */
    public void openRemoveWatermark() {
        NavigationUtils.openVipDefault(getContext(), "vippage_design_detail_pop_removewmk");
    }

    public void closeDialog() {
        dismissAllowingStateLoss();
    }

    /**
     * These setters only store values, so call them before showDialog. Changing them after the
     * view is created does not update the visible views.
     */
    public void setCollectVisible(boolean visible) {
        this.collectVisible = visible;
    }

    /**
     * Content set after the view exists reaches later actions such as collect, share and start
     * design, but not the title, list or WebView.
     */
    public void setContent(DesignContent designContent) {
        this.designContent = designContent;
    }

    public void setMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setRecommendVisible(boolean recommendVisible) {
        this.recommendVisible = recommendVisible;
    }

    public void setType(int previewType) {
        this.previewType = previewType;
    }

    public void setOnDismissListener(OnPreviewDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Notified from onDismiss after each dismissal of this dialog.
     */
    public interface OnPreviewDismissListener {
        void onDismissed();
    }
}
