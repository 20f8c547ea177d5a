/*
 * Lists enterprise membership price plans and keeps track of one selected plan. setItems copies
 * the plans into the adapter's own list and resets the selection to the first row. bind fills in
 * the name, description and price, and reads the tag messages and the price unit from a JSON
 * string in the plan's ext field. selectedPosition is shared by all holders: bind uses it to pick
 * the selected or plain backgrounds and tag colours, and a click moves it, rebinds the old and new
 * rows, then reports the plan to the listener.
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业版会员价格列表适配器
 */
public class VipEnterprisePriceListAdapter extends RecyclerView.Adapter<VipEnterprisePriceListAdapter.EnterprisePriceViewHolder> {

    /**
     * Null until the first setItems; getItemCount treats null as empty.
     */
    private List<VipComboContent> items;
    private EnterprisePriceClickListener listener;
    /**
     * Starts at 0, so the first plan shows as selected before any click.
     */
    private int selectedPosition = 0;

    @NonNull
    @Override
    public EnterprisePriceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_enterprise_price, parent, false);
        return new EnterprisePriceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EnterprisePriceViewHolder holder, int position) {
        // Positions outside the list and null entries are skipped without binding.
        if (items != null && position < items.size()) {
            VipComboContent content = items.get(position);
            if (content != null) {
                holder.bind(content);
            }
        }
    }

    public void setItems(List<VipComboContent> items) {
        // The list is created once and then reused; the given list is copied, and a null argument
        // leaves the adapter empty.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        // The selection goes back to the first row whenever the plans are replaced, even if the
        // old index would still be in range.
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnPriceClickListener(EnterprisePriceClickListener listener) {
        this.listener = listener;
    }

    class EnterprisePriceViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout container;
        private TextView nameView;
        private TextView priceView;
        private TextView descr1View;
        private LinearLayout tagLayout;
        private TextView msg1View;
        private TextView msg2View;

        public EnterprisePriceViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container_layout);
            nameView = view.findViewById(R.id.vip_name_txt);
            priceView = view.findViewById(R.id.vip_price_txt);
            descr1View = view.findViewById(R.id.vip_descr1_txt);
            tagLayout = view.findViewById(R.id.vip_tag_layout);
            msg1View = view.findViewById(R.id.vip_tag_msg1_txt);
            msg2View = view.findViewById(R.id.vip_tag_msg2_txt);
        }

        private CharSequence formatPrice(String price, String unit) {
            // Only the exact string "0" becomes the plain text "免费" with no spans; a value such as
            // "0.00" takes the normal path below.
            if (TextUtils.equals(price, "0")) {
                return "免费";
            }
            // For example, price "99" with unit "/年" builds "¥99/年", which is six characters long.
            String txt = "¥" + price;
            if (!TextUtils.isEmpty(unit)) {
                txt += unit;
            }
            SpannableString spannableString = new SpannableString(txt);
            //设置人民币符号字体大小，17sp
            spannableString.setSpan(
                    new AbsoluteSizeSpan(DisplayUtils.sp2px(DesignApplication.getContext(), 17)),
                    0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (!TextUtils.isEmpty(unit)) {
                // In that example, the unit span covers characters 4 to 6, the last unit.length()
                // characters, so both the ¥ sign and the unit are drawn at 17sp while the number
                // keeps the view's own size.
                spannableString.setSpan(
                        new AbsoluteSizeSpan(DisplayUtils.sp2px(DesignApplication.getContext(), 17)),
                        spannableString.length() - unit.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return spannableString;
        }

        public void bind(VipComboContent item) {
            if (item == null) {
                return;
            }
            // An empty name leaves the view's current text in place instead of clearing it.
            if (!TextUtils.isEmpty(item.name)) {
                nameView.setText(item.name);
            }
            if (!TextUtils.isEmpty(item.descr1)) {
                descr1View.setVisibility(View.VISIBLE);
                descr1View.setText(item.descr1);
            } else {
                descr1View.setVisibility(View.GONE);
            }
            String unit = "";
            // ext is expected to be a JSON object such as {"msg1":"a","msg2":"b","unit":"/年"}. Any
            // exception, whether from malformed JSON, a non-object or a non-string value, is
            // swallowed: unit stays empty, and the messages set before the failure remain.
            if (!TextUtils.isEmpty(item.ext)) {
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject object = parser.parse(item.ext).getAsJsonObject();
                    if (object != null) {
                        if (object.has("msg1")) {
                            msg1View.setText(object.get("msg1").getAsString());
                        }
                        if (object.has("msg2")) {
                            msg2View.setText(object.get("msg2").getAsString());
                        }
                        if (object.has("unit")) {
                            unit = object.get("unit").getAsString();
                        }
                    }
                } catch (Exception e) {
                    // 解析失败时忽略
                }
            }
            // An empty price leaves the price view unchanged, while the unit parsed above is used
            // only inside formatPrice.
            if (!TextUtils.isEmpty(item.price)) {
                priceView.setText(formatPrice(item.price, unit));
            }
            // The live adapter position is compared with the shared selection, so a rebind after
            // notifyItemChanged picks up a change in selection.
            if (selectedPosition == getAdapterPosition()) {
                container.setBackgroundResource(R.drawable.shape_vip_price_item_selected_bg_bg);
                tagLayout.setBackgroundResource(R.drawable.shape_vip_price_tag_selected_bg_bg);
                msg1View.setTextColor(Color.parseColor("#FFFFFF"));
                msg2View.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                container.setBackgroundResource(R.drawable.shape_vip_price_item_bg);
                tagLayout.setBackgroundResource(R.drawable.shape_vip_enterprise_price_tag_bg);
                msg1View.setTextColor(Color.parseColor("#EEA66C"));
                msg2View.setTextColor(Color.parseColor("#EEA66C"));
            }

            // The listener is recreated on every bind and captures this item, which is what gets
            // passed to onPriceClick.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = getAdapterPosition();
                    // Tapping the row that is already selected returns early, so no rebind happens
                    // and the listener is not called.
                    if (selectedPosition == index) {
                        return;
                    }
                    int preIndex = selectedPosition;
                    selectedPosition = index;
                    // The old and new rows are rebound before the callback runs, so their look is
                    // already updated when the listener acts.
                    notifyItemChanged(preIndex);
                    notifyItemChanged(index);
                    if (listener != null) {
                        listener.onPriceClick(item);
                    }
                }
            });

        }
    }

    /**
     * 点击价格项回调
     */
    public interface EnterprisePriceClickListener {
        /**
         * Called only when the selection moves to a different row, with the plan bound to that
         * row.
         */
        void onPriceClick(VipComboContent item);
    }

}
