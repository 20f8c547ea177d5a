/*
 * Shows one group's categories as a vertical list with a single marked row. selectedPosition names
 * that row, and each bound row shows its selectedView only when its position matches. A click on
 * an unmarked row moves the mark, redraws the old and new rows, and reports the category to the
 * OnTemplateCategoryListener; clicking the marked row again does nothing. The owner replaces the
 * data with setCategories and drives the mark with setSelectedPosition and clearSelection.
 */
package com.elrebex.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.DesignTemplateCategory;

import java.util.List;

public class TemplateCategoryListAdapter extends RecyclerView.Adapter<TemplateCategoryListAdapter.CategoryViewHolder> {
    private List<DesignTemplateCategory> categories;
    private OnTemplateCategoryListener listener;
    /**
     * -1 means no row is marked.
     */
    private int selectedPosition = -1;

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_category, parent, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        if (null == categories || position >= categories.size()) {
            return;
        }

        DesignTemplateCategory category = categories.get(position);
        if (null == category) {
            return;
        }

        holder.bind(category);
    }

    @Override
    public int getItemCount() {
        return null == categories ? 0 : categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder{
        private TextView nameView;
        private View selectedView;
        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_name);
            selectedView = itemView.findViewById(R.id.view_selected);
        }

        public void bind(DesignTemplateCategory category) {
            if (null == category) {
                return;
            }

            nameView.setText(category.name);
            selectedView.setVisibility(getAdapterPosition() == selectedPosition ? View.VISIBLE : View.GONE);

            // The listener is replaced on every bind; it captures this bind's category but reads
            // the position at click time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos == selectedPosition) {
                        return;
                    }

                    // For example, moving the mark from row 0 to row 3 redraws rows 0 and 3 before
                    // the listener is told.
                    int oldPosition = selectedPosition;
                    selectedPosition = pos;
                    notifyItemChanged(oldPosition);
                    notifyItemChanged(selectedPosition);

                    if (null != listener) {
                        listener.onCategoryClick(category);
                    }
                }
            });
        }
    }

    /**
     * Null is ignored. Otherwise the list is kept by reference and every row is redrawn, while
     * selectedPosition is left as it was.
     */
    public void setCategories(List<DesignTemplateCategory> categories) {
        if (null == categories) {
            return;
        }

        this.categories = categories;
        notifyDataSetChanged();
    }

    /**
     * Redraws both the previously marked row and the new one, so only one row shows the mark.
     */
    public void setSelectedPosition(int pos) {
        int oldPosition = selectedPosition;
        selectedPosition = pos;
        notifyItemChanged(oldPosition);
        notifyItemChanged(selectedPosition);
    }

    /**
     * Only resets the field without redrawing, so a marked row loses its mark the next time it is
     * bound.
     */
    public void clearSelection() {
        selectedPosition = -1;
    }

    public interface OnTemplateCategoryListener {
        void onCategoryClick(DesignTemplateCategory category);
    }

    public void setOnTemplateCategoryListener(OnTemplateCategoryListener listener) {
        this.listener = listener;
    }
}
