/*
 * Models a canvas background as nested parts (colour, texture, frame, stroke, shadow, effect
 * layers and transform) plus a float list, a mask URI and custom data. getImageList and
 * replaceImagePrefix apply the same filter to the same four sources in the same order: texture,
 * frame, effect-layer textures, then mask. As a result, the URIs one collects are exactly those
 * the other rewrites. equals compares every field by value, and clone builds a deep copy by
 * cloning each part and copying lists element by element.
 */
package com.elrebex.base.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.elrebex.base.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CanvasBackground implements Serializable
{
    public List<Float> expandSize;
    public CanvasColour colour;
    public CanvasTexture texture;
    public CanvasFrame frame;
    public CanvasStroke stroke;
    public CanvasShadow shadow;
    public List<CanvasEffectLayer> effectLayers;
    /**
     * Stays null unless set; when it is present, the Serializer trims its JSON object.
     */
    public CanvasTransform transform = null;
    public String maskURI;
    public String customData;


    /**
     * 序列化时去掉transform中的宽高
     */
    public static class Serializer implements JsonSerializer<CanvasBackground>
    {
        @Override
        public JsonElement serialize(CanvasBackground src, Type typeOfSrc, JsonSerializationContext context)
        {
            // Calling context.serialize on src would route back into this same serializer and
            // recurse. A fresh default Gson avoids that, so the nested parts get Gson's plain
            // reflective form.
            JsonElement jsonElement = new Gson().toJsonTree(src);
            // Default Gson leaves out null fields, so the transform key exists only when transform
            // is non-null.
            if(jsonElement.getAsJsonObject().has("transform"))
            {
                JsonObject imageJsonObject = jsonElement.getAsJsonObject().get("transform").getAsJsonObject();
                // Removing a key that is absent does nothing, so a transform object without these
                // keys passes through unchanged.
                imageJsonObject.remove("width");
                imageJsonObject.remove("height");
            }
            return jsonElement;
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

        CanvasBackground that = (CanvasBackground) o;

        // Each object field matches when both sides hold the same reference, which covers both
        // being null, or when this side is non-null and its equals agrees. TextUtils.equals gives
        // the same null handling for the two strings.
        return (expandSize == that.expandSize || (expandSize != null && expandSize.equals(that.expandSize)))
                && (colour == that.colour || (colour != null && colour.equals(that.colour)))
                && (texture == that.texture || (texture != null && texture.equals(that.texture)))
                && (frame == that.frame || (frame != null && frame.equals(that.frame)))
                && (stroke == that.stroke || (stroke != null && stroke.equals(that.stroke)))
                && (shadow == that.shadow || (shadow != null && shadow.equals(that.shadow)))
                && (effectLayers == that.effectLayers || (effectLayers != null && effectLayers.equals(that.effectLayers)))
                && (transform == that.transform || (transform != null && transform.equals(that.transform)))
                && TextUtils.equals(this.maskURI, that.maskURI)
                && TextUtils.equals(this.customData, that.customData);
    }

    /**
     * Returns every URI from an enabled part that starts with one of the given prefixes, in the
     * order texture, frame, effect layers, mask. Duplicates are kept, and the list is empty when
     * nothing matches.
     */
    public List<String> getImageList(String[] highResolutionImagePrefix)
    {
        List<String> imageList = new ArrayList<>();
        if(null != this.texture && this.texture.isEnable() &&
                StringUtils.startsWithAny(this.texture.uri, highResolutionImagePrefix))
        {
            imageList.add(this.texture.uri);
        }

        if(null != this.frame && this.frame.isEnable() &&
                StringUtils.startsWithAny(this.frame.uri, highResolutionImagePrefix))
        {
            imageList.add(this.frame.uri);
        }

        // Layers are scanned in list order, and only each layer's texture is checked; layer mask
        // URIs are never collected.
        if(null != this.effectLayers && !this.effectLayers.isEmpty())
        {
            for(CanvasEffectLayer effectLayer : this.effectLayers)
            {
                if(null != effectLayer.texture && effectLayer.texture.isEnable() &&
                    StringUtils.startsWithAny(effectLayer.texture.uri, highResolutionImagePrefix))
                {
                    imageList.add(effectLayer.texture.uri);
                }
            }
        }

        // The mask has no enable flag, so the prefix test alone decides.
        if(StringUtils.startsWithAny(this.maskURI, highResolutionImagePrefix))
        {
            imageList.add(this.maskURI);
        }

        return imageList;
    }

    /**
     * Rewrites in place each URI that getImageList would return, setting it to prefix followed by
     * StringUtils.getFileName of the old URI. Keep its conditions in step with getImageList so the
     * collected set and the rewritten set stay the same.
     */
    public void replaceImagePrefix(String[] highResolutionImagePrefix, String prefix)
    {
        if(null != this.texture && this.texture.isEnable() &&
                StringUtils.startsWithAny(this.texture.uri, highResolutionImagePrefix))
        {
            this.texture.uri = prefix + StringUtils.getFileName(this.texture.uri);
        }

        if(null != this.frame && this.frame.isEnable() &&
                StringUtils.startsWithAny(this.frame.uri, highResolutionImagePrefix))
        {
            this.frame.uri = prefix + StringUtils.getFileName(this.frame.uri);
        }

        if(null != this.effectLayers && !this.effectLayers.isEmpty())
        {
            for(CanvasEffectLayer effectLayer : this.effectLayers)
            {
                if(null != effectLayer.texture && effectLayer.texture.isEnable() &&
                        StringUtils.startsWithAny(effectLayer.texture.uri, highResolutionImagePrefix))
                {
                    effectLayer.texture.uri = prefix + StringUtils.getFileName(effectLayer.texture.uri);
                }
            }
        }

        if(StringUtils.startsWithAny(this.maskURI, highResolutionImagePrefix))
        {
            this.maskURI = prefix + StringUtils.getFileName(this.maskURI);
        }
    }

    @Override
    public CanvasBackground clone()
    {
        // Builds a new instance field by field rather than through Object.clone, so every nested
        // part and list becomes a separate copy.
        CanvasBackground canvasBackground = new CanvasBackground();

        if(this.expandSize != null)
        {
            canvasBackground.expandSize = new ArrayList<>();
            // Each Float is unboxed to float and boxed again, so a null entry throws
            // NullPointerException.
            for(float size: this.expandSize)
            {
                canvasBackground.expandSize.add(size);
            }
        }

        if(this.colour != null)
        {
            canvasBackground.colour = this.colour.clone();
        }

        if(this.texture != null)
        {
            canvasBackground.texture = this.texture.clone();
        }

        if(this.frame != null)
        {
            canvasBackground.frame = this.frame.clone();
        }

        if(this.stroke != null)
        {
            canvasBackground.stroke = this.stroke.clone();
        }

        if(this.shadow != null)
        {
            canvasBackground.shadow = this.shadow.clone();
        }

        if(this.effectLayers != null)
        {
            canvasBackground.effectLayers = new ArrayList<>();
            for(CanvasEffectLayer effectLayer: this.effectLayers)
            {
                canvasBackground.effectLayers.add(effectLayer.clone());
            }
        }

        if(this.transform != null)
        {
            canvasBackground.transform = this.transform.clone();
        }

        // Strings are immutable, so sharing these references leaves the copy independent of the
        // original.
        canvasBackground.maskURI = this.maskURI;
        canvasBackground.customData = this.customData;

        return canvasBackground;
    }
}
