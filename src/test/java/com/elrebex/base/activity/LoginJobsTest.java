package com.elrebex.base.activity;

import static backend.StandInTests.tap;
import static backend.StandInTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import app.network.ApiManager;
import backend.StandInJobs;
import com.elrebex.base.R;
import com.elrebex.base.ui.widget.AccountManagerItemView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.PreferenceUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login through LoginActivity against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends StandInJobs {
    @Before
    public void setUp() {
        // Clearing the business info means the getBusinessInfo waits in codeLogin pass only once
        // this test's own login has fetched the profile.
        UserCache.getInstance().clearBusinessInfo();
        PreferenceUtils.putInt("PREF_LAST_LOGIN_TYPE", 4); // the phone form, not one-key login
    }

    private static String toastAfterClick(Activity login, int id) {
        return toastAfterClick(login.findViewById(id));
    }

    private static String toastAfterClick(android.view.View view) {
        // The toast record is reset first, so a toast shown before the tap can't be returned as
        // this tap's answer.
        ShadowToast.reset();
        tap(view);
        // idle runs only what the tap posted to the main looper; work on other threads is not
        // waited for here.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static Activity loginScreen(String phone) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(phone);
        tap(login.findViewById(R.id.cb_protocol)); // ticks the agreement
        return login;
    }

    /** Sends a code and logs in with it on the login screen; returns the finished screen. */
    private static Activity codeLogin(String phone) {
        Activity login = loginScreen(phone);
        tap(login.findViewById(R.id.tv_verification_code));
        // Waits both for the server to have stored a code for this phone and for the
        // verification_code_sended toast, so the code typed next is the one this tap asked for.
        waitFor(() -> server.lastValidateCode(phone) != null
                && login.getString(R.string.verification_code_sended).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.et_password)).setText(server.lastValidateCode(phone));
        tap(login.findViewById(R.id.tv_login));
        // Retrofit answers on its own thread here: wait for the last step of the code-login branch
        waitFor(() -> PreferenceUtils.getInt("PREF_PASSWORD_OR_VERIFY_LOGIN", 0) == 1);
        waitFor(() -> UserCache.getInstance().getBusinessInfo() != null); // the profile the login fetches
        return login;
    }

    @Test
    public void smsCodeLoginLogsTheUserIn() {
        Activity login = codeLogin("13800000150");
        assertTrue(UserCache.getInstance().isUserLogin());
        // A successful login finishes the login screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void logoutFromSettingsEndsTheSession() {
        codeLogin("13800000153");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(settings.findViewById(R.id.tvLogout));
        // The has_logout toast is read only after the settings screen is finishing, once logout
        // has run.
        waitFor(settings::isFinishing);
        assertFalse(UserCache.getInstance().isUserLogin());
        assertEquals(settings.getString(R.string.has_logout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registeredPhoneLogsInWithItsPassword() {
        String phone = "13800000152";
        Activity login = loginScreen(phone);
        tap(login.findViewById(R.id.tv_register));
        // The register button starts RegisterOrBindActivity, which is built here from the recorded
        // intent.
        Intent intent = shadowOf(login).getNextStartedActivity();
        Activity register = Robolectric.buildActivity(RegisterOrBindActivity.class, intent).setup().get();
        ((EditText) register.findViewById(R.id.et_phone_number)).setText(phone);
        tap(register.findViewById(R.id.tv_get_validate_code));
        waitFor(() -> register.getString(R.string.verification_code_sended).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) register.findViewById(R.id.et_verification_code)).setText(server.lastValidateCode(phone));
        ((EditText) register.findViewById(R.id.et_password)).setText("abc12345");
        tap(register.findViewById(R.id.cb_protocol)); // ticks the agreement
        tap(register.findViewById(R.id.tv_confirm));
        waitFor(register::isFinishing);
        assertTrue(UserCache.getInstance().isUserLogin());
        waitFor(() -> UserCache.getInstance().getBusinessInfo() != null); // before that user is dropped below

        // Clearing the user info drops the cached login, so the second login has to go through the
        // server with the password just set.
        UserCache.getInstance().clearUserInfo();
        Activity again = loginScreen(phone);
        tap(again.findViewById(R.id.tv_checkout_login_type)); // password mode
        ((EditText) again.findViewById(R.id.et_password)).setText("abc12345");
        tap(again.findViewById(R.id.tv_login));
        // Value 2 here, against 1 after codeLogin, tells the password branch apart from the code
        // branch.
        waitFor(() -> PreferenceUtils.getInt("PREF_PASSWORD_OR_VERIFY_LOGIN", 0) == 2);
        assertTrue(UserCache.getInstance().isUserLogin());
    }

    @Test
    public void accountManagerShowsBindingsAndDeletesTheAccountAfterTheConfirmText() {
        codeLogin("13800000154");
        Activity manager = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        AccountManagerItemView phoneItem = manager.findViewById(R.id.item_phone);
        // Waits for the phone row's description to reach its expected text before the delete is
        // tried.
        waitFor(() -> "更换绑定".equals(phoneItem.getDesc()));
        tap(manager.findViewById(R.id.tv_unregister_user));
        Dialog confirm = ShadowDialog.getLatestDialog();
        String confirmText = manager.getString(R.string.confirm_delete_account_text);
        ((EditText) confirm.findViewById(R.id.etContent)).setText("no");
        // A wrong text is refused with a toast that names the required
        // confirm_delete_account_text, and the user stays logged in.
        assertEquals("请输入:" + confirmText, toastAfterClick(confirm.findViewById(R.id.tv_save)));
        assertTrue(UserCache.getInstance().isUserLogin());
        assertFalse(confirm.isShowing()); // a wrong text closes the dialog: open it again
        tap(manager.findViewById(R.id.tv_unregister_user));
        Dialog again = ShadowDialog.getLatestDialog();
        EditText field = again.findViewById(R.id.etContent);
        field.setText(field.getHint()); // the user types what the dialog asks for
        tap(again.findViewById(R.id.tv_save));
        waitFor(manager::isFinishing);
        assertFalse(UserCache.getInstance().isUserLogin());
    }

    @Test
    public void inviteCodeIsCreatedAndAShortFriendCodeIsRefused() {
        codeLogin("13800000155");
        Activity invite = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
        TextView code = invite.findViewById(R.id.tvInviteCode);
        // A new account first shows the placeholder text; tapping conInviteCode replaces it once a
        // code has been created.
        waitFor(() -> "未激活邀请码".equals(code.getText().toString()));
        tap(invite.findViewById(R.id.conInviteCode));
        waitFor(() -> !"未激活邀请码".equals(code.getText().toString()));
        assertTrue(VipShareJobsTest.tapText(invite.getWindow().getDecorView(), "复制并邀请")); // the row that holds the words
        assertEquals(code.getText().toString(), com.elrebex.base.util.ClipboardUtils.getClipboardText(invite));
        // The created code lands both on the clipboard and in the per-user preference
        // PREF_KEY_INVITE_CODE.
        assertEquals(code.getText().toString(), PreferenceUtils.getUserString("PREF_KEY_INVITE_CODE", ""));
        ((EditText) invite.findViewById(R.id.etFriendInviteCode)).setText("AB");
        // A two-letter friend code is refused with a toast.
        assertEquals("请输入邀请码。", toastAfterClick(invite, R.id.tvBind));

        // The inviter's id is kept so the wait below can tell that the friend's login has replaced
        // the cached user.
        long inviter = UserCache.getInstance().getUserId();
        codeLogin("13800000255"); // a friend enters the code and receives the VIP it is worth
        waitFor(() -> UserCache.getInstance().getUserId() != inviter);
        Activity friend = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
        // The friend starts without VIP, so the check below shows that binding the code granted
        // it.
        assertFalse(UserCache.getInstance().isVip());
        ((EditText) friend.findViewById(R.id.etFriendInviteCode)).setText(code.getText());
        tap(friend.findViewById(R.id.tvBind)); // invite/updateInvite
        // Polls the server's user info directly rather than UserCache, until its isVip field is 1.
        waitFor(() -> ((com.elrebex.base.response.UserInfo) backend.StandInTests.request(ApiManager.getInstance().getApiService().getUserInfo())).getIsVip() == 1);
    }

    @Test
    public void editedNicknameIsSavedOnTheServer() {
        codeLogin("13800000156");
        Activity profile = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        tap(profile.findViewById(R.id.conNickName));
        Intent edit = shadowOf(profile).getNextStartedActivity();
        assertEquals(EditPersonalDataActivity.class.getName(), edit.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(EditPersonalDataActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.etEdit)).setText("Poster Fan");
        tap(editor.findViewById(R.id.tv_right)); // Confirm
        // Robolectric doesn't pass results between activities, so the editor's result is handed to
        // the profile screen by hand before that screen saves.
        shadowOf(profile).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        tap(profile.findViewById(R.id.tv_right));
        waitFor(profile::isFinishing);
        // The saved name is read back from the cached user info once the save has gone through.
        waitFor(() -> "Poster Fan".equals(UserCache.getInstance().getUserInfo().getUserName()));
    }

    @Test
    public void oneKeyLoginThatIsNotAvailableLeavesThePhoneForm() {
        PreferenceUtils.putInt("PREF_LAST_LOGIN_TYPE", -1); // first visit: one-key login starts at once
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // 1.2 seconds of looper time lets the one-key attempt run and fail, after which the phone
        // form's wrapper must be visible and the screen still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.llayout_content_wrapper).getVisibility());
        assertFalse(login.isFinishing());
        assertFalse(UserCache.getInstance().isUserLogin());
    }

    @Test
    public void wrongPhoneOrEmptyCodeShowsItsMessage() {
        Activity login = loginScreen("12345");
        // A five-digit phone is refused by both buttons with the same message; once the number is
        // valid and the code is empty, the login button asks for the code instead.
        assertEquals(login.getString(R.string.incorrect_mobile_number), toastAfterClick(login, R.id.tv_verification_code));
        assertEquals(login.getString(R.string.incorrect_mobile_number), toastAfterClick(login, R.id.tv_login));
        ((EditText) login.findViewById(R.id.et_phone_number)).setText("13800000151");
        assertEquals(login.getString(R.string.please_input_verification_code), toastAfterClick(login, R.id.tv_login));
        assertFalse(UserCache.getInstance().isUserLogin());
    }
}
