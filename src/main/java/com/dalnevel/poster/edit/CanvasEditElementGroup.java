/*
 * Keeps several canvas elements edited as one group that can be moved, rotated and resized. Each
 * member's stored world transform, in stage units, is mapped to a group-local record of offset,
 * size, rotation and opacity share. setContentData and resetGroupContent derive the group box and
 * these records from the members' transforms. The edit view's drag callbacks then push position,
 * rotation and size changes back down to each member. Member records and the content's members
 * list are added to and removed from together, sorted by ascending zorder on load. In "normal"
 * mode the members' content views sit live in a FrameLayout; in "repeat" mode that layout is
 * hidden and drawn into a cached bitmap.
 */
package com.dalnevel.poster.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalnevel.poster.R;
import com.dalnevel.poster.edit.model.CanvasContent;
import com.dalnevel.poster.edit.model.CanvasGroupContent;
import com.dalnevel.poster.edit.model.CanvasPhotoContent;
import com.dalnevel.poster.edit.model.CanvasTextContent;
import com.dalnevel.poster.edit.model.CanvasTransform;
import com.dalnevel.poster.edit.command.TransformEditCommand;
import com.dalnevel.poster.edit.view.CropContent;
import com.dalnevel.poster.util.BitmapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own view and function listener, so drags and clicks on the group's edit view arrive
 * here before they are spread to the members. Type code 10 is what the constructor and the
 * listener calls use for the group itself.
 */
public class CanvasEditElementGroup extends CanvasElement implements CropContent.ViewListener, CropContent.FunctionListener {

    /**
     * Log tag, set to the runtime class name; used when the group bound cannot be computed.
     */
    private final String TAG = getClass().getName();

    // 组成员
    public class GroupMember {
        /**
         * Offsets and sizes are stage-scaled pixels before the group's own scaleX and scaleY. View
         * positions multiply them by that scale and add the content padding.
         */
        public float offsetX;  // 组坐标系中成员左上角X相对组左上角的偏移量
        public float offsetY;  // 组坐标系中成员左上角Y相对组左上角的偏移量
        public float width;    // 组成员宽度
        public float height;   // 组成员高度
        public float rotation; // 组成员旋转角度
        /**
         * Member opacity divided by group opacity. setOpacity multiplies it by the new group
         * opacity, so a share of 0.5 under a group opacity of 0.8 gives the member 0.4.
         */
        public float opacityRatio;
        public CanvasElement element;  // 真实元素

        /**
         * Starts at the group origin with no rotation and a full opacity share. The build methods
         * pass null here and attach the element once it has been constructed.
         */
        public GroupMember(CanvasElement element) {
            this.element = element;
            this.offsetX = 0;
            this.offsetY = 0;
            this.rotation = 0;
            this.opacityRatio = 1.0f;
        }
    }

    /**
     * Holds the members' content views: shown inside the edit view in normal mode, drawn into
     * mGroupBitmap in repeat mode.
     */
    private FrameLayout mGroupLayout = null;
    // 组合元素转换成的图片
    private Bitmap mGroupBitmap = null;
    // 组成员列表
    private List<GroupMember> mGroupMemberList = null;
    // 组中当前被选中的成员
    private GroupMember mSelectedMember = null;

    // 临时记录的变换参数
    private CanvasTransform mPreTransform = null;

    /**
     * Passes type 10 to the base class, creates an empty layout and member list, and adds five
     * controllers to the edit view. Four sit at the corners with the transform drawable; one sits
     * at the bottom centre with the rotate drawable, shifted by the given offset pair.
     */
    public CanvasEditElementGroup(Context context, CanvasEditor editStage) {
        super(context, editStage, 10);

        mGroupLayout = new FrameLayout(context);

        // 四角控制点
        mEditView.addController(68,
                        68,
                        R.drawable.stager_edit_controller_tranform,
                        Gravity.LEFT | Gravity.TOP,
                        null, 106);

        mEditView.addController(68,
                        68,
                        R.drawable.stager_edit_controller_tranform,
                        Gravity.LEFT | Gravity.BOTTOM,
                        null, 108);

        mEditView.addController(68,
                        68,
                        R.drawable.stager_edit_controller_tranform,
                        Gravity.RIGHT | Gravity.TOP,
                        null, 107);

        mEditView.addController(68,
                        68,
                        R.drawable.stager_edit_controller_tranform,
                        Gravity.RIGHT | Gravity.BOTTOM,
                        null, 109);

        // 底部居中控制点
        mEditView.addController(90,
                90,
                R.drawable.stager_edit_controller_rotate,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,
                new int[] { 0, -90 }, 51);

        // Registers this group for the edit view's drag and click callbacks, so the overrides
        // below run when the user manipulates the group.
        mEditView.setTransformListener(this);
        mEditView.setFunctionListener(this);

        // Filled by setContentData and by the build methods.
        mGroupMemberList = new ArrayList<>();
    }

    /*
     * 根据组成员信息及组旋转角度，计算出组合元素的世界坐标系包围框
     * members : 组成员列表
     * groupRotate : 组合元素旋转角度
     */
    private List<PointF> calculateGroupWorldBoundPoints(List<CanvasContent> members, float groupRotate) {
        // Each member's four corners are turned by its own rotation about its centre, then by
        // minus the group rotation about the origin, so every box is measured in the group's
        // unrotated frame. The union is then turned back. Corners come back in LT, RT, LB, RB
        // order, or null when no member gives a bound. Example: group rotation 0, stage scale 2,
        // one member at left 10, top 20, size 30x40 gives (20,40), (80,40), (20,120), (80,120).
        float stageScale = mEditStage.getStageScale();

        Matrix rotateMatrix = null;
        Matrix groupRotateMatrix = new Matrix();
        // Turning about the origin is enough, because the same origin is used to turn the union
        // back at the end.
        groupRotateMatrix.setRotate(-groupRotate, 0, 0);

        RectF groupWorldBound = null;

        for(CanvasContent content : members) {
            CanvasTransform transform = content.transform;

            float[] pixelPoints = new float[8];
            pixelPoints[0] = transform.left * stageScale;                                     // LT-X
            pixelPoints[1] = transform.top * stageScale;                                      // LT-Y
            pixelPoints[2] = transform.left * stageScale + transform.width * transform.scaleX * stageScale;   // RT-X
            pixelPoints[3] = transform.top * stageScale;                                      // RT-Y
            pixelPoints[4] = transform.left * stageScale;                                     // LB-X
            pixelPoints[5] = transform.top * stageScale + transform.height * transform.scaleY * stageScale;   // LB-Y
            pixelPoints[6] = transform.left * stageScale + transform.width * transform.scaleX * stageScale;   // RB-X
            pixelPoints[7] = transform.top * stageScale + transform.height * transform.scaleY * stageScale;   // RB-Y

            float centerX = transform.left * stageScale + transform.width * transform.scaleX * stageScale / 2f;
            float centerY = transform.top * stageScale + transform.height * transform.scaleY * stageScale / 2f;
            if(rotateMatrix == null)
                rotateMatrix = new Matrix();
            rotateMatrix.reset();
            rotateMatrix.setRotate(transform.rotate, centerX, centerY);
            rotateMatrix.mapPoints(pixelPoints);

            // 按组旋转角度反向旋转至组的水平坐标系
            groupRotateMatrix.mapPoints(pixelPoints);

            // NaN means no value yet. A bound stays NaN only when all four values on that axis are
            // NaN, and such a member is skipped below.
            float minX = Float.NaN, maxX = Float.NaN, minY = Float.NaN, maxY = Float.NaN;
            for(int i = 0; i < pixelPoints.length; i +=2) {
                if(Float.isNaN(minX) || minX > pixelPoints[i])
                    minX = pixelPoints[i];
                if(Float.isNaN(maxX) || maxX < pixelPoints[i])
                    maxX = pixelPoints[i];

                if(Float.isNaN(minY) || minY > pixelPoints[i + 1])
                    minY = pixelPoints[i + 1];
                if(Float.isNaN(maxY) || maxY < pixelPoints[i + 1])
                    maxY = pixelPoints[i + 1];
            }

            if(Float.isNaN(minX) || Float.isNaN(minY) ||
                    Float.isNaN(maxX) || Float.isNaN(maxY)) {
                continue;
            }
            // The first usable member seeds the rectangle; later members widen it with union.
            if(groupWorldBound == null)
                groupWorldBound = new RectF(minX, minY, maxX, maxY);
            else
                groupWorldBound.union(minX, minY, maxX, maxY);
        }

        // An empty members list, or one where every member is skipped, gives no bound; both
        // callers log an error and stop.
        if(groupWorldBound == null) {
            return null;
        }

        float corner[] = new float[8];
        corner[0] = groupWorldBound.left;     // LT-X
        corner[1] = groupWorldBound.top;      // LT-Y
        corner[2] = groupWorldBound.right;    // RT-X
        corner[3] = groupWorldBound.top;      // RT-Y
        corner[4] = groupWorldBound.left;     // LB-X
        corner[5] = groupWorldBound.bottom;   // LB-Y
        corner[6] = groupWorldBound.right;    // RB-X
        corner[7] = groupWorldBound.bottom;   // RB-Y

        // The same matrix is reused with the positive angle to return the corners to stage-pixel
        // coordinates.
        groupRotateMatrix.reset();
        groupRotateMatrix.setRotate(groupRotate, 0, 0);
        groupRotateMatrix.mapPoints(corner);

        List<PointF> result = new ArrayList<>();
        for(int i = 0; i < corner.length; i+= 2) {
            result.add(new PointF(corner[i], corner[i + 1]));
        }
        return result;
    }

