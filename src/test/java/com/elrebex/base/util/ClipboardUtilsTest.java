/*
 * Checks that ClipboardUtils.copyText puts text on the clipboard, and that copying an empty string
 * afterwards leaves the earlier clip in place, so getClipboardText still returns it.
 */
package com.elrebex.base.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipboardUtilsTest {
    @Test
    public void copiedTextIsReadBackAndEmptyTextLeavesTheClipAlone() {
        Context context = RuntimeEnvironment.getApplication();
        ClipboardUtils.copyText(context, "copied text");
        ClipboardUtils.copyText(context, "");
        assertEquals("copied text", ClipboardUtils.getClipboardText(context));
    }
}
