/*
 * Edits one replaceable image of a video template. It reads the asset and image entries at the
 * index stored in its arguments from the shared DesignManager config, lays out an edit frame
 * either over a fitted background bitmap or centered in a fixed box, and loads the image into a
 * gesture control that uses that frame. Layout runs in stages through posted runnables and a Glide
 * callback, because each stage needs measured view sizes, and every stage ends in
 * applyFrameLayout, which records frameRect and places the frame, mask, animation, replace button
 * and caption. The getters expose the user's edits, with getImageTranslate converting offsets back
 * to asset pixels; the replace button starts VideoPhotoReplaceActivity with request 3002, and
 * onActivityResult swaps in the chosen image.
 */
package com.dalnevel.poster.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalnevel.poster.R;
import com.dalnevel.poster.activity.VideoPhotoReplaceActivity;
import com.dalnevel.poster.fragment.common.BaseFragment;
import com.dalnevel.poster.manager.DesignManager;
import com.dalnevel.poster.utils.DensityUtils;
import com.dalnevel.poster.model.VideoTemplateConfig;
import com.dalnevel.poster.ui.GestureImageView;
import com.dalnevel.poster.ui.InnerAlphaView;

import java.util.List;

/**
 * 视频模板图片编辑界面
 */
public class VideoImageEditFragment extends BaseFragment {
    /**
     * Bound by ButterKnife in initView; any method that touches these views must run after that.
     */
    @BindView(R.id.mEditImageCtrl) GestureImageView mEditImageCtrl = null;
    @BindView(R.id.mEditMaskCtrl)  InnerAlphaView mEditMaskCtrl = null;
    @BindView(R.id.mEditBgImgView) ImageView mEditBgImgView = null;
    @BindView(R.id.mEditFrameView) View mEditFrameView = null;
    @BindView(R.id.mEditReplaceImgView) ImageView mEditReplaceImgView = null;
    @BindView(R.id.mAnimMaskView) View mAnimMaskView = null;
    @BindView(R.id.mEditDescTxtView) TextView mEditDescTxtView = null;

