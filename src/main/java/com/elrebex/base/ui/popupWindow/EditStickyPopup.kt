/*
 * Shows a bottom editing panel for one SvgEditElement, letting the user recolor up to three of its
 * colors, change its opacity, ask for its photo to be replaced, and set rounded corners and an
 * outer stroke. The companion's showPopup keeps at most one instance: it builds it, passes it the
 * activity, and then showAt stores the controller, element, layout adjuster and title bar that
 * every later handler reads. The transparency and style buttons in onClick each toggle their own
 * section, growing the panel from 60dp to 275dp, setting the adjuster's bottom margin and
 * disabling the title bar's buttons until the section closes or the popup is dismissed. Slider and
 * style-view callbacks convert between the views' ratios and element units from the element's
 * scaled transform and write the results straight onto the element.
 */
package com.elrebex.base.ui.popupWindow

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.elrebex.base.R
import com.elrebex.base.edit.CanvasEditController
import com.elrebex.base.edit.SvgEditElement
import com.elrebex.base.edit.model.CanvasSvgContent
import com.elrebex.base.ui.CustomSeekBar
import com.elrebex.base.ui.EditBarView
import com.elrebex.base.ui.EditRoundCornerStyleView
import com.elrebex.base.ui.EditStrokeStyleView
import com.elrebex.base.ui.EditTitleBar
import com.elrebex.base.util.DisplayUtils
import com.elrebex.base.util.ViewVisibilityUtils
import com.elrebex.base.util.WatermarkUtils
import app.popup.ColorSelectorDialog

/**
 * Acts as its own listener for clicks, the opacity slider and both style views. Every view lookup
 * goes through contentView, so each method after initContent relies on the inflated
 * popup_edit_sticky layout being in place.
 */
class EditStickyPopup(context: Context) : BasePopupWindow(context), View.OnClickListener, CustomSeekBar.OnSeekBarChangeListener, EditRoundCornerStyleView.OnRoundCornerEditListener, EditStrokeStyleView.OnStrokeEditListener {
    private var activity: Activity? = null
    private var titleBar: EditTitleBar?=null

    private var onSelectedStickyListener: OnSelectedStickyListener?=null

    /**
     * Set in showAt. Each section that opens sets this adjuster's bottom margin to 275dp, and each
     * close calls reset, so the two calls stay paired.
     */
    private var scrollAdapter: WatermarkUtils.WatermarkLayoutAdjuster?=null

    /**
     * The element being edited. It is null until showAt runs; while it is null the slider and
     * style callbacks do nothing and every ratio conversion returns 0.
     */
    private var canvasElement: SvgEditElement?=null

    private var stage: CanvasEditController?=null

    /**
     * Opacity captured when a drag starts, so onStopTrackingTouch can record one before-and-after
     * change for the whole drag instead of one per progress step.
     */
    private var lastOpacity = 0f

    /**
     * Maps the first three entries of colorList onto the three circular swatches. An empty list
     * hides the whole row, and a longer list shows only its first three colors. The list is also
     * kept for the color dialog that a swatch tap opens. Hidden frames are INVISIBLE, so they
     * still take up their space in the row.
     */
    fun setStickyColors(colorList:List<Int>){
        this.colorList = colorList
        if(colorList.isEmpty()){
            contentView.findViewById<LinearLayout>(R.id.linearStickyColor).visibility = View.INVISIBLE
            return
        }else{
            contentView.findViewById<LinearLayout>(R.id.linearStickyColor).visibility = View.VISIBLE
        }

        // With one color the second and third frames are hidden; with two colors only the third is
        // hidden. This method never makes them visible again.
        if(colorList.size == 1){
            contentView.findViewById<FrameLayout>(R.id.frameColor2).visibility = View.INVISIBLE
            contentView.findViewById<FrameLayout>(R.id.frameColor3).visibility = View.INVISIBLE
            setCircleBackground(contentView.findViewById<ImageView>(R.id.stickyColor1), colorList[0])
        } else if(colorList.size == 2){
            contentView.findViewById<FrameLayout>(R.id.frameColor3).visibility = View.INVISIBLE
            setCircleBackground(contentView.findViewById<ImageView>(R.id.stickyColor1), colorList[0])

            setCircleBackground(contentView.findViewById<ImageView>(R.id.stickyColor2), colorList[1])
        } else {
            setCircleBackground(contentView.findViewById<ImageView>(R.id.stickyColor1), colorList[0])

            setCircleBackground(contentView.findViewById<ImageView>(R.id.stickyColor2), colorList[1])

            setCircleBackground(contentView.findViewById<ImageView>(R.id.stickyColor3), colorList[2])
        }

    }


