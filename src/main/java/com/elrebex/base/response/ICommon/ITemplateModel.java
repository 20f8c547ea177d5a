/*
 * Describes a template item purely through getters and setters: numeric ids, template and media
 * type, width and height, title, image, preview image, image domain and JSON URLs, and int-valued
 * isVip, isCollect and isBuy fields. A separate item-view width and height sit beside the
 * template's own width and height and are set on their own.
 */
package com.elrebex.base.response.ICommon;

public interface ITemplateModel extends IModel
{
    long getTemplateId();

    int getTemplateType();

    long getDesignId();

    String getJsonUrl();

    int getIsVip();

    int getIsCollect();

    int getWidth();

    int getHeight();

    String getTitle();

    int getIsBuy();

    int getItemViewWidth();

    int getItemViewHeight();

    String getImgUrl();

    String getPreviewImgUrl();

    String getImgDomain();

    void setJsonUrl(String jsonUrl);

    void setIsVip(int isVip);

    void setIsCollect(int isCollect);

    void setIsBuy(int isBuy);

    void setItemViewWidth(int width);

    void setItemViewHeight(int height);

    void setDesignId(long designId);
    /**
     * 资源类型
     */
    int getMediaType();

    void setTemplateId(long id);

    void setTemplateType(int value);

    void setImgUrl(String value);

    void setPreviewImgUrl(String value);

    void setImgDomain(String value);

    void setWidth(int width);

    void setHeight(int height);

    void setTitle(String title);

    void setMediaType(int value);
}
