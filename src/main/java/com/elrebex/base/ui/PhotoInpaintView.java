/*
 * Lets the user build a mask over a photo. The user paints freehand or rectangular strokes, erases
 * them, picks a colour to generate a region, or taps detected person, item and text segments to
 * add their masks. Every stroke is kept in the pixel space of showBitmap, which is a fit-to-view
 * copy of the working bitmap. renderScribbleBitmap replays the stroke list in order into one
 * overlay, and onDraw paints that overlay through imageMatrix. Each committed change pushes a
 * Snapshot of cloned strokes, image path and finished segment ids onto undoStack; undo, redo and
 * restoreSnapshot rebuild the view from these. setRootPath must run before setBitmap or any mask
 * save, because every bitmap is written as a PNG under its records folder.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.base.R;
import com.elrebex.base.edit.view.MultiTouchUtils;
import com.elrebex.base.model.AIInstanceSegmentContent;
import com.elrebex.base.model.AITextSegmentContent;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.MatrixUtils;
import com.elrebex.base.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class PhotoInpaintView extends View {
    /**
     * Colour passed to renderScribbleBitmap for the on-screen overlay; getScribbleBitmap renders
     * in white instead.
     */
    private final int overlayColor = FormatUtils.toColorInt("#800CFBAA");

    private String rootPath = null;
    /**
     * Folder that receives every PNG this view writes, derived in setRootPath by appending
     * "records/" to rootPath.
     */
    private String recordsDir = null;

    /**
     * 0 draws the working image with its overlay and outlines, 1 draws originDisplayBitmap alone;
     * onDraw draws nothing for other values.
     */
    private int showState = 0;

    private Bitmap originBitmap = null;
    /**
     * Fit-to-view copy of originBitmap, scaled by the same rule setBitmap uses.
     */
    private Bitmap originDisplayBitmap = null;

    /**
     * Full-resolution working image; getScribbleBitmap scales its result back to this size.
     */
    private Bitmap bitmap = null;
    /**
     * Path of the PNG written for bitmap; snapshots record it so restoreSnapshot can tell whether
     * the image must be reloaded.
     */
    private String bitmapPath = null;

    /**
     * bitmap scaled to fit the view; stroke points, segment contours, masks and scribbleOverlay
     * all use its pixel space.
     */
    private Bitmap showBitmap = null;
    private Bitmap scribbleOverlay = null;

    /**
     * With -1, onTouchEvent creates no stroke and one finger pans instead; any other value becomes
     * the type of each new Stroke.
     */
    private int scribbleMode = -1;
    private Stroke currentStroke = null;
    /**
     * Render order matters: later strokes paint over earlier ones, so a type-100 stroke only
     * clears what was drawn before it.
     */
    private List<Stroke> strokes = null;
    /**
     * Width in showBitmap pixels copied into each new stroke; drawBrushPreview multiplies it by
     * the zoom.
     */
    private int scribbleThickness = 30;
    /**
     * Latches true once any point of the current gesture lands inside showBitmap; ACTION_UP drops
     * the stroke if it never did.
     */
    private boolean touchInsideImage = false;
    /**
     * Set by enableStrokePreview 200 ms after ACTION_DOWN and gates the magnifier, so a quick tap
     * never shows it.
     */
    private boolean strokeReady = false;

    /**
     * The bottom entry comes from setBitmap and undo never pops it, so undo acts only when two or
     * more entries exist.
     */
    private List<Snapshot> undoStack = null;
    private List<Snapshot> redoStack = null;

    /**
     * Maps showBitmap pixels to view pixels; created by centerImage, changed by pan and pinch,
     * inverted by mapToImagePoint.
     */
    private Matrix imageMatrix = null;

    private boolean touchable = true;

    private int touchMode = TOUCHMODE_NONE;
    /**
     * Last accepted touch position in view pixels, used for pan deltas, the colour-pick move
     * threshold and placing the magnifier.
     */
    private float lastX = 0;
    private float lastY = 0;
    /**
     * Finger spacing at the previous pinch event; each move scales by the ratio of the new spacing
     * to this one.
     */
    private float pinchSpacing = 1f;
    /**
     * Colour under the finger for type-2 strokes; 0 means nothing picked, which skips mask
     * building on ACTION_UP.
     */
    private int pickedColor = 0;

    private final static int TOUCHMODE_NONE = 0;
    private final static int TOUCHMODE_DRAWING = 1;
    private final static int TOUCHMODE_PINCH = 2;

    /**
     * Filled from the AI results by the setters below; scribbleMode 3 selects persons, 4 items and
     * 5 text in every lookup.
     */
    private List<Segment> personSegmentList;
    private List<Segment> textSegmentList;
    private List<Segment> itemSegmentList;
    /**
     * Ids of segments whose strokes were part of the bitmap last handed to setBitmap; such
     * segments lose their outline and addSegmentStroke refuses them.
     */
    private List<String> inpaintedSegmentIds;

    /**
     * When false, a touch creates no stroke and pans the image, as with mode -1.
     */
    private boolean scribbleEnabled = true;

    private OnPhotoInpaintListener listener;

    private Paint bitmapPaint;
    /**
     * Drawn at the centre of each outlined segment; its size also sets the tap target used in
     * onTouchEvent.
     */
    private Bitmap addIcon;

    public PhotoInpaintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Allocates the stroke and history lists here because the touch and undo paths use them
     * without null checks.
     */
    public PhotoInpaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokes = new ArrayList<>();
        undoStack = new ArrayList<>();
        redoStack = new ArrayList<>();
        inpaintedSegmentIds = new ArrayList<>();
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
        addIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_4);
        touchable = true;
    }

    /**
     * Redraws only when the value actually changes.
     */
    public void setShowState(int showState) {
        if (this.showState == showState) {
            return;
        }

        this.showState = showState;
        invalidate();
    }

    public void setScribbleMode(int mode) {
        if (scribbleMode == mode) {
            return;
        }

        scribbleMode = mode;
        invalidate();
    }

    /**
     * Counts distinct image paths in undoStack that still exist on disk; true means the history
     * spans more than one saved image, as after two setBitmap calls.
     */
    private boolean hasMultipleImages() {
        List<String> imagePaths = new ArrayList<>();
        if (undoStack != null && !undoStack.isEmpty()) {
            for (Snapshot snapshot : undoStack) {
                if (FileUtils.isFileExist(snapshot.imagePath) && !imagePaths.contains(snapshot.imagePath)) {
                    imagePaths.add(snapshot.imagePath);
                }
            }
        }

        return imagePaths.size() > 1;
    }

    /**
     * Draws a circular magnifier in a top corner showing showBitmap and the overlay around the
     * newest stroke point, with a crosshair and a brush-size marker.
     */
    private void drawBrushPreview(Canvas canvas) {
        if (currentStroke == null || currentStroke.points == null || currentStroke.points.isEmpty()) {
            return;
        }

        float zoom = 1f;
        if (imageMatrix != null) {
            // matrix values: [0] translate x, [1] translate y, [2] scale
            zoom = MatrixUtils.getMatrixValues(imageMatrix)[2];
        }

        float previewZoom = 2f;
        // On a canvas 1080 pixels wide the magnifier radius is 144, and the brush marker is capped
        // at 0.4 of that, 57.6.
        float previewRadius = canvas.getWidth() / 7.5f;
        float brushRadius = scribbleThickness * zoom;
        // With thickness 30 at zoom 3 the marker would be 90, so it is capped at 57.6 and
        // previewZoom drops from 2 to 115.2 / 90 = 1.28; either way the marker's diameter equals
        // the stroke width at the magnifier's scale.
        if (brushRadius > previewRadius * 0.4f) {
            brushRadius = previewRadius * 0.4f;
            previewZoom = brushRadius * 2 / (scribbleThickness * zoom);
        }
        float margin = DisplayUtils.dpToPx(3);
        float panelLength = previewRadius * 2 + margin;

        float panelLeft = margin;
        float colorPickerDotAnchorX = previewRadius * 1.8f + margin;
        float colorPickerDotAnchorY = margin + previewRadius * 0.05f;
        // move the preview to the right side when the touch is under it
        if (lastX <= panelLength && lastY <= panelLength) {
            panelLeft = canvas.getWidth() - previewRadius * 2 - margin;
            colorPickerDotAnchorX = panelLeft - previewRadius * 0.2f;
        }
        float centerX = panelLeft + previewRadius;
        float centerY = margin + previewRadius;

        Path pathClip = new Path();
        pathClip.addCircle(centerX, centerY, previewRadius, Path.Direction.CCW);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtils.dpToPx(4));
        canvas.drawPath(pathClip, paint);
        // The newest point is in showBitmap pixels; the translate and scale below put it at the
        // circle centre. Example: point (100,50), zoom 1, previewZoom 2, centre (150,150) gives
        // translate (-50,50).
        PointF pointF = currentStroke.points.get(currentStroke.points.size() - 1);
        canvas.save();
        canvas.clipPath(pathClip);
        float previewMatrixTranslateX = centerX - pointF.x * zoom * previewZoom;
        float previewMatrixTranslateY = centerY - pointF.y * zoom * previewZoom;
        canvas.translate(previewMatrixTranslateX, previewMatrixTranslateY);
        canvas.scale(zoom * previewZoom, zoom * previewZoom);
        if (showBitmap != null) {
            canvas.drawBitmap(showBitmap, 0, 0, null);
        }
        if (scribbleOverlay != null) {
            canvas.drawBitmap(scribbleOverlay, 0, 0, null);
        }
        // Restoring removes the circular clip before the crosshair and markers are drawn.
        canvas.restore();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(DisplayUtils.dpToPx(1));
        canvas.drawLine(panelLeft, centerY, panelLeft + previewRadius * 2, centerY, paint);
        canvas.drawLine(centerX, margin, centerX, panelLength, paint);
        // The brush circle is shown for every type except 0 and 2; type 2 shows the picked colour
        // dot instead.
        if (currentStroke.type != 0 && currentStroke.type != 2) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, brushRadius, paint);
        }
        if (2 == currentStroke.type && pickedColor != 0) {
            float colorPickerDotRadius = previewRadius * 0.2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(pickedColor);
            canvas.drawCircle(colorPickerDotAnchorX + colorPickerDotRadius, colorPickerDotAnchorY + colorPickerDotRadius, colorPickerDotRadius, paint);
        }
    }

    /**
     * Draws dashed contours and the add icon for each segment not in inpaintedSegmentIds, unless
     * it already has a stroke that no later type-100 stroke touches. A selected segment therefore
     * loses its outline, and gets it back once an eraser stroke crosses its mask.
     */
    private void drawSegmentOutlines(Canvas canvas, List<Segment> segments) {
        if (segments == null || segments.isEmpty()) {
            return;
        }

        float[] imageMatrixValues = imageMatrix != null ? MatrixUtils.getMatrixValues(imageMatrix) : null;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(Color.parseColor("#0CFBAA"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtils.dpToPx(2));
        paint.setPathEffect(new DashPathEffect(new float[]{DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(6)}, 0));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        for (Segment segment : segments) {
            if (inpaintedSegmentIds.contains(segment.id)) {
                continue;
            }

            Stroke scribbleStroke = null;
            List<Stroke> eraserStrokes = new ArrayList<>();
            // Walks from the newest stroke back to this segment's stroke, so only type-100 strokes
            // drawn after it are gathered; inserting at index 0 keeps them in chronological order.
            for (int i = strokes.size() - 1; i >= 0; --i) {
                Stroke stroke = strokes.get(i);
                if (TextUtils.equals(stroke.segmentId, segment.id)) {
                    scribbleStroke = stroke;
                    break;
                }

                if (100 == stroke.type) {
                    eraserStrokes.add(0, stroke);
                }
            }

            if (scribbleStroke == null || scribbleStroke != null && hasPaintedArea(scribbleStroke, eraserStrokes)) {
                if (segment.contours != null && !segment.contours.isEmpty()) {
                    for (int j = 0; j < segment.contours.size(); ++j) {
                        Path path = new Path();
                        List<PointF> contour = segment.contours.get(j);
                        for (int k = 0; k < contour.size(); ++k) {
                            PointF pointF = contour.get(k);
                            if (k == 0) {
                                path.moveTo(pointF.x, pointF.y);
                            } else {
                                path.lineTo(pointF.x, pointF.y);
                            }
                        }
                        path.close();
                        // Contours are stored in showBitmap pixels; the matrix moves them to view
                        // pixels so they follow pan and zoom.
                        path.transform(imageMatrix);
                        canvas.drawPath(path, paint);
                    }
                }

                if (addIcon != null) {
                    float[] center = new float[2];
                    center[0] = segment.bounds.centerX();
                    center[1] = segment.bounds.centerY();
                    // The bounds centre is mapped to view pixels, and the icon is drawn at its own
                    // pixel size whatever the zoom.
                    imageMatrix.mapPoints(center);
                    canvas.drawBitmap(addIcon, center[0] - addIcon.getWidth() / 2f, center[1] - addIcon.getHeight() / 2f, paint);
                }
            }
        }
    }

    /**
     * Replays all strokes in list order into a fresh transparent overlay the size of showBitmap,
     * then recolours it with the given colour. Returns null without showBitmap or strokes, and
     * callers store that null to hide the overlay. The overlay is rebuilt from scratch on each
     * call, so cost grows with stroke and point count.
     */
    private Bitmap renderScribbleBitmap(int color) {
        if (showBitmap == null || strokes == null || strokes.isEmpty()) {
            return null;
        }

        Bitmap overlay = Bitmap.createBitmap(showBitmap.getWidth(), showBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.save();

        for (Stroke stroke : strokes) {
            if (stroke == null) {
                continue;
            }
            Path path;
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(Color.BLACK);

            // A type-0 stroke fills the rectangle spanned by its first and last points in any drag
            // direction: (50,80) to (10,20) fills 10,20 to 50,80. With fewer than two points
            // nothing is drawn.
            if (0 == stroke.type) {
                paint.setStyle(Paint.Style.FILL);
                if (stroke.points != null && stroke.points.size() >= 2) {
                    PointF start = stroke.points.get(0);
                    PointF end = stroke.points.get(stroke.points.size() - 1);
                    float minX = Math.min(start.x, end.x);
                    float minY = Math.min(start.y, end.y);
                    float maxX = Math.max(start.x, end.x);
                    float maxY = Math.max(start.y, end.y);
                    canvas.drawRect(minX, minY, maxX, maxY, paint);
                }
            } else if (1 == stroke.type || 100 == stroke.type) {
                if (stroke.points == null) {
                    continue;
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setPathEffect(new CornerPathEffect(DisplayUtils.dpToPx(getContext(), 1)));
                paint.setStrokeWidth(stroke.thickness);

                // DST_IN keeps the destination scaled by the source alpha, so a fully transparent
                // source clears every overlay pixel under this stroke, erasing what earlier
                // strokes painted.
                if (100 == stroke.type) {
                    paint.setColor(FormatUtils.toColorInt("#00000000"));
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                }

                // Each point after the first adds a quadratic curve with the previous point as
                // control, ending at the midpoint. For (0,0), (10,0), (10,10) the path is
                // moveTo(0,0), quadTo(0,0,5,0), quadTo(10,0,10,5).
                if (stroke.points.size() > 1) {
                    path = new Path();
                    for (int j = 0; j < stroke.points.size(); ++j) {
                        PointF point = stroke.points.get(j);
                        if (j == 0) {
                            path.moveTo(point.x, point.y);
                        } else {
                            PointF prevPoint = stroke.points.get(j - 1);
                            path.quadTo(prevPoint.x, prevPoint.y, (point.x + prevPoint.x) / 2, (point.y + prevPoint.y) / 2);
                        }
                    }
                    canvas.drawPath(path, paint);
                } else if (1 == stroke.points.size()) {
                    canvas.drawPoint(stroke.points.get(0).x, stroke.points.get(0).y, paint);
                }
            } else if (2 == stroke.type || 3 == stroke.type || 5 == stroke.type || 4 == stroke.type) {
                paint.setFilterBitmap(true);
                if (stroke.bitmap != null) {
                    canvas.drawBitmap(stroke.bitmap, 0, 0, paint);
                }
            }
        }

        canvas.restore();

        // The overlay is passed as both source and destination to the native call, with the
        // colour's RGB and its alpha as a 0–1 fraction.
        NativeImageUtils.setSolidColor(overlay, overlay, Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) / 255.0f);

        return overlay;
    }

    /**
     * Requires bitmap and showBitmap. ratio rescales AI coordinates from bitmap pixels to
     * showBitmap pixels: a 4000-wide bitmap shown at 1000 gives 0.25, so box [400,800,1200,2000]
     * becomes (100,200,300,500). Each segment gets a fresh random id, its contours and a mask with
     * all contours filled white.
     */
    private List<Segment> convertInstanceSegments(List<AIInstanceSegmentContent> aiSegments) {
        List<Segment> segments = new ArrayList<>();
        float ratio = showBitmap.getWidth() / (float) bitmap.getWidth();
        for (AIInstanceSegmentContent aiSegment : aiSegments) {
            Segment segment = new Segment();
            segment.id = UUID.randomUUID().toString();
            // The box is read as left, top, right, bottom; a result without a box leaves bounds
            // null.
            if (aiSegment.box != null && !aiSegment.box.isEmpty()) {
                segment.bounds = new RectF(aiSegment.box.get(0) * ratio, aiSegment.box.get(1) * ratio, aiSegment.box.get(2) * ratio, aiSegment.box.get(3) * ratio);
            }

            if (aiSegment.mask_contours != null && !aiSegment.mask_contours.isEmpty()) {
                segment.contours = new ArrayList<>();
                // The mask is anti-aliased white on transparent, so only interior pixels are fully
                // opaque white, which is the value onTouchEvent tests for.
                segment.maskBitmap = Bitmap.createBitmap(showBitmap.getWidth(), showBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(segment.maskBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                paint.setColor(Color.WHITE);
                for (int i = 0; i < aiSegment.mask_contours.size(); ++i) {
                    List<PointF> contour = new ArrayList<>();
                    Path path = new Path();
                    List<List<Float>> aiContour = aiSegment.mask_contours.get(i);
                    for (int j = 0; j < aiContour.size(); ++j) {
                        List<Float> coordinate = aiContour.get(j);
                        contour.add(new PointF(coordinate.get(0) * ratio, coordinate.get(1) * ratio));
                        if (j == 0) {
                            path.moveTo(coordinate.get(0) * ratio, coordinate.get(1) * ratio);
                        } else {
                            path.lineTo(coordinate.get(0) * ratio, coordinate.get(1) * ratio);
                        }
                    }
                    path.close();
                    canvas.drawPath(path, paint);
                    segment.contours.add(contour);
                }
            }
            segments.add(segment);
        }
        return segments;
    }

    /**
     * Ignored until setBitmap has produced bitmap and showBitmap, because the conversion needs
     * their sizes. Each call makes new random ids, so strokes keyed to earlier segments no longer
     * match any of them.
     */
    public void setPersonSegmentList(List<AIInstanceSegmentContent> segmentList) {
        if (bitmap == null || showBitmap == null) {
            return;
        }

        if (null == segmentList) {
            return;
        }

        personSegmentList = convertInstanceSegments(segmentList);
        invalidate();
    }

    public List<Segment> getPersonSegmentList() {
        return personSegmentList;
    }

    public void setItemSegmentList(List<AIInstanceSegmentContent> segmentList) {
        if (bitmap == null || showBitmap == null) {
            return;
        }

        if (null == segmentList) {
            return;
        }

        itemSegmentList = convertInstanceSegments(segmentList);
        invalidate();
    }

    public List<Segment> getItemSegmentList() {
        return itemSegmentList;
    }

    /**
     * Turns each text result into one polygon from box_coord and computes its bounding box. A
     * result with empty box_coord yields a segment with no bounds, contours or mask.
     */
    private List<Segment> convertTextSegments(List<AITextSegmentContent> aiSegments) {
        List<Segment> segments = new ArrayList<>();
        float ratio = showBitmap.getWidth() / (float) bitmap.getWidth();
        for (AITextSegmentContent aiSegment : aiSegments) {
            Segment segment = new Segment();
            segment.id = UUID.randomUUID().toString();
            if (aiSegment.box_coord != null && !aiSegment.box_coord.isEmpty()) {
                // Bounds start inverted (left = width, top = height, right = bottom = 0) so the
                // first min and max replace them. Points (10,20), (50,20), (50,40), (10,40) at
                // ratio 0.5 give (5,10,25,20).
                segment.bounds = new RectF(showBitmap.getWidth(), showBitmap.getHeight(), 0, 0);
                segment.contours = new ArrayList<>();
                segment.maskBitmap = Bitmap.createBitmap(showBitmap.getWidth(), showBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(segment.maskBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                paint.setColor(Color.WHITE);

                List<PointF> contour = new ArrayList<>();
                Path path = new Path();
                for (int i = 0; i < aiSegment.box_coord.size(); ++i) {
                    List<Float> coordinate = aiSegment.box_coord.get(i);
                    segment.bounds.left = Math.min(segment.bounds.left, coordinate.get(0) * ratio);
                    segment.bounds.top = Math.min(segment.bounds.top, coordinate.get(1) * ratio);
                    segment.bounds.right = Math.max(segment.bounds.right, coordinate.get(0) * ratio);
                    segment.bounds.bottom = Math.max(segment.bounds.bottom, coordinate.get(1) * ratio);
                    contour.add(new PointF(coordinate.get(0) * ratio, coordinate.get(1) * ratio));
                    if (i == 0) {
                        path.moveTo(coordinate.get(0) * ratio, coordinate.get(1) * ratio);
                    } else {
                        path.lineTo(coordinate.get(0) * ratio, coordinate.get(1) * ratio);
                    }
                }
                path.close();
                canvas.drawPath(path, paint);
                segment.contours.add(contour);
            }
            segments.add(segment);
        }
        return segments;
    }

    public void setTextSegmentList(List<AITextSegmentContent> segmentList) {
        if (bitmap == null || showBitmap == null) {
            return;
        }

        if (null == segmentList) {
            return;
        }

        textSegmentList = convertTextSegments(segmentList);
        invalidate();
    }

    public List<Segment> getTextSegmentList() {
        return textSegmentList;
    }

    /**
     * rootPath is concatenated directly, so it needs a trailing separator: "/a/b/" gives
     * "/a/b/records/". Creates that folder if absent, and must run before setBitmap.
     */
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;

        recordsDir = this.rootPath + "records/";
        File recordFile = new File(recordsDir);
        if (!recordFile.exists()) {
            recordFile.mkdirs();
        }
    }

    public String getRootPath() {
        return rootPath;
    }

    /**
     * Makes the given bitmap the new working image and a fresh base for history: it saves the
     * image, marks the segments used so far as done, records a stroke-free snapshot and clears
     * strokes and redo.
     */
    public void setBitmap(Bitmap bitmap) {
        if (null == bitmap) {
            return;
        }

        this.bitmap = bitmap;

        String imagePath = this.recordsDir + UUID.randomUUID().toString() + ".png";
        // Saved under a random name. bitmapPath changes only when the write succeeds; otherwise
        // the snapshot records the previous path.
        if (NativeImageUtils.writeBitmap(bitmap, imagePath)) {
            bitmapPath = imagePath;
        }

        if (inpaintedSegmentIds == null) {
            inpaintedSegmentIds = new ArrayList<>();
        }
        // Must run before strokes are cleared below: every segment that had a stroke becomes
        // finished, so later outlines skip it.
        for (Stroke stroke : strokes) {
            if (!TextUtils.isEmpty(stroke.segmentId)) {
                inpaintedSegmentIds.add(stroke.segmentId);
            }
        }

        Snapshot snapshot = new Snapshot();
        snapshot.imagePath = bitmapPath;
        snapshot.strokes = new ArrayList<>();
        snapshot.segmentIds = new ArrayList<>(inpaintedSegmentIds);
        undoStack.add(snapshot);

        // Drops earlier snapshots that belong to another image and carry strokes, leaving only
        // stroke-free image snapshots. Example: [A0, A1, A2] with strokes in A1 and A2, then
        // setBitmap B, gives [A0, B0], so undo returns to image A with no strokes.
        Iterator<Snapshot> it = undoStack.iterator();
        while (it.hasNext()) {
            Snapshot tempSnapshot = it.next();
            if (TextUtils.equals(tempSnapshot.imagePath, bitmapPath)) {
                continue;
            }

            if (tempSnapshot.strokes == null || tempSnapshot.strokes.isEmpty()) {
                continue;
            }

            it.remove();
        }

        redoStack.clear();
        strokes.clear();
        scribbleOverlay = null;

        if (listener != null) {
            listener.onUndoEnabledChanged(undoStack.size() > 1);
            listener.onRedoEnabledChanged(!redoStack.isEmpty());
            listener.onMultipleImagesChanged(hasMultipleImages());
        }

        showBitmap = this.bitmap;
        // Fit-to-view scale: a 1080x1920 view and a 3000x4000 bitmap give min(0.36, 0.48) = 0.36,
        // so 1080x1440. Before layout the width is 0, the ratio is 0 and showBitmap stays the
        // bitmap itself.
        float ratio = Math.min(getWidth() / (float) this.bitmap.getWidth(), getHeight() / (float) this.bitmap.getHeight());
        if (ratio > 0) {
            showBitmap = ImageUtil.resizeBitmap(this.bitmap, ratio, ratio);
        }

        // Resets pan and zoom for the new image.
        centerImage();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Stores the image that showState 1 displays, fitted with the same rule as setBitmap and drawn
     * through the same imageMatrix.
     */
    public void setOriginBitmap(Bitmap bitmap) {
        if (null == bitmap) {
            return;
        }

        originBitmap = bitmap;
        originDisplayBitmap = originBitmap;

        float ratio = Math.min(getWidth() / (float) originBitmap.getWidth(), getHeight() / (float) originBitmap.getHeight());
        if (ratio > 0) {
            originDisplayBitmap = ImageUtil.resizeBitmap(originBitmap, ratio, ratio);
        }
    }

    public Bitmap getShowBitmap() {
        return showBitmap;
    }

    public void setScribbleThickness(int thickness) {
        scribbleThickness = thickness;
    }

    public int getScribbleThickness() {
        return scribbleThickness;
    }

    public void setScribbleEnable(boolean enable) {
        scribbleEnabled = enable;
    }

    /**
     * True when the overlay exists with non-zero size, that is, when the last render had at least
     * one stroke.
     */
    public boolean hasScribbleBitmap() {
        return scribbleOverlay != null && scribbleOverlay.getWidth() > 0 && scribbleOverlay.getHeight() > 0;
    }

    /**
     * Discards pan and zoom. The scale stays 1 because showBitmap already fits; a 1080x1440
     * showBitmap in a 1080x1920 view is translated by (0,240).
     */
    public void centerImage() {
        if (showBitmap == null) {
            return;
        }

        if (imageMatrix == null) {
            imageMatrix = new Matrix();
        }
        imageMatrix.reset();

        imageMatrix.postTranslate((getWidth() - showBitmap.getWidth()) / 2.0f, (getHeight() - showBitmap.getHeight()) / 2.0f);
        invalidate();
    }

    /**
     * True when the segment has a stroke and no later type-100 stroke touches its mask; a tap in
     * onTouchEvent then removes the stroke instead of re-adding it.
     */
    public boolean canEraseSegment(Segment segment) {
        if (null == segment) {
            return false;
        }

        Stroke scribbleStroke = null;
        List<Stroke> eraserStrokes = new ArrayList<>();
        for (int i = strokes.size() - 1; i >= 0; --i) {
            Stroke stroke = strokes.get(i);
            if (TextUtils.equals(stroke.segmentId, segment.id)) {
                scribbleStroke = stroke;
                break;
            }

            if (100 == stroke.type) {
                eraserStrokes.add(0, stroke);
            }
        }

        return scribbleStroke != null && !hasPaintedArea(scribbleStroke, eraserStrokes);
    }

    // Checks whether any of the eraser strokes covers a non-transparent pixel of the stroke's mask
    private boolean hasPaintedArea(Stroke scribbleStroke, List<Stroke> eraserStrokes) {
        if (scribbleStroke == null || scribbleStroke.bitmap == null || eraserStrokes == null || eraserStrokes.isEmpty()) {
            return false;
        }

        boolean paintedArea = false;

        int []pixels;
        for (Stroke eraserStroke : eraserStrokes) {
            boolean removed = false;
            for (PointF pointF : eraserStroke.points) {
                // Reads a thickness-square window centred on each eraser point from the mask;
                // thickness 30 at (100,100) reads x and y 85 to 114. Windows are clipped at the
                // right and bottom edges, use thickness as the row stride, and the scan ends at
                // the first non-zero pixel.
                pixels = new int[eraserStroke.thickness * eraserStroke.thickness];
                int startX = Math.max((int) (pointF.x - eraserStroke.thickness / 2), 0);
                int startY = Math.max((int) (pointF.y - eraserStroke.thickness / 2), 0);
                int width = startX + eraserStroke.thickness > scribbleStroke.bitmap.getWidth() ? scribbleStroke.bitmap.getWidth() - startX : eraserStroke.thickness;
                int height = startY + eraserStroke.thickness > scribbleStroke.bitmap.getHeight() ? scribbleStroke.bitmap.getHeight() - startY : eraserStroke.thickness;
                scribbleStroke.bitmap.getPixels(pixels, 0, eraserStroke.thickness, startX, startY, Math.max(width, 0), Math.max(height, 0));
                for (int i = 0; i < pixels.length; ++i) {
                    if (pixels[i] != 0) {
                        paintedArea = true;
                        removed = true;
                        break;
                    }
                }

                if (removed) {
                    break;
                }
            }

            if (removed) {
                break;
            }
        }

        return paintedArea;
    }

    /**
     * Returns true when strokes changed. Accepts only types 3, 4 and 5, and never a segment that
     * is already finished.
     */
    public boolean addSegmentStroke(int segmentType, Segment segment) {
        if (null == segment) {
            return false;
        }

        if (segmentType != 3 && segmentType != 4 && segmentType != 5) {
            return false;
        }

        if (inpaintedSegmentIds.contains(segment.id)) {
            return false;
        }

        int pos = -1;
        for (int i = 0; i < strokes.size(); ++i) {
            Stroke stroke = strokes.get(i);
            if (TextUtils.equals(stroke.segmentId, segment.id)) {
                pos = i;
                break;
            }
        }

        if (-1 != pos) {
            // When the segment's stroke is already last, nothing changes.
            if (pos == strokes.size() - 1) {
                return false;
            }

            // move the segment stroke to the top only if a non-segment stroke lies above it
            boolean swap = false;
            for (int i = pos + 1; i < strokes.size(); ++i) {
                if (TextUtils.isEmpty(strokes.get(i).segmentId)) {
                    swap = true;
                    break;
                }
            }

            // Moving the stroke to the end redraws its full mask over later type-100 and freehand
            // strokes, restoring any erased parts.
            if (swap) {
                Stroke selectedSegment = strokes.remove(pos);
                strokes.add(selectedSegment);

                return true;
            }

            return false;
        } else {
            Stroke stroke = new Stroke();
            stroke.type = segmentType;
            stroke.segmentId = segment.id;

            if (segment.maskBitmap != null) {
                // Works on a copy of the segment mask. Types 3 and 4 are dilated by 2% of the
                // geometric mean of the bounds, at least 1: bounds 200x450 give sqrt(90000) = 300,
                // so 6. Type 5 masks are used unchanged.
                Bitmap tailorBitmap = Bitmap.createBitmap(segment.maskBitmap);
                if (3 == segmentType || 4 == segmentType) {
                    NativeImageUtils.dilateBitmap(tailorBitmap, tailorBitmap, Math.max((int)(Math.sqrt(segment.bounds.width() * segment.bounds.height()) * 0.02), 1));
                }
                String maskBitmapPath = recordsDir + UUID.randomUUID().toString() + ".png";
                // The bitmap is kept only when the file write succeeds, so restoreSnapshot can
                // reload it from bitmapPath. If the write fails, the stroke is still added, has no
                // bitmap and draws nothing.
                if (NativeImageUtils.writeBitmap(tailorBitmap, maskBitmapPath)) {
                    stroke.bitmap = tailorBitmap;
                    stroke.bitmapPath = maskBitmapPath;
                }
            }

            strokes.add(stroke);

        }

        return true;
    }

    /**
     * Removes the first stroke carrying this segment's id; returns false when there is none.
     */
    public boolean removeStrokeForSegment(Segment segment) {
        if (segment == null) {
            return false;
        }

        Stroke result = null;
        for (Stroke stroke : strokes) {
            if (TextUtils.equals(stroke.segmentId, segment.id)) {
                result = stroke;
                break;
            }
        }
        if (result != null) {
            strokes.remove(result);
            return true;
        }

        return false;
    }

    /**
     * Renders the strokes in white and flattens them onto RGB_565, which has no alpha, so areas
     * the overlay leaves transparent stay black on the zero-filled target. The result is then
     * scaled to the bitmap size. Returns null without bitmap or strokes.
     */
    public Bitmap getScribbleBitmap() {
        if (bitmap == null) {
            return null;
        }

        Bitmap overlay = renderScribbleBitmap(Color.WHITE);
        if (overlay == null) {
            return null;
        }

        Bitmap result = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(overlay, 0, 0, bitmapPaint);

        return Bitmap.createScaledBitmap(result, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    public void setTouchable(boolean touchable) {
        // When false, onTouchEvent returns false for every event and consumes none.
        this.touchable = touchable;
    }

    public int getScribbleMode() {
        return scribbleMode;
    }

    /**
     * Returns the live list; restoreSnapshot replaces the field with a new list, so a reference
     * held from here stops tracking it.
     */
    public List<String> getInpaintedSegmentList() {
        return inpaintedSegmentIds;
    }

    /**
     * Moves the newest entry of redoStack back onto undoStack and restores it. This is the inverse
     * of undo(), and nothing happens when redoStack is empty.
     */
    public void redo() {
        if (redoStack.isEmpty()) {
            return;
        }

        // Unlike undo, redo restores the snapshot it moves, since that snapshot becomes the new
        // top.
        Snapshot snapshot = redoStack.get(redoStack.size() - 1);
        redoStack.remove(snapshot);
        undoStack.add(snapshot);
        restoreSnapshot(snapshot);

        if (listener != null) {
            listener.onUndoEnabledChanged(undoStack.size() > 1);
            listener.onRedoEnabledChanged(!redoStack.isEmpty());
            listener.onMultipleImagesChanged(hasMultipleImages());
        }
    }

    /**
     * Pops the top snapshot onto redoStack and restores the one beneath it: undo on [A,B,C] leaves
     * [A,B], redo [C], and the state of B.
     */
    public void undo() {
        if (undoStack.size() <= 1) {
            return;
        }

        Snapshot snapshot = undoStack.get(undoStack.size() - 1);
        undoStack.remove(snapshot);
        redoStack.add(snapshot);
        snapshot = undoStack.get(undoStack.size() - 1);
        restoreSnapshot(snapshot);

        if (listener != null) {
            listener.onUndoEnabledChanged(undoStack.size() > 1);
            listener.onRedoEnabledChanged(!redoStack.isEmpty());
            listener.onMultipleImagesChanged(hasMultipleImages());
        }
    }

    /**
     * Rebuilds strokes, overlay, image and finished ids from a snapshot. The list is new but the
     * Stroke objects are the snapshot's own, so masks decoded here stay attached in the snapshot.
     */
    private void restoreSnapshot(Snapshot snapshot) {
        strokes = new ArrayList<>();
        strokes.addAll(snapshot.strokes);

        Stroke stroke;
        for (int i = 0; i < strokes.size(); ++i) {
            stroke = strokes.get(i);
            // Mask strokes are reloaded from bitmapPath because Stroke.clone leaves bitmap null.
            if (2 == stroke.type || 3 == stroke.type || 5 == stroke.type || 4 == stroke.type) {
                if (!TextUtils.isEmpty(stroke.bitmapPath)) {
                    stroke.bitmap = BitmapFactory.decodeFile(stroke.bitmapPath);
                }
            }
        }
        scribbleOverlay = renderScribbleBitmap(overlayColor);

        // The image is decoded only when the snapshot points to a different file; it is refitted
        // and recentred only when the view has a size.
        if (!TextUtils.isEmpty(snapshot.imagePath) && !TextUtils.equals(snapshot.imagePath, bitmapPath)) {
            bitmap = BitmapFactory.decodeFile(snapshot.imagePath);
            bitmapPath = snapshot.imagePath;
            float ratio = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
            if (ratio > 0) {
                showBitmap = ImageUtil.resizeBitmap(bitmap, ratio, ratio);
                centerImage();
            }
        }

        inpaintedSegmentIds = new ArrayList<>();
        if (snapshot.segmentIds != null) {
            inpaintedSegmentIds.addAll(snapshot.segmentIds);
        }

        invalidate();
    }

    /**
     * Adds every segment from the list selected by scribbleMode, then records one snapshot for the
     * whole batch. Multiple-image state isn't re-sent because the image is unchanged.
     */
    public void selectAllSegments() {
        List<Segment> result = null;
        if (3 == scribbleMode) {
            result = personSegmentList;
        } else if (5 == scribbleMode) {
            result = textSegmentList;
        } else if (4 == scribbleMode) {
            result = itemSegmentList;
        }

        if (result != null && !result.isEmpty()) {
            boolean validAddedSegmentStroke = false;
            for (Segment segment : result) {
                if (addSegmentStroke(scribbleMode, segment)) {
                    validAddedSegmentStroke = true;
                }
            }

            // addSegmentStroke returns true for both a new stroke and a stroke moved to the top,
            // so either counts as a change here.
            if (validAddedSegmentStroke) {
                scribbleOverlay = renderScribbleBitmap(overlayColor);
                invalidate();

                Snapshot snapshot = new Snapshot();
                snapshot.imagePath = bitmapPath;
                snapshot.segmentIds = new ArrayList<>(inpaintedSegmentIds);
                snapshot.strokes = new ArrayList<>();

                for (Stroke stroke : strokes) {
                    snapshot.strokes.add(stroke.clone());
                }
                undoStack.add(snapshot);
                redoStack.clear();

                if (listener != null) {
                    listener.onUndoEnabledChanged(undoStack.size() > 1);
                    listener.onRedoEnabledChanged(!redoStack.isEmpty());
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showState == 0) {
            if (bitmap == null || showBitmap == null || imageMatrix == null) {
                return;
            }

            canvas.save();
            Bitmap showTransparentBitmap = ImageUtil.fillTransparentBackground(showBitmap);
            canvas.drawBitmap(showTransparentBitmap, imageMatrix, bitmapPaint);
            if (scribbleOverlay != null) {
                // The overlay is in showBitmap pixels, so the same matrix keeps it aligned with
                // the image.
                canvas.drawBitmap(scribbleOverlay, imageMatrix, bitmapPaint);
            }

            if (3 == scribbleMode) {
                drawSegmentOutlines(canvas, personSegmentList);
            } else if (5 == scribbleMode) {
                drawSegmentOutlines(canvas, textSegmentList);
            } else if (4 == scribbleMode) {
                drawSegmentOutlines(canvas, itemSegmentList);
            }
            canvas.restore();

            // The magnifier needs the 200 ms delay to have passed, a drawing gesture that has
            // entered the image and a live stroke; segment modes use taps and never show it.
            if (!strokeReady) {
                return;
            }

            if (!(TOUCHMODE_DRAWING == touchMode && touchInsideImage)) {
                return;
            }

            if (this.currentStroke == null || this.currentStroke.points == null) {
                return;
            }

            if (scribbleMode == 3 || scribbleMode == 4 || scribbleMode == 5) {
                return;
            }

            drawBrushPreview(canvas);
        } else if (showState == 1) {
            if (originDisplayBitmap == null) {
                return;
            }

            canvas.save();
            // The original is shown through the current imageMatrix, so it keeps the pan and zoom
            // of the edited view, with no overlay.
            canvas.drawBitmap(ImageUtil.fillTransparentBackground(originDisplayBitmap), imageMatrix, bitmapPaint);
            canvas.restore();
        }
    }

    /**
     * Runs 200 ms after ACTION_DOWN and arms the magnifier only if touchMode is still drawing, so
     * a gesture that became a pinch or ended doesn't arm it.
     */
    private void enableStrokePreview() {
        if (TOUCHMODE_DRAWING == touchMode) {
            strokeReady = true;
        }

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }

        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        float x = event.getX(actionIndex);
        float y = event.getY(actionIndex);
        // Each event's point is converted to showBitmap pixels, the space all strokes are stored
        // in.
        float[] imagePoint = mapToImagePoint(x, y);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touchMode = TOUCHMODE_DRAWING;
                lastX = x;
                lastY = y;
                currentStroke = null;
                // With scribbling off or mode -1 no stroke is created, so later moves pan the
                // image.
                if (scribbleEnabled && scribbleMode != -1) {
                    currentStroke = new Stroke();
                    currentStroke.type = scribbleMode;
                    currentStroke.thickness = scribbleThickness;
                    currentStroke.points = new ArrayList<>();
                    currentStroke.points.add(new PointF(imagePoint[0], imagePoint[1]));
                    touchInsideImage = false;
                    if (showBitmap != null && imagePoint[0] >= 0 && imagePoint[0] < showBitmap.getWidth() && imagePoint[1] >= 0 && imagePoint[1] < showBitmap.getHeight()) {
                        touchInsideImage = true;
                    }
                    // Added at once so each move's render shows it live; it is removed again if
                    // the gesture is discarded.
                    strokes.add(currentStroke);
                    if (2 == currentStroke.type && showBitmap != null) {
                        if (imagePoint[0] >= 0 && imagePoint[0] < showBitmap.getWidth() && imagePoint[1] >= 0 && imagePoint[1] < showBitmap.getHeight()) {
                            pickedColor = showBitmap.getPixel((int) imagePoint[0], (int) imagePoint[1]);
                        }
                    }
                    strokeReady = false;
                    // Arms the magnifier after 200 ms through a Handler on the current thread's
                    // looper.
                    new Handler().postDelayed(this::enableStrokePreview, 200);
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                if (TOUCHMODE_DRAWING == touchMode) {
                    // Commits only if the gesture entered the image at some point.
                    if (touchInsideImage) {
                        if (currentStroke != null) {
                            boolean isModifying = true;
                            // For type 2 with a picked colour, builds a mask of pixels near that
                            // colour from showBitmap, dilates it and saves it; the stroke counts
                            // as a change only when the save succeeds.
                            if (2 == currentStroke.type && pickedColor != 0) {
                                Bitmap maskBitmap = Bitmap.createBitmap(showBitmap.getWidth(), showBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                NativeImageUtils.generateMaskByColor(showBitmap, maskBitmap, Color.red(pickedColor), Color.green(pickedColor), Color.blue(pickedColor), 30, 255, 255, 255, 1.0f);
                                NativeImageUtils.dilateBitmap(maskBitmap, maskBitmap, 15);
                                String maskBitmapPath = recordsDir + UUID.randomUUID().toString() + ".png";
                                if (NativeImageUtils.writeBitmap(maskBitmap, maskBitmapPath)) {
                                    currentStroke.bitmap = maskBitmap;
                                    currentStroke.bitmapPath = maskBitmapPath;
                                    scribbleOverlay = renderScribbleBitmap(overlayColor);
                                } else {
                                    isModifying = false;
                                }
                            } else if (3 == currentStroke.type || 5 == currentStroke.type || 4 == currentStroke.type) {
                                // In segment modes the tap stroke is removed and only its lift
                                // point is used. The first segment whose mask is fully opaque
                                // white there (-1 is 0xFFFFFFFF) or whose icon box contains it is
                                // toggled: removed when canEraseSegment holds, otherwise added or
                                // moved to the top. The loop stops at the first hit even when
                                // nothing changed.
                                isModifying = false;
                                List<Segment> result = null;
                                strokes.remove(currentStroke);
                                if (3 == currentStroke.type) {
                                    result = personSegmentList;
                                } else if (5 == currentStroke.type) {
                                    result = textSegmentList;
                                } else if (4 == currentStroke.type) {
                                    result = itemSegmentList;
                                }
                                if (result != null && !result.isEmpty()) {
                                    for (Segment segment : result) {
                                        if (segment.maskBitmap == null
                                                || imagePoint[0] < 0 || imagePoint[0] >= segment.maskBitmap.getWidth()
                                                || imagePoint[1] < 0 || imagePoint[1] >= segment.maskBitmap.getHeight()) {
                                            continue;
                                        }

                                        int pixelColor = segment.maskBitmap.getPixel((int) imagePoint[0], (int) imagePoint[1]);

                                        // The icon box is in showBitmap pixels, centred on the
                                        // segment bounds and sized by the icon's pixel size.
                                        RectF iconBounds = new RectF();
                                        iconBounds.left = segment.bounds.centerX() - addIcon.getWidth() / 2;
                                        iconBounds.top = segment.bounds.centerY() - addIcon.getHeight() / 2;
                                        iconBounds.right = iconBounds.left + addIcon.getWidth();
                                        iconBounds.bottom = iconBounds.top + addIcon.getHeight();

                                        if (-1 == pixelColor || iconBounds.contains(imagePoint[0], imagePoint[1])) {
                                            isModifying = canEraseSegment(segment) ? removeStrokeForSegment(segment) : addSegmentStroke(currentStroke.type, segment);
                                            if (isModifying) {
                                                scribbleOverlay = renderScribbleBitmap(overlayColor);
                                                break;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }

                            // The snapshot holds clones, so later edits to the live strokes don't
                            // alter history, and redo is cleared because a new change starts a new
                            // branch. Type 0, 1 and 100 strokes always reach here as changes.
                            if (isModifying) {
                                Snapshot snapshot = new Snapshot();
                                snapshot.imagePath = bitmapPath;
                                snapshot.segmentIds = new ArrayList<>(inpaintedSegmentIds);
                                snapshot.strokes = new ArrayList<>();
                                for (Stroke stroke : strokes) {
                                    snapshot.strokes.add(stroke.clone());
                                }
                                undoStack.add(snapshot);
                                redoStack.clear();
                                if (listener != null) {
                                    listener.onUndoEnabledChanged(undoStack.size() > 1);
                                    listener.onRedoEnabledChanged(!redoStack.isEmpty());
                                }
                            }
                        }
                    } else {
                        // A gesture that never entered the image leaves no stroke behind.
                        strokes.remove(currentStroke);
                    }
                }
                // Reset on every ACTION_UP, including at the end of a pinch.
                touchMode = TOUCHMODE_NONE;
                pickedColor = 0;
                currentStroke = null;
                touchInsideImage = false;
                strokeReady = false;
                invalidate();
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger switches to pinch and drops the stroke in progress. Only
                // ACTION_UP resets touchMode, so the rest of the gesture stays in pinch mode.
                touchMode = TOUCHMODE_PINCH;
                pinchSpacing = MultiTouchUtils.distance(event);
                strokes.remove(currentStroke);
                scribbleOverlay = renderScribbleBitmap(overlayColor);
                invalidate();
            }
            break;
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture drops the stroke in progress and ends the magnifier.
                strokes.remove(currentStroke);
                scribbleOverlay = renderScribbleBitmap(overlayColor);
                touchMode = TOUCHMODE_NONE;
                pickedColor = 0;
                currentStroke = null;
                touchInsideImage = false;
                strokeReady = false;
                invalidate();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (TOUCHMODE_DRAWING == touchMode) {
                    if (scribbleEnabled && currentStroke != null) {
                        boolean isDrawing = true;
                        // Type 2 ignores moves of 3 view pixels or less: (100,100) to (102,102) is
                        // 2.83 and is skipped. lastX isn't updated then, so small moves add up
                        // until one passes the threshold.
                        if (2 == currentStroke.type) {
                            float dx = x - lastX;
                            float dy = y - lastY;
                            if (Math.sqrt(dx * dx + dy * dy) <= 3) {
                                isDrawing = false;
                            }
                        }
                        if (isDrawing) {
                            if (currentStroke.points != null) {
                                currentStroke.points.add(new PointF(imagePoint[0], imagePoint[1]));
                                // The whole overlay is re-rendered on each accepted point so the
                                // stroke appears live.
                                scribbleOverlay = renderScribbleBitmap(overlayColor);
                            }
                            if (2 == currentStroke.type && showBitmap != null) {
                                if (imagePoint[0] >= 0 && imagePoint[0] < showBitmap.getWidth() && imagePoint[1] >= 0 && imagePoint[1] < showBitmap.getHeight()) {
                                    pickedColor = showBitmap.getPixel((int) imagePoint[0], (int) imagePoint[1]);
                                }
                            }
                            // Latches: once inside, the flag stays true for the rest of the
                            // gesture.
                            if (!touchInsideImage) {
                                touchInsideImage = false;
                                if (showBitmap != null && imagePoint[0] >= 0 && imagePoint[0] < showBitmap.getWidth() && imagePoint[1] >= 0 && imagePoint[1] < showBitmap.getHeight()) {
                                    touchInsideImage = true;
                                }
                            }
                            lastX = x;
                            lastY = y;
                        }
                    } else if (imageMatrix != null && showBitmap != null) {
                        float dx = x - lastX;
                        float dy = y - lastY;
                        // matrix values: [0] translate x, [1] translate y, [2] scale
                        float[] imageMatrixValues = MatrixUtils.getMatrixValues(imageMatrix);

                        if (imageMatrixValues[0] + dx > (getWidth() - showBitmap.getWidth()) / 2.0f) {
                            dx = (getWidth() - showBitmap.getWidth()) / 2.0f - imageMatrixValues[0];
                        } else if (imageMatrixValues[0] + dx + showBitmap.getWidth() * imageMatrixValues[2] < (getWidth() + showBitmap.getWidth()) / 2.0f) {
                            dx = (getWidth() + showBitmap.getWidth()) / 2.0f - imageMatrixValues[0] - showBitmap.getWidth() * imageMatrixValues[2];
                        }
                        if (imageMatrixValues[1] + dy > (getHeight() - showBitmap.getHeight()) / 2.0f) {
                            dy = (getHeight() - showBitmap.getHeight()) / 2.0f - imageMatrixValues[1];
                        } else if (imageMatrixValues[1] + dy + showBitmap.getHeight() * imageMatrixValues[2] < (getHeight() + showBitmap.getHeight()) / 2.0f) {
                            dy = (getHeight() + showBitmap.getHeight()) / 2.0f - imageMatrixValues[1] - showBitmap.getHeight() * imageMatrixValues[2];
                        }
                        imageMatrix.postTranslate(dx, dy);
                        lastX = x;
                        lastY = y;
                    }
                } else if (TOUCHMODE_PINCH == touchMode) {
                    float currentSpacing = MultiTouchUtils.distance(event);
                    // When the spacing comes back NaN the frame is redrawn without scaling, and
                    // pinchSpacing keeps its old value.
                    if (Float.isNaN(currentSpacing)) {
                        invalidate();
                        return true;
                    }

                    PointF midPoint = MultiTouchUtils.midpoint(event);

                    if (imageMatrix != null) {
                        // The total scale is clamped between 1 and 10: at scale 8 a spacing ratio
                        // of 1.5 would give 12, so the factor becomes 10 / 8 = 1.25. Scaling is
                        // around the fingers' midpoint.
                        float scale = currentSpacing / pinchSpacing;
                        float[] imageMatrixValues = MatrixUtils.getMatrixValues(imageMatrix);
                        if (imageMatrixValues[2] * scale < 1) {
                            scale = 1 / imageMatrixValues[2];
                        } else if (imageMatrixValues[2] * scale > 10) {
                            scale = 10 / imageMatrixValues[2];
                        }
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        // Movement of the event's first pointer also pans, with the same clamp as
                        // a one-finger pan; it is computed from the post-scale values, so it also
                        // pulls the image back in bounds after zooming out.
                        float dx = x - lastX;
                        float dy = y - lastY;
                        imageMatrixValues = MatrixUtils.getMatrixValues(imageMatrix);

                        if (imageMatrixValues[0] + dx > (getWidth() - showBitmap.getWidth()) / 2.0f) {
                            dx = (getWidth() - showBitmap.getWidth()) / 2.0f - imageMatrixValues[0];
                        } else if (imageMatrixValues[0] + dx + showBitmap.getWidth() * imageMatrixValues[2] < (getWidth() + showBitmap.getWidth()) / 2.0f) {
                            dx = (getWidth() + showBitmap.getWidth()) / 2.0f - imageMatrixValues[0] - showBitmap.getWidth() * imageMatrixValues[2];
                        }
                        if (imageMatrixValues[1] + dy > (getHeight() - showBitmap.getHeight()) / 2.0f) {
                            dy = (getHeight() - showBitmap.getHeight()) / 2.0f - imageMatrixValues[1];
                        } else if (imageMatrixValues[1] + dy + showBitmap.getHeight() * imageMatrixValues[2] < (getHeight() + showBitmap.getHeight()) / 2.0f) {
                            dy = (getHeight() + showBitmap.getHeight()) / 2.0f - imageMatrixValues[1] - showBitmap.getHeight() * imageMatrixValues[2];
                        }
                        imageMatrix.postTranslate(dx, dy);
                    }

                    lastX = x;
                    lastY = y;
                    // Stored so the next move scales relative to this event.
                    pinchSpacing = currentSpacing;
                }
                invalidate();
            }
            break;
        }
        return true;
    }

    /**
     * Inverts imageMatrix to turn view pixels into showBitmap pixels: with translation (0,240),
     * view (540,740) maps to (540,500). Without a matrix the view point is returned unchanged.
     */
    private float[] mapToImagePoint(float x, float y) {
        float[] point = new float[2];
        point[0] = x;
        point[1] = y;
        if (imageMatrix != null) {
            Matrix inverse = new Matrix();
            imageMatrix.invert(inverse);
            inverse.mapPoints(point);
        }
        return point;
    }

    public void setOnPhotoInpaintListener(OnPhotoInpaintListener listener) {
        this.listener = listener;
    }

    /**
     * Points are in showBitmap pixels. bitmap and bitmapPath hold the mask of type 2 to 5 strokes,
     * thickness is the drawn width, and segmentId ties a stroke to a Segment, staying empty for
     * freehand strokes.
     */
    private class Stroke {
        public int type;
        public List<PointF> points;
        public Bitmap bitmap;
        public String bitmapPath;
        public int thickness;
        public String segmentId;

        @Override
        public Stroke clone() {
            Stroke stroke = new Stroke();
            stroke.type = this.type;

            if (this.points != null) {
                stroke.points = new ArrayList<>();
                for (PointF pointF : this.points) {
                    stroke.points.add(new PointF(pointF.x, pointF.y));
                }
            }
            stroke.bitmapPath = this.bitmapPath;
            stroke.thickness = this.thickness;
            stroke.segmentId = this.segmentId;

            return stroke;
        }
    }

    /**
     * One history entry: cloned strokes, the image file they apply to and the segment ids finished
     * at that point.
     */
    private class Snapshot {
        public List<Stroke> strokes;
        public String imagePath;
        public List<String> segmentIds;
    }

    /**
     * Contours, bounds and mask are in showBitmap pixels; the id is random for each conversion and
     * links strokes to the segment.
     */
    public static class Segment {
        public String id;
        public List<List<PointF>> contours;
        public RectF bounds;
        public Bitmap maskBitmap;
    }

    /**
     * Called after history changes with whether undo is possible (more than one entry), whether
     * redo is possible (redoStack not empty) and whether the history spans several saved images.
     */
    public interface OnPhotoInpaintListener {
        void onUndoEnabledChanged(boolean enabled);
        void onMultipleImagesChanged(boolean multipleImages);
        void onRedoEnabledChanged(boolean enabled);
    }
}
