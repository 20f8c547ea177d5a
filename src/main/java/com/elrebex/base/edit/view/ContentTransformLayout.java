/*
 * Hosts one content view, plus an optional foreground view, inside a margin wide enough for handle
 * drawables, and lets that content be moved, rotated and resized on an editing canvas. Content
 * position and size are kept in canvas coordinates. The layout's own x/y is that position minus
 * the computed padding, and its rotation pivots on the content centre set in onMeasure. Gesture
 * code calls startTransform, then translateContent, rotateContent or resizeContent, then
 * endTransform. Each step updates state, can clamp the box to the container through
 * fitInsideContainer, and notifies the listeners. For EditableImageView content, the image offset,
 * scale and rotation are also held here, and fitImageInFrame pulls them back so the image keeps
 * covering the frame.
 */
package com.elrebex.base.edit.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.elrebex.base.R;
import com.elrebex.base.util.MatrixUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于实现编辑框元素得编辑操作及其辅助展示内容控制
 */
public class ContentTransformLayout extends ViewGroup
{
    // 编辑容器 用于约束内容边界
    private EditViewContainer editViewContainer = null;
    // 编辑框内容  只有一个在内容
    private View contentView = null;
    // 内容在编辑画布上的x坐标
    private float contentPosX = 0.0f;
    // 内容在编辑画布上的y坐标
    private float contentPosY = 0.0f;
    // 内容宽度
    private float contentWidth = 0.0f;
    // 内容高度
    private float contentHeight = 0.0f;
    // 内容的绘制边界
    private Rect contentViewBound = null;
    // 内容的缩放因子 用于实现辅助展示内容标准大小
    private float contentZoomFactor = 1.0f;
    // 内容扩展边距 数组左上右下顺序 0left 1top 2right 3bottom
    private float[] contentExpandSize = null;
    // 编辑框辅助内容边距 数组左上右下顺序 0left 1top 2right 3bottom
    private float[] contentAuxPadding = null;
    // 编辑框内容边距 实际得内容边距需要在辅助展示和内容扩展中取大的数值 用于编辑内容定位和绘制控制
    private float[] contentPadding = null;
    // 编辑框内容的前景视图
    private View foregroundView = null;



    // 编辑框辅助内容列表(辅助展示)
    private List<AuxiliaryItem> auxiliaryItems;

    // 是否分组(多选操作)
    private boolean hasGroup = false;
    // 父容器的旋转角度(多选操作)
    private float groupRotate = 0.0f;
    // 激活的子视图(多选操作)
    private ContentTransformLayout selectedChildView = null;
    // 激活的子视图相对于本视图的边界点(多选操作)
    private List<PointF> selectedChildLocalBound = null;


    // 编辑框内容的旋转矩阵 用于坐标转换
    private Matrix contentMatrix = null;
    // 旋转逆矩阵 计算与contentMatrix相反
    private Matrix inverseContentMatrix = null;
    // 当前变换操作点类型  -1无变换操作
    private int transformType = -1;
    // 当前变换操作参考点在父容器中的位置
    private PointF contentCenter = null;
    // 内容中心相对于参考点的方位角  单位：弧度
    private double rotationRadians = 0.0;
    // 当前编辑框内容的选中状态
    private int selectedState = 0;
    // 当前编辑框是否支持长按
    private boolean longClickEnable = false;
    // 元素是否联动
    private boolean linkageEnable = false;
    // 当前编辑框是否控制元素边界( 约束)
    private boolean restrictTransformEnable = false;
    // 图片是否支持直接操作
    private boolean directImageTransformEnable = false;
    // 当前编辑框选中线是否可以显示
    private boolean selectedFrameVisible = true;
    // 编辑框中元素内容的图片资源
    private Bitmap imageBitmap = null;
    // 编辑框元素图片的水平偏移
    private float imagePosX = 0.0f;
    // 编辑缓元素图片的垂直偏移
    private float imagePosY = 0.0f;
    // 编辑框元素内容图片的旋转角度
    private float imageRotate = 0.0f;
    // 编辑框元素内容图片的缩放比例
    private float imageScale = 1.0f;
    // 编辑框图片位置校正动画
    private ValueAnimator imageAnimator = null;

    // 标记图片时候处于裁剪模式
    private boolean imageCropping = false;
    // 当前编辑操作是否在进行中 内容发生变换
    private boolean transforming = false;
    // 图片是否等待位置校正
    private boolean pendingImageFit = false;

    /**
     * These three gesture flags are only stored here and read back through their getters; nothing
     * in this class consults them.
     */
    private boolean gestureTranslateEnable = true;
    private boolean gestureRotateEnable = true;
    private boolean gestureScaleEnable = true;



    /**
     * 编辑框中内容的变换的监听回调
     */
    public interface TransformListener
    {
        /**
         * Receives the content's top-left in canvas coordinates, not the layout's own x/y, which
         * also subtracts the padding.
         */
        void onViewPositionChanged(float posX, float posY);
        void onViewDimensionChanged(float viewWidth, float viewHeight);
        /**
         * rotateContent passes getRotation() after the new angle is set, so the value is already
         * wrapped into (-360, 360) when it had gone past a full turn.
         */
        void onViewRotateChanged(float rotateAngle);
        /**
         * Receives the type given to startTransform; rotate() passes 51.
         */
        void onViewTransformStart(int transformType);
        /**
         * Sent from endTransform right after the transforming flag is cleared.
         */
        void onViewTransformEnd();
    }

    /**
     * 编辑框中元素的功能回调
     */
    public interface FunctionListener
    {
        /**
         * The point is already mapped by mapViewToContent into this layout's unrotated frame, with
         * its origin at the layout's top-left corner, padding included.
         */
        void onViewClicked(float x, float y);
        void onViewDoubleClicked(float x, float y);
        void onViewLongClicked(float x, float y);
        /**
         * Fires only from updateSelectedState, and only when the state actually flips.
         */
        void onViewSelected(boolean selected);
    }

    /**
     * 图片元素的变换回调
     */
    public interface ImageChangeListener
    {
        /**
         * Receives the image offset as stored in imagePosX/imagePosY, in the same units passed to
         * EditableImageView.setOffset.
         */
        void onImagePositionChanged(float posX, float posY);
        /**
         * The values passed are the bitmap's pixel size multiplied by the current imageScale.
         */
        void onImageSizeChanged(float width, float height);
        void onImageRotateChanged(float angle);
        /**
         * resizeContent passes the frame's resize factors for this gesture step, not the
         * accumulated imageScale.
         */
        void onImageScaleChanged(float scaleX, float scaleY);
    }

    /**
     * 文本内容变换监听
     */
    public interface TextChangeListener
    {
        /**
         * Called with scaleX for corner and centre handles (101, 106 to 109).
         */
        void onTextScaleChanged(float scale);
        /**
         * Called with the new box size for edge handles (102 to 105).
         */
        void onTextDimensionChanged(float width, float height);
    }

    /**
     * Any of these four listeners may stay null; every call site in this class checks before
     * calling.
     */
    private TransformListener transformListener = null;
    private FunctionListener functionListener = null;
    private ImageChangeListener imageChangeListener = null;
    private TextChangeListener textChangeListener = null;

    public ContentTransformLayout(Context context)
    {
        // All four margin arrays start at zero, so the layout begins with no padding.
        // contentCenter stays null until updateRotationFromHandle creates it, and auxiliaryItems
        // stays null until the first addAuxiliary.
        super(context);

        // 初始化内容的绘制边界
        contentViewBound = new Rect();
        // 初始化内容辅助展示边距设置
        contentExpandSize = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
        contentAuxPadding = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
        contentPadding = new float[]{0.0f, 0.0f, 0.0f, 0.0f};

        // 初始化坐标转换矩阵
        contentMatrix = new Matrix();
        inverseContentMatrix = new Matrix();

    }

    /**
     * 辅助展示描述类
     */
    public class AuxiliaryItem
    {
        // 辅助展示内容宽度
        public int width;
        // 辅助展示内容高度
        public int height;
        // 辅助展示内容图片
        public Drawable drawable;
        // 辅助展示内容对齐方式(left right center top bottom)
        public int gravity;
        // 辅助展示内容偏移 相对重心位置
        public int offsets[];
        // 辅助展示内容类型 用于内容触摸操作触发(旋转|角度缩放|矩形缩放|高度缩放|宽度缩放)
        public int auxType;
        // 辅助内容的可见状态
        public boolean visible;
        // 辅助内容的使能状态
        public boolean enabled;

        /**
         * Stays null until onLayout or setContentZoomFactor computes it; hitTestAuxiliary skips
         * items whose rect is null.
         */
        public Rect displayRect;

        /**
         * New items start with zero offsets and are both visible and enabled.
         */
        public AuxiliaryItem(int width, int height, Drawable drawable, int gravity, int type)
        {
            this.width = width;
            this.height = height;
            this.drawable = drawable;
            this.gravity = gravity;
            this.auxType = type;
            offsets = new int[]{0, 0};
            visible = true;
            enabled = true;
        }

        /**
         * 设置辅助展示内容偏移
         *
         * @param x x偏移 基于重心
         * @param y y偏移 基于重心
         */
        public void setOffsets(int x, int y)
        {
            // The offsets are subtracted from the anchor in computeDisplayRect, so a positive x
            // moves the handle left and a positive y moves it up.
            offsets[0] = x;
            offsets[1] = y;
        }

