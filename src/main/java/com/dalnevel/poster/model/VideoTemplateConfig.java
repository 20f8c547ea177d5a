/*
 * Describes one video template job: three JSON file paths, a make type, and lists of asset, image
 * and text parameters, each entry a small serializable bean. saveToJsonString writes the whole
 * tree as JSON with Gson. clone builds a deep copy by calling each nested bean's own clone, so
 * edits to the copy's lists and entries leave the source untouched. Each nested bean copies its
 * fields one by one, so a new field must also be added to that bean's clone method, or copies will
 * lose it.
 */
package com.dalnevel.poster.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoTemplateConfig implements Serializable {
    public static final int VIDEO_MAKE_TYPE_NORMAL = 1;
    public static final int VIDEO_MAKE_TYPE_FACE_DETECT = 2;// 人像识别处理
    public static final int VIDEO_MAKE_TYPE_PERSON_SEGMENT = 5;// 人像分割

    public String configJsonPath;
    public String dataJsonPath;
    public String inputJsonPath;

    /**
     * Starts at 1, the value of VIDEO_MAKE_TYPE_NORMAL; the other values used are the constants
     * above.
     */
    public int type = 1;
    public List<AssetBean> assets;
    public List<ImageBean> imageParam;
    public List<TextBean> textParam;

    /**
     * 序列化成json数据
     */
    public String saveToJsonString() {
        // serializeSpecialFloatingPointValues lets NaN or infinite float fields such as scale and
        // rotate be written out; without it Gson throws IllegalArgumentException on them.
        Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
        return gson.toJson(this);
    }

    @Override
    public VideoTemplateConfig clone() {
        // Paths and type are copied directly; strings are immutable, so the copy and the source
        // can share them.
        VideoTemplateConfig templateConfig = new VideoTemplateConfig();
        templateConfig.configJsonPath = configJsonPath;
        templateConfig.dataJsonPath = dataJsonPath;
        templateConfig.inputJsonPath = inputJsonPath;
        templateConfig.type = type;
        // A null list stays null in the copy and an empty list becomes a new empty list, so the
        // copy keeps the null-versus-empty difference that shows in the JSON output.
        if (assets != null) {
            templateConfig.assets = new ArrayList<>();
            for (AssetBean assetBean : assets) {
                templateConfig.assets.add(assetBean.clone());
            }
        }
        if (imageParam != null) {
            templateConfig.imageParam = new ArrayList<>();
            for (ImageBean imageBean : imageParam) {
                templateConfig.imageParam.add(imageBean.clone());
            }
        }
        if (textParam != null) {
            templateConfig.textParam = new ArrayList<>();
            for (TextBean textBean : textParam) {
                templateConfig.textParam.add(textBean.clone());
            }
        }
        return templateConfig;
    }

    /**
     * Asset entry whose two optional rectangles are nested beans, each cloned separately.
     */
    public static class AssetBean implements Serializable {
        public String id;
        public int w;
        public int h;
        public String u;
        public String p;
        public boolean face;//是否进行人像识别
        public FaceRectBean faceRect;
        public FrameRectBean frameRect;
        public boolean hasBgImage;
        public String bgImgUrl;
        public String thumbImgUrl;


        @Override
        public AssetBean clone() {
            AssetBean assetBean = new AssetBean();
            assetBean.id = id;
            assetBean.w = w;
            assetBean.h = h;
            assetBean.u = u;
            assetBean.p = p;
            assetBean.face = face;
            assetBean.hasBgImage = hasBgImage;
            assetBean.bgImgUrl = bgImgUrl;
            assetBean.thumbImgUrl = thumbImgUrl;
            if (frameRect != null) {
                assetBean.frameRect = frameRect.clone();
            }
            if (faceRect != null) {
                assetBean.faceRect = faceRect.clone();
            }
            return assetBean;
        }

        public static class FrameRectBean implements Serializable {
            public int centerX;
            public int centerY;
            public int width;
            public int height;
            public float rotate;

            @Override
            public FrameRectBean clone() {
                FrameRectBean frameRectBean = new FrameRectBean();
                frameRectBean.centerX = centerX;
                frameRectBean.centerY = centerY;
                frameRectBean.width = width;
                frameRectBean.height = height;
                frameRectBean.rotate = rotate;
                return frameRectBean;
            }
        }

        public static class FaceRectBean implements Serializable {
            public int x; // left
            public int y; // top
            public int width;
            public int height;
            public float rotate;
            public int noseX;

            @Override
            public FaceRectBean clone() {
                FaceRectBean faceRectBean = new FaceRectBean();
                faceRectBean.x = x;
                faceRectBean.y = y;
                faceRectBean.width = width;
                faceRectBean.height = height;
                faceRectBean.rotate = rotate;
                faceRectBean.noseX = noseX;
                return faceRectBean;
            }
        }
    }


    public static class ImageBean implements Serializable {
        public String fileName;

        public int x;
        public int y; // top
        public int width;
        public int height;

        public float scale;
        public float rotate;

        public int noseX;

        /**
         * Places the image at the origin with scale 1 and no rotation. For example, new
         * ImageBean("a.png", 800, 600) gives x=0, y=0, width=800, height=600, scale=1.0 and
         * rotate=0.
         */
        public ImageBean(String fileName, int imageWidth, int imagHeight) {
            set(fileName, 0, 0, imageWidth, imagHeight, 1.0f, 0f);
        }

        /**
         * Overwrites every field and resets noseX to 0, because it takes no nose value; set a nose
         * position after calling this.
         */
        public void set(String fileName, int x, int y, int imageWidth, int imagHeight, float scale, float rotate) {
            this.fileName = fileName;
            this.x = x;
            this.y = y;
            this.width = imageWidth;
            this.height = imagHeight;
            this.scale = scale;
            this.rotate = rotate;
            this.noseX = 0;
        }

        /**
         * Empty constructor used by clone, which then fills each field itself.
         */
        public ImageBean() {

        }

        @Override
        public ImageBean clone() {
            ImageBean imageBean = new ImageBean();
            imageBean.fileName = fileName;
            imageBean.x = x;
            imageBean.y = y;
            imageBean.width = width;
            imageBean.height = height;
            imageBean.scale = scale;
            imageBean.rotate = rotate;
            imageBean.noseX = noseX;
            return imageBean;
        }
    }


    public static class TextBean implements Serializable {
        public int idx;
        public String text;
        public String bgImgUrl;

        @Override
        public TextBean clone() {
            TextBean textBean = new TextBean();
            textBean.idx = idx;
            textBean.text = text;
            textBean.bgImgUrl = bgImgUrl;
            return textBean;
        }
    }
}
