/*
 * Recognizes two forms of invite text, designer codes and team codes, and extracts the part after
 * the separator from each.
 */
package com.elrebex.base.util;

import android.text.TextUtils;

/**
 * 团队邀请码
 */
public class InviteCodeUtils {
    /**
     * 解析webcode的后缀
     */
    public static String parseSuffix(String webCode) {
        String suffix = "";
        if (isDesignerCode(webCode)) {
            // For the prefixed form, the segment after the first '#' is returned. Otherwise the
            // nine-character form is split on '_', so "QNSJ_abcd" gives "abcd". Input that is not
            // a designer code gives "".
            String[] urls = webCode.split("#");
            if (urls.length > 1) {
                suffix = urls[1];
            } else {
                String[] tokens = webCode.split("_");
                if (tokens.length > 1) {
                    suffix = tokens[1];
                }
            }
        }

        return suffix;
    }

    public static String parseTeamName(String webCode) {
        String teamName = "";
        if (isTeamCode(webCode)) {
            String[] urls = webCode.split("#");
            if (urls.length > 1) {
                teamName = urls[1];
            }
        }

        return teamName;
    }

    public static boolean isDesignerCode(String webCode) {
        // 带前缀的格式
        if (!TextUtils.isEmpty(webCode) && webCode.startsWith("青柠设计#")) {
            return true;
        }
        return !TextUtils.isEmpty(webCode) && webCode.contains("QNSJ") && webCode.contains("_") && webCode.length() == 9;
    }

    public static boolean isTeamCode(String webCode) {
        // The team prefix differs from the designer prefix before its '#', so a team code does not
        // pass isDesignerCode's prefix check.
        return !TextUtils.isEmpty(webCode) && webCode.startsWith("青柠设计团队#");
    }

    public static boolean isValidInviteCode(String webCode) { return isDesignerCode(webCode); }

    public static String decodeInviteCode(String webCode) { return parseSuffix(webCode); }
}
