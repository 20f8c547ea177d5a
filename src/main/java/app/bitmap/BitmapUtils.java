/*
 * Static helpers for bitmaps and SVG text, with no shared state: each call builds its own Paint,
 * Canvas and output bitmap, so calls need no particular order. calculateInSampleSize yields a
 * factor that decodeSampledFile can take. createBlurShadow builds on flipBitmap, padBitmap and the
 * native blurBitmap, and createRotatedReflection ends by calling createBlurShadow.
 * createOutlineBitmap gets its shape from buildContourPaths, which turns native contour points
 * into closed Paths. The SVG methods parse the markup to collect colors, rewrite color attributes,
 * or read the drawing size.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.Xml;

import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * All members are static and the class keeps no fields, so every method depends only on its
 * arguments.
 */
public class BitmapUtils
{
    // 将文件中的Bitmap按照指定的采样率加载到ARGB8888格式
    public static Bitmap decodeSampledFile(String imagePath, int inSampleSize)
    {
        if(TextUtils.isEmpty(imagePath) || !FileUtils.isFileExists(imagePath) || inSampleSize <= 0)
        {
            return null;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Full pixel decoding, unlike the bounds-only pass in calculateInSampleSize; a factor of 2
        // gives about half the width and half the height.
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(imagePath, opts);
    }

    /**
     * 绘制九宫格图片
     * @param canvas 要绘制到的画布
     * @param type 绘制类型 0-Once 1-Repeat
     * @param bitmap 要绘制的图片
     * @param padding 九宫格参数
     * @param puzzleScale 拼图缩放倍数
     * @param alpha 透明度 [0-1]
     */
    public static void drawNinePatch(Canvas canvas, int type, Bitmap bitmap, Rect padding, float puzzleScale, float alpha)
    {
        // padding.isEmpty() is true when the centre has zero or negative width or height, so a
        // usable centre slice is a precondition. Only types 0 and 1 draw anything.
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0
                || (type != 0 && type != 1)
                || padding == null || padding.isEmpty()
                || puzzleScale <= 0)
        {
            return;
        }

        // The target area is the whole canvas, so callers size the canvas to the final nine-patch
        // size.
        float drawWidth = canvas.getWidth();
        float drawHeight = canvas.getHeight();
        if (drawWidth <= 0f || drawHeight <= 0f)
        {
            return;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setAlpha((int)(alpha * 255));

        // 1绘制左上角
        if (padding.left > 0 && padding.top > 0) {
            // Every part is cut out as a new bitmap with createBitmap, and each region must lie
            // inside the source.
            Bitmap topLeft = Bitmap.createBitmap(bitmap, 0, 0, padding.left, padding.top);
            RectF dstRect = new RectF(0, 0, padding.left * puzzleScale, padding.top * puzzleScale);
            canvas.drawBitmap(topLeft, new Rect(0, 0, topLeft.getWidth(), topLeft.getHeight()), dstRect, paint);
        }

        // 2绘制顶边
        if (padding.top > 0) {
            Bitmap top = Bitmap.createBitmap(bitmap, padding.left, 0, padding.width(), padding.top);
            if (1 == type) { // Repeat
                // bitmap.getWidth() - padding.width() is the combined source width of the left and
                // right columns, so this is the width left for the edge. In the example: 100 -
                // (30-10)*2 = 60.
                float topPartWidth = drawWidth - (bitmap.getWidth() - padding.width()) * puzzleScale;
                if (topPartWidth > 0) {
                    // 整块部分
                    int topIntervalNum = (int)Math.floor(topPartWidth / (top.getWidth() * puzzleScale));
                    for (int i = 0; i < topIntervalNum; i++) {
                        Rect srcRect = new Rect(0, 0, top.getWidth(), top.getHeight());
                        float left = padding.left * puzzleScale + top.getWidth() * i * puzzleScale;
                        float right = left + top.getWidth() * puzzleScale;
                        RectF dstRect = new RectF(left, 0, right, padding.top * puzzleScale);
                        canvas.drawBitmap(top, srcRect, dstRect, paint);
                    }

                    // 残缺部分
                    if (top.getWidth() * topIntervalNum * puzzleScale < topPartWidth) {
                        // The cast to int rounds the source width down, while the destination
                        // always ends exactly at the right column, so a fractional remainder is
                        // stretched slightly.
                        Rect srcRect = new Rect(0, 0, (int)((topPartWidth - top.getWidth() * puzzleScale * topIntervalNum) / puzzleScale), top.getHeight());
                        float left = padding.left * puzzleScale + top.getWidth() * puzzleScale * topIntervalNum;
                        float right = drawWidth - (bitmap.getWidth() - padding.right) * puzzleScale;
                        RectF dstRect = new RectF(left, 0f, right, padding.top * puzzleScale);
                        canvas.drawBitmap(top, srcRect, dstRect, paint);
                    }
                }
            } else if (0 == type) { // Once
                // Once mode stretches the single top strip over the whole gap between the two
                // corners.
                RectF dstRect = new RectF(padding.left * puzzleScale, 0, drawWidth - (bitmap.getWidth() - padding.right) * puzzleScale, padding.top * puzzleScale);
                canvas.drawBitmap(top, new Rect(0, 0, top.getWidth(), top.getHeight()), dstRect, paint);
            }
        }

        // 3绘制右上角
        if (padding.right < bitmap.getWidth() && padding.top > 0) {
            Bitmap topRight = Bitmap.createBitmap(bitmap, padding.right, 0, bitmap.getWidth() - padding.right, padding.top);
            RectF dstRect = new RectF(drawWidth - (bitmap.getWidth() - padding.right) * puzzleScale, 0, drawWidth, padding.top * puzzleScale);
            canvas.drawBitmap(topRight, new Rect(0, 0, topRight.getWidth(), topRight.getHeight()), dstRect, paint);
        }

        // 4绘制左边
        if (padding.left > 0) {
            // The left edge mirrors the top-edge logic on the vertical axis: tiles of
            // padding.height() source rows, scaled, and then one cropped tile.
            Bitmap left = Bitmap.createBitmap(bitmap, 0, padding.top, padding.left, padding.height());
            if (1 == type) { // Repeat
                // The space left after the scaled top and bottom rows. For example, a bitmap 30
                // high with padding.height()=10 at scale 2 on a 60-high canvas leaves 60-40=20.
                float leftPartHeight = drawHeight - (bitmap.getHeight() - padding.height()) * puzzleScale;
                if (leftPartHeight > 0) {
                    // 整块部分
                    int leftIntervalNum = (int)Math.floor(leftPartHeight / (left.getHeight() * puzzleScale));
                    for (int i = 0; i < leftIntervalNum; i++) {
                        Rect srcRect = new Rect(0, 0, left.getWidth(), left.getHeight());
                        float top = padding.top * puzzleScale + left.getHeight() * i * puzzleScale;
                        float bottom = top + left.getHeight() * puzzleScale;
                        RectF dstRect = new RectF(0, top, padding.left * puzzleScale, bottom);
                        canvas.drawBitmap(left, srcRect, dstRect, paint);
                    }

                    // 残缺部分
                    if (left.getHeight() * leftIntervalNum * puzzleScale < leftPartHeight) {
                        Rect srcRect = new Rect(0, 0, left.getWidth(), (int)((leftPartHeight - left.getHeight() * puzzleScale * leftIntervalNum) / puzzleScale));
                        float top = padding.top * puzzleScale + left.getHeight() * puzzleScale * leftIntervalNum;
                        float bottom = drawHeight - (bitmap.getHeight() - padding.bottom) * puzzleScale;
                        RectF dstRect = new RectF(0, top, padding.left * puzzleScale, bottom);
                        canvas.drawBitmap(left, srcRect, dstRect, paint);
                    }
                }
            } else if (0 == type) { // Once
                RectF dstRect = new RectF(0, padding.top * puzzleScale, padding.left * puzzleScale, drawHeight - (bitmap.getHeight() - padding.bottom) * puzzleScale);
                canvas.drawBitmap(left, new Rect(0, 0, left.getWidth(), left.getHeight()), dstRect, paint);
            }
        }

        // 5绘制中间部分
        Bitmap center = Bitmap.createBitmap(bitmap, padding.left, padding.top, padding.width(), padding.height());
        RectF centerRect = new RectF(padding.left * puzzleScale, padding.top * puzzleScale, drawWidth - (bitmap.getWidth() - padding.right) * puzzleScale, drawHeight - (bitmap.getHeight() - padding.bottom) * puzzleScale);
        canvas.drawBitmap(center, new Rect(0, 0, center.getWidth(), center.getHeight()), centerRect, paint);

        // 6绘制右边
        if (padding.right < bitmap.getWidth()) {
            // The right column repeats the left-edge tiling, with its x range fixed to the last
            // (width - padding.right)*scale pixels of the canvas.
            Bitmap right = Bitmap.createBitmap(bitmap, padding.right, padding.top, bitmap.getWidth() - padding.right, padding.height());
            if (1 == type) { // Repeat
                float rightPartHeight = drawHeight - (bitmap.getHeight() - padding.height()) * puzzleScale;
                if (rightPartHeight > 0) {
                    // 整块部分
                    int rightIntervalNum = (int)Math.floor(rightPartHeight / (right.getHeight() * puzzleScale));
                    for (int i = 0; i < rightIntervalNum; i++) {
                        Rect srcRect = new Rect(0, 0, right.getWidth(), right.getHeight());
                        float top = padding.top * puzzleScale + right.getHeight() * i * puzzleScale;
                        float bottom = top + right.getHeight() * puzzleScale;
                        RectF dstRect = new RectF(drawWidth - (bitmap.getWidth() - padding.right) * puzzleScale, top, drawWidth, bottom);
                        canvas.drawBitmap(right, srcRect, dstRect, paint);
                    }

                    // 残缺部分
                    if (right.getHeight() * rightIntervalNum * puzzleScale < rightPartHeight) {
                        Rect srcRect = new Rect(0, 0, right.getWidth(), (int)((rightPartHeight - right.getHeight() * puzzleScale * rightIntervalNum) / puzzleScale));
                        float top = padding.top * puzzleScale + right.getHeight() * puzzleScale * rightIntervalNum;
                        float bottom = drawHeight - (bitmap.getHeight() - padding.bottom) * puzzleScale;
                        RectF dstRect = new RectF(drawWidth - (bitmap.getWidth() - padding.right) * puzzleScale, top, drawWidth, bottom);
                        canvas.drawBitmap(right, srcRect, dstRect, paint);
                    }
                }
            } else if (0 == type) { // Once
                RectF dstRect = new RectF(drawWidth - (bitmap.getWidth() - padding.right) * puzzleScale, padding.top * puzzleScale, drawWidth, drawHeight - (bitmap.getHeight() - padding.bottom) * puzzleScale);
                canvas.drawBitmap(right, new Rect(0, 0, right.getWidth(), right.getHeight()), dstRect, paint);
            }
        }

        // 7绘制左下脚
        if (padding.left > 0 && padding.bottom < bitmap.getHeight()) {
            Bitmap bottomLeft = Bitmap.createBitmap(bitmap, 0, padding.bottom, padding.left, bitmap.getHeight() - padding.bottom);
            RectF dstRect = new RectF(0, drawHeight - (bitmap.getHeight() - padding.bottom) * puzzleScale, padding.left * puzzleScale, drawHeight);
            canvas.drawBitmap(bottomLeft, new Rect(0, 0, bottomLeft.getWidth(), bottomLeft.getHeight()), dstRect, paint);
        }

        // 8绘制底边
        if (padding.bottom < bitmap.getHeight()) {
            // The bottom row repeats the top-edge tiling, with its y range fixed to the last
            // (height - padding.bottom)*scale pixels of the canvas.
            Bitmap bottom = Bitmap.createBitmap(bitmap, padding.left, padding.bottom, padding.width(), bitmap.getHeight() - padding.bottom);
            if (1 == type) { // Repeat
                float bottomPartWidth = drawWidth - (bitmap.getWidth() - padding.width()) * puzzleScale;
                if (bottomPartWidth > 0) {
                    // 整块部分
                    int bottomIntervalNum = (int)Math.floor(bottomPartWidth / (bottom.getWidth() * puzzleScale));
                    for (int i = 0; i < bottomIntervalNum; i++) {
                        Rect srcRect = new Rect(0, 0, bottom.getWidth(), bottom.getHeight());
                        float left = padding.left * puzzleScale + bottom.getWidth() * i * puzzleScale;
                        float right = left + bottom.getWidth() * puzzleScale;
                        RectF dstRect = new RectF(left, drawHeight - (bitmap.getHeight() - padding.bottom) * puzzleScale, right, drawHeight);
                        canvas.drawBitmap(bottom, srcRect, dstRect, paint);
                    }

                    // 残缺部分
                    if (bottom.getWidth() * bottomIntervalNum * puzzleScale < bottomPartWidth) {
                        Rect srcRect = new Rect(0, 0, (int)((bottomPartWidth - bottom.getWidth() * puzzleScale * bottomIntervalNum) / puzzleScale), bottom.getHeight());
                        float left = padding.left * puzzleScale + bottom.getWidth() * puzzleScale * bottomIntervalNum;
                        float right = drawWidth - (bitmap.getWidth() - padding.right) * puzzleScale;
                        RectF dstRect = new RectF(left, drawHeight - (bitmap.getHeight() - padding.bottom) * puzzleScale, right, drawHeight);
                        canvas.drawBitmap(bottom, srcRect, dstRect, paint);
                    }
                }
            } else if (0 == type) { // Once
                RectF dstRect = new RectF(padding.left * puzzleScale, drawHeight - (bitmap.getHeight() - padding.bottom) * puzzleScale, drawWidth - (bitmap.getWidth() - padding.right) * puzzleScale, drawHeight);
                canvas.drawBitmap(bottom, new Rect(0, 0, bottom.getWidth(), bottom.getHeight()), dstRect, paint);
            }
        }

        // 9绘制右下脚
        if (padding.right < bitmap.getWidth() && padding.bottom < bitmap.getHeight()) {
            // The bottom-right corner keeps its scaled size and is anchored to the canvas's
            // bottom-right corner.
            Bitmap bottomRight = Bitmap.createBitmap(bitmap, padding.right, padding.bottom, bitmap.getWidth() - padding.right, bitmap.getHeight() - padding.bottom);
            RectF dstRect = new RectF(drawWidth - (bitmap.getWidth() - padding.right) * puzzleScale, drawHeight - (bitmap.getHeight() - padding.bottom) * puzzleScale, drawWidth, drawHeight);
            canvas.drawBitmap(bottomRight, new Rect(0, 0, bottomRight.getWidth(), bottomRight.getHeight()), dstRect, paint);
        }
    }

    /**
     * 计算压缩比例
     * @param imagePath 文件路径
     * @return 返回压缩比例
     */
    public static int calculateInSampleSize(String imagePath)
    {
        if(TextUtils.isEmpty(imagePath) || !FileUtils.isFileExists(imagePath))
        {
            return -1 ;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true ;
        BitmapFactory.decodeFile(imagePath, opts);
        long byteCountRGB_8888 = opts.outWidth*opts.outHeight*4;
        long maxMemory = Runtime.getRuntime().maxMemory();
        long limitByteCount = byteCountRGB_8888;
        if(byteCountRGB_8888*4 >= maxMemory)
        {
            limitByteCount = maxMemory/4;
        }
        // When the image fits the budget, limit equals the byte count, the ratio is 1 and the
        // factor is 1.
        int ret = (int)Math.ceil(Math.sqrt((float)byteCountRGB_8888/limitByteCount));
        // A zero byte count makes the ratio 0; this keeps the factor at 1 or more.
        ret = ret>0?ret:1;
        return ret ;
    }

    /**
     * 水平和垂直翻转
     * @param bitmap 源图片
     * @param flipHorizontal 是否水平翻转
     * @param flipVertical 是否垂直翻转
     * @return 翻转后的图片
     */
    public static Bitmap flipBitmap(Bitmap bitmap, boolean flipHorizontal, boolean flipVertical)
    {
        if(bitmap == null)
        {
            return null;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        Bitmap flipBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas flipCanvas = new Canvas(flipBitmap);

        Matrix matrix = new Matrix();
        float scaleX = flipHorizontal ? -1 : 1;
        float scaleY = flipVertical ? -1 : 1;
        // Scale first, then translate: with width 100, x=0 maps to -0 and then to 100, and x=99
        // maps to 1, so the mirrored image moves back into view. In the reverse order the offset
        // would be mirrored too and the image would land off-canvas.
        matrix.postScale(scaleX, scaleY);
        matrix.postTranslate(flipHorizontal ? bitmap.getWidth() : 0, flipVertical ? bitmap.getHeight() : 0);
        flipCanvas.drawBitmap(bitmap, matrix, paint);

        return flipBitmap;
    }

    /**
     * 生成模糊阴影
     * @param bitmap 要模糊的图片
     * @param radius 要模糊的半径
     * @param direction 阴影的方向，0:向下出现阴影，1:向上出现阴影
     * @return 模糊后的图片
     */
    public static Bitmap createBlurShadow(Bitmap bitmap, int radius, int direction)
    {
        if(bitmap == null || radius <= 0 || (direction != 0 && direction != 1))
        {
            return bitmap;
        }

        if(bitmap.getHeight() < 5)
        {
            return bitmap;
        }

        // 创建画布
        Bitmap blurBitmap = Bitmap.createBitmap(bitmap.getWidth() + 2 * radius, bitmap.getHeight() + 2 * radius, Bitmap.Config.ARGB_8888);
        Canvas blurCanvas = new Canvas(blurBitmap);

        // 画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // 对源图进行边框添充
        Bitmap paddingBitmap;
        // The flip happens before padding, so the equal padding on all sides stays symmetric and
        // the final flip restores the orientation.
        if(1 == direction)
        {
            Bitmap flipBitmap = BitmapUtils.flipBitmap(bitmap, false, true);
            paddingBitmap = BitmapUtils.padBitmap(flipBitmap, radius, radius, radius, radius);
        }
        else
        {
            paddingBitmap = BitmapUtils.padBitmap(bitmap, radius, radius, radius, radius);
        }

        // bitmap分成5份，顶部1份不动，其余4份再平分成radius段
        int pieceHeight = (int)(paddingBitmap.getHeight()/5f*4/radius);

        // 模糊阴影的实现原理是：
        // 1.源图片顶部1/5是不动的
        // 2.其余部分逐段做局部的高斯模糊，模糊半径逐段增大，形成阴影向外颜色渐变的效果

        int srcTop = 0;
        for(int i = 0; i <= radius; ++i)
        {
            if(0 == i)
            {
                Rect srcRect = new Rect(0, 0, paddingBitmap.getWidth(), (int)(paddingBitmap.getHeight()/5f));
                Rect dstRect = new Rect(0, 0, paddingBitmap.getWidth(), (int)(paddingBitmap.getHeight()/5f));
                blurCanvas.drawBitmap(paddingBitmap, srcRect, dstRect, paint);

                // With height 120, the top fifth is rows 0 to 23 and blurred strips begin at row
                // 24.
                srcTop = (int)(paddingBitmap.getHeight()/5f);
            }
            else
            {
                // 上下点各向外走i个像素
                int tmpSrcTop = srcTop - i;
                tmpSrcTop = (tmpSrcTop < 0)?0:tmpSrcTop;
                int height = pieceHeight + 2*i;
                // Clamps to the bottom edge. In the example, the last strip (i=8) starts at 108:
                // tmpSrcTop=100, and height 12+16=28 is cut to 20.
                height = (tmpSrcTop + height > paddingBitmap.getHeight())?(paddingBitmap.getHeight() - tmpSrcTop):height;
                Bitmap piece = Bitmap.createBitmap(paddingBitmap, 0, tmpSrcTop, paddingBitmap.getWidth(), height);

                Bitmap blurPiece = Bitmap.createBitmap(piece.getWidth(), piece.getHeight(), Bitmap.Config.ARGB_8888);
                // The native blur writes into blurPiece with radius i and reports success; a
                // failure aborts the whole shadow.
                if (!NativeImageUtils.blurBitmap(piece, blurPiece, i))
                {
                    return null;
                }

                // 仅取原高度
                if(i < radius)
                {
                    Rect srcRect = new Rect(0, i, blurPiece.getWidth(), i + pieceHeight);
                    Rect dstRect = new Rect(0, srcTop, blurPiece.getWidth(), srcTop + pieceHeight);
                    blurCanvas.drawBitmap(blurPiece, srcRect, dstRect, paint);
                }
                else // 最后一个多取 i 个像素
                {
                    // The last strip keeps everything below its top margin: in the example, rows 8
                    // to 20 of the blurred piece go to rows 108 to 120, which covers the
                    // truncation remainder.
                    Rect srcRect = new Rect(0, i, blurPiece.getWidth(), blurPiece.getHeight());
                    Rect dstRect = new Rect(0, srcTop, blurPiece.getWidth(), blurPiece.getHeight() - i + srcTop);
                    blurCanvas.drawBitmap(blurPiece, srcRect, dstRect, paint);
                }
                srcTop += pieceHeight;
            }
        }

        // Undoes the initial flip for direction 1, so the result is oriented like the input.
        if(1 == direction)
        {
            blurBitmap = BitmapUtils.flipBitmap(blurBitmap, false, true);
        }

        return blurBitmap;
    }

    // 生成边框添充图
    public static Bitmap padBitmap(Bitmap bitmap, int leftPadding, int topPadding, int rightPadding, int bottomPadding)
    {
        if(bitmap == null)
        {
            return null;
        }

        // 不让传入负数
        leftPadding = Math.max(leftPadding, 0);
        topPadding = Math.max(topPadding, 0);
        rightPadding = Math.max(rightPadding, 0);
        bottomPadding = Math.max(bottomPadding, 0);

        // 不需要padding
        if(leftPadding == 0 && topPadding == 0 && rightPadding == 0 && bottomPadding == 0)
        {
            return bitmap;
        }

        // 创建画布
        Bitmap padBitmap = Bitmap.createBitmap(bitmap.getWidth() + leftPadding + rightPadding, bitmap.getHeight() + topPadding + bottomPadding, Bitmap.Config.ARGB_8888);
        Canvas paddingCanvas = new Canvas(padBitmap);

        // 画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // 绘制bitmap到画布
        paddingCanvas.drawBitmap(bitmap, leftPadding, topPadding, paint);
        return padBitmap;
    }

    /**
     * 创建旋转倒影
     * @param bitmap 源位图
     * @param blurRadius 模糊半径
     * @param rotation 旋转角度
     * @param scaleY 垂直缩放倍数
     * @return 倒影位图
     */
    public static Bitmap createRotatedReflection(Bitmap bitmap, float blurRadius, float rotation, float scaleY)
    {
        if(bitmap == null || scaleY <= 0)
        {
            return null;
        }

        // 归一化角度
        while(rotation < 0)
        {
            rotation += 360;
        }
        rotation = rotation % 360;

        // 首先放缩源位图
        if(scaleY != 1)
        {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), (int)(bitmap.getHeight()*scaleY), true);
        }

        if(bitmap == null)
        {
            return null;
        }

        // 倾斜后源位图所占的矩形区域
        float cosWidth = (float)Math.abs(Math.cos(Math.PI*rotation/180)*bitmap.getHeight());
        float rectW = bitmap.getWidth() + cosWidth;
        // At 0 or 180 degrees the sine is zero; the floor of 1 keeps the canvas at least one row
        // high, so createBitmap gets a positive height.
        float rectH = Math.max((float)Math.abs(Math.sin(Math.PI*rotation/180)*bitmap.getHeight()), 1);

        // 将源位图的高度缩放到矩形区域的高度
        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), (int)rectH, true);

