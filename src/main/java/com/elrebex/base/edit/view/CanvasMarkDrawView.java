/*
 * Captures a one-finger mark drawn over the edit canvas and shows a preview while the finger
 * moves. On release it renders the mark into a cropped bitmap and hands it to a listener. Touch
 * events fill mPoints, and drawMark picks a shape routine by mMarkType. Every routine reads the
 * same mPoints and shares one mPaint, so each one sets the paint style it needs. Types 0, 2, 3 and
 * 4 use only the first and last points, types 1 and 5 to 8 use the whole path, and types 5 to 8
 * show mBlendBitmap through the stroke. The parent layout supplies the sibling views for
 * z-ordering and the zoom factor used to scale the finished bitmap.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CanvasMarkDrawView extends View
{
    // 父节点
    private CanvasEditLayout mParentLayout = null;

    // Mark类型
    private int mMarkType = -1;

    // Mark颜色
    private int mMarkColor = 0;

    // Mark点位
    private List<PointF> mPoints = new ArrayList<>();

    // Mark混合的图片
    private Bitmap mBlendBitmap = null;

    // 监听器
    private OnMarkDrawListener mListener = null;

    // 0:空闲  1:绘制中  2:多指触摸
    private int mState = 0;

    // Mark笔画宽度
    private float mMarkWidth = 10;

    // 画笔
    private Paint mPaint = null;

    public CanvasMarkDrawView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CanvasMarkDrawView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        // Rounds path corners with a 1dp radius, which softens the joints between the short
        // segments of freehand strokes.
        mPaint.setPathEffect(new CornerPathEffect(DisplayUtils.dpToPx(getContext(), 1.0f)));
    }

    public void setParentEditLayout(CanvasEditLayout parentEditLayout)
    {
        mParentLayout = parentEditLayout;
    }

    /**
     * Reorders the parent's children, and since bringToFront moves a view to the top, the last
     * call ends on top. For types 5 and 6 the content container ends above this view; for every
     * other type this view ends above it. In both cases the custom container and then the
     * resume-size button stay on top. Without a parent only the type is stored.
     */
    public void setMarkType(int markType)
    {
        mMarkType = markType;
        if(null != mParentLayout)
        {
            if(5 == markType || 6 == markType)
            {
                bringToFront();
                mParentLayout.getContentContainerLayout().bringToFront();
                mParentLayout.getCustomContainerLayout().bringToFront();
                mParentLayout.getResumeSizeBtn().bringToFront();
            }
            else
            {
                mParentLayout.getContentContainerLayout().bringToFront();
                bringToFront();
                mParentLayout.getCustomContainerLayout().bringToFront();
                mParentLayout.getResumeSizeBtn().bringToFront();
            }
        }
    }

    public int getMarkType()
    {
        return mMarkType;
    }

    public void setMarkColor(String markColor)
    {
        // The paint color follows at once, so a color change also recolors a mark that is still
        // being previewed.
        mMarkColor = FormatUtils.toColorInt(markColor);
        mPaint.setColor(mMarkColor);
    }

    public int getMarkColor()
    {
        return mMarkColor;
    }

    public void setMarkWidth(float markWidth)
    {
        mMarkWidth = markWidth;
        // Applied to the shared paint right away, so the next invalidate redraws the current
        // preview at the new width.
        mPaint.setStrokeWidth(mMarkWidth);
    }

    public float getMarkWidth()
    {
        return mMarkWidth;
    }

    public void setMarkBlendBitmap(Bitmap blendBitmap)
    {
        mBlendBitmap = blendBitmap;
    }

    public void setOnMarkDrawListener(OnMarkDrawListener drawListener)
    {
        mListener = drawListener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Children draw first and the live preview goes on top; false selects the blend image for
        // types 5 to 8 instead of the black stroke.
        super.dispatchDraw(canvas);

        drawMark(canvas, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Always returns true, so this view keeps receiving the rest of every gesture whose down
        // it was given.
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        float x = event.getX(index);
        float y = event.getY(index);
        switch(action)
        {
            case MotionEvent.ACTION_DOWN:
                // A new gesture drops any points left from an earlier one before its first point
                // is recorded.
                mState = 1;

                if(null != mListener)
                {
                    mListener.onMarkStart(mMarkType, mMarkWidth, mMarkColor);
                }

                if(!mPoints.isEmpty())
                {
                    mPoints.clear();
                }
                mPoints.add(new PointF(x, y));
                break;

            case MotionEvent.ACTION_POINTER_DOWN:

                // A second finger stops point collection. Moves are then ignored until the gesture
                // ends, and the points are discarded without calling onMarkFinished.
                mState = 2;

                break;

            case MotionEvent.ACTION_MOVE:
                if(1 == mState)
                {
                    // The listener receives the live mPoints list, not a snapshot, and that list
                    // is cleared when the gesture ends.
                    mPoints.add(new PointF(x, y));
                    if(null != mListener)
                    {
                        mListener.onMarkPointsChanged(mMarkType, mMarkWidth, mPoints);
                    }
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                if(1 == mState)
                {
                    float top = -1;
                    float bottom = -1;
                    float left = -1;
                    float right = -1;
                    // Two-corner shapes take their box from only the first and last points. With
                    // fewer than two points every bound stays -1, the diagonal is 0 and no bitmap
                    // is made.
                    if((0 == mMarkType) ||
                            (2 == mMarkType) ||
                            (3 == mMarkType) ||
                            (4 == mMarkType))
                    {
                        if(mPoints.size() >= 2)
                        {
                            PointF startPoint = mPoints.get(0);
                            PointF endPoint = mPoints.get(mPoints.size() - 1);
                            left = Math.min(startPoint.x, endPoint.x);
                            top = Math.min(startPoint.y, endPoint.y);
                            right = Math.max(startPoint.x, endPoint.x);
                            bottom = Math.max(startPoint.y, endPoint.y);
                        }
                    }
                    else
                    {
                        // Freehand and blend paths use the bounding box of every point; -1 marks a
                        // bound that is not yet set.
                        for(PointF pointF : mPoints)
                        {
                            if((-1 == left) || (left > pointF.x))
                            {
                                left = pointF.x;
                            }
                            if((-1 == top) || (top > pointF.y))
                            {
                                top = pointF.y;
                            }
                            if((-1 == right) || (right < pointF.x))
                            {
                                right = pointF.x;
                            }
                            if((-1 == bottom) || (bottom < pointF.y))
                            {
                                bottom = pointF.y;
                            }
                        }
                    }

                    Bitmap bitmap = null;
                    float offsetX = 0;
                    float offsetY = 0;
                    // 绘制图片
                    float location = (float)Math.sqrt((left - right) * (left - right) + (top - bottom) * (top - bottom));
                    // The box diagonal must exceed 5 pixels; taps and tiny marks finish with a
                    // null bitmap and zero offsets.
                    if(location > 5)
                    {
                        // 裁剪的坐标位置，按笔画宽度外扩
                        left = left - (4 == mMarkType ? mMarkWidth : mMarkWidth / 2) - 10;
                        // Padding is half the stroke width plus 10, or the full width plus 10 for
                        // arrows, whose head reaches one width to each side of the end point. With
                        // width 10, a rectangle's left of 100 becomes 85 and an arrow's becomes
                        // 80.
                        top = top - (4 == mMarkType ? mMarkWidth : mMarkWidth / 2) - 10;
                        right = right + (4 == mMarkType ? mMarkWidth : mMarkWidth / 2) + 10;
                        bottom = bottom + (4 == mMarkType ? mMarkWidth : mMarkWidth / 2) + 10;
                        // Clamping keeps the crop rectangle inside the full-size bitmap, as
                        // Bitmap.createBitmap requires for a sub-region.
                        if(left < 0)
                        {
                            left = 0;
                        }
                        if(top < 0)
                        {
                            top = 0;
                        }
                        if(right > getWidth())
                        {
                            right = getWidth();
                        }
                        if(bottom > getHeight())
                        {
                            bottom = getHeight();
                        }

                        // The mark is rendered off screen at full view size with isDrawBlack true,
                        // so blend types export their stroke in black instead of the blend image.
                        Bitmap tempBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas tempCanvas = new Canvas(tempBitmap);
                        drawMark(tempCanvas, true);

                        // Clamping can leave an empty box when the mark lies outside the view; in
                        // that case no bitmap is made.
                        if((left < right) && (top < bottom))
                        {
                            float factor = 1;
                            if(null != mParentLayout)
                            {
                                factor = mParentLayout.getZoomFactor();
                            }
                            // The crop is in view pixels, and dividing by the zoom factor maps it
                            // back to unzoomed content. For example, factor 2 and a crop at left
                            // 200 give a half-size bitmap with offsetX 100.
                            bitmap = Bitmap.createBitmap(tempBitmap, (int)left, (int)top, (int)(right - left), (int)(bottom - top));
                            bitmap = ImageUtil.resizeBitmap(bitmap, 1/factor, 1/factor);
                            offsetX = left/factor;
                            offsetY = top/factor;
                        }
                    }

                    // Called for every release in drawing state, with a null bitmap when the mark
                    // was too small or fell outside the view.
                    if(null != mListener)
                    {
                        mListener.onMarkFinished(mMarkType, bitmap, offsetX, offsetY);
                    }

                    // Clearing and invalidating removes the preview; the finished mark now exists
                    // only in the bitmap passed to the listener.
                    mPoints.clear();
                    invalidate();
                }
                else if(!mPoints.isEmpty())
                {
                    mPoints.clear();
                    invalidate();
                }
                mState = 0;
                break;
        }
        return true;
    }

    /**
     * Draws nothing until there are at least two points, so the single down point never shows a
     * preview. isDrawBlack matters only for types 5 to 8: true draws the path in solid black,
     * false draws the blend image through the path.
     */
    private void drawMark(Canvas canvas, boolean isDrawBlack)
    {
        if(null == mPoints || mPoints.size() <= 1)
        {
            return;
        }

        switch(mMarkType)
        {
            case 0:
                drawLine(canvas);
                break;

            case 1:
                drawStroke(canvas);
                break;

            case 2:
                drawRect(canvas);
                break;

            case 3:
                drawOval(canvas);
                break;

            case 4:
                drawArrow(canvas);
                break;

            // 与混合图片叠加的类型
            case 5:
            case 6:
            case 7:
            case 8:
                if(isDrawBlack)
                {
                    // The color is saved and restored because the same paint also draws the
                    // on-screen preview in the mark color.
                    int color = mPaint.getColor();
                    mPaint.setColor(Color.BLACK);
                    drawStroke(canvas);
                    mPaint.setColor(color);
                }
                else
                {
                    drawBlend(canvas);
                }
            // Types 5 to 8 fall through into this default, which only ends the switch.
            default:
                break;
        }
    }

    /**
     * 画直线
     * @param canvas
     */
    private void drawLine(Canvas canvas)
    {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        PointF firstPoint = mPoints.get(0);
        PointF lastPoint = mPoints.get(mPoints.size() - 1);

        // Round caps make the dot a disc as wide as the stroke.
        if(firstPoint.equals(lastPoint))
        {
            // 画一个点
            canvas.drawPoint(firstPoint.x, firstPoint.y, mPaint);
        }
        else
        {
            canvas.drawLine(firstPoint.x, firstPoint.y, lastPoint.x, lastPoint.y, mPaint);
        }
    }

    /**
     * 画矩形
     * @param canvas
     */
    private void drawRect(Canvas canvas)
    {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        PointF firstPoint = mPoints.get(0);
        PointF lastPoint = mPoints.get(mPoints.size() - 1);
        // The first and last touch points are used as opposite corners; the points in between are
        // ignored.
        canvas.drawRect(firstPoint.x, firstPoint.y, lastPoint.x, lastPoint.y, mPaint);
    }

    /**
     * 画椭圆形
     * @param canvas
     */
    private void drawOval(Canvas canvas)
    {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        PointF firstPoint = mPoints.get(0);
        PointF lastPoint = mPoints.get(mPoints.size() - 1);
        // The oval is inscribed in the box spanned by the first and last touch points.
        canvas.drawOval(firstPoint.x, firstPoint.y, lastPoint.x, lastPoint.y, mPaint);
    }

    /**
     * 画轮廓
     */
    private void drawStroke(Canvas canvas)
    {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        Path path = new Path();
        // Each segment curves toward the previous raw point and ends at the midpoint between it
        // and the current point. For (0,0), (10,0), (20,10) the second segment has control (10,0)
        // and ends at (15,5), so the path stops at the midpoint of the last two points, not at the
        // last point.
        for(int i = 0; i < mPoints.size(); i++)
        {
            PointF point = mPoints.get(i);
            if(0 == i)
            {
                path.moveTo(point.x, point.y);
            }
            else
            {
                PointF lastPoint = mPoints.get(i - 1);
                path.quadTo(lastPoint.x, lastPoint.y, (point.x + lastPoint.x)/2, (point.y + lastPoint.y)/2);
            }
        }

        canvas.drawPath(path, mPaint);
    }

    /**
     * 画箭头
     * @param canvas
     */
    private void drawArrow(Canvas canvas)
    {
        // FILL is needed because the head and the shaft are both closed, filled shapes; the stroke
        // routines set STROKE again afterwards.
        mPaint.setStyle(Paint.Style.FILL);
        PointF firstPoint = mPoints.get(0);
        PointF lastPoint = mPoints.get(mPoints.size() - 1);

        // 起止点距离
        float location = (float)Math.sqrt((firstPoint.x - lastPoint.x) * (firstPoint.x - lastPoint.x) + (firstPoint.y - lastPoint.y) * (firstPoint.y - lastPoint.y));
        float rx = lastPoint.x - firstPoint.x;
        float ry = lastPoint.y - firstPoint.y;

        // scale times the vector r is a step of twice the stroke width back from the tip.
        // mMarkWidth / location times the perpendicular (ry, -rx) is one stroke width sideways.
        // For first (0,0), last (100,0) and width 10: p is (80,0) and the wings are (80,-10) and
        // (80,10), giving a head 20 long and 20 wide.
        float scale = mMarkWidth * 2 / location;

        float px = lastPoint.x - scale * rx;
        float py = lastPoint.y - scale * ry;
        float ax1 = px + mMarkWidth / location * ry;
        float ax2 = px - mMarkWidth / location * ry;
        float ay1 = py - mMarkWidth / location * rx;
        float ay2 = py + mMarkWidth / location * rx;
        float midX = (ax1 + ax2) / 2;
        float midY = (ay1 + ay2) / 2;
        // The shaft base runs from halfway between the first wing and the head's base center to
        // halfway between that center and the second wing, half the head's width. In the example
        // this is (80,-5) to (80,5).
        float lineX = (ax1 + midX) / 2;
        float lineY = (ay1 + midY) / 2;

        Path path = new Path();
        path.moveTo(lastPoint.x, lastPoint.y);
        path.lineTo(ax1, ay1);
        path.lineTo(ax2, ay2);
        path.close();

        Path linePath = new Path();
        linePath.moveTo(lineX, lineY);
        linePath.lineTo((midX + ax2)/2, (midY + ay2)/2);
        // The shaft narrows to a point at the start of the drag.
        linePath.lineTo(firstPoint.x, firstPoint.y);
        linePath.lineTo(lineX, lineY);
        linePath.close();

        canvas.drawPath(path, mPaint);
        canvas.drawPath(linePath, mPaint);
    }

    /**
     * 画混合层
     * @param canvas
     */
    private void drawBlend(Canvas canvas)
    {
        if(null == mBlendBitmap)
        {
            return;
        }
        // The offscreen layer keeps SRC_IN away from pixels already on the canvas. The layer is
        // opened with mPaint at its current alpha, so that alpha fades the whole layer when it is
        // restored, while the stroke inside is drawn opaque.
        int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
        int paintAlpha = mPaint.getAlpha();
        mPaint.setAlpha(255);
        drawStroke(canvas);
        // SRC_IN keeps the bitmap only where the stroke already covers the layer, so the blend
        // image shows in the stroke's shape.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(mBlendBitmap, 0, 0, mPaint);
        // The mode and alpha are reset because every other routine draws with this same paint.
        mPaint.setXfermode(null);
        mPaint.setAlpha(paintAlpha);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Calls arrive in order: onMarkStart on down, onMarkPointsChanged on each move, then
     * onMarkFinished on release. A second finger stops the later two for that gesture.
     */
    public interface OnMarkDrawListener
    {
        /**
         * Mark开始时回调
         * @param markType
         */
        void onMarkStart(int markType, float markWidth, int markColor);

        /**
         * Mark形状更改
         * @param points Mark点坐标
         */
        void onMarkPointsChanged(int markType, float markWidth, List<PointF> points);

        /**
         * Mark结束回调
         * @param markType Mark类型
         * @param bitmap Mark图片
         * @param offsetX Mark图片在x轴的偏移
         * @param offsetY Mark图片在y轴的偏移
         */
        void onMarkFinished(int markType, Bitmap bitmap, float offsetX, float offsetY);
    }
}
