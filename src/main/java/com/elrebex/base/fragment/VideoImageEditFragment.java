/*
 * Shows one template asset for pre-editing. The index from the arguments picks an AssetBean and an
 * ImageBean from the shared template config. setupAssets then either loads a background bitmap
 * through Glide and maps the asset's frame onto it, or centers a scaled frame in the mask view.
 * Both routes end in placeImage, which gives the frame and the saved offset, rotation and scale to
 * the gesture view, then places the mask cutout, selection frame, replace button, blinking overlay
 * and description around it. The replace button's activity result swaps the image, and the public
 * getters read back the edited state, converted to template pixels through the stored frameRect.
 */
package com.elrebex.base.fragment;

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

import com.elrebex.base.R;
import com.elrebex.base.activity.VideoPhotoReplaceActivity;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.model.VideoTemplateConfig;
import com.elrebex.base.ui.GestureImageView;
import com.elrebex.base.ui.InnerAlphaView;
import com.elrebex.base.util.DisplayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import app.editor.VideoTemplateManager;

public class VideoImageEditFragment extends BaseFragment
{
    /**
     * Gesture view holding the image being edited; every public getter at the end of the class
     * reads its path, bitmap, translate, rotation or scale from here.
     */
    private GestureImageView contentImage = null;
    /**
     * Overlay that receives the frame as its alpha area path; its laid-out width and height also
     * bound the frame computed in fitImageToMask.
     */
    private InnerAlphaView maskView = null;
    private ImageView backgroundImage = null;
    private View frameView = null;
    private ImageView replaceImage = null;
    private View animMaskView = null;
    private TextView descText = null;

    // 模版预编辑的序号
    private int assetEditIndex = -1;

    // 图片的矩形信息
    private RectF frameRect = null;

    // 图片的旋转角度
    private float frameRotation = 0;

    // 闪烁动画
    private AlphaAnimation blinkAnimation = null;

    /**
     * Stores the index under the same key initView reads back; without arguments the index stays
     * -1 and no asset is set up.
     */
    public static VideoImageEditFragment newInstance(int assetEditIndex)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_TEMPLATE_ASSET_EDIT_INDEX", assetEditIndex);

        VideoImageEditFragment imageEditFragment = new VideoImageEditFragment();
        imageEditFragment.setArguments(bundle);

