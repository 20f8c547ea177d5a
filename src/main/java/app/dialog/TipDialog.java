/*
 * Two-button prompt whose title, content and button labels come from setTexts or setTextRes. An
 * empty give-up label hides that button and its divider, leaving one action. Clicks dispatch by
 * view id to onGiveUp or onSave. Each of these cancels the dialog first when dismissOnAction is
 * true, then calls the optional TipDialogListener.
 */
package app.dialog;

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

public class TipDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView contentView;
    private TextView giveUpButton;
    private TextView saveButton;
    private View divider;

    /**
     * Starts as true and nothing in this class changes it, so both buttons always close the
     * dialog.
     */
    private boolean dismissOnAction = true;
    private TipDialogListener listener;

    public TipDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tip_tourist, null);
        setContentView(view);
        titleView = view.findViewById(R.id.tv_title);
        contentView = view.findViewById(R.id.tv_content);
        giveUpButton = view.findViewById(R.id.tv_give_up);
        saveButton = view.findViewById(R.id.tv_save);
        divider = view.findViewById(R.id.divider);

        giveUpButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Only the width is set, to the screen width minus 41 dp per side; the height comes
            // from the style and layout.
            lp.width = DisplayUtils.getScreenRealWidth(context) - DisplayUtils.dpToPx(41) * 2;
            window.setAttributes(lp);
        }
    }

    /**
     * Cancelling first means the listener runs with the dialog already closing, so it can open
     * another dialog without overlap.
     */
    void onGiveUp() {
        if (dismissOnAction) {
            cancel();
        }
        if (listener != null) {
            listener.onGiveUp();
        }
    }

    void onSave() {
        if (dismissOnAction) {
            cancel();
        }
        if (listener != null) {
            listener.onSave();
        }
    }

    /**
     * A null or empty giveUp hides that button and the divider; the title, content and save label
     * are set as given, even when null.
     */
    public void setTexts(String title, String content, String giveUp, String save) {
        titleView.setText(title);
        contentView.setText(content);
        saveButton.setText(save);
        if (TextUtils.isEmpty(giveUp)) {
            giveUpButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            giveUpButton.setText(giveUp);
            giveUpButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_give_up == id) {
            onGiveUp();
        }
        if (R.id.tv_save == id) {
            onSave();
        }
    }

    /**
     * Every id must resolve, or getString throws. A resource holding an empty string still hides
     * the give-up button through setTexts.
     */
    public void setTextRes(@StringRes int title, @StringRes int content, @StringRes int giveUp, @StringRes int save) {
        setTexts(getContext().getString(title), getContext().getString(content), getContext().getString(giveUp), getContext().getString(save));
    }

    public void setOnButtonClickListener(TipDialogListener l) {
        listener = l;
    }

    /**
     * Only delegates, so the window width set in the constructor applies unchanged.
     */
    @Override
    public void show() {
        super.show();
    }

    public interface TipDialogListener {
        void onGiveUp();

        void onSave();
    }
}
