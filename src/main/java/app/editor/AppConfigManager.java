/*
 * Holds a server-supplied feature and ad configuration in a process-wide singleton and answers
 * flag and ad-id queries from it. fetchConfig first restores the last config cached as JSON in
 * preferences, then requests a fresh one; a successful reply replaces the in-memory config and
 * rewrites the cache. Every getter reads the shared appConfig field, so until one of those sources
 * fills it each query returns its own hard-coded default, which is false for some flags and true
 * for others. clearConfig resets the loaded flag and empties the cache so the next fetchConfig
 * runs its full sequence again.
 */
package app.editor;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.BaseApplication;
import app.network.ApiManager;
import app.network.ResponseSubscriber;

import com.elrebex.base.model.AppConfig;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.util.PreferenceUtils;
import com.google.gson.Gson;

public class AppConfigManager
{
    /**
     * Created lazily by getInstance, which is synchronized on the class, so concurrent first calls
     * still build a single instance.
     */
    private static AppConfigManager instance;

    /**
     * Null until fetchConfig restores a cached copy or receives a server reply; each getter checks
     * for null and then returns its own default.
     */
    private AppConfig appConfig = null;
    /**
     * Set at the end of fetchConfig even when the cache was empty or the request has not answered
     * yet, so later calls return at once; only clearConfig sets it back to false.
     */
    private boolean configLoaded = false;

    public static synchronized AppConfigManager getInstance()
    {
        if(instance == null)
        {
            instance = new AppConfigManager();
        }
        return instance;
    }

    /**
     * Leaves appConfig in place, so getters keep answering from the last config until fetchConfig
     * replaces it; the empty string written here makes fetchConfig skip parsing the cache.
     */
    public void clearConfig()
    {
        configLoaded = false;
        PreferenceUtils.putString("PREF_KEY_APP_CONFIG", "");
    }

    /**
     * Flags are ints and any nonzero value counts as enabled. Without a config this flag is off,
     * as are the writing, watermark-removal, unlock-prompt and examine flags, while the other flag
     * getters default to on.
     */
    public boolean isAiEnabled()
    {
        if(appConfig == null)
        {
            return false;
        }
        return appConfig.enable_ai != 0;
    }

    /**
     * Defaults to on before any config loads: a null appConfig returns true, while a loaded
     * enable_ai_avatar of 0 returns false.
     */
    public boolean isAiAvatarEnabled()
    {
        if(appConfig == null)
        {
            return true;
        }
        return appConfig.enable_ai_avatar != 0;
    }

    public boolean isAiBackgroundEnabled()
    {
        if(appConfig == null)
        {
            return true;
        }
        return appConfig.enable_ai_background != 0;
    }

    public boolean isAiEnhancerEnabled()
    {
        if(appConfig == null)
        {
            return true;
        }
        return appConfig.enable_ai_enhancer != 0;
    }

    public boolean isAiPaintingEnabled()
    {
        if(appConfig == null)
        {
            return true;
        }
        return appConfig.enable_ai_painting != 0;
    }

    public boolean isAiPhoto2CartoonEnabled()
    {
        if(appConfig == null)
        {
            return true;
        }
        return appConfig.enable_ai_photo2cartoon != 0;
    }

    /**
     * Read independently of isAiEnabled, so this can report true while enable_ai is 0.
     */
    public boolean isAiWritingEnabled()
    {
        if(appConfig == null)
        {
            return false;
        }
        return appConfig.enable_ai_writing != 0;
    }

    public boolean isExtractMaterialEnabled()
    {
        if(appConfig == null)
        {
            return true;
        }
        return appConfig.enable_extract_material != 0;
    }

    /**
     * Returns a boxed Boolean that is never null. The ad is off when examine mode is on or when
     * the resolved exit ad id equals the literal "-1"; any other id, including a built-in
     * fallback, turns it on.
     */
    public Boolean isExitAdEnabled()
    {
        String gdtExitAdId = getGdtExitAdId();
        if(isExamine() || TextUtils.equals(gdtExitAdId, "-1"))
        {
            return false;
        }

        return true;
    }

