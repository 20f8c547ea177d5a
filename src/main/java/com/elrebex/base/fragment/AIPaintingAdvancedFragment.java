/*
 * Collects the settings for an AI painting job and, when the generate button is tapped, passes
 * them to AIPaintingMakeActivity.startGenerate. The settings are prompt text, an optional
 * reference image with its pan, zoom and rotation, a reference mode, a similarity level from 0 to
 * 4, a style, an image count and an aspect ratio. initView binds the views and creates both list
 * adapters. initData then fills in the defaults, requests the style list and builds the fixed
 * ratios, so it needs initView to have run first. The reference preview and the image sent for
 * generation are both cut by cropReferenceBitmap from the stored transform fields.
 */
package com.elrebex.base.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.AIPaintingMakeActivity;
import com.elrebex.base.activity.AIPaintingPhotoTransformActivity;
import com.elrebex.base.activity.PhotoPickerActivity;
import com.elrebex.base.adapter.AIPaintingRatioListAdapter;
import com.elrebex.base.adapter.AIPaintingStyleListAdapter;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.model.AIPaintingRatioDetail;
import com.elrebex.base.model.AIPaintingStyleDetail;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.AIPaintingReferenceModeDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.ImageUtil;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import java.util.ArrayList;
import java.util.List;

import app.editor.AiPaintingManager;

/**
 * The fragment acts as the listener for its own views, the prompt field, the similarity bar, the
 * reference mode dialog and both list adapters, so all user input arrives through the callbacks
 * below.
 */
