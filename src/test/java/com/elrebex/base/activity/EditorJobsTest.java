/*
 * Drives the editor in Robolectric in two ways. fromTemplates taps through the main screen's
 * Templates tab to a template's preview and builds EditActivity from the intent that preview
 * started. open copies a template JSON and the photo and SVG stubs into the design directory and
 * builds EditActivity from the intent DesignEditManager.openEditContent starts. Both end in
 * elementsIn, which waits until the shared editor exists and every element's view has a width and
 * any SVG inside it has been read. The static main controller holds the main screen from
 * fromTemplates until the @After close destroys it, so each test that taps through starts on a
 * fresh main screen.
 */
package com.elrebex.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static backend.StandInTests.tap;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.edit.CanvasTextElement;
import com.elrebex.base.edit.EditElement;
import com.elrebex.base.edit.PhotoEditElement;
import com.elrebex.base.edit.SvgEditElement;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.edit.view.SvgView;
import com.elrebex.design.R;
import java.util.List;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.util.CacheKeyUtil;
import com.elrebex.base.user.UserCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.PathConfig;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.fragment.PosterTemplateListFragment;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.ui.dialog.DesignContentPreviewDialog;
import com.liulishuo.okdownload.OkDownloadProvider;
import org.robolectric.android.controller.ActivityController;
import app.popup.EditGuidePopup;
import backend.StandInJobs;
import backend.StandInTests;
import app.editor.DesignEditManager;

