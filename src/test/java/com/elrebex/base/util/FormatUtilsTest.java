/*
 * Checks FormatUtils' colour parsing and hex output, its millimetre and pixel conversions at a
 * given dpi, and its mapping of a progress value onto a pixel range of the 1080 px wide screen.
 */
package com.elrebex.base.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FormatUtilsTest {
    @Test
    public void colourStringsParseInEveryFormBadOnesGiveZeroAndHexRoundTrips() {
        assertEquals(0xFFFF8800, FormatUtils.toColorInt("#FF8800"));
        // Eight digits put the alpha first. The short forms repeat each digit, so #8F80 becomes
        // 0x88FF8800.
        assertEquals(0x80FF8800, FormatUtils.toColorInt("#80FF8800"));
        assertEquals(0xFFFF8800, FormatUtils.toColorInt("#F80"));
        assertEquals(0x88FF8800, FormatUtils.toColorInt("#8F80"));
        // Each of these inputs gives 0: null, empty, a missing '#', 5 digits and 10 digits.
        for (String bad : new String[]{null, "", "FF8800", "#FF880", "#FF8800AA00"}) {
            assertEquals(bad, 0, FormatUtils.toColorInt(bad));
        }
        // Each channel is written as two lower-case digits, with alpha only when asked for.
        assertEquals("#0a0b0c0d", FormatUtils.toHexColor(0x0A0B0C0D, true));
        assertEquals("#0b0c0d", FormatUtils.toHexColor(0x0A0B0C0D, false));
        assertEquals(0x0A0B0C0D, FormatUtils.toColorInt(FormatUtils.toHexColor(0x0A0B0C0D, true)));
    }

    @Test
    public void millimetresAndPixelsConvertAtADpiAndBrushWidthFollowsTheClampedProgress() {
        // 10 mm at 300 dpi is 10 / 25.4 × 300 ≈ 118.1, which gives 118. Going back, 118 × 25.4 /
        // 300 ≈ 9.99, which gives 10. A dpi of 0 gives 0 rather than dividing by it.
        assertEquals(118f, FormatUtils.mmToPx(10f, 300), 0f);
        assertEquals(10f, FormatUtils.pxToMm(118f, 300), 0f);
        assertEquals(0f, FormatUtils.pxToMm(118f, 0), 0f);
        assertEquals(254, FormatUtils.pxToMmInt(3000, 300));
        // 360dp at xxhdpi is 1080 px wide: 0.2 -> 216, 0.6 -> 648
        assertEquals(432, FormatUtils.interpolatePx(0.2f, 0.6f, 50));
        // Progress runs from 0 to 100, so 50 gives 216 + 0.5 × 432 = 432. -5 clamps to the 216 end
        // and 500 clamps to the 648 end.
        assertEquals(216, FormatUtils.interpolatePx(0.2f, 0.6f, -5));
        assertEquals(648, FormatUtils.interpolatePx(0.2f, 0.6f, 500));
    }
}
