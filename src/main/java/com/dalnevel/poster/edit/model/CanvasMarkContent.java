/*
 * Models a mark element: a photo content that adds an effect style (none, mosaic or blur), and
 * whose image handling considers only its own imageURI.
 */
package com.dalnevel.poster.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dalnevel.poster.util.UriPathUtils;

import java.util.ArrayList;
import java.util.List;

public class CanvasMarkContent extends CanvasPhotoContent {
    public static final String STYLE_TYPE_NONE = "none";         // 无效果
    public static final String STYLE_TYPE_MOSAIC = "mosaic";     // 马赛克
    public static final String STYLE_TYPE_BLUR = "blur";         // 模糊

    public String style = STYLE_TYPE_NONE;

    /**
     * Does not set type itself; only the three-argument constructor sets it to mark.
     */
    public CanvasMarkContent() {
        super();
    }

    public CanvasMarkContent(String uri, int width, int height) {
        super(uri, width, height);
        this.type = "mark";
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CanvasMarkContent that = (CanvasMarkContent) obj;

        // The parent's comparison runs first, then style is compared.
        return super.equals(obj) &&
                TextUtils.equals(this.style, that.style);
    }

    /**
     * Only imageURI is considered. It is listed when it starts with any of the bind prefixes, so
     * the result has zero or one entries.
     */
    @Override
    public List<String> getImageList(String[] bindPrefixes) {
        List<String> list = new ArrayList<>();

        if (UriPathUtils.startsWithAny(this.imageURI, bindPrefixes)) {
            list.add(this.imageURI);
        }

        return list;
    }

    @Override
    public void replaceImagePrefix(String[] bindPrefixes, String prefix) {
        if (UriPathUtils.startsWithAny(this.imageURI, bindPrefixes)) {
            this.imageURI = prefix + UriPathUtils.stripPrefix(this.imageURI);
        }
    }

    @Override
    public CanvasMarkContent clone() {
        // Width and height are cast to int for the constructor, but transform is replaced with a
        // clone a few lines later, so the copy keeps the original float sizes.
        CanvasMarkContent content = new CanvasMarkContent(this.imageURI, (int) this.transform.width, (int) this.transform.height);
        content.type = this.type;
        content.name = this.name;
        content.zorder = this.zorder;
        content.opacity = this.opacity;
        content.transform = this.transform.clone();
        content.customData = this.customData;
        content.style = this.style;

        return content;
    }
}
