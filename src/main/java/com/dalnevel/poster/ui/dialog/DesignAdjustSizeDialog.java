/*
 * Shows a bottom sheet that previews how the current canvas would be refitted to a new design
 * width and height, and applies that size on confirm. showAdjustDialog passes in the editor and
 * the target sizes through the setters before the fragment is shown. onViewCreated then waits
 * briefly and calls resetAdjustState, which fills the spinner and selects its middle entry. Each
 * selection sets adjustType and calls updatePreview, which gets a scale and offsets from the
 * editor and draws them into the preview view. Drags in the preview rewrite the offsets, and
 * onConvertClick hands the final values to the editor.
 */
package com.dalnevel.poster.ui.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.activity.LoginActivity;
import com.dalnevel.poster.activity.VipActivity;
import com.dalnevel.poster.edit.CanvasEditor;
import com.dalnevel.poster.k.DesignActions;
import com.dalnevel.poster.k.EventBus;
import com.dalnevel.poster.l.BitmapUtils;
import com.dalnevel.poster.l.DensityUtils;
import com.dalnevel.poster.l.PrefUtils;
import com.dalnevel.poster.l.ToastUtils;
import com.dalnevel.poster.model.EditContent;
import com.dalnevel.poster.ui.DesignAdjustSizePreviewView;
import com.dalnevel.poster.user.UserCache;

import java.util.Arrays;
import java.util.List;

/**
 * 给画布适配不同比例尺寸的提示框
 */
