/*
 * Keeps a CanvasTextContent model and a TextEffectView in step for one text element on the editing
 * canvas, shown inside an edit frame with drag handles. The model holds canvas units; the view and
 * frame get pixels, which are the model values multiplied by the stage scale. Most setters write
 * the model field, hand the scaled value to the view, refresh the effect margins or layout, and,
 * when pushToCommand is true, push the old and new values to the stage as one change.
 * renderEditView replays the whole model through these setters with pushToCommand false, setting
 * orientation first. Frame callbacks run the other way and divide pixel values by the stage scale
 * to update the transform, while texture images load through Glide and are applied when they
 * arrive.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasDrawPath;
import com.elrebex.base.edit.model.CanvasEffectLayer;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasReflection;
import com.elrebex.base.edit.model.CanvasShadow;
import com.elrebex.base.edit.model.CanvasStroke;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.model.CanvasTexture;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.view.ContentTransformLayout;
import com.elrebex.base.edit.view.TextEffectView;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.ImageUtil;
import app.animation.TransformAnimation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 画布文字元素
 */
public class CanvasTextElement extends EditElement implements ContentTransformLayout.TransformListener, ContentTransformLayout.FunctionListener, ContentTransformLayout.TextChangeListener {
    private final String className = this.getClass().getName();
    /**
     * Rendering view that renderEditView places as the frame's content; every styling call below
     * ends up here in pixel units.
     */
    private TextEffectView textView;
    /**
     * Snapshot taken in onViewTransformStart and compared in onViewTransformEnd to build a single
     * undo command per gesture; null and -1 mean no gesture has started yet.
     */
    private CanvasTransform transformAtStart = null;
    private float textSizeAtStart = -1.0F;

    /**
     * Builds the view, then registers nine auxiliary handles on the frame. The ids given here are
     * reused later: updateButtonVisibility switches 102 to 105 on and off, and layoutContent
     * passes them to computeHandlePosition as anchors.
     */
    public CanvasTextElement(Context context, CanvasEditController editController) {
        super(context, editController, TYPE_ELEMENT_TEXT);
        // 文字特效布局
        textView = new TextEffectView(context);
        // 左上角圆点
        mEditView.addAuxiliary(68, 68, R.drawable.edit_circle, 51, null, 106);
        // 左下角圆点
        mEditView.addAuxiliary(68, 68, R.drawable.edit_circle, 83, null, 108);
        // 右上角圆点
        mEditView.addAuxiliary(68, 68, R.drawable.edit_circle, 53, null, 107);
        // 右下角圆点
        mEditView.addAuxiliary(68, 68, R.drawable.edit_circle, 85, null, 109);
        // 顶部横线
        mEditView.addAuxiliary(75, 68, R.drawable.edit_horizontal_line, 49, null, 103);
        // 左侧竖线
        mEditView.addAuxiliary(68, 75, R.drawable.edit_vertical_line, 19, null, 102);
        // 底部横线
        mEditView.addAuxiliary(75, 68, R.drawable.edit_horizontal_line, 81, null, 105);
        // 右侧竖线
        mEditView.addAuxiliary(68, 75, R.drawable.edit_vertical_line, 21, null, 104);
        // 旋转圆点
        mEditView.addAuxiliary(90, 90, R.drawable.edit_rotate, 81, new int[]{0, -90}, 51);
        // 设置编辑区监听
        mEditView.setTransformListener(this);
        // Registers this element for the three listener interfaces it implements, so the frame's
        // gesture and text callbacks reach the onView and onText methods below.
        mEditView.setFunctionListener(this);
        mEditView.setTextChangeListener(this);
        // The format factor is the inverse of the controller scale, so a controller scale of 2
        // gives 0.5; setFormatFactor drops values that are zero or below.
        setFormatFactor(1.0F / editController.getScale());
    }

    /**
     * Chooses which of the four line handles can be dragged. Curved text turns all four off.
     * Horizontal text keeps only 102 and 104, the handles registered with the vertical line
     * drawable, because its height follows from wrapping. Every other orientation value, null
     * included, falls into the last branch, which keeps only 103 and 105. The corner handles are
     * not touched.
     */
    private void updateButtonVisibility() {
        CanvasTextContent mContentData = (CanvasTextContent) this.mContentData;
        // A null path and a path of type "none" both count as straight text; TextUtils.equals is
        // null-safe, so a null type also counts as enabled.
        boolean drawPathEnable = mContentData.textDrawPath != null && !TextUtils.equals(mContentData.textDrawPath.type, "none");
        if (drawPathEnable) {
            // 曲线文字
            mEditView.setAuxiliaryEnable(103, false);
            mEditView.setAuxiliaryEnable(105, false);
            mEditView.setAuxiliaryEnable(102, false);
            mEditView.setAuxiliaryEnable(104, false);
        } else if (TextUtils.equals(mContentData.textOrientation, "horizontal")) {
            // 横向文字
            mEditView.setAuxiliaryEnable(103, false);
            mEditView.setAuxiliaryEnable(105, false);
            mEditView.setAuxiliaryEnable(102, true);
            mEditView.setAuxiliaryEnable(104, true);
        } else {
            // 竖向文字
            mEditView.setAuxiliaryEnable(103, true);
            mEditView.setAuxiliaryEnable(105, true);
            mEditView.setAuxiliaryEnable(102, false);
            mEditView.setAuxiliaryEnable(104, false);
        }
    }

    /**
     * The view first recomputes how far its effects reach past the text box; its four values then
     * go to the frame in index order. A parent group must then recompute its own bounds and member
     * positions, because a member's outer size has changed.
     */
    private void refreshExpandSize() {
        textView.updateExpandSize();
        float[] expandSize = textView.getContentExpandSize();
        mEditView.setContentExpandSize(expandSize[0], expandSize[1], expandSize[2], expandSize[3]);
        if (mParentGroup != null) {
            mParentGroup.updateExpandSizeAndMemberPosition();
        }
    }

    /**
     * Copies a model background into a view background and converts distances to pixels. For
     * example, expandSize [10, 5, 10, 5] at stage scale 0.5 becomes padding 5, 2.5, 5, 2.5. An
     * expand list of any size other than four gives zero padding on every side.
     */
    private void fillBackgroundParams(CanvasBackground cBackground, TextEffectView.TextBackground background) {
        float scale = mEditStage.getScale();
        if (null != cBackground.expandSize && 4 == cBackground.expandSize.size()) {
            background.paddingLeft = cBackground.expandSize.get(0) * scale;
            background.paddingTop = cBackground.expandSize.get(1) * scale;
            background.paddingRight = cBackground.expandSize.get(2) * scale;
            background.paddingBottom = cBackground.expandSize.get(3) * scale;
        } else {
            background.paddingLeft = 0;
            background.paddingTop = 0;
            background.paddingRight = 0;
            background.paddingBottom = 0;
        }
        // Defaults first, so a background without colour draws as fill type 0 with no colour
        // arrays and angle 0.
        background.fillType = 0;
        background.gradientColors = null;
        background.gradientPositions = null;
        background.gradientAngle = 0;
        if (null != cBackground.colour) {
            // A colour type other than "solid" or "gradient" keeps fill type 0, but its colour
            // list and positions are still copied.
            if (cBackground.colour.type.equals("solid")) {
                background.fillType = 0;
            } else if (cBackground.colour.type.equals("gradient")) {
                background.fillType = 1;
            }
            if (null != cBackground.colour.colors) {
                background.gradientColors = new int[cBackground.colour.colors.size()];
                for (int i = 0; i < cBackground.colour.colors.size(); i++) {
                    background.gradientColors[i] = FormatUtils.toColorInt(cBackground.colour.colors.get(i));
                }
            }
            if (null != cBackground.colour.positions) {
                background.gradientPositions = new float[cBackground.colour.positions.size()];
                for (int i = 0; i < cBackground.colour.positions.size(); i++) {
                    background.gradientPositions[i] = cBackground.colour.positions.get(i);
                }
            }
            // The direction is copied as it is, without the stage scale that the padding values
            // got.
            background.gradientAngle = cBackground.colour.direction;
        }
    }

