/*
 * Shows a photo with its original size and lets the user pick PNG or JPEG, plus a JPEG quality. It
 * previews the estimated output size, then writes the bitmap to the photo album in the chosen
 * format. start hands the bitmap over through BitmapHolder and passes the original width, height
 * and byte size as extras, which are only displayed. selectFormat and the spinner callback both
 * update selectedFormat or selectedQuality and then call refreshSizeInfo, which recomputes the
 * estimate from those two fields. onSaveClick compresses the same bitmap off the UI thread and
 * closes the screen on success.
 */
package com.dalnevel.poster.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dalnevel.poster.R;
import com.dalnevel.poster.k.BitmapHolder;
import com.dalnevel.poster.k.EventDispatcher;
import com.dalnevel.poster.l.BitmapUtils;
import com.dalnevel.poster.l.DensityUtils;
import com.dalnevel.poster.l.FileUtils;
import com.dalnevel.poster.l.LoadingUtils;
import com.dalnevel.poster.l.ToastUtils;

import j.m.b.a;
import j.o.b_2;
import j.o.e_2;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

public class PhotoFormatConvertActivity extends BaseFragmentActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Pairs a compression quality (100, 90, 70, 40 or 20 as built in onCreate) with its spinner
     * label; a position in the list matches the same position in the spinner.
     */
    static class QualityOption {
        public int quality;
        public String label;
        public QualityOption(int i, String s) {
            quality = i;
            label = s;
        }
    }
    @BindView(R.id.photo_img_view)
    ImageView mPhotoImgView;
    @BindView(R.id.photo_resolution_txt_view)
    TextView mPhotoResolutionTxtView;
    @BindView(R.id.photo_size_txt_view)
    TextView mPhotoSizeTxtView;

    @BindView(R.id.png_txt_view)
    TextView mPngTxtView;
    @BindView(R.id.jpeg_txt_view)
    TextView mJpegTxtView;

    @BindView(R.id.format_quality_layout)
    LinearLayout mFormatQualityLayout;

    @BindView(R.id.quality_spinner)
    Spinner mQualitySpinner;

    @BindView(R.id.converted_predict_size_txt_view)
    TextView mConvertedPredictSizeTxtView;
    @BindView(R.id.converted_resolution_txt_view)
    TextView mConvertedResolutionTxtView;

    @BindView(R.id.save_txt_view)
    TextView mSaveTxtView;

    /**
     * Format codes compared with == throughout; any other value selects neither button and hides
     * the quality row.
     */
    public static int formatPng = 0;
    public static int formatJpeg = 1;

    private int selectedFormat = formatJpeg;
    private Bitmap bitmap;
    private List<QualityOption> qualityOptions;
    /**
     * Stays null until the spinner reports a selection; code that reads it falls back to quality
     * 100 in the meantime.
     */
    private QualityOption selectedQuality;

    /**
     * A null bitmap is ignored and nothing opens. The extras describe the source file and only
     * feed the labels, never the conversion.
     */
    public static void start(Context context, Bitmap bitmap, int width, int height, long fileSize) {
        if(null == bitmap) {
            return;
        }

        BitmapHolder.getInstance().setFormatBitmap(bitmap);
        Intent intent = new Intent(context, PhotoFormatConvertActivity.class);
        intent.putExtra("EXTRA_WIDTH", width);
        intent.putExtra("EXTRA_HEIGHT", height);
        intent.putExtra("EXTRA_FILE_SIZE", fileSize);

        context.startActivity(intent);
    }

    private void selectFormat(int format) {
        selectedFormat = format;
        mPngTxtView.setSelected(formatPng == selectedFormat);
        mJpegTxtView.setSelected(formatJpeg == selectedFormat);
        // The quality row applies only to JPEG, so it is hidden while PNG is selected.
        if(formatJpeg == selectedFormat) {
            mFormatQualityLayout.setVisibility(View.VISIBLE);
        }else {
            mFormatQualityLayout.setVisibility(View.GONE);
        }
        refreshSizeInfo();
    }

    private void refreshSizeInfo() {
        if(null == bitmap) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The converted resolution is always the bitmap's own size; only the format and quality
        // change the estimate.
        long size = BitmapUtils.estimateFileSize(width, height, formatPng == selectedFormat, selectedQuality != null ? selectedQuality.quality : 100);
        mConvertedPredictSizeTxtView.setText(String.format(getString(R.string.converted_predict_size_txt), FileUtils.formatSize(size)));

        String pixel = bitmap.getWidth() + " x " + bitmap.getHeight() + " " + getString(R.string.pixel);
        mConvertedResolutionTxtView.setText(String.format(getString(R.string.photo_resolution_txt), pixel));
    }

    @OnClick(R.id.back_img_view)
    public void onCancelClick() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_format_convert);
        ButterKnife.bind(this);

        // If the holder has no bitmap, the preview stays empty and both refreshSizeInfo and
        // onSaveClick return early.
        bitmap = BitmapHolder.getInstance().getFormatBitmap();
        if(null != bitmap) {
            Glide.with(PhotoFormatConvertActivity.this).load(bitmap).transform(new RoundedCorners(DensityUtils.dpToPx(6f))).into(mPhotoImgView);
        }

        if(null != getIntent()) {
            int width = getIntent().getIntExtra("EXTRA_WIDTH", 0);
            int height = getIntent().getIntExtra("EXTRA_HEIGHT", 0);
            String pixelStr = width + " x " + height + " " + getString(R.string.pixel);
            mPhotoResolutionTxtView.setText(String.format(getString(R.string.photo_resolution_txt), pixelStr));

            // Missing extras show as 0 x 0 and a 0-byte size.
            long fileSize = getIntent().getLongExtra("EXTRA_FILE_SIZE", 0L);
            mPhotoSizeTxtView.setText(String.format(getString(R.string.photo_size_value_txt), FileUtils.formatSize(fileSize)));
        }

        // 初始化画质选项
        qualityOptions = new ArrayList<>();
        qualityOptions.add(new QualityOption(100, getString(R.string.quality_max)));
        qualityOptions.add(new QualityOption(90, getString(R.string.quality_high)));
        qualityOptions.add(new QualityOption(70, getString(R.string.quality_middle)));
        qualityOptions.add(new QualityOption(40, getString(R.string.quality_low)));
        qualityOptions.add(new QualityOption(20, getString(R.string.quality_smallest)));

        List<String> labels = new ArrayList<>();
        for(QualityOption option : qualityOptions) {
            labels.add(option.label);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_dropdown_item, labels);
        mQualitySpinner.setAdapter(adapter);
        mQualitySpinner.setOnItemSelectedListener(this);
        // Index 0 is quality 100, the same as the fallback used while selectedQuality is still
        // null, so the first estimate agrees with the spinner before its callback arrives.
        mQualitySpinner.setSelection(0);

        // Runs last so the views and the quality list already exist when the first estimate is
        // drawn.
        selectFormat(formatJpeg);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, android.view.View view, int i, long l) {
        // Ignores positions outside the option list and keeps the previous quality.
        if(null == qualityOptions || i < 0 || i >= qualityOptions.size()) {
            return;
        }
        selectedQuality = qualityOptions.get(i);
        refreshSizeInfo();
    }

    @OnClick(R.id.jpeg_txt_view)
    public void onJpegClick() {
        selectFormat(formatJpeg);
    }

    @OnClick(R.id.png_txt_view)
    public void onPngClick() {
        selectFormat(formatPng);
    }

    @OnClick(R.id.save_txt_view)
    public void onSaveClick() {
        if(null == bitmap) {
            return;
        }

        LoadingUtils.show(PhotoFormatConvertActivity.this, getString(R.string.process), 0);
        // Stays disabled until a callback re-enables it, so rapid taps cannot save the bitmap
        // twice.
        mSaveTxtView.setEnabled(false);

        // 在io线程保存到相册，在主线程处理结果
        j.e_2.n(bitmap)
        .y(Schedulers.io())
        .p(new e_2<Bitmap, Boolean>() {
            @Override
            public Boolean a(Bitmap bitmap) {
                if(null == bitmap) {
                    return false;
                }
                // selectedFormat and selectedQuality are read when this runs, not when the button
                // was tapped, so a change made while saving can affect the output.
                return BitmapUtils.saveBitmapToAlbum(PhotoFormatConvertActivity.this, bitmap, formatPng == selectedFormat, selectedQuality != null ? selectedQuality.quality : 100);
            }
        })
        .r(a.b())
        .x(new b_2<Boolean>() {
            @Override
            public void a(Boolean aBoolean) {
                mSaveTxtView.setEnabled(true);
                // On success the screen closes; on failure it stays open with a toast so the user
                // can try again.
                if(aBoolean) {
                    ToastUtils.show(R.string.save_result_success);
                    LoadingUtils.dismiss();
                    finish();
                }else {
                    ToastUtils.show(R.string.save_failed);
                    LoadingUtils.dismiss();
                }
            }
        }, new b_2<Throwable>() {
            @Override
            public void a(Throwable throwable) {
                mSaveTxtView.setEnabled(true);
                ToastUtils.show(R.string.save_failed);
                LoadingUtils.dismiss();
            }
        });

        // Posted right after the save is started, so listeners get it before the save finishes and
        // whether or not the save succeeds.
        EventDispatcher.getDefault().post(new Intent(), 66);
    }

    /**
     * Empty: losing the selection keeps the last chosen quality.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }
}
