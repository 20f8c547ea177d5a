/*
 * Message dialog with one button that simply dismisses it. Its content text responds to clickable
 * spans, and the window is the real screen width minus 41 dp on each side, with wrap-content
 * height.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;

public class SingleButtonDialog extends Dialog {
    private TextView contentText;
    private Button okButton;

    public SingleButtonDialog(@NonNull Context context) {
        super(context);
        initViews();
    }

    /**
     * Runs in the constructor, so setContent and setButtonText work before show.
     */
    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_single_button,null,false);
        setContentView(view);
        Window window = getWindow();
        if (window != null){
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = DisplayUtils.getScreenRealWidth(getContext()) - DisplayUtils.dpToPx(41) * 2;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        contentText = view.findViewById(R.id.tvContent);
        okButton = view.findViewById(R.id.btnOk);
        okButton.setOnClickListener(this::onOkClicked);
    }

    /**
     * LinkMovementMethod makes ClickableSpan and URLSpan parts of a Spanned text respond to taps;
     * plain strings display as ordinary text.
     */
    public void setContent(CharSequence text){
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setText(text);
    }

    /**
     * No callback is offered, so callers that need to react must use the dialog's dismiss
     * listener.
     */
    private void onOkClicked(View v) {
        dismiss();
    }

    public void setButtonText(String text){
        okButton.setText(text);
    }
}
