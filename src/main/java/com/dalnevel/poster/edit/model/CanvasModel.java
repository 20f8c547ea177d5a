/*
 * Top-level canvas document: version, platform and a CanvasData holding the size, the background
 * and the content list. It is loaded from a JSON file or string through Gson with a custom
 * CanvasContent deserializer, and written back through toJsonString with custom serializers.
 * getImageList collects image paths that start with given prefixes, and replaceImagePrefix
 * rewrites them; both walk the background and then each content, with groups passing the work on
 * to their members. clone copies data through CanvasData.clone.
 */
package com.dalnevel.poster.edit.model;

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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CanvasModel implements Serializable {
    public static final String TAG = "CanvasModel";

    public String version;
    public String platform = "android";
    public CanvasData data;

    /**
     * Returns null when the file does not exist. A read failure is printed and whatever text was
     * read is still parsed; if nothing was read, the empty string makes parseFromJsonString return
     * null.
     */
    public static CanvasModel parseFromJsonFile(String jsonFile) {
        File file = new File(jsonFile);
        if (!file.exists()) {
            Log.e(TAG, "json file isn't exists!!!");
            return null;
        }

        StringBuilder sb = new StringBuilder();
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // Uses the platform default charset. Lines are joined without their line breaks, which
            // JSON allows outside string literals.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while (null != (line = reader.readLine())) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the underlying stream also covers the reader wrapped around it.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }

        return CanvasModel.parseFromJsonString(sb.toString());
    }

    /**
     * Returns null for null or empty input. Malformed JSON is not caught here, so Gson's parse
     * exception reaches the caller.
     */
    public static CanvasModel parseFromJsonString(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            Log.e(TAG, "json data is invalid!!!");
            return null;
        }

        // With the adapter registered, CanvasContent values are read by CanvasContent.Deserialiser
        // and not by Gson's default reflection.
        GsonBuilder builder = new GsonBuilder();
        // 自定义反序列化
        builder.registerTypeAdapter(CanvasContent.class, new CanvasContent.Deserialiser());
        Gson gson = builder.create();
        if (null == gson) {
            return null;
        }

        return gson.fromJson(jsonData, CanvasModel.class);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CanvasModel that = (CanvasModel) obj;

        // version and platform are compared as strings, where two nulls count as equal, and data
        // by its own equals.
        return TextUtils.equals(this.version, that.version) &&
                TextUtils.equals(this.platform, that.platform) &&
                (this.data == that.data || (null != this.data && this.data.equals(that.data)));
    }

    // 获取使用的图片素材列表
    public List<String> getImageList(String[] bindPrefixes) {
        // Returns null, not an empty list, when there is no data, so callers must check.
        if (null == this.data) {
            return null;
        }

        // Background images come first, then each content's images in list order; a content whose
        // type is not one of the five handled here is skipped.
        List<String> list = new ArrayList<>();
        // 背景
        if (null != this.data.background) {
            list.addAll(this.data.background.getImageList(bindPrefixes));
        }
        // 内容
        if (null != this.data.contents) {
            for (CanvasContent content : this.data.contents) {
                if (content.type.equals("photo")) {
                    list.addAll(((CanvasPhotoContent) content).getImageList(bindPrefixes));
                } else if (content.type.equals("text")) {
                    list.addAll(((CanvasTextContent) content).getImageList(bindPrefixes));
                } else if (content.type.equals("svg")) {
                    list.addAll(((CanvasSvgContent) content).getImageList(bindPrefixes));
                } else if (content.type.equals("mark")) {
                    list.addAll(((CanvasMarkContent) content).getImageList(bindPrefixes));
                } else if (content.type.equals("group")) {
                    list.addAll(((CanvasGroupContent) content).getImageList(bindPrefixes));
                }
            }
        }

        return list;
    }

    // 替换模板中图片路径的前缀
    public void replaceImagePrefix(String[] bindPrefixes, String prefix) {
        if (null == this.data) {
            return;
        }
        // 背景
        if (null != this.data.background) {
            this.data.background.replaceImagePrefix(bindPrefixes, prefix);
        }
        // 内容
        if (null != this.data.contents) {
            // Paths are rewritten in place on this model, so clone first if the original paths are
            // still needed.
            for (CanvasContent content : this.data.contents) {
                if (content.type.equals("photo")) {
                    ((CanvasPhotoContent) content).replaceImagePrefix(bindPrefixes, prefix);
                } else if (content.type.equals("text")) {
                    ((CanvasTextContent) content).replaceImagePrefix(bindPrefixes, prefix);
                } else if (content.type.equals("svg")) {
                    ((CanvasSvgContent) content).replaceImagePrefix(bindPrefixes, prefix);
                } else if (content.type.equals("mark")) {
                    ((CanvasMarkContent) content).replaceImagePrefix(bindPrefixes, prefix);
                } else if (content.type.equals("group")) {
                    ((CanvasGroupContent) content).replaceImagePrefix(bindPrefixes, prefix);
                }
            }
        }
    }

    // 保存模板到Json文件
    public boolean saveToJsonFile(String jsonFile) {
        // Returns false for an empty path, an empty JSON string or any write error, and true only
        // after the whole string has been written.
        if (TextUtils.isEmpty(jsonFile)) {
            return false;
        }

        // 转成Json字符串
        String jsonStr = toJsonString();
        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }

        // 写到文件
        // The stream is closed whether or not write succeeds.
        try (OutputStream outputStream = new FileOutputStream(jsonFile)) {
            // getBytes uses the platform default charset, the same as the reader in
            // parseFromJsonString's file loader.
            outputStream.write(jsonStr.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    // 转成Json字符串
    public String toJsonString() {
        // 平台
        this.platform = "android";

        // platform has just been overwritten to android on this object, so serializing changes the
        // model even if it was loaded with another value. serializeSpecialFloatingPointValues lets
        // NaN and infinite floats be written instead of making Gson throw.
        GsonBuilder builder = new GsonBuilder().serializeSpecialFloatingPointValues();
        // 自定义序列化
        builder.registerTypeAdapter(CanvasBackground.class, new CanvasBackground.Serializer());
        // Background and content values are written by their own Serializer classes instead of
        // Gson's reflection.
        builder.registerTypeAdapter(CanvasContent.class, new CanvasContent.Serializer());
        // 构造Gson
        Gson gson = builder.create();

        return gson.toJson(this);
    }

    @Override
    public CanvasModel clone() {
        // Strings are shared, and data is deep-copied through CanvasData.clone.
        CanvasModel canvasModel = new CanvasModel();
        canvasModel.version = this.version;
        canvasModel.platform = this.platform;
        if (null != this.data) {
            canvasModel.data = this.data.clone();
        }

        return canvasModel;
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
            CanvasData that = (CanvasData) obj;

            // contents uses List.equals, so two canvases holding the same elements in a different
            // order are unequal.
            return this.width == that.width &&
                    this.height == that.height &&
                    TextUtils.equals(this.customData, that.customData) &&
                    (this.background == that.background || (null != this.background && this.background.equals(that.background))) &&
                    (this.contents == that.contents || (null != this.contents && this.contents.equals(that.contents)));
        }

        @Override
        public CanvasData clone() {
            // Contents are cloned by type, as in CanvasGroupContent.clone. Groups are cloned
            // together with their members, and contents of unknown type are left out of the copy.
            CanvasData data = new CanvasData();
            data.width = this.width;
            data.height = this.height;
            data.customData = this.customData;
            if (null != this.background) {
                data.background = this.background.clone();
            }
            if (null != this.contents) {
                data.contents = new ArrayList<>();
                for (CanvasContent content : this.contents) {
                    if (content.type.equals("photo")) {
                        data.contents.add(((CanvasPhotoContent) content).clone());
                    } else if (content.type.equals("text")) {
                        data.contents.add(((CanvasTextContent) content).clone());
                    } else if (content.type.equals("svg")) {
                        data.contents.add(((CanvasSvgContent) content).clone());
                    } else if (content.type.equals("mark")) {
                        data.contents.add(((CanvasMarkContent) content).clone());
                    } else if (content.type.equals("group")) {
                        data.contents.add(((CanvasGroupContent) content).clone());
                    }
                }
            }

            return data;
        }
    }
}
