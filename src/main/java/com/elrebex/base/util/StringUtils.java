/*
 * Static string helpers for currency symbols, file extensions, file names and prefix tests; each
 * method works on its arguments alone and keeps no state.
 */
package com.elrebex.base.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {
    /*
        提取字符串里的货币符号
     */
    public static String findCurrencySymbol(String str) {
        // Alternatives are tried left to right at each position, so "HK$100" yields "HK$" and "USD
        // 5" yields "USD"; the last branch takes any run of letters or currency signs, so "abc"
        // yields "abc".
        String regex = "(HK\\$|HKD|港币|[\\p{Sc}A-Za-z]+)";
        Matcher matcher = Pattern.compile(regex).matcher(str);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    /**
     * 获取文件扩展名
     */
    public static String getFileExtension(String path) {
        if (!TextUtils.isEmpty(path)) {
            int index = path.lastIndexOf('.');
            // The upper bound rejects a trailing dot: "a.tar.gz" gives "gz", while "name." gives
            // "".
            if (index > -1 && index < path.length() - 1) {
                return path.substring(index + 1);
            }
        }

        return "";
    }

    /**
     * 获取文件名
     */
    public static String getFileName(String path) {
        String[] pathSplit = path.split("[/\\\\]");
        // The split is on both / and \; a path made only of separators gives an empty array, so
        // the path itself is returned.
        if (pathSplit.length > 0) {
            return pathSplit[pathSplit.length - 1];
        }

        return path;
    }

    // 判断字符串是否以数组中的任何一个前缀开始
    public static boolean startsWithAny(String str, String[] prefixes) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        // An empty or null prefix list counts as a match for any non-empty string.
        if (prefixes == null || prefixes.length == 0) {
            return true;
        }

        for (int i = 0; i < prefixes.length; i++) {
            if (str.startsWith(prefixes[i])) {
                return true;
            }
        }

        return false;
    }
}
