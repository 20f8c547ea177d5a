/*
 * A bottom-sheet popup for choosing an image or a background, with three tabs: a color palette
 * with a horizontally paged texture strip (tab 0), device albums (tab 1), and a server gallery
 * with a tag list (tab 2). A single static instance is made by show(), and showAt records mode
 * before showTab picks the starting tab and header views. Requests go through RequestHelper with
 * this object as callback, and onResponse/onFailure tell them apart by comparing the call against
 * the stored request fields. Item-touch listener classes read mode and tabIndex to either hand a
 * photo to PhotoSelectListener and dismiss, or record a background pick for
 * BackgroundSelectListener that the confirm button later re-sends.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.AlbumListAdapter;
import com.elrebex.base.adapter.ColorListAdapter;
import com.elrebex.base.adapter.GalleryListAdapter;
import com.elrebex.base.adapter.NetPhotoTagListAdapter;
import com.elrebex.base.adapter.SelectPhotoListAdapter;
import com.elrebex.base.adapter.TextureListAdapter;
import com.elrebex.base.adapter.WallpaperMoreListAdapter;
import com.elrebex.base.adapter.WallpaperTagListAdapter;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.EditWallpaperTag;
import com.elrebex.base.model.NetPhotoTag;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.GalleryModel;
import com.elrebex.base.response.TextureModel;
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.BaseApplication;
import app.PathConfig;
import album.AlbumLoader;
import album.MediaItem;
import album.PhotoDirectory;
import app.network.ApiManager;
import app.network.RequestHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择照片弹窗
 */
public class SelectPhotoPopupWindow extends BottomSheetPopup implements View.OnClickListener, RequestHelper.RequestCallback, PopupWindow.OnDismissListener {
    /**
     * The one shared popup: show() replaces it, while dismissInstance and onDismiss set it back to
     * null.
     */
    private static SelectPhotoPopupWindow sInstance;
    // 选图
    public boolean applyOriginal;
    private final String defaultAlbumDir = "DCIM";
    /**
     * The album, texture and gallery adapters are built once per popup and kept across tab
     * switches; albumAdapter is attached to photoRecyclerView only while the album list is shown.
     */
    private final AlbumListAdapter albumAdapter = new AlbumListAdapter();
    private final TextureListAdapter textureAdapter = new TextureListAdapter();
    private final GalleryListAdapter galleryAdapter = new GalleryListAdapter();
    /**
     * Set by showAt from its position argument. The click listeners branch on it: 0 delivers
     * photos to PhotoSelectListener, 1 records background picks, 2 delivers local album photos,
     * and 3 opens the color tab with the texture strip and tab bar hidden.
     */
    public int mode;
    /**
     * These fields are matched by identity in the callbacks, so each must hold the most recently
     * sent call of its kind. switchTab also uses null checks on some of them to decide whether a
     * first request or setup is still needed.
     */
    private retrofit2.Call<BaseResponse<GalleryModel>> galleryRequest;
    private retrofit2.Call<BaseListResponse<TextureModel>> textureRequest;
    private retrofit2.Call<BaseListResponse<EditWallpaperTag>> wallpaperTagRequest;
    private retrofit2.Call<BaseListResponse<GalleryModel.ListBean>> wallpaperRequest;
    private retrofit2.Call<BaseListResponse<NetPhotoTag>> netPhotoTagRequest;
    private retrofit2.Call<BaseListResponse<GalleryModel.ListBean>> netPhotoRequest;
    /**
     * 0 is the color tab, 1 the album tab and 2 the gallery tab; switchTab, isDragToExpandEnabled,
     * updateBottomMargin and the item click handlers all read it.
     */
    private int tabIndex; // 当前选择的分栏
    private CloseListener closeListener;    // 关闭监听器
    private PhotoSelectListener photoSelectListener; // 选择照片监听器
    private BackgroundSelectListener backgroundListener; // 背景改变监听器（在列表中的选择）
    private PopupWindow.OnDismissListener dismissListener;
    private List<MediaItem> photoList;
    private List<PhotoDirectory> albumList;
    /**
     * Stays -1 until notifySelected runs. The calls in this class pass 0 for a palette color, 1
     * for a local path, 2 for a remote gallery URL and 3 for a texture.
     */
    private int selectedType = -1;    // 选择的背景类型
    private int colorIndex;
    private String selectedPath;
    private String selectedImgUrl;
    private String selectedUrl;
    /**
     * Category currently listed, shared by the wallpaper and network-photo lists; their responses
     * stamp it onto every returned image.
     */
    private Long photoCategoryId = 0L;  // 当前选中标签
    /**
     * Page of the tag-based list. Load-more increments it before requesting, a success replaces it
     * with the server's page number, and a failure steps it back.
     */
    private int pageNum = 1;
    /**
     * Mirrors the load-more flag set on wallpaperRefreshLayout after each tag-based page arrives.
     */
    private boolean hasMore = false;
    /**
     * When it is non-zero as a tag list arrives, it overrides the first tag as the starting
     * category and is then reset to 0.
     */
    private Long pendingCategoryId = 0L;
    // 图库分页
    private int texturePage = 1;
    /**
     * Page size sent with gallery requests. The load-more decision in onResponse uses the pageSize
     * the server returns, not this value.
     */
    private int texturePageSize = 50;
    // 纹理分页
    private int wallpaperPage = 1;
    /**
     * Page size sent with texture requests; with 30 per page and a total of 70, page 2 (60 items)
     * still enables load-more and page 3 (90) disables it.
     */
    private int wallpaperPageSize = 30;
    /**
     * Returned by isDismissOnTouchOutside.
     */
    public boolean touchDismissEnabled = true;
    public boolean limitSingle;
    private boolean cropEnabled;

    public SelectPhotoPopupWindow(Context context) {
        super(context);
    }

    /**
     * The selection is stored only while a background listener is registered, so without one the
     * fields read by the confirm button keep their previous values. The listener always gets
     * isConfirm false here; the confirm button re-sends the stored values with true.
     */
    private void notifySelected(int type, String url, String path, int colorIndex, String imgUrl) {
        if (backgroundListener == null) {
            return;
        }
        this.selectedType = type;
        this.selectedUrl = url;
        this.selectedPath = path;
        this.colorIndex = colorIndex;
        this.selectedImgUrl = imgUrl;
        backgroundListener.onSelectBackground(false, type, url, path, colorIndex, imgUrl);
    }

    /**
     * The static reference is cleared only when the instance is currently showing; a hidden
     * instance stays referenced.
     */
    public static void dismissInstance() {
        if (sInstance != null && sInstance.isShowing()) {
            sInstance.dismiss();
            sInstance = null;
        }
    }

    /**
     * Mode 0 asks for gallery type 1 and every other mode for type 2. For example, mode 1 on
     * texturePage 2 calls listPhotosByType(2, 2, 50).
     */
    private void requestGalleryPage() {
        int galleryType = mode == 0 ? 1 : 2;
        galleryRequest = ApiManager.getInstance().getApiService()
                .listPhotosByType(galleryType, texturePage, texturePageSize);
        RequestHelper.request(galleryRequest, this);
    }

