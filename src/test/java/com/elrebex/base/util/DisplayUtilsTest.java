/*
 * Checks DisplayUtils' unit conversions and screen width on a 360 by 640 dp screen at xxhdpi,
 * where one dp is three pixels.
 */
package com.elrebex.base.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DisplayUtilsTest {
    @Test
    public void dpAndSpRoundToNearestPixelAndScreenSizeIsInPixels() {
        Context context = RuntimeEnvironment.getApplication();
        // 10 dp gives 30 px. 0.5 dp gives 1.5, which rounds to 2, and 0.4 dp gives 1.2, which
        // rounds to 1. 14 sp gives 42 at the default font scale, and 360 dp gives a width of 1080
        // px even when no context is passed.
        assertEquals(30, DisplayUtils.dpToPx(context, 10f));
        assertEquals(2, DisplayUtils.dpToPx(context, 0.5f));
        assertEquals(1, DisplayUtils.dpToPx(context, 0.4f));
        assertEquals(30, DisplayUtils.dpToPx(10f));
        assertEquals(42, DisplayUtils.spToPx(14f));
        assertEquals(1080, DisplayUtils.getScreenWidth(null));
        assertEquals(1080, DisplayUtils.getScreenRealWidth(context));
    }
}
