/*
 * Lists personal membership price plans, one of them selected. setItems copies the plans into the
 * adapter's own list and resets the selection to the first row. bind shows the name, the price
 * with a larger ¥ sign, the first description, and a second description inside a tag; the
 * selection decides the backgrounds and the tag text colour. A click on another row moves
 * selectedPosition, rebinds the old and new rows and reports the plan to the listener.
 */
package com.dalnevel.poster.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevel.poster.DesignApplication;
import com.dalnevel.poster.R;
import com.dalnevel.poster.util.screen.DisplayUtils;
import com.dalnevel.poster.model.VipComboContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人会员价格列表适配器
 */
public class VipPersonalPriceListAdapter extends RecyclerView.Adapter<VipPersonalPriceListAdapter.PersonalPriceViewHolder> {

    /**
     * Null until the first setItems call; getItemCount then reports zero.
     */
    private List<VipComboContent> items;
    private PersonalPriceClickListener listener;
    /**
     * Starts at 0, so the first plan appears selected before any click.
     */
    private int selectedPosition = 0;

    @NonNull
    @Override
    public PersonalPriceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_personal_price, parent, false);
        return new PersonalPriceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PersonalPriceViewHolder holder, int position) {
        // Out-of-range positions and null entries are skipped, leaving the holder unbound.
        if (items != null && position < items.size()) {
            VipComboContent content = items.get(position);
            if (content != null) {
                holder.bind(content);
            }
        }
    }

    /**
     * The list is created once and reused; the argument is copied, and null leaves the adapter
     * empty.
     */
    public void setItems(List<VipComboContent> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        // The selection is reset to the first row whenever the plans change.
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnPriceClickListener(PersonalPriceClickListener listener) {
        this.listener = listener;
    }

    class PersonalPriceViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout container;
        private TextView nameView;
        private TextView priceView;
        private TextView descr1View;
        private LinearLayout tagLayout;
        private TextView descr2View;

        public PersonalPriceViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container_layout);
            nameView = view.findViewById(R.id.vip_name_txt);
            priceView = view.findViewById(R.id.vip_price_txt);
            descr1View = view.findViewById(R.id.vip_descr1_txt);
            tagLayout = view.findViewById(R.id.vip_tag_layout);
            descr2View = view.findViewById(R.id.vip_tag_descr2_txt);
        }

        private CharSequence formatPrice(String price) {
            // Only the exact string "0" shows the plain text "免费"; any other value, even "0.00",
            // is prefixed with ¥.
            if (TextUtils.equals(price, "0")) {
                return "免费";
            }
            // For example, "199" becomes "¥199", and the span below covers only index 0 to 1,
            // which is the ¥ sign.
            String txt = String.format("¥%s", price);
            SpannableString spannableString = new SpannableString(txt);
            //设置人民币符号字体大小，17sp
            spannableString.setSpan(
                    new AbsoluteSizeSpan(DisplayUtils.sp2px(DesignApplication.getContext(), 17)),
                    0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        public void bind(VipComboContent content) {
            if (content == null) {
                return;
            }
            // An empty name or price leaves the view's existing text untouched.
            if (!TextUtils.isEmpty(content.name)) {
                nameView.setText(content.name);
            }
            if (!TextUtils.isEmpty(content.price)) {
                priceView.setText(formatPrice(content.price));
            }
            if (!TextUtils.isEmpty(content.descr1)) {
                descr1View.setVisibility(View.VISIBLE);
                descr1View.setText(content.descr1);
            } else {
                descr1View.setVisibility(View.GONE);
            }
            // The second description controls the visibility of its own view only; the tag layout
            // around it keeps whatever visibility the layout gives it.
            if (!TextUtils.isEmpty(content.descr2)) {
                descr2View.setVisibility(View.VISIBLE);
                descr2View.setText(content.descr2);
            } else {
                descr2View.setVisibility(View.GONE);
            }
            // The live adapter position is checked against the shared selection, so rows rebound
            // by notifyItemChanged show the current choice.
            if (selectedPosition == getAdapterPosition()) {
                container.setBackgroundResource(R.drawable.shape_vip_price_item_selected_bg);
                tagLayout.setBackgroundResource(R.drawable.shape_vip_price_tag_selected_bg);
                descr2View.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                container.setBackgroundResource(R.drawable.shape_vip_price_item_bg);
                tagLayout.setBackgroundResource(R.drawable.shape_vip_price_tag_bg);
                descr2View.setTextColor(Color.parseColor("#D3AB55"));
            }

            // The listener is recreated on each bind and captures this plan, which is then handed
            // to onPriceClick.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = getAdapterPosition();
                    // A click on the already selected row returns early, with no rebind and no
                    // callback.
                    if (selectedPosition == index) {
                        return;
                    }
                    int preIndex = selectedPosition;
                    selectedPosition = index;
                    // Both the old and new rows are rebound before the listener is told, so the
                    // list already shows the new selection.
                    notifyItemChanged(preIndex);
                    notifyItemChanged(index);
                    if (listener != null) {
                        listener.onPriceClick(content);
                    }
                }
            });

        }
    }

    /**
     * 点击价格项回调
     */
    public interface PersonalPriceClickListener {
        /**
         * Receives the plan of the row that just became selected; it is never called for a
         * repeated tap on the same row.
         */
        void onPriceClick(VipComboContent content);
    }

}
