/*
 * Extends a canvas effect color with a selection flag and a color type, and adds static helpers
 * that build lists of these objects from effect colors or from bare color ints, and deep-copy
 * them. Converted effect colors keep colorType 0. Colors built from a bare int get colorType 1,
 * layer index 0, an empty type and index 0.
 */
package com.dalnevel.poster.model;

import com.dalnevel.poster.edit.model.CanvasEffectColor;

import java.util.ArrayList;
import java.util.List;

public class EditColorInfoModel extends CanvasEffectColor {

    private boolean isSelected;
    private int colorType = 0;

    public EditColorInfoModel(int layerIndex, String type, int index, int color) {
        super(layerIndex, type, index, color);
    }

    public EditColorInfoModel(int layerIndex, String type, int index, int color, boolean isSelected, int colorType) {
        super(layerIndex, type, index, color);
        this.isSelected = isSelected;
        this.colorType = colorType;
    }

    public EditColorInfoModel(int color) {
        // Not selected, with colorType 1, which marks colors that came from a plain int list.
        this(0, "", 0, color, false, 1);
    }

    public int getColorType() {
        return colorType;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public static List<EditColorInfoModel> convert(List<CanvasEffectColor> effectColorList) {
        List<EditColorInfoModel> list = new ArrayList<>();
        // A null input gives an empty list rather than null.
        if (effectColorList == null) return list;

        for (CanvasEffectColor effectColor : effectColorList) {
            list.add(new EditColorInfoModel(effectColor.layerIndex, effectColor.type, effectColor.index, effectColor.color));
        }
        return list;
    }

    public static List<EditColorInfoModel> parse(List<Integer> colorList) {
        List<EditColorInfoModel> list = new ArrayList<>();
        if (colorList == null) return list;

        for (Integer color : colorList) {
            // A null element in the list makes intValue throw a NullPointerException.
            list.add(new EditColorInfoModel(color.intValue()));
        }
        return list;
    }

    public static List<EditColorInfoModel> copy(List<EditColorInfoModel> colorList) {
        List<EditColorInfoModel> list = new ArrayList<>();
        // colorList must be non-null; unlike convert and parse, there is no null check here.
        for (EditColorInfoModel item : colorList) {
            list.add(copy(item));
        }
        return list;
    }

    public static EditColorInfoModel copy(EditColorInfoModel colorList) {
        // Copies all six values, including selection and color type, so changing the copy's
        // selection leaves the source unchanged.
        return new EditColorInfoModel(colorList.layerIndex, colorList.type, colorList.index, colorList.color, colorList.isSelected, colorList.colorType);
    }
}
