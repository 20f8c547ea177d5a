/*
 * Handles the result of one painting job: it records the job's status on the activity by id, then
 * reports to a five-argument callback for a fixed position. A succeeded job with images loads its
 * first image as a bitmap through a MakeResultTarget that holds this callback and the result. A
 * succeeded job with no images, or a failed job, sends the position with nulls and true.
 */
package com.elrebex.base.activity;

import android.text.TextUtils;

import com.elrebex.base.model.AIBackgroundMakeDetail;
import com.elrebex.base.model.AIPaintingResult;
import com.bumptech.glide.Glide;

import app.BaseApplication;
import app.QuintCallback;
import app.TriCallback;

import java.util.HashMap;

class MakeResultCallback implements TriCallback<String, Integer, AIPaintingResult.AIPaintingData> {
    final AIBackgroundMakeActivity activity;
    final QuintCallback quintCallback;
    final int position;

    MakeResultCallback(AIBackgroundMakeActivity activity, QuintCallback quintCallback, int position) {
        this.activity = activity;
        this.quintCallback = quintCallback;
        this.position = position;
    }

    @Override
    public void onResult(String id, Integer status, final AIPaintingResult.AIPaintingData res) {
        if (!TextUtils.isEmpty(id)) {
            // The map is created here on first use, and a repeated id overwrites its earlier
            // status.
            if (this.activity.mStatusMap == null) {
                this.activity.mStatusMap = new HashMap<>();
            }
            this.activity.mStatusMap.put(id, status);
        }
        if (AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED == status) {
            if (res != null && res.result_images != null && !res.result_images.isEmpty()) {
                // Load the first result image as a bitmap; the target reports back through the callback
                Glide.with(BaseApplication.getInstance()).asBitmap().load(res.result_images.get(0).imageUrl).into(new MakeResultTarget(this, res));
            } else if (this.quintCallback != null) {
                this.quintCallback.onResult(this.position, null, null, null, true);
            }
        } else if (AIBackgroundMakeDetail.MAKE_STATUS_FAILED == status && this.quintCallback != null) {
            this.quintCallback.onResult(this.position, null, null, null, true);
        }
    }
}
