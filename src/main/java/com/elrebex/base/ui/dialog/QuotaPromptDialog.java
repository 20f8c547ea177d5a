/*
 * A fixed-width prompt built on BaseDialogFragment that shows a quota description and offers a VIP
 * page, an invite-code page or a close button. While its view exists, it is registered with the
 * broadcast event dispatcher. It closes itself on event type 17 or 0 if the user has become VIP by
 * then. A logged-out user who taps invite is sent to login, with a pending action recorded first.
 */
package com.elrebex.base.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;
import com.elrebex.base.activity.InviteCodeActivity;
import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.DisplayUtils;

import app.editor.BroadcastEventDispatcher;
import app.editor.PendingToolStore;

public class QuotaPromptDialog extends BaseDialogFragment implements View.OnClickListener, BroadcastEventDispatcher.EventReceiver {
    private TextView quotaDescText;
    private TextView vipText;
    private TextView inviteText;
    private String desc;

    /**
     * A null manager shows nothing. The description is set before showDialog so that setupViews
     * can read it.
     */
    public static void showQuotaPrompt(FragmentManager fragmentManager, String desc) {
        if (fragmentManager == null) {
            return;
        }

        QuotaPromptDialog quotaPromptDialog = new QuotaPromptDialog();
        quotaPromptDialog.setDesc(desc);
        quotaPromptDialog.showDialog(fragmentManager,"");
    }
    @Override
    public int getLayoutRes() {
        return R.layout.dialog_quota_prompt;
    }

    @Override
    public int getStyleRes(){
        return R.style.BottomDialogStyle;
    }

    @Override
    public void setupViews(@NonNull View itemView, @Nullable Bundle savedInstanceState) {
        quotaDescText = itemView.findViewById(R.id.txt_quota_desc);
        vipText = itemView.findViewById(R.id.txt_vip);
        inviteText = itemView.findViewById(R.id.txt_invite);
        vipText.setOnClickListener(this);
        inviteText.setOnClickListener(this);
        itemView.findViewById(R.id.imgv_close).setOnClickListener(this);

        // A null or empty description keeps the text defined in the layout.
        if (!TextUtils.isEmpty(desc)) {
            quotaDescText.setText(desc);
        }

        // This registration is paired with the unregistration in onDestroyView, so each created
        // view registers once and is removed when the view is destroyed.
        BroadcastEventDispatcher.getInstance().registerEventReceive(this);
    }

    @Override
    public int getDialogWidth() {
        // 294 dp is converted to pixels so the width stays the same physical size across screen
        // densities.
        return DisplayUtils.dpToPx(294.0f);
    }

    @Override
    public void onDestroyView() {
        BroadcastEventDispatcher.getInstance().unregisterEventReceive(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.txt_vip == viewId) {
            NavigationUtils.openVipDefault(getActivity(), "unknown");
        } else if (R.id.txt_invite == viewId) {
            //未登录
            if (!UserCache.getInstance().isUserLogin()) {
                // The pending action is stored before the login screen opens, so it is already in
                // place when login starts.
                PendingToolStore.getInstance().setPendingAction(PendingToolStore.ACTION_AIMATTING_ALT);
                LoginActivity.start(getActivity());
            } else {
                Intent intent = new Intent(getContext(), InviteCodeActivity.class);
                startActivity(intent);
            }
        } else if (R.id.imgv_close == viewId) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onEvent(int eventType, Intent intent) {
        // Only event types 17 and 0 trigger the VIP check; all other events are ignored. A non-VIP
        // user keeps the prompt open.
        if (17 == eventType || eventType == 0) {
            if (UserCache.getInstance().isVip()) {
                dismissAllowingStateLoss();
            }
        }
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
