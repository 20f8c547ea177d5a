/*
 * Collects a positive prompt and an optional negative prompt for AI background generation and
 * passes them on to AIBackgroundMakeActivity. Only the output width and height travel in the
 * Intent. The mask bitmap, the crop and target rects and the matting image and result are handed
 * over through the AiBackgroundMaker and MattingManager singletons, so start must run before
 * onCreate reads them back. The apply button is enabled only while the prompt field holds text.
 * Result code 79 from onActivityResult closes this screen.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.R;
import com.elrebex.base.model.MattingResult;
import com.elrebex.base.util.DisplayUtils;

import app.editor.AiBackgroundMaker;
import app.editor.MattingManager;

public class AIBackgroundCustomActivity extends BaseFragmentActivity implements View.OnClickListener, TextWatcher {
    // title
    private ConstraintLayout mClayTopbar;
    // 提示词输入框
    private EditText mPromptEdit;
    // 反向提示词输入框
    private EditText mNegativePromptEdit;
    // 应用按钮
    private TextView mBtnApplyButton;
    // 原图宽度
    private int mBackgroundWidth = 1200;
    // 原图高度
    private int mBackgroundHeight = 1200;
    /**
     * Read back from MattingManager in onCreate and passed unchanged to AIBackgroundMakeActivity
     * together with the cutout flag and matting result.
     */
    private Bitmap mInputBitmap;
    private boolean mIsCutout;
    private MattingResult mattingResult;

    // 用于生成的遮罩
    private Bitmap mMaskBitmap;
    // 原图实际裁剪范围
    private Rect mImageCropRect;
    // 生成图在目标图中的范围
    private Rect mGenerateRect;

    /**
     * 入口
     */
    public static void start(Context context, int outWidth, int outHeight,
                             Bitmap maskBitmap, Rect cropRect, Rect targetRect, Bitmap inputBitmap,
                             boolean isCutout, MattingResult mattingResult) {
        // Invalid input leaves the singletons untouched and opens nothing: the size must be
        // positive, and the mask and both non-empty rects must be present. The input bitmap and
        // matting result are not checked here.
        if (outWidth <= 0 || outHeight <= 0 || maskBitmap == null || cropRect == null || cropRect.isEmpty() || targetRect == null || targetRect.isEmpty()) {
            return;
        }
        // The singletons are filled before the Intent is sent, because onCreate takes its bitmaps
        // and rects from them, not from extras.
        MattingManager.getInstance().setImage(inputBitmap, isCutout);
        MattingManager.getInstance().setMattingResult(mattingResult);
        AiBackgroundMaker.getInstance().setSourceBitmap(maskBitmap);
        AiBackgroundMaker.getInstance().setRects(cropRect, targetRect);
        Intent intent = new Intent(context, AIBackgroundCustomActivity.class);
        intent.putExtra("EXTRA_WIDTH", outWidth);
        intent.putExtra("EXTRA_HEIGHT", outHeight);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_background_custom);

        mClayTopbar = findViewById(R.id.clayout_topbar);
        mPromptEdit = findViewById(R.id.et_prompt);
        mNegativePromptEdit = findViewById(R.id.et_negative_prompt);
        mBtnApplyButton = findViewById(R.id.txt_apply_generate);
        findViewById(R.id.imgv_back).setOnClickListener(this);
        mBtnApplyButton.setOnClickListener(this);
        mPromptEdit.addTextChangedListener(this);
        mClayTopbar.setElevation(DisplayUtils.dpToPx(2));

        // 1200 by 1200 is the fallback when the Intent or an extra is missing.
        mBackgroundWidth = 1200;
        mBackgroundHeight = 1200;
        if (getIntent() != null) {
            mBackgroundWidth = getIntent().getIntExtra("EXTRA_WIDTH", 1200);
            mBackgroundHeight = getIntent().getIntExtra("EXTRA_HEIGHT", 1200);
        }

        mInputBitmap = MattingManager.getInstance().getResultBitmap();
        mIsCutout = MattingManager.getInstance().isOriginal();
        mattingResult = MattingManager.getInstance().getMattingResult();
        // 用于生成的遮罩
        mMaskBitmap = AiBackgroundMaker.getInstance().getSourceBitmap();
        mImageCropRect = AiBackgroundMaker.getInstance().getCropRect();
        mGenerateRect = AiBackgroundMaker.getInstance().getTargetRect();
    }

    @Override
    public void onClick(View v) {
        if (R.id.imgv_back == v.getId()) {
            finish();
        } else if (R.id.txt_apply_generate == v.getId()) {
            String posPrompt = mPromptEdit.getText().toString();
            String negPrompt = mNegativePromptEdit.getText().toString();
            // Only the positive prompt is required; an empty negative prompt is passed on as an
            // empty string.
            if (TextUtils.isEmpty(posPrompt)) {
                return;
            }
            // Passes an empty string, 0L and null for the three arguments after the crop and
            // generate rects, and both prompts as typed.
            AIBackgroundMakeActivity.start(
                    this, mBackgroundWidth, mBackgroundHeight,
                    mMaskBitmap,
                    mImageCropRect, mGenerateRect,
                    "", 0L, posPrompt, negPrompt, null,
                    mInputBitmap, mIsCutout, mattingResult
            );
        }
    }

    @Override
    public void onEventResult(int requestCode, Intent data) {
        super.onEventResult(requestCode, data);
        // 79 is the only code that closes this screen; every other result leaves the user on the
        // prompt form.
        if (requestCode == 79) {
            finish();
        }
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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enablement follows only the positive prompt field; the negative prompt has no listener
        // and never affects the button.
        mBtnApplyButton.setEnabled(!TextUtils.isEmpty(s.toString()));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
