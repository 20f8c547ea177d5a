/*
 * A small focusable popup that offers two copy actions, each forwarded to a CopyListener. Neither
 * click dismisses the popup, so the caller decides when it closes. Because it is focusable and
 * outside-touchable with a background set, it also closes when the user touches outside it.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.util.DensityUtils;

public class EditCopyWindow extends PopupWindow {
  private Activity activity = null;

  private CopyListener listener;

  public EditCopyWindow(Context context, Activity activity) {
    super(context);
    this.activity = activity;
    View root = View.inflate(context, R.layout.ppw_copy, null);
    ButterKnife.bind(this, root);
    setContentView(root);
    // Fixed at 122 dp wide; height follows the content.
    setWidth(DensityUtils.dp2px(122f));
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.bg_corner_dialog));
    setFocusable(true);
    setOutsideTouchable(true);
  }

  @OnClick(R.id.tv_copy_to_curpage)
  public void onCopyToCurrPageClick() {
    // With no listener set, the tap does nothing.
    if (listener != null) {
      listener.onCopyToCurrPage();
    }
  }

  @OnClick(R.id.tv_copy_to_otherpage)
  public void onCopyToOtherPageClick() {
    if (listener != null) {
      listener.onCopyToOtherPage();
    }
  }

  public void setOnEditCopyListener(CopyListener listener) {
    // Accepts null, which turns both actions into no-ops.
    this.listener = listener;
  }

  public interface CopyListener {
    /**
     * 复制到当前页
     */
    void onCopyToCurrPage();

    /**
     * 复制到其他海报
     */
    void onCopyToOtherPage();
  }
}
