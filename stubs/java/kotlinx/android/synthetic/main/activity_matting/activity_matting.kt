// Stands in for the kotlin-android-extensions plugin (kotlinx.android.synthetic) for layout activity_matting.
package kotlinx.android.synthetic.main.activity_matting

import com.elrebex.base.R

/**
 * Each access here calls findViewById again, and a missing view throws at once because of the !!.
 * The plugin caches found views per activity and returns null for a missing id.
 */
val android.app.Activity.ctrl_common_matting: com.elrebex.base.ui.MattingView get() = findViewById<com.elrebex.base.ui.MattingView>(R.id.ctrl_common_matting)!!
val android.app.Activity.ivBack: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.ivBack)!!
val android.app.Activity.linearMenu: android.view.View get() = findViewById<android.view.View>(R.id.linearMenu)!!
val android.app.Activity.progressbar: android.widget.ProgressBar get() = findViewById<android.widget.ProgressBar>(R.id.progressbar)!!
val android.app.Activity.shadow: android.view.View get() = findViewById<android.view.View>(R.id.shadow)!!
val android.app.Activity.tvMatting: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tvMatting)!!
val android.app.Activity.txt_matting_discard: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.txt_matting_discard)!!
val android.app.Activity.txt_matting_eraser: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.txt_matting_eraser)!!
val android.app.Activity.txt_matting_keep: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.txt_matting_keep)!!
val android.app.Activity.txt_matting_redo: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.txt_matting_redo)!!
val android.app.Activity.txt_matting_undo: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.txt_matting_undo)!!
val android.app.Activity.viewSeat: android.view.View get() = findViewById<android.view.View>(R.id.viewSeat)!!
