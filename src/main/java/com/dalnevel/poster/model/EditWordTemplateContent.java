/*
 * Describes one word template: its ids, image, preview and JSON URLs, pixel size, type codes, VIP
 * flag and fonts. isSelected holds a selection state alongside the fetched fields.
 */
package com.dalnevel.poster.model;

import java.io.Serializable;
import java.util.List;

public class EditWordTemplateContent implements Serializable {

    /**
     * wordTemplateId : 1
     * width : 1000
     * height : 1000
     * isVip : 0
     * wordTemplateName : 文字模板-1
     * subType : 1
     */

    public long wordTemplateId;
    public String previewImgUrl;
    public String imgUrl;
    public String jsonUrl;
    public int width;
    public int height;
    public int isVip;
    public String imgDomain;
    public String wordTemplateName;
    public int subType;
    public int type;// 1轮廓 2 附图
    public boolean isSelected;
    public List<TypefaceInfoBean> typefaceInfo;

    /**
     * Maps only psdTypefaceName, and is Serializable so the outer class can be serialized together
     * with its font list.
     */
    public static class TypefaceInfoBean implements Serializable {
        /**
         * typefaceId : 1
         * psdTypefaceName : obj1
         */

        private String psdTypefaceName;
    }
}
