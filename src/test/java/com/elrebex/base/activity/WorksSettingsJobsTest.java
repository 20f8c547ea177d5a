/*
 * Drives the app's screens under Robolectric. Each test builds an activity, taps its views, runs
 * the main looper or polls with waitFor, and then checks the resulting toast, the next started
 * intent, the LitePal rows or the files on disk. Tests that need a signed-in user first call
 * WorksJobsTest.logIn with the inherited server. Global switches are set before the screen is
 * built, because the screen reads them as it is created: the feature flag, the stored language and
 * the package's channel metadata. The flag and the language are reset in a finally block.
 */
package com.elrebex.base.activity;

import static backend.StandInTests.tap;
import static backend.StandInTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import org.robolectric.shadows.ShadowDialog;
import java.io.File;

import com.elrebex.base.R;
import com.elrebex.base.model.EditContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import app.config.FeatureFlags;
import app.network.ApiManager;
import backend.StandInJobs;

/** Local draft rename, feedback, about and update, collects, settings and the Mine page links. */
@RunWith(RobolectricTestRunner.class)
public class WorksSettingsJobsTest extends StandInJobs {
    /**
     * Opens the rename screen for one local works id, with "draft" as the current name. It types
     * newName, taps the right-hand button and returns the activity so the caller can check that it
     * finished and read the stored row.
     */
    private static Activity rename(long worksId, String newName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorksRenameActivity.class)
                .putExtra("EXTRA_WORKS_ID_LIST", new long[]{worksId}).putExtra("EXTRA_WORKS_NAME", "draft")
                .putExtra("EXTRA_WORKS_IS_LOCAL", true);
        // setup() runs create, start and resume, so the views exist before they are filled in.
        Activity screen = Robolectric.buildActivity(WorksRenameActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_name)).setText(newName);
        tap(screen.findViewById(R.id.tv_right));
        // Runs the work posted by the tap so the save has happened before the caller queries
        // LitePal.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void localDraftIsRenamedAndAnEmptyNameIsRefused() {
        // Seeds the row straight into LitePal under worksId 701, so the rename screen finds it by
        // the id passed in the intent.
        new EditContent(701, 3, 0, "draft", 1, 600, 800, 0, 0, 0, "", false, false, new ArrayList<>()).saveToDB();
        // An empty name still closes the screen, but the stored name must stay "draft".
        Activity empty = rename(701, "");
        assertTrue(empty.isFinishing());
        assertEquals("draft", LitePal.where("worksId=?", "701").find(EditContent.class).get(0).name);

        // A non-empty name closes the screen and overwrites the stored name.
        Activity renamed = rename(701, "poster one");
        assertTrue(renamed.isFinishing());
        assertEquals("poster one", LitePal.where("worksId=?", "701").find(EditContent.class).get(0).name);
    }

    @Test
    public void feedbackNeedsTextAndIsSentWithAContact() {
        Activity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // With both fields empty, sending shows the add_text_or_image toast and keeps the screen
        // open.
        tap(screen.findViewById(R.id.txt_send_feedback));
        assertEquals(screen.getString(R.string.add_text_or_image), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        assertEquals(screen.getString(R.string.feedback_editext_hint), String.valueOf(((EditText) screen.findViewById(R.id.et_feedback_desc)).getHint()));
        assertEquals(screen.getString(R.string.contact_type), String.valueOf(((EditText) screen.findViewById(R.id.et_contact_info)).getHint()));
        ((EditText) screen.findViewById(R.id.et_feedback_desc)).setText("the font list is slow");
        ((EditText) screen.findViewById(R.id.et_contact_info)).setText("13800000017");
        // With a description and a contact filled in, sending completes asynchronously, so the
        // test polls until the screen finishes and then reads the thanks toast.
        tap(screen.findViewById(R.id.txt_send_feedback));
        waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.toast_thanks_your_feedback), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutOffersTheUpdateAndDownloadsTheApk() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView newVersion = about.findViewById(R.id.tv_app_new_version);
        // The version check answers asynchronously, so the label is polled until it becomes
        // visible.
        waitFor(() -> newVersion.getVisibility() == android.view.View.VISIBLE);
        assertTrue(newVersion.getText().toString().endsWith("1.1.0")); // the seed's version 2 is newer than the app's 1

        // Tapping the label opens the update dialog, which is read back through ShadowDialog as
        // the latest dialog.
        tap(newVersion);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("1.1.0", ((TextView) update.findViewById(R.id.tv_version_name)).getText().toString());
        // Tapping the progress bar starts the download. The dialog closes when the download is
        // done, and then the file under filesDir/apk must match the seeded file's size.
        tap(update.findViewById(R.id.progress_bar));
        File apk = new File(about.getFilesDir(), "apk/new_version.apk");
        waitFor(() -> !update.isShowing());
        assertEquals(new File("stubs/data/files/app.apk").length(), apk.length()); // the upgrade answer names it
        // After the download, an install intent follows with the APK MIME type.
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void personalSpaceListsTheCollectedTemplate() {
        WorksJobsTest.logIn(server, "13800000017");
        // A one-element array lets the lambda store the result. The waitFor call then polls until
        // it is set.
        Object[] added = {null};
        ApiManager.getInstance().getTaskSnapshot(1, 1002).subscribe(r -> added[0] = r); // collect/v2/add, as the preview dialog calls it
        waitFor(() -> added[0] != null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalSpaceActivity.class).putExtra("EXTRA_PAGE_INDEX", 2);
        Activity space = Robolectric.buildActivity(PersonalSpaceActivity.class, intent).setup().get();
        // Switches to the collects tab. The idle call runs the tab change before polling starts.
        tap(space.findViewById(R.id.txt_collects));
        shadowOf(Looper.getMainLooper()).idle();
        // Polls until the list is in the view hierarchy and holds exactly the one template
        // collected above. The null check covers the list not being found yet.
        waitFor(() -> {
            androidx.recyclerview.widget.RecyclerView list = space.findViewById(R.id.recyv_collect_list);
            return list != null && list.getAdapter().getItemCount() == 1;
        });
    }

    /**
     * Builds a new SettingsActivity on every call, so each screen reads the login, flag and
     * channel state current at that moment.
     */
    private static Activity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Taps the option with this text in the latest popup (OptionPopup). */
    private static void choose(String text) {
        // Reads the latest popup window recorded by the application's shadow and takes its option
        // container.
        android.view.ViewGroup options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_pop_container);
        // Taps every TextView child whose text equals text exactly. If nothing matches, nothing is
        // tapped, and the caller's later assertion fails.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (options.getChildAt(i) instanceof TextView && text.equals(((TextView) options.getChildAt(i)).getText().toString())) tap(options.getChildAt(i));
        }
        // Runs the work the click posted, such as a language switch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsClearsTheCache() throws Exception {
        Activity screen = settings();
        // Puts a 2048-byte file in the cache directory so the clear action has something to
        // remove.
        File cached = new File(screen.getCacheDir(), "page.tmp");
        java.nio.file.Files.write(cached.toPath(), new byte[2048]);
        tap(screen.findViewById(R.id.item_clear_cache));
        assertFalse(cached.exists());
        // clear_cache_tips is a format string. replaceFirst removes everything from the first %
        // onward, so only the fixed text before the size placeholder is compared. For example, a
        // template "Cleared %1$s" becomes "Cleared ".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.clear_cache_tips).replaceFirst("%.*", "")));
    }

    @Test
    public void personalisedRecommendIsToggledOnlyWhenLoggedIn() {
        // A logged-out settings screen shows the recommend switch disabled.
        assertFalse(settings().findViewById(R.id.imgv_recommend).isEnabled());
        WorksJobsTest.logIn(server, "13800000018");
        Activity screen = settings();
        // After login, a new screen shows the switch on.
        assertTrue(screen.findViewById(R.id.imgv_recommend).isSelected());
        tap(screen.findViewById(R.id.llayout_recommend));
        // The default passed here is true, so the assertion passes only if the tap actually stored
        // false.
        assertFalse(com.elrebex.base.util.PreferenceUtils.getUserBoolean("PREF_PERSONALIZED_RECOMMEND_OPEN", true));
    }

    /** The language row shows in the overseas edition only (SettingsActivity.initItemListeners): the flag set as that edition sets it. */
    @Test
    public void languageIsSwitched() {
        FeatureFlags.isEnabled = true;
        // The try/finally restores the global flag and language even when an assertion fails, so
        // later tests start from the default state.
        try {
            Activity screen = settings();
            tap(screen.findViewById(R.id.item_multi_language));
            choose(screen.getString(R.string.english));
            assertEquals("en", com.elrebex.base.util.LocaleUtils.getLanguage());
        } finally {
            FeatureFlags.isEnabled = false;
            com.elrebex.base.util.LocaleUtils.setLanguage("");
        }
    }

    /** The filing row shows in an oppo channel's build only (SettingsActivity.initItemListeners): the channel set as that build's manifest sets it. */
    @Test
    public void faqAndFilingPagesOpenFromSettings() {
        // Writes the channel into the package's application metadata before the settings screen is
        // built, so the filing row is shown.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("UMENG_CHANNEL", "oppo");
        Activity screen = settings();
        tap(screen.findViewById(R.id.item_question));
        // The FAQ row starts a web page whose EXTRA_WEB_URL is the question URL from UrlUtils.
        assertEquals(com.elrebex.base.util.UrlUtils.getQuestionUrl(), shadowOf(screen).getNextStartedActivity().getStringExtra("EXTRA_WEB_URL"));
        tap(screen.findViewById(R.id.item_filing));
        // The filing row's started intent is fed straight into building FilingInfoActivity.
        Activity filing = Robolectric.buildActivity(FilingInfoActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // Tapping the filing number copies the text shown in txt_filing_no to the clipboard.
        tap(filing.findViewById(R.id.flayout_filing_no));
        assertEquals(((TextView) filing.findViewById(R.id.txt_filing_no)).getText().toString(), com.elrebex.base.util.ClipboardUtils.getClipboardText(filing));
    }

    @Test
    public void minePageLinksOpenSettingsHelpAndOtherProducts() {
        // The controller is kept so the activity can be destroyed once the links have been read.
        // EXTRA_PAGE_INDEX 2 opens the page that holds these links.
        org.robolectric.android.controller.ActivityController<MainActivityForZuotu> controller = Robolectric.buildActivity(MainActivityForZuotu.class, new Intent(RuntimeEnvironment.getApplication(), MainActivityForZuotu.class).putExtra("EXTRA_PAGE_INDEX", 2));
        Activity main = controller.setup().get();
        // Advances the main looper clock by 1.5 seconds so delayed startup work runs before the
        // links are tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        String[] opened = new String[3];
        int[] links = {R.id.clayout_setting, R.id.clayout_help_center, R.id.clayout_other_products};
        // Each tap's started intent is taken right after the tap, so opened[i] holds the class
        // that links[i] opens.
        for (int i = 0; i < 3; i++) {
            tap(main.findViewById(links[i]));
            opened[i] = shadowOf(main).getNextStartedActivity().getComponent().getClassName();
        }
        controller.destroy(); // the VIP discount window is a singleton's: let its dialog go with the activity
        assertEquals(java.util.Arrays.asList(SettingsActivity.class.getName(), WebViewActivity.class.getName(), OtherProductsActivity.class.getName()), java.util.Arrays.asList(opened));
    }

    /** Settings and About, opened from the Mine page, name every row; the agreement links open page addresses. */
    @Test
    public void settingsAndAboutRowsShowTheirNamesAndTheAgreementLinksOpenPages() {
        org.robolectric.android.controller.ActivityController<MainActivityForZuotu> controller = Robolectric.buildActivity(MainActivityForZuotu.class, new Intent(RuntimeEnvironment.getApplication(), MainActivityForZuotu.class).putExtra("EXTRA_PAGE_INDEX", 2));
        Activity main = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The empty loop body simply drains every queued started intent, so the next read returns
        // the one produced by the settings tap.
        while (shadowOf(main).getNextStartedActivity() != null) { } // the startup VIP page
        tap(main.findViewById(R.id.clayout_setting));
        // Builds the settings screen from the exact intent the main page sent.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        controller.destroy();
        // Each of these rows must show a non-empty label in its tv_name view.
        for (int id : new int[]{R.id.itemAccountManage, R.id.item_about, R.id.item_clear_cache, R.id.item_encourage, R.id.item_question}) {
            assertFalse(((TextView) settings.findViewById(id).findViewById(R.id.tv_name)).getText().toString().isEmpty());
        }
        android.view.ViewGroup recommend = settings.findViewById(R.id.llayout_recommend); // its label and its switch in one row
        assertEquals(settings.getString(R.string.llayout_recommend), ((TextView) recommend.getChildAt(0)).getText().toString());
        // The switch must be the row's second child itself, not a copy, so this compares the two
        // views by identity.
        assertEquals(settings.findViewById(R.id.imgv_recommend), recommend.getChildAt(1));
        tap(settings.findViewById(R.id.item_about));
        Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // About rows hold their label in tv_item_name rather than tv_name.
        for (int id : new int[]{R.id.item_email, R.id.item_qq_group, R.id.item_wechat, R.id.item_weibo}) {
            assertFalse(((TextView) about.findViewById(id).findViewById(R.id.tv_item_name)).getText().toString().isEmpty());
        }
        for (int link : new int[]{R.id.txt_user_agreement, R.id.txt_privacy_policy}) {
            assertFalse(((TextView) about.findViewById(link)).getText().toString().isEmpty());
            tap(about.findViewById(link));
            // Each agreement link opens a page whose EXTRA_WEB_URL scheme starts with "http",
            // which covers https as well.
            assertTrue(android.net.Uri.parse(shadowOf(about).getNextStartedActivity().getStringExtra("EXTRA_WEB_URL")).getScheme().startsWith("http"));
        }
    }
}
