/*
 * Describes a photo layer on the canvas: the image URI plus optional filter, mask, colour overlay,
 * stroke, shadow, texture, frame, rounded corners and effect layers. equals and clone treat the
 * content as a value, comparing and copying every nested object. getImageList and
 * replaceImagePrefix test the same URIs under the same conditions, so the URIs one returns for a
 * prefix set are the ones the other rewrites. Texture and frame URIs count only when that part
 * reports itself enabled.
 */
package com.dalnevel.poster.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dalnevel.poster.util.UriPathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片的内容
 */
public class CanvasPhotoContent extends CanvasContent {

    // 图片资源路径
    public String imageURI;

    // 图片变形
    public CanvasTransform imageTransform = null;

    // 九宫裁切
    public CanvasNinePatch imageNinePatch = null;

    // 图片滤镜
    public int imageFilter = -1;

    // 遮罩图片资源路径
    public String imageMaskURI;

    // 颜色蒙版
    public CanvasColour imageColour = null;

    // 图片描边
    public CanvasStroke imageStroke = null;

    // 图片阴影
    public CanvasShadow imageShadow = null;

    // 图片纹理
    public CanvasTexture imageTexture = null;

    // 图片框
    public CanvasFrame imageFrame = null;

    // 圆角
    public CanvasRoundCorner imageRoundCorner = null;

    // 特效图层，参考 CanvasEffectLayer，默认为空
    public List<CanvasEffectLayer> imageEffectLayers = null;

    /**
     * equals and clone call methods on imageTransform without a null check, and this constructor
     * gives it a value, unlike the other nullable parts.
     */
    public CanvasPhotoContent() {
        type = "photo";
        imageTransform = new CanvasTransform();
    }

    /**
     * Chains to the no-arg constructor so type and imageTransform are set first, then builds the
     * layer transform from the given pixel size.
     */
    public CanvasPhotoContent(String url, int width, int height) {
        this();
        imageURI = url;
        transform = new CanvasTransform();
        transform.width = width;
        transform.height = height;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CanvasPhotoContent content = (CanvasPhotoContent) obj;
        // Classes must match exactly, so a photo never equals a subclass instance such as an SVG
        // content. Each nullable part matches when both sides are null or both are present and
        // equal; a null part never equals a present one, even a disabled one.
        return super.equals(obj) && TextUtils.equals(imageURI, content.imageURI)
                && imageFilter == content.imageFilter
                && this.imageTransform.equals(content.imageTransform)
                && (imageNinePatch == content.imageNinePatch || (imageNinePatch != null && imageNinePatch.equals(content.imageNinePatch)))
                && TextUtils.equals(imageMaskURI, content.imageMaskURI)
                && (imageColour == content.imageColour || (imageColour != null && imageColour.equals(content.imageColour)))
                && (imageStroke == content.imageStroke || (imageStroke != null && imageStroke.equals(content.imageStroke)))
                && (imageShadow == content.imageShadow || (imageShadow != null && imageShadow.equals(content.imageShadow)))
                && (imageTexture == content.imageTexture || (imageTexture != null && imageTexture.equals(content.imageTexture)))
                && (imageFrame == content.imageFrame || (imageFrame != null && imageFrame.equals(content.imageFrame)))
                && (imageRoundCorner == content.imageRoundCorner || (imageRoundCorner != null && imageRoundCorner.equals(content.imageRoundCorner)))
                && (imageEffectLayers == content.imageEffectLayers || (imageEffectLayers != null && imageEffectLayers.equals(content.imageEffectLayers)));
    }

