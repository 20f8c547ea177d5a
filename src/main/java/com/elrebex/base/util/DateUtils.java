/*
 * Formats, parses and compares dates with SimpleDateFormat, building a new formatter on every
 * call. Formatting uses the shared, changeable locale field. formatDate falls back to "yyyy-MM-dd"
 * when the given pattern is rejected. The compact and one-argument variants both end in the
 * "yyyyMMdd" pattern.
 */
package com.elrebex.base.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化操作
 */

@SuppressLint("SimpleDateFormat")
public class DateUtils {
    /**
     * Public and not final, so reassigning it changes every later formatDate call; parseDate does
     * not read it.
     */
    public static Locale locale = Locale.getDefault();

    /**
     * 得到当前年龄
     * @return
     * @throws Exception
     */
    public static int getAge(Date birthDay) throws Exception {
        Calendar cal = Calendar.getInstance();

        if (cal.getTime().before(birthDay)) {
            throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
        }

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        // Starts from the plain year difference and subtracts one when this year's birthday is
        // still ahead. E.g. with a year gap of 24, birth month 5 day 15 and today month 5 day 10,
        // the months are equal and 10 < 15, so 24 becomes 23.
        int age = yearNow - yearBirth;

        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }

        return age;
    }

    public static String formatDate(Date date, String format) {
        if (date == null) {
            return "";
        }

        SimpleDateFormat sdf = null;
        try {
            // An invalid pattern makes the constructor throw IllegalArgumentException, which lands
            // in the catch and retries with the "yyyy-MM-dd" pattern.
            sdf = new SimpleDateFormat(format, locale);
            return sdf.format(date);
        } catch (Exception e) {
            sdf = new SimpleDateFormat("yyyy-MM-dd", locale);
            try {
                return sdf.format(date);
            } catch (Exception ex) {
                return null;
            }
        }
    }

    public static String formatDateCompact(Date date) {
        return formatDate(date, "yyyyMMdd");
    }

    public static Date parseDate(String str) throws ParseException {
        // Uses the device default locale rather than the locale field, and lets ParseException
        // reach the caller.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        return df.parse(str);
    }

    public static Date now() {
        return new Date();
    }

    public static String formatDate(Date date) { return formatDateCompact(date); }
}
