/*
 * Renders the editor's canvas background into an off-screen bitmap sized to the parent layout's
 * content, then draws that bitmap. Each setter stores its input and calls rebuildRender.
 * rebuildRender paints either a texture (cover-scaled with a user transform, or tiled and tinted)
 * or a plain color, then applies an optional mask and an optional frame inset, and may pass the
 * result to CanvasRenderer for effects. A generation counter makes late asynchronous effect
 * results that belong to an older rebuild get dropped. onDraw stacks a tiled transparency
 * drawable, the rendered bitmap and a nine-patch frame. Nothing renders until setParentEditLayout
 * has been called and the layout reports a positive content size.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.bitmap.BitmapUtils;
import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasRenderer;
import com.elrebex.base.edit.model.CanvasEffectLayer;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.ImageUtil;

import java.util.List;

public class CanvasBgView extends AppCompatImageView {
    /**
     * Supplies the content size, zoom factor and image URL prefix; while it is null, rebuildRender
     * returns without doing anything.
     */
    private CanvasEditLayout parentEditLayout = null;

    // 图片填充类型, "centerCrop"居中裁剪铺满, "repeat"平铺
    private String textureMode;

    /**
     * In "centerCrop" mode this is a copy that setTexture pre-scales to cover the view; in other
     * modes it is the caller's bitmap as given.
     */
    private Bitmap textureBitmap = null;
    private float textureTransX = 0.0f;
    private float textureTransY = 0.0f;
    private float textureScaleX = 1.0f;
    private float textureScaleY = 1.0f;
    private float textureRotate = 0.0f;
    /**
     * The transform fields above feed this matrix only in "centerCrop" mode; it is pivoted on the
     * centre of textureBitmap.
     */
    private Matrix textureMatrix = null;

    // 颜色值
    private String color;

    // 蒙版mask图形
    private Bitmap maskBitmap = null;

    // 边框
    private String layerMode;
    private Bitmap frameBitmap = null;
    /**
     * frameSrcRect drives the nine-patch drawing in onDraw, while frameRect sets how far
     * rebuildRender insets the background.
     */
    private Rect frameSrcRect = null;
    private Rect frameRect = null;
    private float frameScale = 1.0f;
    private float frameAlpha = 1.0f;

    /**
     * Effect layers run only when the rebuilt background ends up transparent.
     */
    private List<CanvasEffectLayer> effectLayers = null;
    // 是否有背景透明
    private boolean transparent = false;
    // 背景透明区域是否显示
    private boolean transparentVisible = true;

    /**
     * renderBitmap is what onDraw paints; renderGeneration rises with each rebuild;
     * renderMaskBitmap is the mask scaled to the content size and is kept for its getter.
     */
    private Bitmap renderBitmap = null;
    private int renderGeneration = 0;
    private Bitmap renderMaskBitmap = null;

    private OnBgUpdateListener mOnBgUpdateListener = null;

    /**
     * This paint is shared by onDraw and rebuildRender, so each shader set on it is cleared after
     * use and does not leak into a later drawBitmap.
     */
    private Paint mPaint = null;

    public CanvasBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanvasBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Created here so updateTextureMatrix can reset it even before any texture arrives.
        textureMatrix = new Matrix();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
    }

    public void setFrameParams(String layerMode, Bitmap frameBitmap, Rect frameSrcRect, Rect frameRect, float frameScale, float frameAlpha) {
        this.layerMode = layerMode;
        this.frameBitmap = frameBitmap;
        this.frameSrcRect = frameSrcRect;
        this.frameRect = frameRect;
        this.frameScale = frameScale;
        this.frameAlpha = frameAlpha;
        rebuildRender();
    }

    /**
     * textureMode must not be null, because equals is called on it. The cover scale is the larger
     * of the width and height ratios. For example, a 1000x500 texture in a 400x400 view gives
     * ratios 0.4 and 0.8, so it becomes 800x400.
     */
    public void setTexture(String textureMode, Bitmap texture, int viewWidth, int viewHeight) {
        this.textureMode = textureMode;
        if (textureMode.equals("centerCrop") && texture != null && texture.getWidth() > 0 && texture.getHeight() > 0) {
            float scale = viewWidth * 1.0f / texture.getWidth();
            if (scale < viewHeight * 1.0f / texture.getHeight()) {
                scale = viewHeight * 1.0f / texture.getHeight();
            }
            this.textureBitmap = Bitmap.createScaledBitmap(texture, (int) (texture.getWidth() * scale), (int) (texture.getHeight() * scale), true);
            // Runs after textureBitmap is replaced, because the matrix pivots on the new bitmap's
            // centre.
            updateTextureMatrix();
        } else {
            this.textureBitmap = texture;
        }
        rebuildRender();
    }

    public void setTextureTransform(float transX, float transY, float scaleX, float scaleY, float rotate) {
        this.textureTransX = transX;
        this.textureTransY = transY;
        this.textureScaleX = scaleX;
        this.textureScaleY = scaleY;
        this.textureRotate = rotate;
        updateTextureMatrix();
        rebuildRender();
    }

    /**
     * The order is scale about the centre, then rotate about the centre, then translate. Outside
     * "centerCrop", or with no bitmap, the matrix keeps its previous value.
     */
    private void updateTextureMatrix() {
        if (TextUtils.equals(this.textureMode, "centerCrop") && this.textureBitmap != null) {
            textureMatrix.reset();
            textureMatrix.postScale(textureScaleX, textureScaleY, textureBitmap.getWidth() / 2.0f, textureBitmap.getHeight() / 2.0f);
            textureMatrix.postRotate(textureRotate, textureBitmap.getWidth() / 2.0f, textureBitmap.getHeight() / 2.0f);
            textureMatrix.postTranslate(textureTransX, textureTransY);
        }
    }

    /**
     * Layers from bottom to top are the transparency tile (only when the last rebuild marked the
     * background transparent and visibility is on), the rendered background and the frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (this.transparent && transparentVisible) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_transparent_unit);
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mPaint.setShader(bitmapShader);
            canvas.drawRect(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), mPaint);
            mPaint.setShader(null);
        }
        if (this.renderBitmap != null) {
            try {
                // A bitmap that can no longer be drawn, such as a recycled one, throws here;
                // catching the exception skips the background instead of failing the whole draw
                // pass.
                canvas.drawBitmap(this.renderBitmap, 0, 0, mPaint);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (this.frameBitmap != null && this.frameSrcRect != null && !this.frameSrcRect.isEmpty() && this.frameScale > 0) {
            // layerMode "repeat" is passed as 1, and any other value, including null, is passed as
            // 0.
            BitmapUtils.drawNinePatch(canvas, TextUtils.equals(this.layerMode, "repeat") ? 1 : 0, this.frameBitmap, this.frameSrcRect, this.frameScale, this.frameAlpha);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The content size may have changed with the bounds, so the background is rebuilt only
        // then.
        if (changed) {
            rebuildRender();
        }
    }

    public void setColor(String color) {
        this.color = color;
        rebuildRender();
    }

    public void setEffectLayers(List<CanvasEffectLayer> effectLayers) {
        this.effectLayers = effectLayers;
        rebuildRender();
    }

    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
        rebuildRender();
    }

    public interface OnBgUpdateListener {
        void onBgUpdate();
    }

    /**
     * The steps run in a fixed order: base fill, mask, frame inset, then effects or direct
     * publish. Each step can replace the local renderBitmap.
     */
    private void rebuildRender() {
        if (parentEditLayout == null || parentEditLayout.getContentWidth() <= 0 || parentEditLayout.getContentHeight() <= 0) {
            return;
        }
        // Fractional sizes round up so the bitmap covers the content; 300.2 becomes 301.
        int contentWidth = (int) Math.ceil(parentEditLayout.getContentWidth());
        int contentHeight = (int) Math.ceil(parentEditLayout.getContentHeight());
        float zoomFactor = parentEditLayout.getZoomFactor();
        Bitmap renderBitmap = Bitmap.createBitmap(contentWidth, contentHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(renderBitmap);
        if (!TextUtils.isEmpty(textureMode) && textureBitmap != null) {
            mPaint.setShader(null);
            if (textureMode.equals("centerCrop")) {
                // Works on a copy, so the stored user transform is not compounded on each rebuild.
                // Example: an 800x400 bitmap on 200x200 content uses ratios 0.25 and 0.5, so the
                // scale is 0.5, the size is 400x200 and the offset is (-100, 0).
                Matrix matrix = new Matrix(textureMatrix);
                float scale = contentWidth * 1.0f / textureBitmap.getWidth();
                if (scale < contentHeight * 1.0f / textureBitmap.getHeight()) {
                    scale = contentHeight * 1.0f / textureBitmap.getHeight();
                }
                matrix.postScale(scale, scale);
                matrix.postTranslate((contentWidth - textureBitmap.getWidth() * scale) / 2, (contentHeight - textureBitmap.getHeight() * scale) / 2);
                canvas.drawBitmap(textureBitmap, matrix, mPaint);
                // In this mode transparency comes from the texture's own pixels and not from
                // color.
                transparent = NativeImageUtils.hasTransparentPixels(textureBitmap);
            } else if (textureMode.equals("repeat")) {
                // Only the exact string "#00000000" skips the tiles; the canvas is left clear and
                // the background is marked transparent.
                if (!TextUtils.isEmpty(color) && TextUtils.equals(color, "#00000000")) {
                    this.transparent = true;
                } else {
                    // The layer confines the MULTIPLY and SCREEN blends below to the tiles drawn
                    // in it, and restoreToCount composites the result back.
                    int count = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
                    // Tiles are scaled by zoomFactor, so the pattern keeps its size relative to
                    // the content as zoom changes. Each side is kept at least 1 pixel for
                    // createScaledBitmap.
                    Bitmap scaleTextureBitmap = Bitmap.createScaledBitmap(this.textureBitmap, Math.max(1, (int) (this.textureBitmap.getWidth() * zoomFactor)), Math.max(1, (int) (this.textureBitmap.getHeight() * zoomFactor)), true);
                    BitmapShader bitmapShader = new BitmapShader(scaleTextureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    mPaint.setShader(bitmapShader);
                    canvas.drawRect(new Rect(0, 0, contentWidth, contentHeight), mPaint);
                    if (!TextUtils.isEmpty(color)) {
                        // 按颜色给纹理着色
                        int dstColor = FormatUtils.toColorInt(color);
                        // The comparison uses the full ARGB value, so only opaque black takes this
                        // dark multiply, and only opaque white takes the light screen.
                        if (Color.BLACK == dstColor) {
                            canvas.drawColor(FormatUtils.toColorInt("#333333"), PorterDuff.Mode.MULTIPLY);
                        } else if (Color.WHITE == dstColor) {
                            canvas.drawColor(FormatUtils.toColorInt("#DBDBDB"), PorterDuff.Mode.SCREEN);
                        } else if (Color.alpha(dstColor) != 0) {
                            // 透明度非0
                            canvas.drawColor(dstColor, PorterDuff.Mode.MULTIPLY);
                            int dstAlpha = Color.alpha(dstColor);
                            int r = Color.red(dstColor);
                            int g = Color.green(dstColor);
                            int b = Color.blue(dstColor);
                            // At alpha 255 the screen pass uses alpha 216 and the multiply pass
                            // uses alpha 173; a color with alpha 0 gets no tint at all.
                            canvas.drawColor(Color.argb((int) (dstAlpha * 0.85f), r, g, b), PorterDuff.Mode.SCREEN);
                            canvas.drawColor(Color.argb((int) (dstAlpha * 0.68f), r, g, b), PorterDuff.Mode.MULTIPLY);
                        }
                    }
                    canvas.restoreToCount(count);
                    this.transparent = false;
                }
            }
        } else {
            // With no color the fill is white; a color whose alpha is 0 leaves the bitmap clear
            // and marks it transparent.
            int colorInt = Color.WHITE;
            if (!TextUtils.isEmpty(this.color)) {
                colorInt = FormatUtils.toColorInt(color);
            }
            int alpha = Color.alpha(colorInt);
            if (alpha == 0) {
                this.transparent = true;
            } else {
                canvas.drawColor(colorInt);
                this.transparent = false;
            }
        }

        if (this.maskBitmap != null) {
            // The x and y factors are independent, so the mask is stretched to fit. A 100x50 mask
            // on 300x300 content scales by 3 and 6.
            this.renderMaskBitmap = ImageUtil.resizeBitmap(maskBitmap, contentWidth * 1.0f / maskBitmap.getWidth(), contentHeight * 1.0f / maskBitmap.getHeight());
            renderBitmap = ImageUtil.renderWithOverlay(renderBitmap, contentWidth, contentHeight, new Matrix(), this.renderMaskBitmap, new Matrix());
            // A mask always marks the result transparent, which lets effect layers run on it.
            this.transparent = true;
        } else {
            this.renderMaskBitmap = null;
        }

        if (this.frameBitmap != null && this.frameRect != null && !this.frameRect.isEmpty() && this.frameScale > 0) {
            Matrix matrix = new Matrix();
            // 贴图按9宫格布局缩放后的大小
            float dstWidth = contentWidth - (this.frameBitmap.getWidth() - this.frameRect.width()) * this.frameScale;
            float dstHeight = contentHeight - (this.frameBitmap.getHeight() - this.frameRect.height()) * this.frameScale;
            // 将贴图居中时等比缩放
            float scale = dstWidth / contentWidth;
            if (scale < (dstHeight / contentHeight)) {
                scale = dstHeight / contentHeight;
            }
            matrix.postScale(scale, scale);
            matrix.postTranslate((dstWidth - contentWidth * scale) / 2, (dstHeight - contentHeight * scale) / 2);
            renderBitmap = ImageUtil.renderToSize(renderBitmap, (int) dstWidth, (int) dstHeight, matrix);
            // The inset image is passed to padToCenter with the full content size, so the bitmap
            // keeps the content dimensions.
            renderBitmap = ImageUtil.padToCenter(renderBitmap, contentWidth, contentHeight);
        }

        // Captured per rebuild, so the callback can tell whether a newer rebuild has started
        // since.
        final int generation = ++renderGeneration;
        if (transparent && effectLayers != null && !effectLayers.isEmpty()) {
            // 特效渲染
            CanvasRenderer.getInstance().applyEffects(renderBitmap, effectLayers, parentEditLayout.getImageUrlPrefix(), new CanvasRenderer.RenderCallback<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    // A newer rebuild has superseded this result, so it is discarded and cannot
                    // overwrite fresher output.
                    if (generation != renderGeneration) {
                        return;
                    }
                    CanvasBgView.this.renderBitmap = bitmap;
                    if (mOnBgUpdateListener != null) {
                        mOnBgUpdateListener.onBgUpdate();
                    }
                    invalidate();
                }
            });
        } else {
            // Without effects, the bitmap is published right away, the listener is notified and a
            // redraw is requested.
            this.renderBitmap = renderBitmap;
            if (mOnBgUpdateListener != null) {
                mOnBgUpdateListener.onBgUpdate();
            }
            invalidate();
        }
    }

    /**
     * Reflects the most recent rebuildRender; it also decides whether onDraw paints the
     * transparency tile.
     */
    public boolean isTransparent() {
        return this.transparent;
    }

    public String getColor() {
        return color;
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public Bitmap getRenderBitmap() {
        return renderBitmap;
    }

    public Bitmap getRenderMaskBitmap() {
        return renderMaskBitmap;
    }

    public Bitmap getTextureBitmap() {
        return textureBitmap;
    }

    public String getTextureMode() {
        return textureMode;
    }

    public float getTextureRotate() {
        return textureRotate;
    }

    public float getTextureScaleX() {
        return textureScaleX;
    }

    public float getTextureScaleY() {
        return textureScaleY;
    }

    public float getTextureTransX() {
        return textureTransX;
    }

    public float getTextureTransY() {
        return textureTransY;
    }

    public void setOnBgUpdateListener(OnBgUpdateListener onBgUpdateListener) {
        this.mOnBgUpdateListener = onBgUpdateListener;
    }

    /**
     * Setting the layout does not rebuild; rendering waits for the next setter call or layout
     * change.
     */
    public void setParentEditLayout(CanvasEditLayout editLayout) {
        parentEditLayout = editLayout;
    }

    /**
     * This does not invalidate, so the change shows on the next draw.
     */
    public void setTransparentVisibility(boolean visibility) {
        transparentVisible = visibility;
    }

    /**
     * These three methods only forward to setTexture and setTextureTransform.
     */
    public void setTextureBitmap(String textureMode, Bitmap texture, int viewWidth, int viewHeight) { setTexture(textureMode, texture, viewWidth, viewHeight); }
    public void setBitmap(String textureMode, Bitmap texture, int viewWidth, int viewHeight) { setTexture(textureMode, texture, viewWidth, viewHeight); }
    public void setTransform(float transX, float transY, float scaleX, float scaleY, float rotate) { setTextureTransform(transX, transY, scaleX, scaleY, rotate); }
}
