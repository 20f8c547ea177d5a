/*
 * Lets the user pick a photo filter from a horizontal list and applies it to the photo element
 * being edited. initData builds a fixed list of nine filter models, hands it to the adapter and
 * attaches that adapter to the list. initView sets up the layout, the spacing and the tap
 * handling. A tap on a filter applies that filter's type to the element set through
 * setEditListener. A second tap on the selected filter applies -1 instead.
 */
package com.dalnevel.poster.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevel.poster.R;
import com.dalnevel.poster.adapter.FilterListAdapter;
import com.dalnevel.poster.edit.CanvasPhotoElement;
import com.dalnevel.poster.fragment.common.BaseFragment;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.listener.OnRecyclerViewItemClickListener;
import com.dalnevel.poster.model.FilterListModel;
import com.dalnevel.poster.ui.recyclerView.RecyclerViewItemDecoration;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

public final class EditFilterFragment extends BaseFragment {
    /**
     * Photo element that receives the chosen filter; stays null until setEditListener is called,
     * and taps then only change the item's selected state.
     */
    private CanvasPhotoElement editListener;
    private FilterListAdapter adapter = new FilterListAdapter();
    /**
     * Filter entries in display order; the adapter is given this same list.
     */
    private final ArrayList<FilterListModel> filterModels = new ArrayList();
    private HashMap viewCache;

    /**
     * Static accessor that lets the inner click listener read the outer fragment's edit element.
     */
    public static final CanvasPhotoElement getEditListener(EditFilterFragment fragment) {
        return fragment.editListener;
    }

    /**
     * Static accessor that lets the inner click listener reach the outer fragment's adapter to
     * look up a tapped position.
     */
    public static final FilterListAdapter getAdapter(EditFilterFragment fragment) {
        return fragment.adapter;
    }

    @Override // com.dalnevel.poster.fragment.common.BaseFragment
    public void initData() {
        // Each model gets a name, a VIP flag and a type code; only this first entry has the VIP
        // flag set to 1, and the type codes run from 1 to 9 in list order.
        FilterListModel filterListModelLOMO = new FilterListModel();
        filterListModelLOMO.setName("LOMO");
        filterListModelLOMO.setIsVip(1);
        filterListModelLOMO.setType(1);
        FilterListModel filterListModelMeiFu = new FilterListModel();
        filterListModelMeiFu.setName("美肤");
        filterListModelMeiFu.setIsVip(0);
        filterListModelMeiFu.setType(2);
        FilterListModel filterListModelMeiBai = new FilterListModel();
        filterListModelMeiBai.setName("美白");
        filterListModelMeiBai.setIsVip(0);
        filterListModelMeiBai.setType(3);
        FilterListModel filterListModelCaiQian = new FilterListModel();
        filterListModelCaiQian.setName("彩铅");
        filterListModelCaiQian.setIsVip(0);
        filterListModelCaiQian.setType(4);
        FilterListModel filterListModelFuGu = new FilterListModel();
        filterListModelFuGu.setName("复古");
        filterListModelFuGu.setIsVip(0);
        filterListModelFuGu.setType(5);
        FilterListModel filterListModelRiXi = new FilterListModel();
        filterListModelRiXi.setName("日系小清新");
        filterListModelRiXi.setIsVip(0);
        filterListModelRiXi.setType(6);
        FilterListModel filterListModelSuMiao = new FilterListModel();
        filterListModelSuMiao.setName("素描");
        filterListModelSuMiao.setIsVip(0);
        filterListModelSuMiao.setType(7);
        FilterListModel filterListModelFenFenNvSheng = new FilterListModel();
        filterListModelFenFenNvSheng.setName("粉粉女生");
        filterListModelFenFenNvSheng.setIsVip(0);
        filterListModelFenFenNvSheng.setType(8);
        FilterListModel filterListModelShuiCai = new FilterListModel();
        filterListModelShuiCai.setName("水彩");
        filterListModelShuiCai.setIsVip(0);
        filterListModelShuiCai.setType(9);
        // List position decides the type later read on a tap, so the third entry (index 2) applies
        // type 3.
        this.filterModels.add(filterListModelLOMO);
        this.filterModels.add(filterListModelMeiFu);
        this.filterModels.add(filterListModelMeiBai);
        this.filterModels.add(filterListModelCaiQian);
        this.filterModels.add(filterListModelFuGu);
        this.filterModels.add(filterListModelRiXi);
        this.filterModels.add(filterListModelSuMiao);
        this.filterModels.add(filterListModelFenFenNvSheng);
        this.filterModels.add(filterListModelShuiCai);
        // The adapter is filled before it is attached to the list, so the list shows all nine
        // entries when it first binds.
        this.adapter.setFilters(this.filterModels);
        RecyclerView recyclerFilterList = (RecyclerView) this.mContentView.findViewById(R.id.recyclerFilterList);
        Intrinsics.checkNotNullExpressionValue(recyclerFilterList, "mContentView.recyclerFilterList");
        recyclerFilterList.setAdapter(this.adapter);
    }

