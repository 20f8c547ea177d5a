/*
 * Shows the device's albums as a four-column photo grid with a leading camera tile, and hands
 * chosen photo paths back either as an activity result or, one at a time, to ToolMenuManager.
 * onCreate reads the mode, camera type, multi-select flag and maximum count from the launch
 * Intent, sets up both RecyclerViews, then loads albums through AlbumLoader once storage
 * permission is held; onAlbumsLoaded stores them and shows the "ALL" album. Taps go through
 * onPhotoClick either to the camera flow, whose result returns in onActivityResult, or to
 * selectPhoto. Multi-select choices build up in selectedPaths until confirmSelection puts them in
 * the result Intent.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.AlbumListAdapter2;
import com.elrebex.base.adapter.PhotoListAdapter;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.FileUtils;

import album.AlbumLoader;
import album.MediaItem;
import album.PhotoDirectory;

import java.util.ArrayList;
import java.util.List;

import app.editor.ToolMenuManager;
import app.editor.PendingToolStore;

/**
 * Photo picker
 * 1. Obtain local photos
 * 2. take photo
 */
public class PhotoPickerActivity extends BaseFragmentActivity implements View.OnClickListener, AlbumLoader.LoadListener, AlbumListAdapter2.OnAlbumClickListener, PhotoListAdapter.OnPhotoClickListener {

    /**
     * Albums from the last AlbumLoader callback; null until then, so album lookups return null and
     * the album list stays empty.
     */
    private List<PhotoDirectory> albums = null;
    /**
     * Album currently in the grid, compared in showAlbumPhotos so the same album is not shown
     * again.
     */
    private String currentAlbumName;
    private TextView confirmButton;
    private String extraData;

    /**
     * Upper bound for multi-select, capped at MAX_COUNT_DEFAULT in onCreate: a launch asking for
     * 20 still allows only 9.
     */
    private int maxCount;
    /**
     * Paths chosen in multi-select mode, in tap order; created on the first selection, so null
     * means nothing has been chosen yet.
     */
    private List<String> selectedPaths = null;

    private PhotoListAdapter photoListAdapter;
    private RecyclerView photoListView;

    private AlbumListAdapter2 albumListAdapter;
    private RecyclerView albumListView;

    /**
     * Decides what a single selection does: finish with a result in picker mode, or open a tool in
     * tool-menu mode.
     */
    private int useMode = USE_MODE_PICKER;
    /**
     * Chooses between NavigationUtils.takePhoto and CameraActivity, and so also how
     * onActivityResult reads back the photo.
     */
    private int cameraType = CAMERA_TYPE_CAMERA;
    private boolean multipleSelect = false;
    /**
     * Path returned by NavigationUtils.takePhoto, kept until the camera result arrives and reset
     * to empty once used.
     */
    private String cameraPhotoPath;

    /**
     * Tool-menu launch with the system camera; it uses startActivity, so no result comes back to
     * the caller.
     */
    public static void launchCameraPickerDefault(Context fromActivity, String extraData) {
        launchCameraPicker(fromActivity, CAMERA_TYPE_CAMERA, extraData);
    }

    /**
     * Picker launch that always uses the system camera for the camera tile.
     */
    public static void launchPicker(Activity fromActivity, int requestCode, boolean multipleSelect, int maxCount, String extraData) {
        launchPickerForResult(fromActivity, requestCode, CAMERA_TYPE_CAMERA, multipleSelect, maxCount, extraData);
    }

    /**
     * Returns early for the album already shown. currentAlbumName is set before the lookup, so an
     * unknown name is still remembered, and asking for it again does nothing.
     */
    private void showAlbumPhotos(String albumName) {
        if (TextUtils.equals(currentAlbumName, albumName)) {
            return;
        }

        currentAlbumName = albumName;
        PhotoDirectory album = findAlbumByName(albumName);
        if (album == null) {
            return;
        }

        List<MediaItem> photos = album.getPhotos();
        if (null == photos) {
            photos = new ArrayList<>();
        }

        // Insert the take-photo item at the first position
        if (photos.isEmpty() || (!photos.isEmpty() && -1 != photos.get(0).getId())) {
            photos.add(0, new MediaItem(-1, ""));
        }

        if (null != photoListAdapter) {
            photoListAdapter.setPhotos(photos);
        }
    }

    /**
     * Linear search with TextUtils.equals that returns the first album with a matching name, or
     * null when nothing matches or albums have not loaded.
     */
    private PhotoDirectory findAlbumByName(String albumName) {
        if (null == albums) {
            return null;
        }
        PhotoDirectory ret = null;
        for (PhotoDirectory tmp : albums) {
            if (TextUtils.equals(tmp.getName(), albumName)) {
                ret = tmp;
                break;
            }
        }
        return ret;
    }

