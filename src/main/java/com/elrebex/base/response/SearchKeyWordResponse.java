/*
 * Holds a list of keyword entries, each of which also serves as a search history item whose
 * history text is its name.
 */
package com.elrebex.base.response;

import app.history.SearchHistoryItem;

import java.util.List;

public class SearchKeyWordResponse {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements SearchHistoryItem {
        /**
         * name : 女神节
         * templateTagId : 1
         */

        private String name;
        private long templateTagId;

        @Override
        public String getHistory() {
            return name;
        }

        public String getName() {
            return name;
        }

        public long getTemplateTagId() {
            return templateTagId;
        }

        /**
         * Entries carry no time: the getter always returns 0 and setTime discards its value, so
         * any ordering by time treats them all as equal.
         */
        @Override
        public long getTime() {
            return 0;
        }

        /**
         * Writing the history text renames the entry.
         */
        @Override
        public void setHistory(String keyWord) {
            setName(keyWord);
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public void setTime(long time) {
        }

        public void setTemplateTagId(long templateTagId) {
            this.templateTagId = templateTagId;
        }
    }
}
