/*
 * Lets the user pick a new output size for a cached bitmap, in pixels or in millimetres at a
 * chosen dpi, and then renders and saves the framed image to the gallery. The bitmap comes from
 * BitmapCache, where launch puts it. Text edits, unit changes and dpi changes all update the same
 * shared state: the pixel size, the millimetre size, the dpi, the ratio lock and the locked ratio.
 * After each change, clampInputToLimits caps that state, and the two refresh methods redraw the
 * inputs and the predicted output. saveImage reads the PhotoTransformView matrix and the current
 * pixel size, then renders and saves on an io scheduler.
 */
package com.elrebex.base.activity;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import rx.android.schedulers.AndroidSchedulers;

import com.elrebex.base.R;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.ui.PhotoTransformView;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.FormatUtils;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.MatrixUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import rx.functions.Func1;
import rx.functions.Action1;

import java.util.Arrays;

import app.editor.BitmapCache;
import app.editor.BroadcastEventDispatcher;

import rx.Observable;
import rx.schedulers.Schedulers;

public class PhotoModifyDimensionActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, AdapterView.OnItemSelectedListener
{
    /**
     * The bitmap travels through BitmapCache rather than the Intent; the extras only feed the
     * original resolution and file-size labels in onCreate. A null bitmap starts nothing.
     */
    public static void launch(Context context, Bitmap bitmap, int width, int height, long fileSize) {
        if (bitmap == null) {
            // 位图为空，直接返回
            return;
        }

        BitmapCache.getInstance().setResultMask(bitmap);
        Intent intent = new Intent(context, PhotoModifyDimensionActivity.class);
        intent.putExtra("EXTRA_WIDTH", width);
        intent.putExtra("EXTRA_HEIGHT", height);
        intent.putExtra("EXTRA_FILE_SIZE", fileSize);
        context.startActivity(intent);
    }

    /**
     * The three dpi choices; changeDpi and the selection state of the dpi labels compare against
     * these values by equality.
     */
    private final int dpi300 = 300;
    private final int dpi150 = 150;
    private final int dpi72 = 72;

    /**
     * The pixel-mode cap for either side. In millimetre mode the cap depends on the dpi instead,
     * through the three constants below.
     */
    private final int maxPixelDimension = 6000;
    private final int maxMmAt300Dpi = 500;
    private final int maxMmAt150Dpi = 1000;
    private final int maxMmAt72Dpi = 2000;

    /**
     * Measured once in onCreate; it feeds both the size estimate and the saved format.
     */
    private boolean hasTransparentPixels;
    private Bitmap bitmap;
    /**
     * The target output size in pixels. The two values are floats, but every display and render
     * truncates them with an int cast.
     */
    private float widthPx;
    private float heightPx;
    /**
     * The same target size in millimetres, converted with the current dpi, so that either pair can
     * be shown when the unit changes.
     */
    private float widthMm;
    private float heightMm;
    private int dpi;
    /**
     * While locked, editing one side derives the other from aspectRatio, which holds width divided
     * by height.
     */
    private boolean ratioLocked;
    private float aspectRatio;
    /**
     * 0 means pixels and 1 means millimetres, matching the order of the spinner entries.
     */
    private int unitIndex = 0;

    private TextView saveButton;
    private ScrollView scrollView;
    private ImageView photoImageView;
    private TextView photoSizeLabel;
    private TextView resolutionLabel;

    private LinearLayout widthLayout;
    private LinearLayout heightLayout;
    private EditText widthInput;
    private EditText heightInput;
    private ImageView lockImageView;
    private Spinner unitSpinner;
    private LinearLayout dpiLayout;
    private TextView dpi300Label;
    private TextView dpi150Label;
    private TextView dpi72Label;
    private TextView maxDimensionPrompt;

    private PhotoTransformView photoTransformView;

    private TextView convertedSizeLabel;
    private TextView convertedResolutionLabel;

