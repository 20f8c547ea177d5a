/*
 * Shows a bottom share sheet whose four buttons pass channels 0 to 3 to shareInvite. A code cached
 * in preferences for the current user is shared straight away. Otherwise the fetch callback, and
 * if needed the retry callback, obtain a code and call shareInviteCode back on this dialog.
 * shareInviteCode builds the share URL from the code and passes it, with an image and fixed texts,
 * to ShareManager.
 */
package com.dalnevel.poster.ui.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.manager.ShareManager;
import com.dalnevel.poster.network.ApiClient;
import com.dalnevel.poster.network.RequestHelper;
import com.dalnevel.poster.user.UserCache;
import com.dalnevel.poster.util.PrefUtils;
import com.dalnevel.poster.util.UrlConfig;

public class InviteCodeShareDialog extends DialogFragment {

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Sets up a full-width, content-height window at the bottom, with its own window animation
        // style and a transparent background.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = 2131820774;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());
        rootView = inflater.inflate(2131427429, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @OnClick(R.id.share_wechat_btn)
    public void onShareWechatClick() {
        shareInvite(0);
    }

    @OnClick(R.id.share_moment_btn)
    public void onShareMomentClick() {
        shareInvite(1);
    }

    @OnClick(R.id.share_qq_btn)
    public void onShareQQClick() {
        shareInvite(2);
    }

    @OnClick(R.id.share_qzone_btn)
    public void onShareQZoneClick() {
        shareInvite(3);
    }

    private void shareInvite(int channel) {
        // The key ends with the user id as text (for example, id 42 gives
        // "PREF_KEY_INVITE_CODE42"), so each user has a separate cached code.
        String key = String.format("PREF_KEY_INVITE_CODE%s", UserCache.getInstance().getUserId());

        String inviteCode = PrefUtils.getString(key, "");
        // A missing or empty cached code goes to the network.
        if (TextUtils.isEmpty(inviteCode)) {
            RequestHelper.enqueue(ApiClient.getInstance().getApiService().getInviteCode(),
                    new InviteCodeFetchCallback(this, channel), true);
        } else {
            shareInviteCode(channel, inviteCode);
        }
    }

    final void shareInviteCode(int channel, String inviteCode) {
        // Returns when the fragment is no longer attached, which can happen when a reply arrives
        // after the sheet closes, or when the code is empty.
        if (getActivity() == null || TextUtils.isEmpty(inviteCode)) {
            return;
        }
        // Places the code between two '#' characters after a fixed prefix before building the URL.
        String url = UrlConfig.getInviteShareUrl(String.format("蓝莓设计#%s#", inviteCode));
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), 2131492864);
        ShareManager.getInstance().share(getActivity(), channel, url, bitmap,
                "免费拿会员", "我在蓝莓APP做设计，可商用\uD83D\uDC4D，现在点下方可免费获得VIP会员！");
    }

    /**
     * A null manager is ignored; the tag is an empty string.
     */
    public static void showDialog(FragmentManager manager) {
        if (manager == null) {
            return;
        }
        InviteCodeShareDialog dialog = new InviteCodeShareDialog();
        dialog.show(manager, "");
    }
}