        // 倾斜的矩形区域的画布
        Bitmap bigCanvas = Bitmap.createBitmap((int)Math.ceil(rectW), (int)Math.ceil(rectH), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bigCanvas);

        // 画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        float transX = 0;
        float transY = 0;
        float flipScaleX = 1;
        float flipScaleY = 1;
        float skewX = 0;
        // In every quadrant transX is cosWidth exactly when skewX comes out negative (rows lean
        // left), which pushes them back inside the canvas. transY is the height when flipScaleY is
        // -1, so mirrored rows land in [0, rectH]. Example at 30 degrees: skewX = -tan 60 =
        // -1.732. Source row 0 ends at y=25, x+43.3; row 25 ends at y=0, x+0.
        if(rotation >= 0 && rotation < 90)
        {
            transX = cosWidth;
            transY = bitmap.getHeight();

            flipScaleX = 1;
            flipScaleY = -1;

            if(0 == rotation)
            {
                // 约88.2度，避免正切值无穷大
                skewX = 1.00f*(float)Math.tan(1.5393804302195608);
            }
            else
            {
                skewX = -1.00f*(float)Math.tan(Math.PI*(90- rotation)/180f);
            }
        }
        else if(rotation >= 90 && rotation < 180)
        {
            transX = 0;
            transY = bitmap.getHeight();

            flipScaleX = 1;
            flipScaleY = -1;
            // From 90 to 180, 90-rotation is negative, so the tangent is negative and skewX
            // positive: rows lean right and no x shift is needed.
            skewX = -1.00f*(float)Math.tan(Math.PI*(90- rotation)/180f);
        }
        else if(rotation >= 180 && rotation < 270)
        {
            transX = 0;
            transY = 0;

            flipScaleX = 1;
            flipScaleY = 1;

            if(180 == rotation)
            {
                // 约88.2度，避免正切值无穷大
                skewX = -1.00f*(float)Math.tan(1.5393804302195608);
            }
            else
            {
                // From 180 to 270, tan(90-r) is positive (for example tan(-120°) = tan 60°), so
                // the lean is rightward with no mirroring.
                skewX = 1.00f*(float)Math.tan(Math.PI*(90- rotation)/180f);
            }
        }
        else if(rotation >= 270 && rotation < 360)
        {
            transX = cosWidth;
            transY = 0;

            flipScaleX = 1;
            flipScaleY = 1;

            // From 270 to 360, tan(90-r) is negative (for example tan(-210°) = tan(-30°)), so
            // skewX is negative and transX compensates.
            skewX = 1.00f*(float)Math.tan(Math.PI*(90- rotation)/180f);
        }

