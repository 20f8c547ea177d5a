/*
 * Lists purchasable plans as selectable price rows, keeps exactly one row highlighted, and hands
 * the chosen plan to a listener. setItems copies the given list into an adapter-owned list and
 * resets the selection to the first row, and setSelectedPosition and the row click handler move it
 * afterwards. The two update methods patch one plan's price once it is known, clear its discount
 * price, let the model recompute its currency fields and refresh only that row.
 * PriceViewHolder.bind reads the shared selectedPosition to set the row's selected state and to
 * show or hide the secondary description.
 */
package com.elrebex.base.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.VipComboContent;

import app.BaseApplication;
import com.elrebex.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class AIAvatarPriceListAdapter extends RecyclerView.Adapter<AIAvatarPriceListAdapter.PriceViewHolder> {
    private List<VipComboContent> items;
    private OnPriceClickListener clickListener;
    /**
     * Index of the highlighted row; starts at 0 and every setItems call resets it to 0.
     */
    private int selectedPosition = 0;

    @Override
    public void onBindViewHolder(@NonNull AIAvatarPriceListAdapter.PriceViewHolder holder, int position) {
        if (items == null || position >= items.size()) {
            return;
        }
        VipComboContent vipComboContent = items.get(position);
        if (vipComboContent == null) {
            return;
        }
        holder.bind(vipComboContent);
    }

    @NonNull
    @Override
    public AIAvatarPriceListAdapter.PriceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_avatar_price, parent, false);
        return new AIAvatarPriceListAdapter.PriceViewHolder(view);
    }

    public void setItems(List<VipComboContent> items) {
        // The internal list is created once and then reused, so later changes to the caller's list
        // do not reach the adapter; a null argument leaves it empty.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        if (items == null) {
            return;
        }
        // Out-of-range indexes, including negative ones, are ignored and the current selection
        // stays.
        if (selectedPosition >= 0 && selectedPosition < items.size()) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    /**
     * Matches on googleProductId and stops at the first hit, so with duplicate ids only the
     * earliest plan changes; an empty price string leaves everything as it was.
     */
    public void updatePriceByProductId(String productId, String price) {
        if (items == null || TextUtils.isEmpty(price)) {
            return;
        }
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(productId, items.get(i).googleProductId)) {
                position = i;
                VipComboContent comboContent = items.get(i);
                comboContent.price = price;
                comboContent.discountPrice = "";
                comboContent.updatePriceCurrencyAndValue();
                break;
            }
        }
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    /**
     * 根据id修改套餐价格
     */
    public void updatePriceById(long id, String price) {
        // Like the product-id variant, this recomputes currency and value, so
        // priceCurrency stays in line with the new price string.
        if (items == null || TextUtils.isEmpty(price)) {
            return;
        }
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            // Same flow as updatePriceByProductId, keyed on the numeric id instead of the product
            // id.
            if (id == items.get(i).id) {
                position = i;
                VipComboContent comboContent = items.get(i);
                comboContent.price = price;
                comboContent.discountPrice = "";
                comboContent.updatePriceCurrencyAndValue();
                break;
            }
        }
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnAIAvatarPriceClickListener(OnPriceClickListener listener) {
        this.clickListener = listener;
    }

    class PriceViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout contentLayout;
        private TextView titleText;
        private TextView descText;
        private TextView priceText;
        private TextView freeDescText;

        public PriceViewHolder(@NonNull View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.clayout_price_content);
            titleText = itemView.findViewById(R.id.txt_title);
            descText = itemView.findViewById(R.id.txt_desc);
            priceText = itemView.findViewById(R.id.txt_price);
            freeDescText = itemView.findViewById(R.id.txt_free_desc);
        }

        /**
         * Sets the characters from start to end in a smaller size taken from
         * DisplayUtils.toPixelSize for 14; for the price "$9.99" with priceCurrency "$", start 0
         * and end 1 cover only the "$". A price of exactly "0" comes back unstyled.
         */
        private CharSequence buildPriceSpan(String fullPrice, int start, int end) {
            if(TextUtils.equals(fullPrice, "0")) {
                return fullPrice;
            }
            SpannableString spannableString = new SpannableString(fullPrice);
            spannableString.setSpan(new AbsoluteSizeSpan(DisplayUtils.toPixelSize(
                            BaseApplication.getInstance(), 14)), start, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        public void bind(VipComboContent comboContent) {
            if (comboContent == null) {
                return;
            }
            if (!TextUtils.isEmpty(comboContent.name)) {
                titleText.setText(comboContent.name);
            }
            if (!TextUtils.isEmpty(comboContent.price)) {
                if (!TextUtils.isEmpty(comboContent.priceCurrency)) {
                    // The span length is the length of priceCurrency, so the currency text is
                    // taken to lead the price string; without a priceCurrency the price is shown
                    // plain.
                    priceText.setText(buildPriceSpan(comboContent.price, 0, comboContent.priceCurrency.length()));
                } else {
                    priceText.setText(comboContent.price);
                }
            }
            if (!TextUtils.isEmpty(comboContent.descr1)) {
                descText.setText(comboContent.descr1);
            }
            if (!TextUtils.isEmpty(comboContent.descr2)) {
                freeDescText.setText(comboContent.descr2);
            }
            // The comparison uses the holder's current adapter position, so the selected row gets
            // the selected state and is the only row that shows descr2.
            if (selectedPosition == getAdapterPosition()) {
                contentLayout.setSelected(true);
                freeDescText.setVisibility(View.VISIBLE);
            } else {
                contentLayout.setSelected(false);
                freeDescText.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection changes only when a different row is tapped: both the old and the
                    // new rows are notified so one loses and the other gains the highlight, and
                    // only then does the listener hear of the new plan. Tapping the selected row
                    // does nothing.
                    int position = getAdapterPosition();
                    if (selectedPosition == position) {
                        return;
                    }
                    int oldPosition = selectedPosition;
                    selectedPosition = position;
                    notifyItemChanged(oldPosition);
                    notifyItemChanged(position);
                    if (clickListener != null) {
                        clickListener.onPriceClick(comboContent);
                    }
                }
            });
        }
    }

    public interface OnPriceClickListener {
        void onPriceClick(VipComboContent comboContent);
    }
}
