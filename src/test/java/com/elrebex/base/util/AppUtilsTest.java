/*
 * Checks AppUtils' MD5 helpers and device id. md5 with false gives 32 lower-case hex characters
 * and hash gives the same digest in upper case. A null input gives an empty string. getDeviceId
 * returns 32 lower-case hex characters and keeps the same value after its PREF_DEVICE_ID
 * preference is removed.
 */
package com.elrebex.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    @Test
    public void md5IsPaddedHexInTheAskedCaseAndTheDeviceIdOutlivesItsPreference() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AppUtils.md5("abc", false));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", AppUtils.hash("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", AppUtils.md5("", false));
        assertEquals("", AppUtils.md5(null, true));

        String deviceId = AppUtils.getDeviceId();
        assertTrue(deviceId, deviceId.matches("[0-9a-f]{32}"));
        PreferenceUtils.remove("PREF_DEVICE_ID");
        assertEquals(deviceId, AppUtils.getDeviceId());
    }
}