        /**
         * 计算辅助展示边界框
         *
         * @param bound 辅助展示内容重心所在区域边界
         * @param scale 辅助展示内容缩放 绘制时的缩放因子倒数
         * @return 边界信息
         */
        public Rect computeDisplayRect(Rect bound, float scale)
        {
            // Starts from the centre of bound and moves the anchor to an edge only for LEFT,
            // RIGHT, TOP or BOTTOM. Any other horizontal or vertical gravity keeps the centre on
            // that axis.
            int centerX = bound.centerX();
            int centerY = bound.centerY();

            int horizontalGravity = this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (Gravity.LEFT == horizontalGravity) {
                // 重心处于最左边
                centerX = bound.left;
            } else if (Gravity.RIGHT == horizontalGravity) {
                // 重心处于最右边
                centerX = bound.right;
            }

            int verticalGravity = this.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            if (Gravity.TOP == verticalGravity) {
                // 重心处于最顶部
                centerY = bound.top;
            } else if (Gravity.BOTTOM == verticalGravity) {
                // 重心处于最底部
                centerY = bound.bottom;
            }

            // 计算辅助内容边界
            Rect displayRect = new Rect((int) (centerX - width * scale / 2 - offsets[0] * scale),
                    (int) (centerY - height * scale / 2 - offsets[1] * scale),
                    (int) (centerX + width * scale / 2 - offsets[0] * scale),
                    (int) (centerY + height * scale / 2 - offsets[1] * scale));

            return displayRect;
        }
    }

    /**
     * 获取辅助展示内容的边距
     *
     * @return 0左边距 1上边距 2右边距 3下边距
     */
    public float[] getContentAuxPadding()
    {
        // Returns the live array, not a copy, so writing into it changes the next padding computed
        // by updateContentLayout.
        return contentAuxPadding;
    }

    /**
     * 获取编辑框辅助内容列表
     *
     * @return 编辑框辅助内容列表
     */
    public List<AuxiliaryItem> getAuxiliaryList()
    {
        return auxiliaryItems;
    }

    /**
     * 获取内容实际占用区域中心坐标x
     *
     * @return 中心坐标x
     */
    public float getContentCenterX()
    {
        // The layout rotates around this same point (see onMeasure), so it is also the centre of
        // the rotated box.
        return contentPosX + contentWidth / 2;
    }

    /**
     * 获取内容实际占用区域中心坐标y
     *
     * @return 中心坐标y
     */
    public float getContentCenterY()
    {
        return contentPosY + contentHeight / 2;
    }

    /**
     * 获取内容扩展边距  数组左上右下顺序 0left 1top 2right 3bottom
     */
    public float[] getContentExpandSize()
    {
        return contentExpandSize;
    }

    /**
     * 获取编辑框内容高度
     *
     * @return 高度
     */
    public float getContentHeight()
    {
        return contentHeight;
    }

    /**
     * 获取编辑框内容边距 用于内容绘制区域
     *
     * @return 按照0左1上2右3下顺序
     */
    public float[] getContentPadding()
    {
        return contentPadding;
    }

    /**
     * 获取当前内容在编辑框(画布)中的x坐标
     *
     * @return 内容坐标
     */
    public float getContentPosX()
    {
        return contentPosX;
    }

    /**
     * 获取当前内容在编辑框(画布)中的y坐标
     *
     * @return 内容坐标
     */
    public float getContentPosY()
    {
        return contentPosY;
    }

    /**
     * 获取当前内容的旋转角度
     *
     * @return 角度
     */
    public float getContentRotate()
    {
        // In a group, the layout's own rotation is ignored; the angle is the group's rotation plus
        // the rotation set on the content view itself.
        if (hasGroup) {
            return groupRotate + contentView.getRotation();
        }
        return getRotation();
    }

    /**
     * 获取编辑框的内容
     *
     * @return 内容
     */
    public View getContentView()
    {
        return contentView;
    }

    /**
     * 获取内容的实际绘制边界
     *
     * @return 边界大小
     */
    public Rect getContentViewBound()
    {
        return contentViewBound;
    }

    /**
     * 获取内容宽度
     *
     * @return 宽度
     */
    public float getContentWidth()
    {
        return contentWidth;
    }

    /***
     * 获取编辑框内容的 缩放因子
     *
     * @return 缩放因子
     */
    public float getContentZoomFactor()
    {
        return contentZoomFactor;
    }

    /**
     * 获取图片是否可以直接操作图片内部内容(移动、缩放、拉伸等)
     */
    public boolean getDirectImageTransformEnable()
    {
        return directImageTransformEnable;
    }

    /**
     * 获取编辑框前景视图
     *
     * @return 前景视图
     */
    public View getForegroundView()
    {
        return foregroundView;
    }

    /**
     * 获取旋转手势是否可用
     */
    public boolean getGestureRotateEnable()
    {
        return gestureRotateEnable;
    }

    /**
     * 获取图片的缩放手势是否可用
     */
    public boolean getGestureScaleEnable()
    {
        return gestureScaleEnable;
    }

    /**
     * 获取图片的移动手势是否可用
     */
    public boolean getGestureTranslateEnable()
    {
        return gestureTranslateEnable;
    }

    /**
     * 获取编辑元素的图片资源
     *
     * @return 图片
     */
    public Bitmap getImageBitmap()
    {
        return imageBitmap;
    }

    /**
     * 获取编辑框元素图片的水平偏移
     *
     * @return x轴偏移
     */
    public float getImagePosX()
    {
        return imagePosX;
    }

    /**
     * 获取编辑框元素图片的垂直偏移
     *
     * @return y轴偏移
     */
    public float getImagePosY()
    {
        return imagePosY;
    }

    /**
     * 获取内容图片的旋转角度
     *
     * @return 角度
     */
    public float getImageRotate()
    {
        return imageRotate;
    }

    /**
     * 获取内容图片的缩放比例
     *
     * @return 缩放比例
     */
    public float getImageScale()
    {
        return imageScale;
    }

    /**
     * 获取是否处于联动状态
     */
    public boolean getLinkageEnable()
    {
        return linkageEnable;
    }

    /**
     * 获取长按使能
     */
    public boolean getLongClickEnable()
    {
        return longClickEnable;
    }

    /**
     * 获取激活的子视图相对于本视图的边界点(多选操作)
     */
    public List<PointF> getSelectedChildLocalBound()
    {
        return selectedChildLocalBound;
    }

    /**
     * 编辑框当前激活的子视图
     */
    public ContentTransformLayout getSelectedChildView()
    {
        return selectedChildView;
    }

    /**
     * 获取当前编辑框选中线是否可以显示
     */
    public boolean getSelectedFrameVisible()
    {
        return selectedFrameVisible;
    }

    /**
     * 获取编辑框的选中状态
     * @return 0 未选中 1选中
     */
    public int getSelectedState()
    {
        return selectedState;
    }

    /**
     * 设置图片是否可以直接操作图片内部内容(移动、缩放、拉伸等)
     */
    public void setDirectImageTransformEnable(boolean directImageTransformEnable)
    {
        this.directImageTransformEnable = directImageTransformEnable;
    }

    /**
     * 设置编辑框所在的编辑容器
     *
     * @param editViewContainer 编辑容器
     */
    public void setEditViewContainer(EditViewContainer editViewContainer)
    {
        this.editViewContainer = editViewContainer;
    }

    /**
     * 设置编辑框功能回调
     *
     * @param functionListener 回调
     */
    public void setFunctionListener(FunctionListener functionListener)
    {
        this.functionListener = functionListener;
    }

    /**
     * 设置旋转手势是否可用
     */
    public void setGestureRotateEnable(boolean gestureRotateEnable)
    {
        this.gestureRotateEnable = gestureRotateEnable;
    }

    /**
     * 设置图片的缩放手势是否可用
     */
    public void setGestureScaleEnable(boolean gestureScaleEnable)
    {
        this.gestureScaleEnable = gestureScaleEnable;
    }

    /**
     * 设置图片的移动手势是否可用
     */
    public void setGestureTranslateEnable(boolean gestureTranslateEnable)
    {
        this.gestureTranslateEnable = gestureTranslateEnable;
    }

    /**
     * 设置分组旋转角度(多选操作)
     * @param groupRotate 角度
     */
    public void setGroupRotate(float groupRotate)
    {
        this.groupRotate = groupRotate;
    }


    /**
     * 设置是否分组(多选操作)
     * @param hasGroup 是否分组
     */
    public void setHasGroup(boolean hasGroup)
    {
        this.hasGroup = hasGroup;
    }

    /**
     * 设置图片变换监听
     *
     * @param imageChangeListener 回调
     */
    public void setImageChangeListener(ImageChangeListener imageChangeListener)
    {
        this.imageChangeListener = imageChangeListener;
    }

    /**
     * 设置元素是否联动
     * @param linkageEnable
     */
    public void setLinkageEnable(boolean linkageEnable)
    {
        this.linkageEnable = linkageEnable;
    }

    /**
     * 设置编辑框是否支持长按
     *
     * @param longClickEnable true 支持 false 不支持
     */
    public void setLongClickEnable(boolean longClickEnable)
    {
        this.longClickEnable = longClickEnable;
    }

    /**
     * 设置编辑框是否约束元素边界(内容框只能在容器内移动容器)
     *
     * @param restrictTransform true 约束边界 false 无约束
     */
    public void setRestrictTransformEnable(boolean restrictTransform)
    {
        this.restrictTransformEnable = restrictTransform;
    }

    /**
     * 设置当前激活的子视图
     * @param selectedChildView
     */
    public void setSelectedChildView(ContentTransformLayout selectedChildView)
    {
        this.selectedChildView = selectedChildView;
    }

    /**
     * 设置当前编辑框选中线是否可以显示
     * @param visible
     */
    public void setSelectedFrameVisible(boolean visible)
    {
        selectedFrameVisible = visible;
    }

    /**
     * 设置当前编辑框的选中状态
     * @param selectState 0 未选择 1选中
     */
    public void setSelectedState(int selectState)
    {
        this.selectedState = selectState;
    }

