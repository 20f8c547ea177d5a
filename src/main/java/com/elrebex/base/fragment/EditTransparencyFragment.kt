/*
 * Edits an EditElement's opacity through a 0–100 seek bar: initData shows the element's opacity,
 * each progress change writes it to the element live, and releasing the bar appends one modify
 * record from the previous opacity to the new one. setElement must come before initData, or
 * nothing is bound.
 */
package com.elrebex.base.fragment

import android.widget.TextView
import com.elrebex.base.R
import com.elrebex.base.edit.EditElement
import com.elrebex.base.fragment.common.BaseFragment
import com.elrebex.base.ui.CustomSeekBar

class EditTransparencyFragment : BaseFragment(), CustomSeekBar.OnSeekBarChangeListener {
    private var element: EditElement? = null

    /**
     * 上一个透明度
     */
    private var opacity = 1.0f

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_transparency
    }

    override fun initView() {
        super.initView()
        requireView().findViewById<CustomSeekBar>(R.id.csbTransparency).setOnSeekBarChangeListener(this)
    }

    override fun initData() {
        element?.let {
            opacity = it.opacity
            // Truncates, so an opacity of 0.555 shows as 55.
            val progress = (opacity * 100).toInt()
            requireView().findViewById<TextView>(R.id.tvProgress).setText(progress.toString())
            requireView().findViewById<CustomSeekBar>(R.id.csbTransparency).setProgress(progress)
        }
    }

    fun setElement(element: EditElement) {
        this.element = element
    }

    override fun onStartTrackingTouch(bar: CustomSeekBar?) {

    }

    override fun onProgressChanged(bar: CustomSeekBar?, progress: Int) {
        element?.opacity = progress / 100.0f
        requireView().findViewById<TextView>(R.id.tvProgress).setText(progress.toString())
    }

    override fun onStopTrackingTouch(bar: CustomSeekBar?) {
        element?.let {
            it.appendModifyRecord(34952, opacity, it.opacity)
            // Moves the baseline so the next drag records only its own change, e.g. 0.40 → 0.75
            // and then 0.75 → 0.20.
            opacity = it.opacity
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