    /*
     * 计算组成员包围框在本地坐标系的坐标点
     */
    private List<PointF> calculateMemberLocalBoundPoints(GroupMember member) {

        // Local means edit-view coordinates: offsets and sizes times the group scale, shifted by
        // the left and top content padding, then turned by the member's own rotation about its
        // centre. The four points, in LT, RT, LB, RB order, outline the selection box of a chosen
        // member.
        float[] padding = mEditView.getContentPadding();
        float scaleX = mContentData.transform.scaleX;
        float scaleY = mContentData.transform.scaleY;

        float[] pixelPoints = new float[8];
        pixelPoints[0] = member.offsetX * scaleX + padding[0];                                     // LT-X
        pixelPoints[1] = member.offsetY * scaleY + padding[1];                                      // LT-Y
        pixelPoints[2] = member.offsetX * scaleX + member.width * scaleX + padding[0];   // RT-X
        pixelPoints[3] = member.offsetY * scaleY + padding[1];                                      // RT-Y
        pixelPoints[4] = member.offsetX * scaleX + padding[0];                                     // LB-X
        pixelPoints[5] = member.offsetY * scaleY + member.height * scaleY + padding[1];   // LB-Y
        pixelPoints[6] = member.offsetX * scaleX + member.width * scaleX + padding[0];   // RB-X
        pixelPoints[7] = member.offsetY * scaleY + member.height * scaleY + padding[1];   // RB-Y

        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(member.rotation,
                member.offsetX * scaleX + member.width * scaleX / 2f + padding[0],
                member.offsetY * scaleY + member.height * scaleY / 2f + padding[1]);
        rotateMatrix.mapPoints(pixelPoints);

        List<PointF> result = new ArrayList<>();
        for(int i = 0; i < pixelPoints.length; i+= 2) {
            result.add(new PointF(pixelPoints[i], pixelPoints[i + 1]));
        }
        return result;
    }

    /*
     * 计算组合成员在本地坐标系中等比缩放后的左上角位置
     * member : 需要计算的组合成员
     * width : 宽度
     * height : 高度
     * return : 在本地坐标系中等比缩放后的左上角位置
     */
    private float[] calculateMemberScaleLocalPosition(GroupMember member, float width, float height) {
        // Returns the unrotated top-left offset for the member resized to width x height, chosen
        // so that its rotated top-left corner stays where it was. Works in member units, without
        // group scale or padding. With rotation 0 every step is an identity and the old offset
        // comes back, so the box simply grows right and down.
        Matrix rotateMatrix = new Matrix();

        // 成员区域居中, 计算旋转后该区域在本地坐标系中的位置
        rotateMatrix.reset();
        rotateMatrix.setRotate(member.rotation, member.offsetX + member.width / 2f, member.offsetY + member.height / 2f);
        float[] lt = new float[] {member.offsetX, member.offsetY};
        // lt is the visible top-left corner after the member's rotation.
        rotateMatrix.mapPoints(lt);

        // 将成员区域反旋转至水平状态
        rotateMatrix.reset();
        rotateMatrix.setRotate(-member.rotation, 0, 0);
        float[] p1 = new float[] {lt[0], lt[1]};
        // p1 is lt in a frame turned back by the rotation, where the new box's edges run along the
        // axes.
        rotateMatrix.mapPoints(p1);

        // 计算等比缩放后的新的区域中心点坐标
        rotateMatrix.reset();
        rotateMatrix.setRotate(member.rotation, 0, 0);
        float[] p2 = new float[] {p1[0] + width / 2f, p1[1] + height / 2f};
        // Adding half the new size in that frame and turning forward gives the new centre p2,
        // which equals lt plus the rotated half-size.
        rotateMatrix.mapPoints(p2);

        // 反向旋转, 回到水平状态
        rotateMatrix.reset();
        rotateMatrix.setRotate(-member.rotation, p2[0], p2[1]);
        float p3[] = new float[] {lt[0], lt[1]};
        // Turning lt back around p2 yields p2 minus half the new size, the top-left of the new box
        // before rotation.
        rotateMatrix.mapPoints(p3);

        return p3;
    }

    /*
     * 根据组成员在本地坐标系中的信息， 计算成员在世界坐标系中未旋转时的左上角坐标
     */
    private PointF calculateMemberWorldPosition(GroupMember member) {

        // Returns stage pixels, not stage units; callers divide by the stage scale before storing
        // into a transform. The member's top-left and its centre both go through the edit view's
        // local-to-world mapping, with the same scale and padding used for display.
        float[] padding = getEditView().getContentPadding();

        // 根据元素本地坐标数据及所在本地坐标系信息，转化至世界坐标系中的位置
        float[] lt = new float[2];
        getEditView().mapLocalPointToWorld(
                member.offsetX * mContentData.transform.scaleX + padding[0],
                member.offsetY * mContentData.transform.scaleY + padding[1],
                lt);

        float[] shapeCenter = new float[2];

        getEditView().mapLocalPointToWorld(
                member.offsetX * mContentData.transform.scaleX + member.width * mContentData.transform.scaleX / 2f + padding[0],
                member.offsetY * mContentData.transform.scaleY + member.height * mContentData.transform.scaleY / 2f + padding[1],
                shapeCenter);

        Matrix rotateMatrix = new Matrix();
        // Turning the mapped top-left back by the group rotation around the mapped centre removes
        // the group's angle. That is how member transforms store left and top. The member's own
        // rotation plays no part, because offsets describe its unrotated box.
        rotateMatrix.setRotate(-mContentData.transform.rotate, shapeCenter[0], shapeCenter[1]);

        // 根据组元素的旋转角度, 将左上角点绕成员中心点作反向旋转，得到成员未旋转时在世界坐标系中的左上角位置
        rotateMatrix.mapPoints(lt);

        return new PointF(lt[0], lt[1]);
    }

