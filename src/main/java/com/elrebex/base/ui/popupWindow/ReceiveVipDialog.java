/*
 * Shows a centered, focusable popup with a transparent background that displays an invite code, a
 * close icon and a receive button. initContent inflates the layout, wires both buttons to onClick
 * and installs onTouch as the touch interceptor. Pressing receive sends the invite code to the
 * server when the user is logged in and otherwise opens the login screen. The result is reported
 * by toast, and the popup closes only on success.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ClipboardUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.ToastUtils;

import app.network.ApiManager;
import app.network.RequestHelper;

import retrofit2.Call;
import retrofit2.Response;

public class ReceiveVipDialog extends BasePopupWindow implements View.OnClickListener, View.OnTouchListener {
    private ImageView dismissButton;
    private TextView inviteCodeText;
    private Button receiveButton;

    private String inviteCode;

    public ReceiveVipDialog(@NonNull Context context, String code) {
        super(context);

        inviteCode = code;
        // inviteCodeText is only assigned in initContent, so that must already have run by the
        // time the superclass constructor returns.
        inviteCodeText.setText(inviteCode);
    }

    public void showAt(View anchor) {
        showAtCenter(anchor);
    }

    @Override
    protected void initContent() {
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Inflated without a parent, so the popup's WRAP_CONTENT size comes from the layout
        // itself.
        View contentLayout = LayoutInflater.from(context).inflate(R.layout.dialog_receive_vip, null, false);
        setContentView(contentLayout);

        receiveButton = contentLayout.findViewById(R.id.btnReceive);
        inviteCodeText = contentLayout.findViewById(R.id.tvInviteCode);
        receiveButton.setOnClickListener(this);
        dismissButton = contentLayout.findViewById(R.id.ivDismiss);
        dismissButton.setOnClickListener(this);

        // Installed after the content view is set, because onTouch measures against
        // getContentView.
        setTouchInterceptor(this);
    }

    @Override
    public void onClick(View v) {
        if (v == dismissButton) {
            dismiss();
        } else if (v == receiveButton) {
            // Logged-out users are sent to the login screen and the popup stays open.
            if (UserCache.getInstance().isUserLogin()) {
                receiveVip();
            } else {
                NavigationUtils.openLogin(context);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View contentView = getContentView();
        // Touches outside the content view's bounds return true and are consumed; touches inside
        // return false and reach the buttons.
        return event.getX() < contentView.getX() || event.getX() > contentView.getX() + contentView.getWidth() ||
                event.getY() < contentView.getY() || event.getY() > contentView.getY() + contentView.getHeight();
    }

    // 领取VIP
    private void receiveVip() {
        // Sends the invite code through updateInvite; the callbacks below handle the two outcomes.
        RequestHelper.requestWithDialog(ApiManager.getInstance().getApiService().updateInvite(inviteCode), new RequestHelper.RequestCallback() {
            @Override
            public void onFailure(Call apiCall, Throwable error, @Nullable Object cookie) {
                ToastUtils.showToastWithAppContext("领取失败：" + error.getMessage());
                // The clipboard is cleared after a failure as well as after a success.
                ClipboardUtils.clearClipboard(context);
            }

            @Override
            public void onResponse(Call apiCall, Response result, Object response, @Nullable Object cookie) {
                ToastUtils.showToastWithAppContext("领取成功");
                // Stores the flag 1 under this preference key, and only on success, then refreshes
                // the cached user before closing.
                PreferenceUtils.putInt("PREF_KEY_IS_RECEIVE_VIP", 1);
                ClipboardUtils.clearClipboard(context);
                UserCache.getInstance().updateUserInfo();

                //关闭Dialog
                ReceiveVipDialog.this.dismiss();
            }
        }, true);
    }
}
