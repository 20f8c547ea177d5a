/*
 * Shows a bitmap that the user can pan, zoom and scribble on, and turns those scribbles into a
 * segmentation mask and a cutout through a native segmenter. Gestures from GestureHelper either
 * pan the canvas (mode 1) or add Stroke objects, in image pixels, to allStrokes and the undo and
 * redo lists. A one-second Timer calls runMattingIfReady, which counts down after each stroke end,
 * undo or redo. It then renders the scribbles, runs native segmentation and draws a tinted mask
 * over the image. startGenerating later builds the cutout from that mask. setImage and
 * setSrcBitmap must be called before matting can run.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.BaseApplication;

import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.nativecode.NativeLazySnapping;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.DisplayUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import gesture.GestureHelper;
import gesture.ScaleInfo;


public class MattingView extends FrameLayout
{
    /**
     * 保留
     */
    public static int SCRIBBLE_KEEP = 0;

    /**
     * 丢弃
     */
    public static int SCRIBBLE_DISCARD = 1;

    /**
     * 擦除
     */
    public static int SCRIBBLE_ERASE = 2;

    /**
     * Status banner, created by the first showProcessing call and added as a child; later runs
     * only toggle its visibility.
     */
    private TextView processingView;

    /**
     * Native segmenter, created and initialized in initView; setSrcBitmap loads the input image
     * into it and each matting run loads a fresh scribble image.
     */
    private NativeLazySnapping lazySnapping = null;

    /**
     * Exists only while attached; it fires runMattingIfReady on its own thread every 1000 ms.
     */
    private Timer timer;

    /**
     * 放大倍数
     */
    private float zoomFactor = 2f;

    /**
     * Circle of brushRadius centered at (brushRadius, brushRadius), rebuilt on each size change
     * and used to clip the magnifier.
     */
    private Path circlePath;

    /**
     * Set to width / 7.5, so a 1080 px wide view gets a 144 px radius and a 288 px wide magnifier.
     */
    private float brushRadius;

    private Paint borderPaint;

    /**
     * View coordinates of the latest drawing-mode move; they pick the magnifier corner and the
     * point it centers on.
     */
    private float lastTouchX, lastTouchY;

    /**
     * 是否可抠图
     */
    private boolean canMatting = false;

    /**
     * 进行中
     */
    private boolean processing = false;

    /**
     * Stroke width in image pixels; getSize sets it to 5dp divided by fitScale, so strokes look
     * about 5dp wide at the fitted zoom.
     */
    private int markLineThickness = DisplayUtils.dpToPx(5);

    /**
     * Used as the paint for the base image and both overlays in onDraw.
     */
    private Paint scribblePaint;

    /**
     * Rebuilt by every non-pan onDraw; drawBrushCursor reads it later in the same frame.
     */
    private Bitmap strokeBitmap = null;

    /**
     * Alpha mask at srcBitmap size from excuteSegment; startGenerating does nothing while it is
     * null.
     */
    private Bitmap maskBitmap = null;

    /**
     * Segmentation mask resized to the displayed image and tinted; drawn under the strokes.
     */
    private Bitmap colorMaskBitmap = null;

    /**
     * 最终的抠图结果
     */
    private Bitmap resultBitmap = null;

    /**
     * 纯涂抹轨迹，供native使用
     */
    private Bitmap scribbleBitmap = null;

    /**
     * 涂抹类型
     */
    private int scribbleType = SCRIBBLE_KEEP;

    /**
     * 是否显示放大镜画笔
     */
    private boolean brushVisible = false;

    /**
     * 模式，1 为只平移缩放画布，不涂抹
     */
    private int mode = 0;

    private Paint strokePaint;

    /**
     * Paint for the mask overlay inside the magnifier.
     */
    private Paint maskPaint = new Paint();

    /**
     * Strokes currently drawn and fed to segmentation, in drawing order; copy-on-write because the
     * timer thread iterates it while the UI thread edits it.
     */
    private List<Stroke> allStrokes;

    /**
     * Undo stack; its last element is the next one revokeStroke removes.
     */
    private List<Stroke> undoableStrokes;

    /**
     * Redo stack filled by revokeStroke, emptied when a new stroke gets its first point inside the
     * image.
     */
    private List<Stroke> redoableStrokes;

    private boolean changed = false;

    /**
     * Volatile because the UI thread resets it while the timer thread decrements it.
     */
    private volatile int countdown = 3;

    /**
     * Image size at the fitted scale, used only to center the image.
     */
    private int scaledWidth;

    private int scaledHeight;

    /**
     * View pixels per image pixel; a point maps as viewX = transX + imageX * scale.
     */
    private float scale = 1f;
    private float transX;
    private float transY;
    /**
     * The scale getSize computed to fit the view; used to convert view-pixel line widths into
     * image pixels.
     */
    private float fitScale = 1f;
    private Bitmap image;
    /**
     * Image passed to the native segmenter; it may be larger or smaller than image, and mask and
     * scribble bitmaps are resized between the two.
     */
    private Bitmap srcBitmap;
    /**
     * Reapplied by resetMatting through setImage, which also refits zoom and position.
     */
    private Bitmap restoreBitmap;

    private int borderOffset = 0;

    private GestureHelper gestureDetector;

    // 当前的触摸点
    private float focusX;

    /**
     * Focus of the latest scale gesture in view coordinates.
     */
    private float focusY;

    /**
     * 为平移手势服务
     */
    private Float anchorX, anchorY;

    /**
     * Stroke being drawn during one drag; null between gestures.
     */
    private Stroke currentStroke;

    private Paint brushPaint = new Paint();

    /**
     * Magnifier offsets from the view's top edge and from its left or right edge; panelSize widens
     * the area it avoids.
     */
    private int marginX = DisplayUtils.dpToPx(16);
    private int panelSize = DisplayUtils.dpToPx(10);
    private int marginY = DisplayUtils.dpToPx(0);

    private OnMattingListener mattingListener;

    private OnRecoverStateChangeListener recoverListener;

    private OnRevokeStateChangeListener revokeListener;

    private OnScrollEndListener scrollEndListener;

    /**
     * Fires at the end of every drawing-mode drag, but not after a pan in mode 1.
     */
    public interface OnScrollEndListener
    {
        void onScrollEnd();
    }

    /**
     * Callbacks are posted to the UI thread, except onMattingPending, which runs on the thread
     * that called startGenerating.
     */
    public interface OnMattingListener
    {
        void onMattingPending();

        void onMattingStart();

        /**
         * Receives a cutout the size of srcBitmap.
         */
        void onMattingResult(Bitmap bitmap);

        void onScribbleChanged(boolean changed);

        /**
         * Receives 3, then 2, then 1, one per timer tick, before segmentation starts.
         */
        void onMattingProgress(int countdown);

        void onMattingFinished();
    }

    public interface OnRevokeStateChangeListener
    {
        void onRevokeStateChanged(boolean revokeState);
    }

    public interface OnRecoverStateChangeListener
    {
        void onRecoverStateChanged(boolean recoverState);
    }

    public MattingView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        initView();
    }

    private void initView()
    {
        // FrameLayout, as a ViewGroup, skips onDraw by default; without this the image and strokes
        // would never be drawn.
        setWillNotDraw(false);

        lazySnapping = new NativeLazySnapping();
        // Must run before setSrcBitmap hands the input image to the segmenter.
        lazySnapping.initialize();

        scribblePaint = new Paint();
        scribblePaint.setColor(Color.RED);
        scribblePaint.setStyle(Paint.Style.STROKE);
        scribblePaint.setStrokeCap(Paint.Cap.ROUND);

        allStrokes = new CopyOnWriteArrayList<>();
        undoableStrokes = new CopyOnWriteArrayList<>();
        redoableStrokes = new CopyOnWriteArrayList<>();

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setStrokeWidth(DisplayUtils.toPx(getContext(), 4));

        //平移手势识别器
        gestureDetector = new GestureHelper(getContext(), new GestureHelper.GestureListener()
        {
            // Focus of the previous scale event; onScaleBegin clears it, so the first event of a
            // pinch does not pan.
            Float lastFocusX, lastFocusY;

            /**
             * 拿不到scaleInfo信息
             */
            @Override
            public void onScrollBegin(MotionEvent event)
            {
                Log.d("MattingView", "onScrollBegin: ");

                // brushVisible turns the magnifier on only when the drag starts over the image.
                if (isInsideImage(event))
                {
                    brushVisible = true;
                    changed = true;
                }

                // Clearing canMatting holds back a pending countdown while the user draws;
                // onScrollEnd turns it back on and restarts the countdown.
                canMatting = false;

                if (mode == 1)
                {
                    // Null anchors make the first pan onScroll only record a position.
                    anchorX = anchorY = null;
                    return;
                }

                // Strokes are stored in image pixels so they stay aligned after pans and zooms;
                // with transX 100 and scale 0.5, a touch at x 300 becomes image x (300 - 100) /
                // 0.5 = 400.
                float x = toImageX(event.getX());
                float y = toImageY(event.getY());

                anchorX = x;
                anchorY = y;

                // Each gesture creates a new stroke. The redo history is cleared once the stroke
                // gets its first point, following normal undo/redo stack rules.
                currentStroke = new Stroke();

                allStrokes.add(currentStroke);
                undoableStrokes.add(currentStroke);

                currentStroke.path.moveTo(x, y);

                // 通知UI更新，使可以恢复上一步的按钮被点亮
                if (revokeListener != null)
                {

                    revokeListener.onRevokeStateChanged(!undoableStrokes.isEmpty());
                }

                // 通知UI更新，使不可恢复下一步的按钮变灰
                if (recoverListener != null)
                {
                    recoverListener.onRecoverStateChanged(!redoableStrokes.isEmpty());
                }

                invalidate();
            }

            @Override
            public boolean onScale(ScaleInfo scaleInfo)
            {
                Log.d("MattingView", "onScale: " + scaleInfo.getFocusX() + "," + scaleInfo.getFocusY());

                // Focus movement between pinch events pans the canvas, so two fingers can zoom and
                // drag at once.
                focusX = scaleInfo.getFocusX();
                focusY = scaleInfo.getFocusY();

                if (lastFocusX != null && lastFocusY != null)
                {
                    float dx = focusX - lastFocusX;
                    float dy = focusY - lastFocusY;

                    transX += dx;
                    transY += dy;
                }

                float oldScale = scale;

                // Zoom-out stops at 0.2; there is no upper limit.
                float newScale = scale * scaleInfo.getScaleFactor();

                if (newScale < 0.2f)
                {
                    newScale = 0.2f;
                }

                // Shifting by the growth of the focus point's offset keeps the image point under
                // the fingers fixed. For an 800 px wide image, focus at image x 400 and scale 0.5
                // to 1.0: offset 200 becomes 400, so transX drops by 200 and the point stays put.
                float scaleOffsetX = scaleOffsetX(oldScale, newScale, focusX);
                float scaleOffsetY = scaleOffsetY(oldScale, newScale, focusY);

                transX -= scaleOffsetX;
                transY -= scaleOffsetY;

                scale = newScale;

                invalidate();

                lastFocusX = focusX;
                lastFocusY = focusY;

                return true;
            }

            @Override
            public void onScaleEnd(ScaleInfo scaleInfo)
            {
                Log.d("MattingView", "onScaleEnd: ");
                // Zoom can push the image off screen, so the translation is clamped once the pinch
                // ends.
                keepCanvasInScreen();
            }

            @Override
            public void onScrollEnd(MotionEvent moveEvent)
            {
                Log.d("MattingView", "onScrollEnd: ");

                if (mode == 1)
                {
                    // 后处理让画布留在屏幕内
                    keepCanvasInScreen();
                    return;
                }

                float ex = toImageX(moveEvent.getX());
                float ey = toImageY(moveEvent.getY());

                brushVisible = false;

                // Ends the path at the midpoint between the last point and the lift point, in the
                // same way as the curves added in onScroll.
                currentStroke.path.quadTo(anchorX, anchorY, (ex + anchorX) / 2, (ey + anchorY) / 2);

                // 该笔是空笔，不保存，省内存
                if (!currentStroke.hasPoints)
                {
                    allStrokes.remove(currentStroke);
                    undoableStrokes.remove(currentStroke);

                    if (revokeListener != null)
                    {
                        revokeListener.onRevokeStateChanged(!undoableStrokes.isEmpty());
                    }
                }

                currentStroke = null;

                // Runs for empty strokes too, so any finished drag restarts the countdown at 3.
                setCanMatting(true);

                invalidate();

                if (scrollEndListener != null)
                {
                    scrollEndListener.onScrollEnd();
                }
            }

            @Override
            public boolean onScaleBegin(ScaleInfo scaleInfo)
            {
                Log.d("MattingView", "onScaleBegin: ");

                lastFocusX = lastFocusY = null;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY)
            {
                Log.d("MattingView", "onScroll: " + moveEvent.getX() + " " + moveEvent.getY());

                // In pan mode the anchors hold view coordinates, unlike drawing mode where they
                // hold image coordinates.
                if (mode == 1)
                {
                    if (anchorX != null && anchorY != null)
                    {
                        float dx = moveEvent.getX() - anchorX;
                        float dy = moveEvent.getY() - anchorY;

                        transX += dx;
                        transY += dy;
                    }

                    anchorX = moveEvent.getX();
                    anchorY = moveEvent.getY();

                    invalidate();
                }
                else
                {
                    if (isInsideImage(moveEvent))
                    {
                        // Only the first in-image point clears redo, so a drag that stays outside
                        // the image leaves redo history intact.
                        if (!currentStroke.hasPoints)
                        {
                            redoableStrokes.clear();

                            if (recoverListener != null)
                            {
                                recoverListener.onRecoverStateChanged(false);
                            }
                        }
                        currentStroke.hasPoints = true;
                        brushVisible = true;
                        changed = true;
                    }

                    //translate
                    float x = moveEvent.getX();
                    float y = moveEvent.getY();

                    // Points outside the image are still added to the path; only hasPoints and the
                    // magnifier depend on the point being inside.
                    float ex = toImageX(x);
                    float ey = toImageY(y);

                    lastTouchX = moveEvent.getX();
                    lastTouchY = moveEvent.getY();

                    // The previous point is the control point and the midpoint is the end point,
                    // which smooths the polyline; anchor (10,10) and new point (20,30) give a
                    // curve ending at (15,20), and the anchor moves to (20,30).
                    currentStroke.path.quadTo(anchorX, anchorY, (anchorX + ex) / 2, (anchorY + ey) / 2);
                    anchorX = ex;
                    anchorY = ey;

                    invalidate();
                }

                return true;
            }
        });

        gestureDetector.setScrollMode(1);
        gestureDetector.setScaleMode(1);
        gestureDetector.setLongPressEnabled(false);
        gestureDetector.setDoubleTapEnabled(false);
    }

    /**
     * Needs image to be set, which dispatchTouchEvent makes sure of. Bounds include the width and
     * height, and the int cast truncates toward zero, so image x -0.5 counts as 0 and is treated
     * as inside.
     */
    private boolean isInsideImage(MotionEvent moveEvent)
    {
        int x = (int) toImageX(moveEvent.getX());
        int y = (int) toImageY(moveEvent.getY());

        // outside
        if (x < 0)
        {
            return false;
        }

        if (y < 0)
        {
            return false;
        }

        if (x > image.getWidth())
        {
            return false;
        }

        if (y > image.getHeight())
        {
            return false;
        }

        return true;
    }

    /**
     * Returns the displayed image, not srcBitmap or the cutout.
     */
    public Bitmap getBitmap()
    {
        return image;
    }

    public int getMode()
    {
        return mode;
    }

    public int getScribbleType()
    {
        return scribbleType;
    }

    /**
     * 画放大镜画笔
     */
    private void drawBrushCursor(Canvas canvas)
    {
        if (!brushVisible)
        {
            return;
        }

        // The magnifier sits at the top left unless the touch is inside that corner's area, in
        // which case it moves to the top right. This translation is not restored, so the rest of
        // this method draws relative to the magnifier.
        if (lastTouchX > brushRadius * 2 + marginX + panelSize || lastTouchY > marginY + panelSize + brushRadius * 2)
        {
            canvas.translate(marginX, marginY);
        }
        else
        {
            canvas.translate(getWidth() - brushRadius * 2 - marginX, marginY);
        }

        // 画画笔中当前的取色边缘
        drawCircleAt(canvas,
                borderOffset + brushRadius,
                brushRadius,
                brushRadius,
                borderPaint);

        // 设置边缘裁剪
        canvas.clipPath(circlePath);

        // -------------------- 放大 -----------------------
        canvas.save();

        // Content is drawn at zoomFactor times the on-screen scale.
        final float s = scale * zoomFactor;

        // Maps the touched image point to the magnifier center: that point is at image x
        // (lastTouchX - transX) / scale, and after this translation and scale it lands exactly at
        // brushRadius.
        canvas.translate(brushRadius - lastTouchX * zoomFactor + transX * zoomFactor, brushRadius - lastTouchY * zoomFactor + transY * zoomFactor);
        canvas.scale(s, s);

        // 底图
        canvas.drawBitmap(image, 0, 0, null);

        if (colorMaskBitmap != null)
        {
            // 透明度
            maskPaint.setAlpha(120);
            maskPaint.setColor(Color.WHITE);
            canvas.drawBitmap(colorMaskBitmap, 0, 0, maskPaint);
        }

        // 笔迹
        canvas.drawBitmap(strokeBitmap, 0, 0, null);

        canvas.restore();
        // ----------------------------放大----------------------------

        brushPaint.setColor(Color.WHITE);
        brushPaint.setStrokeWidth(DisplayUtils.dpToPx(1));
        canvas.drawLine(0, brushRadius, 2 * brushRadius, brushRadius, brushPaint);
        canvas.drawLine(brushRadius, 0, brushRadius, 2 * brushRadius, brushPaint);

        if (scribbleType == SCRIBBLE_KEEP || scribbleType == SCRIBBLE_ERASE)
        {
            brushPaint.setColor(Color.WHITE);
        }
        else if (scribbleType == SCRIBBLE_DISCARD)
        {
            brushPaint.setColor(Color.BLACK);
        }

        // Used both as the ring radius and as its stroke width, capped at 0.9 of brushRadius;
        // thickness 20 at scale 0.5 gives 20 * 1.3 * 0.5 = 13.
        float circleWidth = markLineThickness * 1.3f * scale;

        if (circleWidth >= (brushRadius * 0.9))
        {
            circleWidth = brushRadius * 0.9f;
        }

        brushPaint.setStrokeWidth(circleWidth);

        drawCircleAt(canvas,
                brushRadius,
                brushRadius,
                circleWidth,
                brushPaint);
    }

    /**
     * Inverse of onDraw's translate-then-scale.
     */
    public final float toImageX(float viewX)
    {
        return (viewX - transX) / scale;
    }

    public final float toImageY(float viewY)
    {
        return (viewY - transY) / scale;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if (image == null)
        {
            return super.dispatchTouchEvent(event);
        }
        // Gestures are handled only once an image is set; events go to the children only when
        // GestureHelper does not consume them.
        return gestureDetector.onTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    /**
     * When matting is ready, it skips the countdown on the background executor; otherwise it falls
     * back to startGenerating, which needs an existing mask.
     */
    public void requestMatting()
    {
        // 可抠图、同时有keep和discard并且不在抠图中，那么立即开始
        if (canMatting && hasKeepAndDiscard() && !processing)
        {
            BaseApplication.getInstance().execute(this::forceMatting);
        }
        else
        {
            startGenerating();
        }
    }

    /**
     * Returns {keep, discard} as 0 or 1 flags over the strokes currently drawn; erase strokes are
     * ignored and an empty list gives {0, 0}.
     */
    public int[] getDrawKeepAndDiscardState()
    {
        int[] types = new int[2];

        boolean hasKeep = false;
        boolean hasDiscard = false;

        for (Stroke stroke : allStrokes)
        {
            if (stroke.type == SCRIBBLE_KEEP)
            {
                hasKeep = true;
            }

            if (stroke.type == SCRIBBLE_DISCARD)
            {
                hasDiscard = true;
            }
        }

        if (hasKeep)
        {
            types[0] = 1;
        }

        if (hasDiscard)
        {
            types[1] = 1;
        }

        return types;
    }

    public void recoverStroke()
    {
        // 没有redoable直接返回
        if (redoableStrokes.isEmpty())
        {
            return;
        }

        // 最后的一个redo
        Stroke lastRedo = redoableStrokes.get(redoableStrokes.size() - 1);

        // 回退退栈
        redoableStrokes.remove(lastRedo);

        // 前进入栈
        undoableStrokes.add(lastRedo);

        // The restored stroke is appended, so it is drawn after all strokes that remain.
        allStrokes.add(lastRedo);

        // 通知UI更新，使可以恢复上一步的按钮被点亮
        if (revokeListener != null)
        {
            revokeListener.onRevokeStateChanged(!undoableStrokes.isEmpty());
        }

        // 通知UI更新，使不可恢复下一步的按钮变灰
        if (recoverListener != null)
        {
            recoverListener.onRecoverStateChanged(!redoableStrokes.isEmpty());
        }

        invalidate();

        // Restarts the countdown, so matting reruns about three ticks later if keep and discard
        // strokes are both still present.
        setCanMatting(hasKeepAndDiscard());

        if (mattingListener != null)
        {
            mattingListener.onScribbleChanged(true);
        }
    }

    /**
     * 擦除除了底图之外的所有东西，此方法不是revoke，不改变redoable的数据
     */
    public void resetMatting()
    {
        // 清空可以重用的结果
        resultBitmap = null;
        // A null maskBitmap disables startGenerating until the next segmentation.
        scribbleBitmap = null;
        maskBitmap = null;
        colorMaskBitmap = null;

        // Both undo and redo stacks are left as they are; setMode clears them itself.
        allStrokes.clear();

        changed = false;

        if (restoreBitmap != null)
        {
            // setImage also refits zoom and position, so the user's pan and zoom are lost.
            setImage(restoreBitmap);
        }

        invalidate();
    }

    public void revokeStroke()
    {
        if (undoableStrokes.isEmpty())
        {
            return;
        }

        // 最后的一个undo
        Stroke lastUndo = undoableStrokes.get(undoableStrokes.size() - 1);

        // 回退退栈
        undoableStrokes.remove(lastUndo);

        // 前进入栈
        redoableStrokes.add(lastUndo);

        allStrokes.remove(lastUndo);

        // 删除绘制层
        if (allStrokes.isEmpty())
        {
            // 全删光了，说明第一笔删掉了
            resetMatting();
        }

        // 通知UI更新，使可以恢复上一步的按钮被点亮
        if (revokeListener != null)
        {
            revokeListener.onRevokeStateChanged(!undoableStrokes.isEmpty());
        }

        // 通知UI更新，使不可恢复下一步的按钮变灰
        if (recoverListener != null)
        {
            recoverListener.onRecoverStateChanged(!redoableStrokes.isEmpty());
        }

        invalidate();

        // The undo stack is not emptied by resetMatting, so later undos keep moving strokes to the
        // redo stack.
        setCanMatting(hasKeepAndDiscard());

        if (mattingListener != null)
        {
            mattingListener.onScribbleChanged(true);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // 消抖3s: the readiness checks run while the view is attached.
        if (timer == null)
        {
            timer = new Timer();
            // First tick runs at once, then every 1000 ms on the timer thread; runMattingIfReady
            // posts any UI work back to the main thread.
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    runMattingIfReady();
                }
            }, 0, 1000);
        }
    }

    /**
     * Cancelling the timer stops the per-second readiness checks until the view is attached
     * again.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Layers are drawn from the bottom up: image, mask overlay, strokes, then the magnifier in
     * view coordinates.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        if (image == null)
        {
            return;
        }

        canvas.save();
        canvas.translate(transX, transY);
        canvas.scale(scale, scale);

        // 画底图
        canvas.drawBitmap(image, 0, 0, scribblePaint);

        // Pan mode shows only the image, with no strokes, no mask and no magnifier.
        if (mode == 1)
        {
            // 不画笔迹
            canvas.restore();
            return;
        }

        // A new image-sized layer for each frame, so erase strokes drawn with DST_IN and a
        // transparent color clear only earlier strokes and never the image.
        strokeBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas scaleCanvas = new Canvas(strokeBitmap);

        // 不需要每次都clear，因为每次strokeBitmap都是刚创建的

        for (Stroke stroke : allStrokes)
        {
            scaleCanvas.save();
            scaleCanvas.translate(stroke.offsetX, stroke.offsetY);

            // 画笔迹
            scaleCanvas.drawPath(stroke.path, stroke.displayPaint);
            scaleCanvas.restore();
        }

        if (colorMaskBitmap != null)
        {
            maskPaint.setAlpha(120);

            // 画抠好的mask图
            canvas.drawBitmap(colorMaskBitmap, 0, 0, scribblePaint);
        }

        canvas.drawBitmap(strokeBitmap, 0, 0, scribblePaint);

        canvas.restore();

        // Called after restore, so the magnifier is placed in view pixels and is not affected by
        // pan or zoom.
        drawBrushCursor(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt here because the magnifier size depends on the view width; getSize then refits
        // the image to the new size.
        brushRadius = getWidth() / 7.5f;
        circlePath = new Path();
        circlePath.addCircle(brushRadius, brushRadius, brushRadius, Path.Direction.CCW);
        getSize();
    }

    /**
     * Null is ignored; strokes are kept, but zoom and position are refitted.
     */
    public void setImage(Bitmap bmp)
    {
        if (bmp == null)
        {
            return;
        }
        image = bmp;
        getSize();
    }

    public void setChange(boolean isChange)
    {
        this.changed = isChange;
    }

    public void setOnMattingListener(OnMattingListener mattingListener)
    {
        this.mattingListener = mattingListener;
    }

    public void setOnRecoverStateChangeListener(OnRecoverStateChangeListener recoverListener)
    {
        this.recoverListener = recoverListener;
    }

    public void setOnRevokeStateChangeListener(OnRevokeStateChangeListener revokeListener)
    {
        this.revokeListener = revokeListener;
    }

    public void setOnScrollEndListener(OnScrollEndListener scrollEndListener)
    {
        this.scrollEndListener = scrollEndListener;
    }

    /**
     * Only stored; resetMatting applies it.
     */
    public void setRestoreBitmap(Bitmap restoreBitmap)
    {
        this.restoreBitmap = restoreBitmap;
    }

    /**
     * Applies only to strokes created afterwards, and to the magnifier ring color.
     */
    public void setScribbleType(int scribbleType)
    {
        this.scribbleType = scribbleType;
    }

    private void drawCircleAt(Canvas canvas, float x, float y, float size, Paint paint)
    {
        canvas.drawCircle(x, y, size, paint);
    }

    /**
     * 如果图片超出屏幕，那么拖动图像，至少保证20%的图像在屏幕内
     */
    private void keepCanvasInScreen()
    {
        // Keeps at least a fifth of the image on screen. For 1000 px at scale 0.5 (500 px), transX
        // stays between -400 and screen width - 100. The horizontal limit uses screen width, the
        // vertical limit uses view height.
        int imageScaleWidth = (int) (image.getWidth() * scale);
        int imageScaleHeight = (int) (image.getHeight() * scale);

        Log.d("keepCanvasInScreen", "screenWidth:" + imageScaleWidth + "  mBitmapTransX:" + transX + "   screenHeight:" + imageScaleHeight + "  mBitmapTransY:" + transY);

        if (transX < (-imageScaleWidth * 4 / 5f))
        {
            transX = -imageScaleWidth * 4 / 5f;
        }
        else if (transX > (DisplayUtils.getScreenWidth(getContext()) - imageScaleWidth / 5f))
        {
            transX = DisplayUtils.getScreenWidth(getContext()) - imageScaleWidth / 5f;
        }

        if (transY < (-imageScaleHeight * 4 / 5f))
        {
            transY = -imageScaleHeight * 4 / 5f;
        }
        else if (transY > (getHeight() - imageScaleHeight / 5f))
        {
            transY = getHeight() - imageScaleHeight / 5f;
        }

        invalidate();
    }

    /**
     * 获取viewX在缩放效果下所产生的偏移逻辑
     */
    private float scaleOffsetX(float oldScale, float newScale, float viewX)
    {
        // The int casts round the offset to whole pixels, so the focus point can drift by up to
        // about a pixel per pinch event.
        float x = toImageX(viewX);                     // 转换为Bitmap Canvas的坐标原点
        int scaledWidthOld = (int) (image.getWidth() * oldScale);    // 原来图片放大后的Width
        int scaledWidthNew = (int) (image.getWidth() * newScale);    // 缩放后的Width
        float v = x / image.getWidth();                // 计算百分比
        int oldOffset = (int) (scaledWidthOld * v);         // 该占比在原来放大图中的对应长度
        int newOffset = (int) (scaledWidthNew * v);         // 该占比在缩放图中的对应长度
        return newOffset - oldOffset;                   // 返回差距
    }

    /**
     * 获取viewY在缩放效果下所产生的偏移逻辑
     */
    private float scaleOffsetY(float oldScale, float newScale, float viewY)
    {
        float y = toImageY(viewY);                         // 转换为Bitmap Canvas的坐标原点
        int scaledHeightOld = (int) (image.getHeight() * oldScale);  // 原来图片放大后的Height
        int scaledHeightNew = (int) (image.getHeight() * newScale);  // 缩放后的Height
        float v = y / image.getHeight();               // 计算百分比
        int oldOffset = (int) (scaledHeightOld * v);        // 该占比在原来放大图中的对应长度
        int newOffset = (int) (scaledHeightNew * v);        // 该占比在缩放图中的对应长度
        return newOffset - oldOffset;                   // 返回差距
    }

    //region 生成抠图
    private void forceMatting()
    {
        // Skips the countdown; canMatting, both stroke types and no run in progress are still
        // required.
        countdown = 0;
        runMattingIfReady();
    }

    private void generateMatting()
    {
        // Runs on the executor; the cutout is built at srcBitmap size from the mask of the last
        // segmentation.
        resultBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        lazySnapping.genarateMattingImage(maskBitmap, resultBitmap, true);

        if (mattingListener != null)
        {
            // Listener callbacks touch UI, so the result is handed over on the UI thread.
            post(this::notifyMattingResult);
        }
    }

    private void notifyMattingResult()
    {
        mattingListener.onMattingResult(resultBitmap);
    }
    //endregion

    public boolean hasKeepAndDiscard()
    {
        // Scans every stroke on each call, including the timer checks once a second.
        int[] types = getDrawKeepAndDiscardState();
        return types[0] == 1 && types[1] == 1;   // 都为1
    }

    /**
     * Synchronized so a timer tick and forceMatting on the executor cannot run segmentation at the
     * same time. After a stroke the countdown goes 3, 2, 1 with one progress call per tick, and
     * the fourth qualifying tick runs the segmentation.
     */
    private synchronized void runMattingIfReady()
    {
        // 可以抠图的条件。1 可以抠图 2 同时画了保留和丢弃 3 没有在抠图中
        if (!canMatting || !hasKeepAndDiscard() || processing)
        {
            return;
        }

        // 倒计时未结束，通知进度并继续倒计时
        if (countdown != 0)
        {
            if (mattingListener != null)
            {
                // Copied because countdown is decremented before the posted callback runs.
                final int current = countdown;
                post(() -> mattingListener.onMattingProgress(current));
            }
            countdown--;
            return;
        }

        // countdown为0
        processing = true;

        // 立即更新canMatting，完成一次笔画到开始抠图的互斥
        canMatting = false;

        Log.d("开始抠图", "开始抠图");

        if (mattingListener != null)
        {
            post(this::onMattingStarted);
        }

        // 绘制涂抹轨迹，供native分割使用
        scribbleBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas scaleCanvas = new Canvas(scribbleBitmap);

        for (Stroke stroke : allStrokes)
        {
            scaleCanvas.save();
            scaleCanvas.translate(stroke.offsetX, stroke.offsetY);
            scaleCanvas.drawPath(stroke.path, stroke.strokePaint);
        }

        if (image.getWidth() != srcBitmap.getWidth() || image.getHeight() != srcBitmap.getHeight())
        {
            // Scaled with filtering to match the segmenter's input; a 1000x750 display image with
            // a 2000x1500 source gives a 2000x1500 scribble image.
            scribbleBitmap = Bitmap.createScaledBitmap(scribbleBitmap, srcBitmap.getWidth(), srcBitmap.getHeight(), true);
        }

        // On any native failure below, processing is cleared and the banner hidden, while
        // canMatting stays false. runMattingIfReady then returns early on every later tick until
        // resetMatting or a new stroke changes state.
        if (!lazySnapping.loadScribbleImage(scribbleBitmap))
        {
            Log.i("MattingView", "loadScribbleImage failed!");
            onMattingFailed();
            return;
        }

        // 生成alpha-mask
        maskBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        if (!lazySnapping.excuteSegment(maskBitmap))
        {
            Log.i("MattingView", "excuteSegment failed!");
            onMattingFailed();
            return;
        }

        // 生成最终的mask
        colorMaskBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

        // resize
        if (!NativeImageUtils.resizeBitmap(maskBitmap, colorMaskBitmap, image.getWidth(), image.getHeight(), 1))
        {
            Log.i("MattingView", "resizeBitmap failed!");
            onMattingFailed();
            return;
        }

        // 给mask蒙上颜色
        if (!NativeImageUtils.convertToColorMask(colorMaskBitmap, colorMaskBitmap, 255, 0, 0, 0.5f))
        {
            Log.i("MattingView", "convertToColorMask failed!");
            onMattingFailed();
            return;
        }

        // The countdown is restored only on the fully successful path.
        processing = false;

        // 重置倒计时
        countdown = 3;

        // Banner hiding and invalidation must happen on the UI thread.
        post(this::onMattingDone);
    }

    private void showProcessing()
    {
        // present processing
        if (processingView == null)
        {
            processingView = new TextView(getContext());
            processingView.setBackgroundColor(FormatUtils.toColorInt("#CCCCCCCC"));
            processingView.setText("正在处理中...");
            processingView.setGravity(Gravity.CENTER);
            processingView.setTextColor(Color.WHITE);
            processingView.setTextSize(12);
            // Full width and 16dp high; FrameLayout places it at the top left by default.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(16));
            addView(processingView, layoutParams);
        }
        else
        {
            processingView.setVisibility(VISIBLE);
        }
    }

    private void hideProcessing()
    {
        // present processing
        if (processingView != null)
        {
            processingView.setVisibility(GONE);
        }
    }

    private void onMattingFailed()
    {
        // Runs on the timer thread, so the banner is hidden through post.
        processing = false;
        post(this::hideProcessing);
    }

    private void onMattingDone()
    {
        if (mattingListener != null)
        {
            mattingListener.onMattingFinished();
        }

        hideProcessing();

        invalidate();
    }

    /**
     * Posted only when a listener is set, which the direct call here depends on.
     */
    private void onMattingStarted()
    {
        mattingListener.onMattingStart();
        showProcessing();

    }

    /**
     * Fits the image inside the view less 15dp per side, choosing the smaller ratio. For 2000x1000
     * in a 1080x1920 view where 30dp is 90 px, the ratios are 2.02 and 0.55. The scale is then 1 /
     * 2.02 = 0.495, so the image shows at 990x495 and is centered at (45, 712.5).
     */
    private void getSize()
    {
        if (image == null)
        {
            return;
        }

        int w = image.getWidth();
        int h = image.getHeight();
        int screenWidth = getWidth() - DisplayUtils.dpToPx(30);
        int screenHeight = getHeight() - DisplayUtils.dpToPx(30);

        float scaleWidth = w * 1f / screenWidth;
        float scaleHeight = h * 1f / screenHeight;

        if (scaleWidth > scaleHeight)
        {
            //宽图
            scale = 1.0f / scaleWidth;
        }
        else
        {
            //长图
            scale = 1.0f / scaleHeight;
        }

        scaledWidth = (int) (w * scale);
        scaledHeight = (int) (h * scale);
        fitScale = scale;

        // 设置匹配屏幕的合适的线宽
        markLineThickness = (int) (DisplayUtils.dpToPx(5) / fitScale);

        // 设置image在screen中的偏移量
        transX = (getWidth() - scaledWidth) / 2f;
        transY = (getHeight() - scaledHeight) / 2f;

        invalidate();
    }

    /**
     * Takes a width in view pixels at fitted zoom and stores it in image pixels; only strokes
     * created afterwards pick it up.
     */
    public void setMarkLineThickness(int markLineThickness)
    {
        this.markLineThickness = (int) (markLineThickness / fitScale);

        scribblePaint.setStrokeWidth(this.markLineThickness);
    }

    /**
     * Switching to a different mode discards all strokes, the mask and both histories and greys
     * out both buttons; setting the same mode does nothing.
     */
    public void setMode(int toolMode)
    {
        if (mode != toolMode)
        {
            mode = toolMode;

            // 切换模式，重新抠图
            resetMatting();

            undoableStrokes.clear();
            redoableStrokes.clear();

            if (revokeListener != null)
            {
                revokeListener.onRevokeStateChanged(false);
            }

            if (recoverListener != null)
            {
                recoverListener.onRecoverStateChanged(false);
            }
        }
    }

    /**
     * Each call restarts the countdown at 3, so a pending run waits again after every change to
     * the strokes.
     */
    private void setCanMatting(boolean canMatting)
    {
        this.canMatting = canMatting;

        // 同时只有一个计数器在工作
        // ------------------  互斥
        countdown = 3;
        // ------------------ 互斥
    }

    /**
     * Null is ignored; each call reloads the input into the native segmenter.
     */
    public void setSrcBitmap(Bitmap srcBitmap)
    {
        if (srcBitmap == null)
        {
            return;
        }
        this.srcBitmap = srcBitmap;
        lazySnapping.loadInputImage(srcBitmap);
    }

    /**
     * Does nothing until a segmentation has produced maskBitmap; resetMatting sets it back to
     * null.
     */
    public void startGenerating()
    {
        if (maskBitmap == null)
        {
            return;
        }

        if (mattingListener != null)
        {
            mattingListener.onMattingPending();
        }

        BaseApplication.getInstance().execute(this::generateMatting);
    }

    /**
     * Inner class that reads the view's scribbleType and markLineThickness once, at construction.
     */
    private class Stroke
    {
        /**
         * In image pixels; onDraw and runMattingIfReady both draw it without applying view scale.
         */
        Path path;
        float offsetX;
        float offsetY;
        /**
         * Paint for the native scribble image; it has no anti-aliasing, unlike displayPaint.
         */
        Paint strokePaint;
        Paint displayPaint;

        /**
         * Set true by the first point inside the image; strokes that end without it are dropped.
         */
        boolean hasPoints;

        // 色彩，笔触什么的
        final int type;

        public Stroke()
        {
            path = new Path();
            strokePaint = new Paint();
            displayPaint = new Paint();

            hasPoints = false;

            type = scribbleType;

            displayPaint.setStyle(Paint.Style.STROKE);
            displayPaint.setAntiAlias(true);
            displayPaint.setStrokeCap(Paint.Cap.ROUND);
            displayPaint.setStrokeWidth(markLineThickness);

            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeWidth(markLineThickness);

            // The colors for the segmenter are fixed pure red (keep) and pure green (discard); the
            // display colors are separate.
            if (SCRIBBLE_KEEP == scribbleType)
            {
                strokePaint.setColor(Color.argb(255, 255, 0, 0));

                displayPaint.setColor(android.graphics.Color.parseColor("#FF00E698"));
            }
            else if (scribbleType == SCRIBBLE_DISCARD)
            {
                strokePaint.setColor(Color.argb(255, 0, 255, 0));

                displayPaint.setColor(android.graphics.Color.parseColor("#FFFF2E41"));
            }
            else if (scribbleType == SCRIBBLE_ERASE)
            {
                // A transparent source with DST_IN clears whatever earlier strokes left under this
                // one.
                strokePaint.setColor(Color.argb(0, 0, 0, 0));
                strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                displayPaint.setColor(Color.argb(0, 0, 0, 0));
                displayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            }
        }
    }
}
