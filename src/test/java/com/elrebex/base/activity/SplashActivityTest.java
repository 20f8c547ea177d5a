package com.elrebex.base.activity;

import static backend.StandInTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.StandInServer;
import backend.StandInTests;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Exact text of the toast that the tests assert was never shown, at both the plans page and
     * the main tabs.
     */
    private static final String UMENG_INIT_FAILED = "SDK 初始化失败，请检查是否集成umeng-asms-1.2.X.aar库。";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, so pointAppAt has to run after start to pick
        // up the real one.
        server = StandInServer.start(0);
        StandInTests.pointAppAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the splash and settles it long enough for the agreement dialog to be the latest
     * dialog. It then taps the view of the given id inside that dialog (agree_txt_view or
     * disagree_txt_view) and settles again, so whatever that answer starts has already run.
     */
    private Activity splashAnswering(int choice) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandInTests.settle(1200);
        // The dialog is null if the splash has shown none within the first settle; the tap then
        // fails rather than the assertions.
        Dialog agreement = ShadowDialog.getLatestDialog();
        tap(agreement.findViewById(choice));
        StandInTests.settle(1200); // the stand-in's config comes before the splash's second is up
        return splash;
    }

    @Test
    public void acceptedAgreementLeadsThroughTheGuideAndItsPlansToTheMainTabs() {
        Activity splash = splashAnswering(R.id.agree_txt_view);
        Intent guide = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        StandInTests.settle(1200);
        TextView next = guideActivity.findViewById(R.id.txt_next);
        assertEquals("Next", next.getText().toString());
        // Capped at 6 taps so a "next" that never hides ends the loop instead of spinning; a count
        // of 4 means the fifth check found it hidden.
        int pages = 0;
        for (; next.isShown() && pages < 6; pages++) {
            tap(next);
            StandInTests.settle(300);
            // Paging through the guide must not start any screen; only the dismiss on the plans
            // page does.
            assertNull(shadowOf(guideActivity).getNextStartedActivity());
        }
        // four guide pages (the stand-in enables AI), then the plans page, where "next" is hidden
        assertEquals(4, pages);
        RecyclerView plans = guideActivity.findViewById(R.id.rv_price_list);
        assertEquals(2, plans.getAdapter().getItemCount());
        // Umeng's init found its asms module: no "SDK init failed" toast by the time the plans page shows
        assertFalse(ShadowToast.showedToast(UMENG_INIT_FAILED));
        tap(guideActivity.findViewById(R.id.ivDismiss));
        Intent main = shadowOf(guideActivity).getNextStartedActivity();
        assertEquals(MainActivityForZuotu.class.getName(), main.getComponent().getClassName());
        assertTrue(guideActivity.isFinishing());

        // Robolectric starts nothing by itself, so the intent the guide started is built into the
        // main screen here.
        Activity home = Robolectric.buildActivity(MainActivityForZuotu.class, main).setup().get();
        assertEquals("Design", ((TextView) home.findViewById(R.id.txt_design)).getText().toString());
        assertEquals("Templates", ((TextView) home.findViewById(R.id.txt_template)).getText().toString());
        assertEquals("Mine", ((TextView) home.findViewById(R.id.txt_mine)).getText().toString());
        assertTrue(home.findViewById(R.id.txt_design).isSelected());
        assertFalse(ShadowToast.showedToast(UMENG_INIT_FAILED));
    }

    @Test
    public void declinedAgreementClosesTheSplash() {
        Activity splash = splashAnswering(R.id.disagree_txt_view);
        assertTrue(splash.isFinishing());
        // Declining finishes the splash without starting the guide or any other screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
