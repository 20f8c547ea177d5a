/*
 * Lets the user crop, scale and rotate one bitmap, then either saves the transformed image or
 * returns the transform values to the caller. The launchers place the bitmap in the BitmapHolder
 * singleton and pass the starting ratio, translation, scale, rotation, correction flag and usage
 * mode as extras. onCreate takes the bitmap back from the holder and builds the starting matrix
 * for PhotoTransformView. The ratio buttons, the 90-degree button and the RotateDegreeView
 * callbacks change the view's area ratio and rotation. onConfirmClick reads the view's matrix and
 * either renders and saves a cropped bitmap (mode 0) or puts the values into the result intent
 * (mode 1), then posts tag 66 to EventCenter.
 */
package com.dalnevel.poster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.manager.EventCenter;
import com.dalnevel.poster.manager.BitmapHolder;
import com.dalnevel.poster.util.LoadingUtils;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.util.BitmapUtils;
import com.dalnevel.poster.util.MatrixUtil;
import com.dalnevel.poster.ui.PhotoTransformView;
import com.dalnevel.poster.ui.RotateDegreeView;

import j.o.b_2;
import j.o.e_2;

import rx.schedulers.Schedulers;

public class PhotoTransformActivity extends BaseFragmentActivity
        implements RotateDegreeView.RotateListener {

    @BindView(R.id.confirm_txt)
    TextView mConfirmTxtView = null;
    @BindView(R.id.phentity_ctrl)
    PhotoTransformView mPhotoEntryCtrl = null;
    @BindView(R.id.rotate_degree_ctrl)
    RotateDegreeView mRotateDegreeCtrl = null;
    /**
     * There are nine ratio labels, and selectCropRatio marks exactly one of them as selected.
     */
    @BindView(R.id.origin_ratio_txt)
    TextView mCropRatioOriginTextView = null;
    @BindView(R.id.boundfree_ratio_txt)
    TextView mCropRatioBoundfreeTextView = null;
    @BindView(R.id.square_ratio_txt)
    TextView mCropRatioSquareTextView = null;
    @BindView(R.id.ratio_2_3_txt)
    TextView mCropRatio2x3TextView = null;
    @BindView(R.id.ratio_3_2_txt)
    TextView mCropRatio3x2TextView = null;
    @BindView(R.id.ratio_3_4_txt)
    TextView mCropRatio3x4TextView = null;
    @BindView(R.id.ratio_4_3_txt)
    TextView mCropRatio4x3TextView = null;
    @BindView(R.id.ratio_9_16_txt)
    TextView mCropRatio9x16TextView = null;
    @BindView(R.id.ratio_16_9_txt)
    TextView mCropRatio16x9TextView = null;

    //用途模式: 0 保存变换后的图片, 1 返回变换参数
    private int usageMode = 0;
    //位图
    private Bitmap sourceBitmap = null;
    // 区域比例： 宽 / 高
    private float areaRatio = 1.0f;
    //X方向平移
    private float transX = 0f;
    //Y方向平移
    private float transY = 0f;
    //缩放倍率
    private float scaleX = 1.0f;
    //旋转角度
    private float rotateAngle = 0f;
    //按90度累计的旋转角度
    private float quarterRotation = 0f;

    public static void startTransform(Context context, Bitmap bitmap
            , float areaRatio, float transX, float transY, float scale, float rotate
            , boolean needCorrect, int mode) {

        // Does nothing for a null bitmap. The bitmap travels through BitmapHolder rather than the
        // intent, so it must be set before onCreate reads it. needCorrect is sent under the
        // EXTRA_DATAS key as a boolean. The single scale goes out as EXTRA_TRANSFORM_SCALE_X, and
        // onCreate applies it to both axes.
        if (bitmap == null) {
            return;
        }

        BitmapHolder.getInstance().setBitmap(bitmap);
        Intent intent = new Intent(context, PhotoTransformActivity.class);
        intent.putExtra("EXTRA_TRANSFORM_AREA_RATIO", areaRatio);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_X", transX);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_Y", transY);
        intent.putExtra("EXTRA_TRANSFORM_SCALE_X", scale);
        intent.putExtra("EXTRA_TRANSFORM_ROTATE", rotate);
        intent.putExtra("EXTRA_DATAS", needCorrect);
        intent.putExtra("EXTRA_USAGE", mode);
        context.startActivity(intent);
    }

    public static void startTransformForResult(Activity activity, int requestCode
            , Bitmap bitmap, float areaRatio, float transX, float transY, float scale
            , float rotate, boolean needCorrect, int mode) {
        // Sends the same extras as startTransform but waits for a result; in usage mode 1 that
        // result holds the area ratio, translation, both scales and the rotation.
        if (bitmap == null) {
            return;
        }

        BitmapHolder.getInstance().setBitmap(bitmap);
        Intent intent = new Intent(activity, PhotoTransformActivity.class);
        intent.putExtra("EXTRA_TRANSFORM_AREA_RATIO", areaRatio);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_X", transX);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_Y", transY);
        intent.putExtra("EXTRA_TRANSFORM_SCALE_X", scale);
        intent.putExtra("EXTRA_TRANSFORM_ROTATE", rotate);
        intent.putExtra("EXTRA_DATAS", needCorrect);
        intent.putExtra("EXTRA_USAGE", mode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 选择裁剪方式
     * @param which
     */
    private void selectCropRatio(int which) {
        // Only the label at index which is selected; an index outside 0..8 selects none.
        mCropRatioOriginTextView.setSelected(which == 0);
        mCropRatioBoundfreeTextView.setSelected(1 == which);
        mCropRatioSquareTextView.setSelected(2 == which);
        mCropRatio2x3TextView.setSelected(3 == which);
        mCropRatio3x2TextView.setSelected(4 == which);
        mCropRatio3x4TextView.setSelected(5 == which);
        mCropRatio4x3TextView.setSelected(6 == which);
        mCropRatio9x16TextView.setSelected(7 == which);
        mCropRatio16x9TextView.setSelected(8 == which);

        //区域模式: 1 为自由比例, 其余为 0
        int mode = 0;
        // Index 0 restores the ratio received at launch. Indices 2 to 8 set fixed ratios as width
        // over height, for example index 3 gives 2/3 ≈ 0.667 for a portrait crop. Only index 1
        // switches the area mode to free; every other value, including one outside 0..8, leaves
        // mode 0.
        if (which == 0) {
            mPhotoEntryCtrl.setAreaRatio(areaRatio);
        }
        else if (1 == which) {
            mode = 1;
        }
        else if (2 == which) {
            mPhotoEntryCtrl.setAreaRatio(1f);
        }
        else if (3 == which) {
            mPhotoEntryCtrl.setAreaRatio(2f/3f);
        }
        else if (4 == which) {
            mPhotoEntryCtrl.setAreaRatio(3f/2f);
        }
        else if (5 == which) {
            mPhotoEntryCtrl.setAreaRatio(3f/4f);
        }
        else if (6 == which) {
            mPhotoEntryCtrl.setAreaRatio(4f/3f);
        }
        else if (7 == which) {
            mPhotoEntryCtrl.setAreaRatio(9f/16f);
        }
        else if (8 == which) {
            mPhotoEntryCtrl.setAreaRatio(16f/9f);
        }
        mPhotoEntryCtrl.setAreaMode(mode);
    }

    @Override
    public void onRotateStarted() {

    }

    @Override
    public void onRotateFinished() {
        // When the rotation gesture ends, the view is asked to apply its correction with the same
        // true argument used after a 90-degree turn.
        mPhotoEntryCtrl.applyCorrection(true);
    }

    @Override
    public void onDegreeChanged(int degree) {
        // The angle is rebuilt each time from the launch rotation plus the quarter turns plus the
        // gesture degree. With a launch rotation of 10, one quarter turn and a degree of 15, the
        // view is set to 115.
        mPhotoEntryCtrl.setRotate(rotateAngle + quarterRotation + degree);
    }

    @OnClick(2131231267)
    public void onBackClick() {
        // Cancels explicitly so that a caller waiting for a result receives RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.confirm_txt)
    public void onConfirmClick() {
        // Nothing happens until the view holds a matrix.
        if (mPhotoEntryCtrl == null || mPhotoEntryCtrl.getMatrix() == null) {
            return;
        }

        //依次为: X平移, Y平移, X缩放, Y缩放, 旋转角度
        float[] values = MatrixUtil.getValues(mPhotoEntryCtrl.getMatrix());
        float areaRatio = mPhotoEntryCtrl.getAreaRatio();
        // These are copied into finals because the function below captures them; they hide the
        // fields of the same names.
        final float transX = values[0];
        final float transY = values[1];
        final float scaleX = values[2];
        final float scaleY = values[3];
        final float rotate = values[4];
        final float ratio = areaRatio;
        if (usageMode == 0) {
            //提示加载框
            LoadingUtils.show(this, getString(R.string.txt_handling_photo), 1);
            //禁用确认按钮
            mConfirmTxtView.setEnabled(false);

            //启动异步任务来处理
            j.e_2.n(sourceBitmap)
                    .y(Schedulers.io())
                    .p(new e_2<Bitmap, Boolean>() {
                        @Override
                        public Boolean a(Bitmap bitmap) {
                            // A null bitmap yields false, which the success callback reports with
                            // the failure toast.
                            if (bitmap == null) {
                                return false;
                            }
                            // Rebuilds the user's transform around the bitmap's centre: it scales
                            // and rotates about the centre, then applies the translation read from
                            // the view.
                            Matrix matrix = new Matrix();
                            matrix.postScale(scaleX, scaleY, bitmap.getWidth() / 2.0f, bitmap.getHeight()/2.0f);
                            matrix.postRotate(rotate, bitmap.getWidth() / 2.0f, bitmap.getHeight()/2.0f);
                            matrix.postTranslate(transX, transY);

                            // Fits the largest area of the chosen ratio inside the bitmap: it
                            // starts from the full height and, if that is too wide, uses the full
                            // width instead. For a 1000x800 bitmap with ratio 1.5, 1200 exceeds
                            // 1000, so the area becomes 1000x666.67; with ratio 0.5 it is 400x800.
                            float destWidth = bitmap.getHeight() * ratio;
                            float destHeight = bitmap.getHeight();
                            if (destWidth > bitmap.getWidth()) {
                                destWidth = bitmap.getWidth();
                                destHeight = bitmap.getWidth() / ratio;
                            }

                            // One side of the area equals the bitmap and the other is no larger,
                            // so this scale works out to 1.0. The translation then centres the
                            // bitmap in the area: -66.67 vertically for 1000x666.67, or -300
                            // horizontally for 400x800.
                            float scale = Math.max(destWidth / bitmap.getWidth(), destHeight / bitmap.getHeight());
                            matrix.postScale(scale, scale);

                            matrix.postTranslate((destWidth - bitmap.getWidth() * scale) / 2.0f
                                    , (destHeight - bitmap.getHeight() * scale) / 2.0f);

                            // The sizes are cut to whole pixels, so 666.67 becomes 666.
                            Bitmap transBitmap = BitmapUtils.createTransformedBitmap(bitmap
                                    , (int)destWidth, (int)destHeight, matrix);

                            // The Boolean returned here comes from the save, and true later closes
                            // the screen.
                            return BitmapUtils.saveBitmap(PhotoTransformActivity.this,
                                    transBitmap, true, 100);
                        }
                    })
                    .r(j.m.b.a.b())
                    .x(new b_2<Boolean>() {
                        @Override
                        public void a(Boolean isOk) {
                            // The button is re-enabled on every outcome so the user can retry
                            // after a failure.
                            mConfirmTxtView.setEnabled(true);
                            if (isOk) {
                                //通知显示
                                ToastUtils.showToastRes(R.string.txt_photo_hanled_success);
                                LoadingUtils.dismiss();
                                finish();
                            }
                            else {
                                ToastUtils.showToastRes(R.string.txt_photo_hanled_failed);
                                LoadingUtils.dismiss();
                            }
                        }
                    }, new b_2<Throwable>() {
                        @Override
                        public void a(Throwable throwable) {
                            // An exception from the transform or the save arrives here and shows
                            // the same failure toast; the loading dialog closes and the screen
                            // stays open.
                            mConfirmTxtView.setEnabled(true);
                            //通知显示
                            ToastUtils.showToastRes(R.string.txt_photo_hanled_failed);
                            LoadingUtils.dismiss();
                        }
                    });
        }
        else if (1 == usageMode) {
            // Mode 1 returns the view's values without rendering anything. The caller gets
            // separate X and Y scales, while the launchers accept only one.
            Intent intent = new Intent();
            intent.putExtra("EXTRA_TRANSFORM_AREA_RATIO", ratio);
            intent.putExtra("EXTRA_TRANSFORM_TRANS_X", transX);
            intent.putExtra("EXTRA_TRANSFORM_TRANS_Y", transY);
            intent.putExtra("EXTRA_TRANSFORM_SCALE_X", scaleX);
            intent.putExtra("EXTRA_TRANSFORM_SCALE_Y", scaleY);
            intent.putExtra("EXTRA_TRANSFORM_ROTATE", rotate);
            setResult(Activity.RESULT_OK, intent);

            finish();
        }
        // Posted in every usage mode; PhotoPickerActivity.handleEvent finishes that screen when it
        // receives tag 66.
        EventCenter.getDefault().post(new Intent(), 66);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_transform);
        ButterKnife.bind(this);

        // The bitmap must already have been placed in BitmapHolder by startTransform or
        // startTransformForResult.
        sourceBitmap = BitmapHolder.getInstance().getBitmap();
        mPhotoEntryCtrl.setBitmap(sourceBitmap);
        mRotateDegreeCtrl.setListener(this);
        // Free mode is selected first; the launch ratio is then set directly on the view, but only
        // when an intent is present.
        selectCropRatio(1);
        usageMode = 0;

        if (getIntent() != null) {
            areaRatio = getIntent().getFloatExtra("EXTRA_TRANSFORM_AREA_RATIO", 1.0f);
            transX = getIntent().getFloatExtra("EXTRA_TRANSFORM_TRANS_X", 0f);
            transY = getIntent().getFloatExtra("EXTRA_TRANSFORM_TRANS_Y", 0f);
            scaleX = getIntent().getFloatExtra("EXTRA_TRANSFORM_SCALE_X", 1.0f);
            rotateAngle = getIntent().getFloatExtra("EXTRA_TRANSFORM_ROTATE", 0f);
            usageMode = getIntent().getIntExtra("EXTRA_USAGE", 0);

            // The correction flag defaults to true when the extra is missing.
            boolean needCorrection = getIntent().getBooleanExtra("EXTRA_DATAS", true);
            mPhotoEntryCtrl.setNeedCorrect(needCorrection);
            mPhotoEntryCtrl.setAreaRatio(areaRatio);
            // The starting matrix scales both axes by the launch scale, rotates about the origin,
            // then translates. With scale 2, rotation 0 and translation (10, 20), point (5, 5)
            // maps to (20, 30).
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleX);
            matrix.postRotate(rotateAngle);
            matrix.postTranslate(transX, transY);
            mPhotoEntryCtrl.setMatrix(matrix);
        }
    }

    @OnClick({R.id.origin_ratio_txt, R.id.boundfree_ratio_txt, R.id.square_ratio_txt
        , R.id.ratio_2_3_txt, R.id.ratio_3_2_txt, R.id.ratio_4_3_txt, R.id.ratio_3_4_txt
            , R.id.ratio_9_16_txt, R.id.ratio_16_9_txt})
    public void onCropRatioClick(View view) {
        // Button ids map to selectCropRatio indices rather than to their order in the layout: 4:3
        // is index 6 and 3:4 is index 5. An id that matches none falls back to 0, the launch
        // ratio.
        int which = 0;
        if (R.id.origin_ratio_txt == view.getId()) {
            which = 0;
        }
        else if (R.id.boundfree_ratio_txt == view.getId()) {
            which = 1;
        }
        else if (R.id.square_ratio_txt == view.getId()) {
            which = 2;
        }
        else if (R.id.ratio_2_3_txt == view.getId()) {
            which = 3;
        }
        else if (R.id.ratio_3_2_txt == view.getId()) {
            which = 4;
        }
        else if (R.id.ratio_4_3_txt == view.getId()) {
            which = 6;
        }
        else if (R.id.ratio_3_4_txt == view.getId()) {
            which = 5;
        }
        else if (R.id.ratio_9_16_txt == view.getId()) {
            which = 7;
        }
        else if (R.id.ratio_16_9_txt == view.getId()) {
            which = 8;
        }

        selectCropRatio(which);
    }

    @OnClick(R.id.btn_rotate_90)
    public void onRotate90Click() {
        // Keeps the quarter turns between 0 and 270: after 270 the next click gives 360 % 360 = 0.
        // The view itself turns relative to its current angle, including any gesture degree, while
        // onDegreeChanged later rebuilds the angle from the fields.
        quarterRotation += 90.0f;
        quarterRotation = quarterRotation % 360;
        float oldRotate = mPhotoEntryCtrl.getRotate();
        mPhotoEntryCtrl.setRotate(oldRotate + 90.0f);
        mPhotoEntryCtrl.applyCorrection(true);
    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return true;
    }
}
