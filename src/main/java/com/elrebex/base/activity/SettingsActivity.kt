/*
 * Settings screen that shows login, version, cache and language state and sends each row's tap to
 * its action. onCreate sets row visibility from the application feature flag and channel,
 * registers listeners, then fills the row descriptions. onResume re-checks the login state each
 * time the screen returns, so the logout button and the recommendation switch follow it. Cache
 * size is computed on an IO thread, posted to the main thread, and recomputed after a clear. The
 * language and server pickers are popups whose item order must match the positions their listeners
 * test, and both store the chosen value in preferences.
 */
package com.elrebex.base.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import rx.android.schedulers.AndroidSchedulers

import com.elrebex.base.R
import com.elrebex.base.response.BaseResponse
import com.elrebex.base.ui.widget.SettingItemView
import com.elrebex.base.user.UserCache
import com.elrebex.base.util.AccountUtil
import com.elrebex.base.util.AppUtils
import com.elrebex.base.util.LoadingDialogUtils
import com.elrebex.base.util.LocaleUtils
import com.elrebex.base.util.NavigationUtils
import com.elrebex.base.util.PreferenceUtils
import com.elrebex.base.util.ToastUtils
import com.elrebex.base.util.UrlUtils

import app.BaseApplication
import app.PathConfig
import com.elrebex.base.util.FileUtils
import app.network.ApiManager
import app.network.ResponseSubscriber
import app.popup.OptionPopup

import java.io.File

import kotlinx.android.synthetic.main.activity_settings.*

import rx.Observable
import rx.Emitter
import rx.Subscriber
import rx.schedulers.Schedulers

/**
 * Implements View.OnClickListener itself, so every row registers the activity, and onClick tells
 * rows apart by comparing the clicked view with each row.
 */
class SettingsActivity : BaseFragmentActivity(), View.OnClickListener {

    override fun useStatusBarColor() = true

