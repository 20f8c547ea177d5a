/*
 * Pairs a style tag id with its display name; the two static negative ids mark the round-corner
 * and stroke tags.
 */
package com.dalnevel.poster.model;

import java.io.Serializable;

public class EditStyleTag implements Serializable {

    public static long ID_ROUND_CORNER = -100;// 圆角标签对应的id
    public static long ID_STROKE = -101;// 描边标签对应的id

    /**
     * styleTagId : 1
     * name : 杬子水果
     */

    public long styleTagId = 0;
    public String name;

    public EditStyleTag(long styleTagId, String name) {
        this.styleTagId = styleTagId;
        this.name = name;
    }
}
