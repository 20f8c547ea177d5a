/*
 * Stores a template search keyword and its time in keyWord and searchTime. The history and time
 * accessors are aliases for them, so this model fits SearchHistoryItem like the other history
 * models.
 */
package com.dalnevel.poster.db;

import com.dalnevel.poster.db.base.SearchHistoryItem;

import org.litepal.crud.LitePalSupport;

public class TemplateSearchHistoryModel extends LitePalSupport implements SearchHistoryItem {

    private String keyWord;
    private long searchTime;

    public TemplateSearchHistoryModel() {}

    @Override
    public String getHistory() {
        return getKeyWord();
    }

    public String getKeyWord() {
        return keyWord;
    }

    public long getTime() {
        return getSearchTime();
    }

    public long getSearchTime() {
        return searchTime;
    }

    /**
     * setHistory and setKeyWord write the same field, as do setTime and setSearchTime.
     */
    public void setHistory(String history) {
        setKeyWord(history);
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setTime(long time) {
        setSearchTime(time);
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }
}
