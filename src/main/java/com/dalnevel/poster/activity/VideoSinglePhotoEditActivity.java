/*
 * Hosts an image-edit fragment for one template slot and returns the result to the caller. The
 * slot index arrives as an intent extra and is passed to the fragment. OK packs the index with the
 * fragment's current path, translation, rotation and scale into a RESULT_OK intent. Back finishes
 * without setting a result, so the caller's RESULT_OK check skips it.
 */
package com.dalnevel.poster.activity;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.fragment.VideoImageEditFragment;

public class VideoSinglePhotoEditActivity extends BaseFragmentActivity {
    private VideoImageEditFragment imageFragment = null;
    private int editIndex = -1;

    @OnClick(2131231278)
    public void onBackClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427395);
        ButterKnife.bind(this);

        // Without extras, editIndex stays -1, and the caller ignores results carrying -1.
        editIndex = -1;
        Bundle args = getIntent().getExtras();
        if(args != null){
            editIndex = args.getInt("EXTRA_TEMPLATE_ASSET_EDIT_INDEX", -1);
        }
        imageFragment = VideoImageEditFragment.newInstance(editIndex);
        addFragment(2131231141, imageFragment);
    }

    @OnClick(2131230847)
    public void onOKClick() {
        Intent intent = new Intent();
        // These keys must match the ones the selection screen's onActivityResult reads.
        intent.putExtra("EXTRA_TEMPLATE_ASSET_EDIT_INDEX", editIndex);
        intent.putExtra("EXTRA_TEMPLATE_IMAGE_PATH", imageFragment.getImagePath());
        intent.putExtra("EXTRA_TEMPLATE_IMAGE_TRANSLATE_PARAM", imageFragment.getImageTranslate());
        intent.putExtra("EXTRA_TEMPLATE_IMAGE_ROTATE_PARAM", imageFragment.getImageRotation());
        intent.putExtra("EXTRA_TEMPLATE_IMAGE_SCALE_PARAM", imageFragment.getImageScale());

        setResult(RESULT_OK, intent);
        finish();
    }
}