/**
 * The editor as a user opens it from the Templates tab, and as DesignEditManager.openEditContent opens it on a design made
 * from a template JSON (for designs no template row offers).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class EditorJobsTest extends StandInJobs {
    /**
     * Static, so it outlives a single call: fromTemplates destroys any earlier screen through
     * close before building a new one, and closeMain clears it after every test.
     */
    private static ActivityController<MainActivityForZuotu> main;

    /** The main screen goes with the test that opened it (the VIP discount window is a singleton's: its dialog goes too). */
    @After
    public void closeMain() {
        close();
    }

    /**
     * Works with no screen open, and setting the field to null keeps a second call from destroying
     * the same controller twice.
     */
    static void close() {
        if (main != null) main.destroy();
        main = null;
    }

    /**
     * Taps the way into the editor: the main screen's Templates tab, a category of the first group, the named template's
     * row, "start design" in its preview; the editor runs on the intent the preview started.
     */
    static EditActivity fromTemplates(int category, String name) {
        // Storage and media permissions are granted before any screen starts, so the screens run
        // as on a device where the user has allowed them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(OkDownloadProvider.class); // as the device's merged manifest starts it, for the template downloads
        ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
        close();
        main = Robolectric.buildActivity(MainActivityForZuotu.class);
        FragmentActivity home = main.setup().get();
        // One and a half seconds of main looper time lets startup work posted with a delay run
        // before the tab is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        tap(home.findViewById(R.id.txt_template));
        StandInTests.drawFrames(home.getWindow().getDecorView(), () -> false);
        View posters = TemplateJobsTest.shown(home, PosterTemplateListFragment.class).getView();
        RecyclerView grid = posters.findViewById(R.id.recyv_template_content);
        // Row 0 of the outer category list is the first group; its inner list holds the categories
        // that the category argument indexes.
        RecyclerView categories = TemplateJobsTest.row(posters.findViewById(R.id.recyv_template_category), 0).findViewById(R.id.recyv_category_list);
        StandInTests.waitFor(() -> !TemplateJobsTest.names(grid).equals("[]")); // the first category's answer, which would overwrite a later one's
        tap(TemplateJobsTest.row(categories, category));
        StandInTests.waitFor(() -> TemplateJobsTest.names(grid).contains(name));
        List<?> templates = ((DesignContentListAdapter) grid.getAdapter()).getItems();
        // Finds the position of the named template by exact name, relying on the wait above having
        // seen it in the grid; for example, with items [Other, Hello Poster] and name Hello
        // Poster, index ends at 1, and with no exact match get throws IndexOutOfBoundsException.
        int index = 0;
        while (!((DesignContent) templates.get(index)).getName().equals(name)) index++;
        tap(TemplateJobsTest.row(grid, index));
        tap(TemplateJobsTest.shown(home, DesignContentPreviewDialog.class).getView().findViewById(R.id.txt_start_design));
        // Robolectric records started intents without running them, so EditActivity is built here
        // from the intent the preview's start button sent.
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, TemplateJobsTest.editorStartedBy(home)).setup().get();
        elementsIn();
        // Only an EditGuidePopup is walked through; any other popup, or none at all, leaves the
        // editor as it is.
        android.widget.PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (guide instanceof EditGuidePopup) { // the first run's guide: each tap shows the next hint, the last closes it
            for (int id : new int[]{R.id.clayout_text_edit_guide_content, R.id.clayout_photo_edit_guide_content, R.id.clayout_save_guide_content}) {
                tap(guide.getContentView().findViewById(id));
            }
            assertFalse(guide.isShowing());
        }
        return editor;
    }

    /**
     * Opens the design in launch type 0.
     */
    static EditActivity open(String template) throws Exception {
        return open(template, 0);
    }

    /** The design opened in the given launch type (0 a template design, 7 free mode). */
    static EditActivity open(String template, int launchType) throws Exception {
        // With the Choreographer paused and a 16 ms frame delay, frame callbacks wait for looper
        // time to advance, so the idling in elementsIn moves layout forward frame by frame.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The same two ids are passed again below as the first arguments of EditContentItem and
        // EditContent, so the content opened points at this directory.
        String dir = CacheKeyUtil.getDesignDirectory(PathConfig.editDir, UserCache.getInstance().getUserId(), 701, 801); // where the editor looks
        new File(dir).mkdirs();
        // File names are appended straight to dir, so the path it returns has to end with a
        // separator; REPLACE_EXISTING overwrites a data.json left by an earlier test.
        Files.copy(Paths.get("stubs/data/files/tpl/" + template), Paths.get(dir + "data.json"), REPLACE_EXISTING);
        // The photo and SVG stubs go into img and svg under the design directory, each
        // subdirectory created before its copy.
        for (String f : new String[]{"img/photo.png", "svg/star.svg"}) {
            new File(dir + f).getParentFile().mkdirs();
            Files.copy(Paths.get("stubs/data/files/" + f), Paths.get(dir + f), REPLACE_EXISTING);
        }
        EditContentItem item = new EditContentItem(801, 7, dir + "data.json", "", "", dir + "images", dir + "thumb.jpg");
        EditContent content = new EditContent(701, 3, 0, "design", 1, 800, 1200, 0, 0, 0, "", false, false, new ArrayList<>(Arrays.asList(item)));
        // A plain FragmentActivity serves only as the caller whose started intent is read next.
        androidx.fragment.app.FragmentActivity from = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        DesignEditManager.getInstance().openEditContent(from, launchType, content, true, true, true);
        Intent start = shadowOf(from).getNextStartedActivity();
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, start).setup().get();
        elementsIn();
        return editor;
    }

    private static void elementsIn() {
        // One second of main looper time runs the editor's posted setup before the polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // fonts and SVGs load on io threads: the elements are laid out once they are in
        StandInTests.waitFor(() -> DesignEditManager.getInstance().getEditor() != null && DesignEditManager.getInstance().getEditor().getElements().stream().allMatch(e -> e.getEditView().getWidth() > 0 && svgRead(e.getEditView())));
    }

    /** An SVG element reads its file on its own thread, after it is laid out. */
    private static boolean svgRead(View v) {
        // Walks the view tree depth first: an SvgView counts as read once it holds SVG data, a
        // ViewGroup only when all its children do, and any other view always counts; for example,
        // a frame holding a TextView and an unread SvgView gives false.
        if (v instanceof SvgView) return ((SvgView) v).getSvgData() != null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (!svgRead(((ViewGroup) v).getChildAt(i))) return false;
        return true;
    }

    @Test
    public void blankTemplateOpensWithItsSize() throws Exception {
        open("blank.json");
        CanvasEditController editor = DesignEditManager.getInstance().getEditor();
        assertNotNull(editor);
        // The width is read from the canvas model's data after the design has loaded.
        assertEquals(800, editor.getCanvasModel().data.width);
        assertEquals(0, editor.getElements().size());
    }

    @Test
    public void backgroundEffectLayersStayWhenTheDesignOpens() throws Exception {
        open("bg-effects.json");
        // Exactly one effect layer has to remain on the loaded background.
        assertEquals(1, DesignEditManager.getInstance().getEditor().getCanvasModel().data.background.effectLayers.size());
    }

    @Test
    public void shapesTemplateShowsItsTextAndSvgOnTheCanvas() throws Exception {
        EditActivity activity = open("shapes.json");
        List<EditElement> elements = DesignEditManager.getInstance().getEditor().getElements();
        // Order matters: the text element is expected at index 0 and the SVG at index 1.
        assertEquals(2, elements.size());
        assertTrue(elements.get(0) instanceof CanvasTextElement);
        assertTrue(elements.get(1) instanceof SvgEditElement);
        CanvasEditLayout layout = activity.findViewById(R.id.customv_edit_layout);
        // Each element's view must sit somewhere under the canvas edit layout, not just be
        // attached to the window, and must have been given a width.
        for (EditElement e : elements) assertTrue(isInside(e.getEditView(), layout) && e.getEditView().getWidth() > 0);
    }

    @Test
    public void sampleTemplateShowsItsTextPhotoAndSvg() throws Exception {
        fromTemplates(0, "Hello Poster");
        List<EditElement> elements = DesignEditManager.getInstance().getEditor().getElements();
        assertEquals(3, elements.size());
        assertTrue(elements.get(1) instanceof PhotoEditElement && elements.get(2) instanceof SvgEditElement);
        // A non-null bitmap shows the photo was decoded, not only that a photo element exists.
        assertNotNull(((PhotoEditElement) elements.get(1)).getImageBitmap());
    }

    private static boolean isInside(View v, View root) {
        // Walks parents upward from the view's own parent, so a view is never inside itself and a
        // detached view gives false.
        for (ViewParent p = v.getParent(); p != null; p = p.getParent()) if (p == root) return true;
        return false;
    }
}
