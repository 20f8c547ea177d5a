/*
 * Confirmation dialog for deleting the account, with a text field and two buttons. Each button
 * first reports to the optional DeleteAccountListener, and save passes along the entered text.
 * Either button then cancels the dialog. The window is the real screen width minus 16 dp on each
 * side, with wrap-content height.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;

public class ConfirmDeleteAccountDialog extends Dialog implements View.OnClickListener {
    private TextView giveUpButton;
    private TextView saveButton;
    private EditText contentEdit;
    private DeleteAccountListener listener;

    public ConfirmDeleteAccountDialog(@NonNull Context context) {
        super(context,R.style.dialog);
        initViews();
    }

    /**
     * Runs in the constructor, so the views and listener setter are ready before show is called.
     */
    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm_delete_account,null);
        setContentView(view);
        Window window = getWindow();
        if (window != null){
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = DisplayUtils.getScreenRealWidth(getContext()) - DisplayUtils.dpToPx(16) * 2;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        giveUpButton = view.findViewById(R.id.tv_give_up);
        saveButton = view.findViewById(R.id.tv_save);
        contentEdit = view.findViewById(R.id.etContent);
        giveUpButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * The listener runs before cancel, while the dialog is still showing. cancel also fires any
     * OnCancelListener set on the dialog, for both buttons.
     */
    @Override
    public void onClick(View v) {
        if (v == giveUpButton){
            if (listener != null){
                listener.onGiveUp();
            }
            cancel();
        }
        if (v == saveButton){
            if (listener != null){
                // The text is passed as typed, so an empty field yields an empty string, never
                // null.
                listener.onSave(contentEdit.getText().toString());
            }
            cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * With no listener set, both buttons still close the dialog.
     */
    public void setOnDialogButtonClickListener(DeleteAccountListener l){
        this.listener=l;
    }

    public interface DeleteAccountListener{
        void onGiveUp();
        void onSave(String content);
    }
}
