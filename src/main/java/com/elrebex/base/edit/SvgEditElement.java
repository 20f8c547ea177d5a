/*
 * Wraps one SVG image on the editing canvas: it keeps the element's CanvasSvgContent model in step
 * with a SvgView shown inside the edit view, and it records undoable changes on the edit stage.
 * The model stores positions and sizes in canvas units, while the view works in on-screen pixels,
 * so each setter multiplies by the stage scale and each view callback divides it back out. SVG
 * text is read on a background thread and then handed to the main handler through the shared
 * fieldSvgData field before any follow-up work runs. Color, stroke and round-corner edits write to
 * the model first, then push the result to the view, then optionally record a before/after pair.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;

import com.elrebex.base.R;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasRoundCorner;
import com.elrebex.base.edit.model.CanvasStroke;
import com.elrebex.base.edit.model.CanvasSvgContent;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.view.ContentTransformLayout;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import app.animation.TransformAnimation;
import app.bitmap.BitmapUtils;

public class SvgEditElement extends EditElement implements ContentTransformLayout.TransformListener,
        ContentTransformLayout.FunctionListener, ContentTransformLayout.ImageChangeListener {
    private final String className = getClass().getName();

    /**
     * Copy of the transform taken when a gesture starts; onViewTransformEnd compares against it to
     * decide whether an undo step is needed.
     */
    private CanvasTransform transformSnapshot = null;

    /**
     * Product of every image scale step reported during the current gesture; reset to 1 at gesture
     * start and passed to the undo animation.
     */
    private float accumScaleX = 1.0f, accumScaleY = 1.0f;

    private com.elrebex.base.edit.view.SvgView contentView;

    /**
     * Created in the constructor, so it posts to the looper of the thread that built this element;
     * loaded SVG data is delivered through it.
     */
    private Handler handler = null;

    /**
     * Holds the most recently read SVG text; deliver writes it and then runs the follow-up in the
     * same posted task, so each follow-up reads its own load.
     */
    private String fieldSvgData;

    public SvgEditElement(Context context, CanvasEditController controller) {
        super(context, controller, TYPE_ELEMENT_SVG);
        contentView = new com.elrebex.base.edit.view.SvgView(context);

        // Adds nine handles around the content: four circles, two horizontal lines, two vertical
        // lines and a rotate handle.
        this.mEditView.addAuxiliary(68, 68, R.drawable.edit_circle, 51, null, 106);
        this.mEditView.addAuxiliary(68, 68, R.drawable.edit_circle, 83, null, 108);
        this.mEditView.addAuxiliary(68, 68, R.drawable.edit_circle, 53, null, 107);
        this.mEditView.addAuxiliary(68, 68, R.drawable.edit_circle, 85, null, 109);
        this.mEditView.addAuxiliary(75, 68, R.drawable.edit_horizontal_line, 49, null, 103);
        this.mEditView.addAuxiliary(68, 75, R.drawable.edit_vertical_line, 19, null, 102);
        this.mEditView.addAuxiliary(75, 68, R.drawable.edit_horizontal_line, 81, null, 105);
        this.mEditView.addAuxiliary(68, 75, R.drawable.edit_vertical_line, 21, null, 104);
        this.mEditView.addAuxiliary(90, 90, R.drawable.edit_rotate, 81,
                new int[]{0, -90}, 51);

        // This element receives its own edit view's transform, function and image-change
        // callbacks, so gestures update the model directly.
        this.mEditView.setTransformListener(this);
        this.mEditView.setFunctionListener(this);
        this.mEditView.setImageChangeListener(this);

        handler = new Handler();
    }

    /**
     * Rescales the stored stroke and corner radii by a scale step. The stroke follows only when
     * the step is uniform or the element is grouped. Example: scaleX = scaleY = 2 with a stroke of
     * width 3 stores and shows width 6; these widths are stored again, so repeated steps compound.
     */
    private void applyEffects(float scaleX, float scaleY) {
        CanvasSvgContent content = (CanvasSvgContent) mContentData;
        CanvasStroke stroke = content.imageStroke;
        if (stroke != null && stroke.isEnable() && (scaleX == scaleY || mParentGroup != null)) {
            applyStroke(stroke.type, stroke.width * scaleX, stroke.color, false);
        }
        CanvasRoundCorner roundCorner = content.imageRoundCorner;
        if (roundCorner != null && roundCorner.isEnable()) {
            // Under non-uniform scaling outside a group the radii are re-applied unchanged, and
            // applyRoundCorner clamps them to the new size.
            float scaleRadius = scaleX != scaleY && mParentGroup == null ? 1 : scaleX;
            applyRoundCorner(roundCorner.ltRadius * scaleRadius, roundCorner.rtRadius * scaleRadius,
                    roundCorner.lbRadius * scaleRadius, roundCorner.rbRadius * scaleRadius, false);
        }
    }

    /**
     * Resolves the path to a local file off the main thread, downloading remote paths through
     * Glide, and then posts reading and onLoaded back through the handler. If no file is found,
     * onLoaded is never run.
     */
    private void loadFileThen(final String path, final Runnable onLoaded) {
        new Thread() {
            private void deliver(File data, Runnable onLoaded) {
                fieldSvgData = FileUtils.readFileToString(data);
                onLoaded.run();
            }

            @Override
            public void run() {
                File localImage;
                if (path.startsWith("http") || path.startsWith("https")) {
                    try {
                        localImage = Glide.with(mContext).load(path)
                                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        localImage = null;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        localImage = null;
                    }
                } else {
                    // Local paths are used only if the file exists; otherwise nothing is
                    // delivered.
                    localImage = FileUtils.isFileExist(path) ? new File(path) : null;
                }
                if (localImage != null) {
                    final File finalLocalImage = localImage;
                    handler.post(() -> deliver(finalLocalImage, onLoaded));
                }
            }
        }.start();
    }

    /**
     * Splits the model's color map into parallel origin and replace arrays for the view; a null or
     * empty list passes null for both.
     */
    private void applySvgColors(List<CanvasSvgContent.CanvasColorReplace> colors) {
        if (contentView == null) {
            return;
        }

        String[] origin = null, replace = null;
        if (colors != null && !colors.isEmpty()) {
            origin = new String[colors.size()];
            replace = new String[colors.size()];
            for (int i = 0; i < colors.size(); ++i) {
                origin[i] = colors.get(i).origin;
                replace[i] = colors.get(i).replace;
            }
        }
        contentView.setReplace(origin, replace);
    }

    @Override
    public void onImageScaleChanged(float scaleX, float scaleY) {
        // Multiplied rather than assigned, so the totals cover every step since
        // onViewTransformStart.
        accumScaleX *= scaleX;
        accumScaleY *= scaleY;
        applyEffects(scaleX, scaleY);
    }

    /**
     * Reports the element's colors as ints. A non-empty color map is answered at once from its
     * replace values. Otherwise the SVG is loaded and its colors are extracted into a fresh map
     * whose entries start with origin equal to replace. The callback then runs later on the
     * handler thread, or never if loading or extraction yields nothing.
     */
    public void getColorListAsync(final ColorListCallback callback) {
        if (null == this.mContentData || callback == null) {
            return;
        }
        final CanvasSvgContent content = (CanvasSvgContent) mContentData;
        List<CanvasSvgContent.CanvasColorReplace> colorMap = content.colorMap;
        if (colorMap == null || colorMap.isEmpty()) {
            loadFileThen(mEditStage.resolveImagePath(content.imageURI), new Runnable() {

                @Override
                public void run() {
                    String[] colors = BitmapUtils.extractSvgColors(fieldSvgData, true);
                    if (colors == null) {
                        return;
                    }
                    if (content.colorMap == null) {
                        content.colorMap = new ArrayList<>();
                    }
                    content.colorMap.clear();
                    List<Integer> intColors = new ArrayList<>();
                    for (int i = 0; i < colors.length; i++) {
                        intColors.add(FormatUtils.toColorInt(colors[i]));

                        CanvasSvgContent.CanvasColorReplace colorReplace = new CanvasSvgContent.CanvasColorReplace();
                        colorReplace.origin = colorReplace.replace = colors[i];
                        content.colorMap.add(colorReplace);
                    }
                    callback.onColorsLoaded(intColors);
                }
            });
        } else {
            callback.onColorsLoaded(getColorList());
        }
    }

    /**
     * Re-derives position and scale from the stored transform times realScale, then shifts by the
     * offset. Example: left 10, realScale 2, offset 5 gives left 25 in canvas units. Stroke and
     * corners are scaled by the same factor.
     */
    public void rescale(float realScale, float addOffsetX, float addOffsetY) {
        if (null == mContentData) {
            return;
        }

        CanvasSvgContent content = (CanvasSvgContent) mContentData;
        CanvasTransform transform = content.transform;
        setPosition(transform.left * realScale + addOffsetX, transform.top * realScale + addOffsetY);
        setScale(transform.scaleX * realScale, transform.scaleY * realScale);

        applyEffects(realScale, realScale);
    }

    /**
     * Converts each entry's replace value, the color now shown, to an int; returns null only when
     * there is no model, and an empty list when there is no map.
     */
    public List<Integer> getColorList() {
        if (this.mContentData == null) {
            return null;
        }
        List<Integer> contentColor = new ArrayList<>();
        List<CanvasSvgContent.CanvasColorReplace> colorList = ((CanvasSvgContent) mContentData).colorMap;
        if (colorList != null) {
            for (CanvasSvgContent.CanvasColorReplace colorReplace : colorList) {
                int intColor = FormatUtils.toColorInt(colorReplace.replace);
                contentColor.add(intColor);
            }
        }
        return contentColor;
    }

    @Override
    public void onViewDimensionChanged(float width, float height) {
        // Zero, negative or NaN sizes are ignored so the scale never becomes zero, negative or
        // NaN.
        if (width <= 0 || height <= 0 || Float.isNaN(width) || Float.isNaN(height)) {
            return;
        }

        float scale = mEditStage.getScale();
        CanvasTransform transform = mContentData.transform;
        // Turns view pixels back into a scale factor. Example: view width 300, model width 100,
        // stage scale 1.5 gives scaleX 2.
        transform.scaleX = width / transform.width / scale;
        transform.scaleY = height / transform.height / scale;
    }

    @Override
    public void onViewDoubleClicked(float x, float y) {
        if (mEditListener != null) {
            mEditListener.onElementRemoved(2, SvgEditElement.this);
        }
    }

    @Override
    public void onViewClicked(float x, float y) {
    }

    @Override
    public void onViewLongClicked(float x, float y) {
    }

    /**
     * View pixels are divided by the stage scale so the model keeps canvas units. Example: x 60 at
     * scale 1.5 stores left 40.
     */
    @Override
    public void onViewPositionChanged(float x, float y) {
        if (Float.isNaN(x) || Float.isNaN(y)) {
            return;
        }

        float scale = mEditStage.getScale();
        CanvasTransform transform = mContentData.transform;
        transform.left = x / scale;
        transform.top = y / scale;
    }

    @Override
    public void onViewRotateChanged(float r) {
        if (Float.isNaN(r)) {
            return;
        }
        CanvasTransform transform = mContentData.transform;
        transform.rotate = r;
    }

    @Override
    public void onViewSelected(boolean isSelected) {
        // Only selection is reported; deselection produces no callback.
        if (isSelected && mEditListener != null) {
            mEditListener.onElementInserted(2, SvgEditElement.this);
        }
    }

    @Override
    public void onViewTransformEnd() {
        // An undo step is pushed only when the gesture actually changed the transform; a clone is
        // stored so later edits cannot alter it.
        if (transformSnapshot != null && !mContentData.transform.equals(transformSnapshot)) {
            TransformAnimation animation = new TransformAnimation(mContext, SvgEditElement.this, transformSnapshot, mContentData.transform.clone());
            animation.setScale(accumScaleX, accumScaleY);
            if (null != mEditStage) {
                mEditStage.pushCommand(animation);
            }
        }
    }

    @Override
    public void onViewTransformStart(int event) {
        transformSnapshot = mContentData.transform.clone();
        accumScaleX = accumScaleY = 1;
    }

    /**
     * Sets the displayed color of one color-map entry and re-applies the whole map to the view. It
     * returns false when there is no model or view, no map, the index is past the end or the entry
     * is null. With record set, a clone taken before the change and one taken after are pushed as
     * one change.
     */
    public boolean replaceColor(int index, int newColor, boolean record) {
        if (mContentData == null || contentView == null) {
            return false;
        }
        CanvasSvgContent content = (CanvasSvgContent) mContentData;
        List<CanvasSvgContent.CanvasColorReplace> colorMap = content.colorMap;
        if (colorMap == null || index >= colorMap.size()) {
            return false;
        }
        CanvasSvgContent contentCopy = null;
        if (record) {
            contentCopy = ((CanvasSvgContent) mContentData).clone();
        }
        CanvasSvgContent.CanvasColorReplace colorReplace = content.colorMap.get(index);
        if (colorReplace == null) {
            return false;
        }
        colorReplace.replace = FormatUtils.toHexColor(newColor, false);
        applySvgColors(content.colorMap);

        if (record && mEditStage != null) {
            mEditStage.pushElementChange(this, 12288, contentCopy, ((CanvasSvgContent) mContentData).clone());
        }
        return true;
    }

    /**
     * Clamps each radius to half the shorter displayed side, stores it, and rebuilds the view's
     * mask bitmap. Example: a 100 by 50 model at scale 2 is 200 by 100, so max is 50 and a radius
     * of 80 becomes 50.
     */
    public void applyRoundCorner(float ltRadius, float rtRadius, float lbRadius, float rbRadius, boolean record) {
        if (this.mContentData == null || contentView == null) {
            return;
        }
        CanvasPhotoContent content = (CanvasSvgContent) mContentData;
        if (content.imageRoundCorner == null) {
            content.imageRoundCorner = new CanvasRoundCorner();
        }
        // Cloned before clamping so the recorded old value is the previous corner, not the new
        // one.
        CanvasRoundCorner oldRoundCorner = null;
        if (record) {
            oldRoundCorner = content.imageRoundCorner.clone();
        }

        CanvasTransform transform = mContentData.transform;
        float scaleW = transform.width * transform.scaleX;
        float scaleH = transform.height * transform.scaleY;
        float max;
        if (scaleW < scaleH) {
            max = scaleW / 2f;
        } else {
            max = scaleH / 2f;
        }
        content.imageRoundCorner.ltRadius = ltRadius <= max ? ltRadius : max;
        content.imageRoundCorner.rtRadius = rtRadius <= max ? rtRadius : max;
        content.imageRoundCorner.lbRadius = lbRadius <= max ? lbRadius : max;
        content.imageRoundCorner.rbRadius = rbRadius <= max ? rbRadius : max;

        Bitmap maskBitmapTemp = null;
        if (content.imageRoundCorner.isEnable()) {
            // 遮罩位图的边长限制在2000以内
            float scale = 1;
            // Example: 4000 by 1000 gives scale 0.5, a 2000 by 500 mask, and all radii halved to
            // match.
            if (scaleW > 2000 || scaleH > 2000) {
                scale = Math.min(2000 / scaleW, 2000 / scaleH);
            }
            maskBitmapTemp = BitmapUtils.createRoundRectBitmap((int) (scaleW * scale), (int) (scaleH * scale),
                    content.imageRoundCorner.ltRadius * scale, content.imageRoundCorner.rtRadius * scale,
                    content.imageRoundCorner.lbRadius * scale, content.imageRoundCorner.rbRadius * scale,
                    Color.parseColor("#000000"));
        }
        // When corners are not enabled, null is passed, so the view gets no mask.
        contentView.setMaskBitmap(maskBitmapTemp);

        if (record && mEditStage != null) {
            mEditStage.pushElementChange(this, 12290, oldRoundCorner, content.imageRoundCorner.clone());
        }
    }

    /**
     * Rebuilds the edit view from the model: content view, position, size, rotation and opacity,
     * scaled by the stage scale. The SVG is then reloaded with the current color map and no undo
     * record. The stroke is re-applied whenever one exists, but the round corner only when
     * enabled.
     */
    @Override
    public void renderEditView() {
        if (mEditStage == null || this.mContentData == null || contentView == null) {
            return;
        }

        float scale = mEditStage.getScale();
        final CanvasSvgContent svgContent = (CanvasSvgContent) mContentData;

        // 设置svgView
        this.mEditView.removeAllViews();
        this.mEditView.setContentView(contentView);

        // 设置相对位置
        this.mEditView.setContentPosition(svgContent.transform.left * scale, svgContent.transform.top * scale);
        // 设置大小
        this.mEditView.setContentSize(svgContent.transform.width * svgContent.transform.scaleX * scale,
                svgContent.transform.height * svgContent.transform.scaleY * scale);
        // 设置旋转
        this.mEditView.setRotation(svgContent.transform.rotate);
        // 设置透明度
        this.mEditView.setContentOpacity(svgContent.opacity);
        if (mCustomTopView != null) {
            this.mEditView.setForegroundView(mCustomTopView);
        }

        loadImage(svgContent.imageURI, false, false);

        CanvasStroke stroke = svgContent.imageStroke;
        if (stroke != null) {
            applyStroke(stroke.type, stroke.width, stroke.color, false);
        }
        CanvasRoundCorner roundCorner = svgContent.imageRoundCorner;
        if (roundCorner != null && roundCorner.isEnable()) {
            applyRoundCorner(roundCorner.ltRadius, roundCorner.rtRadius,
                    roundCorner.lbRadius, roundCorner.rbRadius, false);
        }
    }

    /**
     * Types other than center, outer and inner are ignored and change nothing. The model keeps the
     * width in canvas units, while the view receives it times the stage scale together with mode
     * 0, 1 or 2 for the three types.
     */
    public void applyStroke(String type, float width, String color, boolean record) {
        if (this.mContentData == null || contentView == null) {
            return;
        }
        if (!TextUtils.equals(type, "center") && !TextUtils.equals(type, "outer")
                && !TextUtils.equals(type, "inner")) {
            return;
        }
        CanvasSvgContent content = (CanvasSvgContent) mContentData;
        if (content.imageStroke == null) {
            content.imageStroke = new CanvasStroke();
        }
        CanvasStroke oldStroke = null;
        if (record) {
            oldStroke = content.imageStroke.clone();
        }

        float scale = mEditStage.getScale();
        content.imageStroke.type = type;
        content.imageStroke.width = width;
        content.imageStroke.color = color;

        int mode = 0;
        if (type.equals("center")) {
            mode = 0;
        } else if (type.equals("outer")) {
            mode = 1;
        } else if (type.equals("inner")) {
            mode = 2;
        }
        contentView.setMaskParams(mode, width * scale, FormatUtils.toColorInt(color));

        // A stroke changes how far the content draws past its bounds, so the expand size is
        // refreshed after every stroke change.
        updateExpandSize();

        if (record && mEditStage != null) {
            // The new value is a copy of the stroke, so later edits do not change what this
            // record holds.
            mEditStage.pushElementChange(this, 12289, oldStroke, content.imageStroke.clone());
        }
    }

    /**
     * Takes canvas units and converts them to pixels for the view; onViewPositionChanged divides
     * the scale back out, so the model ends up with the values passed in.
     */
    @Override
    public void setPosition(float left, float top) {
        if (mContentData == null || mContentData.transform == null || mEditView == null) {
            return;
        }
        float scale = mEditStage.getScale();
        left *= scale;
        top *= scale;
        onViewPositionChanged(left, top);
        mEditView.setContentPosition(left, top);
    }

    @Override
    public void setRotation(float rotation) {
        if (mContentData == null || mContentData.transform == null || mEditView == null) {
            return;
        }

        onViewRotateChanged(rotation);
        mEditView.setRotation(rotation);
    }

    /**
     * Inverse of onViewDimensionChanged: model width 100, scaleX 2 and stage scale 1.5 give 300
     * pixels, which that callback turns back into scaleX 2.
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

    /**
     * Points the model at a new image and reloads the SVG asynchronously. If the URI or its
     * resolved path is empty, nothing changes. The before-clone is taken ahead of the URI update,
     * and the after-clone only once loading succeeds, so a failed load leaves the new URI stored
     * without an undo record. With colorMapReset the map is emptied, so the SVG shows without the
     * earlier color replacements.
     */
    public void loadImage(String imageURI, boolean colorMapReset, boolean record) {
        if (this.mContentData == null || contentView == null) {
            return;
        }

        if (TextUtils.isEmpty(imageURI)) {
            return;
        }
        final String filePath = mEditStage.resolveImagePath(imageURI);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        CanvasSvgContent before = null;
        if (record) {
            before = ((CanvasSvgContent) mContentData).clone();
        }
        final CanvasSvgContent beforeContent = before;

        ((CanvasSvgContent) mContentData).imageURI = imageURI;
        if (colorMapReset && ((CanvasSvgContent) mContentData).colorMap != null) {
            ((CanvasSvgContent) mContentData).colorMap.clear();
        }
        loadFileThen(filePath, new Runnable() {

            @Override
            public void run() {
                // Empty or missing text leaves the view showing its previous SVG.
                if (TextUtils.isEmpty(fieldSvgData))
                    return;
                contentView.setSvgData(fieldSvgData);
                // Colors are re-applied after setSvgData so the current replacements apply to the
                // new drawing.
                applySvgColors(((CanvasSvgContent) mContentData).colorMap);
                if (record && mEditStage != null) {
                    mEditStage.pushElementChange(SvgEditElement.this, 12288,
                            beforeContent, ((CanvasSvgContent) mContentData).clone());
                }
            }
        });
    }

    @Override
    public void onImageSizeChanged(float width, float height) {

    }

    @Override
    public void onImagePositionChanged(float x, float y) {

    }

    @Override
    public void onImageRotateChanged(float rotate) {

    }

    /**
     * Copies the view's four expand values into the edit view, then lets the parent group, if any,
     * refit its size and member positions.
     */
    public void updateExpandSize() {
        contentView.updateExpandSize();
        float[] shadowSize = contentView.getContentExpandSize();
        mEditView.setContentExpandSize(shadowSize[0], shadowSize[1], shadowSize[2], shadowSize[3]);

        if (mParentGroup != null) {
            mParentGroup.updateExpandSizeAndMemberPosition();
        }
    }

    /**
     * Loads a new image with the color map reset and the change recorded for undo.
     */
    public void loadImageUri(String imageURI) {
        loadImage(imageURI, true, true);
    }

    public interface ColorListCallback {
        void onColorsLoaded(List<Integer> colorList);
    }

    /**
     * Delegates to replaceColor with the same arguments and result.
     */
    public boolean setColor(int index, int newColor, boolean record) { return replaceColor(index, newColor, record); }
}
