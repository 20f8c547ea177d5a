/*
 * Lets the user move, scale and rotate a bitmap inside a fixed-ratio frame. On confirm, it renders
 * the result into a new bitmap of the requested size, saves it to a file and returns that file's
 * path. startCropForResult parks the bitmap in the BitmapHolder singleton and passes only the
 * target size as extras. onCreate reads both back and sets up PhotoTransformView. onConfirmClick
 * copies the view's matrix values and rebuilds the same transform for the full-size bitmap off the
 * UI thread, then either finishes with RESULT_OK and EXTRA_IMAGE_URL or shows a toast and stays
 * open.
 */
package com.dalnevel.poster.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.k.BitmapHolder;
import com.dalnevel.poster.l.BitmapUtils;
import com.dalnevel.poster.l.DensityUtils;
import com.dalnevel.poster.l.LoadingUtils;
import com.dalnevel.poster.l.MatrixUtil;
import com.dalnevel.poster.l.PathUtils;
import com.dalnevel.poster.l.ToastUtils;
import com.dalnevel.poster.ui.PhotoTransformView;

import j.o.b_2;
import j.o.e_2;

import java.util.UUID;

import rx.schedulers.Schedulers;

/**
 * 图片裁剪2 Activity:
 * 1. 移动/缩放/旋转位图
 * 2. 确认后输出指定尺寸的结果
 */
public class PhotoCropActivity2 extends BaseFragmentActivity {
    /**编辑变换*/
    @BindView(R.id.photo_transform_custom_view)
    PhotoTransformView mTransformCustomView = null;

    /**确认按钮*/
    @BindView(R.id.confirm_txt_view)
    TextView mConfirmTxtView = null;

    /**当前位图*/
    private Bitmap bitmap = null;

    /**
     * Output size in pixels, read from EXTRA_WIDTH and EXTRA_HEIGHT in onCreate; 0 means the extra
     * was missing, and then onConfirmClick produces no result.
     */
    private int cropWidth = 0;
    private int cropHeight = 0;

    /**
     * A null bitmap returns without starting anything, so the caller's onActivityResult never
     * fires for that request code. The bitmap itself travels through BitmapHolder rather than the
     * intent extras.
     */
    public static void startCropForResult(Activity activity, int requestCode, Bitmap bitmap, int cropWidth, int cropHeight) {
        if(null == bitmap) {
            return;
        }

        BitmapHolder.getInstance().setCropBitmap(bitmap);

        Intent intent = new Intent(activity, PhotoCropActivity2.class);
        intent.putExtra("EXTRA_WIDTH", cropWidth);
        intent.putExtra("EXTRA_HEIGHT", cropHeight);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.default_bg_color);
    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return true;
    }

    @OnClick(R.id.back_img_view)
    public void onBackClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.confirm_txt_view)
    public void onConfirmClick() {
        // 取出编辑矩阵的数据
        float[] values = MatrixUtil.getMatrixValues(mTransformCustomView.getMatrix());

        // Indices 0 to 4 are read as translate x/y, scale x/y and rotation, so this relies on
        // MatrixUtil.getMatrixValues returning them in that order. They are copied into finals so
        // the background step uses the values from the moment of the click.
        final float translateX = values[0];
        final float translateY = values[1];
        final float scaleX = values[2];
        final float scaleY = values[3];
        final float rotation = values[4];

        LoadingUtils.show(this, getString(R.string.process), 0);
        // Stays disabled until one of the callbacks below re-enables it, so a second tap cannot
        // start a parallel render.
        mConfirmTxtView.setEnabled(false);

        // 在io线程变换位图，在主线程处理结果
        j.e_2.n(bitmap)
        .y(Schedulers.io())
        .p(new e_2<Bitmap, Bitmap>() {
            @Override
            public Bitmap a(Bitmap bitmap) {
                if(null == bitmap) {
                    return null;
                }
                // A missing crop size returns null, which the result handler turns into the
                // failure toast.
                if(0 == cropWidth || 0 == cropHeight) {
                    return null;
                }
                //需要偏移的位置的矩阵
                Matrix transformMatrix = new Matrix();
                // The user's edits are replayed in bitmap pixel space: scale and rotate about the
                // bitmap centre, then shift. Each post call applies after the previous one, so
                // reordering these steps changes the result.
                transformMatrix.postScale(scaleX, scaleY, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                transformMatrix.postRotate(rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                transformMatrix.postTranslate(translateX, translateY);
                //将结果缩放并居中到与cropWidth、cropHeight一致的区域
                float scaleValue = Math.max((float)cropWidth / (float)bitmap.getWidth(), (float)cropHeight / (float)bitmap.getHeight());
                // Taking the larger ratio fills the whole crop area and cuts off the overflow.
                // Example: a 1000x500 bitmap into 400x400 gives max(0.4, 0.8) = 0.8, so the bitmap
                // becomes 800x400 and the next shift is (-200, 0), which centres it.
                transformMatrix.postScale(scaleValue, scaleValue);
                transformMatrix.postTranslate((cropWidth - bitmap.getWidth() * scaleValue) / 2, (cropHeight - bitmap.getHeight() * scaleValue) / 2);
                return BitmapUtils.transformBitmap(bitmap, cropWidth, cropHeight, transformMatrix);
            }
        })
        .r(j.m.b.a.b())
        .x(new b_2<Bitmap>() {
            @Override
            public void a(Bitmap bitmap) {
                LoadingUtils.dismiss();
                mConfirmTxtView.setEnabled(true);
                // A random UUID name means every confirm writes a new file instead of overwriting
                // an earlier result.
                String cropImagePath = PathUtils.createImagePath(UUID.randomUUID().toString(), true);
                // A null render or a failed save shows the toast and leaves the activity open so
                // the user can retry.
                if(null != bitmap && BitmapUtils.saveBitmapToFile(bitmap, cropImagePath, true, 100)) {
                    //有处理结果
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("EXTRA_IMAGE_URL", cropImagePath);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }else {
                    ToastUtils.show(R.string.exhibition_load_photo_failed_txt);
                }
            }
        }, new b_2<Throwable>() {
            @Override
            public void a(Throwable throwable) {
                // Exceptions thrown while rendering end up here and get the same cleanup and toast
                // as a failed save.
                LoadingUtils.dismiss();
                mConfirmTxtView.setEnabled(true);
                ToastUtils.show(R.string.exhibition_load_photo_failed_txt);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop2);
        ButterKnife.bind(this);

        bitmap = BitmapHolder.getInstance().getBitmap();
        //显示需要裁剪的图片
        mTransformCustomView.setBitmap(bitmap);
        mTransformCustomView.setAreaMode(2);
        //设置裁剪区域
        float insets = DensityUtils.dpToPx(this, 50);
        // A 50dp margin on each side surrounds the crop frame inside the view.
        mTransformCustomView.setInsets(insets, insets, insets, insets);

        if(null != getIntent()) {
            cropWidth = getIntent().getIntExtra("EXTRA_WIDTH", 0);
            cropHeight = getIntent().getIntExtra("EXTRA_HEIGHT", 0);
            // The frame ratio is set only when both sizes are positive; otherwise the view keeps
            // its default area.
            if(cropWidth > 0 && cropHeight > 0) {
                mTransformCustomView.setAreaRatio((float) cropWidth / (float) cropHeight);
            }
        }
    }
}
