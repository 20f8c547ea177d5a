/*
 * Common base for the app's activities. It applies the saved locale and status bar settings,
 * collects Rx subscriptions that are cancelled on destroy, and keeps contentView so popups and
 * clipboard checks can post to it or anchor on it. Each instance registers with
 * BroadcastEventDispatcher in onCreate and unregisters in onDestroy; onEvent first calls the
 * onEventResult hook and then handles shared event types. Permission results finish deferred
 * editor, save and share actions that singleton helpers kept for it. When needsClipboardCheck is
 * set, onStart looks for designer invite codes and team invite codes in the clipboard.
 */
package com.elrebex.base.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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

import com.elrebex.base.R;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.ui.dialog.TipDialog;
import com.elrebex.base.ui.popupWindow.ReceiveVipDialog;
import com.elrebex.base.util.ClipboardUtils;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.InviteCodeUtils;
import com.elrebex.base.util.LocaleUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.ToastUtils;

import app.BaseApplication;
import app.popup.TeamInviteCodePopup;

import app.editor.BroadcastEventDispatcher;
import app.editor.DesignEditManager;
import app.editor.DesignExporter;
import app.editor.PendingToolStore;
import app.editor.ShareHelper;
import app.editor.VipPromotionManager;

import java.util.List;

import rx.subscriptions.CompositeSubscription;

import rx.Subscription;

import com.elrebex.base.util.DisplayUtils;

public abstract class BaseFragmentActivity extends AppCompatActivity implements BroadcastEventDispatcher.EventReceiver {
    /**
     * Static, so it is shared by all activities: the last designer invite code shown. Copying the
     * same code again does not show the popup again on any screen.
     */
    protected static String lastClipboardText;
    public static String currentPage;
    protected boolean isAppLaunched;
    /**
     * Static, so at most one invite popup is open across the app. A new one dismisses the previous
     * one even if another activity showed it.
     */
    private static ReceiveVipDialog invitePopup;
    private ReceiveVipDialog ownInvitePopup;
    protected CompositeSubscription subscriptions;
    protected View contentView;
    private String className = getClass().getName();
    /**
     * Subclasses set this before onStart to enable the clipboard checks. contentView must already
     * be set by then, because onStart posts to it.
     */
    protected boolean needsClipboardCheck = false;

    /**
     * Does nothing unless a subclass returns true from useStatusBarColor. The light status bar
     * style is added only when the color equals toColorInt("#ffffff").
     */
    private void applyStatusBar() {
        boolean useStatusBarColor = useStatusBarColor();
        int statusBarColor = getStatusBarColor();
        if (useStatusBarColor) {
            DisplayUtils.setStatusBarColor(this, statusBarColor);
            if (statusBarColor == FormatUtils.toColorInt("#ffffff")) {
                DisplayUtils.setLightStatusBar(this);
            }
        }
    }

    private void checkClipboard() {
        // The invite code check runs first. The team code check may clear the clipboard at its
        // end.
        checkInviteCodeClipboard();
        checkClipboardText();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every activity's resources resolve in the saved language rather than the system one.
        super.attachBaseContext(LocaleUtils.wrapContext(newBase, LocaleUtils.getSavedLanguage()));
    }

