/*
 * Serializable result of an upload, holding only one image URL.
 */
package com.elrebex.base.model;

import java.io.Serializable;

public class UploadResult implements Serializable
{
    /**
     * 图片url地址
     */
    public String imageUrl;
}
