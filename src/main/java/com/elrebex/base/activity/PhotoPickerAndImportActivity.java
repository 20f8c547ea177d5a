/*
 * Lets the user pick photos from the device's albums and hands the chosen paths to one of four
 * follow-up flows chosen by the use-mode extra: building a spliced design, filling a fixed number
 * of puzzle slots, opening the ID-photo tool, or uploading images for an AI avatar. Albums load
 * only after storage permission is granted, and the result arrives back in onAlbumsLoaded, which
 * fills the album list and shows the "ALL" album in the photo grid. Taps on grid photos append to
 * or fill selectedPhotoPaths under per-mode limits. The horizontal import strip reports its own
 * edits through onPhotosChanged. Every change to the selection ends in updateImportButton, which
 * decides whether the import button can be pressed.
 */
package com.elrebex.base.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.AlbumListAdapter2;
import com.elrebex.base.adapter.PhotoImportListAdpater;
import com.elrebex.base.adapter.PhotoListAdapter;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;

import app.ResultCallback;

import app.editor.AiAvatarManager;
import app.editor.DesignEditManager;
import app.editor.ToolMenuManager;

import album.AlbumLoader;
import album.MediaItem;
import album.PhotoDirectory;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for clicks, album loading, album taps, grid photo taps and import-strip
 * changes, so all selection state lives in this activity's fields.
 */