    /**
     * Position in both assets and imageParam. It stays -1 without arguments, and every lookup
     * range-checks it, so -1 means nothing is laid out.
     */
    private int templateAssetIndex = -1;
    /**
     * Null until applyFrameLayout runs; while it is null or empty, getImageTranslate returns
     * unconverted screen offsets.
     */
    private RectF frameRect = null;// 当前显示的编辑框区域
    private AlphaAnimation animation = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_image_edit;
    }

    /**
     * Stores the index in the arguments so it survives fragment recreation; initView reads it back
     * with getInt, which works because the stored value is an autoboxed Integer.
     */
    public static VideoImageEditFragment newInstance(int templateAssetIndex) {
        Bundle b = new Bundle();
        b.putSerializable("EXTRA_TEMPLATE_ASSET_EDIT_INDEX", templateAssetIndex);

        VideoImageEditFragment f = new VideoImageEditFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();

        ButterKnife.bind(this, rootView);

        Bundle b = getArguments();
        if (b != null) {
            templateAssetIndex = b.getInt("EXTRA_TEMPLATE_ASSET_EDIT_INDEX");
            // 加载背景图
            VideoTemplateConfig templateConfig = DesignManager.getInstance().getVideoTemplateConfig();
            if (templateConfig != null) {
                // The asset and image entries are used only as a pair: if either list is missing
                // or too short for the index, no background or frame is laid out.
                VideoTemplateConfig.AssetBean asset = null;
                if (templateConfig.assets != null && templateAssetIndex >= 0 && templateAssetIndex < templateConfig.assets.size()) {
                    asset = templateConfig.assets.get(templateAssetIndex);
                }
                VideoTemplateConfig.ImageBean image = null;
                if (templateConfig.imageParam != null && templateAssetIndex >= 0 && templateAssetIndex < templateConfig.imageParam.size()) {
                    image = templateConfig.imageParam.get(templateAssetIndex);
                }
                if (asset != null && image != null) {
                    loadBackground(asset, image);
                }
            }
        }
        // Built after loadBackground, yet ready in time, because every route into
        // applyFrameLayout, which starts it, goes through a posted runnable that runs after
        // initView returns. It fades from 0.6 to 0, back to 0.6, then to 0 again, 500 ms per pass,
        // and fillAfter leaves the view invisible at the end.
        animation = new AlphaAnimation(0.6f, 0.0f);
        animation.setDuration(500);
        animation.setRepeatCount(2);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setFillAfter(true);
    }

    /**
     * 获取图片编辑后的bitmap
     */
    public Bitmap getEditedBitmap() {
        // Delegates to the gesture control, so the result reflects whichever image
        // applyFrameLayout or onActivityResult loaded last.
        return mEditImageCtrl.getImageBitmap();
    }

    /**
     * 获取图片路径
     */
    public String getImagePath() {
        return mEditImageCtrl.getImagePath();
    }

    /**
     * 获取图片的旋转角度
     */
    public float getImageRotation() {
        return mEditImageCtrl.getRotation();
    }

    /**
     * 获取图片的缩放尺寸
     */
    public float getImageScale() {
        return mEditImageCtrl.getScale();
    }

    /**
     * 获取图片的平移偏移量（换算为原始尺寸）
     */
    public PointF getImageTranslate() {
        // The PointF from getTranslate is scaled and returned; if the index is out of range or the
        // frame is not laid out yet, the screen-pixel values come back unchanged.
        PointF translate = mEditImageCtrl.getTranslate();
        VideoTemplateConfig templateConfig = DesignManager.getInstance().getVideoTemplateConfig();
        if (templateConfig.assets != null && templateAssetIndex >= 0 && templateAssetIndex < templateConfig.assets.size()) {
            VideoTemplateConfig.AssetBean asset = templateConfig.assets.get(templateAssetIndex);
            if (asset != null && frameRect != null && !frameRect.isEmpty()) {
                // Converts the on-screen translation to asset pixels. Example: with asset.w of
                // 1080 and a frame 540px wide, a drag of 10px becomes 20. The y value uses the
                // height ratio.
                translate.x = (((float)asset.w)/frameRect.width()) * translate.x;// 需转换为原始尺寸
                translate.y = (((float)asset.h)/frameRect.height()) * translate.y;// y方向按高度比例换算
            }
        }
        return translate;
    }

    private void loadBackground(final VideoTemplateConfig.AssetBean asset, final VideoTemplateConfig.ImageBean image) {
        // A background is drawn only when the asset has one and its URL is not empty; a failed
        // download falls back to the same centered fit used when there is no background.
        if (asset.hasBgImage && !TextUtils.isEmpty(asset.bgImgUrl)) {
            // 显示背景图
            mEditBgImgView.setVisibility(View.VISIBLE);
            Glide.with(this).asBitmap().load(asset.bgImgUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    mEditBgImgView.setImageBitmap(resource);
                    // Posted so the ImageView is measured before fitBackground reads its width and
                    // height.
                    mEditBgImgView.post(() -> fitBackground(resource, asset, image));
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    mEditBgImgView.setVisibility(View.GONE);
                    postFitImage(asset.w, asset.h, image);
                }
            });
        } else {
            // 不显示背景图，按默认展示效果
            mEditBgImgView.setVisibility(View.GONE);
            postFitImage(asset.w, asset.h, image);
        }
    }

    private void fitBackground(Bitmap bitmap, final VideoTemplateConfig.AssetBean asset, final VideoTemplateConfig.ImageBean image) {
        // 需要保持比例修改显示的图片
        mEditBgImgView.setScaleType(ImageView.ScaleType.MATRIX);
        int imgW = bitmap.getWidth();
        int imgH = bitmap.getHeight();
        int viewW = mEditBgImgView.getWidth();
        int viewH = mEditBgImgView.getHeight();

        // Fit-center done by hand: the smaller of the width and height ratios wins, and the
        // leftover space is split evenly. Example: a 1080x1920 bitmap in a 720x1000 view first
        // gives 0.667, which would make it 1280 tall, so the scale becomes 1000/1920 = 0.521, with
        // offX 78.75 and offY 0.
        float scale = (float)viewW/imgW;
        if (imgH * scale > viewH) {
            scale = (float)viewH/imgH;
        }
        float offX = (viewW - imgW * scale)/2;
        float offY = (viewH - imgH * scale)/2;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(offX, offY);
        mEditBgImgView.setImageMatrix(matrix);

        // 更新图片显示frame
        if (asset.frameRect != null) {// 如果有图片还是使用原始尺寸配置
            // The frame is configured as a center and size in the background bitmap's pixels; it
            // is turned into edges and mapped through the same matrix so that it lines up with the
            // drawn background.
            RectF rect = new RectF();
            rect.left = asset.frameRect.centerX-asset.frameRect.width/2.f;
            rect.top = asset.frameRect.centerY-asset.frameRect.height/2.f;
            rect.right = asset.frameRect.centerX+asset.frameRect.width/2.f;
            rect.bottom = asset.frameRect.centerY+asset.frameRect.height/2.f;
            matrix.mapRect(rect);// 将这个rect按照设置的矩阵进行转换
            // The image offset is multiplied by the mapped width over asset.w and the mapped
            // height over asset.h, which is the inverse of getImageTranslate; clipping is on for
            // this path.
            applyFrameLayout(rect, asset.frameRect.rotate, true,
                    image.fileName, rect.width()/asset.w*image.x, rect.height()/asset.h*image.y, image.rotate, image.scale);
        } else {
            postFitImage(asset.w, asset.h, image);
        }
    }

    private void postFitImage(int w, int h, VideoTemplateConfig.ImageBean image) {
        mEditMaskCtrl.post(() -> computeFitRect(w, h, image));
    }

    private void computeFitRect(int width, int height, VideoTemplateConfig.ImageBean image) {
        // Fallback layout in a 321x376 dp box: the asset is scaled to fit the box, then centered
        // in the mask view on each axis where it is smaller, or spread to the full view size where
        // it is not. Example: a 1080x1920 asset with a box of 963x1128 px gets scale 1128/1920 =
        // 0.5875, giving 634.5x1128, which in a 1080x1500 mask view is placed at left 222.75 and
        // top 186.
        int fitWidth = DensityUtils.dp2px(321);
        int fitHeight = DensityUtils.dp2px(376);

        float scale = (float)fitWidth/width;
        if (height * scale > fitHeight) {
            scale = (float)fitHeight/height;
        }
        float w = width * scale;
        float h = height * scale;

        RectF rect = new RectF();
        rect.left = 0;
        rect.right = mEditMaskCtrl.getWidth();
        rect.top = 0;
        rect.bottom = mEditMaskCtrl.getHeight();
        // 调整位置，分居中显示和铺满显示
        if (w < mEditMaskCtrl.getWidth()) {
            rect.left = (mEditMaskCtrl.getWidth()-w)/2;
            rect.right = rect.left + w;
        }
        if (h < mEditMaskCtrl.getHeight()) {
            rect.top = (mEditMaskCtrl.getHeight()-h)/2;
            rect.bottom = rect.top + h;
        }

        applyFrameLayout(rect, 0.f, false, image.fileName, rect.width()/width * image.x, rect.height()/height*image.y, image.rotate, image.scale);
    }

    private void applyFrameLayout(RectF rect, float frameRotate, boolean clip, String imgPath, float x, float y, float rotate, float scale) {
        // Recorded first so that getImageTranslate converts with the same frame the image is
        // placed in; the clip rectangle truncates the edges to whole pixels.
        frameRect = rect;
        mEditImageCtrl.setClipRect(new Rect((int) rect.left, (int) rect.top, (int)rect.right, (int)rect.bottom), clip);
        mEditImageCtrl.loadImage(imgPath, x, y, rotate, scale);

        Path path = new Path();
        path.addRect(rect, Path.Direction.CW);
        mEditMaskCtrl.setAlphaAreaPath(path);

        // 显示框框
        ConstraintLayout.LayoutParams rlp = (ConstraintLayout.LayoutParams) mEditFrameView.getLayoutParams();
        rlp.width = (int) rect.width();
        rlp.height = (int) rect.height();
        mEditFrameView.setX(rect.left);
        mEditFrameView.setY(rect.top);
        mEditFrameView.setLayoutParams(rlp);
        mEditFrameView.setVisibility(View.VISIBLE);
        // 定位到居中
        mEditReplaceImgView.post(() -> centerReplaceImage(rect));

        // 动画背景
        ConstraintLayout.LayoutParams lpAnim = (ConstraintLayout.LayoutParams) mAnimMaskView.getLayoutParams();
        lpAnim.width = (int) rect.width();
        lpAnim.height = (int) rect.height();
        mAnimMaskView.setX(rect.left);
        mAnimMaskView.setY(rect.top);
        mAnimMaskView.setLayoutParams(lpAnim);
        mAnimMaskView.setVisibility(View.VISIBLE);
        mAnimMaskView.startAnimation(animation);

        // 文字描述
        ConstraintLayout.LayoutParams lpTxt = (ConstraintLayout.LayoutParams) mEditDescTxtView.getLayoutParams();
        lpTxt.topMargin = (int) rect.bottom+DensityUtils.dp2px(24);
        mEditDescTxtView.setLayoutParams(lpTxt);
        mEditDescTxtView.setVisibility(View.VISIBLE);
    }

    private void centerReplaceImage(RectF rect) {
        mEditReplaceImgView.setX(rect.centerX()-mEditReplaceImgView.getWidth()/2.f);
        mEditReplaceImgView.setY(rect.centerY()-mEditReplaceImgView.getHeight()/2.f);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the replace picker started by onReplaceClick is handled, and only with RESULT_OK
        // and non-null data; a cancelled pick leaves the current image and its edits as they are.
        if (3002 == requestCode && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                // The new path changes only the control's image, not the template's ImageBean, so
                // callers read the choice through getImagePath.
                String replaceImgPath = data.getStringExtra("EXTRA_TEMPLATE_IMAGE_PATH");

                VideoTemplateConfig templateConfig = DesignManager.getInstance().getVideoTemplateConfig();
                if (templateConfig != null && templateAssetIndex >= 0 && templateAssetIndex < templateConfig.imageParam.size()) {
                    VideoTemplateConfig.ImageBean imageBean = templateConfig.imageParam.get(templateAssetIndex);
                    // The image is reloaded only when the path differs from the image currently
                    // shown. On reload, the offset, rotation and scale are reset to identity.
                    if (imageBean != null && !TextUtils.equals(mEditImageCtrl.getImagePath(), replaceImgPath)) {
                        mEditImageCtrl.loadImage(replaceImgPath, 0.f, 0.f, 0.f, 1.f);
                    }
                }
            }
        }
    }

    @OnClick(R.id.mEditReplaceImgView)
    public void onReplaceClick() {
        // Started from the fragment, not its activity, so the result comes back to this fragment's
        // onActivityResult under request code 3002.
        Intent intent = new Intent(getActivity(), VideoPhotoReplaceActivity.class);
        startActivityForResult(intent, 3002);
    }
}
