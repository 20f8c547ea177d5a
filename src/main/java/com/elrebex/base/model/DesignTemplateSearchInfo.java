/*
 * Template search keyword that can be stored as a search history entry, with name as the history
 * text. Time is always 0 and setTime ignores its argument, so these entries carry no timestamp.
 */
package com.elrebex.base.model;

import app.history.SearchHistoryItem;

import java.io.Serializable;

public class DesignTemplateSearchInfo implements SearchHistoryItem, Serializable
{
    public String name;
    public long templateTagId;

    @Override
    public String getHistory()
    {
        return name;
    }

    public void setHistory(String content)
    {
        name = content;
    }

    public long getTime()
    {
        return 0;
    }

    public void setTime(long time)
    {
    }
}
