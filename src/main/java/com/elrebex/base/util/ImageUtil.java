/*
 * Provides stateless static helpers that decode, transform, composite, watermark and save Android
 * bitmaps. Most drawing methods allocate a new ARGB_8888 bitmap, draw on it through a Canvas and
 * return it, so the inputs stay untouched. The exceptions are the early-return paths that hand
 * back the input object itself, and the BIG_MARKER watermark, which paints directly into the
 * caller's bitmap. Masking and cut-outs use PorterDuff SRC_IN and DST_OUT. The save path runs
 * saveWatermarkedAsync on an RxJava io thread into saveWatermarkedToGallery, then addWatermark,
 * then compress to a UUID-named file, then a media scan, and reports back on the main thread. The
 * one-line methods at the end only forward to these implementations under other names.
 */
package com.elrebex.base.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.BaseApplication;
import app.ResultCallback;
import app.editor.AppConfigManager;

import com.elrebex.base.R;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.user.UserCache;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Has no fields and keeps no state between calls, so every method can be called from any thread,
 * as saveWatermarkedAsync does from an io scheduler.
 */
public class ImageUtil
{
    /**
     * Chosen by getWatermarkMode and consumed by addWatermark. NONE_MARKER, and also null, return
     * the bitmap as is. SMALL_MARKER draws one logo into a copy. BIG_MARKER tiles a square pattern
     * over the source itself.
     */
    public enum WatermarkMode
    {
        NONE_MARKER,
        SMALL_MARKER,
        BIG_MARKER
    }

    /**
     * Fills a destWidth x destHeight canvas with rows of src, each copy rotated about its own
     * centre before being moved into place, so rotated copies may spill past their slot. The gap
     * between copies is src width * hGapScale on both axes, and odd rows are pulled left by (1 -
     * staggerScale) * (width + gap). Example: a 100x50 src with hGapScale 0.2 and staggerScale 0.5
     * starts at (10,10), steps 120 in x and 70 in y, and odd rows start at x = 10 - 60 = -50.
     * Returns null for a null src or a non-positive size.
     */
    public static Bitmap drawRotatedTiles(Bitmap src, int destWidth, int destHeight, float hGapScale, float staggerScale, float rotateAngle)
    {
        if (src == null || destWidth <= 0 || destHeight <= 0)
        {
            return null;
        }
        Bitmap dest = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        int curStartY;
        int row = 0;
        // The first row starts half a gap in from the top, and that gap is measured from the width
        // even though it is applied vertically.
        curStartY = (int)(src.getWidth() * hGapScale / 2);
        while (curStartY < destHeight)
        {
            int curStartX = (int)(src.getWidth() * hGapScale / 2);
            if (row % 2 != 0)
            {
                // Odd rows can start at a negative x, so a partly visible copy covers the left
                // edge instead of leaving a hole there.
                curStartX -= (int)((1 - staggerScale) * (src.getWidth() * (1 + hGapScale)));
            }
            while (curStartX < destWidth)
            {
                // A fresh matrix per copy keeps the order rotate-then-translate from identity;
                // reusing one would pile up the translations of earlier copies.
                Matrix matrix = new Matrix();
                matrix.postRotate(rotateAngle, src.getWidth() / 2.0f, src.getHeight() / 2.0f);
                matrix.postTranslate(curStartX, curStartY);
                canvas.drawBitmap(src, matrix, paint);

                curStartX = (int)(curStartX + (src.getWidth() + src.getWidth() * hGapScale));
            }
            // The row step is src height plus the width-based gap, so rows and columns use the
            // same gap in pixels.
            curStartY = (int)(curStartY + (src.getHeight() + src.getWidth() * hGapScale));

            row++;
        }
        return dest;
    }