    /*
     * 根据选择点在编辑窗体上的坐标, 返回组合成员中处于该位置的最上层成员
     */
    private GroupMember getTopMemberByPoint(float x, float y) {
        // x and y are edit-view coordinates. Members are checked from the end of the list, which
        // holds the highest zorder after the sort in setContentData, so the first hit is the one
        // drawn on top. Returns null when nothing is hit.
        GroupMember find = null;
        int i = mGroupMemberList.size() - 1;
        Matrix rotateMatrix = null;

        float[] padding = mEditView.getContentPadding();
        float sx = mContentData.transform.scaleX;
        float sy = mContentData.transform.scaleY;

        for(; i >= 0; i--) {
            GroupMember member = mGroupMemberList.get(i);

            float[] p = new float[] {x, y};

            if(rotateMatrix == null) {
                rotateMatrix = new Matrix();
            }
            // 将选择点按该成员的旋转方向反旋转
            rotateMatrix.reset();
            // Turning the point back by the member's rotation about its centre reduces the test to
            // a plain rectangle check.
            rotateMatrix.setRotate(-member.rotation,  member.offsetX * sx + member.width * sx / 2f + padding[0], member.offsetY * sy + member.height * sy / 2f + padding[1]);
            rotateMatrix.mapPoints(p);

            // 判断选择点是否落在该成员水平放置的区域中
            if(p[0] >= member.offsetX * sx + padding[0] &&
                    p[0] <= member.offsetX * sx + member.width * sx + padding[0]) {
                if(p[1] >= member.offsetY * sy + padding[1] &&
                        p[1] <= member.offsetY * sy + member.height * sy + padding[1]) {

                    // 针对图片元素，需要确定该位置的透明度，若为完全透明， 则不判定选择到该元素
                    if(1 == member.element.getElementType()) {
                        CanvasPhotoElement photoElement = (CanvasPhotoElement) member.element;
                        if(photoElement.getBitmap() != null) {
                            // The offset inside the member is divided by the group scale, then
                            // mapped from the member size to the bitmap size to get a pixel index.
                            int srcX = (int) ((p[0] - member.offsetX * sx - padding[0]) / sx * photoElement.getBitmap().getWidth() / member.width);
                            int srcY = (int) ((p[1] - member.offsetY * sy - padding[1]) / sy * photoElement.getBitmap().getHeight() / member.height);
                            // Points on the far edge can map to exactly the bitmap size, so the
                            // index is range-checked before getPixel, which throws on out-of-range
                            // coordinates.
                            if(srcX >= 0 && srcX < photoElement.getBitmap().getWidth() && srcY >=0 && srcY < photoElement.getBitmap().getHeight()) {
                                if(Color.alpha(photoElement.getBitmap().getPixel(srcX, srcY)) == 0)
                                    continue;
                            }
                        }
                    }
                    find = member;
                    break;
                }
            }
        }

        return find;
    }

    /*
     * 新增加一个图片成员到组中
     * return ： 增加成功，返回新增加的组成员，失败则返回null
     */
    public GroupMember addPhotoGroupMember(Bitmap bitmap, float offsetX, float offsetY, float width, float height, float rotate) {
        // Builds the member, then recomputes the group box and redraws. When building fails, for
        // example because the bitmap could not be saved, nothing is re-rendered and null is
        // returned.
        if(mEditStage == null || bitmap ==null)
            return null;

        GroupMember member = buildAndAddPhotoMemberInfo(bitmap, offsetX, offsetY, width, height, rotate);
        if(member != null) {
            resetAndRenderGroupView();
        }

        return member;
    }

    /*
     * 新增加一个文本成员到组中
     * return ： 增加成功，返回新增加的组成员，失败则返回null
     */
    public GroupMember addTextGroupMember(String text, float textSize, String textFontName, String textTypeface, float offsetX, float offsetY, float width, float height, float rotate) {
        // Same flow as the photo variant; an empty or null text is rejected before any work.
        if(mEditStage == null || TextUtils.isEmpty(text))
            return null;

        GroupMember member = buildAndAddTextMemberInfo(text, textSize, textFontName, textTypeface, offsetX, offsetY, width, height, rotate);
        if(member != null) {
            resetAndRenderGroupView();
        }

        return member;
    }

    /*
     * 调整组内所有元素的属性
     */
    public void adjustGroupContent(float modifier, float brightness, float contrast){
        // Forwards the three adjustment values to each member by type code: 1, 3, 2 and 4 are cast
        // to photo, text, shape and sticker, and other types are left as they are. The group is
        // then reset and redrawn, so a cached repeat bitmap reflects the change.
        if(mGroupMemberList == null)
            return;

        for(GroupMember member : mGroupMemberList) {
            int elementType = member.element.getElementType();
            if(1 == elementType) {
                ((CanvasPhotoElement) member.element).adjustContent(modifier, brightness, contrast);
            } else if(3 == elementType) {
                ((CanvasTextElement) member.element).adjustContent(modifier, brightness, contrast);
            } else if(2 == elementType) {
                ((CanvasShapeElement) member.element).adjustContent(modifier, brightness, contrast);
            } else if(4 == elementType) {
                ((CanvasStickerElement) member.element).adjustContent(modifier, brightness, contrast);
            }
        }

        resetAndRenderGroupView();
    }

    /*
     * 构建一个新的图片成员，并增加至组中
     * 该方法不会影响组元素的刷新渲染
     */
    public GroupMember buildAndAddPhotoMemberInfo(Bitmap bitmap, float offsetX, float offsetY, float width, float height, float rotate) {
        // offsetX, offsetY, width, height and rotate are group-local. They are turned into a world
        // transform for the new photo content, so it fits the same model as loaded members. The
        // bitmap is written to the stage work directory first, and a failed write aborts before
        // anything is added.
        if(mEditStage == null || bitmap == null)
            return null;

        float stageScale = mEditStage.getStageScale();
        CanvasGroupContent groupContent = (CanvasGroupContent)mContentData;

        GroupMember member = new GroupMember(null);
        member.offsetX = offsetX;
        member.offsetY = offsetY;
        member.width = width;
        member.height = height;
        member.rotation = rotate;
        member.opacityRatio = 1.0f;

        // A random name keeps each saved image distinct. Only the relative path is stored in the
        // content; the work directory is prepended just for saving.
        String imageUri = "images/" + UUID.randomUUID().toString() + ".png";
        if(!BitmapUtils.saveBitmap(bitmap, mEditStage.getWorkDirectory() + imageUri, true))
            return null;

        CanvasPhotoContent photoContent = new CanvasPhotoContent();
        photoContent.opacity = groupContent.opacity;
        photoContent.imageURI = imageUri;

        // The returned point is the unrotated top-left in stage pixels; dividing by the stage
        // scale converts it to stage units.
        PointF centerPoint = calculateMemberWorldPosition(member);

        photoContent.transform = new CanvasTransform();
        photoContent.transform.left = centerPoint.x / stageScale;
        photoContent.transform.top = centerPoint.y / stageScale;
        // Width and height carry the group's current scale, so the member keeps its on-screen
        // size. For example, width 100, group scaleX 1.5 and stage scale 2 store 75.
        photoContent.transform.width = width * groupContent.transform.scaleX / stageScale;
        photoContent.transform.height = height * groupContent.transform.scaleY / stageScale;
        // Stored rotation is absolute: the group rotation plus the member's rotation within the
        // group.
        photoContent.transform.rotate = groupContent.transform.rotate + rotate;

        // The new member takes one more than the zorder of the last element in the stage list, or
        // 0 for an empty stage. The group's own zorder is then raised to match.
        List<CanvasElement> elements = mEditStage.getElementList();
        if(elements.isEmpty())
            photoContent.zorder = 0;
        else
            photoContent.zorder = elements.get(elements.size() -1).getZOrder() + 1;

        // The element is tied to this group and given the group angle before both lists receive
        // it, so the member records and the content's members list stay in step.
        member.element = CanvasElement.constructEditElement(mContext, mEditStage, photoContent);
        member.element.setParentGroup(this);
        member.element.getEditView().setHasGroup(true);
        member.element.getEditView().setGroupRotate(groupContent.rotate);

        groupContent.members.add(photoContent);
        mGroupMemberList.add(member);

        groupContent.zorder = photoContent.zorder;

        return member;
    }

