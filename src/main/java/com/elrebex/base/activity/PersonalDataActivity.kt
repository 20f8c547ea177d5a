/*
 * Shows the signed-in user's profile, lets the user change the avatar, nickname, introduction, sex
 * and age, and sends the result to the server. onCreate wires the rows and fills them from
 * UserCache. Row taps in onClick open the photo picker, the text editor, a sex popup or the
 * birth-date dialog. Their results arrive in onActivityResult or in listeners, which store the
 * pending value and enable the title bar's confirm text. Confirm runs submitUserInfo, and the
 * RequestHelper callbacks match the reply against userInfoCall. Every view lookup goes through
 * findCachedView, which keeps found views in viewCache.
 */
package com.elrebex.base.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.network.ApiManager
import app.network.RequestHelper
import app.popup.OptionPopup
import com.elrebex.base.R
import com.elrebex.base.ui.TitleBar
import com.elrebex.base.ui.popupWindow.BasePopupWindow
import com.elrebex.base.ui.widget.DatePicker
import com.elrebex.base.user.UserCache
import com.elrebex.base.util.DateUtils
import com.elrebex.base.util.FileUtils
import com.elrebex.base.util.DisplayUtils
import com.elrebex.base.util.ToastUtils
import com.bumptech.glide.Glide
import app.image.GlideOptions
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import java.io.File
import java.util.LinkedHashMap

/*
个人资料界面
 */
class PersonalDataActivity : BaseFragmentActivity(), View.OnClickListener, RequestHelper.RequestCallback {
    /**
     * Set only after the crop result file exists; while non-null it is sent as the "file" form
     * part.
     */
    private var avatarFile: File? = null
    /**
     * Seeded from the cached user in bindUserInfo, so it is sent whenever non-empty, even if it
     * was not edited.
     */
    private var nickName: String? = null
    /**
     * Null means not chosen, and submitUserInfo then leaves the field out; the popup sets 0 for
     * male and 1 for female.
     */
    private var sex: Int? = null
    private var age: Int? = null
    private var introduce: String? = null
    /**
     * Built once by createBirthDialog and reused on later taps.
     */
    private var birthDialog: Dialog? = null

    /**
     * Kept so onResponse and onFailure can tell this request apart by comparing references.
     */
    private var userInfoCall: Call<*>? = null
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Request code for PhotoCropActivity; 100 differs from the picker's 3007 and the editor's 0
     * and 1, so onActivityResult can route each result.
     */
    private var cropRequestCode : Int

    init {
        cropRequestCode = 100
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initViews and bindUserInfo, because findCachedView relies on
        // findViewById, which finds nothing without a content view.
        setContentView(R.layout.activity_personal_data)

        initViews()
        bindUserInfo()
    }

    private fun bindUserInfo() {
        // Without cached user info the rows keep their layout defaults.
        val userInfo = UserCache.getInstance().getUserInfo() ?: return

        Glide.with(findCachedView(R.id.ivAvatar) as ImageView)
                .load(userInfo.getUserImg())
                .apply(GlideOptions.avatarOptions())
                .into(findCachedView(R.id.ivAvatar) as ImageView)

        (findCachedView(R.id.tvNickName) as TextView).text = userInfo.getUserName()
        nickName = userInfo.getUserName()

        (findCachedView(R.id.tvSex) as TextView).text = if(userInfo.sex == 0) getString(R.string.male) else getString(R.string.female)
        (findCachedView(R.id.tvAge) as TextView).text = userInfo.getUserAge().toString()
        (findCachedView(R.id.tvIntroduce) as TextView).text = userInfo.getUserDesc()
        (findCachedView(R.id.tvUserId) as TextView).text = userInfo.getUserId().toString()
    }

    private fun initViews() {
        (findCachedView(R.id.titleBar) as TitleBar).setOnBackBtnClickListener({ finish() })
        (findCachedView(R.id.titleBar) as TitleBar).setTvRightText(getString(R.string.confirm))
        (findCachedView(R.id.titleBar) as TitleBar).setTvRightEnable(false)
        (findCachedView(R.id.titleBar) as TitleBar).setOnRightTextViewOnClickListener({ submitUserInfo() })

        (findCachedView(R.id.conAvatar) as ConstraintLayout).setOnClickListener(this)
        (findCachedView(R.id.conNickName) as ConstraintLayout).setOnClickListener(this)
        (findCachedView(R.id.conIntroduce) as ConstraintLayout).setOnClickListener(this)
        (findCachedView(R.id.conSex) as ConstraintLayout).setOnClickListener(this)
        (findCachedView(R.id.conAge) as ConstraintLayout).setOnClickListener(this)
    }