    /**
     * 设置文本控件的变换回调
     *
     * @param textChangeListener 回调
     */
    public void setTextChangeListener(TextChangeListener textChangeListener)
    {
        this.textChangeListener = textChangeListener;
    }

    /**
     * 设置控件变换回调
     *
     * @param transformListener 回调
     */
    public void setTransformListener(TransformListener transformListener)
    {
        this.transformListener = transformListener;
    }

    /**
     * 计算按操作点变换后内容的位置
     *
     * @param transformType 操作点类型
     * @param width         内容宽度
     * @param height        内容高度
     * @return 变换后内容左上角坐标
     */
    public float[] computeHandlePosition(int transformType, float width, float height)
    {
        // 计算操作参考点在父容器中的位置及方位角
        updateRotationFromHandle(transformType);

        // 边缘操作点改变宽高比例 需要修正方位角
        if (104 == transformType
                || 105 == transformType
                || 102 == transformType
                || 103 == transformType) {
            // For edge handles the aspect ratio changes, so the bearing from the fixed corner to
            // the centre is shifted by the change in the diagonal's angle. Example: 100x100 to
            // 200x100 gives atan(1) - atan(2) = 0.785 - 1.107 = -0.322 rad.
            float angleFirst = (float) Math.atan(contentWidth / contentHeight);
            float angleSecond = (float) Math.atan(width / height);
            rotationRadians += (angleFirst - angleSecond);
        }

        // 计算变换后内容的中心点
        double generalMarkX;
        double generalMarkY;
        // A centre handle keeps the centre fixed; updateRotationFromHandle stored the content
        // centre in contentCenter for type 101.
        if (101 == transformType) {
            // 以内容中心为参照点
            generalMarkX = contentCenter.x;
            generalMarkY = contentCenter.y;
        } else {
            // 中心点位于参考点的对角线方向上
            double distance = Math.sqrt(width * width + height * height) / 2;
            generalMarkX = distance * Math.cos(rotationRadians) + contentCenter.x;
            generalMarkY = distance * Math.sin(rotationRadians) + contentCenter.y;
        }

        // 计算参考点在未旋转坐标系内的坐标
        Matrix matrix = new Matrix();
        // Rotating the fixed reference point by minus the layout rotation around the new centre
        // gives that corner in the unrotated frame. From it the new top-left follows by
        // subtracting the width and/or height the corner sits away from.
        matrix.setRotate(-getRotation(), (float) generalMarkX, (float) generalMarkY);
        float[] generalPoints = new float[2];
        generalPoints[0] = contentCenter.x;
        generalPoints[1] = contentCenter.y;
        matrix.mapPoints(generalPoints);

        // 计算内容左上角的坐标位置
        float contentGeneral[] = new float[]{contentPosX, contentPosY};
        // With no rotation, a top-left reference maps to itself, so the top-left of the box stays
        // where it was while width and height change.
        if (109 == transformType
                || 104 == transformType
                || 105 == transformType) {
            // 参考点处于左上角
            contentGeneral[0] = generalPoints[0];
            contentGeneral[1] = generalPoints[1];
        } else if (108 == transformType) {
            // 参考点处于右上角
            contentGeneral[0] = generalPoints[0] - width;
            contentGeneral[1] = generalPoints[1];
        } else if (107 == transformType) {
            // 参考点处于左下角
            contentGeneral[0] = generalPoints[0];
            contentGeneral[1] = generalPoints[1] - height;
        } else if (106 == transformType
                || 102 == transformType
                || 103 == transformType) {
            // 参考点处于右下角
            contentGeneral[0] = generalPoints[0] - width;
            contentGeneral[1] = generalPoints[1] - height;
        } else if (101 == transformType) {
            // 参考点处于区域中心位置
            contentGeneral[0] = generalPoints[0] - width / 2;
            contentGeneral[1] = generalPoints[1] - height / 2;
        }
        // For a type not listed above, the current position is returned unchanged.
        return contentGeneral;
    }



    /**
     * 计算操作参考点在父容器中的位置 以及内容中心相对于参考点的方位角
     *
     * @param transformType 操作点类型
     */
    private void updateRotationFromHandle(int transformType)
    {
        // contentCenter is reused between calls and holds the reference point in parent
        // coordinates. For an unlisted type it keeps its previous value, or (0,0) when it was just
        // created.
        if (contentCenter == null) {
            contentCenter = new PointF();
        }
        float general[];
        if (109 == transformType
                || 104 == transformType
                || 105 == transformType) {
            // 参考点处于内容左上角
            general = new float[2];
            // Local (padding left, padding top) is the content's top-left inside this layout;
            // mapContentToView turns it into a rotated parent-coordinate point.
            mapContentToView(contentPadding[0], contentPadding[1], general);
            contentCenter.x = general[0];
            contentCenter.y = general[1];
        } else if (108 == transformType) {
            // 参考点处于内容右上角
            general = new float[2];
            mapContentToView(contentWidth + contentPadding[0], contentPadding[1], general);
            contentCenter.x = general[0];
            contentCenter.y = general[1];
        } else if (106 == transformType
                || 102 == transformType
                || 103 == transformType) {
            // 参考点处于内容右下角
            general = new float[2];
            mapContentToView(contentWidth + contentPadding[0], contentHeight + contentPadding[1], general);
            contentCenter.x = general[0];
            contentCenter.y = general[1];
        } else if (107 == transformType) {
            // 参考点处于内容左下角
            general = new float[2];
            mapContentToView(contentPadding[0], contentHeight + contentPadding[1], general);
            contentCenter.x = general[0];
            contentCenter.y = general[1];
        } else if (101 == transformType) {
            // For the centre handle the reference is the content centre itself, so the offset
            // computed below is (0,0).
            contentCenter.x = getContentCenterX();
            contentCenter.y = getContentCenterY();
        }

        // 计算内容实际中心点相对于参考点的方位角(参考点处于原点)
        float offsetX = getContentCenterX() - contentCenter.x;
        float offsetY = getContentCenterY() - contentCenter.y;
        // A zero horizontal offset sets the bearing to 0 instead of dividing by zero.
        if (0 == offsetX) {
            rotationRadians = 0.0f;
        } else {
            rotationRadians = Math.atan(offsetY / offsetX);
        }

        // 修正tan值计算异常
        if (getContentCenterX() < contentCenter.x) {
            if (rotationRadians > 0) {
                rotationRadians = rotationRadians - Math.PI;
            } else {
                rotationRadians = rotationRadians + Math.PI;
            }
        }
    }

    /**
     * 将编辑框内的坐标(以编辑框左上角为原点)转换为父容器中的坐标
     *
     * @param viewX        编辑框内x坐标
     * @param viewY        编辑框内y坐标
     * @param contentPoint 父容器中的坐标
     */
    public void mapContentToView(float viewX, float viewY, float[] contentPoint)
    {
        // 将子容器的中心作为圆点与获取的坐标计算
        float contentCenterX = contentWidth / 2 + this.contentPadding[0];
        float contentCenterY = contentHeight / 2 + this.contentPadding[1];

        // contentMatrix is shared with mapViewToContent and reset on every call, so no rotation
        // carries over between calls.
        contentMatrix.reset();
        contentMatrix.setRotate(getRotation(), contentCenterX + getX(), contentCenterY + getY());

        float[] coordinate = new float[2];
        coordinate[0] = viewX + getX();
        coordinate[1] = viewY + getY();
        contentMatrix.mapPoints(coordinate);
        contentPoint[0] = coordinate[0];
        contentPoint[1] = coordinate[1];
    }


    /**
     * 快速判断编辑框的坐标是否点击中的辅助内容
     *
     * @param x 编辑框左上角为圆点的x坐标
     * @param y 编辑框左上角为圆点的y坐标
     * @return 触发的按钮类型
     */
    public int hitTestAuxiliary(float x, float y)
    {
        // With no items the method returns -1 at once, so the content area is not tested for a
        // drag either.
        if (auxiliaryItems == null || auxiliaryItems.isEmpty()) {
            return -1;
        }

        int res = -1;
        // Items are checked in insertion order and the first hit wins. Each rectangle is widened
        // by 20 on every side to make small handles easier to touch.
        for (AuxiliaryItem item : auxiliaryItems) {
            Rect rect = item.displayRect;
            if (item.enabled && item.visible && rect != null && x >= rect.left - 20 && x <= rect.right + 20 && y >= rect.top - 20 && y <= rect.bottom + 20) {
                // 匹配到当前辅助内容
                res = item.auxType;
                break;
            }
        }

        // 展示内容未点击任何有效辅助内容 但是触点处于内容区域内则标记为平移行为
        if (-1 == res
                && x > contentPadding[0] && x < contentPadding[0] + contentWidth
                && y > contentPadding[1] && y < contentPadding[1] + contentHeight) {
            res = 0;
        }

        return res;
    }

    /**
     * 更新辅助展示内容
     *
     * @param type     辅助展示内容类型   (旋转|角度缩放|矩形缩放|高度缩放|宽度缩放)
     * @param itemWidth  辅助展示内容的宽度
     * @param itemHeight  辅助展示内容的高度
     * @param drawableId 辅助展示内容的绘制资源
     */
    public void setAuxiliaryDrawable(int type, int itemWidth, int itemHeight, int drawableId)
    {
        // Only the first item with the given type is changed. Its displayRect is not recomputed
        // here and picks up the new size on the next layout.
        if (auxiliaryItems == null) {
            return;
        }

        for (AuxiliaryItem item : auxiliaryItems) {
            if (item.auxType == type) {
                item.width = itemWidth;
                item.height = itemHeight;
                item.drawable = getContext().getResources().getDrawable(drawableId);
                break;
            }
        }
    }

