/*
 * One entry in a feedback photo list; mIsAddPhotoItem marks an entry that stands for the add-photo
 * action rather than a chosen photo.
 */
package com.elrebex.base.model;

import java.io.Serializable;

/**
 * 意见反馈图片内容
 */
public class FeedbackPhotoContent implements Serializable
{
    // 图片路径
    public String mPhotoPath;
    // 是否为添加图片项
    public boolean mIsAddPhotoItem;

    public FeedbackPhotoContent(String photoPath, boolean isAddPhotoItem)
    {
        mPhotoPath = photoPath;
        mIsAddPhotoItem = isAddPhotoItem;
    }
}