        return imageEditFragment;
    }

    /**
     * Expects frameRect in view pixels after layout, with offX and offY already converted by the
     * caller from template units to frame pixels. The rect is truncated to ints for the display
     * rect and the frame and overlay sizes, so a frame 100.7 pixels wide becomes 100.
     */
    private void placeImage(RectF frameRect, float rotation, boolean clip, String imagePath, float offX, float offY, float imageRotate, float imageScale)
    {
        // Kept for getScaledTranslate, which divides the template size by this rect's width and
        // height.
        this.frameRect = frameRect;
        this.frameRotation = rotation;

        this.contentImage.setDisplayRect(new Rect((int)frameRect.left, (int)frameRect.top, (int)frameRect.right, (int)frameRect.bottom), clip);
        this.contentImage.setImagePath(imagePath, offX, offY, imageRotate, imageScale);

        // The same rectangle, as a clockwise path, becomes the mask view's alpha area, so it lines
        // up with the display rect given to contentImage.
        Path alphaPath = new Path();
        alphaPath.addRect(frameRect, Path.Direction.CW);
        maskView.setAlphaAreaPath(alphaPath);

        // 设置选中框
        ConstraintLayout.LayoutParams centerSetFrameParams = (ConstraintLayout.LayoutParams) frameView.getLayoutParams();
        centerSetFrameParams.width = (int)frameRect.width();
        centerSetFrameParams.height = (int)frameRect.height();
        frameView.setX(frameRect.left);
        frameView.setY(frameRect.top);
        frameView.setLayoutParams(centerSetFrameParams);
        frameView.setVisibility(View.VISIBLE);
        // 给view设置位置是异步的，必须让替换按钮居中要在外框居中后进行
        replaceImage.post(() -> centerReplaceButton(frameRect));

        // 设置动画框
        ConstraintLayout.LayoutParams animParams = (ConstraintLayout.LayoutParams) animMaskView.getLayoutParams();
        animParams.width = (int)frameRect.width();
        animParams.height = (int)frameRect.height();
        animMaskView.setX(frameRect.left);
        animMaskView.setY(frameRect.top);
        animMaskView.setLayoutParams(animParams);
        animMaskView.setVisibility(View.VISIBLE);
        // 开启闪烁动画
        animMaskView.startAnimation(blinkAnimation);

        // 设置描述
        ConstraintLayout.LayoutParams descParams = (ConstraintLayout.LayoutParams) descText.getLayoutParams();
        // The margin is the frame's bottom in view pixels plus 24dp, e.g. a bottom of 700 at
        // density 3 gives 772.
        descParams.topMargin = (int) frameRect.bottom + DisplayUtils.dpToPx(24);
        descText.setLayoutParams(descParams);
        descText.setVisibility(View.VISIBLE);
    }

    /**
     * Placement is always deferred. A loaded background with a frame rect maps that rect through
     * the background's fit matrix. A loaded background without one, a failed load, or no
     * background at all falls back to fitImageAfterLayout, which sizes the frame from assetBean.w
     * and h. Glide.with(this) ties the request to this fragment's lifecycle.
     */
    private void setupAssets(VideoTemplateConfig.AssetBean assetBean, VideoTemplateConfig.ImageBean imageBean)
    {
        if (assetBean.hasBgImage && !TextUtils.isEmpty(assetBean.bgImgUrl))
        {
            backgroundImage.setVisibility(View.VISIBLE);
            Glide.with(this).asBitmap().load(assetBean.bgImgUrl).into(new SimpleTarget<Bitmap>()
            {
                // Fits the bitmap inside the view without changing its ratio and centers it. For
                // example, a 1080x1920 bitmap in a 1080x1500 view gives a width scale of 1.0 and a
                // height of 1920, which is too tall, so the scale becomes 1500/1920 = 0.78125,
                // drawn width 843.75, offX 118.125 and offY 0.
                private void fitBackground(Bitmap bitmap, VideoTemplateConfig.AssetBean assetBean, VideoTemplateConfig.ImageBean imageBean)
                {
                    backgroundImage.setScaleType(ImageView.ScaleType.MATRIX);

                    float scale = (float) backgroundImage.getWidth() / bitmap.getWidth();
                    if (bitmap.getHeight() * scale > backgroundImage.getHeight())
                    {
                        scale = (float) backgroundImage.getHeight() / bitmap.getHeight();
                    }
                    float offX = (backgroundImage.getWidth() - bitmap.getWidth() * scale) / 2;
                    float offY = (backgroundImage.getHeight() - bitmap.getHeight() * scale) / 2;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    matrix.postTranslate(offX, offY);
                    backgroundImage.setImageMatrix(matrix);

                    if (assetBean.frameRect != null)
                    {
                        RectF rect = new RectF();
                        VideoTemplateConfig.AssetBean.FrameRectBean frameRectBean = assetBean.frameRect;
                        // The frame is given as center and size in the background bitmap's
                        // coordinates; turning it into edges and mapping it through the same
                        // matrix puts it onto the background as drawn.
                        rect.left = frameRectBean.centerX - (frameRectBean.width / 2.0f);
                        rect.top = frameRectBean.centerY - (frameRectBean.height / 2.0f);
                        rect.right = frameRectBean.centerX + (frameRectBean.width / 2.0f);
                        rect.bottom = frameRectBean.centerY + (frameRectBean.height / 2.0f);
                        matrix.mapRect(rect);
                        // The saved offset is moved from asset units to the mapped frame: x by
                        // rect width over assetBean.w, y by rect height over assetBean.h; this
                        // route clips the image to the frame.
                        placeImage(rect, assetBean.frameRect.rotate, true, imageBean.fileName,
                                rect.width() / assetBean.w * imageBean.x, rect.height() / assetBean.h * imageBean.y, imageBean.rotate, imageBean.scale);
                    }
                    else
                    {
                        // 适配图层
                        fitImageAfterLayout(assetBean.w, assetBean.h, imageBean);
                    }
                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                {
                    backgroundImage.setImageBitmap(resource);
                    // Fitting is posted so the view's width and height are read after pending
                    // layout rather than during this callback.
                    backgroundImage.post(() -> fitBackground(resource, assetBean, imageBean));
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable)
                {
                    // On failure the background is hidden and the frame is fitted to the mask as
                    // if there were no background.
                    backgroundImage.setVisibility(View.GONE);
                    fitImageAfterLayout(assetBean.w, assetBean.h, imageBean);
                }
            });
        }
        else
        {

            backgroundImage.setVisibility(View.GONE);
            // 适配图层
            fitImageAfterLayout(assetBean.w, assetBean.h, imageBean);
        }
    }

    /**
     * Scales the asset to fit a 321x376 dp box without changing its ratio, then centers it in the
     * mask view. At density 3 the box is 963x1128; an asset of 1080x1920 gives a width scale of
     * 0.8917 and a height of 1712, which is too tall, so the scale becomes 1128/1920 = 0.5875 and
     * the frame is 634.5x1128.
     */
    private void fitImageToMask(int w, int h, VideoTemplateConfig.ImageBean imageBean)
    {
        int maxWidth = DisplayUtils.dpToPx(321);
        int maxHeight = DisplayUtils.dpToPx(376);
        // 判断缩放比例
        float scale = (float) maxWidth / w;
        if (h * scale > maxHeight)
        {
            scale = (float) maxHeight / h;
        }
        float scaleW = w * scale;
        float scaleH = h * scale;
        RectF frameRect = new RectF();
        frameRect.left = 0;
        frameRect.right = maskView.getWidth();
        frameRect.top = 0;
        frameRect.bottom = maskView.getHeight();
        // An axis whose scaled size is not smaller than the mask keeps the full mask extent, so
        // the frame never exceeds the view; the offsets below use the resulting frame size.
        if (scaleW < maskView.getWidth())
        {
            frameRect.left = (maskView.getWidth() - scaleW) / 2;
            frameRect.right = frameRect.left + scaleW;
        }
        if (scaleH < maskView.getHeight())
        {
            frameRect.top = (maskView.getHeight() - scaleH) / 2;
            frameRect.bottom = frameRect.top + scaleH;
        }
        // 图层转换为Path
        placeImage(frameRect, 0, false, imageBean.fileName,
                frameRect.width() / w * imageBean.x, frameRect.height() / h * imageBean.y, imageBean.rotate, imageBean.scale);
    }

    /**
     * Reads the button's own width and height, so it runs from a post callback after the frame
     * view has been moved.
     */
    private void centerReplaceButton(RectF frameRect)
    {
        float centerX = frameRect.centerX();
        float centerY = frameRect.centerY();
        replaceImage.setX(centerX - replaceImage.getWidth() / 2.0f);
        replaceImage.setY(centerY - replaceImage.getHeight() / 2.0f);
    }

    // 适配图层
    private void fitImageAfterLayout(int w, int h, VideoTemplateConfig.ImageBean imageBean)
    {
        // Deferred because fitImageToMask reads the mask's width and height.
        maskView.post(() -> fitImageToMask(w, h, imageBean));
    }

    private void onReplaceClick(View view)
    {
        // 3002 is the request code onActivityResult matches to take the returned image path.
        startActivityForResult(new Intent(getActivity(), VideoPhotoReplaceActivity.class), 3002);
    }

    /**
     * Asset and image entries are taken at the same index from two separate lists, and setup runs
     * only when both exist, so a bad index in either list leaves the frame views unplaced.
     * blinkAnimation is built after setupAssets. That works because every route to placeImage
     * passes through a post or a Glide callback that runs after initView returns.
     */
    @Override
    public void initView()
    {
        super.initView();

        contentImage = rootView.findViewById(R.id.ctrl_image_edit_content);
        maskView = rootView.findViewById(R.id.ctrl_image_edit_mask);
        backgroundImage = rootView.findViewById(R.id.imgv_image_edit_background);
        frameView = rootView.findViewById(R.id.view_image_edit_frame);
        replaceImage = rootView.findViewById(R.id.imgv_image_edit_replace);
        animMaskView = rootView.findViewById(R.id.view_image_edit_anim_mask);
        descText = rootView.findViewById(R.id.txt_image_edit_desc);

        rootView.findViewById(R.id.imgv_image_edit_replace).setOnClickListener(view -> onReplaceClick(view));

        Bundle args = getArguments();
        if (args != null)
        {
            assetEditIndex = args.getInt("EXTRA_TEMPLATE_ASSET_EDIT_INDEX");
            VideoTemplateConfig videoTemplateConfig = VideoTemplateManager.getInstance().getTemplateConfig();
            if (videoTemplateConfig != null)
            {
                VideoTemplateConfig.AssetBean assetBean = null;
                if (videoTemplateConfig.assets != null && assetEditIndex >= 0 && assetEditIndex < videoTemplateConfig.assets.size())
                {
                    assetBean = videoTemplateConfig.assets.get(assetEditIndex);
                }

                VideoTemplateConfig.ImageBean imageBean = null;
                if (videoTemplateConfig.imageParam != null && assetEditIndex >= 0 && assetEditIndex < videoTemplateConfig.imageParam.size())
                {
                    imageBean = videoTemplateConfig.imageParam.get(assetEditIndex);
                }

                if (assetBean != null && imageBean != null)
                {
                    setupAssets(assetBean, imageBean);
                }
            }
        }

        // 闪烁动画
        blinkAnimation = new AlphaAnimation(0.6f, 0.0f);
        // Fades from 0.6 to 0 in 500 ms, and two reverse repeats make three passes (out, in, out);
        // fillAfter keeps the final alpha of 0.
        blinkAnimation.setDuration(500);
        blinkAnimation.setRepeatCount(2);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setFillAfter(true);
    }

    @Override
    public void initData()
    {
        super.initData();

    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_video_image_edit;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        // The new path is only handed to contentImage and not written into imageBean; getImagePath
        // later reads it back from the view.
        super.onActivityResult(requestCode, resultCode, data);

        // 图片替换处理
        if (3002 == requestCode && Activity.RESULT_OK == resultCode && data != null)
        {
            String imagePath = data.getStringExtra("EXTRA_TEMPLATE_IMAGE_PATH");
            VideoTemplateConfig videoTemplateConfig = VideoTemplateManager.getInstance().getTemplateConfig();
            // Only a new path different from the image currently shown resets the content to zero
            // offset, rotation and unit scale.
            if (videoTemplateConfig != null && assetEditIndex >= 0 && assetEditIndex < videoTemplateConfig.imageParam.size())
            {
                VideoTemplateConfig.ImageBean imageBean = videoTemplateConfig.imageParam.get(assetEditIndex);
                if (imageBean != null && !TextUtils.equals(contentImage.getImagePath(), imagePath))
                {
                    contentImage.setImagePath(imagePath, 0, 0, 0, 1.0f);
                }
            }
        }
    }

    // 获取偏移量，原始尺寸
    public PointF getScaledTranslate()
    {
        // The returned PointF is scaled in place before it is returned.
        PointF point = contentImage.getTranslate();

        VideoTemplateConfig videoTemplateConfig = VideoTemplateManager.getInstance().getTemplateConfig();
        // Translation comes back in view pixels and is scaled by template size over frame size,
        // e.g. width 1080 over frame 540 doubles x; y uses the height ratio. An empty or unset
        // frame leaves the values unscaled.
        if (videoTemplateConfig != null && videoTemplateConfig.assets != null && assetEditIndex >= 0 && assetEditIndex < videoTemplateConfig.assets.size())
        {
            VideoTemplateConfig.AssetBean assetBean = videoTemplateConfig.assets.get(assetEditIndex);
            if (assetBean != null && this.frameRect != null && !this.frameRect.isEmpty())
            {
                float scale = (float) assetBean.w / this.frameRect.width();
                point.x *= scale;
                point.y *= (float) assetBean.h / this.frameRect.height();
            }
        }

        return point;
    }

    public Bitmap getImageBitmap()
    {
        return contentImage.getImageBitmap();
    }

    public String getImagePath()
    {
        return contentImage.getImagePath();
    }

    public float getImageRotation()
    {
        // The result comes from contentImage, not from the frameRotation stored by placeImage.
        return contentImage.getRotation();
    }

    public float getImageScale()
    {
        return contentImage.getScale();
    }

}
