/*
 * Shows a photo handed over by start(), restores it once the user is logged in, and lets them
 * compare the original with the result and save it to the album. start() puts the bitmap into the
 * RestoreManager singleton and onCreate reads it back, so start() must run before this screen
 * opens. onResume triggers restorePhoto only once, guarded by hasRequestedRestore. The restore
 * callback stores restoredBitmap and sets hasFreeQuota, which onClick then checks before saving.
 * onActivityResult closes the screen or shows the invite dialog depending on the request code.
 */
package com.elrebex.base.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.elrebex.base.DataCallback;
import com.elrebex.base.R;
import app.network.ApiManager;
import app.network.ResponseSubscriber;
import com.elrebex.base.manager.RestoreManager;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ToastUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.PhotoCompareView;
import com.elrebex.base.ui.dialog.VipInviteDialog;
import com.elrebex.base.user.UserCache;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

//照片修复
public class PhotoRestoreActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ConstraintLayout topbarLayout;
    private TextView quotaText;
    private PhotoCompareView compareView;
    private LinearLayout continueAndSaveLayout;

    /**
     * Filled in onCreate from RestoreManager; hasAlpha is passed both to the restore call and to
     * saveToAlbum.
     */
    private Bitmap originBitmap = null;
    private boolean hasAlpha = false;
    private Bitmap restoredBitmap = null;
    /**
     * Stops the restore from running again, because onResume fires again whenever the user comes
     * back from the login or VIP pages.
     */
    private boolean hasRequestedRestore = false;
    /**
     * Taken from the cached quota when the restore completes, before any decrement, and used by
     * onClick to let non-VIP users save.
     */
    private boolean hasFreeQuota = false;

    /**
     * A null bitmap makes this do nothing. The bitmap travels through the RestoreManager singleton
     * rather than the Intent, so onCreate depends on this call having happened first.
     */
    public static void start(Context context, Bitmap bitmap, boolean hasAlpha){
        if(bitmap == null){
            return;
        }

        RestoreManager.getInstance().setSourceBitmap(bitmap, hasAlpha);
        Intent intent = new Intent(context, PhotoRestoreActivity.class);
        context.startActivity(intent);
    }

    /**
     * Shows a loading dialog and restores originBitmap. On success it fills the compare view,
     * shows the continue/save buttons and records the quota; for non-VIP users it then calls the
     * API and lowers the cached quota.
     */
    private void restorePhoto(){
        // 显示loading
        LoadingDialogUtils.showLoadingDialog(this, getString(R.string.process_image_prompt), 1, true, false, -1, null);
        RestoreManager.getInstance().restore(originBitmap, hasAlpha, false, new DataCallback<Bitmap>() {
            @Override
            public void onComplete(Bitmap data) {
                LoadingDialogUtils.dismiss();
                // A null result leaves restoredBitmap null and the buttons untouched, so a later
                // save does nothing.
                if (data == null) {
                    ToastUtils.showText(getString(R.string.inpaint_failed));
                    return;
                }

                // 页面已销毁，不再进行加载
                if (isDestroyed()) {
                    return;
                }
                restoredBitmap = data;
                // 刷新
                if (compareView != null) {
                    compareView.setCompareBitmap(data);
                    compareView.setLabelBitmaps(
                            BitmapFactory.decodeResource(getResources(), R.drawable.ic_origin_image),
                            BitmapFactory.decodeResource(getResources(), R.drawable.ic_after_restore));
                    // A ratio of 0.5 puts the divider in the middle, half original and half
                    // restored.
                    compareView.setCompareRatio(0.5f, true);
                }
                continueAndSaveLayout.setVisibility(View.VISIBLE);
                UserInfo userInfo = UserCache.getInstance().getUserInfo();
                // The quota is captured once here, so hasFreeQuota and the later decrement both
                // use the value from before this restore. For example, a quota of 3 gives
                // hasFreeQuota true, and the cache and label then read 2.
                int initialQuota = userInfo != null ? userInfo.getSuperResolutionQuota() : 0;
                hasFreeQuota = initialQuota > 0;
                // 非VIP用户，请求成功后扣除一次高清修复额度并刷新界面
                if (!UserCache.getInstance().isVip()) {
                    ApiManager.getInstance().getApi().subscribe(new ResponseSubscriber<BaseResponse>() {
                        @Override
                        public void onResponse(BaseResponse response) {
                            // The cached quota is decremented only when the server reports success
                            // and the quota was positive. This keeps it from going below zero:
                            // with a quota of 0 it stays 0 and the label is not changed.
                            if (response != null && response.isSucceed() && initialQuota > 0) {
                                userInfo.setSuperResolutionQuota(initialQuota - 1);
                                quotaText.setText(String.format(getString(R.string.quota_format), initialQuota - 1));
                            }
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * If either storage permission is missing, it requests them and returns, so that call saves
     * nothing. Otherwise it writes restoredBitmap on an IO thread at quality 100 and reports the
     * result on the main thread.
     */
    private void saveRestoredPhoto() {
        // 检查存储权限
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (PermissionUtil.lacksPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 10160);
            return;
        }
        // Stays null until a restore succeeds, so tapping save before then has no effect.
        if (restoredBitmap == null) {
            return;
        }

        LoadingDialogUtils.showLoading(this, getString(R.string.saving), 1);
        Observable.just(restoredBitmap)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Bitmap, Boolean>() {
                    @Override
                    public Boolean call(Bitmap bitmap) {
                        boolean processResult = ImageUtil.saveToAlbum(PhotoRestoreActivity.this, bitmap, hasAlpha, 100);
                        return Boolean.valueOf(processResult);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // The loading dialog is dismissed on both the success and the error path,
                        // so it cannot stay on screen after a save attempt.
                        ToastUtils.showTextRes(aBoolean ? R.string.save_succeed : R.string.save_failed);
                        LoadingDialogUtils.dismiss();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtils.showTextRes(R.string.save_failed);
                        LoadingDialogUtils.dismiss();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected boolean useStatusBarColor() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back and continue both just close the screen.
        if (id == R.id.imgv_back || id == R.id.llayout_continue){
            finish();
        }else if (id == R.id.llayout_save) {
            // VIP users can always save. Others can save only if they had quota when the restore
            // finished; if not, the VIP page opens.
            if (UserCache.getInstance().isVip() || hasFreeQuota) {
                saveRestoredPhoto();
            } else {
                NavigationUtils.openVipPage(this, "vippage_photo_hd");
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_restore);

        topbarLayout = findViewById(R.id.clayout_topbar);
        quotaText = findViewById(R.id.txt_quota);
        compareView = findViewById(R.id.customv_compare_view);
        continueAndSaveLayout = findViewById(R.id.llayout_continue_and_save);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.llayout_continue).setOnClickListener(this);
        findViewById(R.id.llayout_save).setOnClickListener(this);

        // 设置阴影
        topbarLayout.setElevation(DisplayUtils.dp2px(2.0f));

        // Reads back what start() stored in RestoreManager, so the original shows before any
        // restore runs.
        originBitmap = RestoreManager.getInstance().getSourceBitmap();
        hasAlpha = RestoreManager.getInstance().getSourceHasAlpha();
        compareView.setBitmap(originBitmap);

        // A logged-out user is sent to login. The restore waits until onResume sees a logged-in
        // user.
        if(!UserCache.getInstance().isUserLogin()){
            NavigationUtils.openLogin(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume refreshes the quota label from the cache: VIP users have it hidden, and
        // others see the cached quota, or 0 when there is no user info.
        if(UserCache.getInstance().isUserLogin()){
            if (UserCache.getInstance().isVip()) {
                quotaText.setVisibility(View.GONE);
            } else {
                UserInfo userInfo = UserCache.getInstance().getUserInfo();
                int quota = userInfo != null ? userInfo.getSuperResolutionQuota() : 0;
                quotaText.setVisibility(View.VISIBLE);
                quotaText.setText(String.format(getString(R.string.quota_format),quota));
            }

            if(!hasRequestedRestore){
                restorePhoto();
                hasRequestedRestore = true;
            }
        }
    }

    @Override
    public void onEventResult(int requestCode, Intent data) {
        super.onEventResult(requestCode, data);
        // Request codes 4 or 6 close this screen, and 20 shows the VIP invite dialog; other codes
        // are ignored.
        if(requestCode == 4 || requestCode == 6){
            finish();
        }else if(requestCode == 20){
            VipInviteDialog.showInviteDialog(getSupportFragmentManager());
        }
    }

}
