/*
 * Collects a single-finger touch stroke as a list of points, draws it live above the view's
 * children in a shape chosen by the mark type, and on release renders it to a cropped bitmap that
 * goes to the listener. onTouchEvent fills the shared points list and invalidates. dispatchDraw
 * then calls drawByType, which picks a shape drawer; every drawer reads the same points list and
 * changes the one shared Paint's style, cap, join, colour or xfermode. Set the type, width and
 * colour before a gesture, since the callbacks, the crop margins and the finished image use their
 * current values. A second finger ends the stroke without producing an image.
 */
package com.dalnevel.poster.edit.view;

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
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalnevel.poster.util.BitmapUtils;
import com.dalnevel.poster.util.ColorUtils;
import com.dalnevel.poster.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 画笔划线View
 */
public class CanvasMarkDrawView extends View {
    /**
     * Callbacks for one gesture, in order: started on the first finger down, points changed on
     * each single-finger move, finished on release with the cropped image or null. The points
     * callback receives the view's own live list, which is cleared when the gesture ends.
     */
    public interface OnMarkDrawListener {
        void onMarkStarted(int markType, float markWidth, int markColor);
        void onMarkPointsChanged(int markType, float markWidth, List<PointF> points);
        void onMarkFinished(int markType, Bitmap markImage, float markStartX, float markStartY);
    }

    //划线框所属的编辑容器
    private CanvasEditLayout parentEditLayout = null;

    //划线类型
    private int markType = -1;
    //线宽(像素)
    private float markWidth = 0;
    //画笔颜色
    private int markColor = 0;
    //绘制的点的集合
    private List<PointF> points = null;
    //画笔填充颜色使用的位图
    private Bitmap markBlendBitmap = null;
    //事件监听器
    private OnMarkDrawListener markDrawListener = null;

    //触摸事件状态(0为没有触摸点，1为一个触摸点，2为两个或两个以上的触摸点)
    private int touchState = 0;

    //画笔
    private Paint paint = null;

