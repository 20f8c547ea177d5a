/*
 * Turns horizontal drags into a degree from -90 to 90. The dial bitmap slides left or right in
 * 21-pixel steps under a fixed pointer bitmap. Touch events update scrollOffset and degree, then
 * call invalidate so onDraw repaints the dial at the new offset. An optional RotateListener hears
 * when a drag starts, each time the degree changes, and when the drag ends or is cancelled.
 */
package com.dalnevel.poster.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalnevel.poster.R;
import com.dalnevel.poster.l.DensityUtils;

public class RotateDegreeView extends View {

    private Bitmap dialBitmap = null;
    private Bitmap pointerBitmap = null;

    private int touchStartOffset = 0;
    private int scrollOffset = 0;
    private float touchStartX = 0.0f;

    private int previousDegree = 0;
    private int degree = 0;

    private RotateListener listener = null;
    private Paint paint = null;

    public RotateDegreeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateDegreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes both images at their raw pixel size with no density scaling.
        options.inScaled = false;

        dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_pose_plate, options);
        pointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_pose_arrow, options);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (dialBitmap != null) {
            Matrix matrix = new Matrix();
            // Centres the dial, nudged 2 dp left and 6 dp up, before the next line adds the drag
            // offset.
            matrix.postTranslate((canvas.getWidth() - dialBitmap.getWidth()) / 2f - DensityUtils.dp2px(2.0f), (canvas.getHeight() - dialBitmap.getHeight()) / 2f - DensityUtils.dp2px(6.0f));
            matrix.postTranslate(scrollOffset, 0);
            canvas.drawBitmap(dialBitmap, matrix, paint);
        }

        if (pointerBitmap != null) {
            // The pointer ignores scrollOffset, staying horizontally centred with its bottom 8 dp
            // above the view's bottom edge.
            canvas.drawBitmap(pointerBitmap, (canvas.getWidth() - pointerBitmap.getWidth()) / 2f, canvas.getHeight() - pointerBitmap.getHeight() - DensityUtils.dp2px(8.0f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        float x = event.getX(event.getActionIndex());

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = x;
                // Each drag is measured from the offset left by the previous one, so the dial
                // resumes where it last stopped.
                touchStartOffset = scrollOffset;

                if (listener != null) {
                    listener.onRotateStarted();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // This is a dead zone. A drag shorter than one 21 px step keeps the offset and
                // degree at their starting values, so a plain tap never fires onDegreeChanged.
                if (Math.abs(x - touchStartX) < 21) {
                    x = touchStartX;
                }

                // Snap the offset to 21-pixel steps, one step per degree, limited to +/-90 degrees
                scrollOffset = Math.round(touchStartOffset + (x - touchStartX));
                scrollOffset = Math.round((float)scrollOffset / 21.0f) * 21;

                // 1890 is 90 steps of 21 px, which keeps degree between -90 and 90.
                if (scrollOffset < -1890) {
                    scrollOffset = -1890;
                } else if (scrollOffset > 1890) {
                    scrollOffset = 1890;
                }

                previousDegree = degree;
                // Dragging right lowers the degree. For example, an offset of +42 gives -2.
                degree = -scrollOffset / 21;

                // previousDegree holds only the value from the prior move event, so the listener
                // fires only when the snapped step actually changes.
                if (listener != null && previousDegree != degree) {
                    listener.onDegreeChanged(degree);
                }

                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onRotateFinished();
                }

                break;
        }

        // Returning true for every action, ACTION_DOWN included, keeps the later move and up
        // events of the gesture coming to this view.
        return true;
    }

    public void setListener(RotateListener listener) {
        this.listener = listener;
    }

    public interface RotateListener {
        void onRotateStarted();
        void onDegreeChanged(int degree);
        void onRotateFinished();
    }
}
