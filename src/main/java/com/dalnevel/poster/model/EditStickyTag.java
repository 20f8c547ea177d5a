/*
 * Describes a sticker category with an id, a display name and an image URL.
 */
package com.dalnevel.poster.model;

import java.io.Serializable;

public class EditStickyTag implements Serializable {

    /**
     * stickyTagId : 2
     * name : 贴纸分类2
     * imgUrl : 贴纸分类分类图
     */

    public long stickyTagId;
    public String name;
    public String imgUrl;

}
