/*
 * Displays the user's design works in a two-column grid and lets the user preview, upload, delete,
 * rename or batch-process them. A reload goes from initData or onRefresh through showWorksPage and
 * loadLocalEdits. That step first collects local edit contents that are not yet completed, then
 * calls loadWorks to fetch server pages of 30, leaving out server entries that have local edits;
 * load-more appends further pages. Shared fields carry state between these steps: pageNum, the
 * targetWorksId or targetCode whose work is previewed once found, the local edit IDs, and the
 * batch selection used by the batch buttons. After each completed load, updatePolling looks for
 * videos still generating, and while any remain a Handler polls their status every 5 seconds and
 * updates their cards. initView must run before the other methods, as it creates the adapter, the
 * views and the Handler.
 */
package com.elrebex.base.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.activity.WorksRenameActivity;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.DesignWorksItem;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.H5MessageInfo;
import com.elrebex.base.model.VideoTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.DesignMoreOperateDialog;
import com.elrebex.base.ui.dialog.TipDialog;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.CacheKeyUtil;
import com.elrebex.base.util.ToastUtils;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.PathConfig;
import app.ResultCallback;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import app.editor.BroadcastEventDispatcher;
import app.editor.DesignEditManager;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * The fragment is its own click, refresh, load-more and adapter listener, so all those callbacks
 * land in the methods below. setListMode and resetSelection use views and the adapter without null
 * checks, so they need initView to have run.
 */
public class WorksListFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener, DesignContentListAdapter.DesignContentListener
{
    /**
     * Lets the host react to batch selection: it gets true while at least one work is selected,
     * and false once the selection is emptied by toggling, deleting, the batch request or
     * renaming.
     */
    public interface OnWorksListChangeListener
    {
        void onSelectionChanged(Boolean canOperate);
    }

    /*
        组件相关
    */
    private DesignContentListAdapter worksAdapter;
    private RecyclerView worksRecyclerView;
    private EmptyPageView emptyPageView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout cloudSpaceLayout;
    private LinearLayout batchEditBar;
    private TextView spaceCapacityText;
    private TextView spaceUsedText;
    private TextView upgradeText;
    private OnWorksListChangeListener changeListener;


    /*
        变量私有属性相关
    */
    // 0：普通模式，1：批量编辑模式
    private int listMode = 0;
    /**
     * Next server page that loadWorks requests; loadLocalEdits resets it to 1, and each non-empty
     * page advances it.
     */
    private int pageNum = 1;
    /**
     * IDs picked in batch mode, created lazily by setListMode, resetSelection or onItemClick; the
     * batch actions return early while it is null or empty.
     */
    private List<Long> selectedWorksIds;
    // 标记需要展开预览的设计 ID（为 0 表示没有指定）
    private long targetWorksId = 0;
    // 标记需要展开预览的 H5 模板 Code（为 null 表示没有指定）
    private String targetCode;

    // 本地正在编辑或编辑完成未上传作品
    private DesignWorksContent localWorksContent;
    /**
     * IDs of local edit contents that are not completed; loadWorks drops server entries with these
     * IDs.
     */
    private List<Long> localWorksIds;

    /**
     * Created in initView on the thread that runs it; the polling Runnable is posted here.
     */
    private Handler handler;
    /**
     * Set while a polling cycle is scheduled; updatePolling checks it so that it does not start a
     * second cycle.
     */
    private Runnable pollRunnable;