    @Override
    public CanvasPhotoContent clone() {
        // The size is cast to int here, e.g. 120.7 becomes 120, but the transform is replaced by a
        // full clone below, so the copy keeps the exact values.
        CanvasPhotoContent result = new CanvasPhotoContent(imageURI, (int) transform.width, (int) transform.height);
        result.type = this.type;
        result.name = this.name;
        result.zorder = this.zorder;
        result.opacity = this.opacity;
        // customData and the string fields are assigned as-is rather than cloned, so the copy
        // shares those references.
        result.customData = this.customData;
        result.imageFilter = this.imageFilter;
        result.imageMaskURI = this.imageMaskURI;
        result.transform = this.transform.clone();
        // Replaces the fresh transform the constructor made with a copy of this one.
        result.imageTransform = this.imageTransform.clone();
        if (imageNinePatch != null) {
            result.imageNinePatch = this.imageNinePatch.clone();
        }
        if (this.imageColour != null) {
            result.imageColour = this.imageColour.clone();
        }
        if (this.imageStroke != null) {
            result.imageStroke = this.imageStroke.clone();
        }
        if (this.imageShadow != null) {
            result.imageShadow = this.imageShadow.clone();
        }
        if (this.imageTexture != null) {
            result.imageTexture = this.imageTexture.clone();
        }
        if (this.imageFrame != null) {
            result.imageFrame = this.imageFrame.clone();
        }
        if (this.imageRoundCorner != null) {
            result.imageRoundCorner = this.imageRoundCorner.clone();
        }
        // Each effect layer is cloned into a new list, so editing the copy's layers leaves this
        // content unchanged.
        if (this.imageEffectLayers != null) {
            result.imageEffectLayers = new ArrayList<>();
            for (CanvasEffectLayer layer : this.imageEffectLayers) {
                result.imageEffectLayers.add(layer.clone());
            }
        }
        return result;
    }

    /**
     * Collects the URIs that start with any entry of oldPrefix, in a fixed order: image, mask,
     * texture, frame, then for each effect layer its mask and its texture. Duplicates are kept,
     * and an empty list means nothing matched.
     */
    public List<String> getImageList(String[] oldPrefix) {
        List<String> list = new ArrayList<>();
        if (UriPathUtils.startsWithAny(imageURI, oldPrefix)) {
            list.add(imageURI);
        }
        if (UriPathUtils.startsWithAny(imageMaskURI, oldPrefix)) {
            list.add(imageMaskURI);
        }
        if (imageTexture != null && imageTexture.isEnable() && UriPathUtils.startsWithAny(imageTexture.uri, oldPrefix)) {
            list.add(imageTexture.uri);
        }
        if (imageFrame != null && imageFrame.isEnable() && UriPathUtils.startsWithAny(imageFrame.uri, oldPrefix)) {
            list.add(imageFrame.uri);
        }
        // Effect-layer masks are not gated by any enable check, but layer textures are, the same
        // rule as the top-level texture.
        if (imageEffectLayers != null && !imageEffectLayers.isEmpty()) {
            for (CanvasEffectLayer layer : imageEffectLayers) {
                if (UriPathUtils.startsWithAny(layer.maskURI, oldPrefix)) {
                    list.add(layer.maskURI);
                }
                if (layer.texture != null && layer.texture.isEnable() && UriPathUtils.startsWithAny(layer.texture.uri, oldPrefix)) {
                    list.add(layer.texture.uri);
                }
            }
        }
        return list;
    }

    /**
     * Rewrites in place each URI that getImageList would report, putting newPrefix in front of the
     * result of UriPathUtils.removePrefix.
     */
    public void replaceImagePrefix(String[] oldPrefix, String newPrefix) {
        if (UriPathUtils.startsWithAny(imageURI, oldPrefix)) {
            imageURI = newPrefix + UriPathUtils.removePrefix(imageURI);
        }
        if (UriPathUtils.startsWithAny(imageMaskURI, oldPrefix)) {
            imageMaskURI = newPrefix + UriPathUtils.removePrefix(imageMaskURI);
        }
        if (imageTexture != null && imageTexture.isEnable() && UriPathUtils.startsWithAny(imageTexture.uri, oldPrefix)) {
            imageTexture.uri = newPrefix + UriPathUtils.removePrefix(imageTexture.uri);
        }
        if (imageFrame != null && imageFrame.isEnable() && UriPathUtils.startsWithAny(imageFrame.uri, oldPrefix)) {
            imageFrame.uri = newPrefix + UriPathUtils.removePrefix(imageFrame.uri);
        }
        if (imageEffectLayers != null && !imageEffectLayers.isEmpty()) {
            for (CanvasEffectLayer layer : imageEffectLayers) {
                if (UriPathUtils.startsWithAny(layer.maskURI, oldPrefix)) {
                    layer.maskURI = newPrefix + UriPathUtils.removePrefix(layer.maskURI);
                }
                if (layer.texture != null && layer.texture.isEnable() && UriPathUtils.startsWithAny(layer.texture.uri, oldPrefix)) {
                    layer.texture.uri = newPrefix + UriPathUtils.removePrefix(layer.texture.uri);
                }
            }
        }
    }
}
