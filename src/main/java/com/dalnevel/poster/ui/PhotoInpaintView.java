/*
 * Shows a photo fitted and centred in the view, lets the user pan and pinch-zoom it, and records
 * scribbled mask strokes (rectangles, brush paths, colour-picked regions and eraser paths) in the
 * scaled photo's pixel space. onTouchEvent builds one Stroke per gesture and re-renders the tinted
 * maskBitmap from the whole strokes list on each change. When the finger lifts, it pushes a
 * Snapshot of cloned strokes onto the undo stack. undo, redo and setBitmap restore or reset that
 * state through applySnapshot, and getScribbleBitmap exports the mask at the original photo's
 * size. setRootPath should be called before setBitmap or any colour stroke, since both write PNG
 * files under its records directory.
 */
package com.dalnevel.poster.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalnevel.poster.edit.view.PointerSpacing;
import com.dalnevel.poster.util.BitmapUtils;
import com.dalnevel.poster.util.ColorUtils;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.MatrixUtil;
import com.dalnevel.poster.nativecode.NativeImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

@SuppressWarnings({"SuspiciousNameCombination"})
public class PhotoInpaintView extends View {
    // Used only for the on-screen mask; getScribbleBitmap renders the same strokes in white
    // instead.
    private final int maskColor = ColorUtils.parseColor("#80FF0000"); // 红色半透明

    private String rootPath = null;
    // Set from rootPath by setRootPath; photo copies and colour-stroke masks are written here
    // under random UUID file names.
    private String recordsDir = null;

    private Bitmap photoBitmap = null;
    // File written by setBitmap; it is compared with each Snapshot's photoPath so applySnapshot
    // knows when undo or redo crosses to another photo.
    private String photoPath = null;

    // Photo resized to fit the view; its pixel grid is the coordinate space of every stroke point
    // and of maskBitmap, which is why both can be drawn with the same imageMatrix.
    private Bitmap scaledPhoto = null; // 缩放后的图像
    // Null when there are no strokes, so hasMask then reports false.
    private Bitmap maskBitmap = null;

    private boolean scribbleEnabled = true;
    private int scribbleMode = -1; // 涂鸦模式：0-矩形区域涂抹，1-画笔涂抹，2-颜色涂抹，100-擦除，-1-不涂抹
    private Stroke currentStroke = null;
    // Drawn in list order, so an eraser stroke only clears strokes added before it.
    private List<Stroke> strokes = new ArrayList<>();
    private int scribbleThickness = 30;
    // Sticky within a gesture: once any point lands inside the photo it stays true, and a stroke
    // whose points all fall outside is dropped on lift.
    private boolean strokeInsideImage = false; // 涂鸦的区域在图像内

    // The bottom entry is the stroke-free base snapshot pushed by setBitmap; undo never pops it,
    // so undo is enabled only while more than one entry exists.
    private List<Snapshot> undoStack = new ArrayList<>();
    private List<Snapshot> redoStack = new ArrayList<>();

    private OnPhotoInpaintListener listener;

    private Paint paint;

    // Maps scaledPhoto pixels to view pixels: a centring translation set when the photo is fitted,
    // then user pans and pinch zooms between 1x and 10x.
    private Matrix imageMatrix = null;
    private int touchState = 0; // 0：正常 1：滑动 2：缩放
    /**
     * 最后一次滑动事件的位置
     */
    private float lastX = 0;
    private float lastY = 0;

    // Finger distance at the previous zoom step; the ratio of the new distance to this one gives
    // the incremental zoom.
    private float lastSpacing = 1;

    // Zero means nothing picked yet, so a fully transparent black pixel also counts as no pick.
    private int pickedColor = 0;

    public PhotoInpaintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoInpaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    /**
     * 将view坐标转换成图片坐标
     */
    private float[] mapToImageCoords(float x, float y) {
        // Inverting imageMatrix turns a touch point into scaledPhoto pixels; with no matrix yet,
        // the view coordinates pass through unchanged.
        float[] coords = new float[] {x, y};
        if (null != imageMatrix) {
            Matrix inverse = new Matrix();
            imageMatrix.invert(inverse);
            inverse.mapPoints(coords);
        }
        return coords;
    }

