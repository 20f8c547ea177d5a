/*
 * Shows a list of avatar preview images, each optionally paired with a smaller origin image in a
 * card, and reports taps to a listener. setPreviews stores the list without notifying, so it has
 * to be called before the adapter is attached or be followed by a notify, while setImageSize
 * notifies at once. onBindViewHolder drops out-of-range positions and null entries, then
 * ViewHolder.bind sizes the preview, loads both images through Glide or a drawable and installs
 * the click handler with the bound position.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.AIAvatarPreview;
import com.elrebex.base.util.DisplayUtils;
import com.elrebex.base.util.UrlUtils;
import com.bumptech.glide.Glide;

import app.image.GlideOptions;

import java.util.List;

public class AIAvatarPreviewListAdapter extends RecyclerView.Adapter<AIAvatarPreviewListAdapter.ViewHolder> {
    private List<AIAvatarPreview> previews;
    private OnPreviewClickListener clickListener;
    /**
     * Side length in pixels for every preview image; 0 or less makes bind fall back to 164dp, and
     * the record list sets 70dp.
     */
    private int imageSize = 0;

    @Override
    public void onBindViewHolder(@NonNull AIAvatarPreviewListAdapter.ViewHolder holder, int position) {
        if (previews == null || position >= previews.size()) {
            return;
        }
        AIAvatarPreview aiAvatarPreview = previews.get(position);
        if (aiAvatarPreview == null) {
            return;
        }
        holder.bind(position, aiAvatarPreview);
    }

    @NonNull
    @Override
    public AIAvatarPreviewListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_avatar_preview, null, false);
        return new AIAvatarPreviewListAdapter.ViewHolder(view);
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list reference and does not call notifyDataSetChanged; the record list
     * calls this before setAdapter, so the first layout pass already sees the data.
     */
    public void setPreviews(List<AIAvatarPreview> previews) {
        this.previews = previews;
    }

    @Override
    public int getItemCount() {
        return previews == null ? 0 : previews.size();
    }

    public void setOnAIAvatarClickListener(OnPreviewClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnPreviewClickListener {
        void onPreviewClick(int position, AIAvatarPreview avatarPreview);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private CardView originCard;
        private ImageView originImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imgv_preview);
            originCard = itemView.findViewById(R.id.cardv_origin);
            originImage = itemView.findViewById(R.id.imgv_origin);
        }

        public void bind(int position, AIAvatarPreview aiAvatarPreview) {
            if (aiAvatarPreview == null) {
                return;
            }
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Width and height get the same value, so previews are square: imageSize when
            // positive, otherwise 164dp converted to pixels.
            layoutParams.width = imageSize > 0 ? imageSize : DisplayUtils.dpToPx(164.0f);
            layoutParams.height = imageSize > 0 ? imageSize : DisplayUtils.dpToPx(164.0f);
            imageView.setLayoutParams(layoutParams);
            if (!TextUtils.isEmpty(aiAvatarPreview.previewURL)) {
                String url = aiAvatarPreview.previewURL;
                // Only strings starting with http are rewritten into a 512x512, quality-90 resized
                // URL; anything else, such as a local path, goes to Glide as it is.
                if (url.startsWith("http") || url.startsWith("https")) {
                    url = UrlUtils.buildResizedImageUrl(aiAvatarPreview.previewURL, 512, 512, 90);
                }
                Glide.with(itemView).load(url)
                        .into(imageView);
            } else if (aiAvatarPreview.previewDrawable != null) {
                imageView.setImageDrawable(aiAvatarPreview.previewDrawable);
            }

            // The origin card is hidden only when both originURL and originDrawable are absent;
            // otherwise the URL wins over the drawable, as for the preview, and both paths apply
            // the shared GlideOptions request options.
            if (TextUtils.isEmpty(aiAvatarPreview.originURL) && aiAvatarPreview.originDrawable == null) {
                originCard.setVisibility(View.GONE);
            } else {
                originCard.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(aiAvatarPreview.originURL)) {
                    String url = aiAvatarPreview.originURL;
                    if (url.startsWith("http") || url.startsWith("https")) {
                        url = UrlUtils.buildResizedImageUrl(aiAvatarPreview.originURL, 512, 512, 90);
                    }
                    Glide.with(itemView).load(url)
                            .apply(GlideOptions.requestOptions())
                            .into(originImage);
                } else if (aiAvatarPreview.originDrawable != null) {
                    Glide.with(itemView).load(aiAvatarPreview.originDrawable)
                            .apply(GlideOptions.requestOptions())
                            .into(originImage);
                }
            }
            // The listener field is read at click time, so a listener set after binding still
            // receives taps, and the position reported is the one passed to bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onPreviewClick(position, aiAvatarPreview);
                    }
                }
            });
        }
    }
}
