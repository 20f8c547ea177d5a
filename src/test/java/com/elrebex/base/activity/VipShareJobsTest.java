/*
 * Robolectric tests for the VIP purchase screens, VIP prompts and promotions, and the share
 * sheets, each run against the server from StandInJobs. Most tests log in with codeLogin, build a
 * host screen, and drive it with taps. Their asserts check started intents, the JSON of
 * server.lastOrder(), toast counts, clipboard contents or UserCache state. The shown overloads
 * idle 200 ms and then find a fragment by type, next builds whatever activity was started last,
 * enterCode drives InfoEditActivity, and aliOrder pays and returns the order. Singletons such as
 * UserCache, DesignEditManager, FeatureFlags and the static loading dialog keep their state across
 * tests, so setUp and resetFlag clear them. Every payment asserts an UNPAID order and a user who
 * is still not VIP.
 */
package com.elrebex.base.activity;

import static backend.StandInTests.tap;
import static backend.StandInTests.waitFor;
import static com.elrebex.base.activity.AccountJobsTest.codeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.BaseApplication;
import app.config.FeatureFlags;
import app.editor.AppConfigManager;
import app.editor.DesignEditManager;
import app.editor.ToolMenuManager;
import app.editor.VipPromotionManager;
import app.h5.H5Bridge;
import app.network.ApiManager;
import app.popup.UnlockPromptPopup;
import backend.StandInJobs;
import com.elrebex.base.R;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.ui.dialog.AIWritingShareDialog;
import com.elrebex.base.ui.dialog.DesignSaveAndShareDialog;
import com.elrebex.base.ui.dialog.InviteCodeShareDialog;
import com.elrebex.base.ui.dialog.QuotaPromptDialog;
import com.elrebex.base.ui.dialog.UnlockH5RightsDialog;
import com.elrebex.base.ui.dialog.VipDialog;
import com.elrebex.base.ui.dialog.VipInviteDialog;
import com.elrebex.base.ui.popupWindow.Vip3DayTrialWindow;
import com.elrebex.base.ui.popupWindow.VipDiscountWindow;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.NavigationUtils;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The VIP page, payment stand-ins, VIP prompts and promotions, and sharing. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp") // a phone's screen, as the start has it (launcher.StartProgram)
public class VipShareJobsTest extends StandInJobs {
    /**
     * Each test starts from cleared cached user data. The preview dialog is nulled by reflection
     * so the next preview builds a new one; the old one would still hold the last tap time it
     * rejects repeat taps by.
     */
    @Before
    public void setUp() {
        UserCache.getInstance().clearBusinessInfo();
        // the one preview dialog outlives a test, with its last tap's time
        org.robolectric.util.ReflectionHelpers.setField(DesignEditManager.getInstance(), "previewDialog", null);
    }

    @After
    public void resetFlag() {
        // Turns the overseas flag back off so it cannot leak into the next test.
        FeatureFlags.isEnabled = false;
        com.elrebex.base.util.LoadingDialogUtils.dismiss(); // a static dialog: let it go with this test's windows
    }