    /**
     * In multi-select mode a tap toggles the path in and out of selectedPaths; in single-select
     * mode the first tap acts at once.
     */
    private void selectPhoto(String photoPath) {
        if (multipleSelect) {
            if (null == selectedPaths) {
                selectedPaths = new ArrayList<>();
            }

            boolean selected;
            if (selectedPaths.contains(photoPath)) {
                selectedPaths.remove(photoPath);
                selected = false;
            } else {
                // Adding stops once the list holds maxCount paths: with 9 of 9 chosen, a new tap
                // shows the toast and leaves the list and the adapter unchanged. Removing is
                // always allowed.
                if (selectedPaths.size() >= maxCount) {
                    ToastUtils.showToastWithAppContext(String.format(getString(R.string.max_select_photo_count_prompt), maxCount));
                    return;
                }

                selectedPaths.add(photoPath);
                selected = true;
            }

            // The adapter is updated after the list changes, so the marks in the grid follow
            // selectedPaths.
            if (null != photoListAdapter) {
                photoListAdapter.setPhotoSelected(photoPath, selected);
            }
        } else {
            // Picker mode returns a one-element list under the same key that confirmSelection
            // uses, so callers read a single key. Tool-menu mode keeps the activity open and
            // passes extraData with the path.
            if (USE_MODE_PICKER == useMode) {
                ArrayList<String> photoPaths = new ArrayList<>();
                photoPaths.add(photoPath);

                Intent intent = new Intent();
                intent.putStringArrayListExtra(EXTRA_PHOTO_PATH_LIST, photoPaths);
                if (!TextUtils.isEmpty(extraData)) {
                    intent.putExtra(EXTRA_DATAS, extraData);
                }
                setResult(RESULT_OK, intent);
                finish();
            } else if (USE_MODE_TOOL_MENU == useMode) {
                ToolMenuManager.getInstance().openToolWithImagePath(this, extraData, photoPath);
            }
        }
    }

    /**
     * Intent keys and mode values shared by the launch methods and onCreate; onCreate reads the
     * same keys with these constants as defaults.
     */
    private static final String EXTRA_USE_MODE = "EXTRA_USE_MODE";
    private static final int USE_MODE_PICKER = 0;
    private static final int USE_MODE_TOOL_MENU = 1;

    private static final String EXTRA_CAMERA_TYPE = "EXTRA_CAMERA_TYPE";
    private static final int CAMERA_TYPE_CAMERA = 0;
    private static final int CAMERA_TYPE_CAMERA_ACTIVITY = 1;

    private static final String EXTRA_SUPPORT_MULTIPLE_SELECT = "EXTRA_SUPPORT_MULTIPLE_SELECT";
    private static final String EXTRA_MAX_COUNT = "EXTRA_MAX_COUNT";
    /**
     * Default count and also the ceiling onCreate applies to any requested count.
     */
    private static final int MAX_COUNT_DEFAULT = 9;
    private static final String EXTRA_DATAS = "EXTRA_DATAS";
    private static final String EXTRA_PHOTO_PATH_LIST = "EXTRA_PHOTO_PATH_LIST"; //  result

