/*
 * Lets the user pick an output width and height for a photo, either directly in pixels or as a
 * print length at a chosen dpi, then renders and saves the adjusted image. The bitmap arrives
 * through the shared BitmapHolder filled by start(), and onCreate seeds the pixel and unit sizes
 * from it. Every input path (typing, the unit spinner, the dpi buttons) updates the paired pixel
 * and unit values, then runs clampValues, refreshViews where the whole form changes, and
 * updateConvertedInfo. Text listeners are removed around every setText made by the code, so those
 * writes never re-enter afterTextChanged. onSaveClick combines the transform view's matrix with a
 * cover scale and saves on a background thread.
 */
package com.dalnevel.poster.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dalnevel.poster.R;
import com.dalnevel.poster.k.BitmapHolder;
import com.dalnevel.poster.k.EventBus;
import com.dalnevel.poster.l.ColorUtils;
import com.dalnevel.poster.l.DensityUtils;
import com.dalnevel.poster.l.FileUtils;
import com.dalnevel.poster.l.LoadingUtils;
import com.dalnevel.poster.l.MatrixUtil;
import com.dalnevel.poster.l.BitmapUtils;
import com.dalnevel.poster.l.ToastUtils;
import com.dalnevel.poster.nativecode.NativeImageUtils;
import com.dalnevel.poster.ui.PhotoTransformView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.Arrays;

import rx.schedulers.Schedulers;

/**
 * Acts as its own TextWatcher for both size fields and as the spinner's selection listener; only
 * afterTextChanged and onItemSelected do any work.
 */
public class PhotoModifyDimensionActivity extends BaseFragmentActivity implements TextWatcher, AdapterView.OnItemSelectedListener {

    /**
     * Unit modes match spinner positions, 0 for pixels and 1 for print units, as mapped in
     * onItemSelected.
     */
    private static final int PXUNIT_MODE = 0;

    private static final int PRINT_MODE = 1;

    @BindView(R.id.txtView_photo_modify_dimension_save)
    TextView mSaveTxtView;

    @BindView(R.id.scrollView_photo_modify_dimension_main_content)
    ScrollView mMainContentScrollView;

    @BindView(R.id.imgView_photo_modify_dimension_photo)
    ImageView mPhotoImgView;

    @BindView(R.id.txtView_photo_modify_dimension_photo_size)
    TextView mPhotoSizeTxtView;

    @BindView(R.id.txtView_photo_modify_dimension_photo_resolution)
    TextView mPhotoResolutionTxtView;

    @BindView(R.id.layout_photo_modify_dimension_width)
    LinearLayout mWidthLayout;

    @BindView(R.id.layout_photo_modify_dimension_height)
    LinearLayout mHeightLayout;

    @BindView(R.id.edtTxt_photo_modify_dimension_width)
    EditText mWidthEditText;

    @BindView(R.id.edtTxt_photo_modify_dimension_height)
    EditText mHeightEditText;

    @BindView(R.id.imgView_photo_modify_dimension_lock)
    ImageView mLockImgView;

    @BindView(R.id.spinner_photo_modify_dimension_unit)
    Spinner mDimUnitSpinner;

    @BindView(R.id.layout_photo_modify_dimension_dpi)
    LinearLayout mDimDpiLayout;

    @BindView(R.id.txtView_photo_modify_dimension_dpi_300)
    TextView m300dpiTxtView;

    @BindView(R.id.txtView_photo_modify_dimension_dpi_150)
    TextView m150dpiTxtView;

    @BindView(R.id.txtView_photo_modify_dimension_dpi_72)
    TextView m72dpiTxtView;

    @BindView(R.id.txtView_photo_modify_dimension_max_prompt)
    TextView mMaxDimPromptTxtView;

    @BindView(R.id.customView_photo_modify_dimension_transform)
    PhotoTransformView mPhotoTransformCustomView;

    @BindView(R.id.txtView_photo_modify_dimension_converted_predict_size)
    TextView mConvertedPredictSizeTxtView;

    @BindView(R.id.txtView_photo_modify_dimension_converted_resolution)
    TextView mConvertedResolutionTxtView;