    /**
     * 触发编辑框的点击
     *
     * @param x 编辑画布上的x坐标
     * @param y 编辑画布上的y坐标
     */
    public void dispatchViewClick(float x, float y)
    {
        // 转换编辑坐标系坐标
        float[] resPoint = new float[2];
        // The canvas point is turned into this layout's unrotated local frame before the listener
        // sees it, so it is independent of the current rotation.
        mapViewToContent(x, y, resPoint);
        if (functionListener != null) {
            functionListener.onViewClicked(resPoint[0], resPoint[1]);
        }
    }

    /**
     * 触发编辑框的双击
     *
     * @param x 编辑画布上的x坐标
     * @param y 编辑画布上的y坐标
     */
    public void dispatchViewDoubleClick(float x, float y)
    {
        // 转换编辑坐标系坐标
        float[] resPoint = new float[2];
        mapViewToContent(x, y, resPoint);
        if (functionListener != null) {
            functionListener.onViewDoubleClicked(resPoint[0], resPoint[1]);
        }
    }

    /**
     * 触发编辑框的长按
     *
     * @param x 编辑画布上的x坐标
     * @param y 编辑画布上的y坐标
     */
    public void dispatchViewLongClick(float x, float y)
    {
        // 转换编辑坐标系坐标
        float resPoint[] = new float[2];
        mapViewToContent(x, y, resPoint);
        if (functionListener != null) {
            functionListener.onViewLongClicked(resPoint[0], resPoint[1]);
        }
    }

    /**
     * 更新编辑容器的选择状态
     *
     * @param updateSelectState true 选中 false 取消选中
     */
    public void updateSelectedState(boolean updateSelectState)
    {
        // Repeated calls with the same value do nothing: no redraw and no callback.
        if (this.selectedState != (updateSelectState ? 1 : 0)) {
            // 状态发生改变时
            this.selectedState = updateSelectState ? 1 : 0;
            // The redraw is requested before the listener runs, so the frame reflects the new
            // state even if the listener changes other things.
            invalidate();
            if (functionListener != null) {
                functionListener.onViewSelected(updateSelectState);
            }
        }
    }


    /**
     * 设置辅助展示内容的可用状态   默认true
     *
     * @param type   辅助展示内容类型   (旋转|角度缩放|矩形缩放|高度缩放|宽度缩放)
     * @param enable true 可用 false 不可用
     */
    public void setAuxiliaryEnable(int type, boolean enable)
    {
        if (auxiliaryItems == null) {
            return;
        }

        for (AuxiliaryItem item : auxiliaryItems) {
            if (item.auxType == type) {
                item.enabled = enable;

                // Disabling also hides the item. Enabling does not show it again; a later
                // setAuxiliaryVisible or updateAuxiliaryLines does that.
                if (!enable) {
                    item.visible = false;
                }

                break;
            }
        }
    }

    /**
     * 设置辅助展示内容的可见状态
     *
     * @param type    辅助展示内容类型   (旋转|角度缩放|矩形缩放|高度缩放|宽度缩放)
     * @param visible true 可见 false不可见
     */
    public void setAuxiliaryVisible(int type, boolean visible)
    {
        if (auxiliaryItems == null) {
            return;
        }

        for (AuxiliaryItem item : auxiliaryItems) {
            if (item.auxType == type) {
                // 如果禁用再设置true视为无效
                item.visible = item.enabled ? visible : false;

                break;
            }
        }
    }


    /**
     * 设置内容实际尺寸
     *
     * @param contentWidth  宽度
     * @param contentHeight 高度
     */
    public void setContentSize(float contentWidth, float contentHeight)
    {
        // Without a content view the size is ignored, so setContentView must come first. Negative
        // sizes are rejected; zero is accepted.
        if (contentView == null || contentWidth < 0 || contentHeight < 0) {
            return;
        }
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;

        // LayerView content also receives the size, so it can match its own drawing to the box.
        if (contentView instanceof LayerView) {
            ((LayerView) contentView).setContentSize(contentWidth, contentHeight);
        }

        // 布局重新刷新
        updateContentLayout();
    }


    /**
     * 设置内容实际尺寸同时通知回调
     *
     * @param contentWidth  宽度
     * @param contentHeight 高度
     */
    public void setContentSizeAndNotify(float contentWidth, float contentHeight)
    {
        // The same checks as in setContentSize, so the callback fires only when the size was
        // really applied.
        if (contentView == null || contentWidth < 0 || contentHeight < 0) {
            return;
        }
        setContentSize(contentWidth, contentHeight);
        if (transformListener != null) {
            transformListener.onViewDimensionChanged(contentWidth, contentHeight);
        }
    }

    /**
     * 设置内容位置实际
     *
     * @param contentX x坐标
     * @param contentY y坐标
     */
    public void setContentPosition(float contentX, float contentY)
    {
        // No clamping happens here; callers such as translateContent and rotateContent apply
        // fitInsideContainer before calling.
        this.contentPosX = contentX;
        this.contentPosY = contentY;

        // 位置更新
        updateContentLayout();
    }

    /**
     * 设置内容位置实际 同时通知回调
     *
     * @param contentX x坐标
     * @param contentY y坐标
     */
    public void setContentPositionAndNotify(float contentX, float contentY)
    {
        setContentPosition(contentX, contentY);
        if (transformListener != null) {
            transformListener.onViewPositionChanged(contentX, contentY);
        }
    }

    /**
     * 设置图片元素的位置
     *
     * @param posX 偏移x
     * @param posY 偏移y
     */
    public void setImagePosition(float posX, float posY)
    {
        // The offset is stored only for EditableImageView content, so other content types never
        // change imagePosX/imagePosY.
        if (!(contentView instanceof EditableImageView)) {
            return;
        }
        imagePosX = posX;
        imagePosY = posY;
        ((EditableImageView) contentView).setOffset(posX, posY);
    }


    /**
     * 设置图片元素的位置 同时通知回调
     *
     * @param posX 偏移x
     * @param posY 偏移y
     */
    public void setImagePositionAndNotify(float posX, float posY)
    {
        // Checked here as well so the callback is not sent when setImagePosition would ignore the
        // call.
        if (!(contentView instanceof EditableImageView)) {
            return;
        }
        setImagePosition(posX, posY);
        if (imageChangeListener != null) {
            imageChangeListener.onImagePositionChanged(posX, posY);
        }
    }
    /**
     * 按辅助展示内容更新辅助边距
     *
     * @param auxiliaryItem 添加的辅助展示内容
     */
    public void updateAuxiliaryPadding(AuxiliaryItem auxiliaryItem)
    {
        // Each side's margin only grows to the largest need seen so far and never shrinks.
        // Example: a LEFT item of width 60 with x offset 10 needs 60/2 + 10 = 40. The int division
        // drops a half pixel for odd sizes, and a centred axis adds nothing.
        int horizontalGravity = auxiliaryItem.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int verticalGravity = auxiliaryItem.gravity & Gravity.VERTICAL_GRAVITY_MASK;

        if (Gravity.LEFT == horizontalGravity) {
            // 重心处于最左边
            if ((auxiliaryItem.width / 2 + auxiliaryItem.offsets[0]) > contentAuxPadding[0]) {
                contentAuxPadding[0] = (auxiliaryItem.width / 2 + auxiliaryItem.offsets[0]);
            }
        } else if (Gravity.RIGHT == horizontalGravity) {
            // 重心处于最右边
            if ((auxiliaryItem.width / 2 - auxiliaryItem.offsets[0]) > contentAuxPadding[2]) {
                contentAuxPadding[2] = (auxiliaryItem.width / 2 - auxiliaryItem.offsets[0]);
            }
        }

        if (Gravity.TOP == verticalGravity) {
            // 重心处于最顶部
            if ((auxiliaryItem.height / 2 + auxiliaryItem.offsets[1]) > contentAuxPadding[1]) {
                contentAuxPadding[1] = (auxiliaryItem.height / 2 + auxiliaryItem.offsets[1]);
            }
        } else if (Gravity.BOTTOM == verticalGravity) {
            // 重心处于最底部
            if ((auxiliaryItem.height / 2 - auxiliaryItem.offsets[1]) > contentAuxPadding[3]) {
                contentAuxPadding[3] = (auxiliaryItem.height / 2 - auxiliaryItem.offsets[1]);
            }
        }
    }

    /**
     * 设置内容需要扩展得边距
     * @param left 左扩展边距
     * @param top 上扩展边距
     * @param right 右扩展边距
     * @param bottom 下扩展边距
     */
    public void setContentExpandSize(float left, float top, float right, float bottom)
    {
        // The real padding is the larger of this and the handle margin per side, so a value below
        // the handle margin changes nothing on that side.
        contentExpandSize[0] = left;
        contentExpandSize[1] = top;
        contentExpandSize[2] = right;
        contentExpandSize[3] = bottom;

        // 更新内容的展示边界
        updateContentLayout();
    }

    /**
     * 设置内容的缩放因子
     * 说明：辅助展示内容按缩放因子倒数 => 1./zoomFactor 缩放
     * @param zoomFactor 缩放因子 正数
     */
    public void setContentZoomFactor(float zoomFactor)
    {
        // Zero and negative factors are ignored, which keeps 1 / zoomFactor finite below.
        if (zoomFactor <= 0) {
            // 视为无效设置
            return;
        }
        this.contentZoomFactor = zoomFactor;

        // 更新辅助展示内容的边界
        if (auxiliaryItems != null && contentViewBound != null && !contentViewBound.isEmpty()) {
            for (AuxiliaryItem item : auxiliaryItems) {
                // 更新辅助内容的展示边框
                item.displayRect = item.computeDisplayRect(contentViewBound, 1 / zoomFactor);
            }
        }

        // 更新辅助展示内容
        updateAuxiliaryLines();
    }