    /*
     * 构建一个新的文本成员，并增加至组中
     * 该方法不会影响组元素的刷新渲染
     */
    public GroupMember buildAndAddTextMemberInfo(String text, float textSize, String textFontName, String textTypeface, float offsetX, float offsetY, float width, float height, float rotate) {
        // Mirrors the photo builder, except that no file is written and the text attributes are
        // copied into a new text content.
        if(mEditStage == null || TextUtils.isEmpty(text))
            return null;

        float stageScale = mEditStage.getStageScale();
        CanvasGroupContent groupContent = (CanvasGroupContent)mContentData;

        GroupMember member = new GroupMember(null);
        member.offsetX = offsetX;
        member.offsetY = offsetY;
        member.width = width;
        member.height = height;
        member.rotation = rotate;
        member.opacityRatio = 1.0f;

        CanvasTextContent textContent = new CanvasTextContent();
        textContent.opacity = groupContent.opacity;
        textContent.text = text;
        textContent.textSize = textSize;
        textContent.textFontName = textFontName;
        textContent.textTypeface = textTypeface;

        PointF centerPoint = calculateMemberWorldPosition(member);

        textContent.transform = new CanvasTransform();
        textContent.transform.left = centerPoint.x / stageScale;
        textContent.transform.top = centerPoint.y / stageScale;
        textContent.transform.width = width * groupContent.transform.scaleX / stageScale;
        textContent.transform.height = height * groupContent.transform.scaleY / stageScale;
        textContent.transform.rotate = groupContent.transform.rotate + rotate;

        List<CanvasElement> elements = mEditStage.getElementList();
        if(elements.isEmpty())
            textContent.zorder = 0;
        else
            textContent.zorder = elements.get(elements.size() -1).getZOrder() + 1;

        member.element = CanvasElement.constructEditElement(mContext, mEditStage, textContent);
        member.element.setParentGroup(this);
        member.element.getEditView().setHasGroup(true);
        member.element.getEditView().setGroupRotate(groupContent.rotate);

        groupContent.members.add(textContent);
        mGroupMemberList.add(member);

        groupContent.zorder = textContent.zorder;

        return member;
    }

    /*
     * 对组成员，按照新参数进行变换
     */
    public void doTransformGroupMember(GroupMember member, float offsetX, float offsetY, float width, float height, float rotation) {
        // Writes the new local geometry into the member's world transform. It then recomputes the
        // group box, since the member may now reach past it, and redraws.
        if(mEditStage == null || member == null || member.element == null)
            return;

        updateGroupMemberInfo(member, offsetX, offsetY, width, height, rotation);
        resetAndRenderGroupView();
    }

    public Bitmap getGroupBitmap() {
        return mGroupBitmap;
    }

    public FrameLayout getGroupLayout() {
        return mGroupLayout;
    }

    /**
     * Returns the live list, so changes made by callers affect this group directly.
     */
    public List<GroupMember> getGroupMemberList() {
        return mGroupMemberList;
    }

    @Override
    public void onViewClicked(float x, float y) {
        // Members are picked only when the content allows it. A click on empty space passes null
        // and clears the selection.
        if(((CanvasGroupContent)mContentData).memberSelectivity) {
            GroupMember member = getTopMemberByPoint(x, y);
            setGroupMemberSelected(member);
        }
    }

    /**
     * width and height are the new view size in pixels. The ratio to the old pixel size is folded
     * into the group's width and height and into each member's offsets and sizes, then the group
     * scale resets to 1. Example: stored width 100, scaleX 1, stage scale 2 and a new width of 300
     * give a ratio of 1.5 and a stored width of 150.
     */
    @Override
    public void onViewDimensionChanged(float width, float height) {
        if(mGroupMemberList == null)
            return;

        float pivotSx = 0, pivotSy = 0;
        float scale = mEditStage.getStageScale();
        pivotSx = width / (mContentData.transform.width * mContentData.transform.scaleX) / scale;
        pivotSy = height / (mContentData.transform.height * mContentData.transform.scaleY) / scale;

        mContentData.transform.width = width / scale;
        mContentData.transform.height = height / scale;
        mContentData.transform.scaleX = 1;  // 尺寸变换后， 重置ScaleX和ScaleY
        mContentData.transform.scaleY = 1;

        for(GroupMember hInfo : mGroupMemberList) {
            if(hInfo == null)
                continue;

            hInfo.offsetX *= pivotSx;
            hInfo.offsetY *= pivotSy;
            hInfo.width *= pivotSx;
            hInfo.height *= pivotSy;

            // Because scaleX and scaleY are already 1 here, viewWidth and viewHeight equal the
            // member's new size in pixels.
            float viewWidth = hInfo.width * mContentData.transform.scaleX;
            float viewHeight = hInfo.height * mContentData.transform.scaleY;
            hInfo.element.getEditView().setViewSize(viewWidth, viewHeight);

            PointF wCenterPoint = calculateMemberWorldPosition(hInfo);

            // Type 3 is cast to a text editable and scaled by one factor, the new pixel width over
            // the member's current pixel width. Type 1 below is cast to a photo editable and gets
            // separate x and y factors.
            if(3 == hInfo.element.getElementType()) {
                CanvasTextContent textContent = (CanvasTextContent)hInfo.element.getContentData();

                float pivot = (viewWidth / (textContent.transform.width * textContent.transform.scaleX)) / scale;
                ((CropContent.TextEditable)hInfo.element).applyScale(pivot);
            }

            if(1 == hInfo.element.getElementType()) {
                CanvasPhotoContent photoContent = (CanvasPhotoContent) hInfo.element.getContentData();

                float pivotX = (viewWidth / (photoContent.transform.width * photoContent.transform.scaleX)) / scale;
                float pivotY = (viewHeight / (photoContent.transform.height * photoContent.transform.scaleY)) / scale;

                ((CropContent.PhotoEditable) hInfo.element).applyScale(pivotX, pivotY);
            }

            // Members that listen for view changes then receive the new pixel size and the
            // recomputed world top-left.
            if(hInfo.element instanceof CropContent.ViewListener) {
                ((CropContent.ViewListener)hInfo.element).onViewDimensionChanged(viewWidth, viewHeight);
                ((CropContent.ViewListener)hInfo.element).onViewPositionChanged(wCenterPoint.x, wCenterPoint.y);
            }
        }

        // The selection outline is in local coordinates that just changed, so it is recomputed
        // before the expansion pass.
        if(mSelectedMember != null) {
            resetSelectedMemberBound();
        }

        // 更新展开区域及每个成员在视图中的左上角位置
        updateExpandSizeAndMemberPosition();
    }

    /**
     * When picking is allowed, a double click on a member selects it and reports it as a member
     * double click. Otherwise, or when no member is hit, the group itself is reported with type
     * 10. The selection is updated before the listener is called, so the listener already sees it.
     */
    @Override
    public void onViewDoubleClicked(float x, float y) {
        if(((CanvasGroupContent)mContentData).memberSelectivity) {
            GroupMember member = getTopMemberByPoint(x, y);

            setGroupMemberSelected(member);

            if(mEditListener != null) {
                if(member != null)
                    mEditListener.onGroupMemberDoubleClicked(this, member.element.getElementType(), member.element);
                else
                    mEditListener.onElementDoubleClicked(10, this);
            }
        } else {
            if(mEditListener != null)
                mEditListener.onElementDoubleClicked(10, this);
        }
    }

    /**
     * x and y are the group's new top-left in stage pixels. The shift is taken in stage units and
     * stored on the group. The same shift is added to each member's left and top, and the result
     * in pixels goes to that member's listener. Example: stage scale 2, x 100 and old left 40 give
     * a shift of 10, so a member at left 5 is sent to 30 px.
     */
    @Override
    public void onViewPositionChanged(float x, float y) {
        if(mGroupMemberList == null)
            return;

        float scale = mEditStage.getStageScale();
        float pivotX = x / scale;
        float pivotY = y / scale;
        float oX = pivotX - mContentData.transform.left;
        float oY = pivotY - mContentData.transform.top;

        mContentData.transform.left = pivotX;
        mContentData.transform.top = pivotY;

        for(GroupMember member : mGroupMemberList) {
            float mX = (member.element.getContentData().transform.left + oX) * scale;
            float mY = (member.element.getContentData().transform.top + oY) * scale;

            if(member.element instanceof CropContent.ViewListener)
                ((CropContent.ViewListener)member.element).onViewPositionChanged(mX, mY);
        }
    }