    /**
     * Same rule as isExitAdEnabled, applied to the id from getGdtInterstitialAdId.
     */
    public Boolean isInterstitialAdEnabled()
    {
        String gdtInterstitialAdId = getGdtInterstitialAdId();
        if(isExamine() || TextUtils.equals(gdtInterstitialAdId, "-1"))
        {
            return false;
        }

        return true;
    }

    /**
     * Same rule as isExitAdEnabled, applied to the id from getGdtSplashAdId.
     */
    public Boolean isSplashAdEnabled()
    {
        String gdtSplashAdId = getGdtSplashAdId();
        if(isExamine() || TextUtils.equals(gdtSplashAdId, "-1"))
        {
            return false;
        }

        return true;
    }

    public boolean isGuideVipEnabled()
    {
        if(appConfig == null)
        {
            return true;
        }
        return appConfig.enable_guide_vip != 0;
    }

    public boolean isH5Enabled()
    {
        if(appConfig == null)
        {
            return true;
        }
        return appConfig.enable_h5 != 0;
    }

    public boolean isRemoveWmkLogoEnabled()
    {
        if(appConfig == null)
        {
            return false;
        }
        return appConfig.enable_remove_wmk_logo != 0;
    }

    /**
     * Reads the nested paycfg object; a missing config and a config without paycfg both yield
     * true.
     */
    public boolean isSinglePaymentEnabled()
    {
        if(appConfig != null && appConfig.paycfg != null)
        {
            return appConfig.paycfg.enable_single_payment != 0;
        }
        return true;
    }

    public boolean isVipEnabled()
    {
        if(appConfig != null && appConfig.paycfg != null)
        {
            return appConfig.paycfg.enable_vip != 0;
        }
        return true;
    }

    public boolean isVipUnlockPromptEnabled()
    {
        if(appConfig == null)
        {
            return false;
        }
        return appConfig.enable_vip_unlock_prompt != 0;
    }

    /**
     * Resolves the id in order: a non-empty adcfg.gdt_appid from the config, then one of two
     * built-in ids chosen by comparing the package name with a fixed value.
     */
    public String getGdtAppId()
    {
        String packageName = BaseApplication.getInstance().getPackageName();

        if(appConfig != null && appConfig.adcfg != null && !TextUtils.isEmpty(appConfig.adcfg.gdt_appid))
        {
            return appConfig.adcfg.gdt_appid;
        }

        if(TextUtils.equals(packageName, "com.example.designapp"))
        {
            return "YOUR_GDT_APP_ID_ALT";
        }

        return "YOUR_GDT_APP_ID";
    }

    /**
     * Same lookup order as getGdtAppId. Its result feeds isExitAdEnabled, so a configured "-1"
     * disables the exit ad, while an empty configured value falls through to a built-in id and
     * leaves the ad on.
     */
    public String getGdtExitAdId()
    {
        String packageName = BaseApplication.getInstance().getPackageName();

        // 优先级最高：后台配置的广告id
        if(appConfig != null && appConfig.adcfg != null && !TextUtils.isEmpty(appConfig.adcfg.gdt_ad_exit))
        {
            return appConfig.adcfg.gdt_ad_exit;
        }

        if(TextUtils.equals(packageName, "com.example.designapp"))
        {
            return "YOUR_GDT_EXIT_AD_ID_ALT";
        }

        return "YOUR_GDT_EXIT_AD_ID";
    }

    public String getGdtInterstitialAdId()
    {
        String packageName = BaseApplication.getInstance().getPackageName();

        // 优先级最高：后台配置的广告id
        if(appConfig != null && appConfig.adcfg != null && !TextUtils.isEmpty(appConfig.adcfg.gdt_ad_interstitial))
        {
            return appConfig.adcfg.gdt_ad_interstitial;
        }

        if(TextUtils.equals(packageName, "com.example.designapp"))
        {
            return "YOUR_GDT_INTERSTITIAL_AD_ID_ALT";
        }

        return "YOUR_GDT_INTERSTITIAL_AD_ID";
    }

