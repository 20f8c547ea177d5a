/*
 * Draws a dimmed overlay with a clear rectangle punched through it, plus eight drag handles around
 * that rectangle, and lets the user resize the rectangle by dragging a handle. The caller supplies
 * outer bounds through setViewBounds, and layoutAreaRect fits a rectangle of the requested ratio
 * inside them. Each touch gesture snapshots the rectangle on down and rebuilds it on every move
 * from that snapshot. The rectangle is then clamped to the bounds, and the handle placements are
 * recomputed. Callers read the result through getAreaRect.
 */
package com.dalnevel.poster.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.dalnevel.poster.edit.view.AlphaArea;
import com.dalnevel.poster.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class GestureAlphaAreaView extends View {
    private RectF boundsRect = null;
    private RectF areaRect = null;
    /**
     * Width-to-height ratio of the area that layoutAreaRect fits into the bounds.
     */
    private float areaRatio = 1.0f;
    /**
     * 0 keeps the area's proportions while a handle is dragged; 1 lets the edges move
     * independently (see setAreaMode).
     */
    private int areaMode = 0;

    private List<AlphaArea> areas;
    private Paint paint;

    private float downX = 0f;
    private float downY = 0f;
    /**
     * Copy of the area taken at ACTION_DOWN; each move is applied to this copy, not to the
     * previous move's result.
     */
    private RectF originalRect = null;
    /**
     * Handle code of the area grabbed at ACTION_DOWN, or -1 when none was hit.
     */
    private int activeHandle = -1;

    public GestureAlphaAreaView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureAlphaAreaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        boundsRect = new RectF();
        areaRect = new RectF();
        originalRect = new RectF();

        // The four corner handles are added before the edge handles, so hitTest, which returns the
        // first match, prefers a corner where the enlarged hit boxes overlap.
        addArea(102, 102, 2131166128, Gravity.TOP | Gravity.LEFT, new int[]{-45, -45}, 1005);
        addArea(102, 102, 2131166127, Gravity.BOTTOM | Gravity.LEFT, new int[]{-45, 45}, 1007);
        addArea(102, 102, 2131166130, Gravity.TOP | Gravity.RIGHT, new int[]{45, -45}, 1006);
        addArea(102, 102, 2131166129, Gravity.BOTTOM | Gravity.RIGHT, new int[]{45, 45}, 1008);

        addArea(99, 24, 2131166126, Gravity.TOP | Gravity.CENTER_HORIZONTAL, new int[]{0, -5}, 1002);
        addArea(24, 99, 2131166131, Gravity.CENTER_VERTICAL | Gravity.LEFT, new int[]{-5, 0}, 1001);
        addArea(99, 24, 2131166126, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, new int[]{0, 5}, 1004);
        addArea(24, 99, 2131166131, Gravity.CENTER_VERTICAL | Gravity.RIGHT, new int[]{5, 0}, 1003);


        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Returns the handle of the first area whose bounds, grown by 15dp on every side, contain the
     * point, or -1. Areas with empty bounds, such as those not yet laid out, are skipped.
     */
    private int hitTest(float x, float y) {
        int dragRange = DensityUtils.dp2px(15.0f);

        if (areas != null && !areas.isEmpty()) {
            for (AlphaArea areaDrawable: areas) {
                Rect trectf = new Rect(areaDrawable.bounds);
                if (trectf.isEmpty()) {
                    continue;
                }
                trectf.inset(-dragRange, -dragRange);
                if (trectf.contains((int) x, (int) y)) {
                    return areaDrawable.handle;
                }
            }
        }

        return -1;
    }

    private void layoutAreaRect() {
        // Height is set to the bounds' width, so this rectangle's width:height is areaRatio:1
        // before it is scaled.
        final RectF arect = new RectF(0, 0, boundsRect.width() * areaRatio, boundsRect.width());
        // Largest factor that still fits both dimensions. Example: bounds 1000x800 with ratio 1.0
        // give arect 1000x1000 and factor min(1.0, 0.8) = 0.8, so the area is 800x800 at left+100,
        // top+0.
        final float factor = Math.min(boundsRect.width() / arect.width(), boundsRect.height() / arect.height());
        final float w = arect.width() * factor;
        final float h = arect.height() * factor;
        final float x = boundsRect.left + (boundsRect.width() - w) / 2;
        final float y = boundsRect.top + (boundsRect.height() - h) / 2;

        areaRect.left = x;
        areaRect.top = y;
        areaRect.right = areaRect.left + w;
        areaRect.bottom = areaRect.top + h;

        refreshAreaRects();
        invalidate();
    }

    /**
     * Recomputes every handle's bounds from the rounded area. The reciprocal of the view's
     * horizontal scale goes to AlphaArea.calculateBounds, which decides the placement. Nothing is
     * done while the area is empty.
     */
    private void refreshAreaRects() {
        if (areas != null && areaRect != null && !areaRect.isEmpty()) {
            final Rect arect = new Rect();
            areaRect.round(arect);

            for (AlphaArea aa : areas) {
                aa.bounds = aa.calculateBounds(arect, 1.0f / getScaleX());
            }
        }
    }

    /**
     * Loads the drawable by resource id and wraps it with its size, gravity and handle code. The
     * optional two-element translate array becomes the area's offset.
     */
    public void addArea(int width, int height, int resId, int gravity, int[] translate, int handle) {
        if (areas == null) {
            areas = new ArrayList<>();
        }

        final Drawable drawable = getContext().getResources().getDrawable(resId);
        final AlphaArea ad = new AlphaArea(width, height, drawable, gravity, handle);
        if (translate != null) {
            ad.setOffset(translate[0], translate[1]);
        }

        areas.add(ad);
    }

    /**
     * Resets the area to the centred fit for the new bounds, which discards any size the user
     * dragged.
     */
    public void setViewBounds(float l, float t, float r, float b) {
        boundsRect.set(l, t, r, b);
        layoutAreaRect();
    }

    public RectF getAreaRect() {
        return areaRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (areaRect == null || areaRect.isEmpty()) {
            return;
        }

        // The dim colour and the XOR rectangle are drawn into an offscreen layer. XOR of the
        // opaque rectangle over the opaque dim leaves the area transparent, so the content below
        // shows through.
        final int layer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(Color.parseColor("#CC000000"));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        canvas.drawRect(areaRect, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(layer);

        // Handles are drawn after the layer is restored, so the hole does not erase them.
        if (areas != null) {
            for (AlphaArea aa : areas) {
                if (aa.drawable == null) {
                    continue;
                }

                if (aa.bounds == null || aa.bounds.isEmpty()) {
                    continue;
                }

                aa.drawable.setBounds(aa.bounds);
                aa.drawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Ignoring touches until an area exists also keeps hitTest from matching handles that have
        // stale bounds.
        if (areaRect == null || areaRect.isEmpty()) {
            return false;
        }

        int action = event.getActionMasked();
        int pidx = event.getActionIndex();
        float x = event.getX(pidx);
        float y = event.getY(pidx);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                originalRect.set(areaRect);
                activeHandle = hitTest(x, y);

                if (-1 == activeHandle) {
                    // Returning false on down, when no handle is hit, means this view gets no
                    // further events of the gesture, so the touch reaches views underneath.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (activeHandle < 1001 || activeHandle > 1008) {
                    break;
                }

                final RectF lastRect = new RectF(areaRect);
                // Start each move from the down-time snapshot, so the offset since down is applied
                // once rather than accumulated.
                areaRect.set(originalRect);
                if (1001 == activeHandle || 1003 == activeHandle) {
                    if (1001 == activeHandle) {
                        areaRect.left += x - downX;
                    } else if (1003 == activeHandle) {
                        areaRect.right += x - downX;
                    }

                    if (areaMode == 0) {
                        // Keeps proportions while the left or right edge moves, splitting the
                        // height change evenly. Example: a 400x200 area whose left edge is dragged
                        // 100px left becomes 500 wide, h = 250, so top moves up 25 and bottom down
                        // 25.
                        float h = areaRect.width() / originalRect.width() * originalRect.height();
                        areaRect.top += (originalRect.height() - h) / 2;
                        areaRect.bottom -= (originalRect.height() - h) / 2;
                    }
                } else if (1002 == activeHandle || 1004 == activeHandle) {
                    if (1002 == activeHandle) {
                        areaRect.top += y - downY;
                    } else if (1004 == activeHandle) {
                        areaRect.bottom += y - downY;
                    }

                    if (areaMode == 0) {
                        // The same symmetric adjustment for the top or bottom edge, applied to the
                        // width.
                        float w = areaRect.height() / originalRect.height() * originalRect.width();
                        areaRect.left += (originalRect.width() - w) / 2;
                        areaRect.right -= (originalRect.width() - w) / 2;
                    }
                } else if (1005 == activeHandle || 1006 == activeHandle) {
                    if (1005 == activeHandle) {
                        areaRect.left += x - downX;
                    } else if (1006 == activeHandle) {
                        areaRect.right += x - downX;
                    }

                    if (areaMode == 0) {
                        // Corner 1005 or 1006 keeps the bottom edge fixed and moves the top by the
                        // full height change; in mode 1 the top follows the finger's vertical
                        // movement instead.
                        float h = areaRect.width() / originalRect.width() * originalRect.height();
                        areaRect.top += originalRect.height() - h;
                    } else {
                        areaRect.top += y - downY;
                    }
                } else if (1007 == activeHandle || 1008 == activeHandle) {
                    if (1007 == activeHandle) {
                        areaRect.left += x - downX;
                    } else if (1008 == activeHandle) {
                        areaRect.right += x - downX;
                    }

                    if (areaMode == 0) {
                        // Corner 1007 or 1008 keeps the top fixed and moves the bottom by the
                        // height change.
                        float h = areaRect.width() / originalRect.width() * originalRect.height();
                        areaRect.bottom += h - originalRect.height();
                    } else {
                        areaRect.bottom += y - downY;
                    }
                }

                // Clamps each edge to the outer bounds after the resize.
                areaRect.left = Math.max(areaRect.left, boundsRect.left);
                areaRect.right = Math.min(areaRect.right, boundsRect.right);
                areaRect.top = Math.max(areaRect.top, boundsRect.top);
                areaRect.bottom = Math.min(areaRect.bottom, boundsRect.bottom);
                // A drag that would invert or collapse the area keeps the last valid area instead.
                if (areaRect.isEmpty()) {
                    areaRect.set(lastRect);
                }

                refreshAreaRects();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            default:
                break;
        }

        return true;
    }

    /**
     *
     * @param areaMode 0-自适应边差，1-自定义大小
     */
    public void setAreaMode(int areaMode) {
        if (areaMode != 0 && areaMode != 1) {
                return;
        }
        this.areaMode = areaMode;
    }

    /**
     * Takes effect at once by re-fitting the area, which resets any dragged size.
     */
    public void setAreaRatio(float ratio) {
        this.areaRatio = ratio;
        layoutAreaRect();
    }
}
