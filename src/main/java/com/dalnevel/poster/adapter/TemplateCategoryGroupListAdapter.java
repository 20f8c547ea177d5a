/*
 * Shows template category groups as expandable rows, each holding its own vertical list of
 * categories. Only the group at selectedPosition is expanded; tapping a header collapses it or
 * moves the selection, then rebinds the affected rows. Categories are requested from ApiClient per
 * group id until a successful reply is stored in a map shared by all holders, and later binds
 * reuse that map. A category tap in a nested list reaches the holder, which adds its group before
 * calling the outer listener; tapping the header at position 0 reports that group with a null
 * category.
 */
package com.dalnevel.poster.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevel.poster.api.ApiClient;
import com.dalnevel.poster.api.ResponseSubscriber;
import com.dalnevel.poster.model.DesignTemplateCategory;
import com.dalnevel.poster.model.DesignTemplateCategoryGroup;
import com.dalnevel.poster.response.BaseListResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** 模板分组 adapter */
public class TemplateCategoryGroupListAdapter
    extends RecyclerView.Adapter<TemplateCategoryGroupListAdapter.TemplateCategoryGroupViewHolder> {
  /** 模板分组监听 */
  public interface OnTemplateCategoryGroupListener {
    /**
     * 类别选中
     *
     * @param group 分组
     * @param category 类别
     */
    void onCategorySelected(DesignTemplateCategoryGroup group, DesignTemplateCategory category);
  }

  /** 数据源 */
  private List<DesignTemplateCategoryGroup> groups;
  /** 分组选中位置 */
  private int selectedPosition = 0;

  @NonNull
  @Override
  public TemplateCategoryGroupViewHolder onCreateViewHolder(
      @NonNull ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext())
            .inflate(2131427521, parent, false);
    return new TemplateCategoryGroupViewHolder(view);
  }

  @Override
  public void onBindViewHolder(
      @NonNull TemplateCategoryGroupViewHolder holder, int position) {
    // Out-of-range positions and null entries are skipped, so the holder keeps showing whatever it
    // was last bound to.
    if (groups != null && position < groups.size()) {
      DesignTemplateCategoryGroup group = groups.get(position);
      if (group != null) {
        holder.bind(group);
      }
    }
  }

  @Override
  public int getItemCount() {
    return groups == null ? 0 : groups.size();
  }

  /**
   * 设置分组
   *
   * @param groups 分组列表
   */
  public void setGroups(List<DesignTemplateCategoryGroup> groups) {
    // A null list is ignored and the previous groups stay. A non-null list is kept by reference,
    // not copied.
    if (groups == null) {
      return;
    }

    this.groups = groups;
    notifyDataSetChanged();
  }

  /** 类别缓存 */
  private Map<Long, List<DesignTemplateCategory>> categoryCache;
  /** 外部监听 */
  private OnTemplateCategoryGroupListener listener;

  /**
   * 设置外部监听
   *
   * @param listener 监听
   */
  public void setOnTemplateCategoryGroupListener(OnTemplateCategoryGroupListener listener) {
    this.listener = listener;
  }

  /** ViewHolder */
  class TemplateCategoryGroupViewHolder extends RecyclerView.ViewHolder
      implements TemplateCategoryListAdapter.OnTemplateCategoryListener {
    /** 内容 */
    private LinearLayout container;
    /** 图标 */
    private ImageView icon;
    /** 名称 */
    private TextView title;
    /** 数据列表 */
    private RecyclerView recyclerView;
    /** 类别 adapter */
    private TemplateCategoryListAdapter categoryAdapter;
    /** 分组 */
    private DesignTemplateCategoryGroup group;

    public TemplateCategoryGroupViewHolder(@NonNull View itemView) {
      super(itemView);
      // Views are looked up once here. Each holder gets its own TemplateCategoryListAdapter, which
      // reports category taps back to this holder.
      container = itemView.findViewById(2131231430);
      icon = itemView.findViewById(2131231221);
      title = itemView.findViewById(2131232018);
      recyclerView = itemView.findViewById(2131231580);
      recyclerView.setLayoutManager(
          new LinearLayoutManager(itemView.getContext(), RecyclerView.VERTICAL, false));
      categoryAdapter = new TemplateCategoryListAdapter();
      categoryAdapter.setOnTemplateCategoryListener(this);
      recyclerView.setAdapter(categoryAdapter);
    }

    @Override
    public void onCategorySelected(DesignTemplateCategory category) {
      // A null category, or a holder not yet bound, drops the event; otherwise the outer listener
      // gets the group this holder currently shows.
      if (listener != null && group != null && category != null) {
        listener.onCategorySelected(group, category);
      }
    }

    /**
     * 数据绑定
     *
     * @param group 分组
     */
    public void bind(DesignTemplateCategoryGroup group) {
      if (group == null) {
        return;
      }

      // When a recycled holder switches to a different group, the nested selection is cleared and
      // redrawn, so a category highlighted in the old group does not stay highlighted. The first
      // bind skips this because this.group is still null.
      if (this.group != null
          && !Objects.equals(this.group.templateCategoryGroupId, group.templateCategoryGroupId)
          && categoryAdapter != null) {
        categoryAdapter.clearSelection();
        categoryAdapter.notifyDataSetChanged();
      }
      this.group = group;
      // Expanded state comes only from selectedPosition: the matching row gets the selected
      // background and shows its nested list, and every other row is collapsed.
      int position = getAdapterPosition();
      itemView.setBackgroundResource(position == selectedPosition ?
          2131165395 :
          2131165394);
      title.setText(group.name);
      // The icon shows only on the expanded row and never on row 0. With selection 2 it shows on
      // row 2; with selection 0 it shows nowhere.
      icon.setVisibility(position == 0 || position != selectedPosition ? View.INVISIBLE : View.VISIBLE);
      recyclerView.setVisibility(position == selectedPosition ?
          View.VISIBLE : View.GONE);

      // A cached list fills the nested adapter with no request. The cache stays null until the
      // first successful reply.
      if (categoryCache != null
          && categoryCache.containsKey(group.templateCategoryGroupId)) {
        List<DesignTemplateCategory> categories =
            categoryCache.get(group.templateCategoryGroupId);
        if (categoryAdapter != null && categories != null) {
          categoryAdapter.setCategories(categories);
        }
      } else {
        // Every request passes the same fixed 1 and 30. Errors, unsuccessful replies and replies
        // with no list cache nothing, so the next bind of this group asks again.
        ApiClient.getInstance()
            .getTemplateCategoryList(group.templateCategoryGroupId, 1, 30)
            .v(new ResponseSubscriber<BaseListResponse<DesignTemplateCategory>>() {
              @Override
              public void onResponse(BaseListResponse<DesignTemplateCategory> response) {
                if (response != null && response.isSucceed() && response.getResultList() != null) {
                  List<DesignTemplateCategory> categories =
                      response.getResultList().getList();
                  if (categories == null) {
                    return;
                  }

                  // Created on the first successful reply and shared by every holder of this
                  // adapter.
                  if (categoryCache == null) {
                    categoryCache = new HashMap<>();
                  }
                  // The callback uses the group captured by this bind. If the holder is rebound
                  // before the reply arrives, the reply is only cached.
                  categoryCache.put(group.templateCategoryGroupId, categories);
                  DesignTemplateCategoryGroup current = TemplateCategoryGroupViewHolder.this.group;
                  if (categoryAdapter != null && current != null
                      && Objects.equals(current.templateCategoryGroupId, group.templateCategoryGroupId)) {
                    categoryAdapter.setCategories(categories);
                  }
                }
              }

              @Override
              public void onCompleted() {
                super.onCompleted();
              }

              @Override
              public void onError(Throwable throwable) {
                super.onError(throwable);
              }
            });
      }

      container.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Tapping the expanded header collapses it by setting the selection to -1. Tapping
          // another header moves the selection and rebinds both rows; for example, selection 2 and
          // a tap on row 4 give selection 4, with rows 2 and 4 redrawn.
          int oldSelected = selectedPosition;
          int selected = getAdapterPosition();
          if (selected == oldSelected) {
            selectedPosition = -1;
            notifyItemChanged(selected);
          } else {
            selectedPosition = selected;
            notifyItemChanged(oldSelected);
            notifyItemChanged(selectedPosition);
          }
          if (categoryAdapter != null) {
            // Only the stored index is cleared here. The nested rows show the change once a rebind
            // reaches setCategories, which redraws the whole nested list.
            categoryAdapter.clearSelection();
          }

          // Row 0 reports its group with a null category whether the tap expanded or collapsed it.
          // Other headers report nothing until a category is tapped.
          if (selected == 0) {
            if (listener != null) {
              listener.onCategorySelected(TemplateCategoryGroupViewHolder.this.group, null);
            }
          }
        }
      });
    }
  }
}
