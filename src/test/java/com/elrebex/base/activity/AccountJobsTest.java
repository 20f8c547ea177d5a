package com.elrebex.base.activity;

import static backend.StandInTests.request;

import static backend.StandInTests.tap;
import static backend.StandInTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.config.FeatureFlags;
import app.network.ApiManager;
import app.network.RequestHelper;
import backend.StandInJobs;
import backend.StandInServer;
import com.elrebex.base.R;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AccountUtil;
import com.elrebex.base.util.AppUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;
import retrofit2.Response;

/** Third-party and overseas login, password reset, profile and business card. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends StandInJobs {
    @Before
    public void setUp() {
        UserCache.getInstance().clearBusinessInfo();
        PreferenceUtils.putInt("PREF_LAST_LOGIN_TYPE", 4); // the phone form, not one-key login
    }

    @After
    public void resetFlag() {
        // The overseas flag is a static field, and test classes share one JVM: left on, it would
        // make every later test run as the overseas edition.
        FeatureFlags.isEnabled = false;
    }

    /** Logs in by SMS code through the API, as LoginActivity's code login does. */
    static void codeLogin(StandInServer server, String phone) {
        ValidateCodeModel code = (ValidateCodeModel) request(ApiManager.getInstance().getApiService().getValidateCodeByPhone(phone, "login", "sign"));
        UserInfo user = (UserInfo) request(ApiManager.getInstance().getApiService().validateCodeLogin(code.getValidateId(), server.lastValidateCode(phone)));
        // onLoginSuccess stores the user as the app's own login does. The wait holds until the
        // business info, cleared in setUp, is filled again, so a caller starts only once the login
        // has settled.
        AccountUtil.onLoginSuccess(RuntimeEnvironment.getApplication(), user);
        waitFor(() -> UserCache.getInstance().getBusinessInfo() != null);
    }

    /** Clicks the view under root that shows text (an option popup row, a dialog button). */
    static boolean clickText(View root, String text) {
        // Depth first, in child order: the first TextView whose text equals the given text, span
        // or not, is tapped and the search stops. The result is false when nothing matches, which
        // callers assert on.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) { tap(root); return true; }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Touches the drawn icon row this far from its centre, as a finger does: ThirdAccountLayout draws its icons and answers touches. */
    private static void touch(View row, int fromCentre) {
        // A frame first, so the previous step's layout is in place before the row is checked and
        // drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        assertTrue(row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        row.draw(new Canvas(Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888))); // a frame draws it: onDraw places the icons
        // The point is taken on the row's last pixel row, inside its bounds, and offset from the
        // middle. For example, a row 360 px wide and 48 px high with fromCentre 0 is touched at
        // (180, 47).
        float x = row.getWidth() / 2f + fromCentre, y = row.getHeight() - 1;
        // A DOWN and then an UP at the same point, with event times 10 ms apart and meta state 0,
        // make one tap.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the touch posted, such as a toast or a screen being started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sendCode(Activity screen, int button) {
        // After a reset there is no latest toast, so an earlier toast with the same text can't end
        // the wait.
        ShadowToast.reset();
        tap(screen.findViewById(button));
        waitFor(() -> screen.getString(R.string.verification_code_sended).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void wechatLoginReachesTheSignInStandInWhichIsNotAvailableAndQqNeedsItsApp() {
        // A package installed under this name lets the WeChat tap go on to its sign-in. QQ gets no
        // package, so its tap below ends at the install prompt.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View icons = login.findViewById(R.id.account_layout);
        // The QQ icon's bitmap width places the touch. With an icon w px wide, the WeChat point
        // lies 56 dp plus w/2 left of the middle; at a density of 1 with w = 80, that is -96.
        int iconWidth = BitmapFactory.decodeResource(login.getResources(), R.drawable.login_icon_qq).getWidth();
        touch(icons, -DisplayUtils.dpToPx(56) - iconWidth / 2); // WeChat, left of QQ
        // the agreement is not ticked yet: the consent alert comes first
        assertEquals(View.VISIBLE, login.findViewById(R.id.customv_privacy_alert).getVisibility());
        tap(login.findViewById(R.id.txt_agree_and_use));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("not available"));
        touch(icons, 0); // QQ, in the middle
        // The agreement is given by now, so this tap goes straight to the install check, and its
        // toast is already shown after the idle in touch.
        assertEquals(login.getString(R.string.please_install_qq), ShadowToast.getTextOfLatestToast());
        assertFalse(UserCache.getInstance().isUserLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void overseasLoginByEmailCodeAfterAWrongPasswordAndTheSheetsSignInIsNotAvailable() {
        FeatureFlags.isEnabled = true; // the overseas edition
        // Any FragmentActivity can host openLogin. In the overseas edition it shows a sheet of
        // sign-in choices as a dialog, read below as the latest dialog.
        FragmentActivity main = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        NavigationUtils.openLogin(main);
        // 200 ms of the looper's clock lets the sheet's showing and the work it posts run before
        // its button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(sheet.findViewById(R.id.btn_first)); // Google sign-in: its stand-in is not available
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(sheet.isShowing());
        assertFalse(UserCache.getInstance().isUserLogin());

        String email = "fan@poster.example";
        // The overseas login screen is built directly, not from the sheet, which closed without
        // logging in.
        Activity login = Robolectric.buildActivity(LoginOverseasActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email_address)).setText(email);
        // A tap rather than setChecked, so the box's click handling runs as it does for a user.
        tap(login.findViewById(R.id.cb_protocol)); // ticks the agreement
        tap(login.findViewById(R.id.tv_checkout_login_type)); // password mode
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        tap(login.findViewById(R.id.tv_login));
        // The password attempt fails, and the server's message comes back as a toast.
        waitFor(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        tap(login.findViewById(R.id.tv_checkout_login_type)); // code mode
        sendCode(login, R.id.tv_verification_code);
        ((EditText) login.findViewById(R.id.et_password)).setText(server.lastValidateCode(email));
        tap(login.findViewById(R.id.tv_login));
        waitFor(login::isFinishing);
        assertTrue(UserCache.getInstance().isUserLogin());
    }

    @Test
    public void visitorLogsInFromTheOverseasScreen() {
        FeatureFlags.isEnabled = true;
        // The extra asks the screen to offer the visitor entry that the test taps.
        Intent intent = new Intent(app, LoginOverseasActivity.class).putExtra("EXTRA_IS_SHOW_TOURIST", true);
        Activity login = Robolectric.buildActivity(LoginOverseasActivity.class, intent).setup().get();
        tap(login.findViewById(R.id.tv_tourist));
        // Choosing to give up the real login still logs a visitor in, so isUserLogin holds once
        // the screen finishes.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_give_up)); // continue as a visitor
        waitFor(login::isFinishing);
        assertTrue(UserCache.getInstance().isUserLogin());
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() {
        // Each test uses its own phone number: the server lives for the whole class, so accounts
        // would otherwise carry over from test to test.
        String phone = "13800000157";
        codeLogin(server, phone);
        // The account now exists; clearing the cache logs out locally, so the login screen opens
        // fresh.
        UserCache.getInstance().clearUserInfo();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.tv_forget_password));
        // The reset screen is built from the intent the login screen started, so it gets the same
        // extras as on a device.
        Intent intent = shadowOf(login).getNextStartedActivity();
        Activity reset = Robolectric.buildActivity(RegisterOrBindActivity.class, intent).setup().get();
        ((EditText) reset.findViewById(R.id.et_phone_number)).setText(phone);
        sendCode(reset, R.id.tv_get_validate_code);
        ((EditText) reset.findViewById(R.id.et_verification_code)).setText(server.lastValidateCode(phone));
        ((EditText) reset.findViewById(R.id.et_password)).setText("abc");
        tap(reset.findViewById(R.id.tv_confirm));
        // The check comes right after the tap with no wait, so "abc" is refused on the screen
        // itself, before any request goes out.
        assertEquals(reset.getString(R.string.please_input_password2), ShadowToast.getTextOfLatestToast());
        ((EditText) reset.findViewById(R.id.et_password)).setText("newpass1");
        tap(reset.findViewById(R.id.tv_confirm));
        waitFor(reset::isFinishing);
        assertEquals(reset.getString(R.string.password_reset_succeed), ShadowToast.getTextOfLatestToast());
        // The new password is sent hashed, as the app sends it. request gives null on failure, so
        // a non-null answer means the server took the new password.
        assertNotNull(request(ApiManager.getInstance().getApiService().passwordLogin(phone, AppUtils.hash("newpass1"))));
    }

    @Test
    public void profileAvatarGenderAndBirthdayAreSaved() throws Exception {
        codeLogin(server, "13800000159");
        Activity profile = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        // A real 64x64 PNG in the cache directory, whose path is handed back below as the picker's
        // choice.
        File photo = new File(app.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tap(profile.findViewById(R.id.conAvatar));
        Intent picker = shadowOf(profile).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The picker's answer is faked with the list extra the profile reads; receiving it makes
        // the profile start the crop screen.
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_PHOTO_PATH_LIST", picked));
        Intent cropIntent = shadowOf(profile).getNextStartedActivity();
        Activity crop = Robolectric.buildActivity(PhotoCropActivity.class, cropIntent).setup().get();
        // Lets the crop screen load the photo before its confirm button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tap(crop.findViewById(R.id.tv_right));
        waitFor(crop::isFinishing);
        // The crop result goes back to the profile, which now holds the new avatar to upload on
        // save.
        shadowOf(profile).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        tap(profile.findViewById(R.id.conSex));
        // The sex options open in a popup window; clickText finds the female row in its content
        // and fails the test if there is none.
        assertTrue(clickText(shadowOf(app).getLatestPopupWindow().getContentView(), profile.getString(R.string.female)));
        tap(profile.findViewById(R.id.conAge));
        Dialog birth = ShadowDialog.getLatestDialog();
        ((DatePicker) birth.findViewById(R.id.datepicker)).updateDate(java.time.LocalDate.now().getYear() - 20, 0, 1);
        tap(birth.findViewById(R.id.btn_ok));
        assertEquals("20", ((TextView) profile.findViewById(R.id.tvAge)).getText().toString());

        tap(profile.findViewById(R.id.tv_right));
        // Saving sends the profile. The wait is on the cache being refreshed with age 20, and the
        // female choice is then stored as sex 1, with an avatar URL.
        waitFor(() -> UserCache.getInstance().getUserInfo().getUserAge() == 20);
        assertEquals(1, UserCache.getInstance().getUserInfo().getSex());
        assertFalse(UserCache.getInstance().getUserInfo().getUserImg().isEmpty());
    }

    @Test
    public void businessCardBrandIsSavedAndResetClearsIt() {
        codeLogin(server, "13800000160");
        Activity card = Robolectric.buildActivity(BusinessialDataActivity.class).setup().get();
        tap(card.findViewById(R.id.llayout_brandname));
        Intent editIntent = shadowOf(card).getNextStartedActivity();
        Activity edit = Robolectric.buildActivity(InfoEditActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.et_string)).setText("Lime Ink");
        tap(edit.findViewById(R.id.txt_confirm));
        // InfoEditActivity's result goes back by hand, and the card then saves the brand to the
        // server and to the cache.
        shadowOf(card).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> "Lime Ink".equals(UserCache.getInstance().getBusinessInfo().brand));
        TextView brand = card.findViewById(R.id.txt_brandname);
        // The label is updated apart from the cache, so it gets a wait of its own.
        waitFor(() -> "Lime Ink".equals(brand.getText().toString()));

        tap(card.findViewById(R.id.txt_reset));
        // Reset asks for confirmation first; tv_save confirms it, and the brand label empties.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_save));
        waitFor(() -> brand.getText().length() == 0);
    }
}