    public CanvasMarkDrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanvasMarkDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // markWidth starts at 10 px for crop margins and arrow size; the paint's stroke width is
        // only set by setMarkWidth.
        this.markWidth = 10.0f;
        this.points = new ArrayList<>();

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setFilterBitmap(true);
        // A 1 dp CornerPathEffect rounds the joints between path segments, softening the corners
        // of strokes, rectangles and arrows.
        this.paint.setPathEffect(new CornerPathEffect(DensityUtils.dp2px(getContext(), 1.0f)));
    }

    /**
     * 绘制箭头形状
     * @param canvas
     */
    private void drawArrow(Canvas canvas) {
        // Draws a filled arrow from the first point (tail) to the last point (tip). The triangular
        // head has its base 2*markWidth behind the tip and reaches markWidth to each side, and the
        // shaft is a triangle that narrows from half that width at the head to a point at the
        // tail. Example: tail (0,0), tip (100,0) and width 10 give head (100,0),(80,-10),(80,10)
        // and shaft (80,-5),(80,5),(0,0).
        paint.setStyle(Paint.Style.FILL);

        PointF p1 = this.points.get(0);
        PointF p2 = this.points.get(this.points.size() - 1);

        // The line length turns the direction (p2 - p1) into a unit vector for the offsets below.
        float lineL = (float) Math.sqrt( (p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y) );
        float arrowHeight = markWidth;
        float arrowLength = markWidth;

        // 箭头底部中心点
        float a = (2 * arrowHeight) / lineL * (p2.x - p1.x);
        float b = (2 * arrowHeight) / lineL * (p2.y - p1.y);
        // (x3, y3) is the tip moved back along the line by 2*markWidth, the centre of the head's
        // base.
        float x3 = p2.x - a;
        float y3 = p2.y - b;

        // 箭头底部两侧点坐标
        float x4 = x3 + (arrowLength / lineL) * (p2.y - p1.y);
        // Adding and subtracting the perpendicular (dy, -dx)/lineL, scaled by arrowLength, puts
        // the two base corners markWidth to each side of the base centre.
        float y4 = y3 - (arrowLength / lineL) * (p2.x - p1.x);
        float x5 = x3 - (arrowLength / lineL) * (p2.y - p1.y);
        float y5 = y3 + (arrowLength / lineL) * (p2.x - p1.x);

        // 箭杆上侧点坐标
        float x6 = (x3 + x4) / 2;
        // Midpoints between the base centre and each corner make the shaft markWidth wide where it
        // meets the head.
        float y6 = (y3 + y4) / 2;
        // 箭杆下侧点坐标
        float x7 = (x3 + x5) / 2;
        float y7 = (y3 + y5) / 2;

        Path path1 = new Path();
        path1.moveTo(p2.x, p2.y);
        path1.lineTo(x4, y4);
        path1.lineTo(x5, y5);
        path1.close();

        Path path2 = new Path();
        path2.moveTo(x6, y6);
        path2.lineTo(x7, y7);
        path2.lineTo(p1.x, p1.y);
        path2.lineTo(x6, y6);
        path2.close();

        // Both triangles are filled with the current paint colour, so together they form one solid
        // arrow.
        canvas.drawPath(path1, paint);
        canvas.drawPath(path2, paint);
    }

    /**
     * 绘制混合图片
     * @param canvas
     */
    private void drawBlendBitmap(Canvas canvas) {
        // Paints the stroke with markBlendBitmap's pixels instead of a flat colour; with no bitmap
        // set, nothing is drawn for these types.
        if (this.markBlendBitmap == null) {
            return;
        }

        // The offscreen layer keeps the SRC_IN step below to the stroke just drawn, so the bitmap
        // does not replace what is already on the canvas. The paint handed to saveLayer still has
        // its original alpha at this point.
        int layerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), this.paint, Canvas.ALL_SAVE_FLAG);
        int alpha = this.paint.getAlpha();
        // The stroke is drawn fully opaque so that SRC_IN keeps the bitmap's own alpha wherever
        // the stroke covers.
        this.paint.setAlpha(255);
        drawSmoothStroke(canvas);
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps bitmap pixels only where the layer already holds stroke pixels. The bitmap
        // is drawn at the view's origin at its own size.
        canvas.drawBitmap(this.markBlendBitmap, 0, 0, this.paint);
        // The paint is shared with every other drawer, so the xfermode and alpha are put back
        // before the layer is restored.
        this.paint.setXfermode(null);
        this.paint.setAlpha(alpha);
        canvas.restoreToCount(layerId);
    }

    /**
     * 绘制平滑曲线
     * @param canvas
     */
    private void drawSmoothStroke(Canvas canvas) {
        // Each point after the first adds a quadratic curve that uses the previous point as
        // control and ends at the midpoint between the two. The path therefore runs through
        // midpoints, not raw samples, and stops at the midpoint of the last two points. Example:
        // (0,0),(10,0),(20,10) gives quadTo(0,0,5,0) and then quadTo(10,0,15,5).
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);

        Path path = new Path();
        for (int i = 0; i < this.points.size(); i++) {
            PointF point = this.points.get(i);

            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                PointF prevPoint = this.points.get(i - 1);
                float x = prevPoint.x;
                float y = prevPoint.y;
                path.quadTo(x, y, (point.x + x) / 2, (point.y + y) / 2);
            }
        }

        canvas.drawPath(path, this.paint);
    }

    /**
     * 根据不同的划线类型执行不同的划线操作
     * @param canvas
     * @param cropMode 是否执行裁剪模式，裁剪模式下画笔类型使用黑色绘制路径
     */
    private void drawByType(Canvas canvas, boolean cropMode) {
        // With fewer than two points nothing is drawn. This covers the moment after touch-down
        // before any move, and the time after a gesture clears the list.
        if (this.points == null || this.points.size() <= 1) {
            return;
        }

        // Types 0 to 4 draw with the flat paint colour, and 5 to 8 draw through the blend bitmap
        // on screen. Any other value, including the initial -1, draws nothing.
        switch (this.markType) {
            case 0:
                drawLineOrPoint(canvas);
                break;
            case 1:
                drawSmoothStroke(canvas);
                break;
            case 2:
                drawRectangle(canvas);
                break;
            case 3:
                drawEllipse(canvas);
                break;
            case 4:
                drawArrow(canvas);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                // In crop mode the blended types are drawn as a solid black stroke, so the
                // finished image is a plain mask of the stroke shape. The previous colour is
                // restored afterwards.
                if (cropMode) {
                    int curColor = this.paint.getColor();
                    this.paint.setColor(Color.BLACK);
                    drawSmoothStroke(canvas);
                    this.paint.setColor(curColor);
                } else {
                    drawBlendBitmap(canvas);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 绘制椭圆弧形状
     * @param canvas
     */
    private void drawEllipse(Canvas canvas) {
        // Outlines the oval inscribed in the box spanned by the first and last points. The
        // four-float drawOval overload needs API 21, so below Lollipop nothing is drawn.
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);

        PointF p1 = this.points.get(0);
        PointF p2 = this.points.get(this.points.size() - 1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawOval(p1.x, p1.y, p2.x, p2.y, this.paint);
        }
    }

    /**
     * 绘制矩形形状
     * @param canvas
     */
    private void drawRectangle(Canvas canvas) {
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);

        PointF p1 = this.points.get(0);
        PointF p2 = this.points.get(this.points.size() - 1);
        // The first and last points are opposite corners of the outlined rectangle; any points in
        // between are ignored.
        canvas.drawRect(p1.x, p1.y, p2.x, p2.y, this.paint);
    }

    /**
     * 绘制单独的点或线
     * @param canvas
     */
    private void drawLineOrPoint(Canvas canvas) {
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);

        PointF startPoint = this.points.get(0);
        PointF endPoint = this.points.get(this.points.size() - 1);

        //开始和结束点相同，单独绘制一个点
        if (startPoint.equals(endPoint)) {
            canvas.drawPoint(startPoint.x, startPoint.y, this.paint);
        } else {
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, this.paint);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the stroke in progress sits above them. Crop mode is off
        // here, so blended types show the bitmap.
        super.dispatchDraw(canvas);
        drawByType(canvas, false);
    }

    public int getMarkColor() {
        return markColor;
    }

    public int getMarkType() {
        return markType;
    }

    public float getMarkWidth() {
        return markWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For ACTION_MOVE the action index is 0, so the first pointer's position is recorded.
        int pointerIndex = event.getActionIndex();
        float x = event.getX(pointerIndex);
        float y = event.getY(pointerIndex);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                this.touchState = 1;
                if (this.markDrawListener != null) {
                    // The listener hears of the new stroke before the previous points are cleared
                    // and the first point is added.
                    this.markDrawListener.onMarkStarted(this.markType, this.markWidth, this.markColor);
                }
                if (!this.points.isEmpty()) {
                    this.points.clear();
                }
                this.points.add(new PointF(x, y));
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Once a second finger goes down, moves stop adding points and the release
                // discards the stroke without calling onMarkFinished.
                this.touchState = 2;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (this.touchState == 1) {
                    this.points.add(new PointF(x, y));

                    if (this.markDrawListener != null) {
                        this.markDrawListener.onMarkPointsChanged(this.markType, this.markWidth, this.points);
                    }
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP: {
                if (this.touchState == 1) {
                    //获取可用的开始、结束点
                    PointF startPoint = null;
                    PointF endPoint = null;
                    // Line, rectangle, ellipse and arrow shapes depend only on their first and
                    // last points.
                    if (0 == this.markType || 2 == this.markType
                            || 3 == this.markType || 4 == markType) {
                        startPoint = this.points.get(0);
                        endPoint = this.points.get(this.points.size() - 1);
                    }

                    float startX = -1;
                    float startY = -1;
                    float endX = -1;
                    float endY = -1;

                    //直线类型直接使用开始和结束点，曲线类型需要遍历集合取所有点的边界
                    if (0 == this.markType || 2 == this.markType
                            || 3 == this.markType || 4 == markType) {
                        if (this.points.size() >= 2) {
                            startX = Math.min(startPoint.x, endPoint.x);
                            startY = Math.min(startPoint.y, endPoint.y);
                            endX = Math.max(startPoint.x, endPoint.x);
                            endY = Math.max(startPoint.y, endPoint.y);
                        }
                    } else {
                        // Freehand and blended types take the bounding box of all points, with -1
                        // meaning a bound is not yet set.
                        for (PointF point : this.points) {
                            if (startX == -1 || startX > point.x) {
                                startX = point.x;
                            }
                            if (startY == -1 || startY > point.y) {
                                startY = point.y;
                            }
                            if (endX == -1 || endX < point.x) {
                                endX = point.x;
                            }
                            if (endY == -1 || endY < point.y) {
                                endY = point.y;
                            }
                        }
                    }

                    //点坐标相差过近判定为错误的画笔操作，不执行生成图片
                    float distance = (float) Math.sqrt((startX - endX) * (startX - endX) + (startY - endY) * (startY - endY));
                    Bitmap markImage = null;
                    float markStartX = 0;
                    float markStartY = 0;
                    // distance is the diagonal of the bounding box. At 5 px or less the gesture
                    // counts as a stray touch: markImage stays null and the start stays (0,0). A
                    // line-type stroke with one point leaves every bound at -1, so its distance is
                    // 0.
                    if (distance > 5) {
                        //计算裁剪开始位置和裁剪大小
                        float cropStartX = startX - (4 == markType ? this.markWidth : this.markWidth / 2);
                        // The crop box is padded by the stroke's reach beyond its points:
                        // markWidth for arrows, whose head reaches that far to the side, and half
                        // the stroke width otherwise. It is then clamped to the view. Example:
                        // bounds (50,70)-(130,100) with width 20 give (40,60)-(140,110).
                        float cropStartY = startY - (4 == markType ? this.markWidth : this.markWidth / 2);
                        float cropEndX = endX + (4 == markType ? this.markWidth : this.markWidth / 2);
                        float cropEndY = endY + (4 == markType ? this.markWidth :  this.markWidth / 2);
                        if (cropStartX < 0) {
                            cropStartX = 0;
                        }
                        if (cropStartY < 0) {
                            cropStartY = 0;
                        }
                        if (cropEndX > getWidth()) {
                            cropEndX = getWidth();
                        }
                        if (cropEndY > getHeight()) {
                            cropEndY = getHeight();
                        }

                        //根据画笔类型获取裁剪后的图片，画笔类型为画笔时使用黑色填充图片
                        Bitmap drawImage = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                        // Rendering into a bitmap the size of the view lets the crop box be used
                        // as pixel coordinates without any offset.
                        Canvas drawCanvas = new Canvas(drawImage);
                        drawByType(drawCanvas, true);

                        //裁剪图片
                        if (cropStartX < cropEndX && cropStartY < cropEndY) {
                            // The crop is in on-screen pixels, so the image and its start are both
                            // divided by the zoom factor. Example: crop (40,60)-(140,110) at zoom
                            // 2 gives a 100x50 image scaled to 50x25, starting at (20,30). The int
                            // casts drop fractions.
                            float zoomFactor = this.parentEditLayout != null ? this.parentEditLayout.getZoomFactor() : 1.0f;
                            markImage = Bitmap.createBitmap(drawImage,
                                    (int) cropStartX,
                                    (int) cropStartY,
                                    (int) (cropEndX - cropStartX),
                                    (int) (cropEndY - cropStartY));
                            //按缩放比例还原裁剪的图片
                            markImage = BitmapUtils.scaleBitmap(markImage, 1 / zoomFactor, 1 / zoomFactor);

                            markStartX = cropStartX / zoomFactor;
                            markStartY = cropStartY / zoomFactor;
                        }
                    }

                    //回调方法
                    if (this.markDrawListener != null) {
                        this.markDrawListener.onMarkFinished(this.markType, markImage, markStartX, markStartY);
                    }

                    // Clearing the points after the callback removes the live preview on the next
                    // draw.
                    this.points.clear();
                    invalidate();
                } else if (!this.points.isEmpty()) {
                    this.points.clear();
                    invalidate();
                }
                // Every up, cancel or pointer-up resets the state to 0. After a two-finger gesture
                // the remaining finger's moves are ignored until a new ACTION_DOWN.
                this.touchState = 0;
                break;
            }
        }
        // Consuming every event keeps the whole gesture coming to this view.
        return true;
    }

    public void setMarkBlendBitmap(Bitmap markBlendBitmap) {
        this.markBlendBitmap = markBlendBitmap;
    }

    public void setMarkColor(String markColor) {
        // The parsed colour is kept for onMarkStarted and also becomes the paint colour.
        this.markColor = ColorUtils.parseColor(markColor);
        this.paint.setColor(this.markColor);
    }

    public void setMarkType(int markType) {
        this.markType = markType;

        // Each bringToFront moves a view to the top of its parent, so the last call ends up on
        // top. For types 5 and 6 the content container is raised above this view; otherwise this
        // view is raised above it. In both cases the custom container and the resume-size button
        // end up topmost.
        if (parentEditLayout != null) {
            //调整划线层与内容容器的层级
            if (5 == this.markType ||
                    6 == this.markType) {
                this.bringToFront();
                this.parentEditLayout.getContentContainerLayout().bringToFront();
                this.parentEditLayout.getCustomContainerLayout().bringToFront();
                this.parentEditLayout.getResumeSizeBtn().bringToFront();
            } else {
                this.parentEditLayout.getContentContainerLayout().bringToFront();
                this.bringToFront();
                this.parentEditLayout.getCustomContainerLayout().bringToFront();
                this.parentEditLayout.getResumeSizeBtn().bringToFront();
            }
        }
    }

    public void setMarkWidth(float markWidth) {
        this.markWidth = markWidth;
        // Keeps the paint's stroke width equal to markWidth, which the arrow geometry and crop
        // margins read.
        this.paint.setStrokeWidth(markWidth);
    }

    public void setOnMarkDrawListener(OnMarkDrawListener markDrawListener) {
        this.markDrawListener = markDrawListener;
    }

    public void setParentEditLayout(CanvasEditLayout parentEditLayout) {
        this.parentEditLayout = parentEditLayout;
    }
}
