/*
 * Shows the works returned by getUserWorks in a two-column staggered grid, paged 30 at a time, and
 * lets the user open, preview, select and batch-copy, delete or rename them. initData checks login
 * and either shows a prompt or calls showWorksList, which goes through refreshWorks. refreshWorks
 * first loads the ids held in the edit cache, then resets pageNum and calls loadWorks, which hides
 * works with those ids. After each completed load, updatePollingState starts or stops a 5-second
 * poll through pollVideoStatus while any video work still has generateStatus 1. In edit mode 1,
 * taps change selectedWorkIds instead of opening works, and the batch buttons act on that list.
 */
package com.dalnevel.poster.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.AppConfig;
import com.dalnevel.poster.R;
import com.dalnevel.poster.ResultCallback;
import com.dalnevel.poster.activity.WorksRenameActivity;
import com.dalnevel.poster.adapter.DesignContentListAdapter;
import com.dalnevel.poster.fragment.common.BaseFragment;
import com.dalnevel.poster.network.ApiClient;
import com.dalnevel.poster.network.ResponseSubscriber;
import com.dalnevel.poster.manager.DesignActions;
import com.dalnevel.poster.manager.EventBus;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.FileUtils;
import com.dalnevel.poster.util.LoadingUtils;
import com.dalnevel.poster.util.PathUtils;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.model.DesignContent;
import com.dalnevel.poster.model.DesignWorksContent;
import com.dalnevel.poster.model.DesignWorksItem;
import com.dalnevel.poster.model.EditContent;
import com.dalnevel.poster.model.VideoTemplateContent;
import com.dalnevel.poster.response.BaseListResponse;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.ui.dialog.BaseTipDialog;
import com.dalnevel.poster.ui.dialog.DesignContentPreviewDialog;
import com.dalnevel.poster.ui.dialog.DesignMoreOperateDialog;
import com.dalnevel.poster.ui.widget.EmptyPageView;
import com.dalnevel.poster.user.UserCache;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.i_2;
import com.scwang.smartrefresh.layout.g.b_2;
import com.scwang.smartrefresh.layout.g.d_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets refresh-layout callbacks through the U and x overrides, and item callbacks from the adapter
 * through onItemClick and onItemActionClick.
 */
public class WorksListFragment extends BaseFragment implements d_2, b_2, DesignContentListAdapter.OnDesignContentListener {

    @BindView(R.id.mWorkRefreshLayout)
    SmartRefreshLayout mWorkRefreshLayout;

    @BindView(R.id.mWorksListRecyView)
    RecyclerView mWorksListRecyView;

    @BindView(R.id.mEmptyPageView)
    EmptyPageView mEmptyPageView;

    @BindView(R.id.mBatchEditbarLayout)
    LinearLayout mBatchEditbarLayout;

    // 0-默认， 1-批量编辑
    private int editMode = 0;
    /**
     * Created in initView, so every method that calls it without a null check needs initView to
     * have run first.
     */
    private DesignContentListAdapter adapter;
    /**
     * Ids chosen while editMode is 1; created lazily and cleared after each batch action and on
     * entering edit mode.
     */
    private List<Long> selectedWorkIds;
    /**
     * Next page to request; reset to 1 by refreshWorks and advanced only when a response holds
     * works.
     */
    private int pageNum = 1;
    /**
     * Work ids found in the edit cache; loadWorks leaves these out of the list.
     */
    private List<Long> editedWorkIds;
    /**
     * Kept so that refreshWorks and removeWork can dismiss a preview that is still showing.
     */
    private DesignContentPreviewDialog previewDialog;
    /**
     * Created in initView; it runs pollRunnable on the thread that created it.
     */
    private Handler handler;
    /**
     * Non-null only while a poll is scheduled; setting it to null also stops the runnable from
     * posting itself again.
     */
    private Runnable pollRunnable;
    // 加载到后需要打开预览的作品ID
    private long pendingWorksId = 0L;

