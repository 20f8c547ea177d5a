/*
 * Renders the editor canvas background into one bitmap and draws it. Each setter stores its input
 * and calls rebuildRender. Once a parent edit layout with a positive content size is attached,
 * rebuildRender paints a colour, a centre-cropped texture or a tinted tiled texture, applies the
 * mask and shrinks the result to the frame's clip area. It then either keeps the result or hands
 * it to CanvasEditorFactory for effect layers. onDraw paints a checkerboard when the result is
 * transparent, then the rendered bitmap, then the frame. The transparent flag and renderBitmap are
 * written by rebuildRender and read by onDraw.
 */
package com.dalnevel.poster.edit.view;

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

import com.dalnevel.poster.R;
import com.dalnevel.poster.edit.FrameRenderer;
import com.dalnevel.poster.edit.CanvasEditorFactory;
import com.dalnevel.poster.edit.model.CanvasEffectLayer;
import com.dalnevel.poster.edit.model.CanvasTexture;
import com.dalnevel.poster.util.BitmapUtils;
import com.dalnevel.poster.util.ColorUtils;
import com.dalnevel.poster.nativecode.NativeImageUtils;

import java.util.List;

public class CanvasBgView extends AppCompatImageView {

    public interface BgUpdateListener {
        void onUpdate();
    }

    /**
     * Supplies the content size, zoom factor and image URL prefix; while it is null rebuildRender
     * does nothing. Setting it does not trigger a rebuild, so earlier setter calls take effect
     * only at the next layout change or setter call.
     */
    private CanvasEditLayout parentEditLayout = null;

    private String textureMode;
    private Bitmap textureBitmap = null;
    private float textureTransX = 0;
    private float textureTransY = 0;
    private float textureScaleX = 1;
    private float textureScaleY = 1;
    private float textureRotate = 0;
    /**
     * User transform for centre-crop textures, built about the bitmap centre by
     * updateTextureMatrix; rebuildRender copies it and appends the fit-to-canvas scale.
     */
    private Matrix textureMatrix = null;

    private Bitmap maskBitmap = null;

    private Bitmap frameBitmap = null;
    private String frameMode;
    private Rect frameRect = null;
    private Rect frameClipRect = null;
    private float frameScale = 1;
    private float frameRatio = 1;

    private List<CanvasEffectLayer> effectLayers = null;

    /**
     * Set by rebuildRender when the background has no opaque fill (a zero-alpha colour, a texture
     * with transparent pixels, or a mask); it gates both the checkerboard in onDraw and the
     * effect-layer pass.
     */
    private boolean transparent = false;
    private boolean transparencyVisible = true;
    private Bitmap renderBitmap = null;
    private Bitmap renderMaskBitmap = null;
    /**
     * Incremented on every rebuild that reaches the end; an asynchronous effect result is kept
     * only if no newer rebuild started in the meantime.
     */
    private int renderGeneration = 0;

    private String color;
    private BgUpdateListener bgUpdateListener = null;
    private Paint paint = null;

    public CanvasBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanvasBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureMatrix = new Matrix();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    public void setFrame(String frameMode, Bitmap bitmap, Rect frameRect, Rect frameClipRect, float frameScale, float frameRatio) {
        this.frameMode = frameMode;
        this.frameBitmap = bitmap;
        this.frameRect = frameRect;
        this.frameClipRect = frameClipRect;
        this.frameScale = frameScale;
        this.frameRatio = frameRatio;

        rebuildRender();
    }

