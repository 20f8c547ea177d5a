/*
 * Lets the user pan, scale and rotate a bitmap inside a frame with the target aspect ratio. It
 * then renders the result at exactly targetWidth × targetHeight, saves it and returns its path.
 * start hands over the bitmap through the BitmapCache singleton and the size through Intent
 * extras, and onCreate reads both back to set up the PhotoTransformView. On confirm, the view's
 * matrix is decomposed into translation, scale and rotation, rebuilt around the source centre and
 * fitted to the target size. The chain's mapping step renders it, and the success callback writes
 * the file.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.editor.BitmapCache;

import rx.android.schedulers.AndroidSchedulers;

import com.elrebex.base.R;
import com.elrebex.base.ui.PhotoTransformView;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.MatrixUtils;
import com.elrebex.base.util.CacheKeyUtil;
import com.elrebex.base.util.ToastUtils;

import rx.functions.Action1;
import rx.functions.Func1;

import java.util.UUID;

import rx.schedulers.Schedulers;

public class PhotoCropActivity2 extends BaseFragmentActivity implements View.OnClickListener {
    private PhotoTransformView transformView;
    private TextView confirmButton;
    /**
     * Taken from BitmapCache in onCreate, so start must have stored it first.
     */
    private Bitmap sourceBitmap = null;
    /**
     * A value of 0 means no size was passed, and then the render step returns null and the crop
     * fails.
     */
    private int targetWidth = 0;
    private int targetHeight = 0;

    /**
     * A null image launches nothing. The bitmap goes into the shared cache before the activity
     * starts, so onCreate can read it.
     */
    public static void start(Activity activity, int request, Bitmap image, int targetWidth, int targetHeight) {
        if (image == null) {
            return;
        }
        BitmapCache.getInstance().setSourceBitmap(image);
        Intent intent = new Intent(activity, PhotoCropActivity2.class);
        intent.putExtra("EXTRA_WIDTH", targetWidth);
        intent.putExtra("EXTRA_HEIGHT", targetHeight);
        activity.startActivityForResult(intent, request);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (R.id.txt_confirm == id) {
            // The decomposed array is read as translation x and y at indices 0–1, scale x and y at
            // 2–3 and rotation at 4.
            final float[] decomposeMatrix = MatrixUtils.decomposeMatrix(transformView.getMatrix());
            final float transX = decomposeMatrix[0];
            final float transY = decomposeMatrix[1];
            final float scaleX = decomposeMatrix[2];
            final float scaleY = decomposeMatrix[3];
            final float rotate = decomposeMatrix[4];

            LoadingDialogUtils.showLoading(PhotoCropActivity2.this, getString(R.string.saving), 0);
            // Disabled so a second tap cannot start another render; both callbacks enable it
            // again.
            confirmButton.setEnabled(false);

            // 异步处理
            rx.Observable.just(sourceBitmap)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<Bitmap, Bitmap>() {
                        @Override
                        public Bitmap call(Bitmap sourceBitmap) {
                            if (sourceBitmap == null || targetWidth == 0 || targetHeight == 0) {
                                return null;
                            }

                            // 根据变换以及适配对源图片进行变换
                            Matrix matrix = new Matrix();
                            // Scale and rotation pivot on the source centre before the translation
                            // is added, so they do not shift the image on their own.
                            matrix.postScale(scaleX, scaleY, sourceBitmap.getWidth() / 2F, sourceBitmap.getHeight() / 2F);
                            matrix.postRotate(rotate, sourceBitmap.getWidth() / 2F, sourceBitmap.getHeight() / 2F);
                            matrix.postTranslate(transX, transY);

                            // 针对区域不同做适配处理
                            float layerScale = Math.max(targetWidth * 1.0F / sourceBitmap.getWidth(), targetHeight * 1.0F / sourceBitmap.getHeight());
                            matrix.postScale(layerScale, layerScale);
                            matrix.postTranslate((targetWidth - sourceBitmap.getWidth() * layerScale) / 2F, (targetHeight - sourceBitmap.getHeight() * layerScale) / 2F);

                            return ImageUtil.renderToSize(sourceBitmap, targetWidth, targetHeight, matrix);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {
                            LoadingDialogUtils.dismiss();
                            confirmButton.setEnabled(true);

                            String cropPath = CacheKeyUtil.getPhotoPath(UUID.randomUUID().toString(), true);
                            // A null render or a failed save shows a toast and leaves the screen
                            // open for another try.
                            if (bitmap == null || !ImageUtil.saveBitmapToFile(bitmap, cropPath, true, 100)) {
                                ToastUtils.showToastById(R.string.crop_failed);
                                return;
                            }

                            Intent intent = new Intent();
                            intent.putExtra("EXTRA_IMAGE_URL", cropPath);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }, new Action1<Throwable>() {
                        // The second callback gets a Throwable; it undoes the loading state and
                        // reports the crop as failed.
                        @Override
                        public void call(Throwable throwable) {
                            LoadingDialogUtils.dismiss();
                            confirmButton.setEnabled(true);
                            ToastUtils.showToastById(R.string.crop_failed);
                        }
                    });
        }
    }

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.status_bar_color);
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop2);

        transformView = ((PhotoTransformView) findViewById(R.id.customv_photo_transform));
        // 确定和返回监听
        confirmButton = (TextView) findViewById(R.id.txt_confirm);
        confirmButton.setOnClickListener(this);
        findViewById(R.id.imgv_back).setOnClickListener(this);

        sourceBitmap = BitmapCache.getInstance().getSourceBitmap();
        transformView.setBitmap(sourceBitmap);
        // 确定区域适配模式
        transformView.setAreaMode(2);
        // 可调整区域的内边距
        float padding = DisplayUtils.dpToPxFloat(PhotoCropActivity2.this, 50.0F);
        transformView.setAreaPadding(padding, padding, padding, padding);
        if (getIntent() != null) {
            targetWidth = getIntent().getIntExtra("EXTRA_WIDTH", 0);
            targetHeight = getIntent().getIntExtra("EXTRA_HEIGHT", 0);
            // The frame ratio is set only when both sizes are positive; for example, 1080×1920
            // gives 0.5625.
            if (targetWidth > 0 && targetHeight > 0) {
                // 可调整区域比例
                transformView.setAreaRatio(targetWidth * 1.0F / targetHeight);
            }
        }
    }
}
