/*
 * A LitePal row holding one sticker search query and a time value set by callers; getHistory
 * exposes the query through SearchHistoryItem.
 */
package com.dalnevel.poster.db;

import com.dalnevel.poster.db.base.SearchHistoryItem;

import org.litepal.crud.LitePalSupport;

public class StickySearchHistoryModel extends LitePalSupport implements SearchHistoryItem {

    private String history;

    private long time;

    public StickySearchHistoryModel() {}

    @Override
    public String getHistory() {
        return history;
    }

    public long getTime() {
        return time;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
