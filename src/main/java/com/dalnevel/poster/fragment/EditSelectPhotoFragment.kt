/*
 * Shows a bottom panel, resized by dragging, that lists device photo albums and their photos and
 * puts a tapped photo into the current canvas photo element. initView sizes the panel container,
 * which lives in the host activity, to containerHeight and pushes it down with a negative bottom
 * margin so that only panelHeight shows. Touches on either list move that margin. On release the
 * panel settles expanded or collapsed, or it slides fully down and closes through the activity and
 * the close listener. Albums load in initData, and the "ALL" folder, or else the first folder,
 * fills the photo grid; photo taps do nothing until setCanvasElement supplies a
 * CanvasEditPhotoElement.
 */
package com.dalnevel.poster.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnevel.poster.BaseApplication
import com.dalnevel.poster.DesignApplication
import com.dalnevel.poster.R
import com.dalnevel.poster.activity.EditActivity
import com.dalnevel.poster.adapter.AlbumListAdapter
import com.dalnevel.poster.adapter.SelectPhotoListAdapter
import com.dalnevel.poster.albumloader.AlbumFolder
import com.dalnevel.poster.albumloader.AlbumImage
import com.dalnevel.poster.albumloader.AlbumLoader
import com.dalnevel.poster.edit.CanvasEditPhotoElement
import com.dalnevel.poster.edit.CanvasElement
import com.dalnevel.poster.fragment.common.BaseFragment
import com.dalnevel.poster.listener.OnRecyclerViewItemClickListener
import com.dalnevel.poster.ui.recyclerView.RecyclerViewItemDecoration
import com.dalnevel.poster.utils.DensityUtils
import com.dalnevel.poster.utils.display.DisplayUtils
import com.dalnevel.poster.utils.replacePhoto
import kotlinx.android.synthetic.main.fragment_edit_select_photo.*
import kotlin.math.abs

class EditSelectPhotoFragment : BaseFragment(), View.OnClickListener, View.OnTouchListener {

    interface OnCloseListener {
        fun onClose()
    }

    interface OnPhotoSelectedListener {
        fun onPhotoSelected()
    }

    /**
     * True once the panel has settled expanded; handleTouch picks its margin math and its release
     * rules from it.
     */
    private var expanded = false
    private var panelHeight = 0

    /**
     * Full container height, plus the two resting bottom margins set by initSizes: expandedMargin
     * is 0 and collapsedMargin is containerHeight - panelHeight, stored positive and applied as
     * -collapsedMargin. For example, 1500 and 600 give a margin of -900, which hides 900 px below
     * the bottom.
     */
    private var containerHeight = 0
    private var collapsedMargin = 0
    private var expandedMargin = 0


    private var maskView: View? = null
    private var containerLayout: FrameLayout? = null

    /**
     * Photos of the folder currently shown; photo taps index into this list by adapter position.
     */
    private var photos: List<AlbumImage>? = null
    /**
     * The same list handed to albumAdapter, so an album row's position indexes it.
     */
    private var directories: List<AlbumFolder>? = null

    private var photoAdapter: SelectPhotoListAdapter? = null
    private var photoSelectedListener: OnPhotoSelectedListener? = null

    private var canvasElement: CanvasElement? = null
    private var closeListener: OnCloseListener? = null

    private val albumAdapter = AlbumListAdapter()

    /**
     * -1 means no gesture start is recorded; it is set on DOWN and reset on UP or CANCEL.
     */
    private var touchStartY: Float = -1F