    /**
     * Fills a view effect layer from the model layer, scaling all distances by the stage scale.
     * loadTextureCompleteCB runs exactly once per call: right away when there is no texture, or
     * later from the Glide callback when the image is ready or fails to load. setTextEffectLayers counts on that
     * single call.
     */
    private void fillEffectLayerParams(CanvasEffectLayer cEffectLayer, TextEffectView.TextEffectLayer effectLayer, Runnable loadTextureCompleteCB) {
        // The scale is read once and also captured by the Glide callback, so the texture bitmap is
        // resized with the scale in force when this method was called.
        float scale = mEditStage.getScale();
        effectLayer.paddingLeft = cEffectLayer.dx * scale;
        effectLayer.paddingTop = cEffectLayer.dy * scale;
        // 设置文字颜色
        effectLayer.type = 0;
        // Colour fields are reset before filling, so a layer without colour ends as type 0 with
        // null arrays. Model positions go into radii and the direction goes into width, unscaled.
        effectLayer.colors = null;
        effectLayer.radii = null;
        effectLayer.width = 0;
        if (cEffectLayer.colour != null) {
            if (cEffectLayer.colour.type.equals("solid")) {
                effectLayer.type = 0;
            } else if (cEffectLayer.colour.type.equals("gradient")) {
                effectLayer.type = 1;
            }
            if (cEffectLayer.colour.colors != null) {
                effectLayer.colors = new int[cEffectLayer.colour.colors.size()];
                for (int i = 0; i < cEffectLayer.colour.colors.size(); i++) {
                    effectLayer.colors[i] = FormatUtils.toColorInt(cEffectLayer.colour.colors.get(i));
                }
            }
            if (cEffectLayer.colour.positions != null) {
                effectLayer.radii = new float[cEffectLayer.colour.positions.size()];
                for (int i = 0; i < cEffectLayer.colour.positions.size(); i++) {
                    effectLayer.radii[i] = cEffectLayer.colour.positions.get(i);
                }
            }
            effectLayer.width = cEffectLayer.colour.direction;
        }
        // 设置描边
        effectLayer.size = 0;
        // Stroke width becomes pixels (width 3 at scale 2 gives size 6), and the parsed stroke
        // colour goes into gravity. style is assigned only inside this branch, so a layer without
        // a stroke keeps whatever style a new TextEffectLayer starts with.
        effectLayer.gravity = 0;
        if (cEffectLayer.stroke != null) {
            if (cEffectLayer.stroke.type.equals("center")) {
                effectLayer.style = 0;
            } else if (cEffectLayer.stroke.type.equals("outer")) {
                effectLayer.style = 1;
            }
            effectLayer.size = cEffectLayer.stroke.width * scale;
            effectLayer.gravity = FormatUtils.toColorInt(cEffectLayer.stroke.color);
        }
        //  设置阴影
        effectLayer.offsetX = 0;
        // A layer without a shadow ends with radius -1 and zero offsets. With a shadow, dx, dy and
        // blur are scaled, so blur 8 at scale 0.5 gives radius 4, and the parsed shadow colour
        // goes into mode.
        effectLayer.offsetY = 0;
        effectLayer.radius = -1;
        effectLayer.mode = 0;
        if (cEffectLayer.shadow != null) {
            effectLayer.offsetX = cEffectLayer.shadow.dx * scale;
            effectLayer.offsetY = cEffectLayer.shadow.dy * scale;
            effectLayer.radius = cEffectLayer.shadow.blur * scale;
            effectLayer.mode = FormatUtils.toColorInt(cEffectLayer.shadow.color);
        }
        // 设置填充图片
        effectLayer.resId = -1;
        // A texture with an empty uri takes the else branch and completes at once. A mode other
        // than "centerCrop" or "repeat" leaves resId at -1, but the bitmap is still loaded.
        effectLayer.bitmap = null;
        if (cEffectLayer.texture != null && !TextUtils.isEmpty(cEffectLayer.texture.uri)) {
            if (cEffectLayer.texture.mode.equals("centerCrop")) {
                effectLayer.resId = 1;
            } else if (cEffectLayer.texture.mode.equals("repeat")) {
                effectLayer.resId = 0;
            }
            // The stage turns the stored uri into the path Glide loads. Glide delivers the
            // callbacks below on the main thread, so the completion Runnable runs there too.
            String imgPath = mEditStage.resolveImagePath(cEffectLayer.texture.uri);
            Glide.with(mContext)
                    .asBitmap()
                    .load(imgPath)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // 根据缩放比例调整位图大小
                            effectLayer.bitmap = ImageUtil.resizeBitmap(resource, scale, scale);
                            // The bitmap is set before the callback runs, so when the last layer
                            // completes, setTextEffectLayers hands the view layers that already
                            // hold their bitmaps.
                            loadTextureCompleteCB.run();
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // 加载失败时不使用填充图片
                            effectLayer.resId = -1;
                            // A failed load still counts as finished; without this call,
                            // setTextEffectLayers would never reach its layer count and would
                            // apply nothing.
                            loadTextureCompleteCB.run();
                        }
                    });
        } else {
            // 直接回调
            loadTextureCompleteCB.run();
        }
    }

    /**
     * Italic changes the drawn extent, so the effect margins are refreshed each time. Vertical
     * text also re-runs layout from the stored transform, while horizontal text keeps its box.
     */
    public void setTextItalic(boolean italic, boolean pushToCommand) {
        if (null == mContentData || null == textView) {
            return;
        }
        // The old value is read before the model is overwritten, so the pushed change can restore
        // it.
        boolean lastItalic = ((CanvasTextContent) mContentData).textItalic;
        ((CanvasTextContent) mContentData).textItalic = italic;
        textView.setTextItalic(italic);
        refreshExpandSize();
        // 竖向文字排列时重新计算尺寸
        if (((CanvasTextContent) mContentData).textOrientation.equals("vertical")) {
            updateContentSize();
        }

        if (pushToCommand && mEditStage != null) {
            mEditStage.pushElementChange(this, 8199, lastItalic, italic);
        }
    }

    /**
     * Callers replaying the model pass resetSize false, because renderEditView lays the content
     * out once at its end; the public paths pass true so the frame re-wraps around the new
     * spacing.
     */
    public void setTextLetterSpacing(float spacing, boolean resetSize, boolean pushToCommand) {
        if (null == mContentData || null == textView) {
            return;
        }
        float lastLetterSpacing = ((CanvasTextContent) mContentData).textLetterSpacing;
        ((CanvasTextContent) mContentData).textLetterSpacing = spacing;
        textView.setTextLetterSpacing(spacing);
        // 设置字间距后重置宽高
        if (resetSize) {
            updateContentSize();
        }

        if (pushToCommand && mEditStage != null) {
            mEditStage.pushElementChange(this, 8201, lastLetterSpacing, spacing);
        }
    }

    public void setTextLineSpacing(float spacing, boolean resetSize, boolean pushToCommand) {
        if (null == mContentData || null == textView) {
            return;
        }
        // Same pattern as letter spacing: model first, then the view, then an optional re-layout
        // and an undo entry that carries the old value.
        float lastLineSpacing = ((CanvasTextContent) mContentData).textLineSpacing;
        ((CanvasTextContent) mContentData).textLineSpacing = spacing;
        textView.setTextLineSpacing(spacing);
        // 设置行间距后重置宽高
        if (resetSize) {
            updateContentSize();
        }

        if (pushToCommand && mEditStage != null) {
            mEditStage.pushElementChange(this, 8202, lastLineSpacing, spacing);
        }
    }

    /**
     * Applies a reduced font file, used only while the full font file for the current typeface is
     * missing on disk. If the reduced file is absent or Typeface.createFromFile throws, the method
     * returns before touching the model, so nothing is stored or pushed.
     */
    public void setTextMinTypeface(String minTypefaceName, boolean resetSize, boolean pushToCommand) {
        if (FileUtils.isFileExists(CanvasRenderer.getInstance().getFontPath(((CanvasTextContent) mContentData).textTypeface))) {
            // 完整字体已存在时不使用最小字体
            return;
        }

        String minTypefacePath = CanvasRenderer.getInstance().getMinFontPath(minTypefaceName);
        Typeface minTypeface = null;
        if (FileUtils.isFileExists(minTypefacePath)) {
            try {
                minTypeface = Typeface.createFromFile(minTypefacePath);
            } catch (Exception exception) {
                // 加载失败时忽略
            }
        }
        if (minTypeface == null) {
            return;
        }

        // The model name changes only after the font has loaded, so the stored name always matches
        // a typeface the view has actually received.
        String lastTypeFaceName = ((CanvasTextContent) mContentData).textMinTypeface;
        ((CanvasTextContent) mContentData).textMinTypeface = minTypefaceName;
        textView.setTextTypeface(minTypeface);

        // A group in "repeat" mode draws from a cached bitmap of its members, so that bitmap is
        // rebuilt and redrawn after the glyphs change.
        CanvasEditElementGroup elementGroup = getParentGroup();
        if (elementGroup != null) {
            if (TextUtils.equals("repeat", ((CanvasGroupContent) elementGroup.getContentData()).mode)) {
                elementGroup.updateGroupBitmap();
                elementGroup.renderEditView();
            }
        }

        // 设置字体后重置宽高
        if (resetSize) {
            updateContentSize();
        }

        if (pushToCommand && mEditStage != null) {
            mEditStage.pushElementChange(this, 8195, lastTypeFaceName, minTypefaceName);
        }
    }

    /**
     * Switches between horizontal and vertical layout around the current centre. Empty, null-model
     * and unknown values are ignored. Setting the same orientation again only refreshes the view
     * and handles, and still pushes when asked; renderEditView relies on that path when it replays
     * the stored orientation.
     */
    public void setTextOrientation(String orientation, boolean pushToCommand) {
        if (TextUtils.isEmpty(orientation) || null == mContentData) {
            return;
        }
        if (null == textView) {
            return;
        }

        if (!orientation.equals("horizontal") && !orientation.equals("vertical")) {
            return;
        }
        String lastOrientation = ((CanvasTextContent) mContentData).textOrientation;
        ((CanvasTextContent) mContentData).textOrientation = orientation;
        // 设置排列方式
        if (orientation.equals("horizontal")) {
            textView.setTextOrientation(100);
        } else if (orientation.equals("vertical")) {
            textView.setTextOrientation(101);
        }
        // Handle visibility is updated before the early return, so it follows the orientation even
        // when nothing is resized.
        updateButtonVisibility();

        // With the orientation unchanged, the width and height below must not be swapped, or every
        // replay would rotate the box.
        if (TextUtils.equals(lastOrientation, orientation)) {
            if (pushToCommand && mEditStage != null) {
                mEditStage.pushElementChange(this, 8197, lastOrientation, orientation);
            }
            return;
        }

        // 根据当前排列方式重置控图的宽高和位置
        if (mParentGroup == null) {
            // Worked case at stage scale 1: left 100, top 50, width 200, height 40 and scales of 1
            // give centre (200, 70). Going vertical swaps the box to 40 by 200; if the wrapped
            // width measures 60, the new left is 170 and top is -30.
            float scale = mEditStage.getScale();
            CanvasTransform transform = mContentData.transform;
            float centerX = (transform.left + transform.width * transform.scaleX / 2) * scale;
            float centerY = (transform.top + transform.height * transform.scaleY / 2) * scale;
            // 切换方向后宽高互换
            float contentWidth = transform.height * transform.scaleY * scale;
            float contentHeight = transform.width * transform.scaleX * scale;
            if (orientation.equals("horizontal")) {
                // 调整高度
                contentHeight = textView.measureWrappedWidth(contentWidth);
            } else if (orientation.equals("vertical")) {
                // 调整宽度
                contentWidth = textView.measureWrappedHeight(contentHeight);
            }

            float left = centerX - contentWidth / 2;
            float top = centerY - contentHeight / 2;
            // Position and size are each echoed into the model through the onView callbacks, and
            // onViewDimensionChanged turns the new pixel size back into scaleX and scaleY.
            mEditView.setContentPosition(left, top);
            onViewPositionChanged(left, top);
            mEditView.setContentSize(contentWidth, contentHeight);
            onViewDimensionChanged(contentWidth, contentHeight);
        } else {
            // 子控件 统一由控件组运算
            updateContentSize();
        }

        if (pushToCommand && mEditStage != null) {
            mEditStage.pushElementChange(this, 8197, lastOrientation, orientation);
        }
    }

    /**
     * Stores the reflection in canvas units and sends the gap to the view in pixels through
     * textView.setTextShadow; opacity and fade pass through unscaled. The reflection object is
     * created on demand, so the clone below always has a source.
     */
    public void setTextReflection(float offset, float alpha, float size, boolean pushToCommand) {
        if (null == mContentData || null == textView) {
            return;
        }
        if (((CanvasTextContent) mContentData).textReflection == null) {
            ((CanvasTextContent) mContentData).textReflection = new CanvasReflection();
        }
        // The clone is taken before the fields are written; without it, the old and new values in
        // the undo entry would share one mutated object.
        CanvasReflection lastReflection = pushToCommand ? ((CanvasTextContent) mContentData).textReflection.clone() : null;
        float scale = mEditStage.getScale();
        ((CanvasTextContent) mContentData).textReflection.gap = offset;
        ((CanvasTextContent) mContentData).textReflection.opacity = alpha;
        ((CanvasTextContent) mContentData).textReflection.fade = size;
        textView.setTextShadow(offset * scale, alpha, size);
        refreshExpandSize();

        if (pushToCommand && mEditStage != null) {
            mEditStage.pushElementChange(this, 8209, lastReflection, ((CanvasTextContent) mContentData).textReflection.clone());
        }
    }

    /**
     * Stores the shadow in canvas units and passes it to the view through textView.setTextStroke
     * in pixels, with the colour string parsed to an int. For example, dx 4 and blur 6 at scale
     * 0.5 become 2 and 3.
     */
    public void setTextShadow(float dx, float dy, float blur, String color, boolean pushToCommand) {
        if (null == mContentData || null == textView) {
            return;
        }
        if (((CanvasTextContent) mContentData).textShadow == null) {
            ((CanvasTextContent) mContentData).textShadow = new CanvasShadow();
        }
        CanvasShadow lastShadow = pushToCommand ? ((CanvasTextContent) mContentData).textShadow.clone() : null;
        float scale = mEditStage.getScale();
        ((CanvasTextContent) mContentData).textShadow.dx = dx;
        ((CanvasTextContent) mContentData).textShadow.dy = dy;
        ((CanvasTextContent) mContentData).textShadow.blur = blur;
        ((CanvasTextContent) mContentData).textShadow.color = color;
        textView.setTextStroke(dx * scale, dy * scale, blur * scale, FormatUtils.toColorInt(color));
        refreshExpandSize();

        if (pushToCommand && mEditStage != null) {
            mEditStage.pushElementChange(this, 8205, lastShadow, ((CanvasTextContent) mContentData).textShadow.clone());
        }
    }

    /**
     * Changes the font size and rescales every size-dependent style by the same ratio, so effects
     * keep their proportion to the glyphs. Going from 20 to 30 gives ratio 1.5: stroke width 2
     * becomes 3, shadow blur 6 becomes 9, background margin 10 becomes 15, and reflection gap 4
     * becomes 6, while opacity and fade stay as they are. The inner setters run with pushToCommand
     * false, so only the single size change reaches the undo stack.
     */
    public void applyTextSize(float size, boolean resetSize, boolean pushToCommand) {
        // A size of zero is rejected here before anything else runs.
        if (0 == size) {
            return;
        }

        if (null == mContentData || null == textView) {
            return;
        }

        CanvasTextContent textContent = (CanvasTextContent) mContentData;

        float lastSize = textContent.textSize;
        float scale = mEditStage.getScale();
        textContent.textSize = size;
        textView.setTextSizeEx(size * scale);

        // The ratio is taken from the model sizes before and after the change; every adjustment
        // below multiplies by it.
        float widthRatio = size / lastSize;
        // 调整文字描边的大小
        if (textContent.textStroke != null) {
            setTextStroke(textContent.textStroke.type, textContent.textStroke.width * widthRatio,
                    textContent.textStroke.color, false);
        }
        // 调整文字阴影的大小
        if (textContent.textShadow != null) {
            setTextShadow(textContent.textShadow.dx * widthRatio, textContent.textShadow.dy * widthRatio,
                    textContent.textShadow.blur * widthRatio, textContent.textShadow.color, false);
        }
        // 调整文字倒影的大小
        if (textContent.textReflection != null) {
            setTextReflection(textContent.textReflection.gap * widthRatio, textContent.textReflection.opacity,
                    textContent.textReflection.fade, false);
        }
        // 调整文字背景大小
        if (textContent.textBackground != null) {
            // A new background object is built instead of mutating the model's, with the colour
            // cloned, because setTextBackground stores the object it receives.
            CanvasBackground background = new CanvasBackground();
            if (textContent.textBackground.expandSize != null) {
                background.expandSize = new ArrayList<>();
                for (int i = 0; i < textContent.textBackground.expandSize.size(); i++) {
                    float currentSize = textContent.textBackground.expandSize.get(i) * widthRatio;
                    background.expandSize.add(currentSize);
                }
            }
            if (textContent.textBackground.colour != null) {
                background.colour = textContent.textBackground.colour.clone();
            }

            setTextBackground(background, false);
        }
        // 调整文字特效的大小
        if (textContent.textEffectLayers != null) {
            // Each layer is copied with its offsets, stroke width and shadow distances scaled;
            // colour and texture are cloned unchanged. setTextEffectLayers then replaces the model
            // list with these copies and rebuilds the view layers.
            List<CanvasEffectLayer> scaleEffectLayers = new ArrayList<>();
            for (CanvasEffectLayer effectLayer : textContent.textEffectLayers) {
                CanvasEffectLayer scaleEffectLayer = new CanvasEffectLayer();
                scaleEffectLayer.dx = effectLayer.dx * widthRatio;
                scaleEffectLayer.dy = effectLayer.dy * widthRatio;
                if (effectLayer.colour != null) {
                    scaleEffectLayer.colour = effectLayer.colour.clone();
                }
                if (effectLayer.stroke != null) {
                    scaleEffectLayer.stroke = effectLayer.stroke.clone();
                    scaleEffectLayer.stroke.width = effectLayer.stroke.width * widthRatio;
                }
                if (effectLayer.shadow != null) {
                    scaleEffectLayer.shadow = effectLayer.shadow.clone();
                    scaleEffectLayer.shadow.dx = effectLayer.shadow.dx * widthRatio;
                    scaleEffectLayer.shadow.dy = effectLayer.shadow.dy * widthRatio;
                    scaleEffectLayer.shadow.blur = effectLayer.shadow.blur * widthRatio;
                }
                if (effectLayer.texture != null) {
                    scaleEffectLayer.texture = effectLayer.texture.clone();
                }
                scaleEffectLayers.add(scaleEffectLayer);
            }
            setTextEffectLayers(scaleEffectLayers);
        }
        // 调整文字填充
        float[] textPadding = textView.getTextPadding();
        if (textPadding != null && textPadding[0] != 0 || textPadding[1] != 0) {
            textView.setTextPadding(textPadding[0] * widthRatio, textPadding[1] * widthRatio);
        }

        // The margins are refreshed again once every effect has been replaced, because the effect
        // setters above only cover their own parts.
        refreshExpandSize();
        // 重新渲染组填充
        CanvasEditElementGroup elementGroup = getParentGroup();
        if (elementGroup != null) {
            if (TextUtils.equals("repeat", ((CanvasGroupContent) elementGroup.getContentData()).mode)) {
                elementGroup.updateGroupBitmap();
                elementGroup.renderEditView();
            }
        }

        // 设置字号后重置文字尺寸
        if (resetSize) {
            // The layout paths (layoutContent, onTextScaleChanged and scaleContent) call this with
            // resetSize false; passing true from there would re-enter layoutContent.
            updateContentSize();
        }

        if (pushToCommand && mEditStage != null) {
            mEditStage.pushElementChange(this, 8193, lastSize, size);
        }

        // The listener hears about every size change, including the internal ones made during
        // replay or layout, not only user actions.
        if (mEditListener != null) {
            mEditListener.onTextSizeChanged(this, size);
        }
    }

    /**
     * A solid colour is a one-entry colour list with no positions and direction 0.
     */
    public void applySolidColour(String color, boolean pushToCommand) {
        setTextColour("solid", Arrays.asList(color), null, 0, pushToCommand);
    }

    /**
     * Accepts the types "center", "outer" and "inner"; "center" and "inner" both keep glow type 0,
     * and "outer" gives 1. The width goes to the view in pixels, so width 2 at scale 1.5 gives 3.
     */
    public void setTextStroke(String type, float strokeWidth, String strokeColor, boolean pushToCommand) {
        if (null == mContentData || null == textView) {
            return;
        }
        if (!TextUtils.equals(type, "center")
                && !TextUtils.equals(type, "outer")
                && !TextUtils.equals(type, "inner")
        ) {
            return;
        }
        CanvasTextContent textContent = (CanvasTextContent) mContentData;
        if (textContent.textStroke == null) {
            textContent.textStroke = new CanvasStroke();
        }
        CanvasStroke lastStroke = pushToCommand ? textContent.textStroke.clone() : null;
        float scale = mEditStage.getScale();
        textContent.textStroke.type = type;
        textContent.textStroke.width = strokeWidth;
        textContent.textStroke.color = strokeColor;
        int glowType = 0;
        if (type.equals("center")) {
            glowType = 0;
        } else if (type.equals("outer")) {
            glowType = 1;
        }
        textView.setTextGlow(glowType, strokeWidth * scale, FormatUtils.toColorInt(strokeColor));
        refreshExpandSize();

        if (pushToCommand && mEditStage != null) {
            mEditStage.pushElementChange(this, 8204, lastStroke, textContent.textStroke.clone());
        }
    }

    /**
     * An empty mode or uri clears the image fill at once and stores the empty values. Otherwise
     * the image loads asynchronously, and the model, the view and the undo entry are all updated
     * only in onResourceReady. If the load never delivers a bitmap, the element keeps its previous
     * texture and nothing is pushed.
     */
    public void setTextTexture(String mode, String uri, boolean pushToCommand) {
        if (null == mContentData || null == textView) {
            return;
        }
        CanvasTextContent textContent = (CanvasTextContent) mContentData;
        if (textContent.textTexture == null) {
            textContent.textTexture = new CanvasTexture();
        }
        // The snapshot is taken before either branch writes, so both the immediate and the delayed
        // undo entry hold the texture as it was when this call was made.
        CanvasTexture lastTexture = textContent.textTexture.clone();

        if (TextUtils.isEmpty(mode) || TextUtils.isEmpty(uri)) {
            textContent.textTexture.mode = mode;
            textContent.textTexture.uri = uri;
            textView.setTextBitmapFill(-1, null);
            if (pushToCommand && mEditStage != null) {
                mEditStage.pushElementChange(this, 8206, lastTexture, textContent.textTexture.clone());
            }
            return;
        }

        // 设置填充图片
        String imgPath = mEditStage.resolveImagePath(uri);
        Glide.with(mContext)
                .asBitmap()
                .load(imgPath)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        textContent.textTexture.mode = mode;
                        textContent.textTexture.uri = uri;
                        // A mode other than "centerCrop" or "repeat" reaches the view as -1, even
                        // though a bitmap is supplied.
                        int textureMode = -1;
                        if (mode.equals("centerCrop")) {
                            textureMode = 1;
                        } else if (mode.equals("repeat")) {
                            textureMode = 0;
                        }

                        float scale = mEditStage.getScale();
                        // 根据缩放比例调整位图大小
                        Bitmap texture = ImageUtil.resizeBitmap(resource, scale, scale);
                        textView.setTextBitmapFill(textureMode, texture);

                        if (pushToCommand && mEditStage != null) {
                            mEditStage.pushElementChange(CanvasTextElement.this, 8206, lastTexture, textContent.textTexture.clone());
                        }
                    }
                });
    }

    /**
     * An empty typeface name selects the stage's default typeface. A named typeface whose file is
     * not on disk makes the method return without changing the model. The undo entry stores
     * typeface name and font name together as a Pair, so both are restored at once.
     */
    public void setTextTypeface(String typefaceName, String fontName, boolean resetSize, boolean pushToCommand) {
        Typeface font;
        if (TextUtils.isEmpty(typefaceName)) {
            font = mEditStage.getDefaultTypeface();
        } else {
            String typefacePath = CanvasRenderer.getInstance().getFontPath(typefaceName);
            if (FileUtils.isFileExists(typefacePath)) {
                font = Typeface.createFromFile(typefacePath);
            } else {
                font = null;
            }
        }
        if (font == null) {
            return;
        }

        String lastTypeFaceName = ((CanvasTextContent) mContentData).textTypeface;
        String lastFontName = ((CanvasTextContent) mContentData).textFontName;
        Pair<String, String> lastPair = new Pair<>(lastTypeFaceName, lastFontName);
        ((CanvasTextContent) mContentData).textTypeface = typefaceName;
        ((CanvasTextContent) mContentData).textFontName = fontName;
        textView.setTextTypeface(font);
        // 设置字体后重置宽高
        if (resetSize) {
            updateContentSize();
        }

        if (pushToCommand && mEditStage != null) {
            mEditStage.pushElementChange(this, 8194, lastPair, new Pair<>(typefaceName, fontName));
        }
    }

    /**
     * Underline does not change the text extent, so unlike italic it neither refreshes margins nor
     * re-lays out.
     */
    public void setTextUnderline(boolean underline, boolean pushToCommand) {
        if (null == mContentData || null == textView) {
            return;
        }

        boolean lastUnderline = ((CanvasTextContent) mContentData).textUnderline;
        ((CanvasTextContent) mContentData).textUnderline = underline;
        textView.setTextUnderline(underline);

        if (pushToCommand && mEditStage != null) {
            mEditStage.pushElementChange(this, 8200, lastUnderline, underline);
        }
    }

    //------------------------------------- 接口调用 -------------------------------------//

    // 设置斜体
    public void setItalic(boolean italic) {
        // The public shortcuts below always pass pushToCommand true, so each user action becomes
        // one undo entry; those that take a resetSize flag pass true as well.
        setTextItalic(italic, true);
    }

    // 设置文本方向 横向或者竖向
    public void setOrientation(String orientation) {
        setTextOrientation(orientation, true);
    }

    // 设置文字大小
    public void setTextSize(float textSize) {
        applyTextSize(textSize, true, true);
    }

    // 设置文字颜色
    public void setSolidColour(String color) {
        applySolidColour(color, true);
    }

    // 设置字体
    public void setTypeface(String typefaceName, String fontName) {
        setTextTypeface(typefaceName, fontName, true, true);
    }

    // 设置下划线
    public void setUnderline(boolean enable) {
        setTextUnderline(enable, true);
    }

    // 设置对齐方式
    public void setAlignment(String alignment) {
        setTextAlignment(alignment, true);
    }

    @Override
    public void onTextDimensionChanged(float width, float height) {
        // The view reports pixel sizes, which go straight to the layout logic for the current
        // mode.
        layoutContent(width, height);
    }

    @Override
    public void onTextScaleChanged(float scaleFactor) {
        // Rejects zero, negative and NaN factors. A factor of 1.2 on size 20 gives 24; resetSize
        // false stops the size change from re-entering layout.
        if (scaleFactor <= 0 || Float.isNaN(scaleFactor)) {
            return;
        }
        applyTextSize(((CanvasTextContent) mContentData).textSize * scaleFactor, false, false);
    }

    /**
     * Scales the element about the canvas origin and then shifts it: left 100 with factor 0.5 and
     * offset 10 becomes 60. Transform scale and font size are multiplied by the same factor, so
     * glyphs and box stay in proportion.
     */
    public void scaleContent(float scaleFactor, float offsetLeft, float offsetTop) {
        if (mContentData == null) {
            return;
        }
        CanvasTextContent textElement = (CanvasTextContent) mContentData;
        setPosition(textElement.transform.left * scaleFactor + offsetLeft,
                textElement.transform.top * scaleFactor + offsetTop);
        setScale(textElement.transform.scaleX * scaleFactor, textElement.transform.scaleY * scaleFactor);
        applyTextSize(textElement.textSize * scaleFactor, false, false);
    }

    /**
     * Turns the model box into pixels for layout; width 200 with scaleX 1.5 at stage scale 0.5
     * gives 150.
     */
    public void updateContentSize() {
        float scale = mEditStage.getScale();
        CanvasTransform transform = mContentData.transform;
        layoutContent(transform.width * transform.scaleX * scale, transform.height * transform.scaleY * scale);
    }

    /**
     * Fits the frame to the text in one of three ways. Arc text resizes the frame to the measured
     * arc bounds. Straight top-level text keeps its width (horizontal) or height (vertical) and
     * wraps the other side. A group member keeps the box it is given and changes its font size to
     * fit. Sizes of zero or below are ignored.
     */
    public void layoutContent(float contentWidth, float contentHeight) {
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }

        CanvasTextContent cTextContent = (CanvasTextContent) mContentData;
        if (cTextContent.textDrawPath != null && !TextUtils.equals("none", cTextContent.textDrawPath.type)) {
            // A path type other than "none" and "circular_arc" does nothing in this branch.
            if (TextUtils.equals("circular_arc", cTextContent.textDrawPath.type)) {
                // The angle is read back from the view and stored in the model before measuring;
                // measureRes[0] is used as a width and measureRes[1] as a height.
                cTextContent.textDrawPath.centralAngle = textView.getTextDrawPathCentralAngle();
                float[] measureRes = textView.measurePathTextBounds(cTextContent.textDrawPath.centralAngle);
                // 右侧控制点
                float newWidth = (mEditView.getContentWidth() + measureRes[0]) / 2;
                float newHeight = mEditView.getContentHeight();
                float[] newPosition = mEditView.computeHandlePosition(104, newWidth, newHeight);
                mEditView.setContentPosition(newPosition[0], newPosition[1]);
                mEditView.setContentSize(newWidth, newHeight);
                // 左侧控制点
                newWidth = measureRes[0];
                newHeight = mEditView.getContentHeight();
                newPosition = mEditView.computeHandlePosition(102, newWidth, newHeight);
                mEditView.setContentPosition(newPosition[0], newPosition[1]);
                mEditView.setContentSize(newWidth, newHeight);
                // 按路径高度调整 角度正负决定使用底部或顶部控制点
                newWidth = mEditView.getContentWidth();
                newHeight = measureRes[1];
                // The sign of the angle picks the anchor for the height change: zero or above uses
                // 105, below zero uses 103.
                if (cTextContent.textDrawPath.centralAngle >= 0) {
                    newPosition = mEditView.computeHandlePosition(105, newWidth, newHeight);
                } else {
                    newPosition = mEditView.computeHandlePosition(103, newWidth, newHeight);
                }
                // Only this last step goes through the AndNotify setters; the earlier steps use
                // the plain setters.
                mEditView.setContentPositionAndNotify(newPosition[0], newPosition[1]);
                mEditView.setContentSizeAndNotify(newWidth, newHeight);
            }
        } else {
            if (mParentGroup == null) {
                float newWidth = contentWidth;
                float newHeight = contentHeight;
                // Padding is cleared here because only group members use it to centre their text.
                if (null != textView) {
                    // 清除文字填充
                    textView.setTextPadding(0, 0);
                    // 根据宽度获取控件的尺寸 宽度不变
                    if (((CanvasTextContent) mContentData).textOrientation.equals("horizontal")) {
                        newHeight = textView.measureWrappedWidth(contentWidth);
                    } else if (((CanvasTextContent) mContentData).textOrientation.equals("vertical")) {
                        // 根据高度获取控件的尺寸 高度不变
                        newWidth = textView.measureWrappedHeight(contentHeight);
                    }
                }

                // Horizontal text anchors on handle 105 and vertical text on 102. Any other
                // orientation leaves the position as it is but still applies the new size.
                float[] newPosition = null;
                if (((CanvasTextContent) mContentData).textOrientation.equals("horizontal")) {
                    newPosition = mEditView.computeHandlePosition(105, newWidth, newHeight);
                } else if (((CanvasTextContent) mContentData).textOrientation.equals("vertical")) {
                    newPosition = mEditView.computeHandlePosition(102, newWidth, newHeight);
                }
                if (null != newPosition) {
                    mEditView.setContentPositionAndNotify(newPosition[0], newPosition[1]);
                }

                mEditView.setContentSizeAndNotify(newWidth, newHeight);
            } else {
                // For a group member the box is fixed and the font size follows it. For example,
                // if horizontal fitting returns 48 pixels at stage scale 2, the stored size is 24.
                if (null != textView) {
                    float scale = mEditStage.getScale();
                    float textSize = ((CanvasTextContent) mContentData).textSize * scale;
                    // 根据给定尺寸计算适配的字号
                    if (((CanvasTextContent) mContentData).textOrientation.equals("horizontal")) {
                        textSize = textView.fitTextSizeByWidth(contentWidth, contentHeight);
                        // 按当前缩放比例换算回实际字号
                        textSize = textSize / scale;
                    } else if (((CanvasTextContent) mContentData).textOrientation.equals("vertical")) {
                        textSize = textView.fitTextSizeByHeight(contentWidth, contentHeight);
                        // 按当前缩放比例换算回实际字号
                        textSize = textSize / scale;
                    }
                    // resetSize false keeps applyTextSize from calling updateContentSize, which
                    // would come back here.
                    applyTextSize(textSize, false, false);

                    // 调整文字填充 以使文字居中
                    float textPaddingTop = 0;
                    if (((CanvasTextContent) mContentData).textOrientation.equals("horizontal")) {
                        float textHeight = textView.measureWrappedWidth(contentWidth);
                        if (contentHeight > textHeight) {
                            textPaddingTop = (contentHeight - textHeight) / 2;
                        }
                    } else if (((CanvasTextContent) mContentData).textOrientation.equals("vertical")) {
                        float textWidth = textView.measureWrappedHeight(contentHeight);
                        if (contentWidth > textWidth) {
                            textPaddingTop = (contentWidth - textWidth) / 2;
                        }
                    }
                    textView.setTextPadding(0, textPaddingTop);
                }
                // The group recomputes the bounds of its selected member after the member's size
                // or padding changes.
                mParentGroup.resetSelectedMemberBound();
            }
        }
    }

    /**
     * A factor of zero or below, or a missing view, leaves the current factor in place.
     */
    public void setFormatFactor(float factor) {
        if (null == textView) {
            return;
        }
        if (factor <= 0) {
            return;
        }
        textView.setFormatFactor(factor);
    }

    public void setForbidFormat(boolean forbidFormat) {
        if (null == textView) {
            return;
        }
        textView.setIsForbidFormat(forbidFormat);
    }

    @Override
    public void onViewClicked(float rawX, float rawY) {

    }

    @Override
    public void onViewLongClicked(float rawX, float rawY) {

    }

    @Override
    public void onViewDoubleClicked(float rawX, float rawY) {
        // A double click is reported to the listener's onElementRemoved with the same type value
        // that onViewSelected passes to onElementInserted.
        if (mEditListener != null) {
            mEditListener.onElementRemoved(3, this);
        }
    }

    /**
     * Derives the model scale from the frame's pixel size: 300 pixels for a transform width of 200
     * at stage scale 0.5 gives scaleX 3. Zero, negative and NaN sizes are ignored, so a degenerate
     * drag cannot write into the transform.
     */
    @Override
    public void onViewDimensionChanged(float contentWidth, float contentHeight) {
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        if (Float.isNaN(contentWidth) || Float.isNaN(contentHeight)) {
            return;
        }

        float scale = mEditStage.getScale();
        mContentData.transform.scaleX = contentWidth / mContentData.transform.width / scale;
        mContentData.transform.scaleY = contentHeight / mContentData.transform.height / scale;

        CanvasTextContent cTextContent = (CanvasTextContent) mContentData;
        // Arc text is re-applied with resetSize false after a resize, so the curve is rebuilt
        // without another layout pass.
        if (cTextContent.textDrawPath != null && TextUtils.equals("circular_arc", cTextContent.textDrawPath.type)) {
            setTextDrawPath(cTextContent.textDrawPath.type, cTextContent.textDrawPath.centralAngle, false);
        }
        // An enabled reflection changes the margins when the size changes, so they are refreshed
        // here.
        if (cTextContent.textReflection != null && cTextContent.textReflection.isEnable()) {
            refreshExpandSize();
        }
    }

    @Override
    public void onViewPositionChanged(float left, float top) {
        if (Float.isNaN(left) || Float.isNaN(top)) {
            return;
        }

        // Pixels back to canvas units: left 150 at stage scale 0.5 is stored as 300.
        float scale = mEditStage.getScale();
        mContentData.transform.left = left / scale;
        mContentData.transform.top = top / scale;
    }

    @Override
    public void onViewRotateChanged(float rotation) {
        if (Float.isNaN(rotation)) {
            return;
        }
        // The rotation is stored as given, with no stage scaling.
        mContentData.transform.rotate = rotation;
    }

    @Override
    public void onViewSelected(boolean selected) {
        // Only selection is reported; deselection raises no listener call.
        if (selected && mEditListener != null) {
            mEditListener.onElementInserted(3, this);
        }
    }

    @Override
    public void onViewTransformStart(int transformType) {
        // Transform and text size are cloned at gesture start so the command built at the end
        // holds old and new values of both.
        transformAtStart = mContentData.transform.clone();
        textSizeAtStart = ((CanvasTextContent) mContentData).textSize;
    }

    @Override
    public void onViewTransformEnd() {
        // A gesture that leaves the transform equal to the snapshot pushes no command. Otherwise
        // one TransformAnimation carries the start and end transforms, and setLineSpacing is given
        // the text sizes from before and after.
        if (null != transformAtStart && !mContentData.transform.equals(transformAtStart)) {
            TransformAnimation animation = new TransformAnimation(mContext, this, transformAtStart, mContentData.transform.clone());
            animation.setLineSpacing(textSizeAtStart, ((CanvasTextContent) mContentData).textSize);
            if (mEditStage != null) {
                mEditStage.pushCommand(animation);
            }
        }
    }

    /**
     * Accepts only "left", "center" and "right", which map to view values 0, 1 and 2; anything
     * else, including empty, is ignored.
     */
    public void setTextAlignment(String alignment, boolean pushToCommand) {
        if (TextUtils.isEmpty(alignment) || null == mContentData) {
            return;
        }
        if (null == textView) {
            return;
        }

        if (!alignment.equals("left") && !alignment.equals("center") && !alignment.equals("right")) {
            return;
        }
        String lastAlignment = ((CanvasTextContent) mContentData).textAlignment;
        ((CanvasTextContent) mContentData).textAlignment = alignment;
        // 设置对齐方式
        if (alignment.equals("left")) {
            textView.setTextAlignmentEx(0);
        } else if (alignment.equals("center")) {
            textView.setTextAlignmentEx(1);
        } else if (alignment.equals("right")) {
            textView.setTextAlignmentEx(2);
        }

        if (pushToCommand && mEditStage != null) {
            mEditStage.pushElementChange(this, 8196, lastAlignment, alignment);
        }
    }

    /**
     * A non-null background becomes the model's background object itself, not a copy, and is
     * filled into a new view background. A null background clears the view, but the model keeps
     * its previous background, or the empty one created just above, and that is what the undo
     * entry records as the new value.
     */
    public void setTextBackground(CanvasBackground background, boolean pushToCommand) {
        if (null == mContentData || null == textView) {
            return;
        }
        if (((CanvasTextContent) mContentData).textBackground == null) {
            ((CanvasTextContent) mContentData).textBackground = new CanvasBackground();
        }
        CanvasBackground lastBackground = pushToCommand ? ((CanvasTextContent) mContentData).textBackground.clone() : null;
        TextEffectView.TextBackground textBackground = null;
        if (background != null) {
            ((CanvasTextContent) mContentData).textBackground = background;
            textBackground = new TextEffectView.TextBackground();
            fillBackgroundParams(background, textBackground);
        }
        textView.setTextBackground(textBackground);
        refreshExpandSize();

        if (pushToCommand && mEditStage != null) {
            mEditStage.pushElementChange(this, 8207, lastBackground, ((CanvasTextContent) mContentData).textBackground.clone());
        }
    }

    // 设置文字加粗
    public void setBold(boolean bold) {
        setTextBold(bold, true);
    }

    // 设置文字内容
    public void setContent(String content) {
        setTextContent(content, true, true);
    }

    // 设置曲线
    public void setDrawPath(String pathType, float centralAngle) {
        setTextDrawPath(pathType, centralAngle, true);
    }

    @Override
    public void renderEditView() {
        // Rebuilds the frame and view from the model. It reads the stage scale, so it has to run
        // again whenever that scale changes.
        if (null == mEditStage || null == mContentData || null == textView) {
            return;
        }
        float scale = mEditStage.getScale();
        CanvasTextContent textContent = (CanvasTextContent) mContentData;
        // Existing children are removed first so repeated renders do not stack content views.
        mEditView.removeAllViews();
        mEditView.setContentView(textView);
        // 设置位置
        mEditView.setContentPosition(textContent.transform.left * scale, textContent.transform.top * scale);
        // 设置大小
        mEditView.setContentSize(textContent.transform.width * textContent.transform.scaleX * scale,
                textContent.transform.height * textContent.transform.scaleY * scale);
        mEditView.setRotation(textContent.transform.rotate);
        // 设置透明度
        mEditView.setContentOpacity(textContent.opacity);

        // An optional custom view is drawn above the content.
        if (mCustomTopView != null) {
            mEditView.setForegroundView(mCustomTopView);
        }
        // 设置文本方向 需要最先设置
        setTextOrientation(textContent.textOrientation, false);
        // 设置文本内容
        setTextContent(textContent.text, false, false);
        // 设置字体大小
        applyTextSize(textContent.textSize, false, false);
        // 设置字体
        String typefacePath = CanvasRenderer.getInstance().getFontPath(textContent.textTypeface);
        // When the named font file is missing, the reduced font is used if it is on disk;
        // otherwise the stage is asked to load the font for this content. An empty typeface name
        // goes to setTextTypeface, which falls back to the stage default.
        if (!TextUtils.isEmpty(textContent.textTypeface) && !FileUtils.isFileExists(typefacePath)) {
            // 优先判断是否有最小字体 如果有 直接使用 如果没有 再加载字体
            typefacePath = CanvasRenderer.getInstance().getMinFontPath(textContent.textMinTypeface);
            if (FileUtils.isFileExists(typefacePath)) {
                setTextMinTypeface(textContent.textMinTypeface, false, false);
            } else {
                mEditStage.loadTextTypeface(textContent);
            }
        } else {
            setTextTypeface(textContent.textTypeface, textContent.textFontName, false, false);
        }
        // 设置对齐方式
        setTextAlignment(textContent.textAlignment, false);
        // 设置文字加粗
        setTextBold(textContent.textBold, false);
        // 设置文字添加斜体
        setTextItalic(textContent.textItalic, false);
        // 设置下划线
        setTextUnderline(textContent.textUnderline, false);
        // 设置文字间距
        setTextLetterSpacing(textContent.textLetterSpacing, false, false);
        // 设置行间距
        setTextLineSpacing(textContent.textLineSpacing, false, false);
        // 设置文字填充颜色
        if (textContent.textColour == null) {
            // A colour object is created so the fields can be read; setTextColour then returns
            // early unless its type is "solid" or "gradient".
            textContent.textColour = new CanvasColour();
        }
        setTextColour(textContent.textColour.type, textContent.textColour.colors, textContent.textColour.positions, textContent.textColour.direction, false);
        // 设置文字描边
        if (textContent.textStroke != null) {
            // Stroke, shadow and reflection are re-applied from the stored model values, and every
            // call passes pushToCommand false so a render adds no undo entries.
            setTextStroke(textContent.textStroke.type, textContent.textStroke.width, textContent.textStroke.color, false);
        }
        // 设置文字阴影
        if (textContent.textShadow != null) {
            setTextShadow(textContent.textShadow.dx, textContent.textShadow.dy, textContent.textShadow.blur, textContent.textShadow.color, false);
        }
        // 设置填充图片
        if (textContent.textTexture != null) {
            // The texture loads asynchronously, so the image fill may arrive after the rest of
            // this method has finished.
            setTextTexture(textContent.textTexture.mode, textContent.textTexture.uri, false);
        }
        if (textContent.textReflection != null) {
            setTextReflection(textContent.textReflection.gap, textContent.textReflection.opacity, textContent.textReflection.fade, false);
        }
        // 设置文字背景
        if (textContent.textBackground != null) {
            setTextBackground(textContent.textBackground, false);
        }
        // 设置文字特效
        if (textContent.textEffectLayers != null) {
            setTextEffectLayers(textContent.textEffectLayers);
        }
        // 设置文字路径
        if (textContent.textDrawPath != null) {
            setTextDrawPath(textContent.textDrawPath.type, textContent.textDrawPath.centralAngle, false);
        }

        // One final layout fits the frame after every style that affects the text extent has been
        // applied.
        updateContentSize();
    }

    /**
     * Takes canvas units. The value goes to pixels and comes back through onViewPositionChanged,
     * so the model ends equal to the input: left 40 at scale 0.5 is shown at 20 and stored as 40.
     */
    @Override
    public void setPosition(float left, float top) {
        if (mContentData == null || mContentData.transform == null || null == mEditView) {
            return;
        }
        float scale = mEditStage.getScale();
        float newLeft = left * scale;
        float newTop = top * scale;
        onViewPositionChanged(newLeft, newTop);
        mEditView.setContentPosition(newLeft, newTop);
    }

    @Override
    public void setRotation(float rotate) {
        if (mContentData == null || mContentData.transform == null || null == mEditView) {
            return;
        }
        // The model is updated before the frame, and both get the same value.
        onViewRotateChanged(rotate);
        mEditView.setRotation(rotate);
    }

    /**
     * Stores the scales directly and sizes the frame to width times scale times stage scale. It
     * does not go through onViewDimensionChanged, so arc text and reflection margins are not
     * refreshed here.
     */
    @Override
    public void setScale(float scaleX, float scaleY) {
        if (mContentData == null || mContentData.transform == null || null == mEditView) {
            return;
        }
        float scale = mEditStage.getScale();
        float newWidth = mContentData.transform.width * scaleX * scale;
        float newHeight = mContentData.transform.height * scaleY * scale;
        mContentData.transform.scaleX = scaleX;
        mContentData.transform.scaleY = scaleY;
        mEditView.setContentSize(newWidth, newHeight);
    }

    /**
     * Bold is stored and shown without a layout or margin refresh.
     */
    public void setTextBold(boolean bold, boolean pushToCommand) {
        if (null == mContentData || null == textView) {
            return;
        }

        boolean lastBold = ((CanvasTextContent) mContentData).textBold;
        ((CanvasTextContent) mContentData).textBold = bold;
        textView.setTextBold(bold);

        if (pushToCommand && mEditStage != null) {
            mEditStage.pushElementChange(this, 8198, lastBold, bold);
        }
    }

    /**
     * Only "solid" and "gradient" are accepted. If the stored colour is not enabled after the new
     * values are written, it is rewritten as solid black, and the undo entry records that
     * fallback. Empty colour or position lists reach the view as null arrays, and the direction
     * argument goes to the view unchanged.
     */
    public void setTextColour(String colourType, List<String> colours, List<Float> positions, float direction, boolean pushToCommand) {
        if (null == mContentData || null == textView) {
            return;
        }
        if (!TextUtils.equals(colourType, "solid")
                && !TextUtils.equals(colourType, "gradient")
        ) {
            return;
        }
        CanvasTextContent textContent = (CanvasTextContent) mContentData;
        if (textContent.textColour == null) {
            textContent.textColour = new CanvasColour();
        }
        CanvasColour lastColour = pushToCommand ? textContent.textColour.clone() : null;
        textContent.textColour.type = colourType;
        textContent.textColour.colors = colours;
        textContent.textColour.positions = positions;
        textContent.textColour.direction = direction;
        if (!textContent.textColour.isEnable()) {
            textContent.textColour.type = "solid";
            textContent.textColour.colors = Arrays.asList("#000000");
        }
        // 设置渐变颜色
        int gradientType = 0;
        if (textContent.textColour.type.equals("solid")) {
            gradientType = 0;
        } else if (textContent.textColour.type.equals("gradient")) {
            gradientType = 1;
        }
        int[] gradientColors = null;
        if (textContent.textColour.colors != null && !textContent.textColour.colors.isEmpty()) {
            gradientColors = new int[textContent.textColour.colors.size()];
            for (int i = 0; i < textContent.textColour.colors.size(); i++) {
                gradientColors[i] = FormatUtils.toColorInt(textContent.textColour.colors.get(i));
            }
        }
        float[] gradientPositions = null;
        if (textContent.textColour.positions != null && !textContent.textColour.positions.isEmpty()) {
            gradientPositions = new float[textContent.textColour.positions.size()];
            for (int i = 0; i < textContent.textColour.positions.size(); i++) {
                gradientPositions[i] = textContent.textColour.positions.get(i);
            }
        }
        textView.setTextGradient(gradientType,
                gradientColors,
                gradientPositions,
                direction);

        if (pushToCommand && mEditStage != null) {
            mEditStage.pushElementChange(this, 8203, lastColour, textContent.textColour.clone());
        }
    }

    /**
     * Empty text is rejected, so this method cannot clear the element to an empty string.
     */
    public void setTextContent(String content, boolean resetSize, boolean pushToCommand) {
        if (TextUtils.isEmpty(content) || null == mContentData) {
            return;
        }
        if (null == textView) {
            return;
        }

        String lastContent = ((CanvasTextContent) mContentData).text;
        ((CanvasTextContent) mContentData).text = content;
        textView.setTextContent(content);
        // 设置文字内容后重置宽高
        if (resetSize) {
            updateContentSize();
        }

        if (pushToCommand && mEditStage != null) {
            mEditStage.pushElementChange(this, 8192, lastContent, content);
        }
    }

    /**
     * Only "none" and "circular_arc" are accepted; arc text gets view wrap type 88, and straight
     * text gets -1. The third argument controls re-layout only; this method never pushes an undo
     * entry, not even when called from setDrawPath.
     */
    public void setTextDrawPath(String type, float centralAngle, boolean resetSize) {
        if (null == mContentData || null == textView) {
            return;
        }
        if (!TextUtils.equals(type, "none") && !TextUtils.equals(type, "circular_arc")) {
            return;
        }
        // Group members return before the model is written, so their path settings never change
        // here.
        if (mParentGroup != null) {
            return;
        }
        CanvasTextContent textContent = (CanvasTextContent) mContentData;
        if (textContent.textDrawPath == null) {
            textContent.textDrawPath = new CanvasDrawPath();
        }
        textContent.textDrawPath.type = type;
        textContent.textDrawPath.centralAngle = centralAngle;
        // 非圆弧路径时使用 -1
        int wrapType = -1;
        if (type.equals("circular_arc")) {
            wrapType = 88;
        }
        textView.setTextDrawPath(wrapType, centralAngle);
        updateButtonVisibility();

        // 设置文字路径后重置宽高
        if (resetSize) {
            updateContentSize();
        }
    }

    /**
     * Replaces the model list with the given list by reference and rebuilds the view layers. A
     * null or empty list goes through textView.reset and refreshes the margins at once. No undo
     * entry is pushed.
     */
    public void setTextEffectLayers(List<CanvasEffectLayer> effectLayers) {
        if (null == mContentData || null == textView) {
            return;
        }
        ((CanvasTextContent) mContentData).textEffectLayers = effectLayers;

        if (effectLayers == null || effectLayers.isEmpty()) {
            textView.reset();
            refreshExpandSize();
            return;
        }
        // 记录图层数量 用于判断异步加载是否全部完成
        int effectLayerSize = effectLayers.size();
        List<TextEffectView.TextEffectLayer> cachedEffectLayers = new ArrayList<>();
        for (CanvasEffectLayer layer : effectLayers) {
            TextEffectView.TextEffectLayer textEffectLayer = new TextEffectView.TextEffectLayer();
            fillEffectLayerParams(layer, textEffectLayer, new Runnable() {
                @Override
                public void run() {
                    // Layers join the list in the order their callbacks finish, and the view
                    // receives the list only when the last one arrives.
                    cachedEffectLayers.add(textEffectLayer);
                    if (cachedEffectLayers.size() == effectLayerSize) {
                        textView.setTextEffectLayers(cachedEffectLayers);
                        refreshExpandSize();
                    }
                }
            });
        }
    }
}
