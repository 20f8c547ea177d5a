/*
 * Places TeamInviteCodeWindow's invite code label into its field and routes taps on the add-team
 * and dismiss layouts to onAddTeamClick and onDismissClick through debounced listeners. unbind
 * clears the label field, detaches both listeners, and throws on a second call.
 */
package com.dalnevel.poster.ui.popupWindow;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevel.poster.R;

public class TeamInviteCodeWindow_ViewBinding implements Unbinder {
  private TeamInviteCodeWindow target;

  /**
   * The add-team and dismiss views are kept only so unbind can remove their listeners.
   */
  private View addTeamView;

  private View dismissView;

  @UiThread
  public TeamInviteCodeWindow_ViewBinding(TeamInviteCodeWindow target, View source) {
    this.target = target;

    View view;
    // This throws if the label is missing or is not a TextView, before any listener is attached.
    target.mInviteCodeTxtView = Utils.findRequiredViewAsType(source, R.id.invite_code_txt_view, "field 'mInviteCodeTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.add_team_layout, "method 'onAddTeamClick'");
    addTeamView = view;
    // The debounced listener keeps a fast double tap from launching the web view or login screen
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddTeamClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.dismiss_layout, "method 'onDismissClick'");
    dismissView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDismissClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TeamInviteCodeWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this field makes a repeat call fail the check above.
    this.target = null;

    target.mInviteCodeTxtView = null;

    // The listeners captured the constructor's target, so removing them drops the views' hold on
    // the window.
    addTeamView.setOnClickListener(null);
    addTeamView = null;
    dismissView.setOnClickListener(null);
    dismissView = null;
  }
}
