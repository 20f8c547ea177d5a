/*
 * Upload description for a design: version, pixel size, millimetre size and bleed, and the list of
 * files with their design ids, paths, positions and type template ids.
 */
package com.elrebex.base.model;

import java.io.Serializable;
import java.util.List;

public class DesignUploadDetail implements Serializable
{
    public static class UploadItem implements Serializable
    {
        // 作品ID
        public long designId;
        // 文件路径
        public String name;
        // 在有序集中的位置
        public int index;
        // 作品类型id
        public long typeTemplateId;

    }

    // 版本号
    public String version;
    public int width;
    public int height;

    /**
     * Position within the ordered set comes from each item's index field, not from its place in
     * this list.
     */
    public List<UploadItem> items;

    public int sizeType;
    public int mmWidth;
    public int mmHeight;
    public int mmBleed;
}