    // Draws a magnifier circle in a top corner showing the photo and mask around the latest stroke
    // point, plus crosshairs and either the brush size or the picked colour.
    private void drawBrushCursor(Canvas canvas) {
        if (currentStroke == null || currentStroke.points == null || currentStroke.points.isEmpty()) {
            return;
        }

        // The magnifier radius is a fixed fraction of the canvas width; for example, a
        // 1080-pixel-wide view gives a radius of 144.
        final float tinyRadius = canvas.getWidth() / 7.5f;
        final float offset = DensityUtils.dp2px(3);
        float colorLeft = offset + tinyRadius * 0.9f * 2;
        float colorTop = offset + tinyRadius * 0.05f;

        float left;
        float top;
        // The lens stays top-left unless the finger is inside the lens square there on both axes;
        // e.g. with radius 144, a touch at (100, 100) moves it to the top-right so it does not sit
        // under the finger.
        if (lastX > tinyRadius * 2 + DensityUtils.dp2px(3)
            || lastY > tinyRadius * 2 + DensityUtils.dp2px(3)) {
            left = offset;
            top = offset;
        } else {
            left = canvas.getWidth() - tinyRadius * 2 - offset;
            top = offset;
            // The colour swatch moves to the left side of the lens when the lens sits on the
            // right.
            colorLeft = left - tinyRadius * 0.2f;
        }

        Path circlePath = new Path();
        circlePath.addCircle(left + tinyRadius, top + tinyRadius, tinyRadius, Path.Direction.CCW);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtils.dp2px(4));
        // 框出手指所在的区域
        canvas.drawPath(circlePath, paint);

        PointF point = currentStroke.points.get(currentStroke.points.size() - 1);
        // Zoom inside the lens is the current image zoom times 2, or times 4 in colour mode.
        final float scale = scribbleMode == 2 ? 4.0f : 2.0f;
        float scaleFactor = 1;
        if (null != imageMatrix) {
            float[] v = MatrixUtil.getTranslationAndScale(imageMatrix);
            // Index 2 is read as the zoom of imageMatrix, matching its use in the pan and pinch
            // code.
            scaleFactor  = v[2];
        }

        // 先定制一下显示区域
        canvas.save();
        canvas.clipPath(circlePath);

