/*
 * Runs a photo move, rotate and crop screen. A caller puts the bitmap into BitmapCache and sends
 * the starting transform as intent extras through start or startForResult. onCreate reads both,
 * builds the first matrix for PhotoTransformView and picks a crop ratio from the usage value.
 * Quarter turns, the degree dial and the ratio buttons all change that view, and rotationDegrees
 * and initialRotate are kept so that dial changes build on earlier turns. On confirm, usage 0
 * renders and saves the image to the gallery on an io thread, and usages 1 to 3 return the view's
 * transform values as the activity result.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import rx.android.schedulers.AndroidSchedulers;

import com.elrebex.base.R;
import com.elrebex.base.ui.PhotoTransformView;
import com.elrebex.base.ui.RotateDegreeView;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.MatrixUtils;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ToastUtils;

import rx.functions.Func1;
import rx.functions.Action1;

import app.editor.BitmapCache;
import app.editor.BroadcastEventDispatcher;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 照片移动编辑界面
 */
public class PhotoTransformActivity extends BaseFragmentActivity implements View.OnClickListener, RotateDegreeView.RotateDegreeListener {
    /**
     * These keys are used both for the launch intent and for the result intent. SCALE_Y is only
     * written to the result, since the launch passes a single scale for both axes.
     */
    private static final String EXTRA_TRANSFORM_AREA_RATIO = "EXTRA_TRANSFORM_AREA_RATIO";
    private static final String EXTRA_TRANSFORM_TRANS_X = "EXTRA_TRANSFORM_TRANS_X";
    private static final String EXTRA_TRANSFORM_TRANS_Y = "EXTRA_TRANSFORM_TRANS_Y";
    private static final String EXTRA_TRANSFORM_SCALE_X = "EXTRA_TRANSFORM_SCALE_X";
    private static final String EXTRA_TRANSFORM_SCALE_Y = "EXTRA_TRANSFORM_SCALE_Y";
    private static final String EXTRA_TRANSFORM_ROTATE = "EXTRA_TRANSFORM_ROTATE";
    /**
     * Carries the needCorrect flag, which onCreate reads with a default of true and passes to
     * setNeedCorrect.
     */
    private static final String EXTRA_DATAS = "EXTRA_DATAS";
    private static final String EXTRA_USAGE = "EXTRA_USAGE";

    private TextView confirmButton = null;
    //主要的编辑
    private PhotoTransformView transformView = null;
    //角度控制 按钮
    private RotateDegreeView rotateDegreeView = null;

    //裁剪的比例区域
    private HorizontalScrollView cropRatioScrollView = null;
    //原始比例
    private TextView originRatioText = null;
    //自由
    private TextView freeRatioText = null;
    //方形 1：1
    private TextView squareRatioText = null;
    //照相 2：3
    private TextView ratio2x3Text = null;
    //照相 3：2
    private TextView ratio3x2Text = null;
    //照相 3：4
    private TextView ratio3x4Text = null;
    //手机屏 4：3
    private TextView ratio4x3Text = null;
    //手机屏 9：16
    private TextView ratio9x16Text = null;
    //视频屏 16：9
    private TextView ratio16x9Text = null;

    /**
     * 0 saves to the gallery after the permission check, and 1, 2 or 3 return the transform as a
     * result. 2 and 3 also hide the ratio bar, and 3 starts with the original ratio. Any other
     * value only sends the broadcast at the end of confirm.
     */
    private int usage = 0;
    private Bitmap bitmap = null;
    /**
     * Ratio restored by the "origin" button. When the extra is absent it defaults to the bitmap's
     * width/height, for example 1200x900 gives 1.333.
     */
    private float initialAreaRatio = 1.0F;
    private float initialTransX = 0.0F;
    private float initialTransY = 0.0F;
    private float initialScaleX = 1.0F;
    /**
     * Base angle from the launch intent. onDegreeChanged always adds the dial value to this plus
     * the quarter turns, so the dial never drifts from the start angle.
     */
    private float initialRotate = 0.0F;
    //本次编辑 矩阵 旋转度数 0~360
    private float rotationDegrees = 0.0F;


