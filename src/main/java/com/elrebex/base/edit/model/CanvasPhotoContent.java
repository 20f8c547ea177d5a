/*
 * Holds one photo element of the canvas: a source URI plus optional effect objects that stay null
 * until set, and an optional list of extra effect layers. adjustScaleAndPosition lets the base
 * class adjust first, then multiplies the size-dependent values of each enabled effect by the same
 * factor. equals compares every field with null-aware checks, and clone builds a copy with each
 * effect object cloned. getEffectStyle bundles the top-level effects and the layers into one
 * CanvasEffectStyle. getImageList and replaceImagePrefix visit the same URIs under the same
 * conditions, so any file that is listed is also one that gets rewritten.
 */
package com.elrebex.base.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.elrebex.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A null effect field means that effect is absent; only imageTransform is created up front.
 */
public class CanvasPhotoContent extends CanvasContent {
    /*
      Photo content params
     */
    //图片URI
    public String imageURI;
    //遮罩图片URI
    public String imageMaskURI;
    //图片变换信息
    public CanvasTransform imageTransform = null;
    //九宫参数
    public CanvasNinePatch imageNinePatch = null;
    //滤镜
    public int imageFilter = -1;
    //颜色效果
    public CanvasColour imageColour = null;
    //描边
    public CanvasStroke imageStroke = null;
    //阴影
    public CanvasShadow imageShadow = null;
    //纹理
    public CanvasTexture imageTexture = null;
    //镜像倒影
    public CanvasReflection imageReflection = null;
    //投影
    public CanvasProjection imageProjection = null;
    //边框模板
    public CanvasFrame imageFrame = null;
    //圆角
    public CanvasRoundCorner imageRoundCorner = null;
    //效果层列表
    public List<CanvasEffectLayer> imageEffectLayers = null;

    /**
     * imageTransform is created here because equals and clone call it without a null check, so it
     * must stay non-null; the base transform is not set here.
     */
    public CanvasPhotoContent() {
        super();
        type = "photo";
        imageTransform = new CanvasTransform();
    }

    /**
     * Runs the no-arg constructor first, so type and imageTransform are set, then gives the
     * element a fresh base transform of width by height.
     */
    public CanvasPhotoContent(String resourceId, int width, int height) {
        this();
        this.imageURI = resourceId;
        this.transform = new CanvasTransform();
        this.transform.width = width;
        this.transform.height = height;
    }

    @Override
    public void adjustScaleAndPosition(float scale, float posX, float posY) {
        // Only enabled effects are rescaled, so a disabled effect keeps its raw values; for
        // example, scale 0.5 turns stroke width 4 into 2 and shadow dx 10 into 5.
        super.adjustScaleAndPosition(scale, posX, posY);

        //调整九宫参数显示大小
        if (imageNinePatch != null && imageNinePatch.stretchArea != null) {
            // Nine-patch factors are multiplied only when both are positive, so a factor of 0
            // stays 0 whatever the scale.
            if (imageNinePatch.scaleX > 0 && imageNinePatch.scaleY > 0) {
                imageNinePatch.scaleX = imageNinePatch.scaleX * scale;
                imageNinePatch.scaleY = imageNinePatch.scaleY * scale;
            }
        }

        //调整描边宽度
        if (imageStroke != null && imageStroke.isEnable()) {
            imageStroke.width = imageStroke.width * scale;
        }

        //调整阴影相关所有参数
        if (imageShadow != null && imageShadow.isEnable()) {
            imageShadow.dx = imageShadow.dx * scale;
            imageShadow.dy = imageShadow.dy * scale;
            imageShadow.blur = imageShadow.blur * scale;
        }

        //调整镜像倒影
        if (imageReflection != null && imageReflection.isEnable()) {
            // Only the gap is a length here; opacity and fade are left as they are.
            imageReflection.gap = imageReflection.gap * scale;
        }

        //投影
        if (imageProjection != null && imageProjection.isEnable()) {
            // Only blur is scaled; angle and lengthScale are left unchanged.
            imageProjection.blur = imageProjection.blur * scale;
        }

        //边框模板
        if (imageFrame != null && imageFrame.isEnable()) {
            imageFrame.scaleX = imageFrame.scaleX * scale;
            imageFrame.scaleY = imageFrame.scaleY * scale;
        }

        //圆角
        if (imageRoundCorner != null && imageRoundCorner.isEnable()) {
            imageRoundCorner.ltRadius = imageRoundCorner.ltRadius * scale;
            imageRoundCorner.rtRadius = imageRoundCorner.rtRadius * scale;
            imageRoundCorner.lbRadius = imageRoundCorner.lbRadius * scale;
            imageRoundCorner.rbRadius = imageRoundCorner.rbRadius * scale;
        }

        //调整效果层参数
        if (imageEffectLayers != null && !imageEffectLayers.isEmpty()) {
            // Layers are scaled without any enable check on the layer itself; its offset always
            // scales, while its stroke and shadow scale only when enabled, as the top-level ones
            // do.
            for (CanvasEffectLayer item : imageEffectLayers) {
                item.dx = item.dx * scale;
                item.dy = item.dy * scale;

                //描边参数
                if (item.stroke != null && item.stroke.isEnable()) {
                    item.stroke.width = item.stroke.width * scale;
                }

                //阴影参数
                if (item.shadow != null && item.shadow.isEnable()) {
                    item.shadow.dx = item.shadow.dx * scale;
                    item.shadow.dy = item.shadow.dy * scale;
                    item.shadow.blur = item.shadow.blur * scale;
                }
            }
        }
    }