    public String getGdtSplashAdId()
    {
        String packageName = BaseApplication.getInstance().getPackageName();

        // 优先级最高：后台配置的广告id
        if(appConfig != null && appConfig.adcfg != null && !TextUtils.isEmpty(appConfig.adcfg.gdt_ad_splash))
        {
            return appConfig.adcfg.gdt_ad_splash;
        }

        if(TextUtils.equals(packageName, "com.example.designapp"))
        {
            return "YOUR_GDT_SPLASH_AD_ID_ALT";
        }

        return "YOUR_GDT_SPLASH_AD_ID";
    }

    /**
     * Returns an empty string rather than null when no keyword is configured.
     */
    public String getSearchKeyword()
    {
        if(appConfig != null && !TextUtils.isEmpty(appConfig.search_keyword))
        {
            return appConfig.search_keyword;
        }
        return "";
    }

    public void fetchConfig()
    {
        if(configLoaded)
        {
            return;
        }

        // The cached JSON is parsed before the network request so getters have values while it is
        // pending; a parse failure is only logged and leaves appConfig unchanged.
        String appConfigJsonStr = PreferenceUtils.getString("PREF_KEY_APP_CONFIG", "");
        if(!appConfigJsonStr.isEmpty())
        {
            try
            {
                Gson gson = new Gson();
                appConfig = gson.fromJson(appConfigJsonStr, AppConfig.class);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        try
        {
            String channel = BaseApplication.getInstance().getChannelName();
            String packageName = BaseApplication.getInstance().getPackageName();
            // getPackageInfo may throw NameNotFoundException; that skips the request entirely, but
            // configLoaded is still set below.
            String versionCode = String.valueOf(BaseApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0).versionCode);
            // The reply is handled in onResponse, which may run after this method has returned and
            // set configLoaded.
            ApiManager.getInstance().getAppConfig(packageName, channel, versionCode).subscribe(new ResponseSubscriber<BaseResponse<AppConfig>>()
            {
                @Override
                public void onResponse(BaseResponse<AppConfig> response)
                {
                    // A null or unsuccessful response keeps whatever config the cache restored.
                    if(response == null || !response.isSucceed())
                    {
                        return;
                    }

                    AppConfig appConfig = response.getResult();
                    if(appConfig != null)
                    {
                        // Qualified with the outer class because the local variable of the same
                        // name shadows the field.
                        AppConfigManager.this.appConfig = appConfig;
                        try
                        {
                            Gson gson = new Gson();
                            // The cache is written from the parsed object, so the next restore
                            // yields this reply as Gson reads it back.
                            String jsonStr = gson.toJson(appConfig);
                            if(!TextUtils.isEmpty(jsonStr))
                            {
                                PreferenceUtils.putString("PREF_KEY_APP_CONFIG", jsonStr);
                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCompleted()
                {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable e)
                {
                    super.onError(e);
                }
            });
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        configLoaded = true;
    }

    /**
     * Defaults to off; when on, isExitAdEnabled, isInterstitialAdEnabled and isSplashAdEnabled all
     * return false regardless of the ad ids.
     */
    public boolean isExamine()
    {
        if(appConfig == null)
        {
            return false;
        }
        return appConfig.examine != 0;
    }

    /**
     * These one-line aliases forward to the getters above, so each shares its target's config
     * field and its null default.
     */
    public boolean isAiFeatureEnabled() { return isAiEnabled(); }
    public boolean isHdFeatureEnabled() { return isAiEnhancerEnabled(); }
    public boolean isFreeTemplateNoWatermark() { return isRemoveWmkLogoEnabled(); }
    public boolean isSavePromptEnabled() { return isVipUnlockPromptEnabled(); }
}