    /**
     * 拼接当前仍在生成中的动态模版 videoId 列表，使用 ApiManager#getVideoTemplates 接口拉取最新的播放地址/预览图/生成进度，
     * 再通过 DesignContentListAdapter#updateVideoInfo 刷新列表上对应的卡片。仅当 videoId 为空时停止轮询。
     */
    private void pollGeneratingVideos() {
        // Nothing to poll before a list has been loaded.
        if (worksAdapter == null || worksAdapter.getItems() == null || worksAdapter.getItems().isEmpty()) {
            return;
        }
        List<?> items = worksAdapter.getItems();
        String videoIds = "";
        // Every adapter item is cast to DesignWorksContent, as loadWorks only adds that type. A
        // video counts as still generating when the first entry of its itemList has generateStatus
        // 1.
        for (int i = 0; i < items.size(); i++) {
            DesignWorksContent item = (DesignWorksContent) items.get(i);
            if (DesignContent.DESIGN_TYPE_VIDEO == item.getDesignType()
                    && item.itemList != null && !item.itemList.isEmpty()
                    && 1 == item.itemList.get(0).generateStatus) {
                // Builds a comma-joined string with a trailing comma, e.g. videoIds 11 and 12 give
                // "11,12,".
                videoIds = videoIds + item.itemList.get(0).videoId + ",";
            }
        }
        // No generating video is left, so the pending Runnable is removed and the reference
        // dropped, letting updatePolling start a fresh cycle later.
        if (android.text.TextUtils.isEmpty(videoIds)) {
            if (pollRunnable != null) {
                handler.removeCallbacks(pollRunnable);
                pollRunnable = null;
            }
            return;
        }
        // Strips the trailing comma, so "11,12," becomes "11,12" before the request.
        videoIds = videoIds.substring(0, videoIds.length() - 1);
        ApiManager.getInstance().getVideoTemplates(videoIds)
                .subscribe(new ResponseSubscriber<BaseListResponse<VideoTemplateContent>>() {
                    @Override
                    public void onResponse(BaseListResponse<VideoTemplateContent> response) {
                    if (response == null || !response.isSucceed()) {
                            return;
                        }
                        // Each returned template updates the card with the same videoId; once a
                        // card's generateStatus is no longer 1, it is not collected on the next
                        // poll.
                        for (VideoTemplateContent videoTemplateContent : response.getResultList().getList()) {
                            // jsonUrl holds JSON text that is parsed into an object here; an empty
                            // value passes null to the adapter.
                            JsonObject jsonObject = android.text.TextUtils.isEmpty(videoTemplateContent.jsonUrl) ? null : new com.google.gson.JsonParser().parse(videoTemplateContent.jsonUrl).getAsJsonObject();
                            worksAdapter.updateVideoInfo(videoTemplateContent.videoId, videoTemplateContent.previewImg, videoTemplateContent.videoUrl, jsonObject, videoTemplateContent.generateStatus, videoTemplateContent.finishTimeStamp);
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

    /**
     * 根据当前加载到的作品列表中是否仍有动态模版处于 generateStatus = 1（生成中）的状态，
     * 决定启动或停止周期轮询任务调用上面的 #pollGeneratingVideos()：
     *
     * 存在生成中作品：若轮询任务尚未启动，则创建一个每隔 5 秒调用 #pollGeneratingVideos() 的 Runnable 并通过 Handler 反复执行；
     * 全部生成完成：若已存在轮询任务，则通过 handler.removeCallbacks 取消并清空引用。
     */
    private void updatePolling() {
        // An empty or unloaded list cancels any running cycle.
        if (worksAdapter == null || worksAdapter.getItems() == null || worksAdapter.getItems().isEmpty()) {
            if (pollRunnable != null) {
                handler.removeCallbacks(pollRunnable);
                pollRunnable = null;
            }
            return;
        }
        List<?> items = worksAdapter.getItems();
        boolean doing = false;
        // Uses the same test as pollGeneratingVideos: a video whose first item has generateStatus
        // 1. The loop stops at the first match.
        for (int i = 0; i < items.size(); i++) {
            DesignWorksContent item = (DesignWorksContent) items.get(i);
            if (DesignContent.DESIGN_TYPE_VIDEO == item.getDesignType()
                    && item.itemList != null && !item.itemList.isEmpty()
                    && 1 == item.itemList.get(0).generateStatus) {
                doing = true;
                break;
            }
        }
        if (doing) {
            // A cycle is created only when none exists, so repeated loadWorks completions do not
            // stack extra pollers.
            if (pollRunnable == null) {
                pollRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Polls, then reposts itself, giving one request every 5000 ms until the
                        // Runnable is removed.
                        pollGeneratingVideos();
                        handler.postDelayed(this, 5000);
                    }
                };
                // The first poll comes 5 seconds after the list loads, not immediately.
                handler.postDelayed(pollRunnable, 5000);
            }
        } else if (pollRunnable != null) {
            handler.removeCallbacks(pollRunnable);
            pollRunnable = null;
        }
    }

    /*
        方法公有属性相关
    */
    public void showBatchDeleteConfirm() {
        // Without a selection no dialog is shown.
        if (null == selectedWorksIds || selectedWorksIds.isEmpty()) {
            return;
        }

        TipDialog tipDialog = new TipDialog(getActivity());
        tipDialog.setTextRes(R.string.confirm_delete_design, R.string.cancel, R.string.confirm);
        tipDialog.setOnButtonClickListener(new TipDialog.TipDialogListener() {
            @Override
            public void onSave() {
                // onSave is the confirm button; the loading dialog shown here is dismissed in
                // onCompleted or onError.
                LoadingDialogUtils.showLoading(getContext(), "", 0);
                //调用删除接口
                ApiManager.getInstance().removeWorks(selectedWorksIds)
                        .subscribe(new ResponseSubscriber<BaseResponse>() {
                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                // The selection is cleared on completion whether or not the server
                                // reported success, and the host is told nothing is selected; on
                                // error the selection is kept.
                                selectedWorksIds.clear();
                                if (worksAdapter != null) {
                                    worksAdapter.clearSelection();
                                }
                                if (changeListener != null) {
                                    changeListener.onSelectionChanged(false);
                                }
                                LoadingDialogUtils.dismiss();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                LoadingDialogUtils.dismiss();
                            }

                            @Override
                            public void onResponse(BaseResponse response) {
                                if (null == response) {
                                    return;
                                }

                                // On success, each selected work's local folder under
                                // PathConfig.worksDir for the current user is deleted. This reads
                                // selectedWorksIds, which onCompleted empties afterwards.
                                if (response.isSucceed()) {
                                    // 删除本地作品
                                    for (Long worksId : selectedWorksIds) {
                                        FileUtils.deletePath(CacheKeyUtil.getDesignNewDirectory(PathConfig.worksDir, UserCache.getInstance().getUserId(), worksId));
                                    }
                                    // The IDs are copied into a long[] because the broadcast extra
                                    // is a primitive array, e.g. [5, 9] becomes long[]{5, 9}.
                                    long[] worksIds = new long[selectedWorksIds.size()];
                                    for (int i = 0; i < selectedWorksIds.size(); ++i) {
                                        worksIds[i] = selectedWorksIds.get(i);
                                    }
                                    // 发送作品删除事件
                                    Intent intent = new Intent();
                                    intent.putExtra("EXTRA_WORKS_ID_LIST", worksIds);
                                    // Other screens receive the removed IDs through event code 8
                                    // under EXTRA_WORKS_ID_LIST; the adapter itself is not changed
                                    // here.
                                    BroadcastEventDispatcher.getInstance().sendEvent(intent, 8);
                                } else {
                                    ToastUtils.showToastWithAppContext(response.getMsg());
                                }
                            }
                        });
            }

            @Override
            public void onGiveUp() {

            }
        });

        tipDialog.show();
    }

    public void batchCopy() {
        if (null == selectedWorksIds || selectedWorksIds.isEmpty()) {
            return;
        }

        // Sends all selected IDs in one request behind a loading dialog; completion clears the
        // selection the same way batch delete does.
        LoadingDialogUtils.showLoading(getContext(), "", 0);
        ApiManager.getInstance().deleteWorksByIdList(selectedWorksIds)
                .subscribe(new ResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        selectedWorksIds.clear();
                        if (worksAdapter != null) {
                            worksAdapter.clearSelection();
                        }
                        if (changeListener != null) {
                            changeListener.onSelectionChanged(false);
                        }
                        LoadingDialogUtils.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoadingDialogUtils.dismiss();
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        if (null == response) {
                            return;
                        }

                        if (response.isSucceed()) {
                            // On success only an empty event with code 18 is broadcast; the list
                            // is not reloaded here.
                            BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 18);
                        } else {
                            ToastUtils.showToastWithAppContext(response.getMsg());
                        }
                    }
                });
    }

    public void batchRename() {
        if (null == selectedWorksIds || selectedWorksIds.isEmpty()) {
            return;
        }

        // Copies the selection into a long[] for the rename screen.
        long[] worksIds = new long[selectedWorksIds.size()];
        for (int i = 0; i < selectedWorksIds.size(); i++)
        {
            worksIds[i] = selectedWorksIds.get(i);
        }
        // The selection is cleared right after the screen is started, without waiting for any
        // result from it.
        WorksRenameActivity.start(getContext(), worksIds, "", false);

        selectedWorksIds.clear();
        if (worksAdapter != null) {
            worksAdapter.clearSelection();
        }
        if (changeListener != null) {
            changeListener.onSelectionChanged(false);
        }
    }

    /**
     *  移除作品，列表为空时显示空页面
     *  @param id 设计作品ID
     */
    public void removeWork(long id) {
        if (worksAdapter != null) {
            // Removes the card locally without a server call; if that leaves the adapter empty,
            // the empty page replaces the grid.
            worksAdapter.removeById(id);
            boolean hasData = worksAdapter.getItems() != null && !worksAdapter.getItems().isEmpty();
            if (!hasData) {
                showEmptyPage();
            }
        }

        // Any open preview is closed, including when the adapter was never created.
        DesignEditManager.getInstance().dismissPreview();
    }

    public void resetSelection() {
        // Leaves the adapter in select mode with nothing selected; worksAdapter is used without a
        // null check.
        worksAdapter.setSelectMode(true);
        worksAdapter.clearSelection();
        if (selectedWorksIds == null) {
            selectedWorksIds = new ArrayList<>();
        }
        selectedWorksIds.clear();
    }

    public void setTarget(long worksId, String code) {
        // Stored for the next loadWorks. A non-zero worksId takes priority over code, and each one
        // is reset once its work is found.
        targetWorksId = worksId;
        targetCode = code;
    }

    /**
     *  显示空页面
     */
    public void showEmptyPage() {
        // Refresh and load-more stay enabled so the user can pull to retry from the empty page.
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
        }
        if (worksRecyclerView != null) {
            worksRecyclerView.setVisibility(View.GONE);
        }
        if (emptyPageView != null) {
            emptyPageView.setVisibility(View.VISIBLE);
            emptyPageView.setIsError(false);
            // Differs from showLoginPrompt only in its text and in keeping the refresh gestures
            // enabled.
            emptyPageView.setContent(emptyPageView.getResources().getString(R.string.nothing));
        }
    }

    /**
     *  显示登录提示页面
     */
    public void showLoginPrompt() {
        // Both gestures are disabled, so no load can be started from this state.
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadMore(false);
        }
        if (worksRecyclerView != null) {
            worksRecyclerView.setVisibility(View.GONE);
        }
        if (emptyPageView != null) {
            emptyPageView.setVisibility(View.VISIBLE);
            emptyPageView.setIsError(false);
            emptyPageView.setContent(getResources().getString(R.string.please_login_first));
        }
    }

    /**
     *  显示作品列表
     */
    public void showWorksPage() {
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
        }
        if (worksRecyclerView != null) {
            worksRecyclerView.setVisibility(View.VISIBLE);
        }
        if (emptyPageView != null) {
            emptyPageView.setVisibility(View.GONE);
        }

        // Showing the list starts a full reload: local edits first, then page 1 from the server.
        loadLocalEdits();
    }

    public void setListMode(int mode) {
        // A call with the current mode does nothing, so an existing selection survives.
        if (listMode == mode) {
            return;
        }

        listMode = mode;
        // Mode 0 hides the batch bar and shows the cloud space row; mode 1 does the reverse and
        // starts with an empty selection. Any other value is stored but changes no views.
        if (0 == mode) {
            batchEditBar.setVisibility(View.GONE);
            worksAdapter.setSelectMode(false);
            cloudSpaceLayout.setVisibility(View.VISIBLE);
        } else if (1 == mode) {
            batchEditBar.setVisibility(View.VISIBLE);
            worksAdapter.setSelectMode(true);
            worksAdapter.clearSelection();
            if (selectedWorksIds == null) {
                selectedWorksIds = new ArrayList<>();
            }
            selectedWorksIds.clear();
            cloudSpaceLayout.setVisibility(View.GONE);
        }
    }

    public void refreshCloudSpace() {
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (userInfo != null) {
            // 设置总容量
            long totalSize = userInfo.getTotalCloudSize() != null ? userInfo.getTotalCloudSize() : 0;
            if (spaceCapacityText != null) {
                spaceCapacityText.setText( FileUtils.formatFileSize(totalSize));
            }

            // 设置已用容量
            long usedSize = userInfo.getUsedCloudSize() != null ? userInfo.getUsedCloudSize() : 0;
            float progress = 0.0f;
            // A zero total is skipped to avoid dividing by zero, which shows 0%.
            if (totalSize != 0) {
                progress = (float)usedSize / totalSize;
            }

            if (spaceUsedText != null) {
                // The percentage is truncated: 700 of 1000 gives 0.7, shown as "70%" in red
                // because it is above 0.6, while 2 of 3 shows "66%" in grey.
                spaceUsedText.setText((int) (progress * 100) + "%");
                spaceUsedText.setTextColor(progress > 0.6f ? Color.RED : Color.parseColor("#333333"));
            }
        }

        if (upgradeText != null) {
            // The upgrade link follows VIP status even when no user info is cached.
            upgradeText.setVisibility(UserCache.getInstance().isVip() ? View.GONE : View.VISIBLE);
        }
    }

    public void setItemCollected(long worksId, boolean collect) {
        if (null != worksAdapter) {
            // Only the card changes; no request is made.
            worksAdapter.setCollect(worksId, collect);
        }
    }

    /**
     *  更新列表中指定作品的信息
     *  @param worksId 设计作品ID
     */
    public void updateWorkName(long worksId, String name) {
        if (worksAdapter != null) {
            worksAdapter.setContentName(worksId, name);
        }
    }

    /**
     *  更新作品状态
     *  @param worksId 设计作品ID
     *  @param type 状态标识，为 0 时作品状态设为 4，否则设为 2
     */
    public void updateWorkState(long worksId, int type) {
        // Any type other than 0 maps to STATE_SYNC_READY.
        int editState = EditContent.STATE_SYNC_READY;
        if (type == 0) {
            editState = EditContent.STATE_SYNC_COMPLETED;
        }
        if (worksAdapter != null) {
            // 更新列表上显示的状态
            worksAdapter.setEditState(worksId, editState);
        }
        // Keeps the stored local copy in step with the card when it is the same work.
        if (localWorksContent != null && localWorksContent.userWorksId == worksId) {
            // 同步更新本地作品的编辑状态
            localWorksContent.setEditState(editState);
        }

        // Closes the uploading dialog opened by uploadWork or by handleEditState in loadWorks.
        LoadingDialogUtils.dismiss();
    }

    /**
     *  设计作品上传
     *  @param worksContent 设计作品目录信息
     */
    public void uploadWork(DesignWorksContent worksContent) {
        if (null == worksContent) {
            return;
        }

        // 由作品信息生成编辑内容
        final EditContent editContent = EditContent.fromWorksContent(UserCache.getInstance().getUserId(), worksContent);
        // A null EditContent means no upload is attempted and the card keeps its state.
        if (null == editContent) {
            return;
        }

        // 更新列表上显示的状态
        if (worksAdapter != null) {
            // The card shows syncing before the upload starts; this method sets no final state,
            // which updateWorkState does.
            worksAdapter.setEditState(editContent.worksId, EditContent.STATE_SYNCHING);
        }
        LoadingDialogUtils.show(getContext(), getString(R.string.uploading), 0, true, false, -1, null);
        // The callback ignores msg and data; it closes the dialog and broadcasts event code 102
        // with the work ID and the result type.
        DesignEditManager.getInstance().uploadEditContent(editContent, (type, msg, data) -> {
            LoadingDialogUtils.dismiss();
            // 发送上传完成事件
            Intent intent = new Intent();
            intent.putExtra("EXTRA_WORKS_ID", editContent.worksId);
            intent.putExtra("EXTRA_WORKS_UPLOADED_CODE", type);
            BroadcastEventDispatcher.getInstance().sendEvent(intent, 102);
        });
    }

    /**
     *  消息浏览
     *  @param code H5 消息代号
     */
    public void openH5Message(String code) {
        // An empty code makes no request.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        ApiManager.getInstance().getH5MessageInfo(code)
                .subscribe(new ResponseSubscriber<BaseResponse<H5MessageInfo>>() {
                    @Override
                    public void onResponse(BaseResponse<H5MessageInfo> response) {
                        if (null == response) {
                            return;
                        }
                        if (response.isSucceed()) {
                            // Opens a web view only when the server returns a URL; a success with
                            // an empty URL does nothing.
                            if (!TextUtils.isEmpty(response.getResult().messageUrl)) {
                                WebViewActivity.start(getContext(), getString(R.string.view_message), response.getResult().messageUrl);
                            }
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
                        // Request failures show a generic error toast.
                        ToastUtils.showToastWithAppContext(getString(R.string.unknown_error));
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Removes the polling Runnable so it no longer runs after the fragment is destroyed.
        if (handler != null && pollRunnable != null) {
            handler.removeCallbacks(pollRunnable);
        }
        pollRunnable = null;
        super.onDestroy();
    }

    /*
        继承属性相关
    */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_works_list;
    }

    /**
     * Host callback for selection changes; it may stay null, as every call site checks it.
     */
    public void setmOnWorkListChangeListener(OnWorksListChangeListener onWorksListChangeListener)
    {
        this.changeListener = onWorksListChangeListener;
    }

    @Override
    public void initView() {
        super.initView();

        refreshLayout = rootView.findViewById(R.id.srlayout_works_refresh);
        worksRecyclerView = rootView.findViewById(R.id.recyv_works_list);
        emptyPageView = rootView.findViewById(R.id.customv_empty_page);
        batchEditBar = rootView.findViewById(R.id.llayout_batch_editbar);
        cloudSpaceLayout = rootView.findViewById(R.id.llayout_cloud_space);
        spaceCapacityText = rootView.findViewById(R.id.txt_space_capacity);
        spaceUsedText = rootView.findViewById(R.id.txt_space_already_used);
        upgradeText = rootView.findViewById(R.id.txt_space_upgrade);
        upgradeText.setOnClickListener(this);

        rootView.findViewById(R.id.txt_batch_delete).setOnClickListener(this);
        rootView.findViewById(R.id.txt_batch_copy).setOnClickListener(this);
        rootView.findViewById(R.id.txt_batch_rename).setOnClickListener(this);

        // Two vertical columns; the card size comes from the layout listener below.
        worksRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        worksAdapter = new DesignContentListAdapter();
        worksAdapter.setListType(3);
        // Item clicks and item actions come back to onItemClick and onItemAction.
        worksAdapter.setOnDesignContentListener(this);
        worksRecyclerView.setAdapter(worksAdapter);
        worksRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each card gets 6 dp on the left and top and 3 dp on the right and bottom.
                outRect.set(DisplayUtils.dpToPx(6), DisplayUtils.dpToPx(6), DisplayUtils.dpToPx(3), DisplayUtils.dpToPx(3));
            }
        });
        worksRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int oldWidth = oldRight - oldLeft;
                // Only a width change resizes cards: each gets half the width minus 22 dp, e.g.
                // 1080 px wide with 22 dp at 66 px gives 540 - 66 = 474 px.
                if (width != oldWidth) {
                    worksAdapter.setItemSize((width / 2) - DisplayUtils.dpToPx(22 ));
                }
            }
        });

        handler = new Handler();

        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        super.initData();

        // Logged-in users get a full load; others see the login prompt and no request is made.
        if (UserCache.getInstance().isUserLogin()) {
            showWorksPage();
        } else {
            showLoginPrompt();
        }

        // Cloud space is refreshed in both cases; without cached user info only the upgrade link
        // changes.
        refreshCloudSpace();
    }

    /*
        事件监听相关
    */

    /**
     *  条目点击事件回调
     *  @param content 作品内容对象
     *  @param location item位置
     */
    @Override
    public void onItemClick(DesignContent content, int location) {
        if (null == content) {
            return;
        }

        // Mode 0 opens a preview and mode 1 toggles selection; any other mode ignores the click.
        if (0 == listMode) {
            if (!(content instanceof DesignWorksContent)) {
                return;
            }
            // 动态模版设计成功前不可预览，需等待生成完成
            if (DesignContent.DESIGN_TYPE_VIDEO == content.getDesignType()
                    && content.getItemList() != null && !content.getItemList().isEmpty()
                    && ((DesignWorksItem) content.getItemList().get(0)).generateStatus != 2) {
                return;
            }
            // Details are fetched fresh by userWorksId instead of previewing the list copy; a
            // failure shows nothing.
            ApiManager.getInstance().getWorksDetail(((DesignWorksContent) content).userWorksId)
                    .subscribe(new ResponseSubscriber<BaseResponse<DesignWorksContent>>() {
                        @Override
                        public void onResponse(BaseResponse<DesignWorksContent> response) {
                            if (null == response) {
                                return;
                            }
                            if (response.isSucceed()) {
                                DesignEditManager.getInstance().showDesignPreviewDefault(getChildFragmentManager(), response.getResult(), 1, 0, true, false, null);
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
        } else if (1 == listMode) {
            // H5 works cannot be batch-selected; a toast explains this and the selection is
            // untouched.
            if (DesignContent.DESIGN_TYPE_H5 == content.getDesignType()) {
                ToastUtils.showToastById(R.string.h5_not_support_batch_op_prompt);
                return;
            }
            if (selectedWorksIds == null) {
                selectedWorksIds = new ArrayList<>();
            }

            // A second click on the same work deselects it, so each ID is held in the list at most
            // once.
            boolean isSelect = false;
            if (selectedWorksIds.contains(content.getID())) {
                selectedWorksIds.remove(content.getID());
            } else {
                selectedWorksIds.add(content.getID());
                isSelect = true;
            }
            worksAdapter.setSelected(content.getID(), isSelect);

            if (changeListener != null) {
                // The host learns whether any work is still selected, e.g. true after the first
                // pick and false after the last one is removed.
                changeListener.onSelectionChanged(!selectedWorksIds.isEmpty());
            }
        }
    }

    /**
     *  条目操作按钮回调
     *  @param content 作品内容对象
     *  @param location item位置
     *  @param action 点击控件类型
     */
    @Override
    public void onItemAction(DesignContent content, int location, int action) {
        if (null == content) {
            return;
        }

        // Only DesignWorksContent items have actions; other content is ignored.
        if (content instanceof DesignWorksContent) {
            if (0 == action) {// 更多按钮
                DesignMoreOperateDialog.showMoreOperateDialog(getChildFragmentManager(), content, true, true, true, true, true, true, false);
            } else if (1 == action) {// 上传按钮
                // Uploading and opening messages need a logged-in user; otherwise the click is
                // dropped.
                if (!UserCache.getInstance().isUserLogin()) {
                    return;
                }
                uploadWork((DesignWorksContent) content);
            } else if (2 == action) {
                if (!UserCache.getInstance().isUserLogin()) {
                    return;
                }
                DesignWorksContent worksInfo = (DesignWorksContent) content;
                // Action 2 opens the H5 message whose code is on the first item; works without
                // such a code are ignored.
                if (worksInfo.getItemList() != null && !worksInfo.itemList.isEmpty() && !TextUtils.isEmpty(worksInfo.itemList.get(0).code)) {
                    openH5Message(worksInfo.itemList.get(0).code);
                }
            }
        }
    }

    /**
     *  刷新控件回调：加载作品列表
     *  @param refreshLayout 刷新控件
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Load-more fetches the page stored in pageNum without reloading local edits.
        loadWorks();
    }

    /**
     *  刷新控件回调：重新加载本地编辑内容和作品列表
     *  @param refreshLayout 刷新控件
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads local edits first; that callback resets pageNum to 1 and then
        // calls loadWorks.
        loadLocalEdits();
    }

    /*
        加载作品列表
     */
    private void loadWorks() {
        // Keeps the page that was requested, which decides between replacing and appending when
        // the response has no page info.
        final int requestPageNum = pageNum;
        // Pages hold 30 works.
        ApiManager.getInstance().getWorksList(pageNum, 30)
                .subscribe(new ResponseSubscriber<BaseListResponse<DesignWorksContent>>() {
                    // Runs after the target's preview is shown: it reopens the uploading dialog if
                    // the work is still syncing, and broadcasts event code 12 for non-video works.
                    private void handleEditState(DesignWorksContent item) {
                        if (EditContent.STATE_SYNCHING == item.editState) {
                            LoadingDialogUtils.show(getContext(), getString(R.string.uploading), 0, true, false, -1, null);
                        }
                        if (item.getDesignType() != DesignContent.DESIGN_TYPE_VIDEO) {
                            BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 12);
                        }
                    }

                    @Override
                    public void onResponse(BaseListResponse<DesignWorksContent> response) {
                        if (null == response) {
                            return;
                        }

                        if (response.isSucceed() && response.getResultList() != null) {
                            List<DesignWorksContent> userWorksContentList = response.getResultList().getList();
                            // A null list is ignored; the refresh indicators are still finished in
                            // onCompleted.
                            if (userWorksContentList == null) {
                                return;
                            }

                            BaseListResponse.PageInfoBean pageInfo = response.getResultList().getPageInfo();
                            // Taken before local filtering, so a page whose works are all local
                            // still advances pageNum.
                            boolean hasData = !userWorksContentList.isEmpty();
                            List<DesignContent> contentList = new ArrayList<>();
                            DesignWorksContent targetItem = null;

                            // A local syncing copy of the targeted work goes first and becomes the
                            // preview target; targetWorksId is cleared so a later page cannot
                            // match again.
                            if (localWorksContent != null && localWorksContent.userWorksId == targetWorksId) {
                                contentList.add(localWorksContent);
                                targetItem = localWorksContent;
                                targetWorksId = 0;
                            }
                            for (int i = 0; i < userWorksContentList.size(); ++i) {
                                DesignWorksContent worksInfo = userWorksContentList.get(i);
                                // Works with unfinished local edits are left out of the server
                                // list.
                                if (localWorksIds != null && !localWorksIds.isEmpty() && localWorksIds.contains(worksInfo.userWorksId)) {
                                    continue;
                                }

                                contentList.add(worksInfo);
                                // Once a target is found, the remaining works are only added.
                                if (targetItem != null) {
                                    continue;
                                }
                                // With a target ID, the first work with that ID wins and the ID is
                                // reset to 0. Otherwise the target is an H5 work whose first item
                                // code equals targetCode, and targetCode is then reset so a later
                                // page does not preview again.
                                if (targetWorksId != 0) {// 指定了设计 ID
                                    if (worksInfo.userWorksId != targetWorksId) {
                                        continue;
                                    }
                                    targetWorksId = 0;
                                } else {// 设计中消息跳转要展开的 H5 消息 Code
                                    if (DesignContent.DESIGN_TYPE_H5 != worksInfo.getDesignType()
                                            || TextUtils.isEmpty(targetCode)
                                            || null == worksInfo.itemList || worksInfo.itemList.isEmpty()
                                            || !TextUtils.equals(worksInfo.itemList.get(0).code, targetCode)) {
                                        continue;
                                    }
                                    targetCode = null;
                                }
                                targetItem = worksInfo;
                            }

                            if (worksAdapter != null) {
                                // Page 1 replaces the whole list, and any other page is appended.
                                // When no page info comes back, the requested page number decides.
                                if ((pageInfo != null ? pageInfo.getPageNum() : requestPageNum) == 1) {
                                    worksAdapter.setItems(contentList);
                                } else {
                                    worksAdapter.appendItems(contentList);
                                }

                                // Visibility follows the adapter's full contents, not just this
                                // page.
                                boolean has = worksAdapter.getItems() != null && !worksAdapter.getItems().isEmpty();
                                if (has) {
                                    worksRecyclerView.setVisibility(View.VISIBLE);
                                    emptyPageView.setVisibility(View.GONE);
                                } else {
                                    // 显示空页面
                                    showEmptyPage();
                                }
                            }
                            // The preview opens after the list is updated, and its callback runs
                            // handleEditState.
                            if (targetItem != null) {
                                DesignWorksContent finalTargetItem = targetItem;
                                DesignEditManager.getInstance().showDesignPreviewNoSplice(getChildFragmentManager(), targetItem, 1,
                                        () -> handleEditState(finalTargetItem));
                            }

                            // The next page comes from the server's page number when present, e.g.
                            // page 3 gives pageNum 4; otherwise pageNum is incremented. An empty
                            // page leaves it unchanged, so load-more asks for the same page again.
                            if (hasData) {
                                if (pageInfo != null) {
                                    pageNum = pageInfo.getPageNum() + 1;
                                } else {
                                    ++pageNum;
                                }
                            }
                        } else {
                            ToastUtils.showToastWithAppContext(response.getMsg());
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();

                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }

                        // Polling is re-evaluated after each completed load, which starts or stops
                        // the video cycle.
                        updatePolling();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        // On error the indicators are finished, but polling is not re-evaluated
                        // and pageNum stays the same.
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches the three batch buttons and the upgrade link registered in initView.
        if (R.id.txt_batch_delete == id) {
            showBatchDeleteConfirm();
        } else if (R.id.txt_batch_copy == id) {
            batchCopy();
        } else if (R.id.txt_batch_rename == id) {
            batchRename();
        } else if (R.id.txt_space_upgrade == id) {
            showVipLimitPop();
        }
    }

    public void showVipLimitPop() {
        NavigationUtils.openVipDefault(getContext(), "vippage_design_cloud_limit_pop");
    }

    /**
     *  加载本地编辑中的作品
     */
    public void loadLocalEdits() {
        // Any open preview is closed first, since the list it came from is about to be replaced.
        DesignEditManager.getInstance().dismissPreview();

        // Cleared before the query; only a syncing edit of the current target is stored again.
        localWorksContent = null;
        if (localWorksIds == null) {
            localWorksIds = new ArrayList<>();
        }
        DesignEditManager.getInstance().listEditContentsByUser(UserCache.getInstance().getUserId(), new ResultCallback<List<EditContent>>() {
            @Override
            public void onComplete(List<EditContent> contents) {
                // Rebuilt from scratch each time the query returns.
                localWorksIds.clear();

                if (contents != null && !contents.isEmpty()) {
                    for (EditContent editContent : contents) {
                        // Completed edits are not added to localWorksIds, so their server entries
                        // stay in the list.
                        if (EditContent.STATE_SYNC_COMPLETED == editContent.state) {
                            // 跳过状态为 4 的编辑内容
                            continue;
                        }
                        // Only a syncing edit of the targeted work becomes localWorksContent,
                        // marked local, for loadWorks to put first.
                        if (EditContent.STATE_SYNCHING == editContent.state && editContent.worksId == targetWorksId) {
                            localWorksContent = editContent.toWorksContent();
                            localWorksContent.isLocal = true;
                        }

                        // Every other non-completed edit, including the syncing target, hides its
                        // server entry.
                        localWorksIds.add(editContent.worksId);
                    }
                }

                // Page 1 is loaded only after the local IDs are known, since loadWorks filters by
                // them.
                pageNum = 1;
                loadWorks();
            }
        });
    }
}
