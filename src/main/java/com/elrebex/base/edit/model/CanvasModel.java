/*
 * Holds one canvas document and converts it to and from JSON with Gson. The document has a
 * version, a platform tag and a CanvasData with its size, background, content list and custom
 * string. Loading reads a file into one string and passes it to parseFromJsonString. Saving writes
 * the bytes of toJsonString to a file. adjustSize gets one uniform scale and an x/y offset from
 * getAdjustTransform and hands them to each content element. The resize, image-list,
 * prefix-replacement, typeface and clone walks each pick an element's concrete class by matching
 * its type string, so an element whose type matches no listed string is skipped.
 */
package com.elrebex.base.edit.model;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 画板Model
 *
 */

public class CanvasModel implements Serializable {
    public static final String TAG = "CanvasModel";

    /**
     * Fill modes for getAdjustTransform: FULL makes the scaled canvas cover the target in both
     * directions, SMART makes it fit inside it.
     */
    public static final int ADJUST_FILL_TYPE_FULL = 0; //填充
    public static final int ADJUST_FILL_TYPE_SMART = 1; //适应
    /**
     * Alignment modes choose where the leftover space goes: split evenly on both sides, all after
     * the canvas, or all before it.
     */
    public static final int ADJUST_ALIGN_TYPE_CENTER = 100; //居中显示
    public static final int ADJUST_ALIGN_TYPE_LEFT_OR_TOP = 101; //按顶部对齐
    public static final int ADJUST_ALIGN_TYPE_RIGHT_OR_BOTTOM = 102; //按底部对齐

    public String version;
    /**
     * Overwritten with "android" on every toJsonString call, whatever value was parsed.
     */
    public String platform = "android";
    public CanvasData data;

