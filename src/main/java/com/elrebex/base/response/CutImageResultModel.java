/*
 * Poll reply holding a status code and the result image URL, with no setters.
 */
package com.elrebex.base.response;

/**
 * 图片处理任务结果：code为0表示完成，小于0表示失败，其余为处理中
 */
public class CutImageResultModel {
    private int code;
    private String imageUrl;

    public int getCode() {
        return code;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
