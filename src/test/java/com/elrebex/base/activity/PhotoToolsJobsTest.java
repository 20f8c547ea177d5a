package com.elrebex.base.activity;

import static backend.StandInTests.request;
import static backend.StandInTests.tap;
import static backend.StandInTests.waitFor;
import static com.elrebex.base.activity.ToolboxJobsTest.albumPhoto;
import static com.elrebex.base.activity.ToolboxJobsTest.home;
import static com.elrebex.base.activity.ToolboxJobsTest.searchResults;
import static com.elrebex.base.activity.ToolboxJobsTest.row;
import static com.elrebex.base.activity.ToolboxJobsTest.shown;
import static com.elrebex.base.activity.ToolboxJobsTest.started;
import static com.elrebex.base.activity.ToolboxJobsTest.startedIntent;
import static com.elrebex.base.activity.ToolboxJobsTest.tapBanner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.editor.BitmapCache;
import app.editor.DesignEditManager;
import app.editor.ToolMenuManager;
import app.network.ApiManager;
import app.network.RequestHelper;
import backend.StandInJobs;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.util.AccountUtil;
import com.elrebex.base.util.CacheKeyUtil;
import retrofit2.Call;
import retrofit2.Response;

/** The photo tools (cut-out, erase, HD, local edits, ID photo, puzzle, material extract) against the stand-in. */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp") // a phone's screen, as the start runs on: the tools' pages are taller than Robolectric's default 320x470 dp
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoToolsJobsTest extends StandInJobs {
    private static final String PHONE = "13800000013";
    private static final String VIP_PHONE = "13800000113";

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @org.junit.After
    public void stopImageLoads() {
        ToolboxJobsTest.closeHome();
        com.bumptech.glide.Glide.tearDown(); // a load still running must not answer into the next test
    }

    private void login() {
        login(PHONE);
    }

    private void login(String phone) {
        ValidateCodeModel code = (ValidateCodeModel) request(ApiManager.getInstance().getApiService().getValidateCodeByPhone(phone, "login", "sign"));
        UserInfo user = (UserInfo) request(ApiManager.getInstance().getApiService().validateCodeLogin(code.getValidateId(), server.lastValidateCode(phone)));
        AccountUtil.onLoginSuccess(app, user);
    }

    /** Opens the tool from a toolbox id and taps the album photo in the picker it starts; returns the screen the pick leads to. */
    private Intent pickFromAlbum(int toolId) throws Exception {
        albumPhoto("tool" + toolId);
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ToolMenuManager.getInstance().openTool(home, toolId);
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(home).getNextStartedActivity();
        boolean plain = PhotoPickerActivity.class.getName().equals(pick.getComponent().getClassName()); // else with server samples
        Activity picker = Robolectric.buildActivity((Class<? extends Activity>) (plain ? PhotoPickerActivity.class : PhotoAndSamplePickerActivity.class), pick).setup().visible().get();
        RecyclerView grid = picker.findViewById(plain ? R.id.recyv_photo_list : R.id.recyv_photo_and_sample_list);
        waitFor(() -> grid.getAdapter().getItemCount() >= (plain ? 2 : 3)); // (the samples row,) the camera tile, the photos
        tapRow(grid, plain ? 1 : 2);
        Intent[] next = {null};
        waitFor(() -> next[0] != null || (next[0] = shadowOf(picker).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps the list's row at position, once the list has laid it out and its photo shows. */
    static void tapRow(RecyclerView list, int position) {
        View row = row(list, position);
        android.widget.ImageView photo = row.findViewById(R.id.imgv_preview);
        if (photo != null && photo.isShown()) waitFor(() -> photo.getDrawable() != null);
        tap(row);
    }

    /** waitFor with the main looper's clock moving on, for the app's delayed polls. */
    private static void until(java.util.function.BooleanSupplier done) {
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); return done.getAsBoolean(); });
    }

    @Test
    public void cutOutOfAnAlbumPhotoIsRefinedThenSavedAsPngForAVip() throws Exception {
        login(VIP_PHONE);
        boolean[] redeemed = {false};
        ApiManager.getInstance().getHandleResult("VIP-TEST-31").subscribe(r -> redeemed[0] = r.isSucceed()); // user/processCdkey
        waitFor(() -> redeemed[0]);
        login(VIP_PHONE); // the user info now carries the VIP time
        Intent matting = pickFromAlbum(2);
        assertEquals(PhotoMattingActivity.class.getName(), matting.getComponent().getClassName());
        PhotoMattingActivity screen = Robolectric.buildActivity(PhotoMattingActivity.class, matting).setup().get();
        until(() -> ReflectionHelpers.getField(screen, "mMattedBitmap") != null); // tools/cutImage, then polled
        Bitmap cut = ReflectionHelpers.getField(screen, "mMattedBitmap");
        assertEquals(0, Color.alpha(cut.getPixel(0, 0))); // the red around the square was the background
        assertTrue(Color.alpha(cut.getPixel(60, 40)) > 0);
        tap(screen.findViewById(R.id.txt_edit)); // refine in the photo editor, and confirm it
        ShadowActivity.IntentForResult refine = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(3003, refine.requestCode);
        PhotoEditActivity editor = Robolectric.buildActivity(PhotoEditActivity.class, refine.intent).setup().visible().get();
        until(() -> editor.findViewById(R.id.txt_confirm).isEnabled()); // the cut-out placed on its canvas
        tap(editor.findViewById(R.id.txt_confirm));
        until(editor::isFinishing);
        shadowOf(screen).receiveResult(refine.intent, shadowOf(editor).getResultCode(), null);
        assertEquals(120, bounds(saved(screen, R.id.imgv_confirm, "image/png")).outWidth);
    }

    /** Taps the screen's save control; returns the one new image in the album, checked to be of the mime type. */
    private File saved(Activity screen, int saveId, String mime) {
        File album = new File(CacheKeyUtil.getCameraDirectory());
        java.util.List<String> before = java.util.Arrays.asList(album.list() == null ? new String[0] : album.list());
        tap(screen.findViewById(saveId));
        until(screen::isFinishing);
        assertEquals(app.getString(R.string.image_save_album_succeed), ShadowToast.getTextOfLatestToast());
        File[] added = album.listFiles((d, n) -> !before.contains(n));
        assertEquals(1, added.length);
        assertEquals(mime, bounds(added[0]).outMimeType);
        return added[0];
    }

    private static BitmapFactory.Options bounds(File image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), options);
        return options;
    }

    @Test
    public void cropToASquareSavesASquarePng() throws Exception {
        Intent crop = pickFromAlbum(8);
        PhotoTransformActivity screen = Robolectric.buildActivity(PhotoTransformActivity.class, crop).setup().visible().get();
        tap(screen.findViewById(R.id.txt_photo_crop_ratio_square));
        BitmapFactory.Options size = bounds(saved(screen, R.id.txt_photo_transform_confirm, "image/png"));
        assertEquals(80, size.outWidth); // 120 x 80 cut to 80 x 80
        assertEquals(80, size.outHeight);
    }

    @Test
    public void formatConvertSavesThePhotoAsPngAtItsSize() throws Exception {
        Intent convert = pickFromAlbum(13);
        PhotoFormatConvertActivity screen = Robolectric.buildActivity(PhotoFormatConvertActivity.class, convert).setup().visible().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llayout_format_quality).getVisibility()); // JPEG first, with its quality
        tap(screen.findViewById(R.id.txt_png));
        assertEquals(View.GONE, screen.findViewById(R.id.llayout_format_quality).getVisibility());
        BitmapFactory.Options size = bounds(saved(screen, R.id.txt_save, "image/png"));
        assertEquals(120, size.outWidth);
        assertEquals(80, size.outHeight);
    }

    @Test
    public void photoRestoreFromItsStartShowsTheRestoredImageAndChargesTheQuota() throws Exception {
        login("13800000213");
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 40, 40));
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PhotoRestoreActivity.start(from, photo, false);
        PhotoRestoreActivity screen = Robolectric.buildActivity(PhotoRestoreActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertFalse(screen.findViewById(R.id.llayout_save).isShown()); // nothing to save before the result
        until(() -> screen.findViewById(R.id.llayout_continue_and_save).getVisibility() == View.VISIBLE); // upload, v2, result polled by its task
        Bitmap restored = ((com.elrebex.base.ui.PhotoCompareView) screen.findViewById(R.id.customv_compare_view)).getCompareBitmap();
        assertEquals(80, restored.getWidth()); // the stand-in's super-resolution doubles the photo
        assertEquals(Color.rgb(200, 40, 40), restored.getPixel(10, 10));
        until(() -> ((TextView) screen.findViewById(R.id.txt_quota)).getText().toString().equals(app.getString(R.string.quota_format, 2)));
        assertEquals(1, ((UserInfo) request(ApiManager.getInstance().getApiService().getUserInfo())).getSuperResolutionQuota()); // the task and the screen's own charge
    }

    @Test
    public void makeHdShowsTheServersResultChargesQuotaAndSavingAsksANonVipForVip() throws Exception {
        login();
        Intent hd = pickFromAlbum(21);
        assertEquals(PhotoMakeHDActivity.class.getName(), hd.getComponent().getClassName());
        PhotoMakeHDActivity screen = Robolectric.buildActivity(PhotoMakeHDActivity.class, hd).setup().get();
        assertFalse(screen.findViewById(R.id.llayout_save).isShown()); // nothing to save before the result
        until(() -> screen.findViewById(R.id.llayout_continue_and_save).getVisibility() == View.VISIBLE); // upload, v2, result
        until(() -> ((UserInfo) request(ApiManager.getInstance().getApiService().getUserInfo())).getSuperResolutionQuota() == 2); // charged by the server
        until(() -> ReflectionHelpers.getField(screen, "resultBitmap") != null);
        Bitmap source = ReflectionHelpers.getField(screen, "sourceBitmap"), result = ReflectionHelpers.getField(screen, "resultBitmap");
        assertEquals(source.getWidth() * 2, result.getWidth()); // enlarged twice
        tap(screen.findViewById(R.id.llayout_save));
        assertEquals(VipActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eraseFindsTheObjectsInpaintsTheChosenOnesAndSavingAsksANonVipForVip() throws Exception {
        login();
        Intent erase = pickFromAlbum(3);
        PhotoInpaintActivity screen = Robolectric.buildActivity(PhotoInpaintActivity.class, erase).setup().visible().get();
        until(() -> ((com.elrebex.base.ui.PhotoInpaintView) screen.findViewById(R.id.customv_inpaint_view)).getBitmap() != null); // the photo goes on the view after layout
        tap(screen.findViewById(R.id.txt_item_mark));
        TextView found = screen.findViewById(R.id.txt_found_objects_prompt);
        until(() -> app.getString(R.string.found_objects_format, 1).equals(found.getText().toString())); // tools/instanceAndTextSegment/upload, then polled
        tap(screen.findViewById(R.id.txt_select_all_objects));
        tap(screen.findViewById(R.id.llayout_inpaint));
        until(() -> screen.findViewById(R.id.llayout_save).isEnabled()); // tools/doImageInpaint, then tools/getImageInpaintResult
        Bitmap erased = ((com.elrebex.base.ui.PhotoInpaintView) screen.findViewById(R.id.customv_inpaint_view)).getBitmap();
        int middle = erased.getPixel(erased.getWidth() / 2, erased.getHeight() / 2);
        assertTrue(Color.red(middle) > 200 && Color.blue(middle) < 60); // the blue square filled with the red around it
        tap(screen.findViewById(R.id.llayout_save));
        assertEquals(VipActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eraseUndoTakesBackTheLastStrokeAndRedoBringsItAgain() throws Exception {
        login();
        PhotoInpaintActivity screen = Robolectric.buildActivity(PhotoInpaintActivity.class, pickFromAlbum(3)).setup().visible().get();
        com.elrebex.base.ui.PhotoInpaintView view = screen.findViewById(R.id.customv_inpaint_view);
        until(() -> view.getBitmap() != null);
        stroke(view, 0.5f); // the brush is chosen on opening
        until(() -> screen.findViewById(R.id.txt_undo).isEnabled());
        tap(screen.findViewById(R.id.txt_undo));
        assertFalse(view.hasScribbleBitmap()); // the stroke is gone
        assertFalse(screen.findViewById(R.id.txt_undo).isEnabled());
        assertTrue(screen.findViewById(R.id.txt_redo).isEnabled());
        tap(screen.findViewById(R.id.txt_redo));
        assertTrue(view.hasScribbleBitmap());
        assertTrue(screen.findViewById(R.id.txt_undo).isEnabled());
    }

    @Test
    public void changeSizeClampsAnOversizedOrZeroWidthAndSavesThePhotoAtTheChosenSize() throws Exception {
        PhotoModifyDimensionActivity screen = Robolectric.buildActivity(PhotoModifyDimensionActivity.class, pickFromAlbum(14)).setup().visible().get();
        EditText width = screen.findViewById(R.id.et_input_width), height = screen.findViewById(R.id.et_input_height);
        width.setText("9000");
        assertEquals("6000", width.getText().toString()); // 0~6000 px, the 3:2 ratio locked
        assertEquals("4000", height.getText().toString());
        width.setText("0"); // cleared to its hint, 120: the locked ratio still derives the height
        assertEquals("", width.getText().toString());
        assertEquals("80", height.getText().toString());
        width.setText("60");
        BitmapFactory.Options size = bounds(saved(screen, R.id.txt_save, "image/jpeg")); // an opaque photo stays JPEG
        assertEquals(60, size.outWidth);
        assertEquals(40, size.outHeight);
    }

    @Test
    public void mattingByHandCutsTheRefinedPhotoDownToItsKeepStroke() {
        int[] halves = new int[100 * 100];
        for (int i = 0; i < halves.length; i++) halves[i] = i % 100 < 50 ? Color.RED : Color.BLUE;
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PhotoEditActivity.launchEditor(home, 3003, Bitmap.createBitmap(halves, 100, 100, Bitmap.Config.ARGB_8888), false, null, null, null, null, null, true);
        PhotoEditActivity editor = Robolectric.buildActivity(PhotoEditActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        until(() -> editor.findViewById(R.id.txt_confirm).isEnabled()); // the photo placed on its canvas
        tap(editor.findViewById(R.id.txt_manual_matting));
        ShadowActivity.IntentForResult byHand = shadowOf(editor).getNextStartedActivityForResult();
        MattingActivity screen = Robolectric.buildActivity(MattingActivity.class, byHand.intent).setup().visible().get();
        com.elrebex.base.ui.MattingView view = screen.findViewById(R.id.ctrl_common_matting);
        until(() -> view.getBitmap() != null); // the photo goes on the view after layout
        stroke(view, 0.25f); // keep, the first tool, on the red half
        tap(screen.findViewById(R.id.txt_matting_discard));
        stroke(view, 0.75f); // discard on the blue half
        View next = screen.findViewById(R.id.tvMatting);
        until(() -> { // segment, then cut out
            try {
                if (next.isEnabled() && next.isShown()) tap(next);
            } catch (AssertionError gone) {
                if (next.isShown()) throw gone; // else Next went away (the work began) between the look and the tap: look again
            }
            return screen.isFinishing();
        });
        shadowOf(editor).receiveResult(byHand.intent, shadowOf(screen).getResultCode(), null);
        tap(editor.findViewById(R.id.txt_confirm));
        until(editor::isFinishing);
        Bitmap result = BitmapCache.getInstance().getEditedBitmap();
        assertEquals(255, Color.alpha(result.getPixel(result.getWidth() / 4, result.getHeight() / 2)));
        assertEquals(0, Color.alpha(result.getPixel(result.getWidth() * 3 / 4, result.getHeight() / 2)));
    }

    @Test
    public void cropInThePhotoEditorStillTakesADragAfterAnEdgeIsPulledPastTheOtherOne() {
        PhotoEditActivity editor = photoEditor();
        tap(editor.findViewById(R.id.txt_crop));
        com.elrebex.base.ui.GestureAlphaAreaView area = editor.findViewById(R.id.customv_gesture_alpha_area);
        until(() -> !area.getAreaRect().isEmpty()); // the crop frame over the photo
        android.graphics.RectF frame = new android.graphics.RectF(area.getAreaRect());
        assertTrue(frame.right + 20 < area.getWidth()); // the finger stays on the view
        long t = android.os.SystemClock.uptimeMillis();
        for (float to : new float[]{frame.right + 20, frame.centerX()}) { // the left edge pulled past the right one, then to the middle
            area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, frame.left, frame.centerY(), 0));
            area.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, to, frame.centerY(), 0));
            area.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, frame.centerY(), 0));
        }
        assertEquals(frame.centerX(), area.getAreaRect().left, 1f);
    }

    @Test
    public void cropTappedAgainInThePhotoEditorClosesItsPanelAndFreesConfirm() {
        PhotoEditActivity editor = photoEditor();
        tap(editor.findViewById(R.id.txt_crop)); // the rotate and ratio panel opens; confirm waits for it
        assertFalse(editor.findViewById(R.id.txt_confirm).isEnabled());
        tap(editor.findViewById(R.id.txt_crop)); // tapped again, the crop is taken and the panel closes
        assertFalse(editor.findViewById(R.id.txt_crop).isSelected());
        assertTrue(editor.findViewById(R.id.txt_confirm).isEnabled());
    }

    /** The photo editor opened on a blank 100 x 100 photo, as the album's photo tools open it, with the photo on its canvas. */
    private static PhotoEditActivity photoEditor() {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PhotoEditActivity.launchEditor(home, 3003, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), false, null, null, null, null, null, true);
        PhotoEditActivity editor = Robolectric.buildActivity(PhotoEditActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        until(() -> editor.findViewById(R.id.txt_confirm).isEnabled()); // the photo placed on its canvas
        return editor;
    }

    /** A finger drawn down the middle of the view at x, a share of its width. */
    private static void stroke(View view, float x) {
        float px = view.getWidth() * x, h = view.getHeight();
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, px, h * (0.4f + 0.04f * i), 0));
    }

    @Test
    public void hdOfAServerSampleShowsTheSamplesReadyResult() {
        login();
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ToolMenuManager.getInstance().openTool(home, 21);
        shadowOf(Looper.getMainLooper()).idle();
        PhotoAndSamplePickerActivity picker = Robolectric.buildActivity(PhotoAndSamplePickerActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        RecyclerView grid = picker.findViewById(R.id.recyv_photo_and_sample_list);
        RecyclerView[] samples = {null};
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null // tools/get/exampleImg replaces the four placeholders with the one HD sample
                && (samples[0] = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyv_photo_list)).getAdapter().getItemCount() == 1);
        tapRow(samples[0], 0);
        Intent hd = shadowOf(picker).getNextStartedActivity();
        assertTrue(hd.getStringExtra("EXTRA_IMAGE_URL").endsWith("/img/photo.png"));
        PhotoMakeHDActivity screen = Robolectric.buildActivity(PhotoMakeHDActivity.class, hd).setup().get();
        until(() -> screen.findViewById(R.id.llayout_continue_and_save).getVisibility() == View.VISIBLE); // tools/superResolution/result by md5
    }

    @Test
    public void puzzleOfTwoAlbumPhotosOpensTheSplicedDesignInTheEditor() throws Exception {
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class); // OkDownload takes its context from its provider
        albumPhoto("p1");
        albumPhoto("p2");
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ToolMenuManager.getInstance().openTool(home, 9);
        shadowOf(Looper.getMainLooper()).idle();
        PhotoPickerAndImportActivity screen = Robolectric.buildActivity(PhotoPickerAndImportActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        RecyclerView grid = screen.findViewById(R.id.recyv_photo_list);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        TextView importButton = screen.findViewById(R.id.btn_photo_import);
        assertTrue(!importButton.isEnabled()); // nothing chosen yet
        tapRow(grid, 0);
        tapRow(grid, 1);
        assertEquals(app.getString(R.string.import_photo_with_number_format, 2), importButton.getText().toString());
        tap(importButton);
        Intent[] editor = {null};
        waitFor(() -> editor[0] != null || (editor[0] = shadowOf(screen).getNextStartedActivity()) != null); // spliceTemplate/getDefault, design/v2/generateId
        assertEquals(EditActivity.class.getName(), editor[0].getComponent().getClassName());
        assertEquals(6, editor[0].getIntExtra("EXTRA_LAUNCH_TYPE", -1)); // several photos: splice mode 6
    }

    @Test
    public void extractFromALinkNeedsLoginThenShowsTheTextToCopy() throws Exception {
        FragmentActivity home = home();
        tapBanner(home, 2); // the home banner "Extract material" (type 4, tool 10)
        startedIntent(home, LoginActivity.class); // a visitor logs in first
        login();
        Thread.sleep(1100); // a banner drops taps within a second of its last
        tapBanner(home, 2);
        MaterialExtractActivity screen = started(home, MaterialExtractActivity.class);
        EditText link = screen.findViewById(R.id.et_material_url);
        link.setText("   "); // nothing to extract in it
        tap(screen.findViewById(R.id.txt_extract));
        until(() -> app.getString(R.string.no_extract_content).equals(ShadowToast.getTextOfLatestToast()));
        link.setText("Green tea " + server.baseUrl().replace("api/", "files/img/photo.png"));
        tap(screen.findViewById(R.id.txt_extract)); // common/grab
        until(() -> screen.findViewById(R.id.llayout_material_tab).getVisibility() == View.VISIBLE); // image and text tabs
        tap(screen.findViewById(R.id.txt_wenan));
        tap(screen.findViewById(R.id.txt_copy));
        android.content.ClipboardManager clip = (android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("Green tea", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void idPhotoFromTheHomeToolsFindsItsTemplatePicksAPortraitAndOpensItInTheEditor() throws Exception {
        PhotoPickerActivity picker = idPhotoPicker();
        tapRow(picker.findViewById(R.id.recyv_photo_list), 1);
        idPhotoEditorOpens(picker);
    }

    /** Home, the tools row's ID photo, the One-inch ID template, Start design: the picker that opens, showing the camera tile and the album's photo. */
    private static PhotoPickerActivity idPhotoPicker() throws Exception {
        albumPhoto("face");
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class);
        FragmentActivity home = home();
        RecyclerView feed = home.findViewById(R.id.recyv_content_entry);
        View tools = row(feed, 1), idPhoto = tools.findViewById(R.id.txt_idphoto);
        feed.requestChildRectangleOnScreen(tools, new android.graphics.Rect(0, idPhoto.getTop(), idPhoto.getWidth(), idPhoto.getBottom()), true); // the feed swiped up to it
        tap(idPhoto); // the tools row
        TemplateSearchActivity search = started(home, TemplateSearchActivity.class);
        tap(row(searchResults(search, "[One-inch ID]"), 0)); // template/v2/searchList for "Idphoto": the ID-photo template
        tap(shown(search, com.elrebex.base.ui.dialog.DesignContentPreviewDialog.class).getView().findViewById(R.id.txt_start_design));
        Intent pick = startedIntent(search, PhotoPickerActivity.class);
        assertEquals("TOOL_TYPE_IDPHOTO", pick.getStringExtra("EXTRA_DATAS"));
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().visible().get();
        waitFor(() -> ((RecyclerView) picker.findViewById(R.id.recyv_photo_list)).getAdapter().getItemCount() == 2);
        return picker;
    }

    private static void idPhotoEditorOpens(PhotoPickerActivity picker) {
        Intent editor = startedIntent(picker, EditActivity.class); // after tools/doImagePortrait, design/v2/generateId
        assertEquals(9, editor.getIntExtra("EXTRA_LAUNCH_TYPE", -1));
        assertEquals(1003, DesignEditManager.getInstance().getCurrentContent().templateId);
    }

    @Test
    @org.robolectric.annotation.Config(shadows = ShotCamera.class)
    public void idPhotoFromTheCameraTakesAShotRetakesItAndGoesOnWithTheSavedOne() throws Exception {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo(); // the phone's back camera
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        org.robolectric.shadows.ShadowCamcorderProfile.addProfile(0, android.media.CamcorderProfile.QUALITY_LOW, // and its one video profile
                org.robolectric.shadows.ShadowCamcorderProfile.createProfile(30, 0, 2, 2, 1000000, 30, 640, 480, 3, 96000, 44100, 1));
        PhotoPickerActivity picker = idPhotoPicker();
        RecyclerView grid = picker.findViewById(R.id.recyv_photo_list);
        tap(row(grid, 0)); // the camera tile
        ShadowActivity.IntentForResult open = shadowOf(picker).getNextStartedActivityForResult();
        org.robolectric.android.controller.ActivityController<CameraActivity> camera = camera(open);
        assertFalse(camera.get().findViewById(R.id.llayout_preview).isShown());
        tap(camera.get().findViewById(R.id.txt_cancel));
        assertTrue(camera.get().isFinishing());
        camera.pause().stop().destroy();
        shadowOf(picker).receiveResult(open.intent, shadowOf(camera.get()).getResultCode(), null);
        assertFalse(picker.isFinishing()); // the picker stays
        tap(row(grid, 0));
        open = shadowOf(picker).getNextStartedActivityForResult();
        camera = camera(open);
        CameraActivity retaken = camera.get();
        shoot(retaken);
        tap(retaken.findViewById(R.id.txt_cancel2)); // Retake
        assertTrue(retaken.findViewById(R.id.imgv_shutter).isShown());
        shoot(retaken);
        tap(retaken.findViewById(R.id.txt_confirm));
        assertTrue(retaken.isFinishing());
        camera.pause().stop().destroy();
        Intent result = shadowOf(retaken).getResultIntent();
        Bitmap saved = BitmapFactory.decodeFile(result.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST").get(0));
        int pixel = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50); // the second shot, blue, not the first, red
        shadowOf(picker).receiveResult(open.intent, shadowOf(retaken).getResultCode(), result);
        idPhotoEditorOpens(picker);
    }

    /** The camera screen the picker started, with its preview's surface up: Robolectric runs no EGL, so the test hands the renderer its surface as the GL thread does. */
    private static org.robolectric.android.controller.ActivityController<CameraActivity> camera(ShadowActivity.IntentForResult open) {
        assertEquals(CameraActivity.class.getName(), open.intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, open.intent).setup().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame attaches and lays it out, and so makes its preview
        android.opengl.GLSurfaceView view = camera.get().findViewById(com.otaliastudios.cameraview.R.id.gl_surface_view);
        android.opengl.GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        javax.microedition.khronos.opengles.GL10 gl = (javax.microedition.khronos.opengles.GL10) java.lang.reflect.Proxy.newProxyInstance(
                PhotoToolsJobsTest.class.getClassLoader(), new Class<?>[]{javax.microedition.khronos.opengles.GL10.class}, (proxy, method, args) -> null);
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
        return camera;
    }

    /** Taps the shutter once the camera is open, and waits for the shot's preview. */
    private static void shoot(CameraActivity camera) {
        com.otaliastudios.cameraview.CameraView view = camera.findViewById(R.id.camera_view);
        waitFor(view::isOpened);
        tap(camera.findViewById(R.id.imgv_shutter));
        waitFor(() -> camera.findViewById(R.id.imgv_preview).isShown());
    }

    /** Robolectric's camera, taking each shot as the device does, a JPEG at the picture size set: ShadowCamera leaves out the four-callback takePicture the library calls. Shots are red, then blue. */
    @org.robolectric.annotation.Implements(android.hardware.Camera.class)
    public static class ShotCamera extends org.robolectric.shadows.ShadowCamera {
        private static final int[] COLOURS = {Color.RED, Color.BLUE};
        private static int shots;
        @org.robolectric.annotation.RealObject
        private android.hardware.Camera camera;

        @org.robolectric.annotation.Implementation
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw,
                                   android.hardware.Camera.PictureCallback postview, android.hardware.Camera.PictureCallback jpeg) {
            android.hardware.Camera.Size size = getParameters().getPictureSize();
            Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(COLOURS[shots++ % COLOURS.length]);
            java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 100, data);
            shutter.onShutter();
            jpeg.onPictureTaken(data.toByteArray(), camera);
        }
    }

    @Test
    public void cutOutOfATooSmallPhotoSaysItsSizeDoesNotFit() {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PhotoMattingActivity.startWithBitmap(home, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), false, 0, 100);
        PhotoMattingActivity screen = Robolectric.buildActivity(PhotoMattingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.image_size_not_match_request), ShadowToast.getTextOfLatestToast()); // under 32 px: not sent
        assertEquals(View.VISIBLE, screen.findViewById(R.id.clayout_bottombar).getVisibility());
    }
}
