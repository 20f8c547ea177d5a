/*
 * Describes an SVG element that reuses photo content, adding an int changeColor field and a list
 * of origin-to-replace colour pairs. Its overrides narrow file handling to imageURI alone, so
 * mask, texture, frame and layer URIs are neither listed nor rewritten. equals adds the two SVG
 * fields on top of the photo comparison. clone copies the base fields, transform, stroke, round
 * corners, colour map, changeColor and customData; the other photo fields keep the values the
 * constructor gives them.
 */
package com.elrebex.base.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.elrebex.base.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CanvasSvgContent extends CanvasPhotoContent{
    public int changeColor = 1;
    public List<CanvasColorReplace> colorMap;

    /**
     * type stays "photo" as set by the photo constructor; only the sized constructor switches it
     * to "svg".
     */
    public CanvasSvgContent() {
        super();
    }

    public CanvasSvgContent(String resourceId, int width, int height) {
        super(resourceId, width, height);
        this.type = "svg";
    }

    /**
     * Delegates entirely, so scaling matches photo content.
     */
    @Override
    public void adjustScaleAndPosition(float scale, float posX, float posY) {
        super.adjustScaleAndPosition(scale, posX, posY);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        CanvasSvgContent svgObj = (CanvasSvgContent) obj;
        // super.equals repeats the identity and class checks, then compares every photo field
        // before the SVG fields are checked.
        if (!super.equals(obj)) {
            return false;
        }

        if (this.changeColor != svgObj.changeColor) {
            return false;
        }

        // Same null-aware pattern as the photo fields; List.equals compares the pairs in order
        // through CanvasColorReplace.equals.
        if (this.colorMap != svgObj.colorMap && (this.colorMap == null || !this.colorMap.equals(svgObj.colorMap))) {
            return false;
        }

        return true;
    }

    /**
     * Unlike the photo version, a mask or texture whose URI has a matching prefix is not returned.
     */
    @Override
    public List<String> getImageList(String[] prefixArray) {
        List<String> fileList = new ArrayList<>();

        //1.添加图片列表
        if(StringUtils.startsWithAny(this.imageURI, prefixArray)) {
            fileList.add(this.imageURI);
        }

        return fileList;
    }

    @Override
    public void replaceImagePrefix(String[] prefixArray, String newPrefix) {
        //1.替换图片URI
        if(StringUtils.startsWithAny(this.imageURI, prefixArray)) {
            this.imageURI = newPrefix + StringUtils.getFileName(this.imageURI);
        }
    }

    @Override
    public CanvasSvgContent clone() {
        // The transform built from the int-truncated size is replaced by a clone right after, so
        // the truncation does not reach the copy.
        CanvasSvgContent canvasSvgContent = new CanvasSvgContent(imageURI, (int)transform.width, (int)transform.height);
        //父类的一些参数
        canvasSvgContent.type = this.type;
        canvasSvgContent.name = this.name;
        canvasSvgContent.zorder = this.zorder;
        canvasSvgContent.opacity = this.opacity;

        //内容的一些参数
        canvasSvgContent.transform = this.transform.clone();

        if(this.imageStroke != null) {
            canvasSvgContent.imageStroke = this.imageStroke.clone();
        }

        if(this.imageRoundCorner != null) {
            canvasSvgContent.imageRoundCorner = this.imageRoundCorner.clone();
        }

        //颜色替换列表重新创建
        if(this.colorMap != null) {
            // Each pair is cloned into a new list, so editing the copy's colour map leaves the
            // original alone.
            canvasSvgContent.colorMap = new ArrayList<>();
            for(CanvasColorReplace colorReplace : this.colorMap) {
                canvasSvgContent.colorMap.add(colorReplace.clone());
            }
        }

        canvasSvgContent.changeColor = this.changeColor;
        canvasSvgContent.customData = this.customData;

        return canvasSvgContent;
    }

    /**
     * One colour swap, from origin to replace. TextUtils.equals treats two nulls as equal, so
     * empty pairs match each other.
     */
    public static class CanvasColorReplace implements Serializable {
        public String origin;
        public String replace;

        @Override
        public CanvasColorReplace clone() {
            CanvasColorReplace colorReplace = new CanvasColorReplace();
            colorReplace.origin = this.origin;
            colorReplace.replace = this.replace;
            return colorReplace;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            CanvasColorReplace colorReplaceObj = (CanvasColorReplace) obj;

            if (!TextUtils.equals(this.origin, colorReplaceObj.origin)) {
                return false;
            }

            if (!TextUtils.equals(this.replace, colorReplaceObj.replace)) {
                return false;
            }

            return true;
        }
    }
}
