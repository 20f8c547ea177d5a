/*
 * Describes a fill that is either a solid colour or a gradient made of colour strings, matching
 * stop positions and a direction value. isEnable decides whether a fill will draw. effectEquals
 * lets an absent fill, an empty solid and a malformed gradient all match one another.
 * getGradientCoordinates is a standalone helper that turns an angle into the start and end points
 * of a line across a box. equals and clone give field-by-field comparison and a deep copy.
 */
package com.elrebex.base.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CanvasColour implements Serializable
{
    public final static String COLOR_TYPE_SOLID = "solid";
    public final static String COLOR_TYPE_GRADIENT = "gradient";

    /**
     * isEnable and effectEquals call equals on this field, so a null type throws
     * NullPointerException there.
     */
    public String type;
    public List<String> colors;
    public List<Float> positions;
    //线性渐变参数
    public float direction;

    /**
     * A new instance is solid with null colours, so isEnable returns false until colours are
     * added.
     */
    public CanvasColour()
    {
        type = COLOR_TYPE_SOLID;
        direction = 0;
    }

    /**
     * 判断颜色效果是否一致，没有生效的认为一致
     */
    public static boolean effectEquals(CanvasColour colour1, CanvasColour colour2)
    {
        //都没生效则相等
        if(colour1 == null && colour2 == null)
        {
            return true;
        }

        // With one side null, the other matches only if it is inactive: a solid with no colours,
        // or a gradient that lacks a list or whose colour and position counts differ. Any other
        // type string returns false.
        if(colour1 == null && colour2 != null)
        {
            if(colour2.type.equals(COLOR_TYPE_SOLID) && (null == colour2.colors || colour2.colors.isEmpty()))
            {
                return true;
            }
            else if(colour2.type.equals(COLOR_TYPE_GRADIENT))
            {
                return null == colour2.colors || null == colour2.positions ||
                        colour2.colors.size() != colour2.positions.size();
            }
            else
            {
                return false;
            }
        }

        if(colour1 != null && colour2 == null)
        {
            if(colour1.type.equals(COLOR_TYPE_SOLID) && (null == colour1.colors || colour1.colors.isEmpty()))
            {
                return true;
            }
            else if(colour1.type.equals(COLOR_TYPE_GRADIENT))
            {
                return null == colour1.colors || null == colour1.positions ||
                        colour1.colors.size() != colour1.positions.size();
            }
            else
            {
                return false;
            }
        }

        // When both are non-null and both are inactive by the tests above, they match even across
        // types. For example, a solid with an empty list matches a gradient with 2 colours and 3
        // positions. Otherwise full equals decides.
        if((colour2.type.equals(COLOR_TYPE_SOLID) && (null == colour2.colors || colour2.colors.isEmpty()))
                || (colour2.type.equals(COLOR_TYPE_GRADIENT) && (null == colour2.colors ||
                null == colour2.positions || colour2.colors.size() != colour2.positions.size())))
        {
            if(colour1.type.equals(COLOR_TYPE_SOLID) && (null == colour1.colors || colour1.colors.isEmpty()))
            {
                return true;
            }
            else if(colour1.type.equals(COLOR_TYPE_GRADIENT) && (null == colour1.colors ||
                    null == colour1.positions || colour1.colors.size() != colour1.positions.size()))
            {
                return  true;
            }
        }
        else
        {
            // colour2 is active here, so plain equals applies, and direction must match as well.
            return colour1.equals(colour2);
        }

        return colour1.equals(colour2);
    }

    public boolean isEnable()
    {
        // For a gradient, lists of equal length are enough, so two empty lists count as enabled. A
        // type other than the two constants is never enabled.
        if(type.equals(COLOR_TYPE_SOLID) && null != colors && colors.size() >= 1)
        {
            return true;
        }
        else if(type.equals(COLOR_TYPE_GRADIENT) && null != colors && null != positions && colors.size() == positions.size())
        {
            return true;
        }

        return false;
    }


    /**
     * 获取线性渐变的坐标
     */
    public static float[] getGradientCoordinates(int width, int height, float angle)
    {
        float x1, y1, x2, y2;
        while(angle < 0)
        {
            angle += 360;
        }
        angle  = angle % 360;

        // Only an angle that is NaN or positive infinity becomes NaN after the modulo; it then
        // fails both range tests and keeps these defaults.
        x1 = y1 = 0;
        x2 = width;
        y2 = height;
        if (angle >= 0 && angle < 180)
        {
            if (0 == angle)
            {
                x1 = 0;
                y1 = 0;

                x2 = width;
                y2 = 0;
            }
            else if (90 == angle)
            {
                x1 = 0;
                y1 = height;

                x2 = 0;
                y2 = 0;
            }
            else
            {
                // The line passes through the box centre, from the bottom edge to the top edge.
                // Example: width 100, height 100 and angle 45 give tan 1, so the line runs from
                // (0, 100) to (100, 0). On a square box, angles between 0 and 45 put the ends
                // outside the box.
                float tanAngle = (float) Math.tan(angle / 180f * Math.PI);
                x1 = width / 2f - (height / 2f / tanAngle);
                y1 = height;

                x2 = width / 2f + (height / 2f / tanAngle);
                y2 = 0;
            }
        }
        else if (angle >= 180 && angle < 360)
        {
            if (180 == angle)
            {
                x1 = width;
                y1 = 0;

                x2 = 0;
                y2 = 0;
            }
            else if (270 == angle)
            {
                x1 = 0;
                y1 = 0;

                x2 = 0;
                y2 = height;
            }
            else
            {
                // Mirror case, running from the top edge to the bottom edge. Angle 225 on a 100 by
                // 100 box gives (100, 0) to (0, 100), the reverse of 45.
                float tanAngle = (float)Math.tan(angle / 180f * Math.PI);
                x1 = width / 2f + (height / 2f / tanAngle);
                y1 = 0;

                x2 = width / 2f - (height / 2f / tanAngle);
                y2 = height;
            }
        }

        return new float[]{x1, y1, x2, y2};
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

        CanvasColour that = (CanvasColour) o;

        return TextUtils.equals(type, that.type) &&
                (colors == that.colors || (colors != null && colors.equals(that.colors))) &&
                (positions == that.positions || (positions != null && positions.equals(that.positions))) &&
                direction == that.direction;
    }

    @Override
    public CanvasColour clone()
    {
        CanvasColour colour = new CanvasColour();
        colour.type = this.type;

        // Colour strings and Float positions are immutable, so copying their references into new
        // lists yields an independent copy.
        if(this.colors != null)
        {
            colour.colors = new ArrayList<>();
            for(String color: this.colors)
            {
                colour.colors.add(color);
            }
        }

        if(this.positions != null)
        {
            colour.positions = new ArrayList<>();
            for(Float posision: this.positions)
            {
                colour.positions.add(posision);
            }
        }

        colour.direction = this.direction;
        return colour;
    }
}
