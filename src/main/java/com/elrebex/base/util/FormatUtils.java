/*
 * Converts color strings to ints and back, and durations and epoch times to display text. Also
 * converts between millimetres, pixels and screen-width fractions. Color parsing expands the short
 * "#RGB" and "#ARGB" forms to full length before handing off to Color.parseColor. Width
 * interpolation reads the screen width through DisplayUtils using the application instance.
 */
package com.elrebex.base.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import app.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtils {
    /**
     * 字符串转换成十六进制颜色值
     * eg:"#FFFFFFFF" --> 0xFFFFFFFF
     * @param strValue 将颜色值的每一个值都写成两个，没有透明值设置为FF
     * @return
     */
    public static int toColorInt(String strValue) {
        // Empty, unprefixed or wrongly sized input returns 0 rather than throwing. A bad hex digit
        // in a correctly sized string still throws from Color.parseColor.
        if (TextUtils.isEmpty(strValue)) {
            return 0;
        }

        if (!strValue.startsWith("#")) {
            return 0;
        }

        if (strValue.length() != 4 && strValue.length() != 5 && strValue.length() != 7 && strValue.length() != 9) {
            return 0;
        }

        int color = 0;
        //fill color
        if (7 == strValue.length() || 9 == strValue.length()) {
            //不需要转换字符串
            color = Color.parseColor(strValue);
            return color;
        }

        String convertStr = "#";

        // Doubles every character after '#': "#F0A" becomes "#FF00AA" and "#8F0A" becomes
        // "#88FF00AA".
        for (int i = 1; i < strValue.length(); i++) {
            char ch = strValue.charAt(i);
            convertStr += ch;
            convertStr += ch;
        }
        color = Color.parseColor(convertStr);
        return color;
    }

    /**
     * 将十六进制颜色值转换成字符串
     * @param color 十六进制的颜色值
     * @param hasAlpha 是否包含透明值
     * @return 有透明值的形式#FFFFFFFF  没有透明值的形式  #FFFFFF
     */
    public static String toHexColor(int color, boolean hasAlpha) {
        String hexColor = "#";
        String hexValue;

        // Integer.toHexString gives lowercase digits without leading zeros, so each channel is
        // padded to two digits. E.g. a channel of 0x05 becomes "05", and 0x80FF0A00 with alpha
        // becomes "#80ff0a00".
        if (hasAlpha) {
            hexValue = Integer.toHexString(Color.alpha(color));
            if (hexValue.length() < 2) {
                hexValue = '0' + hexValue;
            }
            hexColor += hexValue;
        }

        hexValue = Integer.toHexString(Color.red(color));
        if (hexValue.length() < 2) {
            hexValue = '0' + hexValue;
        }
        hexColor += hexValue;

        hexValue = Integer.toHexString(Color.green(color));
        if (hexValue.length() < 2) {
            hexValue = '0' + hexValue;
        }
        hexColor += hexValue;

        hexValue = Integer.toHexString(Color.blue(color));
        if (hexValue.length() < 2) {
            hexValue = '0' + hexValue;
        }
        hexColor += hexValue;
        return hexColor;
    }

    public static String formatDuration(long duration) {
        // Thresholds are strict and results truncate. Exactly 86,400,000 ms gives "24小时", not
        // "1天", and 90,000 ms gives "1分钟". Negative values land in the seconds branch.
        if (duration > 24 * 60 * 60 * 1000) {
            return String.valueOf(duration / (24 * 60 * 60 * 1000)) + "天";
        } else if (duration > 60 * 60 * 1000) {
            return String.valueOf(duration / (60 * 60 * 1000)) + "小时";
        } else if (duration > 60 * 1000) {
            return String.valueOf(duration / (60 * 1000)) + "分钟";
        } else {
            return String.valueOf(duration / 1000) + "秒";
        }
    }

    public static String formatDateTime(long date) {
        // Uses the device default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(date));
    }

    /**
     * 单位转换 毫米数转为指定dpi的像素数，四舍五入作为像素数
     * @param mmValue
     * @param dpi
     * @return
     */
    public static float mmToPx(float mmValue, int dpi) {
        float realDpi = dpi;
        // 10 mm at 300 dpi is 3000 / 25.4 = 118.11, rounded to 118.0; the float return still holds
        // a whole number.
        float px = mmValue * realDpi / 25.4f;
        return Math.round(px);
    }

    /**
     * 单位转换 毫米数转为指定dpi的像素数，四舍五入作为像素数
     * @param mmValue
     * @param dpi
     * @return
     */
    public static int mmToPxInt(int mmValue, int dpi) {
        int realDpi = dpi;
        // The product is computed in int before the division by 25.4 and then rounded, so 10 mm at
        // 300 dpi also gives 118.
        float px = mmValue * realDpi / 25.4f;
        return Math.round(px);
    }

    /**
     * 根据进度插值像素数
     * @param start 起始宽度
     * @param end 结束宽度
     * @param progress 进度范围为【1-100】
     * @return 转换为像素值
     */
    public static int interpolatePx(float start, float end, int progress) {
        // Progress is clamped to 1..100, so out-of-range values act like the nearest end.
        if (progress < 1) {
            progress = 1;
        } else if (progress > 100) {
            progress = 100;
        }

        Context context = BaseApplication.getInstance();
        float windowWidth = DisplayUtils.getScreenWidth(context);

        //将两端的百分比转换成像素值
        float startPx = start * windowWidth;
        // start and end are fractions of the screen width, not pixels: 0.2 and 0.8 on a 1080-wide
        // screen give 216 and 864.
        float endPx = end * windowWidth;

        //临界值点返回参数值
        if (1 == progress) {
            return (int)startPx;
        } else if (100 == progress) {
            return (int)endPx;
        }

        // Steps linearly from startPx by progress percent: with 216 and 864, progress 50 gives 648
        // * 50 / 100 + 216 = 540. Progress 1 already returned 216 above, where this line would
        // give 222.
        float width = (endPx - startPx) * progress / 100.0f + startPx;
        return (int)width;
    }

    /**
     * 单位转换，像素转化为毫米 四舍五入
     * @param px
     * @param dpi
     * @return
     */
    public static float pxToMm(float px, int dpi) {
        // A dpi of 0 returns 0 instead of dividing by zero. Otherwise 118 px at 300 dpi is 9.99
        // mm, rounded to 10.
        if (dpi == 0) {
            return 0f;
        }

        float realDpi = dpi;
        return Math.round(px * 25.4f / realDpi);
    }

    /**
     * 单位转换，像素转化为毫米 四舍五入
     * @param px
     * @param dpi
     * @return
     */
    public static int pxToMmInt(int px, int dpi) {
        if (dpi == 0) {
            return 0;
        }

        int realDpi = dpi;
        return Math.round(px * 25.4f / realDpi);
    }

    public static int parseColor(String strValue) { return toColorInt(strValue); }

    /**
     * Despite the name, this formats date and time with "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatDate(long date) { return formatDateTime(date); }
}
