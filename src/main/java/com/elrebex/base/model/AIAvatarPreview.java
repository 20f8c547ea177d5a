/*
 * Pairs a preview image with its original, given either as two URLs or as two drawables; each
 * constructor fills one form and clears the other.
 */
package com.elrebex.base.model;

import android.graphics.drawable.Drawable;

/**
 * AI形象预览（AI形象的多张高清图的预览）
 */
public class AIAvatarPreview
{
    public String previewURL;  //预览图
    public Drawable previewDrawable;

    public String originURL;   //原图
    public Drawable originDrawable; //原图

    public AIAvatarPreview(String previewURL, String originURL)
    {
        this.previewURL = previewURL;
        this.previewDrawable = null;

        this.originURL = originURL;
        this.originDrawable = null;
    }

    public AIAvatarPreview(Drawable previewDrawable, Drawable originDrawable)
    {
        // The URLs are set to empty strings here, while the URL constructor leaves both drawables
        // null.
        this.previewURL = "";
        this.previewDrawable = previewDrawable;

        this.originURL = "";
        this.originDrawable = originDrawable;
    }
}
