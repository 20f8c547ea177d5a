package com.dalnevel.poster.model;

import java.io.Serializable;

/**
 * Editor style entry; hasFrame is UI-side state.
 */
public class EditStyleContent implements Serializable {
    /**
     * Marks the "no style" choice. It is not final.
     */
    public static long ID_NONE_STYLE = -1;

    /**
     * styleId : 1
     * type : 1===> 1图片 2视频
     * isVip : 0
     */

    public long styleId;
    public String imgUrl;
    public String previewImgUrl;
    public String jsonUrl;// 风格对应的json文件
    public int type;// 1静态图片 2视频
    public int subType;// 1国产 2国外 3生鲜
    public int isVip;
    public String imgDomain;
    public boolean hasFrame = false;// 标识该style是否选中自定义边框
}
