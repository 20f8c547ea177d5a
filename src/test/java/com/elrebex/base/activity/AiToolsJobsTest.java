package com.elrebex.base.activity;

import static backend.StandInTests.request;
import static backend.StandInTests.tap;

import static backend.StandInTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import app.editor.AppConfigManager;
import app.network.ApiManager;
import app.network.RequestHelper;
import backend.StandInJobs;
import backend.StandInServer;
import com.elrebex.base.R;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AccountUtil;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;
import retrofit2.Response;

/** AI tools jobs, from the creation hub through the app's own screens, against the stand-in. */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp") // a phone's screen, as the start runs on: the hub's panels are taller than Robolectric's default 320x470 dp
@RunWith(RobolectricTestRunner.class)
public class AiToolsJobsTest extends StandInJobs {
    /**
     * Every test that logs in uses this number; the logged-out test never logs in, so it does not
     * use it.
     */
    private static final String PHONE = "13800000012";

    /**
     * Shortcut for the static helper, using the server inherited from StandInJobs.
     */
    private void login() {
        login(server, PHONE);
    }

    /** Code login of phone against server, as the login screen does it. */
    static void login(StandInServer server, String phone) {
        ValidateCodeModel code = (ValidateCodeModel) request(ApiManager.getInstance().getApiService().getValidateCodeByPhone(phone, "login", "sign"));
        // The validate id from the first answer has to be paired with the issued code, or this
        // login call gets no user to return.
        UserInfo user = (UserInfo) request(ApiManager.getInstance().getApiService().validateCodeLogin(code.getValidateId(), server.lastValidateCode(phone)));
        // The tests then read the logged-in user and its quotas through UserCache.
        AccountUtil.onLoginSuccess(RuntimeEnvironment.getApplication(), user);
    }

