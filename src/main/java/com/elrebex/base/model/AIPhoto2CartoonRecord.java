/*
 * LitePal-persisted record of one result image with its width, height and user id, keyed by uuid.
 * The full constructor stamps time with the current milliseconds. saveToDB updates any row with
 * the same uuid or inserts a new one, and deleteFromDB removes every row with that uuid.
 */
package com.elrebex.base.model;

import java.io.Serializable;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class AIPhoto2CartoonRecord extends LitePalSupport implements Serializable
{
    public String uuid;
    public long userId;
    public String imagePath;
    public int width;
    public int height;
    public long time;

    public AIPhoto2CartoonRecord()
    {

    }

    public void deleteFromDB()
    {
        LitePal.deleteAll(AIPhoto2CartoonRecord.class, "uuid=?", uuid);
    }

    public void saveToDB()
    {
        this.saveOrUpdate("uuid=?", uuid);
    }

    public AIPhoto2CartoonRecord(String uuid, long userId, String imagePath, int width, int height)
    {
        this.uuid = uuid;
        this.userId = userId;
        this.imagePath = imagePath;
        this.width = width;
        this.height = height;
        this.time = System.currentTimeMillis();
    }
}
