/*
 * Renders a CanvasModel design into a new ARGB bitmap that fits inside a requested size.
 * renderToBitmap sets the shared scale field, and every draw method multiplies model coordinates
 * by it, so drawing only gives correct sizes after renderToBitmap has run. The background is drawn
 * first. Contents follow in ascending zorder and are routed by type to the photo, text or svg
 * drawing paths. Images, fonts, textures and SVG sources come through loadBitmap and openStream,
 * which resolve relative paths against the configured directories or fetch http addresses. Each
 * element's effects are drawn as separate bitmaps onto a canvas that is translated and rotated to
 * the element's transform.
 */
package com.elrebex.base.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;

import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasEffectLayer;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasProjection;
import com.elrebex.base.edit.model.CanvasReflection;
import com.elrebex.base.edit.model.CanvasShadow;
import com.elrebex.base.edit.model.CanvasStroke;
import com.elrebex.base.edit.model.CanvasSvgContent;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.model.CanvasTexture;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.ImageUtil;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import app.bitmap.BitmapUtils;
import app.bitmap.TextLayoutUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds one model and its directory settings; the scale field is mutable state shared by all draw
 * methods, so one instance should not render two sizes at the same time.
 */
public class DesignBitmapRenderer {
    private CanvasModel model;
    /**
     * Multiplier from design units to output pixels; it stays 1 until renderToBitmap replaces it
     * with the fit ratio.
     */
    private float scale = 1;
    /**
     * After the constructor this always ends with a '/' or '\' separator, so file names can be
     * appended directly.
     */
    private String rootDir;
    private String designPath = null;
    /**
     * rootDir followed by designPath; this is the second directory openStream tries for a relative
     * uri.
     */
    private String basePath = null;
    /**
     * The constructor sets this to the same value as basePath; openStream uses it as the last
     * candidate without checking that the file exists.
     */
    private String fallbackPath = null;


    /**
     * rootDir must be non-empty, because its last character is read; an empty string throws
     * StringIndexOutOfBoundsException and null throws NullPointerException.
     */
    public DesignBitmapRenderer(CanvasModel model, long userId, long componentId, long categoryId, String rootDir, String basePath) {
        this.model = model;
        this.rootDir = rootDir;
        // Appends '/' only when neither separator is present, so "/data/x" becomes "/data/x/"
        // while "/data/x\" is kept as it is.
        if (rootDir.charAt(this.rootDir.length() - 1) != '/' && rootDir.charAt(this.rootDir.length() - 1) != '\\') {
            this.rootDir = this.rootDir + "/";
        }
        // With userId 7, componentId 3 and categoryId 12 this yields "user/7/design_new/3/12/",
        // which is relative and joined onto rootDir on the next line.
        this.designPath = String.format("user/%s/design_new/%s/%s/", userId, componentId, categoryId);
        this.basePath = this.rootDir + this.designPath;
        this.fallbackPath = basePath;
        this.scale = 1;
    }