    /**
     * Writes the angle to both the content's rotate field and its transform, then relinks each
     * non-null member to this group with the new angle. Each member's listener receives the
     * absolute angle (its rotation inside the group plus the group's), followed by its recomputed
     * world top-left.
     */
    @Override
    public void onViewRotateChanged(float rotate) {
        if(mGroupMemberList == null)
            return;

        ((CanvasGroupContent)mContentData).rotate = mContentData.transform.rotate = rotate;

        for(GroupMember member : mGroupMemberList) {
            if(member == null)
                continue;

            member.element.setParentGroup(this);
            member.element.getEditView().setHasGroup(true);
            member.element.getEditView().setGroupRotate(rotate);

            float rotation = member.rotation + rotate;

            PointF wCenterPoint = calculateMemberWorldPosition(member);

            if(member.element instanceof CropContent.ViewListener) {
                ((CropContent.ViewListener) member.element).onViewRotateChanged(rotation);
                ((CropContent.ViewListener) member.element).onViewPositionChanged(wCenterPoint.x, wCenterPoint.y);
            }
        }
    }

    /**
     * Only selection is reported; deselection produces no callback.
     */
    @Override
    public void onViewSelected(boolean selected) {
        if(selected && mEditListener != null) {
            mEditListener.onElementSelected(10, this);
        }
    }

    /**
     * Pairs with onViewTransformStart. If a snapshot exists and the transform differs, an undo
     * command holding the before state and a clone of the after state goes to the stage. When
     * nothing changed the snapshot is kept, and the next start overwrites it.
     */
    @Override
    public void onViewTransformEnd() {
        if(mPreTransform != null && !mContentData.transform.equals(mPreTransform)) {
            TransformEditCommand command =
                    new TransformEditCommand(mContext, this, mPreTransform,
                            mContentData.transform.clone());

            if(mEditStage != null)
                mEditStage.addEditCommand(command);

            mPreTransform = null;
        }
    }

    /**
     * Takes a clone to compare with, and record, when the drag ends.
     */
    @Override
    public void onViewTransformStart(int dragType) {
        mPreTransform = mContentData.transform.clone();
    }

    /*
     * 从组中移除指定元素
     */
    public void removeGroupMember(CanvasElement element) {
        // Matches by reference and removes the member record and its content entry together.
        // Breaking right after the removal stops the for-each loop from stepping over a list it
        // just changed, which can throw ConcurrentModificationException. The group is re-measured
        // and redrawn even when no member matched.
        if(element == null)
            return;

        CanvasGroupContent ownerContent = (CanvasGroupContent) mContentData;

        for(GroupMember member : mGroupMemberList) {
            if(member.element == element) {
                mGroupMemberList.remove(member);
                ownerContent.members.remove(element.getContentData());
                break;
            }
        }

        resetAndRenderGroupView();
    }

    /**
     * Does nothing without members or a layout. The edit view's children are first replaced by the
     * group layout. "normal" then shows the layout, rebuilds it and places the edit view from the
     * transform. "repeat" hides it, removes the custom top view and hands the group to the stage.
     * Any other mode only leaves the layout set as content.
     */
    @Override
    public void renderEditView() {
        if(mGroupMemberList == null || mGroupMemberList.isEmpty())
            return;

        if(mGroupLayout == null) {
            return;
        }

        float scale = mEditStage.getStageScale();

        CanvasGroupContent groupContent = (CanvasGroupContent)mContentData;
        mEditView.removeAllViews();
        mEditView.setContentView(mGroupLayout);

        if(TextUtils.equals(groupContent.mode, "normal")) {
            mEditStage.onGroupModeNormal(this);

            mGroupLayout.setVisibility(View.VISIBLE);

            updateGroupLayout();

            if(mCustomTopView != null) {
                mEditView.setForegroundView(mCustomTopView);
            }

            mEditView.setViewPosition(groupContent.transform.left * scale, groupContent.transform.top * scale);
            mEditView.setViewSize(groupContent.transform.width * groupContent.transform.scaleX * scale,
                        groupContent.transform.height * groupContent.transform.scaleY * scale);
            mEditView.setRotation(groupContent.transform.rotate);
        } else if(TextUtils.equals(groupContent.mode, "repeat")){
            mGroupLayout.setVisibility(View.GONE);
            if(mCustomTopView != null && mEditView.indexOfChild(mCustomTopView) >= 0)
                mEditView.removeView(mCustomTopView);

            mEditStage.onGroupModeRepeat(this);
        }
    }

    /**
     * Recomputes the group box from the members first. In repeat mode the layout and cached bitmap
     * are rebuilt before rendering, because renderEditView does not rebuild them in that mode.
     */
    public void resetAndRenderGroupView() {
        if(mContentData == null)
            return;

        CanvasGroupContent groupContent = (CanvasGroupContent) mContentData;
        resetGroupContent();

        if(TextUtils.equals(groupContent.mode, "repeat")) {
            updateGroupLayout();
            updateGroupBitmap();

            renderEditView();
        } else {
            renderEditView();
        }
    }

    /*
     * 根据组成员的坐标数据，
     * 计算出组元素的全局坐标， 及每个成员元素在当前组坐标系中的左上角偏移量、宽、高及旋转角度
     */
    public void resetGroupContent() {
        // Recomputes the same values as setContentData from the members' stored world transforms,
        // without building new elements. It then moves and resizes the edit view and refreshes
        // member positions. When no bound can be computed it returns early and leaves everything
        // as it was.
        if(mGroupMemberList == null)
            return;

        CanvasGroupContent groupContent = (CanvasGroupContent)mContentData;
        List<PointF> groupAbsoluteBound = calculateGroupWorldBoundPoints(groupContent.members, groupContent.rotate);
        if(groupAbsoluteBound == null || groupAbsoluteBound.size() != 4) {
            Log.e(TAG, "calculate group bound points error！");
            return;
        }

        // 当前前组左上角点
        float pivotGroupLT[] = new float[2];
        pivotGroupLT[0] = groupAbsoluteBound.get(0).x;
        pivotGroupLT[1] = groupAbsoluteBound.get(0).y;

        // Points 0 and 3 are the LT and RB corners of the rotated box, so their midpoint is its
        // centre at any angle. That centre is the pivot for removing the group rotation.
        float modelRTX = groupAbsoluteBound.get(0).x;
        float modelLBY = groupAbsoluteBound.get(0).y;
        float modelLBX = groupAbsoluteBound.get(3).x;
        float modelRTY = groupAbsoluteBound.get(3).y;

        // 元素组的旋转中心点
        float groupRotateX = (modelRTX + modelLBX) / 2;
        float groupRotateY = (modelLBY + modelRTY) / 2;

        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(-groupContent.rotate, groupRotateX, groupRotateY);
        // pivotGroupLT becomes the group's top-left with its rotation removed, which is what the
        // group transform stores.
        rotateMatrix.mapPoints(pivotGroupLT);

        float scale = mEditStage.getStageScale();

        rotateMatrix = new Matrix();
        for(GroupMember member : mGroupMemberList) {
            CanvasTransform transform = member.element.getContentData().transform;

            // Each member's top-left is first turned by the group angle around the member's own
            // centre, then turned back around the group centre into the group's unrotated frame.
            // With group rotation 0 both steps are identities, so a member at left 20 under stage
            // scale 2 gets offset 40 minus the group's left pixel.
            float[] lt = new float[] { transform.left * scale , transform.top * scale };
            rotateMatrix.reset();
            rotateMatrix.setRotate(groupContent.rotate, transform.left * scale + transform.width * transform.scaleX * scale / 2f, transform.top * scale + transform.height * transform.scaleY * scale / 2f);
            rotateMatrix.mapPoints(lt);

            rotateMatrix.reset();
            rotateMatrix.setRotate(-groupContent.rotate, groupRotateX, groupRotateY);
            rotateMatrix.mapPoints(lt);

            // 分别计算N个组成员左上角点与当前组左上角点之间的偏移量
            member.offsetX = lt[0] - pivotGroupLT[0];
            member.offsetY = lt[1] - pivotGroupLT[1];

            // Sizes absorb the member's scale, so a member record keeps only one pixel size and no
            // separate scale.
            member.width = transform.width * transform.scaleX * scale;
            member.height = transform.height * transform.scaleY * scale;
            member.rotation = transform.rotate - groupContent.rotate;
            // A group opacity of 0 keeps the previous ratio, since it cannot be derived from zero.
            if(groupContent.opacity != 0)
                member.opacityRatio = member.element.getOpacity() / groupContent.opacity;
        }

        groupContent.transform.left = pivotGroupLT[0] / scale;
        groupContent.transform.top = pivotGroupLT[1] / scale;
        // Width and height are the distances from LT to RT and from LT to LB, which hold at any
        // rotation. For corners (0,0), (60,0), (0,30) and stage scale 2 they are 30 and 15.
        groupContent.transform.width = (float) Math.sqrt((groupAbsoluteBound.get(1).x - groupAbsoluteBound.get(0).x) * (groupAbsoluteBound.get(1).x - groupAbsoluteBound.get(0).x) +
                (groupAbsoluteBound.get(1).y - groupAbsoluteBound.get(0).y) * (groupAbsoluteBound.get(1).y - groupAbsoluteBound.get(0).y)) / scale;
        groupContent.transform.height = (float) Math.sqrt((groupAbsoluteBound.get(2).x - groupAbsoluteBound.get(0).x) * (groupAbsoluteBound.get(2).x - groupAbsoluteBound.get(0).x) +
                (groupAbsoluteBound.get(2).y - groupAbsoluteBound.get(0).y) * (groupAbsoluteBound.get(2).y - groupAbsoluteBound.get(0).y)) / scale;
        // The measured box already includes any scaling, so the scale resets to 1.
        groupContent.transform.scaleX = 1.0f;
        groupContent.transform.scaleY = 1f;

        // The edit view is moved and resized here too, so the view box follows the new transform
        // at once.
        mEditView.setViewPosition(groupContent.transform.left * scale, groupContent.transform.top * scale);
        mEditView.setViewSize(groupContent.transform.width * groupContent.transform.scaleX * scale, groupContent.transform.height * groupContent.transform.scaleY * scale);

        updateExpandSizeAndMemberPosition();
    }