    // Keeps the entered size within the limit of the current unit and dpi, honouring the locked ratio.
    private void clampInputToLimits() {
        // The listeners are detached because setText below would otherwise re-enter
        // afterTextChanged and clamp again.
        widthInput.removeTextChangedListener(this);
        heightInput.removeTextChangedListener(this);

        if (unitIndex == 0) {
            int maxWidthPx = maxPixelDimension;
            int maxHeightPx = maxPixelDimension;
            // When the ratio is locked, the longer side keeps the full cap and the shorter side
            // gets a proportionally smaller one. For example, with a ratio of 1.5 the height cap
            // becomes 6000 / 1.5 = 4000 px.
            if (ratioLocked) {
                if (aspectRatio > 1f) {
                    maxHeightPx = (int) (maxPixelDimension / aspectRatio);
                } else {
                    maxWidthPx = (int) (maxPixelDimension * aspectRatio);
                }
            }

            // Each side is capped on its own, and the millimetre value is recomputed so the two
            // units stay in step.
            if (widthPx > maxWidthPx) {
                widthPx = maxWidthPx;
                widthMm = FormatUtils.pxToMm(widthPx, dpi);
                widthInput.setText(String.valueOf((int) widthPx));
            }

            if (heightPx > maxHeightPx) {
                heightPx = maxHeightPx;
                heightMm = FormatUtils.pxToMm(heightPx, dpi);
                heightInput.setText(String.valueOf((int) heightPx));
            }
        } else if (unitIndex == 1) {
            // The millimetre cap is chosen by dpi; any dpi other than 300 or 150 falls through to
            // the 72-dpi limit.
            int maxWidthMmLimit = dpi == dpi300 ? maxMmAt300Dpi : (dpi == dpi150 ? maxMmAt150Dpi : maxMmAt72Dpi);
            int maxHeightMmLimit = dpi == dpi300 ? maxMmAt300Dpi : (dpi == dpi150 ? maxMmAt150Dpi : maxMmAt72Dpi);

            if (ratioLocked) {
                if (aspectRatio > 1f) {
                    maxHeightMmLimit = (int) (maxWidthMmLimit / aspectRatio);
                } else {
                    maxWidthMmLimit = (int) (maxHeightMmLimit * aspectRatio);
                }
            }

            // In millimetre mode the pixel value is rederived from the capped millimetres. Without
            // this, the render would still use the oversized pixel count.
            if (widthMm > maxWidthMmLimit) {
                widthMm = maxWidthMmLimit;
                widthPx = FormatUtils.mmToPx(widthMm, dpi);
                widthInput.setText(String.valueOf((int) widthMm));
            }

            if (heightMm > maxHeightMmLimit) {
                heightMm = maxHeightMmLimit;
                heightPx = FormatUtils.mmToPx(heightMm, dpi);
                heightInput.setText(String.valueOf((int) heightMm));
            }
        }

        widthInput.addTextChangedListener(this);
        heightInput.addTextChangedListener(this);

        // A zero height is skipped so the crop frame never receives a division by zero.
        if (widthPx > 0 && heightPx > 0) {
            photoTransformView.setAreaRatio(widthPx / heightPx);
        }
    }

