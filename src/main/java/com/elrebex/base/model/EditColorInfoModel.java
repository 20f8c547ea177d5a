/*
 * Color entry for editing that adds a selection flag and a color type to a CanvasEffectColor.
 * Static helpers build lists from raw color ints or from effect colors and copy lists element by
 * element. A copied list therefore holds new objects, and toggling selection on it leaves the
 * source entries unchanged.
 */
package com.elrebex.base.model;

import com.elrebex.base.edit.model.CanvasEffectColor;

import java.util.ArrayList;
import java.util.List;

public class EditColorInfoModel extends CanvasEffectColor
{
    private boolean isSelected;
    /**
     * Set to 1 by the single-color constructor and to 0 by the four-argument one.
     */
    private int colorType = 0;

    public EditColorInfoModel(int color)
    {
        // Standalone color with layer 0, empty type, index 0, unselected, and color type 1.
        this(0, "", 0, color, false, 1);
    }

    public EditColorInfoModel(int layerIndex, String type, int index, int color)
    {
        super(layerIndex, type, index, color);
        // Effect colors taken from a canvas get color type 0 and start unselected.
        this.colorType = 0;
    }

    public EditColorInfoModel(int layerIndex, String type, int index, int color, boolean isSelected, int colorType)
    {
        super(layerIndex, type, index, color);
        this.isSelected = isSelected;
        this.colorType = colorType;
    }

    public void setSelected(boolean selected)
    {
        isSelected = selected;
    }

    public boolean isSelected()
    {
        return isSelected;
    }

    public int getColorType()
    {
        return colorType;
    }

    public void setColorType(int colorType)
    {
        this.colorType = colorType;
    }

    public static EditColorInfoModel copy(EditColorInfoModel colorInfoModel)
    {
        // Builds a new object from all six values; the type string reference is shared.
        return new EditColorInfoModel(colorInfoModel.layerIndex, colorInfoModel.type, colorInfoModel.index, colorInfoModel.color, colorInfoModel.isSelected, colorInfoModel.colorType);
    }

    /**
     * The list itself must not be null, unlike parse and convert, which accept null.
     */
    public static List<EditColorInfoModel> copy(List<EditColorInfoModel> colorInfoModelList)
    {
        List<EditColorInfoModel> copyColorInfoModelList = new ArrayList<>();
        for(EditColorInfoModel editColorInfoModel : colorInfoModelList)
        {
            copyColorInfoModelList.add(EditColorInfoModel.copy(editColorInfoModel));
        }
        return copyColorInfoModelList;
    }

    public static List<EditColorInfoModel> parse(List<Integer> colorList)
    {
        List<EditColorInfoModel> editColorInfoModelList = new ArrayList<>();
        // A null input gives an empty list, so callers never receive null.
        if(colorList == null)
        {
            return editColorInfoModelList;
        }

        for(Integer color : colorList)
        {
            // Each entry uses the single-color constructor; a list holding one int yields one
            // unselected entry with color type 1.
            editColorInfoModelList.add(new EditColorInfoModel(color));
        }
        return editColorInfoModelList;
    }

    public static List<EditColorInfoModel> convert(List<CanvasEffectColor> colorList)
    {
        List<EditColorInfoModel> editColorInfoModelList = new ArrayList<>();
        if(colorList == null)
        {
            return editColorInfoModelList;
        }

        for(CanvasEffectColor color : colorList)
        {
            // Copies layer, type, index and color from each effect color, giving color type 0 and
            // unselected.
            editColorInfoModelList.add(new EditColorInfoModel(color.layerIndex, color.type, color.index, color.color));
        }
        return editColorInfoModelList;
    }
}
