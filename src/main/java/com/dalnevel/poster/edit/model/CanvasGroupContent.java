/*
 * Models a group element whose members are other canvas contents, with a layout mode (normal or
 * repeat), a rotation and repeat parameters. Image-list gathering, prefix replacement and cloning
 * each dispatch on every member's type string to the photo, text, svg or mark class. Members of
 * any other type, nested groups included, are skipped by all three. CanvasRepeatParam holds the
 * repeat-mode settings and has its own equality and copy.
 */
package com.dalnevel.poster.edit.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CanvasGroupContent extends CanvasContent {
    public static final String GROUP_MODE_NORMAL = "normal";
    public static final String GROUP_MODE_REPEAT = "repeat";

    public String mode = GROUP_MODE_NORMAL;
    public float rotate = 0.0f;
    public boolean memberSelectivity = true;                // 成员是否可被选中
    public List<CanvasContent> members = null;              // 成员列表
    public CanvasRepeatParam repeatParam = null;            // 重复模式参数

    /**
     * Sets type to group and starts with an empty member list, so the member loops below can run
     * on a freshly built group.
     */
    public CanvasGroupContent() {
        super();
        this.type = "group";
        this.members = new ArrayList<>();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CanvasGroupContent that = (CanvasGroupContent) obj;
        // Compares the group's own fields together with the inherited type, zorder, opacity and
        // customData. Members are compared with List.equals, so order matters and each member's
        // equals decides.
        return TextUtils.equals(this.type, that.type) &&
                TextUtils.equals(this.mode, that.mode) &&
                this.zorder == that.zorder &&
                this.opacity == that.opacity &&
                this.rotate == that.rotate &&
                this.memberSelectivity == that.memberSelectivity &&
                (this.members == that.members || (null != this.members && this.members.equals(that.members))) &&
                (this.repeatParam == that.repeatParam || (null != this.repeatParam && this.repeatParam.equals(that.repeatParam))) &&
                TextUtils.equals(this.customData, that.customData);
    }

    /**
     * Expects members to be non-null. Each member's type string must match its class, or the cast
     * throws ClassCastException. The result keeps member order: a photo followed by a mark gives
     * the photo's images, then the mark's.
     */
    public List<String> getImageList(String[] bindPrefixes) {
        List<String> list = new ArrayList<>();

        for (CanvasContent content : members) {
            if (content.type.equals("photo")) {
                list.addAll(((CanvasPhotoContent) content).getImageList(bindPrefixes));
            } else if (content.type.equals("text")) {
                list.addAll(((CanvasTextContent) content).getImageList(bindPrefixes));
            } else if (content.type.equals("svg")) {
                list.addAll(((CanvasSvgContent) content).getImageList(bindPrefixes));
            } else if (content.type.equals("mark")) {
                list.addAll(((CanvasMarkContent) content).getImageList(bindPrefixes));
            }
        }

        return list;
    }

    /**
     * Changes the members in place, using the same type dispatch as getImageList.
     */
    public void replaceImagePrefix(String[] bindPrefixes, String prefix) {
        for (CanvasContent content : members) {
            if (content.type.equals("photo")) {
                ((CanvasPhotoContent) content).replaceImagePrefix(bindPrefixes, prefix);
            } else if (content.type.equals("text")) {
                ((CanvasTextContent) content).replaceImagePrefix(bindPrefixes, prefix);
            } else if (content.type.equals("svg")) {
                ((CanvasSvgContent) content).replaceImagePrefix(bindPrefixes, prefix);
            } else if (content.type.equals("mark")) {
                ((CanvasMarkContent) content).replaceImagePrefix(bindPrefixes, prefix);
            }
        }
    }

    @Override
    public CanvasGroupContent clone() {
        // Builds a fresh group with a new member list, and each copied member is that member's own
        // clone. Members whose type is not photo, text, svg or mark are not carried over, so the
        // copy can have fewer members than this group.
        CanvasGroupContent group = new CanvasGroupContent();
        group.type = this.type;
        group.mode = this.mode;
        group.zorder = this.zorder;
        group.rotate = this.rotate;
        group.opacity = this.opacity;
        group.memberSelectivity = this.memberSelectivity;
        group.members = new ArrayList<>();
        for (CanvasContent member : this.members) {
            if (member.type.equals("photo")) {
                group.members.add(((CanvasPhotoContent) member).clone());
            } else if (member.type.equals("text")) {
                group.members.add(((CanvasTextContent) member).clone());
            } else if (member.type.equals("svg")) {
                group.members.add(((CanvasSvgContent) member).clone());
            } else if (member.type.equals("mark")) {
                group.members.add(((CanvasMarkContent) member).clone());
            }
        }
        if (null != this.repeatParam) {
            group.repeatParam = this.repeatParam.clone();
        }
        // customData is an immutable String, so sharing the reference is enough.
        group.customData = this.customData;

        return group;
    }

    // 重复模式参数
    public static class CanvasRepeatParam implements Serializable {
        public float scale = 1.0f;              // 重复元素的缩放量
        public float spacing = 0.0f;            // 两个重复元素之间的间距
        public float crisscross = 0.0f;

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            CanvasRepeatParam that = (CanvasRepeatParam) obj;
            // Floats are compared with ==, so values must be exactly equal, and a NaN field makes
            // a param unequal even to its own copy.
            return this.scale == that.scale &&
                    this.spacing == that.spacing &&
                    this.crisscross == that.crisscross;
        }

        @Override
        public CanvasRepeatParam clone() {
            // All three fields are primitives, so copying them gives a fully separate object.
            CanvasRepeatParam repeatParam = new CanvasRepeatParam();
            repeatParam.scale = this.scale;
            repeatParam.spacing = this.spacing;
            repeatParam.crisscross = this.crisscross;

            return repeatParam;
        }
    }
}
