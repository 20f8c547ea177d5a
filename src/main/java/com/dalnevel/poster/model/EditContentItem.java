/*
 * Stores one editable page as a LitePal row, holding its design and template ids, local JSON path,
 * image folder and fallback thumbnail URI. Both methods key rows by designId: saveToDB updates a
 * matching row or inserts a new one, and deleteFromDB removes every row with that designId.
 */
package com.dalnevel.poster.model;

import java.io.Serializable;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class EditContentItem extends LitePalSupport implements Serializable {
    public long designId;
    public long typeTemplateId;
    public String jsonPath;
    public String imageResRoot;
    public String thumbURI;
    public String detectJsonPath;// 检测布局的json路径

    public EditContentItem() {
    }

    public EditContentItem(long designId, long typeTemplateId, String jsonPath, String imageResRoot, String thumbURI) {
        this.designId = designId;
        this.typeTemplateId = typeTemplateId;
        this.jsonPath = jsonPath;
        this.imageResRoot = imageResRoot;
        this.thumbURI = thumbURI;
    }

    public void deleteFromDB() {
        LitePal.deleteAll(EditContentItem.class, "designId=?", String.valueOf(designId));
    }

    public void saveToDB() {
        saveOrUpdate("designId=?", String.valueOf(designId));
    }
}
