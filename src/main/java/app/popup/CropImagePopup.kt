/*
 * Full-screen popup that lets the user place an image inside a rectangular crop frame and reports
 * the move as a rotation, a scale and an offset. loadFromPath or loadFromUrl fetches a bitmap with
 * Glide, and setupCrop then configures the crop view and captures its matrix as initialMatrix. On
 * confirm, the current matrix is compared with initialMatrix in reportCropResult and the listener
 * is called. The matrix and path are then kept in the companion, so reopening the same image
 * restores the last placement.
 */
package app.popup

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elrebex.base.R
import com.elrebex.base.ui.ShapeImageCropView
import com.elrebex.base.ui.popupWindow.BasePopupWindow
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import androidx.core.graphics.PathParser
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.cos

class CropImagePopup(context: Context) : BasePopupWindow(context), View.OnClickListener {
    // 图片裁切完成的回调
    private var cropListener: CropResultListener? = null

    // 初始的变换矩阵
    private var initialMatrix: FloatArray? = null

    private var viewWidth = 0
    private var viewHeight = 0
    private var imagePath: String?= null

    override fun initContent() {
        isFocusable = true
        setBackgroundDrawable(BitmapDrawable())
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_crop_image, null)
        setContentView(contentView)
        contentView.findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tvConfirmCrop).setOnClickListener(this)
        initDefaults()
    }

    override fun onClick(view: View?) {
        /** 点击确认裁切按钮  */
        if (view == contentView.findViewById<TextView>(R.id.tvConfirmCrop)) {
            // initialMatrix is set only in setupCrop, after viewWidth, viewHeight and imagePath,
            // so this guard also keeps the later divisions and imagePath!! from meeting unset
            // values.
            if (initialMatrix == null) return
            savedMatrix = contentView.findViewById<ShapeImageCropView>(R.id.cropView)!!.imageMatrix
            reportCropResult(initialMatrix!!, savedMatrix!!)
            savedPath = imagePath
            dismiss()
        }

        /** 点击取消全屏界面  */
        if (view == contentView.findViewById<TextView>(R.id.tvCancel)) {
            dismiss()
        }
    }

    fun setOnCropImageCompleteListener(listener: CropResultListener) {
        cropListener = listener
    }

    /**
     * Entry 0 of each array is treated as scale·cos(angle), entry 3 as scale·sin(angle), and
     * entries 2 and 5 as the x and y translation. The angle is atan(v3/v0) in degrees, plus 180
     * when v0 is negative, since atan alone spans only -90 to 90. The scale is |v0/cos(angle)|.
     * For v0=1 and v3=1 this gives 45 degrees and a scale of about 1.414; for v0=-1 and v3=0 it
     * gives 180 degrees and a scale of 1.
     */
    fun reportCropResult(initialValue: FloatArray, currentValue: FloatArray) {
        val imageWidth = contentView.findViewById<ShapeImageCropView>(R.id.cropView)!!.image.width
        val imageHeight = contentView.findViewById<ShapeImageCropView>(R.id.cropView)!!.image.height
        var endAngle = atan((currentValue[3] / currentValue[0]).toDouble()) * (180 / PI)
        if (currentValue[0] < 0) {
            endAngle += 180
        }
        val endScale = abs(currentValue[0] / cos(endAngle * PI / 180))
        val endDx = currentValue[2]
        val endDy = currentValue[5]
        var initAngle = atan((initialValue[3] / initialValue[0]).toDouble()) * (180 / PI)
        if (initialValue[0] < 0) {
            initAngle += 180
        }
        val initScalar = abs(initialValue[0] / cos(initAngle * PI / 180))
        val initDx = initialValue[2]
        val initDy = initialValue[5]
        val scale = endScale / initScalar
        val dx = endDx - initDx
        val dy = endDy - initDy
        val finalDx: Double
        val finalDy: Double
        // The offset is divided by the current scale and by the image-to-frame ratio of the side
        // whose ratio is smaller, then multiplied by the scale relative to the start. Example:
        // image 2000x1000 in a 1000x1000 frame uses the height ratio 1; with dx 100 and both
        // scales 0.5, the result is 100/0.5/1*1 = 200.
        if (imageWidth * 1f / viewWidth < imageHeight * 1f / viewHeight) {
            finalDx = dx / endScale / (imageWidth / viewWidth.toDouble()) * scale
            finalDy = dy / endScale / (imageWidth / viewWidth.toDouble()) * scale
        } else {
            finalDy = dy / endScale / (imageHeight / viewHeight.toDouble()) * scale
            finalDx = dx / endScale / (imageHeight / viewHeight.toDouble()) * scale
        }
        if(cropListener != null){
            cropListener!!.onCropped(imagePath!!, endAngle.toFloat(), finalDx.toFloat(), finalDy.toFloat(), scale)
        }

        val s = FloatArray(2)
        contentView.findViewById<ShapeImageCropView>(R.id.cropView)!!
            .getMatrixScale(contentView.findViewById<ShapeImageCropView>(R.id.cropView)!!.mImageMatrix, s)
    }

    fun loadFromPath(path: String, width: Int, height: Int) {
        Glide.with(context).asBitmap().load(path).into(object : SimpleTarget<Bitmap?>() {
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap?>?
            ) {
                imagePath = path
                setupCrop(resource, width, height)
            }
        })
    }

    fun loadFromUrl(url: String, width: Int, height: Int) {
        Glide.with(context).asBitmap().load(url).into(object : SimpleTarget<Bitmap?>() {
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap?>?
            ) {
                imagePath = url
                setupCrop(resource, width, height)
            }
        })
    }

    private fun setupCrop(bitmap: Bitmap, width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
        // For width 300 and height 200, the drawing commands are M0,0L0,200L300,200L300,0z, a
        // rectangle covering the whole frame.
        val path = String.format("0 0 %s %s\nM0,0L0,%sL%s,%sL%s,0z", width, height, height, width, height, width)
        contentView.findViewById<ShapeImageCropView>(R.id.cropView)!!.post {
            contentView.findViewById<ShapeImageCropView>(R.id.cropView)!!.setImage(bitmap)
            contentView.findViewById<ShapeImageCropView>(R.id.cropView)!!.setFrame(null, null)
            contentView.findViewById<ShapeImageCropView>(R.id.cropView)!!.setOriginalMode(false)
            contentView.findViewById<ShapeImageCropView>(R.id.cropView)!!
                .setCropPath(PathParser.createPathFromPathData(path))
            // Captured after the default fit and before any saved matrix is applied, so confirm
            // results are measured from the default placement.
            initialMatrix = contentView.findViewById<ShapeImageCropView>(R.id.cropView)!!.imageMatrix
            // The last confirmed placement is reused only when the same path or URL is loaded
            // again.
            if (savedMatrix != null && imagePath == savedPath) {
                contentView.findViewById<ShapeImageCropView>(R.id.cropView)!!.setmImageMatrix(savedMatrix)
            }
        }
    }

    private fun initDefaults() {
    }

    interface CropResultListener {
        fun onCropped(path: String, angle: Float, dx: Float, dy: Float, scale: Double)
    }

    /**
     * Shared by every instance for the life of the process: the last confirmed image path and its
     * matrix.
     */
    companion object {
        private var savedPath: String? = null
        private var savedMatrix: FloatArray? = null
    }
}