    /**
     * Visible fragments are hidden first, so the new one ends up the only one showing. It is
     * tagged with its getClassName().
     */
    public void addFragment(int viewId, BaseFragment fragment) {
        hideFragments();
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(viewId, fragment, fragment.getClassName());
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * The container is created on first use and null subscriptions are skipped. Everything added
     * is unsubscribed in onDestroy.
     */
    public void addSubscription(Subscription subscription) {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    protected void checkInviteCodeClipboard() {
        // A non-zero preference means the VIP reward was already received, so invite codes are no
        // longer checked.
        if (PreferenceUtils.getInt("PREF_KEY_IS_RECEIVE_VIP", 0) != 0) {
            return;
        }

        // Only the activity on top reacts, so one clipboard change is not handled by several
        // screens.
        if (BaseApplication.getInstance().getTopActivity() != this) {
            return;
        }

        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (!clipboardManager.hasPrimaryClip()) {
            return;
        }

        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData == null || clipData.getItemCount() <= 0) {
            return;
        }

        ClipData.Item item = clipData.getItemAt(0);
        if (item == null) {
            return;
        }

        CharSequence clipboardText = item.getText();
        if (clipboardText == null || !InviteCodeUtils.isDesignerCode(clipboardText.toString())) {
            return;
        }

        // Example: copying the same designer code twice shows the popup only the first time,
        // because the parsed code equals lastClipboardText. A different code shows it again. The
        // stored value is updated either way.
        String inviteCode = InviteCodeUtils.parseSuffix(clipboardText.toString());
        if (TextUtils.isEmpty(lastClipboardText) || !lastClipboardText.equals(inviteCode)) {
            showInvitePopup(inviteCode);
        }
        lastClipboardText = inviteCode;
    }

    protected void checkClipboardText() {
        if (BaseApplication.getInstance().getTopActivity() != this) {
            return;
        }

        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null || !clipboardManager.hasPrimaryClip()) {
            return;
        }

        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData == null || clipData.getItemCount() <= 0) {
            return;
        }

        ClipData.Item item = clipData.getItemAt(0);
        if (item == null) {
            return;
        }

        CharSequence clipboardText = item.getText();
        // Only the first clip item is read, and only text that passes isTeamCode is handled.
        if (clipboardText == null || !InviteCodeUtils.isTeamCode(clipboardText.toString())) {
            return;
        }

        String teamName = InviteCodeUtils.parseTeamName(clipboardText.toString());
        if (!TextUtils.isEmpty(teamName)) {
            showClipboardToast(teamName);
        }

        // The clipboard is cleared after any team code, so the next onStart does not report it
        // again, even when no team name could be parsed.
        ClipboardUtils.clearClipboard(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 8001 and 64206 are login results. BaseApplication handles them unless this is
        // LoginOverseasActivity, which returns here. Every other request code goes to the general
        // handler.
        if (8001 == requestCode || 64206 == requestCode) {
            if (this instanceof LoginOverseasActivity) {
                return;
            }
            BaseApplication.getInstance().handleLoginResult(this, requestCode, resultCode, data);
        } else {
            BaseApplication.getInstance().handleActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        boolean isFragmentHandle = false;
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        // If any BaseFragment reports an active child fragment, the back press is treated as
        // handled and the activity does not get the default back behaviour.
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof BaseFragment) {
                if (((BaseFragment) fragment).hasActiveChildFragment()) {
                    isFragmentHandle = true;
                    break;
                }
            }
        }

