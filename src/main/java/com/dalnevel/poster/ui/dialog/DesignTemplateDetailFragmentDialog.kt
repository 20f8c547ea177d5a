/*
 * Shows a bottom-anchored dialog that previews one template, saved design or canvas stage, and
 * lets the user edit, collect, share, save, delete or play it. The companion show(),
 * showWithModel() or showWithStage() stores the model or stage and shows the dialog. onViewCreated
 * then runs setupViews, then either setupPreviewMode (stage mode) or bindTemplateViews, then
 * setupShareList. This one object receives all clicks, touches, media-player callbacks and network
 * results. It tells views apart in onClick and requests apart in onResponse/onFailure by comparing
 * references. Results leave through EventManager posts, activity launches and the optional dismiss
 * and edit listeners.
 */
package com.dalnevel.poster.ui.dialog

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.dalnevel.poster.DesignApplication
import com.dalnevel.poster.R
import com.dalnevel.poster.activity.DesignsRenameActivity
import com.dalnevel.poster.activity.EditActivity
import com.dalnevel.poster.activity.LoginActivity
import com.dalnevel.poster.activity.VideoMultiPhotoEditActivity
import com.dalnevel.poster.activity.VideoPhotoSelectionActivity
import com.dalnevel.poster.activity.VipActivity
import com.dalnevel.poster.adapter.ShareAdapter
import com.dalnevel.poster.c.ApiClient
import com.dalnevel.poster.c.ApiRequest
import com.dalnevel.poster.db.DesignSaveFailedModel
import com.dalnevel.poster.edit.CanvasEditor
import com.dalnevel.poster.f.WatermarkTransform
import com.dalnevel.poster.fragment.TemplateFragment
import com.dalnevel.poster.g.DesignFileManager
import com.dalnevel.poster.g.EventManager
import com.dalnevel.poster.g.VideoShareUtil
import com.dalnevel.poster.h.ActivityHelper
import com.dalnevel.poster.h.DisplayUtils
import com.dalnevel.poster.h.ImageCacheManager
import com.dalnevel.poster.h.ImageSaveUtil
import com.dalnevel.poster.h.ImageUrlUtil
import com.dalnevel.poster.h.JsonDownloadUtil
import com.dalnevel.poster.h.ToastUtil
import com.dalnevel.poster.h.VipTemplateUtil
import com.dalnevel.poster.listener.OnRecyclerViewItemClickListener
import com.dalnevel.poster.model.VideoTemplateConfig
import com.dalnevel.poster.response.BaseResponse
import com.dalnevel.poster.response.ICommon.ITemplateModel
import com.dalnevel.poster.response.TemplateCollectionListResponse
import com.dalnevel.poster.response.TemplateModel
import com.dalnevel.poster.response.WorksListModel.ListBean
import com.dalnevel.poster.ui.popupWindow.DesignMenuPopupWindow
import com.dalnevel.poster.ui.widget.CustomSizeVideoView
import com.dalnevel.poster.user.UserCache
import com.google.gson.Gson
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import jp.wasabeef.glide.transformations.BlurTransformation
import retrofit2.Call
import retrofit2.Response
import java.io.Serializable
import kotlin.math.min

/**
 * Implements every listener itself, so any view, player or request registered with this ends in
 * one of the overrides below; the SHARE_MEDIA callbacks near the end are all empty.
 */
