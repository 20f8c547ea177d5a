/*
 * Shows the settings screen and routes taps on its rows to account, cache, language, server,
 * feedback, recommendation, about and logout actions. onCreate sets the content, sends every row's
 * clicks to the single onClick, then fills in the row descriptions. onResume re-reads the login
 * state each time the screen returns and updates the logout button and the recommendation switch.
 * Every view is fetched through findCachedView, which keeps looked-up views in a map for the life
 * of the activity. Logout and cache sizing finish asynchronously and write their results back to
 * the same views.
 */
package com.dalnevel.poster.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnevel.poster.AppConstants;
import com.dalnevel.poster.R;
import com.dalnevel.poster.utils.LoadingUtils;
import com.dalnevel.poster.utils.PermissionHelper;
import com.dalnevel.poster.utils.ToastUtils;
import com.dalnevel.poster.utils.UrlConfig;
import com.dalnevel.poster.utils.AccountUtil;
import com.dalnevel.poster.utils.DeviceUtils;
import com.dalnevel.poster.utils.PrefUtils;
import com.dalnevel.poster.network.ApiClient;
import com.dalnevel.poster.network.ApiSubscriber;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.ui.popupWindow.BasePopupWindow;
import com.dalnevel.poster.ui.popupWindow.OptionPopWindow;
import com.dalnevel.poster.ui.widget.SettingItemView;
import com.dalnevel.poster.user.UserCache;

import j.k;

import java.io.File;
import java.util.HashMap;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 系统设置页面
 */
