package com.elrebex.base.model;

import java.io.Serializable;
import java.util.List;

/**
 * 文字模版数据
 */
public class EditWordTemplateContent implements Serializable
{
    // 模版ID
    public long wordTemplateId;
    // 模版名称
    public String wordTemplateName;
    // 模版图片路径
    public String imgUrl;
    // 预览图片
    public String previewImgUrl;
    // 图片域名
    public String imgDomain;
    // Json地址
    public String jsonUrl;
    // 是否VIP
    public int isVip;
    // 类型
    public int type;
    // 宽度
    public int width;
    // 高度
    public int height;
    // json识别地址
    public String detectJsonUrl;
    // 模版子类型
    public int subType;
    // 模板标记
    public String flag;
    // 字体信息
    public List<TypefaceInfoBean> typefaceInfo;
    // 模板是否选中
    public boolean isSelected;

    // 字体信息
    public static class TypefaceInfoBean {
        private String psdTypefaceName;
    }
}
