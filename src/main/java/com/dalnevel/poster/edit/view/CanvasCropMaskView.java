/*
 * Draws a crop overlay for an image cropped into a content box, and turns touches into pan,
 * corner-resize and pinch operations on a CropContent. The background drawable paints a mask
 * bitmap placed by a scale, rotate and translate matrix, and four corner handles are drawn rotated
 * about the box centre. setCropBounds stores the box position, size and rotation, recomputes each
 * handle frame and refreshes the mask. setCropContent supplies the CropContent whose image bitmap,
 * scale and position drive the rest. updateCropImageRect must run whenever the image scale or
 * position changes, because the imageRect and insets it writes limit how far a corner drag may go.
 */
package com.dalnevel.poster.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.dalnevel.poster.R;

import java.util.ArrayList;
import java.util.List;

public class CanvasCropMaskView extends View {

    // 绘制影响区域外图片的工具
    private AlphaAreaDrawable alphaAreaDrawable;

    /**
     * Filled in the constructor in the order top-left, bottom-left, top-right, bottom-right;
     * hitTestCorner returns the first frame that contains the point, so this order decides which
     * handle wins where frames overlap.
     */
    private List<AlphaArea> corners; // 控制点
    private CropContent cropContent; // 裁剪内容
    private Bitmap content; // 裁剪图片
    /**
     * Bounds of the scaled and offset image, unrotated, in the same coordinates as baseX and
     * baseY; while it is empty, onTouchEvent ignores touches.
     */
    private RectF imageRect; // 裁剪图片区域
    /**
     * For example, an image width of 300, a content width of 200 and a left inset of 40 give a
     * right inset of 300 - 200 - 40 = 60.
     */
    private float[] insetsOfContentRect; // 裁剪区域和内容区域的边距信息(left,top,right,bottom)

    private boolean controlable; // 控制点可操作性
    private Bitmap maskBitmap; // 放在蒙层下面的区域
    private CanvasEditLayout mParentEditLayout;

    /**
     * The crop box in view coordinates and its rotation in degrees; these are written only by
     * setCropBounds, which rejects non-positive sizes.
     */
    private float baseX;
    private float baseY;
    private float baseWidth;
    private float baseHeight;
    private float baseRotate;

    private int touchState; // 触摸状态，0:初始，1:单指，2:多指
    private float touchX;
    private float touchY;
    /**
     * Finger spacing at the previous pinch event, used as the divisor so each scaleImage call gets
     * only the ratio since that event.
     */
    private float touchSpace = 1.0f;

    // 被按下的控制点
    private int touchedPoint = -1;

    public CanvasCropMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanvasCropMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.controlable = true;
        // The drawable is built from the current background and installed as the new one, and the
        // reference is kept so updateAlphaArea can later change its bitmap and matrix.
        AlphaAreaDrawable drawable = new AlphaAreaDrawable(getBackground());
        this.alphaAreaDrawable = drawable;
        setBackground(drawable);

        // The action codes 1005 to 1008 identify the handles; hitTestCorner returns them and
        // onTouchEvent matches on these exact values, with 0 meaning no handle.
        int maxWidth = 56;
        int maxHeight = 55;

        //左上
        addCorner(maxWidth, maxHeight, R.drawable.edit_lt_corner, Gravity.TOP
                | Gravity.LEFT, 1005);
        //左下
        addCorner(maxWidth, maxHeight, R.drawable.edit_lb_corner, Gravity.BOTTOM
                | Gravity.LEFT, 1007);
        //右上
        addCorner(maxWidth, maxHeight, R.drawable.edit_rt_corner, Gravity.TOP
                | Gravity.RIGHT, 1006);
        // 右下
        addCorner(maxWidth, maxHeight, R.drawable.edit_rb_corner, Gravity.BOTTOM | Gravity.RIGHT, 1008);

