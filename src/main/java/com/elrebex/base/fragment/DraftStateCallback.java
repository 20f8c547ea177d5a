/*
 * Handles the latest-edit-content lookup started by fetchDraftForEdit. When the content exists,
 * its state is sync-completed and a user is logged in, it sends broadcast event 3; in every other
 * case it does nothing.
 */
package com.elrebex.base.fragment;

import android.content.Intent;

import com.elrebex.base.model.EditContent;
import com.elrebex.base.user.UserCache;

import app.ResultCallback;

import app.editor.BroadcastEventDispatcher;

class DraftStateCallback implements ResultCallback<EditContent> {
    private final DraftListFragment fragment;

    DraftStateCallback(DraftListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(EditContent editContent) {
        // 草稿已上传且用户已登录时发送事件通知
        if (editContent != null && EditContent.STATE_SYNC_COMPLETED == editContent.state) {
            if (!UserCache.getInstance().isUserLogin()) {
                return;
            }
            BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 3);
        }
    }
}
