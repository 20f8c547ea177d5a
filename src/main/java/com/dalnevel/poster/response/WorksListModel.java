/*
 * Carries one page of works as a list of ListBean entries, together with a PageInfoBean of paging
 * numbers. Each ListBean also serves as an ITemplateModel by mapping the interface's accessors
 * onto its own fields. The design id reads workId. Template type and media type both read and
 * write type. The VIP flag goes to isVipTemplate. Item-view size shares the width and height
 * fields. A few accessors adjust values: item-view size falls back to 200 when unset, and progress
 * is capped when it is written.
 */
package com.dalnevel.poster.response;

import com.elrebex.base.response.ICommon.ITemplateModel;

import java.util.List;

public class WorksListModel {

    private List<ListBean> list;
    private PageInfoBean pageInfo;

    public List<ListBean> getList() {
        return this.list;
    }

    public PageInfoBean getPageInfo() {
        return this.pageInfo;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setPageInfo(PageInfoBean pageInfo) {
        this.pageInfo = pageInfo;
    }

    public static class ListBean implements ITemplateModel {

        private String createdTime;
        private long workId;
        private long templateId;
        /**
         * The bought, collected and VIP markers are kept as int flags rather than booleans,
         * matching the int accessors the interface declares.
         */
        private int isBuy;
        private int isCollect;
        private int isVipTemplate;
        private int type;
        private String title;
        private String imgDomain;
        private String imgUrl;
        private String jsonUrl;
        private String videoUrl;
        private int width;
        private int height;

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            // The cap is applied when the value is stored, so the getter returns the capped value.
            // For example, 95 is stored as 90 and 40 stays 40. Negative values pass through
            // unchanged because only the upper bound is checked.
            this.progress = progress>90?90:progress;  //最大进度只显示到90%
        }

        private int progress;
        private String previewImgUrl;
        private int generateStatus;
        private long finishTimeStamp;

        public long getWorkId() {
            return this.workId;
        }

        public void setWorkId(long workId) {
            this.workId = workId;
        }

        public int getType() {
            return this.type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public long getTemplateId() {
            return templateId;
        }

        @Override
        public void setTemplateId(long templateId) {
            this.templateId = templateId;
        }

        @Override
        public long getDesignId() {
            // There is no separate design id field; this reads workId, so only setWorkId changes
            // what is returned here.
            return workId;
        }

        @Override
        public void setDesignId(long designId) {

        }

        @Override
        public int getIsCollect() {
            return isCollect;
        }

        @Override
        public void setIsCollect(int isCollect) {
            this.isCollect = isCollect;
        }

        @Override
        public int getIsBuy() {
            return isBuy;
        }

        @Override
        public void setIsBuy(int isBuy) {
            this.isBuy = isBuy;
        }

        @Override
        public String getImgDomain() {
            return imgDomain;
        }

        @Override
        public void setImgDomain(String imgDomain) {
            this.imgDomain = imgDomain;
        }

        @Override
        public int getItemViewWidth() {
            // A width of 0, including a width never set, yields a fallback of 200 so the item view
            // gets a nonzero size. Width 0 gives 200 and width 320 gives 320, while getWidth still
            // returns the raw 0.
            return width==0?200:width;
        }

        @Override
        public void setItemViewWidth(int itemViewWidth) {
            // This writes the same width field as setWidth, so whichever of the two setters runs
            // last decides both getters' results.
            width = itemViewWidth;
        }

        @Override
        public int getItemViewHeight() {
            // Height follows the same rule as width: 0 gives 200 here, while getHeight returns the
            // stored 0.
            return height==0?200:height;
        }

        @Override
        public void setItemViewHeight(int itemViewHeight) {
            // This shares the height field with setHeight, so the two setters overwrite each
            // other.
            height = itemViewHeight;
        }

        @Override
        public int getTemplateType() {
            // Template type, media type and type are all backed by the one type field.
            // setTemplateType goes through setMediaType to setType, so all three getters always
            // agree.
            return type;
        }

        @Override
        public void setTemplateType(int mediaType) {
            setMediaType(mediaType);
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public int getMediaType() {
            return getType();
        }

        @Override
        public void setMediaType(int mediaType) {
            setType(mediaType);
        }

        @Override
        public String getImgUrl() {
            return imgUrl;
        }

        @Override
        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        @Override
        public int getIsVip() {
            return isVipTemplate;
        }

        @Override
        public void setIsVip(int isVip) {
            // The VIP value is stored in isVipTemplate, so getIsVip and getIsVipTemplate always
            // return the same number.
            setIsVipTemplate(isVip);
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        @Override
        public String getJsonUrl() {
            return jsonUrl;
        }

        @Override
        public void setJsonUrl(String jsonUrl) {
            this.jsonUrl = jsonUrl;
        }

        @Override
        public String getPreviewImgUrl() {
            return previewImgUrl;
        }

        @Override
        public void setPreviewImgUrl(String previewImgUrl) {
            this.previewImgUrl = previewImgUrl;
        }

        public int getIsVipTemplate() {
            return isVipTemplate;
        }

        public void setIsVipTemplate(int isVipTemplate) {
            this.isVipTemplate = isVipTemplate;
        }

        public String getCreatedTime() {
            return this.createdTime;
        }

        public void setCreatedTime(String createdTime) {
            this.createdTime = createdTime;
        }

        @Override
        public int getWidth() {
            return this.width;
        }

        @Override
        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public int getHeight() {
            return this.height;
        }

        @Override
        public void setHeight(int height) {
            this.height = height;
        }

        public int getGenerateStatus() {
            return generateStatus;
        }

        public void setGenerateStatus(int generateStatus) {
            this.generateStatus = generateStatus;
        }

        public long getFinishTimeStamp() {
            return finishTimeStamp;
        }

        public void setFinishTimeStamp(long finishTimeStamp) {
            this.finishTimeStamp = finishTimeStamp;
        }
    }


    /**
     * These are plain paging numbers for the list. Nothing here checks that the list size matches
     * pageSize or stays within total.
     */
    public static class PageInfoBean {

        private int pageNum;
        private int pageSize;
        private int total;

        public int getPageNum() {
            return this.pageNum;
        }

        public int getPageSize() {
            return this.pageSize;
        }

        public int getTotal() {
            return this.total;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
