/*
 * Checks how the editor's DesignEditManager lists and deletes drafts stored through LitePal. The
 * draft helper builds an EditContent holding one EditContentItem whose paths sit in the directory
 * CacheKeyUtil gives for the user, works and design ids, and can create the data and thumbnail
 * files. Tests save it, then call the manager's callback methods through await, which pumps the
 * main looper until the callback fires. The listing drops drafts whose files are missing, and
 * deleting a draft also removes its item rows.
 */
package com.elrebex.base.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.util.CacheKeyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.PathConfig;
import app.ResultCallback;
import app.editor.DesignEditManager;

/** Drafts as the editor keeps them: EditContent rows with their items, listed for the draft list and deleted. */
@RunWith(RobolectricTestRunner.class)
public class DraftStoreTest {
    /**
     * When withFiles is false, only the paths are set and nothing is created on disk. The
     * directory is joined to file names without a separator because getDesignDirectory returns a
     * path ending in "/".
     */
    private static EditContent draft(long user, long worksId, long designId, boolean withFiles) throws Exception {
        String dir = CacheKeyUtil.getDesignDirectory(PathConfig.editDir, user, worksId, designId);
        if (withFiles) {
            new File(dir).mkdirs();
            new File(dir + "data.json").createNewFile();
            new File(dir + "thumb.jpg").createNewFile();
        }
        EditContentItem item = new EditContentItem(designId, 7, dir + "data.json", "", "", dir + "images", dir + "thumb.jpg");
        return new EditContent(worksId, 3, user, "draft", 1, 600, 800, 0, 0, 0, "", false, false, new ArrayList<>(Arrays.asList(item)));
    }

    /**
     * Runs call with a callback that stores the result wrapped in a one-element array, so even a
     * null result counts as arrived. The loop tries up to 1000 times, idling the main looper and
     * sleeping 10 ms each time, about 10 seconds in all. If the callback never fires, reading
     * box.get()[0] throws NullPointerException.
     */
    private static <T> T await(java.util.function.Consumer<ResultCallback<T>> call) throws InterruptedException {
        AtomicReference<Object[]> box = new AtomicReference<>();
        call.accept(result -> box.set(new Object[]{result}));
        for (int i = 0; i < 1000 && box.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        @SuppressWarnings("unchecked") T result = (T) box.get()[0];
        return result;
    }

    @Test
    public void savedDraftIsListedWithItsItemOnceAndDeletedWithIt() throws Exception {
        EditContent content = draft(0, 501, 601, true);
        // The draft is saved twice with a rename in between. The listing must still return one
        // draft carrying the new name, so the second save updates the row rather than adding one.
        content.saveToDB();
        content.name = "renamed";
        content.saveToDB();
        DesignEditManager manager = DesignEditManager.getInstance();
        List<EditContent> drafts = await(cb -> manager.listEditContentsByUser(0, cb));
        assertEquals(1, drafts.size());
        assertEquals("renamed", drafts.get(0).name);
        // The item comes back with its draft, carrying the design id it was saved with.
        assertEquals(601, drafts.get(0).itemList.get(0).designId);

        assertTrue(await(cb -> manager.deleteEditContent(drafts.get(0), cb)));
        // The explicit type witness is needed because calling isEmpty() on the result gives the
        // compiler no target type from which to infer T.
        assertTrue(DraftStoreTest.<List<EditContent>>await(cb -> manager.listEditContentsByUser(0, cb)).isEmpty());
        // Deleting the draft also removed its item row.
        assertTrue(org.litepal.LitePal.where("designId=?", "601").find(EditContentItem.class).isEmpty());
    }

    @Test
    public void draftWhoseFilesAreGoneIsDroppedFromListAndStore() throws Exception {
        // Both drafts belong to user 9, and only works 503 has its files on disk.
        draft(9, 502, 602, false).saveToDB();
        EditContent kept = draft(9, 503, 603, true);
        kept.saveToDB();
        List<EditContent> drafts = await(cb -> DesignEditManager.getInstance().listEditContentsByUser(9, cb));
        assertEquals(1, drafts.size());
        assertEquals(503, drafts.get(0).worksId);
        // Listing deletes the stored row of the draft without files, not just hides it.
        assertTrue(org.litepal.LitePal.where("worksId=?", "502").find(EditContent.class).isEmpty());
    }
}
