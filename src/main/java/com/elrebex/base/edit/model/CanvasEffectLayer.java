/*
 * One extra effect layer: an offset plus its own colour, stroke, shadow, texture and mask, all
 * zero or null by default. effectEquals asks whether two layers look the same by delegating to
 * each part's effectEquals. equals is an exact field comparison, and clone makes a deep copy
 * through each part's clone.
 */
package com.elrebex.base.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class CanvasEffectLayer implements Serializable
{
    /**
     * effectEquals ignores the offset, so layers that differ only in dx or dy are effect-equal but
     * not equal.
     */
    public float dx = 0;
    public float dy = 0;
    public CanvasColour colour = null;
    public CanvasStroke stroke = null;
    public CanvasShadow shadow = null;
    public CanvasTexture texture = null;
    public String maskURI = null;


    /**
     * 判断效果是否一致，都没生效或则判为一致
     */
    public static boolean effectEquals(CanvasEffectLayer effectLayer1, CanvasEffectLayer effectLayer2)
    {
        if(effectLayer1 == null && effectLayer2 == null)
        {
            return true;
        }

        // Any enabled part skips the nested checks and falls through to the final return false.
        if(effectLayer1 == null && effectLayer2 != null)
        {
            if(effectLayer2.stroke == null || !effectLayer2.stroke.isEnable())
            {
                if(effectLayer2.colour == null || !effectLayer2.colour.isEnable())
                {
                    if(effectLayer2.shadow == null || !effectLayer2.shadow.isEnable())
                    {
                        if(effectLayer2.texture == null || !effectLayer2.texture.isEnable())
                        {
                            if((TextUtils.isEmpty(effectLayer2.maskURI)))
                            {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        else if(effectLayer1 != null && effectLayer2 == null)
        {
            if(effectLayer1.stroke == null || !effectLayer1.stroke.isEnable())
            {
                if(effectLayer1.colour == null || !effectLayer1.colour.isEnable())
                {
                    if(effectLayer1.shadow == null || !effectLayer1.shadow.isEnable())
                    {
                        if(effectLayer1.texture == null || !effectLayer1.texture.isEnable())
                        {
                            if((TextUtils.isEmpty(effectLayer1.maskURI)))
                            {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        else if(CanvasStroke.effectEquals(effectLayer1.stroke, effectLayer2.stroke) &&
                CanvasColour.effectEquals(effectLayer1.colour, effectLayer2.colour) &&
                CanvasShadow.effectEquals(effectLayer1.shadow, effectLayer2.shadow) &&
                CanvasTexture.effectEquals(effectLayer1.texture, effectLayer2.texture) &&
                TextUtils.equals(effectLayer1.maskURI, effectLayer2.maskURI))
        {
            // Reached only when all four parts are effect-equal and the masks match by
            // TextUtils.equals. A null mask and an empty one do not match here, though both count
            // as no mask when one layer is null.
            return true;
        }
        return false;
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

        CanvasEffectLayer that = (CanvasEffectLayer) o;

        // Unlike effectEquals, this includes dx and dy and compares parts with their own equals.
        return dx == that.dx &&
                dy == that.dy &&
                (colour == that.colour || (colour != null && colour.equals(that.colour))) &&
                (stroke == that.stroke || (stroke != null && stroke.equals(that.stroke))) &&
                (shadow == that.shadow || (shadow != null && shadow.equals(that.shadow))) &&
                (texture == that.texture || (texture != null && texture.equals(that.texture))) &&
                TextUtils.equals(maskURI, that.maskURI);
    }

    @Override
    public CanvasEffectLayer clone()
    {
        CanvasEffectLayer effectLayer = new CanvasEffectLayer();
        effectLayer.dx = this.dx;
        effectLayer.dy = this.dy;

        if(this.colour != null)
        {
            effectLayer.colour = this.colour.clone();
        }

        if(this.stroke != null)
        {
            effectLayer.stroke = this.stroke.clone();
        }

        if(this.shadow != null)
        {
            effectLayer.shadow = this.shadow.clone();
        }

        if(this.texture != null)
        {
            effectLayer.texture = this.texture.clone();
        }

        // Strings are immutable, so the mask reference is shared.
        effectLayer.maskURI = this.maskURI;
        return effectLayer;
    }
}
