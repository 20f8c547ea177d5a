/*
 * Shows a spokesman invitation as a centered 256dp DialogFragment with a close icon and a
 * become-spokesman button. onCreateView sizes the window, inflates view_spokesman and colors part
 * of the tip text. The become button sends users who are not logged in to the login screen and
 * leaves the window open. For logged-in users it dismisses the window and opens the agent page in
 * a web view when that URL is non-empty.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.UrlUtils;

/**
 * 代言人窗
 */
public class SpokesmanWindow extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private TextView contentView;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_spokesman_close == id) {
            dismissAllowingStateLoss();
        } else if (R.id.txt_become_spokesman == id) {
            // The window is not dismissed on this branch, so it stays showing behind the login
            // screen.
            if (!UserCache.getInstance().isUserLogin()) {
                NavigationUtils.openLogin(getContext());
            } else {
                dismissAllowingStateLoss();
                String agentUrl = UrlUtils.getAgentUrl();
                // With an empty agent URL the window is still dismissed, but nothing is opened.
                if (!TextUtils.isEmpty(agentUrl)) {
                    WebViewActivity.startWithOptions(getContext(), "", agentUrl, false, true, "", "");
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window dialogWindow = getDialog().getWindow();
        View decorView = dialogWindow.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DisplayUtils.dpToPx(256);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        lp.windowAnimations = R.style.BottomDialogStyle;
        dialogWindow.setAttributes(lp);
        // A ColorDrawable with no color replaces the default window background, so only the
        // inflated layout's own background shows.
        dialogWindow.setBackgroundDrawable(new ColorDrawable());

        rootView = inflater.inflate(R.layout.view_spokesman, container, false);
        contentView = rootView.findViewById(R.id.txt_spokesman_content);
        rootView.findViewById(R.id.imgv_spokesman_close).setOnClickListener(this);
        rootView.findViewById(R.id.txt_become_spokesman).setOnClickListener(this);

        SpannableString spannableString = new SpannableString(getString(R.string.spokesman_tip_content));
        // Colors characters 11 through 14, since end index 15 is exclusive. The string resource
        // must be at least 15 characters long or setSpan throws IndexOutOfBoundsException.
        // INCLUSIVE_EXCLUSIVE widens the span only for text inserted at its start.
        spannableString.setSpan(new ForegroundColorSpan(FormatUtils.toColorInt("#E90401")), 11, 15, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        contentView.setText(spannableString);

        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