public final class SettingsActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return true;
    }

    /**
     * Every row shares this activity as its listener, so onClick must tell the rows apart by
     * comparing views.
     */
    private void bindClickListeners() {
        ((SettingItemView) findCachedView(R.id.itemInviteCode)).setOnClickListener(this);
        ((SettingItemView) findCachedView(R.id.itemAccountManage)).setOnClickListener(this);
        ((SettingItemView) findCachedView(R.id.item_clear_cache)).setOnClickListener(this);
        ((SettingItemView) findCachedView(R.id.item_multi_language)).setOnClickListener(this);
        ((SettingItemView) findCachedView(R.id.item_encourage)).setOnClickListener(this);
        ((SettingItemView) findCachedView(R.id.item_question)).setOnClickListener(this);
        ((SettingItemView) findCachedView(R.id.item_feedback)).setOnClickListener(this);
        ((SettingItemView) findCachedView(R.id.item_switch_server)).setOnClickListener(this);
        findCachedView(R.id.tvLogout).setOnClickListener(this);
        findCachedView(R.id.item_about).setOnClickListener(this);
        findCachedView(R.id.llayout_recommend).setOnClickListener(this);

        ((SettingItemView) findCachedView(R.id.item_feedback)).setName("常见问题&&反馈问题");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427385);

        // Both steps rely on the content view set above, because findCachedView looks views up
        // with findViewById.
        bindClickListeners();
        initViews();
    }

    /**
     * Static entry point that lets the logout callbacks reach the private logoutAndExit.
     */
    public static final void finishAfterLogout(final SettingsActivity activity) {
        activity.logoutAndExit();
    }

    /**
     * Clears the stored login data, closes the loading indicator shown by the logout tap and
     * closes the screen; it runs whether or not the server logout succeeded.
     */
    private void logoutAndExit() {
        AccountUtil.clearLoginInfo(this);
        LoadingUtils.dismiss();
        finish();
    }

    /**
     * Signed-in users go to account management; everyone else gets a toast and the login screen
     * instead.
     */
    private void openAccountManager() {
        UserCache userCache = UserCache.getInstance();
        if (userCache.isUserLogin()) {
            startActivity(new Intent(this, AccountManagerActivity.class));
        } else {
            ToastUtils.show("请先登录~");
            startActivity(new Intent(this, LoginActivity.class));
        }

    }

    /**
     * Adds the folder sizes of the app cache directory and AppConstants.CACHE_DIR_PATH, formats
     * the total and writes it into the clear-cache row. Schedulers.io() is passed to y and
     * AndroidSchedulers.mainThread() to r, and the subscriber k receives the single formatted
     * string; its empty onError drops any failure.
     */
    private void refreshCacheSize() {
        Observable.f(new Action1<Emitter<String>>() {
            @Override
            public final void call(Emitter<String> emitter) {
                // With no cache directory the emitter only completes, so onNext never runs and the
                // row keeps its old text.
                if (SettingsActivity.this.getCacheDir().exists()) {
                    String cacheSize = com.dalnevel.poster.manager.CacheManager.formatSize(com.dalnevel.poster.manager.CacheManager.getFolderSize(SettingsActivity.this.getCacheDir()) + com.dalnevel.poster.manager.CacheManager.getFolderSize(new File(AppConstants.CACHE_DIR_PATH)));
                    emitter.onNext(cacheSize);
                }
                emitter.onCompleted();
            }
        }, Emitter.BackpressureMode.NONE).y(Schedulers.io()).r(AndroidSchedulers.mainThread()).v(new k<String>() {
            @Override
            public void onNext(String cacheSize) {
                SettingItemView itemClearCache = (SettingItemView) findCachedView(R.id.item_clear_cache);
                itemClearCache.setDesc(cacheSize);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * Sets the first state of each row: the logout button only for signed-in users, the app
     * version on the about row, the cache size computed asynchronously and the default language
     * name. The server row is hidden but still gets a default description.
     */
    private void initViews() {
        UserCache userCache = UserCache.getInstance();
        if (userCache.isUserLogin()) {
            findCachedView(R.id.tvLogout).setVisibility(View.VISIBLE);
        } else {
            findCachedView(R.id.tvLogout).setVisibility(View.GONE);
        }

        String version = com.dalnevel.poster.utils.DeviceUtils.getVersionName();
        ((SettingItemView) findCachedView(R.id.item_about)).setDesc(version);

        refreshCacheSize();

        ((SettingItemView) findCachedView(R.id.item_multi_language)).setDesc(getString(2131755172));

        ((SettingItemView) findCachedView(R.id.item_switch_server)).setVisibility(View.GONE);
        ((SettingItemView) findCachedView(R.id.item_switch_server)).setDesc("https://api.service.example/api/");
    }

    /**
     * Offers two language choices. Only the first one updates the row, the second only shows a
     * toast, and neither choice is stored.
     */
    private void showLanguageOptions() {
        OptionPopWindow.Builder builder = new OptionPopWindow.Builder(this);
        builder.addOption(getString(2131755172));
        builder.addOption(getString(2131755097));
        BasePopupWindow popWindow = builder.setOnOptionSelectListener(new OptionPopWindow.OnOptionSelectListener() {
            @Override
            public void onOptionSelected(OptionPopWindow popupWindow, String option, int position,
                          Object tag) {
                popupWindow.dismiss();
                // Position follows the order of the addOption calls above, so 0 is the first
                // option.
                if (position == 0) {
                    ((SettingItemView) findCachedView(R.id.item_multi_language)).setDesc(getString(2131755172));

                } else {//繁体处理
                    ToastUtils.show("暂不支持繁体");
                }
            }

            @Override
            public void onDismiss() {

            }
        }).build();
        popWindow.showAt(((SettingItemView) findCachedView(R.id.item_multi_language)));
    }

    /**
     * Lets the user pick one of three API base addresses and stores it as PREF_BASE_URL.
     * PREF_TEST_MODE is set to false only for the first option and to true for the other two. The
     * row and a toast then show the new address.
     */
    private void showServerOptions() {
        OptionPopWindow.Builder builder = new OptionPopWindow.Builder(this);
        builder.addOption(getString(2131755453));
        builder.addOption(getString(2131755135));
        builder.addOption("本地服务器");
        BasePopupWindow popWindow = builder.setOnOptionSelectListener(new OptionPopWindow.OnOptionSelectListener() {
            @Override
            public void onOptionSelected(OptionPopWindow popupWindow, String option, int position,
                          Object tag) {
                popupWindow.dismiss();

                // ApiClient.reset runs before the new address is stored, and the user info is
                // refreshed afterwards for every choice.
                ApiClient.getInstance().reset();

                if (position == 0) {
                    PrefUtils.putString("PREF_BASE_URL",
                            "https://api.service.example/api/");
                    PrefUtils.putBoolean("PREF_TEST_MODE", false);

                    ((SettingItemView) findCachedView(R.id.item_switch_server))
                            .setDesc("https://api.service.example/api/");
                    ToastUtils.show("切换成功：" + "https://api.service.example/api/");
                } else if (position == 1) {
                    PrefUtils.putString("PREF_BASE_URL",
                            "http://api-test.service.example/api/");
                    PrefUtils.putBoolean("PREF_TEST_MODE", true);

                    ((SettingItemView) findCachedView(R.id.item_switch_server))
                            .setDesc("http://api-test.service.example/api/");
                    ToastUtils.show("切换成功：" + "http://api-test.service.example/api/");
                } else {
                    PrefUtils.putString("PREF_BASE_URL", "http://192.168.50.12:8082/api/");
                    PrefUtils.putBoolean("PREF_TEST_MODE", true);

                    ((SettingItemView) findCachedView(R.id.item_switch_server))
                            .setDesc("http://192.168.50.12:8082/api/");
                    ToastUtils.show("切换成功：" + "http://192.168.50.12:8082/api/");
                }

                UserCache.getInstance().updateUserInfo();
            }

            @Override
            public void onDismiss() {

            }
        }).build();

        popWindow.showAt(((SettingItemView) findCachedView(R.id.item_switch_server)));
    }

    /**
     * Each check is a separate if rather than else-if, so a tap is handled by every row that
     * equals v. The logout and recommendation branches can return early.
     */
    @Override
    public void onClick(View v) {
        if (v.equals((SettingItemView) findCachedView(R.id.itemInviteCode))) {
            startActivity(new Intent(this, InviteCodeActivity.class));
        }

        if (v.equals((SettingItemView) findCachedView(R.id.item_switch_server))) {
            showServerOptions();
        }

        if (v.equals(((SettingItemView) findCachedView(R.id.item_question)))) {
            WebViewActivity.start(this, getString(2131755096), UrlConfig.getQaUrl());
        }

        if (v.equals(((SettingItemView) findCachedView(R.id.item_encourage)))) {
            PermissionHelper.openAppMarket(this);
        }

        if (v.equals(((SettingItemView) findCachedView(R.id.item_multi_language)))) {
            showLanguageOptions();
        }

        if (v.equals((SettingItemView) findCachedView(R.id.itemAccountManage))) {
            openAccountManager();
        }

        // Clears the caches first, then builds the toast from the row's current description. That
        // description still holds the size measured before clearing, because refreshCacheSize only
        // updates the row later.
        if (v.equals((SettingItemView) findCachedView(R.id.item_clear_cache))) {
            com.dalnevel.poster.manager.CacheManager.clearAllCache(this);
            String tips = getString(R.string.clear_cache_tips);
            tips = String.format(tips, ((SettingItemView) findCachedView(R.id.item_clear_cache)).getDesc());
            ToastUtils.show(tips);
            refreshCacheSize();
        }

        // The feedback page receives a parameter string that always holds clientInfo, plus
        // ;userID= and the id when the user is signed in.
        if (v.equals((SettingItemView) findCachedView(R.id.item_feedback))) {
            String param = "clientInfo=" + com.dalnevel.poster.utils.DeviceUtils.getClientInfo();
            if (UserCache.getInstance().isUserLogin()) {
                param += ";userID=";
                param += UserCache.getInstance().getUserId();
            }

            WebViewActivity.startWithCookie(this, "", UrlConfig.getFeedbackUrl(), true, false, param, "");
        }

        // Shows a loading indicator first, which logoutAndExit dismisses on every path. A
        // signed-out user is cleared locally without a server call.
        if (v.equals((TextView) findCachedView(R.id.tvLogout))) {
            LoadingUtils.show(this, "正在退出登录", 0);

            UserCache userCache = UserCache.getInstance();
            if (!userCache.isUserLogin()) {
                logoutAndExit();
                return;
            }

            // Both a server response and an error end in finishAfterLogout, so the local login
            // data is cleared even when the request fails.
            ApiClient.getInstance().logout().v(new ApiSubscriber<BaseResponse<?>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onResponse(BaseResponse<?> baseResponse) {
                    finishAfterLogout(SettingsActivity.this);
                }

                @Override
                public void onError(Throwable throwable) {
                    super.onError(throwable);
                    finishAfterLogout(SettingsActivity.this);
                }
            });
        }

        // Signed-out users are sent to login and the switch is not flipped. Signed-in users toggle
        // the image's selected state and save it under PREF_PERSONALIZED_RECOMMEND_OPEN.
        if (v.equals(findCachedView(R.id.llayout_recommend))) {
            UserCache userCache = UserCache.getInstance();
            if (!userCache.isUserLogin()) {
                LoginActivity.launch(this);
                return;
            }

            findCachedView(R.id.imgv_recommend).setSelected(!findCachedView(R.id.imgv_recommend).isSelected());
            PrefUtils.saveBoolean("PREF_PERSONALIZED_RECOMMEND_OPEN",
                    findCachedView(R.id.imgv_recommend).isSelected());
        }

        if (v.equals((SettingItemView) findCachedView(R.id.item_about))) {
            startActivity(new Intent(this, AboutActivity.class));
        }
    }

    /**
     * Refreshes the views that depend on login each time the screen resumes. The recommendation
     * switch reads its saved state with a default of selected, and it is disabled while signed
     * out.
     */
    @Override
    protected void onResume() {
        super.onResume();

        UserCache userCache = UserCache.getInstance();
        if (userCache.isUserLogin()) {
            findCachedView(R.id.tvLogout).setVisibility(View.VISIBLE);

            findCachedView(R.id.imgv_recommend).setEnabled(true);
            findCachedView(R.id.imgv_recommend).setSelected(PrefUtils.getBoolean("PREF_PERSONALIZED_RECOMMEND_OPEN",
                    true));
        } else {
            findCachedView(R.id.tvLogout).setVisibility(View.GONE);
            findCachedView(R.id.imgv_recommend).setEnabled(false);
        }
    }
    /**
     * Maps a view id to its View; the map is created on first use.
     */
    private HashMap viewCache;
    /**
     * Returns the view for id from the map and calls findViewById only on a miss. A null result is
     * stored too, but because it is null the next call looks the view up again, so a view that
     * appears later is still found.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<Integer, View>();
        }

        View view = (View) this.viewCache.get(id);
        if (null == view) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
