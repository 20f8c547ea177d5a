package gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns touch events into one-finger scroll gestures (begin, steps, end) and two-finger pinch
 * gestures. Scroll mode 1 scrolls with a single finger only; a second finger ends the scroll so
 * the pinch can take over. Scale mode 1 enables the pinch. Mode 0 (the default) turns either off.
 */
public class GestureHelper {
    private final GestureListener listener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector.SimpleOnGestureListener simpleListener;
    private int scrollMode;
    private int scaleMode;
    private boolean scrolling;
    private boolean scaling;

    public GestureHelper(Context context, GestureListener listener) {
        this.listener = listener;
        simpleListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scrollMode != 1 || scaling || e2.getPointerCount() > 1) {
                    return false;
                }
                if (!scrolling) {
                    scrolling = true;
                    GestureHelper.this.listener.onScrollBegin(e1 != null ? e1 : e2);
                }
                return GestureHelper.this.listener.onScroll(e1, e2, distanceX, distanceY);
            }
        };
        gestureDetector = new GestureDetector(context, simpleListener);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (scaleMode != 1) {
                    return false;
                }
                scaling = GestureHelper.this.listener.onScaleBegin(toInfo(detector));
                return scaling;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return GestureHelper.this.listener.onScale(toInfo(detector));
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                GestureHelper.this.listener.onScaleEnd(toInfo(detector));
            }
        });
    }

    private static ScaleInfo toInfo(ScaleGestureDetector detector) {
        return new ScaleInfo(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
    }

    public void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setLongPressEnabled(boolean enabled) {
        gestureDetector.setIsLongpressEnabled(enabled);
    }

    /**
     * With double tap off, single taps are not held back waiting for a second tap.
     */
    public void setDoubleTapEnabled(boolean enabled) {
        gestureDetector.setOnDoubleTapListener(enabled ? simpleListener : null);
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A pinch blocks scrolling until all fingers are up, so the finger left after a pinch
        // does not start a scroll.
        if (action == MotionEvent.ACTION_DOWN) {
            scaling = false;
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        // A second finger, a lift or a cancel ends the current scroll.
        if (scrolling && (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            scrolling = false;
            listener.onScrollEnd(event);
        }
        handled |= gestureDetector.onTouchEvent(event);
        return handled;
    }

    public interface GestureListener {
        void onScrollBegin(MotionEvent event);

        boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY);

        void onScrollEnd(MotionEvent moveEvent);

        boolean onScaleBegin(ScaleInfo scaleInfo);

        boolean onScale(ScaleInfo scaleInfo);

        void onScaleEnd(ScaleInfo scaleInfo);
    }
}
