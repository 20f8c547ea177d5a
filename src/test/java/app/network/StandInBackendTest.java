/*
 * Under Robolectric, the tests drive the real client code against the inherited server and app.
 * await subscribes with ResponseSubscriber and spins with waitFor until a value arrives; request
 * goes through RequestHelper and records data, failure and whether any callback ran. login asks
 * for a code, reads it back from the server, logs in and hands the user to AccountUtil, so each
 * test starts from a logged-in UserCache. The tests cover paged templates with collecting, a
 * polled AI writing task, and failed envelopes, including the 41000 logout path.
 */
package app.network;

import static backend.StandInTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.editor.AiWritingManager;
import backend.StandInJobs;
import com.elrebex.base.R;
import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.BaseResponseAppUpdate;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AccountUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;
import retrofit2.Response;
import rx.Observable;

/** The app's own ApiManager, pointed by PREF_BASE_URL at the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class StandInBackendTest extends StandInJobs {
    /**
     * The wrong-code check in failedEnvelopesReachTheirHandlers asks for a code on a different
     * number, while login always uses this one.
     */
    private static final String PHONE = "13800000010";

    /** Subscribes as the screens do; the first onResponse value. */
    @SuppressWarnings("unchecked")
    private static <T> T await(Observable<T> observable) {
        // A one-slot array lets the anonymous subscriber hand its value out; a null response never
        // satisfies the wait condition.
        Object[] box = {null};
        observable.subscribe(new ResponseSubscriber<T>() {
            @Override public void onResponse(T response) { box[0] = response; }
        });
        waitFor(() -> box[0] != null);
        return (T) box[0];
    }

    /** Through RequestHelper as the screens do: {data, failure, answered}; waits for an answer if asked. */
    private static Object[] request(Call<?> call, boolean wait) {
        // The answered flag tells an answer carrying null data apart from no answer at all.
        Object[] out = {null, null, false};
        RequestHelper.request(call, new RequestHelper.RequestCallback() {
            @Override public void onFailure(Call c, Throwable t, Object tag) { out[1] = t; out[2] = true; }
            @Override public void onResponse(Call c, Response r, Object data, Object tag) { out[0] = data; out[2] = true; }
        });
        // Without waiting the array is returned at once, which lets the last test check that no
        // callback ever ran.
        if (wait) waitFor(() -> (boolean) out[2]);
        return out;
    }

    private long sendCode(String phone) {
        ValidateCodeModel code = (ValidateCodeModel) request(ApiManager.getInstance().getApiService().getValidateCodeByPhone(phone, "login", "sign"), true)[0];
        return code.getValidateId();
    }

    private void login() {
        long validateId = sendCode(PHONE);
        // The code is read back from the server rather than from any message sent to the phone.
        UserInfo user = (UserInfo) request(ApiManager.getInstance().getApiService().validateCodeLogin(validateId, server.lastValidateCode(PHONE)), true)[0];
        AccountUtil.onLoginSuccess(app, user); // as LoginActivity hands a code login on
    }

    @Test
    public void pagedTemplateListAndCollectGoThroughTheConfiguredServer() {
        login();
        assertTrue(UserCache.getInstance().isUserLogin());

        ApiManager api = ApiManager.getInstance();
        // The server holds a single template, 1002, not yet collected by this user.
        BaseListResponse<DesignTemplateContent> page = await(api.getTemplates(101, 800, 1200, 1, 30));
        assertEquals(1, page.getResultList().getList().size());
        DesignTemplateContent template = page.getResultList().getList().get(0);
        assertEquals(1002, template.templateId);
        assertEquals(0, template.isCollect);
        assertEquals(1, page.getResultList().getPageInfo().getPageNum());
        // The cover host is the configured base URL with api/ replaced by files/, so file links
        // also follow the setting.
        assertTrue(template.cover.startsWith(server.baseUrl().replace("api/", "files/")));

        assertEquals(0, await(api.getTaskSnapshot(1, 1002)).getRet()); // collect/v2/add, as the preview dialog calls it
        List<DesignCollectContent> collects = await(api.getCollectList(1, 30)).getResultList().getList();
        assertEquals(1, collects.size());
        assertEquals(1002, collects.get(0).typeId);
        // The same query now reports isCollect 1, so the collect call above changed server-side
        // state.
        assertEquals(1, await(api.getTemplates(101, 800, 1200, 1, 30)).getResultList().getList().get(0).isCollect);

        // the upgrade client is built from the same setting
        BaseResponseAppUpdate<?> upgrade = await(api.getAppUpdate(app.getPackageName(), "test", 0, 0));
        assertEquals(0, upgrade.getCode());
        assertTrue(upgrade.getData() != null);
    }

    @Test
    public void aiWritingTaskIsSubmittedPolledAndFinished() {
        login();
        List<String> contents = new ArrayList<>();
        // Status starts at 1 and the wait ends on the first callback that reports anything else.
        int[] status = {1};
        assertTrue(AiWritingManager.getInstance().generateText("red sunset beach", new AiWritingManager.AiWritingCallback() {
            @Override public void onStatus(int s) { status[0] = s; }
            @Override public void onContent(String content) { contents.add(content); }
        }));
        waitFor(() -> status[0] != 1);
        assertEquals(0, status[0]);
        assertEquals(2, contents.size()); // one poll while processing, one when done
        String text = contents.get(1);
        // The finished text begins with the prompt and is longer than the content from the
        // processing poll.
        assertTrue(text.startsWith("red sunset beach") && text.contains("- sunset: ") && text.length() > contents.get(0).length());
    }

    @Test
    public void failedEnvelopesReachTheirHandlers() {
        // a failed ret becomes an ApiException carrying ret and msg
        Object[] wrong = request(ApiManager.getInstance().getApiService().validateCodeLogin(sendCode("13800000011"), "bad"), true);
        // A failed envelope arrives only through onFailure, so the data slot stays null.
        assertNull(wrong[0]);
        assertEquals(1, ((ApiException) wrong[1]).getCode());
        assertEquals("wrong validate code", ((ApiException) wrong[1]).getMessage());

        // 41000 through ResponseSubscriber: the token the server dropped logs the user out and opens login
        login();
        ApiManager api = ApiManager.getInstance();
        // The server drops the token while UserCache still holds it, so the next call is answered
        // with 41000.
        assertEquals(0, await(api.logout()).getRet());
        boolean[] delivered = {false};
        api.getCollectList(1, 30).subscribe(new ResponseSubscriber<BaseListResponse<DesignCollectContent>>() {
            @Override public void onResponse(BaseListResponse<DesignCollectContent> response) { delivered[0] = true; }
        });
        waitFor(() -> !UserCache.getInstance().isUserLogin());
        // The subscriber's onResponse never ran; the session was ended instead.
        assertFalse(delivered[0]);
        assertEquals(app.getString(R.string.invaild_token_login_again), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // 41000 through RequestHelper: logged out and told so; the caller gets neither result
        login();
        assertEquals(0, await(api.logout()).getRet());
        // Cleared so the toast wait below can't be met by the toast left from the first logout.
        ShadowToast.reset();
        Object[] info = request(api.getApiService().getUserInfo(), false);
        waitFor(() -> app.getString(R.string.invaild_token_login_again).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserCache.getInstance().isUserLogin());
        // Neither RequestHelper callback ran, so the answered flag is still false.
        assertFalse((boolean) info[2]);
    }
}