    /**
     * 线性渐变着色，只绘制在原图不透明的区域
     *
     * @param src       原图像
     * @param x0        渐变起点x
     * @param y0        渐变起点y
     * @param x1        渐变终点x
     * @param y1        渐变终点y
     * @param colors    渐变颜色
     * @param positions 渐变颜色位置
     * @return
     */
    public static Bitmap applyLinearGradient(Bitmap src, float x0, float y0, float x1, float y1, int[] colors, float[] positions)
    {
        if (src == null)
        {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();

        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Draws src first so that its alpha decides where the gradient may land. The SRC_IN rect
        // that follows keeps gradient colour only where src has coverage, scaled by its alpha, and
        // drops src's own colours.
        canvas.drawBitmap(src, 0, 0, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // CLAMP extends the end colours beyond the (x0,y0) to (x1,y1) segment. colors and
        // positions go to LinearGradient unchanged, so their lengths must agree when positions is
        // not null.
        paint.setShader(new LinearGradient(x0, y0, x1, y1, colors, positions, Shader.TileMode.CLAMP));

        Rect rect = new Rect(0, 0, width, height);
        canvas.drawRect(rect, paint);
        paint.setShader(null);
        paint.setXfermode(null);
        return dest;
    }

    /**
     * 按照凹槽比计算图像的大小
     *
     * @param mode      模式 0-线性拉伸 1-铺满
     * @param src       原图像
     * @param destWidth 目标图像的宽
     * @param destHeight 目标图像的高
     * @param grooveRect 凹槽框
     *
     * @return 拉伸后到目标大小的图像
     */
    public static Bitmap stretchBitmap(int mode, Bitmap src, int destWidth, int destHeight, Rect grooveRect)
    {
        // Rejects a groove that is empty or that reaches outside src. Past this point every slice
        // taken from src below has valid bounds.
        if (src == null || destWidth <= 0 || destHeight <= 0 || grooveRect == null || grooveRect.isEmpty() || grooveRect.left < 0 || grooveRect.top < 0 || grooveRect.right > src.getWidth() || grooveRect.bottom > src.getHeight())
        {
            return null;
        }
        Bitmap dest = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Scales the groove so the borders around it keep their native size. Example: for a 30x30
        // src, groove (10,10,20,20) and a 100x60 dest, sWidthScale = (100 - 20) / 10 = 8 and
        // sHeightScale = (60 - 20) / 10 = 4.
        float sWidthScale = (float)(destWidth - (src.getWidth() - grooveRect.width())) / grooveRect.width();
        float sHeightScale = (float)(destHeight - (src.getHeight() - grooveRect.height())) / grooveRect.height();
        Matrix matrix = new Matrix();
        Bitmap child;

        // Corners are copied at native size and are skipped when the groove touches that edge of
        // src.
        if (grooveRect.left > 0 && grooveRect.top > 0)
        {
            // 左上角
            child = Bitmap.createBitmap(src, 0, 0, grooveRect.left, grooveRect.top);
            canvas.drawBitmap(child, 0, 0, paint);
        }

        if (grooveRect.top > 0)
        {
            // 顶部
            child = Bitmap.createBitmap(src, grooveRect.left, 0, grooveRect.width(), grooveRect.top);
            // 铺满
            if (1 == mode)
            {
                // In mode 1 the top edge is tiled rather than stretched. leftWidth is the length
                // it must cover (80 in the example), and nothing is drawn there when that length
                // is not positive.
                int leftWidth = destWidth - (src.getWidth() - grooveRect.width());
                if (leftWidth > 0)
                {
                    Bitmap targetTmp = Bitmap.createBitmap(leftWidth, grooveRect.top, Bitmap.Config.RGB_565);
                    // The RGB_565 target has no alpha, so applyShaderMask fills its whole area
                    // with the top slice repeated side by side.
                    Bitmap inputBitmap = applyShaderMask(targetTmp, child);
                    canvas.drawBitmap(inputBitmap, grooveRect.left, 0, paint);
                }
            }
            // 线性拉伸
            else
            {
                // Mode 0, and any mode other than 1, stretches the top slice horizontally only, by
                // sWidthScale from the groove's left edge.
                matrix.reset();
                matrix.postScale(sWidthScale, 1.0f);
                matrix.postTranslate(grooveRect.left, 0);
                canvas.drawBitmap(child, matrix, paint);
            }
        }

        if (grooveRect.right < src.getWidth() && grooveRect.top > 0)
        {
            // 右上角
            child = Bitmap.createBitmap(src, grooveRect.right, 0, (src.getWidth() - grooveRect.right), grooveRect.top);
            // The right column is anchored at destWidth minus the right border width, for example
            // 100 - 10 = 90, so it hugs the right edge whatever the scale.
            canvas.drawBitmap(child, destWidth - (src.getWidth() - grooveRect.right), 0, paint);
        }

        if (grooveRect.left > 0)
        {
            // 左侧
            child = Bitmap.createBitmap(src, 0, grooveRect.top, grooveRect.left, grooveRect.height());
            if (1 == mode)
            {
                // Same tiling as the top edge, along the vertical axis, with leftHeight the space
                // between the top and bottom borders.
                int leftHeight = destHeight - (src.getHeight() - grooveRect.height());
                if (leftHeight > 0)
                {
                    Bitmap targetBitmap = Bitmap.createBitmap(grooveRect.left, leftHeight, Bitmap.Config.RGB_565);
                    Bitmap inputBitmap = applyShaderMask(targetBitmap, child);
                    canvas.drawBitmap(inputBitmap, 0, grooveRect.top, paint);
                }
            }
            else
            {
                matrix.reset();
                matrix.postScale(1.0f, sHeightScale);
                matrix.postTranslate(0, grooveRect.top);
                canvas.drawBitmap(child, matrix, paint);
            }
        }

        // 中间
        child = Bitmap.createBitmap(src, grooveRect.left, grooveRect.top, grooveRect.width(), grooveRect.height());
        matrix.reset();
        matrix.postScale(sWidthScale, sHeightScale);
        matrix.postTranslate(grooveRect.left, grooveRect.top);
        canvas.drawBitmap(child, matrix, paint);

        if (grooveRect.right < src.getWidth())
        {
            // 右侧
            child = Bitmap.createBitmap(src, grooveRect.right, grooveRect.top, src.getWidth() - grooveRect.right, grooveRect.height());
            if (1 == mode)
            {
                // Right edge: tiled like the left one in mode 1, or stretched vertically from the
                // right anchor.
                int leftHeight = destHeight - (src.getHeight() - grooveRect.height());
                if (leftHeight > 0)
                {
                    Bitmap targetBitmap = Bitmap.createBitmap(src.getWidth() - grooveRect.right, leftHeight, Bitmap.Config.RGB_565);
                    Bitmap inputBitmap = applyShaderMask(targetBitmap, child);
                    canvas.drawBitmap(inputBitmap, destWidth - (src.getWidth() - grooveRect.right), grooveRect.top, paint);
                }
            }
            else
            {
                matrix.reset();
                matrix.postScale(1.0f, sHeightScale);
                matrix.postTranslate(destWidth - (src.getWidth() - grooveRect.right), grooveRect.top);
                canvas.drawBitmap(child, matrix, paint);
            }
        }

        if (grooveRect.left > 0 && grooveRect.bottom < src.getHeight())
        {
            // 左下角
            child = Bitmap.createBitmap(src, 0, grooveRect.bottom, grooveRect.left, src.getHeight() - grooveRect.bottom);
            // The bottom row is anchored at destHeight minus the bottom border height, mirroring
            // how the right column is placed.
            canvas.drawBitmap(child, 0, destHeight - (src.getHeight() - grooveRect.bottom), paint);
        }

        if (grooveRect.bottom < src.getHeight())
        {
            // 底部
            child = Bitmap.createBitmap(src, grooveRect.left, grooveRect.bottom, grooveRect.width(), src.getHeight() - grooveRect.bottom);
            if (1 == mode)
            {
                // Bottom edge: tiled to leftWidth in mode 1, otherwise stretched horizontally at
                // the bottom anchor.
                int leftWidth = destWidth - (src.getWidth() - grooveRect.width());
                if (leftWidth > 0)
                {
                    Bitmap targetTmp = Bitmap.createBitmap(leftWidth, src.getHeight() - grooveRect.bottom, Bitmap.Config.RGB_565);
                    Bitmap inputBitmap = applyShaderMask(targetTmp, child);
                    canvas.drawBitmap(inputBitmap, grooveRect.left, destHeight - (src.getHeight() - grooveRect.bottom), paint);
                }
            }
            else
            {
                matrix.reset();
                matrix.postScale(sWidthScale, 1.0f);
                matrix.postTranslate(grooveRect.left, destHeight - (src.getHeight() - grooveRect.bottom));
                canvas.drawBitmap(child, matrix, paint);
            }
        }

        if (grooveRect.right < src.getWidth() && grooveRect.bottom < src.getHeight())
        {
            // 右下角
            child = Bitmap.createBitmap(src, grooveRect.right, grooveRect.bottom, src.getWidth() - grooveRect.right, src.getHeight() - grooveRect.bottom);
            canvas.drawBitmap(child, destWidth - (src.getWidth() - grooveRect.right), destHeight - (src.getHeight() - grooveRect.bottom), paint);
        }
        return dest;
    }


    /**
     * Uses src only for its size and alpha footprint and fills that footprint with mask repeated
     * from the origin on both axes. Pixels where src is transparent stay transparent. An opaque
     * src, such as the RGB_565 targets from stretchBitmap, is covered completely by the tiled
     * mask.
     */
    public static Bitmap applyShaderMask(Bitmap src, Bitmap mask)
    {
        if (src == null || mask == null)
        {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();

        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        canvas.drawBitmap(src, 0, 0, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        final Shader shader = new BitmapShader(mask, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(shader);

        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRect(rect, paint);
        paint.setShader(null);
        paint.setXfermode(null);
        return dest;
    }

    /**
     * 着色
     *
     * @param src           源头图
     * @param color         目标颜色
     * @return
     */
    public static Bitmap tintBitmap(Bitmap src, int color)
    {
        if (src == null)
        {
            return null;
        }
        Bitmap resultBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // With SRC_IN as a colour filter, every drawn pixel takes the given colour while keeping
        // src's alpha, which yields a solid silhouette of src.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);

        return resultBitmap;
    }

    /**
     * 合成图片
     *
     * @param backBitmap    背景图
     * @param destWidth     目标的宽
     * @param destHeight    目标的高
     * @param backMatrix    背景图变换矩阵
     * @param maskBitmap    遮罩图，如果为null则直接画到destWidth的画布上
     * @param maskMatrix    遮罩图变换矩阵，如果为Null则直接画到destWidth的画布上
     * @param filter        是否抗锯齿
     * @return
     */
    public static Bitmap composeBitmap(Bitmap backBitmap, int destWidth, int destHeight, Matrix backMatrix, Bitmap maskBitmap, Matrix maskMatrix, boolean filter)
    {
        if (backBitmap == null || destWidth <= 0 || destHeight <= 0 || backMatrix == null)
        {
            return null;
        }
        Bitmap resultBitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(filter);
        paint.setDither(true);

        // Both mask and maskMatrix are needed to clip. When either is null, backBitmap is drawn
        // unclipped onto the transparent canvas.
        if (maskBitmap != null && maskMatrix != null)
        {
            // 裁剪，只绘制遮罩图
            canvas.drawBitmap(maskBitmap, maskMatrix, paint);
            // Later draws keep only the parts that overlap the mask pixels already on the canvas,
            // weighted by their alpha, which clips backBitmap to the mask shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }

        // 图片变换
        canvas.drawBitmap(backBitmap, backMatrix, paint);

        paint.setXfermode(null);

        return resultBitmap;
    }

    /**
     * 填充透明背景
     * @param src
     * @return
     */
    public static Bitmap fillTransparentBackground(Bitmap src)
    {
        if (src == null)
        {
            return null;
        }

        // An opaque bitmap is returned as the same object, not a copy, so callers must not assume
        // they own a new bitmap.
        if (!src.hasAlpha())
        {
            return src;
        }

        Bitmap resultBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // A drawable resource is tiled over the whole canvas so that transparent parts of src show
        // it.
        Bitmap unitBitmap = BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), R.drawable.edit_transparent_unit);
        final Shader bitmapShader = new BitmapShader(unitBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(bitmapShader);
        Rect rect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawRect(rect, paint);
        // The shader is cleared before drawing src; otherwise src would be painted with the tile
        // pattern instead of its own pixels.
        paint.setShader(null);

        canvas.drawBitmap(src, 0, 0, paint);

        return resultBitmap;
    }

    /**
     * 缩放图片
     * @param src
     * @param scaleX
     * @param scaleY
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height)
    {
        // Scales to exactly width x height with filtering, so the aspect ratio changes unless the
        // caller keeps it.
        return src == null ? null : Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * Scales by factors rather than to a target size; createBitmap with the matrix gives about
     * width*scaleX by height*scaleY. resizeBitmap does the same thing.
     */
    public static Bitmap scaleBitmap(Bitmap src, float scaleX, float scaleY)
    {
        if (src == null)
        {
            return null;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * 按照指定宽高比，居中裁切图片
     * @param src
     * @param dstWidth
     * @param dstHeight
     * @return
     */
    public static Bitmap cropToAspect(Bitmap src, int dstWidth, int dstHeight)
    {
        // src must not be null. The crop keeps the full extent of one axis and trims the other
        // evenly on both sides.
        int width = src.getWidth();
        int height = src.getHeight();

        float aspectRatio = dstWidth / (float)dstHeight;
        float originAspectRatio = width / (float)height;

        // 如果宽高比没发生变化，则不裁切
        if (originAspectRatio == aspectRatio)
        {
            return src;
        }

        int x = 0;
        int y = 0;
        if (originAspectRatio > aspectRatio) // 太宽了，切左右
        {
            // Example: 400x200 cropped to 1:1 gives originAspectRatio 2 > 1, width = 200 and x =
            // 100, so a 200x200 bitmap taken from (100,0).
            width = (int)(height * aspectRatio);

            x = (src.getWidth() - width) / 2;
        }
        else // 太高了切上下
        {
            // Example: 200x400 cropped to 1:1 gives height = 200 and y = 100.
            height = (int)(width / aspectRatio);

            y = (src.getHeight() - height) / 2;
        }

        return Bitmap.createBitmap(src,x,y, width, height);
    }

    /**
     * 压缩图片
     *
     * @param inputImgPath  图片源
     * @param outImagePath  输出路径
     * @param newWidth      新图宽度
     * @return
     */
    public static boolean compressImageFile(String inputImgPath, String outImagePath, int newWidth, int quality)
    {
        File inputFile = new File(inputImgPath);
        if (!inputFile.exists())
        {
            return false;
        }

        // Two-pass decode: the first pass reads only the dimensions, then the sample size is set
        // from outWidth / newWidth, with a floor of 1. newWidth must be positive because it
        // divides here.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(inputImgPath, options);
        // Example: a 4000px-wide file with newWidth 1080 asks for sample size 3; the decoder may
        // use a power of two at or below it, and the exact resize below brings the width to 1080.
        options.inSampleSize = Math.max(options.outWidth / newWidth, 1);
        options.inJustDecodeBounds = false;
        Bitmap srcBitmap = BitmapFactory.decodeFile(inputImgPath, options);
        if (srcBitmap == null)
        {
            return false;
        }

        Bitmap dstBitmap = null;
        if (srcBitmap.getWidth() > newWidth)
        {
            //保持原图长宽比压缩
            float srcScale = srcBitmap.getHeight() / (float)srcBitmap.getWidth();
            // The height follows the decoded aspect ratio, so 2000x1500 at newWidth 1080 becomes
            // 1080x810.
            dstBitmap = Bitmap.createScaledBitmap(srcBitmap, newWidth, (int)(newWidth * srcScale), true);
        }
        else if(srcBitmap.hasAlpha() || inputImgPath.endsWith(".png"))
        {
            // 宽度不超过目标宽度且图片有alpha通道或为png时不处理
            return false;
        }
        else
        {
            dstBitmap = srcBitmap;
        }

        // The output format follows the final bitmap: PNG if it has alpha, JPEG otherwise, with
        // quality mattering only for JPEG.
        return saveBitmapToFile(dstBitmap, outImagePath, dstBitmap.hasAlpha(), quality);
    }

    public static boolean writeBitmapToPath(Bitmap bitmap, String path, int quality)
    {
        if (bitmap == null)
        {
            return false;
        }
        // Encodes the whole image into memory first and then writes it in one call. The format is
        // chosen by alpha, so quality has no effect on PNG output. Any exception during the write
        // returns false.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, bos);
        try (FileOutputStream fos = new FileOutputStream(path))
        {
            fos.write(bos.toByteArray());
            fos.flush();
            fos.close();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 居中裁剪成正方形
     * @param source
     * @return
     */
    public static Bitmap cropToSquare(Bitmap source)
    {
        // Takes a centred square whose side is the shorter dimension. Example: 300x200 gives x =
        // 150 - 100 = 50 and a 200x200 result. Square input takes the else branch with offset 0.
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap newBitmap;
        if (width > height)
        {
            newBitmap = Bitmap.createBitmap(source, width / 2 - height / 2, 0, height, height);
        }
        else
        {
            newBitmap = Bitmap.createBitmap(source, 0, height / 2 - width / 2, width, width);
        }
        return newBitmap;
    }

    /**
     * 根据缩放大小加载图片
     *
     * @param contentResolver
     * @param picUri
     * @param needArgb
     * @param exactMatchScale
     * @return
     * @throws Exception
     */
    public static Bitmap decodeSampledBitmap(ContentResolver contentResolver, Uri picUri, boolean needArgb, boolean exactMatchScale) throws Exception
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // Each pass opens its own stream from the resolver, because a stream the decoder has
        // consumed cannot be read again.
        try (InputStream boundsStream = contentResolver.openInputStream(picUri))
        {
            BitmapFactory.decodeStream(boundsStream, null, options);
        }
        options.inJustDecodeBounds = false;

        // 计算内存过大的图片缩放比例
        int imageSize = options.outHeight * options.outWidth * 4;
        long runtimeMaxMemSize = Runtime.getRuntime().maxMemory();
        int decodeMaxMemSize;
        if (runtimeMaxMemSize <= 64 * 1024 * 1024)
        {
            decodeMaxMemSize = 8 * 1024 * 1024;
        }
        else if (runtimeMaxMemSize <= 128 * 1024 * 1024)
        {
            decodeMaxMemSize = 16 * 1024 * 1024;
        }
        else
        {
            decodeMaxMemSize = 24 * 1024 * 1024;
        }
        // A sample size of n divides each side by n and the area by n squared, hence the square
        // root. Example: 4000x3000 gives 48,000,000 bytes, which against a 24 MB budget of
        // 25,165,824 is a ratio of about 1.91; its root of about 1.38 rounds up to 2.
        int scale = (int)Math.ceil(Math.sqrt(imageSize * 1.0f / decodeMaxMemSize));
        Log.v("ImageUtil", "decode image: image size: " + options.outWidth + "*" + options.outHeight + "*4=" + imageSize + " runtime memory max size: " + runtimeMaxMemSize + " max decode memory: " + decodeMaxMemSize +  " scale" + scale);
        // A zero size estimate yields scale 0, which is forced to 1 here.
        options.inSampleSize = (scale <= 0) ? 1 : scale;

        // 加载图片的缩放比例
        if (!exactMatchScale)
        {
            scale = calculateSampleSize(DisplayUtils.getScreenRealWidth(BaseApplication.getInstance()), DisplayUtils.getScreenRealHeight(BaseApplication.getInstance()), options);
            options.inSampleSize = Math.max(options.inSampleSize, scale);
        }

        if (needArgb)
        {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }
        else
        {
            // RGB_565 uses half the memory of ARGB_8888 but drops alpha, which is why dithering is
            // requested for this branch.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;
            options.inPreferQualityOverSpeed = true;
        }

        // EXIF rotation is applied only from API 24, where ExifInterface accepts an InputStream.
        // On older versions the decoded bitmap is returned unrotated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            Bitmap inputBitmap;
            try (InputStream bitmapStream = contentResolver.openInputStream(picUri))
            {
                inputBitmap = BitmapFactory.decodeStream(bitmapStream, null, options);
            }
            ExifInterface exifInterface;
            try (InputStream exifStream = contentResolver.openInputStream(picUri))
            {
                exifInterface = new ExifInterface(exifStream);
            }
            Matrix matrix = new Matrix();

            // Only the three plain rotations change the matrix; mirrored or transposed
            // orientations leave it at identity.
            int degree = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (degree != ExifInterface.ORIENTATION_NORMAL)
            {
                switch (degree)
                {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                }
            }
            return Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap.getWidth(), inputBitmap.getHeight(), matrix, true);
        }
        else
        {
            Bitmap inputBitmap;
            try (InputStream bitmapStream = contentResolver.openInputStream(picUri))
            {
                inputBitmap = BitmapFactory.decodeStream(bitmapStream, null, options);
            }
            return inputBitmap;
        }
    }

    /**
     * Cuts removeBitmap's shape out of a copy of backBitmap: DST_OUT lowers the background's alpha
     * wherever removeBitmap has coverage. The result keeps backBitmap's size. A null or empty
     * removeBitmap returns backBitmap itself, and a null matrix places it at the origin.
     */
    public static Bitmap subtractBitmap(Bitmap backBitmap, Bitmap removeBitmap, Matrix removeBitmapMatrix)
    {
        if (backBitmap == null || backBitmap.getWidth() <=0 || backBitmap.getHeight() <= 0)
        {
            return null;
        }
        if (removeBitmap == null || removeBitmap.getWidth() <=0 || removeBitmap.getHeight() <= 0)
        {
            return backBitmap;
        }
        Bitmap resultBitmap = Bitmap.createBitmap(backBitmap.getWidth(), backBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        canvas.drawBitmap(backBitmap, 0, 0, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        if (removeBitmapMatrix != null)
        {
            canvas.drawBitmap(removeBitmap, removeBitmapMatrix, paint);
        }
        else
        {
            canvas.drawBitmap(removeBitmap, 0, 0, paint);
        }
        paint.setXfermode(null);
        return resultBitmap;
    }

    /**
     * Plain source-over compositing of overlayBitmap onto a copy of backBitmap, with the same
     * early returns as subtractBitmap, including handing back backBitmap itself when there is
     * nothing to draw.
     */
    public static Bitmap overlayBitmap(Bitmap backBitmap, Bitmap overlayBitmap, Matrix overlayBitmapMatrix)
    {
        if (backBitmap == null || backBitmap.getWidth() <=0 || backBitmap.getHeight() <= 0)
        {
            return null;
        }
        if (overlayBitmap == null || overlayBitmap.getWidth() <=0 || overlayBitmap.getHeight() <= 0)
        {
            return backBitmap;
        }
        Bitmap resultBitmap = Bitmap.createBitmap(backBitmap.getWidth(), backBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        canvas.drawBitmap(backBitmap, 0, 0, paint);

        if (overlayBitmapMatrix != null)
        {
            canvas.drawBitmap(overlayBitmap, overlayBitmapMatrix, paint);
        }
        else
        {
            canvas.drawBitmap(overlayBitmap, 0, 0, paint);
        }
        return resultBitmap;
    }

    /**
     * 在图片上画一个矩形
     *
     * @param src           源图片
     * @param rect          目标矩形区域
     * @param rotateAngle   旋转角度
     * @param color         填充颜色
     * @return
     */
    public static Bitmap drawRotatedRegion(Bitmap src, RectF rect, float rotateAngle, int color)
    {
        if (src == null || src.getWidth() <= 0 || src.getHeight() <= 0)
        {
            return null;
        }
        if (rect == null || rect.isEmpty())
        {
            return src;
        }
        // 如果没有相交则直接返回原图
        RectF srcRect = new RectF(0, 0, src.getWidth(), src.getHeight());
        // intersect only tests for overlap here (it also changes srcRect); the full rect, not the
        // clipped one, is used for drawing.
        if (!srcRect.intersect(rect))
        {
            return src;
        }

        // 放入遮罩使用的BitMap
        Bitmap maskBitmap = Bitmap.createBitmap((int)rect.width(), (int)rect.height(), Bitmap.Config.ARGB_8888);
        maskBitmap.eraseColor(color);

        // 移动位置，旋转图片
        Matrix matrix = new Matrix();
        // Translating first and then rotating about the rect centre turns the block in place.
        // Example: rect (10,10,110,60) at 45 degrees turns a 100x50 block about (60,35).
        matrix.postTranslate(rect.left, rect.top);
        matrix.postRotate(rotateAngle, rect.centerX(), rect.centerY());

        return overlayBitmap(src, maskBitmap, matrix);
    }

    /**
     * 增加模糊边界
     * @param src
     * @param blurRange
     * @return
     */
    public static Bitmap addBlurPadding(Bitmap src, int blurRange)
    {
        if (src == null || src.getWidth() <= 0 || src.getHeight() <= 0)
        {
            return null;
        }
        // A range of 0 returns src itself; no new bitmap is made.
        if (blurRange == 0)
        {
            return src;
        }

        // The canvas grows by blurRange on every side. Example: 200x100 with range 10 gives
        // 220x120, and src is drawn unscaled into (10,10,210,110), leaving a transparent margin.
        int dstWidth = src.getWidth() + blurRange * 2;
        int dstHeight = src.getHeight() + blurRange * 2;
        Bitmap resultBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Rect srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
        RectF dstRect = new RectF(blurRange, blurRange, dstWidth - blurRange, dstHeight - blurRange);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        canvas.drawBitmap(src, srcRect, dstRect, paint);

        Bitmap blurBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        // resultBitmap is the input and blurBitmap the output of NativeImageUtils.blurBitmap, and
        // only blurBitmap is returned.
        NativeImageUtils.blurBitmap(resultBitmap, blurBitmap, blurRange);

        return blurBitmap;
    }


    /**
     * 获取居中裁剪的矩形
     *
     * @param src       原图
     * @param dstWidth  拉伸的目标的宽
     * @param dstHeight 拉伸的目标的高
     * @return
     */
    public static Rect getCenterCropRect(Bitmap src, int dstWidth, int dstHeight)
    {
        // Returns the centred region of src that has dst's aspect ratio; nothing is drawn.
        // Example: src 400x200 with dst 100x100 gives scaleWidth 0.25 and scaleHeight 0.5, so
        // cropWidth = 100 * 200 / 100 = 200, left = 100 and the rect is (100,0,300,200). Integer
        // division truncates the crop size.
        int width = src.getWidth();
        int height = src.getHeight();
        float scaleWidth = dstWidth * 1.0f / width;
        float scaleHeight = dstHeight * 1.0f / height;

        int left = 0;
        int top = 0;
        int right = width;
        int bottom = height;
        if (scaleWidth == scaleHeight)
        {
            return new Rect(left, top, right, bottom);
        }
        else if (scaleHeight > scaleWidth) //说明裁剪宽
        {
            int cropWidth = dstWidth * height / dstHeight;
            left = Math.abs((cropWidth - width)) / 2;
            right = left + cropWidth;
        }
        else //裁剪高
        {
            int cropHeight = dstHeight * width / dstWidth;
            top = Math.abs((cropHeight - height)) / 2;
            bottom = top + cropHeight;
        }
        return new Rect(left, top, right, bottom);

    }

    public static Bitmap cropAndRotate(Bitmap srcBitmap, float left, float top, float right, float bottom, float degree)
    {
        if (srcBitmap == null)
        {
            return null;
        }

        // The output has the crop's size truncated to ints. Parts of the region outside srcBitmap
        // stay transparent.
        Bitmap dstBitmap = Bitmap.createBitmap((int)(right - left), (int)(bottom - top), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        Matrix matrix = new Matrix();

        // 先移到原点再旋转，不然中心点位置会错误
        matrix.postTranslate(-left, -top);
        // 以中心旋转
        matrix.postRotate(-degree, canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f);

        canvas.drawBitmap(srcBitmap, matrix, paint);

        return dstBitmap;
    }

    /**
     * 当图片被读取时，获取图片旋转的角度
     * @param path  图片绝对路径
     * @return 图片旋转角度
     */
    public static int getExifRotation(String path) {
        // Falls back to 0 when the file cannot be read as EXIF; the IOException is only printed.
        int angle = 0;
        ExifInterface exifInterface = null;
        try
        {
            exifInterface = new ExifInterface(path);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        if (exifInterface != null)
        {
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation != -1)
            {
                // We only recognize a subset of orientation tag values.
                switch (orientation)
                {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        angle = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        angle = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        angle = 270;
                        break;
                    default:
                        break;
                }

            }
        }
        return angle;
    }

    /**
     * Returns 1 unless either dimension exceeds the request. Otherwise it takes the smaller of the
     * two rounded ratios, so the less oversized axis stays near its requested size. Example:
     * 4000x3000 against 1080x1920 gives ratios 3.70 and 1.56, rounded to 4 and 2, so the result is
     * 2.
     */
    public static int calculateSampleSize(float reqWidth, float reqHeight, BitmapFactory.Options options)
    {
        int inSampleSize = 1;
        float width = options.outWidth;
        float height = options.outHeight;

        if (width > reqWidth || height > reqHeight)
        {
            final float widthRatio = width / reqWidth;
            final float heightRatio = height / reqHeight;

            inSampleSize = Math.min(Math.round(widthRatio), Math.round(heightRatio));
        }
        return inSampleSize;
    }


    public static Bitmap addWatermark(Context context, Bitmap srcBitmap, WatermarkMode watermarkMode)
    {
        // 小水印
        if (WatermarkMode.SMALL_MARKER.equals(watermarkMode))
        {
            InputStream inputStream = null;
            Bitmap watermarkBitmap = null;
            Bitmap newBitmap = null;
            try
            {
                int bitmapWidth = srcBitmap.getWidth();

                // Picks the logo asset by width bucket, in 1000-pixel steps up to 5000; anything
                // wider uses the 6000 asset. DeviceUtil.isAlternateWatermark chooses between the
                // two asset sets.
                if (bitmapWidth <= 1000)
                {
                    inputStream = context.getAssets().open(DeviceUtil.isAlternateWatermark() ? "watermark/watermark2_1000.png" : "watermark/watermark_1000.png");
                }
                else if (bitmapWidth > 1000 && bitmapWidth <= 2000)
                {
                    inputStream = context.getAssets().open(DeviceUtil.isAlternateWatermark() ? "watermark/watermark2_2000.png" : "watermark/watermark_2000.png");
                }
                else if (bitmapWidth > 2000 && bitmapWidth <= 3000)
                {
                    inputStream = context.getAssets().open(DeviceUtil.isAlternateWatermark() ? "watermark/watermark2_3000.png" : "watermark/watermark_3000.png");
                }
                else if (bitmapWidth > 3000 && bitmapWidth <= 4000)
                {
                    inputStream = context.getAssets().open(DeviceUtil.isAlternateWatermark() ? "watermark/watermark2_4000.png" : "watermark/watermark_4000.png");
                }
                else if (bitmapWidth > 4000 && bitmapWidth <= 5000)
                {
                    inputStream = context.getAssets().open(DeviceUtil.isAlternateWatermark() ? "watermark/watermark2_5000.png" : "watermark/watermark_5000.png");
                }
                else
                {
                    inputStream = context.getAssets().open(DeviceUtil.isAlternateWatermark() ? "watermark/watermark2_6000.png" : "watermark/watermark_6000.png");
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            if (inputStream == null)
            {
                // If no asset could be opened, the source is returned unchanged.
                return srcBitmap;
            }
            try
            {
                watermarkBitmap = BitmapFactory.decodeStream(inputStream);
            }
            finally
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            // The logo is scaled to 21.4% of the source width and keeps its own aspect ratio.
            // Example: with a 1000x800 source and a decoded 400x100 logo, newWidth = 214 and
            // newHeight = 53.
            int newWidth = (int)(srcBitmap.getWidth() * 0.214f);
            int newHeight = watermarkBitmap.getHeight() * newWidth / watermarkBitmap.getWidth();
            newBitmap = Bitmap.createScaledBitmap(watermarkBitmap, newWidth, newHeight, true);

            // Draws into a mutable ARGB copy, so srcBitmap itself is not changed in this mode.
            Bitmap resultBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(resultBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            // The margins from the bottom-right corner are 8.9% and 7.6% of the logo width.
            // Continuing the example, x = (int)(1000 - 214 - 19.05) = 766 and y = (int)(800 - 53 -
            // 16.26) = 730.
            int x = (int)(srcBitmap.getWidth() - newBitmap.getWidth() - newBitmap.getWidth() * 0.089f);
            int y = (int)(srcBitmap.getHeight() - newBitmap.getHeight() - newBitmap.getWidth() * 0.076f);
            // If the logo would not fit, for example on a very small source, the copy is dropped
            // and srcBitmap is returned.
            if (x < 0 || x >= srcBitmap.getWidth() || y < 0 || y >= srcBitmap.getHeight())
            {
                return srcBitmap;
            }
            canvas.drawBitmap(newBitmap, x, y, paint);
            return resultBitmap;
        }
        else if (WatermarkMode.BIG_MARKER.equals(watermarkMode))
        {
            int srcWidth = srcBitmap.getWidth();
            int srcHeight = srcBitmap.getHeight();
            // BIG_MARKER draws straight onto srcBitmap, so srcBitmap must be mutable and is
            // changed in place. The pattern is scaled to a square whatever its own aspect ratio,
            // and it is drawn with a null paint, so without filtering.
            Bitmap maskBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_watermark);
            // 原图宽高比小于底图
            if ((maskBitmap.getWidth() * 1.0f / srcWidth) > (maskBitmap.getHeight() * 1.0f / srcHeight))
            {
                Bitmap newBitmap = Bitmap.createScaledBitmap(maskBitmap, srcWidth, srcWidth, true);
                int horizontalCount = (int)Math.floor(srcHeight * 1.0 / srcWidth);

                Canvas canvas = new Canvas(srcBitmap);
                Rect sRect = new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight());
                for (int i = 0; i < horizontalCount; i++)
                {
                    Rect dRect = new Rect(0, i * srcWidth, srcWidth, newBitmap.getHeight() + i * srcWidth);
                    canvas.drawBitmap(newBitmap, sRect, dRect, null);
                }
                // The remainder is filled with the top slice of one square. Example: 1000x2500
                // gets squares at y 0 and 1000, then the 1000x500 slice at (0,2000,1000,2500).
                if (horizontalCount * srcWidth < srcHeight)
                {
                    sRect = new Rect(0, 0, srcWidth, srcHeight - horizontalCount * srcWidth);
                    Rect dRect = new Rect(0, horizontalCount * srcWidth, srcWidth, (srcHeight - horizontalCount * srcWidth) + horizontalCount * srcWidth);
                    canvas.drawBitmap(newBitmap, sRect, dRect, null);
                }
            }
            else
            {
                Bitmap newBitmap = Bitmap.createScaledBitmap(maskBitmap, srcHeight, srcHeight, true);
                int verticalCount = (int)Math.floor(srcWidth * 1.0 / srcHeight);

                Canvas canvas = new Canvas(srcBitmap);
                Rect sRect = new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight());
                for (int i = 0; i < verticalCount; i++)
                {
                    Rect dRect = new Rect(i * srcHeight, 0, i * srcHeight + srcHeight, srcHeight);
                    canvas.drawBitmap(newBitmap, sRect, dRect, null);
                }
                // Same remainder rule horizontally, using the left slice of one square.
                if (verticalCount * srcHeight < srcWidth)
                {
                    sRect = new Rect(0, 0, srcWidth - verticalCount * srcHeight, srcHeight);
                    Rect dRect = new Rect(verticalCount * srcHeight, 0, (srcWidth - verticalCount * srcHeight) + verticalCount * srcHeight, srcHeight);
                    canvas.drawBitmap(newBitmap, sRect, dRect, null);
                }
            }
            return srcBitmap;
        }
        else
        {
            return srcBitmap;
        }
    }

    /**
     * Decision order: a VIP in UserCache always gets NONE_MARKER. For export, the isVip argument
     * gives NONE_MARKER; otherwise isVipEnabled in AppConfigManager picks BIG_MARKER and its
     * absence picks SMALL_MARKER. For non-export calls, SMALL_MARKER is used unless
     * isRemoveWmkLogoEnabled.
     */
    public static WatermarkMode getWatermarkMode(boolean export, boolean isVip)
    {
        if (UserCache.getInstance().isVip())
        {
            return WatermarkMode.NONE_MARKER;
        }
        if (export)
        {
            if (!isVip)
            {
                if (AppConfigManager.getInstance().isVipEnabled())
                {
                    return WatermarkMode.BIG_MARKER;
                }
                else
                {
                    return WatermarkMode.SMALL_MARKER;
                }
            }
            else
            {
                return WatermarkMode.NONE_MARKER;
            }
        }
        else
        {
            if (!AppConfigManager.getInstance().isRemoveWmkLogoEnabled())
            {
                return WatermarkMode.SMALL_MARKER;
            }
            else
            {
                return WatermarkMode.NONE_MARKER;
            }
        }
    }
    /**
     * 读取文件内容并进行Base64编码
     * @param path
     * @return
     */
    public static String encodeFileBase64(String path)
    {
        if (TextUtils.isEmpty(path))
        {
            return null;
        }
        String data = null;
        FileInputStream in = null;
        byte[] buffer = null;
        try
        {
            in = new FileInputStream(path);
            // Sizes the buffer from available() and fills it with a single read call. The bytes
            // are encoded with Base64.encodeToString using the flag value 16 as given.
            long len = in.available();
            buffer = new byte[(int)len];
            in.read(buffer);
            data = Base64.encodeToString(buffer, 16);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    // 将图片扩展到目标大小，居中
    public static Bitmap padToCenter(Bitmap src, int width, int height)
    {
        // Returns null when src is larger than the target on either axis; it only pads and never
        // shrinks.
        if (src == null || src.getWidth() > width || src.getHeight() > height)
        {
            return null;
        }
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Offsets can be half-pixels. Example: 101 wide in 200 gives left = 49.5, drawn with
        // filtering.
        float left = (width - src.getWidth()) / 2.0f;
        float top = (height - src.getHeight()) / 2.0f;
        canvas.drawBitmap(src, left, top, paint);

        return resultBitmap;
    }

    // 等比缩放图片到能放入指定大小
    public static Bitmap fitWithinBounds(Bitmap src, int width, int height)
    {
        // Takes the smaller scale so that both sides fit. Example: 400x200 into 100x100 gives
        // scale 0.25 and 100x50. src must not be null.
        float scale = Math.min(width * 1.0f / src.getWidth(), height * 1.0f / src.getHeight());
        return Bitmap.createScaledBitmap(src, (int)(src.getWidth() * scale), (int)(src.getHeight() * scale), true);
    }

    /**
     * 将图片保存到相册
     *
     * @param activity        页面
     * @param bitmap          图片
     * @param isPng           是否保存为png图片
     * @param fileQuality     质量
     * @param watermarkMode   水印模式
     * @return
     */
    public static boolean saveWatermarkedToGallery(FragmentActivity activity, Bitmap bitmap, boolean isPng, int fileQuality, WatermarkMode watermarkMode)
    {
        if (activity == null || bitmap == null)
        {
            return false;
        }
        // addWatermark can return the same bitmap, a copy, or, for BIG_MARKER, the same bitmap
        // painted over, so the caller's bitmap may be changed.
        bitmap = addWatermark(activity, bitmap, watermarkMode);
        if (bitmap == null)
        {
            return false;
        }
        String parentDir = CacheKeyUtil.getCameraDirectory();
        CacheKeyUtil.createDir(parentDir);
        // A random UUID name means each call creates a new file in the camera directory and never
        // overwrites one.
        String fileName = UUID.randomUUID().toString();
        String fileExtension = isPng ? ".png" : ".jpg";
        String savePath = parentDir + File.separator + fileName + fileExtension;
        File file = new File(savePath);
        BufferedOutputStream stream = null;
        try
        {
            stream = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, fileQuality, stream);
            stream.flush();
            stream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // The media scan is requested only when the file exists. The result is true once compress,
        // flush and close ran without an IOException.
        if (file.exists())
        {
            MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
        }
        return true;
    }

    public static void saveWatermarkedAsync(FragmentActivity activity, Bitmap bitmap, boolean isPng, int fileQuality, WatermarkMode watermarkMode, final ResultCallback<Boolean> callback)
    {
        // Observable.just takes the bitmap on the calling thread; the map, which does all
        // watermarking and file writing, runs on the io scheduler. The result is delivered on the
        // main thread.
        Observable.just(bitmap)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Bitmap, Boolean>()
                {
                    @Override
                    public Boolean call(Bitmap bitmap)
                    {
                        return ImageUtil.saveWatermarkedToGallery(activity, bitmap, isPng, fileQuality, watermarkMode);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>()
                {
                    @Override
                    public void call(Boolean aBoolean)
                    {
                        if (callback != null)
                        {
                            callback.onComplete(aBoolean);
                        }
                    }
                }, new Action1<Throwable>()
                {
                    // An error thrown during the save reaches the callback as FALSE, so the
                    // callback gets the same kind of result for a failed write and for an
                    // exception.
                    @Override
                    public void call(Throwable throwable)
                    {
                        if (callback != null)
                        {
                            callback.onComplete(Boolean.FALSE);
                        }
                    }
                });
    }

    /**
     * 将图片保存到指定文件
     * @param bitmap          图片
     * @param isPng           是否保存为png图片
     * @param fileQuality     质量
     * @return
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String filePath, boolean isPng, int fileQuality)
    {
        // Any existing file at filePath is deleted and created again empty before writing. A
        // failure to create it returns false without touching the bitmap.
        File file = new File(filePath);
        if (file.exists())
        {
            file.delete();
        }
        try
        {
            file.createNewFile();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        BufferedOutputStream stream = null;
        try
        {
            stream = new BufferedOutputStream(new FileOutputStream(file));
            // The format comes from isPng rather than from the bitmap's alpha, so alpha is lost
            // when a transparent bitmap is saved as JPEG.
            bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, fileQuality, stream);
            stream.flush();
            stream.close();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same result as scaleBitmap(Bitmap, float, float).
     */
    public static Bitmap resizeBitmap(Bitmap src, float scaleX, float scaleY)
    {
        if (src == null)
        {
            return null;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    public static Bitmap fillCenterCrop(Bitmap backBitmap, Bitmap maskBitmap)
    {
        if (backBitmap == null || maskBitmap == null)
        {
            return null;
        }
        int width = backBitmap.getWidth();
        int height = backBitmap.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // backBitmap supplies the size and alpha shape; the SRC_IN draw then keeps only the parts
        // of maskBitmap that fall inside that shape.
        canvas.drawBitmap(backBitmap, 0, 0, paint);

        // 裁剪，只绘制遮罩图
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        float scaleX = width * 1.0f / maskBitmap.getWidth();
        float scaleY = height * 1.0f / maskBitmap.getHeight();
        // The larger scale makes maskBitmap cover the whole area, like a centre crop. Example: a
        // 200x100 back with a 100x100 mask gives scale 2, a 200x200 mask and dy = (100 - 200) / 2
        // = -50.
        float maxScale = Math.max(scaleX, scaleY);

        float dx = (width - maskBitmap.getWidth() * maxScale) / 2.0f;
        float dy = (height - maskBitmap.getHeight() * maxScale) / 2.0f;

        Matrix matrix = new Matrix();

        matrix.postScale(maxScale, maxScale);
        matrix.postTranslate(dx, dy);
        canvas.drawBitmap(maskBitmap, matrix, paint);

        paint.setXfermode(null);

        return resultBitmap;
    }

    /**
     * 生成指定大小的图片
     *
     * @param srcBitmap
     * @param width
     * @param height
     * @param matrix    变化矩阵
     * @return
     */
    public static Bitmap renderToSize(Bitmap srcBitmap, int width, int height, Matrix matrix)
    {
        // Rejects invalid input before rendering and draws without an overlay, so srcBitmap is
        // only placed by the matrix onto a width x height canvas.
        if (srcBitmap == null || width <= 0 || height <= 0 || matrix == null)
        {
            return null;
        }
        return renderWithOverlay(srcBitmap, width, height, matrix, null, null);
    }

    /**
     * 合成图片
     *
     * @param baseBitmap    源图
     * @param width         宽
     * @param height        高
     * @param remapMatrix   源图变换矩阵
     * @param overlayBitmap 遮罩图
     * @param overlayMatrix 遮罩图变换矩阵
     * @return
     */
    public static Bitmap renderWithOverlay(Bitmap baseBitmap, int width, int height, Matrix remapMatrix, Bitmap overlayBitmap, Matrix overlayMatrix)
    {
        // Always samples with filtering, because the filter argument is fixed to true.
        return ImageUtil.composeBitmap(baseBitmap, width, height, remapMatrix, overlayBitmap, overlayMatrix, true);
    }

    /**
     * 根据矩形裁剪图片
     *
     * @param bitmap
     * @param rect
     * @return
     */
    public static Bitmap cropRect(Bitmap bitmap, Rect rect)
    {
        // Degree 0 makes this a plain crop drawn through a canvas, with transparent output where
        // rect lies outside the bitmap.
        return ImageUtil.cropAndRotate(bitmap, rect.left, rect.top, rect.right, rect.bottom, 0);
    }

    /**
     * 评估Bitamp占用的内存大小
     *
     * @param width
     * @param height
     * @param highQuality
     * @param jpegQuality
     * @return
     */
    public static long estimateBitmapBytes(int width, int height, boolean highQuality, int jpegQuality)
    {
        long size;
        if (highQuality)
        {
            // Rough size estimate built from 3 bytes per pixel: 35% of that for high quality,
            // otherwise 17% scaled by JPEG quality. Example: 1000x1000 gives 1,050,000 for high
            // quality and 510,000 at quality 100.
            size = (long)(width * height * 3 * 0.35f);
        }
        else
        {
            size = (long)(width * height * 3 * 0.17f * (jpegQuality / 100f));
        }
        return size;
    }

    /**
     * 将Bitmap保存到硬盘-使用默认质量参数
     * @param bitmap
     * @param destFilePath
     * @param isPng
     * @return
     */
    public static boolean saveBitmapDefault(Bitmap bitmap, String destFilePath, boolean isPng)
    {
        // Fixed quality 100; for PNG output the quality has no effect.
        return saveBitmapToFile(bitmap, destFilePath, isPng, 100);
    }

    /**
     * Same as applyLinearGradient.
     */
    public static Bitmap applyGradientMask(Bitmap src, float x0, float y0, float x1, float y1, int[] colors, float[] positions) { return applyLinearGradient(src, x0, y0, x1, y1, colors, positions); }

    /**
     * Same as cropAndRotate.
     */
    public static Bitmap cropBitmap(Bitmap srcBitmap, float left, float top, float right, float bottom, float degree) { return cropAndRotate(srcBitmap, left, top, right, bottom, degree); }

    /**
     * Same as cropRect, that is, an unrotated crop.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect) { return cropRect(bitmap, rect); }

    /**
     * Same as cropAndRotate.
     */
    public static Bitmap cropRotated(Bitmap srcBitmap, float left, float top, float right, float bottom, float degree) { return cropAndRotate(srcBitmap, left, top, right, bottom, degree); }

    /**
     * Same as cropAndRotate.
     */
    public static Bitmap cropRotatedRegion(Bitmap srcBitmap, float left, float top, float right, float bottom, float degree) { return cropAndRotate(srcBitmap, left, top, right, bottom, degree); }

    /**
     * Same as getExifRotation: 0, 90, 180 or 270.
     */
    public static int getRotationDegree(String path) { return getExifRotation(path); }

    /**
     * Saves at quality 100 through saveBitmapDefault.
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath, boolean isPng) { return saveBitmapDefault(bitmap, filePath, isPng); }

    /**
     * Same as saveBitmapToFile with an explicit quality.
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath, boolean isPng, int fileQuality) { return saveBitmapToFile(bitmap, filePath, isPng, fileQuality); }

    /**
     * Same as renderToSize, including its null result for invalid input.
     */
    public static Bitmap transformBitmap(Bitmap srcBitmap, int width, int height, Matrix matrix) { return renderToSize(srcBitmap, width, height, matrix); }

    /**
     * Despite the name, goes through the watermarking gallery save, not writeBitmapToPath.
     */
    public static void writeBitmapToPathAsync(FragmentActivity activity, Bitmap bitmap, boolean isPng, int fileQuality, WatermarkMode watermarkMode, final ResultCallback<Boolean> callback) { saveWatermarkedAsync(activity, bitmap, isPng, fileQuality, watermarkMode, callback); }

    /**
     * NONE_MARKER makes addWatermark return the bitmap unchanged, so this only writes and scans.
     */
    public static boolean saveToAlbum(FragmentActivity activity, Bitmap bitmap, boolean isPng, int fileQuality) { return saveWatermarkedToGallery(activity, bitmap, isPng, fileQuality, WatermarkMode.NONE_MARKER); }

    /**
     * Saves at quality 100.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String filePath, boolean isPng) { return saveBitmapDefault(bitmap, filePath, isPng); }

    /**
     * Same as saveWatermarkedToGallery.
     */
    public static boolean saveToAlbum(FragmentActivity activity, Bitmap bitmap, boolean isPng, int fileQuality, WatermarkMode watermarkMode) { return saveWatermarkedToGallery(activity, bitmap, isPng, fileQuality, watermarkMode); }
}
