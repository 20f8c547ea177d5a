/*
 * Lets the user take one photo with a CameraView, preview it, and return the saved file path to
 * the calling activity. The screen swaps between two layouts: the live camera layout and the
 * preview layout. The shutter calls takePicture. The camera listener then turns the result into a
 * Bitmap asynchronously, stores it in photoBitmap and switches to the preview. Confirm writes that
 * bitmap to a file and finishes with its path. The camera is opened in onCreate, closed in
 * onPause, reopened in onResume and destroyed in onDestroy.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.elrebex.base.R;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.CacheKeyUtil;
import com.elrebex.base.util.ToastUtils;
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;

import java.util.ArrayList;
import java.util.UUID;

import com.elrebex.base.util.DisplayUtils;

/**
 * 相机拍摄页
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout cameraLayout;
    private CameraView cameraView;

    private LinearLayout previewLayout;
    private ImageView previewImage;

    /**
     * Last captured photo; it is set only in onBitmapReady and read when confirm is tapped, so
     * confirm does nothing until a picture has been decoded.
     */
    private Bitmap photoBitmap;

    /**
     * Registers the listener that drives the capture flow; onCreate calls it before open(), so the
     * listener is in place before the camera starts.
     */
    private void initCamera() {
        if (cameraView == null) {
            return;
        }
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onCameraError(@NonNull CameraException error) {
                super.onCameraError(error);
                ToastUtils.showText("camera error");
            }

            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                super.onPictureTaken(result);
                // Decoding into a Bitmap is asynchronous. The layouts are swapped only once
                // onBitmapReady delivers a non-null bitmap; otherwise the user stays on the camera
                // view and sees a toast.
                result.toBitmap(new BitmapCallback() {
                    @Override
                    public void onBitmapReady(@Nullable Bitmap bitmap) {
                        if (bitmap != null) {
                            photoBitmap = bitmap;
                            cameraLayout.setVisibility(View.GONE);
                            previewLayout.setVisibility(View.VISIBLE);
                            previewImage.setImageBitmap(photoBitmap);
                        } else {
                            ToastUtils.showText("picture taken error");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.txt_cancel == viewId) {
            finish();
        } else if (R.id.imgv_shutter == viewId) {
            // The shutter and the facing toggle do nothing while the camera is not open, for
            // example between onPause and onResume.
            if (cameraView != null && cameraView.isOpened()) {
                cameraView.takePicture();
            }
        } else if (R.id.imgv_toggle == viewId) {
            if (cameraView != null && cameraView.isOpened()) {
                cameraView.toggleFacing();
            }
        } else if (R.id.txt_cancel2 == viewId) {
            // Returns from the preview to the live camera only by swapping the visibility of the
            // two layouts.
            if (previewLayout != null) {
                previewLayout.setVisibility(View.GONE);
            }
            if (cameraLayout != null) {
                cameraLayout.setVisibility(View.VISIBLE);
            }
        } else if (R.id.txt_confirm == viewId) {
            if (photoBitmap != null) {
                // 保存到相册
                String filePath = CacheKeyUtil.getImagePath(UUID.randomUUID().toString(), false);
                boolean saveRet = ImageUtil.saveBitmap(photoBitmap, filePath, false);
                if (saveRet) {
                    // 通知媒体库扫描新保存的图片
                    MediaScannerConnection.scanFile(this, new String[]{filePath}, null, null);
                    // The result is a list holding this single path under EXTRA_PHOTO_PATH_LIST;
                    // if the save fails, the activity stays open and shows a toast instead.
                    ArrayList<String> photoPathList = new ArrayList<>();
                    photoPathList.add(filePath);

                    Intent data = new Intent();
                    data.putStringArrayListExtra("EXTRA_PHOTO_PATH_LIST", photoPathList);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    ToastUtils.showText("save photo error");
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        DisplayUtils.setColor(this, FormatUtils.parseColor("#000000"));

        cameraLayout = findViewById(R.id.llayout_camera);
        previewLayout = findViewById(R.id.llayout_preview);
        cameraView = findViewById(R.id.camera_view);
        previewImage = findViewById(R.id.imgv_preview);

        findViewById(R.id.imgv_shutter).setOnClickListener(this);
        findViewById(R.id.txt_cancel).setOnClickListener(this);
        findViewById(R.id.imgv_toggle).setOnClickListener(this);
        findViewById(R.id.txt_cancel2).setOnClickListener(this);
        findViewById(R.id.txt_confirm).setOnClickListener(this);

        initCamera();
        cameraView.open();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraView != null) {
            cameraView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraView != null) {
            cameraView.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate already opens the camera, so the isOpened check avoids a second open on the
        // first onResume; after onPause has closed the camera, this reopens it.
        if (cameraView != null && !cameraView.isOpened()) {
            cameraView.open();
        }
    }

    /**
     * Launches the screen for a result; on success the returned Intent carries the list with the
     * saved photo path.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CameraActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
