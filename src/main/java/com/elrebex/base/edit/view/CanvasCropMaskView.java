/*
 * Overlays a crop frame on an image being edited: it keeps the frame's position, size and
 * rotation, draws handle drawables around it, masks its background to the frame, and turns touches
 * into calls on a ContentTransformLayout. A touch on a handle resizes the frame through
 * resizeContent, then rescales and repositions the image so its displayed width and its offset
 * from the fixed side carry over; a touch elsewhere pans the image, and a second finger
 * pinch-scales it. After each change setCropRect copies the frame back, recomputing handle bounds
 * and the mask matrix, and updateImageRect refreshes the cached image rectangle and edge offsets
 * that the next drag step reads. Touches are refused until setCropContent has supplied a layout
 * holding a bitmap.
 */
package com.elrebex.base.edit.view;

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

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CanvasCropMaskView extends View {
    /**
     * Lower bound for each side of the frame during a handle drag; dispatchDraw hides handles only
     * below the same value of 30, so a clamped frame still shows them.
     */
    private final float minContentSize = 30;

    private CanvasEditLayout parentEditLayout;
    /**
     * Kept in insertion order; hitTestArea returns the first visible handle whose enlarged bounds
     * contain the touch, so corners, added first, win where they overlap an edge bar.
     */
    private List<EditIcon> alphaAreas;

    private MaskedDrawable maskDrawable = null;
    private ContentTransformLayout cropContent = null;
    private int cropMode = 1; // 0: 等比缩放, 1: 自由裁剪

    private Bitmap imageBitmap = null;
    private RectF imageRect = null;
    private float[] imageOffset = null; // 裁剪框内的图片和裁剪框的偏移量(left,top,right, bottom), 可能为负值，裁剪框大于图片的时候，被split了
    private Bitmap alphaAreaBitmap = null;

    private float cropX = 0; // 裁剪区域相对于父View的位置(已考虑缩放)
    private float cropY = 0;
    private float cropWidth = 0; // 裁剪区域的大小（已考虑缩放）
    private float cropHeight = 0;
    private float cropRotation = 0;  // 裁剪区域的旋转角度

    private int touchMode = 0; // 0: 无, 1: 单指平移/拖动, 2: 双指缩放
    private float lastTouchX = 0;
    private float lastTouchY = 0;
    /**
     * Spacing at the previous pinch step; it is reset on each ACTION_POINTER_DOWN, so the first
     * move's factor is relative to the spacing when the second finger landed.
     */
    private float lastSpacing = 1;

    /**
     * Target chosen on ACTION_DOWN: 0 pans the image, 1001 to 1008 is the dragged handle; -1 holds
     * only before the first touch.
     */
    private int dragType = -1;
    /**
     * Gates both drawing and hit testing of every handle; when false, every single-finger touch
     * pans.
     */
    private boolean allAlphaAreaCornersVisible = true;

    public CanvasCropMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanvasCropMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        maskDrawable = new MaskedDrawable(getBackground());
        setBackground(maskDrawable);

        // 拖动类型: 1001左 1002上 1003右 1004下 1005左上 1006右上 1007左下 1008右下
        addAlphaArea(68, 68, R.drawable.edit_lt_corner, Gravity.LEFT | Gravity.TOP, new int[]{-10, -10}, 1005);
        addAlphaArea(68, 68, R.drawable.edit_lb_corner, Gravity.LEFT | Gravity.BOTTOM, new int[]{-10, 10}, 1007);
        addAlphaArea(68, 68, R.drawable.edit_rt_corner, Gravity.RIGHT | Gravity.TOP, new int[]{10, -10}, 1006);
        addAlphaArea(68, 68, R.drawable.edit_rb_corner, Gravity.RIGHT | Gravity.BOTTOM, new int[]{10, 10}, 1008);
        addAlphaArea(66, 16, R.drawable.edit_horizontal_line_2, Gravity.CENTER_HORIZONTAL | Gravity.TOP, new int[]{0, 15}, 1002);
        addAlphaArea(16, 66, R.drawable.edit_vertical_line_2, Gravity.LEFT | Gravity.CENTER_VERTICAL, new int[]{15, 0}, 1001);
        addAlphaArea(66, 16, R.drawable.edit_horizontal_line_2, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, new int[]{0, -15}, 1004);
        addAlphaArea(16, 66, R.drawable.edit_vertical_line_2, Gravity.RIGHT | Gravity.CENTER_VERTICAL, new int[]{-15, 0}, 1003);

        imageRect = new RectF();
        imageOffset = new float[]{0, 0, 0, 0};
        // Runs after the handles exist, since setAlphaAreaEnabled only changes icons already in
        // the list.
        setCropMode(1);
    }

    public void setParentEditLayout(CanvasEditLayout parentLayout) {
        this.parentEditLayout = parentLayout;
    }

    /**
     * Bounds stay unset until the next setCropRect, and hitTestArea and dispatchDraw skip a handle
     * whose bounds are null or empty.
     */
    public void addAlphaArea(int width, int height, int src, int gravity, int[] offset, int dragType) {
        if (alphaAreas == null) {
            alphaAreas = new ArrayList<>();
        }

        EditIcon alphaArea = new EditIcon(width, height, getContext().getResources().getDrawable(src), gravity, dragType);
        if (offset != null) {
            alphaArea.setOffset(offset[0], offset[1]);
        }
        alphaAreas.add(alphaArea);
    }

    public void setCropContent(ContentTransformLayout cropContent) {
        if (null == cropContent) {
            return;
        }

        this.cropContent = cropContent;
        imageBitmap = this.cropContent.getImageBitmap();
        if (null != imageBitmap) {
            updateImageRect();
        }
    }

    /**
     * Only the first handle with the given type changes, since the loop breaks on a match; an
     * unknown type changes nothing.
     */
    public void setAlphaAreaEnabled(int dragType, boolean enable) {
        if (alphaAreas == null) {
            return;
        }

        for (EditIcon alphaArea : alphaAreas) {
            if (alphaArea.type == dragType) {
                alphaArea.visible = enable;
                break;
            }
        }
    }

    // 设置裁剪区域的坐标以及大小(已考虑缩放)
    public void setCropRect(float x, float y, float width, float height, float rotation) {
        // A frame with zero or negative width or height is dropped, leaving the previous frame,
        // handles and mask.
        if (width <= 0 || height <= 0) {
            return;
        }

        cropX = x;
        cropY = y;
        cropWidth = width;
        cropHeight = height;
        cropRotation = rotation;

        if (null != alphaAreas) {
            // Handle bounds are computed in the unrotated frame, truncated to whole pixels;
            // dispatchDraw applies the rotation and hitTestArea undoes it for touches.
            Rect cropBounds = new Rect((int) x, (int) y, (int) (x + width), (int) (y + height));
            for (EditIcon alphaArea : alphaAreas) {
                alphaArea.bounds = alphaArea.computeBounds(cropBounds, 1 / getScaleX());
            }
        }

        updateMaskDrawable();
    }

    // 判断点击位置并返回对应的编辑操作类型, 此处的点击位置是已考虑缩放后的,需先转换到View内部坐标系里面进行处理
    private int hitTestArea(float x, float y) {
        // 转换到View坐标系里
        float[] pts = new float[]{x, y};
        Matrix m = new Matrix();
        // Rotating by the negative frame angle about the frame centre maps the touch into the
        // unrotated frame where handle bounds live; with a 90 degree frame, a touch on the
        // visually top edge lands on the left edge bar.
        m.setRotate(-1 * cropRotation, cropX + cropWidth / 2.0f, cropY + cropHeight / 2.0f);
        m.mapPoints(pts);

        // Each touch area grows by 5 dp on every side, so bounds 20 pixels wide accept touches
        // across 20 plus twice the offset.
        int offset = DisplayUtils.dpToPx(5);
        if (allAlphaAreaCornersVisible) {
            if (alphaAreas != null) {
                for (EditIcon alphaArea : alphaAreas) {
                    if (!alphaArea.visible) {
                        continue;
                    }

                    Rect bounds = alphaArea.bounds;
                    if (bounds == null || bounds.isEmpty()) {
                        continue;
                    }

                    // 可触摸区域外扩一点，方便点到
                    Rect touchBounds = new Rect(bounds);
                    touchBounds.inset(-offset, -offset);
                    if (touchBounds.contains((int) pts[0], (int) pts[1])) {
                        return alphaArea.type;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Places the whole image in the parent's coordinates from the content box, image scale and
     * image position; e.g. a 100 by 50 bitmap in a 200 by 200 frame gets fitSize max(2, 4) = 4, so
     * at image scale 1 it covers 400 by 200, and at image position 0 its left edge is 100 left of
     * the frame, giving offsets 100, 0, 100, 0.
     */
    private void updateImageRect() {
        if (null == imageBitmap || null == cropContent) {
            return;
        }

        float fitSize = 1.0f;
        float scaleW = cropContent.getContentWidth() / imageBitmap.getWidth();
        float scaleH = cropContent.getContentHeight() / imageBitmap.getHeight();
        fitSize = Math.max(scaleW, scaleH);
        float imageWidth = cropContent.getImageScale() * fitSize * imageBitmap.getWidth();
        float imageHeight = cropContent.getImageScale() * fitSize * imageBitmap.getHeight();

        // Image position is in bitmap units times fitSize, measured from the centred placement, so
        // position 0 centres the image on the frame.
        float imageLeft = cropContent.getContentPosX() - ((imageWidth - cropContent.getContentWidth()) / 2 - cropContent.getImagePosX() * fitSize);
        float imageTop = cropContent.getContentPosY() - ((imageHeight - cropContent.getContentHeight()) / 2 - cropContent.getImagePosY() * fitSize);
        imageRect.set(imageLeft, imageTop, imageLeft + imageWidth, imageTop + imageHeight);

        // Left
        imageOffset[0] = cropContent.getContentPosX() - imageLeft;
        // Top
        imageOffset[1] = cropContent.getContentPosY() - imageTop;
        // Right
        imageOffset[2] = imageWidth - cropContent.getContentWidth() - imageOffset[0];
        // Bottom
        imageOffset[3] = imageHeight - cropContent.getContentHeight() - imageOffset[1];
    }

    private void updateMaskDrawable() {
        if (maskDrawable == null) {
            return;
        }
        maskDrawable.setMask(alphaAreaBitmap);

        Matrix maskMatrix = new Matrix();
        // 考虑保存Mask的图片大小和当前的裁剪区域大小不一致的情况，所以需要对Mask进行缩放
        if (null != alphaAreaBitmap) {
            // e.g. a 100 by 100 mask over a 200 by 50 frame is scaled by 2 and 0.5.
            maskMatrix.postScale(cropWidth / alphaAreaBitmap.getWidth(), cropHeight / alphaAreaBitmap.getHeight());
        }
        // Mask的旋转矩阵
        maskMatrix.postRotate(cropRotation, cropWidth / 2.0f, cropHeight / 2.0f);
        // Mask的平移矩阵
        maskMatrix.postTranslate(cropX, cropY);
        // Post-concatenation applies scale, then rotation about the frame's own centre, then the
        // move to the frame's corner, so the mask is rotated in frame-local coordinates before
        // being placed.
        maskDrawable.setMaskMatrix(maskMatrix);
        maskDrawable.invalidateSelf();
    }

    public void setAllAlphaAreaCornerVisible(boolean visible) {
        this.allAlphaAreaCornersVisible = visible;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (null == cropContent) {
            return;
        }
        // 多个Group不显示编辑框
        if (cropContent.hasGroup()) {
            return;
        }

        // 大小小于30时编辑框不显示
        if (cropContent.getContentWidth() < 30.0f || cropContent.getContentHeight() < 30.0f) {
            return;
        }

        if (!allAlphaAreaCornersVisible || alphaAreas == null) {
            return;
        }

        // 按裁剪区域的旋转角度绘制编辑框
        Matrix drawMatrix = new Matrix();
        // Rotating the canvas about the frame centre draws handles, whose bounds are in the
        // unrotated frame, along the rotated frame.
        drawMatrix.postRotate(cropRotation, cropX + cropWidth / 2.0f, cropY + cropHeight / 2.0f);
        canvas.concat(drawMatrix);

        for (EditIcon alphaArea : alphaAreas) {
            if (alphaArea.drawable == null) {
                continue;
            }

            Rect bounds = alphaArea.bounds;
            if (bounds == null || bounds.isEmpty()) {
                continue;
            }

            if (alphaArea.visible) {
                alphaArea.drawable.setBounds(alphaArea.bounds);
                alphaArea.drawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false refuses the gesture while there is no content, no bitmap, an empty image
        // rectangle or a running animation; refused on ACTION_DOWN, the view gets no further
        // events of that gesture.
        if (null == cropContent || null == imageBitmap || imageRect.isEmpty() || cropContent.isImageAnimating()) {
            return false;
        }

        final int action = event.getActionMasked();
        // Coordinates come from the pointer that caused the action; for ACTION_MOVE the action
        // index is 0, so drags follow the first pointer.
        final int index = event.getActionIndex();
        float curX = event.getX(index);
        float curY = event.getY(index);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touchMode = 1;
                lastTouchX = curX;
                lastTouchY = curY;
                // Panning is the default; with a group on the layout no handle is hit-tested,
                // leaving only panning and pinching.
                dragType = 0;
                if (!cropContent.hasGroup()) {
                    dragType = hitTestArea(curX, curY);
                }
                // 手指按下时，图片也可能会移动
                cropContent.requestImageFit();
                updateImageRect();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                //多指触摸
                touchMode = 2;
                lastSpacing = MultiTouchUtils.distance(event);
                break;
            }
            // Lifting any finger, even one of two, ends the gesture: with touchMode 0 later moves
            // do nothing until the next ACTION_DOWN, and the image is fitted again.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = 0;
                cropContent.fitImage(true);
                break;
            case MotionEvent.ACTION_MOVE: {
                if (1 == touchMode) {
                    //单指操作
                    if (0 == dragType) {
                        //平移
                        cropContent.translateImage(curX - lastTouchX, curY - lastTouchY);
                    } else if (dragType >= 1001 && dragType <= 1008) {
                        // 缩放类型: 102左 103上 104右 105下 106左上 107右上 108左下 109右下
                        int type = -1;
                        float scaleW = 1;
                        float scaleH = 1;

                        Matrix matrix = new Matrix();
                        matrix.postRotate(-1 * cropRotation, cropX + cropWidth / 2.0f, cropY + cropHeight / 2.0f);
                        matrix.postTranslate(-1 * cropX, -1 * cropY);
                        // Current and last touch both go through the inverse rotation and a shift
                        // to the frame corner, so deltas run along the frame's own axes.
                        float[] pt = new float[]{curX, curY, lastTouchX, lastTouchY};
                        matrix.mapPoints(pt);
                        if (1002 == dragType) {
                            type = 103;
                            // Dragging the top edge up grows the height by last y minus current y;
                            // a 200 high frame dragged up by 10 gives 210 / 200 = 1.05.
                            scaleH = (cropHeight + (pt[3] - pt[1])) / cropHeight;
                        } else if (1004 == dragType) {
                            type = 105;
                            scaleH = (cropHeight + (pt[1] - pt[3])) / cropHeight;
                        } else if (1001 == dragType) {
                            type = 102;
                            scaleW = (cropWidth + (pt[2] - pt[0])) / cropWidth;
                        } else if (1003 == dragType) {
                            type = 104;
                            // Right and bottom sides grow with current minus last, left and top
                            // with last minus current; an axis the handle doesn't move keeps ratio
                            // 1.
                            scaleW = (cropWidth + (pt[0] - pt[2])) / cropWidth;
                        } else if (1005 == dragType) {
                            type = 106;
                            scaleW = (cropWidth + (pt[2] - pt[0])) / cropWidth;
                            scaleH = (cropHeight + (pt[3] - pt[1])) / cropHeight;
                        } else if (1006 == dragType) {
                            type = 107;
                            scaleW = (cropWidth + (pt[0] - pt[2])) / cropWidth;
                            scaleH = (cropHeight + (pt[3] - pt[1])) / cropHeight;
                        } else if (1007 == dragType) {
                            type = 108;
                            scaleW = (cropWidth + (pt[2] - pt[0])) / cropWidth;
                            scaleH = (cropHeight + (pt[1] - pt[3])) / cropHeight;
                        } else if (1008 == dragType) {
                            type = 109;
                            scaleW = (cropWidth + (pt[0] - pt[2])) / cropWidth;
                            scaleH = (cropHeight + (pt[1] - pt[3])) / cropHeight;
                        }

                        // 对裁剪区域的宽高进行限制
                        float curWidth = 0f;
                        float curHeight = 0f;
                        if (cropMode == 0) {
                            // Proportional mode applies the average of both ratios to both sides,
                            // e.g. 1.05 and 1 give 1.025, keeping the aspect ratio.
                            float maxScale = (scaleW + scaleH) / 2;
                            curWidth = (cropContent.getContentWidth() * maxScale < minContentSize) ? minContentSize : cropContent.getContentWidth() * maxScale;
                            curHeight = (cropContent.getContentHeight() * maxScale < minContentSize) ? minContentSize : cropContent.getContentHeight() * maxScale;
                        } else {
                            // Each new side is floored at minContentSize; a 40 wide frame at
                            // scaleW 0.5 gives 20, raised to 30.
                            curWidth = (cropContent.getContentWidth() * scaleW < minContentSize) ? minContentSize : cropContent.getContentWidth() * scaleW;
                            curHeight = (cropContent.getContentHeight() * scaleH < minContentSize) ? minContentSize : cropContent.getContentHeight() * scaleH;
                        }

                        // Clamping can change the sides unequally, so mode 0 reapplies the larger
                        // resulting ratio to both; a 40 by 100 frame at 0.5 gives sides 30 and 50,
                        // ratios 0.75 and 0.5, and 0.75 is used for both.
                        if (cropMode == 0) {
                            //刚体模式只能通过四个角进行对局进行拖动编辑
                            float contentScale = Math.max(curWidth / cropContent.getContentWidth(), curHeight / cropContent.getContentHeight());
                            cropContent.resizeContent(type, contentScale, contentScale);
                        } else {
                            float contentScaleW = curWidth / cropContent.getContentWidth();
                            float contentScaleH = curHeight / cropContent.getContentHeight();
                            if (dragType >= 1001 && dragType <= 1004) {
                                cropContent.resizeContent(type, contentScaleW, contentScaleH);
                            } else if (1005 == dragType) {
                                // Corner drags in free mode become two one-axis resizes,
                                // horizontal then vertical, using the side codes of the corner's
                                // two sides.
                                cropContent.resizeContent(102, contentScaleW, 1);
                                cropContent.resizeContent(103, 1, contentScaleH);
                            } else if (1006 == dragType) {
                                cropContent.resizeContent(104, contentScaleW, 1);
                                cropContent.resizeContent(103, 1, contentScaleH);
                            } else if (1007 == dragType) {
                                cropContent.resizeContent(102, contentScaleW, 1);
                                cropContent.resizeContent(105, 1, contentScaleH);
                            } else if (1008 == dragType) {
                                cropContent.resizeContent(104, contentScaleW, 1);
                                cropContent.resizeContent(105, 1, contentScaleH);
                            }
                        }

                        // 裁剪框当前大小和图片显示大小的比例
                        float imageScale = 1.0f;
                        float fitSize = 1.0f;
                        float scaleW1 = cropContent.getContentWidth() / imageBitmap.getWidth();
                        float scaleH1 = cropContent.getContentHeight() / imageBitmap.getHeight();
                        fitSize = Math.max(scaleW1, scaleH1);
                        // imageRect still holds the image from before this resize, so the factor
                        // is its displayed width over the width at the new fitSize; 400 wide, a
                        // 100 wide bitmap and a new fitSize of 5 at image scale 1 give 400 / 500 =
                        // 0.8.
                        imageScale = imageRect.width() / (fitSize * imageBitmap.getWidth()) / cropContent.getImageScale();
                        cropContent.scaleImage(imageScale);

                        // 更新裁剪框的大小后，更新图片偏移信息，使其和原来保持一致
                        float offsetX = ((dragType == 1001 || dragType == 1005 || dragType == 1007) ? (imageOffset[2] - (imageRect.width() - cropContent.getContentWidth()) / 2) : ((imageRect.width() - cropContent.getContentWidth()) / 2 - imageOffset[0])) / fitSize;
                        // Both offsets invert updateImageRect's formula, left offset = (imageW -
                        // contentW) / 2 - position * fitSize: drags moving the left side keep the
                        // right offset and others keep the left one, likewise top drags keep the
                        // bottom offset; image 400, new frame 180, right offset 100 gives (100 -
                        // 110) / fitSize.
                        float offsetY = ((dragType == 1002 || dragType == 1005 || dragType == 1006) ? (imageOffset[3] - (imageRect.height() - cropContent.getContentHeight()) / 2) : ((imageRect.height() - cropContent.getContentHeight()) / 2 - imageOffset[1])) / fitSize;
                        cropContent.setImagePositionAndNotify(offsetX, offsetY);
                        // 设置裁剪框的位置和大小
                        setCropRect(cropContent.getContentPosX(), cropContent.getContentPosY(), cropContent.getContentWidth(), cropContent.getContentHeight(), cropRotation);
                    }
                    // Last touch advances on every move, so each step uses only the delta since
                    // the previous event.
                    lastTouchX = curX;
                    lastTouchY = curY;
                    updateImageRect();
                } else if (2 == touchMode) {
                    float currentSpacing = MultiTouchUtils.distance(event);
                    // Relative factor per step: spacing 100 then 120 scales by 1.2.
                    float scaleFactor = currentSpacing / lastSpacing;
                    cropContent.scaleImage(scaleFactor);
                    lastSpacing = currentSpacing;
                }
                break;
            }
        }

        return true;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Reacts only to this view's own visibility; on becoming visible it is raised, then the
        // custom container and resize button above it, leaving the button on top.
        if (changedView == this && parentEditLayout != null) {
            if (visibility == View.VISIBLE) {
                bringToFront();
                View customContainerView = parentEditLayout.getCustomContainerLayout();
                customContainerView.bringToFront();
                View resizeSizeBtn=parentEditLayout.getResumeSizeBtn();
                resizeSizeBtn.bringToFront();
            }
        }
    }

    /**
     * A null bitmap is ignored, so an existing mask is never cleared here.
     */
    public void setAlphaAreaBitmap(Bitmap alphaAreaBitmap) {
        if (null == alphaAreaBitmap) {
            return;
        }
        this.alphaAreaBitmap = alphaAreaBitmap;
        updateMaskDrawable();
    }

    // 设置裁剪模式，0为等比缩放只显示四个角，1为自由裁剪同时显示四条边
    public void setCropMode(int mode) {
        // Other values are ignored; edge bars 1001 to 1004 show only in free mode, while the four
        // corners are enabled in both.
        if (mode != 0 && mode != 1) {
            return;
        }
        cropMode = mode;

        setAlphaAreaEnabled(1001, cropMode == 1);
        setAlphaAreaEnabled(1002, cropMode == 1);
        setAlphaAreaEnabled(1003, cropMode == 1);
        setAlphaAreaEnabled(1004, cropMode == 1);

        setAlphaAreaEnabled(1005, true);
        setAlphaAreaEnabled(1006, true);
        setAlphaAreaEnabled(1007, true);
        setAlphaAreaEnabled(1008, true);

        invalidate();
    }

    // 设置裁剪框的大小比例
    public void setCropRatio(float ratio) {
        if (null == cropContent || ratio <= 0) {
            return;
        }

        if (getVisibility() != View.VISIBLE) {
            return;
        }

        if (cropContent.hasGroup()) {
            return;
        }

        // 以较长边为基准，按比例计算另一边的大小
        float contentWidth = Math.max(cropContent.getContentWidth(), cropContent.getContentHeight());
        // A 300 by 200 frame becomes 150 by 300 at ratio 0.5, or 300 by 150 at ratio 2.
        float contentHeight = contentWidth;
        if (ratio < 1) {
            contentWidth = contentWidth * ratio;
        } else {
            contentHeight = contentWidth / ratio;
        }
        // 计算裁剪框的左顶点，并更新
        float[] pos = cropContent.computeHandlePosition(101, contentWidth, contentHeight);
        cropContent.setContentPositionAndNotify(pos[0], pos[1]);
        cropContent.setContentSizeAndNotify(contentWidth, contentHeight);
        cropContent.fitImage(false);
        // 设置裁剪框的位置和大小
        setCropRect(cropContent.getContentPosX(), cropContent.getContentPosY(), cropContent.getContentWidth(), cropContent.getContentHeight(), cropRotation);
        updateImageRect();
    }
}