    public void setTexture(String textureMode, Bitmap textureBitmap, int resizeWidth, int resizeHeight) {
        this.textureMode = textureMode;
        // For centre-crop, the bitmap is pre-scaled by the larger of the two ratios so it covers
        // resizeWidth by resizeHeight: a 200x100 bitmap with a 400x400 target gives ratios 2 and
        // 4, fitScale 4, and a scaled 800x400 bitmap. Other modes, and a null or zero-sized
        // bitmap, keep the bitmap as given.
        if (textureMode.equals(CanvasTexture.TEXTURE_MODE_CENTERCROP) && textureBitmap != null && textureBitmap.getWidth() > 0 && textureBitmap.getHeight() > 0) {
            // resize texture
            float fitScale = 1;
            float scaleX = resizeWidth / (float) textureBitmap.getWidth();
            float scaleY = resizeHeight / (float) textureBitmap.getHeight();

            if (scaleX < scaleY) {
                fitScale = scaleY;
            } else {
                fitScale = scaleX;
            }

            this.textureBitmap = Bitmap.createScaledBitmap(textureBitmap, (int) (textureBitmap.getWidth() * fitScale), (int) (textureBitmap.getHeight() * fitScale), true);

            // textureMode is assigned above, so updateTextureMatrix sees the new mode and pivots
            // on the scaled bitmap's centre.
            updateTextureMatrix();
        } else {
            this.textureBitmap = textureBitmap;
        }

        rebuildRender();
    }

