package backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.editor.BroadcastEventDispatcher;
import app.editor.VipPromotionManager;
import app.network.ApiManager;
import app.network.ApiService;
import app.network.RequestHelper;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import com.bumptech.glide.Glide;
import org.robolectric.util.ReflectionHelpers;

/** What the tests that run the app against the stand-in backend share. */
public final class StandInTests {
    private StandInTests() {
    }

    /**
     * Frames at a display's pace, so an endless animation (the home banners) lets the looper go idle,
     * and the app's API pointed at the server (ApiManager outlives a test: it rereads the setting).
     */
    public static void pointAppAt(StandInServer server) {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19); // a device has free space for downloads
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PREF_BASE_URL", server.baseUrl()).commit();
        ApiManager.getInstance().resetInstance();
        // as on a device, Retrofit hands its answers to the main thread (on a JVM it stays on OkHttp's)
        ApiManager api = ApiManager.getInstance();
        Handler main = new Handler(Looper.getMainLooper());
        for (String name : new String[] {"retrofit", "upgradeRetrofit"}) {
            Retrofit retrofit = ((Retrofit) ReflectionHelpers.getField(api, name)).newBuilder().callbackExecutor(main::post).build();
            ReflectionHelpers.setField(api, name, retrofit);
            ReflectionHelpers.setField(api, name.replace("Retrofit", "ApiService").replace("retrofit", "apiService"), retrofit.create(ApiService.class));
        }
        // statics that outlive a test class: the event receiver sits on an ended Application, the
        // discount window on an ended looper, and a Glide load still running answers into the next test
        ReflectionHelpers.setStaticField(BroadcastEventDispatcher.class, "instance", null);
        ReflectionHelpers.setField(VipPromotionManager.getInstance(), "discountWindow", null);
        Glide.tearDown();
    }

    /**
     * Real sleeps of 10 ms that bound a wait: at least 30 s of real time whatever the looper's clock does, generous for a
     * busy machine (a wait ends as soon as its condition holds).
     */
    public static final int WAIT_SLEEPS = 3000;

    /**
     * Runs the main looper until done, up to WAIT_SLEEPS real sleeps (network answers arrive on Rx io threads), 100 ms
     * of its clock between sleeps, a task at a time: the wait ends at the task after which done holds, before a later
     * one can undo it (two answers in one step: the draft prompt, then the update offer over it as the latest dialog).
     */
    public static void waitFor(BooleanSupplier done) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int sleeps = 0; !done.getAsBoolean() && sleeps < WAIT_SLEEPS; sleeps++) {
            for (long end = SystemClock.uptimeMillis() + 100, next; !done.getAsBoolean() && SystemClock.uptimeMillis() < end; ) {
                next = main.getNextScheduledTaskTime().toMillis(); // 0: no task
                if (next > 0 && next <= end) main.runOneTask(); // the clock moves on to the task's time
                else ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
            }
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Lets the app's clock run for the given time, real time passing beside it, and on until no call to the
     * server has been out for a while (a screen's answers have all come): while a call is out the clock waits,
     * as on a device, where the answer comes before any of the screen's timers.
     */
    public static void settle(long millis) {
        ApiManager api = ApiManager.getInstance();
        long clock = 0, quiet = 0;
        for (int sleeps = 0; (clock < millis || quiet < 30) && sleeps < WAIT_SLEEPS; sleeps++) {
            int calls = 0;
            for (String client : new String[] {"httpClient", "upgradeHttpClient"}) {
                calls += ((OkHttpClient) ReflectionHelpers.getField(api, client)).dispatcher().runningCallsCount();
            }
            if (calls == 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                clock += 10;
                quiet++;
            } else {
                shadowOf(Looper.getMainLooper()).idle();
                quiet = 0;
            }
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /**
     * Taps a view as a user can: fails, before the click, when the view or a view holding it is not shown
     * or has no width or height, when its centre lies outside the window's visible area once a scroll view or list
     * holding it has scrolled to it (a finger can't reach it),
     * or when it shows nothing that a user could see (no word; an image, or a swatch's colour, for a view that is no
     * label or container).
     */
    public static void tap(View view) {
        assertTrue("no view to tap", view != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // a frame lays out what the last step changed, as before a user's tap
        if (view.isShown() && !reachable(view)) { // a page or sheet still sliding in settles, as a user waits for it
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true); // and a list or scroll view scrolls to it, as a user's finger does
            drawFrames(view.getRootView(), () -> reachable(view));
        }
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
        assertTrue(name + " is not shown", view.isShown());
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            assertTrue(name + " has no width or height", v.getWidth() > 0 && v.getHeight() > 0);
        }
        assertTrue(name + " lies outside the window's visible area", reachable(view));
        assertTrue(name + " shows no word or image", showsSomething(view));
        view.performClick();
    }

    /**
     * Up to a second of frames until done, each drawing the whole window as a device does: Robolectric draws none
     * itself, and a pager's scroll moves only when it is drawn.
     */
    public static void drawFrames(View root, BooleanSupplier done) {
        Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60 && !done.getAsBoolean(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(screen);
        }
    }

    /** The view's centre lies in its visible part of the window (not scrolled, clipped or laid out of it). */
    public static boolean reachable(View view) {
        Rect shown = new Rect();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.getGlobalVisibleRect(shown) && shown.contains(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    private static boolean showsSomething(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) return false;
        if (view instanceof TextView) return ((TextView) view).getText().length() > 0 || view instanceof CompoundButton; // a check box shows its mark
        // a swatch or an image shows its background; a label or a container with only a background shows no word
        if (!(view instanceof ViewGroup) && view.getBackground() != null) return true;
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (showsSomething(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    /** Sends a call through the app's RequestHelper and waits for its answer (null on failure). */
    public static Object request(Call<?> call) {
        Object[] out = {null, false};
        RequestHelper.request(call, new RequestHelper.RequestCallback() {
            @Override public void onFailure(Call c, Throwable t, Object tag) { out[1] = true; }
            @Override public void onResponse(Call c, Response r, Object data, Object tag) { out[0] = data; out[1] = true; }
        });
        waitFor(() -> (boolean) out[1]);
        return out[0];
    }
}