    /** Taps the first view under root that listens for clicks and holds a text view showing text. */
    static boolean tapText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    tap(v);
                    return true;
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (tapText(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * The activity and parent-fragment overloads both funnel into the FragmentManager version
     * below.
     */
    private static <T extends Fragment> T shown(FragmentActivity host, Class<T> type) {
        return shown(host.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T shown(Fragment parent, Class<T> type) {
        return shown(parent.getChildFragmentManager(), type);
    }

    private static <T extends Fragment> T shown(androidx.fragment.app.FragmentManager manager, Class<T> type) {
        // Idling first lets pending fragment commits and enter animations run. The first fragment
        // of the type wins; if none exists, an AssertionError names the missing type.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        for (Fragment f : manager.getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    private static Activity next(Activity from) throws ClassNotFoundException {
        // Consumes the started intent, so a later getNextStartedActivity call sees the one after
        // it. The class is loaded by name, so any started activity can be built and set up.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Enters text on the InfoEditActivity a VIP page option opened and hands its result back. */
    private static void enterCode(Activity vip, String option, String code) {
        // The more button opens a popup, and the option is found in its content by its text.
        tap(vip.findViewById(R.id.imgv_more));
        assertTrue(tapText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), option));
        Intent intent = shadowOf(vip).getNextStartedActivity();
        Activity edit = Robolectric.buildActivity(InfoEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_string)).setText(code);
        tap(edit.findViewById(R.id.txt_confirm));
        // The edit screen's result is handed back to the VIP page, which applies the code.
        shadowOf(vip).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /**
     * Registers a package with that name in the shadow package manager, so install checks for it
     * find it. It is package-visible so other tests can use it too.
     */
    static void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    private static String sharedText(Activity host) {
        Intent chooser = shadowOf(host).getNextStartedActivity();
        // Sharing must go through a chooser; the text is read from the intent wrapped inside it.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void vipPageComboWithACouponGoesToUnpaidAlipayAndWechatOrders() throws Exception {
        codeLogin(server, "13800000161");
        Activity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        TextView price = vip.findViewById(R.id.txt_vip_price);
        waitFor(() -> "¥30".equals(price.getText().toString())); // the first combo is chosen
        assertEquals(vip.getString(R.string.not_open_individual_vip), ((TextView) vip.findViewById(R.id.txt_useful_date)).getText().toString()); // never had VIP
        assertEquals(vip.getString(R.string.open_immediately), ((TextView) vip.findViewById(R.id.txt_commit_order)).getText().toString());
        // The member-count control is hidden because the chosen combo is not the enterprise one.
        assertFalse(vip.findViewById(R.id.imgv_add_buyer_number).isShown()); // the member count is the enterprise combo's
        RecyclerView list = vip.findViewById(R.id.recyv_vip_price);
        // Waits for more than one plan and a finished layout, so tapText finds the plan rows on
        // screen.
        waitFor(() -> list.getChildCount() > 1 && !list.isLayoutRequested()); // the plans are laid out
        assertTrue(tapText(list, "Yearly")); // shown beside the first combo
        assertEquals("¥198", price.getText().toString());
        // The coupon is entered before ordering so that it applies to the yearly plan's order.
        enterCode(vip, vip.getString(R.string.input_coupon_code), "SAVE5");

        tap(vip.findViewById(R.id.txt_commit_order));
        Activity pay = next(vip);
        // The payment screen shows the plan's full 198, while the order sent to the server carries
        // 198 − 5 = 193.
        assertEquals("198元", ((TextView) pay.findViewById(R.id.tv_price)).getText().toString());
        JsonObject order = aliOrder(pay, 2);
        assertEquals("ali", order.get("channel").getAsString());
        assertEquals("193", order.get("amount").getAsString()); // the coupon's 5 off
        assertEquals("UNPAID", order.get("status").getAsString());
        // Switching channel and paying again makes a second order. The wait ends once the latest
        // order's channel is the new one.
        tap(pay.findViewById(R.id.tv_wx_pay));
        tap(pay.findViewById(R.id.tv_pay));
        waitFor(() -> "wx".equals(server.lastOrder().get("channel").getAsString()));
        // A second of looper time passes, yet the screen stays open and the user is still not VIP,
        // because the order was never paid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(pay.isFinishing());
        assertFalse(UserCache.getInstance().isVip());
    }

    @Test
    public void enterpriseTabOrdersTheConfirmedMembersWithTheCoupon() throws Exception {
        codeLogin(server, "13800000167");
        Activity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        TextView price = vip.findViewById(R.id.txt_vip_price);
        waitFor(() -> "¥30".equals(price.getText().toString()));
        enterCode(vip, vip.getString(R.string.input_coupon_code), "SAVE5");
        tap(vip.findViewById(R.id.clayout_enterprise_vip));
        // Choosing the enterprise tab hides the open-VIP block until the member count is
        // confirmed.
        waitFor(() -> vip.findViewById(R.id.llayout_open_vip).getVisibility() == View.GONE); // the per-member combo asks for the count
        assertFalse(vip.findViewById(R.id.txt_commit_order).isShown()); // no order before the count is confirmed
        // Reducing at the minimum of 2 leaves 2, and one add makes 3, which the next assert
        // checks.
        tap(vip.findViewById(R.id.imgv_reduce_buyer_number)); // 2 is the least
        tap(vip.findViewById(R.id.imgv_add_buyer_number));
        assertEquals("3", ((TextView) vip.findViewById(R.id.txt_buyer_number)).getText().toString());
        tap(vip.findViewById(R.id.txt_confirm_buyer_number));
        // 3 × 99 = 297, minus the coupon's 5, gives 292, and the payment screen must show the same
        // amount.
        waitFor(() -> "¥292".equals(price.getText().toString())); // 3 x 99, less the coupon's 5
        tap(vip.findViewById(R.id.txt_commit_order));
        assertEquals("292元", ((TextView) next(vip).findViewById(R.id.tv_price)).getText().toString());
    }

    @Test
    public void activationCodeFromTheServerMakesTheUserVipAndAWrongOneShowsTheMessage() {
        codeLogin(server, "13800000162");
        Activity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        enterCode(vip, vip.getString(R.string.input_activate_code), "NOT-A-CODE");
        // The wrong code only shows the server's message and leaves the user without VIP. The same
        // page then takes the valid code.
        waitFor(() -> "invalid cdkey".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserCache.getInstance().isVip());
        enterCode(vip, vip.getString(R.string.input_activate_code), "VIP-TEST-31");
        waitFor(() -> UserCache.getInstance().isVip());
    }

    @Test
    public void discountWindowStartsTheCountdownAndTheVipPageShowsTheDiscountedPrice() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Attaching a main activity runs the discount check, which shows VipDiscountWindow on this
        // host.
        BaseApplication.getInstance().attachMainActivity(host); // the home screen's discount check
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        DialogFragment window = shown(host, VipDiscountWindow.class);
        tap(window.getDialog().findViewById(R.id.txt_vip_discount_use));
        Activity vip = next(host);
        // The VIP page is told it came from the discount popup.
        assertEquals("vippage_vip_discount_pop", vip.getIntent().getStringExtra("EXTRA_LAUNCH_SOURCE"));
        TextView price = vip.findViewById(R.id.txt_vip_price);
        // The page shows the discounted ¥24 and reveals its discount block.
        waitFor(() -> "¥24".equals(price.getText().toString()));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.llayout_vip_discount_content).getVisibility());
    }

