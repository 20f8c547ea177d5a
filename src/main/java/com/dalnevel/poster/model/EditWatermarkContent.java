/*
 * Describes one watermark template: its id, image, preview and JSON URLs, pixel size, VIP flag and
 * layout settings. distance, spacing, rotate and sizeScale are kept as strings, so callers must
 * parse any numbers themselves.
 */
package com.dalnevel.poster.model;

import java.io.Serializable;
import java.util.List;

public class EditWatermarkContent implements Serializable {

    /**
     * watermarkTemplateId : 16
     * width : 859
     * height : 1275
     * isVip : 0
     * distance : 60*60
     * spacing : 22
     * minimumContent : 最小内容
     * maximumContent : 最大内容
     * isFlat :
     * rotate : 15
     * sizeScale : 1.2
     * typefaceInfo : [{"typefaceId":1,"psdTypefaceName":"obj1"},{"typefaceId":2,"psdTypefaceName":"obj2"}]
     */

    public long watermarkTemplateId;
    public String previewImgUrl;
    public String imgUrl; //png图
    public String jsonUrl;
    public int width;
    public int height;
    public int isVip;
    public String imgDomain;
    /**
     * Kept as text, for example "60*60" in the sample above, so it is not a single number.
     */
    public String distance;
    public String spacing;
    public String minimumContent;
    public String maximumContent;
    public int isFlat;
    public String rotate;
    public String sizeScale;
    public List<TypefaceInfoBean> typefaceInfo;

    /**
     * Only psdTypefaceName is mapped, so a typefaceId in the data is dropped, and the private
     * field has no getter in this class.
     */
    public static class TypefaceInfoBean {
        /**
         * typefaceId : 1
         * psdTypefaceName : obj1
         */

        private String psdTypefaceName;
    }
}