    /**
     * 拖动超过该距离时切换面板状态
     */
    private val dragThreshold = DensityUtils.dp2px(100f)


    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_select_photo
    }

    override fun initData() {
        loadAlbums()
    }

    override fun initView() {
        initSizes()
        // Four-column photo grid.
        recyclerviewPhotoList.layoutManager = GridLayoutManager(mContext, 4)
        photoAdapter = SelectPhotoListAdapter()
        recyclerviewPhotoList.adapter = photoAdapter

        btnPhotoList.setOnClickListener(this)

        recyclerviewPhotoList.addItemDecoration(
            RecyclerViewItemDecoration(
                top = DensityUtils.dp2px(8f),
                bottom = DensityUtils.dp2px(8f),
                left = DensityUtils.dp2px(8f),
                right = DensityUtils.dp2px(8f)
            )
        )

        recyclerviewPhotoList.addOnItemTouchListener(
            OnSelectPhotoRecyclerViewItemOnClickListener(
                recyclerviewPhotoList
            )
        )


        recyclerviewAlbumList.layoutManager = LinearLayoutManager(mContext)
        recyclerviewAlbumList.adapter = albumAdapter

        recyclerviewAlbumList.addOnItemTouchListener(OnAlbumSelectListener(recyclerviewAlbumList));
        recyclerviewPhotoList.setOnTouchListener(this)
        recyclerviewAlbumList.setOnTouchListener(this)


        // Both views are looked up in the host activity's layout. The container's params are cast
        // to LinearLayout.LayoutParams here and in every margin helper, and the !! throws if the
        // view is absent.
        maskView = activity?.findViewById(R.id.fl_edit_photo_mask_panel)
        containerLayout = activity?.findViewById(R.id.ll_edit_photo_panel_container)
        // Starts collapsed: the container gets its full height but a bottom margin of
        // -collapsedMargin, which leaves panelHeight visible.
        containerLayout!!.layoutParams = (containerLayout!!.layoutParams as LinearLayout.LayoutParams).apply {
            height = containerHeight
            bottomMargin = -collapsedMargin;
        }

        updateButtonMargin(false)

    }

    override fun onClick(v: View?) {
        when (v) {
            // Switches to the album list; the photo grid comes back when an album is picked in
            // OnAlbumSelectListener.
            btnPhotoList -> {
                recyclerviewAlbumList.visibility = View.VISIBLE
                recyclerviewPhotoList.visibility = View.GONE
                recyclerviewAlbumList.adapter = albumAdapter
            }
        }
    }

    private fun loadAlbums() {
        AlbumLoader.load(mContext as FragmentActivity, null,
            object : AlbumLoader.AlbumCallback {
                override fun onAlbumsLoaded(albumList: MutableList<AlbumFolder>) {
                    applyDirectories(albumList)
                }

            })
    }

    /**
     * Stores the folders, shows them in the album list and picks the first photo folder to show:
     * the last one named exactly "ALL", otherwise the first. An empty list leaves the grid
     * unchanged because showAlbumPhotos returns on null.
     */
    private fun applyDirectories(albumFolders: List<AlbumFolder>) {
        directories = albumFolders
        albumAdapter?.setData(albumFolders)
        var allPhotoDirectory: AlbumFolder? = null
        for (directory in albumFolders) {
            if (TextUtils.equals("ALL", directory.name)) {
                allPhotoDirectory = directory
            }
        }
        if (allPhotoDirectory == null && albumFolders.size > 0) {
            allPhotoDirectory = albumFolders[0]
        }
        showAlbumPhotos(allPhotoDirectory)
    }

    private fun showAlbumPhotos(directory: AlbumFolder?) {
        directory?: return
        photos = directory.images
        photoAdapter!!.setPhotos(photos!!)
    }

    fun setOnCloseListener(listener: OnCloseListener) {
        closeListener = listener
    }

    fun setCanvasElement(element: CanvasElement) {
        canvasElement = element
    }

    /**
     * Both lists route their touches here; a true result means the list's own touch handling is
     * skipped for that event.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return handleTouch(v!!, event!!);

    }


    private fun handleTouch(view: View, event: MotionEvent): Boolean {
        var dealEvent = false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartY = event.rawY
                Log.d("handleTouchEvent", "ACTION_DOWN:${event.rawY}")

            }
            MotionEvent.ACTION_MOVE -> {

                // A move with no recorded start, meaning no DOWN was seen since the last release,
                // becomes the start point and is consumed without moving the panel.
                if(touchStartY == -1F){
                    touchStartY = event.rawY
                    return true
                }

                // rawY grows downward, so a downward drag gives a positive offset, which lowers
                // the panel by reducing the bottom margin.
                val offsetY = event.rawY - touchStartY
                Log.d("handleTouchEvent", "ACTION_MOVE:${event.rawY}"+"offset:$offsetY")

                if (expanded) {
                    // From expanded, any upward drag pins the margin at expandedMargin so the
                    // panel never rises past full height; a downward drag of 200 px gives a margin
                    // of -200.
                    if (expandedMargin + offsetY < expandedMargin) {
                        setContainerMargin(expandedMargin)
                    } else {
                        setContainerMargin((expandedMargin - offsetY).toInt())
                    }
                } else {
                    // From collapsed, the margin is -collapsedMargin - offsetY, capped at
                    // expandedMargin once the upward drag exceeds collapsedMargin. With
                    // collapsedMargin 900, dragging up 300 gives -600 and dragging up 1000 gives
                    // 0.
                    if (collapsedMargin + offsetY < expandedMargin) {
                        setContainerMargin(expandedMargin)
                    } else {
                        setContainerMargin((-collapsedMargin - offsetY).toInt())
                    }
                }

                // Every tracked move is reported as handled.
                dealEvent = true


            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                Log.d("handleTouchEvent", "ACTION_DOWN:${event.rawY}")
                touchStartY = -1F
                if(expanded) {
                    // offset is how far the panel sits below expanded (0 or negative). If the
                    // visible height, containerHeight + offset, falls under panelHeight, the panel
                    // closes: with 1500 and 600, a margin of -950 leaves 550 and closes. Otherwise
                    // a drag beyond dragThreshold collapses the panel, and a shorter drag animates
                    // it back to expanded.
                    val offset = getContainerMargin() - expandedMargin
                    if (containerHeight + offset < panelHeight) {
                        animateClose()
                        dealEvent = true
                    } else if(abs(offset) > dragThreshold) {
                        setExpanded(false)
                        dealEvent = true
                    }else{
                        setExpanded(expanded)
                    }

                }else{
                    // offset is the margin relative to the collapsed resting position. A positive
                    // offset beyond dragThreshold expands the panel, a negative one beyond it
                    // closes the panel, and anything within the threshold animates back to
                    // collapsed.
                    val offset = getContainerMargin() - (-collapsedMargin)
                    if(offset > 0 && offset > dragThreshold){
                        setExpanded(true)
                        dealEvent = true
                    }else{
                        if( (offset < 0) && abs(offset) > dragThreshold ){
                            animateClose()
                            dealEvent = true
                        }else{
                            setExpanded(expanded)
                        }
                    }
                }

            }

        }
        return dealEvent
    }

    private fun getContainerMargin(): Int {
        return (containerLayout!!.layoutParams as LinearLayout.LayoutParams).bottomMargin
    }


    private fun initSizes() {

        val panelDefaultHeight = DensityUtils.dp2px(215f)
        val panelDefaultWidth = DensityUtils.dp2px(375f)
        val displayWidth = DensityUtils.getScreenWidth(DesignApplication.getContext())
        // On screens wider than dp2px(375f), panelHeight keeps the 375:215 width-to-height ratio.
        // If dp2px(375f) gives 750 and dp2px(215f) gives 430, a 1080-px-wide screen gets 1080 /
        // 750 * 430 = 619; narrower screens keep the default.
        panelHeight = if (displayWidth > panelDefaultWidth) {
            (displayWidth * 1.0f / panelDefaultWidth * panelDefaultHeight).toInt()
        } else {
            panelDefaultHeight
        }

        val height =
            DensityUtils.getScreenHeight(BaseApplication.getDefaultApplication()) - DisplayUtils.getStatusBarHeight(BaseApplication.getDefaultApplication())

        // The screen height less the status bar, the main bottom bar dimension, 69 dp and the
        // navigation bar.
        containerHeight =
            height - BaseApplication.getDefaultApplication().resources.getDimensionPixelOffset(R.dimen.main_bottom_bar_height) - DensityUtils.dp2px(
                69f
            ) - DisplayUtils.getNavigationBarHeight(requireContext())
        expandedMargin = 0
        // The amount of container hidden when collapsed; it is negative if panelHeight exceeds
        // containerHeight.
        collapsedMargin = containerHeight - panelHeight
    }

    private fun updateButtonMargin(expanded: Boolean) {
        val params = btnPhotoList.layoutParams as FrameLayout.LayoutParams
        if (expanded) {
            params.bottomMargin = DensityUtils.dp2px(15f)
        } else {
            // When collapsed, the button is raised by the hidden amount, containerHeight -
            // panelHeight, on top of the 15 dp it has when expanded.
            params.bottomMargin = DensityUtils.dp2px(15f) + containerHeight - panelHeight
        }
        btnPhotoList.layoutParams = params
    }

    /**
     * Animates to the resting margin for the requested state, then records the state and moves the
     * button right away, before the 150 ms animation ends. Passing the current state just snaps
     * the panel back after a short drag.
     */
    private fun setExpanded(expanded: Boolean) {
        if(!expanded){
            animateContainerMargin(-collapsedMargin)//toSmall
        }else{
            animateContainerMargin(expandedMargin)//expand
        }

        this.expanded = expanded
        updateButtonMargin(expanded)
    }


    private fun setContainerMargin(margin: Int) {
        containerLayout!!.layoutParams =
            (containerLayout!!.layoutParams as LinearLayout.LayoutParams).apply {
                bottomMargin = margin
            }
    }

    private fun animateContainerMargin(dstMargin: Int) {
        // Starts from the current margin, so a release in the middle of a drag animates from
        // wherever the finger left the panel.
        val containerAnimator = ValueAnimator.ofInt(getContainerMargin(), dstMargin)
        containerAnimator.duration = 150
        containerAnimator.addUpdateListener { animation ->
            setContainerMargin(animation.animatedValue as Int)
            Log.d(
                "onAnimationUpdate",
                "" + (animation.animatedValue as Int).toString()
            )
        }
        containerAnimator.start()
    }


    private fun animateClose() {
        // Ends at -containerHeight, where the whole container is below the bottom edge.
        val containerAnimator = ValueAnimator.ofInt(getContainerMargin(), -containerHeight)
        containerAnimator.duration = 150
        containerAnimator.addUpdateListener { animation ->
            setContainerMargin(animation.animatedValue as Int)
        }
        containerAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {

            }

            // Runs only after the slide-out finishes. The host is cast to EditActivity, its
            // toolbar selection is cleared, its frame container is hidden, and then the close
            // listener runs; if no activity is attached, none of this happens.
            override fun onAnimationEnd(animation: Animator?) {
                activity?.let {
                    (it as EditActivity).selectToolBar(null)
                    (it as EditActivity).hideFrameContainer()
                    closeListener?.onClose();

                }
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

        })
        containerAnimator.start()
    }

    inner class OnAlbumSelectListener(view: RecyclerView?) :
        OnRecyclerViewItemClickListener(view) {
        override fun onItemClick(vh: RecyclerView.ViewHolder) {
            // Relies on the adapter rows matching directories one-to-one, since both come from the
            // same list in applyDirectories.
            val position = vh.adapterPosition
            val directory = directories!![position]
            recyclerviewAlbumList.visibility = View.GONE
            recyclerviewPhotoList.visibility = View.VISIBLE
            showAlbumPhotos(directory)
        }
    }

    inner class OnSelectPhotoRecyclerViewItemOnClickListener(view: RecyclerView?) :
        OnRecyclerViewItemClickListener(view) {
        override fun onItemClick(vh: RecyclerView.ViewHolder) {
            // Only a CanvasEditPhotoElement can take a photo; for any other element, or none, the
            // tap is ignored.
            if (canvasElement is CanvasEditPhotoElement) {
                photos?.let {
                    // The tapped row's position indexes the photos of the folder currently shown.
                    val path = it[vh.adapterPosition].path
                    canvasElement?.let { element ->
                        (element as CanvasEditPhotoElement).replacePhoto(path)
                        photoSelectedListener?.onPhotoSelected()
                    }
                }
            }
        }
    }


    /**
     * Runs the close listener directly, without the slide-out animation or the activity calls that
     * animateClose makes.
     */
    fun invokeCloseListener(){
        closeListener?.onClose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
