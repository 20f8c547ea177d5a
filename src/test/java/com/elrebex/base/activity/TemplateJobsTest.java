package com.elrebex.base.activity;

import static backend.StandInTests.request;
import static backend.StandInTests.tap;

import static backend.StandInTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.fragment.H5TemplateListFragment;
import com.elrebex.base.fragment.PosterTemplateListFragment;
import com.elrebex.base.fragment.TemplateSearchFragment;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.ui.dialog.DesignContentPreviewDialog;
import com.elrebex.base.ui.dialog.DesignCustomSizeDialog;
import com.elrebex.base.ui.dialog.DesignSizeSelectionDialog;

import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.response.InviteCodeResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.PathConfig;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.elrebex.base.ui.dialog.TipDialog;
import app.editor.DesignEditManager;
import app.network.ApiManager;
import app.network.RequestHelper;
import backend.StandInJobs;
import retrofit2.Call;
import retrofit2.Response;

/** Deep links, startup draft prompt, invite status, and the template screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp") // room for the lists under the stacked stand-in layouts
public class TemplateJobsTest extends StandInJobs {
    /**
     * Controller of the main screen now alive: it is kept so it can be destroyed before the next
     * one or after the test, and so a test can recreate it as a rotation does.
     */
    private ActivityController<MainActivityForZuotu> main;

    @Before
    public void setUp() throws Exception {
        // Granted before any screen starts, so storage and media permission checks pass without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(OkDownloadProvider.class); // as the device's merged manifest starts it, for the template downloads
        // as on a device a user taps: no view takes the focus by itself (a focused search box hides the lists)
        ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
    }

    @After
    public void closeMain() {
        // Destroying the screen lets its dialogs and listeners go before the next test builds
        // another.
        if (main != null) main.destroy();
        main = null;
    }

    /**
     * Replaces any live main screen with one built from the intent, retargeted to
     * MainActivityForZuotu whatever component it named. It then advances the main looper by 1.5 s
     * so the startup work has begun before the test looks. setClass changes the caller's intent in
     * place.
     */
    private FragmentActivity main(Intent intent) {
        if (main != null) main.destroy();
        main = Robolectric.buildActivity(MainActivityForZuotu.class, intent.setClass(RuntimeEnvironment.getApplication(), MainActivityForZuotu.class));
        FragmentActivity home = main.setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return home;
    }

    /** Waits for the activity to start the editor, and returns the editor's intent. */
    static Intent editorStartedBy(FragmentActivity from) {
        // A one-element array lets the polling lambda hand its result out, as a lambda can only
        // read effectively final locals.
        Intent[] next = {null};
        waitFor(() -> {
            // Each poll drains every started intent and keeps an EditActivity one, so screens
            // started before it, like a VIP page, do not hide it.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (EditActivity.class.getName().equals(i.getComponent().getClassName())) next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }

    private static void login(String phone) {
        ValidateCodeModel code = (ValidateCodeModel) request(ApiManager.getInstance().getApiService().getValidateCodeByPhone(phone, "login", "sign"));
        UserInfo user = (UserInfo) request(ApiManager.getInstance().getApiService().validateCodeLogin(code.getValidateId(), server.lastValidateCode(phone)));
        AccountUtil.onLoginSuccess(RuntimeEnvironment.getApplication(), user);
    }

    @Test
    public void templateLinkOpensTheEditorOnTheDownloadedTemplateAndAWorksLinkReopensTheSavedWork() throws Exception {
        login("13800000111");
        // The template link for id 1002 makes the main screen fetch that template and start the
        // editor, with launch type 0 in EXTRA_LAUNCH_TYPE.
        Intent editor = editorStartedBy(main(new Intent(Intent.ACTION_VIEW, Uri.parse("bkdesign://type=template&id=1002"))));
        assertEquals(0, editor.getIntExtra("EXTRA_LAUNCH_TYPE", -1));
        EditContent opened = DesignEditManager.getInstance().getCurrentContent();
        assertEquals(1002, opened.templateId);
        // The first item's json file must hold exactly the seed template's bytes, which shows the
        // download wrote the template itself.
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/data/files/tpl/sample.json"))),
                new String(Files.readAllBytes(Paths.get(opened.itemList.get(0).jsonPath)))); // the template's file, downloaded

        // saved as the editor saves it, the work opens from its link
        DesignSaveResult[] saved = {null};
        // The upload callback's result is a DesignSaveResult whose userWorksId goes into the works
        // link below.
        DesignEditManager.getInstance().uploadEditContent(opened, (ret, msg, result) -> saved[0] = (DesignSaveResult) result);
        waitFor(() -> saved[0] != null);
        editorStartedBy(main(new Intent(Intent.ACTION_VIEW, Uri.parse("bkdesign://type=works&id=" + saved[0].userWorksId))));
        EditContent reopened = DesignEditManager.getInstance().getCurrentContent();
        // The != checks identity, so a fresh EditContent was built, while the equal name ties it
        // to the saved work.
        assertTrue(reopened != opened && reopened.name.equals(opened.name)); // a new draft of the work, its file downloaded
        assertTrue(new File(reopened.itemList.get(0).jsonPath).exists());
    }

    @Test
    public void startupOffersTheUnfinishedDraftAndContinuingOpensItInTheEditor() throws Exception {
        // Directory of draft 901 with item 902 under the edit dir; the seed json and image are
        // copied in as the item's data and thumbnail.
        String dir = CacheKeyUtil.getDesignDirectory(PathConfig.editDir, 0, 901, 902);
        new File(dir).mkdirs();
        Files.copy(Paths.get("stubs/data/files/tpl/sample.json"), Paths.get(dir + "data.json"), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(Paths.get("stubs/data/files/img/photo.png"), Paths.get(dir + "thumb.jpg"), StandardCopyOption.REPLACE_EXISTING);
        List<EditContentItem> items = new ArrayList<>();
        items.add(new EditContentItem(902, 10021, dir + "data.json", "", "", dir + "images", dir + "thumb.jpg"));
        // Draft 901 on template 1002, named "unfinished", 800 x 1200, with one item;
        // updateState(1, true) records it so the main screen's startup has a draft to offer.
        new EditContent(901, 1002, 0, "unfinished", 1, 800, 1200, 0, 0, 0, "", false, false, items).updateState(1, true);

        FragmentActivity home = main(new Intent());
        // Polls until a TipDialog is the latest dialog; a different dialog shown last keeps the
        // wait going.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Tapping tv_save on the prompt continues the draft, which must open in the editor under
        // its name.
        tap(prompt.findViewById(R.id.tv_save));
        editorStartedBy(home);
        assertEquals("unfinished", DesignEditManager.getInstance().getCurrentContent().name);
    }

    @Test
    public void mainRecordsWhetherTheUserJoinedThroughAnInvite() {
        // User 112 creates an invite code and user 113 logs in and redeems it. Resetting the
        // preference to 0 means only the main screen's startup check can turn it to 1.
        login("13800000112");
        String code = ((InviteCodeResponse) request(ApiManager.getInstance().getApiService().createInviteCodeCall())).getInviteCode();
        login("13800000113");
        request(ApiManager.getInstance().getApiService().updateInvite(code));
        PreferenceUtils.putInt("PREF_KEY_IS_RECEIVE_VIP", 0);
        main(new Intent());
        waitFor(() -> PreferenceUtils.getInt("PREF_KEY_IS_RECEIVE_VIP", 0) == 1);
    }

    /**
     * Depth-first search of the fragment tree. At each level fragments are checked in manager
     * order, and each added fragment's children are searched before its next sibling. It returns
     * the first match, or null if none; children of fragments not added are not visited.
     */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** The fragment of that type, once the screen has made it. */
    static <T extends Fragment> T shown(FragmentActivity home, Class<T> type) {
        // Waits for a created view as well, since a fragment can be in the manager before its view
        // exists.
        waitFor(() -> find(home.getSupportFragmentManager(), type) != null && find(home.getSupportFragmentManager(), type).getView() != null);
        return find(home.getSupportFragmentManager(), type);
    }

    /** The shown view of that id: the Templates tab's list, laid out before the tab's own Poster/H5 row, holds a row of its own, hidden there. */
    static View shownView(View root, int id) {
        // Depth-first, and a match counts only while shown: with a hidden copy of the id earlier
        // in the tree, the search passes it and returns the visible one.
        if (root.getId() == id && root.isShown()) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View shown = shownView(((ViewGroup) root).getChildAt(i), id);
            if (shown != null) return shown;
        }
        return null;
    }

    /**
     * Names of the adapter's DesignContent items as a list string, for example "[Hello Poster]"; a
     * null item list gives "[]".
     */
    static String names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        List<?> items = ((DesignContentListAdapter) list.getAdapter()).getItems();
        // With null items the loop runs over the still-empty names list, so nothing is added.
        for (Object o : items != null ? items : names) names.add(((DesignContent) o).getName());
        return names.toString();
    }

    /** The row at position, once the list has laid it out. */
    static View row(RecyclerView list, int position) {
        // Scrolling first makes the list lay out a holder for the position; the poll then waits
        // until layout has bound it.
        RecyclerView.ViewHolder[] holder = {null};
        list.scrollToPosition(position);
        waitFor(() -> (holder[0] = list.findViewHolderForAdapterPosition(position)) != null);
        return holder[0].itemView;
    }

    @Test
    public void templatesTabBrowsesPosterCategoriesAndH5Templates() {
        // Page index 1 opens the main screen on its Templates tab.
        FragmentActivity home = main(new Intent().putExtra("EXTRA_PAGE_INDEX", 1));
        View posters = shown(home, PosterTemplateListFragment.class).getView();
        RecyclerView grid = posters.findViewById(R.id.recyv_template_content);
        waitFor(() -> names(grid).equals("[Hello Poster]")); // the first group's first category
        RecyclerView groups = posters.findViewById(R.id.recyv_template_category);
        RecyclerView categories = row(groups, 0).findViewById(R.id.recyv_category_list); // the first group starts open
        tap(row(categories, 1)); // "Blank"
        waitFor(() -> names(grid).equals("[Blank]"));

        // shownView picks the Poster/H5 row's H5 toggle that is on screen, skipping the hidden one
        // laid out earlier with the same id.
        tap(shownView(find(home.getSupportFragmentManager(), TemplateSearchFragment.class).getView(), R.id.txt_h5));
        View h5 = shown(home, H5TemplateListFragment.class).getView();
        RecyclerView h5Grid = h5.findViewById(R.id.recyv_template_content);
        waitFor(() -> names(h5Grid).equals("[Invitation]"));
        assertTrue(h5.isShown());
        tap(row(h5Grid, 0)); // its preview is the H5 page
        // The preview is a dialog fragment; for an H5 template its H5 preview layout must be the
        // one shown.
        assertTrue(shown(home, DesignContentPreviewDialog.class).getView().findViewById(R.id.clayout_h5_preview).isShown());
    }

    @Test
    public void aTagBannerOpensTheSearchOnItsTagsTemplates() throws Exception {
        FragmentActivity home = main(new Intent());
        ToolboxJobsTest.tapBanner(home, 1); // "Blank canvas": type 2, tagGroupId 102, searched as the keyword in mode 1
        TemplateSearchActivity search = ToolboxJobsTest.started(home, TemplateSearchActivity.class);
        ToolboxJobsTest.searchResults(search, "[Blank]"); // template/v2/searchList: the templates of tag 102
    }

    /** Touches the search box, as a finger focuses it. */
    private static void touchBox(EditText box) {
        // In touch mode, set in setUp, a down then an up at the box's centre focuses it, as a
        // finger would; the assertion makes sure the later cancel acts on a focused box.
        long t = android.os.SystemClock.uptimeMillis();
        box.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, box.getWidth() / 2f, box.getHeight() / 2f, 0));
        box.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, box.getWidth() / 2f, box.getHeight() / 2f, 0));
        assertTrue(box.isFocused());
    }

    @Test
    public void cancelAfterSearchingAHistoryWordKeepsThatWordAndNotTheClearedOne() throws Exception {
        // Searches "Idphoto" from home, searches it again on the search screen so it enters the
        // history, then searches "video". After clearing the box and picking "Idphoto" from the
        // history, cancel must bring back "Idphoto", not "video".
        FragmentActivity home = main(new Intent());
        EditText homeBox = shown(home, com.elrebex.base.fragment.HomeFragmentForZuotu.class).getView().findViewById(R.id.et_search);
        homeBox.setText("Idphoto");
        homeBox.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH); // the keyboard's search key
        TemplateSearchActivity search = ToolboxJobsTest.started(home, TemplateSearchActivity.class);
        ToolboxJobsTest.searchResults(search, "[One-inch ID]");
        EditText box = search.findViewById(R.id.et_search);
        touchBox(box);
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH); // each search here is saved to the history
        backend.StandInTests.settle(0); // its answer comes before the next search, as a user waits for it
        ToolboxJobsTest.searchResults(search, "[One-inch ID]");
        box.setText("video");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        ToolboxJobsTest.searchResults(search, "[Birthday video]");

        tap(search.findViewById(R.id.imgv_clear_text)); // the history shows, "video" kept for cancel
        RecyclerView history = search.findViewById(R.id.recyv_search_history_content);
        // At least the two saved words, with layout done, so tapText finds a laid-out row to tap.
        waitFor(() -> history.getAdapter().getItemCount() >= 2 && !history.isLayoutRequested());
        assertTrue(VipShareJobsTest.tapText(history, "Idphoto"));
        ToolboxJobsTest.searchResults(search, "[One-inch ID]");
        touchBox(box);
        tap(search.findViewById(R.id.txt_cancel));
        assertEquals("Idphoto", box.getText().toString()); // the word of the results shown
    }

    /** Taps the first template of the Templates tab and returns its preview. */
    private DesignContentPreviewDialog preview(FragmentActivity home) {
        // The first category must list "[Hello Poster]" before the tap, so row 0 is that template
        // and the preview is of it.
        RecyclerView grid = shown(home, PosterTemplateListFragment.class).getView().findViewById(R.id.recyv_template_content);
        waitFor(() -> names(grid).equals("[Hello Poster]"));
        tap(row(grid, 0));
        return shown(home, DesignContentPreviewDialog.class);
    }

    @Test
    public void previewShowsRecommendationsAndCollectsForALoggedInUserOnly() {
        FragmentActivity home = main(new Intent().putExtra("EXTRA_PAGE_INDEX", 1));
        View preview = preview(home).getView();
        RecyclerView rows = preview.findViewById(R.id.recyv_preview_and_recommend);
        // Row 1 of the preview's own list holds the recommendations, under the preview row.
        RecyclerView recommended = row(rows, 1).findViewById(R.id.recyv_recommend_list);
        waitFor(() -> names(recommended).equals("[Blank, One-inch ID, Card]")); // the other poster templates

        View collect = preview.findViewById(R.id.imgv_collect);
        tap(collect); // a visitor is sent to log in
        // The login screen must be among those started; the test then logs in directly rather than
        // through that screen.
        started(home, LoginActivity.class);
        login("13800000114");
        tap(collect);
        waitFor(collect::isSelected);
        tap(collect);
        waitFor(() -> !collect.isSelected());
    }

    @Test
    public void startDesignOpensThePreviewedTemplateInTheEditor() {
        FragmentActivity home = main(new Intent().putExtra("EXTRA_PAGE_INDEX", 1));
        // Start design on the preview of Hello Poster must open the editor on template 1002.
        tap(preview(home).getView().findViewById(R.id.txt_start_design));
        editorStartedBy(home);
        assertEquals(1002, DesignEditManager.getInstance().getCurrentContent().templateId);
    }

    @Test
    public void previewSharesThePosterToWechatAndMomentsAsItsImageThroughTheFileProvider() throws Exception {
        // Makes WeChat resolvable as installed so the share sheet's WeChat targets can start it.
        VipShareJobsTest.installWechat();
        Robolectric.setupContentProvider(com.elrebex.design.provider.PhotoFileProvider.class); // as the manifest declares it
        FragmentActivity home = main(new Intent().putExtra("EXTRA_PAGE_INDEX", 1)); // the main screen sets the SDKs up from the manifest
        tap(preview(home).getView().findViewById(R.id.imgv_share));
        View sheet = shown(home, com.elrebex.base.ui.dialog.DesignSaveAndShareDialog.class).getView();
        // Both targets start a wrapper intent whose EXTRA_INTENT holds the send intent, carrying
        // the image as EXTRA_STREAM.
        for (int platform : new int[] {R.id.llayout_wechat_share, R.id.llayout_moment_share}) {
            tap(sheet.findViewById(platform));
            waitFor(() -> shadowOf(home).peekNextStartedActivity() != null); // once the poster's image has downloaded
            Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.elrebex.design.provider.PhotoFileProvider", image.getAuthority());
            // Opening the stream through the content resolver shows the provider serves the file;
            // 80 x 120 matches the template's image.
            android.graphics.Bitmap shared = android.graphics.BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(image));
            assertEquals(80, shared.getWidth()); // the template's image, img/cover-sample.png
            assertEquals(120, shared.getHeight());
        }
    }

    /** The first activity of that type the activity started (others, like the startup VIP page, are skipped). */
    private static Intent started(FragmentActivity from, Class<?> type) {
        // Drains started intents in order and returns the first one of the type, without waiting,
        // so it must already have started. Intents read before it are consumed, so a later call
        // sees only what followed.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) if (type.getName().equals(i.getComponent().getClassName())) return i;
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    @Test
    public void toolShortcutsOpenTheirToolAndALoginGatedOneSendsAVisitorToLogIn() throws Exception {
        FragmentActivity home = main(new Intent());
        RecyclerView rows = home.findViewById(R.id.recyv_content_entry);
        // Three rows: banners, the tool shortcuts, then a category.
        waitFor(() -> rows.getAdapter().getItemCount() == 3); // banners, tools, a category
        View tools = row(rows, 1);
        tap(tools.findViewById(R.id.flayout_image_edit));
        // The picker is told which tool it serves through EXTRA_DATAS.
        assertEquals("TOOL_TYPE_PSPHOTO", started(home, PhotoPickerActivity.class).getStringExtra("EXTRA_DATAS"));
        Thread.sleep(1100); // taps within a second of the last are dropped
        tap(tools.findViewById(R.id.txt_daily_signin));
        started(home, LoginActivity.class);
    }

    /** Taps "+" on the home page and returns the size list, once the server's presets are in. */
    private static RecyclerView sizeList(FragmentActivity home) {
        // The "+" button opens the size dialog; its list is complete once the custom tile and both
        // server presets are in.
        tap(home.findViewById(R.id.imgv_create_design));
        RecyclerView list = shown(home, DesignSizeSelectionDialog.class).getView().findViewById(R.id.recyv_content_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3); // the custom tile, then Poster and A4
        return list;
    }

    @Test
    public void customSizeRefusesAnOutOfRangeSizeAndWarnsOfALowOneBeforeCreatingTheBlankDesign() {
        FragmentActivity home = main(new Intent());
        // Row 0 is the custom-size tile.
        tap(row(sizeList(home), 0));
        View custom = shown(home, DesignCustomSizeDialog.class).getView();
        EditText width = custom.findViewById(R.id.et_input_width);
        EditText height = custom.findViewById(R.id.et_input_height);
        // A width of 7000 is out of range, so create stays disabled; 300 x 300 is accepted but
        // low, so creating first shows the low-resolution prompt.
        width.setText("7000");
        assertFalse(custom.findViewById(R.id.txt_create).isEnabled());
        width.setText("300");
        height.setText("300");
        tap(custom.findViewById(R.id.txt_create));
        // Idling lets the prompt dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog low = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.low_resolution_prompt), ((TextView) low.findViewById(R.id.tv_content)).getText().toString());
        tap(low.findViewById(R.id.tv_give_up)); // create it all the same
        editorStartedBy(home);
        // The blank design carries the typed width of 300.
        assertEquals(300, DesignEditManager.getInstance().getCurrentContent().width);
    }

    @Test
    public void customSizeTypedBeforeTheScreenTurnsCreatesTheBlankDesignAfterIt() {
        FragmentActivity home = main(new Intent());
        tap(row(sizeList(home), 0));
        ((EditText) shown(home, DesignCustomSizeDialog.class).getView().findViewById(R.id.et_input_width)).setText("500");
        org.robolectric.shadows.ShadowChoreographer.setPaused(false); // the new window's first frame comes while recreate waits for it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After recreate, main.get() is the new activity; the restored dialog must still hold the
        // typed 500.
        main.recreate(); // the device rotates
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        View custom = shown(main.get(), DesignCustomSizeDialog.class).getView();
        assertEquals("500", ((EditText) custom.findViewById(R.id.et_input_width)).getText().toString());
        tap(custom.findViewById(R.id.txt_create));
        editorStartedBy(main.get());
        assertEquals(500, DesignEditManager.getInstance().getCurrentContent().width);
    }

    @Test
    public void sizePresetListsItsTemplatesAfterABlankTileThatOpensAnEmptyCanvas() {
        FragmentActivity home = main(new Intent());
        // Row 1 is the Poster preset, which starts TemplateCreateActivity with that size.
        tap(row(sizeList(home), 1)); // Poster, 800 x 1200
        Intent intent = started(home, TemplateCreateActivity.class);
        // Robolectric starts nothing by itself, so the started intent is built into the screen
        // here.
        FragmentActivity create = Robolectric.buildActivity(TemplateCreateActivity.class, intent).setup().get();
        RecyclerView grid = create.findViewById(R.id.recyv_template_content);
        // Two items: the blank tile at 0, then the preset's one template, Hello Poster.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("Hello Poster", ((DesignContent) ((DesignContentListAdapter) grid.getAdapter()).getItems().get(1)).getName());
        tap(row(grid, 0));
        editorStartedBy(create);
        EditContent blank = DesignEditManager.getInstance().getCurrentContent();
        // templateId 0 marks a blank design; its height of 1200 comes from the Poster preset.
        assertEquals(0, blank.templateId);
        assertEquals(1200, blank.height);
    }
}