    // Resolves a relative uri against the root, design and fallback directories, then opens it over http or from disk.
    private InputStream openStream(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        String _uri = uri;
        // A uri starting with "http" (including "https") or naming an existing file is used as
        // given; any other uri is tried as rootDir+uri, then basePath+uri.
        if (!uri.startsWith("http") && !FileUtils.isFileExists(uri)) {
            uri = this.rootDir + _uri;
            if (!FileUtils.isFileExists(uri)) {
                uri = this.basePath + _uri;
                if (!FileUtils.isFileExists(uri)) {
                    // The last candidate is not checked here; if it does not exist, the file
                    // branch below is skipped and null is returned.
                    uri = this.fallbackPath + _uri;
                }
            }
        }

        if (TextUtils.isEmpty(uri)) {
            return null;
        }

        InputStream inputStream = null;
        if (uri.startsWith("http")) {
            // A new client is built for each request, so no connection pool is shared between
            // loads.
            OkHttpClient httpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(uri)
                    .build();
            try {
                // execute() is a synchronous call, so rendering blocks the calling thread until
                // the download responds or fails.
                Response response = httpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    // The body stream is handed to the caller, who must close it; loadBitmap and
                    // svgBitmap do so through closeQuietly.
                    inputStream = response.body().byteStream();
                } else {
                    // A non-2xx response is closed here and the method returns null, so callers
                    // treat it like a missing file.
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (FileUtils.isFileExists(uri)) {
            File file = new File(uri);
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Null when the uri is empty, no candidate file exists, the file cannot be opened or the
        // http request fails.
        return inputStream;
    }

    /**
     * Fills the whole canvas with either a centre-cropped texture image or a single colour; a
     * texture that cannot be loaded falls back to the colour.
     */
    private void drawBackground(Canvas canvas, CanvasBackground background) {

        Bitmap bitmap = null;
        if (background != null && background.texture != null && !TextUtils.isEmpty(background.texture.uri)) {
            bitmap = loadBitmap(background.texture.uri);
        }

        if (bitmap == null) {
            // The default differs by model version: "1.0.0" designs get opaque white, and all
            // others get a fully transparent background.
            String color = TextUtils.equals(model.version, "1.0.0") ? "#FFFFFF" : "#00000000";
            // Reads the colour from model.data.background rather than the parameter;
            // renderToBitmap passes that same object, and only the first colour in the list is
            // used.
            if (model.data.background.colour != null && model.data.background.colour.colors != null && !model.data.background.colour.colors.isEmpty()) {
                color = model.data.background.colour.colors.get(0);
            }
            canvas.save();
            canvas.drawColor(FormatUtils.toColorInt(color));
            canvas.restore();
            return;
        }

        // Only "centerCrop" draws the loaded texture; with any other mode the method returns
        // without drawing, so the canvas stays transparent.
        String textureMode = background.texture == null ? "" : background.texture.mode;
        if (TextUtils.equals(textureMode, "centerCrop")) {
            // First the image is resized to cover the design size, then it is scaled again below
            // to the output size. For a 1000x800 design and a 500x500 image, fitScale is max(2,
            // 1.6) = 2, giving 1000x1000.
            float fitScale = Math.max((float) (model.data.width) / bitmap.getWidth(), (float) (model.data.height) / bitmap.getHeight());
            if (fitScale != 1f) {
                bitmap = ImageUtil.resizeBitmap(bitmap, fitScale, fitScale);
            }

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            canvas.save();
            // Cover scale for the output size. Continuing the example with scale 0.5:
            // max(500/1000, 400/1000) = 0.5.
            float max = Math.max(model.data.width * scale / bitmap.getWidth(), model.data.height * scale / bitmap.getHeight());
            // Centring offsets, negative where the image overflows: (500-500)/2 = 0 horizontally
            // and (400-500)/2 = -50 vertically, so 50 px are cropped from the top and from the
            // bottom.
            float width = (model.data.width * scale - bitmap.getWidth() * max) / 2;
            float height = (model.data.height * scale - bitmap.getHeight() * max) / 2;
            Matrix matrix = new Matrix();
            matrix.postScale(max, max);
            matrix.postTranslate(width, height);
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();
        }
    }

    /**
     * Draws one photo element in a fixed order: extra effect layers first, then the projection,
     * then the main layer (shadow, fill and stroke), then the reflection.
     */
    private void drawPhoto(Canvas canvas, CanvasPhotoContent content) {

        Bitmap imageBitmap = loadBitmap(content.imageURI);
        Bitmap imageMaskBitmap = loadBitmap(content.imageMaskURI);
        // The scaled box is clamped to at least 1 px on each side, so composeBitmap's
        // positive-size check passes even for zero-sized transforms.
        float width = Math.max(content.transform.width * content.transform.scaleX * scale, 1.0F);
        float height = Math.max(content.transform.height * content.transform.scaleY * scale, 1.0F);
        Bitmap copy = composeBitmap(imageBitmap, width, height, imageMaskBitmap);
        // Null when the image could not be loaded; the element is then skipped entirely, with no
        // effects.
        if (copy == null) {
            return;
        }

        // Bounding region of the visible contours, used to crop projection and reflection.
        int[] roi = new int[4];
        // The code treats roi[1] as the top row and roi[3] as the row count of the visible area;
        // projectionBitmap and reflectionBitmap crop to those rows.
        NativeImageUtils.getWholeCoutoursROI(copy, roi);
        canvas.save();
        // All later drawing is relative to the element's scaled top-left corner. Rotation pivots
        // on the centre of the scaled box, so the image turns in place.
        canvas.translate(content.transform.left * scale, content.transform.top * scale);
        float rotate = content.transform.rotate;
        if (rotate != 0.0f) {
            canvas.rotate(rotate, (content.transform.width * content.transform.scaleX * scale) / 2.0F, (content.transform.height * content.transform.scaleY * scale) / 2.0F);
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // Opacity is expected in 0..1; for example 0.5 gives alpha 127. This paint is shared by
        // all layers below, so each helper restores what it changes.
        paint.setAlpha((int) (content.opacity * 255));

        if (content.imageEffectLayers != null && !content.imageEffectLayers.isEmpty()) {
            // Layers are walked from last to first, so the first layer in the list is painted last
            // among them and ends up on top. Each one recomposes the original image with that
            // layer's own mask.
            for (int size = content.imageEffectLayers.size() - 1; size >= 0; size--) {
                CanvasEffectLayer effectLayer = content.imageEffectLayers.get(size);
                Bitmap composeBitmap = composeBitmap(imageBitmap, width, height, loadBitmap(effectLayer.maskURI));
                if (composeBitmap != null) {
                    drawEffectLayer(canvas, effectLayer, composeBitmap, paint);
                }
            }
        }

        drawProjection(canvas, copy, roi, content.imageProjection, paint);
        // Packs the element's own colour, stroke, shadow and texture into a zero-offset layer so
        // the same drawEffectLayer path draws the main image.
        CanvasEffectLayer effectLayer2 = new CanvasEffectLayer();
        effectLayer2.dx = 0;
        effectLayer2.dy = 0;
        effectLayer2.colour = content.imageColour;
        effectLayer2.stroke = content.imageStroke;
        effectLayer2.shadow = content.imageShadow;
        effectLayer2.texture = content.imageTexture;
        drawEffectLayer(canvas, effectLayer2, copy, paint);
        drawReflection(canvas, copy, roi, content.imageReflection, paint);
        canvas.restore();
    }

    /**
     * Draws one layer as shadow, then fill, then stroke, all shifted by the layer's scaled dx/dy.
     * The save/restore pair keeps that shift from reaching later layers.
     */
    private void drawEffectLayer(Canvas canvas, CanvasEffectLayer effectLayer, Bitmap bitmap, Paint paint) {
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.translate(effectLayer.dx * scale, effectLayer.dy * scale);
        drawShadow(canvas, bitmap, effectLayer.shadow, paint);

        // Texture takes precedence over colour; fall back to the plain bitmap if no fill could be made.
        if (effectLayer.texture != null && effectLayer.texture.isEnable()) {
            Bitmap textureBitmap = textureBitmap(bitmap, effectLayer.texture);
            if (textureBitmap != null) {
                canvas.drawBitmap(textureBitmap, 0f, 0f, paint);
            } else {
                canvas.drawBitmap(bitmap, 0f, 0f, paint);
            }
        } else if (effectLayer.colour != null && effectLayer.colour.isEnable()) {
            Bitmap tintBitmap = tintBitmap(bitmap, effectLayer.colour);
            if (tintBitmap != null) {
                canvas.drawBitmap(tintBitmap, 0f, 0f, paint);
            } else {
                canvas.drawBitmap(bitmap, 0f, 0f, paint);
            }
        } else {
            canvas.drawBitmap(bitmap, 0f, 0f, paint);
        }

        drawStroke(canvas, bitmap, effectLayer.stroke, paint);
        canvas.restore();
    }

    /**
     * Draws a tinted, rotated projection of the image anchored under its visible bottom edge;
     * nothing is drawn when the projection is disabled or cannot be built.
     */
    private void drawProjection(Canvas canvas, Bitmap bitmap, int[] roi, CanvasProjection canvasProjection, Paint paint) {
        if (bitmap == null || canvasProjection == null || !canvasProjection.isEnable()) {
            return;
        }
        Bitmap projectionBitmap = projectionBitmap(bitmap, roi, canvasProjection);
        if (projectionBitmap == null) {
            return;
        }
        // Normalise the angle into [0, 360) to pick the quadrant offset.
        float angle = canvasProjection.angle;
        // Adds turns until the angle is non-negative; the modulo then folds large values. For
        // example -30 becomes 330, which falls in the last quadrant.
        while (angle < 0.0F) {
            angle += 360.0f;
        }
        float normalizedAngle = angle % 360.0f;
        double radians = (normalizedAngle / 180.0F) * 3.141592653589793d;
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        Matrix matrix = new Matrix();
        float height = (float) bitmap.getHeight();
        // When roi is set, the projection is measured from the visible rows only and moved up by
        // the blank rows below them. For a 200 px bitmap with roi top 20 and height 150, the shift
        // is -(200-170) = -30.
        if (roi != null && (roi[1] != 0 || roi[3] != 0)) {
            height = roi[3];
            matrix.postTranslate(0.0F, -(bitmap.getHeight() - (roi[1] + roi[3])));
        }
        // Every quadrant starts at the bottom of the bitmap. For 90..180, cos is negative, so at
        // 135 degrees with height 150 and lengthScale 1 the x shift is about -106. The two upper
        // quadrants also rise by |sin|*height*lengthScale.
        if (normalizedAngle >= 0.0F && normalizedAngle < 90.0F) {
            matrix.postTranslate(0.0F, (float) bitmap.getHeight());
        } else if (normalizedAngle >= 90.0F && normalizedAngle < 180.0F) {
            matrix.postTranslate(cos * height * canvasProjection.lengthScale, (float) bitmap.getHeight());
        } else if (normalizedAngle >= 180.0F && normalizedAngle < 270.0F) {
            matrix.postTranslate(height * cos * canvasProjection.lengthScale, bitmap.getHeight() - Math.abs(sin * (height * canvasProjection.lengthScale)));
        } else if (normalizedAngle >= 270.0F && normalizedAngle < 360.0F) {
            matrix.postTranslate(0.0F, bitmap.getHeight() - Math.abs(sin * (height * canvasProjection.lengthScale)));
        }

        // Moves up and left by the scaled blur; a negative blur is clamped to 0, so no shift
        // happens.
        float max = -Math.max(canvasProjection.blur * scale, 0.0F);
        matrix.postTranslate(max, max);

        canvas.save();
        // SRC_IN recolours every visible pixel with the projection colour while keeping its alpha.
        // The filter is cleared afterwards because the paint is shared with the layers drawn next.
        final int color = paint.getColor();
        paint.setColorFilter(new PorterDuffColorFilter(FormatUtils.toColorInt(canvasProjection.color), PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(projectionBitmap, matrix, paint);
        paint.setColorFilter(null);
        paint.setColor(color);
        canvas.restore();

    }

    /**
     * Draws a fading mirror copy directly below the visible part of the image, separated by the
     * scaled gap.
     */
    private void drawReflection(Canvas canvas, Bitmap bitmap, int[] roi, CanvasReflection canvasReflection, Paint paint) {
        if (bitmap == null || canvasReflection == null || !canvasReflection.isEnable()) {
            return;
        }
        Bitmap reflectionBitmap = reflectionBitmap(bitmap, roi, canvasReflection);
        if (reflectionBitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        // Moves the reflection up by the blank rows below the contour; with height 200 and roi
        // 20/150 it starts at 200 - 30 + gap*scale = 170 + gap*scale.
        if (roi != null && (roi[1] != 0 || roi[3] != 0)) {
            matrix.postTranslate(0.0F, -(bitmap.getHeight() - (roi[1] + roi[3])));
        }
        matrix.postTranslate(0.0F, (canvasReflection.gap * scale) + bitmap.getHeight());

        canvas.save();
        canvas.drawBitmap(reflectionBitmap, matrix, paint);
        canvas.restore();
    }

    /**
     * Draws a padded copy of the image in the shadow colour, offset by the scaled dx/dy.
     */
    private void drawShadow(Canvas canvas, Bitmap bitmap, CanvasShadow shadow, Paint paint) {
        if (bitmap == null || shadow == null || !shadow.isEnable()) {
            return;
        }
        Bitmap shadowBitmap = shadowBitmap(bitmap, shadow);
        if (shadowBitmap == null) {
            return;
        }
        canvas.save();
        int color = paint.getColor();
        // SRC_IN turns the copy into a silhouette of the shadow colour; the filter is removed
        // after drawing so the main fill keeps its own colours.
        paint.setColorFilter(new PorterDuffColorFilter(FormatUtils.toColorInt(shadow.color), PorterDuff.Mode.SRC_IN));
        Matrix matrix = new Matrix();
        // dx and dy are scaled, while the blur subtracted here is not; the same unscaled blur,
        // rounded, is the padding requested in shadowBitmap.
        matrix.postTranslate((shadow.dx * scale) - shadow.blur, (shadow.dy * scale) - shadow.blur);
        canvas.drawBitmap(shadowBitmap, matrix, paint);
        paint.setColorFilter(null);
        paint.setColor(color);
        canvas.restore();
    }

    /**
     * Places the outline bitmap so that it lines up with the image, depending on the stroke type.
     */
    private void drawStroke(Canvas canvas, Bitmap bitmap, CanvasStroke stroke, Paint paint) {
        if (bitmap == null || stroke == null || !stroke.isEnable()) {
            return;
        }
        Bitmap strokeBitmap = strokeBitmap(bitmap, stroke);
        if (strokeBitmap == null) {
            return;
        }
        canvas.save();
        Matrix matrix = new Matrix();
        // The outline is moved back by half the scaled width for "center" and by the full width
        // for "outer"; inner strokes are not moved. With width 4 and scale 0.5 this is -1 or -2
        // px.
        if (TextUtils.equals("center", stroke.type)) {
            matrix.postTranslate((-stroke.width * scale) / 2.0F, (-stroke.width * scale) / 2.0F);
        } else if (TextUtils.equals("outer", stroke.type)) {
            matrix.postTranslate(-stroke.width * scale, -stroke.width * scale);
        }

        canvas.drawBitmap(strokeBitmap, matrix, paint);
        canvas.restore();

    }

    /**
     * Renders an SVG element into a bitmap of its scaled box and draws it with the element's
     * opacity and rotation; SVGs get no shadow, stroke or other effects.
     */
    private void drawSvg(Canvas canvas, CanvasSvgContent svgContent) {
        float width = Math.max(svgContent.transform.width * svgContent.transform.scaleX * scale, 1);
        float height = Math.max(svgContent.transform.height * svgContent.transform.scaleY * scale, 1);
        Bitmap bitmap = svgBitmap(svgContent.imageURI, svgContent.colorMap, width, height);
        // Null when the source is missing, unreadable or fails to parse; the element is then
        // skipped.
        if (bitmap == null) {
            return;
        }

        canvas.save();
        canvas.translate(svgContent.transform.left * scale, svgContent.transform.top * scale);

        float rotate = svgContent.transform.rotate;
        if (rotate != 0) {
            float x = svgContent.transform.width * svgContent.transform.scaleX * scale / 2;
            float y = svgContent.transform.height * svgContent.transform.scaleY * scale / 2;
            canvas.rotate(rotate, x, y);
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setAlpha((int) (svgContent.opacity * 255));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
    }

    /**
     * Draws one text element: it sets up a shared TextPaint, splits the text into lines for the
     * box, then draws effect layers last to first and finally the main layer on top.
     */
    private void drawText(Canvas canvas, CanvasTextContent content) {
        if (TextUtils.isEmpty(content.text)) {
            return;
        }
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        // Text size is in design units, so it is scaled like every coordinate; a size of 40 at
        // scale 0.5 draws 20 px glyphs.
        paint.setTextSize(scale * content.textSize);
        paint.setFakeBoldText(content.textBold);
        // Italic is simulated by a horizontal skew of -0.14 rather than an italic typeface.
        paint.setTextSkewX(content.textItalic ? -0.14f : 0);
        paint.setAlpha((int) (content.opacity * 255));

        String textMinTypeface = content.textMinTypeface;
        if (!TextUtils.isEmpty(textMinTypeface)) {
            // A font named by textMinTypeface is looked up as rootDir + name + ".ttf", then
            // through the CanvasRenderer singleton. If both fail or loading throws, the default
            // typeface is kept silently.
            String fontPath = rootDir + textMinTypeface + ".ttf";
            if (!FileUtils.isFileExists(fontPath)) {
                fontPath = CanvasRenderer.getInstance().getMinFontPath(textMinTypeface);
            }
            if (FileUtils.isFileExists(fontPath)) {
                try {
                    paint.setTypeface(Typeface.createFromFile(fontPath));
                } catch (Exception e) {
                }
            }
        }

        List<String> lines = null;
        // Horizontal text wraps to the scaled box width and vertical text to the scaled box
        // height; any other orientation leaves lines null, so nothing is drawn.
        if (TextUtils.equals(content.textOrientation, "horizontal")) {
            lines = TextLayoutUtil.splitHorizontalLines(content.text, content.transform.width * content.transform.scaleX * scale, content.textLetterSpacing, 0.8f, paint);
        } else if (TextUtils.equals(content.textOrientation, "vertical")) {
            lines = TextLayoutUtil.splitVerticalLines(content.text, content.transform.height * content.transform.scaleY * scale, content.textLetterSpacing, paint);
        }

        // Nothing is drawn when the splitter yields no lines, for example when the box cannot fit
        // a single character.
        if (lines == null || lines.isEmpty()) {
            return;
        }

        float width = Math.max(content.transform.width * content.transform.scaleX * scale, 1.0F);
        float height = Math.max(content.transform.height * content.transform.scaleY * scale, 1.0F);
        canvas.save();
        canvas.translate(content.transform.left * scale, content.transform.top * scale);
        float rotate = content.transform.rotate;
        if (rotate != 0.0f) {
            canvas.rotate(rotate, (((content.transform.width * content.transform.scaleX) * scale) / 2.0F), ((content.transform.height * content.transform.scaleY) * scale) / 2.0F);
        }

        paint.setAlpha((int) (content.opacity * 255));
        if (content.textEffectLayers != null && !content.textEffectLayers.isEmpty()) {
            // Extra layers are drawn from last to first before the main layer, so the main text
            // always ends up on top.
            for (int i = content.textEffectLayers.size() - 1; i >= 0; i--) {
                drawTextLayer(canvas, width, height, content.text, lines, content.textOrientation, content.textAlignment, content.textLetterSpacing, content.textLineSpacing, content.textEffectLayers.get(i), paint);
            }
        }

        // The main fill, stroke, shadow and texture are wrapped in a zero-offset layer so
        // drawTextLayer handles them like any other layer.
        CanvasEffectLayer effectLayer = new CanvasEffectLayer();
        effectLayer.dx = 0;
        effectLayer.dy = 0;
        effectLayer.colour = content.textColour;
        effectLayer.stroke = content.textStroke;
        effectLayer.shadow = content.textShadow;
        effectLayer.texture = content.textTexture;
        drawTextLayer(canvas, width, height, content.text, lines, content.textOrientation, content.textAlignment, content.textLetterSpacing, content.textLineSpacing, effectLayer, paint);
        canvas.restore();
    }

    /**
     * Draws one text layer as shadow, then outer stroke, then fill (texture, solid or gradient),
     * then centre or inner stroke. The paint's style, colour, shader, mask filter and shadow layer
     * are reset so the next layer starts clean, except for the RGB left by a solid fill.
     */
    private void drawTextLayer(Canvas canvas, float width, float height, String content, List<String> list, String orientation, String alignment, float letterSpacing, float lineSpacing, CanvasEffectLayer effectLayer, TextPaint paint) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        canvas.save();
        canvas.translate(effectLayer.dx * scale, effectLayer.dy * scale);

        // The paint's shadow layer is only used on API 24+ for plain fills; otherwise the shadow is drawn as a blurred bitmap.
        if (effectLayer.shadow != null && effectLayer.shadow.isEnable()) {
            // On API 24 and above, a plain or solid fill without an outer stroke uses the paint's
            // shadow layer, so the shadow is drawn with the fill glyphs. Texture, gradient and
            // outer-stroke cases need the separate blurred bitmap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (effectLayer.texture != null && effectLayer.texture.isEnable()) {
                    drawTextShadow(canvas, width, height, content, list, orientation, alignment, letterSpacing, lineSpacing, effectLayer.shadow, paint);
                } else if (effectLayer.colour == null || !effectLayer.colour.isEnable() ||
                        !effectLayer.colour.type.equals("gradient")) {
                    if (effectLayer.stroke != null && effectLayer.stroke.isEnable() &&
                            effectLayer.stroke.type.equals("outer")) {
                        drawTextShadow(canvas, width, height, content, list, orientation, alignment, letterSpacing, lineSpacing, effectLayer.shadow, paint);
                    } else {
                        float blurRadius = effectLayer.shadow.blur;
                        // A zero radius is replaced by 0.01 because setShadowLayer removes the
                        // shadow when the radius is 0, which would drop a hard-edged shadow.
                        if (0 == blurRadius) {
                            blurRadius = 0.01f;
                        } else {
                            blurRadius *= scale;
                        }
                        paint.setShadowLayer(blurRadius, effectLayer.shadow.dx * scale, effectLayer.shadow.dy * scale, FormatUtils.toColorInt(effectLayer.shadow.color));
                    }


                } else {
                    drawTextShadow(canvas, width, height, content, list, orientation, alignment, letterSpacing, lineSpacing, effectLayer.shadow, paint);
                }
            } else {
                drawTextShadow(canvas, width, height, content, list, orientation, alignment, letterSpacing, lineSpacing, effectLayer.shadow, paint);
            }
        }

        // The outer stroke is painted before the fill so that the fill covers the inner half of
        // its doubled width.
        if (effectLayer.stroke != null && effectLayer.stroke.isEnable() && TextUtils.equals(effectLayer.stroke.type, "outer")) {
            drawTextStroke(canvas, width, height, content, list, orientation, alignment, letterSpacing, lineSpacing, effectLayer.stroke, paint);
        }

        if (effectLayer.texture != null && effectLayer.texture.isEnable()) {
            drawTextTexture(canvas, width, height, content, list, orientation, alignment, letterSpacing, lineSpacing, effectLayer.texture, paint);
        } else if (effectLayer.colour == null || !effectLayer.colour.isEnable() ||
                !effectLayer.colour.type.equals("gradient")) {
            final int alpha = paint.getAlpha();
            if (effectLayer.colour != null && effectLayer.colour.isEnable() && effectLayer.colour.type.equals("solid")) {
                // A solid fill sets the paint colour, with its alpha scaled by the opacity, and
                // leaves the RGB set, so later layers drawn with this paint start from this colour
                // unless they set their own.
                paint.setColor(FormatUtils.toColorInt(effectLayer.colour.colors.get(0)));
                // Multiplies the colour's own alpha by the current opacity alpha. For an opaque
                // colour and opacity alpha 127, this gives 255*127/255 = 127; for a colour with
                // alpha 128, it gives 63.
                paint.setAlpha(paint.getAlpha() * alpha / 255);
            }

            if (TextUtils.equals("horizontal", orientation)) {
                drawHorizontalText(canvas, 0, 0, width, height, content, list, alignment, letterSpacing, lineSpacing, paint);
            } else if (TextUtils.equals("vertical", orientation)) {
                drawVerticalText(canvas, 0, 0, width, height, content, list, alignment, letterSpacing, lineSpacing, paint);
            }
            // Only alpha is restored here; the RGB set by a solid colour stays on the paint.
            paint.setAlpha(alpha);
        } else {
            drawGradientText(canvas, width, height, content, list, orientation, alignment, letterSpacing, lineSpacing, effectLayer.colour, paint);
        }

        // Cleared before the stroke so neither the stroke nor later layers repeat the shadow set
        // above; this does nothing when the shadow came from drawTextShadow.
        paint.clearShadowLayer();
        // Centre and inner strokes are drawn over the fill, since no fill should cover them.
        if (effectLayer.stroke != null && effectLayer.stroke.isEnable() && !TextUtils.equals(effectLayer.stroke.type, "outer")) {
            drawTextStroke(canvas, width, height, content, list, orientation, alignment, letterSpacing, lineSpacing, effectLayer.stroke, paint);
        }

        canvas.restore();
    }

    /**
     * Fills the text with a linear gradient across the box; it returns without drawing unless the
     * colour is enabled and of type "gradient".
     */
    private void drawGradientText(Canvas canvas, float width, float height, String text, List<String> lines, String orientation, String alignment, float letterSpacing, float lineSpacing, CanvasColour colourBean, TextPaint paint) {
        if (!TextUtils.isEmpty(text)) {
            if (colourBean == null || !colourBean.isEnable()) {
                return;
            }
            if (!TextUtils.equals(colourBean.type, "gradient")) {
                return;
            }

            // The start and end points depend on the colour's direction and on the box truncated
            // to whole pixels.
            float[] gradientCoordinates = CanvasColour.getGradientCoordinates((int) width, (int) height, colourBean.direction);
            int[] colors = null;
            if (colourBean.colors != null && !colourBean.colors.isEmpty()) {
                colors = new int[colourBean.colors.size()];
                for (int i = 0; i < colourBean.colors.size(); i++) {
                    colors[i] = FormatUtils.toColorInt(colourBean.colors.get(i));
                }
            }
            // When no positions are given, the array stays null and LinearGradient spaces the
            // colours evenly.
            float[] positions = null;
            if (colourBean.positions != null && !colourBean.positions.isEmpty()) {
                positions = new float[colourBean.positions.size()];
                for (int i = 0; i < colourBean.positions.size(); i++) {
                    positions[i] = colourBean.positions.get(i);
                }
            }
            paint.setShader(new LinearGradient(gradientCoordinates[0], gradientCoordinates[1], gradientCoordinates[2], gradientCoordinates[3], colors, positions, Shader.TileMode.CLAMP));
            if (TextUtils.equals("horizontal", orientation)) {
                drawHorizontalText(canvas, 0, 0, width, height, text, lines, alignment, letterSpacing, lineSpacing, paint);
            } else if (TextUtils.equals("vertical", orientation)) {
                drawVerticalText(canvas, 0, 0, width, height, text, lines, alignment, letterSpacing, lineSpacing, paint);
            }

            // The shader is removed so strokes and later layers drawn with this paint are not
            // gradient-filled.
            paint.setShader(null);
        }
    }

    /**
     * Draws lines top to bottom, placing each character itself so that letter spacing can be added
     * between glyphs. offsetX/offsetY let drawTextShadow place the text inside its padded bitmap.
     */
    private void drawHorizontalText(Canvas canvas, float offsetX, float offsetY, float width, float height, String text, List<String> lines, String alignment, float letterSpacing, float lineSpacing, TextPaint paint) {
        // The first baseline is the font ascent minus the second value getTextBounds reports for
        // the whole text, which sets how far the first line sits from the top.
        float baselineOffset = Math.abs(paint.getFontMetrics().ascent) - TextLayoutUtil.getTextBounds(text, paint)[1];
        float[] txtRect = TextLayoutUtil.getLinesHorizontalBounds(lines, paint);
        for (int i = 0; i < lines.size(); i++) {
            // Each later baseline is textSize*lineSpacing lower; with size 40 and spacing 1.2,
            // lines sit 48 px apart.
            float textSize = baselineOffset + (i * (paint.getTextSize() * lineSpacing));
            String line = lines.get(i);
            if (TextUtils.isEmpty(line)) {
                continue;
            }

            List<String> splitLine = TextLayoutUtil.splitCharacters(line);
            if (splitLine == null || splitLine.isEmpty()) {
                continue;
            }

            String firstOne = splitLine.get(0);
            float firstLeft = TextLayoutUtil.getTextBounds(firstOne, paint)[0];
            // The line's visible width; centre and right alignment start the line at its first glyph's ink.
            float maxLineWidth = TextLayoutUtil.measureLineInkWidth(splitLine, paint.getTextSize() * letterSpacing, paint);
            float lineStartX = txtRect[0];
            // Alignment applies only when the box is wider than the line's ink. Otherwise, and for
            // "left" or unknown values, the line starts at txtRect[0].
            if (width > maxLineWidth) {
                if (TextUtils.equals("center", alignment)) {
                    // Centring subtracts the first glyph's left bearing so that the ink, not the
                    // advance box, is centred; for a 300 px box and a 200 px line this gives 50 -
                    // firstLeft.
                    lineStartX = (width - maxLineWidth) / 2 - firstLeft;
                } else if (TextUtils.equals("right", alignment)) {
                    lineStartX = width - maxLineWidth - firstLeft;
                }
            }

            String firstCharacter = splitLine.get(0);
            float y = textSize + offsetY;
            canvas.drawText(firstCharacter, lineStartX + offsetX, y, paint);
            float charXOffset = lineStartX;
            for (int j = 1; j < splitLine.size(); j++) {
                // Each character starts after the previous one's advance plus
                // textSize*letterSpacing; with size 40 and spacing 0.1, that adds 4 px per gap.
                charXOffset += paint.measureText(splitLine.get(j - 1)) + (paint.getTextSize() * letterSpacing);
                canvas.drawText("" + splitLine.get(j), charXOffset + offsetX, y, paint);
            }

        }
    }

    /**
     * Draws blurred text into a bitmap padded by the scaled blur on every side, so the blur is not
     * clipped, then places it at the shadow offset.
     */
    private void drawTextShadow(Canvas canvas, float width, float height, String text, List<String> lines, String orientation, String alignment, float letterSpacing, float lineSpacing, CanvasShadow shadow,
                                TextPaint paint) {
        if (TextUtils.isEmpty(text) || shadow == null || !shadow.isEnable()) {
            return;
        }

        // For a 200 px wide box, blur 10 and scale 0.5, the bitmap is ceil(200 + 10) = 210 px
        // wide, and the text is drawn 5 px in from each edge.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width + (shadow.blur * 2.0F * scale)), (int) Math.ceil(height + (shadow.blur * 2.0F * scale)), Bitmap.Config.ARGB_8888);
        Canvas shadowCanvas = new Canvas(bitmap);
        float blurRadius = shadow.blur;
        // BlurMaskFilter needs a radius above 0, so a zero blur becomes 0.01, which gives an
        // almost sharp shadow.
        if (0.0f == blurRadius) {
            blurRadius = 0.01f;
        } else {
            blurRadius *= scale;
        }
        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        final int color = paint.getColor();
        // setColor replaces the paint's alpha with the shadow colour's alpha while drawing into
        // the bitmap; the opacity alpha returns with the restore below and applies when the bitmap
        // is drawn.
        paint.setColor(FormatUtils.toColorInt(shadow.color));
        if (TextUtils.equals("horizontal", orientation)) {
            drawHorizontalText(shadowCanvas, shadow.blur * scale, shadow.blur * scale, width, height, text, lines, alignment, letterSpacing, lineSpacing, paint);
        } else if (TextUtils.equals("vertical", orientation)) {
            drawVerticalText(shadowCanvas, shadow.blur * scale, shadow.blur * scale, width, height, text, lines, alignment, letterSpacing, lineSpacing, paint);
        }
        // Both the mask filter and the colour must be put back, or the fill drawn next with this
        // paint would be blurred and shadow-coloured.
        paint.setMaskFilter(null);
        paint.setColor(color);

        canvas.save();
        // Subtracting the blur undoes the padding; the result lands at the shadow's scaled dx/dy
        // relative to the text.
        canvas.drawBitmap(bitmap, ((shadow.dx - shadow.blur) * scale), ((shadow.dy - shadow.blur) * scale), paint);
        canvas.restore();
    }

    /**
     * Draws the glyph outlines in the stroke colour using the same layout as the fill, then
     * returns the paint to fill style.
     */
    private void drawTextStroke(Canvas canvas, float width, float height, String text, List<String> lines, String orientation, String alignment, float letterSpacing, float lineSpacing, CanvasStroke stroke, TextPaint paint) {
        float strokeWidth;
        if (TextUtils.isEmpty(text) || stroke == null || !stroke.isEnable()) {
            return;
        }

        float originalStrokeWidth = stroke.width * scale;
        // An outer stroke is drawn at double width under the fill so that only the outer half shows.
        if (TextUtils.equals(stroke.type, "outer")) {
            strokeWidth = originalStrokeWidth * 2;
        } else {
            strokeWidth = originalStrokeWidth;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        final int color = paint.getColor();
        paint.setColor(FormatUtils.toColorInt(stroke.color));
        if (TextUtils.equals("horizontal", orientation)) {
            drawHorizontalText(canvas, 0, 0, width, height, text, lines, alignment, letterSpacing, lineSpacing, paint);
        } else if (TextUtils.equals("vertical", orientation)) {
            drawVerticalText(canvas, 0, 0, width, height, text, lines, alignment, letterSpacing, lineSpacing, paint);
        }

        // The style, width and colour are reset because the same paint then draws the fill or the
        // next layer.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(color);
    }

    /**
     * Fills the text with a texture image: glyphs drawn in an offscreen layer act as a mask, and
     * the texture is composited into it with SRC_IN.
     */
    private void drawTextTexture(Canvas canvas, float width, float height, String text, List<String> lines, String orientation, String alignment, float letterSpacing, float lineSpacing, CanvasTexture
            texture, TextPaint paint) {
        if (TextUtils.isEmpty(text) || texture == null || !texture.isEnable()) {
            return;
        }

        Bitmap bitmap = loadBitmap(texture.uri);
        // Returns without drawing any text when the texture cannot be loaded, so the layer is
        // neither filled nor shown.
        if (bitmap == null) {
            return;
        }

        // Draw the text into a layer, then fill it with the texture through SRC_IN.
        int save = canvas.saveLayer(0, 0, width, height, paint, Canvas.ALL_SAVE_FLAG);
        if (TextUtils.equals("horizontal", orientation)) {
            drawHorizontalText(canvas, 0, 0, width, height, text, lines, alignment, letterSpacing, lineSpacing, paint);
        } else if (TextUtils.equals("vertical", orientation)) {
            drawVerticalText(canvas, 0, 0, width, height, text, lines, alignment, letterSpacing, lineSpacing, paint);
        }

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centre-crop covers the box. For a 200x100 box and a 100x100 texture, the scale is max(2,
        // 1) = 2, giving left 0 and top (100-200)/2 = -50.
        if (TextUtils.equals("centerCrop", texture.mode)) {
            float scaleX = width / bitmap.getWidth();
            final float scaleY = height / bitmap.getHeight();
            if (scaleX < scaleY) {
                scaleX = scaleY;
            }
            float left = (width - bitmap.getWidth() * scaleX) / 2;
            float top = (height - bitmap.getHeight() * scaleX) / 2;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleX);
            matrix.postTranslate(left, top);
            canvas.drawBitmap(bitmap, matrix, paint);
        } else if (TextUtils.equals("repeat", texture.mode)) {
            // Tiles the texture across a box-sized bitmap first, then draws that once so SRC_IN
            // can clip it to the glyphs.
            Bitmap newBitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
            Canvas tileCanvas = new Canvas(newBitmap);

            Paint tilePaint = new Paint();
            tilePaint.setAntiAlias(true);
            tilePaint.setDither(true);
            tilePaint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            tileCanvas.drawRect(new RectF(0.0f, 0.0f, (float) (int) width, (float) (int) height), tilePaint);
            tilePaint.setShader(null);
            canvas.drawBitmap(newBitmap, 0, 0, paint);
        }

        // The transfer mode is removed before the layer is merged back, because the paint is
        // reused for strokes and later layers.
        paint.setXfermode(null);
        canvas.restoreToCount(save);
    }

    /**
     * Draws text in columns from right to left, stacking each column's characters downward;
     * alignment shifts columns vertically.
     */
    private void drawVerticalText(Canvas canvas, float offsetX, float offsetY, float width, float height, String text, List<String> lines, String alignment, float letterSpacing, float lineSpacing, TextPaint paint) {
        float blockWidth = TextLayoutUtil.measureColumnWidth(text, paint);
        float blockHeight = TextLayoutUtil.measureTextSize(text, paint)[1];
        float[] txtRect = TextLayoutUtil.getLinesVerticalBounds(lines, paint);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (TextUtils.isEmpty(line)) {
                continue;
            }

            List<String> splitLine = TextLayoutUtil.splitCharacters(line);
            if (splitLine == null || splitLine.isEmpty()) {
                continue;
            }

            // Columns run from right to left.
            float lineStartX = (width - blockWidth) - (i * (paint.getTextSize() * lineSpacing)) - TextLayoutUtil.getLineVerticalBounds(line, paint)[0];
            // Column height is the text's block height plus one step per further character; with
            // block height 40, 5 characters and a 44 px step, that is 40 + 4*44 = 216.
            float maxLineHeight = blockHeight + ((splitLine.size() - 1) * ((paint.getTextSize()) + (paint.getTextSize() * letterSpacing)));
            float lineStartY = Math.abs(paint.getFontMetrics().ascent) - txtRect[0];
            // Alignment applies only when the box is taller than the column; "center" shifts down
            // by half the slack, so a 300 px box gives 42, and "right" moves the column to the
            // bottom.
            if (height > maxLineHeight) {
                if (TextUtils.equals("center", alignment)) {
                    lineStartY += (height - maxLineHeight) / 2;
                } else if (TextUtils.equals("right", alignment)) {
                    lineStartY += height - maxLineHeight;
                }
            }

            for (int j = 0; j < splitLine.size(); j++) {
                // Each character moves down by textSize*(1+letterSpacing); size 40 with spacing
                // 0.1 gives 44 px.
                float charHeight = ((paint.getTextSize()) + (paint.getTextSize() * letterSpacing));
                float lineY = lineStartY + charHeight * j;
                canvas.drawText(splitLine.get(j), lineStartX + offsetX, lineY + offsetY, paint);
            }
        }
    }

    /**
     * Builds a recoloured copy of the image for a solid or gradient fill; it returns null for
     * other types or unusable colour data, and the caller then draws the image as it is.
     */
    private Bitmap tintBitmap(Bitmap bitmap, CanvasColour colourBean) {
        int[] colors = null;
        float[] positions = null;
        if (bitmap == null || colourBean == null) {
            return null;
        }

        if (TextUtils.equals("solid", colourBean.type)) {
            if (colourBean.colors == null || colourBean.colors.isEmpty()) {
                return null;
            }
            return ImageUtil.tintBitmap(bitmap, FormatUtils.toColorInt(colourBean.colors.get(0)));
        } else if (TextUtils.equals("gradient", colourBean.type)) {
            // A gradient needs non-null colour and position lists of the same length. Two empty
            // lists pass this check, and both arrays then stay null when handed to
            // applyGradientMask.
            if (colourBean.colors == null || colourBean.positions == null || colourBean.colors.size() != colourBean.positions.size()) {
                return null;
            }

            float[] gradientCoordinates = CanvasColour.getGradientCoordinates(bitmap.getWidth(), bitmap.getHeight(), colourBean.direction);
            if (colourBean.colors != null && !colourBean.colors.isEmpty()) {
                colors = new int[colourBean.colors.size()];
                for (int i = 0; i < colourBean.colors.size(); i++) {
                    colors[i] = FormatUtils.toColorInt(colourBean.colors.get(i));
                }
            }
            if (colourBean.positions != null && !colourBean.positions.isEmpty()) {
                positions = new float[colourBean.positions.size()];
                for (int i = 0; i < colourBean.positions.size(); i++) {
                    positions[i] = colourBean.positions.get(i);
                }
            }
            return ImageUtil.applyGradientMask(bitmap, gradientCoordinates[0], gradientCoordinates[1], gradientCoordinates[2], gradientCoordinates[3], colors, positions);
        } else {
            return null;
        }
    }

    /**
     * Builds the projection from the visible rows only, working at reduced resolution for large
     * images to limit the work done by createRotatedReflection.
     */
    private Bitmap projectionBitmap(Bitmap bitmap, int[] roi, CanvasProjection canvasProjection) {
        if (bitmap == null || canvasProjection == null || !canvasProjection.isEnable()) {
            return null;
        }
        Bitmap copy = bitmap;
        if (roi != null && (roi[1] != 0 || roi[3] != 0)) {
            copy = Bitmap.createBitmap(bitmap, 0, roi[1], bitmap.getWidth(), roi[3]);
        }
        float blur = canvasProjection.blur * scale;
        if (blur < 0.0f) {
            blur = 0.0f;
        }
        // Large bitmaps are downscaled to at most 500px for the projection, then scaled back up.
        float min = Math.min(500.0f / copy.getWidth(), 500.0f / copy.getHeight());
        if (min < 1.0f) {
            Bitmap scaled = Bitmap.createScaledBitmap(copy, (int) (copy.getWidth() * min), (int) (copy.getHeight() * min), true);
            Bitmap destBitmap = BitmapUtils.createRotatedReflection(scaled, blur * min, canvasProjection.angle, canvasProjection.lengthScale);
            return Bitmap.createScaledBitmap(destBitmap, (int) (destBitmap.getWidth() / min), (int) (destBitmap.getHeight() / min), true);
        } else {
            return BitmapUtils.createRotatedReflection(copy, blur, canvasProjection.angle, canvasProjection.lengthScale);
        }
    }

    /**
     * Crops to the visible rows so the reflection mirrors the contour rather than blank space,
     * then builds a faded copy with the given opacity and fade.
     */
    private Bitmap reflectionBitmap(Bitmap bitmap, int[] roi, CanvasReflection reflectionBean) {
        if (bitmap == null || reflectionBean == null || !reflectionBean.isEnable()) {
            return null;
        }
        Bitmap copy = bitmap;
        if (roi != null && (roi[1] != 0 || roi[3] != 0)) {
            copy = Bitmap.createBitmap(bitmap, 0, roi[1], bitmap.getWidth(), roi[3]);
        }

        return BitmapUtils.createFadeReflection(copy, reflectionBean.opacity, reflectionBean.fade);
    }

    private Bitmap shadowBitmap(Bitmap bitmap, CanvasShadow shadowBean) {
        if (bitmap == null || shadowBean == null || !shadowBean.isEnable()) {
            return null;
        }

        // The padding is the blur rounded to whole pixels and not multiplied by scale; a blur of
        // 2.6 pads by 3.
        return ImageUtil.addBlurPadding(bitmap, Math.round(shadowBean.blur));
    }

    private Bitmap strokeBitmap(Bitmap bitmap, CanvasStroke strokeBean) {
        if (bitmap == null || strokeBean == null || !strokeBean.isEnable()) {
            return null;
        }

        // 0 = center, 1 = outer, 2 = inner
        int strokeType = 0;
        if (TextUtils.equals("center", strokeBean.type)) {
            strokeType = 0;
        } else if (TextUtils.equals("outer", strokeBean.type)) {
            strokeType = 1;
        } else if (TextUtils.equals("inner", strokeBean.type)) {
            strokeType = 2;
        }

        return BitmapUtils.createOutlineBitmap(bitmap, strokeType, strokeBean.width * scale, FormatUtils.toColorInt(strokeBean.color));
    }

    /**
     * Returns the image filled with a texture, in "centerCrop" or "repeat" mode; any other mode or
     * a missing texture gives null, so the caller draws the plain image.
     */
    private Bitmap textureBitmap(Bitmap bitmap, CanvasTexture textureBean) {
        if (bitmap == null || textureBean == null || !textureBean.isEnable()) {
            return null;
        }
        Bitmap loadBitmap = loadBitmap(textureBean.uri);
        if (loadBitmap == null) {
            return null;
        }
        Bitmap copy = null;
        if (TextUtils.equals("centerCrop", textureBean.mode)) {
            copy = ImageUtil.fillCenterCrop(bitmap, loadBitmap);
        } else if (TextUtils.equals("repeat", textureBean.mode)) {
            copy = ImageUtil.applyShaderMask(bitmap, loadBitmap);
        }
        return copy;
    }

    /**
     * Fits the image to cover a width x height box, cropping the overflow equally on both sides,
     * and applies an optional mask stretched to the same box.
     */
    private Bitmap composeBitmap(Bitmap bitmap, float width, float height, Bitmap maskBitmap) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }

        // Uniform cover scale, which shadows the scale field inside this method. For a 400x200
        // image in a 100x100 box, the scale is max(0.25, 0.5) = 0.5, so it becomes 200x100 with
        // left -50 and top 0.
        float scale = Math.max(width / bitmap.getWidth(), height / bitmap.getHeight());
        float left = (width - bitmap.getWidth() * scale) / 2;
        float top = (height - bitmap.getHeight() * scale) / 2;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(left, top);

        Matrix paintMatrix = null;
        if (maskBitmap != null) {
            paintMatrix = new Matrix();
            // The mask is stretched on each axis separately, so its aspect ratio is not kept.
            paintMatrix.postScale(width / maskBitmap.getWidth(), height / maskBitmap.getHeight());
        }

        // The box size is truncated to whole pixels, so a width of 99.7 gives a 99 px result.
        return ImageUtil.composeBitmap(bitmap, (int) width, (int) height, matrix, maskBitmap, paintMatrix, true);
    }

    /**
     * Loads SVG text, swaps listed colours, parses it with AndroidSVG and rasterises it into a
     * bitmap of the given size; it returns null if any step yields nothing.
     */
    private Bitmap svgBitmap(String svgURI, List<CanvasSvgContent.CanvasColorReplace> colorReplaces, float width, float height) {
        if (TextUtils.isEmpty(svgURI)) {
            return null;
        }

        String svgStr = null;
        InputStream inputStream = null;
        try {
            inputStream = openStream(svgURI);
            if (inputStream != null) {
                // The stream is read to its end into a growing buffer. The bytes are decoded with
                // the platform charset.
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
                svgStr = new String(output.toByteArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
        }

        // Each origin colour is paired by index with its replacement, so both arrays have the same
        // length as the list.
        if (colorReplaces != null && !colorReplaces.isEmpty()) {
            String[] origins = new String[colorReplaces.size()];
            String[] replaces = new String[colorReplaces.size()];
            for (int i = 0; i < colorReplaces.size(); i++) {
                origins[i] = colorReplaces.get(i).origin;
                replaces[i] = colorReplaces.get(i).replace;
            }

            svgStr = BitmapUtils.replaceSvgColors(svgStr, origins, replaces);
        }
        if (TextUtils.isEmpty(svgStr)) {
            return null;
        }

        Picture picture = null;
        try {
            SVG parseString = SVG.getFromString(svgStr);
            // When a size can be read from the SVG text, it is set as the document size before
            // rendering to a Picture.
            int[] size = BitmapUtils.parseSvgSize(svgStr);
            if (size != null) {
                parseString.setDocumentWidth(size[0]);
                parseString.setDocumentHeight(size[1]);
            }
            picture = parseString.renderToPicture();
        } catch (SVGParseException e) {
            e.printStackTrace();
        }

        if (picture == null) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The picture is stretched to the full box on both axes, so an SVG whose aspect differs
        // from the box is distorted rather than letterboxed.
        canvas.drawPicture(picture, new RectF(0.0f, 0.0f, width, height));
        return bitmap;
    }

    /**
     * Decodes an image from any uri that openStream can resolve; the stream is always closed, and
     * undecodable data gives null.
     */
    private Bitmap loadBitmap(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }

        Bitmap bitmap = null;
        InputStream inputStream = openStream(uri);
        if (inputStream != null) {
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                closeQuietly(inputStream);
            }
        }

        return bitmap;
    }

    /**
     * Closes a stream, ignoring null and only printing close errors, so cleanup never interrupts
     * rendering.
     */
    private static void closeQuietly(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point: it fits the design into width x height while keeping its aspect ratio, then
     * draws the background and contents in order. It returns null only when no model is set.
     */
    public Bitmap renderToBitmap(int width, int height) {
        if (model == null) {
            return null;
        }

        float widthScale = width * 1.0F / model.data.width;
        float heightScale = height * 1.0F / model.data.height;
        // The smaller ratio wins so the whole design fits. For a 1000x800 design and a 500x500
        // request, 0.5 beats 0.625, and the bitmap is 500x400, not 500x500.
        scale = widthScale < heightScale ? widthScale : heightScale;

        Bitmap bitmap = Bitmap.createBitmap((int) (model.data.width * scale), (int) (model.data.height * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        CanvasBackground background = model.data.background;
        if (background != null) {
            drawBackground(canvas, background);
        }
        if (model.data.contents != null && !model.data.contents.isEmpty()) {
            // Sorting a copy leaves the model's own list order untouched.
            List<CanvasContent> contents = new ArrayList(model.data.contents);
            // Ascending zorder means higher values are drawn later and appear on top;
            // Collections.sort is stable, so equal zorders keep their list order.
            Collections.sort(contents, new Comparator<CanvasContent>() {
                @Override
                public int compare(CanvasContent left, CanvasContent right) {
                    return left.zorder - right.zorder;
                }
            });
            for (CanvasContent content : contents) {
                // The cast assumes each type string matches the content's subclass; unknown types
                // are skipped.
                if (TextUtils.equals(content.type, "photo")) {
                    drawPhoto(canvas, (CanvasPhotoContent) content);
                } else if (TextUtils.equals(content.type, "text")) {
                    drawText(canvas, (CanvasTextContent) content);
                } else if (TextUtils.equals(content.type, "svg")) {
                    drawSvg(canvas, (CanvasSvgContent) content);
                }
            }
        }

        return bitmap;
    }

    /**
     * Alias of renderToBitmap with the same scaling and result.
     */
    public Bitmap renderBitmap(int width, int height) { return renderToBitmap(width, height); }
}
