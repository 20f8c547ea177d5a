package com.elrebex.base.activity;

import static backend.StandInTests.waitFor;
import static backend.StandInTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.design.R;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.editor.DesignEditManager;
import app.editor.ToolMenuManager;
import backend.StandInJobs;
import backend.StandInTests;
import com.elrebex.base.util.PreferenceUtils;

/** The toolbox grid, picking a photo (album, server sample, camera), and quick edits that open the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // NATIVE decodeFile needs --add-opens java.base/java.io (not in the pom)
public class ToolboxJobsTest extends StandInJobs {
    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** A JPEG put into MediaStore through the content resolver (Robolectric's media provider); the album reads it back. */
    static String albumPhoto(String name) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.SIZE, 1);
        android.net.Uri uri = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (android.database.Cursor c = app().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        new File(path).getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        int[] square = new int[40 * 40];
        java.util.Arrays.fill(square, Color.BLUE);
        bitmap.setPixels(square, 0, 40, 40, 20, 40, 40); // a blue square on red: an object on a background
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) { // the file at _data, as a camera app writes it
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent next(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(from).getNextStartedActivity();
    }

    private static ActivityController<MainActivityForZuotu> main;

    /** The main screen on its home tab, as the start reaches it. */
    static FragmentActivity home() {
        closeHome();
        main = Robolectric.buildActivity(MainActivityForZuotu.class, new Intent(app(), MainActivityForZuotu.class));
        FragmentActivity home = main.setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return home;
    }

    @After
    public void closeHomeAfter() {
        closeHome();
    }

    static void closeHome() {
        if (main != null) main.destroy(); // the VIP discount window is a singleton's: let its dialog go with the activity
        main = null;
    }

    /** Waits for the home banners to turn to the one at position (the seed's order), and taps it. */
    static void tapBanner(FragmentActivity home, int position) {
        ViewPager2[] pager = {null};
        waitFor(() -> (pager[0] = home.findViewById(R.id.viewpagerBanner)) != null && pager[0].getCurrentItem() == position
                && pager[0].getScrollState() == ViewPager2.SCROLL_STATE_IDLE && ((RecyclerView) pager[0].getChildAt(0)).findViewHolderForAdapterPosition(position) != null);
        tap(((RecyclerView) pager[0].getChildAt(0)).findViewHolderForAdapterPosition(position).itemView);
    }

    /** The intent of the first screen of that type the activity starts (others, like the startup VIP page, are skipped). */
    static Intent startedIntent(Activity from, Class<?> type) {
        Intent[] found = {null};
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) if (type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** That screen, built as the system would from the intent the activity started. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, startedIntent(from, type)).setup().visible().get();
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** The fragment of that type, once the screen shows it. */
    static <T extends Fragment> T shown(FragmentActivity screen, Class<T> type) {
        waitFor(() -> find(screen.getSupportFragmentManager(), type) != null);
        return find(screen.getSupportFragmentManager(), type);
    }

    /** The names of the designs a design list shows. */
    static String names(RecyclerView list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        java.util.List<?> items = ((com.elrebex.base.adapter.DesignContentListAdapter) list.getAdapter()).getItems();
        for (Object o : items != null ? items : names) names.add(((com.elrebex.base.model.DesignContent) o).getName());
        return names.toString();
    }

    /**
     * The search screen's poster results once they are the expected names. The main looper's clock runs at a
     * device's pace here: the screen searches 500 ms after it opens, which on a device is after the list of its
     * first category has come (a clock run ahead lets that list replace the results).
     */
    static RecyclerView searchResults(FragmentActivity search, String expected) throws InterruptedException {
        RecyclerView[] list = {null};
        java.util.function.BooleanSupplier done = () -> {
            com.elrebex.base.fragment.PosterTemplateListFragment posters = find(search.getSupportFragmentManager(), com.elrebex.base.fragment.PosterTemplateListFragment.class);
            return posters != null && names(list[0] = posters.getView().findViewById(R.id.recyv_template_content)).equals(expected);
        };
        for (int sleeps = 0; !done.getAsBoolean() && sleeps < StandInTests.WAIT_SLEEPS; sleeps++, Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(expected + " not found", done.getAsBoolean());
        assertEquals("Cancel shows only with the history panel", View.GONE, search.findViewById(R.id.txt_cancel).getVisibility());
        return list[0];
    }

    /** The row at position of a list, once laid out. */
    static View row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The home banner "All tools" (type 4, tool 100). */
    private ToolboxActivity toolbox() {
        FragmentActivity home = home();
        tapBanner(home, 3);
        return started(home, ToolboxActivity.class);
    }

    @Test
    public void toolboxCardsOpenTheirToolsAndTheLastTwoAreRememberedNewestFirst() throws Exception {
        PreferenceUtils.putString("PREF_RECENT_USED_TOOLS", "");
        ToolboxActivity toolbox = toolbox();
        tap(toolbox.findViewById(R.id.cardv_hd));
        Intent hd = next(toolbox);
        assertEquals(PhotoAndSamplePickerActivity.class.getName(), hd.getComponent().getClassName());
        assertEquals("TOOL_TYPE_HD", hd.getStringExtra("EXTRA_DATAS"));

        tap(toolbox.findViewById(R.id.cardv_crop)); // within a second: dropped
        assertNull(next(toolbox));
        for (int id : new int[]{R.id.cardv_crop, R.id.cardv_eliminate}) {
            Thread.sleep(1100); // the throttle reads the wall clock
            tap(toolbox.findViewById(id));
        }
        assertEquals(Arrays.asList("TOOL_TYPE_ELIMINATE", "TOOL_TYPE_CROP"), ToolMenuManager.getInstance().getRecentUsedTools());
    }

    @Test
    public void psPhotoPicksAnAlbumPhotoAndOpensTheEditorOnIt() throws Exception {
        String path = albumPhoto("album1");
        ToolboxActivity toolbox = toolbox();
        tap(toolbox.findViewById(R.id.cardv_ps_photo));
        Intent pick = next(toolbox);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().visible().get();
        RecyclerView grid = picker.findViewById(R.id.recyv_photo_list);
        waitFor(() -> grid.getAdapter().getItemCount() == 2); // the camera tile, then the photo
        tap(picker.findViewById(R.id.txt_photo_list));
        RecyclerView albums = picker.findViewById(R.id.recyv_album_list);
        assertEquals(2, albums.getAdapter().getItemCount()); // "ALL" and the photo's folder
        tap(row(albums, 1));
        assertEquals(View.VISIBLE, grid.getVisibility());
        tap(row(grid, 1));
        Intent[] editor = {null};
        waitFor(() -> editor[0] != null || (editor[0] = shadowOf(picker).getNextStartedActivity()) != null); // after design/v2/generateId
        assertEquals(EditActivity.class.getName(), editor[0].getComponent().getClassName());
        assertEquals(1, editor[0].getIntExtra("EXTRA_LAUNCH_TYPE", -1)); // PS photo
        assertEquals(120, DesignEditManager.getInstance().getCurrentContent().width);
    }

    @Test
    public void textToolTakesAPhotoWithTheCameraAndOpensTheEditorOnIt() throws Exception {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ToolMenuManager.getInstance().openTool(home, 7);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, next(home)).setup().visible().get();
        RecyclerView grid = picker.findViewById(R.id.recyv_photo_list);
        waitFor(() -> grid.getAdapter().getItemCount() >= 1);
        tap(row(grid, 0)); // the camera tile
        shadowOf(picker).receiveResult(next(picker), Activity.RESULT_OK, null); // the camera app wrote nothing
        assertEquals("camera take photo error.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        tap(row(grid, 0));
        Intent capture = next(picker);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        android.net.Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(com.elrebex.base.util.CacheKeyUtil.getPicturesDirectory(), output.getLastPathSegment());
        Bitmap bitmap = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot)) { // what the camera app writes
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        Intent[] editor = {null};
        waitFor(() -> editor[0] != null || (editor[0] = shadowOf(picker).getNextStartedActivity()) != null);
        assertEquals(5, editor[0].getIntExtra("EXTRA_LAUNCH_TYPE", -1)); // the text tool
        assertEquals(90, DesignEditManager.getInstance().getCurrentContent().width);
    }
}