    /*
     * 刷新已选中组成员的选中框位置及边框区域
     */
    public void resetSelectedMemberBound() {
        // Call this after any change to the selected member's offset, size or rotation, or to the
        // group scale, since the outline is kept in local coordinates.
        if(mEditView == null || mSelectedMember == null)
            return;

        List<PointF> localPoints = calculateMemberLocalBoundPoints(mSelectedMember);
        mEditView.setSelectedChildLocalBound(localPoints);
    }

    /**
     * Builds one element and one member record for each non-null member content, computing local
     * offsets the same way as resetGroupContent, then sets the group transform from the bound. If
     * no bound can be computed it returns after the sort and base call without adding members. New
     * records are appended to the existing list.
     */
    @Override
    public void setContentData(CanvasContent contentData) {
        super.setContentData(contentData);

        CanvasGroupContent groupContent = (CanvasGroupContent)contentData;

        // 将组成员按照zorder值从小到大排序, zorder值越大，显示层级越高
        Collections.sort(groupContent.members, new Comparator<CanvasContent>() {
            @Override
            public int compare(CanvasContent lhs, CanvasContent rhs) {
                // Subtraction gives ascending order, so the list ends with the highest zorder.
                // getTopMemberByPoint checks that member first, and updateGroupLayout adds it last
                // so it draws on top.
                return lhs.zorder - rhs.zorder;
            }
        });

        // 首先根据组成员的世界坐标数据，计算出组元素的包围框
        List<PointF> groupAbsoluteBound = calculateGroupWorldBoundPoints(groupContent.members, groupContent.rotate);
        if(groupAbsoluteBound == null || groupAbsoluteBound.size() != 4) {
            Log.e(TAG, "calculate group bound points error！");
            return;
        }

        // 当前前组左上角点
        float pivotGroupLT[] = new float[2];
        pivotGroupLT[0] = groupAbsoluteBound.get(0).x;
        pivotGroupLT[1] = groupAbsoluteBound.get(0).y;

        float modelRTX = groupAbsoluteBound.get(0).x;
        float modelLBY = groupAbsoluteBound.get(0).y;
        float modelLBX = groupAbsoluteBound.get(3).x;
        float modelRTY = groupAbsoluteBound.get(3).y;

        // 元素组的旋转中心点
        float groupRotateX = (modelRTX + modelLBX) / 2;
        float groupRotateY = (modelLBY + modelRTY) / 2;

        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(-groupContent.rotate, groupRotateX, groupRotateY);
        rotateMatrix.mapPoints(pivotGroupLT);

        float scale = mEditStage.getStageScale();

        for(CanvasContent content : groupContent.members) {
            if(content == null)
                continue;

            // 根据组成员的数据类型， 构建组成员元素并完成相关设置
            CanvasElement member = CanvasElement.constructEditElement(mContext, mEditStage, content);
            member.setParentGroup(this);
            member.getEditView().setHasGroup(true);
            member.getEditView().setGroupRotate(groupContent.rotate);

            CanvasTransform transform = content.transform;

            float[] lt = new float[] { transform.left * scale , transform.top * scale };
            rotateMatrix.reset();
            rotateMatrix.setRotate(groupContent.rotate, transform.left * scale + transform.width * transform.scaleX * scale / 2f, transform.top * scale + transform.height * transform.scaleY * scale / 2f);
            rotateMatrix.mapPoints(lt);

            rotateMatrix.reset();
            rotateMatrix.setRotate(-groupContent.rotate, groupRotateX, groupRotateY);
            rotateMatrix.mapPoints(lt);

            GroupMember hMember = new GroupMember(member);

            // 分别计算N个组成员左上角点与当前组左上角点之间的偏移量
            hMember.offsetX = lt[0] - pivotGroupLT[0];
            hMember.offsetY = lt[1] - pivotGroupLT[1];

            hMember.width = transform.width * transform.scaleX * scale;
            hMember.height = transform.height * transform.scaleY * scale;
            hMember.rotation = transform.rotate - groupContent.rotate;
            hMember.opacityRatio = member.getOpacity() / groupContent.opacity;

            mGroupMemberList.add(hMember);

            // The group's zorder is raised to the highest member zorder.
            if(groupContent.zorder < content.zorder) {
                groupContent.zorder = content.zorder;
            }
        }

        // Content may arrive without a transform, so one is created before the values are written.
        if(groupContent.transform == null)
            groupContent.transform = new CanvasTransform();

        groupContent.transform.left = pivotGroupLT[0] / scale;
        groupContent.transform.top = pivotGroupLT[1] / scale;
        groupContent.transform.width = (float) Math.sqrt((groupAbsoluteBound.get(1).x - groupAbsoluteBound.get(0).x) * (groupAbsoluteBound.get(1).x - groupAbsoluteBound.get(0).x) +
                (groupAbsoluteBound.get(1).y - groupAbsoluteBound.get(0).y) * (groupAbsoluteBound.get(1).y - groupAbsoluteBound.get(0).y)) / scale;
        groupContent.transform.height = (float) Math.sqrt((groupAbsoluteBound.get(2).x - groupAbsoluteBound.get(0).x) * (groupAbsoluteBound.get(2).x - groupAbsoluteBound.get(0).x) +
                (groupAbsoluteBound.get(2).y - groupAbsoluteBound.get(0).y) * (groupAbsoluteBound.get(2).y - groupAbsoluteBound.get(0).y)) / scale;
        groupContent.transform.scaleX = 1.0f;
        groupContent.transform.scaleY = 1.0f;
        // Unlike resetGroupContent, this also copies the content's rotate field into the
        // transform.
        groupContent.transform.rotate = groupContent.rotate;
    }

