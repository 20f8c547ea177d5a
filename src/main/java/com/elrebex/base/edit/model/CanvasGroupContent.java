/*
 * Models a group of canvas content items in either normal or repeat mode, with repeat layout
 * values kept in a nested CanvasRepeatParam. Scaling and moving, collecting image paths, rewriting
 * image prefixes and deep copying each walk members and dispatch on the member's type string,
 * casting to the matching content class and delegating to it. Only the types photo, text, svg and
 * mark are handled, and other members are skipped by these walks, while getMinTypefaceList looks
 * only at text members. A member's type string must match its runtime class, or the cast throws.
 */
package com.elrebex.base.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CanvasGroupContent extends CanvasContent
{
    public static final String GROUP_MODE_NORMAL = "normal";
    public static final String GROUP_MODE_REPEAT = "repeat";

    public String mode;
    public float rotate; //旋转角度
    public boolean memberSelectivity; //成员选择性
    public List<CanvasContent> members; //组成员
    public CanvasRepeatParam repeatParam; //重复参数

    /**
     * Defaults give a normal-mode, unrotated, selectable group with an empty member list and no
     * repeat parameters, so the member walks can start on a non-null list.
     */
    public CanvasGroupContent()
    {
        type = "group";
        mode = GROUP_MODE_NORMAL;
        rotate = 0;
        memberSelectivity = true;
        members = new ArrayList<>();
        repeatParam = null;
    }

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

        CanvasGroupContent canvasGroupContent = (CanvasGroupContent) obj;
        // Compares the group's own fields and customData directly instead of calling super.equals;
        // members match only when both lists hold equal items in the same order.
        return TextUtils.equals(type, canvasGroupContent.type)
                && TextUtils.equals(mode, canvasGroupContent.mode)
                && zorder == canvasGroupContent.zorder
                && opacity == canvasGroupContent.opacity
                && rotate == canvasGroupContent.rotate
                && memberSelectivity == canvasGroupContent.memberSelectivity
                && (members == canvasGroupContent.members || (members != null && members.equals(canvasGroupContent.members)))
                && (repeatParam == canvasGroupContent.repeatParam || (repeatParam != null && repeatParam.equals(canvasGroupContent.repeatParam)))
                && TextUtils.equals(customData, canvasGroupContent.customData);
    }

    @Override
    public void adjustScaleAndPosition(float scale, float baseDx, float baseDy)
    {
        // A null or empty member list makes this a no-op; otherwise the same scale and base
        // offsets go unchanged to each handled member, so the group's own rotate is not applied
        // here.
        if (members == null || members.isEmpty())
        {
            return;
        }
        for (CanvasContent content : members)
        {
            // mark is tested apart from photo even though CanvasMarkContent extends
            // CanvasPhotoContent, because dispatch goes by the type string and a mark member
            // carries type mark; content.type must be non-null for these equals calls.
            if (content.type.equals("photo"))
            {
                CanvasPhotoContent photoContent = (CanvasPhotoContent) content;
                photoContent.adjustScaleAndPosition(scale, baseDx, baseDy);
            }
            else if (content.type.equals("text"))
            {
                CanvasTextContent textContent = (CanvasTextContent) content;
                textContent.adjustScaleAndPosition(scale, baseDx, baseDy);
            }
            else if (content.type.equals("svg"))
            {
                CanvasSvgContent svgContent = (CanvasSvgContent) content;
                svgContent.adjustScaleAndPosition(scale, baseDx, baseDy);
            }
            else if (content.type.equals("mark"))
            {
                CanvasMarkContent markContent = (CanvasMarkContent) content;
                markContent.adjustScaleAndPosition(scale, baseDx, baseDy);
            }
        }
    }

    public List<String> getImageList(String[] validDirs)
    {
        List<String> imageList = new ArrayList<>();
        // Unlike adjustScaleAndPosition there is no null check here, so members must be non-null;
        // paths are concatenated in member order and duplicates are kept.
        for (CanvasContent content : members)
        {
            if (content.type.equals("photo"))
            {
                CanvasPhotoContent photoContent = (CanvasPhotoContent) content;
                imageList.addAll(photoContent.getImageList(validDirs));
            }
            else if (content.type.equals("text"))
            {
                CanvasTextContent canvasTextContent = (CanvasTextContent) content;
                imageList.addAll(canvasTextContent.getImageList(validDirs));
            }
            else if (content.type.equals("svg"))
            {
                CanvasSvgContent canvasSvgContent = (CanvasSvgContent) content;
                imageList.addAll(canvasSvgContent.getImageList(validDirs));
            }
            else if (content.type.equals("mark"))
            {
                CanvasMarkContent canvasMarkContent = (CanvasMarkContent) content;
                imageList.addAll(canvasMarkContent.getImageList(validDirs));
            }
        }
        return imageList;
    }

    public List<String> getMinTypefaceList()
    {
        List<String> minTypefaceList = new ArrayList<>();
        for (CanvasContent content : members)
        {
            if (content.type.equals("text"))
            {
                CanvasTextContent canvasTextContent = (CanvasTextContent) content;
                minTypefaceList.addAll(canvasTextContent.getMinTypefaceList());
            }
        }
        return minTypefaceList;
    }

    public void replaceImagePrefix(String[] targetPrefixArray, String newPrefix)
    {
        // Rewrites image paths in place; each handled member applies targetPrefixArray and
        // newPrefix to its own paths.
        for (CanvasContent content : members)
        {
            if (content.type.equals("photo"))
            {
                CanvasPhotoContent photoContent = (CanvasPhotoContent) content;
                photoContent.replaceImagePrefix(targetPrefixArray, newPrefix);
            }
            else if (content.type.equals("text"))
            {
                CanvasTextContent canvasTextContent = (CanvasTextContent) content;
                canvasTextContent.replaceImagePrefix(targetPrefixArray, newPrefix);
            }
            else if (content.type.equals("svg"))
            {
                CanvasSvgContent canvasSvgContent = (CanvasSvgContent) content;
                canvasSvgContent.replaceImagePrefix(targetPrefixArray, newPrefix);
            }
            else if (content.type.equals("mark"))
            {
                CanvasMarkContent canvasMarkContent = (CanvasMarkContent) content;
                canvasMarkContent.replaceImagePrefix(targetPrefixArray, newPrefix);
            }
        }
    }

    @Override
    public CanvasGroupContent clone()
    {
        // The constructor already sets type, mode and defaults, but each field is then overwritten
        // from this instance so the copy matches it field for field.
        CanvasGroupContent temp = new CanvasGroupContent();
        temp.type = type;
        temp.mode = mode;
        temp.zorder = zorder;
        temp.rotate = rotate;
        temp.opacity = opacity;
        temp.memberSelectivity = memberSelectivity;
        // A fresh list with each member cloned through its own class, so the copy shares no member
        // objects; members of unhandled types are not carried over.
        temp.members = new ArrayList<>();
        for (CanvasContent content : members)
        {
            if (content.type.equals("photo"))
            {
                temp.members.add(((CanvasPhotoContent) content).clone());
            }
            else if (content.type.equals("text"))
            {
                temp.members.add(((CanvasTextContent) content).clone());
            }
            else if (content.type.equals("svg"))
            {
                temp.members.add(((CanvasSvgContent) content).clone());
            }
            else if (content.type.equals("mark"))
            {
                temp.members.add(((CanvasMarkContent) content).clone());
            }
        }
        if (repeatParam != null)
        {
            temp.repeatParam = repeatParam.clone();
        }
        // customData is copied by reference, not cloned.
        temp.customData = customData;
        return temp;
    }

    /**
     * Value holder for a repeat group's layout; equals compares the three floats with ==, and
     * clone makes an independent instance, so copies made by CanvasGroupContent.clone never share
     * it.
     */
    public static class CanvasRepeatParam implements Serializable
    {
        public float scale; //缩放 默认值为1
        public float spacing; //疏密度 默认值为0
        public float crisscross; //上下偏移 默认值为0

        public CanvasRepeatParam()
        {
            this.scale = 1;
            this.spacing = 0;
            this.crisscross = 0;
        }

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

            CanvasRepeatParam repeatParam = (CanvasRepeatParam) obj;
            return scale == repeatParam.scale
                    && spacing == repeatParam.spacing
                    && crisscross == repeatParam.crisscross;
        }

        @Override
        public CanvasRepeatParam clone()
        {
            CanvasRepeatParam temp = new CanvasRepeatParam();
            temp.scale = scale;
            temp.spacing = spacing;
            temp.crisscross = crisscross;
            return temp;
        }
    }
}