    @Override // com.dalnevel.poster.fragment.common.BaseFragment
    public void initView() {
        RecyclerView $receiver$iv = (RecyclerView) this.mContentView.findViewById(R.id.recyclerFilterList);
        Intrinsics.checkNotNullExpressionValue($receiver$iv, "mContentView.recyclerFilterList");
        // Orientation 0 lays the items out horizontally, not reversed.
        $receiver$iv.setLayoutManager(new LinearLayoutManager(this.context, 0, false));
        RecyclerView $receiver$iv2 = (RecyclerView) this.mContentView.findViewById(R.id.recyclerFilterList);
        RecyclerViewItemDecoration itemDecoration = new RecyclerViewItemDecoration();
        // Sets an 8dp gap between items, converted to pixels for the current screen density.
        itemDecoration.setSpacing(DensityUtils.dp2px(8.0f));
        $receiver$iv2.addItemDecoration(itemDecoration);
        RecyclerView recyclerFilterList = (RecyclerView) this.mContentView.findViewById(R.id.recyclerFilterList);
        Intrinsics.checkNotNullExpressionValue(recyclerFilterList, "mContentView.recyclerFilterList");
        // Taps are detected by a touch listener on the same list rather than by click handlers
        // inside the adapter.
        recyclerFilterList.addOnItemTouchListener(new MyOnRecyclerViewItemClickListener(recyclerFilterList));
    }

    /**
     * Must be called with a non-null element, or the null check throws; this element is what later
     * taps send filters to.
     */
    public final void setEditListener(CanvasPhotoElement element) {
        Intrinsics.checkNotNullParameter(element, "element");
        this.editListener = element;
    }

    @Override // com.dalnevel.poster.fragment.common.BaseFragment
    public int getLayoutId() {
        return 2131427446;
    }

    public final class MyOnRecyclerViewItemClickListener extends OnRecyclerViewItemClickListener {
        public MyOnRecyclerViewItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
            Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        }

        @Override // com.dalnevel.poster.listener.OnRecyclerViewItemClickListener
        public void onItemClick(RecyclerView.ViewHolder vh) {
            // Throws if no view holder was passed.
            Intrinsics.checkNotNull(vh);
            int pos = vh.getAdapterPosition();
            if (vh instanceof FilterListAdapter.FilterHolder) {
                FilterListAdapter.FilterHolder mFilterHolder = (FilterListAdapter.FilterHolder) vh;
                if (mFilterHolder.isIconSelected()) {
                    // Tapping the selected filter again removes the filter
                    mFilterHolder.setItemSelected(false);
                    CanvasPhotoElement canvasPhotoElement = EditFilterFragment.getEditListener(EditFilterFragment.this);
                    if (canvasPhotoElement != null) {
                        canvasPhotoElement.applyFilter(-1);
                    }
                    return;
                }
                // Marks the item as selected and falls through so its filter is applied below.
                mFilterHolder.setItemSelected(true);
            }
            // A holder of any other type still gets its filter applied by position, with no
            // selection change.
            int type = EditFilterFragment.getAdapter(EditFilterFragment.this).getFilterModel(pos).getType();
            CanvasPhotoElement canvasPhotoElement2 = EditFilterFragment.getEditListener(EditFilterFragment.this);
            if (canvasPhotoElement2 != null) {
                canvasPhotoElement2.applyFilter(type);
            }
        }
    }

    /**
     * Empties the view map if one exists; it is called when the view is torn down.
     */
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
