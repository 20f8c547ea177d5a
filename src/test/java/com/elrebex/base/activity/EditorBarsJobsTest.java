/*
 * Drives the editor from the main screen through Robolectric. splicedPair logs in, puts two photos
 * in the album, taps the toolbox's splice, picks both photos in the picker and starts EditActivity
 * from the intent the picker launches, then waits until both photo elements are laid out. One test
 * saves the splice and samples the exported PNG at each photo's slot centre. The other opens the
 * replace picker for a spliced photo, opens and backs out of its search sheet, and compares the
 * activity's window counts. After each test the editor's popups are closed.
 */
package com.elrebex.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.edit.CanvasEditController;
import com.elrebex.base.edit.EditElement;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.util.CacheKeyUtil;
import com.elrebex.design.R;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.editor.DesignEditManager;
import backend.StandInJobs;
import backend.StandInTests;

/** The editor's bars and its export, reached by taps; native graphics, as the export is checked pixel by pixel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorBarsJobsTest extends StandInJobs {
    /** Popups the editor keeps in statics would outlive this test's looper. */
    @After
    public void dismissPopups() {
        EditorEditJobsTest.closeEditor();
    }

    private static CanvasEditController editor() {
        // This can be null before the editor is set up, so splicedPair's wait checks for null
        // before it reads any elements.
        return DesignEditManager.getInstance().getEditor();
    }

    /** Two album photos spliced from the toolbox: the editor in splice mode, its two photos laid out. */
    private static EditActivity splicedPair() throws Exception {
        EditorEditJobsTest.login("13800000040");
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class); // OkDownload takes its context from its provider
        // The picker reads the album and the export writes to it, so the storage and media
        // permissions are granted before any screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ToolboxJobsTest.albumPhoto("left"); // red, a blue square in its middle
        ToolboxJobsTest.albumPhoto("right");
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInTests.settle(1200);
        StandInTests.tap(main.findViewById(R.id.txt_toolbox));
        // Draws frames so the toolbox page is laid out before its splice button is tapped.
        StandInTests.drawFrames(main.getWindow().getDecorView(), () -> false);
        StandInTests.tap(main.findViewById(R.id.imgv_image_splice));
        PhotoPickerAndImportActivity picker = Robolectric.buildActivity(PhotoPickerAndImportActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        RecyclerView photos = picker.findViewById(R.id.recyv_photo_list);
        // Waits until the picker lists exactly the two album photos added above.
        StandInTests.waitFor(() -> photos.getAdapter().getItemCount() == 2);
        for (int i = 0; i < 2; i++) {
            PhotoToolsJobsTest.tapRow(photos, i); // its photo comes after its row
        }
        StandInTests.tap(picker.findViewById(R.id.btn_photo_import)); // spliceTemplate/getDefault: the two-photo grid
        // The intent sits in an array because the lambda below cannot assign a local variable.
        Intent[] start = {null};
        // The short-circuit stops further getNextStartedActivity calls once an intent is captured,
        // so later polls cannot consume it.
        StandInTests.waitFor(() -> start[0] != null || (start[0] = shadowOf(picker).getNextStartedActivity()) != null);
        EditActivity a = Robolectric.buildActivity(EditActivity.class, start[0]).setup().get();
        // Each photo's view needs a width first, because taps and slot positions in the tests
        // depend on layout.
        StandInTests.waitFor(() -> editor() != null && editor().getElements().size() == 2
                && editor().getElements().stream().allMatch(e -> e.getEditView().getWidth() > 0));
        return a;
    }

    @Test
    public void aSplicedPairSavedFromTheEditorExportsTheSecondPhotoToo() throws Exception {
        EditActivity a = splicedPair();
        File camera = new File(CacheKeyUtil.getCameraDirectory());
        StandInTests.tap(a.findViewById(R.id.editTitleBar).findViewById(R.id.tv_right)); // splice mode saves to the album
        StandInTests.waitFor(a::isFinishing);
        File[] pngs = camera.listFiles((d, n) -> n.endsWith(".png"));
        // Exactly one PNG means the save wrote a single image.
        assertEquals(1, pngs.length);
        Bitmap image = BitmapFactory.decodeFile(pngs[0].getPath());
        assertEquals(1080, image.getWidth());
        for (EditElement photo : editor().getElements()) { // each slot's middle shows its photo's blue square
            CanvasTransform t = photo.getContentData().transform;
            // The slot centre is left plus half the scaled width. For example, left 0, width 540
            // and scaleX 1 give x 270, and the same rule gives y from top.
            int pixel = image.getPixel((int) (t.left + t.width * t.scaleX / 2), (int) (t.top + t.height * t.scaleY / 2));
            // The pixel's hex value is the failure message, so a wrong colour is shown as it was.
            assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 60);
        }
    }

    static List<View> windows(EditActivity a) {
        // Lists the root views the shadow window manager holds for this activity, one per open
        // window. Both test classes compare these counts.
        return ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
    }

    @Test
    public void thePhotoSearchSheetClosedLeavesNoWindowOfItsOwnOpen() throws Exception {
        EditActivity a = splicedPair();
        EditorEditJobsTest.tap(a, editor().getElements().get(0)); // a spliced photo opens the picker to replace it
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        StandInTests.tap(picker.findViewById(R.id.tvPhotoGallery));
        // The count is taken with the gallery already open, so only windows added by the search
        // sheet change it.
        int open = windows(a).size();
        StandInTests.tap(picker.findViewById(R.id.ivSearch));
        View search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Lets the sheet finish showing before back is pressed.
        StandInTests.settle(300);
        // A down and an up together make one back press.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) search.getRootView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK)); // back closes the sheet
        StandInTests.settle(300);
        assertEquals(open, windows(a).size()); // the search sheet's windows are all gone with it
    }
}
