/*
 * Keeps a watermark that lives inside one canvas element group and edits it as a list of numbered
 * rows. bindGroup must run first: it pairs members named wmk.text_N and wmk.icon_N into slots
 * sorted by N, collects wmk.image members on their own, and renumbers the slots to 0..n-1; every
 * public method except the range, colour, validity and getter queries returns early while no group
 * is bound. insertSlot and removeSlot take geometry from the first two slots, place rows 1.5 frame
 * heights apart, renumber and rename the later slots, grow or shrink stretchable images by one
 * row, and re-render. The remaining setters pass colour, font, opacity, rotation and repeat
 * settings on to the group or its members.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;

import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.PhotoEditElement;
import com.elrebex.base.edit.CanvasTextElement;
import com.elrebex.base.edit.EditElement;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasNinePatch;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasTextContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WatermarkController {
    /**
     * Shared instance handed out by getInstance; its slots and group stay bound between callers
     * until the next bindGroup.
     */
    private static WatermarkController instance;
    /**
     * Group being edited; null until bindGroup gets a non-null group, and most operations do
     * nothing while it is null.
     */
    private CanvasEditElementGroup group = null;
    /**
     * Rows in on-screen order; after bindGroup, insertSlot or removeSlot, each slot's index equals
     * its list position.
     */
    private List<MemberSlot> slots = null;
    /**
     * Members whose names start with wmk.image; they are not slots, but their height follows the
     * number of rows when they carry a nine-patch stretch area.
     */
    private List<CanvasEditElementGroup.GroupMember> imageMembers = null;
    /**
     * Cached limits parsed from the group's custom data; 0 means not yet read, so bindGroup zeroes
     * both to force a fresh parse for the new group.
     */
    private int minContentNum = 0;
    private int maxContentNum = 0;

    /**
     * Name patterns written back to elements after renumbering, so registerTextOrIconMember can
     * read the row number again on the next bind.
     */
    public final String textNameFormat = "wmk.text_%d";
    public final String iconNameFormat = "wmk.icon_%d";

    /**
     * One watermark row: an optional text member and an optional icon member that share the number
     * index.
     */
    public class MemberSlot {
        public CanvasEditElementGroup.GroupMember textMember;
        public CanvasEditElementGroup.GroupMember iconMember;
        public int index;
    }

    /**
     * Geometry and text style of one row, taken from its members by buildLayout. frame is in group
     * coordinates; iconBounds and textBounds are relative to the frame's top-left corner.
     */
    public class LayoutInfo {
        public RectF frame;
        public float rotation;
        public RectF iconBounds;
        public RectF textBounds;
        public String fontName;
        public String typeface;
        public float textSize;
        public CanvasColour textColour;
    }

    /**
     * Creates the shared instance lazily, with a second null check inside the class lock so that
     * two threads racing past the first check still create only one. The constructor is public, so
     * other instances can exist beside this one.
     */
    public static WatermarkController getInstance() {
        if (null == instance) {
            synchronized (WatermarkController.class) {
                if (null == instance) {
                    instance = new WatermarkController();
                }
            }
        }

        return instance;
    }

    /**
     * Starts with empty lists and no group; bindGroup fills them.
     */
    public WatermarkController() {
        slots = new ArrayList<>();
        imageMembers = new ArrayList<>();
    }

    /**
     * Files a text or icon member under the slot whose number is the part after the first
     * underscore of its name, creating the slot on first sight. A text and an icon with the same
     * number end up in the same slot.
     */
    private void registerTextOrIconMember(CanvasEditElementGroup.GroupMember member) {
        String name = member.element.getContentData().name;
        // Drops the first four characters, so wmk.icon_2 becomes icon_2 and splitting on
        // underscores gives icon and 2.
        name = name.substring(4).trim(); // wmk.
        String[] amidEdits = name.split("_");
        // A name with no underscore, such as wmk.text, yields a single piece and is skipped
        // without creating a slot.
        if (null == amidEdits || amidEdits.length < 2) {
            return;
        }

        // Only the second piece is read, so wmk.text_1_x still lands in slot 1. A suffix that is
        // not a number makes parseInt throw NumberFormatException, which is not caught here.
        int index = Integer.parseInt(amidEdits[1]);

        // Linear search for an existing slot with the same number, so the text and icon of one row
        // meet whatever order the group lists them in.
        MemberSlot slot = null;
        for (int i = 0; i < slots.size(); ++i) {
            MemberSlot s = slots.get(i);
            if (s.index == index) {
                slot = s;
                break;
            }
        }

        // Slots are appended in the order first met; bindGroup sorts them afterwards.
        if (null == slot) {
            slot = new MemberSlot();
            slot.index = index;
            slots.add(slot);
        }

        // element type 3 is text, 1 is photo
        if (EditElement.TYPE_ELEMENT_TEXT == member.element.getElementType()) {
            slot.textMember = member;
        } else if (EditElement.TYPE_ELEMENT_PHOTO == member.element.getElementType()) {
            slot.iconMember = member;
        }
    }

    /**
     * Builds a row's layout from its members. It needs a text member and returns null without one;
     * an icon is optional and, when present, widens the frame to the union of both rectangles.
     */
    private LayoutInfo buildLayout(WatermarkController.MemberSlot slot) {
        if (null == slot || null == slot.textMember) {
            return null;
        }

        // The frame starts as the text rectangle. Example: text at (50,10) sized 150x40 and icon
        // at (10,10) sized 40x40 give a frame from (10,10) to (200,50).
        LayoutInfo layout = new LayoutInfo();
        layout.frame = new RectF(slot.textMember.offsetX, slot.textMember.offsetY,
                slot.textMember.offsetX + slot.textMember.width,
                slot.textMember.offsetY + slot.textMember.height);
        if (null != slot.iconMember) {
            RectF r = new RectF(slot.iconMember.offsetX, slot.iconMember.offsetY,
                    slot.iconMember.offsetX + slot.iconMember.width,
                    slot.iconMember.offsetY + slot.iconMember.height);
            layout.frame.union(r);
        }

        // With an icon, both bounds are the members' own rectangles moved to frame-relative
        // coordinates; in the example above the icon becomes (0,0,40,40) and the text
        // (40,0,190,40).
        layout.iconBounds = new RectF();
        layout.textBounds = new RectF();
        if (null != slot.iconMember) {
            layout.iconBounds.left = slot.iconMember.offsetX - layout.frame.left;
            layout.iconBounds.top = slot.iconMember.offsetY - layout.frame.top;
            layout.iconBounds.right = layout.iconBounds.left + slot.iconMember.width;
            layout.iconBounds.bottom = layout.iconBounds.top + slot.iconMember.height;

            layout.textBounds.left = slot.textMember.offsetX - layout.frame.left;
            layout.textBounds.top = slot.textMember.offsetY - layout.frame.top;
            layout.textBounds.right = layout.textBounds.left + slot.textMember.width;
            layout.textBounds.bottom = layout.textBounds.top + slot.textMember.height;
        } else {
            // Without an icon, a square icon box as tall as the frame is made up at the left edge,
            // so an icon can later be placed in a text-only row.
            layout.iconBounds.left = layout.iconBounds.top = 0;
            layout.iconBounds.right = layout.iconBounds.bottom = layout.frame.height();

            // The text then starts 1.3 frame heights in. Example: a 200x40 frame gives icon bounds
            // (0,0,40,40) and text bounds (52,0,200,40).
            layout.textBounds.left = layout.frame.height() * 1.3f;
            layout.textBounds.top = 0;
            layout.textBounds.right = layout.frame.width();
            layout.textBounds.bottom = layout.frame.height();
        }

        // Style fields are read from the text content only; an icon contributes position, never
        // style.
        layout.textSize = ((CanvasTextContent) slot.textMember.element.getContentData()).textSize;
        layout.fontName = ((CanvasTextContent) slot.textMember.element.getContentData()).textFontName;
        layout.typeface = ((CanvasTextContent) slot.textMember.element.getContentData()).textTypeface;
        layout.rotation = slot.textMember.rotation;
        layout.textColour = ((CanvasTextContent) slot.textMember.element.getContentData()).textColour;

        return layout;
    }

    /**
     * Adds a row at position index (0 to the current count), with an icon member when b is not
     * null, styled and placed after the existing rows. Later rows are moved down one pitch and
     * renamed, stretchable images grow by one pitch, and the group is re-rendered. It needs a
     * bound group, at least one existing slot and non-empty text.
     */
    public void insertSlot(int index, String text, Bitmap b) {
        if (null == group || null == slots || slots.isEmpty()) {
            return;
        }
        // index may equal the slot count, which appends; anything larger is ignored.
        if (index > slots.size() || TextUtils.isEmpty(text)) {
            return;
        }

        // Both layouts are taken before the list changes, so "second" always describes the row
        // that sat at position 1 before this insert.
        MemberSlot firstSlot = slots.get(0);
        LayoutInfo first = buildLayout(firstSlot);
        if (null == first) {
            return;
        }

        // With one slot, or when slot 1 has no text member, second is the same object as first,
        // and the identity checks below depend on that.
        LayoutInfo second = first;
        if (slots.size() >= 2) {
            MemberSlot secondSlot = slots.get(1);
            second = buildLayout(secondSlot);
            if (null == second) {
                second = first;
            }
        }

        WatermarkController.MemberSlot insert = new WatermarkController.MemberSlot();
        insert.index = index;

        // A new row 0 copies the first row's layout; any later row copies the second row's layout
        // when there is one.
        boolean useSecondRef = (index > 0 && second != first);
        LayoutInfo referenceLayout = useSecondRef ? second : first;
        // pitchBase 1 means row 1 sits at the second layout's own top, so the row offset counts
        // from row 1; with 0 the offset counts from row 0 of the single existing layout.
        int pitchBase = (second != first) ? 1 : 0;

        // Row 0 is placed on the reference frame itself. Without an icon the text takes the whole
        // frame; with one, each member takes its own bounds.
        if (index == 0) {
            if (null == b) {
                insert.textMember = group.buildAndAddTextMemberInfo(text, referenceLayout.textSize,
                        referenceLayout.fontName, referenceLayout.typeface,
                        referenceLayout.frame.left,
                        referenceLayout.frame.top,
                        referenceLayout.frame.width(), referenceLayout.frame.height(),
                        referenceLayout.rotation);
            } else {
                insert.iconMember = group.buildAndAddPhotoMemberInfo(b, true,
                        referenceLayout.frame.left + referenceLayout.iconBounds.left,
                        referenceLayout.frame.top + referenceLayout.iconBounds.top,
                        referenceLayout.iconBounds.width(), referenceLayout.iconBounds.height(),
                        referenceLayout.rotation);

                insert.textMember = group.buildAndAddTextMemberInfo(text, referenceLayout.textSize,
                        referenceLayout.fontName, referenceLayout.typeface,
                        referenceLayout.frame.left + referenceLayout.textBounds.left,
                        referenceLayout.frame.top + referenceLayout.textBounds.top,
                        referenceLayout.textBounds.width(),
                        referenceLayout.textBounds.height(), referenceLayout.rotation);
            }

            // The new members take the reference row's text colour, including gradient stops and
            // direction; the icon is tinted with that colour too.
            CanvasColour colour = referenceLayout.textColour;
            if (null != colour) {
                if (null != insert.textMember) {
                    ((CanvasTextElement) insert.textMember.element).setTextColour(colour.type,
                            colour.colors, colour.positions, colour.direction, false);
                }
                if (null != insert.iconMember) {
                    ((PhotoEditElement) insert.iconMember.element).setColour(colour.type,
                            referenceLayout.textColour.colors,
                            referenceLayout.textColour.positions,
                            referenceLayout.textColour.direction,
                            false);
                }
            }
        } else {
            // Row n sits (n - 1) row pitches below the second slot, or n below row 0 when the
            // group has a single slot, where one pitch is 1.5 times the reference frame height.
            // With a frame height of 40, row 3 lands 2 * 60 = 120 below the second slot's top.
            if (null == b) {
                insert.textMember = group.buildAndAddTextMemberInfo(text, referenceLayout.textSize,
                        referenceLayout.fontName, referenceLayout.typeface,
                        referenceLayout.frame.left,
                        referenceLayout.frame.top + (index - pitchBase) * referenceLayout.frame.height() * 1.5f
                                + (referenceLayout.frame.height() - referenceLayout.textBounds.height()) / 2.0f,
                        referenceLayout.frame.width(),
                        referenceLayout.textBounds.height(), referenceLayout.rotation);
            } else {
                insert.iconMember = group.buildAndAddPhotoMemberInfo(b, true,
                        referenceLayout.frame.left + referenceLayout.iconBounds.left,
                        referenceLayout.frame.top + (index - pitchBase) * referenceLayout.frame.height() * 1.5f
                                + referenceLayout.iconBounds.top,
                        referenceLayout.iconBounds.width(), referenceLayout.iconBounds.height(),
                        referenceLayout.rotation);

                insert.textMember = group.buildAndAddTextMemberInfo(text, referenceLayout.textSize,
                        referenceLayout.fontName, referenceLayout.typeface,
                        referenceLayout.frame.left + referenceLayout.textBounds.left,
                        referenceLayout.frame.top + (index - pitchBase) * referenceLayout.frame.height() * 1.5f
                                + referenceLayout.textBounds.top,
                        referenceLayout.textBounds.width(),
                        referenceLayout.textBounds.height(), referenceLayout.rotation);
            }

            CanvasColour colour = referenceLayout.textColour;
            if (null != colour) {
                if (null != insert.textMember) {
                    ((CanvasTextElement) insert.textMember.element).setTextColour(colour.type, colour.colors, colour.positions, colour.direction, false);
                }
                if (null != insert.iconMember) {
                    ((PhotoEditElement) insert.iconMember.element).setColour(colour.type,
                            referenceLayout.textColour.colors,
                            referenceLayout.textColour.positions,
                            referenceLayout.textColour.direction,
                            false);
                }
            }
        }

        // The new row is named with the requested index, which is its final list position once it
        // is added below.
        insert.textMember.element.setName(String.format(textNameFormat, insert.index));
        if (null != insert.iconMember) {
            insert.iconMember.element.setName(String.format(iconNameFormat, insert.index));
        }
        // Inserting shifts every later slot one position, and the loop renumbers, moves and
        // renames them.
        slots.add(index, insert);
        // Shifted rows are placed from the old second layout. Example with frame height 40,
        // pitchBase 1 and the insert at 0: the old row 0 now at i=1 moves to the second frame's
        // top, and the old row 1 at i=2 moves 60 lower.
        for (int i = index + 1; i < slots.size(); ++i) {
            MemberSlot slot = slots.get(i);
            slot.index = i;

            CanvasEditElementGroup.GroupMember iconMember = slot.iconMember, textMember = slot.textMember;
            // A text-only row keeps the text height of the reference row and is centred vertically
            // in the reference frame height.
            if (null == iconMember) {
                group.updateGroupMemberInfo(textMember,
                        second.frame.left,
                        second.frame.top + (i - pitchBase) * second.frame.height() * 1.5f
                                + (second.frame.height() - second.textBounds.height()) / 2.0f,
                        second.frame.width(),
                        second.textBounds.height(), second.rotation);
            } else {
                group.updateGroupMemberInfo(iconMember,
                        second.frame.left + second.iconBounds.left,
                        second.frame.top + (i - pitchBase) * second.frame.height() * 1.5f
                                + second.iconBounds.top,
                        second.iconBounds.width(), second.iconBounds.height(),
                        second.rotation);

                group.updateGroupMemberInfo(textMember,
                        second.frame.left + second.textBounds.left,
                        second.frame.top + (i - pitchBase) * second.frame.height() * 1.5f
                                + second.textBounds.top,
                        second.textBounds.width(),
                        second.textBounds.height(), second.rotation);
            }

            if (null != textMember) {
                textMember.element.setName(String.format(textNameFormat, slot.index));
            }
            if (null != iconMember) {
                iconMember.element.setName(String.format(iconNameFormat, slot.index));
            }
        }

        // Each image with a stretch area grows by one row pitch, 1.5 times the second layout's
        // frame height; a frame height of 40 adds 60.
        for (int i = 0; i < imageMembers.size(); ++i) {
            CanvasEditElementGroup.GroupMember imgMember = imageMembers.get(i);
            CanvasNinePatch imageNinePatch = ((CanvasPhotoContent) imgMember.element.getContentData()).imageNinePatch;
            if (null != imageNinePatch && null != imageNinePatch.stretchArea) {
                group.setGroupMemberDimension(imgMember, imgMember.width, imgMember.height + second.frame.height() * 1.5f);
            }
        }

        // Called once, after every member has been moved, resized and renamed.
        group.resetAndRenderGroupView();
    }

    /**
     * Returns the first colour string of row 0's text in upper case, or an empty string when there
     * is no slot, no text or no colour list.
     */
    public String getFirstTextColour() {
        if (null != slots && !slots.isEmpty()) {
            MemberSlot slot = slots.get(0);
            if (null != slot && null != slot.textMember && null != slot.textMember.element) {
                CanvasTextContent textContent = (CanvasTextContent) slot.textMember.element.getContentData();
                if (null != textContent && null != textContent.textColour) {
                    if (null == textContent.textColour.colors || textContent.textColour.colors.isEmpty()) {
                        return "";
                    }
                    return textContent.textColour.colors.get(0).toUpperCase();
                }
            }
        }
        return "";
    }

    /**
     * Returns {min, max} for the number of rows, read from the keys wmk_min_content_num and
     * wmk_max_content_num in the group's custom JSON. A missing key, a value that is not a number,
     * or unparsable JSON leaves that bound at 0.
     */
    public int[] getContentNumRange() {
        // The cache counts as filled only when both bounds are non-zero, so a group whose minimum
        // really is 0 is parsed again on every call.
        if (0 == minContentNum || 0 == maxContentNum) {
            minContentNum = 0;
            maxContentNum = 0;
            if (null != group && !TextUtils.isEmpty(group.getContentData().customData)) {
                try {
                    // Parse failures are printed and swallowed; the method still returns zeros
                    // instead of throwing.
                    JSONObject customObj = new JSONObject(group.getContentData().customData);
                    if (customObj.has("wmk_min_content_num")) {
                        minContentNum = customObj.optInt("wmk_min_content_num", 0);
                    }
                    if (customObj.has("wmk_max_content_num")) {
                        maxContentNum = customObj.optInt("wmk_max_content_num", 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return new int[]{minContentNum, maxContentNum};
    }

    /**
     * Replaces the text of one row. Only the upper bound of index is checked, and nothing is moved
     * or renamed.
     */
    public void setSlotText(int index, String text) {
        if (null == group || null == slots || index >= slots.size()) {
            return;
        }

        MemberSlot slot = slots.get(index);
        if (null != slot.textMember
                && null != slot.textMember.element) {
            ((CanvasTextElement) slot.textMember.element).setTextContent(text, true, false);
        }

        CanvasGroupContent groupContent = (CanvasGroupContent) group.getContentData();
        // The group is re-rendered only in repeat mode.
        if (TextUtils.equals("repeat", groupContent.mode)) {
            group.resetAndRenderGroupView();
        }
    }

    /**
     * Deletes the row at index and closes the gap: later rows move up one pitch and are renamed,
     * the removed row's members leave the group, stretchable images shrink by one pitch, and the
     * group is re-rendered.
     */
    public void removeSlot(int index) {
        if (null == group || null == slots || slots.isEmpty()) {
            return;
        }
        if (index >= slots.size()) {
            return;
        }

        // As in insertSlot, both layouts are taken before anything moves, so the rows can be moved
        // onto the positions of rows 0 and 1.
        MemberSlot firstSlot = slots.get(0);
        LayoutInfo first = buildLayout(firstSlot);
        if (null == first) {
            return;
        }

        LayoutInfo second = first;
        if (slots.size() >= 2) {
            MemberSlot secondSlot = slots.get(1);
            second = buildLayout(secondSlot);
            if (null == second) {
                second = first;
            }
        }

        // Renaming happens before the removed slot is dropped; for a moment the row at index+1
        // carries the same name as the removed row, which is harmless because members are removed
        // by element reference below.
        for (int i = index + 1; i < slots.size(); ++i) {
            MemberSlot slot = slots.get(i);
            slot.index = i - 1;

            // Only when row 0 is removed does the old row 1 reach i == 1 and move onto the first
            // layout. Every other shifted row from old position i goes to new row i-1, which
            // allignRearWidget places (i-2) pitches below the second layout.
            if (1 == i) {
                allignFrontWidget(first, slot);
            } else {
                allignRearWidget(second, slot, i);
            }

            if (null != slot.textMember) {
                slot.textMember.element.setName(String.format(textNameFormat, slot.index));
            }
            if (null != slot.iconMember) {
                slot.iconMember.element.setName(String.format(iconNameFormat, slot.index));
            }
        }

        // The removed slot is read by position only now; the loop above never changed the list's
        // order.
        MemberSlot slot = slots.get(index);
        if (null != slot.textMember) {
            group.removeGroupMember(slot.textMember.element);
        }
        if (null != slot.iconMember) {
            group.removeGroupMember(slot.iconMember.element);
        }
        slots.remove(index);

        // Images shrink by the same pitch insertSlot adds. When the last remaining row is removed,
        // second is first and the pitch comes from that row.
        for (int i = 0; i < imageMembers.size(); ++i) {
            CanvasEditElementGroup.GroupMember imgMember = imageMembers.get(i);
            CanvasNinePatch imageNinePatch = ((CanvasPhotoContent) imgMember.element.getContentData()).imageNinePatch;
            if (null != imageNinePatch && null != imageNinePatch.stretchArea) {
                group.setGroupMemberDimension(imgMember, imgMember.width, imgMember.height - second.frame.height() * 1.5f);
            }
        }

        group.resetAndRenderGroupView();
    }

    /**
     * Moves a row onto row 0 of layout. A text-only row takes the whole frame; with an icon, both
     * members take the layout's bounds and the text size is set to the layout's when it differs.
     */
    private void allignFrontWidget(LayoutInfo layout, MemberSlot slot) {
        if (null == slot.iconMember) {
            group.updateGroupMemberInfo(slot.textMember,
                    layout.frame.left,
                    layout.frame.top,
                    layout.frame.width(),
                    layout.frame.height(), layout.rotation);
        } else {
            group.updateGroupMemberInfo(slot.iconMember,
                    layout.frame.left + layout.iconBounds.left,
                    layout.frame.top + layout.iconBounds.top,
                    layout.iconBounds.width(), layout.iconBounds.height(),
                    layout.rotation);

            group.updateGroupMemberInfo(slot.textMember,
                    layout.frame.left + layout.textBounds.left,
                    layout.frame.top + layout.textBounds.top,
                    layout.textBounds.width(),
                    layout.textBounds.height(), layout.rotation);
            if (null != slot.textMember) {
                CanvasTextContent content = (CanvasTextContent) slot.textMember.element.getContentData();
                // Exact float comparison, so applyTextSize runs only when the sizes differ.
                if (content.textSize != layout.textSize) {
                    ((CanvasTextElement) slot.textMember.element).applyTextSize(layout.textSize, true, false);
                }
            }
        }
    }

    /**
     * Places a row whose list position is index relative to the second row's layout: position 2
     * lands one pitch below the layout's frame, position 3 two pitches below. Example with a frame
     * height of 40: position 3 lands 120 below the frame's top.
     */
    private void allignRearWidget(LayoutInfo layout, MemberSlot slot, int index) {
        if (null == slot.iconMember) {
            // Text-only rows use the reference text height and are centred in the frame height, as
            // in insertSlot.
            group.updateGroupMemberInfo(slot.textMember,
                    layout.frame.left,
                    layout.frame.top + (index - 2) * layout.frame.height() * 1.5f
                            + (layout.frame.height() - layout.textBounds.height()) / 2.0f,
                    layout.frame.width(),
                    layout.textBounds.height(), layout.rotation);
        } else {
            group.updateGroupMemberInfo(slot.iconMember,
                    layout.frame.left + layout.iconBounds.left,
                    layout.frame.top + (index - 2) * layout.frame.height() * 1.5f
                            + layout.iconBounds.top,
                    layout.iconBounds.width(), layout.iconBounds.height(),
                    layout.rotation);

            group.updateGroupMemberInfo(slot.textMember,
                    layout.frame.left + layout.textBounds.left,
                    layout.frame.top + (index - 2) * layout.frame.height() * 1.5f
                            + layout.textBounds.top,
                    layout.textBounds.width(),
                    layout.textBounds.height(), layout.rotation);
            if (null != slot.textMember) {
                CanvasTextContent content = (CanvasTextContent) slot.textMember.element.getContentData();
                if (content.textSize != layout.textSize) {
                    ((CanvasTextElement) slot.textMember.element).applyTextSize(layout.textSize, true, false);
                }
            }
        }
    }

    /**
     * Sets one solid colour on every row's text and icon and on every image member; the group is
     * re-rendered only in repeat mode.
     */
    public void setSolidColour(String colour) {
        if (null == group || TextUtils.isEmpty(colour)) {
            return;
        }

        // A one-element list shared by all the setColour calls below.
        List<String> colours = Arrays.asList(colour);
        if (null != slots && !slots.isEmpty()) {
            for (MemberSlot slot : slots) {
                if (null != slot.textMember && null != slot.textMember.element) {
                    ((CanvasTextElement) slot.textMember.element).setTextColour("solid", colours, null, 0, false);
                }
                if (null != slot.iconMember && null != slot.iconMember.element) {
                    ((PhotoEditElement) slot.iconMember.element).setColour("solid", colours, null, 0, false);
                }
            }
        }

        if (null != imageMembers && !imageMembers.isEmpty()) {
            for (int i = 0; i < imageMembers.size(); ++i) {
                CanvasEditElementGroup.GroupMember memberInfo = imageMembers.get(i);
                if (null != memberInfo && null != memberInfo.element) {
                    ((PhotoEditElement) memberInfo.element).setColour("solid", colours, null, 0, false);
                }
            }
        }

        CanvasGroupContent groupContent = (CanvasGroupContent) group.getContentData();
        if (TextUtils.equals("repeat", groupContent.mode)) {
            group.resetAndRenderGroupView();
        }
    }

    /**
     * Forwards the group-wide opacity.
     */
    public void setOpacity(float alpha) {
        if (null == group) {
            return;
        }

        // Values outside 0 to 1 are ignored, so the previous opacity stays.
        if (alpha < 0 || alpha > 1.0f) {
            return;
        }

        group.setOpacity(alpha);
    }

    /**
     * Sets the font on every row's text. typeface may be null and is passed on unchecked; only
     * fontName is required.
     */
    public void setSlotFont(String fontName, String typeface) {
        if (null == group || null == slots || slots.isEmpty() || null == fontName) {
            return;
        }

        for (MemberSlot slot : slots) {
            if (null != slot.textMember && null != slot.textMember.element) {
                ((CanvasTextElement) slot.textMember.element).setTextTypeface(typeface, fontName, true, false);
            }
        }
    }

    /**
     * Makes g the edited group and rebuilds all state from its member names; a null g is ignored
     * and keeps the previous binding. It must run before any other edit.
     */
    public void bindGroup(CanvasEditElementGroup g) {
        if (null == g) {
            return;
        }

        group = g;
        // Clearing first stops rows from a previously bound group from mixing with this one.
        slots.clear();
        imageMembers.clear();
        minContentNum = 0;
        maxContentNum = 0;

        // Members without a name, or with a name outside the three prefixes, are left out of slots
        // and imageMembers and are never moved.
        List<CanvasEditElementGroup.GroupMember> allMembers = g.getGroupMemberList();
        for (CanvasEditElementGroup.GroupMember member : allMembers) {
            String elementName = member.element.getContentData().name;
            if (TextUtils.isEmpty(elementName)) {
                continue;
            }

            // Both prefixes go through one parser, which tells text from icon by element type, not
            // by name.
            if (elementName.startsWith("wmk.text") || elementName.startsWith("wmk.icon")) {
                registerTextOrIconMember(member);
            } else if (elementName.startsWith("wmk.image")) {
                imageMembers.add(member);
            }
        }

        // 升序
        Collections.sort(slots, new Comparator<MemberSlot>() {
            @Override
            public int compare(MemberSlot left, MemberSlot right) {
                // Compares the numbers parsed from the names, so a row numbered 10 follows row 2,
                // which a plain string comparison would not do.
                return left.index - right.index;
            }
        });

        // 连续化
        for (int i = 0; i < slots.size(); ++i) {
            // Gaps are closed and names rewritten: suffixes 0, 2 and 5 become 0, 1 and 2, so the
            // list position and the name suffix match before insertSlot or removeSlot run.
            MemberSlot slot = slots.get(i);
            slot.index = i;
            if (null != slot.textMember && null != slot.textMember.element) {
                slot.textMember.element.setName(String.format(textNameFormat, i));
            }
            if (null != slot.iconMember && null != slot.iconMember.element) {
                slot.iconMember.element.setName(String.format(iconNameFormat, i));
            }
        }
    }

    /**
     * The set*Repeat* methods each replace one of scale, spacing and crisscross and re-send the
     * other two unchanged.
     */
    public void setRepeatCrisscross(float crisscross) {
        if (null == group) {
            return;
        }

        CanvasGroupContent groupContent = (CanvasGroupContent) group.getContentData();
        // With no repeat parameters yet, the defaults are scale 1, spacing 0 and crisscross 0.
        float oldScale = 1.0f, oldSpacing = 0.0f;
        if (null != groupContent.repeatParam) {
            oldScale = groupContent.repeatParam.scale;
            oldSpacing = groupContent.repeatParam.spacing;
        }

        group.setGroupRepeatParam(oldScale, oldSpacing, crisscross);
    }

    /**
     * The mode strings repeat and normal are the ones setSlotText, setSolidColour and
     * isRepeatEnabled test.
     */
    public void setRepeatEnabled(boolean enabled) {
        if (null == group) {
            return;
        }

        group.setGroupMode(enabled ? "repeat" : "normal");
    }

    /**
     * Rotates the whole group; each member's own rotation is left as it is.
     */
    public void setRotation(float rotation) {
        if (null == group) {
            return;
        }

        group.setRotation(rotation);
    }

    /**
     * Keeps the current spacing and crisscross, or 0 for both when no repeat parameters exist.
     */
    public void setRepeatScale(float scale) {
        if (null == group) {
            return;
        }

        CanvasGroupContent groupContent = (CanvasGroupContent) group.getContentData();
        float oldSpacing = 0.0f, oldCrisscross = 0.0f;
        if (null != groupContent.repeatParam) {
            oldSpacing = groupContent.repeatParam.spacing;
            oldCrisscross = groupContent.repeatParam.crisscross;
        }

        group.setGroupRepeatParam(scale, oldSpacing, oldCrisscross);
    }

    /**
     * Keeps the current scale and crisscross, or 1 and 0 when no repeat parameters exist.
     */
    public void setRepeatSpacing(float spacing) {
        if (null == group) {
            return;
        }

        CanvasGroupContent groupContent = (CanvasGroupContent) group.getContentData();
        float oldScale = 1.0f, oldCrisscross = 0.0f;
        if (null != groupContent.repeatParam) {
            oldScale = groupContent.repeatParam.scale;
            oldCrisscross = groupContent.repeatParam.crisscross;
        }

        group.setGroupRepeatParam(oldScale, spacing, oldCrisscross);
    }

    /**
     * Checks the parsed row limits: min 0 with max 3 passes, both 0 fails, and min 5 with max 2
     * fails because min is larger than max.
     */
    public boolean isContentNumValid() {
        int[] range = getContentNumRange();
        // Both at 0 or below means the group gives no limit at all.
        if (range[0] <= 0 && range[1] <= 0) {
            return false;
        }

        if (range[0] > range[1]) {
            return false;
        }

        return true;
    }

    /**
     * Returns the controller's own list, so a caller that changes it skips the renumbering and
     * renaming done here.
     */
    public List<MemberSlot> getSlots() {
        return slots;
    }

    public CanvasEditElementGroup getGroup() {
        return group;
    }

    /**
     * Aliases for getFirstTextColour and setSolidColour.
     */
    public String getColor() { return getFirstTextColour(); }
    public void setColor(String colour) { setSolidColour(colour); }
    /**
     * False when no group is bound.
     */
    public boolean isRepeatEnabled() { return null != group && "repeat".equals(((CanvasGroupContent) group.getContentData()).mode); }
}
