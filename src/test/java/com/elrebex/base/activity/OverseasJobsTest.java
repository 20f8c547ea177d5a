/*
 * Runs the overseas edition of the app under Robolectric against the StandInJobs test server:
 * provider sign-ins and store purchases, plus email register, login and bind.
 * FeatureFlags.isEnabled is set before each test and cleared after it, with the loading dialog
 * dismissed, because static state outlives a test. Sign-in screens started for a result finish
 * inside onCreate, so followSignIn only creates them, hands their result back to the host and
 * returns the request code. The email tests read the code the server issued through
 * server.lastValidateCode, and one of them first sends a wrong code.
 */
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
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import app.config.FeatureFlags;
import backend.StandInJobs;
import com.elrebex.base.R;
import com.elrebex.base.ui.widget.AccountManagerItemView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.LoadingDialogUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The overseas edition: sign-in and Google Play through their stand-ins, email register, login and bind. */
@RunWith(RobolectricTestRunner.class)
public class OverseasJobsTest extends StandInJobs {
    /**
     * Set before any activity is built, so the screens come up in their overseas form.
     */
    @Before
    public void overseasEdition() {
        FeatureFlags.isEnabled = true;
    }

    /**
     * The flag and the loading dialog are static, so both are reset here to keep the next test
     * from inheriting them.
     */
    @After
    public void resetFlag() {
        FeatureFlags.isEnabled = false;
        LoadingDialogUtils.dismiss();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Builds the activity that from started last, as the system would. */
    private static Activity next(Activity from) throws ClassNotFoundException {
        // Pops the started intent, so each call consumes it; if nothing was started, the intent is
        // null and this throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Runs the sign-in screen that host started for a result and hands its answer back; returns the request code. */
    private static int followSignIn(Activity host) throws ClassNotFoundException {
        // Pops the most recent start-for-result along with its request code.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // it finishes in onCreate, so it is never resumed
        Activity signIn = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).create().get();
        // Only a sign-in that has already finished has a result to hand back.
        assertTrue(signIn.isFinishing());
        // Passes the sign-in's result code and data back to the host, as the system would when the
        // sign-in closes.
        shadowOf(host).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        return started.requestCode;
    }

    private static void sendCode(Activity screen) {
        // Resetting first means the wait can only pass on a toast raised by this tap.
        ShadowToast.reset();
        tap(screen.findViewById(R.id.tv_get_validate_code));
        waitFor(() -> screen.getString(R.string.verification_code_sended).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theLoginSheetsGoogleAndFacebookSignInSayTheyAreNotAvailableAndABindStopsWaiting() throws Exception {
        FragmentActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The three arrays are read by the same index: each button, its provider's name in the
        // toast, and the request code its sign-in must carry.
        int[] buttons = {R.id.btn_first, R.id.btn_second};
        String[] providers = {"Google", "Facebook"};
        int[] requestCodes = {8001, 64206};
        for (int i = 0; i < 2; i++) {
            tap(settings.findViewById(R.id.itemAccountManage)); // logged out: the login sheet
            idle();
            Dialog sheet = ShadowDialog.getLatestDialog();
            tap(sheet.findViewById(buttons[i]));
            idle();
            // The sheet closes once a provider is picked.
            assertFalse(sheet.isShowing());
            assertEquals(requestCodes[i], followSignIn(settings));
            assertEquals(providers[i] + " sign-in is not available", ShadowToast.getTextOfLatestToast());
            // A refused sign-in leaves the user logged out, so the next round opens the sheet
            // again.
            assertFalse(UserCache.getInstance().isUserLogin());
        }

        // a visitor's Facebook bind waits on its sign-in, whose answer without an account ends the wait
        Intent intent = new Intent(app, LoginOverseasActivity.class).putExtra("EXTRA_IS_SHOW_TOURIST", true);
        Activity login = Robolectric.buildActivity(LoginOverseasActivity.class, intent).setup().get();
        // Skipping login and then giving up in the dialog ends as a visitor, after which the login
        // screen finishes.
        tap(login.findViewById(R.id.tv_tourist));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_give_up));
        waitFor(login::isFinishing);
        tap(settings.findViewById(R.id.itemAccountManage));
        // As a visitor, the same item now starts the account manager instead of showing the sheet.
        Activity manager = next(settings);
        AccountManagerItemView facebook = manager.findViewById(R.id.item_facebook);
        // The provider row offers bind only after the account state has loaded.
        waitFor(() -> manager.getString(R.string.bind).equals(facebook.getDesc()));
        tap(facebook);
        Dialog binding = ShadowDialog.getLatestDialog();
        // The bind dialog stays up while the provider's sign-in is pending.
        assertTrue(binding.isShowing());
        assertEquals(64206, followSignIn(manager));
        // The answer without an account closes the dialog and leaves the row unbound.
        assertFalse(binding.isShowing());
        assertEquals(manager.getString(R.string.bind), facebook.getDesc());
    }

    @Test
    public void aDoubleTapOnTheLoginSheetStartsOneSignIn() throws Exception {
        FragmentActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(settings.findViewById(R.id.itemAccountManage)); // logged out: the login sheet
        idle();
        android.view.View google = ShadowDialog.getLatestDialog().findViewById(R.id.btn_first);
        tap(google);
        // Both taps land within the sheet's delay, yet only one request for a result may be
        // started.
        tap(google); // again, within the sheet's 100 ms delay
        idle();
        assertEquals(8001, followSignIn(settings));
        // The first sign-in was already popped, so any second request would still be queued here.
        assertEquals(null, shadowOf(settings).getNextStartedActivityForResult()); // no second sign-in
    }

    @Test
    public void theVipPagesPurchaseIsNotBoughtAndRestoreFindsNothing() throws Exception {
        // Starts on page 2, the Mine page, where the open-VIP button is.
        FragmentActivity home = Robolectric.buildActivity(MainActivityForZuotu.class, new Intent(app, MainActivityForZuotu.class).putExtra("EXTRA_PAGE_INDEX", 2)).setup().get();
        idle();
        tap(home.findViewById(R.id.txt_open_vip));
        Activity vip = next(home);
        idle();
        tap(vip.findViewById(R.id.btn_continue));
        idle();
        // String.valueOf turns a missing toast into "null", so the check fails instead of
        // throwing.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("was not bought"));
        assertFalse(UserCache.getInstance().isVip());
        tap(vip.findViewById(R.id.txt_restore));
        // Captured before the idle, so the check afterwards can see the restoring dialog close.
        Dialog restoring = ShadowDialog.getLatestDialog();
        idle();
        assertEquals("No Google Play purchases to restore", ShadowToast.getTextOfLatestToast());
        assertFalse(restoring.isShowing());
        assertFalse(vip.isFinishing());
    }

    @Test
    public void anEmailAccountIsRegisteredAfterAWrongCodeAndLogsInWithItsPassword() throws Exception {
        String email = "reader@poster.example";
        Activity login = Robolectric.buildActivity(LoginOverseasActivity.class).setup().get();
        tap(login.findViewById(R.id.tv_register));
        // Register is started for a result, which the login screen acts on below.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        Activity register = Robolectric.buildActivity(RegisterOrBindOverseasActivity.class, started.intent).setup().get();
        ((EditText) register.findViewById(R.id.et_email_address)).setText(email);
        sendCode(register);
        ((EditText) register.findViewById(R.id.et_password)).setText("secret12");
        ((EditText) register.findViewById(R.id.et_verification_code)).setText("0" + server.lastValidateCode(email));
        // The code typed before this tap is the server's last code with a "0" in front, so it
        // differs from the issued one and must be refused.
        tap(register.findViewById(R.id.tv_confirm));
        waitFor(() -> "wrong validate code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        ((EditText) register.findViewById(R.id.et_verification_code)).setText(server.lastValidateCode(email));
        tap(register.findViewById(R.id.tv_confirm));
        // With the right code, registration finishes the screen and logs the new user in.
        waitFor(register::isFinishing);
        assertTrue(UserCache.getInstance().isUserLogin());
        // Kept so the password login below can be shown to reach the same account.
        long userId = UserCache.getInstance().getUserInfo().getUserId();
        // Handing register's result back makes the login screen finish as well.
        shadowOf(login).receiveResult(started.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertTrue(login.isFinishing());

        // Logs out, so the next login has to go through the password.
        UserCache.getInstance().clearUserInfo();
        Activity again = Robolectric.buildActivity(LoginOverseasActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.et_email_address)).setText(email);
        // Login needs the agreement ticked and password mode selected before it is tapped.
        tap(again.findViewById(R.id.cb_protocol)); // ticks the agreement
        tap(again.findViewById(R.id.tv_checkout_login_type)); // password mode
        ((EditText) again.findViewById(R.id.et_password)).setText("secret12");
        tap(again.findViewById(R.id.tv_login));
        waitFor(again::isFinishing);
        // The same user id shows the password reached the account that was just registered.
        assertEquals(userId, UserCache.getInstance().getUserInfo().getUserId());
    }

    @Test
    public void aVisitorBindsAnEmailFromTheAccountManager() throws Exception {
        String email = "visitor@poster.example";
        Intent intent = new Intent(app, LoginOverseasActivity.class).putExtra("EXTRA_IS_SHOW_TOURIST", true);
        Activity login = Robolectric.buildActivity(LoginOverseasActivity.class, intent).setup().get();
        tap(login.findViewById(R.id.tv_tourist));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_give_up));
        waitFor(login::isFinishing);
        // The user is a visitor here, which is the state the email bind applies to.
        assertTrue(UserCache.getInstance().isVisitor());

        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(settings.findViewById(R.id.itemAccountManage));
        Activity manager = next(settings);
        AccountManagerItemView emailItem = manager.findViewById(R.id.item_email);
        // The email row must offer the bind before it is tapped.
        waitFor(() -> manager.getString(R.string.bind_email).equals(emailItem.getDesc()));
        tap(emailItem);
        Activity bind = next(manager);
        ((EditText) bind.findViewById(R.id.et_email_address)).setText(email);
        sendCode(bind);
        ((EditText) bind.findViewById(R.id.et_verification_code)).setText(server.lastValidateCode(email));
        tap(bind.findViewById(R.id.tv_confirm));
        waitFor(bind::isFinishing);
        assertEquals(bind.getString(R.string.bind_succeed), ShadowToast.getTextOfLatestToast());
        // Binding an email turns the visitor into a regular account.
        assertFalse(UserCache.getInstance().isVisitor());
        // A newly opened account manager must now offer to change the bound email.
        tap(settings.findViewById(R.id.itemAccountManage));
        Activity changed = next(settings);
        AccountManagerItemView item = changed.findViewById(R.id.item_email);
        waitFor(() -> changed.getString(R.string.change_bind).equals(item.getDesc()));
    }
}