    /**
     * The hint holds the default for the current unit, which is the bitmap's own size in pixels or
     * millimetres. It is returned when the field is empty or the text does not parse, for example
     * a number too large for an int.
     */
    private int readEditValue(EditText editText) {
        int value = Integer.parseInt(editText.getHint().toString().trim());
        String input = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(input)) {
            try {
                value = Integer.parseInt(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    private void refreshOutputInfo() {
        // 100 is passed as the quality argument, matching the value used when saving, so the
        // estimate tracks the file that will actually be written.
        long size = ImageUtil.estimateBitmapBytes((int) widthPx, (int) heightPx, hasTransparentPixels, 100);
        convertedSizeLabel.setText(String.format(getString(R.string.predict_file_size_format), FileUtils.formatFileSize(size)));
        String resolution = (int) widthPx + " x " + (int) heightPx + " " + getString(R.string.pixel);
        convertedResolutionLabel.setText(String.format(getString(R.string.resolution_format), resolution));
    }

    private void refreshDimensionViews() {
        // The dpi row only matters for millimetres, so it is hidden in pixel mode.
        dpiLayout.setVisibility(1 == unitIndex ? View.VISIBLE : View.GONE);
        dpi300Label.setSelected(dpi300 == dpi);
        dpi150Label.setSelected(dpi150 == dpi);
        dpi72Label.setSelected(dpi72 == dpi);

        String maxSizeText = "";
        // These prompt texts repeat the numeric caps used in clampInputToLimits; change both
        // together.
        if (unitIndex == 0) {
            maxSizeText = "0~6000px";
        } else if (1 == unitIndex) {
            if (dpi == dpi300) {
                maxSizeText = "0~500mm";
            } else if (dpi == dpi150) {
                maxSizeText = "0~1000mm";
            } else if (dpi == dpi72) {
                maxSizeText = "0~2000mm";
            }
        }
        if (!TextUtils.isEmpty(maxSizeText)) {
            maxDimensionPrompt.setText(String.format(getString(R.string.max_dimension_format), maxSizeText));
        }

        // The fields are rewritten in the current unit without firing afterTextChanged, which
        // would otherwise reparse and clamp the values just written.
        widthInput.removeTextChangedListener(this);
        heightInput.removeTextChangedListener(this);

        if (unitIndex == 0) {
            widthInput.setText(String.valueOf((int) widthPx));
            heightInput.setText(String.valueOf((int) heightPx));
        } else if (1 == unitIndex) {
            widthInput.setText(String.valueOf((int) widthMm));
            heightInput.setText(String.valueOf((int) heightMm));
        }

        widthInput.addTextChangedListener(this);
        heightInput.addTextChangedListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_modify_dimension);
        saveButton = findViewById(R.id.txt_save);
        scrollView = findViewById(R.id.scrollv_main_content);
        photoImageView = findViewById(R.id.imgv_photo);
        photoSizeLabel = findViewById(R.id.txt_photo_size);
        resolutionLabel = findViewById(R.id.txt_photo_resolution);
        widthLayout = findViewById(R.id.llayout_width);
        heightLayout = findViewById(R.id.llayout_height);
        widthInput = findViewById(R.id.et_input_width);
        heightInput = findViewById(R.id.et_input_height);
        lockImageView = findViewById(R.id.imgv_lock);
        unitSpinner = findViewById(R.id.spinner_dim_unit);
        dpiLayout = findViewById(R.id.llayout_dim_dpi);
        dpi300Label = findViewById(R.id.txt_300dpi);
        dpi150Label = findViewById(R.id.txt_150dpi);
        dpi72Label = findViewById(R.id.txt_72dpi);
        maxDimensionPrompt = findViewById(R.id.txt_max_dim_prompt);
        photoTransformView = findViewById(R.id.customv_photo_transform);
        convertedSizeLabel = findViewById(R.id.txt_converted_predict_size);
        convertedResolutionLabel = findViewById(R.id.txt_converted_resolution);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        lockImageView.setOnClickListener(this);
        dpi300Label.setOnClickListener(this);
        dpi150Label.setOnClickListener(this);
        dpi72Label.setOnClickListener(this);
        widthInput.setOnFocusChangeListener(this);
        heightInput.setOnFocusChangeListener(this);

        // Reads the bitmap stored by launch. A screen restored without it closes at once.
        bitmap = BitmapCache.getInstance().getResultMask();
        if (bitmap == null) {
            finish();
            return;
        }
        hasTransparentPixels = NativeImageUtils.hasTransparentPixels(bitmap);
        Glide.with(this).load(bitmap).transform(new RoundedCorners(DisplayUtils.dpToPx(6.0f))).into(photoImageView);

        if (getIntent() != null) {
            String resolution = getIntent().getIntExtra("EXTRA_WIDTH", 0) + " x " + getIntent().getIntExtra("EXTRA_HEIGHT", 0) + " " + getString(R.string.pixel);
            resolutionLabel.setText(String.format(getString(R.string.resolution_format), resolution));
            long fileSize = getIntent().getLongExtra("EXTRA_FILE_SIZE", 0);
            photoSizeLabel.setText(String.format(getString(R.string.file_size_format), FileUtils.formatFileSize(fileSize)));
        }

        unitSpinner.setAdapter(new ArrayAdapter(this, R.layout.item_spinner_adjust_stage_size, Arrays.asList(getString(R.string.pixel), getString(R.string.millimetre))));
        unitSpinner.setOnItemSelectedListener(this);
        unitSpinner.setSelection(0);

        widthInput.setHint(String.valueOf(bitmap.getWidth()));
        heightInput.setHint(String.valueOf(bitmap.getHeight()));
        // Starts locked, in pixels, at 300 dpi, at the bitmap's own size, with the ratio taken
        // from that size. For example, a 3000x2000 bitmap gives an aspectRatio of 1.5.
        ratioLocked = true;
        lockImageView.setImageResource(R.drawable.ic_lock);
        unitIndex = 0;
        dpi = dpi300;
        widthPx = bitmap.getWidth();
        heightPx = bitmap.getHeight();
        widthMm = FormatUtils.pxToMm(widthPx, dpi);
        heightMm = FormatUtils.pxToMm(heightPx, dpi);
        aspectRatio = widthPx / heightPx;

        photoTransformView.setBitmap(bitmap);
        // The crop frame follows the output ratio. clampInputToLimits updates it each time the
        // size changes.
        photoTransformView.setAreaMode(0);
        photoTransformView.setAreaRatio(widthPx / heightPx);
        // Passes the scroll view so the crop view can keep the page from scrolling while the photo
        // is being dragged.
        photoTransformView.setDisallowTouchScrollView(scrollView);
        refreshDimensionViews();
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
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.txt_save == id) {
            checkPermissionAndSave();
        } else if (R.id.imgv_lock == id) {
            toggleRatioLock();
        } else if (R.id.txt_300dpi == id || R.id.txt_150dpi == id || R.id.txt_72dpi == id) {
            // Only the dpi labels reach this branch; each one maps to its constant in
            // onPxUnitClick.
            onPxUnitClick(v);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        int id = view.getId();
        if (R.id.et_input_width == id) {
            // Highlights the whole row of the focused field, not just the text box.
            widthLayout.setSelected(hasFocus);
        } else if (R.id.et_input_height == id) {
            heightLayout.setSelected(hasFocus);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are read on every edit, because the ratio lock may need the side the user
        // did not touch.
        int w = readEditValue(widthInput);
        int h = readEditValue(heightInput);
        // Which side was edited is found before a 0 clears a field below (a cleared field has a new Editable).
        boolean widthEdited = s == widthInput.getText();
        boolean heightEdited = s == heightInput.getText();

        widthInput.removeTextChangedListener(this);
        heightInput.removeTextChangedListener(this);

        // A value of 0, whether typed or taken from a hint of 0, falls back to the hint and clears
        // the field, so the hint shows again instead of a zero size.
        if (w == 0) {
            w = Integer.parseInt(widthInput.getHint().toString().trim());
            widthInput.setText("");
        }
        if (h == 0) {
            h = Integer.parseInt(heightInput.getHint().toString().trim());
            heightInput.setText("");
        }

        if (ratioLocked) {
            // The side edited derives the other. For example, with a ratio of 1.5, typing 300 in
            // width gives a height of 300 / 1.5 = 200; the derived side is truncated.
            if (widthEdited) {
                h = (int) (w / aspectRatio);
                heightInput.setText(String.valueOf(h));
            } else if (heightEdited) {
                w = (int) (h * aspectRatio);
                widthInput.setText(String.valueOf(w));
            }
        }

        // The listeners are reattached before the state update, because clampInputToLimits removes
        // and re-adds them itself.
        widthInput.addTextChangedListener(this);
        heightInput.addTextChangedListener(this);

        // The typed numbers are in the unit currently shown, so the other unit is derived from
        // them through the dpi.
        if (1 == unitIndex) {
            widthMm = w;
            heightMm = h;
            widthPx = FormatUtils.mmToPxInt(w, dpi);
            heightPx = FormatUtils.mmToPxInt(h, dpi);
        } else if (unitIndex == 0) {
            widthPx = w;
            heightPx = h;
            widthMm = FormatUtils.pxToMmInt(w, dpi);
            heightMm = FormatUtils.pxToMmInt(h, dpi);
        }

        clampInputToLimits();
        refreshOutputInfo();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            changeUnit(0);
        } else if (1 == position) {
            changeUnit(1);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public void onPxUnitClick(View view) {
        int id = view.getId();
        if (R.id.txt_300dpi == id) {
            changeDpi(dpi300);
        } else if (R.id.txt_150dpi == id) {
            changeDpi(dpi150);
        } else if (R.id.txt_72dpi == id) {
            changeDpi(dpi72);
        }
    }

    private void changeDpi(int newDpi) {
        dpi = newDpi;
        // The millimetre size is kept and the pixel size is recomputed from it, so choosing a new
        // dpi changes the pixel count of the output, not the printed size.
        widthPx = FormatUtils.mmToPx(widthMm, newDpi);
        heightPx = FormatUtils.mmToPx(heightMm, dpi);

        // In millimetre mode the hint defaults depend on the dpi, so they are recomputed for the
        // new value.
        if (1 == unitIndex) {
            widthInput.setHint(String.valueOf(FormatUtils.pxToMmInt(bitmap.getWidth(), dpi)));
            heightInput.setHint(String.valueOf(FormatUtils.pxToMmInt(bitmap.getHeight(), dpi)));
        }

        // The new dpi may push the pixel size past its cap or change the millimetre cap, so the
        // clamp runs before the views are redrawn.
        clampInputToLimits();
        refreshDimensionViews();
        refreshOutputInfo();
    }

    /**
     * Only the displayed unit and the hints change here; the pixel and millimetre values already
     * stored stay as they are.
     */
    private void changeUnit(int newUnit) {
        unitIndex = newUnit;
        if (unitIndex == 0) {
            widthInput.setHint(String.valueOf(bitmap.getWidth()));
            heightInput.setHint(String.valueOf(bitmap.getHeight()));
        } else if (1 == unitIndex) {
            widthInput.setHint(String.valueOf(FormatUtils.pxToMmInt(bitmap.getWidth(), dpi)));
            heightInput.setHint(String.valueOf(FormatUtils.pxToMmInt(bitmap.getHeight(), dpi)));
        }

        clampInputToLimits();
        refreshDimensionViews();
        refreshOutputInfo();
    }

    public void toggleRatioLock() {
        ratioLocked = !ratioLocked;
        lockImageView.setImageResource(ratioLocked ? R.drawable.ic_lock : R.drawable.ic_unlock);
        if (ratioLocked) {
            // Relocking takes the ratio from the current pixel size, so any ratio set while
            // unlocked becomes the new lock.
            aspectRatio = widthPx / heightPx;
        }
    }

    public void checkPermissionAndSave() {
        if (PermissionUtil.hasWriteStoragePermission()) {
            PermissionUtil.requestWriteStoragePermission(this, 10170);
        } else {
            saveImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allGranted = PermissionUtil.allPermissionsGranted(permissions, grantResults);
        // 10170 matches the request code passed when the permission was requested.
        if (10170 == requestCode && allGranted) {
            saveImage();
        }
    }

    private void saveImage() {
        if (bitmap == null) {
            return;
        }

        // The view's matrix is split into translation, scale and rotation. These values are final
        // locals, so the background mapper can capture them.
        Matrix matrix = photoTransformView.getMatrix();
        float[] decomposed = MatrixUtils.decomposeMatrix(matrix);
        float tx = decomposed[0];
        float ty = decomposed[1];
        float sx = decomposed[2];
        float sy = decomposed[3];
        float rotation = decomposed[4];

        LoadingDialogUtils.showLoading(this, getString(R.string.saving), 0);
        // The button stays disabled until the success or error callback runs, which blocks a
        // second save while one is in progress.
        saveButton.setEnabled(false);
        Observable.just(bitmap)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Bitmap, Boolean>() {
                    @Override
                    public Boolean call(Bitmap sourceBitmap) {
                        if (sourceBitmap == null) {
                            return false;
                        }

                        // Rebuild the view transform, then scale it to cover the target size and center it.
                        Matrix finalMatrix = new Matrix();
                        // Scale and rotation are applied around the bitmap centre, then the
                        // translation.
                        finalMatrix.postScale(sx, sy, sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
                        finalMatrix.postRotate(rotation, sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
                        finalMatrix.postTranslate(tx, ty);
                        // Then the result is scaled so the target area is fully covered, and
                        // centred. For example, a 1000x500 source into 600x600 gives scale =
                        // max(0.6, 1.2) = 1.2; the scaled width of 1200 is shifted by (600 - 1200)
                        // / 2 = -300, so the overflow is cropped equally on both sides.
                        float scale = Math.max(widthPx / sourceBitmap.getWidth(), heightPx / sourceBitmap.getHeight());
                        finalMatrix.postScale(scale, scale);
                        finalMatrix.postTranslate((widthPx - scale * sourceBitmap.getWidth()) / 2f, (heightPx - scale * sourceBitmap.getHeight()) / 2f);

                        // The output size is the truncated pixel size, the same one shown in the
                        // resolution label.
                        Bitmap outputBitmap = ImageUtil.renderToSize(sourceBitmap, (int) widthPx, (int) heightPx, finalMatrix);
                        return ImageUtil.saveWatermarkedToGallery(
                                PhotoModifyDimensionActivity.this,
                                outputBitmap,
                                hasTransparentPixels,
                                100,
                                ImageUtil.WatermarkMode.NONE_MARKER);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        // This runs on the main thread because of the scheduler switch above. Only
                        // a successful save closes the screen; a failed one leaves the user's
                        // settings in place so they can retry.
                        saveButton.setEnabled(true);
                        if (result) {
                            ToastUtils.showToastById(R.string.image_save_album_succeed);
                            LoadingDialogUtils.dismiss();
                            finish();
                        } else {
                            ToastUtils.showToastById(R.string.save_failed);
                            LoadingDialogUtils.dismiss();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An exception in the render or save path ends up here and is treated like
                        // a false result.
                        saveButton.setEnabled(true);
                        ToastUtils.showToastById(R.string.save_failed);
                        LoadingDialogUtils.dismiss();
                    }
                });
        // Event 66 is dispatched as soon as the save chain is set up, without waiting for the
        // result.
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 66);
    }
}