class DesignTemplateDetailFragmentDialog : DialogFragment(), View.OnClickListener,
    ApiRequest.RequestCallback,
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnInfoListener,
    MediaPlayer.OnErrorListener,
    View.OnTouchListener,
    DesignMenuPopupWindow.OnMenuClickListener, EventManager.EventReceiver, UMShareListener {
    companion object {
        /**
         * Holds the dialog most recently created by show(); a previous one that is still visible
         * is dismissed before the new one replaces it.
         */
        internal var instance: DesignTemplateDetailFragmentDialog? = null

        fun show(
            manager: FragmentManager,
            model: ITemplateModel?,
            shareMode: Boolean
        ) {
            if (instance?.isVisible == true) {
                instance?.dismiss()
                instance = null
            }
            // A fresh instance is created on every call, so no state carries over from the
            // previous dialog.
            instance = DesignTemplateDetailFragmentDialog()
            instance?.showWithModel(manager, model, shareMode)
        }
    }

    /**
     * Set by showWithModel and never set by showWithStage; the many !! reads below therefore
     * assume a model was supplied.
     */
    internal var templateModel: ITemplateModel? = null
    /**
     * Kept so onResponse and onFailure can identify the returning request by reference; each new
     * request overwrites the previous reference.
     */
    private var collectCall: Call<BaseResponse<*>>? = null
    private var cancelCollectCall: Call<BaseResponse<*>>? = null
    /**
     * Height given to conImageContainer, computed in setupViews from screenHeight.
     */
    private var previewHeight = 0
    /**
     * 90% of the screen height, set in onCreateView; it is both the window height and the base for
     * previewHeight.
     */
    private var screenHeight = 0
    /**
     * Becomes true in onPrepared; until then a play tap sets the video URI instead of toggling
     * playback.
     */
    private var videoPrepared = false
    /**
     * Filled by the Glide listener on the resized-URL path of updatePreviewImage.
     */
    internal var previewBitmap: Bitmap? = null
    private var editListener: OnEditClickListener? = null
    private var dismissListener: OnDismissListener? = null
    private var shareAdapter: ShareAdapter? = null
    private var shareMode = false
    /**
     * When true at onDestroy, event 6 is posted; a start or edit click clears it.
     */
    private var shouldRefresh = false
    private var deleteCall: Call<BaseResponse<Any>>? = null
    /**
     * Stage-mode inputs from showWithStage: the editor that renders previews and the target width
     * and height passed to renderPreview and applyAndSave.
     */
    internal var stage: CanvasEditor? = null
    internal var stageWidth = 0
    internal var stageHeight = 0
    /**
     * mode starts at defaultMode (0); showWithStage switches it to stageMode (1), which selects
     * setupPreviewMode and the login/VIP start path.
     */
    private var defaultMode = 0
    private val stageMode = 1
    private var mode = defaultMode
    /**
     * Rows for the share RecyclerView; setupShareList appends to this list.
     */
    private val shareItems = arrayListOf<ShareHelper.ShareItem>()
    /**
     * rawY of the last ACTION_DOWN, compared on ACTION_UP to detect a downward swipe.
     */
    private var touchStartY = 0f
    /**
     * Stage previews keyed by the integer of the smart flag followed by the alignment code: flag 0
     * with 101 makes "0101", stored as 101, while flag 1 with 101 makes 1101, so the six
     * combinations get distinct keys.
     */
    internal val bitmapCache = hashMapOf<Int, Bitmap>()

    /**
     * Chooses type and id by model class: a ListBean sends type 2 with its designId, a collection
     * ListBean sends its own type with the template id, any other model sends type 1 with the
     * template id. With no model nothing is sent.
     */
    private fun cancelCollect() {
        templateModel?.let {
            var id = it.getTemplateId()
            val type: Int
            if (it is ListBean) {
                type = 2
                id = it.designId
            } else if (it is TemplateCollectionListResponse.ListBean) {
                type = it.type
            } else {
                type = 1
            }
            // onResponse matches this reference to set isCollect to 0.
            cancelCollectCall =
                ApiClient.getInstance().apiService.cancelCollect(type, id) as Call<BaseResponse<*>>
            ApiRequest.enqueue(cancelCollectCall, this, true)
        }
    }

    /**
     * Same request shape as cancelCollect but without the collection-item case, so collection
     * items are sent as type 1 with the template id.
     */
    private fun collectTemplate() {
        templateModel?.let {
            var id = it.getTemplateId()
            val type: Int
            if (it is ListBean) {
                type = 2
                id = it.designId
            } else {
                type = 1
            }
            collectCall =
                ApiClient.getInstance().apiService.collect(type, id) as Call<BaseResponse<*>>
            ApiRequest.enqueue(collectCall, this, true)
        }
    }

    /**
     * Deletes the local draft for the current user and this design id, closes the dialog and posts
     * event 8 with the model under "works". onResponse posts the same code and extra key after a
     * server delete.
     */
    internal fun returnSaveFailedDesign(model: DesignSaveFailedModel) {
        DesignFileManager.deleteLocalDraft(
            UserCache.getInstance().userId,
            model.getDesignId()
        )
        dismiss()
        EventManager.getInstance().postEvent(Intent().apply {
            putExtra("works", model)
        }, 8)
    }

    /**
     * Success is handled in onResponse through deleteCall; onFailure has no branch for this
     * request, so a failed delete shows nothing.
     */
    internal fun deleteDesign(bean: ListBean) {
        deleteCall =
            ApiClient.getInstance().apiService.deleteDesign(bean.getDesignId()) as Call<BaseResponse<Any>>
        ApiRequest.enqueue(deleteCall, this, true)
    }

    // alignment code passed to the stage renderer
    internal fun getAlignmentType(): Int {
        // Position 0 gives 101, 1 gives 100, 2 gives 102, and any other position falls back to
        // 100; updateSpinnerOptions selects position 1, so a freshly filled spinner yields 100.
        val spinner = requireView().findViewById<Spinner>(R.id.spinner)
        return when (spinner.selectedItemPosition) {
            0 -> 101
            else -> {
                when (spinner.selectedItemPosition) {
                    1 -> 100
                    2 -> 102
                    else -> 100
                }
            }
        }
    }

    /**
     * Skips dismissal while detached or being removed. It also catches the IllegalStateException
     * that DialogFragment.dismiss throws after the host state is saved, so the asynchronous
     * callbacks that call dismiss() late do not crash.
     */
    override fun dismiss() {
        try {
            if (!isDetached && !isRemoving) {
                super.dismiss()
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns "" unless the media type is 2; for type 2 a ListBean gives its video URL and any
     * other model its preview image URL. templateModel must be set.
     */
    internal fun getVideoUrl2(): String? {
        var videoUrl: String? = ""
        if (templateModel!!.getMediaType() == 2) {
            if (templateModel is ListBean) {
                videoUrl = (templateModel as ListBean).getVideoUrl()
            } else {
                videoUrl = templateModel!!.getPreviewImgUrl()
            }
        }
        return videoUrl
    }

    /**
     * Five rows, each built from a pair of resource ids, are shown in a horizontal list. Taps
     * reach OnShareItemClickListener as adapter positions, not through view click listeners.
     */
    private fun setupShareList() {
        shareAdapter = ShareAdapter()
        shareItems.add(ShareHelper.ShareItem(2131755262, 2131165592))
        shareItems.add(ShareHelper.ShareItem(2131755350, 2131165599))
        shareItems.add(ShareHelper.ShareItem(2131755303, 2131165598))
        shareItems.add(ShareHelper.ShareItem(2131755249, 2131165594))
        shareItems.add(ShareHelper.ShareItem(2131755250, 2131165595))
        shareAdapter?.setItems(shareItems)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = shareAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnItemTouchListener(
            OnShareItemClickListener(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        )
    }

    /**
     * Delete asks for confirmation first. Rename launches DesignsRenameActivity with this
     * fragment, the rename request code and the current model, which must be non-null.
     */
    override fun onMenuItemClick(menuId: Int) {
        if (menuId == DesignMenuPopupWindow.deleteId) {
            showDeleteConfirm()
        }
        if (menuId == DesignMenuPopupWindow.renameId) {
            DesignsRenameActivity.Companion.launch(
                this, TemplateFragment.requestCodeRename,
                templateModel!!
            )
        }
    }

    /**
     * 是否开启智能转换
     */
    internal fun isSmartAdaptation(): Int {
        // Returns 1 or 0 rather than a Boolean, so the value can go straight to renderPreview and
        // applyAndSave and into the bitmapCache key string.
        val cbSmartAdaptation = requireView().findViewById<CheckBox>(R.id.cbSmartAdaptation)
        return if (cbSmartAdaptation.isChecked) 1 else 0
    }

    /**
     * Loads ivPreview at the given size, preferring a locally cached file. Type-2 templates take
     * their own branch and return early. Other models go through WatermarkTransform, which is
     * active only for a VIP ListBean when the user is not VIP.
     */
    internal fun updatePreviewImage(width: Int, height: Int) {
        var path = null as String?
        if (templateModel is ListBean) {
            path = ImageCacheManager.getInstance()
                .getCachedPath((templateModel as ListBean).getPreviewImgUrl())
        } else {
            path = ImageCacheManager.getInstance().getCachedPath(templateModel!!.getImgUrl())
        }
        if (templateModel!!.getTemplateType() == 2) {
            // With no cached file the video URL is used, so a .gif is loaded as is; anything else
            // shows a small version of the video URL, blurred with radius 25 and sampling 3.
            if (path == null) path = getVideoUrl2()
            if (path!!.endsWith(".gif")) {
                Glide.with(requireView().findViewById<ImageView>(R.id.ivPreview))
                    .load(path)
                    .into(requireView().findViewById<ImageView>(R.id.ivPreview))
            } else {
                val videoUrl = ImageUrlUtil.toSmallUrl(getVideoUrl2())
                Glide.with(requireView().findViewById<ImageView>(R.id.ivPreview))
                    .load(videoUrl)
                    .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 3)))
                    .into(requireView().findViewById<ImageView>(R.id.ivPreview))
            }
            return
        }
        val activated = if (templateModel is ListBean) {
            VipTemplateUtil.isVipTemplate(templateModel) && !UserCache.getInstance().isVip
        } else {
            false
        }
        val transform = WatermarkTransform(activated)
        // No cached file: request a server-resized URL for exactly width by height and apply the
        // transform. The ready bitmap is kept in previewBitmap, and returning false still lets
        // Glide set it on the view.
        if (TextUtils.isEmpty(path)) {
            var resizedImgUrl: String? = ""
            if (templateModel is ListBean) {
                resizedImgUrl = ImageUrlUtil.getResizedUrl(
                    (templateModel as ListBean).getPreviewImgUrl(),
                    width,
                    height
                )
            } else {
                resizedImgUrl =
                    ImageUrlUtil.getResizedUrl(templateModel!!.getImgUrl(), width, height)
            }
            Glide.with(requireView().findViewById<ImageView>(R.id.ivPreview)).asBitmap()
                .load(resizedImgUrl)
                .apply(
                    RequestOptions()
                        .transform(transform)
                )
                .listener(object : RequestListener<Bitmap> {
                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        previewBitmap = resource
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        return false
                    }
                })
                .into(requireView().findViewById<ImageView>(R.id.ivPreview))

            return
        } else {
            // A cached file is loaded directly, and PreviewLoadListener receives this dialog, the
            // target size and the transform.
            Glide.with(requireView().findViewById<ImageView>(R.id.ivPreview)).asBitmap().load(path)
                .listener(PreviewLoadListener(this, width, height, transform))
                .into(requireView().findViewById<ImageView>(R.id.ivPreview))
        }
    }

    /**
     * Routes share-row taps by adapter position. Position 0 saves the media, and positions 1 to 4
     * each call ShareHelper.shareTo with one SHARE_MEDIA platform. Position 5 shares through
     * VideoShareUtil, as video or image depending on media type.
     */
    inner class OnShareItemClickListener(view: RecyclerView) : OnRecyclerViewItemClickListener(view),
        UMShareListener {
        override fun onItemClick(vh: RecyclerView.ViewHolder) {
            when (vh.adapterPosition) {
                0 -> {
                    saveMedia()
                }

                1 -> {
                    ShareHelper.shareTo(
                        requireActivity(),
                        SHARE_MEDIA.WEIXIN,
                        templateModel
                    )
                }

                2 -> {
                    ShareHelper.shareTo(
                        requireActivity(),
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        templateModel
                    )
                }

                3 -> {
                    ShareHelper.shareTo(
                        requireActivity(),
                        SHARE_MEDIA.QQ,
                        templateModel
                    )
                }

                4 -> {
                    ShareHelper.shareTo(
                        requireActivity(), SHARE_MEDIA.QZONE,
                        templateModel
                    )
                }

                5 -> {
                    // Media type 2 shares the URL from getVideoUrl2; any other type shares the
                    // image URL.
                    if (templateModel!!.getMediaType() == 2) {
                        VideoShareUtil.shareVideo(
                            requireActivity(),
                            getVideoUrl2()!!,
                            templateModel!!
                        )
                    } else {
                        VideoShareUtil.shareImage(
                            requireActivity(),
                            templateModel!!.getImgUrl(),
                            templateModel!!
                        )
                    }
                }
            }
        }

        override fun onStart(platform: SHARE_MEDIA) {
        }

        override fun onResult(platform: SHARE_MEDIA) {
        }

        override fun onError(
            platform: SHARE_MEDIA,
            t: Throwable,
        ) {
        }

        override fun onCancel(platform: SHARE_MEDIA) {
        }


    }

    /**
     * Runs once the video view has loaded the URI set in onClick. It hides the progress bar, marks
     * the video prepared and starts playback. From here ivPreview clicks also reach onClick. It
     * returns early if the fragment is detached.
     */
    override fun onPrepared(mediaPlayer: MediaPlayer?) {
        if (isDetached) {
            return
        }
        requireView().findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivPreview).setOnClickListener(this)
        videoPrepared = true
        playVideo()
        // The personal-use label shown by bindTemplateViews is hidden once playback starts.
        requireView().findViewById<TextView>(R.id.tvPersonalUseOnly).visibility = View.GONE
    }

    /**
     * Shows the play button again so the next tap restarts playback through playVideo.
     */
    override fun onCompletion(mediaPlayer: MediaPlayer?) {
        requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.VISIBLE
    }

    override fun onInfo(
        mediaPlayer: MediaPlayer?, what: Int,
        extra: Int,
    ): Boolean {
        Log.d("mediaplayer info:", "" + what + "," + extra)
        return false
    }

    /**
     * Only logs the codes; returning false leaves the error unhandled by this dialog.
     */
    override fun onError(
        mediaPlayer: MediaPlayer?, what: Int,
        extra: Int,
    ): Boolean {
        Log.d("mediaplayer err:", "" + what + "," + extra)
        return false
    }

    /**
     * Handles swipe-to-dismiss and taps for the video view, image container and preview. Consuming
     * ACTION_DOWN means the view's own touch handling never sees the gesture, so taps reach
     * onClick only through the ACTION_UP branch. Example: down at rawY 500 and up at 620 gives
     * 120; if dp2px(30F) were 90, that dismisses, while an up at 540 (40) counts as a tap.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartY = event.rawY
                return true
            }
            MotionEvent.ACTION_UP -> {
                if (event.rawY - touchStartY > DisplayUtils.dp2px(30F)) {
                    dismiss()
                    return true
                }
                // After a tap the method falls through and returns false.
                onClick(view)
            }
        }
        return false
    }

    private fun pauseVideo() {
        // Acts only while playing, and brings the play button back.
        if (requireView().findViewById<CustomSizeVideoView>(R.id.videoView).isPlaying()) {
            requireView().findViewById<CustomSizeVideoView>(R.id.videoView).pause()
            requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.VISIBLE
        }
    }

    private fun playVideo() {
        // The static preview is hidden so the video view shows; start is skipped if already
        // playing.
        requireView().findViewById<ImageView>(R.id.ivPreview).visibility = View.GONE
        if (!requireView().findViewById<CustomSizeVideoView>(R.id.videoView).isPlaying()) {
            requireView().findViewById<CustomSizeVideoView>(R.id.videoView).start()
            requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.GONE
        }
    }

    /**
     * Media type 1 loads the full image as a bitmap behind a loading indicator, then saves it or
     * asks the server first. Media type 2 saves only when the model is a ListBean, using its video
     * URL. Other types do nothing.
     */
    internal fun saveMedia() {
        templateModel?.let {
            if (it.getMediaType() == 1) {
                ActivityHelper.showLoading(context)
                Glide.with(requireContext()).asBitmap()
                    .load(templateModel!!.getImgUrl())
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?,
                        ) {
                            val imgId = templateModel!!.getTemplateId()
                            ActivityHelper.hideLoading(context)
                            // With template id 0 the bitmap is saved at once with no server call.
                            // VIP users get NONE_MARKER, others SMALL_MARKER, and a success toast
                            // follows.
                            if (imgId == 0L) {
                                if (UserCache.getInstance().isVip) {
                                    ImageSaveUtil.saveImage(
                                        DesignApplication.getAppInstance(),
                                        resource,
                                        ImageSaveUtil.SaveMarker.NONE_MARKER
                                    )
                                } else {
                                    ImageSaveUtil.saveImage(
                                        DesignApplication.getAppInstance(),
                                        resource,
                                        ImageSaveUtil.SaveMarker.SMALL_MARKER
                                    )
                                }
                                ToastUtil.showToast("图片保存成功，请到相册查看")
                                return
                            }
                            // Otherwise the template is fetched first, and SaveImageCallback,
                            // given the loaded bitmap, handles the response.
                            ApiClient.getInstance()
                                .apiService.downloadTemplate(templateModel!!.getTemplateId())
                                .let {
                                    ApiRequest.enqueue(
                                        it, SaveImageCallback(resource),
                                        true
                                    )
                                }
                        }

                        // A failed load only hides the loading indicator; no message is shown.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            ActivityHelper.hideLoading(context)
                        }

                    })
            } else if (it.getMediaType() == 2) {
                if (it is ListBean) {
                    VideoShareUtil.saveVideo(
                        requireActivity(),
                        it.getVideoUrl(),
                        templateModel!!
                    )
                }
            }
        }
    }

    /**
     * Stage-mode layout hides collect, share, more, the bottom bar and the video view. It shows
     * the size-adjust bar and the start button with the apply label. The loading indicator is
     * posted to ivPreview, and the first render is deferred by 500 ms.
     */
    private fun setupPreviewMode() {
        requireView().findViewById<ImageView>(R.id.ivCollect).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.conAdjustSizeBar).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.btnStartDesign)
            .setText(getString(R.string.apply_this_template))
        requireView().findViewById<ImageView>(R.id.ivConvertVipIcon).visibility =
            View.VISIBLE
        requireView().findViewById<View>(R.id.shareLayout).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivMore).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.bottomBar).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.frameStartDesign).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
        requireView().findViewById<CustomSizeVideoView>(R.id.videoView).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivPreview).post() {
            ActivityHelper.showLoading(requireContext())
        }
        DesignApplication.getAppInstance().postDelayed({
            // The dialog may be gone by the time the delay ends, so nothing is touched without an
            // added fragment and a view.
            if (!isAdded || view == null) return@postDelayed
            // Fills the spinner and selects position 1 before rendering, so this first preview
            // uses alignment 100.
            updateSpinnerOptions()
            val vt = System.currentTimeMillis()
            val preview =
                stage?.renderPreview(
                    isSmartAdaptation(),
                    getAlignmentType(),
                    stageWidth,
                    stageHeight
                )
            // Logs how many milliseconds renderPreview took.
            Log.d("时间", (System.currentTimeMillis() - vt).toString())
            // Loading is hidden before the null check, so it also clears when rendering fails.
            ActivityHelper.hideLoading(requireContext())
            if (preview == null) {
                ToastUtil.showToast("获取预览图失败")
                return@postDelayed
            }
            // Stored under the same key refreshPreview looks up, so returning to this checkbox and
            // spinner state reuses the bitmap.
            val key = "" + isSmartAdaptation() + getAlignmentType()
            bitmapCache.put(key.toInt(), preview)
            val w =
                requireView().findViewById<ConstraintLayout>(R.id.conImageContainer).width
            val h =
                requireView().findViewById<ConstraintLayout>(R.id.conImageContainer).height
            // Fit-inside scale: a 1080×1600 container with a 2000×1000 preview gives min(0.54,
            // 1.6) = 0.54, so the view becomes 1080×540.
            val min = min(
                w.toFloat() * 1 / preview.width.toFloat(),
                h.toFloat() * 1 / preview.height.toFloat()
            )
            val width = preview.width * min
            val height = preview.height * min
            val layoutParams =
                requireView().findViewById<ImageView>(R.id.ivPreview).layoutParams as ConstraintLayout.LayoutParams
            layoutParams.width = width.toInt()
            layoutParams.height = height.toInt()
            requireView().findViewById<ImageView>(R.id.ivPreview).layoutParams = layoutParams
            requireView().findViewById<ImageView>(R.id.ivPreview).setImageBitmap(preview)
        }, 500)
    }

    /**
     * Sets up the template path. A ListBean gets its title and the edit label. The VIP corner
     * shows only for VIP models that are neither a ListBean nor a collection item. After layout
     * the preview is sized, then share mode, own design or plain template picks the bars. It runs
     * again after collect or uncollect succeeds, which repeats the sizing and image load.
     */
    private fun bindTemplateViews() {
        if (templateModel == null) {
            dismiss()
            return
        }
        if (templateModel is ListBean) {
            requireView().findViewById<TextView>(R.id.btnStartDesign)
                .setText(getString(R.string.edit_photo))
            requireView().findViewById<TextView>(R.id.tvTitle)
                .setText((templateModel as ListBean).getTitle())
        }

        if (VipTemplateUtil.isVipTemplate(templateModel)) {
            if (templateModel !is ListBean && templateModel !is TemplateCollectionListResponse.ListBean) {
                requireView().findViewById<ImageView>(R.id.ivVipCorner)
                    .visibility = View.VISIBLE
            }
        }

        // Posted so conImageContainer has been measured; before layout its width and height are 0.
        requireView().findViewById<ConstraintLayout>(R.id.conImageContainer).post {
            view?.findViewById<ImageView>(R.id.ivCollect)
                ?.setSelected(templateModel!!.getIsCollect() == 1)
            val previewWidth =
                requireView().findViewById<ConstraintLayout>(R.id.conImageContainer).width
            val previewHeight =
                requireView().findViewById<ConstraintLayout>(R.id.conImageContainer).height

            // Fits the model's item size inside the container: a 1000×1500 container and a
            // 750×1334 item give min(1.333, 1.124) = 1.124, so preview and video view both become
            // 843×1500.
            val min = min(
                previewWidth * 1F / (templateModel!!.getItemViewWidth()),
                previewHeight * 1F / (templateModel!!.getItemViewHeight())
            )
            val width = (templateModel!!.getItemViewWidth() * min).toInt()
            val height = (templateModel!!.getItemViewHeight() * min).toInt()

            val layoutParams =
                requireView().findViewById<ImageView>(R.id.ivPreview).layoutParams as ConstraintLayout.LayoutParams
            layoutParams.width = width
            layoutParams.height = height
            requireView().findViewById<ImageView>(R.id.ivPreview).layoutParams = layoutParams
            // The image load is posted so it runs after the new layout params take effect.
            requireView().findViewById<ImageView>(R.id.ivPreview).post() {
                updatePreviewImage(width, height)
            }
            val layoutParams2 =
                requireView().findViewById<CustomSizeVideoView>(R.id.videoView).layoutParams as ConstraintLayout.LayoutParams
            layoutParams2.width = width
            layoutParams2.height = height
            requireView().findViewById<CustomSizeVideoView>(R.id.videoView).layoutParams =
                layoutParams2
        }
        if (shareMode) {
            requireView().findViewById<View>(R.id.shareLayout).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.frameStartDesign).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.bottomBar).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivMore).visibility = View.VISIBLE
        } else if (templateModel is ListBean) {
            requireView().findViewById<View>(R.id.shareLayout).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivMore).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.bottomBar).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.frameStartDesign).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivShare).visibility = View.GONE

            // For type-2 own designs the jsonUrl text itself is parsed with Gson as a
            // VideoTemplateConfig; config types 5 and 2 hide the edit button.
            if (2 == templateModel!!.getTemplateType() && !TextUtils.isEmpty(
                    templateModel!!.getJsonUrl()
                )
            ) {
                val videoConfig = Gson().fromJson(
                    templateModel!!.getJsonUrl(),
                    VideoTemplateConfig::class.java
                )
                val type = videoConfig.type
                if (5 == type || 2 == type) {
                    requireView().findViewById<Button>(R.id.btnEdit).visibility = View.GONE
                }
            }
        } else {
            requireView().findViewById<View>(R.id.shareLayout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.bottomBar).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.frameStartDesign).visibility =
                View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivShare).visibility = View.VISIBLE
        }
        // Type-2 models show the play button and the personal-use label once the video view is
        // laid out; onPrepared hides the label again.
        if (templateModel!!.getTemplateType() == 2) {
            requireView().findViewById<CustomSizeVideoView>(R.id.videoView).post() {
                requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvPersonalUseOnly)
                    .setVisibility(View.VISIBLE)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration is paired with unregisterEventReceive in onDestroy; events arrive in
        // onTemplateEdited.
        EventManager.getInstance().registerEventReceive(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The window is full width, 90% of screen height and anchored to the bottom with the sheet
        // animation; a 2000 px screen gives 1800. The decor padding is cleared, and
        // ColorDrawable() with no color makes the background transparent.
        screenHeight = (DisplayUtils.getScreenHeight(context) * 0.9f).toInt()
        this.dialog!!.window!!.decorView.setPadding(0, 0, 0, 0)
        val lp = dialog!!.window!!.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = screenHeight
        lp.gravity = Gravity.BOTTOM
        lp.windowAnimations = R.style.BottomActionSheetDialogAnimation
        dialog!!.window!!.attributes = lp
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable())
        // Inflated with a null parent and attachToRoot false; the dialog attaches the returned
        // view itself.
        return LayoutInflater.from(context).inflate(
            R.layout.dialog_design_template_detail, null,
            false
        )
    }

    /**
     * Unregisters, then posts event 6 if shouldRefresh is set and event 12 in share mode, then
     * calls the dismiss listener. All of this runs whenever the fragment is destroyed, not only
     * after a user dismissal.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventManager.getInstance().unregisterEventReceive(this)
        if (shouldRefresh) {
            EventManager.getInstance().postEvent(Intent(), 6)
        }
        if (shareMode) {
            EventManager.getInstance().postEvent(Intent(), 12)
        }
        dismissListener?.onDismiss()
    }

    /**
     * Called from onDestroy after the closing events have been posted.
     */
    interface OnDismissListener : Serializable {
        fun onDismiss()
    }

    /**
     * Called on every start or edit click, before the login and VIP checks of stage mode.
     */
    interface OnEditClickListener : Serializable {
        fun onEditClick()
    }

    fun setOnDismissListener(listener: OnDismissListener) {
        dismissListener = listener
    }

    fun setOnEditBtnClickListener(listener: OnEditClickListener) {
        editListener = listener
    }

    fun setShouldRefresh(m: Boolean) {
        shouldRefresh = m
    }

    /**
     * A null model only shows an error toast and nothing is displayed. The model and share flag
     * are assigned after show(); they are read in onViewCreated once the fragment transaction has
     * run.
     */
    fun showWithModel(
        manager: FragmentManager,
        model: ITemplateModel?,
        shareMode: Boolean,
    ) {
        if (model == null) {
            ToastUtil.showToast("数据异常")
            return
        }
        try {
            if (!isDetached && !isRemoving) {
                super.show(manager, "tag")
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        this.templateModel = model
        this.shareMode = shareMode
    }

    /**
     * Switches to stage mode before showing; unlike showWithModel there is no null or state check
     * around show().
     */
    fun showWithStage(
        manager: FragmentManager,
        stage: CanvasEditor,
        stageWidth: Int,
        stageHeight: Int,
    ) {
        mode = stageMode
        this.stage = stage
        this.stageHeight = stageHeight
        this.stageWidth = stageWidth
        super.show(manager, "tag")
    }

    /**
     * Sizes the image container and registers this object as click, touch and media listener for
     * the dialog's views. previewHeight always subtracts dp2px(155f), plus dp2px(47f) in stage
     * mode or share_bottom_bar_size in share mode. If dp2px gave 465 and 141, an 1800 px window
     * leaves 1194 in stage mode.
     */
    fun setupViews() {
        previewHeight = when (mode) {
            stageMode -> {
                screenHeight - DisplayUtils.dp2px(155f) - DisplayUtils.dp2px(47f)
            }
            else -> {
                if (shareMode) {
                    screenHeight - DisplayUtils.dp2px(155f) - getResources().getDimensionPixelSize(
                        R.dimen.share_bottom_bar_size
                    )
                } else {
                    screenHeight - DisplayUtils.dp2px(155f)
                }
            }
        }
        val layoutParams =
            requireView().findViewById<ConstraintLayout>(R.id.conImageContainer).layoutParams as LinearLayout.LayoutParams
        layoutParams.height = previewHeight
        requireView().findViewById<ConstraintLayout>(R.id.conImageContainer).layoutParams =
            layoutParams

        requireView().findViewById<ImageView>(R.id.ivTakeBack).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivShare).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivCollect).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btnStartDesign).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btnPlay).setOnClickListener(this)
        requireView().findViewById<CustomSizeVideoView>(R.id.videoView).setOnPreparedListener(this)
        requireView().findViewById<CustomSizeVideoView>(R.id.videoView)
            .setOnCompletionListener(this)
        requireView().findViewById<CustomSizeVideoView>(R.id.videoView).setOnInfoListener(this)
        requireView().findViewById<CustomSizeVideoView>(R.id.videoView).setOnErrorListener(this)
        requireView().findViewById<Button>(R.id.btnSaveOrShare).setOnClickListener(this)
        // The video view, container and preview get touch listeners, so their swipes and taps go
        // through onTouch.
        requireView().findViewById<CustomSizeVideoView>(R.id.videoView).setOnTouchListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.conImageContainer)
            .setOnTouchListener(this)
        requireView().findViewById<ImageView>(R.id.ivPreview).setOnTouchListener(this)
        requireView().findViewById<Button>(R.id.btnEdit).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivMore).setOnClickListener(this)
        // Toggling the checkbox rebuilds the spinner labels and resets the selection to the middle
        // entry.
        requireView().findViewById<CheckBox>(R.id.cbSmartAdaptation)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                updateSpinnerOptions()
            }
        requireView().findViewById<Spinner>(R.id.spinner)
            .setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    // Each selection reuses a cached stage preview or renders a new one.
                    refreshPreview()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // setupViews runs first because it sets the container height that the posted sizing in
        // both branches reads, and registers the listeners.
        setupViews()
        if (mode == stageMode) {
            setupPreviewMode()
        } else {
            bindTemplateViews()
        }
        setupShareList()
    }

    /**
     * Compares v against a fresh findViewById lookup in each independent if. It is also reached
     * from onTouch for taps on the video view, container and preview.
     */
    override fun onClick(v: View?) {
        if (v == requireView().findViewById<Button>(R.id.btnSaveOrShare)) {
            ShareHelper(requireContext()).share(
                templateModel,
                activity
            )
        }
        if (v == requireView().findViewById<TextView>(R.id.btnStartDesign) || v == requireView().findViewById<Button>(
                R.id.btnEdit
            )
        ) {
            // Clearing shouldRefresh stops onDestroy from posting event 6 once the user moves on
            // to editing.
            shouldRefresh = false
            editListener?.onEditClick()
            // Stage mode needs a logged-in VIP user; otherwise the login or VIP screen opens and
            // the dialog stays. On success the stage applies the chosen adaptation and alignment
            // at the stage size, events 7 and 11 are posted and the dialog closes.
            if (mode == stageMode) {
                if (UserCache.getInstance().isUserLogin == false) {
                    LoginActivity.start(this@DesignTemplateDetailFragmentDialog.requireContext())
                    ToastUtil.showToastRes(R.string.please_login_first)
                    return
                }
                if (UserCache.getInstance().isVip == false) {
                    startActivity(Intent(requireContext(), VipActivity::class.java))
                    return
                }
                stage?.applyAndSave(
                    isSmartAdaptation(),
                    getAlignmentType(), stageWidth, stageHeight
                )
                EventManager.getInstance()
                    .postEvent(Intent(), 7)
                EventManager.getInstance()
                    .postEvent(Intent(), 11)
                dismiss()
            } else {
                // Template type 2 opens the photo selection screen from the start button or the
                // multi-photo editor from the edit button, then closes.
                if (2 == templateModel!!.getTemplateType()) {
                    if (v == requireView().findViewById<TextView>(R.id.btnStartDesign)) {
                        VideoPhotoSelectionActivity.start(context, templateModel)
                    } else if (v == requireView().findViewById<Button>(R.id.btnEdit)) {
                        VideoMultiPhotoEditActivity.start(context, templateModel)
                    }
                    dismiss()
                } else {
                    // Other templates first download the design JSON behind a loading dialog; the
                    // editor opens only from the download callback.
                    val modelId = templateModel!!.getTemplateId()
                    ActivityHelper.showLoadingDialog(context, false)
                    DesignFileManager.downloadDesignJson(
                        templateModel!!.getJsonUrl(),
                        object : JsonDownloadUtil.JsonDownloadCallback {
                            override fun onDownloaded(success: Boolean, file: String?) {
                                ActivityHelper.hideLoading(context)
                                v?.setEnabled(true)
                                if (!success) {
                                    ToastUtil.showToast("打开失败")
                                    ActivityHelper.hideLoading(context)
                                    return
                                }
                                // Only a ListBean passes its title; other models pass an empty
                                // name.
                                val name =
                                    if (templateModel is ListBean) {
                                        templateModel?.getTitle()
                                    } else {
                                        ""
                                    }
                                // Collection items open the editor through startFromCollection
                                // without a server lookup.
                                if (templateModel is TemplateCollectionListResponse.ListBean) {
                                    EditActivity.startFromCollection(
                                        requireActivity(), name, file,
                                        templateModel!!.getImgDomain(),
                                        0,
                                        templateModel!!.getTemplateId(),
                                        false,
                                        false,
                                        true
                                    )
                                    dismiss()
                                    return
                                }
                                // modelId 0 opens the editor directly with both purchase and VIP
                                // flags false.
                                if (modelId == 0L) {
                                    EditActivity.start(
                                        requireActivity(), name, file,
                                        templateModel!!.getImgDomain(),
                                        templateModel!!.getDesignId(),
                                        templateModel!!.getTemplateId(),
                                        false,
                                        false
                                    )
                                    dismiss()
                                    return
                                }
                                // Otherwise the template is fetched so the editor gets isBuy and
                                // isVip (a value of 1 becomes true); a failed fetch only closes
                                // the dialog.
                                ApiClient.getInstance()
                                    .apiService.downloadTemplate(modelId)
                                    .let {
                                        ApiRequest.send(it, object : ApiRequest.RequestCallback {
                                            override fun onFailure(
                                                call: Call<*>?,
                                                t: Throwable?,
                                                extData: Any?,
                                            ) {
                                                dismiss()
                                            }

                                            override fun onResponse(
                                                call: Call<*>?,
                                                response: Response<*>?,
                                                result: Any?,
                                                extData: Any?,
                                            ) {
                                                val template = result as TemplateModel.ListBean
                                                EditActivity.start(
                                                    requireActivity(),
                                                    name,
                                                    file,
                                                    templateModel!!.getImgDomain(),
                                                    templateModel!!.getDesignId(),
                                                    templateModel!!.getTemplateId(),
                                                    template.getIsBuy() == 1,
                                                    template.getIsVip() == 1
                                                )
                                                dismiss()
                                            }
                                        })
                                    }
                            }

                        })
                }
            }

        }
        if (v == requireView().findViewById<ImageView>(R.id.ivTakeBack)) {
            dismiss()
        }
        // Collecting needs login; the current isCollect value picks collect or cancel, and
        // onResponse flips it on success.
        if (v == requireView().findViewById<ImageView>(R.id.ivCollect)) {
            if (!UserCache.getInstance().isUserLogin) {
                LoginActivity.start(context)
                return
            }
            if (templateModel!!.getIsCollect() == 1) {
                cancelCollect()
            } else {
                collectTemplate()
            }
        }
        // The first tap on a type-2 model sets the video URI through the app's proxy URL and shows
        // the progress bar, and onPrepared then starts playback. Later taps toggle pause and play.
        if (v == requireView().findViewById<ImageView>(R.id.btnPlay)
            || v == requireView().findViewById<CustomSizeVideoView>(R.id.videoView)
            || v == requireView().findViewById<ImageView>(R.id.ivPreview)
        ) {
            if (templateModel == null) return
            if (templateModel!!.getTemplateType() != 2) return
            if (!videoPrepared) {
                var videoUrl: String? = ""
                if (templateModel is ListBean) {
                    videoUrl = (templateModel as ListBean).getVideoUrl()
                } else {
                    videoUrl = templateModel!!.getPreviewImgUrl()
                }
                val proxy = DesignApplication.getProxy()
                val proxyUrl = proxy.getProxyUrl(videoUrl)
                requireView().findViewById<CustomSizeVideoView>(R.id.videoView)
                    .setVideoURI(Uri.parse(proxyUrl))
                requireView().findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.btnPlay).visibility = View.GONE
                return
            }
            if (requireView().findViewById<CustomSizeVideoView>(R.id.videoView).isPlaying()) {
                pauseVideo()
            } else {
                playVideo()
            }
        }
        if (v == requireView().findViewById<ImageView>(R.id.ivMore)) {
            // The popup reports choices back through onMenuItemClick.
            val pop = DesignMenuPopupWindow(requireContext())
            pop.show()
            pop.setOnMenuClickListener(this)
        }
        // Same ShareHelper call as btnSaveOrShare.
        if (v == requireView().findViewById<ImageView>(R.id.ivShare)) {
            ShareHelper(requireContext()).share(
                templateModel,
                activity
            )
        }
    }

    /**
     * On confirm, a DesignSaveFailedModel is removed locally and a ListBean is deleted on the
     * server, checked in that order. Other models are ignored, and cancel does nothing.
     */
    private fun showDeleteConfirm() {
        val dialog = BaseTipDialog(requireActivity())
        dialog.setButtons(
            getString(R.string.confirm_delete_design),
            getString(R.string.cancel), getString(R.string.confirm)
        )
        dialog.setOnButtonClickListener(object : BaseTipDialog.ButtonClickListener {
            override fun onConfirm() {
                val model = templateModel
                if (model is DesignSaveFailedModel) {
                    returnSaveFailedDesign(model)
                } else if (model is ListBean) {
                    deleteDesign(model)
                }
            }

            override fun onCancel() {
            }
        })
        dialog.show()
    }

    override fun onCancel(platform: SHARE_MEDIA?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Matches the finished request by reference. Collect and uncollect update isCollect, rebind
     * the views so the collect icon follows, and post 15 or 16. An uncollect also closes the
     * dialog when the model came from the collection list. A finished delete posts event 8 with
     * the model under "works" and closes.
     */
    override fun onResponse(call: Call<*>, response: Response<*>, result: Any, extData: Any?) {
        if (call == collectCall) {
            templateModel!!.setIsCollect(1)
            bindTemplateViews()
            EventManager.getInstance()
                .postEvent(Intent(), 15)
        }
        if (call == cancelCollectCall) {
            templateModel!!.setIsCollect(0)
            bindTemplateViews()
            if (templateModel is TemplateCollectionListResponse.ListBean) {
                dismiss()
            }
            EventManager.getInstance()
                .postEvent(Intent(), 16)
        }
        if (call == deleteCall && templateModel is ListBean) {
            EventManager.getInstance().postEvent(Intent().apply {
                putExtra("works", templateModel)
            }, 8)
            dismiss()
        }
    }

    /**
     * Only collect and uncollect failures are reported, each with the throwable's message
     * appended.
     */
    override fun onFailure(call: Call<*>, t: Throwable, extData: Any?) {
        if (call == collectCall) {
            ToastUtil.showToast("收藏模板失败:" + t.message)
        }
        if (call == cancelCollectCall) {
            ToastUtil.showToast("取消收藏模板失败:" + t.message)
        }
    }

    override fun onResult(platform: SHARE_MEDIA?) {
    }

    override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
    }

    override fun onStart(platform: SHARE_MEDIA?) {
    }

    override fun getTheme(): Int {
        return R.style.BaseDialogStyle
    }

    /**
     * Handles event 9 only: when its "model" extra has the same design id as the shown model, both
     * the title view and the model's title are updated.
     */
    override fun onTemplateEdited(i: Int, intent: Intent?) {
        if (i == 9 && intent != null) {
            (intent.getSerializableExtra("model") as ITemplateModel).let { updatedModel ->
                if (templateModel!!.getDesignId() == updatedModel.getDesignId()) {
                    requireView().findViewById<TextView>(R.id.tvTitle)
                        .setText(updatedModel.getTitle())
                    templateModel!!.setTitle(updatedModel.getTitle())
                }
            }
        }

    }

    /**
     * Looks up the preview for the current checkbox and spinner state and renders from the stage
     * only on a cache miss. A failed render shows a toast and keeps the old image. The result is
     * fitted into the container as in setupPreviewMode.
     */
    internal fun refreshPreview() {
        val key = "" + isSmartAdaptation() + getAlignmentType()
        var preview = bitmapCache.get(key.toInt())
        if (preview == null) {
            preview = stage?.renderPreview(
                isSmartAdaptation(), getAlignmentType(), stageWidth,
                stageHeight
            )
        }
        if (preview == null) {
            ToastUtil.showToast("获取预览图失败")
            return
        }
        bitmapCache.put(key.toInt(), preview)
        val w = requireView().findViewById<ConstraintLayout>(R.id.conImageContainer).width
        val h = requireView().findViewById<ConstraintLayout>(R.id.conImageContainer).height
        val min = min(w * 1f / preview.width, h * 1f / preview.height)
        val width = preview.width * min
        val height = preview.height * min

        val layoutParams =
            requireView().findViewById<ImageView>(R.id.ivPreview).layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = width.toInt()
        layoutParams.height = height.toInt()
        requireView().findViewById<ImageView>(R.id.ivPreview).layoutParams = layoutParams
        requireView().findViewById<ImageView>(R.id.ivPreview).setImageBitmap(preview)
    }

    /**
     * Rebuilds the spinner labels from the canvas-to-stage ratios and the checkbox; stage must be
     * set, so this serves stage mode. Example: canvas 1000×2000 and stage 500×500 give 2.0 > 4.0,
     * false. A checked box then gets 居左/居中/居右, an unchecked one 居上/居中/居下.
     */
    internal fun updateSpinnerOptions() {
        val alignVertically =
            stage!!.getCanvasWidth() * 1F / stageWidth > stage!!.getCanvasHeight() * 1F / stageHeight

        val smartAdaption =
            requireView().findViewById<CheckBox>(R.id.cbSmartAdaptation).isChecked
        val data = if (smartAdaption) {
            if (alignVertically) {
                arrayOf("居上", "居中", "居下")
            } else {
                arrayOf("居左", "居中", "居右")
            }
        } else {
            if (alignVertically) {
                arrayOf("居左", "居中", "居右")
            } else {
                arrayOf("居上", "居中", "居下")
            }
        }
        val adapter = ArrayAdapter(requireContext(), R.layout.align_spinner_dialog_item, data)
        requireView().findViewById<Spinner>(R.id.spinner).setAdapter(adapter)
        // Position 1 is the middle entry, which getAlignmentType maps to 100.
        requireView().findViewById<Spinner>(R.id.spinner).setSelection(1)
    }
}