    private fun showBirthDialog() {
        createBirthDialog()
        birthDialog?.show()
        // Width is applied after show(). With a 1080 px screen and 15 dp equal to 45 px, the width
        // is 1080 - 90 = 990 px.
        val window = birthDialog!!.window!!
        val params = window.attributes
        val dialogWidth = DisplayUtils.getScreenRealWidth(this) - DisplayUtils.dpToPx(15f) * 2 // 宽度为屏幕宽度减去两侧边距
        params.width = dialogWidth
        window.attributes = params
    }

    private fun createBirthDialog() {
        if (birthDialog != null) {
            return
        }

        val contentView = View.inflate(this, R.layout.dialog_times, null)
        val datePicker = contentView.findViewById<DatePicker>(R.id.datepicker)
        // 设置默认日期
        datePicker.setDate(1990, 0, 1)
        // Latest date is now plus 365 days: 3,600,000 × 24 × 365 = 31,536,000,000 ms; the 1000L
        // keeps the product in Long.
        datePicker.setMaxDate(System.currentTimeMillis() + 60 * 60 * 1000L * 24 * 365)
        contentView.findViewById<ImageButton>(R.id.ib_close).setOnClickListener { birthDialog?.dismiss() }
        contentView.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            birthDialog?.dismiss()
            // The picker's month counts from 0, as in setDate(1990, 0, 1); DateUtils.parseDate reads
            // months from 1.
            val date = datePicker.year.toString() + "-" + (datePicker.month + 1) + "-" + datePicker.dayOfMonth
            // For example, year 1990, month index 0 and day 1 give "1990-1-1".
            try {
                val birthDate = DateUtils.parseDate(date)
                val age = DateUtils.getAge(birthDate)
                (findCachedView(R.id.tvAge) as TextView).text = age.toString()
                this.age = age
            } catch (e: Exception) {
                e.printStackTrace()
                (findCachedView(R.id.tvAge) as TextView).text = "0"
                this.age = 0
            }
            (findCachedView(R.id.titleBar) as TitleBar).setTvRightEnable(true)
        }

