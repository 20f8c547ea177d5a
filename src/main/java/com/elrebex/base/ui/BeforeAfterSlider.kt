/*
 * Shows a before image under an after image, with a drag-only seek bar and a white line as the
 * divider, configured from the slider_thumb, before_image and after_image XML attributes. Before
 * images are set directly on their ImageView. Every after image goes through an ImageLoadTask,
 * which is handed the after view, the seek bar, the line and this view. The task reports back
 * through onSliderEnabledChanged, which enables or disables the seek bar. animateToProgress moves
 * the bar smoothly, and because only one animator is stored, a new call cancels the running one.
 */
package com.elrebex.base.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.elrebex.base.R
import slider.ImageLoadTask
import slider.ImageViewUtils

class BeforeAfterSlider(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), ImageLoadTask.OnSliderEnabledListener {
    init {
        LayoutInflater.from(context).inflate(R.layout.slider_layout, this)

        val imageSliderStyledAttributes = context.theme.obtainStyledAttributes(attrs, R.styleable.BeforeAfterSlider, 0, 0)

        try {
            val sliderThumbDrawable: Drawable? = imageSliderStyledAttributes.getDrawable(R.styleable.BeforeAfterSlider_slider_thumb)
            val beforeImageDrawable: Drawable? = imageSliderStyledAttributes.getDrawable(R.styleable.BeforeAfterSlider_before_image)
            val afterImageDrawable: Drawable? = imageSliderStyledAttributes.getDrawable(R.styleable.BeforeAfterSlider_after_image)

            setSliderThumb(sliderThumbDrawable)
            setBeforeImage(beforeImageDrawable)
            setAfterImage(afterImageDrawable)
        } finally {
            // Recycled in finally so the TypedArray is released even if one of the setters above
            // throws.
            imageSliderStyledAttributes.recycle()
        }
    }

    fun setSliderThumb(drawable: Drawable?) {
        // A null drawable leaves the layout's thumb unchanged.
        drawable?.let {
            findViewById<OnlyDragSeekBar>(R.id.seekbar_id).thumb = drawable
        }
    }

    /**
     * Each call starts a new task; the three overloads differ only in the source passed to
     * execute.
     */
    fun setAfterImage(drawable: Drawable?) {
        val afterView: ImageView = findViewById<ImageView>(R.id.after_image_view_id)
        val slider: OnlyDragSeekBar = findViewById<OnlyDragSeekBar>(R.id.seekbar_id)
        val whiteLine = findViewById<View>(R.id.white_line)
        ImageLoadTask(afterView, slider, whiteLine, getContext(), this).execute(drawable)
    }

    fun setAfterImage(filePath: String) {
        val afterView: ImageView = findViewById<ImageView>(R.id.after_image_view_id)
        val slider: OnlyDragSeekBar = findViewById<OnlyDragSeekBar>(R.id.seekbar_id)
        val whiteLine = findViewById<View>(R.id.white_line)
        ImageLoadTask(afterView, slider, whiteLine, getContext(), this).execute(filePath)
    }

    fun setAfterImage(bitmap: Bitmap?) {
        val afterView: ImageView = findViewById<ImageView>(R.id.after_image_view_id)
        val slider: OnlyDragSeekBar = findViewById<OnlyDragSeekBar>(R.id.seekbar_id)
        val whiteLine = findViewById<View>(R.id.white_line)
        ImageLoadTask(afterView, slider, whiteLine, getContext(), this).execute(bitmap)
    }

    /**
     * Unlike the after image, the before image is set synchronously, and this method returns this
     * for chaining.
     */
    fun setBeforeImage(drawable: Drawable?): BeforeAfterSlider {
        val beforeView: ImageView = findViewById<ImageView>(R.id.before_image_view_id)
        ImageViewUtils.setDrawable(beforeView, drawable)
        return this
    }
    fun setBeforeImage(bitmap: Bitmap?): BeforeAfterSlider {
        val beforeView: ImageView = findViewById<ImageView>(R.id.before_image_view_id)
        ImageViewUtils.setBitmap(beforeView, bitmap)
        return this
    }

    private var progressAnimator: ValueAnimator? = null

    fun animateToProgress(progress: Int) {
        // Cancelling first stops an earlier animation from writing progress in parallel with this
        // one.
        progressAnimator?.cancel()
        val slider: OnlyDragSeekBar = findViewById<OnlyDragSeekBar>(R.id.seekbar_id)
        // Starts from the current progress, so a move from 20 to 80 over 1000 ms passes 50 at the
        // halfway point under the default accelerate-decelerate interpolator.
        val animator: ValueAnimator = ValueAnimator.ofFloat(slider.progress.toFloat(), progress.toFloat())
        animator.duration = 1000
        animator.addUpdateListener { animation: ValueAnimator ->
            applyAnimatedProgress(
                this@BeforeAfterSlider,
                animation
            )
        }
        animator.addListener(NoOpAnimatorListener())
        progressAnimator = animator
        animator.start()
    }

    override fun onSliderEnabledChanged(enabled: Boolean) {
        ImageViewUtils.setViewEnabled(
            findViewById<OnlyDragSeekBar>(R.id.seekbar_id),
            enabled
        )
    }

    companion object {
        private fun applyAnimatedProgress(slider: BeforeAfterSlider, animation: ValueAnimator) {
            // The float is truncated, so 49.9 sets progress 49.
            val value = animation.animatedValue as Float
            slider.findViewById<OnlyDragSeekBar>(R.id.seekbar_id).progress = value.toInt()
        }
    }
}