    /**
     * The exact class check means a CanvasSvgContent never equals a plain CanvasPhotoContent.
     * After super.equals, fields are compared in turn and the first mismatch returns false.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        CanvasPhotoContent photoObj = (CanvasPhotoContent) obj;
        if (!super.equals(obj)) {
            return false;
        }

        if (!TextUtils.equals(this.imageURI, photoObj.imageURI)) {
            return false;
        }

        if (this.imageFilter != photoObj.imageFilter) {
            return false;
        }

        if (!this.imageTransform.equals(photoObj.imageTransform)) {
            return false;
        }

        //九宫
        if (this.imageNinePatch != photoObj.imageNinePatch && (this.imageNinePatch == null || !this.imageNinePatch.equals(photoObj.imageNinePatch))) {
            return false;
        }

        //图片遮罩
        if (!TextUtils.equals(this.imageMaskURI, photoObj.imageMaskURI)) {
            return false;
        }

        //颜色效果
        if (this.imageColour != photoObj.imageColour && (this.imageColour == null || !this.imageColour.equals(photoObj.imageColour))) {
            return false;
        }

        //描边
        if (this.imageStroke != photoObj.imageStroke && (this.imageStroke == null || !this.imageStroke.equals(photoObj.imageStroke))) {
            return false;
        }

        //阴影
        if (this.imageShadow != photoObj.imageShadow && (this.imageShadow == null || !this.imageShadow.equals(photoObj.imageShadow))) {
            return false;
        }

        //纹理
        if (this.imageTexture != photoObj.imageTexture && (this.imageTexture == null || !this.imageTexture.equals(photoObj.imageTexture))) {
            return false;
        }

        //镜像
        if (this.imageReflection != photoObj.imageReflection && (this.imageReflection == null || !this.imageReflection.equals(photoObj.imageReflection))) {
            return false;
        }

        //投影
        if (this.imageProjection != photoObj.imageProjection && (this.imageProjection == null || !this.imageProjection.equals(photoObj.imageProjection))) {
            return false;
        }

        //边框
        if (this.imageFrame != photoObj.imageFrame && (this.imageFrame == null || !this.imageFrame.equals(photoObj.imageFrame))) {
            return false;
        }

        //圆角
        if (this.imageRoundCorner != photoObj.imageRoundCorner && (this.imageRoundCorner == null || !this.imageRoundCorner.equals(photoObj.imageRoundCorner))) {
            return false;
        }

        //效果列表
        if (this.imageEffectLayers != photoObj.imageEffectLayers && (this.imageEffectLayers == null || !this.imageEffectLayers.equals(photoObj.imageEffectLayers))) {
            // List.equals compares layers pairwise in order, so the same layers in a different
            // order are not equal.
            return false;
        }

        return true;
    }

    /**
     * Entry 0 of effects is always a layer built from the top-level colour, stroke, shadow,
     * texture and mask; the extra layers follow in order. All objects are shared by reference, so
     * changing the style's layers or frame changes this content.
     */
    public CanvasEffectStyle getEffectStyle() {
        CanvasEffectStyle effectStyle = new CanvasEffectStyle();
        //1.效果列表
        effectStyle.effects = new ArrayList<>();

        CanvasEffectLayer defaultLayer = new CanvasEffectLayer();
        defaultLayer.colour = this.imageColour;
        defaultLayer.stroke = this.imageStroke;
        defaultLayer.shadow = this.imageShadow;
        defaultLayer.texture = this.imageTexture;
        defaultLayer.maskURI = this.imageMaskURI;
        effectStyle.effects.add(defaultLayer);

        if (imageEffectLayers != null && !imageEffectLayers.isEmpty()) {
            effectStyle.effects.addAll(imageEffectLayers);
        }

        //2.图片宽高
        effectStyle.imageAdjustSize = new ArrayList<>();
        // Size is the base size times its scale, e.g. width 200 with scaleX 1.5 gives 300;
        // transform must be non-null.
        effectStyle.imageAdjustSize.add(this.transform.width * this.transform.scaleX);
        effectStyle.imageAdjustSize.add(this.transform.height * this.transform.scaleY);

        //3.边框
        effectStyle.frame = this.imageFrame;

        return effectStyle;
    }

