/*
 * Bottom sheet with four share buttons that share an invite link. Each button passes a share type
 * from 0 to 3 to fetchAndShare. fetchAndShare uses the invite code stored in user preferences, or
 * asks the server through InviteCodeFetchCallback when none is stored. That callback, followed by
 * InviteCodeRetryCallback when the server has no code yet, ends in shareToPlatform, which builds
 * the link and hands it to ShareHelper.
 */
package com.elrebex.base.ui.dialog;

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

import com.elrebex.base.R;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.UrlUtils;

import app.network.ApiManager;
import app.network.RequestHelper;

import app.editor.ShareHelper;

/**
 * 邀请好友弹窗
 */

public class InviteCodeShareDialog extends DialogFragment implements View.OnClickListener
{
    private View rootView;

    /**
     * A stored code skips the network entirely. Otherwise the lookup goes through
     * RequestHelper.requestWithDialog, and its callback continues the flow.
     */
    private void fetchAndShare(int shareType)
    {
        String inviteCode = PreferenceUtils.getUserString("PREF_KEY_INVITE_CODE", "");
        if (!TextUtils.isEmpty(inviteCode))
        {
            shareToPlatform(shareType, inviteCode);
            return;
        }

        RequestHelper.requestWithDialog(ApiManager.getInstance().getApiService().getInviteCodeCall(),
                new InviteCodeFetchCallback(InviteCodeShareDialog.this, shareType), true);
    }

    /**
     * Package-private so the request callbacks can call it. The reply may arrive after the
     * fragment is detached, so a null activity ends the call, and so does an empty code. The link
     * embeds the code behind the "QNSJ_" prefix, and the launcher icon is decoded as the thumbnail
     * on each call.
     */
    final void shareToPlatform(int shareType, String inviteCode)
    {
        if (getActivity() == null || TextUtils.isEmpty(inviteCode))
        {
            return;
        }

        String url = UrlUtils.buildHomepageShareUrl(String.format("QNSJ_%s", inviteCode));
        Bitmap thumbnailBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        String title = "免费拿会员";
        String description = "我在青柠APP做设计，可商用\uD83D\uDC4D，现在点下方可免费获得VIP会员！";
        ShareHelper.getInstance().shareThumbnail(getActivity(), shareType, url, thumbnailBitmap, title, description);
    }

    public static void show(FragmentManager fragmentManager)
    {
        if (fragmentManager == null)
        {
            return;
        }

        InviteCodeShareDialog dialog = new InviteCodeShareDialog();
        dialog.show(fragmentManager, "");
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        // Button ids map to share types: llayout_wechat_share 0, llayout_moment_share 1,
        // llayout_qq_share 2, llayout_qzone_share 3.
        if (viewId == R.id.llayout_wechat_share)
        {
            fetchAndShare(0);
        }
        else if (viewId == R.id.llayout_moment_share)
        {
            fetchAndShare(1);
        }
        else if (viewId == R.id.llayout_qq_share)
        {
            fetchAndShare(2);
        }
        else if (viewId == R.id.llayout_qzone_share)
        {
            fetchAndShare(3);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The window is configured before inflating the layout: full width, content height, pinned
        // to the bottom, zero decor padding, and an empty ColorDrawable so only the layout's own
        // background shows.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());

        rootView = inflater.inflate(R.layout.dialog_invite_code_share, container, false);

        rootView.findViewById(R.id.llayout_wechat_share).setOnClickListener(this);
        rootView.findViewById(R.id.llayout_moment_share).setOnClickListener(this);
        rootView.findViewById(R.id.llayout_qq_share).setOnClickListener(this);
        rootView.findViewById(R.id.llayout_qzone_share).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }
}