    /**
     * The same listener is handed to each existing member, so member events reach it directly.
     * Members built afterwards are not passed through this method.
     */
    @Override
    public void setEditListener(CanvasEditListener editListener) {
        super.setEditListener(editListener);

        for(GroupMember member : mGroupMemberList) {
            member.element.setEditListener(editListener);
        }
    }

    /*
     * 设置组中指定成员视图的宽、高数据。
     */
    public void setGroupMemberDimension(CanvasElement element, float width, float height) {
        // Looks the element up with equals and forwards to the GroupMember overload; an element
        // not in the group is ignored.
        if(element == null || mGroupMemberList == null)
            return;

        GroupMember hMember = null;
        for(GroupMember member : mGroupMemberList) {
            if(member.element.equals(element)) {
                hMember = member;
                break;
            }
        }

        if(hMember == null)
            return;

        setGroupMemberDimension(hMember, width, height);
    }

    /*
     * 根据成员的上层点击查询结果，选择或切换当前选中的组员
     * member : 需要设置为选中状态的成员
     */
    public void setGroupMemberSelected(GroupMember member) {
        // Passing null clears both the highlighted child and its outline, and reports type 0 with
        // a null element. Otherwise the member's edit view is highlighted with the outline from
        // calculateMemberLocalBoundPoints. In both cases the view is invalidated before the
        // listener is told.
        mSelectedMember = member;

        int type = 0;
        CanvasElement editElement = null;
        if(member == null) {
            mEditView.setSelectedChildView(null);
            mEditView.setSelectedChildLocalBound(null);
        } else {
            mEditView.setSelectedChildView(member.element.getEditView());

            List<PointF> localPoints = calculateMemberLocalBoundPoints(member);
            mEditView.setSelectedChildLocalBound(localPoints);

            type = member.element.getElementType();
            editElement = member.element;
        }

        mEditView.invalidate();

        if(mEditListener != null)
            mEditListener.onGroupMemberSelected(this, type, editElement);
    }

    /*
     * 根据指定模式参数，刷新元素内部视图
     * 本方法不会修改组成员的成员列表数据
     */
    public void setGroupMode(String mode) {
        // Only "normal" and "repeat" are accepted; any other string, including null, is ignored
        // and the stored mode stays as it was.
        if(mContentData == null)
            return;

        if(!TextUtils.equals(mode, "normal") &&
                !TextUtils.equals(mode, "repeat"))
            return;

        ((CanvasGroupContent)mContentData).mode = mode;

        resetAndRenderGroupView();
    }

    /*
     * 根据指定的重复模式参数, 设置组合元素的内部填充关系
     * scale : 缩放
     * spacing : 间距
     * crisscross : 交错
     */
    public void setGroupRepeatParam(float scale, float spacing, float crisscross) {
        // Ignored outside repeat mode. The parameters are stored, creating the holder on first
        // use. The layout and bitmap are built only when no bitmap is cached yet, and then the
        // group is rendered.
        if(mContentData == null)
            return;

        CanvasGroupContent groupContent = (CanvasGroupContent)mContentData;
        if(!TextUtils.equals("repeat", ((CanvasGroupContent) mContentData).mode))
            return;

        if(groupContent.repeatParam == null)
            groupContent.repeatParam = new CanvasGroupContent.CanvasRepeatParam();
        groupContent.repeatParam.scale = scale;
        groupContent.repeatParam.spacing = spacing;
        groupContent.repeatParam.crisscross = crisscross;

        if(mGroupBitmap == null) {
            updateGroupLayout();
            updateGroupBitmap();
        }

        renderEditView();
    }

    /**
     * Accepts 0 to 1 inclusive and ignores values outside that range. Each member gets its share
     * times the new value; for example a share of 0.5 and opacity 0.8 give 0.4. In repeat mode the
     * group is re-rendered so the cached bitmap picks up the change.
     */
    @Override
    public void setOpacity(float opacity) {
        if(mContentData == null || mEditView == null)
            return;

        if(opacity < 0 || opacity > 1)
            return;

        mContentData.opacity = opacity;
        for(GroupMember member : mGroupMemberList) {
            member.element.setOpacity(member.opacityRatio * opacity);
        }

        if(TextUtils.equals("repeat", ((CanvasGroupContent) mContentData).mode)) {
            resetAndRenderGroupView();
        }
    }

    /**
     * x and y are stage units. They are turned into pixels because onViewPositionChanged and
     * setViewPosition both take pixels. The content is updated first, then the view is moved.
     */
    @Override
    public void setPosition(float x, float y) {
        if(mContentData == null || mContentData.transform == null || mEditView == null)
            return;

        float scale = mEditStage.getStageScale();
        float pivotX = x * scale;
        float pivotY = y * scale;

        onViewPositionChanged(pivotX, pivotY);
        mEditView.setViewPosition(pivotX, pivotY);
    }

    /**
     * Applies the angle to the content and members through onViewRotateChanged, then rotates the
     * view. In repeat mode the bitmap is built only if none is cached, and the group is rendered
     * again.
     */
    @Override
    public void setRotation(float rotate) {
        if(mContentData == null || mContentData.transform == null || mEditView == null)
            return;

        onViewRotateChanged(rotate);
        mEditView.setRotation(rotate);

        if(TextUtils.equals("repeat", ((CanvasGroupContent) mContentData).mode)) {
            if(mGroupBitmap == null) {
                updateGroupLayout();
                updateGroupBitmap();
            }

            renderEditView();
        }
    }

    /**
     * sx and sy are factors on the stored width and height. They become a pixel size and take the
     * same path as a drag resize, so afterwards the stored scale is 1 and the width holds the
     * result. Example: width 100, sx 1.5 and stage scale 2 give 300 px and a stored width of 150.
     */
    @Override
    public void setScale(float sx, float sy) {
        if(mContentData == null || mContentData.transform == null || mEditView == null)
            return;

        float scale = mEditStage.getStageScale();

        float pivotWidth = mContentData.transform.width * sx * scale;
        float pivotHeight = mContentData.transform.height * sy * scale;

        onViewDimensionChanged(pivotWidth, pivotHeight);
        mEditView.setViewSize(pivotWidth, pivotHeight);
    }

    /*
     * 根据当前每个成员区域可展示图片的展开区域，
     * 更新最上层编辑视图可用的展开区域,
     * 更新最上层编辑视图中子元素的位置
     *
     * offsetLT = {left, top, right, bottom}
     */
    public void updateExpandSizeAndMemberPosition() {
        // The group's expansion on each side is the largest among its members, so every member's
        // overflow fits. Each content view is then placed at its scaled offset plus the group
        // expansion minus its own, so the content areas line up however far each view extends.
        // Example: offset 30, scale 1, group left expansion 12 and member left expansion 4 put the
        // view at x 38.
        float offsetLT[] = new float[] { 0, 0, 0, 0};

        // 计算所有框选子元素中展开的最大外边距
        for(GroupMember member : mGroupMemberList) {
            float[] esize = member.element.getEditView().getContentExpandSize();
            for(int i = 0; i < 4; i++){
                offsetLT[i] = Math.max(offsetLT[i], esize[i]);
            }
        }

        // 更新最上层编辑视图的展开数据
        mEditView.setContentExpandSize(offsetLT[0], offsetLT[1], offsetLT[2], offsetLT[3]);

        // 根据展开数据调整子元素的展示位置
        for(GroupMember member : mGroupMemberList) {
            View contentView = member.element.getEditView().getContentView();
            if(contentView == null)
                continue;

            float[] contentExpandSize = member.element.getEditView().getContentExpandSize();
            float x = member.offsetX * mContentData.transform.scaleX + offsetLT[0] - contentExpandSize[0];
            float y = member.offsetY * mContentData.transform.scaleY + offsetLT[1] - contentExpandSize[1];
            contentView.setX(x);
            contentView.setY(y);
        }
    }

