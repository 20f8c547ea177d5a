/*
 * Holds one design of an edited work: its IDs, the on-disk JSON paths, the image folder and the
 * thumbnail, persisted through LitePal. Rows are keyed by designId, which EditContent relies on
 * when it cascades saves and deletes to its items.
 */
package com.elrebex.base.model;

import java.io.Serializable;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class EditContentItem extends LitePalSupport implements Serializable
{
    // 设计ID
    public long designId;
    // 模版类型的模版ID
    public long typeTemplateId;
    // 作品json路径
    public String jsonPath;
    // 识别json路径
    public String detectJsonPath;
    // 拼图作品对应的Json路径
    public String spliceJsonPath;
    // 设计图片资源根路径
    public String imageResRoot;
    // 设计封面
    public String thumbURI;

    public EditContentItem()
    {

    }

    public EditContentItem(long designId, long typeTemplateId, String jsonPath,
                           String detectJsonPath, String spliceJsonPath, String imageResRoot, String thumbURI)
    {
        super();
        this.designId = designId;
        this.typeTemplateId = typeTemplateId;
        this.jsonPath = jsonPath;
        this.detectJsonPath = detectJsonPath;
        this.spliceJsonPath = spliceJsonPath;
        this.imageResRoot = imageResRoot;
        this.thumbURI = thumbURI;
    }

    /**
     * Upserts by designId, so a second save with the same designId updates the existing row.
     */
    public void saveToDB()
    {
        String whereClause = "designId=?";
        String whereArg = String.valueOf(designId);
        saveOrUpdate(whereClause, whereArg);
    }

    /**
     * Removes every row with this designId; no work ID is part of the match.
     */
    public void deleteFromDB()
    {
        String whereClause = "designId=?";
        String whereArg = String.valueOf(designId);
        LitePal.deleteAll(EditContentItem.class, whereClause, whereArg);
    }
}
