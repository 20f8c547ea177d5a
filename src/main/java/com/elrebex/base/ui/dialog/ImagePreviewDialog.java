/*
 * Shows a bottom-sheet pager of images taken from either a URL list or a bitmap list, with a page
 * counter, a save-to-album action and an optional report action. The static show methods set the
 * fields before the dialog is shown. setupViews then fills the adapter from the URLs when the
 * start index fits them, and from the bitmaps otherwise. The page callback keeps currentIndex in
 * step with the visible page. Save and report act on currentIndex, trying the URL list first and
 * the bitmaps second. Report exports the page to a JPEG in a per-dialog cache directory and
 * remembers its path per page in savedPaths; onDismiss clears that map and deletes the directory.
 */
package com.elrebex.base.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.R;
import com.elrebex.base.activity.FeedbackActivity;
import com.elrebex.base.adapter.ImageListAdapter;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.CacheKeyUtil;
import com.elrebex.base.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.scwang.smart.refresh.header.ClassicsHeader;

public class ImagePreviewDialog extends BaseDialogFragment implements View.OnClickListener, OnRefreshListener
{
    private TextView titleView;
    private ImageView feedbackView;

    private SmartRefreshLayout refreshLayout;
    private ViewPager2 viewPager;
    private TextView pageNumView;
    private LinearLayout saveAlbumView;
    private ImageView vipView;

    private ImageListAdapter adapter;
    private String title;
    /**
     * Only one of urls and bitmaps is expected to be set. If both are, the URLs win in setupViews,
     * saveImage and reportImage whenever currentIndex is inside the URL list.
     */
    private List<String> urls;
    private List<Bitmap> bitmaps;
    /**
     * Zero-based page index. Before showing it is the start page; after that onPageSelected keeps
     * it equal to the visible page.
     */
    private int currentIndex;
    /**
     * Defaults to true, so a dialog built without setVip hides the VIP badge and saves directly.
     */
    private boolean vip = true;
    /**
     * Random subdirectory chosen in setupViews. reportImage writes its JPEGs here and onDismiss
     * deletes it.
     */
    private String cacheDir;
    /**
     * Maps a page index to its exported file, so reporting the same page twice reuses one file
     * instead of writing another. reportImage creates it on first use.
     */
    private Map<Integer, String> savedPaths;
    private boolean allowFeedback = false;

    /**
     * Opens the feedback screen with the current page as its single attachment. A page exported
     * earlier goes straight there. A URL page is first downloaded through Glide, and a bitmap page
     * is written at once. In both cases the new path is cached under the page's index before the
     * feedback screen opens.
     */
    private void reportImage()
    {
        if (savedPaths == null)
        {
            savedPaths = new HashMap<>();
        }

        if (savedPaths.containsKey(currentIndex))
        {
            ArrayList<String> panels = new ArrayList<>();
            panels.add(savedPaths.get(currentIndex));
            FeedbackActivity.start(getActivity(), getString(R.string.report_ai_image_violations), panels);
            return;
        }

        if (urls != null && currentIndex >= 0 && currentIndex < urls.size())
        {
            String url = urls.get(currentIndex);
            if (!TextUtils.isEmpty(url))
            {
                // The load is asynchronous, so the page index is captured now and the path is
                // stored under it even if the user swipes meanwhile.
                final int index = currentIndex;
                Glide.with(getActivity()).asBitmap().load(url).into(new CustomTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                    {
                        if (resource != null)
                        {
                            // Each export gets a random file name under cacheDir, so files never
                            // collide. If the write fails, no feedback screen opens.
                            String path = cacheDir + UUID.randomUUID().toString() + ".jpg";
                            if (ImageUtil.saveBitmapToFile(resource, path, false))
                            {
                                savedPaths.put(index, path);

                                ArrayList<String> panels = new ArrayList<>();
                                panels.add(path);
                                FeedbackActivity.start(getActivity(), getString(R.string.report_ai_image_violations), panels);
                            }
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder)
                    {
                    }
                });
            }

            // Once the index lies in the URL list the bitmaps are never consulted, even when that
            // URL is empty.
            return;
        }

        if (bitmaps != null && currentIndex >= 0 && currentIndex < bitmaps.size())
        {
            Bitmap bitmap = bitmaps.get(currentIndex);
            if (bitmap != null)
            {
                String path = cacheDir + UUID.randomUUID().toString() + ".jpg";
                if (ImageUtil.saveBitmapToFile(bitmap, path, false))
                {
                    savedPaths.put(currentIndex, path);

                    ArrayList<String> panels = new ArrayList<>();
                    panels.add(path);
                    FeedbackActivity.start(getActivity(), getString(R.string.report_ai_image_violations), panels);
                }
            }
        }
    }

