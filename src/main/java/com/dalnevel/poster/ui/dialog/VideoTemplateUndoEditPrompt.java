/*
 * A fixed-width confirmation dialog that asks whether to abandon the current edit. Close and
 * continue only dismiss it. Discard dismisses it and then notifies the UndoEditListener, if one
 * was set.
 */
package com.dalnevel.poster.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.util.DensityUtils;

public class VideoTemplateUndoEditPrompt extends Dialog {
  private UndoEditListener listener = null;

  public VideoTemplateUndoEditPrompt(@NonNull Context context) {
    this(context, R.style.myDialog);
  }

  public VideoTemplateUndoEditPrompt(@NonNull Context context, int themeResId) {
    super(context, themeResId);

    View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_video_template_undo_edit, null);
    setContentView(root);
    // No views are held in fields; binding only attaches the three click handlers.
    ButterKnife.bind(this, root);

    Window window = getWindow();
    if (window == null) {
      return;
    }

    WindowManager.LayoutParams params = window.getAttributes();
    // Width is 269 dp converted to pixels; height stays whatever the theme and layout produce.
    params.width = DensityUtils.dp2px(269f);
    window.setAttributes(params);
  }

  @OnClick(R.id.iv_undo_close)
  public void onCloseClick() {
    dismiss();
  }

  @OnClick(R.id.tv_continue)
  public void onContinueClick() {
    dismiss();
  }

  @OnClick(R.id.tv_discard)
  public void onDiscardClick() {
    // Dismissal comes before the callback, so the listener runs with the prompt already closed.
    dismiss();
    if (listener != null) {
      listener.onDiscard();
    }
  }

  public void setListener(UndoEditListener listener) {
    // A null argument is ignored, so once a listener is set it cannot be cleared through this
    // method.
    if (listener == null) {
      return;
    }

    this.listener = listener;
  }

  public interface UndoEditListener {
    /**
     * 放弃当前编辑
     */
    void onDiscard();
  }
}
