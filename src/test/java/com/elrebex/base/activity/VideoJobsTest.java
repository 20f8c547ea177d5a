/*
 * Robolectric tests that walk the video-template flow against the server StandInJobs provides. The
 * flow runs from a home search to the template preview, then fills photo slots from the album,
 * edits in the single- or multi-photo screens, and makes the video. The helpers chain together:
 * startFromPreview feeds filled, which fills slot 0 from pool position 0 and slot 1 from position
 * 1, and filled feeds make. replace drives the replace screen to pick the album's third photo and
 * hands its result back by hand. Slot contents live in the VideoTemplateManager singleton's
 * template config, so tests compare a slots() snapshot taken before an edit with one taken after.
 * Making needs a logged-in user, so those tests call login first.
 */
package com.elrebex.base.activity;

import static backend.StandInTests.request;
import static backend.StandInTests.waitFor;
import static com.elrebex.base.activity.ToolboxJobsTest.albumPhoto;
import static com.elrebex.base.activity.ToolboxJobsTest.closeHome;
import static com.elrebex.base.activity.ToolboxJobsTest.home;
import static com.elrebex.base.activity.ToolboxJobsTest.searchResults;
import static com.elrebex.base.activity.ToolboxJobsTest.row;
import static com.elrebex.base.activity.ToolboxJobsTest.shown;
import static com.elrebex.base.activity.ToolboxJobsTest.started;
import static backend.StandInTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.fragment.HomeFragmentForZuotu;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.VideoTemplateConfig;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.ui.dialog.DesignContentPreviewDialog;
import com.elrebex.base.util.AccountUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.editor.VideoTemplateManager;
import app.network.ApiManager;
import backend.StandInJobs;
import backend.StandInServer;

