/*
 * A fixed-width popup with an import button and a "do not ask again" checkbox. initView builds the
 * content and forwards every checkbox change to the ImportListener. The import button notifies the
 * listener and then closes the popup; the close icon only closes it.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.util.DensityUtils;

public class BusinessialImportWindow extends BasePopupWindow {

  @BindView(R.id.cb_no_more)
  CheckBox mNotAskingCheckBox;

  private ImportListener importListener = null;

  public BusinessialImportWindow(Context activity) {
    super(activity);
  }

  @Override
  protected void initView() {
    setBackgroundAlpha(0.4f);

    View root = View.inflate(mContext, R.layout.ppw_init_from_businesicl, null);
    // Binding must come before the checkbox listener is attached below, because that line
    // dereferences mNotAskingCheckBox.
    ButterKnife.bind(this, root);
    setContentView(root);

    setWidth(DensityUtils.dp2px(294f));
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    setFocusable(true);
    setBackgroundDrawable(new BitmapDrawable());

    mNotAskingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The listener is read when the change happens, so one set after initView still receives
        // updates; with none set, the change is dropped.
        if (importListener != null) {
          importListener.onNotAskingChanged(isChecked);
        }
      }
    });
  }

  @OnClick(R.id.iv_close)
  public void onCloseClick() {
    dismiss();
  }

  @OnClick(R.id.tv_go_import)
  public void onGoImportClick() {
    // The callback runs before dismiss, while the popup is still showing.
    if (importListener != null) {
      importListener.onImportClick();
    }
    dismiss();
  }

  public void setOnBusinessialImportListener(ImportListener listener) {
    // Accepts null, which turns both callbacks into no-ops.
    this.importListener = listener;
  }

  public interface ImportListener {
    /**
     * 选择框发生改变
     *
     * @param checked 改变后的状态
     */
    void onNotAskingChanged(boolean checked);

    /**
     * 点击去导入
     */
    void onImportClick();
  }
}
