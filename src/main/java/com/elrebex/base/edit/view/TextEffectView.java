/*
 * Renders a text string as a styled view with several stacked effects. The text is wrapped into
 * rows or columns, or bent onto a circular arc, then drawn with shadow, stroke, solid, gradient or
 * texture fill, underline and reflection. Setters store a property and call remeasure.
 * getMeasureDimension then rebreaks mTextLines and, in path mode, derives the arc's radius or
 * angle before the inherited measuring runs. onDraw paints the optional background, then each
 * sub-layer from last to first, then one layer built from the view's current effect fields; every
 * pass ends in drawHorizontalText or drawVerticalText. All passes share one mTextPaint whose
 * style, colour, shader, mask filter, transfer mode or size a helper changes and then restores, so
 * draw order matters.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.bitmap.BitmapUtils;
import app.bitmap.TextLayoutUtil;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry comes from the inherited expandSize margins (left, top, right, bottom as
 * calculateExpandSize uses them), contentWidth and contentHeight; every draw method offsets by
 * expandSize plus mTextPadding to reach the content origin.
 */
public class TextEffectView extends LayerView
{
    private final String TAG = getClass().getName();

    /**
     * A layer with this style draws its stroke at twice its size before the fill, so the fill
     * covers the inner half; other styles draw a single-width stroke after the fill.
     */
    public final static int MASK_STYLE_STROKE = 1;

    private final int MODE_INNER = 0;
    private final int MODE_OUTER = 1;

    /**
     * Horizontal text wraps into rows that advance downward; vertical text wraps into columns that
     * advance from right to left.
     */
    public final static int TEXT_DRAW_HORIZONTAL = 100;
    public final static int TEXT_DRAW_VERTICAL = 101;

    /**
     * In horizontal layout these values shift each row along x. In vertical layout the same values
     * shift each column down along y: centre by half the spare height, right by all of it.
     */
    public final static int TEXT_ALIGNMENT_LEFT = 0;
    public final static int TEXT_ALIGNMENT_CENTER = 1;
    public final static int TEXT_ALIGNMENT_RIGHT = 2;

    //文字背景
    private TextBackground mTextBackground;
    //字体
    private Typeface mTextTypeface = null;
    //文字大小
    private float mTextSize;
    //文字间距
    private float mTextLetterSpacing = 0.0f;
    //行间距
    private float mTextLineSpacing = 1.0f;
    //字体加粗
    private boolean mTextBold = false;
    //字体倾斜
    private boolean mTextItalic = false;
    //字体下划线
    private boolean mTextUnderline = false;
    //字体排版方向，横向，竖向
    private int mTextOrientation = TEXT_DRAW_HORIZONTAL;
    //文字对齐方式
    private int mTextAlignment = TEXT_ALIGNMENT_LEFT;
    //文字内容
    private String mTextContent;
    //排列模式，跟排列模式相关的样式
    private int mDrawPathMode = DRAW_PATH_MODE_INVALID;
    /**
     * Signed arc radius in pixels. Zero draws path text on a straight line. Positive puts the
     * circle centre below the text so the text bows upward; negative puts the centre above so it
     * bows downward.
     */
    private float mDrawPathRadius = 0.f;
    /**
     * Signed arc angle in degrees; getMeasureDimension derives it from the radius, or the radius
     * from it, through the text's length.
     */
    private float mDrawPathCentralAngle = 0.f;
    //TextEffectlayer 排版格式化
    private float mFormatFactor = 1.f;
    /**
     * When true and mTextLines is already filled, getMeasureDimension keeps the existing row or
     * column breaks; the arc rebreak in path mode still runs.
     */
    private boolean mForbidFormat = false;

    /**
     * Wrapped rows or columns from the break helpers; onDraw draws nothing while it is empty, and
     * each rebreak replaces the list rather than editing it.
     */
    private List<String> mTextLines;
    /**
     * Shared by every glyph draw; its text size normally equals mTextSize, and helpers that change
     * it set it back before returning.
     */
    private TextPaint mTextPaint;
    /**
     * Paints only the text background rectangle.
     */
    private Paint mFillPaint;
    /**
     * Paints underlines; drawLine ignores its FILL style and uses the stroke width set for each
     * row.
     */
    private Paint mStrokePaint;
    //文字内边距
    private float[] mTextPadding = {0.0f, 0.0f};

    /**
     * Passed to the horizontal and arc line breakers on every wrap.
     */
    private float mBreakRatio = 0.8f;
    /**
     * Applied by setTextItalic; a negative skewX slants glyph tops toward the right.
     */
    private final static float ITALIC_SKEW = -0.14f;

    public TextEffectView(Context context)
    {
        this(context, null);
    }

    public TextEffectView(Context context, AttributeSet attributeSet)
    {
        this(context, attributeSet, 0);
    }

