package com.elrebex.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.util.CacheKeyUtil;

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
import app.editor.DesignEditManager;

/** The editor opened as DesignEditManager.openEditContent opens it, on a design made from a template JSON. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {
    private EditActivity open(String template) throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        String dir = CacheKeyUtil.getDesignDirectory(PathConfig.editDir, 0, 701, 801);
        new File(dir).mkdirs();
        Files.copy(Paths.get("stubs/data/files/tpl/" + template), Paths.get(dir + "data.json"));
        EditContentItem item = new EditContentItem(801, 7, dir + "data.json", "", "", dir + "images", dir + "thumb.jpg");
        EditContent content = new EditContent(701, 3, 0, "design", 1, 800, 1200, 0, 0, 0, "", false, false, new ArrayList<>(Arrays.asList(item)));
        androidx.fragment.app.FragmentActivity from = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        DesignEditManager.getInstance().openEditContent(from, 0, content, true, true, true);
        Intent start = shadowOf(from).getNextStartedActivity();
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return editor;
    }

    @Test
    public void blankTemplateOpensWithItsSize() throws Exception {
        open("blank.json");
        CanvasEditController editor = DesignEditManager.getInstance().getEditor();
        assertNotNull(editor);
        assertEquals(800, editor.getCanvasModel().data.width);
        assertEquals(0, editor.getElements().size());
    }
}
