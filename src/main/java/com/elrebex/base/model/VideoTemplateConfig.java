/*
 * Describes one video template job: local JSON paths, a make type, and lists of text, image and
 * asset replacements. The config and its nested beans are all Serializable. Each class has a clone
 * that builds a new object field by field, so a cloned config has its own lists and beans while
 * strings are shared. saveToJsonString writes the whole tree, nested beans included, as JSON
 * through Gson.
 */
package com.elrebex.base.model;

import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoTemplateConfig implements Serializable {

    // 视频json信息本地路径
    public String configJsonPath;

    public String dataJsonPath;

    // 合成后的数据本地保存路径
    public String inputJsonPath;

    /**
     * 当前类型
     */
    public int type = VIDEO_MAKE_TYPE_NORMAL;

    /**
     * 普通类型多图视频合成
     */
    public static final int VIDEO_MAKE_TYPE_NORMAL = 1;
    /**
     * 人脸识别视频合成
     */
    public static final int VIDEO_MAKE_TYPE_FACE_DETECT = 2;
    /**
     * 人像分割抠图视频
     */
    public static final int VIDEO_MAKE_TYPE_PERSON_SEGMENT = 5;

    /**
     * 动态替换文字参数配置
     */
    public List<TextBean> textParam;

    /**
     * 动态替换图片配置
     */
    public List<ImageBean> imageParam;

    /**
     * 视频中替换资源信息
     */
    public List<AssetBean> assets;

    public static class ImageBean implements Serializable {
        public ImageBean () {

        }

        /**
         * Places the image at the origin with scale 1 and no rotation, so a new bean shows the
         * file unmoved at width by height.
         */
        public ImageBean(String fileName, int width, int height) {
            set(fileName, 0, 0, width, height, 1.0f, 0.0f);
        }

        /**
         * Every call resets noseX to 0, so a value set earlier is lost and must be set again
         * afterwards.
         */
        public void set(String fileName, int x, int y, int width, int height, float scale, float rotate) {
            this.fileName = fileName;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.scale = scale;
            this.rotate = rotate;
            noseX = 0;
        }

        /**
         * Builds a new bean from all eight fields instead of calling Object.clone, so the class
         * needs no Cloneable.
         */
        @Override
        public ImageBean clone() {
            ImageBean imageBean = new ImageBean();
            imageBean.fileName = this.fileName;
            imageBean.x = this.x;
            imageBean.y = this.y;
            imageBean.width = this.width;
            imageBean.height = this.height;
            imageBean.scale = this.scale;
            imageBean.rotate = this.rotate;
            imageBean.noseX = this.noseX;
            return imageBean;
        }

        public String fileName;
        public int x;
        public int y;
        public int width;
        public int height;
        public float scale;
        public float rotate;
        public int noseX;
    }

    public static class TextBean implements Serializable {
        /**
         * Copies idx, text and bgImgUrl into a new bean; the strings are shared, and Java strings
         * are immutable.
         */
        @Override
        public TextBean clone() {
            TextBean textBean = new TextBean();
            textBean.idx = this.idx;
            textBean.text = this.text;
            textBean.bgImgUrl = this.bgImgUrl;
            return textBean;
        }

        public String bgImgUrl;
        public String text;
        public int idx;
    }

    public static class AssetBean implements Serializable {
        /**
         * Copies the scalar and string fields, and deep-clones frameRect and faceRect when
         * present; a null rectangle stays null in the copy.
         */
        @Override
        public AssetBean clone() {
            AssetBean assetBean = new AssetBean();
            assetBean.id = this.id;
            assetBean.w = this.w;
            assetBean.h = this.h;
            assetBean.u = this.u;
            assetBean.p = this.p;
            assetBean.face = this.face;
            assetBean.hasBgImage = this.hasBgImage;
            assetBean.bgImgUrl = this.bgImgUrl;
            assetBean.thumbImgUrl = this.thumbImgUrl;

            if(frameRect != null) {
                assetBean.frameRect = frameRect.clone();
            }

            if(faceRect != null) {
                assetBean.faceRect = faceRect.clone();
            }

            return assetBean;
        }

        public String id;
        public int w;
        public int h;
        public String u;
        public String p;
        public boolean face;
        public boolean hasBgImage;
        public String bgImgUrl;
        public String thumbImgUrl;//缩略图url
        public FrameRectBean frameRect;
        public FaceRectBean faceRect;

        /**
         * Rectangle given by its centre, size and rotation; clone copies all five fields.
         */
        public static class FrameRectBean implements Serializable {
            @Override
            public FrameRectBean clone() {
                FrameRectBean frameRectBean = new FrameRectBean();
                frameRectBean.centerX = this.centerX;
                frameRectBean.centerY = this.centerY;
                frameRectBean.width = this.width;
                frameRectBean.height = this.height;
                frameRectBean.rotate = this.rotate;
                return frameRectBean;
            }

            public int centerX;
            public int centerY;
            public int width;
            public int height;
            public float rotate;
        }

        public static class FaceRectBean implements Serializable {
            @Override
            public FaceRectBean clone() {
                FaceRectBean faceRectBean = new FaceRectBean();
                faceRectBean.x = this.x;
                faceRectBean.y = this.y;
                faceRectBean.width = this.width;
                faceRectBean.height = this.height;
                faceRectBean.rotate = this.rotate;
                faceRectBean.noseX = this.noseX;
                return faceRectBean;
            }

            public int x;
            public int y;
            public int width;
            public int height;
            public float rotate;
            public int noseX;
        }
    }

    /**
     * serializeSpecialFloatingPointValues lets NaN or infinite scale and rotate values be written,
     * where Gson's default would throw on them. A new Gson is built on each call.
     */
    public String saveToJsonString() {
        return new GsonBuilder().serializeSpecialFloatingPointValues().create().toJson(this);
    }

    @Override
    public VideoTemplateConfig clone() {
        // Paths and type are copied directly; each list is rebuilt element by element, so edits to
        // the copy's beans do not reach the original.
        VideoTemplateConfig templateConfig = new VideoTemplateConfig();
        templateConfig.configJsonPath = this.configJsonPath;
        templateConfig.dataJsonPath = this.dataJsonPath;
        templateConfig.inputJsonPath = this.inputJsonPath;
        templateConfig.type = this.type;

        // A null list stays null in the copy rather than becoming empty, so absent and empty lists
        // remain distinct.
        if(assets != null) {
            templateConfig.assets = new ArrayList<>();
            for(AssetBean asset : assets) {
                templateConfig.assets.add(asset.clone());
            }
        }

        if(imageParam != null) {
            templateConfig.imageParam = new ArrayList<>();
            for(ImageBean image : imageParam) {
                templateConfig.imageParam.add(image.clone());
            }
        }

        if(textParam != null) {
            templateConfig.textParam = new ArrayList<>();
            for(TextBean text : textParam) {
                templateConfig.textParam.add(text.clone());
            }
        }
        return templateConfig;
    }
}
