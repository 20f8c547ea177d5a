/*
 * Wraps per-element editor data as a type code, a payload and a sticky flag, read from JSON
 * through a Gson adapter that picks the payload class by type. create registers
 * CustomDataTypeAdapter and parses the string; the adapter reads customType and then decodes data
 * into PhotoEffectInfo, TextEffectInfo or StickyInfo. Because JSON fields may come in any order, a
 * data object seen before customType is buffered and decoded after the whole object is read. An
 * unknown type code leaves the payload null, and toJson writes the fields back with a plain Gson.
 */
package com.elrebex.base.model;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;

public class EditElementCustomData<T>
{
    //白描类型
    public static final int PHOTO_EFFECT = 1;
    //文字模板类型
    public static final int TEXT_EFFECT = 2;
    //贴纸信息
    public static final int STICKY_INFO = 3;
    //默认值
    public static int NONE = -1;
    private T data;
    private boolean isSticky;
    /**
     * -1 means no type; the adapter also starts from -1, so JSON without customType ends with a
     * null payload.
     */
    private int customType = -1;

    /**
     * Null or empty input gives an empty instance with type -1, and any exception during parsing,
     * such as malformed JSON, is caught and gives the same empty instance.
     */
    public static <E> EditElementCustomData<E> create(@Nullable String data)
    {
        if(TextUtils.isEmpty(data))
        {
            return new EditElementCustomData<>();
        }

        EditElementCustomData<E> customData;

        try
        {
            GsonBuilder gsonBuilder = new GsonBuilder();
            //注册适配器
            gsonBuilder.registerTypeHierarchyAdapter(EditElementCustomData.class, new CustomDataTypeAdapter<E>());
            Gson gson = gsonBuilder.create();
            // E is only a type variable here, so the payload class is chosen from customType
            // inside the adapter, not from E.
            Type type = new TypeToken<EditElementCustomData<E>>()
            {
            }.getType();

            customData = gson.fromJson(data, type);

        }
        catch(Exception e)
        {
            customData = new EditElementCustomData<>();
        }

        return customData;
    }

    public int getCustomType()
    {
        return customType;
    }

    public void setCustomType(int customType)
    {
        this.customType = customType;
    }

    public T getData()
    {
        return data;
    }

    public void setData(T data)
    {
        this.data = data;
    }


    public boolean isSticky()
    {
        return isSticky;
    }

    public void setSticky(boolean sticky)
    {
        isSticky = sticky;
    }

    public String toJson()
    {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        Log.d("EditElementCustomData", json);
        return json;
    }

    static class CustomDataTypeAdapter<T> extends TypeAdapter<EditElementCustomData<T>>
    {
        /**
         * Dispatches on the type code, with 1, 2 and 3 each mapped to one reader, and returns null
         * for any other code. The cast is unchecked, so T must match the class chosen for the
         * code.
         */
        private T readObject(int customType, JsonReader in) throws IOException
        {
            T t = null;
            switch(customType)
            {
                case PHOTO_EFFECT:
                    t = (T) readPhotoEffectInfo(in);
                    break;
                case TEXT_EFFECT:
                    t = (T) readTextEffectInfo(in);
                    break;
                case STICKY_INFO:
                    t = (T) readStickyInfo(in);
                    break;
            }
            return t;
        }