    @Test
    public void vipDialogQuotaAndUnlockPromptsLeadToPaymentOrTheVipPage() {
        codeLogin(server, "13800000163");
        FragmentActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        NavigationUtils.showVipDialog(host, 0, "unknown", "");
        VipDialog dialog = shown(host, VipDialog.class);
        TextView payText = dialog.getView().findViewById(R.id.txt_pay);
        // Waits until the dialog's price has loaded before paying.
        waitFor(() -> payText.getText().toString().contains("¥"));
        tap(dialog.getView().findViewById(R.id.btn_pay));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(PaymentMethodActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // The quota prompt's VIP button opens the VIP page instead of the payment screen.
        QuotaPromptDialog.showQuotaPrompt(host.getSupportFragmentManager(), host.getString(R.string.ai_background_quota_used_up));
        tap(shown(host, QuotaPromptDialog.class).getView().findViewById(R.id.txt_vip));
        assertEquals(VipActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        UnlockPromptPopup popup = new UnlockPromptPopup(host);
        // The popup must be on screen for its button tap to count. Tapping it starts the VIP page
        // with the unlock source and dismisses the popup.
        popup.showAtLocation(host.getWindow().getDecorView(), android.view.Gravity.BOTTOM, 0, 0);
        tap(popup.getContentView().findViewById(R.id.txt_experience));
        assertEquals("vippage_unlock_pop", shadowOf(host).getNextStartedActivity().getStringExtra("EXTRA_LAUNCH_SOURCE"));
        assertFalse(popup.isShowing());
        assertFalse(UserCache.getInstance().isVip());
    }

    @Test
    public void overseasVipGoesToTheGooglePlayStandInAndStaysUnpaid() {
        // With the flag on, the overseas screens are used; resetFlag turns it off after the test.
        FeatureFlags.isEnabled = true;
        codeLogin(server, "13800000164");
        FragmentActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Under the flag, openVipDefault starts VipOverseasActivity, which is built from that
        // intent.
        NavigationUtils.openVipDefault(host, "unknown");
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity vip = Robolectric.buildActivity(VipOverseasActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Neither continue nor restore completes a purchase, so the page stays open.
        tap(vip.findViewById(R.id.btn_continue));
        tap(vip.findViewById(R.id.txt_restore));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(vip.isFinishing());
        VipPromotionManager.getInstance().showPromotion(host); // overseas: the 3-day trial offer
        Vip3DayTrialWindow trial = shown(host, Vip3DayTrialWindow.class);
        tap(trial.getView().findViewById(R.id.txt_vip_discount_use)); // to the Google Play stand-in
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the offer removes the trial window; the user stays non-VIP.
        assertFalse(trial.isAdded()); // the offer is gone
        assertFalse(UserCache.getInstance().isVip());
    }

    /**
     * Fetches template 2001's detail. The error handler does nothing and leaves the slot null, so
     * a failed request shows up only as waitFor never ending its wait.
     */
    private static DesignTemplateContent h5Template() {
        DesignTemplateContent[] template = {null};
        ApiManager.getInstance().getTemplateDetail(2001).subscribe(r -> template[0] = r.getResult(), e -> { });
        waitFor(() -> template[0] != null);
        return template[0];
    }

    /** The H5 template's preview, its start button, and the unlock sheet it shows. */
    private static UnlockH5RightsDialog startH5Design(FragmentActivity host, DesignTemplateContent h5) {
        // Opens the preview, taps its start button, and returns the unlock sheet that shows next.
        DesignEditManager.getInstance().showDesignPreviewDefault(host.getSupportFragmentManager(), h5, 0, 0, false, false, null);
        tap(shown(host, com.elrebex.base.ui.dialog.DesignContentPreviewDialog.class).getView().findViewById(R.id.txt_start_design));
        return shown(host, UnlockH5RightsDialog.class);
    }

    /** Pays on the payment screen with Alipay and returns the order the stand-in made (unpaid). */
    private static JsonObject aliOrder(Activity pay, long productId) {
        // Chooses one channel and pays, then waits until the latest order belongs to the product
        // asked for.
        tap(pay.findViewById(R.id.tv_ali_pay));
        tap(pay.findViewById(R.id.tv_pay));
        waitFor(() -> server.lastOrder() != null && server.lastOrder().get("productId").getAsLong() == productId);
        // A second later the payment screen is still open: the order stays unpaid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(pay.isFinishing());
        return server.lastOrder();
    }

    @Test
    public void h5TemplateIsUnlockedWithQuotaAndOpensTheH5Editor() throws Exception {
        codeLogin(server, "13800000165");
        FragmentActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        UnlockH5RightsDialog unlock = startH5Design(host, h5Template());
        // A user with quota sees the unlock area. Tapping it opens H5EditActivity.
        assertEquals(View.VISIBLE, unlock.getView().findViewById(R.id.clayout_unlock).getVisibility());
        tap(unlock.getView().findViewById(R.id.clayout_unlock));
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent editor = shadowOf(host).getNextStartedActivity();
        assertEquals(H5EditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor URL must end with this template's id and the same code that is passed as
        // EXTRA_CODE.
        assertTrue(editor.getStringExtra("EXTRA_WEB_URL").endsWith("templateId=2001&code=" + editor.getStringExtra("EXTRA_CODE"))); // the code issued to this user
    }

    @Test
    public void unlockSheetClosedBeforeItsPriceArrivesShowsNoError() {
        codeLogin(server, "13800000179");
        FragmentActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        DesignTemplateContent h5 = h5Template();
        // Toast count taken before the sheet opens, so any error toast caused by the late reply
        // raises it.
        int toasts = ShadowToast.shownToastCount();
        // Holding the server's monitor keeps its price reply waiting until the sheet is closed
        // inside this block.
        synchronized (server) { // the stand-in answers the price only once the sheet is closed
            UnlockH5RightsDialog unlock = startH5Design(host, h5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the close button shows
            tap(unlock.getView().findViewById(R.id.imgv_close));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertFalse(unlock.isAdded());
        }
        backend.StandInTests.settle(500); // order/getPrice
        // Once the reply has settled, the count must be unchanged. On failure the message shows
        // the latest toast text.
        assertEquals(String.valueOf(ShadowToast.getTextOfLatestToast()), toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void inviteDialogClosedBeforeItsCodeArrivesShowsNoError() {
        codeLogin(server, "13800000181");
        FragmentActivity home = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Attaching starts the discount window, which is waited for so it does not appear in the
        // middle of the test.
        BaseApplication.getInstance().attachMainActivity(home); // the discount window starts its countdown
        shown(home, VipDiscountWindow.class);
        // Zero creation quota makes the generate button send the user to the VIP page.
        UserCache.getInstance().getUserInfo().setCreationQuota(0);
        Intent intent = new Intent(home, AIWritingSettingActivity.class).putExtra("EXTRA_AI_WRITING_CONFIG_ID", 0);
        FragmentActivity settings = Robolectric.buildActivity(AIWritingSettingActivity.class, intent).setup().get();
        ((EditText) settings.findViewById(R.id.et_keyword)).setText("coffee");
        tap(settings.findViewById(R.id.llayout_generate)); // no quota: the VIP page
        // The VIP page is built and torn down without paying, after which the settings screen
        // shows VipInviteDialog.
        Robolectric.buildActivity(VipActivity.class, shadowOf(settings).getNextStartedActivity()).setup().pause().stop().destroy(); // left unpaid
        VipInviteDialog invite = shown(settings, VipInviteDialog.class);
        int toasts = ShadowToast.shownToastCount();
        synchronized (server) { // the stand-in answers the code only once the dialog is closed
            // The invite tap sends the code request, and the dialog is closed while the server
            // still holds the reply.
            tap(invite.getView().findViewById(R.id.txt_invite));
            tap(invite.getView().findViewById(R.id.imgv_close));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertFalse(invite.isAdded());
        }
        backend.StandInTests.settle(500); // invite/getInviteCode, invite/createInviteCode
        assertEquals(String.valueOf(ShadowToast.getTextOfLatestToast()), toasts, ShadowToast.shownToastCount());
        // A dialog closed before its code arrived must not start any web page.
        assertEquals(null, shadowOf(settings).getNextStartedActivity()); // no web page for a closed dialog
    }

    @Test
    public void h5DesignCopiesItsLinkAndSharesTheServersShareUrlToWechat() {
        FragmentActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        DesignTemplateContent template = h5Template();
        DesignEditManager.getInstance().showDesignPreviewDefault(host.getSupportFragmentManager(), template, 0, 0, false, false, null);
        com.elrebex.base.ui.dialog.DesignContentPreviewDialog preview = shown(host, com.elrebex.base.ui.dialog.DesignContentPreviewDialog.class);
        tap(preview.getView().findViewById(R.id.imgv_share)); // the preview's share button opens the share sheet
        View sheet = shown(preview, DesignSaveAndShareDialog.class).getView();
        // Copy link puts the template's H5 URL on the clipboard and shows the copied toast.
        tap(sheet.findViewById(R.id.llayout_copy_link));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(template.getItemList().get(0).getH5URL(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copied_to_pasteboard), ShadowToast.getTextOfLatestToast());

        installWechat();
        // Sharing needs the package installed and the image permission granted before the tap.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES); // allowed earlier
        tap(sheet.findViewById(R.id.llayout_wechat_share));
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertTrue(sharedText(host).contains("h5/view?templateId=2001"));
    }

    @Test
    public void shareSheetKeepsItsDesignAndOptionsWhenTheScreenRotates() {
        // The controller is kept so the screen can be recreated later, as it is on rotation.
        org.robolectric.android.controller.ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        DesignTemplateContent template = h5Template();
        DesignEditManager.getInstance().showDesignPreviewDefault(screen.get().getSupportFragmentManager(), template, 0, 0, false, false, null);
        tap(shown(screen.get(), com.elrebex.base.ui.dialog.DesignContentPreviewDialog.class).getView().findViewById(R.id.imgv_share)); // share only: no save, no team
        // The choreographer is unpaused around recreate and paused again afterwards, so the new
        // window's first frame can arrive.
        org.robolectric.shadows.ShadowChoreographer.setPaused(false); // the new window's first frame comes while recreate waits for it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.recreate(); // the device rotates
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // After recreation the sheet is found again, nested in the preview's child fragments.
        View sheet = shown(shown(screen.get(), com.elrebex.base.ui.dialog.DesignContentPreviewDialog.class), DesignSaveAndShareDialog.class).getView();
        // The sheet opened from the preview still hides team share after rotation.
        assertEquals(View.GONE, sheet.findViewById(R.id.llayout_team_share).getVisibility());
        tap(sheet.findViewById(R.id.llayout_copy_link));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(template.getItemList().get(0).getH5URL(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void overseasMoreShareOfATemplateLeavesTheChoosersImageInPlace() {
        // Registers OkDownload's provider so its downloader has a context for the image fetch.
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class); // OkDownload takes its context from its provider
        FeatureFlags.isEnabled = true;
        FragmentActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        DesignTemplateContent[] poster = {null};
        ApiManager.getInstance().getTemplateDetail(1002).subscribe(r -> poster[0] = r.getResult(), e -> { });
        waitFor(() -> poster[0] != null);
        DesignEditManager.getInstance().showDesignPreviewDefault(host.getSupportFragmentManager(), poster[0], 0, 0, false, false, null);
        com.elrebex.base.ui.dialog.DesignContentPreviewDialog preview = shown(host, com.elrebex.base.ui.dialog.DesignContentPreviewDialog.class);
        tap(preview.getView().findViewById(R.id.imgv_share));
        View sheet = shown(preview, DesignSaveAndShareDialog.class).getView();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES); // allowed earlier
        tap(sheet.findViewById(R.id.llayout_more_share)); // the template's image is downloaded and handed to the chooser
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(host).getNextStartedActivity();
        // The chooser's inner intent carries the downloaded image as EXTRA_STREAM.
        android.net.Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the file named by the URI's last segment must still exist in the pictures
        // directory.
        assertTrue(new java.io.File(com.elrebex.base.util.CacheKeyUtil.getPicturesDirectory(), image.getLastPathSegment()).isFile()); // still there for the app the user picks
    }

    @Test
    public void aiTextIsHandedToTheShareChooser() {
        FragmentActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The sheet is shown directly on a plain host; no server call is involved.
        AIWritingShareDialog.showShareDialog(host.getSupportFragmentManager(), "Spring sale, all posters 20% off");
        tap(shown(host, AIWritingShareDialog.class).getView().findViewById(R.id.llayout_more_share));
        assertEquals("Spring sale, all posters 20% off", sharedText(host));
    }

    @Test
    public void activatedFourCharacterInviteCodeIsSharedToWechat() {
        codeLogin(server, "13800000166");
        installWechat();
        FragmentActivity invite = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
        TextView code = invite.findViewById(R.id.tvInviteCode);
        // Waits for the page's initial not-activated text before activating.
        waitFor(() -> "未激活邀请码".equals(code.getText().toString()));
        tap(invite.findViewById(R.id.conInviteCode)); // activate: the code is made and its share page opens
        waitFor(() -> shadowOf(invite).peekNextStartedActivity() != null);
        assertEquals(WebViewActivity.class.getName(), shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
        // Activation replaces the text with a four-character code.
        assertEquals(4, code.getText().length());
        // Calls the bridge the way the share page would, which brings up InviteCodeShareDialog on
        // this screen.
        new H5Bridge().shareToGetVip("wechat"); // the share page's call
        tap(shown(invite, InviteCodeShareDialog.class).getView().findViewById(R.id.llayout_wechat_share));
        // The shared text must contain the code, preceded by an underscore.
        assertTrue(sharedText(invite).contains("_" + code.getText()));
    }

    @Test
    public void h5TemplateWithTheQuotaUsedUpOffersASinglePaymentThatStaysUnpaid() throws Exception {
        codeLogin(server, "13800000169");
        FragmentActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        DesignTemplateContent h5 = h5Template();
        // Each loop opens the sheet, unlocks, and waits for the editor to start. It then clears
        // the started intents, so the next wait sees only the next editor.
        for (int i = 0; i < 3; i++) { // the three free unlocks (yqx/getDesignUrl uses one each)
            tap(startH5Design(host, h5).getView().findViewById(R.id.clayout_unlock));
            waitFor(() -> shadowOf(host).peekNextStartedActivity() != null); // the H5 editor
            shadowOf(host).clearNextStartedActivities();
            Thread.sleep(1000); // the preview dialog, one for the app, takes one tap a second
        }
        // Refreshes the user from the server until the used-up quota of 0 is visible locally.
        UserCache.getInstance().updateUserInfo();
        waitFor(() -> UserCache.getInstance().getUserInfo().getH5DesignQuota() == 0);
        View sheet = startH5Design(host, h5).getView();
        // With no quota the unlock area is hidden and the VIP and single-payment options show
        // instead.
        assertEquals(View.GONE, sheet.findViewById(R.id.clayout_unlock).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.clayout_vip).getVisibility());
        TextView price = sheet.findViewById(R.id.txt_pay_price); // order/getPrice, productId 0 / productType 10
        // The price text is built with the same format string and "5", so the check does not
        // depend on its wording.
        waitFor(() -> String.format(app.getString(R.string.single_payment_format), "5").equals(price.getText().toString()));
        tap(sheet.findViewById(R.id.clayout_pay));
        // The single payment orders product 0 for 5, and the order stays unpaid.
        JsonObject order = aliOrder(next(host), 0);
        assertEquals("5", order.get("amount").getAsString());
        assertEquals("UNPAID", order.get("status").getAsString());
        // Placing an unpaid order must not restore any quota.
        assertEquals(0, UserCache.getInstance().getUserInfo().getH5DesignQuota());
    }

    @Test
    public void guideVipPageShowsItsTwoPlansAndOrdersTheChosenOneUnpaid() throws Exception {
        codeLogin(server, "13800000168");
        FragmentActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        androidx.viewpager.widget.ViewPager pager = guide.findViewById(R.id.viewPager);
        while (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) tap(guide.findViewById(R.id.txt_next));
        View page = shown(guide, com.elrebex.base.fragment.VipFragment.class).getView();
        RecyclerView plans = page.findViewById(R.id.rv_price_list);
        waitFor(() -> plans.getAdapter().getItemCount() == 2); // common/listVipPrice, cut to the monthly and lifetime plans
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView desc = page.findViewById(R.id.txt_product_desc2);
        // The second plan starts selected; tapping the first plan's label switches the description
        // to the first plan's.
        assertEquals("一次付费，终身享受", desc.getText().toString()); // the second plan is chosen
        assertTrue(tapText(plans, "¥15（0.5元/天）"));
        assertEquals("一个月内无限制使用", desc.getText().toString());
        tap(page.findViewById(R.id.btn_continue));
        Activity pay = next(guide);
        assertEquals("15元", ((TextView) pay.findViewById(R.id.tv_price)).getText().toString());
        // The chosen plan's product id is passed as a long to match the order's productId field.
        assertEquals("UNPAID", aliOrder(pay, 4024599196270656L).get("status").getAsString());
        assertFalse(UserCache.getInstance().isVip());
    }

    /**
     * A logged-in non-member's puzzle of one album photo opens in free mode (7); in the free template window
     * they tap the VIP poster layout, and the page reloads as a VIP template design.
     */
    private static EditActivity freeModeVipDesign(String phone) throws Exception {
        // Logs in as a non-member and pauses the choreographer at 16 ms frames, so layout advances
        // only as the looper is idled.
        codeLogin(server, phone);
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // The same provider and permissions the export needs to read the album and write the
        // image.
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ToolboxJobsTest.albumPhoto("free");
        // A plain FragmentActivity is enough to host openTool. The tool's picker is built from the
        // intent it starts.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ToolMenuManager.getInstance().openTool(home, 9);
        shadowOf(Looper.getMainLooper()).idle();
        Activity picker = next(home);
        RecyclerView photos = picker.findViewById(R.id.recyv_photo_list);
        waitFor(() -> photos.getAdapter().getItemCount() == 1);
        View photo = ToolboxJobsTest.row(photos, 0);
        waitFor(() -> ((android.widget.ImageView) photo.findViewById(R.id.imgv_preview)).getDrawable() != null); // its thumbnail has loaded
        tap(photo);
        tap(picker.findViewById(R.id.btn_photo_import)); // spliceTemplate/getDefault, design/v2/generateId
        waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
        EditActivity editor = (EditActivity) next(picker);
        RecyclerView layouts = editor.findViewById(R.id.recyv_poster_splice_template_content);
        waitFor(() -> layouts.isShown() && layouts.getChildCount() == 2); // template/v2/recommendList (isSplice)
        // The current editor object is remembered, so the wait below can tell when the VIP
        // template has replaced it.
        Object page = DesignEditManager.getInstance().getEditor();
        View vip = layouts.getChildAt(1); // the window's list listens for taps by touch, not clicks
        // A down/up pair 50 ms apart at the centre of the second layout is sent to the list,
        // because the list reacts to touches rather than clicks.
        float x = vip.getLeft() + vip.getWidth() / 2f, y = vip.getTop() + vip.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        layouts.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        layouts.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Done only once the editor object changed, its content is a VIP template, and at least
        // one element has been laid out with a width.
        waitFor(() -> DesignEditManager.getInstance().getEditor() != page && DesignEditManager.getInstance().getCurrentContent().isVipTemplate
                && DesignEditManager.getInstance().getEditor().getElements().stream().anyMatch(e -> e.getEditView().getWidth() > 0)); // loadPage(0) on the VIP template
        return editor;
    }

    /** The save button of a free-mode VIP template design: the export asks HD through VIP or standard quality. */
    private static View savePrompt(EditActivity editor) {
        // Clearing and refetching the config loads the server's setting, which turns the save
        // prompt on.
        AppConfigManager.getInstance().clearConfig();
        AppConfigManager.getInstance().fetchConfig(); // common/getAppConfig: the save prompt is on
        waitFor(() -> AppConfigManager.getInstance().isSavePromptEnabled());
        // The title bar's right button is save. The wait ends once SavePromptDialog is among the
        // editor's fragments.
        tap(editor.findViewById(R.id.editTitleBar).findViewById(R.id.tv_right));
        waitFor(() -> editor.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof com.elrebex.base.ui.dialog.SavePromptDialog));
        return shown(editor, com.elrebex.base.ui.dialog.SavePromptDialog.class).getView();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void freeModeVipTemplateExportOffersHdThroughTheVipPage() throws Exception {
        EditActivity editor = freeModeVipDesign("13800000170");
        // The HD option opens the VIP page with the save-popup source and does not make the user
        // VIP.
        tap(savePrompt(editor).findViewById(R.id.txt_hd_vip_desc));
        Intent vip = shadowOf(editor).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("vippage_save_pop_hd", vip.getStringExtra("EXTRA_LAUNCH_SOURCE"));
        assertFalse(UserCache.getInstance().isVip());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void freeModeVipTemplateExportInStandardQualityGoesToTheAlbum() throws Exception {
        EditActivity editor = freeModeVipDesign("13800000171");
        tap(savePrompt(editor).findViewById(R.id.txt_sd_desc));
        // The standard-quality export finishes the editor and shows the album-save toast.
        waitFor(editor::isFinishing);
        assertEquals(app.getString(R.string.image_save_album_succeed), ShadowToast.getTextOfLatestToast());
    }
}
