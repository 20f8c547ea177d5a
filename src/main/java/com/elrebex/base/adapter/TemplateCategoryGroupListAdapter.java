/*
 * Shows template category groups as collapsible sections, with at most one group expanded: the one
 * at selectedPosition, which starts as the first. Each row holder owns a nested
 * TemplateCategoryListAdapter for that group's categories. The categories are requested from
 * ApiManager the first time a group is bound and kept in categoryMap by group id, so later binds
 * and header clicks reuse them. A header click expands or collapses the row and reports the group
 * with its first cached category. A click inside the nested list reports the group with that
 * category. Both go through OnCategorySelectedListener.
 */
package com.elrebex.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.DesignTemplateCategory;
import com.elrebex.base.model.DesignTemplateCategoryGroup;
import com.elrebex.base.response.BaseListResponse;

import app.network.ApiManager;
import app.network.ResponseSubscriber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateCategoryGroupListAdapter extends RecyclerView.Adapter<TemplateCategoryGroupListAdapter.GroupViewHolder> {
    private List<DesignTemplateCategoryGroup> groups;
    /**
     * Category lists fetched so far, keyed by group id and shared by all holders. The map is
     * created on the first successful reply, so it stays null until then. An empty list marks a
     * group that has no nested categories.
     */
    private Map<Long, List<DesignTemplateCategory>> categoryMap;
    /**
     * Adapter position of the expanded group, where -1 means every group is collapsed. It is a
     * position, not an id, so it keeps pointing at the same index after setGroups swaps the list.
     */
    private int selectedPosition = 0;
    private OnCategorySelectedListener listener;
    /**
     * Chooses the request used to load categories: 3 uses getTemplateCategoryList and every other
     * value uses getTemplateCategories. It is read at bind time, so it must be set before groups
     * are bound for it to apply to the first fetches.
     */
    private int displayMode = 1;

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_category_group, parent, false);
        return new GroupViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        if (null == groups || position >= groups.size()) {
            return;
        }

        DesignTemplateCategoryGroup group = groups.get(position);
        if (null == group) {
            return;
        }

        holder.bind(group);
    }

    @Override
    public int getItemCount() {
        return null == groups ? 0 : groups.size();
    }

    /**
     * Row holder that is also the nested adapter's click listener, so a category click can be
     * paired with the group this holder currently shows.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder implements TemplateCategoryListAdapter.OnTemplateCategoryListener {
        private LinearLayout headLayout;
        private ImageView expandIcon;
        private TextView nameView;
        private RecyclerView categoryList;

        private DesignTemplateCategoryGroup group;
        private TemplateCategoryListAdapter categoryAdapter;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);

            //标题栏
            headLayout = itemView.findViewById(R.id.llayout_head);
            expandIcon = itemView.findViewById(R.id.imgv_expand);
            nameView = itemView.findViewById(R.id.txt_name);

            //列表显示
            categoryList = itemView.findViewById(R.id.recyv_category_list);
            categoryList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.VERTICAL, false));
            // Each holder creates its nested adapter once, here; rebinding only swaps that
            // adapter's data.
            categoryAdapter = new TemplateCategoryListAdapter();
            categoryAdapter.setOnTemplateCategoryListener(this);

            categoryList.setAdapter(categoryAdapter);
        }

        @Override
        public void onCategoryClick(DesignTemplateCategory category) {
            // The group is null until the first bind, so category clicks before that are dropped.
            if (null == listener || null == group || null == category) {
                return;
            }

            listener.onCategorySelected(group, category);
        }

        public void bind(DesignTemplateCategoryGroup group) {
            if (null == group) {
                return;
            }

            this.group = group;
            //区分是否展开或者缩放

            int pos = getAdapterPosition();
            // Expansion is decided by position, so with the default selectedPosition of 0 the
            // first row opens expanded and the rest stay collapsed.
            boolean isExpand = pos == selectedPosition;

            itemView.setBackgroundResource(isExpand ? R.drawable.bg_template_tag_selected : R.drawable.bg_template_tag_normal);
            nameView.setText(group.name);
            categoryList.setVisibility(isExpand ? View.VISIBLE : View.GONE);

                //如果已经获取标签列表
                if (null != categoryMap && categoryMap.containsKey(group.templateCategoryGroupId)) {
                    List<DesignTemplateCategory> templateTagList = categoryMap.get(group.templateCategoryGroupId);
                    // The expand icon shows only for an expanded group that has at least one
                    // category; a cached empty list leaves it invisible.
                    expandIcon.setVisibility((templateTagList.size() > 0) && isExpand ? View.VISIBLE : View.INVISIBLE);

                    if (null != categoryAdapter) {
                        categoryAdapter.setCategories(templateTagList);
                        // Every bind resets the nested selection to the first category, so
                        // collapsing and reopening a group marks its first entry again.
                        categoryAdapter.setSelectedPosition(0);
                    }
                } else {
                    //获取标签列表
                    ResponseSubscriber<BaseListResponse<DesignTemplateCategory>> subscriber = new ResponseSubscriber<BaseListResponse<DesignTemplateCategory>>() {
                        @Override
                        public void onResponse(BaseListResponse<DesignTemplateCategory> response) {
                            if (null == response || !response.isSucceed()) {
                                return;
                            }

                            if (null == response.getResultList() || null == response.getResultList().getList()) {
                                return;
                            }

                            List<DesignTemplateCategory> templateTagList = response.getResultList().getList();
                            if (null == templateTagList) {
                                return;
                            }

                            //如果列表只有一个标签就将当前标签当做组标签
                            if (1 == templateTagList.size()) {
                                // The group object itself is rewritten: it takes the single
                                // category's templateTagId as its id, along with its imgUrl and
                                // its name. The emptied list is then cached under that new id, so
                                // later binds hit the cache and show no nested list and no expand
                                // icon.
                                group.templateCategoryGroupId = templateTagList.get(0).templateTagId;
                                group.imgUrl = templateTagList.get(0).imgUrl;
                                group.searchName = templateTagList.get(0).name;
                                templateTagList.clear();
                            }

                            if (null == categoryMap) {
                                categoryMap = new HashMap<>();
                            }

                            categoryMap.put(group.templateCategoryGroupId, templateTagList);
                            // If the holder was rebound to another group meanwhile, the reply is
                            // only cached.
                            if (GroupViewHolder.this.group != group) {
                                return;
                            }
                            expandIcon.setVisibility((templateTagList.size() > 0) && isExpand ? View.VISIBLE : View.INVISIBLE);
                            if (null != categoryAdapter) {
                                categoryAdapter.setCategories(templateTagList);
                                categoryAdapter.setSelectedPosition(0);
                            }
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }

                        // Both callbacks only forward to the base subscriber, so a failed fetch
                        // leaves the group uncached and it is requested again on its next bind.
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    };

                    //按显示模式选择接口
                    if (3 == displayMode) {
                        ApiManager.getInstance().getTemplateCategoryList(group.templateCategoryGroupId, 1, 30).subscribe(subscriber);
                    } else {
                        ApiManager.getInstance().getTemplateCategories(group.templateCategoryGroupId, 1, 30).subscribe(subscriber);
                    }
                }

            // The header listener is replaced on every bind and reads the adapter position at
            // click time, not the position seen at bind.
            headLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int oldPosition = selectedPosition;
                    int pos = getAdapterPosition();

                    //折叠以前展开的
                    if (pos == oldPosition) {
                        // Clicking the expanded header collapses it, leaving no group expanded.
                        // Otherwise, with group 2 open and group 5 clicked, selectedPosition
                        // becomes 5 and rows 2 and 5 are both redrawn so the old one collapses.
                        selectedPosition = -1;
                        notifyItemChanged(pos);
                    } else {
                        //展开当前的折叠以前展开的
                        selectedPosition = pos;
                        notifyItemChanged(oldPosition);
                        notifyItemChanged(pos);
                    }

                    if (null != categoryAdapter) {
                        // The nested selection is dropped before the rows rebind; binding a cached
                        // group then marks position 0 again.
                        categoryAdapter.clearSelection();
                    }

                    if (-1 != selectedPosition) {
                        // The listener hears of an expansion only when the group's categories are
                        // already cached; with nothing fetched yet, no callback is made. A cached
                        // empty list reports the group with a null category.
                        if (null != categoryMap && categoryMap.containsKey(group.templateCategoryGroupId)) {
                            List<DesignTemplateCategory> tagList = categoryMap.get(GroupViewHolder.this.group.templateCategoryGroupId);
                            if (null != listener) {
                                //监听回调显示第一个标签模版
                                if (null == tagList || tagList.isEmpty()) {
                                    listener.onCategorySelected(GroupViewHolder.this.group, null);
                                } else {
                                    listener.onCategorySelected(GroupViewHolder.this.group, tagList.get(0));
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * A null list is ignored and the previous groups stay. Otherwise the list is kept by reference
     * and every row is redrawn, while selectedPosition and the category cache are left as they
     * were.
     */
    public void setGroups(List<DesignTemplateCategoryGroup> groups) {
        if (null == groups) {
            return;
        }
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(DesignTemplateCategoryGroup group, DesignTemplateCategory category);
    }

    public void setOnTemplateCategoryGroupListener(OnCategorySelectedListener listener) {
        this.listener = listener;
    }
}
