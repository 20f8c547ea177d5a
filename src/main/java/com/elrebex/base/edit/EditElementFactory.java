/*
 * Maps a content type string to the element class that constructEditElement instantiates. Matching
 * is exact and case-sensitive, unknown strings give null, and a null type throws
 * NullPointerException from equals.
 */
package com.elrebex.base.edit;

public class EditElementFactory {
    public static Class<? extends EditElement> getElementClass(String type)
    {
        if(type.equals("photo"))
        {
            return PhotoEditElement.class;
        }
        else if(type.equals("svg"))
        {
            return SvgEditElement.class;
        }
        else if(type.equals("text"))
        {
            return CanvasTextElement.class;
        }
        else if(type.equals("mark"))
        {
            return MarkEditController.class;
        }
        else if(type.equals("group"))
        {
            return CanvasEditElementGroup.class;
        }

        return null;
    }
}
