/*
 * Hosts AIAvatarRecordListFragment and reacts to its two callbacks. When a record's status
 * changes, it sends events 71, 67 and 72, opens AIAvatarMakeActivity for that record's
 * aiPortraitId and closes itself. When processing records are loaded and the screen was opened
 * with "EXTRA_DATAS" set to true, it shows the completion notice once, with an hour count derived
 * from the first record's dueSec.
 */
package com.elrebex.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.fragment.AIAvatarRecordListFragment;
import com.elrebex.base.model.AIAvatarDetail;
import com.elrebex.base.ui.dialog.AIAvatarCompleteNoticeDialog;

import java.util.List;

import app.editor.BroadcastEventDispatcher;

/**
 * AI头像记录列表界面
 */
public class AIAvatarRecordListActivity extends BaseFragmentActivity implements View.OnClickListener,
        AIAvatarRecordListFragment.OnRecordListListener {
    // 页面
    private AIAvatarRecordListFragment mRecordListFragment;
    // 是否是请求生成后走过来的
    public boolean fromCompletion = false;
    // 是否已经显示了提示弹窗
    private boolean noticeShown = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_avatar_record_list);

        findViewById(R.id.imgv_back).setOnClickListener(this);

        // 记录列表界面
        mRecordListFragment = new AIAvatarRecordListFragment();
        mRecordListFragment.setOnAIAvatarRecordListListener(this);
        addFragment(R.id.flayout_record_list_container, mRecordListFragment);
        // 解析数据
        fromCompletion = false;
        // A missing extra or a missing Intent both leave fromCompletion false, so the notice
        // dialog is never shown.
        if (getIntent() != null) {
            fromCompletion = getIntent().getBooleanExtra("EXTRA_DATAS", false);
        }
        noticeShown = false;
    }

    @Override
    protected int getStatusBarColor() {
        return -1;
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (R.id.imgv_back == v.getId()) {
            finish();
        }
    }

    @Override
    public void onRecordStatusChanged(AIAvatarDetail aiAvatar) {
        // 发送刷新事件
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 71);
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 67);
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 72);

        // 跳转到头像制作界面
        AIAvatarMakeActivity.startWithId(this, aiAvatar.aiPortraitId);

        // 跳转后退出该页面
        finish();
    }

    @Override
    public void onProcessingRecordsLoaded(List<AIAvatarDetail> dataList) {
        // 如果是生成后跳转过来的，且弹窗提示还未显示过，则显示
        if (fromCompletion && !noticeShown) {
            // 按第一条记录的剩余时间计算小时数
            int noticeHours = 1;
            if (dataList != null && !dataList.isEmpty()) {
                AIAvatarDetail maxDueRecord = dataList.get(0);
                // dueSec is converted to whole hours and rounded up by adding one: 5400 seconds
                // gives 1 + 1 = 2 hours, and 0 seconds gives 1. An empty or null list keeps the
                // default of 1 hour.
                noticeHours = (int) ((maxDueRecord.dueSec / 3600) + 1);
            }
            // 显示弹窗
            AIAvatarCompleteNoticeDialog.show(getSupportFragmentManager(), noticeHours);
            // Set only after the dialog is shown, so later reloads of processing records do not
            // show it again during this activity's lifetime.
            noticeShown = true;
        }
    }
}
