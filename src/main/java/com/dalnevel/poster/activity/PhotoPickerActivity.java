/*
 * Lets the user pick photos from device albums and either returns their paths to the caller or
 * hands a single photo to the photo editor. onCreate reads the launch extras and sets up a
 * four-column photo grid and an album list. It loads the albums once storage permission is held,
 * either straight away or after onRequestPermissionsResult. AlbumLoader calls back onAlbumsLoaded,
 * which stores the folders and shows the "ALL" folder; clicking an album swaps the two lists and
 * refills the grid through selectAlbum. The mode fields set in onCreate decide whether a photo
 * click toggles a selection, returns a result or opens the editor, and handleEvent closes the
 * screen when tag 66 arrives.
 */
package com.dalnevel.poster.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.adapter.AlbumListAdapter2;
import com.dalnevel.poster.adapter.PhotoListAdapter;
import com.dalnevel.poster.albumloader.AlbumFolder;
import com.dalnevel.poster.albumloader.AlbumImage;
import com.dalnevel.poster.albumloader.AlbumLoader;
import com.dalnevel.poster.manager.ContentRouter;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.PermissionUtils;
import com.dalnevel.poster.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerActivity extends BaseFragmentActivity implements AlbumLoader.AlbumCallback
, AlbumListAdapter2.OnAlbumClickListener, PhotoListAdapter.OnPhotoClickListener {

    @BindView(R.id.tv_import_photo_confirm)
    TextView mConfirmTxtView;
    @BindView(R.id.recyview_photolist)
    RecyclerView mPhotoListRecyView;
    @BindView(R.id.recyview_album_list)
    RecyclerView mAlbumListRecyView;

    //相册数据列表
    private List<AlbumFolder> albums = null;
    //图片适配器
    private PhotoListAdapter photoAdapter;
    //相册适配器
    private AlbumListAdapter2 albumAdapter;
    //已选内容列表
    private List<String> selectedPaths = null;
    //用途: 0 返回选中图片, 1 打开编辑
    private int useMode = 0;
    //支持多选模式?
    private boolean multipleSelect = false;
    //最多可选图片数
    private int maxCount;
    //当前选中目录
    private String currentAlbumName;
    //随结果一并返回的附加数据
    private String extraDatas;

    /**
     * 通过名字查找目录
     * @param name
     * @return
     */
    private AlbumFolder findAlbumByName (String name) {
        // Returns null until onAlbumsLoaded has stored a list, so callers must handle a missing
        // folder.
        if (albums == null) {
            return null;
        }

        AlbumFolder album = null;

        // Linear scan that keeps the first folder whose name matches; TextUtils.equals also treats
        // two null names as equal.
        for (AlbumFolder tmp : albums) {
            if (TextUtils.equals(tmp.getName(), name)) {
                album = tmp;
                break;
            }
        }

        return album;
    }

    /**
     * 启动获取照片Activity
     * @param activity
     * @param requestCode
     * @param multiple
     * @param count
     */
    public static void startPickerForResult(Activity activity, int requestCode
            , boolean multiple, int count, String datas) {
        // Use mode 0 makes a photo click or confirm return paths through setResult instead of
        // opening the editor. onCreate clamps the caller's count to 9, so a request for 20 still
        // allows only 9.
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra("EXTRA_USE_MODE", 0);
        intent.putExtra("EXTRA_SUPPORT_MULTIPLE_SELECT", multiple);
        intent.putExtra("EXTRA_MAX_COUNT", count);
        intent.putExtra("EXTRA_DATAS", datas);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startPicker(Context context, String datas) {
        // Launches in use mode 1 with single selection and without waiting for a result: a photo
        // click opens the editor, and this screen stays open until handleEvent receives tag 66. No
        // max count is sent, so onCreate falls back to 9.
        Intent intent = new Intent(context, PhotoPickerActivity.class);
        intent.putExtra("EXTRA_USE_MODE", 1);
        intent.putExtra("EXTRA_SUPPORT_MULTIPLE_SELECT", false);
        intent.putExtra("EXTRA_DATAS", datas);
        context.startActivity(intent);
    }


    /**
     * 选择目录
     * @param name
     */
    private void selectAlbum(String name) {
        // Choosing the album that is already shown does not refill the grid.
        if (TextUtils.equals(currentAlbumName, name)) {
            return;
        }
        // The name is stored before the lookup, so if no folder matches, a later call with the
        // same name also returns early and the grid keeps its old photos.
        currentAlbumName = name;

        AlbumFolder folder =  findAlbumByName(name);
        if (folder == null) {
            return;
        }
        List<AlbumImage> photos = folder.getImages();
        if (photoAdapter != null) {
            photoAdapter.setPhotos(photos);
        }
    }

    @Override
    public void onPhotoClick(AlbumImage image) {
        // A click on an image with no path is ignored in every mode.
        if (image == null || TextUtils.isEmpty(image.getPath())) {
            return;
        }

        // Multi-select toggles the path in selectedPaths and tells the adapter to redraw its mark;
        // nothing is returned until onConfirmClick.
        if (multipleSelect) {
            if (selectedPaths == null) {
                selectedPaths = new ArrayList<>();
            }
            boolean isSelected;
            //判断是否存在
            if (selectedPaths.contains(image.getPath())) {
                //存在则移除
                selectedPaths.remove(image.getPath());
                //取消选中
                isSelected = false;
            }
            else {
                //不存在, 检查数量
                if (selectedPaths.size() >= maxCount) {
                    // With maxCount 9 and nine paths held, a tenth click only shows the limit
                    // toast. Deselecting still works because the contains check comes first. With
                    // maxCount 0 every add is refused.
                    ToastUtils.showToast(String.format(
                            getString(R.string.txt_max_photos_count), maxCount));
                    return;
                }
                //添加
                selectedPaths.add(image.getPath());
                isSelected = true;
            }
            if (photoAdapter != null) {
                photoAdapter.setPhotoSelected(image.getPath(), isSelected);
            }
        }
        else {
            // Single select in mode 0 finishes at once with a one-element path list, and passes
            // back the caller's extra data only when it is non-empty.
            if (useMode == 0) {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(image.getPath());

                Intent intent = new Intent();
                intent.putStringArrayListExtra("EXTRA_PHOTO_PATH_LIST", paths);
                if (!TextUtils.isEmpty(extraDatas)) {
                    intent.putExtra("EXTRA_DATAS", extraDatas);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
            else if (1 == useMode) {
                // Mode 1 keeps the picker open behind the editor; any other mode value makes the
                // click do nothing.
                ContentRouter.getInstance().openPhotoEditor(
                        PhotoPickerActivity.this, extraDatas, image.getPath());
            }
        }
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return true;
    }

    @Override
    public void handleEvent(int tag, Intent data) {
        super.handleEvent(tag, data);

        // Tag 66 is the tag PhotoTransformActivity posts to EventCenter from its confirm, so the
        // picker closes once a transform is confirmed.
        if (tag == 66) {
            finish();
        }
    }

    @Override
    public void onAlbumClick(AlbumFolder album) {
        if (album == null) {
            return;
        }

        // Shows the grid and hides the album list, the reverse of onPhotoListClick.
        mAlbumListRecyView.setVisibility(View.GONE);
        mPhotoListRecyView.setVisibility(View.VISIBLE);
        selectAlbum(album.getName());
    }

    @OnClick(R.id.img_camera_close)
    public void onBackClick() {
        finish();
    }

    @OnClick(R.id.tv_import_photo_confirm)
    public void onConfirmClick() {
        // Only mode 0 produces a result here; in mode 1 the click does nothing. onCreate shows the
        // confirm button only when multi-select is on.
        if (useMode == 0) {
            //返回图片路径
            if (selectedPaths != null && !selectedPaths.isEmpty()) {

                // The selection is copied into an ArrayList because putStringArrayListExtra needs
                // that type, while selectedPaths is declared as a List.
                ArrayList<String> paths = new ArrayList<>();
                for (String path : selectedPaths) {
                    paths.add(path);
                }

                Intent intent = new Intent();
                intent.putStringArrayListExtra("EXTRA_PHOTO_PATH_LIST", paths);
                if (!TextUtils.isEmpty(extraDatas)) {
                    intent.putExtra("EXTRA_DATAS", extraDatas);
                }
                setResult(RESULT_OK, intent);
            }
            else {
                // A selection that is empty or was never started cancels instead of returning an
                // empty list.
                setResult(RESULT_CANCELED);
            }

            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_picker);
        ButterKnife.bind(this);

        // These defaults apply when there is no intent; otherwise the extras below replace them.
        useMode = 0;
        multipleSelect = false;
        maxCount = 9;

        if (getIntent() != null) {
            useMode = getIntent().getIntExtra("EXTRA_USE_MODE", 0);
            multipleSelect = getIntent().getBooleanExtra("EXTRA_SUPPORT_MULTIPLE_SELECT"
                    , false);
            maxCount = getIntent().getIntExtra("EXTRA_MAX_COUNT"
                    , 9);
            // Caps the limit at 9: a requested 20 becomes 9, while smaller values, including 0 or
            // negative ones, pass through unchanged.
            if (maxCount > 9) {
                maxCount = 9;
            }

            extraDatas = getIntent().getStringExtra("EXTRA_DATAS");
        }

        // The confirm button is hidden in single select, where a click already returns or opens
        // the photo.
        mConfirmTxtView.setVisibility(multipleSelect ? View.VISIBLE : View.GONE);
        mPhotoListRecyView.setLayoutManager(new GridLayoutManager(this, 4));
        photoAdapter = new PhotoListAdapter();
        photoAdapter.setMultiSelect(multipleSelect);
        photoAdapter.setOnPhotoClickListener(this);
        mPhotoListRecyView.setAdapter(photoAdapter);
        // Each cell gets 4dp on the left and right and 8dp below, so every column spends 8dp of
        // its width on spacing.
        mPhotoListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                outRect.set(DensityUtils.dp2px(4.0f), DensityUtils.dp2px(0.0f), DensityUtils.dp2px(4.0f)
                        , DensityUtils.dp2px(8.0f));
            }
        });
        mPhotoListRecyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Recomputes the cell size only when the width changes: a quarter of the width
                // minus the 8dp the decoration takes. For a list 1080px wide at 3px per dp this
                // gives 270 - 24 = 246px items.
                int width = right - left;
                int oldWidth = oldRight - oldLeft;
                if (width != oldWidth) {
                    photoAdapter.setFixedItemSize(width / 4
                            - DensityUtils.dp2px(8.0f));
                }
            }
        });

        mAlbumListRecyView.setLayoutManager(new LinearLayoutManager(this));
        albumAdapter = new AlbumListAdapter2();
        albumAdapter.setOnAlbumClickListener(this);
        mAlbumListRecyView.setAdapter(albumAdapter);

        //检查读写存储权限
        String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // Albums load at once only when both storage permissions are already held. Otherwise
        // loading waits for onRequestPermissionsResult, which checks the same request code 10160.
        boolean needCheckPermission = PermissionUtils.lacksPermissions(permissions);
        if (needCheckPermission) {
            ActivityCompat.requestPermissions(this, permissions
                    , 10160);
        }
        else {
            AlbumLoader.load(this, null, this);
        }
    }

    @OnClick(R.id.txt_import_photo_list)
    public void onPhotoListClick() {
        // Shows the album list in place of the grid and refreshes it from the last loaded albums;
        // before any albums have loaded, the list keeps its current content.
        mPhotoListRecyView.setVisibility(View.GONE);
        mAlbumListRecyView.setVisibility(View.VISIBLE);

        if (albumAdapter != null && albums != null) {
            albumAdapter.setAlbums(albums);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (10160 == requestCode) {
            // Any denied permission ends the picker. An empty grantResults array leaves hasGranted
            // true, so loading still starts.
            boolean hasGranted = true;
            for (int index = 0; index < grantResults.length; index ++) {
                if (PackageManager.PERMISSION_DENIED == grantResults[index]) {
                    hasGranted = false;
                    break;
                }
            }

            if (hasGranted) {
                AlbumLoader.load(this, null, this);
            }
            else {
                finish();
            }
        }
    }

    @Override
    public void onAlbumsLoaded(List<AlbumFolder> albums) {
        // A null result keeps whatever albums were loaded before.
        if (albums == null) {
            return;
        }
        // The list is stored before selecting so that findAlbumByName can see it. If "ALL" is
        // already the current album, selectAlbum returns early and the grid is not refilled.
        this.albums = albums;

        //默认展示ALL目录下面的照片
        selectAlbum("ALL");
    }
}
