/*
 * Describes one AI writing mode: a configId taken from the CONFIG_ID constants, a display name and
 * icon, a hint for the keyword input, a prompt format and a list of styles. The constructor sets
 * every field from its arguments without any checks. The constants run from 0 to 16 with no gaps.
 * AIWritingRecord also persists an int configId field.
 */
package com.elrebex.base.model;

import android.graphics.Bitmap;

import java.util.List;

public class AIWritingConfig
{
    public static final int CONFIG_ID_PHOTOCOPY = 0;
    public static final int CONFIG_ID_LITERARY_POETRY = 1;
    public static final int CONFIG_ID_POPULAR_TITLE = 2;
    public static final int CONFIG_ID_OFFICIAL_ARTICLE = 3;
    public static final int CONFIG_ID_GOOD_RECOMMEND = 4;
    public static final int CONFIG_ID_ADCOPY = 5;
    public static final int CONFIG_ID_STORE_PROMOTION = 6;
    public static final int CONFIG_ID_TAOBAO_TITLE = 7;
    public static final int CONFIG_ID_FREE_WRITING = 8;
    public static final int CONFIG_ID_REWRITE = 9;
    public static final int CONFIG_ID_SHORTEN = 10;
    public static final int CONFIG_ID_EXPAND = 11;
    public static final int CONFIG_ID_INSTAGRAM = 12;
    public static final int CONFIG_ID_DISCOUNT_POST = 13;
    public static final int CONFIG_ID_PRODUCT_PROMOTION = 14;
    public static final int CONFIG_ID_CUSTOMER_TESTIMONIAL = 15;
    public static final int CONFIG_ID_PARAGRAPH_WRITER = 16;

    public int configId;
    public String name;
    public Bitmap icon;
    public String keywordHint;
    public String promptFormat;
    /**
     * The constructor stores the given list reference itself, not a copy, so later changes to the
     * caller's list show up here.
     */
    public List<String> styleList;

    public AIWritingConfig(int configId, String name, Bitmap icon, String keywordHint, String promptFormat, List<String> styleList)
    {
        this.configId = configId;
        this.name = name;
        this.icon = icon;
        this.keywordHint = keywordHint;
        this.promptFormat = promptFormat;
        this.styleList = styleList;
    }
}
