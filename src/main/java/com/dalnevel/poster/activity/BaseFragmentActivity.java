/*
 * Base activity for the app's screens. In onCreate it fixes the screen orientation and status bar
 * styling and registers with EventCenter; it also collects Rx subscriptions that are cancelled in
 * onDestroy. On every onStart it checks the clipboard for VIP and team invite codes and shows a
 * popup, but only from the activity that DesignApplication reports as current. It also manages
 * fragment visibility, lets a BaseFragment with child fragments take the back press, and handles
 * the storage permission result. Subclasses adjust it through isStatusBarTintEnabled,
 * getStatusBarColor, getScreenOrientation and handleEvent.
 */
package com.dalnevel.poster.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalnevel.poster.DesignApplication;
import com.dalnevel.poster.R;
import com.dalnevel.poster.fragment.common.BaseFragment;
import com.dalnevel.poster.manager.DesignActions;
import com.dalnevel.poster.manager.EventCenter;
import com.dalnevel.poster.manager.GuideManager;
import com.dalnevel.poster.utils.ActivityUtil;
import com.dalnevel.poster.utils.ClipboardParser;
import com.dalnevel.poster.utils.ColorUtils;
import com.dalnevel.poster.utils.PermissionHelper;
import com.dalnevel.poster.utils.PrefUtils;
import com.dalnevel.poster.utils.ToastUtils;
import com.dalnevel.poster.utils.statusbar.StatusBarUtil;
import com.dalnevel.poster.model.EditContent;
import com.dalnevel.poster.ui.dialog.BaseTipDialog;
import com.dalnevel.poster.ui.popupWindow.PasteCodePopupWindow;
import com.dalnevel.poster.ui.popupWindow.TeamInviteCodeWindow;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseFragmentActivity extends AppCompatActivity implements EventCenter.EventReceiver {
    /**
     * Subclasses set this to false to skip the clipboard check; it is read in onStart.
     */
    protected boolean clipboardCheckEnabled = true;
    /**
     * Created lazily by addSubscription and unsubscribed in onDestroy.
     */
    protected CompositeSubscription subscriptions;
    /**
     * Recorded by setContentView. onStart posts to it, so a subclass with clipboard checking
     * enabled must set its content view in onCreate.
     */
    protected View contentView;
    /**
     * Static, so it is shared by all activities. It holds the last VIP code shown, so the same
     * code does not pop up again on each onStart.
     */
    protected static String lastClipboardText;
    /**
     * Static, so at most one VIP popup exists app-wide; a new one dismisses the last, even when
     * the last belongs to another activity.
     */
    private static PasteCodePopupWindow currentPopup;
    private PasteCodePopupWindow ownPopup;

    protected boolean isStatusBarTintEnabled() {
        return false;
    }

    /**
     * Subclass hook; onEvent calls it before its own handling of the shared event codes.
     */
    public void handleEvent(int what, Intent intent) {

    }

    /**
     * Commits allowing state loss, so showing a fragment after onSaveInstanceState does not throw.
     */
    public void showFragment(BaseFragment fragment) {
        hideAllFragments();
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.show(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Only fragments that are resumed, not hidden and user-visible are hidden; all others are left
     * as they are.
     */
    public void hideAllFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.isResumed() && !fragment.isHidden() && fragment.getUserVisibleHint()) {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * The fragment is added under getFragmentName as its tag, after the visible fragments are
     * hidden.
     */
    public void addFragment(int layoutId, BaseFragment fragment) {
        hideAllFragments();
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(layoutId, fragment, fragment.getFragmentName());
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Null subscriptions are ignored, and the container is created on first use.
     */
    public void addSubscription(Subscription subscription) {
        if (this.subscriptions == null) {
            this.subscriptions = new CompositeSubscription();
        }
        if (subscription != null) {
            this.subscriptions.add(subscription);
        }
    }

    public BaseFragmentActivity() {
        getClass().getName();
    }

    /**
     * Every registered activity receives each event. Event 19 shows the guide only on the current
     * activity, event 13 shows the invite popup with EXTRA_INVITE_CODE, and event 5 finishes the
     * activity.
     */
    @Override
    public void onEvent(int what, Intent intent) {
        handleEvent(what, intent);
        switch (what) {
            case 19:
                if (DesignApplication.getInstance().getCurrentActivity() == this) {
                    GuideManager.getInstance().showGuide(this, this.getWindow().getDecorView());
                }
                break;
            case 13:
                String inviteCode = intent.getStringExtra("EXTRA_INVITE_CODE");
                this.showInviteCodePopup(inviteCode);
                break;
            case 5:
                this.finish();
                break;
        }
    }

    @ColorInt
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.color_status_bar);
    }

    /**
     * When any BaseFragment reports hasBaseChildFragment, the press is not passed to super, so the
     * activity stays; otherwise default back handling runs.
     */
    @Override
    public void onBackPressed() {
        boolean isCancelEventConsume = false;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                if (((BaseFragment) fragment).hasBaseChildFragment()) {
                    isCancelEventConsume = true;
                    break;
                }
            }
        }
        if (!isCancelEventConsume) {
            super.onBackPressed();
        }
    }

    /**
     * Tints only when the subclass enables it. Light mode is set only when the color equals the
     * parsed "#ffffff".
     */
    private void applyStatusBar() {
        boolean isTintEnabled = isStatusBarTintEnabled();
        int statusColor = getStatusBarColor();
        if (isTintEnabled) {
            StatusBarUtil.setColor(this, statusColor);
            if (statusColor == ColorUtils.parseColor("#ffffff")) {
                StatusBarUtil.setLightMode(this);
            }
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.contentView = view;
    }

    /**
     * Inflates without a parent and routes through setContentView(View), so contentView is
     * recorded for both overloads.
     */
    @Override
    public void setContentView(int layoutResID) {
        View view = LayoutInflater.from(this).inflate(layoutResID, null, false);
        setContentView(view);
    }

    protected int getScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Orientation is requested before super.onCreate, and the status bar is styled after it.
     * Registration here pairs with the unregistration in onDestroy.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        this.setRequestedOrientation(this.getScreenOrientation());
        super.onCreate(savedInstanceState);
        this.applyStatusBar();
        EventCenter.getInstance().registerEventReceive(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posting to contentView delays the check until the view has been attached, so the popup has a
     * window to show in.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (this.clipboardCheckEnabled) {
            this.contentView.post(() -> {
                checkClipboardOnStart();
            });
        }
    }

    private void checkClipboardOnStart() {
        this.checkVipInviteCode();
        this.checkTeamInviteCode();
    }

    /**
     * Skips when the PREF_KEY_IS_RECEIVE_VIP flag is non-zero or this is not the current activity.
     * Only the first clip item is read, and the clipboard is left untouched here.
     */
    protected void checkVipInviteCode() {
        // 检查粘贴版上的链接
        int hasReceive = PrefUtils.getInt("PREF_KEY_IS_RECEIVE_VIP", 0);
        if (hasReceive != 0) {
            return;
        }
        if (DesignApplication.getInstance().getCurrentActivity() != this) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            ClipData clipData = clipboard.getPrimaryClip();
            if ((clipData == null) || (clipData.getItemCount() <= 0)) {
                return;
            }
            ClipData.Item item = clipData.getItemAt(0);
            if (item == null) {
                return;
            }
            CharSequence text = item.getText();
            boolean isInviteText = (text != null) && (ClipboardParser.isVipInviteText(text.toString()));
            if (!isInviteText) {
                return;
            }
            String code = ClipboardParser.parseVipInviteCode(text.toString());
            // For example, after code "A" has been shown, lastClipboardText is "A" and the next
            // onStart with the same clipboard shows nothing. A different code "B" shows again.
            if (TextUtils.isEmpty(lastClipboardText) || !lastClipboardText.equals(code)) {
                this.showInviteCodePopup(code);
            }
            lastClipboardText = code;
        }
    }

    /**
     * Unlike the VIP check, this clears the clipboard after reading an invite text, even when the
     * parsed code is empty. That way the same text never triggers a second window.
     */
    protected void checkTeamInviteCode() {
        if (DesignApplication.getInstance().getCurrentActivity() != this) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        if ((clipboard == null) || (!clipboard.hasPrimaryClip())) {
            return;
        }
        ClipData clipData = clipboard.getPrimaryClip();
        if ((clipData == null) || (clipData.getItemCount() <= 0)) {
            return;
        }
        ClipData.Item item = clipData.getItemAt(0);
        if (item == null) {
            return;
        }
        CharSequence text = item.getText();
        boolean isInviteText = (text != null) && (ClipboardParser.isTeamInviteText(text.toString()));
        if (!isInviteText) {
            return;
        }
        String code = ClipboardParser.parseTeamInviteCode(text.toString());
        if (!TextUtils.isEmpty(code)) {
            this.showTeamInviteWindow(code);
        }
        ActivityUtil.clearClipboard(this);
    }

    /**
     * Any showing VIP popup is closed first. A new one is created only when this is the current
     * activity.
     */
    protected void showInviteCodePopup(String code) {
        if (currentPopup != null) {
            if (currentPopup.isShowing()) {
                currentPopup.dismiss();
            }
        }
        if (DesignApplication.getInstance().getCurrentActivity() == this) {
            currentPopup = new PasteCodePopupWindow(this, code);
            ownPopup = currentPopup;
            currentPopup.showPopup(this.contentView);
        }
    }

    /**
     * Anchored on the window's decor view rather than contentView.
     */
    protected void showTeamInviteWindow(String code) {
        TeamInviteCodeWindow teamInviteCodeWindow = new TeamInviteCodeWindow(BaseFragmentActivity.this);
        teamInviteCodeWindow.setInviteCode(code);
        teamInviteCodeWindow.showPopup(getWindow().getDecorView());
    }

    /**
     * Unregistering stops events reaching a destroyed activity, and unsubscribing drops pending
     * callbacks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.getInstance().unregisterEventReceive(this);
        if (this.subscriptions != null) {
            this.subscriptions.unsubscribe();
        }
        if (currentPopup != null && currentPopup == ownPopup) {
            if (currentPopup.isShowing()) {
                currentPopup.dismiss();
            }
            currentPopup = null;
        }
        ownPopup = null;
    }

    /**
     * Any single denied permission counts as not granted, while an empty result array counts as
     * granted. When granted, an edit resumes only when the current EditContent has state 1.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // storage permission request
        if (10160 == requestCode) {
            boolean isGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (PackageManager.PERMISSION_DENIED == grantResults[i]) {
                    isGranted = false;
                    break;
                }
            }

            if (isGranted) {
                EditContent editContent = DesignActions.getInstance().getEditContent();
                if (editContent != null && 1 == editContent.state) {
                    DesignActions.getInstance().resumeEdit(this);
                }
            } else {
                // The explanation dialog is shown once, since the flag is cleared before showing
                // it. Later denials get only a toast.
                if (PrefUtils.getBoolean("PREF_NEED_SHOW_STORAGE_PERMISSION_DIALOG", true)) {
                    PrefUtils.putBoolean("PREF_NEED_SHOW_STORAGE_PERMISSION_DIALOG", false);
                    final BaseTipDialog dialog = new BaseTipDialog(this);
                    dialog.setTextResources(R.string.dialog_permission_not_granted,
                            R.string.dialog_permission_confirm,
                            R.string.dialog_permission_cancel);
                    dialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                        @Override
                        public void onLeftButtonClick() {
                            // The left button dismisses the dialog and then opens the app's
                            // permission settings.
                            dialog.dismiss();
                            PermissionHelper.openPermissionSettings(BaseFragmentActivity.this);
                        }

                        @Override
                        public void onRightButtonClick() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    ToastUtils.showToastRes(R.string.tips_set_permission);
                }
            }
        }
    }
}
