/*
 * Turns a source bitmap into an edited picture with a pan offset, rotation, scale, mask, stretch
 * frame and layered effects, and draws it inside the margins the base layer view reserves. Setters
 * store their parameters, rebuild bitmaps through updateTransform or a single create helper, and
 * then call remeasure. updateTransform runs createTransformBitmap to produce
 * contentTransformBitmap, finds the contour bounds in insets, and then derives the outline,
 * soft-edge, gradient, composite, reflection and shadow bitmaps from it, for the main image and
 * for each sub-layer. onDraw composes these in a fixed order in layer mode, and draws the scaled
 * source directly in the two preview modes. Nothing is built until contentBitmap is set and
 * contentWidth and contentHeight are non-zero.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import app.bitmap.BitmapUtils;
import com.elrebex.base.R;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.ImageUtil;

import java.util.List;

public class EditableImageView extends LayerView
{
    // 展示模式：0 图层模式，1 预览模式，2 预览并显示素材蒙层
    private int displayMode = 0;

    /**
     * Pan offset in source-bitmap pixels, given to createTransformBitmap and, in preview modes,
     * multiplied by the preview scale.
     */
    private float contentOffsetX = 0;
    private float contentOffsetY = 0;
    // 图片原图
    private Bitmap contentBitmap = null;
    // 素材蒙层
    private Bitmap maskBitmap = null;
    // 用于预览展示的素材蒙层
    private Bitmap tintedMaskBitmap = null;
    // 经过变换的原图
    private Bitmap contentTransformBitmap = null;
    // 渐变位图
    private Bitmap gradientBitmap = null;
    // 旋转角度
    private float contentRotate = 0;
    // 缩放比例
    private float contentScale = 1;
    // 带效果的素材图
    private Bitmap scaledEffectBitmap = null;
    // 变换位图的最大边长
    private int transformBitmapMaxSize = 2000;
    // scale bitmap的insets
    private int[] insets = null;
    // 虚化的素材图
    private Bitmap softEdgeBitmap = null;
    // 混合后的图片
    private Bitmap compositeBitmap = null;
    // 倒影图片
    private Bitmap alphaBitmap = null;
    // 外壳图片
    private Bitmap outlineBitmap = null;
    // 外壳偏移
    private float outlineWidth = 0;
    /**
     * The shadow colour, used as a SRC_IN tint in drawShadow.
     */
    private int outlineColor = 0;
    /**
     * Shadow direction in degrees; drawShadow and calculateExpandSize both bring it into [0, 360).
     */
    private float outlineAngle = 0;
    /**
     * Shadow length as a fraction of contentHeight; a value of 0 or below disables the shadow
     * bitmap, its drawing and its margins.
     */
    private float outlineDistance = 0;

    /**
     * Passed to ImageUtil.stretchBitmap as the stretch kind; only 0 or 1, together with a
     * non-empty frameRect and a positive frameRectScale, selects the stretch path in
     * createTransformBitmap.
     */
    private int frameIndex = 0;
    /**
     * Stretchable region in source pixels, multiplied by frameRectScale before use.
     */
    private Rect frameRect = null;
    private float frameRectScale = 1;

    // 九宫格拉伸类型
    private int frameMode = 0;

    // 边框bitmap
    private Bitmap frameBitmap = null;

    // 拉伸区域
    private Rect frameStretchRect = null;
    /**
     * The part of frameBitmap where content shows; with frameBitmap and a positive frameScale it
     * turns the border padding off and makes createTransformBitmap shrink the content into this
     * window.
     */
    private Rect frameDisplayRect = null;

    // 边框缩放比例
    private float frameScale = 1;
    // 边框原图尺寸和最终输出尺寸之前的缩放比
    private float frameRatio = 1;
    /**
     * When set, onDraw darkens the shape and draws replaceBitmap, which is decoded on first use
     * and then kept.
     */
    private boolean replaceFlag = false;
    private Bitmap replaceBitmap = null;
    // 用于padding的数值
    private float[] extraPadding = null;
    /**
     * Read by createTransformBitmap for the main image only, and by onDraw to force offscreen
     * frame drawing; changing it alone rebuilds nothing.
     */
    private boolean areaInterpolation = false;
    /**
     * Extra pixels added to the right and bottom of the transform bitmap and of the expand margins
     * while isBorderEnabled is true.
     */
    private int borderPadding = 2;

    /**
     * Shared by the draw helpers; those that install a colour filter remove it afterwards so later
     * draws are not tinted.
     */
    private Paint paint = null;

    public EditableImageView(Context context)
    {
        this(context, null);
    }

    public EditableImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public EditableImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // Bitmap filtering stays off on the shared paint; createTransformBitmap already resamples
        // the content to export size.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(false);
        // Indexed left, top, right, bottom, matching the expandSize slots it floors in
        // calculateExpandSize.
        extraPadding = new float[]{0, 0, 0, 0};
    }

    public Bitmap getContentBitmap()
    {
        return contentBitmap;
    }

    public Bitmap getContentTransformBitmap()
    {
        return contentTransformBitmap;
    }

    public int getDisplayMode()
    {
        return displayMode;
    }

    public Bitmap getFrameBitmap()
    {
        return frameBitmap;
    }

    public Rect getFrameDisplayRect()
    {
        return frameDisplayRect;
    }

    public float getFrameScale()
    {
        return frameScale;
    }

    public Rect getFrameStretchRect()
    {
        return frameStretchRect;
    }

    public Bitmap getMaskBitmap()
    {
        return maskBitmap;
    }

    public boolean getReplaceFlag()
    {
        return replaceFlag;
    }

    /**
     * createTransformBitmap, drawLayer and calculateExpandSize each ask this separately, so the
     * padded bitmap, its draw scale and the right and bottom margins agree only if the frame
     * fields have not changed between build and draw.
     */
    private boolean isBorderEnabled()
    {
        // 九宫格拉伸，边框不生效
        if (frameBitmap != null && frameDisplayRect != null && !frameDisplayRect.isEmpty() && frameScale > 0)
        {
            return false;
        }
        else
        {
            return borderPadding > 0;
        }
    }

    /**
     * Scales the layer bitmap so its unpadded part maps onto the content box. For example, a 1002
     * px wide transform bitmap with borderPadding 2 and contentWidth 500 gets scale 500/1000 =
     * 0.5, so the 2 padding pixels fall just outside the box. Draw order is soft edge, then one
     * body bitmap, then the border effect, then the reflection.
     */
    private void drawLayer(Canvas canvas, ImageEffectLayer layer)
    {
        boolean isBorderEnabled = isBorderEnabled();
        Matrix matrix = new Matrix();
        if (layer.transformBitmap != null)
        {
            matrix.postScale(
                    (contentWidth) / (layer.transformBitmap.getWidth() - (isBorderEnabled ? borderPadding : 0)),
                    (contentHeight) / (layer.transformBitmap.getHeight() - (isBorderEnabled ? borderPadding : 0)));
        }
        // Moves the layer by its own padding plus the left and top expand margins, so content
        // starts inside the reserved space.
        matrix.postTranslate(layer.paddingLeft + expandSize[0], layer.paddingTop + expandSize[1]);

        // 绘制虚化区域
        if (layer.radius >= 0 && layer.softEdgeBitmap != null)
        {
            // A radius of 0 still draws; the radius doubles as the pull-back in drawTintedOffset,
            // and layer.mode is used as the tint colour.
            drawTintedOffset(canvas, layer.softEdgeBitmap, matrix, layer.radius, layer.offsetX, layer.offsetY, layer.mode);
        }

        // 渐变图层
        if (layer.compositeBitmap != null && layer.resId != -1 && layer.bitmap != null)
        {
            // Composite takes precedence over gradient and plain content, but only when a blend
            // type other than -1 and a blend bitmap are both set.
            canvas.drawBitmap(layer.compositeBitmap, matrix, paint);
        }
        else if (layer.gradientBitmap != null)
        {
            // Rechecks the same rules as createGradientBitmap: type 0 needs at least one colour,
            // and type 1 needs as many colours as stops. Otherwise a stale gradient is ignored and
            // the plain transform bitmap is drawn instead.
            if ((0 == layer.type && layer.colors != null && layer.colors.length >= 1)
                    || (1 == layer.type && layer.colors != null && layer.radii != null && layer.colors.length == layer.radii.length))
            {
                canvas.drawBitmap(layer.gradientBitmap, matrix, paint);
            }
            else if (layer.transformBitmap != null)
            {
                canvas.drawBitmap(layer.transformBitmap, matrix, paint);
            }
        }
        else if (layer.transformBitmap != null)
        {
            canvas.drawBitmap(layer.transformBitmap, matrix, paint);
        }

        //绘制外壳
        if (layer.scaledEffectBitmap != null && layer.size > 0)
        {
            // Only a positive size draws; drawBorder shifts the bitmap according to the style.
            drawBorder(canvas, layer.scaledEffectBitmap, matrix, layer.style, layer.size);
        }

        // 绘制倒影
        if (layer.alphaBitmap != null && layer.scale > 0)
        {
            // The reflection is gated on the layer's scale, and its spread value becomes the
            // vertical gap below the content.
            drawReflection(canvas, layer.alphaBitmap, matrix, layer.spread);
        }
    }

    /**
     * Places the outline bitmap below the contour and pushes it sideways according to the angle's
     * quadrant; negative angles are wrapped, so -30 becomes 330. The scale argument receives
     * outlineDistance from onDraw.
     */
    private void drawShadow(Canvas canvas, Bitmap bitmap, float offset, float angle, float scale, int color)
    {
        Matrix matrix = new Matrix();
        float displayScaleX = contentWidth / contentTransformBitmap.getWidth();
        float displayScaleY = contentHeight / contentTransformBitmap.getHeight();
        if (contentTransformBitmap != null)
        {
            matrix.postScale(displayScaleX, displayScaleY);
        }
        matrix.postTranslate(expandSize[0], expandSize[1]);
        float shadowHeight = contentHeight;
        // Adding 360 until the angle is non-negative, then taking the modulus, yields a value in
        // [0, 360) for any input.
        while (angle < 0)
        {
            angle = angle + 360;
        }

        //最大范围是整个插画的高度
        angle = angle % 360;
        double rad = angle / 180 * Math.PI;
        float cosValue = (float) Math.cos(rad);
        float sinValue = (float) Math.sin(rad);

        // insets[1] is the contour top and insets[3] its height. Moving up by the rows below the
        // contour makes the later move down by contentHeight land the shadow on the contour's
        // bottom edge. Example: height 1000, insets 100 and 600, display scale 0.5 gives -150 +
        // 500 = 350 = (100 + 600) × 0.5.
        if (insets != null && (insets[1] != 0 || insets[3] != 0))
        {
            shadowHeight = insets[3] * displayScaleY;
            matrix.postTranslate(0, -displayScaleY * (contentTransformBitmap.getHeight() - insets[1] - insets[3]));
        }

        // x轴正方向角度
        if (angle >= 0 && angle < 90)
        {
            // In the first quadrant the shadow only drops below the content. The second quadrant
            // adds a sideways shift, which is leftward because cos is negative there. The third
            // and fourth quadrants raise the shadow by |height × distance × sin|.
            matrix.postTranslate(0, contentHeight);
        }
        else if (angle >= 90 && angle < 180)
        {
            matrix.postTranslate(shadowHeight * cosValue * scale, contentHeight);
        }
        else if (angle >= 180 && angle < 270)
        {
            matrix.postTranslate(shadowHeight * cosValue * scale, contentHeight - Math.abs(shadowHeight * outlineDistance * sinValue));
        }
        else if (angle >= 270 && angle < 360)
        {
            matrix.postTranslate(0, contentHeight - Math.abs(shadowHeight * outlineDistance * sinValue));
        }

        // Moves the bitmap up and left by the stroke width, with a negative width treated as 0.
        float expand = -Math.max(offset, 0);
        matrix.postTranslate(expand, expand);
        int originColor = paint.getColor();
        // SRC_IN keeps each pixel's alpha but replaces its colour, so the shadow is a flat
        // silhouette in the chosen colour.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);
        canvas.drawBitmap(bitmap, matrix, paint);
        // Clears the filter and restores the colour so the shared paint is unchanged for the next
        // draw.
        paint.setColorFilter(null);
        paint.setColor(originColor);
    }

    /**
     * Works on a copy, so the caller's matrix stays valid for the other layer parts.
     */
    private void drawReflection(Canvas canvas, Bitmap bitmap, Matrix matrix, float offsetY)
    {
        Matrix reflectionMatrix = new Matrix(matrix);
        // Uses the same contour shift as drawShadow, so the reflection starts at the contour's
        // bottom edge rather than at the bitmap's bottom edge.
        if (insets != null && (insets[1] != 0 || insets[3] != 0))
        {
            reflectionMatrix.postTranslate(0, -(contentHeight / contentTransformBitmap.getHeight())
                    * (contentTransformBitmap.getHeight() - insets[1] - insets[3]));
        }
        reflectionMatrix.postTranslate(0, contentHeight + offsetY);
        canvas.drawBitmap(bitmap, reflectionMatrix, paint);
    }

    /**
     * Shows the image's shape darkened with semi-transparent black and puts the replace icon in
     * the centre. It uses its own Paint with filtering on, leaving the shared paint untouched.
     */
    private void drawReplaceOverlay(Canvas canvas)
    {
        if (contentTransformBitmap == null)
        {
            return;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(contentWidth / contentTransformBitmap.getWidth(), contentHeight / contentTransformBitmap.getHeight());
        matrix.postTranslate(expandSize[0], expandSize[1]);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#80000000"), PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(contentTransformBitmap, matrix, paint);

        // getReplaceRect returns an empty rect when the flag is off or there is no icon, and the
        // isEmpty checks then skip the icon.
        Rect srcRect = new Rect(0, 0, replaceBitmap.getWidth(), replaceBitmap.getHeight());
        RectF dstRect = getReplaceRect();
        if (replaceBitmap != null && !srcRect.isEmpty() && !dstRect.isEmpty())
        {
            canvas.drawBitmap(replaceBitmap, srcRect, dstRect, null);
        }
    }

    /**
     * Tints the bitmap and moves it by its offset minus expand on both axes; expand is the same
     * radius that createSoftEdgeBitmap received.
     */
    private void drawTintedOffset(Canvas canvas, Bitmap bitmap, Matrix matrix, float expand, float offsetX, float offsetY, int color)
    {
        int originColor = paint.getColor();
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);
        Matrix singleMatrix = new Matrix(matrix);
        singleMatrix.postTranslate(offsetX - expand, offsetY - expand);
        canvas.drawBitmap(bitmap, singleMatrix, paint);
        paint.setColorFilter(null);
        paint.setColor(originColor);
    }

    /**
     * Style 0 pulls the effect bitmap back by half its size and style 1 by the full size; any
     * other style draws it unshifted. For example, size 10 with style 0 shifts it by (-5, -5).
     */
    private void drawBorder(Canvas canvas, Bitmap bitmap, Matrix matrix, int mode, float size)
    {
        Matrix singleMatrix = new Matrix(matrix);
        if (0 == mode)
        {
            singleMatrix.postTranslate(-size / 2, -size / 2);
        }
        else if (1 == mode)
        {
            singleMatrix.postTranslate(-size, -size);
        }
        canvas.drawBitmap(bitmap, singleMatrix, paint);
    }

    /**
     * Type 0 fills the shape with the first colour. Type 1 builds a gradient from the angle's
     * coordinates and the per-colour stops. Any other input returns null, which leaves drawLayer
     * on its fallback.
     */
    private Bitmap createGradientBitmap(Bitmap bitmap, int type, int[] colorsArray, float[] position, float angle)
    {
        if (bitmap == null)
        {
            return null;
        }

        if (0 == type && colorsArray != null && colorsArray.length >= 1)
        {
            return ImageUtil.tintBitmap(bitmap, colorsArray[0]);
        }
        else if (1 == type && colorsArray != null && position != null && colorsArray.length == position.length)
        {
            Bitmap baseGradientBitmap = bitmap;
            float[] coords = CanvasColour.getGradientCoordinates(baseGradientBitmap.getWidth(), baseGradientBitmap.getHeight(), angle);
            return ImageUtil.applyGradientMask(baseGradientBitmap, coords[0], coords[1],
                    coords[2], coords[3], colorsArray,
                    position);
        }

        return null;
    }

    /**
     * The bitmap is scaled and rotated about its own centre, then moved by the offset, and only
     * after that cover-scaled to the view, so the offset is in bitmap pixels. Example: a 400×200
     * bitmap in a 300×300 view uses max(0.75, 1.5) = 1.5, becomes 600×300 and is centred by
     * shifting (-150, 0).
     */
    private Matrix createCenterCropMatrix(Bitmap bitmap, float viewWidth, float viewHeight, float offsetX,
                                          float offsetY, float angle, float scale)
    {
        Matrix matrix = new Matrix();
        // A zero-sized view or a missing bitmap yields the identity matrix rather than a division
        // by zero.
        if (bitmap == null || 0 == viewWidth || 0 == viewHeight)
        {
            return matrix;
        }

        matrix.postScale(scale, scale, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        matrix.postRotate(angle, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        matrix.postTranslate(offsetX, offsetY);
        float scaleX = 1, scaleY = 1;
        scaleX = (viewWidth / bitmap.getWidth());
        scaleY = (viewHeight / bitmap.getHeight());

        float scale2 = scaleX;
        if (scaleX < scaleY)
        {
            scale2 = scaleY;
        }
        matrix.postScale(scale2, scale2);
        matrix.postTranslate((viewWidth - (scale2 * bitmap.getWidth())) / 2f,
                (viewHeight - (scale2 * bitmap.getHeight())) / 2f);
        return matrix;
    }

    /**
     * Stretches on each axis independently, so masks cover the view exactly even when aspect
     * ratios differ.
     */
    private Matrix createScaleMatrix(Bitmap bitmap, float viewWidth, float viewHeight)
    {
        Matrix matrix = new Matrix();
        if (bitmap == null || 0 == viewWidth || 0 == viewHeight)
        {
            return matrix;
        }
        matrix.postScale((viewWidth / bitmap.getWidth()), (viewHeight / bitmap.getHeight()));
        return matrix;
    }

    /**
     * Crops to the contour rows, converts the spread from view pixels to bitmap pixels, and builds
     * the rotated reflection on a copy no larger than 500 px. Example: a 1000×800 crop gets ratio
     * 0.5, is processed at 500×400 with half the spread, and is then enlarged by 2.
     */
    private Bitmap createOutlineBitmap(Bitmap base, int[] insets, float spread, float angle, float distance)
    {
        // Returns null when the distance is 0 or below, which also makes onDraw skip the shadow.
        if (base == null || distance <= 0)
        {
            return null;
        }

        Bitmap scaledOutlineBitmap = base;
        if (insets != null && insets[1] != 0 || insets[3] != 0)
        {
            scaledOutlineBitmap = Bitmap.createBitmap(base, 0, insets[1], base.getWidth(), insets[3]);
        }

        // A negative spread is clamped to 0 before the density conversion.
        spread = spread < 0 ? 0 : spread;
        float viewDensityRatio = scaledOutlineBitmap.getWidth() / contentWidth;
        if (viewDensityRatio != 1)
        {
            spread *= viewDensityRatio;
        }

        // The smaller of the two ratios fits both sides inside 500; a ratio of 1 or more means the
        // bitmap is already small enough and is processed as is.
        float resizeRatio = Math.min(500.0f / scaledOutlineBitmap.getWidth(), 500.0f / scaledOutlineBitmap.getHeight());
        if (resizeRatio < 1)
        {
            Bitmap resizeImageBitmap = Bitmap.createScaledBitmap(scaledOutlineBitmap, (int) (scaledOutlineBitmap.getWidth() * resizeRatio),
                    (int) (scaledOutlineBitmap.getHeight() * resizeRatio), true);

            scaledOutlineBitmap = BitmapUtils.createRotatedReflection(resizeImageBitmap, spread * resizeRatio, angle, distance);
            scaledOutlineBitmap = Bitmap.createScaledBitmap(scaledOutlineBitmap, (int) (scaledOutlineBitmap.getWidth() / resizeRatio),
                    (int) (scaledOutlineBitmap.getHeight() / resizeRatio), true);
        }
        else
        {
            scaledOutlineBitmap = BitmapUtils.createRotatedReflection(scaledOutlineBitmap, spread, angle, distance);
        }

        return scaledOutlineBitmap;
    }

    /**
     * Crops to the contour rows before fading, so the reflection mirrors only the visible shape; a
     * scale of 0 or below returns null and drawLayer skips it.
     */
    private Bitmap createAlphaBitmap(Bitmap bitmap, int[] insets, float alpha, float scale)
    {
        if (bitmap == null || scale <= 0)
        {
            return null;
        }

        Bitmap scaledAlphaBitmap = bitmap;
        if (insets != null && insets[1] != 0 || insets[3] != 0)
        {
            scaledAlphaBitmap = Bitmap.createBitmap(bitmap, 0, insets[1], bitmap.getWidth(), insets[3]);
        }

        scaledAlphaBitmap = BitmapUtils.createFadeReflection(scaledAlphaBitmap, alpha, scale);
        return scaledAlphaBitmap;
    }

    /**
     * Converts the effect size from view pixels to bitmap pixels when the view is larger than the
     * capped bitmap size. Example: a 3000×2000 bitmap with a cap of 2000 gives maxSize 2000; a
     * 4000×2000 view gives ratios 0.5 and 1, so a mask size of 20 becomes 10.
     */
    private Bitmap createEffectBitmap(Bitmap bitmap, int maskMode, float maskSize, int maskGravity)
    {
        if (bitmap == null || maskSize <= 0)
        {
            return null;
        }

        // A cap of 0 or below skips the conversion, so the size is used as given.
        if (transformBitmapMaxSize > 0)
        {
            float viewDensityRatio = 1;
            // 计算蒙层合适尺寸
            float maxSize = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // 保证材质制作蒙层的时候图片大小在一个固定值
            maxSize = Math.min(maxSize, transformBitmapMaxSize);
            // 按展示尺寸与蒙层尺寸的比例调整效果大小
            if (contentWidth > maxSize || contentHeight > maxSize)
            {
                float ratioX = maxSize / contentWidth;
                float ratioY = maxSize / contentHeight;
                viewDensityRatio *= Math.min(ratioX, ratioY);
            }

            maskSize *= viewDensityRatio;
        }

        Bitmap scaledEffectBitmap = bitmap;
        scaledEffectBitmap = BitmapUtils.createOutlineBitmap(scaledEffectBitmap, maskMode, maskSize, maskGravity);
        return scaledEffectBitmap;
    }

    /**
     * A negative radius means no soft edge; the radius is rounded, so 2.4 becomes 2 and 0 still
     * produces a bitmap.
     */
    private Bitmap createSoftEdgeBitmap(Bitmap bitmap, float radius)
    {
        if (bitmap == null || radius < 0)
        {
            return null;
        }

        return ImageUtil.addBlurPadding(bitmap, Math.round(radius));
    }

    /**
     * Type 1 centre-crops the extra bitmap into the shape, and type 0 applies it as a shader mask;
     * other types, or a missing bitmap, give null.
     */
    private Bitmap createCompositeBitmap(Bitmap baseBitmap, int extraType, Bitmap extraBitmap)
    {
        if (baseBitmap == null || extraBitmap == null)
        {
            return null;
        }

        if (1 == extraType)
        {
            return ImageUtil.fillCenterCrop(baseBitmap, extraBitmap);
        }
        else if (0 == extraType)
        {
            return ImageUtil.applyShaderMask(baseBitmap, extraBitmap);
        }

        return null;
    }

    /**
     * 创建变换后的位图
     *
     * @param bitmap           原图
     * @param viewWidth        展示宽度
     * @param viewHeight       展示高度
     * @param offsetX          偏移X
     * @param offsetY          偏移Y
     * @param contentAngle     旋转角度
     * @param scale            缩放
     * @param frameStretchRect 可拉伸区域
     * @return 变换后的位图
     */
    private Bitmap createTransformBitmap(Bitmap bitmap, float viewWidth, float viewHeight, float offsetX,
                                         float offsetY, float contentAngle, float scale,
                                         int frameIndex, Rect frameStretchRect, float frameStretchRectScale,
                                         Bitmap maskBitmap,
                                         Bitmap frameBitmap, Rect frameDisplayRect, float frameScale,
                                         boolean areaInterpolation)
    {
        // Produces the bitmap that all effects derive from. It takes the cover-crop path or the
        // stretch path, then optionally shrinks the result into a frame's display window. The
        // result is at export size, which can be smaller than the view when the size cap applies.
        if (bitmap == null || viewWidth <= 0 || viewHeight <= 0)
        {
            return null;
        }

        // Rounded view size; it is replaced by a capped size in the crop path.
        float exportWidth = Math.round(viewWidth);
        float exportHeight = Math.round(viewHeight);

        float viewDensityRatio = 1;
        Bitmap outputBitmap = null;

        // Because && binds tighter than ||, the crop path runs when frameIndex is neither 0 nor 1,
        // or the stretch rect is missing or empty, or the stretch scale is not positive, including
        // NaN.
        if (frameIndex != 0 && 1 != frameIndex || frameStretchRect == null || frameStretchRect.isEmpty() || !(frameStretchRectScale > 0))
        {
            // 对于素材，输出宽高不能超过最大尺寸，按比例缩放
            if (transformBitmapMaxSize > 0)
            {
                // Caps the export size at the smaller of the bitmap's longest side and the max
                // size, keeping the aspect ratio. Example: a 1500×1000 bitmap with cap 2000 gives
                // 1500; a 3000×1500 view gives ratios 0.5 and 1, so it exports at 1500×750.
                float maxSize = Math.max(bitmap.getWidth(), bitmap.getHeight());
                maxSize = Math.min(maxSize, transformBitmapMaxSize);
                if (viewWidth > maxSize || viewHeight > maxSize)
                {
                    float ratioX = maxSize / viewWidth;
                    float ratioY = maxSize / viewHeight;
                    viewDensityRatio *= Math.min(ratioX, ratioY);
                    exportWidth = Math.round(viewWidth * viewDensityRatio);
                    exportHeight = Math.round(viewHeight * viewDensityRatio);
                }
            }

            // The larger ratio covers the export box; in the example, 1500/1500 = 1 and 750/1000 =
            // 0.75 give 1.
            float outputScaleX = exportWidth / bitmap.getWidth();
            float outputScaleY = exportHeight / bitmap.getHeight();
            float outputScale = Math.max(outputScaleX, outputScaleY);

            Bitmap scaledBitmap = bitmap;
            // The size the source would have after cover scaling and the user's zoom, truncated to
            // whole pixels; it is the target for native area resizing.
            int scaledContentWidth = (int) (outputScale * scaledBitmap.getWidth() * scale);
            int scaledContentHeight = (int) (outputScale * scaledBitmap.getHeight() * scale);

            // 开启了面积插值功能且原图远大于目标尺寸时，先将原图缩放到目标尺寸
            Matrix contentMatrix = null;
            boolean filter = true;
            // Area resizing happens only when the source is more than twice the target on both
            // sides. The prescaled bitmap then needs only rotation and centring, its offsets are
            // multiplied by outputScale, and filtering is switched off.
            if (areaInterpolation && scaledContentWidth > 0 && scaledContentHeight > 0 && bitmap.getWidth() > 2 * scaledContentWidth && bitmap.getHeight() > 2 * scaledContentHeight)
            {
                Bitmap interpolationResult = Bitmap.createBitmap(scaledContentWidth, scaledContentHeight, Bitmap.Config.ARGB_8888);
                // 3：面积插值
                NativeImageUtils.resizeBitmap(contentBitmap, interpolationResult, scaledContentWidth, scaledContentHeight, 3);
                scaledBitmap = interpolationResult;
                contentMatrix = new Matrix();
                contentMatrix.postRotate(contentAngle, scaledBitmap.getWidth() / 2f, scaledBitmap.getHeight() / 2f);
                contentMatrix.postTranslate(offsetX * outputScale, offsetY * outputScale);
                contentMatrix.postTranslate((exportWidth - scaledBitmap.getWidth()) / 2f, (exportHeight - scaledBitmap.getHeight()) / 2f);
                filter = false;
            }
            else
            {
                // In this path, createCenterCropMatrix does the scaling itself, so the offsets
                // stay in source pixels.
                contentMatrix = createCenterCropMatrix(scaledBitmap, exportWidth, exportHeight, offsetX, offsetY,
                        contentAngle, scale);
                filter = true;
            }
            Matrix maskMatrix = null;
            if (maskBitmap != null)
            {
                // The mask is stretched to the export size independently of the content's crop.
                maskMatrix = createScaleMatrix(maskBitmap, exportWidth, exportHeight);
            }

            // The content matrix has no border shift, so the extra borderPadding pixels end up on
            // the right and bottom. These are the same sides that calculateExpandSize widens.
            if (isBorderEnabled())
            {
                outputBitmap = ImageUtil.composeBitmap(scaledBitmap, (int) (exportWidth + borderPadding), (int) (exportHeight + borderPadding), contentMatrix,
                        maskBitmap, maskMatrix, filter);
            }
            else
            {
                outputBitmap = ImageUtil.composeBitmap(scaledBitmap, (int) (exportWidth), (int) (exportHeight), contentMatrix,
                        maskBitmap, maskMatrix, filter);
            }
        }
        else
        {
            // Scales the source and its stretch rect by the same factor; a rect that no longer
            // fits inside the scaled bitmap is replaced by the whole bitmap. This path does not
            // apply the size cap.
            Bitmap scaledBitmap = ImageUtil.resizeBitmap(bitmap, frameStretchRectScale, frameStretchRectScale);
            Rect realStrechRect = new Rect((int) (frameStretchRect.left * frameStretchRectScale),
                    (int) (frameStretchRect.top * frameStretchRectScale),
                    (int) (frameStretchRect.right * frameStretchRectScale),
                    (int) (frameStretchRect.bottom * frameStretchRectScale));
            Rect totalRect = new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());

            if (!totalRect.contains(realStrechRect))
            {
                realStrechRect = totalRect;
            }

            outputBitmap = ImageUtil.stretchBitmap(frameIndex, scaledBitmap, (int) exportWidth, (int) exportHeight, realStrechRect);
        }

        // 边框拉伸
        if (frameBitmap != null && frameDisplayRect != null && !frameDisplayRect.isEmpty() && frameScale > 0)
        {
            // Converts view pixels to output pixels; for example, a 1500 px output for a 3000 px
            // view gives 0.5.
            float outputRatio = outputBitmap.getWidth() / viewWidth;

            // The window is the view minus the frame's non-display border times frameScale.
            // Example: a 200 px frame with a 160 px window at frameScale 2 leaves 1000 - 80 = 920
            // of a 1000 px view, before outputRatio. These locals shadow the fields.
            float contentWidth = viewWidth - (frameBitmap.getWidth() - frameDisplayRect.width()) * frameScale;
            float contentHeight = viewHeight - (frameBitmap.getHeight() - frameDisplayRect.height()) * frameScale;
            contentWidth *= outputRatio;
            contentHeight *= outputRatio;
            if (contentWidth > 0 && contentHeight > 0)
            {
                Matrix contentMatrix = new Matrix();
                // Cover-scales the full output into the window and centres it, cropping the
                // overflow on one axis.
                float scale1 = Math.max(contentWidth / exportWidth, contentHeight / exportHeight);
                contentMatrix.postScale(scale1, scale1);
                contentMatrix.postTranslate((contentWidth - exportWidth * scale1) / 2f, (contentHeight - scale1 * exportHeight) / 2f);

                Bitmap originBorderContentBitmap = ImageUtil.renderToSize(outputBitmap, (int) contentWidth, (int) contentHeight, contentMatrix);
                Matrix borderMatrix = new Matrix();

                // Places the shrunk content at the window's scaled top-left corner inside a
                // transparent bitmap of the export size.
                borderMatrix.setTranslate(Math.round(frameDisplayRect.left * frameScale * outputRatio),
                        Math.round(frameDisplayRect.top * frameScale * outputRatio));

                outputBitmap = ImageUtil.renderToSize(originBorderContentBitmap, (int) (exportWidth), (int) (exportHeight), borderMatrix);
            }
        }
        return outputBitmap;
    }

    /**
     * Storing the frame alone changes nothing on screen; the transform is rebuilt right away so
     * stretch and crop reflect the new frame.
     */
    public void setFrame(int frameType, Rect rect, float scale)
    {
        frameIndex = frameType;
        frameRect = rect;
        frameRectScale = scale;
        updateTransform();
        remeasure();
    }

    /**
     * Does not remeasure; the values take effect when calculateExpandSize next runs, as minimums
     * for each side.
     */
    public void setExtraPadding(float left, float top, float right, float bottom)
    {
        extraPadding[0] = left;
        extraPadding[1] = top;
        extraPadding[2] = right;
        extraPadding[3] = bottom;
    }

    /**
     * Any pan rebuilds the whole transform and every derived bitmap, sub-layers included in layer
     * mode.
     */
    public void setOffset(float offsetX, float offsetY)
    {
        this.contentOffsetX = offsetX;
        this.contentOffsetY = offsetY;
        updateTransform();
        remeasure();
    }

    /**
     * Invalid parameters keep the previous gradientBitmap, but drawLayer checks the parameters
     * again and then draws the plain bitmap instead.
     */
    public void setGradient(int type, int[] colors, float[] positions, float angle)
    {
        setBorder(type, colors, positions, angle);
        if (contentTransformBitmap != null)
        {
            if ((0 == type && colors != null && colors.length >= 1)
                    || (1 == type && colors != null && positions != null && colors.length == positions.length))
            {
                gradientBitmap = createGradientBitmap(contentTransformBitmap, type, colors, positions, angle);
            }
        }
        remeasure();
    }

    /**
     * Rebuilds only when the mode, bitmap or scale changes, or when the display rect is involved.
     * The stretch rect and ratio are read only by drawNinePatch at draw time, so a change to them
     * alone needs no rebuild.
     */
    public void setFrameParams(int frameMode, Bitmap frameBitmap, Rect stretchRect, Rect displayRect,
                               float frameScale, float frameRatio)
    {
        boolean changed = this.frameMode != frameMode || this.frameBitmap != frameBitmap || this.frameScale != frameScale
                || this.frameDisplayRect == null || !(this.frameDisplayRect == null || frameDisplayRect.equals(displayRect));
        this.frameMode = frameMode;
        this.frameBitmap = frameBitmap;
        this.frameStretchRect = stretchRect;
        this.frameDisplayRect = displayRect;
        this.frameScale = frameScale;
        this.frameRatio = frameRatio;
        if (changed)
        {
            updateTransform();
        }
        remeasure();
    }

    /**
     * 外壳设置
     */
    public void setOutline(float width, int color, float angle, float distance)
    {
        // The width is used both as the reflection spread and as the shadow pull-back in
        // drawShadow.
        this.outlineWidth = width;
        this.outlineColor = color;
        this.outlineAngle = angle;
        this.outlineDistance = distance;

        // Only the outline bitmap is rebuilt; before the first transform exists, updateTransform
        // builds it later from these fields.
        if (contentTransformBitmap != null)
        {
            outlineBitmap = createOutlineBitmap(contentTransformBitmap, insets, width, angle, distance);
        }
        remeasure();
    }

    /**
     * 倒影设置
     */
    public void setReflection(float offset, float scale, float alpha)
    {
        // Rebuilds only the main image's reflection; sub-layers keep their own bitmaps.
        setEffect(offset, scale, alpha);
        if (contentTransformBitmap != null)
        {
            alphaBitmap = createAlphaBitmap(contentTransformBitmap, insets, scale, alpha);
        }

        remeasure();
    }

    /**
     * 模糊设置
     */
    public void setBlur(float offset, float offsetY, float radius, int type)
    {
        // Rebuilds only the main soft edge; a negative radius clears it.
        setShadow(offset, offsetY, radius, type);
        if (contentTransformBitmap != null)
        {
            softEdgeBitmap = createSoftEdgeBitmap(contentTransformBitmap, radius);
        }

        remeasure();
    }

    /**
     * 图片效果设置
     */
    public void setImageEffect(int imageEffectType, float imageEffectRadius, int imageEffectMode)
    {
        // Rebuilds only the main effect bitmap from the current transform bitmap.
        setMask(imageEffectType, imageEffectRadius, imageEffectMode);

        if (contentTransformBitmap != null)
        {
            scaledEffectBitmap = createEffectBitmap(contentTransformBitmap, imageEffectType, imageEffectRadius, imageEffectMode);
        }

        remeasure();
    }

    /**
     * 素材混合设置
     */
    public void setComposite(int type, Bitmap bitmap)
    {
        // Rebuilds only the main composite; a null bitmap or an unknown type clears it.
        setExtra(type, bitmap);

        if (contentTransformBitmap != null)
        {
            compositeBitmap = createCompositeBitmap(contentTransformBitmap, type, bitmap);
        }

        remeasure();
    }

    /**
     * Derived bitmaps are rebuilt only in layer mode. Preview modes keep stale ones, and
     * setDisplayMode(0) calls this method to catch up.
     */
    protected void updateTransform()
    {
        // Without content or a size, everything is left as it was rather than cleared.
        if (contentBitmap == null || 0 == contentWidth || 0 == contentHeight)
        {
            return;
        }

        contentTransformBitmap = createTransformBitmap(contentBitmap, contentWidth, contentHeight, contentOffsetX, contentOffsetY, contentRotate, contentScale,
                frameIndex, frameRect, frameRectScale,
                maskBitmap, frameBitmap, frameDisplayRect, frameScale,
                areaInterpolation);

        // A fresh array is filled natively with the contour bounds. The crop helpers read slot 1
        // as the top row and slot 3 as the height.
        insets = new int[]{0, 0, 0, 0};
        NativeImageUtils.getWholeCoutoursROI(contentTransformBitmap, insets);

        if (displayMode == 0)
        {
            scaledEffectBitmap = createEffectBitmap(contentTransformBitmap, maskMode, maskSize, maskGravity);

            softEdgeBitmap = createSoftEdgeBitmap(contentTransformBitmap, shadowRadius);

            gradientBitmap = createGradientBitmap(contentTransformBitmap, borderType, borderColors, borderRadii, borderWidth);

            compositeBitmap = createCompositeBitmap(contentTransformBitmap, extraType, extraBitmap);

            // 调整倒影参数缩放
            alphaBitmap = createAlphaBitmap(contentTransformBitmap, insets, effectScale, effectAlpha);

            outlineBitmap = createOutlineBitmap(contentTransformBitmap, insets, outlineWidth, outlineAngle, outlineDistance);

            // Each sub-layer gets its own transform with its own mask, but with no frame window
            // and no area resizing, so its size matches the main image without the frame step.
            if (subLayers != null)
            {
                for (Layer layer : subLayers)
                {
                    ImageEffectLayer imageEffectLayer = (ImageEffectLayer) layer;
                    imageEffectLayer.transformBitmap = createTransformBitmap(contentBitmap, contentWidth, contentHeight, contentOffsetX, contentOffsetY, contentRotate, contentScale,
                            frameIndex, frameRect, frameRectScale,
                            imageEffectLayer.maskBitmap, null, null, 1, false);
                    imageEffectLayer.scaledEffectBitmap = createEffectBitmap(imageEffectLayer.transformBitmap,
                            imageEffectLayer.style,
                            imageEffectLayer.size, imageEffectLayer.gravity);
                    imageEffectLayer.gradientBitmap = createGradientBitmap(imageEffectLayer.transformBitmap,
                            imageEffectLayer.type,
                            imageEffectLayer.colors,
                            imageEffectLayer.radii,
                            imageEffectLayer.width);
                    imageEffectLayer.softEdgeBitmap = createSoftEdgeBitmap(imageEffectLayer.transformBitmap,
                            imageEffectLayer.radius);
                    imageEffectLayer.compositeBitmap = createCompositeBitmap(imageEffectLayer.transformBitmap,
                            imageEffectLayer.resId, imageEffectLayer.bitmap);
                }
            }
        }
    }

    /** Rebuilds the effect bitmaps and the expanded size after content parameters changed. */
    public void updateContent()
    {
        // updateTransform comes first so that any margins that depend on rebuilt state are
        // measured after the rebuild.
        updateTransform();
        remeasure();
    }

    /**
     * The main image's bitmaps are kept; only the sub-layers go.
     */
    public void clearLayersAndRemeasure()
    {
        clearLayers();
        remeasure();
    }

    /**
     * Takes the base margins and widens them for the shadow, the user padding and the border
     * padding, never shrinking any side. Example: angle 45, distance 0.5, height 400, stroke 4
     * gives cos = sin ≈ 0.707, so right and bottom grow to at least 145.4 and left to at least 4.
     */
    @Override
    protected float[] calculateExpandSize(Layer layer)
    {
        float[] expandSize = super.calculateExpandSize(layer);
        // Follows the same quadrants as drawShadow, so the margin opens on the side the shadow
        // falls toward.
        if (outlineDistance > 0)
        {
            float angle = this.outlineAngle;
            while (angle < 0)
            {
                angle = angle + 360;
            }

            //最大范围是整个插画的高度
            angle = angle % 360;
            double rad = angle / 180 * Math.PI;
            float sinValue = (float) Math.sin(rad);
            float cosValue = (float) Math.cos(rad);
            float strokeSize = Math.max(outlineWidth, 0);
            if (angle >= 0 && angle < 90)
            {
                expandSize[0] = Math.max(expandSize[0], strokeSize);
                expandSize[2] = Math.max(expandSize[2], contentHeight * outlineDistance * cosValue + strokeSize);
                expandSize[3] = Math.max(expandSize[3], contentHeight * outlineDistance * sinValue + strokeSize);
            }
            else if (angle >= 90 && angle < 180)
            {
                expandSize[0] = Math.max(expandSize[0], Math.abs(contentHeight * outlineDistance * cosValue) + strokeSize);
                expandSize[2] = Math.max(expandSize[2], strokeSize);
                expandSize[3] = Math.max(expandSize[3], contentHeight * outlineDistance * sinValue + strokeSize);
            }
            else if (angle >= 180 && angle < 270)
            {
                expandSize[0] = Math.max(expandSize[0], Math.abs(contentHeight * outlineDistance * cosValue) + strokeSize);
                // Upward shadows need a top margin only when they rise past the top edge:
                // |h·d·sin| minus h is positive only when the shadow is longer than the content
                // height.
                expandSize[1] = Math.max(expandSize[1], Math.abs(contentHeight * outlineDistance * sinValue) - contentHeight + strokeSize);
                expandSize[2] = Math.max(expandSize[2], strokeSize);
                expandSize[3] = Math.max(expandSize[3], strokeSize);
            }
            else if (angle >= 270 && angle < 360)
            {
                expandSize[0] = Math.max(expandSize[0], strokeSize);
                expandSize[1] = Math.max(expandSize[1], Math.abs(contentHeight * outlineDistance * sinValue) - contentHeight + strokeSize);
                expandSize[2] = Math.max(expandSize[2], contentHeight * outlineDistance * cosValue + strokeSize);
                expandSize[3] = Math.max(expandSize[3], strokeSize);
            }
        }

        // 应用用户设置的padding
        for (int i = 0; i < 4; i++)
        {
            // User padding is a floor per side, not an addition.
            expandSize[i] = Math.max(expandSize[i], extraPadding[i]);
        }

        // Matches the padding createTransformBitmap adds to the right and bottom of the bitmap.
        if (isBorderEnabled())
        {
            expandSize[2] = Math.max(expandSize[2], borderPadding);
            expandSize[3] = Math.max(expandSize[3], borderPadding);
        }
        return expandSize;
    }

    /**
     * A new size rebuilds everything, because the export size, crop and effect sizes all depend on
     * it.
     */
    @Override
    public void setContentSize(float width, float height)
    {
        contentWidth = width;
        contentHeight = height;
        updateTransform();
        remeasure();
    }

    /**
     * Fits the icon inside the content with a 5 dp inset, shrinking it but never enlarging it, and
     * centres it in view coordinates. Example: with a 10 px inset, a 200×200 box and a 240×120
     * icon give min(180/240, 180/120) = 0.75, so the icon is 180×90 at (10, 55) plus the margins.
     */
    public RectF getReplaceRect()
    {
        RectF rectF = new RectF();
        if (!replaceFlag || replaceBitmap == null)
        {
            return rectF;
        }

        float paddingInPx = DisplayUtils.dpToPx(5.0F);
        float ratio = 1;
        if (contentWidth - paddingInPx * 2 < replaceBitmap.getWidth() || contentHeight - paddingInPx * 2 < replaceBitmap.getHeight())
        {
            ratio = Math.min((contentWidth - paddingInPx * 2) / replaceBitmap.getWidth(), (contentHeight - paddingInPx * 2) / replaceBitmap.getHeight());
        }

        rectF.left = (contentWidth - replaceBitmap.getWidth() * ratio) / 2 + expandSize[0];
        rectF.top = (contentHeight - replaceBitmap.getHeight() * ratio) / 2 + expandSize[1];
        rectF.right = rectF.left + replaceBitmap.getWidth() * ratio;
        rectF.bottom = rectF.top + replaceBitmap.getHeight() * ratio;
        return rectF;
    }

    /**
     * Nothing is drawn until a content bitmap is set, even if a frame or layers exist.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        if (contentBitmap == null)
        {
            return;
        }

        switch (displayMode)
        {
            case 0:
            {
                // Walks sub-layers from last to first, so index 0 is drawn last and sits on top of
                // the other sub-layers, but below the shadow and the main image.
                if (subLayers != null)
                {
                    for (int i = subLayers.size() - 1; i >= 0; i--)
                    {
                        ImageEffectLayer imageEffectLayer = (ImageEffectLayer) subLayers.get(i);
                        drawLayer(canvas, imageEffectLayer);
                    }
                }

                // 绘制阴影
                if (outlineBitmap != null && outlineDistance > 0)
                {
                    drawShadow(canvas, outlineBitmap, outlineWidth, outlineAngle, outlineDistance, outlineColor);
                }

                // 绘制主图图层
                ImageEffectLayer imageEffectLayer = new ImageEffectLayer();
                // The main image is wrapped in a throwaway layer on every draw, so drawLayer
                // handles it the same way as the sub-layers, with zero padding.
                imageEffectLayer.paddingLeft = 0;
                imageEffectLayer.paddingTop = 0;
                imageEffectLayer.maskBitmap = maskBitmap;
                imageEffectLayer.transformBitmap = contentTransformBitmap;
                imageEffectLayer.type = borderType;
                imageEffectLayer.colors = borderColors;
                imageEffectLayer.radii = borderRadii;
                imageEffectLayer.width = borderWidth;
                imageEffectLayer.gradientBitmap = this.gradientBitmap;
                imageEffectLayer.style = maskMode;
                imageEffectLayer.size = maskSize;
                imageEffectLayer.gravity = maskGravity;
                imageEffectLayer.scaledEffectBitmap = scaledEffectBitmap;
                imageEffectLayer.offsetX = offsetX;
                imageEffectLayer.offsetY = offsetY;
                imageEffectLayer.radius = shadowRadius;
                imageEffectLayer.mode = shadowPadding;
                imageEffectLayer.softEdgeBitmap = softEdgeBitmap;
                imageEffectLayer.resId = extraType;
                imageEffectLayer.bitmap = extraBitmap;
                imageEffectLayer.compositeBitmap = compositeBitmap;
                imageEffectLayer.spread = effectX;
                imageEffectLayer.alpha = effectScale;
                imageEffectLayer.scale = effectAlpha;
                imageEffectLayer.alphaBitmap = alphaBitmap;
                drawLayer(canvas, imageEffectLayer);

                // 绘制边框图层
                if (frameBitmap != null && frameStretchRect != null && frameScale > 0)
                {
                    // With area interpolation on, or with expand margins around the content, the
                    // frame is drawn into an offscreen bitmap of the content size and then placed
                    // at the expand margin. The 6000 px limit keeps that bitmap from growing
                    // without bound.
                    if ((areaInterpolation || expandSize[0] > 0 || expandSize[1] > 0 || expandSize[2] > 0 || expandSize[3] > 0)
                            && contentWidth < 6000 && contentHeight < 6000)
                    {
                        Bitmap bitmap = Bitmap.createBitmap((int) (contentWidth), (int) (contentHeight), Bitmap.Config.ARGB_8888);
                        BitmapUtils.drawNinePatch(new Canvas(bitmap), frameMode, frameBitmap, frameStretchRect, frameScale, frameRatio);
                        canvas.drawBitmap(bitmap, expandSize[0], expandSize[1], paint);
                    }
                    else
                    {
                        // Without margins the nine-patch is drawn straight onto the view canvas,
                        // whose origin is then the content origin.
                        BitmapUtils.drawNinePatch(canvas, frameMode, frameBitmap, frameStretchRect, frameScale, frameRatio);
                    }
                }

                // 绘制蒙层
                if (replaceFlag && replaceBitmap != null)
                {
                    // Drawn last so the darkening and the icon cover the frame and all effects.
                    drawReplaceOverlay(canvas);
                }
            }
            break;

            case 1:
            case 2:
            {
                // Cover scale: the larger of the width and height ratios. The scaled copy is
                // created again on every preview draw.
                float scale = contentWidth / contentBitmap.getWidth();
                scale = scale < contentHeight / contentBitmap.getHeight() ? contentHeight / contentBitmap.getHeight() : scale;
                Bitmap scaledContentBitmap = Bitmap.createScaledBitmap(contentBitmap, (int) (contentBitmap.getWidth() * scale),
                        (int) (contentBitmap.getHeight() * scale), true);
                // Offsets are multiplied by the same scale because they are in source pixels,
                // while this matrix works on the scaled copy.
                Matrix contentMatrix = createCenterCropMatrix(scaledContentBitmap, contentWidth, contentHeight, contentOffsetX * scale,
                        contentOffsetY * scale, contentRotate, contentScale);
                contentMatrix.postTranslate(expandSize[0], expandSize[1]);
                canvas.drawBitmap(scaledContentBitmap, contentMatrix, paint);

                // Mode 2 lays the tinted mask over the preview, stretched to the content box; mode
                // 1 draws the image alone.
                if (2 == displayMode && tintedMaskBitmap != null)
                {
                    Matrix maskMatrix = createScaleMatrix(tintedMaskBitmap, contentWidth, contentHeight);
                    maskMatrix.postTranslate(expandSize[0], expandSize[1]);
                    canvas.drawBitmap(tintedMaskBitmap, maskMatrix, paint);
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * 设置内容位图
     */
    public void setContentBitmap(Bitmap bitmap)
    {
        // Setting null keeps the existing derived bitmaps, because updateTransform returns early,
        // but onDraw then draws nothing.
        this.contentBitmap = bitmap;
        updateTransform();
        remeasure();
    }

    /**
     * 设置图片旋转
     */
    public void setContentRotate(float contentRotate)
    {
        this.contentRotate = contentRotate;
        updateTransform();
        remeasure();
    }

    /**
     * 设置拟合缩放
     */
    public void setContentScale(float contentScale)
    {
        this.contentScale = contentScale;
        updateTransform();
        remeasure();
    }

    /**
     * Values other than 0, 1 and 2 are ignored without any change.
     */
    public void setDisplayMode(int mode)
    {
        if (mode != 0
                && mode != 1
                && mode != 2)
        {
            return;
        }

        displayMode = mode;
        if (displayMode == 0)
        {
            // Switching back to layer mode rebuilds the effects, which are skipped while
            // previewing.
            updateTransform();
        }
        else if (2 == displayMode && maskBitmap != null && maskBitmap.getWidth() > 0 && maskBitmap.getHeight() > 0)
        {
            // The tinted mask is made only when entering mode 2 with a non-empty mask; going to
            // mode 1 keeps the last tint, which is simply not drawn.
            tintedMaskBitmap = ImageUtil.tintBitmap(maskBitmap, FormatUtils.toColorInt("#99FF0000"));
        }

        remeasure();
    }

    /**
     * 设置图层信息
     *
     * @param subLayers 各子图层信息
     */
    public void setImageEffectLayers(List<ImageEffectLayer> subLayers)
    {
        // Each layer's bitmaps are built against the current content and size, so with no content
        // they come out null. They are built again on every updateTransform.
        clearLayers();
        if (subLayers != null)
        {
            for (ImageEffectLayer imageEffectLayer : subLayers)
            {
                imageEffectLayer.transformBitmap = createTransformBitmap(contentBitmap, contentWidth, contentHeight, contentOffsetX, contentOffsetY, contentRotate, contentScale,
                        frameIndex, frameRect, frameRectScale,
                        imageEffectLayer.maskBitmap, null, null, 1, false);
                imageEffectLayer.scaledEffectBitmap = createEffectBitmap(imageEffectLayer.transformBitmap, imageEffectLayer.style,
                        imageEffectLayer.size, imageEffectLayer.gravity);
                imageEffectLayer.gradientBitmap = createGradientBitmap(imageEffectLayer.transformBitmap,
                        imageEffectLayer.type,
                        imageEffectLayer.colors,
                        imageEffectLayer.radii,
                        imageEffectLayer.width);
                imageEffectLayer.softEdgeBitmap = createSoftEdgeBitmap(imageEffectLayer.transformBitmap,
                        imageEffectLayer.radius);
                imageEffectLayer.compositeBitmap = createCompositeBitmap(imageEffectLayer.transformBitmap,
                        imageEffectLayer.resId,
                        imageEffectLayer.bitmap);
                addLayer(imageEffectLayer);
            }
        }
        remeasure();
    }

    /**
     * Takes effect at the next updateTransform.
     */
    public void setIsAreaInterpolation(boolean state)
    {
        this.areaInterpolation = state;
    }

    /**
     * 设置素材遮罩
     */
    public void setMaskBitmap(Bitmap bitmap)
    {
        this.maskBitmap = bitmap;

        // The preview tint follows the new mask only in mode 2; otherwise it is cleared and made
        // again on entering mode 2.
        if (2 == displayMode && bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0)
        {
            tintedMaskBitmap = ImageUtil.tintBitmap(bitmap, FormatUtils.toColorInt("#99FF0000"));
        }
        else
        {
            tintedMaskBitmap = null;
        }
        updateTransform();
        remeasure();
    }

    /**
     * Repeated calls with the same value return early without remeasuring; the icon is decoded
     * once and kept after the flag is turned off.
     */
    public void setReplaceFlag(boolean replaceFlag)
    {
        if (this.replaceFlag == replaceFlag)
        {
            return;
        }

        this.replaceFlag = replaceFlag;
        if (replaceFlag && replaceBitmap == null)
        {
            this.replaceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_photo_replace);
        }

        remeasure();
    }

    /**
     * A value of 0 or below disables the export cap and the effect-size conversion; nothing is
     * rebuilt until the next updateTransform.
     */
    public void setTransformBitmapMaxSize(int size)
    {
        this.transformBitmapMaxSize = size;
    }

    /**
     * Holds a sub-layer's derived bitmaps next to the effect parameters it inherits from Layer;
     * drawLayer reads both, and updateTransform and setImageEffectLayers fill the bitmaps.
     */
    public static class ImageEffectLayer extends Layer
    {
        // 经过变换的原图
        public Bitmap transformBitmap = null;
        // 素材蒙层
        public Bitmap maskBitmap = null;
        // 渐变位图
        public Bitmap gradientBitmap = null;
        // 带效果的素材图
        public Bitmap scaledEffectBitmap = null;
        // 虚化的素材图
        public Bitmap softEdgeBitmap = null;
        // 混合后的图片
        public Bitmap compositeBitmap = null;
        // 倒影图片
        public Bitmap alphaBitmap = null;
    }
}
