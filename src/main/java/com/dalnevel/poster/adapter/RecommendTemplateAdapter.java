/*
 * Shows template previews in a list, sizing each row to its template's aspect ratio at the row's
 * measured width and loading the preview image with Glide.
 */
package com.dalnevel.poster.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.dalnevel.poster.R;
import com.elrebex.base.response.TemplateModel;

import java.util.ArrayList;
import java.util.List;

public final class RecommendTemplateAdapter extends RecyclerView.Adapter<RecommendTemplateAdapter.RecommendTemplateViewHolder> {
    /**
     * Filled by setItems, which copies the caller's list.
     */
    private final ArrayList<TemplateModel.ListBean> items = new ArrayList<>();

    /**
     * Replaces all items and redraws every row.
     */
    public final void setItems(List<? extends TemplateModel.ListBean> data) {
        this.items.clear();
        this.items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecommendTemplateViewHolder recommendTemplateViewHolder, int position) {
        recommendTemplateViewHolder.bindTemplate(this.items.get(position));
    }

    @Override
    public RecommendTemplateViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new RecommendTemplateViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_select_photo_list, viewGroup, false));
    }

    /**
     * Keeps no view references; each bind looks up the image view again.
     */
    public final class RecommendTemplateViewHolder extends RecyclerView.ViewHolder {

        public RecommendTemplateViewHolder(View view) {
            super(view);
        }

        public final void bindTemplate(final TemplateModel.ListBean listBean) {
            // Posted so the item view has been measured before its width is read
            this.itemView.post(new Runnable() {
                @Override
                public final void run() {
                    float width = ((float) RecommendTemplateViewHolder.this.itemView.getWidth()) * 1.0f;
                    float itemViewWidth = (float) listBean.getItemViewWidth();
                    ViewGroup.LayoutParams layoutParams = RecommendTemplateViewHolder.this.itemView.getLayoutParams();
                    // Keeps the template's aspect ratio: a 500 px wide row for a 1000×1500
                    // template gets 1500 × (500 / 1000) = 750 px.
                    layoutParams.height = (int) (((float) listBean.getItemViewHeight()) * (width / itemViewWidth));
                    RecommendTemplateViewHolder.this.itemView.setLayoutParams(layoutParams);
                    // The preview is center-cropped into the row's ivPreview image view.
                    RequestBuilder<Drawable> request = Glide.with(RecommendTemplateViewHolder.this.itemView).load(listBean.getImgUrl()).apply(new RequestOptions().centerCrop());
                    request.into((ImageView) RecommendTemplateViewHolder.this.itemView.findViewById(R.id.ivPreview));
                }
            });
        }
    }
}
