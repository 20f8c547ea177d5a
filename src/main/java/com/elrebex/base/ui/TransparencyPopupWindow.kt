/*
 * Panel version of the opacity editor: it inflates a layout with a 0–100 seek bar, a value label
 * and a dismiss button onto a dark background. bindElement loads the element's opacity, and drags
 * write opacity to the element live. Each release appends one modify record from the last
 * committed opacity to the current one. The dismiss button only notifies the OnDismissListener;
 * hiding the panel is up to that listener.
 */
package com.elrebex.base.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elrebex.base.R
import com.elrebex.base.edit.EditElement

class TransparencyPopupWindow(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), CustomSeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private var seekBar: CustomSeekBar? = null

    private var progressText: TextView? = null

    private var dismissButton: ImageView? = null

    private var dismissListener: OnDismissListener? = null

    private var element: EditElement? = null

    private var opacity = 1.0f

    init {
        initViews()
    }


    fun initViews() {
        setBackgroundColor(Color.parseColor("#FF1F1F1E"))
        LayoutInflater.from(context).inflate(R.layout.popup_edit_transparency, this, true)
        //透明度progrssbar
        seekBar = findViewById(R.id.csbTransparency)
        progressText = findViewById(R.id.tvTransparency)
        dismissButton = findViewById(R.id.ivTransparencyDismiss)
        seekBar?.setOnSeekBarChangeListener(this)
        dismissButton?.setOnClickListener(this)

    }

    /**
     * Must be called before dragging; until then element is null and moves only update the label.
     */
    fun bindElement(element: EditElement){
        this.element = element
        opacity = element.opacity
        seekBar?.progress = (opacity * 100).toInt()
        progressText?.setText((opacity * 100).toInt().toString())
    }

    override fun onClick(view: View?) {
        // Compares by reference to the dismiss view, so clicks from any other view are ignored.
        if (view == dismissButton){
            dismissListener?.onDismiss()
        }
    }

    override fun onStartTrackingTouch(bar: CustomSeekBar?) {

    }

    override fun onProgressChanged(bar: CustomSeekBar?, progress: Int) {
        element?.opacity = progress / 100.0f
        progressText?.setText(progress.toString())
    }

    override fun onStopTrackingTouch(bar: CustomSeekBar?) {
        element?.let {
            it.appendModifyRecord(34952, opacity, it.opacity)
            opacity = it.opacity
        }
    }

    fun setOnDismissBtnClickListener(listener: OnDismissListener){
        this.dismissListener = listener
    }

    interface OnDismissListener{
        fun onDismiss()
    }

}
