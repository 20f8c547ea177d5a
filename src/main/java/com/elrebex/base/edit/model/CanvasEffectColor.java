/*
 * Plain holder whose constructor sets four values: two ints for a layer and an index, a type
 * string alongside six type constants, and a colour int. Unlike the other models, it is not
 * Serializable and has no equals or clone.
 */
package com.elrebex.base.edit.model;

/**
 * 用于描述需要处理的颜色和对应的处理类型
 */
public class CanvasEffectColor
{
    public static final String TYPE_EFFECT_COLOR_SOLID = "solid";
    public static final String TYPE_EFFECT_COLOR_GRADIENT = "gradient";
    public static final String TYPE_EFFECT_COLOR_STROKE = "stroke";
    public static final String TYPE_EFFECT_COLOR_SHADOW = "shadow";
    public static final String TYPE_EFFECT_COLOR_BG_SOLID = "background_solid";
    public static final String TYPE_EFFECT_COLOR_BG_GRADIENT = "background_gradient";

    public int layerIndex;
    public String type;
    public int index;
    public int color;

    public CanvasEffectColor(int layerIndex, String type, int index, int color)
    {
        this.layerIndex = layerIndex;
        this.type = type;
        this.index = index;
        this.color = color;
    }
}