    /**
     * Reads the view's current values on the UI thread and copies them into final locals for the
     * io-thread lambda. It disables confirm so a second tap can't start a second save while this
     * one runs.
     */
    private void saveImage() {
        // 依次为: 平移X, 平移Y, 缩放X, 缩放Y, 旋转角度
        float[] transformValues = MatrixUtils.getTransformValues(transformView.getMatrix());
        float areaRatio = transformView.getAreaRatio();
        final float transX = transformValues[0];
        final float transY = transformValues[1];
        final float scaleX = transformValues[2];
        final float scaleY = transformValues[3];
        final float rotate = transformValues[4];
        final float ratio = areaRatio;
        LoadingDialogUtils.showLoading(this, getString(R.string.saving), 1);
        confirmButton.setEnabled(false);

        Observable.just(bitmap)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Bitmap, Boolean>() {
                    @Override
                    public Boolean call(Bitmap bitmap) {
                        // A missing bitmap returns false and ends up in the save_failed toast, not
                        // the error callback.
                        if (bitmap == null) {
                            return false;
                        }

                        // Rebuilds the transform in bitmap space: scale and rotate about the
                        // bitmap centre, then translate by the view's offsets.
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleX, scaleY, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                        //以图片中心为中心旋转
                        matrix.postRotate(rotate, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                        //图片平移
                        matrix.postTranslate(transX, transY);

                        //保存到相册的图片的宽高  初始化 图片高*比例
                        float width = bitmap.getHeight() * ratio;
                        // The output keeps the bitmap's height and takes its width from the chosen
                        // ratio.
                        float height = bitmap.getHeight();
                        //图片宽度过大，则用宽度生成矩形
                        if (width > bitmap.getWidth()) {
                            // Too wide for the source, so width is clamped and height follows. For
                            // example, 1000x800 at 16:9 gives 800*1.778=1422, which is over 1000,
                            // so the output is 1000x562.5.
                            width = bitmap.getWidth();
                            height = bitmap.getWidth() / ratio;
                        }
                        //计算缩放比例，并将图片铺满目标矩形
                        float scale = Math.max(width / bitmap.getWidth(), height / bitmap.getHeight());
                        // Fills the target rectangle and centres it. For 1000x562.5 the scale is
                        // max(1, 0.703)=1 and y shifts by (562.5-800)/2=-118.75. For 1:1 on
                        // 1000x800 the size is 800x800, the scale is max(0.8, 1)=1 and x shifts by
                        // -100.
                        matrix.postScale(scale, scale);
                        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2.0f, (height - bitmap.getHeight() * scale) / 2.0f);
                        // The float size is truncated to whole pixels here, so 562.5 becomes 562.
                        Bitmap modifyBitmap = ImageUtil.renderToSize(bitmap, (int) width, (int) height, matrix);

                        return ImageUtil.saveWatermarkedToGallery(PhotoTransformActivity.this,
                                modifyBitmap,
                                true,
                                100,
                                ImageUtil.WatermarkMode.NONE_MARKER);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                          // Runs on the main thread. Confirm is re-enabled in every branch, the
                          // screen only closes after a successful save, and on failure it stays
                          // open so the user can try again.
                          @Override
                          public void call(Boolean saved) {
                              confirmButton.setEnabled(true);
                              if (saved) {
                                  ToastUtils.showToastById(R.string.image_save_album_succeed);

                                  LoadingDialogUtils.dismiss();
                                  finish();
                              } else {
                                  ToastUtils.showToastById(R.string.save_failed);
                                  LoadingDialogUtils.dismiss();
                              }
                          }
                      }
                        , new Action1<Throwable>() {
                    // Exceptions thrown while rendering or saving land here and leave the screen
                    // open, the same as a false result.
                    @Override
                    public void call(Throwable throwable) {
                        confirmButton.setEnabled(true);

                        ToastUtils.showToastById(R.string.save_failed);
                        LoadingDialogUtils.dismiss();
                    }
                });

    }


