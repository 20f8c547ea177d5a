package com.elrebex.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteCodeUtilsTest {
    @Test
    public void designerAndTeamCodesAreToldApartAndTheirPartsRead() {
        assertTrue(InviteCodeUtils.isDesignerCode("青柠设计#abcd"));
        assertEquals("abcd", InviteCodeUtils.parseSuffix("青柠设计#abcd"));
        assertTrue(InviteCodeUtils.isDesignerCode("QNSJ_abcd"));
        assertEquals("abcd", InviteCodeUtils.parseSuffix("QNSJ_abcd"));
        for (String notDesigner : new String[]{null, "", "QNSJ_abc", "QNSJxabcd", "青柠设计团队#Team"}) {
            assertFalse(notDesigner, InviteCodeUtils.isDesignerCode(notDesigner));
            assertEquals("", InviteCodeUtils.parseSuffix(notDesigner));
        }

        assertTrue(InviteCodeUtils.isTeamCode("青柠设计团队#Team"));
        assertEquals("Team", InviteCodeUtils.parseTeamName("青柠设计团队#Team"));
        assertFalse(InviteCodeUtils.isTeamCode("QNSJ_abcd"));
        assertEquals("", InviteCodeUtils.parseTeamName("青柠设计#abcd"));
    }
}
