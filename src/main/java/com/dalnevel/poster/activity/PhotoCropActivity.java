/*
 * Loads an image whose path arrives in EXTRA_IMAGE_URL and shows it in a ShapeImageCropView masked
 * by the path parsed from R.raw.mask_square. It returns the crop as a new image file path.
 * onCreate turns the path into a Uri, loads the bitmap, then posts the bounds and mask setup until
 * the view has a size. Tapping the title bar's right text crops on the main thread, saves the file
 * in the background, and returns its path with RESULT_OK. A failed load finishes with
 * RESULT_CANCELED.
 */
package com.dalnevel.poster.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.dalnevel.poster.DesignApplication;
import com.dalnevel.poster.R;
import com.dalnevel.poster.util.BitmapUtils;
import com.dalnevel.poster.util.FileUtils;
import com.dalnevel.poster.util.LoadingUtils;
import com.dalnevel.poster.util.PathUtils;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.svg.SvgParser;
import com.dalnevel.poster.svg.SvgPathUtils;
import com.dalnevel.poster.ui.ShapeImageCropView;
import com.dalnevel.poster.ui.TitleBar;

import java.io.File;
import java.util.UUID;

public class PhotoCropActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private ShapeImageCropView cropView;

    /**
     * Treated as a file path on API 24 and above, and parsed as a Uri string below that.
     */
    private String imageUrl;
    /**
     * The mask path string most recently applied by applyCropPath.
     */
    private String svgPath;

    /**
     * The bitmap is cut on the main thread before the background work starts. Only the file write
     * runs off it. A random UUID name gives each crop its own file.
     */
    private void saveCroppedImage() {

        LoadingUtils.showLoading(this, "裁剪中", 1);
        String outputName = UUID.randomUUID().toString();
        final Bitmap outputBitmap = cropView.getCroppedBitmap(false);
        DesignApplication.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {

                String path = PathUtils.getImageFilePath(outputName, false);
                // The bitmap is saved with quality 90 to the path built from the UUID name.
                boolean isSaved = BitmapUtils.saveBitmap(outputBitmap, path, false, 90);
                if (!isSaved) {
                    ToastUtils.showToast("裁剪图片失败");
                    DesignApplication.getInstance().runOnMainThread(() -> LoadingUtils.hideLoading());
                    return;
                }
                // The result is delivered on the main thread. returnResult rebuilds the same path
                // from the UUID name instead of passing the path across threads.
                DesignApplication.getInstance().runOnMainThread(() -> returnResult(outputName));
            }

            private void returnResult(String outputName) {

                Intent data = new Intent();
                data.putExtra("EXTRA_IMAGE_URL", PathUtils.getImageFilePath(outputName, false));
                setResult(RESULT_OK, data);
                finish();
                LoadingUtils.hideLoading();
            }
        });
    }

    private String loadDefaultCropPath() {

        return SvgParser.parse(getResources(), R.raw.mask_square).getPathString();
    }

    /**
     * A null Uri and a failed decode both end the same way: a toast, RESULT_CANCELED and finish.
     */
    private void loadImage(Uri uri) throws Exception {

        Bitmap bitmap = null;
        ContentResolver resolver = getContentResolver();
        if (uri != null) {
            //使用uri方式加载图片
            bitmap = BitmapUtils.decodeBitmap(resolver, uri, false, true);
        }
        if (bitmap != null) {
            cropView.setImage(bitmap);
        } else {
            ToastUtils.showToast("获取图片失败");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public static void launchForResult(Activity activity, int requestCode, String imageUrl) {

        Intent intent = new Intent(activity, PhotoCropActivity.class);
        intent.putExtra("EXTRA_IMAGE_URL", imageUrl);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean isStatusBarTintEnabled() {

        return true;
    }

    @Override
    protected int getStatusBarColor() {

        return getResources().getColor(R.color.color_E6E6E6);
    }

    /**
     * Clears any frame and leaves original mode before installing the parsed path as the crop
     * shape.
     */
    private void applyCropPath(String svgPath) {

        cropView.setFrame(null, null);
        cropView.setOriginalMode(false);

        this.svgPath = svgPath;

        RectF bounds = new RectF();
        Path crop = SvgPathUtils.parsePath(this.svgPath, bounds);
        cropView.setCropPath(crop);
    }

    public void initViews() {

        titleBar = findViewById(R.id.titleBar);
        cropView = findViewById(R.id.image);

        titleBar.setTvRightText("确定");
        titleBar.setOnRightTextViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveCroppedImage();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        imageUrl = getIntent().getStringExtra("EXTRA_IMAGE_URL");

        if (TextUtils.isEmpty(imageUrl)) {
            ToastUtils.showToast("图片为空");
            finish();
            return;
        }

        Uri imageUri = null;
        // On API 24 and above the file path is wrapped by FileProvider under this app's authority.
        // On older versions it is parsed directly.
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(getApplication(), FileUtils.getFileProviderAuthority(this), new File(imageUrl));
        } else {
            imageUri = Uri.parse(imageUrl);
        }

        // The views must be found first, because loadImage writes into cropView.
        this.initViews();

        loadImageSafely(imageUri);

        initCropView();
    }

    /**
     * Exceptions thrown while decoding are turned into the same cancel result as a null bitmap, so
     * onCreate never sees them.
     */
    private void loadImageSafely(Uri imageUri) {

        try {
            loadImage(imageUri);
        } catch (Exception e) {
            ToastUtils.showToast("获取图片失败");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Posting defers the work until after layout, so the width and height used for the visible
     * bounds are the measured size rather than 0.
     */
    public void initCropView() {

        cropView.post(new Runnable() {
            @Override
            public void run() {

                int width = cropView.getWidth();
                int height = cropView.getHeight();
                cropView.setVisibleBounds(new Rect(0, 0, width, height));
                applyCropPath(loadDefaultCropPath());
            }
        });
    }
}
