/*
 * Shows the preview pages of one design as full-size cells, sized to keep each page's aspect
 * ratio. Each page is drawn either as a still image or as a playable video, depending on the
 * design's type. setPreviewContent stores a mode and the design together, and every holder reads
 * both fields when it renders. Binding posts the render so that the cell's laid-out size is known.
 * For image designs, the mode, the design's VIP and purchase flags and the user's VIP status
 * decide which watermark Glide draws. For video designs, the cover image starts a VideoView that
 * plays through a proxy URL.
 */
package com.dalnevel.poster.adapter;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalnevel.poster.DesignApplication;
import com.dalnevel.poster.R;
import com.dalnevel.poster.image.CornerTransform;
import com.dalnevel.poster.image.ImageOptions;
import com.dalnevel.poster.image.WatermarkTransform;
import com.dalnevel.poster.config.AppConfig;
import com.dalnevel.poster.utils.BitmapUtils.BitmapMarker;
import com.dalnevel.poster.utils.UrlConfig;
import com.dalnevel.poster.model.DesignContent;
import com.dalnevel.poster.model.DesignContentItem;
import com.dalnevel.poster.user.UserCache;

public class DesignPreviewListAdapter extends RecyclerView.Adapter<DesignPreviewListAdapter.PreviewHolder> {

    /**
     * The design whose item list supplies the rows. Its type, VIP flag and purchase flag are read
     * when a posted render runs, not when the row was bound, so replacing the design also changes
     * renders that are still queued.
     */
    private DesignContent content;
    /**
     * The render code tests only the values 0 and 1. Mode 0 may show the VIP mark, and mode 1 may
     * add a watermark. Any other value gets neither.
     */
    private int previewMode;

    @Override
    public void onBindViewHolder(@NonNull PreviewHolder holder, int position) {
        // A position at or past the list size is ignored, and so is a null item. In both cases the
        // holder keeps whatever it showed before.
        if (null != content && null != content.getItemList() && content.getItemList().size() > position) {
            DesignContentItem item = content.getItemList().get(position);
            if (null == item) {
                return;
            }
            holder.bind(item);
        }
    }