    /**
     * 判断编辑框的坐标是否点击中的辅助内容
     *
     * @param x 编辑画布上的x坐标
     * @param y 编辑画布上的y坐标
     * @return 触发的按钮类型
     */

    public int hitTestAuxiliaryAt(float x, float y)
    {
        // Combines mapViewToContent with hitTestAuxiliary so callers can pass raw canvas
        // coordinates.
        float[] resPoint = new float[2];
        // 转换编辑坐标系坐标
        mapViewToContent(x, y, resPoint);
        return hitTestAuxiliary(resPoint[0], resPoint[1]);
    }


    /**
     * 获取编辑框内容在编辑画布中的位置
     *
     * @return 内容显示边界
     */
    public RectF getContentViewFrame()
    {
        // The unrotated box comes from position and size, without padding.
        RectF rectF = new RectF();
        rectF.left = contentPosX;
        rectF.top = contentPosY;
        rectF.right = rectF.left + contentWidth;
        rectF.bottom = rectF.top + contentHeight;

        // getContentRotate is used, so in a group the box is turned by the group and content
        // rotation together.
        if (getContentRotate() != 0) {
            // 计算出内容因旋转变换后的边界
            Matrix matrix = new Matrix();
            // The returned rect is the axis-aligned box around the rotated content. Example:
            // 100x50 at (0,0) turned 90 degrees around (50,25) becomes (25,-25,75,75).
            matrix.setRotate(getContentRotate(), rectF.centerX(), rectF.centerY());
            matrix.mapRect(rectF);
        }

        return rectF;
    }

    /**
     * 设置辅助展示内容
     *
     * @param width     辅助展示内容宽度
     * @param height    辅助展示内容高度
     * @param drawable  辅助展示内容的资源id
     * @param gravity   该辅助内容在容器内的重心位置 比如：左上角则为 Gravity.LEFT | Gravity.TOP
     * @param offset    该辅助内容相对重心的偏移
     * @param auxType 该辅助内容的类型  旋转|角度缩放|矩形缩放|高度缩放|宽度缩放
     */
    public void addAuxiliary(int width, int height, int drawable, int gravity, int[] offset, int auxType)
    {
        // The list is created on first use; before that, every setAuxiliary* method returns
        // without effect.
        if (auxiliaryItems == null) {
            auxiliaryItems = new ArrayList<>();
        }
        AuxiliaryItem auxiliaryItem = new AuxiliaryItem(width, height, getContext().getResources().getDrawable(drawable), gravity, auxType);
        // A non-null offset array must hold at least two entries, x then y.
        if (offset != null) {
            auxiliaryItem.setOffsets(offset[0], offset[1]);
        }
        auxiliaryItems.add(auxiliaryItem);

        // 更新辅助边距
        updateAuxiliaryPadding(auxiliaryItem);

        // 更新布局
        updateContentLayout();
    }


    /**
     * 更新内容边距与编辑框位置
     */
    private void updateContentLayout()
    {
        // 内容边距取辅助边距与扩展边距中的较大值
        contentPadding[0] = Math.max(contentAuxPadding[0], contentExpandSize[0]);
        contentPadding[1] = Math.max(contentAuxPadding[1], contentExpandSize[1]);
        contentPadding[2] = Math.max(contentAuxPadding[2], contentExpandSize[2]);
        contentPadding[3] = Math.max(contentAuxPadding[3], contentExpandSize[3]);

        // The layout's origin is moved back by the padding, so the content itself stays at
        // contentPosX/contentPosY on the canvas while the handles sit in the margin.
        setX(contentPosX - contentPadding[0]);
        setY(contentPosY - contentPadding[1]);

        // 更新辅助展示内容
        updateAuxiliaryLines();
    }


    /**
     * 更新辅助展示内容
     */
    private void updateAuxiliaryLines()
    {
        // 根据当前编辑框内容的显示尺寸设置辅助展示内容
        float realProtectHeight = contentHeight * contentZoomFactor;
        float realProtectWidth = contentWidth * contentZoomFactor;
        if (contentView instanceof TextEffectView) {
            TextEffectView textEffectView = (TextEffectView) contentView;
            // The branch for getTextOrientation() == 100 shows 102 and 104 and hides 103 and 105.
            // The other text branch does the opposite, and only non-text content shows all four
            // edge handles.
            if (100 == textEffectView.getTextOrientation()) {
                // 纵向文本只显示左右两侧的调整点
                setAuxiliaryVisible(102, realProtectHeight >= 75 && realProtectWidth >= 30);
                // Types 102 and 104 are drawn with vertical-line drawables. They are 75 tall and
                // use the long drawable from 110 on-screen height, and 68 tall with the short
                // drawable below that.
                setAuxiliaryDrawable(102, 68, realProtectHeight >= 110 ? 75 : 68, realProtectHeight >= 110 ? R.drawable.edit_vertical_line : R.drawable.edit_vertical_line_short);
                setAuxiliaryVisible(104, true);
                setAuxiliaryDrawable(104, 68, realProtectHeight >= 110 ? 75 : 68, realProtectHeight >= 110 ? R.drawable.edit_vertical_line : R.drawable.edit_vertical_line_short);
                setAuxiliaryVisible(103, false);
                setAuxiliaryVisible(105, false);
                // Each setAuxiliaryVisible still respects the enabled flag, so a disabled handle
                // stays hidden whatever size test passes here.
                setAuxiliaryVisible(106, !(realProtectWidth < 75 || realProtectHeight < 75));
                setAuxiliaryVisible(108, true);
                setAuxiliaryVisible(107, !(realProtectWidth < 75 || realProtectHeight < 75));
                setAuxiliaryVisible(109, !(realProtectWidth < 75 || realProtectHeight < 75));
            } else {
                // 横向文本只显示上下两侧的调整点
                setAuxiliaryVisible(102, false);
                setAuxiliaryVisible(104, false);
                setAuxiliaryVisible(103, realProtectWidth >= 75 && realProtectHeight >= 30);
                // Types 103 and 105 mirror 102 and 104: horizontal-line drawables, 75 wide and
                // long from 110 on-screen width, 68 wide and short below.
                setAuxiliaryDrawable(103, realProtectWidth >= 110 ? 75 : 68, 68, realProtectWidth >= 110 ? R.drawable.edit_horizontal_line : R.drawable.edit_horizontal_line_short);
                setAuxiliaryVisible(105, true);
                setAuxiliaryDrawable(105, realProtectWidth >= 110 ? 75 : 68, 68, realProtectWidth >= 110 ? R.drawable.edit_horizontal_line : R.drawable.edit_horizontal_line_short);
                setAuxiliaryVisible(106, !(realProtectWidth < 75 || realProtectHeight < 75));
                setAuxiliaryVisible(108, !(realProtectWidth < 75 || realProtectHeight < 75));
                setAuxiliaryVisible(107, true);
                setAuxiliaryVisible(109, !(realProtectWidth < 75 || realProtectHeight < 75));
            }
        } else {
            // 非文本内容按尺寸显示各调整点
            setAuxiliaryVisible(102, realProtectHeight >= 75);
            setAuxiliaryDrawable(102, 68, realProtectHeight >= 110 ? 75 : 68, realProtectHeight >= 110 ? R.drawable.edit_vertical_line : R.drawable.edit_vertical_line_short);
            setAuxiliaryVisible(104, realProtectHeight >= 75 && realProtectWidth >= 30);
            setAuxiliaryDrawable(104, 68, realProtectHeight >= 110 ? 75 : 68, realProtectHeight >= 110 ? R.drawable.edit_vertical_line : R.drawable.edit_vertical_line_short);
            setAuxiliaryVisible(103, realProtectWidth >= 75);
            setAuxiliaryDrawable(103, realProtectWidth >= 110 ? 75 : 68, 68, realProtectWidth >= 110 ? R.drawable.edit_horizontal_line : R.drawable.edit_horizontal_line_short);
            setAuxiliaryVisible(105, realProtectWidth >= 75 && realProtectHeight >= 30);
            setAuxiliaryDrawable(105, realProtectWidth >= 110 ? 75 : 68, 68, realProtectWidth >= 110 ? R.drawable.edit_horizontal_line : R.drawable.edit_horizontal_line_short);
            // Example: an 80x40 on-screen box hides 106, 107 and 108 because 40 < 45, shows 102
            // and 104 because 40 < 75, and shows 103, 105 and 109.
            setAuxiliaryVisible(106, !(realProtectWidth < 45 || realProtectHeight < 45));
            setAuxiliaryVisible(108, !(realProtectWidth < 45 || realProtectHeight < 45));
            setAuxiliaryVisible(107, !(realProtectWidth < 45 || realProtectHeight < 45));
            setAuxiliaryVisible(109, true);
        }

        // The layout pass recomputes each handle's displayRect from the new sizes in onLayout.
        requestLayout();
    }

