package com.elrebex.base.activity;

import static backend.StandInTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import org.robolectric.shadows.ShadowDialog;
import java.io.File;

import com.elrebex.base.R;
import com.elrebex.base.model.EditContent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.network.ApiManager;
import backend.StandInServer;
import backend.StandInTests;

/** Issue 17: works rename, feedback. */
@RunWith(RobolectricTestRunner.class)
public class WorksSettingsJobsTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // the stand-in data with the APK that its upgrade answer names (@/app.apk)
        java.nio.file.Path data = java.nio.file.Files.createTempDirectory("j17"), stock = java.nio.file.Paths.get("stubs/data");
        java.nio.file.Files.copy(stock.resolve("seed.json"), data.resolve("seed.json"));
        java.nio.file.Files.createDirectories(data.resolve("files"));
        for (String dir : new String[]{"font", "img", "svg", "tpl", "video"}) java.nio.file.Files.createSymbolicLink(data.resolve("files/" + dir), stock.resolve("files/" + dir).toAbsolutePath());
        java.nio.file.Files.write(data.resolve("files/app.apk"), new byte[4096]);
        server = StandInServer.start(0, data);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        StandInTests.pointAppAt(server);
        com.elrebex.base.user.UserCache.getInstance().clearUserInfo(); // statics outlive the test
    }


    private static Activity rename(long worksId, String newName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorksRenameActivity.class)
                .putExtra("EXTRA_WORKS_ID_LIST", new long[]{worksId}).putExtra("EXTRA_WORKS_NAME", "draft")
                .putExtra("EXTRA_WORKS_IS_LOCAL", true);
        Activity screen = Robolectric.buildActivity(WorksRenameActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_name)).setText(newName);
        screen.findViewById(R.id.tv_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void localDraftIsRenamedAndAnEmptyNameIsRefused() {
        new EditContent(701, 3, 0, "draft", 1, 600, 800, 0, 0, 0, "", false, false, new ArrayList<>()).saveToDB();
        Activity empty = rename(701, "");
        assertTrue(empty.isFinishing());
        assertEquals("draft", LitePal.where("worksId=?", "701").find(EditContent.class).get(0).name);

        Activity renamed = rename(701, "poster one");
        assertTrue(renamed.isFinishing());
        assertEquals("poster one", LitePal.where("worksId=?", "701").find(EditContent.class).get(0).name);
    }

    @Test
    public void feedbackNeedsTextAndIsSentWithAContact() {
        Activity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        screen.findViewById(R.id.txt_send_feedback).performClick();
        assertEquals(screen.getString(R.string.add_text_or_image), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.et_feedback_desc)).setText("the font list is slow");
        ((EditText) screen.findViewById(R.id.et_contact_info)).setText("13800000017");
        screen.findViewById(R.id.txt_send_feedback).performClick();
        waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.toast_thanks_your_feedback), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutOffersTheUpdateAndDownloadsTheApk() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView newVersion = about.findViewById(R.id.tv_app_new_version);
        waitFor(() -> newVersion.getVisibility() == android.view.View.VISIBLE);
        assertTrue(newVersion.getText().toString().endsWith("1.0.0"));

        newVersion.performClick();
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("1.0.0", ((TextView) update.findViewById(R.id.tv_version_name)).getText().toString());
        update.findViewById(R.id.progress_bar).performClick();
        File apk = new File(about.getFilesDir(), "apk/new_version.apk");
        waitFor(() -> !update.isShowing());
        assertEquals(4096, apk.length());
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void personalSpaceListsTheCollectedTemplate() {
        String phone = "13800000017";
        app.network.ApiService api = ApiManager.getInstance().getApiService();
        Object[] box = {null, null};
        app.network.RequestHelper.request(api.getValidateCodeByPhone(phone, "login", "sign"), new app.network.RequestHelper.RequestCallback() {
            @Override public void onFailure(retrofit2.Call c, Throwable t, Object tag) { }
            @Override public void onResponse(retrofit2.Call c, retrofit2.Response r, Object data, Object tag) {
                app.network.RequestHelper.request(api.validateCodeLogin(((com.elrebex.base.response.ValidateCodeModel) data).getValidateId(), server.lastValidateCode(phone)), new app.network.RequestHelper.RequestCallback() {
                    @Override public void onFailure(retrofit2.Call c, Throwable t, Object tag) { }
                    @Override public void onResponse(retrofit2.Call c, retrofit2.Response r, Object user, Object tag) { box[0] = user; }
                });
            }
        });
        waitFor(() -> box[0] != null);
        com.elrebex.base.util.AccountUtil.onLoginSuccess(RuntimeEnvironment.getApplication(), (com.elrebex.base.response.UserInfo) box[0]);
        ApiManager.getInstance().getTaskSnapshot(1, 1002).subscribe(r -> box[1] = r); // collect/v2/add, as the preview dialog calls it
        waitFor(() -> box[1] != null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalSpaceActivity.class).putExtra("EXTRA_PAGE_INDEX", 2);
        Activity space = Robolectric.buildActivity(PersonalSpaceActivity.class, intent).setup().get();
        space.findViewById(R.id.txt_collects).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> {
            androidx.recyclerview.widget.RecyclerView list = space.findViewById(R.id.recyv_collect_list);
            return list != null && list.getAdapter().getItemCount() == 1;
        });
    }
}
