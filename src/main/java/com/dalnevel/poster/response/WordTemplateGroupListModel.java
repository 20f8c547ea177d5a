/*
 * Holds one word-template group's name and id, plus a selection flag.
 */
package com.dalnevel.poster.response;

public class WordTemplateGroupListModel {

    private String name;
    private long wordTemplateGroupId;
    /**
     * Public flag read and written directly, outside the accessor pairs; it defaults to false.
     */
    public boolean isSelected;

    public String getName() {
        return name;
    }

    public long getWordTemplateGroupId() {
        return wordTemplateGroupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWordTemplateGroupId(long wordTemplateGroupId) {
        this.wordTemplateGroupId = wordTemplateGroupId;
    }
}
