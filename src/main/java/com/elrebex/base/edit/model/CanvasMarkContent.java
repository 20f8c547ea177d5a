/*
 * Represents a photo-based canvas item whose style field selects none, mosaic or blur. It reuses
 * CanvasPhotoContent for transform and image data but narrows image handling to the single
 * imageURI: getImageList reports it only when it starts with one of validDirs, and
 * replaceImagePrefix rebuilds it under newPrefix.
 */
package com.elrebex.base.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.elrebex.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CanvasMarkContent extends CanvasPhotoContent
{
    public static final String STYLE_TYPE_NONE = "none";
    public static final String STYLE_TYPE_MOSAIC = "mosaic";
    public static final String STYLE_TYPE_BLUR = "blur";

    public String style = "none"; //打码样式 "none" "mosaic" "blur"

    public CanvasMarkContent()
    {
    }

    @Override
    public boolean equals(@Nullable Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }

        CanvasMarkContent canvasMarkContent = (CanvasMarkContent) obj;

        return super.equals(obj)
                && TextUtils.equals(style, canvasMarkContent.style);
    }

    @Override
    public List<String> getImageList(String[] validDirs)
    {
        List<String> imageList = new ArrayList<>();
        if (StringUtils.startsWithAny(imageURI, validDirs))
        {
            imageList.add(imageURI);
        }
        return imageList;
    }

    @Override
    public void replaceImagePrefix(String[] targetPrefixArray, String newPrefix)
    {
        if (StringUtils.startsWithAny(imageURI, targetPrefixArray))
        {
            // The new URI is newPrefix followed directly by StringUtils.getFileName of the old
            // one; a URI matching no target prefix is left unchanged.
            imageURI = newPrefix + StringUtils.getFileName(imageURI);
        }
    }

    public CanvasMarkContent(String maskImageUri, int width, int height)
    {
        super(maskImageUri, width, height);
        type = "mark";
    }

    @Override
    public CanvasMarkContent clone()
    {
        // The width and height passed here are truncated to int, but transform is replaced by a
        // full clone below, so the copy keeps the exact float size.
        CanvasMarkContent temp = new CanvasMarkContent(imageURI, (int) transform.width,
                (int) transform.height);
        temp.type = type;
        temp.name = name;
        temp.zorder = zorder;
        temp.opacity = opacity;
        temp.transform = transform.clone();
        temp.customData = customData;
        temp.style = style;
        return temp;
    }
}
