/*
 * Shows a focusable popup with a team invite code and two actions: dismiss, or join the team. The
 * view is built in onCreatePopup, and setInviteCode may come before or after it: the code is
 * stored, and the label is set now if it is bound, or later by onCreatePopup. Joining needs a
 * logged-in user. Otherwise the popup shows a toast, opens login and stays open. When logged in,
 * it opens a web view with a JSON payload holding the code and then dismisses.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.activity.LoginActivity;
import com.dalnevel.poster.activity.WebViewActivity;
import com.dalnevel.poster.user.UserCache;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.util.UrlConfig;
import com.google.gson.JsonObject;

public class TeamInviteCodeWindow extends BasePopupWindow {

  @BindView(R.id.invite_code_txt_view)
  TextView mInviteCodeTxtView;

  /**
   * Stored separately so a code set before onCreatePopup can still be shown once the label is
   * bound.
   */
  private String inviteCode;

  public TeamInviteCodeWindow(Context context) {
    super(context);
  }

  @Override
  protected void onCreatePopup() {
    setBackgroundAlpha(0.4f);

    View view = View.inflate(context,
        R.layout.window_team_invite_code, null);
    ButterKnife.bind(this, view);

    setContentView(view);
    setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    setFocusable(true);
    setBackgroundDrawable(new ColorDrawable(0));

    setTouchInterceptor(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        View contentView = getContentView();

        // Consume touches that fall outside the content view
        return event.getX() < contentView.getX()
            || event.getX() > contentView.getX() + contentView.getWidth()
            || event.getY() < contentView.getY()
            || event.getY() > contentView.getY() + contentView.getHeight();
      }
    });

    // A null or empty code leaves the layout's own text in place.
    if (!TextUtils.isEmpty(inviteCode)) {
      mInviteCodeTxtView.setText(inviteCode);
    }
  }

  @OnClick({R.id.dismiss_layout})
  public void onDismissClick() {
    dismiss();
  }

  @OnClick({R.id.add_team_layout})
  public void onAddTeamClick() {
    // The popup stays open in this branch, so the user can come back and tap again after logging
    // in.
    if (!UserCache.getInstance().isUserLogin()) {
      ToastUtils.show(R.string.toast_need_login);

      LoginActivity.launch(context);
    } else {
      // The payload is {"type":1,"content":<code>}; a null code makes content JSON null.
      JsonObject jsonObject = new JsonObject();
      jsonObject.addProperty("type", 1);
      jsonObject.addProperty("content", inviteCode);

      WebViewActivity.launch(context, "",
          UrlConfig.getAddTeamUrl(), false, true, "", jsonObject.toString());

      dismiss();
    }
  }

  public void setInviteCode(String inviteCode) {
    this.inviteCode = inviteCode;

    // The label is checked for null because this method can run before onCreatePopup has bound it.
    if (mInviteCodeTxtView != null && !TextUtils.isEmpty(inviteCode)) {
      mInviteCodeTxtView.setText(inviteCode);
    }
  }
}
