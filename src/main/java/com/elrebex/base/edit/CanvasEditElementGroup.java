/*
 * Combines several canvas elements into one editable unit. It keeps two views of each member: a
 * GroupMember record with offset, size, rotation and opacity relative to the unrotated group box,
 * and the member element's own world-space CanvasTransform inside the group's CanvasGroupContent.
 * setContentData builds the records from saved member contents and derives the group box. Gestures
 * on the outer transform view (move, rotate, resize) arrive through the TransformListener
 * callbacks and are pushed down to every member's transform and view. Member edits go the other
 * way: member data is changed, then resetAndRenderGroupView recomputes the box and redraws either
 * as a live FrameLayout ("normal") or as a bitmap snapshot handed to the stage ("repeat").
 */
package com.elrebex.base.edit;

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

import com.elrebex.base.R;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.view.ContentTransformLayout;
import com.elrebex.base.util.ImageUtil;

import app.animation.TransformAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class CanvasEditElementGroup extends EditElement implements ContentTransformLayout.TransformListener, ContentTransformLayout.FunctionListener
{
    /**
     * Per-member record kept beside the member element. Offset, width, height and rotation place
     * the member inside the unrotated group box in view pixels, before the group's own
     * scaleX/scaleY is applied. Opacity is a factor that is multiplied by the group opacity.
     * setContentData and resetGroupContent derive these values from the members' world transforms,
     * while the build methods and updateGroupMemberInfo go the other way.
     */
    public class GroupMember
    {
        /**
         * 子元素
         */
        public EditElement element;

        /**
         * 未旋转时在群组内的坐标X
         */
        public float offsetX;

        /**
         * 未旋转时在群组内的坐标Y
         */
        public float offsetY;
        /**
         * Member size in view pixels (content size times member scale times stage scale), without
         * the group scale. The group scale is multiplied in wherever the member is drawn, outlined
         * or hit-tested.
         */
        public float width;
        public float height;
        // 在群组内相对旋转角度
        public float rotation;
        // 在群组内相对透明度
        public float opacity;

        /**
         * The element may be null here. The build methods create the record first so
         * calculateMemberWorldPosition can use its geometry, then attach the element. Width and
         * height stay 0 until the caller sets them.
         */
        public GroupMember(EditElement element)
        {
            this.element = element;
            this.offsetX = 0f;
            this.offsetY = 0f;
            this.rotation = 0f;
            this.opacity = 1.0f;
        }
    }

    private final String TAG = getClass().getName();

    // 群组布局（包含所有子元素视图）
    private FrameLayout mGroupLayout;

    // 群组位图
    private Bitmap mGroupBitmap;

    // 群组成员列表
    private List<GroupMember> mGroupMemberList;

    // 被选择的群组成员
    private GroupMember mSelectedMember;

    // 变换之前的Transform
    private CanvasTransform mPreTransform;

    /**
     * Taps do nothing unless the group's memberSelectivity is on. Otherwise the topmost member
     * under the point becomes selected. A tap on empty or fully transparent area clears the
     * selection, because the lookup then returns null. x and y are in the group view's content
     * coordinates, the space where padding plus scaled member offsets are compared.
     */
    @Override
    public void onViewClicked(float x, float y)
    {
        CanvasGroupContent groupContent = (CanvasGroupContent) mContentData;
        if (!groupContent.memberSelectivity)
        {
            return;
        }
        // 根据坐标获取要选中的元素
        GroupMember groupMember = getTopMemberByPoint(x, y);
        // 设置选中的成员
        setGroupMemberSelected(groupMember);
    }

    /**
     * With member selection on, the hit member is selected, and a set listener gets
     * onGroupElementAdded with that member's type and element, or onElementRemoved(10, this) when
     * nothing is hit. With selection off, the listener only gets onElementRemoved(10, this).
     */
    @Override
    public void onViewDoubleClicked(float x, float y)
    {
        CanvasGroupContent groupContent = (CanvasGroupContent) mContentData;
        if (groupContent.memberSelectivity)
        {
            GroupMember groupMember = getTopMemberByPoint(x, y);
            // 设置选中的成员
            setGroupMemberSelected(groupMember);

            if (mEditListener != null)
            {
                if (groupMember != null)
                {
                    mEditListener.onGroupElementAdded(this, groupMember.element.getElementType(), groupMember.element);
                }
                else
                {
                    mEditListener.onElementRemoved(10, this);
                }
            }
        }
        else
        {
            if(mEditListener != null)
            {
                //此时应该取消当前的群组
                mEditListener.onElementRemoved(10, this);
            }
        }

    }

    /**
     * Long presses reach only a photo member whose long click is enabled. mapContentToView
     * converts the point first, because the member's own edit view takes view coordinates.
     */
    @Override
    public void onViewLongClicked(float x, float y)
    {
        CanvasGroupContent groupContent = (CanvasGroupContent) mContentData;
        if (!groupContent.memberSelectivity)
        {
            return;
        }
        // 根据坐标获取群组成员
        GroupMember groupMember = getTopMemberByPoint(x, y);
        // 仅对允许长按的图片成员（类型1）分发长按
        if (groupMember != null && groupMember.element != null &&
                TYPE_ELEMENT_PHOTO == groupMember.element.getElementType()
                && groupMember.element.getLongClickEnable())
        {
            float[] viewPoint = new float[2];
            mEditView.mapContentToView(x, y, viewPoint);
            groupMember.element.getEditView().dispatchViewLongClick(viewPoint[0], viewPoint[1]);
        }

    }

    /**
     * Only the selecting transition is reported. Deselection sends nothing to the listener.
     */
    @Override
    public void onViewSelected(boolean selected)
    {
        if(selected && mEditListener != null)
        {
            mEditListener.onElementInserted(10, this);
        }
    }

    /**
     * Returns the four corners of the box enclosing all member contents, aligned with the group's
     * rotation, in view pixels (content units times stage scale). Each member's corners are turned
     * about the member's own centre by its own angle. Then every point is turned by minus the
     * group angle about the origin, so an axis-aligned union can be taken in the group's frame.
     * Finally the union's corners are turned back. The order is top-left, top-right, bottom-left,
     * bottom-right of that frame, and the method returns null for an empty list.
     */
    private List<PointF> calculateGroupWorldBoundPoints(List<CanvasContent> contentList, float groupRotation)
    {
        float scale = mEditStage.getScale();

        // 群组旋转矩阵
        Matrix groupRotateMatrix = new Matrix();
        // Turning every point by the negative group angle lines it up with the group's axes. The
        // origin works as the pivot because the matching forward rotation at the end uses the same
        // pivot.
        groupRotateMatrix.setRotate(-groupRotation, 0, 0);
        // 每个成员旋转矩阵
        Matrix memberRotateMatrix = new Matrix();

        // 群组内所有成员和旋转角的包围盒
        RectF groupBoundRect = null;
        for (CanvasContent memberContent : contentList)
        {
            CanvasTransform transform = memberContent.transform;
            // 子元素未旋转时的边框点
            float[] memberOffsetPoints = new float[]{
                    scale * transform.left , scale * transform.top ,
                    scale * (transform.left + transform.width * transform.scaleX), scale * transform.top,
                    scale * transform.left, scale * (transform.top + transform.height * transform.scaleY),
                    scale * (transform.left + transform.width * transform.scaleX), scale * (transform.top + transform.height * transform.scaleY)};

            // The matrix is reused for every member, and setRotate replaces its contents. The
            // pivot is the member's scaled centre, so the corners turn about the member itself, as
            // the member is drawn.
            memberRotateMatrix.reset();
            memberRotateMatrix.setRotate(transform.rotate,
                    scale * transform.left + (scale * transform.width * transform.scaleX) / 2f,
                    scale * transform.top +  (scale * transform.height * transform.scaleY) / 2f);
            // 围绕着自己的中心点进行旋转
            memberRotateMatrix.mapPoints(memberOffsetPoints);
            // 围绕原点反向旋转群组角度
            groupRotateMatrix.mapPoints(memberOffsetPoints);

            // 计算出子元素旋转后的边框矩形
            float minX = Float.NaN, maxX = Float.NaN, minY = Float.NaN, maxY = Float.NaN;
            // NaN means "no value yet", so the first corner seeds all four extremes. For example,
            // corner x values 20, 60, 20, 60 give minX 20 and maxX 60.
            for(int i = 0; i < 8; i += 2)
            {
                if(Float.isNaN(minX) || minX > memberOffsetPoints[i])
                {
                    minX = memberOffsetPoints[i];
                }
                if(Float.isNaN(maxX) || maxX < memberOffsetPoints[i])
                {
                    maxX = memberOffsetPoints[i];
                }

                if(Float.isNaN(minY) || minY > memberOffsetPoints[i + 1])
                {
                    minY = memberOffsetPoints[i + 1];
                }
                if(Float.isNaN(maxY) || maxY < memberOffsetPoints[i + 1])
                {
                    maxY = memberOffsetPoints[i + 1];
                }
            }

            // 将该元素旋转后边框包含进群组包围盒
            if(!Float.isNaN(minX) && !Float.isNaN(minY) && !Float.isNaN(maxX) && !Float.isNaN(maxY))
            {
                // Example with group angle 0 and stage scale 2: a member at left 10, top 10, size
                // 20×10 covers (20,20)-(60,40), and a second at left 50, top 0, size 10×10 covers
                // (100,0)-(120,20). The union is (20,0)-(120,40).
                if (groupBoundRect == null)
                {
                    groupBoundRect = new RectF(minX, minY, maxX, maxY);
                }
                else
                {
                    groupBoundRect.union(minX, minY, maxX, maxY);
                }
            }
        }
        if (groupBoundRect == null)
        {
            return null;
        }

        // 获取旋转之前的各边界点
        float[] groupBoundPointArray = new float[]{
                groupBoundRect.left, groupBoundRect.top,
                groupBoundRect.right, groupBoundRect.top,
                groupBoundRect.left, groupBoundRect.bottom,
                groupBoundRect.right, groupBoundRect.bottom
        };
        // setRotate without a pivot turns about the origin, so this exactly undoes the earlier
        // alignment and the corners return to the world frame.
        groupRotateMatrix.reset();
        groupRotateMatrix.setRotate(groupRotation);
        // 反向旋转回来
        groupRotateMatrix.mapPoints(groupBoundPointArray);

        List<PointF> pointList = new ArrayList<>();
        for (int i = 0; i < 8; i += 2)
        {
            pointList.add(new PointF(groupBoundPointArray[i], groupBoundPointArray[i + 1]));
        }
        return pointList;
    }

    /**
     * 相对于群组未旋转时的群组坐标
     */
    private List<PointF> calculateMemberLocalBoundPoints(GroupMember memberInfo)
    {
        // padding
        float paddingHor = mEditView.getContentPadding()[0];
        float paddingVer = mEditView.getContentPadding()[1];

        CanvasTransform transform = mContentData.transform;
        // 群组scale
        float scaleX = transform.scaleX;
        float scaleY = transform.scaleY;

        // Builds the member's corners in the group view's local coordinates: offsets and size
        // times the group scale, plus the content padding, then turned about the member's centre
        // by its relative angle. The group's own rotation is left out because the result goes to
        // setSelectedChildLocalBound, which draws inside the group view.
        float[] boundPointArray = new float[]{
                memberInfo.offsetX * scaleX + paddingHor, memberInfo.offsetY * scaleY + paddingVer,
                (memberInfo.offsetX + memberInfo.width) * scaleX + paddingHor, memberInfo.offsetY * scaleY + paddingVer,
                memberInfo.offsetX * scaleX + paddingHor, (memberInfo.offsetY + memberInfo.height) * scaleY + paddingVer,
                (memberInfo.offsetX + memberInfo.width) * scaleX + paddingHor, (memberInfo.offsetY + memberInfo.height) * scaleY + paddingVer};
        Matrix matrix = new Matrix();
        matrix.setRotate(memberInfo.rotation,
                memberInfo.offsetX * scaleX + (memberInfo.width * scaleX) / 2f + paddingHor,
                memberInfo.offsetY * scaleY + (memberInfo.height * scaleY) / 2f + paddingVer);
        matrix.mapPoints(boundPointArray);

        List<PointF> pointList = new ArrayList<>();
        for (int i = 0; i < 8; i += 2)
        {
            pointList.add(new PointF(boundPointArray[i], boundPointArray[i + 1]));
        }
        return pointList;
    }

    // 成员尺寸改变后，计算其在群组内新的左上角坐标
    private float[] calculateMemberScaleLocalPosition(GroupMember memberInfo, float groupWidth, float groupHeight)
    {
        // 0.左上角点绕成员中心旋转
        Matrix matrix = new Matrix();
        // Returns the new unrotated top-left offset for a member resized to
        // groupWidth×groupHeight. The corner that appears top-left after rotation stays fixed on
        // screen. Example: offset (0,0), size 100×50, rotation 90, resized to 200×50. The rotated
        // corner is (75,-25), the new centre comes out at (50,75), and the returned offset is
        // (-50,50), which turns back to (75,-25). With rotation 0 the offset is returned
        // unchanged.
        matrix.reset();
        matrix.setRotate(memberInfo.rotation, memberInfo.offsetX + memberInfo.width / 2f,memberInfo.offsetY +  memberInfo.height / 2f);
        float[] offsetArr = {memberInfo.offsetX, memberInfo.offsetY};
        matrix.mapPoints(offsetArr);

        // 1.绕原点反向旋转
        matrix.reset();
        matrix.setRotate(-memberInfo.rotation, 0, 0);
        float[] offsetPoint_1 = {offsetArr[0], offsetArr[1]};
        matrix.mapPoints(offsetPoint_1);

        // 2.加上新尺寸的一半后绕原点旋转，得到新的中心点
        matrix.reset();
        matrix.setRotate(memberInfo.rotation, 0, 0);
        // Adding half the new size in the unrotated frame and turning forward gives the new centre
        // as the fixed corner plus the rotated half-size vector.
        float[] offsetPoint_2 = {offsetPoint_1[0] + groupWidth / 2f, offsetPoint_1[1] + groupHeight / 2f};
        matrix.mapPoints(offsetPoint_2);

        // 3.左上角点绕新的中心点反向旋转
        matrix.reset();
        // Turning the fixed on-screen corner back about the new centre gives the unrotated
        // top-left for the new size.
        matrix.setRotate(-memberInfo.rotation, offsetPoint_2[0], offsetPoint_2[1]);
        float[] offsetPoint_3 = {offsetArr[0], offsetArr[1]};
        matrix.mapPoints(offsetPoint_3);

        return offsetPoint_3;
    }

    // 计算某个GroupMember绝对坐标（群组坐标）
    private PointF calculateMemberWorldPosition(GroupMember memberInfo)
    {
        // Finds a member's unrotated top-left in the coordinates that mapContentToView produces;
        // callers divide by the stage scale to store it. The corner and the member centre are both
        // mapped as if there were no member rotation. Then the corner is turned about the mapped
        // centre by minus the group angle. The centre stays where the mapping put it, but the
        // corner no longer carries the group rotation, matching how member transforms keep
        // left/top apart from the rotation applied about their centre. It reads the group's
        // transform.rotate, so callers must store a new angle before calling this.
        float[] rootPadding = getEditView().getContentPadding();
        float[] memberWorldPosition = new float[2];
        // 假设没有旋转
        getEditView().mapContentToView(memberInfo.offsetX * mContentData.transform.scaleX + rootPadding[0], memberInfo.offsetY * mContentData.transform.scaleY + rootPadding[1], memberWorldPosition);

        // 计算成员中心点位置
        float[] rootCenterPoint = new float[2];
        getEditView().mapContentToView((memberInfo.offsetX * mContentData.transform.scaleX + (memberInfo.width * mContentData.transform.scaleX) / 2f) + rootPadding[0],
                (memberInfo.offsetY * mContentData.transform.scaleY + (memberInfo.height * mContentData.transform.scaleY) / 2f + rootPadding[1]), rootCenterPoint);
        // 逆向旋转
        Matrix reverseRotateMatrix = new Matrix();
        reverseRotateMatrix.setRotate(-mContentData.transform.rotate, rootCenterPoint[0], rootCenterPoint[1]);
        reverseRotateMatrix.mapPoints(memberWorldPosition);

        return new PointF(memberWorldPosition[0], memberWorldPosition[1]);
    }

    /**
     * 通过坐标点获取群组内的成员
     */
    private GroupMember getTopMemberByPoint(float x, float y)
    {
        // padding
        float paddingHor = mEditView.getContentPadding()[0];
        float paddingVer = mEditView.getContentPadding()[1];

        // Hit test that returns the member under a point in group content coordinates, or null.
        GroupMember targetMember = null;
        Matrix rotateMatrix = null;
        // 逆序遍历列表
        for (int i = mGroupMemberList.size() - 1; i >= 0; i--)
        {
            // setContentData sorts members by ascending zorder, and the build methods append
            // members with a higher zorder. Scanning from the end therefore tests the topmost
            // member first, and the first hit wins.
            GroupMember memberInfo = mGroupMemberList.get(i);
            // One matrix is created lazily and reset for each member instead of being allocated
            // per iteration.
            if (rotateMatrix == null)
            {
                rotateMatrix = new Matrix();
            }
            rotateMatrix.reset();
            // Instead of turning the member box, the tap point is turned by minus the member's
            // angle about the member's centre in local coordinates. A plain axis-aligned bounds
            // check then works for rotated members.
            rotateMatrix.setRotate(-memberInfo.rotation,
                    memberInfo.offsetX * mContentData.transform.scaleX + (memberInfo.width * mContentData.transform.scaleX) / 2f + paddingHor,
                    memberInfo.offsetY * mContentData.transform.scaleY + (memberInfo.height * mContentData.transform.scaleY) / 2f + paddingVer);
            // 将要判断的点逆向旋转
            float[] targetPoint = new float[]{x, y};
            rotateMatrix.mapPoints(targetPoint);

            // 在块选择框内，(再判断非透明区域）
            if (targetPoint[0] >= memberInfo.offsetX * mContentData.transform.scaleX + paddingHor && targetPoint[0] <= (memberInfo.offsetX * mContentData.transform.scaleX + memberInfo.width * mContentData.transform.scaleX + paddingHor)
                    && targetPoint[1] >= memberInfo.offsetY * mContentData.transform.scaleY + paddingVer && targetPoint[1] <= (memberInfo.offsetY * mContentData.transform.scaleY + memberInfo.height * mContentData.transform.scaleY + paddingVer))
            {
                // 图片元素（类型1），判断是否为透明
                if (TYPE_ELEMENT_PHOTO == memberInfo.element.getElementType())
                {
                    PhotoEditElement photoElement = (PhotoEditElement) memberInfo.element;
                    if (photoElement.getTransformBitmap() != null)
                    {
                        // 计算图片中的坐标点
                        int imageX = (int) ((targetPoint[0] - memberInfo.offsetX * mContentData.transform.scaleX - paddingHor) / mContentData.transform.scaleX * photoElement.getTransformBitmap().getWidth() / memberInfo.width);
                        int imageY = (int) ((targetPoint[1] - memberInfo.offsetY * mContentData.transform.scaleY - paddingVer) / mContentData.transform.scaleY * photoElement.getTransformBitmap().getHeight() / memberInfo.height);
                        // A pixel index outside the bitmap, or a photo without a transform bitmap,
                        // skips the alpha test, so the box hit stands.
                        if (imageX >= 0 && imageX < photoElement.getTransformBitmap().getWidth() &&
                                imageY >= 0 && imageY < photoElement.getTransformBitmap().getHeight())
                        {
                            int pixel = photoElement.getTransformBitmap().getPixel(imageX, imageY);
                            // 完全透明，则用穿透
                            if (Color.alpha(pixel) == 0)
                            {
                                // A fully transparent pixel lets the tap fall through to the
                                // members below.
                                continue;
                            }
                        }
                    }
                }
                targetMember = memberInfo;
                break;
            }
        }
        return targetMember;
    }

    @Override
    public void onViewPositionChanged(float left, float top)
    {
        // 移动所有子元素
        if (mGroupMemberList == null)
        {
            return;
        }

        // left and top arrive in view pixels. Dividing by the stage scale converts them to content
        // units before the delta is taken against the stored group position.
        float scale = mEditStage.getScale();
        float contentLeft = left / scale;
        float contentTop = top / scale;
        // The delta must come from the old group position, so the group transform is overwritten
        // only after dx and dy are computed. Example: stage scale 2, stored left 90, new view left
        // 200 → content left 100 and dx 10. A child at content left 30 is placed at pixel
        // (30+10)*2 = 80.
        float dx = contentLeft - mContentData.transform.left;
        float dy = contentTop - mContentData.transform.top;

        mContentData.transform.left = contentLeft;
        mContentData.transform.top = contentTop;

        // 层层改变子元素
        for (GroupMember childMember : mGroupMemberList)
        {
            // 子元素新世界坐标
            float newChildWorldLeft = (childMember.element.getContentData().transform.left + dx) * scale;
            float newChildWorldTop = (childMember.element.getContentData().transform.top + dy) * scale;

            // Each member gets the same content-unit delta and is converted back to pixels. Its
            // view moves through setContentPosition, and a member that also implements
            // TransformListener gets the same pixel position through its own handler.
            childMember.element.getEditView().setContentPosition(newChildWorldLeft, newChildWorldTop);
            // 继续同步
            if (childMember.element instanceof ContentTransformLayout.TransformListener)
            {
                ((ContentTransformLayout.TransformListener) childMember.element).onViewPositionChanged(newChildWorldLeft, newChildWorldTop);
            }
        }
    }

    @Override
    public void onViewRotateChanged(float rotate)
    {
        // 改变所有子元素的各类属性
        if (mGroupMemberList == null)
        {
            return;
        }

        ((CanvasGroupContent) mContentData).rotate = rotate;
        // The group keeps its angle in both CanvasGroupContent.rotate and transform.rotate.
        // resetGroupContent and setContentData read the first, while renderEditView and
        // calculateMemberWorldPosition read the second, so both must change together.
        mContentData.transform.rotate = rotate;

        for (GroupMember childMember : mGroupMemberList)
        {
            if (childMember == null)
            {
                continue;
            }

            // 更新成员中子元素的相关空间环境
            childMember.element.setParentGroup(this);
            // Each member is marked as grouped again and its view is given the new group angle
            // before its own transform changes.
            childMember.element.getEditView().setHasGroup(true);
            childMember.element.getEditView().setGroupRotate(rotate);

            // The absolute member angle is the relative angle plus the group angle, e.g. 15 + 30 =
            // 45. calculateMemberWorldPosition below already sees the updated group angle, and the
            // member gets the rotation before the position.
            float newRotate = childMember.rotation + rotate;
            // 子元素新世界坐标
            PointF newChildWorldPoint = calculateMemberWorldPosition(childMember);

            // 同步位置和角度
            if (childMember.element instanceof ContentTransformLayout.TransformListener)
            {
                ((ContentTransformLayout.TransformListener) childMember.element).onViewRotateChanged(newRotate);
                ((ContentTransformLayout.TransformListener) childMember.element).onViewPositionChanged(newChildWorldPoint.x, newChildWorldPoint.y);
            }
        }
    }

    @Override
    public void onViewDimensionChanged(float width, float height)
    {
        // 改变所有子元素的各类属性
        if (mGroupMemberList == null)
        {
            return;
        }

        // width and height are the new view-pixel size of the group box. The ratios compare it
        // with the old displayed size (content size × group scale × stage scale). Example: stored
        // width 100, scaleX 1, stage scale 2, new width 300 → widthRatio 300/100/2 = 1.5.
        float scale = mEditStage.getScale();
        // 获取新旧宽高比
        float widthRatio = width / (mContentData.transform.width * mContentData.transform.scaleX) / scale;
        float heightRatio = height / (mContentData.transform.height * mContentData.transform.scaleY) / scale;

        // The group size is stored back in content units with the scale reset to 1, so the resize
        // is kept in width/height rather than in scaleX/scaleY.
        mContentData.transform.width = width / scale;
        mContentData.transform.height = height / scale;
        mContentData.transform.scaleX = 1f;
        mContentData.transform.scaleY = 1f;

        for (GroupMember memberInfo : mGroupMemberList)
        {
            if (memberInfo == null)
            {
                continue;
            }

            // 更新子成员的位置和宽高
            memberInfo.offsetX = memberInfo.offsetX * widthRatio;
            // Offsets and sizes scale by the same ratios, so each member keeps its relative place.
            // With ratio 1.5, offsetX 20 becomes 30 and width 40 becomes 60.
            memberInfo.offsetY = memberInfo.offsetY * heightRatio;
            memberInfo.width = memberInfo.width * widthRatio;
            memberInfo.height = memberInfo.height * heightRatio;

            // The group scale was just reset to 1, so these pixel sizes equal the member's updated
            // width and height.
            float newWidth = memberInfo.width * mContentData.transform.scaleX;
            float newHeight = memberInfo.height * mContentData.transform.scaleY;

            // 更新子元素实实在在的尺寸
            memberInfo.element.getEditView().setContentSize(newWidth, newHeight);
            // 子元素新世界坐标
            PointF newChildWorldPoint = calculateMemberWorldPosition(memberInfo);

            // 设置子元素在整个舞台中的位置（左上角点）
            memberInfo.element.getEditView().setContentPosition(newChildWorldPoint.x, newChildWorldPoint.y);

            // 文字元素（类型3）
            if(TYPE_ELEMENT_TEXT == memberInfo.element.getElementType())
            {
                CanvasTextContent memberContent = (CanvasTextContent)memberInfo.element.getContentData();
                float memberTransformWidth = memberContent.transform.width * memberContent.transform.scaleX;
                float newShowWidth = newWidth;
                // Text members get a single ratio based on width: the new pixel width over the
                // pixel width of their stored content. The cast assumes every text member
                // implements TextChangeListener.
                float textScaleRatio = newShowWidth/memberTransformWidth / scale;
                ((ContentTransformLayout.TextChangeListener)memberInfo.element).onTextScaleChanged(textScaleRatio);
            }

            // 图片元素（类型1）
            if(TYPE_ELEMENT_PHOTO == memberInfo.element.getElementType())
            {
                CanvasPhotoContent memberContent = (CanvasPhotoContent)memberInfo.element.getContentData();
                // Photo members get separate width and height ratios against their stored content
                // size in pixels, so an uneven group resize can stretch the image.
                float scaleRatioWidth = newWidth / (memberContent.transform.width * memberContent.transform.scaleX) / scale;
                float scaleRatioHeight = newHeight / (memberContent.transform.height * memberContent.transform.scaleY) / scale;

                ((ContentTransformLayout.ImageChangeListener)memberInfo.element).onImageScaleChanged(scaleRatioWidth, scaleRatioHeight);
            }

            // 同步大小和位置
            if (memberInfo.element instanceof ContentTransformLayout.TransformListener)
            {
                ((ContentTransformLayout.TransformListener) memberInfo.element).onViewDimensionChanged(newWidth, newHeight);
                ((ContentTransformLayout.TransformListener) memberInfo.element).onViewPositionChanged(newChildWorldPoint.x, newChildWorldPoint.y);
            }

            // 刷新布局
            View childView = memberInfo.element.getEditView().getContentView();
            // The content view is sized to the member plus its expand margins. Indexes 0 and 2
            // widen it and indexes 1 and 3 make it taller, the same sides that
            // updateExpandSizeAndMemberPosition uses for x and y.
            float[] padding = memberInfo.element.getEditView().getContentExpandSize();
            if (childView != null)
            {
                ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
                if (layoutParams != null)
                {
                    layoutParams.width = (int) (memberInfo.width + padding[0] + padding[2]) ;
                    layoutParams.height = (int) (memberInfo.height + padding[1] + padding[3]);
                    childView.setLayoutParams(layoutParams);
                }
            }
        }

        // The selection outline is built from member offsets and sizes, which just changed, so it
        // is rebuilt.
        if (mSelectedMember != null)
        {
            resetSelectedMemberBound();
        }

        // Member expand margins may differ after resizing, so the group margin and the child
        // placement are recomputed last.
        updateExpandSizeAndMemberPosition();
    }

    /**
     * 添加一个群组成员
     * @param isPNG  是否是PNG格式
     * @param offsetX 相对群组本身的坐标X
     * @param offsetY 相对群组本身的坐标Y
     * @param rotation 相对群组本身的旋转
     */
    public GroupMember addPhotoGroupMember(Bitmap bitmap, boolean isPNG, float offsetX, float offsetY, float width, float height, float rotation)
    {
        // Wrapper that builds the member and, only when that succeeds, recomputes and redraws the
        // group. It returns null when there is no stage, no bitmap, or the save fails.
        if (mEditStage == null || bitmap == null)
        {
            return null;
        }
        GroupMember memberInfo = buildAndAddPhotoMemberInfo(bitmap, isPNG, offsetX, offsetY, width, height, rotation);
        if (memberInfo != null)
        {
            resetAndRenderGroupView();
        }
        return memberInfo;
    }

    public GroupMember buildAndAddPhotoMemberInfo(Bitmap bitmap, boolean isPNG, float offsetX, float offsetY, float width, float height, float rotation)
    {
        // Adds a photo member to both the record list and groupContent.members, without redrawing;
        // the caller must run resetAndRenderGroupView, as addPhotoGroupMember does. Offset and
        // size are in group-local view pixels before the group scale; rotation is relative to the
        // group.
        if (mEditStage == null || bitmap == null)
        {
            return null;
        }
        float scale = mEditStage.getScale();

        CanvasGroupContent groupContent = (CanvasGroupContent) mContentData;
        // 新构建一个群组成员
        GroupMember memberInfo = new GroupMember(null);
        // The geometry must be set before calculateMemberWorldPosition runs below, because that
        // method reads only these fields.
        memberInfo.offsetX = offsetX;
        memberInfo.offsetY = offsetY;
        memberInfo.width = width;
        memberInfo.height = height;
        memberInfo.rotation = rotation;
        memberInfo.opacity = 1f;

        // A random UUID keeps each saved image path unique under the stage's root folder. The
        // extension follows isPNG.
        String imageURI = "images/" + UUID.randomUUID().toString() + (isPNG ? ".png" : ".jpg");
        // A failed save leaves the group unchanged, because nothing has been added to either list
        // yet.
        if (!ImageUtil.saveBitmapDefault(bitmap, mEditStage.getRootDir() + imageURI, true))
        {
            return null;
        }

        CanvasPhotoContent photoContent = new CanvasPhotoContent();
        // The member content takes the group opacity, and its relative opacity stays 1, so the
        // element shows at the same opacity as the group.
        photoContent.opacity = groupContent.opacity;
        photoContent.imageURI = imageURI;

        // 子元素新世界坐标
        PointF newChildWorldPoint = calculateMemberWorldPosition(memberInfo);
        photoContent.transform = new CanvasTransform();
        photoContent.transform.left = newChildWorldPoint.x / scale;
        photoContent.transform.top = newChildWorldPoint.y / scale;
        // Converts group-local pixels to content units: e.g. width 120, group scaleX 1.5, stage
        // scale 2 → 120*1.5/2 = 90.
        photoContent.transform.width = width * groupContent.transform.scaleX / scale;
        photoContent.transform.height = height * groupContent.transform.scaleY / scale;
        photoContent.transform.rotate = groupContent.transform.rotate + rotation;

        List<EditElement> elementList = mEditStage.getElements();
        if (elementList.isEmpty())
        {
            photoContent.zorder = 0;
        }
        else
        {
            // The new member goes one zorder above the last element in the stage list, or 0 on an
            // empty stage.
            photoContent.zorder = elementList.get(elementList.size() - 1).getZOrder() + 1;
        }

        // The element is built from the finished content, then registered as grouped with the
        // current group angle, as setContentData does for loaded members.
        memberInfo.element = EditElement.constructEditElement(mContext, mEditStage, photoContent);
        // 设置元素的父类
        memberInfo.element.setParentGroup(this);
        memberInfo.element.getEditView().setHasGroup(true);
        memberInfo.element.getEditView().setGroupRotate(groupContent.rotate);

        groupContent.members.add(photoContent);
        mGroupMemberList.add(memberInfo);
        // The group's zorder follows its topmost member, the same rule setContentData keeps when
        // loading.
        groupContent.zorder = photoContent.zorder;
        return memberInfo;
    }

    public GroupMember addTextGroupMember(String text, float textSize, String fontName, String typeFaceName,
                                                 float offsetX, float offsetY, float width, float height, float rotation)
    {
        // Text counterpart of addPhotoGroupMember. Empty or null text is rejected before anything
        // is built.
        if (mEditStage == null || TextUtils.isEmpty(text))
        {
            return null;
        }
        GroupMember buildAndAddTextMemberInfo = buildAndAddTextMemberInfo(text, textSize, fontName, typeFaceName, offsetX,
                offsetY, width, height, rotation);
        if(buildAndAddTextMemberInfo != null)
        {
            resetAndRenderGroupView();
        }
        return buildAndAddTextMemberInfo;
    }

    public GroupMember buildAndAddTextMemberInfo(String text, float textSize, String textFontName, String textTypeface,
                                                            float offsetX, float offsetY, float width, float height, float rotation)
    {
        // Same steps as the photo builder, except no file is written, so this fails only when
        // there is no stage or the text is empty. The caller still has to redraw.
        if (mEditStage == null || TextUtils.isEmpty(text))
        {
            return null;
        }
        float scale = mEditStage.getScale();

        CanvasGroupContent groupContent = (CanvasGroupContent) mContentData;
        GroupMember memberInfo = new GroupMember(null);
        memberInfo.offsetX = offsetX;
        memberInfo.offsetY = offsetY;
        memberInfo.width = width;
        memberInfo.height = height;
        memberInfo.rotation = rotation;
        memberInfo.opacity = 1f;

        CanvasTextContent textContent = new CanvasTextContent();
        textContent.opacity = groupContent.opacity;
        textContent.text = text;
        textContent.textSize = textSize;
        textContent.textFontName = textFontName;
        textContent.textTypeface = textTypeface;

        // 子元素新世界坐标
        PointF newChildWorldPoint = calculateMemberWorldPosition(memberInfo);
        textContent.transform = new CanvasTransform();
        textContent.transform.left = newChildWorldPoint.x / scale;
        textContent.transform.top = newChildWorldPoint.y / scale;
        textContent.transform.width = width * groupContent.transform.scaleX / scale;
        textContent.transform.height = height * groupContent.transform.scaleY / scale;
        textContent.transform.rotate = groupContent.transform.rotate + rotation;

        List<EditElement> elementList = mEditStage.getElements();
        if (elementList.isEmpty())
        {
            textContent.zorder = 0;
        }
        else
        {
            textContent.zorder = elementList.get(elementList.size() - 1).getZOrder() + 1;
        }

        memberInfo.element = EditElement.constructEditElement(mContext, mEditStage, textContent);
        // 设置元素的父类
        memberInfo.element.setParentGroup(this);
        memberInfo.element.getEditView().setHasGroup(true);
        memberInfo.element.getEditView().setGroupRotate(groupContent.rotate);

        groupContent.members.add(textContent);
        mGroupMemberList.add(memberInfo);
        groupContent.zorder = textContent.zorder;
        return memberInfo;
    }

    public List<GroupMember> getGroupMemberList()
    {
        // Returns the live list rather than a copy. Changes made through it do not touch
        // groupContent.members or the group box.
        return mGroupMemberList;
    }

    /**
     * Finds the member whose element equals the given one and resizes it. w and h are view pixels
     * that include the group scale. An unknown element is ignored.
     */
    public void setGroupMemberDimension(EditElement element, float w, float h){
        if(null == element || null == mGroupMemberList){
            return;
        }
        GroupMember member = null;
        for(GroupMember groupMember : mGroupMemberList){
            if(groupMember.element.equals(element)){
                member = groupMember;
                break;
            }
        }
        if(null == member){
            return;
        }
        setGroupMemberDimension(member, w, h);
    }

    // 更新一个群组中的某个成员
    public void doTransformGroupMember(GroupMember memberInfo, float offsetX, float offsetY, float width, float height, float rotation)
    {
        // Writes the new member geometry into both the record and the member's world transform,
        // then recomputes the group box and redraws.
        if (mEditStage == null || memberInfo == null || memberInfo.element == null)
        {
            return;
        }
        // 更新该成员的信息
        updateGroupMemberInfo(memberInfo, offsetX, offsetY, width, height, rotation);
        // 重新更新并渲染群组
        resetAndRenderGroupView();
    }

    /**
     * 刷新群组透明度
     */
    @Override
    public void setOpacity(float opacity)
    {
        // Values outside 0..1 are ignored. Each member shows its relative opacity times the group
        // value, e.g. 0.5 × 0.8 = 0.4.
        if (mContentData == null || mEditView == null)
            return;
        if (opacity < 0 || opacity > 1.0f)
            return;

        mContentData.opacity = opacity;

        for (GroupMember groupMember : mGroupMemberList)
        {
            groupMember.element.setOpacity(groupMember.opacity * opacity);
        }

        // A repeat-mode group is drawn from a bitmap snapshot, so the snapshot must be rebuilt for
        // the new opacity to show.
        if (TextUtils.equals("repeat", ((CanvasGroupContent) mContentData).mode))
        {
            resetAndRenderGroupView();
        }
    }

    /**
     * Gives the group view the largest expand margin on each side among all members, so no
     * member's overflow is clipped. Then each child view is placed so its content area sits at its
     * scaled offset. An empty member list gives zero margins.
     */
    public void updateExpandSizeAndMemberPosition()
    {
        // 对扩大的边缘取最大值
        float[] maxExpandSizeArr = new float[]{0, 0, 0, 0};
        for(GroupMember memberInfo : mGroupMemberList)
        {
            float[] memberExpandSize = memberInfo.element.getEditView().getContentExpandSize();
            for(int i = 0; i < 4; i++)
            {
                if(maxExpandSizeArr[i] < memberExpandSize[i])
                {
                    maxExpandSizeArr[i] = memberExpandSize[i];
                }
            }
        }
        // 取得被扩大的尺寸
        mEditView.setContentExpandSize(maxExpandSizeArr[0], maxExpandSizeArr[1], maxExpandSizeArr[2], maxExpandSizeArr[3]);
        // 调整子元素位置（扩展画布的情况下）
        for (GroupMember memberInfo : mGroupMemberList)
        {
            View childView = memberInfo.element.getEditView().getContentView();
            if (childView != null)
            {
                float[] memberExpandSize = memberInfo.element.getEditView().getContentExpandSize();
                // The child's x is its scaled offset plus the group's left margin minus its own
                // left margin, e.g. offsetX 50, group scaleX 1, group margin 10, own margin 4 →
                // 56. Its content then starts at 60, the offset plus the group margin.
                childView.setX(memberInfo.offsetX * mContentData.transform.scaleX + maxExpandSizeArr[0]  - memberExpandSize[0]);
                childView.setY(memberInfo.offsetY * mContentData.transform.scaleY + maxExpandSizeArr[1]  - memberExpandSize[1]);
            }
        }
    }

    /**
     * 更新群组的信息
     */
    public void resetGroupContent()
    {
        // Recomputes the group box from the members' current world transforms, then rebuilds every
        // member's relative record against the new box. The mode is left alone and nothing is
        // redrawn. An empty member list logs an error and changes nothing, because the bound
        // calculation returns null.
        if (mGroupMemberList == null)
        {
            return;
        }

        CanvasGroupContent groupContent = (CanvasGroupContent) mContentData;

        // 重新根据更新了的成员计算群组的位置和宽高
        List<PointF> groupBoundPoints = calculateGroupWorldBoundPoints(groupContent.members, groupContent.rotate);
        // 第[0，1，2，3]个点依次为左上、右上、左下、右下
        if (groupBoundPoints == null || groupBoundPoints.size() != 4)
        {
            Log.e(TAG, "calculate group bound points error！");
            return;
        }

        // 需要旋转回去计算实际的边框点
        float[] groupWorldTopLeftPoint = new float[2];
        groupWorldTopLeftPoint[0] = groupBoundPoints.get(0).x;
        groupWorldTopLeftPoint[1] = groupBoundPoints.get(0).y;

        // Top-left and bottom-right are opposite corners, so their midpoint is the group centre
        // whatever the rotation.
        float groupCenterPointX = (groupWorldTopLeftPoint[0] + groupBoundPoints.get(3).x) / 2f;
        float groupCenterPointY = (groupWorldTopLeftPoint[1] + groupBoundPoints.get(3).y) / 2f;

        Matrix reverseRotateMatrix = new Matrix();
        // The group is drawn rotated about its centre with an unrotated top-left stored as
        // left/top. Turning the rotated corner back about the centre gives that stored corner.
        reverseRotateMatrix.setRotate(-groupContent.rotate, groupCenterPointX, groupCenterPointY);
        reverseRotateMatrix.mapPoints(groupWorldTopLeftPoint);

        float scale = mEditStage.getScale();

        Matrix memberRotateMatrix = new Matrix();
        for (GroupMember memberInfo : mGroupMemberList)
        {
            CanvasTransform memberTransform = memberInfo.element.getContentData().transform;
            // Each member's stored top-left is turned by the group angle about the member's
            // centre. It is then turned back about the group centre, giving its position in the
            // unrotated group frame.
            float[] memberBoundPoint = new float[]{scale * memberTransform.left, scale * memberTransform.top};

            memberRotateMatrix.reset();
            memberRotateMatrix.setRotate(groupContent.rotate,
                    scale * memberTransform.left + (scale * memberTransform.width * memberTransform.scaleX) / 2f,
                    scale * memberTransform.top + (scale * memberTransform.height * memberTransform.scaleY) / 2f);
            // 子元素以子元素的中心点自旋后计算坐标
            memberRotateMatrix.mapPoints(memberBoundPoint);
            // 子元素群组内旋转后计算坐标
            memberRotateMatrix.reset();
            memberRotateMatrix.setRotate(-groupContent.rotate, groupCenterPointX, groupCenterPointY);
            memberRotateMatrix.mapPoints(memberBoundPoint);

            // The offset is that unrotated position minus the group's unrotated top-left. The size
            // is taken in pixels with the member scale folded in, and the rotation becomes
            // relative to the group.
            memberInfo.offsetX = memberBoundPoint[0] - groupWorldTopLeftPoint[0];
            memberInfo.offsetY = memberBoundPoint[1] - groupWorldTopLeftPoint[1];
            memberInfo.width = memberTransform.width * memberTransform.scaleX * scale;
            memberInfo.height = memberTransform.height * memberTransform.scaleY * scale;
            memberInfo.rotation = memberTransform.rotate - groupContent.rotate;
            // A group opacity of 0 leaves each member's relative opacity as it was instead of
            // dividing by zero.
            if (groupContent.opacity != 0)
                memberInfo.opacity = memberInfo.element.getOpacity() / groupContent.opacity;
        }

        // 相对于父画布的世界坐标
        groupContent.transform.left = groupWorldTopLeftPoint[0] / scale;
        groupContent.transform.top = groupWorldTopLeftPoint[1] / scale;

        // 计算出群组的宽
        groupContent.transform.width = (float) Math.sqrt((groupBoundPoints.get(1).x - groupBoundPoints.get(0).x) * (groupBoundPoints.get(1).x - groupBoundPoints.get(0).x) +
                (groupBoundPoints.get(1).y - groupBoundPoints.get(0).y) * (groupBoundPoints.get(1).y - groupBoundPoints.get(0).y)) / scale;
        // 计算出群组的高
        groupContent.transform.height = (float) Math.sqrt((groupBoundPoints.get(2).x - groupBoundPoints.get(0).x) * (groupBoundPoints.get(2).x - groupBoundPoints.get(0).x) +
                (groupBoundPoints.get(2).y - groupBoundPoints.get(0).y) * (groupBoundPoints.get(2).y - groupBoundPoints.get(0).y)) / scale;
        // 缩放重置为1
        groupContent.transform.scaleX = 1f;
        // The width and height come from the lengths of the top and left edges, which do not
        // change under rotation. Example: a 100-pixel edge rotated 30° runs from point 0 to point
        // 1 by (86.6, 50), and its length of 100 at stage scale 2 gives width 50.
        groupContent.transform.scaleY = 1f;

        // 刷新位置
        mEditView.setContentPosition(groupContent.transform.left * scale, groupContent.transform.top * scale);

        // 刷新尺寸
        mEditView.setContentSize(groupContent.transform.width * groupContent.transform.scaleX * scale, groupContent.transform.height * groupContent.transform.scaleY * scale);

        // The new box can change every member's offset, so the margins and child positions are
        // applied again.
        updateExpandSizeAndMemberPosition();
    }

    /**
     * 根据群组数据更新
     */
    @Override
    public void renderEditView()
    {
        // Nothing is drawn for a group with no members. Otherwise the group layout becomes the
        // only content of the edit view.
        if (mGroupMemberList == null || mGroupMemberList.isEmpty() || mGroupLayout == null) {
            return;
        }
        float scale = mEditStage.getScale();
        CanvasGroupContent groupContent = (CanvasGroupContent) mContentData;

        // 删除所有的子视图
        mEditView.removeAllViews();
        // 设置内容
        mEditView.setContentView(mGroupLayout);

        // Normal mode shows the live layout, rebuilt through updateGroupLayout, and places, sizes
        // and rotates the outer frame from the stored group transform.
        if(TextUtils.equals(groupContent.mode, "normal"))
        {
            // 解除阵列模式的显示
            mEditStage.removeRepeatGroup(this);
            // 普通模式下，显示出群组的布局
            mGroupLayout.setVisibility(View.VISIBLE);
            // 更新群组布局
            updateGroupLayout();
            // 设置前景视图
            if(mCustomTopView != null)
            {
                mEditView.setForegroundView(mCustomTopView);
            }
            // 将围绕在外层的包围框设置到正确的位置
            mEditView.setContentPosition(groupContent.transform.left * scale, groupContent.transform.top * scale);
            // 将围绕在外层的包围框设置到正确的大小（不包括子元素）
            mEditView.setContentSize(groupContent.transform.width* groupContent.transform.scaleX * scale, groupContent.transform.height * groupContent.transform.scaleY * scale);
            // 设置外层的旋转角度
            mEditView.setRotation(groupContent.transform.rotate);

        }
        else if(TextUtils.equals(groupContent.mode, "repeat"))
        {
            // 隐藏掉群组布局
            mGroupLayout.setVisibility(View.GONE);
            // In repeat mode the layout is hidden and the foreground view is taken off, and the
            // stage then handles display through applyRepeatGroup. A mode other than these two
            // only swaps the content view in.
            if(mCustomTopView != null && this.mEditView.indexOfChild(mCustomTopView) >= 0)
            {
                // 阵列模式下移除前景视图
                this.mEditView.removeView(mCustomTopView);
            }

            // 更新阵列模式的显示
            mEditStage.applyRepeatGroup(this);
        }
    }

    /**
     * The main path after member changes. The box is recomputed first. In repeat mode the layout
     * and snapshot are rebuilt before drawing, while in normal mode renderEditView rebuilds the
     * layout itself.
     */
    public void resetAndRenderGroupView()
    {
        if (mContentData == null)
        {
            return;
        }
        CanvasGroupContent groupContent = (CanvasGroupContent) mContentData;
        // 内部成员变动，所以先重置群组内容
        resetGroupContent();

        // 判断当前的模式
        if (TextUtils.equals(groupContent.mode, "repeat"))
        {
            // 如果是阵列模式下的群组，需要更新布局和位图
            updateGroupLayout();
            updateGroupBitmap();
        }

        // 渲染
        renderEditView();
    }

    /**
     * newWidth and newHeight are view pixels that include the group scale; they are divided out to
     * match the member record's units. An unchanged size returns early, so repeated calls with the
     * same size do no work.
     */
    public void setGroupMemberDimension(GroupMember memberInfo, float newWidth, float newHeight)
    {
        if (memberInfo == null || mGroupMemberList == null)
        {
            return;
        }
        // 去除群组缩放后的宽高
        float contentWidth = newWidth / mContentData.transform.scaleX;
        float contentHeight = newHeight / mContentData.transform.scaleY;

        if (memberInfo.width == contentWidth && memberInfo.height == contentHeight)
        {
            return;
        }
        // 计算出新的群组内的相对偏移坐标
        float[] contentLocalPosition = calculateMemberScaleLocalPosition(memberInfo, contentWidth, contentHeight);
        // 重新设置
        memberInfo.offsetX = contentLocalPosition[0];
        memberInfo.offsetY = contentLocalPosition[1];
        memberInfo.width = contentWidth;
        memberInfo.height = contentHeight;

        // The member's scale is recovered from the new pixel size over its stored content size,
        // e.g. 300 px over content width 100 at stage scale 2 → scaleX 1.5. Afterwards
        // resetGroupContent recomputes the box but does not redraw, and the outline is refreshed
        // only when this member is the selected one.
        float scale = mEditStage.getScale();
        // 子元素整个包围盒的内容宽高
        memberInfo.element.getEditView().setContentSize(newWidth, newHeight);
        memberInfo.element.mContentData.transform.scaleX = newWidth / memberInfo.element.mContentData.transform.width / scale;
        memberInfo.element.mContentData.transform.scaleY = newHeight / memberInfo.element.mContentData.transform.height / scale;
        // 子元素新世界坐标
        PointF newChildWorldPoint = calculateMemberWorldPosition(memberInfo);
        // 同步世界的左上角坐标点
        memberInfo.element.mContentData.transform.left = newChildWorldPoint.x / scale;
        memberInfo.element.mContentData.transform.top = newChildWorldPoint.y / scale;

        // 重新更新群组
        resetGroupContent();
        // 如果修改的是选中的元素，那么实时更新边框
        if (memberInfo.equals(mSelectedMember))
        {
            resetSelectedMemberBound();
        }
    }

    /**
     * Stores the given relative geometry and writes the member's world transform in content units,
     * without redrawing. The member's scale is reset to 1 because the full size now sits in width
     * and height, and its rotation becomes group angle plus relative angle.
     */
    public void updateGroupMemberInfo(GroupMember memberInfo, float offsetX, float offsetY, float width, float height, float rotation)
    {
        if (mEditStage == null || memberInfo == null || memberInfo.element == null)
        {
            return;
        }
        float scale = mEditStage.getScale();

        CanvasGroupContent groupContent = (CanvasGroupContent) mContentData;
        memberInfo.offsetX = offsetX;
        memberInfo.offsetY = offsetY;
        memberInfo.width = width;
        memberInfo.height = height;
        memberInfo.rotation = rotation;

        CanvasContent memberContent = memberInfo.element.getContentData();
        // 子元素新世界坐标
        PointF newChildWorldPoint = calculateMemberWorldPosition(memberInfo);
        memberContent.transform.left = newChildWorldPoint.x / scale;
        memberContent.transform.top = newChildWorldPoint.y / scale;
        memberContent.transform.width = width * groupContent.transform.scaleX / scale;
        memberContent.transform.height = height * groupContent.transform.scaleY / scale;
        memberContent.transform.scaleX = 1f;
        memberContent.transform.scaleY = 1f;
        memberContent.transform.rotate = groupContent.transform.rotate + rotation;
    }

    /**
     * Rebuilds the group FrameLayout from scratch. Each member re-renders its own view, which is
     * then sized, rotated and faded relative to the group and added in list order, so later
     * members draw on top. The members' world positions are then synced, and the final margin pass
     * sets each child's x and y.
     */
    public void updateGroupLayout()
    {
        if (mGroupMemberList == null || mGroupMemberList.isEmpty() || mGroupLayout == null)
        {
            return;
        }

        CanvasGroupContent groupContent = (CanvasGroupContent) mContentData;
        // The layout is emptied first so members are not added twice.
        mGroupLayout.removeAllViews();
        for (GroupMember memberInfo : mGroupMemberList)
        {
            // 子元素重新渲染视图
            memberInfo.element.renderEditView();
            // 获取子元素视图
            View childView = memberInfo.element.getEditView().getContentView();
            if (childView != null)
            {
                // An Android View can have only one parent, so each member view is taken off any
                // previous parent before it is added here.
                if (childView.getParent() != null)
                {
                    ((ViewGroup) childView.getParent()).removeView(childView);
                }

                float[] padding = memberInfo.element.getEditView().getContentExpandSize();
                // 修改子View的布局参数
                childView.setLayoutParams(new ViewGroup.LayoutParams((int) (memberInfo.width + padding[0] + padding[2]),
                        (int) (memberInfo.height + padding[1] + padding[3])));
                // 设置相对旋转角度
                childView.setRotation(memberInfo.rotation);
                // 设置透明度
                childView.setAlpha(memberInfo.opacity * groupContent.opacity);
                // 添加View到群组布局中
                mGroupLayout.addView(childView);
            }

            // 同步坐标位置
            PointF newChildWorldPoint = calculateMemberWorldPosition(memberInfo);
            // 同步世界坐标
            if (memberInfo.element instanceof ContentTransformLayout.TransformListener)
            {
                ((ContentTransformLayout.TransformListener) memberInfo.element).onViewPositionChanged(newChildWorldPoint.x, newChildWorldPoint.y);
            }
        }
        // Children are added without a position. This pass places them, so it has to come after
        // all views are in the layout.
        updateExpandSizeAndMemberPosition();
    }

    /**
     * 保存群组的快照
     */
    public void updateGroupBitmap()
    {
        // Renders the group layout offscreen into a bitmap and keeps only the group box, without
        // the expand margins.
        if (mGroupLayout == null)
        {
            return;
        }
        CanvasGroupContent groupContent = (CanvasGroupContent) mContentData;
        float scale = mEditStage.getScale();

        // 按照画布原尺寸，按比例放大渲染视图
        int widthSpec = View.MeasureSpec.makeMeasureSpec((int) (mEditStage.getCanvasWidth() * scale), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec((int) (mEditStage.getCanvasHeight() * scale), View.MeasureSpec.AT_MOST);
        // Measuring with AT_MOST, capped at the canvas size times the stage scale, then laying out
        // at the origin gives the detached layout a size so it can draw.
        mGroupLayout.measure(widthSpec, heightSpec);
        int width = mGroupLayout.getMeasuredWidth();
        int height = mGroupLayout.getMeasuredHeight();
        mGroupLayout.layout(0, 0, width, height);

        // The bitmap covers the box plus margins, and the crop removes them. Example: box 100×50
        // content units, stage scale 2, margins 10 on every side → a 220×120 drawing cropped from
        // (10,10) to 200×100.
        float[] expandSize = mEditView.getContentExpandSize();
        // 创建绘图缓存
        Bitmap bitmap = Bitmap.createBitmap((int) (groupContent.transform.width * groupContent.transform.scaleX * scale + expandSize[0] + expandSize[2]),
                (int) (groupContent.transform.height * groupContent.transform.scaleY * scale + expandSize[1] + expandSize[3]), Bitmap.Config.ARGB_8888);

        // 利用bitmap生成画布
        Canvas canvas = new Canvas(bitmap);

        // 把view中的内容绘制在画布上
        mGroupLayout.draw(canvas);

        // 裁剪出归属于群组的Bitmap
        mGroupBitmap = Bitmap.createBitmap(bitmap, (int) expandSize[0], (int) expandSize[1],
                (int) (groupContent.transform.width * groupContent.transform.scaleX * scale),
                (int) (groupContent.transform.height * groupContent.transform.scaleY * scale));
    }

    /**
     * 设置新的群组布局渲染参数
     *
     * @param mode "normal"，"repeat"
     */
    public void setGroupMode(String mode)
    {
        if (mContentData == null)
        {
            return;
        }
        // Only "normal" and "repeat" are accepted. Any other value leaves the mode unchanged.
        if (!TextUtils.equals(mode, "normal") && !TextUtils.equals(mode, "repeat"))
        {
            return;
        }
        CanvasGroupContent groupContent = (CanvasGroupContent) mContentData;
        groupContent.mode = mode;
        // 重新渲染
        resetAndRenderGroupView();
    }

    /**
     * 设置重复参数
     */
    public void setGroupRepeatParam(float scale, float spacing, float crisscross)
    {
        if (mContentData == null)
        {
            return;
        }
        CanvasGroupContent groupContent = (CanvasGroupContent) mContentData;
        // Repeat parameters apply only in repeat mode. In other modes the call is ignored rather
        // than stored.
        if (!TextUtils.equals("repeat", ((CanvasGroupContent) mContentData).mode))
        {
            return;
        }
        if (groupContent.repeatParam == null)
        {
            groupContent.repeatParam = new CanvasGroupContent.CanvasRepeatParam();
        }
        groupContent.repeatParam.scale = scale;
        groupContent.repeatParam.spacing = spacing;
        groupContent.repeatParam.crisscross = crisscross;
        // 如果为空，需要先更新布局和位图
        if (mGroupBitmap == null)
        {
            // A snapshot is built only when none exists yet; the parameters alone do not change
            // the member layout.
            updateGroupLayout();
            updateGroupBitmap();
        }
        // 重新渲染
        renderEditView();
    }

    /**
     * A null member clears the child outline. Otherwise the outline comes from the member's local
     * corners. Either way the listener's onGroupElementRemoved receives the type and element, or 0
     * and null when the selection is cleared.
     */
    public void setGroupMemberSelected(GroupMember memberInfo)
    {
        mSelectedMember = memberInfo;
        int elementType = 0;
        EditElement element = null;

        if (mSelectedMember == null)
        {
            mEditView.setSelectedChildView(null);
            mEditView.setSelectedChildLocalBound(null);
        }
        else
        {
            // 显示该成员的边框
            mEditView.setSelectedChildView(mSelectedMember.element.getEditView());
            // 设置该成员在群组内的边框点
            List<PointF> childLocalBoundPointList = calculateMemberLocalBoundPoints(mSelectedMember);
            mEditView.setSelectedChildLocalBound(childLocalBoundPointList);

            elementType = mSelectedMember.element.getElementType();
            element = mSelectedMember.element;
        }
        // The outline is drawn by the group's edit view, which is invalidated so the new selection
        // shows.
        mEditView.invalidate();

        if(mEditListener != null)
        {
            mEditListener.onGroupElementRemoved(this, elementType, element);
        }
    }

    /**
     * 根据子元素位置重新设置选中的子元素的边框
     */
    public void resetSelectedMemberBound()
    {
        // Rebuilds only the outline corners for the current selection, for use after member
        // geometry changes. It sends nothing to the listener.
        if (mEditView == null || mSelectedMember == null)
            return;
        List<PointF> childLocalBoundPointList = calculateMemberLocalBoundPoints(mSelectedMember);
        mEditView.setSelectedChildLocalBound(childLocalBoundPointList);
    }

    public FrameLayout getGroupLayout()
    {
        return mGroupLayout;
    }

    /**
     * Null until updateGroupBitmap has run, which happens only on the repeat-mode paths.
     */
    public Bitmap getGroupBitmap()
    {
        return mGroupBitmap;
    }

    /**
     * Sets up an empty group: the layout that will hold member views, the outer handles, the
     * listeners and an empty member list. Members come later through setContentData or the add
     * methods.
     */
    public CanvasEditElementGroup(Context context, CanvasEditController editStage)
    {
        super(context, editStage, TYPE_ELEMENT_GROUP);

        mGroupLayout = null;
        mGroupBitmap = null;
        mGroupMemberList = null;

        mSelectedMember = null;

        mPreTransform = null;

        mGroupLayout = new FrameLayout(context);

        // 添加控制按钮（最后一个参数为操作类型）
        int circleBlackId = R.drawable.edit_circle;
        // Four corner handles and a rotate handle are registered, each with an operation code. The
        // corner codes 106–109 are among those that onViewTransformStart checks.
        mEditView.addAuxiliary(68, 68, circleBlackId, Gravity.LEFT | Gravity.TOP, null, 106);
        mEditView.addAuxiliary(68, 68, circleBlackId, Gravity.LEFT | Gravity.BOTTOM, null, 108);
        mEditView.addAuxiliary(68, 68, circleBlackId, Gravity.RIGHT | Gravity.TOP, null, 107);
        mEditView.addAuxiliary(68, 68, circleBlackId, Gravity.RIGHT | Gravity.BOTTOM, null, 109);
        mEditView.addAuxiliary(90, 90, R.drawable.edit_rotate, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, new int[]{0, -90}, 51);

        // 设置Listener
        mEditView.setTransformListener(this);
        mEditView.setFunctionListener(this);

        // The list must exist before setContentData or any add method, because those append to it.
        mGroupMemberList = new ArrayList<>();
    }

    @Override
    public void onViewTransformStart(int type)
    {
        // Takes a copy of the transform before the gesture, so onViewTransformEnd can record a
        // before/after pair.
        mPreTransform = mContentData.transform.clone();

        // 以下变换类型开始时，设置文字成员（类型3）禁用格式
        if(106 == type || 107 == type || 108 == type || 109 == type || 201 == type)
        {
            // For the listed gesture codes, text formatting is turned off on every text member
            // until the gesture ends.
            for(GroupMember member : mGroupMemberList)
            {
                if(member.element != null && TYPE_ELEMENT_TEXT == member.element.getElementType())
                {
                    ((CanvasTextElement)member.element).setForbidFormat(true);
                }
            }
        }
    }

    @Override
    public void onViewTransformEnd()
    {
        // 恢复文字成员的格式
        for(GroupMember member : mGroupMemberList)
        {
            if(member.element != null && TYPE_ELEMENT_TEXT == member.element.getElementType())
            {
                ((CanvasTextElement)member.element).setForbidFormat(false);
            }
        }

        // 操作完之后进行命令压栈
        if(mPreTransform != null && !mContentData.transform.equals(mPreTransform))
        {
            // A command is pushed only when the transform really changed, so a tap on a handle
            // leaves no empty undo step. The after state is cloned so later edits do not change
            // the recorded command.
            TransformAnimation transformCommand = new TransformAnimation(mContext, this, mPreTransform, mContentData.transform.clone());
            if(mEditStage != null)
            {
                mEditStage.pushCommand(transformCommand);
            }
            mPreTransform = null;
        }
    }

    /**
     * Loads a group from saved content. Members are sorted by zorder and the rotated bounding box
     * is computed from their world transforms. Each member gets an element and a relative record,
     * and the group transform is set to the unrotated box at unit scale. If the box cannot be
     * computed, the base content is set but no members are created.
     */
    @Override
    public void setContentData(CanvasContent content)
    {
        super.setContentData(content);

        CanvasGroupContent groupContent = (CanvasGroupContent) content;
        // 按照层级从低到高排序
        Collections.sort(groupContent.members, new Comparator<CanvasContent>()
        {
            @Override
            public int compare(CanvasContent o1, CanvasContent o2)
            {
                // Ascending zorder makes list order match drawing order, which the reverse scan in
                // getTopMemberByPoint and the add order in updateGroupLayout depend on.
                return o1.zorder - o2.zorder;
            }
        });

        // 获取此时成员绝对坐标点
        List<PointF> groupBoundPoints = calculateGroupWorldBoundPoints(groupContent.members, groupContent.rotate);

        // 第[0，1，2，3]个点依次为左上、右上、左下、右下
        if (groupBoundPoints == null || groupBoundPoints.size() != 4)
        {
            Log.e(TAG, "calculate group bound points error！");
            return;
        }

        // 获取群组的绝对坐标
        float[] groupWorldTopLeftPoint = new float[2];
        groupWorldTopLeftPoint[0] = groupBoundPoints.get(0).x;
        groupWorldTopLeftPoint[1] = groupBoundPoints.get(0).y;

        // 计算群组的中心点
        float groupCenterPointX = (groupWorldTopLeftPoint[0] + groupBoundPoints.get(3).x) / 2f;
        float groupCenterPointY = (groupWorldTopLeftPoint[1] + groupBoundPoints.get(3).y) / 2f;

        // 获取实际情况下群组左上角点
        Matrix rotateMatrix = new Matrix();
        // Turning the rotated top-left corner back about the box centre gives the unrotated corner
        // stored as the group's left/top, as in resetGroupContent.
        rotateMatrix.setRotate(-groupContent.rotate, groupCenterPointX, groupCenterPointY);
        rotateMatrix.mapPoints(groupWorldTopLeftPoint);

        float scale = mEditStage.getScale();
        Matrix memberRotateMatrix = new Matrix();
        // 添加到群组成员列表，并将成员的父类改为群组自身
        for (CanvasContent memberContent : groupContent.members)
        {
            if (memberContent == null)
            {
                continue;
            }

            // Each member gets its own element, registered as grouped with the group's angle,
            // before its relative record is built.
            EditElement element = EditElement.constructEditElement(mContext, mEditStage, memberContent);
            // 设置元素的父类
            element.setParentGroup(this);
            element.getEditView().setHasGroup(true);
            element.getEditView().setGroupRotate(groupContent.rotate);

            CanvasTransform memberTransform = memberContent.transform;

            // 子元素在世界坐标系中的位置点
            float[] memberWorldPoint = new float[]{memberTransform.left * scale, memberTransform.top * scale};
            // 绕子元素中心点旋转群组角度
            memberRotateMatrix.reset();
            // The member's top-left is turned by the group angle about the member's centre, then
            // back about the group centre. This gives its place in the unrotated group frame.
            memberRotateMatrix.setRotate(groupContent.rotate,
                    (memberTransform.left * scale) + (memberTransform.width * memberTransform.scaleX * scale) / 2f,
                    (memberTransform.top * scale) + (memberTransform.height * memberTransform.scaleY * scale) / 2f);
            memberRotateMatrix.mapPoints(memberWorldPoint);
            // 子元素相对于群组（未旋转时）的坐标点
            memberRotateMatrix.reset();
            memberRotateMatrix.setRotate(-groupContent.rotate, groupCenterPointX, groupCenterPointY);
            // 逆时针旋转回去
            memberRotateMatrix.mapPoints(memberWorldPoint);

            GroupMember memberInfo = new GroupMember(element);
            // The relative offset is measured from the group's unrotated top-left in view pixels,
            // and the size includes the member scale and the stage scale.
            memberInfo.offsetX = memberWorldPoint[0] - groupWorldTopLeftPoint[0];
            memberInfo.offsetY = memberWorldPoint[1] - groupWorldTopLeftPoint[1];
            memberInfo.width = memberTransform.width * memberTransform.scaleX * scale;
            memberInfo.height = memberTransform.height * memberTransform.scaleY * scale;
            memberInfo.rotation = memberTransform.rotate - groupContent.rotate;
            // The relative opacity is the element's opacity over the group opacity, e.g. 0.4 / 0.8
            // = 0.5.
            memberInfo.opacity = element.getOpacity() / groupContent.opacity;
            mGroupMemberList.add(memberInfo);

            // 位于群组中最顶部的元素的层级值
            if(groupContent.zorder < memberContent.zorder)
            {
                // The group's zorder ends up at the highest member value, so the group sits where
                // its topmost member was.
                groupContent.zorder = memberContent.zorder;
            }
        }

        // 相对于父画布的世界坐标
        if(groupContent.transform == null)
        {
            // Saved content may lack a group transform, so one is created before the box is
            // written.
            groupContent.transform = new CanvasTransform();
        }
        groupContent.transform.left = groupWorldTopLeftPoint[0] / scale;
        groupContent.transform.top = groupWorldTopLeftPoint[1] / scale;
        // 计算出群组的宽
        groupContent.transform.width = (float) Math.sqrt((groupBoundPoints.get(1).x - groupBoundPoints.get(0).x) * (groupBoundPoints.get(1).x - groupBoundPoints.get(0).x) +
                (groupBoundPoints.get(1).y - groupBoundPoints.get(0).y) * (groupBoundPoints.get(1).y - groupBoundPoints.get(0).y)) / scale;
        // 计算出群组的高
        groupContent.transform.height = (float) Math.sqrt((groupBoundPoints.get(2).x - groupBoundPoints.get(0).x) * (groupBoundPoints.get(2).x - groupBoundPoints.get(0).x) +
                (groupBoundPoints.get(2).y - groupBoundPoints.get(0).y) * (groupBoundPoints.get(2).y - groupBoundPoints.get(0).y)) / scale;
        // 初始时缩放都为1
        groupContent.transform.scaleX = 1f;
        groupContent.transform.scaleY = 1f;
        // The transform angle is copied from the content's rotate field so the two stay in step.
        groupContent.transform.rotate = groupContent.rotate;
    }

    @Override
    public void setRotation(float rotate)
    {
        // 重新设置群组的旋转角度
        if (mContentData == null || mContentData.transform == null || mEditView == null)
        {
            return;
        }
        // Updates every member first, then turns the group's own view. In repeat mode the view is
        // rendered again, and a snapshot is built only if none exists yet.
        onViewRotateChanged(rotate);
        mEditView.setRotation(rotate);

        // 重复模式下的群组需要重新渲染
        if (TextUtils.equals("repeat", ((CanvasGroupContent) mContentData).mode))
        {
            if (mGroupBitmap == null)
            {
                updateGroupLayout();
                updateGroupBitmap();
            }
            renderEditView();
        }
    }

    @Override
    public void setScale(float widthRatio, float heightRatio)
    {
        // 重新设置群组的宽高
        if (mContentData == null || mContentData.transform == null || mEditView == null)
        {
            return;
        }
        // widthRatio and heightRatio scale the stored content size and are turned into view pixels
        // for onViewDimensionChanged. Example: width 100, ratio 1.2, stage scale 2 → 240 pixels.
        float scale = mEditStage.getScale();
        float width = mContentData.transform.width * widthRatio * scale;
        float height = mContentData.transform.height * heightRatio * scale;
        onViewDimensionChanged(width, height);
        mEditView.setContentSize(width, height);
    }

    @Override
    public void setPosition(float left, float top)
    {
        // 重新设置群组的位置
        if (mContentData == null || mContentData.transform == null || mEditView == null)
        {
            return;
        }
        float scale = mEditStage.getScale();
        // left and top come in content units and are converted to view pixels, the units
        // onViewPositionChanged expects.
        left *= scale;
        top *= scale;
        onViewPositionChanged(left, top);
        mEditView.setContentPosition(left, top);
    }

    /**
     * 按类型调整每一个成员的内容
     */
    public void adjustGroupContent(float adjustRatio, float widthRatio, float heightRatio)
    {
        // Passes the same three ratios to each member's type-specific adjust method. Members of
        // other types are left unchanged. The group box is then recomputed and redrawn from the
        // adjusted members.
        if (mGroupMemberList == null)
            return;
        // 调整每一个子元素
        for (GroupMember memberInfo : mGroupMemberList)
        {
            int elementType = memberInfo.element.getElementType();
            if (TYPE_ELEMENT_PHOTO == elementType)
            {
                PhotoEditElement photoEditElement = (PhotoEditElement) memberInfo.element;
                photoEditElement.applyScaleAndOffset(adjustRatio, widthRatio, heightRatio);
            }
            else if (TYPE_ELEMENT_TEXT == elementType)
            {
                ((CanvasTextElement) memberInfo.element).scaleContent(adjustRatio, widthRatio, heightRatio);
            }
            else if (TYPE_ELEMENT_SVG == elementType)
            {
                ((SvgEditElement) memberInfo.element).rescale(adjustRatio, widthRatio, heightRatio);
            }
            else if(TYPE_ELEMENT_MARK == elementType)
            {
                ((MarkEditController) memberInfo.element).applyScaledTransform(adjustRatio, widthRatio, heightRatio);
            }
        }
        // 更新一次群组界面
        resetAndRenderGroupView();
    }

    public void removeGroupMember(EditElement element)
    {
        if (element == null)
            return;

        // 删除成员数据
        CanvasGroupContent groupContent = (CanvasGroupContent) mContentData;
        for (GroupMember memberInfo : mGroupMemberList)
        {
            if (memberInfo.element == element)
            {
                // Matching uses reference equality. The loop breaks right after the removal, which
                // avoids a ConcurrentModificationException from the for-each iterator. The group
                // is recomputed and redrawn even when no member matched.
                mGroupMemberList.remove(memberInfo);
                groupContent.members.remove(element.getContentData());
                break;
            }
        }

        resetAndRenderGroupView();
    }

    @Override
    public void setEditListener(EditElementListener l)
    {
        super.setEditListener(l);
        // 成员变动监听器设置
        for(GroupMember member : mGroupMemberList)
        {
            // Every current member gets the same listener. Members added later do not get it
            // through this call.
            member.element.setEditListener(l);
        }
    }
}
