/*
 * Drives the personal space screen's works and drafts tabs through Robolectric against the
 * `server` inherited from `StandInJobs`, checking open, rename, copy, delete, upload, gallery
 * export, details and H5 links. The helpers build state bottom-up: `logIn` signs in through the
 * app's own requests, `draft` writes a draft's files and database row, and `cloudWork` combines
 * both with an upload before opening the screen on the works tab. `item` and `moreMenu` wrap row
 * access and the row's action sheet, waiting out the list's tap timing. Tests share one LitePal
 * database and file tree, so each uses its own phone number and works id.
 */
package com.elrebex.base.activity;

import static backend.StandInTests.tap;
import static backend.StandInTests.waitFor;
import static com.elrebex.base.activity.ToolboxJobsTest.closeHome;
import static com.elrebex.base.activity.ToolboxJobsTest.home;
import static com.elrebex.base.activity.ToolboxJobsTest.names;
import static com.elrebex.base.activity.ToolboxJobsTest.row;
import static com.elrebex.base.activity.ToolboxJobsTest.shown;
import static com.elrebex.base.activity.ToolboxJobsTest.started;
import static com.elrebex.base.activity.ToolboxJobsTest.startedIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;
import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.fragment.H5TemplateListFragment;
import com.elrebex.base.fragment.TemplateSearchFragment;
import com.elrebex.base.ui.dialog.DesignContentPreviewDialog;
import com.elrebex.base.ui.dialog.UnlockH5RightsDialog;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AccountUtil;
import com.elrebex.base.util.CacheKeyUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.PathConfig;
import app.editor.BroadcastEventDispatcher;
import app.editor.DesignEditManager;
import app.h5.H5Bridge;
import app.network.ApiManager;
import app.network.ApiService;
import app.network.RequestHelper;
import backend.StandInJobs;
import backend.StandInServer;
import retrofit2.Call;
import retrofit2.Response;

