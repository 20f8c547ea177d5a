/*
 * Serializable typeface record whose one method derives a bare file name from the file URL.
 */
package com.dalnevel.poster.model;

import android.text.TextUtils;

import java.io.Serializable;

public class TypefaceDetail implements Serializable {
    public long typefaceId;
    public String fileUrl;
    public String name;
    public String psdTypefaceName;
    public String imgUrl;
    public int isVip;

    /**
     * Returns the text between the last slash and the last dot, so "a/b/font.ttf" gives "font". An
     * empty or null URL gives "". A URL with no dot, or with its last dot before its last slash,
     * makes substring throw, and the method returns "".
     */
    public String getTypefaceFileName() {
        if (TextUtils.isEmpty(fileUrl)) return "";
        int start = fileUrl.lastIndexOf("/") + 1;
        int end = fileUrl.lastIndexOf(".");
        try {
            return fileUrl.substring(start, end);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
