/*
 * Shows banner images, each row being a bare ImageView built in code rather than inflated from a
 * layout. The margins and corner radius are set through setters: margins are read only when a
 * holder is created, and the radius is read on each bind. Images load through Glide with the
 * application context, and taps go to the listener after a one-second debounce kept separately by
 * each holder.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.model.BannerContent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import app.BaseApplication;

import java.util.List;

public class BannerListAdapter extends RecyclerView.Adapter<BannerListAdapter.BannerViewHolder> {
    private List<BannerContent> banners;
    /**
     * Corner radius in pixels for RoundedCorners; 0 or less loads the image without rounding.
     */
    private int cornerRadius = 0;
    private OnBannerClickListener clickListener;

    /**
     * Margins are applied in onCreateViewHolder, so setMargins affects only rows created after it
     * is called.
     */
    private int marginLeft = 0;
    private int marginTop = 0;
    private int marginRight = 0;
    private int marginBottom = 0;

    class BannerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Time of the last tap on this row. It starts at 0, so the first tap is always far more
         * than a second later and gets through.
         */
        private long lastClickTime;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(BannerContent banner) {
            if (banner == null) {
                return;
            }

            // With no image URL no load starts, and a recycled view keeps whatever image it last
            // showed.
            if (!TextUtils.isEmpty(banner.imgUrl)) {
                if (cornerRadius > 0) {
                    // CenterCrop runs before RoundedCorners so the corners are cut on the cropped
                    // image and the rounding stays visible at the view's edges.
                    Glide.with(BaseApplication.getInstance())
                            .load(banner.imgUrl)
                            .transform(new CenterCrop(), new RoundedCorners(cornerRadius))
                            .into((ImageView) itemView);
                } else {
                    Glide.with(BaseApplication.getInstance())
                            .load(banner.imgUrl)
                            .into((ImageView) itemView);
                }
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The time is stored even when the tap is dropped, so a burst of taps keeps
                    // being blocked: taps at 5000 ms and 5600 ms give a gap of 600, and the second
                    // is ignored.
                    long currentTime = System.currentTimeMillis();
                    float deltaTime = currentTime - lastClickTime;
                    lastClickTime = currentTime;

                    // 防止重复点击
                    if (deltaTime < 1000) {
                        return;
                    }

                    if (clickListener != null) {
                        clickListener.onBannerClick(banner);
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
        if (banners == null || position >= banners.size()) {
            return;
        }

        BannerContent banner = banners.get(position);
        if (banner != null) {
            holder.bind(banner);
        }
    }

    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder's itemView is this ImageView itself, which is why bind can cast itemView to
        // ImageView.
        ImageView imageView = new ImageView(parent.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new BannerViewHolder(imageView);
    }

    public void setBanners(List<BannerContent> banners) {
        // The caller's list is kept by reference, so later changes to it show up only after
        // another notify call.
        this.banners = banners;
        notifyDataSetChanged();
    }

    public void setMargins(int left, int top, int right, int bottom) {
        this.marginLeft = left;
        this.marginTop = top;
        this.marginRight = right;
        this.marginBottom = bottom;
    }

    @Override
    public int getItemCount() {
        return banners == null ? 0 : banners.size();
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public interface OnBannerClickListener {
        public void onBannerClick(BannerContent banner);
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.clickListener = listener;
    }
}