        // 绘制到画布
        Matrix matrix = new Matrix();
        // Shear first, then mirror, then move. The mirror only negates y, so the shear's x offsets
        // survive, and the translation is applied in canvas space last.
        matrix.postSkew(skewX, 0);
        matrix.postScale(flipScaleX, flipScaleY);
        matrix.postTranslate(transX, transY);
        canvas.drawBitmap(bitmap, matrix, paint);

        // 为了避免覆盖bigCanvas的原内容，引入完全透明的finalCanvas，以便最后和bigCanvas合并
        Bitmap finalCanvas = Bitmap.createBitmap(bigCanvas.getWidth(), bigCanvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasFinal = new Canvas(finalCanvas);

        // An offscreen layer, so SRC_IN below composites only against the gradient drawn in this
        // layer, not against anything else on finalCanvas.
        int sc = canvasFinal.saveLayer(0, 0, canvasFinal.getWidth(), canvasFinal.getHeight(), paint, Canvas.ALL_SAVE_FLAG);

        // 绘制渐变透明到半透明alpha
        if(rotation >= 0 && rotation < 180)
        {
            // Alpha runs from opaque at the top to 0x33 at the bottom for angles below 180, and
            // the other way round otherwise. The black colour itself never shows, because SRC_IN
            // keeps only the destination alpha.
            Shader shader = new LinearGradient(0, 0, 0, bigCanvas.getHeight(), Color.parseColor("#FF000000"), Color.parseColor("#33000000"), Shader.TileMode.CLAMP);
            paint.setShader(shader);
        }
        else
        {
            Shader shader = new LinearGradient(0, 0, 0, bigCanvas.getHeight(), Color.parseColor("#33000000"), Color.parseColor("#FF000000"), Shader.TileMode.CLAMP);
            paint.setShader(shader);
        }
        //  绘制透明到半透明的渐变层
        canvasFinal.drawRect(new Rect(0, 0, bigCanvas.getWidth(), bigCanvas.getHeight()), paint);
        paint.setShader(null);
        // SRC_IN keeps the reflection's colour with its alpha multiplied by the gradient's alpha,
        // so the fade follows the gradient and nothing appears outside the painted rectangle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        //叠加倒影到新的透明layer上，使渐变应用到整个倒影layer
        canvasFinal.drawBitmap(bigCanvas, 0, 0, paint);
        paint.setXfermode(null);

        canvasFinal.restoreToCount(sc);

        // 高斯模糊
        if(Math.round(blurRadius) > 0)
        {
            finalCanvas = BitmapUtils.createBlurShadow(finalCanvas, Math.round(blurRadius), (rotation >= 0 && rotation < 180)?0:1);
        }
        return finalCanvas;
    }

