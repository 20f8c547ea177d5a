/*
 * Hosts the home screen inside a drawer layout and runs the start-up work once that layout is
 * ready. A bkdesign link in the launch or a new intent takes priority: it fetches a remote
 * template or works and opens it in the editor through DesignEditManager, with
 * TemplateOpenCallback or WorksOpenCallback closing the loading dialog. Only when no such link was
 * handled does start-up check for an app update and for an unsaved edit, whose dialog
 * EditSaveDialogListener handles. The invite status is refreshed for a logged-in user through
 * InviteStatusCallback, and onResume previews the design that DesignExporter's lastModifiedTime
 * refers to.
 */
package com.elrebex.base.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import androidx.drawerlayout.widget.DrawerLayout
import app.AdExitListener
import app.BaseApplication
import app.ResultCallback
import com.elrebex.base.R
import com.elrebex.base.fragment.HomeFragmentForPoster
import com.elrebex.base.model.DesignCollectContent
import com.elrebex.base.model.DesignTemplateContent
import com.elrebex.base.model.DesignWorksContent
import com.elrebex.base.model.EditContent
import com.elrebex.base.response.AppUpdateModel
import com.elrebex.base.response.BaseResponse
import com.elrebex.base.response.BaseResponseAppUpdate
import com.elrebex.base.ui.dialog.TipDialog
import com.elrebex.base.user.UserCache
import com.elrebex.base.util.AppUtils
import com.elrebex.base.util.LoadingDialogUtils
import com.elrebex.base.util.PreferenceUtils
import com.elrebex.base.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonParser
import app.dialog.AppUpdateDialog
import app.editor.AppConfigManager
import app.editor.DesignEditManager
import app.editor.DesignExporter
import app.editor.VipPromotionManager
import app.network.ApiManager
import app.network.RequestHelper
import app.network.ResponseSubscriber
import rx.Subscriber

class MainActivityForPoster : BaseFragmentActivity() {
    companion object {
        private const val EXTRA_APP_UPDATE: String = "EXTRA_APP_UPDATE"
    }

    // 第一次点击返回时间
    private var lastBackPressTime: Long? = null

