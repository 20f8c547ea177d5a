/*
 * Holds one photo-grid entry: either the add-photo placeholder or a photo path.
 */
package com.elrebex.base.model;

public class PublishPhotoModel {
    // 是否是添加照片的默认item
    public boolean isAddPhotoItem = false;
    // 图片地址
    public String photoPath;
}
