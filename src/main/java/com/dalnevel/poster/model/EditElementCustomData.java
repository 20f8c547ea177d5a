/*
 * Carries an element's custom JSON payload (a type code, a data object and a sticky flag), and
 * parses and writes it with Gson. create registers CustomDataTypeAdapter, which reads customType
 * and uses it to choose the info class to build for data. toJson writes with a plain Gson, so
 * fields are serialized by reflection. An empty or unparsable string gives an instance with
 * customType -1, null data and isSticky false.
 */
package com.dalnevel.poster.model;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public class EditElementCustomData<T> {

    /**
     * Type codes that CustomDataTypeAdapter.readObject uses to choose PhotoEffectInfo,
     * TextEffectInfo or StickyInfo for data.
     */
    public static final int PHOTO_EFFECT = 1;
    public static final int TEXT_EFFECT = 2;
    public static final int STICKY_INFO = 3;// 贴纸类型多加一层{}表示，例如：{"customType":3,"data":{"stickyTagId":1},"isSticky":true}

    /**
     * Matches the default customType value of -1.
     */
    public static int NONE = -1;

    private int customType = -1;
    private T data;
    private boolean isSticky;

    public static <E> EditElementCustomData<E> create(@Nullable String customData) {
        // Null or empty input skips Gson and returns the default instance.
        if (TextUtils.isEmpty(customData)) {
            return new EditElementCustomData<E>();
        }
        try {
            GsonBuilder builder = new GsonBuilder();
            // A type hierarchy adapter also applies to any subclass of EditElementCustomData.
            builder.registerTypeHierarchyAdapter(EditElementCustomData.class, new CustomDataTypeAdapter<E>());
            Gson gson = builder.create();
            // E is erased at runtime, so the token does not fix the data class; the adapter
            // chooses it from customType instead.
            Type type = new TypeToken<EditElementCustomData<E>>() {
            }.getType();
            return gson.fromJson(customData, type);
        } catch (Exception e) {
            return new EditElementCustomData<E>();
        }
    }


    public int getCustomType() {
        return customType;
    }

    public T getData() {
        return data;
    }

    public boolean isSticky() {
        return isSticky;
    }

    public void setCustomType(int customType) {
        this.customType = customType;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setSticky(boolean sticky) {
        isSticky = sticky;
    }

    public String toJson() {
        Gson gson = new Gson();
        // Reflection writes inherited fields too, so a PhotoEffectInfo writes both wordTemplateId
        // and stickyTagId.
        String json = gson.toJson(this);
        Log.d("EditElementCustomData", json);
        return json;
    }

    /**
     * Extends StickyInfo so that a photo effect can also carry a sticker tag id read from the same
     * data object.
     */
    public static class PhotoEffectInfo extends StickyInfo {
        private long wordTemplateId;

        public long getWordTemplateId() {
            return wordTemplateId;
        }

        public void setWordTemplateId(long wordTemplateId) {
            this.wordTemplateId = wordTemplateId;
        }
    }

    public static class TextEffectInfo {
        private long wordTemplateId;

        public long getWordTemplateId() {
            return wordTemplateId;
        }

        public void setWordTemplateId(long wordTemplateId) {
            this.wordTemplateId = wordTemplateId;
        }
    }

    public static class StickyInfo {
        private long stickyTagId;

        public long getStickyTagId() {
            return stickyTagId;
        }

        public void setStickyTagId(long stickyTagId) {
            this.stickyTagId = stickyTagId;
        }
    }

    /*
    由于编辑，需要动态在element中添加数据，必须json databind是可editable，默认的json bind，不能写入，需要单独写
    该类已经在gson中注册，使用Gson的地方就直接通过该类直接处理databind
    注意：目前版本该类只支持单个 {"customType":1,"data":{"wordTemplateId":328264},"isSticky":true} ，
    该类不支持多个element  {"customType":1,"data":[{"wordTemplateId":328264},{"wordTemplateId":328265}],"isSticky":true}
     */
    static class CustomDataTypeAdapter<T> extends TypeAdapter<EditElementCustomData<T>> {

        @Override
        public void write(JsonWriter out, EditElementCustomData<T> value) throws IOException {
            // A fresh Gson without this adapter serializes the value by reflection rather than
            // calling back into write, and its text is inserted as raw JSON.
            Gson gson = new Gson();
            out.jsonValue(gson.toJson(value));
        }

        @Override
        public EditElementCustomData<T> read(JsonReader in) throws IOException {
            // Any key not listed is skipped; malformed JSON still fails, and
            // create() turns that failure into an empty instance.
            in.beginObject();

            T data = null;
            int customType = -1;
            boolean isSticky = false;
            while (in.hasNext()) {
                switch (in.nextName()) {
                    case "customType":
                        customType = in.nextInt();
                        break;
                    case "data":
                        // customType must come before data in the JSON, because readObject picks
                        // the data class from the code read so far.
                        data = readObject(customType, in);
                        break;
                    case "isSticky":
                        isSticky = in.nextBoolean();
                        break;
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();

            EditElementCustomData<T> model = new EditElementCustomData<>();
            model.setCustomType(customType);
            model.setData(data);
            model.setSticky(isSticky);
            return model;
        }

        /**
         * These are unchecked casts, so the result only matches T when the caller's T is the class
         * mapped to customType; codes other than 1, 2 and 3 return null.
         */
        private T readObject(int customType, JsonReader in) throws IOException {
            T data = null;
            switch (customType) {
                case EditElementCustomData.PHOTO_EFFECT:
                    data = (T) readPhotoEffectInfo(in);
                    break;
                case EditElementCustomData.TEXT_EFFECT:
                    data = (T) readTextEffectInfo(in);
                    break;
                case EditElementCustomData.STICKY_INFO:
                    data = (T) readStickyInfo(in);
                    break;
            }
            return data;
        }

        /**
         * Accepts both wordTemplateId and stickyTagId, so sticker data sent under photo effect
         * code 1 keeps its tag id.
         */
        private PhotoEffectInfo readPhotoEffectInfo(JsonReader in) throws IOException {
            PhotoEffectInfo info = new PhotoEffectInfo();
            in.beginObject();
            while (in.hasNext()) {
                switch (in.nextName()) {
                    case "wordTemplateId":
                        info.setWordTemplateId(in.nextLong());
                        break;
                    case "stickyTagId":
                        // 贴纸类型也是一个photoEffect，在photoEffect基础上多一个字段，方便自己读取
                        info.setStickyTagId(in.nextLong());
                        break;
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
            return info;
        }

        /**
         * Reads only stickyTagId into a plain StickyInfo, so code 3 never carries a
         * wordTemplateId.
         */
        private StickyInfo readStickyInfo(JsonReader in) throws IOException {
            in.beginObject();
            StickyInfo info = new StickyInfo();
            while (in.hasNext()) {
                switch (in.nextName()) {
                    case "stickyTagId":
                        // 贴纸类型也是一个photoEffect，在photoEffect基础上多一个字段，方便自己读取
                        info.setStickyTagId(in.nextLong());
                        break;
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
            return info;
        }

        /**
         * Reads only wordTemplateId; any other key, including stickyTagId, is skipped.
         */
        private TextEffectInfo readTextEffectInfo(JsonReader in) throws IOException {
            TextEffectInfo info = new TextEffectInfo();
            in.beginObject();

            while (in.hasNext()) {
                switch (in.nextName()) {
                    case "wordTemplateId":
                        info.setWordTemplateId(in.nextLong());
                        break;
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
            return info;
        }
    }
}