    @NonNull
    @Override
    public PreviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so the layout's own root size is dropped. The
        // next line replaces it with MATCH_PARENT in both directions, so each cell asks to fill
        // the list.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vip_preview_holder, null, false);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new PreviewHolder(root);
    }

    /**
     * Mode and content both change how every row renders, so they are set together and all rows
     * are rebound.
     */
    public void setPreviewContent(int mode, DesignContent content) {
        previewMode = mode;
        this.content = content;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (null != content && null != content.getItemList()) {
            return content.getItemList().size();
        }

        return 0;
    }

    /**
     * Holds the cover image, the video player and their overlays for one page. The same views
     * serve both the image branch and the video branch.
     */
    class PreviewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private VideoView videoView;
        private ImageView vipMark;
        private ImageView playButton;
        private ProgressBar progressBar;
        private TextView captionView;

        public PreviewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.thumbnail);
            videoView = itemView.findViewById(R.id.video_view);
            playButton = itemView.findViewById(R.id.play_button);
            progressBar = itemView.findViewById(R.id.progressBar);
            vipMark = itemView.findViewById(R.id.vip_mark);
            captionView = itemView.findViewById(R.id.caption);
        }

        /**
         * Fits the item inside the cell and sizes the image and video views to that box. It then
         * builds a resized image URL and branches on design type 1 (image) or 2 (video). Any other
         * type gets only the sizing and no image load.
         */
        private void renderItem(DesignContentItem item) {
            int maxWidth = itemView.getWidth();
            int maxHeight = itemView.getHeight();

            // The smaller of the two ratios keeps the whole page visible. Example: a 1080x1920
            // cell and a 2000x1000 item give min(0.54, 1.92) = 0.54, so the box is 1080x540.
            float scale = Math.min((float) maxWidth / item.getWidth(), (float) maxHeight / item.getHeight());
            // The int casts truncate, so the box can come out one pixel smaller than the exact
            // scaled size.
            int width = (int) (item.getWidth() * scale);
            int height = (int) (item.getHeight() * scale);

            // 动态设置 width
            ViewGroup.LayoutParams params = coverImage.getLayoutParams();
            params.width = width;
            params.height = height;
            coverImage.setLayoutParams(params);
            ViewGroup.LayoutParams videoParams = videoView.getLayoutParams();
            videoParams.width = width;
            videoParams.height = height;
            videoView.setLayoutParams(videoParams);

            String url = item.getImagePreviewURL();
            if (!TextUtils.isEmpty(url)) {
                // A resized URL is requested only when both box sides are positive. Otherwise the
                // preview URL is loaded unchanged.
                if (width > 0 && height > 0) {
                    url = UrlConfig.getResizedUrl(url, width, height, 90);
                }
            }

            // The type comes from the design, not from the item, so every row of one design takes
            // the same branch.
            int type = content.getDesignType();
            if (1 == type) {
                // The mark shows only in mode 0, for a design not flagged VIP, while the VIP
                // feature is enabled in the app config.
                if (previewMode == 0 && !content.isVip() && AppConfig.getInstance().isVipEnabled()) {
                    vipMark.setVisibility(View.VISIBLE);
                } else {
                    vipMark.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(url)) {
                    // The default is no watermark. Mode 1 with a non-VIP user changes it as
                    // follows: a VIP design that was not bought gets the big marker if VIP is
                    // enabled and the small one otherwise. A non-VIP design gets the small marker.
                    // A bought VIP design stays unmarked.
                    WatermarkTransform watermarkTransform = new WatermarkTransform(false, BitmapMarker.NONE_MARKER);
                    if (1 == previewMode && !UserCache.getInstance().isVip()) {
                        if (content.isVip()) {
                            // 只有非 VIP 用户需要加上水印
                            if (!content.isBuy()) {
                                watermarkTransform = new WatermarkTransform(true,
                                        AppConfig.getInstance().isVipEnabled() ? BitmapMarker.BIG_MARKER : BitmapMarker.SMALL_MARKER);
                            }
                        } else {
                            watermarkTransform = new WatermarkTransform(true, BitmapMarker.SMALL_MARKER);
                        }
                    }
                    RequestOptions options = new RequestOptions();
                    options.placeholder(ImageOptions.getPlaceholder());
                    // The watermark transform runs before the corner rounding.
                    options.transform(watermarkTransform, new CornerTransform());
                    Glide.with(itemView).load(url).apply(options).into(coverImage);
                }
            } else if (2 == type) {
                // Resets video state that may be left over from an earlier bind of this recycled
                // holder. Playback stops, the player is hidden, and the cover and play button come
                // back.
                videoView.stopPlayback();
                videoView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                coverImage.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                captionView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(url)) {
                    RequestOptions options = new RequestOptions();
                    // The video cover loads without the placeholder or transforms that the image
                    // branch uses.
                    Glide.with(itemView).load(url).apply(options).into(coverImage);
                }
                if (!TextUtils.isEmpty(item.getVideoURL())) {
                    // The player is given the URL returned by the application's proxy, not the
                    // item's own video URL.
                    String proxyUrl = DesignApplication.getProxy().getProxyUrl(item.getVideoURL());
                    videoView.setVideoPath(proxyUrl);
                }
                // Tapping the cover shows the player and progress bar and starts playback.
                // onPrepared then hides the progress bar and makes the cover INVISIBLE, which
                // keeps its space in the layout.
                coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.start();
                    }
                });
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        progressBar.setVisibility(View.GONE);
                        coverImage.setVisibility(View.INVISIBLE);
                    }
                });
                // When playback ends, only the play button comes back; the player stays visible
                // over the cover.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playButton.setVisibility(View.VISIBLE);
                    }
                });
                // Tapping the running video toggles between pause and resume and shows or hides
                // the play button to match.
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                            playButton.setVisibility(View.VISIBLE);
                        } else {
                            videoView.start();
                            playButton.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }


        /**
         * Each bind queues its own render. Posted runnables run in order, so a holder that is
         * rebound twice renders the later item last.
         */
        public void bind(DesignContentItem item) {
            if (null == item) {
                return;
            }
            // 如果直接访问 width 和 height，可能会为0
            itemView.post(() -> {
                renderItem(item);
            });
        }
    }
}