    /**
     * Always sent with the fixed arguments 0 and 100; the response handler then loads photos for
     * the chosen category.
     */
    private void requestNetPhotoTags() {
        netPhotoTagRequest = ApiManager.getInstance().getApiService()
                .listPhotoCategories(0, 100);
        RequestHelper.request(netPhotoTagRequest, this);
    }

    /**
     * Uses a fixed page size of 50. The response fills wallpaperMoreAdapter, the same adapter used
     * by requestWallpapers.
     */
    private void requestNetPhotos(Long categoryId, int page) {
        netPhotoRequest = ApiManager.getInstance().getApiService()
                .listPhotosByCategory(categoryId, page, 50);
        RequestHelper.request(netPhotoRequest, this);
    }

    /**
     * Paged by wallpaperPage and wallpaperPageSize, not by the gallery counters.
     */
    private void requestTexturePage() {
        textureRequest = ApiManager.getInstance().getApiService()
                .listVeinTextures(wallpaperPage, wallpaperPageSize);
        RequestHelper.request(textureRequest, this);
    }

    /**
     * Sent only in mode 1 from switchTab, or again after a failure reset the field to null.
     */
    private void requestWallpaperTags() {
        wallpaperTagRequest = ApiManager.getInstance().getApiService()
                .listWallpaperTags(0, 100);
        RequestHelper.request(wallpaperTagRequest, this);
    }

    /**
     * Uses a fixed page size of 50. The shared wallpaperMoreAdapter receives the result, replacing
     * it on page 1 and appending otherwise.
     */
    private void requestWallpapers(Long categoryId, int page) {
        wallpaperRequest = ApiManager.getInstance().getApiService()
                .listWallpaperPhotos(categoryId, page, 50);
        RequestHelper.request(wallpaperRequest, this);
    }

    /**
     * Callback from AlbumLoader. It picks the directory named "ALL", where a later match replaces
     * an earlier one, else the first directory. An empty list leaves defaultAlbum null, so
     * showAlbum shows nothing.
     */
    private void onAlbumsLoaded(List<PhotoDirectory> directories) {
        albumList = directories;
        albumAdapter.setAlbumList(directories);
        PhotoDirectory defaultAlbum = null;
        for (PhotoDirectory directory : directories) {
            if (TextUtils.equals("ALL", directory.getName())) {
                defaultAlbum = directory;
            }
        }
        if (defaultAlbum == null && directories.size() > 0) {
            defaultAlbum = directories.get(0);
        }
        showAlbum(defaultAlbum);
    }

    /**
     * photoList must stay in step with selectPhotoAdapter, because PhotoItemClickListener indexes
     * photoList by the adapter position of the tapped item.
     */
    private void showAlbum(PhotoDirectory directory) {
        if (directory == null) {
            return;
        }
        photoList = directory.getPhotos();
        selectPhotoAdapter.setPhotos(photoList);
    }

    /**
     * Undoes showError by hiding the empty page and showing the photo grid again.
     */
    private void showContent() {
        emptyPageView.setVisibility(View.GONE);
        photoRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Both tag setters reuse wallpaperTagRecyclerView with a new adapter and add a touch listener
     * of their own kind, which reads the adapter field matching that kind.
     */
    private void setNetPhotoTags(List<NetPhotoTag> tags) {
        netPhotoTagAdapter = new NetPhotoTagListAdapter(tags);
        wallpaperTagRecyclerView.setAdapter(netPhotoTagAdapter);
        wallpaperTagRecyclerView.addOnItemTouchListener(new NetPhotoTagItemClickListener(wallpaperTagRecyclerView));
    }

    private void setWallpaperTags(List<EditWallpaperTag> tags) {
        wallpaperTagAdapter = new WallpaperTagListAdapter(tags);
        wallpaperTagRecyclerView.setAdapter(wallpaperTagAdapter);
        wallpaperTagRecyclerView.addOnItemTouchListener(new WallpaperTagItemClickListener(wallpaperTagRecyclerView));
    }

    /**
     * The page is advanced before the request; onResponse then replaces or appends items depending
     * on the page number the server reports.
     */
    private void onGalleryLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        texturePage++;
        requestGalleryPage();
    }

