/*
 * Base model for one canvas item, tagged by a type string and carrying the shared name, z-order,
 * opacity, transform and custom data. The Deserialiser reads type and has Gson build the matching
 * subclass. The Serializer writes the runtime object with plain Gson and then edits the resulting
 * tree. adjustScaleAndPosition multiplies the transform's position and scale factors, then shifts
 * the position.
 */
package com.elrebex.base.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;

public class CanvasContent implements Serializable
{
    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_SVG = "svg";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_MARK = "mark";
    public static final String TYPE_GROUP = "group";

    public String type;
    public String name;
    public int zorder = 0;
    public float opacity = 1.0f;
    public CanvasTransform transform = null;
    public String customData;

    /**
     * Example: left 10, top 20, scale 2 and offsets 5 and 7 give left 25 and top 47, with scaleX
     * and scaleY doubled. A missing transform is created first, so the result starts from a fresh
     * CanvasTransform's values.
     */
    public void adjustScaleAndPosition(float scale, float baseDx, float baseDy)
    {
        //transform可能没有设置
        if(transform == null)
        {
            transform = new CanvasTransform();
        }

        transform.left = transform.left * scale + baseDx;
        transform.top = transform.top * scale + baseDy;
        transform.scaleX *= scale;
        transform.scaleY *= scale;
    }

    /**
     * 序列化时按类型去掉不需要的字段
     */
    public static class Serializer implements JsonSerializer<CanvasContent>
    {
        @Override
        public JsonElement serialize(CanvasContent src, Type typeOfSrc, JsonSerializationContext context)
        {
            // toJsonTree(Object) uses the runtime class, so subclass fields are included, and a
            // fresh Gson avoids re-entering this serializer. src.type must be non-null.
            JsonElement jsonElement = new Gson().toJsonTree(src);
            if(src.type.equals(TYPE_GROUP))
            {
                jsonElement.getAsJsonObject().remove("transform");
                jsonElement.getAsJsonObject().remove("zorder");
                // Group JSON must carry a members array here. Default Gson leaves out a null
                // field, and get would then return null.
                JsonArray membersArray = jsonElement.getAsJsonObject().get("members").getAsJsonArray();
                for(JsonElement member : membersArray)
                {
                    // Members were written by the plain Gson above rather than by this class, so
                    // each one gets only the imageTransform trimming, whatever its type.
                    filterImageTransform(member);
                }
            }
            else if(src.type.equals(TYPE_PHOTO))
            {
                filterImageTransform(jsonElement);
            }
            else if(src.type.equals(TYPE_SVG) || src.type.equals(TYPE_MARK))
            {
                // Text content and unknown types pass through unchanged.
                jsonElement.getAsJsonObject().remove("imageTransform");
            }

            return jsonElement;
        }

        /**
         * Does nothing when imageTransform was null and so was left out by Gson.
         */
        private void filterImageTransform(JsonElement jsonElement)
        {
            if(!jsonElement.getAsJsonObject().has("imageTransform"))
            {
                return;
            }

            JsonObject imageJsonObject = jsonElement.getAsJsonObject().get("imageTransform").getAsJsonObject();
            imageJsonObject.remove("width");
            imageJsonObject.remove("height");
        }
    }

    /**
     * Returns null instead of throwing when type is missing or unknown.
     */
    public static class Deserialiser implements JsonDeserializer
    {
        @Override
        public CanvasContent deserialize(JsonElement json, Type typeOfT, final JsonDeserializationContext context) throws JsonParseException
        {
            CanvasContent component = null;
            Class<? extends CanvasContent> clz = null;
            Gson gson = null;
            JsonObject jsonObject = json.getAsJsonObject();
            // getAsJsonObject has already thrown for a non-object element, so the real test here
            // is whether type is present.
            if(jsonObject.isJsonObject() && jsonObject.has("type"))
            {
                String type = jsonObject.getAsJsonPrimitive("type").getAsString();
                if((clz = getModelClassByType(type)) != null)
                {
                    // A group is parsed with this deserializer registered, so any field inside it
                    // declared as CanvasContent is resolved by type again, at any nesting depth.
                    // Other types use plain Gson.
                    if(CanvasGroupContent.class == clz)
                    {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.registerTypeAdapter(CanvasContent.class, new Deserialiser());
                        gson = gsonBuilder.create();
                    }
                    else
                    {
                        gson = new Gson();
                    }
                    if(gson != null)
                    {
                        component = gson.fromJson(json, clz);
                    }
                }
            }
            return component;
        }

        private Class<? extends CanvasContent> getModelClassByType(String type)
        {
            Class<? extends CanvasContent> clz = null;
            // Match is exact and case-sensitive against the constants.
            if (type.equals(TYPE_PHOTO))
            {
                clz = CanvasPhotoContent.class;
            }
            else if (type.equals(TYPE_SVG))
            {
                clz = CanvasSvgContent.class;
            }
            else if (type.equals(TYPE_TEXT))
            {
                clz = CanvasTextContent.class;
            }
            else if (type.equals(TYPE_MARK))
            {
                clz = CanvasMarkContent.class;
            }
            else if (type.equals(TYPE_GROUP))
            {
                clz = CanvasGroupContent.class;
            }
            return clz;
        }
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if(this == o)
        {
            return true;
        }

        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        CanvasContent that = (CanvasContent) o;

        // Compares only the fields declared here; the getClass check keeps instances of different
        // subclasses unequal.
        return TextUtils.equals(this.type, that.type) &&
                TextUtils.equals(this.name, that.name) &&
                this.zorder == that.zorder &&
                this.opacity == that.opacity &&
                (this.transform == that.transform || (this.transform != null && this.transform.equals(that.transform))) &&
                TextUtils.equals(this.customData, that.customData);
    }
}
