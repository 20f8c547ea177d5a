/*
 * Crops an image file to a fixed shape taken from a bundled SVG and returns the saved crop's path
 * as the Activity result. The source path arrives under "EXTRA_IMAGE_URL". onCreate turns it into
 * a Uri and decodes it into the ShapeImageCropView, and once the view is laid out it sets the
 * view's bounds and the SVG crop path. Tapping the title bar's right text crops on the main
 * thread, writes the bitmap on a background executor, and finishes with RESULT_OK, carrying the
 * new path under the same extra key.
 */
package com.elrebex.base.activity;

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

import com.elrebex.base.R;
import com.elrebex.base.ui.ShapeImageCropView;
import com.elrebex.base.ui.TitleBar;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.CacheKeyUtil;
import com.elrebex.base.util.ToastUtils;

import app.BaseApplication;

import java.io.File;
import java.util.UUID;

import svg.SvgPathParser;
import svg.SvgResourceLoader;

public class PhotoCropActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ShapeImageCropView cropView;
    private TitleBar titleBar;
    private String imageUrl;
    /**
     * Keeps the SVG path string last passed to the crop view.
     */
    private String cropPath;

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.status_bar_color);
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    /**
     * The result comes back through onActivityResult with the cropped file path under
     * "EXTRA_IMAGE_URL".
     */
    public static void start(Activity activity , int requestCode , String imageUrl) {
        Intent intent = new Intent(activity, PhotoCropActivity.class);
        intent.putExtra("EXTRA_IMAGE_URL", imageUrl);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop);
        imageUrl = getIntent().getStringExtra("EXTRA_IMAGE_URL");
        // Without a path there is nothing to load, so the screen closes at once.
        if(TextUtils.isEmpty(imageUrl)) {
            ToastUtils.showToastWithAppContext("图片为空");
            finish();
            return;
        }
        Uri uri = null;
        try {
            // On Android N and later the file path goes through FileProvider to get a content Uri;
            // older versions parse the path directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getApplication(), FileUtils.getPhotoProviderAuthority(PhotoCropActivity.this), new File(imageUrl));
            } else {
                // Any exception leaves uri null, which loadImage reports as a load failure and
                // then closes the screen.
                uri = Uri.parse(imageUrl);
            }
        }catch (Exception e) {
        }

        initViews();
        loadImageSafely(uri);
        setupCropView();
    }

    @Override
    public void onClick(View v) {
    }

    public void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        cropView = (ShapeImageCropView) findViewById(R.id.image);

        titleBar.setTvRightText("确定");
        titleBar.setOnRightTextViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndSave();
            }
        });
    }

    public void setupCropView() {
        // Posted so the view's width and height are measured before they become the visible
        // bounds.
        cropView.post(new Runnable() {
            @Override
            public void run() {
                int right = cropView.getWidth();
                int bottom = cropView.getHeight();
                int left = 0;
                int top = 0;

                cropView.setVisibleBounds(new Rect(left, top, right, bottom));
                String cropPath = loadCropSvgPath();
                applyCropPath( cropPath);
            }
        });
    }

    private String loadCropSvgPath() {
        return SvgResourceLoader.loadSvg(getResources(), R.raw.svg_for_crop_avatar).getPathString();
    }

    private void applyCropPath( String pathString) {
        // The shape mask is cleared and original mode turned off so that only the SVG crop path
        // shapes the crop.
        cropView.setShapeMask(null, null);
        cropView.setOriginalMode(false);
        cropPath = pathString;
        RectF rectF = new RectF();
        // The local Path shadows the field, so this.cropPath is needed to reach the string just
        // stored.
        Path cropPath = SvgPathParser.parsePath(this.cropPath, rectF);
        cropView.setCropPath( cropPath);
    }

    private void loadImageSafely(Uri uri) {
        try {
            loadImage(uri);
        } catch (Exception e) {
            // 处理图片加载异常
            ToastUtils.showToastWithAppContext("获取图片失败");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void loadImage(Uri uri) throws Exception {
        ContentResolver contentResolver = getContentResolver();
        Bitmap bitmap = null;
        // A null uri skips decoding, so the bitmap stays null and the failure branch below runs.
        if(null != uri) {
            bitmap = ImageUtil.decodeSampledBitmap(contentResolver, uri, false, true);
        }
        if(null != bitmap) {
            cropView.setImage(bitmap);
        } else {
            ToastUtils.showToastWithAppContext("获取图片失败");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void cropAndSave() {
        LoadingDialogUtils.showLoading(PhotoCropActivity.this, "裁剪中", 1);
        // A random name per crop means each confirm writes a new file.
        final String fileName = UUID.randomUUID().toString();
        // The crop is taken on the calling thread; only the file write moves to the executor.
        final Bitmap bitmap = cropView.cropImage(false);
        BaseApplication.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 创建输出文件路径
                String cropPath = CacheKeyUtil.getPhotoPath(fileName, true);
                boolean saveSuccess = ImageUtil.saveBitmapToFile(bitmap, cropPath, true, 100);
                if (saveSuccess) {
                    // 返回裁剪后的图片路径
                    BaseApplication.getInstance().runOnMainThread(() -> finishWithImage(cropPath));
                } else {
                    ToastUtils.showToastWithAppContext("裁剪图片失败");
                    BaseApplication.getInstance().runOnMainThread(() -> LoadingDialogUtils.dismiss());
                }
            }

            private void finishWithImage (String path) {
                Intent intent = new Intent();
                intent.putExtra("EXTRA_IMAGE_URL", path);
                setResult(RESULT_OK, intent);
                finish();
                LoadingDialogUtils.dismiss();
            }
        });
    }
}