    /**
     * 将父容器中的坐标转换为编辑框内的坐标(以编辑框左上角为原点 未旋转)
     *
     * @param viewX         父容器中的x坐标
     * @param viewY         父容器中的y坐标
     * @param resultContent 转换后的矩形编辑框坐标系中的坐标
     */
    public void mapViewToContent(float viewX, float viewY, float[] resultContent)
    {
        // 将子容器的中心作为圆点与获取的坐标计算
        float contentCenterX = contentWidth / 2 + this.contentPadding[0];
        float contentCenterY = contentHeight / 2 + this.contentPadding[1];

        contentMatrix.reset();
        contentMatrix.setRotate(getRotation(), contentCenterX, contentCenterY);

        inverseContentMatrix.reset();
        // A pure rotation can always be inverted, so the result of invert is not checked.
        contentMatrix.invert(inverseContentMatrix);
        float[] coordinate = new float[2];
        coordinate[0] = viewX - getX();
        coordinate[1] = viewY - getY();
        inverseContentMatrix.mapPoints(coordinate);
        resultContent[0] = coordinate[0];
        resultContent[1] = coordinate[1];
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Without children the handle rects are not rebuilt, and hitTestAuxiliary keeps the old
        // ones.
        if (getChildCount() == 0) {
            return;
        }

        // 更新内容边界
        contentViewBound.left = (int) this.contentPadding[0];
        contentViewBound.top = (int) this.contentPadding[1];
        contentViewBound.right = (int) (r - l - this.contentPadding[2]);
        contentViewBound.bottom = (int) (b - t - this.contentPadding[3]);
        if (auxiliaryItems != null) {
            for (AuxiliaryItem item : auxiliaryItems) {
                // 更新辅助内容的展示边框
                item.displayRect = item.computeDisplayRect(contentViewBound, 1 / contentZoomFactor);
            }
        }

        // 子视图布局  以contentView为主
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView == null) {
                continue;
            }