        // 移动调整图片起始位置
        canvas.translate(left + tinyRadius - point.x * scaleFactor * scale, top + tinyRadius - point.y * scaleFactor * scale);
        // 放大镜按比例放大显示
        canvas.scale(scaleFactor * scale, scaleFactor * scale);
        // 绘制底图
        if (null != scaledPhoto) {
            // Drawn at the origin because the lens transform already works in scaledPhoto pixels,
            // the same space the mask uses.
            canvas.drawBitmap(scaledPhoto, 0, 0, null);
        }
        // 绘制涂抹的蒙板
        if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, 0, 0, null);
        }
        canvas.restore();

        // 定位框中点
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(DensityUtils.dp2px(1));
        canvas.drawLine(left, top + tinyRadius, left + tinyRadius * 2, top + tinyRadius, paint);
        canvas.drawLine(left + tinyRadius, top, left + tinyRadius, top + tinyRadius * 2, paint);

        // The brush preview is shown only for brush and eraser strokes, the only types whose
        // rendering uses thickness.
        if (currentStroke.type != 0 && currentStroke.type != 2) {
            // 显示画笔大小
            float radius = scribbleThickness * scaleFactor;
            // Capped at 90% of the lens radius so a thick brush does not fill the whole lens.
            if (radius >= tinyRadius * 0.9f) {
                radius = tinyRadius * 0.9f;
            }
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(left + tinyRadius, top + tinyRadius, radius, paint);
        }

        if (2 == currentStroke.type && pickedColor != 0) {
            // 显示拾取的颜色
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(pickedColor);
            canvas.drawCircle(colorLeft + tinyRadius * 0.2f, colorTop + tinyRadius * 0.2f, tinyRadius * 0.2f, paint);
        }
    }

    // Rebuilds the whole mask from strokes at scaledPhoto size, drawing every shape opaque black
    // and recolouring the result afterwards; returns null when there is no photo or no stroke. It
    // is called after every change to strokes, so its cost grows with the number of strokes and
    // points.
    private Bitmap renderMaskBitmap(int color) {
        if (scaledPhoto == null || strokes == null || strokes.isEmpty()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(scaledPhoto.getWidth(), scaledPhoto.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        for (Stroke stroke : strokes) {
            // Skipped strokes leave no mark, so a stroke with null points draws nothing.
            if (stroke == null || stroke.points == null) {
                continue;
            }
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(Color.BLACK);

            if (stroke.type == 0) {
                paint.setStyle(Paint.Style.FILL);
                // A rectangle needs a second point, so a tap alone draws nothing; the first and
                // last points are opposite corners whatever the drag direction.
                if (stroke.points.size() >= 2) {
                    PointF startPoint = stroke.points.get(0);
                    PointF endPoint = stroke.points.get(stroke.points.size() - 1);
                    canvas.drawRect(Math.min(startPoint.x, endPoint.x), Math.min(startPoint.y, endPoint.y),
                        Math.max(startPoint.x, endPoint.x), Math.max(startPoint.y, endPoint.y), paint);
                }
            } else if (stroke.type == 1 || stroke.type == 100) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                // Rounded joins, caps and corners keep the path smooth at sharp turns.
                paint.setPathEffect(new CornerPathEffect(DensityUtils.dip2px(getContext(), 1)));
                // Thickness is in scaledPhoto pixels, so the drawn width on screen grows with the
                // user's zoom.
                paint.setStrokeWidth(stroke.thickness);

                if (100 == stroke.type) {
                    // 擦除已有的涂抹
                    paint.setColor(ColorUtils.parseColor("#00000000"));
                    // DST_IN scales the existing mask pixels under the path by the paint's alpha,
                    // which is how eraser strokes remove earlier marks instead of adding to them.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                }

                Path path = new Path();
                // Each step curves toward the previous point and ends at the midpoint to the
                // current one, so corners are rounded; e.g. points (0,0), (10,0), (20,10) give
                // curves ending at (5,0) and (15,5), and the final point itself is not reached.
                for (int i = 0, count = stroke.points.size(); i < count; ++i) {
                    PointF point = stroke.points.get(i);
                    if (i == 0) {
                        path.moveTo(point.x, point.y);
                    } else {
                        PointF lastPoint = stroke.points.get(i - 1);
                        path.quadTo(lastPoint.x, lastPoint.y, (point.x + lastPoint.x) / 2, (point.y + lastPoint.y) / 2);
                    }
                }
                canvas.drawPath(path, paint);

            } else if (2 == stroke.type) {
                paint.setFilterBitmap(true);
                if (null != stroke.bitmap) {
                    // Colour strokes carry a ready mask at scaledPhoto size, created on lift;
                    // before that, or if saving it failed, they draw nothing.
                    canvas.drawBitmap(stroke.bitmap, 0, 0, paint);
                }
            }
        }
        canvas.restore();
        // 染成指定颜色及透明度
        NativeImageUtils.setSolidColor(bitmap, bitmap, Color.red(color), Color.green(color),
            Color.blue(color), (float)Color.alpha(color) / 255.0f);

        return bitmap;
    }

    // Replaces the live strokes with a snapshot's, reloading colour-stroke masks from their files
    // because clones keep only the path, then re-renders the mask. The list is new, but the Stroke
    // objects are shared with the snapshot.
    private void applySnapshot(Snapshot snapshot) {
        strokes = new ArrayList<>();
        strokes.addAll(snapshot.strokes);
        for (Stroke stroke : strokes) {
            if (2 == stroke.type &&
                !TextUtils.isEmpty(stroke.bitmapPath)) {
                stroke.bitmap = BitmapFactory.decodeFile(stroke.bitmapPath);
            }
        }
        maskBitmap = renderMaskBitmap(maskColor);

        // Only a snapshot from a different photo reloads the photo and resets scale and position;
        // otherwise the current zoom and pan stay.
        if (!TextUtils.isEmpty(snapshot.photoPath) &&
            !TextUtils.equals(snapshot.photoPath, photoPath)) {
            // 撤回/恢复到了一个不同的图片
            photoBitmap = BitmapFactory.decodeFile(snapshot.photoPath);
            photoPath = snapshot.photoPath;

            // Fits the whole photo inside the view as setBitmap does; e.g. 4000x3000 in a
            // 1080x1920 view gives min(0.27, 0.64) = 0.27.
            float scaleFactor = Math.min((float)getWidth() / photoBitmap.getWidth(), (float)getHeight() / photoBitmap.getHeight());
            if (scaleFactor > 0) {
                scaledPhoto = BitmapUtils.scaleBitmap(photoBitmap, scaleFactor, scaleFactor);
                if (null == imageMatrix) {
                    imageMatrix = new Matrix();
                }
                imageMatrix.reset();
                // The reset drops any zoom and pan, leaving only the centring offset.
                imageMatrix.postTranslate((getWidth() - scaledPhoto.getWidth()) / 2f,
                    (getHeight() - scaledPhoto.getHeight()) / 2f);
            }
        }

        invalidate();
    }

    public boolean hasMask() {
        // Reports that strokes exist, not that any pixel is marked, since renderMaskBitmap returns
        // a bitmap for any non-empty stroke list.
        return maskBitmap != null
            && maskBitmap.getWidth() > 0
            && maskBitmap.getHeight() > 0;
    }

    public void redo() {
        if (redoStack.isEmpty()) {
            return;
        }
        // Moves the newest undone snapshot back onto the undo stack and shows it.
        Snapshot snapshot = redoStack.get(redoStack.size() - 1);
        redoStack.remove(snapshot);
        undoStack.add(snapshot);
        applySnapshot(snapshot);

        if (listener != null) {
            listener.setUndoEnabled(undoStack.size() > 1);
            listener.setRedoEnabled(!redoStack.isEmpty());
        }
    }

    public void undo() {
        if (undoStack.size() <= 1) {
            return;
        }
        // The top of the undo stack is the state on screen, so undo moves it to redo and shows the
        // entry beneath it; the base entry is never removed.
        Snapshot snapshot = undoStack.get(undoStack.size() - 1);
        undoStack.remove(snapshot);
        redoStack.add(snapshot);
        applySnapshot(undoStack.get(undoStack.size() - 1));

        if (listener != null) {
            listener.setUndoEnabled(undoStack.size() > 1);
            listener.setRedoEnabled(!redoStack.isEmpty());
        }
    }

    /**
     * 获取原图
     */
    public Bitmap getBitmap() {
        return photoBitmap;
    }

    public String getRootPath() {
        return rootPath;
    }

    /**
     * 获取掩码图，掩码部分为白色
     */
    public Bitmap getScribbleBitmap() {
        // Renders the strokes in white and flattens them onto an opaque RGB_565 bitmap whose
        // unmarked pixels are black. It then scales the result to the original photo size so the
        // mask lines up with getBitmap.
        if (photoBitmap == null) {
            return null;
        }
        Bitmap bitmap = renderMaskBitmap(Color.WHITE);
        if (bitmap == null) {
            return null;
        }
        Bitmap cvt = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(cvt);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // Strokes live in scaledPhoto space, so this undoes the fit scale; e.g. a 1080x810 mask
        // becomes 4000x3000.
        return Bitmap.createScaledBitmap(cvt, photoBitmap.getWidth(), photoBitmap.getHeight(), true);
    }

    public int getScribbleMode() {
        return scribbleMode;
    }

    public int getScribbleThickness() {
        return scribbleThickness;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setBitmap or applySnapshot has fitted the photo to a non-zero
        // view size.
        if (photoBitmap == null || scaledPhoto == null || imageMatrix == null) {
            return;
        }

        canvas.save();
        canvas.drawBitmap(scaledPhoto, imageMatrix, paint);

        if (maskBitmap != null) {
            // Mask and photo share one pixel space, so the same matrix aligns them.
            canvas.drawBitmap(maskBitmap, imageMatrix, paint);
        }
        canvas.restore();

        // The magnifier appears only while drawing a stroke that has touched the photo, not while
        // panning or zooming.
        if (1 == touchState && strokeInsideImage && currentStroke != null && currentStroke.points != null) {
            drawBrushCursor(canvas);
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        // This is the position of the pointer the action concerns; for ACTION_MOVE the index is 0,
        // so the first finger drives drags.
        float x = event.getX(index);
        float y = event.getY(index);

        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            // State 1 is set even when no stroke starts, so a one-finger drag then pans the image.
            touchState = 1;
            lastX = x;
            lastY = y;

            float[] coords = mapToImageCoords(x, y);

            currentStroke = null;
            if (scribbleEnabled && scribbleMode != -1) {
                // 涂抹
                currentStroke = new Stroke();
                currentStroke.type = scribbleMode;
                currentStroke.thickness = scribbleThickness;
                currentStroke.points = new ArrayList<>();
                // Points are stored in scaledPhoto pixels so they stay valid after later pans and
                // zooms.
                currentStroke.points.add(new PointF(coords[0], coords[1]));
                strokeInsideImage = false;
                if (null != scaledPhoto) {
                    strokeInsideImage = coords[0] >= 0 && coords[0] < scaledPhoto.getWidth()
                        && coords[1] >= 0 && coords[1] < scaledPhoto.getHeight();
                }
                // The stroke is added at once so live mask renders include it; it is removed again
                // if the gesture is cancelled, becomes a pinch or never touches the photo.
                strokes.add(currentStroke);

                if (2 == currentStroke.type) {
                    // 颜色拾取
                    if (null != scaledPhoto && coords[0] >= 0 && coords[0] < scaledPhoto.getWidth()
                        && coords[1] >= 0 && coords[1] < scaledPhoto.getHeight()) {
                        // Bounds are checked first because getPixel rejects coordinates outside
                        // the bitmap.
                        pickedColor = scaledPhoto.getPixel((int)coords[0], (int)coords[1]);
                    }
                }

                invalidate();
            }
            break;
        }
        case MotionEvent.ACTION_POINTER_DOWN: {
            // A second finger turns the gesture into a pinch and discards the stroke in progress,
            // re-rendering the mask without it.
            touchState = 2;
            lastSpacing = PointerSpacing.spacing(event);
            if (currentStroke != null) {
                strokes.remove(currentStroke);
                currentStroke = null;
                strokeInsideImage = false;
                maskBitmap = renderMaskBitmap(maskColor);
                invalidate();
            }
            break;
        }

        case MotionEvent.ACTION_MOVE: {
            if (1 == touchState) {
                boolean moved = true;
                if (scribbleEnabled && currentStroke != null) {
                    if (2 == currentStroke.type) {
                        // 颜色涂抹
                        double distance = Math.sqrt((x - lastX) * (x - lastX) + ((y - lastY) * (y - lastY)));
                        // Colour mode ignores moves of 3 view pixels or less; lastX and lastY stay
                        // unchanged then, so small moves add up until they pass the threshold.
                        if (!(distance > 3)) {
                            moved = false;
                        }
                    }
                    if (moved) {
                        float[] coords = mapToImageCoords(x, y);
                        if (currentStroke.points != null) {
                            currentStroke.points.add(new PointF(coords[0], coords[1]));
                            // The whole mask is re-rendered on every accepted move.
                            maskBitmap = renderMaskBitmap(maskColor);
                        }
                        if (2 == currentStroke.type) {
                            // 颜色拾取
                            if (null != scaledPhoto && coords[0] >= 0 && coords[0] < scaledPhoto.getWidth()
                                && coords[1] >= 0 && coords[1] < scaledPhoto.getHeight()) {
                                pickedColor = scaledPhoto.getPixel((int)coords[0], (int)coords[1]);
                            }
                        }
                        if (!strokeInsideImage && scaledPhoto != null) {
                            strokeInsideImage = coords[0] >= 0 && coords[0] < scaledPhoto.getWidth()
                                && coords[1] >= 0 && coords[1] < scaledPhoto.getHeight();
                        }

                        lastX = x;
                        lastY = y;
                    }
                } else {
                    // 拖动位置
                    if (imageMatrix != null && scaledPhoto != null) {
                        float moveX = x - lastX;
                        float moveY = y - lastY;

                        // v is read as x translation, y translation and zoom.
                        float[] v = MatrixUtil.getTranslationAndScale(imageMatrix);
                        // Clamps the pan so the image's left edge never goes right of where the
                        // centred photo starts and its right edge never goes left of where it
                        // ends; e.g. a 1080-wide photo in a 1080-wide view at zoom 2 keeps the x
                        // translation between -1080 and 0.
                        if (v[0] + moveX > (getWidth() - scaledPhoto.getWidth()) / 2f) {
                            moveX = (getWidth() - scaledPhoto.getWidth()) / 2f - v[0];
                        } else if ((v[0] + moveX + scaledPhoto.getWidth() * v[2]) <
                            (getWidth() + scaledPhoto.getWidth()) / 2f) {
                            moveX = (getWidth() + scaledPhoto.getWidth()) / 2f - v[0] - scaledPhoto.getWidth() * v[2];
                        }
                        // The same edge rule applies vertically.
                        if (v[1] + moveY > (getHeight() - scaledPhoto.getHeight()) / 2f) {
                            moveY = (getHeight() - scaledPhoto.getHeight()) / 2f - v[1];
                        } else if ((v[1] + moveY + scaledPhoto.getHeight() * v[2]) <
                            (getHeight() + scaledPhoto.getHeight()) / 2f) {
                            moveY = (getHeight() + scaledPhoto.getHeight()) / 2f - v[1] - scaledPhoto.getHeight() * v[2];
                        }

                        imageMatrix.postTranslate(moveX, moveY);
                    }
                    lastX = x;
                    lastY = y;
                }
            } else if (2 == touchState) {
                // 缩放
                float spacing = PointerSpacing.spacing(event);
                if (!Float.isNaN(spacing)) {
                    PointF center = PointerSpacing.midPoint(event);
                    if (imageMatrix != null) {
                        // The ratio of finger spacings gives the step, cut so the total zoom stays
                        // within 1x to 10x; e.g. at 8x, a ratio of 1.5 becomes 10/8 = 1.25.
                        float scale = spacing / lastSpacing;
                        float[] values = MatrixUtil.getTranslationAndScale(imageMatrix);
                        if (values[2] * scale < 1) {
                            scale = 1 / values[2];
                        } else if (values[2] * scale > 10) {
                            scale = 10 / values[2];
                        }
                        // Zooms about the midpoint between the fingers so the content under them
                        // stays in place.
                        imageMatrix.postScale(scale, scale, center.x, center.y);

                        // 移动位置
                        float moveX = x - lastX;
                        float moveY = y - lastY;

                        float[] v = MatrixUtil.getTranslationAndScale(imageMatrix);
                        if (v[0] + moveX > (getWidth() - scaledPhoto.getWidth()) / 2f) {
                            moveX = (getWidth() - scaledPhoto.getWidth()) / 2f - v[0];
                        } else if ((v[0] + moveX + scaledPhoto.getWidth() * v[2]) <
                            (getWidth() + scaledPhoto.getWidth()) / 2f) {
                            moveX = (getWidth() + scaledPhoto.getWidth()) / 2f - v[0] - scaledPhoto.getWidth() * v[2];
                        }
                        if (v[1] + moveY > (getHeight() - scaledPhoto.getHeight()) / 2f) {
                            moveY = (getHeight() - scaledPhoto.getHeight()) / 2f - v[1];
                        } else if ((v[1] + moveY + scaledPhoto.getHeight() * v[2]) <
                            (getHeight() + scaledPhoto.getHeight()) / 2f) {
                            moveY = (getHeight() + scaledPhoto.getHeight()) / 2f - v[1] - scaledPhoto.getHeight() * v[2];
                        }
                        imageMatrix.postTranslate(moveX, moveY);
                    }
                    lastX = x;
                    lastY = y;
                    // Stored only when the spacing is a number, so a NaN reading leaves the
                    // previous spacing for the next step.
                    lastSpacing = spacing;
                }
            }

            invalidate();
            break;
        }
        case MotionEvent.ACTION_UP: {
            if (1 == touchState) {
                // Only strokes that touched the photo are committed; others are dropped below
                // without a snapshot.
                if (strokeInsideImage) {
                    if (currentStroke != null && 2 == currentStroke.type) {
                        // 颜色涂抹，在ACTION_UP时进行
                        if (pickedColor != 0) {
                            // Colour mode builds its mask on lift from the picked colour with the
                            // native helpers, then saves it so a later applySnapshot can reload it
                            // by path.
                            Bitmap bitmap = Bitmap.createBitmap(scaledPhoto.getWidth(), scaledPhoto.getHeight(),
                                Bitmap.Config.ARGB_8888);
                            NativeImageUtils.generateMaskByColor(scaledPhoto, bitmap,
                                Color.red(pickedColor), Color.green(pickedColor), Color.blue(pickedColor), 30.0f,
                                255, 255, 255, 1.0f);
                            NativeImageUtils.dilateBitmap(bitmap, bitmap, 15);

                            String bitmapPath = recordsDir + UUID.randomUUID().toString() + ".png";
                            // If the file cannot be written, the stroke keeps no bitmap and adds
                            // nothing to the mask, though it is still committed.
                            if (NativeImageUtils.writeBitmap(bitmap, bitmapPath)) {
                                currentStroke.bitmap = bitmap;
                                currentStroke.bitmapPath = bitmapPath;

                                maskBitmap = renderMaskBitmap(maskColor);
                            }
                        }
                    }

                    // 提交涂鸦，保留现场
                    Snapshot snapshot = new Snapshot();
                    snapshot.photoPath = photoPath;
                    snapshot.strokes = new ArrayList<>();

                    // Strokes are cloned so the snapshot keeps its points if the live list
                    // changes; bitmaps are left to be reloaded from bitmapPath.
                    for (Stroke stroke : strokes) {
                        snapshot.strokes.add(stroke.clone());
                    }
                    undoStack.add(snapshot);
                    // A new edit discards any redo history.
                    redoStack.clear();

                    if (listener != null) {
                        listener.setUndoEnabled(undoStack.size() > 1);
                        listener.setRedoEnabled(!redoStack.isEmpty());
                    }
                } else  {
                    // 涂抹的位置在图片之外，取消涂抹
                    strokes.remove(currentStroke);
                }
            }

            // Reset after every gesture, whatever state it ended in.
            touchState = 0;
            pickedColor = 0;
            currentStroke = null;
            strokeInsideImage = false;

            invalidate();
            break;
        }
        case MotionEvent.ACTION_CANCEL: {
            // A cancelled gesture drops its stroke and re-renders the mask but commits no
            // snapshot.
            if (currentStroke != null) {
                strokes.remove(currentStroke);
                maskBitmap = renderMaskBitmap(maskColor);
            }
            touchState = 0;
            pickedColor = 0;
            currentStroke = null;
            strokeInsideImage = false;
            invalidate();
            break;
        }
        }
        return true;
    }

    public void setBitmap(Bitmap bitmap) {
        // Saves the new photo under recordsDir, clears strokes and pushes a stroke-free base
        // snapshot for it; if saving fails, photoPath keeps its previous value.
        if (bitmap == null) {
            return;
        }

        photoBitmap = bitmap;
        String photoFilePath = recordsDir + UUID.randomUUID().toString() + ".png";
        if (NativeImageUtils.writeBitmap(photoBitmap, photoFilePath)) {
            photoPath = photoFilePath;
        }
        strokes.clear();
        maskBitmap = null;
        Snapshot snapshot = new Snapshot();
        snapshot.photoPath = photoPath;
        snapshot.strokes = new ArrayList<>();
        undoStack.add(snapshot);

        // Drops snapshots of other photos that have strokes but keeps their stroke-free base
        // entries, so undo can still step back to an earlier photo but not to its scribbles.
        Iterator<Snapshot> iterator = undoStack.iterator();
        while (iterator.hasNext()) {
            Snapshot itr = iterator.next();
            if (!TextUtils.equals(itr.photoPath, photoPath) && itr.strokes != null && !itr.strokes.isEmpty()) {
                iterator.remove();
            }
        }
        redoStack.clear();

        if (listener != null) {
            listener.setUndoEnabled(undoStack.size() > 1);
            listener.setRedoEnabled(!redoStack.isEmpty());
        }

        // 设置缩放比例
        float scaleFactor = Math.min((float)getWidth() / photoBitmap.getWidth(), (float)getHeight() / photoBitmap.getHeight());
        if (scaleFactor > 0) {
            scaledPhoto = BitmapUtils.scaleBitmap(photoBitmap, scaleFactor, scaleFactor);
            if (null == imageMatrix) {
                imageMatrix = new Matrix();
            }
            imageMatrix.reset();
            // Centres the fitted photo; e.g. a 1080x810 photo in a 1080x1920 view is offset by (0,
            // 555).
            imageMatrix.postTranslate((getWidth() - scaledPhoto.getWidth()) / 2f,
                (getHeight() - scaledPhoto.getHeight()) / 2f);
            invalidate();
        }
    }

    public void setOnPhotoInpaintListener(OnPhotoInpaintListener listener) {
        this.listener = listener;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
        // Joined by plain concatenation, so rootPath needs a trailing separator.
        this.recordsDir = rootPath + "records/";
        File file = new File(this.recordsDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public void setScribbleEnable(boolean scribbleEnable) {
        this.scribbleEnabled = scribbleEnable;
    }

    public void setScribbleMode(int scribbleMode) {
        // Changing mode normally clears all strokes and this photo's stroked snapshots. Switching
        // into eraser mode keeps them, and switching out of it keeps them only when the last
        // non-eraser stroke used the new mode.
        if (this.scribbleMode == scribbleMode) {
            return;
        }

        boolean confirmed = true;
        if (this.scribbleMode == 100 || scribbleMode == 100) {
            // 切换到擦除模式(100)时保留已有涂抹
            confirmed = false;
            if (100 == this.scribbleMode) {
                // 从擦除模式切出时，查找最近一次非擦除的涂抹类型(跳过中间的100)
                // 与新模式不同时才清空
                int flag = -1;
                // E.g. with strokes of types 1, 1, 100, leaving eraser mode for mode 1 keeps them
                // and for mode 0 clears them; with no non-eraser stroke, flag stays -1 and nothing
                // is cleared.
                for (int i = strokes.size() - 1; i >= 0; --i) {
                    if (strokes.get(i).type == 100) {
                        continue;
                    }
                    flag = strokes.get(i).type;
                    break;
                }
                if (flag != -1 && flag != scribbleMode) {
                    confirmed = true;
                }
            }
        }
        this.scribbleMode = scribbleMode;
        if (confirmed) {
            this.strokes.clear();
            this.maskBitmap = null;
            // Only snapshots of the current photo that have strokes are removed; its base entry
            // and other photos' entries remain, so undo stays consistent with the now empty
            // canvas.
            Iterator<Snapshot> iterator = undoStack.iterator();
            while (iterator.hasNext()) {
                Snapshot itr = iterator.next();
                if (TextUtils.equals(itr.photoPath, photoPath) && itr.strokes != null && !itr.strokes.isEmpty()) {
                    iterator.remove();
                }
            }
            redoStack.clear();

            if (listener != null) {
                listener.setUndoEnabled(undoStack.size() > 1);
                listener.setRedoEnabled(!redoStack.isEmpty());
            }
            invalidate();
        }
    }

    public void setScribbleThickness(int scribbleThickness) {
        // Affects only strokes started afterwards, as each stroke copies the value at ACTION_DOWN.
        this.scribbleThickness = scribbleThickness;
    }

    // Undo state: the photo file shown and the strokes present at that moment.
    private class Snapshot {
        public String photoPath;
        public List<Stroke> strokes;
    }

    private class Stroke {
        /**
         * Takes the same values as scribbleMode.
         */
        public int type;
        /**
         * In scaledPhoto pixels; only the first and last points matter for rectangles.
         */
        public List<PointF> points;
        /**
         * Colour-stroke mask at scaledPhoto size; null in clones until applySnapshot reloads it.
         */
        public Bitmap bitmap;
        public String bitmapPath;
        /**
         * Brush width in scaledPhoto pixels, used by brush and eraser strokes.
         */
        public int thickness;

        // 不复制bitmap，需要时从bitmapPath重新加载
        @Override
        public Stroke clone() {
            Stroke stroke = new Stroke();
            stroke.type = type;
            // Each point is copied so snapshots do not share PointF objects with live strokes.
            if (points != null) {
                stroke.points = new ArrayList<>();
                for (PointF point : points) {
                    stroke.points.add(new PointF(point.x, point.y));
                }
            }
            stroke.bitmapPath = bitmapPath;
            stroke.thickness = thickness;
            return stroke;
        }
    }

    // Told after every change to the stacks whether undo and redo are available.
    public interface OnPhotoInpaintListener {
        void setUndoEnabled(boolean enable);
        void setRedoEnabled(boolean enable);
    }
}