/** Fill a video template's photos and texts, and render it, against the stand-in server: the seed's video template, found from the home's search. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest extends StandInJobs {
    /**
     * One number serves both halves of login: it asks for a code, then reads back the code the
     * server last issued to this same number.
     */
    private static final String PHONE = "13800000014";
    /**
     * Album file names in the order a, b, c, so index 2 is the third photo that replace picks. The
     * list is per instance and refilled by setUp for each test.
     */
    private final List<String> photos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Both read permissions are granted up front, so the album pools can list the seeded
        // photos without a runtime request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        // Exactly three photos, which is the item count pick waits for in every pool.
        for (String name : new String[]{"a", "b", "c"}) photos.add(albumPhoto(name));
        // as on a device a user taps: no view takes the focus by itself (a focused search box hides the results)
        ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
    }

    @After
    public void closeHomeAfter() {
        // An @After method runs even when a test fails, so the home screen opened through home()
        // is always closed before the next test.
        closeHome();
    }

    /**
     * Logs in without any user input. It requests a login code, logs in with that code's
     * validateId and the code the server issued, then hands the returned user to AccountUtil so
     * later screens see a signed-in account.
     */
    private static void login() {
        ValidateCodeModel code = (ValidateCodeModel) request(ApiManager.getInstance().getApiService().getValidateCodeByPhone(PHONE, "login", "sign"));
        // The code comes straight from the server's record for PHONE, so no message has to be
        // read.
        UserInfo user = (UserInfo) request(ApiManager.getInstance().getApiService().validateCodeLogin(code.getValidateId(), server.lastValidateCode(PHONE)));
        AccountUtil.onLoginSuccess(RuntimeEnvironment.getApplication(), user);
    }

    /** Searches "video" from the home tab, opens the found template's preview and taps its start button. */
    private static VideoPhotoSelectionActivity startFromPreview() throws InterruptedException {
        FragmentActivity home = home();
        // The search box sits in the home tab's fragment view, which shown finds on the home
        // screen.
        EditText box = shown(home, HomeFragmentForZuotu.class).getView().findViewById(R.id.et_search);
        box.setText("video");
        // Sending the search action the way the keyboard does starts TemplateSearchActivity, which
        // started then returns.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the keyboard's search key
        TemplateSearchActivity search = started(home, TemplateSearchActivity.class);
        // Takes the first row under the results' "[Birthday video]" heading.
        tap(row(searchResults(search, "[Birthday video]"), 0)); // template/v2/searchList
        tap(shown(search, DesignContentPreviewDialog.class).getView().findViewById(R.id.txt_start_design)); // design type 2
        return started(search, VideoPhotoSelectionActivity.class);
    }

    /** Taps the album photo at position in a screen's photo pool. */
    private static void pick(Activity screen, int poolId, int position) {
        // The pool id picks which screen's container to search; the media list inside it has the
        // same id on every screen.
        RecyclerView list = screen.findViewById(poolId).findViewById(R.id.recyv_media_selection_media_list);
        // Waits until the adapter lists all three seeded photos, because row() needs the row to
        // exist.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        android.widget.ImageView photo = row(list, position).findViewById(R.id.imgv_photo_item);
        waitFor(() -> photo.getDrawable() != null); // the album photo has loaded
        tap(photo);
    }

    /** The selection with its two slots filled from the album. */
    private static VideoPhotoSelectionActivity filled() throws InterruptedException {
        // Picks run in order, so slot 0 receives the album's first photo and slot 1 the second.
        // Later tests rely on this: they expect slot 0 to hold "the album's first".
        VideoPhotoSelectionActivity selection = startFromPreview();
        pick(selection, R.id.ctrl_photo_selection_media_pool, 0);
        pick(selection, R.id.ctrl_photo_selection_media_pool, 1);
        return selection;
    }

    /** The slot's photo replaced by tapping the album's third photo on the replace screen the button opens. */
    private void replace(Activity from, int buttonId) {
        tap(from.findViewById(buttonId));
        // The button starts the replace screen for a result. The shadow only records that intent,
        // so the test builds the screen itself from it.
        ShadowActivity.IntentForResult pick = shadowOf(from).getNextStartedActivityForResult();
        VideoPhotoReplaceActivity replace = Robolectric.buildActivity(VideoPhotoReplaceActivity.class, pick.intent).setup().get();
        pick(replace, R.id.ctrl_photo_replace_media_pool, 2);
        // One tap on a pool photo is enough to finish the replace screen; no confirm step follows.
        assertTrue(replace.isFinishing());
        // The result has to be delivered by hand. receiveResult calls from's onActivityResult with
        // the replace screen's code and intent, and the idle that follows runs whatever updates it
        // posted.
        shadowOf(from).receiveResult(pick.intent, shadowOf(replace).getResultCode(), shadowOf(replace).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Snapshots each slot's file name in imageParam order. A null slot stays null, so positions
     * still line up between two snapshots.
     */
    private List<String> slots() {
        List<String> l = new ArrayList<>();
        // The names are copied into a new list because the config is live and changes with later
        // edits.
        for (VideoTemplateConfig.ImageBean b : VideoTemplateManager.getInstance().getTemplateConfig().imageParam) l.add(b == null ? null : b.fileName);
        return l;
    }

    @Test
    public void multiEditChangesTheTextAndReplacesAPhotoThenMakingNeedsLogin() throws Exception {
        VideoPhotoSelectionActivity selection = filled();
        tap(selection.findViewById(R.id.btn_photo_selection_next));
        // Builds the multi-edit screen from the intent the next button started.
        VideoMultiPhotoEditActivity multi = Robolectric.buildActivity(VideoMultiPhotoEditActivity.class, shadowOf(selection).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Before login the make button starts LoginActivity rather than the making screen.
        tap(multi.findViewById(R.id.btn_multi_photo_edit_make)); // a visitor logs in first
        assertEquals(LoginActivity.class.getName(), shadowOf(multi).getNextStartedActivity().getComponent().getClassName());
        // After login, idling lets the screen pick up the new account before make is tapped again.
        login();
        shadowOf(Looper.getMainLooper()).idle();

        tap(multi.findViewById(R.id.txt_multi_photo_edit_text)); // the text tab shows the text and its Modify
        tap(multi.findViewById(R.id.imgv_multi_photo_edit_text_modify));
        Dialog text = ShadowDialog.getLatestDialog();
        assertEquals("Happy day", ((EditText) text.findViewById(R.id.et_content)).getText().toString()); // the seed template's text
        ((EditText) text.findViewById(R.id.et_content)).setText("Spring party");
        tap(text.findViewById(R.id.tv_ok));
        VideoTemplateConfig config = VideoTemplateManager.getInstance().getTemplateConfig();
        // Confirming the dialog writes the new text straight into the shared config's first text
        // entry.
        assertEquals("Spring party", config.textParam.get(0).text);

        // Snapshot taken before the replace, so the asserts below can tell the new photo from both
        // original ones.
        List<String> before = slots();
        tap(multi.findViewById(R.id.txt_multi_photo_edit_image)); // back to the image tab and its photo
        replace(multi, R.id.imgv_image_edit_replace); // the shown slot's replace button

        tap(multi.findViewById(R.id.btn_multi_photo_edit_make));
        assertEquals(VideoMakingActivity.class.getName(), shadowOf(multi).getNextStartedActivity().getComponent().getClassName());
        // The new name matches no slot's earlier photo and is one of the seeded ones. Slots held a
        // and b, so only c passes both checks.
        assertFalse(before.contains(slots().get(0))); // the album's third photo
        assertTrue(photos.contains(slots().get(0)));
    }

    /** The multi-edit screen of a filled selection, its make button tapped by a logged-in user: the making screen. */
    private static Activity make(VideoPhotoSelectionActivity selection) {
        // Chains next, multi-edit and make, and builds the making screen from whatever make
        // started. A caller that is not logged in would get LoginActivity's intent instead, which
        // is why both callers log in first.
        tap(selection.findViewById(R.id.btn_photo_selection_next));
        VideoMultiPhotoEditActivity multi = Robolectric.buildActivity(VideoMultiPhotoEditActivity.class, shadowOf(selection).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(multi.findViewById(R.id.btn_multi_photo_edit_make));
        return Robolectric.buildActivity(VideoMakingActivity.class, shadowOf(multi).getNextStartedActivity()).setup().get();
    }

    @Test
    public void makingUploadsGeneratesAndPollsUntilTheVideoIsInWorks() throws Exception {
        login();
        Activity making = make(filled());
        TextView tip = making.findViewById(R.id.txt_make_video_text);
        // Runs at most 150 rounds of 100 ms on the looper plus 100 ms of real sleep, about 15 s of
        // real time or five 3-second polls. It ends early once the making screen finishes.
        for (int i = 0; i < 150 && !making.isFinishing(); i++) { // polled every 3 s of real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertEquals(making.getString(R.string.make_succeed), tip.getText().toString());
        // Success moves on to PersonalSpaceActivity, the screen that holds the user's works.
        Intent works = shadowOf(making).getNextStartedActivity();
        assertEquals(PersonalSpaceActivity.class.getName(), works.getComponent().getClassName());

        // A one-slot array lets the lambdas store a result. It holds either the first work or the
        // error, and an error makes the cast below fail the test.
        Object[] box = {null}; // the works list, as the Works tab loads it
        ApiManager.getInstance().getWorksList(1, 20).subscribe(r -> box[0] = r.getResultList().getList().get(0), e -> box[0] = e);
        waitFor(() -> box[0] != null);
        DesignWorksContent video = (DesignWorksContent) box[0];
        // The new work carries design type 2, the same type the preview's start button opened.
        assertEquals(2, video.getDesignType());
        assertEquals(2, video.itemList.get(0).generateStatus);
        assertNotEquals("", video.itemList.get(0).videoUrl);
    }

    @Test
    public void singleEditOfATappedSlotReplacesItsPhotoInTheSelection() throws Exception {
        VideoPhotoSelectionActivity selection = filled();
        // Idles so the filled slots bind their views before the snapshot and the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> before = slots();
        ShadowActivity.IntentForResult edit = tapFirstSlot(selection);
        FragmentActivity single = Robolectric.buildActivity(VideoSinglePhotoEditActivity.class, edit.intent).setup().get();
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // frames: attach, then the posted placement

        replace(single, R.id.imgv_image_edit_replace);
        tap(single.findViewById(R.id.btn_single_photo_edit_ok));
        // The single editor's result goes back to the selection, which should change only slot 0.
        // Slot 1 is checked to be untouched.
        shadowOf(selection).receiveResult(edit.intent, shadowOf(single).getResultCode(), shadowOf(single).getResultIntent());
        assertFalse(before.contains(slots().get(0)));
        assertEquals(before.get(1), slots().get(1));
    }

    /** Taps the selection's first slot once its photo has loaded; returns the single-photo editor it starts for a result. */
    private static ShadowActivity.IntentForResult tapFirstSlot(VideoPhotoSelectionActivity selection) {
        // The slot list is separate from the album pool list that pick uses.
        RecyclerView slots = selection.findViewById(R.id.recyv_photo_selection_handle_content);
        android.widget.ImageView slot = row(slots, 0).findViewById(R.id.imgv_photo_item2_content);
        waitFor(() -> slot.getDrawable() != null); // the slot's photo has loaded
        tap(slot);
        // The slot tap starts the single-photo editor for a result. Returning the recorded intent
        // lets the caller build that screen and hand its result back.
        return shadowOf(selection).getNextStartedActivityForResult();
    }

    @Test
    public void singleEditReplacingAPhotoAndThenTakingBackTheSlotsOwnKeepsItsOwn() throws Exception {
        VideoPhotoSelectionActivity selection = filled();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> before = slots();
        ShadowActivity.IntentForResult edit = tapFirstSlot(selection);
        FragmentActivity single = Robolectric.buildActivity(VideoSinglePhotoEditActivity.class, edit.intent).setup().get();
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // frames: attach, then the posted placement

        replace(single, R.id.imgv_image_edit_replace); // the album's third photo
        // The second replace is done by hand, not with replace(), because it picks pool position 0
        // rather than 2.
        tap(single.findViewById(R.id.imgv_image_edit_replace)); // then the slot's own photo, the album's first
        ShadowActivity.IntentForResult pick = shadowOf(single).getNextStartedActivityForResult();
        VideoPhotoReplaceActivity replace = Robolectric.buildActivity(VideoPhotoReplaceActivity.class, pick.intent).setup().get();
        pick(replace, R.id.ctrl_photo_replace_media_pool, 0);
        shadowOf(single).receiveResult(pick.intent, shadowOf(replace).getResultCode(), shadowOf(replace).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        tap(single.findViewById(R.id.btn_single_photo_edit_ok));
        shadowOf(selection).receiveResult(edit.intent, shadowOf(single).getResultCode(), shadowOf(single).getResultIntent());
        // The whole list must match, so picking the slot's own photo back restores slot 0 and
        // leaves slot 1 alone.
        assertEquals(before, slots());
    }

    @Test
    public void anUploadThatCannotReachTheServerShowsMakingFailed() throws Exception {
        login();
        VideoPhotoSelectionActivity selection = filled();
        // A server is started and stopped at once, so its baseUrl names an address where nothing
        // answers.
        StandInServer gone = StandInServer.start(0);
        gone.stop();
        // the connection drops before the photos are sent
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_BASE_URL", gone.baseUrl()).commit();
        ApiManager.getInstance().resetInstance();
        Activity making = make(selection);
        TextView tip = making.findViewById(R.id.txt_make_video_text);
        // The failure text appears, and the making screen stays open instead of finishing.
        waitFor(() -> making.getString(R.string.make_failed).equals(tip.getText().toString()));
        assertFalse(making.isFinishing());
    }
}
