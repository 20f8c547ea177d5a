/*
 * Checks the editor controller's undo and redo history on a blank canvas. Before each test, a
 * plain Activity hosts a 600 by 800 CanvasEditLayout, the renderer's font directory is set, and a
 * minimal model with a white solid background is parsed. createTask then builds the controller
 * from the model, and the main looper is idled so work posted during setup finishes before the
 * test runs.
 */
package com.elrebex.base.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.view.CanvasEditLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.PathConfig;

/** One edit through the editor's controller, set up as EditActivity.loadPage does, then undone and redone. */
@RunWith(RobolectricTestRunner.class)
public class UndoRedoTest {
    private CanvasEditController editor;

    @Before
    public void openBlankCanvas() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CanvasEditLayout layout = new CanvasEditLayout(activity, null);
        // Sizes the layout to match the model's 600 by 800 canvas.
        activity.setContentView(layout, new FrameLayout.LayoutParams(600, 800));
        CanvasRenderer.getInstance().initFontDir(activity);
        CanvasModel model = CanvasModel.parseFromJsonString("{\"version\":\"1.0.1\",\"data\":{\"width\":600,\"height\":800,"
                + "\"background\":{\"colour\":{\"type\":\"solid\",\"colors\":[\"#FFFFFF\"]}}}}");
        editor = CanvasRenderer.getInstance().createTask(model, 0, 11, 12, PathConfig.editDir, "", layout, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addedTextIsUndoneAndRedone() {
        editor.addText("Hi", 40f, "", "#000000", "horizontal", false, false, false, 0f, 0f, true);
        // Adding text records one element in the view's element list.
        assertEquals(1, editor.getElements().size());
        // Undo removes the element from both the view list and the model's contents, and makes a
        // redo available.
        editor.undo();
        assertTrue(editor.getElements().isEmpty());
        assertTrue(editor.getCanvasModel().data.contents.isEmpty());
        assertTrue(editor.hasRedo());
        // Redo restores the element in both places and uses up the redo step.
        editor.redo();
        assertEquals(1, editor.getElements().size());
        assertEquals(1, editor.getCanvasModel().data.contents.size());
        assertFalse(editor.hasRedo());
    }

    @Test
    public void backgroundChangeIsUndoneAndOnlyRealChangesAreRecordedAndANewOneDropsRedo() {
        editor.setBackground("", "", "#FF0000", true);
        // The second call sets the same red again and is not recorded, so a single undo returns to
        // white and leaves nothing to undo.
        editor.setBackground("", "", "#FF0000", true);
        editor.undo();
        assertEquals("#FFFFFF", editor.getCanvasModel().data.background.colour.colors.get(0));
        assertFalse(editor.hasUndo());
        assertTrue(editor.hasRedo());
        // A real change recorded after an undo clears the redo history.
        editor.setBackground("", "", "#00FF00", true);
        assertTrue(editor.hasUndo());
        assertFalse(editor.hasRedo());
    }
}
