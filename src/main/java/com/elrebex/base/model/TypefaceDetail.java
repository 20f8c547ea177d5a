/*
 * Saves and deletes a typeface or art-text record in the local LitePal database, with typefaceId
 * as the matching key, and derives the font file's base name from its download URL.
 */
package com.elrebex.base.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class TypefaceDetail extends LitePalSupport implements Serializable
{
    public long typefaceId;

    /**
     * 字体名字 或者 艺术字名字
     */
    public String name;
    public String imgUrl;
    public String fileUrl;

    /**
     * 是否vip
     */
    public int isVip;

    /**
     * 如果是艺术字，对应psd中子字体的名字
     */
    public String psdTypefaceName;

    /**
     * 用于列表排序
     */
    public long time;

    public void saveToDB()
    {
        // Each save restamps the sort time; saveOrUpdate updates the rows whose typefaceId
        // matches, or inserts a new row if none match.
        time = System.currentTimeMillis();
        String selectClause = "typefaceId=?";
        this.saveOrUpdate(selectClause, String.valueOf(typefaceId));
    }

    public void deleteFromDB()
    {
        LitePal.deleteAll(TypefaceDetail.class, "typefaceId=?", String.valueOf(typefaceId));
    }

    public String getTypefaceFileName() {
        if(TextUtils.isEmpty(fileUrl)) {
            return "";
        }

        // Takes the text between the last slash and the last dot, so a/b/font.ttf gives font; with
        // no dot after the slash, substring throws and an empty string is returned.
        int start = fileUrl.lastIndexOf("/");
        start++;
        int end = fileUrl.lastIndexOf(".");
        try {
            return fileUrl.substring(start, end);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