    /**
     * The chosen paths come back in the caller's onActivityResult under requestCode, as an
     * ArrayList under EXTRA_PHOTO_PATH_LIST.
     */
    public static void launchPickerForResult(Activity fromActivity, int requestCode, int cameraType, boolean multipleSelect, int maxCount, String extraData) {
        Intent intent = new Intent(fromActivity, PhotoPickerActivity.class);
        intent.putExtra(EXTRA_USE_MODE, USE_MODE_PICKER);
        intent.putExtra(EXTRA_CAMERA_TYPE, cameraType);
        intent.putExtra(EXTRA_SUPPORT_MULTIPLE_SELECT, multipleSelect);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        intent.putExtra(EXTRA_DATAS, extraData);
        fromActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Forces single select and sets no EXTRA_MAX_COUNT, so onCreate falls back to
     * MAX_COUNT_DEFAULT.
     */
    public static void launchCameraPicker(Context fromContext, int cameraType, String extraData) {
        Intent intent = new Intent(fromContext, PhotoPickerActivity.class);
        intent.putExtra(EXTRA_USE_MODE, USE_MODE_TOOL_MENU);
        intent.putExtra(EXTRA_CAMERA_TYPE, cameraType);
        intent.putExtra(EXTRA_SUPPORT_MULTIPLE_SELECT, false);
        intent.putExtra(EXTRA_DATAS, extraData);
        fromContext.startActivity(intent);
    }

    @Override
    public void onAlbumsLoaded(List<PhotoDirectory> albums) {
        // A null list is ignored, so any albums loaded earlier stay in place.
        if (null == albums) {
            return;
        }

        this.albums = albums;
        showAlbumPhotos("ALL");
    }

    @Override
    public void onAlbumClick(PhotoDirectory album) {
        if (null == album) {
            return;
        }

        // Switches back from the album list to the grid before loading the chosen album's photos.
        albumListView.setVisibility(View.GONE);
        photoListView.setVisibility(View.VISIBLE);
        showAlbumPhotos(album.getName());
    }

    /**
     * Photo confirm
     */
    public void confirmSelection() {
        // Acts only in picker mode. The selection is copied into an ArrayList because
        // putStringArrayListExtra takes that type. With no selection the activity finishes with
        // RESULT_CANCELED.
        if (USE_MODE_PICKER == useMode) {
            if (null != selectedPaths && !selectedPaths.isEmpty()) {
                ArrayList<String> photoPaths = new ArrayList<>();
                for (String path : selectedPaths) {
                    photoPaths.add(path);
                }

                Intent intent = new Intent();
                intent.putStringArrayListExtra(EXTRA_PHOTO_PATH_LIST, photoPaths);
                if (!TextUtils.isEmpty(extraData)) {
                    intent.putExtra(EXTRA_DATAS, extraData);
                }
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    public void showAlbumList() {
        photoListView.setVisibility(View.GONE);
        albumListView.setVisibility(View.VISIBLE);
        // Refreshes the album adapter on every switch; before albums load, the list is shown
        // empty.
        if (null != albumListAdapter && null != albums) {
            albumListAdapter.setAlbums(albums);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1007 is the request code both camera launches use, in onPhotoClick and
        // onRequestPermissionsResult; any other result is ignored here.
        if (1007 == requestCode && resultCode == RESULT_OK) // 拍照
        {
            String photoPath = "";
            // System camera: the path saved at launch is used and then cleared so a later result
            // cannot reuse it. CameraActivity: the path is read as the first entry of a list under
            // EXTRA_PHOTO_PATH_LIST.
            if (PhotoPickerActivity.CAMERA_TYPE_CAMERA == cameraType && FileUtils.fileExists(cameraPhotoPath)) {
                photoPath = cameraPhotoPath;
                cameraPhotoPath = "";
            } else if (PhotoPickerActivity.CAMERA_TYPE_CAMERA_ACTIVITY == cameraType) {
                ArrayList<String> photoPathList = data.getStringArrayListExtra(EXTRA_PHOTO_PATH_LIST);
                if (null != photoPathList && !photoPathList.isEmpty()) {
                    photoPath = photoPathList.get(0);
                }
            }

            // One existence check covers both branches, so an empty or missing path gives the
            // error toast and no selection.
            if (FileUtils.fileExists(photoPath)) {
                selectPhoto(photoPath);
            } else {
                ToastUtils.showToastWithAppContext("camera take photo error.");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.txt_confirm == id) {
            confirmSelection();
        } else if (R.id.txt_photo_list == id) {
            showAlbumList();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        confirmButton = findViewById(R.id.txt_confirm);
        photoListView = findViewById(R.id.recyv_photo_list);
        albumListView = findViewById(R.id.recyv_album_list);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.txt_photo_list).setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Defaults are set first, so every field is valid even when the Intent lacks an extra.
        useMode = USE_MODE_PICKER;
        cameraType = CAMERA_TYPE_CAMERA;
        multipleSelect = false;
        maxCount = MAX_COUNT_DEFAULT;

        if (getIntent() != null) {
            useMode = getIntent().getIntExtra(EXTRA_USE_MODE, USE_MODE_PICKER);
            cameraType = getIntent().getIntExtra(EXTRA_CAMERA_TYPE, CAMERA_TYPE_CAMERA);
            multipleSelect = getIntent().getBooleanExtra(EXTRA_SUPPORT_MULTIPLE_SELECT, false);
            maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, MAX_COUNT_DEFAULT);
            // Only the upper end is clamped; the requested value is otherwise used as given.
            if (maxCount > MAX_COUNT_DEFAULT) {
                maxCount = MAX_COUNT_DEFAULT;
            }

            extraData = getIntent().getStringExtra(EXTRA_DATAS);
        }
        // The confirm button is needed only in multi-select, because single select acts on the tap
        // itself.
        confirmButton.setVisibility(multipleSelect ? View.VISIBLE : View.GONE);

        photoListView.setLayoutManager(new GridLayoutManager(this, 4));
        photoListAdapter = new PhotoListAdapter();
        photoListAdapter.setMultiSelect(multipleSelect);
        photoListAdapter.setOnPhotoClickListener(this);
        photoListView.setAdapter(photoListAdapter);
        // Each cell gets 4dp on the left and right and 8dp at the bottom.
        photoListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DisplayUtils.dpToPx(4.0F), DisplayUtils.dpToPx(0.0F), DisplayUtils.dpToPx(4.0F), DisplayUtils.dpToPx(8.0F));
            }
        });
        // The cell size is a quarter of the width minus the 8dp of horizontal offsets. For a
        // 1080px width at 3x density: 1080/4 − 24 = 246px. It is recomputed only when the width
        // changes.
        photoListView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int width = right - left;
            int oldWidth = oldRight - oldLeft;
            if (width != oldWidth) {
                photoListAdapter.setItemSizeOverride((width / 4) - DisplayUtils.dpToPx(8.0F));
            }
        });