        // Assigned after the listeners are set; they read birthDialog when clicked, so they
        // dismiss this instance.
        birthDialog = Dialog(this, R.style.dialog)
        birthDialog!!.setCanceledOnTouchOutside(false)
        birthDialog!!.setContentView(contentView)
    }

    private fun submitUserInfo() {
        // Each part is added only when its field is set, so the server receives only those fields.
        val multipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .apply {
                if (avatarFile != null) {
                    // The avatar bytes are sent with the FORM media type.
                    addFormDataPart("file", "desgins", RequestBody.create(MultipartBody.FORM, avatarFile!!))
                }

                if (!TextUtils.isEmpty(nickName)) {
                    addFormDataPart("userName", nickName!!)
                }

                if (sex != null) {
                    addFormDataPart("sex", sex.toString())
                }

                if (age != null) {
                    addFormDataPart("userAge", age.toString())
                }

                if (introduce != null) {
                    addFormDataPart("userDesc", introduce!!)
                }
            }
            .build()

        // Stored before the request starts, so the callbacks can compare against it.
        userInfoCall = ApiManager.getInstance().apiService.updateUserInfo(multipartBody)
        RequestHelper.requestWithDialog(userInfoCall, this, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled screen or a missing Intent changes nothing, including leaving the editor
        // without saving.
        if (resultCode != RESULT_OK || data == null) {
            return
        }

        // 3007 is the picker code from onClick; only the first returned path goes on to cropping.
        if (3007 == requestCode) {
            // 裁剪拿到的图片
            var srcImagePath: String? = ""
            val selectedImageList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST")
            if (selectedImageList != null && selectedImageList.isNotEmpty()) {
                srcImagePath = selectedImageList[0]
            }

            // An empty path or a missing file stops the flow with a toast.
            if (TextUtils.isEmpty(srcImagePath) || !FileUtils.isFileExists(srcImagePath)) {
                ToastUtils.showToastById(R.string.image_not_exist)
                return
            }

            PhotoCropActivity.start(this, cropRequestCode, srcImagePath)
        } else if (requestCode == cropRequestCode) {
            // 修改用户头像
            val resultImagePath = data.getStringExtra("EXTRA_IMAGE_URL")
            val resultImageFile = File(resultImagePath)
            // The avatar is replaced and confirm enabled only when the cropped file exists.
            if (resultImageFile.exists()) {
                avatarFile = resultImageFile
                Glide.with(findCachedView(R.id.ivAvatar) as ImageView)
                    .load(resultImageFile)
                    .apply(GlideOptions.avatarOptions())
                    .into(findCachedView(R.id.ivAvatar) as ImageView)

                (findCachedView(R.id.titleBar) as TitleBar).setTvRightEnable(true)
            }
        } else {
            // Every other request code is treated as an editor result: 0 is the nickname and 1 is
            // the introduction.
            val content = data.getStringExtra("CONTENT_KEY")
            if (requestCode == 0) {
                // 昵称
                if (TextUtils.isEmpty(content)) {
                    // An empty nickname is refused, and the earlier nickName is kept.
                    ToastUtils.showToastById(R.string.nickname_is_not_empty)
                } else {
                    (findCachedView(R.id.tvNickName) as TextView).text = content
                    nickName = content
                }
            }
            if (requestCode == 1) {
                // 个人简介
                (findCachedView(R.id.tvIntroduce) as TextView).text = content
                introduce = content
            }
            (findCachedView(R.id.titleBar) as TitleBar).setTvRightEnable(true)
        }
    }

    override fun onClick(v: View?) {
        // Each branch compares the clicked view with the cached row view by equality and runs as
        // its own if.
        if (v == findCachedView(R.id.conAvatar)) {
            // 选择头像
            PhotoPickerActivity.launchPicker(this, 3007, false, 0, "")
        }

        if (v == findCachedView(R.id.conNickName)) {
            // Request code 0 and the current text are passed, so the editor opens with the
            // existing nickname.
            EditPersonalDataActivity.start(
                this,
                0,
                (findCachedView(R.id.tvNickName) as TextView).text.toString()
            )
        }

        if (v == findCachedView(R.id.conIntroduce)) {
            EditPersonalDataActivity.start(
                this,
                1,
                (findCachedView(R.id.tvIntroduce) as TextView).text.toString()
            )
        }

        if (v == findCachedView(R.id.conAge)) {
            showBirthDialog()
        }

        if (v == findCachedView(R.id.conSex)) {
            val popup: BasePopupWindow = OptionPopup.OptionBuilder(this)
                .addItem(getString(R.string.male))
                .addItem(getString(R.string.female))
                .setListener(object : OptionPopup.OptionListener {
                    override fun onItemClick(popupWindow: OptionPopup, title: String?, position: Int, data: Any?) {
                        popupWindow.dismiss()
                        (findCachedView(R.id.tvSex) as TextView).text = title
                        // The option index becomes sex, the same mapping bindUserInfo uses for
                        // display.
                        sex = position
                        (findCachedView(R.id.titleBar) as TitleBar).setTvRightEnable(true)
                    }

                    override fun onCancel() {

                    }
                })
                .build()
            // The popup is anchored to the tapped row.
            popup.showAtBottom(v)
        }

        if (v == findCachedView(R.id.conAge)) {
            showBirthDialog()
        }
    }

    override fun onFailure(call: Call<Any?>, t: Throwable, extra: Any?) {
        // Failures of any other call are ignored.
        if (call == userInfoCall) {
            ToastUtils.showToastById(R.string.modify_failed)
            return
        }
    }

    override fun onResponse(call: Call<Any?>, response: Response<Any?>, responseBody: Any, extra: Any?) {
        // On success the cache is refreshed, confirm is disabled and the screen closes.
        if (call == userInfoCall) {
            // 更新用户信息
            UserCache.getInstance().updateUserInfo()
            (findCachedView(R.id.titleBar) as TitleBar).setTvRightEnable(false)
            ToastUtils.showToastById(R.string.modify_succeed)
            finish()
        }
    }

    // 按 id 缓存查找到的视图
    fun findCachedView(id: Int): View? {
        // A cache hit returns at once; on a miss findViewById is used, and only non-null results
        // are stored, so an id that is absent is searched again on every call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun useStatusBarColor(): Boolean {
        return true
    }

    override fun getStatusBarColor(): Int {
        return -1
    }
}