    /**
     * Read from BitmapHolder in onCreate; its own width and height feed the field hints and the
     * save transform.
     */
    private Bitmap bitmap;
    /**
     * Computed once in onCreate and reused for the size estimate and when saving to the album.
     */
    private boolean transparent;
    /**
     * Target size in pixels, kept in step with widthInUnit and heightInUnit through ColorUtils
     * conversions at the current dpi, so setUnitMode does not need to convert stored values.
     */
    private float widthPx;
    private float heightPx;

    /**
     * Target size in print units; in PRINT_MODE these are what the fields show and what the limits
     * apply to.
     */
    private float widthInUnit;
    private float heightInUnit;

    private int unitMode = PXUNIT_MODE; // 当前单位模式，最始的单位是像素px

    /**
     * Set to 300 in onCreate and changed only through setDpi, so afterwards it is 300, 150 or 72;
     * clampValues treats any other value like 72.
     */
    private int dpi;

    private boolean ratioLocked; // 控制尺寸比例是否锁定
    /**
     * Taken from the bitmap in onCreate and taken again from the current pixel size each time the
     * lock is switched back on.
     */
    private float aspectRatio; // 尺寸比例

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * 根据判断宽高的限制值
     */
    private void clampValues() {
        // 先取消文本监听，不然赋值会回调监听，会出现死循环
        mWidthEditText.removeTextChangedListener(this);
        mHeightEditText.removeTextChangedListener(this);

        // When a value is cut down, its counterpart in the other unit is recomputed so the pixel
        // and unit pair stays consistent.
        if (PXUNIT_MODE == unitMode) { // 像素模式
            // 限制在6000x6000以内
            int maxPixels = 6000;
            int widthMax = maxPixels;
            int heightMax = maxPixels;
            if (ratioLocked) { // 锁定比例时检查按比例的相应的最大值
                if (aspectRatio > 1.0f) { // 宽比较大
                    // Example: aspectRatio 1.5 gives widthMax 6000 and heightMax 4000; aspectRatio
                    // 0.75 gives widthMax 4500 and heightMax 6000, so the locked ratio can still
                    // be met at the limit.
                    heightMax = (int) (widthMax / aspectRatio);
                } else { // 宽比较小
                    widthMax = (int) (heightMax * aspectRatio);
                }
            }

            if (widthPx > widthMax) {
                widthPx = widthMax;
                widthInUnit = ColorUtils.pxToMm(widthPx, dpi);

                // The field is rewritten only when a value was actually cut, and with listeners
                // off so afterTextChanged does not run.
                mWidthEditText.setText(String.valueOf((int) widthPx));
            }

            if (heightPx > heightMax) {
                heightPx = heightMax;
                heightInUnit = ColorUtils.pxToMm(heightPx, dpi);

                mHeightEditText.setText(String.valueOf((int) heightPx));
            }
        } else if (PRINT_MODE == unitMode) { // 印刷模式
            // 根据不同的dpi限制单位最大长度
            int widthMax;
            int heightMax;
            // Higher dpi gets a smaller limit: 300 allows 500, 150 allows 1000, and any other dpi
            // 2000.
            if (300 == dpi) {
                widthMax = 500;
                heightMax = 500;
            } else if (150 == dpi) {
                widthMax = 1000;
                heightMax = 1000;
            } else { // 72
                widthMax = 2000;
                heightMax = 2000;
            }
            if (ratioLocked) { // 锁定比例时检查按比例的相应的最大值
                if (aspectRatio > 1.0f) { // 宽比较大
                    // Example at 150 dpi with aspectRatio 2: widthMax stays 1000 and heightMax
                    // becomes 500.
                    heightMax = (int) (widthMax / aspectRatio);
                } else { // 宽比较小
                    widthMax = (int) (heightMax * aspectRatio);
                }
            }

            if (widthInUnit > widthMax) {
                widthInUnit = widthMax;
                widthPx = ColorUtils.mmToPx(widthInUnit, dpi);

                mWidthEditText.setText(String.valueOf((int) widthInUnit));
            }

            if (heightInUnit > heightMax) {
                heightInUnit = heightMax;
                heightPx = ColorUtils.mmToPx(heightInUnit, dpi);

                mHeightEditText.setText(String.valueOf((int) heightInUnit));
            }
        }

        // 恢复文本监听
        mWidthEditText.addTextChangedListener(this);
        mHeightEditText.addTextChangedListener(this);

        // 设置自定义裁剪区域的宽高比
        if (widthPx > 0 && heightPx > 0) {
            // Keeps the transform view's frame at the output proportions; skipped when either side
            // is zero so no zero or infinite ratio reaches it.
            mPhotoTransformCustomView.setAreaRatio(widthPx / heightPx);
        }
    }

