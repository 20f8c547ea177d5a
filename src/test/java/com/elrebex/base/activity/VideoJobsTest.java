package com.elrebex.base.activity;

import static backend.StandInTests.request;

import static backend.StandInTests.waitFor;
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.VideoTemplateConfig;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AccountUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import album.MediaItem;
import app.editor.BroadcastEventDispatcher;
import app.editor.VideoTemplateManager;
import app.network.ApiManager;
import app.network.RequestHelper;
import backend.StandInServer;
import backend.StandInTests;
import retrofit2.Call;
import retrofit2.Response;

/** Issue 14: fill a video template's photos and texts, and render it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    private static final String PHONE = "13800000014";
    /** A video template (design type 2): two photo slots and one text; its item's jsonUrl holds the config. */
    private static final String CONFIG = "{\"type\":1,\"assets\":[{\"id\":\"a0\",\"w\":400,\"h\":400,\"p\":\"img_0.png\"},"
            + "{\"id\":\"a1\",\"w\":400,\"h\":400,\"p\":\"img_1.png\"}],\"textParam\":[{\"idx\":0,\"text\":\"Happy day\",\"bgImgUrl\":\"\"}]}";
    private static StandInServer server;
    private static Path photos;

    @BeforeClass
    public static void startServer() throws Exception {
        Path data = Files.createTempDirectory("j14"), stock = Paths.get("stubs/data");
        JsonObject seed = JsonParser.parseString(Files.readString(stock.resolve("seed.json"))).getAsJsonObject();
        JsonObject video = seed.getAsJsonArray("templates").get(1).getAsJsonObject().deepCopy();
        video.addProperty("templateId", 4001);
        video.addProperty("type", 2);
        video.addProperty("name", "Birthday video");
        video.getAsJsonArray("itemList").get(0).getAsJsonObject().addProperty("jsonUrl", CONFIG);
        seed.getAsJsonArray("templates").add(video);
        Files.writeString(data.resolve("seed.json"), seed.toString());
        Files.createSymbolicLink(data.resolve("files"), stock.resolve("files").toAbsolutePath());
        server = StandInServer.start(0, data);
        photos = Files.createTempDirectory("j14photos");
        for (String name : new String[]{"a.png", "b.png", "c.png"}) Files.copy(stock.resolve("files/img/photo.png"), photos.resolve(name));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        StandInTests.pointAppAt(server);
        UserCache.getInstance().clearUserInfo();
        ReflectionHelpers.setStaticField(BroadcastEventDispatcher.class, "instance", null); // re-register on this test's app
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
    }

    private static void login() {
        ValidateCodeModel code = (ValidateCodeModel) request(ApiManager.getInstance().getApiService().getValidateCodeByPhone(PHONE, "login", "sign"));
        UserInfo user = (UserInfo) request(ApiManager.getInstance().getApiService().validateCodeLogin(code.getValidateId(), server.lastValidateCode(PHONE)));
        AccountUtil.onLoginSuccess(RuntimeEnvironment.getApplication(), user);
    }

    private static String photo(String name) {
        return photos.resolve(name).toString();
    }

    /** The template opened as the preview dialog's start button opens a design type 2 template. */
    private static VideoPhotoSelectionActivity startFromPreview() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Object[] box = {null};
        ApiManager.getInstance().getTemplateDetail(4001).subscribe(r -> box[0] = r.getResult(), e -> box[0] = e);
        waitFor(() -> box[0] != null);
        VideoPhotoSelectionActivity.start(host, (DesignTemplateContent) box[0]);
        Intent next = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(VideoPhotoSelectionActivity.class, next).setup().get();
    }

    @Test
    public void multiEditChangesTheTextAndReplacesAPhotoThenMakingNeedsLogin() {
        VideoPhotoSelectionActivity selection = startFromPreview();
        selection.onItemSelected(new MediaItem(1, photo("a.png")));
        selection.onItemSelected(new MediaItem(2, photo("b.png")));
        selection.findViewById(R.id.btn_photo_selection_next).performClick();
        VideoMultiPhotoEditActivity multi = Robolectric.buildActivity(VideoMultiPhotoEditActivity.class, shadowOf(selection).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        multi.findViewById(R.id.btn_multi_photo_edit_make).performClick(); // a visitor logs in first
        assertEquals(LoginActivity.class.getName(), shadowOf(multi).getNextStartedActivity().getComponent().getClassName());
        login();
        shadowOf(Looper.getMainLooper()).idle();

        multi.findViewById(R.id.imgv_multi_photo_edit_text_modify).performClick();
        Dialog text = ShadowDialog.getLatestDialog();
        assertEquals("Happy day", ((EditText) text.findViewById(R.id.et_content)).getText().toString());
        ((EditText) text.findViewById(R.id.et_content)).setText("Spring party");
        text.findViewById(R.id.tv_ok).performClick();
        VideoTemplateConfig config = VideoTemplateManager.getInstance().getTemplateConfig();
        assertEquals("Spring party", config.textParam.get(0).text);

        multi.findViewById(R.id.imgv_image_edit_replace).performClick(); // the shown slot's replace button
        ShadowActivity.IntentForResult pick = shadowOf(multi).getNextStartedActivityForResult();
        VideoPhotoReplaceActivity replace = Robolectric.buildActivity(VideoPhotoReplaceActivity.class, pick.intent).setup().get();
        replace.onItemSelected(new MediaItem(3, photo("c.png")));
        assertTrue(replace.isFinishing());
        shadowOf(multi).receiveResult(pick.intent, shadowOf(replace).getResultCode(), shadowOf(replace).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        multi.findViewById(R.id.btn_multi_photo_edit_make).performClick();
        assertEquals(VideoMakingActivity.class.getName(), shadowOf(multi).getNextStartedActivity().getComponent().getClassName());
        assertEquals(photo("c.png"), config.imageParam.get(0).fileName);
    }

    @Test
    public void makingUploadsGeneratesAndPollsUntilTheVideoIsInWorks() throws Exception {
        login();
        VideoPhotoSelectionActivity selection = startFromPreview();
        selection.onItemSelected(new MediaItem(1, photo("a.png")));
        selection.onItemSelected(new MediaItem(2, photo("b.png")));
        Activity making = Robolectric.buildActivity(VideoMakingActivity.class).setup().get();
        TextView tip = making.findViewById(R.id.txt_make_video_text);
        for (int i = 0; i < 150 && !making.isFinishing(); i++) { // polled every 3 s of real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertEquals(making.getString(R.string.make_succeed), tip.getText().toString());
        Intent works = shadowOf(making).getNextStartedActivity();
        assertEquals(PersonalSpaceActivity.class.getName(), works.getComponent().getClassName());

        Object[] box = {null}; // the works list, as the Works tab loads it
        ApiManager.getInstance().getWorksList(1, 20).subscribe(r -> box[0] = r.getResultList().getList().get(0), e -> box[0] = e);
        waitFor(() -> box[0] != null);
        DesignWorksContent video = (DesignWorksContent) box[0];
        assertEquals(2, video.getDesignType());
        assertEquals(2, video.itemList.get(0).generateStatus);
        assertNotEquals("", video.itemList.get(0).videoUrl);
    }

    @Test
    public void singleEditOfATappedSlotReplacesItsPhotoInTheSelection() {
        VideoPhotoSelectionActivity selection = startFromPreview();
        selection.onItemSelected(new MediaItem(1, photo("a.png")));
        selection.onItemSelected(new MediaItem(2, photo("b.png")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView slots = selection.findViewById(R.id.recyv_photo_selection_handle_content);
        slots.getChildAt(0).findViewById(R.id.imgv_photo_item2_content).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(selection).getNextStartedActivityForResult();
        FragmentActivity single = Robolectric.buildActivity(VideoSinglePhotoEditActivity.class, edit.intent).setup().get();
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // frames: attach, then the posted placement

        single.findViewById(R.id.imgv_image_edit_replace).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(single).getNextStartedActivityForResult();
        VideoPhotoReplaceActivity replace = Robolectric.buildActivity(VideoPhotoReplaceActivity.class, pick.intent).setup().get();
        replace.onItemSelected(new MediaItem(3, photo("c.png")));
        shadowOf(single).receiveResult(pick.intent, shadowOf(replace).getResultCode(), shadowOf(replace).getResultIntent());
        single.findViewById(R.id.btn_single_photo_edit_ok).performClick();
        shadowOf(selection).receiveResult(edit.intent, shadowOf(single).getResultCode(), shadowOf(single).getResultIntent());
        VideoTemplateConfig.ImageBean slot = VideoTemplateManager.getInstance().getTemplateConfig().imageParam.get(0);
        assertEquals(photo("c.png"), slot.fileName);
    }

    @Test
    public void anUploadThatCannotReachTheServerShowsMakingFailed() throws Exception {
        login();
        VideoPhotoSelectionActivity selection = startFromPreview();
        selection.onItemSelected(new MediaItem(1, photo("a.png")));
        selection.onItemSelected(new MediaItem(2, photo("b.png")));
        StandInServer gone = StandInServer.start(0);
        gone.stop();
        StandInTests.pointAppAt(gone); // the connection drops before the photos are sent
        Activity making = Robolectric.buildActivity(VideoMakingActivity.class).setup().get();
        TextView tip = making.findViewById(R.id.txt_make_video_text);
        waitFor(() -> making.getString(R.string.make_failed).equals(tip.getText().toString()));
        assertFalse(making.isFinishing());
    }
}