        albumListView.setLayoutManager(new LinearLayoutManager(this));
        albumListAdapter = new AlbumListAdapter2();
        albumListAdapter.setOnAlbumClickListener(this);
        albumListView.setAdapter(albumListAdapter);

        // The storage request code 10160 is matched in onRequestPermissionsResult, which starts
        // loading once permission is granted.
        if (PermissionUtil.shouldRequestStoragePermission()) {
            PermissionUtil.requestStoragePermission(this, 10160);
        } else {
            AlbumLoader.loadAlbums(this, null, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Refusing storage closes the picker; refusing the camera only shows a toast and the
        // picker stays open.
        boolean isAllGranted = PermissionUtil.allPermissionsGranted(permissions, grantResults);
        if (10160 == requestCode) {
            if (isAllGranted) {
                AlbumLoader.loadAlbums(this, null, this);
            } else {
                finish();
            }
        } else if (10161 == requestCode) {
            if (isAllGranted) {
                // 0 is CAMERA_TYPE_CAMERA, so this matches the branch in onPhotoClick and the
                // result arrives under 1007 as well.
                if (CAMERA_TYPE_CAMERA == cameraType) {
                    cameraPhotoPath = NavigationUtils.takePhoto(this, 1007);
                } else {
                    CameraActivity.start(this, 1007);
                }
            } else {
                ToastUtils.showToastWithAppContext("no camera permisssion");
            }
        }
    }

    @Override
    protected int getStatusBarColor() {
        return -1;
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    public void onEvent(int eventId, Intent intent) {
        super.onEvent(eventId, intent);
        // Event 0 forwards a pending action only when there are exactly three args, in the order
        // String path, Bitmap, Boolean; with any other count nothing is forwarded, but the store
        // is still cleared.
        switch (eventId) {
            case 0: {
                int pendingAction = PendingToolStore.getInstance().getPendingAction();
                if (PendingToolStore.ACTION_AI_BACKGROUND == pendingAction) {
                    List<Object> pendingArgs = PendingToolStore.getInstance().getPendingArgs();
                    if (null != pendingArgs && 3 == pendingArgs.size()) {
                        String filePath = (String) pendingArgs.get(0);
                        Bitmap bitmap = (Bitmap) pendingArgs.get(1);
                        boolean isPreview = (Boolean) pendingArgs.get(2);
                        ToolMenuManager.getInstance().handleEditedBitmap(this, filePath, bitmap, isPreview);
                    }

                    // clear
                    PendingToolStore.getInstance().setPendingAction(PendingToolStore.DEFAULT_ACTION);
                    PendingToolStore.getInstance().setPendingArgs(null);
                }
                break;
            }

            case 4:
            // Events 4 and 6 only clear a pending ACTION_AI_BACKGROUND, without forwarding its
            // args.
            case 6: {
                int pendingAction = PendingToolStore.getInstance().getPendingAction();
                if (PendingToolStore.ACTION_AI_BACKGROUND == pendingAction) {
                    // clear
                    PendingToolStore.getInstance().setPendingAction(PendingToolStore.DEFAULT_ACTION);
                    PendingToolStore.getInstance().setPendingArgs(null);
                }
                break;
            }
            case 66: {
                // Event 66 closes the picker.
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPhotoClick(MediaItem photo) {
        if (null == photo) {
            return;
        }
        // 拍照
        if (photo.getId() == -1) {
            if (PermissionUtil.shouldRequestCameraPermission()) {
                PermissionUtil.requestCameraPermission(this, 10161);
            } else {
                if (CAMERA_TYPE_CAMERA == cameraType) {
                    cameraPhotoPath = NavigationUtils.takePhoto(this, 1007);
                } else {
                    CameraActivity.start(this, 1007);
                }
            }
        } else {
            // Items with an empty path are ignored; any other tap goes to selectPhoto.
            if (!TextUtils.isEmpty(photo.getPath())) { // 选择图片
                selectPhoto(photo.getPath());
            }
        }
    }
}
