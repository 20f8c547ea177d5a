/*
 * Holds a style made of size adjustments, a background, a frame and a stack of effect layers, and
 * exposes its editable colors as a flat list. getEffectStyleColors walks the layers and then the
 * background to build CanvasEffectColor entries. modifyEffectStyleColor takes one such entry back
 * and writes its color into the matching layer or background, so both methods must agree on how
 * layer indexes are numbered. clone copies every field, rebuilding lists and cloning nested
 * objects.
 */
package com.dalnevel.poster.edit.model;

import androidx.annotation.Nullable;

import com.dalnevel.poster.util.ColorUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CanvasEffectStyle implements Serializable {
    public float textAdjustSize;
    public List<Float> imageAdjustSize;
    public CanvasBackground background;        // 背景
    public CanvasFrame frame;                  // 边框
    public List<CanvasEffectLayer> effects;    // 特效层

    /**
     * Floats are compared with ==; each reference field is equal when both sides are the same
     * object (including both null) or when this side is non-null and its equals agrees.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CanvasEffectStyle that = (CanvasEffectStyle) obj;
        return this.textAdjustSize == that.textAdjustSize &&
                (this.imageAdjustSize == that.imageAdjustSize || (null != this.imageAdjustSize && this.imageAdjustSize.equals(that.imageAdjustSize))) &&
                (this.background == that.background || (null != this.background && this.background.equals(that.background))) &&
                (this.frame == that.frame || (null != this.frame && this.frame.equals(that.frame))) &&
                (this.effects == that.effects || (null != this.effects && this.effects.equals(that.effects)));
    }

    // 获取模板的所有颜色
    public List<CanvasEffectColor> getEffectStyleColors() {
        // Entries are added in a fixed order: the fill, stroke and shadow colors of each layer in
        // turn, then the background colors last.
        List<CanvasEffectColor> colors = new ArrayList<>();
        // 特效层
        if (null != effects) {
            // idx runs one behind the list position, so the first layer is reported as -1, the
            // second as 0, and so on; modifyEffectStyleColor adds 1 to undo this. With three
            // layers, positions 0, 1, 2 give indexes -1, 0, 1.
            int idx = -1;
            for (CanvasEffectLayer layer : effects) {
                // A fill entry is offered for the first layer always, and for later layers only
                // when dx or dy is non-zero; the other layers still contribute their stroke and
                // shadow entries.
                if (null != layer.colour && layer.colour.isEnable() &&
                        (-1 == idx || (-1 != idx && (0 != layer.dx || 0 != layer.dy)))) {
                    // 无纹理时才取填充色
                    if (null == layer.texture || !layer.texture.isEnable()) {
                        // A solid fill gives one entry from colors[0]. A gradient gives one entry
                        // per stop, with the stop's position as the entry index. Any other type
                        // adds nothing.
                        if (layer.colour.type.equals("solid")) {
                            // 单色
                            colors.add(new CanvasEffectColor(idx, "solid", 0,
                                    ColorUtils.parseColor(layer.colour.colors.get(0))));
                        } else if (layer.colour.type.equals("gradient")) {
                            // 渐变色
                            for (int n = 0; n < layer.colour.colors.size(); ++n) {
                                colors.add(new CanvasEffectColor(idx, "gradient", n,
                                        ColorUtils.parseColor(layer.colour.colors.get(n))));
                            }
                        }
                    }
                }
                // 描边
                if (null != layer.stroke && layer.stroke.isEnable()) {
                    colors.add(new CanvasEffectColor(idx, "stroke", 0,
                            ColorUtils.parseColor(layer.stroke.color)));
                }
                // 阴影
                if (null != layer.shadow && layer.shadow.isEnable()) {
                    colors.add(new CanvasEffectColor(idx, "shadow", 0,
                            ColorUtils.parseColor(layer.shadow.color)));
                }
                // Incremented for every layer, including layers that added no color, so reported
                // indexes stay tied to list positions.
                ++idx;
            }
        }

        // 背景
        if (null != background && null != background.colour) {
            // 单色
            if (background.colour.type.equals("solid")) {
                // Background entries use layer index -1 and their own type names, so
                // modifyEffectStyleColor sends them to the background branch and not to a layer.
                colors.add(new CanvasEffectColor(-1, "background_solid", 0,
                        ColorUtils.parseColor(background.colour.colors.get(0))));
            }
            // 渐变色
            else if (background.colour.type.equals("gradient")) {
                for (int m = 0; m < background.colour.colors.size(); ++m) {
                    colors.add(new CanvasEffectColor(-1, "background_gradient", m,
                            ColorUtils.parseColor(background.colour.colors.get(m))));
                }
            }
        }

        return colors;
    }

    // 修改模板的颜色
    public boolean modifyEffectStyleColor(CanvasEffectColor sc) {
        // Returns false only for a null entry; any other entry returns true whether or not a
        // matching slot was found and written.
        if (null == sc) {
            return false;
        }
        String colorStr = ColorUtils.formatColor(sc.color, true);
        // 特效层
        if (null != effects && !effects.isEmpty()) {
            CanvasEffectLayer layer = null;
            // Reverses the -1 offset from getEffectStyleColors: layerIndex 0 maps to
            // effects.get(1). An out-of-range result leaves layer null, and no layer is edited.
            int idx = sc.layerIndex + 1;
            if (idx >= 0 && idx < effects.size()) {
                layer = effects.get(idx);
            }
            if (null != layer) {
                // solid and gradient share one path: the entry index picks which stop in
                // colour.colors is replaced, and an index at or past the list size is ignored.
                if (sc.type.equals("solid") || sc.type.equals("gradient")) {
                    if (null != layer.colour && null != layer.colour.colors && sc.index < layer.colour.colors.size()) {
                        layer.colour.colors.set(sc.index, colorStr);
                    }
                } else if (sc.type.equals("stroke")) {
                    if (null != layer.stroke) {
                        layer.stroke.color = colorStr;
                    }
                } else if (sc.type.equals("shadow")) {
                    if (null != layer.shadow) {
                        layer.shadow.color = colorStr;
                    }
                }
            }
        }

        // 背景
        if (null != background &&
                (sc.type.equals("background_solid") || sc.type.equals("background_gradient"))) {
            if (null != background.colour && null != background.colour.colors &&
                    sc.index < background.colour.colors.size()) {
                background.colour.colors.set(sc.index, colorStr);
            }
        }
        return true;
    }

    @Override
    public CanvasEffectStyle clone() {
        // The copy gets new lists, and background, frame and each layer are cloned, so changing
        // the copy's lists leaves this instance's lists untouched.
        CanvasEffectStyle style = new CanvasEffectStyle();
        style.textAdjustSize = this.textAdjustSize;
        if (null != this.imageAdjustSize) {
            style.imageAdjustSize = new ArrayList<>();
            for (Float f : this.imageAdjustSize) {
                style.imageAdjustSize.add(f);
            }
        }
        if (null != background) {
            style.background = background.clone();
        }
        if (null != frame) {
            style.frame = frame.clone();
        }
        if (null != effects) {
            style.effects = new ArrayList<>();
            for (CanvasEffectLayer layer : effects) {
                style.effects.add(layer.clone());
            }
        }

        return style;
    }
}