public class PhotoPickerAndImportActivity extends BaseFragmentActivity implements View.OnClickListener, AlbumLoader.LoadListener, AlbumListAdapter2.OnAlbumClickListener,
        PhotoListAdapter.OnPhotoClickListener, PhotoImportListAdpater.OnPhotoImportListener {
    /**
     * Matched in onRequestPermissionsResult to tell the storage request apart from other
     * permission results.
     */
    private static final int REQUEST_CODE_STORAGE_PERMISSION = 10100;

    // 使用方式
    private static final String EXTRA_USE_MODE = "EXTRA_USE_MODE";

    // 进入照片列表的路径列表
    private static final String EXTRA_PHOTO_PATH_LIST = "EXTRA_PHOTO_PATH_LIST";

    // 占位photo list
    private static final String EXTRA_PLACEHOLD_PHOTO_PATH_LIST = "EXTRA_PLACEHOLD_PHOTO_PATH_LIST";

    // 导入数目
    private static final String EXTRA_IMPORT_COUNT = "EXTRA_IMPORT_COUNT";

    // 从相册选图
    public static final int USE_MODE_IMPORT_PHOTO = 0;
    // 拼图打开相册
    public static final int USE_MODE_CLIP_PHOTO = 1;

    // 选择证件照
    public static final int USE_MODE_ID_PHOTO = 2;

    // 上传AI形象
    public static final int USE_MODE_AI_AVATAR = 3;

    /**
     * Shows the current album's display name; tapping it opens or closes the album list.
     */
    private TextView albumNameView;
    private ImageView expandIconView;

    /**
     * Holds the photo grid, the selection text and the import strip; it is hidden while the album
     * list covers the screen.
     */
    private LinearLayout photoContentLayout;
    private RecyclerView photoListView;
    private TextView selectionDescView;
    private Button importButton;
    private RecyclerView importListView;

    private RecyclerView albumListView;

    private PhotoListAdapter photoListAdapter;
    private AlbumListAdapter2 albumListAdapter;
    private PhotoImportListAdpater photoImportAdapter;

    // 相册列表
    private List<PhotoDirectory> albums = null;

    // 当前的相册名字
    private String currentAlbumName;
    // 是否显示相册列表
    private boolean albumListShown = false;

    // 是否正在播放动画
    private boolean albumAnimating = false;

    // 使用模式
    private int useMode = USE_MODE_IMPORT_PHOTO;

    // 已选照片
    private List<String> selectedPhotoPaths = null;
    // 占位的图片Path，还没有填入图片的位置的label图
    private List<String> placeholderPhotoPaths = null;
    // 需要导入的图片数目，拼图模式下使用
    private int importCount;

    /**
     * Puts the path list into the intent only when it is non-empty, so null and an empty list both
     * start with nothing preselected in import mode.
     */
    public static void startWithPhotos(Context context, ArrayList<String> imagePathList) {
        Intent intent = new Intent(context, PhotoPickerAndImportActivity.class);
        intent.putExtra(EXTRA_USE_MODE, USE_MODE_IMPORT_PHOTO);
        if (imagePathList != null && !imagePathList.isEmpty()) {
            intent.putStringArrayListExtra(EXTRA_PHOTO_PATH_LIST, imagePathList);
        }
        context.startActivity(intent);
    }

    /**
     * Starts in AI-avatar mode with no preselected photos; the user must then pick between 5 and
     * 10 photos before uploading is enabled.
     */
    public static void startForAiAvatar(Context context) {
        Intent intent = new Intent(context, PhotoPickerAndImportActivity.class);
        intent.putExtra(EXTRA_USE_MODE, USE_MODE_AI_AVATAR);
        context.startActivity(intent);
    }

    /**
     * The call order matters: views must exist before initVariable writes the selection text,
     * initVariable must fill selectedPhotoPaths and placeholderPhotoPaths before initList passes
     * them to the import adapter, and initAlbums runs last because its result calls selectAlbum,
     * which uses the grid adapter and the album name view.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_picker_and_import);

        initView();
        initVariable();
        initList();
        updateImportButton();
        initAlbums();

    }

    @Override
    protected int getStatusBarColor() {
        return -1;
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    private void initView() {
        albumNameView = findViewById(R.id.txt_album_name);
        expandIconView = findViewById(R.id.imgv_album_expand);
        photoContentLayout = findViewById(R.id.llayout_photo_content);
        photoListView = findViewById(R.id.recyv_photo_list);
        selectionDescView = findViewById(R.id.txt_photo_selection_desc);
        importButton = findViewById(R.id.btn_photo_import);
        importListView = findViewById(R.id.recyv_photo_import_list);
        albumListView = findViewById(R.id.recyv_album_list);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        albumNameView.setOnClickListener(this);
        importButton.setOnClickListener(this);
    }

    /**
     * Resets the state to import mode with an empty selection, then overrides it from the intent;
     * importCount and placeholderPhotoPaths are read only in clip mode, and importCount falls back
     * to 1 when its extra is missing.
     */
    private void initVariable() {
        useMode = USE_MODE_IMPORT_PHOTO;
        selectedPhotoPaths = new ArrayList<>();
        importCount = 0;

        if (getIntent() != null) {
            useMode = getIntent().getIntExtra(EXTRA_USE_MODE, USE_MODE_IMPORT_PHOTO);
            List<String> imagePathList = getIntent().getStringArrayListExtra(EXTRA_PHOTO_PATH_LIST);
            if (imagePathList != null && !imagePathList.isEmpty()) {
                selectedPhotoPaths.addAll(imagePathList);
            }

            if (USE_MODE_CLIP_PHOTO == useMode) {
                importCount = getIntent().getIntExtra(EXTRA_IMPORT_COUNT, 1);
                placeholderPhotoPaths = getIntent().getStringArrayListExtra(EXTRA_PLACEHOLD_PHOTO_PATH_LIST);
            }
        }
        // 如果传入的路径比较少，那么选择框补齐
        int size = selectedPhotoPaths.size();
        if (USE_MODE_CLIP_PHOTO == useMode && importCount > size) {
            for (int i = 0; i < importCount - size; i++) {
                selectedPhotoPaths.add("");
            }
        }

        // In clip mode the text includes the slot count; every other mode uses a fixed string.
        if (USE_MODE_CLIP_PHOTO == useMode) {
            selectionDescView.setText(String.format(getString(R.string.select_photos_format), importCount));
        } else if (USE_MODE_ID_PHOTO == useMode) {
            selectionDescView.setText(R.string.select_portrait_photo_desc);
        } else if (USE_MODE_AI_AVATAR == useMode) {
            selectionDescView.setText(R.string.select_photos_desc2);
        } else {
            selectionDescView.setText(R.string.select_photos_desc);
        }
    }

    private void initList() {
        // Four columns; the layout listener below sizes each cell to match this count.
        photoListView.setLayoutManager(new GridLayoutManager(this, 4));
        photoListAdapter = new PhotoListAdapter();
        photoListAdapter.setMultiSelect(true);
        photoListAdapter.setSelectMode(1);
        photoListAdapter.setOnPhotoClickListener(this);
        photoListView.setAdapter(photoListAdapter);
        photoListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // 4dp on each side gives 8dp of horizontal space per cell, which the layout
                // listener subtracts from the column width.
                outRect.set(DisplayUtils.dpToPx(4.0f), DisplayUtils.dpToPx(0.0f), DisplayUtils.dpToPx(4.0f), DisplayUtils.dpToPx(8.0f));
            }
        });
        photoListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int viewWidth = right - left;
                int oldViewWidth = oldRight - oldLeft;

                // Recomputes only when the width changes, so vertical relayouts do not reset the
                // adapter. For example, a 1080px-wide grid at 3px per dp gives 1080 / 4 - 24 =
                // 246px per item, and 246 + 12 + 12 fills the 270px column.
                if (viewWidth != oldViewWidth) {
                    int itemWidth = (viewWidth / 4) - DisplayUtils.dpToPx(8.0f);
                    photoListAdapter.setItemSizeOverride(itemWidth);
                }
            }
        });

        // 代表相册列表
        albumListView.setLayoutManager(new LinearLayoutManager(this));
        albumListAdapter = new AlbumListAdapter2();
        albumListAdapter.setOnAlbumClickListener(this);
        albumListView.setAdapter(albumListAdapter);

        // 待导入图片列表
        importListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        photoImportAdapter = new PhotoImportListAdpater();
        photoImportAdapter.setOnPhotoImportListener(this);
        // The import strip starts from the intent's paths plus any clip-mode blanks;
        // placeholderPhotoPaths is null outside clip mode.
        photoImportAdapter.setPhotos(selectedPhotoPaths);
        photoImportAdapter.setLabels(placeholderPhotoPaths);
        importListView.setAdapter(photoImportAdapter);
        importListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DisplayUtils.dpToPx(2.0f), DisplayUtils.dpToPx(0.0f), DisplayUtils.dpToPx(2.0f), DisplayUtils.dpToPx(0.0f));
            }
        });
    }

    /**
     * Loads at once when no request is needed; otherwise loading waits for
     * onRequestPermissionsResult.
     */
    private void initAlbums() {
        if (PermissionUtil.shouldRequestStoragePermission()) {
            PermissionUtil.requestStoragePermission(this, REQUEST_CODE_STORAGE_PERMISSION);
        } else {
            AlbumLoader.load(this, null, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denied storage request closes the picker, since the grid cannot be filled without it.
        if (REQUEST_CODE_STORAGE_PERMISSION == requestCode) {
            if (PermissionUtil.allPermissionsGranted(permissions, grantResults)) {
                AlbumLoader.load(this, null, this);
            } else {
                finish();
            }
        }

        // Runs for every permission result, not only the storage request.
        PermissionUtil.dismissIllustrateDialog();    // 关闭弹出框
    }

    @Override
    public void onEventResult(int requestCode, Intent data) {
        super.onEventResult(requestCode, data);
        // An event result with request code 67 closes the picker; all other codes are left to the
        // base class.
        if (requestCode == 67) {
            finish();
        }
    }

    /**
     * Matches on getName, not the display name; returns null before albums have loaded or when no
     * name matches.
     */
    private PhotoDirectory findAlbumByName(String albumName) {
        if (albums == null) {
            return null;
        }
        for (PhotoDirectory album : albums) {
            if (TextUtils.equals(album.getName(), albumName)) {
                return album;
            }
        }
        return null;
    }

    /**
     * 选择相册
     *
     * @param albumName
     */
    private void selectAlbum(String albumName) {
        // Avoids reloading the grid when the same album is chosen again, for example tapping the
        // album that is already shown.
        if (TextUtils.equals(currentAlbumName, albumName)) {
            // 和当前一样就不刷新
            return;
        }

        currentAlbumName = albumName;
        PhotoDirectory album = findAlbumByName(albumName);
        if (album == null) {
            return;
        }

        // An empty display name leaves the previous label in place rather than blanking it.
        if (!TextUtils.isEmpty(album.getDisplayName())) {
            albumNameView.setText(album.getDisplayName());
        }
        List<MediaItem> photoList = album.getMediaItems();
        if (photoListAdapter != null) {
            photoListAdapter.setPhotos(photoList);
        }
    }

    private void hideAlbumList() {
        // Ignores the call while the list is closed or an animation is running, so repeated taps
        // cannot stack animators.
        if (!albumListShown || albumAnimating) {
            return;
        }

        int screenWidth = DisplayUtils.getScreenWidth(this);
        // The reveal radius is the screen height minus 50dp; for example, a 1920px screen at 3px
        // per dp gives 1920 - 150 = 1770px. This is large enough to cover the list from its
        // top-centre origin.
        int maxAlbumListHeight = DisplayUtils.getScreenHeight(this) - DisplayUtils.dpToPx(50.0f);

        // Hide animation
        try {
            albumAnimating = true;
            // Shrinks a circle centred at the top middle of the list from the full radius down to
            // 0.
            Animator animator = ViewAnimationUtils.createCircularReveal(albumListView, screenWidth / 2, 0, maxAlbumListHeight, 0);
            animator.setDuration(300);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    photoContentLayout.setVisibility(View.VISIBLE);
                    albumListView.setVisibility(View.GONE);
                    albumListShown = false;
                    albumAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    albumAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();

            // 相册展开按钮动画
            Animation anim = new RotateAnimation(180, 0,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(300);
            anim.setFillAfter(true);
            expandIconView.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
            albumAnimating = false;
        }
    }

    private void showAlbumList() {
        if (albumListShown || albumAnimating) {
            return;
        }

        int screenWidth = DisplayUtils.getScreenWidth(this);
        int maxAlbumListHeight = DisplayUtils.getScreenHeight(this) - DisplayUtils.dpToPx(50.0f);

        // 显示animation
        photoContentLayout.setVisibility(View.GONE);
        albumListView.setVisibility(View.VISIBLE);
        try {
            albumAnimating = true;
            Animator animator = ViewAnimationUtils.createCircularReveal(albumListView, screenWidth / 2, 0, 0, maxAlbumListHeight);
            animator.setDuration(300);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // albumListShown becomes true only when the reveal finishes; until then
                    // toggles are ignored through albumAnimating.
                    albumListShown = true;
                    albumAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    albumAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();

            // 相册展开按钮动画
            Animation anim = new RotateAnimation(0, 180,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(300);
            anim.setFillAfter(true);
            expandIconView.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
            albumAnimating = false;
        }
    }

    /**
     * Chooses the direction from albumListShown alone; the show and hide methods themselves ignore
     * calls made mid-animation.
     */
    public void toggleAlbumList() {
        if (!albumListShown) {
            showAlbumList();
        } else {
            hideAlbumList();
        }
    }

    /**
     * Replaces the list reference and pushes it to the grid so cells show their selected state; it
     * does not touch the import strip, so callers update that adapter themselves.
     */
    private void setSelectedPhotos(List<String> photoList) {
        selectedPhotoPaths = photoList;
        if (photoListAdapter != null) {
            photoListAdapter.setSelectedPaths(selectedPhotoPaths);
        }

        // 更新导入按钮
        updateImportButton();
    }

    public void importPhotos() {
        // Ignores an empty selection; in clip mode the list may still contain empty strings, but
        // the button is enabled only when every slot is filled.
        if (selectedPhotoPaths == null || selectedPhotoPaths.isEmpty()) {
            return;
        }

        // The ID-photo tool receives only the first path; onPhotoClick keeps at most one path in
        // this mode.
        if (USE_MODE_ID_PHOTO == useMode) {
            ToolMenuManager.getInstance().openToolWithImagePath(this,
                    "TOOL_TYPE_IDPHOTO", selectedPhotoPaths.get(0));
        } else if (USE_MODE_AI_AVATAR == useMode) {
            LoadingDialogUtils.show(this, getString(R.string.uploading), 0,
                    false, false, -1, null);
            AiAvatarManager.getInstance().uploadImages(selectedPhotoPaths, new ResultCallback<Integer>() {
                @Override
                public void onComplete(Integer resultCode) {
                    LoadingDialogUtils.dismiss();
                    // Result 0 moves on to gender selection, -1 means a photo was rejected, and
                    // any other code gets a generic error.
                    if (resultCode == 0) {
                        GenderSelectionActivity.start(PhotoPickerAndImportActivity.this);
                    } else if (-1 == resultCode) {
                        ToastUtils.showToastById(R.string.ai_avatar_invalid_photo);
                    } else {
                        ToastUtils.showToastById(R.string.unknown_error);
                    }
                }
            });
        } else {
            // 导入图片
            LoadingDialogUtils.showLoading(this, "", 0);
            DesignEditManager.getInstance().generateSplicedTemplate(this,
                    selectedPhotoPaths, new ResultCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean success) {
                            LoadingDialogUtils.dismiss();
                            if (!success) {
                                ToastUtils.showToastById(R.string.open_failed);
                            }
                        }
                    });
        }
    }

    private void updateImportButton() {
        if (USE_MODE_IMPORT_PHOTO == useMode) {
            // For example, with three paths selected the label reads as the number format filled
            // with 3, and the button is enabled.
            if (selectedPhotoPaths.isEmpty()) {
                importButton.setText(R.string.import_photo);
                importButton.setEnabled(false);
            } else {
                importButton.setText(String.format(getString(R.string.import_photo_with_number_format), selectedPhotoPaths.size()));
                importButton.setEnabled(true);
            }
        } else if (USE_MODE_CLIP_PHOTO == useMode) {
            // 是否启用开启按钮
            boolean enableOpen = false;
            if (selectedPhotoPaths != null) {
                int count = 0;
                for (String photoPath : selectedPhotoPaths) {
                    if (!TextUtils.isEmpty(photoPath)) {
                        count++;
                    }
                }
                if (count == selectedPhotoPaths.size()) {
                    enableOpen = true;
                }
            }
            importButton.setText(R.string.import_photo);
            importButton.setEnabled(enableOpen);
        } else if (USE_MODE_ID_PHOTO == useMode) {
            // ID mode changes only the enabled state and keeps whatever label the layout set.
            importButton.setEnabled(!selectedPhotoPaths.isEmpty());
        } else if (USE_MODE_AI_AVATAR == useMode) {
            // Needs at least 5 photos; onPhotoClick caps the selection at 10, so an upload always
            // carries 5 to 10 paths.
            boolean enableOpen = selectedPhotoPaths != null && selectedPhotoPaths.size() >= 5;
            importButton.setText(R.string.upload);
            importButton.setEnabled(enableOpen);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.txt_album_name == id) {
            toggleAlbumList();
        } else if (R.id.btn_photo_import == id) {
            importPhotos();
        }
    }

    @Override
    public void onAlbumsLoaded(List<PhotoDirectory> albums) {
        if (albums == null) {
            return;
        }
        // A null result is ignored and keeps any albums loaded earlier.
        this.albums = albums;

        if (albumListAdapter != null) {
            albumListAdapter.setAlbums(albums);
        }

        // 首次打开选择所有图片
        selectAlbum("ALL");
    }

    @Override
    public void onAlbumClick(PhotoDirectory album) {
        if (album == null) {
            return;
        }

        // Switches the grid first, then closes the list; hideAlbumList does nothing if an
        // animation is still running.
        selectAlbum(album.getName());
        hideAlbumList();
    }

    @Override
    public void onPhotoClick(MediaItem mediaItem) {
        // Skips items without a path, so empty strings can only ever mean "unfilled slot" in
        // selectedPhotoPaths.
        if (mediaItem == null || TextUtils.isEmpty(mediaItem.getPath())
                || selectedPhotoPaths == null) {
            return;
        }

        if (USE_MODE_IMPORT_PHOTO == useMode) {
            // Caps import mode at 9 photos; a tap on a tenth photo is silently ignored.
            if (selectedPhotoPaths.size() >= 9) {
                return;
            }
            // Builds a new list with the empty entries removed instead of changing the current
            // one, then passes that same list to the grid and the strip. For example, 2 selected
            // become 3, and the strip scrolls to index 2.
            List<String> selectedPaths = new ArrayList<>();
            for (String path : selectedPhotoPaths) {
                if (!TextUtils.isEmpty(path)) {
                    selectedPaths.add(path);
                }
            }

            selectedPaths.add(mediaItem.getPath());
            setSelectedPhotos(selectedPaths);
            photoImportAdapter.setPhotos(selectedPaths);
            importListView.scrollToPosition(selectedPaths.size() - 1);
        } else if (USE_MODE_CLIP_PHOTO == useMode) {
            // 找到第一个空白位置放置照片，没找到不放置
            int placeIndex = -1;
            for (int i = 0; i < selectedPhotoPaths.size(); i++) {
                if (TextUtils.isEmpty(selectedPhotoPaths.get(i))) {
                    placeIndex = i;
                    break;
                }
            }
            if (placeIndex != -1) {
                photoImportAdapter.replacePhoto(placeIndex, mediaItem.getPath());
                importListView.scrollToPosition(placeIndex);
            }
        } else if (USE_MODE_ID_PHOTO == useMode) {
            // Each tap replaces the whole selection with the tapped photo, so this mode holds at
            // most one path.
            List<String> selectedPaths = new ArrayList<>();
            selectedPaths.add(mediaItem.getPath());
            setSelectedPhotos(selectedPaths);
            photoImportAdapter.setPhotos(selectedPaths);
        } else if (USE_MODE_AI_AVATAR == useMode) {
            // Caps the selection at 10 and skips a photo already chosen, so each path appears only
            // once in the upload.
            if (selectedPhotoPaths.size() >= 10) {
                return;
            }
            if (selectedPhotoPaths.contains(mediaItem.getPath())) {
                return;
            }
            List<String> selectedPaths = new ArrayList<>();
            for (String path : selectedPhotoPaths) {
                if (!TextUtils.isEmpty(path)) {
                    selectedPaths.add(path);
                }
            }

            selectedPaths.add(mediaItem.getPath());
            setSelectedPhotos(selectedPaths);
            photoImportAdapter.setPhotos(selectedPaths);
            importListView.scrollToPosition(selectedPaths.size() - 1);
        }
    }

    @Override
    public void onPhotosChanged(List<String> photoList) {
        // In these modes empty entries are dropped so removed photos close up; the cleaned list
        // goes both to the selection and back to the strip so the two stay in step.
        if (USE_MODE_IMPORT_PHOTO == useMode || USE_MODE_ID_PHOTO == useMode || USE_MODE_AI_AVATAR == useMode) {
            List<String> selectedPaths = new ArrayList<>();
            for (String path : photoList) {
                if (!TextUtils.isEmpty(path)) {
                    selectedPaths.add(path);
                }
            }
            setSelectedPhotos(selectedPaths);
            photoImportAdapter.setPhotos(selectedPaths);
        } else if (USE_MODE_CLIP_PHOTO == useMode) {
            // Clip mode keeps the list as given, including empty entries, so updateImportButton
            // can count the unfilled slots.
            setSelectedPhotos(photoList);
        }
    }
}