    /**
     * Texture and frame URIs count only when isEnable() is true, but layer masks are checked with
     * no enable test. Duplicates are kept: a URI used twice is listed twice.
     */
    public List<String> getImageList(String[] prefixArray) {
        List<String> fileList = new ArrayList<>();

        //1.添加图片列表
        if (StringUtils.startsWithAny(this.imageURI, prefixArray)) {
            fileList.add(this.imageURI);
        }

        //2.添加遮罩图列表
        if (StringUtils.startsWithAny(this.imageMaskURI, prefixArray)) {
            fileList.add(this.imageMaskURI);
        }

        //3.添加纹理列表
        if (this.imageTexture != null && this.imageTexture.isEnable() && StringUtils.startsWithAny(this.imageTexture.uri, prefixArray)) {
            fileList.add(this.imageTexture.uri);
        }

        //4.添加边框模板列表
        if (this.imageFrame != null && this.imageFrame.isEnable() && StringUtils.startsWithAny(this.imageFrame.uri, prefixArray)) {
            fileList.add(this.imageFrame.uri);
        }

        //5.效果层列表
        if (this.imageEffectLayers != null && !this.imageEffectLayers.isEmpty()) {
            for (CanvasEffectLayer effectLayer : this.imageEffectLayers) {
                if (StringUtils.startsWithAny(effectLayer.maskURI, prefixArray)) {
                    fileList.add(effectLayer.maskURI);
                }

                if (effectLayer.texture != null && effectLayer.texture.isEnable() && StringUtils.startsWithAny(effectLayer.texture.uri, prefixArray)) {
                    fileList.add(effectLayer.texture.uri);
                }
            }
        }

        return fileList;
    }

