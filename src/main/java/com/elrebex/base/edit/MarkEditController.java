/*
 * Controls one mark element on the canvas editor, keeping its CanvasMarkContent (transform, style,
 * image, opacity) in step with a ContentTransformLayout edit view and a MarkView. The model stores
 * positions and sizes in stage units, while the view works in pixels equal to stage units times
 * mEditStage.getScale(). The setters scale values up for the view and route them through the
 * onView* callbacks, which divide the scale back out into the model. renderEditView rebuilds the
 * whole view from the model. Style and image changes can be reported through pushElementChange,
 * and a finished drag or resize is pushed to the stage as a TransformAnimation built from a
 * snapshot taken when it started.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.edit.model.CanvasMarkContent;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.view.ContentTransformLayout;
import com.elrebex.base.edit.view.MarkView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import app.animation.TransformAnimation;

public class MarkEditController extends EditElement implements ContentTransformLayout.TransformListener, ContentTransformLayout.FunctionListener {
    private final String tag = getClass().getName();
    private MarkView markView;
    private Bitmap markBitmap = null;
    /**
     * Clone of the transform taken in onViewTransformStart and compared in onViewTransformEnd; it
     * stays null until the first transform begins.
     */
    private CanvasTransform transformSnapShot = null;

    public MarkEditController(Context context, CanvasEditController editStage) {
        super(context, editStage, TYPE_ELEMENT_MARK);

        markView = new MarkView(context);
        // Eight handles go at the corners and edge midpoints, plus a rotate handle at bottom
        // center shifted by the given offset; each handle carries its own trailing code.
        mEditView.addAuxiliary(68, 68, R.drawable.edit_circle, Gravity.LEFT | Gravity.TOP, null, 106);
        mEditView.addAuxiliary(68, 68, R.drawable.edit_circle, Gravity.LEFT | Gravity.BOTTOM, null, 108);
        mEditView.addAuxiliary(68, 68, R.drawable.edit_circle, Gravity.RIGHT | Gravity.TOP, null, 107);
        mEditView.addAuxiliary(68, 68, R.drawable.edit_circle, Gravity.RIGHT | Gravity.BOTTOM, null, 109);
        mEditView.addAuxiliary(75, 68, R.drawable.edit_horizontal_line, Gravity.CENTER_HORIZONTAL | Gravity.TOP, null, 103);
        mEditView.addAuxiliary(68, 68, R.drawable.edit_vertical_line, Gravity.LEFT | Gravity.CENTER_VERTICAL, null, 102);
        mEditView.addAuxiliary(75, 68, R.drawable.edit_horizontal_line, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, null, 105);
        mEditView.addAuxiliary(68, 75, R.drawable.edit_vertical_line, Gravity.RIGHT | Gravity.CENTER_VERTICAL, null, 104);
        mEditView.addAuxiliary(90, 90, R.drawable.edit_rotate, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, new int[]{0, -90}, 51);

        // Edits made on the view return to this controller through the onView* callbacks, which
        // keep the model current.
        mEditView.setTransformListener(this);
        mEditView.setFunctionListener(this);
    }

    @Override
    public void renderEditView() {
        // Nothing is drawn until the stage, the content and the mark view all exist.
        if (mEditStage == null || mContentData == null || markView == null)
            return;

        float scale = mEditStage.getScale();
        CanvasMarkContent markContentData = (CanvasMarkContent) mContentData;

        // Clearing first keeps repeated renders from stacking content views.
        mEditView.removeAllViews();
        mEditView.setContentView(markView);
        mEditView.setContentPosition(markContentData.transform.left * scale, markContentData.transform.top * scale);
        // Pixel size is base size times element scale times stage scale, so width 200, scaleX 1.5
        // and stage scale 0.5 give 150.
        mEditView.setContentSize(markContentData.transform.width * markContentData.transform.scaleX * scale, markContentData.transform.height * markContentData.transform.scaleY * scale);
        mEditView.setRotation(markContentData.transform.rotate);
        mEditView.setContentOpacity(markContentData.opacity);

        if (mCustomTopView != null) {
            mEditView.setForegroundView(mCustomTopView);
        }

        // Both calls pass false, so rebuilding the view records no change on the stage.
        updateMarkStyle(markContentData.style, false);
        loadMarkImage(markContentData.imageURI, false);

        // Blur and mosaic draw from the stage background, so the mark needs that bitmap plus its
        // own pixel offset and rotation to cover the right area.
        if (TextUtils.equals(markContentData.style, "blur") || TextUtils.equals(markContentData.style, "mosaic")) {
            updateBlurBackground();
            markView.setMarkOffset(markContentData.transform.left * scale, markContentData.transform.top * scale);
            markView.setMarkRotate(markContentData.transform.rotate);
        }
    }

    /**
     * 按比例缩放蒙版位置和尺寸，并加上偏移
     */
    public void applyScaledTransform(float sizeScale, float oldLeft, float oldTop) {
        // Left, top and both scales are multiplied by sizeScale and then the offsets are added, so
        // left 100, sizeScale 0.5 and oldLeft 20 give 70. setPosition and setScale then write the
        // results back into the model.
        if (mContentData == null) {
            return;
        }
        CanvasMarkContent contentData = (CanvasMarkContent) mContentData;
        setPosition(contentData.transform.left * sizeScale + oldLeft, contentData.transform.top * sizeScale + oldTop);
        setScale(contentData.transform.scaleX * sizeScale, contentData.transform.scaleY * sizeScale);
    }

    /**
     * 更新蒙版样式
     */
    public void updateMarkStyle(String markStyle, boolean pushCommand) {
        if (mContentData == null || markView == null)
            return;

        // An empty style leaves the current style and view untouched.
        if (TextUtils.isEmpty(markStyle))
            return;

        String oldStyle = ((CanvasMarkContent) mContentData).style;
        ((CanvasMarkContent) mContentData).style = markStyle;
        // "blur" maps to 1, "mosaic" to 2, and any other non-empty string to 0; the model keeps
        // the original string either way.
        int style = 0;
        if (TextUtils.equals(markStyle, "blur")) {
            style = 1;
        } else if (TextUtils.equals(markStyle, "mosaic")) {
            style = 2;
        }
        markView.setMarkStyle(style);

        if (pushCommand && mEditStage != null) {
            // The old and new style strings are reported only when the caller asks for it.
            mEditStage.pushElementChange(this, 16385, oldStyle, markStyle);
        }
    }

    /**
     * 更新蒙版图片
     */
    public void loadMarkImage(final String imageURI, final boolean pushCommand) {
        if (mContentData == null || markView == null)
            return;

        if (TextUtils.isEmpty(imageURI))
            return;

        // If the URI does not resolve to a path, the method stops and the model keeps its current
        // image.
        String imagePath = mEditStage.resolveImagePath(imageURI);
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        // The old URI is read before the asynchronous load, so the reported change holds the value
        // from before this call.
        final String oldImageURI = ((CanvasMarkContent) mContentData).imageURI;
        // Glide loads asynchronously, so the model URI, markBitmap and the view change only when
        // the bitmap arrives; if it never arrives, nothing changes.
        Glide.with(mContext)
                .asBitmap()
                .load(imagePath)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        ((CanvasPhotoContent) mContentData).imageURI = imageURI;
                        markBitmap = resource;
                        markView.setMarkBitmap(resource);

                        if (pushCommand && mEditStage != null) {
                            mEditStage.pushElementChange(MarkEditController.this, 16384, oldImageURI, imageURI);
                        }
                    }
                });
    }

    /**
     * 更新模糊/马赛克蒙版背景
     */
    public void updateBlurBackground() {
        if (markView == null) {
            return;
        }

        if (mEditStage == null || mEditStage.getBackgroundView() == null) {
            return;
        }

        CanvasMarkContent contentData = (CanvasMarkContent) mContentData;
        // Only blur and mosaic styles receive the rendered background bitmap.
        if (TextUtils.equals(contentData.style, "blur") || TextUtils.equals(contentData.style, "mosaic")) {
            Bitmap bitmap = mEditStage.getBackgroundView().getRenderBitmap();
            markView.setMarkBgBitmap(bitmap);
        }
    }

    @Override
    public void setPosition(float x, float y) {
        if (mContentData == null || mContentData.transform == null || mEditView == null)
            return;

        // The input is in stage units and is turned into pixels here. onViewPositionChanged
        // divides it back, so left 100 at scale 0.5 shows at 50 px and is stored as 100.
        float scale = mEditStage.getScale();
        x = x * scale;
        y = y * scale;

        onViewPositionChanged(x, y);
        mEditView.setContentPosition(x, y);
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        if (mContentData == null || mContentData.transform == null || mEditView == null)
            return;

        float scale = mEditStage.getScale();
        // Scale factors become pixel sizes here: scaleX 1.5 on width 200 at stage scale 0.5 gives
        // 150, and onViewDimensionChanged recovers 1.5 from that.
        scaleX = scaleX * mContentData.transform.width * scale;
        scaleY = scaleY * mContentData.transform.height * scale;

        onViewDimensionChanged(scaleX, scaleY);
        mEditView.setContentSize(scaleX, scaleY);
    }

    @Override
    public void setRotation(float rotation) {
        if (mContentData == null || mContentData.transform == null || mEditView == null)
            return;

        onViewRotateChanged(rotation);
        mEditView.setRotation(rotation);
    }

    /*---------------EditView相关回调-----------------*/
    /**
     * 蒙版EditView尺寸修改完之后调用
     */
    @Override
    public void onViewDimensionChanged(float width, float height) {
        // Zero, negative or NaN sizes are ignored, so a collapsed resize cannot set the scale to
        // zero or NaN.
        if (width <= 0 || height <= 0 || Float.isNaN(width) || Float.isNaN(height)) {
            return;
        }
        float scale = mEditStage.getScale();
        // Reverses the size calculation: 150 / 200 / 0.5 = 1.5.
        mContentData.transform.scaleX = width / mContentData.transform.width / scale;
        mContentData.transform.scaleY = height / mContentData.transform.height / scale;
    }

    /**
     * 双击了蒙版之后调用
     */
    @Override
    public void onViewDoubleClicked(float x, float y) {
        if (mEditListener != null) {
            // A double-click hands this element to the listener's removal callback; the element is
            // not removed here.
            mEditListener.onElementRemoved(4, this);
        }
    }

    /**
     * 蒙版位置移动完之后调用(调用时已经加上了舞台缩放)
     */
    @Override
    public void onViewPositionChanged(float x, float y) {
        if (Float.isNaN(x) || Float.isNaN(y)) {
            return;
        }
        float scale = mEditStage.getScale();
        // The model takes stage units, while the mark view's offset stays in pixels to match the
        // background it samples.
        mContentData.transform.left = x / scale;
        mContentData.transform.top = y / scale;

        if (markView != null) {
            markView.setMarkOffset(x, y);
        }
    }

    /**
     * 蒙版旋转完角度之后调用
     */
    @Override
    public void onViewRotateChanged(float rotation) {
        if (Float.isNaN(rotation)) {
            return;
        }

        mContentData.transform.rotate = rotation;
        if (markView != null) {
            markView.setMarkRotate(rotation);
        }
    }

    @Override
    public void onViewSelected(boolean isSelected) {
        // Only selection reaches the listener; deselection is ignored.
        if (isSelected) {
            if (mEditListener != null) {
                mEditListener.onElementInserted(4, this);
            }
        }
    }

    @Override
    public void onViewClicked(float x, float y) {

    }

    @Override
    public void onViewLongClicked(float x, float y) {

    }

    @Override
    public void onViewTransformStart(int action) {
        // Cloned so that later edits to the live transform leave the snapshot unchanged.
        transformSnapShot = mContentData.transform.clone();
    }

    @Override
    public void onViewTransformEnd() {
        // A command is pushed only if a transform was started and actually changed something; the
        // new state is cloned so later edits do not alter it.
        if (transformSnapShot == null || mContentData.transform.equals(transformSnapShot)) {
            return;
        }

        //添加变换动画
        TransformAnimation animation = new TransformAnimation(mContext, this, transformSnapShot, mContentData.transform.clone());
        if (mEditStage != null) {
            mEditStage.pushCommand(animation);
        }
    }
}