        if (!isFragmentHandle) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate, and the status bar is styled right
        // after it.
        setRequestedOrientation(getScreenOrientation());
        super.onCreate(savedInstanceState);
        applyStatusBar();
        // The onDestroy unregister is paired with this call; a subclass that skips either super
        // call breaks that pairing.
        BroadcastEventDispatcher.getInstance().registerEventReceive(this);
        BaseApplication.getInstance().onFragmentCreated(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastEventDispatcher.getInstance().unregisterEventReceive(this);
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        if (invitePopup != null && invitePopup == ownInvitePopup) {
            if (invitePopup.isShowing()) {
                invitePopup.dismiss();
            }
            invitePopup = null;
        }
        ownInvitePopup = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each request code resumes an action that a singleton stored before asking for
        // permission. PermissionUtil.reset runs after every code, granted or not.
        boolean isAllGrented = PermissionUtil.allPermissionsGranted(permissions, grantResults);
        if (10100 == requestCode) {
            if (isAllGrented) {
                EditContent editContent = DesignEditManager.getInstance().getCurrentContent();
                // The editor opens only if the pending content is in state 1.
                if (editContent != null && editContent.state == 1) {
                    DesignEditManager.getInstance().openEditor(this);
                }
            } else {
                // The first denial shows a dialog and clears the preference before showing it.
                // Later denials only show a toast.
                if (PreferenceUtils.getBoolean("PREF_NEED_SHOW_STORAGE_PERMISSION_DIALOG", true)) {
                    PreferenceUtils.putBoolean("PREF_NEED_SHOW_STORAGE_PERMISSION_DIALOG", false);
                    TipDialog dialog = new TipDialog(this);
                    // As with ConfirmDialog elsewhere, the second label (open) belongs to
                    // onGiveUp, which is why onGiveUp opens the app settings.
                    dialog.setTextRes(R.string.no_storage_permission_prompt2, R.string.open, R.string.cancel);
                    dialog.setOnButtonClickListener(new TipDialog.TipDialogListener() {
                        @Override
                        public void onGiveUp() {
                            dialog.dismiss();
                            NavigationUtils.openAppSettings(BaseFragmentActivity.this);
                        }

                        @Override
                        public void onSave() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    ToastUtils.showToastById(R.string.no_storage_permission_prompt);
                }
            }
        } else if (10171 == requestCode) {
            if (isAllGrented) {
                DesignContent designContent = DesignExporter.getInstance().getEditingDesign();
                if (designContent != null) {
                    DesignExporter.saveDesignToAlbum(this, designContent, true);
                }
                // The stored design is cleared after an attempt, so a later grant cannot save it
                // again. On denial it stays stored.
                DesignExporter.getInstance().setEditingDesign(null);
            }
        } else if (10172 == requestCode) {
            if (isAllGrented) {
                DesignContent designContent = ShareHelper.getInstance().getContent();
                if (designContent != null) {
                    ShareHelper.getInstance().share(this, ShareHelper.getInstance().getShareType(), designContent, ShareHelper.getInstance().getExtraText(), ShareHelper.getInstance().getExtraDesc());
                }
                // Resets the shared share state to empty values (-1, nulls, no watermark, empty
                // strings) so the next request starts clean. The same reset follows the image and
                // video branches.
                ShareHelper.getInstance().setShareParams(-1, null, null, ImageUtil.WatermarkMode.NONE_MARKER, null, "", "");
            }
        } else if (10173 == requestCode) {
            if (isAllGrented) {
                List<String> paths = ShareHelper.getInstance().getImagePaths();
                if (paths != null && !paths.isEmpty()) {
                    ShareHelper.getInstance().shareImages(this, ShareHelper.getInstance().getShareType(), paths, ShareHelper.getInstance().getExtraText(), ShareHelper.getInstance().getExtraDesc(), ShareHelper.getInstance().getListener());
                }
                ShareHelper.getInstance().setShareParams(-1, null, null, ImageUtil.WatermarkMode.NONE_MARKER, null, "", "");
            }
        } else if (10174 == requestCode) {
            if (isAllGrented) {
                String videoPath = ShareHelper.getInstance().getTitle();
                if (!TextUtils.isEmpty(videoPath)) {
                    ShareHelper.getInstance().shareVideo(this, ShareHelper.getInstance().getShareType(), videoPath, ShareHelper.getInstance().getExtraText(), ShareHelper.getInstance().getExtraDesc());
                }
                // Clear params
                ShareHelper.getInstance().setShareParams(-1, null, null, ImageUtil.WatermarkMode.NONE_MARKER, null, "", "");
            }
        }
        PermissionUtil.reset();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (needsClipboardCheck) {
            // Posting to the content view delays the check until after the view is ready, which
            // lets the getTopActivity() comparisons run against the current screen.
            this.contentView.post(this::checkClipboard);
        }
    }

    public void hideFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            // Only fragments that are resumed, not already hidden and marked visible to the user
            // are hidden.
            if (fragment.isResumed() && !fragment.isHidden() && fragment.getUserVisibleHint()) {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent, then passed to the View overload so contentView is always
        // recorded, even for layouts given by resource id.
        View view = LayoutInflater.from(this).inflate(layoutResID, null, false);
        setContentView(view);
    }

    @Override
    public void onEvent(int type, Intent data) {
        // The subclass hook runs before the shared handling, and this happens for every event
        // type.
        onEventResult(type, data);
        switch (type) {
            case 0:
                int action = PendingToolStore.getInstance().getPendingAction();
                // Type 0 acts only on the three listed pending actions. The mark and text actions
                // open the payment screen with the stored tool id, the alternative matting action
                // opens the invite code screen, and in every one of these cases the pending action
                // and args are reset afterwards.
                if (PendingToolStore.ACTION_MARK == action || PendingToolStore.ACTION_TEXT == action ||
                        PendingToolStore.ACTION_AIMATTING_ALT == action) {
                    if (PendingToolStore.ACTION_MARK == action ||
                            PendingToolStore.ACTION_TEXT == action) {
                        String toolId = PendingToolStore.getInstance().getPendingToolType();
                        if (!TextUtils.isEmpty(toolId)) {
                            PaymentMethodActivity.startFromJson(this, toolId);
                        }
                    } else if (PendingToolStore.ACTION_AIMATTING_ALT == action) {
                        Intent intent = new Intent(this, InviteCodeActivity.class);
                        startActivity(intent);
                    }

                    PendingToolStore.getInstance().setPendingAction(PendingToolStore.DEFAULT_ACTION);
                    PendingToolStore.getInstance().setPendingArgs(null);
                }
                break;
            case 4:
                // Type 4 only clears a pending mark or text action, without starting anything.
                if (PendingToolStore.ACTION_MARK == PendingToolStore.getInstance().getPendingAction() ||
                        PendingToolStore.ACTION_TEXT == PendingToolStore.getInstance().getPendingAction()) {
                    PendingToolStore.getInstance().setPendingAction(PendingToolStore.DEFAULT_ACTION);
                    PendingToolStore.getInstance().setPendingArgs(null);
                }
                break;
            case 5:
                // Type 5 finishes every registered activity that receives it.
                finish();
                break;

            case 13:
                // Type 13 reads the code from the event intent; showInvitePopup only shows it when
                // this activity is on top.
                String inviteCode = data.getStringExtra("EXTRA_INVITE_CODE");
                showInvitePopup(inviteCode);
                break;

            case 19:
                // Type 19 shows the VIP entry only on the top activity, anchored to the window's
                // decor view, with the discount flag cleared first.
                if (BaseApplication.getInstance().getTopActivity() == this) {
                    VipPromotionManager.getInstance().setDiscountFlag(false);
                    VipPromotionManager.getInstance().showVipEntry(this, getWindow().getDecorView());
                }
                break;
        }
    }

    public void showFragment(BaseFragment baseFragment) {
        hideFragments();
        if (baseFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.show(baseFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Any open invite popup is dismissed even when this activity is not on top; a new one opens
     * only on the top activity, anchored to contentView.
     */
    protected void showInvitePopup(String inviteCode) {
        if (invitePopup != null && invitePopup.isShowing()) {
            invitePopup.dismiss();
        }
        if (BaseApplication.getInstance().getTopActivity() == this) {
            invitePopup = new ReceiveVipDialog(this, inviteCode);
            ownInvitePopup = invitePopup;
            invitePopup.showAt(contentView);
        }
    }

    protected void showClipboardToast(String teamName) {
        // Anchored to the decor view, so it does not depend on contentView.
        TeamInviteCodePopup teamInviteCodePopup = new TeamInviteCodePopup(this);
        teamInviteCodePopup.setInviteCode(teamName);
        teamInviteCodePopup.showAtCenter(getWindow().getDecorView());
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Kept for the clipboard post in onStart and for anchoring the invite popup.
        this.contentView = view;
    }

    protected int getScreenOrientation() {
        // Default portrait; applied before super.onCreate, so overrides cannot depend on state set
        // up in onCreate.
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @ColorInt
    protected int getStatusBarColor() {
        // Default color; applyStatusBar uses it only when useStatusBarColor is overridden to
        // return true.
        return getResources().getColor(R.color.state_bar_black_color);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected boolean useStatusBarColor() {
        return false;
    }

    /**
     * Empty hook that onEvent calls before its own handling, for subclasses that need every event.
     */
    public void onEventResult(int type, Intent data) {

    }
}