    // 由系统重建（如旋转）时为true，此时不再处理启动时的scheme链接
    private var isRestored = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_for_poster)
        // A non-null saved state marks a recreation, which onLayoutReady uses to skip the launch
        // link so it is not opened a second time.
        isRestored = savedInstanceState != null

        // 表示程序应用已经启动
        isAppLaunched = true

        // 在主页界面layout加载完毕后接着处理
        findViewById<DrawerLayout>(R.id.drawerLayout).post {
            // Posting to the drawer layout defers the start-up checks until the view has been
            // attached and laid out.
            this.onLayoutReady(this)
        }

        // 初始化其他组件
        BaseApplication.getInstance().initModules()

        // 删除残存无用内容
        DesignEditManager.getInstance().purgeDeletedContents(null)

        // 不需要启动页的使用引导
        PreferenceUtils.putBoolean("PREF_NEED_SPLASH_GUIDE", false)

        // 判断首页是否需要展示VIP优惠
        BaseApplication.getInstance().checkVipDiscount(this)
    }

    override fun getStatusBarColor(): Int {
        return resources.getColor(R.color.state_bar_blue_color)
    }

    override fun useStatusBarColor(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()

        // 检查创建新设计返回
        val modifiedTime = DesignExporter.getInstance().lastModifiedTime
        // Only a positive value triggers the request. It is reset to -1 straight after
        // subscribing, not when the response arrives, so each value is requested on one resume
        // only.
        if (modifiedTime > 0) {
            val call = ApiManager.getInstance().getTemplateDetail(modifiedTime)
            call.subscribe(object : ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {

                override fun onResponse(response: BaseResponse<DesignTemplateContent>?) {
                    if (response == null) {
                        return
                    }

                    if (response.isSucceed && response.result != null) {
                        // The result counts as a template only when its type equals 1, and any
                        // other type is previewed as a non-template.
                        val type = 1
                        val isTemplate = type == response.result.type
                        DesignEditManager.getInstance().showDesignPreviewDefault(
                            supportFragmentManager, response.result,
                            0, 0, true, isTemplate, null
                        )
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                }

                override fun onCompleted() {
                    super.onCompleted()
                }
            })
            DesignExporter.getInstance().lastModifiedTime = -1
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Handles links that arrive while the activity already exists. The return value is not
        // used here, so the update and unsaved-edit checks are not affected.
        if (intent != null) {
            handleSchemeIntent(intent)
        }
    }

    override fun onBackPressed() {
        // 是否展示广告
        if (!BaseApplication.getInstance().isFeatureEnabled && AppConfigManager.getInstance().isExitAdEnabled() && !UserCache.getInstance().isVip) {
            // 展示退出广告
            BaseApplication.getInstance().showExitAd(this, object : AdExitListener {
                // The framework back handling runs only when the exit ad reports exit, not on this
                // press itself.
                override fun onExit() {
                    this@MainActivityForPoster.superOnBackPressed()
                }
            })

            // currentPage is cleared as soon as the ad is shown, before the user has actually
            // left.
            BaseFragmentActivity.currentPage = ""
            return
        }

        // Two presses within 2000 ms exit. A first press at 10000 ms stores the time and toasts; a
        // press at 11500 (1500 apart) exits, while one at 12500 (2500 apart) restarts the window
        // with a new toast.
        if (lastBackPressTime == null) {
            lastBackPressTime = System.currentTimeMillis()
            ToastUtils.showToastById(R.string.press_again_exit)
        } else if (System.currentTimeMillis() - lastBackPressTime!! <= 2000) {
            superOnBackPressed()
            BaseFragmentActivity.currentPage = ""
        } else {
            lastBackPressTime = System.currentTimeMillis()
            ToastUtils.showToastById(R.string.press_again_exit)
        }
    }

    /**
     * Reaches the framework's back handling without going through this class's override, which
     * would show the exit ad or the toast again.
     */
    private fun superOnBackPressed() {
        super.onBackPressed()
    }

    override fun onEventResult(requestCode: Int, data: Intent) {
        super.onEventResult(requestCode, data)

        // Request code 0 refreshes the invite status. Codes 21 and 6666 reload the VIP discount on
        // the fragment at nav_home, which is cast to HomeFragmentForPoster.
        if (requestCode == 0) {
            fetchVipStatus()
        } else if (21 == requestCode || 6666 == requestCode) {
            val fragment = supportFragmentManager.findFragmentById(R.id.nav_home)
            if (fragment != null) {
                (fragment as HomeFragmentForPoster).loadVipDiscount()
            }
        }
    }

    private fun onLayoutReady(activity: MainActivityForPoster) {
        // 优先判断是否有通过scheme打开的安装，如果有那么不处理检查版本更新
        val intent = activity.intent
        // The short-circuit skips the link on a recreated activity. handleSchemeIntent returns
        // true for any bkdesign link, even when nothing is opened, and that alone suppresses both
        // checks below.
        val isProcessed = !activity.isRestored && activity.handleSchemeIntent(intent)
        if (!isProcessed) {
            // 检查版本更新
            activity.checkAppUpdate()

            // 检查有未保存编辑
            activity.checkUnsavedEdit()
        }

        // 拉取VIP状态
        activity.fetchVipStatus()

        // 1s后出现展示引导
        Handler().postDelayed({
            // Runs one second after the layout is ready, on the looper of the thread that built
            // the Handler, which here is the main thread.
            showGuide(activity)
        }, 1000)
    }

    private fun showGuide(activity: MainActivityForPoster) {
        VipPromotionManager.getInstance().showActivityPage(activity)
    }

    private fun fetchVipStatus() {
        // Skipped without login. Otherwise the status is stored in preferences by
        // InviteStatusCallback.
        if (!UserCache.getInstance().isUserLogin) {
            return
        }

        val call = ApiManager.getInstance().apiService.getInviteStatus()
        RequestHelper.request(call, InviteStatusCallback())
    }

    private fun checkAppUpdate() {
        val intent = intent
        // The EXTRA_APP_UPDATE value from the launching intent defaults to 0 and is passed to the
        // update request as is.
        val appUpdate = intent?.getIntExtra(EXTRA_APP_UPDATE, 0) ?: 0
        val call = ApiManager.getInstance()
            .getAppUpdate(packageName, BaseApplication.getInstance().channelName, AppUtils.getVersionCode(), appUpdate)
        // The subscription is handed to addSubscription, which releases it in onDestroy. Errors
        // are ignored, and onNext shows the update dialog only when the data is set.
        addSubscription(
            call.subscribe(object : Subscriber<BaseResponseAppUpdate<AppUpdateModel>>() {
                override fun onCompleted() {
                }

                override fun onError(e: Throwable) {
                }

                override fun onNext(response: BaseResponseAppUpdate<AppUpdateModel>) {
                    val appUpdateModel: AppUpdateModel = response.data ?: return
                    // 展示更新对话框
                    val appUpdateDialog = AppUpdateDialog(this@MainActivityForPoster, appUpdateModel, true)
                    appUpdateDialog.show()
                }
            })
        )
    }

    private fun checkUnsavedEdit() {
        DesignEditManager.getInstance().listEditContentsByState(
            UserCache.getInstance().userId, 1, object : ResultCallback<List<EditContent>> {
                override fun onComplete(editContents: List<EditContent>?) {
                    // 展示未保存作品确认窗口
                    if (editContents != null && editContents.isNotEmpty()) {
                        // Only the first content with state 1 for this user is offered, even when
                        // there are several.
                        val content = editContents[0]
                        val dialog = TipDialog(this@MainActivityForPoster)
                        dialog.setTextRes(
                            R.string.need_edit_save_failed_content, R.string.cancel, R.string.continue_edit
                        )
                        dialog.setOnButtonClickListener(
                            EditSaveDialogListener(
                                dialog, content, this@MainActivityForPoster
                            )
                        )
                        dialog.show()
                    }
                }
            })
    }

    private fun handleSchemeIntent(intent: Intent?): Boolean {
        if (intent == null) {
            return false
        }

        // Returns false when there is no data URI or its scheme is not bkdesign, so onLayoutReady
        // falls back to its normal checks.
        val data = intent.data ?: return false

        val scheme = data.scheme
        if (!TextUtils.equals(scheme, "bkdesign")) {
            return false
        }

        val urlStr = data.toString()

        // 补上一个主机名，以便解析查询参数
        val uri = Uri.parse(urlStr.replace("//", "//poster.example?"))
        val type = uri.getQueryParameter("type")
        val isTemplate = TextUtils.equals(type, "template")
        if (isTemplate) {
            var templateId = -1L
            try {
                // A missing id (through the !! on null) or a non-numeric one throws. The exception
                // is caught and leaves -1, which skips the request.
                templateId = uri.getQueryParameter("id")?.toLong()!!
            } catch (e: Exception) {
            }

            if (templateId != -1L) {
                // The loading dialog shown here is dismissed on error, on a failed response, or by
                // TemplateOpenCallback after opening.
                LoadingDialogUtils.showLoading(this, "", 0)
                // 拉取远端模板并打开
                val call = ApiManager.getInstance().getTemplateDetail(templateId)
                call.subscribe(object : ResponseSubscriber<BaseResponse<DesignTemplateContent?>?>() {
                    override fun onError(e: Throwable?) {
                        super.onError(e)

                        LoadingDialogUtils.dismiss()
                        ToastUtils.showToastById(R.string.unknown_error)
                    }

                    override fun onResponse(designTemplateContentBaseResponse: BaseResponse<DesignTemplateContent?>?) {
                        if (designTemplateContentBaseResponse == null) {
                            return
                        }

                        if (designTemplateContentBaseResponse.isSucceed && designTemplateContentBaseResponse.result != null) {
                            DesignEditManager.getInstance().openSplicedDesign(
                                this@MainActivityForPoster, 0,
                                designTemplateContentBaseResponse.result, true, TemplateOpenCallback()
                            )
                        } else {
                            LoadingDialogUtils.dismiss()
                            ToastUtils.showToastWithAppContext(designTemplateContentBaseResponse.msg)
                        }
                    }

                    override fun onCompleted() {
                        super.onCompleted()
                    }
                })
            }
        } else if (TextUtils.equals(type, "works")) {
            var worksId = -1L
            try {
                worksId = uri.getQueryParameter("id")?.toLong()!!
            } catch (e: Exception) {
            }

            if (worksId != -1L) {
                LoadingDialogUtils.showLoading(this, "", 0)
                // 拉取远端作品并打开
                val call = ApiManager.getInstance().getWorksDetail(worksId)
                call.subscribe(object : ResponseSubscriber<BaseResponse<DesignWorksContent?>?>() {
                    override fun onError(e: Throwable?) {
                        super.onError(e)

                        LoadingDialogUtils.dismiss()
                        ToastUtils.showToastById(R.string.unknown_error)
                    }

                    override fun onResponse(designWorksContentBaseResponse: BaseResponse<DesignWorksContent?>?) {
                        if (designWorksContentBaseResponse == null) {
                            return
                        }

                        if (designWorksContentBaseResponse.isSucceed && designWorksContentBaseResponse.result != null) {
                            // The works result is serialised with Gson and parsed back into a
                            // JsonObject. It becomes the detail of a DesignCollectContent with
                            // collectId -1 and type 2, and that content, not the works object, is
                            // passed to the editor.
                            val json = Gson().toJson(designWorksContentBaseResponse.result)
                            val content = DesignCollectContent()
                            content.collectId = -1
                            content.type = 2
                            content.detail = JsonParser().parse(json).asJsonObject
                            val templateContent = content.detailToDesignContent()
                            // typeId is taken from the concreteID of the content built from that
                            // detail.
                            content.typeId = templateContent.concreteID
                            DesignEditManager.getInstance().openSplicedDesign(
                                this@MainActivityForPoster, 0, content, true, WorksOpenCallback()
                            )
                        } else {
                            LoadingDialogUtils.dismiss()
                            ToastUtils.showToastWithAppContext(designWorksContentBaseResponse.msg)
                        }
                    }

                    override fun onCompleted() {
                        super.onCompleted()
                    }
                })
            }
        }
        // Reached for every bkdesign link, including unknown types and unparsable ids.
        return true
    }

    fun openDrawer() {
        val mDrawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        mDrawerLayout!!.openDrawer(Gravity.LEFT)
    }
}
