/*
 * Holds a canvas effect style: a text size adjustment, a list of image size adjustments, a
 * background, a frame and an ordered list of effect layers. It supports value equality and deep
 * copying. getEffectStyleColors flattens every editable color into CanvasEffectColor entries, and
 * modifyEffectStyleColor takes one such entry back and writes its color into the matching layer or
 * background, so both must agree on a layer numbering that starts at -1. toJsonString serializes
 * the style with Gson, but returns an empty string when the style shows no visible effect.
 */
package com.elrebex.base.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.elrebex.base.util.FormatUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CanvasEffectStyle implements Serializable
{
    public float textAdjustSize = 0;   //文字调整大小
    public List<Float> imageAdjustSize; //图片调整大小

    public CanvasBackground background; //背景
    public CanvasFrame frame; //边框
    public List<CanvasEffectLayer> effects; //图层

    @Override
    public boolean equals(@Nullable Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }

        CanvasEffectStyle style = (CanvasEffectStyle) obj;
        // Each reference field matches when both sides hold the same reference (including both
        // null) or when this side is non-null and its equals agrees; floats use ==, so 0.0f equals
        // -0.0f but NaN never equals itself.
        return textAdjustSize == style.textAdjustSize
                && (imageAdjustSize == style.imageAdjustSize || (imageAdjustSize != null && imageAdjustSize.equals(style.imageAdjustSize)))
                && (background == style.background || (background != null && background.equals(style.background)))
                && (frame == style.frame || (frame != null && frame.equals(style.frame)))
                && (effects == style.effects || (effects != null && effects.equals(style.effects)));
    }

    @Override
    public CanvasEffectStyle clone()
    {
        // Deep copy: lists are rebuilt and background, frame and each layer are cloned, so editing
        // colors on the copy leaves this instance untouched, while null fields stay null.
        CanvasEffectStyle temp = new CanvasEffectStyle();
        temp.textAdjustSize = textAdjustSize;
        if (imageAdjustSize != null)
        {
            temp.imageAdjustSize = new ArrayList<>();
            for (Float adjust : imageAdjustSize)
            {
                temp.imageAdjustSize.add(adjust);
            }
        }

        if (background != null)
        {
            temp.background = background.clone();
        }

        if (frame != null)
        {
            temp.frame = frame.clone();
        }

        if (effects != null)
        {
            temp.effects = new ArrayList<>();
            for (CanvasEffectLayer effectLayer : effects)
            {
                temp.effects.add(effectLayer.clone());
            }
        }

        return temp;
    }

    public List<CanvasEffectColor> getEffectStyleColors()
    {
        List<CanvasEffectColor> effectColorList = new ArrayList<>();
        if (effects != null)
        {
            // Layer numbers start at -1, so the first layer in effects is reported as -1, the
            // second as 0, and so on; modifyEffectStyleColor adds 1 to get back to a list index.
            // Example: with three layers, colors from effects.get(2) carry layerIndex 1.
            int layerIndex = -1;
            for (CanvasEffectLayer layer : effects)
            {
                //待用色：首个图层，或设置了偏移的后续图层才提供；带纹理的图层除外
                if (layer.colour != null && layer.colour.isEnable()
                        && (-1 == layerIndex
                        || layerIndex != -1
                        && (!(layer.dx == 0f && layer.dy == 0f))))
                {
                    // Stroke and shadow below are still reported for a textured layer; only its
                    // fill colors are left out.
                    if (layer.texture == null || !layer.texture.isEnable())
                    {
                        // A solid fill exposes only colors.get(0) at index 0, while a gradient
                        // exposes every stop with its list position as index, so a three-stop
                        // gradient yields indices 0, 1 and 2; any other type string adds nothing.
                        switch (layer.colour.type)
                        {
                            case "solid":
                                effectColorList.add(new CanvasEffectColor(layerIndex, "solid", 0, FormatUtils.toColorInt(layer.colour.colors.get(0))));
                                break;
                            case "gradient":
                                for (int i = 0; i < layer.colour.colors.size(); ++i)
                                {
                                    effectColorList.add(new CanvasEffectColor(layerIndex, "gradient", i, FormatUtils.toColorInt(layer.colour.colors.get(i))));
                                }
                                break;
                        }
                    }
                }

                //描边
                if (layer.stroke != null && layer.stroke.isEnable())
                {
                    // Unlike fills, stroke and shadow colors are listed for every layer that has
                    // them enabled, whatever its offset or texture.
                    effectColorList.add(new CanvasEffectColor(layerIndex, "stroke", 0, FormatUtils.toColorInt(layer.stroke.color)));
                }

                //阴影
                if (layer.shadow != null && layer.shadow.isEnable())
                {
                    effectColorList.add(new CanvasEffectColor(layerIndex, "shadow", 0, FormatUtils.toColorInt(layer.shadow.color)));
                }

                // Incremented last so every color from one layer carries the same number.
                ++layerIndex;
            }
        }

        //背景色
        if (background != null && background.colour != null)
        {
            // Background colors also carry layerIndex -1, like the first layer; only the
            // background_ type prefix keeps them apart.
            switch (background.colour.type)
            {
                case "solid":
                    effectColorList.add(new CanvasEffectColor(-1, "background_solid", 0, FormatUtils.toColorInt(background.colour.colors.get(0))));
                    break;
                case "gradient":
                    for (int i = 0; i < background.colour.colors.size(); ++i)
                    {
                        effectColorList.add(new CanvasEffectColor(-1, "background_gradient", i, FormatUtils.toColorInt(background.colour.colors.get(i))));
                    }
                    break;
            }
        }

        return effectColorList;
    }

    public boolean modifyEffectStyleColor(CanvasEffectColor effectColor)
    {
        if (effectColor == null)
        {
            return false;
        }

        // Converted once up front, and every branch below stores this same hex string.
        String hexColor = FormatUtils.toHexColor(effectColor.color, true);
        //使用记录颜色的layer作为图层
        if (effects != null && !effects.isEmpty())
        {
            //layerIndex从-1开始计数，对应effects中的下标需加1
            CanvasEffectLayer targetLayer = (effectColor.layerIndex + 1 >= 0 && effectColor.layerIndex + 1 < effects.size()) ? effects.get(effectColor.layerIndex + 1) : null;
            // A layerIndex that maps outside effects leaves all layers unchanged, e.g. layerIndex
            // 3 with four layers gives list index 4, which is out of range.
            if (targetLayer != null)
            {
                if (effectColor.type.equals("solid")
                        || effectColor.type.equals("gradient"))
                {
                    // The colors list is never grown, so a stop index at or past its end changes
                    // nothing.
                    if (targetLayer.colour != null && targetLayer.colour.colors != null && effectColor.index < targetLayer.colour.colors.size())
                    {
                        targetLayer.colour.colors.set(effectColor.index, hexColor);
                    }
                }
                else if (effectColor.type.equals("stroke"))
                {
                    if (targetLayer.stroke != null)
                    {
                        targetLayer.stroke.color = hexColor;
                    }
                }
                else if (effectColor.type.equals("shadow"))
                {
                    if (targetLayer.shadow != null)
                    {
                        targetLayer.shadow.color = hexColor;
                    }
                }
            }
        }
        //使用记录颜色的background作为背景
        if (background != null && (effectColor.type.equals("background_solid") || effectColor.type.equals("background_gradient")))
        {
            // Background entries are matched by type alone; their layerIndex plays no part.
            if (background.colour != null && background.colour.colors != null && effectColor.index < background.colour.colors.size())
            {
                background.colour.colors.set(effectColor.index, hexColor);
            }
        }

        // True for any non-null entry, even when nothing was written because the target was
        // missing or the index was out of range.
        return true;
    }

    public String toJsonString()
    {
        //当设置了背景色、边框，或图层不止一层、或首层有数据的时候，返回json
        if ((background == null || background.colour == null || !background.colour.isEnable())
                && (frame == null || TextUtils.isEmpty(frame.uri))
                && (effects == null || 1 == effects.size()
                && (effects.get(0).colour == null || !effects.get(0).colour.isEnable())
                && (effects.get(0).stroke == null || !effects.get(0).stroke.isEnable())
                && (effects.get(0).shadow == null || !effects.get(0).shadow.isEnable())
                && (effects.get(0).texture == null || !effects.get(0).texture.isEnable())
                && TextUtils.isEmpty(effects.get(0).maskURI)))
        {
            // Callers get an empty string, not JSON, for a default-looking style. That means no
            // background color, no frame image and either no layer list or a single layer with no
            // enabled fill, stroke, shadow or texture and no mask.
            return "";
        }

        // Also reached for an empty non-null effects list, since only a null list or exactly one
        // plain layer counts as default; Gson then serializes the public fields reflectively,
        // nested objects included.
        return new Gson().toJson(this);
    }
}