    /**
     * Saves the current page to the album with watermark mode NONE_MARKER. A URL page is
     * downloaded first under a loading dialog, which is dismissed on both success and failure.
     */
    private void saveImage()
    {
        if (urls != null && currentIndex >= 0 && currentIndex < urls.size())
        {
            String url = urls.get(currentIndex);
            if (!TextUtils.isEmpty(url))
            {
                // The loading dialog is dismissed when the download succeeds or fails.
                LoadingDialogUtils.showLoading(getContext(), getString(R.string.saving), 0);
                Glide.with(getActivity()).asBitmap().load(url).into(new CustomTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                    {
                        ImageUtil.saveToAlbum(getActivity(), resource, false, 100, ImageUtil.WatermarkMode.NONE_MARKER);
                        LoadingDialogUtils.dismiss();
                        ToastUtils.showToastById(R.string.image_save_album_succeed);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable)
                    {
                        LoadingDialogUtils.dismiss();
                        ToastUtils.showToastById(R.string.image_download_failed);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder)
                    {
                    }
                });
            }

            return;
        }

        // A bitmap is already in memory, so it is saved synchronously and no loading dialog is
        // needed.
        if (bitmaps != null && currentIndex >= 0 && currentIndex < bitmaps.size())
        {
            Bitmap bitmap = bitmaps.get(currentIndex);
            if (bitmap != null)
            {
                ImageUtil.saveToAlbum(getActivity(), bitmap, false, 100, ImageUtil.WatermarkMode.NONE_MARKER);
                ToastUtils.showToastById(R.string.image_save_album_succeed);
            }
        }
    }

    /**
     * Does nothing when fragmentManager is null. Otherwise it sets the fields before showDialog,
     * so setupViews finds them. The list is stored by reference, not copied, and urls is the only
     * list set.
     */
    public static void showWithUrls(FragmentManager fragmentManager, String title, List<String> urls, int currentIndex, boolean vip, boolean allowFeedback)
    {
        if (fragmentManager == null)
        {
            return;
        }

        ImagePreviewDialog imagePreviewDialog = new ImagePreviewDialog();
        imagePreviewDialog.setTitle(title);
        imagePreviewDialog.setUrls(urls);
        imagePreviewDialog.setCurrentIndex(currentIndex);
        imagePreviewDialog.setVip(vip);
        imagePreviewDialog.setAllowFeedback(allowFeedback);
        imagePreviewDialog.showDialog(fragmentManager, "");
    }

    /**
     * Same as showWithUrls, except only bitmaps is set; urls stays null, so the bitmap branches
     * apply.
     */
    public static void showWithBitmaps(FragmentManager fragmentManager, String title, List<Bitmap> bitmaps, int currentIndex, boolean vip, boolean allowFeedback)
    {
        if (fragmentManager == null)
        {
            return;
        }

        ImagePreviewDialog imagePreviewDialog = new ImagePreviewDialog();
        imagePreviewDialog.setTitle(title);
        imagePreviewDialog.setBitmaps(bitmaps);
        imagePreviewDialog.setCurrentIndex(currentIndex);
        imagePreviewDialog.setVip(vip);
        imagePreviewDialog.setAllowFeedback(allowFeedback);
        imagePreviewDialog.showDialog(fragmentManager, "");
    }

    /**
     * A pull-down on the refresh layout acts as a close gesture. The refresh is finished first so
     * the header resets, then the dialog is dismissed. The identity check ignores any other
     * layout.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout)
    {
        if (refreshLayout == this.refreshLayout)
        {
            this.refreshLayout.finishRefresh();
            this.dismissAllowingStateLoss();
        }
    }

    @Override
    public void setupViews(@NonNull View rootView, @Nullable Bundle savedInstanceState)
    {
        titleView = rootView.findViewById(R.id.txt_title);
        feedbackView = rootView.findViewById(R.id.imgv_feedback);
        refreshLayout = rootView.findViewById(R.id.srlayout_preview_refresh);
        viewPager = rootView.findViewById(R.id.vp_preview_content);
        pageNumView = rootView.findViewById(R.id.txt_page_num);
        saveAlbumView = rootView.findViewById(R.id.llayout_save_album);
        vipView = rootView.findViewById(R.id.imgv_vip);

        rootView.findViewById(R.id.imgv_takeback).setOnClickListener(this);
        saveAlbumView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);

        this.refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        this.refreshLayout.setOnRefreshListener(this);
        // Only the pull-down header is used, so loading more is turned off.
        this.refreshLayout.setEnableAutoLoadMore(false);
        this.refreshLayout.setEnableLoadMore(false);

        adapter = new ImageListAdapter();
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
        {
            @Override
            public void onPageSelected(int position)
            {
                if (pageNumView != null)
                {
                    // The count falls back to 1 when neither list is set.
                    int count = 1;
                    if (urls != null)
                    {
                        count = urls.size();
                    }
                    else if (bitmaps != null)
                    {
                        count = bitmaps.size();
                    }

                    // Example: with 5 URLs and position 2, the counter reads "3/5".
                    pageNumView.setText(String.format("%s/%s", position + 1, count));
                }

                // Save and report read currentIndex, so it must follow the visible page.
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });

        if (!TextUtils.isEmpty(title))
        {
            titleView.setText(title);
        }

        feedbackView.setVisibility(allowFeedback ? View.VISIBLE : View.GONE);

        // Each view setup picks a fresh random subdirectory for exported report files.
        cacheDir = CacheKeyUtil.getSubDirectory(UUID.randomUUID().toString());
        // The adapter gets data only when currentIndex lies within the chosen list; an
        // out-of-range index leaves the pager empty. The jump to the start page is not animated.
        if ((urls != null) && (currentIndex >= 0 && currentIndex < urls.size()))
        {
            adapter.setUrls(urls);
            viewPager.setCurrentItem(currentIndex, false);
        }
        else if ((bitmaps != null) && (currentIndex >= 0 && currentIndex < bitmaps.size()))
        {
            adapter.setBitmaps(bitmaps);
            viewPager.setCurrentItem(currentIndex, false);
        }

        // The badge shows only for non-VIP users, who are sent to the VIP page when they tap save.
        vipView.setVisibility(vip ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        if (R.id.imgv_takeback == viewId)
        {
            dismissAllowingStateLoss();
        }
        else if (R.id.llayout_save_album == viewId)
        {
            // Non-VIP users are sent to the VIP page instead of saving.
            if (!vip)
            {
                NavigationUtils.openVipDefault(getActivity(), "unknown");
                return;
            }

            // When storage permission is needed, it is requested and this tap returns without
            // saving.
            if (PermissionUtil.needsStoragePermission())
            {
                PermissionUtil.requestStoragePermission(getActivity(), 10170);
                return;
            }
            saveImage();
        }
        else if (R.id.imgv_feedback == viewId)
        {
            // The feedback button is hidden when feedback is off, and this check also blocks the
            // action itself.
            if (!allowFeedback)
            {
                return;
            }

            reportImage();
        }
    }

    /**
     * The map is cleared and the directory deleted together, so no cached path outlives its file.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if (savedPaths != null)
        {
            savedPaths.clear();
        }
        FileUtils.deletePath(cacheDir);
    }

    @Override
    public int getGravity()
    {
        return Gravity.BOTTOM;
    }

    @Override
    public int getDialogHeight()
    {
        // Example: a 2400 px screen gives 2160 px, with the fraction truncated.
        return (int) (DisplayUtils.getScreenHeight(getContext()) * 0.9f);
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.dialog_image_preview;
    }

    @Override
    public int getStyleRes()
    {
        return R.style.BottomDialogStyle;
    }

    public void setAllowFeedback(boolean allowFeedback)
    {
        this.allowFeedback = allowFeedback;
    }

    public void setBitmaps(List<Bitmap> bitmaps)
    {
        this.bitmaps = bitmaps;
    }

    public void setCurrentIndex(int currentIndex)
    {
        this.currentIndex = currentIndex;
    }

    public void setUrls(List<String> urls)
    {
        this.urls = urls;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setVip(boolean vip)
    {
        this.vip = vip;
    }
}
