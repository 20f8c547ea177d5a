/*
 * Presents a set of photo tools. Tapping one opens the photo picker with a tool-specific number,
 * records a matching tool type string on ContentRouter, and then posts event 22 on the app
 * EventBus. Taps less than one second after the previous tap are ignored. When a result with
 * request code 3007 comes back with RESULT_OK, the first chosen path and the EXTRA_DATAS string go
 * to ContentRouter.handleSelectedPhoto, and a missing or nonexistent file shows an error toast
 * instead.
 */
package com.dalnevel.poster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.R;
import com.dalnevel.poster.manager.ContentRouter;
import com.dalnevel.poster.manager.EventBus;
import com.dalnevel.poster.util.FileUtils;
import com.dalnevel.poster.util.ToastUtils;

import java.util.ArrayList;

public class ToolboxActivity extends BaseFragmentActivity {

    /**
     * Time of the previous tap in epoch milliseconds. It starts at 0, so the very first tap always
     * passes.
     */
    private long lastClickTime;

    // true when at least one second has passed since the previous click
    private boolean isIntervalElapsed() {
        // lastClickTime is updated on every call, including rejected ones. So taps at t, t+600 and
        // t+1300 ms give pass, fail, fail, because the third is measured from t+600 rather than
        // from the last accepted tap.
        long currentTime = System.currentTimeMillis();
        float timeInterval = currentTime - lastClickTime;
        lastClickTime = currentTime;
        // A gap of exactly 1000 ms counts as elapsed.
        return !(timeInterval < 1000.0F);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ToolboxActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3007 is handled; for it, a cancelled or failed result is dropped
        // without any message.
        if (3007 == requestCode) {
            if (Activity.RESULT_OK != resultCode) {
                return;
            }

            ArrayList<String> paths = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            String flag = data.getStringExtra("EXTRA_DATAS");
            String imagePath = "";
            // Only the first path is used, even if several were returned. An empty or missing list
            // leaves imagePath empty, which leads to the toast.
            if (paths != null && !paths.isEmpty()) {
                imagePath = paths.get(0);
            }

            // The file is checked on disk before routing, so a path to a deleted file shows
            // image_invalid.
            if (!TextUtils.isEmpty(imagePath) && FileUtils.exists(imagePath)) {
                // flag is null when the result carried no EXTRA_DATAS, and it is passed on
                // unchanged.
                ContentRouter.getInstance().handleSelectedPhoto(this, flag, imagePath);
            } else {
                ToastUtils.show(R.string.image_invalid);
            }
        }
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm_tool_box);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.extractMaterialButton, R.id.momentMaterialButton, R.id.dailySigninButton,
            R.id.psPhotoButton, R.id.aiMattingButton, R.id.watermarkButton,
            R.id.eliminateButton, R.id.textButton, R.id.markButton, R.id.picturePuzzleButton, R.id.frameButton,
    R.id.cropButton, R.id.modifyDimensionButton,R.id.formatConvertButton})
    public void onToolViewClick(View view) {
        int viewId = view.getId();

        // The interval check runs before the id is examined, so any tool tap starts a one-second
        // lockout for all the others.
        if (isIntervalElapsed()) {
            if (R.id.extractMaterialButton == viewId) {
                // Each branch pairs a picker number with a tool type string. A new tool needs its
                // id in the OnClick list and a branch here; an id listed without a branch would
                // only post the event.
                ContentRouter.getInstance().openPhotoPicker(this, 10);
                ContentRouter.getInstance().setToolType("TOOL_TYPE_EXTRACT_MATERIAL");
            } else if (R.id.momentMaterialButton == viewId) {
                ContentRouter.getInstance().openPhotoPicker(this, 11);
                ContentRouter.getInstance().setToolType("TOOL_TYPE_MOMENT_MATERIAL");
            } else if (R.id.dailySigninButton == viewId) {
                ContentRouter.getInstance().openPhotoPicker(this, 12);
                ContentRouter.getInstance().setToolType("TOOL_TYPE_DAILY_SIGNIN");
            } else if (R.id.psPhotoButton == viewId) {
                ContentRouter.getInstance().openPhotoPicker(this, 1);
                ContentRouter.getInstance().setToolType("TOOL_TYPE_PSPHOTO");
            } else if (R.id.aiMattingButton == viewId) {
                ContentRouter.getInstance().openPhotoPicker(this, 2);
                ContentRouter.getInstance().setToolType("TOOL_TYPE_AIMATTING");
            } else if (R.id.watermarkButton == viewId) {
                ContentRouter.getInstance().openPhotoPicker(this, 4);
                ContentRouter.getInstance().setToolType("TOOL_TYPE_WATERMARK");
            } else if (R.id.eliminateButton == viewId) {
                ContentRouter.getInstance().openPhotoPicker(this, 3);
                ContentRouter.getInstance().setToolType("TOOL_TYPE_ELIMINATE");
            } else if (R.id.textButton == viewId) {
                ContentRouter.getInstance().openPhotoPicker(this, 7);
                ContentRouter.getInstance().setToolType("TOOL_TYPE_TEXT");
            } else if (R.id.markButton == viewId) {
                ContentRouter.getInstance().openPhotoPicker(this, 5);
                ContentRouter.getInstance().setToolType("TOOL_TYPE_MARK");
            } else if (R.id.picturePuzzleButton == viewId) {
                ContentRouter.getInstance().openPhotoPicker(this, 9);
                ContentRouter.getInstance().setToolType("TOOL_TYPE_PICTURE_PUZZLE");
            } else if (R.id.frameButton == viewId) {
                ContentRouter.getInstance().openPhotoPicker(this, 6);
                ContentRouter.getInstance().setToolType("TOOL_TYPE_FRAME");
            }else if(R.id.cropButton == viewId){
                ContentRouter.getInstance().openPhotoPicker(this,8);
                ContentRouter.getInstance().setToolType("TOOL_TYPE_CROP");
            }else if(R.id.modifyDimensionButton == viewId){
                ContentRouter.getInstance().openPhotoPicker(this,14);
                ContentRouter.getInstance().setToolType("TOOL_TYPE_MODIFY_DIMENSION");
            }
            else if(R.id.formatConvertButton == viewId){
                ContentRouter.getInstance().openPhotoPicker(this,13);
                ContentRouter.getInstance().setToolType("TOOL_TYPE_FORMAT_CONVERT");
            }

            // Posted after every accepted tap, with an empty Intent, whichever branch ran.
            EventBus.getInstance().post(new Intent(), 22);
        }
    }
}