    @Test
    public void creationHubShowsQuotaAndHandsTheWritingPromptToGeneration() {
        login();
        // Clearing first means the wait below only passes on the answer to this fetch, not on a
        // flag left over from an earlier test.
        AppConfigManager.getInstance().clearConfig();
        AppConfigManager.getInstance().fetchConfig(); // common/getAppConfig, as the main screen asks it: the writing panel is on
        waitFor(() -> AppConfigManager.getInstance().isAiWritingEnabled());
        // setup() runs create, start and resume, so the panels are laid out and bound before they
        // are read.
        Activity hub = Robolectric.buildActivity(AICreatorActivity.class).setup().get();
        TextView quota = hub.findViewById(R.id.txt_writing_quota);
        assertEquals(app.getString(R.string.remaining_num_format, 3), quota.getText().toString());

        ((EditText) hub.findViewById(R.id.et_copywriting_prompt)).setText("spring sale");
        // Generating is only enabled once the prompt is non-empty.
        assertTrue(hub.findViewById(R.id.llayout_generate_writing).isEnabled());
        tap(hub.findViewById(R.id.llayout_generate_writing));
        // Nothing is launched for real; the shadow records the intent, so the target and its extra
        // are checked on the intent itself.
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(AIWritingGenerateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("spring sale", next.getStringExtra("EXTRA_AI_WRITING_PROMPT"));
    }

    @Test
    public void writingSettingsGenerateTextThatIsCopiedAndChargesQuota() {
        login();
        // Config id 0 selects the first writing template, the same one the generate screen below
        // receives.
        Intent settingsIntent = new Intent(app, AIWritingSettingActivity.class).putExtra("EXTRA_AI_WRITING_CONFIG_ID", 0);
        Activity settings = Robolectric.buildActivity(AIWritingSettingActivity.class, settingsIntent).setup().get();
        assertFalse(settings.findViewById(R.id.llayout_generate).isEnabled()); // empty keyword: generate is off
        ((EditText) settings.findViewById(R.id.et_keyword)).setText("coffee");
        ((EditText) settings.findViewById(R.id.et_text_num)).setText("5000");
        assertTrue(settings.findViewById(R.id.llayout_generate).isEnabled());
        tap(settings.findViewById(R.id.llayout_generate));
        Intent generate = shadowOf(settings).getNextStartedActivity();
        // Entering 5000 should produce a prompt that says 2000, alongside the keyword and the
        // daily style string.
        String prompt = app.getString(R.string.photocopy_prompt_format, "coffee", app.getString(R.string.daily), 2000); // length capped
        assertEquals(prompt, generate.getStringExtra("EXTRA_AI_WRITING_PROMPT"));

        Activity result = Robolectric.buildActivity(AIWritingGenerateActivity.class, generate).setup().get();
        // The share-and-copy row appears once the answer has arrived, before the text has finished
        // revealing.
        waitFor(() -> result.findViewById(R.id.llayout_share_and_copy).getVisibility() == android.view.View.VISIBLE);
        // 600 steps of 100 ms give 60 seconds of main-looper time, so the character-by-character
        // reveal is complete before the text is read.
        for (int i = 0; i < 600; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the typing reveal
        String text = ((EditText) result.findViewById(R.id.et_result_text)).getText().toString();
        assertTrue(text, text.startsWith(prompt) && text.substring(prompt.length()).contains("coffee")); // the points come from the prompt
        // One generation takes the quota from 3 to 2.
        assertEquals(2, UserCache.getInstance().getUserInfo().getCreationQuota());

        tap(result.findViewById(R.id.llayout_copy));
        // Copy reports success through a toast; the clipboard is checked separately below.
        assertEquals(app.getString(R.string.copy_succeed), ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The whole revealed text must be on the clipboard, not just the part typed so far.
        assertEquals(text, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void paintingFromTheHubGeneratesAnImageAndChargesQuota() {
        login();
        Activity hub = Robolectric.buildActivity(AICreatorActivity.class).setup().get();
        ((EditText) hub.findViewById(R.id.et_painting_prompt)).setText("a cat on the moon");
        // No quota or login prompt comes between the tap and the started painting screen for a
        // logged-in user.
        tap(hub.findViewById(R.id.llayout_generate_painting));
        Intent make = shadowOf(hub).getNextStartedActivity();
        assertEquals(AIPaintingMakeActivity.class.getName(), make.getComponent().getClassName());

        Activity painting = Robolectric.buildActivity(AIPaintingMakeActivity.class, make).setup().get();
        // The image arrives asynchronously, so the test polls the cached quota rather than a view.
        waitFor(() -> UserCache.getInstance().getUserInfo().getTxt2ImageQuota() == 2); // charged once the image arrived
        assertEquals(android.view.View.VISIBLE, painting.findViewById(R.id.llayout_extra_content).getVisibility());
        // The prompt is used by this test only, so exactly one saved record proves one image was
        // stored.
        assertEquals(1, org.litepal.LitePal.where("prompt = ?", "a cat on the moon").find(com.elrebex.base.model.AIPaintingRecord.class).size());
    }

    @Test
    public void recordsButtonOpensTheCreationRecordsWithTheSavedWriting() {
        login();
        // The record belongs to the logged-in user's id, which is the id the list later filters
        // on.
        new com.elrebex.base.model.AIWritingRecord("rec-12", UserCache.getInstance().getUserId(), 0, "copy", "tea", "tea prompt", "tea text").saveToDB();
        Activity hub = Robolectric.buildActivity(AICreatorActivity.class).setup().get();
        tap(hub.findViewById(R.id.imgv_records));
        Intent records = shadowOf(hub).getNextStartedActivity();
        assertEquals(AICreationRecordListActivity.class.getName(), records.getComponent().getClassName());

        // visible() attaches the window; without it isShown() is false for every view and the
        // checks below would prove nothing.
        androidx.fragment.app.FragmentActivity list = Robolectric.buildActivity(AICreationRecordListActivity.class, records).setup().visible().get();
        assertEquals(app.getString(R.string.creation_record), ((TextView) list.findViewById(R.id.txt_title)).getText().toString());
        assertFalse(list.findViewById(R.id.txt_select_all).isShown()); // no batch controls before batch mode
        tap(list.findViewById(R.id.txt_ai_writing));
        // A second of looper time lets the tab switch and its fragment transaction finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(list.findViewById(R.id.txt_ai_writing).isSelected());
        androidx.fragment.app.Fragment writing = list.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.elrebex.base.fragment.AIWritingRecordListFragment).findFirst().get();
        androidx.recyclerview.widget.RecyclerView recycler = writing.getView().findViewById(R.id.recyv_record_list);
        // read from LitePal on an io thread; the store outlives a test in this class, so count the user's rows
        int saved = org.litepal.LitePal.where("userId=?", String.valueOf(UserCache.getInstance().getUserId())).find(com.elrebex.base.model.AIWritingRecord.class).size();
        assertTrue(saved >= 1);
        // The adapter fills asynchronously, so the test waits until it matches the user's stored
        // rows.
        waitFor(() -> recycler.getAdapter().getItemCount() == saved);
        // The delete confirmation belongs to batch mode, which was never entered.
        assertFalse(writing.getView().findViewById(R.id.txt_confirm_delete).isShown());
    }

    @Test
    public void loggedOutBackFromLoginLeavesNeitherScreenOfferingAResult() {
        // Home is built without logging in, so every AI screen opened from here meets a logged-out
        // user.
        androidx.fragment.app.FragmentActivity home = ToolboxJobsTest.home();
        tap(ToolboxJobsTest.row(home.findViewById(R.id.recyv_content_entry), 1).findViewById(R.id.flayout_ai_creator)); // the tools row's AI creation
        waitFor(() -> AppConfigManager.getInstance().isAiWritingEnabled()); // common/getAppConfig, as the start asks it: the writing panel is on
        // The hub is built from the intent that home actually started, not from a fresh one.
        Activity hub = Robolectric.buildActivity(AICreatorActivity.class, ToolboxJobsTest.startedIntent(home, AICreatorActivity.class)).setup().get();
        ((EditText) hub.findViewById(R.id.et_painting_prompt)).setText("a paper boat on a pond");
        tap(hub.findViewById(R.id.llayout_generate_painting));
        Intent painting = shadowOf(hub).getNextStartedActivity();
        ((EditText) hub.findViewById(R.id.et_copywriting_prompt)).setText("a thank-you note to the volunteers");
        tap(hub.findViewById(R.id.llayout_generate_writing));
        Intent writing = shadowOf(hub).getNextStartedActivity();

        // The painting screen and the writing screen both go through the same login round trip and
        // the same checks.
        for (ActivityController<? extends Activity> screen : Arrays.asList(Robolectric.buildActivity(AIPaintingMakeActivity.class, painting),
                Robolectric.buildActivity(AIWritingGenerateActivity.class, writing))) {
            Activity shown = screen.setup().get();
            // Each screen, opened while logged out, starts the login screen as soon as it is set
            // up.
            Intent login = shadowOf(shown).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            // Pausing and stopping mirrors the login screen covering this one.
            screen.pause().stop();
            // Back is pressed without logging in, so the screen returns with no user.
            Robolectric.buildActivity(LoginActivity.class, login).setup().get().onBackPressed(); // back, not logged in
            // After the restart, idle() runs anything the resume posted before the views are
            // checked.
            screen.restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
            for (int id : new int[] {R.id.txt_process_desc, R.id.llayout_continue, R.id.llayout_save, R.id.llayout_copy, R.id.llayout_share}) {
                android.view.View view = shown.findViewById(id);
                // A null view is allowed, because not every screen has every id in the list.
                assertFalse(shown.getClass().getSimpleName() + " shows " + view, view != null && view.isShown());
            }
        }
        // Home is closed so its state does not carry into later tests.
        ToolboxJobsTest.closeHome();
    }

    @Test
    public void writingWithoutQuotaShowsNoQuotaAndLeavesForTheVipPage() {
        login();
        UserCache.getInstance().getUserInfo().setCreationQuota(0);
        // The intent is built directly with the extras the settings screen would send, skipping
        // the hub.
        Intent generate = new Intent(app, AIWritingGenerateActivity.class).putExtra("EXTRA_AI_WRITING_CONFIG_ID", 0)
                .putExtra("EXTRA_AI_WRITING_KEYWORD", "tea").putExtra("EXTRA_AI_WRITING_PROMPT", "tea prompt");
        Activity result = Robolectric.buildActivity(AIWritingGenerateActivity.class, generate).setup().get();
        // Idling runs the quota check, its toast and the finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.no_quota), ShadowToast.getTextOfLatestToast());
        assertTrue(result.isFinishing());
        // Leaving for the VIP page is the only next screen expected.
        assertEquals(VipActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }
}
