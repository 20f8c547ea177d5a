/*
 * LitePal-persisted record of one AI writing result for a user: the mode id and name, the keyword,
 * the prompt and the generated content, keyed by uuid. The full constructor stamps time with the
 * current milliseconds.
 */
package com.elrebex.base.model;

import java.io.Serializable;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class AIWritingRecord extends LitePalSupport implements Serializable
{
    public String uuid;
    public long userId;
    public String name;
    public int configId;
    public String keyword;
    public String prompt;
    public String resultContent;
    public long time;

    public AIWritingRecord()
    {

    }

    public void deleteFromDB()
    {
        LitePal.deleteAll(AIWritingRecord.class, "uuid=?", uuid);
    }

    public void saveToDB()
    {
        // Updates the row with this uuid or inserts a new one, so repeated saves keep a single
        // row.
        this.saveOrUpdate("uuid=?", uuid);
    }

    /**
     * The arguments run configId then name, the reverse of the field order, and keyword, prompt
     * and resultContent are all Strings, so swapping those three would still compile.
     */
    public AIWritingRecord(String uuid, long userId, int configId, String name, String keyword, String prompt, String resultContent)
    {
        this.uuid = uuid;
        this.userId = userId;
        this.configId = configId;
        this.name = name;
        this.keyword = keyword;
        this.prompt = prompt;
        this.resultContent = resultContent;
        this.time = System.currentTimeMillis();
    }
}
