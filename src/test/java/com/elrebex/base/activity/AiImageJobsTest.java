package com.elrebex.base.activity;

import static backend.StandInTests.tap;
import static backend.StandInTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import album.MediaItem;
import app.editor.BitmapCache;
import app.network.ApiManager;
import backend.StandInJobs;
import com.elrebex.base.R;
import com.elrebex.base.adapter.AIAvatarRecordListAdapter;
import com.elrebex.base.adapter.AIBackgroundMakeListAdapter;
import com.elrebex.base.adapter.AIPaintingMakeListAdapter;
import com.elrebex.base.fragment.AIAvatarRecordListFragment;
import com.elrebex.base.fragment.AIPhoto2CartoonRecordListFragment;
import com.elrebex.base.model.AIAvatarDetail;
import com.elrebex.base.model.AIBackgroundMakeDetail;
import com.elrebex.base.model.AIPaintingMakeDetail;
import com.elrebex.base.model.AIPhoto2CartoonRecord;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.CacheKeyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** AI image jobs (painting, templates, cartoon, background, avatar) and writing share, against the stand-in. */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp") // a phone's screen, as the start runs on: the tools' pages are taller than Robolectric's default 320x470 dp
@RunWith(RobolectricTestRunner.class)
public class AiImageJobsTest extends StandInJobs {
    @Before
    public void setUp() {
        // Both read permissions are granted, so the pickers can list the album whichever one the
        // SDK level asks for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A picture in the album, where the photo picker lists it. */
    private File picture(int w, int h) throws Exception {
        // The fill colour covers the whole picture, and a blue block covers its middle half. For a
        // 240x320 picture, the block is 120x160 at (60, 80).
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 90, 40));
        // The block holds (w/2)*(h/2) pixels, copied row by row with a stride of w/2, starting w/4
        // and h/4 from the corner.
        int[] face = new int[w / 2 * (h / 2)];
        java.util.Arrays.fill(face, Color.BLUE);
        b.setPixels(face, 0, w / 2, w / 4, h / 4, w / 2, h / 2); // a subject in the middle
        // The name ends in the current nanoTime, so repeated calls add new album photos instead of
        // overwriting one.
        File f = new File(ToolboxJobsTest.albumPhoto("pick-" + System.nanoTime()));
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        return f;
    }

    /** Taps the list's row at position, once the list has laid it out and its photo shows. */
    private static void tapRow(RecyclerView list, int position) {
        // The list binds a row only once it is scrolled into view and laid out.
        // findViewHolderForAdapterPosition stays null until then, hence the wait.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        android.widget.ImageView photo = row.findViewById(R.id.imgv_preview);
        // A row without a shown imgv_preview skips this wait. Otherwise the tap waits until the
        // photo has loaded, as a user sees it before tapping.
        if (photo != null && photo.isShown()) waitFor(() -> photo.getDrawable() != null);
        tap(row);
    }

    /** The creation hub, once it has refreshed the user (user/getUserInfo), then viewId tapped. */
    private AICreatorActivity hubTap(int viewId) {
        // The cached user is noted before the hub opens. The hub's refresh puts a new object in
        // the cache, so a changed reference means the server's quotas are in place.
        Object user = UserCache.getInstance().getUserInfo();
        AICreatorActivity hub = Robolectric.buildActivity(AICreatorActivity.class).setup().get();
        waitFor(() -> UserCache.getInstance().getUserInfo() != user);
        // A viewId of 0 opens the hub and taps nothing.
        if (viewId != 0) tap(hub.findViewById(viewId));
        return hub;
    }

    @Test
    public void writingShareHandsTheTextToTheShareChooser() {
        AiToolsJobsTest.login(server, "13800001201");
        // Use mode 1, with a keyword and a finished text already given, opens the result screen
        // straight on that text.
        Intent saved = new Intent(app, AIWritingGenerateActivity.class).putExtra("EXTRA_USE_MODE", 1).putExtra("EXTRA_AI_WRITING_CONFIG_ID", 0)
                .putExtra("EXTRA_AI_WRITING_KEYWORD", "tea").putExtra("EXTRA_AI_WRITING_RESULT_CONTENT", "tea text");
        AIWritingGenerateActivity result = Robolectric.buildActivity(AIWritingGenerateActivity.class, saved).setup().get();
        tap(result.findViewById(R.id.llayout_share));
        // The share sheet is a DialogFragment committed asynchronously. Running the pending
        // transactions adds it, and it is then the first fragment.
        result.getSupportFragmentManager().executePendingTransactions();
        DialogFragment share = (DialogFragment) result.getSupportFragmentManager().getFragments().get(0);
        tap(share.requireView().findViewById(R.id.llayout_more_share));
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, so the text is read from that inner
        // intent.
        assertEquals("tea text", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void advancedPaintingTakesStyleRatioAndReferenceThenPollsChargesAndSaves() throws Exception {
        AiToolsJobsTest.login(server, "13800001202");
        Activity hub = hubTap(0);
        ((EditText) hub.findViewById(R.id.et_painting_prompt)).setText("a red fox");
        tap(hub.findViewById(R.id.txt_advanced_painting));
        // visible() attaches the window, so the pager's pages are laid out and shown, which tap
        // requires.
        AIPaintingAdvancedActivity advanced = Robolectric.buildActivity(AIPaintingAdvancedActivity.class, shadowOf(hub).getNextStartedActivity()).setup().visible().get();
        waitFor(() -> advanced.findViewById(R.id.recyv_painting_style) != null); // the pager made its pages
        RecyclerView styles = advanced.findViewById(R.id.recyv_painting_style);
        waitFor(() -> styles.getAdapter().getItemCount() == 2);
        tapRow(styles, 1); // ai/style/list: "Flat", style 2

        tap(advanced.findViewById(R.id.flayout_upload_referece_image));
        // The reference upload starts the picker for a result. Its intent is kept to address the
        // reply.
        Intent pick = shadowOf(advanced).getNextStartedActivityForResult().intent;
        // The photo is written before the picker is built, which is when the picker lists the
        // album.
        picture(300, 200);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
        tapRow(picker.findViewById(R.id.recyv_photo_list), 1); // the photo after the camera tile
        shadowOf(advanced).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Receiving the picked photo starts the transform screen for a result.
        Intent transform = shadowOf(advanced).getNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(AIPaintingPhotoTransformActivity.class, transform).setup().visible().get();
        tapRow(crop.findViewById(R.id.recyv_painting_ratio), 2); // 3:4
        tap(crop.findViewById(R.id.txt_confirm));
        shadowOf(advanced).receiveResult(transform, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        tap(advanced.findViewById(R.id.llayout_generate));
        Intent make = shadowOf(advanced).getNextStartedActivity();
        // Style 2 is the second row picked above. The aspect 0.75 is the 3:4 ratio, since 3 / 4 =
        // 0.75, checked to within 0.01.
        assertEquals(2, make.getIntExtra("EXTRA_AI_PAINTING_STYLE", 0));
        assertEquals(0.75f, make.getFloatExtra("EXTRA_AI_PAINTING_ASPECT", 0), 0.01f);
        Activity painting = Robolectric.buildActivity(AIPaintingMakeActivity.class, make).setup().get();
        waitFor(() -> UserCache.getInstance().getUserInfo().getTxt2ImageQuota() == 2); // uploaded, polled, charged
        // list() gives null while the camera directory does not exist yet; that counts as 0, so
        // the check after the save expects 1.
        int saved = new File(CacheKeyUtil.getCameraDirectory()).list() == null ? 0 : new File(CacheKeyUtil.getCameraDirectory()).list().length;
        tap(painting.findViewById(R.id.llayout_save));
        waitFor(() -> app.getString(R.string.save_succeed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(saved + 1, new File(CacheKeyUtil.getCameraDirectory()).list().length);
    }

    @Test
    public void advancedPaintingNeedsAPromptOrAReferenceAndQuota() {
        AiToolsJobsTest.login(server, "13800001207");
        // Tapping the hub's advanced painting button starts the page, built here from that intent.
        AIPaintingAdvancedActivity advanced = Robolectric.buildActivity(AIPaintingAdvancedActivity.class, shadowOf(hubTap(R.id.txt_advanced_painting)).getNextStartedActivity()).setup().visible().get();
        waitFor(() -> advanced.findViewById(R.id.llayout_generate) != null);
        assertFalse(advanced.findViewById(R.id.llayout_generate).isEnabled());
        ((EditText) advanced.findViewById(R.id.et_painting_prompt)).setText("a boat");
        // Typing a prompt enables generate at once, with no wait in between.
        assertTrue(advanced.findViewById(R.id.llayout_generate).isEnabled());
        // The quota is cut only in the cache, after the hub's refresh, so the screen's own check
        // turns to the VIP page instead of generating.
        UserCache.getInstance().getUserInfo().setTxt2ImageQuota(0);
        tap(advanced.findViewById(R.id.llayout_generate));
        assertEquals(VipActivity.class.getName(), shadowOf(advanced).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paintingTemplateIsPreviewedAndUsedOnTheAdvancedPage() {
        AiToolsJobsTest.login(server, "13800001203");
        Activity hub = hubTap(R.id.txt_painting_inspiration);
        AIPaintingAdvancedActivity advanced = Robolectric.buildActivity(AIPaintingAdvancedActivity.class, shadowOf(hub).getNextStartedActivity()).setup().visible().get();
        waitFor(() -> advanced.findViewById(R.id.recyv_template_list) != null);
        RecyclerView templates = advanced.findViewById(R.id.recyv_template_list);
        waitFor(() -> templates.getAdapter().getItemCount() == 1);
        // Waiting for the styles keeps the template's style choice from landing on an empty list.
        waitFor(() -> ((RecyclerView) advanced.findViewById(R.id.recyv_painting_style)).getAdapter().getItemCount() > 0); // a template picks one of the styles
        tapRow(templates, 0);
        // The preview is started for a result, under request code 4002, and its answer is handed
        // back below with receiveResult.
        ShadowActivity.IntentForResult preview = shadowOf(advanced).getNextStartedActivityForResult();
        assertEquals(4002, preview.requestCode);
        Activity screen = Robolectric.buildActivity(AIPaintingTemplatePreivewActivity.class, preview.intent).setup().get();
        assertEquals("a cat in the garden", ((EditText) screen.findViewById(R.id.et_prompt)).getText().toString());
        tap(screen.findViewById(R.id.txt_use));
        shadowOf(advanced).receiveResult(preview.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Using the template selects the advanced painting tab and fills its prompt with the
        // template's text.
        assertTrue(advanced.findViewById(R.id.txt_advanced_painting).isSelected());
        assertEquals("a cat in the garden", ((EditText) advanced.findViewById(R.id.et_painting_prompt)).getText().toString());
    }

    /** The colour at (x, y) of an image the stand-in serves, read as it is sent. */
    private static int served(String url, int x, int y) throws IOException {
        return javax.imageio.ImageIO.read(new java.net.URL(url)).getRGB(x, y);
    }

    /** The hub's cartoon upload, a 200x200 album photo picked: the intent of the cartoon screen it opens. */
    private Intent cartoonOfAPhoto() throws Exception {
        Activity hub = hubTap(R.id.txt_photo2cartoon_upload_photo);
        // Written after the hub is up but before the picker is built, so the picker lists it.
        picture(200, 200);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        tapRow(picker.findViewById(R.id.recyv_photo_list), 1);
        // Picking the photo starts the cartoon screen directly. Only its intent is returned, so a
        // caller can change the network or the cache before building it.
        return shadowOf(picker).getNextStartedActivity();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the cartoons are compared by their pixels
    public void photoToCartoonMakesFourCartoonsKeepsRecordsAndCharges() throws Exception {
        AiToolsJobsTest.login(server, "13800001204");
        Intent cartoon = cartoonOfAPhoto();
        assertEquals(AIPhoto2CartoonActivity.class.getName(), cartoon.getComponent().getClassName());
        // Read before the screen starts; one successful run lowers it by one in all.
        int quota = UserCache.getInstance().getUserInfo().getPhoto2cartoonQuota();
        Activity screen = Robolectric.buildActivity(AIPhoto2CartoonActivity.class, cartoon).setup().get();
        waitFor(() -> UserCache.getInstance().getUserInfo().getPhoto2cartoonQuota() == quota - 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llayout_continue_and_save).getVisibility());
        String user = String.valueOf(UserCache.getInstance().getUserId());
        // The records are kept in the local LitePal database by user id: four, one for each
        // cartoon style.
        java.util.List<AIPhoto2CartoonRecord> records = LitePal.where("userId=?", user).find(AIPhoto2CartoonRecord.class);
        assertEquals(4, records.size());
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        // Each record's file is read from disk. Its corner colour tells the styles apart, so four
        // distinct colours mean four distinct cartoons.
        for (AIPhoto2CartoonRecord r : records) colours.add(javax.imageio.ImageIO.read(new File(r.imagePath)).getRGB(0, 0));
        assertEquals(4, colours.size()); // one colour a style
    }

    @Test
    public void photoToCartoonWithoutQuotaKeepsNoRecordsAndSaveLeadsToTheVipPage() throws Exception {
        AiToolsJobsTest.login(server, "13800001208");
        Activity hub = hubTap(0);
        // Zeroed after the hub's refresh, which would otherwise have put the server's quota back.
        UserCache.getInstance().getUserInfo().setPhoto2cartoonQuota(0);
        picture(80, 80);
        tap(hub.findViewById(R.id.txt_photo2cartoon_upload_photo));
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        tapRow(picker.findViewById(R.id.recyv_photo_list), 1);
        Activity screen = Robolectric.buildActivity(AIPhoto2CartoonActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        assertFalse(screen.findViewById(R.id.llayout_save).isShown()); // nothing to save before the cartoons
        RecyclerView made = screen.findViewById(R.id.recyv_make_list);
        // Without quota the cartoons are still made as previews, and the VIP mark shows on them.
        waitFor(() -> ((AIPaintingMakeListAdapter) made.getAdapter()).getDetails().stream().allMatch(d -> d.status == AIPaintingMakeDetail.MAKE_STATUS_SUCCEED));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgv_vip).getVisibility());
        tap(screen.findViewById(R.id.llayout_save));
        assertEquals(VipActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Saving led to the VIP page and stored no record for this user.
        assertEquals(0, LitePal.where("userId=?", String.valueOf(UserCache.getInstance().getUserId())).find(AIPhoto2CartoonRecord.class).size());
    }

    @Test
    public void photoToCartoonSlotThatFailedIsMadeAgainWhenTapped() throws Exception {
        AiToolsJobsTest.login(server, "13800001209");
        Intent cartoon = cartoonOfAPhoto();
        // A server started and then stopped leaves an address where nothing listens, so calls fail
        // at connect. pointAppAt also rebuilds the app's API clients for that address.
        backend.StandInServer gone = backend.StandInServer.start(0);
        gone.stop();
        backend.StandInTests.pointAppAt(gone); // the connection drops before the photo is sent
        Activity screen = Robolectric.buildActivity(AIPhoto2CartoonActivity.class, cartoon).setup().get();
        RecyclerView made = screen.findViewById(R.id.recyv_make_list);
        java.util.List<AIPaintingMakeDetail> slots = ((AIPaintingMakeListAdapter) made.getAdapter()).getDetails();
        // All four slots fail, and the same list object is watched as the adapter updates it.
        waitFor(() -> slots.stream().allMatch(d -> d.status == AIPaintingMakeDetail.MAKE_STATUS_FAILED));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the list has drawn them
        backend.StandInTests.pointAppAt(server); // and comes back
        // Tapping the failed third slot makes that one again, now against the live server; the
        // first slot stays failed.
        tapRow(made, 2);
        waitFor(() -> slots.get(2).status == AIPaintingMakeDetail.MAKE_STATUS_SUCCEED);
        assertEquals(AIPaintingMakeDetail.MAKE_STATUS_FAILED, slots.get(0).status);
    }

    @Test
    public void cartoonSavedFromItsPreviewWithTheNetworkGoneSaysTheDownloadFailed() throws Exception {
        // pointAppAt also clears Glide and rebuilds the API clients, so everything this test loads
        // comes from its own server.
        backend.StandInServer own = backend.StandInServer.start(0); // this test's server goes away below
        backend.StandInTests.pointAppAt(own);
        AiToolsJobsTest.login(own, "13800001212");
        AIPhoto2CartoonActivity screen = Robolectric.buildActivity(AIPhoto2CartoonActivity.class, cartoonOfAPhoto()).setup().get();
        RecyclerView made = screen.findViewById(R.id.recyv_make_list);
        waitFor(() -> ((AIPaintingMakeListAdapter) made.getAdapter()).getDetails().stream().allMatch(d -> d.status == AIPaintingMakeDetail.MAKE_STATUS_SUCCEED));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the list has drawn them
        own.stop(); // the network is gone
        com.bumptech.glide.Glide.tearDown(); // and the downloaded cartoons are no longer held, in memory or on disk
        // Glide clears its disk cache only off the main thread; join waits for the clear to
        // finish. Glide.get builds a fresh instance after the teardown.
        Thread clear = new Thread(() -> com.bumptech.glide.Glide.get(app).clearDiskCache());
        clear.start();
        clear.join();
        tapRow(made, 0);
        screen.getSupportFragmentManager().executePendingTransactions();
        DialogFragment preview = (DialogFragment) screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof com.elrebex.base.ui.dialog.ImagePreviewDialog).findFirst().get();
        // Saving needs the image downloaded again. The server is gone, so the download fails, and
        // the screen reports it with a toast.
        tap(preview.requireView().findViewById(R.id.llayout_save_album));
        waitFor(() -> app.getString(R.string.image_download_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()); // the saving dialog is gone
    }

    @Test
    public void photoToCartoonScreenRecreatedWithoutItsPhotoOpensAndChargesNothing() throws Exception {
        AiToolsJobsTest.login(server, "13800001210");
        Intent cartoon = cartoonOfAPhoto();
        int quota = UserCache.getInstance().getUserInfo().getPhoto2cartoonQuota();
        // With the held photo gone, the screen has nothing to send.
        BitmapCache.getInstance().setUpscaled(null, false); // the process was recreated: the photo held in memory is gone
        Activity screen = Robolectric.buildActivity(AIPhoto2CartoonActivity.class, cartoon).setup().get();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.llayout_continue_and_save).getVisibility()); // nothing made
        // The quota is unchanged: nothing was charged.
        assertEquals(quota, UserCache.getInstance().getUserInfo().getPhoto2cartoonQuota());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the cut-out is trimmed to its visible pixels
    public void aiBackgroundCutsOutThePhotoAndMakesFourBackgroundsForACustomPrompt() throws Exception {
        AiToolsJobsTest.login(server, "13800001205");
        // The broadcasts recorded by Robolectric are searched for the eventCode extra 0 that the
        // login sends.
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getIntExtra("eventCode", -1) == 0)); // the login settled: its event 0 would confirm the cut-out early
        AICreatorActivity hub = hubTap(R.id.txt_backround_upload_photo);
        picture(240, 320);
        PhotoAndSamplePickerActivity picker = Robolectric.buildActivity(PhotoAndSamplePickerActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        // The photo follows the sample tiles and the camera tile, which come first in the list.
        tapRow(picker.findViewById(R.id.recyv_photo_and_sample_list), 2); // after the samples and the camera tile
        Activity matting = Robolectric.buildActivity(PhotoMattingActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        Intent[] cut = {null};
        // getNextStartedActivity takes the intent off the queue. The array keeps it once found, so
        // later checks of the condition don't read an empty queue.
        waitFor(() -> cut[0] != null || (cut[0] = shadowOf(matting).getNextStartedActivity()) != null); // tools/cutImage, polled, trimmed, and on
        AIBackgroundTemplateListActivity templates = Robolectric.buildActivity(AIBackgroundTemplateListActivity.class, cut[0]).setup().visible().get();
        RecyclerView entries = templates.findViewById(R.id.recyv_entry_list);
        waitFor(() -> entries.getAdapter().getItemCount() == 3); // aiBackgroundType/list: make row, "Scenes", custom button
        tapRow(entries, 2);
        Activity custom = Robolectric.buildActivity(AIBackgroundCustomActivity.class, shadowOf(templates).getNextStartedActivity()).setup().get();
        // With the prompt empty, the tap starts nothing.
        tap(custom.findViewById(R.id.txt_apply_generate));
        assertNull(shadowOf(custom).getNextStartedActivity()); // no prompt, nothing to make
        ((EditText) custom.findViewById(R.id.et_prompt)).setText("a beach at dusk");
        int quota = UserCache.getInstance().getUserInfo().getBackgroundQuota();
        tap(custom.findViewById(R.id.txt_apply_generate));
        // The controller is kept so the test can take the screen through its lifecycle below.
        org.robolectric.android.controller.ActivityController<AIBackgroundMakeActivity> left = Robolectric.buildActivity(AIBackgroundMakeActivity.class, shadowOf(custom).getNextStartedActivity()).setup();
        waitFor(() -> left.get().mStatusMap != null && left.get().mStatusMap.size() == 4); // four tasks generating
        // mStatusMap is keyed by task id; any one of the four ids serves for the check after
        // leaving.
        String task = left.get().mStatusMap.keySet().iterator().next();
        left.pause().stop().destroy(); // leaving cancels them: aiBackground/task/cancel
        waitFor(() -> !ApiManager.getInstance().getApiService().getAiBackgroundResult(task).toBlocking().first().isSucceed());
        // Even a cancelled run is charged once.
        waitFor(() -> UserCache.getInstance().getUserInfo().getBackgroundQuota() == quota - 1); // aiBackground/decrease
        tap(custom.findViewById(R.id.txt_apply_generate)); // made again, up to the end
        AIBackgroundMakeActivity maker = Robolectric.buildActivity(AIBackgroundMakeActivity.class, shadowOf(custom).getNextStartedActivity()).setup().get();
        RecyclerView made = maker.findViewById(R.id.recyv_make_list);
        waitFor(() -> ((AIBackgroundMakeListAdapter) made.getAdapter()).getDetails().stream()
                .filter(d -> d.status == AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED).count() == 4); // uploaded, generated, polled, masked
        // Two runs, two charges: the cancelled one and this one.
        assertEquals(quota - 2, UserCache.getInstance().getUserInfo().getBackgroundQuota());
        java.util.Set<Integer> corners = new java.util.HashSet<>();
        // The corner of each served result is read; four distinct colours mean four distinct
        // backgrounds.
        for (AIBackgroundMakeDetail d : ((AIBackgroundMakeListAdapter) made.getAdapter()).getDetails()) corners.add(served(d.resultUrl, 0, 0));
        assertEquals(4, corners.size()); // a background colour a task, from its style, prompt and seed
        tapRow(made, 0); // its preview, saved to the album
        maker.getSupportFragmentManager().executePendingTransactions();
        DialogFragment preview = (DialogFragment) maker.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof com.elrebex.base.ui.dialog.ImagePreviewDialog).findFirst().get();
        // Saving from the preview shows the success toast, checked with no wait.
        tap(preview.requireView().findViewById(R.id.llayout_save_album));
        assertEquals(app.getString(R.string.image_save_album_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void creationRecordsTurnedWithThePhoneStillEnterSelectMode() {
        AiToolsJobsTest.login(server, "13800001211");
        Intent list = shadowOf(hubTap(R.id.imgv_records)).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<AICreationRecordListActivity> records = Robolectric.buildActivity(AICreationRecordListActivity.class, list).setup().visible();
        waitFor(() -> records.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AIPhoto2CartoonRecordListFragment && f.getView() != null));
        android.os.Bundle state = new android.os.Bundle();
        // The saved state carries the fragments, and setup(state) makes the new screen restore
        // them as after a turn of the phone.
        records.pause().stop().saveInstanceState(state).destroy(); // the phone is turned: the screen is made again from its saved state
        AICreationRecordListActivity turned = Robolectric.buildActivity(AICreationRecordListActivity.class, list).setup(state).get();
        waitFor(() -> turned.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AIPhoto2CartoonRecordListFragment && f.getView() != null));
        tap(turned.findViewById(R.id.imgv_batch_delete));
        // The title now shows the selected count format with 0, which proves select mode is on.
        assertEquals(app.getString(R.string.selected_count_format, 0), ((android.widget.TextView) turned.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void aiAvatarChecksPhotosMakesWithTheFreePackageAndTheRecordOpensItsPortraits() throws Exception {
        AiToolsJobsTest.login(server, "13800001206");
        AICreatorActivity hub = hubTap(R.id.txt_avatar_upload_photo);
        AIAvatarMakeActivity make = Robolectric.buildActivity(AIAvatarMakeActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        // The first tap shows the photo requirements as a DialogFragment; acknowledging it, and
        // then idling, starts the picker.
        tap(make.findViewById(R.id.txt_make_ai_avatar));
        make.getSupportFragmentManager().executePendingTransactions();
        tap(((DialogFragment) make.getSupportFragmentManager().getFragments().get(0)).requireView().findViewById(R.id.txt_got_it));
        shadowOf(Looper.getMainLooper()).idle(); // requirements read: on to the photos
        Intent pick = shadowOf(make).getNextStartedActivity();
        // One photo 40 px wide and five 64 px wide: six album photos in all.
        String tooSmall = picture(40, 80).getPath();
        for (int i = 1; i <= 5; i++) picture(64, 80);
        PhotoPickerAndImportActivity small = Robolectric.buildActivity(PhotoPickerAndImportActivity.class, pick).setup().get();
        RecyclerView smallGrid = small.findViewById(R.id.recyv_photo_list);
        waitFor(() -> smallGrid.getAdapter().getItemCount() == 6);
        // The adapter's photoList is read by reflection to find where the small photo sits, since
        // the grid's order comes from the album, not from the order the files were written.
        java.util.List<MediaItem> album = org.robolectric.util.ReflectionHelpers.getField(smallGrid.getAdapter(), "photoList");
        int smallAt = album.stream().map(MediaItem::getPath).collect(java.util.stream.Collectors.toList()).indexOf(tooSmall);
        java.util.List<Integer> fit = new java.util.ArrayList<>(); // the grid's other five photos, in its order
        // fit gets the other five positions in order; for example, with the small one at 2, fit is
        // 0, 1, 3, 4, 5.
        for (int i = 0; i < 6; i++) if (i != smallAt) fit.add(i);
        tapRow(smallGrid, smallAt);
        for (int i = 0; i < 4; i++) tapRow(smallGrid, fit.get(i));
        tap(small.findViewById(R.id.btn_photo_import));
        // The small photo plus four others make five picked, so the import runs, and the small one
        // is refused with a toast.
        waitFor(() -> app.getString(R.string.ai_avatar_invalid_photo).equals(ShadowToast.getTextOfLatestToast())); // a photo under 64 px is refused
        // A fresh picker from the same intent starts with nothing picked.
        PhotoPickerAndImportActivity picker = Robolectric.buildActivity(PhotoPickerAndImportActivity.class, pick).setup().get();
        RecyclerView grid = picker.findViewById(R.id.recyv_photo_list);
        waitFor(() -> grid.getAdapter().getItemCount() == 6);
        for (int i = 0; i < 4; i++) tapRow(grid, fit.get(i));
        // Four photos are not enough; the fifth, tapped next, enables import.
        assertFalse(picker.findViewById(R.id.btn_photo_import).isEnabled()); // five photos at least
        tapRow(grid, fit.get(4));
        tap(picker.findViewById(R.id.btn_photo_import)); // aiPortrait/batchUploadImageAndCheck
        // next waits, since the import uploads and checks the photos before the gender screen
        // starts.
        Activity gender = Robolectric.buildActivity(GenderSelectionActivity.class, next(picker)).setup().get();
        tap(gender.findViewById(R.id.flayout_female));
        Activity payment = Robolectric.buildActivity(AIAvatarPaymentActivity.class, shadowOf(gender).getNextStartedActivity()).setup().get();
        String free = app.getString(R.string.start_make_free);
        waitFor(() -> free.equals(((android.widget.TextView) payment.findViewById(R.id.txt_make)).getText().toString())); // common/listVipPrice: the 50 package is free once
        tap(payment.findViewById(R.id.txt_make)); // aiPortrait/generate
        Intent records = next(payment);
        // The page index is what the records list, built below from this intent, opens on.
        assertEquals(3, records.getIntExtra("EXTRA_PAGE_INDEX", 0));
        waitFor(() -> UserCache.getInstance().getUserInfo().getAIPortraitQuota2() == 0);
        assertEquals(1, UserCache.getInstance().getUserInfo().getAIPortraitQuota1());

        // the 50 package again: no quota left, so it is to be bought; WeChat pay is not on this device, so it stays unpaid
        Activity again = Robolectric.buildActivity(AIAvatarPaymentActivity.class).setup().get();
        // Built without an intent, the payment screen waits for the price list; with no free use
        // left, make hides and pay shows.
        waitFor(() -> again.findViewById(R.id.txt_make).getVisibility() == View.GONE && again.findViewById(R.id.txt_pay).getVisibility() == View.VISIBLE);
        tap(again.findViewById(R.id.txt_pay));
        // The payment method screen is started for a result, under request code 3012.
        ShadowActivity.IntentForResult pay = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(3012, pay.requestCode);
        Activity method = Robolectric.buildActivity(PaymentMethodActivity.class, pay.intent).setup().get();
        tap(method.findViewById(R.id.tv_pay)); // order/wxUnifiedOrder, then the WeChat pay request
        // The wait is for the ordering dialog to close before backing out.
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        tap(method.findViewById(R.id.iv_back));
        shadowOf(again).receiveResult(pay.intent, shadowOf(method).getResultCode(), shadowOf(method).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(method).getResultCode());
        // The payment method screen is the only activity started; the empty queue after it shows
        // that nothing was made.
        assertEquals(PaymentMethodActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(again).getNextStartedActivity()); // and nothing made after it

        androidx.fragment.app.FragmentActivity list = Robolectric.buildActivity(AICreationRecordListActivity.class, records).setup().visible().get();
        waitFor(() -> list.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AIAvatarRecordListFragment && f.getView() != null));
        AIAvatarRecordListFragment avatars = (AIAvatarRecordListFragment) list.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AIAvatarRecordListFragment).findFirst().get();
        RecyclerView recordList = avatars.getView().findViewById(R.id.recyv_record_list);
        AIAvatarRecordListAdapter adapter = (AIAvatarRecordListAdapter) recordList.getAdapter();
        // The list polls the record until its one detail has succeeded.
        waitFor(() -> adapter.getDetails() != null && adapter.getDetails().size() == 1 && adapter.getDetails().get(0).status == AIAvatarDetail.GENERATE_STATUS_SUCCEED); // aiPortrait/list, then polled
        java.util.Set<Integer> tints = new java.util.HashSet<>();
        for (String image : adapter.getDetails().get(0).images) tints.add(served(image, 0, 0));
        assertEquals(adapter.getDetails().get(0).images.size(), tints.size()); // five like photos, each portrait its own colour
        RecyclerView[] portraits = {null}; // the record's row, as the list shows it once it has settled
        // The row's inner list is captured inside the condition, and the wait holds until the
        // outer list stops animating and the first portrait is bound.
        waitFor(() -> !recordList.isAnimating() && recordList.findViewHolderForAdapterPosition(0) != null
                && (portraits[0] = recordList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyv_photo_list)).findViewHolderForAdapterPosition(0) != null);
        tapRow(portraits[0], 0);
        Activity preview = Robolectric.buildActivity(AIAvatarPreviewActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible().get();
        // Tapping the first portrait opens the preview, which lists every image of the record.
        waitFor(() -> ((RecyclerView) preview.findViewById(R.id.recyv_preview_list)).getAdapter().getItemCount() == adapter.getDetails().get(0).images.size());
    }

    private static Intent next(Activity a) {
        // getNextStartedActivity takes the intent off the queue; the array keeps it once found,
        // and the wait covers network steps that come before the start.
        Intent[] next = {null};
        waitFor(() -> next[0] != null || (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }
}