    /**
     * 轮询视频状态
     */
    private void pollVideoStatus() {
        // Nothing to poll without contents, and the runnable stays as it is here;
        // updatePollingState handles that case.
        if (null == adapter || null == adapter.getContents() || adapter.getContents().isEmpty()) {
            return;
        }
        List<? super DesignContent> designContents = adapter.getContents();
        // 查找待生成的视频素材ID
        String videoIds = "";
        for (int i = 0; i < designContents.size(); i++) {
            DesignWorksContent designWorksContent = (DesignWorksContent) designContents.get(i);
            // Only design type 2 is a video, and only one whose first item has generateStatus 1 is
            // still being generated, so only that item's videoId is collected.
            if (2 == designWorksContent.getDesignType()) {
                if (designWorksContent.itemList != null && !designWorksContent.itemList.isEmpty() && 1 == designWorksContent.itemList.get(0).generateStatus) {
                    videoIds += String.valueOf(designWorksContent.itemList.get(0).videoId);
                    videoIds += ",";
                }
            }
        }
        // No video still generating means the poll stops here, even though run() was in progress;
        // the identity check in run() then sees null and does not post again.
        if (TextUtils.isEmpty(videoIds)) {
            if (null != pollRunnable) {
                handler.removeCallbacks(pollRunnable);
                pollRunnable = null;
            }
        } else {
            // Removes the trailing comma, e.g. "12,34," becomes "12,34".
            videoIds = videoIds.substring(0, videoIds.length() - 1);
            // 调用获取视频列表接口,更新数据
            ApiClient.getInstance().queryVideos(videoIds).subscribe(new ResponseSubscriber<BaseListResponse<VideoTemplateContent>>() {
                @Override
                public void onResponse(BaseListResponse<VideoTemplateContent> response) {
                    // Each returned video updates the work with the same videoId in the adapter,
                    // including its new generateStatus, so a finished video drops out of the next
                    // poll.
                    if (null != response && response.isSucceed()) {
                        List<VideoTemplateContent> videoTemplateContentList = response.getResultList().getList();
                        for (VideoTemplateContent videoTemplateContent : videoTemplateContentList) {
                            JsonObject jsonObject = null;
                            // An empty jsonUrl passes a null object to updateWorksVideo rather
                            // than parsing.
                            if (!TextUtils.isEmpty(videoTemplateContent.jsonUrl)) {
                                // jsonUrl 字段内容按 JSON 解析
                                jsonObject = new JsonParser().parse(videoTemplateContent.jsonUrl).getAsJsonObject();
                            }
                            adapter.updateWorksVideo(videoTemplateContent.videoId, videoTemplateContent.previewImg, videoTemplateContent.videoUrl, jsonObject, videoTemplateContent.generateStatus, videoTemplateContent.finishTimeStamp);
                        }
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
     * 用户作品列表
     */
    private void loadWorks() {
        // Requests the page in pageNum with 30 works per page; the response decides whether the
        // adapter is replaced or appended to.
        ApiClient.getInstance().getUserWorks(pageNum, 30).subscribe(new ResponseSubscriber<BaseListResponse<DesignWorksContent>>() {
            @Override
            public void onResponse(BaseListResponse<DesignWorksContent> response) {
                if (null == response) return;
                if (response.isSucceed() && response.getResultList() != null) {
                    List<DesignWorksContent> worksList = response.getResultList().getList();
                    if (worksList != null) {
                        BaseListResponse.PageInfoBean pageInfo = response.getResultList().getPageInfo();
                        // Taken from the raw page before filtering, so a page whose works are all
                        // in the edit cache still advances pageNum.
                        boolean hasItem = !worksList.isEmpty();
                        List<DesignWorksContent> adapterList = new ArrayList<>();
                        DesignWorksContent previewdDesign = null;
                        for (DesignWorksContent designWorksContent : worksList) {
                            // Works that are in the edit cache are left out, so they are not shown
                            // twice.
                            if (editedWorkIds != null && !editedWorkIds.isEmpty() && editedWorkIds.contains(designWorksContent.userWorksId)) {
                                // 已经在编辑缓存列表中，这里不显示
                                continue;
                            }
                            adapterList.add(designWorksContent);
                            // pendingWorksId is reset once matched, so the preview opens only once
                            // even if later pages or refreshes return the same work.
                            if (pendingWorksId != 0 && designWorksContent.userWorksId == pendingWorksId) {
                                previewdDesign = designWorksContent;
                                pendingWorksId = 0;
                            }
                        }
                        if (null != adapter) {
                            // Page 1 replaces the contents; any other page, or a missing pageInfo,
                            // appends.
                            if (null != pageInfo && 1 == pageInfo.getPageNum()) {
                                // 刷新数据
                                adapter.setContents(adapterList);
                            } else {
                                // 加载更多
                                adapter.appendContents(adapterList);
                            }
                            // Visibility depends on the adapter's whole list, not this page, so an
                            // empty later page keeps the earlier works visible.
                            if (null != adapter.getContents() && !adapter.getContents().isEmpty()) {
                                mWorksListRecyView.setVisibility(View.VISIBLE);
                                mEmptyPageView.setVisibility(View.GONE);
                            } else {
                                showEmptyState();
                            }
                        }
                        if (null != previewdDesign) {
                            // 处理待打开作品
                            previewDialog = new DesignContentPreviewDialog();
                            previewDialog.setMode(1);
                            previewDialog.setType(1);
                            previewDialog.setDesignContent(previewdDesign);
                            previewDialog.setOnDismissListener(() -> {
                                EventBus.getInstance().post(new Intent(), 12);
                            });
                            previewDialog.show(getChildFragmentManager(), "");
                        }
                        if (hasItem) {
                            // For example, a response for page 3 sets pageNum to 4; without
                            // pageInfo the counter just goes up by one.
                            if (null != pageInfo) {
                                pageNum = pageInfo.getPageNum() + 1;
                            } else {
                                pageNum++;
                            }
                        }
                    }
                } else {
                    ToastUtils.show(response.getMsg());
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // The same two layout calls run on completion and on error, but only completion
                // re-checks polling.
                if (null != mWorkRefreshLayout) {
                    mWorkRefreshLayout.p();
                    mWorkRefreshLayout.k();
                }
                updatePollingState();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (null != mWorkRefreshLayout) {
                    mWorkRefreshLayout.p();
                    mWorkRefreshLayout.k();
                }
            }
        });
    }

    /**
     * Looks for a generating video the same way pollVideoStatus does, but only decides whether a
     * poll should be scheduled.
     */
    private void updatePollingState() {
        if (null == adapter || null == adapter.getContents() || adapter.getContents().isEmpty()) {
            if (null != pollRunnable) {
                handler.removeCallbacks(pollRunnable);
                pollRunnable = null;
            }
        } else {
            List<? super DesignContent> designContents = adapter.getContents();
            // 查找待生成的视频素材ID
            boolean isTaskRuning = false;
            for (int i = 0; i < designContents.size(); i++) {
                DesignWorksContent designWorksContent = (DesignWorksContent) designContents.get(i);
                if (2 == designWorksContent.getDesignType()) {
                    if (designWorksContent.itemList != null && !designWorksContent.itemList.isEmpty() && 1 == designWorksContent.itemList.get(0).generateStatus) {
                        isTaskRuning = true;
                        break;
                    }
                }
            }
            if (isTaskRuning) {
                // An existing runnable is kept, so repeated loads do not stack several 5-second
                // polls.
                if (null == pollRunnable) {
                    pollRunnable = new Runnable() {
                        @Override
                        public void run() {
                            pollVideoStatus();
                            // 轮询已停止时不再继续投递
                            if (pollRunnable == this) {
                                handler.postDelayed(this, 5 * 1000);
                            }
                        }
                    };
                    // The first poll runs 5 seconds after scheduling, not right away.
                    handler.postDelayed(pollRunnable, 5 * 1000);
                }
            } else {
                if (null != pollRunnable) {
                    handler.removeCallbacks(pollRunnable);
                    pollRunnable = null;
                }
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        if (UserCache.getInstance().isUserLogin()) {
            showWorksList();
        } else {
            showLoginPrompt();
        }
    }

    @Override
    public void initView() {
        super.initView();
        ButterKnife.bind(this, rootView);
        // Two columns, scrolling vertically.
        mWorksListRecyView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new DesignContentListAdapter();
        adapter.setFilterType(3);
        adapter.setOnDesignContentListener(this);
        mWorksListRecyView.setAdapter(adapter);
        mWorksListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each cell gets 6dp left and top and 3dp right and bottom.
                outRect.set(DensityUtils.dp2px(6), DensityUtils.dp2px(6), DensityUtils.dp2px(3), DensityUtils.dp2px(3));
            }
        });
        mWorksListRecyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                int width = r - l;
                // Recomputed only when the width changes; for example, a 1080px wide list where
                // 22dp is 66px gives items 1080 / 2 − 66 = 474px wide.
                if (width != oldR - oldL) {
                    adapter.setItemWidth(width / 2 - DensityUtils.dp2px(22));
                }
            }
        });
        // Must exist before any load finishes, since updatePollingState posts to it without a null
        // check.
        handler = new Handler();
        // Both registrations pass this fragment, whose U and x overrides start a refresh and load
        // the next page.
        mWorkRefreshLayout.E(this);
        mWorkRefreshLayout.F(this);
    }

    @Override
    public void U(@NonNull i_2 refreshLayout) {
        // 刷新
        refreshWorks();
    }

    /**
     * 刷新作品列表
     */
    public void refreshWorks() {
        // Dismisses an open preview so it does not show a work that may have changed or been
        // removed.
        if (null != previewDialog && null != previewDialog.getDialog() && previewDialog.getDialog().isShowing()) {
            previewDialog.dismissAllowingStateLoss();
        }
        // 获取编辑暂存列表
        if (null == editedWorkIds) {
            editedWorkIds = new ArrayList<>();
        }
        // The work list is loaded only after the edit cache has been read, so the filter in
        // loadWorks sees the current ids.
        DesignActions.getInstance().loadEditContents(UserCache.getInstance().getUserId(), new ResultCallback<List<EditContent>>() {
            @Override
            public void onComplete(List<EditContent> editContents) {
                // Cleared before refilling, so ids no longer in the cache no longer hide their
                // works.
                editedWorkIds.clear();
                if (editContents != null && !editContents.isEmpty()) {
                    for (EditContent record : editContents) {
                        editedWorkIds.add(record.worksId);
                    }
                }
                // 刷新作品列表
                pageNum = 1;
                loadWorks();
            }
        });
    }

    /**
     * Removes one work from the list without a reload, and shows the empty state if it was the
     * last one.
     */
    public void removeWork(long designId) {
        // 移除作品
        if (null != adapter) {
            adapter.removeById(designId);
            if (null == adapter.getContents() || adapter.getContents().isEmpty()) {
                showEmptyState();
            }
        }
        if (null != previewDialog && null != previewDialog.getDialog() && previewDialog.getDialog().isShowing()) {
            previewDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onItemActionClick(DesignContent designContent, int group, int action) {
        // Only action 0 on a works item opens the operations dialog, with all five flags true;
        // other actions and types do nothing.
        if (null == designContent) {
            return;
        }
        if (designContent instanceof DesignWorksContent) {
            if (0 == action) {
                DesignMoreOperateDialog.showOperateDialog(getChildFragmentManager(), designContent, true, true, true, true, true);
            }
        }
    }

    @OnClick({R.id.mBatchCopyButton})
    public void onBatchCopyClick() {
        // 复制
        if (selectedWorkIds != null && !selectedWorkIds.isEmpty()) {
            LoadingUtils.show(getContext(), "", 0);
            ApiClient.getInstance().copyWorks(selectedWorkIds).subscribe(new ResponseSubscriber<BaseResponse>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    // Runs only on completion, so after an error the selection is kept.
                    selectedWorkIds.clear();
                    if (adapter != null) {
                        adapter.clearCollectedIds();
                    }
                    LoadingUtils.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    LoadingUtils.dismiss();
                }

                @Override
                public void onResponse(BaseResponse response) {
                    if (null == response) return;
                    if (response.isSucceed()) {
                        EventBus.getInstance().post(new Intent(), 18);
                    } else {
                        ToastUtils.show(response.getMsg());
                    }
                }
            });
        }
    }

    @OnClick({R.id.mBatchDeleteButton})
    public void onBatchDeleteClick() {
        // 移除
        if (selectedWorkIds != null && !selectedWorkIds.isEmpty()) {
            BaseTipDialog dialog = new BaseTipDialog(getActivity());
            dialog.setTextResources(R.string.warning, R.string.cancel, R.string.confirm_delete);
            dialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                @Override
                public void onLeftButtonClick() {

                }

                @Override
                public void onRightButtonClick() {
                    LoadingUtils.show(getContext(), "", 0);
                    ApiClient.getInstance().deleteWorks(selectedWorkIds).subscribe(new ResponseSubscriber<BaseResponse>() {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            selectedWorkIds.clear();
                            if (adapter != null) {
                                adapter.clearCollectedIds();
                            }
                            LoadingUtils.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            LoadingUtils.dismiss();
                        }

                        @Override
                        public void onResponse(BaseResponse response) {
                            if (null == response) return;
                            if (response.isSucceed()) {
                                // Reads selectedWorkIds before onCompleted clears it; for each
                                // deleted id the local works folder under the user's directory is
                                // removed too.
                                for (long workId : selectedWorkIds) {
                                    FileUtils.delete(PathUtils.getWorksDir(AppConfig.ROOT_DIR, UserCache.getInstance().getUserId(), workId));
                                }
                                // The ids are copied into a long array so they can go into the
                                // Intent extra under EXTRA_WORKS_ID_LIST, posted as event 8.
                                long[] workIds = new long[selectedWorkIds.size()];
                                for (int i = 0; i < selectedWorkIds.size(); i++) {
                                    workIds[i] = selectedWorkIds.get(i);
                                }
                                // 通知已删除的作品ID
                                Intent intent = new Intent();
                                intent.putExtra("EXTRA_WORKS_ID_LIST", workIds);
                                EventBus.getInstance().post(intent, 8);
                            } else {
                                ToastUtils.show(response.getMsg());
                            }
                        }
                    });
                }
            });
            dialog.show();
        }
    }

