/*
 * Builds a confirmation dialog from the dialog_tip_base layout, with a message and two buttons,
 * give-up and save. The constructor inflates the views, sends both button clicks to onClick, and
 * narrows the window to the screen width minus 41dp on each side. Callers set the texts with
 * setTexts or setTextRes and register a TipDialogListener. While dismissOnClick is true, a click
 * cancels the dialog and then notifies the listener. An empty give-up text hides that button and
 * its divider, so save stands alone.
 */
package com.elrebex.base.ui.dialog;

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

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;

/**
 * 提示对话窗
 */
public class TipDialog extends Dialog implements View.OnClickListener {
    private TextView tvContent;
    private TextView tvGiveUp;
    private TextView tvSave;
    private View divider;

    /**
     * Starts true; while it stays true, each button click cancels the dialog before the listener
     * runs.
     */
    private boolean dismissOnClick = true;

    private TipDialogListener listener;

    public TipDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tip_base, null);
        setContentView(rootView);
        tvContent = rootView.findViewById(R.id.tv_content);
        tvGiveUp = rootView.findViewById(R.id.tv_give_up);
        tvSave = rootView.findViewById(R.id.tv_save);
        divider = rootView.findViewById(R.id.divider);
        tvGiveUp.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // For example, a 1080 px real screen width with dpToPx(41) giving 123 px yields 1080 -
            // 246 = 834 px.
            lp.width = DisplayUtils.getScreenRealWidth(context) - DisplayUtils.dpToPx(41) * 2;
            window.setAttributes(lp);
        }
    }

    /**
     * default impl do dismiss
     */
    void onGiveUp() {
        if (dismissOnClick) {
            // cancel() is used rather than dismiss(), so any cancel listener on the dialog also
            // fires; the listener below is notified after the dialog has started closing.
            cancel();
        }
        if (null != listener) {
            listener.onGiveUp();
        }
    }

    /**
     * default impl do dismiss
     */
    void onSave() {
        if (dismissOnClick) {
            cancel();
        }
        if (null != listener) {
            listener.onSave();
        }
    }

    /**
     * set texts
     *
     * @param content  可以为null或者空串
     * @param giveUp   放弃按钮的文案，可为null或者空串
     * @param save     保存按钮的文案
     */
    public void setTexts(String content, String giveUp, String save) {
        tvContent.setText(content);
        tvSave.setText(save);

        // TextUtils.isEmpty treats null and "" alike, so either one hides the button and the
        // divider; a later non-empty text shows both again.
        if (TextUtils.isEmpty(giveUp)) {
            tvGiveUp.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            tvGiveUp.setText(giveUp);
            tvGiveUp.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_give_up == id) {
            onGiveUp();
        } else if (R.id.tv_save == id) {
            onSave();
        }
    }

    public void setTextRes(@StringRes int contentRes, @StringRes int giveUpRes, @StringRes int saveRes) {
        // Each id goes through getString, so all three must be valid string resources; an empty
        // string resource for giveUpRes hides the give-up button.
        setTexts(getContext().getString(contentRes), getContext().getString(giveUpRes),
                getContext().getString(saveRes));
    }

    public void setOnButtonClickListener(TipDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

    public interface TipDialogListener {
        void onGiveUp();
        void onSave();
    }
}
