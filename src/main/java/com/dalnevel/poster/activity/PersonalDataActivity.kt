/*
 * Shows the signed-in user's profile (avatar, nickname, sex, age, introduction, user id) and
 * uploads the edits as one multipart form. onCreate fills the views from UserCache; tapping a row
 * opens the photo picker and then the cropper, an edit screen, a sex popup or a birth-date dialog.
 * Each result is stored in a nullable field and turns on the Save text in the title bar.
 * submitUserInfo sends only the fields that are set, and a successful response refreshes UserCache
 * and closes the screen.
 */
package com.dalnevel.poster.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageButton

import com.bumptech.glide.Glide
import com.dalnevel.poster.R
import com.dalnevel.poster.net.Api
import com.dalnevel.poster.net.RequestHelper
import com.dalnevel.poster.image.ImageOptions
import com.dalnevel.poster.util.DensityUtils
import com.dalnevel.poster.util.ToastUtils
import com.dalnevel.poster.util.DateTimeUtil
import com.dalnevel.poster.util.FileUtils
import com.dalnevel.poster.ui.TitleBar
import com.dalnevel.poster.ui.popupWindow.OptionPopWindow
import com.dalnevel.poster.ui.widget.DatePicker
import com.dalnevel.poster.user.UserCache

import kotlinx.android.synthetic.main.activity_personal_data.*

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response

import java.io.File

class PersonalDataActivity : BaseFragmentActivity(), View.OnClickListener, RequestHelper.ApiCallback {

    private var avatarFile: File? = null//用户头像文件
    private var nickName: String? = null//昵称
    private var sex: Int? = null//性别: 0-男 1-女
    private var age: Int? = null//年龄
    private var introduce: String? = null//介绍
    private var birthDialog: Dialog? = null
    /**
     * Holds the latest upload call so the callbacks react only to this screen's own submission.
     */
    private var requestCall: Call<*>? = null