    /**
     * Returns null only when the file is missing. A read error is printed, and whatever was read
     * before it is still parsed; an empty result becomes null in parseFromJsonString.
     */
    public static CanvasModel parseFromJsonFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            Log.e(TAG, "json file isn't exists!!!");
            return null;
        }

        //读文件获取json串
        FileInputStream inputStream = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            String line;
            inputStream = new FileInputStream(file);
            // The reader uses the platform default charset, and readLine drops line terminators,
            // so the lines are joined with no newline between them.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return parseFromJsonString(stringBuilder.toString());
    }

    /**
     * Returns null for a null or empty string and for any Gson exception, which is printed.
     * CanvasContent.Deserialiser is registered so that each entry in data.contents is built by
     * that adapter instead of by Gson's default reflection.
     */
    public static CanvasModel parseFromJsonString(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            Log.e(TAG, "json data is invalid!!!");
            return null;
        }

        CanvasModel canvasModel = null;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(CanvasContent.class, new CanvasContent.Deserialiser());
        Gson gson = gsonBuilder.create();
        if (gson == null) {
            return null;
        }

        try {
            canvasModel = gson.fromJson(jsonString, CanvasModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return canvasModel;
    }

    public String toJsonString() {
        platform = "android";
        // serializeSpecialFloatingPointValues lets NaN and infinite floats be written out, where
        // Gson would otherwise throw IllegalArgumentException. Backgrounds and contents are
        // written by their own serializers.
        GsonBuilder gsonBuilder = new GsonBuilder().serializeSpecialFloatingPointValues();
        gsonBuilder.registerTypeAdapter(CanvasBackground.class, new CanvasBackground.Serializer());
        gsonBuilder.registerTypeAdapter(CanvasContent.class, new CanvasContent.Serializer());
        Gson gson = gsonBuilder.create();
        return gson.toJson(this);
    }

    /**
     * Returns false for an empty path, an empty JSON string or any write exception, and true
     * otherwise. An existing file is truncated and overwritten, and the text is encoded with the
     * platform default charset.
     */
    public boolean saveToJsonFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        String JsonData = toJsonString();
        if (TextUtils.isEmpty(JsonData)) {
            return false;
        }

        //写文件
        try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
            outputStream.write(JsonData.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Rescales the whole canvas to width × height, using the transform [scale, dx, dy] from
     * getAdjustTransform.
     */
    public void adjustSize(int type, int alignment, int width, int height) {
        float data[] = getAdjustTransform(type, alignment, width, height);
        if (data == null || data.length < 3) {
            return;
        }

        // The new size is stored only after the transform is computed, because getAdjustTransform
        // reads the old width and height. Storing it first would always give a scale of 1 and zero
        // offsets.
        this.data.width = width;
        this.data.height = height;
        List<CanvasContent> contentList = this.data.contents;
        if (contentList != null && !contentList.isEmpty()) {
            // Each element gets the same scale and offsets. An element with an unlisted type keeps
            // its old geometry.
            for (CanvasContent baseContent : contentList) {
                if (baseContent.type.equals("photo")) {
                    CanvasPhotoContent content = (CanvasPhotoContent) baseContent;
                    content.adjustScaleAndPosition(data[0], data[1], data[2]);
                } else if (baseContent.type.equals("text")) {
                    CanvasTextContent content = (CanvasTextContent) baseContent;
                    content.adjustScaleAndPosition(data[0], data[1], data[2]);
                } else if (baseContent.type.equals("svg")) {
                    CanvasSvgContent content = (CanvasSvgContent) baseContent;
                    content.adjustScaleAndPosition(data[0], data[1], data[2]);
                } else if (baseContent.type.equals("mark")) {
                    CanvasMarkContent content = (CanvasMarkContent) baseContent;
                    content.adjustScaleAndPosition(data[0], data[1], data[2]);
                } else if (baseContent.type.equals("group")) {
                    CanvasGroupContent content = (CanvasGroupContent) baseContent;
                    content.adjustScaleAndPosition(data[0], data[1], data[2]);
                }
            }
        }
    }

    /**
     * Returns [scale, dx, dy]. Example: a 100×200 canvas and a 300×300 target start with scale
     * 300/100 = 3. FULL keeps 3 because 200·3 = 600 ≥ 300. SMART lowers it to 300/200 = 1.5, and
     * centring then gives dx = (300−150)/2 = 75 and dy = 0. A type other than the two fill modes
     * keeps the width ratio. A canvas width of zero gives an infinite or NaN scale rather than an
     * exception, because the division is done in float.
     */
    public float[] getAdjustTransform(int type, int alignment, int width, int height) {
        float data[] = {1.0f, 0, 0};
        data[0] = width * 1.0f / this.data.width;
        if (ADJUST_FILL_TYPE_FULL == type) {
            if (this.data.height * data[0] < height) {
                data[0] = height * 1.0f / this.data.height;
            }
        } else if (ADJUST_FILL_TYPE_SMART == type) {
            if (this.data.height * data[0] > height) {
                data[0] = height * 1.0f / this.data.height;
            }
        }
        // Offsets default to centring, and an alignment value that matches neither branch below
        // keeps them. RIGHT_OR_BOTTOM puts all leftover space before the canvas, for example dx =
        // 300 − 150 = 150 in the example above.
        data[1] = (width - this.data.width * data[0]) / 2.0f;
        data[2] = (height - this.data.height * data[0]) / 2.0f;
        if (ADJUST_ALIGN_TYPE_LEFT_OR_TOP == alignment) {
            data[1] = 0;
            data[2] = 0;
        } else if (ADJUST_ALIGN_TYPE_RIGHT_OR_BOTTOM == alignment) {
            data[1] = width - this.data.width * data[0];
            data[2] = height - this.data.height * data[0];
        }
        return data;
    }

    /**
     * Returns null when data is null. Otherwise it gathers the background's images first and then
     * each element's images in list order, without removing duplicates.
     */
    public List<String> getImageList(String[] filterStrArray) {
        if (data == null) {
            return null;
        }

        List<String> imagePathList = new ArrayList<>();

        //获取背景图片列表
        if (data.background != null) {
            imagePathList.addAll(data.background.getImageList(filterStrArray));
        }

        //获取内容图片列表
        List<CanvasContent> contentList = data.contents;
        if (contentList != null) {
            for (CanvasContent baseContent : contentList) {
                if (baseContent.type.equals("photo")) {
                    CanvasPhotoContent content = (CanvasPhotoContent) baseContent;
                    imagePathList.addAll(content.getImageList(filterStrArray));
                } else if (baseContent.type.equals("text")) {
                    CanvasTextContent content = (CanvasTextContent) baseContent;
                    imagePathList.addAll(content.getImageList(filterStrArray));
                } else if (baseContent.type.equals("svg")) {
                    CanvasSvgContent content = (CanvasSvgContent) baseContent;
                    imagePathList.addAll(content.getImageList(filterStrArray));
                } else if (baseContent.type.equals("mark")) {
                    CanvasMarkContent content = (CanvasMarkContent) baseContent;
                    imagePathList.addAll(content.getImageList(filterStrArray));
                } else if (baseContent.type.equals("group")) {
                    CanvasGroupContent content = (CanvasGroupContent) baseContent;
                    imagePathList.addAll(content.getImageList(filterStrArray));
                }
            }
        }
        return imagePathList;
    }

    /**
     * Changes image paths in place, on the background first and then on each content element of a
     * listed type.
     */
    public void replaceImagePrefix(String[] prefixStrArray, String newPrefix) {
        if (data == null) {
            return;
        }

        //替换背景图片地址
        if (data.background != null) {
            data.background.replaceImagePrefix(prefixStrArray, newPrefix);
        }

        //替换内容图片地址
        List<CanvasContent> contentList = data.contents;
        if (contentList != null) {
            for (CanvasContent baseContent : contentList) {
                if (baseContent.type.equals("photo")) {
                    CanvasPhotoContent content = (CanvasPhotoContent) baseContent;
                    content.replaceImagePrefix(prefixStrArray, newPrefix);
                } else if (baseContent.type.equals("text")) {
                    CanvasTextContent content = (CanvasTextContent) baseContent;
                    content.replaceImagePrefix(prefixStrArray, newPrefix);
                } else if (baseContent.type.equals("svg")) {
                    CanvasSvgContent content = (CanvasSvgContent) baseContent;
                    content.replaceImagePrefix(prefixStrArray, newPrefix);
                } else if (baseContent.type.equals("mark")) {
                    CanvasMarkContent content = (CanvasMarkContent) baseContent;
                    content.replaceImagePrefix(prefixStrArray, newPrefix);
                } else if (baseContent.type.equals("group")) {
                    CanvasGroupContent content = (CanvasGroupContent) baseContent;
                    content.replaceImagePrefix(prefixStrArray, newPrefix);
                }
            }
        }
    }

    /**
     * Only text and group elements add typefaces. The HashSet removes duplicates, so the returned
     * list has no fixed order.
     */
    public List<String> getMinTypefaceList() {
        if (data == null) {
            return null;
        }

        Set<String> typefaceSet = new HashSet<>();
        //获取内容字体列表
        List<CanvasContent> contentList = data.contents;
        if (contentList != null) {
            for (CanvasContent baseContent : contentList) {
                if (baseContent.type.equals("text")) {
                    CanvasTextContent content = (CanvasTextContent) baseContent;
                    typefaceSet.addAll(content.getMinTypefaceList());
                } else if (baseContent.type.equals("group")) {
                    CanvasGroupContent content = (CanvasGroupContent) baseContent;
                    typefaceSet.addAll(content.getMinTypefaceList());
                }
            }
        }
        return new ArrayList<>(typefaceSet);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        CanvasModel model = (CanvasModel) obj;
        if (!TextUtils.equals(this.version, model.version)
                || !TextUtils.equals(this.platform, model.platform)
                || (this.data != model.data && (this.data == null || !this.data.equals(model.data)))) {
            return false;
        }
        return true;
    }

    @Override
    public CanvasModel clone() {
        CanvasModel model = new CanvasModel();
        model.version = this.version;
        model.platform = this.platform;

        if (this.data != null) {
            model.data = this.data.clone();
        }
        return model;
    }

    public static class CanvasData implements Serializable {
        public int width;
        public int height;
        public CanvasBackground background;
        public List<CanvasContent> contents;
        public String customData;

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            CanvasData data = (CanvasData) obj;
            // Contents are compared with List.equals, so both lists must have equal elements in
            // the same order, as judged by each element's equals.
            if (this.width != data.width
                    || this.height != data.height
                    || !TextUtils.equals(this.customData, data.customData)
                    || (this.background != data.background && (this.background == null || !this.background.equals(data.background)))
                    || (this.contents != data.contents && (this.contents == null || !this.contents.equals(data.contents)))) {
                return false;
            }
            return true;
        }

        /**
         * Copies the background and every content element of a listed type through their own clone
         * methods. Elements with an unlisted type are left out of the copy.
         */
        @Override
        public CanvasData clone() {
            CanvasData newData = new CanvasData();
            newData.width = this.width;
            newData.height = this.height;
            newData.customData = this.customData;
            if (this.background != null) {
                newData.background = this.background.clone();
            }
            if (contents != null) {
                newData.contents = new ArrayList<>();
                for (CanvasContent content : contents) {
                    if (content.type.equals("photo")) {
                        CanvasPhotoContent photoContent = (CanvasPhotoContent) content;
                        newData.contents.add(photoContent.clone());
                    } else if (content.type.equals("text")) {
                        CanvasTextContent textContent = (CanvasTextContent) content;
                        newData.contents.add(textContent.clone());
                    } else if (content.type.equals("svg")) {
                        CanvasSvgContent svgContent = (CanvasSvgContent) content;
                        newData.contents.add(svgContent.clone());
                    } else if (content.type.equals("mark")) {
                        CanvasMarkContent markContent = (CanvasMarkContent) content;
                        newData.contents.add(markContent.clone());
                    } else if (content.type.equals("group")) {
                        CanvasGroupContent groupContent = (CanvasGroupContent) content;
                        newData.contents.add(groupContent.clone());
                    }
                }
            }
            return newData;
        }
    }
}
