/*
 * A bottom-sheet photo picker for the edit screen: it loads albums, shows one album's photos in a
 * 4-column grid, and passes a tapped photo's path to OnPhotoSelectedListener. The sheet is the
 * activity's frameContainer. Its height is fixed to expandedHeight, and it is slid by a negative
 * bottom margin: 0 when expanded, -hiddenMargin when collapsed, and -expandedHeight when hidden.
 * Dragging either list moves that margin directly. On release, thresholds decide whether it
 * expands, collapses, or hides, and hiding removes the fragment and calls OnPhotoCloseListener.
 * initView must run calculateLayoutSizes before any margin is applied.
 */
package com.elrebex.base.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import album.AlbumLoader
import album.MediaItem
import album.PhotoDirectory
import com.elrebex.base.R
import com.elrebex.base.activity.EditActivity
import com.elrebex.base.adapter.AlbumListAdapter
import com.elrebex.base.adapter.SelectPhotoListAdapter
import com.elrebex.base.edit.EditElement
import com.elrebex.base.edit.PhotoEditElement
import com.elrebex.base.fragment.common.BaseFragment
import com.elrebex.base.listener.OnRecyclerViewItemClickListener
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView
import com.elrebex.base.util.DisplayUtils

class EditSelectPhotoFragment : BaseFragment(), View.OnClickListener, View.OnTouchListener {
    private var directories: List<PhotoDirectory>? = null
    private var photos: List<MediaItem>? = null
    private var photoAdapter: SelectPhotoListAdapter? = null
    /**
     * Photo taps only act when this is a PhotoEditElement.
     */
    private var element: EditElement? = null

    interface OnPhotoCloseListener {
        fun onClose()
    }

    /**
     * The starting state is collapsed; initView places the frame at -hiddenMargin to match.
     */
    private var expanded = false
    private var collapsedHeight = 0
    private var expandedHeight = 0
    private var hiddenMargin = 0
    private var shownMargin = 0
    private var imageBar: View? = null
    private var frameContainer: FrameLayout? = null
    private var replaceCallback: OnPhotoSelectedListener? = null
    interface OnPhotoSelectedListener {
        fun onPhotoSelected(path: String)
    }
    private var closeListener: OnPhotoCloseListener? = null
    private val albumAdapter = AlbumListAdapter()
    private val defaultAlbum = "DCIM"

    /**
     * -1 means no gesture in progress; ACTION_UP and ACTION_CANCEL reset it to this value.
     */
    private var touchStartY = -1f
    /**
     * 100dp in pixels, computed once when the fragment is constructed. At density 3 it is 300 px.
     */
    private val dragThreshold = DisplayUtils.dpToPx(100f)

    inner class OnSelectPhotoRecyclerViewItemOnClickListener(view: RecyclerView) :
        OnRecyclerViewItemClickListener(view) {

        override fun onItemClick(vh: RecyclerView.ViewHolder) {
            val elem = element
            if (elem is PhotoEditElement) {
                val list = photos
                if (list != null) {
                    // The index is the adapter position in the current photos list. selectAlbum
                    // keeps that list and the adapter in step.
                    val path = list[vh.adapterPosition].path
                    if (elem != null) {
                        replaceCallback?.onPhotoSelected(path)
                        // Collapses the sheet after the path is passed on; setExpanded does
                        // nothing if the sheet is already collapsed.
                        setExpanded(false)
                    }
                }
            }
        }
    }

    inner class OnAlbumSelectListener(view: RecyclerView) : OnRecyclerViewItemClickListener(view) {
        override fun onItemClick(vh: RecyclerView.ViewHolder) {
            val position = vh.adapterPosition

            val directoyList =
                directories!![position]
            recyclerviewAlbumList!!.visibility = View.GONE
            recyclerviewPhotoList!!.visibility = View.VISIBLE
            // Swaps back from the album list to the photo grid and shows the chosen album.
            selectAlbum(directoyList)
        }
    }