    /**
     * 选择的裁剪比例
     */
    private void selectCropRatio(int selectType) {
        // Indices 0 to 8 follow the button order, and only the matching button is highlighted.
        // Index 1 (free) is the only one that sets areaMode 1, and it leaves the area ratio as it
        // was. Any other index selects no button, keeps the ratio and sets mode 0.
        int areaMode = 0;
        originRatioText.setSelected(0 == selectType);
        freeRatioText.setSelected(1 == selectType);
        squareRatioText.setSelected(2 == selectType);
        ratio2x3Text.setSelected(3 == selectType);
        ratio3x2Text.setSelected(4 == selectType);
        ratio3x4Text.setSelected(5 == selectType);
        ratio4x3Text.setSelected(6 == selectType);
        ratio9x16Text.setSelected(7 == selectType);
        ratio16x9Text.setSelected(8 == selectType);

        if (0 == selectType) {
            transformView.setAreaRatio(initialAreaRatio);
        } else if (1 == selectType) {
            areaMode = 1;
        } else if (2 == selectType) {
            transformView.setAreaRatio(1.0F);
        } else if (3 == selectType) {
            transformView.setAreaRatio(2 / 3F);
        } else if (4 == selectType) {
            transformView.setAreaRatio(3 / 2.0F);
        } else if (5 == selectType) {
            transformView.setAreaRatio(3 / 4.0F);
        } else if (6 == selectType) {
            transformView.setAreaRatio(4 / 3.0F);
        } else if (7 == selectType) {
            transformView.setAreaRatio(9 / 16.0F);
        } else if (8 == selectType) {
            transformView.setAreaRatio(16 / 9.0F);
        }

        //0 或者 1
        transformView.setAreaMode(areaMode);
    }

    /**
     * A null bitmap returns without launching. The bitmap goes through the BitmapCache singleton
     * rather than the intent, so onCreate finishes at once if the cache is empty by then.
     */
    public static void start(final Context context,
                             Bitmap bitmap,
                             float areaRatio,
                             float transX,
                             float transY,
                             float scaleX,
                             float rotate,
                             boolean needCorrect,
                             int usage) {
        if (bitmap == null) {
            return;
        }

        BitmapCache.getInstance().putBitmap(bitmap);

        Intent intent = new Intent(context, PhotoTransformActivity.class);
        intent.putExtra(EXTRA_TRANSFORM_AREA_RATIO, areaRatio);
        intent.putExtra(EXTRA_TRANSFORM_TRANS_X, transX);
        intent.putExtra(EXTRA_TRANSFORM_TRANS_Y, transY);
        intent.putExtra(EXTRA_TRANSFORM_SCALE_X, scaleX);
        intent.putExtra(EXTRA_TRANSFORM_ROTATE, rotate);
        intent.putExtra(EXTRA_DATAS, needCorrect);
        intent.putExtra(EXTRA_USAGE, usage);
        context.startActivity(intent);
    }

