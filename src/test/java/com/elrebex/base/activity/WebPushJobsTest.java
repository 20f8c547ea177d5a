/*
 * Tests the app's web-page screens, the JavaScript bridge those pages call, the H5 editor, push
 * handling and the app events that refresh screens, all under Robolectric against the server that
 * StandInJobs provides as `server`. Helper methods build screens the way the system would. main()
 * opens the home screen on a tab and runs its looper, next() builds whatever activity a screen
 * just started, and login() signs PHONE in through the real API calls. Web content is checked
 * through ShadowWebView: the URL last loaded, the JavaScript last evaluated and the object
 * registered as "bkDesign". Asynchronous work is awaited by polling with waitFor, except where the
 * looper is idled for a set time.
 */
package com.elrebex.base.activity;

import static backend.StandInTests.request;
import static backend.StandInTests.tap;

import static backend.StandInTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.adapter.BannerListAdapter;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AccountUtil;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.design.R;
import com.elrebex.design.push.CustomMessageService;
import com.elrebex.design.push.CustomNotificationClickActivity;
import com.elrebex.design.push.PushNotifyActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;

import app.editor.DesignEditManager;
import app.editor.ToolMenuManager;
import app.h5.H5Bridge;
import app.network.ApiManager;
import app.network.RequestHelper;
import backend.StandInJobs;
import retrofit2.Call;
import retrofit2.Response;