    override fun initView() {
        calculateLayoutSizes()
        val layoutManager = GridLayoutManager(context, 4)
        recyclerviewPhotoList!!.layoutManager = layoutManager
        photoAdapter =
            SelectPhotoListAdapter()
        recyclerviewPhotoList!!.adapter = photoAdapter
        btnPhotoList!!.setOnClickListener(this)
        recyclerviewPhotoList!!.addItemDecoration(
            RecyclerViewItemDecoration(
                DisplayUtils.dpToPx(8f),
                DisplayUtils.dpToPx(8f),
                DisplayUtils.dpToPx(8f),
                DisplayUtils.dpToPx(8f)
            )
        )
        recyclerviewPhotoList!!.addOnItemTouchListener(
            OnSelectPhotoRecyclerViewItemOnClickListener(recyclerviewPhotoList!!)
        )

        recyclerviewAlbumList!!.layoutManager = LinearLayoutManager(context)
        recyclerviewAlbumList!!.adapter = albumAdapter
        recyclerviewAlbumList!!.addOnItemTouchListener(OnAlbumSelectListener(recyclerviewAlbumList!!))

        // Both lists share one touch handler, so a drag on either one moves the sheet.
        recyclerviewPhotoList!!.setOnTouchListener(this)
        recyclerviewAlbumList!!.setOnTouchListener(this)

        // 连接 imageBar 并同步高度
        imageBar = activity?.findViewById(R.id.edit_imagebar)
        frameContainer = activity?.findViewById(R.id.frameContainer)
        // Throws if the activity layout has no frameContainer.
        frameContainer!!.let { container ->
            val lp = container.layoutParams as LinearLayout.LayoutParams
            // The frame always has the full expanded height. The bottom margin alone controls how
            // much of it shows: -hiddenMargin pushes everything but collapsedHeight below the
            // bottom.
            lp.height = expandedHeight
            lp.bottomMargin = -hiddenMargin
            container.layoutParams = lp
        }
        updateButtonMargin(false)
    }

    override fun onClick(v: View) {
        // Shows the album list in place of the photo grid.
        if (v == btnPhotoList) {
            recyclerviewAlbumList!!.visibility = View.VISIBLE
            recyclerviewPhotoList!!.visibility = View.GONE
            recyclerviewAlbumList!!.adapter = albumAdapter
        }
    }

    override fun initData() {
        loadDirectories()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_select_photo
    }

    /**
     * The views are looked up on every access. They are null when the fragment has no view, and
     * the !! uses then throw.
     */
    private val btnPhotoList: TextView?
        get() = view?.findViewById(R.id.btnPhotoList)
    private val recyclerviewPhotoList: SwipePopupRecyclerView?
        get() = view?.findViewById(R.id.recyclerviewPhotoList)
    private val recyclerviewAlbumList: SwipePopupRecyclerView?
        get() = view?.findViewById(R.id.recyclerviewAlbumList)

    private fun updateButtonMargin(expanded: Boolean) {
        val buttonParams = btnPhotoList!!.layoutParams as FrameLayout.LayoutParams
        if (expanded) {
            // When collapsed, the frame reaches hiddenMargin pixels below the visible area. Adding
            // expandedHeight - collapsedHeight keeps the button 15dp above the visible bottom
            // edge.
            buttonParams.bottomMargin = DisplayUtils.dpToPx(15f)
        } else {
            // 将按钮定位在可见区域的底部
            buttonParams.bottomMargin = DisplayUtils.dpToPx(15f) + expandedHeight - collapsedHeight
        }
        btnPhotoList!!.layoutParams = buttonParams
    }

    /**
     * Animates from the current margin, so it also snaps a half-dragged sheet back. expanded
     * changes at once, before the animation ends.
     */
    private fun applyExpanded(m: Boolean) {
        if (!m) {
            // collapsed -> move down to the collapsedHeight-based hiddenMargin
            animateFrameMargin(-hiddenMargin)
        } else {
            animateFrameMargin(shownMargin)
        }
        expanded = m
        updateButtonMargin(m)
    }

    private fun setFrameBottomMargin(bottomMargin: Int) {
        val lp = frameContainer!!.layoutParams as LinearLayout.LayoutParams
        lp.bottomMargin = bottomMargin
        frameContainer!!.layoutParams = lp
    }

