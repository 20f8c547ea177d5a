/*
 * Renders SVG text into a bitmap sized to the content area, optionally recoloured, overlaid with a
 * mask bitmap and given an outline bitmap, then draws both inside the margins computed by
 * LayerView. Every setter that affects the image calls rebuildRender before remeasure, so
 * renderBitmap and maskCache are current when the view redraws. Renders are capped at 2000 pixels
 * per side and scaled back up to the content size in onDraw.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elrebex.base.util.ImageUtil;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import app.bitmap.BitmapUtils;

public class SvgView extends LayerView
{
    private String svgData;
    private int svgWidth = 0;
    private int svgHeight = 0;

    private String[] replaceFrom;
    private String[] replaceTo;

    private Bitmap maskBitmap = null;
    private Bitmap maskCache = null;
    private Bitmap renderBitmap = null;

    private Paint paint = null;

    public SvgView(Context context)
    {
        this(context, null);
    }

    public SvgView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SvgView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    private Picture getSvgPicture()
    {
        String svgData = this.svgData;
        // Colours are replaced only when both arrays exist with equal length and a positive parsed
        // size is known; otherwise the original text is used.
        if (!TextUtils.isEmpty(svgData) && svgWidth > 0 && svgHeight > 0 && replaceFrom != null && replaceTo != null && replaceFrom.length == replaceTo.length)
        {
            svgData = BitmapUtils.replaceSvgColors(this.svgData, replaceFrom, replaceTo);
        }
        if (TextUtils.isEmpty(svgData))
        {
            return null;
        }

        // A parse failure is printed and yields null, and rebuildRender then keeps the previous
        // render.
        Picture picture = null;
        try
        {
            SVG svg = SVG.getFromString(svgData);
            if (svgWidth > 0 && svgHeight > 0)
            {
                svg.setDocumentWidth(svgWidth);
                svg.setDocumentHeight(svgHeight);
            }
            picture = svg.renderToPicture();
        }
        catch (SVGParseException e)
        {
            e.printStackTrace();
        }
        return picture;
    }

    private void drawMask(Canvas canvas, Bitmap bitmap, Matrix matrix, int mode, float size)
    {
        // Copied so that the caller's matrix is not shifted.
        Matrix mMatrix = new Matrix(matrix);

        // 0偏移一半宽度
        if (mode == 0)
        {
            // Mode 0 shifts the outline left and up by half its size, and mode 1 by the full size;
            // other modes draw it unshifted.
            mMatrix.postTranslate(-size / 2.0f, -size / 2.0f);
        }
        // 1偏移整个宽度
        else if (1 == mode)
        {
            mMatrix.postTranslate(-size, -size);
        }

        canvas.drawBitmap(bitmap, mMatrix, paint);
    }

    private void rebuildRender()
    {
        // Early returns leave the previous renderBitmap and maskCache untouched.
        if (contentWidth <= 0 || contentHeight <= 0)
        {
            return;
        }

        // 1. 绘制Svg底图片
        Picture picture = getSvgPicture();
        if (picture == null)
        {
            return;
        }
        // 默认以设置的宽高绘制svg
        float svgDrawWidth = contentWidth;
        float svgDrawHeight = contentHeight;
        float scale = 1.0f;

        // 尺寸超过2000时进行缩放
        if (contentWidth > 2000 || contentHeight > 2000)
        {
            // The larger side is brought down to 2000 with the aspect ratio kept: 4000x1000
            // content gives scale 0.5 and a 2000x500 render.
            scale = Math.min(2000f / contentWidth, 2000f / contentHeight);
            svgDrawWidth = contentWidth * scale;
            svgDrawHeight = contentHeight * scale;
        }
        int renderWidth = (int) svgDrawWidth;
        int renderHeight = (int) svgDrawHeight;

        // Sizes under one pixel truncate to 0, which Bitmap.createBitmap would reject.
        if (renderWidth <= 0 || renderHeight <= 0)
        {
            return;
        }

        renderBitmap = Bitmap.createBitmap(renderWidth, renderHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(renderBitmap);
        RectF dst = new RectF(0, 0, svgDrawWidth, svgDrawHeight);
        canvas.drawPicture(picture, dst);

        // 2. 叠加遮罩图片
        if (maskBitmap != null)
        {
            Matrix matrix = new Matrix();
            // The mask is stretched to the render size, which is the content size times the cap
            // scale.
            matrix.postScale(svgDrawWidth / maskBitmap.getWidth(), svgDrawHeight / maskBitmap.getHeight());
            renderBitmap = ImageUtil.renderWithOverlay(renderBitmap, renderWidth, renderHeight, new Matrix(), maskBitmap, matrix);
        }

        // 3. 生成描边图片
        if (maskSize > 0)
        {
            // The outline size is multiplied by the same scale so that it stays proportional once
            // onDraw scales the render back up.
            maskCache = BitmapUtils.createOutlineBitmap(renderBitmap, maskMode, maskSize * scale, maskGravity);
        }
        else
        {
            maskCache = null;
        }
    }

    @Override
    public void setContentSize(float width, float height)
    {
        // The base method is not called; the fields are set here so the render can be rebuilt
        // before remeasure runs.
        this.contentWidth = width;
        this.contentHeight = height;
        rebuildRender();
        remeasure();
    }

    public void setMaskBitmap(Bitmap bitmap)
    {
        this.maskBitmap = bitmap;
        rebuildRender();
        remeasure();
    }

    public void setReplace(String[] from, String[] to)
    {
        this.replaceFrom = from;
        this.replaceTo = to;
        rebuildRender();
        remeasure();
    }

    public void setMaskParams(int mode, float size, int gravity)
    {
        // setMask stores the fields first because rebuildRender reads maskMode, maskSize and
        // maskGravity.
        setMask(mode, size, gravity);
        rebuildRender();
        remeasure();
    }

    public void setSvgData(String svgData)
    {
        // Empty text is ignored and the current SVG is kept.
        if (TextUtils.isEmpty(svgData))
        {
            return;
        }
        this.svgData = svgData;

        // When no size can be parsed, the previous svgWidth and svgHeight are kept.
        int[] dimentions = BitmapUtils.parseSvgSize(svgData);
        if (dimentions != null)
        {
            svgWidth = dimentions[0];
            svgHeight = dimentions[1];
        }
        rebuildRender();
        remeasure();
    }

    public String getSvgData()
    {
        return svgData;
    }

    public int getSvgHeight()
    {
        return svgHeight;
    }

    public int getSvgWidth()
    {
        return svgWidth;
    }

    public Bitmap getMaskBitmap()
    {
        return maskBitmap;
    }

    public Bitmap getRenderBitmap()
    {
        return renderBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (renderBitmap == null)
        {
            return;
        }

        if (contentWidth <= 0 || contentHeight <= 0)
        {
            return;
        }

        Matrix matrix = new Matrix();
        // Scales the possibly capped render back up to the content size, then moves it past the
        // left and top margins.
        matrix.postScale(contentWidth / renderBitmap.getWidth(), contentHeight / renderBitmap.getHeight());
        // 偏移到扩展区域之内
        matrix.postTranslate(expandSize[0], expandSize[1]);
        canvas.drawBitmap(renderBitmap, matrix, paint);

        // 绘制遮罩
        if (maskCache != null && maskSize > 0)
        {
            // The outline uses the same matrix plus the mode shift, so it lines up with the
            // content.
            drawMask(canvas, maskCache, matrix, maskMode, maskSize);
        }
    }
}
