/*
 * Stores the chosen language key in preferences and turns it into a locale-specific Context.
 * wrapContext applies the key's Locale only on API 24 and above and returns the context unchanged
 * on older versions. getLocale maps keys to Locale values and forces simplified Chinese while the
 * application feature flag is off.
 */
package com.elrebex.base.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import java.util.Locale;

import app.BaseApplication;

public class LocaleUtils {
    /**
     * 包装Context
     *
     * @param context 源上下文
     * @param key     语言Key
     * @return 包装后的上下文
     */
    public static Context wrapContext(Context context, String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocaleContext(context, key);
        }

        return context;
    }

    /**
     * 获取保存的语言
     *
     * @return 语言Key
     */
    public static String getSavedLanguage() {
        // The default used when nothing is saved matches none of getLocale's keys, so it resolves
        // to the device default locale when the feature flag is on.
        return PreferenceUtils.getString("PREF_APP_LANGUAGE", "");
    }

    /**
     * 根据语言Key获取需要显示的语言
     *
     * @param key 语言Key
     * @return Locale对象
     */
    public static Locale getLocale(String key) {
        // 未开启时固定使用简体中文
        if (!BaseApplication.getInstance().isFeatureEnabled()) {
            return Locale.SIMPLIFIED_CHINESE;
        }

        // Keys are matched exactly, so "fr" gives Locale.FRENCH, while an unknown key or a
        // regional form such as "fr-CA" falls back to Locale.getDefault().
        Locale locale = Locale.getDefault();
        if (TextUtils.equals(key, "en")) {
            locale = Locale.ENGLISH;
        } else if (TextUtils.equals(key, "zh-CN")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (TextUtils.equals(key, "zh-TW")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (TextUtils.equals(key, "ja")) {
            locale = Locale.JAPANESE;
        } else if (TextUtils.equals(key, "pt")) {
            locale = new Locale("pt");
        } else if (TextUtils.equals(key, "es")) {
            locale = new Locale("es");
        } else if (TextUtils.equals(key, "fr")) {
            locale = Locale.FRENCH;
        } else if (TextUtils.equals(key, "it")) {
            locale = Locale.ITALIAN;
        } else if (TextUtils.equals(key, "de")) {
            locale = Locale.GERMAN;
        } else if (TextUtils.equals(key, "ko")) {
            locale = Locale.KOREAN;
        } else if (TextUtils.equals(key, "ar")) {
            locale = new Locale("ar");
        } else if (TextUtils.equals(key, "ru")) {
            locale = new Locale("ru");
        }

        return locale;
    }

    /**
     * 保存当前语言Key到持久化文件
     *
     * @param key 语言Key
     */
    public static void saveLanguage(String key) {
        PreferenceUtils.putString("PREF_APP_LANGUAGE", key);
    }

    /**
     * 创建Locale上下文
     *
     * @param context 源上下文
     * @param key     语言Key
     * @return 新的上下文
     */
    @RequiresApi(api = 24)
    private static Context createLocaleContext(Context context, String key) {
        Resources resources = context.getResources();
        Locale locale = getLocale(key);
        // The current configuration is copied so the source context's Resources are not modified,
        // and the LocaleList holds only the chosen locale.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        // createConfigurationContext returns a new Context, and the caller must use it in place of
        // the original for the locale to apply.
        return context.createConfigurationContext(configuration);
    }

    public static String getLanguage() { return getSavedLanguage(); }

    public static void setLanguage(String key) { saveLanguage(key); }
}
