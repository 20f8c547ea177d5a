/*
 * Serializable record of one generated video: ids, name, URLs, creation and finish times, a
 * generation status and the owning user's id.
 */
package com.dalnevel.poster.model;

import java.io.Serializable;

public class VideoTemplateContent implements Serializable {

    public long videoId;
    public String videoName;
    public String jsonUrl;
    public String createDatetime;
    public String finishDatetime;
    public int generateStatus;
    public long userId;
    public String introduce;
    public String previewImg;
    public String videoUrl;
    public long finishTimeStamp;
    public long templateId;

}
