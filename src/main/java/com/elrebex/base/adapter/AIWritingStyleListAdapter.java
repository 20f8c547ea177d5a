/*
 * Shows a list of writing-style names with exactly one highlighted entry, tracked by the index
 * selectedPosition. A tap moves the highlight by redrawing only the old and new rows and then
 * reports the style string to the listener. setStyles replaces the list and always resets the
 * highlight to the first item.
 */
package com.elrebex.base.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;

import java.util.ArrayList;
import java.util.List;

public class AIWritingStyleListAdapter extends RecyclerView.Adapter<AIWritingStyleListAdapter.AIWritingStyleViewHolder> {
    private List<String> styles;
    /**
     * Index of the highlighted row; it starts at 0, so the first style shows as selected before
     * any tap.
     */
    private int selectedPosition = 0;
    private OnAIWritingStyleClickListener clickListener;

    public interface OnAIWritingStyleClickListener {
        public void onStyleClick(String style);
    }

    class AIWritingStyleViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public AIWritingStyleViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.txt_style_name);
        }

        public void bind(String style) {
            if (TextUtils.isEmpty(style)) {
                return;
            }

            nameView.setText(style);

            // The holder's current adapter position is compared with the shared index, so the
            // highlight follows the row's position rather than the style text.
            if (selectedPosition == getAdapterPosition()) {
                itemView.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_5);
                nameView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                itemView.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_13);
                nameView.setTextColor(Color.parseColor("#333333"));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();

                    // Tapping the row that is already highlighted does nothing, and the listener
                    // is not called again.
                    if (selectedPosition == adapterPosition) {
                        return;
                    }

                    // The old index is kept so both rows are redrawn: after selecting row 3 while
                    // row 0 was highlighted, rows 0 and 3 rebind and the other rows stay
                    // untouched.
                    int lastSelectedPosition = selectedPosition;
                    selectedPosition = adapterPosition;
                    notifyItemChanged(lastSelectedPosition);
                    notifyItemChanged(adapterPosition);

                    if (clickListener != null) {
                        clickListener.onStyleClick(style);
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AIWritingStyleViewHolder holder, int position) {
        if (styles == null || position >= styles.size()) {
            return;
        }

        String style = styles.get(position);
        // Empty or null names are never bound, and bind checks the same condition again itself.
        if (!TextUtils.isEmpty(style)) {
            holder.bind(style);
        }
    }

    @NonNull
    @Override
    public AIWritingStyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_writing_style, parent, false);
        return new AIWritingStyleViewHolder(itemView);
    }

    public void setStyles(List<String> styles) {
        if (this.styles == null) {
            this.styles = new ArrayList<>();
        }

        this.styles.clear();
        if (styles != null) {
            this.styles.addAll(styles);
        }
        // New data always puts the highlight back on index 0, even if the previously chosen style
        // is still in the list.
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return styles == null ? 0 : styles.size();
    }

    public void setOnAIWritingStyleClickListener(OnAIWritingStyleClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
