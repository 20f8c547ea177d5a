/*
 * Shows banner images in a RecyclerView and reports taps to an optional OnBannerClickListener.
 * Each row is an ImageView built in code with the adapter's current margins. bind loads the
 * banner's imgUrl into that view through Glide, with rounded corners when the radius is above
 * zero. Taps on a row that come less than one second apart are dropped.
 */
package com.dalnevel.poster.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dalnevel.poster.DesignApplication;
import com.dalnevel.poster.model.BannerContent;

import java.util.List;

public class BannerListAdapter extends RecyclerView.Adapter<BannerListAdapter.BannerViewHolder> {

    /**
     * Held by reference, not copied: setBanners stores the caller's list itself.
     */
    private List<BannerContent> banners;
    private OnBannerClickListener listener;
    /**
     * Corner radius in pixels for RoundedCorners; zero or less means loading without a transform.
     */
    private int cornerRadius = 0;
    private int marginLeft = 0;
    private int marginTop = 0;
    private int marginRight = 0;
    private int marginBottom = 0;

    class BannerViewHolder extends RecyclerView.ViewHolder {

        /**
         * Time of this holder's last tap in milliseconds. It starts at zero, so the first tap
         * always passes the one-second check.
         */
        private long lastClickTime;

        public BannerViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(final BannerContent content) {
            if(content == null) return;
            if(!TextUtils.isEmpty(content.imgUrl)) {
                if(cornerRadius > 0) {
                    // CenterCrop runs before RoundedCorners, so the corners are cut from the
                    // cropped image that fills the view.
                    Glide.with(DesignApplication.getAppContext()).load(content.imgUrl)
                        .transform(new CenterCrop(), new RoundedCorners(cornerRadius))
                        .into((ImageView) itemView);
                } else {
                    Glide.with(DesignApplication.getAppContext()).load(content.imgUrl).into((ImageView) itemView);
                }
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    float offset = now - lastClickTime;
                    // lastClickTime is updated even for dropped taps, so steady tapping keeps
                    // being ignored. For taps at 0, 500 and 1200 ms only the first passes, because
                    // the third comes just 700 ms after the second.
                    lastClickTime = now;
                    if(offset < 1000) return;
                    if(listener != null) {
                        listener.onBannerClick(content);
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BannerListAdapter.BannerViewHolder holder, int position) {
        if(banners != null && position < banners.size()) {
            BannerContent content = banners.get(position);
            if(content != null) {
                holder.bind(content);
            }
        }
    }

    @NonNull
    @Override
    public BannerListAdapter.BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        Context context = parent.getContext();
        ImageView itemView = new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Margins are read when a holder is created, so setMargins only affects holders made after
        // it is called.
        lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        itemView.setLayoutParams(lp);
        itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new BannerViewHolder(itemView);
    }

    public void setBanners(List<BannerContent> banners) {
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

    /**
     * The radius is read in bind, so a new value applies to rows as they are next bound.
     */
    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    public interface OnBannerClickListener {
        void onBannerClick(BannerContent content);
    }
}