    /**
     * 解析输入框中的长宽输入值，无输入时取hint的值
     */
    private int parseEditTextValue(EditText editText) {
        // 获取hint，即当前所有长度值
        int value = Integer.parseInt(editText.getHint().toString().trim());

        // The hint holds the bitmap's own size in the current unit, so an empty field falls back
        // to it; the hint must be an integer string for the parse above to succeed.
        String valueStr = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(valueStr)) {
            // 如果文本输入框有值，使用输入值
            try {
                // Text that does not parse as an int, for example a number too large for int, is
                // logged and ignored, leaving the hint value.
                value = Integer.parseInt(valueStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * 更新转换后的文件大小和分辨率
     */
    private void updateConvertedInfo() {
        // 预估图片大小
        int width = (int) widthPx;
        int height = (int) heightPx;
        // Uses the truncated pixel sizes and the transparency flag, so the estimate follows every
        // size or dpi change.
        long predictSize = BitmapUtils.predictFileSize(width, height, transparent, 100);
        mConvertedPredictSizeTxtView.setText(String.format(getString(R.string.photo_modify_converted_predict_size_format), FileUtils.formatFileSize(predictSize)));

        String resolution = width + " x " + height + " " + getString(R.string.photo_modifier_value_unit_px);
        mConvertedResolutionTxtView.setText(String.format(getString(R.string.photo_modified_photo_resolution), resolution));
    }

    /**
     * 刷新界面
     */
    private void refreshViews() {
        // The dpi buttons only matter for print units, so the row is hidden in pixel mode.
        mDimDpiLayout.setVisibility(PRINT_MODE == unitMode ? View.VISIBLE : View.GONE);

        m300dpiTxtView.setSelected(300 == dpi);
        m150dpiTxtView.setSelected(150 == dpi);
        m72dpiTxtView.setSelected(72 == dpi);

        // PxUnit模式下限制6000像素以内，印刷模式下大小根据dpi来决定
        String maxSizeDescription = "";
        if (PXUNIT_MODE == unitMode) {
            maxSizeDescription = "0~6000px";
        } else if (PRINT_MODE == unitMode) {
            if (300 == dpi) {
                maxSizeDescription = "0~500mm";
            } else if (150 == dpi) {
                maxSizeDescription = "0~1000mm";
            } else if (72 == dpi) {
                maxSizeDescription = "0~2000mm";
            }
        }
        if (!TextUtils.isEmpty(maxSizeDescription)) {
            String maxDimStr = String.format(getString(R.string.photo_modify_max_dimension_format), maxSizeDescription);
            mMaxDimPromptTxtView.setText(maxDimStr);
        }

        // 先取消文本监听
        mWidthEditText.removeTextChangedListener(this);
        mHeightEditText.removeTextChangedListener(this);

        // Stored floats are truncated for display, so 118.9 shows as 118 while the field keeps the
        // fraction.
        if (PXUNIT_MODE == unitMode) {
            mWidthEditText.setText(String.valueOf((int) widthPx));
            mHeightEditText.setText(String.valueOf((int) heightPx));
        } else if (PRINT_MODE == unitMode) {
            mWidthEditText.setText(String.valueOf((int) widthInUnit));
            mHeightEditText.setText(String.valueOf((int) heightInUnit));
        }

        // 设置输入回调
        mWidthEditText.addTextChangedListener(this);
        mHeightEditText.addTextChangedListener(this);
    }

    public static void start(Context context, Bitmap resultBitmap, int width,
                             int height, long fileSize) {
        // Nothing is launched without a bitmap, because onCreate reads it from the holder and uses
        // it at once.
        if (resultBitmap == null) {
            return;
        }

        // The bitmap travels through the BitmapHolder singleton rather than the intent; onCreate
        // reads it back with getBitmap.
        BitmapHolder.getInstance().setBitmap(resultBitmap);

        Intent intent = new Intent(context, PhotoModifyDimensionActivity.class);
        // These extras only drive the original resolution and file size labels in onCreate; a
        // missing extra shows as 0.
        intent.putExtra("EXTRA_WIDTH", width);
        intent.putExtra("EXTRA_HEIGHT", height);
        intent.putExtra("EXTRA_FILE_SIZE", fileSize);
        context.startActivity(intent);
    }

    /**
     * 设置dpi
     */
    private void setDpi(int dpi) {
        this.dpi = dpi;

        // The print size is kept and the pixel size is recomputed from it at the new dpi,
        // whichever mode is active.
        widthPx = ColorUtils.mmToPx(widthInUnit, dpi);
        heightPx = ColorUtils.mmToPx(heightInUnit, this.dpi);

        if (PRINT_MODE == unitMode) {
            // Only in print mode do the hints change, to the bitmap's own size in print units at
            // the new dpi, so empty fields fall back to the right value.
            mWidthEditText.setHint(String.valueOf(ColorUtils.intPxToMm(bitmap.getWidth(), this.dpi)));
            mHeightEditText.setHint(String.valueOf(ColorUtils.intPxToMm(bitmap.getHeight(), this.dpi)));
        }

        // Clamping runs before refreshViews so the fields show the limited values, and the
        // estimate is updated last from the final pixel sizes.
        clampValues();
        refreshViews();
        updateConvertedInfo();
    }

    /**
     * 设置单位模式
     */
    private void setUnitMode(int unitMode) {
        this.unitMode = unitMode;

        // 重设hint，置入长宽
        if (unitMode == PXUNIT_MODE) {
            mWidthEditText.setHint(String.valueOf(bitmap.getWidth()));
            mHeightEditText.setHint(String.valueOf(bitmap.getHeight()));
        } else if (PRINT_MODE == unitMode) {
            mWidthEditText.setHint(String.valueOf(ColorUtils.intPxToMm(bitmap.getWidth(), dpi)));
            mHeightEditText.setHint(String.valueOf(ColorUtils.intPxToMm(bitmap.getHeight(), dpi)));
        }

        // Same order as setDpi; only the hints change here, since the pixel and unit values are
        // already kept together.
        clampValues();
        refreshViews();
        updateConvertedInfo();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are read on every change, whichever one changed, and empty ones fall back to
        // their hints.
        int width = parseEditTextValue(mWidthEditText);
        int height = parseEditTextValue(mHeightEditText);

        mWidthEditText.removeTextChangedListener(this); // 先关闭自动回调，不然会出现死循环
        mHeightEditText.removeTextChangedListener(this); // 先关闭自动回调，不然会出现死循环

        // A zero entry counts as no entry: the hint value is used and the field is cleared so the
        // hint shows.
        if (0 == width) { // width为0，置入hint的内容
            width = Integer.parseInt(mWidthEditText.getHint().toString().trim());

            // 清空文本组件
            mWidthEditText.setText("");
        }

        if (0 == height) { // height为0，置入hint的内容
            height = Integer.parseInt(mHeightEditText.getHint().toString().trim());
            mHeightEditText.setText("");
        }

        if (ratioLocked) { // 锁定比例时，根据输入变更实际尺寸长度
            // The Editable passed in is compared by identity to find which field changed, and only
            // the other field is rewritten. Example: aspectRatio 1.5 with width typed as 300 gives
            // height 200.
            if (s == mWidthEditText.getText()) {
                // 根据宽的输入值设置高的值
                height = (int) (width / aspectRatio);

                mHeightEditText.setText(String.valueOf(height));
            } else if (s == mHeightEditText.getText()) {
                // 根据高的输入值设置宽的值
                width = (int) (height * aspectRatio);

                mWidthEditText.setText(String.valueOf(width));
            }
        }

        // 设置文本变化监听
        mWidthEditText.addTextChangedListener(this);
        mHeightEditText.addTextChangedListener(this);

        // 更新实际长度值
        if (PRINT_MODE == unitMode) {
            // In print mode typed values are print units and pixels are derived from them; in
            // pixel mode it is the reverse.
            widthInUnit = width;
            heightInUnit = height;

            widthPx = ColorUtils.intMmToPx(width, dpi);
            heightPx = ColorUtils.intMmToPx(height, dpi);
        } else if (unitMode == PXUNIT_MODE) { // 像素模式
            widthPx = width;
            heightPx = height;

            widthInUnit = ColorUtils.intPxToMm(width, dpi);
            heightInUnit = ColorUtils.intPxToMm(height, dpi);
        }

        // clampValues may cut the values just stored and rewrite the fields before the estimate is
        // refreshed.
        clampValues();
        updateConvertedInfo();
    }

    @OnClick(R.id.txtView_photo_modify_dimension_cancel)
    public void onCancelClick() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_photo_modify_dimension);
        ButterKnife.bind(this);

        // Depends on start() having stored the bitmap in the holder before this activity was
        // created.
        bitmap = BitmapHolder.getInstance().getBitmap();
        if (bitmap == null) {
            finish();
            return;
        }

        // Checked once here, since the bitmap field is never reassigned on this screen.
        transparent = NativeImageUtils.hasTransparentPixels(bitmap);

        Glide.with(this)
                .load(bitmap)
                .transform(
                        new RoundedCorners(DensityUtils.dp2px(6.0F))
                )
                .into(mPhotoImgView);

        // 置入信息到界面
        if (getIntent() != null) {
            // 显示分辨率信息
            int width = getIntent().getIntExtra("EXTRA_WIDTH", 0);
            int height = getIntent().getIntExtra("EXTRA_HEIGHT", 0);
            String resolution = width + " x " + height + " " + getString(R.string.photo_modifier_value_unit_px);
            mPhotoResolutionTxtView.setText(String.format(getString(R.string.photo_modified_photo_resolution), resolution));
            // 显示文件大小
            long fileSize = getIntent().getLongExtra("EXTRA_FILE_SIZE", 0);
            mPhotoSizeTxtView.setText(String.format(getString(R.string.photo_total_size), FileUtils.formatFileSize(fileSize)));
        }

        // 设置单位选择组件
        ArrayAdapter unitAdapter = new ArrayAdapter(this, R.layout.view_spinner_item_photo_modify_dimension,
                Arrays.asList(getString(R.string.photo_modifier_value_unit_px), getString(R.string.photo_modify_size_value_unit_print)));
        mDimUnitSpinner.setAdapter(unitAdapter);
        mDimUnitSpinner.setOnItemSelectedListener(this);
        // Position 0 routes through onItemSelected to pixel mode.
        mDimUnitSpinner.setSelection(0);

        // 置入hint，纯图片长宽
        mWidthEditText.setHint(String.valueOf(bitmap.getWidth()));
        mHeightEditText.setHint(String.valueOf(bitmap.getHeight()));

        // 锁定宽高比例
        ratioLocked = true;
        mLockImgView.setImageResource(R.mipmap.ic_profile_locked);

        // 设置宽高单位
        unitMode = PXUNIT_MODE;

        // Default density, one of the three values setDpi accepts.
        dpi = 300;

        // 记录初始宽高像素值
        widthPx = bitmap.getWidth();
        heightPx = bitmap.getHeight();

        // Unit sizes are filled up front so a later switch to print mode has values to show.
        widthInUnit = ColorUtils.pxToMm(widthPx, dpi);
        heightInUnit = ColorUtils.pxToMm(heightPx, dpi);

        // 记录宽高等比例值
        aspectRatio = widthPx / heightPx;

        mPhotoTransformCustomView.setBitmap(bitmap);
        mPhotoTransformCustomView.setAreaMode(0);
        mPhotoTransformCustomView.setAreaRatio(widthPx / heightPx);
        mPhotoTransformCustomView.setDisallowTouchScrollView(mMainContentScrollView);

        refreshViews();
    }

    @OnFocusChange({R.id.edtTxt_photo_modify_dimension_width, R.id.edtTxt_photo_modify_dimension_height})
    public void onFocusChange(View view, boolean hasFocus) {
        // The surrounding layout is marked selected while its field has focus, so the frame is
        // highlighted along with the field.
        int id = view.getId();
        if (R.id.edtTxt_photo_modify_dimension_width == id) {
            mWidthLayout.setSelected(hasFocus);
        } else if (R.id.edtTxt_photo_modify_dimension_height == id) {
            mHeightLayout.setSelected(hasFocus);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Other positions are ignored; the adapter holds only two entries.
        if (0 == position) {
            setUnitMode(PXUNIT_MODE);
        } else if (1 == position) {
            setUnitMode(PRINT_MODE);
        }
    }

    @OnClick(R.id.imgView_photo_modify_dimension_lock)
    public void onLockClick() {
        ratioLocked = !ratioLocked;
        mLockImgView.setImageResource(ratioLocked ? R.mipmap.ic_profile_locked : R.mipmap.ic_profile_unlocked);
        if (ratioLocked) { // 锁定长宽比例
            // 从界面重新赋值宽高比例
            aspectRatio = widthPx / heightPx;
        }
    }

    @OnClick({R.id.txtView_photo_modify_dimension_dpi_300, R.id.txtView_photo_modify_dimension_dpi_150, R.id.txtView_photo_modify_dimension_dpi_72})
    public void onPxUnitClick(View view) {
        // The three dpi views share this handler and are told apart by id.
        int id = view.getId();
        if (R.id.txtView_photo_modify_dimension_dpi_300 == id) {
            setDpi(300);
        } else if (R.id.txtView_photo_modify_dimension_dpi_150 == id) {
            setDpi(150);
        } else if (R.id.txtView_photo_modify_dimension_dpi_72 == id) {
            setDpi(72);
        }
    }

    @OnClick(R.id.txtView_photo_modify_dimension_save)
    public void onSaveClick() {
        // Covers the case where the holder held no bitmap.
        if (bitmap == null) {
            return;
        }

        // 获取当前matrix
        Matrix matrix = mPhotoTransformCustomView.getMatrix();

        // Values are read by position as translation, scale and rotation and copied into finals,
        // so the background step works from a snapshot of the matrix.
        float[] values = MatrixUtil.decomposeMatrix(matrix);

        final float tx = values[0];
        final float ty  = values[1];
        final float scaleX  = values[2];
        final float scaleY  = values[3];
        final float degree  = values[4];

        LoadingUtils.show(this, getString(R.string.toast_photo_saving), 0);
        // Disabled until a result or an error arrives, so repeated taps cannot start a second
        // save.
        mSaveTxtView.setEnabled(false);

        Observable.just(bitmap).subscribeOn(Schedulers.io()).map(new Func1<Bitmap, Boolean>() {

            @Override
            public Boolean call(Bitmap bitmap1) {
                if (bitmap1 == null) {
                    return false;
                }

                Matrix matrix = new Matrix();
                // The user's edits are replayed in order: scale and rotation about the bitmap
                // centre, then the translation.
                matrix.postScale(scaleX, scaleY, bitmap1.getWidth() / 2f, bitmap1.getHeight() / 2f);
                matrix.postRotate(degree, bitmap1.getWidth() / 2f, bitmap1.getHeight() / 2f);
                matrix.postTranslate(tx, ty);
                float scale;
                float sx = widthPx / (float)bitmap1.getWidth();
                float sy = heightPx / (float)bitmap1.getHeight();
                // The larger of the two ratios makes the bitmap cover the whole output. Example: a
                // 1000x500 bitmap into 600x600 gives sx 0.6 and sy 1.2, so scale is 1.2.
                if (sx > sy) {
                    scale = sx;
                } else {
                    scale = sy;
                }
                matrix.postScale(scale, scale);
                // Centres the scaled bitmap in the output: continuing the example, 1200x600 in
                // 600x600 gives x1 -300 and y1 0, cropping equally from both sides.
                float x1 = (widthPx - bitmap1.getWidth() * scale) / 2f;
                float y1 = (heightPx - bitmap1.getHeight() * scale) / 2f;
                matrix.postTranslate(x1, y1);
                bitmap1 = BitmapUtils.transformBitmap(bitmap1, (int) widthPx, (int) heightPx, matrix);

                // Runs on an io thread; the boolean result is delivered on the main thread, where
                // the loading dialog and the button are restored.
                return BitmapUtils.saveToAlbum(PhotoModifyDimensionActivity.this, bitmap1, transparent, 100);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean is_success) {
                mSaveTxtView.setEnabled(true);
                if (is_success) {
                    ToastUtils.show(R.string.success_save_photo);
                    LoadingUtils.dismiss();
                    // The screen closes only on success; on failure it stays open so the user can
                    // try again.
                    finish();
                } else {
                    ToastUtils.show(R.string.toast_photo_save_failed);
                    LoadingUtils.dismiss();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                mSaveTxtView.setEnabled(true);
                ToastUtils.show(R.string.toast_photo_save_failed);
                LoadingUtils.dismiss();
            }
        });

        // Posted right after the save is subscribed, without waiting for the save to finish.
        Intent saveData = new Intent();
        EventBus.getInstance().post(saveData, 66);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // nothing to do
    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return -1;
    }
}