    private fun getFrameBottomMargin(): Int {
        val lp =
            frameContainer!!.layoutParams as LinearLayout.LayoutParams
        return lp.bottomMargin
    }

    private fun animateFrameMargin(endMargin: Int) {
        // Starts from the live margin, so it begins wherever a drag left the frame.
        val anim = ValueAnimator.ofInt(getFrameBottomMargin(), endMargin)
        anim.duration = 150
        anim.addUpdateListener { animation: ValueAnimator ->

            onFrameAnimationUpdate(this, animation)
        }
        anim.start()
    }

    private fun animateHideAndClose() {
        // 动画到完全隐藏（bottomMargin = -expandedHeight），然后移除 fragment 并通知关闭
        val anim = ValueAnimator.ofInt(getFrameBottomMargin(), -expandedHeight)
        anim.duration = 150
        anim.addUpdateListener { animation: ValueAnimator ->
            onHideAnimationUpdate(this, animation)
        }
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // Finishing the animation removes the fragment through EditActivity and then calls the
            // close listener. A host that is not EditActivity throws at the cast.
            override fun onAnimationEnd(animation: Animator) {
                // remove fragment and notify
                if (activity != null) {
                    val editActivity =
                        activity as EditActivity
                    editActivity.selectBarView(null)
                    editActivity.removeFragment()
                    closeListener?.onClose()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        anim.start()
    }

    fun setElement(element: EditElement) {
        this.element = element
    }


    fun setExpanded(m: Boolean) {
        // Does nothing if the sheet is already in that state. Touch handling calls applyExpanded
        // directly so it can snap back into the same state.
        if (expanded == m) return
        applyExpanded(m)
    }

    fun setOnPhotoSelectedListener(onReplacePhotoCallback: OnPhotoSelectedListener) {
        replaceCallback = onReplacePhotoCallback
    }

    fun setOnCloseListener(listener: OnPhotoCloseListener) {
        closeListener = listener
    }

    /**
     * Called from the loader callback through the companion object.
     */
    private fun applyDirectories(directoryList: List<PhotoDirectory>) {
        directories = directoryList
        albumAdapter.setAlbumList(directoryList)
        var defaultDir: PhotoDirectory? = null
        // There is no break, so the last directory with id "ALL" wins.
        for (directory in directoryList) {
            if (TextUtils.equals("ALL", directory.id)) {
                defaultDir = directory
            }
        }
        // Falls back to the first album. An empty list leaves defaultDir null, and selectAlbum
        // then returns without changing anything.
        if (defaultDir == null) {
            if (directoryList.size > 0) {
                defaultDir = directoryList[0]
            }
        }
        selectAlbum(defaultDir)
    }

    private fun selectAlbum(currentDirectory: PhotoDirectory?) {
        if (currentDirectory == null) return
        // photos is replaced together with the adapter's data, so tap positions index the list
        // being shown.
        photos = currentDirectory.photos
        photoAdapter!!.setPhotos(photos!!)
    }


    private fun calculateLayoutSizes() {
        // Screens wider than 375dp scale 215dp by the width ratio. Example at density 3: width
        // 1440 px against 1125 px gives 1440/1125*645 = 825 px, while 1080 px wide keeps 645 px.
        val baseCollapse = DisplayUtils.dpToPx(215f)
        val screenWidth =
            DisplayUtils.getScreenWidth(app.BaseApplication.getInstance())
        collapsedHeight =
            (if (screenWidth > DisplayUtils.dpToPx(375f)) screenWidth * 1.0f / DisplayUtils.dpToPx(
                375f
            ) * baseCollapse else baseCollapse.toFloat())
                .toInt()

        // expandedHeight: screen height minus status bar, title bar, 69dp and nav bar
        expandedHeight = DisplayUtils.getScreenRealHeight(app.BaseApplication.getInstance()) -
                com.elrebex.base.util.DisplayUtils.getStatusBarHeight(
                    app.BaseApplication.getInstance()
                ) -
                app.BaseApplication.getInstance()
                    .resources.getDimensionPixelOffset(R.dimen.edit_title_bar_height) -
                DisplayUtils.dpToPx(69f) -
                DisplayUtils.getNavBarHeight(requireContext())

        shownMargin = 0 // 展开：底部贴边

        // Example: expandedHeight 2000 and collapsedHeight 645 give hiddenMargin 1355. A margin of
        // -1355 then leaves 645 px visible.
        hiddenMargin = expandedHeight - collapsedHeight
    }

    private fun handleTouchEvent(v: View?, touchEvent: MotionEvent): Boolean {
        // Returning false lets the list handle the event as well. Only moves and
        // threshold-triggered releases consume it.
        when (touchEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartY = touchEvent.rawY
                Log.d("handleTouchEvent", "ACTION_DOWN:" + touchEvent.rawY)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                Log.d("handleTouchEvent", "ACTION_DOWN:" + touchEvent.rawY)
                touchStartY = -1f
                if (expanded) {
                    // 当前可见高度（越小越像往下滑）
                    val currentVisibleHeight = expandedHeight + (getFrameBottomMargin() - shownMargin)
                    // 如果可视高度小于 collapsedHeight 则完全隐藏并关闭
                    if (currentVisibleHeight < collapsedHeight) {
                        animateHideAndClose()
                        return true
                    }
                    // 超阈值则回到 collapsed
                    if (Math.abs(getFrameBottomMargin() - shownMargin) > dragThreshold) {
                        applyExpanded(false)
                        return true
                    }
                } else {
                    // collapsed: 上拉超阈值则展开，下滑超阈值则完全隐藏
                    val movedDown = getFrameBottomMargin() - -hiddenMargin
                    if (movedDown > 0) {
                        if (movedDown > dragThreshold) {
                            applyExpanded(true)
                            return true
                        }
                    } else if (movedDown < 0) {
                        if (Math.abs(movedDown).toInt() > dragThreshold) {
                            animateHideAndClose()
                            return true
                        }
                    }
                }
                // 未超阈值则回到当前状态
                applyExpanded(expanded)
            }

            MotionEvent.ACTION_MOVE -> {
                // A move with no recorded start only records its position and is consumed.
                if (touchStartY == -1f) {
                    touchStartY = touchEvent.rawY
                    return true
                }
                val offset = touchEvent.rawY - touchStartY
                Log.d("handleTouchEvent", "ACTION_MOVE:" + touchEvent.rawY + "offset:" + offset)
                if (expanded) {
                    // 向下拖动会减小 bottomMargin
                    if (shownMargin + offset < shownMargin) {
                        setFrameBottomMargin(shownMargin)
                    } else {
                        setFrameBottomMargin(
                            (shownMargin - offset).toInt()
                        )
                    }
                } else {
                    // 向下拖动会让 bottomMargin 更负
                    if (hiddenMargin + offset < shownMargin) {
                        setFrameBottomMargin(shownMargin)
                    } else {
                        setFrameBottomMargin((-hiddenMargin - offset).toInt())
                    }
                }
                return true
            }
        }

        return false
    }

    /**
     * Only calls the listener; there is no animation and no fragment removal.
     */
    fun notifyClose() {
        closeListener?.onClose()
    }

    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        return handleTouchEvent(v, event!!)
    }

    private fun loadDirectories() {
        // Throws if the host context is not a FragmentActivity.
        AlbumLoader.loadPhotoDirectories(context as FragmentActivity, null) { directoryList -> onDirectoriesLoaded(this, directoryList) }
    }

    companion object {

        /**
         * Each animation frame writes the animated value straight into the frame's bottom margin.
         */
        private fun onFrameAnimationUpdate(fragment: EditSelectPhotoFragment, animation: ValueAnimator) {
            val value = animation.animatedValue as Int
            fragment.setFrameBottomMargin(value)
            Log.d("onAnimationUpdate", "" + value)
        }

        private fun onHideAnimationUpdate(fragment: EditSelectPhotoFragment, animation: ValueAnimator) {
            fragment.setFrameBottomMargin(animation.animatedValue as Int)
        }

        private fun onDirectoriesLoaded(fragment: EditSelectPhotoFragment, directoryList: List<PhotoDirectory>) {
            fragment.applyDirectories(directoryList)
        }
    }

}