public class AIPaintingAdvancedFragment extends BaseFragment implements View.OnClickListener,
        TextWatcher,
        SeekBar.OnSeekBarChangeListener,
        AIPaintingReferenceModeDialog.OnModeSelectedListener,
        AIPaintingStyleListAdapter.OnAIPaintingStyleClickListener,
        AIPaintingRatioListAdapter.OnAIPaintingRatioClickListener {
    /**
     * Only receives taps on the inspiration entry; it may stay null, in which case the tap does
     * nothing.
     */
    private OnAIPaintingAdvancedListener mListener;
    private EditText mPromptInput;
    private FrameLayout mRefUploadFlayout;
    private ImageView mRefImgv;
    private CardView mRefImgContainerCardv;
    private ImageView mDelRefImgImgv;
    private TextView mRefModeTxt;
    private SeekBar mSimilaritySb;
    /**
     * Holds five dots in the order they are added in initView, so the index of each dot equals the
     * similarity level it marks.
     */
    private List<ImageView> mSimilarityIndicatorList;
    private TextView mSimilarityNameTxt;
    private RecyclerView mStyleRecyv;
    private RecyclerView mRatioRecyv;
    private FrameLayout mNumOneFlayout;
    private FrameLayout mNumTwoFlayout;
    private FrameLayout mNumFourFlayout;
    private LinearLayout mGenerateLlayout;
    private TextView mRemainingNumTxt;

    /**
     * Created on first use and reused afterwards, so the mode listener is attached only once.
     */
    private AIPaintingReferenceModeDialog mReferenceModeDialog;

    // 创作提示词内容
    private String mPrompt;
    // 参考图内容
    private Bitmap mRefBitmap = null;
    /**
     * Target width divided by height for the cropped reference, for example 0.75 for 3:4.
     */
    private float mRefBitmapAspect = 1;
    /**
     * Horizontal shift in bitmap pixels, applied after the user scale and rotation.
     */
    private float mRefBitmapOffsetX = 0;
    private float mRefBitmapOffsetY = 0;
    /**
     * One uniform zoom factor, applied around the bitmap centre.
     */
    private float mRefBitmapScaleXY = 1;
    /**
     * Rotation in degrees around the bitmap centre, applied after the user zoom.
     */
    private float mRefBitmapRotation = 0;
    // 参考模式
    private int mRefImgMode = 0;
    // 相似度等级
    private int mSimilarityLevel = 2;
    // 风格
    private AIPaintingStyleDetail mSelectedStyle;
    // 生成数量
    private int mGenerateNum = 1;
    // 比例
    private AIPaintingRatioDetail mSelectedRatio;

    // 风格的适配器
    private AIPaintingStyleListAdapter mAIPaintingStyleAdapter;
    // 比例的适配器
    private AIPaintingRatioListAdapter mAIPaintingRatioAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ai_painting_advanced;
    }

    /**
     * Runs on every prompt edit, when the reference image is set or cleared, and once at the end
     * of initView, so the button stays enabled while either input is present.
     */
    private void updateGenerateEnabled() {
        // 参考图和输入框都空时，创作按钮变灰
        String prompt = mPromptInput.getText().toString();
        if (TextUtils.isEmpty(prompt) && mRefBitmap == null) {
            mGenerateLlayout.setEnabled(false);
        } else {
            mGenerateLlayout.setEnabled(true);
        }
    }

    /**
     * Returns null when no reference image is set. Otherwise the matrix first applies the user
     * zoom and rotation around the bitmap centre, then the user offset, and then fits and centres
     * the result in a target frame of the chosen aspect. The frame keeps the full bitmap height
     * unless that would make it wider than the bitmap.
     */
    private Bitmap cropReferenceBitmap() {
        if (mRefBitmap == null) {
            return null;
        }
        Matrix coverMatrix = new Matrix();
        coverMatrix.postScale(mRefBitmapScaleXY, mRefBitmapScaleXY, mRefBitmap.getWidth() / 2f, mRefBitmap.getHeight() / 2f);
        coverMatrix.postRotate(mRefBitmapRotation, mRefBitmap.getWidth() / 2f, mRefBitmap.getHeight() / 2f);
        coverMatrix.postTranslate(mRefBitmapOffsetX, mRefBitmapOffsetY);

        // For a 1000x800 bitmap with aspect 0.75 the frame is 600x800, so the fit scale is
        // max(0.6, 1) = 1 and the shift is (-200, 0), which keeps the centre 600 pixels of the
        // width.
        float targetWidth = mRefBitmap.getHeight() * mRefBitmapAspect;
        float targetHeight = mRefBitmap.getHeight();
        // For the same bitmap with aspect 1.7778, 800 * 1.7778 is wider than 1000, so the frame
        // becomes 1000x562.5 and the shift is (0, -118.75); the int casts below give 1000x562.
        if (targetWidth > mRefBitmap.getWidth()) {
            targetWidth = mRefBitmap.getWidth();
            targetHeight = mRefBitmap.getWidth() / mRefBitmapAspect;
        }

        float scaleFactor = Math.max(targetWidth / mRefBitmap.getWidth(), targetHeight / mRefBitmap.getHeight());
        coverMatrix.postScale(scaleFactor, scaleFactor);
        coverMatrix.postTranslate((targetWidth - mRefBitmap.getWidth() * scaleFactor) / 2, (targetHeight - mRefBitmap.getHeight() * scaleFactor) / 2);

        return ImageUtil.renderToSize(mRefBitmap, (int) targetWidth, (int) targetHeight, coverMatrix);
    }

    /**
     * Shows the mode picker and preselects the current mode.
     */
    private void showReferenceModeDialog() {
        if (mReferenceModeDialog == null) {
            mReferenceModeDialog = new AIPaintingReferenceModeDialog();
            mReferenceModeDialog.setListener(this);
        }

        // Returns early so a second tap while the dialog is open does not try to show it again.
        if (mReferenceModeDialog.getDialog() != null && mReferenceModeDialog.getDialog().isShowing()) {
            return;
        }

        mReferenceModeDialog.setReferenceMode(mRefImgMode);
        mReferenceModeDialog.showDialog(getChildFragmentManager(), "");
    }

    /**
     * Used both by setSimilarityLevel and by the seek bar callback. Setting the same progress
     * again does not fire onProgressChanged a second time, so the call from that callback does not
     * loop.
     */
    private void updateSimilarity(int similarityLevel) {
        mSimilaritySb.setProgress(similarityLevel);
        for (int i = 0; i < mSimilarityIndicatorList.size(); i++) {
            ImageView indicator = mSimilarityIndicatorList.get(i);
            if (indicator != null) {
                // With level 2, dots 0 and 1 are visible and selected, dot 2 is hidden, and dots 3
                // and 4 are visible and unselected.
                if (i == similarityLevel) {
                    // 当前点的底部小圆点隐藏，顶部SeekBar的圆点来表示当前位置
                    indicator.setVisibility(View.GONE);
                } else {
                    indicator.setVisibility(View.VISIBLE);
                    indicator.setSelected(i < similarityLevel);
                }
            }
        }

        // A level outside 0 to 4 leaves the label text unchanged.
        if (similarityLevel == 0) {
            mSimilarityNameTxt.setText(R.string.lowest_similarity);
        } else if (1 == similarityLevel) {
            mSimilarityNameTxt.setText(R.string.low_similarity);
        } else if (2 == similarityLevel) {
            mSimilarityNameTxt.setText(R.string.middle_similarity);
        } else if (3 == similarityLevel) {
            mSimilarityNameTxt.setText(R.string.high_similarity);
        } else if (4 == similarityLevel) {
            mSimilarityNameTxt.setText(R.string.highest_similarity);
        }
    }

    /**
     * Sets the defaults: mode 0, similarity 2, the first ratio and a count of one. The style list
     * comes from the network, so the style selection may stay null if the request fails or returns
     * no items.
     */
    @Override
    public void initData() {
        super.initData();
        // 初始化默认参考模式
        mRefImgMode = 0;
        mRefModeTxt.setText(getString(R.string.intelligent_redraw2));

        // 初始化默认相似度
        setSimilarityLevel(2);

        // 加载AI绘画风格列表
        ApiManager.getInstance().getPaintingStyles(0, 20).subscribe(new ResponseSubscriber<BaseListResponse<AIPaintingStyleDetail>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onResponse(BaseListResponse<AIPaintingStyleDetail> response) {
                // A failed response or an empty list leaves the adapter and mSelectedStyle
                // untouched; the error and completion callbacks only call the base class.
                if (response != null && response.isSucceed()) {
                    List<AIPaintingStyleDetail> styleDetailList = response.getResultList().getList();
                    if (styleDetailList != null && !styleDetailList.isEmpty()) {
                        mAIPaintingStyleAdapter.setStyles(styleDetailList);
                        // 初始化默认选择第一个
                        mSelectedStyle = styleDetailList.get(0);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });

        // Each ratio's aspect is width divided by height, so 3:4 is 0.75 and 16:9 is about 1.778.
        // Ids 1 to 5 are the values matched by selectRatio and findPositionById.
        List<AIPaintingRatioDetail> ratios = new ArrayList<>();
        ratios.add(new AIPaintingRatioDetail(1, 1, "1:1", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_1x1)));
        ratios.add(new AIPaintingRatioDetail(2, 0.75f, "3:4", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_3x4)));
        ratios.add(new AIPaintingRatioDetail(3, 1.33333333f, "4:3", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_4x3)));
        ratios.add(new AIPaintingRatioDetail(4, 0.5625f, "9:16", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_9x16)));
        ratios.add(new AIPaintingRatioDetail(5, 1.77777778f, "16:9", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_16x9)));
        mAIPaintingRatioAdapter.setRatios(ratios);
        // 初始化默认选择第一个
        mSelectedRatio = ratios.get(0);

        // 默认生成一张
        mGenerateNum = 1;
        // Mirrors mGenerateNum in the three count buttons, as the count taps in onClick do.
        mNumOneFlayout.setSelected(true);
        mNumTwoFlayout.setSelected(false);
        mNumFourFlayout.setSelected(false);
    }

    /**
     * Binds views and listeners, restores any prompt stored before the view existed, and sets up
     * the style grid and the ratio row. It ends by computing the initial state of the generate
     * button.
     */
    @Override
    public void initView() {
        super.initView();
        mPromptInput = rootView.findViewById(R.id.et_painting_prompt);
        mRefUploadFlayout = rootView.findViewById(R.id.flayout_upload_referece_image);
        mRefImgv = rootView.findViewById(R.id.imgv_reference_image);
        mRefImgContainerCardv = rootView.findViewById(R.id.cardv_reference_image_container);
        mDelRefImgImgv = rootView.findViewById(R.id.imgv_delete_reference_image);
        mRefModeTxt = rootView.findViewById(R.id.txt_reference_mode);
        mSimilaritySb = rootView.findViewById(R.id.sb_referece_similarity);
        // The add order must run from the lowest to the highest level, because updateSimilarity
        // compares each list index with the level.
        mSimilarityIndicatorList = new ArrayList<>();
        ImageView similidartyIndicator1 = rootView.findViewById(R.id.imgv_referece_similarity_sel1);
        mSimilarityIndicatorList.add(similidartyIndicator1);
        ImageView similidartyIndicator2 = rootView.findViewById(R.id.imgv_referece_similarity_sel2);
        mSimilarityIndicatorList.add(similidartyIndicator2);
        ImageView similidartyIndicator3 = rootView.findViewById(R.id.imgv_referece_similarity_sel3);
        mSimilarityIndicatorList.add(similidartyIndicator3);
        ImageView similidartyIndicator4 = rootView.findViewById(R.id.imgv_referece_similarity_sel4);
        mSimilarityIndicatorList.add(similidartyIndicator4);
        ImageView similidartyIndicator5 = rootView.findViewById(R.id.imgv_referece_similarity_sel5);
        mSimilarityIndicatorList.add(similidartyIndicator5);
        mSimilarityNameTxt = rootView.findViewById(R.id.txt_referece_similarity_name);
        mStyleRecyv = rootView.findViewById(R.id.recyv_painting_style);
        mRatioRecyv = rootView.findViewById(R.id.recyv_painting_ratio);
        mNumOneFlayout = rootView.findViewById(R.id.flayout_gen_num_one);
        mNumTwoFlayout = rootView.findViewById(R.id.flayout_gen_num_two);
        mNumFourFlayout = rootView.findViewById(R.id.flayout_gen_num_four);
        mGenerateLlayout = rootView.findViewById(R.id.llayout_generate);
        mRemainingNumTxt = rootView.findViewById(R.id.txt_remaining_num);

        rootView.findViewById(R.id.txt_painting_random_prompt).setOnClickListener(this);
        rootView.findViewById(R.id.txt_painting_inspiration).setOnClickListener(this);
        rootView.findViewById(R.id.txt_painting_clear_prompt).setOnClickListener(this);
        rootView.findViewById(R.id.llayout_reference_mode).setOnClickListener(this);
        mRefUploadFlayout.setOnClickListener(this);
        mRefImgv.setOnClickListener(this);
        mDelRefImgImgv.setOnClickListener(this);
        mNumOneFlayout.setOnClickListener(this);
        mNumTwoFlayout.setOnClickListener(this);
        mNumFourFlayout.setOnClickListener(this);
        mGenerateLlayout.setOnClickListener(this);
        mPromptInput.addTextChangedListener(this);
        mSimilaritySb.setOnSeekBarChangeListener(this);

        // 恢复之前设置的提示词
        if (!TextUtils.isEmpty(mPrompt)) {
            // The text watcher is already attached here, so this call also refreshes mPrompt and
            // the button state through onTextChanged.
            mPromptInput.setText(mPrompt);
        }

        // 加宽相似度名称的显示区域
        if (DeviceUtil.needsWideLayout()) {
            // The cast requires the label's parent to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSimilarityNameTxt.getLayoutParams();
            params.width = DisplayUtils.dpToPx(45);
            mSimilarityNameTxt.setLayoutParams(params);
        }

        // 风格列表
        mStyleRecyv.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.HORIZONTAL, false));
        // A horizontal grid with two rows, so styles fill columns of two and scroll sideways.
        mAIPaintingStyleAdapter = new AIPaintingStyleListAdapter();
        mAIPaintingStyleAdapter.setOnAIPaintingStyleClickListener(this);
        mStyleRecyv.setAdapter(mAIPaintingStyleAdapter);
        mStyleRecyv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Spacing of 7dp at the sides and 8dp above and below each style cell.
                outRect.set(DisplayUtils.dpToPx(7), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(7), DisplayUtils.dpToPx(8));
            }
        });

        // 比例列表
        mRatioRecyv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mAIPaintingRatioAdapter = new AIPaintingRatioListAdapter();
        mAIPaintingRatioAdapter.setOnAIPaintingRatioClickListener(this);
        mRatioRecyv.setAdapter(mAIPaintingRatioAdapter);
        mRatioRecyv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Ratio items get only side spacing of 7dp, since they sit in a single row.
                outRect.set(DisplayUtils.dpToPx(7), 0, DisplayUtils.dpToPx(7), 0);
            }
        });

        // Runs after the prompt restore, so a restored prompt enables the button.
        updateGenerateEnabled();
    }

    /**
     * Can be called before the view exists; the text is then kept in mPrompt and put into the
     * field by initView.
     */
    public void setPrompt(String prompt) {
        mPrompt = prompt;
        if (mPromptInput != null) {
            mPromptInput.setText(prompt);
        }
    }

    /**
     * Does nothing before initView has created the adapter, or when no ratio has that id. Unlike
     * onRatioClick, it does not open the crop screen.
     */
    public void selectRatio(int ratioId) {
        // 选中对应比例
        if (mAIPaintingRatioAdapter != null) {
            int position = mAIPaintingRatioAdapter.findPositionById(ratioId);
            if (position == -1) {
                return;
            }
            mAIPaintingRatioAdapter.setSelectedPosition(position);
            mRatioRecyv.smoothScrollToPosition(position);

            // 提前选择
            AIPaintingRatioDetail ratioDetail = mAIPaintingRatioAdapter.getRatio(position);
            if (ratioDetail != null) {
                mSelectedRatio = ratioDetail;
            }
        }
    }

    /**
     * Stores the image and its transform, then updates the preview. A non-null image adds an
     * origin-ratio entry at position 0 of the ratio list, and a null image removes that entry if
     * it is present. Clearing passes the neutral transform: aspect 1, no offset, scale 1, no
     * rotation.
     */
    public void setReferenceImage(Bitmap bitmap, float aspect, float offsetX, float offsetY, float scale, float rotation) {
        mRefBitmap = bitmap;
        mRefBitmapAspect = aspect;
        mRefBitmapOffsetX = offsetX;
        mRefBitmapOffsetY = offsetY;
        mRefBitmapScaleXY = scale;
        mRefBitmapRotation = rotation;
        if (mRefBitmap != null) {
            mRefUploadFlayout.setVisibility(View.GONE);
            mRefImgContainerCardv.setVisibility(View.VISIBLE);
            Bitmap croppedBitmap = cropReferenceBitmap();
            mRefImgv.setImageBitmap(croppedBitmap);
            mDelRefImgImgv.setVisibility(View.VISIBLE);

            // The origin entry uses the bitmap's own width over height, so a 1200x900 image gives
            // an aspect of 1.333.
            AIPaintingRatioDetail originRatioDetail = new AIPaintingRatioDetail(AIPaintingRatioDetail.ORIGIN_RATIO_ID, (float) mRefBitmap.getWidth() / mRefBitmap.getHeight(), getString(R.string.origin_image), BitmapFactory.decodeResource(getResources(), R.drawable.ic_origin_image2));
            mAIPaintingRatioAdapter.insertRatio(0, originRatioDetail);
        } else {
            mRefUploadFlayout.setVisibility(View.VISIBLE);
            mRefImgContainerCardv.setVisibility(View.GONE);
            mRefImgv.setImageBitmap(null);
            mDelRefImgImgv.setVisibility(View.GONE);
            int originRatioPosition = mAIPaintingRatioAdapter.findPositionById(AIPaintingRatioDetail.ORIGIN_RATIO_ID);
            if (originRatioPosition >= 0) {
                mAIPaintingRatioAdapter.removeRatio(originRatioPosition);
            }
        }
        updateGenerateEnabled();
    }

    /**
     * Values outside 0 to 4 are ignored, which keeps the level a valid index into the five dots.
     */
    public void setSimilarityLevel(int level) {
        if (level < 0 || level > 4) {
            return;
        }

        mSimilarityLevel = level;
        mSimilaritySb.setProgress(level);
        updateSimilarity(level);
    }

    /**
     * Does nothing before initView or for an unknown style id; otherwise it selects the style
     * without waiting for a tap.
     */
    public void selectStyle(int styleId) {
        // 选中对应风格
        if (mAIPaintingStyleAdapter != null) {
            int position = mAIPaintingStyleAdapter.findPositionByStyleId(styleId);
            if (position == -1) {
                return;
            }
            mAIPaintingStyleAdapter.setSelectedPosition(position);
            mStyleRecyv.smoothScrollToPosition(position);

            // 提前选择
            AIPaintingStyleDetail styleDetail = mAIPaintingStyleAdapter.getStyle(position);
            if (styleDetail != null) {
                mSelectedStyle = styleDetail;
            }
        }
    }

    /**
     * Modes 0 to 3 each have a label. Any other value is still stored and sent on generate, but
     * the label is left as it was.
     */
    @Override
    public void onReferenceModeSelected(int mode) {
        mRefImgMode = mode;
        if (mode == 0) {
            mRefModeTxt.setText(R.string.intelligent_redraw2);
        } else if (1 == mode) {
            mRefModeTxt.setText(R.string.pose_recognition2);
        } else if (2 == mode) {
            mRefModeTxt.setText(R.string.sketch_coloring2);
        } else if (3 == mode) {
            mRefModeTxt.setText(R.string.line_draft_coloring2);
        }
    }

    /**
     * When a reference image exists, a new ratio opens the transform screen with request code 4004
     * and a reset transform, so the image is framed again for the new shape.
     */
    @Override
    public void onRatioClick(AIPaintingRatioDetail ratioDetail) {
        mSelectedRatio = ratioDetail;

        // 如果有选择参考图，需要跳转比例裁剪参考图
        if (mRefBitmap != null && ratioDetail != null) {
            AIPaintingPhotoTransformActivity.launch(getActivity(), 4004, mRefBitmap, ratioDetail.id, ratioDetail.aspect, 0, 0, 1, 0);
        }
    }

    /**
     * A single handler routes every tap by view id.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.txt_painting_random_prompt == viewId) {
            // An empty random prompt leaves the current text as it is.
            String prompt = AiPaintingManager.getInstance().randomPrompt(getActivity());
            if (!TextUtils.isEmpty(prompt)) {
                mPromptInput.setText(prompt);
            }
        } else if (R.id.txt_painting_inspiration == viewId) {
            if (mListener != null) {
                mListener.onInspirationClick();
            }
        } else if (R.id.txt_painting_clear_prompt == viewId) {
            // Clearing the text fires onTextChanged, which empties mPrompt and may disable the
            // generate button.
            mPromptInput.setText("");
        } else if (R.id.flayout_upload_referece_image == viewId) {
            // 添加参考图片
            PhotoPickerActivity.launchPicker(getActivity(), 4003, false, 1, "");
        } else if (R.id.imgv_reference_image == viewId) {
            // Reopens the transform screen with the current ratio and transform, so editing
            // continues from the last framing.
            if (mRefBitmap != null) {
                AIPaintingPhotoTransformActivity.launch(getActivity(), 4004, mRefBitmap, mSelectedRatio.id, mRefBitmapAspect, mRefBitmapOffsetX, mRefBitmapOffsetY, mRefBitmapScaleXY, mRefBitmapRotation);
            }
        } else if (R.id.imgv_delete_reference_image == viewId) {
            // 删除选中的参考图
            setReferenceImage(null, 1, 0, 0, 1, 0);

            // 如果选中的比例为参考图的比例，则默认选择第一个
            if (mSelectedRatio.id == AIPaintingRatioDetail.ORIGIN_RATIO_ID) {
                // Once the origin entry has been removed, position 0 holds the 1:1 ratio again.
                mAIPaintingRatioAdapter.setSelectedPosition(0);
                mSelectedRatio = mAIPaintingRatioAdapter.getRatio(0);
            }
        } else if (R.id.llayout_reference_mode == viewId) {
            // 选择参考模式
            showReferenceModeDialog();
        } else if (R.id.flayout_gen_num_one == viewId) {
            // 生成1张
            mGenerateNum = 1;
            mNumOneFlayout.setSelected(true);
            mNumTwoFlayout.setSelected(false);
            mNumFourFlayout.setSelected(false);
        } else if (R.id.flayout_gen_num_two == viewId) {
            // Two or four images need VIP; other users are sent to the VIP page and the count
            // stays as it was.
            if (!UserCache.getInstance().isVip()) {
                NavigationUtils.openVipDefault(getActivity(), "vippage_ai_painting");
            } else {
                // 生成2张
                mGenerateNum = 2;
                mNumOneFlayout.setSelected(false);
                mNumTwoFlayout.setSelected(true);
                mNumFourFlayout.setSelected(false);
            }
        } else if (R.id.flayout_gen_num_four == viewId) {
            if (!UserCache.getInstance().isVip()) {
                NavigationUtils.openVipDefault(getActivity(), "vippage_ai_painting");
            } else {
                // 生成4张
                mGenerateNum = 4;
                mNumOneFlayout.setSelected(false);
                mNumTwoFlayout.setSelected(false);
                mNumFourFlayout.setSelected(true);
            }
        } else if (R.id.llayout_generate == viewId) {
            // 获取用户信息
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            // A missing user record counts as zero quota.
            int txt2imgCount = userInfo != null ? userInfo.getTxt2ImageQuota() : 0;
            // VIP users skip the quota check; other users need a positive text-to-image quota.
            if (!UserCache.getInstance().isVip() && (txt2imgCount <= 0)) {
                // 打开会员页面
                NavigationUtils.openVipDefault(getActivity(), "vippage_ai_painting");
            } else {
                // 正式创作
                String prompt = mPromptInput.getText().toString();
                Bitmap croppedRefBitmap = cropReferenceBitmap();
                // mSelectedStyle is set only when the style list loads with at least one item, or
                // when the user picks a style. Until then style 0, the make screen's default, is
                // sent. The reference image is cropped again at this moment, so the latest
                // transform is used.
                AIPaintingMakeActivity.startGenerate(getActivity(), mGenerateNum, prompt, croppedRefBitmap, mRefImgMode, mSimilarityLevel, mSelectedStyle != null ? mSelectedStyle.styleId : 0, mSelectedRatio.aspect);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Keeps mPrompt equal to the field, so initView can restore the text when the view is created
     * again.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 记录编辑文案
        mPrompt = s.toString();

        // 更新创作按钮的点击状态
        updateGenerateEnabled();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Fires both for user drags and for setProgress calls, so the level stays in sync whichever
     * way it changes.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == mSimilaritySb) {
            mSimilarityLevel = progress;
            updateSimilarity(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Stores the style picked in the adapter; it is read only when generating.
     */
    @Override
    public void onStyleClick(AIPaintingStyleDetail style) {
        mSelectedStyle = style;
    }

    /**
     * The remaining-count label is updated on every resume from the cached user data; VIP users do
     * not see it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (UserCache.getInstance().isVip()) {
            mRemainingNumTxt.setVisibility(View.GONE);
        } else {
            mRemainingNumTxt.setVisibility(View.VISIBLE);

            // 获取用户信息
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            int txt2imgCount = userInfo != null ? userInfo.getTxt2ImageQuota() : 0;
            // Shows 0 when no user info is cached.
            mRemainingNumTxt.setText(String.format(getString(R.string.remaining_num_format), txt2imgCount));
        }
    }

    public void setOnAIPaintingAdvancedListener(OnAIPaintingAdvancedListener listener) {
        mListener = listener;
    }

    /**
     * Implemented by the host, which is told when the inspiration entry is tapped.
     */
    public interface OnAIPaintingAdvancedListener {
        void onInspirationClick();
    }
}
