/*
 * Static helpers that compute the midpoint, angle and distance between the first two pointers of a
 * touch event, returning NaN when fewer than two pointers are down.
 */
package com.elrebex.base.edit.view;

import android.graphics.PointF;
import android.view.MotionEvent;

public class MultiTouchUtils
{
    // 两个触点的中点
    public static PointF midpoint(MotionEvent e)
    {
        PointF m = new PointF();
        if (e.getPointerCount() >= 2)
        {
            m.set((e.getX(0) + e.getX(1)) / 2, (e.getY(0) + e.getY(1)) / 2);
        }
        else
        {
            m.set(Float.NaN, Float.NaN);
        }
        return m;
    }

    // 根据两个触点的连线来计算旋转角度
    public static float angle(MotionEvent e) {
        // atan2 of pointer 0 minus pointer 1 gives degrees in -180 to 180; pointer 0 at 10,10 and
        // pointer 1 at 0,0 gives 45.
        float degree;
        if (e.getPointerCount() >= 2) {
            double delta_x = (e.getX(0) - e.getX(1));
            double delta_y = (e.getY(0) - e.getY(1));
            double radians = Math.atan2(delta_y, delta_x);
            degree = (float) Math.toDegrees(radians);
        } else {
            degree = Float.NaN;
        }
        return degree;
    }

    public static float distance(MotionEvent e)
    {
        float distance = Float.NaN;
        if (e.getPointerCount() >= 2)
        {
            float x = e.getX(0) - e.getX(1);
            float y = e.getY(0) - e.getY(1);
            // Pointers 3 apart on x and 4 apart on y give 5.
            distance = (float) Math.sqrt(x * x + y * y);
        }
        return distance;
    }
}
