// Stand-in for the UTDID device-id SDK (com.ta.utdid2, not served), with only the members UTDevice calls.
package com.ta.utdid2.common.utils;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
