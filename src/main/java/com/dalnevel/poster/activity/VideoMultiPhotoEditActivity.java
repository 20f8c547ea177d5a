/*
 * Lets the user edit a video template's photos and texts before the video is made. Shared state
 * lives in the DesignManager singleton: start() stores the design content there, and every method
 * reads the VideoTemplateConfig from it again rather than keeping a copy, so the two thumbnail
 * lists, the image fragments and the text editor all work on the same imageParam and textParam
 * lists. Tapping an image thumbnail shows its VideoImageEditFragment, creating it on first use.
 * Tapping a text thumbnail loads that text's background and text into the preview. Text changes
 * from the edit dialog go straight into the config through onTextConfirm, while image edits are
 * copied back by syncImageParams on resume and before VideoMakingActivity starts.
 */
package com.dalnevel.poster.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalnevel.poster.R;
import com.dalnevel.poster.fragment.VideoImageEditFragment;
import com.dalnevel.poster.manager.DesignManager;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.ChannelUtils;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.model.DesignContent;
import com.dalnevel.poster.model.VideoTemplateConfig;
import com.dalnevel.poster.ui.dialog.VideoTemplateTextEditDialog;
import com.dalnevel.poster.ui.dialog.VideoTemplateUndoEditPrompt;
import com.dalnevel.poster.user.UserCache;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class VideoMultiPhotoEditActivity extends BaseFragmentActivity implements
		VideoTemplateTextEditDialog.TextEditListener, VideoTemplateUndoEditPrompt.UndoEditListener {
	@BindView(R.id.image_container_layout)
	FrameLayout mImageContainerLayout = null;
	@BindView(R.id.text_content_layout)
	LinearLayout mTextContentLayout = null;
	@BindView(R.id.text_preview_img_view)
	ImageView mTextPreviewImgView = null;
	@BindView(R.id.text_modify_edit_text)
	EditText mTextModifyEditText = null;
	@BindView(R.id.image_select_recycler_view)
	RecyclerView mImageRecyclerView = null;
	@BindView(R.id.text_select_recycler_view)
	RecyclerView mTextRecyclerView = null;
	@BindView(R.id.edit_selector_layout)
	LinearLayout mEditSelectorLayout = null;
	@BindView(R.id.image_txt_view)
	TextView mImageTxtView = null;
	@BindView(R.id.text_txt_view)
	TextView mTextTxtView = null;
	@BindView(R.id.anim_mask_view)
	View mAnimMaskView = null;

	/**
	 * Tab identifiers compared in switchTab. mCurrentTab starts at -1, so the first switchTab call
	 * never takes the early return and always applies the visibilities.
	 */
	private int mImageTabIndex = 0;
	private int mTextTabIndex = 1;
	private int mCurrentTab = -1;

	/**
	 * One slot per imageParam entry, filled lazily by showImageFragment; a null slot means that
	 * image's fragment has not been created yet.
	 */
	private List<VideoImageEditFragment> mImageFragments = null;

	/**
	 * Selected positions in the two lists. The adapters read them to place the selection mark, and
	 * showTextEditDialog and onTextConfirm use mCurrentTextIndex to choose which textParam entry
	 * to read or overwrite.
	 */
	private int mCurrentImageIndex = 0;
	private int mCurrentTextIndex = 0;

	private AlphaAnimation mFadeAnim = null;

	/**
	 * One flag per textParam entry, created only in onCreate when texts exist. A flag becomes true
	 * the first time its item is shown and the mask flashes; for a template with no texts the list
	 * stays null and showTextItem skips the flash.
	 */
	private List<Boolean> mTextEditedFlags = null;

	private VideoTemplateTextEditDialog mTextEditDialog = null;
	private VideoTemplateUndoEditPrompt mUndoPromptDialog = null;

	/**
	 * Horizontal image thumbnail strip. The decoration gives every item 5dp on the left and right
	 * and none above or below, so neighbouring thumbnails sit 10dp apart.
	 */
	private void initImageList() {

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mImageRecyclerView.setLayoutManager(layoutManager);
		mImageRecyclerView.setAdapter(new ImageItemAdapter());
		mImageRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				outRect.set(DensityUtils.dp2px(5), DensityUtils.dp2px(0), DensityUtils.dp2px(5), DensityUtils.dp2px(0));
			}
		});
	}

	/**
	 * Same layout and spacing as initImageList, bound to the text thumbnail adapter.
	 */
	private void initTextList() {

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mTextRecyclerView.setLayoutManager(layoutManager);
		mTextRecyclerView.setAdapter(new TextItemAdapter());
		mTextRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				outRect.set(DensityUtils.dp2px(5), DensityUtils.dp2px(0), DensityUtils.dp2px(5), DensityUtils.dp2px(0));
			}
		});
	}

	/**
	 * The content is handed over through DesignManager rather than the Intent, so the activity
	 * reads it back from that singleton. A null content starts nothing.
	 */
	public static void start(Context context, DesignContent designContent) {
		if (designContent == null) {
			return;
		}
		DesignManager.getInstance().setDesignContent(designContent);
		Intent intent = new Intent(context, VideoMultiPhotoEditActivity.class);
		context.startActivity(intent);
	}

	/**
	 * A missing config or an out-of-range index returns without changing mCurrentImageIndex. The
	 * slot list is sized from imageParam.size() on the first call and reused afterwards. A
	 * fragment that already exists is only shown again, so it keeps its edit state.
	 */
	private void showImageFragment(int index) {
		VideoTemplateConfig config = DesignManager.getInstance().getVideoTemplateConfig();
		if (config == null || config.imageParam == null || index >= config.imageParam.size()) {
			return;
		}
		if (mImageFragments == null) {
			mImageFragments = new ArrayList<>();
			for (int i = 0; i < config.imageParam.size(); i++) {
				mImageFragments.add(null);
			}
		}
		mCurrentImageIndex = index;
		VideoImageEditFragment fragment = mImageFragments.get(index);
		if (fragment == null) {
			fragment = VideoImageEditFragment.newInstance(index);
			mImageFragments.set(index, fragment);
			addFragment(R.id.image_container_layout, fragment);
		} else {
			showFragment(fragment);
		}
	}

	/**
	 * Loads the text's background into the preview with the memory cache skipped, and puts its
	 * stored text into the edit box. An empty url or an empty text skips that view's update.
	 */
	private void showTextItem(int index) {
		VideoTemplateConfig config = DesignManager.getInstance().getVideoTemplateConfig();
		if (config == null || config.textParam == null || index >= config.textParam.size()) {
			return;
		}
		mCurrentTextIndex = index;
		if (!TextUtils.isEmpty(config.textParam.get(index).bgImgUrl)) {
			RequestOptions options = new RequestOptions();
			options.skipMemoryCache(true);
			options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
			Glide.with(this).load(config.textParam.get(index).bgImgUrl).placeholder(R.drawable.default_img_placeholder).apply(options).into(mTextPreviewImgView);
		}
		if (!TextUtils.isEmpty(config.textParam.get(index).text)) {
			mTextModifyEditText.setText(config.textParam.get(index).text);
		}
		// Flash the mask only the first time each text item is shown
		if (mTextEditedFlags != null && index < mTextEditedFlags.size()) {
			if (!mTextEditedFlags.get(index)) {
				if (mFadeAnim != null) {
					mAnimMaskView.startAnimation(mFadeAnim);
				}
				mTextEditedFlags.set(index, true);
			}
		}
	}

	/**
	 * A repeated call for the current tab returns early. Only one side is visible at a time: the
	 * image tab shows the image list and the fragment container, and the text tab shows the text
	 * list and the text content layout. The two tab labels carry the selected state.
	 */
	private void switchTab(int tabIndex) {
		if (tabIndex == mCurrentTab) {
			return;
		}
		mCurrentTab = tabIndex;
		mImageTxtView.setSelected(mImageTabIndex == tabIndex);
		mTextTxtView.setSelected(mTextTabIndex == tabIndex);
		mImageRecyclerView.setVisibility(mImageTabIndex == tabIndex ? View.VISIBLE : View.GONE);
		mTextRecyclerView.setVisibility(mTextTabIndex == tabIndex ? View.VISIBLE : View.GONE);
		mImageContainerLayout.setVisibility(mImageTabIndex == tabIndex ? View.VISIBLE : View.GONE);
		mTextContentLayout.setVisibility(mTextTabIndex == tabIndex ? View.VISIBLE : View.GONE);
	}

	/**
	 * The dialog is built once and reused. Its dismiss listener clears focus from the edit box and
	 * hides the soft keyboard. Clearing focus matters because gaining focus is what opens this
	 * dialog through onEditTextFocusChange. Each time the dialog is shown it starts from the
	 * current text item's stored text.
	 */
	private void showTextEditDialog() {
		if (mTextEditDialog == null) {
			mTextEditDialog = new VideoTemplateTextEditDialog(this);
			mTextEditDialog.setCanceledOnTouchOutside(true);
			mTextEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mTextModifyEditText.clearFocus();
					ChannelUtils.showSoftInput(VideoMultiPhotoEditActivity.this, false);
				}
			});
			mTextEditDialog.setListener(this);
		}
		if (!mTextEditDialog.isShowing()) {
			VideoTemplateConfig config = DesignManager.getInstance().getVideoTemplateConfig();
			if (config != null && config.textParam != null && mCurrentTextIndex < config.textParam.size()) {
				mTextEditDialog.setInitialText(config.textParam.get(mCurrentTextIndex).text);
			}
			mTextEditDialog.show();
		}
	}

	// Writes each edited image's state back into the template config
	private void syncImageParams() {
		// Runs only when the fragment slots match imageParam one to one. Slots with no fragment or
		// no edited bitmap are skipped, and those entries stay unchanged. Translation and rotation
		// are cast to int, so a translate x of 12.7 is stored as 12. The scale is passed
		// unchanged, and the width and height come from the edited bitmap.
		VideoTemplateConfig config = DesignManager.getInstance().getVideoTemplateConfig();
		if (config == null || config.imageParam == null || mImageFragments == null || config.imageParam.size() != mImageFragments.size()) {
			return;
		}
		for (int i = 0; i < mImageFragments.size(); i++) {
			VideoImageEditFragment fragment = mImageFragments.get(i);
			if (fragment == null || fragment.getEditedBitmap() == null) {
				continue;
			}
			config.imageParam.get(i).set(fragment.getImagePath(),
					(int) fragment.getImageTranslate().x, (int) fragment.getImageTranslate().y,
					fragment.getEditedBitmap().getWidth(), fragment.getEditedBitmap().getHeight(),
					fragment.getImageScale(), (int) fragment.getImageRotation());
		}
	}

	@Override
	public void onTextConfirm(String text) {
		if (text == null) {
			return;
		}
		VideoTemplateConfig config = DesignManager.getInstance().getVideoTemplateConfig();
		if (config != null && config.textParam != null && mCurrentTextIndex < config.textParam.size()) {
			config.textParam.get(mCurrentTextIndex).text = text;
			if (mTextRecyclerView.getAdapter() != null) {
				mTextRecyclerView.getAdapter().notifyItemChanged(mCurrentTextIndex);
			}
		}
		mTextModifyEditText.setText(text);
	}

	@Override
	public void onDiscard() {
		finish();
	}

	@OnClick(R.id.close_view)
	public void onCloseClick() {
		if(mUndoPromptDialog == null){
			mUndoPromptDialog = new VideoTemplateUndoEditPrompt(this);
			mUndoPromptDialog.setListener(this);
		}
		if(mUndoPromptDialog != null && !mUndoPromptDialog.isShowing()){
			mUndoPromptDialog.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_multi_photo_edit);
		ButterKnife.bind(this);

		// Text controls are set up only when the template has at least one text. The edit selector
		// is shown, one false flag is added per text, and the mask animation is built. The
		// animation fades alpha from 0.1 to 0 over 500ms and, with two reverse repeats, plays 0.1
		// to 0, 0 to 0.1, then 0.1 to 0, for 1500ms in all; fillAfter then holds it at 0.
		VideoTemplateConfig config = DesignManager.getInstance().getVideoTemplateConfig();
		if (config != null && config.textParam != null && !config.textParam.isEmpty()) {
			mEditSelectorLayout.setVisibility(View.VISIBLE);
			mTextEditedFlags = new ArrayList<>();
			for (int i = 0; i < config.textParam.size(); i++) {
				mTextEditedFlags.add(false);
			}
			mFadeAnim = new AlphaAnimation(0.1f, 0.0f);
			mFadeAnim.setDuration(500);
			mFadeAnim.setRepeatCount(2);
			mFadeAnim.setRepeatMode(Animation.REVERSE);
			mFadeAnim.setFillAfter(true);
			// Preselects text 0 before the text adapter is attached below, so the adapter's first
			// bind already marks row 0.
			showTextItem(0);
		}

		// The first image is shown before the lists are built. Selecting the image tab afterwards
		// also hides the text list and the text content.
		showImageFragment(0);
		initImageList();
		initTextList();
		switchTab(mImageTabIndex);
	}

	@OnClick(R.id.make_btn)
	public void onMakeClick() {
		// A logged-out user is sent to login and the editor stays open. Otherwise image edits are
		// flushed into the config before VideoMakingActivity starts and this screen closes.
		if (!UserCache.getInstance().isUserLogin()) {
			ToastUtils.show(R.string.login_hint_for_success);
			LoginActivity.start(this);
			return;
		}
		syncImageParams();
		startActivity(new Intent(this, VideoMakingActivity.class));
		finish();
	}

	@Override
	protected void onResume() {
		// On return from another screen, edits held by the fragments are copied into the config
		// and the whole image strip is rebound from it.
		super.onResume();
		syncImageParams();
		if (mImageRecyclerView.getAdapter() != null) {
			mImageRecyclerView.getAdapter().notifyDataSetChanged();
		}
	}

	@OnClick(R.id.image_txt_view)
	public void onImageEditClick() {
		switchTab(mImageTabIndex);
	}

	@OnClick(R.id.text_txt_view)
	public void onTextEditClick() {
		switchTab(mTextTabIndex);
	}

	@OnClick(R.id.edit_text_btn)
	public void onEditTextClick() {
		showTextEditDialog();
	}

	@OnFocusChange(R.id.text_modify_edit_text)
	public void onEditTextFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			showTextEditDialog();
		}
	}

	/**
	 * Text thumbnails backed by config.textParam. The item count and each bound row read the
	 * config again, so a text written by onTextConfirm appears after notifyItemChanged.
	 */
	class TextItemAdapter extends RecyclerView.Adapter<TextItemAdapter.TextItemViewHolder> {

		@Override
		public void onBindViewHolder(@NonNull TextItemViewHolder holder, int position) {
			VideoTemplateConfig config = DesignManager.getInstance().getVideoTemplateConfig();
			if (config == null || config.textParam == null || position >= config.textParam.size()) {
				return;
			}
			final VideoTemplateConfig.TextBean element = config.textParam.get(position);
			if (element == null) {
				return;
			}
			// The thumbnail loads through the holder's soft reference and is skipped if that
			// reference has been cleared. The 4dp rounded corners are applied after the center
			// crop.
			if (holder.mThumbnailRef != null && holder.mThumbnailRef.get() != null) {
				Glide.with(mTextRecyclerView).load(element.bgImgUrl)
						.transform(new CenterCrop(), new RoundedCorners(DensityUtils.dp2px(4)))
						.skipMemoryCache(true)
						.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
						.into(holder.mThumbnailRef.get());
			}
			holder.mTextLabel.setText(element.text);
			holder.mSelectedMark.setVisibility(position == mCurrentTextIndex ? View.VISIBLE : View.GONE);
			// Tapping the selected item does nothing. Otherwise both the old and the new positions
			// are rebound so the mark moves; going from row 2 to row 0 rebinds rows 2 and 0.
			holder.mThumbnailView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == mCurrentTextIndex) {
						return;
					}
					int lastTextIndex = mCurrentTextIndex;
					showTextItem(position);
					notifyItemChanged(lastTextIndex);
					notifyItemChanged(position);
				}
			});
		}

		@NonNull
		@Override
		public TextItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_text_select, parent, false);
			TextItemViewHolder holder = new TextItemViewHolder(itemView);
			return holder;
		}

		@Override
		public void onViewRecycled(@NonNull TextItemViewHolder holder) {
			super.onViewRecycled(holder);
			if (holder.mThumbnailRef != null && holder.mThumbnailRef.get() != null) {
				Glide.with(mTextRecyclerView).clear(holder.mThumbnailRef.get());
			}
		}

		@Override
		public int getItemCount() {
			VideoTemplateConfig config = DesignManager.getInstance().getVideoTemplateConfig();
			if (config == null || config.textParam == null) {
				return 0;
			}
			return config.textParam.size();
		}

		/**
		 * Holds the row views. The thumbnail is kept both directly and through a SoftReference;
		 * loads and clears go through the reference, and the click listener goes on the direct
		 * field.
		 */
		class TextItemViewHolder extends RecyclerView.ViewHolder {
			ImageView mThumbnailView = null;
			SoftReference<ImageView> mThumbnailRef = null;
			TextView mTextLabel = null;
			View mSelectedMark = null;

			public TextItemViewHolder(View itemView) {
				super(itemView);
				mThumbnailView = itemView.findViewById(R.id.text_thumbnail_img_view);
				mThumbnailRef = new SoftReference<>(mThumbnailView);
				mTextLabel = itemView.findViewById(R.id.text_label);
				mSelectedMark = itemView.findViewById(R.id.text_selected_mask);
			}
		}
	}

	/**
	 * Counterpart of TextItemAdapter for config.imageParam. Thumbnails come from each entry's
	 * fileName, and tapping one switches the shown edit fragment instead of the text preview.
	 */
	class ImageItemAdapter extends RecyclerView.Adapter<ImageItemAdapter.ImageItemViewHolder> {

		@Override
		public void onBindViewHolder(@NonNull ImageItemViewHolder holder, int position) {
			VideoTemplateConfig config = DesignManager.getInstance().getVideoTemplateConfig();
			if (config == null || config.imageParam == null || position >= config.imageParam.size()) {
				return;
			}
			VideoTemplateConfig.ImageBean element = config.imageParam.get(position);
			if (element == null) {
				return;
			}
			if (holder.mThumbnailRef != null && holder.mThumbnailRef.get() != null) {
				Glide.with(mImageRecyclerView).load(element.fileName)
						.transform(new CenterCrop(), new RoundedCorners(DensityUtils.dp2px(4)))
						.skipMemoryCache(true)
						.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
						.into(holder.mThumbnailRef.get());
			}
			// onResume rebinds every row, so the mark and the thumbnails follow the latest config
			// and mCurrentImageIndex.
			holder.mSelectedMark.setVisibility(position == mCurrentImageIndex ? View.VISIBLE : View.GONE);
			holder.mThumbnailView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == mCurrentImageIndex) {
						return;
					}
					int lastImageIndex = mCurrentImageIndex;
					showImageFragment(position);
					notifyItemChanged(lastImageIndex);
					notifyItemChanged(position);
				}
			});
		}

		@NonNull
		@Override
		public ImageItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_image_select, parent, false);
			ImageItemViewHolder holder = new ImageItemViewHolder(itemView);
			return holder;
		}

		@Override
		public void onViewRecycled(@NonNull ImageItemViewHolder holder) {
			super.onViewRecycled(holder);
			if (holder.mThumbnailRef != null && holder.mThumbnailRef.get() != null) {
				Glide.with(mImageRecyclerView).clear(holder.mThumbnailRef.get());
			}
		}

		@Override
		public int getItemCount() {
			// No config or no image list means an empty strip.
			VideoTemplateConfig config = DesignManager.getInstance().getVideoTemplateConfig();
			if (config == null || config.imageParam == null) {
				return 0;
			}
			return config.imageParam.size();
		}

		/**
		 * Same as the text holder but without a label.
		 */
		class ImageItemViewHolder extends RecyclerView.ViewHolder {
			ImageView mThumbnailView = null;
			SoftReference<ImageView> mThumbnailRef = null;
			View mSelectedMark = null;

			public ImageItemViewHolder(View itemView) {
				super(itemView);
				mThumbnailView = itemView.findViewById(R.id.image_thumbnail_img_view);
				mThumbnailRef = new SoftReference<>(mThumbnailView);
				mSelectedMark = itemView.findViewById(R.id.image_selected_mask);
			}
		}
	}
}
