/*
 * Shows painting jobs as cells whose size comes from a shared width and each job's aspect ratio.
 * Each cell shows a loading animation, a result image with an optional select toggle, or a failure
 * layout, depending on its status. setDetails copies the caller's list into an adapter-owned list.
 * updateDetail later rewrites one entry's fields in place and redraws only that row. A tap on a
 * cell goes to the registered listener with the position current at tap time. A tap on the select
 * icon flips the entry's isSelected flag directly and does not call the listener.
 */
package com.elrebex.base.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.AIPaintingMakeDetail;

import java.util.ArrayList;
import java.util.List;

public class AIPaintingMakeListAdapter extends RecyclerView.Adapter<AIPaintingMakeListAdapter.MakeViewHolder> {
    /**
     * Used by bind() as the item width in pixels; setItemWidth stores that width.
     */
    private int itemWidth = 0;

    /**
     * Adapter-owned copy of the entries. It stays null until setDetails is first called, so until
     * then getItemCount reports 0 and getDetails returns null.
     */
    private List<AIPaintingMakeDetail> details;

    private OnAIPaintingMakeClickListener clickListener;

    @Override
    public void onBindViewHolder(@NonNull MakeViewHolder holder, int position) {
        // Skips a bind for a position the list no longer holds, for example after setDetails
        // passed a shorter list.
        if(details == null || position >= details.size()) {
            return;
        }
        AIPaintingMakeDetail detail = details.get(position);
        if(detail == null) {
            return;
        }
        holder.bind(detail);
    }

    @NonNull
    @Override
    public MakeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_painting_make, parent, false);
        return new MakeViewHolder(itemView);
    }

    public void setItemWidth(int width) {
        this.itemWidth = width;
        notifyDataSetChanged();
    }

    /**
     * Refills the same list instance instead of replacing it, so a list obtained earlier from
     * getDetails sees the new contents. Passing null empties the adapter.
     */
    public void setDetails (List<AIPaintingMakeDetail> details) {
        if(this.details == null) {
            this.details = new ArrayList<>();
        }
        this.details.clear();
        if(details != null) {
            this.details.addAll(details);
        }
        notifyDataSetChanged();
    }

    /**
     * Overwrites all five result fields together, so callers must pass the current values for any
     * field they do not mean to change. Out-of-range positions, and calls made before setDetails,
     * are ignored.
     */
    public void updateDetail(int position, int status, Bitmap resultBitmap, String resultUrl, boolean unsafeResult, boolean selectedResult) {
        if(details == null || position < 0 || position >= details.size()) {
            return;
        }
        AIPaintingMakeDetail detail = details.get(position);
        detail.status = status;
        detail.resultBitmap = resultBitmap;
        detail.resultUrl = resultUrl;
        detail.isUnsafeResult = unsafeResult;
        detail.isSelected = selectedResult;

        notifyItemChanged(position);
    }

    /**
     * Returns the live list, not a copy. Edits made through it are not announced to the
     * RecyclerView until a notify call.
     */
    public List<AIPaintingMakeDetail> getDetails () {
        return details;
    }

    @Override
    public int getItemCount() {
        return details == null ? 0 : details.size();
    }

    public void setOnAIPaintingMakeClickListener (OnAIPaintingMakeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class MakeViewHolder extends RecyclerView.ViewHolder {
        private ImageView loadingView;
        private ImageView resultView;
        private LinearLayout failedLayout;
        private ImageView selectView;

        /**
         * Animation from this holder's most recent processing bind, kept so that a later succeeded
         * or failed bind can stop it.
         */
        private AnimationDrawable loadingDrawable;

        public MakeViewHolder(@NonNull View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.imgv_loading);
            resultView = itemView.findViewById(R.id.imgv_result);
            failedLayout = itemView.findViewById(R.id.llayout_failed);
            selectView = itemView.findViewById(R.id.imgv_select);
        }

        public void bind(AIPaintingMakeDetail detail) {
            if(detail == null) {
                return;
            }
            // Height is width divided by aspect, so a width of 300 with aspect 0.75 gives 400.
            // itemWidth stays 0 until setItemWidth is called.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = (int) (layoutParams.width / detail.aspect);
            itemView.setLayoutParams(layoutParams);

            // A status that matches none of the three constants changes no visibility, so the
            // recycled view keeps whatever state it last showed.
            if(AIPaintingMakeDetail.MAKE_STATUS_PROCESSING == detail.status) {
                // 正在制作
                loadingView.setVisibility(View.VISIBLE);
                resultView.setVisibility(View.GONE);
                failedLayout.setVisibility(View.GONE);
                selectView.setVisibility(View.GONE);

                // Fetches the loading animation and starts it on each processing bind. The
                // reference replaces any earlier one held by this holder.
                loadingDrawable = (AnimationDrawable) itemView.getResources().getDrawable(R.drawable.animation_drawable_loading);
                loadingView.setImageDrawable(loadingDrawable);
                loadingDrawable.start();
            } else if(AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == detail.status) {
                // 制作成功
                if(loadingDrawable != null) {
                    loadingDrawable.stop();
                }
                loadingView.setVisibility(View.GONE);
                resultView.setVisibility(View.VISIBLE);
                failedLayout.setVisibility(View.GONE);
                if(detail.resultBitmap != null) {
                    resultView.setImageBitmap(detail.resultBitmap);
                }
                // The select toggle shows only when the list has more than one entry and this
                // result is not flagged unsafe. A single entry or an unsafe result hides it.
                if (details.size() > 1 && !detail.isUnsafeResult) {
                    selectView.setVisibility(View.VISIBLE);
                    selectView.setSelected(detail.isSelected);
                }else {
                    selectView.setVisibility(View.GONE);
                }
            } else if(AIPaintingMakeDetail.MAKE_STATUS_FAILED == detail.status) {
                // 制作失败
                if(loadingDrawable != null) {
                    loadingDrawable.stop();
                }
                loadingView.setVisibility(View.GONE);
                resultView.setVisibility(View.GONE);
                failedLayout.setVisibility(View.VISIBLE);
                selectView.setVisibility(View.GONE);
            }

            // Listeners are recreated on each bind so they capture this entry. getAdapterPosition
            // is read at tap time, so the reported position reflects any moves since binding.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null) {
                        clickListener.onDetailClick(getAdapterPosition(), detail);
                    }
                }
            });

            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only succeeded entries can be toggled. The flag is flipped on the shared
                    // entry object, so the next updateDetail call for this row overwrites it with
                    // its selectedResult argument.
                    if(detail.status != AIPaintingMakeDetail.MAKE_STATUS_SUCCEED) {
                        return;
                    }
                    detail.isSelected = !detail.isSelected;
                    selectView.setSelected(detail.isSelected);
                }
            });
        }
    }

    public interface OnAIPaintingMakeClickListener {
        void onDetailClick(int position, AIPaintingMakeDetail detail);
    }
}