/** Web pages, the H5 bridge, the H5 editor and push, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WebPushJobsTest extends StandInJobs {
    /**
     * The number that login() asks a code for and signs in with; the server keeps the code it
     * issues for it, which lastValidateCode reads back.
     */
    private static final String PHONE = "13800000018";
    /**
     * The home screen's controller, kept so main() can destroy the old one before building another
     * and closeMain can destroy it after the test; it stays null in tests that never call main().
     */
    private ActivityController<MainActivityForZuotu> main;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class); // OkDownload takes its context from its provider
    }

    @After
    public void closeMain() {
        com.elrebex.base.util.LoadingDialogUtils.dismiss(); // a static dialog: let it go with this test's windows
        // main is null when the test never opened the home screen.
        if (main != null) main.destroy();
    }

    /** The result of an API call, once it has arrived. */
    @SuppressWarnings("unchecked")
    private static <T> T result(rx.Observable<? extends com.elrebex.base.response.BaseResponse<T>> call) {
        // A one-slot array lets the lambdas write the outcome: the response's result on success,
        // or the Throwable on error, so a failing call still ends the wait below.
        Object[] out = {null};
        call.subscribe(r -> out[0] = r.getResult(), e -> out[0] = e);
        // A successful response whose result is null leaves out[0] null, so that case never ends
        // this wait.
        waitFor(() -> out[0] != null);
        // An error comes back through the unchecked cast as if it were a T, so it surfaces
        // wherever the caller first treats it as one.
        return (T) out[0];
    }

    private void login() {
        // request() waits for the call and returns its result, cast here to the code model that
        // carries the validate id.
        ValidateCodeModel code = (ValidateCodeModel) request(ApiManager.getInstance().getApiService().getValidateCodeByPhone(PHONE, "login", "sign"));
        // Reads the code the server last issued for PHONE, so the login finishes without anyone
        // typing it; the validate id ties it to the request above.
        UserInfo user = (UserInfo) request(ApiManager.getInstance().getApiService().validateCodeLogin(code.getValidateId(), server.lastValidateCode(PHONE)));
        // Stores the user as the app does after a real login; tests later read the token back from
        // UserCache.
        AccountUtil.onLoginSuccess(app, user);
    }

    private FragmentActivity main(int page) {
        // Only one home screen is kept, so a second call tears down the first before building the
        // new one.
        if (main != null) main.destroy();
        // EXTRA_PAGE_INDEX picks the opening tab; these tests use 0 for the banners and 2 for the
        // tab with the team card, help centre and Mine views.
        main = Robolectric.buildActivity(MainActivityForZuotu.class, new Intent(app, MainActivityForZuotu.class).putExtra("EXTRA_PAGE_INDEX", page));
        FragmentActivity home = main.setup().get();
        // Runs posted and delayed main-thread work up to 1.5 seconds ahead, so the tab's views and
        // first loads are in place before the test looks at them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return home;
    }

    /** The activity a screen started last, built as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Pending main-thread work runs first, since a tap may start the activity from a posted
        // task.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity also removes the intent, so each call moves on to the next start;
        // if nothing was started it returns null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, resume and visible, so the returned screen has already begun
        // loading its page.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ShadowWebView web(Activity screen) {
        // Both web screens used here keep their WebView under webv_content; the shadow records
        // what was loaded into it and which interfaces were added.
        return shadowOf((WebView) screen.findViewById(R.id.webv_content));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // A view matches only if it is not a RecyclerView or its adapter is a BannerListAdapter,
        // so a search for RecyclerView skips the enclosing lists and returns the banner carousel
        // nested inside them.
        if (type.isInstance(view) && (!(view instanceof RecyclerView) || ((RecyclerView) view).getAdapter() instanceof BannerListAdapter)) return type.cast(view);
        // Depth-first in child order; the loop's condition also ends the search at leaf views that
        // are not ViewGroups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        // Null when nothing in the subtree matches, which lets the caller keep polling while the
        // banner list is still being added.
        return null;
    }

    @Test
    public void teamPageAndToolboxSignInNeedLoginThenGetTheTokenWithoutTitleBar() {
        FragmentActivity home = main(2);
        tap(home.findViewById(R.id.cardv_team_space));
        // A visitor's tap starts the login screen instead of the page; next() checks that and
        // removes the intent.
        next(home, LoginActivity.class); // a visitor logs in first

        login();
        // After login the same card now starts the web page.
        tap(home.findViewById(R.id.cardv_team_space));
        WebViewActivity team = next(home, WebViewActivity.class);
        String url = web(team).getLastLoadedUrl();
        // The token must be the first query parameter, with more parameters after it; the URL is
        // the failure message so a mismatch shows it.
        assertTrue(url, url.startsWith("https://team.app.example/team/main?token=" + UserCache.getInstance().getToken() + "&"));
        assertEquals(View.GONE, team.findViewById(R.id.titlebar).getVisibility());

        ToolMenuManager.getInstance().openTool(home, 12); // toolbox: daily sign-in
        assertTrue(web(next(home, WebViewActivity.class)).getLastLoadedUrl().startsWith("https://sign.app.example?token="));
    }

    @Test
    public void homeBannerTapOpensItsWebPageUnderItsName() {
        FragmentActivity home = main(0);
        RecyclerView[] banners = {null};
        // The banner list appears only after its data arrives, so the search repeats until find
        // returns it with at least one laid-out item; the array hands the view out of the lambda.
        waitFor(() -> (banners[0] = find(home.findViewById(R.id.recyv_content_entry), RecyclerView.class)) != null && banners[0].getChildCount() > 0);
        tap(banners[0].getChildAt(0));
        WebViewActivity page = next(home, WebViewActivity.class);
        assertEquals(server.baseUrl().replace("api/", "h5/event"), web(page).getLastLoadedUrl()); // as given: banners append no token
        // The title bar shows the name the banner came with from the server.
        assertEquals("Sample poster", ((TextView) page.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void helpCenterPostsTheClientInfoAndAnEmptyUrlClosesThePage() {
        FragmentActivity home = main(2);
        tap(home.findViewById(R.id.clayout_help_center));
        // The intent is read by hand rather than through next(), so its extras can be checked
        // before the screen is built.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The client info goes as form data in EXTRA_WEB_POSTDATA.
        assertTrue(intent.getStringExtra("EXTRA_WEB_POSTDATA").startsWith("clientInfo="));
        WebViewActivity help = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertNull(web(help).getLastLoadedUrl()); // posted, not loaded by GET
        assertFalse(help.isFinishing());

        // An intent with neither URL nor post data makes the screen finish during setup.
        WebViewActivity empty = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
    }

    private WebViewActivity page() {
        // Opens a page on the server through the public start helper, given the application rather
        // than an activity.
        WebViewActivity.start(app, "Event", server.baseUrl().replace("api/", "h5/event"));
        // Because start() was given app, the started intent is recorded on the application's
        // shadow.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static H5Bridge bridge(Activity page) {
        // The object the page sees under the JavaScript name bkDesign; calling its methods here
        // does what the page's script would.
        return (H5Bridge) web(page).getJavascriptInterface("bkDesign");
    }

    @Test
    public void bridgeGivesClientInfoAndOpensAccountVipLoginAndClosesThePage() {
        login();
        // Set before the page opens so getClientInfos can report it as deviceId.
        PreferenceUtils.putString("PREF_PUSH_DEVICE_TOKEN", "push-token-18");
        WebViewActivity page = page();
        H5Bridge bridge = bridge(page);
        // The bridge returns JSON text, parsed here so single fields can be checked.
        JsonObject info = JsonParser.parseString(bridge.getClientInfos()).getAsJsonObject();
        assertEquals(UserCache.getInstance().getToken(), info.get("token").getAsString());
        assertEquals("push-token-18", info.get("deviceId").getAsString());
        assertEquals("android", info.get("platform").getAsString());

        bridge.launchAccountManagerActivity();
        assertEquals(AccountManagerActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        bridge.launchVipActivity(1, "h5");
        assertEquals(VipActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // Signs the user out and sends them to the login screen, both checked below.
        bridge.notifyTokenInvalid();
        assertFalse(UserCache.getInstance().isUserLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // The page's own close request finishes the screen that hosts it.
        bridge.closeActivePage();
        assertTrue(page.isFinishing());
    }

    @Test
    public void bridgeOpensTheEditorAndPreviewAndReportsTheSavedDesign() {
        login();
        WebViewActivity page = page();
        H5Bridge bridge = bridge(page);
        // The template is fetched from the server and turned back into JSON, the form a page hands
        // to the bridge.
        String template = new com.google.gson.Gson().toJson(result(ApiManager.getInstance().getTemplateDetail(1002)));
        bridge.showDesignContentPreviewDialog(3, template);
        // The bridge posts the dialog to the main thread, so the looper is idled and the fragment
        // transaction forced before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        page.getSupportFragmentManager().executePendingTransactions();
        // The preview is the only fragment on the page at this point, so it sits at index 0.
        com.elrebex.base.ui.dialog.DesignContentPreviewDialog preview = (com.elrebex.base.ui.dialog.DesignContentPreviewDialog) page.getSupportFragmentManager().getFragments().get(0);
        preview.closeDialog(); // the shared preview dialog is shown once at a time

        // With read access already granted, opening the editor goes on without a permission
        // request.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.READ_MEDIA_IMAGES);
        bridge.launchEditActivity(3, template);
        Intent[] editor = {null};
        // The editor starts after asynchronous preparation, so starts are polled; once one is
        // found, the first clause stops later polls from taking another intent.
        waitFor(() -> editor[0] != null || (editor[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(EditActivity.class.getName(), editor[0].getComponent().getClassName());

        bridge.notifySaveH5DesignResult("h5-77", "1"); // the in-app event "saved", which the H5 editor listens for
        // The event goes out as an app broadcast, and the last one recorded is the one this call
        // raised.
        java.util.List<Intent> events = shadowOf(app).getBroadcastIntents();
        Intent saved = events.get(events.size() - 1);
        assertEquals(3, saved.getIntExtra("eventCode", 0));
        assertEquals("h5-77", saved.getStringExtra("EXTRA_H5_DESIGN_CODE"));
    }

    @Test
    public void bridgeSavesToTheAlbumSharesAndUploadsToTheMoment() throws Exception {
        login();
        WebViewActivity page = page();
        H5Bridge bridge = bridge(page);
        // The image is downloaded from the server and saved; the toast text is the only sign of
        // success checked.
        bridge.saveToAlbum(server.baseUrl().replace("api/", "files/img/photo.png"));
        waitFor(() -> app.getString(R.string.save_succeed).equals(ShadowToast.getTextOfLatestToast()));

        // shareText starts a chooser, and the send intent with the text is read from its
        // EXTRA_INTENT.
        bridge.shareText(8, "spring sale");
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals("spring sale", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Makes the messaging app appear installed before sharing a web link.
        VipShareJobsTest.installWechat();
        bridge.shareWeb(0, "https://share.app.example/event", "Spring sale", "New templates", server.baseUrl().replace("api/", "files/img/photo.png"));
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null); // once the thumbnail has loaded
        Intent link = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Spring sale", link.getStringExtra(Intent.EXTRA_SUBJECT));
        // The description and the link are joined by a newline into a single text.
        assertEquals("New templates\nhttps://share.app.example/event", link.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES); // allowed earlier
        for (String image : new String[] {"photo.png", "banner.png"}) { // the page's WeChat share of an image URL, one at a time
            bridge.shareToWechat(server.baseUrl().replace("api/", "files/img/" + image), "Spring sale", "New templates");
            waitFor(() -> shadowOf(page).peekNextStartedActivity() != null); // once it has downloaded
            Intent shared = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            // The shared image is read back through the content resolver from the uri in
            // EXTRA_STREAM.
            android.graphics.Bitmap got = android.graphics.BitmapFactory.decodeStream(app.getContentResolver().openInputStream(shared.getParcelableExtra(Intent.EXTRA_STREAM)));
            android.graphics.Bitmap served = android.graphics.BitmapFactory.decodeFile("stubs/data/files/img/" + image);
            // Only the dimensions are compared, so a re-encoded copy of the same image still
            // passes.
            assertEquals(served.getWidth() + "x" + served.getHeight(), got.getWidth() + "x" + got.getHeight());
        }

        // Starts the photo picker for a result, with the arguments as the page would give them.
        bridge.selectAndUploadPhotosToMoment("5", "2", 3);
        org.robolectric.shadows.ShadowActivity.IntentForResult picked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(3008, picked.requestCode);
        File photo = new File("stubs/data/files/img/photo.png");
        // The picker's answer is built by hand: the chosen file's path plus the EXTRA_DATAS the
        // picker was started with, which the page needs back to match the result.
        Intent result = new Intent().putStringArrayListExtra("EXTRA_PHOTO_PATH_LIST", new ArrayList<>(java.util.List.of(photo.getAbsolutePath())))
                .putExtra("EXTRA_DATAS", picked.intent.getStringExtra("EXTRA_DATAS"));
        // Delivers the result to the page as if the picker had finished.
        shadowOf(page).receiveResult(picked.intent, Activity.RESULT_OK, result);
        // The photo is uploaded to the server, and the page learns the outcome through JavaScript,
        // checked here by its prefix.
        waitFor(() -> web(page).getLastEvaluatedJavascript() != null);
        assertTrue(web(page).getLastEvaluatedJavascript(), web(page).getLastEvaluatedJavascript().startsWith("Hybrid.uploadToMomentComplete(0, "));
    }

    @Test
    public void h5DesignOpensInTheEditorAndTheCroppedPhotoIsUploaded() {
        login();
        // A bare FragmentActivity is enough as the host that opens the design.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        com.elrebex.base.model.DesignTemplateContent h5 = result(ApiManager.getInstance().getTemplateDetail(2001));
        DesignEditManager.getInstance().openH5Design(host, h5, null);
        Intent[] started = {null};
        // Same polling as for the editor above: the first clause keeps a found intent from being
        // replaced.
        waitFor(() -> started[0] != null || (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        H5EditActivity editor = Robolectric.buildActivity(H5EditActivity.class, started[0]).setup().get();
        String url = web(editor).getLastLoadedUrl();
        // The editor's URL carries the template id, a generated code and the user's token.
        assertTrue(url, url.startsWith(server.baseUrl().replace("api/", "h5/design?templateId=2001&code=")) && url.contains("&token=" + UserCache.getInstance().getToken()));

        bridge(editor).selectAndCropPhotoForH5Design("crop1", "tab1", "1");
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        Intent picked = new Intent().putStringArrayListExtra("EXTRA_PHOTO_PATH_LIST", new ArrayList<>(java.util.List.of(new File("stubs/data/files/img/photo.png").getAbsolutePath())))
                .putExtra("EXTRA_DATAS", picker.intent.getStringExtra("EXTRA_DATAS"));
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        // Answering the picker makes the editor start a second screen for a result, which here
        // returns a crop ratio of 1.
        org.robolectric.shadows.ShadowActivity.IntentForResult transform = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(3004, transform.requestCode);
        shadowOf(editor).receiveResult(transform.intent, Activity.RESULT_OK, new Intent().putExtra("EXTRA_TRANSFORM_AREA_RATIO", 1f));
        waitFor(() -> web(editor).getLastEvaluatedJavascript() != null);
        String js = web(editor).getLastEvaluatedJavascript();
        // The cropped photo is uploaded and its server URL handed to the page's updateImage
        // together with the same crop and tab ids.
        assertTrue(js, js.startsWith("Biku.updateImage(\"crop1\", \"tab1\", \"" + server.baseUrl().replace("api/", "files/")));

        editor.onBackPressed(); // the page has no history to step back through
        assertTrue(editor.isFinishing());
    }

    @Test
    public void pushRegistrationStoresTheTokenThatApiCallsSendAsDeviceId() throws Exception {
        org.robolectric.util.ReflectionHelpers.setStaticField(app.sdk.UmengManager.class, "sInit", false); // a new process: an earlier test's main screen set the SDKs up
        // The splash screen shows a consent dialog, and the push token is stored only after agree
        // is tapped; each idle gives the delayed steps time to run.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.agree_txt_view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // Registration leaves the push token in preferences, under the key the bridge test also
        // sets by hand.
        String token = PreferenceUtils.getString("PREF_PUSH_DEVICE_TOKEN", "");
        assertFalse(token.isEmpty());

        String[] sent = {null};
        // Port 0 lets the system pick a free port, which is read back when building the base URL.
        HttpServer probe = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler records the deviceId header and answers 500 with no body; the subscriber
        // below ignores the failure.
        probe.createContext("/", x -> { sent[0] = x.getRequestHeaders().getFirst("deviceId"); x.sendResponseHeaders(500, -1); x.close(); });
        probe.start();
        try {
            // commit() writes synchronously, so the rebuilt ApiManager reads the new base URL.
            android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_BASE_URL", "http://127.0.0.1:" + probe.getAddress().getPort() + "/api/").commit();
            // The client is rebuilt so its next call goes to the probe instead of the earlier base
            // URL.
            ApiManager.getInstance().resetInstance();
            ApiManager.getInstance().getBanners().subscribe(r -> { }, e -> { });
            waitFor(() -> sent[0] != null);
            assertEquals(token, sent[0]);
        } finally {
            // Stops the probe even when the assertion fails, so its thread and port are released.
            probe.stop(0);
        }
    }

    /**
     * Builds a push body in the JSON shape the push code reads: a notification with title and
     * text, and extra.type with extra.param to choose where a click leads.
     */
    private static String message(int type, String param) {
        JsonObject extra = new JsonObject();
        extra.addProperty("type", type);
        extra.addProperty("param", param);
        JsonObject body = new JsonObject();
        body.addProperty("title", "Spring sale");
        body.addProperty("text", "New templates");
        JsonObject msg = new JsonObject();
        msg.addProperty("display_type", "notification");
        msg.add("body", body);
        msg.add("extra", extra);
        return msg.toString();
    }

    @Test
    public void pushMessageIsShownAndItsClickOpensTheNamedWebPage() throws Exception {
        String msg = message(2, "https://share.app.example/event");
        // startCommand hands the body to the service as a delivered push would.
        Robolectric.buildService(CustomMessageService.class, new Intent().putExtra("body", msg)).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Spring sale", shadowOf(shown).getContentTitle().toString());
        assertEquals("upush_default", shown.getChannelId());
        assertNotNull(shown.getSmallIcon()); // a device shows no notification without one

        // Sends the notification's PendingIntent, which under Robolectric records the activity
        // start for the checks below.
        shown.contentIntent.send();
        Intent click = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomNotificationClickActivity.class.getName(), click.getComponent().getClassName());
        Activity clicked = Robolectric.buildActivity(CustomNotificationClickActivity.class, click).setup().get();
        // The click screen finishes itself once it has passed the message on.
        assertTrue(clicked.isFinishing());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // Type 2 carries a URL in param, handed to the web screen as EXTRA_WEB_URL.
        assertEquals("https://share.app.example/event", opened.getStringExtra("EXTRA_WEB_URL"));
    }

    /** What PushNotifyActivity starts for a message delivered with the given launch flags. */
    private Intent[] pushClick(String msg, int flags) {
        // The flags let a test imitate a launch from the recent-apps list.
        Intent intent = new Intent(app, PushNotifyActivity.class).putExtra("body", msg).addFlags(flags);
        Activity notify = Robolectric.buildActivity(PushNotifyActivity.class, intent).setup().get();
        // The screen routes the message and finishes, possibly after asynchronous work, so the
        // wait is on finishing.
        waitFor(notify::isFinishing);
        Intent[] started = new Intent[2];
        // The first start is the routed screen; the second shows whether anything else was
        // started, null if not.
        started[0] = shadowOf(app).getNextStartedActivity();
        started[1] = shadowOf(app).getNextStartedActivity();
        return started;
    }

    @Test
    public void pushClickRoutesBySearchClassNameAndMainTabAndFromHistoryToTheSplash() {
        Intent[] search = pushClick(message(1, "poster"), 0);
        assertEquals(TemplateSearchActivity.class.getName(), search[0].getComponent().getClassName());
        assertEquals("poster", search[0].getStringExtra("EXTRA_SEARCH_KEYWORD"));

        // Type 4 names the activity class to open inside a JSON param.
        Intent[] byName = pushClick(message(4, "{\"activity\":\"com.elrebex.base.activity.VipActivity\",\"action\":\"0\"}"), 0);
        assertEquals(VipActivity.class.getName(), byName[0].getComponent().getClassName());

        Intent[] tab = pushClick(message(6, "1002"), 0);
        assertEquals(MainActivityForZuotu.class.getName(), tab[0].getComponent().getClassName());

        // A launch from history starts the splash screen instead of the message's page, and
        // nothing after it.
        Intent[] history = pushClick(message(2, "https://share.app.example/event"), Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        assertEquals(SplashActivity.class.getName(), history[0].getComponent().getClassName());
        assertNull(history[1]);

        assertNull(pushClick("", 0)[0]); // an empty body opens nothing, and the click page closes
    }

    @Test
    public void loginAndLogoutEventsRefreshTheMineTab() {
        FragmentActivity home = main(2);
        View mine = null;
        // Finds the Mine tab's view among the home screen's fragments; if that fragment is absent,
        // mine stays null and the next line throws.
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof com.elrebex.base.fragment.MineFragment) mine = f.getView();
        TextView name = mine.findViewById(R.id.txt_name);
        assertEquals(app.getString(R.string.unlogin), name.getText().toString());
        login(); // events 6666 and 0, once the drafts are synced
        // The name changes to the user's name only after the login events arrive.
        waitFor(() -> name.getText().toString().equals(UserCache.getInstance().getUserInfo().getUserName()));
        AccountUtil.onLogout(app); // events 2, 6666 and 8888
        waitFor(() -> name.getText().toString().equals(app.getString(R.string.unlogin)));
    }

    @Test
    public void savedAndCollectedEventsRefreshMySpace() {
        login();
        Intent intent = new Intent(app, PersonalSpaceActivity.class).putExtra("EXTRA_PAGE_INDEX", 2);
        PersonalSpaceActivity space = Robolectric.buildActivity(PersonalSpaceActivity.class, intent).setup().get();
        RecyclerView[] collects = {null};
        // Waits until the collect list exists and is hidden, as it is while nothing has been
        // collected.
        waitFor(() -> (collects[0] = space.findViewById(R.id.recyv_collect_list)) != null && collects[0].getVisibility() == View.GONE); // nothing collected yet
        DesignEditManager.getInstance().showDesignPreviewDefault(space.getSupportFragmentManager(), result(ApiManager.getInstance().getTemplateDetail(1002)), 0, 0, true, true, null);
        space.getSupportFragmentManager().executePendingTransactions();
        for (androidx.fragment.app.Fragment f : space.getSupportFragmentManager().getFragments()) {
            // Tapping collect in the preview sends the collect request to the server.
            if (f instanceof com.elrebex.base.ui.dialog.DesignContentPreviewDialog) tap(f.getView().findViewById(R.id.imgv_collect));
        }
        waitFor(() -> collects[0].getAdapter().getItemCount() == 1); // event 15: the collects are asked for again
        // The preview is closed before the next page opens on top.
        DesignEditManager.getInstance().dismissPreview();

        bridge(page()).notifySaveH5DesignResult("h5-77", "1"); // event 3: My space shows the works
        // The pager moves back to its first page once the save event arrives.
        waitFor(() -> ((androidx.viewpager2.widget.ViewPager2) space.findViewById(R.id.vp_space_content)).getCurrentItem() == 0);
    }

    @Test
    public void paidEventClosesTheVipPage() {
        login();
        // The VIP page is opened before the payment callback so it is there to receive the paid
        // event.
        Activity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        com.tencent.mm.opensdk.modelpay.PayResp paid = new com.tencent.mm.opensdk.modelpay.PayResp();
        paid.errCode = 0; // WeChat reports the payment done
        com.elrebex.design.wxapi.WXPayEntryActivity callback = Robolectric.buildActivity(com.elrebex.design.wxapi.WXPayEntryActivity.class).setup().get();
        // The callback screen handles the response and then finishes itself.
        callback.onResp(paid);
        assertTrue(callback.isFinishing());
        waitFor(vip::isFinishing); // event 14
    }
}