    @OnClick({R.id.mBatchRenameButton})
    public void onBatchRenameClick() {
        // 重命名
        if (selectedWorkIds != null && !selectedWorkIds.isEmpty()) {
            // Copied into an array before the list is cleared below, so the rename screen still
            // gets every selected id.
            long[] workIds = new long[selectedWorkIds.size()];
            for (int i = 0; i < selectedWorkIds.size(); i++) {
                workIds[i] = selectedWorkIds.get(i);
            }
            WorksRenameActivity.startRename(getContext(), workIds, "", false);
            selectedWorkIds.clear();
            if (adapter != null) {
                adapter.clearCollectedIds();
            }
        }
    }

    @Override
    public void onItemClick(DesignContent designContent, int group) {
        if (null == designContent) {
            return;
        }
        // In mode 0 a tap opens the work; in mode 1 it toggles its selection.
        if (editMode == 0) {
            // 打开作品详情
            if (designContent instanceof DesignWorksContent) {
                if (2 == designContent.getDesignType()) {
                    // 视频类型
                    // 判断生成状态
                    if (designContent.getItemList() != null && !designContent.getItemList().isEmpty() && ((DesignWorksItem) designContent.getItemList().get(0)).generateStatus != 2) {
                        return;
                    }
                }
                if (designContent.isLocal()) {
                    // 本地作品直接打开
                    LoadingUtils.show(getContext(), "", 0);
                    // A local work is opened directly; a failure, returned as false, shows
                    // open_error.
                    DesignActions.getInstance().openDesign(getActivity(), 0, designContent, false, new ResultCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean aBoolean) {
                            LoadingUtils.dismiss();
                            if (!aBoolean) {
                                ToastUtils.showRes(R.string.open_error);
                            }
                        }
                    });
                } else {
                    previewDialog = new DesignContentPreviewDialog();
                    previewDialog.setMode(0);
                    previewDialog.setType(1);
                    previewDialog.setDesignContent(designContent);
                    previewDialog.setShowRecommend(false);
                    previewDialog.show(getChildFragmentManager(), "");
                }
            }
        } else if (1 == editMode) {
            // 管理，触发勾选
            if (selectedWorkIds == null) {
                selectedWorkIds = new ArrayList<>();
            }
            boolean newSelected;
            if (selectedWorkIds.contains(designContent.getID())) {
                newSelected = false;
                // Boxed to Long so List.remove removes by value; a plain long would be widened to
                // remove by index.
                selectedWorkIds.remove(Long.valueOf(designContent.getID()));
            } else {
                newSelected = true;
                selectedWorkIds.add(designContent.getID());
            }
            // The adapter is told the new state so the check mark matches selectedWorkIds.
            adapter.toggleCollectSelection(designContent.getID(), newSelected);
        }
    }

    /**
     * Stored until a later loadWorks response contains a work with this id, which then opens in a
     * preview.
     */
    public void setPendingWorksId(long pendingWorksId) {
        this.pendingWorksId = pendingWorksId;
    }

    public void showEmptyState() {
        if (null != mWorkRefreshLayout) {
            // Passes true to C and a, like showWorksList; showLoginPrompt passes false.
            mWorkRefreshLayout.C(true);
            mWorkRefreshLayout.a(true);
        }
        if (null != mWorksListRecyView) {
            mWorksListRecyView.setVisibility(View.GONE);
        }
        if (null != mEmptyPageView) {
            mEmptyPageView.setVisibility(View.VISIBLE);
            mEmptyPageView.setIsError(false);
            // The empty view is set as not an error and shows here_has_nothing.
            mEmptyPageView.setContent(getResources().getString(R.string.here_has_nothing));
        }
    }

    /**
     * Shown when no user is logged in; the list is hidden and nothing is loaded.
     */
    public void showLoginPrompt() {
        if (null != mWorkRefreshLayout) {
            mWorkRefreshLayout.C(false);
            mWorkRefreshLayout.a(false);
        }
        if (null != mWorksListRecyView) {
            mWorksListRecyView.setVisibility(View.GONE);
        }
        if (null != mEmptyPageView) {
            mEmptyPageView.setVisibility(View.VISIBLE);
            mEmptyPageView.setIsError(false);
            mEmptyPageView.setContent(getResources().getString(R.string.login_to_check_public_works));
        }
    }

    public void showWorksList() {
        if (null != mWorkRefreshLayout) {
            mWorkRefreshLayout.C(true);
            mWorkRefreshLayout.a(true);
        }
        if (null != mWorksListRecyView) {
            mWorksListRecyView.setVisibility(View.VISIBLE);
        }
        if (null != mEmptyPageView) {
            mEmptyPageView.setVisibility(View.GONE);
        }
        // Views are made visible before the load, and loadWorks switches to the empty state if
        // nothing comes back.
        refreshWorks();
    }

    public void setEditMode(int newMode) {
        // Setting the current mode again does nothing, so an existing selection is not cleared.
        if (editMode == newMode) {
            return;
        }
        editMode = newMode;
        if (editMode == 0) {
            mBatchEditbarLayout.setVisibility(View.GONE);
            adapter.setSelectionMode(false);
        } else if (1 == editMode) {
            mBatchEditbarLayout.setVisibility(View.VISIBLE);
            adapter.setSelectionMode(true);
            // Entering mode 1 always starts with no selection, both in the adapter and in
            // selectedWorkIds.
            adapter.clearCollectedIds();
            if (selectedWorkIds == null) {
                selectedWorkIds = new ArrayList<>();
            }
            selectedWorkIds.clear();
        }
    }

    @Override
    public void x(@NonNull i_2 refreshLayout) {
        // 加载更多
        loadWorks();
    }

    /**
     * Only changes the adapter's mark, not selectedWorkIds.
     */
    public void setWorkSelected(long workId, boolean selected) {
        if (null != adapter) {
            adapter.setCollect(workId, selected);
        }
    }

    /**
     * Passes workFile to the adapter's setName for that work.
     */
    public void setWorkPreview(long workId, String workFile) {
        if (null != adapter) {
            adapter.setName(workId, workFile);
        }
    }

    @Override
    public void onDestroy() {
        // Removes any pending post and nulls pollRunnable so a run already under way does not post
        // itself again.
        if (null != handler && null != pollRunnable) {
            handler.removeCallbacks(pollRunnable);
        }
        pollRunnable = null;
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_works_list;
    }
}
