/*
 * Template search entry stored as search history: the history text is the name, getTime always
 * gives 0 and setTime discards its argument.
 */
package com.dalnevel.poster.model;

import com.dalnevel.poster.db.history.SearchHistoryItem;

import java.io.Serializable;

public class DesignTemplateSearchInfo implements Serializable, SearchHistoryItem {
    public long templateTagId;
    public String name;

    @Override
    public String getHistory() {
        return name;
    }

    public void setHistory(String history) {
        name = history;
    }

    public long getTime() {
        return 0;
    }

    public void setTime(long time) {

    }
}
