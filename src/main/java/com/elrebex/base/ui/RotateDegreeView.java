/*
 * Implements a horizontal dial for choosing a whole-degree rotation from −90 to 90: a scale bitmap
 * slides sideways beneath a fixed pointer bitmap as the user drags. onTouchEvent turns the drag
 * distance into scrollOffset, snapped to 21-pixel steps and clamped, and derives degree from it.
 * onDraw then shifts the scale by scrollOffset. The listener receives touch-down, degree changes
 * (only when the value differs from the previous move) and touch-up or cancel.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;

public class RotateDegreeView extends View {

    /**
     * Pixels of horizontal drag per degree. The ±90-degree limit therefore equals ±1890 px of
     * offset.
     */
    private final int degreeStep = 21;
    // 刻度底图
    private Bitmap barBitmap = null;
    // 刻度指针
    private Bitmap pointerBitmap = null;
    // 按下时的刻度位移
    private int downScrollOffset = 0;
    // 当前刻度位移，注意，刻度位移与旋转角度方向相反
    private int scrollOffset = 0;
    // 按下的x坐标
    private float downX = 0;
    // 上一个旋转角度
    private int previousDegree = 0;
    // 旋转角度
    private int degree = 0;

    // 回调
    private RotateDegreeListener listener = null;

    private Paint paint = null;

    public RotateDegreeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateDegreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decoding without density scaling keeps each bitmap at its own pixel size, so the pixel
        // offsets and centering math apply to the unscaled image.
        opts.inScaled = false;

        barBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rotate_degree_bar, opts);
        pointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rotate_degree_pointer, opts);

        // 初始化画笔
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    public void setListener(RotateDegreeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (null != barBitmap) {
            final Matrix matrix = new Matrix();
            // The first translation centers the scale, then nudges it 2 dp left and 6 dp up. The
            // second translation slides it by the current scroll offset.
            matrix.postTranslate((canvas.getWidth() - barBitmap.getWidth()) / 2.0f - DisplayUtils.dpToPx(2), (canvas.getHeight() - barBitmap.getHeight()) / 2.0f - DisplayUtils.dpToPx(6));
            matrix.postTranslate(scrollOffset, 0);
            canvas.drawBitmap(barBitmap, matrix, paint);
        }

        if (null != pointerBitmap) {
            // The pointer does not move with scrolling. It is centered horizontally and sits 8 dp
            // above the bottom edge.
            canvas.drawBitmap(pointerBitmap, (canvas.getWidth() - pointerBitmap.getWidth()) / 2.0f, canvas.getHeight() - pointerBitmap.getHeight() - DisplayUtils.dpToPx(8), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        // 取出索引
        final int pointerIndex = event.getActionIndex();
        // 获取当前pointerId下点的x坐标来进行操作
        float currentX = event.getX(pointerIndex);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // 按下的x坐标
                downX = currentX;
                // Each drag is measured from the offset left by the previous drag, so the dial
                // continues from where it stopped.
                downScrollOffset = scrollOffset;
                if (null != listener) {
                    listener.onTouchDown();
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // 用于防抖动
                if (Math.abs(currentX - downX) < degreeStep) {
                    currentX = downX;
                }

                // Example: from offset 0, a +50 px drag gives 50. 50 / 21 ≈ 2.38 rounds to 2,
                // which snaps the offset to 42, and degree becomes −2.
                scrollOffset = Math.round(downScrollOffset + (currentX - downX));
                // 吸附到最近的 degreeStep 整数倍
                scrollOffset = Math.round((float) scrollOffset / degreeStep) * degreeStep;
                // 防止滑动过度
                if (scrollOffset < -degreeStep * 90) {
                    scrollOffset = -degreeStep * 90;
                } else if (scrollOffset > degreeStep * 90) {
                    scrollOffset = degreeStep * 90;
                }

                // 记录上一个角度
                previousDegree = degree;
                // Dragging right gives a negative degree. The division is exact because the offset
                // has just been snapped to a multiple of 21.
                degree = -scrollOffset / degreeStep;
                // 回调
                if (null != listener) {
                    // Moves that stay within the same step do not notify the listener.
                    if (degree != previousDegree) {
                        listener.onDegreeChanged(degree);
                    }
                }

                // The view redraws on every move event, even when the degree has not changed.
                invalidate();

                break;
            }

            case MotionEvent.ACTION_CANCEL:
            // Cancel is handled the same as up, and the reached offset and degree are kept.
            case MotionEvent.ACTION_UP: {
                if (null != listener) {
                    listener.onTouchUp();
                }
                break;
            }
        }

        // Returning true for every event, including DOWN, makes the view receive the rest of the
        // gesture.
        return true;
    }

    public interface RotateDegreeListener {
        void onTouchUp();
        void onDegreeChanged(int degree);
        void onTouchDown();
    }
}
