/*
 * Shows a confirmation-style dialog with a content text and up to two buttons. Callers set the
 * texts, optionally a listener, then show it. A click on either button cancels the dialog when
 * dismissOnClick is set, then calls the listener's left or right callback. An empty left label
 * hides the left button and its divider, so only the right button remains.
 */
package com.dalnevel.poster.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.DesignApplication;
import com.dalnevel.poster.util.DensityUtils;
import com.huawei.updatesdk.R;

public class BaseTipDialog extends Dialog {

    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.tv_give_up)
    TextView mTvGiveUp;
    @BindView(R.id.tv_save)
    TextView mTvSave;
    @BindView(R.id.divider)
    View mDivider;

    public interface OnButtonClickListener {
        void onLeftButtonClick();

        void onRightButtonClick();
    }

    /**
     * Optional; while null, a click only closes the dialog.
     */
    private OnButtonClickListener listener;

    private boolean dismissOnClick = true;

    public BaseTipDialog(@NonNull Context context) {
        super(context, 2131821291);
        View view = LayoutInflater.from(getContext()).inflate(2131427438, null);
        // Binds against the inflated view rather than the window, so the fields are set before
        // setContentView and before any setTexts call.
        ButterKnife.bind(this, view);
        setContentView(view);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Width is the screen width less DensityUtils.dp2px(41) on each side; if that returns
            // 123 on a 1080-pixel screen, the dialog is 834 wide.
            params.width = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(41.0F) * 2;
            window.setAttributes(params);
        }
    }

    public void setTextResources(@StringRes int content, @StringRes int leftBtn, @StringRes int rightBtn) {
        // Strings are resolved through the application context, not the dialog's context.
        Context context = DesignApplication.getAppContext();

        String cont = context.getString(content);
        String left = context.getString(leftBtn);
        String right = context.getString(rightBtn);

        setTexts(cont, left, right);
    }

    public void setTexts(String content, String leftBtn, String rightBtn) {
        mTvContent.setText(content);

        mTvSave.setText(rightBtn);

        // TextUtils.isEmpty treats null and "" alike, so either one hides the left button and the
        // divider.
        if (TextUtils.isEmpty(leftBtn)) {
            mTvGiveUp.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        }else {
            mTvGiveUp.setText(leftBtn);
            mTvGiveUp.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.tv_give_up)
    void clickLeftButton() {
        // The dialog is cancelled before the listener runs, so callbacks need not dismiss it
        // themselves.
        if (dismissOnClick)
            cancel();
        if (listener != null) listener.onLeftButtonClick();
    }

    @OnClick(R.id.tv_save)
    void clickRightButton() {
        if (dismissOnClick)
            cancel();
        if (listener != null) listener.onRightButtonClick();
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
    }
}
