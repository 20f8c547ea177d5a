/*
 * Checks that StringUtils takes a file's extension from after its last dot and its name from after
 * its last slash or backslash. The extension is empty for null, empty, dotless or dot-ending
 * input.
 */
package com.elrebex.base.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {
    @Test
    public void fileExtensionAndNameComeFromTheLastDotAndSeparator() {
        assertEquals("png", StringUtils.getFileExtension("/data/design/images/a.b.png"));
        assertEquals("gz", StringUtils.getFileExtension("a.tar.gz"));
        for (String none : new String[]{null, "", "thumb", "thumb."}) {
            assertEquals("", StringUtils.getFileExtension(none));
        }
        assertEquals("c.png", StringUtils.getFileName("https://x/a/b\\c.png"));
        // A trailing separator is skipped, so the last folder's name is returned.
        assertEquals("images", StringUtils.getFileName("/design/images/"));
        assertEquals("c.png", StringUtils.getFileName("c.png"));
    }
}