public class DesignAdjustSizeDialog extends DialogFragment implements DesignAdjustSizePreviewView.OnAdjustTransformListener,
		AdapterView.OnItemSelectedListener {
	/**
	 * Filled by the generated DesignAdjustSizeDialog_ViewBinding when onCreateView calls
	 * ButterKnife.bind; these fields are null before that and after unbind.
	 */
	@BindView(R.id.dialog_design_adjust_preview)
	DesignAdjustSizePreviewView mPreviewCustomView;
	@BindView(R.id.design_adjust_highlight_anim)
	View mHighlightAnimView;
	@BindView(R.id.design_adjust_size_ud_guide)
	LinearLayout mUDAdjustGuideLayout;
	@BindView(R.id.design_adjust_size_lr_guide)
	LinearLayout mLRAdjustGuideLayout;
	@BindView(R.id.smart_adapt_checkbox)
	CheckBox mSmartAdaptCheckBox;
	@BindView(R.id.adjust_options)
	Spinner mAdjustSpinner;
	@BindView(R.id.start_convert_layout)
	ConstraintLayout mStartConvertLayout;
	/** 内容视图 */
	private View rootView;
	/** 画布编辑器 */
	private CanvasEditor editor;
	/** 背景图 */
	private Bitmap backgroundBitmap;
	/** 内容图 */
	private Bitmap contentBitmap;
	/** 智能适配模式，勾选智能适配时为1，否则为0 */
	private int smartAdaptMode;
	/** 适配位置类型 */
	private int adjustType;
	/** 设计图宽度 */
	private int designWidth;
	/** 设计图高度 */
	private int designHeight;
	/** 设计图宽度，单位：毫米 */
	private int mmWidth;
	/** 设计图高度，单位：毫米 */
	private int mmHeight;
	/** 尺寸单位 */
	private int sizeUnit = 1;
	/** 适配缩放系数 */
	private float scale;
	/** 描述画布基于原尺寸缩放后在水平方向的偏移量 */
	private float offsetX;
	/** 描述画布基于原尺寸缩放后在垂直方向的偏移量 */
	private float offsetY;
	/** 当前高亮显示动画 */
	private AlphaAnimation highlightAnim = null;
	/** 模式0下是否播放过高亮动画 */
	private boolean highlightPlayedMode0 = false;
	/** 模式1下是否播放过高亮动画 */
	private boolean highlightPlayedMode1 = false;

	/**
	 * Index 1 is the middle entry in both option lists, so onItemSelected maps it to adjustType
	 * 100 and redraws the preview.
	 */
	private void resetAdjustState() {
		refreshAdjustOptions();
		mAdjustSpinner.setSelection(1);
	}

	/**
	 * 刷新画布预览
	 */
	private void updatePreview() {
		if (editor == null || editor.getBitmap() == null) {
			return;
		}
		int canvasWidth = designWidth;
		int canvasHeight = designHeight;
		// Guards the divisions by the design size below.
		if (canvasWidth <= 0 || canvasHeight <= 0) {
			return;
		}
		// 缩放和平移
		float[] T = editor.computeFitTransform(smartAdaptMode, adjustType, canvasWidth, canvasHeight);
		// Index 0 is the fit scale, and indexes 1 and 2 are offsets in design units;
		// onConvertClick passes these values to applyDesignSize unless a drag has replaced the
		// offsets.
		scale = T[0];
		offsetX = T[1];
		offsetY = T[2];
		// 画布尺寸
		float scaleX = (float) mPreviewCustomView.getWidth() / canvasWidth;
		float scaleY = (float) mPreviewCustomView.getHeight() / canvasHeight;
		// Fits the design into the preview and keeps its aspect ratio: a 600x800 preview and a
		// 1200x1200 design give scaleX 0.5 and scaleY about 0.67, so scaleXY is 0.5 and the box is
		// 600x600.
		float scaleXY = Math.min(scaleX, scaleY);
		float bitmapWidth = canvasWidth * scaleXY;
		float bitmapHeight = canvasHeight * scaleXY;
		ViewGroup.LayoutParams layoutParams = mPreviewCustomView.getLayoutParams();
		layoutParams.width = (int) bitmapWidth;
		layoutParams.height = (int) bitmapHeight;
		mPreviewCustomView.setLayoutParams(layoutParams);

		if (backgroundBitmap != null && backgroundBitmap.getWidth() > 0 && backgroundBitmap.getHeight() > 0) {
			// Centre-crop: the larger ratio makes the background cover the whole box. A 300x400
			// background in a 600x600 box gives zoom 2, a 600x800 image and offY -100, which trims
			// 100 pixels from the top and from the bottom.
			float zoom = Math.max(bitmapWidth / backgroundBitmap.getWidth(),
					bitmapHeight / backgroundBitmap.getHeight());
			float offX = (bitmapWidth - backgroundBitmap.getWidth() * zoom) / 2;
			float offY = (bitmapHeight - backgroundBitmap.getHeight() * zoom) / 2;
			Matrix matrix = new Matrix();
			matrix.postScale(zoom, zoom);
			matrix.postTranslate(offX, offY);
			Bitmap bg = BitmapUtils.transformBitmap(backgroundBitmap, (int) bitmapWidth, (int) bitmapHeight, matrix);
			mPreviewCustomView.setBackgroundBitmap(bg);
		}

		if (contentBitmap != null && contentBitmap.getWidth() > 0 && contentBitmap.getHeight() > 0) {
			// Example: scale 0.8, scaleXY 0.5 and base scale 2 give zoom 0.2.
			float zoom = scale * scaleXY;
			zoom = zoom / editor.getBaseScale();
			Bitmap content = BitmapUtils.scaleBitmap(contentBitmap, zoom, zoom);
			mPreviewCustomView.setContentBitmap(content);
			// The scale passed is 1 because the bitmap is already scaled; scaleXY turns the
			// offsets from design units into preview pixels, the inverse of onTranslationChanged.
			mPreviewCustomView.setTransform(1f, offsetX * scaleXY, offsetY * scaleXY);
			// && binds tighter than ||, so the flash plays once for each mode: switching the
			// checkbox can still flash once for the other mode.
			if (smartAdaptMode == 0 && !highlightPlayedMode0 || 1 == smartAdaptMode && !highlightPlayedMode1) {
				// 每种模式只显示一次
				mHighlightAnimView.setVisibility(View.VISIBLE);
				layoutParams = mHighlightAnimView.getLayoutParams();
				layoutParams.width = content.getWidth();
				layoutParams.height = content.getHeight();
				mHighlightAnimView.setLayoutParams(layoutParams);
				if (highlightAnim != null) {
					mHighlightAnimView.startAnimation(highlightAnim);
				}
				if (0 == smartAdaptMode) {
					highlightPlayedMode0 = true;
				}
				if (1 == smartAdaptMode) {
					highlightPlayedMode1 = true;
				}
			} else {
				mHighlightAnimView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The setters must run before show because the delayed reset and updatePreview read these
	 * fields; a null manager or editor shows nothing.
	 */
	public static void showAdjustDialog(FragmentManager manager, CanvasEditor editor,
			int sizeUnit, int width, int height, int mmWidth, int mmHeight) {
		if (manager == null || editor == null) {
			return;
		}
		DesignAdjustSizeDialog adjustDialog = new DesignAdjustSizeDialog();
		adjustDialog.setEditor(editor);
		adjustDialog.setSizeUnit(sizeUnit);
		adjustDialog.setDesignSize(width, height, mmWidth, mmHeight);
		adjustDialog.show(manager, "");
	}

	/**
	 * 刷新适配选项
	 */
	private void refreshAdjustOptions() {
		// The canvas size and the design size are divisors below.
		if (editor == null) {
			return;
		}
		if (designWidth <= 0 || designHeight <= 0) {
			return;
		}
		boolean showGuide = false;
		int canvasWidth = editor.getCanvasWidth();
		int canvasHeight = editor.getCanvasHeight();
		float aspectRatioThreshold = 0.03f;
		float aspectDiff = (float) canvasWidth / canvasHeight
				- (float) designWidth / designHeight;
		// Guides appear only when the aspect ratios differ by at least 0.03. Example: a 1000x1000
		// canvas and a 1080x1920 design differ by 1.0 - 0.5625 = 0.4375.
		if (Math.abs(aspectDiff) >= aspectRatioThreshold) {
			showGuide = true;
		}
		List<String> options = null;

		boolean showVertAdapt = false; // 是否显示左右调整选项
		// For that canvas and design, 0.926 > 0.521 gives the left, centre and right options; a
		// checked smart adapt box flips this to up, centre and down.
		showVertAdapt = (float) canvasWidth / designWidth > (float) canvasHeight / designHeight;
		if (mSmartAdaptCheckBox.isChecked()) {
			showVertAdapt = !showVertAdapt;
		}
		if (showVertAdapt) {
			options = Arrays.asList(getString(R.string.design_adjust_left), getString(R.string.design_adjust_center),
				getString(R.string.design_adjust_right));
			mUDAdjustGuideLayout.setVisibility(View.GONE);
			// Each guide is shown at most once per preference key, because the key is cleared
			// right after it is shown.
			if (showGuide && PrefUtils.getBoolean("PREF_SHOW_DESIGN_ADJUST_LR_GUIDE", true)) {
				mLRAdjustGuideLayout.setVisibility(View.VISIBLE);
				PrefUtils.putBoolean("PREF_SHOW_DESIGN_ADJUST_LR_GUIDE", false);
			} else {
				mLRAdjustGuideLayout.setVisibility(View.GONE);
			}
		} else {
			options = Arrays.asList(getString(R.string.design_adjust_up), getString(R.string.design_adjust_center),
				getString(R.string.design_adjust_down));
			mLRAdjustGuideLayout.setVisibility(View.GONE);
			if (showGuide && PrefUtils.getBoolean("PREF_SHOW_DESIGN_ADJUST_UD_GUIDE", true)) {
				mUDAdjustGuideLayout.setVisibility(View.VISIBLE);
				PrefUtils.putBoolean("PREF_SHOW_DESIGN_ADJUST_UD_GUIDE", false);
			} else {
				mUDAdjustGuideLayout.setVisibility(View.GONE);
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
				R.layout.item_design_adjust_pos, options);
		mAdjustSpinner.setAdapter(adapter);
	}

	/**
	 * The bitmaps are read from the editor once, here, and updatePreview draws these captured
	 * fields; a null editor leaves earlier bitmaps in place.
	 */
	public void setEditor(CanvasEditor editor) {
		this.editor = editor;
		if (editor != null) {
			backgroundBitmap = editor.getBackgroundBitmap(true);
			contentBitmap = editor.getContentBitmap();
		}
	}

	public void setSizeUnit(int sizeUnit) {
		this.sizeUnit = sizeUnit;
	}

	/**
	 * The pixel sizes drive the fit and the preview; the millimetre sizes are only written to the
	 * edit record in onConvertClick.
	 */
	public void setDesignSize(int width, int height, int millimeterWidth, int millimeterHeight) {
		this.designWidth = width;
		this.designHeight = height;
		this.mmWidth = millimeterWidth;
		this.mmHeight = millimeterHeight;
	}

	/**
	 * Called when the content is dragged in the preview. x and y are preview pixels, divided by
	 * the same scaleXY as in updatePreview to get design units: x 30 at scaleXY 0.5 gives offsetX
	 * 60. The scale is left unchanged.
	 */
	@Override
	public void onTranslationChanged(float x, float y) {
		if (designWidth <= 0 || designHeight <= 0) {
			return;
		}
		float scaleX = (float) mPreviewCustomView.getWidth() / designWidth;
		float scaleY = (float) mPreviewCustomView.getHeight() / designHeight;
		float scaleXY = Math.min(scaleX, scaleY);
		offsetX = x / scaleXY;
		offsetY = y / scaleXY;
	}

	/**
	 * A user who is not logged in, or not a VIP, is sent to the login or VIP screen and the dialog
	 * stays open.
	 */
	@OnClick(R.id.start_convert_layout)
	public void onConvertClick() {
		if (!UserCache.getInstance().isUserLogin()) {
			LoginActivity.start(requireContext());
			ToastUtils.showToast(R.string.set_as_vip_url_login);
			return;
		}
		if (!UserCache.getInstance().isVip()) {
			VipActivity.start(requireContext(), "vippage_design_detail_pop_resize");
			return;
		}
		if (editor != null) {
			// The size is applied first; then the new unit and sizes are recorded on the current
			// edit content and saved.
			editor.applyDesignSize(designWidth, designHeight, scale, offsetX, offsetY, true);
			EditContent editContent = DesignActions.getInstance().getEditContent();
			if (editContent != null) {
				editContent.sizeUnit = sizeUnit;
				editContent.width = designWidth;
				editContent.height = designHeight;
				editContent.mmWidth = mmWidth;
				editContent.mmHeight = mmHeight;
				editContent.saveToDB();
			}
		}
		// dismissAllowingStateLoss avoids the exception that dismiss throws once the state has
		// been saved.
		EventBus.getDefault().post(new Intent(), 11);
		dismissAllowingStateLoss();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The window becomes a full-width sheet anchored at the bottom, 90 percent of screen
		// height, with no decor padding and a transparent background.
		Window window = getDialog().getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = (int) (DensityUtils.getScreenHeight(getContext()) * 0.9f);
		lp.gravity = Gravity.BOTTOM;
		lp.windowAnimations = R.style.TopBottomWindowAnimation;
		window.setAttributes(lp);
		window.setBackgroundDrawable(new ColorDrawable());
		rootView = inflater.inflate(R.layout.dialog_design_adjust_size, container, false);
		ButterKnife.bind(this, rootView);
		return rootView;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0, 1 and 2 map to 101, 100 and 102; any other position keeps the previous
		// type. The preview is recomputed in every case.
		if (0 == position) {
			adjustType = 101;
		} else if (1 == position) {
			adjustType = 100;
		} else if (2 == position) {
			adjustType = 102;
		}
		updatePreview();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@OnClick(R.id.design_adjust_size_lr_guide)
	public void onLRAdjustGuideClick() {
		mLRAdjustGuideLayout.setVisibility(View.GONE);
	}

	/**
	 * Runs on every check change: rebuilds the options for the flipped orientation and returns to
	 * the middle entry.
	 */
	@OnCheckedChanged(R.id.smart_adapt_checkbox)
	public void onSmartAdaptCheckedChanged() {
		smartAdaptMode = mSmartAdaptCheckBox.isChecked() ? 1 : 0;
		refreshAdjustOptions();
		mAdjustSpinner.setSelection(1);
	}

	@OnClick(R.id.preview_takeback)
	public void onTakebackClick() {
		dismiss();
	}

	@OnClick(R.id.design_adjust_size_ud_guide)
	public void onUDAdjustGuideClick() {
		mUDAdjustGuideLayout.setVisibility(View.GONE);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		smartAdaptMode = 1;
		adjustType = 100;
		mPreviewCustomView.setOnAdjustTransformListener(this);
		mAdjustSpinner.setOnItemSelectedListener(this);
		// Fades from 0.6 to 0 over 500 ms and then reverses twice, so the three passes take 1.5 s
		// and end at alpha 0, which fillAfter keeps.
		highlightAnim = new AlphaAnimation(0.6f, 0.0f);
		highlightAnim.setDuration(500);
		highlightAnim.setRepeatCount(2);
		highlightAnim.setRepeatMode(AlphaAnimation.REVERSE);
		highlightAnim.setFillAfter(true);
		// The reset is deferred 200 ms because updatePreview sizes everything from the preview's
		// measured width and height. isAdded skips it if the dialog has closed in the meantime,
		// where requireContext would throw.
		view.postDelayed(() -> { if (isAdded()) resetAdjustState(); }, 200);
	}
}
