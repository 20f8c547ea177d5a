/*
 * Stores a template search keyword and its search time as a LitePal row in the keyWord and
 * searchTime fields.
 */
package com.elrebex.base.db;

import app.history.SearchHistoryItem;

import org.litepal.crud.LitePalSupport;

/**
 * 搜索历史
 */
public class TemplateSearchHistoryModel extends LitePalSupport implements SearchHistoryItem  {
    private String keyWord;
    private long searchTime;

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keywords) {
        this.keyWord = keywords;
    }

    public long getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }

    /**
     * getTime/setTime and getHistory/setHistory only forward to the searchTime and keyWord
     * accessors, so code that uses the time and history names of the other history models works
     * here too.
     */
    public long getTime() {
        return getSearchTime();
    }

    public void setTime(long time) {
        setSearchTime(time);
    }

    @Override
    public String getHistory() {
        return getKeyWord();
    }

    public void setHistory(String history) {
        setKeyWord(history);
    }

}