    /**
     * Does nothing when no element is set. An element opacity of 0.42 becomes 42 on both the
     * slider and its label.
     */
    private fun showTransparencyOptions(){
        canvasElement?.let { elem ->
            if (scrollAdapter != null) {
                scrollAdapter!!.setBottomMargin(DisplayUtils.dpToPx(275f))
            }
            ViewVisibilityUtils.show(contentView.findViewById(R.id.transparency))
            // Grows the panel to 275dp, matching the margin given to the adjuster just above.
            val layoutParams = contentView.layoutParams
            layoutParams.height = DisplayUtils.dpToPx(275f)
            contentView.layoutParams = layoutParams

            val opacity = elem.opacity * 100
            contentView.findViewById<CustomSeekBar>(R.id.csbTransparency)
                .setProgress(opacity.toInt())
            contentView.findViewById<TextView>(R.id.tvTransparency).text = opacity.toInt().toString()
            // The listener is attached after setProgress, so presetting the bar here does not run
            // onProgressChanged through this popup.
            contentView.findViewById<CustomSeekBar>(R.id.csbTransparency).setOnSeekBarChangeListener(this)
        }
    }

    /**
     * Reverses showTransparencyOptions: it resets the adjuster, hides the section, collapses the
     * panel to 60dp and deselects the transparency button. Re-enabling the title bar is left to
     * the caller.
     */
    private fun hideTransparencyOptions() {
        if (scrollAdapter != null) {
            scrollAdapter!!.reset()
        }

        ViewVisibilityUtils.hide(contentView.findViewById(R.id.transparency))
        val layoutParams = contentView.layoutParams
        layoutParams.height = DisplayUtils.dpToPx(60f)
        contentView.layoutParams = layoutParams
        contentView.findViewById<EditBarView>(R.id.ebTransparency).setSelected(false)
    }

    /**
     * Re-enables the title bar buttons and collapses the panel to 60dp, but leaves the visibility
     * of both sections unchanged.
     */
    private fun resetPanelHeight() {
        titleBar?.setLeftEnable(true)
        titleBar?.setTvRightEnable(true)
        val layoutParams = contentView.layoutParams
        layoutParams.height = DisplayUtils.dpToPx(60f)
        contentView.layoutParams = layoutParams
    }