            if (contentView == childView) {
                // The content view also covers the expand margin. Example: handle margin 30 and
                // expand size 10 put its left edge at 20, 10 px outside the content area. When the
                // expand size is larger it starts at 0.
                int left = contentExpandSize[0] > contentAuxPadding[0] ? 0 : (int) (contentAuxPadding[0] - contentExpandSize[0]);
                int top = contentExpandSize[1] > contentAuxPadding[1] ? 0 : (int) (contentAuxPadding[1] - contentExpandSize[1]);
                int right = contentExpandSize[2] > contentAuxPadding[2] ? (r - l) : (int) ((r - l) - (contentAuxPadding[2] - contentExpandSize[2]));
                int bottom = contentExpandSize[3] > contentAuxPadding[3] ? (b - t) : (int) ((b - t) - (contentAuxPadding[3] - contentExpandSize[3]));
                childView.layout(left, top, right, bottom);
            } else if (foregroundView == childView) {
                // The foreground view covers exactly the content area, the same rectangle as
                // contentViewBound.
                int left = (int) Math.max(contentAuxPadding[0], contentExpandSize[0]);
                int top = (int) Math.max(contentAuxPadding[1], contentExpandSize[1]);
                int right = (int) ((r - l) - Math.max(contentAuxPadding[2], contentExpandSize[2]));
                int bottom = (int) ((b - t) - Math.max(contentAuxPadding[3], contentExpandSize[3]));
                childView.layout(left, top, right, bottom);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // With no children the size still comes from content size plus padding, but no pivot is
        // set.
        if (getChildCount() == 0) {
            setMeasuredDimension((int) (contentPadding[0] + contentWidth + contentPadding[2]), (int) (contentPadding[1] + contentHeight + contentPadding[3]));
            return;
        }

        // 子视图布局按照如下逻辑测量  以contentView为主
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != null) {
                // Children are measured with the incoming specs, but their measured sizes do not
                // affect this layout's own size.
                measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
            }
        }

        // 设置内容的旋转中心
        setPivotX(contentPadding[0] + contentWidth / 2);
        setPivotY(contentPadding[1] + contentHeight / 2);

        // 尺寸为内容尺寸加上内容边距
        setMeasuredDimension((int) (contentPadding[0] + contentWidth + contentPadding[2]), (int) (contentPadding[1] + contentHeight + contentPadding[3]));
    }


    /**
     * 旋转图片
     *
     * @param rotateAngle 增加的角度
     */
    public void rotateImage(float rotateAngle)
    {
        // The angle is cumulative.
        if (contentView instanceof EditableImageView == false) {
            return;
        }

        // 累加旋转角度
        float contentRotate = this.imageRotate + rotateAngle;
        // The value is wrapped only past a full turn, keeping the sign. Example: 350 + 20 = 370
        // becomes 10, while exactly 360 stays 360.
        if (contentRotate > 360 || contentRotate < -360) {
            contentRotate %= 360;
        }
        setImageRotate(contentRotate);

        if (imageChangeListener != null) {
            imageChangeListener.onImageRotateChanged(contentRotate);
        }
    }

    /**
     * 缩放图片
     *
     * @param multiple 缩放大小
     */
    public void scaleImage(float multiple)
    {
        if (contentView instanceof EditableImageView == false) {
            return;
        }

        // 累加缩放比例
        float scale = imageScale * multiple;
        setImageScale(scale);

        if (imageChangeListener != null) {
            // The callback reads imageBitmap, so a bitmap must have been set through
            // setImageBitmap before scaling.
            imageChangeListener.onImageSizeChanged(imageBitmap.getWidth() * scale, imageBitmap.getHeight() * scale);
        }
    }

    /**
     * 重置图片实际位置
     * @param animation true 有动画 false 无动画
     */
    public void fitImage(boolean animation)
    {
        if (imageBitmap == null) {
            // 无图片作用
            return;
        }

        // Asks for no correction when the image already covers the frame; fitImageInFrame decides
        // that.
        fitImageInFrame(animation);
    }

    /**
     * 标记编辑框图片需要校正
     */
    public void requestImageFit()
    {
        if (imageBitmap == null) {
            return;
        }

        // Only sets the flag; fitImageInFrame clears it once a correction has been applied.
        pendingImageFit = true;
    }

    /**
     * 便捷设置所有辅助展示内容的可用状态
     *
     * @param enable true 可用 false 不可用
     */
    public void setAllAuxiliaryEnable(boolean enable)
    {
        if (auxiliaryItems == null) {
            return;
        }

        for (AuxiliaryItem item : auxiliaryItems) {
            // Same rule as setAuxiliaryEnable: disabling hides every item, and enabling leaves
            // visibility as it is.
            item.enabled = enable;
            if (!enable) {
                item.visible = false;
            }
        }

    }

    /**
     * 设置内容不透明度
     *
     * @param opacity 0-1
     */
    public void setContentOpacity(float opacity)
    {
        if (contentView == null) {
            return;
        }

        // The value is handed straight to View.setAlpha, so only the content view fades; the
        // foreground view and handles keep their alpha.
        contentView.setAlpha(opacity);
    }

    /**
     * 为编辑框设置内容（替换）
     *
     * @param newContentView 内容视图
     */
    public void setContentView(View newContentView)
    {
        if (newContentView == null) {
            return;
        }

        // 防止重复加view导致的异常
        if (contentView != null && indexOfChild(contentView) >= 0) {
            // 移除原有内容边框子view
            removeView(contentView);
        }
        contentView = newContentView;
        // 如果已经有父容器了需要从父容器中移除
        if (newContentView.getParent() != null) {
            ((ViewGroup) newContentView.getParent()).removeView(newContentView);
        }
        ViewGroup.LayoutParams layoutParams = newContentView.getLayoutParams();
        if (layoutParams == null) {
            // Wrap-content params are added when missing, because the next step copies their width
            // and height.
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            newContentView.setLayoutParams(layoutParams);
        }

        // 当前内容以新内容尺寸为主
        addView(newContentView);

        // 同步编辑内容尺寸
        ViewGroup.LayoutParams parentLayoutParams = getLayoutParams();
        // This layout takes the content view's width and height params, creating params when it
        // has none.
        if (parentLayoutParams != null) {
            parentLayoutParams.width = layoutParams.width;
            parentLayoutParams.height = layoutParams.height;
        } else {
            parentLayoutParams = new ViewGroup.LayoutParams(layoutParams.width, layoutParams.height);
        }
        setLayoutParams(parentLayoutParams);

        // 前景view为最上层图像
        if (foregroundView != null && indexOfChild(foregroundView) >= 0) {
            // Children draw in order, so the foreground is moved to the top after the new content
            // is added.
            foregroundView.bringToFront();
        }
    }

    /**
     * 为编辑框设置前景图（会作为最上层图片显示）
     *
     * @param view 前景视图
     */
    public void setForegroundView(View view)
    {
        // Passing null removes the current foreground view and leaves none.
        if (foregroundView != null && indexOfChild(foregroundView) >= 0) {
            removeView(foregroundView);
        }
        foregroundView = view;

        // 添加前景view
        if (foregroundView == null) {
            return;
        }

        // 如果已经有父容器了需要从父容器中移除
        if (foregroundView.getParent() != null) {
            ((ViewGroup) foregroundView.getParent()).removeView(foregroundView);
        }
        ViewGroup.LayoutParams layoutParams = foregroundView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            foregroundView.setLayoutParams(layoutParams);
        }
        addView(foregroundView);
    }

    /**
     * 设置编辑框图片资源
     *
     * @param bitmap 图片
     */
    public void setImageBitmap(Bitmap bitmap)
    {
        if (bitmap == null) {
            // 无图片作用
            return;
        }

        if (contentView instanceof EditableImageView == false) {
            return;
        }

        // The bitmap is stored first, then the content view is asked to refresh. A bitmap for a
        // non-image content view is ignored.
        this.imageBitmap = bitmap;
        ((EditableImageView)contentView).updateContent();
    }

    /**
     * 设置内容中图片控件的旋转角度
     *
     * @param rotate
     */
    public void setImageRotate(float rotate)
    {
        if (contentView instanceof EditableImageView == false) {
            return;
        }

        // The angle is stored without wrapping; only rotateImage wraps it.
        this.imageRotate = rotate;
        ((EditableImageView) contentView).setContentRotate(rotate);
    }


    /**
     * 设置内容中图片控件的缩放比例
     *
     * @param scale
     */
    public void setImageScale(float scale)
    {
        if (contentView instanceof EditableImageView == false) {
            return;
        }

        // No range check is done here; scaleImage and applyImageTransform both write through this
        // field.
        this.imageScale = scale;
        ((EditableImageView) contentView).setContentScale(scale);
    }

    /**
     * 设置编辑框进入裁剪模式
     *
     * @param isCrop
     */
    public void setIsImageCropping(boolean isCrop)
    {
        // The flag is stored for any content type. The parent is redrawn so it can show the
        // cropping state, and image content switches to display mode 1 for crop and 0 otherwise.
        imageCropping = isCrop;

        // 重绘图片裁剪状态
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).invalidate();
        }
        if(contentView instanceof EditableImageView){
            ((EditableImageView)contentView).setDisplayMode(isCrop ? 1 : 0);
        }
    }


    /**
     * Stores the list passed in and shifts its points in place by minus the padding, so they
     * become relative to the content's top-left. Passing the same list again shifts it a second
     * time.
     */
    public void setSelectedChildLocalBound(List<PointF> selectedChildLocalBound)
    {
        this.selectedChildLocalBound = selectedChildLocalBound;
        if (selectedChildLocalBound != null && contentPadding != null) {
            float offsetX = this.contentPadding[0];
            float offsetY = this.contentPadding[1];
            for (PointF pointF : selectedChildLocalBound) {
                pointF.offset(-offsetX, -offsetY);
            }
        }
    }


    /**
     * 移动编辑框中图片的位置
     *
     * @param x x轴偏移
     * @param y y轴偏移
     */
    public void translateImage(float x, float y)
    {
        if (contentView instanceof EditableImageView == false) {
            return;
        }

        // 将位置偏移根据缩放系数、旋转角度转换为图片的变化量
        float scaleX = contentWidth * contentZoomFactor / imageBitmap.getWidth();
        float scaleY = contentHeight * contentZoomFactor / imageBitmap.getHeight();
        float scale = Math.max(scaleX, scaleY);
        float[] xy = new float[2];
        xy[0] = x / scale * contentZoomFactor;
        xy[1] = y / scale * contentZoomFactor;

        Matrix matrix = new Matrix();
        // Rotating the drag by minus the content rotation maps a screen-direction drag onto the
        // image's own axes inside the rotated frame.
        matrix.setRotate(-getContentRotate());
        matrix.mapPoints(xy);

        setImagePositionAndNotify(imagePosX + xy[0], imagePosY + xy[1]);
    }

    /**
     * 旋转编辑框内容
     *
     * @param delta 角度
     */
    public void rotateContent(float delta)
    {
        // 异常忽略
        if (Float.isNaN(delta)) {
            return;
        }

        // 累加旋转角度
        float contentRotate = getRotation() + delta;
        // Same wrapping as rotateImage: only values past +/-360 are reduced, keeping the sign.
        if (contentRotate > 360 || contentRotate < -360) {
            contentRotate %= 360;
        }

        if (restrictTransformEnable) {
            float[] resPosition = fitInsideContainer(contentPosX, contentPosY, contentWidth, contentHeight, contentRotate);
            // When the rotated box cannot fit in the container, or the container has no size yet,
            // the rotation is refused entirely.
            if (resPosition == null) {
                return;
            }
            // 边界约束
            if (resPosition[0] != contentPosX || resPosition[1] != contentPosY) {
                // 设置位置处理
                setContentPosition(resPosition[0], resPosition[1]);
                // 通知位置更新
                if (transformListener != null) {
                    transformListener.onViewPositionChanged(resPosition[0], resPosition[1]);
                }
            }
        }

        // 更新布局的旋转角度
        setRotation(contentRotate);

        // 更新操作参考点
        updateRotationFromHandle(transformType);

        // 通知变换更新
        if (transformListener != null) {
            transformListener.onViewRotateChanged(getRotation());
        }
    }

    /**
     * 缩放编辑控件内容(内容变换)
     *
     * @param transformType 操作点类型
     * @param scaleX        x轴缩放比
     * @param scaleY        y轴缩放比
     */
    public void resizeContent(int transformType, float scaleX, float scaleY)
    {
        // 防止缩放为0,或者倒置
        float scaledWidth = contentWidth * scaleX;
        float scaledHeight = contentHeight * scaleY;
        if (scaledWidth < 2 || scaledHeight < 2) {
            return;
        }

        // 记录操作类型
        this.transformType = transformType;

        // 计算操作后的内容位置
        float[] pointXY = computeHandlePosition(transformType, scaledWidth, scaledHeight);
        if (pointXY == null) {
            return;
        }
        float posX = pointXY[0];
        float posY = pointXY[1];

        // 判断当前状态已经是否超过边界
        if (restrictTransformEnable) {
            // 约束边界 => 更新有效放大缩放逻辑
            float[] resPosition = fitInsideContainer(posX, posY, scaledWidth, scaledHeight, getRotation());
            // A null clamp means the grown box no longer fits, or the container has no size. Then
            // only a step that scales neither axis above 1 goes on, at the unclamped position.
            if (resPosition == null) {
                // 无法约束在容器内时只允许缩小
                if (scaleX > 1 || scaleY > 1) {
                    return;
                }
            } else {
                posX = resPosition[0];
                posY = resPosition[1];
            }
        }

        // 判断缩放是否超过边框的最小限制
        if (contentView instanceof EditableImageView) {
            Bitmap bitmap = ((EditableImageView) contentView).getFrameBitmap();
            Rect frameRect = ((EditableImageView) contentView).getFrameStretchRect();
            Rect displayRect = ((EditableImageView) contentView).getFrameDisplayRect();
            float frameScale = ((EditableImageView) contentView).getFrameScale();
            if (bitmap != null && frameRect != null && displayRect != null && frameScale > 0) {
                // 边框不可拉伸部分占用的宽高
                float maxWidth = displayRect.width() > frameRect.width() ? (displayRect.width() - frameRect.width()) * frameScale : 0;
                float maxHeight = displayRect.height() > frameRect.height() ? (displayRect.height() - frameRect.height()) * frameScale : 0;
                // 已达到不可拉伸部分的尺寸时不再缩小
                if ((102 == transformType || 104 == transformType) && scaledWidth <= maxWidth && scaledWidth < contentWidth
                        || (103 == transformType || 105 == transformType) && scaledHeight <= maxHeight && scaledHeight < contentHeight) {
                    return;
                }
            }
        }

        // 1、设置新的位置
        setContentPosition(posX, posY);

        // 2、更新内容边界
        setContentSize(scaledWidth, scaledHeight);

        // 3.通知变换大小%位置
        if (transformListener != null) {
            // Listeners get the size first, then the position, after both are applied.
            transformListener.onViewDimensionChanged(scaledWidth, scaledHeight);
            transformListener.onViewPositionChanged(posX, posY);
        }

        // 4.图片交互
        if (contentView instanceof EditableImageView || contentView instanceof SvgView) {
            if (contentView instanceof EditableImageView) {
                // The image is refitted at once without animation, so a shrinking frame never
                // shows an uncovered area.
                fitImageInFrame(false);
            }
            if (imageChangeListener != null) {
                imageChangeListener.onImageScaleChanged(scaleX, scaleY);
            }
        }

        // 5. 文本交互
        if (contentView instanceof TextEffectView && textChangeListener != null) {
            // Corner and centre handles scale text evenly and report only scaleX, whereas edge
            // handles report the new box size.
            if (106 == transformType
                    || 107 == transformType
                    || 108 == transformType
                    || 109 == transformType
                    || 101 == transformType) {
                // 文字控件按照对角线放大
                textChangeListener.onTextScaleChanged(scaleX);
            } else if (102 == transformType
                    || 103 == transformType
                    || 104 == transformType
                    || 105 == transformType) {
                textChangeListener.onTextDimensionChanged(scaledWidth, scaledHeight);
            }
        }
    }

    /**
     * 完成编辑框变换
     */
    public void endTransform()
    {
        // Clears the flag that rotate() checks, so the next rotate() call opens a new transform.
        transforming = false;
        if (transformListener != null) {
            transformListener.onViewTransformEnd();
        }
    }

    /**
     * 开始编辑框变换
     *
     * @param transformType 变换类型
     */
    public void startTransform(int transformType)
    {
        // The flag stays set until endTransform; isTransforming reports it to callers.
        transforming = true;
        if (transformListener != null) {
            transformListener.onViewTransformStart(transformType);
        }
    }

    /**
     * 平移编辑框
     *
     * @param dx x轴平移
     * @param dy y轴平移
     */
    public void translateContent(float dx, float dy)
    {
        // 叠加坐标
        float posX = contentPosX + dx;
        float posY = contentPosY + dy;

        if (restrictTransformEnable) {
            // 边界约束
            float[] posXY = fitInsideContainer(posX, posY, contentWidth, contentHeight, getRotation());

            // Unlike rotateContent, a null clamp here does not stop the move; the unclamped
            // position is used.
            if (posXY != null) {
                // 重新计算
                posX = posXY[0];
                posY = posXY[1];
            }
        }

        // 设置新的位置
        setContentPosition(posX, posY);

        // 更新操作参考点
        updateRotationFromHandle(transformType);

        // 移动更新
        if (transformListener != null) {
            transformListener.onViewPositionChanged(posX, posY);
        }
    }

    /**
     * 将内容约束在编辑容器内 计算约束后的位置
     *
     * @param currentX      当前内容的x坐标
     * @param currentY      当前内容的y坐标
     * @param currentWidth  当前内容的宽度
     * @param currentHeight 当前内容的高度
     * @param rotateAngle   当前旋转角度
     * @return 坐标 无法约束时返回null
     */
    private float[] fitInsideContainer(float currentX, float currentY, float currentWidth, float currentHeight, float rotateAngle)
    {
        // 容器尺寸为空不接受编辑
        if (editViewContainer == null || editViewContainer.getWidth() <= 0 || editViewContainer.getHeight() <= 0) {
            return null;
        }


        RectF contentRect = new RectF(currentX, currentY, currentX + currentWidth, currentY + currentHeight);

        // 计算出内容边框的最小外接矩形边界
        Matrix matrix = new Matrix();
        // The content rect is rotated around its own centre and replaced by its axis-aligned
        // bounding box, so a rotated box is clamped by its real extent.
        matrix.setRotate(rotateAngle, currentWidth / 2 + currentX, currentHeight / 2 + currentY);
        matrix.mapRect(contentRect);


        // 外接矩形不小于容器尺寸时无法约束
        if (!(contentRect.width() < editViewContainer.getWidth() && contentRect.height() < editViewContainer.getHeight())) {
            return null;
        }

        // 水平方向移回容器内
        if (contentRect.left < 0) {
            // The container is taken to span 0 to its width/height in the same coordinates as the
            // content position. Example: container 500 wide and box left at -20 moves currentX
            // right by 20.
            currentX -= contentRect.left;
        } else if (contentRect.right >= editViewContainer.getWidth()) {
            currentX -= (contentRect.right - editViewContainer.getWidth());
        }

        // 垂直方向移回容器内
        if (contentRect.top < 0) {
            // Since the box is smaller than the container, the top and bottom cases cannot both
            // need a shift at once; the same holds for left and right.
            currentY -= contentRect.top;
        } else if (contentRect.bottom >= editViewContainer.getHeight()) {
            currentY -= (contentRect.bottom - editViewContainer.getHeight());
        }

        return new float[]{currentX, currentY};
    }


    /**
     * 校正编辑框图片的大小及位置
     *
     * @param animation     是否需要动画
     */
    private void fitImageInFrame(boolean animation)
    {
        // A missing or empty bitmap would give infinite scales below, so it returns early.
        if (imageBitmap == null || imageBitmap.getWidth() <= 0 || imageBitmap.getHeight() <= 0) {
            return;
        }

        // 图片铺满内容区域的缩放因子
        float bitmapScale = Math.max(contentWidth / imageBitmap.getWidth(), contentHeight / imageBitmap.getHeight());

        // 计算出当前裁剪界面
        RectF cropRect = new RectF(0, 0, contentWidth, contentHeight);

        // 必须按照实际绘制得图片处理来逆运算
        Matrix matrix = new Matrix();
        // The bitmap is placed around its own centre: scaled by imageScale, rotated, then offset
        // by the image position.
        matrix.postScale(imageScale, imageScale);
        matrix.postRotate(imageRotate);
        matrix.postTranslate(imagePosX, imagePosY);
        Matrix srcMatrix = new Matrix();
        // srcMatrix then scales by the cover factor and moves the result to the frame centre,
        // giving the full map from centred bitmap coordinates to frame coordinates.
        srcMatrix.setTranslate(cropRect.centerX(), cropRect.centerY());
        srcMatrix.preScale(bitmapScale, bitmapScale);
        srcMatrix.preConcat(matrix);

        Matrix inverseMatrix = new Matrix();
        srcMatrix.invert(inverseMatrix);
        RectF srcRect = new RectF(cropRect);
        // The inverse turns the frame rectangle into the area it covers on the bitmap, centred on
        // the bitmap centre, so the bitmap spans -width/2 to width/2.
        inverseMatrix.mapRect(srcRect);


        float bitmapWidth = imageBitmap.getWidth();
        float bitmapHeight = imageBitmap.getHeight();
        // 裁剪框超出图片时图片需要放大的倍率 不小于1
        float bitmapFitScale = Math.max(1, Math.max(srcRect.width() / bitmapWidth, srcRect.height() / bitmapHeight));

        // 偏移调整量
        float offsetX = 0;
        float offsetY = 0;

        if (bitmapFitScale > 1) {
            // Dividing the covered area by the growth factor gives the area it covers after the
            // growth, so the edge checks below use the grown image.
            srcRect.set(srcRect.left / bitmapFitScale, srcRect.top / bitmapFitScale, srcRect.right / bitmapFitScale, srcRect.bottom / bitmapFitScale);
        }


        // 求取裁剪框越过图片水平边界的距离
        if (srcRect.left < -bitmapWidth / 2) {
            offsetX = srcRect.left + bitmapWidth / 2;
        } else if (srcRect.right > bitmapWidth / 2) {
            offsetX = srcRect.right - bitmapWidth / 2;
        } else {
            offsetX = 0;
        }

        // 求取裁剪框越过图片垂直边界的距离
        if (srcRect.top < -bitmapHeight / 2) {
            offsetY = srcRect.top + bitmapHeight / 2;
        } else if (srcRect.bottom > bitmapHeight / 2) {
            offsetY = srcRect.bottom - bitmapHeight / 2;
        } else {
            offsetY = 0;
        }

        // 如果都不需要矫正直接返回
        if (!(bitmapFitScale > 1 || offsetX != 0 || offsetY != 0)) {
            return;
        }

        // 当前图片经过缩放和位移的矩阵
        matrix.preScale(bitmapFitScale, bitmapFitScale);
        // preTranslate applies the offset in bitmap units before scale and rotation. In the
        // example above, a translation of 30 plus -30 gives 0, which centres the image again.
        matrix.preTranslate(offsetX, offsetY);

        // 求取目标矩阵的参数
        final float[] xy = MatrixUtils.getTranslateAndScale(matrix);

        // xy is read as translation x, translation y and scale, the values applyImageTransform
        // moves toward.
        final float targetX = xy[0];
        final float targetY = xy[1];
        final float targetScale = xy[2];

        if (!animation) {
            // A fraction of 1 jumps straight to the target.
            applyImageTransform(targetX, targetY, targetScale, 1);
            pendingImageFit = false;
            if (imageChangeListener != null) {
                imageChangeListener.onImagePositionChanged(imagePosX, imagePosY);
                imageChangeListener.onImageSizeChanged(imageBitmap.getWidth() * imageScale, imageBitmap.getHeight() * imageScale);
            }
            return;
        }

        if (imageAnimator != null) {
            // Cancelling a running correction still ends it and runs its end listener before the
            // new animator is assigned.
            imageAnimator.cancel();
        }
        imageAnimator = ValueAnimator.ofFloat(0f, 1f);
        imageAnimator.setDuration(100);
        imageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // Each frame starts again from the values stored by the last frame, so the
                // movement eases out; at fraction 1 it lands exactly on the target.
                Float value = (Float) animation.getAnimatedValue();
                applyImageTransform(targetX, targetY, targetScale, value);
            }
        });

        imageAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Clears the pending flag and reports the final offset and size once, when the
                // correction finishes.
                pendingImageFit = false;
                if (imageChangeListener != null) {
                    imageChangeListener.onImagePositionChanged(imagePosX, imagePosY);
                    imageChangeListener.onImageSizeChanged(imageBitmap.getWidth() * imageScale, imageBitmap.getHeight() * imageScale);
                }
                // Reset so isImageAnimating reports false after the end.
                imageAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });

        imageAnimator.start();
    }

    /**
     * 应用编辑框图片形变效果
     *
     * @param targetTranslateX 重置的目标偏移x
     * @param targetTranslateY 重置的目标偏移y
     * @param targetScale      重置的目标缩放
     * @param fraction         当前过渡比例
     */
    private void applyImageTransform(float targetTranslateX, float targetTranslateY, float targetScale, float fraction)
    {
        // 当前平移和缩放位置
        float translateX = imagePosX;
        float translateY = imagePosY;
        float scale = imageScale;

        // 按过渡比例计算平移和缩放
        translateX += (targetTranslateX - translateX) * fraction;
        translateY += (targetTranslateY - translateY) * fraction;
        scale += (targetScale - scale) * fraction;
        imagePosX = translateX;
        imagePosY = translateY;
        imageScale = scale;
        // 平移和缩放
        if (contentView instanceof EditableImageView) {
            ((EditableImageView) contentView).setOffset(translateX, translateY);
            ((EditableImageView) contentView).setContentScale(scale);
        }
    }

    /**
     * 图片校正动画是否进行中
     * @return true 动画进行中  false 反之
     */
    public boolean isImageAnimating()
    {
        // True only while an animator exists and is running; both finished and never-started
        // corrections report false.
        return imageAnimator != null && imageAnimator.isRunning();
    }

    /**
     * 是否处于裁剪模式
     *
     * @return true 处于 false 反之
     */
    public boolean isImageCropping()
    {
        return imageCropping;
    }


    /**
     * 是否正在操作
     *
     * @return true需要等待操作操作完毕,false按照正常状态处理
     */
    public boolean isTransforming()
    {
        return transforming;
    }

    /**
     * 是否分组(多选操作)
     *
     * @return true 分组 false 反之
     */
    public boolean hasGroup()
    {
        return hasGroup;
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Adds no drawing of its own; the children draw as usual.
        super.dispatchDraw(canvas);
    }

    // A rotate from a panel (90° button or dial) opens a rotate-handle transform (51) and
    // finishRotate closes it, so one undo step is pushed per rotate.
    public void rotate(float delta) { if (!transforming) startTransform(51); rotateContent(delta); }
    /**
     * The released flag is not used; the transform is closed in every case.
     */
    public void finishRotate(boolean released) { endTransform(); }
    /**
     * Goes through setAuxiliaryEnable, so disabling a handle also hides it.
     */
    public void setControlEnabled(int type, boolean enable) { setAuxiliaryEnable(type, enable); }
}