    /**
     * 为结果启动
     */
    public static void startForResult(final Activity activity,
                                      int requestCode,
                                      Bitmap bitmap,
                                      float areaRatio,
                                      float transX,
                                      float transY,
                                      float scaleX,
                                      float rotate,
                                      boolean needCorrect,
                                      int usage) {
        // Same as start, but the result comes back to the caller's onActivityResult under
        // requestCode, with the keys above when usage is 1 to 3.
        if (bitmap == null) {
            return;
        }

        BitmapCache.getInstance().putBitmap(bitmap);
        Intent intent = new Intent(activity, PhotoTransformActivity.class);
        intent.putExtra(EXTRA_TRANSFORM_AREA_RATIO, areaRatio);
        intent.putExtra(EXTRA_TRANSFORM_TRANS_X, transX);
        intent.putExtra(EXTRA_TRANSFORM_TRANS_Y, transY);
        intent.putExtra(EXTRA_TRANSFORM_SCALE_X, scaleX);
        intent.putExtra(EXTRA_TRANSFORM_ROTATE, rotate);
        intent.putExtra(EXTRA_DATAS, needCorrect);
        intent.putExtra(EXTRA_USAGE, usage);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Adds the quarter turn to both rotationDegrees and the view. The counter wraps with %360, so
     * 270+90 gives 0, and it lets later dial moves in onDegreeChanged keep the turns made here.
     */
    public void rotate90() {
        rotationDegrees = (rotationDegrees + 90) % 360;

        float rotate = transformView.getRotate();
        transformView.setRotate(rotate + 90);
        transformView.requestCorrect(false);
        // The parent is invalidated as well, so the container redraws after the rotation.
        if (transformView.getParent() instanceof View) {
            View view = (View) transformView.getParent();
            view.invalidate();
        }
    }


    /**
     * Only the back, confirm, rotate and ratio views register this listener, so the final else
     * only ever gets ratio buttons.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_photo_transform_back == id) {
            // Back returns RESULT_CANCELED, so a startForResult caller gets no transform extras.
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (R.id.txt_photo_transform_confirm == id) {
            confirm();
        } else if (R.id.imgv_photo_rotate_90 == id) {
            rotate90();
        } else {
            onCropRatioClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_transform);

        confirmButton = findViewById(R.id.txt_photo_transform_confirm);
        transformView = findViewById(R.id.ctrl_photo_transform_entry);
        rotateDegreeView = findViewById(R.id.ctrl_photo_rotate_degree);

        cropRatioScrollView = findViewById(R.id.scrollv_photo_crop_ratio_content);
        originRatioText =  findViewById(R.id.txt_photo_crop_ratio_origin);
        freeRatioText =  findViewById(R.id.txt_photo_crop_ratio_boundfree);
        squareRatioText =  findViewById(R.id.txt_photo_crop_ratio_square);
        ratio2x3Text =  findViewById(R.id.txt_photo_crop_ratio_2x3);
        ratio3x2Text =  findViewById(R.id.txt_photo_crop_ratio_3x2);
        ratio3x4Text =  findViewById(R.id.txt_photo_crop_ratio_3x4);
        ratio4x3Text =  findViewById(R.id.txt_photo_crop_ratio_4x3);
        ratio9x16Text =  findViewById(R.id.txt_photo_crop_ratio_9x16);
        ratio16x9Text =  findViewById(R.id.txt_photo_crop_ratio_16x9);

        findViewById(R.id.imgv_photo_transform_back).setOnClickListener(this);
        findViewById(R.id.imgv_photo_rotate_90).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        originRatioText.setOnClickListener(this);
        freeRatioText.setOnClickListener(this);
        squareRatioText.setOnClickListener(this);
        ratio2x3Text.setOnClickListener(this);
        ratio3x2Text.setOnClickListener(this);
        ratio3x4Text.setOnClickListener(this);
        ratio4x3Text.setOnClickListener(this);
        ratio9x16Text.setOnClickListener(this);
        ratio16x9Text.setOnClickListener(this);

        // The bitmap is cached by start or startForResult; if the cache is empty, for example after
        // the process was recreated, the screen closes.
        bitmap = BitmapCache.getInstance().getBitmap();
        if (bitmap == null) {
            finish();
            return;
        }
        transformView.setBitmap(bitmap);
        rotateDegreeView.setListener(this);

        usage = 0;
        // Missing extras fall back to no translation, scale 1, rotation 0, usage 0 and the
        // bitmap's own aspect ratio.
        if (getIntent() != null) {
            //宽高比
            initialAreaRatio = getIntent().getFloatExtra(EXTRA_TRANSFORM_AREA_RATIO, bitmap.getWidth() / (float) bitmap.getHeight());
            //X Y 平移
            initialTransX = getIntent().getFloatExtra(EXTRA_TRANSFORM_TRANS_X, 0);
            initialTransY = getIntent().getFloatExtra(EXTRA_TRANSFORM_TRANS_Y, 0);
            //缩放比例
            initialScaleX = getIntent().getFloatExtra(EXTRA_TRANSFORM_SCALE_X, 1.0F);
            //旋转的角度
            initialRotate = getIntent().getFloatExtra(EXTRA_TRANSFORM_ROTATE, 0);
            //使用的方式
            usage = getIntent().getIntExtra(EXTRA_USAGE, 0);
            //是否需要自动校正
            boolean needCorrect = getIntent().getBooleanExtra(EXTRA_DATAS, true);
            transformView.setNeedCorrect(needCorrect);

            transformView.setAreaRatio(initialAreaRatio);
            // The view gets one uniform scale from initialScaleX. Rotation and translation are
            // applied after it in that order, with no pivot given.
            Matrix matrix = new Matrix();
            //缩放
            matrix.postScale(initialScaleX, initialScaleX);
            //旋转
            matrix.postRotate(initialRotate);
            //平移
            matrix.postTranslate(initialTransX, initialTransY);
            //transformView 设置矩阵
            transformView.setMatrix(matrix);
        }

        // 用途 2 和 3 隐藏比例选择，3 使用原始比例
        if (3 == usage || 2 == usage) {
            if (3 == usage) {
                selectCropRatio(0);
            } else {
                selectCropRatio(1);
            }
            cropRatioScrollView.setVisibility(View.GONE);
        } else {
            // Usages other than 2 and 3 start in free mode with the ratio bar shown.
            selectCropRatio(1);
            cropRatioScrollView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 比例变化
     */
    public void onCropRatioClick(View v) {
        // styleType starts at 0, so an id that matches no button selects the original ratio.
        int id = v.getId();
        int styleType = 0;
        if (R.id.txt_photo_crop_ratio_origin == id) {
            styleType = 0;
        } else if (R.id.txt_photo_crop_ratio_boundfree == id) {
            styleType = 1;
        } else if (R.id.txt_photo_crop_ratio_square == id) {
            styleType = 2;
        } else if (R.id.txt_photo_crop_ratio_2x3 == id) {
            styleType = 3;
        } else if (R.id.txt_photo_crop_ratio_3x2 == id) {
            styleType = 4;
        } else if (R.id.txt_photo_crop_ratio_3x4 == id) {
            styleType = 5;
        } else if (R.id.txt_photo_crop_ratio_4x3 == id) {
            styleType = 6;
        } else if (R.id.txt_photo_crop_ratio_9x16 == id) {
            styleType = 7;
        } else if (R.id.txt_photo_crop_ratio_16x9 == id) {
            styleType = 8;
        }

        selectCropRatio(styleType);
    }


    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    /**
     * 确认编辑
     */
    public void confirm() {
        // Nothing happens until the view has a matrix.
        if (transformView == null || transformView.getMatrix() == null) {
            return;
        }

        if (0 == usage) {
            // If permission is still needed, the request code 10170 sends control to
            // onRequestPermissionsResult. The early return there also skips the broadcast below.
            if (PermissionUtil.needRequestPermission()) {
                PermissionUtil.requestPermission(this, 10170);
                return;
            }
            saveImage();
        } else if (1 == usage || 2 == usage || 3 == usage) {
            // 依次为: 平移X, 平移Y, 缩放X, 缩放Y, 旋转角度
            float[] transformValues = MatrixUtils.getTransformValues(transformView.getMatrix());
            float areaRatio = transformView.getAreaRatio();
            float transX = transformValues[0];
            float transY = transformValues[1];
            float scaleX = transformValues[2];
            float scaleY = transformValues[3];
            float rotate = transformValues[4];

            Intent intent = new Intent();
            intent.putExtra(EXTRA_TRANSFORM_AREA_RATIO, areaRatio);
            intent.putExtra(EXTRA_TRANSFORM_TRANS_X, transX);
            intent.putExtra(EXTRA_TRANSFORM_TRANS_Y, transY);
            intent.putExtra(EXTRA_TRANSFORM_SCALE_X, scaleX);
            intent.putExtra(EXTRA_TRANSFORM_SCALE_Y, scaleY);
            intent.putExtra(EXTRA_TRANSFORM_ROTATE, rotate);
            setResult(RESULT_OK, intent);
            finish();
        }

        // Reached after saveImage has only started its asynchronous save, or after setResult and
        // finish for usages 1 to 3.
        Intent intent = new Intent();
        BroadcastEventDispatcher.getInstance().sendEvent(intent, 66);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Saves only for request 10170 when every permission was granted. A denial leaves the
        // screen as it is and sends no message.
        boolean flag = PermissionUtil.isAllGranted(permissions, grantResults);
        if (10170 == requestCode && flag) {
            saveImage();
        }
    }

    @Override
    public void onTouchDown() {
    }

    @Override
    public void onTouchUp() {
        // Correction is asked for only when the dial is released, not on each degree change.
        transformView.requestCorrect(true);
    }

    @Override
    public void onDegreeChanged(int degree) {
        // Sets an absolute angle rather than adding to the current one. For example, initialRotate
        // 10, one quarter turn (90) and a dial at -15 give 85.
        transformView.setRotate(initialRotate + rotationDegrees + degree);
    }
}
