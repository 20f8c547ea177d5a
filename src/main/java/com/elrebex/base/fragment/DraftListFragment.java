/*
 * Lists the user's drafts in a two-column grid, built from locally stored edit contents rather
 * than from a server page. loadLocalDrafts dismisses any open preview, reads the cached user's
 * EditContent records, drops the sync-completed ones and marks the rest local. It hands them to
 * showDrafts, which fills the adapter and may auto-open a pending draft. Tapping a local draft
 * either previews it or reopens the design, depending on whether the preview image matches the
 * draft size; a non-local item is fetched from the server first. The upload action syncs a draft
 * and broadcasts the result, and refreshDraftItem, removeDraftById and updateDraftName let a host
 * patch single items.
 */
package com.elrebex.base.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.dialog.DesignMoreOperateDialog;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.ResultCallback;
import app.TriCallback;

import java.util.ArrayList;
import java.util.List;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.editor.BroadcastEventDispatcher;
import app.editor.DesignEditManager;
import app.editor.PendingToolStore;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * 草稿列表页面
 */
public class DraftListFragment extends BaseFragment implements OnRefreshListener, DesignContentListAdapter.DesignContentListener {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EmptyPageView emptyView;
    private DesignContentListAdapter adapter;

    /**
     * Works id of a draft to open once the list loads; 0 means none. showDrafts consumes it at the
     * first matching item.
     */
    private long pendingWorksId = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_draft_list;
    }

    @Override
    public void initData() {
        super.initData();
        // 加载本地草稿
        refreshDrafts();
    }

    @Override
    public void initView() {
        super.initView();

        refreshLayout = rootView.findViewById(R.id.srlayout_draft_refresh);
        recyclerView = rootView.findViewById(R.id.recyv_draft_list);
        emptyView = rootView.findViewById(R.id.customv_empty_page);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new DesignContentListAdapter();
        adapter.setListType(3);
        adapter.setOnDesignContentListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DisplayUtils.dpToPx(6.0f), DisplayUtils.dpToPx(6.0f), DisplayUtils.dpToPx(3.0f), DisplayUtils.dpToPx(3.0f));
            }
        });
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int newWidth = right - left;
                int oldWidth = oldRight - oldLeft;
                if(newWidth == oldWidth) {
                    return;
                }
                // Each column is half the grid width minus 22dp, recomputed only when the width
                // changes.
                int itemSize = newWidth / 2 - DisplayUtils.dpToPx(22.0f);
                adapter.setItemSize(itemSize);
            }
        });
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onItemClick(DesignContent designContent, int position) {
        if(designContent == null) {
            return;
        }
        // 预览
        if(designContent instanceof DesignWorksContent) {
            DesignWorksContent designWorksContent = (DesignWorksContent)designContent;
            // Local drafts are read from files; server drafts need a detail request first.
            if(designWorksContent.isLocal) { // 本地草稿
                // 预览图尺寸与草稿尺寸一致则直接预览，不一致则打开设计
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the image bounds are read, without decoding pixels, to compare the preview
                // size against the draft size.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(designContent.getPreviewImageURL(), options);
                // A missing or unreadable preview file leaves the bounds at -1, which never
                // matches, so the design is opened. For example, a 540×960 preview for a 1080×1920
                // draft also opens the design instead of previewing it.
                if(options.outWidth != designContent.getWidth() || options.outHeight != designContent.getHeight()) {
                    // 打开设计
                    LoadingDialogUtils.showLoading(getContext(), "", 0);
                    // The loading dialog is dismissed when the open attempt reports back, and a
                    // failure toast is shown when the result is false.
                    DesignEditManager.getInstance().openSplicedDesign(getActivity(), 0, designContent, false, new ResultCallback<Boolean>(){
                        @Override
                        public void onComplete(Boolean result) {
                            LoadingDialogUtils.dismiss();
                            if(!result) {
                                ToastUtils.showToastById(R.string.open_failed);
                            }
                        }
                    });
                    // Returning here keeps the plain preview below from opening as well.
                    return;
                }

                boolean showBottomBar = false;
                boolean isDesign = false;
                // A matching preview is shown directly, without the bottom bar.
                DesignEditManager.getInstance().showDesignPreviewDefault(getChildFragmentManager(), designContent, 1, 0, showBottomBar, isDesign, null);
            } else { // 服务器草稿
                // The loading dialog stays up until the detail request completes or fails.
                LoadingDialogUtils.showLoading(getContext(), "", 0);
                ApiManager.getInstance().getWorksDetail(designWorksContent.userWorksId).subscribe(new ResponseSubscriber<BaseResponse<DesignWorksContent>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        LoadingDialogUtils.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoadingDialogUtils.dismiss();
                    }

                    @Override
                    public void onResponse(BaseResponse<DesignWorksContent> response) {
                        // An unsuccessful response shows nothing; only the loading dialog is
                        // dismissed.
                        if(response != null && response.isSucceed()) {
                            boolean showBottomBar = false;
                            boolean isDesign = false;
                            DesignEditManager.getInstance().showDesignPreviewDefault(getChildFragmentManager(), response.getResult(), 1, 0, showBottomBar, isDesign, null);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onItemAction(DesignContent designContent, int position, int action) {
        if(designContent == null) {
            return;
        }
        // Action 0 opens the more dialog, action 1 uploads the draft, and any other action is
        // ignored.
        if(0 == action) {
            //更多
            DesignMoreOperateDialog.showMoreOperateDialog(getChildFragmentManager(), designContent, false, true, true, true, false, true, true);
        } else if (1 == action) {
            // When logged out, the pending action and the draft serialized as JSON are stored in
            // PendingToolStore before the login page opens, and no upload starts.
            if(!UserCache.getInstance().isUserLogin()) {
                PendingToolStore.getInstance().setPendingAction(PendingToolStore.ACTION_FRAME);
                PendingToolStore.getInstance().setPendingToolType(new Gson().toJson((DesignWorksContent) designContent));
                //未登录则打开登录页面
                NavigationUtils.openLogin(getContext());
                return;
            }
            // The cast holds for items placed by this fragment, since loadLocalDrafts and
            // refreshDraftItem only add DesignWorksContent.
            uploadDraft((DesignWorksContent) designContent);
        }
    }

    public void loadLocalDrafts() {
        // 加载草稿
        DesignEditManager.getInstance().dismissPreview();
        DesignEditManager.getInstance().listEditContentsByUser(UserCache.getInstance().getUserId(), new ResultCallback<List<EditContent>>(){
            @Override
            public void onComplete(List<EditContent> value) {
                List<DesignWorksContent> designWorksContentList = new ArrayList<>();
                if(value != null && !value.isEmpty()) {
                    for(EditContent editContent : value) {
                        // Drafts that have already finished syncing are left out of this list.
                        if(EditContent.STATE_SYNC_COMPLETED == editContent.state) {
                            continue;
                        }
                        DesignWorksContent designWorksContent = editContent.toWorksContent();
                        // Marking the draft local sends its tap down the file-based branch of
                        // onItemClick.
                        designWorksContent.isLocal = true;
                        designWorksContentList.add(designWorksContent);
                    }
                }
                // A null or empty result still reaches showDrafts as an empty list, which shows
                // the empty state.
                showDrafts(designWorksContentList);
            }
        });
    }

    private void showDrafts(List<DesignWorksContent> designWorksContentList) {
        // The views are switched directly, since refreshDrafts would trigger another load.
        if(!designWorksContentList.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else { // 没有草稿
            showEmptyState();
        }
        if(adapter != null) {
            adapter.setItems(designWorksContentList);
        }
        DesignWorksContent toEditWorksContent = null;
        // Picks the first draft whose userWorksId equals pendingWorksId. For example, with
        // pendingWorksId 42 and a loaded draft 42, that draft is chosen and the id is reset to 0,
        // so later reloads do not reopen it. Without a match, the id stays pending for the next
        // load.
        for (DesignWorksContent content : designWorksContentList) {
            if (pendingWorksId != 0 && content.userWorksId == pendingWorksId) {
                toEditWorksContent = content;
                pendingWorksId = 0; // 使用后清零
                break;
            }
        }
        if (toEditWorksContent != null) {
            final DesignWorksContent finalContent = toEditWorksContent;
            // The confirm preview is posted to run 500 ms later rather than being opened inside
            // this call.
            new Handler().postDelayed(() -> {
                confirmAndEdit(finalContent);
            }, 500);
        }
        if(refreshLayout != null) {
            // Ends the pull-to-refresh spinner whether or not drafts were found.
            refreshLayout.finishRefresh();
        }
    }

    // 确认并打开编辑
    private void confirmAndEdit(DesignWorksContent content) {
        // Shows the draft without splicing; the supplied action runs fetchDraftForEdit when it is
        // triggered from the preview.
        DesignEditManager.getInstance().showDesignPreviewNoSplice(
                getChildFragmentManager(),
                content,
                1,
                () -> fetchDraftForEdit(content));
    }

    /**
     * 查询指定作品的EditContent并发送事件通知
     */
    private void fetchDraftForEdit(DesignWorksContent worksContent) {
        // The latest edit content is looked up asynchronously and checked by DraftStateCallback.
        // Event 12 is sent right away, without waiting for that lookup.
        DesignEditManager.getInstance().findLatestEditContent(UserCache.getInstance().getUserId(), worksContent.userWorksId, new DraftStateCallback(this));
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 12);
    }

    /**
     * 移除草稿
     * @param draftId
     */
    public void removeDraftById(long draftId) {
        if(adapter != null) {
            // Removes the draft locally, and falls back to the empty view once the last item is
            // gone.
            adapter.removeById(draftId);
            boolean hasData = adapter.getItems() != null && !adapter.getItems().isEmpty();
            if(!hasData) {
                showEmptyState();
            }
        }
    }

    /**
     * 刷新草稿
     */
    public void refreshDrafts() {
        // Enables both gestures and shows the list before reloading the local drafts.
        if(refreshLayout != null) {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
        }
        if(recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if(emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        loadLocalDrafts();
    }

    /**
     * 显示没有草稿的状态
     */
    public void showEmptyState() {
        // Unlike the list view, the empty state keeps refresh enabled, so the user can pull to
        // reload an empty list.
        if(refreshLayout != null) {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
        }
        if(recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if(emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setIsError(false);
            emptyView.setContent(emptyView.getResources().getString(R.string.nothing));
        }
    }

    /**
     * 更新草稿名称
     * @param worksId
     * @param name
     */
    public void updateDraftName(long worksId, String name) {
        if(adapter != null) {
            adapter.setContentName(worksId, name);
        }
    }

    /**
     * 上传草稿
     * @param worksContent
     */
    public void uploadDraft(DesignWorksContent worksContent) {
        // A null draft, or one that cannot be turned into an EditContent, stops the upload before
        // any UI changes.
        if(worksContent == null) {
            return;
        }
        EditContent editContent = EditContent.fromWorksContent(UserCache.getInstance().getUserId(), worksContent);
        if(editContent == null) {
            return;
        }
        if(adapter != null) {
            // The item is marked as syncing before the upload starts, so the grid shows the state
            // at once.
            adapter.setEditState(editContent.worksId, EditContent.STATE_SYNCHING);
        }
        LoadingDialogUtils.show(getContext(), getString(R.string.uploading), 0, true, false, -1, null);
        DesignEditManager.getInstance().uploadEditContent(editContent, new TriCallback<Integer, String, DesignSaveResult> (){
            @Override
            public void onResult(Integer code, String message, DesignSaveResult designSaveResult) {
                // The fragment does not update the item here; the works id and result code are
                // sent to listeners as event 102.
                LoadingDialogUtils.dismiss();
                Intent intent = new Intent();
                intent.putExtra("EXTRA_WORKS_ID", editContent.worksId);
                intent.putExtra("EXTRA_WORKS_UPLOADED_CODE", code);
                BroadcastEventDispatcher.getInstance().sendEvent(intent, 102);
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A refresh reloads the local drafts only.
        loadLocalDrafts();
    }

    /**
     * Re-reads the latest edit content for one works id and replaces that item. A null result
     * changes nothing. A sync-completed draft becomes non-local, so later taps fetch it from the
     * server.
     */
    public void refreshDraftItem(long worksId) {
        DesignEditManager.getInstance().findLatestEditContent(UserCache.getInstance().getUserId(), worksId, new ResultCallback<EditContent>(){
            @Override
            public void onComplete(EditContent editContent) {
                if(editContent == null) {
                    return;
                }
                if(adapter != null) {
                    DesignWorksContent designWorksContent = editContent.toWorksContent();
                    if(EditContent.STATE_SYNC_COMPLETED == editContent.state) { // 已经上传
                        designWorksContent.setLocal(false);
                    } else {
                        designWorksContent.setLocal(true);
                    }
                    adapter.updateItem(designWorksContent);
                }
            }
        });
    }
    
    /**
     * Takes effect on the next showDrafts run; passing 0 cancels a pending open.
     */
    public void setPendingWorksId(long worksId) {
        this.pendingWorksId = worksId;
    }
}
