/*
 * Hosts an image-edit fragment for a single template slot, whose index arrives as an intent extra.
 * Pressing OK returns the index together with the fragment's image path, translation, rotation and
 * scale as result extras. Pressing back finishes without setting a result.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elrebex.base.R;
import com.elrebex.base.fragment.VideoImageEditFragment;

public class VideoSinglePhotoEditActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * These keys are shared with the caller, which uses the index key for the request and all five
     * keys to read the result.
     */
    public final static String EXTRA_TEMPLATE_ASSET_EDIT_INDEX = "EXTRA_TEMPLATE_ASSET_EDIT_INDEX";
    public final static String EXTRA_TEMPLATE_IMAGE_PATH = "EXTRA_TEMPLATE_IMAGE_PATH";
    public final static String EXTRA_TEMPLATE_IMAGE_TRANSLATE_PARAM = "EXTRA_TEMPLATE_IMAGE_TRANSLATE_PARAM";
    public final static String EXTRA_TEMPLATE_IMAGE_ROTATE_PARAM = "EXTRA_TEMPLATE_IMAGE_ROTATE_PARAM";
    public final static String EXTRA_TEMPLATE_IMAGE_SCALE_PARAM = "EXTRA_TEMPLATE_IMAGE_SCALE_PARAM";

    private VideoImageEditFragment editFragment = null;

    private int editIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_single_photo_edit);

        findViewById(R.id.imgv_single_photo_edit_back).setOnClickListener(this);
        (findViewById(R.id.btn_single_photo_edit_ok)).setOnClickListener(this);

        // Stays -1 when the intent carries no extras or no index, and that value is passed on to
        // the fragment.
        editIndex = -1;
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            editIndex = bundle.getInt(EXTRA_TEMPLATE_ASSET_EDIT_INDEX, -1);
        }
        editFragment = VideoImageEditFragment.newInstance(editIndex);
        addFragment(R.id.flayout_single_photo_edit_container, editFragment);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgv_single_photo_edit_back) {
            // 返回
            finish();
        } else if (id == R.id.btn_single_photo_edit_ok) {
            // 确定
            Intent data = new Intent();
            // The index is echoed back so the caller knows which slot the edit belongs to. Its
            // range check rejects -1.
            data.putExtra(EXTRA_TEMPLATE_ASSET_EDIT_INDEX, editIndex);
            data.putExtra(EXTRA_TEMPLATE_IMAGE_PATH, editFragment.getImagePath());
            // The caller reads this value back with getParcelableExtra as a PointF.
            data.putExtra(EXTRA_TEMPLATE_IMAGE_TRANSLATE_PARAM, editFragment.getScaledTranslate());
            data.putExtra(EXTRA_TEMPLATE_IMAGE_ROTATE_PARAM, editFragment.getImageRotation());
            data.putExtra(EXTRA_TEMPLATE_IMAGE_SCALE_PARAM, editFragment.getImageScale());
            // RESULT_OK is set only on this path, so the caller applies the edit only after OK.
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
