/*
 * Stores one sticker search query and its time as a LitePal row, and exposes the query text to
 * shared history code through SearchHistoryItem.getHistory.
 */
package com.elrebex.base.db;

import app.history.SearchHistoryItem;

import org.litepal.crud.LitePalSupport;

/**
 * 贴纸搜索历史
 */
public class StickySearchHistoryModel extends LitePalSupport implements SearchHistoryItem {
    private String history;
    private long time;

    @Override
    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
