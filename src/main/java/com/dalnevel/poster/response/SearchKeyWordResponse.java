/*
 * Holds a list of search keywords; each ListBean carries a tag id and a name and also serves as a
 * SearchHistoryItem. The history text maps onto name both ways. Time always reads 0 and setTime
 * drops its argument, so these items carry no timestamp.
 */
package com.dalnevel.poster.response;

import com.dalnevel.poster.db.model.SearchHistoryItem;

import java.util.List;

public class SearchKeyWordResponse {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements SearchHistoryItem{

        private long templateTagId;
        private String name;



        public String getName() {
            return name;
        }

        public long getTemplateTagId() {
            return templateTagId;
        }


        public void setName(String name) {
            this.name = name;
        }

        public void setTemplateTagId(long templateTagId) {
            this.templateTagId = templateTagId;
        }

        /**
         * setHistory goes through setName, so getName and getHistory always return the same
         * string.
         */
        @Override
        public String getHistory() {
            return name;
        }

        @Override
        public void setHistory(String history) {
            setName(history);
        }

        @Override
        public long getTime() {
            return 0;
        }

        @Override
        public void setTime(long time) {

        }
    }
}
