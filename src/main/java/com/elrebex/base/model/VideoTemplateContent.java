/*
 * Plain serializable data record with no behaviour, describing one generated video: its owner, its
 * template, its generation status, its playback, preview and JSON URLs, and its creation and
 * finish times.
 */
package com.elrebex.base.model;

import java.io.Serializable;

/**
 * 个人视频列表返回对象
 **/
public class VideoTemplateContent implements Serializable {

    public long userId;

    public long videoId;
    /**
     * 视频名称
     */
    public String videoName;

    /**
     * 模版id
     */
    public long templateId;
    /**
     * 视频生成状态
     */
    public int generateStatus;
    /**
     * 视频播放地址
     */
    public String videoUrl;
    /**
     * 视频预览图片
     */
    public String previewImg;
    /**
     * 预览视频时json文件
     */
    public String jsonUrl;
    /**
     * 视频生成时间
     * */
    public String createDatetime;
    /**
     * 视频生成完成时间
     **/
    public String finishDatetime;

    public String introduce;

    /**
     * Finish time as a number, held alongside the string finishDatetime.
     */
    public long finishTimeStamp;
}
