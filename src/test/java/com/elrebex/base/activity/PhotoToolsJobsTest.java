package com.elrebex.base.activity;

import static backend.StandInTests.request;

import static backend.StandInTests.waitFor;
import static com.elrebex.base.activity.ToolboxJobsTest.albumPhoto;
import static com.elrebex.base.activity.ToolboxJobsTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.editor.BitmapCache;
import app.editor.DesignEditManager;
import app.editor.ToolMenuManager;
import app.network.ApiManager;
import app.network.RequestHelper;
import backend.StandInServer;
import backend.StandInTests;
import com.elrebex.base.model.AISegmentResult;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AccountUtil;
import com.elrebex.base.util.CacheKeyUtil;
import retrofit2.Call;
import retrofit2.Response;

/** Issue 13: the photo tools (cut-out, erase, HD, local edits, ID photo, puzzle, material extract) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // NATIVE decodeFile needs --add-opens java.base/java.io (not in the pom)
public class PhotoToolsJobsTest {
    private static final String PHONE = "13800000013";
    private static final String VIP_PHONE = "13800000113";
    private static StandInServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandInTests.pointAppAt(server);
        UserCache.getInstance().clearUserInfo();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @org.junit.After
    public void stopImageLoads() {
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
        tap(grid, plain ? 1 : 2);
        Intent[] next = {null};
        waitFor(() -> next[0] != null || (next[0] = shadowOf(picker).getNextStartedActivity()) != null);
        return next[0];
    }

    /** waitFor with the main looper's clock moving on, for the app's delayed polls. */
    private static void until(java.util.function.BooleanSupplier done) {
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); return done.getAsBoolean(); });
    }

    @Test
    public void cutOutOfAnAlbumPhotoIsSavedAsPngForAVip() throws Exception {
        login(VIP_PHONE);
        boolean[] redeemed = {false};
        ApiManager.getInstance().getHandleResult("VIP-TEST-31").subscribe(r -> redeemed[0] = r.isSucceed()); // user/processCdkey
        waitFor(() -> redeemed[0]);
        login(VIP_PHONE); // the user info now carries the VIP time
        Intent matting = pickFromAlbum(2);
        assertEquals(PhotoMattingActivity.class.getName(), matting.getComponent().getClassName());
        PhotoMattingActivity screen = Robolectric.buildActivity(PhotoMattingActivity.class, matting).setup().get();
        until(() -> screen.findViewById(R.id.clayout_bottombar).getVisibility() == View.VISIBLE); // tools/cutImage, then polled
        screen.findViewById(R.id.txt_edit).performClick(); // refine: the photo editor (it stops at NativeImageUtils.writeBitmap when loading the canvas)
        org.robolectric.shadows.ShadowActivity.IntentForResult refine = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PhotoEditActivity.class.getName(), refine.intent.getComponent().getClassName());
        assertEquals(3003, refine.requestCode);
        File png = saved(screen, R.id.imgv_confirm);
        assertEquals(120, bounds(png).outWidth);
    }

    /** Taps the screen's save control; returns the one new image in the album, checked to be a PNG. */
    private File saved(Activity screen, int saveId) throws Exception {
        File album = new File(CacheKeyUtil.getCameraDirectory());
        java.util.List<String> before = java.util.Arrays.asList(album.list() == null ? new String[0] : album.list());
        screen.findViewById(saveId).performClick();
        until(screen::isFinishing);
        assertEquals(app.getString(R.string.image_save_album_succeed), ShadowToast.getTextOfLatestToast());
        File[] added = album.listFiles((d, n) -> !before.contains(n));
        assertEquals(1, added.length);
        assertTrue(added[0].getName(), added[0].getName().endsWith(".png"));
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(added[0])) { in.read(head); }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
        return added[0];
    }

    private static android.graphics.BitmapFactory.Options bounds(File image) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(image.getPath(), options);
        return options;
    }

    @Test
    public void cropToASquareSavesASquarePng() throws Exception {
        Intent crop = pickFromAlbum(8);
        PhotoTransformActivity screen = Robolectric.buildActivity(PhotoTransformActivity.class, crop).setup().visible().get();
        screen.findViewById(R.id.txt_photo_crop_ratio_square).performClick();
        android.graphics.BitmapFactory.Options size = bounds(saved(screen, R.id.txt_photo_transform_confirm));
        assertEquals(80, size.outWidth); // 120 x 80 cut to 80 x 80
        assertEquals(80, size.outHeight);
    }

    @Test
    public void formatConvertSavesThePhotoAsPngAtItsSize() throws Exception {
        Intent convert = pickFromAlbum(13);
        PhotoFormatConvertActivity screen = Robolectric.buildActivity(PhotoFormatConvertActivity.class, convert).setup().visible().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llayout_format_quality).getVisibility()); // JPEG first, with its quality
        screen.findViewById(R.id.txt_png).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.llayout_format_quality).getVisibility());
        android.graphics.BitmapFactory.Options size = bounds(saved(screen, R.id.txt_save));
        assertEquals(120, size.outWidth);
        assertEquals(80, size.outHeight);
    }

    @Test
    public void makeHdShowsTheServersResultChargesQuotaAndSavingAsksANonVipForVip() throws Exception {
        login();
        Intent hd = pickFromAlbum(21);
        assertEquals(PhotoMakeHDActivity.class.getName(), hd.getComponent().getClassName());
        PhotoMakeHDActivity screen = Robolectric.buildActivity(PhotoMakeHDActivity.class, hd).setup().get();
        until(() -> screen.findViewById(R.id.llayout_continue_and_save).getVisibility() == View.VISIBLE); // upload, v2, result
        until(() -> ((UserInfo) request(ApiManager.getInstance().getApiService().getUserInfo())).getSuperResolutionQuota() == 2); // charged by the server
        screen.findViewById(R.id.llayout_save).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The erase screen cannot show the photo here: PhotoInpaintView.setBitmap (posted from onCreate's
     * loadSessionBitmap) calls NativeImageUtils.writeBitmap, a native library. So the test reaches the
     * screen, then drives the handlers its buttons call (BitmapCache) on the picked photo.
     */
    @Test
    public void eraseGetsThePhotoThenTheServerFindsObjectsAndInpaintsTheMarkedArea() throws Exception {
        login();
        Intent erase = pickFromAlbum(3);
        assertEquals(PhotoInpaintActivity.class.getName(), erase.getComponent().getClassName());
        android.graphics.Bitmap photo = BitmapCache.getInstance().getOverlayBitmap();
        assertEquals(120, photo.getWidth());
        Object[] found = {null, null};
        BitmapCache.getInstance().uploadBitmap(photo, url -> BitmapCache.getInstance().pollSegmentResult(url, 1, data -> found[0] = data));
        until(() -> found[0] != null); // tools/instanceAndTextSegment/upload, then polled
        assertEquals(1, ((AISegmentResult.AISegmentData) found[0]).instance_seg.size());
        android.graphics.Bitmap mask = android.graphics.Bitmap.createBitmap(120, 80, android.graphics.Bitmap.Config.ARGB_8888);
        assertTrue(BitmapCache.getInstance().cutOutWithMask(photo, false, mask, result -> found[1] = result));
        until(() -> found[1] != null); // tools/doImageInpaint, then tools/getImageInpaintResult
        assertEquals(120, ((android.graphics.Bitmap) found[1]).getWidth());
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
        waitFor(() -> { // tools/get/exampleImg replaces the four placeholders with the one HD sample
            tap(grid, -1);
            samples[0] = grid.getChildAt(0).findViewById(R.id.recyv_photo_list);
            return samples[0].getAdapter().getItemCount() == 1;
        });
        tap(samples[0], 0);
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
        android.widget.TextView importButton = screen.findViewById(R.id.btn_photo_import);
        assertTrue(!importButton.isEnabled()); // nothing chosen yet
        tap(grid, 0);
        tap(grid, 1);
        assertEquals(app.getString(R.string.import_photo_with_number_format, 2), importButton.getText().toString());
        importButton.performClick();
        Intent[] editor = {null};
        waitFor(() -> editor[0] != null || (editor[0] = shadowOf(screen).getNextStartedActivity()) != null); // spliceTemplate/getDefault, design/v2/generateId
        assertEquals(EditActivity.class.getName(), editor[0].getComponent().getClassName());
        assertEquals(6, editor[0].getIntExtra("EXTRA_LAUNCH_TYPE", -1)); // several photos: splice mode 6
    }

    @Test
    public void extractFromALinkNeedsLoginThenShowsTheTextToCopy() {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ToolMenuManager.getInstance().openTool(home, 10);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName()); // a visitor logs in first
        login();
        ToolMenuManager.getInstance().openTool(home, 10);
        MaterialExtractActivity screen = Robolectric.buildActivity(MaterialExtractActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        android.widget.EditText link = screen.findViewById(R.id.et_material_url);
        link.setText("   "); // nothing to extract in it
        screen.findViewById(R.id.txt_extract).performClick();
        until(() -> app.getString(R.string.no_extract_content).equals(ShadowToast.getTextOfLatestToast()));
        link.setText("Green tea " + server.baseUrl().replace("api/", "files/img/photo.png"));
        screen.findViewById(R.id.txt_extract).performClick(); // common/grab
        until(() -> screen.findViewById(R.id.llayout_material_tab).getVisibility() == View.VISIBLE); // image and text tabs
        screen.findViewById(R.id.txt_wenan).performClick();
        screen.findViewById(R.id.txt_copy).performClick();
        android.content.ClipboardManager clip = (android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("Green tea", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void idPhotoTemplatePicksAPortraitAndOpensItInTheEditor() throws Exception {
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class);
        albumPhoto("face");
        com.elrebex.base.model.DesignTemplateContent[] template = {null};
        ApiManager.getInstance().getRecommendTemplates(2, 1).subscribe(r -> template[0] = r.getResult()); // a one-photo splice layout
        waitFor(() -> template[0] != null);
        template[0].isPassport = 1; // as an ID-photo template is marked (the stand-in has none)
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DesignEditManager.getInstance().showDesignPreviewDefault(home.getSupportFragmentManager(), template[0], 1, -1, false, true, null);
        shadowOf(Looper.getMainLooper()).idle();
        home.getSupportFragmentManager().executePendingTransactions();
        androidx.fragment.app.Fragment preview = home.getSupportFragmentManager().getFragments().get(0);
        ((androidx.fragment.app.DialogFragment) preview).requireDialog().findViewById(R.id.txt_start_design).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals("TOOL_TYPE_IDPHOTO", pick.getStringExtra("EXTRA_DATAS"));
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().visible().get();
        RecyclerView grid = picker.findViewById(R.id.recyv_photo_list);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        tap(grid, 1);
        Intent[] editor = {null};
        waitFor(() -> editor[0] != null || (editor[0] = shadowOf(picker).getNextStartedActivity()) != null); // tools/doImagePortrait, design/v2/generateId
        assertEquals(EditActivity.class.getName(), editor[0].getComponent().getClassName());
        assertEquals(9, editor[0].getIntExtra("EXTRA_LAUNCH_TYPE", -1));
    }

    @Test
    public void cutOutOfATooSmallPhotoSaysItsSizeDoesNotFit() {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PhotoMattingActivity.startWithBitmap(home, android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888), false, 0, 100);
        PhotoMattingActivity screen = Robolectric.buildActivity(PhotoMattingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.image_size_not_match_request), ShadowToast.getTextOfLatestToast()); // under 32 px: not sent
        assertEquals(View.VISIBLE, screen.findViewById(R.id.clayout_bottombar).getVisibility());
    }
}