    /*
     * 将组合元素转化成图片
     */
    public void updateGroupBitmap() {
        // Measures the layout at most the stage size in pixels, lays it out at the origin, and
        // draws it into a bitmap enlarged by the edit view's expansion on each side. The
        // group-sized region is then cut out, so member overflow is drawn but not kept. Example: a
        // 200x100 group with 10 px of expansion left and right and 5 px top and bottom draws into
        // 220x110 and keeps 200x100 starting at (10,5).
        if(mGroupLayout == null)
            return;

        CanvasGroupContent groupContent = (CanvasGroupContent)mContentData;

        // 根据当前舞台尺寸或比例， 构建一个等比例的组视图
        float stageScale = mEditStage.getStageScale();
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (mEditStage.getStageWidth() * stageScale), View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (mEditStage.getStageHeight() * stageScale), View.MeasureSpec.AT_MOST);
        mGroupLayout.measure(widthMeasureSpec, heightMeasureSpec);
        int realWidth = mGroupLayout.getMeasuredWidth();
        int realHeight = mGroupLayout.getMeasuredHeight();
        mGroupLayout.layout(0, 0, realWidth, realHeight);

        // 考虑到内容展开区域的存在， 构建更大尺寸的图片用于将组视图渲染成可操作的图片
        float [] offsetLT = mEditView.getContentExpandSize();
        // Bitmap.createBitmap throws IllegalArgumentException for a zero width or height, so this
        // needs a non-empty group box.
        Bitmap drawBitmap = Bitmap.createBitmap(
                (int)(groupContent.transform.width * groupContent.transform.scaleX * stageScale + offsetLT[0] + offsetLT[2]),
                (int)(groupContent.transform.height * groupContent.transform.scaleY * stageScale + offsetLT[1] + offsetLT[3]),
                Bitmap.Config.ARGB_8888);

        // 将组视图渲染至成新构建图片中
        Canvas canvas = new Canvas(drawBitmap);

        // The measure and layout steps above give the layout and its children their sizes and
        // positions before this draw.
        mGroupLayout.draw(canvas);

        // 再从新构建的大图片中裁剪出本身需要的尺寸
        mGroupBitmap = Bitmap.createBitmap(drawBitmap,
                (int)offsetLT[0], (int)offsetLT[1],
                (int)(groupContent.transform.width * groupContent.transform.scaleX * stageScale),
                (int)(groupContent.transform.height * groupContent.transform.scaleY * stageScale));
    }

    /*
     * 根据组成员数据及排列方式，更新组视图
     */
    public void updateGroupLayout() {
        // Re-renders each member and adds its content view to the group layout in list order, so
        // later members draw on top. Each view is sized to its member box plus its own expansion,
        // rotated by the member's rotation within the group, and faded by its opacity share times
        // the group opacity.
        if(mGroupMemberList == null || mGroupMemberList.isEmpty())
            return;

        if(mGroupLayout == null)
            return;

        CanvasGroupContent groupContent = (CanvasGroupContent)mContentData;
        mGroupLayout.removeAllViews();

        for(GroupMember member : mGroupMemberList) {
            member.element.renderEditView();
            View contentView = member.element.getEditView().getContentView();
            if(contentView != null) {
                // A view can have only one parent, and addView throws IllegalStateException
                // otherwise, so the view is detached from any earlier container first.
                if(contentView.getParent() != null)
                    ((ViewGroup)contentView.getParent()).removeView(contentView);

                float[] lt = member.element.getEditView().getContentExpandSize();
                contentView.setLayoutParams(new ViewGroup.LayoutParams((int)(member.width + lt[0] + lt[2]), (int)(member.height + lt[1] + lt[3])));
                contentView.setRotation(member.rotation);
                contentView.setAlpha(member.opacityRatio * groupContent.opacity);

                mGroupLayout.addView(contentView);
            }

            // 成员重新渲染后，相关属性有一定更新，需要重置其在世界坐标系的位置信息
            PointF wCenterPoint = calculateMemberWorldPosition(member);
            if(member.element instanceof CropContent.ViewListener) {
                ((CropContent.ViewListener)member.element).onViewPositionChanged(wCenterPoint.x, wCenterPoint.y);
            }
        }

        updateExpandSizeAndMemberPosition();
    }

    /*
     * 根据指定组成员及相关变换参数，更新该组成员的位置及属性数据。
     * 本方法不会引起组元素视图的更新渲染
     */
    public void updateGroupMemberInfo(GroupMember member, float offsetX, float offsetY, float width, float height, float rotate) {
        // Converts the given local geometry into the member's stored world transform. Left and top
        // come from the world top-left, size carries the group's scale, scale resets to 1 and
        // rotation becomes absolute. Example: width 80 with group scaleX 1 and stage scale 2
        // stores 40. The group box and view are left alone; doTransformGroupMember adds the
        // redraw.
        if(mEditStage == null || member == null || member.element == null)
            return;

        float stageScale = mEditStage.getStageScale();
        CanvasGroupContent groupContent = (CanvasGroupContent)mContentData;

        member.offsetX = offsetX;
        member.offsetY = offsetY;
        member.width = width;
        member.height = height;
        member.rotation = rotate;

        CanvasContent content = member.element.getContentData();

        PointF centerPoint = calculateMemberWorldPosition(member);

        // 更新组成员数据X
        content.transform.left = centerPoint.x / stageScale;
        // 更新组成员数据Y
        content.transform.top = centerPoint.y / stageScale;
        // 更新组成员数据宽
        content.transform.width = width * groupContent.transform.scaleX / stageScale;
        // 更新组成员数据高
        content.transform.height = height * groupContent.transform.scaleY / stageScale;
        // 重置缩放至1
        content.transform.scaleX = 1;
        content.transform.scaleY = 1;
        // 更新组成员数据旋转
        content.transform.rotate = groupContent.transform.rotate + rotate;
    }

    /*
     * 对组中指定元素视图, 设置参数值
     * width : 元素视图新的宽
     * height : 元素视图新的高
     */
    public void setGroupMemberDimension(GroupMember member, float width, float height) {
        // width and height are the member's new view size in pixels; dividing by the group scale
        // gives member units, and an unchanged size returns at once. The new offset keeps the
        // rotated top-left corner fixed. The stored width stays and the resize goes into scaleX
        // and scaleY. The group box is recomputed, since the member may now reach past it.
        if(member == null || mGroupMemberList == null)
            return;

        float scaleWidth = width / mContentData.transform.scaleX;
        float scaleHeight = height / mContentData.transform.scaleY;

        if(member.width == scaleWidth && member.height == scaleHeight)
            return;

        // 计算出元素以目标视图大小进行等比例调整后，相对于组坐标系的位置（未旋转）
        float lt[] = calculateMemberScaleLocalPosition(member, scaleWidth, scaleHeight);
        member.offsetX = lt[0];
        member.offsetY = lt[1];
        member.width = scaleWidth;
        member.height = scaleHeight;

        float scale = mEditStage.getStageScale();

        // 先将元素视图的宽高调整到目标值，然后根据新宽高， 重新计算在世界坐标系中的缩放比例
        member.element.getEditView().setViewSize(width, height);
        // Example: a stored width of 50, stage scale 2 and a new width of 150 px give scaleX 1.5.
        member.element.mContentData.transform.scaleX = width / member.element.mContentData.transform.width / scale;
        member.element.mContentData.transform.scaleY = height / member.element.mContentData.transform.height / scale;

        // 根据新的偏移量计算出新的位置信息
        PointF wCenterPoint = calculateMemberWorldPosition(member);

        member.element.mContentData.transform.left = wCenterPoint.x / scale;
        member.element.mContentData.transform.top = wCenterPoint.y / scale;

        // 在组中重置刷新新的元素信息， 并刷新组元素
        resetGroupContent();

        // 更新被选中组成员的内容边框区域数据
        if(member.equals(mSelectedMember))
            resetSelectedMemberBound();
    }
}