    /**
     * Must differ from 3007 and from the edit codes 0 and 1, because onActivityResult tells
     * results apart by request code alone.
     */
    private var cropRequestCode = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_data)
        initTitleBar()
        showUserInfo()
    }

    override fun isStatusBarTintEnabled(): Boolean {
        return true
    }

    override fun getStatusBarColor(): Int {
        return Color.WHITE
    }

    private fun initTitleBar() {
        titleBar.setOnBackBtnClickListener(object : TitleBar.OnBackClickListener {
            override fun onBackClick() {
                finish()
            }
        })
        titleBar.tvRightText = getString(R.string.save)
        // Save starts disabled and is enabled only by a completed edit, so an untouched screen
        // cannot submit.
        titleBar.tvRightEnable = false
        titleBar.setOnRightTextViewOnClickListener(View.OnClickListener {
            submitUserInfo()
        })
        conAvatar.setOnClickListener(this)
        conNickName.setOnClickListener(this)
        conIntroduce.setOnClickListener(this)
        conSex.setOnClickListener(this)
        conAge.setOnClickListener(this)
    }

    private fun showUserInfo() {
        val userInfo = UserCache.getInstance().userInfo
        if (userInfo != null) {
            Glide.with(ivAvatar).load(userInfo.userImg).apply(ImageOptions.avatarOptions())
                    .into(ivAvatar)
            tvNickName.text = userInfo.userName
            // The nickname is seeded from the cache, so a non-empty name is sent on every save.
            // Sex, age and introduction stay null until edited.
            nickName = userInfo.userName
            tvSex.text = if (userInfo.sex == 0) "男" else "女"
            tvAge.text = userInfo.userAge.toString() + ""
            tvIntroduce.text = userInfo.userDesc
            tvUserId.text = userInfo.userId.toString() + ""
        }
    }

    override fun onClick(v: View?) {
        if (v == conAvatar) {
            PhotoPickerActivity.startPickerForResult(this, 3007, false, 0, "")
        }
        if (v == conNickName) {
            EditPersonalDataActivity.start(this, 0, tvNickName.text.toString())
        }
        if (v == conIntroduce) {
            EditPersonalDataActivity.start(this, 1, tvIntroduce.text.toString())
        }
        if (v == conAge) {
            showAgeDialog()
        }
        if (v == conSex) {
            val builder = OptionPopWindow.Builder(this)
            builder.addOption("男")
            builder.addOption("女")
            builder.setOnOptionSelectListener(object : OptionPopWindow.OnOptionSelectListener {
                override fun onOptionSelected(popupWindow: OptionPopWindow, text: String?, position: Int, tag: Any?) {
                    popupWindow.dismiss()
                    tvSex.text = text
                    // The list position doubles as the sex code: index 0 is 男 and index 1 is 女, in
                    // the order the options were added.
                    sex = position

                    titleBar.tvRightEnable = true
                }

                override fun onCancel() {
                }
            })
            val popupWindow = builder.build()
            popupWindow.show(v)
        }

        if (v == conAge) {
            showAgeDialog()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results, or results without an Intent, are ignored. The stored fields and the
        // Save state stay unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (3007 == requestCode) {
                var filePath: String? = ""
                val list = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST")
                // Only the first picked path is used. An empty or missing list leaves filePath
                // empty, which the next check rejects.
                if (list != null && list.isNotEmpty()) {
                    filePath = list[0]
                }
                if (TextUtils.isEmpty(filePath) || !FileUtils.isExist(filePath)) {
                    ToastUtils.showToast(R.string.error_select_picture)
                    return
                }
                if (filePath != null) {
                    PhotoCropActivity.launchForResult(this, cropRequestCode, filePath)
                }
            } else if (requestCode == cropRequestCode) {
                // The cropped image replaces the avatar only if the file exists. avatarFile is
                // what submitUserInfo uploads.
                val path = data.getStringExtra("EXTRA_IMAGE_URL")
                val file = File(path)
                if (file.exists()) {
                    avatarFile = file
                    Glide.with(ivAvatar).load(file).apply(ImageOptions.avatarOptions())
                            .into(ivAvatar)
                    titleBar.tvRightEnable = true
                }
            } else {
                // Any other request code is handled as a text edit: code 0 is the nickname and
                // code 1 is the introduction.
                val result = data.getStringExtra("CONTENT_KEY")
                if (requestCode == 0) {
                    // An empty nickname is refused, so the previous name stays both on screen and
                    // in nickName.
                    if (TextUtils.isEmpty(result)) {
                        ToastUtils.showToast("昵称不能为空")
                    } else {
                        tvNickName.text = result
                        nickName = result
                    }
                }
                if (requestCode == 1) {
                    tvIntroduce.text = result
                    introduce = result
                }
                titleBar.tvRightEnable = true
            }

        }
    }

    private fun showAgeDialog() {
        createBirthDialog()
        birthDialog?.show()
        val dialogWindow = birthDialog!!.window
        val layoutParams = dialogWindow!!.attributes
        // The dialog is narrowed by 15dp on each side. If dp2px(15f) returns 45, a 1080-pixel-wide
        // screen gives 1080 - 90 = 990.
        layoutParams.width = DensityUtils.getScreenWidth(this) - DensityUtils.dp2px(15f) * 2
        dialogWindow.attributes = layoutParams
    }

    private fun createBirthDialog() {
        // The dialog is built only once and then reused, so the picker keeps the date last chosen.
        if (birthDialog == null) {
            val view = View.inflate(this, R.layout.dialog_birth, null)
            val birthPicker = view.findViewById<View>(R.id.birthPicker) as DatePicker
            birthPicker.updateDate(1990, 0, 1)
            // latest selectable date is one year (365 days) from now
            birthPicker.maxDate = System.currentTimeMillis() + 31536000000L
            view.findViewById<ImageButton>(R.id.ivClose).setOnClickListener {
                birthDialog?.dismiss()
            }

            view.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
                birthDialog?.dismiss()
                // The month from the picker is zero-based, so 1 is added before parsing.
                // updateDate(1990, 0, 1) above uses the same zero-based style.
                val timeStr = birthPicker.year.toString() + "-" + (birthPicker.month + 1) + "-" + birthPicker.dayOfMonth
                try {
                    val birthDate = DateTimeUtil.parse(timeStr)
                    val birthAge = DateTimeUtil.getAge(birthDate!!)
                    tvAge.text = "" + birthAge.toString()
                    age = birthAge
                } catch (e: Exception) {
                    e.printStackTrace()
                    tvAge.text = 0.toString()
                    age = 0
                }
                titleBar.tvRightEnable = true
            }

            birthDialog = Dialog(this, R.style.dialog)
            // Touching outside the dialog does not close it. Only the close button or confirm
            // dismisses it.
            birthDialog!!.setCanceledOnTouchOutside(false)
            birthDialog!!.setContentView(view)
        }
    }

    /**
     * 提交用户信息
     */
    private fun submitUserInfo() {
        // The form holds only fields that were set, so a field never edited keeps its server
        // value.
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        if (avatarFile != null) {
            // The avatar part is named "file" and sent with the fixed filename given here,
            // whatever the cropped file is called.
            builder.addFormDataPart("file", "desgins", RequestBody.create(MultipartBody.FORM, avatarFile))
        }
        if (!TextUtils.isEmpty(nickName)) builder.addFormDataPart("userName", nickName!!)
        if (sex != null) builder.addFormDataPart("sex", sex.toString())
        if (age != null) builder.addFormDataPart("userAge", age.toString())
        if (introduce != null) builder.addFormDataPart("userDesc", introduce!!)
        val body = builder.build()
        // The call is saved before it is enqueued, so the identity check in onResponse and
        // onFailure can match it.
        requestCall = Api.getInstance().apiService.uploadUserInfo(body)
        RequestHelper.enqueue(requestCall, this, true)
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>, data: Any, extra: Any?) {
        // The reference comparison ignores callbacks from any other call that might share this
        // ApiCallback.
        if (call == requestCall) {
            UserCache.getInstance().updateUserInfo()
            // Save is disabled again before finish(), so a second tap cannot resend the same form.
            titleBar.tvRightEnable = false
            ToastUtils.showToast("修改用户信息成功")
            finish()
        }
    }

    override fun onFailure(call: Call<Any>, t: Throwable, extra: Any?) {
        if (call == requestCall) {
            // On failure the screen stays open with every edit kept, so the user can press Save
            // again.
            ToastUtils.showToast("修改用户信息失败:${t.message}")
        }
    }
}
