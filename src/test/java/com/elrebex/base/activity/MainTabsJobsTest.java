/*
 * Drives the MainActivityForZuotu main screen under Robolectric against the StandInJobs test
 * server. It covers tab switching and the exit-ad dialog, the home feed and discount strip, the
 * startup update prompt and a download retried after the server drops, the hourly VIP page, and
 * template search from the Templates tab. Every test starts the screen through main(), which tears
 * down the previous controller and dismisses the latest dialog before building a new one, and
 * closeMain destroys the last one after each test. The polling loops advance the main looper in
 * 100 ms steps with a short real sleep, up to StandInTests.WAIT_SLEEPS rounds, so work on other
 * threads can finish and post back.
 */
package com.elrebex.base.activity;

import static backend.StandInTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;
import app.dialog.AppUpdateDialog;
import org.robolectric.shadows.ShadowDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elrebex.base.fragment.TemplateSearchFragment;
import com.elrebex.base.db.TemplateSearchHistoryModel;
import com.elrebex.design.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import backend.StandInJobs;
import backend.StandInTests;

/** Main tabs, exit, and template search from the Templates tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsJobsTest extends StandInJobs {
    /**
     * Controller of the most recently started main activity; main(Intent) replaces it, and every
     * test here calls main at least once, so closeMain always finds it set.
     */
    private ActivityController<MainActivityForZuotu> main;

    @After
    public void closeMain() {
        main.destroy(); // the VIP discount window is a singleton's: let its dialog go with the activity
    }

    /**
     * Picks the starting pager page through the EXTRA_PAGE_INDEX extra; for example, page 2 leaves
     * the pager on item 2 with the Mine tab selected.
     */
    private FragmentActivity main(int page) {
        return main(new Intent(RuntimeEnvironment.getApplication(), MainActivityForZuotu.class).putExtra("EXTRA_PAGE_INDEX", page));
    }

    private FragmentActivity main(Intent intent) {
        // A test that starts the screen more than once, as the VIP test does three times, keeps
        // only one activity alive this way.
        if (main != null) main.destroy();
        // A dialog left showing would stay the latest dialog, and a later wait for a new dialog
        // could pass on it before this start shows its own.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss(); // the last start's update prompt
        main = Robolectric.buildActivity(MainActivityForZuotu.class, intent);
        FragmentActivity home = main.setup().get();
        // Runs the delayed work that setup posted before the test looks at the screen; 1.5 s of
        // looper time covers the startup page that is due 1 s after layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return home;
    }

    @Test
    public void pageExtraAndTabTapsSwitchPagesAndBackLeavesThroughTheExitDialog() {
        FragmentActivity home = main(2);
        ViewPager pager = home.findViewById(R.id.vp_main_content);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.txt_mine).isSelected());

        // Templates is pager item 1; the idle lets work posted by the click run before the pager
        // and the selection are checked.
        tap(home.findViewById(R.id.txt_template));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.txt_template).isSelected());
        assertFalse(home.findViewById(R.id.txt_mine).isSelected());

        // a visitor with exit ads on (the stand-in config) leaves through the exit-ad dialog
        home.onBackPressed();
        // The exit dialog is committed as a fragment transaction, so it only becomes findable by
        // its tag once pending transactions have run.
        home.getSupportFragmentManager().executePendingTransactions();
        DialogFragment exit = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ExitAdDialog");
        // The activity must stay alive until the dialog's exit button is tapped.
        assertFalse(home.isFinishing());
        tap(exit.getDialog().findViewById(R.id.txt_exit));
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeTabShowsTheServersBannersAndCategoryRows() throws InterruptedException {
        FragmentActivity home = main(0);
        RecyclerView rows = home.findViewById(R.id.recyv_content_entry);
        // Stops at three rows or after WAIT_SLEEPS rounds; the exact assert that follows then
        // fails with the count that was actually seen.
        for (int sleeps = 0; rows.getAdapter().getItemCount() < 3 && sleeps < StandInTests.WAIT_SLEEPS; sleeps++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(3, rows.getAdapter().getItemCount()); // banner + tools, then the one first-page category
        rows.scrollToPosition(1); // down to the tool row
        java.util.ArrayList<View> addText = new java.util.ArrayList<>();
        // Collects every view under the tool row whose text matches the "Add text" label.
        ToolboxJobsTest.row(rows, 1).findViewsWithText(addText, home.getString(R.string.txt_add_text), View.FIND_VIEWS_WITH_TEXT);
        // Only visible views count, so a hidden copy of the label does not make the count 2.
        addText.removeIf(v -> !v.isShown());
        assertEquals(1, addText.size()); // the tool row offers "Add text" once

        // the discount the window started shows on the home's strip; the strip's Close takes all of its words away
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // The loop handles any number of discount windows, including none, and closes each one
            // before the strip underneath is checked.
            if (f instanceof com.elrebex.base.ui.popupWindow.VipDiscountWindow) tap(((DialogFragment) f).getDialog().findViewById(R.id.imgv_vip_discount_close)); // the window over the home first
        }
        // The strip only counts as shown once no window covers it.
        StandInTests.waitFor(home.findViewById(R.id.llayout_vip_discount)::isShown);
        tap(home.findViewById(R.id.imgv_vip_discount_close));
        // The resource entry name goes into each message, so a failure names the view that is
        // still visible.
        for (int id : new int[] {R.id.imgv_vip_discount_close, R.id.txt_vip_discount_countdown, R.id.txt_vip_discount_desc}) {
            assertFalse(home.getResources().getResourceEntryName(id) + " is still shown", home.findViewById(id).isShown());
        }
    }

    @Test
    public void startupCheckShowsTheServersUpdatePrompt() throws InterruptedException {
        main(0); // the stand-in's version 2 is newer than the app's 1
        // Polls until the latest dialog is the update prompt or the rounds run out; the assertions
        // below then fail if it never came.
        for (int sleeps = 0; !(ShadowDialog.getLatestDialog() instanceof AppUpdateDialog) && sleeps < StandInTests.WAIT_SLEEPS; sleeps++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // The prompt must show the update text that the server sent.
        assertEquals("Bug fixes", ((TextView) update.findViewById(R.id.tv_update_info)).getText().toString());
    }

    @Test
    public void anUpdateDownloadThatLosesTheConnectionCanBeTappedAgain() throws Exception {
        // Its port is read back so that, after the server is stopped, it can be started again at
        // the same address named in the update offer.
        backend.StandInServer flaky = backend.StandInServer.start(0);
        int port = flaky.port();
        try {
            // From here on the app's requests go to this server rather than the shared one, so the
            // offer comes from it.
            StandInTests.pointAppAt(flaky);
            main(0); // the offer names the apk on this server
            StandInTests.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
            Dialog update = ShadowDialog.getLatestDialog();
            android.widget.ProgressBar bar = update.findViewById(R.id.progress_bar);
            // Stopped before the tap, so the first download attempt fails.
            flaky.stop(); // the connection drops
            tap(bar);
            // The progress bar also serves as the download button, and progress 100 is the state
            // that lets it be tapped again.
            StandInTests.waitFor(() -> bar.getProgress() == 100); // the failed download gives the button back
            // Restarting on the same port keeps the apk address in the offer valid for the second
            // tap.
            flaky = backend.StandInServer.start(port); // and comes back
            tap(bar);
            StandInTests.waitFor(() -> !update.isShowing()); // the apk is downloaded and handed to the installer
        } finally {
            // Stops whichever server flaky refers to at this point, which after the restart is the
            // new one.
            flaky.stop();
        }
    }

    /**
     * Drains every intent started since the last call and reports whether any targeted
     * VipActivity; draining keeps one start's intents from leaking into the next check.
     */
    private boolean vipPageOpened(FragmentActivity home) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // the startup page is due 1 s after layout
        boolean opened = false;
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            opened |= VipActivity.class.getName().equals(next.getComponent().getClassName());
        }
        return opened;
    }

    @Test
    public void vipPageOpensOnTheSecondStartAndThenAtMostHourly() {
        // With a stamp of -1, the sequence runs: the first start stamps the time, the second opens
        // the VIP page, and the third comes seconds later and so falls within the hour.
        com.elrebex.base.util.PreferenceUtils.putLong("PREF_VIP_ACTIVITY_LAST_SHOW_TIMESTAMP", -1); // a fresh install (statics outlive tests)
        assertFalse(vipPageOpened(main(0))); // the first start only stamps the time
        assertTrue(vipPageOpened(main(0)));
        assertFalse(vipPageOpened(main(0))); // within the hour
    }

    /**
     * Throws an AssertionError with a message instead of returning null, so a missing tab fails
     * clearly.
     */
    private TemplateSearchFragment searchTab(FragmentActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TemplateSearchFragment) return (TemplateSearchFragment) f;
        }
        throw new AssertionError("no Templates tab");
    }

    @Test
    public void searchKeywordIsSavedAndOpensTheResultsButAnEmptyBoxWithoutHintDoesNothing() throws InterruptedException {
        FragmentActivity home = main(1);
        View tab = searchTab(home).getView();
        tap(tab.findViewById(R.id.imgv_search)); // the search icon opens the bar over the history
        // The reveal animation only advances as frames are drawn, so frames are drawn until Cancel
        // is visible.
        StandInTests.drawFrames(tab.getRootView(), () -> tab.findViewById(R.id.txt_cancel).isShown()); // as its reveal is drawn
        EditText box = tab.findViewById(R.id.et_search);
        RecyclerView suggestions = tab.findViewById(R.id.recyv_search_history_content);
        box.setText("post"); // each edit asks the server for suggestions
        // The history title turning GONE is taken as the sign that the suggestions have replaced
        // the history list.
        for (int sleeps = 0; tab.findViewById(R.id.txt_search_history_title).getVisibility() != View.GONE && sleeps < StandInTests.WAIT_SLEEPS; sleeps++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(1, suggestions.getAdapter().getItemCount()); // only "poster" matches

        box.setText("poster");
        // The search action on the keyboard submits the typed keyword.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        Intent results = shadowOf(home).getNextStartedActivity();
        assertEquals(TemplateSearchActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("poster", results.getStringExtra("EXTRA_SEARCH_KEYWORD"));
        // The newest history row by searchTime must hold the keyword that was just searched.
        assertEquals("poster", LitePal.order("searchTime desc").find(TemplateSearchHistoryModel.class).get(0).getKeyWord());
        // The search clears the box, which leaves it empty for the case below.
        assertEquals("", box.getText().toString());

        tap(tab.findViewById(R.id.imgv_search)); // the search closed the bar
        StandInTests.drawFrames(tab.getRootView(), () -> tab.findViewById(R.id.txt_cancel).isShown());
        // With both the text and the hint empty, the search action has no keyword to use.
        box.setHint("");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing has been started, so the queue of started intents is empty.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Cancel closes the bar; frames are drawn until the template list is visible again.
        tap(tab.findViewById(R.id.txt_cancel));
        StandInTests.drawFrames(tab.getRootView(), () -> tab.findViewById(R.id.flayout_template_list_container).isShown());
        assertTrue("Cancel brings the template list back", tab.findViewById(R.id.flayout_template_list_container).isShown());
    }
}
