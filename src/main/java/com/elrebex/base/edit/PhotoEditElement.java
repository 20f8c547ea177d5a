/*
 * Binds one photo element of the canvas model, held as a CanvasPhotoContent, to an
 * EditableImageView that sits inside the element's edit frame, and turns model edits into view
 * calls. A typical setter writes its values into the content data, multiplies sizes by the stage
 * scale to get view pixels, forwards them to the image view, refreshes the frame so it grows with
 * the effect and, when asked, pushes the old and new value to the stage's undo history.
 * renderEditView rebuilds the view from the model by replaying the stored settings with undo off.
 * Photo, mask, texture, frame and effect-layer images load asynchronously through the stage or
 * Glide, so their view updates and undo records happen in callbacks. A crop session runs from
 * startImageCrop to confirmImageCrop or cancelImageCrop and shares the saved transforms and scale
 * totals, while a long press starts a drag that can swap this photo with another photo element.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasEffectLayer;
import com.elrebex.base.edit.model.CanvasFrame;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasNinePatch;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasProjection;
import com.elrebex.base.edit.model.CanvasReflection;
import com.elrebex.base.edit.model.CanvasRoundCorner;
import com.elrebex.base.edit.model.CanvasShadow;
import com.elrebex.base.edit.model.CanvasStroke;
import com.elrebex.base.edit.model.CanvasTexture;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.view.ContentTransformLayout;
import com.elrebex.base.edit.view.EditableImageView;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import app.animation.TransformAnimation;
import app.bitmap.BitmapUtils;
import filter.ImageFilterUtils;

public class PhotoEditElement extends EditElement implements ContentTransformLayout.TransformListener,
        ContentTransformLayout.FunctionListener, ContentTransformLayout.ImageChangeListener {
    /**
     * Built from the runtime class, so a subclass logs under its own class name.
     */
    private final String logTag = getClass().getName();
    // 原始图片
    private Bitmap contentBitmap = null;
    // 遮罩图
    private Bitmap maskBitmap = null;
    /**
     * Created once in the constructor and installed again as the frame's content view on every
     * renderEditView, so every setter below draws into this same instance.
     */
    private EditableImageView photoContentView;
    // 记录图片调整前的Transform
    private CanvasTransform startTransform = null;
    // 记录之前选中图片例的颜色设置
    private CanvasColour savedColour = null;
    // 记录裁剪前图片的Transform
    private CanvasTransform startImageTransform = null;
    // 累积缩放，用于处理缩放裁剪边框带来的问题
    private float totalScaleX = 1.0f;
    /**
     * Both totals multiply together each per-step factor reported to onImageScaleChanged and are
     * reset to 1 when a gesture or a crop starts; e.g. steps of 2.0 and then 1.5 give 3.0, which
     * cancelImageCrop undoes by reporting 1/3.0 and which the undo command receives through
     * setScale.
     */
    private float totalScaleY = 1.0f;
    // 是否处于裁剪状态
    private boolean isImageCropping = false;

    // 长按替换图片时显示的View
    private ContentTransformLayout longClickEditView = null;
    // 长按显示View的变换
    private CanvasTransform longClickTransform = null;
    // 目标拖拽交换的目标图片
    private PhotoEditElement dragTargetElement = null;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the element, so
     * setMaskBitmap uses it to bring the saved mask path back from its worker thread before the
     * model and undo history are touched.
     */
    private Handler mainHandler = null;

    /**
     * Adds the frame's handles: four corner circles, four edge bars and a rotate button that also
     * gets an extra {0, -90} int array. Each handle carries its own numeric id. This element then
     * registers for all three listener interfaces it implements, so one object receives both the
     * frame's gestures and the changes to the image inside it.
     */
    public PhotoEditElement(Context context, CanvasEditController stage) {
        super(context, stage, TYPE_ELEMENT_PHOTO);

        photoContentView = new EditableImageView(context);

        // 初始化四个角缩放按钮
        mEditView.addAuxiliary(68, 68, R.drawable.edit_circle, Gravity.LEFT | Gravity.TOP, null, 106);
        mEditView.addAuxiliary(68, 68, R.drawable.edit_circle, Gravity.LEFT | Gravity.BOTTOM, null, 108);
        mEditView.addAuxiliary(68, 68, R.drawable.edit_circle, Gravity.RIGHT | Gravity.TOP, null, 107);
        mEditView.addAuxiliary(68, 68, R.drawable.edit_circle, Gravity.RIGHT | Gravity.BOTTOM, null, 109);

        // 初始化四条边缩放按钮
        mEditView.addAuxiliary(75, 68, R.drawable.edit_horizontal_line, Gravity.CENTER_HORIZONTAL | Gravity.TOP, null, 103);
        mEditView.addAuxiliary(68, 68, R.drawable.edit_vertical_line, Gravity.LEFT | Gravity.CENTER_VERTICAL, null, 102);
        mEditView.addAuxiliary(75, 68, R.drawable.edit_horizontal_line, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, null, 105);
        mEditView.addAuxiliary(68, 75, R.drawable.edit_vertical_line, Gravity.RIGHT | Gravity.CENTER_VERTICAL, null, 104);

        // 初始化旋转按钮
        mEditView.addAuxiliary(90, 90, R.drawable.edit_rotate, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, new int[]{0, -90}, 51);

        // Registered after every handle exists, so the callbacks can refer to a frame that already
        // has all its handles.
        mEditView.setTransformListener(this);
        mEditView.setFunctionListener(this);
        mEditView.setImageChangeListener(this);

        // Must be created on the thread whose looper should run the posted mask updates, which is
        // the thread that constructs the element.
        mainHandler = new Handler();
    }

    /**
     * 绘制边框图片
     *
     * @param mode        模式
     * @param imageBitmap 边框原图
     * @param stretchArea 拉伸区域
     * @param displayArea 显示区域
     * @param scaleX      x方向缩放大小
     * @param scaleY      y方向缩放大小
     * @param opacity     透明度
     */
    private void drawFrameBitmap(String mode, Bitmap imageBitmap, List<Float> stretchArea, List<Float> displayArea,
                                 float scaleX, float scaleY, float opacity) {
        // 拉伸区域限制在图片的宽高内
        Rect imageRect = new Rect(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight());
        // Stays null unless the caller supplies at least four numbers. These are read as left,
        // top, right and bottom in bitmap pixels, and intValue truncates fractions, so 10.9
        // becomes 10.
        Rect stretchRect = null;
        if (stretchArea != null && stretchArea.size() >= 4) {
            // 拉伸区域
            stretchRect = new Rect(
                    stretchArea.get(0).intValue(),
                    stretchArea.get(1).intValue(),
                    stretchArea.get(2).intValue(),
                    stretchArea.get(3).intValue());
        }

        // 使用图片的宽高作为拉伸区域
        if (stretchRect == null || !imageRect.contains(stretchRect)) {
            // A missing rect, or one that reaches outside the bitmap, falls back to the whole
            // image; e.g. for a 100x80 frame image, a stretch area of 10,10,120,70 is replaced by
            // 0,0,100,80. An empty rect also fails the Rect.contains test.
            stretchRect = imageRect;
        }

        Rect displayRect = null;
        if (displayArea != null && displayArea.size() >= 4) {
            // 显示区域
            displayRect = new Rect(
                    displayArea.get(0).intValue(),
                    displayArea.get(1).intValue(),
                    displayArea.get(2).intValue(),
                    displayArea.get(3).intValue());
        }

        // The display area follows the same rule as the stretch area: it is kept only when it lies
        // fully inside the bitmap, and otherwise the whole image is shown.
        if (displayRect == null || !imageRect.contains(displayRect)) {
            displayRect = imageRect;
        }

        // 边框数据传给图片编辑层，展示裁剪效果
        int repeat = TextUtils.equals(mode, "repeat") ? 1 : 0;
        // The mode "repeat" is sent as 1 and any other mode as 0. Only the X scale is forwarded,
        // multiplied by the stage scale so the frame is sized in view pixels.
        photoContentView.setFrameParams(repeat, imageBitmap, stretchRect, displayRect, scaleX * mEditStage.getScale(), opacity);
    }

    /**
     * 将解码的位图应用到元素上
     */
    private void applyPhotoBitmap(Bitmap bitmap) {
        // 保存原图
        contentBitmap = bitmap;

        // The filter result goes to the image view, while contentBitmap keeps the bitmap as
        // decoded. setImageFilter, getContentBitmap and the long-press preview all read that
        // unfiltered copy.
        CanvasPhotoContent photoContent = (CanvasPhotoContent) mContentData;
        // 应用滤镜
        Bitmap filteredBitmap = ImageFilterUtils.applyFilter(mContext, photoContent.imageFilter, contentBitmap);
        // 加载位图
        photoContentView.setContentBitmap(filteredBitmap);
        // 设置位置和大小
        mEditView.setImageBitmap(contentBitmap);
        // The edit frame gets the unfiltered bitmap plus the stored image transform, so the inner
        // image appears at the saved offset and rotation. Only scaleX is used as the image scale.
        mEditView.setImagePosition(photoContent.imageTransform.left, photoContent.imageTransform.top);
        mEditView.setImageRotate(photoContent.imageTransform.rotate);
        mEditView.setImageScale(photoContent.imageTransform.scaleX);

        // Only a parent group whose mode is "repeat" is rebuilt here: its group bitmap and its
        // edit view are regenerated so the tiled copies pick up the newly loaded photo. Any other
        // group mode is left as it was.
        CanvasEditElementGroup parentGroup = getParentGroup();
        if (parentGroup != null) {
            CanvasGroupContent groupContent = (CanvasGroupContent) parentGroup.getContentData();

            if (TextUtils.equals("repeat", groupContent.mode)) {
                // 更新一下组元素，不然平铺元素的填充图片不会刷新
                parentGroup.updateGroupBitmap();
                // 刷新下组的编辑层
                parentGroup.renderEditView();
            }
        }
    }

    /**
     * 缩放修改效果
     * @param scaleX x方向缩放
     * @param scaleY y方向缩放
     */
    private void rescaleEffects(float scaleX, float scaleY) {
        // Each effect is rescaled from its stored model value by the given factor and written back
        // through its own setter with undo off, so the model ends up holding the scaled sizes. The
        // guard used for each effect lets the change through only when scaling is uniform or the
        // element is in a group; e.g. a 2x by 1x stretch of a lone photo leaves stroke, shadow and
        // the other effects unchanged.
        CanvasPhotoContent photoContent = (CanvasPhotoContent) mContentData;

        CanvasNinePatch ninePatch = photoContent.imageNinePatch;
        // A nine-patch is rescaled only when it has a stretch area and both stored scales are
        // positive. Both new scales are the old ones multiplied by scaleX.
        if (ninePatch != null && ninePatch.stretchArea != null && ninePatch.scaleX > 0 && ninePatch.scaleY > 0) {
            if (scaleX == scaleY || mParentGroup != null) {
                setNinePatch(ninePatch.mode, ninePatch.stretchArea, ninePatch.scaleX * scaleX, ninePatch.scaleY * scaleX);
            }
        }

        CanvasStroke stroke = photoContent.imageStroke;
        if (stroke != null) {
            if (scaleX == scaleY || mParentGroup != null) {
                // e.g. a 4 px stroke under a factor of 1.5 is stored as 6; setStroke then
                // multiplies by the stage scale for display, and the stroke type and colour are
                // carried over.
                setStroke(stroke.type, stroke.width * scaleX, stroke.color, false);
            }
        }

        CanvasShadow shadow = photoContent.imageShadow;
        if (shadow != null) {
            if (scaleX == scaleY || mParentGroup != null) {
                // The offsets and the blur grow together by the same factor, and the shadow colour
                // is passed through unchanged.
                setShadow(shadow.dx * scaleX, shadow.dy * scaleX, shadow.blur * scaleX, shadow.color, false);
            }
        }

        CanvasReflection reflection = photoContent.imageReflection;
        if (reflection != null) {
            if (scaleX == scaleY || mParentGroup != null) {
                // Only the gap is a size, so only the gap is scaled; opacity and fade are passed
                // through as they are.
                setReflection(reflection.gap * scaleX, reflection.opacity, reflection.fade, false);
            }
        }

        CanvasProjection projection = photoContent.imageProjection;
        if (projection != null && projection.isEnable()) {
            if (scaleX == scaleY || mParentGroup != null) {
                // Only the blur is scaled. The colour, angle and lengthScale are not distances and
                // keep their values. A projection that reports itself disabled is skipped
                // altogether.
                setProjection(projection.blur * scaleX, projection.color, projection.angle, projection.lengthScale, false);
            }
        }

        CanvasFrame frame = photoContent.imageFrame;
        // A disabled frame is skipped. An enabled frame is re-sent with both scales multiplied by
        // scaleX, which reloads its image through setFrame.
        if (frame != null && frame.isEnable()) {
            if (scaleX == scaleY || mParentGroup != null) {
                setFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, frame.scaleX * scaleX, frame.scaleY * scaleX, frame.opacity, false);
            }
        }

        CanvasRoundCorner roundCorner = photoContent.imageRoundCorner;
        if (roundCorner != null && roundCorner.isEnable()) {
            // 非等比缩放且不在组内时，圆角半径保持不变
            float cornerScale = (scaleX == scaleY || mParentGroup != null) ? scaleX : 1.0f;
            // e.g. a 20 px corner under a factor of 0.5 becomes 10. Unlike the other effects, the
            // corner is rewritten even for non-uniform scaling, with a factor of 1. This re-runs
            // setRoundCorner, which rebuilds the mask for the new element size and clamps each
            // radius to the new half of the shorter side.
            setRoundCorner(roundCorner.ltRadius * cornerScale, roundCorner.rtRadius * cornerScale, roundCorner.lbRadius * cornerScale, roundCorner.rbRadius * cornerScale, false);
        }

        // The layers are rebuilt as new objects rather than changed in place. Each sub-model is
        // cloned and only its size fields are scaled, so the old list keeps its values. The colour
        // and texture clones are unscaled, and the mask URI string is shared with the old layer.
        List<CanvasEffectLayer> list = photoContent.imageEffectLayers;
        if (list != null) {
            if (scaleX == scaleY || mParentGroup != null) {
                List<CanvasEffectLayer> copyList = new ArrayList<>();
                for (CanvasEffectLayer effectLayer : list) {
                    CanvasEffectLayer newLayer = new CanvasEffectLayer();
                    newLayer.dx = effectLayer.dx * scaleX;
                    newLayer.dy = effectLayer.dy * scaleX;
                    if (effectLayer.colour != null) {
                        newLayer.colour = effectLayer.colour.clone();
                    }
                    if (effectLayer.stroke != null) {
                        newLayer.stroke = effectLayer.stroke.clone();
                        newLayer.stroke.width = effectLayer.stroke.width * scaleX;
                    }
                    if (effectLayer.shadow != null) {
                        newLayer.shadow = effectLayer.shadow.clone();
                        newLayer.shadow.dx = effectLayer.shadow.dx * scaleX;
                        newLayer.shadow.dy = effectLayer.shadow.dy * scaleX;
                        newLayer.shadow.blur = effectLayer.shadow.blur * scaleX;
                    }
                    if (effectLayer.texture != null) {
                        newLayer.texture = effectLayer.texture.clone();
                    }
                    newLayer.maskURI = effectLayer.maskURI;

                    copyList.add(newLayer);
                }
                // The new list replaces imageEffectLayers in the model, and every texture and mask
                // bitmap is loaded again before the layers are shown.
                setEffectLayers(copyList);
            }
        }
    }

    /**
     * 填充效果层，从模型层的层转换为用于显示的层
     */
    private void fillEffectLayer(CanvasEffectLayer effectLayer, EditableImageView.ImageEffectLayer imageEffectLayer, Runnable doFinish) {
        // Copies one model layer into a display layer, converting offsets and widths to view
        // pixels with the stage scale, and calls doFinish once the layer's texture and mask loads
        // have settled. Values go into these fields: type gets the fill kind, colors the colour
        // ints, radii the gradient positions and width the gradient direction. size and gravity
        // get the stroke width and colour, offsetX, offsetY, radius and mode get the shadow, and
        // resId gets the texture mode.
        float contentScale = mEditStage.getScale();
        imageEffectLayer.paddingLeft = effectLayer.dx * contentScale;
        imageEffectLayer.paddingTop = effectLayer.dy * contentScale;

        // Each group of fields is reset before it is filled, so a reused display layer without
        // colour, stroke or shadow falls back to type 0, no colors or positions, width 0, size and
        // gravity 0, zero offsets, radius -1 and mode 0.
        imageEffectLayer.type = 0;
        imageEffectLayer.colors = null;
        imageEffectLayer.radii = null;
        imageEffectLayer.width = 0;
        if (effectLayer.colour != null) {
            // A colour type other than solid or gradient leaves type at the 0 it was reset to, the
            // same value as solid.
            if (effectLayer.colour.type.equals("solid")) {
                imageEffectLayer.type = 0;
            } else if (effectLayer.colour.type.equals("gradient")) {
                imageEffectLayer.type = 1;
            }
            if (effectLayer.colour.colors != null) {
                imageEffectLayer.colors = new int[effectLayer.colour.colors.size()];
                for (int i = 0; i < effectLayer.colour.colors.size(); i++) {
                    // Each colour string is converted with FormatUtils.toColorInt and keeps its
                    // position in the list. A null list leaves colors null, while an empty list
                    // gives a zero-length array.
                    imageEffectLayer.colors[i] = FormatUtils.toColorInt(effectLayer.colour.colors.get(i));
                }
            }

            if (effectLayer.colour.positions != null) {
                imageEffectLayer.radii = new float[effectLayer.colour.positions.size()];
                for (int i = 0; i < effectLayer.colour.positions.size(); i++) {
                    imageEffectLayer.radii[i] = effectLayer.colour.positions.get(i);
                }
            }

            imageEffectLayer.width = effectLayer.colour.direction;
        }

        imageEffectLayer.size = 0;
        imageEffectLayer.gravity = 0;
        if (effectLayer.stroke != null) {
            // style is not reset above. A type other than center or outer, such as inner, leaves
            // whatever style the display layer already holds.
            if (effectLayer.stroke.type.equals("center")) {
                imageEffectLayer.style = 0;
            } else if (effectLayer.stroke.type.equals("outer")) {
                imageEffectLayer.style = 1;
            }
            imageEffectLayer.size = effectLayer.stroke.width * contentScale;
            imageEffectLayer.gravity = FormatUtils.toColorInt(effectLayer.stroke.color);
        }

        imageEffectLayer.offsetX = 0;
        imageEffectLayer.offsetY = 0;
        imageEffectLayer.radius = -1;
        imageEffectLayer.mode = 0;
        if (effectLayer.shadow != null) {
            imageEffectLayer.offsetX = effectLayer.shadow.dx * contentScale;
            imageEffectLayer.offsetY = effectLayer.shadow.dy * contentScale;
            // The shadow blur is copied as stored, without the stage scale, while the offsets are
            // scaled; setShadow treats blur the same way.
            imageEffectLayer.radius = effectLayer.shadow.blur;
            imageEffectLayer.mode = FormatUtils.toColorInt(effectLayer.shadow.color);
        }

        // One-element arrays serve as counters that the anonymous callbacks can change. total is
        // the number of loads that will report back, from 0 to 2, and count is the number that
        // have. doFinish runs in the callback that brings count up to total.
        int[] count = new int[]{0};
        int[] total = new int[]{0};

        if (effectLayer.texture != null && !TextUtils.isEmpty(effectLayer.texture.uri)) {
            total[0]++;
        }

        if (!TextUtils.isEmpty(effectLayer.maskURI)) {
            total[0]++;
        }

        // 加载纹理图片
        imageEffectLayer.resId = -1;
        imageEffectLayer.bitmap = null;
        if (effectLayer.texture != null && !TextUtils.isEmpty(effectLayer.texture.uri)) {
            // centerCrop is stored as resId 1 and repeat as 0. Any other mode keeps the -1 set
            // just above, though the texture still loads.
            if (effectLayer.texture.mode.equals("centerCrop")) {
                imageEffectLayer.resId = 1;
            } else if (effectLayer.texture.mode.equals("repeat")) {
                imageEffectLayer.resId = 0;
            }

            // Relative project paths are resolved by the stage before they are handed to Glide.
            String uri = mEditStage.resolveImagePath(effectLayer.texture.uri);
            Glide.with(mContext)
                    .asBitmap()
                    .load(uri)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            // Texture and mask loads share the counter and may finish in either
                            // order; e.g. with both present total is 2, and whichever callback
                            // arrives second runs doFinish.
                            imageEffectLayer.bitmap = bitmap;
                            count[0]++;
                            if (count[0] == total[0]) {
                                doFinish.run();
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // A failed load still counts toward total, so one bad URI does not
                            // hold up the layer. The texture bitmap stays null.
                            super.onLoadFailed(errorDrawable);
                            count[0]++;
                            if (count[0] == total[0]) {
                                doFinish.run();
                            }
                        }
                    });
        }

        // The mask is reset before it is reloaded, so a layer without a mask URI never keeps a
        // mask bitmap from earlier use.
        imageEffectLayer.maskBitmap = null;
        if (!TextUtils.isEmpty(effectLayer.maskURI)) {
            String uri = mEditStage.resolveImagePath(effectLayer.maskURI);
            Glide.with(mContext)
                    .asBitmap()
                    .load(uri)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            imageEffectLayer.maskBitmap = bitmap;
                            count[0]++;
                            if (count[0] == total[0]) {
                                doFinish.run();
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            count[0]++;
                            if (count[0] == total[0]) {
                                doFinish.run();
                            }
                        }
                    });
        }

        // With no texture and no mask, no callback will ever come, so completion is reported right
        // away, synchronously inside this call.
        if (total[0] == 0) {
            doFinish.run();
        }
    }

    /**
     * Sends a fill to the image view without touching the model. The long-press preview relies on
     * this to tint the photo white and later restore the colour it saved. Types other than solid
     * and gradient are ignored; solid is sent as 0 and gradient as 1, and null or empty colour and
     * position lists are sent as null arrays.
     */
    private void applyColour(String type, List<String> colors, List<Float> positions, float direction) {
        if (!TextUtils.equals(type, "solid") && !TextUtils.equals(type, "gradient")) {
            return;
        }

        int fillType = 0;
        if (type.equals("solid")) {
            fillType = 0;
        } else if (type.equals("gradient")) {
            fillType = 1;
        }

        int[] colorArray = null;
        if (colors != null && !colors.isEmpty()) {
            colorArray = new int[colors.size()];
            for (int i = 0; i < colors.size(); i++) {
                colorArray[i] = FormatUtils.toColorInt(colors.get(i));
            }
        }

        float[] posArray = null;
        if (positions != null && !positions.isEmpty()) {
            posArray = new float[positions.size()];
            for (int i = 0; i < positions.size(); i++) {
                posArray[i] = positions.get(i);
            }
        }

        photoContentView.setGradient(fillType, colorArray, posArray, direction);
    }

    /**
     * Forwards a positive ratio to the stage only while this element is cropping and is not inside
     * a group. Otherwise it returns without any change.
     */
    public void applyCropScale(float newScale) {
        if (mEditStage == null || newScale <= 0) {
            return ;
        }
        if (!isImageCropping) {
            return;
        }
        if (getParentGroup() != null) {
            return;
        }

        mEditStage.setCropRatio(newScale);
    }

    /**
     * Stores the list in the model by reference, then either clears the view's layers or builds
     * one display layer per entry in list order. rescaleEffects and renderEditView both call this,
     * and no undo entry is recorded.
     */
    public void setEffectLayers(List<CanvasEffectLayer> list) {
        if (mContentData == null || photoContentView == null) {
            return;
        }

        CanvasPhotoContent photoContent = (CanvasPhotoContent) mContentData;
        photoContent.imageEffectLayers = list;

        if (list == null || list.isEmpty()) {
            photoContentView.clearLayersAndRemeasure();

            refreshEditView();
        } else {
            // Layers are applied only after every layer has loaded. Their order in
            // imageEffectLayers follows the order of the input list.
            int total = list.size();
            // done counts one report per layer; e.g. with three layers where only the second has a
            // texture, the first and third finish synchronously, leaving done at 2, and the
            // texture callback brings it to 3 and applies all three.
            int[] done = new int[]{0};

            List<EditableImageView.ImageEffectLayer> imageEffectLayers = new ArrayList<>();
            for (CanvasEffectLayer effectLayer : list) {
                EditableImageView.ImageEffectLayer imageEffectLayer = new EditableImageView.ImageEffectLayer();
                imageEffectLayers.add(imageEffectLayer);
                fillEffectLayer(effectLayer, imageEffectLayer, new Runnable() {
                    @Override
                    public void run() {
                        done[0]++;
                        if (done[0] == total) {
                            // 应用层
                            photoContentView.setImageEffectLayers(imageEffectLayers);

                            refreshEditView();
                        }
                    }
                });
            }
        }
    }

    /**
     * A filter change needs a loaded bitmap. Before the photo has loaded it is dropped entirely,
     * model included. The filter always runs on the unfiltered contentBitmap, so switching from
     * one filter to another does not stack them.
     */
    public void setImageFilter(int filter, boolean undo) {
        if (photoContentView == null || contentBitmap == null || mContentData == null) {
            return;
        }

        // The old value is read before it is overwritten so that the undo entry can carry both the
        // old and the new filter.
        int oldFilter = ((CanvasPhotoContent) mContentData).imageFilter;
        ((CanvasPhotoContent) mContentData).imageFilter = filter;

        photoContentView.setContentBitmap(ImageFilterUtils.applyFilter(mContext, filter, contentBitmap));

        if (undo && mEditStage != null) {
            mEditStage.pushElementChange(this, 4098, oldFilter, filter);
        }
    }

    /**
     * Writes every frame field to the model first, then either removes the frame or loads its
     * image and draws it. The undo entry is pushed only after drawing. A remote load that never
     * completes, or a local path that does not exist, leaves the new values in the model with no
     * redraw and no undo record.
     */
    public void setFrame(String mode, String imageUri, List<Float> stretchArea, List<Float> displayArea, float scaleX, float scaleY, float opacity, boolean undo) {
        if (mContentData == null || photoContentView == null) {
            return;
        }

        CanvasPhotoContent photoContent = (CanvasPhotoContent) mContentData;
        // A missing frame is created before the snapshot, so the clone always has an object.
        // Undoing the first frame set on a photo returns to a blank CanvasFrame.
        if (photoContent.imageFrame == null) {
            photoContent.imageFrame = new CanvasFrame();
        }
        // 记录Frame信息，用于撤销操作
        CanvasFrame oldFrame = photoContent.imageFrame.clone();


        // 应用新设置
        photoContent.imageFrame.mode = mode;
        photoContent.imageFrame.uri = imageUri;
        photoContent.imageFrame.stretchArea = stretchArea;
        photoContent.imageFrame.displayArea = displayArea;
        photoContent.imageFrame.scaleX = scaleX;
        photoContent.imageFrame.scaleY = scaleY;
        photoContent.imageFrame.opacity = opacity;

        // 移除边框
        if (TextUtils.isEmpty(imageUri) || !(scaleX > 0) || !(scaleY > 0)) {
            // The frame is removed when the URI is empty or either scale is not positive. The !(x
            // > 0) form also catches NaN; e.g. a scaleX of 0 removes the frame even when the image
            // is valid.
            photoContentView.setFrameParams(-1, null, null, null, 1, 1);

            refreshEditView();
            // 撤销操作记录
            if (undo && mEditStage != null) {
                mEditStage.pushElementChange(this, 4104, oldFrame, photoContent.imageFrame.clone());
            }

            return;
        }

        // Anything starting with http is fetched through Glide. Every other path is decoded
        // directly from disk on the calling thread, and only when the file exists.
        String uri = mEditStage.resolveImagePath(imageUri);
        // 远程图片链接
        if (uri.startsWith("http") || uri.startsWith("https")) {
            Glide.with(mContext)
                    .asBitmap()
                    .load(uri)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // This runs in Glide's callback, so the frame appears and the undo
                            // entry is recorded after setFrame has returned. The captured oldFrame
                            // is still the state from the moment setFrame was called.
                            drawFrameBitmap(mode, resource, stretchArea, displayArea, scaleX, scaleY, opacity);

                            refreshEditView();
                            // 撤销操作记录
                            if (undo && mEditStage != null) {
                                mEditStage.pushElementChange(PhotoEditElement.this, 4104, oldFrame, photoContent.imageFrame.clone());
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        } else {
            // 本地图片链接
            if (FileUtils.isFileExists(uri)) {
                // The local branch finishes synchronously: the frame is drawn and undo is recorded
                // before setFrame returns.
                Bitmap bitmap = BitmapFactory.decodeFile(uri);

                drawFrameBitmap(mode, bitmap, stretchArea, displayArea, scaleX, scaleY, opacity);

                refreshEditView();
                // 撤销操作记录
                if (undo && mEditStage != null) {
                    mEditStage.pushElementChange(PhotoEditElement.this, 4104, oldFrame, photoContent.imageFrame.clone());
                }
            }
        }
    }

    /**
     * Saves the bitmap as a PNG under images/ in the project root with a random UUID name, then
     * passes the relative path to setFrame, so the model stores a path and not the bitmap. The
     * write runs on the calling thread; if it fails, nothing changes.
     */
    public void setFrameFromBitmap(String mode, Bitmap bitmap, List<Float> stretchArea, List<Float> displayArea, float scaleX, float scaleY, float opacity, boolean undo) {
        if (mContentData == null || photoContentView == null || bitmap == null) {
            return;
        }

        String relativeName = "images/" + UUID.randomUUID().toString() + ".png";
        // 保存Bitmap到工程文件目录下
        String absUrl = mEditStage.getRootDir() + relativeName;

        // 写入文件
        boolean success = NativeImageUtils.writeBitmap(bitmap, absUrl);
        // 设置图片
        if (success) {
            setFrame(mode, relativeName, stretchArea, displayArea, scaleX, scaleY, opacity, undo);
        }
    }

    /**
     * 图片位置信息设置
     */
    public void setImageTransform(float imageLeft, float imageTop, float imageRotate, float imageScale) {
        // Applies one uniform scale: both scaleX and scaleY in the model get imageScale. The frame
        // is then fed from the model values just written, and no undo entry is recorded.
        if (mEditView == null || mContentData == null) {
            return;
        }

        ((CanvasPhotoContent) mContentData).imageTransform.left = imageLeft;
        ((CanvasPhotoContent) mContentData).imageTransform.top = imageTop;
        ((CanvasPhotoContent) mContentData).imageTransform.scaleX = imageScale;
        ((CanvasPhotoContent) mContentData).imageTransform.scaleY = imageScale;
        ((CanvasPhotoContent) mContentData).imageTransform.rotate = imageRotate;
        mEditView.setImagePosition(
                ((CanvasPhotoContent) mContentData).imageTransform.left,
                ((CanvasPhotoContent) mContentData).imageTransform.top
        );
        mEditView.setImageScale(((CanvasPhotoContent) mContentData).imageTransform.scaleX);
        mEditView.setImageRotate(((CanvasPhotoContent) mContentData).imageTransform.rotate);
    }

    /**
     * 将Bitmap设置为遮罩
     * @param bitmap   Bitmap类型的遮罩
     */
    public void setMaskBitmap(Bitmap bitmap, boolean undoFlag) {
        // The view shows the new mask at once. The model's imageMaskURI and the undo entry follow
        // only after the PNG has been written on a worker thread and the result posted back
        // through mainHandler. A null bitmap clears the URI and records undo immediately. If the
        // write fails, imageMaskURI and the undo history keep their previous state.
        if (mContentData == null || photoContentView == null || mEditStage == null) {
            return;
        }

        this.maskBitmap = bitmap;
        // 设置遮罩图片，刷新图片
        photoContentView.setMaskBitmap(bitmap);

        // A null or empty stored URI is recorded as "", so the undo entry built here holds a
        // string and not null.
        String oldMaskUri = "";
        if (!TextUtils.isEmpty(((CanvasPhotoContent) mContentData).imageMaskURI)) {
            oldMaskUri = ((CanvasPhotoContent) mContentData).imageMaskURI;
        }

        // 去掉遮罩图
        if (bitmap == null) {
            ((CanvasPhotoContent) mContentData).imageMaskURI = "";

            if (undoFlag) {// 撤销操作记录
                mEditStage.pushElementChange(PhotoEditElement.this, 4097, oldMaskUri, "");
            }
        } else {
            // 创建子线程保存bitmap
            String finalOldMaskUri = oldMaskUri;
            // 创建遮罩文件存放的线程
            new Thread() {

                // Runs through mainHandler on the handler's thread, so the model and the undo
                // history are changed there rather than on the worker.
                private void applyMaskUri(String relativeName, boolean undoFlag, String oldUri) {
                    // 设置mask图片的uri
                    ((CanvasPhotoContent) mContentData).imageMaskURI = relativeName;

                    if (undoFlag) {// 撤销操作记录
                        mEditStage.pushElementChange(PhotoEditElement.this, 4097, oldUri, relativeName);
                    }
                }

                @Override
                public void run() {
                    String relativeName = "images/" + UUID.randomUUID().toString() + ".png";
                    // 保存Bitmap到工程文件目录下
                    String absUrl = mEditStage.getRootDir() + relativeName;

                    boolean success = NativeImageUtils.writeBitmap(bitmap, absUrl);
                    // 设置图片
                    if (success) {
                        // Only a successful write posts the update. The lambda captures the same
                        // relativeName, so the stored path points at the file that was just
                        // written.
                        mainHandler.post(() -> applyMaskUri(relativeName, undoFlag, finalOldMaskUri));
                    }
                }
            }.start();
        }
    }

    /**
     * 通过遮罩Uri设置遮罩
     */
    public void setMaskUri(String uri, boolean undoFlag) {
        // Writes the new URI to the model before loading and clears imageRoundCorner, so the mask
        // and the rounded corners exclude each other. An empty URI removes the mask at once.
        // Otherwise Glide loads the mask: success shows it and records undo, while failure puts
        // the previous URI back.
        if (mContentData == null || photoContentView == null) {
            return;
        }

        String oldMaskUri = "";
        if (TextUtils.isEmpty(((CanvasPhotoContent) mContentData).imageMaskURI)) {
            oldMaskUri = "";
        } else {
            oldMaskUri = ((CanvasPhotoContent) mContentData).imageMaskURI;
        }

        // 使用其他遮罩就会把遮罩的边框取消掉
        ((CanvasPhotoContent) mContentData).imageRoundCorner = null;
        ((CanvasPhotoContent) mContentData).imageMaskURI = uri;

        if (TextUtils.isEmpty(uri)) {
            maskBitmap = null;
            // 设置遮罩图片，刷新图片
            photoContentView.setMaskBitmap(maskBitmap);

            if (undoFlag && mEditStage != null) {
                // 撤销操作记录
                mEditStage.pushElementChange(PhotoEditElement.this, 4097, oldMaskUri, uri);
            }
        } else {
            String finalOldMaskUri = oldMaskUri;
            String maskUri = mEditStage.resolveImagePath(uri);
            // 加载遮罩
            Glide.with(mContext)
                    .asBitmap()
                    .load(maskUri)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            maskBitmap = bitmap;
                            // 成功传入Bitmap后调用该函数，刷新图片
                            photoContentView.setMaskBitmap(bitmap);

                            // 撤销操作记录
                            if (undoFlag && mEditStage != null) {
                                mEditStage.pushElementChange(PhotoEditElement.this, 4097, finalOldMaskUri, uri);
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // Only the URI is put back here. maskBitmap, the view and the cleared
                            // imageRoundCorner keep their current state, and no undo entry is
                            // pushed.
                            super.onLoadFailed(errorDrawable);
                            // 取消遮罩
                            ((CanvasPhotoContent) mContentData).imageMaskURI = finalOldMaskUri;
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
    }

    /**
     * 设置九宫格
     */
    public void setNinePatch(String mode, List<Float> stretchArea, float scaleX, float scaleY) {
        // Stores the nine-patch settings without recording undo. mode must not be null, since it
        // is compared with equals. A stretch area with fewer than four numbers reaches the view as
        // a null rect.
        if (mEditView == null || mContentData == null) {
            return;
        }

        float contentScale = mEditStage.getScale();
        CanvasPhotoContent photoContentData = (CanvasPhotoContent) mContentData;
        if (photoContentData.imageNinePatch == null) {
            photoContentData.imageNinePatch = new CanvasNinePatch();
        }

        photoContentData.imageNinePatch.mode = mode;
        photoContentData.imageNinePatch.stretchArea = stretchArea;
        photoContentData.imageNinePatch.scaleX = scaleX;
        photoContentData.imageNinePatch.scaleY = scaleY;

        // Only "repeat" selects tiling, which is sent as 1. Every other mode is sent as 0. Only
        // the X scale, times the stage scale, reaches the view.
        boolean repeat = mode.equals("repeat");

        Rect stretchRect = null;
        if (stretchArea != null && stretchArea.size() >= 4) {
            // 拉伸区域
            stretchRect = new Rect(
                    stretchArea.get(0).intValue(),
                    stretchArea.get(1).intValue(),
                    stretchArea.get(2).intValue(),
                    stretchArea.get(3).intValue());
        }

        photoContentView.setFrame(
                repeat ? 1 : 0, stretchRect, scaleX * contentScale
        );
    }

    /**
     * Copies a local file into images/ under the project root with a new UUID name, then loads it
     * with undo on. The .png suffix is kept only when the extension is exactly png, and every
     * other extension gets .jpg; e.g. a .webp file is copied under a .jpg name. A missing file or
     * a failed copy leaves the photo unchanged.
     */
    public void importPhoto(String path) {
        if (mContentData == null || photoContentView == null) {
            return;
        }

        if (TextUtils.isEmpty(path) || !FileUtils.isFileExists(path)) {
            return;
        }

        String extension = StringUtils.getFileExtension(path);
        boolean isPng = TextUtils.equals(extension, "png");
        String name = "images/" + UUID.randomUUID().toString() + (isPng ? ".png" : ".jpg");
        // 复制到资源文件夹下
        if (!FileUtils.copyFile(path, mEditStage.getRootDir() + name)) {
            Log.e(logTag, "copy photo failed, path: " + path);
            return;
        }
        // 设置照片Uri
        setPhotoUri(name, true);
    }

    /**
     * The old value is cloned only when undo is requested, before the new fields are written, so
     * the undo entry holds the earlier state. A missing projection is created first.
     */
    public void setProjection(float blur, String color, float angle, float lengthScale, boolean undo) {
        if (mContentData == null || photoContentView == null) {
            return;
        }

        CanvasPhotoContent photoContent = (CanvasPhotoContent) mContentData;
        if (photoContent.imageProjection == null) {
            photoContent.imageProjection = new CanvasProjection();
        }

        CanvasProjection projection = null;
        // 记录投影信息，用于撤销操作
        if (undo) {
            projection = photoContent.imageProjection.clone();
        }

        float contentScale = mEditStage.getScale();
        photoContent.imageProjection.blur = blur;
        photoContent.imageProjection.color = color;
        photoContent.imageProjection.angle = angle;
        photoContent.imageProjection.lengthScale = lengthScale;

        // Only the blur is converted to view pixels. The colour string becomes an int, and angle
        // and lengthScale go to the view unchanged.
        photoContentView.setOutline(blur * contentScale, FormatUtils.toColorInt(color), angle, lengthScale);

        refreshEditView();

        if (undo && mEditStage != null) {
            mEditStage.pushElementChange(PhotoEditElement.this, 4107, projection, photoContent.imageProjection.clone());
        }
    }

    /**
     * Works like setProjection: a missing reflection is created, it is snapshotted only for undo,
     * and the model is updated before the view.
     */
    public void setReflection(float gap, float opacity, float fade, boolean undo) {
        if (mContentData == null || photoContentView == null) {
            return;
        }

        CanvasPhotoContent photoContent = (CanvasPhotoContent) mContentData;
        if (photoContent.imageReflection == null) {
            photoContent.imageReflection = new CanvasReflection();
        }

        CanvasReflection oldReflection = null;
        if (undo) {
            oldReflection = photoContent.imageReflection.clone();
        }

        float contentScale = mEditStage.getScale();
        photoContent.imageReflection.gap = gap;
        photoContent.imageReflection.opacity = opacity;
        photoContent.imageReflection.fade = fade;

        // 设置倒影
        photoContentView.setReflection(gap * contentScale, opacity, fade);

        // The frame is refreshed after the view changes, so its expansion includes the reflection,
        // whose gap was passed in view pixels while opacity and fade were passed unchanged.
        refreshEditView();

        if (undo && mEditStage != null) {
            mEditStage.pushElementChange(PhotoEditElement.this, 4106, oldReflection, photoContent.imageReflection.clone());
        }
    }

    /**
     * Clamps each radius to half the shorter side of the element's model size and renders a
     * rounded-rect mask. It also clears imageMaskURI, so an image mask and rounded corners never
     * stay stored together. e.g. a 300x200 element caps every radius at 100, so a requested 150 is
     * stored as 100.
     */
    public void setRoundCorner(float ltRadius, float rtRadius, float lbRadius, float rbRadius, boolean undo) {
        if (mContentData == null || photoContentView == null) {
            return;
        }

        CanvasPhotoContent photoContent = (CanvasPhotoContent) mContentData;
        if (photoContent.imageRoundCorner == null) {
            photoContent.imageRoundCorner = new CanvasRoundCorner();
        }

        CanvasRoundCorner oldRoundCorner = null;
        if (undo) {
            oldRoundCorner = photoContent.imageRoundCorner.clone();
        }

        // 使用圆角遮罩就会把图片遮罩给取消掉
        photoContent.imageMaskURI = "";

        // 图片内容的宽高
        float width = photoContent.transform.width * photoContent.transform.scaleX;
        float height = photoContent.transform.height * photoContent.transform.scaleY;
        // The clamped values are the ones stored, so after this call the model never holds a
        // radius larger than half the element's shorter side at its current size.
        float roundMax = width < height ? width / 2 : height / 2;

        // 最大的圆角半径
        photoContent.imageRoundCorner.ltRadius = ltRadius <= roundMax ? ltRadius : roundMax;
        photoContent.imageRoundCorner.rtRadius = rtRadius <= roundMax ? rtRadius : roundMax;
        photoContent.imageRoundCorner.lbRadius = lbRadius <= roundMax ? lbRadius : roundMax;
        photoContent.imageRoundCorner.rbRadius = rbRadius <= roundMax ? rbRadius : roundMax;

        // When no corner is enabled, the bitmap stays null and the view's mask is removed,
        // matching the imageMaskURI cleared above.
        Bitmap bitmap = null;
        // 图片圆角信息不为空
        if (photoContent.imageRoundCorner.isEnable()) {
            float scale = 1.0f;
            // The mask is capped at 2000 px on its longer side; e.g. 4000x3000 gives a scale of
            // 0.5, a 2000x1500 bitmap and radii halved to match.
            if (width > 2000 || height > 2000) {
                scale = Math.min(2000 / width, 2000 / height);
            }
            int bitmapWidth = (int) (width * scale);
            int bitmapHeight = (int) (height * scale);

            // 获取经过Scale缩放后的位图
            bitmap = BitmapUtils.createRoundRectBitmap(
                    bitmapWidth,
                    bitmapHeight,
                    photoContent.imageRoundCorner.ltRadius * scale,
                    photoContent.imageRoundCorner.rtRadius * scale,
                    photoContent.imageRoundCorner.lbRadius * scale,
                    photoContent.imageRoundCorner.rbRadius * scale,
                    Color.parseColor("#000000")
            );
        }
        // 设置圆角遮罩
        photoContentView.setMaskBitmap(bitmap);

        if (undo && mEditStage != null) {
            mEditStage.pushElementChange(PhotoEditElement.this, 4105, oldRoundCorner, photoContent.imageRoundCorner.clone());
        }
    }

    /**
     * The offsets are converted to view pixels, while the blur goes through unscaled, the same as
     * for effect layers. A missing shadow is created, and it is snapshotted only for undo.
     */
    public void setShadow(float dx, float dy, float blur, String color, boolean undo) {
        if (mContentData == null || photoContentView == null) {
            return;
        }

        CanvasPhotoContent photoContent = (CanvasPhotoContent) mContentData;
        if (photoContent.imageShadow == null) {
            photoContent.imageShadow = new CanvasShadow();
        }

        CanvasShadow shadow = null;
        if (undo) {
            shadow = photoContent.imageShadow.clone();
        }

        // 计算阴影偏移
        float contentScale = mEditStage.getScale();
        photoContent.imageShadow.dx = dx;
        photoContent.imageShadow.dy = dy;
        photoContent.imageShadow.blur = blur;
        photoContent.imageShadow.color = color;
        // 设置阴影
        photoContentView.setBlur(dx * contentScale, dy * contentScale, blur, FormatUtils.toColorInt(color));

        refreshEditView();

        if (undo && mEditStage != null) {
            mEditStage.pushElementChange(PhotoEditElement.this, 4102, shadow, photoContent.imageShadow.clone());
        }
    }

    /**
     * Only center, outer and inner are accepted. Any other type, including null, returns before
     * the model is touched. The three types are sent to the view as 0, 1 and 2, with the width in
     * view pixels.
     */
    public void setStroke(String type, float width, String color, boolean undo) {
        if (mContentData == null || photoContentView == null) {
            return;
        }

        if (!TextUtils.equals(type, "center") &&
                !TextUtils.equals(type, "outer") &&
                !TextUtils.equals(type, "inner")) {
            return;
        }

        CanvasPhotoContent photoContent = (CanvasPhotoContent) mContentData;
        if (photoContent.imageStroke == null) {
            photoContent.imageStroke = new CanvasStroke();
        }

        CanvasStroke stroke = null;
        if (undo) {
            stroke = photoContent.imageStroke.clone();
        }

        float contentScale = mEditStage.getScale();
        photoContent.imageStroke.type = type;
        photoContent.imageStroke.width = width;
        photoContent.imageStroke.color = color;

        int effectId = 0;
        if (type.equals("center")) {
            effectId = 0;
        } else if (type.equals("outer")) {
            effectId = 1;
        } else if (type.equals("inner")) {
            effectId = 2;
        }
        // 设置描边
        photoContentView.setEffect(effectId, width * contentScale, FormatUtils.toColorInt(color));

        refreshEditView();
        // 推送结构变化
        if (undo && mEditStage != null) {
            mEditStage.pushElementChange(PhotoEditElement.this, 4101, stroke, photoContent.imageStroke.clone());
        }
    }

    /**
     * 设置纹理
     */
    public void setTexture(String mode, String uri, boolean undo) {
        // The texture is snapshotted unconditionally before any change. An empty mode or URI
        // clears the texture in the view and stores the values at once. Otherwise the model
        // changes only when Glide delivers the bitmap, so a failed load keeps the old texture and
        // records no undo.
        if (mContentData == null || photoContentView == null) {
            return;
        }

        CanvasPhotoContent photoContent = (CanvasPhotoContent) mContentData;

        if (photoContent.imageTexture == null) {
            photoContent.imageTexture = new CanvasTexture();
        }

        // 记录纹理信息
        CanvasTexture texture = photoContent.imageTexture.clone();
        if (TextUtils.isEmpty(mode) || TextUtils.isEmpty(uri)) {
            photoContent.imageTexture.mode = mode;
            photoContent.imageTexture.uri = uri;
            photoContentView.setComposite(-1, null);
            if (undo && mEditStage != null) {
                // In this branch a copy of the texture is pushed as the new state, as in the
                // loaded branch.
                mEditStage.pushElementChange(PhotoEditElement.this, 4103, texture, photoContent.imageTexture.clone());
            }
        } else {
            String resolvedUri = mEditStage.resolveImagePath(uri);
            // 加载纹理图片
            Glide.with(mContext)
                    .asBitmap()
                    .load(resolvedUri)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            // 记录纹理信息
                            photoContent.imageTexture.mode = mode;
                            photoContent.imageTexture.uri = uri;
                            int modeId = -1;
                            // centerCrop is sent as 1 and repeat as 0. Any other mode is sent as
                            // -1 together with the loaded bitmap.
                            if (mode.equals("centerCrop")) {
                                modeId = 1;
                            } else if (mode.equals("repeat")) {
                                modeId = 0;
                            }
                            // 调用EditableImageView的方法，设置
                            photoContentView.setComposite(modeId, bitmap);

                            if (undo && mEditStage != null) {
                                mEditStage.pushElementChange(PhotoEditElement.this, 4103, texture, photoContent.imageTexture.clone());
                            }
                        }
                    });
        }
    }

    /**
     * 设置照片Uri
     * @param undo 是否执行撤销操作
     */
    public void setPhotoUri(String uri, boolean undo) {
        // The model URI is switched before loading and put back to oldUri if the stage returns a
        // null bitmap. Undo is recorded only after a successful load. An empty URI returns with
        // nothing changed, which renderEditView relies on for photos with no image.
        if (mContentData == null || photoContentView == null) {
            return;
        }

        if (TextUtils.isEmpty(uri)) {
            return;
        }

        CanvasPhotoContent photoContent = (CanvasPhotoContent) mContentData;
        String oldUri = photoContent.imageURI;
        photoContent.imageURI = uri;

        mEditStage.loadBitmap(uri, new CanvasRenderer.RenderCallback<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                if (bitmap != null) {
                    applyPhotoBitmap(bitmap);

                    refreshEditView();

                    if (undo) {
                        if (mEditStage != null) {
                            // 推送结构变化
                            mEditStage.pushElementChange(PhotoEditElement.this, 4096, oldUri, uri);
                        }
                    }
                } else {
                    // 回滚到旧uri
                    ((CanvasPhotoContent) mContentData).imageURI = oldUri;
                }
            }
        });
    }

    /**
     * Returns the unfiltered bitmap from the last successful load, or null before any load.
     */
    public Bitmap getContentBitmap() {
        return contentBitmap;
    }

    /**
     * Set by setMaskBitmap and by setMaskUri. The rounded-corner mask built in setRoundCorner is
     * not stored here.
     */
    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    /**
     * 设置替换照片的状态
     */
    public void setReplaceState(boolean isReplace) {
        if (photoContentView == null) {
            return ;
        }

        photoContentView.setReplaceFlag(isReplace);
    }

    public void setTransformMaxSize(int size) {
        if (photoContentView == null) {
            return;
        }

        photoContentView.setTransformBitmapMaxSize(size);
    }

    public Bitmap getTransformBitmap() {
        return photoContentView.getContentTransformBitmap();
    }

    /**
     * Redraws the image view first, then resizes the edit frame by the four expansion values the
     * view reports, so the frame covers effects drawn outside the photo. Inside a group, the group
     * then recomputes its own size and member positions. The stroke, shadow, reflection,
     * projection, frame and effect-layer setters all end here.
     */
    public void refreshEditView() {
        photoContentView.updateContent();

        // 根据效果扩展的尺寸更新编辑框
        float[] expandOffset = photoContentView.getContentExpandSize();
        mEditView.setContentExpandSize(expandOffset[0], expandOffset[1], expandOffset[2], expandOffset[3]);

        if (mParentGroup != null) {
            mParentGroup.updateExpandSizeAndMemberPosition();
        }
    }

    public boolean getReplaceState() {
        return photoContentView != null ? photoContentView.getReplaceFlag() : false;
    }

    /**
     * Turns the reported image size into scales relative to the loaded bitmap; e.g. a 1000 px wide
     * bitmap reported at 500 gives scaleX 0.5. The change is ignored until a bitmap has loaded.
     */
    @Override
    public void onImageSizeChanged(float width, float height) {
        if (contentBitmap != null) {
            ((CanvasPhotoContent) mContentData).imageTransform.scaleX = width / contentBitmap.getWidth();
            ((CanvasPhotoContent) mContentData).imageTransform.scaleY = height / contentBitmap.getHeight();
        }
    }

    @Override
    public void onImageRotateChanged(float rotate) {
        ((CanvasPhotoContent) mContentData).imageTransform.rotate = rotate;
    }

    /**
     * Each factor is folded into the running totals, and the effects are rescaled by this step
     * only, so they follow the element step by step. cancelImageCrop relies on this when it
     * reports the inverse of the totals.
     */
    @Override
    public void onImageScaleChanged(float scaleX, float scaleY) {
        totalScaleX *= scaleX;
        totalScaleY *= scaleY;
        // 应用修改的效果
        rescaleEffects(scaleX, scaleY);
    }

    @Override
    public void onImagePositionChanged(float imageLeft, float imageTop) {
        ((CanvasPhotoContent) mContentData).imageTransform.left = imageLeft;
        ((CanvasPhotoContent) mContentData).imageTransform.top = imageTop;
    }

    /**
     * 放大位置偏移
     * @param newScale 新的缩放系数
     * @param offsetX  x偏移大小
     * @param offsetY  y偏移大小
     */
    public void applyScaleAndOffset(float newScale, float offsetX, float offsetY) {
        // Scales the element about the canvas origin and then shifts it; e.g. left 100 with
        // newScale 2 and offsetX 10 ends at 210. The effects are rescaled by the same uniform
        // factor, so they keep their size relative to the photo.
        if (mContentData == null) {
            return;
        }
        CanvasPhotoContent photoContent = (CanvasPhotoContent) mContentData;
        // 设置新的坐标
        setPosition(photoContent.transform.left * newScale + offsetX, photoContent.transform.top * newScale + offsetY);
        // 设置新的缩放
        setScale(photoContent.transform.scaleX * newScale, photoContent.transform.scaleY * newScale);
        // 应用修改的效果
        rescaleEffects(newScale, newScale);
    }

    /**
     * 进入裁剪
     */
    public void startImageCrop(boolean fixRatio) {
        // Snapshots the element and image transforms and resets the scale totals, so cancel and
        // confirm measure against this starting point. A second call while already cropping does
        // nothing.
        if (mEditStage == null || mContentData == null || mEditView == null || photoContentView == null) {
            return;
        }

        // 避免多次进入裁剪
        if (isImageCropping) {
            return;
        }

        float scale = mEditStage.getScale();
        // 记录变换
        startTransform = mContentData.transform.clone();
        // 记录图片变换
        startImageTransform = ((CanvasPhotoContent) mContentData).imageTransform.clone();

        // 重置累积缩放系数
        totalScaleX = 1.0f;
        totalScaleY = 1.0f;

        float extraX = mEditStage.getCanvasWidth() * scale;
        float extraY = mEditStage.getCanvasHeight() * scale;
        // The view gets padding equal to the full canvas size in view pixels on every side. Cancel
        // and confirm both remove it again.
        photoContentView.setExtraPadding(extraX, extraY, extraX, extraY);

        refreshEditView();

        // 遮罩图片Bitmap，没有遮罩时使用图片大小的空位图
        Bitmap cropMaskBitmap = null;
        if (photoContentView.getMaskBitmap() != null) {
            cropMaskBitmap = photoContentView.getMaskBitmap();
        } else {
            CanvasTransform transform = mContentData.transform;
            // 构建图片大小的遮罩
            int width = (int) (transform.width * transform.scaleX * scale);
            // Bitmap.createBitmap rejects a zero or negative size, so a collapsed element still
            // gets a 1x1 blank mask in the RGB_565 format.
            if (width <= 0) {
                width = 1;
            }
            int height = (int) (transform.height * transform.scaleY * scale);
            if(height <= 0) {
                height = 1;
            }
            // 创建空位图
            cropMaskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }

        CanvasTransform transform = mContentData.transform;
        // The stage receives the element's rectangle in view pixels, its rotation, the mask, the
        // fixRatio flag and this element's edit frame.
        mEditStage.enterCropMode(
                transform.left * scale,
                transform.top * scale,
                transform.width * transform.scaleX * scale,
                transform.height * transform.scaleY * scale,
                transform.rotate,
                cropMaskBitmap,
                fixRatio,
                mEditView);

        // 设置处在裁剪状态
        isImageCropping = true;

        mEditView.setIsImageCropping(true);
    }

    /**
     * Puts back the element scale, position and image transform saved at crop start, removes the
     * padding and leaves crop mode without recording undo. Rotation is not touched here.
     */
    public void cancelImageCrop() {
        if (mEditStage == null || photoContentView == null) {
            return;
        }

        if (!isImageCropping) {
            return;
        }


        setScale(startTransform.scaleX, startTransform.scaleY);
        setPosition(startTransform.left, startTransform.top);

        // Reporting the inverse totals reverses every effect rescale done during the crop, and it
        // also resets the totals themselves; e.g. totals of 2 and 2 give a 0.5 step, and 2 times
        // 0.5 brings each total back to 1.
        onImageScaleChanged(1 / totalScaleX, 1 / totalScaleY);

        setImageTransform(startImageTransform.left, startImageTransform.top, startImageTransform.rotate, startImageTransform.scaleX);

        photoContentView.setExtraPadding(0, 0, 0, 0);

        refreshEditView();

        mEditStage.hideCropMask();

        // 取消裁剪状态
        isImageCropping = false;

        mEditView.setIsImageCropping(false);
    }

    /**
     * 确认裁剪
     */
    public void confirmImageCrop() {
        // Leaves crop mode the same way cancel does but keeps the new transforms.
        if (mEditStage == null) {
            return;
        }

        if (photoContentView == null) {
            return;
        }

        if (!isImageCropping) {
            return;
        }

        photoContentView.setExtraPadding(0, 0, 0, 0);

        refreshEditView();

        mEditStage.hideCropMask();
        // 取消裁剪状态
        isImageCropping = false;

        mEditView.setIsImageCropping(false);

        // One command holds the start and end of both the element transform and the image
        // transform, plus the scale totals of the crop, and it is pushed to the stage as a single
        // entry.
        TransformAnimation transformAnimation = new TransformAnimation(mContext, this, startTransform, mContentData.transform.clone());
        transformAnimation.setExtraTransforms(startImageTransform, ((CanvasPhotoContent) mContentData).imageTransform.clone());
        transformAnimation.setScale(totalScaleX, totalScaleY);

        // 记录整个位图和图片的变换
        if (mEditStage != null) {
            // 推送撤销、重做命令
            mEditStage.pushCommand(transformAnimation);
        }
    }

    /**
     * Forwards the offset to the stage only while cropping and only for an element outside a
     * group.
     */
    public void adjustCropRotate(int offset) {
        if (mEditStage == null) {
            return;
        }

        if (!isImageCropping) {
            return;
        }

        if (getParentGroup() != null) {
            return;
        }

        mEditStage.setCropMode(offset);
    }

    public void setAreaInterpolation(boolean state) {
        if (photoContentView == null) {
            return;
        }
        photoContentView.setIsAreaInterpolation(state);
    }

    /**
     * PhotoElement中的数据内容为URI，由于URI无法使用发生了变化的Bitmap
     * 因此需要保存发生了变化的Bitmap到文件中
     */
    public void setPhotoFromBitmap(Bitmap bitmap, boolean png, boolean undo) {
        // Writes the bitmap on the calling thread under a new UUID name, with .png or .jpg chosen
        // by the png flag, and then loads it back through setPhotoUri. The photo shown is
        // therefore the one decoded from the file. A failed write changes nothing.
        if (mContentData == null || photoContentView == null) {
            return;
        }

        if (bitmap == null) {
            return;
        }

        String relativeName = "images/" + UUID.randomUUID().toString() + (png ? ".png" : ".jpg");
        // 保存Bitmap到工程文件目录下
        String absUrl = mEditStage.getRootDir() + relativeName;

        // 写入文件
        boolean success = NativeImageUtils.writeBitmap(bitmap, absUrl);
        // 设置图片
        if (success) {
            setPhotoUri(relativeName, undo);
        }
    }

    /**
     * An invalid type returns before a missing colour object is created. Valid values are stored
     * in the model and drawn through applyColour. No frame refresh follows.
     */
    public void setColour(String type, List<String> colors, List<Float> positions, float direction, boolean undo) {
        if (mContentData == null || photoContentView == null) {
            return;
        }

        if (!TextUtils.equals(type, "solid") && !TextUtils.equals(type, "gradient")) {
            return;
        }

        CanvasPhotoContent photoContent = (CanvasPhotoContent) mContentData;
        if (photoContent.imageColour == null) {
            photoContent.imageColour = new CanvasColour();
        }

        CanvasColour colour = null;
        if (undo) {
            colour = photoContent.imageColour.clone();
        }

        photoContent.imageColour.type = type;
        photoContent.imageColour.colors = colors;
        photoContent.imageColour.positions = positions;
        photoContent.imageColour.direction = direction;

        applyColour(type, colors, positions, direction);

        if (undo && mEditStage != null) {
            mEditStage.pushElementChange(PhotoEditElement.this, 4100, colour, photoContent.imageColour.clone());
        }
    }

    /**
     * Identical to setImageFilterWithUndo: both record undo.
     */
    public void applyImageFilter(int filter) {
        setImageFilter(filter, true);
    }

    /**
     * Clears the edit frame, reinstalls the shared image view and positions and sizes it from the
     * model in view pixels. Every stored setting is then reapplied with undo off. Several settings
     * load images asynchronously, so the finished look can arrive after this method returns.
     */
    @Override
    public void renderEditView() {
        if (mEditStage == null || mContentData == null || photoContentView == null) {
            return;
        }

        float scale = mEditStage.getScale();
        CanvasPhotoContent photoContent = (CanvasPhotoContent) mContentData;

        mEditView.removeAllViews();
        mEditView.setContentView(photoContentView);
        mEditView.setContentPosition(photoContent.transform.left * scale, photoContent.transform.top * scale);
        mEditView.setContentSize(photoContent.transform.width * photoContent.transform.scaleX * scale,
                photoContent.transform.height * photoContent.transform.scaleY * scale);
        mEditView.setRotation(photoContent.transform.rotate);
        mEditView.setContentOpacity(photoContent.opacity);
        if (mCustomTopView != null) {
            mEditView.setForegroundView(mCustomTopView);
        }

        // Reloads the photo from its stored URI even when a bitmap is already shown.
        setPhotoUri(photoContent.imageURI, false);

        if (!TextUtils.isEmpty(photoContent.imageMaskURI)) {
            setMaskUri(photoContent.imageMaskURI, false);
        }

        CanvasNinePatch ninePatch = photoContent.imageNinePatch;
        if (ninePatch != null) {
            setNinePatch(ninePatch.mode, ninePatch.stretchArea, ninePatch.scaleX, ninePatch.scaleY);
        }

        CanvasColour colour = photoContent.imageColour;
        if (colour != null) {
            setColour(colour.type, colour.colors, colour.positions, colour.direction, false);
        }

        CanvasStroke stroke = photoContent.imageStroke;
        if (stroke != null) {
            setStroke(stroke.type, stroke.width, stroke.color, false);
        }

        CanvasShadow shadow = photoContent.imageShadow;
        if (shadow != null) {
            setShadow(shadow.dx, shadow.dy, shadow.blur, shadow.color, false);
        }

        CanvasTexture texture = photoContent.imageTexture;
        if (texture != null) {
            setTexture(texture.mode, texture.uri, false);
        }

        CanvasReflection reflection = photoContent.imageReflection;
        if (reflection != null) {
            setReflection(reflection.gap, reflection.opacity, reflection.fade, false);
        }

        CanvasProjection projection = photoContent.imageProjection;
        if (projection != null) {
            setProjection(projection.blur, projection.color, projection.angle, projection.lengthScale, false);
        }

        CanvasFrame frame = photoContent.imageFrame;
        if (frame != null) {
            setFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, frame.scaleX, frame.scaleY, frame.opacity, false);
        }

        // This is read after setMaskUri, which clears imageRoundCorner. When a mask URI is stored,
        // the rounded corners are therefore not reapplied and the image mask stays.
        CanvasRoundCorner roundCorner = photoContent.imageRoundCorner;
        if (roundCorner != null && roundCorner.isEnable()) {
            setRoundCorner(roundCorner.ltRadius, roundCorner.rtRadius, roundCorner.lbRadius, roundCorner.rbRadius, false);
        }

        List<CanvasEffectLayer> effectLayers = photoContent.imageEffectLayers;
        if (effectLayers != null) {
            setEffectLayers(effectLayers);
        }
    }

    /**
     * Converts model coordinates to view pixels and routes them through onViewPositionChanged, so
     * the model is written by the same path as a drag. While a long-press drag is active, that
     * path moves the preview and not the element.
     */
    @Override
    public void setPosition(float left, float top) {
        if (mContentData == null || mContentData.transform == null || mEditView == null) {
            return;
        }

        float scale = mEditStage.getScale();
        float absLeft = left * scale;
        float absTop = top * scale;
        onViewPositionChanged(absLeft, absTop);
        mEditView.setContentPosition(absLeft, absTop);
    }

    @Override
    public void setRotation(float rotate) {
        if (mContentData == null || mContentData.transform == null || mEditView == null) {
            return;
        }

        onViewRotateChanged(rotate);
        mEditView.setRotation(rotate);
    }

    /**
     * e.g. width 200, scaleX 1.5 and stage scale 2 give 600 view px, from which
     * onViewDimensionChanged divides back to scaleX 1.5.
     */
    @Override
    public void setScale(float scaleX, float scaleY) {
        if (mContentData == null || mContentData.transform == null || mEditView == null) {
            return;
        }

        float scale = mEditStage.getScale();
        float width = mContentData.transform.width * scaleX * scale;
        float height = mContentData.transform.height * scaleY * scale;
        onViewDimensionChanged(width, height);
        mEditView.setContentSize(width, height);
    }

    @Override
    public void onViewRotateChanged(float rotate) {
        // A NaN rotation is dropped, so the model keeps its last valid angle.
        if (Float.isNaN(rotate)) {
            return;
        }
        mContentData.transform.rotate = rotate;
    }

    /**
     * Stores view pixels as model coordinates by dividing by the stage scale. During a long-press
     * drag it moves the preview instead, looks for a photo under it and outlines that photo as the
     * swap target.
     */
    @Override
    public void onViewPositionChanged(float absOffsetX, float absOffsetY) {
        if(Float.isNaN(absOffsetX) || Float.isNaN(absOffsetY)) {
            return;
        }

        if(mEditStage == null) {
            return;
        }
        float scale = mEditStage.getScale();
        // 长按拖动替换图片时，只更新长按View的位置
        if(longClickEditView != null && longClickTransform != null) {
            longClickTransform.left = absOffsetX / scale;
            longClickTransform.top = absOffsetY / scale;

            // A target must overlap at least a third of the preview's area, measured in model
            // units; e.g. a 300x200 preview needs 20000 square units of overlap.
            float factor = 3f;
            float thresholdArea = longClickTransform.width * longClickTransform.height / factor;
            // 获取目标元素
            dragTargetElement = mEditStage.findPhotoElementInArea(longClickTransform.getBoundRect(), longClickTransform.rotate, thresholdArea);
            // 避免自己查找到自己来交换
            if(dragTargetElement == this) {
                dragTargetElement = null;
            }

            RectF bound = null;
            float rotate = 0f;
            if(dragTargetElement != null) {
                // The target's bounds are converted to view pixels for the selection outline, and
                // its rotation is passed along unchanged.
                bound = dragTargetElement.getContentData().transform.getBoundRect();
                bound.left *= scale;
                bound.top *= scale;
                bound.right *= scale;
                bound.bottom *= scale;
                rotate = dragTargetElement.getContentData().transform.rotate;
            }

            if(mEditStage != null) {
                if(mEditStage.getEditLayout() != null) {
                    // 设置替换矩形框的边框
                    mEditStage.getEditLayout().setSelectionRect(bound, rotate);
                }
            }

            return;
        }

        // Outside a long-press drag, positions are stored back in model units; e.g. 300 view px at
        // stage scale 2 is stored as 150.
        mContentData.transform.left = absOffsetX / scale;
        mContentData.transform.top = absOffsetY / scale;
    }

    @Override
    public void onViewDimensionChanged(float width, float height) {
        // Non-positive or NaN sizes are dropped, so the scale never becomes zero or NaN. Only an
        // enabled reflection makes a resize refresh the edit view.
        if (width <= 0 || height <= 0 || Float.isNaN(width) || Float.isNaN(height)) {
            return;
        }

        float scale = mEditStage.getScale();
        mContentData.transform.scaleX = width / mContentData.transform.width / scale;
        mContentData.transform.scaleY = height / mContentData.transform.height / scale;
        // 有倒影效果，重新渲染编辑View
        if (((CanvasPhotoContent) mContentData).imageReflection != null &&
                ((CanvasPhotoContent) mContentData).imageReflection.isEnable()) {
            refreshEditView();
        }
    }

    @Override
    public void onViewSelected(boolean selected) {
        // Selection is reported through onElementInserted with 1. Deselection reports nothing.
        if (selected) {
            if (mEditListener != null) {
                mEditListener.onElementInserted(1, this);
            }
        }
    }

    @Override
    public void onViewTransformStart(int transformType) {
        // The snapshot and the totals are reset at the start of each gesture, so the undo command
        // in onViewTransformEnd covers only that gesture.
        startTransform = mContentData.transform.clone();

        totalScaleX = 1.0f;
        totalScaleY = 1.0f;
    }

    /**
     * Ends either a long-press drag or an ordinary gesture. The drag branch returns early, so a
     * drag never records a transform undo here.
     */
    @Override
    public void onViewTransformEnd() {
        // 图片位置拖动完成后，替换图片已完成
        if(longClickEditView != null && longClickTransform != null) {
            // 应用之前选中图片的颜色
            if(savedColour != null) {
                // Puts the saved colour back on the view, replacing the white tint added when the
                // long press began. The model colour was never changed, so only the view needs
                // restoring.
                applyColour(savedColour.type, savedColour.colors, savedColour.positions, savedColour.direction);
            }
            // 移除长按的图片
            mEditStage.getEditLayout().getViewContainer().removeView(longClickEditView);
            longClickEditView = null;
            longClickTransform = null;

            if(mEditStage != null) {
                if(mEditStage.getEditLayout() != null) {
                    // 取消替换矩形框的边框
                    mEditStage.getEditLayout().setSelectionRect(null, 0f);
                }

                if(dragTargetElement != null) {
                    // 交换两张图片
                    mEditStage.swapPhotos(this, dragTargetElement);
                }
            }

            dragTargetElement = null;
            return;
        }

        // When transform.equals reports no change from the start, nothing is recorded. Otherwise
        // one command from start to end, carrying the gesture's scale totals, goes onto the stage.
        if (startTransform != null) {
            if (!mContentData.transform.equals(startTransform)) {
                TransformAnimation transformAnimation = new TransformAnimation(mContext, this, startTransform, mContentData.transform.clone());
                transformAnimation.setScale(totalScaleX, totalScaleY);

                // 推送撤销、重做命令
                if (mEditStage != null) {
                    // 推送撤销、重做命令
                    mEditStage.pushCommand(transformAnimation);
                }
            }
        }
    }

    @Override
    public void onViewClicked(float absOffsetX, float absOffsetY) {

    }

    @Override
    public void onViewDoubleClicked(float absOffsetX, float absOffsetY) {
        // A double tap is reported through onElementRemoved with 1. The element itself is not
        // changed here.
        if (mEditListener != null) {
            mEditListener.onElementRemoved(1, this);
        }
    }

    @Override
    public void onViewLongClicked(float absOffsetX, float absOffsetY) {
        // Builds a half-transparent copy of the photo at 80% of the element's on-screen size, at
        // the point the frame computes for handle 101, and adds it to the shared view container.
        // This element listens to the copy's drags, so onViewPositionChanged tracks it; e.g. a
        // 200x100 element at scale 1.5 gives a 240x120 preview, stored as 160x80 in model units.
        if(getLongClickEnable() == false) {
            return;
        }

        // 当前编辑的缩放系数
        float scale = 1f;
        if(mEditStage != null) {
            scale = mEditStage.getScale();
        }

        CanvasTransform transform = mContentData.transform;
        float albumDimensionScale = 0.8f;
        // 图片展示区域的宽高，按绝对尺寸来展示
        float thumbWidth = transform.width * transform.scaleX * scale * albumDimensionScale;
        float thumbHeight = transform.height * transform.scaleY * scale * albumDimensionScale;
        // 获取图片展示的位置
        float[] centerPoint = mEditView.computeHandlePosition(101, thumbWidth, thumbHeight);
        longClickTransform = new CanvasTransform();
        // 按原来的缩放系数，将图片缩放回去
        longClickTransform.width = thumbWidth / scale;
        longClickTransform.height = thumbHeight / scale;
        longClickTransform.left = centerPoint[0] / scale;
        longClickTransform.top = centerPoint[1] / scale;
        longClickTransform.rotate = mContentData.transform.rotate;
        longClickEditView = new ContentTransformLayout(mContext);

        EditableImageView contentView = new EditableImageView(mContext);
        // 设置内容位图
        if(contentBitmap != null) {
            contentView.setContentBitmap(contentBitmap);
        }

        longClickEditView.setContentView(contentView);
        // 缩放展示
        longClickEditView.setContentPosition(centerPoint[0] , centerPoint[1]);
        longClickEditView.setContentSize(thumbWidth, thumbHeight);
        longClickEditView.setRotation(mContentData.transform.rotate);
        longClickEditView.setContentOpacity(mContentData.opacity * 0.5f);

        longClickEditView.setTransformListener(this);
        longClickEditView.setContentZoomFactor(mEditStage.getEditLayout().getContentScale());

        // 将长按的图片放在组元素之上
        mEditStage.getEditLayout().getViewContainer().addView(longClickEditView);
        mEditStage.getEditLayout().getViewContainer().setLongClickTransformEditView(longClickEditView);

        // 设置图片着色应用
        savedColour = new CanvasColour();
        // The current colour is kept only when it is enabled; otherwise a fresh CanvasColour is
        // kept. The photo is then tinted solid white in the view while it is dragged.
        CanvasPhotoContent photoContent = (CanvasPhotoContent) mContentData;
        if(photoContent.imageColour != null && photoContent.imageColour.isEnable()) {
            savedColour = photoContent.imageColour.clone();
        }
        applyColour("solid", Arrays.asList("#FFFFFF"), null, 0);
    }

    // Names other screens call these members by.
    public void setImageFilterWithUndo(int filter) { setImageFilter(filter, true); }
    public void enterImageEditMode(boolean fixRatio) { startImageCrop(fixRatio); }
    public void cancelImageEdit() { cancelImageCrop(); }
    public void finishImageEdit() { confirmImageCrop(); }
    public Bitmap getImageBitmap() { return getContentBitmap(); }
    /**
     * Like setPhotoFromBitmap, this writes a file first, so the model keeps a path and not the
     * bitmap.
     */
    public void replaceImageBitmap(Bitmap bitmap, boolean png, boolean undo) { setPhotoFromBitmap(bitmap, png, undo); }
    public void replaceImageUrl(String uri, boolean undo) { setPhotoUri(uri, undo); }
    public void setImageFrame(String mode, String uri, List<Float> stretchArea, List<Float> displayArea, float scaleX, float scaleY, float opacity, boolean undo) { setFrame(mode, uri, stretchArea, displayArea, scaleX, scaleY, opacity, undo); }
    public void setImageFrameBitmap(String mode, Bitmap bitmap, List<Float> stretchArea, List<Float> displayArea, float scaleX, float scaleY, float opacity, boolean undo) { setFrameFromBitmap(mode, bitmap, stretchArea, displayArea, scaleX, scaleY, opacity, undo); }

    // Set by the editor screen when it marked this photo on its own.
    private boolean smartMarked = false;
    /**
     * The flag is only stored and read; nothing else in this class reads it, and it has no effect
     * on drawing or undo.
     */
    public boolean isSmartMarked() { return smartMarked; }
    public void setSmartMarked(boolean smartMarked) { this.smartMarked = smartMarked; }
}
