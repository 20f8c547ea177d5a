/*
 * Groups word templates two levels deep: the outer model holds a list of ListBean groups, and each
 * group holds its id, its name and a list of ItemListBean entries. Callers walk list, then each
 * group's itemList, to reach individual templates. Either list is null until set, and no code here
 * checks that entries belong to their enclosing group.
 */
package com.dalnevel.poster.response;

import java.util.List;

public class WordTemplateModel {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Stores the given reference, so the caller's later edits to that list are visible through
     * getList.
     */
    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One group: wordTemplateGroupId and wordTemplateGroupName label the itemList that follows.
     */
    public static class ListBean {

        private List<ItemListBean> itemList;
        private long wordTemplateGroupId;
        private String wordTemplateGroupName;

        public List<ItemListBean> getItemList() {
            return itemList;
        }

        public long getWordTemplateGroupId() {
            return wordTemplateGroupId;
        }

        public String getWordTemplateGroupName() {
            return wordTemplateGroupName;
        }

        /**
         * Keeps the reference given; passing null leaves the group with no item list at all rather
         * than an empty one.
         */
        public void setItemList(List<ItemListBean> itemList) {
            this.itemList = itemList;
        }

        public void setWordTemplateGroupId(long wordTemplateGroupId) {
            this.wordTemplateGroupId = wordTemplateGroupId;
        }

        public void setWordTemplateGroupName(String wordTemplateGroupName) {
            this.wordTemplateGroupName = wordTemplateGroupName;
        }

        /**
         * Template entry with fields like those in WordTemplateGroupModel but without width,
         * height or typefaceInfo, and with an int subType.
         */
        public static class ItemListBean {

            private String imgDomain;
            private String imgUrl;
            private int isVip;
            private String jsonUrl;
            private String previewImgUrl;
            /**
             * An int, so a missing value reads as 0, not null as with the Object subType in
             * WordTemplateGroupModel.
             */
            private int subType;
            private int type;
            private long wordTemplateId;
            private String wordTemplateName;
            /**
             * Public selection flag kept outside the accessors; it starts false, and each item
             * holds its own.
             */
            public boolean isSelected;

            public String getImgDomain() {
                return imgDomain;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public int getIsVip() {
                return isVip;
            }

            public String getJsonUrl() {
                return jsonUrl;
            }

            public String getPreviewImgUrl() {
                return previewImgUrl;
            }

            public int getSubType() {
                return subType;
            }

            public int getType() {
                return type;
            }

            public long getWordTemplateId() {
                return wordTemplateId;
            }

            public String getWordTemplateName() {
                return wordTemplateName;
            }

            public void setImgDomain(String imgDomain) {
                this.imgDomain = imgDomain;
            }

            public void setImgUrl(String imgUrl) {
                this.imgUrl = imgUrl;
            }

            public void setIsVip(int isVip) {
                this.isVip = isVip;
            }

            public void setJsonUrl(String jsonUrl) {
                this.jsonUrl = jsonUrl;
            }

            public void setPreviewImgUrl(String previewImgUrl) {
                this.previewImgUrl = previewImgUrl;
            }

            public void setSubType(int subType) {
                this.subType = subType;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setWordTemplateId(long wordTemplateId) {
                this.wordTemplateId = wordTemplateId;
            }

            public void setWordTemplateName(String wordTemplateName) {
                this.wordTemplateName = wordTemplateName;
            }
        }
    }
}
