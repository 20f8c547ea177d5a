/*
 * Checks FileUtils' helpers on real files under the app's files and cache directories and the temp
 * design directory. The helpers copy directory trees, measure and format sizes, and clear caches.
 */
package com.elrebex.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.PathConfig;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Test
    public void copyDirectoryKeepsTheLayoutAndOverwritesButRefusesAPlainOrMissingSource() throws Exception {
        File root = RuntimeEnvironment.getApplication().getFilesDir();
        String src = root + "/src", dst = root + "/dst/images";
        new File(src, "sub").mkdirs();
        FileUtils.writeText("one", src + "/a.png");
        FileUtils.writeText("two", src + "/sub/b.png");
        FileUtils.writeText("old", root + "/stale.png");
        new File(dst).mkdirs();
        // Puts old content at the target's a.png first, so the copy must overwrite an existing
        // file.
        FileUtils.copyFile(root + "/stale.png", dst + "/a.png");

        // The sub folder and its file are rebuilt under the target, so the layout is kept.
        assertTrue(FileUtils.copyDirectory(src, dst));
        assertEquals("one", FileUtils.readText(new File(dst, "a.png")));
        assertEquals("two", FileUtils.readText(new File(dst, "sub/b.png")));
        // A plain file, a missing path or an empty path as the source each return false, and none
        // of them creates the target.
        assertFalse(FileUtils.copyDirectory(src + "/a.png", root + "/x"));
        assertFalse(FileUtils.copyDirectory(root + "/missing", root + "/x"));
        assertFalse(FileUtils.copyDirectory("", root + "/x"));
        assertFalse(new File(root, "x").exists());
    }

    @Test
    public void cacheSizeCountsNestedFilesFormatsIn1024StepsAndClearingKeepsTheFolders() {
        Context context = RuntimeEnvironment.getApplication();
        File temp = new File(PathConfig.tempDesignDir, "d/images");
        temp.mkdirs();
        FileUtils.writeText("12345", temp + "/a.png");
        FileUtils.writeText("123", context.getCacheDir() + "/b.tmp");
        File cache = context.getCacheDir();
        // 5 bytes in a nested folder plus 3 in the cache add up to 8. This assumes both folders
        // held nothing else beforehand.
        assertEquals(8, FileUtils.getSize(cache) + FileUtils.getSize(new File(PathConfig.tempDesignDir)));

        // formatSize(0) gives "0B" with no decimals, while formatFileSize always uses two decimals
        // and steps by 1024. For example, 1536 is 1.5 × 1024, which gives "1.50KB".
        assertEquals("0B", FileUtils.formatSize(0));
        assertEquals("512.00B", FileUtils.formatFileSize(512));
        assertEquals("1.50KB", FileUtils.formatFileSize(1536));
        assertEquals("3.00MB", FileUtils.formatFileSize(3 * 1048576L));
        assertEquals("2.00GB", FileUtils.formatFileSize(2 * 1073741824L));

        // Clearing empties both folders but leaves the folders themselves in place.
        FileUtils.clearCache(context);
        assertEquals(0, FileUtils.getSize(cache) + FileUtils.getSize(new File(PathConfig.tempDesignDir)));
        assertTrue(cache.isDirectory() && new File(PathConfig.tempDesignDir).isDirectory());
    }
}
