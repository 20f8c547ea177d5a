/*
 * Shows the current user's AI writing records in a vertical pull-to-refresh list, and lets a host
 * switch to an edit mode where taps select records for batch deletion. initData calls
 * showRecordList, which enables refresh and asks AiWritingManager for the cached user's records;
 * the callback fills the adapter and switches between list and empty view. In edit mode,
 * selectedUuids is kept in step with the adapter's selection flags, and each change reports the
 * count to the registered SelectionListener. The confirm-delete button opens a TipDialog whose
 * confirm branch deletes every selected record from the adapter and the database. setEditMode
 * needs initView to have run first, since it uses confirmDeleteView and adapter without null
 * checks.
 */
package com.elrebex.base.fragment;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.AIWritingGenerateActivity;
import com.elrebex.base.adapter.AIWritingRecordListAdapter;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.model.AIWritingRecord;
import com.elrebex.base.ui.dialog.TipDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DisplayUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.editor.AiWritingManager;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * AI文描记录列表页面
 */
public class AIWritingRecordListFragment extends BaseFragment implements View.OnClickListener,
        OnRefreshListener, AIWritingRecordListAdapter.OnAIWritingRecordClickListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private AIWritingRecordListAdapter adapter;

    /**
     * Shown only in edit mode; a click goes through onClick to the delete confirmation dialog.
     */
    private TextView confirmDeleteView;

    // 编辑模式相关
    private boolean editMode = false;
    /**
     * Uuids of the selected records. It is created lazily, so it stays null until edit mode is
     * entered or a record is first selected. It is cleared on entering edit mode and after a
     * confirmed delete, but not on leaving edit mode.
     */
    private List<String> selectedUuids;
    /**
     * Optional; while null, selection count changes are simply not reported.
     */
    private SelectionListener selectionListener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ai_writing_record_list;
    }

    @Override
    public void initData() {
        super.initData();
        showRecordList();
    }

    @Override
    public void initView() {
        super.initView();
        refreshLayout = rootView.findViewById(R.id.srlayout_record_refresh);
        recyclerView = rootView.findViewById(R.id.recyv_record_list);
        emptyView = rootView.findViewById(R.id.llayout_no_record);
        confirmDeleteView = rootView.findViewById(R.id.txt_confirm_delete);
        confirmDeleteView.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new AIWritingRecordListAdapter();
        adapter.setOnAIWritingRecordClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets 4dp above and 4dp below, so two neighbouring items sit 8dp apart.
                outRect.set(0, DisplayUtils.dpToPx(4.0f), 0, DisplayUtils.dpToPx(4.0f));
            }
        });
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if(R.id.txt_confirm_delete == id) {
            showDeleteConfirmDialog();
        }
    }

    /**
     * 有选中记录时显示删除确认对话框
     */
    private void showDeleteConfirmDialog() {
        // With nothing selected, no dialog is shown at all.
        if(selectedUuids == null || selectedUuids.isEmpty()) {
            return;
        }
        TipDialog tipDialog = new TipDialog(getActivity());
        tipDialog.setTextRes(R.string.confirm_delete_ai_writing, R.string.cancel, R.string.confirm);
        tipDialog.setOnButtonClickListener(new TipDialog.TipDialogListener() {
            @Override
            public void onGiveUp() {
                // 不删除
            }

            @Override
            public void onSave() {
                // deleteRecord never touches selectedUuids, so looping over it here is fine. If
                // the last record goes, deleteRecord itself switches to the empty state.
                for(String uuid : selectedUuids) {
                    deleteRecord(uuid);
                }
                // Clearing after the loop and then reporting 0 lets the host reset its selected
                // counter.
                selectedUuids.clear();
                if(selectionListener != null) {
                    selectionListener.onSelectionCountChanged(selectedUuids.size());
                }
            }
        });
        tipDialog.show();
    }

    /**
     * Refresh is disabled as well, so an empty list cannot be pulled to reload; only
     * showRecordList turns refresh back on.
     */
    private void showEmptyState() {
        if(refreshLayout != null) {
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadMore(false);
        }
        if(recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if(emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showRecordList() {
        if(refreshLayout != null) {
            refreshLayout.setEnableRefresh(true);
            // Load-more stays off because loadRecords fetches the whole list in one call.
            refreshLayout.setEnableLoadMore(false);
        }
        if(recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if(emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        loadRecords();
    }

    private void loadRecords() {
        // The callback calls value.isEmpty() without a null check, so the manager must deliver a
        // non-null list, even an empty one.
        AiWritingManager.getInstance().loadRecords(UserCache.getInstance().getUserId(), new ResultCallback<List<AIWritingRecord>>(){
            @Override
            public void onComplete(List<AIWritingRecord> value) {
                // The views are switched here directly rather than through showRecordList, because
                // that method would start another load.
                if(!value.isEmpty()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    showEmptyState();
                }
                if(adapter != null) {
                    adapter.setRecords(value);
                }
                if(refreshLayout != null) {
                    // Ends the pull-to-refresh spinner on both the empty and non-empty branches.
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadRecords();
    }

    @Override
    public void onRecordClick(AIWritingRecord record) {
        // Outside edit mode, a tap opens the result screen with the record's configId, keyword and
        // resultContent.
        if(!editMode) {
            AIWritingGenerateActivity.openResult(getActivity(), record.configId, record.keyword, record.resultContent);
        } else {
            // 编辑模式点击切换选中状态
            if(selectedUuids == null) {
                selectedUuids = new ArrayList<>();
            }
            boolean selected;
            // Toggles the selection. A uuid already in the list is removed and marked unselected;
            // otherwise it is added and marked selected. The adapter flag is then set to match, so
            // the list and selectedUuids agree.
            if(selectedUuids.contains(record.uuid)) {
                selectedUuids.remove(record.uuid);
                selected = false;
            } else {
                selectedUuids.add(record.uuid);
                selected = true;
            }
            adapter.setRecordSelected(record.uuid, selected);
            if(selectionListener != null) {
                selectionListener.onSelectionCountChanged(selectedUuids.size());
            }
        }
    }

    /**
     * 删除记录
     * @param uuid
     */
    public void deleteRecord(String uuid) {
        if(adapter != null) {
            // removeRecord returns the removed record, or null when no record has this uuid. The
            // database delete only runs for a record that was actually found, so an unknown uuid
            // leaves storage untouched.
            AIWritingRecord aiWritingRecord = adapter.removeRecord(uuid);
            if(aiWritingRecord != null) {
                aiWritingRecord.deleteFromDB();
            }
            // Once the adapter has no records left, the fragment switches to the empty view, which
            // also disables refresh.
            boolean hasRecords = adapter.getRecords() != null && !adapter.getRecords().isEmpty();
            if(!hasRecords) {
                showEmptyState();
            }
        }
    }

    /**
     * 全选
     */
    public void selectAllRecords() {
        // Select-all only works in edit mode.
        if(!editMode) {
            return;
        }
        if(selectedUuids == null) {
            selectedUuids = new ArrayList<>();
        }
        // The selection is rebuilt from the adapter's current records, so repeated select-all
        // calls cannot add duplicates, and the reported count equals the record count.
        selectedUuids.clear();
        for(AIWritingRecord aiWritingRecord : adapter.getRecords()) {
            selectedUuids.add(aiWritingRecord.uuid);
            adapter.setRecordSelected(aiWritingRecord.uuid, true);
        }
        if(selectionListener != null) {
            selectionListener.onSelectionCountChanged(selectedUuids.size());
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        // Repeating the current mode does nothing, so the selection is not reset by a redundant
        // call.
        if(this.editMode == editMode) {
            return;
        }
        this.editMode = editMode;
        if(!editMode) {
            confirmDeleteView.setVisibility(View.GONE);
            // Leaving edit mode only hides the button and turns off adapter selection;
            // selectedUuids keeps its contents until edit mode is entered again.
            adapter.setSelectMode(false);
        } else {
            confirmDeleteView.setVisibility(View.VISIBLE);
            adapter.setSelectMode(true);
            // Entering edit mode clears both the adapter's flags and selectedUuids, then reports a
            // count of 0.
            adapter.clearSelection();

            if(selectedUuids == null) {
                selectedUuids = new ArrayList<>();
            }
            selectedUuids.clear();
            if(selectionListener != null) {
                selectionListener.onSelectionCountChanged(selectedUuids.size());
            }
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and passing null turns off
     * reporting.
     */
    public void setOnAIWritingRecordListListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Receives the new selected count after every toggle, select-all, entry into edit mode and
     * confirmed delete.
     */
    public interface SelectionListener {
        void onSelectionCountChanged(int selectedCount);
    }
}
