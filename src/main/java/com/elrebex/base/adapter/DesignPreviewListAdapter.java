/*
 * Pages through a design's content items, one full-size page per item of the current
 * DesignContent. updateContent swaps the content and preview type and refreshes every page. Each
 * bind posts applyItem, so the page has been measured before the item is fitted into it. Fitting
 * preserves the item's aspect ratio and sizes the image, video and watermark views from the
 * result. Poster designs then load a resized preview through Glide with an optional marker, plus a
 * free badge or watermark depending on preview type and VIP state. Video designs show a poster
 * with a play button and start the VideoView when the poster is tapped.
 */
package com.elrebex.base.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignContentItem;
import com.elrebex.base.ui.dialog.DesignRemoveWatermarkDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DeviceUtil;
import com.elrebex.base.util.UrlUtils;
import com.elrebex.base.util.ImageUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.BaseApplication;

import app.image.GlideOptions;
import app.image.MarkerConfig;
import app.image.MarkerTransformation;

import app.editor.AppConfigManager;

// 设计的预览列表
public class DesignPreviewListAdapter extends RecyclerView.Adapter<DesignPreviewListAdapter.ViewHolder> {

    /**
     * Shared by all pages; each page reads the design-level flags (type, VIP, bought, local) from
     * here, not from its item.
     */
    private DesignContent designContent;
    /**
     * 0 enables the free corner badge for non-VIP designs; 1 enables watermarking for users who
     * are not VIP.
     */
    private int previewType;

    @Override
    public void onBindViewHolder(@NonNull DesignPreviewListAdapter.ViewHolder viewHolder, int position) {
        // Guards against a position that is out of range after the item list shrinks, or that
        // arrives before any content is set.
        if (designContent == null || designContent.getItemList() == null || position >= designContent.getItemList().size()) {
            return;
        }

        DesignContentItem designContentItem = designContent.getItemList().get(position);
        if (designContentItem == null) {
            return;
        }

        viewHolder.bindItem(designContentItem);
    }

