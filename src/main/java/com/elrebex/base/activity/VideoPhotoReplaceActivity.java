/*
 * Picks a replacement photo for a template image slot. Photos already used by the template's image
 * slots are marked selected in the media pool. The chosen path is returned as
 * EXTRA_TEMPLATE_IMAGE_PATH with RESULT_OK.
 */
package com.elrebex.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.model.VideoTemplateConfig;
import com.elrebex.base.ui.MediaSelectionView;
import com.elrebex.base.util.DeviceUtil;

import app.editor.VideoTemplateManager;
import album.MediaItem;

public class VideoPhotoReplaceActivity extends BaseFragmentActivity implements MediaSelectionView.MediaSelectionListener {
    private MediaSelectionView mediaPool = null;

    @Override
    public void onItemSelected(MediaItem mediaItem) {
        // An item with no path finishes without setting a result, so the caller receives Android's
        // default RESULT_CANCELED.
        if (mediaItem != null && !TextUtils.isEmpty(mediaItem.getPath())) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_TEMPLATE_IMAGE_PATH", mediaItem.getPath());
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtil.setTransparentStatusBar(getWindow());
        setContentView(R.layout.activity_video_photo_replace);

        mediaPool = findViewById(R.id.ctrl_photo_replace_media_pool);
        findViewById(R.id.imgv_photo_replace_back).setOnClickListener(this::onBackClicked);

        mediaPool.setListener(this);

        // 初始化状态
        VideoTemplateConfig templateConfig = VideoTemplateManager.getInstance().getTemplateConfig();
        // Without a loaded template the pool opens with nothing preselected.
        if (templateConfig == null || templateConfig.imageParam == null) {
            return;
        }

        // 选择状态
        for (int i = 0; i < templateConfig.imageParam.size(); i++) {
            // Null slots are skipped; each other slot's fileName is marked selected in the pool.
            if (templateConfig.imageParam.get(i) != null) {
                mediaPool.updateSelection(templateConfig.imageParam.get(i).fileName, true);
            }
        }
    }

    private void onBackClicked(View view) {
        finish();
    }
}
