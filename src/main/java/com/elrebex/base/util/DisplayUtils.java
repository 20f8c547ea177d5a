/*
 * Answers screen-size, system-bar and dp/sp-to-pixel questions for the UI. Real screen size comes
 * from Display.getRealMetrics through a private helper that fills a two-slot array; on any
 * exception it falls back to the Resources display metrics. Navigation-bar detection reads the top
 * activity held by BaseApplication and compares the real screen size with the laid-out content or
 * the visible frame. Several public methods only forward to one core method, so changing a core
 * method changes all of its forwards.
 */
package com.elrebex.base.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;

import app.BaseApplication;

public class DisplayUtils {
    /**
     * Returns false when there is no top activity, window or decor view. The result depends on a
     * laid-out view, so before the first layout the content width is 0 and the landscape check
     * reports a bar.
     */
    public static boolean hasNavigationBar() {
        Activity activity = BaseApplication.getInstance().getTopActivity();
        if (activity != null && activity.getWindow() != null) {
            Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);
            int screenWidth = size.x;
            int screenHeight = size.y;

            View decorView = activity.getWindow().getDecorView();

            if (decorView != null) {
                // 2 is the value of Configuration.ORIENTATION_LANDSCAPE.
                if (2 == activity.getResources().getConfiguration().orientation) {
                    View content = decorView.findViewById(android.R.id.content);

                    //横屏模式，判断导航栏是否存在，根据屏幕真实宽度和content的宽度是否一致判断
                    return screenWidth != content.getWidth();
                } else {
                    //竖屏模式，判断导航栏是否存在，根据屏幕真实高度和可见区域底部是否一致判断
                    Rect rect = new Rect();
                    decorView.getWindowVisibleDisplayFrame(rect);
                    return rect.bottom != screenHeight;
                }
            }

        }

        return false;
    }

    public static int getNavBarHeight(Context context) {
        // Reports 0 unless hasNavigationBar sees a bar, because the dimension lookup alone does
        // not tell whether the bar is shown.
        if (!hasNavigationBar()) {
            return 0;
        }

        return getNavigationBarHeight(context);
    }

    public static int getNavigationBarHeight(Context context) {
        // Looks up the framework's navigation_bar_height dimen by name. getIdentifier returns 0
        // when it is absent, and that case maps to a height of 0.
        int resId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int[] getRealScreenSize(Context context) {
        // Order is {width, height}, and each value makes its own getRealMetrics lookup.
        return new int[]{getScreenRealWidth(context), getScreenRealHeight(context)};
    }

    public static int getDisplayWidth(Context context) {
        return getScreenRealWidth(context);
    }

    public static int getDisplayHeight(Context context) {
        return getScreenRealHeight(context);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // setStatusBarColor only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set on
        // the window.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    public static void setColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    public static void setLightStatusBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // ORs in the light-status-bar flag so other system UI flags already set are kept; nothing
        // in this class clears it again.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * 获得当前设备真实的分辨率
     * @param context
     */
    private static void getRealScreenSize(Context context, int[] wh) throws Exception {
        // Writes the width into wh[0] and the height into wh[1], so wh needs at least two slots.
        // Real metrics cover the whole display, including the system-bar areas.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();
        mDisplay.getRealMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        wh[0] = screenWidth;
        wh[1] = screenHeight;
    }

    /**
     * 获取设备的真实高度
     * @param context
     * @return
     */
    public static int getScreenRealHeight(Context context) {
        int wh[] = new int[2];
        // Any exception, for example a null context, falls through to getScreenHeight, whose
        // Resources metrics can be smaller than the real display.
        try {
            // 获取屏幕分辨率宽高
            getRealScreenSize(context, wh);
            return wh[1];
        } catch (Exception e) {
        }
        return getScreenHeight(context);
    }

    /**
     * 获取设备真实的宽度
     * @param context
     * @return
     */
    public static int getScreenRealWidth(Context context) {
        int wh[] = new int[2];
        // Same fallback as the height method, ending in getScreenWidth.
        try {
            // 获取屏幕分辨率宽高
            getRealScreenSize(context, wh);
            return wh[0];
        } catch (Exception e) {
        }
        return getScreenWidth(context);
    }

    /**
     * 获取设备屏幕的高度
     *
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        // A null context is replaced by the application instance, so the result then comes from
        // the application's resources.
        Context applicationContext = context != null ? context : BaseApplication.getInstance();
        return applicationContext.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取设备屏幕的宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        Context applicationContext = context != null ? context : BaseApplication.getInstance();
        return applicationContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 系统状态栏的高度
     *
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        // 75 is returned unchanged when the reflective lookup below fails.
        int statusBarHeight = 75;

        try {
            // Reads the status_bar_height id from the framework's internal R$dimen class by
            // reflection; the instance exists only to pass to Field.get. Any failure, including
            // blocked access to internal classes, leaves the default above.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int pxId = Integer.parseInt(field.get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(pxId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    public static int dpToPx(float dpValue) {
        // Uses the application's density, so BaseApplication must already exist.
        return dpToPx(BaseApplication.getInstance(), dpValue);
    }

    public static int dp2px(float dpValue) {
        return dpToPx(dpValue);
    }

    public static int toPx(Context context, float dpValue) {
        return dpToPx(context, dpValue);
    }

    public static int toPixelSize(Context context, float dpValue) {
        return dpToPx(context, dpValue);
    }

    public static float dpToPxFloat(Context context, float dpValue) {
        // Unrounded form of dpToPx, for callers that need fractional pixels.
        return dpValue * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 将dp转换为像素值
     *
     * @param dpValue 数值单位为dp
     * @return
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.625 is 26.25, plus
        // 0.5 is 26.75, which casts to 26.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 将sp值转换为px值，保证文字大小不变
     * @param spValue
     * @return
     */
    public static int spToPx(float spValue) {
        // scaledDensity includes the user's font-size setting, so sizes follow it; e.g. 14 sp at
        // 3.0 is 42, plus 0.5 casts to 42.
        final float fontScale = BaseApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
