/*
 * Starts the other two main screens by class under Robolectric against the StandInJobs test
 * server. The first test covers the tabbed toolbox main screen: its feed, tab switches, a tool and
 * a Mine page opening, and an exit on a second Back. The second covers the drawer main screen: its
 * feed, the More tools list, the recent-tools row rebuilt from the two tools used last, the Mine
 * drawer and the exit-ad dialog. next() idles the looper and pops the next started intent. Touch
 * mode is set before each test so that no view takes the focus on its own.
 */
package com.elrebex.base.activity;

import static backend.StandInTests.tap;
import static com.elrebex.base.activity.TemplateJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elrebex.design.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInJobs;
import backend.StandInTests;
import com.elrebex.base.util.PreferenceUtils;

/**
 * The main screens of the two other application ids (NavigationUtils opens MainActivity for
 * com.pinma.poster, MainActivityForPoster for com.dalnevel.poster); started by class, as one build holds one package.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherMainScreensJobsTest extends StandInJobs {
    /**
     * Idling first lets a click that posts its work actually start the activity; the result is
     * null if nothing started.
     */
    private static Intent next(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Runs before each test, before any activity is built, so the views are created already in
     * touch mode.
     */
    @Before
    public void touchMode() {
        // as on a device a user taps: no view takes the focus by itself (a focused search box shows the history over the feed)
        ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
    }

    @Test
    public void toolboxMainSwitchesTabsShowsTheFeedOpensToolsAndMinePagesAndLeavesOnASecondBack() {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The feed's rows are counted only after this settle.
        StandInTests.settle(1200);
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.recyv_content_entry)).getAdapter().getItemCount()); // banners, tools, the first-page category
        ViewPager pager = main.findViewById(R.id.vp_main_content);

        // The pager and the selection are checked right after the tap with no idle, so the switch
        // has to happen within the click itself.
        tap(main.findViewById(R.id.txt_toolbox));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.txt_toolbox).isSelected());
        assertFalse(main.findViewById(R.id.txt_design).isSelected());
        tap(main.findViewById(R.id.imgv_image_splice));
        assertEquals(PhotoPickerAndImportActivity.class.getName(), next(main).getComponent().getClassName());

        tap(main.findViewById(R.id.txt_mine));
        assertEquals(2, pager.getCurrentItem());
        tap(main.findViewById(R.id.clayout_setting));
        assertEquals(SettingsActivity.class.getName(), next(main).getComponent().getClassName());

        // Two presses are needed: the first leaves the activity running, the second finishes it.
        main.onBackPressed(); // the first press only warns
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Returns the labels of the last three items in the tool row; with n items it reads indices
     * n-3 to n-1, so for 5 items that is 2, 3 and 4, and the row needs at least three items.
     */
    private static List<String> toolbar(FragmentActivity home) {
        RecyclerView tools = row(home.findViewById(R.id.recyv_content_entry), 1).findViewById(R.id.recyv_function_list);
        List<String> names = new ArrayList<>();
        for (int i = tools.getAdapter().getItemCount() - 3; i < tools.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(tools, i).findViewById(R.id.txt_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void drawerMainShowsTheFeedItsMoreToolsListTheLastTwoUsedAndItsMineDrawerAndLeavesThroughTheExitDialog() throws Exception {
        // An empty recent-tools list means only the tools tapped in this test shape the row that
        // is read later.
        PreferenceUtils.putString("PREF_RECENT_USED_TOOLS", "");
        FragmentActivity home = Robolectric.buildActivity(MainActivityForPoster.class).setup().get();
        StandInTests.settle(1200);
        RecyclerView feed = home.findViewById(R.id.recyv_content_entry);
        assertEquals(3, feed.getAdapter().getItemCount());
        RecyclerView tools = row(feed, 1).findViewById(R.id.recyv_function_list);
        // The last item in the tool row is More.
        tap(row(tools, tools.getAdapter().getItemCount() - 1)); // "More"
        Intent more = next(home);
        assertEquals(ToolboxActivity.class.getName(), more.getComponent().getClassName());
        // Built from the captured intent, as the system would start it.
        Activity toolbox = Robolectric.buildActivity(ToolboxActivity.class, more).setup().get();
        tap(toolbox.findViewById(R.id.cardv_crop));
        assertEquals(PhotoPickerActivity.class.getName(), next(toolbox).getComponent().getClassName());
        // Looper time does not move the wall clock, so a real sleep of over a second keeps the
        // second card tap from being dropped.
        Thread.sleep(1100); // the cards' throttle reads the wall clock
        tap(toolbox.findViewById(R.id.cardv_eliminate));
        assertEquals(PhotoAndSamplePickerActivity.class.getName(), next(toolbox).getComponent().getClassName());
        // A new screen rebuilds the row from the saved tools: the eliminate card tapped last comes
        // first under the none_water_marker label, then crop, then More.
        FragmentActivity again = Robolectric.buildActivity(MainActivityForPoster.class).setup().get();
        assertEquals(Arrays.asList(app.getString(R.string.none_water_marker), app.getString(R.string.crop), app.getString(R.string.more)), toolbar(again));

        tap(home.findViewById(R.id.imgv_mine));
        // Sixty draws of the window into a 320x470 bitmap with 16 ms idles give about 960 ms of
        // looper time for the slide to finish.
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) { // the drawer slides open as the screen is drawn, frame by frame
            home.getWindow().getDecorView().draw(screen);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawerLayout)).isDrawerOpen(GravityCompat.START));
        tap(home.findViewById(R.id.clayout_setting));
        assertEquals(SettingsActivity.class.getName(), next(home).getComponent().getClassName());

        // The activity stays alive until the exit button in the dialog is tapped.
        home.onBackPressed(); // a visitor with exit ads on (the stand-in config) leaves through the exit-ad dialog
        home.getSupportFragmentManager().executePendingTransactions();
        DialogFragment exit = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ExitAdDialog");
        assertFalse(home.isFinishing());
        tap(exit.getDialog().findViewById(R.id.txt_exit));
        assertTrue(home.isFinishing());
    }
}