        /**
         * Only wordTemplateId is read; any other name is skipped.
         */
        private TextEffectInfo readTextEffectInfo(JsonReader in) throws IOException
        {
            TextEffectInfo textEffectInfo = new TextEffectInfo();
            in.beginObject();
            while(in.hasNext())
            {
                String name = in.nextName();
                switch(name)
                {
                    case "wordTemplateId":
                        textEffectInfo.setWordTemplateId(in.nextLong());
                        break;
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
            return textEffectInfo;
        }

        /**
         * Reads stickyTagId and wordTemplateId; other keys are skipped.
         */
        private PhotoEffectInfo readPhotoEffectInfo(JsonReader in) throws IOException
        {
            PhotoEffectInfo photoEffectInfo = new PhotoEffectInfo();
            in.beginObject();
            while(in.hasNext())
            {
                String name = in.nextName();
                switch(name)
                {
                    case "stickyTagId":
                        photoEffectInfo.setStickyTagId(in.nextLong());
                        break;
                    case "wordTemplateId":
                        photoEffectInfo.setWordTemplateId(in.nextLong());
                        break;
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
            return photoEffectInfo;
        }

        /**
         * Only stickyTagId is read and other keys are skipped, so a photo-effect shaped object
         * yields just its tag ID.
         */
        private StickyInfo readStickyInfo(JsonReader in) throws IOException
        {
            in.beginObject();
            StickyInfo stickyInfo = new StickyInfo();
            while(in.hasNext())
            {
                String name = in.nextName();
                switch(name)
                {
                    case "stickyTagId":
                        stickyInfo.setStickyTagId(in.nextLong());
                        break;
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
            return stickyInfo;
        }

        /**
         * Uses a fresh Gson that does not have this adapter, so customType, data and isSticky are
         * written by reflection, and the resulting text is inserted as a raw value.
         */
        @Override
        public void write(JsonWriter out, EditElementCustomData<T> value) throws IOException
        {
            Gson gson = new Gson();
            String customString = gson.toJson(value);
            out.jsonValue(customString);
        }

        /**
         * Collects fields in any order and skips unknown names. If data comes before customType,
         * the type is still -1 at that point, so the object is held as a JsonElement and decoded
         * after the loop; e.g. {"data":{"stickyTagId":5},"customType":3} yields a StickyInfo with
         * tag ID 5.
         */
        @Override
        public EditElementCustomData<T> read(JsonReader in) throws IOException
        {
            in.beginObject();
            int customType = -1;
            T data = null;
            JsonElement rawData = null;
            boolean isSticky = false;
            while(in.hasNext())
            {
                String name = in.nextName();
                switch(name)
                {
                    case "customType":
                        customType = in.nextInt();
                        break;
                    case "data":
                        if(customType == -1)
                        {
                            rawData = new JsonParser().parse(in);
                        }
                        else
                        {
                            data = readObject(customType, in);
                        }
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
            // Decoding waits until here because customType has its final value only once the whole
            // object has been read.
            if(rawData != null)
            {
                data = readObject(customType, new JsonReader(new StringReader(rawData.toString())));
            }
            EditElementCustomData<T> editElementCustomData = new EditElementCustomData<>();
            editElementCustomData.setCustomType(customType);
            editElementCustomData.setData(data);
            editElementCustomData.setSticky(isSticky);
            return editElementCustomData;
        }
    }

    /**
     * Payload for type 3, and the base class of PhotoEffectInfo, so both carry stickyTagId.
     */
    public static class StickyInfo
    {
        private long stickyTagId;

        public long getStickyTagId()
        {
            return stickyTagId;
        }

        public void setStickyTagId(long stickyTagId)
        {
            this.stickyTagId = stickyTagId;
        }
    }

    /**
     * Payload for type 1: the inherited sticky tag ID plus a word template ID.
     */
    public static class PhotoEffectInfo extends StickyInfo
    {
        private long wordTemplateId;

        public long getWordTemplateId()
        {
            return wordTemplateId;
        }

        public void setWordTemplateId(long wordTemplateId)
        {
            this.wordTemplateId = wordTemplateId;
        }
    }

    /**
     * Payload for type 2; it does not extend the other payloads and holds only a word template ID.
     */
    public static class TextEffectInfo
    {
        private long wordTemplateId;

        public long getWordTemplateId()
        {
            return wordTemplateId;
        }

        public void setWordTemplateId(long wordTemplateId)
        {
            this.wordTemplateId = wordTemplateId;
        }
    }
}
