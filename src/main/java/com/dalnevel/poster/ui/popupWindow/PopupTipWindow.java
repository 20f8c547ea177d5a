/*
 * Shows a focusable popup nearly as wide as the screen, with a message and two buttons, and
 * forwards each button tap to a BaseTipDialog.ButtonClickListener. initContentView inflates the
 * layout and binds the annotated fields and click methods through ButterKnife. When dismissOnClick
 * is set, each tap dismisses the popup before the listener runs.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.utils.DisplayUtils;
import com.dalnevel.poster.ui.dialog.BaseTipDialog;

import org.android.agoo.huawei.R;

public class PopupTipWindow extends BasePopupWindow {
    @BindView(R.id.tv_content) TextView mTvContent;
    @BindView(R.id.tv_give_up) TextView mTvGiveUp;
    @BindView(R.id.tv_save) TextView mTvSave;
    @BindView(R.id.divider) View mDivider;

    private BaseTipDialog.ButtonClickListener buttonListener;
    private boolean dismissOnClick;


    protected PopupTipWindow() {
        super(null);
    }

    @Override
    protected void initContentView() {
        setBackgroundDrawable(new BitmapDrawable());
        // Leaves a 41dp margin on each side of the screen.
        setWidth(DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(41.0F) * 2);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = LayoutInflater.from(context).inflate(2131427424, null);
        ButterKnife.bind(this, contentView);

        setContentView(contentView);
        // Focusable so the popup takes key events such as back while it is showing.
        setFocusable(true);

    }

    @OnClick(R.id.tv_give_up)
    void clickLeftButton() {
        if (dismissOnClick) {
            dismiss();
        }
        // Without a listener, a tap only dismisses the popup, or does nothing when dismissOnClick
        // is false.
        if (buttonListener != null) {
            buttonListener.onLeftButtonClick();
        }
    }

    @OnClick(R.id.tv_save)
    void clickRightButton() {
        if (dismissOnClick) {
            dismiss();
        }
        if (buttonListener != null) {
            buttonListener.onRightButtonClick();
        }
    }

    public void setOnButtonClickListener(BaseTipDialog.ButtonClickListener listener) {
        buttonListener = listener;
    }

}
