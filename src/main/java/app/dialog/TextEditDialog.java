/*
 * A full-width dialog anchored to the bottom of the screen for editing one piece of text. The
 * caller can seed the field with setText and register a TextEditListener. Pressing OK hands
 * the current text to that listener and closes the dialog. The soft keyboard is requested visible,
 * and the window resizes around it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.elrebex.base.R;

public class TextEditDialog extends Dialog {

  EditText mEditText = null;

  private TextEditListener listener = null;

  public TextEditDialog(@NonNull Context context) {
    this(context, R.style.myDialog);
  }

  public TextEditDialog(@NonNull Context context, int themeResId) {
    super(context, themeResId);
    View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_video_template_text_edit, null);
    setContentView(root);
    // The views are looked up after setContentView on the inflated root, so that mEditText is set
    // before setText or show uses it.
    mEditText = root.findViewById(R.id.et_content);
    root.findViewById(R.id.tv_ok).setOnClickListener(v -> onOkClick());

    Window window = getWindow();
    // With no window, the layout changes below are skipped, and the dialog keeps the theme's
    // default size and position.
    if (window == null) {
      return;
    }

    WindowManager.LayoutParams params = window.getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.gravity = Gravity.BOTTOM;
    window.setAttributes(params);
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
      | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }

  public void setText(String inputText) {
    if (inputText != null) {
      mEditText.setText(inputText);
      // Places the cursor after the last character; for example, "abc" puts it at position 3.
      mEditText.setSelection(inputText.length());
      mEditText.requestFocus();
    }
  }

  public void onOkClick() {
    if (listener != null && mEditText.getText() != null) {
      listener.onTextConfirmed(mEditText.getText().toString());
    }

    dismiss();
  }

  public void setListener(TextEditListener listener) {
    // A null argument is ignored, so once a listener is set it cannot be cleared through this
    // method.
    if (listener == null) {
      return;
    }

    this.listener = listener;
  }

  @Override
  public void show() {
    super.show();
    mEditText.requestFocus();
  }

  public interface TextEditListener {
    /**
     * 完成文字编辑
     *
     * @param textContent 修改输入的文字
     */
    void onTextConfirmed(String textContent);
  }
}
