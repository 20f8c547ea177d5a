package com.elrebex.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import com.elrebex.base.adapter.ColorListAdapter;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.util.AccountUtil;
import com.elrebex.base.util.CacheKeyUtil;
import app.editor.PendingToolStore;
import app.network.ApiManager;
import java.io.File;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasTextElement;
import com.elrebex.base.edit.EditElement;
import com.elrebex.base.edit.PhotoEditElement;
import com.elrebex.base.edit.SvgEditElement;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.ui.popupWindow.EditStickyPopup;
import com.elrebex.base.ui.popupWindow.SelectPhotoPopupWindow;
import com.elrebex.base.ui.popupWindow.StickyPopupWindow;
import com.elrebex.base.ui.dialog.DesignAdjustSizeDialog;
import com.elrebex.base.ui.dialog.DesignSizeSelectionDialog;
import com.elrebex.base.ui.dialog.TipDialog;
import com.elrebex.design.R;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.GraphicsMode;

import app.config.FeatureFlags;
import app.editor.BroadcastEventDispatcher;
import app.editor.DesignEditManager;
import backend.StandInJobs;
import backend.StandInTests;

/**
 * The editor's jobs through EditActivity's own views and handlers, on the text+SVG design. Native graphics:
 * a tap finds an SVG by its rendered pixels, and the export is checked pixel by pixel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorEditJobsTest extends StandInJobs {
    /** Popups the editor keeps in statics would outlive this test's looper. */
    @After
    public void dismissPopups() {
        FeatureFlags.isEnabled = false;
        closeEditor();
    }

    static void closeEditor() {
        EditStickyPopup.dismissIfShowing();
        StickyPopupWindow.showRecent(null, null, 0); // dismisses the one kept
        SelectPhotoPopupWindow.dismissInstance();
        shadowOf(Looper.getMainLooper()).idle();
        EditorJobsTest.close();
    }

    /** Taps a view the user can see. */
    private static void press(View v) {
        StandInTests.tap(v);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the page's photo (its second element), which selects it. */
    private static PhotoEditElement selectPhoto(EditActivity a) throws InterruptedException {
        PhotoEditElement photo = (PhotoEditElement) editor().getElements().get(1);
        tap(a, photo);
        return photo;
    }

    private static CanvasEditController editor() {
        return DesignEditManager.getInstance().getEditor();
    }

    private static void touch(EditActivity a, int action, float[] at) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        a.findViewById(R.id.customv_edit_layout).dispatchTouchEvent(e);
        e.recycle();
    }

    /** The centre of an element's view in the canvas layout's coordinates. */
    private static float[] centre(EditActivity a, EditElement element) {
        int[] v = new int[2], l = new int[2];
        View view = element.getEditView();
        view.getLocationInWindow(v);
        a.findViewById(R.id.customv_edit_layout).getLocationInWindow(l);
        return new float[]{v[0] - l[0] + view.getWidth() / 2f, v[1] - l[1] + view.getHeight() / 2f};
    }

    static void tap(EditActivity a, EditElement element) throws InterruptedException {
        float[] at = centre(a, element);
        touch(a, MotionEvent.ACTION_DOWN, at);
        touch(a, MotionEvent.ACTION_UP, at);
        Thread.sleep(350); // the container times taps in wall-clock time: no double tap with the next press
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Presses the selected element and drags it by (dx, dy) screen pixels in a few steps. */
    private static void drag(EditActivity a, EditElement element, float dx, float dy) throws InterruptedException {
        float[] at = centre(a, element);
        touch(a, MotionEvent.ACTION_DOWN, at);
        for (int i = 1; i <= 4; i++) touch(a, MotionEvent.ACTION_MOVE, new float[]{at[0] + dx * i / 4, at[1] + dy * i / 4});
        Thread.sleep(250); // a press held this long is a drag, not a tap
        touch(a, MotionEvent.ACTION_UP, new float[]{at[0] + dx, at[1] + dy});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Taps a list's child as a finger does (its item touch listeners see the press), once it shows with a size. */
    private static void tapItem(RecyclerView list, int index) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // a frame lays out what the last step changed, as before a user's tap
        View item = list.getChildAt(index);
        StandInTests.waitFor(() -> shows(item)); // a row's image comes after its row
        touchItem(list, item);
    }

    /** Touches a row that is shown with a size, its centre in the window's visible area. */
    private static void touchItem(RecyclerView list, View item) {
        for (View v = item; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) assertTrue(v + " has no width or height", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        assertTrue(item + " lies outside the window's visible area", StandInTests.reachable(item));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f, 0));
        }
    }

    /** A word or an image shows in the view. */
    static boolean shows(View v) {
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) return false;
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) return true;
        if (v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null || !(v instanceof android.view.ViewGroup) && v.getBackground() != null) return true;
        if (v instanceof androidx.cardview.widget.CardView) return true; // a swatch: its card shows the colour
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) if (shows(((android.view.ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void tappingAnElementSelectsItAndDraggingMovesIt() throws Exception {
        EditActivity a = EditorJobsTest.open("shapes.json");
        EditElement star = editor().getElements().get(1);
        tap(a, star);
        assertSame(star.getEditView(), ((com.elrebex.base.edit.view.CanvasEditLayout) a.findViewById(R.id.customv_edit_layout)).getSelectedEditView());
        com.elrebex.base.edit.view.CanvasEditLayout canvas = a.findViewById(R.id.customv_edit_layout);
        float scale = 800f / (canvas.getContentWidth() * canvas.getContentScale()); // design units per shown pixel
        drag(a, star, 120, 180);
        CanvasTransform t = star.getContentData().transform;
        assertEquals(200 + 120 * scale, t.left, 3);
        assertEquals(600 + 180 * scale, t.top, 3);
    }

    @Test
    public void undoPutsAMovedElementBackAndRedoMovesItAgain() throws Exception {
        EditActivity a = EditorJobsTest.open("shapes.json");
        EditElement star = editor().getElements().get(1);
        tap(a, star);
        drag(a, star, 150, 0);
        float moved = star.getContentData().transform.left;
        StandInTests.tap(a.findViewById(R.id.editRevoke));
        assertEquals(200, star.getContentData().transform.left, 0.5);
        StandInTests.tap(a.findViewById(R.id.editRedo));
        assertEquals(moved, star.getContentData().transform.left, 0.5);
    }

    @Test
    public void backAfterAnEditAsksToSaveInsteadOfLeaving() throws Exception {
        EditActivity a = EditorJobsTest.open("shapes.json");
        EditElement star = editor().getElements().get(1);
        tap(a, star);
        drag(a, star, 90, 90);
        a.onBackPressed(); // drops the selection
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TipDialog);
        assertFalse(a.isFinishing());
    }

    @Test
    public void tappingATextOpensTheTextBarAndItsInputRewritesTheText() throws Exception {
        EditActivity a = EditorJobsTest.open("shapes.json");
        CanvasTextElement text = (CanvasTextElement) editor().getElements().get(0);
        tap(a, text);
        View textBar = a.findViewById(R.id.customv_edit_textbar);
        assertEquals(View.VISIBLE, textBar.getVisibility());
        press(textBar.findViewById(R.id.ebkeyBoard)); // the input opens with the keyboard
        ((EditText) textBar.findViewById(R.id.editInput)).setText("Summer Sale");
        press(textBar.findViewById(R.id.ivDismiss)); // the bar's close: the input already rewrote the text
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Summer Sale", ((CanvasTextContent) text.getContentData()).text);
    }

    @Test
    public void undoAfterTypingAndThenOpeningTheStylePanelPutsTheOldTextBack() throws Exception {
        EditActivity a = EditorJobsTest.open("shapes.json");
        CanvasTextElement text = (CanvasTextElement) editor().getElements().get(0);
        String before = ((CanvasTextContent) text.getContentData()).text;
        tap(a, text);
        View textBar = a.findViewById(R.id.customv_edit_textbar);
        press(textBar.findViewById(R.id.ebkeyBoard));
        ((EditText) textBar.findViewById(R.id.editInput)).setText("Summer Sale");
        press(textBar.findViewById(R.id.ebStyle)); // the style panel shows the text's settings again
        press(textBar.findViewById(R.id.ivDismiss));
        press(a.findViewById(R.id.editRevoke));
        assertEquals(before, ((CanvasTextContent) text.getContentData()).text);
    }

    @Test
    public void theBottomBarsTextAddsAVisibleText() throws Exception {
        EditActivity a = EditorJobsTest.open("blank.json");
        press(a.findViewById(R.id.txt_function_text));
        assertEquals(1, editor().getElements().size());
        CanvasTextContent added = (CanvasTextContent) editor().getElements().get(0).getContentData();
        assertEquals(0xFF, Color.alpha(com.elrebex.base.util.FormatUtils.toColorInt(added.textColour.colors.get(0)))); // drawn, not transparent
        View textBar = a.findViewById(R.id.customv_edit_textbar); // the added text is selected, its bar open
        press(textBar.findViewById(R.id.ebkeyBoard));
        ((EditText) textBar.findViewById(R.id.editInput)).setText("Harbour Jazz Night"); // too wide for the added box
        press(textBar.findViewById(R.id.ebStyle));
        press(textBar.findViewById(R.id.ivAlignType)); // left to centre
        press(textBar.findViewById(R.id.ivDismiss));
        shadowOf(Looper.getMainLooper()).idle();
        com.elrebex.base.edit.view.TextEffectView view = ReflectionHelpers.getField(editor().getElements().get(0), "textView");
        List<String> lines = ReflectionHelpers.getField(view, "mTextLines"); // the lines it draws
        assertTrue(lines.size() > 1);
        assertEquals("Harbour Jazz Night", String.join(" ", lines)); // each line ends at a word's end, without its space
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(drawn));
        float boxCentre = view.getContentExpandSize()[0] + view.getContentWidth() / 2; // the text's box, inside the view's margin
        int line = 0, left = drawn.getWidth(), right = -1;
        for (int y = 0; y < drawn.getHeight(); y++) { // each band of inked rows is a line's words
            boolean inked = false;
            for (int x = 0; x < drawn.getWidth(); x++) {
                if (Color.alpha(drawn.getPixel(x, y)) > 128) { inked = true; left = Math.min(left, x); right = Math.max(right, x + 1); }
            }
            if (!inked && right >= 0) {
                assertEquals(lines.get(line++), boxCentre, (left + right) / 2f, 2);
                left = drawn.getWidth();
                right = -1;
            }
        }
        assertEquals(lines.size(), line);
    }

    @Test
    public void layerPopupBringsTheBottomTextToTheTop() throws Exception {
        EditActivity a = EditorJobsTest.open("shapes.json");
        EditElement text = editor().getElements().get(0);
        tap(a, text);
        StandInTests.tap(a.findViewById(R.id.editLayer));
        shadowOf(Looper.getMainLooper()).idle();
        StandInTests.tap(latestPopup().getContentView().findViewById(R.id.ebLayerTop));
        List<EditElement> elements = editor().getElements();
        assertSame(text, elements.get(elements.size() - 1));
    }

    @Test
    public void copyToThisPageAddsASecondStar() throws Exception {
        EditActivity a = EditorJobsTest.open("shapes.json");
        EditElement star = editor().getElements().get(1);
        tap(a, star);
        StandInTests.tap(a.findViewById(R.id.editCopy));
        shadowOf(Looper.getMainLooper()).idle();
        StandInTests.tap(latestPopup().getContentView().findViewById(R.id.customv_copy_to_curr_page));
        List<EditElement> elements = editor().getElements();
        assertEquals(3, elements.size());
        assertTrue(elements.get(2) instanceof SvgEditElement);
        assertNotEquals(star, elements.get(2));
    }

    /** The shown view with that id in the activity's windows (the editor, its popups), newest window first. */
    private static <T extends View> T shownIn(EditActivity a, int id) {
        List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(a.getWindowManager())).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            T v = windows.get(i).findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    /** The list in a panel, once its first rows are laid out (panels show on the canvas's next frame, their pages later). */
    private static RecyclerView rows(EditActivity a, int id, int count) {
        RecyclerView[] list = {null};
        StandInTests.waitFor(() -> (list[0] = shownIn(a, id)) != null && list[0].getChildCount() >= count && list[0].getChildAt(count - 1).getHeight() > 0);
        return list[0];
    }

    /** The sticker panel of a blank design, opened from its bar and slid to its "More" page: the list of stickers. */
    private static RecyclerView stickerPanel() {
        EditActivity a = EditorJobsTest.fromTemplates(1, "Blank");
        press(a.findViewById(R.id.txt_function_sticky));
        RecyclerView stickers = rows(a, R.id.rvStickyList, 1);
        StandInTests.drawFrames(stickers.getRootView(), () -> false); // the sheet's pager slides to its "More" page
        return stickers;
    }

    @Test
    public void aStickerTappedInTheStickerPanelIsAddedToTheCanvas() throws Exception {
        RecyclerView stickers = stickerPanel();
        touchItem(stickers, stickers.getChildAt(0)); // the star's tile: its SVG preview never draws here, as no Glide module decodes SVG
        StandInTests.waitFor(() -> editor().getElements().size() == 1 && editor().getElements().get(0).getEditView().getWidth() > 0);
        assertTrue(editor().getElements().get(0) instanceof SvgEditElement);
    }

    @Test
    public void aStickerTappedWithAFingerThatShiftsAPixelOrTwoIsAddedToTheCanvas() throws Exception {
        RecyclerView stickers = stickerPanel();
        View star = stickers.getChildAt(0);
        float x = star.getLeft() + star.getWidth() / 2f, y = star.getTop() + star.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        float[] shift = {0, 1, 2, 2, 2}; // down, three moves of at most 2 px (under 1 dp), up: a finger's tremble
        for (int i = 0; i < shift.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == shift.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            stickers.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, action, x, y + shift[i], 0));
        }
        StandInTests.waitFor(() -> editor().getElements().size() == 1 && editor().getElements().get(0).getEditView().getWidth() > 0);
        assertTrue(editor().getElements().get(0) instanceof SvgEditElement);
        org.litepal.LitePal.deleteAll(com.elrebex.base.db.RecentlyUsedStickyModel.class); // else the next sticker panel opens on its Recent page
    }

    @Test
    public void aWordSearchedInTheStickerPanelListsOnlyTheStickersItNames() throws Exception {
        RecyclerView stickers = stickerPanel();
        press(stickers.getRootView().findViewById(R.id.ivStickySearch));
        EditText field = (EditText) stickers.getRootView().findFocus(); // the search field the keyboard types into
        field.setText("dot");
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH); // the keyboard's search key
        StandInTests.settle(300);
        assertEquals(1, stickers.getAdapter().getItemCount()); // of the star and the dot, only the dot
        assertEquals(4002, ((com.elrebex.base.adapter.StickyMoreListAdapter) stickers.getAdapter()).getItemAt(0).stickyId);
        org.litepal.LitePal.deleteAll(com.elrebex.base.db.StickySearchHistoryModel.class);
    }

    @Test
    public void aPhotoTappedInTheGalleryPanelIsAddedToTheCanvas() throws Exception {
        EditActivity a = EditorJobsTest.fromTemplates(1, "Blank");
        press(a.findViewById(R.id.txt_function_photo));
        RecyclerView photos = rows(a, R.id.rvGalleryList, 1);
        press(((com.google.android.material.tabs.TabLayout) shownIn(a, R.id.tabLayout)).getTabAt(1).view); // the sheet opens on the phone album: the Gallery tab
        StandInTests.drawFrames(photos.getRootView(), () -> false); // its pager slides to the Gallery page
        tapItem(photos, 0); // the server's first photo
        StandInTests.waitFor(() -> editor().getElements().size() == 1);
        assertTrue(editor().getElements().get(0) instanceof PhotoEditElement);
    }

    /** Opens a panel from the bottom bar and closes it with its own close button: the windows it left open. */
    private static int windowsAfterPanelClosed(EditActivity a, int button) {
        int open = EditorBarsJobsTest.windows(a).size();
        press(a.findViewById(button));
        StandInTests.waitFor(() -> shownIn(a, R.id.ivDismiss) != null);
        press(shownIn(a, R.id.ivDismiss));
        return EditorBarsJobsTest.windows(a).size() - open;
    }

    @Test
    public void theStickerPanelClosedLeavesNoWindowOfItsOwnOpen() throws Exception {
        assertEquals(0, windowsAfterPanelClosed(EditorJobsTest.fromTemplates(1, "Blank"), R.id.txt_function_sticky));
    }

    @Test
    public void theGalleryPanelClosedLeavesNoWindowOfItsOwnOpen() throws Exception {
        assertEquals(0, windowsAfterPanelClosed(EditorJobsTest.fromTemplates(1, "Blank"), R.id.txt_function_photo));
    }

    @Test
    public void theOverseasGalleryPanelClosedLeavesNoWindowOfItsOwnOpen() throws Exception {
        EditActivity a = EditorJobsTest.fromTemplates(1, "Blank");
        FeatureFlags.isEnabled = true; // the overseas edition's photo button opens the Pixabay gallery
        assertEquals(0, windowsAfterPanelClosed(a, R.id.txt_function_photo));
    }

    @Test
    public void aRecommendedTemplateTappedAndConfirmedReplacesTheDesign() throws Exception {
        EditActivity a = EditorJobsTest.fromTemplates(0, "Hello Poster");
        press(a.findViewById(R.id.txt_function_template));
        int shown = ShadowDialog.getShownDialogs().size();
        tapItem(rows(a, R.id.recyv_template_content, 1), 0); // Blank, recommended beside Hello Poster
        shadowOf(Looper.getMainLooper()).idle();
        List<android.app.Dialog> switchDialogs = new java.util.ArrayList<>(ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size()));
        assertEquals(1, switchDialogs.size()); // one touch, one "Switching the template" dialog
        press(ShadowDialog.getLatestDialog().findViewById(R.id.tv_save)); // switch templates
        StandInTests.waitFor(() -> editor().getElements().isEmpty());
        assertTrue(switchDialogs.stream().noneMatch(android.app.Dialog::isShowing)); // none stays open after Confirm
        assertEquals(1001, DesignEditManager.getInstance().getCurrentContent().templateId);
    }

    @Test
    public void aColourTappedInTheBackgroundPanelAndConfirmedBecomesTheBackground() throws Exception {
        EditActivity a = EditorJobsTest.open("shapes.json");
        press(a.findViewById(R.id.txt_function_background)); // the background bar (ebBgColor) is never shown: the bottom bar opens the colours
        View panel = SelectPhotoPopupWindow.getInstance().getContentView();
        RecyclerView colours = panel.findViewById(R.id.rvColorList);
        StandInTests.waitFor(() -> colours.getChildCount() > 3 && !colours.isLayoutRequested()); // laid out on a later frame
        tapItem(colours, 3);
        StandInTests.tap(panel.findViewById(R.id.ivConfirm));
        shadowOf(Looper.getMainLooper()).idle();
        int picked = ((ColorListAdapter) colours.getAdapter()).getColorAt(3);
        assertEquals(picked, Color.parseColor(editor().getCanvasModel().data.background.colour.colors.get(0)));
        assertNotEquals(Color.parseColor("#FF2060C0"), picked);
    }

    @Test
    public void aFilterTappedInTheFilterPanelIsSetOnThePhoto() throws Exception {
        EditActivity a = EditorJobsTest.fromTemplates(0, "Hello Poster");
        PhotoEditElement photo = selectPhoto(a);
        press(a.findViewById(R.id.ebFilter));
        tapItem(rows(a, R.id.recyclerFilterList, 2), 1); // the second filter, type 2
        assertEquals(2, ((com.elrebex.base.edit.model.CanvasPhotoContent) photo.getContentData()).imageFilter);
    }

    @Test
    public void aRatioTappedInTheCropPanelShapesThePhotosCropFrame() throws Exception {
        EditActivity a = EditorJobsTest.fromTemplates(0, "Hello Poster");
        PhotoEditElement photo = selectPhoto(a);
        press(a.findViewById(R.id.ebShear));
        a.getSupportFragmentManager().executePendingTransactions();
        com.elrebex.base.edit.view.ContentTransformLayout frame = photo.getEditView();
        press(a.findViewById(R.id.txt_crop_ratio_4x3));
        assertEquals(4 / 3f, frame.getContentWidth() / frame.getContentHeight(), 0.01);
        press(a.findViewById(R.id.txt_crop_ratio_square));
        assertEquals(1, frame.getContentWidth() / frame.getContentHeight(), 0.01);
    }

    @Test
    public void aColourTappedForATextBecomesItsColour() throws Exception {
        EditActivity a = EditorJobsTest.fromTemplates(0, "Hello Poster");
        CanvasTextElement text = (CanvasTextElement) editor().getElements().get(0);
        tap(a, text);
        View textBar = a.findViewById(R.id.customv_edit_textbar);
        press(textBar.findViewById(R.id.ebColor));
        tapItem(rows(a, R.id.rv_color_list, 1), 0); // the text's one colour: the palette opens for it
        View selector = textBar.findViewById(R.id.editEffectColorSelectorView);
        RecyclerView palette = selector.findViewById(R.id.rv_color_list);
        StandInTests.waitFor(() -> palette.isShown() && palette.getChildCount() > 3 && !palette.isLayoutRequested()); // laid out on a later frame
        tapItem(palette, 3);
        press(selector.findViewById(R.id.ivConfirm));
        int picked = ((ColorListAdapter) palette.getAdapter()).getColorAt(3);
        assertEquals(picked, Color.parseColor(((CanvasTextContent) text.getContentData()).textColour.colors.get(0)));
        assertNotEquals(Color.parseColor("#FF282828"), picked);
    }

    @Test
    public void aTextEffectTappedInTheColourPanelOutlinesTheText() throws Exception {
        EditActivity a = EditorJobsTest.fromTemplates(0, "Hello Poster");
        CanvasTextElement text = (CanvasTextElement) editor().getElements().get(0);
        tap(a, text);
        StandInTests.tap(a.findViewById(R.id.customv_edit_textbar).findViewById(R.id.ebColor));
        RecyclerView effects = rows(a, R.id.rvTextEffect, 1);
        StandInTests.waitFor(() -> effects.getAdapter().getItemCount() == 4); // "default" and "none", then the stand-in's two text effects (style/list type 2)
        StandInTests.waitFor(() -> effects.findViewHolderForAdapterPosition(2) != null && !effects.isLayoutRequested()); // the first of them, "outline", shows beside the others
        tapItem(effects, effects.indexOfChild(effects.findViewHolderForAdapterPosition(2).itemView));
        CanvasTextContent content = (CanvasTextContent) text.getContentData();
        StandInTests.waitFor(() -> content.textStroke != null && content.textStroke.width > 0); // its style file, downloaded and applied
        assertEquals("outer", content.textStroke.type);
        assertEquals("#FF1E50C8", content.textStroke.color);
        assertEquals(6 * content.textSize / 100, content.textStroke.width, 0.01); // scaled from the style's text size to the text's
    }

    @Test
    public void aQuickTextTappedInTheQuickTextPanelIsInserted() throws Exception {
        EditActivity a = EditorJobsTest.fromTemplates(1, "Blank");
        press(a.findViewById(R.id.txt_function_label));
        tapItem(rows(a, R.id.recyclerWordTemplate, 1), 0); // "Quote", in the second group (the panel skips the first)
        StandInTests.waitFor(() -> editor().getElements().size() == 1);
        assertTrue(editor().getElements().get(0) instanceof CanvasEditElementGroup);
    }

    @Test
    public void aWatermarkTappedInTheWatermarkPanelIsPlacedOnThePoster() throws Exception {
        EditActivity a = EditorJobsTest.fromTemplates(0, "Hello Poster");
        int before = editor().getElements().size();
        press(a.findViewById(R.id.txt_function_watermark));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // shown on the canvas's next frame
        RecyclerView marks = latestPopup().getContentView().findViewById(R.id.recyv_watermark_template_content);
        StandInTests.waitFor(() -> marks.getChildCount() > 1 && marks.getChildAt(1).getHeight() > 0);
        tapItem(marks, 1); // the first row is the album photo
        StandInTests.waitFor(() -> editor().getElements().size() == before + 1);
        assertTrue(editor().getElements().get(before) instanceof CanvasEditElementGroup);
    }

    private static final String PHONE = "13800000071";

    private static void login() {
        login(PHONE);
    }

    static void login(String phone) {
        ValidateCodeModel code = (ValidateCodeModel) StandInTests.request(ApiManager.getInstance().getApiService().getValidateCodeByPhone(phone, "login", "sign"));
        UserInfo user = (UserInfo) StandInTests.request(ApiManager.getInstance().getApiService().validateCodeLogin(code.getValidateId(), server.lastValidateCode(phone)));
        boolean[] synced = {false}; // a login moves the logged-out drafts to the user on an io thread, then says so
        BroadcastEventDispatcher.getInstance().registerEventReceive((event, intent) -> synced[0] |= event == 0);
        AccountUtil.onLoginSuccess(RuntimeEnvironment.getApplication(), user);
        StandInTests.waitFor(() -> synced[0]);
    }

    private static List<DesignWorksContent> works() {
        Object[] out = {null};
        ApiManager.getInstance().getApiService().listUserWorks(1, 20).subscribe(r -> out[0] = r.getResultList().getList(), t -> out[0] = t);
        StandInTests.waitFor(() -> out[0] != null);
        return (List<DesignWorksContent>) out[0];
    }

    /** Logs in a user who has redeemed a VIP code. */
    private static void vipLogin() {
        login();
        boolean[] redeemed = {false};
        ApiManager.getInstance().getHandleResult("VIP-TEST-31").subscribe(r -> redeemed[0] = r.isSucceed()); // user/processCdkey
        StandInTests.waitFor(() -> redeemed[0]);
        login(); // the user info now carries the VIP time
    }

    /** The editor's resize: Hello Poster's size list, then A4's preview of the resized canvas, laid out. */
    private static View a4Preview() throws Exception {
        EditActivity a = EditorJobsTest.fromTemplates(0, "Hello Poster");
        press(a.findViewById(R.id.editResizeCanvas));
        RecyclerView sizes = TemplateJobsTest.shown(a, DesignSizeSelectionDialog.class).getView().findViewById(R.id.recyv_content_list);
        StandInTests.waitFor(() -> sizes.getChildCount() == 3); // the custom tile, then Poster and A4, laid out
        press(sizes.getChildAt(2));
        View adjust = TemplateJobsTest.shown(a, DesignAdjustSizeDialog.class).getView();
        StandInTests.waitFor(() -> adjust.getHeight() > 0);
        return adjust;
    }

    @Test
    public void aVipResizesTheCanvasToAPresetSize() throws Exception {
        vipLogin();
        View adjust = a4Preview();
        press(adjust.findViewById(R.id.cb_smart_adaptation)); // scaled to fit, centred: the preview is drawn again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        press(adjust.findViewById(R.id.clayout_start_convert));
        assertEquals(2480, editor().getCanvasModel().data.width);
        assertEquals(3508, editor().getCanvasModel().data.height);
    }

    @Test
    public void theResizePreviewClosedAtOnceLeavesTheEditorRunning() throws Exception {
        login();
        View adjust = a4Preview();
        press(adjust.findViewById(R.id.imgv_takeback)); // closed before its options are set up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(adjust.isAttachedToWindow());
        assertEquals(800, editor().getCanvasModel().data.width); // left as it was
    }

    /** Taps a row of the business card screen, types the value in the editor it opens, confirms, and waits for the row to show it. */
    private static void fill(BusinessialDataActivity card, int row, int shown, String value) {
        press(card.findViewById(row));
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(card).getNextStartedActivityForResult();
        InfoEditActivity info = org.robolectric.Robolectric.buildActivity(InfoEditActivity.class, edit.intent).setup().get();
        ((EditText) info.findViewById(R.id.et_string)).setText(value);
        press(info.findViewById(R.id.txt_confirm));
        shadowOf(card).receiveResult(edit.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        StandInTests.waitFor(() -> value.equals(((android.widget.TextView) card.findViewById(shown)).getText().toString()));
    }

    @Test
    public void theBusinessCardsNameAndPhoneFillTheCardTemplatesTexts() throws Exception {
        login();
        EditActivity a = EditorJobsTest.fromTemplates(2, "Card");
        CanvasTextElement name = (CanvasTextElement) editor().getElements().get(0), phone = (CanvasTextElement) editor().getElements().get(1);
        tap(a, name);
        press(a.findViewById(R.id.customv_edit_textbar).findViewById(R.id.ebkeyBoard)); // to type in a text the card's detect file names, while the user's card is empty: the editor offers to fill it
        File font = new File(com.elrebex.base.edit.CanvasRenderer.getInstance().getFontPath("Arvo-Regular"));
        assertFalse(font.exists()); // first the card's typeface: the editor offers to download it from the template's image domain
        android.widget.TextView size = ShadowDialog.getLatestDialog().findViewById(R.id.tvContent);
        StandInTests.waitFor(() -> size.getText().length() > 0); // the sizes the stand-in reports for the missing fonts
        assertEquals("Download the fonts (0.04 MB)", size.getText().toString()); // Arvo-Regular.ttf, 39,940 bytes
        StandInTests.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnStartDownload));
        StandInTests.waitFor(() -> shownIn(a, R.id.txt_go_import) != null);
        assertTrue(font.length() > 0);
        press(shownIn(a, R.id.txt_go_import));
        android.content.Intent toCard = shadowOf(a).getNextStartedActivityForResult().intent;
        BusinessialDataActivity card = org.robolectric.Robolectric.buildActivity(BusinessialDataActivity.class, toCard).setup().get();
        fill(card, R.id.llayout_contact_person, R.id.txt_contact_name, "Li Lei");
        fill(card, R.id.llayout_mobile_phone, R.id.txt_mobile_phone, "13912345678");
        StandInTests.waitFor(() -> "13912345678".equals(com.elrebex.base.user.UserCache.getInstance().getBusinessInfo().mobile)); // the card as saved
        press(card.findViewById(R.id.imgv_back));
        shadowOf(a).receiveResult(toCard, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        StandInTests.waitFor(() -> "Li Lei".equals(((CanvasTextContent) name.getContentData()).text)
                && "Tel 13912345678".equals(((CanvasTextContent) phone.getContentData()).text)); // each text is filled in turn
        assertEquals("Tel 13912345678", ((CanvasTextContent) phone.getContentData()).text);
    }

    @Test
    public void saveUploadsTheDesignToWorks() throws Exception {
        login();
        EditActivity a = EditorJobsTest.open("shapes.json");
        StandInTests.tap(a.findViewById(R.id.editTitleBar).findViewById(R.id.tv_right));
        StandInTests.waitFor(() -> !works().isEmpty());
        DesignWorksContent work = works().get(0);
        assertEquals(701, work.userWorksId);
        assertEquals(800, work.width);
        assertTrue(work.cover.matches(".*/thumb\\.(jpg|png)")); // the canvas snapshot went up with the design (PNG when its background is transparent)
    }

    @Test
    public void saveWhenLoggedOutGoesToLoginAndUploadsNothing() throws Exception {
        EditActivity a = EditorJobsTest.open("shapes.json");
        StandInTests.tap(a.findViewById(R.id.editTitleBar).findViewById(R.id.tv_right));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PendingToolStore.ACTION_SAVE, PendingToolStore.getInstance().getPendingAction());
    }

    @Test
    public void exportWritesTheDesignsPixelsToTheGallery() throws Exception {
        login();
        EditActivity a = EditorJobsTest.open("shapes.json", 7);
        File camera = new File(CacheKeyUtil.getCameraDirectory());
        StandInTests.tap(a.findViewById(R.id.editTitleBar).findViewById(R.id.tv_right));
        StandInTests.waitFor(() -> a.isFinishing());
        File[] pngs = camera.listFiles((d, n) -> n.endsWith(".png"));
        assertEquals(1, pngs.length);
        byte[] png = java.nio.file.Files.readAllBytes(pngs[0].toPath());
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(800, image.getWidth());
        assertEquals(1200, image.getHeight());
        assertEquals(0xFF2060C0, image.getPixel(10, 1190));  // background
        assertEquals(0xFFF5B400, image.getPixel(400, 800));  // the star's middle
    }

    @Test
    public void aPhotoTappedInTheReplacePanelReplacesTheSelectedPhotosImage() throws Exception {
        ToolboxJobsTest.albumPhoto("replacement"); // a red photo in the album
        EditActivity a = EditorJobsTest.open("sample.json");
        PhotoEditElement photo = selectPhoto(a);
        float[] at = centre(a, photo);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) touch(a, action, at);
        shadowOf(Looper.getMainLooper()).idle(); // a double tap on the selected photo opens the replace panel
        a.getSupportFragmentManager().executePendingTransactions();
        RecyclerView photos = a.findViewById(R.id.recyclerviewPhotoList);
        StandInTests.waitFor(() -> photos.getChildCount() > 0 && photos.getChildAt(0).getWidth() > 0);
        tapItem(photos, 0);
        StandInTests.waitFor(() -> Color.red(photo.getImageBitmap().getPixel(5, 5)) > 240 && Color.green(photo.getImageBitmap().getPixel(5, 5)) < 20);
        assertEquals(3, editor().getElements().size());
    }

    @Test
    public void copyToAnotherPageAsksANonMemberForVip() throws Exception {
        EditActivity a = EditorJobsTest.open("shapes.json");
        tap(a, editor().getElements().get(1));
        StandInTests.tap(a.findViewById(R.id.editCopy));
        shadowOf(Looper.getMainLooper()).idle();
        StandInTests.tap(latestPopup().getContentView().findViewById(R.id.customv_copy_to_other_page));
        assertEquals(VipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, editor().getElements().size());
    }

    @Test
    public void aTypefaceTappedInTheTypefaceListIsDownloadedAndSetOnTheText() throws Exception {
        org.robolectric.Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class); // OkDownload takes its context from its provider
        EditActivity a = EditorJobsTest.open("shapes.json");
        CanvasTextElement text = (CanvasTextElement) editor().getElements().get(0);
        tap(a, text);
        View textBar = a.findViewById(R.id.customv_edit_textbar);
        StandInTests.tap(textBar.findViewById(R.id.ebStyle));
        StandInTests.tap(textBar.findViewById(R.id.ivTypefacePreview));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(latestPopup() instanceof popup.TypefaceListDialog);
        RecyclerView typefaces = latestPopup().getContentView().findViewById(R.id.recy_view);
        StandInTests.waitFor(() -> typefaces.getChildCount() == 1); // the stand-in's one typeface
        File font = new File(com.elrebex.base.edit.CanvasRenderer.getInstance().getFontPath("Arvo-Regular"));
        assertFalse(font.exists()); // a tap downloads it
        StandInTests.tap(typefaces.getChildAt(0));
        StandInTests.waitFor(() -> "Arvo-Regular".equals(((CanvasTextContent) text.getContentData()).textFontName)); // the design names it "Arvo"
        assertTrue(font.length() > 0);
    }
}