        this.imageRect = new RectF();
        this.insetsOfContentRect = new float[]{0f, 0f, 0f, 0f};
    }

    /**
     * 添加控制区域
     */
    public void addCorner(int maxWidth, int maxHeight, int iconRes, int gravity,
                          int action) {
        if (this.corners == null) {
            this.corners = new ArrayList<AlphaArea>();
        }
        // Each call appends a handle; a handle added later with an action outside 1005 to 1008 is
        // drawn and hit-tested but matches no resize branch.
        AlphaArea corner = new AlphaArea(maxWidth, maxHeight, getContext().getResources().getDrawable(iconRes), gravity, action);
        this.corners.add(corner);
    }

    public void setCropContent(CropContent cropContent) {
        // A null argument is ignored, and the previous content stays in place.
        if (cropContent == null) {
            return;
        }
        this.cropContent = cropContent;
        this.content = cropContent.getImageBitmap();
        // Without a bitmap, imageRect keeps its old value, and onTouchEvent returns early because
        // content is null.
        if (this.content != null) {
            updateCropImageRect();
        }
    }

    public void updateAlphaArea() {
        if (this.alphaAreaDrawable == null) {
            return;
        }

        // maskBitmap can still be null here when setCropBounds runs first; the matrix then only
        // rotates and translates.
        this.alphaAreaDrawable.setAreaBitmap(maskBitmap);
        // 计算图片显示的变换矩阵
        Matrix maskBitmapMatrix = new Matrix();
        if (maskBitmap != null) {
            // A 100x50 mask on a 200x100 box scales by 2 on each axis, so the bitmap fills the box
            // before it is rotated about the box's local centre and moved to baseX, baseY.
            maskBitmapMatrix.postScale(baseWidth / (float) maskBitmap.getWidth(), baseHeight / maskBitmap.getHeight());
        }
        maskBitmapMatrix.postRotate(baseRotate, baseWidth / 2f, baseHeight / 2f);
        maskBitmapMatrix.postTranslate(baseX, baseY);

        this.alphaAreaDrawable.setAreaMatrix(maskBitmapMatrix);
        this.alphaAreaDrawable.invalidateSelf();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // The handles are hidden when either side of the content box is below 12 * 2.5 = 30, the
        // same minimum that a corner drag enforces.
        if (this.cropContent == null || this.cropContent.isCornerDisabled() || cropContent.getContentWidth() < 12f * 2.5f || cropContent.getContentHeight() < 12f * 2.5f) {
            return;
        }

        if (controlable && corners != null && corners.size() > 0) {
            Matrix matrix = new Matrix();
            // The rotation is about the box centre in view coordinates, so handle frames computed
            // on the unrotated box line up with the rotated box.
            matrix.postRotate(baseRotate, baseX + baseWidth / 2f, baseY
                    + baseHeight / 2f);
            canvas.concat(matrix);
            // 绘画矫正区域
            for (AlphaArea corner : corners) {
                if (corner.icon == null) {
                    continue;
                }
                Rect frame = corner.frame;
                // Frames stay null or empty until setCropBounds has computed them.
                if (frame == null || frame.isEmpty()) {
                    continue;
                }
                corner.icon.setBounds(corner.frame);
                corner.icon.draw(canvas);
            }
        }
    }

    /**
     * 重新设置布局边界
     *
     * @param baseX      视图所在的X坐标
     * @param baseY      视图所在的Y坐标
     * @param baseWidth  视图的宽度
     * @param baseHeight 视图的高度
     * @param rotate     视图的旋转角度
     */
    public void setCropBounds(float baseX, float baseY, float baseWidth, float baseHeight,
                              float rotate) {
        // Non-positive sizes are ignored entirely, so the previous bounds and frames are kept.
        if (baseWidth <= 0 || baseHeight <= 0) {
            return;
        }
        this.baseX = baseX;
        this.baseY = baseY;
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        this.baseRotate = rotate;

        if (corners != null) {
            final Rect templeRect = new Rect();

            // 矫正控制点显示区域
            for (AlphaArea corner : corners) {
                // The box is truncated to ints; the second argument is the inverse of the view's X
                // scale, so a view scaled by 2 passes 0.5.
                templeRect.set((int) baseX, (int) baseY,
                        (int) (baseX + baseWidth), (int) (baseY + baseHeight));
                corner.frame = corner
                                .computeFrame(templeRect,
                                        1.0f / this.getScaleX());
            }
        }
        updateAlphaArea();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed whenever there is no content, no bitmap, an
        // empty image rect or touch is disabled.
        if (this.cropContent == null || this.content == null || imageRect.isEmpty() || cropContent.isTouchDisabled()) {
            return false;
        }

        CropContent scale = this.cropContent;

        boolean consume = false;
        int action = event.getActionMasked();

        // getActionIndex gives a pointer index; for ACTION_MOVE it is 0, so moves follow the first
        // pointer.
        final int pointId = event.getActionIndex();
        final float x = event.getX(pointId);
        final float y = event.getY(pointId);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.touchState = 1;
                this.touchX = x;
                this.touchY = y;
                // 0 means a pan; hitTestCorner may replace it with a handle action, and the value
                // stays 0 when corners are disabled.
                this.touchedPoint = 0;

                if (!scale.isCornerDisabled()) {
                    this.touchedPoint = hitTestCorner(x, y);
                }

                // The content is notified before the image bounds are recomputed, so the drag
                // starts from the current image rect and insets.
                scale.onTouchStart();
                // 计算控制范围
                updateCropImageRect();

                consume = true;
                break;
            case MotionEvent.ACTION_MOVE:
                int state = this.touchState;
                if (1 == state) {
                    // 拖动位移
                    if (this.touchedPoint == 0) {
                        // The delta is measured from the previous event, because touchX and touchY
                        // advance after every move.
                        scale.moveImage(x - this.touchX, y
                                - this.touchY);
                    } else if (this.touchedPoint >= 1005 && this.touchedPoint <= 1008) {
                        // One branch below always matches, since touchedPoint is within 1005 to
                        // 1008, so the defaults -1 and 1.0 never reach calcScaledPosition or
                        // previewScale.
                        int customOp = -1;
                        float newScale = 1.0f;
                        // 将屏幕上的位移还原到未旋转的内容坐标中
                        float[] delta = new float[]{x - this.touchX, y - this.touchY};
                        // Rotating by -baseRotate puts the drag along the box's own axes; with a
                        // 90 degree box, a screen drag of (0, 10) becomes (10, 0).
                        Matrix deltaMatrix = new Matrix();
                        deltaMatrix.setRotate(-1 * this.baseRotate);
                        deltaMatrix.mapVectors(delta);
                        float dx = delta[0];
                        float dy = delta[1];
                        if (1005 == touchedPoint) {
                            customOp = 106;
                            // The width and height ratios are averaged. For a 200x100 box,
                            // dragging top-left by dx = -20 and dy = -10 gives (220/200 + 110/100)
                            // / 2 = 1.1.
                            newScale = ((-dx + this.baseWidth) / this.baseWidth
                                    + (-dy + this.baseHeight) / this.baseHeight) / 2;
                        } else if (1006 == touchedPoint) {
                            customOp = 107;
                            newScale = ((dx + this.baseWidth)  / this.baseWidth
                                    + (-dy + this.baseHeight) / this.baseHeight) / 2;
                        } else if (1007 == touchedPoint) {
                            customOp = 108;
                            newScale = ((-dx + this.baseWidth) / this.baseWidth
                                    + (dy + this.baseHeight) / this.baseHeight) / 2;
                        } else if (1008 == touchedPoint) {
                            customOp = 109;
                            newScale = ((dx + this.baseWidth) / this.baseWidth
                                    + (dy + this.baseHeight) / this.baseHeight) / 2;
                        }

                        // Each side is kept at least 30. For content of 100x40 and newScale 0.5,
                        // the width becomes 50 and the height is raised from 20 to 30, so
                        // imageScale = max(0.5, 0.75) = 0.75.
                        float newWidth = 12f * 2.5f;
                        float newHeight = 12f * 2.5f;

                        if (scale.getContentWidth() * newScale > newWidth) {
                            newWidth = scale.getContentWidth() * newScale;
                        }

                        if (scale.getContentHeight() * newScale > newHeight) {
                            newHeight = scale.getContentHeight() * newScale;
                        }

                        float imageScale = Math.max(newWidth / scale.getContentWidth(), newHeight / scale.getContentHeight());

                        // 判断是否要更新图片尺寸,如果更新那么图片移动范围必须要重新估算
                        boolean changeAction = true;
                        // changeAction becomes false when the resized box at the returned top-left
                        // would cross imageRect on the sides the dragged corner moves toward.
                        float[] newScaleLeftTop = scale.calcScaledPosition(customOp, newWidth, newHeight);
                        if (1005 == touchedPoint) {
                            changeAction = !(newScaleLeftTop[0] < imageRect.left || newScaleLeftTop[1] < imageRect.top);
                        } else if (1006 == touchedPoint) {
                            changeAction = !(newScaleLeftTop[0] + newWidth > imageRect.right || newScaleLeftTop[1] < imageRect.top);
                        } else if (1007 == touchedPoint) {
                            changeAction = !(newScaleLeftTop[0] < imageRect.left || newScaleLeftTop[1] + newHeight > imageRect.bottom);
                        } else if (1008 == touchedPoint) {
                            changeAction = !(newScaleLeftTop[0] + newWidth > imageRect.right || newScaleLeftTop[1] + newHeight > imageRect.bottom);
                        }

                        // 预览更新尺寸信息
                        this.cropContent.previewScale(customOp, imageScale, imageScale);

                        // When the box stays inside the image, the image scale is compensated so
                        // its on-screen width stays imageRect.width(). It is then offset so the
                        // inset on the side opposite the dragged corner keeps its pre-drag value,
                        // converted to image units by dividing by baseScale; otherwise only
                        // previewScale applies.
                        if (changeAction) {
                            // This is the fit scale that covers the new content box; a 1000x500
                            // bitmap in a 200x150 box gives max(0.2, 0.3) = 0.3.
                            float baseScale = Math.max(scale.getContentWidth() / (float) content.getWidth(), scale.getContentHeight()
                                    / (float) content.getHeight());
                            float curWidth = content.getWidth() * baseScale;
                            newScale = imageRect.width() / curWidth / scale.getImageScale();
                            scale.scaleImage(newScale);

                            float fixedDistW;
                            float curDistW;
                            if (1005 == touchedPoint || 1007 == touchedPoint) {
                                curDistW = insetsOfContentRect[2];
                                fixedDistW = (imageRect.width() - scale.getContentWidth()) / 2f;
                            } else {
                                curDistW = (imageRect.width() - scale.getContentWidth()) / 2f;
                                fixedDistW = insetsOfContentRect[0];
                            }
                            float imageOffsetX = (curDistW - fixedDistW) / baseScale;

                            float fixedDistH;
                            float curDistH;
                            if (1005 == touchedPoint || 1006 == touchedPoint) {
                                curDistH = insetsOfContentRect[3];
                                fixedDistH = (imageRect.height() - scale.getContentHeight()) / 2f;
                            } else {
                                curDistH = (imageRect.height() - scale.getContentHeight()) / 2f;
                                fixedDistH = insetsOfContentRect[1];
                            }
                            float imageOffsetY = (curDistH - fixedDistH) / baseScale;

                            scale.offsetImage(imageOffsetX, imageOffsetY);
                        }

                        // The box is re-read from the content after the preview, keeping the
                        // rotation, which also refreshes the handle frames and the mask.
                        setCropBounds(scale.getContentPosX(), scale.getContentPosY(), scale.getContentWidth(), scale.getContentHeight(), baseRotate);
                    }

                    this.touchX = x;
                    this.touchY = y;
                    // Recomputed so the next move checks against the image rect after this step.
                    updateCropImageRect();
                } else if (2 == state) {
                    // 多指缩放
                    float space = PointerSpacing.getSpacing(event);
                    // A spacing of 150 after 100 scales the image by 1.5.
                    float newScale = space / this.touchSpace;
                    scale.scaleImage(newScale);
                    this.touchSpace = space;
                }
                consume = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Lifting any pointer ends the gesture; later moves from a remaining finger do
                // nothing until a new ACTION_DOWN.
                this.touchState = 0;
                scale.onTouchEnd();
                consume = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to pinch; touchedPoint is kept but unused while the
                // state is 2.
                this.touchState = 2;
                this.touchSpace = PointerSpacing.getSpacing(event);
                consume = true;
                break;
            default:
                // ACTION_CANCEL lands here, so it neither resets touchState nor calls onTouchEnd.
                consume = true;
                break;
        }
        return consume;
    }

    /**
     * 检测是否按下裁剪区
     *
     * @return 0未按下任何控制点, 其他control的配置
     */
    private int hitTestCorner(float x, float y) {
        int touchedCorner = 0;

        float[] touch = new float[2];
        touch[0] = x;
        touch[1] = y;

        // The inverse rotation uses the same pivot as dispatchDraw, so the touch can be tested
        // against the unrotated frames.
        Matrix touchMatrix = new Matrix();
        // 还原模板中按下位置的坐标点
        touchMatrix.setRotate(-1 * this.baseRotate, this.baseX + this.baseWidth / 2f,
                this.baseY + this.baseHeight / 2f);
        touchMatrix.mapPoints(touch);

        // Returns 0 when setAlphaAreaCornerVisible(false) has hidden the handles.
        if (controlable && corners != null && corners.size() > 0) {
            for (AlphaArea corner : corners) {
                Rect frame = corner.frame;
                if (frame != null && !frame.isEmpty()
                        && frame.contains((int) touch[0], (int) touch[1])) {
                    touchedCorner = corner.action;
                    break;
                }
            }
        }

        return touchedCorner;
    }

    // 更新裁剪图片区域及其与内容区域的边距信息
    private void updateCropImageRect() {
        if (content == null || this.cropContent == null) {
            return;
        }

        CropContent scale = this.cropContent;

        // The fit scale covers the content box, the image is centred on it, and then it is shifted
        // by imagePos times sx. A 400x200 bitmap in a 100x100 box with imageScale 1 and zero
        // position gives sx 0.5 and a 200x100 image at contentX - 50, with insets 50, 0, 50 and 0.
        float sx = Math.max(scale.getContentWidth() / (float) content.getWidth(), scale.getContentHeight()
                / content.getHeight());
        float curWidth = content.getWidth() * sx * scale.getImageScale();
        float curHeith = content.getHeight() * sx * scale.getImageScale();
        float curDx = scale.getContentPosX()
                - (curWidth - scale.getContentWidth()) / 2f + sx * scale.getImagePosX();
        float curDy = scale.getContentPosY()
                - (curHeith - scale.getContentHeight()) / 2f + sx * scale.getImagePosY();

        imageRect.set(curDx, curDy, curDx
                + curWidth, curDy + curHeith);

        this.insetsOfContentRect[0] = this.cropContent.getContentPosX() - this.imageRect.left;
        this.insetsOfContentRect[1] = this.cropContent.getContentPosY() - this.imageRect.top;
        this.insetsOfContentRect[2] = curWidth - this.cropContent.getContentWidth() - this.insetsOfContentRect[0];
        this.insetsOfContentRect[3] = curHeith - this.cropContent.getContentHeight() - this.insetsOfContentRect[1];
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Reacts only when this view itself becomes visible and a parent layout has been set.
        if (changedView == this && mParentEditLayout != null && visibility == View.VISIBLE) {
            // 显示时将自身、自定义容器和恢复尺寸按钮置于顶层
            bringToFront();
            mParentEditLayout.getCustomContainerLayout().bringToFront();
            mParentEditLayout.getResumeSizeBtn().bringToFront();
        }
    }

    /**
     * A null bitmap is ignored, and the previous mask is kept.
     */
    public void setAlphaAreaBitmap(Bitmap maskBitmap) {
        if (maskBitmap == null) {
            return;
        }
        this.maskBitmap = maskBitmap;
        updateAlphaArea();
    }

    public void setAlphaAreaCornerVisible(boolean visible) {
        // Controls both the drawing and the hit-testing of handles; it does not invalidate, so the
        // drawing changes on the next redraw.
        this.controlable = visible;
    }

    public void setParentEditLayout(CanvasEditLayout editLayout) {
        mParentEditLayout = editLayout;
    }
}