    /**
     * Mode 1 pages wallpapers and mode 0 pages network photos, both in photoCategoryId; other
     * modes advance pageNum without sending a request.
     */
    private void onNetPhotoLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        pageNum++;
        if (mode == 1) {
            requestWallpapers(photoCategoryId, pageNum);
        } else if (mode == 0) {
            requestNetPhotos(photoCategoryId, pageNum);
        }
    }

    /**
     * Pages the horizontal texture strip; the response appends to textureAdapter after page 1.
     */
    private void onTextureLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        wallpaperPage++;
        requestTexturePage();
    }

    /**
     * Runs posted to colorRecyclerView's queue: it re-applies colorIndex to the palette and clears
     * the highlights in the three image lists.
     */
    private void refreshAdapters() {
        colorAdapter.setSelectedColor(colorIndex);
        galleryAdapter.clearSelection();
        selectPhotoAdapter.clearSelection();
        wallpaperMoreAdapter.clearSelection();
    }

    /**
     * Maps the showAt position to a tab: 0 and 2 open albums, 1 and 3 open colors. Each case calls
     * switchTab first, so the visibility changes below override the ones switchTab made.
     */
    private void showTab(int position) {
        switch (position) {
            case 0: {
                switchTab(1);
                colorTab.setVisibility(View.GONE);
                topBarView.setVisibility(View.VISIBLE);
                backgroundTitleLayout.setVisibility(View.GONE);
                selectPhotoTitleView.setVisibility(View.GONE);
                break;
            }
            case 1: {
                switchTab(0);
                colorTab.setVisibility(View.VISIBLE);
                topBarView.setVisibility(View.GONE);
                backgroundTitleLayout.setVisibility(View.VISIBLE);
                selectPhotoTitleView.setVisibility(View.GONE);
                break;
            }
            case 2: {
                switchTab(1);
                topBarView.setVisibility(View.GONE);
                backgroundTitleLayout.setVisibility(View.GONE);
                selectPhotoTitleView.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                // By this point mode is already 3, so switchTab hid the texture strip; the tab
                // views are hidden as well, so the user cannot leave the color view.
                switchTab(0);
                topBarView.setVisibility(View.GONE);
                backgroundTitleLayout.setVisibility(View.VISIBLE);
                selectPhotoTitleView.setVisibility(View.GONE);
                colorTab.setVisibility(View.GONE);
                galleryTab.setVisibility(View.GONE);
                albumTab.setVisibility(View.GONE);
                textureLayout.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * isError chooses how emptyPageView presents itself. The list is hidden, and the action button
     * is wired to handlers that both re-request the current gallery page.
     */
    private void showError(boolean isError) {
        emptyPageView.setIsError(isError);
        emptyPageView.setVisibility(View.VISIBLE);
        photoRecyclerView.setVisibility(View.GONE);
        emptyPageView.setOnActionButtonClickListener(this::onRetryClick);
        emptyPageView.setOnActionButtonClickListener(this::onRetryClickAlt);
    }

    // ================================================================
    // 静态方法
    // ================================================================
    public static void show(View parent, int mode) {
        // Any showing instance is dismissed first, so at most one popup from this path is on
        // screen.
        dismissInstance();
        sInstance = new SelectPhotoPopupWindow(parent.getContext());
        sInstance.showAt(parent, mode);
    }

    /**
     * May return null before show() or after a dismissal.
     */
    public static SelectPhotoPopupWindow getInstance() {
        return sInstance;
    }

    // ================================================================
    // BottomSheetPopup 方法实现
    // ================================================================

    @Override
    protected View createContentView() {
        // Inflated with container as the parent for layout params but not attached; the base class
        // receives the returned view.
        return LayoutInflater.from(context).inflate(R.layout.popup_select_photo, container, false);
    }

    @Override
    public int getPeekHeight() {
        // The collapsed sheet is 305dp tall; onExpandedChanged and resetContentHeight derive
        // positions from this value.
        return DisplayUtils.dpToPx(305);
    }

    @Override
    public int getFullHeight() {
        // Expanded height is the screen minus status bar, navigation bar and the edit title bar.
        // For example, 2400 - 80 - 130 - 150 = 2040 px.
        return DisplayUtils.getScreenHeight(BaseApplication.getInstance()) - DisplayUtils.getStatusBarHeight(BaseApplication.getInstance())
                - DisplayUtils.getNavigationBarHeight(BaseApplication.getInstance())
                - BaseApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.edit_title_bar_height);
    }

    @Override
    protected List<RecyclerView> getRecyclerViews() {
        // Only the photo grid is reported to the base class, even though other lists exist in the
        // layout.
        List<RecyclerView> list = new ArrayList<>();
        list.add(photoRecyclerView);
        return list;
    }

    @Override
    protected RecyclerView getScrollableView() {
        return photoRecyclerView;
    }

    /**
     * Lets callers turn off outside-touch dismissal through touchDismissEnabled.
     */
    @Override
    protected boolean isDismissOnTouchOutside() {
        return touchDismissEnabled;
    }

    // ================================================================
    // 内部视图引用
    // ================================================================

    /**
     * 初始化内容视图
     */
    @Override
    protected void setupContent() {
        // setOnDismissListener is overridden to store the caller's listener, so the super call is
        // what registers this object as the real PopupWindow listener; onDismiss then forwards to
        // the caller and clears the static instance.
        super.setOnDismissListener(this);
        setBackgroundDrawable(new BitmapDrawable());

        // 初始配置
        confirmPhotoImageView = container.findViewById(R.id.ivPhotoConfirm);
        // Every view field is assigned here, so each method that touches views relies on this
        // method having run.
        dismissImageView = container.findViewById(R.id.ivDismiss);
        searchImageView = container.findViewById(R.id.ivSearch);
        selectPhotoTitleView = container.findViewById(R.id.conSelectPhotoTitle);
        photoRefreshLayout = container.findViewById(R.id.smartRefreshLayout);
        wallpaperRefreshLayout = container.findViewById(R.id.wallpaperSmartRefreshLayout);
        backgroundTitleLayout = container.findViewById(R.id.conSelectBackgroundTitle);
        wallpaperListLayout = container.findViewById(R.id.wallpaperListLayout);
        photoListLayout = container.findViewById(R.id.framePhotoListLayout);
        bgDismissImageView = container.findViewById(R.id.ivBgDismiss);
        confirmImageView = container.findViewById(R.id.ivConfirm);
        topBarView = container.findViewById(R.id.include_select_photo_top_bar);
        galleryTabLabel = container.findViewById(R.id.tvPhotoGallery);
        albumTabLabel = container.findViewById(R.id.tvPhotoAlbum);
        textureRecyclerView = container.findViewById(R.id.rvTexture);
        textureLayout = container.findViewById(R.id.frameTexture);
        textureRecyclerView.addOnItemTouchListener(new TextureItemClickListener(textureRecyclerView));
        // 1.5dp spacing is shared by the texture strip and the color grid.
        int decorSize = DisplayUtils.dpToPx(1.5f);
        textureRecyclerView.addItemDecoration(new RecyclerViewItemDecoration(decorSize, 0, decorSize, decorSize * 2));
        emptyPageView = container.findViewById(R.id.emptyPageView);

        // 初始化关键视图
        colorRecyclerView = container.findViewById(R.id.rvColorList);
        // The color adapter is attached later, in switchTab's one-time tab-0 setup.
        colorListLayout = container.findViewById(R.id.frameColorList);
        colorRecyclerView.addOnItemTouchListener(new ColorItemClickListener(colorRecyclerView));
        colorRecyclerView.addItemDecoration(new RecyclerViewItemDecoration(decorSize, 0, decorSize, decorSize * 2));
        albumTab = container.findViewById(R.id.tvAlbum);
        albumTab.setOnClickListener(this);
        galleryTab = container.findViewById(R.id.tvGallery);
        galleryTab.setOnClickListener(this);
        colorTab = container.findViewById(R.id.tvColor);
        colorTab.setOnClickListener(this);
        photoListButton = container.findViewById(R.id.btnPhotoList);
        photoListButton.setOnClickListener(this);
        searchImageView.setOnClickListener(this);

        dismissImageView.setOnClickListener(this);
        confirmPhotoImageView.setOnClickListener(this);

        // Colors come from PathConfig.lightPalette; the adapter's getColorAt turns a tapped
        // position into the value stored as colorIndex.
        colorAdapter = new ColorListAdapter(context, PathConfig.lightPalette);

        // The tag list starts with only a vertical layout manager; an adapter and click listener
        // are added when tag data arrives.
        wallpaperTagRecyclerView = container.findViewById(R.id.rvWallpaperTagList);
        LinearLayoutManager tagLayoutManager = new LinearLayoutManager(context);
        wallpaperTagRecyclerView.setLayoutManager(tagLayoutManager);
        // These views pass touches to the popup's own OnTouchListener, inherited from
        // BottomSheetPopup.
        wallpaperTagRecyclerView.setOnTouchListener(this);
        photoRecyclerView = container.findViewById(R.id.recyclerviewPhotoList);
        // The photo grid starts at 4 columns; the photo-list button switches it to a linear album
        // list and album taps restore the grid.
        GridLayoutManager photoLayoutManager = new GridLayoutManager(context, 4);
        photoRecyclerView.setLayoutManager(photoLayoutManager);
        selectPhotoAdapter = new SelectPhotoListAdapter();
        photoRecyclerView.setAdapter(selectPhotoAdapter);
        photoRecyclerView.addItemDecoration(new RecyclerViewItemDecoration(0, 0, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8)));
        // Both listeners watch the same RecyclerView. Each checks whether albumAdapter is
        // attached, so only one of them acts on a given tap.
        photoRecyclerView.addOnItemTouchListener(new PhotoItemClickListener(photoRecyclerView));
        photoRecyclerView.addOnItemTouchListener(new AlbumItemClickListener(photoRecyclerView));
        photoRecyclerView.setOnTouchListener(this);
        backgroundTitleLayout.setOnTouchListener(this);
        colorTab.setOnTouchListener(this);
        galleryTab.setOnTouchListener(this);
        albumTab.setOnTouchListener(this);
        selectPhotoTitleView.setOnTouchListener(this);

        wallpaperRecyclerView = container.findViewById(R.id.rvWallpaperList);
        // Gallery and tag results show here in 3 columns, which is the divisor
        // isDragToExpandEnabled uses for this list.
        GridLayoutManager wallpaperListLayoutManager = new GridLayoutManager(context, 3);
        wallpaperRecyclerView.setLayoutManager(wallpaperListLayoutManager);
        wallpaperMoreAdapter = new WallpaperMoreListAdapter();
        wallpaperRecyclerView.setAdapter(wallpaperMoreAdapter);
        wallpaperRecyclerView.addItemDecoration(new RecyclerViewItemDecoration(0, 0, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8)));
        wallpaperRecyclerView.addOnItemTouchListener(new WallpaperMoreItemClickListener(wallpaperRecyclerView));
        wallpaperRecyclerView.setOnTouchListener(this);
        // Load-more stays off until a gallery response shows there are more pages; refresh is
        // never enabled.
        photoRefreshLayout.setEnableLoadMore(false);
        photoRefreshLayout.setEnableRefresh(false);
        photoRefreshLayout.setOnLoadMoreListener(this::onGalleryLoadMore);
        wallpaperRefreshLayout.setEnableLoadMore(false);
        wallpaperRefreshLayout.setEnableRefresh(false);
        // Load-more on this layout pages the tag-based lists, and switchTab enables it when the
        // gallery tab opens.
        wallpaperRefreshLayout.setOnLoadMoreListener(this::onNetPhotoLoadMore);
        bgDismissImageView.setOnClickListener(this);
        confirmImageView.setOnClickListener(this);
        galleryTabLabel.setOnClickListener(this);
        albumTabLabel.setOnClickListener(this);

        // Texture paging is horizontal; load-more stays on until a response or failure turns it
        // off.
        textureRefreshLayout = container.findViewById(R.id.textureRefreshLayout);
        textureRefreshLayout.setEnableRefresh(false);
        textureRefreshLayout.setOnLoadMoreListener(this::onTextureLoadMore);
    }

    /**
     * The sheet can always be dragged; isDragToExpandEnabled decides whether dragging may expand
     * it.
     */
    @Override
    protected boolean isDragEnabled() {
        return true;
    }

    @Override
    protected boolean isDragToExpandEnabled() {
        // Expansion is allowed only when the estimated content height reaches the full height
        // minus 60dp. Rows are about 82dp for grids (divided by the column count) and 77dp for
        // album rows. At 3x density, 100 photos give 100*246/4 = 6150 px ≥ 2040-180, so true; 20
        // photos give 1230, so false.
        if (mode == 0) {
            if (tabIndex == 1) {
                if (photoRecyclerView.getAdapter() == albumAdapter) {
                    // 相册列表内容过多
                    return albumAdapter.getItemCount() * DisplayUtils.dpToPx(77) >= getFullHeight() - DisplayUtils.dpToPx(60);
                } else {
                    // 相片列表内容过多
                    return selectPhotoAdapter.getItemCount() * DisplayUtils.dpToPx(82) / 4 >= getFullHeight() - DisplayUtils.dpToPx(60);
                }
            } else {
                // In mode 0, every tab other than the album tab is measured by the 3-column
                // wallpaper grid.
                return wallpaperMoreAdapter.getItemCount() * DisplayUtils.dpToPx(82) / 3 >= getFullHeight() - DisplayUtils.dpToPx(60);
            }
        } else {
            if (tabIndex == 1) {
                return selectPhotoAdapter.getItemCount() * DisplayUtils.dpToPx(82) / 4 >= getFullHeight() - DisplayUtils.dpToPx(60);
            } else if (tabIndex == 0) {
                // Here the gallery adapter is measured as a 4-column grid.
                return galleryAdapter.getItemCount() * DisplayUtils.dpToPx(82) / 4 >= getFullHeight() - DisplayUtils.dpToPx(60);
            } else {
                return wallpaperMoreAdapter.getItemCount() * DisplayUtils.dpToPx(82) / 3 >= getFullHeight() - DisplayUtils.dpToPx(60);
            }
        }
    }

    @Override
    protected void onExpandedChanged(boolean expanded) {
        // Places the photo-list button 105dp (60+30+15) above the bottom of the current sheet
        // height. With a 305dp peek, its top margin becomes 200dp.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) photoListButton.getLayoutParams();
        if (expanded) {
            lp.topMargin = fullHeight - DisplayUtils.dpToPx(60) - DisplayUtils.dpToPx(30) - DisplayUtils.dpToPx(15);
        } else {
            lp.topMargin = peekHeight - DisplayUtils.dpToPx(60) - DisplayUtils.dpToPx(30) - DisplayUtils.dpToPx(15);
        }
        photoListButton.setLayoutParams(lp);
    }

    // ================================================================
    // Tab 切换
    // ================================================================

    public void switchTab(int tabIndex) {
        // The stored index is read later by the click handlers and the drag checks. The selected
        // state is set for tab views and labels alike, so both look active.
        this.tabIndex = tabIndex;
        colorTab.setSelected(tabIndex == 0);
        albumTab.setSelected(tabIndex == 1);
        albumTabLabel.setSelected(tabIndex == 1);
        galleryTab.setSelected(tabIndex == 2);
        galleryTabLabel.setSelected(tabIndex == 2);

        switch (tabIndex) {
            case 0: // 颜色
                showContent();
                photoListButton.setVisibility(View.GONE);
                photoRecyclerView.setVisibility(View.GONE);
                colorListLayout.setVisibility(View.VISIBLE);
                // In mode 3 the texture strip stays hidden even on the color tab.
                textureLayout.setVisibility(3 == mode ? View.GONE : View.VISIBLE);
                photoListLayout.setVisibility(View.GONE);
                wallpaperListLayout.setVisibility(View.GONE);

                // textureRequest is set by the first texture request and never cleared, even on
                // failure, so this setup and the first page request run once per popup.
                if (textureRequest == null) {
                    // 设置颜色
                    GridLayoutManager colorLayoutManager = new GridLayoutManager(context, 8, RecyclerView.VERTICAL, false);
                    // An 8-column vertical grid for the palette.
                    colorRecyclerView.setLayoutManager(colorLayoutManager);
                    colorRecyclerView.setAdapter(colorAdapter);

                    LinearLayoutManager textureLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                    textureRecyclerView.setLayoutManager(textureLayoutManager);
                    textureRecyclerView.setAdapter(textureAdapter);

                    ViewGroup.LayoutParams lp = textureLayout.getLayoutParams();
                    // The strip is sized to one texture item plus 4dp, so the horizontal list
                    // shows a single row.
                    lp.height = textureAdapter.getItemSize() + DisplayUtils.dpToPx(4);
                    textureLayout.setLayoutParams(lp);

                    requestTexturePage();
                }

                // 延后刷新列表选中状态
                postRefreshColors();
                break;
            case 1: // 从相册选择
                showContent();
                colorListLayout.setVisibility(View.GONE);
                textureLayout.setVisibility(View.GONE);
                photoListLayout.setVisibility(View.VISIBLE);
                photoListButton.setVisibility(View.VISIBLE);
                searchImageView.setVisibility(View.GONE);
                photoRecyclerView.setVisibility(View.VISIBLE);
                wallpaperListLayout.setVisibility(View.GONE);
                // The album-list view swaps in a LinearLayoutManager, so the grid is put back
                // before selectPhotoAdapter is reattached.
                if (!(photoRecyclerView.getLayoutManager() instanceof GridLayoutManager)) {
                    photoRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
                }
                photoRecyclerView.setAdapter(selectPhotoAdapter);
                photoRefreshLayout.setEnableRefresh(false);
                photoRefreshLayout.setEnableLoadMore(false);

                // Albums load only once; a fresh load happens again only through the photo-list
                // button.
                if (albumList == null) {
                    loadAlbums();
                }
                break;
            // This case does not call showContent, so an earlier empty or error state stays until
            // a list response arrives.
            case 2: // 网络图库
                colorListLayout.setVisibility(View.GONE);
                textureLayout.setVisibility(View.GONE);
                photoListLayout.setVisibility(View.GONE);
                photoListButton.setVisibility(View.GONE);
                searchImageView.setVisibility(View.VISIBLE);
                photoRecyclerView.setVisibility(View.GONE);
                wallpaperListLayout.setVisibility(View.VISIBLE);
                wallpaperRefreshLayout.setEnableRefresh(false);
                wallpaperRefreshLayout.setEnableLoadMore(true);

                // galleryRequest is reset to null only on failure, so reopening this tab after a
                // failure sends the request again.
                if (galleryRequest == null) {
                    requestGalleryPage();
                }
                // Tag lists depend on mode: wallpaper tags in mode 1, network photo tags in mode
                // 0, and neither in other modes.
                if (wallpaperTagRequest == null && mode == 1) {
                    requestWallpaperTags();
                }
                if (netPhotoTagRequest == null && mode == 0) {
                    requestNetPhotoTags();
                }
                break;
        }
    }

    /**
     * The palette highlight is refreshed only when the color grid is visible; switchTab refreshes
     * it later otherwise. The sheet is then collapsed.
     */
    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
        if (colorRecyclerView.getVisibility() == View.VISIBLE) {
            postRefreshColors();
        }
        setExpandedIfChanged(false);
    }

    /**
     * Same as showAt; position becomes the mode.
     */
    public void showAtView(View parent, int position) {
        showAt(parent, position);
    }

    public void showAt(View parent, int position) {
        // The window is shown first, then mode is set before showTab, because switchTab reads mode
        // to decide texture visibility.
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        this.mode = position;
        showTab(position);
    }

    /**
     * The checks are separate ifs rather than else-ifs, so each view is tested against every case,
     * and a view can match only its own.
     */
    @Override
    public void onClick(View v) {
        if (v == searchImageView && photoSelectListener != null) {
            photoSelectListener.onPhotoPickRequested(this);
        }

        // Confirm re-sends the stored selection with isConfirm true and dismisses, but does not
        // call closeListener.
        if (v == confirmImageView) {
            if (backgroundListener != null) {
                backgroundListener.onSelectBackground(true, selectedType, selectedUrl, selectedPath, colorIndex, selectedImgUrl);
            }
            dismiss();
        }

        // The close buttons dismiss the popup and then notify closeListener.
        if (v == bgDismissImageView || dismissImageView == v || confirmPhotoImageView == v) {
            dismiss();
            if (closeListener != null) {
                closeListener.onClose();
            }
        }

        // Switches the photo area to the album list and reloads albums on each press; the result
        // updates albumList, which AlbumItemClickListener indexes.
        if (v == photoListButton) {
            photoRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            photoRecyclerView.setAdapter(albumAdapter);
            loadAlbums();
        }

        // Tab views and their text labels lead to the same tab.
        if (v == albumTab || v == albumTabLabel) {
            switchTab(1);
        }

        if (v == galleryTab || v == galleryTabLabel) {
            switchTab(2);
        }

        if (v == colorTab) {
            switchTab(0);
        }
    }

    /**
     * context is cast to FragmentActivity, so the popup must be created from one.
     */
    private void loadAlbums() {
        AlbumLoader.load((FragmentActivity) context, null, this::onAlbumsLoaded);
    }

    public void setOnCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    /**
     * Stores the listener instead of registering it; the popup itself stays the registered
     * PopupWindow listener (see setupContent), and onDismiss forwards to this one.
     */
    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setOnSelectPhotoListener(PhotoSelectListener listener) {
        this.photoSelectListener = listener;
    }

    public void setOnSelectBackgroundListener(BackgroundSelectListener listener) {
        this.backgroundListener = listener;
    }

    /**
     * Runs on every dismissal path, so getInstance returns null after any dismissal.
     */
    @Override
    public void onDismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        sInstance = null;
    }

    // ================================================================
    // 请求回调
    // ================================================================

    @Override
    public void onFailure(retrofit2.Call call, Throwable throwable, Object userData) {
        // Failures are routed by comparing call identity with the request fields. A gallery
        // failure shows the error page and nulls the field so a tab switch retries. A paged-list
        // failure rolls pageNum back, e.g. 3 to 2, so the next load-more asks for page 3 again;
        // page 1 is never lowered.
        if (call == galleryRequest) {
            showError(true);
            galleryRequest = null;
            photoRefreshLayout.finishLoadMore(false);
            wallpaperRefreshLayout.finishLoadMore(false);
        }

        // A texture failure stops further paging; the field stays set, so switchTab's one-time
        // setup does not repeat.
        if (call == textureRequest) {
            textureRefreshLayout.finishLoadMore();
            textureRefreshLayout.setEnableLoadMore(false);
            ToastUtils.showToastWithAppContext("获取纹理失败 " + throwable.getMessage());
        }

        if (call == wallpaperRequest || call == netPhotoRequest) {
            wallpaperRefreshLayout.finishLoadMore(false);
            if (pageNum > 1) {
                pageNum--;
            }
        }

        // Clearing the tag request fields lets switchTab request the tags again on the next visit
        // to the gallery tab.
        if (call == wallpaperTagRequest) {
            wallpaperTagRequest = null;
        }

        if (call == netPhotoTagRequest) {
            netPhotoTagRequest = null;
        }
    }

    /**
     * Like onFailure, each block matches call against a request field; the blocks are independent
     * ifs, and the empty-result branches return early.
     */
    @Override
    public void onResponse(retrofit2.Call call, retrofit2.Response httpResponse, Object data, Object userData) {
        if (call == galleryRequest) {
            if (data != null) {
                GalleryModel model = (GalleryModel) data;
                GalleryModel.PageInfoBean pageInfoBean = model.getPageInfo();
                // No page info or a total of 0 shows the empty (non-error) page and toasts; the
                // early return skips finishLoadMore below.
                if (pageInfoBean == null || pageInfoBean.getTotal() == 0) {
                    ToastUtils.showToastWithAppContext("图库没有内容");
                    showError(false);
                    return;
                }
                // Page 1 replaces the adapter's items and later pages append, based on the page
                // number the server reports.
                if (pageInfoBean.getPageNum() == 1) {
                    galleryAdapter.setItems(model.getList());
                } else {
                    galleryAdapter.addItems(model.getList());
                }
                // More pages exist while the total exceeds pageNum*pageSize; a total of 120 with
                // page 2 of 50 gives 100 < 120, so load-more stays on.
                photoRefreshLayout.setEnableLoadMore(pageInfoBean.getTotal() > pageInfoBean.getPageNum() * pageInfoBean.getPageSize());
                showContent();
            } else {
                ToastUtils.showToastWithAppContext("图库没有内容");
                showError(false);
            }
            photoRefreshLayout.finishLoadMore();
        }

        // The loading indicator is finished before the data is checked, so it stops in both
        // branches.
        if (call == textureRequest) {
            textureRefreshLayout.finishLoadMore();
            if (data != null) {
                // The body is read from httpResponse, not from data; data only gates this branch.
                BaseListResponse<TextureModel> listResponse = (BaseListResponse<TextureModel>) httpResponse.body();
                BaseListResponse.PageInfoBean pageInfoBean = listResponse.getResultList().getPageInfo();
                if (pageInfoBean.getPageNum() == 1) {
                    List<TextureModel> textures = listResponse.getResultList().getList();
                    // Page 1 gets an extra first entry marked isNone with a fixed background
                    // color, so adapter positions are one ahead of server items, and position 0 is
                    // this entry.
                    TextureModel none = new TextureModel();
                    none.isNone = true;
                    none.setBgColor("#404040");
                    textures.add(0, none);
                    textureAdapter.setData(textures);
                } else {
                    textureAdapter.addData(listResponse.getResultList().getList());
                }
                // The page-count rule used for textures is the same as for the gallery, but with
                // the texture page size.
                textureRefreshLayout.setEnableLoadMore(pageInfoBean.getPageNum() * pageInfoBean.getPageSize() < pageInfoBean.getTotal());
            } else {
                ToastUtils.showToastWithAppContext("暂没有纹理");
            }
        }

        // The tag list must hold at least one entry, because its first tag is the default
        // category. The first page of that category is requested right away.
        if (call == wallpaperTagRequest) {
            BaseListResponse<EditWallpaperTag> listResponse = (BaseListResponse<EditWallpaperTag>) httpResponse.body();
            List<EditWallpaperTag> tagList = listResponse.getResultList().getList();
            photoCategoryId = tagList.get(0).wallpaperCategoryId;
            setWallpaperTags(tagList);
            pageNum = 1;
            // A pending category replaces the default, is selected in the new adapter, and the
            // list scrolls to it; then it is reset so it applies once.
            if (pendingCategoryId != 0) {
                photoCategoryId = pendingCategoryId;
                int position = wallpaperTagAdapter.selectTagByCategoryId(pendingCategoryId);
                pendingCategoryId = 0L;
                wallpaperTagRecyclerView.scrollToPosition(position);
            }
            requestWallpapers(photoCategoryId, pageNum);
        }

        // A missing result list or page info empties the shared grid and shows the empty page.
        if (call == wallpaperRequest) {
            BaseListResponse<GalleryModel.ListBean> listResponse = (BaseListResponse<GalleryModel.ListBean>) httpResponse.body();
            if (listResponse.getResultList() == null || listResponse.getResultList().getPageInfo() == null) {
                wallpaperMoreAdapter.clearData();
                showError(false);
                return;
            }
            showContent();
            List<GalleryModel.ListBean> images = listResponse.getResultList().getList();
            BaseListResponse.PageInfoBean pageInfoBean = listResponse.getResultList().getPageInfo();
            // pageNum follows the server's page number, so the next load-more continues from what
            // actually arrived.
            pageNum = pageInfoBean.getPageNum();
            int total = pageInfoBean.getTotal();
            int pageSize = pageInfoBean.getPageSize();
            // Every image is stamped with the category in use when the response is handled.
            for (GalleryModel.ListBean image : images) {
                image.setPhotoId(photoCategoryId);
            }
            if (pageNum == 1) {
                wallpaperMoreAdapter.setData(images);
            } else {
                wallpaperMoreAdapter.addData(images);
            }
            wallpaperRefreshLayout.finishLoadMore();
            // Load-more stays on while pageNum*pageSize is below the total; page 2 of 50 with a
            // total of 130 gives 100 < 130.
            hasMore = pageNum * pageSize < total;
            wallpaperRefreshLayout.setEnableLoadMore(pageNum * pageSize < total);
        }

        // Same flow as the wallpaper tags, but tags come from the network-photo category list and
        // are selected through selectByCategory.
        if (call == netPhotoTagRequest) {
            BaseListResponse<NetPhotoTag> listResponse = (BaseListResponse<NetPhotoTag>) httpResponse.body();
            List<NetPhotoTag> tagList = listResponse.getResultList().getList();
            photoCategoryId = tagList.get(0).photoCategoryId;
            setNetPhotoTags(tagList);
            pageNum = 1;
            if (pendingCategoryId != 0) {
                photoCategoryId = pendingCategoryId;
                int position = netPhotoTagAdapter.selectByCategory(pendingCategoryId);
                pendingCategoryId = 0L;
                wallpaperTagRecyclerView.scrollToPosition(position);
            }
            requestNetPhotos(photoCategoryId, pageNum);
        }

        // Handled the same way as wallpaper pages, and fills the same wallpaperMoreAdapter.
        if (call == netPhotoRequest) {
            BaseListResponse<GalleryModel.ListBean> listResponse = (BaseListResponse<GalleryModel.ListBean>) httpResponse.body();
            if (listResponse.getResultList() == null || listResponse.getResultList().getPageInfo() == null) {
                wallpaperMoreAdapter.clearData();
                showError(false);
                return;
            }
            showContent();
            List<GalleryModel.ListBean> images = listResponse.getResultList().getList();
            BaseListResponse.PageInfoBean pageInfoBean = listResponse.getResultList().getPageInfo();
            pageNum = pageInfoBean.getPageNum();
            int total = pageInfoBean.getTotal();
            int pageSize = pageInfoBean.getPageSize();
            for (GalleryModel.ListBean image : images) {
                image.setPhotoId(photoCategoryId);
            }
            if (pageNum == 1) {
                wallpaperMoreAdapter.setData(images);
            } else {
                wallpaperMoreAdapter.addData(images);
            }
            wallpaperRefreshLayout.finishLoadMore();
            hasMore = pageNum * pageSize < total;
            wallpaperRefreshLayout.setEnableLoadMore(pageNum * pageSize < total);
        }
    }

    /**
     * Stores the flag for callers; nothing in the selection flow here reads it.
     */
    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    /**
     * Type of the last recorded background pick, -1 if none.
     */
    public int getTabType() {
        return selectedType;
    }

    /**
     * Local file path of the last pick of type 1.
     */
    public String getSelectedLocalPath() {
        return selectedPath;
    }

    /**
     * Texture image URL of the last texture pick, also carried by later color picks.
     */
    public String getSelectedImgUrl() {
        return selectedImgUrl;
    }

    /**
     * Remote image URL of the last pick of type 2.
     */
    public String getSelectedRemoteUrl() {
        return selectedUrl;
    }

    /**
     * Retries the gallery request on the same texturePage.
     */
    private void onRetryClick(View view) {
        requestGalleryPage();
    }

    /**
     * Also retries the gallery request on the same texturePage.
     */
    private void onRetryClickAlt(View view) {
        requestGalleryPage();
    }

    /**
     * Posting delays the refresh until colorRecyclerView processes its message queue.
     */
    private void postRefreshColors() {
        colorRecyclerView.post(this::refreshAdapters);
    }

    // ================================================================
    // 展开/收起时调整列表布局
    // ================================================================

    @Override
    protected void updateBottomMargin(boolean isExpanded) {
        // On the gallery tab, once the sheet is expanded and a list can no longer scroll down,
        // scrollY is recorded and a bottom margin of fullHeight - peekHeight is added. The margin
        // stays while scrollY is within 20 px of the recorded offset; otherwise margin and offset
        // are reset.
        super.updateBottomMargin(isExpanded);
        if (tabIndex == 2) {
            // wallpaperTagRecyclerView
            if (null != wallpaperTagRecyclerView) {
                // canScrollVertically(1) is true while more content lies below, so false here
                // means the list is at its bottom.
                boolean top = wallpaperTagRecyclerView.canScrollVertically(1);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) wallpaperTagRecyclerView.getLayoutParams();
                if (isExpanded && !top && scrollDownOffset == 0) {
                    scrollDownOffset = scrollY;
                    layoutParams.bottomMargin = fullHeight - peekHeight;
                } else if (Math.abs(scrollY - scrollDownOffset) < 20 && isExpanded) {
                    layoutParams.bottomMargin = fullHeight - peekHeight;
                } else {
                    layoutParams.bottomMargin = 0;
                    scrollDownOffset = 0;
                }
                if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                wallpaperTagRecyclerView.setLayoutParams(layoutParams);
            }
            // This block shares scrollDownOffset with the tag-list block; if that block has just
            // recorded it, this one usually takes the within-20-px branch in the same call.
            if (null != wallpaperRecyclerView) {
                boolean top = wallpaperRecyclerView.canScrollVertically(1);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) wallpaperRecyclerView.getLayoutParams();
                if (isExpanded && !top && scrollDownOffset == 0) {
                    scrollDownOffset = scrollY;
                    layoutParams.bottomMargin = fullHeight - peekHeight;
                } else if (Math.abs(scrollY - scrollDownOffset) < 20 && isExpanded) {
                    layoutParams.bottomMargin = fullHeight - peekHeight;
                } else {
                    layoutParams.bottomMargin = 0;
                    scrollDownOffset = 0;
                }
                if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                wallpaperRecyclerView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * On the gallery tab, the tag list goes back to a fixed height of the peek height minus 60dp
     * (e.g. 305dp gives 245dp), with no extra margin and a cleared scroll offset.
     */
    @Override
    protected void resetContentHeight() {
        super.resetContentHeight();
        if (tabIndex == 2) {
            if (null != wallpaperTagRecyclerView) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) wallpaperTagRecyclerView.getLayoutParams();
                layoutParams.height = peekHeight - DisplayUtils.dpToPx(60);
                layoutParams.bottomMargin = 0;
                wallpaperTagRecyclerView.setLayoutParams(layoutParams);
                scrollDownOffset = 0;
            }
        }
    }

    // ================================================================
    // 事件回调接口
    // ================================================================

    /**
     * 关闭弹窗
     */
    public interface CloseListener {
        /**
         * Called after dismiss() when a close button is tapped, but not on confirm.
         */
        void onClose();
    }

    /**
     * Photo delivery for modes 0 and 2, plus requests from the search button.
     */
    public interface PhotoSelectListener {
        /**
         * Local album picks pass width and height 0; gallery picks pass the server's dimensions.
         * isOriginal is always applyOriginal.
         */
        void onPhotoSelected(String path, int width, int height, boolean isOriginal);

        /**
         * Sent from the search button with this popup, so the receiver can act on it.
         */
        void onPhotoPickRequested(SelectPhotoPopupWindow popupWindow);
    }

    /**
     * Background choices in mode 1 and from the color and texture lists.
     */
    public interface BackgroundSelectListener {
        /**
         * isConfirm is false for each pick and true only when the confirm button re-sends the
         * stored selection; the last argument carries selectedImgUrl.
         */
        void onSelectBackground(boolean isConfirm, int type, String coverUrl, String path, int colorIndex, String texturePath);
    }

    // ================================================================
    // 点击监听
    // ================================================================

    class AlbumItemClickListener extends OnRecyclerViewItemClickListener {
        public AlbumItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        /**
         * Acts only while the album list is attached. It checks the position against albumList,
         * then brings back the 4-column photo grid and shows the chosen directory.
         */
        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            if (photoRecyclerView.getAdapter() != albumAdapter) {
                return;
            }
            int position = viewHolder.getAdapterPosition();
            if (position < 0 || position >= albumList.size()) {
                return;
            }
            PhotoDirectory directory = albumList.get(position);
            GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
            photoRecyclerView.setLayoutManager(layoutManager);
            photoRecyclerView.setAdapter(selectPhotoAdapter);
            showAlbum(directory);
        }
    }

    /**
     * Handles palette taps in any mode. Other list highlights are cleared and the sheet collapses
     * before the pick is reported.
     */
    class ColorItemClickListener extends OnRecyclerViewItemClickListener {

        public ColorItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            galleryAdapter.clearSelection();
            selectPhotoAdapter.clearSelection();
            wallpaperMoreAdapter.clearSelection();
            setExpandedIfChanged(false);
            // The palette value at the tapped position, not the position itself, is stored as the
            // selected color and passed as colorIndex, while the current texture URL is kept.
            int color = colorAdapter.getColorAt(position);
            colorAdapter.setSelectedColor(color);

            // 改变
            notifySelected(0, "", "", color, selectedImgUrl);
        }
    }

    /**
     * Handles taps on the photo grid except while the album list is attached. What happens depends
     * on mode and, in modes 0 and 1, on tabIndex.
     */
    class PhotoItemClickListener extends OnRecyclerViewItemClickListener {
        public PhotoItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            if (photoRecyclerView.getAdapter() == albumAdapter) {
                return;
            }
            int position = viewHolder.getAdapterPosition();
            if (position < 0) {
                return;
            }
            // Mode 0 with a listener: tab 1 delivers the local album photo, tab 2 the gallery item
            // with its size. The popup then dismisses, even on tab 0, where nothing is delivered.
            if (null != photoSelectListener && mode == 0) {
                switch (tabIndex) {
                    case 0:
                        break;
                    case 1:
                        MediaItem item = photoList.get(position);
                        photoSelectListener.onPhotoSelected(item.getPath(), 0, 0, applyOriginal);
                        break;
                    case 2:
                        GalleryModel.ListBean galleryBean = galleryAdapter.getItem(position);
                        photoSelectListener.onPhotoSelected(galleryBean.getImgUrl(), galleryBean.getWidth(), galleryBean.getHeight(), applyOriginal);
                        break;
                }
                dismiss();
            } else if (mode == 1) {
                // Mode 1 records a background instead of delivering a photo: type 1 with a local
                // path or type 2 with a remote URL. The popup stays open for confirm.
                if (backgroundListener != null) {
                    switch (tabIndex) {
                        case 0:
                            break;
                        case 1:
                            MediaItem item = photoList.get(position);
                            notifySelected(1, "", item.getPath(), 0, "");
                            break;
                        case 2:
                            GalleryModel.ListBean galleryBean = galleryAdapter.getItem(position);
                            notifySelected(2, galleryBean.getImgUrl(), "", 0, "");
                            break;
                    }
                }
                // The tapped holder is highlighted directly and the other lists are cleared, so
                // only one image appears selected.
                if (viewHolder instanceof SelectPhotoListAdapter.NormalViewHolder) {
                    SelectPhotoListAdapter.NormalViewHolder holder = (SelectPhotoListAdapter.NormalViewHolder) viewHolder;
                    holder.select();
                    galleryAdapter.clearSelection();
                    wallpaperMoreAdapter.clearSelection();
                }
                if (viewHolder instanceof GalleryListAdapter.GalleryViewHolder) {
                    GalleryListAdapter.GalleryViewHolder holder = (GalleryListAdapter.GalleryViewHolder) viewHolder;
                    holder.select();
                    selectPhotoAdapter.clearSelection();
                }
                // 根据当前列表选择更新状态
                setExpandedIfChanged(false);
                // Position 0 in the texture list is the isNone entry added to page 1, so an image
                // pick also selects that entry and resets the palette highlight.
                textureAdapter.setSelectedPosition(0);
                colorAdapter.setSelectedColor(0);
            } else if (mode == 2) {
                // Mode 2 always reads from the album photo list and dismisses even without a
                // listener; mode 3 ignores grid taps.
                if (photoSelectListener != null) {
                    MediaItem item = photoList.get(position);
                    photoSelectListener.onPhotoSelected(item.getPath(), 0, 0, applyOriginal);
                }
                dismiss();
            }
        }
    }

    /**
     * A texture pick stores its URL before notifying, so selectedImgUrl changes even when no
     * background listener is set. It reports type 3 with the current colorIndex, clears image
     * highlights and collapses the sheet.
     */
    class TextureItemClickListener extends OnRecyclerViewItemClickListener {
        public TextureItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            // A tap without a valid adapter position is ignored.
            if (position < 0) {
                return;
            }
            TextureModel texture = textureAdapter.getTexture(position);
            selectedImgUrl = texture.getImgUrl();
            notifySelected(3, "", "", colorIndex, selectedImgUrl);
            galleryAdapter.clearSelection();
            selectPhotoAdapter.clearSelection();
            wallpaperMoreAdapter.clearSelection();
            setExpandedIfChanged(false);
            textureAdapter.setSelectedPosition(position);
        }
    }

    /**
     * Handles taps in the 3-column grid. Mode 0 delivers the item with its size and dismisses;
     * mode 1 records it as a type-2 background and resets texture and palette highlights as photo
     * picks do.
     */
    class WallpaperMoreItemClickListener extends OnRecyclerViewItemClickListener {

        public WallpaperMoreItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            if (position < 0) {
                return;
            }
            if (null != photoSelectListener && mode == 0) {
                GalleryModel.ListBean foregroundBean = wallpaperMoreAdapter.getItem(position);
                photoSelectListener.onPhotoSelected(foregroundBean.getImgUrl(), foregroundBean.getWidth(), foregroundBean.getHeight(), applyOriginal);
                dismiss();
            } else if (mode == 1) {
                if (backgroundListener != null) {
                    GalleryModel.ListBean galleryBean = wallpaperMoreAdapter.getItem(position);
                    notifySelected(2, galleryBean.getImgUrl(), "", 0, "");
                }
                if (viewHolder instanceof WallpaperMoreListAdapter.WallpaperMoreListHolder) {
                    WallpaperMoreListAdapter.WallpaperMoreListHolder holder = (WallpaperMoreListAdapter.WallpaperMoreListHolder) viewHolder;
                    holder.select();
                    selectPhotoAdapter.clearSelection();
                }
                // 根据当前列表选择更新状态
                setExpandedIfChanged(false);
                textureAdapter.setSelectedPosition(0);
                colorAdapter.setSelectedColor(0);
            }
        }
    }

    /**
     * Switching category empties the grid at once and restarts paging at page 1 for the tapped
     * network-photo tag.
     */
    class NetPhotoTagItemClickListener extends OnRecyclerViewItemClickListener {
        public NetPhotoTagItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            if (position < 0) {
                return;
            }
            wallpaperMoreAdapter.clearData();
            netPhotoTagAdapter.setSelectedPosition(position, true);
            pageNum = 1;
            // The category is read from the tapped tag, so responses stamp the new ID onto their
            // images.
            photoCategoryId = netPhotoTagAdapter.getItem(position).photoCategoryId;
            requestNetPhotos(photoCategoryId, 1);
            // Resets the tag list's view scroll position after the switch.
            wallpaperTagRecyclerView.setScrollY(0);
        }
    }

    /**
     * Same flow as the network-photo tag listener, but for wallpaper tags and wallpaper requests.
     */
    class WallpaperTagItemClickListener extends OnRecyclerViewItemClickListener {
        public WallpaperTagItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            if (position < 0) {
                return;
            }
            wallpaperMoreAdapter.clearData();
            wallpaperTagAdapter.setSelectedPosition(position, true);
            pageNum = 1;
            // The category comes from the tapped wallpaper tag; responses stamp this ID onto their
            // images.
            photoCategoryId = wallpaperTagAdapter.getTag(position).wallpaperCategoryId;
            requestWallpapers(photoCategoryId, 1);
            wallpaperTagRecyclerView.setScrollY(0);
        }
    }

    // ================================================================
    // Adapter & Views
    // ================================================================
    private TextView galleryTab;
    private ImageView bgDismissImageView;
    private TextView albumTab;
    private TextView galleryTabLabel;
    private TextView albumTabLabel;
    private ImageView dismissImageView;
    private ImageView confirmPhotoImageView;
    private ImageView confirmImageView;
    private ImageView searchImageView;
    private View selectPhotoTitleView;
    private ConstraintLayout backgroundTitleLayout;
    private View topBarView;
    private FrameLayout photoListLayout;
    private FrameLayout colorListLayout;
    private EmptyPageView emptyPageView;
    private TextView colorTab;
    private TextView photoListButton;
    /**
     * Created in setupContent and shared by the album tab and PhotoItemClickListener, whose
     * positions index photoList.
     */
    private SelectPhotoListAdapter selectPhotoAdapter;
    private RecyclerView photoRecyclerView;
    private RecyclerView wallpaperTagRecyclerView;
    private SmartRefreshLayout photoRefreshLayout;
    private RecyclerView wallpaperRecyclerView;
    private SmartRefreshLayout wallpaperRefreshLayout;
    private RecyclerView colorRecyclerView;
    private SmartRefreshHorizontal textureRefreshLayout;
    private RecyclerView textureRecyclerView;
    private ColorListAdapter colorAdapter;
    private FrameLayout textureLayout;
    private FrameLayout wallpaperListLayout;
    /**
     * Replaced with a new adapter each time a wallpaper tag list arrives.
     */
    private WallpaperTagListAdapter wallpaperTagAdapter;
    /**
     * Replaced with a new adapter each time a network-photo tag list arrives.
     */
    private NetPhotoTagListAdapter netPhotoTagAdapter;
    /**
     * Shared by wallpaper and network-photo results; a tag change clears it, page 1 replaces its
     * data and later pages append.
     */
    private WallpaperMoreListAdapter wallpaperMoreAdapter;
}
