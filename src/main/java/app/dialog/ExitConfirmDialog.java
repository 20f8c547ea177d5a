/*
 * A fixed-width confirmation dialog that asks whether to abandon the current edit. Close and
 * continue only dismiss it. Discard dismisses it and then notifies the UndoEditListener, if one
 * was set.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;

public class ExitConfirmDialog extends Dialog {
  private ExitConfirmListener listener = null;

  public ExitConfirmDialog(@NonNull Context context) {
    this(context, R.style.myDialog);
  }

  public ExitConfirmDialog(@NonNull Context context, int themeResId) {
    super(context, themeResId);

    View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_video_template_undo_edit, null);
    setContentView(root);
    // No views are held in fields; only the three click handlers are attached.
    root.findViewById(R.id.iv_undo_close).setOnClickListener(v -> onCloseClick());
    root.findViewById(R.id.tv_continue).setOnClickListener(v -> onContinueClick());
    root.findViewById(R.id.tv_discard).setOnClickListener(v -> onDiscardClick());

    Window window = getWindow();
    if (window == null) {
      return;
    }

    WindowManager.LayoutParams params = window.getAttributes();
    // Width is 269 dp converted to pixels; height stays whatever the theme and layout produce.
    params.width = DisplayUtils.dpToPx(269f);
    window.setAttributes(params);
  }

  public void onCloseClick() {
    dismiss();
  }

  public void onContinueClick() {
    dismiss();
  }

  public void onDiscardClick() {
    // Dismissal comes before the callback, so the listener runs with the prompt already closed.
    dismiss();
    if (listener != null) {
      listener.onExitConfirmed();
    }
  }

  public void setListener(ExitConfirmListener listener) {
    // A null argument is ignored, so once a listener is set it cannot be cleared through this
    // method.
    if (listener == null) {
      return;
    }

    this.listener = listener;
  }

  public interface ExitConfirmListener {
    /**
     * 放弃当前编辑
     */
    void onExitConfirmed();
  }
}
