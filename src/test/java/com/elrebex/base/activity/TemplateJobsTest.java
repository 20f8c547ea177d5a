package com.elrebex.base.activity;

import static backend.StandInTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.response.InviteCodeResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AccountUtil;
import com.elrebex.base.util.CacheKeyUtil;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.design.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.PathConfig;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.elrebex.base.ui.dialog.TipDialog;
import app.editor.DesignEditManager;
import app.network.ApiManager;
import app.network.RequestHelper;
import backend.StandInServer;
import backend.StandInTests;
import retrofit2.Call;
import retrofit2.Response;

/** Issue 11: deep links, startup draft prompt, invite status, and the template screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TemplateJobsTest {
    private static StandInServer server;
    private ActivityController<MainActivityForZuotu> main;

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
        StandInTests.pointAppAt(server);
        UserCache.getInstance().clearUserInfo(); // statics outlive the test
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(OkDownloadProvider.class); // as the device's merged manifest starts it, for the template downloads
    }

    @After
    public void closeMain() {
        if (main != null) main.destroy();
        main = null;
    }

    private FragmentActivity main(Intent intent) {
        if (main != null) main.destroy();
        main = Robolectric.buildActivity(MainActivityForZuotu.class, intent.setClass(RuntimeEnvironment.getApplication(), MainActivityForZuotu.class));
        FragmentActivity home = main.setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return home;
    }

    /** Waits for the activity to start the editor, and returns the editor's intent. */
    private static Intent editorStartedBy(FragmentActivity from) {
        Intent[] next = {null};
        waitFor(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (EditActivity.class.getName().equals(i.getComponent().getClassName())) next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }

    private static Object request(Call<?> call) {
        Object[] out = {null, false};
        RequestHelper.request(call, new RequestHelper.RequestCallback() {
            @Override public void onFailure(Call c, Throwable t, Object tag) { out[1] = true; }
            @Override public void onResponse(Call c, Response r, Object data, Object tag) { out[0] = data; out[1] = true; }
        });
        waitFor(() -> (boolean) out[1]);
        return out[0];
    }

    private static void login(String phone) {
        ValidateCodeModel code = (ValidateCodeModel) request(ApiManager.getInstance().getApiService().getValidateCodeByPhone(phone, "login", "sign"));
        UserInfo user = (UserInfo) request(ApiManager.getInstance().getApiService().validateCodeLogin(code.getValidateId(), server.lastValidateCode(phone)));
        AccountUtil.onLoginSuccess(RuntimeEnvironment.getApplication(), user);
    }

    @Test
    public void templateLinkOpensTheEditorOnTheDownloadedTemplateAndAWorksLinkReopensTheSavedWork() throws Exception {
        login("13800000111");
        Intent editor = editorStartedBy(main(new Intent(Intent.ACTION_VIEW, Uri.parse("bkdesign://type=template&id=1002"))));
        assertEquals(0, editor.getIntExtra("EXTRA_LAUNCH_TYPE", -1));
        EditContent opened = DesignEditManager.getInstance().getCurrentContent();
        assertEquals(1002, opened.templateId);
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/data/files/tpl/sample.json"))),
                new String(Files.readAllBytes(Paths.get(opened.itemList.get(0).jsonPath)))); // the template's file, downloaded

        // saved as the editor saves it, the work opens from its link
        DesignSaveResult[] saved = {null};
        DesignEditManager.getInstance().uploadEditContent(opened, (ret, msg, result) -> saved[0] = (DesignSaveResult) result);
        waitFor(() -> saved[0] != null);
        editorStartedBy(main(new Intent(Intent.ACTION_VIEW, Uri.parse("bkdesign://type=works&id=" + saved[0].userWorksId))));
        EditContent reopened = DesignEditManager.getInstance().getCurrentContent();
        assertTrue(reopened != opened && reopened.name.equals(opened.name)); // a new draft of the work, its file downloaded
        assertTrue(new File(reopened.itemList.get(0).jsonPath).exists());
    }

    @Test
    public void startupOffersTheUnfinishedDraftAndContinuingOpensItInTheEditor() throws Exception {
        String dir = CacheKeyUtil.getDesignDirectory(PathConfig.editDir, 0, 901, 902);
        new File(dir).mkdirs();
        Files.copy(Paths.get("stubs/data/files/tpl/sample.json"), Paths.get(dir + "data.json"), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(Paths.get("stubs/data/files/img/photo.png"), Paths.get(dir + "thumb.jpg"), StandardCopyOption.REPLACE_EXISTING);
        List<EditContentItem> items = new ArrayList<>();
        items.add(new EditContentItem(902, 10021, dir + "data.json", "", "", dir + "images", dir + "thumb.jpg"));
        new EditContent(901, 1002, 0, "unfinished", 1, 800, 1200, 0, 0, 0, "", false, false, items).updateState(1, true);

        FragmentActivity home = main(new Intent());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.tv_save).performClick();
        editorStartedBy(home);
        assertEquals("unfinished", DesignEditManager.getInstance().getCurrentContent().name);
    }

    @Test
    public void mainRecordsWhetherTheUserJoinedThroughAnInvite() {
        login("13800000112");
        String code = ((InviteCodeResponse) request(ApiManager.getInstance().getApiService().createInviteCodeCall())).getInviteCode();
        login("13800000113");
        request(ApiManager.getInstance().getApiService().updateInvite(code));
        PreferenceUtils.putInt("PREF_KEY_IS_RECEIVE_VIP", 0);
        main(new Intent());
        waitFor(() -> PreferenceUtils.getInt("PREF_KEY_IS_RECEIVE_VIP", 0) == 1);
    }
}
