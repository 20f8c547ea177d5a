/*
 * Shows the current user's photo-to-cartoon records in a two-column staggered grid with
 * pull-to-refresh, multi-select and delete. loadRecords fetches AIPhoto2CartoonRecord rows through
 * AiPaintingManager and converts each into an AIPaintingRecord, so the shared painting-record
 * adapter can display them. Outside select mode, a tap opens ImagePreviewDialog over every
 * record's image, starting at the tapped one. In select mode, taps toggle uuids in selectedUuids
 * and the matching adapter marks, and OnSelectionCountListener gets each new count. Deleting a
 * record removes it from the adapter, deletes its image file and the cartoon rows with that uuid,
 * and shows the empty layout once nothing remains.
 */
package com.elrebex.base.fragment;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.adapter.AIPaintingRecordListAdapter;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.model.AIPaintingRecord;
import com.elrebex.base.model.AIPhoto2CartoonRecord;
import com.elrebex.base.ui.dialog.ImagePreviewDialog;
import com.elrebex.base.ui.dialog.TipDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.FileUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.ResultCallback;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.editor.AiPaintingManager;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class AIPhoto2CartoonRecordListFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, AIPaintingRecordListAdapter.OnAIPaintingRecordClickListener
{
    // 用户选中的图片记录
    private List<String> selectedUuids;
    // 编辑状态
    private boolean selectMode = false;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recordList;
    private LinearLayout noRecordLayout;
    /**
     * Shown only while in select mode; tapping it asks to delete every selected record.
     */
    private TextView confirmDeleteView;

    /**
     * May be null; it gets the selection count after each toggle, after select-all, on entering
     * select mode and after a confirmed delete.
     */
    private OnSelectionCountListener selectionListener;
    public interface OnSelectionCountListener {
        void onCartoonSelectionCountChanged(int count);
    }

    private AIPaintingRecordListAdapter adapter;

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_ai_photo2cartoon_record_list;
    }

    @Override
    public void initData()
    {
        super.initData();

        showRecordList();
    }

    @Override
    public void initView()
    {
        super.initView();

        refreshLayout = rootView.findViewById(R.id.srlayout_record_refresh);
        recordList = rootView.findViewById(R.id.recyv_record_list);
        noRecordLayout = rootView.findViewById(R.id.llayout_no_record);

        // 编辑相关
        // 确认删除
        confirmDeleteView = rootView.findViewById(R.id.txt_confirm_delete);
        confirmDeleteView.setOnClickListener(this);

        recordList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new AIPaintingRecordListAdapter();
        // Half the screen width minus 6dp, truncated to int; for example 1080px with 6dp as 18px
        // gives 522px.
        adapter.setItemWidth((int) (DisplayUtils.getScreenWidth(getContext()) / 2f - DisplayUtils.dpToPx(6f)));
        adapter.setOnAIPaintingRecordClickListener(this);
        recordList.setAdapter(adapter);
        recordList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets 6dp on its left and top and 3dp on its right and bottom.
                outRect.set(DisplayUtils.dpToPx(6f), DisplayUtils.dpToPx(6f), DisplayUtils.dpToPx(3f), DisplayUtils.dpToPx(3f));
            }
        });

        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Load-more stays off because each load replaces the whole list, and refresh is re-enabled
     * because showEmptyState turns it off.
     */
    private void showRecordList()
    {
        if(refreshLayout != null) {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(false);
        }
        if(recordList != null)
            recordList.setVisibility(View.VISIBLE);
        if(noRecordLayout != null)
            noRecordLayout.setVisibility(View.GONE);
        loadRecords();
    }

    private void showEmptyState() {
        if (refreshLayout != null) {
            // Once empty, pull-to-refresh is off, and within this class only showRecordList turns
            // it back on.
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadMore(false);
        }
        if (recordList != null)
            recordList.setVisibility(View.GONE);
        if (noRecordLayout != null)
            noRecordLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout)
    {
        // loadRecords ends by calling finishRefresh, which stops the pull-to-refresh animation.
        loadRecords();
    }


    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (R.id.txt_confirm_delete == id) {
            this.confirmDeleteSelected();
        }
    }

    // 多选删除
    private void confirmDeleteSelected() {
        // With nothing selected, the tap does nothing and no dialog is shown.
        if (selectedUuids != null && !selectedUuids.isEmpty()) {
            // Handle deletion of selected items
            TipDialog tipDialog = new TipDialog(getActivity());
            tipDialog.setTextRes(R.string.confirm_delete_ai_painting, R.string.cancel, R.string.confirm);
            tipDialog.setOnButtonClickListener(new TipDialog.TipDialogListener() {
                @Override
                public void onSave() {
                    // Runs after the user confirms. Each uuid is deleted, then the list is
                    // cleared, so the reported size is 0.
                    for (String uuid : selectedUuids) {
                        deleteRecord(uuid);
                    }
                    selectedUuids.clear();
                    if (selectionListener != null) {
                        selectionListener.onCartoonSelectionCountChanged(selectedUuids.size());
                    }
                }

                @Override
                public void onGiveUp() {
                }
            });
            tipDialog.show();
        }
    }

    // 删除AI画图记录
    public void deleteRecord(String uuid) {
        if (adapter != null) {
            // removeRecord returns null when the uuid is not in the adapter, and then nothing is
            // deleted from disk or the database.
            AIPaintingRecord record = adapter.removeRecord(uuid);
            if (record != null) {
                FileUtils.deleteFile(record.imagePath);
                // The adapter holds converted AIPaintingRecord objects, so the cartoon row is
                // deleted by uuid from the AIPhoto2CartoonRecord table instead.
                LitePal.deleteAll(AIPhoto2CartoonRecord.class, "uuid=?", uuid);
            }
            // 检查是否所有记录都已删除
            if (adapter.getRecords() == null || adapter.getRecords().isEmpty()) {
                showEmptyState();
            }
        }
    }

    @Override
    public void onRecordClick(AIPaintingRecord aiPaintingRecord)
    {
        if (!selectMode) {
            // The paths follow adapter order, and startIndex is the position of the tapped uuid.
            // With records A, B, C and B tapped, the paths are [A, B, C] and the start is 1. If
            // the uuid is not found, the start stays 0.
            List<String> imagePaths = new ArrayList<>();
            int startIndex = 0;
            // This local list shadows the recordList field, which is the RecyclerView.
            List<AIPaintingRecord> recordList = adapter.getRecords();
            for (int i = 0; i < recordList.size(); i++) {
                imagePaths.add(recordList.get(i).imagePath);
                if (TextUtils.equals(recordList.get(i).uuid, aiPaintingRecord.uuid)) {
                    startIndex = i;
                }
            }
            if (imagePaths.size() > 0) {
                ImagePreviewDialog.showWithUrls(getChildFragmentManager(), "", imagePaths, startIndex, true, true);
            }
        } else {
            if (selectedUuids == null) {
                selectedUuids = new ArrayList<>();
            }
            boolean selected;
            // Membership in selectedUuids decides the new state, and the adapter mark is set to
            // match.
            if (selectedUuids.contains(aiPaintingRecord.uuid)) {
                selectedUuids.remove(aiPaintingRecord.uuid);
                selected = false;
            }else {
                selectedUuids.add(aiPaintingRecord.uuid);
                selected = true;
            }
            adapter.setRecordSelected(aiPaintingRecord.uuid, selected);
            if (selectionListener != null) {
                selectionListener.onCartoonSelectionCountChanged(selectedUuids.size());
            }
        }
    }

    public void selectAll()
    {
        // Outside select mode this is ignored; otherwise the list is cleared first so each record
        // is added once.
        if (!selectMode)
        {
            return;
        }
        if (selectedUuids == null) {
            selectedUuids = new ArrayList<>();
        }
        selectedUuids.clear();
        for (AIPaintingRecord record : adapter.getRecords()) {
            selectedUuids.add(record.uuid);
            adapter.setRecordSelected(record.uuid, true);
        }
        if (null != selectionListener) {
            selectionListener.onCartoonSelectionCountChanged(selectedUuids.size());
        }
    }

    public boolean isSelectMode()
    {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode)
    {
        // Returns early when the mode is unchanged, so the listener is not notified again.
        if (this.selectMode == selectMode) {
            return;
        }
        this.selectMode = selectMode;
        // Leaving select mode keeps selectedUuids as they are. Entering it clears them and the
        // adapter marks, and reports 0.
        if (!selectMode) {
            confirmDeleteView.setVisibility(View.GONE);
            adapter.setSelectable(false);
        }else {
            confirmDeleteView.setVisibility(View.VISIBLE);
            adapter.setSelectable(true);
            adapter.clearSelection();
            if (selectedUuids == null) {
                selectedUuids = new ArrayList<>();
            }
            selectedUuids.clear();
            if (null != selectionListener) {
                selectionListener.onCartoonSelectionCountChanged(selectedUuids.size());
            }
        }
    }

    // 加载绘图记录
    private void loadRecords() {
        AiPaintingManager.getInstance().loadCartoonRecords(UserCache.getInstance().getUserId(), new ResultCallback<List<AIPhoto2CartoonRecord>>() {
            @Override
            public void onComplete(List<AIPhoto2CartoonRecord> result) {
                List<AIPaintingRecord> recordList = new ArrayList<>();
                if (result != null && !result.isEmpty()) {
                    for (AIPhoto2CartoonRecord record : result) {
                        // Only uuid, user id, image path, width and height are carried over; the
                        // remaining constructor arguments get 0 and empty strings.
                        AIPaintingRecord item = new AIPaintingRecord(record.uuid, record.userId, 0, "", "", record.imagePath, record.width, record.height);
                        recordList.add(item);
                    }
                }

                if (!recordList.isEmpty()) {
                    // The outer-class qualifier is needed because the local recordList list
                    // shadows the RecyclerView field.
                    AIPhoto2CartoonRecordListFragment.this.recordList.setVisibility(View.VISIBLE);
                    noRecordLayout.setVisibility(View.GONE);
                }else {
                    showEmptyState();
                }
                if (adapter != null) {
                    // The adapter always receives a non-null list here, which may be empty.
                    adapter.setRecords(recordList);
                }
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * 设置用户选择图片回调
     */
    public void setOnAIPhoto2CartoonRecordListListener(OnSelectionCountListener selectionListener) {
        // Replaces any earlier listener; passing null stops the count callbacks.
        this.selectionListener = selectionListener;
    }

}