    @NonNull
    @Override
    public DesignPreviewListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated without a parent and then given MATCH_PARENT on both axes, because ViewPager2
        // requires each page to fill the pager.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_design_preview_detail, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(view);
    }

    public void updateContent(int previewType, DesignContent designContent) {
        this.previewType = previewType;
        this.designContent = designContent;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return designContent != null && designContent.getItemList() != null ? designContent.getItemList().size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        // 预览图
        ImageView previewImage;
        // 预览视频
        VideoView previewVideo;
        // 开始播放
        ImageView playButton;
        // 视频加载中
        ProgressBar videoProgress;
        /**
         * Watermark logo over poster previews; tapping it opens the remove-watermark dialog.
         */
        private ImageView watermarkImage;
        /**
         * Free badge, shown only for non-VIP poster designs in preview type 0 while VIP is
         * enabled.
         */
        private FrameLayout freeCorner;
        private TextView personalUseText;

        public ViewHolder(View itemView) {
            super(itemView);

            previewImage = itemView.findViewById(R.id.imgv_preview);
            previewVideo = itemView.findViewById(R.id.custom_videov_preview);
            playButton = itemView.findViewById(R.id.imgv_start_video);
            videoProgress = itemView.findViewById(R.id.prg_ready_video);
            watermarkImage = itemView.findViewById(R.id.imgv_watermark);
            freeCorner = itemView.findViewById(R.id.flayout_free_corner);
            personalUseText = itemView.findViewById(R.id.txt_person_use_only);
        }

        /**
         * Uses the application's top activity rather than the view's context; when that activity
         * is missing or not a FragmentActivity, nothing is shown.
         */
        private void showWatermarkDialog(View v) {
            Activity activity = BaseApplication.getInstance().getTopActivity();
            if (activity != null && activity instanceof FragmentActivity){
                DesignRemoveWatermarkDialog.showRemoveWatermark(((FragmentActivity) activity).getSupportFragmentManager());
            }
        }

        private void applyItem(DesignContentItem designContentItem) {
            // 根据预览区域的宽高计算预览项的宽高
            int ratioWidth = itemView.getWidth();
            int ratioHeight = itemView.getHeight();

            // Fits the item into the page by the smaller scale. For example, a 1080x1920 page and
            // a 2000x1000 item give scaleX 0.54 and scaleY 1.92. The fit then uses 0.54, giving
            // 1080x540 for both the image and the video.
            float ratioContentWidth = designContentItem.getWidth();
            float ratioContentHeight = designContentItem.getHeight();
            float scaleX = ratioWidth / ratioContentWidth;
            float scaleY = ratioHeight / ratioContentHeight;
            float scale = Math.min(scaleX, scaleY);
            int contentWidth = (int)(ratioContentWidth * scale);
            int contentHeight = (int)(ratioContentHeight * scale);

            // 适配预览图的宽高
            ViewGroup.LayoutParams imageLayoutParams = previewImage.getLayoutParams();
            imageLayoutParams.width = contentWidth;
            imageLayoutParams.height = contentHeight;
            previewImage.setLayoutParams(imageLayoutParams);

            // 适配预览视频的宽高
            ViewGroup.LayoutParams videoLayoutParams = previewVideo.getLayoutParams();
            videoLayoutParams.width = contentWidth;
            videoLayoutParams.height = contentHeight;
            previewVideo.setLayoutParams(videoLayoutParams);

            // 适配水印宽高
            ViewGroup.LayoutParams avdLayoutParams = watermarkImage.getLayoutParams();
            // The watermark width is a fraction of the fitted content width, and its height is a
            // fraction of that width. At 1080px content, the large mode gives 334x127 and the
            // normal mode gives 291x125.
            if (DeviceUtil.useLargeWatermark()) {
                float watermarkWidth = contentWidth * 0.31f;
                avdLayoutParams.width = (int) watermarkWidth;
                avdLayoutParams.height = (int)(watermarkWidth * 0.38f);
            } else {
                float watermarkWidth = contentWidth * 0.27f;
                avdLayoutParams.width = (int) watermarkWidth;
                avdLayoutParams.height = (int)(watermarkWidth * 0.43f);
            }
            watermarkImage.setLayoutParams(avdLayoutParams);

            String imageURL = designContentItem.getImagePreviewURL();
            // Only http(s) URLs with a positive fitted size are rewritten to a resized variant;
            // local paths pass through unchanged.
            if (!TextUtils.isEmpty(imageURL) && contentWidth > 0 && contentHeight > 0
                    && (imageURL.startsWith("http") || imageURL.startsWith("https"))) {
                imageURL = UrlUtils.buildResizedImageUrl(imageURL, contentWidth, contentHeight, 90);
            }

            previewImage.setVisibility(View.VISIBLE);
            // 设计类型
            int designType = designContent.getDesignType();
            // Only poster and video designs get further setup; any other type just keeps the image
            // view visible and loads nothing.
            if (DesignContent.DESIGN_TYPE_POSTER == designType) {
                // The badge needs all three conditions: preview type 0, a design that is not VIP,
                // and VIP enabled in the app config.
                if (previewType == 0 && !designContent.isVip() && AppConfigManager.getInstance().isVipEnabled()) {
                    freeCorner.setVisibility(View.VISIBLE);
                } else {
                    freeCorner.setVisibility(View.GONE);
                }
                // 默认隐藏水印
                watermarkImage.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                personalUseText.setVisibility(View.GONE);
                // Clears the poster click listener that an earlier video binding of this recycled
                // holder may have left.
                previewImage.setOnClickListener(null);

                if (!TextUtils.isEmpty(imageURL)) {
                    // 是否需要添加水印
                    MarkerConfig markerConfig = new MarkerConfig(false, ImageUtil.WatermarkMode.NONE_MARKER);
                    if (1 == previewType && !UserCache.getInstance().isVip()) {
                        // A VIP design that has not been bought gets the big marker, but only
                        // while VIP is enabled.
                        if (designContent.isVip() && !designContent.isBuy() && AppConfigManager.getInstance().isVipEnabled()) {
                            markerConfig = new MarkerConfig(true, ImageUtil.WatermarkMode.BIG_MARKER);
                        }
                        // 显示水印logo
                        if ((designContent.isVip() && !designContent.isBuy())
                                || (!designContent.isVip() && !AppConfigManager.getInstance().isRemoveWmkLogoEnabled())) {
                            watermarkImage.setVisibility(View.VISIBLE);
                            watermarkImage.setOnClickListener(v -> showWatermarkDialog(v));
                        }
                    }

                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.placeholder(GlideOptions.placeholderDrawable());
                    // 本地作品直接不缓存
                    if (designContent.isLocal()) {
                        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                    }
                    // The marker config and MarkerTransformation are attached to the request, so
                    // the chosen marker is applied to the loaded bitmap.
                    requestOptions.transform(markerConfig, new MarkerTransformation());

                    // 有图片才加载
                    Glide.with(itemView).load(imageURL)
                            .apply(requestOptions)
                            .into(previewImage);

                }
            } else if (DesignContent.DESIGN_TYPE_VIDEO == designType) {
                // Video items start from the poster and play button, and are toggled by the click
                // listeners below. Image items reset the play button, label and poster listener
                // when a holder is rebound.
                previewVideo.stopPlayback();
                // Each video binding starts from the poster state: the video and progress are
                // hidden and the play button and label are shown.
                previewVideo.setVisibility(View.GONE);
                videoProgress.setVisibility(View.GONE);
                previewImage.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                personalUseText.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(imageURL)) {
                    Glide.with(itemView).load(imageURL)
                            .apply(new RequestOptions())
                            .into(previewImage);
                }
                if (!TextUtils.isEmpty(designContentItem.getVideoURL())) {
                    // The video is played through the URL returned by the application image
                    // cache's getProxyUrl, not the item's raw URL.
                    String videoURL = BaseApplication.getImageCache().getProxyUrl(designContentItem.getVideoURL());
                    previewVideo.setVideoPath(videoURL);
                }

                // Tapping the poster starts playback and shows progress until onPrepared hides it
                // and the poster.
                previewImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playButton.setVisibility(View.GONE);
                        videoProgress.setVisibility(View.VISIBLE);
                        previewVideo.setVisibility(View.VISIBLE);
                        previewVideo.start();
                    }
                });
                previewVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        videoProgress.setVisibility(View.GONE);
                        // INVISIBLE rather than GONE keeps the poster's space in the layout while
                        // the video plays over it.
                        previewImage.setVisibility(View.INVISIBLE);
                    }
                });
                // After playback ends, only the play button returns; the video view stays visible
                // on its last frame.
                previewVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        playButton.setVisibility(View.VISIBLE);
                    }
                });
                // Tapping the video toggles between pause and play, with the play button shown
                // only while paused.
                previewVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (previewVideo.isPlaying()) {
                            previewVideo.pause();
                            playButton.setVisibility(View.VISIBLE);
                        } else {
                            previewVideo.start();
                            playButton.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        /**
         * The post defers applyItem until after layout so the page's width and height are known; a
         * null item is ignored.
         */
        public void bindItem(DesignContentItem contentItem) {
            if (contentItem == null) {
                return;
            }

            itemView.post(() -> applyItem(contentItem));
        }
    }
}
