/*
 * Shows the current user's AI painting records in a two-column staggered grid with
 * pull-to-refresh, and lets them be opened or multi-selected and deleted. initView finds the views
 * and wires the adapter and listeners. initData calls showRecordList, which loads records for
 * UserCache's user id through AiPaintingManager and fills the adapter in a callback. selectMode
 * decides whether a tap opens the record in AIPaintingMakeActivity or toggles it in selectedUuids,
 * which is kept in step with the adapter's selection marks, and each selection change is reported
 * to OnSelectionCountListener. Deleting a record removes it from the adapter, deletes its image
 * file and database row, and switches to the empty layout once no records remain.
 */
package com.elrebex.base.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.activity.AIPaintingMakeActivity;
import com.elrebex.base.adapter.AIPaintingRecordListAdapter;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.model.AIPaintingRecord;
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

public class AIPaintingRecordListFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, AIPaintingRecordListAdapter.OnAIPaintingRecordClickListener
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
     * May be null; it gets the new selection count after a toggle, after select-all, on entering
     * select mode and after a confirmed delete.
     */
    private OnSelectionCountListener selectionListener;
    public interface OnSelectionCountListener {
        void onPaintingSelectionCountChanged(int count);
    }

    private AIPaintingRecordListAdapter adapter;

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_ai_painting_record_list;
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
        // Half the screen width minus 6dp, truncated to int; for example a 1080px screen where 6dp
        // is 18px gives 540 - 18 = 522px.
        adapter.setItemWidth((int) (DisplayUtils.getScreenWidth(getContext()) / 2f - DisplayUtils.dpToPx(6f)));
        adapter.setOnAIPaintingRecordClickListener(this);
        recordList.setAdapter(adapter);
        recordList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Rect.set takes left, top, right, bottom, so each item gets 6dp on its left and
                // top and 3dp on its right and bottom.
                outRect.set(DisplayUtils.dpToPx(6f), DisplayUtils.dpToPx(6f), DisplayUtils.dpToPx(3f), DisplayUtils.dpToPx(3f));
            }
        });

        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Load-more stays off because each load replaces the whole list. Refresh is re-enabled here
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
            // Once the list is empty, pull-to-refresh is turned off, and within this class only
            // showRecordList turns it back on.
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
        // loadRecords calls finishRefresh when its callback runs, which stops the pull-to-refresh
        // animation.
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
                    // Runs only after the user confirms. Each uuid is deleted one at a time, then
                    // the selection is emptied and a count of 0 is reported.
                    for (String uuid : selectedUuids) {
                        deleteRecord(uuid);
                    }
                    selectedUuids.clear();
                    if (selectionListener != null) {
                        selectionListener.onPaintingSelectionCountChanged(0);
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
        // removeRecord returns null when the uuid is not in the adapter; the file and the database
        // row are deleted only when a record was actually removed.
        if (adapter != null) {
            AIPaintingRecord record = adapter.removeRecord(uuid);
            if (record != null) {
                FileUtils.deleteFile(record.imagePath);
                record.deleteFromDB();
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
            Bitmap referenceBitmap = null;
            // The reference image is decoded only when its path is non-empty and the file exists;
            // otherwise null is passed on.
            if (!TextUtils.isEmpty(aiPaintingRecord.referencePath)
                    && FileUtils.exists(aiPaintingRecord.referencePath)) {
                referenceBitmap = BitmapFactory.decodeFile(aiPaintingRecord.referencePath);
            }
            // The aspect ratio is width divided by height in float, so a 768x1024 record gives
            // 0.75. A height of 0 gives Infinity or NaN rather than an exception.
            AIPaintingMakeActivity.startWithResultImage(getContext(), aiPaintingRecord.prompt, referenceBitmap, aiPaintingRecord.style, aiPaintingRecord.width / (float) aiPaintingRecord.height, aiPaintingRecord.imagePath);
        } else {
            if (selectedUuids == null) {
                selectedUuids = new ArrayList<>();
            }
            boolean selected;
            // Membership in selectedUuids decides the new state, and the adapter mark is set to
            // match so the two stay in step.
            if (selectedUuids.contains(aiPaintingRecord.uuid)) {
                selectedUuids.remove(aiPaintingRecord.uuid);
                selected = false;
            }else {
                selectedUuids.add(aiPaintingRecord.uuid);
                selected = true;
            }
            adapter.setRecordSelected(aiPaintingRecord.uuid, selected);
            if (selectionListener != null) {
                selectionListener.onPaintingSelectionCountChanged(selectedUuids.size());
            }
        }
    }

    public void selectAll()
    {
        // Outside select mode this is ignored. Otherwise the list is cleared first, so every
        // record is added exactly once.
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
            selectionListener.onPaintingSelectionCountChanged(selectedUuids.size());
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
        // Leaving select mode hides the delete button but keeps selectedUuids as they are. They
        // are cleared the next time select mode is entered, together with the adapter marks, and a
        // count of 0 is reported then.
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
                selectionListener.onPaintingSelectionCountChanged(selectedUuids.size());
            }
        }
    }

    // 加载绘图记录
    private void loadRecords() {
        // The callback shows either the list or the empty layout and hands the result, which may
        // be null or empty, to the adapter. It then stops the refresh animation.
        AiPaintingManager.getInstance().loadPaintingRecords(UserCache.getInstance().getUserId(), new ResultCallback<List<AIPaintingRecord>>() {
            @Override
            public void onComplete(List<AIPaintingRecord> result) {
                if (result != null && !result.isEmpty()) {
                    recordList.setVisibility(View.VISIBLE);
                    noRecordLayout.setVisibility(View.GONE);
                }else {
                    showEmptyState();
                }
                if (adapter != null) {
                    adapter.setRecords(result);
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
    public void setOnAIPaintingRecordListListener(OnSelectionCountListener selectionListener) {
        this.selectionListener = selectionListener;
    }

}