/** My space works and drafts, open, rename, copy, delete, upload, export, details. */
@RunWith(RobolectricTestRunner.class)
public class WorksJobsTest extends StandInJobs {
    /**
     * Runs before each test, so every test gets a freshly created dispatcher and starts with the
     * media permission already held.
     */
    @Before
    public void setUp() {
        org.robolectric.util.ReflectionHelpers.setStaticField(BroadcastEventDispatcher.class, "instance", null); // its receiver is on the last test's Application
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES); // granted before
    }

    /**
     * Runs after each test. The closing steps are followed by idling the main looper, so queued
     * dismissal work finishes before the next test starts.
     */
    @After
    public void closePreview() {
        closeHome();
        DesignEditManager.getInstance().dismissPreview(); // the manager keeps it past the test
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Code login through the app's requests, then the app's own login bookkeeping (draft sync). */
    static void logIn(StandInServer server, String phone) {
        // One-element arrays let the anonymous callbacks hand results back, since captured locals
        // must be effectively final.
        ApiService api = ApiManager.getInstance().getApiService();
        Object[] user = {null};
        // The nested call logs in with the validate id from the first answer and the code the
        // server recorded for this phone. Both failure callbacks do nothing, so a failed request
        // leaves `user[0]` null and the wait below keeps polling.
        RequestHelper.request(api.getValidateCodeByPhone(phone, "login", "sign"), new RequestHelper.RequestCallback() {
            @Override public void onFailure(Call c, Throwable t, Object tag) { }
            @Override public void onResponse(Call c, Response r, Object data, Object tag) {
                RequestHelper.request(api.validateCodeLogin(((ValidateCodeModel) data).getValidateId(), server.lastValidateCode(phone)), new RequestHelper.RequestCallback() {
                    @Override public void onFailure(Call c, Throwable t, Object tag) { }
                    @Override public void onResponse(Call c, Response r, Object data, Object tag) { user[0] = data; }
                });
            }
        });
        waitFor(() -> user[0] != null);
        // Runs only once the second answer has arrived, passing the returned `UserInfo` to the
        // app's normal success path.
        AccountUtil.onLoginSuccess(RuntimeEnvironment.getApplication(), (UserInfo) user[0]);
    }

    /** A draft as the editor leaves it: its row and, in the edit folder, the page's data.json and thumbnail. */
    private static String draft(long worksId, long userId) throws Exception {
        // The page id is `worksId + 1`, matching the single item added below.
        String dir = CacheKeyUtil.getDesignDirectory(PathConfig.editDir, userId, worksId, worksId + 1);
        new File(dir).mkdirs();
        // `Files.copy` without replace options throws if the target exists, so each test needs its
        // own works id and folder.
        Files.copy(Paths.get("stubs/data/files/tpl/blank.json"), Paths.get(dir, "data.json"));
        Files.copy(Paths.get("stubs/data/files/img/cover-blank.png"), Paths.get(dir, "thumb.png"));
        List<EditContentItem> items = new ArrayList<>();
        items.add(new EditContentItem(worksId + 1, 0, dir + "data.json", "", "", dir + "images", dir + "thumb.png"));
        // A `userId` of 0 is how these tests make a draft while logged out. The title becomes
        // "draft <worksId>", which `cloudWorkShowsItsDetails` reads back.
        new EditContent(worksId, 0, userId, "draft " + worksId, 1, 800, 1200, 0, 0, 0, "", false, false, items).saveToDB();
        return dir;
    }

    /**
     * Page 0 is the works tab and page 1 the drafts tab, as the list ids the tests read afterwards
     * show. `setup()` takes the activity through create, start and resume.
     */
    private static Activity space(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalSpaceActivity.class).putExtra("EXTRA_PAGE_INDEX", page);
        return Robolectric.buildActivity(PersonalSpaceActivity.class, intent).setup().get();
    }

    /**
     * Returns row 0, or the view `viewId` inside it; `viewId` 0 means the whole row. It first
     * waits for the list to have items and a bound holder at position 0.
     */
    private static View item(Activity screen, int listId, int viewId) throws InterruptedException {
        waitFor(() -> count(screen, listId) > 0 && ((RecyclerView) screen.findViewById(listId)).findViewHolderForAdapterPosition(0) != null);
        Thread.sleep(1000); // the list ignores taps within a second
        // Both the wall clock and the paused main looper's clock move one second, so the tap
        // window passes whichever clock the list reads.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View item = ((RecyclerView) screen.findViewById(listId)).findViewHolderForAdapterPosition(0).itemView;
        return viewId == 0 ? item : item.findViewById(viewId);
    }

    /**
     * Returns -1 when the list is not in the layout, so a wait for 0 rows cannot pass on a missing
     * list.
     */
    private static int count(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        return list == null ? -1 : list.getAdapter().getItemCount();
    }

    /** A logged-in user with one cloud work, uploaded from a draft by the app's own upload (design/v2/save). */
    private static Activity cloudWork(String phone) throws Exception {
        logIn(server, phone);
        // Takes the digits after the seventh: "13800000172" gives "0172", parsed as 172. Each
        // phone therefore has its own works id and draft folder.
        long worksId = Long.parseLong(phone.substring(7));
        draft(worksId, UserCache.getInstance().getUserId());
        int[] code = {-1};
        // `find(..., true)` loads the draft with its items. The callback's first argument is the
        // result code, and 0 means success; the initial -1 keeps the wait going until the callback
        // runs.
        DesignEditManager.getInstance().uploadEditContent(LitePal.where("worksId=?", "" + worksId).find(EditContent.class, true).get(0), (c, m, r) -> code[0] = c);
        waitFor(() -> code[0] == 0);
        Activity space = space(0);
        waitFor(() -> count(space, R.id.recyv_works_list) == 1);
        return space;
    }

    /**
     * Taps the row's more button up to three times, until a dialog other than the previously
     * latest one appears. It then taps `buttonId` in that sheet and returns whatever dialog is
     * latest afterwards, such as the delete confirmation.
     */
    private static Dialog moreMenu(Activity space, int listId, int buttonId) throws InterruptedException {
        Dialog shown = ShadowDialog.getLatestDialog();
        for (int tries = 0; tries < 3 && ShadowDialog.getLatestDialog() == shown; tries++) { // a tap may be taken as a double tap
            tap(item(space, listId, R.id.clayout_more));
            shadowOf(Looper.getMainLooper()).idle();
        }
        tap(ShadowDialog.getLatestDialog().findViewById(buttonId));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns "" when row 0 has no holder, so waits comparing names keep polling instead of
     * throwing.
     */
    private static String name(Activity space) {
        RecyclerView.ViewHolder holder = ((RecyclerView) space.findViewById(R.id.recyv_works_list)).findViewHolderForAdapterPosition(0);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(R.id.txt_design_name)).getText().toString();
    }

    @Test
    public void draftMadeLoggedOutIsListedAfterLoginAndUploadedToTheWorksTab() throws Exception {
        draft(801, 0);
        logIn(server, "13800000171");
        // The login bookkeeping must reassign the logged-out draft to the new user before the
        // drafts tab is opened.
        waitFor(() -> LitePal.where("worksId=?", "801").find(EditContent.class).get(0).userId == UserCache.getInstance().getUserId());

        Activity space = space(1);
        waitFor(() -> count(space, R.id.recyv_draft_list) == 1);
        tap(item(space, R.id.recyv_draft_list, R.id.imgv_cloud));
        waitFor(() -> LitePal.where("worksId=?", "801").find(EditContent.class).get(0).state == EditContent.STATE_SYNC_COMPLETED);

        // After the upload, the works tab shows the work and switching to drafts shows an empty
        // list.
        Activity again = space(0); // My space again: the works tab lists it from userWorks/v2/list
        waitFor(() -> count(again, R.id.recyv_works_list) == 1);
        tap(again.findViewById(R.id.txt_drafts));
        waitFor(() -> count(again, R.id.recyv_draft_list) == 0);
    }

    @Test
    public void visitorsUploadWaitsForLoginThenGoesOn() throws Exception {
        draft(808, 0);
        Activity space = space(1);
        tap(item(space, R.id.recyv_draft_list, R.id.imgv_cloud));
        // Uploading while logged out opens a screen whose class name contains "Login". After
        // `logIn`, the pending upload finishes with no second tap.
        assertTrue(shadowOf(space).getNextStartedActivity().getComponent().getClassName().contains("Login"));
        logIn(server, "13800000178");
        waitFor(() -> LitePal.where("worksId=?", "808").find(EditContent.class).get(0).state == EditContent.STATE_SYNC_COMPLETED);
    }

    @Test
    public void cloudWorkOpensItsPreview() throws Exception {
        Activity space = cloudWork("13800000172");
        // `viewId` 0 taps the whole row; the latest dialog showing is the work's preview.
        tap(item(space, R.id.recyv_works_list, 0));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cloudWorkIsRenamed() throws Exception {
        Activity space = cloudWork("13800000173");
        moreMenu(space, R.id.recyv_works_list, R.id.btn_rename);
        // The rename screen is built from the intent the sheet started. Tapping `tv_right` must
        // both finish it and update row 0's name on the still-open space.
        Activity rename = Robolectric.buildActivity(WorksRenameActivity.class, shadowOf(space).getNextStartedActivity()).setup().get();
        ((EditText) rename.findViewById(R.id.et_name)).setText("summer sale");
        tap(rename.findViewById(R.id.tv_right));
        waitFor(() -> rename.isFinishing() && name(space).equals("summer sale"));
    }

    @Test
    public void cloudWorkIsRenamedAfterMySpaceIsRecreated() throws Exception {
        Activity first = cloudWork("13800000177");
        // Reads the controller Robolectric kept for the first screen, so that screen can be driven
        // through save and teardown like a real one.
        org.robolectric.android.controller.ActivityController<?> controller = org.robolectric.util.ReflectionHelpers.getField(shadowOf(first), "controller");
        android.os.Bundle state = new android.os.Bundle();
        controller.saveInstanceState(state).pause().stop().destroy(); // the system takes the screen away and brings it back
        Activity space = Robolectric.buildActivity(PersonalSpaceActivity.class, first.getIntent()).setup(state).get(); // its pager restores its pages
        moreMenu(space, R.id.recyv_works_list, R.id.btn_rename);
        Activity rename = Robolectric.buildActivity(WorksRenameActivity.class, shadowOf(space).getNextStartedActivity()).setup().get();
        ((EditText) rename.findViewById(R.id.et_name)).setText("summer sale");
        tap(rename.findViewById(R.id.tv_right));
        waitFor(() -> rename.isFinishing() && name(space).equals("summer sale"));
    }

    @Test
    public void cloudWorkIsCopiedThenBothAreDeleted() throws Exception {
        Activity space = cloudWork("13800000174");
        moreMenu(space, R.id.recyv_works_list, R.id.btn_copy);
        // Copying adds a second row to the works list.
        waitFor(() -> count(space, R.id.recyv_works_list) == 2);

        assertFalse(space.findViewById(R.id.txt_cancel).isShown()); // no batch to cancel yet
        tap(space.findViewById(R.id.imgv_batch_operate)); // batch mode: select both, delete
        tap(item(space, R.id.recyv_works_list, 0));
        // Row 1 is read directly, since `item` only waits for row 0.
        tap(((RecyclerView) space.findViewById(R.id.recyv_works_list)).findViewHolderForAdapterPosition(1).itemView);
        tap(space.findViewById(R.id.txt_batch_delete));
        // `tv_save` in the confirmation dialog confirms the batch delete.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_save));
        waitFor(() -> count(space, R.id.recyv_works_list) == 0);
    }

    @Test
    public void draftIsDeletedWithItsFiles() throws Exception {
        String dir = draft(805, 0);
        Activity space = space(1);
        // The dialog `moreMenu` returns is the delete confirmation, and `tv_save` confirms it.
        // Both the database row and the draft folder must then be gone.
        tap(moreMenu(space, R.id.recyv_draft_list, R.id.btn_delete).findViewById(R.id.tv_save));
        waitFor(() -> count(space, R.id.recyv_draft_list) == 0);
        assertTrue(LitePal.where("worksId=?", "805").find(EditContent.class).isEmpty());
        assertFalse(new File(dir).exists());
    }

    @Test
    public void draftReopensInTheEditor() throws Exception {
        draft(806, 0); // its thumbnail is smaller than the design, so a tap opens the editor, not the preview
        Activity space = space(1);
        tap(item(space, R.id.recyv_draft_list, 0));
        // Waits with `peek` and then consumes with `get`, so the assertion reads the same started
        // intent.
        waitFor(() -> shadowOf(space).peekNextStartedActivity() != null);
        assertEquals(EditActivity.class.getName(), shadowOf(space).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void draftIsSavedToTheGallery() throws Exception {
        draft(807, 0);
        Activity space = space(1);
        moreMenu(space, R.id.recyv_draft_list, R.id.btn_save_album);
        waitFor(() -> space.getString(R.string.image_save_album_succeed).equals(ShadowToast.getTextOfLatestToast()));
        // Only the first entry of the camera folder is checked, and it must be a png.
        assertTrue(new File(CacheKeyUtil.getCameraDirectory()).list()[0].endsWith(".png")); // the draft's png thumbnail, watermarked
    }

    @Test
    public void cloudWorkShowsItsDetails() throws Exception {
        Activity space = cloudWork("13800000175");
        moreMenu(space, R.id.recyv_works_list, R.id.btn_detail);
        Activity detail = Robolectric.buildActivity(DesignDetailActivity.class, shadowOf(space).getNextStartedActivity()).setup().get();
        // Phone "13800000175" yields works id 175, so the uploaded draft's title is "draft 175".
        assertEquals(detail.getString(R.string.works_name_format, "draft 175"), ((TextView) detail.findViewById(R.id.txt_name)).getText().toString());
        String noSize = detail.getString(R.string.file_size_format, com.elrebex.base.util.FileUtils.formatFileSize(0));
        // The size text must differ from the one formatted for 0 bytes, meaning the details report
        // a non-empty uploaded file.
        assertFalse(noSize.equals(((TextView) detail.findViewById(R.id.txt_file_size)).getText().toString())); // the uploaded file's size
    }

    @Test
    @Config(qualifiers = "w411dp-h1600dp") // room for the Templates tab's lists under the stacked stand-in layouts
    public void h5DesignSavedInTheH5EditorIsAWorkWhoseSheetOpensItsMessagesAndCopiesItsLink() throws Exception {
        // Reaches the H5 editor the way a user would: Templates tab, H5 filter, the single
        // "Invitation" template, start design, then unlock.
        logIn(server, "13800000176");
        ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true); // a focused search box hides the lists
        FragmentActivity home = home();
        tap(home.findViewById(R.id.txt_template));
        tap(TemplateJobsTest.shownView(shown(home, TemplateSearchFragment.class).getView(), R.id.txt_h5));
        RecyclerView h5 = shown(home, H5TemplateListFragment.class).getView().findViewById(R.id.recyv_template_content);
        waitFor(() -> names(h5).equals("[Invitation]"));
        tap(row(h5, 0));
        tap(shown(home, DesignContentPreviewDialog.class).getView().findViewById(R.id.txt_start_design));
        tap(shown(home, UnlockH5RightsDialog.class).getView().findViewById(R.id.clayout_unlock)); // yqx/getDesignUrl
        H5EditActivity editor = started(home, H5EditActivity.class);

        // the editor page's Save posts its form to the page's own URL; Robolectric runs no page script, so the
        // bridge call in the page's answer is made as the page would make it
        ShadowWebView web = shadowOf((WebView) editor.findViewById(R.id.webv_content));
        // Posts an empty form to the editor's last loaded URL and reads the answer as UTF-8.
        HttpURLConnection save = (HttpURLConnection) new URL(web.getLastLoadedUrl()).openConnection();
        save.setRequestMethod("POST");
        save.setDoOutput(true);
        save.getOutputStream().close();
        String answer = new String(save.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Captures the first quoted argument of the save call whose second argument is '1'.
        // Passing `answer` as the assertion message shows the page text if it is missing.
        Matcher call = Pattern.compile("bkDesign\\.notifySaveH5DesignResult\\('([^']+)', '1'\\)").matcher(answer);
        assertTrue(answer, call.find());
        // The captured code is then passed to the registered `bkDesign` bridge object exactly as
        // the page script would pass it.
        String code = call.group(1);
        ((H5Bridge) web.getJavascriptInterface("bkDesign")).notifySaveH5DesignResult(code, "1");

        FragmentActivity space = started(editor, PersonalSpaceActivity.class); // the works tab opens the saved design's preview
        // The preview must be closed with `imgv_takeback` before row 0's name is read.
        tap(shown(space, DesignContentPreviewDialog.class).getView().findViewById(R.id.imgv_takeback));
        assertEquals("Invitation", name(space));
        moreMenu(space, R.id.recyv_works_list, R.id.btn_view_message); // yqx/messageList with the work's code
        Intent messages = startedIntent(space, WebViewActivity.class);
        // The message screen's URL must end with the saved design's code.
        assertTrue(messages.getStringExtra("EXTRA_WEB_URL").endsWith("h5/messages?code=" + code));

        moreMenu(space, R.id.recyv_works_list, R.id.btn_copy_link);
        ClipboardManager clip = (ClipboardManager) space.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying the link puts on the clipboard a view URL carrying template id 2001 and the same
        // code.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("h5/view?templateId=2001&code=" + code));
    }
}