    override fun getStatusBarColor() = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // Visibility and listeners are set first; refreshSettingItems then fills the descriptions,
        // including the cache size, which arrives later.
        initItemListeners()
        refreshSettingItems()
    }

    override fun onResume() {
        super.onResume()

        // Runs after onCreate and on every return to the screen, so a login or logout done in
        // another screen is reflected here without recreating the activity.
        if (UserCache.getInstance().isUserLogin) {
            tvLogout.visibility = View.VISIBLE
            imgv_recommend.isEnabled = true
            // Defaults to on when the preference was never stored; the switch state lives only in
            // the image's selected flag, which onClick toggles and writes back under the same key.
            imgv_recommend.isSelected = PreferenceUtils.getUserBoolean("PREF_PERSONALIZED_RECOMMEND_OPEN", true)
        } else {
            tvLogout.visibility = View.GONE
            // When logged out the image is only disabled; its selected flag is left as it was.
            imgv_recommend.isEnabled = false
        }
    }

    /**
     * Fills the row texts once at creation; the logout visibility set here is set again by
     * onResume.
     */
    private fun refreshSettingItems() {
        // 设置退出登录按钮的显示
        if (UserCache.getInstance().isUserLogin) {
            tvLogout.visibility = View.VISIBLE
        } else {
            tvLogout.visibility = View.GONE
        }

        // 显示当前的版本号
        val versionName = AppUtils.getVersionName()
        item_about.desc = versionName
        // 显示缓存大小
        refreshCacheSize()
        // 语言显示
        refreshLanguageDesc()

        // The server row is hidden here; its description starts as the release base URL, the same
        // value that position 0 of switchUrl stores.
        item_switch_server.visibility = View.GONE
        item_switch_server.desc = "https://api.app.example/api/"
    }

    /**
     * Writes the label for the stored language code to the language row; the codes compared below
     * must stay identical to the ones switchLanguage stores, or a chosen language would show as
     * follow-system.
     */
    private fun refreshLanguageDesc() {
        // 语言设置显示对应的语言
        val languageStr = LocaleUtils.getLanguage()
        var language: String? = getString(R.string.follow_system)
        // Each code offered in switchLanguage maps to its label here; an empty or unknown stored
        // code shows the follow-system label.
        if (TextUtils.equals(languageStr, "en")) {
            language = getString(R.string.english)
        } else if (TextUtils.equals(languageStr, "zh-CN")) {
            language = getString(R.string.familiar)
        } else if (TextUtils.equals(languageStr, "zh-TW")) {
            language = getString(R.string.complex)
        } else if (TextUtils.equals(languageStr, "ja")) {
            language = getString(R.string.setting_ja)
        } else if (TextUtils.equals(languageStr, "pt")) {
            language = getString(R.string.setting_pt)
        } else if (TextUtils.equals(languageStr, "es")) {
            language = getString(R.string.setting_es)
        } else if (TextUtils.equals(languageStr, "fr")) {
            language = getString(R.string.setting_fr)
        } else if (TextUtils.equals(languageStr, "it")) {
            language = getString(R.string.setting_it)
        } else if (TextUtils.equals(languageStr, "de")) {
            language = getString(R.string.setting_de)
        } else if (TextUtils.equals(languageStr, "ko")) {
            language = getString(R.string.setting_ko)
        } else if (TextUtils.equals(languageStr, "ar")) {
            language = getString(R.string.setting_ar)
        } else if (TextUtils.equals(languageStr, "ru")) {
            language = getString(R.string.setting_ru)
        }
        item_multi_language.desc = language
    }

    private fun refreshCacheSize() {
        // The size is summed on an IO thread and delivered on the main thread, so large
        // directories do not block the UI while the row text is still updated on the thread that
        // owns the view.
        Observable.create<String>({ emitter -> calculateCacheSize(emitter) }, Emitter.BackpressureMode.NONE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<String>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onNext(cacheSize: String?) {
                        // Called on the main thread because of observeOn, so writing to the row is
                        // allowed here.
                        item_clear_cache.desc = cacheSize
                    }
                })
    }

    private fun calculateCacheSize(emitter: Emitter<String>) {
        // When the cache directory is missing nothing is emitted and the row keeps its previous
        // text; the temp design directory is only counted when cacheDir exists.
        if (cacheDir.exists()) {
            // The two directory sizes are added before formatting, e.g. 3,000,000 in cacheDir plus
            // 1,000,000 in the temp design directory gives one formatted value for 4,000,000.
            emitter.onNext(FileUtils.formatSize(FileUtils.getSize(cacheDir) + FileUtils.getSize(File(PathConfig.TEMP_DESIGN_DIR))))
        }

        // Completion is sent on both paths, so the subscription ends even when nothing was
        // emitted.
        emitter.onCompleted()
    }

    private fun initItemListeners() {
        // With the feature flag on, the language row replaces the invite code row; with it off,
        // the invite code row shows and the filing row depends on the channel.
        if (BaseApplication.getDefaultApplication().isFeatureEnabled) {
            itemInviteCode.visibility = View.GONE
            item_multi_language.visibility = View.VISIBLE
            item_filing.visibility = View.GONE
        } else {
            itemInviteCode.visibility = View.VISIBLE
            item_multi_language.visibility = View.GONE
            val channel = BaseApplication.getDefaultApplication().channelName
            // A case-sensitive substring match on the channel name; any other channel hides the
            // filing row.
            if (channel.contains("oppo")) {
                item_filing.visibility = View.VISIBLE
            } else {
                item_filing.visibility = View.GONE
            }
        }

        // Every row shares this activity as its listener; a new row must be registered here and
        // get its own branch in onClick.
        itemInviteCode.setOnClickListener(this)
        itemAccountManage.setOnClickListener(this)
        item_clear_cache.setOnClickListener(this)
        item_multi_language.setOnClickListener(this)
        item_encourage.setOnClickListener(this)
        item_question.setOnClickListener(this)
        item_feedback.setOnClickListener(this)
        item_switch_server.setOnClickListener(this)
        tvLogout.setOnClickListener(this)
        item_about.setOnClickListener(this)
        llayout_recommend.setOnClickListener(this)
        item_filing.setOnClickListener(this)

        // Sets the feedback row's name in code, replacing whatever name the row had before.
        item_feedback.setName("常见问题&&反馈问题")
    }

    override fun onClick(v: View?) {
        // The checks are separate ifs rather than else-ifs; each compares against one row, and
        // only the logout branch can return early.
        if (itemInviteCode == v) {
            val intent = Intent(this@SettingsActivity, InviteCodeActivity::class.java)
            startActivity(intent)
        }

        if (v == item_switch_server) {
            switchUrl()
        }

        if (v == item_question) {
            WebViewActivity.start(this, getString(R.string.common_question), UrlUtils.getQuestionUrl())
        }
        if (v == item_encourage) {
            //应用商店打开
            NavigationUtils.openAppStore(this)
        }         //多语言
        if (v == item_multi_language) {
            switchLanguage()
        }
        //账号信息管理
        if (v == itemAccountManage) {
            openAccountManage()
        }
        //清理缓存
        if (v == item_clear_cache) {
            // The toast reads the row's description before refreshCacheSize replaces it, so it
            // reports the size that was shown before clearing.
            FileUtils.clearCache(this)
            val tips = String.format(this.getString(R.string.clear_cache_tips), item_clear_cache.desc)
            ToastUtils.showToastWithAppContext(tips)
            refreshCacheSize()
        }

        //意见反馈
        if (v == item_feedback) {
            val intent = Intent(this@SettingsActivity, FeedbackActivity::class.java)
            startActivity(intent)
        }

        //退出登录
        if (v == tvLogout) {
            // The loading dialog is shown before either path and is dismissed by exitApp, which
            // both paths reach.
            LoadingDialogUtils.showLoading(this, getString(R.string.exiting_login), 0)
            // Without a logged-in user no server call is made; the local logout runs at once and
            // the return skips the remaining checks.
            if (!UserCache.getInstance().isUserLogin) {
                exitApp()
                return
            }

            // Both a server response and an error lead to exitApp, so the local logout and finish
            // happen whatever the server answers.
            ApiManager.getInstance().logout().subscribe(object : ResponseSubscriber<BaseResponse<*>>() {
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    exitApp()
                }

                override fun onResponse(response: BaseResponse<*>?) {
                    exitApp()
                }

                override fun onCompleted() {
                    super.onCompleted()
                }
            })
        }
        //推荐
        if (v == llayout_recommend) {
            // Toggles the shown state and stores the new value at once; onResume reads the same
            // key back.
            imgv_recommend.isSelected = !imgv_recommend.isSelected
            PreferenceUtils.putUserBoolean("PREF_PERSONALIZED_RECOMMEND_OPEN", imgv_recommend.isSelected)
        }

        //关于
        if (v == item_about) {
            NavigationUtils.openAbout(this@SettingsActivity)
        }

        //备案信息
        if (v == item_filing) {
            FilingInfoActivity.start(this)
        }
    }

    /**
     * Clears the account through AccountUtil, closes the loading dialog opened by the logout tap,
     * and closes this screen.
     */
    private fun exitApp() {
        AccountUtil.logout(this)
        LoadingDialogUtils.dismiss()
        finish()
    }

    private fun switchLanguage() {
        // The items are added in the order the listener's positions expect: 0 follow system, 1 to
        // 2 the two Chinese variants, 3 English, then 4 to 12 the remaining languages. Reordering
        // items requires changing the position checks to match.
        val popupWindow = OptionPopup.OptionBuilder(this)
                .addItem(getString(R.string.follow_system))
                .addItem(getString(R.string.familiar))
                .addItem(getString(R.string.complex))
                .addItem(getString(R.string.english))
                .addItem(getString(R.string.setting_ja))
                .addItem(getString(R.string.setting_pt))
                .addItem(getString(R.string.setting_es))
                .addItem(getString(R.string.setting_fr))
                .addItem(getString(R.string.setting_it))
                .addItem(getString(R.string.setting_de))
                .addItem(getString(R.string.setting_ko))
                .addItem(getString(R.string.setting_ar))
                .addItem(getString(R.string.setting_ru))
                .setListener(object : OptionPopup.OptionListener {
                    override fun onItemClick(popupWindow: OptionPopup, item: String?, position: Int, tag: Any?) {
                        popupWindow.dismiss()

                        // Follow system is stored as an empty code, and the change hook only runs
                        // if some language was stored before.
                        if (0 == position) {
                            item_multi_language.desc = getString(R.string.follow_system)

                            if (!TextUtils.isEmpty(LocaleUtils.getLanguage())) {
                                LocaleUtils.setLanguage("")
                                BaseApplication.getDefaultApplication().onLanguageChanged()
                            }
                        } else if (1 == position) {
                            item_multi_language.desc = getString(R.string.familiar)

                            // Each branch stores and announces only when the code differs; e.g.
                            // with "en" stored, picking position 3 only updates the row text,
                            // while picking position 4 stores "ja" and calls onLanguageChanged.
                            if (!TextUtils.equals(LocaleUtils.getLanguage(), "zh-CN")) {
                                LocaleUtils.setLanguage("zh-CN")
                                BaseApplication.getDefaultApplication().onLanguageChanged()
                            }
                        } else if (2 == position) {
                            item_multi_language.desc = getString(R.string.complex)

                            if (!TextUtils.equals(LocaleUtils.getLanguage(), "zh-TW")) {
                                LocaleUtils.setLanguage("zh-TW")
                                BaseApplication.getDefaultApplication().onLanguageChanged()
                            }
                        } else if (3 == position) {
                            item_multi_language.desc = getString(R.string.english)

                            if (!TextUtils.equals(LocaleUtils.getLanguage(), "en")) {
                                LocaleUtils.setLanguage("en")
                                BaseApplication.getDefaultApplication().onLanguageChanged()
                            }
                        } else if (4 == position) {
                            item_multi_language.desc = getString(R.string.setting_ja)

                            if (!TextUtils.equals(LocaleUtils.getLanguage(), "ja")) {
                                LocaleUtils.setLanguage("ja")
                                BaseApplication.getDefaultApplication().onLanguageChanged()
                            }
                        } else if (5 == position) {
                            item_multi_language.desc = getString(R.string.setting_pt)

                            if (!TextUtils.equals(LocaleUtils.getLanguage(), "pt")) {
                                LocaleUtils.setLanguage("pt")
                                BaseApplication.getDefaultApplication().onLanguageChanged()
                            }
                        } else if (6 == position) {
                            item_multi_language.desc = getString(R.string.setting_es)

                            if (!TextUtils.equals(LocaleUtils.getLanguage(), "es")) {
                                LocaleUtils.setLanguage("es")
                                BaseApplication.getDefaultApplication().onLanguageChanged()
                            }
                        } else if (7 == position) {
                            item_multi_language.desc = getString(R.string.setting_fr)

                            if (!TextUtils.equals(LocaleUtils.getLanguage(), "fr")) {
                                LocaleUtils.setLanguage("fr")
                                BaseApplication.getDefaultApplication().onLanguageChanged()
                            }
                        } else if (8 == position) {
                            item_multi_language.desc = getString(R.string.setting_it)

                            if (!TextUtils.equals(LocaleUtils.getLanguage(), "it")) {
                                LocaleUtils.setLanguage("it")
                                BaseApplication.getDefaultApplication().onLanguageChanged()
                            }
                        } else if (9 == position) {
                            item_multi_language.desc = getString(R.string.setting_de)

                            if (!TextUtils.equals(LocaleUtils.getLanguage(), "de")) {
                                LocaleUtils.setLanguage("de")
                                BaseApplication.getDefaultApplication().onLanguageChanged()
                            }
                        } else if (10 == position) {
                            item_multi_language.desc = getString(R.string.setting_ko)

                            if (!TextUtils.equals(LocaleUtils.getLanguage(), "ko")) {
                                LocaleUtils.setLanguage("ko")
                                BaseApplication.getDefaultApplication().onLanguageChanged()
                            }
                        } else if (11 == position) {
                            item_multi_language.desc = getString(R.string.setting_ar)

                            if (!TextUtils.equals(LocaleUtils.getLanguage(), "ar")) {
                                LocaleUtils.setLanguage("ar")
                                BaseApplication.getDefaultApplication().onLanguageChanged()
                            }
                        } else if (12 == position) {
                            item_multi_language.desc = getString(R.string.setting_ru)

                            if (!TextUtils.equals(LocaleUtils.getLanguage(), "ru")) {
                                LocaleUtils.setLanguage("ru")
                                BaseApplication.getDefaultApplication().onLanguageChanged()
                            }
                        }
                    }

                    override fun onCancel() {

                    }
                })
                .build()
        popupWindow.showAtBottom(item_multi_language)
    }

    private fun switchUrl() {
        // Builds a three-item picker; positions 0 and 1 use the release and debug labels, and any
        // other position takes the last branch.
        val popupWindow = OptionPopup.OptionBuilder(this)
                .addItem(getString(R.string.release_rounter))
                .addItem(getString(R.string.debug_rounter))
                .addItem("本地服务器")
                .setListener(object : OptionPopup.OptionListener {
                    override fun onItemClick(popupWindow: OptionPopup, item: String?, position: Int, tag: Any?) {
                        popupWindow.dismiss()
                        // The API manager is reset before the new base URL is stored in
                        // preferences.
                        ApiManager.getInstance().resetInstance()
                        // The release choice turns test mode off; both other choices turn it on.
                        if (0 == position) {
                            PreferenceUtils.putString("PREF_BASE_URL", "https://api.app.example/api/")
                            PreferenceUtils.putBoolean("PREF_TEST_MODE", false)
                            item_switch_server.desc = "https://api.app.example/api/"
                            ToastUtils.showToastWithAppContext("切换成功：" + "https://api.app.example/api/")
                        } else if (1 == position) {
                            PreferenceUtils.putString("PREF_BASE_URL", "http://api-test.app.example/api/")
                            PreferenceUtils.putBoolean("PREF_TEST_MODE", true)
                            item_switch_server.desc = "http://api-test.app.example/api/"
                            ToastUtils.showToastWithAppContext("切换成功：" + "http://api-test.app.example/api/")
                        } else {
                            PreferenceUtils.putString("PREF_BASE_URL", "http://192.168.50.12:8082/api/")
                            PreferenceUtils.putBoolean("PREF_TEST_MODE", true)
                            item_switch_server.desc = "http://192.168.50.12:8082/api/"
                            ToastUtils.showToastWithAppContext("切换成功：http://192.168.50.12:8082/api/")
                        }

                        // User info is refreshed after the new URL is stored.
                        UserCache.getInstance().updateUserInfo()
                    }

                    override fun onCancel() {

                    }
                })
                .build()
        popupWindow.showAtBottom(item_switch_server)
    }

    /**
     * Logged-in users go to account management; anyone else is sent to login instead.
     */
    private fun openAccountManage() {
        if (UserCache.getInstance().isUserLogin) {
            NavigationUtils.openAccountManager(this)
        } else {
            NavigationUtils.openLogin(this)
        }
    }
}
