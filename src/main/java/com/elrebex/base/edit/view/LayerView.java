/*
 * Computes how far a view must grow past its content rectangle so that mask outlines, shadows and
 * a downward effect fit, then sizes the view to the content plus that margin. The setters only
 * store styling fields. updateExpandSize copies those fields into a default Layer, runs
 * calculateExpandSize on it and on each added sub-layer, and keeps the largest left, top, right
 * and bottom margins in expandSize. remeasure must run after the plain setters before their values
 * change the size; setContentSize triggers it itself. Subclasses read contentWidth, contentHeight
 * and expandSize when they draw.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LayerView extends View
{
    protected int measuredWidth = 0;
    protected int measuredHeight = 0;
    protected float contentWidth = 0;
    protected float contentHeight = 0;
    // 边框
    protected int borderType = 0;
    protected int[] borderColors = null;
    protected float[] borderRadii = null;
    protected float borderWidth = 0;
    // 镂空遮罩
    protected int maskMode = 0;
    protected float maskSize = 0;
    protected int maskGravity = 0;
    // 阴影
    protected float offsetX = 0;
    protected float offsetY = 0;
    /**
     * A negative radius means no shadow; calculateExpandSize adds shadow margin only when the
     * radius is zero or more.
     */
    protected float shadowRadius = -1;
    protected int shadowPadding = 0;
    // 附加图片
    protected int extraType = 0;
    protected Bitmap extraBitmap = null;
    // 效果
    protected float effectX = 0;
    protected float effectScale = 1;
    protected float effectAlpha = 0;

    // 子图层
    protected List<Layer> subLayers = null;

    // 四边扩充：左、上、右、下
    protected float[] expandSize = new float[]{0, 0, 0, 0};


    public LayerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null layers are ignored and the list is created on first use. A layer added twice is
     * measured twice with no change in the result, because margins are combined with max. Adding a
     * layer does not remeasure.
     */
    public void addLayer(Layer layer)
    {
        if (layer == null)
        {
            return;
        }

        if (subLayers == null)
        {
            subLayers = new ArrayList<>();
        }
        subLayers.add(layer);
    }

    /**
     * The list stays allocated, and the measured size keeps the old margins until remeasure runs.
     */
    public void clearLayers()
    {
        if (subLayers != null)
        {
            subLayers.clear();
        }
    }

    /**
     * Returns the left, top, right and bottom margin one layer needs. Each contribution is merged
     * with Math.max, so on each side the largest of outline, shadow and effect wins rather than
     * adding up. Example: style 1 with size 6 gives 6 on all sides; a shadow of radius 10 offset 4
     * to the right then raises right to 14 and leaves left at 6.
     */
    protected float[] calculateExpandSize(Layer layer)
    {
        float[] sizeArray = new float[]{0, 0, 0, 0};
        // 如果该图形为描边样式，则需计算最大区域的偏移量
        if (layer.size > 0)
        {
            for (int i = 0; i < 4; i++)
            {
                // Styles other than 0 and 1 add no outline margin.
                if (layer.style == 0)
                {
                    // stroke 样式，向外圈扩展描边的一半，向内圈扩展描边的一半
                    sizeArray[i] = Math.max(sizeArray[i], layer.size / 2.0f);
                }
                else if (1 == layer.style)
                {
                    // outside 样式，向外圈扩展描边的全部
                    sizeArray[i] = Math.max(sizeArray[i], layer.size);
                }
            }
        }

        // 如果有阴阴影，需要向四个方向扩散
        if (layer.radius >= 0)
        {
            // 左、上、右、下
            float[] subSizeArray = new float[4];
            // Each side comes to the larger of zero and the radius minus the offset toward that
            // side: radius 10 with offsetX 12 gives 0 on the left and 22 on the right.
            subSizeArray[0] = layer.offsetX <= 0 || (layer.offsetX > 0 && layer.radius > layer.offsetX) ? layer.radius - layer.offsetX : 0;
            subSizeArray[1] = layer.offsetY <= 0 || (layer.offsetY > 0 && layer.radius > layer.offsetY) ? layer.radius - layer.offsetY : 0;
            subSizeArray[2] = layer.offsetX >= 0 || (layer.offsetX < 0 && layer.radius > Math.abs(layer.offsetX)) ? layer.radius + layer.offsetX : 0;
            subSizeArray[3] = layer.offsetY >= 0 || (layer.offsetY < 0 && layer.radius > Math.abs(layer.offsetY)) ? layer.radius + layer.offsetY : 0;

            for (int i = 0; i < 4; i++)
            {
                sizeArray[i] = Math.max(sizeArray[i], subSizeArray[i]);
            }
        }

        // 如果有效果，则需要计算出效果扩展值
        if (layer.scale > 0)
        {
            // 效果向下扩展
            sizeArray[3] = Math.max(sizeArray[3], layer.spread + contentHeight);
        }

        // 如果内容有偏移，则修正各方向的扩展值
        sizeArray[0] = layer.paddingLeft <= 0 || (layer.paddingLeft > 0 && sizeArray[0] > layer.paddingLeft) ? sizeArray[0] - layer.paddingLeft : 0;
        // Padding shifts the content inside the layer, so it is subtracted from the left and top
        // margins and added to the right and bottom, each clamped at zero; paddingLeft 4 turns
        // left and right margins of 6 and 14 into 2 and 18.
        sizeArray[1] = layer.paddingTop <= 0 || (layer.paddingTop > 0 && sizeArray[1] > layer.paddingTop) ? sizeArray[1] - layer.paddingTop : 0;
        sizeArray[2] = layer.paddingLeft >= 0 || (layer.paddingLeft < 0 && sizeArray[2] > Math.abs(layer.paddingLeft)) ? sizeArray[2] + layer.paddingLeft : 0;
        sizeArray[3] = layer.paddingTop >= 0 || (layer.paddingTop < 0 && sizeArray[3] > Math.abs(layer.paddingTop)) ? sizeArray[3] + layer.paddingTop : 0;
        return sizeArray;
    }

    /**
     * 重新更新当前规格，并刷新
     */
    public void remeasure()
    {
        // Margins must be recomputed first because the dimension is the content size plus
        // expandSize.
        updateExpandSize();
        float[] dimension = getMeasureDimension();
        // Fractional sizes are truncated, so 100.9 becomes 100.
        measuredWidth = (int) dimension[0];
        measuredHeight = (int) dimension[1];
        // The size is stored directly and a redraw requested, so the new margins take effect
        // without waiting for onMeasure.
        setMeasuredDimension(measuredWidth, measuredHeight);
        invalidate();
    }

    /**
     * Stores the values only; the size changes at the next remeasure.
     */
    public void setBorder(int type, int[] colors, float[] radii, float width)
    {
        this.borderType = type;
        this.borderColors = colors;
        this.borderRadii = radii;
        this.borderWidth = width;
    }

    public void setContentSize(float width, float height)
    {
        this.contentWidth = width;
        this.contentHeight = height;
        remeasure();
    }

    /**
     * Alpha is clamped only from above, to 1, and negative values are kept. updateExpandSize
     * copies this alpha into Layer.scale, so a positive value turns on the bottom margin of spread
     * plus content height.
     */
    public void setEffect(float x, float scale, float alpha)
    {
        this.effectX = x;
        this.effectScale = scale;
        this.effectAlpha = alpha;
        if (effectAlpha > 1)
        {
            effectAlpha = 1;
        }
    }

    /**
     * Content 100x50 with margins 6, 0, 14, 60 gives 120x110.
     */
    protected float[] getMeasureDimension()
    {
        return new float[]{contentWidth + expandSize[0] + expandSize[2], contentHeight + expandSize[1] + expandSize[3]};
    }

    public void setShadow(float offsetX, float offsetY, float radius, int padding)
    {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.shadowRadius = radius;
        this.shadowPadding = padding;
    }

    public void setMask(int maskMode, float maskSize, int gravity)
    {
        this.maskMode = maskMode;
        this.maskSize = maskSize;
        this.maskGravity = gravity;
    }

    public void setExtra(int resId, Bitmap bitmap)
    {
        this.extraType = resId;
        this.extraBitmap = bitmap;
    }

    public void updateExpandSize()
    {
        // Reset first, because every later step only raises values with Math.max.
        for (int i = 0; i < 4; i++)
        {
            expandSize[i] = 0;
        }

        // 创建默认的主图层，一直有
        Layer layer = new Layer();
        // The main layer always exists and has no padding. It takes the mask mode as its outline
        // style, shadowPadding as mode, and the effect values as spread, alpha and scale.
        layer.paddingLeft = 0;
        layer.paddingTop = 0;
        layer.type = borderType;
        layer.colors = borderColors;
        layer.radii = borderRadii;
        layer.width = borderWidth;
        layer.style = maskMode;
        layer.size = maskSize;
        layer.gravity = maskGravity;
        layer.offsetX = offsetX;
        layer.offsetY = offsetY;
        layer.radius = shadowRadius;
        layer.mode = shadowPadding;
        layer.resId = extraType;
        layer.bitmap = extraBitmap;
        layer.spread = effectX;
        layer.alpha = effectScale;
        layer.scale = effectAlpha;

        float[] sizeArray = calculateExpandSize(layer);
        for (int i = 0; i < 4; i++)
        {
            expandSize[i] = Math.max(expandSize[i], sizeArray[i]);
        }
        // 计算子图层扩展
        if (subLayers != null)
        {
            // Sub-layers are measured with their own fields, but their effect margin still uses
            // this view's contentHeight.
            for (Layer subLayer : subLayers)
            {
                sizeArray = calculateExpandSize(subLayer);
                for (int i = 0; i < 4; i++)
                {
                    expandSize[i] = Math.max(expandSize[i], sizeArray[i]);
                }
            }
        }
    }

    public float[] getContentExpandSize()
    {
        // Returns the live array, so its values change at the next updateExpandSize, and writes by
        // callers alter the margins used for drawing until then.
        return expandSize;
    }

    public float getContentHeight()
    {
        return contentHeight;
    }

    public float getContentWidth()
    {
        return contentWidth;
    }

    /**
     * Plain value holder for one layer. calculateExpandSize reads only size, style, offsetX,
     * offsetY, radius, spread, scale, paddingLeft and paddingTop; the other fields are carried
     * along.
     */
    public static class Layer
    {
        public float paddingLeft = 0;
        public float paddingTop = 0;
        // 边框类型
        public int type = 0;
        // 颜色
        public int[] colors = null;
        // 圆角
        public float[] radii = null;
        // 边框宽度
        public float width = 0;
        // 镂空遮罩
        public int style = 0;
        public float size = 0;
        public int gravity = 0;
        // 阴影
        public float offsetX = 0;
        public float offsetY = 0;
        public float radius = -1;
        public int mode = 0;
        // 附加图片
        public int resId = 0;
        public Bitmap bitmap = null;
        // 效果
        public float spread = 0;
        public float alpha = 1;
        public float scale = 0;
    }

}
