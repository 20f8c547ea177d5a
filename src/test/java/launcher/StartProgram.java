package launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrebex.base.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.StandInServer;
import backend.StandInTests;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start, and no more: starts the stand-in backend, points the app's
 * PREF_BASE_URL setting at it, creates the launcher activity under Robolectric, follows each
 * activity it starts, and prints the screen reached (activity class, visible texts) and writes
 * target/screen.png. It accepts or declines the user agreement only when told by
 * -Dstart.agreement=accept|decline, and taps "next" through the first-run guide (and its plans page's
 * close; the overseas guide's pages it swipes, then taps skip) only when told by -Dstart.guide=next.
 * Started by the README's start command; not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp") // a phone's screen: Robolectric's default (320x470 dp) ends the home feed at its banner
public class StartProgram {
    @Test
    public void start() throws Exception {
        // frames at a display's pace, the app pointed at the stand-in, Retrofit answering on the main thread as on a device
        StandInServer server = StandInServer.start(0);
        StandInTests.pointAppAt(server);
        String agreement = System.getProperty("start.agreement", "");
        boolean guideNext = "next".equals(System.getProperty("start.guide"));
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int hop = 0; hop < 8; hop++) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            printScreen(activity, dialog);
            if (dialog != null && dialog.isShowing() && !agreement.isEmpty()) {
                View choice = dialog.findViewById(agreement.equals("accept")
                        ? com.elrebex.design.R.id.agree_txt_view : com.elrebex.design.R.id.disagree_txt_view);
                if (choice != null) {
                    StandInTests.tap(choice);
                    agreement = "";
                    idle();
                }
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            for (int page = 0; next == null && guideNext && page < 8; page++) {
                // "next" through the guide's pages; on its plans page, where "next" is hidden, the page's own close;
                // the overseas guide's pages are swiped, as a user does, until its skip shows on the last page
                View nextButton = activity.findViewById(com.elrebex.design.R.id.txt_next);
                View close = activity.findViewById(com.elrebex.design.R.id.ivDismiss);
                View skip = activity.findViewById(com.elrebex.design.R.id.txt_skip);
                View tap = nextButton != null && nextButton.isShown() ? nextButton : close != null && close.isShown() ? close
                        : skip != null && skip.isShown() ? skip : null;
                if (tap == null && skip != null) {
                    swipeLeft(activity.findViewById(com.elrebex.design.R.id.viewPager));
                    idle();
                    continue;
                }
                if (tap == null) break;
                StandInTests.tap(tap);
                idle();
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null) break;
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogShown = dialog != null && dialog.isShowing();
        System.out.println("REACHED:");
        printScreen(activity, dialog);
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("TOASTS " + ShadowToast.shownToastCount() + ", the last: " + ShadowToast.getTextOfLatestToast());
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        if (dialogShown) {
            View top = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG " + png.getAbsolutePath());
        server.stop();
    }

    private static void printScreen(Activity activity, Dialog dialog) {
        System.out.println("SCREEN " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(activity.getWindow().getDecorView());
        if (dialog != null && dialog.isShowing()) {
            System.out.println("DIALOG " + dialog.getClass().getName());
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    /**
     * A user's swipe from right to left across the view: down, a move each frame, up, and the frames of the
     * pager's settling after it. Each frame draws the screen, as a device does: Robolectric draws none itself,
     * and a pager's scroll moves only when it is drawn, so without it the pager stays between pages.
     */
    private static void swipeLeft(View view) {
        View root = view.getRootView();
        Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        float y = view.getHeight() * 0.9f, from = view.getWidth() * 0.8f, to = view.getWidth() * 0.2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int frame = 1; frame <= 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(screen);
            if (frame <= 10) {
                view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                        frame < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, from + (to - from) * frame / 10, y, 0));
            }
        }
    }

    private static void idle() {
        StandInTests.settle(1200);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