    /**
     * Opens the style section on the round-corner tab. It first loads defaults into both style
     * views: corners off at ratio 0.25 with all four corners on, and stroke off at ratio 0.25 in
     * #999999. It then overwrites them from the element's imageRoundCorner and imageStroke when
     * those exist and are enabled. contentData must be a CanvasSvgContent, or the cast throws.
     */
    private fun showStyleOptions() {
        val elem = canvasElement ?: return

        if (scrollAdapter != null) {
            scrollAdapter!!.setBottomMargin(DisplayUtils.dpToPx(275f))
        }
        ViewVisibilityUtils.show(contentView.findViewById(R.id.llayout_style))

        val content = elem.contentData as CanvasSvgContent

        contentView.findViewById<TextView>(R.id.txt_round_corner).isSelected = true
        contentView.findViewById<TextView>(R.id.txt_round_corner).setBackgroundColor(Color.parseColor("#1f1f1e"))
        ViewVisibilityUtils.show(contentView.findViewById(R.id.customv_round_corner))
        contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setRoundCornerEnable(false)
        contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setRoundCornerRadius(0.25f)
        contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setLeftTopEnable(true)
        contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setRightTopEnable(true)
        contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setLeftBottomEnable(true)
        contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setRightBottomEnable(true)

        val roundCorner = content.imageRoundCorner
        if (roundCorner != null && roundCorner.isEnable) {
            contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner)
                .setRoundCornerEnable(true)
            // The view shows one radius for all corners, so the largest of the four sets the
            // slider and each corner is marked on only if its own radius is above zero. For lt 10,
            // rt 0, lb 30 and rb 0, the slider gets the ratio for 30, and only left-top and
            // left-bottom are on.
            val maxRadius = kotlin.math.max(
                kotlin.math.max(roundCorner.ltRadius, roundCorner.rtRadius),
                kotlin.math.max(roundCorner.lbRadius, roundCorner.rbRadius)
            )
            contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner)
                .setRoundCornerRadius(radiusToRatio(maxRadius))
            contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner)
                .setLeftTopEnable(roundCorner.ltRadius > 0)
            contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner)
                .setRightTopEnable(roundCorner.rtRadius > 0)
            contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner)
                .setLeftBottomEnable(roundCorner.lbRadius > 0)
            contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner)
                .setRightBottomEnable(roundCorner.rbRadius > 0)
        }

        contentView.findViewById<TextView>(R.id.txt_stroke).isSelected = false
        contentView.findViewById<TextView>(R.id.txt_stroke).setBackgroundColor(Color.parseColor("#262626"))
        ViewVisibilityUtils.hide(contentView.findViewById(R.id.customv_stroke))
        contentView.findViewById<EditStrokeStyleView>(R.id.customv_stroke).setStrokeEnable(false)
        contentView.findViewById<EditStrokeStyleView>(R.id.customv_stroke).setStrokeWidth(0.25f)
        contentView.findViewById<EditStrokeStyleView>(R.id.customv_stroke).setStrokeColor("#999999")

        val imageStroke = content.imageStroke
        if (imageStroke != null && imageStroke.isEnable) {
            // The saved stroke width is turned back into the view's ratio; the saved color is
            // passed on unchanged.
            contentView.findViewById<EditStrokeStyleView>(R.id.customv_stroke).setStrokeEnable(true)
            contentView.findViewById<EditStrokeStyleView>(R.id.customv_stroke)
                .setStrokeWidth(strokeWidthToRatio(imageStroke.width))
            contentView.findViewById<EditStrokeStyleView>(R.id.customv_stroke).setStrokeColor(imageStroke.color)
        }

        val layoutParams = contentView.layoutParams
        layoutParams.height = DisplayUtils.dpToPx(275f)
        contentView.layoutParams = layoutParams
    }

    /**
     * Hides the style section and both of its views, resets the adjuster and collapses the panel
     * to 60dp. The caller deselects the button and re-enables the title bar.
     */
    private fun hideStyleOptions() {
        if (scrollAdapter != null) {
            scrollAdapter!!.reset()
        }
        ViewVisibilityUtils.hide(contentView.findViewById(R.id.llayout_style))
        ViewVisibilityUtils.hide(contentView.findViewById(R.id.customv_round_corner))
        ViewVisibilityUtils.hide(contentView.findViewById(R.id.customv_stroke))

        val layoutParams = contentView.layoutParams
        layoutParams.height = DisplayUtils.dpToPx(60f)
        contentView.layoutParams = layoutParams
    }

    /**
     * The listener is called only by the replace-photo button in onClick.
     */
    fun setOnSelectedStickyListener(listener: OnSelectedStickyListener){
        onSelectedStickyListener = listener
    }

    /**
     * Inflates the layout and wires its listeners. Each swatch gets its own
     * StickyColorClickListener, which works out the color index by comparing the clicked view with
     * each swatch.
     */
    override fun initContent() {
        setBackgroundDrawable(BitmapDrawable())
        width = RelativeLayout.LayoutParams.MATCH_PARENT
        height = RelativeLayout.LayoutParams.WRAP_CONTENT
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_edit_sticky, null)
        setContentView(contentView)
        val stickyColor1 = contentView.findViewById<ImageView>(R.id.stickyColor1)
        stickyColor1.setOnClickListener(StickyColorClickListener())
        val stickyColor2 = contentView.findViewById<ImageView>(R.id.stickyColor2)
        stickyColor2.setOnClickListener(StickyColorClickListener())
        val stickyColor3 = contentView.findViewById<ImageView>(R.id.stickyColor3)
        stickyColor3.setOnClickListener(StickyColorClickListener())

        contentView.findViewById<ImageView>(R.id.ivDismiss).setOnClickListener(this)
        contentView.findViewById<EditBarView>(R.id.ebTransparency).setOnClickListener(this)
        contentView.findViewById<EditBarView>(R.id.ebReplacePhoto).setOnClickListener(this)
        contentView.findViewById<EditBarView>(R.id.ebFrame).setOnClickListener(this)

        contentView.findViewById<TextView>(R.id.txt_round_corner).setOnClickListener(StyleTabClickListener())
        contentView.findViewById<TextView>(R.id.txt_stroke).setOnClickListener(StyleTabClickListener())

        contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setOnRoundCornerEditListener(this)
        contentView.findViewById<EditStrokeStyleView>(R.id.customv_stroke).setOnStrokeEditListener(this)

        // The transparency section's own close icon is removed; that section is closed by tapping
        // the transparency button again.
        contentView.findViewById<ImageView>(R.id.ivTransparencyDismiss).setVisibility(View.GONE)
    }

    override fun usesBottomAnimation(): Boolean = false

    /**
     * Replaces this popup as the dismiss icon's listener. After that, the ivDismiss branch of
     * onClick no longer runs, and the caller's listener decides what a tap does.
     */
    fun setOnCloseClickListener(onClickListener: View.OnClickListener) {
        contentView.findViewById<ImageView>(R.id.ivDismiss)?.setOnClickListener(onClickListener)
    }

    /**
     * Passes the activity on to both style views as well as storing it here.
     */
    fun setParentActivity(activity: Activity) {
        this.activity = activity
        contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setParentActivity(activity)
        contentView.findViewById<EditStrokeStyleView>(R.id.customv_stroke).setParentActivity(activity)
    }

    interface OnSelectedStickyListener{
        fun onReplacePhotoRequested()
    }


    /**
     * Anchors the popup at the bottom of the title bar's window. showPopup calls this right after
     * construction, and the four stored references are what every handler reads afterwards.
     */
    fun showAt(
        stage: CanvasEditController,
        canvasElement: SvgEditElement,
        scrollAdapter: WatermarkUtils.WatermarkLayoutAdjuster,
        titleBar: EditTitleBar?
    ) {
        this.scrollAdapter = scrollAdapter
        this.titleBar = titleBar

        // The element and controller are assigned after showAtLocation, so they are still null
        // during the show call itself.
        showAtLocation(titleBar, Gravity.BOTTOM, 0, 0)
        this.canvasElement = canvasElement
        this.stage = stage
    }

    /**
     * Turns setIsShowAuxilary on for the edit layout while the stroke is adjusted.
     * onRoundCornerShow also turns it on, while onRoundCornerHide and onSeekTrackingStarted turn
     * it off.
     */
    override fun onStrokeAdjustStart() {
        stage?.editLayout?.setIsShowAuxilary(true)
    }
    override fun onRoundCornerHide() {
        stage?.editLayout?.setIsShowAuxilary(false)
    }

    /**
     * Re-enables the title bar buttons that an open section disabled, so closing the popup with a
     * section open does not leave them off.
     */
    override fun dismiss() {
        super.dismiss()
        titleBar?.setLeftEnable(true)
        titleBar?.setTvRightEnable(true)
    }
    override fun onRoundCornerShow() {
        stage?.editLayout?.setIsShowAuxilary(true)
    }
    /**
     * The transparency and style buttons toggle as a pair: opening one first deselects and hides
     * the other. While either is open, the title bar's left and right buttons stay disabled.
     */
    override fun onClick(view: View) {
        if(view == contentView.findViewById<ImageView>(R.id.ivDismiss)){
            dismiss()
        }
        if (view == contentView.findViewById<EditBarView>(R.id.ebTransparency)) {
            contentView.findViewById<EditBarView>(R.id.ebFrame).setSelected(false)
            ViewVisibilityUtils.hide(contentView.findViewById(R.id.llayout_style))
            if (contentView.findViewById<View>(R.id.transparency).getVisibility() == View.VISIBLE) {
                hideTransparencyOptions()
                contentView.findViewById<EditBarView>(R.id.ebTransparency).setSelected(false)
                titleBar?.setLeftEnable(true)
                titleBar?.setTvRightEnable(true)
            } else {
                showTransparencyOptions()
                contentView.findViewById<EditBarView>(R.id.ebTransparency).setSelected(true)
                titleBar?.setLeftEnable(false)
                titleBar?.setTvRightEnable(false)
            }
        } else if (view == contentView.findViewById<EditBarView>(R.id.ebReplacePhoto)) {

            // Collapses the panel and re-enables the title bar before notifying the listener, then
            // sets the adjuster's margin to 275dp.
            resetPanelHeight()

            onSelectedStickyListener?.onReplacePhotoRequested()

            if (scrollAdapter != null) {
                scrollAdapter!!.setBottomMargin(DisplayUtils.dpToPx(275f))
            }
        } else if (view == contentView.findViewById<EditBarView>(R.id.ebFrame)) {
            contentView.findViewById<EditBarView>(R.id.ebTransparency).setSelected(false)
            // Only the transparency views are hidden here; the adjuster is not reset, and
            // showStyleOptions then sets its margin again.
            ViewVisibilityUtils.hide(contentView.findViewById(R.id.transparency))
            if (contentView.findViewById<LinearLayout>(R.id.llayout_style).visibility == View.VISIBLE) {
                hideStyleOptions()
                contentView.findViewById<EditBarView>(R.id.ebFrame).setSelected(false)
                titleBar?.setLeftEnable(true)
                titleBar?.setTvRightEnable(true)
            } else {
                showStyleOptions()
                contentView.findViewById<EditBarView>(R.id.ebFrame).setSelected(true)
                titleBar?.setLeftEnable(false)
                titleBar?.setTvRightEnable(false)
            }
        }
    }

    /**
     * Stores the opacity before the drag so the undo record can hold the starting value.
     */
    override fun onStartTrackingTouch(seekBar: CustomSeekBar) {
        canvasElement?.let {
            lastOpacity = it.opacity
        }
    }

    /**
     * TransparencySeekBar被拖动
     * @param seekBar
     * @param progress
     */
    override fun onProgressChanged(seekBar: CustomSeekBar, progress: Int) {
        // Each progress step writes the opacity straight to the element; for example, progress 42
        // gives 0.42. No modify record is made here.
        canvasElement?.let {
            it.opacity = progress / 100f
        }
        contentView.findViewById<TextView>(R.id.tvTransparency).text = progress.toString()
    }

    /**
     * Records the drag's starting and final opacity through appendModifyRecord with the fixed code
     * as passed, then makes the final value the new baseline.
     */
    override fun onStopTrackingTouch(seekBar: CustomSeekBar) {
        canvasElement?.let {
            val opacity = it.opacity
            it.appendModifyRecord(34952, lastOpacity, opacity)
            lastOpacity = opacity
        }
    }
    override fun onSeekTrackingStarted() {
        stage?.editLayout?.setIsShowAuxilary(false)
    }

    /*************************** 圆角/描边 监听 *****************************/
    override fun onCornerChanged(cornerPercent: Float, leftTopEnable: Boolean, rightTopEnable: Boolean, leftBottomEnable: Boolean, rightBottomEnable: Boolean) {
        // Applies the same radius to each enabled corner and zero to the others. A ratio of zero,
        // or no enabled corner, clears all four corners. Each apply call here passes false as its
        // last argument.
        canvasElement?.let {
            if (cornerPercent > 0 && (leftTopEnable || rightTopEnable || rightBottomEnable || leftBottomEnable)) {
                val cornerRadius = ratioToRadius(cornerPercent)
                val ltRadius = if (leftTopEnable) cornerRadius else 0f
                val rtRadius = if (rightTopEnable) cornerRadius else 0f
                val rbRadius = if (rightBottomEnable) cornerRadius else 0f
                val lbRadius = if (leftBottomEnable) cornerRadius else 0f
                it.applyRoundCorner(ltRadius, rtRadius, rbRadius, lbRadius, false)
            } else {
                it.applyRoundCorner(0f, 0f, 0f, 0f, false)
            }
        }
    }

    /**
     * Changes only the width and keeps the element's current stroke type and color. If the element
     * has no imageStroke, the change is ignored.
     */
    override fun onStrokeWidthChanged(strokeWidth: Float) {
        canvasElement?.let {
            val content = it.contentData as CanvasSvgContent
            val strokeData = content.imageStroke ?: return
            it.applyStroke(strokeData.type, ratioToStrokeWidth(strokeWidth), strokeData.color, false)
        }
    }
    /**
     * Enabling always uses the "outer" type. Disabling applies an outer stroke of width 0 instead
     * of dropping the stroke data.
     */
    override fun onOuterStrokeChanged(enable: Boolean, strokeWidth: Float, strokeColor: String?) {
        canvasElement?.let {
            if (enable) {
                it.applyStroke("outer", ratioToStrokeWidth(strokeWidth), strokeColor, false)
            } else {
                it.applyStroke("outer", 0f, "", false)
            }
        }
    }
    /**
     * Keeps the current stroke type and width and changes only the color. Like the width handler,
     * it is ignored when no imageStroke exists.
     */
    override fun onStrokeColorChanged(strokeColor: String?) {
        canvasElement?.let {
            val content = it.contentData as CanvasSvgContent
            val strokeData = content.imageStroke ?: return
            it.applyStroke(strokeData.type, strokeData.width, strokeColor, false)
        }
    }
    /**
     * Ratio 1 gives half the shorter scaled side. For width 200 at scaleX 1.5 (300) and height 100
     * at scaleY 2 (200), the shorter side is 200, so ratio 0.25 gives 25.
     */
    private fun ratioToRadius(ratio: Float): Float {
        val elem = canvasElement ?: return 0f
        val transform = elem.contentData.transform
        return kotlin.math.min(transform.width * transform.scaleX, transform.height * transform.scaleY) * 0.5f * ratio
    }
    /**
     * Inverse of ratioToRadius: with the same transform, 25 / (200 × 0.5) = 0.25. A zero or
     * negative side returns 0 to avoid dividing by it.
     */
    private fun radiusToRatio(radius: Float): Float {
        val elem = canvasElement ?: return 0f
        val transform = elem.contentData.transform
        val minSize = kotlin.math.min(transform.width * transform.scaleX, transform.height * transform.scaleY)
        if (minSize <= 0f) return 0f
        return radius / (minSize * 0.5f)
    }
    /**
     * Uses only the scaled width: ratio 1 gives a tenth of it. A width of 200 at scaleX 1.5 gives
     * 30, so ratio 0.5 gives 15.
     */
    private fun ratioToStrokeWidth(ratio: Float): Float {
        val elem = canvasElement ?: return 0f
        val transform = elem.contentData.transform
        return transform.width * transform.scaleX * 0.1f * ratio
    }
    /**
     * Inverse of ratioToStrokeWidth: 15 / (300 × 0.1) = 0.5. A zero or negative width returns 0.
     */
    private fun strokeWidthToRatio(strokeWidth: Float): Float {
        val elem = canvasElement ?: return 0f
        val transform = elem.contentData.transform
        val width = transform.width * transform.scaleX
        if (width <= 0f) return 0f
        return strokeWidth / (width * 0.1f)
    }

    /**
     * The list last given to setStickyColors; it is passed to each color dialog that a swatch
     * opens.
     */
    private var colorList: List<Int>? = null

    /**
     * The view must be non-null; the !! throws otherwise.
     */
    private fun setCircleBackground(view: View?, color: Int) {
        val bgDrawble = GradientDrawable()
        bgDrawble.setColor(color)
        bgDrawble.shape = GradientDrawable.OVAL
        view!!.background = bgDrawble
    }

    /**
     * Keeps its last value between taps and is -1 only before the first swatch tap.
     */
    private var selectedColorIndex = -1

    /**
     * Opens a ColorSelectorDialog for the tapped swatch's index. It needs showAt to have run,
     * since stage and canvasElement are asserted non-null. When the dialog closes, the adjuster is
     * reset and the swatches are rebuilt from the element's colorList, so changes made in the
     * dialog show up in the row.
     */
    inner class StickyColorClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            if(view == contentView.findViewById<ImageView>(R.id.stickyColor1)){
                selectedColorIndex = 0
            }
            if(view == contentView.findViewById<ImageView>(R.id.stickyColor2)){
                selectedColorIndex = 1
            }
            if(view == contentView.findViewById<ImageView>(R.id.stickyColor3)){
                selectedColorIndex = 2
            }

            val colorSelectorDialog = ColorSelectorDialog(context, selectedColorIndex,stage!!,canvasElement!!)
            colorSelectorDialog.show()

            if (scrollAdapter != null) {
                scrollAdapter!!.setBottomMargin(DisplayUtils.dpToPx(275f))
            }

            colorSelectorDialog.setOnDismissListener {

                if (scrollAdapter != null) {
                    scrollAdapter!!.reset()
                }
                canvasElement?.let {
                    val stickyData = it.colorList
                    setStickyColors(stickyData)
                }

            }

            // The colors are handed to the dialog after show(), using the list last set by
            // setStickyColors.
            colorList?.let {
                colorSelectorDialog.setColors(it)
            }
        }
    }

    /**
     * Switches between the round-corner and stroke tabs. The chosen tab gets the #1f1f1e
     * background and its view is shown; the other tab gets #262626 and its view is hidden.
     */
    inner class StyleTabClickListener : View.OnClickListener{
        override fun onClick(v: View) {
            if(v == contentView.findViewById<TextView>(R.id.txt_round_corner)){
                contentView.findViewById<TextView>(R.id.txt_round_corner).isSelected = true
                contentView.findViewById<TextView>(R.id.txt_round_corner).setBackgroundColor(Color.parseColor("#1f1f1e"))
                ViewVisibilityUtils.show(contentView.findViewById(R.id.customv_round_corner))

                contentView.findViewById<TextView>(R.id.txt_stroke).isSelected = false
                contentView.findViewById<TextView>(R.id.txt_stroke).setBackgroundColor(Color.parseColor("#262626"))
                ViewVisibilityUtils.hide(contentView.findViewById(R.id.customv_stroke))
            }
            if(v == contentView.findViewById<TextView>(R.id.txt_stroke)){
                contentView.findViewById<TextView>(R.id.txt_stroke).isSelected = true
                contentView.findViewById<TextView>(R.id.txt_stroke).setBackgroundColor(Color.parseColor("#1f1f1e"))
                ViewVisibilityUtils.show(contentView.findViewById(R.id.customv_stroke))

                contentView.findViewById<TextView>(R.id.txt_round_corner).isSelected = false
                contentView.findViewById<TextView>(R.id.txt_round_corner).setBackgroundColor(Color.parseColor("#262626"))
                ViewVisibilityUtils.hide(contentView.findViewById(R.id.customv_round_corner))
            }
        }

    }

    /**
     * Holds the single popup instance, so each showPopup closes the previous one first.
     */
    companion object {
        private const val defaultColumns = 2
        private var instance: EditStickyPopup? = null

        @JvmStatic
        fun showPopup(
            activity: Activity,
            stage: CanvasEditController,
            canvasSvgElement: SvgEditElement,
            scrollAdapter: WatermarkUtils.WatermarkLayoutAdjuster,
            titleBar: EditTitleBar?
        ): EditStickyPopup? {
            // The old instance is dismissed and cleared even when titleBar is null and the method
            // returns null.
            dismissIfShowing()
            titleBar ?: return null
            instance = EditStickyPopup(activity)
            instance!!.setParentActivity(activity)
            instance!!.showAt(stage,canvasSvgElement,scrollAdapter,titleBar)
            return instance
        }

        /**
         * Clears the reference whether or not the popup was showing, so a later showPopup always
         * builds a fresh instance.
         */
        @JvmStatic
        fun dismissIfShowing() {
            if (instance?.isShowing == true) {
                instance?.dismiss()
            }
            instance = null
        }

    }

}
