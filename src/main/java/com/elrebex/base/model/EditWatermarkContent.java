package com.elrebex.base.model;

import java.io.Serializable;
import java.util.List;

/**
 * 水印模板数据
 */
public class EditWatermarkContent implements Serializable
{
    // 水印模版ID
    public long watermarkTemplateId;
    // 水印模版图片路径
    public String imgUrl;
    // 预览图片
    public String previewImgUrl;
    // 域名路径
    public String imgDomain;
    // 是否VIP
    public int isVip;
    // 最低内容值
    public String minimumContent;
    // 最高内容值
    public String maximumContent;
    // Json地址
    public String jsonUrl;
    // 距离系数
    public String distance;
    // 缩放系数
    public String sizeScale;
    // 旋转角度
    public String rotate;
    // 水印间距
    public String spacing;
    // 水印模板宽度
    public int width;
    // 水印模板高度
    public int height;
    // 是否是平铺模式
    public int isFlat;
    // 字体数据
    public List<TypefaceInfoBean> typefaceInfo;

    // 字体信息
    public static class TypefaceInfoBean
    {
        private String psdTypefaceName;
    }
}
