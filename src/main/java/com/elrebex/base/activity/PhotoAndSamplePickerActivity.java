/*
 * Lets the user pick an image for an editing tool. The source can be a photo from a chosen device
 * album, a new camera photo, or a server sample for the tool type passed in the launch Intent.
 * onCreate builds a four-column grid of samples and photos and an album list, and the two are
 * swapped by visibility. It then loads the samples and, once storage permission allows it, the
 * albums. Every pick goes through handleImageSource, which sends local files to ToolMenuManager
 * and sample URLs to the matching editor activity. The AI background path can park the chosen
 * sample in PendingToolStore, open login, and resume it from onEvent.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.AlbumListAdapter2;
import com.elrebex.base.adapter.PhotoAndSampleListAdapter;
import com.elrebex.base.model.SampleImageContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.QuotaPromptDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ToastUtils;

import app.editor.PendingToolStore;
import app.editor.ToolMenuManager;
import app.network.ApiManager;
import app.network.ResponseSubscriber;

import album.AlbumLoader;
import album.MediaItem;
import album.PhotoDirectory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoAndSamplePickerActivity extends BaseFragmentActivity implements View.OnClickListener, AlbumLoader.LoadListener, AlbumListAdapter2.OnAlbumClickListener, PhotoAndSampleListAdapter.OnPhotoOrSampleClickListener {
    private RecyclerView sampleRecycler;
    private RecyclerView albumRecycler;
    private PhotoAndSampleListAdapter photoAdapter;
    private AlbumListAdapter2 albumAdapter;
    /**
     * Stays null until onAlbumsLoaded delivers a non-null list, so album lookups and the album
     * list screen do nothing before then.
     */
    private List<PhotoDirectory> albumList = null;
    /**
     * Set before the album lookup in showAlbum, so repeated calls with the same name return early
     * even if that name matched no album.
     */
    private String currentAlbumName;
    /**
     * Holds the capture target returned when the camera is launched; onActivityResult consumes it
     * and clears it.
     */
    private String cameraImagePath;
    /**
     * Replaced by each successful sample response; handleImageSource searches it to turn a tapped
     * URL back into its entry and md5.
     */
    private List<SampleImageContent> sampleList;
    /**
     * Read from the launch extra; it picks both the sample scene key and the editor a sample URL
     * is sent to, and a null or unknown value matches neither.
     */
    private String toolType;

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    /**
     * The tool type travels under "EXTRA_DATAS", the same key onCreate reads back.
     */
    public static void launch(Context context, String toolType) {
        Intent intent = new Intent(context, PhotoAndSamplePickerActivity.class);
        intent.putExtra("EXTRA_DATAS", toolType);
        context.startActivity(intent);
    }

    /**
     * Empty paths are ignored; all picks (samples, album photos and camera captures) end here.
     */
    private void handleImageSource(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Values starting with "http" count as sample URLs. An editor only opens when the URL
        // equals an oriImgUrl in the current sampleList, because the md5 the editors need comes
        // from that entry.
        if (path.startsWith("http")) {
            SampleImageContent selectedSample = null;
            // url方式
            if (sampleList != null && !sampleList.isEmpty()) {
                for (SampleImageContent s : sampleList) {
                    if (TextUtils.equals(s.oriImgUrl, path)) {
                        selectedSample = s;
                        break;
                    }
                }
            }

            // With no matching sample or an unrecognised toolType, nothing happens and the user
            // gets no message.
            if (selectedSample != null) {
                if (TextUtils.equals(toolType, "TOOL_TYPE_AIMATTING")) {
                    PhotoMattingActivity.startWithUrl(this, selectedSample.oriImgUrl, selectedSample.oriImgUrlMd5, 0, PhotoMattingActivity.ACTION_SAVE_TO_ALBUM);
                } else if (TextUtils.equals(toolType, "TOOL_TYPE_ELIMINATE")) {
                    PhotoInpaintActivity.startWithUrl(this, selectedSample.oriImgUrl, selectedSample.oriImgUrlMd5);
                } else if (TextUtils.equals(toolType, "TOOL_TYPE_HD")) {
                    PhotoMakeHDActivity.startWithUrl(this, selectedSample.oriImgUrl, selectedSample.oriImgUrlMd5);
                } else if (TextUtils.equals(toolType, "TOOL_TYPE_AI_BACKGROUND")) {
                    // AI背景
                    startAiBackground(selectedSample);
                }
            }
        } else {
            // 文件方式
            if (FileUtils.exists(path)) {
                // Local files are only forwarded when they exist on disk; the tool type decides
                // which tool ToolMenuManager opens.
                ToolMenuManager.getInstance().openToolWithImagePath(this, toolType, path);
            }
        }
    }

    /**
     * Needs both the URL and its md5; a sample missing either is dropped without feedback.
     */
    private void startAiBackground(SampleImageContent sample) {
        if (sample == null || TextUtils.isEmpty(sample.oriImgUrl) || TextUtils.isEmpty(sample.oriImgUrlMd5)) {
            return;
        }
        boolean isLogin = UserCache.getInstance().isUserLogin();
        if (!isLogin) {
            // The sample becomes the only pending arg under ACTION_DAILY_SIGNIN, and onEvent case
            // 0 reads args.get(0) back and calls this method again after login.
            PendingToolStore.getInstance().setPendingAction(PendingToolStore.ACTION_DAILY_SIGNIN);
            List<Object> args = new ArrayList<>();
            args.add(sample);
            PendingToolStore.getInstance().setPendingArgs(args);
            // 跳转登录
            NavigationUtils.openLogin(this);
        } else {
            // 获取背景配额
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            // Quota defaults to 0 when no user info is cached, so such a non-VIP user is shown the
            // quota prompt.
            int backgroundQuota = 0;
            if (userInfo != null) {
                backgroundQuota = userInfo.getBackgroundQuota();
            }

            // 是否有背景配额，或者是vip
            boolean isVip = UserCache.getInstance().isVip();
            if (isVip || backgroundQuota > 0) {
                // Uses the same matting activity as plain matting but passes 1 and 102 where that
                // path passes 0 and 100.
                PhotoMattingActivity.startWithUrl(PhotoAndSamplePickerActivity.this, sample.oriImgUrl, sample.oriImgUrlMd5, 1, PhotoMattingActivity.ACTION_GOTO_BACKGROUND_FLOW);
            } else {
                // 配额不足
                QuotaPromptDialog.showQuotaPrompt(getSupportFragmentManager(), getString(R.string.ai_background_quota_used_up));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera request launched with 1007 is handled. The path is moved out of
        // cameraImagePath and the field emptied, so a later result cannot reuse an old capture.
        if (1007 == requestCode) {
            if (resultCode == RESULT_OK) {
                String imagePath = "";
                if (FileUtils.exists(cameraImagePath)) {
                    imagePath = cameraImagePath;
                    cameraImagePath = "";
                }
                // If no captured file exists even though the result was RESULT_OK, a toast reports
                // the failure instead of opening a tool.
                if (FileUtils.exists(imagePath)) {
                    handleImageSource(imagePath);
                } else {
                    // 提示相机拍摄失败
                    ToastUtils.showToastWithAppContext("camera take photo error.");
                }
            }
        }
    }

    private void loadSampleImages() {
        if (photoAdapter != null) {
            // Four empty strings act as placeholders until the response arrives; they stay if the
            // tool type maps to no scene or the request fails.
            photoAdapter.setSamples(Arrays.asList("", "", "", ""));
        }

        String sceneKey = "";
        // Each known tool type maps to a server scene key, and any other value leaves the key
        // empty and skips the request.
        if (TextUtils.equals(toolType, "TOOL_TYPE_AIMATTING")) {
            sceneKey = "matting";
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_ELIMINATE")) {
            sceneKey = "segment";
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_HD")) {
            sceneKey = "superResolution";
        } else if (TextUtils.equals(toolType, "TOOL_TYPE_AI_BACKGROUND")) {
            sceneKey = "aiBG";
        }
        if (TextUtils.isEmpty(sceneKey)) {
            return;
        }

        ApiManager.getInstance().getSampleImages(sceneKey).subscribe(new ResponseSubscriber<BaseListResponse<SampleImageContent>>() {
            @Override
            public void onResponse(BaseListResponse<SampleImageContent> response) {
                if (response == null || !response.isSucceed()) {
                    return;
                }
                // sampleList is overwritten before the empty check, so an empty response still
                // wipes the previous lookup data but leaves the placeholders on screen.
                sampleList = response.getResultList().getList();
                if (sampleList == null || sampleList.isEmpty()) {
                    return;
                }
                // Entries without a URL are left out of the grid but stay in sampleList, which is
                // harmless because lookups match by URL.
                List<String> sampleUrls = new ArrayList<>();
                for (SampleImageContent content : sampleList) {
                    if (!TextUtils.isEmpty(content.oriImgUrl)) {
                        sampleUrls.add(content.oriImgUrl);
                    }
                }
                if (photoAdapter != null) {
                    photoAdapter.setSamples(sampleUrls);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    private void showAlbum(String albumName) {
        // Choosing the album already shown costs nothing; only a different name triggers a lookup
        // and a new photo list.
        if (TextUtils.equals(currentAlbumName, albumName)) {
            // 相册未变化
            return;
        }
        currentAlbumName = albumName;

        PhotoDirectory album = findAlbumByName(albumName);
        if (album == null) {
            return;
        }

        // 给相册添加打开相机的开关
        List<MediaItem> photoList = album.getPhotos();
        if (photoList == null) {
            photoList = new ArrayList<>();
        }
        // A MediaItem with id -1 and an empty path is the camera tile that onPhotoOrSampleClick
        // checks for. The id test stops a list that already starts with it from getting a second
        // one.
        if (photoList.isEmpty() || (!photoList.isEmpty() && photoList.get(0).getId() != -1)) {
            photoList.add(0, new MediaItem(-1, ""));
        }
        if (photoAdapter != null) {
            photoAdapter.setPhotos(photoList);
        }
    }

    /**
     * Returns the first album whose name matches, or null when no albums are loaded or none
     * matches.
     */
    private PhotoDirectory findAlbumByName(String albumName) {
        if (albumList == null) {
            return null;
        }
        PhotoDirectory goalAlbum = null;
        for (PhotoDirectory album : albumList) {
            if (TextUtils.equals(album.getName(), albumName)) {
                goalAlbum = album;
                break;
            }
        }

        return goalAlbum;
    }

    @Override
    public void onAlbumsLoaded(List<PhotoDirectory> albums) {
        if (albums == null) {
            // 数据异常
            return;
        }
        albumList = albums;
        // The album named "ALL" is shown first; if no album has that name, the photo part of the
        // grid stays unset.
        showAlbum("ALL");
    }

    @Override
    public void onAlbumClick(PhotoDirectory album) {
        if (album == null) {
            return;
        }
        // The grid is made visible again before switching, because showAlbumList hid it.
        albumRecycler.setVisibility(View.GONE);
        sampleRecycler.setVisibility(View.VISIBLE);
        showAlbum(album.getName());
    }

    public void showAlbumList() {
        sampleRecycler.setVisibility(View.GONE);
        albumRecycler.setVisibility(View.VISIBLE);
        // The adapter receives the albums again on each opening, and nothing is set until albums
        // have loaded.
        if (albumAdapter != null && albumList != null) {
            albumAdapter.setAlbums(albumList);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_and_sample_picker);
        // 图片列表
        sampleRecycler = ((RecyclerView) findViewById(R.id.recyv_photo_and_sample_list));
        // 相册列表
        albumRecycler = ((RecyclerView) findViewById(R.id.recyv_album_list));

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.txt_photo_list).setOnClickListener(this);
        if (getIntent() != null) {
            toolType = getIntent().getStringExtra("EXTRA_DATAS");
        }

        // Four columns, with position 0 spanning all four, so the first item takes a full row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 首项占满一行
                if (position == 0) {
                    return 4;
                }
                // 其余只占1格
                return 1;
            }
        });
        sampleRecycler.setLayoutManager(gridLayoutManager);
        photoAdapter = new PhotoAndSampleListAdapter();
        photoAdapter.setOnPhotoOrSampleClickListener(this);
        sampleRecycler.setAdapter(photoAdapter);
        sampleRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Position 0, the full-width item, gets no spacing; every other cell gets 4dp on
                // each side and 8dp below.
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.set(DisplayUtils.dpToPx(4.0F), DisplayUtils.dpToPx(0.0F), DisplayUtils.dpToPx(4.0F), DisplayUtils.dpToPx(8.0F));
                }
            }
        });
        sampleRecycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int
                    oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Cell size is recomputed only when the width changes. For example, a 1080px-wide
                // list where 8dp converts to 24px gives 1080/4 − 24 = 246px.
                int layoutWidth = right - left;
                int oldLayoutWidth = oldRight - oldLeft;
                if (layoutWidth != oldLayoutWidth) {
                    photoAdapter.setItemSizeOverride(layoutWidth / 4 - DisplayUtils.dpToPx(8.0F));
                }
            }
        });

        albumRecycler.setLayoutManager(new LinearLayoutManager(this));
        albumAdapter = new AlbumListAdapter2();
        albumAdapter.setOnAlbumClickListener(this);
        albumRecycler.setAdapter(albumAdapter);

        // 加载模板
        loadSampleImages();
        if (PermissionUtil.needsStoragePermission()) {
            // 申请读取存储权限
            PermissionUtil.requestStoragePermission(this, 10160);
        } else {
            // 加载图片
            AlbumLoader.load(this, null, this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.txt_photo_list == id) {
            // 相册列表
            showAlbumList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isPermissionsGranted = PermissionUtil.allPermissionsGranted(permissions, grantResults);
        // Storage denial closes the screen, since no albums could be shown, while camera denial
        // only shows a toast.
        if (10160 == requestCode) {
            // 存储权限
            if (isPermissionsGranted) {
                AlbumLoader.load(this, null, this);
            } else {
                finish();
            }
        } else if (10161 == requestCode) {
            // 相机权限
            if (isPermissionsGranted) {
                // The returned path is kept so the 1007 result can find the captured file.
                cameraImagePath = NavigationUtils.takePhoto(this, 1007);
            } else {
                // 提示禁用了相机
                ToastUtils.showToastWithAppContext("no camera permisssion");
            }
        }
    }

    @Override
    public void onEvent(int eventCode, Intent data) {
        super.onEvent(eventCode, data);
        switch (eventCode) {
            case 0:
                // 继续执行登录前暂存的操作
                int action = PendingToolStore.getInstance().getPendingAction();
                if (PendingToolStore.ACTION_AI_BACKGROUND == action) {
                    List<Object> args = PendingToolStore.getInstance().getPendingArgs();
                    String taskId = null;
                    Bitmap resultBitmap = null;
                    boolean isTemplate;
                    // A list of any other size is skipped, but the pending state below is still
                    // cleared, so the action is dropped instead of retried.
                    if (args != null && args.size() == 3) {
                        taskId = (String) args.get(0);
                        resultBitmap = (Bitmap) args.get(1);
                        isTemplate = (boolean) args.get(2);
                        ToolMenuManager.getInstance().handleEditedBitmap(this, taskId, resultBitmap, isTemplate);
                    }
                    PendingToolStore.getInstance().setPendingAction(PendingToolStore.DEFAULT_ACTION);
                    PendingToolStore.getInstance().setPendingArgs(null);
                } else if (PendingToolStore.ACTION_DAILY_SIGNIN == action) {
                    List<Object> args = PendingToolStore.getInstance().getPendingArgs();
                    if (args != null && !args.isEmpty()) {
                        SampleImageContent sample = (SampleImageContent) args.get(0);
                        // Calls startAiBackground again with the stored sample, which now takes
                        // the logged-in branch if login succeeded.
                        startAiBackground(sample);
                    }
                    PendingToolStore.getInstance().setPendingAction(PendingToolStore.DEFAULT_ACTION);
                    PendingToolStore.getInstance().setPendingArgs(null);
                }
                break;
            case 4:
            case 6:
                // 清除暂存的操作
                int pendingAction = PendingToolStore.getInstance().getPendingAction();
                // Only the two actions this screen stores are cleared; any other pending action is
                // left for other screens.
                if (PendingToolStore.ACTION_AI_BACKGROUND == pendingAction || PendingToolStore.ACTION_DAILY_SIGNIN == pendingAction) {
                    PendingToolStore.getInstance().setPendingAction(PendingToolStore.DEFAULT_ACTION);
                    PendingToolStore.getInstance().setPendingArgs(null);
                }
                break;
            case 66:
                finish();
                break;
        }
    }


    @Override
    public void onPhotoOrSampleClick(MediaItem photo) {
        if (photo == null) {
            return;
        }
        // Id -1 is the camera tile inserted by showAlbum; it asks for camera permission first when
        // needed, and any other item is used by its path.
        if (-1 == photo.getId()) {
            if (PermissionUtil.needsCameraPermission()) {
                PermissionUtil.requestCameraPermission(this, 10161);
            } else {
                cameraImagePath = NavigationUtils.takePhoto(this, 1007);
            }
        } else if (!TextUtils.isEmpty(photo.getPath())) {
            handleImageSource(photo.getPath());
        }
    }
}
