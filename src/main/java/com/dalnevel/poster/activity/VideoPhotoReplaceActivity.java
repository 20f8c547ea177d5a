/*
 * Lets the user pick one photo to replace a template image and returns its path to the caller. On
 * create, every image path already in the shared template config is marked as selected in the
 * media view.
 */
package com.dalnevel.poster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.albumloader.AlbumImage;
import com.dalnevel.poster.manager.DesignManager;
import com.dalnevel.poster.util.ChannelUtils;
import com.dalnevel.poster.model.VideoTemplateConfig;
import com.dalnevel.poster.ui.MediaSelectionView;

public class VideoPhotoReplaceActivity extends BaseFragmentActivity implements MediaSelectionView.MediaSelectionListener {
	@BindView(R.id.media_selection_ctrl)
	MediaSelectionView mMediaSelectionCtrl = null;

	@Override
	public void onMediaSelected(AlbumImage albumImage) {
		// Only a non-empty path sets RESULT_OK, with the path under EXTRA_TEMPLATE_IMAGE_PATH.
		// Otherwise the activity finishes with no result set, which the caller receives as
		// canceled.
		if(albumImage != null && !TextUtils.isEmpty(albumImage.getPath())){
			Intent data = new Intent();
			data.putExtra("EXTRA_TEMPLATE_IMAGE_PATH", albumImage.getPath());
			setResult(RESULT_OK, data);
		}
		finish();
	}

	@OnClick(R.id.back_view)
	void onBackClick(){
		finish();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ChannelUtils.initWindow(getWindow());
		setContentView(R.layout.activity_photo_replace);
		ButterKnife.bind(this);

		mMediaSelectionCtrl.setListener(this);

		VideoTemplateConfig config = DesignManager.getInstance().getVideoTemplateConfig();
		if(config == null || config.imageParam == null){
			return;
		}
		// Null entries are skipped.
		for(int i = 0; i < config.imageParam.size(); i++){
			if(config.imageParam.get(i) == null){
				continue;
			}
			mMediaSelectionCtrl.updateSelection(config.imageParam.get(i).fileName, true);
		}
	}
}
