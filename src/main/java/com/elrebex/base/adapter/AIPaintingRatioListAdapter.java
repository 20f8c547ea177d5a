/*
 * Lists aspect-ratio choices with one entry highlighted, tracked by selectedPosition.
 * selectedPosition starts at 0 and setRatios resets it to 0. insertRatio and removeRatio shift it
 * so the highlight stays on the same entry when items before it are added or removed. A tap on an
 * unhighlighted row moves the highlight through setSelectedPosition and then reports the entry to
 * the listener. A tap on the highlighted row does nothing.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.AIPaintingRatioDetail;

import java.util.ArrayList;
import java.util.List;

public class AIPaintingRatioListAdapter extends RecyclerView.Adapter<AIPaintingRatioListAdapter.RatioViewHolder> {
    /**
     * Index of the highlighted entry. While the list is empty it is 0, which points past the end.
     */
    private int selectedPosition = 0;

    private List<AIPaintingRatioDetail> ratios;

    private OnAIPaintingRatioClickListener clickListener;

    public AIPaintingRatioDetail getRatio(int position) {
        if(position < 0 || position >= ratios.size()) {
            return null;
        }
        return ratios.get(position);
    }

    /**
     * Returns false and changes nothing when the entry is null or an entry with the same id is
     * already present. Ids are compared with ==.
     */
    public boolean insertRatio(int position, AIPaintingRatioDetail ratioDetail) {
        if(ratioDetail == null) {
            return false;
        }

        if(ratios == null) {
            ratios = new ArrayList<>();
        }

        // 保证不重复插入
        boolean isUnique = true;
        for(AIPaintingRatioDetail detail : ratios) {
            if(detail.id == ratioDetail.id) {
                isUnique = false;
                break;
            }
        }
        if(!isUnique) {
            return false;
        }

        // An insert at or before the highlight pushes it down one: with 2 selected, an insert at 1
        // gives 3. On an empty list it stays 0, so the first inserted entry becomes highlighted.
        if(!ratios.isEmpty() && position <= selectedPosition) {
            selectedPosition++;
        }
        ratios.add(position, ratioDetail);
        notifyDataSetChanged();
        return true;
    }

    @Override
    public void onBindViewHolder(@NonNull RatioViewHolder holder, int position) {
        if(ratios == null || position >= ratios.size()) {
            return;
        }
        AIPaintingRatioDetail ratio = ratios.get(position);
        if(ratio == null) {
            return;
        }
        holder.bind(ratio);
    }

    @NonNull
    @Override
    public RatioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_painting_ratio, parent, false);
        return new RatioViewHolder(itemView);
    }

    /**
     * Linear scan that returns the first index with a matching id, or -1. The list must already
     * have been set.
     */
    public int findPositionById(int id) {
        for(int i = 0 ; i < ratios.size() ; i++) {
            AIPaintingRatioDetail detail = ratios.get(i);
            if(id == detail.id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A removal before the highlight pulls it up one: with 3 selected, removing 1 gives 2.
     * Removing the highlighted entry itself leaves the index unchanged, so the entry that slides
     * into that slot takes the highlight.
     */
    public void removeRatio(int position) {
        if(ratios == null || position >= ratios.size()) {
            return;
        }
        if(position < selectedPosition) {
            selectedPosition--;
        }
        ratios.remove(position);
        notifyDataSetChanged();
    }

    public void setRatios (List<AIPaintingRatioDetail> ratios) {
        if(this.ratios == null) {
            this.ratios = new ArrayList<>();
        }
        this.ratios.clear();
        if(ratios != null) {
            this.ratios.addAll(ratios);
        }
        this.selectedPosition = 0;
        notifyDataSetChanged();
    }

    /**
     * Redraws only the old and new rows instead of the whole list. Out-of-range positions are
     * ignored. Calling it with the current position still notifies that row twice.
     */
    public void setSelectedPosition(int position) {
        if(position < 0 || position >= ratios.size()) {
            return;
        }
        int oldSelectedPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(oldSelectedPosition);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return ratios == null ? 0 : ratios.size();
    }

    public void setOnAIPaintingRatioClickListener (OnAIPaintingRatioClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class RatioViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout iconLayout;
        private ImageView iconView;
        private TextView nameView;

        public RatioViewHolder(@NonNull View itemView) {
            super(itemView);
            iconLayout = itemView.findViewById(R.id.flayout_icon);
            iconView = itemView.findViewById(R.id.imgv_icon);
            nameView = itemView.findViewById(R.id.txt_name);
        }

        public void bind(AIPaintingRatioDetail detail) {
            if(detail == null) {
                return;
            }
            if(detail.icon != null) {
                iconView.setImageBitmap(detail.icon);
            } else {
                iconView.setImageBitmap(null);
            }
            if(!TextUtils.isEmpty(detail.name)) {
                nameView.setText(detail.name);
            } else {
                nameView.setText("");
            }
            // Highlight is decided from the holder's adapter position at bind time. This is why
            // setSelectedPosition's two notifyItemChanged calls are enough to move it on screen.
            if(selectedPosition == getAdapterPosition()) {
                iconLayout.setSelected(true);
            }else {
                iconLayout.setSelected(false);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at tap time, so rows shifted by insertRatio or removeRatio
                    // report their current index.
                    int position = getAdapterPosition();
                    if(selectedPosition == position) {
                        return;
                    }

                    setSelectedPosition(position);
                    if(clickListener != null) {
                        clickListener.onRatioClick(detail);
                    }
                }
            });
        }
    }

    public interface OnAIPaintingRatioClickListener {
        void onRatioClick(AIPaintingRatioDetail ratio);
    }
}
