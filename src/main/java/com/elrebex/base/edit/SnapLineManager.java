/*
 * Provides snapping and alignment guides while a canvas-editor layer is dragged or rotated.
 * attachSelectedView records the layer and collects eight snap points from every other
 * ContentTransformLayout, plus the ends of the canvas centre lines. drawGuides does nothing unless
 * enabled, started (startSnap) and the public active flag are all set. Each draw compares the
 * selected layer's points with those targets, draws red dashed guides where coordinates nearly
 * match, and moves the layer onto the closest target within snapThreshold. applyDragOffset then
 * holds the layer until further drag exceeds the threshold, and onRotate pulls rotation toward
 * multiples of 45 degrees.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.edit.view.ContentTransformLayout;
import com.elrebex.base.edit.view.EditViewContainer;
import com.elrebex.base.edit.view.MarkView;
import com.elrebex.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnapLineManager {

    /**
     * A guide between two integer points; merges replace start and end in place as the segment
     * widens, so start is not always the smaller end.
     */
    static class Segment {
        public Point start;
        public Point end;

        public Segment(Point start, Point end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * While false, applyDragOffset and onRotate let the caller move freely and drawGuides returns
     * at once; it starts off.
     */
    private boolean enabled = false;
    private boolean started = false;
    private ContentTransformLayout selectedView;
    /**
     * Pixel distance within which points attract; the constructor replaces the initial 10 with 3
     * dp in pixels.
     */
    private int snapThreshold = 10;
    private final List<Point> targetPoints = new ArrayList<>();
    private final List<Point> selfPoints = new ArrayList<>();
    /**
     * Guides keyed by the shared y (horizontal) or x (vertical) of the selected layer's point, so
     * every match on one line merges into a single segment; both maps are rebuilt on each
     * drawGuides.
     */
    private final Map<Integer, Segment> horizontalLines = new HashMap<>();
    private final Map<Integer, Segment> verticalLines = new HashMap<>();
    private Paint linePaint;
    private boolean drawLines = true;
    private final CanvasEditLayout editLayout;
    /**
     * Marks an axis that has jumped onto a guide; while set, drag deltas on that axis collect in
     * offsetX/offsetY instead of moving the layer.
     */
    private boolean snappedX = false;
    private boolean snappedY = false;
    private float offsetX, offsetY;
    /**
     * Rotation held back while the angle is near a 45-degree multiple; cleared when rotation
     * leaves that band and by reset.
     */
    private float rotateAccum = 0f;
    private final float rotateThreshold = 3f;  // 捕捉范围

    /**
     * Third gate for drawGuides besides enabled and started; reset clears it, but nothing in this
     * class sets it true.
     */
    public boolean active;

    public SnapLineManager(Context context, CanvasEditLayout editLayout) {
        this.editLayout = editLayout;
        // Dashed 1 dp red stroke, 5 dp on and 4 dp off.
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(DisplayUtils.dpToPx(context, 1));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setPathEffect(new DashPathEffect(new float[]{DisplayUtils.dpToPx(context, 5),
                DisplayUtils.dpToPx(context, 4)}, 0));
        snapThreshold = DisplayUtils.dpToPx(context, 3);
    }

    /**
     * Adds a horizontal guide at the selected point's y, or stretches the existing one at that y
     * over both new points. The end that already holds the larger x keeps that role. Example:
     * existing 10 to 50 with new x 5 and 60 becomes start 5, end 60.
     */
    private void mergeHorizontalSegment(Point point, Point selfEdgePoint) {
        Segment existingSegment = horizontalLines.get(selfEdgePoint.y);
        if (existingSegment == null) {
            horizontalLines.put(selfEdgePoint.y, new Segment(point, selfEdgePoint));
        } else {
            // 合并
            if (existingSegment.start.x > existingSegment.end.x) {
                if (point.x > existingSegment.start.x) {
                    existingSegment.start = point;
                }
                if (selfEdgePoint.x > existingSegment.start.x) {
                    existingSegment.start = selfEdgePoint;
                }
                if (point.x < existingSegment.end.x) {
                    existingSegment.end = point;
                }
                if (selfEdgePoint.x < existingSegment.end.x) {
                    existingSegment.end = selfEdgePoint;
                }
            } else {
                if (point.x > existingSegment.end.x) {
                    existingSegment.end = point;
                }
                if (selfEdgePoint.x > existingSegment.end.x) {
                    existingSegment.end = selfEdgePoint;
                }
                if (point.x < existingSegment.start.x) {
                    existingSegment.start = point;
                }
                if (selfEdgePoint.x < existingSegment.start.x) {
                    existingSegment.start = selfEdgePoint;
                }
            }
        }
    }

    /**
     * Same merge as mergeHorizontalSegment on the y axis, keyed by the selected point's x.
     */
    private void mergeVerticalSegment(Point point, Point selfEdgePoint) {
        Segment existingSegment = verticalLines.get(selfEdgePoint.x);
        if (existingSegment == null) {
            verticalLines.put(selfEdgePoint.x, new Segment(point, selfEdgePoint));
        } else {
            // 合并
            if (existingSegment.start.y > existingSegment.end.y) {
                if (point.y > existingSegment.start.y) {
                    existingSegment.start = point;
                }
                if (selfEdgePoint.y > existingSegment.start.y) {
                    existingSegment.start = selfEdgePoint;
                }
                if (point.y < existingSegment.end.y) {
                    existingSegment.end = point;
                }
                if (selfEdgePoint.y < existingSegment.end.y) {
                    existingSegment.end = selfEdgePoint;
                }
            } else {
                if (point.y > existingSegment.end.y) {
                    existingSegment.end = point;
                }
                if (selfEdgePoint.y > existingSegment.end.y) {
                    existingSegment.end = selfEdgePoint;
                }
                if (point.y < existingSegment.start.y) {
                    existingSegment.start = point;
                }
                if (selfEdgePoint.y < existingSegment.start.y) {
                    existingSegment.start = selfEdgePoint;
                }
            }
        }
    }

    /**
     * 旋转吸附
     */
    private void snapRotation() {
        // Distance from the rotation's absolute value to the nearest 45-degree multiple: the
        // remainder, folded above 22.5 to measure up to the next multiple. Example: 43 gives
        // remainder 43, folded to 2.
        float toAddRotate = Math.abs(selectedView.getContentRotate()) % 45.0f;
        if (toAddRotate > 22.5f) {
            toAddRotate = Math.abs(45.0f - toAddRotate);
        }
        Log.d("旋转" + selectedView.getContentRotate(), "旋转:" + toAddRotate);
        // Only within rotateThreshold does it turn. If adding the distance lands on a multiple, it
        // rotates by +distance, otherwise by -distance. Example: 43 with distance 2 gives 45 % 45
        // = 0 < 2, so rotateContent(2); 2 gives 4 % 45 = 4, so rotateContent(-2).
        if (toAddRotate < rotateThreshold) {
            if ((Math.abs(selectedView.getContentRotate() + toAddRotate)) % 45f < toAddRotate) {
                selectedView.rotateContent(toAddRotate);
            } else {
                selectedView.rotateContent(-toAddRotate);
            }
        }
    }

    /**
     * 获取旋转后内容的外接矩形
     */
    public static RectF getContentBounds(ContentTransformLayout view) {
        // Rotates the content rectangle's four corners about its centre by the content rotation,
        // then takes the minimum and maximum x and y as an axis-aligned bounding box.
        PointF pC = new PointF(view.getContentCenterX(), view.getContentCenterY());
        PointF pA = new PointF(view.getContentPosX(), view.getContentPosY());
        PointF pB = new PointF(view.getContentPosX() + view.getContentWidth(), view.getContentPosY());
        PointF pD = new PointF(view.getContentPosX() + view.getContentWidth(), view.getContentPosY() + view.getContentHeight());
        PointF pE = new PointF(view.getContentPosX(), view.getContentPosY() + view.getContentHeight());

        PointF[] points = new PointF[4];
        points[0] = SnapLineManager.rotatePoint(pA, view.getContentRotate(), pC);
        points[1] = SnapLineManager.rotatePoint(pB, view.getContentRotate(), pC);
        points[2] = SnapLineManager.rotatePoint(pD, view.getContentRotate(), pC);
        points[3] = SnapLineManager.rotatePoint(pE, view.getContentRotate(), pC);

        // The seeds come from two of the corners; the loop over all four corners then settles the
        // extremes whatever the seeds were.
        float startX = points[0].x;
        float startY = points[0].y;
        float endX = points[3].x;
        float endY = points[3].y;

        for (int i = 0; i < 4; i++) {
            if (points[i].x < startX) {
                startX = points[i].x;
            }
            if (points[i].y < startY) {
                startY = points[i].y;
            }
            if (points[i].x > endX) {
                endX = points[i].x;
            }
            if (points[i].y > endY) {
                endY = points[i].y;
            }
        }
        return new RectF(startX, startY, endX, endY);
    }

    /**
     * 获取所有吸附点（四个角点和四条边的中点）
     */
    private Point[] getSnapPoints(ContentTransformLayout view) {
        // The box is centred on the content centre, using the bounds' width and height truncated
        // to ints. Points 0 to 3 are the corners clockwise from top-left, then come the top,
        // right, bottom and left midpoints. Example: centre (100,50) and bounds 40.6 by 20 give
        // left 80, right 120, top 40, bottom 60.
        Point[] pointArray = new Point[8];
        RectF bounds = getContentBounds(view);
        int left = (int) (view.getContentCenterX() - ((int) bounds.width() / 2f));
        int centerX = (int) view.getContentCenterX();
        int right = (int) (view.getContentCenterX() + ((int) bounds.width() / 2f));
        int leftMidY = (int) (view.getContentCenterY());

        int top = (int) (view.getContentCenterY() - ((int) bounds.height() / 2f));
        int bottom = (int) (view.getContentCenterY() + ((int) bounds.height() / 2f));
        int rightMidY = (int) (view.getContentCenterY());

        pointArray[0] = new Point(left, top);
        pointArray[1] = new Point(right, top);
        pointArray[2] = new Point(right, bottom);
        pointArray[3] = new Point(left, bottom);

        pointArray[4] = new Point(centerX, top);
        pointArray[5] = new Point(right, rightMidY);
        pointArray[6] = new Point(centerX, bottom);
        pointArray[7] = new Point(left, leftMidY);

        return pointArray;
    }

    /**
     * 点围绕某一点旋转角度
     *
     * @param point  要旋转的点
     * @param angle  要旋转的角度
     * @param center 中心点
     */
    private static PointF rotatePoint(PointF point, float angle, PointF center) {
        // The point is held as the first column (x, y, 1) of a matrix. postRotate premultiplies by
        // a rotation in degrees about center, so that column of the result is the rotated point,
        // read from indices 0 and 3; the other columns do not affect it.
        float[] values = new float[9];
        float[] values1 = new float[9];

        Matrix matrix = new Matrix();
        // 对应关系：
        // MSCALE_X MSKEW_X MTRANS_X
        // MSKEW_Y MSCALE_Y MTRANS_Y
        // MPERSP_0 MPERSP_1 MPERSP_2
        values[0] = point.x;
        values[1] = -point.x;
        values[2] = 0.0f;

        values[3] = point.y;
        values[4] = point.y;
        values[5] = 0.0f;

        values[6] = 1.0f;
        values[7] = 0.0f;
        values[8] = 1.0f;

        matrix.setValues(values);
        matrix.postRotate(angle, center.x, center.y);
        matrix.getValues(values1);

        return new PointF(values1[0], values1[3]);
    }

    /**
     * 获取画布中所有其它图层的吸附点
     */
    private void collectTargetPoints() {
        // Cleared so that reattaching replaces earlier targets. Points are taken once here, so
        // later moves of other layers are not seen until attachSelectedView runs again.
        targetPoints.clear();
        EditViewContainer viewContainer = editLayout.getViewContainer();
        int count = viewContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewContainer.getChildAt(i);
            if (!(view instanceof ContentTransformLayout)) {
                continue;
            }
            if (selectedView == view) {
                continue;
            }
            Point[] pointArray = getSnapPoints((ContentTransformLayout) view);
            targetPoints.addAll(Arrays.asList(pointArray));
        }
        // 画布中心线
        targetPoints.add(new Point((int) (viewContainer.getWidth() / 2f), 0));
        targetPoints.add(new Point((int) (viewContainer.getWidth() / 2f), viewContainer.getHeight()));
        targetPoints.add(new Point(0, (int) (viewContainer.getHeight() / 2f)));
        targetPoints.add(new Point(viewContainer.getWidth(), (int) (viewContainer.getHeight() / 2f)));
    }

    /**
     * 更新选中图层自身的吸附点
     */
    private void updateSelfPoints() {
        //获取图形四个点 中心点 吸附边
        selfPoints.clear();
        // Recomputed on every draw because the selected layer moves, unlike targetPoints.
        Point[] pointArray = getSnapPoints(selectedView);
        selfPoints.addAll(Arrays.asList(pointArray));
        getContentBounds(selectedView);
    }

    /**
     * 处理拖动顶点和拖动内容，对X轴和Y轴进行辅助线吸附（优先吸取辅助线）
     *
     * @return 各轴是否需要继续处理移动（[0]为X轴，[1]为Y轴）
     */
    public boolean[] applyDragOffset(float newDx, float newDy) {
        // When disabled, both axes report true, so the caller moves the layer itself.
        if (!enabled) {
            return new boolean[]{true, true};
        }
        // A snapped axis collects the drag and reports false, telling the caller not to move it;
        // an unsnapped axis reports true.
        boolean saveOffsetX = true;
        boolean saveOffsetY = true;
        if (snappedX) {
            offsetX += newDx;
        } else {
            saveOffsetX = false;
        }
        if (snappedY) {
            offsetY += newDy;
        } else {
            saveOffsetY = false;
        }
        // Once the held drag exceeds snapThreshold, the axis unsnaps and the whole sum is applied
        // here. Example: threshold 9 and drags of 4, 4, 3: the third makes 11, so the layer moves
        // 11 (that call still reports false).
        if (Math.abs(offsetX) > snapThreshold) {
            snappedX = false;
            selectedView.translateContent(offsetX, 0);
            offsetX = 0;
        }
        if (Math.abs(offsetY) > snapThreshold) {
            snappedY = false;
            selectedView.translateContent(0, offsetY);
            offsetY = 0;
        }
        return new boolean[]{!saveOffsetX, !saveOffsetY};
    }

    /**
     * 旋转吸附，针对水平，45度，垂直
     */
    public boolean onRotate(float toAddRotate) {
        // When disabled, the caller applies the rotation unchanged.
        if (!enabled) {
            return true;
        }
        this.snapRotation();
        // Near a multiple, deltas pile up in rotateAccum and false tells the caller to skip them
        // until the sum passes rotateThreshold. The sum minus the current delta is then applied
        // here, and true lets the caller add the rest. Example: deltas 1, 1, 1.5 give false,
        // false, then rotate 2 and true.
        if (Math.abs(selectedView.getContentRotate()) % 45f <= rotateThreshold) {
            rotateAccum += toAddRotate;
            if (Math.abs(rotateAccum) <= rotateThreshold) {
                return false;
            }
            selectedView.rotateContent(rotateAccum - toAddRotate);
            return true;
        } else {
            // Leaving the band drops any held rotation.
            rotateAccum = 0f;
        }
        return true;
    }

    /**
     * 绘制对齐线
     */
    public void drawGuides(Canvas canvas, float sourceX, float sourceY) {
        Log.d("manager_draw", "sX:" + sourceX + "startY:" + sourceY);
        // reset clears started and active, so startSnap and active must be set again after each
        // reset.
        if (!enabled || selectedView == null || editLayout == null) {
            return;
        }
        if (!started) {//不启动辅助线
            return;
        }
        if (!active) {
            return;
        }
        // Points are in content coordinates; sc and sourceX/sourceY map them to canvas pixels only
        // when drawing.
        float sc = editLayout.getContentScale();
        updateSelfPoints();

        horizontalLines.clear();
        verticalLines.clear();
        // snapThreshold means no candidate yet; every candidate is closer, so it always replaces it.
        float snapDistanceX = snapThreshold, snapDistanceY = snapThreshold;
        // Every selected point is tested against every target on both axes. Within snapThreshold,
        // the signed difference (self minus target) with the smallest size becomes the snap
        // distance. Only differences under 1.5 px add a visible guide, so a guide appears when
        // points are aligned, not merely close.
        for (int i = 0; i < selfPoints.size(); i++) {
            Point selfEdgePoint = selfPoints.get(i);
            for (Point point : targetPoints) {
                if (Math.abs(point.x - selfEdgePoint.x) < snapThreshold) {
                    float tmpSnapDistanceX;
                    tmpSnapDistanceX = selfEdgePoint.x - point.x;
                    if (Math.abs(tmpSnapDistanceX) < Math.abs(snapDistanceX)) {
                        snapDistanceX = tmpSnapDistanceX;
                    }
                    if (Math.abs(point.x - selfEdgePoint.x) < 1.5f) {
                        this.mergeVerticalSegment(point, selfEdgePoint);
                    }
                }
                if (Math.abs(selfEdgePoint.y - point.y) < snapThreshold) {
                    float tmpSnapDistanceY;
                    tmpSnapDistanceY = selfEdgePoint.y - point.y;
                    if (Math.abs(tmpSnapDistanceY) < Math.abs(snapDistanceY)) {
                        snapDistanceY = tmpSnapDistanceY;
                    }
                    if (Math.abs(selfEdgePoint.y - point.y) < 1.5f) {
                        this.mergeHorizontalSegment(point, selfEdgePoint);
                    }
                }
            }
        }
        // No candidate on that axis means no snap. Example: self x 103 against target 100 with
        // threshold 9 gives a distance of 3.
        if (snapDistanceX == snapThreshold) snapDistanceX = 0;
        if (snapDistanceY == snapThreshold) snapDistanceY = 0;
        // 垂直
        for (Segment segment : verticalLines.values()) {
            // Both ends are scaled by sc and then shifted by the source offset.
            Path path = new Path();
            path.moveTo(segment.start.x * sc + sourceX, segment.start.y * sc + sourceY);
            path.lineTo(segment.end.x * sc + sourceX, segment.end.y * sc + sourceY);
            canvas.drawPath(path, linePaint);
        }
        // 水平
        for (Segment segment : horizontalLines.values()) {
            Path path = new Path();
            path.moveTo(segment.start.x * sc + sourceX, segment.start.y * sc + sourceY);
            path.lineTo(segment.end.x * sc + sourceX, segment.end.y * sc + sourceY);
            canvas.drawPath(path, linePaint);
        }
        // Guides above are drawn either way; drawLines only decides whether the layer is moved
        // onto them.
        if (!this.drawLines) {

            return;
        }
        // MarkView 不自动平移吸附
        boolean shouldManualMove = selectedView.getContentView() instanceof MarkView;
        // An axis jumps only when first detected; while snappedX or snappedY is set it is not
        // moved again here, and applyDragOffset holds it. The move is minus the distance, so x 103
        // against 100 moves by -3. MarkView content gets the flag but no move.
        if (snapDistanceX != 0 || snapDistanceY != 0) {
            if (!snappedX) {
                // 标志
                snappedX = snapDistanceX != 0;
                if (snappedX) {
                    if (!shouldManualMove) {
                        selectedView.translateContent(-snapDistanceX, 0);
                    }
                }
            }

            if (!snappedY) {
                // 标志
                snappedY = snapDistanceY != 0;
                if (snappedY) {
                    if (!shouldManualMove) {
                        selectedView.translateContent(0, -snapDistanceY);
                    }
                }
            }
        }
    }

    /**
     * Clears held rotation and drag, and switches guides off; snappedX/snappedY, selectedView and
     * the collected points are kept.
     */
    public void reset() {
        rotateAccum = 0f;
        offsetY = 0;
        offsetX = 0;
        started = false;
        active = false;
    }

    /**
     * applyDragOffset and onRotate use selectedView directly while enabled, so a layer must be
     * attached before they run; this also captures the other layers' points.
     */
    public void attachSelectedView(ContentTransformLayout view) {
        selectedView = view;
        collectTargetPoints();
    }

    public void startSnap() {
        started = true;
    }

    public void setEnabled(boolean isEnable) {
        this.enabled = isEnable;
    }

    /**
     * Only decides whether drawGuides moves the layer to snap; guides are drawn either way.
     */
    public void setDrawLines(boolean draw) {
        this.drawLines = draw;
    }
}
