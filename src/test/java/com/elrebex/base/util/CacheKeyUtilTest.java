/*
 * Checks the directory paths CacheKeyUtil builds from a base folder and numeric ids, each ending
 * in "/". It also checks that the copy, sub-directory and createAllDirs calls create folders on
 * disk.
 */
package com.elrebex.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.PathConfig;

@RunWith(RobolectricTestRunner.class)
public class CacheKeyUtilTest {
    @Test
    public void designPathsNestPageUnderDesignUnderUserAndCopyFoldersAreCreated() {
        // User 7 and design 8 give editDir + "user/7/design_new/8/". Page 9 then nests under that
        // as ".../8/9/", and getWorksPath returns the design folder itself.
        String design = CacheKeyUtil.getDesignNewDirectory(PathConfig.editDir, 7, 8);
        assertEquals(PathConfig.editDir + "user/7/design_new/8/", design);
        assertEquals(design + "9/", CacheKeyUtil.getDesignDirectory(PathConfig.editDir, 7, 8, 9));
        assertEquals(design, CacheKeyUtil.getWorksPath(PathConfig.editDir, 7, 8));
        // The save-failed paths use a "design" segment, and getDirectoryA places a plain "7/8/A/"
        // under the same root.
        assertEquals(PathConfig.saveFailedDesignDir + "user/7/design/8/", CacheKeyUtil.getUserDesignDirectory(7, 8));
        assertEquals(PathConfig.saveFailedDesignDir + "7/8/A/", CacheKeyUtil.getDirectoryA(7, 8));

        // Besides returning the path, getTempCopyDirectory creates the folder, as the isDirectory
        // check shows.
        String copy = CacheKeyUtil.getTempCopyDirectory("job1");
        assertEquals(PathConfig.designCacheDir + "copy/job1/", copy);
        assertTrue(new File(copy).isDirectory());
        assertTrue(new File(CacheKeyUtil.getSubDirectory("avatar")).isDirectory());
        CacheKeyUtil.createAllDirs();
        assertTrue(new File(PathConfig.editDir).isDirectory() && new File(PathConfig.tempDesignZipDir).isDirectory());
    }
}