    /**
     * Creates the three paints with text starting black; mTextLines starts empty, so nothing is
     * drawn until a measure pass fills it.
     */
    public TextEffectView(Context context, AttributeSet attributeSet, int defStyle)
    {
        super(context, attributeSet, defStyle);

        mTextLines = new ArrayList<>();
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setDither(true);
        mTextPaint.setColor(Color.BLACK);

        mFillPaint = new Paint();
        mFillPaint.setAntiAlias(true);
        mFillPaint.setDither(true);

        mStrokePaint = new Paint();
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setDither(true);
        mStrokePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Height of a wrapped block: the measured height of all lines joined into one string, plus one
     * line step for every line after the first. Each step is mTextLineSpacing times the paint's
     * current size; using the paint size rather than mTextSize lets the binary searches measure at
     * trial sizes. Example: 3 lines at size 40 and spacing 1.5 add 2 × 60 = 120. Empty input gives
     * 0.
     */
    private float measureTextHeight(List<String> textLines)
    {
        if(textLines.isEmpty())
        {
            return 0;
        }

        //FIXME：暂时未处理字体间距
        String lineStr = "";
        for (int i = 0; i < textLines.size(); ++i)
        {
            lineStr += textLines.get(i);
        }

        //计算一行文字，最高字符的高度
        float textHeight = TextLayoutUtil.measureTextSize(lineStr, mTextPaint)[1];
        //行间距
        float lineSpacing = (textLines.size() - 1) * (mTextLineSpacing * mTextPaint.getTextSize());
        //计算多行文本高度
        return lineSpacing + textHeight;
    }

    /**
     * Width of a block of vertical columns: the widest character of all columns joined, plus one
     * column step per extra column, sized from the paint as in measureTextHeight. Empty input
     * gives 0.
     */
    private float measureTextWidth(List<String> textLines)
    {
        if(textLines.isEmpty())
        {
            return 0;
        }

        //FIXME：暂时未处理字体间距
        String lineStr = "";
        for (int i = 0; i < textLines.size(); ++i)
        {
            lineStr += textLines.get(i);
        }
        //计算一行文字最宽字符的宽度
        float textWidth = TextLayoutUtil.measureMaxCharWidth(lineStr, mTextPaint);
        //行间距
        float lineSpacing = (textLines.size() - 1) * (mTextLineSpacing * mTextPaint.getTextSize());
        //计算多行文本宽度
        return lineSpacing + textWidth;
    }

    /**
     * 绘制水平方向文字
     */
    private void drawHorizontalText(Canvas canvas, float paddingLeft, float paddingTop, int drawmode)
    {
        // Path mode hands the whole text to drawTextOnPath. Otherwise drawmode 0 draws the glyphs
        // and drawmode 1 draws only the underlines of the same rows, so both passes share start
        // positions. paddingLeft and paddingTop are added to every coordinate, which lets callers
        // draw into offscreen bitmaps by passing negative margins.
        if (DRAW_PATH_MODE_TEXT == mDrawPathMode)
        {
            drawTextOnPath(canvas, paddingLeft, paddingTop);
        }
        else
        {
            //每一行的最上面
            float lineTop = (Math.abs(mTextPaint.getFontMetrics().ascent) - TextLayoutUtil
                    .measureTextBounds(mTextContent, mTextPaint)[1]) + expandSize[1] + mTextPadding[1];
            //第一行情况
            float[] dim = TextLayoutUtil.measureLineEdges(mTextLines, mTextPaint);
            // lineTop is the baseline y of the first row: the font ascent less index 1 of the
            // content's bounds, plus the top margin and padding. Row i sits i × mTextLineSpacing ×
            // mTextSize lower, e.g. 60 px per row at size 40 and spacing 1.5. Empty rows are
            // skipped but keep their slot.
            for (int i = 0; i < mTextLines.size(); ++i)
            {
                //当前行最上面
                float curLineTop = lineTop + i * (mTextLineSpacing * mTextSize);
                String lineText = mTextLines.get(i);
                if (TextUtils.isEmpty(lineText))
                {
                    continue;
                }

                //对全角半角字符进行处理
                List<String> lineTextList = TextLayoutUtil.splitCharacters(lineText);
                if (lineTextList == null || lineTextList.isEmpty())
                {
                    continue;
                }

                //当前行文本
                String firstLetter = lineTextList.get(0);
                float firstLeft = TextLayoutUtil.measureTextBounds(firstLetter, mTextPaint)[0];
                // The line's visible width; centre and right alignment start the line at its first
                // glyph's ink.
                float lineWidth = TextLayoutUtil.measureLineInkWidth(lineTextList, mTextLetterSpacing * mTextSize, mTextPaint);

                //默认从左侧开始绘制文字（排除对齐因素）
                float textStartX = expandSize[0] - dim[0] + mTextPadding[0];
                // Alignment only shifts rows narrower than the content box; wider rows stay at the
                // left start. Example: contentWidth 300 and row width 200 shift the row by 50 px
                // when centred and 100 px when right-aligned, on top of the dim[0] - firstLeft
                // correction.
                if (contentWidth > lineWidth)
                {
                    //居中对齐
                    if (TEXT_ALIGNMENT_CENTER == mTextAlignment)
                    {
                        textStartX += dim[0] - firstLeft + (contentWidth - lineWidth) / 2.0f;
                    }
                    //右对齐
                    else if (TEXT_ALIGNMENT_RIGHT == mTextAlignment)
                    {
                        textStartX += dim[0] - firstLeft + (contentWidth - lineWidth);
                    }
                }

                // Glyphs are drawn one at a time so letter spacing can go between them. Each next
                // x is the previous x plus the previous glyph's advance plus mTextLetterSpacing ×
                // mTextSize, e.g. 4 px extra at spacing 0.1 and size 40. The y passed to drawText
                // is the baseline.
                if (0 == drawmode)
                {
                    //一个字符一个字符去绘制
                    //绘制第一个字符
                    firstLetter = lineTextList.get(0);
                    canvas.drawText(firstLetter, textStartX + paddingLeft, curLineTop + paddingTop, mTextPaint);
                    //绘制后面的字符
                    for (int j = 1; j < lineTextList.size(); ++j)
                    {
                        textStartX += (mTextPaint.measureText(lineTextList.get(j - 1)) + mTextLetterSpacing * mTextSize);
                        canvas.drawText(lineTextList.get(j) + "", textStartX + paddingLeft, curLineTop + paddingTop, mTextPaint);
                    }
                }
                else if (1 == drawmode)
                {
                    //绘制下划线
                    float dimen = 0.0f;
                    // Underline length is the sum of advances plus one letter gap between each
                    // pair of glyphs, matching where the glyph loop ends.
                    for (int j = 0; j < lineTextList.size(); ++j)
                    {
                        dimen += mTextPaint.measureText(lineTextList.get(j));
                    }
                    //字体间距
                    dimen += ((lineTextList.size() - 1) * (mTextLetterSpacing * mTextSize));
                    // Thickness scales with mTextSize, e.g. 2 px at size 44, and is 30 percent
                    // thicker for bold; the line sits 0.2 × mTextSize below the baseline.
                    float curdimen = mTextSize / 22;
                    if(mTextBold)
                    {
                        curdimen *= 1.3f;
                    }
                    mStrokePaint.setStrokeWidth(curdimen);
                    canvas.drawLine(textStartX + paddingLeft,
                            mTextSize * 0.2f + (curLineTop + paddingTop),
                            textStartX + dimen + paddingLeft,
                            mTextSize * 0.2f + (curLineTop + paddingTop),
                            mStrokePaint);
                }
            }
        }
    }

    private void drawTextBackground(Canvas canvas)
    {
        // The rectangle spans the content box grown by the background's own paddings on each side,
        // measured back from the expandSize margins.
        float bgLeft = expandSize[0] - mTextBackground.paddingLeft;
        float bgTop = expandSize[1] - mTextBackground.paddingTop;
        float bgRight = bgLeft + (contentWidth + mTextBackground.paddingLeft + mTextBackground.paddingRight);
        float bgBottom = bgTop + (contentHeight + mTextBackground.paddingTop + mTextBackground.paddingBottom);

        //纯色填充
        if (TextBackground.FILL_STYLE_SOLID == mTextBackground.fillType && null != mTextBackground.gradientColors && mTextBackground.gradientColors.length >= 1)
        {
            // Solid fill uses only the first colour. Nothing is drawn for a solid background with
            // null or empty colours, a linear one whose colours and positions differ in length, or
            // any other fill type.
            mFillPaint.setColor(mTextBackground.gradientColors[0]);
            canvas.drawRect(bgLeft, bgTop, bgRight, bgBottom, mFillPaint);
        }
        else if (TextBackground.FILL_STYLE_LINEAR == mTextBackground.fillType && null != mTextBackground.gradientColors && null != mTextBackground.gradientPositions && mTextBackground.gradientColors.length == mTextBackground.gradientPositions.length)
        {
            // The helper gives start and end points relative to a box of the rectangle's size,
            // truncated to whole pixels; adding the rectangle's origin places them on the canvas.
            float coors[] = CanvasColour.getGradientCoordinates((int) (bgRight - bgLeft), (int) (bgBottom - bgTop), mTextBackground.gradientAngle);
            coors[0] += bgLeft;
            coors[1] += bgTop;
            coors[2] += bgLeft;
            coors[3] += bgTop;
            LinearGradient linearGradient = new LinearGradient(coors[0], coors[1], coors[2], coors[3], mTextBackground.gradientColors, mTextBackground.gradientPositions, Shader.TileMode.CLAMP);
            mFillPaint.setShader(linearGradient);
            canvas.drawRect(bgLeft, bgTop, bgRight, bgBottom, mFillPaint);
            // The shader is removed so later solid backgrounds drawn with this paint take their
            // colour again.
            mFillPaint.setShader(null);
        }
    }

    /**
     * Draws one effect pass in a fixed order: shadow, an under-stroke for stroke-style layers, the
     * fill, an outer stroke for other styles, underline, then reflection. Later steps paint over
     * earlier ones, so reordering changes what shows. A shadow set on mTextPaint lasts only
     * through the fill.
     */
    private void drawEffectLayer(Canvas canvas, TextEffectLayer layer)
    {
        //绘制阴影
        if (0 <= layer.radius)
        {
            // From API 24 on, an untextured layer uses the paint's shadow layer, unless it has a
            // gradient fill or a stroke-style outline. Those layers, texture-filled layers and
            // older platforms render the shadow through drawBlurShadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && (-1 == layer.resId || layer.bitmap == null))
            {
                //渐变填充或加粗描边时使用模糊位图绘制阴影
                if (1 == layer.type && layer.colors != null && layer.radii != null && layer.colors.length == layer.radii.length)
                {
                    drawBlurShadow(canvas, layer.paddingLeft, layer.paddingTop, layer.radius, layer.offsetX, layer.offsetY, layer.mode);
                }
                else if (MASK_STYLE_STROKE != layer.style || !(0 < layer.size))
                {
                    // setShadowLayer removes the shadow when the radius is 0, so 0.01 keeps a
                    // hard-edged shadow; layer.mode is passed as the shadow colour.
                    mTextPaint.setShadowLayer(0 == layer.radius ? 0.01f : layer.radius, layer.offsetX, layer.offsetY, layer.mode);
                }
                else
                {
                    drawBlurShadow(canvas, layer.paddingLeft, layer.paddingTop, layer.radius, layer.offsetX, layer.offsetY, layer.mode);
                }
            }
            else
            {
                drawBlurShadow(canvas, layer.paddingLeft, layer.paddingTop, layer.radius, layer.offsetX, layer.offsetY, layer.mode);
            }
        }

        //STYLE_STROKE text 样式
        if (MASK_STYLE_STROKE == layer.style)
        {
            if (0 < layer.size)
            {
                // A stroke is centred on the glyph outline. Doubling the width and letting the
                // fill cover the inner half leaves exactly layer.size outside: size 3 gives a
                // width-6 stroke with 3 px showing. layer.gravity is passed as the stroke colour.
                drawStrokeText(canvas, layer.paddingLeft, layer.paddingTop, layer.size * 2, layer.gravity);
            }
        }

        //纹理填充
        if (-1 != layer.resId && null != layer.bitmap)
        {
            // Fill choice: a texture wins when both resId and bitmap are set. Next comes a
            // gradient whose colour and stop arrays match in length. Otherwise the text is drawn
            // plain.
            drawBitmapFill(canvas, layer.paddingLeft, layer.paddingTop, layer.resId, layer.bitmap);
        }
        //渐变填充
        else if (1 == layer.type && layer.colors != null && layer.radii != null && layer.colors.length == layer.radii.length)
        {
            drawGradientText(canvas, layer.paddingLeft, layer.paddingTop, layer.colors, layer.radii, layer.width);
        }
        else
        {
            //纯色填充
            if (0 == layer.type && layer.colors != null && layer.colors.length >= 1)
            {
                // Only a solid layer with at least one colour sets the text colour; otherwise the
                // paint keeps the colour left by an earlier pass.
                mTextPaint.setColor(layer.colors[0]);
            }
            //横向排版
            if (TEXT_DRAW_HORIZONTAL == mTextOrientation)
            {
                drawHorizontalText(canvas, layer.paddingLeft, layer.paddingTop, 0);
            }
            //竖向排版
            else if (TEXT_DRAW_VERTICAL == mTextOrientation)
            {
                drawVerticalText(canvas, layer.paddingLeft, layer.paddingTop);
            }
        }

        // Clearing here keeps the shadow off the outer stroke and off later passes that share this
        // paint.
        mTextPaint.clearShadowLayer();

        if (MASK_STYLE_STROKE != layer.style)
        {
            //绘制外描边
            if (0 < layer.size)
            {
                // A single-width stroke drawn over the fill, so half of it covers the glyph edges.
                drawStrokeText(canvas, layer.paddingLeft, layer.paddingTop, layer.size, layer.gravity);
            }
        }

        if (mTextUnderline && TEXT_DRAW_HORIZONTAL == mTextOrientation)
        {
            // The underline takes the layer's first colour, or black when it has none; underlines
            // and reflections are only drawn for horizontal text.
            mStrokePaint.setColor(Color.BLACK);
            if (null != layer.colors && layer.colors.length > 0)
            {
                mStrokePaint.setColor(layer.colors[0]);
            }
            drawHorizontalText(canvas, layer.paddingLeft, layer.paddingTop, 1);
        }

        if (0 < layer.scale && TEXT_DRAW_HORIZONTAL == mTextOrientation)
        {
            // layer.spread becomes the gap below the content, and layer.alpha and layer.scale go
            // to the fade helper in that order.
            drawTextReflection(canvas, layer.paddingLeft, layer.paddingTop, layer.spread, layer.alpha, layer.scale);
        }
    }

    /**
     * 绘制渐变文字
     */
    private void drawGradientText(Canvas canvas, float paddingLeft, float paddingTop, int[] colors, float[] radii, float gradientAngle)
    {
        //绘制渐变颜色
        //设置渐变
        float[] coors = CanvasColour.getGradientCoordinates((int) contentWidth, (int) contentHeight, gradientAngle);
        // Gradient end points come from a box the size of the content, truncated to whole pixels,
        // then shifted by the left and top margins so the gradient spans the content box.
        coors[0] += expandSize[0];
        coors[1] += expandSize[1];
        coors[2] += expandSize[0];
        coors[3] += expandSize[1];
        LinearGradient linearGradient = new LinearGradient(coors[0], coors[1], coors[2], coors[3], colors, radii, Shader.TileMode.CLAMP);
        mTextPaint.setShader(linearGradient);
        if (TEXT_DRAW_HORIZONTAL == mTextOrientation)
        {
            drawHorizontalText(canvas, paddingLeft, paddingTop, 0);
        }
        else if (TEXT_DRAW_VERTICAL == mTextOrientation)
        {
            drawVerticalText(canvas, paddingLeft, paddingTop);
        }
        // The shader is removed so later solid-text passes are not tinted by this gradient.
        mTextPaint.setShader(null);
    }

    /**
     * Places characters one by one along a straight line or a circular arc. Each character's
     * offset along the path is the previous offset plus the previous glyph's advance plus the
     * letter gap.
     */
    private void drawTextOnPath(Canvas canvas, float paddingLeft, float paddingTop)
    {
        float textSize[] = TextLayoutUtil.measureTextSize(mTextContent, mTextPaint);
        float[] dim = TextLayoutUtil.measureTextBounds(mTextContent, mTextPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();

        //半径为0时沿直线绘制
        if (0 == mDrawPathRadius)
        {
            // With radius 0 the whole content is one straight path, ignoring row breaks. Its
            // length is the text width plus one letter gap per character, centred in the content
            // box: a 300 px path in a 400 px box starts 50 px in.
            List<String> textList = TextLayoutUtil.splitCharacters(mTextContent);
            if (textList.isEmpty())
            {
                return;
            }
            //文字总长
            float pathLeft = textSize[0] + textList.size() * (mTextLetterSpacing * mTextSize);
            float pathStartX = expandSize[0] + mTextPadding[0] + (contentWidth / 2.f) - pathLeft / 2.f;
            // The path's y is the top margin and padding plus index 1 of the text size, less the
            // amount the descent exceeds bounds index 3; drawTextOnPath puts each glyph's baseline
            // on this line.
            float pathTopY = expandSize[1] + mTextPadding[1] + (textSize[1] - (Math.abs(fm.descent) - dim[3]));

            Path path = new Path();
            path.moveTo(pathStartX, pathTopY);
            path.lineTo(pathStartX + pathLeft, pathTopY);

            // The start offset adds half a letter gap and subtracts bounds index 0 of the whole
            // content.
            float textStartX = paddingLeft + (mTextLetterSpacing * mTextSize / 2.f) - dim[0];
            // The path carries no padding; paddingLeft is in the start offset and paddingTop is
            // passed as the vertical offset.
            canvas.drawTextOnPath(textList.get(0) + "", path, textStartX, paddingTop, mTextPaint);
            //绘制后面的字符
            for (int j = 1; j < textList.size(); ++j)
            {
                textStartX += (mTextPaint.measureText(textList.get(j - 1)) + mTextLetterSpacing * mTextSize);
                canvas.drawTextOnPath(textList.get(j) + "", path, textStartX, paddingTop, mTextPaint);
            }
        }
        //画圆曲线
        else
        {
            //半径
            float radius = Math.abs(mDrawPathRadius);
            //中心点
            float centerX = expandSize[0] + mTextPadding[0] + contentWidth / 2.0f;
            // centerX is the content box centre. For a positive radius the centre lies one radius
            // below the first row's path line, so the arc's top passes through that line. For a
            // negative radius it lies one radius above the matching line measured up from the
            // content bottom.
            float centerY;
            //半径方向向上
            if (mDrawPathRadius > 0.0f)
            {
                //中心点在第一行文字Path的中心点
                centerY = expandSize[1] + mTextPadding[1] + (textSize[1] - (Math.abs(fm.descent) - dim[3])) + radius;
            }
            else
            {
                centerY = expandSize[1] + mTextPadding[1] + contentHeight - (textSize[1] - (Math.abs(fm.descent) - dim[3])) - radius;
            }
            //按行绘制曲线文字
            for (int i = 0; i < mTextLines.size(); ++i)
            {
                String lineText = mTextLines.get(i);
                if (TextUtils.isEmpty(lineText))
                {
                    continue;
                }
                //对全角半角字符进行处理
                List<String> lineTextList = TextLayoutUtil.splitCharacters(lineText);
                if (lineTextList == null || lineTextList.isEmpty())
                {
                    continue;
                }
                // The arc angle folded into the range 0 up to under 360, used only for the start
                // of the multi-row ring.
                float angle1 = Math.abs(mDrawPathCentralAngle) % 360.f;
                // Each row builds its own path, but every row uses the same centre and radius.
                Path path = new Path();
                //只有一行且为一段的曲线路径直接用文字中心点画弧
                if (1 == mTextLines.size())
                {
                    //1.是否闭合，如果是闭合的，闭合的角度为180.f
                    float closeAngle = Math.min(360.f, Math.abs(mDrawPathCentralAngle));
                    //2.确定起始角度，即圆心与椭圆线相接的点的角度
                    float sweepAngle;
                    //正半径表示画圆的方向向上掉文字，弧顶在圆心的上方，文字向下
                    if (mDrawPathRadius > 0.f)
                    {
                        // addArc measures angles clockwise from the 3 o'clock direction, so 270 is
                        // the top, and the start centres the sweep there. A 90 degree arc starts
                        // at 180 + 45 = 225 and ends at 315; a 360 degree arc starts at 180.
                        sweepAngle = 180.f + ((180.f - closeAngle) / 2.f);
                    }
                    //负半径，代表画圆的方向向下掉文字，画弧的弧顶在圆心的下方，文字向上
                    else
                    {
                        // Mirror case centred on 90, the bottom. A 90 degree arc starts at 135 and
                        // sweeps -90 to 45, so the path still runs left to right.
                        sweepAngle = 180.f - ((180.f - closeAngle) / 2.f);
                    }

                    //椭圆的外接矩形
                    //3.是否是正半径绘制
                    if (mDrawPathRadius > 0.f)
                    {
                        path.addArc(centerX - radius, centerY - radius, centerX + radius, centerY + radius, sweepAngle, closeAngle);
                    }
                    //4.负半径的闭合范围
                    else
                    {
                        path.addArc(centerX - radius, centerY - radius, centerX + radius, centerY + radius, sweepAngle, -closeAngle);
                    }
                }
                //多行曲线半径都为一条的
                else if (mTextLines.size() > 1)
                {
                    //只要围成一个环就行
                    float closeAngle = 359.9f;
                    // With several rows the path is a 359.9 degree ring starting at (180 - angle1)
                    // / 2, e.g. 40 for a 100 degree text. The start is negated and the sweep
                    // reversed for a negative radius.
                    float sweepAngle = mDrawPathRadius > 0.f ? (180.f - angle1) / 2.f : -(180.f - angle1) / 2.f;

                    //椭圆的外接矩形
                    path.addArc(centerX - radius, centerY - radius, centerX + radius, centerY + radius, sweepAngle, mDrawPathRadius > 0.f ? closeAngle : -closeAngle);
                }

                // Same start offset as the straight case; the vertical offset is paddingTop unless
                // the radius is negative.
                float startX = paddingLeft + (mTextLetterSpacing * mTextSize / 2.f) - dim[0];
                float startY = paddingTop;
                if (mDrawPathRadius < 0.f)
                {
                    startY = textSize[1] - (Math.abs(fm.descent) - dim[3]) * 2 + paddingTop;
                }
                if (!path.isEmpty())
                {
                    canvas.drawTextOnPath(lineTextList.get(0) + "", path, startX, startY, mTextPaint);
                    //绘制后面的字符
                    for (int j = 1; j < lineTextList.size(); ++j)
                    {
                        startX += (mTextPaint.measureText(lineTextList.get(j - 1)) + mTextLetterSpacing * mTextSize);
                        canvas.drawTextOnPath(lineTextList.get(j) + "", path, startX, startY, mTextPaint);
                    }
                }
            }
        }
    }

    /**
     * Draws the horizontal text into an offscreen bitmap the size of the content box plus half a
     * text size of width, with margins cancelled. It then draws the faded copy from BitmapUtils x
     * pixels below the content's bottom edge; a null copy draws nothing. Bitmap.createBitmap
     * throws if a size truncates to 0, so contentHeight must be at least 1.
     */
    private void drawTextReflection(Canvas canvas, float paddingLeft, float paddingTop, float x, float drawmode, float scale)
    {
        Bitmap content = Bitmap.createBitmap((int) (contentWidth + mTextSize / 2), (int) contentHeight, Bitmap.Config.ARGB_8888);
        Canvas textCanvas = new Canvas(content);
        drawHorizontalText(textCanvas, -expandSize[0], -expandSize[1], 0);

        Bitmap reflection = BitmapUtils.createFadeReflection(content, drawmode, scale);
        if (null != reflection)
        {
            canvas.drawBitmap(reflection, paddingLeft + expandSize[0], paddingTop + expandSize[1] + contentHeight + x, mTextPaint);
        }
    }

    /**
     * Draws the text blurred in the shadow colour into an offscreen bitmap, then composites it at
     * the shadow offset. The bitmap is the content box grown by one text size plus twice the blur
     * radius. The text starts radius pixels in from the top-left so the blur is not cut off on
     * those sides.
     */
    private void drawBlurShadow(Canvas canvas, float paddingLeft, float paddingTop, float layerRadius, float shadowOffsetX, float shadowOffsetY, int shadowColor)
    {
        //创建文字位图，适当做扩张
        Bitmap shadowBitmap = Bitmap.createBitmap((int) (contentWidth + mTextSize + 2.f * layerRadius), (int) (contentHeight + mTextSize + 2.f * layerRadius), Bitmap.Config.ARGB_8888);
        Canvas shadowCanvas = new Canvas(shadowBitmap);
        // BlurMaskFilter needs a radius above 0, so a 0 radius becomes 0.01.
        mTextPaint.setMaskFilter(new BlurMaskFilter(0 == layerRadius ? 0.01f : layerRadius, BlurMaskFilter.Blur.NORMAL));
        //保存原文字颜色
        int curTextColor = mTextPaint.getColor();
        mTextPaint.setColor(shadowColor);
        if (TEXT_DRAW_HORIZONTAL == mTextOrientation)
        {
            drawHorizontalText(shadowCanvas, -expandSize[0] - mTextPadding[0] + layerRadius, -expandSize[1] - mTextPadding[1] + layerRadius, 0);
        }
        else if (TEXT_DRAW_VERTICAL == mTextOrientation)
        {
            drawVerticalText(shadowCanvas, -expandSize[0] - mTextPadding[0] + layerRadius, -expandSize[1] - mTextPadding[1] + layerRadius);
        }
        // Mask filter and colour are restored before any later draw uses mTextPaint, including the
        // bitmap draw below.
        mTextPaint.setMaskFilter(null);
        //恢复原文字颜色
        mTextPaint.setColor(curTextColor);

        //缩放图片
        float factor = 1.0f;
        // Bitmaps over 2000 px on a side are shrunk to fit, and the matrix scales them back up.
        // Example: 4000 × 1000 gets factor 0.5, becomes 2000 × 500 and is drawn at scale 2.
        if (shadowBitmap.getWidth() > 2000 || shadowBitmap.getHeight() > 2000)
        {
            factor = 2000.f / Math.max(shadowBitmap.getWidth(), shadowBitmap.getHeight());
            shadowBitmap = ImageUtil.scaleBitmap(shadowBitmap, factor, factor);
        }
        //绘制缩放后的图片
        Matrix matrix = new Matrix();
        matrix.postScale(1.0f / factor, 1.0f / factor);
        // The translation adds back the caller's padding, margins and text padding removed for
        // offscreen drawing, adds the shadow offset, and subtracts the blur inset.
        matrix.postTranslate(paddingLeft + shadowOffsetX - layerRadius + expandSize[0] + mTextPadding[0], paddingTop + shadowOffsetY - layerRadius + expandSize[1] + mTextPadding[1]);
        canvas.drawBitmap(shadowBitmap, matrix, mTextPaint);
    }

    /**
     * Draws the text outlined with the given width and colour. Afterwards the paint returns to
     * FILL, width 0 and its previous colour, the state the plain fill draws rely on since they
     * never set a style.
     */
    private void drawStrokeText(Canvas canvas, float paddingLeft, float paddingTop, float layerSize, int layerColor)
    {
        //设置空心文字
        mTextPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setStrokeWidth(layerSize);

        int curColor = mTextPaint.getColor();
        mTextPaint.setColor(layerColor);

        if (TEXT_DRAW_HORIZONTAL == mTextOrientation)
        {
            drawHorizontalText(canvas, paddingLeft, paddingTop, 0);
        }
        else if (TEXT_DRAW_VERTICAL == mTextOrientation)
        {
            drawVerticalText(canvas, paddingLeft, paddingTop);
        }

        //恢复实心文字
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeWidth(0);

        mTextPaint.setColor(curColor);
    }

    /**
     * Fills the text with a texture. The text is first drawn into an offscreen bitmap as a mask,
     * then the texture is drawn over it with SRC_IN so it shows only where the text has coverage.
     * extraType 1 stretches the texture, 0 tiles it, and any other value leaves plain text in the
     * mask bitmap.
     */
    private void drawBitmapFill(Canvas canvas, float paddingLeft, float paddingTop, int extraType, Bitmap extraBitmap)
    {
        Bitmap fillBitmap = Bitmap.createBitmap((int) (contentWidth + mTextSize), (int) (contentHeight + mTextSize), Bitmap.Config.ARGB_8888);
        Canvas fillCanvas = new Canvas(fillBitmap);
        //绘制文字作为渲染模版
        if (TEXT_DRAW_HORIZONTAL == mTextOrientation)
        {
            drawHorizontalText(fillCanvas, -expandSize[0] - mTextPadding[0], -expandSize[1] - mTextPadding[1], 0);
        }
        else if (TEXT_DRAW_VERTICAL == mTextOrientation)
        {
            drawVerticalText(fillCanvas, -expandSize[0] - mTextPadding[0], -expandSize[1] - mTextPadding[1]);
        }
        // SRC_IN keeps the mask's coverage and takes colour from the texture, so the mask has to
        // be drawn before this mode is set.
        mTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //拉伸填充
        if (1 == extraType)
        {
            // Stretch uses the larger of the two axis scales so the texture covers the whole
            // content box, centred on it. Example: content 300 × 100 with a 100 × 100 texture
            // gives scale 3, a 300 × 300 image and dy = -100.
            float scale = contentWidth / extraBitmap.getWidth();
            if (scale < contentHeight / extraBitmap.getHeight())
            {
                scale = contentHeight / extraBitmap.getHeight();
            }
            float dx = (contentWidth - (extraBitmap.getWidth() * scale)) / 2;
            float dy = (contentHeight - (extraBitmap.getHeight() * scale)) / 2;

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate(dx, dy);

            fillCanvas.drawBitmap(extraBitmap, matrix, mTextPaint);
        }
        //重复填充
        else if (0 == extraType)
        {
            // Tiling first fills a bitmap the mask's size with a repeating BitmapShader, then
            // composites it with SRC_IN, so tiles start at the mask's top-left.
            Bitmap repeatBitmap = Bitmap.createBitmap(fillCanvas.getWidth(), fillCanvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas repeatCanvas = new Canvas(repeatBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            Shader shader = new BitmapShader(extraBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

            RectF rectF = new RectF(0, 0, fillCanvas.getWidth(), fillCanvas.getHeight());
            paint.setShader(shader);
            repeatCanvas.drawRect(rectF, paint);
            paint.setShader(null);
            fillCanvas.drawBitmap(repeatBitmap, 0.0f, 0.0f, mTextPaint);
        }
        // The transfer mode is cleared before the final draw so the filled text composites
        // normally onto the view canvas.
        mTextPaint.setXfermode(null);

        //控制位图最大边为2000
        float factor = 1.0f;
        // Same 2000 px cap and inverse scale as drawBlurShadow.
        if (fillBitmap.getWidth() > 2000 || fillBitmap.getHeight() > 2000)
        {
            factor = 2000.f / Math.max(fillBitmap.getWidth(), fillBitmap.getHeight());
            fillBitmap = ImageUtil.scaleBitmap(fillBitmap, factor, factor);
        }
        Matrix matrix = new Matrix();
        matrix.postScale(1.0f / factor, 1.0f / factor);
        //绘制缩放后的图片
        matrix.postTranslate(paddingLeft + expandSize[0] + mTextPadding[0], paddingTop + expandSize[1] + mTextPadding[1]);
        canvas.drawBitmap(fillBitmap, matrix, mTextPaint);
    }

    /**
     * 绘制竖直方向文字
     */
    private void drawVerticalText(Canvas canvas, float paddingLeft, float paddingTop)
    {
        // Path mode is shared with horizontal text. Otherwise column i's left x starts at
        // contentWidth minus the widest character and moves left one step of mTextLineSpacing ×
        // mTextSize per column, plus the left margin. In this layout mTextPadding index 1 insets
        // columns from the right, and index 0 insets characters from the top.
        if (DRAW_PATH_MODE_TEXT == mDrawPathMode)
        {
            drawTextOnPath(canvas, paddingLeft, paddingTop);
        }
        else
        {
            //单字符宽度
            float charWidth = TextLayoutUtil.measureMaxCharWidth(mTextContent, mTextPaint);
            //多行文本高度
            float charHeight = TextLayoutUtil.measureTextSize(mTextContent, mTextPaint)[1];
            //精确文本边框
            float[] dim = TextLayoutUtil.measureColumnEdges(mTextLines, mTextPaint);
            //绘制竖直方向文字
            for (int i = 0; i < mTextLines.size(); ++i)
            {
                String lineText = mTextLines.get(i);
                if (TextUtils.isEmpty(lineText))
                {
                    continue;
                }

                //对全角半角字符进行处理
                List<String> lineTextList = TextLayoutUtil.splitCharacters(lineText);

                if (lineTextList == null || lineTextList.isEmpty())
                {
                    continue;
                }

                //当前行最左边的x坐标
                float curColumnLeft = (contentWidth - charWidth);
                //当前竖向的左侧到内容边框的距离
                curColumnLeft -= (i * (mTextLineSpacing * mTextSize));
                curColumnLeft += expandSize[0];
                curColumnLeft -= mTextPadding[1];
                //修复全角半角字符区别
                curColumnLeft -= TextLayoutUtil.measureCharOffset(lineText, mTextPaint)[0];

                //当前行的总高度
                float lineTotalHeight = (lineTextList.size() - 1) * ((mTextSize + mTextLetterSpacing * mTextSize)) + charHeight;
                //当前行最上面y坐标
                float curColumnTop = Math.abs(mTextPaint.getFontMetrics().ascent) - dim[0] + expandSize[1]
                        + mTextPadding[0];

                //居中对齐时重新计算第一个字的位置
                if (contentHeight > lineTotalHeight)
                {
                    //居中对齐
                    if (TEXT_ALIGNMENT_CENTER == mTextAlignment)
                    {
                        curColumnTop += ((contentHeight - lineTotalHeight) / 2.0f);
                    }
                    //右对齐
                    else if (TEXT_ALIGNMENT_RIGHT == mTextAlignment)
                    {
                        curColumnTop += (contentHeight - lineTotalHeight);
                    }
                }

                // Characters step down by mTextSize plus the letter gap, e.g. 50 px at size 40 and
                // letter spacing 0.25. The column height used for alignment is that step times one
                // less than the count, plus the measured character height.
                for (int j = 0; j < lineTextList.size(); ++j)
                {
                    float curCharTop = j * (mTextSize + mTextLetterSpacing * mTextSize) + curColumnTop;
                    canvas.drawText(lineTextList.get(j), curColumnLeft + paddingLeft, curCharTop + paddingTop, mTextPaint);
                }
            }
        }
    }

    /**
     * 根据一个期望的高度，二分法快速计算出合适的字体大小 (desire模式)
     */
    private float findTextSizeForHeight(float minTextSize, float maxTextSize, float textViewWidth, float textViewHeight)
    {
        // 无解 (因为找不到一个合适的字体大小符合条件,直接返回无效值)
        if (minTextSize > maxTextSize)
        {
            // Binary search on text size. Each call sets mTextPaint to the midpoint, measures the
            // wrapped height at textViewWidth with measureWrappedWidth, and keeps the half that
            // still brackets textViewHeight. The paint is left at the last trial size, so callers
            // must restore it; an inverted range returns 0.
            return 0;
        }
        // 最优解
        else if (maxTextSize - minTextSize < 1.0f)
        {
            // Stops once the range is under 1 px and returns its lower end; a range of 100 needs
            // about 7 halvings. Example: 20 to 60 tries 40, and if that block is shorter than
            // wanted the search continues on 40 to 60.
            return minTextSize;
        }

        //取适中的字体大小预计算
        float targetTextSize = (minTextSize + maxTextSize) / 2;
        //取字体预计算
        mTextPaint.setTextSize(targetTextSize);

        //检测预计算的字体大小
        float tempTextHeight = measureWrappedWidth(textViewWidth);
        //根据上面的验证结果,移动字体大小验证的指针或者直接返回,得到字体大小
        if (tempTextHeight == textViewHeight)
        {
            // An exact float match is rare; the search usually ends through the range test.
            return targetTextSize;
        }
        else if (tempTextHeight < textViewHeight)
        {
            return findTextSizeForHeight(targetTextSize, maxTextSize, textViewWidth, textViewHeight);
        }
        else
        {
            return findTextSizeForHeight(minTextSize, targetTextSize, textViewWidth, textViewHeight);
        }
    }

    /**
     * 根据一个期望的宽度,使用二分法快速计算出合适的字体大小 (desire模式)
     */
    private float findTextSizeForWidth(float minTextSize, float maxTextSize, float textViewHeight, float textViewWidth)
    {
        // 无解 (因为找不到一个合适的字体大小符合条件,直接返回无效值)
        if (minTextSize > maxTextSize)
        {
            // Same search for columns: measureWrappedHeight breaks the text into columns limited
            // by textViewWidth, and the block width it returns is compared with textViewHeight.
            // The paint is left at the last trial size.
            return 0;
        }
        // 最优解
        else if (maxTextSize - minTextSize < 1.0f)
        {
            return minTextSize;
        }

        //取适中的字体大小预计算
        float targetTextSize = (minTextSize + maxTextSize) / 2;
        //取预计算的字体大小进行测试
        mTextPaint.setTextSize(targetTextSize);

        //检测预计算的字体大小
        float tempTextWidth = measureWrappedHeight(textViewWidth);
        //根据上面的验证结果,移动字体大小验证的指针或者直接返回,得到字体大小
        if (tempTextWidth == textViewHeight)
        {
            return targetTextSize;
        }
        else if (tempTextWidth < textViewHeight)
        {
            return findTextSizeForWidth(targetTextSize, maxTextSize, textViewHeight, textViewWidth);
        }
        else
        {
            return findTextSizeForWidth(minTextSize, targetTextSize, textViewHeight, textViewWidth);
        }
    }

    /**
     * Returns width and height of the text bent onto an arc of the given angle in degrees. The arc
     * length is the same as in getMeasureDimension: text width plus one letter gap per character.
     * Angle 0 gives the straight size; empty content gives 0 by 0.
     */
    public float[] measurePathTextBounds(float angle)
    {
        float height = 0;
        float width = 0;
        if (!TextUtils.isEmpty(mTextContent))
        {
            List<String> textList = TextLayoutUtil.splitCharacters(mTextContent);
            if (!textList.isEmpty())
            {
                float textSize[] = TextLayoutUtil.measureTextSize(mTextContent, mTextPaint);
                float[] dim = TextLayoutUtil.measureTextBounds(mTextContent, mTextPaint);
                Paint.FontMetrics fm = mTextPaint.getFontMetrics();
                //总长
                width = textSize[0] + textList.size() * (mTextLetterSpacing * mTextSize);
                if (0.f == angle)
                {
                    height = textSize[1];
                }
                else
                {
                    //半径
                    float radius = (float) (width * 180.0f / (Math.abs(angle) * Math.PI)) + textSize[1] - (Math.abs(fm.descent) - dim[3]);
                    //角度大于360度时
                    if (Math.abs(angle) >= 360.f)
                    {
                        // The radius is length × 180 / (|angle| × π) plus the text height less the
                        // descent term, so 314 px over 180 degrees gives about 100 plus that
                        // height. At 360 degrees or more the bounds are a square of the diameter.
                        width = radius * 2.0f;
                        height = width;
                    }
                    else if (Math.abs(angle) >= 180)
                    {
                        // From 180 up to 360 the width is the diameter, and the height is the
                        // radius plus the cosine of half the missing angle times the radius; 270
                        // degrees gives about 1.71 × radius.
                        height = (float) (radius + Math.cos((360 - Math.abs(angle)) / 2.0f * Math.PI / 180) * radius);
                        width = radius * 2.0f;
                    }
                    else
                    {
                        // Below 180 the width is the chord 2 × r × sin(a/2) and the height is r -
                        // (r - textHeight) × cos(a/2). Example: a = 90, r = 100 and text height 20
                        // give width 141.4 and height 43.4.
                        width = (float) (radius * 2.0f * Math.sin((Math.abs(angle) / 2.0f) * Math.PI / 180));
                        height = (float) (radius - (radius - textSize[1]) * Math.cos((Math.abs(angle) / 2.0f) * Math.PI / 180));
                    }
                }
            }
        }
        return new float[]{width, height};
    }

    /**
     * Finds a text size at which the text, wrapped to textViewWidth, is textViewHeight tall. It
     * measures once at mTextSize and scales by the ratio to set one end of the search range,
     * keeping mTextSize as the other. Example: at size 40, a 200 px block for a 100 px target
     * searches 20 to 40, and a 50 px block searches 40 to 80. The result is returned, not applied.
     */
    public float fitTextSizeByWidth(float textViewWidth, float textViewHeight)
    {
        float minTextSize = mTextSize;

        float targetWidth = measureWrappedWidth(textViewWidth);

        if (targetWidth > 0 && targetWidth != textViewHeight)
        {
            // 确定二分查找的字体大小范围
            float maxTextSize;
            if (targetWidth > textViewHeight)
            {
                maxTextSize = minTextSize;
                minTextSize = textViewHeight / targetWidth * minTextSize;
            }
            else
            {
                maxTextSize = textViewHeight / targetWidth * minTextSize;
            }

            minTextSize = findTextSizeForHeight(minTextSize, maxTextSize, textViewWidth, textViewHeight);
        }

        //恢复原字体大小
        mTextPaint.setTextSize(mTextSize);
        return minTextSize;
    }

    /**
     * Height of the text wrapped horizontally at the given width. Text size and width are both
     * scaled by mFormatFactor for breaking only; the rows are then measured at the unscaled paint
     * size. Empty content returns 0.
     */
    public float measureWrappedWidth(float textViewWidth)
    {
        if (TextUtils.isEmpty(mTextContent))
        {
            return 0;
        }

        float originTextSize = mTextPaint.getTextSize();
        mTextPaint.setTextSize(mFormatFactor * originTextSize);

        //测量换行文字
        List<String> lineInfoList = TextLayoutUtil.breakHorizontalLines(mTextContent, textViewWidth * mFormatFactor, mTextLetterSpacing, mBreakRatio, mTextPaint);
        mTextPaint.setTextSize(originTextSize);
        return measureTextHeight(lineInfoList);
    }

    /**
     * Column form of fitTextSizeByWidth: columns limited by textViewWidth, block width matched to
     * textViewHeight, with the same ratio bracket. The paint is reset to mTextSize, and mTextSize
     * is returned unchanged when the content is empty or already matches.
     */
    public float fitTextSizeByHeight(float textViewHeight, float textViewWidth)
    {
        float minTextSize = mTextSize;

        float targetWidth = measureWrappedHeight(textViewWidth);

        if (targetWidth > 0 && targetWidth != textViewHeight)
        {
            float maxTextSize;
            // 确定二分查找的字体大小范围
            if (targetWidth > textViewHeight)
            {
                maxTextSize = minTextSize;
                minTextSize = textViewHeight / targetWidth * minTextSize;
            }
            else
            {
                maxTextSize = textViewHeight / targetWidth * minTextSize;
            }

            minTextSize = findTextSizeForWidth(minTextSize, maxTextSize, textViewHeight, textViewWidth);
        }

        //恢复原字体大小
        mTextPaint.setTextSize(mTextSize);
        return minTextSize;
    }

    /**
     * Width of the text broken into columns limited by the given length, with size and limit
     * scaled by mFormatFactor during breaking only, as in measureWrappedWidth.
     */
    public float measureWrappedHeight(float textViewWidth)
    {
        if (TextUtils.isEmpty(mTextContent))
        {
            return 0;
        }

        float originTextSize = mTextPaint.getTextSize();
        mTextPaint.setTextSize(mFormatFactor * originTextSize);

        //测量换行文字
        List<String> textList = TextLayoutUtil.breakVerticalLines(mTextContent, textViewWidth * mFormatFactor, mTextLetterSpacing, mTextPaint);
        mTextPaint.setTextSize(originTextSize);
        return measureTextWidth(textList);
    }

    /**
     * Rebreaks the text before the inherited measure runs, using the format-scaled size.
     * Horizontal text breaks into rows limited by contentWidth, vertical text into columns limited
     * by contentHeight. Existing lines are kept only when mForbidFormat is set and lines exist;
     * empty content leaves mTextLines unchanged.
     */
    @Override
    protected float[] getMeasureDimension()
    {
        if (!TextUtils.isEmpty(mTextContent))
        {
            //尚未分行或未禁止格式化时重新分行
            if (mTextLines.isEmpty() || !mForbidFormat)
            {
                //计算实际绘制的文本行
                float originTextSize = mTextPaint.getTextSize();
                mTextPaint.setTextSize(mFormatFactor * originTextSize);

                if (TEXT_DRAW_HORIZONTAL == mTextOrientation)
                {
                    mTextLines = TextLayoutUtil.breakHorizontalLines(mTextContent, contentWidth * mFormatFactor, mTextLetterSpacing, mBreakRatio, mTextPaint);
                }
                else if (TEXT_DRAW_VERTICAL == mTextOrientation)
                {
                    mTextLines = TextLayoutUtil.breakVerticalLines(mTextContent, contentHeight * mFormatFactor, mTextLetterSpacing, mTextPaint);
                }
                mTextPaint.setTextSize(originTextSize);
            }

            // In path mode the arc length L ties radius and angle together: angle = L × 180 /
            // (radius × π). A nonzero radius recomputes the angle; otherwise a nonzero angle
            // yields the radius. Example: L = 314.16 with angle 180 gives radius 100; a negative
            // angle gives a negative radius.
            if (DRAW_PATH_MODE_TEXT == mDrawPathMode)
            {
                List<String> textList = TextLayoutUtil.splitCharacters(mTextContent);
                if (!textList.isEmpty())
                {
                    float textSize[] = TextLayoutUtil.measureTextSize(mTextContent, mTextPaint);
                    //总长
                    float width = textSize[0] + textList.size() * (mTextSize * mTextLetterSpacing);
                    if (0 != mDrawPathRadius)
                    {
                        mDrawPathCentralAngle = (float) (width * 180.0f / (mDrawPathRadius * Math.PI));
                    }
                    else if (0 != mDrawPathCentralAngle)
                    {
                        mDrawPathRadius = (float) (width * 180.0f / (mDrawPathCentralAngle * Math.PI));
                    }
                    //按圆弧半径重新分行
                    if (0 != mDrawPathRadius)
                    {
                        // With a radius the rows are rebroken for the arc regardless of
                        // mForbidFormat.
                        mTextLines = TextLayoutUtil.breakArcLines(mTextContent, mDrawPathRadius, mTextLetterSpacing, mBreakRatio, mTextPaint);
                    }
                }
            }
        }

        return super.getMeasureDimension();
    }

    /**
     * Widens each margin to fit the background padding on that side, then to at least one text
     * size, e.g. 40 px at size 40 even without a background.
     */
    @Override
    protected float[] calculateExpandSize(Layer layer)
    {
        float[] expandSize = super.calculateExpandSize(layer);
        if (null != mTextBackground)
        {
            expandSize[0] = Math.max(expandSize[0], mTextBackground.paddingLeft);
            expandSize[1] = Math.max(expandSize[1], mTextBackground.paddingTop);
            expandSize[2] = Math.max(expandSize[2], mTextBackground.paddingRight);
            expandSize[3] = Math.max(expandSize[3], mTextBackground.paddingBottom);
        }

        //默认padding
        for (int i = 0; i < 4; ++i)
        {
            expandSize[i] = Math.max(expandSize[i], mTextSize);
        }
        return expandSize;
    }

    /**
     * 重置TextEffectView为初始状态
     */
    public void reset()
    {
        // Clears the effect sub-layers and remeasures; text, size, font and spacing held in this
        // class stay as they are.
        clearLayers();

        remeasure();
    }

    /**
     * Nothing is drawn until a measure pass has produced lines. Sub-layers are drawn from the last
     * index to the first, so the first one lands above the others. The view's current effect,
     * copied into a fresh TextEffectLayer on every draw, lands on top of them all.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        if (null != mTextLines && !mTextLines.isEmpty())
        {
            if (null != mTextBackground)
            {
                drawTextBackground(canvas);
            }

            //从后往前绘制效果层
            List<Layer> layers = subLayers;
            if (null != layers)
            {
                for (int i = layers.size() - 1; i >= 0; --i)
                {
                    // The cast requires every sub-layer to be a TextEffectLayer.
                    drawEffectLayer(canvas, (TextEffectLayer) subLayers.get(i));
                }
            }

            //最后绘制当前设置的文字效果
            TextEffectLayer layer = new TextEffectLayer();
            layer.paddingLeft = 0.0f;
            layer.paddingTop = 0.0f;
            layer.type = borderType;
            layer.colors = borderColors;
            layer.radii = borderRadii;
            layer.width = borderWidth;
            layer.style = maskMode;
            layer.size = maskSize;
            layer.gravity = maskGravity;
            layer.offsetX = offsetX;
            layer.offsetY = offsetY;
            layer.radius = shadowRadius;
            layer.mode = shadowPadding;
            layer.resId = extraType;
            layer.bitmap = extraBitmap;
            layer.spread = effectX;
            layer.alpha = effectScale;
            layer.scale = effectAlpha;
            drawEffectLayer(canvas, layer);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////
    ////////////////////文字状态设置///////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 设置文字内容
     *
     * @param textContent 文字内容
     */
    public void setTextContent(String textContent)
    {
        // Null or empty text is ignored, so this cannot clear the content.
        if (TextUtils.isEmpty(textContent))
        {
            return;
        }

        mTextContent = textContent;

        remeasure();
    }

    public String getTextContent()
    {
        return mTextContent;
    }

    /**
     * 设置文字大小
     *
     * @param textSize 文字大小
     */
    public void setTextSizeEx(float textSize)
    {
        // mTextSize drives spacing, margins and underline metrics while the paint size drives
        // glyphs, so both are set together.
        mTextSize = textSize;
        mTextPaint.setTextSize(textSize);
        remeasure();
    }

    public float getTextSizeEx()
    {
        return mTextSize;
    }

    /**
     * 设置textview字体
     *
     * @param typeface
     */
    public void setTextTypeface(Typeface typeface)
    {
        // Null is ignored, keeping the previous typeface.
        if (null == typeface)
        {
            return;
        }

        mTextTypeface = typeface;
        mTextPaint.setTypeface(typeface);

        remeasure();
    }

    public Typeface getTextTypeface()
    {
        return mTextTypeface;
    }

    /**
     * 设置文字是否加粗
     *
     * @param textBold 是否加粗
     */
    public void setTextBold(boolean textBold)
    {
        mTextBold = textBold;
        // Bold uses the paint's fake-bold rendering; mTextBold also thickens the underline.
        mTextPaint.setFakeBoldText(textBold);
        remeasure();
    }

    /**
     * 设置文字是否偏斜
     *
     * @param textItalic 是否偏斜
     */
    public void setTextItalic(boolean textItalic)
    {
        mTextItalic = textItalic;
        mTextPaint.setTextSkewX(textItalic ? ITALIC_SKEW : 0.0f);
        remeasure();
    }

    /**
     * 设置文字是否有下划线
     *
     * @param textUnderline 文字是否有下划线
     */
    public void setTextUnderline(boolean textUnderline)
    {
        mTextUnderline = textUnderline;
        // Only horizontal text shows an underline.
        remeasure();
    }

    /**
     * 设置文字外空白区域背景
     *
     * @param textBackground 文字背景
     */
    public void setTextBackground(TextBackground textBackground)
    {
        // Null removes the background; its paddings also widen the margins in calculateExpandSize.
        mTextBackground = textBackground;
        remeasure();
    }

    /**
     * 设置排版缩放系数
     *
     * @param scale
     */
    public void setFormatFactor(float scale)
    {
        // Factors of 0 or below are ignored. No remeasure runs, so the factor applies at the next
        // measure or wrapped-size call.
        if (scale <= 0)
        {
            return;
        }
        mFormatFactor = scale;
    }

    /**
     * 设置是否禁止重新排版
     *
     * @param forbid
     */
    public void setIsForbidFormat(boolean forbid)
    {
        // Takes effect only at the next measure pass.
        mForbidFormat = forbid;
    }

    public int getTextOrientation()
    {
        return mTextOrientation;
    }

    /**
     * 设置text排列方式：[横向，纵向]
     *
     * @param orientation
     */
    public void setTextOrientation(int orientation)
    {
        // Unknown values and the current value return early without a remeasure.
        if (orientation != TEXT_DRAW_HORIZONTAL && orientation != TEXT_DRAW_VERTICAL)
        {
            return;
        }

        if (mTextOrientation == orientation)
        {
            return;
        }
        mTextOrientation = orientation;

        remeasure();
    }

    /**
     * 设置文字的水平对齐方式
     *
     * @param alignment
     */
    public void setTextAlignmentEx(int alignment)
    {
        if (alignment != TEXT_ALIGNMENT_LEFT && alignment != TEXT_ALIGNMENT_CENTER && alignment != TEXT_ALIGNMENT_RIGHT)
        {
            return;
        }

        if (mTextAlignment == alignment)
        {
            return;
        }

        mTextAlignment = alignment;
        remeasure();
    }

    public int getTextAlignmentEx()
    {
        return mTextAlignment;
    }

    /**
     * 设置行间距
     *
     * @param spacing
     */
    public void setTextLineSpacing(float spacing)
    {
        // A multiplier of the text size: 1.5 at size 40 puts rows or columns 60 px apart.
        mTextLineSpacing = spacing;
        remeasure();
    }

    public float getTextLineSpacing()
    {
        return mTextLineSpacing;
    }

    /**
     * 设置字间距
     *
     * @param spacing
     */
    public void setTextLetterSpacing(float spacing)
    {
        // A multiplier of the text size added between characters: 0.1 at size 40 adds 4 px.
        mTextLetterSpacing = spacing;
        remeasure();
    }

    public float getTextLetterSpacing()
    {
        return mTextLetterSpacing;
    }

    /**
     * 设置text effect layer
     *
     * @param textEffectLayers
     */
    public void setTextEffectLayers(List<TextEffectLayer> textEffectLayers)
    {
        // onDraw casts each sub-layer, so only TextEffectLayer instances belong here; a null list
        // just clears them.
        clearLayers();

        if (null != textEffectLayers)
        {
            for (TextEffectLayer layer : textEffectLayers)
            {
                addLayer(layer);
            }
        }

        remeasure();
    }

    private static final int DRAW_PATH_MODE_INVALID = -1;
    /**
     * Path mode value; any other mode draws rows or columns.
     */
    private static final int DRAW_PATH_MODE_TEXT = 88;

    public float getTextDrawPathRadius()
    {
        return mDrawPathRadius;
    }

    public float getTextDrawPathCentralAngle()
    {
        return mDrawPathCentralAngle;
    }

    /**
     * 渐变色彩填充
     *
     * @param type      填充类型
     * @param colors    填充颜色
     * @param radii     填充渐变介绍的圆弧半径
     * @param textAngle 渐变角度
     */
    public void setTextGradient(int type, int[] colors, float[] radii, float textAngle)
    {
        setBorder(type, colors, radii, textAngle);
        remeasure();
    }

    /**
     * 设置文字排列方式，半径在测量时由圆心角重新计算
     */
    public void setTextDrawPath(int drawPathMode, float drawPathCentralAngle)
    {
        // The radius is zeroed so the next measure derives it from this angle; the angle's sign
        // picks the side of the arc.
        mDrawPathMode = drawPathMode;
        mDrawPathCentralAngle = drawPathCentralAngle;
        mDrawPathRadius = 0;
        remeasure();
    }

    /**
     * 设置文字padding
     *
     * @param paddingLeft 文字padding left
     * @param paddingTop  文字padding top
     */
    public void setTextPadding(float paddingLeft, float paddingTop)
    {
        mTextPadding[0] = paddingLeft;
        mTextPadding[1] = paddingTop;
        remeasure();
    }

    /**
     * 设置文字阴影
     *
     * @param shadowRadius 阴影半径
     * @param shadowOffsetX 阴影偏移量Ｘ
     * @param shadowOffsetY 阴影偏移量Ｙ
     */
    public void setTextShadow(float shadowRadius, float shadowOffsetX, float shadowOffsetY)
    {
        setEffect(shadowRadius, shadowOffsetX, shadowOffsetY);
        remeasure();
    }

    public float[] getTextPadding()
    {
        // Returns the live array, so writing to it changes the padding without a remeasure.
        return mTextPadding;
    }

    /**
     * 设置文字描边
     *
     * @param drawStyle 绘制方式[外描边，内描边]
     * @param distance  描边半径
     * @param color     描边颜色
     */
    public void setTextStroke(float drawStyle, float drawMode, float distance, int color)
    {
        setShadow(drawStyle, drawMode, distance, color);
        remeasure();
    }

    /**
     * 设置文字发光
     * @param glowRadius 发光半径
     * @param glowColor 发光颜色
     */
    public void setTextGlow(int mode, float glowRadius, int glowColor)
    {
        setMask(mode, glowRadius, glowColor);
        remeasure();
    }

    /**
     * 设置文字纹理填充
     *
     * @param textExtraType   纹理填充类型[拉伸，重复]
     * @param textExtraBitmap 填充所需要的bitmap
     */
    public void setTextBitmapFill(int textExtraType, Bitmap textExtraBitmap)
    {
        setExtra(textExtraType, textExtraBitmap);
        remeasure();
    }

    /**
     * Settings for the rectangle behind the text. With null colours nothing is drawn, and a linear
     * fill needs one position for every colour.
     */
    public static class TextBackground
    {
        //文字padding left
        public float paddingLeft = 0.0f;
        //文字padding top
        public float paddingTop = 0.0f;
        //文字padding right
        public float paddingRight = 0.0f;
        //文字padding bottom
        public float paddingBottom = 0.0f;
        //文字背景填充类型
        public int fillType = TextBackground.FILL_STYLE_SOLID;
        //文字背景颜色
        public int[] gradientColors = null;
        //文字背景相对位置
        public float[] gradientPositions = null;
        //文字背景角度
        public float gradientAngle = 0.0f;

        public final static int FILL_STYLE_SOLID = 0;
        public final static int FILL_STYLE_LINEAR = 1;
    }

    /**
     * Carries one effect pass's settings; all its fields come from Layer and are read by
     * drawEffectLayer.
     */
    public static class TextEffectLayer extends Layer
    {

        public TextEffectLayer()
        {
        }

    }
}
