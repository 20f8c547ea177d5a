/*
 * Fills one page of the onboarding guide, chosen by pageIndex. Pages 1 and 2 show the
 * auto-scrolling list with a background bitmap, tilted 30 degrees on page 1 and level on page 2,
 * and hide the slider; pages 3 and 4 hide the list and show a before/after slider with two images
 * sized to the screen. setPageIndex and setViewPager must be called before initView, which reads
 * both, and any other page index leaves the layout's default visibility and texts.
 */
package com.elrebex.base.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elrebex.base.R;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.ui.BeforeAfterSlider;
import com.elrebex.base.ui.recyclerView.AutoScrollRecycleView;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.DisplayUtils;

public class GuideFragment extends BaseFragment
{
    private AutoScrollRecycleView autoScrollRecyclerView;
    private TextView descText1;
    private TextView descText2;
    public BeforeAfterSlider beforeAfterSlider;
    /**
     * Page to build, from 1 to 4; only read in initView.
     */
    private int pageIndex;
    /**
     * Pager hosting the guide pages, handed to the scrolling list; null if setViewPager was not
     * called before initView.
     */
    private ViewPager viewPager;

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_guide;
    }

    @Override
    public void initView()
    {
        super.initView();

        autoScrollRecyclerView = rootView.findViewById(R.id.autoScrollRecycleView);
        descText1 = rootView.findViewById(R.id.txt_desc1);
        descText2 = rootView.findViewById(R.id.txt_desc2);
        beforeAfterSlider = rootView.findViewById(R.id.before_after_slider_id);

        // init runs before the scroll settings, and the list is set up and bound to the pager even
        // on pages 3 and 4, where it is then hidden.
        autoScrollRecyclerView.init();
        autoScrollRecyclerView.setAutoScrollable(true);
        autoScrollRecyclerView.setMaxFlingVelocity(0);
        autoScrollRecyclerView.setTouchScrollable(true);
        autoScrollRecyclerView.setMillsecondsPreInch(20);
        autoScrollRecyclerView.bindViewPager(viewPager);

        switch (pageIndex)
        {
            case 1:
                autoScrollRecyclerView.setVisibility(View.VISIBLE);
                beforeAfterSlider.setVisibility(View.GONE);
                autoScrollRecyclerView.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg_guide_1));
                autoScrollRecyclerView.setRotation(30);
                descText1.setText(getText(R.string.guide_page_one_desc1));
                descText2.setText(getText(R.string.guide_page_one_desc2));
                break;
            case 2:
                autoScrollRecyclerView.setVisibility(View.VISIBLE);
                beforeAfterSlider.setVisibility(View.GONE);
                autoScrollRecyclerView.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg_guide_2));
                autoScrollRecyclerView.setRotation(0);
                descText1.setText(getText(R.string.guide_page_two_desc1));
                descText2.setText(getText(R.string.guide_page_two_desc2));
                break;
            case 3:
                autoScrollRecyclerView.setVisibility(View.GONE);
                beforeAfterSlider.setVisibility(View.VISIBLE);
                beforeAfterSlider.setSliderThumb(getContext().getDrawable(R.drawable.ic_compare_cursor));
                // The images get the full display width and the display height less the space kept
                // for the description texts, e.g. a 1080x2340 display with a 600px description
                // area gives 1080x1740. Both images are given the same target size.
                int chartHeight = DisplayUtils.getDisplayHeight(getContext()) - getResources().getDimensionPixelSize(R.dimen.guide_desc_height);
                int chartWidth = DisplayUtils.getDisplayWidth(getContext());
                Bitmap afterImage = ImageUtil.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cut_after), chartWidth, chartHeight);
                beforeAfterSlider.setAfterImage(afterImage);
                Bitmap beforeImage = ImageUtil.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cut_befor), chartWidth, chartHeight);
                beforeAfterSlider.setBeforeImage(beforeImage);
                descText1.setText(getText(R.string.guide_page_three_desc1));
                descText2.setText(getText(R.string.guide_page_three_desc2));
                break;
            case 4:
                autoScrollRecyclerView.setVisibility(View.GONE);
                beforeAfterSlider.setVisibility(View.VISIBLE);
                beforeAfterSlider.setSliderThumb(getContext().getDrawable(R.drawable.ic_compare_cursor));
                // Reuses the locals declared in the page 3 case, which share the switch block's
                // scope; here they are only reassigned.
                chartHeight = DisplayUtils.getDisplayHeight(getContext()) - getResources().getDimensionPixelSize(R.dimen.guide_desc_height);
                chartWidth = DisplayUtils.getDisplayWidth(getContext());
                afterImage = ImageUtil.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.painting_after), chartWidth, chartHeight);
                beforeAfterSlider.setAfterImage(afterImage);
                beforeImage = ImageUtil.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.painting_before), chartWidth, chartHeight);
                beforeAfterSlider.setBeforeImage(beforeImage);
                descText1.setText(getText(R.string.guide_page_four_desc1));
                descText2.setText(getText(R.string.guide_page_four_desc2));
                break;
        }
    }

    @Override
    public void initData()
    {
        super.initData();
    }

    public void setPageIndex(int pageIndex)
    {
        // Read only by initView, so a later change does not rebuild the page.
        this.pageIndex = pageIndex;
    }

    public void setViewPager(ViewPager viewPager)
    {
        // Must be set before initView, which binds this pager to the scrolling list.
        this.viewPager = viewPager;
    }

}
