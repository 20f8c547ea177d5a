/*
 * Shows filter presets as a strip of named thumbnails, each icon taken from a fixed drawable table
 * by the model's type. Selection goes through one static view reference shared by every instance.
 * setItemSelected un-highlights the stored icon, sets this row's icon flag, stores that icon and
 * pads it by 6dp when selected. bind resets each icon to unselected with no padding, so a
 * highlight lasts only until its row is bound again.
 */
package com.dalnevel.poster.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalnevel.poster.R;
import com.dalnevel.poster.j.ImageOptions;
import com.dalnevel.poster.l.DensityUtils;
import com.dalnevel.poster.model.FilterListModel;

import e.x.d.DefaultConstructorMarker;
import e.x.d.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterHolder> {

    /**
     * Ten drawables indexed by the model's type, so bind needs a type from 0 to 9.
     */
    private final Integer[] filterIcons;
    private final ArrayList<FilterListModel> filterListModels;
    public static final FilterListAdapter.FilterCompanion Companion = new FilterListAdapter.FilterCompanion((DefaultConstructorMarker)null);
    /**
     * Static, so it is shared by every adapter instance; it holds the ImageView last passed
     * through setItemSelected.
     */
    private static View selectedView;

    public final FilterListModel getFilterModel(int position) {
        Object item = this.filterListModels.get(position);
        Intrinsics.d(item, "filterListModel[position]");
        return (FilterListModel)item;
    }

    @Override
    public void onBindViewHolder(FilterListAdapter.FilterHolder p0, int position) {
        Intrinsics.e(p0, "holder");
        Object item = this.filterListModels.get(position);
        Intrinsics.d(item, "filterListModel[p1]");
        p0.bind((FilterListModel)item);
    }

    @Override
    public FilterListAdapter.FilterHolder onCreateViewHolder(ViewGroup p0, int position) {
        Intrinsics.e(p0, "p0");
        View contentView = LayoutInflater.from(p0.getContext()).inflate(R.layout.view_edit_filter_list_item, p0, false);
        Intrinsics.d(contentView, "contentView");
        return new FilterListAdapter.FilterHolder(contentView);
    }

    @Override
    public int getItemCount() {
        return this.filterListModels.size();
    }

    /**
     * Copies the given models into the adapter's own list and rebinds every row.
     */
    public final void setFilters(List<? extends FilterListModel> data) {
        Intrinsics.e(data, "data");
        this.filterListModels.clear();
        this.filterListModels.addAll(data);
        this.notifyDataSetChanged();
    }

    public FilterListAdapter() {
        this.filterIcons = new Integer[]{R.drawable.ic_edit_filter_normal, R.drawable.ic_edit_filter_good_feeling, R.drawable.ic_edit_filter_dabao, R.drawable.ic_edit_filter_quanzhan, R.drawable.ic_edit_filter_qianyi, R.drawable.ic_edit_filter_chuxiao, R.drawable.ic_edit_filter_qipao, R.drawable.ic_edit_filter_fugu, R.drawable.ic_edit_filter_burs, R.drawable.ic_edit_filter_guanli};
        this.filterListModels = new ArrayList();
    }

    public static final View getSelectedView() {
        return selectedView;
    }

    public static final void setSelectedView(View view) {
        selectedView = view;
    }

    /**
     * Static accessor the inner holder uses to read the icon table.
     */
    public static final  Integer[] access$getFilterIcons$p(FilterListAdapter adapter) {
        return adapter.filterIcons;
    }

    public final class FilterHolder extends RecyclerView.ViewHolder {

        public final void bind(FilterListModel model) {
            Intrinsics.e(model, "model");
            // Views are looked up by id on each call rather than kept in the holder.
            TextView textView = (TextView)this.rootView.findViewById(R.id.tvFilterName);
            Intrinsics.d(textView, "mItemView.tvFilterName");
            textView.setText((CharSequence)model.getName());
            // Example: a model of type 2 gets the third drawable in the table.
            int filterIcon = FilterListAdapter.access$getFilterIcons$p( FilterListAdapter.this)[model.getType()];
            // The icon is loaded with 3dp rounded corners.
            Glide.with(this.rootView).load(Integer.valueOf(filterIcon)).apply(ImageOptions.roundedCorners(DensityUtils.dp2px(3.0F))).into((ImageView)this.rootView.findViewById(R.id.ivFilterImage));
            ImageView boundImage = (ImageView)this.rootView.findViewById(R.id.ivFilterImage);
            // Reset here so a reused holder does not carry an earlier row's selected look.
            boundImage.setSelected(false);
            boundImage.setPadding(0, 0, 0, 0);
        }

        public final boolean isIconSelected() {
            ImageView imageView = (ImageView)this.rootView.findViewById(R.id.ivFilterImage);
            Intrinsics.d(imageView, "mItemView.ivFilterImage");
            return imageView.isSelected();
        }

        /**
         * Un-highlights and un-pads the stored icon first, then sets this icon's flag to
         * isSelected and stores it even when isSelected is false. The flag is read back: if true
         * the icon gets 6dp on each side, e.g. a 48dp icon draws its image within 36dp; if false
         * the padding stays 0.
         */
        public final void setItemSelected(boolean isSelected) {
            if (selectedView != null) {
                selectedView.setSelected(false);
            }

            if (selectedView != null) {
                selectedView.setPadding(0, 0 ,0 ,0);
            }

            ImageView filterImage = (ImageView)this.rootView.findViewById(R.id.ivFilterImage);
            Intrinsics.d(filterImage, "mItemView.ivFilterImage");
            filterImage.setSelected(isSelected);
            selectedView = (ImageView)this.rootView.findViewById(R.id.ivFilterImage);
            ImageView imageView = (ImageView)this.rootView.findViewById(R.id.ivFilterImage);
            Intrinsics.d(imageView, "mItemView.ivFilterImage");
            if (imageView.isSelected()) {
                    int padding = DensityUtils.dp2px(6.0F);
                if (selectedView != null) {
                    selectedView.setPadding(padding, padding, padding, padding);
                }
            } else {

                if (selectedView != null) {
                    selectedView.setPadding(0, 0 ,0 ,0);
                }
            }

        }


        /**
         * The item view given to the constructor, used for every view lookup.
         */
        private final View rootView;

        public FilterHolder(View mItemView) {
            super(mItemView);
            Intrinsics.e(mItemView, "mItemView");
            this.rootView = mItemView;
        }
    }

    /**
     * Forwards get and set calls to the adapter's static selected-view accessors.
     */
    public static final class FilterCompanion {

        private FilterCompanion() {
        }

        public final View getSelectedView() {
            return FilterListAdapter.getSelectedView();
        }

        public final void setSelectedView(View view) {
            FilterListAdapter.setSelectedView(view);
        }

        public FilterCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
