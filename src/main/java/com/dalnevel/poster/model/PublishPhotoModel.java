/*
 * Holds one entry of a photo list: either a file path, or the add-photo entry when isAddPhotoItem
 * is true.
 */
package com.dalnevel.poster.model;

public class PublishPhotoModel {
    public String photoPath;
    public boolean isAddPhotoItem = false;// true为添加item项目，true时忽略photoPath
}