    /**
     * Each matching URI becomes newPrefix joined to the result of StringUtils.getFileName on the
     * old URI. A disabled texture or frame keeps its old URI, matching what getImageList leaves
     * out.
     */
    public void replaceImagePrefix(String[] prefixArray, String newPrefix) {
        //1.替换图片URI
        if (StringUtils.startsWithAny(this.imageURI, prefixArray)) {
            this.imageURI = newPrefix + StringUtils.getFileName(this.imageURI);
        }

        //2.遮罩图片URI
        if (StringUtils.startsWithAny(this.imageMaskURI, prefixArray)) {
            this.imageMaskURI = newPrefix + StringUtils.getFileName(this.imageMaskURI);
        }

        //3.纹理列表
        if (this.imageTexture != null && this.imageTexture.isEnable() && StringUtils.startsWithAny(this.imageTexture.uri, prefixArray)) {
            this.imageTexture.uri = newPrefix + StringUtils.getFileName(this.imageTexture.uri);
        }

        //4.边框模板列表
        if (this.imageFrame != null && this.imageFrame.isEnable() && StringUtils.startsWithAny(this.imageFrame.uri, prefixArray)) {
            this.imageFrame.uri = newPrefix + StringUtils.getFileName(this.imageFrame.uri);
        }

        //5.效果层列表
        if (this.imageEffectLayers != null && !this.imageEffectLayers.isEmpty()) {
            for (CanvasEffectLayer effectLayer : this.imageEffectLayers) {
                if (StringUtils.startsWithAny(effectLayer.maskURI, prefixArray)) {
                    effectLayer.maskURI = newPrefix + StringUtils.getFileName(effectLayer.maskURI);
                }

                if (effectLayer.texture != null && effectLayer.texture.isEnable() && StringUtils.startsWithAny(effectLayer.texture.uri, prefixArray)) {
                    effectLayer.texture.uri = newPrefix + StringUtils.getFileName(effectLayer.texture.uri);
                }
            }
        }
    }

    /**
     * Strings and customData are assigned, not cloned. Each effect object is cloned and a null
     * stays null.
     */
    @Override
    public CanvasPhotoContent clone() {
        CanvasPhotoContent canvasPhotoContent = new CanvasPhotoContent(imageURI, (int) transform.width, (int) transform.height);
        //父类的一些参数
        canvasPhotoContent.type = this.type;
        canvasPhotoContent.name = this.name;
        canvasPhotoContent.zorder = this.zorder;
        canvasPhotoContent.opacity = this.opacity;
        canvasPhotoContent.customData = this.customData;

        //内容的一些参数
        canvasPhotoContent.imageFilter = this.imageFilter;
        canvasPhotoContent.imageMaskURI = this.imageMaskURI;

        // Replaces the transform made by the constructor, so the int-truncated width and height
        // passed to it do not carry over into the copy.
        canvasPhotoContent.transform = this.transform.clone();
        canvasPhotoContent.imageTransform = this.imageTransform.clone();
        if (this.imageNinePatch != null) {
            canvasPhotoContent.imageNinePatch = this.imageNinePatch.clone();
        }

        if (this.imageColour != null) {
            canvasPhotoContent.imageColour = this.imageColour.clone();
        }

        if (this.imageStroke != null) {
            canvasPhotoContent.imageStroke = this.imageStroke.clone();
        }

        if (this.imageShadow != null) {
            canvasPhotoContent.imageShadow = this.imageShadow.clone();
        }

        if (this.imageTexture != null) {
            canvasPhotoContent.imageTexture = this.imageTexture.clone();
        }

        if (this.imageReflection != null) {
            canvasPhotoContent.imageReflection = this.imageReflection.clone();
        }

        if (this.imageProjection != null) {
            canvasPhotoContent.imageProjection = this.imageProjection.clone();
        }

        if (this.imageFrame != null) {
            canvasPhotoContent.imageFrame = this.imageFrame.clone();
        }

        if (this.imageRoundCorner != null) {
            canvasPhotoContent.imageRoundCorner = this.imageRoundCorner.clone();
        }

        //效果层列表重新创建
        if (this.imageEffectLayers != null) {
            // A new list of cloned layers, so editing the copy's layers leaves the original
            // untouched.
            canvasPhotoContent.imageEffectLayers = new ArrayList<>();
            for (CanvasEffectLayer layer : this.imageEffectLayers) {
                canvasPhotoContent.imageEffectLayers.add(layer.clone());
            }
        }

        return canvasPhotoContent;
    }
}