    public void setTextureTransform(float textureTransX, float textureTransY, float textureScaleX, float textureScaleY, float textureRotate) {
        this.textureTransX = textureTransX;
        this.textureTransY = textureTransY;
        this.textureScaleX = textureScaleX;
        this.textureScaleY = textureScaleY;
        this.textureRotate = textureRotate;

        updateTextureMatrix();

        rebuildRender();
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

    private void updateTextureMatrix() {
        // Scales, then rotates, both about the bitmap centre, then translates; for any other mode
        // or a null bitmap the previous matrix is left untouched.
        if (TextUtils.equals(textureMode, CanvasTexture.TEXTURE_MODE_CENTERCROP) && textureBitmap != null) {
            textureMatrix.reset();
            textureMatrix.postScale(textureScaleX, textureScaleY, textureBitmap.getWidth() / 2f, textureBitmap.getHeight() / 2f);
            textureMatrix.postRotate(textureRotate, textureBitmap.getWidth() / 2f, textureBitmap.getHeight() / 2f);
            textureMatrix.postTranslate(textureTransX, textureTransY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The checkerboard tile is repeated over the whole view so transparent regions show; the
        // shader is cleared afterwards so the bitmap draws that reuse this paint are unaffected.
        if (transparent && transparencyVisible) {
            Bitmap textureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_transparency_light);
            paint.setShader(new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            canvas.drawRect(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
            paint.setShader(null);
        }

        if (renderBitmap != null) {
            canvas.drawBitmap(renderBitmap, 0, 0, paint);
        }

        if (frameBitmap != null) {
            // A frame without a usable rectangle or with a non-positive scale is skipped; nothing
            // follows, so the return only drops the frame.
            if (frameRect == null || frameRect.isEmpty() || frameScale <= 0) {
                return;
            }

            // The frame mode is passed as 1 for repeat and 0 for anything else.
            FrameRenderer.drawFrame(canvas, TextUtils.equals(frameMode, CanvasTexture.TEXTURE_MODE_REPEAT) ? 1 : 0,
                    frameBitmap, frameRect, frameScale, frameRatio);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Content size can change with layout, so the background is rebuilt at the new size.
        if (changed) {
            rebuildRender();
        }
    }

    public boolean isTransparent() {
        return transparent;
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

    public void setOnBgUpdateListener(BgUpdateListener listener) {
        this.bgUpdateListener = listener;
    }

    public void setParentEditLayout(CanvasEditLayout editLayout) {
        this.parentEditLayout = editLayout;
    }

    public void setTransparentVisibility(boolean visible) {
        // Only read in onDraw and does not invalidate; callers redraw to see the change.
        this.transparencyVisible = visible;
    }

    private void rebuildRender() {
        // Without a parent or with zero content size no bitmap is made, and renderBitmap keeps its
        // previous value.
        if (parentEditLayout == null || parentEditLayout.getContentWidth() <= 0 || parentEditLayout.getContentHeight() <= 0) {
            return;
        }

        // Fractional content sizes round up so the bitmap covers the whole content area.
        int canvasWidth = (int) Math.ceil(parentEditLayout.getContentWidth());
        int canvasHeight = (int) Math.ceil(parentEditLayout.getContentHeight());
        float renderScale = parentEditLayout.getZoomFactor();

        Bitmap baseBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(baseBitmap);

        if (!TextUtils.isEmpty(textureMode) && textureBitmap != null) {
            paint.setShader(null);
            if (textureMode.equals(CanvasTexture.TEXTURE_MODE_CENTERCROP)) {
                // Copied so the fit scale is not accumulated into the stored user matrix across
                // rebuilds.
                Matrix matrix = new Matrix(textureMatrix);
                float fitScale;
                float scaleX = canvasWidth / (float) textureBitmap.getWidth();
                float scaleY = canvasHeight / (float) textureBitmap.getHeight();
                // The larger ratio covers the canvas, then the translate centres the overflow: a
                // 400x400 canvas with an 800x400 bitmap gives ratios 0.5 and 1, fitScale 1, and
                // offset (-200, 0), which crops 200 pixels on each side.
                if (scaleX < scaleY) {
                    fitScale = scaleY;
                } else {
                    fitScale = scaleX;
                }
                matrix.postScale(fitScale, fitScale);
                matrix.postTranslate((canvasWidth - textureBitmap.getWidth() * fitScale) / 2f, (canvasHeight - textureBitmap.getHeight() * fitScale) / 2f);

                canvas.drawBitmap(textureBitmap, matrix, paint);

                // In this mode transparency comes from the texture's pixels, not from the colour.
                transparent = NativeImageUtils.hasTransparentPixels(textureBitmap);
            } else if (textureMode.equals(CanvasTexture.TEXTURE_MODE_REPEAT)) {
                // A fully transparent colour string skips the tiled texture entirely and leaves
                // the bitmap as created, marked transparent.
                if (!TextUtils.isEmpty(color) && TextUtils.equals(color, "#00000000")) {
                    transparent = true;
                } else {
                    // The offscreen layer confines the following blend modes to the tiled texture
                    // until it is composited back at restoreToCount.
                    int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), paint, Canvas.MATRIX_SAVE_FLAG |
                            Canvas.CLIP_SAVE_FLAG |
                            Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                            Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                            Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                    // The tile is scaled by the zoom factor so the repeat size follows the view
                    // zoom; each side is kept at least 1 pixel for createScaledBitmap.
                    Bitmap scaledTextureBm = Bitmap.createScaledBitmap(textureBitmap, Math.max(1, (int) (textureBitmap.getWidth() * renderScale)), Math.max(1, (int) (textureBitmap.getHeight() * renderScale)), true);
                    paint.setShader(new BitmapShader(scaledTextureBm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                    canvas.drawRect(new Rect(0, 0, canvasWidth, canvasHeight), paint);
                    if (!TextUtils.isEmpty(color)) {
                        int baseColor = ColorUtils.parseColor(color);
                        // Pure black and pure white get fixed tints: multiply by a dark grey and
                        // screen by a light grey. Other colours with non-zero alpha are
                        // multiplied, then screened at 85% of their alpha, then multiplied at 68%,
                        // so alpha 255 gives 216 and 173. A zero-alpha colour leaves the texture
                        // untinted.
                        if (Color.BLACK == baseColor) {
                            canvas.drawColor(ColorUtils.parseColor("#333333"), PorterDuff.Mode.MULTIPLY);
                        } else if (Color.WHITE == baseColor) {
                            canvas.drawColor(ColorUtils.parseColor("#DBDBDB"), PorterDuff.Mode.SCREEN);
                        } else if (Color.alpha(baseColor) != 0) {
                            canvas.drawColor(baseColor, PorterDuff.Mode.MULTIPLY);
                            int alpha = Color.alpha(baseColor), red = Color.red(baseColor), green = Color.green(baseColor), blue = Color.blue(baseColor);
                            canvas.drawColor(Color.argb((int) (0.85f * alpha), red, green, blue), PorterDuff.Mode.SCREEN);
                            canvas.drawColor(Color.argb((int) (0.68f * alpha), red, green, blue), PorterDuff.Mode.MULTIPLY);
                        }
                    }
                    canvas.restoreToCount(saveCount);
                    // A tiled texture covers the whole canvas, so the result counts as opaque.
                    transparent = false;
                }
            }
        } else {
            // No colour means white; a colour with zero alpha draws nothing and marks the
            // background transparent.
            int baseColor = !TextUtils.isEmpty(color) ? ColorUtils.parseColor(color) : Color.WHITE;
            if (Color.alpha(baseColor) == 0) {
                transparent = true;
            } else {
                canvas.drawColor(baseColor);
                transparent = false;
            }
        }

        if (maskBitmap != null) {
            // The mask is stretched on each axis independently to the canvas size, and the scaled
            // copy is kept for getRenderMaskBitmap. Any mask marks the background transparent
            // regardless of its pixels.
            renderMaskBitmap = BitmapUtils.scaleBitmap(maskBitmap, (float) canvasWidth / (float) maskBitmap.getWidth(), (float) canvasHeight / (float) maskBitmap.getHeight());
            baseBitmap = BitmapUtils.applyMask(baseBitmap, canvasWidth, canvasHeight, new Matrix(), renderMaskBitmap, new Matrix());
            transparent = true;
        } else {
            renderMaskBitmap = null;
        }

        if (frameBitmap != null) {
            // Shrinks the background to fit the frame's clip area; fitWidth is the canvas width
            // minus the frame's non-clip border at frameScale. Canvas 1000x800, frame 1200x1000,
            // clip 1000x800 and scale 0.5 give a 900x700 fit and ratios 0.9 and 0.875. The larger
            // ratio, 0.9, is applied uniformly, and the offset (0, -10) centres the 900x720 image
            // in the fit area before it is resized back to 1000x800.
            if (frameClipRect != null && !frameClipRect.isEmpty() && frameScale > 0) {
                Matrix matrix = new Matrix();
                float fitWidth = canvasWidth - (frameBitmap.getWidth() - frameClipRect.width()) * frameScale;
                float fitHeight = canvasHeight - (frameBitmap.getHeight() - frameClipRect.height()) * frameScale;
                float scaleX = fitWidth / (float) canvasWidth;
                float scaleY = fitHeight / (float) canvasHeight;
                if (scaleX < scaleY) {
                    scaleX = scaleY;
                }
                matrix.postScale(scaleX, scaleX);
                matrix.postTranslate((fitWidth - canvasWidth * scaleX) / 2f, (fitHeight - canvasHeight * scaleX) / 2f);
                Bitmap newBitmap = BitmapUtils.transformBitmap(baseBitmap, (int) fitWidth, (int) fitHeight, matrix);
                baseBitmap = BitmapUtils.resizeBitmap(newBitmap, canvasWidth, canvasHeight);
            }
        }

        // Captured per rebuild; the callback compares it with the field so that a slower, earlier
        // effect render cannot overwrite a newer result.
        final int generation = ++renderGeneration;
        // Effect layers are rendered only on backgrounds marked transparent; otherwise the base
        // bitmap is used directly and the listener is notified synchronously.
        if (transparent && effectLayers != null && !effectLayers.isEmpty()) {
            CanvasEditorFactory.getInstance().renderEffectLayers(baseBitmap, effectLayers, parentEditLayout.getImageUrlPrefix(), new CanvasEditorFactory.ResultCallback<Bitmap>() {
                @Override
                public void onResult(Bitmap bitmap) {
                    if (generation != renderGeneration) {
                        return;
                    }
                    renderBitmap = bitmap;
                    if (bgUpdateListener != null) {
                        bgUpdateListener.onUpdate();
                    }
                    invalidate();
                }
            });
        } else {
            renderBitmap = baseBitmap;
            if (bgUpdateListener != null) {
                bgUpdateListener.onUpdate();
            }
            invalidate();
        }
    }
}
