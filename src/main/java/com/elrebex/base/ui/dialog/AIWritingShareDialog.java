/*
 * Presents a bottom sheet of share targets for a piece of AI writing and forwards the chosen
 * platform code and the text to ShareHelper. showShareDialog ignores a null manager or empty text,
 * stores the text and shows the dialog. The text is also written to the saved state so that a
 * recreated dialog can read it back in setupViews. Each button maps to a numeric platform code
 * that goes through shareTo. In the shown code the dialog is not dismissed after sharing.
 */
package com.elrebex.base.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;

import app.editor.ShareHelper;

/**
 * AIWriting分享弹框
 */

public class AIWritingShareDialog extends BaseDialogFragment implements View.OnClickListener
{
    /**
     * Bundle key under which shareText survives recreation of the fragment.
     */
    private static final String KEY_SHARE_TEXT = "share_text";

    private String shareText;

    /**
     * Null or empty text skips the call, so if the text is missing after recreation the buttons do
     * nothing.
     */
    private void shareTo(int platform)
    {
        if(TextUtils.isEmpty(shareText))
        {
            return;
        }

        ShareHelper.getInstance().shareToPlatform(getActivity(), platform , shareText);
    }

    public static void showShareDialog(FragmentManager fragmentManager, String text)
    {
        if(fragmentManager == null || TextUtils.isEmpty(text))
        {
            return;
        }

        AIWritingShareDialog dialog = new AIWritingShareDialog();
        dialog.setShareText(text);
        dialog.showDialog(fragmentManager, "");
    }

    /**
     * 初始化视图
     */
    @Override
    public void setupViews(@NonNull View rootView, @Nullable Bundle savedInstanceState)
    {
        // A recreated fragment is rebuilt without a call to setShareText, so shareText is null and
        // is read back from the bundle. A non-null value set before showing takes precedence.
        if(savedInstanceState != null && shareText == null)
        {
            shareText = savedInstanceState.getString(KEY_SHARE_TEXT);
        }
        rootView.findViewById(R.id.llayout_facebook_share).setOnClickListener(this);
        rootView.findViewById(R.id.llayout_messenger_share).setOnClickListener(this);
        rootView.findViewById(R.id.llayout_instagram_share).setOnClickListener(this);
        rootView.findViewById(R.id.llayout_wechat_share).setOnClickListener(this);
        rootView.findViewById(R.id.llayout_moment_share).setOnClickListener(this);
        rootView.findViewById(R.id.llayout_qzone_share).setOnClickListener(this);
        rootView.findViewById(R.id.llayout_more_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // The numbers are ShareHelper platform codes; the more button uses 100, outside the 0 to 7
        // range used by the named platforms.
        if(R.id.llayout_facebook_share == id)
        {
            shareTo(5);
        }
        else if(R.id.llayout_messenger_share == id)
        {
            shareTo(7);
        }
        else if(R.id.llayout_instagram_share == id)
        {
            shareTo(6);
        }
        else if(R.id.llayout_wechat_share == id)
        {
            shareTo(0);
        }
        else if(R.id.llayout_moment_share == id)
        {
            shareTo(1);
        }
        else if(R.id.llayout_qq_share == id)
        {
            shareTo(2);
        }
        else if(R.id.llayout_qzone_share == id)
        {
            shareTo(3);
        }
        else if(R.id.llayout_tiktok_share == id)
        {
            shareTo(4);
        }
        else if(R.id.llayout_more_share == id)
        {
            shareTo(100);
        }
    }

    @Override
    public int getGravity()
    {
        return Gravity.BOTTOM;
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.dialog_ai_writing_share;
    }

    @Override
    public int getStyleRes()
    {
        return R.style.BottomDialogStyle;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        // Saves the current text, which may be null, under KEY_SHARE_TEXT for the restore in
        // setupViews.
        super.onSaveInstanceState(outState);
        outState.putString(KEY_SHARE_TEXT, shareText);
    }

    public void setShareText(String text)
    {
        this.shareText = text;
    }
}
