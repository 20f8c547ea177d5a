/*
 * Shows the categories of one template group as a list with at most one selected row. The
 * selection is an index into the list, where -1 means none. A tap moves it, rebinds the old and
 * new rows and tells the listener. clearSelection only resets the index, so the caller must
 * trigger a redraw, as the group adapter does through notifyDataSetChanged or setCategories.
 */
package com.dalnevel.poster.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevel.poster.model.DesignTemplateCategory;

import java.util.List;

/** 模板分类 adapter */
public class TemplateCategoryListAdapter
    extends RecyclerView.Adapter<TemplateCategoryListAdapter.CategoryViewHolder> {
  /** 模板分类选择监听 */
  public interface OnTemplateCategoryListener {
    /**
     * 类别选中
     *
     * @param category 类别
     */
    void onCategorySelected(DesignTemplateCategory category);
  }

  /** 数据源 */
  private List<DesignTemplateCategory> categories;
  /** 当前选中分类位置 */
  private int selectedPosition = -1;

  @NonNull
  @Override
  public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext())
            .inflate(2131427520, parent, false);
    return new CategoryViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
    // Positions past the list and null entries leave the holder as it was.
    if (categories != null && position < categories.size()) {
      DesignTemplateCategory category = categories.get(position);
      if (category != null) {
        holder.bind(category);
      }
    }
  }

  @Override
  public int getItemCount() {
    return categories == null ? 0 : categories.size();
  }

  /**
   * 设置分类
   *
   * @param categories 分类
   */
  public void setCategories(List<DesignTemplateCategory> categories) {
    // Null keeps the current list. A new list is stored by reference and every row is redrawn, but
    // the selected index is not reset.
    if (categories == null) {
      return;
    }

    this.categories = categories;
    notifyDataSetChanged();
  }

  /** 外部监听 */
  private OnTemplateCategoryListener listener;

  /**
   * 设置外部监听
   *
   * @param listener 监听
   */
  public void setOnTemplateCategoryListener(OnTemplateCategoryListener listener) {
    this.listener = listener;
  }

  /** 清空选中 */
  public void clearSelection() {
    // No notify call here, so rows keep showing the old indicator until something rebinds them.
    selectedPosition = -1;
  }

  /** ViewHolder */
  class CategoryViewHolder extends RecyclerView.ViewHolder {
    /** 名称 */
    private TextView nameText;
    /** 选中标识 */
    private View selectedIndicator;

    public CategoryViewHolder(@NonNull View itemView) {
      super(itemView);
      nameText = itemView.findViewById(2131232018);
      selectedIndicator = itemView.findViewById(2131232223);
    }

    /**
     * 数据绑定
     *
     * @param category 分类
     */
    public void bind(final DesignTemplateCategory category) {
      if (category == null) {
        return;
      }

      nameText.setText(category.name);
      // The indicator follows the position, not the category object.
      selectedIndicator.setVisibility(getAdapterPosition() == selectedPosition ?
          View.VISIBLE : View.GONE);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int selected = getAdapterPosition();
          // Tapping the selected row again does nothing, so the user cannot turn a selection off;
          // only clearSelection removes it.
          if (selected == selectedPosition) {
            return;
          }

          int preSelectedPosition = selectedPosition;
          selectedPosition = selected;
          // Both rows are rebound so the indicator moves. On the first tap the previous index is
          // -1.
          notifyItemChanged(preSelectedPosition);
          notifyItemChanged(selectedPosition);
          if (listener != null) {
            // category is the one captured by this bind, which matches the row's item as long as
            // the list has not changed since.
            listener.onCategorySelected(category);
          }
        }
      });
    }
  }
}
