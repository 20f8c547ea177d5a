/*
 * LitePal-persisted record of one AI painting run, keyed by uuid for saving and deleting. The full
 * constructor stamps time with the current system time in milliseconds, while the empty
 * constructor leaves every field at its default.
 */
package com.elrebex.base.model;

import java.io.Serializable;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class AIPaintingRecord extends LitePalSupport implements Serializable
{
    public String uuid;
    public long userId;
    public int style;
    public String prompt;
    public String referencePath; //非必填参数
    public String imagePath;
    public int width;
    public int height;
    public long time;

    public AIPaintingRecord()
    {

    }

    public void deleteFromDB()
    {
        // Removes every stored row whose uuid equals this record's uuid, not only the row this
        // object was loaded from.
        LitePal.deleteAll(AIPaintingRecord.class, "uuid=?", uuid);
    }

    public void saveToDB()
    {
        // Updates the row whose uuid matches this record, or inserts one if none matches, so
        // saving twice with the same uuid keeps a single row.
        this.saveOrUpdate("uuid=?", uuid);
    }

    public AIPaintingRecord(String uuid, long userId, int style, String prompt, String referencePath, String imagePath, int width, int height)
    {
        this.uuid = uuid;
        this.userId = userId;
        this.style = style;
        this.prompt = prompt;
        this.referencePath = referencePath;
        this.imagePath = imagePath;
        this.width = width;
        this.height = height;
        this.time = System.currentTimeMillis();
    }
}