    /**
     * 创建渐变倒影
     * @param bitmap 源图片
     * @param alpha 渐变层透明度 [0-1]
     * @param heightScale 高度放缩比例 [0-1]
     * @return 倒影位图
     */
    public static Bitmap createFadeReflection(Bitmap bitmap, float alpha, float heightScale)
    {
        if(bitmap == null || alpha <= 0 || heightScale <= 0)
        {
            return null;
        }

        // 倒影画布
        Bitmap bigCanvas = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bigCanvas);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        int sc = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
        //绘制渐变alpha到半透明
        Shader shader = new LinearGradient(0, 0, 0, bitmap.getHeight()*heightScale, Color.parseColor("#FF000000"), Color.parseColor("#00000000"), Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // The paint alpha scales the gradient's output, so alpha sets the strongest opacity of the
        // fade.
        paint.setAlpha((int)(alpha*255));
        //  绘制透明到半透明的渐变层
        canvas.drawRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        paint.setShader(null);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Reset to 255 so the mirrored image is faded only once, through the gradient mask.
        paint.setAlpha(255);
        //叠加倒影到新的透明layer上，使渐变应用到整个倒影layer
        Matrix matrix = new Matrix();
        // y maps to -y+h, so source row 0 lands at the bottom edge and the source's bottom rows
        // form the top of the reflection, where the fade is strongest.
        matrix.postScale(1, -1);
        matrix.postTranslate(0, bitmap.getHeight());
        canvas.drawBitmap(bitmap, matrix, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(sc);

        return bigCanvas;
    }

    /**
     * 生成圆角背景
     * @param width 宽
     * @param height 高
     * @param leftTopRadius 左上圆角半径
     * @param rightTopRadius 右上圆角半径
     * @param leftBottomRadius 左下圆角半径
     * @param rightBottomRadius 右下圆角半径
     * @param backgroundColor 背景色
     * @return  返回生成好的圆角背景图
     */
    public static Bitmap createRoundRectBitmap(int width, int height, float leftTopRadius, float rightTopRadius, float leftBottomRadius, float rightBottomRadius, int backgroundColor)
    {
        if(width <= 0 || height <= 0)
        {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(backgroundColor);

        // Path.addRoundRect reads x/y radius pairs clockwise from the top-left: top-left,
        // top-right, bottom-right, bottom-left. So rightBottomRadius fills slots 4-5 even though
        // leftBottomRadius comes first in the signature. Equal x and y make each corner circular.
        float[] radiusArray = new float[8];
        radiusArray[0] = radiusArray[1] = (leftTopRadius > 0)?leftTopRadius:0;
        radiusArray[2] = radiusArray[3] = (rightTopRadius > 0)?rightTopRadius:0;
        radiusArray[4] = radiusArray[5] = (rightBottomRadius > 0)?rightBottomRadius:0;
        radiusArray[6] = radiusArray[7] = (leftBottomRadius > 0)?leftBottomRadius:0;
        Path backgroundPath = new Path();
        RectF backgroundRectF = new RectF(0, 0, width, height);
        backgroundPath.addRoundRect(backgroundRectF, radiusArray, Path.Direction.CW);
        canvas.drawPath(backgroundPath, paint);
        return bitmap;
    }

    /**
     * 创建边框图片
     * @param srcBitmap Alpha图片
     * @param type 边框类型 0-外边框 1-内边框 2-居中边框
     * @param borderWidth 边框宽度
     * @param borderColor 边框颜色
     * @return 边框图片
     */
    public static Bitmap createOutlineBitmap(Bitmap srcBitmap, int type, float borderWidth, int borderColor)
    {
        if(null == srcBitmap || (type != 0 && type != 1 && type != 2) || borderWidth <= 0)
        {
            return srcBitmap;
        }

        List<Path> wholeContourPathList = new ArrayList<>();
        List<Path> erodeContourPathList = new ArrayList<>();
        // Type 1 asks for contour mode 3, the other types for mode 0. Only the whole-contour list
        // is drawn below.
        if(!buildContourPaths(srcBitmap, (1 == type)?3:0, wholeContourPathList, erodeContourPathList))
        {
            return null;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // Rounds the sharp joints of the pixel-step polylines with a 1dp radius, so the stroke
        // looks smooth.
        paint.setPathEffect(new CornerPathEffect(DisplayUtils.dpToPx(1f)));
        Bitmap borderBitmap = null;
        if(0 == type)
        {
            // Example: a 100x80 source with borderWidth 6 gives a 106x86 canvas. Shifting the
            // paths by 3 lets the 6-wide stroke, which extends 3 on each side of a contour, fit
            // even when the contour lies on the source's outer edge.
            borderBitmap = Bitmap.createBitmap((int)(srcBitmap.getWidth() + borderWidth), (int)(srcBitmap.getHeight() + borderWidth), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(borderBitmap);
            // 绘制边框
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(borderColor);
            for (int i = 0; i < wholeContourPathList.size(); ++i)
            {
                Path copyPath = new Path(wholeContourPathList.get(i));
                copyPath.offset(borderWidth / 2, borderWidth / 2);
                canvas.drawPath(copyPath, paint);
            }
        }
        else if(1 == type)
        {
            // The canvas grows by borderWidth on every side, and the paths and the source are both
            // shifted by borderWidth, so they line up.
            borderBitmap = Bitmap.createBitmap((int) (srcBitmap.getWidth() + 2 * borderWidth), (int) (srcBitmap.getHeight() + 2 * borderWidth), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(borderBitmap);
            int sc = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
            // 绘制边框
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * borderWidth);
            paint.setColor(borderColor);
            for (int i = 0; i < wholeContourPathList.size(); ++i)
            {
                Path copyPath = new Path(wholeContourPathList.get(i));
                copyPath.offset(borderWidth, borderWidth);
                canvas.drawPath(copyPath, paint);
            }
            // DST_OUT scales the stroke by (1 - source alpha). Where the source is opaque the
            // stroke is removed, and the strip over transparent pixels remains, about borderWidth
            // wide.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawBitmap(srcBitmap, borderWidth, borderWidth, paint);

            paint.setXfermode(null);
            canvas.restoreToCount(sc);
        }
        else if(2 == type)
        {
            borderBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(borderBitmap);
            int sc = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * borderWidth);
            // 绘制边框
            paint.setColor(borderColor);
            for (int i = 0; i < wholeContourPathList.size(); ++i)
            {
                Path path = new Path(wholeContourPathList.get(i));
                canvas.drawPath(path, paint);
            }

            // 只保留轮廓内部的边框
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            for (int i = 0; i < wholeContourPathList.size(); ++i)
            {
                Path path = new Path(wholeContourPathList.get(i));
                canvas.drawPath(path, paint);
            }
            paint.setXfermode(null);
            canvas.restoreToCount(sc);
        }
        return borderBitmap;
    }

    /**
     * 获取Svg文件中包含的颜色
     * @param svgContent Svg内容
     * @param sorted 是否去重
     * @return 颜色数组
     */
    public static String[] extractSvgColors(String svgContent, boolean sorted)
    {
        if (TextUtils.isEmpty(svgContent))
        {
            return null;
        }

        List<String> colorList = null;
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setInput(new ByteArrayInputStream(svgContent.getBytes()), "UTF-8");
            int nEventCode = xmlPullParser.getEventType();
            while (nEventCode != XmlPullParser.END_DOCUMENT) {
                try {
                    switch (nEventCode) {
                        case XmlPullParser.START_DOCUMENT:
                            // The parser starts in START_DOCUMENT, so the list exists before the
                            // first tag is read.
                            colorList = new ArrayList<>();
                            break;
                        case XmlPullParser.START_TAG:
                            int attrCount = xmlPullParser.getAttributeCount();
                            for (int i = 0; i < attrCount; i++) {
                                String keyString = xmlPullParser.getAttributeName(i);
                                String valueString = xmlPullParser.getAttributeValue(i);
                                if ((keyString.equals("fill") || keyString.equals("stroke") || keyString.equals("stop-color")) && valueString.startsWith("#")) {
                                    colorList.add(valueString);
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    nEventCode = xmlPullParser.next();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        if(null == colorList || colorList.isEmpty())
        {
            return null;
        }

        String[] colorArray = null;
        // 去重并保持原顺序
        if(sorted)
        {
            LinkedHashSet<String> set = new LinkedHashSet<>(colorList);
            colorArray = new String[set.size()];
            set.toArray(colorArray);
        }
        else
        {
            colorArray = new String[colorList.size()];
            colorList.toArray(colorArray);
        }
        return colorArray;
    }

    /**
     * 获取SVG Size
     * @param svgContent Svg内容
     * @return 宽高数组
     */
    public static int[] parseSvgSize(String svgContent)
    {
        if(TextUtils.isEmpty(svgContent))
        {
            return null;
        }

        DocumentBuilder dBuilder = null;
        DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
        // 不展开实体引用
        dFactory.setExpandEntityReferences(false);
        try
        {
            dBuilder = dFactory.newDocumentBuilder();
        }
        catch(ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        ByteArrayInputStream bIn = new ByteArrayInputStream(svgContent.getBytes());
        Document document = null;
        try
        {
            document = dBuilder.parse(bIn);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        catch(SAXException e)
        {
            e.printStackTrace();
        }

        if(null != document)
        {
            NodeList nodeList = document.getElementsByTagName("svg");
            if(null != nodeList && nodeList.getLength() > 0)
            {
                Node root = nodeList.item(0);
                Node width = null;
                Node height = null;
                String wString = "0";
                String hString = "0";
                width = root.getAttributes().getNamedItem("width");
                height = root.getAttributes().getNamedItem("height");
                // Explicit width and height are used only when both are present as plain or px
                // numbers; otherwise (missing, a percentage or another unit) the size falls back to
                // viewBox.
                if(width != null && height != null && width.getNodeValue().trim().matches("\\d*\\.?\\d+(px)?")
                        && height.getNodeValue().trim().matches("\\d*\\.?\\d+(px)?"))
                {
                    wString = width.getNodeValue();
                    hString = height.getNodeValue();
                }
                else
                {
                    Node viewBox = root.getAttributes().getNamedItem("viewBox");
                    if(null != viewBox)
                    {
                        String viewBoxString = viewBox.getNodeValue();
                        String delims = " ";
                        // viewBox is split on single spaces and must give exactly four tokens. A
                        // comma-separated value, or one with repeated spaces, leaves the size at
                        // 0x0. The third and fourth tokens are the width and height themselves.
                        String[] tokens = viewBoxString.split(delims);
                        if(null != tokens && tokens.length == 4)
                        {
                            wString = tokens[2];
                            hString = tokens[3];
                        }
                    }
                }

                // 去掉px单位
                if(wString.contains("px") || hString.contains("px"))
                {
                    wString = wString.replace("px", "");
                    hString = hString.replace("px", "");
                }
                return new int[]{(int)Float.parseFloat(wString), (int)Float.parseFloat(hString)};
            }
        }
        return new int[]{0, 0};
    }

    // 边界轮廓
    public static boolean buildContourPaths(Bitmap alphaBitmap, int borderType, List<Path> wholeContourPathList, List<Path> erodeContourPathList)
    {
        if(alphaBitmap == null)
        {
            return false;
        }

        List<List<int[]>> wholeContoure = new ArrayList<>();
        List<List<int[]>> erodeContoure = new ArrayList<>();
        if(!NativeImageUtils.getWholeAndErodeContours(alphaBitmap, borderType, wholeContoure, erodeContoure))
        {
            return false;
        }

        for(int conIndex = 0; conIndex < wholeContoure.size(); ++conIndex)
        {
            List<int[]> intArrayContour = wholeContoure.get(conIndex);
            // A single point cannot form a line segment, so such contours are skipped and the
            // output lists can be shorter than the native ones.
            if(intArrayContour.size() > 1)
            {
                Path path = new Path();
                path.moveTo(wholeContoure.get(conIndex).get(0)[0], wholeContoure.get(conIndex).get(0)[1]);
                for (int pIndex = 1; pIndex < wholeContoure.get(conIndex).size(); ++pIndex)
                {
                    path.lineTo(wholeContoure.get(conIndex).get(pIndex)[0], wholeContoure.get(conIndex).get(pIndex)[1]);
                }
                path.close();
                wholeContourPathList.add(path);
            }
        }

        for(int conIndex = 0; conIndex < erodeContoure.size(); ++conIndex)
        {
            List<int[]> intArrayContour = erodeContoure.get(conIndex);
            if(intArrayContour.size() > 1)
            {
                Path path = new Path();
                path.moveTo(erodeContoure.get(conIndex).get(0)[0], erodeContoure.get(conIndex).get(0)[1]);
                for (int pIndex = 1; pIndex < erodeContoure.get(conIndex).size(); ++pIndex) {
                    path.lineTo(erodeContoure.get(conIndex).get(pIndex)[0], erodeContoure.get(conIndex).get(pIndex)[1]);
                }
                path.close();
                erodeContourPathList.add(path);
            }
        }
        return true;
    }

    /**
     * 替换Svg中的颜色
     * @param srcSvgContent 源Svg内容
     * @param fromColors 要替换的颜色
     * @param toColors 替换成的颜色
     * @return 替换后的Svg内容
     */
    public static String replaceSvgColors(String srcSvgContent, String[] fromColors, String[] toColors)
    {
        if(TextUtils.isEmpty(srcSvgContent) || null == fromColors || null == toColors || fromColors.length != toColors.length)
        {
            return null;
        }

        XmlPullParser xmlPullParser = Xml.newPullParser();
        ByteArrayInputStream bIn = new ByteArrayInputStream(srcSvgContent.getBytes());
        XmlSerializer xmlSerializer = Xml.newSerializer();
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        try
        {
            xmlPullParser.setInput(bIn, "UTF-8");
            xmlSerializer.setOutput(bOut, "UTF-8");
            int nEventCode = xmlPullParser.getEventType();

            while(true)
            {
                if(nEventCode == XmlPullParser.START_DOCUMENT)
                {
                    // Writes an XML declaration with UTF-8 encoding and standalone set to yes
                    // ahead of the copied content.
                    xmlSerializer.startDocument("UTF-8", true);
                }
                else if(nEventCode == XmlPullParser.END_DOCUMENT)
                {
                    // endDocument closes any open tags and flushes the serializer, so the buffer
                    // holds the complete output before it is turned into a string.
                    xmlSerializer.endDocument();
                    return bOut.toString();
                }
                else
                {
                    switch(nEventCode)
                    {
                        case XmlPullParser.START_TAG:
                            xmlSerializer.startTag(null, xmlPullParser.getName());
                            //<svg 标签中增加xmlns="http://www.w3.org/2000/svg"属性
                            if(xmlPullParser.getName().equals("svg"))
                            {
                                // The parser reads namespaces, so a declared xmlns is not among
                                // the copied attributes and is written here once.
                                xmlSerializer.attribute(null, "xmlns", "http://www.w3.org/2000/svg");
                            }

                            int attrCount = xmlPullParser.getAttributeCount();
                            for(int i = 0; i < attrCount; i++)
                            {
                                String keyString = xmlPullParser.getAttributeName(i);
                                String valueString = xmlPullParser.getAttributeValue(i);
                                if ((keyString.equals("fill") || keyString.equals("stroke") || keyString.equals("stop-color")) && valueString.startsWith("#"))
                                {
                                    //替换颜色
                                    for (int j = 0; j < fromColors.length; j++)
                                    {
                                        // The first matching index wins, and each attribute is
                                        // replaced at most once. Swapping from {"#000","#fff"} to
                                        // {"#fff","#000"} therefore exchanges the two colours
                                        // instead of changing both to one.
                                        if (fromColors[j].equals(valueString))
                                        {
                                            valueString = toColors[j];
                                            break;
                                        }
                                    }
                                }
                                xmlSerializer.attribute(null, keyString, valueString);
                            }
                            break;
                        // Text is passed through getText, which returns it unescaped, and the
                        // serializer escapes it again on output.
                        case XmlPullParser.TEXT:
                            xmlSerializer.text(xmlPullParser.getText());
                            break;
                        case XmlPullParser.END_TAG:
                            xmlSerializer.endTag(null, xmlPullParser.getName());
                            break;
                    }
                }
                nEventCode = xmlPullParser.next();
            }
        }
        catch(XmlPullParserException | IOException e)
        {
            e.printStackTrace();
        }

        return bOut.toString();
    }
}
