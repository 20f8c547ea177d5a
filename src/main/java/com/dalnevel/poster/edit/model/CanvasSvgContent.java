/*
 * Extends the photo content with SVG colour-swap data: a changeColor flag and an ordered list of
 * original-to-replacement colour pairs. equals adds these to the photo comparison, while clone and
 * the two image-URI methods cover fewer fields than the parent, and only the main image URI is
 * reported or rewritten.
 */
package com.dalnevel.poster.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dalnevel.poster.util.UriPathUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * svg的内容
 */
public class CanvasSvgContent extends CanvasPhotoContent {

    // 是否允许更换颜色，默认为1
    public int changeColor = 1;

    // 需要更换的颜色信息
    public List<CanvasColorReplace> colorMap;

    public CanvasSvgContent() {}

    /**
     * The parent constructor sets type to photo first; it is then overwritten with svg.
     */
    public CanvasSvgContent(String url, int width, int height) {
        super(url, width, height);
        type = "svg";
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CanvasSvgContent content = (CanvasSvgContent) obj;
        // super.equals repeats the class check and compares every photo field; then the flag and
        // the colour pairs are compared, with list order mattering.
        return super.equals(obj)
                && changeColor == content.changeColor
                && (colorMap == content.colorMap || (colorMap != null && colorMap.equals(content.colorMap)));
    }

    @Override
    public CanvasSvgContent clone() {
        // The constructor sets type to svg and creates a fresh imageTransform; type is then copied
        // from this instance, and the transform is replaced by a full clone, so the int cast of
        // the size is not kept.
        CanvasSvgContent result = new CanvasSvgContent(imageURI, (int) transform.width, (int) transform.height);
        result.type = this.type;
        result.name = this.name;
        result.zorder = this.zorder;
        result.opacity = this.opacity;
        result.transform = this.transform.clone();
        if (imageStroke != null) {
            result.imageStroke = this.imageStroke.clone();
        }
        if (imageRoundCorner != null) {
            result.imageRoundCorner = this.imageRoundCorner.clone();
        }
        // Each colour pair is cloned, so editing the copy's map leaves this one unchanged.
        if (this.colorMap != null) {
            result.colorMap = new ArrayList<>();
            for (CanvasColorReplace colorReplace : this.colorMap) {
                result.colorMap.add(colorReplace.clone());
            }
        }
        result.customData = this.customData;
        return result;
    }

    @Override
    public List<String> getImageList(String[] oldPrefix) {
        List<String> list = new ArrayList<>();
        if (UriPathUtils.startsWithAny(imageURI, oldPrefix)) {
            list.add(imageURI);
        }
        return list;
    }

    @Override
    public void replaceImagePrefix(String[] oldPrefix, String newPrefix) {
        if (UriPathUtils.startsWithAny(imageURI, oldPrefix)) {
            imageURI = newPrefix + UriPathUtils.removePrefix(imageURI);
        }
    }

    /**
     * Pairs an original colour string with its replacement; equality is null-safe on both strings.
     */
    public static class CanvasColorReplace implements Serializable {

        // 原颜色
        public String origin;

        // 替换后的颜色
        public String replace;

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            CanvasColorReplace colorReplace = (CanvasColorReplace) obj;
            return TextUtils.equals(origin, colorReplace.origin)
                    && TextUtils.equals(replace, colorReplace.replace);
        }

        @Override
        public CanvasColorReplace clone() {
            CanvasColorReplace result = new CanvasColorReplace();
            result.origin = this.origin;
            result.replace = this.replace;
            return result;
        }
    }
}
