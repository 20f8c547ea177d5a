/*
 * Hosts an image-matting editor: it takes a bitmap handed over through TempDataStore, scales a
 * copy to fit within 2048 pixels and gives both bitmaps to a MattingView in mode 0. The user
 * paints keep and discard strokes at a thickness set by a popup. Confirm starts matting only when
 * both kinds of stroke exist; otherwise it shows the guide popup for the missing kind. MattingView
 * callbacks drive the undo, redo and eraser buttons and the progress display. The result goes to
 * BitmapCache, and the activity finishes with RESULT_OK or RESULT_CANCELED.
 */
package com.elrebex.base.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.elrebex.base.R
import com.elrebex.base.ui.MattingView
import com.elrebex.base.util.DisplayUtils
import com.elrebex.base.util.ImageUtil
import com.elrebex.base.util.LoadingDialogUtils
import com.elrebex.base.util.PreferenceUtils
import com.elrebex.base.util.TempDataStore
import com.elrebex.base.util.ToastUtils
import kotlinx.android.synthetic.main.activity_matting.*
import app.editor.BitmapCache
import app.popup.MattingGuidePopup
import app.popup.ThicknessPopup

class MattingActivity :
    BaseFragmentActivity(),
    View.OnClickListener,
    MattingView.OnMattingListener,
    MattingView.OnRevokeStateChangeListener,
    MattingView.OnRecoverStateChangeListener,
    MattingView.OnScrollEndListener,
    ThicknessPopup.OnEditThicknessListener {
    companion object {
        @JvmStatic
        fun start(activity: Activity, request: Int) {
            val intent = Intent(activity, MattingActivity::class.java)
            activity.startActivityForResult(intent, request)
        }
    }

    /**
     * srcBitmap is the full-size input; matteBitmap is the bounded copy the view edits.
     */
    private var srcBitmap: Bitmap? = null
    private var matteBitmap: Bitmap? = null
    /**
     * Set when the first-run guide opens; the next onScrollEnd consumes it to show the discard
     * guide.
     */
    private var mHasShowMenuPopup = false
    /**
     * Armed by the discard guide so that the following scroll end shows the eraser guide.
     */
    private var mEnableEraser = false

    private var mMenuPopup: MattingGuidePopup? = null
    private var mThicknessPopup: ThicknessPopup? = null

    private val MAX_SIZE = 2048

    /**
     * Stroke width in pixels, starting at 5dp; kept here so the thickness popup reopens at the
     * current value.
     */
    private var markThickness: Int = DisplayUtils.dpToPx(5f)

    override fun useStatusBarColor(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_matting)
        setScribbleTypeState(MattingView.SCRIBBLE_KEEP)

        ctrl_common_matting.setOnScrollEndListener(this)
        txt_matting_keep.setOnClickListener(this)
        txt_matting_discard.setOnClickListener(this)
        txt_matting_eraser.setOnClickListener(this)
        txt_matting_undo.setOnClickListener(this)
        txt_matting_redo.setOnClickListener(this)
        tvMatting.setOnClickListener(this)
        ivBack.setOnClickListener(this);

        // Undo, redo and eraser start disabled and are enabled only through the revoke and recover
        // callbacks.
        txt_matting_eraser.isEnabled = false
        txt_matting_undo.isEnabled = false
        txt_matting_redo.isEnabled = false

        ctrl_common_matting.setOnMattingListener(this)
        ctrl_common_matting.setOnRevokeStateChangeListener(this)
        ctrl_common_matting.setOnRecoverStateChangeListener(this)
        // Posted to the view's queue, so loading runs after onCreate returns and the layout is in
        // place.
        ctrl_common_matting.post { loadSourceBitmap()}
    }

    private fun loadSourceBitmap() {
        // A missing entry means nothing was handed over, so the screen shows a toast and closes.
        srcBitmap = TempDataStore.getInstance().get("KEY_MATTING_BITMAP")
        if (srcBitmap == null) {
            ToastUtils.showToastWithAppContext("无法取得抠图Bitmap对象")
            finish()
            return
        }

        // The entry is removed once read, so the store no longer holds the bitmap.
        TempDataStore.getInstance().remove("KEY_MATTING_BITMAP")
        matteBitmap = ImageUtil.fitWithinBounds(srcBitmap, MAX_SIZE, MAX_SIZE)
        // 设置图片和抠图模式
        prepareMatting()
        showGuideIfNeeded()
    }

    /**
     * 准备抠图,设置图片和抠图模式
     */
    private fun prepareMatting() {
        setMattingMode(0)
        // Posted so the visibility set by setMattingMode applies before showThicknessMenu checks
        // linearMenu and anchors to it.
        linearMenu.post {
            showThicknessMenu()
        }
    }

    private fun setMattingMode(mode: Int) {
        if (ctrl_common_matting == null) return
        ctrl_common_matting.setSrcBitmap(srcBitmap)
        ctrl_common_matting.setImage(matteBitmap)
        ctrl_common_matting.setMode(mode)

        when (mode) {
            0 -> {
                linearMenu.visibility = View.VISIBLE
                viewSeat.visibility = View.VISIBLE
                shadow.visibility = View.VISIBLE
            }
            1 -> {
                linearMenu.visibility = View.GONE
                viewSeat.visibility = View.GONE
                shadow.visibility = View.GONE
            }
        }
    }

    /**
     * Exactly one of the three buttons ends up selected, and the view receives the same type.
     */
    private fun setScribbleTypeState(type: Int) {
        txt_matting_keep.isSelected = MattingView.SCRIBBLE_KEEP == type
        txt_matting_discard.isSelected = MattingView.SCRIBBLE_DISCARD == type
        txt_matting_eraser.isSelected = MattingView.SCRIBBLE_ERASE == type
        ctrl_common_matting.setScribbleType(type)
    }

    private fun showGuideIfNeeded() {
        if (ctrl_common_matting == null) {
            return
        }
        // The key defaults to true and is set false after the first display, so the guide appears
        // only once per stored preferences.
        if (PreferenceUtils.getBoolean("PREF_SHOW_MATTING_GUIDE", true)) {
            mHasShowMenuPopup = true
            showMenuPopup(1)
            PreferenceUtils.putBoolean("PREF_SHOW_MATTING_GUIDE", false)
        }
    }

    /**
     * Each call builds a new popup and replaces the reference. On dismiss, the menu number is
     * turned into a scribble type, so closing guide 2 selects discard.
     */
    private fun showMenuPopup(menu: Int) {
        mMenuPopup = MattingGuidePopup(this)
        mMenuPopup!!.showAt(ctrl_common_matting, menu)
        mMenuPopup!!.setOnDismissListener { onMenuDismissed(menu) }
    }

    // 1: 保留, 2: 去除, 3: 橡皮擦
    private fun onMenuDismissed(menu: Int) {
        if (menu == 1) {
            setScribbleTypeState(MattingView.SCRIBBLE_KEEP)
        }

        if (menu == 2) {
            setScribbleTypeState(MattingView.SCRIBBLE_DISCARD)
        }

        if (menu == 3) {
            setScribbleTypeState(MattingView.SCRIBBLE_ERASE)
        }
    }

    override fun onClick(view: View?) {
        if (view == ivBack){
            finish()
        }
        if (tvMatting == view) {
            onConfirmClick()
        } else if (view == txt_matting_keep) {
            setScribbleTypeState(MattingView.SCRIBBLE_KEEP)
        } else if (view == txt_matting_discard) {
            setScribbleTypeState(MattingView.SCRIBBLE_DISCARD)
        } else if (view == txt_matting_eraser) {
            setScribbleTypeState(MattingView.SCRIBBLE_ERASE)
        } else if (view == txt_matting_undo) {
            ctrl_common_matting.revokeStroke()
        } else if (view == txt_matting_redo) {
            ctrl_common_matting.recoverStroke()
        }
    }

    private fun onConfirmClick() {
        // Index 0 is checked first, then index 1. For example, a state of [3, 0] skips popup 1 and
        // shows popup 2, the discard guide.
        if (ctrl_common_matting.hasKeepAndDiscard()) {
            ctrl_common_matting.requestMatting()
        } else {
            val drawKeepAndDiscardState = ctrl_common_matting.drawKeepAndDiscardState
            if (drawKeepAndDiscardState[0] == 0) {
                showMenuPopup(1)
            } else if (drawKeepAndDiscardState[1] == 0) {
                showMenuPopup(2)
            }
        }
    }

    /**
     * Confirm stays disabled until onMattingFinished or onScribbleChanged enables it again.
     */
    override fun onMattingStart() {
        setConfirmEnabled(false)
        tvMatting.text = "下一步"
        tvMatting.visibility = View.GONE
        progressbar.visibility = View.VISIBLE
    }

    /**
     * The countdown from the view is written into the confirm button's text.
     */
    override fun onMattingProgress(countdown: Int) {
        tvMatting.text = "抠图($countdown)"
    }

    override fun onMattingResult(bitmap: Bitmap?) {
        tvMatting.visibility = View.VISIBLE
        progressbar.visibility = View.GONE
        // The bitmap goes back through BitmapCache, not the result intent.
        if (bitmap != null) {
            BitmapCache.getInstance().setResultBitmap(bitmap)
            setResult(Activity.RESULT_OK)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    override fun onBackPressed() {
        // The loading dialog is closed before the default back handling finishes the activity.
        LoadingDialogUtils.dismiss()
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Both popups are dismissed so their windows do not outlive the activity.
        mThicknessPopup?.dismiss()
        mMenuPopup?.dismiss()
        super.onDestroy()
    }

    /**
     * Undo availability also gates the eraser. When there is nothing to undo and the eraser is
     * selected, the type falls back to keep, so no disabled tool stays active.
     */
    override fun onRevokeStateChanged(enable: Boolean) {
        txt_matting_undo.isEnabled = enable
        txt_matting_undo.isSelected = enable
        if (!enable && txt_matting_eraser.isSelected){
            setScribbleTypeState(MattingView.SCRIBBLE_KEEP);
        }
        txt_matting_eraser.isEnabled = enable
    }

    override fun onRecoverStateChanged(enable: Boolean) {
        txt_matting_redo.isEnabled = enable
        txt_matting_redo.isSelected = enable
    }

    /**
     * The value is stored for the popup's next opening and applied to the view at once.
     */
    override fun onThicknessChanged(thickness: Int) {
        markThickness = thickness
        ctrl_common_matting?.setMarkLineThickness(thickness)
    }

    /**
     * The order of the two checks matters. On the first scroll end after the guide, only the
     * second block runs: it shows popup 2 and arms mEnableEraser. Popup 3 therefore waits for the
     * next scroll end. In both cases all three buttons are deselected until the popup's dismissal
     * selects the matching type.
     */
    override fun onScrollEnd() {
       if (mEnableEraser){
           showMenuPopup(3);
           mEnableEraser = false;
           txt_matting_discard.isSelected = false;
           txt_matting_keep.isSelected = false;
           txt_matting_eraser.isSelected = false;
       }
        if (mHasShowMenuPopup) {
            showMenuPopup(2)
            mHasShowMenuPopup = false
            mEnableEraser = true;
            txt_matting_keep.isSelected = false;
            txt_matting_discard.isSelected = false;
            txt_matting_eraser.isSelected = false;

        }
    }

    /**
     * Pending swaps the button for the progress bar but leaves the button's enabled state
     * unchanged.
     */
    override fun onMattingPending() {
        tvMatting.visibility = View.GONE
        progressbar.visibility = View.VISIBLE
    }

    override fun onMattingFinished() {
        setConfirmEnabled(true)
        tvMatting.visibility = View.VISIBLE
        progressbar.visibility = View.GONE
    }

    private fun setConfirmEnabled(enable: Boolean) {
        tvMatting.isEnabled = enable
    }

    /**
     * Any change to the strokes resets the label and enables confirm as the view reports.
     */
    override fun onScribbleChanged(enabled: Boolean) {
        tvMatting.text = "下一步"
        setConfirmEnabled(enabled)
    }

    /**
     * 显示线条宽度菜单
     */
    private fun showThicknessMenu() {
        // The popup is created once and reused. Its 3dp to 22dp range and its progress are
        // reapplied on every call, and it opens above linearMenu only while the menu is visible,
        // which is mode 0.
        if (mThicknessPopup == null) {
            mThicknessPopup = ThicknessPopup(this, this)
        }
        mThicknessPopup!!.setMin(DisplayUtils.dpToPx(3F))
        mThicknessPopup!!.setMax(DisplayUtils.dpToPx(22F))
        mThicknessPopup!!.setOnEditThicknessListener(this)
        mThicknessPopup!!.setProgress(markThickness)
        if (linearMenu != null && linearMenu.visibility == View.VISIBLE){
            mThicknessPopup!!.showAsDropDown(linearMenu,0,0,Gravity.TOP)
        }
    }
}
