/*
 * Shows a cropped bitmap next to its original size and resolution, lets the user choose PNG or
 * JPEG with a JPEG quality level, shows an estimated output size, and saves the converted image to
 * the gallery. The bitmap comes in through the shared BitmapCache, filled by start() and read back
 * in onCreate. The chosen format and quality live in the fields format and selectedOption. Every
 * change to either goes through updatePreview, so the size estimate always matches the current
 * choice. Saving runs on an RxJava io thread, and the result is handled back on the main thread.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import rx.android.schedulers.AndroidSchedulers;

import com.elrebex.base.R;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ImageUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import rx.functions.Action1;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.List;

import app.editor.BroadcastEventDispatcher;
import app.editor.BitmapCache;

import rx.Observable;
import rx.schedulers.Schedulers;

public class PhotoFormatConvertActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Format codes stored in format. Only formatPng is compared when deciding whether to write
     * PNG; any other value is treated as JPEG.
     */
    public static int formatPng = 0;
    public static int formatJpeg = 1;

    private TextView saveText;
    private ImageView photoImage;
    private TextView sourceSizeText;
    private TextView sourceResolutionText;
    private TextView pngText;
    private TextView jpegText;
    private LinearLayout qualityLayout;
    private Spinner qualitySpinner;
    private TextView convertedSizeText;
    private TextView convertedResolutionText;

    /**
     * Set once in onCreate from BitmapCache. The same instance is previewed, measured and saved,
     * so it is never rescaled here.
     */
    private Bitmap bitmap;
    private int format = formatJpeg;
    private List<QualityOption> qualityOptions;
    private QualityOption selectedOption;

    /**
     * A null bitmap returns without starting anything. The bitmap goes through BitmapCache rather
     * than the Intent, while the original width, height and byte size travel as extras that are
     * only shown, never used in conversion.
     */
    public static void start(
            android.content.Context context,
            Bitmap bitmap,
            int originalWidth,
            int originalHeight,
            long fileSizeBytes) {
        if (bitmap == null) {
            return;
        }

        BitmapCache.getInstance().setCropBitmap(bitmap);
        Intent intent = new Intent(context, PhotoFormatConvertActivity.class);
        intent.putExtra("EXTRA_WIDTH", originalWidth);
        intent.putExtra("EXTRA_HEIGHT", originalHeight);
        intent.putExtra("EXTRA_FILE_SIZE", fileSizeBytes);
        context.startActivity(intent);
    }

    @Override
    protected int getStatusBarColor() {
        return -1;
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_format_convert);

        saveText = findViewById(R.id.txt_save);
        photoImage = findViewById(R.id.imgv_photo);
        sourceSizeText = findViewById(R.id.txt_photo_size);
        sourceResolutionText = findViewById(R.id.txt_photo_resolution);
        pngText = findViewById(R.id.txt_png);
        jpegText = findViewById(R.id.txt_jpeg);
        qualityLayout = findViewById(R.id.llayout_format_quality);
        qualitySpinner = findViewById(R.id.spinner_quality);
        convertedSizeText = findViewById(R.id.txt_converted_predict_size);
        convertedResolutionText = findViewById(R.id.txt_converted_resolution);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        saveText.setOnClickListener(this);
        pngText.setOnClickListener(this);
        jpegText.setOnClickListener(this);

        // 显示从上一页传递过来的图片
        bitmap = BitmapCache.getInstance().getCropBitmap();
        if (bitmap != null) {
            Glide.with(this).load(bitmap).transform(new RoundedCorners(DisplayUtils.dpToPx(6.0F))).into(photoImage);
        }
        // Missing extras fall back to 0, so a bare launch shows "0 x 0" and a zero file size
        // instead of failing.
        if (getIntent() != null) {
            // 原始图片信息
            String resolution = getIntent().getIntExtra("EXTRA_WIDTH", 0) + " x " + getIntent().getIntExtra("EXTRA_HEIGHT", 0) + " " + getString(R.string.pixel);
            sourceResolutionText.setText(String.format(getString(R.string.resolution_format), resolution));
            long sourceFileSize = getIntent().getLongExtra("EXTRA_FILE_SIZE", 0L);
            sourceSizeText.setText(String.format(getString(R.string.file_size_format), FileUtils.formatFileSize(sourceFileSize)));
        }

        // Spinner positions map one-to-one onto this list, so the labels must be built in the same
        // order: position 0 is quality 100 and position 4 is quality 20.
        qualityOptions = new ArrayList<>();
        qualityOptions.add(new QualityOption(100, getString(R.string.best_quality)));
        qualityOptions.add(new QualityOption(90, getString(R.string.better_quality)));
        qualityOptions.add(new QualityOption(70, getString(R.string.good_quality)));
        qualityOptions.add(new QualityOption(40, getString(R.string.normal_quality)));
        qualityOptions.add(new QualityOption(20, getString(R.string.bad_quality)));
        List<String> qualityLabels = new ArrayList<>();
        for (QualityOption option : qualityOptions) {
            qualityLabels.add(option.label);
        }
        qualitySpinner.setAdapter(new ArrayAdapter<>(this, R.layout.item_spinner_adjust_stage_size, qualityLabels));
        qualitySpinner.setOnItemSelectedListener(this);
        // Until the spinner reports a selection, selectedOption is null, and both the preview and
        // save use quality 100, which matches position 0.
        qualitySpinner.setSelection(0);
        // Runs last because it calls updatePreview, which needs the bitmap and views set up above.
        // It also makes JPEG the visible default.
        selectFormat(formatJpeg);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.imgv_back == viewId) {
            finish();
            return;
        }

        if (R.id.txt_save == viewId) {
            checkPermissionAndSave();
            return;
        }

        if (R.id.txt_png == viewId) {
            selectPng();
            return;
        }

        if (R.id.txt_jpeg == viewId) {
            selectJpeg();
            return;
        }
    }

    /**
     * The result depends on PermissionUtil.hasWriteStoragePermission(). When it returns true, a
     * request with code 10170 is sent and saving is left to onRequestPermissionsResult. Otherwise
     * save() runs at once.
     */
    public void checkPermissionAndSave() {
        if (PermissionUtil.hasWriteStoragePermission()) {
            PermissionUtil.requestWriteStoragePermission(this, 10170);
            return;
        }

        save();
    }

    public void selectPng() {
        selectFormat(formatPng);
    }

    public void selectJpeg() {
        selectFormat(formatJpeg);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions outside the list, so a stray callback cannot throw.
        if (qualityOptions == null || position < 0 || position >= qualityOptions.size()) {
            return;
        }

        selectedOption = qualityOptions.get(position);
        updatePreview();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Without a bitmap this returns before the loading dialog is shown or the button is disabled,
     * so there is nothing to undo.
     */
    private void save() {
        if (bitmap == null) {
            return;
        }

        // 显示保存中状态
        LoadingDialogUtils.showLoading(this, getString(R.string.saving), 0);
        // Disabled so repeated taps cannot start parallel saves. Each result path below enables it
        // again.
        saveText.setEnabled(false);

        // 进行保存图片到本地
        Observable.just(bitmap)
                .subscribeOn(Schedulers.io()).map(new Func1<Bitmap, Boolean>() {
                    @Override
                    public Boolean call(Bitmap bitmap) {
                        if (bitmap == null) {
                            return false;
                        }
                        // format and selectedOption are read when the io thread runs this, not
                        // when save() was called. The quality falls back to 100 exactly as in
                        // updatePreview, and no watermark is applied.
                        return ImageUtil.saveWatermarkedToGallery(
                                PhotoFormatConvertActivity.this,
                                bitmap,
                                formatPng == format,
                                selectedOption != null ? selectedOption.quality : 100,
                                ImageUtil.WatermarkMode.NONE_MARKER);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isSuccess) {
                        saveText.setEnabled(true); // 启用保存按钮
                        // On success the toast is shown before the dialog is dismissed and the
                        // screen closes. On failure the screen stays open so the user can retry.
                        if (isSuccess) {
                            // 显示保存成功
                            ToastUtils.showToastById(R.string.image_save_album_succeed);

                            // 取消保存中状态
                            LoadingDialogUtils.dismiss();

                            // 保存成功则结束当前页
                            finish();
                        } else {
                            ToastUtils.showToastById(R.string.save_failed);
                            LoadingDialogUtils.dismiss();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        saveText.setEnabled(true); // 启用保存按钮
                        // 保存失败则显示失败提示
                        ToastUtils.showToastById(R.string.save_failed);
                        LoadingDialogUtils.dismiss();
                    }
                });

        // Sent right after subscribing, so it fires as soon as the save is scheduled and before
        // the result is known.
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 66);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean isAllGranted = PermissionUtil.allPermissionsGranted(permissions, grantResults);
        // Only this screen's request code with every permission granted triggers the save. A
        // denial does nothing further.
        if (10170 == requestCode && isAllGranted) {
            // 保存权限获取成功直接保存当前图片
            save();
        }
    }

    /**
     * The single path for changing format. It keeps the two tab highlights exclusive, shows the
     * quality row only for JPEG, and refreshes the estimate.
     */
    private void selectFormat(int selectedFormat) {
        format = selectedFormat;
        pngText.setSelected(formatPng == selectedFormat);
        jpegText.setSelected(formatJpeg == selectedFormat);
        qualityLayout.setVisibility(formatJpeg == selectedFormat ? android.view.View.VISIBLE : android.view.View.GONE);
        updatePreview();
    }

    private void updatePreview() {
        if (bitmap == null) {
            return;
        }

        int previewWidth = bitmap.getWidth();
        int previewHeight = bitmap.getHeight();
        // Width and height come from the bitmap itself, so the converted resolution always equals
        // the source bitmap. Only the format flag and quality change the estimated byte count.
        long predictSize = ImageUtil.estimateBitmapBytes(previewWidth, previewHeight, formatPng == format, selectedOption != null ? selectedOption.quality : 100);
        convertedSizeText.setText(String.format(getString(R.string.predict_file_size_format), FileUtils.formatFileSize(predictSize)));

        String resolutionText = bitmap.getWidth() + " x " + bitmap.getHeight() + " " + getString(R.string.pixel);
        convertedResolutionText.setText(String.format(getString(R.string.resolution_format), resolutionText));
    }

    /**
     * Pairs a quality value with its spinner label. As an inner class, each instance holds a
     * reference to the activity.
     */
    class QualityOption {
        public int quality;
        public String label;

        public QualityOption(int quality, String label) {
            this.quality = quality;
            this.label = label;
        }
    }
}
