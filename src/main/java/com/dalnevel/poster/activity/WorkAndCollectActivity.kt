/*
 * Shows two TemplateFragment pages, works and collection, in a ViewPager, with two text tabs kept
 * in step with the current page. onCreate creates both fragments before setupViewPager runs,
 * because addFragments dereferences them with !!. It then reads the launch intent to choose the
 * starting tab. When a design id is present, it asks the works fragment to scroll to that design
 * and shows an options popup if notifications are disabled. Tab clicks require a logged-in user,
 * while swipes reach the same selectTab path through onPageSelected.
 */
package com.dalnevel.poster.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dalnevel.poster.R
import com.dalnevel.poster.fragment.TemplateFragment
import com.dalnevel.poster.util.StatusBarUtil
import com.dalnevel.poster.util.ToastUtil
import com.dalnevel.poster.ui.popupWindow.OptionsPopupWindow
import com.dalnevel.poster.user.UserCache
import kotlinx.android.synthetic.main.activity_layout_works_collection.*

class WorkAndCollectActivity : BaseFragmentActivity(), View.OnClickListener, ViewPager.OnPageChangeListener {

    private var worksFragment: TemplateFragment? = null
    private var collectFragment: TemplateFragment? = null

    // Page order is fixed: index 0 is works and index 1 is collection, and getItem, selectTab and
    // onPageSelected all rely on this.
    private val fragments = ArrayList<Fragment>()

    // Must run only after worksFragment and collectFragment are assigned, since addFragments adds
    // both with !!.
    private fun setupViewPager() {
        addFragments()
        viewPager.run {
            adapter = ViewPagerAdapter(supportFragmentManager)
        }
    }

    private fun addFragments() {
        fragments.run {
            add(worksFragment!!)
            add(collectFragment!!)
        }
    }

    private fun showPopup() {
        val popupWindow = OptionsPopupWindow(this)
        popupWindow.show(viewPager)
    }

    // Maps a TemplateFragment pager type to a tab highlight and page index; a value that matches
    // neither type changes nothing. The work is posted to the pager's message queue, so it runs
    // after the current callback returns, including when called from onCreate.
    private fun selectTab(page: Int) {
        viewPager.post {
            if (page == TemplateFragment.pagerWorksType) {
                tvCollect.isSelected = false
                tvWorks.isSelected = true
                viewPager.currentItem = 0
            }
            if (page == TemplateFragment.pagerCollectionType) {
                tvCollect.isSelected = true
                tvWorks.isSelected = false
                viewPager.currentItem = 1
            }
        }
    }

    // Both tabs need a logged-in user; otherwise a toast is shown, the login screen opens, and the
    // current tab stays as it is.
    override fun onClick(view: View?) {
        if (view == tvCollect) {
            if (!UserCache.getInstance().isUserLogin) {
                ToastUtil.showToast("请先登录")
                LoginActivity.start(context = this)
                return
            }
            selectTab(TemplateFragment.pagerCollectionType)
        }
        if (view == tvWorks) {
            if (!UserCache.getInstance().isUserLogin) {
                ToastUtil.showToast("请先登录")
                LoginActivity.start(context = this)
                return
            }
            selectTab(TemplateFragment.pagerWorksType)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_layout_works_collection)
        StatusBarUtil.setupStatusBar(this)
        ivBack.setOnClickListener {
            finish()
        }
        worksFragment = TemplateFragment()
        collectFragment = TemplateFragment()
        tvCollect.setOnClickListener(this)
        tvWorks.setOnClickListener(this)
        viewPager.addOnPageChangeListener(this)
        setupViewPager()
        // The page extra defaults to 0 and designId to -1, which means no design; startWithPage
        // never sets designId, so that path skips the scroll and the popup.
        intent?.run {
            val page = getIntExtra("page", 0)
            val designId = getLongExtra("designId", -1)
            selectTab(page)
            if (designId != -1L) {
                worksFragment?.scrollToDesign(designId)
                // Posted so the notification check and the popup run after onCreate has finished
                // setting up the views.
                viewPager.post {
                    val isOpenNotification = NotificationManagerCompat.from(this@WorkAndCollectActivity)
                        .areNotificationsEnabled()
                    if (!isOpenNotification) {
                        showPopup()
                    }
                }
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    // Keeps the tab highlight in step with swipes; selectTab then sets currentItem to the page
    // that is already current.
    override fun onPageSelected(position: Int) {
        if (position == 0) {
            selectTab(TemplateFragment.pagerWorksType)
        } else {
            selectTab(TemplateFragment.pagerCollectionType)
        }
    }

    // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is moved to resumed;
    // getItem returns the instances created in onCreate rather than new ones.
    inner class ViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(
        fm,
        BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {
        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Sets each fragment's pager type from its position: position 0 gets the works type and
         * any other position gets the collection type.
         */
        override fun getItem(position: Int): Fragment {
            val fragment = fragments[position] as TemplateFragment
            if (position == 0) {
                fragment.setPagerType(TemplateFragment.pagerWorksType)
            } else {
                fragment.setPagerType(TemplateFragment.pagerCollectionType)
            }
            return fragment
        }
    }

    companion object Launcher {
        fun startWithPage(context: Context, page: Int) {
            val intent = Intent(context, WorkAndCollectActivity::class.java)
            intent.putExtra("page", page)
            context.startActivity(intent)
        }

        /**
         * Always opens on the works page, because onCreate sends the scroll request only to the
         * works fragment.
         */
        fun startWithDesign(context: Context, designId: Long) {
            val intent = Intent(context, WorkAndCollectActivity::class.java)
            intent.putExtra("page", TemplateFragment.pagerWorksType)
            intent.putExtra("designId", designId)
            context.startActivity(intent)
        }
    }
}
