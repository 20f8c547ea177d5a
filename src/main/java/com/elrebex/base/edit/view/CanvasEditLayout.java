/*
 * Hosts a layered editing canvas: a background, a container of editable views, and crop-mask,
 * mark-drawing, box-select, repeat-group and custom overlays, all kept the same size, position and
 * scale so they share one content coordinate space. The position and scale are stored here and
 * pushed to every layer. dispatchDraw then paints selection frames, corner items, alignment
 * guides, the full-content frame, the mark magnifier and a selection rectangle over the children,
 * converting content coordinates to screen with the same offset and scale. Pinch-zoom and panning
 * happen inside onInterceptTouchEvent, which updates contentMatrix and then derives the layer
 * position from it. Background textures, frames and masks load asynchronously through Glide and
 * are handed to the background view when ready.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.R;
import com.elrebex.base.edit.SnapLineManager;
import com.elrebex.base.edit.model.CanvasEffectLayer;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.DisplayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

// 封装编辑区域的接口
public class CanvasEditLayout extends FrameLayout implements View.OnClickListener
{
    // 初始的缩放系数，用于记录和存储
    private float zoomFactor = 1f;

    // 资源地址的前缀
    private String imageUrlPrefix = null;

    /**
     * Programmatically created container for the editable views; it lives inside contentContainer
     * and supplies the selection and box-selection state that dispatchDraw reads.
     */
    private EditViewContainer viewContainer = null;
    /**
     * Shared with viewContainer, which feeds it during moves; here it only draws the guides,
     * offset to the scaled content origin.
     */
    private SnapLineManager alignmentLineManager = null;

    /**
     * Notified on every successful setContentScale call, which includes each pinch move step and
     * each fit.
     */
    private OnContentScaleChangeListener contentScaleListener = null;

    private int touchMode = 0; // 触摸模式: 0：无触摸模式 1：单指触摸移动模式 2:多指模式
    private float downX = 0; // 触摸按下时x值
    private float downY = 0; // 触摸按下时y值
    /**
     * Set to zero on a down and computed only on an up, so during a gesture it still holds the
     * down value; only an up whose straight-line travel exceeds 10 px makes the intercept return
     * true.
     */
    private float moveDistance = 0; // 触摸移动的距离
    /**
     * Last pointer position in layout pixels; the magnifier reads it to move away from the finger,
     * and -1 means no active touch.
     */
    private float touchX = -1; // 记录此时的x值
    private float touchY = -1; // 记录此时的y值
    private float zoomCenterX = -1; // 缩放中点X坐标
    private float zoomCenterY = -1; // 缩放中点Y坐标
    /**
     * Position used for the previous move step; each move pans by the touch position minus this.
     * The -1 pair means unset and is filled from the first event of a gesture.
     */
    private float anchorX = -1; // 锚点x坐标
    private float anchorY = -1; // 锚点y坐标
    /**
     * Finger spacing at the previous zoom step; each move scales by the new spacing divided by
     * this, so the zoom is incremental.
     */
    private float lastSpacing = 1.f; // 多指触摸模式中上一次距离
    /**
     * When true, every event is intercepted, so no child receives touches and no pan or zoom runs.
     */
    private boolean isForbidTouch = false; // 是否禁止触摸事件
    private boolean isContentTransformEnable = true;  // 内容区可以进行点击平移缩放编辑
    private View emptyView; // 点击空白区域响应
    private CanvasBgView bgView; // 背景
    private ConstraintLayout contentContainer; // 用于存放ContentTransformLayout的容器
    private ConstraintLayout customContainer; // 用于其他布局的容器
    private CanvasCropMaskView cropMaskView; // 裁剪蒙板
    private CanvasBoxSelectView boxSelectView; // 包含ContentTransformLayout区域框选View
    private CanvasMarkDrawView markDrawView; // 用于绘制标记
    private CanvasRepeatGroupContainer repeatGroupContainer;
    private Button resumeSizeBtn; // 恢复显示尺寸按钮

    // 容器属性
    private float contentWidth = 0.0f; // 内容宽度
    /**
     * Layer sizes in unscaled pixels; the layers are laid out at this size and scaled about their
     * centers.
     */
    private float contentHeight = 0.0f; // 内容实际高度
    /**
     * Left of the unscaled layer box, not of what is on screen; the visible left is this plus
     * contentWidth * (1 - contentScale) / 2 because scaling is about the center.
     */
    private float contentPositionX = 0.0f; // 内容X坐标
    private float contentPositionY = 0.0f; // 内容Y坐标
    private float contentScale = 1.0f; // 内容缩放比例
    /**
     * Maps the unscaled content rect centered in this view to where the content currently sits on
     * screen. updateContentMatrix and fitContent rebuild it under that rule, and the pinch handler
     * advances it step by step.
     */
    private Matrix contentMatrix = null; // 内容单独变动的矩阵
    private int bgLoadVersion = 0; // 背景设置序号，用于忽略过期的背景图加载结果

    public boolean isShowFullFrame = true; // 是否显示全屏边框
    public boolean isShowAuxiliary = true; // 是否显示旋转角标
    private boolean isShowAlignLine = true; // 是否显示对齐线
    private boolean isShowMarkMagnifier = false; // 是否显示标记放大镜
    /**
     * Source image for the magnifier preview; setMarkData only rebuilds the preview while this is
     * non-null.
     */
    private Bitmap maskSourceBitmap = null;
    /**
     * Marked copy of maskSourceBitmap, drawn inside the magnifier in content coordinates; null
     * when no source was set or the mode was not accepted.
     */
    private Bitmap magnifierBitmap = null;
    private float markSize = 0; // 画笔宽度
    private int markColor = 0; // 画笔颜色
    /**
     * Points of the current mark in content coordinates; the magnifier centers on the last one.
     */
    private List<PointF> markPoints = null; // 标记路径

    private float magnifierZoom = 2.0f; // 放大镜倍数

    /**
     * Held in unscaled content coordinates and rotated about its own center when drawn; null or
     * empty draws nothing.
     */
    private RectF selectionRect = null; // 容器中选中的像素区域
    private float selectionRotation = 0.0f; // 旋转信息
    /**
     * Reused by every frame drawn in dispatchDraw; each use sets width and color first, since the
     * previous use leaves them changed.
     */
    private Paint strokePaint = null;
    /**
     * Drawn over a solid stroke to give the dashed frame: 5 dp dashes, 4 dp gaps, 1 dp wide.
     */
    private Paint dashPaint = null;
    private Paint markPaint = null;

    public CanvasEditLayout(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        // Delegates with a default style attribute of zero, so all setup happens in the
        // three-argument constructor.
        this(context, attrs, 0);
    }

    public CanvasEditLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // Inflates the fixed child hierarchy into this layout; each findViewById below depends on
        // the ids in that layout file.
        LayoutInflater.from(context).inflate(R.layout.view_canvas_edit_layout, this);
        emptyView = findViewById(R.id.view_canvas_empty);
        bgView = findViewById(R.id.ctrl_canvas_background);
        contentContainer = findViewById(R.id.clayout_canvas_content_container);
        cropMaskView = findViewById(R.id.ctrl_canvas_crop_mask_view);
        markDrawView = findViewById(R.id.ctrl_canvas_mark_draw_view);
        boxSelectView = findViewById(R.id.ctrl_canvas_box_select_view);
        repeatGroupContainer = findViewById(R.id.ctrl_canvas_repeat_group_container);
        customContainer = findViewById(R.id.clayout_canvas_custom_topview_container);
        resumeSizeBtn = findViewById(R.id.btn_canvas_resume_size);

        // The empty-area view and the resume button share this class as their click listener;
        // onClick tells them apart by identity.
        emptyView.setOnClickListener(this);
        resumeSizeBtn.setOnClickListener(this);

        // The edit view container is created in code rather than inflated, and is the only child
        // added to contentContainer here.
        viewContainer = new EditViewContainer(context, this);
        contentContainer.addView(viewContainer);

        // Each layer gets a back-reference to this layout so it can read the shared content
        // position and scale.
        bgView.setParentEditLayout(this);
        markDrawView.setParentEditLayout(this);
        cropMaskView.setParentEditLayout(this);
        boxSelectView.setParentEditLayout(this);
        repeatGroupContainer.setParentEditLayout(this);

        // The guide manager must exist before it is handed to viewContainer, which uses it while
        // moving views.
        alignmentLineManager = new SnapLineManager(context, this);
        viewContainer.setAlignmentLineManager(alignmentLineManager);
        contentMatrix = new Matrix();

        markSize = DisplayUtils.dpToPx(4);
        markColor = Color.WHITE;
        magnifierZoom = 2.0f;

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(DisplayUtils.dpToPx(context, 1.0f));
        // Dash pattern is converted from dp, so its on-screen length does not change with the
        // content scale.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{DisplayUtils.dpToPx(context, 5), DisplayUtils.dpToPx(context, 4)}, 0));
        dashPaint.setColor(FormatUtils.toColorInt("#4D4D4D"));
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Round joins and caps keep the magnifier's pen dot and lines smooth; color, width and
        // style are set per draw.
        markPaint.setStrokeJoin(Paint.Join.ROUND);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        isContentTransformEnable = true;
    }

    public CanvasBgView getBackgroundView()
    {
        return bgView;
    }

    public CanvasBoxSelectView getBoxSelectView()
    {
        return boxSelectView;
    }

    public ConstraintLayout getContentContainerLayout()
    {
        return contentContainer;
    }

    public float getContentHeight()
    {
        return contentHeight;
    }

    public float getContentPositionX()
    {
        return contentPositionX;
    }

    public float getContentPositionY()
    {
        return contentPositionY;
    }

    public float getContentScale()
    {
        return contentScale;
    }

    public float getContentWidth()
    {
        return contentWidth;
    }

    public CanvasCropMaskView getCropMaskView()
    {
        return cropMaskView;
    }

    public ConstraintLayout getCustomContainerLayout()
    {
        return customContainer;
    }

    public String getImageUrlPrefix()
    {
        return imageUrlPrefix;
    }

    public CanvasMarkDrawView getMarkDrawView()
    {
        return markDrawView;
    }

    public CanvasRepeatGroupContainer getRepeatGroupContainer()
    {
        return repeatGroupContainer;
    }

    public Button getResumeSizeBtn()
    {
        return resumeSizeBtn;
    }

    public EditViewContainer getViewContainer()
    {
        return viewContainer;
    }

    public float getZoomFactor()
    {
        return zoomFactor;
    }

    public void setImageUrlPrefix(String urlPrefix)
    {
        imageUrlPrefix = urlPrefix;
    }

    public void setIsForbidTouch(boolean isForbidTouch)
    {
        this.isForbidTouch = isForbidTouch;
    }

    public void setIsShowAlignLine(boolean isShowAlignLine)
    {
        this.isShowAlignLine = isShowAlignLine;
    }

    public void setIsShowMarkMagnifier(boolean isShowMarkMagnifier)
    {
        this.isShowMarkMagnifier = isShowMarkMagnifier;
    }

    public void setOnLayoutContentScaleListener(OnContentScaleChangeListener listener)
    {
        contentScaleListener = listener;
    }

    public void setMaskSourceBitmap(Bitmap bitmap)
    {
        maskSourceBitmap = bitmap;
    }

    // 添加编辑视图
    public boolean addEditView(ContentTransformLayout contentTransformLayout, int index)
    {
        // A null target or container is rejected with false instead of throwing.
        if (viewContainer == null || contentTransformLayout == null)
        {
            return false;
        }

        // Valid indices run from 0 to the child count inclusive; with three children, 3 appends at
        // the end and 4 is rejected.
        if (index < 0 || index > viewContainer.getChildCount())
        {
            return false;
        }

        viewContainer.addView(contentTransformLayout, index);
        return true;
    }

    // 判断是否为重复组合布局
    public boolean isGroupLayout(FrameLayout layout)
    {
        // Group layouts are the ones the repeat-group container reports as its own; dispatchDraw
        // frames them across the whole canvas.
        if (layout == null || repeatGroupContainer == null)
        {
            return false;
        }

        return repeatGroupContainer.hasGroup(layout);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Children draw first, so every frame and overlay below lands on top of them.
        super.dispatchDraw(canvas);

        if (viewContainer == null)
        {
            return;
        }

        // 保证图片不能移到区域外整个区域也不能小于区域
        setContentPosition(contentPositionX, contentPositionY);

        // Screen rect of the scaled content: layers scale about their centers, so with width 1000,
        // scale 0.5 and position 40, the visible left is 40 + 1000 * 0.5 / 2 = 290 and the right
        // is 290 + 500 = 790.
        float startX = contentPositionX + contentWidth * (1 - contentScale) / 2;
        float startY = contentPositionY + contentHeight * (1 - contentScale) / 2;
        float stopX = startX + contentWidth * contentScale;
        float stopY = startY + contentHeight * contentScale;

        // A single selection takes priority; the box-selection frame is drawn only when nothing is
        // selected.
        ContentTransformLayout selectedEditView = viewContainer.getSelectedEditView();
        if (selectedEditView != null)
        {
            // 绘制对齐线
            if (isShowAlignLine && alignmentLineManager != null)
            {
                alignmentLineManager.drawGuides(canvas, startX, startY);
            }

            // 绘制边框
            int save = canvas.saveLayer(startX, startY, stopX, stopY, strokePaint, Canvas.ALL_SAVE_FLAG);
            Matrix matrix = new Matrix();
            matrix.postRotate(selectedEditView.getRotation(),
                    startX + (selectedEditView.getContentPosX() + selectedEditView.getContentWidth() / 2) * contentScale,
                    startY + (selectedEditView.getContentPosY() + selectedEditView.getContentHeight() / 2) * contentScale);
            canvas.concat(matrix);
            // Frame of the selected view in screen pixels: its content-space offset and size
            // multiplied by contentScale and shifted by the content origin, cast to int.
            Rect rotateFrameRect = new Rect((int)(startX + selectedEditView.getContentPosX() * contentScale),
                    (int)(startY + selectedEditView.getContentPosY() * contentScale),
                    (int)(startX + (selectedEditView.getContentPosX() + selectedEditView.getContentWidth()) * contentScale),
                    (int)(startY + (selectedEditView.getContentPosY() + selectedEditView.getContentHeight()) * contentScale));

            // Corner items are suppressed while the view is animating or cropping; later branches
            // may also turn them off.
            boolean isDrawAuxilary = isShowAuxiliary
                    && !selectedEditView.isImageAnimating()
                    && !selectedEditView.isImageCropping();
            // 先绘制边框
            if (selectedEditView.getSelectedFrameVisible())
            {
                if (selectedEditView.getContentView() instanceof FrameLayout)
                {
                    FrameLayout layout = (FrameLayout) selectedEditView.getContentView();

                    // A group layout is framed across the whole container, so restore pops the
                    // rotated layer and the rectangle is drawn unrotated on the base canvas.
                    if (isGroupLayout(layout))
                    {
                        canvas.restore();
                        int strokeWidth = DisplayUtils.dpToPx(getContext(), 1.f);
                        // Inset by the stroke width so the whole border falls inside the scaled
                        // container bounds.
                        RectF emptyRect = new RectF(startX + strokeWidth,
                                startY + strokeWidth,
                                startX + viewContainer.getWidth() * contentScale - strokeWidth,
                                startY + viewContainer.getHeight() * contentScale - strokeWidth);

                        strokePaint.setStrokeWidth(strokeWidth);
                        strokePaint.setColor(FormatUtils.toColorInt("#FFFFFF"));
                        canvas.drawRect(emptyRect, strokePaint);
                        // Solid stroke first, then the dash paint over it, giving a dashed frame
                        // on a solid base.
                        canvas.drawRect(emptyRect, dashPaint);
                        // 组合布局时不绘制角标
                        isDrawAuxilary = false;
                    }
                    else
                    {
                        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 1.f));
                        strokePaint.setColor(FormatUtils.toColorInt("#FFFFFF"));
                        canvas.drawRect(rotateFrameRect, strokePaint);
                        canvas.drawRect(rotateFrameRect, dashPaint);

                        // 如果有选中子View绘制子View选中框
                        // 获取子View边框
                        List<PointF> childBound = selectedEditView.getSelectedChildLocalBound();
                        // The child outline is in the parent frame's local space and is drawn in
                        // the rotated canvas, so it rotates with the parent.
                        if (childBound != null)
                        {
                            // 绘制子View边框
                            Path path = new Path();
                            // Four points are needed; they are joined in the order 0, 1, 3, 2 and
                            // closed, so the last two list entries are walked in swapped order to
                            // trace the outline.
                            path.moveTo(rotateFrameRect.left + childBound.get(0).x * contentScale,
                                    rotateFrameRect.top + childBound.get(0).y * contentScale);
                            path.lineTo(rotateFrameRect.left + childBound.get(1).x * contentScale,
                                    rotateFrameRect.top + childBound.get(1).y * contentScale);

                            path.lineTo(rotateFrameRect.left + childBound.get(3).x * contentScale,
                                    rotateFrameRect.top + childBound.get(3).y * contentScale);
                            path.lineTo(rotateFrameRect.left + childBound.get(2).x * contentScale,
                                    rotateFrameRect.top + childBound.get(2).y * contentScale);
                            path.close();
                            // Two passes: a wider 2 dp stroke, then a 1 dp stroke in an accent
                            // color on top, leaving an outer band around the accent line.
                            strokePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2.f));
                            strokePaint.setColor(FormatUtils.toColorInt("#E0E0E0"));
                            canvas.drawPath(path, strokePaint);
                            strokePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 1.f));
                            strokePaint.setColor(FormatUtils.toColorInt("#00E698"));
                            canvas.drawPath(path, strokePaint);
                        }

                        // 如果子View内部矩形框优先绘制 不绘制旋转角标
                        if (selectedEditView.getSelectedChildView() != null)
                        {
                            // When the selected child is cropping, its own frame takes precedence
                            // and the parent's corner items are hidden.
                            if (selectedEditView.getSelectedChildView().isImageCropping())
                            {
                                isDrawAuxilary = false;
                            }
                        }
                    }
                }
                else
                {
                    // Views whose content is not a FrameLayout get the two-pass frame directly
                    // with no child outline.
                    strokePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2.f));
                    strokePaint.setColor(FormatUtils.toColorInt("#E0E0E0"));
                    canvas.drawRect(rotateFrameRect, strokePaint);
                    strokePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 1.f));
                    strokePaint.setColor(FormatUtils.toColorInt("#00E698"));
                    canvas.drawRect(rotateFrameRect, strokePaint);
                }
            }

            // 绘制角标
            if (isDrawAuxilary)
            {
                List<ContentTransformLayout.AuxiliaryItem> auxiliaryList = selectedEditView.getAuxiliaryList();
                // Each item must be enabled, visible and have a drawable; its rect is computed
                // from the rotated frame at factor 1.0, so it follows the frame's rotation.
                if (auxiliaryList != null && !auxiliaryList.isEmpty())
                {
                    for (ContentTransformLayout.AuxiliaryItem auxiliaryItem : auxiliaryList)
                    {
                        if (auxiliaryItem.enabled && auxiliaryItem.visible && auxiliaryItem.drawable != null)
                        {
                            Rect showRect = auxiliaryItem.computeDisplayRect(rotateFrameRect, 1.0f);
                            auxiliaryItem.drawable.setBounds(showRect);
                            auxiliaryItem.drawable.draw(canvas);
                        }
                    }
                }
            }
            // Returns the canvas to its state before saveLayer; in the group branch restore has
            // already popped that layer.
            canvas.restoreToCount(save);
        }
        else
        {
            List<ContentTransformLayout> boxedEditViewList = viewContainer.getBoxedEditViewList();
            if (boxedEditViewList != null && !boxedEditViewList.isEmpty())
            {
                // The frame for a box selection is the union of the member frames, which are in
                // unscaled content space. It is multiplied by contentScale and then offset.
                RectF boxedRect = new RectF();
                for (ContentTransformLayout contentTransformLayout : boxedEditViewList)
                {
                    // An empty RectF is replaced by the first non-empty frame rather than
                    // stretched to include the origin. Example: frames (100,100,300,200) and
                    // (250,150,400,400) give (100,100,400,400); at scale 0.5 with origin (290,100)
                    // that becomes (340,150,490,300).
                    boxedRect.union(contentTransformLayout.getContentViewFrame());
                }

                boxedRect.set(boxedRect.left * contentScale, boxedRect.top * contentScale,
                        boxedRect.right * contentScale, boxedRect.bottom * contentScale);
                boxedRect.offset(startX, startY);

                strokePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 1.f));
                strokePaint.setColor(FormatUtils.toColorInt("#FFFFFF"));
                canvas.drawRect(boxedRect, strokePaint);
                canvas.drawRect(boxedRect, dashPaint);
            }
        }

        // 绘制全屏边框
        if (isShowFullFrame && viewContainer.isFullFrameVisible())
        {
            int strokeWidth = DisplayUtils.dpToPx(getContext(), 1.f);
            // Sized from the container's measured size times the scale, inset by one stroke width
            // so the 2 dp band stays inside the content edge.
            RectF contentFrameRect = new RectF(startX + strokeWidth,
                    startY + strokeWidth,
                    startX + viewContainer.getWidth() * contentScale - strokeWidth,
                    startY + viewContainer.getHeight() * contentScale - strokeWidth);

            strokePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2.f));
            strokePaint.setColor(FormatUtils.toColorInt("#E0E0E0"));
            canvas.drawRect(contentFrameRect, strokePaint);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(FormatUtils.toColorInt("#00E698"));
            canvas.drawRect(contentFrameRect, strokePaint);
        }

        // 绘制放大镜
        if (isShowMarkMagnifier)
        {
            // Drawn after the frames and before the selection rectangle, so it covers the frames
            // wherever they overlap.
            drawMagnifier(canvas);
        }

        if (selectionRect != null && !selectionRect.isEmpty())
        {
            drawSelectionRect(canvas);
        }
    }

    /**
     * Same content-to-screen conversion as dispatchDraw, using the selection's own rotation and a
     * red accent instead of the selected view's.
     */
    private void drawSelectionRect(Canvas cavas)
    {
        if (selectionRect == null || selectionRect.isEmpty())
        {
            return;
        }

        float startX = contentPositionX + contentWidth * (1 - contentScale) / 2;
        float startY = contentPositionY + contentHeight * (1 - contentScale) / 2;
        float width = contentWidth * contentScale;
        float height = contentHeight * contentScale;

        int save = cavas.saveLayer(startX, startY, startX + width, startY + height, strokePaint, Canvas.ALL_SAVE_FLAG);
        Matrix matrix = new Matrix();
        // Rotates about the selection's center converted to screen pixels, matching a rectangle
        // that turns about its own middle.
        matrix.postRotate(selectionRotation,
                startX + selectionRect.centerX() * contentScale,
                startY + selectionRect.centerY() * contentScale);
        cavas.concat(matrix);
        Rect rotateFrameRect = new Rect((int)(startX + selectionRect.left * contentScale),
                (int)(startY + selectionRect.top * contentScale),
                (int)(startX + selectionRect.right * contentScale),
                (int)(startY + selectionRect.bottom * contentScale));

        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2.f));
        strokePaint.setColor(FormatUtils.toColorInt("#E0E0E0"));
        cavas.drawRect(rotateFrameRect, strokePaint);
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 1.f));
        strokePaint.setColor(FormatUtils.toColorInt("#FF0000"));
        cavas.drawRect(rotateFrameRect, strokePaint);

        cavas.restoreToCount(save);
    }

    private void drawMagnifier(Canvas canvas)
    {
        // No pen width or no mark points means there is nothing to center on, so nothing is drawn.
        if (markSize <= 0 || markPoints == null || markPoints.isEmpty())
        {
            return;
        }

        float margin = DisplayUtils.dpToPx(3.f);
        // The lens diameter is about 27% of the canvas width; at 1080 px the radius is 144 px. It
        // sits in the top-left corner inset by 3 dp, and moves to the top-right corner while the
        // finger is inside that top-left square so it never covers the touch.
        float radius = canvas.getWidth() / 7.5f;
        float offsetX = margin;
        float offsetY = margin;
        if (touchX <= offsetX + radius * 2 && touchY <= offsetY + radius * 2)
        {
            offsetX = canvas.getWidth() - radius * 2 - margin;
        }

        Path path = new Path();
        path.addCircle(offsetX + radius, offsetY + radius, radius, Path.Direction.CCW);
        markPaint.setColor(Color.WHITE);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(DisplayUtils.dpToPx(4.0f));
        // The 4 dp ring is drawn before clipping, so it surrounds the clipped content rather than
        // being cut by the clip.
        canvas.drawPath(path, markPaint);

        PointF lastMarkPoint = markPoints.get(markPoints.size() - 1);
        canvas.save();
        canvas.clipPath(path);
        // Puts the last mark point, in content coordinates, at the lens center: with magnifierZoom
        // 2 and contentScale 0.5 the factor is 1, so point (300,200) is shifted to the lens center
        // at one content pixel per screen pixel.
        canvas.translate(offsetX + radius - lastMarkPoint.x * contentScale * magnifierZoom,
                offsetY + radius - lastMarkPoint.y * contentScale * magnifierZoom);
        canvas.scale(contentScale * magnifierZoom, contentScale * magnifierZoom);
        Paint paint = new Paint();
        // A repeating tile fills the scaled space under the preview, so transparent or erased
        // pixels show a pattern instead of whatever is behind.
        Bitmap transparentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_transparent_unit);
        BitmapShader bitmapShader = new BitmapShader(transparentBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(bitmapShader);
        canvas.drawRect(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
        paint.setShader(null);

        if (magnifierBitmap != null)
        {
            // The preview is drawn at content origin (0,0) in the scaled space, lining up with the
            // mark points used for the translation.
            canvas.drawBitmap(magnifierBitmap, 0, 0, null);
        }

        // Drops the clip and transform, so the crosshair and pen dot are drawn in plain screen
        // pixels at the lens center.
        canvas.restore();
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(DisplayUtils.dpToPx(1f));
        canvas.drawLine(offsetX, offsetY + radius, offsetX + radius * 2, offsetY + radius, markPaint);
        canvas.drawLine(offsetX + radius, offsetY, offsetX + radius, offsetY + radius * 2, markPaint);
        // Pen size on screen is the mark width times contentScale, held under 90% of the lens
        // radius so the dot always fits inside the lens.
        float bitSize = markSize * contentScale;
        if (bitSize >= radius * 0.9f)
        {
            bitSize = radius * 0.9f;
        }

        markPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(offsetX + radius, offsetY + radius, bitSize, markPaint);
    }

    /**
     * 限制内容位置并更新内容矩阵
     */
    private void updateContentMatrix()
    {
        float posX = contentPositionX;
        float posY = contentPositionY;

        // When the scaled content is at least as wide as this view, panning is limited so no gap
        // opens at either edge. Width 1000 at scale 2 in a 1080 px view allows positions from 1080
        // - 1500 = -420 up to (2 - 1) * 1000 / 2 = 500; narrower content is simply centered.
        if (contentWidth * contentScale >= getWidth())
        {
            // The visible left is contentPositionX + contentWidth * (1 - contentScale) / 2;
            // keeping it at or below 0 gives this upper bound.
            if (contentPositionX > (contentScale - 1) * contentWidth / 2)
            {
                posX = (contentScale - 1) * contentWidth / 2;
            }
            else if (contentPositionX < getWidth() - contentWidth * (contentScale + 1) / 2)
            {
                // The visible right is contentPositionX + contentWidth * (1 + contentScale) / 2;
                // keeping it at or beyond the view width gives this lower bound.
                posX = getWidth() - contentWidth * (contentScale + 1) / 2;
            }
        }
        else
        {
            posX = (getWidth() - contentWidth) / 2;
        }

        // Same clamping on the vertical axis, against the view height.
        if (contentHeight * contentScale >= getHeight())
        {
            // 限制Y的范围
            if (contentPositionY > (contentScale - 1) * contentHeight / 2)
            {
                posY = (contentScale - 1) * contentHeight / 2;
            }
            else if (contentPositionY < getHeight() - contentHeight * (contentScale + 1) / 2)
            {
                posY = getHeight() - contentHeight * (contentScale + 1) / 2;
            }
        }
        else
        {
            posY = (getHeight() - contentHeight) / 2;
        }

        contentPositionX = posX;
        contentPositionY = posY;
        float[] points = new float[]{contentPositionX, contentPositionY};
        Matrix matrix = new Matrix();

        // 由View左上点缩放切换为View中心点缩放
        matrix.postScale(contentScale, contentScale, contentPositionX + contentWidth / 2, contentPositionY + contentHeight / 2);
        matrix.mapPoints(points);
        contentMatrix.reset();
        // Rebuilt as scale then translate, so the unscaled content rect centered in this view maps
        // onto the visible rect just computed; the pinch handler relies on that mapping on its
        // next step.
        contentMatrix.postScale(contentScale, contentScale);
        contentMatrix.postTranslate(points[0] - (getWidth() - contentWidth) / 2 * contentScale, points[1] - (getHeight() - contentHeight) / 2 * contentScale);
    }

    private Bitmap createMarkBitmap(int markMode, Bitmap sourceBitmap, float penWidth, int penColor, List<PointF> markPoints)
    {
        if (sourceBitmap == null || markPoints == null || markPoints.isEmpty())
        {
            return null;
        }

        // Only modes 7 and 8 produce a preview; any other mode returns null, so the magnifier then
        // shows only the tiled pattern.
        if (markMode != 8 && markMode != 7)
        {
            return null;
        }

        // Starts from a full-size ARGB copy of the source so the stroke can be blended over it; a
        // new bitmap is allocated on every call.
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(resultBitmap);
        Paint tempMarkPainter = new Paint();
        tempMarkPainter.setAntiAlias(true);
        tempMarkPainter.setFilterBitmap(true);
        tempMarkPainter.setDither(true);
        tempCanvas.drawBitmap(sourceBitmap, 0, 0, tempMarkPainter);
        tempMarkPainter.setStyle(Paint.Style.STROKE);
        tempMarkPainter.setStrokeJoin(Paint.Join.ROUND);
        tempMarkPainter.setStrokeCap(Paint.Cap.ROUND);
        tempMarkPainter.setStrokeWidth(penWidth);
        tempMarkPainter.setColor(penColor);

        // 橡皮擦模式
        if (7 == markMode)
        {
            // DST_OUT removes source pixels where the stroke lands, so in mode 7 the pen clears
            // the image to transparency instead of painting penColor.
            tempMarkPainter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }

        Path path = new Path();
        // Smoothing: each later point adds a quadratic curve with the previous point as control,
        // ending at the midpoint of the two. For (0,0), (10,0), (10,10) the path runs from (0,0)
        // to (5,0), then to (10,5), so the last point is only ever a control point.
        for (int i = 0; i < markPoints.size(); i++)
        {
            PointF drawPoint = markPoints.get(i);
            if (0 == i)
            {
                path.moveTo(drawPoint.x, drawPoint.y);
            }
            else
            {
                PointF lastDrawPoint = markPoints.get(i - 1);
                path.quadTo(lastDrawPoint.x, lastDrawPoint.y, (drawPoint.x + lastDrawPoint.x) / 2, (drawPoint.y + lastDrawPoint.y) / 2);
            }
        }

        tempCanvas.drawPath(path, tempMarkPainter);
        // Clears the transfer mode so the paint is left in normal blending after the path is
        // drawn.
        tempMarkPainter.setXfermode(null);
        return resultBitmap;
    }

    public void setContentSize(float width, float height)
    {
        // Zero or negative sizes are ignored, leaving every layer at its previous size.
        if (width <= 0 || height <= 0)
        {
            return;
        }

        contentWidth = width;
        contentHeight = height;

        // Every layer gets the same pixel size, truncated to int, so they keep sharing one content
        // coordinate space; only layers that exist are updated.
        if (bgView != null)
        {
            ViewGroup.LayoutParams bgLayoutParams = bgView.getLayoutParams();
            bgLayoutParams.width = (int)width;
            bgLayoutParams.height = (int)height;
            bgView.setLayoutParams(bgLayoutParams);
        }

        if (contentContainer != null)
        {
            ViewGroup.LayoutParams batchLayoutParams = contentContainer.getLayoutParams();
            batchLayoutParams.width = (int)width;
            batchLayoutParams.height = (int)height;
            contentContainer.setLayoutParams(batchLayoutParams);
        }

        if (cropMaskView != null)
        {
            ViewGroup.LayoutParams maskLayoutParams = cropMaskView.getLayoutParams();
            maskLayoutParams.width = (int)width;
            maskLayoutParams.height = (int)height;
            cropMaskView.setLayoutParams(maskLayoutParams);
        }

        if (markDrawView != null)
        {
            ViewGroup.LayoutParams graffitiLayoutParams = markDrawView.getLayoutParams();
            graffitiLayoutParams.width = (int)width;
            graffitiLayoutParams.height = (int)height;
            markDrawView.setLayoutParams(graffitiLayoutParams);
        }

        if (boxSelectView != null)
        {
            ViewGroup.LayoutParams boxLayoutParams = boxSelectView.getLayoutParams();
            boxLayoutParams.width = (int)width;
            boxLayoutParams.height = (int)height;
            boxSelectView.setLayoutParams(boxLayoutParams);
        }

        if (repeatGroupContainer != null)
        {
            ViewGroup.LayoutParams groupLayoutParams = repeatGroupContainer.getLayoutParams();
            groupLayoutParams.width = (int)width;
            groupLayoutParams.height = (int)height;
            repeatGroupContainer.setLayoutParams(groupLayoutParams);
        }

        if (customContainer != null)
        {
            ViewGroup.LayoutParams customLayoutParams = customContainer.getLayoutParams();
            customLayoutParams.width = (int)width;
            customLayoutParams.height = (int)height;
            customContainer.setLayoutParams(customLayoutParams);
        }

        // Growing the content can push the scaled size past the view, so the resume button is
        // rechecked here.
        updateResumeSizeBtnVisibility();
    }

    /**
     * Stores and applies the position to every layer without clamping; clamping is done only in
     * updateContentMatrix.
     */
    public void setContentPosition(float posX, float posY)
    {
        contentPositionX = posX;
        contentPositionY = posY;

        if (bgView != null)
        {
            bgView.setX(contentPositionX);
            bgView.setY(contentPositionY);
        }

        if (contentContainer != null)
        {
            contentContainer.setX(contentPositionX);
            contentContainer.setY(contentPositionY);
        }

        if (cropMaskView != null)
        {
            cropMaskView.setX(contentPositionX);
            cropMaskView.setY(contentPositionY);
        }

        if (markDrawView != null)
        {
            markDrawView.setX(contentPositionX);
            markDrawView.setY(contentPositionY);
        }

        if (boxSelectView != null)
        {
            boxSelectView.setX(contentPositionX);
            boxSelectView.setY(contentPositionY);
        }

        if (repeatGroupContainer != null)
        {
            repeatGroupContainer.setX(contentPositionX);
            repeatGroupContainer.setY(contentPositionY);
        }

        if (customContainer != null)
        {
            customContainer.setX(contentPositionX);
            customContainer.setY(contentPositionY);
        }
    }

    /**
     * NaN, zero and negative scales are dropped before any layer changes, so a fit made before
     * this view has a size, which computes scale 0, leaves the scale as it was.
     */
    public void setContentScale(float scale)
    {
        if (Float.isNaN(scale) || scale <= 0)
        {
            return;
        }
        contentScale = scale;

        // Each layer is scaled about its default pivot, its center, which is why the visible
        // origin is offset by contentWidth * (1 - contentScale) / 2.
        if (bgView != null)
        {
            bgView.setScaleX(contentScale);
            bgView.setScaleY(contentScale);
        }

        if (contentContainer != null)
        {
            contentContainer.setScaleX(contentScale);
            contentContainer.setScaleY(contentScale);
        }

        if (cropMaskView != null)
        {
            cropMaskView.setScaleX(contentScale);
            cropMaskView.setScaleY(contentScale);
        }

        if (markDrawView != null)
        {
            markDrawView.setScaleX(contentScale);
            markDrawView.setScaleY(contentScale);
        }

        if (boxSelectView != null)
        {
            boxSelectView.setScaleX(contentScale);
            boxSelectView.setScaleY(contentScale);
        }

        if (repeatGroupContainer != null)
        {
            repeatGroupContainer.setScaleX(contentScale);
            repeatGroupContainer.setScaleY(contentScale);
        }

        if (customContainer != null)
        {
            customContainer.setScaleX(contentScale);
            customContainer.setScaleY(contentScale);
        }

        updateResumeSizeBtnVisibility();

        if (contentScaleListener != null)
        {
            contentScaleListener.onContentScaleChanged(scale);
        }
    }

    /**
     * Disabling transforms also snaps the content back to the fitted size and position.
     */
    public void setContentTransformEnable(boolean enable)
    {
        isContentTransformEnable = enable;
        if (!enable)
        {
            resumeContentSize();
        }
    }

    public void setIsShowAuxilary(boolean isShowAuxilary)
    {
        this.isShowAuxiliary = isShowAuxilary;
        // 需要重绘
        invalidate();
    }

    public void setIsShowFullFrame(boolean isShowFullFrame)
    {
        this.isShowFullFrame = isShowFullFrame;
        // 需要重绘
        invalidate();
    }

    // 设置背景视图的回调事件
    public void setOnBgViewUpdateListener(CanvasBgView.OnBgUpdateListener listener)
    {
        // A null listener is ignored, so these setters cannot clear a listener that is already
        // registered.
        if (bgView == null || listener == null)
        {
            return;
        }

        bgView.setOnBgUpdateListener(listener);
    }

    public void setOnBoxSelectListener(CanvasBoxSelectView.BoxSelectListener listener)
    {
        if (boxSelectView == null || listener == null)
        {
            return;
        }

        boxSelectView.setOnBoxSelectListener(listener);
    }

    public void setOnGroupLayoutSelectedListener(CanvasRepeatGroupContainer.OnGroupLayoutSelectedListener listener)
    {
        if (repeatGroupContainer == null || listener == null)
        {
            return;
        }

        repeatGroupContainer.setOnGroupLayoutSelectedListener(listener);
    }

    public void setOnMarkDrawListener(CanvasMarkDrawView.OnMarkDrawListener listener)
    {
        if (markDrawView == null || listener == null)
        {
            return;
        }

        markDrawView.setOnMarkDrawListener(listener);
    }

    public void setOnMutilViewsTransformListener(EditViewContainer.OnMutilViewsTransformListener listener)
    {
        if (viewContainer == null || listener == null)
        {
            return;
        }
        viewContainer.setOnMutilViewsTransformListener(listener);
    }

    public void setOnNoViewFocusListener(EditViewContainer.OnNoViewFocusListener listener)
    {
        if (viewContainer == null || listener == null)
        {
            return;
        }
        viewContainer.setOnNoViewFocusListener(listener);
    }

    /**
     * 设置选区矩形
     * @param rtSelect 容器空间中选中的像素区域
     * @param fRotation 旋转量
     */
    public void setSelectionRect(RectF rtSelect, float fRotation)
    {
        // Replaces the held rectangle without copying it; passing null or an empty rect stops it
        // being drawn on the next frame.
        selectionRect = rtSelect;
        selectionRotation = fRotation;
        invalidate();
    }

    // 设置选中的编辑区
    public void setSelectedEditView(ContentTransformLayout editView)
    {
        if (viewContainer == null)
        {
            return;
        }

        // Selection is owned by the container; dispatchDraw reads it back from there on each
        // frame.
        viewContainer.setSelectedEditView(editView);
    }

    public void setBoxedEditViewList(List<ContentTransformLayout> editViewList)
    {
        if (viewContainer == null)
        {
            return;
        }

        // Invalidates because the box-selection frame is drawn here in dispatchDraw.
        viewContainer.setBoxedEditViewList(editViewList);
        invalidate();
    }

    // 获取选中的编辑View
    public ContentTransformLayout getSelectedEditView()
    {
        if (viewContainer == null)
        {
            return null;
        }

        return viewContainer.getSelectedEditView();
    }

    // 获取框选的编辑View
    public List<ContentTransformLayout> getBoxedEditViewList()
    {
        return viewContainer != null ? viewContainer.getBoxedEditViewList() : null;
    }

    // 背景设置大小恢复的显示和隐藏
    public void updateResumeSizeBtnVisibility()
    {
        // Shown only when the scaled content overflows this view on either axis and the crop mask
        // is hidden. Content 2000x1000 fitted into 1080 px width at 0.54 is exactly 1080 wide, so
        // the button stays hidden; zooming to 1.0 makes it 2000 and shows it.
        if ((contentWidth * contentScale > getWidth() || contentHeight * contentScale > getHeight())
                && cropMaskView.getVisibility() != VISIBLE)
        {
            resumeSizeBtn.setVisibility(VISIBLE);
        }
        else
        {
            resumeSizeBtn.setVisibility(GONE);
        }
    }

    public void setMarkData(int markMode, float penWidth, int penColor, List<PointF> markPoints)
    {
        // Stored for the magnifier; with no mask source set, the previous preview bitmap is kept
        // as it was.
        markSize = penWidth; // 画笔宽度
        markColor = penColor; // 画笔颜色
        this.markPoints = markPoints; // 标记路径
        if (maskSourceBitmap != null)
        {
            magnifierBitmap = createMarkBitmap(markMode, maskSourceBitmap, penWidth, penColor, markPoints);
        }

        invalidate();
    }

    public boolean removeEditView(ContentTransformLayout contentTransformLayout)
    {
        if (viewContainer == null || contentTransformLayout == null)
        {
            return false;
        }

        // Returns true whenever both references are non-null, whether or not the view was actually
        // a child.
        viewContainer.removeView(contentTransformLayout);
        return true;
    }

    /**
     * 适应屏幕尺寸显示内容
     */
    public void fitContent(float contentWidth, float contentHeight)
    {
        if (contentWidth <= 0 || contentHeight <= 0)
        {
            return;
        }

        // Sizes the layers first, then picks the smaller of the two view-to-content ratios so the
        // whole content fits. A 1080x1920 view with 2000x1000 content gives 0.54 and 1.92, so 0.54
        // is used.
        setContentSize(contentWidth, contentHeight);
        float scaleX = getWidth() / contentWidth;
        float scaleY = getHeight() / contentHeight;
        float scale = scaleX < scaleY ? scaleX : scaleY;
        setContentScale(scale);
        // Centers the unscaled layer box; since scaling is about the center the visible content is
        // centered too. In the example above the position is (-460, 460).
        float posX = (getWidth() - contentWidth) / 2;
        float posY = (getHeight() - contentHeight) / 2;
        setContentPosition(posX, posY);
        contentMatrix.reset();
        // Scaling about the view center keeps the rule that contentMatrix maps the centered
        // unscaled rect to the visible one.
        contentMatrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * 恢复内容的大小
     */
    public void resumeContentSize()
    {
        // Needs both a measured view and a known content size; otherwise the fit would divide by
        // zero or pass a zero scale.
        if (getWidth() <= 0 || getHeight() <= 0 || contentWidth <= 0 || contentHeight <= 0)
        {
            return;
        }

        fitContent(contentWidth, contentHeight);
    }

    /**
     * 设置背景纹理
     */
    public boolean setBackground(String textureName, String texUrl, String colorStr, int tileModeX, int tileModeY)
    {
        if (bgView == null)
        {
            return false;
        }

        // The color is applied at once, so it shows while any texture loads.
        bgView.setColor(colorStr);
        // Each call takes a new number; a load finishing after a later call sees a different
        // number and is dropped. Call A (1) then call B (2): A's bitmap arrives with 1 ≠ 2 and is
        // ignored.
        final int version = ++bgLoadVersion;

        // 是否有需要加载的背景图
        if (!TextUtils.isEmpty(texUrl))
        {
            try
            {
                // Glide loads asynchronously, so the texture is applied later, and the colour
                // above is already in place meanwhile. A load superseded by a later call is
                // ignored.
                Glide.with(this).asBitmap().load(texUrl).into(new SimpleTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                    {
                        if (version != bgLoadVersion)
                        {
                            return;
                        }
                        bgView.setTexture(textureName, resource, tileModeX, tileModeY);
                    }
                });
            }
            catch (Exception e)
            {
                // An exception while starting the load is printed, and the method still returns
                // true with only the color applied.
                e.printStackTrace();
            }
        }
        else
        {
            // 需要手动清空背景图
            bgView.setTexture(textureName, null, tileModeX, tileModeY);
        }

        return true;
    }

    /**
     * 设置效果混合层
     */
    public boolean setEffectLayers(List<CanvasEffectLayer> layers)
    {
        if (bgView == null)
        {
            return false;
        }

        bgView.setEffectLayers(layers);
        return true;
    }

    /**
     * 设置背景素材相框裁剪效果
     *
     * @param imageUrl 相框图片url
     */
    public boolean setBackgroundWithCrop(String frameName, String imageUrl, List<Float> srcRect, List<Float> dstRect, float realToOriginScale, float alphaRatio)
    {
        if (bgView == null)
        {
            return false;
        }

        // An empty URL or a scale that is not positive, NaN included, clears the frame with unit
        // scale and alpha.
        if (TextUtils.isEmpty(imageUrl) || !(realToOriginScale > 0))
        {
            bgView.setFrameParams(null, null, null, null, 1.0f, 1.0f);
        }
        else
        {
            Glide.with(this).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>()
            {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                {
                    Rect rtImageSize = new Rect(0, 0, resource.getWidth(), resource.getHeight());
                    // Lists are read as left, top, right, bottom, truncated to int. A missing or
                    // short list, or a rect not inside the image bounds, falls back to the whole
                    // image: for an 800x600 image, [0, 0, 1000, 500] becomes (0, 0, 800, 600).
                    Rect src = srcRect != null && srcRect.size() >= 4 ?
                            new Rect((srcRect.get(0).intValue()), (srcRect.get(1).intValue()), (srcRect.get(2).intValue()), (srcRect.get(3).intValue())) : null;
                    if (src == null || !rtImageSize.contains(src))
                    {
                        src = rtImageSize;
                    }

                    Rect dst = dstRect != null && dstRect.size() >= 4 ?
                            new Rect((dstRect.get(0).intValue()), (dstRect.get(1).intValue()), (dstRect.get(2).intValue()), (dstRect.get(3).intValue())) : null;
                    // The destination is also checked against the loaded image's bounds, not the
                    // canvas.
                    if (dst == null || !rtImageSize.contains(dst))
                    {
                        dst = rtImageSize;
                    }

                    // Captured parameters are passed through; this callback does not compare
                    // against bgLoadVersion.
                    bgView.setFrameParams(frameName, resource, src, dst, realToOriginScale, alphaRatio);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder)
                {

                }
            });
        }

        return true;
    }

    /**
     * 设置蒙版
     */
    public boolean setMaskImage(String maskUrl)
    {
        if (bgView == null)
        {
            return false;
        }

        // An empty URL clears the mask at once; otherwise the mask is applied only when the load
        // completes.
        if (TextUtils.isEmpty(maskUrl))
        {
            bgView.setMaskBitmap(null);
        }
        else
        {
            Glide.with(this).asBitmap().load(maskUrl).into(new CustomTarget<Bitmap>()
            {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                {
                    if (resource != null)
                    {
                        bgView.setMaskBitmap(resource);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder)
                {

                }
            });
        }

        return true;
    }

    // 设置背景图像调整信息
    public boolean setBackgroundAdjust(float posX, float posY, float scaleX, float scaleY, float rotate)
    {
        if (bgView == null)
        {
            return false;
        }

        // Parameters go straight to the background view, which applies the texture placement.
        bgView.setTextureTransform(posX, posY, scaleX, scaleY, rotate);
        return true;
    }

    public interface OnContentScaleChangeListener
    {
        void onContentScaleChanged(float scale);
    }

    @Override
    public void onClick(View v)
    {
        // Tapping the empty area does nothing while the crop mask is visible or the selected view
        // reports state 10; otherwise it clears single and box selection, hides the full frame and
        // notifies the no-focus listener.
        if (v == emptyView)
        {
            if (cropMaskView != null && cropMaskView.getVisibility() == VISIBLE)
            {
                return;
            }

            ContentTransformLayout contentTransformLayout = getSelectedEditView();
            if (contentTransformLayout != null && 10 == contentTransformLayout.getSelectedState())
            {
                return;
            }

            // Selection is cleared before the box list; the box-list setter is the one that
            // invalidates.
            setSelectedEditView(null);
            setBoxedEditViewList(null);

            if (viewContainer != null)
            {
                viewContainer.setFullFrameVisible(false);
                if (viewContainer.getOnNoViewFocusListener() != null)
                {
                    viewContainer.getOnNoViewFocusListener().onNoViewFocus();
                }
            }
        }
        else if (v == resumeSizeBtn)
        {
            // 恢复原始大小
            resumeContentSize();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // 如果禁止触摸
        if (isForbidTouch)
        {
            // Intercepting everything stops children from ever seeing the gesture.
            return true;
        }

        // 如果不允许内容可编辑
        if (!isContentTransformEnable)
        {
            // With transforms off, events pass to children untouched and no pan or zoom runs.
            return false;
        }

        // 如果当前是图层模式 不进入事件处理
        if (getSelectedEditView() != null || (getBoxedEditViewList() != null && !getBoxedEditViewList().isEmpty()))
        {
            return false;
        }

        // 如果框选处于显示状态 不拦截事件
        if (boxSelectView != null && boxSelectView.getVisibility() == VISIBLE)
        {
            return false;
        }

        // In mark mode, single-finger moves are left for drawing; only two fingers zoom.
        boolean isMarking = markDrawView != null && markDrawView.getVisibility() == VISIBLE;

        // 触摸的index
        int index = event.getActionIndex();
        touchX = event.getX(index);
        touchY = event.getY(index);

        if (-1 == anchorX && -1 == anchorY)
        {
            anchorX = touchX;
            anchorY = touchY;
        }

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // 单只手指时触摸，进入单只手指模式，记录按下的坐标
                touchMode = 1;
                downX = touchX;
                downY = touchY;
                moveDistance = 0.0f;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                // 进入多只手指模式
                touchMode = 2;
                // Spacing and midpoint of the first two pointers seed the zoom; the magnifier is
                // switched off once a second finger lands.
                lastSpacing = MultiTouchUtils.distance(event);
                PointF centerPoint = MultiTouchUtils.midpoint(event);
                zoomCenterX = centerPoint.x;
                zoomCenterY = centerPoint.y;
                isShowMarkMagnifier = false;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            {
                // 进入无模式
                touchMode = 0;
                // Travel is measured once, on release, as the straight line from the down point,
                // which is what the final intercept check compares against 10 px.
                moveDistance = (float)Math.sqrt((touchX - downX) * (touchX - downX) + (touchY - downY) * (touchY - downY));
                touchX = -1;
                touchY = -1;
                // Resetting the anchor makes the next gesture take its first event as the new
                // anchor, so no jump carries over.
                anchorX = -1;
                anchorY = -1;

                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                if (isMarking && 1 == touchMode)
                {
                    break;
                }

                if (touchMode == 2)
                {
                    // 多指触摸模式，进行缩放操作
                    // 1、进行内容的缩放，需要修改contentScale，但是要注意检查不让缩放后的结果小于1
                    // 2、移动要在zoomCenterX和zoomCenterY上叠加当前锚点。这样后面让图片的新位置限制在合适的范围内时，就不用管翻译了，只管缩放就好
                    float dfSpace = MultiTouchUtils.distance(event);
                    float dfScale = dfSpace / lastSpacing;

                    // The total scale is held between 1 and 10 by shrinking this step's factor.
                    // Scale 1.2 with a spacing ratio of 0.5 would give 0.6, so the step becomes 1
                    // / 1.2 and the result is exactly 1. Any pinch made while the scale is below 1
                    // also lifts it straight to 1.
                    float dfNewScale = contentScale * dfScale;

                    if (dfNewScale < 1.0f)
                    {
                        dfScale  = 1.f / contentScale;
                    }
                    else if (dfNewScale > 10.0f)
                    {
                        dfScale = 10.f / contentScale;
                    }

                    contentScale *= dfScale;

                    // The zoom center follows the finger's movement so it stays under the hand
                    // while panning and zooming together.
                    zoomCenterX += (touchX - anchorX);
                    zoomCenterY += (touchY - anchorY);
                    contentMatrix.postScale(dfScale, dfScale, zoomCenterX, zoomCenterY);
                    lastSpacing = dfSpace;
                }

                // Panning runs on every move step, including zoom steps, by the finger's travel
                // since the previous step.
                contentMatrix.postTranslate(touchX - anchorX, touchY - anchorY);

                // 然后把内容区左上点按照这个缩放矩阵反映射回去，看看内容区原来的左上点和现在的偏差
                RectF originContetctRectF = new RectF();

                // Maps the centered unscaled content rect through the updated matrix to get the
                // content's new on-screen rect.
                originContetctRectF.left = (getWidth() - contentWidth) / 2;
                originContetctRectF.top = (getHeight() - contentHeight) / 2;
                originContetctRectF.right = originContetctRectF.left + contentWidth;
                originContetctRectF.bottom = originContetctRectF.top + contentHeight;

                contentMatrix.mapRect(originContetctRectF);

                // 逆缩放
                Matrix matrix = new Matrix();
                // Undoing the scale about that rect's center gives the unscaled layer box, because
                // the layers scale about their own centers; its top-left is the new position.
                matrix.postScale(1 / contentScale, 1 / contentScale, originContetctRectF.centerX(), originContetctRectF.centerY());
                matrix.mapRect(originContetctRectF);

                contentPositionX = originContetctRectF.left;
                contentPositionY = originContetctRectF.top;

                // Clamps the position to the view and rebuilds contentMatrix, so a drag past an
                // edge is absorbed and the matrix stays in step with the layers.
                updateContentMatrix();

                // 最后把这个偏差叠加到contentPositionX和contentPositionY上
                setContentPosition(contentPositionX, contentPositionY);
                // Position goes to the layers before scale; the scale setter also updates the
                // resume button and notifies the listener.
                setContentScale(contentScale);
                // The current touch becomes the anchor, so the next move pans only by its own
                // increment.
                anchorX = touchX;
                anchorY = touchY;

                invalidate();
                break;
            }
        }

        if (isMarking && 1 == touchMode)
        {
            // Returning false in single-finger mark mode lets the mark-draw layer receive the
            // strokes.
            return false;
        }

        // 注意：直接处理了MotionEvent.ACTION_DOWN会导致整个控件丧失子控件的拦截功能
        if (moveDistance > 10)
        {
            // Events keep flowing to children during the gesture; only an up that travelled more
            // than 10 px is intercepted, so a drag ending on a child does not count as a click.
            return true;
        }
        else
        {
            return super.onInterceptTouchEvent(event);
        }
    }

    public void setZoomFactorAndFit(float zoomFactor, float originWidth, float originHeight)
    {
        // Invalid values are ignored entirely; the stored factor is only read back by its getter,
        // and the fit uses the given original size.
        if (zoomFactor <= 0 || originWidth <= 0 || originHeight <= 0)
        {
            return;
        }
        this.zoomFactor = zoomFactor;
        this.fitContent(originWidth, originHeight);
    }
}
